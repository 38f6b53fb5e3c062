/*
 * Handles the SwapFieldsTool element by switching on the configuration flag for the toolbar button
 * that swaps gridded fields. The element's content and attributes are not read. main parses an XML
 * file, registers a JAM under its id, and runs the handler on the document root with a fresh
 * config.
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

/**
 * Enables the tool bar button that swaps between the current and last gridded field.
 *
 */
public class SwapFieldsToolHandler
  extends JadeXMLizableImpl   implements JadeiteHandler
{
  private final static String HELP_TEXT = 
    "<SwapFieldsTool> element (Optional, only one of these allowed):\n\n" +
    "   Creates a button on the tool bar to switch between the current " + 
    "and last gridded field.";

  private final static String FIELD_SWAP_TOOL_ELEM = "SwapFieldsTool";
  private final static String GRIDS_EXCLUSIVE_GROUP_ID_ATTR  = "gridsExclGroupId";

  private List<String> _handledElementNames = new ArrayList<String>();

  private String _gridsExclGroupId = "";


   public SwapFieldsToolHandler()
  {
    // The constructor registers the single element name this handler claims.
    _handledElementNames.add(FIELD_SWAP_TOOL_ELEM);
  }

  public List<String> getHandledElementNames()
  {
    // This returns the internal list itself, so callers share and can change it.
    return _handledElementNames; 
  }

  public String getHelpText()
  {
    return HELP_TEXT;
  }

  public String getXMLElementName()
  {
    return "Handler";
  }

  public void resolveXMLObjectRefs(Element root_element, Map bucket)
    throws Exception
  {
    // This only delegates to the superclass.
    super.resolveXMLObjectRefs(root_element, bucket);
  }

  public void handleElement(Element toolElement, JAM jam, final JadeiteConfig config)
    throws HandlerException
  {
    // The element and JAM are ignored. Repeat calls simply set the flag to true again.
    config.setSwapFieldsToolEnabled(true);
  }

  public static void main(String args[]) throws Exception
  {
    SAXBuilder builder = new SAXBuilder(false);
    Document doc = builder.build(new File("/home/user/dev/java/src/edu/lorvalix/rap/jadeite/time1.xml"));
    Element root = doc.getRootElement();
    SwapFieldsToolHandler handler = new SwapFieldsToolHandler();
    JAM jam = new JAM();
    jam.setBucket(new HashMap());
    jam.setId("jam");
    // The JAM is given a bucket and an id before it is registered, and the id is also its key in
    // the locator.
    JAMLocator.getJAMLocator().addJAM(jam, jam.getId());
    JadeiteConfigImpl config = new JadeiteConfigImpl();
    // The document root is passed in, which has no effect because handleElement never inspects the
    // element.
    handler.handleElement(root, jam, config);
  }
}
