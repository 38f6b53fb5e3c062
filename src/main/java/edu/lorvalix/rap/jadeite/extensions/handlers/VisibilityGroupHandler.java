/*
 * Turns each VisibilityGroup element into one or two named DataLayerViewGroup objects whose
 * control links the visibility of member layers, and registers each group under its name in both
 * the JAM bucket and the config. handleElement reads the trimmed name and type, builds the groups
 * for that type, and only after that succeeds records the name and type in an ordered map.
 * getStateXml replays that map as one VisibilityGroup element per name, so saved state carries the
 * base name and type rather than the suffixed group names.
 */
package edu.lorvalix.rap.jadeite.extensions.handlers;

import edu.lorvalix.rap.jade.appcore.JAM;
import edu.lorvalix.rap.jade.view.ComponentDLVGrpControl;
import edu.lorvalix.rap.jade.view.DLVGroupControl;
import edu.lorvalix.rap.jade.view.DataLayerViewGroup;
import edu.lorvalix.rap.jade.view.ExclusiveDLVGrpControl;
import edu.lorvalix.rap.jade.view.SlaveSyncedDLVGrpControl;
import edu.lorvalix.rap.jade.view.SyncedDLVGrpControl;
import edu.lorvalix.rap.jadeite.appcore.HandlerException;
import edu.lorvalix.rap.jadeite.appcore.HandlerUtils;
import edu.lorvalix.rap.jadeite.appcore.JadeiteConfig;
import edu.lorvalix.rap.jadeite.appcore.StateAwareJadeiteHandler;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.jdom.Element;

public class VisibilityGroupHandler extends GroupHandler
                                    implements StateAwareJadeiteHandler {

    /**
     * Lists the four accepted type values and the suffix scheme; these literals have to match the
     * constants that handleElement compares against.
     */
    private static final String HELP_TEXT =
        "<VisibilityGroup> element (optional, any number of these allowed.)\n\n" +
        "  Required attributes:\n\n" +
        "   name       = the name of the group (has to be unique)\n" +
        "   type       = specifies what control the group will exercise on the visibility its members\n" +
        "                ('exclusive', 'synchronized', 'slaveSynchronized', or 'componentSynchronized')\n" +
        "     exclusive             - only one Layer of this group will be displayed at a time\n" +
        "     synchronized          - turning on/off any layer in this group will turn on/off all other\n" +
        "                             layers in the group\n" +
        "     slaveSynchronized     - turning on/off a 'master' layer in this group will turn on/off all 'slaves'\n" +
        "                             in the group. Each layer in this group is designated a master or slave by appending\n" +
        "                             '_masters' or '_slaves' to the VisibilityGroup name when specified in the layer's\n" +
        "                             visibilityGroups attribute. Note that if multiple master layers are designated, turning on\n" +
        "                             any one 'master' will turn on the slave(s), but ALL masters must be turned off to turn\n" +
        "                             off the slave(s)\n" +
        "     componentSynchronized - turning on the 'all' layer in this group will turn off all 'component' layers\n" +
        "                             in the group, and turning on any 'component' layer will turn off the 'all' layer.\n" +
        "                             The layers are specified by appending '_all' or '_component' to the VisibilityGroup\n" +
        "                             name when specified in the layer's visibilityGroups attribute\n" +
        "                             NOTE there can be only one 'all' layer specified per group.";

    public static final Logger _log = Logger.getLogger(
                                     VisibilityGroupHandler.class.getName());

    /**
     * Public constant strings specifying the XML schema element and
     * attribute names for a VisibilityGroupHandler.
     */
    public static final String VISIBILITY_GROUP_ELEMENT = "VisibilityGroup";

    /**
     * Static, so every instance shares one list; it is filled once in the static initializer with
     * the single name VisibilityGroup, and getHandledElementNames hands out this same list object.
     */
    private static List<String>     _handledElementNames;

    public static final String GROUP_NAME_ATTR           = "name";
    public static final String GROUP_TYPE_ATTR           = "type";

    public static final String EXCLUSIVE_GROUP_TYPE_NAME = "exclusive";

    public static final String SYNCHRONIZED_GROUP_TYPE_NAME = "synchronized";

    public static final String SLAVE_SYNCHRONIZED_GROUP_TYPE_NAME = "slaveSynchronized";
    /**
     * For slaveSynchronized these are appended to the base name, so name "base" registers the
     * groups "base_masters" and "base_slaves".
     */
    public static final String MASTERS_GROUP_EXTENSION            = "_masters";
    public static final String SLAVES_GROUP_EXTENSION             = "_slaves";

    public static final String COMPONENT_GROUP_TYPE_NAME = "componentSynchronized";
    /**
     * For componentSynchronized, name "base" registers the groups "base_all" and "base_component".
     */
    public static final String ALL_GROUP_EXTENSION       = "_all";
    public static final String COMPONENT_GROUP_EXTENSION = "_component";

    /**
     * Private instance variables
     */
    private Map<String, String>     _views;
    
    static {
      _handledElementNames = new ArrayList<String>();
      _handledElementNames.add(VISIBILITY_GROUP_ELEMENT);
    }

    public VisibilityGroupHandler() {
     // Insertion-ordered map from trimmed base group name to its type string; the order of first
     // insertion drives getStateXml, and a repeated name only replaces the type while keeping its
     // original position.
     _views = new LinkedHashMap<String, String>();
    }

    /** {@inheritDoc} */
     public List<String> getHandledElementNames() {
         return _handledElementNames;
     }

      /** {@inheritDoc} */
      public String getHelpText() {
        return HELP_TEXT;
     }

    /**
     * For JadeiteHandlers, returns "Handler".
     * @return The XML element name appropriate to the XMLizable.
     */
    public String getXMLElementName() {
      return "Handler";
    }

     /**
      * Configures a group from a <code>VisibilityGroup</code> element.
      * A DataLayerViewGroup (or a pair of them for the master/slave and
      * all/component types) is created with a control chosen by the
      * element's type attribute, and registered in the bucket and config.
      * <p>
      * @param elem A JDOM Element defining the new groups.
      * @param jam The JAM.
      * @param config The JadeiteConfig reference for this application.
      * @throws HandlerException on any exception
      */
     public void handleElement(Element elem, JAM jam,
                               JadeiteConfig config)
         throws HandlerException {

         // Both attributes are trimmed, so " exclusive " matches below, but "Exclusive" does not,
         // because the type is compared with case-sensitive equals.
         String groupName = HandlerUtils.
             getRequiredAttributeString(elem, GROUP_NAME_ATTR).trim();

         String groupType = HandlerUtils.
             getRequiredAttributeString(elem, GROUP_TYPE_ATTR).trim();

         // The single-group types register the group under the plain name, each with its own new
         // control instance.
         if (groupType.equals(EXCLUSIVE_GROUP_TYPE_NAME)) {

           DLVGroupControl control =
              new ExclusiveDLVGrpControl();

           DataLayerViewGroup dlvg = new DataLayerViewGroup();
           dlvg.setName(groupName);
           dlvg.setControl(control);

           // The same group object goes into the JAM bucket and into the config, under the same
           // name.
           jam.getBucket().put(groupName, dlvg);
           config.addVisibilityGroup(groupName, dlvg);
         }
         else if (groupType.equals(SYNCHRONIZED_GROUP_TYPE_NAME)) {

           SyncedDLVGrpControl control =
              new SyncedDLVGrpControl();

           DataLayerViewGroup dlvg = new DataLayerViewGroup();
           dlvg.setName(groupName);
           dlvg.setControl(control);

           jam.getBucket().put(groupName, dlvg);
           config.addVisibilityGroup(groupName, dlvg);
         }
         else if (groupType.equals(SLAVE_SYNCHRONIZED_GROUP_TYPE_NAME)) {

           DataLayerViewGroup mastersGroup = new DataLayerViewGroup();
           String mastersGroupName = groupName + MASTERS_GROUP_EXTENSION;

           mastersGroup.setName(mastersGroupName);

           DataLayerViewGroup slavesGroup = new DataLayerViewGroup();
           String slavesGroupName = groupName + SLAVES_GROUP_EXTENSION;

           slavesGroup.setName(slavesGroupName);

           // The two groups are created and named before the control because its constructor takes
           // both; the one control instance is then shared by the pair.
           SlaveSyncedDLVGrpControl control =
              new SlaveSyncedDLVGrpControl(mastersGroup, slavesGroup);
           // The slaveSynchronized pair is given the shared control through the two-argument
           // setControl with false, whereas the componentSynchronized branch below passes true.
           mastersGroup.setControl(control, false);
           slavesGroup.setControl(control, false);

           jam.getBucket().put(mastersGroupName, mastersGroup);
           jam.getBucket().put(slavesGroupName,   slavesGroup);

           config.addVisibilityGroup(mastersGroupName, mastersGroup);
           config.addVisibilityGroup(slavesGroupName,   slavesGroup);
         }
         else if (groupType.equals(COMPONENT_GROUP_TYPE_NAME)) {

           DataLayerViewGroup allGroup = new DataLayerViewGroup();
           String allGroupName = groupName + ALL_GROUP_EXTENSION;

           allGroup.setName(allGroupName);

           DataLayerViewGroup componentGroup = new DataLayerViewGroup();
           String componentGroupName = groupName + COMPONENT_GROUP_EXTENSION;

           componentGroup.setName(componentGroupName);

           // Built like the master/slave pair: one ComponentDLVGrpControl constructed with both
           // groups and then set on each, with the flag true.
           ComponentDLVGrpControl control =
              new ComponentDLVGrpControl(allGroup, componentGroup);
           allGroup.setControl(control, true);
           componentGroup.setControl(control, true);

           jam.getBucket().put(allGroupName, allGroup);
           jam.getBucket().put(componentGroupName,   componentGroup);

           config.addVisibilityGroup(allGroupName, allGroup);
           config.addVisibilityGroup(componentGroupName,    componentGroup);
         }
         else {
           // Any other value, including an empty one, ends here; nothing has yet been put in the
           // bucket, the config or _views for this element.
           throw new HandlerException("<" +
             VISIBILITY_GROUP_ELEMENT + "> element requires a " +
             GROUP_TYPE_ATTR + " attribute value of one of the following: " +
             "\"" + EXCLUSIVE_GROUP_TYPE_NAME +  "\", " +
             "\"" + SYNCHRONIZED_GROUP_TYPE_NAME +  "\", " +
             "\"" + SLAVE_SYNCHRONIZED_GROUP_TYPE_NAME +  "\", or " +
             "\"" + COMPONENT_GROUP_TYPE_NAME +  "\". The invalid " +
             "value found was \"" + groupType + "\".");
         }
         // Reached only for a recognised type; for the paired types the base name is stored, not
         // the two suffixed names.
         _views.put(groupName, groupType);
    }

  /**
   * <p> Returns the state representation of the visibility groups </p>
   *
   * @return String representation of the visibility groups
   */
    public String getStateXml() {
        // Emits one self-closing element per recorded name in map order; e.g. name "roads" of type
        // "exclusive" gives <VisibilityGroup name="roads" type="exclusive" /> and a newline, and
        // with no groups the result is an empty string rather than null.
        StringBuilder visibilityBuilder = new StringBuilder();
        for (String name : _views.keySet()) {
                StringBuilder builder = new StringBuilder();
                builder.append("<" + VISIBILITY_GROUP_ELEMENT + " ");
                builder.append(GROUP_NAME_ATTR + "=\"" + name + "\" ");
                builder.append(GROUP_TYPE_ATTR + "=\"" + _views.get(name) + "\" ");
                visibilityBuilder.append(builder.toString() + "/>\n");
        }
        return visibilityBuilder.toString();
    }
}
