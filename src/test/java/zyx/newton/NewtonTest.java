package zyx.newton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;

import robocode.Bullet;
import robocode.BulletHitEvent;
import robocode.RobotDeathEvent;

/** The robot's own loop, run() to execute(), with scans delivered at the end of each tick. */
public class NewtonTest {
	private static final String DUCK = "sample.SittingDuck";

	@Before
	public void NewBattle() throws ReflectiveOperationException {
		// The round number and the enemy list are static and outlive each TestRobot, so every test
		// starts a fresh battle.
		TestRobot.NewBattle();
	}

	/** This tick's scan of an enemy standing or driving at (x, y). */
	private static void ScanAt(TestRobot robot, double x, double y, double energy, double velocity) {
		// Bearings are measured clockwise from north and taken relative to our heading.
		double bearing = Math.atan2(x - robot.x, y - robot.y) - robot.heading;
		robot.onScannedRobot(robot.Scan(DUCK, energy, bearing, Math.hypot(x - robot.x, y - robot.y),
				0, velocity));
	}

	/** The printed short- and long-term blend of a gun's rating for segment [2, 2]. */
	private static double Rating(TestRobot robot, String gun) {
		// find() takes the first rating printed for the gun.
		Matcher rating = Pattern.compile(gun + "\t+.*\\[2, 2, (\\d\\.\\d\\d)\\]").matcher(robot.console.toString());
		assertTrue(robot.console.toString(), rating.find());
		return Double.parseDouble(rating.group(1));
	}

	@Test
	public void GunAimsCountsDownAndFiresWithThePowerItSets() {
		final TestRobot robot = new TestRobot();
		final List<Long> fire_ticks = new ArrayList<Long>();
		final List<Double> powers = new ArrayList<Double>();
		final double[] enemy_energy = {100};
		robot.tick_ = () -> {
			// Our energy drops while the gun turns for the first shot.
			if (robot.time == 3)
				robot.energy = 20;
			if (robot.fired > 0) {
				// execute() has already advanced time when tick_ runs, so the shot was ordered a
				// tick earlier.
				fire_ticks.add(robot.time - 1);
				powers.add(robot.fired);
				robot.fired = 0;
				if (powers.size() == 2)
					enemy_energy[0] = 2;
				else if (powers.size() == 3) {
					// The first bullet hits, 13 ticks on: the VS gun must find the wave logged with it.
					robot.onBulletHit(new BulletHitEvent(DUCK, 89, new Bullet(Math.PI / 2,
							robot.x + 13 * 12.5, robot.y, powers.get(0), robot.getName(), DUCK, false, 0)));
					throw new TestRobot.Stop();
				}
			}
			// A sitting enemy due east, 300 px away: the gun faces north, a quarter turn off.
			ScanAt(robot, 700, 300, enemy_energy[0], 0);
		};
		robot.RunUntilStopped();

		assertEquals(Math.PI / 2, robot.gun_turn, 1e-9);
		// Locked at the tick-1 scan, the gun turns for 5 ticks, fires, and aims again next tick.
		assertEquals(Arrays.asList(6L, 12L, 18L), fire_ticks);
		// 300 px caps the power at 2.5, our energy of 20 at 1.5, and an enemy's energy of 2 at 0.6.
		// The first shot keeps the power it was aimed with, and its wave carries that power.
		assertEquals(2.5, powers.get(0), 1e-9);
		// The hit bullet carries the first power, so its wave is found only if that wave was
		// logged at 2.5.
		assertFalse(robot.console.toString(), robot.console.toString().contains("don't know which wave"));
		assertEquals(1.5, powers.get(1), 1e-9);
		assertEquals(0.6, powers.get(2), 1e-9);
	}

	@Test
	public void VirtualShotsRateEachGunAndTheRatingsCarryIntoTheNextRound() {
		final TestRobot robot = new TestRobot();
		// The enemy drives north at full speed: the circular gun leads it, the GF and VS guns, with
		// nothing learnt yet, aim straight at it and miss.
		robot.tick_ = () -> {
			if (robot.time > 50)
				throw new TestRobot.Stop();
			// Starting at y = 100 and rising 8 px a tick: full speed north.
			ScanAt(robot, 700, 100 + 8 * robot.time, 100, 8);
		};
		robot.RunUntilStopped();
		// The enemy's death prints the gun ratings.
		robot.onRobotDeath(new RobotDeathEvent(DUCK));
		double circular = Rating(robot, "CircularGun"), gf = Rating(robot, "GFGun");
		assertTrue(circular > 0.6);
		assertTrue(gf < 0.4);
		assertTrue(Rating(robot, "VSGun") < 0.4);
		// 50 scans are fewer than the 92 the pattern gun needs, so it never shot and stays at 0.5.
		assertEquals(0.5, Rating(robot, "PMGun"), 0);

		// Round 2: the short-term stats start again at 0.5, the long-term ones stay.
		final TestRobot next = new TestRobot();
		next.tick_ = () -> {
			// One scan is enough for the enemy's death to print the ratings.
			ScanAt(next, 700, 100, 100, 8);
			throw new TestRobot.Stop();
		};
		next.RunUntilStopped();
		next.onRobotDeath(new RobotDeathEvent(DUCK));
		assertTrue(Rating(next, "CircularGun") > 0.5 && Rating(next, "CircularGun") < circular);
		assertTrue(Rating(next, "GFGun") < 0.5 && Rating(next, "GFGun") > gf);
	}

	@Test
	public void PaintsTheGunSystemsWaves() {
		final TestRobot robot = new TestRobot();
		robot.tick_ = () -> {
			if (robot.time > 10)
				throw new TestRobot.Stop();
			ScanAt(robot, 700, 300, 100, 0);
		};
		robot.RunUntilStopped();
		// An ARGB image starts fully transparent, so an unpainted pixel reads 0.
		BufferedImage image = new BufferedImage(800, 600, BufferedImage.TYPE_INT_ARGB);
		robot.onPaint(image.createGraphics());
		// Fired at tick 6 with power 2.5, the GF and VS waves have a radius of 5 * 12.5 px.
		assertEquals(Color.BLUE.getRGB(), image.getRGB(400 + 62, 300));
		assertEquals(Color.BLUE.getRGB(), image.getRGB(400, 300 - 62));
		// Nothing is painted at the robot's own position.
		assertEquals(0, image.getRGB(400, 300));
	}

	@Test
	public void MeleeMovesAShortWayAtRightAnglesToTheCenterSmoothedAlongTheWall() {
		TestRobot robot = new TestRobot();
		robot.others = 3;
		// 100 px from the west wall and 60 px from the south wall.
		robot.x = 100;
		robot.y = 60;
		// At right angles to the line to the center, the robot would leave the field either way.
		robot.Move();
		assertEquals(8, robot.max_velocity, 0);
		assertTrue(Math.abs(robot.ahead) <= 50);
		Vector position = new Vector(robot.x, robot.y);
		// Either way along the line may be the one driven, since a move can back up.
		assertTrue(GamePhysicsTest.InsideBorder(position, robot.turn)
				|| GamePhysicsTest.InsideBorder(position, robot.turn + Math.PI));
	}
}
