/*
 * Supplies help text about MenuGroups and VisibilityGroups but processes no XML:
 * getHandledElementNames and getXMLElementName return null, and handleElement does nothing.
 */
package edu.lorvalix.rap.jadeite.extensions.handlers;

import edu.lorvalix.rap.jade.appcore.JAM;
import edu.lorvalix.rap.jade.appcore.JadeXMLizableImpl;
import edu.lorvalix.rap.jadeite.appcore.HandlerException;
import edu.lorvalix.rap.jadeite.appcore.JadeiteConfig;
import edu.lorvalix.rap.jadeite.appcore.JadeiteHandler;

import java.util.List;

import org.jdom.Element;

public class GroupHandler extends JadeXMLizableImpl implements JadeiteHandler
{
   /**
    * Returned by getHelpText; nothing in this class reads the group settings this text describes.
    */
   private static final String HELP_TEXT =
      "Groups\n\n" +
      "   There are two types of groups:\n" +
      "   MenuGroups       - Are groups that determine where layers end up in the GUI menus. If a layer is added to a default\n" +
      "                      group (GRIDS_MENU, FEATURES_MENU, MAPS_MENU) the layer will appear in the corresponding menu in the\n" +
      "                      GUI. If a layer is added to a MenuGroup that has one of the default groups as a parent, the layer will\n" +
      "                      be put in a submenu corresponding to that MenuGroup.\n" +
      "   VisibilityGroups - Are used to control the visibility of layers. There is one default VisibilityGroup called\n" +
      "                      GRIDS_EXCLUSIVE that ensures no more than one grid is visible at a time. Gridded layers are added to\n" +
      "                      this group by default. To override, specify visibilityGroups=\"none\" for the layer, and you will be\n" +
      "                      able to show the layer at the same time as other grids.\n\n";
 
   
   @Override
   public List<String> getHandledElementNames()
   {
      // Returns null, not an empty list, so any caller that iterates the result has to allow for
      // null.
      return null;
   }

   /**
    * Accepts any element and ignores it, with no error and no change to the JAM or config.
    */
   @Override
   public void handleElement(Element element, JAM jam, JadeiteConfig config)
         throws HandlerException
   {
   }
   
   @Override
   public String getHelpText()
   {
      return HELP_TEXT;
   }
 
   @Override
   public String getXMLElementName()
   {
      return null;
   }




}
