/*
 * Drives Enemy through scans built by TestRobot. Each Scanned call sets the clock and feeds one
 * scan with the shared wave list, and the assertions read back position, pattern log, turn rate,
 * direction, waves and target ranking. Within one test robot_ and waves_ persist, so state carries
 * from scan to scan and waves accumulate.
 */
package zyx.newton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Test;

public class EnemyTest {
	private final TestRobot robot_ = new TestRobot();
	private final ArrayList<Wave> waves_ = new ArrayList<Wave>();

	/**
	 * The clock must be set first, because TestRobot.Scan stamps the event with robot_.time.
	 */
	private Enemy Scanned(Enemy enemy, long time, double energy, double bearing, double distance,
			double heading, double velocity) {
		robot_.time = time;
		enemy.onScannedRobot(robot_.Scan(enemy.Name(), energy, bearing, distance, heading, velocity), waves_);
		return enemy;
	}

	/**
	 * Robocode angles run clockwise from north, so x takes the sine and y the cosine: bearing 0.8
	 * at 200 px from (400, 300) is about (543.5, 439.3).
	 */
	private void AssertPosition(Enemy enemy, double absolute_bearing, double distance) {
		assertEquals(robot_.x + distance * Math.sin(absolute_bearing), enemy.Position().x, 1e-9);
		assertEquals(robot_.y + distance * Math.cos(absolute_bearing), enemy.Position().y, 1e-9);
	}

	@Test
	public void EachScanLogsTheEnemyAndAnEnergyDropBecomesAWave() {
		robot_.heading = 0.3;
		// The absolute bearing is heading 0.3 plus relative bearing 0.5, hence 0.8 below.
		Enemy enemy = Scanned(new Enemy(robot_, "sample.Walls", 0), 10, 100, 0.5, 200, 1.0, 8);
		AssertPosition(enemy, 0.8, 200);
		PatternEntry entry = enemy.Log().get(0);
		assertEquals(1.0, entry.heading, 0);
		assertEquals(8, entry.velocity, 0);
		assertEquals(0, entry.delta_heading, 0);
		assertEquals(0, entry.delta_velocity, 0);
		// At about (543.5, 439.3) the north wall, 160.7 px off, is nearer than the east wall at
		// 256.5 px.
		assertEquals(600 - enemy.Position().y, entry.wall_distance, 1e-9);
		assertEquals(200, entry.distance, 1e-9);

		robot_.x = 410;
		// This scan is two ticks later, so the changes of 0.2 in heading and -2 in velocity are
		// expected per tick, as 0.1 and -1.
		Scanned(enemy, 12, 100, -0.2, 250, 1.2, 6);
		AssertPosition(enemy, 0.1, 250);
		entry = enemy.Log().get(0);
		assertEquals(0.1, entry.delta_heading, 1e-9);
		assertEquals(-1, entry.delta_velocity, 1e-9);
		assertEquals(1, enemy.Direction());
		assertEquals(2, enemy.LogSize());
		assertTrue(waves_.isEmpty());

		// The third scan finds 2 energy gone: a bullet fired the tick before, from the last position.
		Vector second = enemy.Position();
		Scanned(enemy, 13, 98, -0.2, 250, 1.2, 6);
		assertEquals(1, waves_.size());
		Wave wave = waves_.get(0);
		assertEquals(2, wave.fire_power, 1e-9);
		assertEquals(12, wave.time);
		assertEquals(second.x, wave.position.x, 1e-9);
		assertEquals(second.y, wave.position.y, 1e-9);
		// The expected bearing is the first scan's 0.8 turned by π, not the second scan's 0.1.
		assertEquals(0.8 + Math.PI, wave.absolute_bearing, 1e-9);
	}

	@Test
	public void HeadingChangeWrapsAndAStoppedEnemyKeepsItsDirection() {
		Enemy enemy = Scanned(new Enemy(robot_, "sample.Crazy", 0), 1, 100, 0, 200, 6.2, 8);
		assertEquals(-1, enemy.Direction());
		Scanned(enemy, 2, 100, 0, 200, 0.1, 0);
		// The raw change 0.1 - 6.2 = -6.1 wraps to about +0.18.
		assertEquals(0.1 - 6.2 + 2 * Math.PI, enemy.TurnRate(), 1e-9);
		assertEquals(-1, enemy.Direction());
		Scanned(enemy, 3, 100, 0, 200, 6.2, -8);
		assertEquals(6.2 - 0.1 - 2 * Math.PI, enemy.TurnRate(), 1e-9);
		assertEquals(1, enemy.Direction());
		// Two ticks apart: the wrapped change is spread over both.
		Scanned(enemy, 5, 100, 0, 200, 0.1, -8);
		assertEquals((0.1 - 6.2 + 2 * Math.PI) / 2, enemy.TurnRate(), 1e-9);
	}

	@Test
	public void WavesOnlyIn1v1FromTheThirdScanForDropsOf0_1To3() {
		Enemy enemy = new Enemy(robot_, "sample.Fire", 0);
		// The drops are 1, 1, 3.1, 0.05, 0.1 and 3. The drop at scan 2 makes no wave, 3.1 and 0.05
		// fall outside the range, and both ends, 0.1 and 3, count.
		double[] energies = {100, 99, 98, 94.9, 94.85, 94.75, 91.75};
		int[] waves = {0, 0, 1, 1, 1, 2, 3};
		for (int i = 0; i < energies.length; ++i) {
			Scanned(enemy, i + 1, energies[i], 0, 200, 0, 0);
			assertEquals("scan " + (i + 1), waves[i], waves_.size());
		}
		// With two others, a drop of 1 makes no wave.
		robot_.others = 2;
		Scanned(enemy, 8, 90.75, 0, 200, 0, 0);
		assertEquals(3, waves_.size());
	}

	@Test
	public void BetterTargetTakesAShorterGunTurnElseLessEnergy() {
		Enemy ahead = Scanned(new Enemy(robot_, "a", 0), 1, 100, 0, 200, 0, 0);
		Enemy aside = Scanned(new Enemy(robot_, "b", 1), 1, 10, Math.PI / 2, 200, 0, 0);
		// With the gun at heading 0, bearing π/2 is a 5-tick gun turn, and 0.2 rounds to 1 tick.
		Enemy near_ahead = Scanned(new Enemy(robot_, "c", 2), 1, 50, 0.2, 200, 0, 0);
		assertTrue(ahead.IsBetterTarget(null));
		assertFalse(ahead.IsBetterTarget(ahead));
		// 5 gun-turn ticks against 0: the turn decides, whatever the energy.
		assertTrue(ahead.IsBetterTarget(aside));
		assertFalse(aside.IsBetterTarget(ahead));
		// 1 tick against 0 is no real gap: less energy decides.
		assertTrue(near_ahead.IsBetterTarget(ahead));
		assertFalse(ahead.IsBetterTarget(near_ahead));
	}
}
