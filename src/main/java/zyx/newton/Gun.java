package zyx.newton;

import java.awt.Graphics2D;
import java.util.ArrayList;

import robocode.AdvancedRobot;
import robocode.Bullet;

/**
 * Gun class is the base abstract class for all guns.
 */
public abstract class Gun {

	/** A reference to the controlling robot. */
	protected AdvancedRobot robot_;
	/** A list of enemies to track. */
	protected ArrayList<Enemy> enemies_;

	/** Constructor. */
	public Gun(AdvancedRobot robot, ArrayList<Enemy> enemies, int num_enemies) {
		// Assigned before Init so overrides called from this constructor can read the enemy list.
		// Subclass field initializers have not run yet at that point.
		enemies_ = enemies;
		Init(robot, num_enemies);
	}

	/** Init/reset. */
	public void Init(AdvancedRobot robot, int num_enemies) {
		// May be called again later to reset the gun for a new robot or enemy count.
		robot_ = robot;
	}

	/** How much weight should this virtual shot get (depends on fire sync). */
	protected final double Weight(boolean fire_sync) {
		// A shot logged without fire sync counts 1/50 as much as a synced one.
		return fire_sync ? 1 : 0.02;
	}
	/**
	 * Success rating on enemy. Higher rating should be used more.
	 */
	public abstract double Rating(int enemy_id);

	/**
	 * Get the "virtual hits" number. Virtual hits should conform to the success
	 * rating in real game rounds - higher value should mean that this gun is
	 * more successful at the moment.
	 */
	public abstract double GetVirtualHits(int enemy_id);

	/**
	 * Get shot for target with given fire power.
	 * 
	 * @return Desired shot plan. Null if this gun recommends not shooting at
	 *         all.
	 */
	public abstract Shot GetShot(int enemy_id, double fire_power);

	/** Used for logging of gun ratings. */
	public abstract void LogGunRatings(int enemy_id);
	/**
	 * Update. Gets called after all waves/enemies have been updated and
	 * hit/miss decisions made.
	 */
	public abstract void Update(long time);

	/** Used for painting of virtual waves. */
	public abstract void onPaint(Graphics2D g);

	/** Logs a new shot. */
	public abstract void LogShot(long time, int enemy_id, double fire_power,
			boolean fire_sync);
	/** Used for learning (virtual waves/similar guns). */
	public abstract void BulletHit(int enemy_id, Bullet bullet);
}
