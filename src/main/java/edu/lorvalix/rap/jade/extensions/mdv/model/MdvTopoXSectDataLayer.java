package edu.lorvalix.rap.jade.extensions.mdv.model;

import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.TransferException;
import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.model.DataLayerEvent;
import edu.lorvalix.rap.jade.model.SharedVODataLayer;
import edu.lorvalix.rap.jade.model.visitable.AltitudeRangeVisitable;
import edu.lorvalix.rap.jade.model.xsect.XSectDataLayer;
import edu.lorvalix.rap.jade.model.xsect.XSectPath;
import edu.lorvalix.rap.jade.xform.Space;
import edu.lorvalix.rap.jade.xform.SpaceType;
import edu.lorvalix.rap.util.dataWrapper.DoubleRange;
import edu.lorvalix.rap.util.transfer.CopySettings;
import edu.lorvalix.rap.util.transfer.Copyable;
import edu.lorvalix.rap.util.unit.AtomicUnit;
import edu.lorvalix.rap.util.unit.Unit;
import edu.lorvalix.rap.util.unit.UnitCategory;

import java.awt.geom.Point2D;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Logger;

/**
 * Cross-section layer for MDV topography. It holds a path and altitude units but has no current
 * altitude.
 */
public class MdvTopoXSectDataLayer extends SharedVODataLayer implements XSectDataLayer, Copyable, AltitudeRangeVisitable
{
   private static final Logger _log = Logger.getLogger(MdvTopoXSectDataLayer.class.getName());


   // This affects the default name of the DataLayer (see constructor)
   private static final String DEFAULT_DISPLAYNAME_EXTENSION = "Cross Section";


   private XSectPath _xsectPath = null;


   // The units of altitude measure for this layer.
   private Unit _altitudeUnits = new Unit(AtomicUnit.METER);

   //-------------------------------------------------------------------------
   // CONSTRUCTORS

   public MdvTopoXSectDataLayer ()
   {
      super();
   }


   public MdvTopoXSectDataLayer (DataLayer parentLayer) {
      // The parent must be an MdvTopoDataLayer or null. The name is the parent's display name with
      // "Cross Section" appended and no space, so "Topo" gives "TopoCross Section".
      super(parentLayer);
      // Default initialization.
      if (parentLayer != null) {
         if (!(parentLayer instanceof MdvTopoDataLayer)) {
            throw new IllegalArgumentException("Cannot create MdvTopoXSectDataLayer() with a " + parentLayer.getClass().getName() + " when expecting a MdvTopoDataLayer. ");
         }
         setDisplayName(parentLayer.getDisplayName() + DEFAULT_DISPLAYNAME_EXTENSION);
      }
      else {
         setDisplayName(DEFAULT_DISPLAYNAME_EXTENSION);
      }
   }


   private MdvTopoXSectDataLayer (MdvTopoXSectDataLayer original, CopySettings copySettings) throws Exception
   {
      super(original, copySettings);

      // Handle MdvTopoXSectDataLayer-specific settings.
      this.setPath(original.getPath() == null ? null : (XSectPath)original.getPath().clone());
      this.setAltitudeUnits(original.getAltitudeUnits());
   }


   public Object copy(CopySettings copySettings) throws TransferException
   {
      MdvTopoXSectDataLayer clone = null;
      try {
         clone = new MdvTopoXSectDataLayer(this, copySettings);

         // Only give the copy a JAM id when the settings ask for one.
         if ( null != copySettings && copySettings.isValueTrue("key_GenerateJamId") ) {
            JadeXMLUtils.initInBucket(clone, this.getJAMId());
         }
      }
      catch (Exception e) {
         throw new TransferException("MdvTopoXSectDataLayer " + this.getId() + " could not be copied: " + e);
      }
      return clone;
   }


   //-------------------------------------------------------------------------
   // XSect-specific methods

   /** Return the cross section path of this layer.
    */
   public XSectPath getPath()
   {
      return _xsectPath;
   }


   public void setPath(XSectPath path)
   {
      // An event fires on every call, even when the same path is set again.
      _xsectPath = path;
      fireDataChangedEvent(new DataLayerEvent(this));
   }


   /** Sets not the current altitude for this data layer, but the _altitudeUnits.
    */
   public void setCurrentAltitude(double altitude, Unit units) {
      // The altitude value is ignored. Only the units are applied, subject to the checks in
      // setAltitudeUnits.
      setAltitudeUnits(units);
    }

   public void setAltitudeIntervals(double[] altitudes, Unit units) {
      // Altitude intervals are not used by this layer.
    }

    /** A cross section has no current altitude. */
   public double getCurrentAltitude()
   {
      // Callers must expect NaN rather than a number.
      return Double.NaN;
   }
   public double[] getMinMaxAltitude()
   {
      return null;
   }


   public Unit getAltitudeUnits()
   {
      return _altitudeUnits;
   }


   /** Sets the _altitudeUnits if they are altitude units and have changed.
    */
   public void setAltitudeUnits(Unit units) {
      // Make sure the units are appropriate:
      List altitudeTypes = Arrays.asList(UnitCategory.ALTITUDE.getTypes());
      // A unit outside the altitude category is logged and ignored, and the current units are
      // kept.
      if (!altitudeTypes.contains(units.getUnitType())) {
         _log.severe("MdvTopoXSectDataLayer " + this.getId() + " cannot setAltitudeUnits because it got an invalid unit of " + units);
         return;
      }

      // Determine if the Unit has really changed.
      if (_altitudeUnits.equals(units)) {
         return;
      }

      _altitudeUnits = units;
      fireDataChangedEvent(new DataLayerEvent(this));
   }


   //-------------------------------------------------------------------------
   // AltitudeRangeVisitable Interface

   public DoubleRange getAltitudeRange() {
      // No altitude range is provided.
      return null;
   }


   public void setAltitudeRange(DoubleRange range, Unit units)
   {
      // Move the model space's vertical origin and extent to the given range.
      Space s = getModelSpaceCoordinator().getSpace(SpaceType.MODEL);
      // The model space keeps its x origin. Only its y origin and y extent follow the range.
      s.setOrigin(new Point2D.Double(s.getOrigin().getX(), range.getStart()));
      s.setYExtent(range.getDuration());
   }
}
