package zyx.newton;

import java.util.ArrayList;

import robocode.AdvancedRobot;
import robocode.Rules;

public class CircularGun extends BasicGun {
  public CircularGun(AdvancedRobot robot, ArrayList<Enemy> enemies, int num_enemies) {
    super(robot, enemies, num_enemies);
  }
  
  public String Name() { return "CircularGun"; }

  
  /**
   * Iterative circular prediction. Returns null if the turn rate is unknown, if no tick below 300
   * is reachable, or if the aim point stays off the board at every power tried.
   */
  public Shot GetShot(final int enemy_id, double fire_power) {
    
    //The x-y position of the enemy.
    Enemy enemy = enemies_.get(enemy_id);

    //The enemy's turn rate. If it's undetermined, no shot can be fired.
    double turn_rate = enemy.TurnRate();
    // Enemy.TurnRate returns POSITIVE_INFINITY while its log is empty.
    if (turn_rate == Double.POSITIVE_INFINITY) return null;
    
    Vector position = enemy.Position().Clone();

    //Move all the other (enemy, my) thingies at the origin.
    Vector my_position = new Vector(robot_.getX(), robot_.getY());
    // From here position is relative to me, as GamePhysics.Turn and position.Norm() expect.
    position.Substract(my_position);
 
    //The enemy's heading, and velocity.
    double heading = enemy.Heading();
    double velocity = enemy.Velocity();

    //My gun's heading, and bullet velocity.
    double gun_heading = robot_.getGunHeadingRadians();
    double bullet_speed = Rules.getBulletSpeed(fire_power);

    //Scan for a reachable turn.
    double gun_turn = 0.0;
    boolean reached = false;

    // At tick t, position holds the enemy t-1 steps ahead. The first tick where gun turn time plus
    // bullet flight time fits within t is taken.
    for (int t = 1; t < 300; ++t) {
        //What does it take (in ticks) for me to turn my gun in the heading of the specified enemy.
        gun_turn = GamePhysics.Turn(gun_heading, position);
        long time = GamePhysics.GunTurnTime(gun_turn);
        //and how long it takes for the bullet to travel to the specified position.
        time += GamePhysics.BulletTravelTime(position.Norm(), bullet_speed);
        
        if (time <= t) {reached = true; break;}
        
        //The target has moved beyond the position.
        heading += turn_rate;
        position.x += velocity * Math.sin(heading);
        position.y += velocity * Math.cos(heading);
    }

    if (!reached) {
      return null;
    }

    //Check if the shot is inside the board.
    position.x += my_position.x;
    position.y += my_position.y;
    if (position.x < 0.0  || position.x > robot_.getBattleFieldWidth() ||
        position.y < 0.0 || position.y > robot_.getBattleFieldHeight()) {
      // Halving the power gives a faster bullet and an earlier intercept. From 3.0 it tries 1.5,
      // 0.75, 0.375, 0.1875, 0.09375, then gives up.
      if (fire_power + 1e-09 > 0.1) return GetShot(enemy_id, 0.5 * fire_power);
      return null;
    }
    
    // gun_turn is the one computed on the tick that was reached.
    return new Shot(enemy, this, gun_turn, fire_power, Rating(enemy_id));
  }

  
  
  
}
