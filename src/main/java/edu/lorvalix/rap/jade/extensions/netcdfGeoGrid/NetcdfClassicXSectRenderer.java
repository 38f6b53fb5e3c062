package edu.lorvalix.rap.jade.extensions.netcdfGeoGrid;

import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.model.dataaccess.ValueObject;
import edu.lorvalix.rap.jade.model.xsect.XSectDataLayer;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.legend.ColorScale;
import edu.lorvalix.rap.jade.view.renderer.DataLayerRenderer;
import edu.lorvalix.rap.jade.view.renderer.RendererException;
import edu.lorvalix.rap.jade.xform.ModelSpaceCoordinator;
import edu.lorvalix.rap.jade.xform.SpaceType;
import edu.lorvalix.rap.jade.xform.ViewSpaceCoordinator;
import edu.lorvalix.rap.jade.xform.Xform;
import edu.lorvalix.rap.jade.xform.XformFactory;
import edu.lorvalix.rap.jade.xform.XformSpaceSpan;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.transfer.CopySettings;
import edu.lorvalix.rap.util.unit.ConversionException;
import edu.lorvalix.rap.util.unit.Unit;
import edu.lorvalix.rap.util.unit.UnitConverter;
import edu.lorvalix.rap.util.unit.UnitManager;
import edu.lorvalix.rap.util.viewConfig.ConfigSetting;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import ucar.ma2.Array;

/**
 * Renders the NetcdfClassicXSectVO data in a colored grid form. 
 */

public class NetcdfClassicXSectRenderer extends DataLayerRenderer {

    private static final Logger _log =
        Logger.getLogger(NetcdfClassicXSectRenderer.class.getName());

    /**
     * Used only when there is no transform. Altitude maps linearly, with 0 at the bottom and 30000
     * at the top. For example, at 300 px height an altMax of 15000 gives y = 300 - 15000*300/30000
     * = 150.
     */
    private static final float MAX_ALT_FOR_SCALING = 30000f;


   /**
    * The cast fails if the superclass copy returns a different type.
    */
   public Object copy ( CopySettings settings ) throws Exception {
        return ( NetcdfClassicXSectRenderer ) super.copy( settings );
    }

    public void render(DataLayerView dlView, DataLayer layerToRender, Graphics graphics)
                  	      throws RendererException {

        if (layerToRender == null) {
            throw new RendererException("Cannot render a null DataLayer in "+
					"NetcdfClassicXSectRenderer.render(). ");
        }

        // This cast runs before the value-object check, so a layer that is not an XSectDataLayer
        // throws ClassCastException.
        XSectDataLayer xsectLayer = (XSectDataLayer) layerToRender;

        /**
         * If layer has no data (valueObject), we cannot render, so ignore 
         * request.
         */
        ValueObject vo = layerToRender.getValueObject();
        if ( ! (vo instanceof NetcdfClassicXSectVO) ) {
            _log.warning("Cannot render a null or non-NetcdfClassicXSectVO " + 
		      "in NetcdfClassicXSectRenderer.render()  for layer " +
				 layerToRender.getDisplayName() );
            return;
        }

	NetcdfClassicXSectVO netcdfXSectVO = (NetcdfClassicXSectVO) vo;

        ColorScale colorScale = dlView.getCurrentColorScale();
 
        if ( colorScale == null ) {
           _log.warning("Cannot draw DataLayer " +
                        layerToRender.getDisplayName() +
                        " because a color scale has not been " +
                        "set on the View.  In NetcdfClassicXSectRenderer.render().");
            return;
        }

        /**
         * Get the number of cells in the X and Z dimension. Cells will be drawn
	 * centered on the vlevel, but will be drawn from 0.5*deltaVLevel above
	 * and below.
         */
        int xCount = netcdfXSectVO.getNumSamplePts();
        int zCount = netcdfXSectVO.getNumVLevels();

	// Row 0 reads vlevels[1], so at least two levels are needed.
	if ( zCount < 2 ) {
    	    _log.log(RapLogLevel.DVLPR_WARNING, getId()+": Cannot render in " +
	        "NetcdfClassicXSectRenderer.render() with < 2 vlevels.");
	    return;
	}

	/**
	 * Vlevels arrays
	 */
	float[] vlevels = netcdfXSectVO.getVLevels();

        /**
         * Get a reference to the data.
         */
        Array[] dataArrays = netcdfXSectVO.getDataArrays().toArray(new Array[0]);
        if (dataArrays.length != getExpectedArrayCount()) {
            _log.warning("NetcdfClassicXSectRenderer " + getId() + ": Cannot " +
                "render in NetcdfClassicXSectRenderer.render() when " +
                "dataArrays size != " + getExpectedArrayCount());
            return;
        }
        // getValue reads 3-D data as (z, 0, x) and 4-D data as (0, z, 0, x). Any other rank would
        // not match those indexes.
        int dataArrayDimCount = dataArrays[0].getShape().length;
        if (dataArrayDimCount < 3 || dataArrayDimCount > 4) {
            _log.warning("NetcdfClassicXSectRenderer " + getId() + ": Cannot " +
                "render in NetcdfClassicXSectRenderer.render() when " +
                "dataArray has " + dataArrayDimCount + " dimensions; expected " +
                "3 or 4 dimensions.");
            return;
        }

	/**
	 * Get the conversion for altitude. All altitude values are in Km units.
	 */
	UnitConverter altConverter = null;
	// If conversion fails, altConverter stays null and the kilometre values are transformed
	// without conversion.
	try {
	   altConverter = UnitConverter.createConverter
	       (Unit.KILOMETERS_UNIT, xsectLayer.getAltitudeUnits());
	} catch (ConversionException ce) {
	    _log.warning("NetcdfClassicXSectRenderer.render - could not convert "+
		"altitude units: " + ce);
	}

	/**
	 * Get the conversion for the actual data value.
	 */
	UnitConverter[] dataConverters = new UnitConverter[0];
	// If this fails, the array stays empty and getValue returns raw data values.
	try {
	    dataConverters = getDataToViewConverters(netcdfXSectVO);
	} catch (Exception exc) {
	    _log.warning("NetcdfClassicXSectRenderer.render - could not convert "+
		"data units: " + exc);
	}


	ViewSpaceCoordinator vsc = dlView.getViewSpaceCoordinator();
	ModelSpaceCoordinator msc = layerToRender.getModelSpaceCoordinator();
	Xform xformToUse = null;
	// If either coordinator is missing, there is no transform and rows are placed by
	// MAX_ALT_FOR_SCALING instead.
	if ( vsc != null && msc != null )
	    xformToUse = XformFactory.getInstance().createXform
		( msc, vsc,
		  new XformSpaceSpan(  SpaceType.MODEL, SpaceType.SCREEN ) );

        /**
         * Render each cell in the grid.
         */
	Dimension dlViewSize = dlView.getSize();

	/**
	 * The width of the cells in SCREEN space is simply
	 * the width of the widget, broken up into xCount
	 * number of pieces. Cells all have a width of
	 *   widgetWidth / numXCells
	 *
	 * The height of a cell is based on the delta between
	 * the altitudes, which may be different, depending upon
	 * the vlevels types. 
	 *
	 * In all cases of altitude, points are intended to be
	 * centered at the vlevel value. So points are drawn
	 * from 0.5*deltaVLevel above and 0.5*deltaVLevel
	 * below.
	 */
	double cellWidth = dlViewSize.getWidth() / xCount;
	
	// These points are reused as destinations on every row, which avoids allocating new ones per
	// cell.
	Point2D.Double tempPoint = new Point2D.Double();
	Point2D.Double altMinPoint = new Point2D.Double();
	Point2D.Double altMaxPoint = new Point2D.Double();
	float altCenter, altMin, altMax;

        for (int z = 0; z < zCount; z++) {

	    /**
	     *  The altitude center is constant for this particular z value
	     */
	    altCenter = vlevels[z];

	    /**
	     * Get the lower bound of the altitude, which is where
	     * the cell is to be drawn. For the first point, just
	     * use half the delta.
	     */
	    altMin = 0;
	    altMax = 0;

	    // Each cell reaches halfway to its neighbouring levels, so adjacent cells share an edge.
	    // With vlevels 1, 2, 4: z=0 covers 0.5..1.5, z=1 covers 1.5..3, and z=2 covers 3..5. The
	    // end cells reuse the spacing to their single neighbour.
	    if ( z == 0 ) {
		float nextAlt = vlevels[z+1];
		altMin = altCenter - 0.5f * (nextAlt - altCenter);
		altMax = altCenter + 0.5f * (nextAlt - altCenter);
	    }
	    else if ( z == zCount - 1 ) {
		float prevAlt = vlevels[z-1];
		altMin = altCenter - 0.5f * (altCenter - prevAlt);
		altMax = altCenter + 0.5f * (altCenter - prevAlt);
	    }
	    else {
		float prevAlt = vlevels[z-1];
		float nextAlt = vlevels[z+1];
		altMin = altCenter - 0.5f * (altCenter - prevAlt);
		altMax = altCenter + 0.5f * (nextAlt   - altCenter);
	    }
	    
	    if ( altConverter != null ) {
		altMin = (float)altConverter.convert( altMin );
		altMax = (float)altConverter.convert( altMax );
	    }

	    if ( xformToUse != null ) {    
		tempPoint.setLocation( 0, altMin );
		altMinPoint = xformToUse.xform( tempPoint, altMinPoint );
		
		tempPoint.setLocation( 0, altMax );
		altMaxPoint = xformToUse.xform( tempPoint, altMaxPoint );
	    }

	    int minY = 0;
	    int maxY = 0;
	    int realMinY = 0; 
	    int realMaxY = 0;

	    if ( xformToUse != null ) {
		// Screen y grows downward, so the higher altitude gives the smaller y. The swap keeps the
		// height non-negative when a transform flips the axis.
		realMinY = (int)(altMaxPoint.getY() + 0.5);
		realMaxY = (int)(altMinPoint.getY() + 0.5);

		if ( realMaxY < realMinY ) {
		    int tempMaxY = realMaxY;
		    realMaxY = realMinY;
		    realMinY = tempMaxY;
		}
	    }
	    else {
		minY = (int)(dlViewSize.getHeight() - altMax *
		    dlViewSize.getHeight() / MAX_ALT_FOR_SCALING + 0.5);
		maxY = (int)(dlViewSize.getHeight() - altMin *
		    dlViewSize.getHeight() / MAX_ALT_FOR_SCALING + 0.5);
	    }

	    /**
             * Render each cell in the current row.
             */
            for (int x = 0; x < xCount; x++) {

		/**
		 * Find the bounds of the cell. This is simply
		 * x * width, and (x+1) * width, but the cell edges
		 * should utilize the entire screen space, as well as
		 * avoid edges that should not overlap, but do because
		 * of double==>int rounding issues. So by fixing to the
		 * xRight edge, a pixel of the right edge of this cell
		 * will be drawn if it is on the boundary of the left edge of
		 * the next cell.
		 */
		int xLeft = (int)(x * cellWidth + 0.5);
		// Both edges are rounded from the exact position, so neighbouring cells meet without gaps.
		// With 500 px and 3 columns (166.67 each), the edges are 0|167|333|500 and the widths are
		// 167, 166, 167.
		int xRight = (int)((x+1) * cellWidth + 0.5);

		/**
		 * Get the value at this point
		 */
		float fValue = getValue
		    (dataArrays, dataConverters, xsectLayer, dataArrayDimCount, z, x);

                /**
                 * Scale the value and get the color corresponding to this
                 * value.
                 */
                Color color = colorScale.getColorForValue(fValue);
                graphics.setColor(color);

		// A null color leaves the cell unpainted, so the background shows through.
		if (color != null) {
		    if ( xformToUse != null ) {
			graphics.fillRect((int)(x * cellWidth + 0.5),
 		               realMinY,
			       xRight - xLeft,
			       realMaxY - realMinY);
		    }
		    else {
			graphics.fillRect((int)(x * cellWidth + 0.5),
 		               minY,
			       xRight - xLeft,
			       maxY - minY);
		    }
		}

            }
        }
    }

    /**
     * Gets the expected number of arrays for this data type.
     */
    protected int getExpectedArrayCount() {
        // Subclasses that expect more arrays must also override getValue, which reads only
        // dataArrays[0].
        return 1;
    }

    /**
     * Returns the value at the requested location, converted to view units
     * when a converter is available. The returned value should only represent
     * a single scalar value.
     */
    protected float getValue(Array[] dataArrays, UnitConverter[] dataConverters,
	XSectDataLayer xsectLayer, int dataArrayDimCount, int zIndex, 
        int xIndex) {
        float value = Float.NaN;
        if (dataArrayDimCount == 3) {
            value = dataArrays[0].getFloat(dataArrays[0].getIndex().set(zIndex, 0, xIndex));
        }
        else {
            value = dataArrays[0].getFloat(dataArrays[0].getIndex().set(0, zIndex, 0, xIndex));
        }
	// Only the first converter is applied, matching the single array read above.
	if ( dataConverters.length > 0 )
	    value = (float)dataConverters[0].convert(value);
        return value;
    }

    /**
     * Get the conversion to be done to the raw data for the map into view units.
     * 
     * <p>The desired view units are taken from the Config Setting
     * "cs_netcdf_view_units_symbol" of this renderer's ConfigSettingGroup, whose
     * value is the symbol of the desired units.
     *
     * <p>The data units used are set from the data arrays themselves, which know
     * their units.
     *
     * <p>This method can be overridden to use another Config Setting, or to assume
     * certain units from a netcdf file.
     */
    protected UnitConverter[] getDataToViewConverters(NetcdfClassicXSectVO netcdfXSectVO)
	throws Exception {
	// Returns an empty array when there is no group, no setting, or an unknown view symbol. Unit
	// strings the manager does not recognise are skipped. A failed createConverter propagates to
	// the caller.
	List<UnitConverter> converterList = new ArrayList<UnitConverter>();
	if ( getCSGroup() == null )
	    return new UnitConverter[0];
        ConfigSetting viewUnitsSymbolCS =
            getCSGroup().getConfigSetting("cs_netcdf_view_units_symbol");
        if(viewUnitsSymbolCS == null)
            return new UnitConverter[0];

	UnitManager unitMgr = JAMLocator.getJAMLocator().getJAM(getJAMId()).getUnitManager();

	Unit viewUnits = unitMgr.getUnit(viewUnitsSymbolCS.getSelectedValue());
	if ( viewUnits == null )
	    return new UnitConverter[0];
	
	Unit dataUnits = null;
	for ( String dataUnitStr : netcdfXSectVO.getDataArraysUnits() ) {
	    dataUnits = unitMgr.getUnit( dataUnitStr );
	    if ( dataUnits != null )
		converterList.add(UnitConverter.createConverter(dataUnits, viewUnits));
	}
	if ( converterList.isEmpty() ) 
	    _log.log(RapLogLevel.WARNING, getClass().getName() +
		": getDataToViewConverters (for id = " + getId() +
		") could not determine either data or view units.  " +
		"Rendering as is. ");

	return converterList.toArray(new UnitConverter[0]); 
    }    
}
