/*
 * Adds only a fixed display name and copy support to SimpleDataLayer. copy goes through the
 * protected copy constructor and can register the duplicate under this layer's JAM id.
 */
package edu.lorvalix.rap.jade.model.skewT;

import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.TransferException;
import edu.lorvalix.rap.jade.model.SimpleDataLayer;
import edu.lorvalix.rap.util.transfer.CopySettings;
import edu.lorvalix.rap.util.transfer.Copyable;

import java.util.logging.Logger;

public class SkewTAxesDataLayer
    extends SimpleDataLayer 
    implements Copyable
{
    private static final Logger _log = Logger
            .getLogger(SkewTAxesDataLayer.class.getName());

    public static final String DEFAULT_DISPLAY_NAME = "SkewT Axes";

    public SkewTAxesDataLayer() {
        setDisplayName(DEFAULT_DISPLAY_NAME);
    }

    protected SkewTAxesDataLayer(final SkewTAxesDataLayer layer, final CopySettings settings )
        throws Exception
    {
       super( layer, settings );
    }

   /**
    * Registration happens only for non-null settings whose key_GenerateJamId value is true. Any
    * failure, including one from the superclass copy constructor, is rethrown as a
    * TransferException carrying this layer's id.
    */
   public Object copy(CopySettings settings) throws  TransferException {
     
        SkewTAxesDataLayer copy = null;
       try {
            copy = new SkewTAxesDataLayer(this,
                    settings);
            boolean generateId = (settings != null && settings
                    .isValueTrue("key_GenerateJamId"));
            if (generateId) {
                JadeXMLUtils.initInBucket(copy, getJAMId());
            }
            return copy;
        }
        catch (Exception e) {
            throw new TransferException("SkewTAxesDataLayer "
                    + getId() + " could not be copied: " + e);

        }
    }
}
