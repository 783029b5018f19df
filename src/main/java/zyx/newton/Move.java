package zyx.newton;

import robocode.AdvancedRobot;
import robocode.util.Utils;

/**
 * Class Move represents a robot movement.
 */
public class Move {

	/** The distance to move. */
	private double distance_;
	/** The bearing to move. */
	private double bearing_;
	/**
	 * True if the bearing is relative to the current heading, false if it is
	 * absolute.
	 */
	private boolean relative_;
	/** The movement velocity. */
	private double velocity_;

	/** Constructor. */
	public Move(double distance, double bearing, boolean relative,
			double velocity) {
		distance_ = distance;
		bearing_ = bearing;
		relative_ = relative;
		velocity_ = velocity;
	}

	/** Constructor. */
	public Move(double distance, double bearing, boolean relative) {
		distance_ = distance;
		bearing_ = bearing;
		relative_ = relative;
		velocity_ = 8;
	}

	/** Executes a move. */
	public void Execute(AdvancedRobot robot, boolean back_as_front) {
		if (!relative_) {
			// Overwrites bearing_ with the relative turn, while relative_ keeps its value.
			bearing_ = Utils.normalRelativeAngle(bearing_
					- robot.getHeadingRadians());
		}
		// Reverses instead of turning more than 90 degrees. For example, bearing 2.5 becomes about
		// -0.64 with the distance negated, and -2.5 becomes about 0.64.
		if (back_as_front && Math.abs(bearing_) > GamePhysics.HALF_PI) {
			if (bearing_ < 0) {
				bearing_ += GamePhysics.PI;
			} else {
				bearing_ = -(GamePhysics.PI - bearing_);
			}
			distance_ = -distance_;
		}
		// Speed limit is set before the move. The short constructor uses 8, the top speed.
		robot.setMaxVelocity(velocity_);
		robot.setTurnRightRadians(bearing_);
		robot.setAhead(distance_);
	}
}
