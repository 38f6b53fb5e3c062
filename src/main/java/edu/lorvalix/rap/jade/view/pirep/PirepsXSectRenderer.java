package edu.lorvalix.rap.jade.view.pirep;

import edu.lorvalix.rap.jade.view.poi.POIXSectRenderer;
import edu.lorvalix.rap.util.transfer.CopySettings;

/** PirepsXSectRenderer - responsible for rendering from a list of Pirep objects */
public class PirepsXSectRenderer extends POIXSectRenderer {
    // CONSTRUCTORS
    public PirepsXSectRenderer() {
        // The base class draws with whichever POI renderer and tool tip renderer are set here, so
        // these choose how pireps look and what their tool tips show.
        setPOIRenderer(new PirepDatatypeRenderer());
        setToolTipRenderer(new PirepDatatypeToolTipRenderer());
    }

    // METHODS
    public Object copy(CopySettings settings) throws Exception {
        return (PirepsXSectRenderer) super.copy(settings);
    }
}
