package zyx.newton;

import java.awt.Graphics2D;
import java.util.ArrayList;

import robocode.AdvancedRobot;
import robocode.Bullet;
import robocode.util.Utils;

/** A heavy gun that contains child guns list */
public abstract class HeavyGun extends Gun {

	/** List of child guns. */
	protected ArrayList<Gun> guns_ = new ArrayList<Gun>();

	/** Constructor. */
	public HeavyGun(AdvancedRobot robot, ArrayList<Enemy> enemies,
			int num_enemies) {
		super(robot, enemies, num_enemies);
	}

	@Override
	public void Init(AdvancedRobot robot, int num_enemies) {
		// Child guns added after construction are only initialised by later Init calls.
		super.Init(robot, num_enemies);
		// Child list is not yet created when called from the base constructor.
		if (guns_ != null) {
			for (Gun gun : guns_) {
				gun.Init(robot, num_enemies);
			}
		}
	}

	/** Get the "virtual hits" number. */
	@Override
	public double GetVirtualHits(int enemy_id) {

		// Return maximum hits of the contained guns.
		double virtual_hits = -1;
		// Starts at -1, so an empty child list returns -1.
		for (Gun gun : guns_) {
			virtual_hits = Math.max(virtual_hits, gun.GetVirtualHits(enemy_id));
		}
		return virtual_hits;
	}

	/** Get shot for target. */
	@Override
	public Shot GetShot(int enemy_id, double fire_power) {

		// Return the best shot of the contained guns.
		Shot shot = null;

		// Children returning null are skipped; if all do, the result is null (no shot).
		for (Gun gun : guns_) {
			Shot new_shot = gun.GetShot(enemy_id, fire_power);
			if (new_shot != null) {
				if (new_shot.IsBetter(shot)) {
					shot = new_shot;
				}
			}
		}
		return shot;
	}

	public void VirtualShots(int enemy_id, double fire_power,
			ArrayList<VirtualShot> virtual_shots, boolean fire_sync) {

		// Prepare virtual shot (without shot).
		// Do not forget to set weight (depends on if it is worth relogging).
		Enemy enemy = enemies_.get(enemy_id);
		// Enemy state, own position and gun heading are read once, so every virtual shot in this
		// call shares the same origin and segments.
		int wd_index = GamePhysics.SegmentWallDistance(enemy.Position());
		int d_index = GamePhysics.SegmentDistance(enemy.Distance());
		Vector position = new Vector(robot_.getX(), robot_.getY());
		double gun_heading = robot_.getGunHeadingRadians();

		// Collect virtual shots of the child guns.
		for (Gun gun : guns_) {

			// Only BasicGun children give shots directly. HeavyGun children recurse, so nested
			// guns are flattened into one list, and other Gun subclasses add nothing.
			if (gun instanceof BasicGun) {
				BasicGun basic_gun = (BasicGun) gun;

				Shot shot = basic_gun.GetShot(enemy_id, fire_power);
				if (shot == null) {
					continue;
				}

				// Prepare virtual shot.
				VirtualShot vshot = new VirtualShot();

				vshot.shot = shot;
				vshot.absolute_bearing = Utils.normalAbsoluteAngle(gun_heading
						+ shot.gun_turn_);

				// Each shot gets its own copy, so moving one shot does not move the others.
				vshot.position = position.Clone();
				vshot.weight = Weight(fire_sync);
				vshot.wd_index = wd_index;
				vshot.d_index = d_index;

				// Stored already advanced by one tick of travel.
				GamePhysics.MoveVirtualShot(vshot, 1);

				// Add vshot.
				virtual_shots.add(vshot);

			} else if (gun instanceof HeavyGun) {
				HeavyGun heavy_gun = (HeavyGun) gun;
				heavy_gun.VirtualShots(enemy_id, fire_power, virtual_shots,
						fire_sync);
			}
		}
	}

	/** Adds a gun to the list of contained guns. */
	public void AddGun(Gun gun) {
		guns_.add(gun);
	}

	/** Success rating on enemy. */
	@Override
	public double Rating(int enemy_id) {
		double rating = 0;
		// Floor is 0, so negative child ratings never show through.
		for (Gun gun : guns_) {
			rating = Math.max(rating, gun.Rating(enemy_id));
		}
		return rating;
	}

	/** Used for logging of gun ratings. */
	@Override
	public void LogGunRatings(int enemy_id) {
		for (Gun gun : guns_) {
			gun.LogGunRatings(enemy_id);
		}
	}

	/** Update. */
	@Override
	public void Update(long time) {
		for (Gun gun : guns_) {
			gun.Update(time);
		}
	}

	/** Used for painting of virtual waves. */
	@Override
	public void onPaint(Graphics2D g) {
		for (Gun gun : guns_) {
			gun.onPaint(g);
		}
	}

	/** Logs a new shot. */
	@Override
	public void LogShot(long time, int enemy_id, double fire_power,
			boolean fire_sync) {
		for (Gun gun : guns_) {
			gun.LogShot(time, enemy_id, fire_power, fire_sync);
		}
	}

	/** Used for learning. */
	@Override
	public void BulletHit(int enemy_id, Bullet bullet) {
		for (Gun gun : guns_) {
			gun.BulletHit(enemy_id, bullet);
		}
	}
}
