/*
 * Round-trips a ZoomTreeCommand through toXML and resolveXMLObjectRefs, passing the same bucket
 * map to both calls, and checks that mode, new zoom and level to zoom all come back.
 */
package edu.lorvalix.rap.jade.controller.command;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.jdom.Element;
import org.junit.Test;

public class ZoomTreeCommandTest
{
    @Test
    public void levelToZoomSurvivesXml() throws Exception
    {
        ZoomTreeCommand command = new ZoomTreeCommand();
        command.setMode("ZOOM_IN");
        command.setNewZoom(2);
        command.setLevelToZoom(2);
        Map bucket = new HashMap();
        Element element = command.toXML(bucket);

        ZoomTreeCommand restored = new ZoomTreeCommand();
        restored.resolveXMLObjectRefs(element, bucket);
        assertEquals("ZOOM_IN", restored.getMode());
        assertEquals(2, restored.getNewZoom());
        assertEquals(2, restored.getLevelToZoom());
    }
}
