/*
 * Defines the plot style. A nested poly-line group supplies the line color and stroke. Three
 * settings of its own choose the marker shape, whether the marker is filled, and a color-scale
 * binning flag that is created invisible. The no-argument constructor adds these children in order
 * and calls cacheState last. The copy constructor and clone rebuild the group from an existing one
 * through the superclass. getPlotPointIcon reads the nested group's color and the shape setting to
 * paint a small marker image, so the nested group must stay registered under its own name for that
 * lookup to succeed.
 */
package edu.lorvalix.rap.util.viewConfig;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/**
 * This class encapsulates the style information for displaying something with a plot like style.
 * 
 */
public class PlotCSGroup extends CSGroup {
	/////////////////////////////////////
	// Constants
	/////////////////////////////////////
	public static final String PLOT_CSG_ID="csg_plot";
	private static final String ICON_SHAPE_ID="cs_plotPointShape";
	private static final String FILL_SHAPE_ID="cs_fillPlotPointShape";
	public static final String BIN_VALUES_BY_COLORSCALE_ID="cs_binValuesByColorScale";
	private static final int DEFAULT_PLOTTED_POINT_SIZE=7;
	
	/////////////////////////////////////
	// Constructors
	/////////////////////////////////////
	public PlotCSGroup() throws ConfigException {
		setName(PlotCSGroup.PLOT_CSG_ID);
		setLabel("Plot");
		
		// polyline
		PolyLineCSGroup polyCSG=new PolyLineCSGroup();
		// The nested group names itself csg_polyline in its own constructor, and getPlotPointIcon
		// uses that name to find it again.
		addCSGroup(polyCSG);
		
		// icon shape
		IconShapeConfigSetting iconShapeCS=new IconShapeConfigSetting("Circle");
		iconShapeCS.setId(ICON_SHAPE_ID);
		iconShapeCS.setLabel("Plot point shape");
		addConfigSetting(iconShapeCS);
		
		// fill shape
		BooleanConfigSetting fillCS=new BooleanConfigSetting(true);
		fillCS.setId(FILL_SHAPE_ID);
		fillCS.setLabel("Fill plot point shape");
		addConfigSetting(fillCS);

		// Whether to display the values by color scale bin
		BooleanConfigSetting binByColorScaleCS=new BooleanConfigSetting(false);
		binByColorScaleCS.setId(BIN_VALUES_BY_COLORSCALE_ID);
		binByColorScaleCS.setLabel("Render values according to the associated color scale bin");
		binByColorScaleCS.setVisibility(false);
		addConfigSetting(binByColorScaleCS);

		cacheState();
	}
	

	/** Copy constructor. */
	public PlotCSGroup(PlotCSGroup other) throws ConfigException {
		super(other);
	}


	/////////////////////////////////////
	// functional methods
	/////////////////////////////////////
	public boolean fillShape() {
		return ((BooleanConfigSetting)getConfigSetting(FILL_SHAPE_ID)).isSelected();
	}
	
	public void setIconShape(String iconShape) {
		((IconShapeConfigSetting)getConfigSetting(ICON_SHAPE_ID)).setShape(iconShape);
	}	

	public boolean binValuesByColorScale() {
		return ((BooleanConfigSetting)getConfigSetting(BIN_VALUES_BY_COLORSCALE_ID)).isSelected();
	}	
	
	public BufferedImage getPlotPointIcon() throws ConfigException {
		PolyLineCSGroup polylineCSG=(PolyLineCSGroup)getCSGroup(PolyLineCSGroup.POLYLINE_CSG_ID);
		IconShapeConfigSetting iconShapeCS=(IconShapeConfigSetting)getConfigSetting(ICON_SHAPE_ID);
		String shapeName=iconShapeCS.getSelectedValue();
		int plotImageSize=DEFAULT_PLOTTED_POINT_SIZE;
		// A new 7 by 7 ARGB image starts with every pixel transparent, so only the drawn shape
		// shows. Any shape name other than Square, Circle or Triangle leaves the image blank.
		BufferedImage plottedPointImg=new BufferedImage(plotImageSize,plotImageSize,BufferedImage.TYPE_INT_ARGB);
		Graphics2D g=(Graphics2D)plottedPointImg.getGraphics();
		try {
			g.setColor(polylineCSG.getLineColor());
			if (shapeName.equals("Square")) {
				if (fillShape()) {
					g.fillRect(0,0,plotImageSize,plotImageSize);
				} else {
					g.drawRect(0,0,plotImageSize,plotImageSize);
				}
			} else if (shapeName.equals("Circle")) {
				if (fillShape()) {
					g.fillOval(0,0,plotImageSize,plotImageSize);
				} else {
					g.drawOval(0,0,plotImageSize,plotImageSize);
				}
			} else if (shapeName.equals("Triangle")) {
				int[] xPoints=new int[3];
				int[] yPoints=new int[3];
				// With a size of 7 the triangle corners are bottom left (0,7), bottom right (7,7)
				// and apex (3,0), because 7/2 truncates to 3.
				xPoints[0]=0; yPoints[0]=plotImageSize;
				xPoints[1]=plotImageSize; yPoints[1]=plotImageSize;
				xPoints[2]=plotImageSize/2; yPoints[2]=0;
				if (fillShape()) {
					g.fillPolygon(xPoints,yPoints,xPoints.length);
				} else {
					g.drawPolygon(xPoints,yPoints,xPoints.length);
				}
			}
		} finally {
			// Releases the graphics context even when reading the line color throws a
			// ConfigException.
			g.dispose();
		}

		return plottedPointImg;
	}
		
	
	/////////////////////////////////////
	// CSGroup methods
	/////////////////////////////////////
	public Object clone() {
		PlotCSGroup clonedGroup=null;
		try {
			clonedGroup=new PlotCSGroup(this);
		} catch (ConfigException ce) {
			ce.printStackTrace();
		}
		return clonedGroup;
	}
}
