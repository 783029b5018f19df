package zyx.newton.gauss;

public class Gauss2D
{
	private double A_, x_, y_;
	private double denom_;
	private double a_, b_;

	/**
	 * Peak A at (x, y); a and b scale each axis before squaring, d sets the shared width.
	 */
	public Gauss2D(double A, double x, double y, double a, double b, double d)
	{
		A_ = A;
		x_ = x;
		y_ = y;

		a_ = a;
		b_ = b;

		// stored as a reciprocal so Evaluate can multiply instead of divide
		denom_ = 1 / (2.0 * d * d);
	}

	public double Evaluate(double x, double y)
	{
		double x_exp = Math.pow((x - x_) * a_, 2.0);
		double y_exp = Math.pow((y - y_) * b_, 2.0);
		
		double exp = x_exp + y_exp;
		// With d = 1, a = b = 1 and offset (1, 1), exp becomes 2 * 0.5 = 1.
		exp *= denom_;
		
		return A_ * Math.exp(-exp);
	}
}
