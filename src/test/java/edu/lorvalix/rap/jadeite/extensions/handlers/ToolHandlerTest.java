/*
 * Checks that ToolHandler applies a tool element's minRange attribute through the matching setter,
 * after a HandledTool element has registered the tool class. The same element also carries
 * toolButtonImage, which has no setter on the tool. The test registers its model in the locator
 * under a fixed id, and tearDown removes it by that id.
 */
package edu.lorvalix.rap.jadeite.extensions.handlers;

import static org.junit.Assert.assertEquals;

import edu.lorvalix.rap.jade.appcore.JAM;
import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.view.DLContainerView;
import edu.lorvalix.rap.jade.view.tool.MouseToolImpl;

import java.util.HashMap;

import org.jdom.Element;
import org.junit.After;
import org.junit.Test;

public class ToolHandlerTest
{
    /** A tool with one setter, named as the handler maps its attribute. */
    public static class RangeTool extends MouseToolImpl
    {
        /**
         * Static so that the test can read the value set on whichever instance the handler
         * creates.
         */
        static String _minRange;

        public void setMinrange(String minRange)
        {
            _minRange = minRange;
        }
    }

    @After
    public void tearDown() throws Exception
    {
        JAMLocator.getJAMLocator().removeJAM("tool_test_jam");
    }

    @Test
    public void buttonImageOnTheToolElementIsNoSetter() throws Exception
    {
        Element tools = new Element("ToolHandler");
        tools.addContent(new Element("HandledTool").setAttribute("toolName", "RangeTool")
            .setAttribute("toolClass", RangeTool.class.getName()));
        ToolHandler handler = new ToolHandler();
        handler.resolveXMLObjectRefs(tools, new HashMap());

        JAM jam = new JAM();
        jam.setBucket(new HashMap());
        JAMLocator.setAllowMultipleJAMs(true);
        JAMLocator.getJAMLocator().addJAM(jam, "tool_test_jam");
        JadeiteConfigImpl config = new JadeiteConfigImpl();
        config.setDLContainerView("dlc_view", new DLContainerView());
        handler.handleElement(new Element("RangeTool").setAttribute("toolButtonImage", "no_such_image")
            .setAttribute("minRange", "10"), jam, config);
        // Only this setter exists, so the value can only have come from the minRange attribute.
        assertEquals("10", RangeTool._minRange);
    }
}
