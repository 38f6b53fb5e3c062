/*
 * Holds a layer style's name and title, taken from the Name and Title children of a Style element;
 * either one is null when its child is missing. toString shows the name and falls back to the
 * title.
 */
package edu.lorvalix.rap.jade.model.opengis.wms.capabilities;

import org.jdom.Element;

public class WMSLayerStyleCapability {

    public static final String CAPABILITIES_XML_ELEM = "Style";

    private String _name = null;
    private String _title = null;

    public WMSLayerStyleCapability(String name, String title) {
        _name = name;
        _title = title;
    }

    /**
     * Missing children never cause an error, so a Style element with neither child still yields a
     * style whose name and title are both null.
     */
    public static WMSLayerStyleCapability buildFromCapabilityElement(Element element) {
        Element nameElem = element.getChild("Name");
        Element titleElem = element.getChild("Title");
        return new WMSLayerStyleCapability(nameElem == null ? null : nameElem.getText(),
                titleElem == null ? null : titleElem.getText());

    }

    public String getName() {
        return _name;
    }

    public String getTitle() {
        return _title;
    }

    @Override
    public String toString() {
        // prefer the name, fall back to the title
        if (_name == null) {
            // Returns null when both name and title are null.
            return _title;
        }
        else {
            return _name;
        }
    }
}
