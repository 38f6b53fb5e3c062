/*
 * Keeps grid, model and world spaces together with the grid-to-model and model-to-world xforms
 * that link them, and keeps each affine xform in step with the spaces. Changing a space through
 * setSpace, setSpaceNoop or the model range setters rebuilds the affected affine xforms from the
 * origins and extents of the two spaces. A non-affine xform installed with setXform is left as it
 * is. setSpace, setXform and the range setters end by notifying SpaceCoordinatorListeners.
 * Altitude interval events from an AltitudeController set the Y range of the world space.
 */
package edu.lorvalix.rap.jade.xform;

import edu.lorvalix.rap.jade.appcore.InvalidXMLException;
import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.ReferencedObjectUtils;
import edu.lorvalix.rap.jade.controller.AltitudeController;
import edu.lorvalix.rap.jade.controller.AltitudeControllerListener;
import edu.lorvalix.rap.jade.controller.ControllerEvent;
import edu.lorvalix.rap.util.dataWrapper.DoubleRange;
import edu.lorvalix.rap.util.log.RapLogLevel;

import java.awt.geom.Point2D;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.jdom.Element;

/**
 * This SpaceCoordinator has three spaces: grid, model and world.
 */
public class ModelSpaceCoordinator extends SpaceCoordinator 
implements AltitudeControllerListener {
	
	public static final Logger _log = 
        Logger.getLogger(ModelSpaceCoordinator.class.getName());
	
	public static final String MODEL_SPACE_COORD_ELEMENT  = "ModelSpaceCoordinator";
	public static final String GRIDSPACE_ELEMENT          = "GridSpace";
	public static final String MODELSPACE_ELEMENT         = "ModelSpace";
	public static final String WORLDSPACEID_ATTRIBUTE     = "worldSpaceId";
	public static final String MODEL2WORLD_XFORM_ELEMENT  = "ModelToWorldXForm";
	
	/**
	 * setSpaceNoop stores clones of what it is given, and getSpace returns clones, so outside
	 * callers cannot change these behind the xforms.
	 */
	protected Space _gridSpace;
	protected Space _modelSpace;
	protected Space _worldSpace;
	
	protected Xform _grid2ModelXform;
	protected Xform _model2WorldXform;
	
	/**
	 * Both xforms start as affine, so the recalc methods rebuild them each time a space is set.
	 */
	public ModelSpaceCoordinator() {
		_gridSpace = new Space();
		_modelSpace = new Space();
		_worldSpace = new Space();
		_grid2ModelXform = new AffineXform();
		_model2WorldXform = new AffineXform();
		_grid2ModelXform.setSpan(
			new XformSpaceSpan(SpaceType.GRID, SpaceType.MODEL));
		_model2WorldXform.setSpan(
			new XformSpaceSpan(SpaceType.MODEL, SpaceType.WORLD));
	}
	
	private ModelSpaceCoordinator(ModelSpaceCoordinator other) {
		_gridSpace = (Space)other._gridSpace.clone();
		_modelSpace = (Space)other._modelSpace.clone();
		_worldSpace = (Space)other._worldSpace.clone();
		_grid2ModelXform = (Xform)other._grid2ModelXform.clone();
		_model2WorldXform = (Xform)other._model2WorldXform.clone();
	}
	
	@Override
	public Object clone() {
		return new ModelSpaceCoordinator(this);
	}
	
	@Override
	public final String getXMLElementName() {
		return MODEL_SPACE_COORD_ELEMENT;
	}
	
	@Override
	public Space getSpace(SpaceType spaceType) {
		// Returns a clone, so changes to the result have no effect until it is passed back through
		// setSpace. A null type, or any type other than these three, yields null.
		if (spaceType == null) return null;
		if (spaceType.equals(SpaceType.GRID))
			return (Space) _gridSpace.clone();
		if (spaceType.equals(SpaceType.MODEL))
			return (Space) _modelSpace.clone();
		if (spaceType.equals(SpaceType.WORLD))
			return (Space) _worldSpace.clone();
		return null;
	}
	
	@Override
	public List getXforms(XformSpaceSpan span) {
		  // Clones are passed in chain order, grid to model and then model to world, and the
		  // inherited getXforms builds the answer for the span from them.
		  Xform[] xforms = new Xform[] {
				  (Xform)_grid2ModelXform.clone(),
				  (Xform)_model2WorldXform.clone()
		  };
		  return getXforms(span, xforms, SpaceType.getModelSpaceTypes());
	}
	
	@Override
	public boolean setXform(Xform newXform) {
		if (newXform == null) throw new NullPointerException();
		// Only the two spans this coordinator links are accepted; any other span returns false
		// without storing or notifying. An AffineXform set here is logged because the next space
		// change rebuilds it from the spaces and replaces it.
		if (newXform.getSrcSpaceType() == SpaceType.GRID &&
				newXform.getDstSpaceType() == SpaceType.MODEL) {
			_grid2ModelXform = (Xform) newXform.clone();
			if (_grid2ModelXform instanceof AffineXform)
				_log.log(RapLogLevel.DVLPR_WARNING, "AffineXform set explicitly on ModelSpaceCoordinator " + 
					"as _grid2ModelXform");
		} else if (newXform.getSrcSpaceType() == SpaceType.MODEL &&
				newXform.getDstSpaceType() == SpaceType.WORLD) {
			_model2WorldXform = (Xform) newXform.clone();
			if (_model2WorldXform instanceof AffineXform)
				_log.log(RapLogLevel.DVLPR_WARNING, "AffineXform set explicitly on ModelSpaceCoordinator " + 
					"as _model2WorldXform");
		}
		else return false;
		notifySpaceCoordinatorListeners();
		return true;
	}
	
	/**
	 * Stores a clone forced to the given type and rebuilds the dependent affine xforms, without
	 * notifying listeners. A model change affects both xforms, while grid and world affect only
	 * their own. Null arguments throw NullPointerException, and other space types return false.
	 */
	public boolean setSpaceNoop(Space newSpace, SpaceType newSpaceType) {
		if(newSpace == null) throw new NullPointerException();
		if(newSpaceType == null) throw new NullPointerException();
		if(newSpaceType == SpaceType.GRID) {
			_gridSpace = (Space) newSpace.clone();
			_gridSpace.setType(SpaceType.GRID);
			recalcGrid2ModelXform();
		}
		else if(newSpaceType == SpaceType.MODEL) {
			_modelSpace = (Space) newSpace.clone();
			_modelSpace.setType(SpaceType.MODEL);
			recalcGrid2ModelXform();
			recalcModel2WorldXform();
		}
		else if(newSpaceType == SpaceType.WORLD) {
			_worldSpace = (Space) newSpace.clone();
			_worldSpace.setType(SpaceType.WORLD);
			recalcModel2WorldXform();
		}
		else return false;
		return true;
	}
	
	public boolean setSpace(Space newSpace, SpaceType newSpaceType) {
		boolean success = setSpaceNoop(newSpace, newSpaceType);
		if (success) notifySpaceCoordinatorListeners();
		return success;
	}
	
	public void setModelXRange(double x1, double x2) {
		// Mutates the model space in place: x1 = 10 and x2 = 30 set origin x to 10 and the x
		// extent to 20, leaving y as it was, and x2 < x1 gives a negative extent. Both xforms
		// depend on the model space, so both are rebuilt.
		Point2D.Double newOrigin = new Point2D.Double(x1, _modelSpace.getOrigin().y);
		_modelSpace.setOrigin(newOrigin);
		_modelSpace.setXExtent(x2 - x1);
		recalcGrid2ModelXform();
		recalcModel2WorldXform();
		notifySpaceCoordinatorListeners();
	}
	
	public void setModelYRange(double y1, double y2) {
		Point2D.Double newOrigin = new Point2D.Double(_modelSpace.getOrigin().x, y1);
		_modelSpace.setOrigin(newOrigin);
		_modelSpace.setYExtent(y2 - y1);
		recalcGrid2ModelXform();
		recalcModel2WorldXform();
		notifySpaceCoordinatorListeners();
	}
	
	protected void recalcGrid2ModelXform() {
		// Maps the grid's origin corner and the opposite corner (origin plus extents) onto the
		// model's. For example, grid origin (0,0) with extents (100,50) and model origin (10,20)
		// with extents (200,100) give (0,0)→(10,20) and (100,50)→(210,120).
		if(!(_grid2ModelXform instanceof AffineXform)) return;
		Space srcSpace = _gridSpace;
		Space dstSpace = _modelSpace;
		Point2D.Double srcPoint1 = srcSpace.getOrigin();
		Point2D.Double dstPoint1 = dstSpace.getOrigin();
		Point2D.Double srcPoint2 = new Point2D.Double(
			srcPoint1.x+srcSpace.getXExtent(), srcPoint1.y+srcSpace.getYExtent());
		Point2D.Double dstPoint2 = new Point2D.Double(
			dstPoint1.x+dstSpace.getXExtent(), dstPoint1.y+dstSpace.getYExtent());
		AffineXform xfm = new AffineXform(srcPoint1,srcPoint2,dstPoint1,dstPoint2);
		// The freshly built xform needs its grid-to-model span, as the constructor set for the
		// first one.
		XformSpaceSpan span = new XformSpaceSpan(SpaceType.GRID, SpaceType.MODEL);
		xfm.setSpan(span);
		_grid2ModelXform = xfm;
	}
	
	protected void recalcModel2WorldXform() {
		if(!(_model2WorldXform instanceof AffineXform)) return;
		Space srcSpace = _modelSpace;
		Space dstSpace = _worldSpace;
		Point2D.Double srcPoint1 = srcSpace.getOrigin();
		Point2D.Double dstPoint1 = dstSpace.getOrigin();
		Point2D.Double srcPoint2 = new Point2D.Double(
			srcPoint1.x+srcSpace.getXExtent(), srcPoint1.y+srcSpace.getYExtent());
		Point2D.Double dstPoint2 = new Point2D.Double(
			dstPoint1.x+dstSpace.getXExtent(), dstPoint1.y+dstSpace.getYExtent());
		AffineXform xfm = new AffineXform(srcPoint1,srcPoint2,dstPoint1,dstPoint2);
		XformSpaceSpan span = new XformSpaceSpan(SpaceType.MODEL, SpaceType.WORLD);
		xfm.setSpan(span);
		_model2WorldXform = xfm;
	}
	
	@Override
	public void resolveXMLObjectRefs(Element element, Map bucket) throws Exception {
		super.resolveXMLObjectRefs(element, bucket);

		// Order matters: grid and model are set first, then the optional model-to-world xform,
		// then the world space. Setting the world last rebuilds an affine model-to-world xform
		// from the spaces, so only a non-affine one read from XML survives. Each set call notifies
		// listeners.
		Space gSpace = (Space) ReferencedObjectUtils.resolveReferencedObject(element, GRIDSPACE_ELEMENT, bucket);
		if(null == gSpace) {
			throw new InvalidXMLException("No Grid Space available for ModelSpaceCoordinator " + getId());
		}
		
		this.setSpace(gSpace, SpaceType.GRID);

		Space mSpace = (Space) ReferencedObjectUtils.resolveReferencedObject(element, MODELSPACE_ELEMENT, bucket);
		if(null == mSpace) {
			throw new InvalidXMLException("No Model Space available for ModelSpaceCoordinator " + getId());
		}
		
		this.setSpace(mSpace, SpaceType.MODEL);

		Xform xform = (Xform) ReferencedObjectUtils.resolveReferencedObject(element, MODEL2WORLD_XFORM_ELEMENT, bucket);
		if(null != xform) {
			this.setXform(xform);
		}
		
		// The world space is looked up under the WORLDSPACEID_ATTRIBUTE name, the same name toXML
		// writes it under.
		Space wSpace = (Space) ReferencedObjectUtils.resolveReferencedObject(element, WORLDSPACEID_ATTRIBUTE, bucket);
		if(null == wSpace) {
			throw new InvalidXMLException("No World Space available for ModelSpaceCoordinator " + getId());
		}

		this.setSpace(wSpace, SpaceType.WORLD);
	}
	
	@Override
	public Element toXML(Map bucket) {
		Element element = super.toXML(bucket);

		if(null == element) {
			return null;
		}

		// The grid-to-model xform is not written; on reading, it is rebuilt from the grid and
		// model spaces when the coordinator's xform is affine.
		element = JadeXMLUtils.setAttributeOrContent(element, _gridSpace, GRIDSPACE_ELEMENT, 
				getJAMId());

		element = JadeXMLUtils.setAttributeOrContent(element, _modelSpace, MODELSPACE_ELEMENT, 
				getJAMId());
		
		element = JadeXMLUtils.setAttributeOrContent(element, _model2WorldXform, MODEL2WORLD_XFORM_ELEMENT, 
				getJAMId());

		element = JadeXMLUtils.setAttributeOrContent(element, _worldSpace, WORLDSPACEID_ATTRIBUTE, 
				getJAMId());
		
		return element;
	}
	
	@Override
	public String toString() {
		return 
		"grid2World=" + _grid2ModelXform +
		", model2WorldXform="  + _model2WorldXform;
	}

	@Override
	public void currentAltitudeRangeChanged(ControllerEvent e) { }

	@Override
	public void altitudeIntervalsChanged(ControllerEvent e) {
		// Events from other controller types are logged and dropped, since only an
		// AltitudeController supplies the min/max altitude range.
		if(! (e.getController() instanceof AltitudeController)) {
			_log.warning(
					getClass().getName() +
					" ignoring WorldSpace update from controller: " +
					e.getController() +
					" which is not an AltitudeController");
			return;
		}

		AltitudeController controller = (AltitudeController)e.getController();
		// Get a copy of the current world space
		Space newWorldSpace = this.getSpace(SpaceType.WORLD);
		DoubleRange minMaxAltitudeRange = controller.getMinMaxAltitudeRange();
		// Only the Y range changes, taken from the controller's overall min/max altitude, while
		// the X range stays as it was.
		newWorldSpace.setYRange(
				minMaxAltitudeRange.getStart(),
				minMaxAltitudeRange.getEnd());

		if(newWorldSpace.equals(this.getSpace(SpaceType.WORLD))) {

			// The new world space is the same as the current one, so it makes no sense to
			// set it and notify listeners
			return;
		}

		// The world space has changed, so set it, which will also
		// notify the SpaceCoordinatorListeners
		this.setSpace(newWorldSpace, SpaceType.WORLD);
	}
}
