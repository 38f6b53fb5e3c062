package edu.lorvalix.rap.jade.extensions.mdv.view;

import edu.lorvalix.rap.jade.extensions.mdv.model.SimpleMdvXSectVO;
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
import edu.lorvalix.rap.mdv.core.Field;
import edu.lorvalix.rap.mdv.core.FieldData;
import edu.lorvalix.rap.mdv.core.Float32Data;
import edu.lorvalix.rap.mdv.core.MdvVsect;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.transfer.CopySettings;
import edu.lorvalix.rap.util.unit.ConversionException;
import edu.lorvalix.rap.util.unit.Unit;
import edu.lorvalix.rap.util.unit.UnitConverter;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.geom.Point2D;
import java.util.logging.Logger;

/**
 * Render xsect planes as solid boxes in vlevel space.
 *
 */
public class SimpleXSectMdvGridRenderer extends DataLayerRenderer 
{
    private static final Logger _log = Logger.getLogger( SimpleXSectMdvGridRenderer.class.getName() );

    /**
     * Fallback vertical scale used when no transform exists: altitude 0 sits at the bottom of the
     * view and this value at the top.
     */
    private static final float MAX_ALT_FOR_SCALING = 30000;

    /** Name of the element. This is the XML "Tag" for this class. */
    public static final String XSECTMDVRENDERER_ELEMENT = "SimpleXSectMdvGridRenderer";


    /**
     * Copy this object
     */
    public Object copy( CopySettings settings ) throws Exception
    {
	return (SimpleXSectMdvGridRenderer)super.copy( settings );
    }

    
    public SimpleXSectMdvGridRenderer() 
    {
    }


    public void render( DataLayerView dlView, DataLayer layerToRender, Graphics graphics ) 
	throws RendererException 
    {
	if (layerToRender == null) {
	    throw new RendererException(  "Cannot render a null DataLayer in SimpleXSectMdvGridRenderer.render(). " );
	}

	// The layer must be an XSectDataLayer; this cast comes before any type check.
	XSectDataLayer xsectLayer = (XSectDataLayer)layerToRender;

	ValueObject vo = layerToRender.getValueObject();
	// instanceof is false for null, so a null value object is logged and skipped as well.
	if (!(vo instanceof SimpleMdvXSectVO) ) {
	    _log.warning("Cannot render a null or non-SimpleMdvXSectVO in SimpleXSectMdvGridRenderer.render() " +
		 " for layer " + layerToRender.getDisplayName());
	    return;
	}
	SimpleMdvXSectVO robMdvXSectVO = (SimpleMdvXSectVO)vo;


	ColorScale colorScale = dlView.getCurrentColorScale();
	if ( colorScale == null ) {
	    _log.warning( "Cannot draw DataLayer " + layerToRender.getDisplayName() +
		 " because a color scale has not been set on the View.  " +
		 "In SimpleXSectMdvGridRenderer.render()." );
	    return;
	}


	MdvVsect vsect = robMdvXSectVO.getMdvVsect();
	if (vsect.getFields().size() != 1) {
	    _log.warning( "SimpleXSectMdvGridRenderer.render() - the # of Mdv Fields is != 1.  Dunno what to do " + 
		 " for layer " + layerToRender.getDisplayName());
	    return;
	}

	Field field = vsect.getField(0);
	FieldData fieldData = field.getData();

	if (!(fieldData instanceof Float32Data)) {
	    _log.warning( "SimpleXSectMdvGridRenderer.render(): the data must be Float32Data " + 
		 "for layer " + layerToRender.getDisplayName());
	    return;
	}
	Float32Data float32Data = (Float32Data)fieldData;

	int xCount = vsect.getSamplePts().size();
	// Each vlevel's band reaches half-way to its neighbours, so at least two vlevels are needed.
	int zCount = field.getFieldHeader().getNz();

	if (zCount < 2) {
	    _log.log(RapLogLevel.DVLPR_WARNING, getId() + ": " + "Cannot render in SimpleXSectMdvGridRenderer.render() with < 2 vlevels.");
	    return;
	}

	float[] vlevels = field.getVlevelHeader().getVlevelParams();

	// If non-null, I convert the units of vlevels, vertical heights (y values) from disk
	// units to the altitude units of the layer.
	UnitConverter converter = null;
	// Vlevels are treated as kilometres. If no converter can be made, altitudes stay in
	// kilometres.
	try {
	    converter = UnitConverter.createConverter(Unit.KILOMETERS_UNIT,xsectLayer.getAltitudeUnits());
	} catch (ConversionException ce) {
	    _log.warning("SimpleXSectMdvGridRenderer.render - could not convert altitude units: " + ce);
	}

	// Get the Xform we'll use for converting altitude to screen space.
	ViewSpaceCoordinator vsc = dlView.getViewSpaceCoordinator();
	ModelSpaceCoordinator msc = layerToRender.getModelSpaceCoordinator(); 
	Xform xformToUse = null;
	if (vsc != null && msc != null) {
	    xformToUse = XformFactory.getInstance().createXform(msc, vsc, new XformSpaceSpan(SpaceType.MODEL, SpaceType.SCREEN));
	}

	   
	// Determine width of each cell
	Dimension dlViewSize = dlView.getSize();
	// Cell edges are rounded separately, so neighbouring cells share edges. For example, width 500
	// and xCount 3 give cell 1 from 167 to 333.
	double cellWidth = dlViewSize.getWidth()/xCount;


	/* Draw the floating point data as pixel boxes. */
	Point2D.Double tempPoint = new Point2D.Double();
	Point2D.Double altMinPoint = new Point2D.Double();
	Point2D.Double altMaxPoint = new Point2D.Double();

	// One row of cells per vlevel, reaching half-way to the neighbouring vlevels.
	for (int z = 0; z < zCount; z++) {

	    float altCenter = vlevels[z];

	    float altMin = 0;
	    float altMax = 0;

	    // The end levels mirror their single neighbour's spacing. For example, vlevels 1, 2, 4
	    // give bands 0.5-1.5, 1.5-3 and 3-5.
	    if (z == 0) {

		float nextAlt = vlevels[z+1];
		altMin = altCenter - .5f*(nextAlt - altCenter);		    
		altMax = altCenter + .5f*(nextAlt - altCenter); 

	    } else if (z == zCount-1) {

		float prevAlt = vlevels[z-1];
		altMin = altCenter - .5f*(altCenter - prevAlt);
		altMax = altCenter + .5f*(altCenter - prevAlt);

	    } else {

		float prevAlt = vlevels[z-1];
		float nextAlt = vlevels[z+1];
		altMin = altCenter - .5f*(altCenter - prevAlt);
		altMax = altCenter + .5f*(nextAlt - altCenter);		    
	    }
	
	    // Now convert the min and max alt values to screen space.
	    // Draw from min down as y increases. max has a lower y value than minAlt.
		    		    
	    // Convert vlevel height value to the altitude units of the layer.
	    if (converter != null) {
		altMin = (float)converter.convert(altMin);
		altMax = (float)converter.convert(altMax);
	    }

	    // Transform the altitude bounds of this z plane to screen space.
	    if( xformToUse != null ) {
		tempPoint.setLocation( 0.0, (double)altMin );
		altMinPoint = xformToUse.xform( tempPoint, altMinPoint );
				       	       
		tempPoint.setLocation( 0.0, (double)altMax );
		altMaxPoint = xformToUse.xform( tempPoint, altMaxPoint );
	    }
	    
	    /* Offset for the altitude/vertical cell rendering (wide rectangle). */	        	    
	    int minY = 0;
	    int maxY = 0;
	    int realMinY = 0;
	    int realMaxY = 0;

	    if( xformToUse != null ) {
		// The higher altitude normally maps to the smaller screen y. The swap below keeps the
		// height non-negative if the transform is flipped.
		realMinY = (int)(altMaxPoint.getY() + 0.5);
		realMaxY = (int)(altMinPoint.getY() + 0.5);

		// screen coordinates, height is probably flipped.  swap it before actual draw.
		if (realMaxY < realMinY) {
		    int tempMaxY = realMaxY;
		    realMaxY = realMinY;
		    realMinY = tempMaxY;
		}
	    } else {
		// For example, a view height of 300 with altMax 15000 gives a top edge of 300 - 150 = 150.
		minY = (int)(dlViewSize.getHeight() - (altMax * dlViewSize.getHeight()/MAX_ALT_FOR_SCALING) + 0.5);				    
		maxY = (int)(dlViewSize.getHeight() - (altMin * dlViewSize.getHeight()/MAX_ALT_FOR_SCALING) + 0.5);				    
	    }


	    float[] planeData = float32Data.getPlaneData(z);
	    if (planeData == null || planeData.length == 0) {
		    throw new RendererException( "Cannot render in SimpleXSectMdvGridRenderer.render() since there is no plane data." );
	    }
		    
	    for (int x = 0; x < xCount; x++) {

		// Set an index into the plane data.
		int index = x;


		int xLeft = (int)(x*cellWidth + 0.5);
		int xRight = (int)((x+1)*cellWidth + 0.5);


		// Get the value at that index to color the rendered cell.
	    float fValue = planeData[index];


		// Determine color for value and draw x,y pixel rectangle
		Color color = colorScale.getColorForValue(fValue);
		graphics.setColor(color);

		// only draw if not missing value and data exists.
		if (color != null) {
		    if (xformToUse != null) {
			graphics.fillRect( (int)(x*cellWidth + 0.5), realMinY, (xRight - xLeft), realMaxY - realMinY);
		    } else {
			graphics.fillRect( (int)(x*cellWidth + 0.5), minY, (xRight - xLeft), (maxY - minY));				    
		    }
		}
	    } // for x		    
	} // for z
    }


} // eof SimpleXSectMdvGridRenderer.java
