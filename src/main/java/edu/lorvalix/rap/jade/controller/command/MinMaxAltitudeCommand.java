package edu.lorvalix.rap.jade.controller.command;

import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.controller.AltitudeController;
import edu.lorvalix.rap.jade.controller.AltitudeControllerImpl;
import edu.lorvalix.rap.jade.util.JadeDoubleRange;
import edu.lorvalix.rap.util.dataWrapper.DoubleRange;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.unit.Unit;
import edu.lorvalix.rap.util.unit.UnitConverter;
import edu.lorvalix.rap.util.unit.UnitManager;

import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * The MinMaxAltitudeCommand fits into the paradigm of the Command
 * pattern.  An AltitudeController is specified as the target,
 * and the setMinMaxRange() method of the target AltitudeController is invoked
 * in the execute() method.
 * @see AltitudeController
 */
public class MinMaxAltitudeCommand 
extends JadeCommand {

    private static final Logger _log 
        = Logger.getLogger( MinMaxAltitudeCommand.class.getName() );
    
    /**
     * Attribute holding the unit symbol. It is turned back into a Unit through the JAM's
     * UnitManager when read.
     */
    private static final String UNITS_ATTR = "Units";
    private JadeDoubleRange _range;
    private Unit _units;
    
    /**
     * Empty Constructor.
     * 
     */
    public MinMaxAltitudeCommand() {
        // Used for XML restore. The target, units and range are filled in later by
        // resolveXMLObjectRefs.
        _range = null;
        _units = null;
    }

    /**
     * Constructor for MinMaxAltitudeCommand.
     * 
     * @param control The given ALtitudeController to be <b>targeted</b>.
     * @param range The JadeDoubleRange containing the min/max altitude range to be used.
     */
    public MinMaxAltitudeCommand( AltitudeController control,
                                  JadeDoubleRange range ) {

        // must check for null
        if( (control != null) 
            && (range != null) ) {
            
            // Only AltitudeControllerImpl is accepted because getAltitudeController casts the
            // target to it. The check runs only when both arguments are non-null.
            if( !(control instanceof AltitudeControllerImpl) ) {
                
                // Only AltitudeControllerImpl targets are supported.
                
                throw( new IllegalStateException( "MinMaxAltitudeCommand.constructor controller must be instance of AltitudeControllerImpl" ) );
            }
            
            this._range = range;
            this.addTarget( control );
            
        } else {
            // With a null argument, nothing is stored, so execute() finds no controller and does
            // nothing.
            _log.severe( "MinMaxAltitudeCommand( AltitudeController,"
                         + " JadeDoubleRange ) constructor received a null "
                         + "AltitudeController or JadeDoubleRange parameter." );
        } // else one arg was null
        
        return;
    }

    /**
     * Public method for executing the MinMaxAltitudeCommand and performing
     * its defined action.
     * 
     */
    public void execute() {
        // Starts as the range as given. It is replaced only when both units are known, they
        // differ, and conversion succeeds.
        DoubleRange rangeToUse = _range;
        if( getUnit() != null 
                && getAltitudeController() != null ) {

            // Convert the range into the target controller's units when they differ.
            
            try {
                JAMLocator.getJAMLocator().getJAM( getJAMId() ).getUnitManager();
                
                Unit toUnit = getAltitudeController().getUnits();
                
                if (!getUnit().equals( toUnit ) ) {
                
                    // create a unit converter over the range as this target..
                    // we do this because the targeted controller or 
                    // underlying modelChart might not be using the same units
                    // as the controller that is originating and setting this min/max command.
                    // The use case:
                    //  In Meters please - 10,20
                    //  Then do FIND, and the meters units setting is applied to
                    //  the settings on the configurator.
                    //  however, if the 2D entity is in km then 10000-20000M are set
                    //  to the controller which is set to KM and so nothing will happen.
                    
                    UnitConverter converter = UnitConverter.createConverter( getUnit(), toUnit );
                    
                    DoubleRange convertedRange = new DoubleRange();
                    // Start and end are converted separately, so their order is kept. A range
                    // given as [alt1, alt0] stays reversed.
                    convertedRange.setStart( converter.convert( _range.getStart() ) );
                    convertedRange.setEnd( converter.convert( _range.getEnd() ) );
                    
                    rangeToUse = convertedRange;
                }
            } catch( Exception exc ) {
                // On failure nothing is applied, since the range is not in the controller's units.
                _log.log( RapLogLevel.SEVERE, "MinMaxAltitudeCommand: execute could not convert Units." );
                return;
            }
        } // if target altitude controller perhaps has different units than this setting
        
        AltitudeControllerImpl control = this.getAltitudeController();
            
        // Snapping is turned off whenever the units differ. This
        // command never turns it back on.
        if( control != null ) {
            
            // convert between units.
            if( getUnit() == null 
                || getUnit().equals( getAltitudeController().getUnits() )) {
                // do nothing
            } else {
                // we need to disable the
                // min max get put in... the case
                // is if I have SELECT 10,20 (km)
                // and do FIND (in M) I don't want the configurator put in the snapping 
                // for the kms, I want to convert to m and set that.
                control.setSnapping( false );
            }
            
            // tell the AltiController.
            // All logic is in there.
            control.setMinMaxRange( rangeToUse );
        }
        
        return;
    }

    /**
     * @see edu.lorvalix.rap.jade.controller.command.JadeCommand#resolveXMLObjectRefs(org.jdom.Element, java.util.Map)
     */
    public void resolveXMLObjectRefs(Element element, Map bucket) throws Exception {
        // Targets are restored from the bucket here because they may not exist yet during
        // initFromXML.
        super.resolveXMLObjectRefs(element, bucket);
        
        // resolve target
        
        /** XML subelements of interest listed here **/
        String ALT_CONTROLLER = "AltitudeController";
        String ALT_RANGE = "JadeDoubleRange";
        

        /** 
         * Attempt to resolve and set the target
         */
        AltitudeController altControl 
        = (AltitudeController)JadeXMLUtils.resolveReferencedObject(element, ALT_CONTROLLER, bucket);

        // Without a controller, neither the units nor the range are read, and the command stays
        // without a target.
        if( altControl == null ) {
            // was not found
            _log.severe( "MinMaxAltitudeCommand: resolveXMLObjectRefs received a " +
                         "null " + ALT_CONTROLLER + " element; therefore wont execute.");

        } else {
            // Appends to the targets. If a target was already present, there are now two, and
            // getAltitudeController returns null.
            this.setAltitudeController(altControl);
            
            // get the selected units 
            final Attribute currUnitsAttr = element.getAttribute( MinMaxAltitudeCommand.UNITS_ATTR );
            
            if( currUnitsAttr == null ) {
                
                _log.log( RapLogLevel.WARNING, "MinMaxAltitudeCommand: resolveXMLObjectRefs does not have an " +
                                                    "optional " + MinMaxAltitudeCommand.UNITS_ATTR + " attribute.");

                // don't need to return, our range is the important thing... 
            } else {
                String unitSymbol = currUnitsAttr.getValue();
                // The lookup goes through getJAMId(), so setJAMId must be called before references
                // are resolved.
                try {
                    // look the unit up through this command's JAM
                    final UnitManager unitMgr = JAMLocator.getJAMLocator().getJAM( getJAMId()).getUnitManager();
                    Unit unit = unitMgr.getUnit( unitSymbol );
                    // setUnits ignores null, so a symbol that resolves to null leaves the units
                    // unset.
                    this.setUnits(unit);
                } catch( Exception exc ) {
                    _log.log( RapLogLevel.SEVERE, "MinMaxAltitudeCommand: resolveXMLObjectRefs could not read/set Units.");
                    throw exc;
                }

            }
            
            /** 
             * Now try to resolve the range of altitudes/alt range element
             */
            
            Element altRangeElem = element.getChild( ALT_RANGE );

            // Only the presence of the child is checked here. The range object itself comes from
            // resolveReferencedObject.
            if ( altRangeElem == null ) {
                // was not found
                _log.severe( "MinMaxAltitudeCommand: resolveXMLObjectRefs received a " +
                        "null " + ALT_RANGE + " element.");
            } else {
                
               JadeDoubleRange range = (JadeDoubleRange)JadeXMLUtils.resolveReferencedObject(element, ALT_RANGE, bucket);
               
               this.setCurrentAltitudeRange( range );
            }
            
        } // else we resolved the target    
    }

    /**
     * Accessor method to get the target AltitudeController of the 
     * MinMaxAltitudeCommand.
     * 
     * @return The target AltitudeControllerImpl if it exists and is unique,
     *         otherwise <code>null</code>.
     */
    public AltitudeControllerImpl getAltitudeController() {
        List targets = this.getTargets();
        // Zero targets or several targets give null, which makes execute() skip the controller. A
        // single target must be an AltitudeControllerImpl because of the cast.
        if( targets.size() != 1 ) {
            return( null );
        }

        AltitudeControllerImpl target
            = (AltitudeControllerImpl)( targets.get( 0 ) );

        return( target );
    }

    /**
     * Mutator method to set the target AltitudeController for
     * the MinMaxAltitudeCommand.
     * @param ac The AltitudeController to be associated 
     *           with this MinMaxAltitudeCommand.
     */
    public void setAltitudeController( AltitudeController ac ) {
        if( null != ac ) {
            this.addTarget( ac );
        }
    }

    /**
     * Accessor for getting the current altitude range.
     * 
     * @return the double range which the controller will use.
     */
    public JadeDoubleRange getCurrentAltitudeRange() {
        return this._range;
    }
    
    /**
     * Sets the range of altitudes described by <i>[alt0, alt1]</i> or
     * <i>[alt1, alt0]</i> and used by the specified controller.
     * 
     * @param range The range container of altitude values used by the controller.
     */
    public void setCurrentAltitudeRange( JadeDoubleRange range ) {
        this._range = range;
    }

    /**
     * Returns the units of this command which corresponds to the units
     * the {@link AltitudeController} is using in its {@link #execute()} method.
     * 
     * @return The unit that the controller will use 
     */
    public Unit getUnit() {
        return( _units );
    }
    
    /**
     * Sets the {@link Unit} that the controller will use in its {@link #execute()} method.
     * 
     * @param unit A unit to be associated with this command
     */
    public void setUnits( Unit unit ) {
        // Null is ignored, so units, once set, cannot be cleared through this method.
        if( null != unit ) {
            _units = unit;
        }
    }
    
    /*
     * @see Object#toString
     */
    public String toString() {
        return( "MinMaxAltitudeCommand" );
    }
    
    public Element toXML( Map bucket ) {
        Element ourElement = super.toXML( bucket );
        
        if( getAltitudeController() != null ) {
                // Records the controller id under the same name that resolveXMLObjectRefs
                // resolves.
                ourElement.setAttribute("AltitudeController", getAltitudeController().getId() );
        }
        
        if( getUnit() != null ) {
            ourElement.setAttribute( MinMaxAltitudeCommand.UNITS_ATTR,
                    getUnit().getSymbol() );
        }
        
        if( getCurrentAltitudeRange() != null ) {
        
            // The range is nested as a child element, which resolveXMLObjectRefs looks for under
            // the "JadeDoubleRange" name.
            ourElement.addContent( getCurrentAltitudeRange().toXML(bucket) );
        }
        
        return( ourElement );
    }
    
}
