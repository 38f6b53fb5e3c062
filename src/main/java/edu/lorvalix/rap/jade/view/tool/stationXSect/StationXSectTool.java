/*
 * Lets a user type station identifiers into a small Swing window, looks each one up in the
 * registered stations data layers and turns their longitude and latitude into a cross-section path
 * that is handed to the cross-section controller. The tool is set up either by the constructor or
 * by XML restore, and both routes end in init, which builds the window. setActive(true) clears any
 * earlier path, registers the tool with every station layer and shows the window. Apply then
 * parses the text in buildStationXSectPath and passes the result to submitPath. toXML and
 * resolveXMLObjectRefs save and restore the parent view, the frame builder and the station layer
 * references.
 */
package edu.lorvalix.rap.jade.view.tool.stationXSect;

import edu.lorvalix.rap.datatype.Station;
import edu.lorvalix.rap.jade.appcore.InvalidXMLException;
import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.JadeXMLizable;
import edu.lorvalix.rap.jade.appcore.ReferencedObjectUtils;
import edu.lorvalix.rap.jade.controller.AltitudeController;
import edu.lorvalix.rap.jade.controller.XSectController;
import edu.lorvalix.rap.jade.controller.XSectControllerDataLayer;
import edu.lorvalix.rap.jade.controller.command.CurrentPathCommand;
import edu.lorvalix.rap.jade.controller.command.JadeCommand;
import edu.lorvalix.rap.jade.model.station.StationsDataLayer;
import edu.lorvalix.rap.jade.model.xsect.XSectPath;
import edu.lorvalix.rap.jade.view.DLContainerView;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.tool.MouseToolImpl;
import edu.lorvalix.rap.jade.view.tool.xsect.XSectJFrame;
import edu.lorvalix.rap.jade.view.tool.xsect.XSectJFrameBuilder;
import edu.lorvalix.rap.util.geo.LonLatPoint;

import java.awt.Container;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;

import org.jdom.Element;

public class StationXSectTool extends MouseToolImpl
  implements JadeXMLizable {

  private static final Logger _log = Logger.getLogger( StationXSectTool.class.getName() );

  private static final String STATION_XSECT_TOOL = "Station Cross Section Tool";
  private static final String TITLE = "Enter VORs, ICAOs and Stations";
  private static final String INSTRUCTIONS = "List identifiers separated by commas and/or spaces";

  public static final String STATION_XSECT_ELEMENT = "StationXSectTool";
  public static final String STATION_XSECT_LAYER_ELEM = "LayerId";

  public final static int WIDTH = 470;
  public final static int HEIGHT = 200;
  public static final int TEXT_WIDTH = 30;
  /**
   * Used only as the starting capacity of the lists below; it does not limit how many identifiers
   * a user may enter.
   */
  public final static int MAX_STATIONS = 12;

  private JFrame _stationXFrame = null;
  private JTextField _textField = null;
  private JButton _submit = null;
  private JButton _cancel = null;

  /**
   * Order matters, because lookups search these layers front to back and the first layer that
   * knows an identifier supplies its station.
   */
  private List<StationsDataLayer> _stationLayers = new ArrayList<StationsDataLayer>( MAX_STATIONS);
  /**
   * Holds the path being built; clearPath replaces the whole object rather than emptying it.
   */
  private WayPtStruct _currentWayPts = new WayPtStruct();
  private AltitudeController _altController = null;
  private XSectJFrameBuilder _xBuilder = null;
  private boolean _createOnLoad = true;
  private String _id = null;
  private String _jamId = null;

   /** Constructs a new StationXSectTool with the specified parameters.
   * @param parentView the parent view (non-null).
   * @param builder the XSectJFrameBuilder
   */
  public StationXSectTool( DLContainerView parentView, XSectJFrameBuilder builder, String jamId) {
    // The null check can only follow the super call, because Java requires the superclass
    // constructor to run first.
    super( parentView, jamId);
    if ( parentView == null || builder == null ) {
      throw new NullPointerException(
              "Cannot create StationXSectTool with a null parentView or null XSectJFrameBuilder." );
    }
      init(builder, jamId);
  }

    /**
     * Leaves the builder, the frame and the parent views unset until super.init and init are
     * called, as resolveXMLObjectRefs does.
     */
    public StationXSectTool() {
    }

    /**
     * The frame must exist before layoutGUI runs, since layoutGUI fills its content pane; the
     * parent views must already be set, because moveXSectPlanViewToTop reads them.
     */
    public void init(XSectJFrameBuilder builder, String jamId) {
        _xBuilder = builder;
        moveXSectPlanViewToTop();
        _stationXFrame = new JFrame( STATION_XSECT_TOOL );
        layoutGUI();
    }

    /**
     * For each parent view, moves the first XSectControllerDataLayer view found to the top. The
     * hasNext test runs before the type test, so the last view in each list is never checked and
     * stays where it is.
     */
    private void moveXSectPlanViewToTop() {
        for (int i=0; i < getParentViews().length; i++) {
            Iterator iter = getParentViews()[i].getDataLayerViews().iterator();
            while (iter.hasNext()) {
                DataLayerView thisView = (DataLayerView) iter.next();
                if (!iter.hasNext()) break;
                if (thisView.getDataLayer() instanceof XSectControllerDataLayer) {
                    getParentViews()[i].moveDataLayerViewToTop(thisView);
                    break;
                }
            }
        }
    }

    /**
     * Only the id and child objects are set up here; the parent view, the builder and the layers
     * are wired later in resolveXMLObjectRefs.
     */
    public void initFromXML(Element element, Map bucket) throws Exception {

        JadeXMLUtils.doIdInitializationForMe(this, element, bucket);
        JadeXMLUtils.initChildObjects(element, bucket);

    }


    public void setId(String id) {
        _id = id;
    }

    public final String getXMLElementName() {
        return STATION_XSECT_ELEMENT;
    }

    public final String getId() {
        return _id;
    }

    public boolean canCreateOnLoad() {
        return _createOnLoad;
    }


    /**
     * The default of this object is set to be createOnLoad (true).
     */
    public void setCreateOnLoad(boolean doCreateOnLoad) {
        _createOnLoad = doCreateOnLoad;
    }

    /**
     * Returns null if the base element cannot be built. Otherwise it adds references to the parent
     * view and the builder, then one LayerId child per station layer, in list order, whose
     * DataLayer attribute holds that layer's id.
     */
    public Element toXML(Map bucket){

        Element element = JadeXMLUtils.toXML(this, getXMLElementName(), getClass().getName(),
                                getId(), getJAMId());
        if (element == null) return null;

        element = JadeXMLUtils.setAttributeOrContent(element, getParentView(), "DLContainerView", getJAMId());
        element = JadeXMLUtils.setAttributeOrContent(element, _xBuilder, "XSectJFrameBuilder", getJAMId());

        // Add Station data layers
        for(Iterator i = _stationLayers.iterator(); i.hasNext();) {
            StationsDataLayer thisStation = (StationsDataLayer)i.next();
            Element stnElem = new Element(STATION_XSECT_LAYER_ELEM);
            stnElem.setAttribute("DataLayer", thisStation.getId());
            element.addContent(stnElem);
        }

        return element;
    }

    /**
     * Resolves objects references for StationXSectTool
     */
    public void resolveXMLObjectRefs(Element rootElement, Map bucket)
            throws Exception {

        JadeXMLUtils.resolveXMLObjectRefs(rootElement, bucket);

        DLContainerView parentView = (DLContainerView)ReferencedObjectUtils.
                resolveReferencedObject(rootElement, "DLContainerView", bucket);

        if (parentView == null) {
            throw new InvalidXMLException(
                    "No DLContainer Parent View available for StationXSectTool ");
        }

        // Parent views are set before init, because init's reordering step walks getParentViews().
        super.init(new DLContainerView[]{parentView}, getJAMId());

        List stationLayers = rootElement.getChildren(STATION_XSECT_LAYER_ELEM);

        for(Iterator i=stationLayers.iterator(); i.hasNext();) {
            Element layerElem = (Element)i.next();
            StationsDataLayer layer = (StationsDataLayer)ReferencedObjectUtils.
                    resolveReferencedObject(layerElem, "DataLayer", bucket);
            if (layer == null) {
                throw new InvalidXMLException(
                        "One or more StationLayers is null in StationXSectTool ");
            }
            // Layers are added in document order, which keeps the lookup priority they had when
            // saved.
            addDataLayer(layer);
        }

        XSectJFrameBuilder xBuilder = (XSectJFrameBuilder)ReferencedObjectUtils.
                resolveReferencedObject(rootElement, "XSectJFrameBuilder", bucket);

        // This call builds the window, so a restored tool gets its frame here rather than in a
        // constructor.
        init(xBuilder, getJAMId());

    }

    /**
     * Activating starts from an empty path and an empty text field and then shows the window;
     * deactivating only hides it. In both cases the superclass is told last.
     */
    public void setActive( boolean active ) {
        if ( active ) {
            clearPath();
            if ( _stationXFrame != null ) {
              if ( _textField.getText() != null ) {
                _textField.setText( "" );
              }
              // Registration happens on every activation, so layers added after construction also
              // receive this tool as a view client.
              registerClientViews();
              _stationXFrame.setVisible( true );
            }
        }
        else {
            if ( _stationXFrame != null ) {
              _stationXFrame.setVisible( false );
            }
        }
        super.setActive( active );
    }

    /**
     * The input panel spans both columns of row 0, and Apply and Cancel sit right-anchored in
     * columns 0 and 1 of row 2.
     */
    public void layoutGUI() {
        /* Lays out the frame's children using grid bags. */

        GridBagLayout containerLayout = new GridBagLayout();
        GridBagLayout inputLayout = new GridBagLayout();
        GridBagConstraints containerConst = new GridBagConstraints();
        GridBagConstraints panelConst = new GridBagConstraints();


        Font textEntryFont = new Font("Arial", Font.BOLD, 14);

        JPanel inputPanel = new JPanel();
        Border inputBorder = BorderFactory.createTitledBorder(TITLE);
        /* get a reference to the jframe, and then its content pane */

        Container cp = _stationXFrame.getContentPane();
        cp.setLayout(containerLayout);

        inputPanel.setBorder(inputBorder);
        inputPanel.setLayout(inputLayout);

        containerConst.fill = GridBagConstraints.BOTH;
        containerConst.insets = new Insets(6,0,0,6);
        containerConst.gridx = 0;
        containerConst.gridy = 0;
        containerConst.gridwidth = 2;
        cp.add(inputPanel, containerConst);

        // Add informative description of expected inputs
        JLabel instructions = new JLabel(INSTRUCTIONS);
        panelConst.insets = new Insets(12,4,4,12);
        panelConst.gridx = 0;
        panelConst.gridy = 0;
        inputPanel.add(instructions, panelConst);

        // Add Text Field for user inputs
        _textField = new JTextField();
        _textField.setColumns(TEXT_WIDTH);
        _textField.setFont(textEntryFont);
        panelConst.gridy = 1;
        inputPanel.add(_textField, panelConst);

        _submit = new JButton("Apply");
        containerConst.fill = GridBagConstraints.NONE;
        containerConst.gridx = 0;
        containerConst.gridy = 2;
        containerConst.anchor = GridBagConstraints.EAST;
        containerConst.insets = new Insets(4,4,4,4);
        containerConst.gridwidth = 1;
        // Making Apply the default button means pressing Enter in the text field submits the
        // identifiers.
        _stationXFrame.getRootPane().setDefaultButton(_submit);
        cp.add(_submit,containerConst);

        containerConst.anchor = GridBagConstraints.EAST;
        _cancel = new JButton("Cancel");
        containerConst.gridx = 1;
        cp.add(_cancel, containerConst);

        // When validation fails, the handler returns with the window still open so the text can be
        // corrected; on success it submits the path, then hides the window and deactivates.
        _submit.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if ( e.getSource() != null && _textField.getText() != null) {
                    boolean valid = buildStationXSectPath( _textField.getText() );
                    if( !valid )
                        return; // warning has already been given at this point
                    if ( _currentWayPts.getXSectPath() != null ) {
                        submitPath( _currentWayPts.getXSectPath() );
                    }
                    _stationXFrame.setVisible( false );
                    setActive( false );
                }
            }
        }
        );

        _cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if ( e.getSource() != null ) {
                    setActive( false );
                }
            }
        }
        );

        // Closing the window goes through setActive(false), just like Cancel.
        _stationXFrame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                setActive( false );
            }
        }
        );

        _stationXFrame.pack();

    }

    /**
     * Repaints every parent view so that nothing drawn from the discarded path remains on screen.
     */
    public void clearPath() {
        _currentWayPts = new WayPtStruct();
        for ( int i = 0; i < getParentViews().length; i++ )
            getParentViews()[ i ].repaint();
    }

    /**
     * Disposes of the frame after the superclass clears its own state, then detaches all tool
     * listeners.
     */
    public void clear() {
        super.clear();
        if ( _stationXFrame != null ) {
          _stationXFrame.dispose();
        }
        removeAllToolListeners();
    }

    public void registerClientViews() {
        for( StationsDataLayer stationsLayer : _stationLayers ) {
            stationsLayer.registerViewClient( this );
        }
    }

    /**
     * Returns false after showing a warning if fewer than two identifiers are given or any
     * identifier is unknown. Otherwise it appends one waypoint per identifier to the current path
     * and records the identifiers with the controller under a generated name.
     */
    private boolean buildStationXSectPath( String identifiers ) {

        List<String> stationNames = new ArrayList<String>( MAX_STATIONS);
        if( _stationLayers != null ) {

            List<Station> allStations = new ArrayList<Station>( MAX_STATIONS);

            // Commas and spaces both split tokens, and runs of them yield no empty tokens: "den,
            // abq  sfo" gives DEN, ABQ and SFO.
            StringTokenizer stationsList = new StringTokenizer( identifiers, ", ");
            if ( stationsList.countTokens() < 2 ) {
                JOptionPane.showMessageDialog( _stationXFrame.getRootPane(), "At least two path identifiers must be entered", "Warning",
                    JOptionPane.WARNING_MESSAGE );
                    return false;
            }

            while ( stationsList.hasMoreTokens()) {
                boolean stationFound = false;
                // Identifiers are uppercased before lookup, so the layers are searched with
                // uppercase names. Repeated identifiers are kept, which gives repeated waypoints.
                String thisStationName = stationsList.nextToken().toUpperCase().trim();

                for( int i = 0; i < _stationLayers.size(); i++) {
                    StationsDataLayer stationsLayer = _stationLayers.get( i );
                    Station thisStation = stationsLayer.getStation( thisStationName );
                    if ( thisStation != null ) {
                        allStations.add( thisStation );
                        stationNames.add( thisStationName );
                        stationFound = true;
                        break;
                    }
                }

                // One unknown identifier aborts the whole entry. The waypoints have not been
                // touched yet, because points are added only after every identifier has been
                // found.
                if ( stationFound == false ) {
                    JOptionPane.showMessageDialog( _stationXFrame.getRootPane(), thisStationName + " not Found",
                         "Warning", JOptionPane.WARNING_MESSAGE);
                    return false;
                }

            }

            int listSize = allStations.size();
            // Waypoints follow the order the identifiers were typed, and that order sets the order
            // of the path.
            for ( int i = 0; i < listSize; i++ ) {
                Station eachStation = allStations.get( i );
                LonLatPoint point = new LonLatPoint( eachStation.getLongitude(),
                                                   eachStation.getLatitude() );
                _currentWayPts.addLonLatPoint( point );
            }

            XSectController control = _xBuilder.getXSectController();
            List paths = control.getPathHistory();

            // Assign a name of Cross Section 'pathNumber'
            String pathName = "Cross Section " + paths.size();
            control.addPathIdentifiers(pathName, stationNames);

        }
        return true;
    }

    /** Adds the StationsDataLayer for examining.
     */
    public void addDataLayer( StationsDataLayer layer ) {
        if ( layer != null ) {
            _stationLayers.add( layer );
        }
    }

    /**
     * Does nothing for a path with fewer than two waypoints. On success it clears the path and
     * shows the cross-section frame.
     */
    public void submitPath( XSectPath path ) {
        if ( path.getWayPoints().size() > 1 ) {
            XSectController control = _xBuilder.getXSectController();

            JadeCommand command = new CurrentPathCommand( control, path );
            // If the command throws, the method logs the exception, warns the user and returns
            // early, so the path is not cleared and the cross-section frame is not shown.
            try {
               command.execute();
            } catch (Exception ex) {
                _log.warning("Exception while getting JAM from JAMLocator:" + ex);
                _log.throwing(StationXSectTool.class.getName(), "submitPath", ex);
                JOptionPane.showMessageDialog( _stationXFrame.getRootPane(), "Unable to apply the cross section path",
                     "Warning", JOptionPane.WARNING_MESSAGE );
                return;
            }

            clearPath();
            XSectJFrame xsectFrame = _xBuilder.getXSectFrame();
            xsectFrame.setVisible( true );
        }
    }

    //--------------------------------------------------
    // Private inner-class WayPtStruct
    //          Used for managing the way points.
    private class WayPtStruct {

        private XSectPath _xsectPath = new XSectPath();

        public WayPtStruct() {
        }

        public WayPtStruct( XSectPath path ) {
            _xsectPath = path;
        }

        public void addLonLatPoint( LonLatPoint p ) {
            _xsectPath.addWayPoint(p);
        }

        public List getLonLatPoints() {
            return _xsectPath.getWayPoints();
        }

        /**
         * Copies the waypoints into an array sized to the list, keeping their path order.
         */
        public LonLatPoint[] getLonLatPointsArray() {
            List lonLatPointsList = getLonLatPoints();
            LonLatPoint[] array = new LonLatPoint[ lonLatPointsList.size()];
            int i = 0;
            for(Iterator iter = lonLatPointsList.iterator(); iter.hasNext();) {
                array[i++] = (LonLatPoint)iter.next();
            }
            return array;
        }

        public LonLatPoint getLastEndPoint() {
            return _xsectPath.getLastWayPoint();
        }

        public XSectPath getXSectPath() {
            return _xsectPath;
        }

    }

}
