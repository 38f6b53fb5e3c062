/*
 * Handles MDV topography layers by reusing everything in MdvLayerHandler and only supplying an
 * MdvTopoDataLayer as the layer to build.
 */
package edu.lorvalix.rap.jadeite.extensions.handlers;

import edu.lorvalix.rap.jade.extensions.mdv.model.MdvDataLayer;
import edu.lorvalix.rap.jade.extensions.mdv.model.MdvTopoDataLayer;

import java.util.logging.Logger;

import org.jdom.Element;

/**
 * <code>MdvTopoFileLayerHandler</code>
 *
 *
 */

public class MdvTopoFileLayerHandler extends MdvLayerHandler {

    private static final String HELP_TEXT = "";
    
    public static final Logger _log = Logger.getLogger(MdvTopoFileLayerHandler.class.getName());

    @Override
    public String getHelpText() {
        return HELP_TEXT;
    }

    /**
     * Each call returns a new MdvTopoDataLayer; the element is not consulted.
     */
    protected MdvDataLayer createMdvDataLayer(Element exEl) throws Exception {
        MdvTopoDataLayer layer = new MdvTopoDataLayer();
        return layer;
    }

}
