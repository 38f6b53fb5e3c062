package edu.lorvalix.rap.jade.model.dataaccess;

import edu.lorvalix.rap.jade.appcore.JadeXMLizable;

import java.util.List;

public interface DataDescFilter extends JadeXMLizable {
    /**
     * DataDescFilterImpl returns this name, so all its subclasses serialize under one element.
     */
    String DATA_DESC_FILTER_XML_ELEMENT = "DataDescFilter";
    /**
     * @param descs a list of {@link DataDesc} objects
     * @return {@link List}<{@link DataDesc}>
     */
    List filter(List descs);
}
