/*
 * Names an icon shape as a list of pixel offsets from the icon origin. A point with x 32767 lifts
 * the pen, which splits the shape into separate polylines.
 */
package edu.lorvalix.rap.jade.extensions.ciddmap.model;

import java.util.ArrayList;
import java.util.List;

public class IconDef
{
   public final static String PEN_UP_VALUE = "32767 32767";
   private String _name = "";
   private List _points = new ArrayList();

   public IconDef( String name, List points )
   {
      _name = name;
      _points = points;
   }
   public String getName() { return _name; }
   public List getPoints() { return _points; }
}
