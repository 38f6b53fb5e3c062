package edu.lorvalix.rap.jadeite.extensions.handlers;

import edu.lorvalix.rap.jade.appcore.JAM;
import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.appcore.JadeXMLizableImpl;
import edu.lorvalix.rap.jade.view.tool.MouseToolImpl;
import edu.lorvalix.rap.jade.view.tool.MouseToolToggleButton;
import edu.lorvalix.rap.jadeite.appcore.HandlerException;
import edu.lorvalix.rap.jadeite.appcore.JadeiteConfig;
import edu.lorvalix.rap.jadeite.appcore.JadeiteHandler;

import java.awt.Image;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.AbstractButton;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * Lets the config turn any MouseToolImpl class into a tool element. resolveXMLObjectRefs registers
 * HandledTool entries by name. handleElement then instantiates the class for an element of that
 * name, stores it in the JAM bucket and adds a toolbar button when an image is found.
 */
public class ToolHandler extends JadeXMLizableImpl implements JadeiteHandler
{
    private static final String HELP_TEXT =
    	"Generic Tool Handler:" + "\n" + "\n" +
    	"   " + "If any of the elements listed below are included in the Jazz XML configuration file," + "\n" +
    	"   " + "the corresponding tool will be created and a button will be added to the toolbar." + "\n" +
    	"   " + "This is a convenient shorthand for adding simple tools to the display, even if those tools" + "\n" +
    	"   " + "do not have a Jazz \"Handler\" class.   " +
    		"Additional configuration may be specified as element attributes, following this convention:" + "\n" +
    	"     " + "attribute name  = the name of a configuration method to call, once prepended with \"set\"" + "\n" +
    	"     " + "attribute value = the string argument to pass to the configuration method specified by the name" + "\n" +
    	"   " + "See the java tool class specified below for the available configuration methods." + "\n" + "\n";


    public final static Logger _log = Logger.getLogger(ToolHandler.class.getName());

    private static final String TOOL_HANDLER_ELEM = 	"ToolHandler";
    private static final String HANDLED_TOOL_ELEM =		"HandledTool";

    /**
     * Static, so registrations are shared by every ToolHandler instance. A later HandledTool with
     * the same toolName replaces the earlier one.
     */
    private static Map<String, HandledTool> _handledTools = new HashMap<String, HandledTool>();

    private static final String TOOL_NAME = 		"toolName";
    private static final String TOOL_CLASS = 		"toolClass";
    private static final String TOOL_BUTTON_IMAGE = "toolButtonImage";


    public ToolHandler() throws HandlerException { }
    
    /**
     * Return the element names this handler is responsible for.
     */
    public List<String> getHandledElementNames() {            
    	// A copy of the current keys. It is empty until resolveXMLObjectRefs has registered tools.
    	return new ArrayList<String>(_handledTools.keySet());
    }


    public String getHelpText() {
    	StringBuffer helpText = new StringBuffer(HELP_TEXT);

    	for (Map.Entry<String,HandledTool> tool : _handledTools.entrySet()) {
    		helpText.append("   <"+ tool.getKey() + ">:" + "\n");
    		helpText.append("     available \"set...()\" methods can be found in Java class: "
    				+ tool.getValue().getToolClass()	+ "\n");
    	}

    	return helpText.toString();
    }

    /**
     * Return the xml element name this class is responsible for.
     */
    public String getXMLElementName() {
    	return TOOL_HANDLER_ELEM;
    }

    public void resolveXMLObjectRefs(Element rootElement, Map bucket) throws Exception {
    	super.resolveXMLObjectRefs(rootElement, bucket);

    	List<Element> handledElements = rootElement.getChildren(HANDLED_TOOL_ELEM);

    	// An entry that lacks toolName or toolClass, or whose class cannot be loaded, is logged
    	// and skipped so the remaining entries still register.
    	for (Element toolElement : handledElements) {
    		String toolName = toolElement.getAttributeValue(TOOL_NAME);
    		if (toolName == null) {
    			_log.warning("ToolHandler child: HandledTool requires a \"" + TOOL_NAME + "\" attribute. Skipping...");
    			continue;
    		}
    		
    		// get the class we are supposed to use for the tool
    		Attribute toolClassAttr = toolElement.getAttribute(TOOL_CLASS);
    		if (toolClassAttr == null) {
    			_log.warning("ToolHandler child: HandledTool requires a \"" + TOOL_CLASS + "\" attribute. Skipping...");
    			continue;
    		}

    		Class toolClass = null;

    		try {
    			toolClass = Class.forName(toolClassAttr.getValue());
    		} catch (ClassNotFoundException e) {
    			_log.severe("Could not find Class \"" + toolClassAttr.getValue() +
    					"\" associated with Tool \"" + toolElement.getName() + "\" in Jadeite ToolHandler config.");
    			continue;
    		}
    		
    		// now get the button image name (if there is one)
    		String toolButtonImageName = toolElement.getAttributeValue(TOOL_BUTTON_IMAGE);

    		// The image name may be null. In that case only an image named on the tool element
    		// itself can produce a button.
    		_handledTools.put(toolName, new HandledTool(toolClass, toolButtonImageName));
    	}
    }

    public void handleElement(Element toolJadeiteElement, JAM jam, JadeiteConfig config)
    	throws HandlerException
    {
    	Map bucket = jam.getBucket();

    	// The element's tag is the lookup key, so it must equal a registered toolName.
    	String toolName = toolJadeiteElement.getName();

    	HandledTool handledTool = _handledTools.get(toolName);
    	if (handledTool == null) {
    		throw new HandlerException("No HandledTool registered for element '" + toolName + "'");
    	}

    	MouseToolImpl tool = null;

    	// Test if the class extends MouseToolImpl before doing anything else...
    	if (!MouseToolImpl.class.isAssignableFrom(handledTool.getToolClass())) {
    		_log.severe("Class " + handledTool.getToolClass()
    				+ " defined in the JAM for " + this.getClass().getName()
    				+ " is not a MouseToolImpl!");
    	}

    	// attempt to instanciate the tool class...
    	try {
    		tool = (MouseToolImpl)handledTool.getToolClass().newInstance();
    	} catch (Exception e) {
    		throw new HandlerException("Cannot create tool, '"
    				+ toolName + "' due to: " + e.getMessage());
    	}

    	// check collision with pre-existing (default) tool instances
    	if (bucket.get(toolName) != null) {
    		throw new HandlerException("Cannot use tool: "
    				+ toolName + ", specified in the Jadeite Config file,"
    				+ " because an object with " + "id=\"" + toolName
    				+ "\" has already been created by the default code!");
    	}

    	// supply the tool's necessary references & store in bucket
    	tool.setId(toolName);
    	bucket.put(tool.getId(), tool);   	

    	// Add the tool to the appropriate display object
    	tool.addParentView(config.getDLContainerView());

    	// now create the tool button and add to config
    	AbstractButton button = null;

    	// first make sure that we can get an button image name
    	String imageName = toolJadeiteElement.getAttributeValue(TOOL_BUTTON_IMAGE);

    	// An image named on the tool element overrides the default registered in HandledTool.
    	if (imageName == null) {
    		imageName = handledTool.getToolButtonImageName();
    	}

    	// only make a button if we have an image name
    	if (imageName != null) {
    		Image buttonImage = jam.getImageDictionary().getImage(imageName);

    		// only make a tool button if we actually have an image
    		if (buttonImage != null) {
    			button = new MouseToolToggleButton(tool, buttonImage, tool.toString());
    		}
    	}

    	// set the information from the config file into the toolConfig
    	config.getToolConfig().setToolInfo(toolJadeiteElement.getName(),
    			tool, button);

    	// Every attribute on the element but toolButtonImage, read above, becomes a setter call.
    	// Each one needs a public setter taking a single String, or configuration fails. The tool
    	// is already in the bucket and tool config by this point.
    	for (Object attribute : toolJadeiteElement.getAttributes()) {
    		// JDOM returns a raw list, hence the type check and casts.
    		if (attribute instanceof Attribute
    				&& !TOOL_BUTTON_IMAGE.equals(((Attribute)attribute).getName())) {
    			// Only the first letter is upper-cased and the rest lower-cased. An attribute
    			// "maxRange" maps to setMaxrange, not setMaxRange.
    			String methodName = "set"
    				+ ((Attribute)attribute).getName().trim()
    					.substring(0,1).toUpperCase()
    					+ ((Attribute)attribute).getName().trim().substring(1).toLowerCase();

    			try {
    				Method method = tool.getClass().getMethod(methodName, new Class[]{String.class});
    				method.invoke(tool, new Object[]{((Attribute)attribute).getValue()});
    			} catch (InvocationTargetException ite) {
    				throw new HandlerException("Could not configure tool '" + toolName
    						+ "' with attributes:" + toolJadeiteElement.getAttributes()
    						+ " due to: " + ite.getCause().getMessage()
    						+ ". Check attribute spelling and value.");
    			} catch (Exception e) {
    				// e.g. NoSuchMethodException has no cause, so report the exception itself
    				throw new HandlerException("Could not configure tool '" + toolName
    						+ "' with attributes:" + toolJadeiteElement.getAttributes()
    						+ " due to: " + (e.getCause() != null ? e.getCause().getMessage() : e.toString())
    						+ ". Check attribute spelling and value.");
    			}
    		}
    	}
    }

    /**
     * Class to hold details about a handled tool -
     * The particular class to use for the tool logic,
     * and the name of the button image (if there is one)
     */
    private static class HandledTool {
    	private Class _toolClass = null;
    	private String _toolButtonImageName = null;

    	private HandledTool(Class toolClass, String toolButtonImageName) {
    		_toolClass = toolClass;
    		_toolButtonImageName = toolButtonImageName;
    	}

    	public Class getToolClass() {
    		return _toolClass;
    	}

    	public String getToolButtonImageName() {
    		return _toolButtonImageName;
    	}
    }
    
    /**
     * Main method for testing.
     */
    public static void main(String args[]) throws Exception 
    {
    	// Validation is off, and external entities are disabled so the test document cannot pull
    	// in outside files.
    	SAXBuilder builder = new SAXBuilder(false);
    	// do not resolve external entities
    	builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
    	builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    	Document doc = builder.build(new File("/home/jdoe/dev/java/src/edu/lorvalix/rap/jadeite/time1.xml"));
    	
    	Element root = doc.getRootElement();
    	
    	ToolHandler handler = new ToolHandler();
    	
    	JAM jam = new JAM();
    	
    	jam.setBucket(new HashMap());
    	jam.setId("jam");
    	JAMLocator.getJAMLocator().addJAM(jam, jam.getId());

    	JadeiteConfigImpl config = new JadeiteConfigImpl();

    	handler.handleElement(root, jam, config);
    }
}
