package zyx.newton;

import java.util.ArrayList;

import robocode.AdvancedRobot;
import robocode.util.Utils;

/**
 * Global stuff (physics and game-specific constants, utility functions).
 */
public class GamePhysics {

	/** Current round number. */
	static int round_number_ = 0;

	/** Number of distance segments for wall distance. */
	public static final int SEGMENTS_WALL_DISTANCE = 3;
	/** Number of distance segments. */
	public static final int SEGMENTS_DISTANCE = 4;

	/** Maximum number of ticks needed for prediction. */
	public static final long MAX_PREDICTION_TICKS = 500;

	/** PI the number. */
	public static final double PI = 3.14159265358979323846;
	/** Half of PI. */
	public static final double HALF_PI = 1.57079632679489661923;
	/** A fourth of PI. */
	public static final double QUARTER_PI = 0.785398163397448309616;
	/** PI * 2. */
	public static final double PIPI = 6.28318530717958647692;
	/** PI/18. */
	static final double PI_18 = 0.174532925199432957692;
	/**
	 * PI/240 is 0.75 degrees in radians, the per-unit-of-speed reduction in tank turn rate used by
	 * TankTurnPerTick.
	 */
	private static final double PI_240 = 0.01308996938995747;
	/** Wall smoothing radius. */
	private static final double RADIUS = 180;
	/** Border kept free from walls. */
	private static final double BORDER = 27;
	/** The minimum distance from center used in wall smoothing. */
	private static final double MIN_DISTANCE = 400;

	/** Width of robocode game board. */
	static double board_width_;
	/** Height of robocode game board. */
	static double board_height_;
	/** The robot class running the game. */
	private static AdvancedRobot robot_;

	/**
	 * Robot status as represented by global physics. It consists of the robot
	 * position, the heading angle and the velocity (which is negative if the
	 * robot is moving backwards).
	 */
	public static class Status {
		/** Last predicted update time. */
		public long time;
		/** Robot position. */
		public Vector position;
		/** Robot heading. */
		public double heading;
		/** Robot velocity. */
		public double velocity;
		/** The maximum velocity. */
		private double max_velocity = 8;

		/** Fixes velocity according to robocode physics. */
		public void FixMaxVelocity() {
			// Keeps velocity in [-8, 8]; call it after every velocity change and before
			// FixPosition, so the step uses the clamped speed.
			velocity = Math.max(-max_velocity, Math.min(max_velocity, velocity));
		}

		/**
		 * Computes the position from robot heading and velocity. Does not
		 * update global status, just recomputes position. The method exists
		 * because some position update methods move an imaginable robot, and
		 * then need to update position.
		 */
		public void FixPosition() {
			// Called once per simulated tick, so velocity acts as the distance covered in that
			// tick.
			position = new Vector(position, heading, velocity);
		}
	}

	/** How much must I turn my heading to face towards target? */
	public static double Turn(double heading, Vector target) {
		return Turn(heading, target.Angle());
	}

	/** Returns turn (in rads) from the gun angle to target. */
	public static double Turn(double heading, double angle) {
		// The result is in [-PI, PI), so the sign gives the turn direction and the value is the
		// shortest turn.
		return Utils.normalRelativeAngle(angle - heading);
	}

	/** How much must I turn my heading to face towards target? */
	public static double Turn(double heading, Vector source, Vector target) {
		Vector relative = target.Clone();
		relative.Substract(source);
		return Turn(heading, relative);
	}

	/**
	 * Time needed by gun (robocode) to rotate by given turn angle.
	 * 
	 * @return Gun rotation time in ticks.
	 */
	public static long GunTurnTime(double gun_turn) {
		// The gun turns 20 degrees (PI/9) per tick. A turn of PI/2 gives 4.5, which rounds to 5
		// ticks; a partial tick may round down.
		return Math.round(Math.abs(gun_turn) * 9.0 / Math.PI);
	}

	/**
	 * Calculate bullet travel time.
	 * 
	 * @return Bullet travel time in ticks.
	 */
	public static long BulletTravelTime(double distance, double bullet_speed) {
		// Rounded, not ceiled. For example, 400 units at speed 11 gives 36.36, which becomes 36
		// ticks.
		return Math.round(distance / bullet_speed); // see Bullet class for
													// formula (20-3*power).
	}

	/**
	 * Compute number of ticks needed for gun to cool down.
	 * 
	 * @param gunHeat
	 *            The current gun heat.
	 * @param gunCoolingRate
	 *            The gun cooling rate.
	 * @return Gun cool time in ticks.
	 */
	public static long CoolTime(double gunHeat, double gunCoolingRate) {
		// A partly cooled tick counts as a whole tick. Zero heat gives 0 ticks.
		return (long) Math.ceil(gunHeat / gunCoolingRate);
	}

	/**
	 * Compute number of ticks needed for gun to cool down.
	 * 
	 * @param robot
	 *            The robot.
	 * @return Gun cool time in ticks.
	 */
	public static long CoolTime(AdvancedRobot robot) {
		return CoolTime(robot.getGunHeat(), robot.getGunCoolingRate());
	}

	/**
	 * Time needed to aim before firing.
	 * 
	 * @param robot
	 *            The controlling robot.
	 * @param turn_time
	 *            The gun turn time in ticks.
	 * @return Aim time in ticks.
	 */
	public static long AimTime(AdvancedRobot robot, long turn_time) {
		// The gun turns while it cools, so firing waits only for the longer of the two.
		return Math.max(CoolTime(robot), turn_time);
	}

	/**
	 * Move position on given angle with given velocity for given time.
	 */
	public static void Move(Vector position, double angle, double velocity,
			long time) {
		// Angles use the game's convention (0 is north, clockwise), so x takes the sine and y
		// takes the cosine.
		double vt = velocity * time;
		position.x += vt * Math.sin(angle);
		position.y += vt * Math.cos(angle);
	}

	/**
	 * True if point is inside the robot of given enemy.
	 * 
	 * @param position
	 *            The point to check.
	 * @return True if the point is inside enemy robot.
	 */
	public static boolean InsideRobot(long time, Enemy enemy, Vector position) {
		Vector bearing = enemy.GuessPosition(time).Clone();
		bearing.Substract(position);
		// A circle of radius 27 around the guessed centre stands in for the enemy's body.
		if (bearing.Norm() <= 27.0) {
			return true;
		}
		return false;
	}

	/**
	 * Moves virtual shot along its bearing for the given time.
	 * 
	 * @param vshot
	 *            The virtual shot.
	 * @param time
	 *            The simulation time.
	 */
	public static void MoveVirtualShot(VirtualShot vshot, long time) {
		// Advances the shot by speed * time, for example 11 * 3 = 33 units.
		Move(vshot.position, vshot.absolute_bearing, vshot.shot.Speed(), time);
	}

	/**
	 * Returns the absolute position of a vector.
	 * 
	 * @param origin
	 *            The vector origin.
	 * @param angle
	 *            The vector angle.
	 * @param distance
	 *            The vector length.
	 * @return The absolute position of a vector.
	 */
	public static Vector AbsolutePosition(Vector origin, double angle,
			double distance) {
		Vector position = origin.Clone();
		// A time of 1 makes the velocity argument act as a plain distance.
		Move(position, angle, distance, 1);
		return position;
	}

	/**
	 * In case this enemy is shooting at us, this is the maximum angle of escape
	 * (approx).
	 * 
	 * This is an approximation assuming instant velocity change in order to
	 * move tangentially to the shot direction.
	 * 
	 * @param velocity
	 *            The current velocity.
	 * @return the maximum escape angle.
	 */
	public static double MaxEscapeAngle(double velocity) {
		// Only defined for |velocity| > 8, the top tank speed; smaller values give NaN. For speed
		// 11, asin(8/11) is about 0.814 rad.
		return Math.asin(8 / Math.abs(velocity));
	}

	/**
	 * Is x in range of [min, max] (considering precision error)?
	 */
	public static boolean InRange(double value, double min, double max) {
		// Accepts values up to 1e-9 outside either bound, so points computed exactly on the border
		// still pass.
		if (value + 1e-9 >= min && value - 1e-9 <= max) {
			return true;
		}
		return false;
	}

	/**
	 * Find when and where the virtual robot gets hit by the wave.
	 * 
	 * @param wave
	 *            to hit
	 * @param direction
	 *            To surf
	 * @param status
	 *            The robot status, updated to the status when the wave
	 *            reaches it
	 */
	public static void WaveHitPosition(Wave wave, int direction, Status status) {
		// Simulation starts at tick 1. If the wave never arrives, time ends at
		// MAX_PREDICTION_TICKS and status holds the last predicted state.
		status.time = 1;
		while (status.time < MAX_PREDICTION_TICKS) {

			// Move towards ideal point.
			double angle = Vector.GetAngle(wave.position, status.position) + direction
					* HALF_PI;
			double move_angle = WallSmoothing(status.position, wave.position, angle, direction)
					- status.heading;
			int move_direction = 1;
			// A target more than 90 degrees off the heading is reached faster by driving backwards
			// with the heading flipped.
			if (Math.cos(move_angle) < 0) {
				move_angle += Math.PI;
				move_direction = -1;
			}
			move_angle = Utils.normalRelativeAngle(move_angle);

			// Limit turn to the maximum turn rate.
			double max_turn = TankTurnPerTick(status.velocity);
			move_angle = Math.max(-max_turn, Math.min(max_turn, move_angle));

			// Turn, move, fix robot data.
			status.heading = Utils.normalRelativeAngle(status.heading + move_angle);
			// Speeding up in the wanted direction adds 1 per tick, while braking against current
			// motion subtracts 2. For example, v=3 with direction -1 gives 1. At v=0 the product
			// is 0, so the step is +/-1.
			status.velocity += status.velocity * move_direction < 0 ? 2 * move_direction : move_direction;
			status.FixMaxVelocity();
			status.FixPosition();

			// Check if we will hit the wave.
			// Adjust by one tick: The bullet hasn't yet been updated.
			double distance = Vector.GetDistance(status.position, wave.position);
			// Wave radius one tick ahead; the robot counts as hit as soon as it is inside it.
			double wave_distance = wave.travelled
					+ (status.time + 1) * wave.Velocity();
			if (distance <= wave_distance) {
				break;
			}
			status.time++;
		}
	}

	/** Returns maximum turn rate for the moving tank. */
	private static double TankTurnPerTick(double velocity) {
		// Turn rate is 10 - 0.75*|v| degrees per tick, for example 4 degrees at speed 8.
		return GamePhysics.PI_18 - GamePhysics.PI_240 * Math.abs(velocity);
	}

	/**
	 * Gets the wall-smoothed angle of the position wrt the center.
	 * 
	 * @param position
	 *            The position vector.
	 * @param center
	 *            The center towards which we wall-smooth.
	 * @param angle
	 *            The angle of direction.
	 * @param direction
	 *            The direction of movement (clockwise or counter clockwise).
	 * @return the smoothing angle.
	 */
	public static double WallSmoothing(Vector position, Vector center,
			double angle, int direction) {

		// Where is this projected robot?
		Vector target = new Vector(position, angle, RADIUS);

		// A projected point 180 units ahead can cross up to two walls at once (a corner).
		boolean smooth_north = false;
		boolean smooth_south = false;
		boolean smooth_east = false;
		boolean smooth_west = false;

		// Find out what walls can cut that direction.
		if (target.x < (GamePhysics.BORDER)) {
			smooth_west = true;
		}
		if (target.x > (GamePhysics.board_width_ - GamePhysics.BORDER)) {
			smooth_east = true;
		}
		if (target.y < (GamePhysics.BORDER)) {
			smooth_south = true;
		}
		if (target.y > (GamePhysics.board_height_ - GamePhysics.BORDER)) {
			smooth_north = true;
		}

		// Detect possible smooth points.
		ArrayList<Vector> points = new ArrayList<Vector>();

		if (smooth_west) {
			// West and east walls are lines x = const. North and south pass swapped coordinates
			// with reflect set, so the same solver handles y = const.
			AddSmoothedPoints(position.x, position.y, RADIUS, GamePhysics.BORDER, false,
					center, points);
		}
		if (smooth_east) {
			AddSmoothedPoints(position.x, position.y, RADIUS,
					GamePhysics.board_width_ - GamePhysics.BORDER, false, center, points);
		}
		if (smooth_north) {
			AddSmoothedPoints(position.y, position.x, RADIUS,
					GamePhysics.board_height_ - GamePhysics.BORDER, true, center, points);
		}
		if (smooth_south) {
			AddSmoothedPoints(position.y, position.x, RADIUS, GamePhysics.BORDER, true,
					center, points);
		}

		// Find closest smooth point to the ideal.
		double best_diff = Double.POSITIVE_INFINITY;
		// With no candidate points, the ideal angle is returned unchanged.
		double best_angle = angle;
		for (int i = 0; i < points.size(); i++) {
			double pangle = Vector.GetAngle(position, points.get(i));
			double diff = Math.abs(Utils.normalRelativeAngle(pangle - angle));
			if (diff < best_diff) {
				best_diff = diff;
				best_angle = pangle;
			}
		}
		return best_angle;
	}

	/** Adds wall smoothing points. */
	private static void AddSmoothedPoints(double x0, double y0, double R,
			double x, boolean reflect, Vector center, ArrayList<Vector> points) {

		// Two intersection points to x = 'val' or y = 'val'.
		// Solve (x - x0)^2 + (y - y0)^2 = R^2
		double factor = R * R - x * x + 2 * x * x0 - x0 * x0;
		// factor is R^2 - (x - x0)^2. Zero or negative means the circle does not reach the line.
		// For example, x0=100, x=27, R=180 gives 27071, so sq is about 164.5.
		if (factor < 1e-9) {
			// no intersection.
			return;
		}
		double sq = Math.sqrt(factor);
		Vector p1 = new Vector(x, sq + y0);
		Vector p2 = new Vector(x, - sq + y0);

		// Reflect points in line y = x, if necessary.
		if (reflect) {
			// Swap back to (x, y) for points computed in the reflected frame.
			double aux = p1.x;
			p1.x = p1.y;
			p1.y = aux;
			aux = p2.x;
			p2.x = p2.y;
			p2.y = aux;
		}

		// Keep only points inside the battlefield border.
		boolean ok1 = InRange(p1.x, BORDER, board_width_ - BORDER)
				&& InRange(p1.y, BORDER, board_height_ - BORDER);
		boolean ok2 = InRange(p2.x, BORDER, board_width_ - BORDER)
				&& InRange(p2.y, BORDER, board_height_ - BORDER);

		// Save distance to center for later.
		double distance1 = Vector.GetDistance(center, p1);
		double distance2 = Vector.GetDistance(center, p2);

		// Push points into the vector list.
		if (ok1 && distance1 >= MIN_DISTANCE) {
			points.add(p1);
		}
		if (ok2 && distance2 >= MIN_DISTANCE) {
			points.add(p2);
		}

		// If neither of these points was suitable, check point farthest from
		// the center.
		if (points.size() == 0) {
			if (ok1 && (distance1 >= distance2 || !ok2)) {
				points.add(p1);
			} else if (ok2) {
				points.add(p2);
			}
		}

	}

	/** Sets the controlling robot. */
	public static void SetRobot(AdvancedRobot robot) {
		robot_ = robot;
	}

	/** Sets the board dimensions. */
	public static void SetGlobalConstants(double board_width, double board_height) {
		// Must be set before any wall function runs, since they all read these dimensions.
		board_width_ = board_width;
		board_height_ = board_height;
	}

	/**
	 * Equals to the minimum distance to any wall.
	 * 
	 * @param position
	 *            Robot position.
	 * @return The distance.
	 */
	public static double WallDistance(Vector position) {
		// Positions outside the board give a negative distance.
		double x_wall_distance = Math.min(position.x, board_width_ - position.x);
		double y_wall_distance = Math.min(position.y, board_height_ - position.y);
		return Math.min(x_wall_distance, y_wall_distance);
	}

	/**
	 * 3-state segmentation of position, according to minimal wall distance.
	 * 
	 * @param position
	 *            Position.
	 * @return 0 = close to wall (both axis), 1 = close to wall (one axis), 2 =
	 *         far from walls (both axis).
	 */
	public static int SegmentWallDistance(Vector position) {
		double x_wall_distance = Math.min(position.x, board_width_ - position.x);
		double y_wall_distance = Math.min(position.y, board_height_ - position.y);
		// 64 units is the wall threshold. For example, (30, 500) on an 800x600 board is near one
		// wall only, so it returns 1.
		if (x_wall_distance < 64 && y_wall_distance < 64) {
			return 0;
		} else {
			if (!(x_wall_distance < 64) && !(y_wall_distance < 64)) {
				return 2;
			} else {
				return 1;
			}
		}
	}

	/**
	 * 4-state segmentation of distance.
	 * 
	 * @param distance
	 *            Distance [0, 800].
	 * @return Index [0, 3].
	 */
	public static int SegmentDistance(double distance) {
		// Thresholds 50, 200 and 600 give four bins. For example, 199.9 returns 1 and 200 returns
		// 2.
		if (distance < 50) {
			return 0;
		} else {
			if (distance < 200) {
				return 1;
			} else {
				if (distance < 600) {
					return 2;
				} else {
					return 3;
				}
			}
		}
	}
}
