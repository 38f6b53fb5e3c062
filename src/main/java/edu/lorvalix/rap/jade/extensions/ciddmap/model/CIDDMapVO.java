package edu.lorvalix.rap.jade.extensions.ciddmap.model;

import edu.lorvalix.rap.jade.model.dataaccess.DataDesc;
import edu.lorvalix.rap.jade.model.dataaccess.ValueObjectSyncWorldSpaceImpl;
import edu.lorvalix.rap.jade.xform.Space;
import edu.lorvalix.rap.util.geo.DiscontLonLatPoint;
import edu.lorvalix.rap.util.geo.DiscontLonLatPointImpl;
import edu.lorvalix.rap.util.geo.LonLatRect;
import edu.lorvalix.rap.util.log.RapLogLevel;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**
 * JADE Value object for CIDD map data
 *
 **/

public class CIDDMapVO extends ValueObjectSyncWorldSpaceImpl
{
    private static final Logger _log = Logger.getLogger(CIDDMapVO.class.getName());
    
    /**
     * Starts empty so a null list passed to the constructor still leaves a usable, empty VO.
     */
    private List _mapObjects = new ArrayList();

    /**
     * Fully-specified constructor.
     * 
     * @param dataDesc specifying the data in this object.
     * @param mapObjects the map objects contained in this VO.
     **/
    public CIDDMapVO(DataDesc dataDesc, List mapObjects) {
    	super(dataDesc);
    	if (null == mapObjects) {
    		_log.log(RapLogLevel.DVLPR_WARNING, "Called CIDDMapVO() with a null List of points parameter.  Using empty list instead.");
    	} else {
    		// The caller's list is held directly, not copied, so later changes to it show up here.
    		_mapObjects = mapObjects;
    	}
    }
    
    
	/**
	 * Adjusts this VO with shifts (multiples of +-360 deg longitude) 
	 * so that as much of the map as possible is shown while avoiding duplicate rendering.
	 * 
	 * @param worldSpace model world Space.
	 * 
	 **/
	public void adjustVO(Space worldSpace) {

		// For each map object:
		//   Add new copy at +360 deg longitude
		//   Add new copy at -360 deg longitude
		// Throw away copies that are entirely outside of world view window
		
		List mapObjects = (List)this.getValues();
		List newMapObjects = new ArrayList();
			
        Point2D.Double startWorld = new Point2D.Double(); // initialize to 0,0 for now
		Rectangle2D worldRect = worldSpace.getEquivalentRectangle();

		// Widened by a tiny amount because Rectangle2D.contains excludes the right and top edges.
		// Without this, a point exactly on the window's max lon/lat, e.g. lon 180 for a window
		// ending at 180, would count as outside.
		Rectangle2D.Double worldRectPlus = worldSpace.getEquivalentRectangle();
		worldRectPlus.width += 1e-10;
		worldRectPlus.height += 1e-10;

		// Three passes, at -360, 0 and +360 degrees, give every object a copy on each side of the
		// map. Copies that land outside the world window are dropped.
		for (double shift = -360; shift <= 360; shift += 360) {
			for (int i = mapObjects.size() - 1; i >= 0; i--) {
				Object curObj = mapObjects.get(i);

				if (curObj instanceof Polyline) {
					Polyline curLine = (Polyline) curObj;

					List<DiscontLonLatPoint> points = curLine.getPoints();
					Polyline newLine = new Polyline();
					DiscontLonLatPoint prevPt = null;
					boolean prevPtInLine = false;
					
					for (DiscontLonLatPoint pt : points) {
						DiscontLonLatPoint newPt = new DiscontLonLatPointImpl(pt.getLongitude() + shift, pt.getLatitude(), pt.isEndOfSegment());
						
						if (worldRectPlus.contains(newPt.getLongitude(), newPt.getLatitude())) {
							// On entering the window, the previous outside point is added so the
							// segment crossing the edge is drawn. This is skipped when that point
							// ended a segment, since no line joins the two.
							if (!prevPtInLine) {
								if (null != prevPt) {
									if (!prevPt.isEndOfSegment()) {
										newLine.addPoint(prevPt);
									}
								}
							}
							newLine.addPoint(newPt);
							prevPtInLine = true;
						} else {
							// On leaving the window, the first outside point is added so the
							// crossing segment is drawn. prevPt is never null here, because
							// prevPtInLine is only true after an earlier point.
							if (prevPtInLine) {
								if (!prevPt.isEndOfSegment()) {
									newLine.addPoint(new DiscontLonLatPointImpl(newPt.getLongitude(), newPt.getLatitude(), true));
								}
							}
							prevPtInLine = false;
						}
						
						prevPt = newPt;
					}
					// Added for every shift even when no point was inside, so each input polyline
					// yields three polylines, some possibly empty.
					newMapObjects.add(newLine);
				} else if (curObj instanceof Label) {
					Label curLabel = (Label) curObj;
					Point2D.Double curLoc = curLabel.getAttachLatLon();

					// Filter 'hide label numbers'
					if (curLoc.getX() <= -32768 || curLoc.getX() >= 32767) {
					} else {
						Point2D.Double newLoc = new Point2D.Double(curLoc.getX() + shift, curLoc.getY());
						if (worldRectPlus.contains(newLoc.getX(), newLoc.getY())) {
							LonLatRect curBBox = curLabel.getBoundingBox();
							// The bounding box moves by the same shift as the attach point, so the
							// two stay aligned.
							LonLatRect newBBox = new LonLatRect(curBBox.getMinLon() + shift, curBBox.getMinLat(), curBBox.getMaxLon()
									+ shift, curBBox.getMaxLat());
							Label newLabel = new Label(curLabel.getLabel(), newBBox, newLoc, curLabel.getRotation());
							newMapObjects.add(newLabel);
						}
					}
				} else if (curObj instanceof Icon) {
					Icon curIcon = (Icon) curObj;
					Point2D.Double curLoc = curIcon.getOrigin();

					Point2D.Double newLoc = new Point2D.Double(curLoc.getX() + shift, curLoc.getY());
					if (worldRectPlus.contains(newLoc.getX(), newLoc.getY())) {
						Icon newIcon = new Icon(curIcon.getIconDef(), newLoc, curIcon.getTextX(), curIcon.getTextY(), curIcon.getText());
						newMapObjects.add(newIcon);
					}

				} else {
					// Other types are not shifted and are kept once, on the zero-shift pass only.
					if (shift == 0) {
						newMapObjects.add(curObj);
					}
				}
			}
		}
		// Replaces the list rather than editing it, so the list read at the start is left
		// unchanged.
		this.setMapObjects(newMapObjects);
		this.setWorldSpaceBox(worldSpace);
	} // end of adjustVO


	/**
	 * Returns the data contained in this value object.
	 *
	 * @return The data contained within.
	 */
	public Object getValues() {
		return _mapObjects;
	}


    /**
     * Returns the contents of this object as a string.
     *
     * @return the contents of the object as a string.
     */

    public String toString() {
	return "CIDDMapVO with " + _mapObjects.size() + " map objects."; 
    }

	/**
	 * @param mapObjects - all the objects for the map
	 */
	public void setMapObjects(List mapObjects) {
	    _mapObjects = mapObjects;
	}

}
