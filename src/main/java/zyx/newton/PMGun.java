/*
 * Pattern-matching gun that searches an enemy's movement log for the window best matching the
 * entries at indices 1 to PATTERN_SIZE. It replays the deltas that precede that window toward
 * index 0 to predict positions. The first predicted position the gun can turn to and a bullet can
 * reach in time yields a Shot; otherwise the power is halved and the replay retried. When the
 * power falls too low, the gun is pointed straight at the enemy and null is returned.
 */
package zyx.newton;

import java.util.ArrayList;

import robocode.AdvancedRobot;
import robocode.Rules;
import robocode.util.Utils;

public class PMGun extends BasicGun {
	
	private static final int PATTERN_SIZE = 23;
	/**
	 * Windows must start past index 2 * PATTERN_SIZE - 2, so short logs cannot be searched.
	 */
	private static final int MIN_LOG_SIZE = PATTERN_SIZE * 4;
		
	public PMGun(AdvancedRobot robot, ArrayList<Enemy> enemies,
			int num_enemies) {
		super(robot, enemies, num_enemies);
	}
	
	public String Name() {
		return "PMGun";
	}
	
	public Shot GetShot(int enemy_id, double fire_power) {		
		// attempt to identify a recently seen pattern
		Enemy enemy = enemies_.get(enemy_id);
		ArrayList<PatternEntry> log = enemy.Log();
		
		if (enemy.LogSize() < MIN_LOG_SIZE)
			return null;
		
		// guess where the pattern ends
		int start_index = PATTERN_SIZE - 1;
		int end_index = start_index + PATTERN_SIZE - 1;
		int best = -1;
		double best_error = Double.POSITIVE_INFINITY;
		// Each candidate i compares log[i - j] with log[PATTERN_SIZE - j] for j from 0 to 22, that
		// is, entries i down to i-22 against entries 23 down to 1.
		for (int i = log.size() - 1; i > end_index; --i) {
			double error = 0;
						
			// get error between pattern ahead and current pattern (actual logic)
			for (int j = 0; j < PATTERN_SIZE; ++j)
				error += GetLogError(log, i - j, PATTERN_SIZE - j);
			
			if (error < best_error) {
				best_error = error;
				best = i;
			}
		}
		
		// no close candidates were found
		if (best_error > 3.0)
			return null;
		
		Vector my_position = new Vector(robot_.getX(), robot_.getY());
		// simulate with a smaller shot if the prediction takes too long
		while (fire_power + 1e-9 > 0.1) {						
			double heading = enemy.Heading();
			double velocity = enemy.Velocity();
			Vector position = enemy.Position().Clone();
			double bullet_speed = Rules.getBulletSpeed(fire_power);
			double gun_heading = robot_.getGunHeadingRadians();
			long time = 1;
			for (int i = best - PATTERN_SIZE;
					i >= 0; ++time, --i) {					
				Vector relative = position.Clone();
				relative.Substract(my_position);
				double gun_turn = GamePhysics.Turn(gun_heading, relative);
				long gun_turn_time = GamePhysics.GunTurnTime(gun_turn);
				long bullet_time = GamePhysics.BulletTravelTime(
						relative.Norm(), bullet_speed);
				long attack_time = gun_turn_time + bullet_time;  
				
				// the shot can reach the predicted position in time
				if (attack_time < time) {							
					return new Shot(enemy, this,
							gun_turn, fire_power, Rating(enemy_id));
				}
				
				// simulate
				heading += log.get(i).delta_heading; 
				heading = Utils.normalAbsoluteAngle(heading);
				velocity += log.get(i).delta_velocity;
				// A negative velocity is turned into forward motion along the reversed heading.
				if (velocity >= 0)
					position = new Vector(position, heading, velocity);
				else
					position = new Vector(position,
							Utils.normalAbsoluteAngle(heading + Math.PI),
							-velocity);
			}
			
			fire_power *= 0.5;
		}
		
		// no prediction found. just point at enemy
		robot_.setTurnGunRightRadians(GamePhysics.Turn(robot_.getGunHeadingRadians(),
				enemy.AbsoluteBearing()));
		return null;
	}
	
	// find match error between two patterns
	private double GetLogError(ArrayList<PatternEntry> log, int i, int j) {
		double diff_heading = Math.abs(
				log.get(i).delta_heading - log.get(j).delta_heading);
		double diff_velocity = Math.abs(
				log.get(i).delta_velocity - log.get(j).delta_velocity);
		double diff_wall_distance = Math.abs(
				log.get(i).wall_distance - log.get(j).wall_distance);
		double diff_distance = Math.abs(
				log.get(i).distance - log.get(j).distance);

		@SuppressWarnings("unused")
		boolean normalize = true;

		if (normalize) {
			// normalize differences
			diff_heading /= GamePhysics.PI_18;
			diff_velocity /= 2.0;
			diff_wall_distance /= Math.min(
					GamePhysics.board_height_,
					GamePhysics.board_width_) * 0.5;								
			Vector max_distance = new Vector(
					GamePhysics.board_height_,
					GamePhysics.board_width_);
			diff_distance /= max_distance.Norm();
		}
	
		// weight importances
		final double HEADING_WEIGHT = 0.4;
		final double VELOCITY_WEIGHT = 0.4;
		final double WALL_DISTANCE_WEIGHT = 0.1;
		final double DISTANCE_WEIGHT = 0.1;
	
		// apply weights
		diff_heading *= diff_heading;
		diff_velocity *= diff_velocity;
		diff_wall_distance *= diff_wall_distance;
		diff_distance *= diff_distance;
		double base_error =
				diff_heading * HEADING_WEIGHT +
				diff_velocity * VELOCITY_WEIGHT +
				diff_wall_distance * WALL_DISTANCE_WEIGHT +
				diff_distance * DISTANCE_WEIGHT;
	
		return Math.sqrt(base_error);
	}
}
