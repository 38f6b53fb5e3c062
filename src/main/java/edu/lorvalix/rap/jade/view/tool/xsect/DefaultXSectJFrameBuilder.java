package edu.lorvalix.rap.jade.view.tool.xsect;

import edu.lorvalix.rap.jade.appcore.InvalidXMLException;
import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.ReferencedObjectUtils;
import edu.lorvalix.rap.jade.controller.AltitudeController;
import edu.lorvalix.rap.jade.controller.TimeController;
import edu.lorvalix.rap.jade.model.DLContainer;
import edu.lorvalix.rap.jade.view.DLContainerView;
import edu.lorvalix.rap.jade.view.DLContainerViewEvent;
import edu.lorvalix.rap.jade.view.DLContainerViewListener;

import java.util.Map;
import java.util.logging.Logger;

import org.jdom.Element;

/**
 * Builds a cross-section frame having a default representation for controllers,
 * consisting of Time and Altitude controllers.
 *
 */
public class DefaultXSectJFrameBuilder 
	extends XSectJFrameBuilder
	implements DLContainerViewListener
{
	
	/**
	 * Logger for this builder.
	 */
	private static final Logger _log = Logger.getLogger(DefaultXSectJFrameBuilder.class.getName());

     /**
     * 
     * Default constructor; prefer parameterized constructors.
     */
    public DefaultXSectJFrameBuilder() {}

	/**
     * Constructor.
     *
     * @param parentContainerView	the parent container for the xsection frame
     * @param initJFrameWidth		the renderer width specified for the xsection frame
     * @param initJFrameHeight		the renderer height specified for the xsection frame
     * @param jamId					the jam id of this component & those it creates
     */
    public DefaultXSectJFrameBuilder(
		DLContainerView	parentContainerView,
        int				initJFrameWidth,
        int				initJFrameHeight,
		String			jamId ) 
    {
		super( parentContainerView, initJFrameWidth, initJFrameHeight, jamId );
    }

	/**
     * Constructor.
     *
     * @param parentContainerView	the parent container for the xsection frame
	 * @param timeController		the time controller used for the xsection
     * @param initJFrameWidth		the renderer width specified for the xsection frame
     * @param initJFrameHeight		the renderer height specified for the xsection frame
     * @param jamId					the jam id of this component & those it creates
     */
    public DefaultXSectJFrameBuilder(
		DLContainerView	parentContainerView,
		TimeController		timeController,
        int				initJFrameWidth,
        int				initJFrameHeight,
		String			jamId ) 
    {
		// The time controller is assigned only after the delegated constructor returns, so it is
		// still unset while that constructor runs.
		this( parentContainerView, initJFrameWidth, initJFrameHeight, jamId  );
		_timeController = timeController;
    }

	/**
     * Constructor.
     *
     * @param parentContainerView	the parent container for the xsection frame
     * @param xsectContainer	    the DLContainer of the xsection
     * @param initJFrameWidth		the renderer width specified for the xsection frame
     * @param initJFrameHeight		the renderer height specified for the xsection frame
     * @param jamId					the jam id of this component & those it creates
     */
    public DefaultXSectJFrameBuilder(
		DLContainerView	parentContainerView,
		DLContainer			xsectContainer,
        int				initJFrameWidth,
        int				initJFrameHeight,
		String			jamId ) 
    {
		super( parentContainerView, xsectContainer, initJFrameWidth, initJFrameHeight, jamId  );
    }

	/**
     * Constructor.
     *
     * @param parentContainerView	the parent container for the xsection frame
     * @param xsectContainer	    the DLContainer of the xsection
	 * @param timeController		the time controller used for the xsection
     * @param initJFrameWidth		the renderer width specified for the xsection frame
     * @param initJFrameHeight		the renderer height specified for the xsection frame
     * @param jamId					the jam id of this component & those it creates
     */
    public DefaultXSectJFrameBuilder(
		DLContainerView	parentContainerView,
		DLContainer			xsectContainer,
		TimeController		timeController,
        int				initJFrameWidth,
        int				initJFrameHeight,
		String			jamId ) 
    {
		this( parentContainerView, xsectContainer, initJFrameWidth, initJFrameHeight, jamId  );
		_timeController = timeController;
    }

	/**
     * Constructor.
     *
     * @param parentContainerView	the parent container for the xsection frame
     * @param xsectContainerView	the DLContainerView of the xsection
     * @param initJFrameWidth		the renderer width specified for the xsection frame
     * @param initJFrameHeight		the renderer height specified for the xsection frame
     * @param jamId					the jam id of this component & those it creates
     */
    public DefaultXSectJFrameBuilder(
		DLContainerView	parentContainerView,
		DLContainerView		xsectContainerView,
        int				initJFrameWidth,
        int				initJFrameHeight,
		String			jamId ) 
    {
		super( parentContainerView, xsectContainerView, initJFrameWidth, initJFrameHeight, jamId  );
    }

	/**
     * Constructor.
     *
	 * @param parentContainerView	the parent container for the xsection frame
     * @param xsectContainerView	the DLContainerView of the xsection
	 * @param timeController		the time controller used for the xsection
     * @param initJFrameWidth		the renderer width specified for the xsection frame
     * @param initJFrameHeight		the renderer height specified for the xsection frame
     * @param jamId					the jam id of this component & those it creates
     */
    public DefaultXSectJFrameBuilder(
		DLContainerView	parentContainerView,
		DLContainerView		xsectContainerView,
		TimeController		timeController,
        int				initJFrameWidth,
        int				initJFrameHeight,
		String			jamId ) 
    {
		this( parentContainerView, xsectContainerView, initJFrameWidth, initJFrameHeight, jamId  );
		_timeController = timeController;
    }

    /**
     * Method used by <code>XMLize()</code> to create this object's 
     * XML representation.  
     *
     * @param  objectBucket Map of objects serialized so far
     * @return XML serialization of this object
     */
    public Element toXML( Map objectBucket ) {

        // If the superclass produces no element, nothing is added and null is returned to the
        // caller.
        Element  el = super.toXML( objectBucket );
        if (el == null ) {
            return null;
        }
        // The altitude controller is written under the name "AltitudeController".
        // resolveXMLObjectRefs reads it back under the same name, so the two names must stay
        // identical.
        el = JadeXMLUtils.setAttributeOrContent( 
            el, 
            this.getAltitudeController(), 
            "AltitudeController", 
            getJAMId() );

        return el;
    }

    /**
     * During XML deserialization, tells this object to resolve any XML
     * references to other objects. Other objects may not yet have been 
     * deserialized, so they couldn't be resolved during 
     * <code>initFromXML()</code>.
     * <p>
     * Resolves the referenced altitude controller, which is required.
     *
     * @param  rootEl represents the xml element for this object
     * @param  objectBucket Map containing objects deserialized so far.
     */
    public void resolveXMLObjectRefs( Element rootEl, 
                                      Map objectBucket ) throws Exception {
        // References known to the superclass are resolved before the altitude controller is looked
        // up.
        super.resolveXMLObjectRefs( rootEl, objectBucket );
		AltitudeController altController = (AltitudeController)ReferencedObjectUtils.resolveReferencedObject( rootEl, "AltitudeController", objectBucket );
		// The altitude controller is mandatory. A missing or unresolvable reference rejects the
		// whole XML.
		if (altController == null) throw new InvalidXMLException( "XsectJFrameBuilder requires a single altitude controller" );

        // Going through the setter, rather than assigning the field, also updates an existing
        // frame, registers the container as a target and reinitialises the view spaces.
        this.setAltitudeController( altController );
    }

	/**
	 * Returns the altitude controller for this cross-section frame
	 *
	 * @return altitude controller
	 */
	public AltitudeController getAltitudeController() {
		return _altController;
	}


    /**
     * Returns the JFrame this builder is building.  
     *
     * @return the JFrame this builder is building
     */
    public XSectJFrame getXSectFrame(){
		// The frame is built lazily on first request and reused afterwards, so configureFrame()
		// runs only once per builder unless the frame is replaced.
		if(_xsectFrame == null) {
            // The field is assigned before configureFrame() is called, so code run from it sees
            // the new frame instead of null.
            _xsectFrame = new DefaultXSectJFrame( getJAMId() );	// create empty container

        	configureFrame();
		}

        return _xsectFrame;
    }

    /**
     * Set controllers on the frame.
     */
	protected void setFrameControllers() {
		
		super.setFrameControllers();

		// This cast relies on the frame being a DefaultXSectJFrame, which setXSectFrame enforces.
		DefaultXSectJFrame frame = (DefaultXSectJFrame)_xsectFrame;
		// A null time controller leaves the frame's current one untouched. The altitude
		// controller, however, is always pushed, even when null.
		if (_timeController != null ) frame.setTimeController( _timeController );
		frame.setAltitudeController( _altController );
		
	}

	/**
	 * Sets the cross-section frame for this builder. The frame must be a DefaultXSectJFrame
	 *
	 * @param xsectJFrame the frame 
	 * @throws NullPointerException if frame is not a DefaultXSectJFrame
	 */
	public void setXSectFrame( XSectJFrame xsectJFrame ) {
		// A null argument also fails this check, because instanceof is false for null.
		if (!(xsectJFrame instanceof DefaultXSectJFrame )) {
			throw new NullPointerException( "DefaultXSectJFrameBuilder must use a DefaultXSectJFrame for its frame." );
		}
        _xsectFrame = xsectJFrame;
	}

	/**
	 * Sets the altitude controller for this cross-section frame
	 *
	 * @param altController altitude controller
	 */
	public void setAltitudeController( AltitudeController altController) {
        // The frame is updated only if it is already configured. Otherwise the stored controller
        // is picked up later by setFrameControllers.
        if(_xsectFrame != null && _configurationComplete) {
        	DefaultXSectJFrame frame = (DefaultXSectJFrame)_xsectFrame;
        	frame.setAltitudeController(altController);
        }
		_altController = altController;
		// The cross-section container becomes a target only when both the controller and the
		// container exist.
		if ( ( altController != null )&&( getDLContainer() != null ) ) {
			_altController.addTarget( getDLContainer() );
		}
		// This runs even when the controller is null, so the view spaces always reflect the
		// current setting.
		reinitXSectContainerViewSpaces( getDLContainerView() );
	}

	//----------------------------------------------------------------
	// methods implementing DLContainerViewListener
	// 

	/**
	 * Handles new data layer views added to the parent container view. The
	 * altitude controller, if any, is synced with the cross-section container.
	 */ 
	public void dataLayerViewAdded( DLContainerViewEvent dlevent ) {
		
		super.dataLayerViewAdded( dlevent );	// alert parent class

		// Stop quietly if the cross-section view, its container, the parent view or either part of
		// the event is missing.
		if (  ( null == _xsectContainerView )
			||( null == _xsectContainerView.getDLContainer() )
			||( null == _parentContainerView )
		    ||( null == dlevent.getDataLayerView() )
		    ||( null == dlevent.getDLContainerView() ) ) return;

		DLContainer dlc = null;

		// Events from any container view other than the parent are ignored.
		if ( dlevent.getDLContainerView() != _parentContainerView ) return;		// only care about additions to our parent

		if (_altController != null) {
			dlc = _xsectContainerView.getDLContainer();
			// The cross-section container, not the parent's, is synced so its altitude follows the
			// controller after a layer is added.
			_altController.syncTarget( dlc ); 
		}

		return;
		
	}

}
