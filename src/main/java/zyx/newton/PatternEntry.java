/*
 * Per-tick record of an enemy's motion, read by PMGun's matcher.
 */
package zyx.newton;

public class PatternEntry {
	double heading, velocity, delta_heading, delta_velocity, wall_distance, distance;
}
