package edu.lorvalix.rap.jade.view.config;

import edu.lorvalix.rap.jade.appcore.InvalidXMLException;
import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.JadeXMLizableImpl;
import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.model.LatLonRefDataLayer;
import edu.lorvalix.rap.jade.model.image.ImageDataLayer;
import edu.lorvalix.rap.jade.model.metar.MetarsDataLayer;
import edu.lorvalix.rap.jade.model.opengis.wms.WMSDataLayer;
import edu.lorvalix.rap.jade.model.segment.DiscontLonLatPointsDataLayer;
import edu.lorvalix.rap.jade.model.segment.LonLatPointsDataLayer;
import edu.lorvalix.rap.jade.model.segment.SegmentsDataLayer;
import edu.lorvalix.rap.jade.model.skewT.SkewTAxesDataLayer;
import edu.lorvalix.rap.jade.model.taf.TafsDataLayer;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.metar.MetarsDLConfigPanel;
import edu.lorvalix.rap.jade.view.opengis.wms.WMSDLConfigPanel;
import edu.lorvalix.rap.jade.view.renderer.LatLonRefLinesConfigPanel;
import edu.lorvalix.rap.jade.view.skewT.SkewTAxesDLConfigPanel;
import edu.lorvalix.rap.jade.view.taf.TafDLConfigPanel;
import edu.lorvalix.rap.util.log.LoggerUtils;
import edu.lorvalix.rap.util.log.RapLogLevel;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * <p>
 * This class is responsible for managing DataLayerConfigPanel subclass mappings
 * for all of the various subclasses of DataLayer. Mapping can be defined for
 * classes or instances of DataLayer. If mappings for a specific instance are
 * set then they take precedence and a mapping based on class will be ignored.
 * 
 * Mappings for a DataLayer class can be set to null so that no DataLayerCongfig
 * panel is created for the DataLayer. This enables custom configuration of
 * particular instances.
 * </p>
 * 
 * <p>
 * In the case where no mapping is found, the SimpleDLConfigPanel subclass is
 * used. This only applies in the absence of a custom mapping entry.
 * </p>
 * 
 * 
 */
public class DataLayerConfigPanelFactory extends JadeXMLizableImpl {

    private static final Logger _log = Logger
            .getLogger(DataLayerConfigPanelFactory.class.getName());

    /** The constants that define XML attributes of this class. */
    public static final String DLCONFIG_PANEL_FACTORY_ELEMENT = "DataLayerConfigPanelFactory";

    /**
     * This is a child of the factory element, with one element per mapping.
     */
    public static final String DLCONFIG_PANEL_MAPPING_ELEMENT = "DLConfigPanelMapping";

    /**
     * This holds the fully qualified name of a DataLayer subclass, which is loaded with
     * Class.forName.
     */
    public static final String LAYERCLASS_ATTRIBUTE = "layerClass";

    public static final String CONFIGCLASS_ATTRIBUTE = "configClass";

    /**
     * This holds the id of a data layer parsed from the same XML. It takes precedence over
     * layerClass when both are given.
     */
    public static final String DL_ID_ATTRIBUTE = "dataLayerId";

    /**
     * Contains mappings to the constructor that should be called for each
     * DataLayer class.
     */
    private Map _layerClassMap;

    /**
     * Contains mappings to the constructor that should be called for each
     * DataLayer id.
     */
    private Map _layerIdMap;

    /**
     * Constructs a DataLayerConfigPanelFactory and pre-loads the mappings for
     * the JADE packaged DataLayer subclasses.
     */
    public DataLayerConfigPanelFactory() {
        // Both maps hold either a public constructor that takes a DataLayerView, or null.
        _layerClassMap = new HashMap();
        _layerIdMap = new HashMap();

        // These are built-in defaults. Each key holds one entry, so a later mapping for the same
        // layer class replaces them.
        addMapping(MetarsDataLayer.class, MetarsDLConfigPanel.class);
        addMapping(TafsDataLayer.class, TafDLConfigPanel.class);
        addMapping(SegmentsDataLayer.class, SimpleDLConfigPanel.class);
        addMapping(LonLatPointsDataLayer.class, SimpleDLConfigPanel.class);
        addMapping(DiscontLonLatPointsDataLayer.class,
                SimpleDLConfigPanel.class);
        addMapping(ImageDataLayer.class, SimpleDLConfigPanel.class);
        addMapping(WMSDataLayer.class, WMSDLConfigPanel.class);
        addMapping(SkewTAxesDataLayer.class, SkewTAxesDLConfigPanel.class);
        addMapping(LatLonRefDataLayer.class, LatLonRefLinesConfigPanel.class);
    }

    /**
     * @param dataLayerSourceClassName
     * @param configPanelTargetClassName
     * @throws IllegalArgumentException
     *             if either of the provided Classes does not extend the proper
     *             parent class or does not have the proper constructor.
     *             <ul>
     *             <li><code>dataLayerSourceClass</code> must extend
     *             <code>DataLayer</code></li>
     *             <li><code>configPanelTargetClass</code> must extend
     *             <code>DataLayerConfigPanel</code> and have a constructor
     *             that takes a <code>DataLayerView</code></li>
     *             </ul>
     */
    public void addMapping(String dataLayerSourceClassName,
            String configPanelTargetClassName)
            throws IllegalArgumentException {
        // A null layer class name is ignored silently. A null panel class name is passed on and
        // maps the layer class to no panel.
        if (dataLayerSourceClassName == null) {
            return;
        }
        Class dataLayerClass = null;
        try {
            // The name must be fully qualified and loadable by Class.forName from this class.
            dataLayerClass = Class.forName(dataLayerSourceClassName);
        } catch (Exception e) {
            LoggerUtils.logStackTrace(_log, e);
            throw new IllegalArgumentException("Could not load class "
                    + dataLayerSourceClassName
                    + " in DataLayerConfigPanelFactory.addMapping( String, String).");
        }
        Class configPanelClass = null;
        if (configPanelTargetClassName != null) {
            try {
                configPanelClass = Class.forName(configPanelTargetClassName);
            } catch (Throwable t) {
                throw new IllegalArgumentException("Could not load class "
                        + configPanelTargetClassName
                        + " in DataLayerConfigPanelFactory.addMapping( String, String).");
            }
        }
        addMapping(dataLayerClass, configPanelClass);
    }

    /**
     * Add an entry in the mapping for the given DataLayer subclass.
     * 
     * @param dataLayerSourceClass
     * @param configPanelTargetClass
     * @throws IllegalArgumentException
     *             if either of the provided Classes does not extend the proper
     *             parent class or does not have the proper constructor.
     *             <ul>
     *             <li><code>dataLayerSourceClass</code> must extend
     *             <code>DataLayer</code></li>
     *             <li><code>configPanelTargetClass</code> must extend
     *             <code>DataLayerConfigPanel</code> and have a constructor
     *             that takes a <code>DataLayerView</code></li>
     *             </ul>
     */
    public void addMapping(Class dataLayerSourceClass,
            Class configPanelTargetClass) throws IllegalArgumentException {
        if (dataLayerSourceClass == null) {
            return;
        }
        // Only strict subclasses pass this check; DataLayer itself is rejected.
        if (!extendsDataLayer(dataLayerSourceClass)) {
            throw new IllegalArgumentException(
                    "Class "
                            + dataLayerSourceClass.getName()
                            + " must extends DataLayer"
                            + " as required by the DataLayerConfigPanelFactory.addMapping() method.");
        }

        /* If the panel is null then keep that null in the mapping */
        if (configPanelTargetClass == null) {
            // The null entry is kept so that createDataLayerConfigPanel can stop its superclass
            // search there. This class and its unmapped subclasses then get no panel.
            _layerClassMap.put(dataLayerSourceClass, null);
            return;
        }

        if (!extendsDataLayerConfigPanel(configPanelTargetClass)) {
            throw new IllegalArgumentException(
                    "Class "
                            + configPanelTargetClass.getName()
                            + " must extend DataLayerConfigPanel"
                            + " as required by the DataLayerConfigPanelFactory.addMapping() method.");
        }

        Constructor targetConstructor = null;
        try {
            // getConstructor finds only a public constructor taking exactly one DataLayerView.
            // That constructor is the one createDataLayerConfigPanel invokes.
            targetConstructor = configPanelTargetClass
                    .getConstructor(new Class[] { DataLayerView.class });
        } catch (Exception e) {
            LoggerUtils.logStackTrace(_log, e);
            throw new IllegalArgumentException(
                    "Class "
                            + configPanelTargetClass.getName()
                            + " does not have a constructor required"
                            + " by the DataLayerConfigPanelFactory.addMapping() method.");
        }

        // A later mapping for the same class replaces the earlier one.
        _layerClassMap.put(dataLayerSourceClass, targetConstructor);
    }

    /**
     * Add an entry in the mapping for the given DataLayer instance.
     * 
     * @param dataLayerId
     * @param configPanelTargetClass
     * @throws IllegalArgumentException
     *             if the provided Class does not extend the proper parent
     *             class or does not have the proper constructor.
     *             <ul>
     *             <li><code>configPanelTargetClass</code> must extend
     *             <code>DataLayerConfigPanel</code> and have a constructor
     *             that takes a <code>DataLayerView</code></li>
     *             </ul>
     */
    public void addLayerIdMapping(String dataLayerId,
            Class configPanelTargetClass) throws IllegalArgumentException {
        // Null and empty ids are ignored without error.
        if ((dataLayerId == null) || (dataLayerId.equals(""))) {
            return;
        }

        /* If the panel is null then keep that null in the mapping */
        if (configPanelTargetClass == null) {
            // Unlike a class mapped to null, an id mapped to null ends up with SimpleDLConfigPanel
            // in createDataLayerConfigPanel, because the id lookup yields no constructor.
            _layerIdMap.put(dataLayerId, null);
            return;
        }

        if (!extendsDataLayerConfigPanel(configPanelTargetClass)) {
            throw new IllegalArgumentException(
                    "Class "
                            + configPanelTargetClass.getName()
                            + " must extend DataLayerConfigPanel"
                            + " as required by the DataLayerConfigPanelFactory.addLayerIdMapping() method.");
        }

        Constructor targetConstructor = null;
        try {
            targetConstructor = configPanelTargetClass
                    .getConstructor(new Class[] { DataLayerView.class });
        } catch (Exception e) {
            LoggerUtils.logStackTrace(_log, e);
            throw new IllegalArgumentException(
                    "Class "
                            + configPanelTargetClass.getName()
                            + " does not have a constructor required"
                            + " by the DataLayerConfigPanelFactory.addLayerIdMapping() method.");
        }

        _layerIdMap.put(dataLayerId, targetConstructor);
    }

    /**
     * 
     * @param dataLayerSourceId
     * @param configPanelTargetClassName
     * @throws IllegalArgumentException
     */
    public void addLayerIdMapping(String dataLayerSourceId,
            String configPanelTargetClassName) throws IllegalArgumentException {
        if ((dataLayerSourceId == null) || (dataLayerSourceId.equals(""))) {
            return;
        }
        Class configPanelClass = null;
        if (configPanelTargetClassName != null) {
            try {
                configPanelClass = Class.forName(configPanelTargetClassName);
            } catch (Throwable t) {
                throw new IllegalArgumentException("Could not load class "
                        + configPanelTargetClassName
                        + " in DataLayerConfigPanelFactory.addLayerIdMapping( String, String).");
            }
        }
        addLayerIdMapping(dataLayerSourceId, configPanelClass);
    }

    /**
     * The walk starts at the class itself, so DataLayerConfigPanel counts as extending itself.
     * Names are compared, not Class objects.
     */
    private boolean extendsDataLayerConfigPanel(Class target) {
        if (target == null) {
            return false;
        }
        Class thisClass = target;
        while (thisClass != null) {
            String className = thisClass.getName();
            if (className.equals(DataLayerConfigPanel.class.getName())) {
                return true;
            }
            thisClass = thisClass.getSuperclass();
        }
        return false;
    }

    private boolean extendsDataLayer(Class target) {
        if (target == null) {
            return false;
        }
        Class thisClass = target;
        while (thisClass != null) {
            // Only superclasses are tested, never the starting class, so DataLayer itself returns
            // false.
            Class superClass = thisClass.getSuperclass();
            if (superClass != null
                    && superClass.getName().equals(DataLayer.class.getName())) {
                return true;
            }
            thisClass = thisClass.getSuperclass();
        }
        return false;
    }

    /**
     * Create a DataLayerConfigPanel for the provided class (or its parent
     * classes). Each time this factory method is called a new instance is
     * created.
     * 
     * @param dlView
     * @return the <code>DataLayerConfigPanel</code> subclass created, or
     *         <b>null</b> if none is mapped or it could not be created
     */
    public DataLayerConfigPanel createDataLayerConfigPanel(DataLayerView dlView) {
        // A null dlView throws NullPointerException here. A view without a DataLayer gets no
        // panel.
        if (dlView.getDataLayer() == null) {
            return null;
        }
        Constructor constructor = null;
        /*
         * First check to see if there is an explicit mapping for this
         * DataLayer's Id
         */
        if (!_layerIdMap.containsKey(dlView.getDataLayer().getId())) {
            // With no id entry, the lookup walks from the layer's class up through its
            // superclasses. The first class with a constructor wins, and a class explicitly mapped
            // to null ends the search with no panel. For example, a subclass of MetarsDataLayer
            // with no mapping of its own gets MetarsDLConfigPanel.
            Class thisClass = dlView.getDataLayer().getClass();
            while (thisClass != null) {
                constructor = (Constructor) _layerClassMap.get(thisClass);
                if (constructor != null) {
                    break;
                } else if (_layerClassMap.containsKey(thisClass)) {
                    /*
                     * The mapping contained null, so this DataLayer should get
                     * no DataLayerConfigPanel so just return null;
                     */
                    return null;
                }
                thisClass = thisClass.getSuperclass();
            }
        } else {
            // An id entry wins over any class mapping, even when its value is null.
            constructor = (Constructor) _layerIdMap.get(dlView.getDataLayer()
                    .getId());
        }
        try {
            // This is reached when no class in the hierarchy is mapped, or when the id is mapped
            // to null.
            if (constructor == null) {
                constructor = SimpleDLConfigPanel.class
                        .getConstructor(new Class[] { DataLayerView.class });
            }
            // A new panel is built on every call; nothing is cached.
            DataLayerConfigPanel panel = (DataLayerConfigPanel) constructor
                    .newInstance(new Object[] { dlView });
            panel.setJAMId(getJAMId());
            return panel;
        } catch (Exception e) {
            // Any reflection or constructor failure is logged and turned into a null return.
            _log
                    .log(
                            RapLogLevel.METHOD_BOUNDARY,
                            "Could not create DataLayerConfigPanel of type "
                                    + constructor.getName()
                                    + " for the given layer"
                                    + " of type "
                                    + dlView.getDataLayer().getClass().getName()
                                    + " and id = " + dlView.getDataLayer().getId()
                                    + " in DataLayerConfigPanelFactory.createDataLayerConfigPanel.");
            LoggerUtils.logStackTrace(_log, e);
            return null;
        }
    }

    /* Returns the constants that defines the XML element name for this class. */
    public final String getXMLElementName() {
        return DLCONFIG_PANEL_FACTORY_ELEMENT;
    }

    /**
     * This method is called after the parsing of the XML file is complete and
     * allows this object to resolve any references to other objects.
     * 
     * @param element
     *            this XML element which contains all the information necessary
     *            to parse this class.
     * @param bucket
     *            a Map which contains references to all the other objects which
     *            have been parsed out from the XML file.
     * @throws Exception
     *             if this method was unable to run because of a problem in the
     *             XML file.
     */
    @SuppressWarnings("unchecked")
    public void resolveXMLObjectRefs(Element element, Map bucket)
            throws Exception {
        // Superclass state is resolved before the mappings are read.
        super.resolveXMLObjectRefs(element, bucket);

        List mappingElems = JadeXMLUtils.getReqdChildrenElements(element,
                DLCONFIG_PANEL_MAPPING_ELEMENT);
        Iterator mappingElemIter = mappingElems.iterator();
        while (mappingElemIter.hasNext()) {
            Element mappingElem = (Element) mappingElemIter.next();

            // Every mapping element needs configClass. layerClass and dataLayerId are each
            // optional, but at least one must be present.
            Attribute configClassAttr = JadeXMLUtils.getReqdAttribute(
                    mappingElem, CONFIGCLASS_ATTRIBUTE);
            Attribute layerClassAttr = mappingElem
                    .getAttribute(LAYERCLASS_ATTRIBUTE);
            /*
             * A DataLayer Id can be provided to override the mapping of a class
             */
            Attribute layerIdAttr = mappingElem
                    .getAttribute(DL_ID_ATTRIBUTE);

            if ((layerClassAttr == null) && (layerIdAttr == null)) {
                throw new InvalidXMLException(
                        "The "
                                + DLCONFIG_PANEL_MAPPING_ELEMENT
                                + " element for the "
                                + DLCONFIG_PANEL_FACTORY_ELEMENT
                                + " must have either a "
                                + LAYERCLASS_ATTRIBUTE
                                + " or a "
                                + DL_ID_ATTRIBUTE
                                + " attribute. ");
            }

            // dataLayerId wins when both attributes are given. The id must be a key of an object
            // already parsed into bucket.
            if (layerIdAttr != null) {
                if (bucket.get(layerIdAttr.getValue()) == null) {
                    throw new InvalidXMLException(
                            "The "
                                    + DLCONFIG_PANEL_MAPPING_ELEMENT
                                    + " element for the "
                                    + DLCONFIG_PANEL_FACTORY_ELEMENT
                                    + " has a "
                                    + DL_ID_ATTRIBUTE
                                    + " attribute \'"
                                    + layerIdAttr.getValue()
                                    + "\'" + " that does not match any of the ids for the data layers.");
                }
                // Errors here propagate as IllegalArgumentException, while class mapping errors
                // below are wrapped as InvalidXMLException.
                addLayerIdMapping(layerIdAttr.getValue(), configClassAttr
                        .getValue());
            } else {
                try {
                    addMapping(layerClassAttr.getValue(), configClassAttr
                            .getValue());
                } catch (Throwable t) {
                    LoggerUtils.logStackTrace(_log, t);
                    throw new InvalidXMLException("Could not add mapping for"
                            + " the element " + mappingElem.getName()
                            + " because of the preceding exception: " + t);
                }
            }
        }

    } /* end of resolveXMLObjectRefs(Element,Map) */

    @SuppressWarnings("unchecked")
    public Element toXML(Map bucket) {
        Element element = super.toXML(bucket);
        // A null element from the superclass means nothing is written.
        if (null == element) {
            return null;
        }
        
    	Map.Entry curEntry = null;
    	// Id mappings are written first, then class mappings. Entries mapped to null are skipped,
    	// so they are not restored when the XML is read back.
    	for (Iterator iter = _layerIdMap.entrySet().iterator(); iter.hasNext();) {
            curEntry = (Map.Entry) iter.next();
            String layerId = (String)curEntry.getKey();
            Constructor configCtor = (Constructor)curEntry.getValue();
            if (null == configCtor) {
                continue;
            }
            Element dlConfigElmt = new Element(DLCONFIG_PANEL_MAPPING_ELEMENT);
            dlConfigElmt.setAttribute(DL_ID_ATTRIBUTE,layerId);    
            // The constructor's declaring class is the panel class that was mapped.
            dlConfigElmt.setAttribute(CONFIGCLASS_ATTRIBUTE,configCtor.getDeclaringClass().getName());
            element.addContent(dlConfigElmt);
        }
        
        curEntry = null;
        // The class mappings include the built-in defaults from the constructor, so those are
        // written out too.
        for (Iterator iter = _layerClassMap.entrySet().iterator(); iter.hasNext();) {
            curEntry = (Map.Entry) iter.next();
            Class layerClass = (Class)curEntry.getKey();
            Constructor configCtor = (Constructor)curEntry.getValue();
            if (null == configCtor) {
                continue;
            }
            Element dlConfigElmt = new Element(DLCONFIG_PANEL_MAPPING_ELEMENT);
            dlConfigElmt.setAttribute(LAYERCLASS_ATTRIBUTE,layerClass.getName());    
            dlConfigElmt.setAttribute(CONFIGCLASS_ATTRIBUTE,configCtor.getDeclaringClass().getName());
            element.addContent(dlConfigElmt);
        }        
       return element;

    }
}
