package edu.lorvalix.rap.jade.extensions.mdv.view;

import edu.lorvalix.rap.jade.extensions.mdv.model.MdvVO;
import edu.lorvalix.rap.jade.extensions.mdv.model.MdvVOImpl;
import edu.lorvalix.rap.jade.extensions.mdv.model.MdvXSectDataLayer;
import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.legend.ColorScale;
import edu.lorvalix.rap.jade.view.renderer.RendererException;
import edu.lorvalix.rap.jade.view.util.ContourGridCSGroup;
import edu.lorvalix.rap.jade.xform.AffineXform;
import edu.lorvalix.rap.jade.xform.CompositeXform;
import edu.lorvalix.rap.jade.xform.ModelSpaceCoordinator;
import edu.lorvalix.rap.jade.xform.Space;
import edu.lorvalix.rap.jade.xform.SpaceType;
import edu.lorvalix.rap.jade.xform.ViewSpaceCoordinator;
import edu.lorvalix.rap.jade.xform.Xform;
import edu.lorvalix.rap.jade.xform.XformFactory;
import edu.lorvalix.rap.jade.xform.XformSpaceSpan;
import edu.lorvalix.rap.mdv.core.FieldHdr;
import edu.lorvalix.rap.mdv.core.MasterHdr;
import edu.lorvalix.rap.mdv.core.Mdv;
import edu.lorvalix.rap.util.geo.GeoConstants;
import edu.lorvalix.rap.util.greatCircle.RouteSegment;
import edu.lorvalix.rap.util.log.LoggerUtils;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.transfer.CopySettings;
import edu.lorvalix.rap.util.unit.AtomicUnitType;
import edu.lorvalix.rap.util.unit.ConversionException;
import edu.lorvalix.rap.util.unit.UnitConverter;
import edu.lorvalix.rap.util.viewConfig.CSGroup;
import edu.lorvalix.rap.util.viewConfig.ConfigException;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.util.logging.Logger;

/**
 * Renders a XSectMdvData.
 *
 */
public class XSectMdvGridRenderer extends MdvGridRenderer {
    private static final Logger _log =
        Logger.getLogger(XSectMdvGridRenderer.class.getName());

    /**
     * This is the altitude drawn at the top edge of the view when no grid-to-screen transform is
     * available. Higher altitudes land above the view.
     */
    private static final float MAX_ALT_FOR_SCALING = 30000;
    
    /**
     * This radius is used in the curvature correction slant^2 / (2 * radius). It must be in the
     * same units as the grid's slant range.
     */
    private static final double PSEUDO_RADIUS = 8533.0;
    private static final double DEG_TO_RAD = Math.PI / 180.0;
    
    public static final String XSECTMDVRENDERER_ELEMENT =
        "XSectMdvGridRenderer";

    @Override
    public Object copy(CopySettings settings) throws Exception {
        // The cast makes copy throw ClassCastException unless super.copy returns an
        // XSectMdvGridRenderer.
        return (XSectMdvGridRenderer)super.copy(settings);
    }

    /**
     * Renders the cross section layer as a cartesian or RHI section.
     */
    @Override
    public void render(DataLayerView dlView, DataLayer layerToRender,
                       Graphics graphics) throws RendererException {

        // This check precedes the casts to MdvXSectDataLayer below.
        if (!(layerToRender instanceof MdvXSectDataLayer)) {
            throw new RendererException("Cannot render a " +
                                        layerToRender.getClass().getName() +
                                        " when expecting a MdvXSectDataLayer " +
                                        "in XSectMdvGridRenderer.render(). ");
        }

        CSGroup csGroup = dlView.getCSGroup();
        /*
         * Return immediately if the csgroup is non-blocking.
         */
        if (null != csGroup && csGroup.getBlockingStatus() == CSGroup.NON_BLOCKING) {
            return;
        }

        ContourGridCSGroup mdvCSGroup = (null == csGroup) ? null :
            (ContourGridCSGroup)csGroup.getCSGroup("csg_contourGrid");

        if (mdvCSGroup == null) {
            _log.log(RapLogLevel.DVLPR_WARNING, "Cannot render without the " +
                     "correct CSGroup in XSectMdvGridRenderer.render() " +
                     " for layer " + layerToRender.getDisplayName());
            return;
        }

        MdvXSectDataLayer xsectLayer = (MdvXSectDataLayer)layerToRender;
        MdvVO mdvVO = xsectLayer.getMdvXSectVO();
        if (mdvVO == null) {
            _log.log(RapLogLevel.DVLPR_WARNING, "Cannot render a null MdvXSectVO " +
                                    "in XSectMdvGridRenderer.render() " +
                                    " for layer " + layerToRender.getDisplayName());
           return;
        }

        ColorScale colorScale = dlView.getCurrentColorScale();
        
        String gridRenderingStyle = null;
        try {
            gridRenderingStyle = mdvCSGroup.getGridRenderingStyle();

            // The style is read before this check, so a ConfigException from either call ends
            // rendering.
            if (!mdvCSGroup.isRenderingNormalGrid()) {
                return;
            }
        }
        catch (ConfigException e) {
            LoggerUtils.logStackTrace(_log, e);
            return;
        }

        // A missing colour scale stops rendering only when the style is something other than
        // "None".
        if (colorScale == null && !gridRenderingStyle.equals("None")) {
            _log.info("Cannot draw MdvXSectDataLayer " +
                      layerToRender.getDisplayName() +
                      " because a color scale has not been set on the View. " +
                      " In XSectMdvGridRenderer.render().");
            return;
        }
        
        // is the cross section cart or RHI?
        if (mdvVO.getFieldHeader().getVlevelType() == Mdv.VERT_TYPE_AZ) { // RHI
            drawRhiXSect((Graphics2D) graphics, dlView, layerToRender, xsectLayer, mdvVO, colorScale);
        }
        else { // cart
            drawCartXSect((Graphics2D) graphics, dlView, layerToRender, xsectLayer, mdvVO, colorScale);
        }
    }
    
    /**
     * Draw a cartesian cross section
     * @param graphics the graphics to draw with
     * @param dlView the data layer view that this layer will be rendered in
     * @param layerToRender the data layer to render
     * @param xsectLayer the xsect data layer
     * @param mdvVO the current mdv
     * @param colorScale the color scale to use for drawing the data
     */
    private void drawCartXSect(Graphics2D graphics, DataLayerView dlView, 
                               DataLayer layerToRender, MdvXSectDataLayer xsectLayer, 
                               MdvVO mdvVO, ColorScale colorScale) throws RendererException  {
        
        float[] planeData = mdvVO.getValuesAsFloatArray();
        if (planeData == null || planeData.length == 0) {
            throw new RendererException("Cannot render in XSectMdvGridRenderer.drawCartXSect() " +
                                        "since there is no plane data.");
        }

        int xCount =  mdvVO.getXCount();
        int zCount =  mdvVO.getZCount();
        
        // The loop reads vlevels[z + 1] at z == 0 and vlevels[z - 1] at the top. This check
        // requires at least two levels.
        if (zCount < 2) {
            _log.log(RapLogLevel.DVLPR_WARNING, getId() +
                     ": Cannot render in XSectMdvGridRenderer.drawCartXSect() " +
                     "with < 2 vlevels.");
            return;
        }

        float[] vlevels = (float[]) mdvVO.getValues(MdvVO.ALTITUDE_AXIS_NAME);
        UnitConverter converter = null;
        // A converter is built only when the layer's altitude unit is a single length type.
        // Otherwise altitudes stay in the data's own units.
        if(xsectLayer.getAltitudeUnits().getUnitType().getAtomicTypes().length == 1 && 
           xsectLayer.getAltitudeUnits().getUnitType().getAtomicTypes()[0] ==  AtomicUnitType.LENGTH_AUT){
            try {
                converter =  UnitConverter.createConverter(mdvVO.getUnit(MdvVO.ALTITUDE_AXIS_NAME), 
                        								   xsectLayer.getAltitudeUnits());
            }
            catch (ConversionException ce) {
                // Don't throw. The altitudes are left unconverted
                _log.warning("XSectMdvGridRenderer.drawCartXSect() - could not convert altitude units: " + ce);
            }
        }

        ViewSpaceCoordinator vsc = dlView.getViewSpaceCoordinator();
        ModelSpaceCoordinator msc = layerToRender.getModelSpaceCoordinator();
        Xform xformToUse = null;
        if (vsc != null && msc != null ) {
        	xformToUse = XformFactory.getInstance().createXform(
        								msc, vsc,
                                        new XformSpaceSpan(SpaceType.GRID,
                                                           SpaceType.SCREEN));
        }
        
        
        // When a grid-to-screen transform exists, renderNonLinear draws the whole section and the
        // rectangle loop below is skipped. That loop runs only when either coordinator is missing.
        if (xformToUse != null) {
        	renderNonLinear(graphics, dlView, colorScale, xCount, zCount, 
        					planeData, ((MdvVOImpl)mdvVO).getBadValue(), 
        					((MdvVOImpl)mdvVO).getMissingValue(),
        					xformToUse);
        	return;
        }
        
        // draw the XSect by drawing each cell as a rect. We get the width from the dlview, and 
        // the height based on the vlevels. We use the height at each vlevel as the center of the 
        // cell and the altitude level in between are supposed to be the edges. However the 
        // vlevels could be of unequal distance so we find the cell edges by finding the
        // altitude halfway between each of the vlevels, using the distance between the vlevel
        // and its neighbor to find the edges of a vlevel's cell. We take the top edge of cell 
        // number zCount - 1 to be the same as the center height and the bottom edge of cell number 
        // zero to be the same as the center height. We also don't scale the altitude between the 
        // zeroth and the topmost cell edges
        
        Dimension dlViewSize = dlView.getSize();
        double cellWidth = dlViewSize.getWidth()/xCount;
        Point2D.Double tempPoint = new Point2D.Double();
        Point2D.Double altMinPoint = new Point2D.Double();
        Point2D.Double altMaxPoint = new Point2D.Double();
        // Each level is the centre of its cell, and cell edges lie halfway to the neighbouring
        // levels. The outermost edges mirror the nearest gap. For levels 1, 2 and 4, the cells are
        // 0.5..1.5, 1.5..3 and 3..5.
        for (int z = 0; z < zCount; z++) { 
            
            float altCenter = vlevels[z];
            float altMin = 0; // scaled with the same factor as the values in vlevels[]
            float altMax = 0; // scaled
            if (z == 0) {
                float nextAlt = vlevels[z + 1];
                altMin = altCenter - 0.5f*(nextAlt - altCenter);
                altMax = altCenter + 0.5f*(nextAlt - altCenter);
            }
            else if (z == zCount - 1) {
                float prevAlt = vlevels[z - 1];
                altMin =  altCenter - 0.5f*(altCenter - prevAlt);
                altMax =  altCenter + 0.5f*(altCenter - prevAlt);

            } else {
               float prevAlt = vlevels[z - 1];
               float nextAlt = vlevels[z + 1];
               altMin =  altCenter - 0.5f*(altCenter - prevAlt);
               altMax =  altCenter + 0.5f*(nextAlt - altCenter);
            }

            // Edges are computed in data units first and then converted one at a time.
            if (converter != null) {
                altMin = (float)converter.convert(altMin);
                altMax = (float)converter.convert(altMax);
            }
            
            if (xformToUse != null) {
            	// only transform the altitudes
            	tempPoint.setLocation(0, altMin);
            	altMinPoint = xformToUse.xform(tempPoint, altMinPoint);
            	tempPoint.setLocation(0, altMax);
            	altMaxPoint = xformToUse.xform(tempPoint, altMaxPoint);
            }
            
            
            int minY = 0, maxY = 0;
            int realMinY = 0, realMaxY = 0;
            if (xformToUse != null) {
            	realMinY =  (int)(altMaxPoint.getY() + 0.5);
            	realMaxY =  (int)(altMinPoint.getY() + 0.5);
            	if (realMaxY < realMinY) {
            		// look at the min and max heights in terms of screen altitude so one pixel rects will be ok
            		int tempMaxY = realMaxY;
            		realMaxY = realMinY;
            		realMinY = tempMaxY;
            	}
            } else {
            	// Without a transform, altitude 0..MAX_ALT_FOR_SCALING maps linearly onto the view
            	// from bottom to top. Screen y grows downward, so altMax gives the upper edge.
            	// With height 600 and altMax 15000, minY is 300.
            	minY = (int)(dlViewSize.getHeight() - (altMax * dlViewSize.getHeight()/MAX_ALT_FOR_SCALING) + 0.5);
            	maxY =  (int)(dlViewSize.getHeight() - (altMin * dlViewSize.getHeight()/MAX_ALT_FOR_SCALING) + 0.5);
            }
            for (int x = 0; x < xCount; x++) {
                // The plane is row-major by level, with xCount values per level.
                int index = (z * xCount) + x;
                float fValue = planeData[index];
                if (mdvVO.isBadValue(fValue) || mdvVO.isMissingValue(fValue)) {
                    continue;
                }
                Color color = colorScale.getColorForValue(fValue);
                graphics.setColor(color);
                // A null colour means the value is below the low end of the colour scale, so the
                // cell stays undrawn.
                if (color == null) {
                    // it's below the low end of the color scale. Not rendered
                    continue;
                }
                // Each edge is rounded separately, so neighbouring cells share a pixel edge even
                // when cellWidth is fractional.
                int xLeft = (int)(x * cellWidth +  0.5);
                int xRight = (int)((x + 1) * cellWidth +  0.5);
                graphics.fillRect((int) (x * cellWidth + 0.5), 
                			minY, 
                			xRight - xLeft, 
                			maxY - minY);
            }
        }
    }

    /**
     * Draw an Range Height Indicator cross section
     * @param graphics the graphics to draw with
     * @param dlView the data layer view that this layer will be rendered in
     * @param layerToRender the data layer to render
     * @param xsectLayer the cross section data layer to use
     * @param mdvVO the current mdv
     * @param colorScale the color scale to use for drawing the data
     */
    private void drawRhiXSect(Graphics graphics, DataLayerView dlView, 
                               DataLayer layerToRender, MdvXSectDataLayer xsectLayer, 
                               MdvVO mdvVO, ColorScale colorScale) throws RendererException  {
        
        MasterHdr master_hdr = mdvVO.getMasterHeader();
        FieldHdr field_hdr = mdvVO.getFieldHeader();
        //compute the output grid
        float [] planeData = mdvVO.getValuesAsFloatArray(); 
        if (planeData == null || planeData.length == 0) {
            throw new RendererException("Cannot render in XSectMdvGridRenderer.drawRhiXSect() " +
                                        "since there is no plane data.");
        }
        
        dlView.getViewSpaceCoordinator().getSpace(SpaceType.SCREEN);

        ModelSpaceCoordinator msc = layerToRender.getModelSpaceCoordinator();
        Space model_space = msc.getSpace(SpaceType.MODEL);

        // compute the extent of the model in model dimensions
        
        RouteSegment segment = xsectLayer.getPath().getRouteSegments()[0];
        double twoRad = 2*PSEUDO_RADIUS;
        // Element 0 is used as the range from the sensor. Only the first route segment is used,
        // and the larger endpoint range becomes the model's x extent.
        double [] r_theta1 = GeoConstants.latLonToRTheta(master_hdr.getSensorLat(), master_hdr.getSensorLon(),
        	segment.getLat1(), segment.getLon1());
        double [] r_theta2 = GeoConstants.latLonToRTheta(master_hdr.getSensorLat(), master_hdr.getSensorLon(),
        	segment.getLat2(), segment.getLon2());
        
		double model_x_extent = Math.max(r_theta1[0], r_theta2[0]);
                                                                                                                                       
        
        ViewSpaceCoordinator vsc = dlView.getViewSpaceCoordinator();                                                                                                                   
        ModelSpaceCoordinator msc_off = layerToRender.getModelSpaceCoordinator();                                                                                                          
        // This maps the model box from (0,0) to (x extent, model y extent) onto the layer's world
        // extent.
        AffineXform model2WorldXform = new AffineXform(
                            new Point2D.Double(0,0),
        					new Point2D.Double(model_x_extent, model_space.getYExtent()),
                    		msc_off.getSpace(SpaceType.WORLD).getOrigin(),
                    		msc_off.getSpace(SpaceType.WORLD).getMaxExtent());

        model2WorldXform.setSpan(new XformSpaceSpan(SpaceType.MODEL, SpaceType.WORLD));
                                                                                                                                       
        Xform world2ScreenXform = XformFactory.getInstance().createXform(
                            msc_off, vsc,
                            new XformSpaceSpan(SpaceType.WORLD,
                                                       SpaceType.SCREEN));

        // The transforms are added model-to-world first and world-to-screen second, following the
        // MODEL to WORLD to SCREEN chain.
        CompositeXform compositeXform = new CompositeXform();
        compositeXform.addXform(model2WorldXform);
        compositeXform.addXform(world2ScreenXform);
       
        int nx = field_hdr.getNx();
        // These arrays hold bin edges rather than centres, so each has one more entry than there
        // are bins along its axis.
        double[] elevLimit = new double[field_hdr.getNy()+1];
        double[] slant = new double[nx+1];
        double[] htcorr = new double[nx+1];
        double[][] ht = new double[field_hdr.getNy()+1][nx+1];
        double[][] range = new double[field_hdr.getNy()+1][nx+1];
        double twiceRad = twoRad;
        double radarHt = master_hdr.getSensorAltitude();
      
        // include the bin limits
        
        elevLimit[0] =  field_hdr.getGridMinY() - 0.5* field_hdr.getGridDy();
        for (int ii=0; ii<field_hdr.getNy(); ii++){
          elevLimit[ii+1] =  elevLimit[ii] +  field_hdr.getGridDy();
        }
        
        slant[0] =  field_hdr.getGridMinX() - 0.5* field_hdr.getGridDx();
        for (int jj=0; jj<nx; jj++){
          slant[jj+1] =  slant[jj] + field_hdr.getGridDx();
        }                
        
        // height correction for the earth's curvature:
        
        for (int jj=0; jj<=nx; jj++) { 
          // For a slant of 100, the correction is 10000 / 17066, about 0.59, added to the beam
          // height.
          htcorr[jj] = (slant[jj] * slant[jj]) / twiceRad;
        }
          
        for (int ii=0; ii<=field_hdr.getNy(); ii++) {
          double sinel = Math.sin(DEG_TO_RAD*elevLimit[ii]);
          double cosel = Math.cos(DEG_TO_RAD*elevLimit[ii]);
          for (int jj=0; jj<=field_hdr.getNx(); jj++) { 
                // Elevations are in degrees. Range is the horizontal distance. Height is the beam
                // height plus the curvature correction plus the sensor altitude.
                range[ii][jj] = slant[jj]*cosel;
                ht[ii][jj] = slant[jj]*sinel + htcorr[jj] + radarHt;
          }
        }         
        
        UnitConverter converter = null;
        if(xsectLayer.getAltitudeUnits().getUnitType().getAtomicTypes().length == 1 && 
           xsectLayer.getAltitudeUnits().getUnitType().getAtomicTypes()[0] ==  AtomicUnitType.LENGTH_AUT){
            try {
                converter =  UnitConverter.createConverter(mdvVO.getUnit(MdvVO.ALTITUDE_AXIS_NAME), 
                        								   xsectLayer.getAltitudeUnits());
            }
            catch (ConversionException ce) {
                // Don't throw. The altitudes are left unconverted
                _log.warning("XSectMdvGridRenderer.drawRhiXSect() - could not convert altitude units: " + ce);
            }
        }
        
        // draw the section
         
        Point2D.Double model_point = new Point2D.Double();
        // Screen corners are computed once per edge vertex and shared by neighbouring cells.
        // Adjacent polygons therefore meet at identical pixels.
        Point2D.Double[][] screen_pts = new Point2D.Double[field_hdr.getNy()+1][nx+1];
        for (int ii=0; ii<=field_hdr.getNy(); ii++) {
          for (int jj=0; jj<=nx; jj++) {
          	// Only heights are converted; range stays in data units. Each converted value is
          	// narrowed to float.
          	if (converter != null) {
            	ht[ii][jj]  = (float)converter.convert(ht[ii][jj]);
            }
            model_point.setLocation(range[ii][jj], ht[ii][jj]);
            screen_pts[ii][jj] = new Point2D.Double();
            screen_pts[ii][jj] = compositeXform.xform(model_point, screen_pts[ii][jj]);
          }
        }  
            
        int num_points = 4;
        int[] x_pts = new int[num_points];
        int[] y_pts = new int[num_points];
        for (int ii=0; ii<field_hdr.getNy(); ii++) {
            for (int jj=0; jj<nx; jj++) {
                
                // The data is row-major, with one row of nx slant bins per elevation.
                int index = (ii*field_hdr.getNx()) + jj;
                float data_value = planeData[index];
                if (mdvVO.isBadValue(data_value) ||
                               mdvVO.isMissingValue(data_value)) {
                    continue;
                }
                Color color = colorScale.getColorForValue(data_value);
                if (color == null) {
                    // it's below the low end of the color scale. Not rendered
                    continue;
                }
                graphics.setColor(color);
                // define the polygon

                x_pts[0] = (int)(screen_pts[ii][jj].x + 0.5);
                y_pts[0] = (int)(screen_pts[ii][jj].y + 0.5);
                x_pts[1] = (int)(screen_pts[ii+1][jj].x + 0.5);
                y_pts[1] = (int)(screen_pts[ii+1][jj].y + 0.5);
                x_pts[2] = (int)(screen_pts[ii+1][jj+1].x + 0.5);
                y_pts[2] = (int)(screen_pts[ii+1][jj+1].y + 0.5);
                x_pts[3] = (int)(screen_pts[ii][jj+1].x + 0.5);
                y_pts[3] = (int)(screen_pts[ii][jj+1].y + 0.5);        
                // The corners go round the cell in order: (ii,jj), (ii+1,jj), (ii+1,jj+1),
                // (ii,jj+1). This keeps the quadrilateral from crossing itself.
                graphics.fillPolygon(x_pts, y_pts, num_points);
                }
         }
       
    }  
}
