/*
 * Keeps the robot, the shared enemy list, and a per-enemy stats array starting at 0.5.
 */
package zyx.newton;

import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Arrays;

import robocode.AdvancedRobot;

public class SafestZone {
	private AdvancedRobot robot_;
	private ArrayList<Enemy> enemies_;
	@SuppressWarnings("unused")
	private double[] stats_;

	public SafestZone(AdvancedRobot robot, ArrayList<Enemy> enemies,
			int num_enemies) {
		enemies_ = enemies;
		stats_ = new double[num_enemies];
		Arrays.fill(stats_, 0.5);
		
		// The constructor reuses Init, which later rounds call again to re-bind the robot.
		Init(robot);
	}

	public void Init(AdvancedRobot robot) {
		robot_ = robot;
	}
	
	// TODO: implement
	public void onPaint(Graphics2D g) {
	}	
}
