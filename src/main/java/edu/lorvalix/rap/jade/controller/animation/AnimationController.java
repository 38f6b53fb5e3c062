package edu.lorvalix.rap.jade.controller.animation;

import edu.lorvalix.rap.jade.appcore.JAM;
import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.controller.Controller;
import edu.lorvalix.rap.jade.controller.command.JadeCommand;
import edu.lorvalix.rap.jade.controller.visitor.Visitable;
import edu.lorvalix.rap.jade.controller.visitor.Visitor;
import edu.lorvalix.rap.jade.model.DLContainer;
import edu.lorvalix.rap.jade.util.VariableUnitTime;
import edu.lorvalix.rap.util.log.LoggerUtils;
import edu.lorvalix.rap.util.log.RapLogLevel;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * An AnimationController is a Controller that manipulates an array of objects
 * in a timed way.  One could call them AnimationControllers.
 * <p>
 * The intended use for an AnimationController is the animation of domain entities
 * retrieved from JADE's TimeRange domain. This is supported by the addition of a 
 * caching mechanism which helps to enable smooth transitions of multiple domains
 * from frame to frame.
 * <p>
 * The core assumption used by this class is that the implementation retrieves 
 * domain entities asynchronously and that the AnimationController waits until
 * they all possible targets in the animation are retrieved before trying to 
 * display any new frame. To be more precise, frames are allowed to be displayed
 * only while there are no pending Data Location retrievals.  Of course, this 
 * assumption is not used if the animation does not involve the retrieval of data
 * at runtime, and the animation frames include only retrieved objects.
 * Additional functionality is provided for a dwell phase, and for forward and
 * backwards step animations.
 */
public abstract class AnimationController extends Controller 
{
    private static final Logger _log = Logger.getLogger( AnimationController.class.getName() );

    /** XML attribute holding the minimum frame delay in milliseconds. */
    public static final String MIN_FRAME_DELAY_MS_ATTR = "minFrameDelayMs";
    
    public static final int DEFAULT_SLEEP_MILLIS = 10;

    /**
     * Values held in _state and _previousState. halt accepts only STOPPED and PAUSED, and
     * nextFrame does nothing while in either one.
     */
    public static final int STOPPED      = 0;
    public static final int RUNNING_FWD  = 1;
    public static final int RUNNING_BACK = 2;
    public static final int SWEEPING_FWD = 3;
    public static final int SWEEPING_BACK= 4;
    public static final int STEP_BACK    = 5;
    public static final int STEP_FWD     = 6;
    public static final int PAUSED       = 7;

    // 
    // Members
    // 
    private JAM _jam;
    private NextFrameCommand _nextFrameCommand;
    private ResumeCommand _resumeCommand;
    /**
     * Wall-clock milliseconds at which the current frame was visited. timeToTarget measures both
     * delays from this value.
     */
    private long _frameStartTime = 0;
    /**
     * Frame-update methods lock on this field. Because the field is reassigned, each block locks
     * whichever array is current when it is entered.
     */
    private Object[] _animationFrames = new Object[1];

    /** 
     *  If an element corresponds to an animation frame that has been
     *  previously viewed, we don't need to re-retrieve its domain entities.
     *  Every time we set new animation frames, all elements of this array
     *  start out as false.
     */
    private boolean[] _visitedFrames = new boolean[0];
    
    private int _state = STOPPED;
    /**
     * The state resume returns to. It is recorded by halt and by setAnimationFrames.
     */
    private int _previousState = STOPPED;
    private AnimationCache _cache = new AnimationCache();
    /**
     * Set to -1 when the frames become empty, and to 0 when a fresh non-empty array is installed.
     */
    private int _currentFrameIndex = -1;
    
    /** 
     *  The animation will appear at this _minFrameDelay, unless the delays involved in 
     *  retrieving data exceed the _minFrameDelay.
     */
    private VariableUnitTime _minFrameDelay = new VariableUnitTime( 100, VariableUnitTime.MS_UNITS );
    
    /**
     *  If _dwellAtEnd is true, the first or last frame remains visible for _minDwellDelay
     *  milliseconds.
     */
    private boolean _dwellAtEnd = true;
    /**
     * Built the same way setMinimumDwellDelay(int) builds a millisecond value, so this is 1000 ms.
     * The frame delay above is 100 ms.
     */
    private VariableUnitTime _minDwellDelay = new VariableUnitTime( 1000, VariableUnitTime.MS_UNITS );

    /**
     *  Construct an animation controller with a Visitor and an empty
     *  array of animation frames.
     */
    public AnimationController( Visitor visitor)
    {
        this ( visitor, new Object[] {}, DEFAULT_SLEEP_MILLIS );
    }

    /**
     *  Construct an animation controller with a Visitor and an array of
     *  animation frames.
     */
    public AnimationController ( Visitor visitor, Object[] animationFrames )
    {
        this ( visitor, animationFrames, DEFAULT_SLEEP_MILLIS );
    }

    /**
     *  Construct an animation controller with a Visitor and an array of
     *  animation frames.
     */
    public AnimationController ( Visitor visitor, Object[] animationFrames, int desiredDelay )
    {
        super( visitor );
        
        // This also runs stop() and resume(). Starting from STOPPED, resume does not begin
        // playback.
        setAnimationFrames ( animationFrames );
    }

    /**
     *  As a part of the AnimationControllerListener interface, allows
     *  a listener to be added.
     */
    public void addAnimationControllerListener ( AnimationControllerListener listener )
    {
        addControllerListener ( listener );
    }

    /**
     *  Add the object to a cache which maps to frame number and clientKey. 
     */
    public void addToCache ( int frameNumber, Object clientKey, Object cacheObject )
    {
        // Every cache accessor locks _cache, so calls from the command thread and from clients do
        // not interleave.
        synchronized ( _cache )
        {
            _cache.addToCache ( frameNumber, clientKey, cacheObject );
        }
    }

    /**
     *  Empty the cache for all frames and clientKeys.
     */
    public void clearCache ()
    {
        synchronized ( _cache )
        {
            _cache.clear ();
        }
        // Visited flags are reset as well, so every frame's targets are visited again on the next
        // pass.
        synchronized ( _visitedFrames )
        {
            for ( int i = 0; i < _visitedFrames.length; ++i )
                _visitedFrames[i] = false;
        }
    }

    /**
     *  Get a List of all cache objects for a clientKey.
     */
    public List getAllCachedObjects ( Object clientKey )
    {
        synchronized ( _cache )
        {
            return _cache.getAllCachedObjects ( clientKey );
        }
    }

    /**
     *  Empty the cache for a clientKey 
     */
    public void clearAllCachedObjects ( Object clientKey )
    {
        synchronized ( _cache )
        {
            _cache.clear ( clientKey );
        }
    }

    /**
     *  Ask whether an Object is cached for the frame and clientKey.
     *  @return true if an Object is mapped, else false.
     */
    public boolean hasCachedObject ( int frameNumber, Object clientKey )
    {
        synchronized ( _cache )
        {
            return _cache.hasCachedObject ( frameNumber, clientKey );
        }
    }

    /**
     *  Get an Object from the frame and clientKey
     *  @return If an Object is mapped, return it, else return null.
     */
    public Object getCachedObject ( int frameNumber, Object clientKey )
    {
        synchronized ( _cache )
        {
            return _cache.getCachedObject ( frameNumber, clientKey );
        }
    }

    /**
     *  Return the object that is the current animation frame.
     */
    public Object getCurrentAnimationFrame ()
    {
        if ( _animationFrames.length == 0 ) {
            _log.log( RapLogLevel.DVLPR_WARNING, 
                    "Asking for AnimationController.getCurrentAnimationFrame() but the _animationFrames.length = " 
                    + _animationFrames.length  );
            return null;
        }
        return ( _animationFrames[_currentFrameIndex] );
    }

    private int getPreviousFrameIndex ()
    {
        return getAdjacentFrameIndex( false );
    }

    private int getNextFrameIndex ()
    {
        return getAdjacentFrameIndex ( true );
    }

    /**
     * Returns the index one step after (nextPlease) or before the current one in the direction of
     * play, wrapping at the ends. For 5 frames running forward, the index after 4 is 0. Running
     * backward, the index after 0 is 4. In every other state, including STOPPED, PAUSED and the
     * step states, the current index comes back unchanged.
     */
    private int getAdjacentFrameIndex ( boolean nextPlease )
    {
        int frame = _currentFrameIndex;

        // If we don't have at least 2 frames, then there is no adjacent frames.
        if ( _animationFrames.length < 2 )
            return frame;

        if ( getState() == RUNNING_FWD )
        {
            if ( ( frame == _animationFrames.length - 1 ) && nextPlease )
                frame = 0;
            else if ( ( frame == 0 ) && !nextPlease )
                frame = _animationFrames.length - 1;
            else
                frame = ( nextPlease ) ? frame + 1 : frame - 1;
        }
        else if ( getState() == RUNNING_BACK )
        {
            if ( ( frame == _animationFrames.length - 1 ) && !nextPlease )
                frame = 0;
            else if ( ( frame == 0 ) && nextPlease )
                frame = _animationFrames.length - 1;
            else
                frame = ( nextPlease ) ? frame - 1 : frame + 1;
        }
        else if ( ( getState() == SWEEPING_FWD ) || ( getState() == SWEEPING_BACK ) )
        {
            // At either end a sweep always moves inward, whatever nextPlease says: from 0 to 1,
            // and from the last index to the one before it.
            if ( frame == 0 )
                frame = 1;
            else if ( frame == _animationFrames.length - 1 )
                frame--;
            else
            {
                // Mid-sweep, direction comes from the sweep state. In SWEEPING_BACK at index 3,
                // the next index is 2 and the previous is 4.
                int increment = ( getState() == SWEEPING_FWD ) ? 1 : -1;
                frame = ( nextPlease ) ? ( frame + increment ) : ( frame - increment );
            }
        }
        return frame;
    }

    public VariableUnitTime getMinimumDwellDelay()
    {
        return _minDwellDelay;
    }

    /**
     * The cast to int keeps only the low 32 bits, so values beyond Integer.MAX_VALUE ms wrap.
     */
    public int getMinimumDwellDelayMs()
    {
        return (int)_minDwellDelay.getMillisecondsValue();
    }

    public VariableUnitTime getMinimumFrameDelay()
    {
        return _minFrameDelay;
    }

    public int getMinimumFrameDelayMs()
    {
        return (int)_minFrameDelay.getMillisecondsValue();
    }

    public int getNumAnimationFrames ()
    {
        return _animationFrames.length;
    }

    public int getState()
    {
        return _state ;
    }




    /**
     *  Returns whether or not all the frames have been drawn and all
     *  the DLSurveys and DLGridBags have been cached in this run of 
     *  animation.
     */
    public boolean isAllFramesCached()
    {
        // With no frames this returns true.
        for ( int i = 0; i < _visitedFrames.length; ++i )
            if ( !_visitedFrames[i] )
                return false;
        return true;
    }

    /** 
     *  This is abstract because how to init a Visitor may depend on how
     *  AnimationController is being used.  This is called each time after
     *  super.makeVisitor() is called.
     */
    protected abstract Visitor initVisitor( Visitor visitor, Object animationFrame );

    /** 
     *  Ask whether software is currently set to dwell (display the start or end
     *  frames) for min dwell delay milliseconds.
     */
    public boolean isDwellingAtEnd() 
    {
        return _dwellAtEnd;
    }

    /**
     *  Return a visitor which will be sent to all of the targets of this screen.
     */
    protected Visitor makeVisitor() 
    {
        // Check to see if there are animation frames.
        if ( _animationFrames.length == 0 ) {
            _log.log( RapLogLevel.DVLPR_WARNING, 
                    "In AnimationController.makeVisitor(), the _animationFrames.length == 0, and you will receive a null visitor. " );
            return null;
        }

        Visitor visitor = super.makeVisitor();
        
        if ( visitor == null )
            return null;

        return ( initVisitor ( visitor,_animationFrames[_currentFrameIndex] ) );
    }

    /**
     * Index 0 is the dwell frame when moving toward the start (RUNNING_BACK, STEP_BACK), and also
     * in SWEEPING_FWD, which a sweep enters at index 0. Otherwise the last index is the dwell
     * frame. An empty array gives 0.
     */
    private int getDwellFrameIndex ()
    {
        if ( ( _animationFrames.length < 1 ) ||
                ( getState() == RUNNING_BACK ) ||
                ( getState() == SWEEPING_FWD ) ||
                ( getState() == STEP_BACK ) )
            return 0;
        return ( _animationFrames.length - 1 );
    }

    /**
     *  Method called when one frame is done drawing, and it needs to find the next
     *  frame to display. Also, this method will handle the case where there are
     *  frames remaining to be cached in the background before it is going to
     *  finish the frame display. 
     */
    private void nextFrame ()
    {
        // This replaces the command that scheduleNextFrameCall queues and halt cancels. It is
        // replaced on every call, including the early returns below.
        _nextFrameCommand = new NextFrameCommand ( this );

        // Check to see if there are animation frames.
        if ( _animationFrames.length == 0 ) {
            _log.log( RapLogLevel.DVLPR_WARNING, 
                    "Asking for AnimationController.nextFrame() but the _animationFrames.length == 0. " );
            return;
        }

        // A queued call that arrives after stop or pause returns here without scheduling anything,
        // which ends the polling loop.
        if ( getState() == STOPPED || getState() == PAUSED ) {
            _log.log( RapLogLevel.DVLPR_WARNING, 
                    "In AnimationController.nextFrame() though we're currently STOPPED or PAUSED.  Skipping frame." );
            return;
        }

        if ( _currentFrameIndex == -1 )
            _currentFrameIndex = getNextFrameIndex();

        AnimationEvent event = new AnimationEvent( this );
        event.setFrameNumber ( _currentFrameIndex );
        event.setFrameObject ( _animationFrames[_currentFrameIndex] );

        // If animation retrievals currently pending, check again later.
        if ( retrievalsPending() )
        {
            // While any DLContainer target has pending retrievals, this polls again in 100 ms
            // without advancing. No new frame is shown until retrievals finish.
            scheduleNextFrameCall ( event, 100 );
            return;
        }

        // If animation is basically running too fast, wait.
        long millisecsToTarget = timeToTarget();
        if ( ( millisecsToTarget > 0 ) && ( getState() != STEP_BACK ) && ( getState() != STEP_FWD ) )
        {
            scheduleNextFrameCall ( event, millisecsToTarget );
            return;
        }

        //-------------------------------------------------
        // Got here?  Then let's advance to next frame...
        //-------------------------------------------------
        fireAnimationFrameEndedEvent ( event );
        _currentFrameIndex = getNextFrameIndex();
        AnimationEvent startingEvent = new AnimationEvent( this );
        startingEvent.setFrameNumber ( _currentFrameIndex );
        startingEvent.setFrameObject ( _animationFrames[_currentFrameIndex] );
        fireAnimationFrameStartingEvent ( startingEvent );

        // Handle state transition.
        if ( ( getState() == SWEEPING_BACK ) && ( _currentFrameIndex == 0 ) )
            setState( SWEEPING_FWD );
        else if ( ( getState() == SWEEPING_FWD ) && ( _currentFrameIndex == _animationFrames.length-1) )
            setState( SWEEPING_BACK );

        // Delays for the new frame count from here, before targets are visited, so drawing and
        // retrieval time come out of the frame delay.
        _frameStartTime = System.currentTimeMillis();
        visitTargets();
        // The next call is queued with no delay. The wait for the frame delay happens inside that
        // call, so the loop keeps polling until the state becomes STOPPED or PAUSED.
        scheduleNextFrameCall( event, 0 );
    }

    protected void visitTargets()
    {
        // Frames already visited in this run are skipped, so their targets are not visited again.
        // The flag is set only outside the step states, so a frame reached by stepping is visited
        // again once playback reaches it.
        if ( !_visitedFrames[_currentFrameIndex] )
        {
            super.visitTargets();

            // Don't want state == STEP_BACK or STEP_FWD on
            // poorly retrieved frame.
            if ( ( getState() != STEP_BACK ) && ( getState() != STEP_FWD ) )
                _visitedFrames[_currentFrameIndex] = true;
        }
    }

    private void scheduleNextFrameCall( AnimationEvent event, long millisecondDelay )
    {
        try {
            if ( millisecondDelay <= 0 )
                getJAM().executeCommand ( _nextFrameCommand );
            else
                getJAM().executeCommand ( _nextFrameCommand, millisecondDelay );
        } catch ( Throwable t ) {
            // Any failure to queue, including a null JAM, is printed and then stops the animation.
            t.printStackTrace();
            stop();
        }
    }

    /**
     *  @return the time to wait before jumping; zero or less if the frame can be jumped.
     */
    private long timeToTarget ()
    {
        // The dwell applies when the previous index in play direction (while sweeping, the current
        // index) equals the dwell frame. For
        // RUNNING_FWD over 5 frames the dwell frame is 4, so the wait is the larger of the two
        // delays when the current index is 0. With the defaults of 100 and 1000 ms, that frame
        // waits 1000 ms and every other frame waits 100 ms.
        int dwellFrameIndex = getDwellFrameIndex();
        int displayedFrameIndex = ( ( getState() == SWEEPING_FWD ) || ( getState() == SWEEPING_BACK ) )
                ? _currentFrameIndex : getPreviousFrameIndex();

        // Use the max of min_dwell_delay_ms, and min_frame_delay_ms.
        long targetTime = 0;
        long min_frame_delay_ms = _minFrameDelay.getMillisecondsValue();
        long min_dwell_delay_ms = _minDwellDelay.getMillisecondsValue();
        
        if ( _dwellAtEnd && ( displayedFrameIndex == dwellFrameIndex ) )
        {
            if ( min_frame_delay_ms > min_dwell_delay_ms )
                targetTime = _frameStartTime + min_frame_delay_ms;
            else
                targetTime = _frameStartTime + min_dwell_delay_ms;
        }
        else
            targetTime = _frameStartTime + min_frame_delay_ms;

        // A positive result is the remaining wait, and zero or less means the frame may advance.
        // For example, a frame started at 1000 with a 100 ms delay, checked at 1040, gives 60.
        // After halt, _frameStartTime is 0, so the result is far below zero and the first frame is
        // not delayed.
        return targetTime - System.currentTimeMillis();
    }

    /**
     *  Play this animation in reverse.
     */
    public void playBackward ()
    {
        System.gc();

        if ( getState() == RUNNING_BACK )
            return;

        // Check to see if there are animation frames.
        if ( _animationFrames.length == 0 ) {
            _log.log( RapLogLevel.DVLPR_WARNING, 
                    "In AnimationController.playBackward(), the _animationFrames.length == 0." );
            return;
        }

        int oldState = getState();
        setState ( RUNNING_BACK );
        // Started is announced only when leaving STOPPED or PAUSED. Switching direction while
        // running only changes the state.
        if ( ( oldState == STOPPED ) || ( oldState == PAUSED ) )
            fireAnimationStartedEvent ( new AnimationEvent ( this ) );
        start();
    }

    /**
     *  Play this animation forward.
     */
    public void playForward ()
    {
        System.gc();

        if ( getState() == RUNNING_FWD )
            return;

        // Check to see if there are animation frames.
        if ( _animationFrames.length == 0 ) {
            _log.log( RapLogLevel.DVLPR_WARNING, 
                    "In AnimationController.playForward(), the _animationFrames.length == 0." );
            return;
        }

        int oldState = getState();
        setState ( RUNNING_FWD );
        if ( ( oldState == STOPPED ) || ( oldState == PAUSED ) )
            fireAnimationStartedEvent ( new AnimationEvent ( this ) );
        start();
    }

    /**
     *  As a part of the AnimationControllerListener interface, removes
     *  all registered listeners.
     */
    public void removeAllAnimationControllerListeners ()
    {
        removeAllControllerListeners ();
    }

    /**
     *  As a part of the AnimationControllerListener interface, removes
     *  a registered listener.
     */
    public boolean removeAnimationControllerListener ( AnimationControllerListener lister )
    {
        return removeControllerListener ( lister );
    }

    /**
     *  Resolves ObjectRefs.
     */
    public void resolveXMLObjectRefs ( Element element, Map bucket ) throws Exception
    {
        super.resolveXMLObjectRefs( element, bucket );
        
        Attribute minFrameDelayAttr = element.getAttribute( MIN_FRAME_DELAY_MS_ATTR );
        // getIntValue throws on a non-integer value, and that exception propagates to the caller.
        if ( minFrameDelayAttr != null )
            setMinimumFrameDelay ( minFrameDelayAttr.getIntValue() );
    }

    /**
     *  Resume animating the animation.
     */
    public void resume()
    {
        // The saved state is restored before checking retrievals, so it is already in place while
        // waiting.
        setState ( _previousState );

        // While retrievals are pending, a ResumeCommand is queued with no delay. It calls resume
        // again until retrievals finish or halt cancels it.
        if ( retrievalsPending() )
        {
            _resumeCommand = new ResumeCommand ( this );
            postCommand ( _resumeCommand );
            return;
        }

        _resumeCommand = null;

        // Only the running and sweeping states start playback. A restored STOPPED, PAUSED or step
        // state stays idle.
        if ( ( getState() == RUNNING_BACK ) || 
             ( getState() == RUNNING_FWD  ) || 
             ( getState() == SWEEPING_BACK) || 
             ( getState() == SWEEPING_FWD ) )
        {
            fireAnimationStartedEvent( new AnimationEvent( this ) );
            start(); 
        }
    }
    
    
    /**
     *  Set the animation frames in the animation. 
     */
    protected void setAnimationFrames ( Object[] animationFrames )
    {
        // The state is saved before stop() so that resume() below restores it. A running animation
        // carries on with the new frames.
        _previousState = getState();
        stop();
        synchronized( _animationFrames )
        {
            // null and an empty array are treated alike: no frames, index -1 and a cache size of
            // 0.
            if (( animationFrames == null ) || ( animationFrames.length == 0 ))
            {
                _animationFrames = new Object[0];
                _visitedFrames = new boolean[0];
                _currentFrameIndex = -1;
                _cache.setCacheSize( 0 );
            }
            else
            {
                // The caller's array is stored directly, and every frame starts unvisited.
                _animationFrames = animationFrames;
                _visitedFrames = new boolean[_animationFrames.length];
                _currentFrameIndex = 0;
                _cache.setCacheSize( animationFrames.length );
            }
        }

        resume();
    }

    /**
     *  Convenience method for getting the animation frames of the animation.
     */
    public Object[] getAnimationFrames()
    {
        return _animationFrames;
    }

    /**
     *
     * Clients should set the frames inside a synchronized block. like this: <br>
     * synchronized ( _animationFrames )    <br
     * {    <br
     *      Object [] myFrames =  new Object[] {frame1, frame2, frame3} <br
     *      updateAnimationFrames( myFrames ) <br
     * } <br
     * @param animationFrames the list of frames this animation should take on.   
     */
    protected void updateAnimationFrames( Object[] animationFrames )
    {
        // Unlike setAnimationFrames, this neither stops nor resumes playback.
        synchronized( _animationFrames )
        {
            // This means that the client wants to make the ActionAnimation empty.
            if ( ( animationFrames == null ) || ( animationFrames.length == 0 ) )
            {
                _animationFrames = new Object[0];
                _visitedFrames = new boolean[0];
                _currentFrameIndex = -1;
                _cache.setCacheSize( 0 );
            }

            // This means that the client wants to add an animationFrame to the _animationFrames.
            else if ( ( _visitedFrames == null ) || ( _visitedFrames.length == 0 ) )
            {
                _animationFrames = animationFrames;
                _visitedFrames = new boolean[_animationFrames.length];
                _currentFrameIndex = 0;
                _cache.setCacheSize( _animationFrames.length );
            }

            // Check if the animationFrames array is different.
            else if ( ( animationFrames.length != _animationFrames.length    )
            || ( !animationFrames[0].equals( _animationFrames[0] ) )
            || ( !animationFrames[animationFrames.length-1].equals( _animationFrames[_animationFrames.length-1] ) ) )
            {
                // The cache is rebuilt from the old one. Each old visited frame that equals a new
                // frame carries its visited flag and cached objects over to the new index.
                Object[] oldAnimationFrames = _animationFrames;
                boolean[] oldVisitedFrames = _visitedFrames;
                AnimationCache oldCache = _cache;

                _animationFrames = animationFrames;
                _visitedFrames = new boolean[_animationFrames.length];
                _cache = new AnimationCache();
                _cache.setCacheSize( animationFrames.length );
                // If the current frame is not found in the new array, the index is clamped to the
                // new last index. For example, index 7 with 5 new frames becomes 4.
                int newCurrentFrameIndex = Math.min( _currentFrameIndex, animationFrames.length-1 );

                for ( int oldFrameIndex = 0; oldFrameIndex < oldAnimationFrames.length; ++oldFrameIndex )
                {
                    if ( oldVisitedFrames[oldFrameIndex] )
                    {
                        // There is no break, so an old frame equal to several new frames is copied
                        // to each of them, and the last match sets the current index.
                        for ( int newFrameIndex = 0; newFrameIndex < _animationFrames.length; ++newFrameIndex )
                        {
                            if ( oldAnimationFrames[oldFrameIndex].equals( _animationFrames[newFrameIndex] ) )
                            {
                                _visitedFrames[newFrameIndex] = true;
                                _cache.frameMove( oldCache, oldFrameIndex, newFrameIndex );
                                if ( _currentFrameIndex == oldFrameIndex )
                                    newCurrentFrameIndex = newFrameIndex;
                            }
                        }
                    }
                }
                _currentFrameIndex = newCurrentFrameIndex;
                oldAnimationFrames = null;
                oldVisitedFrames = null;
                // Cached objects of frames that found no match are dropped along with the old
                // cache.
                oldCache.clear();
                oldCache = null;
            }
        }
    }

    /**
     *  Set the frame that should be displayed next. 
     * Client should be synchronized ( _animationFrames) prior to invoking this!
     */
    protected boolean setCurrentFrame ( Object frame )
    {
        // The first frame that equals the argument wins. If none matches, this returns false and
        // the index is left unchanged.
        int foundIndex = -1;
        synchronized ( _animationFrames )
        {
            for ( int i = 0; i < _animationFrames.length; ++i )
            {
                if ( _animationFrames[i].equals( frame ) )
                {
                    foundIndex = i;
                    break;
                }
            }
            if ( foundIndex == -1 )
                return false;

            _currentFrameIndex = foundIndex;
            return true;
        }
    }

    /**
     *  Set whether software should dwell at the start or end for min dwell delay.
     */
    public void setDwellAtEnd ( boolean dwellAtEnd )
    {
        if ( dwellAtEnd != _dwellAtEnd )
            _dwellAtEnd = dwellAtEnd;
    }

    /**
     *  Set the minimum delay with which dwell (of the first or last frame)
     *  should occur.
     */
    public void setMinimumDwellDelay( VariableUnitTime delay )
    {
        _minDwellDelay = delay;
    }

    /** 
     *  Set the minumum delay with which dwell (of the first or last frame)
     *  should occur.
     */
    public void setMinimumDwellDelay ( final int delayInMillis )
    {
        _minDwellDelay = new VariableUnitTime ( delayInMillis, VariableUnitTime.MS_UNITS );
    }

    /**
     *  Set the minimum delay with which frames should occur. Frames won't be
     *  played faster than the minimum delay.
     */
    public void setMinimumFrameDelay( VariableUnitTime delay )
    {
        _minFrameDelay = delay;
    }

    /**
     *  Set the minimum delay with which frames should occur. Frames won't be
     *  played faster than the minimum delay.
     */
    public void setMinimumFrameDelay ( final int delayInMillis )
    {
        _minFrameDelay = new VariableUnitTime ( delayInMillis, VariableUnitTime.MS_UNITS );
    }

    private void setState ( int state )
    {
        _state = state;
    }

    /**
     *  Start animating in the proper direction.
     */
    private void start()
    {
        // A fresh NextFrameCommand is posted here, not _nextFrameCommand. Without a JAM, the
        // animation is stopped.
        if ( !postCommand ( new NextFrameCommand ( this ) ) )
            stop();
        return;
    }

    /**
     *  Step this animation back one frame.
     */
    public void stepBack ()
    {
        synchronized ( _animationFrames )
        {
            // Check to see if there are animation frames.
            if ( _animationFrames.length == 0 ) {
                _log.log( RapLogLevel.DVLPR_WARNING, 
                        "Asking for AnimationController.stepBack() but the _animationFrames.length == 0. " );
                return;
            }
            // STEP_BACK gets past the STOPPED check in nextFrame. It also stops getNextFrameIndex
            // from moving, so the index chosen here is the one visited.
            setState ( STEP_BACK );
            if ( _animationFrames.length > 1 )
            {
                if ( _currentFrameIndex == 0 )
                    _currentFrameIndex = _animationFrames.length - 1;
                else
                    _currentFrameIndex--;
            }
        } // synchronized( _animationFrames )

        // Step back and reset state so that this frame does not stop.
        nextFrame();
        // If nextFrame had to wait for retrievals, its retry finds STOPPED and does nothing.
        setState ( STOPPED );
    }

    /**
     *  Step this animation forward one frame.
     */
    public void stepForward ()
    {
        synchronized ( _animationFrames )
        {
            // Check to see if there are animation frames.
            if ( _animationFrames.length == 0 ) {
                _log.log( RapLogLevel.DVLPR_WARNING, 
                        "Asking for AnimationController.stepForward() but the _animationFrames.length == 0. " );
                return;
            }
        }
        // STEP_FWD works the same way as STEP_BACK in stepBack. The index chosen here is the one
        // nextFrame visits.
        setState ( STEP_FWD );
        if ( _animationFrames.length > 1 )
        {
            if ( _currentFrameIndex == _animationFrames.length - 1 )
                _currentFrameIndex = 0;
            else
                _currentFrameIndex++;
        }
        
        // Step forward and reset state so that this frame does not stop.
        nextFrame ();
        // The state returns to STOPPED without going through halt, so the cache and visited flags
        // are kept.
        setState ( STOPPED );
    }

    private JAM getJAM () 
    {
        // A failed lookup is logged and leaves _jam null, so the next call tries again.
        if ( _jam == null )
        {
            try 
            {
                _jam = JAMLocator.getJAMLocator().getJAM( getJAMId() );
            } 
            catch ( Exception exc )
            {
                _log.log( RapLogLevel.DVLPR_WARNING, "Unknown exception in AnimationController.getJAM(): " ); 
                LoggerUtils.logStackTrace( _log, exc );
            }
        }
        return _jam;
    }

    /**
     * Returns false when no JAM is available, and the command is not run.
     */
    private boolean postCommand ( JadeCommand command )
    {
        JAM jam = getJAM();
        if ( jam == null ) 
        {
            return false;
        } 

        jam.executeCommand ( command );
        return true;
    }

    /**
     *  Stop animating the animation
     */
    public void pause()
    {
        halt( PAUSED );
    }

    /**
     *  Stop animating the animation.
     */
    public void stop()
    {
        halt( STOPPED );
    }

    /**
     *  Move to the STOPPED or PAUSED state, cancelling pending commands.
     */
    private void halt ( int desiredState )
    {  
        if (  ( desiredState != STOPPED ) && ( desiredState != PAUSED ) )
        {
            _log.log( RapLogLevel.DVLPR_WARNING, "Asking for AnimationController.halt() with an invalid state: " + desiredState );
            return;
        }
        
        // _previousState is left unchanged only on a repeated halt into the state already held. So
        // pausing twice still lets resume return to the state from before the first pause, for
        // example RUNNING_FWD.
        if ( ( getState() != desiredState ) || ( _previousState == desiredState ) )
            _previousState = getState();
        if ( getState() == desiredState )
            return;

        _log.log( RapLogLevel.METHOD_DETAIL, "AnimationController stopped at _currentFrameIndex = " + _currentFrameIndex );

        // Check to see if there are animation frames.
        if ( _animationFrames.length == 0 ) {
            _log.log( RapLogLevel.DVLPR_WARNING, 
                    "Asking for AnimationController.halt() but the _animationFrames.length == 0. " );
            setState ( desiredState );
            if ( desiredState == STOPPED ) {
                AnimationEvent event = new AnimationEvent ( this );
                event.setFrameNumber ( -1 );
                fireAnimationStoppingEvent( event );
            }
            return;
        }

        // Clear commands.
        if ( _resumeCommand != null )
            _resumeCommand.cancel();
        if ( _nextFrameCommand != null )
            _nextFrameCommand.cancel();

        // A zero start time makes timeToTarget negative, so the first frame after a restart is not
        // delayed.
        _frameStartTime = 0;
        setState ( desiredState );
        // Only a stop clears the cache and visited flags and fires animationStopping. A pause
        // keeps both, so resuming reuses them.
        if ( desiredState == STOPPED ) {
            clearCache();

            AnimationEvent event = new AnimationEvent ( this );
            // Frame number -1 marks the stop, and the frame object is the one at the current
            // index.
            event.setFrameNumber ( -1 );
            event.setFrameObject ( _animationFrames[_currentFrameIndex] );
            fireAnimationStoppingEvent( event );
        }
    }

    /**
     *  Sweep this animation forward and back.
     */
    public void sweep ()
    {
        System.gc();

        if ( ( getState() == SWEEPING_BACK ) || ( getState() == SWEEPING_FWD ) )
            return;

        // Check to see if there are animation frames.
        if ( _animationFrames.length == 0 ) {
            _log.log( RapLogLevel.DVLPR_WARNING, "In AnimationController.sweep(), the _animationFrames.length == 0." );
            return;
        }

        int oldState = getState();
        setState ( SWEEPING_FWD );
        if ( ( oldState == STOPPED ) || ( oldState == PAUSED ) )
            fireAnimationStartedEvent ( new AnimationEvent ( this ) );
        start();
    }

    protected boolean retrievalsPending()
    {
        // Only DLContainer targets count, and one pending retrieval in any of them holds the
        // animation.
        Iterator i = getTargets().iterator();
        while ( i.hasNext() )
        {
            Visitable visitable = (Visitable) i.next();
            if ( !( visitable instanceof DLContainer ) )
                continue;
            DLContainer container = (DLContainer) visitable;
            if ( container.getPendingRetrievalCount() > 0 )
                return true;
        }

        return false;
    }

    protected void fireAnimationStartedEvent ( AnimationEvent event )
    {
        Iterator listerIter = getControllerListeners().iterator();
        while ( listerIter.hasNext() )
        {
            // Every registered controller listener must be an AnimationControllerListener, or this
            // cast throws ClassCastException.
            AnimationControllerListener lister = (AnimationControllerListener)listerIter.next();
            lister.animationStarted ( event );
        }
    }

    protected void fireAnimationStoppingEvent ( AnimationEvent event )
    {
        Iterator listerIter = getControllerListeners().iterator();
        while ( listerIter.hasNext() )
        {
            AnimationControllerListener lister = (AnimationControllerListener)listerIter.next();
            lister.animationStopping ( event );
        }
    }

    protected void fireAnimationFrameStartingEvent ( AnimationEvent event )
    {
        Iterator listerIter = getControllerListeners().iterator();
        while ( listerIter.hasNext() )
        {
            AnimationControllerListener lister = (AnimationControllerListener)listerIter.next();
            lister.animationFrameStarting ( event );
        }
    }

    protected void fireAnimationFrameEndedEvent ( AnimationEvent event )
    {
        Iterator listerIter = getControllerListeners().iterator();
        while ( listerIter.hasNext() )
        {
            AnimationControllerListener lister = (AnimationControllerListener)listerIter.next();
            lister.animationFrameEnded ( event );
        }
    }

    /**
     *  Inner class NextFrameCommand.
     */
    public class NextFrameCommand extends JadeCommand
    {
        public NextFrameCommand ( AnimationController animController )
        {
            // With a null controller the command has no targets. execute then logs and does
            // nothing.
            if ( animController == null )
            {
                AnimationController._log.severe ( "NextFrameCommand( AnimationController )" +
                                " constructor received a null animController parameter." );
                return;
            }
            addTarget( animController );
        }

        public void execute()
        {
            if ( isCancelled () )
                return;

            // Exactly one target is expected: the controller given to the constructor.
            if ( getTargets().size() != 1 )
            {
                AnimationController._log.log( RapLogLevel.DVLPR_WARNING, 
                        "More than one animation controller exists " +
                        "in NextFrameCommand.execute()." );
                return;
            }
            AnimationController animController = (AnimationController)getTargets().get(0);
            animController.nextFrame();
        }
        
        public boolean isCacheInvalidatingCommand()
        {
            return false;
        }
    }



    /**
     *  Inner class ResumeCommand.
     */
    public class ResumeCommand extends JadeCommand
    {
        public ResumeCommand ( AnimationController animController )
        {
            if ( animController == null )
            {
                AnimationController._log.severe ( "NextFrameCommand( AnimationController )" +
                                " constructor received a null animController parameter." );
                return;
            }
            addTarget( animController );
        }

        public void execute()
        {
            if ( isCancelled () )
                return;

            if ( getTargets().size() != 1 )
            {
                AnimationController._log.log( RapLogLevel.DVLPR_WARNING, 
                        "More than one animation controller exists " +
                        "in NextFrameCommand.execute()." );
                return;
            }
            AnimationController animController = ( AnimationController ) getTargets().get( 0 );
            // resume may queue another ResumeCommand if retrievals are still pending.
            animController.resume();
        }
        
        public boolean isCacheInvalidatingCommand()
        {
            return false;
        }
    }
}
