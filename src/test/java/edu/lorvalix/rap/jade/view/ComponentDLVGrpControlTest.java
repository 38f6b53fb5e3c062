/*
 * Round-trips a control built from two empty view groups through toXML and resolveXMLObjectRefs.
 */
package edu.lorvalix.rap.jade.view;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.util.HashMap;
import java.util.Map;

import org.jdom.Element;
import org.junit.Test;

public class ComponentDLVGrpControlTest
{
    @Test
    public void controlWithEmptyAllViewsGroupWritesAndReadsBack() throws Exception
    {
        ComponentDLVGrpControl control =
            new ComponentDLVGrpControl(new DataLayerViewGroup(), new DataLayerViewGroup());
        // The same map is passed to the write and to the read, so the read resolves against what
        // the write put in it.
        Map bucket = new HashMap();

        Element elem = control.toXML(bucket);
        assertNotNull(elem);

        ComponentDLVGrpControl read = new ComponentDLVGrpControl();
        read.resolveXMLObjectRefs(elem, bucket);
        // An empty all-views group reads back as null, not as an empty group.
        assertNull(read.getAllView());
    }
}
