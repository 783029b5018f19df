/*
 * Models an expanding circle from a fire point. Update sets its radius from elapsed ticks and
 * bullet speed, Hitted tests whether a point is inside, and onPaint draws it.
 */
package zyx.newton;

import java.awt.Graphics2D;

import robocode.Rules;

public class Wave
{
	public long time;

	public Vector position;

	public double absolute_bearing;

	public double fire_power;

	public int direction;

	public double travelled;

	public double weight;
	
	//wavesurfing stuff
	public int location;
	
	public double distance;
	
	public String toString()
	{
		return new StringBuilder().append("Wave: time: ").append(time).append("\n")
										 .append("position: ").append(position).append("\n")
										 .append("absolute_bearing: ").append(absolute_bearing).append("\n")
										 .append("fire_power: ").append(fire_power).append("\n")
										 .append("direction: ").append(direction).append("\n")
										 .append("travelled: ").append(travelled).append("\n")
										 .append("weight: ").append(weight).append("\n")
										 .append("location: ").append(location).append("\n")
										 .append("distance: ").append(distance).append("\n")
										 .toString();
	}

	public void Update(long current)
	{
		// The +1 counts the fire tick itself. Power 3 gives speed 11, so a wave fired at tick 10
		// has radius 33 at tick 12.
		this.travelled = (current - this.time + 1L) * this.Velocity();
	}
	
	public boolean Hitted(Vector enemy_position, double extra)
	{
		if ((Vector.GetDistance(this.position, enemy_position) + extra) <= this.travelled)
			return true;
		else
			return false;
	}
	
	public double Velocity()
	{
		return Rules.getBulletSpeed(this.fire_power);
	}
	
	public void onPaint(Graphics2D g)
	{
		for (int i=0; i<5; i++)
		{
			// Five circles one pixel apart in diameter make a thicker outline. drawOval takes the
			// top-left corner, hence the half-diameter shift.
			double side = 2.0 * travelled - i;
			g.drawOval((int)(this.position.x - side * 0.5), (int)(this.position.y - side * 0.5), (int)side, (int)side);
		}
	}

}
