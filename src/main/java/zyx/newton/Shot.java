/*
 * A pending gun decision whose time_ starts as the ticks needed to turn the gun and is counted
 * down by the caller until firing.
 */
package zyx.newton;

import robocode.Rules;

public class Shot {
	public Enemy target_;
	public BasicGun gun_;
	public boolean in_progress_;
	public long time_;
	public double gun_turn_;
	public double fire_power_;
	public double rating_;	// accuracy
	
	public String toString() {
		return String.format("{ Shot }:\n" +
				"target: %s\n" +
				"gun: %s\n" +
				"time: %d\n" +
				"gun_turn: %.2f\n" +
				"fire_power: %.2f\n" + 
				"rating: %.2f",
				target_.Name(), gun_.Name(), time_, gun_turn_, fire_power_, rating_);
	}
	
	public Shot(Enemy target, BasicGun gun, 
			double gun_turn, double fire_power, double rating) {
		target_ = target;
		gun_ = gun;
		gun_turn_ = gun_turn;
		fire_power_ = fire_power;
		time_ = GamePhysics.GunTurnTime(gun_turn);
		in_progress_ = false;
		rating_ = rating;
	}
	
	/**
	 * A higher rating wins when the ratings differ by more than 1e-5; otherwise fewer ticks wins,
	 * and a full tie returns false, so the earlier shot stays.
	 */
	public boolean IsBetter(Shot best_shot) {
		if (best_shot == null)
			return true;
		if (Math.abs(rating_ - best_shot.rating_) > 1e-5) {
			if (rating_ > best_shot.rating_)
				return true;
			else
				return false;
		} else {
			if (Math.abs(time_ - best_shot.time_) > 0) {
				if (time_ < best_shot.time_)
					return true;
				else
					return false;
			} else {
				return false;
			}
		}
	}
	
	public double Speed() {
		return Rules.getBulletSpeed(fire_power_);
	}
}
