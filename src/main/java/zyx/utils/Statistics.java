package zyx.utils;

public class Statistics
{
    // Folds a weighted value into an average built from 'depth' earlier samples
    public static double GetRollingAverage(double average, double value, int depth, double weight)
    {
        // A negative depth is rejected; depth 0 with weight 0 still divides by zero.
        if(depth < 0) throw new NumberFormatException();

        // Example: average 10, depth 3, value 20, weight 1 gives 50 / 4 = 12.5.
        return 
	    (average * depth + value * weight) 
	    / (depth + weight);
    }
}
