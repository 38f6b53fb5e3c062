/*
 * Assigns one Xform to one ViewSpaceCoordinator when executed. The two objects are given either
 * through the constructor, through the setters, or during XML loading, where resolveXMLObjectRefs
 * looks up each one by its id in the bucket. toXML writes the same two ids back as attributes.
 */
package edu.lorvalix.rap.jade.controller.command;

import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.xform.ViewSpaceCoordinator;
import edu.lorvalix.rap.jade.xform.Xform;

import java.util.Map;
import java.util.logging.Logger;

import org.jdom.Attribute;
import org.jdom.Element;

public class SetXFormCommand extends JadeCommand
{
    private static final Logger _log =
        Logger.getLogger( SetXFormCommand.class.getName() );

    public final static String XFORM_ATTR = "xform";
    public final static String VSC_ATTR = "vsc";

    public static final String SET_XFORM_COMMAND_ELEM = "SetXformCommand";

    private Xform _xform = null;
    private ViewSpaceCoordinator _vsc = null;

    public SetXFormCommand()    {
        super();
    }

    public SetXFormCommand( ViewSpaceCoordinator vsc, Xform xform ) {

        _xform = xform;
        _vsc = vsc;
    }


    public void execute() {

        // Both references are needed; if either is missing, execute does nothing.
        if ( _xform == null || _vsc == null ) {
            return;
        }
        _vsc.setXform( _xform );
    }

    public void setXform( Xform xform ) {
        _xform = xform;
    }

    public void setViewSpaceCoordinator( ViewSpaceCoordinator vsc ) {
        _vsc = vsc;
    }

    public void initFromXML( Element element, Map bucket ) throws Exception {
        super.initFromXML( element, bucket );
    }

    public void resolveXMLObjectRefs( Element element, Map bucket )
        throws Exception
    {
        super.resolveXMLObjectRefs( element, bucket );

        // Each reference is resolved on its own. A missing or unresolved id keeps whatever value
        // was set before, so a partial element can still leave the command unable to run.
        Attribute xFormAttr = JadeXMLUtils.getReqdAttribute( element, XFORM_ATTR );
        if ( xFormAttr != null ) {
            Xform xform = ( Xform ) bucket.get( xFormAttr.getValue() );
            if ( xform != null ) {
                setXform( xform );
            }
        }

        Attribute vscAttr = JadeXMLUtils.getReqdAttribute( element, VSC_ATTR );
        if ( vscAttr != null ) {
            ViewSpaceCoordinator vsc = (ViewSpaceCoordinator) bucket.get( vscAttr.getValue() );
            if ( vsc != null ) {
                setViewSpaceCoordinator( vsc );
            }
        }
    }

    public String toString() {
        // Returns the element-name constant rather than a description of the command's state.
        return SET_XFORM_COMMAND_ELEM;
    }

    public Element toXML( Map bucket ) {
        Element ourElement = super.toXML( bucket );
        // Only the references that are set get written, and they use the same attribute names that
        // resolveXMLObjectRefs reads.
        if ( _xform != null ) {
            ourElement.setAttribute( XFORM_ATTR, _xform.getId() );
        }
        if ( _vsc != null ) {
            ourElement.setAttribute( VSC_ATTR, _vsc.getId() );
        }
        return ourElement;
    }
}
