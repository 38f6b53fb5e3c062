/*
 * Tooltip renderer that uses the object itself as the text when it is a String and passes any
 * other object to the superclass for its text.
 */
package edu.lorvalix.rap.jade.view.renderer;

import edu.lorvalix.rap.util.transfer.CopySettings;

import java.awt.Font;
import java.util.logging.Logger;

public class SimpleToolTipRenderer extends ToolTipRendererTextImpl
{
    private static final Logger _log =
        Logger.getLogger(SimpleToolTipRenderer.class.getName());


    public SimpleToolTipRenderer()
    {
    }
    public SimpleToolTipRenderer( Font font )
    {
        super( font );
    }

    public Object copy( CopySettings settings ) throws Exception
    {
        return super.copy( settings );
    }

    public String getToolTipText(Object textString)
    {
        if ( textString instanceof String)
            return (String) textString;
        else
            return super.getToolTipText(textString);
    }

}
