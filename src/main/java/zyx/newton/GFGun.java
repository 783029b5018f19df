/*
 * Guess-factor targeting: each enemy has 47 bins of rolling averages recording where, as a
 * fraction of the maximum escape angle, it was when a logged wave reached it. GetShot aims at the
 * strongest bin. LogShot adds a wave from our position with the enemy's bearing and lateral
 * direction. Update advances every wave each tick, turns a wave that reaches the enemy into a bin,
 * and removes it.
 */
package zyx.newton;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;

import robocode.AdvancedRobot;
import robocode.Rules;
import robocode.util.Utils;

import zyx.newton.gauss.Gauss;
import zyx.utils.Statistics;

public class GFGun extends BasicGun {

  private static final int BINS = 47, MULTIPLIER = 1;
  private double[][] stats_;
  private ArrayList<Wave>[] waves_;

  public GFGun(AdvancedRobot robot, ArrayList<Enemy> enemies, int num_enemies) {
    super(robot, enemies, num_enemies);
    stats_ = new double[num_enemies][BINS];
    Init(robot, num_enemies);
  }

  @Override
  public void Init(AdvancedRobot robot, int num_enemies) {
      super.Init(robot, num_enemies);
    // The constructor allocates stats_ before calling Init, so the wave lists exist from then on;
    // a later Init keeps the learned bins and drops pending waves.
    if (stats_ != null) {
      waves_ = new ArrayList[stats_.length];
      for (int i = 0; i < stats_.length; ++i)
        waves_[i] = new ArrayList<Wave>();
    }
  }

  
  public String Name() { return "GFGun"; }
  
  public Shot GetShot(final int enemy_id, double fire_power) {
    Enemy enemy = enemies_.get(enemy_id);

    int center = (BINS - 1) / 2;
    int best = center;
    double[] stats = stats_[enemy_id];

    // Scans outward from the center, lower side first; the strict comparison means ties keep the
    // earlier bin, so equal peaks at 20 and 26 give 20.
    for (int i = 1; i <= center; ++i)
      for (int j = -1; j < 2; j+=2) {
        int index = center + i * j;
        if (stats[index] > stats[best]) best = index;
      } //for i

    // Maps bins 0..46 to factors -1..1: bin 23 gives 0, bin 46 gives 1.
    double factor = (double) best / ((BINS - 1) / 2) - 1.0;

    double bullet_velocity = Rules.getBulletSpeed(fire_power);
    // Enemy direction flips the factor, so positive means ahead along the enemy's lateral motion.
    double angle = enemy.Direction() * factor * MULTIPLIER * GamePhysics.MaxEscapeAngle(bullet_velocity);
    double gun_turn = GamePhysics.Turn(robot_.getGunHeadingRadians(), enemy.AbsoluteBearing() + angle);

    return new Shot(enemy, this, gun_turn, fire_power, Rating(enemy_id));
  }

  @Override
  public void Update(long time) { UpdateWaves(time); }

  private void UpdateWaves(long time) {
    for (int enemy_id = 0; enemy_id < enemies_.size(); ++enemy_id) {
      Enemy enemy = enemies_.get(enemy_id);
      ArrayList<Wave> waves = waves_[enemy_id];
      double[] stats = stats_[enemy_id];

      for (int i = 0; i < waves.size(); ++i) {
        Wave wave = waves.get(i);
        wave.Update(time);
        if (wave.Hitted(enemy.Position(), 0)) {
          Vector relative = enemy.Position();
          relative.Substract(wave.position);
          // Offset is the angle from the bearing at fire time, normalized to -π..π.
          double offset = Utils.normalRelativeAngle(relative.Angle() - wave.absolute_bearing);
          FlagHit(stats, wave, offset);
          // Decrementing i keeps the next wave from being skipped after removal.
          waves.remove(i--);
        }
      } //for i
    } //for enemy_id
  }

  private void ShootWaves(long time, int enemy_id, double fire_power, double weight) {
    Vector my_position = new Vector(robot_.getX(), robot_.getY());
    Enemy enemy = enemies_.get(enemy_id);
    ArrayList<Wave> waves = waves_[enemy_id];

    Wave wave = new Wave();
    wave.time = time;
    wave.travelled = 0;
    wave.fire_power = fire_power;
    wave.weight = weight;
    wave.position = my_position.Clone();
    wave.direction = enemy.Direction();
    wave.absolute_bearing = enemy.AbsoluteBearing();
    waves.add(wave);
  }

  private void FlagHit(double[] stats, Wave wave, double offset) {
    int index = FactorIndex(wave, offset);
    // Gaussian over all bins, so neighbours of the hit bin also rise.
    Gauss smoothing = new Gauss(1, index, 1);
    for (int k = 0; k < BINS; ++k) {
      double value = smoothing.Evaluate(k);
      stats[k] = Statistics.GetRollingAverage(stats[k], value, (BINS - 1) / 2, wave.weight);
    }
  }

  private int FactorIndex(Wave wave, double offset) {
    // Inverse of the aiming map: a factor of 0.5 gives index 34.5, rounded to 35; offsets beyond
    // the escape angle clamp to 0 or 46.
    double factor = offset / GamePhysics.MaxEscapeAngle(wave.Velocity()) * wave.direction;
    double index = (factor + 1.0) * (BINS - 1) * 0.5;
    return Math.max(0, Math.min(BINS - 1, (int) Math.round(index)));
  }

  //Paint the waves.
  public void onPaint(Graphics2D g) {
    g.setColor(Color.BLUE);
    for (ArrayList<Wave> waves : waves_)
      for (Wave wave : waves) wave.onPaint(g);
  }

  //Log the shot.
  public void LogShot(long time, int enemy_id, double fire_power, boolean fire_sync) {
    ShootWaves(time, enemy_id, fire_power, WeightLocal(fire_sync));
  }

  /**
   * Waves from unsynchronized shots move the bins at one fifth of the weight.
   */
  protected double WeightLocal(boolean fire_sync) { return fire_sync ? 1.0 : 0.2; }

}
