/*
 * Holds one map text label with its lon/lat bounding box, attach point and rotation. adjustVO
 * makes copies shifted by ±360 longitude.
 */
package edu.lorvalix.rap.jade.extensions.ciddmap.model;

import edu.lorvalix.rap.util.geo.LonLatRect;

import java.awt.geom.Point2D;

public class Label
{
	private String _label;
	private LonLatRect _bbox = null;
	private int _rotation = 0;
	/**
	 * x is longitude. Values at or beyond -32768 or 32767 hide the label in both adjustVO and the
	 * renderer.
	 */
	private Point2D.Double _attachLatLon = null;

	public Label( String label , LonLatRect bbox, Point2D.Double attachLatLon, int rotation )
	{
		_label = label;
		_bbox = bbox;
		_attachLatLon = attachLatLon;
		_rotation = rotation;
	}

	public Point2D.Double getAttachLatLon() { return _attachLatLon; }
	public LonLatRect getBoundingBox() { return _bbox; }
	public String getLabel() { return _label; }
	public int getRotation() { return _rotation; }
}
