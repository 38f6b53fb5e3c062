package edu.lorvalix.rap.jade.view.taf;

import edu.lorvalix.rap.jade.view.poi.POIXSectRenderer;
import edu.lorvalix.rap.util.transfer.CopySettings;

import java.util.logging.Logger;

/**
 * This class instructs a TDLCView to treat data as TAFs.
 * 
 */
public class TafsXSectRenderer extends POIXSectRenderer {

	/**
     * Logger instance
     */
	private static final Logger _log = Logger.getLogger(TafsXSectRenderer.class.getName());


    /**
     * Creates a copy of this renderer.
     *
     * @return a copy of this
     * @throws Exception failed during copy creation
     */
	@Override
    public Object copy(CopySettings settings) throws Exception {
    	return (TafsXSectRenderer) super.copy(settings);
    }
    
    /**
     * TAF-specific field and tool-tip renderers are installed after the superclass constructor, so
     * this cross-section draws TAF fields and TAF tool tips.
     */
    public TafsXSectRenderer() {
        super();
        setPOIRenderer(new TafFieldsRenderer());
        setToolTipRenderer(new TafToolTipRenderer());
   }
    
    


}
