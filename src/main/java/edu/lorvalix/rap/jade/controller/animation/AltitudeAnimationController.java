package edu.lorvalix.rap.jade.controller.animation;

import edu.lorvalix.rap.jade.controller.visitor.ChangeAltitudeVisitor;
import edu.lorvalix.rap.jade.controller.visitor.Visitor;
import edu.lorvalix.rap.util.dataWrapper.DoubleRange;
import edu.lorvalix.rap.util.log.RapLogLevel;

import java.util.logging.Logger;

public class AltitudeAnimationController extends AnimationController
{
	private static final Logger _log = Logger.getLogger( AltitudeAnimationController.class.getName() );

	/** XML element name */
	public static final String ALT_ANIM_CONTROLLER_ELEMENT = "AltitudeAnimationController";

	/** Constructors */
	public AltitudeAnimationController()
	{
		// Defaults to a 10 ms sleep interval; every constructor that omits one passes 10.
		this( new ChangeAltitudeVisitor(), null, 10 );
	}
	public AltitudeAnimationController( ChangeAltitudeVisitor visitor )
	{
		this( visitor, null, 10 );
	}
	public AltitudeAnimationController( Object[] animationFrames )
	{
		this( new ChangeAltitudeVisitor(), animationFrames, 10 );
	}
	public AltitudeAnimationController( ChangeAltitudeVisitor visitor, Object[] animationFrames )
	{
		this( visitor, animationFrames, 10 );
	}
	public AltitudeAnimationController( Object[] animationFrames, int sleepIntervalMillis )
	{
		this( new ChangeAltitudeVisitor(), animationFrames, sleepIntervalMillis );
	}
	public AltitudeAnimationController( ChangeAltitudeVisitor visitor, Object[] animationFrames, int sleepIntervalMillis )
	{
		super( visitor, animationFrames, sleepIntervalMillis );
	}

	@Override
	public final String getXMLElementName()
	{
		return ALT_ANIM_CONTROLLER_ELEMENT;
	}
	
	/**
	 * <p>
	 * Handles conversion of the <code>animationFrameObject</code> (which
	 * should be of type Double) to a ChangeAltitudeVisitor based on the supplied 
	 * <code>visitor</code>. The visitor's altitude range is set to start and
	 * end at that altitude.
	 * </p>
	 *
	 * @param visitor The ChangeAltitudeVisitor whose internals will be modified.
	 * @return the modified ChangeAltitudeVisitor, or the supplied visitor if
	 * 	the frame object could not be used.
	 */
	@Override
	protected synchronized Visitor initVisitor( Visitor visitor, Object animationFrameObject )
	{
		// Check for a null frame object
		if ( animationFrameObject == null )
		{
			return visitor;
		}//if		

		// Any other frame type, including other Number types such as Float or Integer, is logged
		// and skipped, and the visitor is returned unchanged.
		if ( animationFrameObject instanceof Double == false )
		{
			_log.log( RapLogLevel.DVLPR_WARNING, "AltitudeAnimationController only animates thru Double altitudes, but it received a " + animationFrameObject.getClass().getName() + " in AltitudeAnimationController.makeVisitor( Object ). Skipping frame.");
			return visitor;				
		}//if
		
		// The range collapses to a single altitude: a frame of 1500.0 gives the range 1500.0 to
		// 1500.0.
		double altitude = ((Double) animationFrameObject).doubleValue();
				
		// The cast requires a ChangeAltitudeVisitor; any other visitor type throws
		// ClassCastException. A null visitor passes the cast and is caught below.
		ChangeAltitudeVisitor altVisitor = (ChangeAltitudeVisitor) visitor;
		if ( altVisitor == null )
		{
			return visitor;
		}//if
		
		// Modify the Z Axis Range
		altVisitor.setAltitudeRange( new DoubleRange( altitude, altitude ) );
		
		return altVisitor;
	}

	/**
	 * Used to set AnimationController's visitor to a ChangeAltitudeVisitor.
	 * 
	 * @param visitor A ChangeAltitudeVisitor.
	 */
	public void setChangeAltitudeVisitor( ChangeAltitudeVisitor visitor )
	{
		// Keeps the controller's visitor a ChangeAltitudeVisitor, which the cast in initVisitor
		// requires.
		super.setVisitor( visitor );
	}//setChangeAltitudeVisitor( ChangeAltitudeVisitor )
}
