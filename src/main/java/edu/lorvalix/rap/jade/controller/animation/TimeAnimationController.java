/*
 * Drives a TimeController through a sequence of Date frames that lie inside an adjustable time
 * window. Attaching a time controller registers this object as its listener, sizes the window to
 * the controller's min/max range and picks the current frame. Setting the window or the frame
 * interval first adjusts the value, then queues RecalcTimeFramesCommand through the JAM so that
 * recalcTimeFrames rebuilds the frame array. While animating, initVisitor stamps each frame's time
 * onto the visitor and visitTargets pushes the same time into the time controller. Listener
 * callbacks keep the window, current frame and interval in step with the controller, and the XML
 * methods save and restore its id and the frame interval.
 */
package edu.lorvalix.rap.jade.controller.animation;

import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.ReferencedObjectUtils;
import edu.lorvalix.rap.jade.controller.ControllerEvent;
import edu.lorvalix.rap.jade.controller.HiResTimeControllerListener;
import edu.lorvalix.rap.jade.controller.TimeController;
import edu.lorvalix.rap.jade.controller.command.HourGlassCommand;
import edu.lorvalix.rap.jade.controller.command.JadeCommand;
import edu.lorvalix.rap.jade.controller.visitor.ChangeCurrentTimeVisitor;
import edu.lorvalix.rap.jade.controller.visitor.Visitable;
import edu.lorvalix.rap.jade.controller.visitor.Visitor;
import edu.lorvalix.rap.jade.model.DLContainer;
import edu.lorvalix.rap.jade.util.JadeTimeRange;
import edu.lorvalix.rap.jade.util.VariableUnitTime;
import edu.lorvalix.rap.util.log.LoggerUtils;
import edu.lorvalix.rap.util.log.RapLogLevel;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * Animation controller that steps a TimeController through the Date
 * frames that fall within a time window.
 */

public class TimeAnimationController extends AnimationController
                                     implements HiResTimeControllerListener {

   private final static Logger _log = 
      Logger.getLogger(TimeAnimationController.class.getName());

   public static final String TIME_ANIM_CONTROLLER_ELEMENT =
      "TimeAnimationController";
   public static final String TIME_CONTROLLER_ID_ATTR = "timeControllerId";
   public static final String ANIM_FRAME_INTERVAL_ATTR =
      "animFrameIntervalId";
   /**
    * Used only by getMinimumIntervalLengthMillis when no time controller is attached.
    */
   public static final long DEFAULT_INTERVAL_LENGTH =  3600000; // ms == 1 hr

   private TimeController _timeController = null;
   /**
    * recalcTimeFrames drops frames outside this range; both ends are included.
    */
   private JadeTimeRange _timeWindow = null;

   /**
    * Null means frames follow the time controller's own intervals. It is protected so subclasses
    * can read it when they rebuild frames.
    */
   protected VariableUnitTime _animFrameInterval = null;

   /*************************************************************************/
   /* CONSTRUCTORS                                                          */
   /*************************************************************************/

   public TimeAnimationController() {
      // The public constructor always animates with a new ChangeCurrentTimeVisitor, which
      // initVisitor later casts back.
      this( new ChangeCurrentTimeVisitor() );
   }

   /**
    * Private constructor. We create a ChangeCurrentTimeVisitor and pass
    * it to our super, so that we can do type checking elsewhere in this
    * class to make sure we are moving Dates around.
    */

   private TimeAnimationController( ChangeCurrentTimeVisitor visitor ) {
      super( visitor, null, 10 );
      // A zero-length window at the current time keeps the window non-null until a time controller
      // supplies a real range.
      Date now = new Date();
      _timeWindow = new JadeTimeRange( now, now );
   }

   /*************************************************************************/

   public long getAnimationFrameIntervalMillis() {
      // This getter and the next fall back to the time controller when no frame interval is set,
      // so in that case they need a time controller attached.
      if( _animFrameInterval == null )
         return _timeController.getIntervalLengthMillis();

      else
         return _animFrameInterval.getMillisecondsValue();
   }

   /*************************************************************************/

   public VariableUnitTime getAnimationFrameInterval() {
      if( _animFrameInterval == null )
         return _timeController.getIntervalLength();

      else
         return _animFrameInterval;
   }

   /**************************************************************************/

   public long getMinimumIntervalLengthMillis() {
      // Unlike the getters above, this one works without a time controller and then returns the
      // one-hour default.
      if ( _timeController != null )
         return _timeController.getIntervalLengthMillis();
      else
         return DEFAULT_INTERVAL_LENGTH;
   }

   /*************************************************************************/

   public TimeController getTimeController() { return _timeController; }

   /*************************************************************************/

   public JadeTimeRange getTimeWindow() { return _timeWindow; }

   /*************************************************************************/
   /* XML IOIF IMPLEMENTATION                                        */
   /*************************************************************************/

   public final String getXMLElementName() {
      return TIME_ANIM_CONTROLLER_ELEMENT;
   }

   /*************************************************************************/

   /**
    * Overridden method so the super can pass us an object to use as our
    * visitor frame. If no frame is provided, we punt.
    */

   protected synchronized Visitor initVisitor( Visitor visitor,
                                               Object animationFrameObject ) {
      // A null or non-Date frame leaves the visitor unchanged. A Date frame gives the visitor a
      // zero-length range at the current animation frame's time.
      if( animationFrameObject == null ) {
         return visitor;
      }

      if( !(animationFrameObject instanceof Date) ) {
         _log.log( RapLogLevel.DVLPR_WARNING,
                   "TimeAnimationController only animates thru " +
                   "java.util.Date times, but it received a " +
                   animationFrameObject.getClass().getName() +
                   " in TimeAnimationController.makeVisitor(). " +
                   "Skipping frame." );
         return visitor;
      }

      // The time comes from the current animation frame rather than from the parameter, which is
      // only type-checked.
      Date time = (Date)getCurrentAnimationFrame();
      ChangeCurrentTimeVisitor timeVisitor =
         (ChangeCurrentTimeVisitor)visitor;
      if (timeVisitor == null) {
         return visitor;
      }

      timeVisitor.setTimeRange( new JadeTimeRange(time, time) );
      return timeVisitor;
   }

   /*************************************************************************/

   protected void recalcTimeFrames() {
      // Frames come either from the controller's existing intervals or from a fresh list that it
      // fills at the frame interval. Only dates inside the window, ends included, are kept. For
      // example, hourly dates from 09:00 to 13:00 with a 10:00 to 12:00 window yield 10:00, 11:00
      // and 12:00.
      List animFramesList = new ArrayList();
      List intervals;
      if( _animFrameInterval == null ) {
         intervals = _timeController.getIntervals();
      }

      else {
         intervals = new ArrayList();
         _timeController.recalcIntervals( intervals,
                                          _animFrameInterval,
                                          false );
      }

      Iterator dateIter = intervals.iterator();
      while( dateIter.hasNext() ) {
         Date thisDate = (Date)dateIter.next();
         if( ( thisDate.getTime() >= _timeWindow.getStartTime().getTime() ) &&
             ( thisDate.getTime() <= _timeWindow.getEndTime().getTime() ) ) {
            animFramesList.add( thisDate );
         }
      }

      pause();
      updateAnimationFrames( animFramesList.toArray() );
      resume();
   }

   /*************************************************************************/

   public void resolveXMLObjectRefs( Element element, Map bucket )
                                     throws Exception {

      // The parent's references are resolved first. The time controller is set before the interval
      // so that setAnimationFrameInterval can compare against the controller's interval length.
      super.resolveXMLObjectRefs( element, bucket );

      // The time controller id attribute is required.

      Attribute tcIdAttr =
         JadeXMLUtils.getReqdAttribute( element, TIME_CONTROLLER_ID_ATTR );
      setTimeController(
         (TimeController)JadeXMLUtils.getObjectOfClass( tcIdAttr, bucket,
                                                       TimeController.class,
                                                       element ) );

      // Optional 'interval' (length) of the animation frames.

      VariableUnitTime animFrameInterval = (VariableUnitTime)
                       ReferencedObjectUtils.resolveReferencedObject(
                              element, ANIM_FRAME_INTERVAL_ATTR, bucket );

      // When the interval attribute is absent, the field keeps its current value.
      if (null != animFrameInterval)
         setAnimationFrameInterval( animFrameInterval );
   }

   /*************************************************************************/

   public Element toXML( Map bucket ) {
      Element element = super.toXML( bucket );

      // The getter falls back to the time controller's interval, so that length is written when no
      // frame interval was set.
      if( getAnimationFrameInterval() != null ) {
         element = JadeXMLUtils.setAttributeOrContent(
                        element,
                        getAnimationFrameInterval(),
                        ANIM_FRAME_INTERVAL_ATTR,
                        getJAMId() );
      }

      if( getTimeController() != null ) {
         // Only the controller's id is stored; resolveXMLObjectRefs looks the object up again from
         // that id.
         element.setAttribute( TIME_CONTROLLER_ID_ATTR,
                               getTimeController().getId() );
      }

      return element;
   }

   /*************************************************************************/
   /* MUTATORS                                                              */
   /*************************************************************************/

   public void setAnimationFrameInterval( VariableUnitTime interval ) {
      // An interval shorter than the controller's is raised to a new VariableUnitTime built from
      // the controller's interval; with an hourly controller, a 15-minute request becomes one
      // hour. Without a controller, any interval is kept. In both cases a frame rebuild is queued,
      // and a failure is logged with its stack trace.
      if( ( _timeController != null) &&
          ( interval.getMillisecondsValue() <
            _timeController.getIntervalLengthMillis() ) ) {
         _log.log( RapLogLevel.METHOD_DETAIL,
                   "Time interval = " + interval +
                   " in TimeAnimationController.setIntervalLengthMillis() " +
                   "is less than the actual TimeController's interval " +
                   "length = " + _timeController.getIntervalLengthMillis() +
                   ". Using the TimeControlllers value." );
   
         _animFrameInterval =
            new VariableUnitTime( _timeController.getIntervalLength() );
      }

      else {
         _animFrameInterval = interval;
      }

      JadeCommand command = new RecalcTimeFramesCommand();
      try {
         JAMLocator.getJAMLocator().getJAM(getJAMId()).
            executeCommand(new HourGlassCommand(command));
      }

      catch( Exception ex ) {
         LoggerUtils.logStackTrace( _log, ex );
      }
   }

   /*************************************************************************/

   public void setTimeController( TimeController timeController ) {
      // Detaches from the previous controller, both as a time listener and as an animation
      // listener, before switching.
      if( _timeController != null ) {
         _timeController.removeTimeControllerListener( this );

         if( _timeController instanceof AnimationControllerListener )
            removeAnimationControllerListener((AnimationControllerListener)
                                                      _timeController);
      }

      _timeController = timeController;
      _timeController.addTimeControllerListener( this );
      // The window starts as a copy of the controller's full min/max range, and the current frame
      // starts at the centroid of its current range; setTimeWindow also queues a frame rebuild.
      setTimeWindow( (JadeTimeRange)_timeController.getMinMaxTimeRange().
                                                    clone() );
      setCurrentFrame( _timeController.getCurrentTimeRange().
                                       getTimeCentroid() );

      // Register the timeController as an animation controller listener
      // only after the time window and current frame are set.

      if( timeController instanceof AnimationControllerListener )
         addAnimationControllerListener((AnimationControllerListener)
                                        timeController);
   }

   /*************************************************************************/

   public void setTimeWindow( JadeTimeRange range ) {
      // A null range is logged and ignored, so the old window stays.
      if( range == null ) {
         _log.severe( "Cannot set a null time range window on " +
                      "TimeAnimationController.setTimeWindow()." );
         return;
      }

      // The method works on a copy because the shifts below change the start and end and must not
      // alter the caller's range.
      JadeTimeRange window = (JadeTimeRange)range.clone();

      if( _timeController != null ) {
         // A window caught by this test moves to begin at the min/max start and keeps its length;
         // a four-hour window moved to a 00:00 start becomes 00:00 to 04:00.
         if( window.before( _timeController.getMinMaxTimeRange() ) ||
             _timeController.getMinMaxTimeRange().after( window.
                                                        getStartTime() ) ) {
            _log.log( RapLogLevel.METHOD_DETAIL,
                      "The timerange window in " +
                      "TimeAnimationController.setTimeWindow() falls before " +
                      "the TimeController's min/max timerange." +
                      "Moving the window to start at the start of the " +
                      "TimeController's." );
            long windowDuration = window.getDuration();
            window.setStartTime( _timeController.getMinMaxTimeRange().
                                                 getStartTime() );
            window.setEndTime( new Date(
                                  window.getStartTime().getTime() +
                                  windowDuration ) );
         }
   
         else if( window.after( _timeController.getMinMaxTimeRange() ) ||
             _timeController.getMinMaxTimeRange().before( window.getEndTime() ) ) {
   
            _log.log( RapLogLevel.METHOD_DETAIL,
                      "The timerange window in " +
                      "TimeAnimationController.setTimeWindow() falls after " +
                      "the TimeController's min/max timerange." +
                      "Moving the window to end at the end of the " +
                      "TimeController's." );
            // The mirror case anchors the end at the min/max end and keeps the length; a two-hour
            // window against a 24:00 end becomes 22:00 to 24:00.
            long windowDuration = window.getDuration();
            window.setEndTime( _timeController.getMinMaxTimeRange().
                                               getEndTime() );
            window.setStartTime( new Date( window.getEndTime().
                                           getTime() -
                                           windowDuration ) );
         }
   
         // A window shorter than one controller interval is lengthened to exactly one; with hourly
         // intervals, 10:00 to 10:30 becomes 10:00 to 11:00. The recursive call repeats the shift
         // checks on the longer window and does the store and rebuild itself, hence the return.
         if( window.getDuration() < _timeController.getIntervalLengthMillis() ) {
            _log.log( RapLogLevel.METHOD_DETAIL,
                      "The timerange window in " +
                      "TimeAnimationController.setTimeWindow() is smaller " +
                      "than the TimeController's interval length." +
                      "Resizing the window to match the TimeController's " +
                      "interval length." );
            window.setEndTime( new Date(
                                  window.getStartTime().getTime() +
                                  _timeController.
                                     getIntervalLengthMillis() ) );
   
            setTimeWindow( window ); // recursion to check for moving window
                                     // outside min/max
            return;
         }
   
         else if( window.getDuration() > _timeController.getMinMaxTimeRange().
                                                         getDuration() ) {
            _log.log( RapLogLevel.METHOD_DETAIL,
                      "The timerange window in " +
                      "TimeAnimationController.setTimeWindow() is larger " +
                      "than the TimeController's min/max timerange." +
                      "Resizing the window to match the TimeController\'s." );
   
            // A window wider than the whole min/max range is replaced by a copy of that range.
            window = (JadeTimeRange)_timeController.
                                      getMinMaxTimeRange().clone();
         }
      }

      // Without a time controller, the copy is stored unchecked. Storing is always followed by a
      // queued frame rebuild through the JAM.
      _timeWindow = window;

      JadeCommand command = new RecalcTimeFramesCommand();
      try {
         JAMLocator.getJAMLocator().getJAM(getJAMId()).
            executeCommand(new HourGlassCommand(command));
      }

      catch( Exception ex ) {
         LoggerUtils.logStackTrace( _log, ex );
      }
   }

   /*************************************************************************/

   protected void visitTargets( Visitor visitor ) {
      // After the parent visits its targets, the current Date frame is pushed into the time
      // controller as a zero-length range; a non-Date frame skips this step.
      super.visitTargets( visitor );
      if( _timeController != null ) {
         Object currentFrameObject = getCurrentAnimationFrame();
         if  (!(currentFrameObject instanceof Date)) {
            return;
         }
         Date currentDate = (Date)currentFrameObject;
         _timeController.setCurrentTimeRange(
                 new JadeTimeRange( currentDate , currentDate ) );
      }
   }

   /*************************************************************************/

   protected boolean retrievalsPending() {
      boolean superPending = super.retrievalsPending();

      // The controller's targets are checked only when the parent reports nothing pending.
      if( !superPending && ( _timeController != null ) ) {
         // Still pending if any DLContainer target of the time controller
         // has outstanding retrievals:
         Iterator i = _timeController.getTargets().iterator();
         while( i.hasNext() ) {
            Visitable visitable = (Visitable)i.next();

            if( !(visitable instanceof DLContainer) ) {
               continue;
            }

            DLContainer container = (DLContainer)visitable;

            // One DLContainer with a positive pending count is enough to report pending.
            if( container.getPendingRetrievalCount() > 0 ) {
               return true;
            }
         }
      }

      return superPending;
   }


   /*************************************************************************/
   /* TIME CONTROLLER LISTENER INTERFACE                                    */
   /*************************************************************************/

   public void currentTimeRangeChanged( ControllerEvent e ) {
      // Only in state 0 does the current frame follow the controller: the interval nearest the
      // centroid of its current range is chosen, and on a tie the earlier one in the list wins.
      // For example, with intervals 10:00, 11:00 and 12:00, a centroid of 11:20 picks 11:00, and
      // so does a centroid of 11:30. With no intervals, the frame is set to null.
      if( getState() == 0 ) {
         List frames = _timeController.getIntervals();
         Date tcTime =
            _timeController.getCurrentTimeRange().getTimeCentroid();

         Date bestFrame = null;
         Iterator frameIter = frames.iterator();
         while( frameIter.hasNext() ) {
             Date curFrame = (Date)frameIter.next();
             if( bestFrame == null )
                bestFrame = curFrame;

             else if( Math.abs( curFrame.getTime() - tcTime.getTime() ) <
                      Math.abs( bestFrame.getTime() - tcTime.getTime() ) )
                bestFrame = curFrame;
         }

         setCurrentFrame( bestFrame );
      }
   }

   /*************************************************************************/

   public void minMaxTimeRangeChanged( ControllerEvent e ) {
      // A new min/max range resets the window to the whole range, which setTimeWindow copies,
      // checks and follows with a frame rebuild.
      setTimeWindow( _timeController.getMinMaxTimeRange() );
   }

   /*************************************************************************/

   public void intervalLengthChanged( ControllerEvent e ) {
      // The interval is taken straight from the event's controller, without the minimum check in
      // setAnimationFrameInterval and without queuing a frame rebuild.
      _animFrameInterval =
         ((TimeController)e.getController()).getIntervalLength();
   }

   /*************************************************************************/

   public void majorTickIntervalLengthChanged( ControllerEvent e ) { }

   /*************************************************************************/

   public void realTimeUpdate( ControllerEvent e, boolean starting ) { }

   /*************************************************************************/

   public void modeChanged( ControllerEvent e ) { }

   /*************************************************************************/

   public void displayTimeZoneChanged( ControllerEvent e ) { }


   /*************************************************************************/

   protected class RecalcTimeFramesCommand extends JadeCommand {
      /**
       * Lets frame rebuilds run as JAM commands. Because the call is virtual, a subclass's
       * recalcTimeFrames is the one that runs. The command is marked as not invalidating caches.
       */
      public RecalcTimeFramesCommand() { setIsCacheInvalidatingCommand( false ); }
      public void execute() throws Exception { recalcTimeFrames(); }
   }
}
