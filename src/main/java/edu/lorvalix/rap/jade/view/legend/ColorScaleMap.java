package edu.lorvalix.rap.jade.view.legend;

import edu.lorvalix.rap.jade.appcore.InvalidXMLException;
import edu.lorvalix.rap.jade.appcore.JAM;
import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.appcore.JadeXMLFactory;
import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.JadeXMLizable;
import edu.lorvalix.rap.jade.appcore.JadeXMLizableImpl;
import edu.lorvalix.rap.util.log.LoggerUtils;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.misc.URLUtils;
import edu.lorvalix.rap.xml.TwoPassXMLFactory;
import edu.lorvalix.rap.xml.XMLFactory;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * ColorScaleMap is a data structure that stores, provides access to, and coordinates
 * out available ColorScales.
 * <p>
 * It provides to us two important capabilities:
 * <p>
 * <ol>
 * <li>Manage the ColorScales fetched, created, and/or imported for a configuration.
 * <li>Provide access to ColorScale importers and exporters.
 * </ol>
 */

public class ColorScaleMap extends JadeXMLizableImpl
{
    /**
     * Logger for this class.
     */
    private static final Logger _log = Logger.getLogger(ColorScaleMap.class.getName());

    public static final String COLORSCALEMAP_ELEMENT = "ColorScaleMap";

    public static final String EXTERNAL_COLOR_SCALE_ELEM = "ExternalColorScale";
    public static final String KEY_ATTR = "key";
    public static final String URL_ATTR = "url";

    public static final String DEFAULT_COLOR_SCALE_KEY = "*&!wqvH*!*AUDH!(";

    /**
     * XML attribute which specifies that we are using an external XML file
     * (looked up as a class loader resource), so the ColorScales will be loaded
     * from outside the XML file that is being processed.
     */
    public static final String URLSTRING_XML_ATTR = "urlString";
    private ColorScaleImportExportFactory _colorScaleImportExportFactory = new ColorScaleImportExportFactory();

    /**
     * Scales defined directly in the configuration, keyed by id. A duplicate key replaces the
     * earlier scale. toXML writes these out in full.
     */
    private Map<String, ColorScale> _colorScales = new HashMap<String, ColorScale>();
    /**
     * Scales loaded from a URL. They are kept apart so toXML writes them only as key/url
     * references. The source URL is stored in _externalColorScaleUrls under the same key, and both
     * maps are updated together.
     */
    private Map<String, ColorScale> _externalColorScales = new HashMap<String, ColorScale>();
    private Map<String, String> _externalColorScaleUrls = new HashMap<String, String>();

    /**
     * Adds a ColorScale to the ColorScaleMap. An existing ColorScale with the
     * same key is replaced.
     */
    public void addColorScale(String key, ColorScale scale)
    {
        if (key == null || scale == null)
            throw new NullPointerException("Cannot add null key or scale to ColorScaleMap.addColorScale()");

        _colorScales.put(key, scale);
    }

    /**
     * Fetches a ColorScale stored in the map using the provided key/ID
     */
    public ColorScale getColorScale(String key)
    {
        // Local scales take precedence: when a key is in both maps, the external scale is never
        // returned. Returns null when neither map has the key.
        ColorScale colorScale = _colorScales.get(key);
        if (colorScale != null)
            return colorScale;

        colorScale = _externalColorScales.get(key);
        return colorScale;
    }

    /**
     * Returns an unsorted collection of all ColorScales managed by this ColorScaleMap.
     */
    public Collection<ColorScale> getColorScales()
    {
        // A new list is built on each call, so callers may change it without touching the maps. A
        // key present in both maps contributes two entries.
        List<ColorScale> masterList = new ArrayList<ColorScale>();
        masterList.addAll(_colorScales.values());
        masterList.addAll(_externalColorScales.values());

        return masterList;
    }

    /**
     * Returns the appropriate importer for the type/source of ColorScale given by the user.
     *
     * @param jam the JAM context in which the ColorScale is being requested
     * @param f the file from which the ColorScale is being requested
     */
    public ColorScaleImporter getImporter(JAM jam, File f)
    {
        return ColorScaleImportExportFactory.getImporter(jam, f);
    }

    /**
     * Returns the appropriate importer for the type/source of ColorScale given by the user.
     *
     * @param jam the JAM context in which the ColorScale is being requested
     * @param url the URL from which the ColorScale is being requested
     */
    public ColorScaleImporter getImporter(JAM jam, URL url)
    {
        return ColorScaleImportExportFactory.getImporter(jam, url);
    }


    /**
     * Passes along the caller's request for a list of available importers.
     */
    public ColorScaleImporter[] getImporters(JAM jam)
    {
        return ColorScaleImportExportFactory.getImporters(jam);
    }

    public ColorScaleExporter getExporter(JAM jam)
    {
    	// The exporter is built from the JAM's bucket with no target file.
    	Map bucket = jam.getBucket();
        return ColorScaleImportExportFactory.getExporter(bucket, null);
    }

    /**
     * Returns the XML element name.
     */
    public final String getXMLElementName()
    {
        return COLORSCALEMAP_ELEMENT;
    }

    public void initFromXML(Element element, Map bucket) throws Exception
    {
        super.initFromXML(element, bucket);

        // These child lists are replaced, not merged, when the urlString attribute is present.
        List colorScaleList = element.getChildren("ColorScale");
        List externColorScaleElems = element.getChildren(EXTERNAL_COLOR_SCALE_ELEM);

        /* If the XML utilized the special "urlString" attribute, then get the XML
         * from that external file instead as this externalized XML holds the needed
         * color scale/table information.
         */
        String externalFileURLString = element.getAttributeValue(URLSTRING_XML_ATTR);

        if (null != externalFileURLString)
        {
            // urlString is resolved as a class loader resource, not as a file path.
            ClassLoader loader = ColorScaleMap.class.getClassLoader();
            Element externalFileElmt = XMLFactory.getFileElement(
                                           loader.getResource(externalFileURLString), false);

            if (null == externalFileElmt)
                    throw new InvalidXMLException(
                            "ColorScale.initFromXML failed to find color scale file at '" +
                            externalFileURLString + "'");

            // Objects in the external document are initialized and their references resolved
            // against the same bucket before its ColorScale children are read.
            JadeXMLUtils.initChildObjects(externalFileElmt, bucket);
            JadeXMLUtils.resolveXMLObjectRefs(externalFileElmt, bucket);
            colorScaleList = externalFileElmt.getChildren("ColorScale");
            externColorScaleElems = externalFileElmt.getChildren(EXTERNAL_COLOR_SCALE_ELEM);
        }

        ColorScale colorScale;

        for(Object aColorScaleList : colorScaleList)
        {
            // Each scale is registered under its own id, so a later scale with the same id
            // replaces an earlier one.
            colorScale = (ColorScale)JadeXMLUtils.getObjectOfClass((Element)aColorScaleList,bucket,ColorScale.class,element);
            addColorScale(colorScale.getId(), colorScale);
        }

        for(Object externColorScaleElem : externColorScaleElems)
        {
            Element elem = (Element)externColorScaleElem;
            Attribute keyAttr = JadeXMLUtils.getReqdAttribute(elem, KEY_ATTR);
            Attribute urlAttr = JadeXMLUtils.getReqdAttribute(elem, URL_ATTR);
            String url = urlAttr.getValue();

            colorScale = loadExternalColorScale(keyAttr.getValue(), url);
            // The scale is also put into the bucket under its key. When loading failed, null is
            // stored there.
            bucket.put(keyAttr.getValue(), colorScale);
        }
    }

    /**
     * Loads an external ColorScale from the specified urlString and stores it
     * in the _externalColorScales map.
     *
     * @param key the ID for the ColorScale
     * @param urlString the external URL string pointing to the ColorScale
     */
    public ColorScale loadExternalColorScale(String key, String urlString)
            throws IOException
    {
        JAM jam;
        try
        {
        	// If the JAM cannot be found, the stack trace is logged and null is returned with
        	// nothing stored.
        	jam = JAMLocator.getJAMLocator().getJAM(getJAMId());
        }
        catch (Exception e)
        {
        	LoggerUtils.logStackTrace(_log, e);
        	return null;
        }

        URL url = URLUtils.getURL(urlString);

        ColorScaleImporter importer = _colorScaleImportExportFactory.getImporter(jam, url);
        ColorScale colorScale = importer.importColorScale(url, jam);

        // A null import leaves both external maps unchanged.
        if (colorScale != null)
        {
            // The id is overwritten with the key, so an external scale's id always matches its map
            // key.
            colorScale.setId(key);
            _externalColorScales.put(key, colorScale);
            _externalColorScaleUrls.put(key, urlString);
        }

        return colorScale;
    }

    /**
     * Gets a new version of the JadeXMLizable object.
     * @param path (url or filename) of the JadeXMLizable to fetch
     * @return the new JadeXMLizable
     */
    protected JadeXMLizable loadJadeObject(String path, Map bucket) throws IOException
    {
        JadeXMLizable loadedObj = null;
        URL resourceUrl = null;

        resourceUrl = URLUtils.getURL(path);
        // Returns null when the path cannot be turned into a URL.
        if (resourceUrl == null)
        {
            _log.log(RapLogLevel.DVLPR_WARNING, "Could not find JadeXMLizable " + path);
            return null;
        }

        try
        {
            JAM jam = JAMLocator.getJAMLocator().getJAM(getJAMId());

            // Read failures are logged without the stack trace and yield null. The
            // loading-from-XML flag is set on the JAM's bucket only after readFile returns without
            // throwing.
            loadedObj = JadeXMLFactory.getInstance().readFile(resourceUrl, false, bucket, null);

            TwoPassXMLFactory.setLoadingFromXML(jam.getBucket(), true);
        }
        catch (Exception e)
        {
            _log.log(RapLogLevel.DVLPR_WARNING, "Error reading file: " + path);
        }

        if (loadedObj == null)
            _log.log(RapLogLevel.DVLPR_WARNING, "Error getting JadeXMLizable: " + path);

        return loadedObj;
    }

    /**
     * Returns the JDOM Element representation of the ColorScaleMap.
     * It also includes all of the ColorScale objects currently being managed;
     * external ColorScales are written as key/url references.
     */
    public Element toXML(Map bucket)
    {
    	Element element = super.toXML(bucket);
    	if (null == element)
    		return null;

        List colorScales = new ArrayList(_colorScales.values());
        Iterator i = colorScales.iterator();
        while (i.hasNext())
        {
        	Element colorScaleElmt = ((ColorScale)i.next()).toXML(bucket);
        	// Scales whose toXML returns null are skipped.
        	if (null == colorScaleElmt)
        		continue;

        	element.addContent(colorScaleElmt);
        }

        //  all of the colorscales marked as external we need to write out!
        colorScales = new ArrayList(_externalColorScales.entrySet());
        i = colorScales.iterator();
		while (i.hasNext())
		{
			Map.Entry entry = (Map.Entry)i.next();
			ColorScale colorScale = (ColorScale)entry.getValue();

			// Only the key and source URL are written, never the scale's colors. Reading the file
			// back reloads the scale from the URL.
			Element extElem = new Element(EXTERNAL_COLOR_SCALE_ELEM);
			extElem.setAttribute(KEY_ATTR, (String)entry.getKey());
			extElem.setAttribute(URL_ATTR, _externalColorScaleUrls.get(entry.getKey()));
			element.addContent(extElem);
		}

        return element;
    }

    /**
     * Removes the scale from whichever map holds the key and returns it, or null.
     */
    public ColorScale removeColorScale(String key)
    {
        // The external maps are checked only when no local scale had the key, so a key held in
        // both maps needs two calls.
        ColorScale removed = _colorScales.remove(key);
        if (removed == null)
        {
            _externalColorScaleUrls.remove(key);
            return _externalColorScales.remove(key);
        }
        return removed;
    }



}
