package zyx.newton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.Test;

import robocode.Bullet;

public class WaveSurfingTest {
	private final TestRobot robot_ = new TestRobot();
	private final WaveSurfing surfing_ = new WaveSurfing(robot_, new ArrayList<Enemy>(), 1);

	/** A power-2 wave, fired at us from 200 px north. */
	private Wave Fired(double travelled) {
		Wave wave = new Wave();
		wave.position = new Vector(400, 500);
		wave.absolute_bearing = Math.PI;
		wave.fire_power = 2;
		wave.direction = 1;
		wave.travelled = travelled;
		wave.weight = 1;
		surfing_.GetWaves(0).add(wave);
		return wave;
	}

	private Bullet Bullet(double x, double y, double power) {
		return new Bullet(0, x, y, power, "sample.TrackFire", robot_.getName(), true, 1);
	}

	/** The sine of the way the surfing move drives: below 0 is west, above 0 east. */
	private double SurfedWay() {
		robot_.heading = 0.1;
		surfing_.Surf(0).Execute(robot_, true);
		return Math.sin(robot_.heading + robot_.turn + (robot_.ahead < 0 ? Math.PI : 0));
	}

	@Test
	public void SurfsAwayFromTheSideItWasHitOn() {
		// One tick of travel: 14 px of the 200.
		Fired(14);
		// With nothing learnt, the robot surfs clockwise round the shooter: west.
		assertTrue(SurfedWay() < 0);
		// The surfing move drives 80 px.
		assertEquals(80, Math.abs(robot_.ahead), 0);

		// Hit 50 px west by a bullet of an older wave: the west side becomes dangerous.
		Fired(190);
		// The hit lies 196.5 px from the origin, within a tick of the 190 px wave, which is
		// removed; the 14 px wave stays.
		surfing_.LogHit(0, Bullet(350, 310, 2));
		assertEquals(1, surfing_.GetWaves(0).size());
		assertTrue(SurfedWay() > 0);
	}

	@Test
	public void HitMatchesItsWaveByRadiusAndSpeed() {
		Fired(190);
		// 255 px from the wave's origin is 65 px off its radius; then 196 px, but at another speed.
		surfing_.LogHit(0, Bullet(350, 250, 2));
		// A power-1 bullet flies 17 px a tick, not 14, so it belongs to no power-2 wave.
		surfing_.LogHit(0, Bullet(350, 310, 1));
		assertEquals(1, surfing_.GetWaves(0).size());
		// One message is printed for each hit that matched no wave.
		assertEquals("Missing wave for last hit\nMissing wave for last hit\n", robot_.console.toString());
		// With the right power the hit matches, and the wave is removed.
		surfing_.LogHit(0, Bullet(350, 310, 2));
		assertTrue(surfing_.GetWaves(0).isEmpty());
	}

	@Test
	public void WithNoWaveThereIsNothingToSurf() {
		Fired(190);
		// The only wave is less than a tick of travel away, so it is passed over.
		assertEquals(null, surfing_.Surf(0));
	}
}
