package zyx.newton;

import java.awt.Graphics2D;

/**
 * Draws a thick ring: with radius 5, the diameters run from 6 to 14.
 */
public class Painter {
	public static void Circle(Graphics2D g, Vector center, int radius) {
		for (int i = 0; i < radius; ++i)
			for (int j = -1; j < 2; j += 2) {
				double side = 2 * radius + i * j;
				g.drawOval((int)(center.x - side * 0.5),
						(int)(center.y - side * 0.5),
						(int)side, (int)side);
			}
	}
}
