/*
 * Checks that XMLAreaOfInterestDAO refuses, with InvalidXMLException, a bare AreaOfInterestDAO
 * element that names no file, resolved against an empty map.
 */
package edu.lorvalix.rap.jade.view.tool.aoiMgr;

import edu.lorvalix.rap.jade.appcore.InvalidXMLException;

import java.util.HashMap;

import org.jdom.Element;
import org.junit.Test;

public class XMLAreaOfInterestDAOTest
{
    @Test(expected = InvalidXMLException.class)
    public void configWithoutAFileIsRefused() throws Exception
    {
        new XMLAreaOfInterestDAO().resolveXMLObjectRefs(new Element("AreaOfInterestDAO"), new HashMap());
    }
}
