package edu.lorvalix.rap.jade.model;

import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.JadeXMLizable;
import edu.lorvalix.rap.jade.controller.ControllerEvent;
import edu.lorvalix.rap.jade.controller.TimeController;
import edu.lorvalix.rap.jade.controller.TimeControllerListener;
import edu.lorvalix.rap.jade.util.GenericMappedXMLPrototypeFactory;

import java.util.Map;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * A factory that makes {@link TimeSelectionStrategy}s for DataLayers.
 * Targets that are TimeControllerListeners are added as listeners to the
 * TimeController of this factory, if one is set.
 */
public class TimeSelectionStrategyFactory extends GenericMappedXMLPrototypeFactory
{

    // -----------------------------------------------------------
    // constants
    public static final String XML_ELEM_NAME = "TimeSelectionStrategyFactory";


    // -----------------------------------------------------------
    //static fields

    /**
     * The name of the attribute holding the id of the TimeController.
     */
    public static final String TIME_CONTROLLER_ID = "timeControllerId";


    // -----------------------------------------------------------
    //private fields

    /**
     * The TimeController for which this TimeSelectionStrategyFactory is
     * constructing objects - the correct TimeSelectionStrategy can
     * only be constructed if this knowledge is known because it depends
     * on which TimeController the DataLayers are listening to
     */
    private TimeController _timeController = null;


    // -----------------------------------------------------------
    // constructors

    public TimeSelectionStrategyFactory()
    {
        // Each source class maps to a single strategy class only.
        setAllowOnlySingleMappings( true );
        // Every DataLayer gets a ClosestBeforeTimeSelectionStrategy by default.
        addClassMapping( DataLayer.class, ClosestBeforeTimeSelectionStrategy.class );
    }


    // -----------------------------------------------------------
    // protected methods

    protected String[] getTargetIdPrefixAndPostfix()
    {
        // Target ids get an empty prefix and the postfix "_time_selection_strategy".
        return new String[]{ "", "_time_selection_strategy" };
    }


    // -----------------------------------------------------------
    // implementation of abstract methods

    /**
     * The created TimeSelectionStrategy has to be added as listener
     * to the TimeController, since this factory is bound to a TimeController
     * so it makes objects that use that TimeController.
     */
    public JadeXMLizable createTarget( JadeXMLizable source )
    {
        // Created by the generic mapping from the source class.
        JadeXMLizable target = super.createTarget( source );
        // Targets that are not TimeControllerListeners are returned without any registration.
        if ( target instanceof TimeControllerListener )
        {
            // Without a controller, the target is returned unregistered.
            if ( _timeController != null )
            {
                TimeControllerListener listener = ( TimeControllerListener ) target;
                _timeController.addTimeControllerListener( listener );
                // Sends the controller's current mode right away, so the new listener does not
                // wait for the next mode change.
                listener.modeChanged( new ControllerEvent( _timeController ) );
            }
        }
        return target;
    }

    /**
     * @see edu.lorvalix.rap.jade.appcore.JadeXMLizableFactory#getSourceClass()
     */
    public Class getSourceClass()
    {
        // Source objects are DataLayers.
        return DataLayer.class;
    }

    /**
     * @see edu.lorvalix.rap.jade.appcore.JadeXMLizableFactory#getTargetClass()
     */
    public Class getTargetClass()
    {
        // Target objects are TimeSelectionStrategies.
        return TimeSelectionStrategy.class;
    }


    /**
     * @see edu.lorvalix.rap.jade.appcore.JadeXMLizable#resolveXMLObjectRefs(Element,Map)
     */
    public void resolveXMLObjectRefs( Element element, Map bucket ) throws Exception
    {
        // Superclass references are resolved first.
        super.resolveXMLObjectRefs( element, bucket );

        Attribute timeControllerIdAttr =
            element.getAttribute( TIME_CONTROLLER_ID );
        // A missing attribute leaves the current controller, which may be null.
        if ( timeControllerIdAttr != null )
        {
            _timeController = ( TimeController ) JadeXMLUtils.
                              getObjectOfClass( timeControllerIdAttr,
                bucket,
                TimeController.class,
                element );
        }
    }

    /**
     * @see edu.lorvalix.rap.jade.appcore.JadeXMLizable#getXMLElementName()
     */
    public String getXMLElementName()
    {
        return XML_ELEM_NAME;
    }

    /**
     * <p>
     * @see edu.lorvalix.rap.jade.util.GenericXMLPrototypeFactory#toXML(Map bucket)
     */
    public Element toXML( Map bucket )
    {
        // Built with JadeXMLUtils from this factory's own name, class, id and JAMId.
        Element element = JadeXMLUtils.toXML( this, getXMLElementName(),
            getClass().getName(),
            getId(), getJAMId() );
        // Null from JadeXMLUtils is passed on without adding attributes.
        if ( null == element )
            return null;
        // The controller id is only written when it is not empty, so resolveXMLObjectRefs has an
        // id to look up.
        if ( _timeController != null && ( !_timeController.getId().equals( "" ) ) )
            element.setAttribute( TIME_CONTROLLER_ID, _timeController.getId() );
        return element;
    }
}
