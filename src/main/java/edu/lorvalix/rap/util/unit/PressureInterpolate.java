package edu.lorvalix.rap.util.unit;

import edu.lorvalix.rap.util.log.Log;

/**
 * Interpolates model fields from sigma levels onto evenly spaced pressure levels that run from
 * topPressure to 1000 in steps of the given increment. Stored pressures are divided by 100 before
 * they are compared with those levels.
 */
public class PressureInterpolate {

    private double topPressure;
    private double[] sigmaValues;
    private double[][] pstarValues;
    private double[][][] pressureValues;
    private double[][] terrainValues;
    private double[] pressureVar;
    private double pTop = 50.0;

    private double R = 287.04;
    private double G = 9.8;
    /**
     * Computed once when the object is built, from R and G as they are initialised: 287.04 * 256 /
     * 9.8 is about 7498.2.
     */
    private double scaleHeight = R * 256.0 / G;

    /**
     * Constructor
     */
	public PressureInterpolate() {

	}

    /**
     * Sets the top pressure for interpolation
     *
     * @param iTopPressure The top pressure for interpolation
     */
	public void setTopPressure(double iTopPressure) {

		topPressure = iTopPressure;

	}

	/**
     * Sets the sigma values
     *
     * @param iSigmaValues An array of all sigma levels
     */
	public void setSigmaValues(double[] iSigmaValues) {

		sigmaValues = iSigmaValues;

	}

    /**
     * Gets the sigma values
     *
     * @return An array of all sigma levels
     */
	public double[] getSigmaValues() {

		return sigmaValues;

	}

    /**
     * Sets the pressure values
     *
     * @param iPressureValues An array of all pressure levels
     */
	public void setPressureValues(double[][][] iPressureValues) {

		pressureValues = iPressureValues;

	}

    /**
     * Gets the pressure values
     *
     * @return An array of all pressure levels
     */
	public double[][][] getPressureValues() {

		return pressureValues;

	}

    /**
     * Sets the pstar values
     *
     * @param iPstarValues pstar value
     */
	public void setPstarValues(double[][] iPstarValues) {

		pstarValues = iPstarValues;

	}

    /**
     * Gets the pstar values
     *
     * @return pstar values
     */
	public double[][] getPstarValues() {

		return pstarValues;

	}

    /**
     * Sets the terrain values
     *
     * @param iTerrainValues An array of all terrain values
     */
	public void setTerrainValues(double[][] iTerrainValues) {

		terrainValues = iTerrainValues;

	}

	/**
     * Gets the terrain values
     *
     * @return An array of all terrain values
     */
	public double[][] getTerrainValues() {

		return terrainValues;

	}

    /**
     * Gets the pressure values
     *
     * @return An array of pressure values
     */
    public double[] getPressureVar() {

        return pressureVar;

    }

    /**
     * Sets the top pressure for calculating the reference pressure values
     *
     * @param iPTop The top pressure
     */
    public void setPTop(double iPTop) {

        pTop = iPTop;

    }

    /**
     * Gets the top pressure for calculating the reference pressure values
     *
     * @return The top pressure
     */
    public double getPTop() {

        return pTop;

    }

    /**
     * Calculates the reference pressure
     *
     * @return An array containing pressure values
     */
    public double[][][] calculateReferencePressure() {

        // The result is indexed [sigma level][j][i]. Every row is iterated up to the length of
        // pstar row 0, so all pstar rows must have that length.
        double[][][] reference3D = new double[(sigmaValues).length][][];

        for (int k = 0; k < (sigmaValues).length; k++) {

            reference3D[k] = new double[pstarValues.length][];

            for (int j = 0; j < pstarValues.length; j++) {

                reference3D[k][j] = new double[((pstarValues)[j]).length];

                for (int i = 0; i < ((pstarValues)[0]).length; i++) {

                    // Example: pstar 95000, sigma 0.5 and pTop 50 give 950 * 0.5 + 50 = 525.
                    reference3D[k][j][i] = pstarValues[j][i] / 100.0 * sigmaValues[k] + pTop;

                }

            }

        }

        return reference3D;

    }

	/**
     * Interpolates the field values to the given pressures
     *
	 * @param dataValues The field values to interpolate
	 * @param increment The increments of pressure
     * @param logFlag Is log applied
     * @param geopFlag Is geopotential height applied
	 * @return The field values interpolated to the given pressures
	 */
	public double[][][] interpolateField(double[][][] dataValues, int increment, boolean logFlag, boolean geopFlag) {

		double pressure = topPressure;
		// Example: topPressure 100 and increment 50 give 900 / 50 + 1 = 19 levels (100, 150, ...,
		// 1000). The increment must be positive.
		int pressureSize = (int)((1000. - topPressure) / increment) + 1;

		int sigmaValuesLength = dataValues.length;
        int j2 = dataValues[0].length;
		int i2 = dataValues[0][0].length;
        int j2m1 = j2 - 1;
		int i2m1 = i2 - 1;

		double pressureabove;
		double pressurebelow;

		double[][][] heightValuesInterp = new double[pressureSize][j2][i2];
		pressureVar = new double[pressureSize];

		while (pressure <= 1000.){

			// Example: with topPressure 100 and increment 50, pressure 150 gives index 3 - 2 = 1.
			int index = (int)((pressure / increment) - (topPressure / increment));
			pressureVar[index] = pressure;

			for (int k = 0; k < sigmaValuesLength; k++) {

				for (int j = 0; j < j2; j++) {

					for (int i = 0; i < i2; i++) {

                        // The last column and last row are not interpolated. They copy the
                        // neighbour already filled in this pass, since i runs fastest. The corner
                        // copies its diagonal neighbour. This needs at least two rows and two
                        // columns.
                        if (i == i2m1 && j == j2m1) {

                            heightValuesInterp[index][j][i] = heightValuesInterp[index][j-1][i-1];

                        } else if (i == i2m1) {

                            heightValuesInterp[index][j][i] = heightValuesInterp[index][j][i-1];

                        } else if (j == j2m1) {

                            heightValuesInterp[index][j][i] = heightValuesInterp[index][j-1][i];

                        } else {

                            int k2 = 0;

	    					// Scans down the column until it reaches a level whose pressure is at
	    					// or above the target, stopping at the last level. Stored pressure
	    					// must grow with k. Level 0 must stay below every target so that k2 -
	    					// 1 is never negative, which calculateTopPressure provides.
	    					while (pressureValues[k2][j][i] / 100. < pressure && k2 < pressureValues.length - 1)
                                k2 += 1;

        					pressureabove = pressureValues[k2 - 1][j][i] / 100.;
        					pressurebelow = pressureValues[k2][j][i] / 100.;

        					// underground interpolation
        					if (pressurebelow < pressure) {

                                // A target with more pressure than the lowest model level lies
                                // below the ground and is marked with -9999.
                                heightValuesInterp[index][j][i] = -9999;

                            } else if (!logFlag) {

                                double temp1 = dataValues[k2 - 1][j][i];
                                double temp2 = dataValues[k2][j][i];

                                try {

    	                            // Linear in pressure. Example: 10 at 500 and 20 at 600 give 15
    	                            // at a target of 550.
    	                            heightValuesInterp[index][j][i] = ((temp1 - temp2) / (pressureabove - pressurebelow)) * (pressure - pressurebelow) + temp2;

                                } catch(ArrayIndexOutOfBoundsException exception) {

                                    Log.error("HeightInterpolater "+k2+" "+j+" "+i+" "+pressure+" "+index+" "+k,exception);
                                    return null;

                                }

                            } else if(geopFlag) {

                                double temp1 = dataValues[k2 - 1][j][i];
                                double temp2 = dataValues[k2][j][i];

                                // Heights are mapped to exp(-z/H), interpolated linearly in
                                // pressure, and mapped back with -H ln. Example: z = H ln 2 (about
                                // 5197) maps to 0.5.
                                temp1 = Math.exp(-temp1/scaleHeight);
                                temp2 = Math.exp(-temp2/scaleHeight);

                                temp1 = ((temp1 - temp2) / (pressureabove - pressurebelow)) * (pressure - pressurebelow) + temp2;
                                temp1 = -1.0*scaleHeight*Math.log(temp1);

                                heightValuesInterp[index][j][i] = temp1;

                            } else if (logFlag && !geopFlag) {

                                // When logFlag is set without geopFlag, the output holds the
                                // target pressure itself rather than a field value.
                                heightValuesInterp[index][j][i] = pressureVar[index];

                            }

                        }

                    }

				}

			}

			pressure += increment;

		}

		return heightValuesInterp;

	}

    /**
     * Calculates the top pressure
     *
     * @param referencePressure The reference pressure
     * @param increment The increment in which to go between each value
     * @return A top pressure calculated from an array of pressures
     */
    public double calculateTopPressure(double[][][] referencePressure, int increment) {

        // This local shadows the field, so the field is left unchanged. Only sigma level 0 is
        // scanned.
        double topPressure = referencePressure[0][0][0] / 100.;

        for (int j = 0; j < referencePressure[0].length; j++) {

            for (int i = 0; i < referencePressure[0][j].length; i++) {

                topPressure = Math.max(topPressure, referencePressure[0][j][i] / 100.);

            }

        }

        int temp = (int)(topPressure / increment);

        // Rounds up to the next multiple strictly above the maximum. Example: 87.3 with increment
        // 25 gives 100, and exactly 75 also gives 100. The result therefore stays below every
        // level-0 pressure.
        return (temp + 1) * increment;

    }

}
