package edu.lorvalix.rap.util.math;

public class WindDirectionMean implements IMean {
    private double sineMean, cosineMean, weightedSineMean, weightedCosineMean,
    n, min, max;

    public WindDirectionMean() {
        min = Double.MAX_VALUE;
        max = -Double.MAX_VALUE;

        sineMean=0.0;
        cosineMean=0.0;
        weightedSineMean=0.0;
        weightedCosineMean=0.0;
        n=0;
    }

    /**
     * Sets the Mean values by using the radians Math functions.<br>
     * Remember that this is not a linear mean as you need to convert the mean value to
     * degrees and constrain it to 0-360 or -180 - 180.
     *
     * @param speed the speed of the sample to be used in the weighted mean.
     * @param dir the direction of the sample in degrees (0-360 or -180 - 180).
     */
    public void add(double speed, double dir) {
        // A NaN or -9999 speed or direction skips the whole sample, and it is not counted.
        if (Double.isNaN(speed) || Double.isNaN(dir) ||
                speed==MISSING_VALUE || dir==MISSING_VALUE) return;
        final double oldSineMean=sineMean;
        final double oldCosineMean=cosineMean;
        final double weightedOldSineMean=weightedSineMean;
        final double weightedOldCosineMean=weightedCosineMean;

        // Directions are averaged as vectors, which avoids the wrap at 0/360. A plain mean of 350
        // and 10 would give 180 rather than 0.
        final double radians=Math.toRadians(dir);

        // Linear weighted mean
        weightedSineMean=(n*weightedOldSineMean +
                speed*Math.sin(radians))/(n+1.0);

        weightedCosineMean=(n*weightedOldCosineMean +
                speed*Math.cos(radians))/(n+1.0);


        // linear mean
        sineMean=(n*oldSineMean+Math.sin(radians))
        /(n+1.0);

        cosineMean = ( n*oldCosineMean+Math.cos(radians))
        /(n+1.0);

        n++;

        // min and max compare raw directions, not around the circle, so 350 and 10 give min 10 and
        // max 350.
        if(max<dir){
            max=dir;
        }
        if(min>dir){
            min=dir;
        }

        return;
    }

    /**
     * Do not use in standard implementations of the IMean.
     * Here for convenience only.
     *
     * @param value the new number in the samples sequence.
     */
    public void add(final double value) {
        // The value is taken as a direction with speed 1, so the weighted and unweighted means
        // match.
        add(1.0, value);
    }

    /**
     * Clears the accumulated means and sample count
     */
    public void reset() {
        // min and max are cleared as well.
        min = Double.MAX_VALUE;
        max = -Double.MAX_VALUE;
        sineMean     =0.0;
        cosineMean   =0.0;
        weightedSineMean  =0.0;
        weightedCosineMean=0.0;
        n          =0.0;
    }


    /**
     * Returns a wind direction between 0 and 360, or INVALID if no
     * samples were added.
     *
     * @return Mean value
     */
    public double getMean() {
        if (n>0) {
            // atan2 covers all quadrants and returns -180 to 180; sin -1 and cos 0 give -90, which
            // becomes 270. If the two components cancel out, atan2(0,0) gives 0.
            double angle=Math.toDegrees(Math.atan2(weightedSineMean,
                    weightedCosineMean));

            // this will effectively change a -100 degrees (which is,
            // actually, 260 degrees) into a positive angle
            for (;angle<0;angle+=360);
            return angle;
        } else {
            return INVALID;
        }
    }

    /**
     * @return value of the Standard Deviation of the Wind Direction Mean
     */
    public double getStandardDeviation() {
        // Fewer than two samples give INVALID (-9999) rather than NaN.
        if (n<2) return INVALID;

        // With R² = sin̄² + cos̄² from unit vectors, epsilon = sqrt(1 - R²) and the result is
        // asin(eps)(1 + B·eps³). Identical directions give 0, and 0 with 90 gives about 47.5
        // degrees.
        final double B=(2.0/Math.sqrt(3))-1;

        double tempVal=1.0-(Math.pow(sineMean,2.0)+Math.pow(cosineMean,2.0));
        
        // rounding can leave tempVal slightly negative, yet just shy of
        // zero; treat such values as zero.
        if(tempVal<0){
            tempVal=0;
        }
        double epsilon=Math.sqrt(tempVal);

        return Math.toDegrees(Math.asin(epsilon)*(1.0+B*Math.pow(epsilon,3.0)));
    }

    /**
     * @return Variance value
     */
    public double getVariance() {
        if (n<2) return INVALID;
        // The result is in degrees squared.
        return Math.pow(getStandardDeviation(),2);
    }

    /**
     * @return Counter value
     */
    public int getSampleSize() {
        return (int) n;
    }

    /**
     * @return The maximum wind direction value in the collection.
     */
    public double getMaxValue(){
        // In the case of the Wind Direction Mean (since
        // it's a weighted and cyclic average) this will just
        // return the maximum raw wind direction value in the
        // collection (not calculated)
        return max;
    }

    /**
     * @return The minimum wind direction value in the collection.
     */
    public double getMinValue(){
        // In the case of the Wind Direction Mean (since
        // it's a weighted and cyclic average) this will just
        // return the minimum raw wind direction value in the
        // collection (not calculated)
        return min;
    }

    /**
     * Test case
     */
    public static void main(String []s) {
        final WindDirectionMean m=new WindDirectionMean();
        m.add(100.0,0.0);
        m.add(1.0,10.0);
        m.add(1.0,20.0);
        m.add(1.0,30.0);
        System.out.println("Mean: " + m.getMean());
        System.out.println("Standard deviation: " +
                m.getStandardDeviation());
    }
}
