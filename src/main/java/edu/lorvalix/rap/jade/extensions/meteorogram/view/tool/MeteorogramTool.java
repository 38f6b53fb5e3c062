/*
 * Turns a click on the map into a station and shows that station in a shared meteorogram frame.
 * resolveXMLObjectRefs wires the tool to the METAR and TAF layer views, a required target frame
 * and an optional stations layer, and toXML writes those references back under the same
 * attributes. The tool listens to both views, so their visibility decides whether it is enabled.
 * On a click the tooltips under the mouse are ranked by station priority and the winner is handed
 * to the frame. Each click that reaches the handler switches the tool off again, whether or not a
 * station was found.
 */
package edu.lorvalix.rap.jade.extensions.meteorogram.view.tool;

import edu.lorvalix.rap.datatype.Station;
import edu.lorvalix.rap.datatype.StationReport;
import edu.lorvalix.rap.datatype.Taf;
import edu.lorvalix.rap.jade.appcore.InvalidXMLException;
import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.JadeXMLizable;
import edu.lorvalix.rap.jade.appcore.ReferencedObjectUtils;
import edu.lorvalix.rap.jade.extensions.meteorogram.view.MeteorogramFrame;
import edu.lorvalix.rap.jade.model.station.StationsDataLayer;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.DataLayerViewEvent;
import edu.lorvalix.rap.jade.view.DataLayerViewListener;
import edu.lorvalix.rap.jade.view.tool.MouseToolImpl;
import edu.lorvalix.rap.jade.view.tooltip.ToolTipInfo;
import edu.lorvalix.rap.spdbFormats.symprod.TextObject;
import edu.lorvalix.rap.spdbFormats.symprod.WorldPoint;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.xml.TwoPassXMLUtils;

import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.ToolTipManager;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * A tool that relates a mouse click to a station on the display
 * and causes the MeteorogramFrame to be displayed for that station.
 */
public class MeteorogramTool
    extends MouseToolImpl
    implements DataLayerViewListener
{
    public static final Logger _log =
            Logger.getLogger(MeteorogramTool.class.getName());

    /**
     * The XML element name defining the meteorogram station selection tool
     * configuration.
    **/
    public static final String METEOROGRAM_TOOL_ELEM = "MeteorogramStationSelectionTool";

    /** Attribute holding the id of the METARs DataLayerView **/
    public static final String METARS_DATALAYERVIEW_ID_ATTR = "metarsDataLayerViewId";

    /**
     * Attribute holding the id of the TAFs DataLayerView.
    **/
    public static final String TAFS_DATALAYERVIEW_ID_ATTR = "tafsDataLayerViewId";


    /**
     * Required: resolveXMLObjectRefs throws InvalidXMLException unless this id resolves to a
     * MeteorogramFrame.
     */
    public static final String JFRAME_ID_ATTR = "targetJFrameId";

    /** Attribute within MeteorogramStationSelectionTool XML element
     * defining a likely-to-be-clicked-on station datalayer. **/
    public final static String STATIONS_DATALAYER_ID_ATTR =
        "stationsDataLayerId";

    //////////////////////////////////////////////////////////////////////
    // Member vars
    //////////////////////////////////////////////////////////////////////

    /**
     * The DataLayerView holding the METARs. This
     * is set in resolveXMLObjectRefs().
    **/
    protected DataLayerView _metarsDLView = null;

    /**
     * The DataLayerView holding the TAFs. This
     * is set in resolveXMLObjectRefs().
    **/
    protected DataLayerView _tafsDLView = null;

    /**
     * The stations datalayer searched for the station closest to a
     * clicked-on text object in the mouseClicked method. Can be null.
     */
    protected StationsDataLayer _stationsDL = null;

	/**
	 * Target of every successful click; mouseClicked uses it without a null check, so it must be
	 * set, from XML or setMeteorogramFrame, before a station can be found.
	 */
	private MeteorogramFrame _meteorogramJFrame = null;

	/**
	 * Half-width in pixels of the square box that searchForStation uses; mouseClicked does not use
	 * it.
	 */
	private int _maxRadius = 10;

	//////////////////////////////////////////////////////////////////////
    // Constructors
    //////////////////////////////////////////////////////////////////////

    public MeteorogramTool()
    {
        super();
        // The crosshair shows while the tool is active.
        setActiveCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));        
    }

    public String getXMLElementName()
    {
        return METEOROGRAM_TOOL_ELEM;
    }

	@SuppressWarnings("unchecked")
	public void resolveXMLObjectRefs(Element elem,
                                     Map referenceObjects)
        throws Exception
    {
        // The base class resolves its own references first; the ones below are only this tool's
        // additions.
        super.resolveXMLObjectRefs(elem, referenceObjects);

        JadeXMLizable metarsLayerView = ReferencedObjectUtils.resolveReferencedObject
            (elem, METARS_DATALAYERVIEW_ID_ATTR, referenceObjects);

        JadeXMLizable tafsLayerView = ReferencedObjectUtils.resolveReferencedObject
            (elem, TAFS_DATALAYERVIEW_ID_ATTR, referenceObjects);

        // An id that is missing or names something other than a DataLayerView is ignored, and the
        // field stays null.
        if (metarsLayerView != null && 
        	metarsLayerView instanceof DataLayerView)
        {
            setMetarsDataLayerView((DataLayerView)metarsLayerView);
        }
        
        if (tafsLayerView != null && 
            	tafsLayerView instanceof DataLayerView)
            {
                setTafsDataLayerView((DataLayerView)tafsLayerView);
            }

        Attribute jframeIdAttr = JadeXMLUtils.getReqdAttribute(elem, JFRAME_ID_ATTR);
		MeteorogramFrame obj = (MeteorogramFrame)TwoPassXMLUtils.getObjectOfClass(jframeIdAttr, referenceObjects, MeteorogramFrame.class, elem);
        
        JadeXMLizable jframe =
            ReferencedObjectUtils.resolveReferencedObject
            (elem, JFRAME_ID_ATTR,referenceObjects);

        if (jframe != null && 
            jframe instanceof MeteorogramFrame )
        {
        	// The stations layer is only looked up once the frame has resolved, because the else
        	// branch aborts configuration.
        	_meteorogramJFrame = (MeteorogramFrame)jframe;
            JadeXMLizable stationsDataLayer =
                ReferencedObjectUtils.resolveReferencedObject
                (elem, STATIONS_DATALAYER_ID_ATTR, referenceObjects);
            if (stationsDataLayer != null &&
                stationsDataLayer instanceof StationsDataLayer)
            {
                setStationsDataLayer((StationsDataLayer)stationsDataLayer);
            }
        }
        else
        {
            throw new InvalidXMLException("MeteorogramTool, " +
                                          getId() +
                                          ", requires a target JFrame: " +
                                          JFRAME_ID_ATTR + "!");
        }
    }


    public Element toXML(Map recoveryObjectBuckets)
    {
        // If the base class produces no element, nothing of this tool is written either.
        Element rtnObj = super.toXML(recoveryObjectBuckets);

        if (null == rtnObj)
        {
            return null;
        }
        if (_metarsDLView != null)
        {
            // The returned element replaces rtnObj, so later attributes are added to whatever
            // setAttributeOrContent hands back.
            rtnObj = JadeXMLUtils.setAttributeOrContent(rtnObj, _metarsDLView,
                                                        METARS_DATALAYERVIEW_ID_ATTR,
                                                        getJAMId());
        }
        
        if (_tafsDLView != null)
        {
            rtnObj = JadeXMLUtils.setAttributeOrContent(rtnObj, _tafsDLView,
                                                        TAFS_DATALAYERVIEW_ID_ATTR,
                                                        getJAMId());
        }

        if (_meteorogramJFrame != null && _meteorogramJFrame instanceof JadeXMLizable )
        {
            // The frame is stored by id under JFRAME_ID_ATTR, the attribute resolveXMLObjectRefs
            // reads back.
            rtnObj.setAttribute(JFRAME_ID_ATTR, _meteorogramJFrame.getId());
        }
        return rtnObj;
    }


	/**
	 * Keeps only TAF and station-report tooltips strictly inside the box around the click, then
	 * picks the one with the smallest Manhattan distance. With the click at (100,100) and radius
	 * 10, a point at (105,103) (distance 8) beats one at (95,96) (distance 9), while (110,100) is
	 * dropped because the bounds are strict. Returns null when nothing is in the box.
	 */
	protected Station searchForStation(MouseEvent e,Collection<ToolTipInfo> tooltips) {
		int x = e.getX();
		int y = e.getY();
		int minX = x - _maxRadius;
		int maxX = x + _maxRadius;
		int minY = y - _maxRadius;
		int maxY = y + _maxRadius;
		
		List<ToolTipInfo> tooltipsFound = new ArrayList<ToolTipInfo>();
		
		//generate subset 
		for(ToolTipInfo tooltip : tooltips) {
			Object poi = tooltip.getPOI();
			if( poi instanceof Taf || poi instanceof StationReport ) 
			{
				Point point = tooltip.getPOIScreenPoint();
				if( point.x > minX && point.x < maxX && point.y > minY && point.y < maxY )
				{
					tooltipsFound.add(tooltip);
				}
			}
		}
		
		ToolTipInfo retVal = null;
		
		// A single match is taken without measuring distance.
		if( tooltipsFound.size() == 1 ) {
			retVal = tooltipsFound.get(0);
		} else if( tooltipsFound.size() > 1) {
			
			// pick the tooltip nearest to the mouse
			for(ToolTipInfo tooltip : tooltipsFound) {
				// Strict less-than means that on equal distances the earlier tooltip in the list
				// wins.
				if( retVal == null || 
					(Math.abs(tooltip.getPOIScreenPoint().x - x) + Math.abs(tooltip.getPOIScreenPoint().y - y)) <
					(Math.abs(retVal.getPOIScreenPoint().x - x) + Math.abs(retVal.getPOIScreenPoint().y - y)) ) {
					retVal = tooltip;
				}
			}			
		}
		
		if( retVal != null ) {
			Object poi = retVal.getPOI();
			if( poi instanceof Taf)
				return ((Taf)poi).getStation();
			else if( poi instanceof StationReport )
				return ((StationReport)poi).getStation();									
		}
		
		return null;
	}


	/**
	 * Registering as a listener lets dataLayerViewVisibilityChanged enable or disable the tool
	 * when this view is shown or hidden. A null argument is ignored and keeps the previous view.
	 */
	public void setMetarsDataLayerView(DataLayerView metarsView)
    {
        if (metarsView != null &&
            metarsView instanceof DataLayerView)
        {
            _metarsDLView = metarsView;
            _metarsDLView.addDataLayerViewListener(this);
        }
    }
	
	/**
	 * Same as for METARs: null is ignored, otherwise the tool also listens to the TAF view's
	 * visibility.
	 */
	public void setTafsDataLayerView(DataLayerView tafsView)
    {
        if (tafsView != null &&
            tafsView instanceof DataLayerView)
        {
            _tafsDLView = tafsView;
            _tafsDLView.addDataLayerViewListener(this);
        }
    }


    
    public MeteorogramFrame getMeteorogramFrame() {
		return _meteorogramJFrame;
	}


	public void setMeteorogramFrame(MeteorogramFrame meteorogramFrame) {
		_meteorogramJFrame = meteorogramFrame;
	}
	
	public void setStationsDataLayer(StationsDataLayer stationsDL)
    {
        _stationsDL= stationsDL;
    }

    /**
     * On activation the tool registers as a client of the stations layer, as the other station
     * tools do, so the stations are loaded for the clicks that follow.
     */
    public void setActive(boolean active)
    {
        // The client registration happens before the base class activates the tool. Deactivating
        // does not unregister here.
        if (active && _stationsDL != null)
            _stationsDL.registerViewClient(this);
        super.setActive(active);
    }

	public void setMaxSearchRadius( int maxRadius) {
		_maxRadius = maxRadius;
	}
	
	//////////////////////////////////////////////////////////////////////
    // Methods
    //////////////////////////////////////////////////////////////////////
    public void clear()
    {
        super.clear();
        
        // re-render the stations datalayer onto the parent view's master image
        try {
        	// Redraws the stations layer with the METARs view's renderer onto the parent view's
        	// master image. Any failure, including a missing METARs view or parent view, is logged
        	// and swallowed, so clear never throws from here.
        	Graphics2D g = getParentView().getMasterImage().createGraphics();
        	try {
        		_metarsDLView.getDataLayerRenderer().render(_metarsDLView, _stationsDL, g);
        	} finally {
        		// The graphics context is released even when rendering fails.
        		g.dispose();
        	}
        } catch (Exception e1) {
        	_log.log(RapLogLevel.DVLPR_WARNING," Error clearing the DLView" + e1.toString());
        }
        
        // Revalidation is skipped when the tool has no parent view.
        if( this.getParentView() != null) {
            this.getParentView().revalidate();
        }               


    }

    
    ///////////////////////////////////////////////////
    //
    // MouseListener events we need to process
    //
    ///////////////////////////////////////////////////

    public void mousePressed(MouseEvent e)
    {
    }

    public void mouseReleased(MouseEvent e)
    {
    }

    public void mouseClicked(MouseEvent e)
    {
        // Clicks are ignored unless the tool is both active and enabled; enabled follows the
        // visibility of the METARs and TAF views.
        if (isActive() && isEnabled())
        {
        	Station stationFound = null;
        	// for each tooltip, find the associated station:
        	// TAFS
        	// STATION_REPORT
        	// text objects matched against the stations datalayer
    		List<ToolTipInfo> tooltips = getParentView().getToolTips(e.getX(), e.getY());

    	    // A null or empty tooltip list falls through to the "No station found" dialog below.
    	    if (tooltips != null && tooltips.size() != 0)
            {
    	    	// search for best matching station
    	    	int maxRank = 0;
            	// Each tooltip is mapped to a station and a rank, and the highest rank across all
            	// tooltips wins.
            	for (ToolTipInfo tooltip : tooltips)
            	{
            		int rank = 0;
            		Station station = null;
            		
            		Object poi = tooltip.getPOI();

            		if( poi instanceof Taf) {
            			station = ((Taf) poi).getStation();
            			// TAFs get priority plus one, so a TAF station with priority 2 (rank 3)
            			// beats a station report of priority 2 (rank 2) and ties one of priority 3
            			// (rank 3).
            			rank = station.getPriority()+1;
            		} else if( poi instanceof StationReport ) {
            			station = ((StationReport) poi).getStation();
            			rank = station.getPriority();

            		} else if( poi instanceof TextObject) {
            			// search stations datastore for closest point
            			if( _stationsDL != null ) {
            				WorldPoint point = ((TextObject) poi).getOrigin();
            				// Text objects only count when a stations layer is configured; the
            				// first station returned for the object's origin is used.
            				Station[] stations = _stationsDL.findClosest(point.getLongitude(), point.getLatitude(), 
            						300, 1);
            				if( stations != null && stations.length > 0 ){
            					station = stations[0];
            					rank = station.getPriority();
            				}
            				
            			}
            			
            		} else continue;

            		// Tooltips with no station, including text objects with no nearby match, do
            		// not affect the ranking.
            		if( station == null )
            			continue;

					// The first station found is accepted whatever its rank; later ones must rank
					// strictly higher, so on a tie the earlier tooltip wins.
					if( stationFound == null || rank > maxRank ) {
						maxRank = rank;
						stationFound = station;
					}
            	}
            	
            	if( stationFound == null ) {
	            	JOptionPane.showMessageDialog(getParentView(), 
	            			"No station found at click location. Be sure METARs and/or TAFs overlays " +
	            			"are turned on and click is within 15 pixels of station.",
	            			"Meteorogram Error", JOptionPane.ERROR_MESSAGE);
	            			setActive(false);
	                return;
                } else {

    	        	// The frame gets the new station before it is shown, so it opens on the
    	        	// station that was clicked.
    	        	_meteorogramJFrame.setStation(stationFound);
    	        	
    	        	if (!_meteorogramJFrame.isVisible()) {
    	        		// The frame is made visible before pack sizes it.
    	        		_meteorogramJFrame.setVisible(true);
    	        		_meteorogramJFrame.pack();
    	        		
    	                // While the frame is open the tooltip dismiss delay is 30 seconds. Closing
    	                // the window restores 4 seconds and removes the listener, so the next time
    	                // the frame is shown it gets one fresh listener instead of stacking them.
    	                ToolTipManager.sharedInstance().setDismissDelay(30000);
    	                _meteorogramJFrame.addWindowListener(new WindowAdapter() {
    	                     public void windowClosing(WindowEvent e) {
    	                       ToolTipManager.sharedInstance().setDismissDelay(4000);
    	                       _meteorogramJFrame.removeWindowListener(this);
    	                   }
    	                });
    	        	}       

    	        	// The tool works one click at a time; it must be reactivated for the next
    	        	// station.
    	        	setActive(false);
	            	return;
                }
            }

        	// no closest data point found
        	JOptionPane.showMessageDialog(getParentView(), 
        			"No station found. Be sure METARs and/or TAFs overlays are turned on.",
        			"Meteorogram Error", JOptionPane.ERROR_MESSAGE);
        	// Also switches the tool off when the click had no tooltips at all.
        	setActive(false);
        }
    }

    public void mouseEntered(MouseEvent e)
    {
    }

    public void mouseExited(MouseEvent e)
    {
    }

    public void mouseDragged(MouseEvent e)
    {
    }

    public void mouseMoved(MouseEvent e)
    {
    }

    ///////////////////////////////////////////////////
    //
    // Implementation of DataLayerViewListener
    //
    ///////////////////////////////////////////////////
    public void dataLayerViewVisibilityChanged(DataLayerViewEvent e)
    {
        // If the METARs or TAFs view is visible, we are enabled, else disabled.
        setEnabled( (_metarsDLView != null && _metarsDLView.isVisible()) || (_tafsDLView != null && _tafsDLView.isVisible())  );
    }

    /**
     * Only visibility changes matter to this tool; the other view events need no handling.
     */
    public void dataLayerViewAlphaChanged(DataLayerViewEvent e)
    {
    }

    public void dataLayerViewImageChanged(DataLayerViewEvent e)
    {
    }

    public void displayNameChanged(DataLayerViewEvent e)
    {
    }

    public void menuNameChanged(DataLayerViewEvent e)
    {
    }

    public void optionChanged(DataLayerViewEvent e)
    {
    }

    public void currentColorScaleChanged(DataLayerViewEvent e)
    {
    }

}
