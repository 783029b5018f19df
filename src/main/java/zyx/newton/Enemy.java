package zyx.newton;

import java.util.ArrayList;

import robocode.AdvancedRobot;
import robocode.ScannedRobotEvent;
import robocode.util.Utils;

/** Holds general information about an enemy robot                  */
/** This includes the robot's:                                      */
/** o position                                                      */
/** o absolute bearing (radians)                                    */
/** o turn rate (radians per time)                                  */
/** o alive flag (alive is true; dead is false)                     */
/** o pattern log (measures like velocity, turn rate etc.)          */

public class Enemy {
  
  /**
   * log_ keeps the newest entry at index 0, and at most this many entries.
   */
  private static final int MAX_LOG_SIZE = 511;
  private static final double NEAR_WALL = 64;

  private AdvancedRobot robot_;
  private String name_;
  private int id_;
  private double new_energy_, old_energy_;
  private double absolute_bearing_;
  private long current_scan_, last_scan_;
  private ArrayList<PatternEntry> log_;
  private Vector position_, previous_position_;
  private boolean alive_;
  private int log_size_;
  private int direction_;

  private double last_absolute_bearing_;

  private int my_direction_;

  private int my_last_direction_;
  private int scans_;

  public Enemy(AdvancedRobot robot, String name, int id) {
      name_ = name;
      id_ = id;
      log_ = new ArrayList<PatternEntry>();
      Init(robot);
  }

  /**
   * Init leaves log_ and log_size_ untouched, so pattern history survives it.
   */
  public void Init(AdvancedRobot robot) {
      robot_ = robot;
      alive_ = true;
      new_energy_ = 100.0;
      old_energy_ = 100.0;
      current_scan_ = -1;
      last_scan_ = -1;
      position_ = new Vector(120.0, 35.0);
      direction_ = 1;
      scans_ = 0;
  }

  public String Name() {
      return name_;
  }
  
  /** Scanned robot event */
  public void onScannedRobot(ScannedRobotEvent event, ArrayList<Wave> waves) {
      ++scans_;
      
      //The parameter of the scanned robot.
      old_energy_ = new_energy_;
      new_energy_ = event.getEnergy();
      last_scan_ = current_scan_;
      current_scan_ = event.getTime();

      //prepare the log entry.
      PatternEntry entry = new PatternEntry();
      entry.heading = event.getHeadingRadians();
      entry.velocity = event.getVelocity();
      
      PatternEntry last_entry = entry;
      // On the first scan last_scan_ becomes current_scan_ - 1 (scan at 30 gives 29). elapsed_time
      // is then 1, and with last_entry equal to entry both deltas are 0.
      if (last_scan_ == -1) last_scan_ += current_scan_;
      else last_entry = log_.get(0);

      previous_position_ = position_.Clone();

      long elapsed_time = current_scan_ - last_scan_;
      // Wraps a heading change across 0/2π, e.g. 6.2 to 0.1 gives -6.1, corrected to about 0.18,
      // before it is spread over the elapsed ticks.
      entry.delta_heading = Utils.normalRelativeAngle(entry.heading-last_entry.heading)/elapsed_time;
      entry.delta_velocity = (entry.velocity-last_entry.velocity)/elapsed_time;

      //Position
      Vector my_position = new Vector(robot_.getX(), robot_.getY());
      Vector new_position = new Vector(my_position, robot_.getHeadingRadians() + event.getBearingRadians(), event.getDistance());

      entry.wall_distance = GamePhysics.WallDistance(new_position);
      entry.distance = Vector.GetDistance(my_position, new_position);

      String log_message = String.format("%d %.4f %.4f %.4f %.4f %.4f %.4f",
          current_scan_, entry.heading, entry.velocity, entry.delta_heading, entry.delta_velocity, entry.wall_distance, entry.distance);
      // String.format uses the default locale, which may print decimal commas; they are turned
      // back into dots.
      log_message = log_message.replaceAll(",", ".");
      FileLogger.LogMessage(name_ + "." + GamePhysics.round_number_, log_message);

      
      log_.add(0, entry);
      // Counts every scan ever logged, unlike log_.size(), which is capped.
      ++log_size_;
      //limit the log size.
      while (log_.size() > MAX_LOG_SIZE) log_.remove(MAX_LOG_SIZE);
      
      // An energy drop of 0.1 to 3.0 between scans is read as a shot, but only with one opponent
      // and after more than two scans. The wave is built before my direction, the bearing and
      // position_ are updated below, so it uses the previous scan's values. It is dated one tick
      // earlier.
      double fire_power = old_energy_-new_energy_;
      if (robot_.getOthers() == 1 && scans_ > 2 && GamePhysics.InRange(fire_power, 0.1, 3.0)) {
          Wave wave = new Wave();
          wave.time = current_scan_ - 1;
          wave.fire_power = fire_power;
          wave.travelled = wave.Velocity();
          wave.direction = my_last_direction_;
          // Adding π turns my bearing to the enemy into the enemy's bearing to me.
          wave.absolute_bearing = last_absolute_bearing_ + Math.PI;
          wave.position = position_.Clone();
          wave.weight = 1.0;
          wave.location = Location();
          wave.distance = Distance();
          waves.add(wave);
      }
      
      double lateralVelocity = robot_.getVelocity()*Math.sin(event.getBearingRadians());
      //update my direction.
      my_last_direction_ = my_direction_;
      my_direction_ = lateralVelocity >= 0 ? 1 : -1;

      
      
      //Absolute bearing
      last_absolute_bearing_ = absolute_bearing_;
      absolute_bearing_ = robot_.getHeadingRadians() + event.getBearingRadians();
      position_ = new_position;

      
      // A stopped enemy keeps its last direction.
      if (entry.velocity != 0) {
          if (Math.sin(entry.heading - absolute_bearing_) * entry.velocity < 0)
              direction_ = -1;
          else
              direction_ = 1;
      }
  }

  /** Whether the provided enemy is a better target */
  public boolean IsBetterTarget(Enemy locked_enemy) {
      if (locked_enemy == null) return true;
      if (this.equals(locked_enemy)) return false;

      //Compare how much of my gun turn would it take to reach the two enemies.
      Vector my_position = new Vector(robot_.getX(), robot_.getY());
      double gun_turn = GamePhysics.Turn(robot_.getGunHeadingRadians(), my_position, position_);
      long turn_time = GamePhysics.GunTurnTime(gun_turn);
      
      double locked_gun_turn = GamePhysics.Turn(robot_.getGunHeadingRadians(), my_position, locked_enemy.position_);      
      long locked_turn_time = GamePhysics.GunTurnTime(locked_gun_turn);

      //if the turn times are significantly different, pick the shorter.
      if (Math.abs(turn_time - locked_turn_time) > 2) {
        if (turn_time < locked_turn_time) return true;
        return false;
      }
      
      //otherwise prefer the enemy with less energy.
      if (this.new_energy_ < locked_enemy.new_energy_) return true;
      return false;
  }

  /** Absolute bearing */
  public double AbsoluteBearing() {return absolute_bearing_;}

  public int ID() {return id_;}

  /** estimated position */
  public Vector Position() {return position_.Clone();}
  /** Turn rate */
  public double TurnRate() {
    //and return the turn rate.
    if (log_.size() == 0) return Double.POSITIVE_INFINITY;
    return log_.get(0).delta_heading;
  }
  
  public double Heading() {
      // POSITIVE_INFINITY signals that nothing has been scanned yet.
      if (log_.size() == 0) return Double.POSITIVE_INFINITY;
      return log_.get(0).heading;
  }
  
  public double Velocity() {
      if (log_.size() == 0) return Double.POSITIVE_INFINITY;
      return log_.get(0).velocity;
  }

  public long ScanTime() {return current_scan_;}
  /** Alive status */
  public boolean IsAlive() {return alive_;}
  /** Death event */
  public void Die(long time, int others) {alive_ = false;}

  /**
   * Linear inter/extrapolation between the last two scans, e.g. scans at 10 and 12 and time 13
   * scale the step by 1.5.
   */
  public Vector GuessPosition(long time) {
      Vector guess = position_.Clone();
      guess.Substract(previous_position_);
      guess.Scale(1.0 * (time-last_scan_) / (current_scan_-last_scan_));
      guess.x += previous_position_.x;
      guess.y += previous_position_.y;
      return guess;
  }

  public ArrayList<PatternEntry> Log() { return log_; }
  public int LogSize() { return log_size_; }
  public int Direction() { return direction_; }
  /**
   * Adds a signed change instead of setting the energy.
   */
  public void UpdateEnergy(double energy) { new_energy_ += energy; }
  public double Energy() {return new_energy_; }
  
  public double Distance() {
    Vector my_position = new Vector(robot_.getX(), robot_.getY());
    return Vector.GetDistance(position_, my_position);
  }

  public int Location() {return Location(position_);}

  //The possible locations of the enemy
  private static boolean CloseWall(double x, double border) {
    if (x < NEAR_WALL) return true;
    if (x > border - NEAR_WALL) return true;
    return false;
  }

  /**
   * 0 means away from walls, 1 within NEAR_WALL (64) of one axis's walls, 2 near a corner. x=50
   * counts as close.
   */
  public static int Location(Vector position) {
    boolean close_x = CloseWall(position.x, GamePhysics.board_width_);
    boolean close_y = CloseWall(position.y, GamePhysics.board_height_);

    if (close_x && close_y) return 2;
    if (close_x || close_y) return 1;
    return 0;
  }
  
  //get the enemy bearing.
  public double Bearing() {return Utils.normalRelativeAngle(absolute_bearing_ - robot_.getHeadingRadians());  }

}
