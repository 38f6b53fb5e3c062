package edu.lorvalix.rap.jade.view.renderer;

import edu.lorvalix.rap.jade.controller.XSectController;
import edu.lorvalix.rap.jade.controller.XSectControllerDataLayer;
import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.model.xsect.XSectPath;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.xform.Space;
import edu.lorvalix.rap.jade.xform.SpaceType;
import edu.lorvalix.rap.jade.xform.ViewSpaceCoordinator;
import edu.lorvalix.rap.jade.xform.Xform;
import edu.lorvalix.rap.jade.xform.XformFactory;
import edu.lorvalix.rap.jade.xform.XformSpaceSpan;
import edu.lorvalix.rap.util.geo.LonLatPoint;
import edu.lorvalix.rap.util.log.LoggerUtils;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.swing.Formatter;
import edu.lorvalix.rap.util.transfer.CopySettings;
import edu.lorvalix.rap.util.viewConfig.CSGroup;
import edu.lorvalix.rap.util.viewConfig.ColorConfigSetting;
import edu.lorvalix.rap.util.viewConfig.ConfigException;
import edu.lorvalix.rap.util.viewConfig.PolyLineCSGroup;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

/**
 * Renders the current cross section path along with its waypoint labels.
 *
 */
public class XSectPathRenderer extends DataLayerRenderer
{
  private static final Logger _log = Logger.getLogger( XSectPathRenderer.class.getName() );

  public static final String XSECT_CONTROLLER_ID_ATTRIBUTE = "xsectControllerId";
  
  // Config settings specific to this renderer
  private static final String PATH_LABEL_BG_COLOR_CS_ID = "cs_pathLabelBackgroundColor";

  private static final Font DEFAULT_FONT = new Font("Dialog", Font.PLAIN, 10);
  
  // Instance members
  private Font _labelFont;
  private boolean _drawEndpointsSpecial;


  /** Constructor */
  public XSectPathRenderer()
  {
    super();
    _labelFont = DEFAULT_FONT;
    _drawEndpointsSpecial = true;
  }

  /** Perform a deep-enough copy */
  public Object copy(CopySettings cs) throws Exception
  {
    XSectPathRenderer copy = (XSectPathRenderer) super.copy(cs);
    
    // Share the label font
    copy._labelFont = _labelFont;

    copy._drawEndpointsSpecial = _drawEndpointsSpecial;

    return copy;
  }

  /**
   *  Return the CSGroup for this renderer.
   */
  public CSGroup getCSGroup()
  {
    // The group is built lazily with a black, 2-pixel line and a white label background. If a
    // ConfigException occurs, nothing is stored and the next call tries again.
    if (null == super.getCSGroup())
    {
      try
      {
        CSGroup ourGroup = new PolyLineCSGroup();
        ourGroup.getConfigSetting( "cs_polylineColor" ).setSelectedValue( "Black" );
        // 2 pixels wide.
        ourGroup.getConfigSetting( "cs_polylineThickness" ).setSelectedValue( "2" );
        ourGroup.setLabel( "Cross section path" );

        // Add in a ColorConfigSetting for path label background color
        ColorConfigSetting pathLabelBackgroundColorCS = new ColorConfigSetting( "White" );
        pathLabelBackgroundColorCS.setId( PATH_LABEL_BG_COLOR_CS_ID );
        pathLabelBackgroundColorCS.setLabel( "Background color for path labels" );
        ourGroup.addConfigSetting( pathLabelBackgroundColorCS );
        
        ourGroup.cacheState();
        setCSGroup( ourGroup );
      }
      catch (ConfigException ce)
      {
        _log.warning( "TimeSeriesRenderer.getCSGroup: Cannot create CSGroup:\n" + ce );
      }
    }
    return super.getCSGroup();
  }

  /**
   * No tooltips are provided for this layer.
   */
  public Collection getToolTipInfos()
  {
    // A new empty list is returned on every call.
    return new ArrayList();
  }

  /**
   * Returns the current Color to use for rendering the path line.
   * @return the Color to use for rendering the path line.
   */
  public Color getPathColor()
  {
    try
    {
      // If the configuration cannot be read, the path color falls back to black.
      PolyLineCSGroup pcsg = (PolyLineCSGroup)getCSGroup().getCSGroup( "csg_polyline" );
      return pcsg.getLineColor();
    }
    catch( ConfigException e )
    {
      LoggerUtils.logStackTrace( _log, e );
      return Color.BLACK;
    }
  }

  /**
   * Returns the current Color to use for background of path labels.
   * @return the Color to use for background of path labels.
   */
  public Color getLabelBackgroundColor()
  {
    try
    {
      ColorConfigSetting colorCS = (ColorConfigSetting)getCSGroup().getConfigSetting( PATH_LABEL_BG_COLOR_CS_ID );
      return colorCS.getColor();
    }
    catch( ConfigException e )
    {
      // The label background also falls back to black, not to its configured default of white.
      LoggerUtils.logStackTrace( _log, e );
      return Color.BLACK;
    }
  }

  /**
   * Returns the current Stroke to use for rendering the path line.
   * @return the Stroke to use for rendering the path line.
   */
  public Stroke getPathStroke()
  {
    try
    {
      PolyLineCSGroup pcsg = (PolyLineCSGroup)getCSGroup().getCSGroup( "csg_polyline" );
      float[] linePattern = pcsg.getLinePattern();
      float lineWidth = pcsg.getLineThickness();
      
      // A null pattern gives a solid line. Otherwise the pattern is used as a dash array with
      // miter limit 1 and dash phase 1.
      if (null == linePattern)
      {
        return new BasicStroke( lineWidth, BasicStroke.CAP_BUTT,
            BasicStroke.JOIN_ROUND );
      }
      return new BasicStroke( lineWidth, BasicStroke.CAP_BUTT,
          BasicStroke.JOIN_ROUND, 1, linePattern, 1 );
    }
    catch( ConfigException e )
    {
      // If the configuration cannot be read, the stroke falls back to a plain 2-pixel line.
      LoggerUtils.logStackTrace( _log, e );
      return new BasicStroke(2.0f);
    }
  }

  public void render( DataLayerView view, DataLayer layerToRender,
      Graphics g ) throws RendererException
  {
    // A null layer, or any layer that is not an XSectControllerDataLayer, is logged and skipped
    // rather than thrown.
    if (!(layerToRender instanceof XSectControllerDataLayer))
    {
      _log
          .log(
              RapLogLevel.DVLPR_WARNING,
              "Cannot render in XSectPathRenderer because the layerToRender is a "
                  + (layerToRender == null ? "null" : layerToRender
                      .getClass().getName())
                  + " instead of a XSectControllerDataLayer as required." );
      return;
    }

    // This assumes the Graphics passed in is a Graphics2D, because the stroke must be set.
    Graphics2D g2d = (Graphics2D)g;
    
    CSGroup csg = getCSGroup();
    PolyLineCSGroup pcsg = (PolyLineCSGroup) csg.getCSGroup( "csg_polyline" );
    
    // Set the line style
    g2d.setStroke( getPathStroke() );

    // Set the foreground color
    g2d.setColor( getPathColor() );

    XSectControllerDataLayer xsectLayer = (XSectControllerDataLayer)layerToRender;

    /*
     * Get the XSectPath to render by extracting it out of the xsectLayer. 
     */
    XSectPath xsectControllersPath = xsectLayer.getXSectController().getCurrentPath();
    
    if (xsectControllersPath == null)
    {
      _log.log(RapLogLevel.DVLPR_WARNING, "Nothing to render in " +
          "XSectPathRenderer.render since the xsectController has a null current path." );
      return;
    }
    ViewSpaceCoordinator vsc = view.getViewSpaceCoordinator();

    /*
     * Create a WORLD-to-SCREEN Xform once and re-use it when rendering.
     */
    Xform xformToUse = null;

    if ( vsc != null )
    {
      xformToUse =
        XformFactory.getInstance().createXform( vsc,
            new XformSpaceSpan( SpaceType.WORLD, SpaceType.SCREEN ) );
    }
    
    // If there is no view space coordinator or no WORLD-to-SCREEN transform, the method logs and
    // draws nothing.
    if (null == xformToUse )
    {
      _log
          .log( RapLogLevel.DVLPR_WARNING,
                "XSectPathRenderer.render: Xform is null" );
      return;
    }

    // Get the way points for the current path
    List<LonLatPoint> wayPoints = xsectControllersPath.getWayPoints();

    LonLatPoint[] rawSamplePoints = xsectControllersPath.getSamplePoints();
    
    // vsc is non-null here, because xformToUse is only created when vsc is non-null.
    Space worldSpace = vsc.getSpace(SpaceType.WORLD);
    
    // Shift each sample longitude into the WORLD origin to origin+360 degree range.
    LonLatPoint[] samplePoints = new LonLatPoint[rawSamplePoints.length];
    // Each sample longitude is moved by whole turns into [origin, origin+360) of WORLD space. For
    // example, with origin -180, 190 becomes -170 and -200 becomes 160. Longitudes outside [-720,
    // 720) are left as they are, which keeps the while loops short.
    for (int i=0; i<samplePoints.length; i++) {	
  		LonLatPoint samplePoint = rawSamplePoints[i];
  		
  		float origLongitude = samplePoint.getLongitude();    
  		
  		
  		float newLongitude = origLongitude;
  		
  		// Only shift longitudes within -720 to +720; others are left untouched
  		if (newLongitude >= -720 && newLongitude < 720) {
	  		 
	  		while (newLongitude < worldSpace.getOrigin().getX()) newLongitude += 360.0f;
	  		while (newLongitude >= worldSpace.getOrigin().getX()+360.0) newLongitude -= 360.0f;
  		}
		
  		// Only create a new point when the longitude changed
  			if (origLongitude == newLongitude) {
  				samplePoints[i] = samplePoint;
  			} else {
  	  			samplePoints[i] = new LonLatPoint( newLongitude, samplePoint.getLatitude() );
  			}
    }
    
    // Labels for the waypoints, if the path name provides any
    XSectController control = xsectLayer.getXSectController();    
    // This may be null, in which case the waypoints are numbered instead. If it is not null, it is
    // indexed by waypoint position and needs at least as many entries as there are waypoints.
    List<String> pathIdentifiers = control.getIdentifiersFromPathName( xsectControllersPath.getName() );

    // Render the line
    renderPath(samplePoints, xformToUse, g2d);

    // Render the waypoint labels
    renderLabels(wayPoints, xformToUse, g2d, pathIdentifiers);
  }

  public void renderPath(LonLatPoint[] samplePoints, Xform xformToUse, Graphics2D g2d) {
    // Draw the path as a sequence of line segments between consecutive sample points.
    Point2D.Double startScreenPoint = null,
        startWorldPoint = null,
        tempWorldPoint = new Point2D.Double(),
        thisSP = new Point2D.Double();

    for( int i = 0; i < samplePoints.length; i++ )
    {
      LonLatPoint samplePoint = samplePoints[i];
      tempWorldPoint.setLocation( samplePoint.getLongitude(), samplePoint.getLatitude() );
      
      // xform writes its result into thisSP and returns it, so no new point is allocated per
      // sample.
      thisSP = xformToUse.xform( tempWorldPoint, thisSP ); // reuses thisSP

      /*
       * 360 degree seam protection which fills in a line segment between the two
       * points that are on either side of a 360 degree seam, instead of from one side
       * of the world all the way back around to the other side.
       */
      if( startScreenPoint != null ) {        
        boolean crossesSeam = false;
        Point2D.Double cache = null;
        
        // Consecutive samples more than 180 degrees apart are taken to cross the seam. For
        // example, a previous point at 179.9 and a current point at -179.9 give diff 359.8, so the
        // current point is drawn at 180.1 and the segment stays short.
        double diff = startWorldPoint.getX() - tempWorldPoint.getX();
        if( Math.abs(diff) > 180 ) {
          crossesSeam = true;
          
          // cache it so that we can restore it afterwards
          cache = new Point2D.Double(tempWorldPoint.getX(), tempWorldPoint.getY());
          
          // We have crossed the seam, so we must change the longitude value to be
          // at the edge of the world. For example, if it is -179.9639, we make it
          // 180.0361.
          if (diff > 0)
            tempWorldPoint.x = tempWorldPoint.x + 360;
          else
            tempWorldPoint.x = tempWorldPoint.x - 360;
          
          // Refresh thisSP
          thisSP = xformToUse.xform( tempWorldPoint, thisSP );
        }
        
        // A negative screen x is retried one revolution further east
        if(thisSP.x<0) {
        	// A point that maps left of the screen is transformed once more, one turn east. It is
        	// not retried further if it is still negative.
        	thisSP = xformToUse.xform(new Point2D.Double(tempWorldPoint.x+360d, tempWorldPoint.y), thisSP);
        }
        
        // Draw this segment
        g2d.drawLine( (int)startScreenPoint.getX(), (int)startScreenPoint.getY(),
            (int)thisSP.getX(), (int)thisSP.getY() );
        
        // Crossed the seam, so we temporarily changed the longitude value and need
        // to change it back to its original unadjusted longitude value.
        if (crossesSeam) {
          // The original longitude is put back before it is stored as the next start point, so the
          // next seam test compares real longitudes. The cache is a separate object, so
          // tempWorldPoint now refers to it and the shifted copy is dropped.
          tempWorldPoint = cache;
          
          // Refresh thisSP
          thisSP = xformToUse.xform( tempWorldPoint, thisSP );
        }
      } else {
        // First point: nothing to draw yet, just start tracking the previous point
        startScreenPoint = new Point2D.Double();
        startWorldPoint = new Point2D.Double();
      }
      
      // A negative screen x is retried one revolution further east
      if(thisSP.x<0) {
      	// The same single eastward retry is applied before the point becomes the start of the next
      	// segment, including for the first sample.
      	thisSP = xformToUse.xform(new Point2D.Double(tempWorldPoint.x+360d, tempWorldPoint.y), thisSP);
      }      
      startScreenPoint.x = thisSP.x;
      startScreenPoint.y = thisSP.y;
      startWorldPoint.x = tempWorldPoint.x;
      startWorldPoint.y = tempWorldPoint.y;
    }
  }
  
  public void renderLabels(List wayPoints, Xform xformToUse, Graphics2D g2d, List pointLabels) {
	    Point2D.Double tempPoint = new Point2D.Double();
	    
	    // Label colors
	    Color fgColor = getPathColor();
	    Color bgColor = getLabelBackgroundColor();  
	    
	    Iterator wayPtIter = wayPoints.iterator();
	    int index = 0;
	    
	    Point2D.Double sp = new Point2D.Double();
	    while (wayPtIter.hasNext())
	    {
	      LonLatPoint wayPt = (LonLatPoint)wayPtIter.next();
	      tempPoint.setLocation( wayPt.getLongitude(), wayPt.getLatitude() );
	      sp = xformToUse.xform( tempPoint, sp );

	      String label = "";
	      // Without identifiers and with the endpoint flag set, four waypoints are labelled S, 2,
	      // 3, E. With the flag cleared they are labelled 1, 2, 3, 4. A single waypoint gets "S".
	      if (pointLabels == null) {
		      /* Without identifiers, label endpoints S and E if requested,
		       * otherwise number the points sequentially.
		       */
		      if (index == 0 && _drawEndpointsSpecial) label = "S";
		      else if (index == wayPoints.size()-1 && _drawEndpointsSpecial) label ="E";
		      else label = ""+(index+1);
	      } else {
	      	label = (String)pointLabels.get( index );
	      }
	      Formatter.drawCleanString(
	          label, g2d, _labelFont, (int) sp.getX(), (int) sp.getY(),
	            	0.5, fgColor, bgColor );
	      index++;
	    }
  }

  /**
   * Set flag indicating whether labels on the endpoints of the path in map view should
   * be "S" (for start) and "E" (for end) or just be numbered sequentially.
   * @param special true if endpoints should be given S and E labels, false if 
   * endpoints should be numbered sequentially
   */
	public void setDrawEndpointsSpecial( boolean special )
	{
		_drawEndpointsSpecial = special;
	}

}
