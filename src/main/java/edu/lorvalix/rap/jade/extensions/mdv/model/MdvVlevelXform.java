package edu.lorvalix.rap.jade.extensions.mdv.model;

import edu.lorvalix.rap.jade.extensions.mdv.model.vlevels.Vlevel;
import edu.lorvalix.rap.jade.xform.Xform;
import edu.lorvalix.rap.util.log.RapLogLevel;

import java.awt.geom.Point2D;
import java.util.Map;
import java.util.logging.Logger;

import org.jdom.Element;

/**
 * Non-linear transform. x is mapped by a scale and offset, and y is mapped through the vlevels
 * between plane position and altitude.
 */
public class MdvVlevelXform extends Xform
{
	private static final Logger _log = Logger.getLogger(MdvVlevelXform.class.getName());
	
	/** The vertical levels used to map plane positions to altitudes and back. */
	private Vlevel _vlevels;

	/**
	 * Until setHorizScaleAndOffset is called the scale is NaN, so every transformed x is NaN.
	 */
	private double _horizScale= Double.NaN;
	private double _horizOffset=0.0;
	
	private boolean _isInverted=false;

	public MdvVlevelXform ()
	{
		super();
	}

	/** Copy constructor; a null xform gives a transform whose vlevels
	 *   have not been set.
 	 */
	public MdvVlevelXform (MdvVlevelXform xform)
	{
		super(xform);
		if(xform==null){
			return;
		}

		// The copy shares the same Vlevel instance as the source.
		this._vlevels=xform._vlevels;
		this._horizScale=xform._horizScale;
		this._horizOffset=xform._horizOffset;
		this._isInverted=xform._isInverted;
	}

	//implementation of clone
	protected Object clone ()
	{
		return new MdvVlevelXform(this);
	}
    
	/**
	 * @return false, we definitely have a non-linear transform
	 */
	public boolean isLinear ()
	{
		return false;
	}
    
	/** @param destinPnt the point in the destination space.
	 * @return the corresponding point in the source space
	 */
	public Point2D.Double unxform (Point2D.Double destinPnt, Point2D.Double tempPressPoint)
	{
		// When inverted the two directions swap. Inverting twice restores the original behaviour.
		if (this._isInverted) {
			return _xform(destinPnt, tempPressPoint);
		}
		else {
			return _unxform(destinPnt, tempPressPoint);
		}
	}
	/**
	 * @param tempPressPoint the point in the source space.
	 * @return the corresponding point in the destination space
	 */
	public Point2D.Double xform (Point2D.Double tempPressPoint, Point2D.Double destinPnt)
	{
		if (this._isInverted) {
			return _unxform(tempPressPoint, destinPnt);
		}
		else {
			return _xform(tempPressPoint, destinPnt);
		}
	}

	private Point2D.Double _xform(Point2D.Double tempHeightPoint, Point2D.Double destinPnt){
		// With offset 10 and scale 2, x = 3 maps to 16, and _unxform maps 16 back to (16 - 10) / 2
		// = 3.
		destinPnt.x=_horizOffset+(tempHeightPoint.x*_horizScale);
		// y is narrowed to float before the lookup. setVlevels must have been called before either
		// direction is used.
		destinPnt.y=_vlevels.getAltitudeForPlanePosition((float)tempHeightPoint.getY());
		return destinPnt;
	}
   
	private Point2D.Double _unxform (Point2D.Double tempHeightPoint, Point2D.Double destinPnt)
	{
		destinPnt.x=(tempHeightPoint.x-_horizOffset)/_horizScale;
		destinPnt.y=_vlevels.getPlanePositionForAltitude((float)tempHeightPoint.getY());
		return destinPnt;
	}



	//not implemented
	public boolean isInverse (Xform xform)
	{
		_log.log(RapLogLevel.DVLPR_WARNING,"Not using isInverse yet. Unimplemented in "+MdvVlevelXform.class.getName()+".");
		return false;
	}

	/** Toggles the direction of this transform and inverts its span.
	 */
	public void invert ()
	{
		// The flag and the span are toggled together so that direction and span stay consistent.
		_isInverted=!_isInverted;
		this._span.invert();
	}

	///////////////////////
	//accessors

	public void setVlevels(Vlevel vlevels){
		this._vlevels=vlevels;
	}
   
	public void setHorizScaleAndOffset(double scale,double offset){
		_horizScale=scale;
		_horizOffset=offset;
	}

	////////////////////////////
	//Copy

	public void resolveXMLObjectRefs(Element self, Map bucket) throws Exception{
		super.resolveXMLObjectRefs(self,bucket);
    }

	public Element toXML(Map bucket) {
		Element ele=super.toXML(bucket);
		if(null==ele) { return null; }

		return ele;
	}

}
