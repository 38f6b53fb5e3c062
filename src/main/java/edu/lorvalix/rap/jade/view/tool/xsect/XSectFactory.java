/*
 * Builds a cross-section view for a parent DataLayerView by chaining four mapping factories: one
 * for views, data layers, retrievers and finders. createXSectDataLayerView tries each step's
 * custom mapping first and fills any gap from the next factory. It then wires the new data layer,
 * retriever and finder to the parent's counterparts. Any of the four factories can be replaced by
 * id during XML reference resolution, and toXML writes back the id of each one that has a
 * non-empty id.
 */
package edu.lorvalix.rap.jade.view.tool.xsect;

import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.model.dataaccess.DataDescFinderIF;
import edu.lorvalix.rap.jade.model.dataaccess.InvalidFinderException;
import edu.lorvalix.rap.jade.model.dataaccess.InvalidRetrieverException;
import edu.lorvalix.rap.jade.model.dataaccess.Retriever;
import edu.lorvalix.rap.jade.model.xsect.XSectDataLayer;
import edu.lorvalix.rap.jade.model.xsect.XSectRetriever;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.DataLayerViewFactoryXMLImpl;
import edu.lorvalix.rap.util.log.LoggerUtils;

import java.util.Map;
import java.util.logging.Logger;

import org.jdom.Attribute;
import org.jdom.Element;

public class XSectFactory extends DataLayerViewFactoryXMLImpl {

    private static final Logger _log =
            Logger.getLogger( XSectFactory.class.getName() );
    
    public static final String XSECT_FACTORY_ELEMENT = "XSectFactory";
    public static final String XSECT_RETRIEVER_FACTORY_ID = "xsectRetrieverFactoryId";
    public static final String XSECT_FINDER_FACTORY_ID = "xsectFinderFactoryId";
    public static final String XSECT_DATA_LAYER_FACTORY_ID = "xsectDataLayerFactoryId";
    public static final String XSECT_DATA_LAYER_VIEW_FACTORY_ID
            = "xsectDataLayerViewFactoryId";

    /**
     * Logged when no cross-section data layer or retriever can be found for a parent.
     */
    public static final String INCOMPLETE_DL_MAPPING_MSG =
        "Could not find any XSect mapping for DataLayer: ";
    public static final String INCOMPLETE_RETRIEVER_MAPPING_MSG =
        "Could not find any XSect mapping for Retriever: ";
    
    /**
     * Default factory instances. resolveXMLObjectRefs replaces each one that the XML element names
     * by id.
     */
    private XSectDataLayerViewFactory _viewFactory = new XSectDataLayerViewFactory();
    private XSectDataLayerFactory _dataLayerFactory = new XSectDataLayerFactory();
    private XSectRetrieverFactory _retrieverFactory = new XSectRetrieverFactory();
    private XSectFinderFactory _finderFactory = new XSectFinderFactory();
    
    public XSectFactory() {
        super();
    }
    
    public XSectDataLayerViewFactory getDataLayerViewFactory() {
        return _viewFactory;
    }
    
    public XSectDataLayerFactory getDataLayerFactory() {
        return _dataLayerFactory;
    }
    
    public XSectRetrieverFactory getRetrieverFactory() {
        return _retrieverFactory;
    }
    
    public XSectFinderFactory getFinderFactory() {
        return _finderFactory;
    }
    
    /**
     * Returns null for a null parent, for a parent with no data layer mapping, or for one with no
     * retriever mapping. Throws IncompleteXSectMappingException when the mapped layer already
     * holds a retriever that is not an XSectRetriever. Failures in setting the retriever or the
     * finder are only logged, and the view is still returned.
     */
    public XSectDataLayerView createXSectDataLayerView( DataLayerView parentDLV )
    throws InstantiationException, IllegalAccessException, IncompleteXSectMappingException {
        if ( parentDLV == null ) {
            return null;
        }
        DataLayer parentDataLayer = parentDLV.getDataLayer();

        // The view factory may supply a data layer together with the view. The data layer factory
        // is asked only when it does not.
        XSectDataLayerView xsectView = createDataLayerViewFromMapping( parentDLV );
        XSectDataLayer xsectDataLayer = (XSectDataLayer) xsectView.getDataLayer();
        if ( xsectDataLayer == null ) {
            // custom mapping does not exist, check XSectDataLayer factory
            xsectDataLayer = createDataLayerFromMapping( parentDataLayer );
        }
        
        if ( xsectDataLayer == null ) {
            _log.fine( getId() + ": "
                    + INCOMPLETE_DL_MAPPING_MSG + parentDataLayer.getId());
            return null;
        }

        // The factory-made layer is attached only if the view brought none. Either way, the layer
        // is then given its parent data layer.
        if ( xsectView.getDataLayer() == null ) {
            xsectView.setDataLayer((DataLayer) xsectDataLayer );
        }
        ((XSectDataLayer) xsectView.getDataLayer()).setParentDataLayer( parentDataLayer );
        
        // A retriever already on the layer takes priority but must be an XSectRetriever. Otherwise
        // the retriever factory maps one from the parent's retriever, which may be null.
        Retriever ret = ((DataLayer) xsectDataLayer).getRetriever();
        if ( ret != null && ! ( ret instanceof XSectRetriever )) {
            throw new IncompleteXSectMappingException( 
                    ret.getClass().getName() + " with id " + ret.getId()
                    + " not instance of XSectRetriever.  Problem Retriever set on "
                    + ((DataLayer) xsectDataLayer).getId());
        }
        XSectRetriever xsectRetriever = (XSectRetriever) ret;
        Retriever parentRetriever = parentDataLayer.getRetriever();
        if ( xsectRetriever == null ) {
            // custom mapping does not exist, check XSectRetriever factory
            xsectRetriever = createRetrieverFromMapping( parentRetriever );
        }

        if ( xsectRetriever == null ) {
            _log.warning( getId() + ": " +
                    INCOMPLETE_RETRIEVER_MAPPING_MSG +
                    ( parentRetriever == null ? "null" : parentRetriever.getClass().getName()));
            return null;
        }
        
        // A rejected retriever is logged and skipped, and the method still goes on to link the
        // parent retriever and the finder.
        try {
            ((DataLayer) xsectDataLayer).setRetriever( xsectRetriever );
        }
        catch ( InvalidRetrieverException ire ) {
            LoggerUtils.logStackTrace( _log, ire );
        }
        
        // The cross-section retriever keeps the parent layer's retriever as its parent.
        xsectRetriever.setParentRetriever( parentDataLayer.getRetriever());

        DataDescFinderIF parentFinder = parentDataLayer.getDataDescFinder();
        // The finder is optional: with no mapping, the layer keeps whatever finder it already had.
        DataDescFinderIF xsectFinder = createFinderFromMapping( parentFinder );
        if ( xsectFinder != null ) {
            try {
                ((DataLayer) xsectDataLayer).setDataDescFinder( xsectFinder );
            } catch (InvalidFinderException e) {
                LoggerUtils.logStackTrace( _log, e );
            }
        }

        return xsectView;
    }
    
    /**
     * Each helper delegates to one mapped factory and casts its result, passing a null result
     * straight through.
     */
    private DataDescFinderIF createFinderFromMapping( DataDescFinderIF parentFinder ) {
        return (DataDescFinderIF) _finderFactory.createTarget( parentFinder );
    }

    private XSectRetriever createRetrieverFromMapping( Retriever parentRetriever ) {
        return (XSectRetriever) _retrieverFactory.createTarget( parentRetriever );
    }
    
    private XSectDataLayer createDataLayerFromMapping( DataLayer parentDataLayer ) {
        return (XSectDataLayer) _dataLayerFactory.createTarget( parentDataLayer );
    }
    
    private XSectDataLayerView createDataLayerViewFromMapping( DataLayerView parentDLV ) {
        return (XSectDataLayerView) _viewFactory.createTarget( parentDLV );
    }
    
    /**
     * @param element element from config file being parsed
     */
    public void resolveXMLObjectRefs( final Element element, final Map bucket ) throws Exception {
        // After the base resolution, each factory id attribute that is present swaps in the
        // matching object from the bucket, cast to that factory's type. Missing attributes keep
        // the current factory.
        super.resolveXMLObjectRefs( element, bucket );

        // 0) resolve XSectDataLayerViewFactory
        Attribute dlvFactoryIdAttr = element.getAttribute( XSECT_DATA_LAYER_VIEW_FACTORY_ID );
        if ( dlvFactoryIdAttr != null ) {
            _viewFactory = (XSectDataLayerViewFactory) JadeXMLUtils.getObjectOfClass(
                    dlvFactoryIdAttr, bucket, XSectDataLayerViewFactory.class, element );
        }

        // 1) resolve XSectDataLayerFactory
        Attribute dlFactoryIdAttr = element.getAttribute( XSECT_DATA_LAYER_FACTORY_ID );
        if ( dlFactoryIdAttr != null ) {
            _dataLayerFactory = (XSectDataLayerFactory) JadeXMLUtils.getObjectOfClass(
                    dlFactoryIdAttr, bucket, XSectDataLayerFactory.class, element );
        }
        
        // 2) resolve XSectRetrieverFactory
        Attribute retrieverFactoryIdAttr = element.getAttribute( XSECT_RETRIEVER_FACTORY_ID );
        if ( retrieverFactoryIdAttr != null ) {
            _retrieverFactory = (XSectRetrieverFactory) JadeXMLUtils.getObjectOfClass(
                    retrieverFactoryIdAttr, bucket, XSectRetrieverFactory.class, element );
        }
        
        // 3) resolve XSectFinderFactory
        Attribute finderFactoryIdAttr = element.getAttribute( XSECT_FINDER_FACTORY_ID );
        if ( finderFactoryIdAttr != null ) {
            _finderFactory = (XSectFinderFactory) JadeXMLUtils.getObjectOfClass(
                    finderFactoryIdAttr, bucket, XSectFinderFactory.class, element );
        }
    }
    
    public String getXMLElementName() {
        return XSECT_FACTORY_ELEMENT;
    }

    /**
     * Built with JadeXMLUtils.toXML instead of the superclass. It then adds one id attribute for
     * each factory whose id is not empty, so resolveXMLObjectRefs can restore those factories.
     */
    public Element toXML( Map bucket ) {
        Element element = JadeXMLUtils.toXML( this, getXMLElementName(),
                getClass().getName(), getId(), getJAMId());
        if ( null == element ) {
            return null;
        }
        if ( ! _viewFactory.getId().equals( "" )) {
            element.setAttribute( XSECT_DATA_LAYER_VIEW_FACTORY_ID, _viewFactory.getId());
        }
        if ( ! _dataLayerFactory.getId().equals( "" )) {
            element.setAttribute( XSECT_DATA_LAYER_FACTORY_ID, _dataLayerFactory.getId());
        }
        if ( ! _retrieverFactory.getId().equals( "" )) {
            element.setAttribute( XSECT_RETRIEVER_FACTORY_ID, _retrieverFactory.getId());
        }
        if ( ! _finderFactory.getId().equals( "" )) {
            element.setAttribute( XSECT_FINDER_FACTORY_ID, _finderFactory.getId());
        }
        return element;
    }
}
