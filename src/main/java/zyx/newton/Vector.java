package zyx.newton;

/**
 * Uses the Robocode angle convention: 0 points along +y and angles grow clockwise, hence sin for x
 * and atan2(x, y).
 */
public class Vector
{
	public double x;
	public double y;

	public String toString()
	{
		return String.format("[%.2f, %.2f]", x, y);
	}

	/**
	 * Create a vector given an x and y
	 * @param X
	 * @param Y
	 */
	public Vector(double X, double Y)
	{
		x = X;
		y = Y;
	}

	//NOTE: takes absolute_bearing, do the +90 outside
	public Vector(Vector start, double absolute_bearing, double distance)
	{
		// Example: bearing 0 and distance 10 from (5, 5) gives (5, 15).
		x = start.x + Math.sin(absolute_bearing) * distance;
		y = start.y + Math.cos(absolute_bearing) * distance;
	}

	/**
	 * Get the absolute bearing from one vector to another
	 * @param target
	 * @return
	 */
	public double GetAngle(Vector target)
	{
		return Math.atan2(target.x - x, target.y - y);
	}

	/**
	 * Get the angle to this vector from origin
	 * @return
	 */
	public double Angle()
	{
		return Math.atan2(x, y);
	}

	/**
	 * Substract the start from this vector
	 * @param start
	 */
	public void Substract(Vector start)
	{
		// Mutates in place; callers must clone if the original is still needed.
		x -= start.x;
		y -= start.y;
	}

	/**
	 * Get the vector length (norm)
	 * @return
	 */
	public double Norm()
	{
		return Math.sqrt(x * x + y * y);
	}

	/**
	 * Get the absolute bearing from source to target
	 * @param source
	 * @param target
	 * @return
	 */
	public static double GetAngle(Vector source, Vector target)
	{
		return source.GetAngle(target);
	}
	
	public Vector Clone()
	{
		return new Vector(x, y);
	}
	
	public void Scale(double s)
	{
		this.x *= s;
		this.y *= s;
	}

	public static double GetDistance(Vector source, Vector target)
	{
		double dx = target.x - source.x;
		double dy = target.y - source.y;
		return Math.sqrt(dx * dx + dy * dy);
	}
	
}
