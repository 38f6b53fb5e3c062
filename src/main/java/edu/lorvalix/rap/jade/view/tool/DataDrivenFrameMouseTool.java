package edu.lorvalix.rap.jade.view.tool;

import edu.lorvalix.rap.jade.appcore.JAM;
import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.ReferencedObjectUtils;
import edu.lorvalix.rap.jade.controller.ControllerEvent;
import edu.lorvalix.rap.jade.controller.TimeControllerListener;
import edu.lorvalix.rap.jade.controller.animation.AnimationControllerListener;
import edu.lorvalix.rap.jade.controller.animation.AnimationEvent;
import edu.lorvalix.rap.jade.controller.animation.TimeAnimationController;
import edu.lorvalix.rap.jade.controller.command.JadeCommand;
import edu.lorvalix.rap.jade.view.DLContainerView;
import edu.lorvalix.rap.jade.xform.SpaceType;
import edu.lorvalix.rap.jade.xform.ViewSpaceCoordinator;
import edu.lorvalix.rap.jade.xform.Xform;
import edu.lorvalix.rap.jade.xform.XformFactory;
import edu.lorvalix.rap.jade.xform.XformSpaceSpan;
import edu.lorvalix.rap.util.awt.WindowUtilities;
import edu.lorvalix.rap.util.log.LoggerUtils;

import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.Point2D;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.jdom.Element;

/**
 * A frame-based {@link MouseTool}, that queries for data when
 * the user clicks on the map, and redraws when the user switches time.
 * 
 * <p>The frame is the centerpiece of this tool. It is an interactive window that launches
 * upon mouse click on the map. One such example is a meteogram which must be updated with new
 * data for a new time when the user switches time.</p>
 */
public abstract class DataDrivenFrameMouseTool extends MouseToolImpl
		implements TimeControllerListener, AnimationControllerListener {

   /**
    * Logger instance
    */
   private static final Logger _log = Logger.getLogger(DataDrivenFrameMouseTool.class.getName());

	/**
	 * The frame that will interact with this MouseTool.
	 */
	private JFrame _frame;
   
   /**
    * The geographic point clicked on the scope map.
    */
   private Point2D.Double _clickOrigin;

   /**
    * The origin the frame contains data for, if any.
    */
   private Point2D.Double _dataOrigin;
   
   
   /**
    * The TimeAnimationController associated with this MouseTool.
    */
   private TimeAnimationController _timeAnimController;
   
   /**
    * The TimeAnimationController XML element name for 
    * getting it from the config file.
    */
   private static final String TIME_ANIM_CONTROLLER_ELEM = "timeAnimController";
   
   
   /**
    * Does not currently auto-load data when the animation is running.
    *  (unnecessary extra queries)
    */
   private boolean _animating = false;
   
   
   /**
    * Default constructor.
    */
   public DataDrivenFrameMouseTool() {
      // init() runs inside this constructor, before any subclass field initializers or constructor
      // body. Subclass implementations therefore cannot rely on their own fields yet.
      super();
      
      // initialize the frame:
      this.init();
   }
   
   /**
    * Top-level JADE-specific constructor.
    * 
    * @param dlcv - viewer to act in
    * @param jamName - JAM name to work in
    */
   public DataDrivenFrameMouseTool(DLContainerView dlcv, String jamName) {
      // The same limits on init() apply as in the default constructor.
      super(dlcv,jamName);
      
      // initialize the frame:
      this.init();
   }

   
   /**
    * Implements the method with code to load data for this tool.
    * <p><i>This is a JAM-dependent method.
    * It is meant to be called in a thread-safe fashion.
    * For the latter, see its use in the method {@link #revalidateData()}.</i></p>
    */
   protected abstract void loadData();
   
   /**
    * Implements the method with code to add all necessary components to the frame of this tool.
    * Typically called after the frame is first initialized.
    */
   protected abstract void addComponentsToFrame();

   /**
    * Implements the method with code to initialize the specifics of this tool.<br>
    * It is called at the end of the constructor.
    */
   protected abstract void init();
	
	
	/**
	 * Reloads the data for this tool if and only if:
	 * <p>
	 *         1. the frame is visible; <br>
	 *         2. not in animation mode; <br>
	 * </p>
	 */
   protected void revalidateData(){
		//We only do the following if the data is visible and we are not in animation mode:
   		if( _frame == null || !_frame.isVisible() || getOrigin() == null || _animating
				   || SwingUtilities.getWindowAncestor(this.getParentView()) == null ){
			   // Returning here leaves the data origin unchanged, so a later windowActivated can
			   // still trigger the load.
			   return;
		}
   		
   		// if the frame location was not initialized first, do that relative to parent window:
   		if( this.getFrame().getLocation().equals(new Point(0,0)) ){
			   // center the frame:
			   Window mainWindow = SwingUtilities.getWindowAncestor(this.getParentView());
			   // A location of (0,0) is taken to mean "never placed", so the frame is centred on
			   // the main window. A frame the user moves to (0,0) would be placed again.
			   WindowUtilities.setWindowLocationRelative(mainWindow, _frame, true, true, true);
		}
		   
		// Run the 'load' method asynchronously in the JAMs watch service:
   		try {
	    	   JAM jam = JAMLocator.getJAMLocator().getJAM(getJAMId());
	         // loadData is handed to the JAM as an asynchronous command, so it may run after this
	         // method returns. The data origin below records the submission, not a finished load.
	         jam.executeCommandAsynch(
	            new JadeCommand() {
	               public void execute() {
	            	   loadData();
	               }
	            }
	         );
	         // Note that a new data origin has been set:
	         setDataOrigin( getOrigin() );
		} catch (Exception e) {
        	// A failure to reach the JAM or submit the command leaves the data origin unchanged,
        	// so the next activation retries.
        	LoggerUtils.logStackTrace(_log, e);
        }
		return;
	}

	/**
	 * The point the user last clicked on the scope.  Can be used
    *  as the data origin.
    *  
	 * @return the actual object
	 */
   public Point2D.Double getOrigin() {
      if(null == _clickOrigin) {
         return null;
      } else {
         // A clone is returned so callers cannot move the stored click point.
         return (Point2D.Double)_clickOrigin.clone();
      }
   }

   /**
    * Non-public method used to confirm that the frame has data for a
    *  point different than the last clicked origin. Updated automatically.
    * 
    * @param origin to set
    */
   protected void setDataOrigin(Point2D.Double origin){
   	_dataOrigin = origin;
   }
   
   /**
    * Set the frame for this tool. Updates the tool's properties
    * according to the frame (i.e. what to do during the callback methods, etc.).
    * 
    * @param frame to use
    */
   public void setFrame(JFrame frame){
      // Each call adds another listener. Passing the same frame twice runs both handlers twice per
      // event, and a replaced frame keeps its listener.
      _frame = frame;
      _frame.addWindowListener(new WindowAdapter(){
      	public void windowOpened(WindowEvent e){
      		// update the view when the frame opens:
            addComponentsToFrame();
            // windowOpened fires only the first time the window is shown, so components are added
            // once, before the first load.
            revalidateData();
         }
         
      	public void windowActivated(WindowEvent e){
      		// if the frame is being activated (i.e. on top), do auto-load to
         	// ensure currently data is displayed (pretty hacky):
      		if(_clickOrigin != null && _dataOrigin != null){
      			// Point2D equality compares coordinates exactly. A reload happens only when the
      			// last click differs from the point last submitted for loading.
      			boolean pointChanged = !_dataOrigin.equals(_clickOrigin);
				   
      			if( pointChanged ){
      				revalidateData();
      	         }
      		}
      	}
      });
   }
   
   /**
    * @return the frame used by this tool.
    */
   public JFrame getFrame(){
   	return _frame;
   }
   
   
   /**
    * Programmatically possible call to set an origin.
    * 
    * @param lon in geographic coordinates to set
    * @param lat in geographic coordinates to set
    */
   public void setOrigin(double lon, double lat) {
      // Both coordinates pass through float and keep roughly 7 significant digits. Clicks and data
      // origins are compared after the same rounding.
      _clickOrigin = new Point2D.Double((float)lon,(float)lat);
      revalidateData();
   }
   
	/**
	 * De-register listeners from this MouseTool, and dispose->garbage collect the frame.
	 */
	public void clear(){
		super.clear();
		// remove the listeners we added:
		if(_timeAnimController != null){
   		// Both listener registrations are removed before the reference is dropped, so the
   		// controller stops calling this tool.
   		_timeAnimController.getTimeController().removeTimeControllerListener(this);
   		_timeAnimController.removeAnimationControllerListener(this);
   		_timeAnimController = null;
      }
		// dispose the frame:
		if(_frame != null){
			_frame.dispose();
		}
	}

   /**
    * Set the TimeAnimationController associated with
    *  this MouseTool. Registers itself as a listener here.
    *  
    * @param tac to set for this MouseTool
    */
   public void setTimeAnimationController(TimeAnimationController tac){
   	// set property:
   	_timeAnimController = tac;
   	// add self as listener:
   	_timeAnimController.getTimeController().addTimeControllerListener(this);
   	// tac must not be null. Call clear() before switching controllers, or the earlier one keeps
   	// notifying this tool.
   	_timeAnimController.addAnimationControllerListener(this);
   }

   /**
    * Get the associated TimeAnimationController.
    *
    * @return the controller associated with this MouseTool
    */
   public TimeAnimationController getTimeAnimationController(){
   	return _timeAnimController;
   }

   /*---------------------------------------------------------------
	 * Implements the following methods of {@link MouseToolImpl}:
    ----------------------------------------------------------------*/

   
	/**
	 * Sets the origin on a single left click while the tool is active.<br>
	 * Loading data for that origin is left to sub-classes.
	 */
   public void mouseClicked(MouseEvent e) {

      // Only single left clicks set the origin. The second event of a double click has a count of
      // 2 and is ignored.
      if(e.getButton() == MouseEvent.BUTTON1){
         if(e.getClickCount() == 1) {
            // Only handle the click while we are active:
            if(isActive()){
               // get view space coord xform
                 ViewSpaceCoordinator vsc = getParentView().getViewSpaceCoordinator();
                 // This converts a screen pixel to world coordinates. X is passed on as longitude
                 // and Y as latitude.
                 Xform xformToUse = XformFactory.getInstance().createXform(vsc,new XformSpaceSpan(SpaceType.SCREEN, SpaceType.WORLD));
                 
                 // set geographic location
                 Point2D.Double clickLatLonPoint = xformToUse.xform(new Point2D.Double(e.getX(),e.getY()),new Point2D.Double());
                 
                 // update view
                 setOrigin(clickLatLonPoint.getX(), clickLatLonPoint.getY());
            }
         } // if single click
      } // if left button
   }

   /**
    * Detects user switching time and reloads
    *  data for that time if the tool is active and displaying data.
    * @param e = the event
    */
	public void currentTimeRangeChanged(ControllerEvent e){
		// reset the data:
		revalidateData();
	}
	
	/**
	 * Listens for {@link AnimationEvent} for turning on animation
	 * and sets its internal variable accordingly.
	 */
	public void animationStarted(AnimationEvent e){
		// While this flag is set, revalidateData skips every load, even on time changes.
		_animating = true;
	}
	
	/**
    * Listens for {@link AnimationEvent} for turning off animation
    * and reloads the data for the tool.
	 */
	public void animationStopping(AnimationEvent e){
		// anim. has stopped: reset the flag and load again:
		_animating = false;
		// Loads skipped during animation catch up here for the time the animation stopped on.
		revalidateData();
	}
	
   /* --------------------------------------------------------------
    * Implements the following methods of {@link AnimationControllerListener}
    * and {@link TimeControllerListener}.
    -------------------------------------------------------------- */
	
	/**
	 * No code implemented.
	 */
	public void minMaxTimeRangeChanged(ControllerEvent e) {}
   
	/**
	 * No code implemented.
	 */
   public void modeChanged(ControllerEvent e) {}

   /**
    * No code implemented.
    */
   public void displayTimeZoneChanged(ControllerEvent e) {}
   
   /**
    * No code implemented.
    */
   public void animationFrameStarting(AnimationEvent e) {}
   
   /**
    * No code implemented.
    */
   public void animationFrameEnded(AnimationEvent e) {}


   /* --------------------------------------------------------------
    * Implements the following methods of {@link XMLObject}:
    -------------------------------------------------------------- */
   
   /**
    * Resolves references, including the {@link TimeAnimationController}
    */
   public void resolveXMLObjectRefs(Element element, Map bucket) throws Exception {
      super.resolveXMLObjectRefs(element,bucket);
      // The controller reference is optional. When it is absent, no time or animation listeners
      // are registered.
      TimeAnimationController timeAnimController = (TimeAnimationController) ReferencedObjectUtils.resolveReferencedObject(element, TIME_ANIM_CONTROLLER_ELEM, bucket);
      if (null != timeAnimController) {
         setTimeAnimationController(timeAnimController);
      }
   }
   
   /**
    * Implementation details for saving information to an XML config file.
    * @see edu.lorvalix.rap.jade.appcore.JadeXMLObject#toXML(Map)
    */
   public Element toXML(Map bucket) {
      Element elem = super.toXML(bucket);
      if(elem == null) return null;

      //save the time animation controller reference:
      if(_timeAnimController != null) {
         // The reference is written only when a controller is set, matching the optional resolve
         // on load.
         JadeXMLUtils.setAttributeOrContent(elem,_timeAnimController,TIME_ANIM_CONTROLLER_ELEM, getJAMId());
      }
      
      return elem;
   }
}
