/*
 * Assigns the configured cross-section path to each visited XSectDataLayer, while every newly
 * registered layer of any type produces a visited event. setPath must be called first; until then
 * the path is null and layers pass unchanged.
 */
package edu.lorvalix.rap.jade.controller.visitor;

import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.model.xsect.XSectDataLayer;
import edu.lorvalix.rap.jade.model.xsect.XSectPath;
import edu.lorvalix.rap.util.log.RapLogLevel;

import java.util.logging.Logger;

public class ChangeXSectVisitor extends Visitor
{
    private static final Logger _log =
    Logger.getLogger(ChangeXSectVisitor.class.getName());

    private XSectPath _xsectPath;


    public XSectPath getPath()
    {
        return _xsectPath;
    }


    public void setPath( XSectPath path )
    {
        if( path == null )
        {
            throw ( new NullPointerException( "Cannot pass null path in " +
                "ChangeXSectVisitor.setPath()." ) );
        }
        _xsectPath = path;
    }


    public void visitDataLayer( DataLayer dataLayer )
    {
        if( !register( dataLayer ) ) return;

        // Short-circuit evaluation occurs!
        if( dataLayer instanceof XSectDataLayer && _xsectPath != null )
        {
            XSectDataLayer xsectLayer = (XSectDataLayer) dataLayer;

            visitXSectDataLayer( xsectLayer );
            fireDataLayerVisitedEvent( new VisitorEvent(this, dataLayer) );
            return;
        }
        fireDataLayerVisitedEvent( new VisitorEvent(this, dataLayer) );
    }


    protected void visitXSectDataLayer( XSectDataLayer xsectLayer )
    {
        try
        {
            // A failure is logged without the layer id and swallowed, so the event still fires.
            xsectLayer.setPath( _xsectPath );
        }
        catch( Throwable t )
        {
            _log.log( RapLogLevel.DVLPR_WARNING, "Could not set path " +
                      "on XSectDataLayer in ChangeXSectVisitor." +
                      "visitXSectDataLayer() " );
        }
    }


    public String toString()
    {
        return "ChangeXSectVisitor's xsectpath = " + _xsectPath;
    }
}
