/*
 * Supplies the shared base for shapefile renderers: it lazily builds a settings group with
 * controls for label spacing, drawing width, label color and font size, line color, shapefile
 * location, label attributes and an optional symbol file. Whenever a group is set, the location
 * setting is split into a directory and a name, and the view's data description finder and layer
 * are pointed at a single new descriptor. It also holds display state that subclasses read while
 * drawing: line color, label color, font, drawing width and the current view. The line color and
 * font size are saved to and restored from XML attributes. It offers a label density grid and
 * haloed label painting to subclasses, while render here only checks the layer type and its value
 * object. updateDataDesc does nothing until setDLView has supplied a view, so the view must be set
 * before the group for a location change to take effect.
 */
package edu.lorvalix.rap.jade.extensions.shapefile.view;

import edu.lorvalix.rap.jade.extensions.shapefile.model.ShapefileDataDesc;
import edu.lorvalix.rap.jade.extensions.shapefile.model.ShapefileDataDescFinder;
import edu.lorvalix.rap.jade.extensions.shapefile.model.ShapefileDataLayer;
import edu.lorvalix.rap.jade.extensions.shapefile.model.ShapefileWrapper;
import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.model.dataaccess.RetrieverException;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.renderer.DataLayerRenderer;
import edu.lorvalix.rap.jade.view.renderer.GriddedDensityControlStrategy;
import edu.lorvalix.rap.jade.view.renderer.RendererException;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.viewConfig.BooleanConfigSetting;
import edu.lorvalix.rap.util.viewConfig.CSGroup;
import edu.lorvalix.rap.util.viewConfig.ColorConfigSetting;
import edu.lorvalix.rap.util.viewConfig.ConfigException;
import edu.lorvalix.rap.util.viewConfig.ConfigSetting;
import edu.lorvalix.rap.util.viewConfig.ListConfigRestriction;
import edu.lorvalix.rap.util.viewConfig.ListConfigSetting;
import edu.lorvalix.rap.util.viewConfig.SimpleCSGroup;
import edu.lorvalix.rap.util.viewConfig.TextConfigRestriction;
import edu.lorvalix.rap.util.viewConfig.TextConfigSetting;
import edu.lorvalix.rap.util.viewConfig.fontConfig.FontSizeConfigSetting;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * Base class for shapefile renderers.
 *
 */
public class ShapefileDataLayerRendererBase extends DataLayerRenderer
{
    private static final Logger _log = Logger.getLogger( ShapefileDataLayerRendererBase.class.getName() );

    /**
     * Name given to the group built in getCSGroup; the line segment renderer looks up its settings
     * under this name inside the view's group.
     */
    public static final String SHAPEFILE_CSG_ID = "csg_shapefile";

    // shared ConfigSetting IDs
    public static final String SHAPEFILE_LABEL_COLOR_CS_ID = "cs_shapefileLabelColor";
    public static final String SHAPEFILE_DRAWING_WIDTH_CS_ID = "cs_shapefileDrawingWidth";
    /**
     * Also reused as the XML attribute name for the label font size in toXML and
     * resolveXMLObjectRefs.
     */
    public static final String SHAPEFILE_LABEL_FONT_SIZE_CS_ID = "cs_shapefileLabelFontSize";

    public static final String SHOWING_SHAPEFILE_LABEL_ATTRIBUTES_ID = "cs_showingShapefileLabelAttributes";

    public static final String SHAPEFILE_SYMBOL_COLOR_CS_ID = "cs_shapefileSymbolColor";
    public static final String SHAPEFILE_SYMBOL_LOCATION_CS_ID = "cs_shapefileSymbolLocation";
    /**
     * Id of the multi-select list whose selected values name the record attributes drawn as
     * labels.
     */
    public static final String SHAPEFILE_ATTRIBUTES_CS_ID = "cs_shapefileAttributes";

    // defaults
    private static final Color DEFAULT_COLOR  = new Color(  0, 0,   0 );
    /**
     * Default label (attribute) color is pure yellow, drawn over the black line default.
     */
    private static final Color DEFAULT_ATTR_COLOR   = new Color( 255, 255,   0 );
    protected static final int DEFAULT_FONT_SIZE  = 10;
    /**
     * Kept as text because the line segment renderer parses it with Float.parseFloat before
     * building its stroke.
     */
    protected static final String DEFAULT_DRAWING_WIDTH = "1.0";

    // XML attribute names for the color components.
    public static final String RED_ATTRIBUTE = "red";
    public static final String GREEN_ATTRIBUTE = "green";
    public static final String BLUE_ATTRIBUTE = "blue";


    // shared basic display info
    private Color _color = DEFAULT_COLOR;
    /**
     * Never null, since setAttrColor ignores null.
     */
    private Color _attrColor = DEFAULT_ATTR_COLOR;
    private DataLayerView _dlView;
    /**
     * Only the point size of this font is written to XML; family and style always restart as
     * SansSerif plain.
     */
    private Font _font = new Font("SansSerif", Font.PLAIN, DEFAULT_FONT_SIZE);
    
    private String _drawingWidth = DEFAULT_DRAWING_WIDTH;

    public ShapefileDataLayerRendererBase()
    {}

    /**
     * Set the CSGroup and update the DataDescFinder using the CS Group's ConfigSettings.
     */
    // todo: add an event listener notification to signal a change,
    //       or move this dependency somewhere else
    public void setCSGroup( CSGroup csg )
    {
        // The parent stores the group first, so the group is in place before the location setting
        // is read from it.
        super.setCSGroup(csg);

        // Use the shapefile location setting to update the dataDesc of the view.
        try {
            // This literal id must match the one given to the location setting in getCSGroup.
            ConfigSetting shapefileLocationCS = csg.getConfigSetting( "cs_shapefileLocation" );
            String shapefileNameAndLocation = shapefileLocationCS.getSelectedValue();

            // A null selection skips the update without a warning.
            if( shapefileNameAndLocation != null ) {
                // Splits at the last File.separator, e.g. "/data/maps/states" gives location
                // "/data/maps" and name "states". A value without a separator leaves both null.
                int sepIndex = shapefileNameAndLocation.lastIndexOf( File.separator );
                String shapefileLocation = (sepIndex >= 0) ? shapefileNameAndLocation.substring(0, sepIndex) : null;
                String shapefileName = (sepIndex >= 0) ? shapefileNameAndLocation.substring( sepIndex + 1, shapefileNameAndLocation.length() ) : null;

                // A trailing separator, as in "/data/maps/", gives an empty but non-null name,
                // which still passes this check.
                if( (shapefileLocation != null) && (shapefileName != null) ) {
                    updateDataDesc( shapefileName, shapefileLocation );
                }
                else {
                    _log.warning("Null value for either shapefileName or shapefileLocation in ShapefileDataLayerRendererBase, DataDesc will not be updated");
                }
            }
        } catch( ConfigException e ) {
            _log.warning( "There is a null value for one or more of the following: " +
                            "CSGroup, shapefile name, or shapefile location:" + e );
        }

    }

    /**
     * If one has not been created yet, make a CSGroup and add the ConfigSettings to it.
     * Then return the CSGroup.
     */
    public CSGroup getCSGroup()
    {
        // The group is only built while the parent holds none, so every later call returns the
        // same instance.
        if( null == super.getCSGroup() ) {
            try
            {
                CSGroup csGroup = new SimpleCSGroup();
                csGroup.setName( SHAPEFILE_CSG_ID );

                // label spacing control
                ConfigSetting labelSpacingCS = new TextConfigSetting( "1",
                    new TextConfigRestriction( "^(-)*([0-9])*$", true ) );
                // The pattern accepts only digits and minus signs, so "-" or an empty value can
                // pass here yet fail Integer.parseInt in createLabelDensityControl, which then
                // falls back to zero spacing.
                labelSpacingCS.setId( "cs_shapefileLabelSpacing" );
                labelSpacingCS.setLabel( "Label Density: " );
                csGroup.addConfigSetting( labelSpacingCS );

                // drawing width control
                ConfigSetting lineWidthCS = new TextConfigSetting( DEFAULT_DRAWING_WIDTH,
                    new TextConfigRestriction( TextConfigRestriction.ONLY_DOUBLES, true ) );
                // Same default as _drawingWidth, so the field and the setting agree until the user
                // edits one of them.
                lineWidthCS.setId( SHAPEFILE_DRAWING_WIDTH_CS_ID );
                lineWidthCS.setLabel( "Line Width or Circle Radius: " );
                csGroup.addConfigSetting( lineWidthCS );

                // label color
                ColorConfigSetting labelColorCS = new ColorConfigSetting();
                labelColorCS.setId( SHAPEFILE_LABEL_COLOR_CS_ID );
                labelColorCS.setLabel( "Label Color: " );
                csGroup.addConfigSetting( labelColorCS );

                // label font size
                ConfigSetting labelFontSizeCS = new FontSizeConfigSetting();
                labelFontSizeCS.setId( SHAPEFILE_LABEL_FONT_SIZE_CS_ID );
                labelFontSizeCS.setLabel( "Label Font Size:" );
                csGroup.addConfigSetting( labelFontSizeCS );

                // line symbol color
                ColorConfigSetting symbolColorCS = new ColorConfigSetting();
                symbolColorCS.setId( SHAPEFILE_SYMBOL_COLOR_CS_ID );
                symbolColorCS.setLabel( "Line or Circle Color: " );
                csGroup.addConfigSetting( symbolColorCS );

                // shapefile info
                TextConfigSetting shapefileLocationCS = new TextConfigSetting("", new TextConfigRestriction(".*", false) );
                // Expected to hold a path without extension; setCSGroup splits it at the last
                // separator into location and name.
                shapefileLocationCS.setId( "cs_shapefileLocation" );
                shapefileLocationCS.setLabel( "Shapefile Location (path or URL without extension): " );
                csGroup.addConfigSetting( shapefileLocationCS );

                // show label attributes
                BooleanConfigSetting showLabelAttributes = new BooleanConfigSetting(false);
                showLabelAttributes.setId( SHOWING_SHAPEFILE_LABEL_ATTRIBUTES_ID );
                showLabelAttributes.setLabel( "Show Label Attributes" );
                csGroup.addConfigSetting( showLabelAttributes );

                // label attributes
                ListConfigSetting listAttributeCS = new ListConfigSetting( new String[0], 
                            new String[0], new ListConfigRestriction(ListConfigRestriction.MULTI_SELECT, false) );
                // Created with no options and no selection; its selected values are read by the
                // line segment renderer as label attribute names.
                listAttributeCS.setId( SHAPEFILE_ATTRIBUTES_CS_ID );
                listAttributeCS.setLabel( "Label Attributes (select one or more): " );
                csGroup.addConfigSetting( listAttributeCS );

                // symbol file info
                TextConfigSetting symbolFileLocationCS = new TextConfigSetting("", new TextConfigRestriction(".*", false) );
                symbolFileLocationCS.setId( SHAPEFILE_SYMBOL_LOCATION_CS_ID );
                symbolFileLocationCS.setLabel( "Optional Symbol File (path or URL with extension): " );
                csGroup.addConfigSetting( symbolFileLocationCS );

                // make a single cache entry as default
                csGroup.cacheState();

                // Goes through this class's setCSGroup, so the new group's location setting is
                // parsed straight away, before the group is returned.
                setCSGroup( csGroup );
            }
            catch (ConfigException ce)
            {
                // Nothing is stored on failure, so the parent still holds no group, null is
                // returned, and the next call tries to build the group again.
                _log.warning("ShapefileDataLayerRendererBase.getCSGroup: Cannot create CSGroup:\n" + ce );
            }
      
        }

        return super.getCSGroup();
    }


    /**
     * Builds a label grid the size of the view, using the spacing setting for both axes. For
     * example, a spacing of "25" gives 25 by 25, while a null group or an unreadable value gives 0
     * by 0. The spacing setting is looked up directly in the group passed in.
     */
    protected GriddedDensityControlStrategy createLabelDensityControl( DataLayerView dlView, CSGroup csGroup )
    {
        int labelDensity = 0;
        if( null == csGroup )
        {
            _log.log( RapLogLevel.WARNING, "ShapefileDataLayerRendererBase.createInitializedLabelGrid: received a null Shapefile CSGroup.");
            return new GriddedDensityControlStrategy( dlView.getWidth(), dlView.getHeight(), 0, 0 );
        }

        ConfigSetting labelSpacingCS = csGroup.getConfigSetting( "cs_shapefileLabelSpacing" );
        try
        {
            // The broad catch covers both a missing setting, which causes a NullPointerException
            // here, and text that is not an integer.
            labelDensity = Integer.parseInt( labelSpacingCS.getSelectedValue() );
        }
        catch( Exception e )
        {
            _log.log( RapLogLevel.WARNING, "ShapefileDataLayerRendererBase.createInitializedLabelGrid: could not retrieve label spacing from ConfigSetting:\n" + e );
            return new GriddedDensityControlStrategy( dlView.getWidth(), dlView.getHeight(), 0, 0 );
        }

        return new GriddedDensityControlStrategy( dlView.getWidth(), dlView.getHeight(), labelDensity, labelDensity );
    }

    /**
     * Only checks the layer's type and value object and draws nothing; the line segment renderer
     * overrides this method with its own checks and drawing.
     */
    public void render( DataLayerView dlView, DataLayer layerToRender, Graphics g )
        throws RendererException
    {
        if( layerToRender instanceof ShapefileDataLayer )
        {
            ShapefileWrapper shapeVO = ( ShapefileWrapper )layerToRender.getValueObject();
            if( null == shapeVO )
            {
                _log.log( RapLogLevel.DVLPR_WARNING, "Could not render the layer " + layerToRender.getDisplayName() + " in ShapefileDataLayerRendererBase.render() because the VO is null.");
                // A missing value object ends rendering quietly with only a developer warning,
                // unlike a wrong layer type, which throws.
                return;
            }
        }
        else
        {
            // Any layer that is not a ShapefileDataLayer is rejected with an exception, even when
            // its value object is set.
            throw new RendererException( "Cannot render a " +
                                         layerToRender.getClass().getName() +
                                         " when expecting a ShapefileDataLayer in ShapefileDataLayerRendererBase.render(). " );
        }
    }

    //-- Accessors --------------------------------------------------

    /**
     * Set the line or symbol color; a null color is ignored.
     */
    public void setColor( Color color )
    {
        // Ignoring null keeps _color non-null, which toXML relies on when it reads the components.
        if( null == color )
        {
            return;
        }
        _color = color;
    }

    public Color getColor()
    {
        return _color;
    }

    public void setFont( Font font )
    {
        _font = font;
    }

    public Font getFont()
    {
        return _font;
    }

    public void setDrawingWidth( String width )
    {
        _drawingWidth = width;
    }

    public String getDrawingWidth()
    {
        return _drawingWidth;
    }

    /**
     * Set the label color; a null color is ignored.
     */
    public void setAttrColor( Color color )
    {
        if( null == color )
        {
            return;
        }
        _attrColor = color;
    }

    public Color getAttrColor()
    {
        return _attrColor;
    }

    public void setDLView( DataLayerView dlv )
    {
        // ShapefileDataLayerView.setCSGroup calls this before passing its group on, so
        // updateDataDesc can reach the view's layer.
        _dlView = dlv;
    }

    public DataLayerView getDLView()
    {
        return _dlView;
    }

    //-- IElement implementation ----------------------------------------------

    public void resolveXMLObjectRefs(Element anElement, Map objectRegistry) throws Exception {
        // The parent restores its own state first, and the color and font attributes are then
        // applied on top.
        super.resolveXMLObjectRefs(anElement,objectRegistry);
        int red,green,blue;

        Attribute xmlAtt = anElement.getAttribute(RED_ATTRIBUTE);
        Attribute gAtt = anElement.getAttribute(GREEN_ATTRIBUTE);
        Attribute bAtt = anElement.getAttribute(BLUE_ATTRIBUTE);
        // The color is replaced only when all three components are present; if any one is missing,
        // the current color is kept. A non-integer value makes getIntValue throw, and a component
        // outside 0 to 255 makes the Color constructor throw.
        if ( (xmlAtt != null) & (gAtt != null) & (bAtt != null)) {

            red = xmlAtt.getIntValue(); green = gAtt.getIntValue(); blue = bAtt.getIntValue();
            Color updatedColor = new Color(red,green,blue);

            setColor( updatedColor );
        }

        // font
        xmlAtt = anElement.getAttribute( SHAPEFILE_LABEL_FONT_SIZE_CS_ID );
        if ( null != xmlAtt )
        {
            int fontSize = xmlAtt.getIntValue();
            // deriveFont keeps the current family and style and changes only the size, so a stored
            // "14" gives a 14-point SansSerif plain font.
            setFont( getFont().deriveFont( (float)fontSize ) );
        }
    }

    public Element toXML(Map objectRegistry) {
        Element xmlEl = super.toXML(objectRegistry);


        // Turn the color into three attributes: red, green and blue
        Color color = getColor();
        // Components are written as decimal text, for example the default yellow label color is
        // not saved here, only the line color, such as red="0" green="0" blue="0".
        int red = color.getRed();
        int green = color.getGreen();
        int blue = color.getBlue();

        // Write out the three components of the color.
        xmlEl.setAttribute(RED_ATTRIBUTE,Integer.toString(red));
        xmlEl.setAttribute(GREEN_ATTRIBUTE,Integer.toString(green));
        xmlEl.setAttribute(BLUE_ATTRIBUTE,Integer.toString(blue));

        // font
        xmlEl.setAttribute( SHAPEFILE_LABEL_FONT_SIZE_CS_ID, Integer.toString( getFont().getSize() ) );

        // The element now carries red, green, blue and font size attributes in the exact form
        // resolveXMLObjectRefs reads back.
        return xmlEl;
    }

    /**
     * Draw text in color fg with a blurry halo of color bg underneath.
     */
    protected void paintLabel( Graphics2D g, Color bgColor, Color fgColor, String label, int x, int y)
    {
        // The loops run from -2 up to 1 on each axis, drawing the background 16 times at offsets
        // up to 2 pixels left and up and 1 pixel right and down.
        int smear = 2;
        g.setColor( bgColor );
        for ( int i = -smear; i < smear; i++ )
        {
            for ( int j = -smear; j < smear; j++ )
            {
                g.drawString( label, x + i, y + j );
            }
        }

        // The foreground is drawn last, at the exact position, so it sits on top of the smeared
        // halo.
        g.setColor( fgColor );
        g.drawString( label, x, y);
    }

    /**
     * Check for a current view, update its desc list and make the current desc the new desc as well.
     */
    void updateDataDesc( String shapefileName, String shapefileLocation )
    {
        // The descriptor is built before checking for a view and is simply dropped when there is
        // none.
        ShapefileDataDesc newDesc = new ShapefileDataDesc( shapefileName, shapefileLocation );
        // The cast assumes that the stored view is a ShapefileDataLayerView, which is the class
        // that calls setDLView.
        ShapefileDataLayerView curDLView = (ShapefileDataLayerView) getDLView();

        if( curDLView != null )
        {
            ShapefileDataLayer curDataLayer = (ShapefileDataLayer) curDLView.getDataLayer();
            ShapefileDataDescFinder curDescFinder = (ShapefileDataDescFinder) curDataLayer.getDataDescFinder();

            if( (curDLView != null) && (curDataLayer != null) && (curDescFinder != null) ) {
                // Replace the available descs with the new one.
                List<ShapefileDataDesc> newDescs = Arrays.asList( newDesc );
                // The finder's whole list is replaced, so only the newly located shapefile is
                // offered as a choice.
                curDescFinder.setAvailDataDescs( newDescs );

                try {
                    // Set the current desc in the finder and the layer.
                    curDescFinder.setCurrentDataDesc( newDesc );
                    // The finder is updated before the layer; if the finder throws, the layer
                    // keeps its old descriptor, and the error is only logged.
                    curDataLayer.setCurrentDataDesc( newDesc );
                }
                catch( RetrieverException e ) {
                    _log.warning("ShapefileDataLayerRendererBase.detCSGroup: Cannot setCurrentDataDesc with the new desc:\n" + e );
                }
            }
        }
    }

}
