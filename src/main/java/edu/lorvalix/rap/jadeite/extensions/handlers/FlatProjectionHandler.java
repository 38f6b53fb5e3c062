package edu.lorvalix.rap.jadeite.extensions.handlers;

/**
* The FlatProjectionHandler is an alias of the AzimuthalEquidistantProjectionHandler
* with its own help text.
*/
public class FlatProjectionHandler extends AzimuthalEquidistantProjectionHandler
{
   private static final String HELP_TEXT =
   " Flat (alias of AzimuthalEquidistant):\n" +
   "   originLon  = longitude of the origin\n" +
   "   originLat  = latitude of the origin\n" +
   "   rotation = rotation of the projection\n";

      
   /**
    * Only the help text differs from the parent. All projection parsing is inherited unchanged.
    */
   @Override
   public String getHelpText()
   {
      return HELP_TEXT;
   }


}
