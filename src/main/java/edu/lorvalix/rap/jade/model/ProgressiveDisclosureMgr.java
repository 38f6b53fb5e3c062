/*
 * Declares an XML-serializable manager that receives the current oriented lon/lat area and a float
 * spacing factor, reports the factor as a double, and maps a constraints Map to another Map, with
 * named factor values from 1.25 down to 0.
 */
package edu.lorvalix.rap.jade.model;

import edu.lorvalix.rap.jade.appcore.JadeXMLizable;
import edu.lorvalix.rap.util.geo.OrientedLonLatArea;

import java.util.Map;

public interface ProgressiveDisclosureMgr extends JadeXMLizable
{
    public static final String PROG_DISC_MGR_XML_ELEMENT = "progDiscMgr";
    public static final float SHOW_LESS = 1.25f;
    public static final float SHOW_DEFAULT = 1.0f;
    public static final float SHOW_MORE = 0.5f;
    public static final float SHOW_ALL = 0.0f;

    public void updateCurrentLonLatArea( OrientedLonLatArea area );

    public void updateSpacingFactor( float factor );

    public double getSpacingFactor();

    public Map getConstraints( final Map constraints );
}
