/*
 * Resizes images on data layers through reflection. Any layer class with a public
 * setImageSize(Integer, Integer) method is called with the stored width and height, with no shared
 * interface needed. The size comes from the constructor or setImageSize; the no-arg constructor
 * leaves both at 0.
 */
package edu.lorvalix.rap.jade.controller.visitor;

import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.util.log.LoggerUtils;
import edu.lorvalix.rap.util.log.RapLogLevel;

import java.lang.reflect.Method;
import java.util.logging.Logger;

public class ChangeImageSizeVisitor extends Visitor
{
    private static final Logger _log =
    Logger.getLogger(ChangeImageSizeVisitor.class.getName());

    /**
     * The name is looked up by reflection, so renaming the layer method stops resizing without a
     * compile error.
     */
    public static final String SET_IMAGE_SIZE_METHOD = "setImageSize";

    /**
     * There is no range check; both values default to 0 until set.
     */
    private int _width;
    private int _height;


    public ChangeImageSizeVisitor()
    {
    }


    public ChangeImageSizeVisitor( int width, int height )
    {
        setImageSize( width, height );
    }


    public void setImageSize( int width, int height )
    {
        _width = width;
        _height = height;
    }


    public void visitDataLayer( DataLayer dataLayer )
    {
        if( !register( dataLayer ) ) return;
        Method setImageSizeMethod = null;

        try
        {
            // The types must be the Integer wrapper class exactly; a layer declaring
            // setImageSize(int, int) is not matched by getMethod and is skipped.
            Class[] paramsClasses =
                new Class[]
                {
                Integer.class, Integer.class};


            // getMethod finds only public methods, inherited ones included.
            setImageSizeMethod = dataLayer.getClass().getMethod( SET_IMAGE_SIZE_METHOD, paramsClasses );
        }
        catch( Exception e )
        {
            // The layer has no usable setImageSize method; skip it.
            fireDataLayerVisitedEvent( new VisitorEvent(this, dataLayer) );
            return;
        }


        if( setImageSizeMethod != null )
        {
            try
            {
                Object[] params =
                    new Object[]
                    {
                    new Integer( _width ), new Integer( _height )};

                // Invoke failures, including exceptions thrown inside the layer's method, are
                // logged with a stack trace, and the event still fires.
                setImageSizeMethod.invoke( dataLayer, params );
            }
            catch( Exception e )
            {
                _log.log( RapLogLevel.DVLPR_WARNING,
                          "ChangeImageSizeVisitor.visitDataLayer() got an exception when invoking "
                          + "setImageSize( Integer width, Integer height )  on the dataLayer "
                          + dataLayer.getDisplayName()
                          + ". Skipping layer, and exception follows ..." );

                LoggerUtils.logStackTrace( _log, e );
            }
        }
        fireDataLayerVisitedEvent( new VisitorEvent(this, dataLayer) );
    }

    public String toString()
    {
        return "ChangeImageSizeVisitor's width = " + _width + " height = " + _height;
    }
}
