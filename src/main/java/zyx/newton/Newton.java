/*
 * Drives a Robocode robot through a fixed per-tick loop. Each tick, Update advances wave surfing,
 * the gun and the simulated bullets, then Stalk aims the radar, Move picks a motion, Attack aims
 * or fires, and execute() commits the queued actions. The enemy list and the three subsystems are
 * static, so they are built in round one and re-bound to the new robot at every round start.
 * Events feed scan data, energy changes and bullet outcomes into the Enemy records, the gun and
 * wave surfing.
 */
package zyx.newton;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;

import robocode.AdvancedRobot;
import robocode.Bullet;
import robocode.BulletHitBulletEvent;
import robocode.BulletHitEvent;
import robocode.BulletMissedEvent;
import robocode.DeathEvent;
import robocode.HitByBulletEvent;
import robocode.RobotDeathEvent;
import robocode.Rules;
import robocode.ScannedRobotEvent;
import robocode.SkippedTurnEvent;
import robocode.util.Utils;

public class Newton extends AdvancedRobot {
	/**
	 * Codes returned by Location to classify where a simulated bullet is.
	 */
	private static final int OUTSIDE = -1;
	private static final int EMPTY = 0;
	private static final int ROBOT_HIT = 10;
	
	/**
	 * An enemy's ID is its index here, which FirePower relies on through enemies_.get(enemy_id);
	 * the list is static, so IDs carry over between rounds.
	 */
	private static ArrayList<Enemy> enemies_ = new ArrayList<Enemy>();
	
	private Enemy locked_enemy_;	// Enemy I'm Focusing on
	/**
	 * In melee, HaveLock refuses the lock while this is at or after the current time.
	 */
	private long lock_time_;		// Time of the next promotion intent
	private boolean move_enabled_;
	
	private static WaveSurfing wave_surfing_;
	private static SafestZone safest_zone_;
	private static HeavyGun gun_system_;
	
	private Shot shot_;
	private boolean attack_enabled_;
	private int hits_, misses_;
	
	/**
	 * Simulated bullets from gun_system_.VirtualShots, moved one tick at a time so that hits or
	 * misses can be credited to the gun that aimed them.
	 */
	private ArrayList<VirtualShot> virtual_shots_;
	/**
	 * Set by Location as a side effect and read right after it returns ROBOT_HIT.
	 */
	private Enemy location_robot_hit_;
	
	// for debug only
	private boolean paint_virtual_shots_, paint_gun_system_,
		paint_wave_surfing_, paint_safest_zone_;
	
	/**
	 * An unseen name is appended with its list index as its ID, so IDs run 0, 1, 2 in order of
	 * first sighting.
	 */
	private Enemy GetEnemy(String name) {
		for (Enemy enemy : enemies_)
			if (enemy.Name().equals(name))
				return enemy;
		
		Enemy enemy = new Enemy(this, name, enemies_.size());						
		enemies_.add(enemy);
		return enemy;
	}
	
	@Override
	public void run() {
		setAdjustGunForRobotTurn(true);
		setAdjustRadarForGunTurn(true);
		
		FileLogger.SetRobot(this);
		int enemies = getOthers();
		// The round counter is shared static state, so board constants and subsystems are created
		// only once and keep their stats in later rounds.
		if (++GamePhysics.round_number_ == 1) {
			GamePhysics.SetGlobalConstants(
					getBattleFieldWidth(), getBattleFieldHeight());
			
			gun_system_ = new MainGun(this, enemies_, enemies);
			wave_surfing_ = new WaveSurfing(this, enemies_, enemies);
			safest_zone_ = new SafestZone(this, enemies_, enemies);
		}
		
		// Every persistent object is re-bound to this round's robot instance before the loop uses
		// it.
		for (Enemy enemy : enemies_)
			enemy.Init(this);		
		GamePhysics.SetRobot(this);
		wave_surfing_.Init(this);
		safest_zone_.Init(this);
		gun_system_.Init(this, enemies);		
		
		locked_enemy_ = null;
		lock_time_ = -1;
		virtual_shots_ = new ArrayList<VirtualShot>();
		
		paint_virtual_shots_ = false;
		paint_gun_system_ = true;
		paint_wave_surfing_ = false;
		
		attack_enabled_ = true;
		move_enabled_ = true;
		hits_ = 0; misses_ = 0;

		Color body = new Color(0, 64, 64);
		Color gun = new Color(32, 32, 32);
		Color radar = new Color(64, 128, 64);
		Color arc = new Color(255, 0, 0);
		Color bullet = new Color(0, 255, 255);
		
		super.setColors(body, gun, radar, bullet, arc);
		
		// Update runs first so the radar, movement and gun decisions all use this tick's wave and
		// gun state.
		while (true) {
			Update();
			
			Stalk();
			
			if (move_enabled_)
				Move();
			
			if (attack_enabled_)
				Attack();
						
			// Synchronous Action
			execute();
		}
	}
	
	private void Update() {		
		long time = getTime();
		wave_surfing_.Update(time);
		gun_system_.Update(time);
		UpdateVirtualShots();
	}
	
	private void UpdateVirtualShots() {
		// Removing with remove(i--) keeps the next element from being skipped.
		for (int i = 0; i < virtual_shots_.size(); ++i) {
			VirtualShot shot = virtual_shots_.get(i);
			if (!shot.shot.target_.IsAlive()) {
				virtual_shots_.remove(i--);
				continue;
			}
			// A shot with time_ above zero is still waiting for the gun turn, so it counts down
			// instead of moving.
			if (shot.shot.time_ > 0) {
				--shot.shot.time_;
				continue;
			}
			
			GamePhysics.Move(shot.position, shot.absolute_bearing,
					shot.shot.Speed(), 1L);
			
			if (Location(shot.position) == OUTSIDE) {
				shot.shot.gun_.FlagMiss(shot.shot.target_.ID(), shot);
									
				virtual_shots_.remove(i--);
			}
			else if (Location(shot.position) == ROBOT_HIT 
					&& location_robot_hit_.equals(shot.shot.target_)) {
				shot.shot.gun_.FlagHit(shot.shot.target_.ID(), shot);
				
				virtual_shots_.remove(i--);
			}
		}
	}

	/**
	 * The target switches only when IsBetterTarget prefers the new enemy. lock_time_ is pulled up
	 * to now only if it lies in the past, so a pause set by HaveLock is kept.
	 */
	private void LockTarget(Enemy enemy) {
		long time = getTime();
		if (!enemy.IsBetterTarget(locked_enemy_))
			return;
		
		locked_enemy_ = enemy;
		if (lock_time_ >= time)
			return;
		
		lock_time_ = time;
	}
	
	private boolean HaveLock() {
		long time = getTime();
		// Melee trace: with lock_time_ at t-7, the lock life is 7, which is above 6, so lock_time_
		// becomes t+4. Ticks t to t+4 return false, and at t+5 the life is 1, so the lock holds
		// again.
		if (getOthers() > 1) {
			if (lock_time_ >= time)
				return false;
			long lock_life = time - lock_time_;
			if (lock_life > 6) {
				lock_time_ = time + 4;
				return false;
			}		
		} else {
			// One-on-one, the lock is dropped once the target has gone more than 5 ticks
			// unscanned.
			if (locked_enemy_ != null
					&& time - locked_enemy_.ScanTime() > 5)
				locked_enemy_ = null;
		}
		if (locked_enemy_ != null)
			return true;
		return false;
	}
	
	private void Stalk() {
		double radar_turn = Math.PI * 2.0;
		// With no lock, a new full turn is issued only after the previous radar turn ends, so the
		// sweep continues.
		boolean spin = getRadarTurnRemainingRadians() == 0;
				
		if (HaveLock()) {
			spin = true;
			// A factor of 2.1 overshoots the enemy's bearing; for example, an enemy 0.1 rad to the
			// right gives a 0.21 rad radar turn.
			radar_turn = 2.1 * Utils.normalRelativeAngle(
					locked_enemy_.AbsoluteBearing() - getRadarHeadingRadians());
		}
		
		if (spin)
			setTurnRadarRightRadians(radar_turn);
	}
	
	void Move() {
		// One-on-one, the robot surfs the locked enemy's waves. In melee, or when surfing returns
		// nothing, a new move is chosen only once the previous distance is used up.
		Move move = null;
		if (getOthers() == 1) {
			if (locked_enemy_ == null)
				return;
			move = wave_surfing_.Surf(locked_enemy_.ID());
			
			if (move == null && getDistanceRemaining() == 0) {
				Vector center = new Vector(getBattleFieldWidth() * 0.5,
						getBattleFieldHeight() * 0.5);
				if (locked_enemy_ != null)
					center = locked_enemy_.Position();
				
				Vector my_position = new Vector(getX(), getY());
				// The fallback heads perpendicular to the line to the locked enemy, or to the
				// board center when none is locked. It is wall-smoothed, with a random signed
				// distance in [-50, 50).
				double angle = GamePhysics.WallSmoothing(my_position, center,
						Vector.GetAngle(my_position, center) + Math.PI / 2.0, 1);
				move = new Move(Math.random() * 100 - 50, angle, false);
			}
		} else if (getDistanceRemaining() == 0) {
			Vector center = new Vector(getBattleFieldWidth() * 0.5,
					getBattleFieldHeight() * 0.5);
			if (locked_enemy_ != null)
				center = locked_enemy_.Position();
			
			Vector my_position = new Vector(getX(), getY());
			double angle = GamePhysics.WallSmoothing(my_position, center,
					Vector.GetAngle(my_position, center) + Math.PI / 2.0, 1);
			move = new Move(Math.random() * 100 - 50, angle, false);					
		}
		
		if (move != null)
			move.Execute(this, true);
	}
	
	private void TakeShot() {
		if (locked_enemy_ == null)
			return;
				
		// The gun may return null when it has no solution; Attack then retries next tick.
		shot_ = gun_system_.GetShot(locked_enemy_.ID(),
				FirePower(locked_enemy_.ID()));
	}
	
	private double FirePower(int enemy_id) {
		Enemy enemy = enemies_.get(enemy_id);
		
		// Enemies whose names match these prefixes get fixed powers.
		if (enemy.Name().startsWith("zyx.testbot"))
			return 1.0;
		
		if (enemy.Name().startsWith("challenge.PatternBot"))
			return 0.5;
		
		if (enemy.Name().startsWith("wiki.challenge.WaveSurfingChallengeBot"))
			return 0.0;
		
		// target condition
		double power = enemy.Energy() / 4.0;
		if (power > 1.0)
			power = (enemy.Energy() + 2.0) / 6.0;
		power += 0.1;
		double distance = enemy.Distance();
		
		if (distance < 200.0)
			power = Math.min(3.0, power);
		else if (distance < 400.0)
			power = Math.min(2.5, power);
		else if (distance < 800.0)
			power = Math.min(2.0, power);
		else
			power = Math.min(1.5, power);
		
		// robot condition
		double my_energy = getEnergy();
		// Close to or below 3 energy, the robot fires only at close range and always below its own
		// energy; a return of 0 makes Attack skip firing.
		if (my_energy < 3.000000001)
		{
			if (distance < 80)
				return Math.min(3.0, my_energy) - 0.00005;
			if (distance < 300)
				return Math.min(3, my_energy) * 0.1 - 0.00005;
			return 0;
		} else {
			// If we're sufficiently low on life...
			if (my_energy < 7)
				power = Math.min(0.5, power);
			else if (my_energy < 11)
				power = Math.min(1.0, power);
			else if (my_energy < 25)
				power = Math.min(1.5, power);			
		}		
		
		// shot condition
		double gain = power * (gun_system_.Rating(enemy_id) * 3.0 - 1.0);
		if (gain < 0.1) {
			if (distance < 80)
				return power - 0.00005;      
			if (distance < 300)
				return power * 0.5 - 0.00005;
			return 0.1;
		} else
			return power;
	}
	
	private void Attack() {
		// Only one shot is pending at a time, held in shot_.
		if (shot_ == null)
			TakeShot();
		
		if (shot_ != null) {
			// On the shot's first tick, virtual shots are launched only if the aiming time covers
			// the gun cooling time, so they match a shot that can really fire.
			if (!shot_.in_progress_) {
				if (shot_.time_ >= GamePhysics.CoolTime(this)
						&& shot_.fire_power_ > 0)
					gun_system_.VirtualShots(
							this.locked_enemy_.ID(),
							FirePower(locked_enemy_.ID()),
							virtual_shots_, true);
								
				setTurnGunRightRadians(shot_.gun_turn_);
				shot_.in_progress_ = true;
			}
			
			// The post-decrement means a shot with time_ 2 fires on its third tick (2, 1, then 0
			// checked).
			if (shot_.time_-- <= 0) {
				if (shot_.fire_power_ > 0) {
					Bullet bullet = setFireBullet(shot_.fire_power_);
					if (bullet != null && locked_enemy_ != null)
						gun_system_.LogShot(getTime(), 
								shot_.target_.ID(),
								shot_.fire_power_, true);
				}
				// Clearing the shot makes the next tick request a fresh one from the gun.
				shot_ = null;
			}
		} else {
			// With no shot, the gun keeps tracking the locked enemy's bearing.
			if (locked_enemy_ != null)
				setTurnGunRightRadians(GamePhysics.Turn(getGunHeadingRadians(),
						locked_enemy_.AbsoluteBearing()));
		}
	}
	
	private int Location(Vector position) {
		// Bounds are checked before robots; an OUTSIDE result leaves location_robot_hit_
		// untouched.
		if (position.x < 0 || position.x > getBattleFieldWidth())
			return OUTSIDE;
		if (position.y < 0 || position.y > getBattleFieldHeight())
			return OUTSIDE;

		location_robot_hit_ = null;
		long time = getTime();
		// The first enemy whose body contains the point wins.
		for (Enemy enemy : enemies_)
			if (GamePhysics.InsideRobot(time, enemy, position)) {
				location_robot_hit_ = enemy;
				return ROBOT_HIT;
			}			
		// inside the battlefield, no robot at this position
		return EMPTY;
	}
	
	/****************************EVENTS********************************************/
	
	public void onScannedRobot(ScannedRobotEvent event) {
		Enemy enemy = GetEnemy(event.getName());
		
		// The enemy gets its wave list from wave surfing, then it is offered as a lock candidate.
		enemy.onScannedRobot(event, wave_surfing_.GetWaves(enemy.ID()));
		
		LockTarget(enemy);
	}
		
	public void onHitByBullet(HitByBulletEvent event) {
		Bullet bullet = event.getBullet();
		
		Enemy enemy = GetEnemy(event.getName());
		// The shooter gains the bullet-hit bonus energy; surfing learns from the hit only
		// one-on-one.
		enemy.UpdateEnergy(Rules.getBulletHitBonus(bullet.getPower()));

		if (getOthers() == 1)
			wave_surfing_.LogHit(enemy.ID(), bullet);
	}
	
	public void onBulletHit(BulletHitEvent event) {
		Bullet bullet = event.getBullet();
		
		Enemy enemy = GetEnemy(event.getName());
		enemy.UpdateEnergy(-Rules.getBulletDamage(bullet.getPower()));
		gun_system_.BulletHit(enemy.ID(), bullet);
		// Increase Hit
		++hits_;
	}

	public void onBulletMissed(BulletMissedEvent event) {
		// Increase Miss
		++misses_;
	}
	
	public void onBulletHitBullet(BulletHitBulletEvent event) {
		Bullet bullet1 = event.getBullet();
		Bullet bullet2 = event.getHitBullet();
		
		Bullet bullet = null;
		// The bullet whose owner is not this robot reveals where the enemy fired, and it is fed to
		// surfing like a hit.
		if (!bullet1.getName().equals(getName()))
			bullet = bullet1;		
		else if (!bullet2.getName().equals(getName()))
			bullet = bullet2;
		
		if (bullet != null) {				
			Enemy enemy = GetEnemy(bullet.getName());
			
			if (getOthers() == 1)
				wave_surfing_.LogHit(enemy.ID(), bullet);
		}
	}
	
	public void onRobotDeath(RobotDeathEvent event) {
		Enemy enemy = GetEnemy(event.getName());
		
		// The lock is cleared so that Move and Attack stop using the dead enemy.
		if (enemy.equals(locked_enemy_))
			locked_enemy_ = null;
		enemy.Die(getTime(), getOthers());
		
		// log gun ratings
		out.printf("current accuracy: %.2f%%\n", 100.0 * hits_ / (hits_ + misses_));
		out.printf("%s gun ratings {\n", enemy.Name());
		gun_system_.LogGunRatings(enemy.ID());
		out.printf("}\n", enemy.Name());
	}

	public void onDeath(DeathEvent event) {
		// The finishing place is the count of survivors plus this robot.
		out.printf("died at place: %d\n", getOthers() + 1);
		out.printf("final accuracy: %.2f%%\n", 100.0 * hits_ / (hits_ + misses_));
		for (Enemy enemy : enemies_) {
			if (!enemy.IsAlive())
				continue;
			
			// log gun ratings
			out.printf("%s gun ratings {\n", enemy.Name());
			gun_system_.LogGunRatings(enemy.ID());
			out.printf("}\n", enemy.Name());
		}
	}
	
	public void onSkippedTurn(SkippedTurnEvent event) {
		out.printf("skipped turn: %d\n", event.getTime());
	}
	
	public void onPaint(Graphics2D g){
		if (paint_virtual_shots_) {
			for (VirtualShot shot : virtual_shots_) {
				
				// Green and alpha grow with the shot's weight (alpha from 64 to 255), and blue
				// encodes the target's ID as a share of the enemy count.
				g.setColor(new Color(
						255, 
						(int)Math.floor(255.0 * shot.weight), 
						(int)Math.floor(255 * shot.shot.target_.ID() / enemies_.size()),
						(int)Math.floor(64.0 + 191.0 * shot.weight)));
				Painter.Circle(g, shot.position, 5);
			}
		}
		
		if (paint_gun_system_)
			gun_system_.onPaint(g);
		
		if (paint_wave_surfing_)
			wave_surfing_.onPaint(g);
		
		if (paint_safest_zone_)
			safest_zone_.onPaint(g);
	}
	
	public Enemy LockedEnemy() {
		return locked_enemy_;
	}
}
