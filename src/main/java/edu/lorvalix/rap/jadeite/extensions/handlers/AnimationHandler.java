/*
 * Applies the optional delay and dwell attributes of an Animation element to a
 * TimeAnimationController, and writes the controller's current delays back out as an Animation
 * element. The controller is not created here. initFromXML looks it up by reference, and both
 * handleElement and getStateXml use that same instance, so initFromXML must run before either of
 * them. Values are read in as whole milliseconds and written out with getMillisecondsValue, so
 * saved state can be parsed again by handleElement.
 */
package edu.lorvalix.rap.jadeite.extensions.handlers;

import edu.lorvalix.rap.jade.appcore.InvalidXMLException;
import edu.lorvalix.rap.jade.appcore.JAM;
import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.appcore.JadeXMLizableImpl;
import edu.lorvalix.rap.jade.appcore.ReferencedObjectUtils;
import edu.lorvalix.rap.jade.controller.animation.TimeAnimationController;
import edu.lorvalix.rap.jadeite.appcore.HandlerException;
import edu.lorvalix.rap.jadeite.appcore.JadeiteConfig;
import edu.lorvalix.rap.jadeite.appcore.StateAwareJadeiteHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Attribute;
import org.jdom.DataConversionException;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

/**
 * 
 * Handler for setting animation timing parameters. Currently this
 * just means setting the minimum frame delay between animation 
 * frame step updates and the minimum dwell delay between the last
 * frame and the first frame in an animation sequence. 
 * 
 *
 */
public class AnimationHandler extends JadeXMLizableImpl implements StateAwareJadeiteHandler {

  private static final String HELP_TEXT = "<Animation> element (optional, only one of these allowed):\n\n"
        + "   delay = minimum milliseconds delay between animation frames\n" +
        "   dwell = minimum milliseconds pause at the end of an animation sequence";
    
  private static final String ANIMATION_ELEM = "Animation";
  private static final String DWELL_ATTR = "dwell";
  private static final String DELAY_ATTR = "delay";
  
  /**
   * Holds the single name "Animation". getHandledElementNames returns this same list object, not a
   * copy.
   */
  private List<String> _handledElementNames;
  /**
   * Set only by initFromXML, from the object bucket. It stays null until that lookup finds a
   * controller.
   */
  private TimeAnimationController _timeAnimController;

  public AnimationHandler() {
    super();
    _handledElementNames = new ArrayList<String>();
    _handledElementNames.add(ANIMATION_ELEM);
  }

  public List<String> getHandledElementNames() {
    return _handledElementNames;
  }

  public String getHelpText() {
    return AnimationHandler.HELP_TEXT;
  }

  public String getXMLElementName() {
    return "Handler";
  }

  public void handleElement(Element element, JAM jam, JadeiteConfig config)
      throws HandlerException {
    
    // Uses the controller captured by initFromXML; no controller is looked up or created here.
    TimeAnimationController timeAnimController = _timeAnimController;
    
    // Both attributes are optional, and a missing one leaves the controller's setting as it was.
    // Dwell is handled before delay, so a bad dwell value throws before any delay is applied. For
    // example, dwell="2000" sets 2000, while dwell="2.5" makes getIntValue throw.
    // setDwellAtEnd(true) runs before that parse, so it stays on even when the parse fails.
    Attribute dwellAttr = element.getAttribute(DWELL_ATTR);
    if (dwellAttr != null) {
      try {
        timeAnimController.setDwellAtEnd(true);
        timeAnimController.setMinimumDwellDelay(dwellAttr.getIntValue());
      }
      catch (DataConversionException e) {
        throw new HandlerException ("Animation element could not parse \"" + DWELL_ATTR + "\" attribute.");   
      }
    }
    
    Attribute delayAttr = element.getAttribute(DELAY_ATTR);
    if (delayAttr != null) {
      try {
        timeAnimController.setMinimumFrameDelay(delayAttr.getIntValue());
      }
      catch (DataConversionException e) {
        throw new HandlerException ("Animation element could not parse \"" + DELAY_ATTR + "\" attribute.");   
      }
    }
  }
  
  /**
   * The timeAnimationControllerId attribute names the controller in the bucket. A null result
   * keeps whatever controller was already set. An InvalidXMLException is reported as a
   * HandlerException that carries the whole element, serialized by XMLOutputter.
   */
  public void initFromXML(Element elem, Map bucket) throws Exception {
    super.initFromXML(elem, bucket);
    try {
      TimeAnimationController c = 
          (TimeAnimationController)ReferencedObjectUtils.resolveReferencedObject(elem, "timeAnimationControllerId", bucket);
      if (null != c) {
        _timeAnimController = c;
      }
    } catch (InvalidXMLException ixe) {
      throw new HandlerException( "timeAnimationControllerId attribute required for " +
          "" + "element: \n\n" + new XMLOutputter().outputString(elem));
    }
  }

  /**
   * With a delay of 100 ms and a dwell of 2000 ms, this produces <Animation delay="100"
   * dwell="2000" /> followed by a newline. Dwell is always written, so reading this state back
   * always calls setDwellAtEnd(true).
   */
  public String getStateXml() {
    StringBuilder builder = new StringBuilder();
  
    builder.append("<" + ANIMATION_ELEM + " ");
    
    builder.append(DELAY_ATTR + "=\""
                   + _timeAnimController.getMinimumFrameDelay()
                       .getMillisecondsValue() + "\" ");
    builder.append(DWELL_ATTR + "=\""
                   + _timeAnimController.getMinimumDwellDelay()
                       .getMillisecondsValue()
                   + "\" ");
    
    builder.append("/>\n");

    return builder.toString();    
  }
 
  
  /**
   * Reads the root element of an XML file and passes it to handleElement, together with a new JAM
   * registered under the id "jam" and a new JadeiteConfigImpl.
   */
  public static void main(String args[]) throws Exception {
    SAXBuilder builder = new SAXBuilder(false);
    Document doc = builder
        .build(new File("/home/devuser/dev/java/src/edu/lorvalix/rap/jadeite/anim.xml"));
    Element root = doc.getRootElement();

    AnimationHandler handler = new AnimationHandler();

    JAM jam = new JAM();
    jam.setBucket(new HashMap());
    jam.setId("jam");
    JAMLocator.getJAMLocator().addJAM(jam, jam.getId());

    JadeiteConfigImpl config = new JadeiteConfigImpl();

    handler.handleElement(root, jam, config);
    jam.getTimeAnimator();
    int i = 0;
  }
}
