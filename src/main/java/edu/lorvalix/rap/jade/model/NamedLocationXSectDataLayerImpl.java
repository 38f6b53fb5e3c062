/*
 * Adds a cross-section path to the named-location layer so that it can serve as an XSectDataLayer.
 * Setting the path revalidates the layer, and the altitude and parent methods are fixed no-ops.
 * Copies share the parent's location list but start without a path.
 */
package edu.lorvalix.rap.jade.model;

import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.TransferException;
import edu.lorvalix.rap.jade.model.xsect.XSectDataLayer;
import edu.lorvalix.rap.jade.model.xsect.XSectPath;
import edu.lorvalix.rap.util.log.LoggerUtils;
import edu.lorvalix.rap.util.transfer.CopySettings;
import edu.lorvalix.rap.util.unit.Unit;

import java.util.logging.Logger;

/**
 * Named location data layer that can be shown along a cross section path.
 */

public class NamedLocationXSectDataLayerImpl extends NamedLocationDataLayerImpl
        implements XSectDataLayer
{
    private static final Logger _log =
        Logger.getLogger( NamedLocationXSectDataLayerImpl.class.getName() );

    private XSectPath _xsectPath = null;

    public NamedLocationXSectDataLayerImpl()
    {
        super();
    }

    /** copy constructor */
    protected NamedLocationXSectDataLayerImpl(
            final NamedLocationXSectDataLayerImpl layer,
            final CopySettings settings ) throws Exception
    {
        // The path is not copied, so a copy has a null path until setPath is called.
        super( layer, settings );
    }

    public Object copy ( final CopySettings settings ) throws Exception
    {
        DataLayer copy = null;
        try {
            copy = new NamedLocationXSectDataLayerImpl( this, settings );
            if ((null != settings) &&
                (settings.isValueTrue("key_GenerateJamId")))
            {
                // initInBucket runs only when settings is non-null and key_GenerateJamId is true;
                // any failure becomes a TransferException.
                JadeXMLUtils.initInBucket(copy, getJAMId());
            }
            return copy;
        } catch( Exception e ) {
            throw new TransferException("NamedLocationXSectDataLayerImpl " +
                                        getId() +
                                        " could not be copied:\n" + e );
        }
    }

    /**
     * Descr: Sets the current path of the cross section.
     */
    public void setPath( XSectPath path )
    {
        // Null is accepted; the path is stored before revalidation, so listeners see the new path.
        _xsectPath = path;

        try
        {
            revalidateValueObject();
        }
        catch( Exception e )
        {
            _log.warning( "The NamedLocationXSectDataLayerImpl.setPath" +
                          "( XSectPath ) for layer " + getDisplayName() +
                          " with id = " + getId() +
                          " could not revalidateValueObject." );
            // A revalidation failure is logged and the new path is kept.
            LoggerUtils.logStackTrace( _log, e );
        }
    }

    /**
     * Descr: Returns the current path of the cross section.
     */
    public XSectPath getPath()
    {
	    return _xsectPath;
    }

    /**
     * The parent layer is ignored and always read back as null.
     */
    public void setParentDataLayer( final DataLayer layer ) { }

    public DataLayer getParentDataLayer() { return null; }

    /**
     * Altitude settings are ignored: the current altitude reads as NaN, the range as an empty
     * array and the units as null.
     */
    public void setCurrentAltitude( double altitude, Unit units ) { }

    public void setAltitudeIntervals( double[] intervals, Unit units ) { }

    public double getCurrentAltitude() { return Double.NaN; }

    public double[] getMinMaxAltitude() { return new double[ 0 ]; }	

    public Unit getAltitudeUnits() { return null; }
}
