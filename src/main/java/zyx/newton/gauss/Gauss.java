/*
 * Computes the one-dimensional Gaussian a·e^(−(x−b)²/(2c²)) for any x, using the 2c² cached at
 * construction.
 */
package zyx.newton.gauss;

public class Gauss
{
	private double a_, b_;
	private double denom_;

	public Gauss(double a, double b, double c)
	{
		a_ = a;
		b_ = b;
		denom_ = 2.0 * c * c;
	}

	public double Evaluate(double x)
	{
		// At x equal to b the exponent is zero, so the result is the peak a.
		double exp = Math.pow(x - b_, 2.0) / denom_;
		return a_ * Math.exp(-exp);
	}
}
