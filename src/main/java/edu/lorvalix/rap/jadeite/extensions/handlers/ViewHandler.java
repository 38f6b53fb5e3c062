package edu.lorvalix.rap.jadeite.extensions.handlers;

import edu.lorvalix.rap.jade.appcore.JAM;
import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.JadeXMLizableImpl;
import edu.lorvalix.rap.jade.xform.Xform;
import edu.lorvalix.rap.jadeite.appcore.HandlerException;
import edu.lorvalix.rap.jadeite.appcore.JadeiteConfig;
import edu.lorvalix.rap.jadeite.appcore.JadeiteHandler;
import edu.lorvalix.rap.jadeite.appcore.StateAwareJadeiteHandler;
import edu.lorvalix.rap.xml.InvalidXMLException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * Handles the <View> element by delegating to a per-projection handler.
 *
 * @see edu.lorvalix.rap.jadeite.appcore.StateAwareJadeiteHandler
 */
public class ViewHandler extends JadeXMLizableImpl
       implements StateAwareJadeiteHandler {

    /**
     * Private constant elements
     */
    private static final String HELP_TEXT =
         "<View> element (optional, only one of these allowed):\n\n" +
         "   projection = the projection in which to view the data. One of the below list.\n\n" +
         " Projection-specific configuration:";

    private static final Logger _log = Logger.getLogger(
                                  ViewHandler.class.getName());

    /**
     * Public constant strings specifying the XML schema element and
     * attribute names for a ViewHandler.
     */

    public static final String VIEW_ELEMENT = "View";
    public static final String PROJECTION_ATTR = "projection";

    /**
     * Private instance variables
     */
    private List<String>            _handledElementNames;
    private JadeiteConfig           _config;
    /**
     * Maps each accepted "projection" attribute value to the handler that initFromXML built for
     * it, in the order of the child Handler elements; error messages, the help text and getStateXml
     * follow that order.
     */
    private Map<String, JadeiteHandler>    _projectionTypeToHandlerMap;


    /** <p>Constructor for ViewHandler</p> */
    public ViewHandler() {
       _handledElementNames = new ArrayList<String>();
       _projectionTypeToHandlerMap = new LinkedHashMap<String, JadeiteHandler>();
       _handledElementNames.add(VIEW_ELEMENT);
    }

    /** {@inheritDoc} */
    public List<String> getHandledElementNames() {
        return _handledElementNames;
    }

    /** {@inheritDoc} */
    public String getHelpText() {
      // The projection-specific part is the help of each projection handler, in document order.
      StringBuilder helpText = new StringBuilder(HELP_TEXT);
      for (JadeiteHandler handler : _projectionTypeToHandlerMap.values()) {
        helpText.append(System.lineSeparator());
        helpText.append(handler.getHelpText());
      }
      return helpText.toString();
    }

    /**
     * For JadeiteHandlers, returns "Handler".
     *
     * @return The XML element name appropriate to the XMLizable.
     */
    public String getXMLElementName() {
      return "Handler";
    }

    /**
     * Configures the projection with this Element. Its "projection"
     * attribute selects one of the projection handlers registered in
     * initFromXML, which then handles the element.
     *
     * @param elem The JDOM Element.
     * @param jam The JAM.
     * @param config The JadeiteConfig.
     */
    public void handleElement(Element elem, JAM jam, JadeiteConfig config)
                        throws HandlerException {

    String currProjClassName = config.getDLContainerView().
           getViewSpaceCoordinator().getCurrentViewportSpace().
           getType().getName();

    Attribute projectionAttr =
      elem.getAttribute(PROJECTION_ATTR);
    // Both rejections list the known projection keys. That list is "[]" when initFromXML
    // registered none.
    if (projectionAttr == null) {
      throw new HandlerException("<" + VIEW_ELEMENT + "> element requires " +
        "a \"" + PROJECTION_ATTR + "\" attribute value of one of the following: " +
        Arrays.toString(_projectionTypeToHandlerMap.keySet().toArray()));
    }
    JadeiteHandler handler =
      _projectionTypeToHandlerMap.get(projectionAttr.getValue());
    if (handler == null) {
      throw new HandlerException("<" + VIEW_ELEMENT +
        "> element requires a " +
        "projection attribute value of one of the following: " +
        Arrays.toString(_projectionTypeToHandlerMap.keySet().toArray()));
    }

    // _config is assigned only after the delegated handler succeeds. Until then getStateXml has no
    // config to read from.
    try {
      handler.handleElement(elem, jam, config);
      _config = config;
    }
    catch (HandlerException e) {
      // Only the message of the delegated exception is carried into the new one.
      throw new HandlerException("<" + VIEW_ELEMENT + "> " +
      "element received an Exception because: \n" + e.getMessage());
    }

    currProjClassName = config.getDLContainerView().
           getViewSpaceCoordinator().getCurrentViewportSpace().
           getType().getName();

  }

  /* ============== Implementation of Xmlizable interface ================== */

  /**
   * Init method for XMLizables. Handles any base resources first
   * (via the parent implementation), and then handles all Jade XMLizable child
   * elements.
   *
   * @param elem Must not be null.
   * @param bucket Must not be null.
   * @throws InvalidXMLException elem failed to use the schema for this type.
   */
  public void initFromXML(Element elem, Map bucket) throws Exception {

    super.initFromXML(elem, bucket);

    List<Element> childElements =
       elem.getChildren("Handler");

    // Every child Handler element must carry a projection attribute. If two children share the
    // same value, the later one replaces the earlier handler. With no children the map stays
    // empty, so handleElement rejects every View element.
    for (Element childHandlerElem : childElements) {
      String projectionType =
        JadeXMLUtils.getReqdAttribute(childHandlerElem, PROJECTION_ATTR).getValue();
      JadeiteHandler handler =
        (JadeiteHandler)JadeXMLUtils.getObjectOfClass(childHandlerElem, bucket, JadeiteHandler.class, elem);
      // A child that yields no JadeiteHandler aborts initialisation; the map is never given a null
      // value.
      if (handler == null) {
        throw new InvalidXMLException("<" + getXMLElementName() + "> element requires a " +
          "non-null child Handler.");
      }
      _projectionTypeToHandlerMap.put(projectionType, handler);
    }
  }

  /* ============== Implementation of StateAwareXMLizable interface ================== */

    /**
     * Returns states of projection
     *
     * @return XML representation of the projection state
     */
  public String getStateXml() {
    Xform worldToViewXform = _config.getDLContainerView().
      getViewSpaceCoordinator().getWorld2ViewXform();
    // Only handlers that are themselves ViewHandlers take part, and the first one returning
    // non-null attributes, in the order of the child Handler elements, wins. The result is null
    // when none contribute. Example: key "X" with attributes a="1" gives
    // <View projection="X" a="1"/>.
    for (String type : _projectionTypeToHandlerMap.keySet()) {
      JadeiteHandler handler = _projectionTypeToHandlerMap.get(type);
      if (handler instanceof ViewHandler) {
        String attrStr = ((ViewHandler)handler).getStateXmlAttributes(worldToViewXform);
        if (attrStr != null) {
          StringBuilder builder = new StringBuilder();
          builder.append("<" + VIEW_ELEMENT + " ");
          builder.append(PROJECTION_ATTR + "=\"" + type + "\" ");
          builder.append(attrStr);
          builder.append("/>\n");
          return builder.toString();
        }
      }
    }
    return null;
  }

  /**
   * Returns xml attributes for subclass handlers.
   *
   * @param worldToViewXform XForm object containing the view space parameters
   * @return XML attributes of the subclass handler
   */
  protected String getStateXmlAttributes(Xform worldToViewXform) {
    // The base class contributes nothing, so a projection handler adds state only by overriding
    // this.
    return null;
  }
}
