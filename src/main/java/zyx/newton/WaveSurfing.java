/*
 * Dodges enemy waves using a 53-bin danger array per enemy. Update grows the per-enemy waves and
 * drops those that have passed the robot. LogHit matches a bullet that hit the robot to a wave and
 * records the bullet's guess factor. Surf takes the wave arriving soonest and compares stopping
 * with moving either way until it arrives.
 */
package zyx.newton;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;

import robocode.AdvancedRobot;
import robocode.Bullet;
import robocode.Rules;
import robocode.util.Utils;

import zyx.newton.gauss.Gauss;
import zyx.utils.Statistics;

public class WaveSurfing
{
	private static final int BINS = 53;

	private AdvancedRobot robot_;

	private double[][] surfing_stats_;

	private ArrayList<Wave>[] enemy_waves_;

	public WaveSurfing(AdvancedRobot robot, ArrayList<Enemy> enemies, int num_enemies)
	{
		// Only the enemy count is used here, and Init sizes the wave lists from this array, so it
		// must be set first.
		surfing_stats_ = new double[num_enemies][BINS];
		Init(robot);
	}

	@SuppressWarnings("unchecked")
	public void Init(AdvancedRobot robot)
	{
		robot_ = robot;
		enemy_waves_ = new ArrayList[surfing_stats_.length];
		for (int i = 0; i < enemy_waves_.length; i++)
		{
			enemy_waves_[i] = new ArrayList<Wave>();
		}
	}

	public void onPaint(Graphics2D g)
	{
		g.setColor(new Color(128, 32, 64, 64));
		for (ArrayList<Wave> waves : enemy_waves_)
			for (Wave wave : waves)
				wave.onPaint(g);

	}

	public void Update(long time)
	{
		Vector my_position = new Vector(robot_.getX(), robot_.getY());
		for (ArrayList<Wave> waves : enemy_waves_)
		{
			for (int i = 0; i < waves.size(); i++)
			{
				Wave wave = waves.get(i);
				wave.Update(time);
				if (wave.Hitted(my_position, 50))
					waves.remove(i--);
			}
		}
	}

	public ArrayList<Wave> GetWaves(int enemy_id)
	{
		// Returns the list itself, not a copy, so changes made through it are what Update, LogHit
		// and Surf see.
		return enemy_waves_[enemy_id];
	}

	public void LogHit(int enemy_id, Bullet bullet)
	{
		double bullet_velocity = Rules.getBulletSpeed(bullet.getPower());
		ArrayList<Wave> waves = enemy_waves_[enemy_id];
		double[] stats = surfing_stats_[enemy_id];
		Vector bullet_position = new Vector(bullet.getX(), bullet.getY());

		for (int i=0; i<waves.size(); i++)
		{
			Wave wave = waves.get(i);
			//match the bullet to a wave by travelled distance and speed
			double distance = Vector.GetDistance(wave.position, bullet_position);
			boolean right_distance = Math.abs(wave.travelled - distance) < 50;
			boolean right_speed = Math.abs(wave.Velocity() - bullet_velocity) < 0.2;
			// A wave matches on speed within 0.2 and radius within 50 of the bullet's distance.
			// Its factor is taken from the bullet's position, not the robot's.
			if (right_distance && right_speed)
			{
				LogHit(stats, wave, bullet_position);
				//remove the wave
				waves.remove(i--);
				return;
			}
		}
		robot_.out.printf("Missing wave for last hit\n");
	}


	private void LogHit(double[] stats, Wave wave, Vector location)
	{
		int index = FactorIndex(wave, location);
		Gauss smoothing = new Gauss(1.0, index, 1.0);
		for (int i = 0; i < stats.length; i++)
		{
			// Unlike in VSGun, the weight is passed to GetRollingAverage rather than multiplied
			// into the value.
			stats[i] = Statistics.GetRollingAverage(stats[i], smoothing.Evaluate(i), 11, wave.weight);
		}
	}

	private int FactorIndex(Wave wave, Vector location)
	{
		double offset = Utils.normalRelativeAngle(Vector.GetAngle(wave.position, location) - wave.absolute_bearing);
		return FactorIndex(wave, offset);
	}

	private int FactorIndex(Wave wave, double offset)
	{
		double factor = offset / GamePhysics.MaxEscapeAngle(wave.Velocity()) * wave.direction;

		//bins are odd numbers
		double index = (factor + 1.0) * (BINS - 1) * 0.5;

		// Index is (factor + 1) * 26: factor -1 gives bin 0, 0 gives 26 and 1 gives 52. Factors
		// beyond these clamp.
		return Math.max(0, Math.min(BINS - 1, (int) Math.round(index)));
	}

	public Move Surf(int enemy_id)
	{
		ArrayList<Wave> waves = enemy_waves_[enemy_id];
		double[] stats = surfing_stats_[enemy_id];

		return Surf(GetNextHitWave(waves), stats);
	}

	private Wave GetClosestWave(ArrayList<Wave> waves)
	{
		Wave surf_wave = null;
		double min_distance = Double.POSITIVE_INFINITY;
		Vector my_position = new Vector(robot_.getX(), robot_.getY());

		//get the nearest wave
		for (Wave wave : waves)
		{
			double distance = Vector.GetDistance(wave.position, my_position) - wave.travelled;
			if (distance < min_distance && distance > wave.Velocity())
			{
				surf_wave = wave;
				min_distance = distance;
			}
		}

		return surf_wave;
	}

	private Wave GetNextHitWave(ArrayList<Wave> waves)
	{
		Wave surf_wave = null;
		long min_time = Long.MAX_VALUE;
		Vector my_position = new Vector(robot_.getX(), robot_.getY());

		for (Wave wave : waves)
		{
			// Remaining distance: a wave with 110 left at speed 11 arrives in 10 ticks.
			double distance = Vector.GetDistance(wave.position, my_position) - wave.travelled;
			long time = Math.round(distance / wave.Velocity());
			// Waves within one tick's travel are skipped, so null is returned when every wave is
			// that close or the list is empty.
			if (time < min_time && distance > wave.Velocity())
			{
				surf_wave = wave;
				min_time = time;
			}
		}

		return surf_wave;
	}

	private Move Surf(Wave wave, double[] stats)
	{
		if (wave == null) return null;

		Vector my_position = new Vector(robot_.getX(), robot_.getY());
		double velocity = robot_.getVelocity();
		double heading = robot_.getHeadingRadians();

		// Stopping wins only if strictly safer than both sides. Otherwise the lower side wins, and
		// ties, including all three infinite, go to the +1 side.
		double danger_still = CheckDanger(wave, stats, my_position);
		double danger_left = CheckDanger(wave, stats, -1, my_position, heading, velocity);
		double danger_right = CheckDanger(wave, stats, 1, my_position, heading, velocity);

		
		double angle = Vector.GetAngle(wave.position, my_position);
		
		//move in the safer angle
		if (danger_still < danger_left && danger_still < danger_right)
			return new Move(0, angle + Math.PI * 0.5, false);
		else if (danger_left < danger_right)
			angle = GamePhysics.WallSmoothing(my_position, wave.position, angle - Math.PI * 0.5, -1);
		else
			angle = GamePhysics.WallSmoothing(my_position, wave.position, angle + Math.PI * 0.5, 1);

		return new Move(80, angle, false);
	}

	private double CheckDanger(Wave wave, double[] stats, Vector position)
	{
		//if the robot will be at wall
		double stick = 27;
		// Positions within 27 of any wall get infinite danger, so they lose every comparison
		// unless all options are near a wall.
		if (position.x < stick || position.x > robot_.getBattleFieldWidth() - stick
				|| position.y < stick || position.y > robot_.getBattleFieldHeight() - stick)
		{
			return Double.POSITIVE_INFINITY;
		}

		//get my location factor
		int index = FactorIndex(wave, position);
		//return the currect danger at that location
		return stats[index];
	}

	private double CheckDanger(Wave wave, double[] stats, int direction, Vector position, double heading, double velocity)
	{
		//find the time when wave intersect my turn
		GamePhysics.Status status = new GamePhysics.Status();
		// Cloned so the simulation cannot alter the caller's my_position, which the other checks
		// and the heading use.
		status.position = position.Clone();
		status.velocity = velocity;
		status.heading = heading;
		GamePhysics.WaveHitPosition(wave, direction, status);
		return CheckDanger(wave, stats, status.position);
	}
}
