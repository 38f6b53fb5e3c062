/*
 * Plain holder of public fields that gathers the contour inputs into one object: the transform and
 * coordinator, the graphics context, the field name, the value grid with its missing and bad
 * markers, the smoothing factors, the range settings, the label list and the coordinate arrays. It
 * has no methods and no checks of its own.
 */
package edu.lorvalix.rap.jade.extensions.mdv.view;

import edu.lorvalix.rap.jade.xform.ViewSpaceCoordinator;
import edu.lorvalix.rap.jade.xform.Xform;

import java.awt.Graphics;
import java.util.List;

/**
 * This is a convenience class that is used to group all of the contour parameters
 * together.
 */
public class ContourParameters
{
	public Xform xformToUse;
	public ViewSpaceCoordinator vsc;
	public String fieldName;
	public Graphics graphics;
	public int maxPrecision;
	public boolean smoothData;
	public double smoothCF;
	public boolean desmoothData;
	public double desmoothCF;
	public float[] values;
	public float missingValue;
	public float badValue;
	public double min;
	public double max;
	public double delta;
	public int contourLineThickness;
	public List<Object[]> labels;
	public double[] xArray;
	public double[] yArray;
	public boolean useColorScaleForColoringLineContours;
	public boolean useColorScaleForGridContourIntervals;
}
