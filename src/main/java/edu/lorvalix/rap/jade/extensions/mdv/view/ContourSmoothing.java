package edu.lorvalix.rap.jade.extensions.mdv.view;

/**
 * Support class for contour rendering. The methods herein have package access.
 */
class ContourSmoothing
{
	/**
	 * Smooths a single data point.
	 * @param fieldName The name of the field this data point belongs to (currently unused).
	 * @param x The index of this data points location in the x direction.
	 * @param y The index of this data points location in the y direction.
	 * @param smoothCF The smoothing factor.
	 * @param xDim The x dimension of the data domain.
	 * @param yDim The y dimension of the data domain.
	 * @param values The entire data domain.
	 * @param missingValue The value marking missing data.
	 * @param badValue The value marking bad data.
	 * @return The smoothed data point.
	 */
	static float smoothDataPoint(String fieldName, int x, int y, double smoothCF,
			int xDim, int yDim, float[] values, float missingValue, float badValue)
	{			
		// values is a flat row-major grid: point (x, y) sits at y * xDim + x.
		float value = values[y * xDim + x];
		
		// Note the -2's in the x and y here are to make sure that there is a buffer between the
		// data point being smoothed and the edges of the data domain.

		if ((x > 0) && (x < xDim - 2) && (y > 0) && (y < yDim - 2)) 
		{
			float vindxright = values[y * xDim + x + 1];
			float vindxleft = values[y * xDim + x - 1];
			float vindydown = values[(y+1) * xDim + x];
			float vindyup = values[(y-1) * xDim + x];
			float vinddownright = values[(y+1) * xDim + x+1];
			float vindupright = values[(y-1) * xDim + x+1];
			float vinddownleft = values[(y+1) * xDim + x-1];
			float vindupleft = values[(y-1) * xDim + x-1];
			
			// If any of the eight neighbours equals either marker, the point is returned
			// unchanged. The two markers are treated alike, so their order in a call makes no
			// difference.
			if ((vindxright != missingValue) && (vindxright != badValue) && (vindxleft != missingValue) && (vindxleft != badValue) &&
					(vindydown != missingValue) && (vindydown != badValue) && 
					(vindyup != missingValue) && (vindyup != badValue) && (vinddownright != missingValue) && 
					(vinddownright != badValue) && (vindupright != missingValue) && (vindupright != badValue) && 
					(vinddownleft != missingValue) && (vinddownleft != badValue) && (vindupleft != missingValue) && (vindupleft != badValue))
			{
				float preSmoothxy;
				float preSmoothxydown;
				float preSmoothxyup;
				
				// Each step moves a value toward the mean of two neighbours by the fraction
				// smoothCF. For example, with value 0, neighbours 10 and 20 and smoothCF 0.5, the
				// result is 0 + 0.5 * (15 - 0) = 7.5. A smoothCF of 0 leaves the value as it is,
				// and 1 replaces it with the mean.
				preSmoothxy = value +  (float) (smoothCF * (0.5 * (vindxright + vindxleft)
									- value));				
				
				preSmoothxydown = vindydown + (float) (smoothCF * (0.5 * (vinddownright + vinddownleft)
									- vindydown));

				preSmoothxyup = vindyup + (float) (smoothCF * (0.5 * (vindupright + vindupleft)
									- vindyup));

				// Rows are smoothed horizontally first, then the centre row is blended vertically
				// with the rows above and below.
				value = preSmoothxy + (float) (smoothCF * (0.5 * (preSmoothxyup + preSmoothxydown) 
									- preSmoothxy));
			}
		} 
		return value;
	}
	
	/**
	 * Desmooths a single data point. Desmoothing works very much like a second
	 * application of smoothing, applied to already smoothed neighbouring points.
	 * @param fieldName The name of the field this data point belongs to (currently unused).
	 * @param x The index of this data points location in the x direction.
	 * @param y The index of this data points location in the y direction.
	 * @param smoothCF The smoothing factor.
	 * @param desmoothCF The desmoothing factor.
	 * @param xDim The x dimension of the data domain.
	 * @param yDim The y dimension of the data domain.
	 * @param values The entire data domain.
	 * @param badValue The value marking bad data.
	 * @param missingValue The value marking missing data.
	 * @return The desmoothed data point.
	 */
	static float desmoothDataPoint(String fieldName, int x, int y, double smoothCF,
			double desmoothCF, int xDim, int yDim, float[] values, float badValue,
			float missingValue)
	{			
		int ind = y * xDim + x;
		float value = values[ind];
		
		// A desmoothed value requires the smoothed values of the point itself and of
		// its eight neighbours. Points near the edges of the domain, or with a missing
		// or bad neighbour, keep their original value.
		
		float desmoothedSmoothedValue = value;

		// Note the -2's in the x and y here are to make sure that there is a buffer between the
		// data point being smoothed and the edges of the data domain.
		
		if ((x > 0) && (x < xDim - 2) && (y > 0) && (y < yDim - 2)) 
		{
			int indxright = y * xDim + x + 1;
			int indxleft = y * xDim + x - 1;
			int indydown = (y+1) * xDim + x;
			int indyup = (y-1) * xDim + x;
			int inddownright = (y+1) * xDim + x + 1;
			int indupright = (y-1) * xDim + x + 1;
			int inddownleft = (y+1) * xDim + x - 1;
			int indupleft = (y-1) * xDim + x - 1;
			
			if ((values[indxright] != missingValue) && (values[indxright] != badValue) && (values[indxleft] != missingValue) && (values[indxleft] != badValue) && 
					(values[indydown] != missingValue) && (values[indydown] != badValue) && (values[indyup] != missingValue) && (values[indyup] != badValue) && (values[inddownright] != missingValue) && 
					(values[inddownright] != badValue) && (values[indupright] != missingValue) && (values[indupright] != badValue) && (values[inddownleft] != missingValue) && 
					(values[inddownleft] != badValue) && (values[indupleft] != missingValue) && (values[indupleft] != badValue))
			{
				// Desmooth with the same algorithm used for smoothing.
				float smoothedValue = smoothDataPoint(fieldName, x, y, smoothCF, xDim, yDim, values, badValue, missingValue);
		
				// Each neighbour is smoothed again from the original grid, not from stored
				// results, so one desmoothed point costs nine smoothing passes.
				float vindxright = smoothDataPoint(fieldName, x+1, y, smoothCF, xDim, yDim, values, badValue, missingValue);		
				float vindxleft = smoothDataPoint(fieldName, x-1, y, smoothCF, xDim, yDim, values, badValue, missingValue);		
				float vindydown = smoothDataPoint(fieldName, x, y+1, smoothCF, xDim, yDim, values, badValue, missingValue);		
				float vindyup = smoothDataPoint(fieldName, x, y-1, smoothCF, xDim, yDim, values, badValue, missingValue);		
				float vinddownright = smoothDataPoint(fieldName, x+1, y+1, smoothCF, xDim, yDim, values, badValue, missingValue);		
				float vindupright = smoothDataPoint(fieldName, x+1, y-1, smoothCF, xDim, yDim, values, badValue, missingValue);		
				float vinddownleft = smoothDataPoint(fieldName, x-1, y+1, smoothCF, xDim, yDim, values, badValue, missingValue);		
				float vindupleft = smoothDataPoint(fieldName, x-1, y-1, smoothCF, xDim, yDim, values, badValue, missingValue);		
	
				float preSmoothxy;
				float preSmoothxydown;
				float preSmoothxyup;
				
				// Same blend as smoothing, applied to the smoothed values with desmoothCF as the
				// fraction.
				preSmoothxy = smoothedValue + (float) (desmoothCF * (0.5 * (vindxright + vindxleft)
									- smoothedValue));				
				
				preSmoothxydown = vindydown + (float) (desmoothCF * (0.5 * (vinddownright + vinddownleft)
									- vindydown));

				
				preSmoothxyup = vindyup + (float) (desmoothCF * (0.5 * (vindupright + vindupleft)
									- vindyup));

				
				desmoothedSmoothedValue = preSmoothxy + (float) (desmoothCF * (0.5 * (preSmoothxyup + preSmoothxydown) 
									- preSmoothxy));												
			}
		} 
		return desmoothedSmoothedValue;
	}
}
