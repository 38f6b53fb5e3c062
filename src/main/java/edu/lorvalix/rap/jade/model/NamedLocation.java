/*
 * Models a fixed lon/lat point with a reference label, a display color and a set of change
 * listeners, extending JadeLonLatPoint. Renaming through setRefLabel moves the label's color entry
 * in the JAM registry found through the object's JAM id, then notifies listeners with a
 * NamedLocationEvent. The label and the color are written to and read back from a JDOM element as
 * a refLabel attribute and a Color child. Copies keep the label and color but start with no
 * listeners.
 */
package edu.lorvalix.rap.jade.model;

import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.Registry;
import edu.lorvalix.rap.jade.util.JadeLonLatPoint;
import edu.lorvalix.rap.util.transfer.CopySettings;

import java.awt.Color;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * An item representing a particular fixed lon/lat location (e.g., the Columbus KCS WFO)
 */

public class NamedLocation extends JadeLonLatPoint
{
    private static final Logger _log =
        Logger.getLogger( NamedLocation.class.getName() );

    public static final Color DEFAULT_COLOR = new Color(1, 2, 3);

    public static final String NAMED_LOCATION_ELEMENT = "NamedLocation";
    public static final String REF_LABEL_ATTRIBUTE = "refLabel";
    public static final String COLOR_ELEMENT = "Color";
    public static final String RED_ATTRIBUTE = "red";
    public static final String BLUE_ATTRIBUTE = "blue";
    public static final String GREEN_ATTRIBUTE = "green";

    /**
     * When true, fireNamedLocationChangedEvent returns without notifying anyone; only the refLabel
     * constructor sets it, and only around its own setRefLabel call.
     */
    private boolean _suppressEvents = false;
    private String _refLabel = "";
    private Color _color = Color.black;
    /**
     * A HashSet wrapped for synchronized access, so adding the same listener twice returns false
     * and it is still notified only once.
     */
    private Set _locationListeners = Collections.synchronizedSet( new HashSet() );

    public NamedLocation()
    {
        super();
    }
    
    public NamedLocation(double lon, double lat)
    {
        super(lon, lat);
    }

    public NamedLocation(double lon, double lat, String refLabel)
    {
        super(lon, lat);
        // A null label is stored as "", which keeps the non-null label that setRefLabel and equals
        // rely on.
        if (refLabel == null) refLabel = "";
        // Suppresses the change event so that building the object does not notify listeners;
        // because _refLabel starts as "", an empty label returns from setRefLabel before the
        // registry is touched.
        _suppressEvents = true;
        setRefLabel(refLabel);
        _suppressEvents = false;
    }

    /** copy constructor */
    protected NamedLocation( final NamedLocation location,
                             final CopySettings settings )
            throws Exception
    {
        // The label and color are assigned directly, not through setRefLabel or setColor, so the
        // registry is not changed and no event fires; listeners are not copied.
        super( location, settings );
        _refLabel = location._refLabel;
        _color = location._color;
    }

    
    public Object copy ( final CopySettings settings ) throws Exception
    {
        NamedLocation copy = new NamedLocation( this, settings );
        // The copy and this object's JAM id go to JadeXMLUtils.initInBucket only when settings is
        // non-null and its key_GenerateJamId value is true.
        if ((null != settings) &&
            (settings.isValueTrue("key_GenerateJamId")))
        {
            JadeXMLUtils.initInBucket(copy, getJAMId() );
        }
        return copy;
    }

    public boolean addNamedLocationListener(NamedLocationListener listener)
    {
        return _locationListeners.add(listener);
    }

    public boolean removeNamedLocationListener(NamedLocationListener listener)
    {
        return _locationListeners.remove(listener);
    }

    public void removeAllNamedLocationListeners()
    {
        _locationListeners.clear();
    }

    public String toString() 
    {
        // Every path that sets _refLabel turns null into "", so this returns the label, which may
        // be the empty string.
        if (null != _refLabel) return _refLabel;
        return super.toString();
    }

    public String getRefLabel() 
    {
        return _refLabel;
    } 

    public Color getColor()
    {
        return _color; 
    }

    public static boolean isDefaultColor( Color col)
    {
        // Compares by reference, so only the DEFAULT_COLOR object itself matches, not an equal
        // Color built elsewhere.
        return (col == DEFAULT_COLOR);
    }
        
    public String getXMLElementName() 
    { 
        return NAMED_LOCATION_ELEMENT; 
    }

    public void resolveXMLObjectRefs( final Element element,
                                      final Map bucket )
        throws Exception
    {
        super.resolveXMLObjectRefs( element, bucket );

        Attribute refLabelAttr = element.getAttribute(REF_LABEL_ATTRIBUTE);
        if (refLabelAttr != null) {
            // Goes through setRefLabel, so reading XML also moves the registry color to the new
            // label and fires a change event.
            setRefLabel(refLabelAttr.getValue());
        }

        // Get the default color
        Element colorElem = element.getChild(COLOR_ELEMENT);
        // With no Color child the current color is kept; a Color child missing a red, green or
        // blue attribute, or holding a non-integer, makes createColor throw.
        if (colorElem != null) {
            Color color = createColor(colorElem);
            setColor(color);
        }
    }

    public Element toXML( final Map bucket )
    {  
        Element element = super.toXML( bucket );
        if ( null == element ) return null;

        if (null != getRefLabel())element.setAttribute(REF_LABEL_ATTRIBUTE,
                                                       getRefLabel());

        // The color is never null here, since setColor turns null into black, so a Color child is
        // always written; only red, green and blue are stored, so alpha does not survive a round
        // trip through XML.
        if (null != getColor())
        {
            Element colorElmt = new Element(COLOR_ELEMENT);
            colorElmt.setAttribute(RED_ATTRIBUTE,
                                   Integer.toString(getColor().getRed()));
            colorElmt.setAttribute(GREEN_ATTRIBUTE,
                                   Integer.toString(getColor().getGreen()));
            colorElmt.setAttribute(BLUE_ATTRIBUTE,
                                   Integer.toString(getColor().getBlue()));
            element.addContent(colorElmt);
        }        
        return element;
    }

    public boolean setRefLabel( String newLabel )
    {
        if (null == newLabel) newLabel = "";
        // Renaming to the same label returns false with no registry change and no event.
        if (_refLabel.equals(newLabel)) return false;
        try
        {
            Registry registry =
                JAMLocator.getJAMLocator().getJAM(getJAMId()).getRegistry();

            // Both colors are read before the old label is unregistered, so the old label's color
            // can still be carried over.
            Color origLabelColor = registry.getColor(_refLabel);
            Color newLabelColor = registry.getColor(newLabel);
            
            registry.unregisterColor(_refLabel);
            _refLabel = newLabel;

            /* Color management/re-registration */

            // if a user named a new location with a pre-existing
            // identifier, a new color key/value need not be registered
            // since the pre-existing pair is what was just used for the
            // new location
            if (null == newLabelColor)
            {
                // append the same color to the new label, if "we" had
                // one for the previous label and the new (not assigned)
                // one is a valid id

                if ((null != origLabelColor) && !(_refLabel.equals("")))
                {
                    registry.registerColor(_refLabel,origLabelColor);
                }
            }
        }
        catch( Exception e )
        {
            // Any failure while reaching the registry or updating it is logged, and false is
            // returned without firing an event.
            _log.severe( "NamedLocation '" + getId() +
                         "' could not setRefLabel: " + e );
            return false;
        }

        fireNamedLocationChangedEvent( new NamedLocationEvent( this ));
        return true;
    }

    public boolean equals( Object o )
    {
        if ((null == o) || !(o instanceof NamedLocation)) return (false);
        if (o == this) return (true);
        NamedLocation other = (NamedLocation) o;
        // Two locations are equal when the superclass comparison passes and their labels match;
        // color and listeners are ignored.
        if (!super.equals(other)) return (false);
        if (other.getRefLabel().equals(_refLabel)) return (true);
        return (false);	
    }

    protected void fireNamedLocationChangedEvent( NamedLocationEvent event )
    {
        if( _suppressEvents ) return;
        // Iterates over an array snapshot of the set, so a listener can add or remove listeners
        // while being notified.
        for( Iterator iter = Arrays.asList( _locationListeners.toArray() ).iterator();
             iter.hasNext(); )
        {
            NamedLocationListener listener =
                (NamedLocationListener) iter.next();
            listener.namedLocationChanged( event );
        }
    }

    public void setColor( Color color )
    {
        // Null becomes black; changing the color fires no event.
        if (color == null) color = Color.BLACK;
        _color = color;
    }

    private Color createColor( Element colorElement )
        throws Exception
    {
	Attribute redAttr = colorElement.getAttribute(RED_ATTRIBUTE);
	Attribute greenAttr = colorElement.getAttribute(GREEN_ATTRIBUTE); 
	Attribute blueAttr = colorElement.getAttribute(BLUE_ATTRIBUTE); 
        // Throws when an attribute is missing; the Color constructor also throws for any value
        // outside 0 to 255.
        Color color =
            new Color(redAttr.getIntValue(),
                      greenAttr.getIntValue(),
                      blueAttr.getIntValue());
        return (color);
    }
}
