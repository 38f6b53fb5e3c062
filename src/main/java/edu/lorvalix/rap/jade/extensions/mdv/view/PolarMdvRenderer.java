package edu.lorvalix.rap.jade.extensions.mdv.view;

import edu.lorvalix.rap.jade.extensions.mdv.model.MdvDataLayer;
import edu.lorvalix.rap.jade.extensions.mdv.model.MdvVO;
import edu.lorvalix.rap.jade.extensions.mdv.model.MdvVOImpl;
import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.model.dataaccess.ValueObject;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.legend.ColorScale;
import edu.lorvalix.rap.jade.view.renderer.DataLayerRenderer;
import edu.lorvalix.rap.jade.view.renderer.RendererException;
import edu.lorvalix.rap.jade.view.util.ContourGridCSGroup;
import edu.lorvalix.rap.jade.xform.ModelSpaceCoordinator;
import edu.lorvalix.rap.jade.xform.SpaceType;
import edu.lorvalix.rap.jade.xform.ViewSpaceCoordinator;
import edu.lorvalix.rap.jade.xform.Xform;
import edu.lorvalix.rap.jade.xform.XformFactory;
import edu.lorvalix.rap.jade.xform.XformSpaceSpan;
import edu.lorvalix.rap.mdv.core.FieldHdr;
import edu.lorvalix.rap.util.geo.GeoConstants;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.transfer.CopySettings;
import edu.lorvalix.rap.util.viewConfig.CSGroup;
import edu.lorvalix.rap.util.viewConfig.ConfigException;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.util.logging.Logger;

/**  A Renderer for MdvDataLayer objects.
 */
public class PolarMdvRenderer extends DataLayerRenderer {
	
	// ****************************************************************
    // Static Section
    // ****************************************************************

    private static final Logger _log = 
        Logger.getLogger(PolarMdvRenderer.class.getName());
	
    public static final int MAX_COLS = 16384;
    
    /**
     * Copy this PolarMdvRenderer, using the setting and scope defined by the
     * CopySettings parameter which is passed in.
     * @param copySettings the CopySettings which define the scope and settings
     * for the copy operation
     **/
    public Object copy(CopySettings copySettings) throws Exception {
        return (PolarMdvRenderer) super.copy(copySettings);
    }
    
    // ************************************************************
	
    public void render(DataLayerView dlView, 
    				   DataLayer layerToRender,
    				   Graphics graphics)
    throws RendererException
    {
        // Rows are azimuth steps of dy degrees starting at minY, and columns are range gates of
        // width dx starting at minX. Each valid gate is filled as a quad between the boundary
        // points of the previous and current ray.
        if (! (layerToRender instanceof MdvDataLayer)) {
            throw new RendererException("Cannot render a " +
                  layerToRender.getClass().getName() +
                  " when expecting a MdvDataLayer in " +
                  "PolarMdvRenderer.render(). "
                  );
         }
		
        Graphics2D g2d = (Graphics2D) graphics;
        ValueObject vo = layerToRender.getValueObject();
        if (vo == null) {
        	_log.log (RapLogLevel.DVLPR_WARNING, 
                      "Cannot render a null VO in PolarMdvRenderer.render()");
        	return;
        }
        
        // A wrong layer type throws, but a missing or wrong value object only logs and draws
        // nothing.
        if (! (vo instanceof MdvVO)) {
        	_log.severe ("Cannot render a " + vo.getClass().getName() +
                         " when expecting a MdvVO in " +
                         "PolarMdvRenderer.render(). "
                        );
        	return;
        }
        
        // TODO We should look at allowing subclasses of MdvVO here
        MdvVOImpl mdvVO = (MdvVOImpl) vo;
        MdvDataLayer mdvLayer = (MdvDataLayer) layerToRender;
        // getCSGroup creates a ContourGridCSGroup on first use.
        ContourGridCSGroup csg = (ContourGridCSGroup) 
                                 getCSGroup().getCSGroup("csg_contourGrid");
        
        // The existence of this CSGroup cause us to draw, or not draw
        // the normal gridded image.
        boolean showingGrid = false;
        try {
            // If reading the setting fails, showingGrid stays false and nothing is drawn.
            showingGrid = csg.isRenderingNormalGrid();
        }
        catch (ConfigException ce) {
            ce.printStackTrace();
        }
        
        if (null == csg  ||  ! showingGrid ) {
            return;
        }
        
        // Values are row-major: gate k of row y is at y*xDim + k.
        float[] values = mdvVO.getValuesAsFloatArray();
                
        ColorScale colorScale = dlView.getCurrentColorScale();
        
        // A missing color scale throws, while missing coordinators below only log a warning.
        if (colorScale == null) {
            throw new RendererException("Cannot draw " +
                "MdvDataLayer " + layerToRender.getDisplayName() +
                " because a color scale has not been " +
                "set on the View.  In PolarMdvRenderer.render()."
                );
        }
        
        ViewSpaceCoordinator vsc = dlView.getViewSpaceCoordinator();
        ModelSpaceCoordinator msc = mdvLayer.getModelSpaceCoordinator();
    
        Xform viewToScreenXform = null;
        Xform worldToViewXform = null;
        
        if (vsc == null  ||  msc == null) {
            _log.log(RapLogLevel.DVLPR_WARNING, getId() + 
                ": PolarMdvRenderer cannot render without an MSC and VSC");
            return;
        }
        else {
            // Boundary points are kept in view coordinates, and each corner is taken to screen
            // pixels only when its gate is drawn.
            viewToScreenXform = 
                XformFactory.getInstance().createXform(msc, vsc,
                                                       new XformSpaceSpan(
                                                             SpaceType.VIEW,
														     SpaceType.SCREEN)
                                                       );
            worldToViewXform = 
                XformFactory.getInstance().createXform(msc, vsc,
                                                       new XformSpaceSpan(
                                                             SpaceType.WORLD,
														     SpaceType.VIEW)
                                                       );
        }

        // Field for loop data
    	int i, index;  // use 'index' as if data is 1d array

        // Field for display
        int numDisplayPoints = 0;
        
        // Dimension information, in grid units
        int xDim = mdvVO.getXCount();
        int yDim = mdvVO.getYCount();
        // The min values are the centres of the first gate and row, which is why boundaries sit
        // half a cell before them.
        double minX = mdvVO.getGridMinX(); // origin location
        double minY = mdvVO.getGridMinY(); // origin location
        double dx = mdvVO.getGridCellWidth();  // size of grid cell
        double dy = mdvVO.getGridCellHeight(); // size of grid cell

        // storage for gate boundary points in view coordinates
        double[] rot_x1_array = new double[MAX_COLS]; // prev row
        double[] rot_y1_array = new double[MAX_COLS];
        double[] rot_x2_array = new double[MAX_COLS]; // this row
        double[] rot_y2_array = new double[MAX_COLS];
        
        // storage for polygon edge points in screen coordinates
        int[] xPoints = new int[4];
        int[] yPoints = new int[4];
        
        float fValue; // to hold the floating value of the radar
        Point2D.Double pix = new Point2D.Double(); // point in pixel coords
        Point2D.Double rot2 = new Point2D.Double(); // point in view coords
        Color thisColor = null;

        // origin of polar grid
        double originLon = 0.0;
        double originLat = 0.0;
        
	    // Without a header the polar grid is centred on lon/lat (0,0).
	    FieldHdr header = mdvVO.getFieldHeader();
	    if (header != null) {
	        originLon = header.getProjOriginLon();
	        originLat = header.getProjOriginLat();
	    } else {
	        _log.warning("PolarMdvRenderer.render: " +
	                      "could not find origin lon and lat; using (0,0)");
	    }     
        
	    double meanPlaneHeight = 1.0;
	    
	    // compute cos(elevation angle), converting degrees to radians
	    double cos_elev = Math.cos(meanPlaneHeight * (Math.PI / 180.0));
	    
	    // we need to find the first valid row of data - corrected below
	    // set this to offset from the bottom of the grid to get to the
	    // first row from which we will draw
	    int yMinIndex = 0;
	    
	    // azimuth of the lower edge of the bottom row, degrees
        double az = minY - dy / 2.0; 
	    
        // locate the first row with valid values, to speed things up
	    for (yMinIndex = 0; yMinIndex < yDim; yMinIndex++) {
	        // Skips leading rows with only bad or missing values.
	        boolean dataFound = false;
	        for (int k = 0; k < xDim; k++) {
	            index = yMinIndex*xDim+k;
	            fValue = values[index];
	            if (! (mdvVO.isBadValue (fValue) ||  
	                   mdvVO.isMissingValue (fValue))
	               ) {
	                dataFound = true;
	                break;
	            }
	        } // end for k
	        if (dataFound) {
	            break;
	        }
	        // Advancing az one row per empty row leaves it on the lower edge of the first valid
	        // row. Example: minY 0.5, dy 1, first valid row 3 gives az 3.0.
	        az += dy;
	    } // end for yMinIndex
	    
	    // we will need two rows of locations: prev and current
	    // initialize the previous row - locations of gate boundaries
        for (i = 0; i <= xDim; i++) { // for each gate boundary on prev ray
            // xDim gates need xDim+1 boundaries, so i runs to xDim inclusive and the row arrays
            // must hold xDim+1 entries. Example: dx 0.25, minX 0.125 gives boundaries 0.0, 0.25,
            // 0.5 and so on. This first row goes into the "current" arrays because the main loop
            // copies current into previous before advancing.
            double radius = (dx * (i-0.5) + minX) * cos_elev;
            double[] latLon = 
            	GeoConstants.latLonPlusRTheta(originLat, originLon,radius,az);
            double lat = latLon[0];
            double lon = latLon[1];
            
            // rot2 is passed back in for reuse, so its coordinates must be read out before the
            // next call.
            rot2 = worldToViewXform.xform (
                    new Point2D.Double(lon, lat),
                    rot2 // Reuse this object!
                    );
            rot_x2_array[i] = rot2.getX();
            rot_y2_array[i] = rot2.getY();
        } // end for i
        
        // rot_x1 and rot_y1 hold the lower edge of the row being drawn, and rot_x2 and rot_y2 hold
        // its upper edge.
        boolean beamsSkipped = false;  // true if a row has been skipped
        
	    // fill in PPI data from bottom to top (i.e. starting at yMinIndex)
        for (int yIndex = yMinIndex; yIndex < yDim; yIndex++) {
            
            // copy this row to prev row
            rot_x1_array = copyArray(rot_x1_array, rot_x2_array, xDim+1);
            // The copy must happen before az is advanced so that the previous arrays keep the
            // lower edge.
            rot_y1_array = copyArray(rot_y1_array, rot_y2_array, xDim+1);

	        // go on to next row
            az += dy;
            
            // first see if we have any gates with valid data
            // if we have no valid gates, go to next row
            boolean validDataFound = false;
            // From here az is the upper edge of row yIndex.
            for (i = 0; i < xDim; i++) {
                index = yIndex*xDim+i;
                fValue = values[index];
                if (! (mdvVO.isBadValue (fValue) ||  
                   mdvVO.isMissingValue (fValue))) {
                    validDataFound = true;
                    break;
                }
            }
            
            // if no valid data is found on this row, we will need to
            // initialize previous row next time around, and we won't
            // need to do anything this time around
            if (! validDataFound) {
                // A skipped row computes no boundaries, so the saved edge is from an older row and
                // would stretch the next quads across the gap.
                beamsSkipped = true;
                continue;
            }

            // if the previous row was skipped, its data may be invalid
            // so re-initialize it
            if (beamsSkipped) {
                for (i = 0; i <= xDim; i++) {
                    double radius = (dx * (i-0.5) + minX) * cos_elev;
                    double[] latLon = 
                        GeoConstants.latLonPlusRTheta(originLat,originLon,radius,az-dy);
                    double lat = latLon[0];
                    double lon = latLon[1];
                    rot2 = worldToViewXform.xform (
                            new Point2D.Double(lon, lat),
                            rot2 // Reuse this object!
                            );
                    rot_x1_array[i] = rot2.getX();
                    rot_y1_array[i] = rot2.getY();
                } // end for i
                beamsSkipped = false;
            } // end if

            // now draw all bins of data on this row
            // initialize the current row
            for (i = 0; i <= xDim; i++) {
                double radius = (dx * (i-0.5) + minX) * cos_elev;
                double[] latLon = 
                    GeoConstants.latLonPlusRTheta(originLat,originLon,radius,az);
                double lat = latLon[0];
                double lon = latLon[1];
                rot2 = worldToViewXform.xform (
                        new Point2D.Double(lon, lat),
                        rot2 // Reuse this object!
                        );
                rot_x2_array[i] = rot2.getX();
                rot_y2_array[i] = rot2.getY();
            } // end for i
            
            // for each gate with valid data, draw a quad spanning the
            // gate's range and azimuth boundaries
            for (i = 0; i < xDim; i++) {
                                
                index = yIndex*xDim+i; // index for data - different from 
                                       // index for coordinates below
                fValue = values[index];
 
                // if value is valid then just assign color, otherwise the
                // gate will be left blank on display
                if (! (mdvVO.isBadValue (fValue) ||  
                       mdvVO.isMissingValue (fValue))) {

                    // get display color for data value
                    thisColor = colorScale.getColorForValue (fValue);
                    // A value with no color in the scale is left blank like a bad value.
                    if (thisColor == null) {
                        continue;
                    
                    }
                    // this point
                    pix = 
                        viewToScreenXform.xform(new Point2D.Double(rot_x1_array[i],
                                                              rot_y1_array[i]),
                                            pix);
                    int x_pix = (int) Math.round(pix.getX());
                    int y_pix = (int) Math.round(pix.getY());
                    // Corners go previous row gate i, previous row gate i+1, current row gate i+1,
                    // current row gate i. This traces the gate outline without the polygon
                    // crossing itself.
                    xPoints[0] = x_pix;
                    yPoints[0] = y_pix;
                    int minx = x_pix;
                    int maxx = x_pix;
                    int miny = y_pix;
                    int maxy = y_pix;

                    // prev row next gate
                    pix = 
                        viewToScreenXform.xform(new Point2D.Double(rot_x1_array[i+1],
                                                              rot_y1_array[i+1]),
                                            pix);
                    x_pix = (int) Math.round(pix.getX());
                    y_pix = (int) Math.round(pix.getY());
                    xPoints[1] = x_pix;
                    yPoints[1] = y_pix;
                    minx = Math.min(minx, x_pix);
                    maxx = Math.max(maxx, x_pix);
                    miny = Math.min(miny, y_pix);
                    maxy = Math.max(maxy, y_pix);

                    // this row next gate
                    pix = 
                        viewToScreenXform.xform(new Point2D.Double(rot_x2_array[i+1],
                                                              rot_y2_array[i+1]),
                                            pix);
                    x_pix = (int) Math.round(pix.getX());
                    y_pix = (int) Math.round(pix.getY());
                    xPoints[2] = x_pix;
                    yPoints[2] = y_pix;
                    minx = Math.min(minx, x_pix);
                    maxx = Math.max(maxx, x_pix);
                    miny = Math.min(miny, y_pix);
                    maxy = Math.max(maxy, y_pix);

                    // this row at point
                    pix = 
                        viewToScreenXform.xform(new Point2D.Double(rot_x2_array[i],
                                                              rot_y2_array[i]),
                                            pix);
                    x_pix = (int) Math.round(pix.getX());
                    y_pix = (int) Math.round(pix.getY());
                    xPoints[3] = x_pix;
                    yPoints[3] = y_pix;
                    minx = Math.min(minx, x_pix);
                    maxx = Math.max(maxx, x_pix);
                    miny = Math.min(miny, y_pix);
                    maxy = Math.max(maxy, y_pix);
                    
                    // only draw gates whose bounding box touches the view
                    if (minx <= dlView.getWidth() && maxx >= 0 &&
                       miny <= dlView.getHeight() && maxy >= 0) {

                        // Draw this gate
                        g2d.setColor (thisColor);
                        g2d.fillPolygon(xPoints, yPoints, 4);
                    }
                    
                    numDisplayPoints++;
                        
                } // end if valid value
                
                
            } // end for i
                    
        } // end for yIndex
        
    } // end render 
    
    // ************************************************************
   
    public CSGroup getCSGroup() {
		// The default group is created once and stored. If creation fails, whatever the superclass
		// holds is returned unchanged.
		if (null == super.getCSGroup()) {
            try {
                CSGroup ourGroup = new ContourGridCSGroup();
                ourGroup.cacheState();
                setCSGroup(ourGroup);
            }
            catch (ConfigException ce) {
                _log.warning("MdvGridRenderer.getCSGroup: " +
                             "Cannot create ContourGridCSGroup:\n" + ce
                             );                
            }
		}
		
        return super.getCSGroup();
	}
    
    // ************************************************************
 
    public static double[] copyArray(double[] destArray, 
                                     double[] srcArray, 
                                     int size) {
        // Copies min(size, destArray.length) entries and logs when it has to truncate. srcArray
        // must hold at least that many. destArray is returned so callers can assign the result
        // back.
        if (destArray.length < size) {
            _log.log (RapLogLevel.DVLPR_WARNING, 
                      "Could not fully copy array.  " +
                      "Destination array is too small, " +
                      "truncating from size " +
                       size + " to " + destArray.length);
            size = destArray.length;
        }
        for (int i = 0; i < size; i++) {
            destArray[i] = srcArray[i]; 
        }
        return destArray;
    }
    
    // ************************************************************

} // end class PolarMdvRenderer
