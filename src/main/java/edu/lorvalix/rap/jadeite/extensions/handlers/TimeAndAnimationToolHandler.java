/*
 * Turns on the time and animation configuration tool. Handling a <TimeAndAnimationTool> element
 * only sets a flag on the JadeiteConfig and reads nothing from the element. The handler reports
 * that one element name through getHandledElementNames. A main method builds and registers a JAM,
 * then runs the handler once against a parsed file's root element.
 */
package edu.lorvalix.rap.jadeite.extensions.handlers;

import edu.lorvalix.rap.jade.appcore.JAM;
import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.appcore.JadeXMLizableImpl;
import edu.lorvalix.rap.jadeite.appcore.HandlerException;
import edu.lorvalix.rap.jadeite.appcore.JadeiteConfig;
import edu.lorvalix.rap.jadeite.appcore.JadeiteHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class TimeAndAnimationToolHandler extends JadeXMLizableImpl implements JadeiteHandler
{
   //static fields
   private static final String HELP_TEXT =
  "<TimeAndAnimationTool> element (optional, only one of these allowed):\n\n"
   + "   Creates a button which can be clicked to bring up the time and animation configuration window.";


   private static final String TIME_AND_ANIMATION_TOOL_ELEM = "TimeAndAnimationTool";

   //fields
   private List<String> _handledElementNames = new ArrayList<String>();
   

   public TimeAndAnimationToolHandler()
   {
      super();
      
      // The list is filled once here and returned as is, so callers see exactly this one name.
      _handledElementNames.add(TIME_AND_ANIMATION_TOOL_ELEM);
   }
   
   
   //--- implementation of JadeiteHandler
   
   public List<String> getHandledElementNames()
   {
      return _handledElementNames;
   }
   
   
   public String getHelpText()
   {
      return HELP_TEXT;
   }
   
   
   //implementation of JadeXMLizable
   public String getXMLElementName()
   {
      // The serialized element name is Handler, not the handled TimeAndAnimationTool name.
      return "Handler";
   }

   
   
   public void resolveXMLObjectRefs( Element root_element, Map bucket ) throws Exception
   {
      super.resolveXMLObjectRefs( root_element, bucket );
      
   }
   
   
   //implementation of Handler
   public void handleElement(Element element, JAM jam, JadeiteConfig config)
         throws HandlerException
   {            
      // Attributes and children of the element are ignored, and handling a second element just
      // sets the same flag again.
      config.setTimeAndAnimationToolEnabled(true);
   }
   
   
   // loads a sample config file and applies this handler to its root element
   public static void main(String[] args) throws Exception
   {      
      // Passing false makes the parser non-validating, so no DTD is checked.
      SAXBuilder builder = new SAXBuilder(false);
      Document doc = builder.build(new File("/home/jdoe/dev/java/src/edu/lorvalix/rap/jadeite/time1.xml"));
      Element root = doc.getRootElement();
      
      TimeAndAnimationToolHandler handler = new TimeAndAnimationToolHandler();
   
      JAM jam = new JAM();
      // The JAM gets an empty bucket and the id "jam" before registration, so the locator can find
      // it under that id.
      jam.setBucket(new HashMap());
      jam.setId("jam");
      JAMLocator.getJAMLocator().addJAM(jam, jam.getId());
   
      JadeiteConfigImpl config = new JadeiteConfigImpl();
   
      // The root element is passed directly, and the handler does not check its name.
      handler.handleElement(root, jam, config);
   }
}
