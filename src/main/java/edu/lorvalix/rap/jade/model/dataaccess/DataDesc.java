package edu.lorvalix.rap.jade.model.dataaccess;

import edu.lorvalix.rap.jade.appcore.JadeXMLizable;

import java.util.List;

/**
 * A DataDesc tells which data should be displayed.
 *
 * DataDesc's can form trees.
 */
public interface DataDesc extends JadeXMLizable {

    /**
     * The XML element name under which descs are serialized.
     */
    String DATADESC_XML_ELEMENT = "DataDesc";
    
    /**
     * This method is intended for debug purposes and returns a list of
     * attributes and their values.
     * @return the attributes and their values.
     */
    public String attributesToString();
    
    /**
     * Declared here so callers holding only the interface can copy a desc before handing it to
     * another thread.
     */
    public Object clone();
    
    /**
     * add a child
     * @param child
     */
    public void addChild(DataDesc child);
    
    /**
     * remove a child
     * @param child
     * @return whether the child was removed
     */
    public boolean removeChild(DataDesc child);
    
    /**
     * gets children
     * @return List
     */
    public List getChildren();
    
    /**
     * get description data
     * @return a short description for this DataDesc object;
     */
    public String   getDisplayDesc();
    
    /**
     * return whether subsets of data in this DataDesc should be included
     * @return <code>true</code> if the data represented by this DataDesc
     * should include subsets.
     */
    public boolean isIncludingSubsets();
    
    /**
     * set or change the display description
     * @param desc
     */
    public void     setDisplayDesc(String desc);
    
    /**
     * set whether to include subsets of data in the data represented by
     * this DataDesc
     * @param includeSubsets <code>true</code> if subsets should be included.
     */
    public void     setIncludeSubsets(boolean includeSubsets);
    
    /**
     * Compares two DataDesc's objects for equality.
     */
    boolean equals(Object that);
}
