/*
 * Holds one shot with its origin, bearing and weight; toString prints these but leaves out both
 * index fields.
 */
package zyx.newton;

public class VirtualShot
{
	public Shot shot;

	public Vector position;

	public double absolute_bearing;

	public double weight;

	public int wd_index;

	public int d_index;

	public String toString()
	{
		return String.format(
			"{ VirtualShot }:\n" +
			"shot: %s\n" +
			"position: %s\n" +
			"absolute_bearing: %.2f\n" +
			"weight: %.2f",
			shot,
			position,
			absolute_bearing,
			weight
		);

	}
}
