/*
 * A JadeLonLatRect whose three contains overloads always return true, so any point or box counts
 * as inside; it has no object references to resolve and serializes under the JadeLonLatRect
 * element name with its own class name.
 */
package edu.lorvalix.rap.jade.view.tool.virtualSounding;

import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.util.JadeLonLatRect;
import edu.lorvalix.rap.util.geo.LonLatPoint;
import edu.lorvalix.rap.util.geo.LonLatRect;

import java.util.Map;

import org.jdom.Element;

public class EverywhereLonLatRect
    extends JadeLonLatRect
{
    public EverywhereLonLatRect() {
    }

	public boolean contains(LonLatRect bbox) {
		return true;
	}
	
	public boolean contains(double lon, double lat) {
		return true;
	}
	
	public boolean contains(LonLatPoint p) {
		return true;
	}

    public void resolveXMLObjectRefs(Element elem, Map bucket) throws Exception {
        // no object refs
    }

    public Element toXML(Map bucket) {
        return JadeXMLUtils.toXML( this, "JadeLonLatRect", this.getClass().getName(), getId(), bucket );
    }
}
