package edu.lorvalix.rap.jade.appcore;

import edu.lorvalix.rap.jade.controller.animation.TimeAnimationController;
import edu.lorvalix.rap.jade.controller.command.HourGlassCommand;
import edu.lorvalix.rap.jade.controller.command.JadeCommand;
import edu.lorvalix.rap.jade.controller.command.JadeCommandInvoker;
import edu.lorvalix.rap.jade.controller.command.JadeCommandInvokerImpl;
import edu.lorvalix.rap.jade.controller.command.ThreadedJadeCommandInvoker;
import edu.lorvalix.rap.jade.controller.command.TimeAnimCacheInvalCommand;
import edu.lorvalix.rap.jade.model.TimeSelectionStrategyFactory;
import edu.lorvalix.rap.jade.model.dataaccess.FinderLoadingState;
import edu.lorvalix.rap.jade.util.time.TimeManager;
import edu.lorvalix.rap.jade.util.time.TimeZoneManager;
import edu.lorvalix.rap.jade.util.unit.JadeUnitManager;
import edu.lorvalix.rap.jade.view.CursorManager;
import edu.lorvalix.rap.jade.view.CursorManagerImpl;
import edu.lorvalix.rap.jade.view.DLContainerView;
import edu.lorvalix.rap.jade.view.DLVGroupManager;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.StateManager;
import edu.lorvalix.rap.jade.view.StateManagerImpl;
import edu.lorvalix.rap.jade.view.legend.ColorScale;
import edu.lorvalix.rap.jade.view.legend.ColorScaleMap;
import edu.lorvalix.rap.jade.view.util.ImageDictionary;
import edu.lorvalix.rap.util.log.LoggerUtils;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.misc.OrderedMap;
import edu.lorvalix.rap.util.time.timecontrol.PausableTimer;
import edu.lorvalix.rap.util.unit.UnitManager;
import edu.lorvalix.rap.util.viewConfig.BooleanConfigRestriction;
import edu.lorvalix.rap.xml.AppXmlVersionMismatchException;
import edu.lorvalix.rap.xml.RootTwoPassXMLizable;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeoutException;
import java.util.logging.Logger;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * Root of the XML model. It owns the bucket shared by every object loaded with it and runs
 * commands on behalf of the model. During loading, commands are dropped until resolveXMLObjectRefs
 * ends.
 */
public class JAM extends JadeXMLizableImpl implements RootTwoPassXMLizable {

    private static final Logger _log = Logger.getLogger(JAM.class.getName());

    /**
     * Tag used to identify a color in the Registry element.
     *
     * @see JAM#toXML(java.util.Map)
     * @see JAM#initFromXML(org.jdom.Element, java.util.Map)
     */
    public static final String COLOR_KEY = "colorKey";

    /** The XML name of this class. */
    public static final String JAM_ELEMENT = "JAM";

    /** Name of the attribute containing the application title */
    public static final String APPLICATION_TITLE_ATTR = "title";

    /**
     * Attribute name in JAM xml controlling whether display of all DLViews is delayed
     * until global all data layers have completed loading.
     */
    public static final String DELAY_DATA_LAYER_VIEW_VISIBILITY_ATTR =
            "delayDataLayerViewVisibility";

    /**
     * Element name of the registry child of the JAM.
     */
    public static final String REGISTRY_ELEMENT = "Registry";

    /**
     * Attribute name in the JAM xml controlling whether all registered DL Views will
     * automatically be made visible at the end of resolveXMLObjectRefs. If set to false,
     * the JAMLoader will thus be responsible for setting the visibility of all DL views
     * registered int this JAM, at a time of its choosing.
     */
    public static final String SET_VIEWS_VISIBLE_AT_END_OF_XML_LOADING_ATTR =
            "setViewsVisibleAtEndOfXMLLoading";


    /** The application title */
    private String _applicationTitle;

    /* Command invoker used to execute AWT thread sensitive commands on a single worker thread.*/
    private JadeCommandInvoker _threadedCommandInvoker = new ThreadedJadeCommandInvoker();

    /* Command invoker used to execute non AWT thread-sensitive commands on an on-demand
        pool of worker threads.*/
    private JadeCommandInvoker _asynchCommandInvoker = new JadeCommandInvokerImpl(
            (ThreadPoolExecutor) Executors.newCachedThreadPool());

    /** The color scale map */
    private ColorScaleMap _colorScaleMap = new ColorScaleMap();

    /** Key-JadeTimeSelectionStrategy map. */
    private TimeSelectionStrategyFactory _timeSelectionStrategyFactory =
            new TimeSelectionStrategyFactory();

    /** Whether displaying the DLViews should be delayed until all reachable Loaders in the thread
     * group currently heirarchy finish loading.
     */
    private boolean _delayViewVisibility = true;

    /**
     * Set to track the ids associated with the JadeXMLizables that were added as immediate
     * children via JAM initFromXML()
     */
    private Set _directChildSet = new HashSet();

    private ResourcePool _rPool = new ResourcePool();

    private Registry _registry = new Registry();

    /** Cached Timer for scheduling flasks, etc. */
    private final PausableTimer _timer = new PausableTimer(true);

    /** Identifier used to access FinderLoadingState */
    public static final String FINDER_LOADING_STATE_ID = "globalFinderLoadingState";

    /** Identifier used to acces the UnitManager instance throughout the JAM */
    public static final String UNIT_MANAGER_ID = "unitManager";

    /** Identifier used to acces the TimeManager instance throughout the JAM */
    public static final String TIME_MANAGER_ID = "timeManager";

    /** Identifier used to acces the TimeZoneManager instance throughout the JAM */
    public static final String TIME_ZONE_MANAGER_ID = "timeZoneManager";

    /** Identifier used to access the DLVGroupManager instance throughout the JAM. */
    public static final String DLV_GROUP_MGR_ID = "dlvGroupManager";

    /** Objects in the JAM. Shared across the entire object/component heirarchy. */
    private Map _bucket = null;

    /**
     * Path to the XML config file containing the current model instance.
     */
    private String _loadedXmlFilePath;

    /** Used to handle status messages */
    private final JadeStatusManager _statusMgr = new JadeStatusManager();

    /** Deals with animating multiple data layers */
    private TimeAnimationController _timeAnimator = null;

    /**
     * Views waiting to be shown while visibility is delayed.
     */
    private List _visibleDLViews = new ArrayList();
    /**
     * Copy-on-write, so clear and outOfMemoryErrorOccured can iterate while views register or
     * deregister.
     */
    private List<DLContainerView> _dlcViews = new CopyOnWriteArrayList<DLContainerView>();

    /**
     * Whether all registered views will be made visible at the end of this JAM's XML loading,
     * via a call to makeRegisteredViewsVisible from resolveXMLObjectRefs.
     */
    private boolean _setViewsVisibleAtEndOfXMLLoading = true;

    private ImageDictionary _imageDictionary = null;

    private CursorManager _cursorManager = new CursorManagerImpl();

    private StateManager _stateManager;

    /**
     * Default state manager, animator and image dictionary are flagged as direct children so toXML
     * writes them. initFromXML replaces each one only if the XML supplies a non-null replacement.
     */
    public JAM() {
        setId("jam");

        StateManagerImpl stateManager = new StateManagerImpl(getId());
        stateManager.setId("state_manager");
        // Placeholder bucket until initFromXML sets the loader's map, so the lazy getters work on
        // a JAM built in code.
        _bucket = new HashMap();
        stateManager.setJAMId(getId());
        _stateManager = stateManager;
        flagAsJamChild(_stateManager.getId());

        _timeAnimator = new TimeAnimationController();
        _timeAnimator.setId("timeAnimController");
        _timeAnimator.setJAMId(getId());

        flagAsJamChild(_timeAnimator.getId());

        _imageDictionary = new ImageDictionary();
        _imageDictionary.setId("image_dictionary");
        _imageDictionary.setJAMId(getId());

        flagAsJamChild(_imageDictionary.getId());

        _colorScaleMap = new ColorScaleMap();

    }

    /**
     * Called from the constructor before _stateManager is assigned, hence the null check.
     * Afterwards it keeps the state manager's JAM id in step with this id.
     */
    public void setId(String id) {
        super.setId(id);
        if (_stateManager != null) {
            _stateManager.setJAMId(id);
        }
    }

    public void flagAsJamChild(String xmlizableId) {
        _directChildSet.add(xmlizableId);
    }

    /**
     * Stops the timer and both invokers. After this no delayed or asynchronous command will run,
     * and waiting threads in waitForActiveAsyncThreadsToComplete can finish.
     */
    public void cleanUp() {
        if(null != getTimer()){
            getTimer().cancel();
        }
        if(null != _threadedCommandInvoker){
            _threadedCommandInvoker.shutdown();
        }
        if(null != _asynchCommandInvoker){
            _asynchCommandInvoker.shutdown();
        }
    }

    /**
     * Set the application title.
     *
     * @param applicationTitle our title
     */
    public void setTitle(String applicationTitle) {
        _applicationTitle = applicationTitle;
    }

    /**
     * Retrieve the application title.
     *
     * @return applicationTitle
     */
    public String getTitle() {
        return _applicationTitle;
    }

    public String getXMLElementName() {
        return JAM_ELEMENT;
    }

    /**
     * initFromXML sets the bucket first because everything below, including the lazy getters,
     * reads it.
     */
    public void initFromXML(Element config, Map bucket) throws Exception {
        JadeXMLUtils.doIdInitializationForMe(this, config, bucket);
        setBucket(bucket);

        Attribute titleAttr = config.getAttribute(APPLICATION_TITLE_ATTR);
        if (titleAttr != null) {
            setTitle(titleAttr.getValue());
        }

        Attribute delayDLVVisibilityAttr = config.getAttribute(DELAY_DATA_LAYER_VIEW_VISIBILITY_ATTR);
        if(delayDLVVisibilityAttr != null) {
            setDelayViewVisibility(delayDLVVisibilityAttr.getBooleanValue());
        }

        Attribute setViewsVisibleAtEndOfXMLLoadingAttr = config.getAttribute(
                SET_VIEWS_VISIBLE_AT_END_OF_XML_LOADING_ATTR);

        if (setViewsVisibleAtEndOfXMLLoadingAttr != null) {
            setViewsVisibleAtEndOfXMLLoading(setViewsVisibleAtEndOfXMLLoadingAttr.getBooleanValue());
        }

        Element commandInvokerElem = config.getChild("CommandInvoker");
        if (commandInvokerElem != null) {
            JadeCommandInvoker commandInvoker = (JadeCommandInvoker)
            JadeXMLUtils.makeObject(commandInvokerElem, bucket, JadeCommandInvoker.class);
            // Replaces the default single-thread invoker; toXML writes this invoker back under the
            // same name.
            _threadedCommandInvoker = commandInvoker;
        }

        // A JAM_ID already in the bucket, as put there by the id-taking loadModelFromXML
        // overloads, overrides the id from the XML. Otherwise this JAM's id is recorded for later
        // lookups. This must come before addJAM so the locator registers the final id.
        if(bucket.get("JAM_ID") != null){
            setId((String)bucket.get("JAM_ID"));
        }
        else{
            bucket.put("JAM_ID", getId());
        }

        JAMLocator.getJAMLocator().addJAM(this, this.getId());


        Element tsStrategyFactoryElem = config.getChild("TimeSelectionStrategyFactory");
        if (tsStrategyFactoryElem != null) {
            _timeSelectionStrategyFactory = (TimeSelectionStrategyFactory)
                    JadeXMLUtils.makeObject(tsStrategyFactoryElem, bucket,
                                            TimeSelectionStrategyFactory.class);
        }

        // Replaces the map made in the constructor; fails when the config has no ColorScaleMap
        // child.
        _colorScaleMap = buildColorScaleMap(config, bucket);

        // retrieve and register all color elements of the registry
        Element registryElmt = config.getChild(REGISTRY_ELEMENT);
        if(null != registryElmt){
            List registeredColorElmts = registryElmt.getChildren("Color");
            Iterator colorIter = registeredColorElmts.iterator();
            while(colorIter.hasNext()){
                Element colorElmt = (Element) colorIter.next();
                Color color = JadeXMLUtils.makeColor(colorElmt);
                String colorKey = colorElmt.getAttributeValue(COLOR_KEY);
                // A Color element without a colorKey is logged and skipped; the others are still
                // registered.
                if(null == colorKey){
                    _log.log(RapLogLevel.DVLPR_WARNING, "JAM.resolveXMLObjectRefs: " +
                            "No colorKey found for Color element " + color.toString());
                }
                else{
                    getRegistry().registerColor(colorKey, color);
                }
            }
        }

        Element timeAnimControllerElem = config.getChild(TimeAnimationController.class.getSimpleName());
        if (timeAnimControllerElem != null) {
            TimeAnimationController ctrl = (TimeAnimationController)
                    JadeXMLUtils.makeObject(timeAnimControllerElem, bucket,
                            TimeAnimationController.class);
            // A null result keeps the default built in the constructor; the same holds for the
            // image dictionary and state manager below.
            if (ctrl != null) {
                _timeAnimator = ctrl;
            }
        }

        Element imageDictionaryElem = config.getChild(ImageDictionary.class.getSimpleName());
        if (imageDictionaryElem != null) {
            ImageDictionary imageDict = (ImageDictionary)
                    JadeXMLUtils.makeObject(imageDictionaryElem, bucket,
                            ImageDictionary.class);
            if (imageDict != null) {
                _imageDictionary = imageDict;
            }
        }

        Element stateManagerElem = config.getChild(StateManager.class.getSimpleName());
        if (stateManagerElem != null) {
            StateManager stateMgr = (StateManager)
                    JadeXMLUtils.makeObject(stateManagerElem, bucket,
                            StateManager.class);
            if (stateMgr != null) {
                _stateManager = stateMgr;
            }
        }

        // Create a JadeXMLizable from every child not already handled above
        // (ColorScaleMap, TimeSelectionStrategyFactory, CommandInvoker, ImageDictionary,
        // StateManager, TimeAnimationController)
        List children = config.getChildren();
        Iterator childIter = children.iterator();
        while (childIter.hasNext()) {
            Element childElement = (Element) childIter.next();
            // Must list exactly the names handled above. A newly handled child left out of this
            // list would be built a second time as a generic child.
            if ((!childElement.getName().equals("ColorScaleMap")) &&
                (!childElement.getName().equals("TimeSelectionStrategyFactory")) &&
                (!childElement.getName().equals("CommandInvoker")) &&
                (!childElement.getName().equals(ImageDictionary.class.getSimpleName())) &&
                (!childElement.getName().equals(StateManager.class.getSimpleName())) &&
                (!childElement.getName().equals(TimeAnimationController.class.getSimpleName()))) {
                // Elements that makeObject cannot build are logged at detail level and skipped, so
                // an unrecognised child does not abort loading the rest.
                try {
                    JadeXMLizable child = JadeXMLUtils.makeObject(childElement, bucket, JadeXMLizable.class);
                    // Only ids flagged here, or in the constructor, are written back by toXML.
                    flagAsJamChild(child.getId());
                } catch (Exception ixe) {
                    _log.log(RapLogLevel.METHOD_DETAIL, "JAM.initFromXML: could not makeObject from Element <" +
                            childElement.getName() + ">.");
                    // assume this is not loadable (at this level)
                }
            }
        }

    }


    /**
     * Requires at least one ColorScaleMap child, otherwise InvalidXMLException. The first map is
     * the result and later maps are merged into it, a later scale replacing an earlier one with
     * the same id. For example, maps {a, b} and {b, c} give a, the second map's b, and c.
     */
    protected ColorScaleMap buildColorScaleMap(Element config, Map bucket)
            throws Exception{
        List colorScaleMapElems = config.getChildren("ColorScaleMap");
        if ((colorScaleMapElems == null) || (colorScaleMapElems.size() == 0)) {
            throw new InvalidXMLException("The Element " + config.getName() +
                                          " whose id = " + config.getAttribute("id") +
                                          " requires at least one child element of type " + "ColorScaleMap" + ".");
        }

        ColorScaleMap csm = (ColorScaleMap) JadeXMLUtils.makeObject(
                (Element) colorScaleMapElems.get(0), bucket, ColorScaleMap.class);
        // merge multiple ColorScaleMaps into one
        if (colorScaleMapElems.size() > 1) {
            for (int i = 1; i < colorScaleMapElems.size(); i++) {
                ColorScaleMap nextCSM = (ColorScaleMap) JadeXMLUtils.makeObject(
                        (Element) colorScaleMapElems.get(i), bucket, ColorScaleMap.class);
                // add each ColorScale in the nextCSM, overwriting any in csm with the same id
                Iterator colorScales = nextCSM.getColorScales().iterator();
                while (colorScales.hasNext()) {
                    ColorScale cs = (ColorScale) colorScales.next();
                    csm.addColorScale(cs.getId(), cs);
                }
            }
        }
        return csm;
    }

    /**
     * Overridden to pause the timer while references are resolved and to make the registered
     * views visible once XML loading has ended.
     */
    public void resolveXMLObjectRefs(Element element, Map bucket) throws Exception {
        try{
            // The timer stays paused while references resolve, so delayed commands cannot fire
            // against half-resolved objects. The finally block unpauses it even when resolving
            // fails.
            getTimer().pause();
            super.resolveXMLObjectRefs(element, bucket);
            // Cleared only after the super call, before the views are shown.
            // makeRegisteredViewsVisible goes through executeCommand, which drops every command
            // while the bucket still reports loading, so clearing later would silently leave the
            // queued views hidden.
            JadeXMLFactory.setLoadingFromXML(bucket, false);
            if(_setViewsVisibleAtEndOfXMLLoading) {
                makeRegisteredViewsVisible();
            }
        }
        catch (Exception e) {
            throw e;
        }
        finally {
            getTimer().unpause();
        }
    }

    public Element toXML(Map bucket) {

        // The set of already written ids is reset first so that a second save writes every object
        // again.
        JadeXMLUtils.clearXMLizedIdSet();
        Element element = super.toXML(bucket);

        if (null == element) {
            return null;
        }

        if (getTitle() != null) {
            element.setAttribute(APPLICATION_TITLE_ATTR, getTitle());
        }

        // Both flags are always written, even at their defaults, so a reload restores them
        // exactly.
        element.setAttribute(DELAY_DATA_LAYER_VIEW_VISIBILITY_ATTR, _delayViewVisibility ?
                BooleanConfigRestriction.TRUE : BooleanConfigRestriction.FALSE);

        element.setAttribute(SET_VIEWS_VISIBLE_AT_END_OF_XML_LOADING_ATTR,
                _setViewsVisibleAtEndOfXMLLoading ? BooleanConfigRestriction.TRUE :
                        BooleanConfigRestriction.FALSE);

        // Write out version attribute for this JAM if set in the bucket
        if(getBucket().get("appXmlVersion") != null) {
            element.setAttribute("appXmlVersion",
                (String)getBucket().get("appXmlVersion"));
        }

        // Registry
        Element registryElmt = new Element(REGISTRY_ELEMENT);
        Map registryColorMap = getRegistry().getColorMap();
        Map.Entry entry = null;
        Iterator colorIter = registryColorMap.entrySet().iterator();
        while(colorIter.hasNext()){
            entry = (Map.Entry) colorIter.next();
            Element colorElmt = JadeXMLUtils.createColorElement((Color) entry.getValue(), "Color");
            colorElmt.setAttribute(COLOR_KEY, (String)entry.getKey());
            registryElmt.addContent(colorElmt);
        }
        element.addContent(registryElmt);

        // ask CommandInvoker to create Element for itself and add as child of this jam element
        try {
            Element invokerElmt = ((JadeXMLizable) _threadedCommandInvoker).toXML(bucket);
            if (null != invokerElmt) {
                // Renamed so that initFromXML finds it again with getChild("CommandInvoker").
                invokerElmt.setName("CommandInvoker");  // recast the root node to an appropriate name
                element.addContent(invokerElmt);
            }
        }
        catch (ClassCastException cce) {
            _log.log(RapLogLevel.DVLPR_WARNING, "JAM "+ getId() +
                     " toXML(): Cannot store CommandInvoker in xml - it is not JadeXMLizable");
        }

        // ask ColorScaleMap to create Element for itself and add as child of this jam element
        Element csMapElmt = _colorScaleMap.toXML(bucket);
        if (null != csMapElmt) {
            csMapElmt.setName("ColorScaleMap");  // recast the root node to an appropriate name
            element.addContent(csMapElmt);
        }

        // ask TimeSelectionStrategyMap to create Element for itself and add as child of this jam element
        Element tsSelectionStratElmt = _timeSelectionStrategyFactory.toXML(bucket);
        if (null != tsSelectionStratElmt) {
            // recast the root node to an appropriate name
            tsSelectionStratElmt.setName("TimeSelectionStrategyFactory");
            element.addContent(tsSelectionStratElmt);
        }

        // The values are copied because children's toXML may add to the bucket, which would break
        // a live iteration with a ConcurrentModificationException.
        List children = new ArrayList(getBucket().values()); // To avoid ConcurrentModificationExceptions
        Object thisChild = null;
        JadeXMLizable thisChildXMLizable = null;
        Element thisChildElmt = null;
        Iterator childIter = children.iterator();
        while (childIter.hasNext()) {
            thisChild = childIter.next();
            // JAM instances are skipped, this one included, so a JAM in the bucket is not written
            // inside itself.
            if ( thisChild instanceof JadeXMLizable
                 && (!(thisChild instanceof JAM)) ) {
                thisChildXMLizable = (JadeXMLizable) thisChild;
                // Only direct children are written at this level.
                if(_directChildSet.contains(thisChildXMLizable.getId())){
                    thisChildElmt = thisChildXMLizable.toXML(bucket);
                    if (null == thisChildElmt) {
                        _log.log(RapLogLevel.METHOD_DETAIL, "JadeXMLizableImpl.toXML(): no xml generated for " +
                                 thisChild.getClass().getName());
                    }
                    else if (null != thisChildElmt){
                        element.addContent(thisChildElmt);
                    }
                }
            }
        }

        return element;
    }


    public void writeModelAsXML(String file) throws Exception {
        Element modelXml = this.toXML(this.getBucket());
        JadeXMLFactory.getInstance().writeFile(file, modelXml);
    }

    public String storeModelAsXml(String fileKey, String dirPath) throws Exception {
        Element modelXml = this.toXML(this.getBucket());
        // Always joined with '/'. For example, dirPath "/data/cfg" and fileKey "radar" give
        // "/data/cfg/radar.xml".
        String filePath = dirPath + "/" + fileKey + ".xml";
        JadeXMLFactory.getInstance().writeFile(filePath, modelXml);
        return filePath;
    }

    public static JAM loadModelFromXML(final String absoluteFilePath, boolean validate)
            throws Exception {
        // No version check is made (null), and the bucket is an OrderedMap.
        JAM jam = (JAM) JadeXMLFactory.getInstance().readFile(absoluteFilePath, validate,
                new OrderedMap(), null);
        return jam;
    }

    public static JAM loadModelFromXML(final URL xmlFile, boolean validate) throws Exception {
        JAM jam = (JAM) JadeXMLFactory.getInstance().readFile(xmlFile, validate,
                new OrderedMap(), null);
        return jam;
    }

     /**
     * Load the JAM from the given URL, checking it against the passed expected XML version,
     * and record the URL's file as the loaded XML file path.
     * @param urlToLoad the URL to load (must not be null, however no checking of the filepath
     * associated with theURL is done - the caller should do the appropriate checking and message
     * displaying as required by their application.
     *
     * @return the loaded jam.
     *
     * @throws AppXmlVersionMismatchException if the loaded XML version doesn't match the passed
     * in expected version.
     * @throws Exception of any kind associated with the loading attempt
     */
    public static JAM loadModelFromXML(final URL urlToLoad, final String appXMLVersion)
            throws Exception, AppXmlVersionMismatchException {
        // Checked before reading. The loaded path is taken from the URL's file part.
        if (null == urlToLoad) {
            throw new IllegalArgumentException("Non-null URL to load required");
        }
        // validation is always off here
        JAM jam = (JAM) JadeXMLFactory.getInstance().readFile(urlToLoad, false,
                new OrderedMap(), appXMLVersion);
        jam.setLoadedXmlFilePath(urlToLoad.getFile());
        return jam;
    }

    public static JAM loadModelFromXML(final URL xmlFile, boolean validate, final String id)
            throws Exception{
        // A plain HashMap seeded with JAM_ID, so initFromXML gives the loaded JAM this id instead
        // of the XML's.
        Map bucket = new HashMap();
        bucket.put("JAM_ID", id);
        JAM jam = (JAM) JadeXMLFactory.getInstance().readFile(xmlFile, validate, bucket, null);
        return jam;
    }

    public static JAM loadModelFromXML(final URL xmlFile, final String id, String appXMLVersion)
            throws Exception{

        Map bucket = new HashMap();
        bucket.put("JAM_ID", id);
        // validation is always off here
        JAM jam = (JAM) JadeXMLFactory.getInstance().readFile(xmlFile, false, bucket,
                appXMLVersion);
        return jam;
    }

    /**
     * Returns null for an unknown id. Throws ClassCastException if the stored object is not a
     * JadeXMLizable.
     */
    public JadeXMLizable get(String id) {
        return (JadeXMLizable) getBucket().get(id);
    }


    /**
     * Method to do a type check on the detritus stored in the bucket by id.
     * @param id the id in the bucket expected to be of desired output type
     * @param theClass the desired object type
     * @param <T> the type of object represented by theClass
     * @return the object in the bucket associated with the passed id, as type T
     * @throws IllegalArgumentException if the object for the passed id is missing or not of
     * type T
     */
    public <T> T getReqdObject(String id, Class<T> theClass)
            throws IllegalArgumentException{
        Object potentialObject = getBucket().get(id);
        if(potentialObject == null) {
            throw new IllegalArgumentException("Could not find " + theClass.getName() +
                " with id = " + id);
        }
        else if (!theClass.isInstance(potentialObject)) {
            throw new IllegalArgumentException("Object in the JAM is expected to be of type " +  theClass.getName() +
                " for the object with id = " + id + " but got a " +
                potentialObject.getClass().getName() + " instead.");
        }

        // The isInstance check above guarantees this cast succeeds.
        return (T) potentialObject;
    }

    /**
     * The map built in the constructor until initFromXML replaces it with the loader's bucket.
     * Every object of the model shares it.
     */
    public Map getBucket() {
        return _bucket;
    }

    public void setBucket(Map bucket) {
        _bucket = bucket;
    }

    public void setDelayViewVisibility(boolean delay) {
        _delayViewVisibility = delay;
    }

    public boolean isDelayingViewVisibility() {
        return _delayViewVisibility;
    }

    public void registerDLContainerView(DLContainerView dlcView) {
        _dlcViews.add(dlcView);
    }

    public boolean deregisterDLContainerView(DLContainerView dlcView) {
        return _dlcViews.remove(dlcView);
    }

    /**
     * When views are not delayed, the view is shown at once and any failure is only logged.
     * Otherwise it waits in the queue until makeRegisteredViewsVisible.
     */
    public void registerVisibleDLView(DataLayerView view) {
        if(!_delayViewVisibility){
            try {
                view.setVisible(true);
            }
            catch (Exception e) {
                LoggerUtils.logStackTrace(_log, e);
            }
        }
        else{
            _visibleDLViews.add(view);
        }
    }
    /**
     * The command runs on the threaded invoker, and executeCommand drops it while XML loading is
     * in progress. The queue is emptied after showing the views, so views registered later are
     * queued afresh until the next call.
     */
    public void makeRegisteredViewsVisible(){
        JadeCommand command = new JadeCommand(){
            public void execute() {
                Iterator iter = _visibleDLViews.iterator();
                while (iter.hasNext()) {
                    DataLayerView view = (DataLayerView) iter.next();
                    view.setVisible(true);
                }
                _visibleDLViews.clear();
            }
        };
        executeCommand(command);
    }

    /**
     * Sets whether all registered views will be made visible at the end of this JAM's XML
     * loading. If the SET_VIEWS_VISIBLE_AT_END_OF_XML_LOADING_ATTR is present in the JAM's XML
     * configuration, it overrides the value set here.
     */
    public void setViewsVisibleAtEndOfXMLLoading(boolean makeVisibleAtEnd) {
        _setViewsVisibleAtEndOfXMLLoading = makeVisibleAtEnd;
    }

    /**
     * Sets the path to the XML config file containing the current model instance.
     *
     * @param filePath the path of the loaded XML file
     */
    public void setLoadedXmlFilePath(String filePath) {
        _loadedXmlFilePath = filePath;
    }

    /**
     * Get the xml file path that was used when this JAM was last loaded via a loadXML,
     * or was set via setLoadedXmlFilePath.
     * @return the xml path of the last loadXML, loaded in the current JAM instance.
     */
    public String getLoadedXmlFilePath(){
        return _loadedXmlFilePath;
    }

    /**
     * Get the xml file name that was used when this JAM was last loaded via a loadXML,
     * or was set via setLoadedXmlFilePath. Note that the resulting string will NOT include
     * the file suffix (typically .xml).
     *
     * @return The file name
     */
    public String getLoadedXmlDisplayName(){
        // An empty string when no path has been recorded.
        if(null == getLoadedXmlFilePath()){
            return "";
        }
        else{
            return parseXMlFilePath(getLoadedXmlFilePath())[0];
        }
    }

    /**
     * Parse the passed in full XML configuration file path into the file name, stripped of its
     * suffix, and the directory path.
     * @param xmlFilePath the full configuration file path
     * @return the file name stripped of its suffix, followed by the directory path
     */
    public static String[] parseXMlFilePath(String xmlFilePath) {
        // Separators are tried in order: the platform's, then '/', then '\'. The path needs a
        // separator with a '.' after it, or substring throws. For example, "/data/cfg/radar.xml"
        // gives {"radar", "/data/cfg"}.
        int lastSlashIndex = xmlFilePath.lastIndexOf(System.getProperty("file.separator"));
        if (lastSlashIndex == -1) {
            lastSlashIndex = xmlFilePath.lastIndexOf("/");
        }
        if (lastSlashIndex == -1) {
            lastSlashIndex = xmlFilePath.lastIndexOf(Character.toString('\\'));
        }
        int fileSuffixIndex = xmlFilePath.lastIndexOf(".");
        String displayName = xmlFilePath.substring(lastSlashIndex + 1, fileSuffixIndex);
        String dirPath = xmlFilePath.substring(0, lastSlashIndex);
        return new String[]{displayName, dirPath};
    }



    //========================================= COMMAND INVOKER IMPLEMENTATION

    public void executeCommand(JadeCommand command) {
        // While XML loading is in progress the command is dropped, not queued. An HourGlassCommand
        // is unwrapped only to log the real command's class.
        if(JadeXMLFactory.isLoadingFromXML(getBucket())) {
            JadeCommand realCommand = command;
            if(realCommand instanceof HourGlassCommand) {
                realCommand = ((HourGlassCommand) realCommand).getRealCommand();
            }
            _log.log(RapLogLevel.FINEST, "Ignoring execution of command of type " +
                realCommand.getClass().getName() +
                " in JAM.excecuteCommand():  XML loading not complete");
            return;
        }
        command.setJAMId(getId());
        // Cache-invalidating commands are wrapped so the time animator's cache is invalidated
        // along with the command. The wrapper gets the JAM id too.
        if (command.isCacheInvalidatingCommand()) {
            command = new TimeAnimCacheInvalCommand(_timeAnimator, command);
            command.setJAMId(getId());
        }
        _threadedCommandInvoker.executeCommand(command);
    }

    /**
     * Returns null and schedules nothing while loading. Otherwise the returned TimerTask runs
     * executeCommand on the timer after delay milliseconds, so the loading check is applied again
     * at run time. The caller may cancel the task.
     */
    public TimerTask executeCommand(JadeCommand command, long delay) {
        if(JadeXMLFactory.isLoadingFromXML(getBucket())) {
            JadeCommand realCommand = command;
            if(realCommand instanceof HourGlassCommand) {
                realCommand = ((HourGlassCommand) realCommand).getRealCommand();
            }
            _log.log(RapLogLevel.FINEST, "Ignoring execution of command of type " +
                realCommand.getClass().getName() +
                " in JAM.excecuteCommandAsynch():  XML loading not complete");
            return null;
        }

        // Go through the command creation process to store the addressed JAM ID and
        // (if applicable) to create the command wrapper for doing cache invalidation
        command.setJAMId(getId());
        JadeCommand delayableCommand;
        if(command.isCacheInvalidatingCommand()) {
            delayableCommand = new TimeAnimCacheInvalCommand(_timeAnimator, command);
            command.setJAMId(getId());
        }
        else{
            delayableCommand = command;
        }

        TimerTask task = new TimerTask(){
            public void run() {
                executeCommand(delayableCommand);
            }
        };
        getTimer().schedule(task, delay);

        return task;
    }

    /**
     * Same rules as executeCommand, but the caller waits until the threaded invoker has run the
     * command.
     */
    public void executeCommandBlocking(JadeCommand command) {
        if(JadeXMLFactory.isLoadingFromXML(getBucket())) {
            JadeCommand realCommand = command;
            if(realCommand instanceof HourGlassCommand) {
                realCommand = ((HourGlassCommand) realCommand).getRealCommand();
            }
            _log.log(RapLogLevel.FINEST, "Ignoring execution of command of type " +
                realCommand.getClass().getName() +
                " in JAM.excecuteCommandBlocking():  XML loading not complete");
            return;
        }
        command.setJAMId(getId());
        if (command.isCacheInvalidatingCommand()) {
            command = new TimeAnimCacheInvalCommand(_timeAnimator, command);
            command.setJAMId(getId());
        }
        _threadedCommandInvoker.executeCommandBlocking(command);
    }

    /**
     * Execute commands on the asynchronous invoker's pool of worker threads. Typically this will
     * be a long running task that is not intended to be run in the AWT thread.
     *
     * @param command The command to run
     * @return the Future of the submitted command, or null if XML loading is not complete
     */
    public Future executeCommandAsynch(JadeCommand command) {
        // Runs on the cached thread pool with no cache-invalidation wrapping. Returns null while
        // loading, so callers must allow for a null Future.
        if(JadeXMLFactory.isLoadingFromXML(getBucket())) {
            JadeCommand realCommand = command;
            if(realCommand instanceof HourGlassCommand) {
                realCommand = ((HourGlassCommand) realCommand).getRealCommand();
            }
            _log.log(RapLogLevel.FINEST, "Ignoring execution of command of type " +
                realCommand.getClass().getName() +
                " in JAM.excecuteCommandAsynch():  XML loading not complete");
            return null;
        }
        command.setJAMId(getId());
        command.setJAMId(getId());
        return _asynchCommandInvoker.executeCommand(command);
    }

    /**
     * Return the number of active asynchronous threads - will return 0 is none are running.
     * @return number of active asynch threads - can be 0, if there are none.
     */
    public int getActiveAsyncThreadCount(){
        return _asynchCommandInvoker.getActiveThreadCount();
    }


    //======================= END
    // COMMAND INVOKER IMPLEMENTATION ==========================================

    //======================= ERROR MANAGEMENT
    // ==========================================================
    /** Called when an outofmemory error occures */
    public void outOfMemoryErrorOccured() {
        // Replaces every container's glass pane content with a red notice centred between two
        // glues. The glass pane must be a JPanel.
        Iterator iter = getDLContainerViews().iterator();
        while(iter.hasNext()){
            DLContainerView dlcv = (DLContainerView) iter.next();
            JPanel msgPanel = new JPanel(new GridLayout(2,1));
            msgPanel.setBackground(Color.RED);
            JLabel msg1 = new JLabel("Unrecoverable Memory Error Detected!",  SwingConstants.CENTER);
            JLabel msg2 = new JLabel("Please exit and restart the display.",  SwingConstants.CENTER);
            msg1.setFont(new Font("SansSerif", Font.BOLD, 36));
            msg2.setFont(new Font("SansSerif", Font.BOLD, 18));
            msg1.setForeground(Color.WHITE);
            msg2.setForeground(Color.WHITE);

            msgPanel.add(msg1);
            msgPanel.add(msg2);

            JPanel glassPane = (JPanel) dlcv.getRootPane().getGlassPane();
            glassPane.removeAll();
            BoxLayout boxLayout = new BoxLayout(glassPane, BoxLayout.Y_AXIS);
            glassPane.setLayout(boxLayout);
            glassPane.add(Box.createGlue());
            glassPane.add(msgPanel);
            glassPane.add(Box.createGlue());
            glassPane.setVisible(true);
        }
        System.err.println("************************************************************************");
        System.err.println("******* An OutOfMemory Error has occured. Shut down and restart! *******");
        System.err.println("************************************************************************");
    }

     //======================= END ERROR MANAGEMENT ======================================

     //======================= COLOR SCALE MAP IMPLEMENTATION

    public void addColorScale(String key, ColorScale scale) {
        _colorScaleMap.addColorScale(key, scale);
    }

    public ColorScale removeColorScale(String key) {
        return _colorScaleMap.removeColorScale(key);
    }

    public ColorScale getColorScale(String key) {
        return _colorScaleMap.getColorScale(key);
    }

    public Collection getColorScales() {
        return _colorScaleMap.getColorScales();
    }

    public ColorScaleMap getColorScaleMap() {
        return _colorScaleMap;
    }

    //====================== END COLOR SCALE MAP IMPLEMENTATION

    //====================== TIME SELECTION STRATEGY MAP IMPLEMENTATION

    public TimeSelectionStrategyFactory getTimeSelectionStrategyFactory() {
        return _timeSelectionStrategyFactory;
    }

    //================= END TIME SELECTION STRATEGY MAP IMPLEMENTATION

    public ResourcePool getResourcePool() {
        return _rPool;
    }

    public Registry getRegistry(){
        return _registry;
    }

    public JadeStatusManager getStatusManager(){
        return _statusMgr;
    }

    public TimeAnimationController getTimeAnimator() {
        return _timeAnimator;
    }

    public void setTimeAnimator(TimeAnimationController tac) {
        _timeAnimator = tac;
    }

    /**
     * Get the thread-shared general image dictionary.
     * @return the image dictionary
     */
    public ImageDictionary getImageDictionary() {
        return _imageDictionary;
    }

    /** Get the CursorManager */
    public CursorManager getCursorManager() {
        return _cursorManager;
    }

    /** Get the StateManager */
    public StateManager getStateManager() {
        return _stateManager;
    }


    public PausableTimer getTimer(){
        return _timer;
    }

    /**
     * Return the registered TimeManager - create and register a new one if one is not present.
     * @return The resolved TimeManager
     */
    public TimeManager getTimeManager() {
        // Created on first use and stored in the bucket, so all later callers get the same
        // instance.
        TimeManager timeMgr = (TimeManager) get(TIME_MANAGER_ID);
        if(timeMgr == null) {
            timeMgr = new TimeManager();
            getBucket().put(TIME_MANAGER_ID, timeMgr);
        }
        return timeMgr;
    }

    /**
     * Return the registered TimeZoneManager - create and register a new one if one is not present.
     * @return The resolved TimeZoneManager
     */
    public TimeZoneManager getTimeZoneManager() {
        TimeZoneManager timeZoneMgr = (TimeZoneManager) get(TIME_ZONE_MANAGER_ID);
        if(timeZoneMgr == null) {
            timeZoneMgr = new TimeZoneManager();
            getBucket().put(TIME_ZONE_MANAGER_ID, timeZoneMgr);
        }
        return timeZoneMgr;
    }


    public List<DLContainerView> getDLContainerViews() {
        return _dlcViews;
    }

    public DLVGroupManager getDLVGroupManager() {
        DLVGroupManager dlvGM = (DLVGroupManager) get(DLV_GROUP_MGR_ID);
        if(null == dlvGM) {
            dlvGM = new DLVGroupManager();
            getBucket().put(DLV_GROUP_MGR_ID, dlvGM);
        }
        return dlvGM;
    }

    public UnitManager getUnitManager() {
        UnitManager um = (UnitManager) get(UNIT_MANAGER_ID);
        if(null == um) {
            um = new JadeUnitManager();
            getBucket().put(UNIT_MANAGER_ID, um);
        }
        return um;
    }

    public FinderLoadingState getGlobalFinderState() {
        FinderLoadingState globalState = (FinderLoadingState) get(FINDER_LOADING_STATE_ID);
        if(null == globalState) {
            globalState = new FinderLoadingState(false);
            getBucket().put(FINDER_LOADING_STATE_ID, globalState);
        }
        return globalState;
    }

    /**
     * Cancel the timer and clear all registered container views, the state manager and the
     * cursor manager.
     *
     * This method should be called with caution.
     */
    public void clear() {
        // Unlike cleanUp, this leaves both command invokers running.
        getTimer().cancel();

        for (DLContainerView view : getDLContainerViews()) {
            view.clear();
        }

        getStateManager().clear();
        getCursorManager().clear();
    }

    /**
     * Wait till all active asychronous threads have completed and the AWT event queue is empty.
     * @param timeout the timeout value to use when checking the state of the asychronous threads.
     * @throws TimeoutException if the timeout was exceeded while waiting for threads to
     * complete. If the client wants worker threads to be terminated, as opposed to forever waiting,
     * then the JAM should be cleaned up - cleanUp() - so that all threads are terminated.
     */
    public void waitForActiveAsyncThreadsToComplete(long timeout) throws TimeoutException {
        // Polls every 100 ms until no asynchronous thread is active and the AWT event queue is
        // empty. The timeout is checked only between polls, so it may be overrun by up to one
        // poll.
        Long now = System.currentTimeMillis();

        while (getActiveAsyncThreadCount() > 0
            || Toolkit.getDefaultToolkit().getSystemEventQueue().peekEvent() != null) {
            if ((System.currentTimeMillis() - now) > timeout) {
                throw new TimeoutException("Threads still active after " + timeout +
                    " milliseconds");
            }

            try {
                Thread.sleep(100);
            }
            catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new TimeoutException("Interrupted while waiting for threads to complete");
            }
        }
    }

}
