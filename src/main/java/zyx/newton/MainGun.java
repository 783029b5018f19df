/*
 * Builds the top-level composite gun from four child guns, which HeavyGun then consults in the
 * order they are added.
 */
package zyx.newton;

import java.util.ArrayList;

import robocode.AdvancedRobot;

/** Contains all guns. */
public class MainGun extends HeavyGun {

	/** Constructor. */
	public MainGun(AdvancedRobot robot, ArrayList<Enemy> enemies, int num_enemies) {
		super(robot, enemies, num_enemies);
		// Children are added after super, because the base constructor's Init call runs before the
		// child list exists.
		AddGun(new PMGun(robot, enemies, num_enemies));
		AddGun(new CircularGun(robot, enemies, num_enemies));
		AddGun(new GFGun(robot, enemies, num_enemies));
		AddGun(new VSGun(robot, enemies, num_enemies));
	}
}
