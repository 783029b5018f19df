/*
 * Aims by guess factors learned per enemy. LogShot records a wave for each shot, and Update grows
 * the waves. Once a wave has passed the enemy, it bins the enemy's angular offset into that
 * enemy's 37-bin array. BulletHit bins a matched wave with its weight sign flipped. GetShot takes
 * the lowest bin and turns it back into an offset from the enemy's current bearing. Enemy ids
 * index both arrays, so they must stay below the count given to the constructor.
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

public class VSGun extends BasicGun
{
	private double stats_[][];
	private ArrayList<Wave> waves_[];
	
	public VSGun(AdvancedRobot robot, ArrayList<Enemy> enemies, int num_enemies)
	{
		super(robot, enemies, num_enemies);
		stats_ = new double[num_enemies][BINS];
		// stats_ is null until the line above runs, and Init builds the wave lists only when it is
		// set, so this call makes sure one list exists per enemy.
		Init(robot, num_enemies);
	}
	
	@SuppressWarnings("unchecked")
	public void Init(AdvancedRobot robot, int num_enemies)
	{
		super.Init(robot, num_enemies);
		if (stats_ != null)
		{
			waves_ = new ArrayList[stats_.length];
			for (int i=0; i<stats_.length; i++) waves_[i] = new ArrayList<Wave>();
		}
	}
	
	public String Name() { return "VSGun"; }

	//
	//shooting
	//
	public Shot GetShot(int enemy_id, double fire_power)
	{
		Enemy enemy = enemies_.get(enemy_id);
		//get the best factor to use searching +- 18bins
		int center = BINS / 2;
		int best = center;
		double stats[] = stats_[enemy_id];
		// Scans outward from centre bin 18 (17, 19, 16, 20 and so on). The strict less-than keeps
		// the bin nearest the centre on ties.
		for (int i=1;i<=center;i++)
			for (int j=-1; j<2; j+=2)
			{
				int index = center + i * j;
				if (stats[index] < stats[best]) 
					best = index;
			}
		// Inverse of FactorIndex: bin 18 gives 0, bin 0 gives -1, and bin 27 gives 27/18 - 1 =
		// 0.5.
		double factor = (double)best / (BINS / 2) - 1;
		//get the escape angle and aim there
		double bullet_velocity = Rules.getBulletSpeed(fire_power);
		double angle = enemy.Direction() * factor  * GamePhysics.MaxEscapeAngle(bullet_velocity);
		double gun_turn = GamePhysics.Turn(robot_.getGunHeadingRadians(), enemy.AbsoluteBearing() + angle);
		//fill the shot structure
		return new Shot(enemy, this, gun_turn, fire_power, Rating(enemy_id));
	}

	public void Update(long time)
	{
		UpdateWaves(time);
	}
	
	private void UpdateWaves(long time)
	{
		for (int enemy_id=0; enemy_id<enemies_.size(); enemy_id++)
		{
			Enemy enemy = enemies_.get(enemy_id);
			ArrayList<Wave> waves = waves_[enemy_id];
			double[] stats = stats_[enemy_id];
			
			// Each removal is paired with i-- so the element that slides into the freed slot is
			// not skipped.
			for (int i=0; i<waves.size(); i++)
			{
				Wave wave = waves.get(i);
				wave.Update(time);
				// A wave counts as passed only once its radius is 50 beyond the enemy's distance
				// from the fire point.
				if (wave.Hitted(enemy.Position(), 50))
				{
					//calculating the offset
					Vector relative = enemy.Position();
					relative.Substract(wave.position);

					double offset = Utils.normalRelativeAngle(relative.Angle() - wave.absolute_bearing);
					//bin it
					FlagHit(stats, wave, offset);
					//remove it
					waves.remove(i--);
				}
			}
		}
	}
	
	private void ShootWaves(long time, int enemy_id, double fire_power, double weight)
	{
		Vector my_position = new Vector(robot_.getX(), robot_.getY());
		Enemy enemy = enemies_.get(enemy_id);
		ArrayList<Wave> waves = waves_[enemy_id];
		//creating and initilizing the wave
		Wave wave = new Wave();
		wave.time = time;
		wave.travelled = 0;
		wave.fire_power = fire_power;
		wave.weight = weight;
		wave.position = my_position.Clone();
		wave.direction = enemy.Direction();
		wave.absolute_bearing = enemy.AbsoluteBearing();
		//adding the wave to list
		waves.add(wave);
	}

	private static final int BINS = 37;
	
	private void FlagHit(double[] stats, Wave wave, double offset)
	{
		int index = FactorIndex(wave, offset);
		Gauss smoothing = new Gauss(1.0, index, 1);
		for (int k=0; k<BINS; k++)
		{
			// Every bin is updated with the curve value for that bin, scaled by the wave weight.
			double value = smoothing.Evaluate(k) * wave.weight;
			stats[k] = Statistics.GetRollingAverage(stats[k], value, 3, 1.0);
		}
		
	}

	private int FactorIndex(Wave wave, double offset)
	{
		double factor = offset / GamePhysics.MaxEscapeAngle(wave.Velocity()) * wave.direction;
		//bins are odd numbers
		double index = (factor + 1.0) * (BINS - 1) * 0.5;
		return Math.max(0, Math.min(BINS - 1, (int)Math.round(index)));
	}

	public void onPaint(Graphics2D g)
	{
		g.setColor(Color.BLUE);
		//gun waves
		for (ArrayList<Wave> waves : waves_)
			for (Wave wave : waves)
				wave.onPaint(g);

	}

	public void LogShot(long time, int enemy_id, double fire_power, boolean fire_sync)
	{
		ShootWaves(time, enemy_id, fire_power, WeightLocal(fire_sync));
	}
	
	protected double WeightLocal(boolean fire_sync)
	{
		// GetShot aims at the lowest bin, so the sign of this weight decides which way a binned
		// wave pushes that choice.
		return fire_sync ? -1 : 1;
	}

	public void BulletHit(int enemy_id, Bullet bullet)
	{
		double bullet_velocity = Rules.getBulletSpeed(bullet.getPower());
		Enemy enemy = enemies_.get(enemy_id);
		ArrayList<Wave> waves = waves_[enemy_id];
		double[] stats = stats_[enemy_id];
		Vector bullet_position = new Vector(bullet.getX(), bullet.getY());
		
		for (int i=0; i<waves.size(); i++)
		{
			Wave wave = waves.get(i);
			double distance = Vector.GetDistance(wave.position, bullet_position);
			// Matches a wave within 0.2 of the bullet's speed whose radius is within 50 of the
			// bullet's distance from its origin. Only the first match is used.
			boolean right_distance = Math.abs(wave.travelled - distance) < 50;
			boolean right_speed = Math.abs(wave.Velocity() - bullet_velocity) < 0.2;
			
			if (right_distance && right_speed)
			{
				//calculating the offset
				Vector relative = enemy.Position();
				relative.Substract(wave.position);
				double offset = Utils.normalRelativeAngle(relative.Angle() - wave.absolute_bearing);
				//invert the wave weight
				wave.weight *= -1;
				//bin it
				FlagHit(stats, wave, offset);
				waves.remove(i--);
				return;
			}
		}

		robot_.out.printf("don't know which wave hitted the bastard\n");
		
	}
}
