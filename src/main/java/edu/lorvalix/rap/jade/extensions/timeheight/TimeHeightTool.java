/*
 * Builds time-height plots in a separate frame for a lon/lat point taken from the tool's origin.
 * loadData turns that origin into a NamedLocation and runs addLocation as a JAM command.
 * addLocation clears the frame's sub-view of non-axis layers, then for each visible non-2D layer
 * of the parent view it has the factory create a time-height view, syncs it with every controller,
 * points it at the location and adds it to the sub-view. resolveXMLObjectRefs wires the factory,
 * sub-view and controllers from XML, requiring both a time and an altitude controller, and toXML
 * writes the same settings back. The tool also listens to the sub-view for removed sounding views,
 * to parent layer views for visibility changes, and to its frame for window state changes.
 */
package edu.lorvalix.rap.jade.extensions.timeheight;

import edu.lorvalix.rap.image.ImagePrinter;
import edu.lorvalix.rap.jade.appcore.InvalidXMLException;
import edu.lorvalix.rap.jade.appcore.JAM;
import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.JadeXMLizableMap;
import edu.lorvalix.rap.jade.appcore.ReferencedObjectUtils;
import edu.lorvalix.rap.jade.controller.AltitudeController;
import edu.lorvalix.rap.jade.controller.Controller;
import edu.lorvalix.rap.jade.controller.ControllerIF;
import edu.lorvalix.rap.jade.controller.TimeController;
import edu.lorvalix.rap.jade.controller.command.JadeCommand;
import edu.lorvalix.rap.jade.controller.visitor.Visitable;
import edu.lorvalix.rap.jade.extensions.plot.model.AxisDataLayer;
import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.model.NamedLocation;
import edu.lorvalix.rap.jade.model.NamedLocationDataLayer;
import edu.lorvalix.rap.jade.model.skewT.SoundingsDataLayer;
import edu.lorvalix.rap.jade.view.DLContainerView;
import edu.lorvalix.rap.jade.view.DLContainerViewEvent;
import edu.lorvalix.rap.jade.view.DLContainerViewListener;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.DataLayerViewEvent;
import edu.lorvalix.rap.jade.view.DataLayerViewGroup;
import edu.lorvalix.rap.jade.view.DataLayerViewListener;
import edu.lorvalix.rap.jade.view.DynamicDataLayerViewFactory;
import edu.lorvalix.rap.jade.view.tool.DataDrivenFrameMouseTool;
import edu.lorvalix.rap.util.awt.WindowUtilities;
import edu.lorvalix.rap.util.geo.LonLatPoint;
import edu.lorvalix.rap.util.log.LoggerUtils;
import edu.lorvalix.rap.util.log.RapLogLevel;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowStateListener;
import java.awt.geom.Point2D;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.jdom.Attribute;
import org.jdom.Element;

/**
* Extension of DataDrivenFrameMouseTool that handles TimeHeightPlot sub-plots
*/

public class TimeHeightTool extends DataDrivenFrameMouseTool
                                    implements DLContainerViewListener,
                                               DataLayerViewListener,
                                               WindowStateListener {

	private static final Logger _log = Logger.getLogger(TimeHeightTool.class.getName());

	/**
	 * XML attribute holding the counter used to number new locations; read in resolveXMLObjectRefs
	 * and always written by toXML.
	 */
	public static final String LAYER_COUNT_ATTR = "layerCount";
	public static final String CHILD_DLCONTVIEW_ID_ATTR = "frameDLContainerViewId";
	public static final String CONTROLLER_ID_ATTR = "controllerId";
	/**
	 * Child element whose NamedLocation children fill _predefinedLocations.
	 */
	public static final String PREDEFINED_ELEMENT = "PredefinedSoundings";
	/**
	 * Boolean attribute; when true each new location name gets a running number appended.
	 */
	public static final String MULTIPLE_SOUNDINGS_ATTR = "allowMultipleSoundings";
    /**
     * Boolean attribute; when true, addLocation places the frame relative to the main window while
     * the frame still sits at (0,0).
     */
    public static final String SET_WINDOW_LOCATION_ATTR = "setWindowLocation";
    /**
     * Last line of the location problem dialog.
     */
    public static final String TRY_AGAIN = "Please try a different lon/lat location.";

	private static final String CTRL_GROUP_SUFFIX = "_group";

	/**
	 * Sub-view shown in the frame that receives the time-height layers; set through
	 * setSubDLContainerView so the listener registration follows it.
	 */
	private DLContainerView _dlcView = null;
    /**
     * Every controller from XML or addController; each new time-height layer is synced against all
     * of them, and toXML writes one Controller element per entry.
     */
    private List<ControllerIF> _controllers = new ArrayList<>();

	/**
	 * Filled only when the XML has a PredefinedSoundings element; toXML writes that element back
	 * only while this is non-null.
	 */
	private List<NamedLocation> _predefinedLocations = null; // null means none

	/**
	 * Maps a location label to a list of deleteable ids; dataLayerViewRemoved drops ids from it
	 * and unregisters the label's color once the label is gone. Replaced by the map referenced in
	 * XML when there is one.
	 */
	private JadeXMLizableMap _location2Deleteables = new JadeXMLizableMap();

	/**
	 * Default factory, replaced only by a non-null factory in setDLVFactory.
	 */
	private DynamicDataLayerViewFactory _dlvFactory = new DynamicDataLayerViewFactory();

	// used to automatically name new locations 1, 2, 3...
	private int newLayerCount = 0;

	/**
	 * When false, every new location is named with the bare prefix and newLayerCount does not
	 * advance.
	 */
	private boolean _multipleSoundingsAtOnce = true;
	private DataLayerViewGroup _lastControlGroup;
    /**
     * Set only from XML; enables the one-time frame placement in addLocation.
     */
    private boolean _setFrameLocation = false;

    /**
     * Set by addController; resolveXMLObjectRefs rejects configurations missing either this or the
     * altitude controller.
     */
    private TimeController _timeController;
    private AltitudeController _altitudeController;
    /**
     * Marker layer for the current location; it may be null, and both getNamedLocationLayer
     * callers check for that.
     */
    private NamedLocationDataLayer _namedLocationDataLayer;
    /**
     * Base of every new location name. With prefix "Site", multiple soundings on and newLayerCount
     * 3, loadData names the location "Site 3" and the counter becomes 4.
     */
    private String _namedLocationPrefix = "";

    /**
     * Only creates the frame; its menu bar and sub-view are added in addComponentsToFrame.
     */
    @Override
    protected void init() {

        createTimeHeightJFrame();

    }

    /**
     * Goes through the overridden setFrame, so the frame also gets this tool as its window state
     * listener.
     */
    private void createTimeHeightJFrame() {

        JFrame frame = new JFrame("Time Height Plot");
        frame.setLayout(new BorderLayout());
        frame.setSize(400, 400);
        setFrame(frame);
    }

  /**
   * One Print menu whose item prints an image of whatever getFrame returns when it is chosen.
   */
  protected JMenuBar initMenuBar() {

    JMenuBar menuBar = new JMenuBar();

    JMenu printMenu = new JMenu("Print");
    JMenuItem printImageItem = new JMenuItem("Print Image...");
    printImageItem.setMnemonic('p');
    printImageItem.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
         ImagePrinter printer = new ImagePrinter();
         printer.printImage(getFrame());
      }
    });

    printMenu.add(printImageItem);
    menuBar.add(printMenu);

    return menuBar;
  }

    /**
     * The sub-view is added only once it has been resolved; before that it is null and the frame
     * holds just the menu bar.
     */
    @Override
    protected void addComponentsToFrame() {

        getFrame().setJMenuBar(initMenuBar());

        DLContainerView timeHeightView = getSubDLContainerView();
        if (null != timeHeightView) {
            getFrame().add(getSubDLContainerView());
        }
    }

    /**
	* For use in error/warning messages;
	* override this method for a more specific message if desired
	*/
	public String getLocationProblemMessage() {
		return "Location problem";
	}

	/**
	 * Changes only later loadData calls; if called after resolveXMLObjectRefs it overrides the
	 * allowMultipleSoundings value read from XML.
	 */
	public void setMultipleSoundingsAtOnce(boolean multipleSoundingsAtOnce) {
		_multipleSoundingsAtOnce = multipleSoundingsAtOnce;
	}

	public String getNamedLocationPrefix() {
	    return _namedLocationPrefix;
    }

    public void setNamedLocationPrefix(String namedLocationPrefix) {
	    _namedLocationPrefix = namedLocationPrefix;
    }

    @Override
    public String getXMLElementName() {
        return "TimeHeightTool";
    }

    /**
     * Shows longitude then latitude with exactly three decimals in the default locale, e.g.
     * (-105.25, 40.1) in an English locale becomes "( -105.250, 40.100 )", followed by the retry
     * hint.
     */
    private void handleLocationProblem(LonLatPoint location) {

        NumberFormat formatter = NumberFormat.getInstance();
        formatter.setMaximumFractionDigits(3);
        formatter.setMinimumFractionDigits(3);
        String lonLatString = "( "+formatter.format(location.getLongitude())+", "+formatter.format(location.getLatitude())+" )";

        JOptionPane.showMessageDialog(getParentView(),
                getLocationProblemMessage()+"\n"+lonLatString+"\n"+TRY_AGAIN,
                "Error",
                JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Returns the live list, or null when no predefined locations were configured.
     */
    public List getPredefinedLocations() {
		return _predefinedLocations;
	}

    /**
     * Initializes this tool's id and its child objects from XML
     *
     * @throws Exception if there's trouble getting info from the XML Element
     */
    @Override
    public void initFromXML(Element element,
    						Map bucket) throws Exception {

    		// getting here means we know we have an id at least
    		JadeXMLUtils.doIdInitializationForMe(this, element, bucket);

    		//create and init any objects that are children of this Element
	    JadeXMLUtils.initChildObjects(element,bucket);
    }

    /**
	 * Resolves the referenced factory, sub-view and controllers and reads the optional settings
	 */
	@Override
	public void resolveXMLObjectRefs(Element element,
							   Map bucket) throws Exception {

		// reference resolution in the super-class
		super.resolveXMLObjectRefs(element,bucket);

        // init the factory (this is a reference to a sub-element of the element, an implicit child)
        DynamicDataLayerViewFactory factory = (DynamicDataLayerViewFactory)ReferencedObjectUtils.resolveReferencedObject(element,
            "DynamicDataLayerViewFactory",
            bucket);

        // The factory is required; without it no time-height views can be created.
        if (null == factory) {
            throw new InvalidXMLException("No DynamicDataLayerViewFactory available for "+getId());
        }

        setDLVFactory(factory);

    	// The sub-view is required; setSubDLContainerView also registers this tool as its
    	// listener.
    	DLContainerView subDLCV = (DLContainerView)ReferencedObjectUtils.resolveReferencedObject(element,
								   								CHILD_DLCONTVIEW_ID_ATTR,
								   								bucket);
        if (null == subDLCV) {
        	throw new InvalidXMLException("No frame DLContainerView available for "+getId());
        }

        setSubDLContainerView(subDLCV);

        List<Element> controllerElems = JadeXMLUtils.getReqdChildrenElements(element,"Controller");

		// Each Controller element names its controller through controllerId; an id that does not
		// resolve aborts the load.
		for (Element controllerElem : controllerElems) {
			Controller control = (Controller) ReferencedObjectUtils.resolveReferencedObject(controllerElem,
					CONTROLLER_ID_ATTR,
					bucket);
			if (control != null) {
				addController(control);
			} else
				throw new InvalidXMLException("No Controller found with id " + getId() );
		}
		// Checked after all controllers are added, since addController is what fills these two
		// fields.
		if (_timeController == null || _altitudeController == null)
		throw new InvalidXMLException(getId()+": a TimeController and AltitudeController must be included in the list of Controllers");

		String layerCnt = element.getAttributeValue(LAYER_COUNT_ATTR);

        // optional attribute
        if (null != layerCnt) {
        	// A non-integer value throws NumberFormatException; restoring the counter makes
        	// location numbering continue where the saved state left off.
        	newLayerCount = Integer.parseInt(layerCnt);
        }

        JadeXMLizableMap location2Deleteables = (JadeXMLizableMap)ReferencedObjectUtils.resolveReferencedObject(element,
				"JadeXMLizableMap",
				bucket);

	   	// Without a referenced map the empty default map stays in place.
	   	if (null != location2Deleteables) {
	   		_location2Deleteables = location2Deleteables;
	   	}

	   	Element predefinedElem = element.getChild(PREDEFINED_ELEMENT);

	   	if (predefinedElem != null) {

	   		// Any PredefinedSoundings element, even an empty one, makes the list non-null, so
	   		// toXML writes it back.
	   		_predefinedLocations = new ArrayList<NamedLocation>();

	   		List soundingElems = predefinedElem.getChildren("NamedLocation");

	   		for (Iterator it=soundingElems.iterator(); it.hasNext();) {
	   			Element soundingElement = (Element)it.next();
	   			NamedLocation location = (NamedLocation)JadeXMLUtils.getObjectOfClass(soundingElement,
	   										bucket,
	   										NamedLocation.class,
	   										element);
	   			_predefinedLocations.add(location);
	   		}
	   	}

	   	// JDOM's getBooleanValue throws a DataConversionException for values other than
	   	// true/false.
	   	Attribute multSoundingsAttr = element.getAttribute(MULTIPLE_SOUNDINGS_ATTR);

	   	if (multSoundingsAttr != null) {
	   		_multipleSoundingsAtOnce = multSoundingsAttr.getBooleanValue();
	   	}

        Attribute setWindowLocAttr = element.getAttribute(SET_WINDOW_LOCATION_ATTR);

        if (setWindowLocAttr != null) {
            _setFrameLocation = setWindowLocAttr.getBooleanValue();
        }
	}

    /**
     * Later time or altitude controllers replace earlier ones in the typed fields, but every
     * controller, of any type, is appended to the list with no duplicate check.
     */
    public void addController(ControllerIF control) {
      if (control instanceof TimeController) {
          _timeController = (TimeController) control;
      } else if (control instanceof AltitudeController) {
          _altitudeController = (AltitudeController) control;
      }
      _controllers.add(control);
    }

	@Override
	public org.jdom.Element toXML(Map bucket) {

		// The superclass returns null when this object was already written to the bucket, so
		// nothing is added twice.
		org.jdom.Element element = super.toXML(bucket);

		if (null == element) {
			return null; // already present in bucket
		}

		// handle subelements, attributes, etc.

	    if (null != _dlcView) {
			// Writes the sub-view either as a reference attribute or as nested content, matching
			// how resolveXMLObjectRefs looks it up.
			element = JadeXMLUtils.setAttributeOrContent(element,
					 									 _dlcView,
					 									 CHILD_DLCONTVIEW_ID_ATTR,
					 									 getJAMId());
		}

	    if (null != _controllers) {
	      // Mirrors the read loop: one Controller element per controller, holding its id in
	      // controllerId.
	      for (ControllerIF control : _controllers) {
	          Element elem = new Element("Controller");
	          elem.setAttribute(CONTROLLER_ID_ATTR,control.getId());
	          element.addContent(elem);
	      }
        }

	    if (null != getDataLayerViewFactory()) {
			element = JadeXMLUtils.setAttributeOrContent(element,
														 getDataLayerViewFactory(),
														 "DynamicDataLayerViewFactory",
														 getJAMId());
		}

	    // Always written so a reloaded tool resumes numbering.
	    element.setAttribute(LAYER_COUNT_ATTR,Integer.toString(newLayerCount));

	    // Written only when non-empty; on reload its absence leaves the empty default map.
	    if (!_location2Deleteables.isEmpty()) {
	    	element = JadeXMLUtils.setAttributeOrContent(element,
														 _location2Deleteables,
														 "JadeXMLizableMap",
														 getJAMId());
	    }

	    if (null != _predefinedLocations) {

	    	org.jdom.Element predefinedElement = new Element(PREDEFINED_ELEMENT);

	    	for (Iterator it=_predefinedLocations.iterator(); it.hasNext();) {

				NamedLocation location = (NamedLocation)it.next();

				// Elements are renamed to NamedLocation because resolveXMLObjectRefs reads them
				// with getChildren("NamedLocation"); locations whose toXML returns null are left
				// out.
				org.jdom.Element locationElement = location.toXML(bucket);

				if (null != locationElement) {
					locationElement.setName("NamedLocation");
					predefinedElement.addContent(locationElement);
				}
	    	}

	    	element.addContent(predefinedElement);
	    }

	    // Both booleans are always written as "true" or "false".
	    element.setAttribute(MULTIPLE_SOUNDINGS_ATTR,_multipleSoundingsAtOnce+"");

	    element.setAttribute(SET_WINDOW_LOCATION_ATTR,_setFrameLocation+"");

	    return element;
	}

    /**
     * Stops listening for mouse events on the parent view before the superclass clears the rest.
     */
    @Override
    public void clear() {

		// deregister from mouse events
		if (getParentView() != null) { 
    		getParentView().removeMouseListener(this);
		}
		super.clear();

	}

    private DynamicDataLayerViewFactory getDataLayerViewFactory() {

        return _dlvFactory;
    }

	 /**
	  * A null argument only logs a warning and keeps the current registration. Otherwise the mouse
	  * listener is removed from the old parent before the new one is passed to addParentView.
	  */
	 public void setParentView(DLContainerView parentView)
    {
        if (parentView == null)
        {

        	_log.log(RapLogLevel.DVLPR_WARNING,
        			"The VirtualSoundingTool received a null parentView in setParentView()."
        			+ " Therefore cannot listen for mouseclicks.");
			return;
        }

		if (getParentView() != null) { // change listening registration
			getParentView().removeMouseListener(this);
		}

		addParentView(parentView);

	}

    /**
     * Removes this listener from the previous sub-view so events come only from the current one;
     * the argument must be non-null because the listener is added to it right away.
     */
    public void setSubDLContainerView(DLContainerView skewTDLCView) {
    	if (_dlcView != null) {
    		_dlcView.removeDLCViewListener(this);
    	}
        _dlcView = skewTDLCView;
        _dlcView.addDLCViewListener(this);
    }

    public DLContainerView getSubDLContainerView() {
        return _dlcView;
    }

    /**
     * Besides storing the frame, registers this tool for its window state changes; the frame must
     * be non-null.
     */
    @Override
    public void setFrame(JFrame frame) {
        super.setFrame(frame);
        frame.addWindowStateListener(this);
    }

    /**
     * On any window state change, location labels are shown only while the frame is visible.
     */
    @Override
    public void windowStateChanged(WindowEvent e) {

        NamedLocationDataLayer locLayer = getNamedLocationLayer();

        if (locLayer != null)
            locLayer.setShowingLabels(e.getWindow().isVisible());
    }

    /**
     * A null factory is ignored and the current one kept.
     */
    public void setDLVFactory(DynamicDataLayerViewFactory factory) {
        if (factory == null) {
            return;
        }
        _dlvFactory = factory;
    }

    protected void loadData() {

		// adds a new (automatically configured) location &
		// removes any existing time height layers

    	try {
			// The name is built before the command runs, so the counter advances even if adding
			// the location later fails.
			String name = getNamedLocationPrefix();
    		if (_multipleSoundingsAtOnce) {
    		    name += " "+newLayerCount++;
            }
		
			Point2D.Double origin = getOrigin();
			final NamedLocation newLocation =
				new NamedLocation(origin.x, origin.y, name);	
		
			// Registered in the bucket of this tool's JAM before it is used.
			JadeXMLUtils.initInBucket(newLocation, getJAMId());
		
			JAM jam = JAMLocator.getJAMLocator().getJAM(getJAMId());
		
			// addLocation runs as a command executed by the JAM; a false result shows a warning
			// that no 3D layer could be plotted.
			jam.executeCommand(new JadeCommand() {
			  public void execute() throws Exception {
				boolean success = addLocation(newLocation);
				if (!success) {
					JOptionPane.showMessageDialog(getParentView(),
						new String[] {"Selected layer(s) are not 3D",
							          "No vertical levels can be shown in Time Height"},
				 		"Time Height Tool",
				 		JOptionPane.WARNING_MESSAGE);
				}
	                    
			  }
			});

        }
		catch(Exception ex) {
			// Any failure while creating the location or submitting the command is only logged.
			_log.warning("VirtualSoundingTool: could not create NamedLocation: "+ex);
		}
	}

    /**
	 * Returns true iff at least one visible non-2D layer was added to the time height view
     */
	public boolean addLocation(NamedLocation location) {

        if (_setFrameLocation) {
            // note: setLocationRelativeTo has special meaning if the window is null

            // Accounting for these contingencies:

            // 1) null window means "top-left corner of screen"
            // 2) window ancestor may not be showing...
            // 3) only do this once; user may re-locate window!

            if ((getFrame().getLocation().equals(new Point(0,0))) &&
                ((SwingUtilities.getWindowAncestor(getParentView())) != null))
            {
                // Computed only after the null check above, since the parent view may not yet sit
                // in a window.
                Window mainWindow = SwingUtilities.getWindowAncestor(getParentView());

                WindowUtilities.setWindowLocationRelative(mainWindow,
                                                          getFrame(),
                                                          true,
                                                          true,
                                                          true);
            }
        }

        // Records the origin used as the data point before the layers are rebuilt.
        setDataOrigin(getOrigin());

        NamedLocationDataLayer namedLocationLayer = getNamedLocationLayer();
		if (namedLocationLayer != null) {
			// Clears the marker layer first so it shows only the current location.
			namedLocationLayer.clearLocations();
            namedLocationLayer.addLocation(location);
        }

		// This method is dealing only in 3D layers

		boolean visibleData = false;

    	try {

			// remove all layers from this tool

			// delete the dlvs

			List<DataLayer> dlcvLayers = new ArrayList<>(_dlcView.getDLContainer().getDataLayers());
            // Iterates a copy, so deleting layers does not change the list being walked.
            for (DataLayer layer : dlcvLayers) {

                // Axis layers are kept so the plot axes survive each new location.
                if (!(layer instanceof AxisDataLayer)) {

                    List<DataLayerView> views = _dlcView.getDataLayerViews(layer);
                    for (DataLayerView view : views) {
                        view.delete();
                    }

                    layer.delete();
                }
            }

	    	// The parent view's currently visible layers decide which time-height layers get
	    	// built.
	    	List<DataLayerView> visibleDLVs = getParentView().getVisibleDataLayerViews();

	    	for (DataLayerView visibleView : visibleDLVs) {

                // 2D layers have no vertical levels and are skipped.
                if (visibleView.getDataLayer().is2D()) {
					continue;
				}

                // The factory returns null for views it cannot map, and those are skipped.
                DataLayerView newDLV = (DataLayerView)_dlvFactory.createTarget(visibleView);
	    		if (newDLV == null) {
	    			continue;
	    		}

                // Relies on the factory producing views whose data layer is a
                // SimpleTimeHeightDataLayer; any other type throws here and ends the method with
                // false.
                SimpleTimeHeightDataLayer newDL = (SimpleTimeHeightDataLayer) newDLV.getDataLayer();

	    		if (newDLV != null) {

	    			// The new layer is synced with all controllers before its parent layer and
	    			// location are set.
	    			syncWithControllers(newDLV.getDataLayer());
					newDL.setParentDataLayer(visibleView.getDataLayer());
                    newDL.setLocation(location);

	    			// The view is added to the sub-view first, then its layer to the sub-view's
	    			// container.
	    			_dlcView.addDataLayerView(newDLV);
	    			_dlcView.getDLContainer().addDataLayer(newDLV.getDataLayer());

	    			visibleData = true;
				}
			}
		}
 		catch (Exception ex) {
 			// Logs the stack trace and reports failure.
 			LoggerUtils.logStackTrace(_log,ex);
 			return false;
 		}

		return visibleData;
	}

    private NamedLocationDataLayer getNamedLocationLayer() {
		return _namedLocationDataLayer;
	}

    public void setNamedLocationDataLayer(NamedLocationDataLayer namedLocationDataLayer) {
        _namedLocationDataLayer = namedLocationDataLayer;
    }

    /**
     * Registers for visibility events only on the layer views the parent holds at this moment.
     */
    protected void configureParentView(DLContainerView parentView) {

		super.configureParentView(parentView);

		for(DataLayerView views: parentView.getDataLayerViews()) {
				views.addDataLayerViewListener(this);
		}
	}

	// "un-does" what configureParentView does
	protected void unconfigureParentView(DLContainerView parentView) {

		// Removes the listeners that configureParentView added.
		super.unconfigureParentView(parentView);

		for(DataLayerView views: parentView.getDataLayerViews()) {
				views.removeDataLayerViewListener(this);
		}
	}

    /**
     * Each controller, in list order, syncs the given target.
     */
    private void syncWithControllers(Visitable v) {

        if (_controllers != null) {
	        	for (ControllerIF c : _controllers) {
	        		c.syncTarget(v);
        	}
        }
    }

    // unused methods required by DLContainerViewListener and DataLayerViewListener:

	public void dataLayerViewAdded(DLContainerViewEvent e) {
	}

	public void dataLayerViewsReorganized(DLContainerViewEvent e) {
	}

	public void groupChanged(DLContainerViewEvent e) {
	}

	public void groupAdded(DLContainerViewEvent e) {
	}

	public void groupsReorganized(DLContainerViewEvent e) {
	}
		
	public void groupRemoved(DLContainerViewEvent e) {
	}
	
	public void dataLayerViewRemoved(DLContainerViewEvent e) {

		// Only removals of sounding layer views affect the location map.
		if (!(e.getDataLayerView().getDataLayer() instanceof SoundingsDataLayer)) {
			return;
		}

		String viewId = e.getDataLayerView().getId();

		JAM jam = null;

		try {
			// Without the JAM the color cannot be unregistered, so the map is left untouched.
			jam = JAMLocator.getJAMLocator().getJAM(getJAMId());
		}
		catch(Exception exc) {
			_log.warning("VirtualSoundingTool could not remove NamedLocation "
					 +"for DataLayerView "+viewId+": "+exc);
				return;
		}

		// iterate over a copy of the map, since entries of the original
		// may be removed while iterating

		JadeXMLizableMap mapCopy = new JadeXMLizableMap();

		// Iterates a copy because removeValue changes the original map during the loop.
		mapCopy.putAll(_location2Deleteables);

		for (Iterator it=mapCopy.entrySet().iterator(); it.hasNext();) {

			Map.Entry entry = (Map.Entry)it.next();

			String locationLabel = (String)entry.getKey();
			List deleteableIds = (List)entry.getValue();

			for (Iterator linksIt=deleteableIds.iterator(); linksIt.hasNext();) {

				String deleteableId = (String)linksIt.next();

				// One removed view may appear under several labels; each matching label is
				// handled.
				if (deleteableId.equals(viewId)) {

					if (_location2Deleteables.removeValue(locationLabel,deleteableId)) {

						// If removing the id left the label out of the map, its color is
						// unregistered and the search for that label stops. With "A" holding
						// ["v1", "v2"], removing v1 keeps "A"; removing v2 afterwards drops it and
						// frees its color.
						if (!_location2Deleteables.containsKey(locationLabel)) {

							jam.getRegistry().unregisterColor(locationLabel);
							break;
						}
					}
				}
			}
		}
	}

	public void dataLayerViewAlphaChanged(DataLayerViewEvent e) {
	}

	public void dataLayerViewImageChanged(DataLayerViewEvent e) {
	}

    /**
     * Revalidates the data when a view becomes visible
     */
	public void dataLayerViewVisibilityChanged(DataLayerViewEvent e) {
		
		// Views being hidden trigger nothing.
		if (!e.getDataLayerView().isVisible()) {
			return;
		}
			
		// A view that becomes visible may need a time-height layer, so the data are revalidated.
		revalidateData();
	}

	public void displayNameChanged(DataLayerViewEvent e) {
	}

	public void menuNameChanged(DataLayerViewEvent e) {
	}

	public void optionChanged(DataLayerViewEvent event) {
	}

	public void currentColorScaleChanged(DataLayerViewEvent event) {
	}
}
