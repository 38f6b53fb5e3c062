/*
 * Builds layer beans from a WMS Layer element and its nested Layer elements, flattening the tree
 * so that only leaf layers are returned. buildFromCapabilityElement reads the required title, then
 * the name, styles, queryable attribute, abstract, SRS codes and LatLonBoundingBox. It recurses
 * into each child Layer and copies this layer's SRS list and bounding box into any returned
 * descendant that lacks them. A layer that has child layers is not itself in the result. The
 * constructors chain from the three-argument form, which checks title and styles; the larger forms
 * add SRS, box, queryable flag and abstract.
 */
package edu.lorvalix.rap.jade.model.opengis.wms.capabilities;

import edu.lorvalix.rap.jade.appcore.InvalidXMLException;
import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.util.geo.LonLatRect;
import edu.lorvalix.rap.util.log.LoggerUtils;
import edu.lorvalix.rap.util.log.RapLogLevel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

import org.jdom.Attribute;
import org.jdom.DataConversionException;
import org.jdom.Element;

public class WMSLayerCapabilities {

    private static Logger _log = Logger.getLogger(WMSLayerCapabilities.class.getName());

    /**
     * An element which included capabilities for a <code>Layer</code> element
     */
    public static final String CAPABILITIES_XML_ELEM = "Layer";
    /** subelement (optional) which is the name of the layer*/
    public static final String CAPABILITIES_NAME_XML_ELEM = "Name";
    /** subelement (required) which is the title*/
    public static final String CAPABILITIES_TITLE_XML_ELEM = "Title";
    /** attribute on <code>Layer</code> element: queryable (0=no, 1=yes) */
    public static final String CAPABILITIES_QUERYABLE_XML_ATTR = "queryable";
    /**
    * subelement which is the allowable coordinate systems
    * with PCDATA equal to the accepted codes
    */
    public static final String CAPABILITIES_SRS_XML_ELEM = "SRS";


    /**
    * subelement (optional)
    */
    public static final String CAPABILITIES_ABSTRACT_XML_ELEM = "Abstract";

    /**
    * Subelement bounding box (lon/lat)
    */
    public static final String CAPABILITIES_LATLONBOUNDINGBOX_XML_ELEM = "LatLonBoundingBox";
    /** attribute of <code>LatLonBoundingBox</code> */
    public static final String CAPABILITIES_MINX_XML_ATTR = "minx";
    /** attribute of <code>LatLonBoundingBox</code> */
    public static final String CAPABILITIES_MINY_XML_ATTR = "miny";
    /** attribute of <code>LatLonBoundingBox</code> */
    public static final String CAPABILITIES_MAXX_XML_ATTR = "maxx";
    /** attribute of <code>LatLonBoundingBox</code> */
    public static final String CAPABILITIES_MAXY_XML_ATTR = "maxy";

    /**
     * Null when the optional Name element is absent.
     */
    private String _name = null;
    private String _title = null;
    private String _abstract = null;
    /**
     * The six- and seven-argument constructors replace this with the caller's own list. Parsing of
     * a parent layer may later append inherited codes to it.
     */
    private List _srsList = new ArrayList();
    /**
     * Null when no box was declared or its attributes failed to parse; a parent may then fill it
     * in through setBoundingBox.
     */
    private LonLatRect _bbox = null;
    private List _styles = new ArrayList();
    /**
     * Stays 0 with the three-argument constructor. The parser passes -1 when the attribute is
     * missing or not an integer, so -1 marks an unknown value.
     */
    private int _queryable = 0;

    public WMSLayerCapabilities(
                            String title,
                            String name,
                            List styles) {
        if (title == null) {
            throw new NullPointerException("Cannot create a layer capabilities with a null title");
        }
        if (styles == null) {
            throw new NullPointerException("Cannot create a layer capabilities with a null List of"
                                           + "styles");
        }
        _title = title;
        _name = name;
        // Styles are copied one by one through addStyle, so a null style throws
        // NullPointerException and the caller's list is not kept.
        Iterator iter = styles.iterator();
        while (iter.hasNext()) {
            WMSLayerStyleCapability style = (WMSLayerStyleCapability)iter.next();
            addStyle(style);
        }
    }


    public WMSLayerCapabilities(
                            String title,
                            String name,
                            List styles,
                            List srsList,
                            LonLatRect bbox,
                            int queryable) {
        // Delegating first means the title and style checks run before the SRS check.
        this(title, name, styles);
        if (srsList == null) {
            throw new NullPointerException("Cannot create a layer capabilities with a null SRS");
        }

        // Only a warning, because parsing produces a null box whenever LatLonBoundingBox is absent
        // or unreadable.
        if (bbox == null) {
            _log.log(RapLogLevel.DVLPR_WARNING, "WMSLayerCapabilities is being created with " +
                     "a null bounding box");
        }
        // Stored by reference, unlike styles, so the list the caller passed is the one later
        // extended by inheritance.
        _srsList = srsList;
        _bbox = bbox;
        _queryable = queryable;
    }

    public WMSLayerCapabilities(
                            String title,
                            String name,
                            List styles,
                            List srsList,
                            LonLatRect bbox,
                            int queryable,
                            String abstractDescription) {
        this(title, name, styles, srsList, bbox, queryable);
        if (title == null) {
            throw new NullPointerException("Cannot create layer capabilities with a null title");
        }
        _title = title;
        // May be null when the Abstract element is absent.
        _abstract = abstractDescription;
    }

// Public

    public void addStyle(WMSLayerStyleCapability style) {
            if (style == null) {
                throw new NullPointerException("Cannot add null style");
            }
            _styles.add(style);
    }

    /**
    * given the <code>Layer</code> element, builds (and returns)
    * a <code>WMSLayerCapabilities</code> bean
    * @param element <code>Layer</code>
    * @return List of WMSLayerCapabilities that <code>element</code> represents
    */
    public static List buildFromCapabilityElement(Element element) throws InvalidXMLException {
        // title property
        Element titleElem = JadeXMLUtils.getReqdChildElement(
                               element,
                               CAPABILITIES_TITLE_XML_ELEM);
        // A missing title stops this layer and every ancestor in the recursion, since nothing here
        // catches the exception.
        if (titleElem == null) {
            throw new InvalidXMLException(
                "Cannot build WMSLayerCapabilities: Title element required on "
                + CAPABILITIES_XML_ELEM + " elements");
        }
        // The text is kept as returned, without trimming.
        String title = titleElem.getText();
        // name
        Element nameElem = element.getChild(CAPABILITIES_NAME_XML_ELEM);
        String name = null;
        if (nameElem != null) {
            name = nameElem.getText();
        }
        // styles
        List styles = new ArrayList();

        List styleElemList = element.getChildren(WMSLayerStyleCapability.CAPABILITIES_XML_ELEM);
        Iterator styleIter = styleElemList.iterator();
        while(styleIter.hasNext())  {
            Element styleElement = (Element)styleIter.next();
            WMSLayerStyleCapability style = WMSLayerStyleCapability.buildFromCapabilityElement(styleElement);
            styles.add(style);
        }
        // queryable
        int queryable = -1;
        // When present, an attribute such as queryable="1" gives 1; a missing attribute leaves the
        // -1 set above.
        Attribute queryableAttr = element.getAttribute(CAPABILITIES_QUERYABLE_XML_ATTR);
        if (queryableAttr != null) {
            try {
                queryable = queryableAttr.getIntValue();
            }
            catch(DataConversionException ex) {
                // A non-integer value is only logged, leaving queryable at -1.
                LoggerUtils.logStackTrace(_log, ex);
            }
        }
        // abstract
        Element abstractElem = element.getChild(CAPABILITIES_ABSTRACT_XML_ELEM);
        String abstractString = null;
        if (abstractElem != null) {
            abstractString = abstractElem.getText();
        }
        // srs list
        List srsElems = element.getChildren(CAPABILITIES_SRS_XML_ELEM);
        List srsList = new ArrayList();
        if (srsElems.size() > 0) {
            Iterator srsElemIter = srsElems.iterator();
            while(srsElemIter.hasNext()) {
                Element curSrsElem = (Element)srsElemIter.next();
                // Each SRS element adds its whole text as one entry, so several codes written
                // inside one element stay a single string.
                srsList.add(curSrsElem.getText());
            }
        }
        // bounding box
        Element bboxElem = element.getChild(CAPABILITIES_LATLONBOUNDINGBOX_XML_ELEM);
        LonLatRect bbox = null;
        if (bboxElem != null) {
            Attribute minxAttr = bboxElem.getAttribute(CAPABILITIES_MINX_XML_ATTR);
            Attribute minyAttr = bboxElem.getAttribute(CAPABILITIES_MINY_XML_ATTR);
            Attribute maxxAttr = bboxElem.getAttribute(CAPABILITIES_MAXX_XML_ATTR);
            Attribute maxyAttr = bboxElem.getAttribute(CAPABILITIES_MAXY_XML_ATTR);
            // A box counts only when all four attributes are present.
            if (minxAttr != null && minyAttr != null && maxxAttr != null && maxyAttr != null) {
                try {
                    // If any value is not a float, the failure is only logged and bbox stays null,
                    // so a parent's box can still be inherited.
                    bbox = new LonLatRect(
                               minxAttr.getFloatValue(),
                               minyAttr.getFloatValue(),
                               maxxAttr.getFloatValue(),
                               maxyAttr.getFloatValue());
                }
                catch(DataConversionException e) {
                    LoggerUtils.logStackTrace(_log, e);
                }
            }
            else {
                // A partial box fails this layer, and the exception travels up through every
                // enclosing recursive call.
                throw new InvalidXMLException("LonLatRect" +
                                              " element defined in layer capabilities but not all "
                                              + "attributes (mins and maxes) were found");
            }
        }
        // layers
        WMSLayerCapabilities layer = new WMSLayerCapabilities(
            title, name, styles, srsList, bbox, queryable, abstractString);
        List returnedLayers = new ArrayList();
        // Only direct child Layer elements are looked at here; deeper ones are handled by the
        // recursive call.
        List children = element.getChildren(CAPABILITIES_XML_ELEM);
        if (children.size() == 0) {
            // A leaf contributes just itself, so the returned list is never empty.
            returnedLayers.add(layer);
        }
        else {
            // Build each sub layer ... and thoughout inherit this layer
            Iterator childElemIter = children .iterator();
            while (childElemIter.hasNext()) {
                Element layerElem = (Element)childElemIter.next();
                // Descendants come back already flattened and already given the SRS codes and
                // boxes of intermediate layers, so the nearest ancestor that declares them wins.
                List subChildren = WMSLayerCapabilities.buildFromCapabilityElement(layerElem);
                Iterator subChildIter = subChildren.iterator();
                while (subChildIter.hasNext()) {
                    WMSLayerCapabilities curSubChild = (WMSLayerCapabilities)subChildIter.next();
                    // Now inherit ONLY the following:
                    // 1. SRS
                    // 2. boundingBox if not declared on child
                    if (!srsList.isEmpty() && curSubChild.getSrsList().isEmpty()) {
                        // Inheritance replaces nothing: with parent SRS [A], a child with no SRS
                        // becomes [A], while a child with [B] keeps [B], unmerged.
                        curSubChild.getSrsList().addAll(srsList);
                    }
                    // inherit bounding box
                    if (bbox != null && curSubChild.getBoundingBox() == null) {
                        // The parent's LonLatRect object itself is shared with the child, not a
                        // copy.
                        curSubChild.setBoundingBox(bbox);
                    }
                    returnedLayers.add(curSubChild);
                }
            }
        }
        // Holds only leaves. For example, a layer with two leaf children returns those two and
        // drops the parent.
        return returnedLayers;
    }

    public String getAbstract() {
        return _abstract;
    }

    public LonLatRect getBoundingBox() {
        return _bbox;
    }

    public String getName() {
        return _name;
    }

    public int getQueryable() {
        return _queryable;
    }

    /**
     * The live list is returned; the inheritance step appends to it through this getter.
     */
    public List getSrsList() {
        return _srsList;
    }

    public List getStyles() {
        return _styles;
    }

    public String getTitle(){
        return _title;
    }

    /**
     * Used by the parser to push a parent's box into a descendant that has none.
     */
    public void setBoundingBox(LonLatRect bbox) {
        _bbox = bbox;
    }
}
