package edu.lorvalix.rap.jade.controller.command;

import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.controller.AltitudeController;
import edu.lorvalix.rap.jade.util.JadeDoubleRange;
import edu.lorvalix.rap.util.dataWrapper.DoubleRange;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.unit.Unit;
import edu.lorvalix.rap.util.unit.UnitConverter;
import edu.lorvalix.rap.util.unit.UnitManager;

import java.util.Map;
import java.util.logging.Logger;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * Sets a current altitude range on one AltitudeController target. When a Units value is set and
 * differs from the controller's units, the range is converted into the controller's units before
 * it is applied.
 */
public class CurrentAltitudeCommand extends JadeCommand
{
  //the logging class
  private static final Logger _log = Logger.getLogger( CurrentAltitudeCommand.class.getName() );

  private static final String UNITS_ATTR = "Units";

  //the range to set on the controller
  private JadeDoubleRange _range = null;

  //the units for _range
  private Unit _units = null;

  /** 
   * this constructor is only used to execute commands
   * read in from an XML file; USE AT YOUR OWN RISK.
   */
  public CurrentAltitudeCommand()
  {
  }

  /**
   * Constructs a command to set an altitude range on an altitude 
   * controller.  The range is assumed to already be in the
   * AltitudeController's current units.
   */
  public CurrentAltitudeCommand( AltitudeController ctrl, JadeDoubleRange range )
  {
    // log error and return
    if ( ctrl == null || range == null )
    {
      StringBuffer msg = new StringBuffer();
      msg.append( "CurrentAltitudeCommand( AltitudeController, JadeDoubleRange ) " );
      msg.append( "constructor received a null AltitudeController or JadeDoubleRange parameter." );
      _log.severe( msg.toString() );
      return;
    }
    _range = range;

    addTarget( ctrl );
  }


  /*******************************************************
   * 
   * Required methods for Command interface
   * 
   ********************************************************/

  /** execute the command */
  public void execute()
  {
    // This stays the unconverted range when no unit is set or when the units already match. In
    // both of those cases the range is applied as given; if conversion throws, nothing is applied.
    DoubleRange rangeToUse = _range;
    // Handle range unit conversions.
    if ( getUnit() != null && getAltitudeController() != null )
    {
      try
      {
        UnitManager unitManager = JAMLocator.getJAMLocator().
            getJAM( getJAMId() ).getUnitManager();

        Unit toUnits = getAltitudeController().getUnits();
        if ( !getUnit().equals( toUnits ) )
        {
          UnitConverter converter = UnitConverter.createConverter( getUnit(), toUnits );
          // The converted copy is a new DoubleRange, so _range itself is never altered and the
          // command can run again with the same input. Each endpoint is converted on its own; for
          // example, feet to meters maps 0..10000 to 0..3048.
          DoubleRange convertedRange = new DoubleRange();
          convertedRange.setStart( converter.convert( _range.getStart() ) );
          convertedRange.setEnd( converter.convert( _range.getEnd() ) );
          rangeToUse = convertedRange;
        }
      }
      catch ( Exception exc )
      {
        _log.log( RapLogLevel.SEVERE, 
          "CurrentAltitudeCommand: execute could not convert Units." );
        return;
      }
    }

    AltitudeController ctrl = getAltitudeController();
    // This is null unless there is exactly one target, and then the command has no effect.
    if ( ctrl != null )
    {
      // If altitude controller's units differ from the units of the range
      // we just read, then we need to turn off snapping so we don't scew
      // up the submitted values.
      if ( getUnit() != null && !getUnit().equals( getAltitudeController().getUnits() ) )
        ctrl.setSnapping( false );
      // Snapping is switched off before the range is set, and only when the units differ. Nothing
      // here turns it back on.
      ctrl.setCurrentAltitudeRange( rangeToUse );
    }
  }


  /**
   * This method sets the target altitude axis controller and the 
   * altitude range on that controller.  This method is only used by 
   * JadeCommand read in from an XML file.
   */
  public void resolveXMLObjectRefs( Element commandElement, Map bucket ) throws Exception
  {
    super.resolveXMLObjectRefs( commandElement, bucket );

    // Set the AltitudeController
    AltitudeController ctrl = (AltitudeController) JadeXMLUtils.resolveReferencedObject( commandElement, "AltitudeController", bucket );
    // Without a controller, the units and range in the element are never read.
    if ( ctrl == null )
    {
      StringBuffer msg = new StringBuffer();
      msg.append( "CurrentAltitudeCommand: resolveXMLObjectRefs received a null " );
      msg.append( "AltitudeController element; therefore wont execute." );
      _log.severe( msg.toString() );
      return;
    }
    // This adds a target instead of replacing one. A second controller makes getAltitudeController
    // return null and turns execute into a no-op.
    setAltitudeController( ctrl );


    // Set the current units.  Optional attribute, so not fatal if not present.
    Attribute currUnitsAttr = commandElement.getAttribute( UNITS_ATTR );
    if ( currUnitsAttr == null )
    {
      StringBuffer msg = new StringBuffer();
      msg.append( "CurrentAltitudeCommand: resolveXMLObjectRefs does not " );
      msg.append( "have an optional Units attribute." );
      _log.log( RapLogLevel.WARNING, msg.toString() );
    }
    else
    {
      String unitSymbol = currUnitsAttr.getValue();
      try
      {
        UnitManager unitManager = JAMLocator.getJAMLocator().getJAM( getJAMId() ).getUnitManager();
        // setUnits ignores null, so a null lookup result leaves any earlier unit in place.
        Unit unit = unitManager.getUnit( unitSymbol );
        setUnits( unit );
      }
      catch ( Exception exc )
      {
        _log.log( RapLogLevel.SEVERE, 
          "CurrentAltitudeCommand: resolveXMLObjectRefs could not read/set Units." );
        throw exc;
      }
    }

    // Set the altitude range.  Fatal if not present.
    Element altRangeElem = commandElement.getChild( "JadeDoubleRange" );
    if ( altRangeElem == null )
    {
      StringBuffer msg = new StringBuffer();
      msg.append( "CurrentAltitudeCommand: resolveXMLObjectRefs received a null " );
      msg.append( "JadeDoubleRange element." );
      _log.severe( msg.toString() );
      return;
    }

    JadeDoubleRange range =
        (JadeDoubleRange)JadeXMLUtils.resolveReferencedObject( commandElement, 
          "JadeDoubleRange", bucket );

    setCurrentAltitudeRange( range );
  }


  /*********************************************************
   * 
   * CurrentAltitudeCommand methods
   * 
   *********************************************************/

  /**
   * We assume our target is only 1.  Returns null if our target count 
   * is != 1.
   * 
   * @return AltitudeController the target altitude axis controller
   */
  public AltitudeController getAltitudeController()
  {
    // Zero targets (the constructor rejected a null) and more than one target both give null.
    if ( getTargets().size() != 1 )
    {
      return null;
    }
    return (AltitudeController)getTargets().get( 0 );
  }

  /**
   *  Sets the target altitude axis controller
   *
   * @param ac The new altitudeController value
   */
  public void setAltitudeController( AltitudeController ac )
  {
    if ( ac != null )
      addTarget( ac );
  }

  /**
   * Returns the range to commit.
   *
   * @return JadeDoubleRange
   */
  public JadeDoubleRange getCurrentAltitudeRange()
  {
    return _range;
  }

  /**
   * Sets the new range to commit.
   *
   * @param range JadeDoubleRange
   */
  public void setCurrentAltitudeRange( JadeDoubleRange range )
  {
    _range = range;
  }

  /**
   * Returns the Unit associated with _range.
   * <p>
   * If non-null and it differs from the controller's units, the range
   * is converted into the controller's units on execute.
   *
   * @return Unit
   */
  public Unit getUnit()
  {
    return _units;
  }

  /**
   * Sets the Unit associated with _range.  A null value is ignored.
   *
   * @param units (may be null)
   */
  public void setUnits( Unit units )
  {
    // Because null is ignored, a unit can't be cleared once it has been set.
    if ( units != null )
      _units = units;
  }

  /** 
   * @return a string to identify this command
   */
  public String toString()
  {
    return "CurrentAltitudeCommand";
  }


  /** 
   * override toXML( Map ) so we can write out our extra fields
   */
  public Element toXML( Map objMap )
  {
    Element ourElement = super.toXML( objMap );

    if ( getAltitudeController() != null )
    {
      // These attributes are the ones resolveXMLObjectRefs reads back. The controller is stored by
      // id and resolved through the bucket.
      ourElement.setAttribute( "AltitudeController", getAltitudeController().getId() );
    }
    if ( getUnit() != null )
      ourElement.setAttribute( UNITS_ATTR, getUnit().getSymbol() );
    if ( getCurrentAltitudeRange() != null )
      ourElement.addContent( getCurrentAltitudeRange().toXML( objMap ) );

    return ourElement;
  }

}
