package edu.lorvalix.rap.jade.extensions.mdv.view;

import edu.lorvalix.rap.jade.extensions.mdv.model.MdvDataDesc;
import edu.lorvalix.rap.jade.extensions.mdv.model.MdvDataLayer;
import edu.lorvalix.rap.jade.extensions.mdv.model.MdvVO;
import edu.lorvalix.rap.jade.extensions.mdv.model.MdvVOImpl;
import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.model.dataaccess.ValueObject;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.legend.ColorScale;
import edu.lorvalix.rap.jade.view.renderer.RendererException;
import edu.lorvalix.rap.jade.view.util.ContourGridCSGroup;
import edu.lorvalix.rap.jade.xform.ModelSpaceCoordinator;
import edu.lorvalix.rap.jade.xform.SpaceType;
import edu.lorvalix.rap.jade.xform.ViewSpaceCoordinator;
import edu.lorvalix.rap.jade.xform.Xform;
import edu.lorvalix.rap.jade.xform.XformFactory;
import edu.lorvalix.rap.jade.xform.XformSpaceSpan;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.transfer.CopySettings;
import edu.lorvalix.rap.util.viewConfig.CSGroup;
import edu.lorvalix.rap.util.viewConfig.ConfigException;
import edu.lorvalix.rap.util.viewConfig.ConfigSetting;
import edu.lorvalix.rap.util.viewConfig.ListConfigRestriction;
import edu.lorvalix.rap.util.viewConfig.ListConfigSetting;
import edu.lorvalix.rap.util.viewConfig.SimpleCSGroup;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Arrays;
import java.util.logging.Logger;

/**
 * Class that renders MDV grid data as shaded relief.
 *
 * @see TopoMdvRenderer
 */
public class ShadedReliefMdvRenderer extends MdvGridRenderer 
{
    private static final Logger _log = Logger.getLogger(ShadedReliefMdvRenderer.class.getName());

    /**
     * Light direction in radians, fed to sin and cos below. With the default 1.25*PI both sunX and
     * sunY come out near -0.707.
     */
    private double _sunDirection = Math.PI * 1.25; /* direction the light is coming from in radians */
    /**
     * Used only through atan() to get the vertical light component. The default PI/4 gives sunZ of
     * about 0.666.
     */
    private double _sunAzimuth = Math.PI / 4; /* Direction of the normal of the plane receiving the light. */


    public Object copy(CopySettings settings) throws Exception 
    {
	return (ShadedReliefMdvRenderer)super.copy(settings);
    }


    /**
     * Adds a "csg_topo" group holding a single-select list "cs_topoResolution" with no choices.
     * The null check makes sure it is added only once, however often this is called.
     */
    public CSGroup getCSGroup() 
    {
	CSGroup parentGroup = super.getCSGroup();

	if (null == parentGroup.getConfigSetting("cs_topoResolution")) {
	    try {
		/* The "source of truth" for most settings related to this instance. */
		CSGroup ourCSG = new SimpleCSGroup();
		ourCSG.setName("csg_topo");
		// TODO: I want to populate this with available resolutions....
		// perhaps after our DLV has one set.
		// - Make a very simple data model that has the data type
		// and a column for resolution.  Ask that model in 'getCSG'.
		// We probably have to def create access methods
		// to and from a "column" in a data model.  e.g., resolution
		ConfigSetting topoResolutionCS =
		    new ListConfigSetting(new String[] {}, new String[] {},
					  new ListConfigRestriction(ListConfigRestriction.SINGLE_SELECT, true));
		topoResolutionCS.setId("cs_topoResolution");
		ourCSG.addConfigSetting(topoResolutionCS);
		ourCSG.cacheState();
		
		parentGroup.addCSGroup(ourCSG);
	    } catch (ConfigException ce) {
		_log.warning("TopoMdvRenderer.getCSGroup: Cannot create CSGroup:\n" + ce);
	    }
	}
	return super.getCSGroup();
    }


    public void render(DataLayerView dlView, DataLayer layerToRender, Graphics graphics)
	throws RendererException 
    {
	// Only MdvDataLayer instances can be drawn here; anything else is an error, not a silent skip.
	if (!(layerToRender instanceof MdvDataLayer)) {
	    throw new RendererException("Cannot render a " + layerToRender.getClass().getName() +
					" when expecting a MdvDataLayer in MdvGridRenderer.render(). ");
	}

	ContourGridCSGroup csg = (ContourGridCSGroup)getCSGroup().getCSGroup("csg_contourGrid");
	boolean showingGrid = false;
	// If reading the grid setting fails, showingGrid stays false and nothing is drawn.
	try {
	    if (csg != null) {
		showingGrid = csg.isRenderingNormalGrid();
	    }
	} catch (ConfigException e) {
	    e.printStackTrace();
	}

	if (null != csg && showingGrid) {

	    ValueObject vo = layerToRender.getValueObject();
	    
	    if (vo == null) {
		_log.log(RapLogLevel.DVLPR_WARNING, "Cannot render a null VO in MdvGridRenderer.render() " + 
		      "for the layer named " + layerToRender.getDisplayName());
		return;
	    }
	    
	    if (!(vo instanceof MdvVO)) {
		_log.severe("Cannot render a " + vo.getClass().getName() +
			    " when expecting a MdvVO in MdvGridRenderer.render(). ");
	    }
	    MdvVOImpl mdvVO = (MdvVOImpl)vo;
	    MdvDataLayer mdvLayer = (MdvDataLayer)layerToRender;

	    MdvDataDesc currentDesc = (MdvDataDesc)mdvLayer.getCurrentDataDesc();
	    if (currentDesc == null) {
		_log.log(RapLogLevel.DVLPR_WARNING, "The MdvGridRenderer cannot render a null currentDesc for the layer " + 
		      layerToRender.getDisplayName());
		return;
	    }

	    /* Get the values of the first field. */
	    String zerothFieldName = null;
	    String[] fields = currentDesc.getMdvFieldNames();
	    if (fields != null && fields.length != 0) {
		zerothFieldName = fields[0];
	    } else {
		_log.finer("The MdvGridRenderer has a currentDesc that has zero mdv fields for the layer " + 
			layerToRender.getDisplayName());
	    }
	    float[] values = mdvVO.getValuesAsFloatArray(zerothFieldName);	    

	    /*
	     * Draw
	     */
	    ColorScale colorScale = dlView.getCurrentColorScale();
	    // The color scale is required even though the shading below does not use it.
	    if (colorScale == null) {
		throw new RendererException("Cannot draw MdvDataLayer " + layerToRender.getDisplayName() +
					    " because a color scale has not been set on the View.  " +
					    "In MdvGridRenderer.render().");
	    }

	    /* Get the Xform to use when drawing the cells... */	
	    ViewSpaceCoordinator vsc = dlView.getViewSpaceCoordinator();
	    ModelSpaceCoordinator msc = mdvLayer.getModelSpaceCoordinator();

	    Xform xformToUse = null;
	    if (vsc != null && msc != null) {
		xformToUse = XformFactory.getInstance().createXform(msc, vsc,
									   new XformSpaceSpan(SpaceType.GRID, SpaceType.SCREEN));
		if (xformToUse == null) {
		    _log.warning("MdvGridRenderer: layer named '" +
				 dlView.getDataLayer().getDisplayName() +
				 "' not rendering, suitable transform not found");
		    
		    return;
		}
	    } else {
		_log.log(RapLogLevel.DVLPR_WARNING, "MdvGridRenderer cannot render without an MSC and VSC for the layer " + 
		      layerToRender.getDisplayName());
		return;
	    }

	    /* Dimensions of the grid. */
	    int xDim = mdvVO.getXCount();
	    int yDim = mdvVO.getYCount();

	    /* Render the grid with this */		
	    Rectangle2D.Double drawRect = new Rectangle2D.Double();
	    Point2D.Double temp2DDouble = new Point2D.Double();
	    Point2D.Double llsp = new Point2D.Double();	  
	    Point2D.Double ursp = new Point2D.Double();	  
	    Point2D.Double astdp = new Point2D.Double();
	    Point2D.Double lastdp = new Point2D.Double();
	    
	    float llval = Float.NaN;
	    float urval = Float.NaN;
	    float lrval = Float.NaN;
	    float ulval = Float.NaN;

	    /* Light direction components used in later computations. */
	    double sunX = Math.sin(_sunDirection);
	    double sunY = Math.cos(_sunDirection);
	    // The sun vector (sunX, sunY, sunZ) is not unit length; with the defaults it is about 1.2.
	    // Every cosTheta is scaled by the same factor, which cancels when values are mapped
	    // between min and max.
	    double sunZ = Math.atan(_sunAzimuth);

	    Graphics2D g2d = (Graphics2D)graphics;

	    /* Compute a shading value per cell into a grid, then map the values
	     * linearly between their min and max to a gray intensity 0..255.
	     * Cells without a value stay NaN and are not drawn.
	     *
	     * The color scale is not used: the intensity acts as its own
	     * color scale.
	     *
	     * Adjacent cells in a row whose values differ by less than one
	     * intensity step are merged into one rectangle.
	     */
	    double[][] grid = new double[xDim][yDim];
	    // NaN marks cells with no shading value. The last column and row are never computed,
	    // because a cell needs its right and upper neighbours, so they always stay NaN.
	    for (double[] column : grid) {
		Arrays.fill(column, Double.NaN);
	    }
	    double min = Double.NaN, max = Double.NaN;
	    int numExtraCells = 0;
	    // Only a linear grid-to-screen transform draws anything; a non-linear one leaves the layer
	    // blank.
	    if (xformToUse.isLinear()) {
		for (int y = 0; y < yDim-1; y++) {
		    for (int x = 0; x < xDim-1; x++) {
			
			// Values are stored row by row, with x varying fastest. For example, xDim=4, x=1, y=2
			// gives index 9.
			llval = values[y*xDim + x];
			lrval = values[y*xDim + (x+1)];
			ulval = values[(y+1)*xDim + x];
			urval = values[(y+1)*xDim + (x+1)];
			
			// One bad or missing corner leaves the whole cell NaN. urval takes part only in this
			// check, not in the normal.
			if (!mdvVO.isBadValue(zerothFieldName, llval) &&
			    !mdvVO.isBadValue(zerothFieldName, lrval) &&
			    !mdvVO.isBadValue(zerothFieldName, ulval) &&
			    !mdvVO.isBadValue(zerothFieldName, urval) &&
			    !mdvVO.isMissingValue(zerothFieldName, llval) &&
			    !mdvVO.isMissingValue(zerothFieldName, lrval) &&
			    !mdvVO.isMissingValue(zerothFieldName, ulval) &&
			    !mdvVO.isMissingValue(zerothFieldName, urval)) {
			
			    // Cell corners start in lower left.
			
			    // First compute two vectors between the 4 points.
			    // Then, cross product to get the surface normal.
			    //      - dot product shades it...
			    //      - create unit size = norm and normalize that.
			    double xVectorZ = lrval - llval;
			    double yVectorZ = ulval - llval;

			    // Normal is (-dz/dx, -dz/dy, 1). For example, ll=10, lr=12, ul=13 gives (-2, -3,
			    // 1) with a length of sqrt(14), about 3.74.
			    double normalX = -xVectorZ;
			    double normalY = -yVectorZ;
			    double normalZ = 1.0;
			    
			    // Normalize normal vector.
			    double length = Math.sqrt(normalX*normalX + normalY*normalY + normalZ*normalZ);

			    // the cosine of the angle between the two vectors (surface normal and light direction).
			    double cosTheta = (normalX*sunX + normalY*sunY + normalZ*sunZ) / length;
			    // min and max stay NaN until the first valid cell. If no cell is valid, the
			    // drawing loop below finds only NaN and draws nothing.
			    if (Double.isNaN(min) || cosTheta < min) {min = cosTheta;}
			    if (Double.isNaN(max) || cosTheta > max) {max = cosTheta;}
			    
			    grid[x][y] = cosTheta;
			}
		    }
		}
		    
		double offset = min; // Only for linear scale of numbers.
		// One intensity step. If every valid cell has the same value, scale is 0, 0/0 is NaN, the
		// int cast gives 0, and all cells draw at 255.
		double scale = (max-min)/255;
		for (int y = 0; y < yDim-1; y++) {
		    for (int x = 0; x < xDim-1; x++) {
			if (!Double.isNaN(grid[x][y])) {
			    // min maps to 255 and max maps to 0. For example, min=-0.2, max=0.8, value 0.3
			    // gives 127.5, cast to 127, so intensity 128.
			    int intensity = 255 - (int)((grid[x][y] - offset) / scale);
			    graphics.setColor(new Color(intensity, intensity, intensity));
			    
			    /* Compute the lower left and upper right in screen coordinates
			     * for use in rendering actual content... 
			     */
			    /* Note below, that the height of the cells does not change when we do the
			     * merging with rectangle extension.
			     */
			    temp2DDouble.setLocation(x, y);
			    llsp = xformToUse.xform(temp2DDouble, llsp);
			    temp2DDouble.setLocation(x+1.0, y+1.0);
			    ursp = xformToUse.xform(temp2DDouble, ursp);
			    
			    double ourscreenDx = ursp.getX() - llsp.getX();
			    // Height is llsp.y - ursp.y, so the top edge is ursp.y. This expects larger grid y
			    // to map to smaller screen y.
			    double ourscreenDy = llsp.getY() - ursp.getY();
			    drawRect.setRect(llsp.getX(), ursp.getY(), ourscreenDx, ourscreenDy);
				
			    // Count the following cells in this row close enough to merge.
			    numExtraCells = 0;
			    double currXVal = grid[x][y];
			    double threshold = scale;			    
			    // Each following cell is compared with this cell's value, not with its neighbour,
			    // so a merged run never drifts more than one step from its first cell. The
			    // always-NaN last column ends the scan.
			    for (int tempX = x+1; tempX < xDim; tempX++) {
				if (Double.isNaN(grid[tempX][y])) {break;}
				
				if (Math.abs(grid[tempX][y] - currXVal) < threshold) {
				    numExtraCells++;
				} else {
				    break;
				}
			    }
			    
			    // Merge to known extra cells.
			    if (numExtraCells > 0) {
				
				// skip past the merged cells.
				x = x+numExtraCells;
				temp2DDouble.setLocation(x+1.0, y+1.0);
				ursp = xformToUse.xform(temp2DDouble, ursp);
				
				// widen the rectangle over the merged cells.
				ourscreenDx = ursp.getX() - llsp.getX();
				// Top edge llsp.y - ourscreenDy is the first cell's top, so the merged rectangle
				// keeps the first cell's height.
				drawRect.setRect(llsp.getX(), llsp.getY() - ourscreenDy, ourscreenDx, ourscreenDy);
				
			    }
			    g2d.fill(drawRect);
			}
		    }
		}
	    }
	}
    }
}
