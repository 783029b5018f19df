/*
 * Checks the GamePhysics helpers, Statistics.GetRollingAverage and Move on their own, with inputs
 * at and around each rounding or segment threshold. The 800x600 field the helpers measure against
 * comes from TestRobot, whose constructor passes its field size to GamePhysics.
 */
package zyx.newton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import zyx.utils.Statistics;

public class GamePhysicsTest {
	/**
	 * It is created even in tests that never use it, because building it sets GamePhysics' field
	 * size.
	 */
	private final TestRobot robot_ = new TestRobot();

	/** Whether the point 180 px along angle stays inside the 27 px border of the 800x600 field. */
	static boolean InsideBorder(Vector position, double angle) {
		Vector end = new Vector(position, angle, 180);
		// The 0.01 slack lets a point on the border line itself count as inside, with 773 = 800 -
		// 27.
		return end.x > 26.99 && end.x < 773.01 && end.y > 26.99 && end.y < 573.01;
	}

	@Test
	public void WallSmoothingKeepsTheIdealAngleAwayFromWallsAndTurnsAlongThemNearOne() {
		Vector center = new Vector(400, 300);
		assertEquals(1.0, GamePhysics.WallSmoothing(center, new Vector(0, 0), 1.0, 1), 0);
		// Heading into the south wall, then into the south-west corner.
		Vector south = new Vector(400, 50);
		// Angle 2.07 from y = 50 would end about 36 px below the field.
		assertTrue(InsideBorder(south, GamePhysics.WallSmoothing(south, center, 2.07, 1)));
		Vector corner = new Vector(60, 60);
		assertTrue(InsideBorder(corner, GamePhysics.WallSmoothing(corner, center, 1.25 * Math.PI, -1)));
		// Just east of north near the north-east corner: the north-wall point just west of north is
		// nearer than the east-wall one, which heads south.
		Vector north_east = new Vector(760, 420);
		assertTrue(Math.cos(GamePhysics.WallSmoothing(north_east, new Vector(100, 100), 0.1, 1)) > 0);
	}

	@Test
	public void WaveHitPositionStopsWhenTheWaveReachesTheRobot() {
		Wave wave = new Wave();
		wave.position = new Vector(400, 500);
		wave.fire_power = 2;
		// A power-2 bullet moves 20 - 3 * 2 = 14 px a tick, so the radius grows by 14 with each
		// predicted tick.
		wave.travelled = 14;
		GamePhysics.Status status = new GamePhysics.Status();
		status.position = new Vector(400, 300);
		GamePhysics.WaveHitPosition(wave, 1, status);
		double radius = wave.travelled + (status.time + 1) * 14;
		double distance = Vector.GetDistance(status.position, wave.position);
		// The stop must lie inside the radius, by no more than one tick of wave travel plus 8 px,
		// a robot's top speed.
		assertTrue(distance <= radius && distance > radius - 14 - 8);
		assertTrue(status.position.x < 400);

		// A wave that never arrives: the prediction ends at its limit.
		wave.travelled = -1e6;
		status.position = new Vector(400, 300);
		status.velocity = 0;
		GamePhysics.WaveHitPosition(wave, 1, status);
		assertEquals(GamePhysics.MAX_PREDICTION_TICKS, status.time);
	}

	@Test
	public void TimesRoundAsTheyShould() {
		// A quarter turn is 4.5 ticks of gun turn: rounded up; 0.45 ticks rounds down.
		assertEquals(5, GamePhysics.GunTurnTime(-Math.PI / 2));
		assertEquals(0, GamePhysics.GunTurnTime(Math.PI / 20));
		// 400 / 11 is about 36.4 and rounds down to 36; 400 / 10.9 is about 36.7 and rounds up to
		// 37.
		assertEquals(36, GamePhysics.BulletTravelTime(400, 11));
		assertEquals(37, GamePhysics.BulletTravelTime(400, 10.9));
		// Heat 0.15 cooling at 0.1 a tick is 1.5 ticks, rounded to 2.
		assertEquals(2, GamePhysics.CoolTime(0.15, 0.1));
		assertEquals(0, GamePhysics.CoolTime(0, 0.1));
	}

	@Test
	public void SegmentsSplitAtTheirThresholds() {
		// This point is 63.9 px from both the west and north walls, a corner, while 64 px from a
		// wall is clear.
		assertEquals(0, GamePhysics.SegmentWallDistance(new Vector(63.9, 536.1)));
		assertEquals(1, GamePhysics.SegmentWallDistance(new Vector(30, 300)));
		assertEquals(1, GamePhysics.SegmentWallDistance(new Vector(400, 537)));
		assertEquals(2, GamePhysics.SegmentWallDistance(new Vector(64, 536)));
		// Each lower bound, 50, 200 and 600, belongs to the higher segment.
		double[] distances = {49.9, 50, 199.9, 200, 599.9, 600};
		int[] segments = {0, 1, 1, 2, 2, 3};
		for (int i = 0; i < distances.length; ++i)
			assertEquals(segments[i], GamePhysics.SegmentDistance(distances[i]));
	}

	@Test(expected = NumberFormatException.class)
	public void RollingAverageWeighsTheNewValueAndRefusesANegativeDepth() {
		// (10 * 3 + 20 * 1) / (3 + 1) = 12.5; with weight 0.5 it is (30 + 10) / 3.5.
		assertEquals(12.5, Statistics.GetRollingAverage(10, 20, 3, 1), 1e-12);
		assertEquals(40 / 3.5, Statistics.GetRollingAverage(10, 20, 3, 0.5), 1e-12);
		// This call must stay last: the expected exception ends the test, so any check after it
		// would never run.
		Statistics.GetRollingAverage(10, 20, -1, 1);
	}

	@Test
	public void MoveReversesRatherThanTurnMoreThanAQuarter() {
		// A 2.5 rad turn is more than a quarter turn, so the move turns 2.5 - π instead and drives
		// 50 px backwards.
		new Move(50, 2.5, false).Execute(robot_, true);
		assertEquals(2.5 - Math.PI, robot_.turn, 1e-12);
		assertEquals(-50, robot_.ahead, 0);
		new Move(50, -2.5, true, 4).Execute(robot_, true);
		assertEquals(Math.PI - 2.5, robot_.turn, 1e-12);
		assertEquals(-50, robot_.ahead, 0);
		assertEquals(4, robot_.max_velocity, 0);
		// With Execute's second argument false, the 2.5 turn and the forward drive stay as given.
		new Move(50, 2.5, true).Execute(robot_, false);
		assertEquals(2.5, robot_.turn, 0);
		assertEquals(50, robot_.ahead, 0);
	}
}
