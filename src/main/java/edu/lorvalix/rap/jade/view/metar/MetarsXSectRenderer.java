package edu.lorvalix.rap.jade.view.metar;

import edu.lorvalix.rap.jade.view.poi.POIXSectRenderer;
import edu.lorvalix.rap.util.transfer.CopySettings;

import java.util.logging.Logger;

/**
 * MetarsXSectRenderer is a POIXSectRenderer that uses a
 * MetarADDSFlightCatXSectRenderer for rendering METAR POIs and also uses a
 * MetarADDSToolTipRenderer for ToolTips.
 */
public class MetarsXSectRenderer extends POIXSectRenderer {

    private static final Logger _log = Logger.getLogger(MetarsXSectRenderer.class.getName());

    /**
     * Sets up flight category rendering with major station names shown, and ADDS-style tool tips.
     */
    public MetarsXSectRenderer() {

	// use the flight category XSect Renderer
	MetarADDSFlightCatXSectRenderer renderer =
	    new MetarADDSFlightCatXSectRenderer();

	// show the station names.
	renderer.setShowMajorStationNames(true);

	setPOIRenderer(renderer);
	setToolTipRenderer(new MetarADDSToolTipRenderer());

    }

    @Override
    public Object copy(CopySettings copySettings)
	throws Exception {
	// The cast requires super.copy to return a MetarsXSectRenderer, otherwise it throws
	// ClassCastException.
	return (MetarsXSectRenderer) super.copy(copySettings);
    }

}
