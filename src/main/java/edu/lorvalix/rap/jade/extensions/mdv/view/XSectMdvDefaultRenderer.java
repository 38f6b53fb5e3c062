package edu.lorvalix.rap.jade.extensions.mdv.view;

import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.TransferException;
import edu.lorvalix.rap.jade.view.renderer.CompositeDataLayerRenderer;
import edu.lorvalix.rap.jade.view.util.ContourGridCSGroup;
import edu.lorvalix.rap.util.transfer.CopySettings;
import edu.lorvalix.rap.util.viewConfig.CSGroup;
import edu.lorvalix.rap.util.viewConfig.ConfigException;

import java.util.Map;
import java.util.logging.Logger;

import org.jdom.Element;

/**
 *  Renders cross-section MdvDataLayers in pre-configured style (colorfilled grid data with contours).
 * <br>
 * Contains one XSectMdvGridRenderer instance for drawing grid data
 * and one XSectMdvContourRenderer instance for drawing contours.
 *
 */
public class XSectMdvDefaultRenderer extends CompositeDataLayerRenderer
{
    private static final Logger _log = Logger.getLogger(XSectMdvDefaultRenderer.class.getName());
    

    /**
     * Constructor.
     */
    public XSectMdvDefaultRenderer ()
    {
        super();
        // The grid child is added before the contour child, so the child list holds them in that
        // order.
        addChildRenderers();
    }

    /**
     * Constructor for use transferring.
     *
     * @param copyOfThis
     * @throws Exception
     */
    public XSectMdvDefaultRenderer( XSectMdvDefaultRenderer copyOfThis, CopySettings settings )
            throws Exception
    {
        // Child renderers are not added again here. They come from the copied instance through the
        // superclass constructor.
        super( copyOfThis, settings );
    }



    protected void addChildRenderers()
    {
        addChildRenderer(new XSectMdvGridRenderer ());
        addChildRenderer(new XSectMdvContourRenderer ());
    }

    public CSGroup getCSGroup ()
    {
        // The group is created lazily on first access. If creation throws, null is returned and
        // the next call tries again.
        if(null==super.getCSGroup())
        {
            try
            {
                CSGroup ourGroup = new ContourGridCSGroup();
                // save a local copy of that state.
                ourGroup.cacheState();
                setCSGroup(ourGroup);
            }
            catch (ConfigException ce)
            {
                _log.warning(
                        "MdvGridRenderer.getCSGroup: Cannot create ContourGridCSGroup:\n" + ce);
            }
        }
        return super.getCSGroup();
    }

    /**
     * Transfer method
     *
     * @param copySettings instructions on how to do the copy
     * @return deep copy of "this"
     */
    public Object copy (CopySettings copySettings) throws Exception
    {

        XSectMdvDefaultRenderer copyOfThis = null;
        try
        {
            // copy constructor
            copyOfThis = new XSectMdvDefaultRenderer (this, copySettings);

            // A null copySettings skips jam id initialization and leaves the copy as built.
            if(null!=copySettings&&copySettings.isValueTrue("key_GenerateJamId"))
            {
                // initialize the jamId
                JadeXMLUtils.initInBucket(copyOfThis, getJAMId());
            }
            return copyOfThis;
        }
        catch (Exception e)
        {
            // Any failure during the copy is rethrown as a TransferException carrying this
            // renderer's id.
            throw new TransferException("Could not copy DefaultMdvRenderer " + getId() + ": " + e);
        }
    }



    public void resolveXMLObjectRefs ( Element element, Map bucket ) throws Exception
    {
        // Remove the default child renderers when the element specifies its own
        // child renderers, so those are used instead of the defaults.
        if ( ! element.getChildren("DataLayerRenderer").isEmpty() )
        {
            // user has specified custom renderers, so remove the defaults
            removeAllChildRenderers();
        }
        // The defaults are removed before the superclass resolves references, so the children
        // named in the element are not added alongside them.
        super.resolveXMLObjectRefs(element, bucket);
    }


}
