package zyx.newton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Test;

import robocode.Bullet;

public class GunsTest {
	private final TestRobot robot_ = new TestRobot();
	private final ArrayList<Enemy> enemies_ = new ArrayList<Enemy>();
	private final Enemy enemy_ = new Enemy(robot_, "sample.Target", 0);

	public GunsTest() {
		enemies_.add(enemy_);
	}

	/** Scans the enemy at tick time, at the given absolute bearing and distance from (400, 300). */
	private void Scan(long time, double bearing, double distance, double heading, double velocity) {
		robot_.time = time;
		// A fresh wave list on each scan and a steady energy of 100 keep the enemy's waves out of
		// these tests.
		enemy_.onScannedRobot(robot_.Scan(enemy_.Name(), 100, bearing, distance, heading, velocity),
				new ArrayList<Wave>());
	}

	private static VirtualShot AtSegment(int wd_index, int d_index) {
		VirtualShot shot = new VirtualShot();
		shot.wd_index = wd_index;
		shot.d_index = d_index;
		shot.weight = 1;
		return shot;
	}

	private static Shot Shot(double gun_turn, double rating) {
		return new Shot(null, null, gun_turn, 1, rating);
	}

	@Test
	public void BetterShotHasTheHigherRatingElseTheShorterTurn() {
		Shot best = Shot(0, 0.5);
		assertTrue(best.IsBetter(null));
		assertTrue(Shot(Math.PI, 0.6).IsBetter(best));
		assertFalse(Shot(0, 0.4).IsBetter(best));
		// A gap of 1e-5 or less is a tie in rating.
		assertTrue(Shot(0, 0.5 - 5e-6).IsBetter(Shot(1, 0.5)));
		assertFalse(Shot(1, 0.5 + 5e-6).IsBetter(Shot(0, 0.5)));
		// An equal shot is not better, so ties in both rating and turn keep the current best.
		assertFalse(Shot(0, 0.5).IsBetter(best));
	}

	@Test
	public void HeavyGunSkipsGunsWithNoShotAndTakesTheBestRated() {
		HeavyGun heavy = new HeavyGun(robot_, enemies_, 1) {};
		heavy.AddGun(new PMGun(robot_, enemies_, 1));
		heavy.AddGun(new CircularGun(robot_, enemies_, 1));
		// Nothing scanned: neither the pattern nor the circular gun has a shot.
		assertNull(heavy.GetShot(0, 2));
		GFGun gf = new GFGun(robot_, enemies_, 1);
		heavy.AddGun(gf);
		// The GF gun offers a shot even with no scan.
		assertSame(gf, heavy.GetShot(0, 2).gun_);

		MainGun main = new MainGun(robot_, enemies_, 1);
		Scan(1, Math.PI / 2, 300, 0, 0);
		// guns_ is in the order the ratings print: PM, circular, GF, VS. Index 1 is the circular
		// gun and index 3 the VS gun.
		BasicGun vs = (BasicGun) main.guns_.get(3);
		assertSame(main.guns_.get(1), main.GetShot(0, 2).gun_);
		// At 300 px and at (700, 300) the enemy sits in segment [2, 2]: distance segment 2, with
		// no wall within 64 px.
		vs.FlagHit(0, AtSegment(2, 2));
		assertSame(vs, main.GetShot(0, 2).gun_);
	}

	@Test
	public void HitsAndMissesMoveTheRatingAndOnlyTheLongTermSurvivesInit() {
		CircularGun gun = new CircularGun(robot_, enemies_, 1);
		gun.FlagHit(0, AtSegment(2, 2));
		double hit = gun.Rating(0, 2, 2);
		assertTrue(hit > 0.5);
		// A far segment takes the hit with the smoothing's small weight.
		assertTrue(gun.Rating(0, 0, 0) > 0.5 && gun.Rating(0, 0, 0) < hit);
		gun.FlagMiss(0, AtSegment(2, 2));
		gun.FlagMiss(0, AtSegment(2, 2));
		assertTrue(gun.Rating(0, 2, 2) < 0.5);

		gun.FlagHit(0, AtSegment(1, 1));
		double learnt = gun.Rating(0, 1, 1);
		// Init starts the short-term stats again, so what was learnt is diluted but not lost.
		gun.Init(robot_, 1);
		assertTrue(gun.Rating(0, 1, 1) > 0.5 && gun.Rating(0, 1, 1) < learnt);
	}

	@Test
	public void CircularGunNeedsATurnRateAndHalvesThePowerToHitOnTheField() {
		CircularGun gun = new CircularGun(robot_, enemies_, 1);
		assertNull(gun.GetShot(0, 3));
		robot_.gun_heading = Math.PI / 2;
		// 340 px east, driving east at 2: at power 3 the bullet would meet it beyond the wall.
		Scan(1, Math.PI / 2, 340, Math.PI / 2, 2);
		assertEquals(1.5, gun.GetShot(0, 3).fire_power_, 0);
	}

	@Test
	public void PatternGunNeedsFourPatternLengthsOfLog() {
		PMGun gun = new PMGun(robot_, enemies_, 1);
		// 91 logged scans are too few; the 92nd makes four pattern lengths of 23.
		for (int time = 1; time < 92; ++time)
			Scan(time, 0, 200, 0, 0);
		assertNull(gun.GetShot(0, 2));
		Scan(92, 0, 200, 0, 0);
		assertNotNull(gun.GetShot(0, 2));
	}

	/** Radians between the gun's aim and the enemy's bearing now. */
	private double AimOffset(Gun gun) {
		return gun.GetShot(0, 2).gun_turn_ - enemy_.AbsoluteBearing();
	}

	@Test
	public void PassingWavesTeachGuessFactorsAndVSLearnsFromRealHits() {
		GFGun gf = new GFGun(robot_, enemies_, 1);
		VSGun vs = new VSGun(robot_, enemies_, 1);
		Scan(0, Math.PI / 2, 300, 0, 8);
		gf.LogShot(0, 0, 2, true);
		vs.LogShot(0, 0, 2, true);
		// The enemy turns up 0.3 rad clockwise of where both guns were aimed; the waves pass it.
		Scan(1, Math.PI / 2 + 0.3, 300, 0, 8);
		// After 30 ticks a power-2 wave has covered 420 px, past the enemy at 300 px.
		gf.Update(30);
		vs.Update(30);
		assertEquals(0.3, AimOffset(gf), 0.03);
		assertEquals(0.3, AimOffset(vs), 0.03);

		// A real hit at the same offset, by a bullet of a later wave, inverts that wave's weight: VS
		// stops aiming there.
		Scan(39, Math.PI / 2, 300, 0, 8);
		vs.LogShot(40, 0, 2, true);
		Scan(41, Math.PI / 2 + 0.3, 300, 0, 8);
		vs.Update(60);
		// A hit at (100, 100) lies on no wave, so it is only reported and teaches nothing.
		vs.BulletHit(0, new Bullet(0, 100, 100, 2, robot_.getName(), enemy_.Name(), true, 1));
		// The message is matched exactly, spelling included.
		assertEquals("don't know which wave hitted the bastard\n", robot_.console.toString());
		Vector enemy = enemy_.Position();
		vs.BulletHit(0, new Bullet(0, enemy.x, enemy.y, 2, robot_.getName(), enemy_.Name(), true, 2));
		assertTrue(Math.abs(AimOffset(vs) - 0.3) > 0.1);
	}
}
