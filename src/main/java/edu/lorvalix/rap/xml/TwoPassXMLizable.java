package edu.lorvalix.rap.xml;

import java.util.Map;

import org.jdom.Element;

/**
 * This is an Interface which writes/reads XML files using the TwoPass strategy
 * of object addressing.
 *
 */
public interface TwoPassXMLizable {
    public static final String ID_ATTRIBUTE = "id";
    public static final String CREATE_ON_LOAD_ATTRIBUTE = "createOnLoad";
    public static final String CLASS_NAME_ATTRIBUTE = "className";

    public boolean canCreateOnLoad();

    public void setCreateOnLoad(boolean createOnLoad);

    public String getId();

    public void setId(String id);

    public String getXMLElementName();

    public void initFromXML(Element e, Map context) throws Exception;

    /**
     * Second pass of the strategy. Object references are resolved here, after the first pass has
     * given every object its id.
     */
    public void resolveXMLObjectRefs(Element e, Map context) throws Exception;

    public Element toXML(Map context);
}
