package edu.lorvalix.rap.jade.controller.command;

import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.viewConfig.CSGroup;
import edu.lorvalix.rap.xml.ConfigXMLizableUtils;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * The SetCSGroupCommand fits into the paradigm of the Command
 * pattern.  A collection of DataLayerViews are set as targets,
 * and a CSGroup is specified -- the CSGroup set on each 
 * DataLayerViews is then updated in the execute() method.
 *
 */
public class SetCSGroupCommand 
extends JadeCommand {

    private static final Logger _log 
        = Logger.getLogger( SetCSGroupCommand.class.getName() );
    
    /**
     * The group is kept in XML form. It stays null until setCSGroup or resolveXMLObjectRefs
     * supplies it.
     */
    private Element _csGroupCustomElement = null;

    /**
     * Creates a blank SetCSGroupCommand.
     */
    public SetCSGroupCommand()  {
        super();
    }
    
    /**
     * Accessor for adding a DataLayerView (parameter may NOT be <code>null</code>) 
     * that will have its CSGroup updated upon the execution of this command.
     * 
     * @param dlv The DataLayerView that will have teh command executed on it.
     */
    public void addDataLayerViewTarget( DataLayerView dlv ) {
        // Several views may be added, but execute() and toXML require exactly one.
        if( dlv == null ) {
            return;
        }
        this.addTarget( dlv );
    }
    
    /**
     * Accessor for obtaining an immutable List of the DataLayerViews that
     * will have the command executed on it.
     * 
     * @return an immutable List of DataLayerViews.
     */
    public List<DataLayerView> getDataLayerViewTargets() {
        return( Collections.unmodifiableList( this.getTargets() ) );
    }
    
    /**
     * Removes the specified Object from within the contained collection 
     * (if it exists).
     * @param dlv The DataLayerView to remove from this SetCSGroupCommand.
     * 
     * @return <code>true</code> if the DataLayerView was found
     *         and removed and <code>false</code> otherwise.  If
     *         dlv is <code>null</code>, then <code>false</code> 
     *         is returned.
     */
    public boolean removeDataLayerViewTarget( DataLayerView dlv ) {
        // Returns false for null or for a view that is not a target.
        return( this.removeTarget( dlv ) );
    }
    
    /**
     * Removes all of the DataLayerView targets for this SetCSGroupCommand.
     */
    public void clearDataLayerViewTargets() {
        this.removeAllTargets();
    }
    
    /**
     * Mutator to set the CSGroup that is to be applied to the
     * target DataLayerView.
     * 
     * @param csg The CSGroup to apply to the target DataLayerView.
     */
    public void setCSGroup( CSGroup csg ) {
        // Null is ignored, and any previously set element is kept.
        if( csg == null ) {
            return;
        }
        
        // we don't deal with actual CSGroup because it is not XMLizable but our
        // wrapping of them is... we create a custom settings
        _csGroupCustomElement = ConfigXMLizableUtils.toXmlCustomCSGroup( csg );
    }
    
    /**
     * Method to execute the defined command behavior.
     */
    public void execute() {
        // Zero or several targets are logged, and no view is changed.
        if ( this.getTargets().size() != 1 ) {
            _log.severe( "SetCSGroupCommand: execute() cannot exec without exactly one DataLayerView target." );
            return;
        }
        
        DataLayerView dlView = (DataLayerView)(this.getTargets().get( 0 ));
        
        if ( this._csGroupCustomElement == null ) {
            _log.log( RapLogLevel.SEVERE, "SetCSGroupCommand: execute had a null CSGroup Element. " +
            		"Therefore we cant execute the command." );
            return;
        }
        
        // The stored element is resolved against the view's current group. The result is set
        // before redraw() so the redraw shows it.
        final CSGroup csg = ConfigXMLizableUtils.resolveCustomXmlCSGroup( this._csGroupCustomElement, 
                                                            dlView.getCSGroup() );
        dlView.setCSGroup(csg);

        dlView.redraw();
        
        return;
    }
    
    /** 
     * <centered>
     * initFromXML assumes that a valid JadeCommand
     * to be serialized and reinstated within the application.  We 
     * ASSUME at this point IN TIME that the element will be
     * successfully converted.  If we can't convert the object
     * it will simply not be added to the application's bucket
     * of refDatas().  Then the application developer should
     * determine the proper behavior of data retrieval.
     * </centered>
     * @see edu.lorvalix.rap.jade.controller.command.JadeCommand#initFromXML(org.jdom.Element, java.util.Map)
     */
    public void initFromXML( Element element, Map bucket )
    throws Exception {
        // Nothing of its own is read here. The target and group element are restored in
        // resolveXMLObjectRefs.
        super.initFromXML( element, bucket );
        
        return;
    }


    /**
     * <centered>
     * initFromXML assumes that a valid CSG / custom csg
     * to be serialized and reinstated within the application.  We 
     * ASSUME at this point IN TIME that the CSG element will be
     * successfully converted.  If we can't convert the object
     * it will simply not be added to the application's bucket
     * of refDatas().  Then the application developer should
     * determine the proper behavior of data retrieval.
     * </centered>
     * @see edu.lorvalix.rap.jade.controller.command.JadeCommand#resolveXMLObjectRefs(org.jdom.Element, java.util.Map)
     */
    public void resolveXMLObjectRefs(Element element, Map bucket)
    throws Exception {
        super.resolveXMLObjectRefs(element, bucket);
        
        /** XML subelements / attributes of interest listed here **/
        String DATALAYER = "DataLayerView";
        
        /** 
         * Attempt to resolve and set the target
         */
        Attribute dlViewAttrib = JadeXMLUtils.getReqdAttribute(element, DATALAYER);    
        // The attribute holds the view id written by toXML. It is looked up directly in the
        // bucket.
        DataLayerView dlView = (DataLayerView)bucket.get(dlViewAttrib.getValue());
        
        if( dlView == null ) {
            // was not found
            _log.severe( "SetCSGroupCommand: resolveXMLObjectRefs received a " +
                         "null DataLayerView parameter.");

            return;
        } 

        // Appends. If a target was already present, execute() then sees two and refuses to run.
        addTarget(dlView);

        // now grab the underlying customCSG Element
        Element configSettings = element.getChild( "CustomConfigSettings" );
        
        // now put it into this command..
        if ( null != configSettings ) {
            // A missing child keeps any element set earlier.
            this._csGroupCustomElement = configSettings;
        }
        
        return;
    }
    
    /** 
     * @see java.lang.Object#toString()
     */
    public String toString() {
        return( "SetCSGroupCommand" );
    }
    
    /**
     * Adds this JadeCommand specific metadata attributes
     * to a JadeCommand XML root element
     * @return a JadeCommand XML DOM root element
     */
    public Element toXML( Map bucket ) {
        Element ourElement = super.toXML( bucket );       
        
        // Without exactly one target, the element carries neither a view id nor the group, so a
        // reload yields a command with no target.
        if ( this.getTargets().size() != 1 ) {
            _log.log( RapLogLevel.SEVERE, "SetCSGroupCommand: toXML( Map ) does not have " +
            		                "one DataLayerView exactly!" );
            return( ourElement );
        }
        
        DataLayerView dlView 
            = (DataLayerView)( this.getTargets().get( 0 ) );
        ourElement.setAttribute( "DataLayerView", dlView.getId() );
        
        // copy the custom CSGroup element into our element
        if( ( null != this._csGroupCustomElement) ) {
            // A JDOM element can have only one parent, so a copy is added. Any earlier parent,
            // such as a previous toXML result, keeps its own child.
            ourElement.addContent( (Element)_csGroupCustomElement.clone() );
        } else {
            
            _log.log( RapLogLevel.SEVERE, "SetCSGroupCommand: toXML( Map ) does not have a " +
            		"_csGroupCustomElement!" );
        }

        return( ourElement );
    }
}
