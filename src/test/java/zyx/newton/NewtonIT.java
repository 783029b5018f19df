/*
 * Runs two real battles once for the whole class, a three-round duel against TrackFire and a
 * four-round nine-robot melee, each on a 600x600 field. A Battle listener records every turn
 * snapshot, the robot's console output and the final results. The tests only read those records:
 * scores and colours, radar motion between successive snapshots, and console text matched against
 * regular expressions. The engine is built from the robocode.home system property, so that
 * directory must hold the robot in its repository.
 */
package zyx.newton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import robocode.BattleResults;
import robocode.control.BattleSpecification;
import robocode.control.BattlefieldSpecification;
import robocode.control.RobocodeEngine;
import robocode.control.events.BattleAdaptor;
import robocode.control.events.BattleCompletedEvent;
import robocode.control.events.TurnEndedEvent;
import robocode.control.snapshot.IRobotSnapshot;
import robocode.control.snapshot.ITurnSnapshot;
import robocode.util.Utils;

/**
 * Runs the packaged robot jar in Robocode's real engine, through its control API, and reads what
 * the robot did from each turn's snapshot, its console and the results.
 */
public class NewtonIT {
	/**
	 * Robots are found by name prefix, so a name with anything after it still matches.
	 */
	private static final String NEWTON = "zyx.newton.Newton";
	private static final int MELEE_ROUNDS = 4;

	/** What one battle left behind. */
	static class Battle extends BattleAdaptor {
		/**
		 * Every turn of every round is kept in order; the radar test compares neighbouring turns.
		 */
		List<ITurnSnapshot> turns = new ArrayList<ITurnSnapshot>();
		StringBuilder console = new StringBuilder();
		BattleResults[] results;

		@Override
		public void onTurnEnded(TurnEndedEvent event) {
			ITurnSnapshot turn = event.getTurnSnapshot();
			turns.add(turn);
			// Only this robot's own output is kept, appended turn by turn.
			console.append(Robot(turn, NEWTON).getOutputStreamSnapshot());
		}

		@Override
		public void onBattleCompleted(BattleCompletedEvent event) {
			// This is filled when the battle ends; runBattle is told to wait for that, so Result
			// can rely on it.
			results = event.getSortedResults();
		}

		/**
		 * The results are sorted, so with duplicate names the best-placed one is returned.
		 */
		BattleResults Result(String name) {
			for (BattleResults result : results)
				if (result.getTeamLeaderName().startsWith(name))
					return result;
			throw new AssertionError(name + " is not in the results");
		}
	}

	private static RobocodeEngine engine_;
	private static Battle duel_, melee_;

	private static Battle Run(String robots, int rounds, int size) {
		Battle battle = new Battle();
		// The listener is removed after each run, so the melee's events do not land in the duel's
		// record.
		engine_.addBattleListener(battle);
		engine_.runBattle(new BattleSpecification(rounds, new BattlefieldSpecification(size, size),
				engine_.getLocalRepository(robots)), true);
		engine_.removeBattleListener(battle);
		return battle;
	}

	@BeforeClass
	public static void RunBattles() {
		engine_ = new RobocodeEngine(new File(System.getProperty("robocode.home")));
		engine_.setVisible(false);
		duel_ = Run(NEWTON + ",sample.TrackFire", 3, 600);
		// A crowded melee, so that the robot also dies in some rounds.
		melee_ = Run(NEWTON + ",sample.TrackFire,sample.TrackFire,sample.RamFire,sample.RamFire,"
				+ "sample.Fire,sample.Walls,sample.SpinBot,sample.Tracker", MELEE_ROUNDS, 600);
	}

	@AfterClass
	public static void Close() {
		engine_.close();
	}

	static IRobotSnapshot Robot(ITurnSnapshot turn, String name) {
		for (IRobotSnapshot robot : turn.getRobots())
			if (robot.getName().startsWith(name))
				return robot;
		throw new AssertionError(name + " is not in the battle");
	}

	static double RadarTurn(IRobotSnapshot before, IRobotSnapshot after) {
		// The turn is normalised into [-π, π), so a heading that passes 0 counts as the short
		// turn, not nearly 2π.
		return Utils.normalRelativeAngle(after.getRadarHeading() - before.getRadarHeading());
	}

	@Test
	public void StartsFromItsJarAndWins() {
		BattleResults newton = duel_.Result(NEWTON);
		assertTrue(newton.getScore() > duel_.Result("sample.TrackFire").getScore());
		assertTrue(newton.getBulletDamage() > 0);
		IRobotSnapshot robot = Robot(duel_.turns.get(duel_.turns.size() - 1), NEWTON);
		assertEquals(new Color(0, 64, 64).getRGB(), robot.getBodyColor());
		assertEquals(new Color(32, 32, 32).getRGB(), robot.getGunColor());
		assertEquals(new Color(64, 128, 64).getRGB(), robot.getRadarColor());
	}

	@Test
	public void RadarHoldsTheEnemyInDuelAndCyclesInMelee() {
		// 1v1: the radar sweeps over the enemy on nearly every tick.
		int ticks = 0, swept = 0;
		for (int i = 1; i < duel_.turns.size(); ++i) {
			ITurnSnapshot before = duel_.turns.get(i - 1), turn = duel_.turns.get(i);
			IRobotSnapshot robot = Robot(turn, NEWTON), enemy = Robot(turn, "sample.TrackFire");
			// The first turn of a round would be compared with the last turn of the round before,
			// so it is skipped, as are turns with the enemy dead.
			if (before.getRound() != turn.getRound() || !enemy.getState().isAlive())
				continue;
			double turned = RadarTurn(Robot(before, NEWTON), robot);
			// atan2 of dx over dy gives the compass bearing to the enemy, taken relative to the
			// radar heading at the start of the tick.
			double offset = Utils.normalRelativeAngle(Math.atan2(enemy.getX() - robot.getX(),
					enemy.getY() - robot.getY()) - Robot(before, NEWTON).getRadarHeading());
			++ticks;
			// A turn sweeps the enemy when the enemy lies on the side the radar turned and no
			// farther than the turn. With a turn of 0.5, an offset of 0.2 counts, but -0.1 or 0.6
			// does not.
			if (offset * turned >= 0 && Math.abs(offset) <= Math.abs(turned))
				++swept;
		}
		assertTrue(swept + " of " + ticks, swept > 0.75 * ticks);

		// Melee: held locks swing the radar back and forth, and sweeps turn it at full rate one way.
		int reversals = 0, run = 0, sweeps = 0;
		ticks = 0;
		double last_turn = 0;
		for (int i = 1; i < melee_.turns.size(); ++i) {
			ITurnSnapshot before = melee_.turns.get(i - 1), turn = melee_.turns.get(i);
			if (before.getRound() != turn.getRound() || !Robot(turn, NEWTON).getState().isAlive())
				continue;
			double turned = RadarTurn(Robot(before, NEWTON), Robot(turn, NEWTON));
			++ticks;
			// A zero turn never counts as a reversal, and last_turn carries over skipped turns.
			if (turned * last_turn < 0)
				++reversals;
			// π/4 is the radar's top rate per tick. A run of 6 full-rate turns the same way counts
			// as one sweep, however long the run lasts.
			run = Math.abs(turned) > Math.PI / 4 - 1e-3 && turned * last_turn > 0 ? run + 1 : 0;
			if (run == 6)
				++sweeps;
			last_turn = turned;
		}
		assertTrue(reversals + " reversals in " + ticks, reversals > 0.2 * ticks);
		// This needs more than three sweeps a round on average.
		assertTrue("sweeps " + sweeps, sweeps > 3 * MELEE_ROUNDS);
	}

	@Test
	public void ConsoleReportsAccuracyRatingsAndDeath() {
		String duel = duel_.console.toString();
		// (?s) lets .* span lines, and PMGun's first rating line must start [0, 0, 0.dd].
		assertTrue(duel, duel.matches("(?s).*current accuracy: \\d+\\.\\d\\d%\nsample\\.TrackFire gun ratings \\{\n"
				+ "\tPMGun\t\t\\[0, 0, 0\\.\\d\\d\\].*\n\tCircularGun\t\\[.*\n\tGFGun\t\t\\[.*\n\tVSGun\t\t\\[.*\n}\n.*"));
		String melee = melee_.console.toString();
		// Robocode numbers repeated robots, so a sample name may carry a bracketed number.
		assertTrue(melee, melee.matches("(?s).*died at place: \\d\nfinal accuracy: (\\d+\\.\\d\\d|NaN)%\n"
				+ "sample\\.\\w+( \\(\\d\\))? gun ratings \\{\n\tPMGun.*"));
	}
}
