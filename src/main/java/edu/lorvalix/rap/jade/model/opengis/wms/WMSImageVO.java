/*
 * An image value object that also carries the projected rectangle the image covers, set at
 * construction and readable via getBounds.
 */
package edu.lorvalix.rap.jade.model.opengis.wms;

import edu.lorvalix.rap.jade.model.dataaccess.DataDesc;
import edu.lorvalix.rap.jade.model.image.ImageVO;
import edu.lorvalix.rap.util.geo.ProjectedRect;

import java.awt.Image;
import java.util.logging.Logger;

public class WMSImageVO extends ImageVO
{
    private static final Logger _log =
        Logger.getLogger(WMSImageVO.class.getName());

    private ProjectedRect _bounds;

    public WMSImageVO (DataDesc desc, Image image, ProjectedRect bounds)
    {
        super(desc, image);
        _bounds = bounds;
    }

    public ProjectedRect getBounds ()
    {
        return _bounds;
    }
}
