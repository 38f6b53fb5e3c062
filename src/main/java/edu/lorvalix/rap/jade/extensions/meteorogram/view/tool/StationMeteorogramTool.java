/*
 * Takes a station ID typed into a small entry window and hands the matching station to a
 * meteorogram window. resolveXMLObjectRefs must run first. It binds the parent view, the station
 * layers and the target MeteorogramFrame from XML, then builds the entry window through layoutGUI.
 * toXML writes the same references back. setActive shows or hides the entry window, and the Apply
 * button looks the ID up across the layers in getStation, passes the station on and deactivates
 * the tool.
 */
package edu.lorvalix.rap.jade.extensions.meteorogram.view.tool;

import edu.lorvalix.rap.datatype.Station;
import edu.lorvalix.rap.jade.appcore.InvalidXMLException;
import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.JadeXMLizable;
import edu.lorvalix.rap.jade.appcore.ReferencedObjectUtils;
import edu.lorvalix.rap.jade.extensions.meteorogram.view.MeteorogramFrame;
import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.model.station.StationsDataLayer;
import edu.lorvalix.rap.jade.view.DLContainerView;
import edu.lorvalix.rap.jade.view.tool.MouseToolImpl;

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
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.ToolTipManager;
import javax.swing.border.Border;

import org.jdom.Element;

/**
 * Launches a station meteorogram for a named surface station.
 */

public class StationMeteorogramTool extends MouseToolImpl {

    private static final Logger _log =
	Logger.getLogger (StationMeteorogramTool.class.getName());

    private static final String STATION_METEOROGRAM_TOOL 
	= "Station Meteorogram Tool";
    private static final String TITLE            = "Enter Station";
    private static final String INSTRUCTIONS    =
	"Enter a METAR or TAF surface station ID";

    public static final String STATION_METEOROGRAM_TOOL_ELEMENT =
	            "StationMeteorogramTool";
    public static final String JFRAME_ID_ATTR              =
	"targetJFrameId";
    /**
     * Names the child elements that each carry a DataLayer attribute holding a stations layer id;
     * resolveXMLObjectRefs reads them and toXML writes them in the same form.
     */
    public static final String STATION_METEOROGRAM_TOOL_LAYER_ELEM = "LayerId";

    /**
     * Sets the visible width of the ID field in columns; it does not limit how many characters can
     * be typed.
     */
    public static final int TEXT_WIDTH = 4;

    /**
     * getStation searches these in insertion order, so when two layers know the same ID the
     * station from the earlier layer wins.
     */
    private List<StationsDataLayer> _stationLayers =
	new ArrayList<StationsDataLayer>();
    /**
     * Stays null until resolveXMLObjectRefs builds it, which is why setActive and clear test it
     * before use.
     */
    private JFrame _stationMFrame  = null;
    private JTextField _textField  = null;
    private JButton _submit        = null;
    private JButton _cancel        = null;

    protected DataLayer _stationsDL = null;
    /**
     * Receives the chosen station; resolveXMLObjectRefs refuses the configuration if this
     * reference is missing or is not a MeteorogramFrame.
     */
    private MeteorogramFrame _meteorogramJFrame = null;


    public String getXMLElementName() {
        return STATION_METEOROGRAM_TOOL_ELEMENT;
    }

    public void resolveXMLObjectRefs( Element rootElement, Map bucket )
	throws Exception {
	JadeXMLUtils.resolveXMLObjectRefs( rootElement, bucket );
        // We want to resolve the parent DLContainerView
	DLContainerView parentView = (DLContainerView)
	    ReferencedObjectUtils.resolveReferencedObject
	    ( rootElement, "DLContainerView", bucket );
	if ( parentView == null ) {
	    throw new InvalidXMLException(
					  "No DLContainer Parent View available for StationXSectTool ");
	}
	// The parent view has to be resolved before this call, because it is passed as the tool's only
	// view.
	super.init( new DLContainerView[] { parentView }, getJAMId() );

     	// Resolve all Station DataLayers
	List stationLayers = rootElement.getChildren
	    ( STATION_METEOROGRAM_TOOL_LAYER_ELEM );
	// Any LayerId child that does not resolve stops loading with InvalidXMLException, and the
	// layers already added stay in the list.
	for ( Object stationLayer1 : stationLayers ) {
	    Element layerElem = (Element) stationLayer1;
	    StationsDataLayer layer = (StationsDataLayer)
		ReferencedObjectUtils.resolveReferencedObject
		( layerElem, "DataLayer", bucket );
	    if ( layer == null ) {
		throw new InvalidXMLException(
					      "One or StationLayers is null in StationXSectTool ");
	    }
	    _stationLayers.add( layer );
    	}
	JadeXMLizable jframe = ReferencedObjectUtils.
	    resolveReferencedObject( rootElement, JFRAME_ID_ATTR, bucket );
	if ( jframe != null && jframe instanceof MeteorogramFrame )
	    _meteorogramJFrame = (MeteorogramFrame)jframe;
	else
	    throw new InvalidXMLException( "MeteorogramTool, " + getId() + ", "
					   + "requires a target JFrame: "
					   + JFRAME_ID_ATTR + "!" );
	// The frame is created before layoutGUI because layoutGUI fills its content pane and its root
	// pane.
	_stationMFrame = new JFrame( STATION_METEOROGRAM_TOOL );
	layoutGUI();
    }

    public Element toXML( Map bucket ) {
        Element element = JadeXMLUtils.toXML
	    ( this, getXMLElementName(), getClass().getName(), getId(),
	      getJAMId() );
        if ( element == null ) {
            return null;
        }
        element = JadeXMLUtils.setAttributeOrContent( element, getParentView(),
                                                      "DLContainerView", getJAMId() );
	// StationsDataLayer objects
	for (StationsDataLayer _stationLayer : _stationLayers) {
	    StationsDataLayer thisStation = _stationLayer;
	    Element stnElem = new
		Element(STATION_METEOROGRAM_TOOL_LAYER_ELEM);
	    stnElem.setAttribute
		("DataLayer", thisStation.getId());
	    element.addContent(stnElem);
	}
	if ( _meteorogramJFrame != null
	     && _meteorogramJFrame instanceof JadeXMLizable ) {
	    element.setAttribute( JFRAME_ID_ATTR,
				  _meteorogramJFrame.getId() );
	}
        return element;
    }

    public void setActive( boolean active ) {
	if ( active ) {
	    if ( _stationMFrame != null ) {
		// Clears the previous entry each time the window is shown.
		if (_textField.getText() != null)
		    _textField.setText("");
		// Makes this tool a view client of every station layer before the window appears.
		registerClientViews();
		_stationMFrame.setVisible(true);
	    }
   	}
	else {
	    if ( _stationMFrame != null )
	    _stationMFrame.setVisible(false);
	}
	super.setActive( active );
    }

    public void layoutGUI() {

	GridBagLayout containerLayout = new GridBagLayout();
	GridBagLayout inputLayout     = new GridBagLayout();

	GridBagConstraints containerConst = new GridBagConstraints();
	GridBagConstraints panelConst     = new GridBagConstraints();

	Font textEntryFont = new Font("Arial", Font.BOLD, 14);

	JPanel inputPanel      = new JPanel();
	Border  inputBorder    =
	    BorderFactory.createTitledBorder( TITLE );
	// Obtain the content pane
	Container cp = _stationMFrame.getContentPane();
	cp.setLayout( containerLayout );
	inputPanel.setBorder( inputBorder );
	inputPanel.setLayout( inputLayout );
	containerConst.fill    = GridBagConstraints.BOTH;
	containerConst.insets  = new Insets(6, 0, 0, 6);
	containerConst.gridx   = 0;
	containerConst.gridy   = 0;

	// The input panel spans both columns of row 0, so Apply in column 0 and Cancel in column 1 sit
	// side by side beneath it in row 2.
	containerConst.gridwidth = 2;
	cp.add( inputPanel, containerConst );

	JLabel instructions = new JLabel( INSTRUCTIONS );

	panelConst.insets  = new Insets(12, 4, 4, 12);
	panelConst.gridx = 0;
	panelConst.gridy = 0;
	inputPanel.add( instructions, panelConst );

	_textField = new JTextField();
	_textField.setColumns(TEXT_WIDTH);
	_textField.setFont(textEntryFont);
	panelConst.gridy = 1;
	inputPanel.add ( _textField, panelConst );
	
	_submit  = new JButton( "Apply" );
	containerConst.fill   = GridBagConstraints.NONE;
	containerConst.gridx  = 0;
	containerConst.gridy  = 2;
	containerConst.anchor = GridBagConstraints.EAST;
	containerConst.insets = new Insets(4, 4, 4, 4);
	containerConst.gridwidth = 1;
	// Making Apply the default button lets Enter in the text field submit the ID without a click.
	_stationMFrame.getRootPane().setDefaultButton(_submit);
	cp.add( _submit, containerConst );

	containerConst.anchor = GridBagConstraints.EAST;
	_cancel  = new JButton( "Cancel" );
	containerConst.gridx  = 1;
	cp.add( _cancel, containerConst );

	_submit.addActionListener( new ActionListener() {
		public void actionPerformed( ActionEvent e ) {
		    if ( e.getSource() != null
			 && _textField.getText() != null ) {
			Station station =
			    getStation( _textField.getText() );
			// For an unknown ID, getStation has already shown a warning, so returning here keeps
			// the entry window open for another try.
			if ( station == null ) {
			    return;
			}
			_meteorogramJFrame.setStation(station);
			// The next steps run only when the meteorogram window is not yet showing. They raise
			// the tooltip dismiss delay to 30000 ms and add a listener that restores 4000 ms on
			// closing and then removes itself. Repeated submits to a window that is already
			// visible only change its station and add no further listeners.
			if( !_meteorogramJFrame.isVisible() ) {
			    _meteorogramJFrame.setVisible(true);
			    _meteorogramJFrame.pack();
			    ToolTipManager.sharedInstance().
				setDismissDelay(30000);
			    _meteorogramJFrame.addWindowListener(new WindowAdapter() {
				    public void windowClosing(WindowEvent e) {
					ToolTipManager.sharedInstance().
					    setDismissDelay(4000);
					_meteorogramJFrame.removeWindowListener(this);
				    }
				}
							     );
			}
			setActive( false );
			_stationMFrame.setVisible( false );
		    }
		}
	    } );

	_cancel.addActionListener( new ActionListener() {
		public void actionPerformed( ActionEvent e ) {
		    if ( e.getSource() != null )
			setActive( false );
		}
	    } );

	// Closing the entry window through its title bar deactivates the tool just as Cancel does,
	// keeping the tool state and the window in step.
	_stationMFrame.addWindowListener( new WindowAdapter()
	    {
	    public void windowClosing( WindowEvent e )
		{
		    setActive( false );
		}
	    }
				      );
	_stationMFrame.pack();
    }
    
    /**
     * Releases the entry window's native resources after the base class clears its own state.
     */
    public void clear() {
        super.clear();
	if( _stationMFrame != null )
	    _stationMFrame.dispose();
    }  

    public void registerClientViews() {
	for (StationsDataLayer _stationLayer : _stationLayers) {
	    StationsDataLayer stationsLayer = _stationLayer;
	    stationsLayer.registerViewClient( this );
    	}
    }


    private Station getStation(String input) {

	// Only surrounding whitespace is dropped: "  abc " is looked up as "abc", and letter case is
	// left unchanged.
	input = input.trim();
	if ( _stationLayers == null ) {
	    _log.severe( "StationMeteorogramTool not initialized with StationsDataLayers! "
			 + "Cannot look up by ID!" );
	    return null;
	}

	Iterator<StationsDataLayer> it = _stationLayers.iterator();

	// Stops at the first layer that returns a non-null station, so any later layers are not
	// consulted.
	while (it.hasNext()) {
	    Station thisStation = 
		it.next().getStation(input);

	    if (thisStation != null) return thisStation;
	}

	// Reached only when no layer knows the ID; the warning is parented to the entry window, and
	// the caller then gets null.
	JOptionPane.showMessageDialog
	    (_stationMFrame.getRootPane(),
	     "Could not find station with ID: " + input,
	     "Warning", JOptionPane.WARNING_MESSAGE);

	return null;
    }
}
