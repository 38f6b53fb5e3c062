/*
 * Holds an area-forecast value object and turns its current lon/lat zoom area into a bounding-box
 * constraint map. The zoom area starts as a fixed four-corner box and is replaced through
 * setCurrentZoom, which revalidates the value object only when the new area differs from the old.
 * getConstraints reads that same field to produce MINLON, MINLAT, MAXLON and MAXLAT. copy builds a
 * new layer through the private copy constructor, which clones the source area, and turns any
 * failure into a TransferException. Data descriptors must be TemporalDataDesc instances, checked
 * after the superclass check.
 */
package edu.lorvalix.rap.jade.model.areaforecast;

import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.TransferException;
import edu.lorvalix.rap.jade.controller.ZoomWorldVisitable;
import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.model.dataaccess.DataDesc;
import edu.lorvalix.rap.jade.model.dataaccess.DataDescFinder;
import edu.lorvalix.rap.jade.model.dataaccess.InvalidDataDescException;
import edu.lorvalix.rap.jade.model.dataaccess.InvalidFinderException;
import edu.lorvalix.rap.jade.model.dataaccess.TemporalDataDesc;
import edu.lorvalix.rap.jade.model.dataaccess.ValueObject;
import edu.lorvalix.rap.util.geo.OrientedLonLatArea;
import edu.lorvalix.rap.util.log.LoggerUtils;
import edu.lorvalix.rap.util.misc.EqualsUtil;
import edu.lorvalix.rap.util.transfer.CopySettings;
import edu.lorvalix.rap.util.transfer.Copyable;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

/*
 * The AreaForecastDataLayer defines by constraints and filters an AreaForecastVO
 */
public class AreaForecastDataLayer extends DataLayer implements Copyable, ZoomWorldVisitable
{
   private static final Logger _log = Logger.getLogger(AreaForecastDataLayer.class.getName());

   public static final String DEFAULT_DISPLAY_NAME = "AreaForecasts";

   /**
    * Shared by setCurrentZoom and getConstraints. If setCurrentZoom is given null, this becomes
    * null and getConstraints returns an empty map.
    */
   protected OrientedLonLatArea _currentLonLatArea;

   /**
    * Construct a AreaForecastDataLayer with all the default values
    */
   public AreaForecastDataLayer()
   {
      setDisplayName(DEFAULT_DISPLAY_NAME);

      // Default area: lon -130 to -70, lat 25 to 90
      Point2D.Double[] corners = {new Point2D.Double(-130.0, 25.0), new Point2D.Double(-130.0, 90.0),
                                  new Point2D.Double(-70.0, 90.0), new Point2D.Double(-70.0, 25.0)};
      // The same corner array is passed as both constructor arguments.
      _currentLonLatArea = new OrientedLonLatArea(corners, corners);
   }

   private AreaForecastDataLayer(AreaForecastDataLayer rl, CopySettings settings) throws Exception
   {
      // The superclass constructor does not set this class's area field, so it is still null when
      // the next line runs.
      super(rl, settings);

      // The clone gives the copy its own area object rather than the source's reference. Because
      // the field is still null here, setCurrentZoom can take its change path and revalidate the
      // copy's value object.
      setCurrentZoom((OrientedLonLatArea) rl._currentLonLatArea.clone());
   }

   /* (non-Javadoc)
    * @see edu.lorvalix.rap.util.transfer.Copyable#copy(edu.lorvalix.rap.util.transfer.CopySettings)
    */
   public Object copy(CopySettings settings) throws TransferException
   {
      AreaForecastDataLayer copy = null;

      try {
         copy = new AreaForecastDataLayer(this, settings);

         // Only a non-null settings object whose key_GenerateJamId value is true makes the copy
         // get initialized with this layer's getJAMId() value.
         if (null != settings && settings.isValueTrue("key_GenerateJamId")) {
            JadeXMLUtils.initInBucket(copy, this.getJAMId());
         }
      }
      catch (Exception e) {
         // Any exception from the copy constructor or the id step ends up here. It is folded into
         // the message text, not attached as a cause.
         throw new TransferException("AreaForecastDataLayer " + this.getId() + " could not be copied: " + e);
      }

      return copy;
   }

   public AreaForecastVO getAreaForecastsVO()
   {
      // Throws ClassCastException if the stored value object is of another type.
      return (AreaForecastVO) getValueObject();
   }

   /**
    * Overrides this method so that AreaForecastDataLayers can use an AreaForecastVO. Overriding the method declaration
    * is necessary for AreaForecastDataLayers to use a non-method-signature-based MVC layout.
    *
    * @return the AreaForecastVO model.
    */
   public ValueObject getValueObject()
   {
      return super.getValueObject();
   }

   /**
    * Overrides this method so that AreaForecastDataLayers can use an AreaForecastVO. Overriding the method declaration
    * is necessary for AreaForecastDataLayers to use a non-method-signature-based MVC layout
    * @param dsValueObject the AreaForecastVO model.
    */
   public void setValueObject(ValueObject dsValueObject)
   {
      super.setValueObject(dsValueObject);
   }

   /**
    * Override the DataLayer.setDataDescFinder() so we can check the DataDescFinder passed in.
    */
   public void setDataDescFinder(DataDescFinder finder) throws InvalidFinderException
   {
      // The parameter is already typed DataDescFinder, so this check fails only for null, which is
      // rejected with InvalidFinderException.
      if (!(finder instanceof DataDescFinder)) {
         throw new InvalidFinderException(DataDescFinder.class, null);
      }
      super.setDataDescFinder(finder);
   }

   protected boolean validateDataDesc(DataDesc desc)
           throws InvalidDataDescException, NullPointerException
   {
      // The superclass check runs first, so its exceptions win. Its boolean result is not used.
      super.validateDataDesc(desc);

      if (!(desc instanceof TemporalDataDesc)) {
         throw new InvalidDataDescException(TemporalDataDesc.class, desc.getClass());
      }
      return true;
   }

   protected Map getConstraints()
   {
      // A new map is built on each call. It stays empty when no area is set.
      Map constraints = new HashMap();
      if (getWorldPoly() != null) {
         Rectangle2D.Double bnds = getWorldPoly().getBounds();

         constraints.put("MINLON", new Double(bnds.getX()));
         constraints.put("MINLAT", new Double(bnds.getY()));

         // Maximums are the bounds origin plus size. For example, bounds x=-130, width=60, y=25,
         // height=65 give MAXLON -70 and MAXLAT 90.
         constraints.put("MAXLON", new Double(bnds.getX() + bnds.getWidth()));
         constraints.put("MAXLAT", new Double(bnds.getY() + bnds.getHeight()));
      }
      return constraints;
   }

   private OrientedLonLatArea getWorldPoly()
   {
      return _currentLonLatArea;
   }

   /* (non-Javadoc)
    * @see edu.lorvalix.rap.jade.controller.ZoomWorldVisitable#setCurrentZoom(edu.lorvalix.rap.util.geo.OrientedLonLatArea)
    */
   public void setCurrentZoom(OrientedLonLatArea poly)
   {
      // Returning early skips revalidation when the area is unchanged as judged by
      // EqualsUtil.nullEquals.
      if (EqualsUtil.nullEquals(poly, _currentLonLatArea))
         return;

      _currentLonLatArea = poly;

      try {
         // Failures are only logged, so the new area stays set even if revalidation fails.
         revalidateValueObject();
      }
      catch (Exception e) {
         LoggerUtils.logStackTrace(_log, e);
      }
   }

}
