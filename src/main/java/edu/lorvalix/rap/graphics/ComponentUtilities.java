package edu.lorvalix.rap.graphics;

import java.awt.Component;
import java.awt.Frame;

/**
 * Component utilities
 */
public class ComponentUtilities {

    /**
     * Get the top level parent for this component
     * @param component the component to start
     * @return the parent
     */
    public static Frame getTopLevelParent( Component component ) {
        // Climbs to the root of the containment tree; null is returned when that root is not a
        // Frame.
        Component comp = component;
        
        while( comp.getParent() != null ) comp = comp.getParent();

        if( comp instanceof Frame ) return((Frame) comp);
        
        return( null );
    }

}
