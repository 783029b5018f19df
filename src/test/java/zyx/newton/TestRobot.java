package zyx.newton;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;

import robocode.Bullet;
import robocode.ScannedRobotEvent;
import robocode.robotinterfaces.peer.IAdvancedRobotPeer;

/**
 * Test helper: the robot with no engine behind it. It answers the getters that the code reads from
 * public fields, records the set* orders it is given, and ends each tick in execute() by calling
 * tick_, which may deliver events. Orders it does not record go to a peer that answers zero.
 */
public class TestRobot extends Newton {
	/** Thrown from execute() to leave run()'s endless loop. */
	public static class Stop extends RuntimeException {
		private static final long serialVersionUID = 1L;
	}

	public double x = 400, y = 300, heading, gun_heading, velocity, energy = 100;
	public int others = 1;
	public long time;
	public double turn, ahead, max_velocity, gun_turn, fired;
	public ByteArrayOutputStream console = new ByteArrayOutputStream();
	public Runnable tick_;

	public TestRobot() {
		// Prints go into console and are flushed on every line.
		out = new PrintStream(console, true);
		// Every other peer call returns the zero of its primitive return type, read from a fresh
		// one-element array, or null.
		setPeer((IAdvancedRobotPeer) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {IAdvancedRobotPeer.class}, (proxy, method, arguments) -> {
					Class<?> type = method.getReturnType();
					return type.isPrimitive() && type != void.class
							? Array.get(Array.newInstance(type, 1), 0) : null;
				}));
		// GamePhysics gets the 800x600 field before any test uses it.
		GamePhysics.SetGlobalConstants(getBattleFieldWidth(), getBattleFieldHeight());
	}

	/** A new battle: the next run() is round 1 again, with no enemies known. */
	@SuppressWarnings("unchecked")
	public static void NewBattle() throws ReflectiveOperationException {
		// These are static, so they carry over from one TestRobot to the next.
		GamePhysics.round_number_ = 0;
		Field enemies = Newton.class.getDeclaredField("enemies_");
		enemies.setAccessible(true);
		((ArrayList<Enemy>) enemies.get(null)).clear();
	}

	/** Runs the robot until tick_ stops it. */
	public void RunUntilStopped() {
		try {
			// run() never returns by itself; only a Stop thrown from tick_ ends it.
			run();
		} catch (Stop stop) {
		}
	}

	/** A scan of this tick, with angles in radians. */
	public ScannedRobotEvent Scan(String name, double energy, double bearing, double distance,
			double heading, double velocity) {
		ScannedRobotEvent event = new ScannedRobotEvent(name, energy, bearing, distance, heading,
				velocity, false);
		// The event carries this tick, as engine events do.
		event.setTime(time);
		return event;
	}

	@Override public double getX() { return x; }
	@Override public double getY() { return y; }
	@Override public double getHeadingRadians() { return heading; }
	@Override public double getGunHeadingRadians() { return gun_heading; }
	@Override public double getVelocity() { return velocity; }
	@Override public double getEnergy() { return energy; }
	@Override public double getBattleFieldWidth() { return 800; }
	@Override public double getBattleFieldHeight() { return 600; }
	@Override public int getOthers() { return others; }
	@Override public long getTime() { return time; }
	@Override public double getGunCoolingRate() { return 0.1; }
	@Override public String getName() { return "zyx.newton.Newton"; }
	@Override public void setTurnRightRadians(double radians) { turn = radians; }
	@Override public void setAhead(double distance) { ahead = distance; }
	@Override public void setMaxVelocity(double velocity) { max_velocity = velocity; }
	@Override public void setTurnGunRightRadians(double radians) { gun_turn = radians; }

	@Override
	public Bullet setFireBullet(double power) {
		fired = power;
		// The bullet leaves along the gun heading plus the ordered turn, as if the turn were done,
		// and its id is the tick.
		return new Bullet(gun_heading + gun_turn, x, y, power, getName(), null, true, (int) time);
	}

	@Override
	public void execute() {
		// Time moves on before tick_ runs, so the events it delivers carry the new tick.
		++time;
		tick_.run();
	}
}
