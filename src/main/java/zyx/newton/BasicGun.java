package zyx.newton;

import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Arrays;

import robocode.AdvancedRobot;
import robocode.Bullet;

import zyx.newton.gauss.Gauss2D;
import zyx.utils.Statistics;

//Base for guns rated by virtual hits per wall distance and distance segment.
public abstract class BasicGun extends Gun {

  
  //The depths of the short and long rolling averages.
  private static final int DEPTH = 11, LONG_DEPTH = 101;

  //Weights regulating the balance between enemy (value ENEMY_WEIGHT) and enemy-group stats.
  private static final double ENEMY_WEIGHT = 0.99;  
  private static final double OVERALL_WEIGHT = 1 - ENEMY_WEIGHT;
  private static final double SHORT_WEIGHT = 0.7;
  private static final double LONG_WEIGHT = 1 - SHORT_WEIGHT;
  
  
  //*************************************************************************************************
  //* Stuff to store at which level each bot is hit.
  //* We have enemy-specific stats, aggregate (per enemy group), and aggregate long-range stats.
  //*************************************************************************************************
  
  //virtual hits and flag count per wall distance segment, distance segment, and enemy.
  private double[][][] virtual_hits_;
  private double[][] global_virtual_hits_;
  /**
   * One count per cell shared by all enemies; Flag also uses it as the depth for each enemy's own
   * average.
   */
  private int[][] flag_count_;
  
  //The long-term statistics, not reset by Init.
  private double[][] long_global_virtual_hits_;
  private double[][][] long_virtual_hits_;
  private int[][] long_flag_count_;
  
  
  /**
   * Allocates the long-term grids once. They are never reset by Init, so they carry over every
   * later Init call. Every cell starts at 0.5, so Rating is 0.5 before any shot is flagged.
   */
  public BasicGun(AdvancedRobot robot, ArrayList<Enemy> enemies, int num_enemies) {
    super(robot, enemies, num_enemies);
    // The grid is indexed [wall-distance segment 0..2][distance segment 0..3] and is used with the
    // raw indices from GamePhysics.SegmentWallDistance and SegmentDistance, so those must stay
    // within SEGMENTS_WALL_DISTANCE and SEGMENTS_DISTANCE.
    long_virtual_hits_ = new double[GamePhysics.SEGMENTS_WALL_DISTANCE][GamePhysics.SEGMENTS_DISTANCE][num_enemies];
    long_global_virtual_hits_ = new double[GamePhysics.SEGMENTS_WALL_DISTANCE][GamePhysics.SEGMENTS_DISTANCE];
    long_flag_count_ = new int[GamePhysics.SEGMENTS_WALL_DISTANCE][GamePhysics.SEGMENTS_DISTANCE];
    
    //initialize the virtual hits and flag count.
    for (int i = 0; i < GamePhysics.SEGMENTS_WALL_DISTANCE; ++i) {
      for (int j = 0; j < GamePhysics.SEGMENTS_DISTANCE; ++j) {
        Arrays.fill(long_virtual_hits_[i][j], 0.5);
        long_global_virtual_hits_[i][j] = 0.5;
        long_flag_count_[i][j] = 0;
      } //for
    } //for i
  }
  
  
  /**
   * Reallocates only the short-term stats; the long-term ones survive. num_enemies must exceed
   * every enemy_id later passed in, or the third index overflows.
   */
  public void Init(AdvancedRobot robot, int num_enemies) {
    super.Init(robot, num_enemies);
    virtual_hits_ = new double[GamePhysics.SEGMENTS_WALL_DISTANCE][GamePhysics.SEGMENTS_DISTANCE][num_enemies];
    global_virtual_hits_ = new double[GamePhysics.SEGMENTS_WALL_DISTANCE][GamePhysics.SEGMENTS_DISTANCE];
    flag_count_ = new int[GamePhysics.SEGMENTS_WALL_DISTANCE][GamePhysics.SEGMENTS_DISTANCE];
    
    //initialize the virtual hits and flag count.
    for (int i = 0; i < GamePhysics.SEGMENTS_WALL_DISTANCE; ++i) {
      for (int j = 0; j < GamePhysics.SEGMENTS_DISTANCE; ++j) {
        Arrays.fill(virtual_hits_[i][j], 0.5);
        global_virtual_hits_[i][j] = 0.5;
        flag_count_[i][j] = 0;
      } //for
    } //for i
  }
  
  /**
   * Returns only the short-term enemy-specific value, not the blended Rating.
   */
  public double GetVirtualHits(int enemy_id) {
    Enemy enemy = enemies_.get(enemy_id);
    int wd_index = GamePhysics.SegmentWallDistance(enemy.Position()); 
    int d_index = GamePhysics.SegmentDistance(enemy.Distance());
    return virtual_hits_[wd_index][d_index][enemy_id];
  }
  
  public void FlagHit(int enemy_id, VirtualShot vshot) {
    // Evaluated over the whole 3x4 grid, so one virtual shot updates every cell, not only the
    // shot's own segment: each cell moves toward a hit (1) or a miss (0), weighted by the smoothing.
    Gauss2D smoothing = new Gauss2D(1.0, vshot.wd_index, vshot.d_index, 1.0, 1.0, 1.0);
    //Do the smoothing.
    for (int i = 0; i < GamePhysics.SEGMENTS_WALL_DISTANCE; ++i) {
      for (int j = 0; j < GamePhysics.SEGMENTS_DISTANCE; ++j) {
        double value = smoothing.Evaluate(i, j);
        Flag(i, j, enemy_id, 1, value * vshot.weight);
      } //for
    } //for i
  }

  public void FlagMiss(int enemy_id, VirtualShot vshot) {
    Gauss2D smoothing = new Gauss2D(1.0, vshot.wd_index, vshot.d_index, 1.0, 1.0, 1.0);
    
    //Do the smoothing.
    for (int i = 0; i < GamePhysics.SEGMENTS_WALL_DISTANCE; ++i) {
      for (int j = 0; j < GamePhysics.SEGMENTS_DISTANCE; ++j) {
        double value = smoothing.Evaluate(i, j);
        Flag(i, j, enemy_id, 0, value * vshot.weight);
      } //for
    } //for i
  }

  
  //The subclass must implement Name().
  public abstract String Name();
  
  
  public double Rating(int enemy_id) {
    Enemy enemy = enemies_.get(enemy_id);
    
    int wd_index = GamePhysics.SegmentWallDistance(enemy.Position());
    int d_index = GamePhysics.SegmentDistance(enemy.Distance());
    
    return Rating (enemy_id, wd_index, d_index);
  }
  

  /**
   * The four weights sum to 1 (0.3+0.7 times 0.01+0.99), so the result stays within the range of
   * the stored averages. With every cell at 0.5 the rating is 0.5.
   */
  public double Rating(int enemy_id, int wd_index, int d_index) {
    //Blend the group rating with the enemy specific one, each mixing long and short term stats.
    return  (LONG_WEIGHT * long_global_virtual_hits_[wd_index][d_index] + 
             SHORT_WEIGHT * global_virtual_hits_[wd_index][d_index]) * OVERALL_WEIGHT +
            (LONG_WEIGHT * long_virtual_hits_[wd_index][d_index][enemy_id] + 
             SHORT_WEIGHT * virtual_hits_[wd_index][d_index][enemy_id]) * ENEMY_WEIGHT;
  }
  
  
  public void LogGunRatings(int enemy_id) {
    String message = "\t" + Name() + "\t";
    
    // Adds an extra tab for names other than the Circular one, which keeps the printed columns
    // lined up.
    if (!Name().startsWith("Circular")) message += "\t";
    
    for (int i = 0; i < GamePhysics.SEGMENTS_WALL_DISTANCE; ++i) {
      for (int j = 0; j < GamePhysics.SEGMENTS_DISTANCE; ++j) {
        message += String.format("[%d, %d, %.2f]",i, j, Rating(enemy_id, i, j));
      } //for j
    } //for i
    
    robot_.out.println(message);
    
  }
  
  /**
   * Empty defaults; GFGun overrides Update, LogShot and onPaint.
   */
  public void Update(long time) { } 
  public void LogShot(long time, int enemy_id, double fire_power, boolean fire_sync) { }
  public void BulletHit(int enemy_id, Bullet bullet) { }
  public void onPaint(Graphics2D g) { }


  /**
   * Counts rise before averaging, so the depth passed is at least 1, then capped at DEPTH (11) or
   * LONG_DEPTH (101). Counts ignore weight: a 0.2-weight shot deepens the average as much as a
   * full one.
   */
  private void Flag(int wd_index, int d_index, int enemy_id, double value, double weight) {
    
    //Update the flag counts (no weights here).
    ++flag_count_[wd_index][d_index];
    ++long_flag_count_[wd_index][d_index];
    
    //The weighted rolling average.
    global_virtual_hits_[wd_index][d_index] = Statistics.GetRollingAverage(
              global_virtual_hits_[wd_index][d_index], 
              value, Math.min(flag_count_[wd_index][d_index], DEPTH), 
              weight);
    
    virtual_hits_[wd_index][d_index][enemy_id] = Statistics.GetRollingAverage(
                virtual_hits_[wd_index][d_index][enemy_id], 
                value, Math.min(flag_count_[wd_index][d_index], DEPTH),
                weight);
    
    //the "long" update.
    long_global_virtual_hits_[wd_index][d_index] = Statistics.GetRollingAverage(
              long_global_virtual_hits_[wd_index][d_index], 
              value, Math.min(long_flag_count_[wd_index][d_index], LONG_DEPTH), 
              weight);
    
    long_virtual_hits_[wd_index][d_index][enemy_id] = Statistics.GetRollingAverage(
                long_virtual_hits_[wd_index][d_index][enemy_id], 
                value, Math.min(long_flag_count_[wd_index][d_index], LONG_DEPTH),
                weight);
  }
  
}
