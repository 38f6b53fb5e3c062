package edu.lorvalix.rap.jade.extensions.shapefile.model;

import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.TransferException;
import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.model.dataaccess.DataDesc;
import edu.lorvalix.rap.jade.model.dataaccess.ValueObject;
import edu.lorvalix.rap.util.transfer.CopySettings;
import edu.lorvalix.rap.util.viewConfig.BooleanConfigSetting;
import edu.lorvalix.rap.util.viewConfig.CSGroup;
import edu.lorvalix.rap.util.viewConfig.ListConfigSetting;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.jdom.Element;

/**
 * A data layer that wraps geographic shapefile data with optional display attributes
 *
 */
public class ShapefileDataLayer extends DataLayer {
    
    private static final Logger _log =
        Logger.getLogger( ShapefileDataLayer.class.getName() );
    
    /**
     * Default space between feature labels.
     */
    public static final int DEFAULT_LABEL_SPACING = 50;
    
    /**
     * Comma-separated names read from the XML attribute "defaultVisibleAttributes". It is null
     * when that attribute is absent.
     */
    private String _defaultVisibleAttributes = null;
    
    /**
     * CSGroup name for shapefile display settings
     */
    public static final String SHAPEFILE_CSG_ID = "csg_shapefile";
    
    /**
     * CSGroup item ID for feature label spacing
     */
    public static final String LABEL_SPACING_CS_ID = "cs_shapefileLabelSpacing";
    
    /**
     * CSGroup item ID for visible attribute list
     */
    public static final String SHAPEFILE_VISIBLE_ATTRIBUTES_CS_ID = 
        "cs_shapefileVisibleAttributes";    
    
    public static final String SHAPEFILE_LOCATION_CS_ID =
        "cs_shapefileLocation";
    
    /**
     * Carried over by the copy constructor and written into the label spacing setting by
     * initCSGroup.
     */
    private int _labelSpacing = 10;
    private int _maxLabelSpacing = 200;
    
    /**
     * Creates a new ShapefileDataLayer instance
     */
    public ShapefileDataLayer() {
    }
    
    /**
     * Copy constructor
     *
     * @param shapefileDataLayer the shapefile data layer to be copied
     * @param settings the copy settings
     *
     * @throws Exception on bad stuff.
     */
    protected ShapefileDataLayer( ShapefileDataLayer shapefileDataLayer, 
                                  CopySettings settings ) throws Exception {
        super( shapefileDataLayer, settings );
        
        // The spacing values and default visible attributes are copied here; everything else comes from the base copy.
        _labelSpacing = shapefileDataLayer._labelSpacing;
        _defaultVisibleAttributes = shapefileDataLayer._defaultVisibleAttributes;
        _maxLabelSpacing = shapefileDataLayer._maxLabelSpacing;
    }
    
    /**
     * Returns a copy of this shapefile data layer.
     *
     * @param settings the copy settings
     *
     * @return the copied shapefile data layer
     *
     * @throws TransferException on bad stuff.
     * @see edu.lorvalix.rap.jade.model.DataLayer#copy
     * @see edu.lorvalix.rap.jade.appcore.TransferException
     */
    public Object copy( CopySettings settings ) 
    throws TransferException {
        ShapefileDataLayer copy = null;
        try {
            copy = new ShapefileDataLayer( this, settings );
            // A new JAM id is registered only when the settings set key_GenerateJamId.
            if ( settings != null && 
                 settings.isValueTrue( "key_GenerateJamId" ) ) {
                JadeXMLUtils.initInBucket( copy, getJAMId() );
            } 
            return copy;
        } catch ( Exception e ) {
            // Any failure is rethrown as a TransferException that names this layer's id.
            throw new TransferException( "ShapefileDataLayer " + 
                                         getId() + " could not be copied: " +
                                         e );
        }
    }
    
    /**
     * Get the ShapefileVO of this layer
     *
     * @return the ShapefileVO of this layer
     *
     * @see edu.lorvalix.rap.jade.model.DataLayer#getValueObject
     */
    public ShapefileWrapper getShapefileWrapperVO() {
        return (ShapefileWrapper)getValueObject();
    }
    
    /**
     * Provides this layer an opportunity to perform layer-specific
     * initialization when a CSGroup having a child CSGroup named
     * "csg_shapefile" is passed in. Assumes that only shapefile
     * layers would be holding such a CSGroup.
     *
     * @param csg CSGroup holding shapefile CSGroup as a child
     *
     * @return The CSGroup that was passed in
     */
    public CSGroup initCSGroup( CSGroup csg ) {
        
        // Setup runs once per value object, because setValueObject clears this flag when the data
        // changes.
        if ( isCSGroupInitialized() ) {
            return csg;
        }
        
        if ( null != csg ) {
            
            // get the shapefile CSGroup, then do populate the
            // "valid attributes" configsetting list.
            CSGroup shapefileCSG = csg.getCSGroup( SHAPEFILE_CSG_ID );
            // This returns without setting the flag, so a later call tries again.
            if ( null == shapefileCSG ) {
                _log.warning( "ShapefileDataLayer.initCSGroup: No CSGroup named " +
                              SHAPEFILE_CSG_ID + " was found" );
                return csg;
            }
            
            // set the label spacing
            shapefileCSG.getConfigSetting( LABEL_SPACING_CS_ID ).
                setSelectedValue( Integer.toString( _labelSpacing ) );
            
            
            ShapefileAttribute attribute = null;
            ListConfigSetting attrListConfigSetting = 
                ( (ListConfigSetting) shapefileCSG.
                  getConfigSetting( "cs_shapefileAttributes" ) );
            
            // Earlier selections are kept before the list is cleared. Only names the current
            // shapefile still has stay selected; {NAME, POP} against attributes {NAME, AREA} keeps
            // only NAME.
            List<String> selectedValues = 
                Arrays.asList(attrListConfigSetting.getSelectedValues());
            
            // With no value object, both the allowed values and the selection are left empty.
            attrListConfigSetting.setAllowedValuesMap(new HashMap<String,String>());
            attrListConfigSetting.setSelectedValues(new String[]{});
            
            ShapefileWrapper shapefileVO = (ShapefileWrapper)getValueObject();
            List<String> newSelectedValues = new ArrayList<String>();
            
            if(shapefileVO != null) {
                List<String> attributeNames = shapefileVO.getAttributeNames();
                for(String attributeName : attributeNames) {
                    
                    attrListConfigSetting.addEntry(attributeName, attributeName);
                    if(selectedValues.contains(attributeName)) {
                        newSelectedValues.add(attributeName);
                    }
                }
                
                String[] newSelectedValuesArray =
                    newSelectedValues.toArray(new String[newSelectedValues.size()]);
                attrListConfigSetting.setSelectedValues(newSelectedValuesArray);
            } 
            
            if(_defaultVisibleAttributes != null) {
                // Each comma-separated name becomes a setting that defaults to true. Names are
                // used exactly as split, with spaces kept; "A, B" gives "A" and " B".
                String[] attributeNames = _defaultVisibleAttributes.split(",");
                for(String attributeName : attributeNames) {
                    BooleanConfigSetting nameCS = new BooleanConfigSetting(true);
                    nameCS.setId( attributeName);
                    nameCS.setLabel(attributeName);
                    shapefileCSG.addConfigSetting(nameCS);
                }
            }
            
            DataDesc curDataDesc = getDataDescFinder().getCurrentDataDesc();
            
            if(curDataDesc != null && curDataDesc instanceof ShapefileDataDesc) {
                ShapefileDataDesc shpDataDesc = (ShapefileDataDesc)curDataDesc;
                String shapefileName  = shpDataDesc.getNamePrefix();
                String shapefileLocation = shpDataDesc.getBaseURL();
                
                ((ShapefileDataDesc)getDataDescFinder().getCurrentDataDesc()).setNamePrefix(shapefileName);
                // The separator is the platform's. For example, "/data/maps" and "roads" give
                // "/data/maps/roads" on Unix.
                String fullShapefileLocation = shapefileLocation + File.separator + shapefileName;
                shapefileCSG.getConfigSetting( SHAPEFILE_LOCATION_CS_ID ).setSelectedValue(
                    fullShapefileLocation);
                
                ((ShapefileDataDesc)getDataDescFinder().getCurrentDataDesc()).setBaseURL(shapefileLocation);
            }

            // The flag is set only when a group was passed in and its shapefile child was found.
            setCSGroupInitialized(true);
        }
        return csg;
    }
    
    /**
     * Get the attributes that are available in this shapefile layer
     *
     * @return a list of attributes that can be retrieved from this layer
     */
    public List getAttributeNames() {
        // This gives a new empty list when there is no data; otherwise it gives a read-only view
        // of the wrapper's names.
        if(getValueObject() == null) {
            return new LinkedList();
        }
        return Collections.unmodifiableList(getShapefileWrapperVO().getAttributeNames());
    }
    
    /**
     * Get the maximum label spacing. The number returned here is purely
     * a hint to aid in configuring this layer.
     *
     * @return the maximum label spacing hint
     */
    public int getMaxLabelSpacing() {
        return _maxLabelSpacing;
    }
    
    /**
     * Overrides parent method which sets the value object for this object.
     * Tracks whether or not the CSGroup for this layer (if supplied) has
     * been initialized.
     *
     * @param o the desired value object
     *
     * @see edu.lorvalix.rap.jade.model.DataLayer#setValueObject
     */
    public void setValueObject( ValueObject o ) {
        // Passing the same object again, by identity, keeps the initialized flag and the CSGroup
        // as they are.
        if ( o == getValueObject() ) {
            return;
        }
        
        // new valueObject => need to reinitialize the pre-existing CSGroup,
        // if present
        setCSGroupInitialized(false);
        
        super.setValueObject(o);
    }
    
    
    /**
     * Resolve object references for this object. Reads the default
     * visible attributes.
     *
     * @param e the JDOM element
     * @param bucket the JAM
     *
     * @throws Exception if the references cannot be resolved
     *
     * @see edu.lorvalix.rap.jade.model.DataLayer#resolveXMLObjectRefs
     */
    public void resolveXMLObjectRefs( Element e , Map bucket ) throws Exception {
        super.resolveXMLObjectRefs( e, bucket );
        
        // If the attribute is absent, this becomes null and initCSGroup adds no name settings.
        _defaultVisibleAttributes = e.getAttributeValue("defaultVisibleAttributes");
    }
}
