package edu.lorvalix.rap.jadeite.appcore;

import edu.lorvalix.rap.jade.appcore.JAM;
import edu.lorvalix.rap.jade.appcore.JadeXMLizable;

import java.util.List;

import org.jdom.Element;

/**
 * Configuration handler. An element is routed to a handler when its name appears in that handler's
 * getHandledElementNames. Problems are reported as HandlerException.
 */
public interface JadeiteHandler extends JadeXMLizable
{
    /**
     * Name of the Jadeite Handler element
     */
    public static final String HANDLER_ELEM_NAME              = "Handler";
    /**
     * Attribute names a handler element uses to refer to controllers by id.
     */
    public static final String TIME_CONTROLLER_ID_ATTR        = "timeControllerId";
    public static final String TIME_ANIM_CONTROLLER_ID_ATTR   = "timeAnimationControllerId";

    /**
     * Implementations of this method should return a List of String instances that 
     * indicate the names of XML Elements this handler is able to operate on 
     * (i.e., it supports the handleElement method)
     * 
     * @return
     */
    public List<String> getHandledElementNames();
    
    /**
     * 
     * @param handledElement
     * @param jam
     * @param config
     * @throws HandlerException
     */
    public void handleElement(Element handledElement, JAM jam, JadeiteConfig config) 
            throws HandlerException;
    
    
    /**
     * Returns XML style help text that describes possible parameters
     * for this handler
     * 
     * @return
     */
    public String getHelpText();
    
}
