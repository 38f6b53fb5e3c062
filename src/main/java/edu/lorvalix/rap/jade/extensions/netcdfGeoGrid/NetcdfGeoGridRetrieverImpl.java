/*
 * Reads one horizontal slice of a named NetCDF grid for a requested time, and optionally a
 * vertical level, and returns it as a NetcdfGridVO. resolveXMLObjectRefs runs at configuration
 * time: it sets the altitude units used to match levels and the static date format used in status
 * text. retrieve then picks a dataset URL, with a smart-zoom override, and opens it. It selects a
 * time through either a plain time axis or a run-time axis, finds the nearest level, and subsets
 * by time and level. It then subsets by screen box and pixel strides, reads the data and axes, and
 * writes a status line. The dataset is closed in a finally block on every path after it opens.
 */
package edu.lorvalix.rap.jade.extensions.netcdfGeoGrid;

import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.appcore.ResourcePool;
import edu.lorvalix.rap.jade.model.dataaccess.DataDesc;
import edu.lorvalix.rap.jade.model.dataaccess.RetrieverException;
import edu.lorvalix.rap.jade.model.dataaccess.RetrieverImpl;
import edu.lorvalix.rap.jade.model.dataaccess.ValueObject;
import edu.lorvalix.rap.jade.util.StatusCode;
import edu.lorvalix.rap.jade.util.StatusMessage;
import edu.lorvalix.rap.util.geo.GeoLocation;
import edu.lorvalix.rap.util.geo.OrientedLonLatArea;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.unit.ConversionException;
import edu.lorvalix.rap.util.unit.Unit;
import edu.lorvalix.rap.util.unit.UnitConverter;
import edu.lorvalix.rap.util.unit.UnitManager;

import java.awt.Dimension;
import java.io.IOException;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.logging.Logger;

import org.jdom.Attribute;
import org.jdom.Element;

import ucar.ma2.Array;
import ucar.ma2.IndexIterator;
import ucar.ma2.InvalidRangeException;
import ucar.ma2.Range;
import ucar.nc2.dataset.CoordinateAxis;
import ucar.nc2.dataset.CoordinateAxis1D;
import ucar.nc2.dataset.CoordinateAxis1DTime;
import ucar.nc2.dt.GridCoordSystem;
import ucar.nc2.dt.GridDatatype;
import ucar.nc2.dt.grid.GeoGrid;
import ucar.nc2.dt.grid.GridCoordSys;
import ucar.nc2.dt.grid.GridDataset;
import ucar.nc2.time.CalendarDate;
import ucar.unidata.geoloc.LatLonPoint;
import ucar.unidata.geoloc.LatLonPointImpl;
import ucar.unidata.geoloc.LatLonRect;
import ucar.unidata.geoloc.ProjectionImpl;
import ucar.unidata.geoloc.ProjectionPoint;
import ucar.unidata.geoloc.ProjectionPointImpl;

/**
 * Gets its data through GridDataset and GeoGrid from netCDF-Java and reports progress and errors
 * through getStatus() as well as its return value.
 */
public class NetcdfGeoGridRetrieverImpl extends RetrieverImpl
      implements NetcdfGeoGridRetriever {

   private static final Logger _log = Logger.getLogger(
         NetcdfGeoGridRetrieverImpl.class.getName() );

   /**
    * XML attribute whose value is looked up by name in the JAM's UnitManager to set
    * _dataAltitudeUnits; an unknown name makes configuration fail.
    */
   public static final String DATA_ALTITUDE_UNITS_ATTR = "dataAltitudeUnits";

   /**
    * The units of elevation of this data set retriever.
    */
   private Unit _dataAltitudeUnits = null;

   /**
    * Null unless the dataAltitudeUnits attribute was given; retrieve then falls back to the units
    * string of the dataset's vertical axis.
    */
   public Unit getDataAltitudeUnits() {
      return _dataAltitudeUnits;
   }

   /**
    * Static, so one formatter is shared by every instance of this class; a resolveXMLObjectRefs
    * call that carries a pattern or time zone changes the status text of all of them.
    * SimpleDateFormat keeps mutable state while formatting, which is why retrieve formats under a
    * lock on it.
    */
   private static DateFormat _dateFormat =
         new SimpleDateFormat( "M/d 'at' H:mmz" );

   /**
    * XML attribute holding a SimpleDateFormat pattern that replaces the shared status date format.
    */
   public static final String STATUS_DATE_FORMAT_STRING_ATTRIBUTE =
         "statusDateFormatString";

   /**
    * XML attribute holding a time zone ID that is applied to the shared status date format.
    */
   public static final String STATUS_DATE_FORMAT_TIME_ZONE_ATTRIBUTE =
         "statusDateFormatTimeZone";

   /**
    * {@link RetrieverImpl#resolveXMLObjectRefs}
    */
   @Override
   public void resolveXMLObjectRefs( Element element, Map bucket )
            throws Exception {
      // Base-class handling runs first, before the attributes of this class are read from the same
      // element.
      super.resolveXMLObjectRefs( element, bucket );

      Attribute dataUnitsAttr = element.getAttribute( DATA_ALTITUDE_UNITS_ATTR );

      if ( dataUnitsAttr != null ) {

         // The unit manager is reached through the JAM that this retriever's JAM id names.
         UnitManager unitMgr =
               JAMLocator.getJAMLocator().getJAM( getJAMId() ).getUnitManager();

         Unit dataAltUnits = unitMgr.getUnit( dataUnitsAttr.getValue() );

         // An unresolvable unit name is reported at configuration time as a RuntimeException,
         // instead of surfacing later during retrieval.
         if ( dataAltUnits == null ) {
            throw new RuntimeException(
                  getClass().getName() +
                  ": resolveXMLObjectRefs() could not find a Unit of type " +
                  dataUnitsAttr.getValue() + "." );
         }

         setDataAltitudeUnits( dataAltUnits );
      }

      Attribute statusDateFormatStringAttr =
            element.getAttribute( STATUS_DATE_FORMAT_STRING_ATTRIBUTE );

      // The pattern is applied before the time zone so that a zone given together with a new
      // pattern lands on the new formatter; a zone given alone is set on whatever formatter is
      // currently shared.
      if ( statusDateFormatStringAttr != null ) {
         _dateFormat = new SimpleDateFormat(
               statusDateFormatStringAttr.getValue() );
      }

      Attribute statusDateFormatTimeZoneAttr =
            element.getAttribute( STATUS_DATE_FORMAT_TIME_ZONE_ATTRIBUTE );

      if ( statusDateFormatTimeZoneAttr != null ) {
         // TimeZone.getTimeZone does not fail on an unrecognized ID; it returns GMT, so a
         // misspelled zone silently formats in GMT.
         _dateFormat.setTimeZone( TimeZone.getTimeZone(
               statusDateFormatTimeZoneAttr.getValue() ) );
      }
   }

   /**
    * Returns null when the dataset cannot be opened, lacks the named grid, or its horizontal axes
    * are not 1-D. Otherwise
    * it returns a VO, whose data may be unset if reading fails with an IOException.
    */
   @Override
   public ValueObject retrieve( DataDesc desc, Map constraints )
         throws RetrieverException {

      // Old messages are cleared and a "Loading..." status is shown; on success it is cleared
      // again before the final "valid" message is set.
      getStatus().clear();
      getStatus().setStatusMessage( ResourcePool.GENERAL,
                                    "Loading...", "", StatusCode.OK );

      // A null or foreign descriptor is rejected with a warning status and a RetrieverException,
      // so the cast below is always to a NetcdfGeoGridDataDesc.
      if ( desc == null || !( desc instanceof NetcdfGeoGridDataDesc ) ) {
         getStatus().setStatusMessage( new StatusMessage( ResourcePool.FILE_NF,
                                                          "No data found.", "",
                                                          StatusCode.WARNING ) );
         throw new RetrieverException( "NetcdfGeoGridRetrieverImpl: " +
                                       "retrieve() has either null or not a " +
                                       "NetcdfGeoGridDataDesc.  " +
                                       "Cannot retrieve data. ",
                                       desc, constraints );
      }

      // validateConstraints in this class always returns true, so this branch throws only if a
      // subclass overrides it to reject constraints.
      if ( !validateConstraints( constraints ) ) {
         getStatus().setStatusMessage(
               new StatusMessage( ResourcePool.FILE_NF,
                                  "Invalid data constraints.", "",
                                  StatusCode.WARNING ) );
         throw new RetrieverException( "NetcdfGeoGridRetrieverImpl: " +
                                       "retrieve() has invalid retriever " +
                                       "constraints.", desc, constraints );
      }

      NetcdfGeoGridDataDesc netcdfDesc = ( NetcdfGeoGridDataDesc ) desc;

      // The descriptor's URL is the default; smart zoom may replace it with a URL from one of the
      // descriptor's smart-zoom parameters.
      String fileUrl = netcdfDesc.getUrlString();

      // Smart zoom needs useSmartZoom set to TRUE and a LatLonBBox constraint; without the box
      // there are no corners to test.
      if ( constraints.get( "useSmartZoom" ) != null &&
           ( ( Boolean ) constraints.get( "useSmartZoom" ) ).equals( Boolean.TRUE ) &&
           constraints.get( "LatLonBBox" ) != null ) {

         OrientedLonLatArea screenLonLatRect =
               ( OrientedLonLatArea ) constraints.get( "LatLonBBox" );

         List smartZoomParams = netcdfDesc.getSmartZoomParams();

         // With zero or one smart-zoom parameter the default URL is kept, so a lone parameter is
         // never consulted.
         if ( smartZoomParams.size() > 1 ) {

            Iterator smartZoomIter =
                  smartZoomParams.iterator();

            // Each parameter's lon/lat rectangle is tested against the screen corners in turn. The
            // break leaves only the corner loop, so later parameters are still checked and the
            // last parameter that contains any corner wins. For example, if parameters A and B
            // both contain the lower-left corner, B's URL is used.
            while ( smartZoomIter.hasNext() ) {

               SmartZoomParam smartZoomParam =
                     ( SmartZoomParam ) smartZoomIter.next();

               Iterator cornerPointIter =
                     screenLonLatRect.getPoints().iterator();
               while ( cornerPointIter.hasNext() ) {
                  GeoLocation point =
                        ( GeoLocation ) cornerPointIter.next();
                  if ( smartZoomParam.llRect.contains(
                        point.getLongitude(), point.getLatitude()
                  ) ) {
                     fileUrl = smartZoomParam.url;
                     break;
                  }
               }
            }
         }
      }

      GridDataset gridDataset = null;

      try {
         // An IOException sets an ERROR status naming the descriptor's URL, even when a smart-zoom
         // URL was opened, and returns null. Any other Throwable sets a "Server failure" warning,
         // is logged, and also returns null.
         gridDataset = GridDataset.open( fileUrl );
      } catch ( IOException ex ) {
         getStatus().setStatusMessage(
               new StatusMessage( ResourcePool.FILE_NF,
                                  netcdfDesc.getUrlString(), "",
                                  StatusCode.ERROR ) );
         ex.printStackTrace();
         return null;

      } catch ( Throwable t ) {
         getStatus().setStatusMessage(
               new StatusMessage( ResourcePool.FILE_NF,
                                  "Server failure", "",
                                  StatusCode.WARNING ) );
         _log.log( RapLogLevel.WARNING,
                   getClass().getName() +
                   ": retrieve() for Retreiver id = " + getId() +
                   " failed because of " + t.getMessage() +
                   ". Printing stack trace and returning null VO." );
         t.printStackTrace();
         return null;
      }

      // From here on the dataset is open; the finally block closes it on every exit, including the
      // early null returns and the RetrieverExceptions thrown below.
      try {
      // A missing primary grid ends the retrieval with a warning and a null result.
      GeoGrid geoGrid = gridDataset.findGridByName( netcdfDesc.getGeoGridName() );
      if ( geoGrid == null ) {
         getStatus().setStatusMessage(
               new StatusMessage( ResourcePool.FILE_NF,
                                  "No data found.", "",
                                  StatusCode.WARNING ) );
         return null;
      }
      GeoGrid secondaryGeoGrid = null;

      // The secondary grid is optional: a null or empty name disables it. If it is named but
      // findGridByName returns null, it is skipped without any status message.
      boolean useSecondaryGeoGrid =
            netcdfDesc.getSecondaryGeoGridName() != null &&
            !netcdfDesc.getSecondaryGeoGridName().equals( "" );

      if ( useSecondaryGeoGrid ) {
         secondaryGeoGrid =
               gridDataset.findGridByName( netcdfDesc.getSecondaryGeoGridName() );
      }

      // The value object is stamped with the current date of the JAM's time manager, not with the
      // data's own time.
      NetcdfGridVO vo =
            new NetcdfGridVO( JAMLocator.getJAMLocator().getJAM( getJAMId() ).getTimeManager().getDate(),
                              netcdfDesc );

      // Decimation needs a LatLonBBox, useDecimation set to TRUE and a DecimationDimension giving
      // the screen size in pixels.
      boolean useDecimation =
            constraints.get( "LatLonBBox" ) != null &&
            constraints.get( "useDecimation" ) != null &&
            ( ( Boolean ) constraints.get( "useDecimation" ) ).equals( Boolean.TRUE ) &&
            constraints.get( "DecimationDimension" ) != null;

      // Lon/lat box subsetting needs a LatLonBBox and useLonLatBBox set to TRUE; it can be
      // combined with decimation.
      boolean useLLBBox =
            constraints.get( "LatLonBBox" ) != null &&
            constraints.get( "useLonLatBBox" ) != null &&
            ( ( Boolean ) constraints.get( "useLonLatBBox" ) ).equals( Boolean.TRUE );

      // Drops the lon/lat bounding box when it is not contained in the data's extent
      boolean useDisableBBoxHack =
            constraints.get( "useDisableBBoxHack" ) != null &&
            ( ( Boolean ) constraints.get( "useDisableBBoxHack" ) ).equals( Boolean.TRUE );

      // A vertical level is chosen only when is2d is explicitly FALSE and both altitude
      // constraints are present; a missing is2d means 2-D.
      boolean use3dSubset =
            constraints.get( "is2d" ) != null &&
            ( ( Boolean ) constraints.get( "is2d" ) ).equals( Boolean.FALSE ) &&
            constraints.get( "viewAltitude" ) != null &&
            constraints.get( "viewAltitudeUnits" ) != null;


      // The ranges stay null when not set; makeSubset treats a null range as the whole dimension.
      Range timeRange = null;

      Range runTimeRange = null;

      int timeIndex = 0;

      // This is the coordinate system of the full grid; it is replaced with the subset grid's
      // system only after all subsetting.
      GridCoordSystem coordSys = geoGrid.getCoordinateSystem();

      CoordinateAxis1DTime timeAxis = null;

      // A plain 1-D time axis is used when present. Otherwise a run-time axis is accepted, which
      // needs the descriptor's gen time to pick one run and then the time axis of that run. Any
      // other layout throws.
      if ( coordSys.hasTimeAxis1D() ) {
         timeAxis = coordSys.getTimeAxis1D();
      }

      else if ( coordSys.getRunTimeAxis() instanceof CoordinateAxis1DTime ) {

         if ( netcdfDesc.getGenTime() == null ) {
            throw new RetrieverException( "No gen time specified in " +
                                          "NetcdfGeoGridDataDesc for " +
                                          "2-dimensional dataset!",
                                          netcdfDesc, constraints );
         } else {
            // The gen time selects the run index, which also becomes a one-element run-time range
            // for makeSubset.
            int runTimeIndex =
                  coordSys.getRunTimeAxis().findTimeIndexFromCalendarDate(
                        CalendarDate.of( netcdfDesc.getGenTime() ) );

            try {
               // Range(i, i) holds exactly index i. A negative index raises InvalidRangeException,
               // which is only printed here; runTimeRange then stays null and every run is kept.
               runTimeRange = new Range( runTimeIndex, runTimeIndex );
            } catch ( InvalidRangeException e ) {
               e.printStackTrace();
            }

            // The time axis of the selected run may be null, in which case no time range is set
            // below.
            timeAxis = coordSys.getTimeAxisForRun( runTimeIndex );
         }
      } else {
         throw new RetrieverException( "Could not find Run Time Axis in " +
                                       "NetCDF GeoGrid dataset!",
                                       netcdfDesc, constraints );

      }

      // The descriptor's time centroid chooses the time index; an invalid index is handled the
      // same way as the run index above, leaving timeRange null.
      if ( timeAxis != null ) {
         timeIndex = timeAxis.findTimeIndexFromCalendarDate(
               CalendarDate.of( netcdfDesc.getTimeCentroid() ) );

         try {
            timeRange = new Range( timeIndex, timeIndex );
         } catch ( InvalidRangeException e ) {
            e.printStackTrace();
         }
      }

      // The vertical selection starts with no level chosen: index -1 and a NaN value. unitMgr is
      // set only when the units fall back to the axis string, and the altitude label below reuses
      // it.
      Range zRange = null;
      String dataAltitudeUnitsString = "";
      int bestZIndex = -1;
      double bestZValue = Double.NaN;
      UnitManager unitMgr = null;

      Double viewAltitude =
            ( Double ) constraints.get( "viewAltitude" );
      Unit viewAltitudeUnits =
            ( Unit ) constraints.get( "viewAltitudeUnits" );

      // The cast assumes the netCDF-Java GridCoordSys implementation, because getVerticalAxis is
      // used here as a 1-D axis.
      GridCoordSys origCoordSys = ( GridCoordSys ) coordSys;
      CoordinateAxis1D origZAxis = origCoordSys.getVerticalAxis();

      // A layer configured for 3-D over a dataset without a vertical axis falls back to 2-D with a
      // warning and does not fail.
      if ( origZAxis == null ) {
         _log.warning( "NetCDFGeoGrid layer is set to 3D, but the " +
                       "dataset is 2D. Ignoring vertical." );
         use3dSubset = false;
      }

      if ( use3dSubset ) {

         try {
            UnitConverter viewToDataUnitConverter = null;

            // Configured units take precedence. Otherwise the Z axis's own units string must name
            // a unit known to the UnitManager, or the retrieval throws.
            if ( getDataAltitudeUnits() == null ) {
               dataAltitudeUnitsString = origZAxis.getUnitsString();
               unitMgr = JAMLocator.getJAMLocator().getJAM(
                     getJAMId() ).getUnitManager();
               Unit dataAltUnits = unitMgr.getUnit( dataAltitudeUnitsString );
               if ( dataAltUnits == null ) {
                  throw new RetrieverException( getClass().getName() +
                                                ": retrieve() (for id = " +
                                                getId() +
                                                ") could not do so " +
                                                "because there hasnt been " +
                                                "a dataAltitudeUnits " +
                                                "XML attribute specified, " +
                                                "AND the units (" +
                                                dataAltitudeUnitsString +
                                                ") for the server-side " +
                                                "data set's Z Axis "+
                                                "specifies a unit type unknown " +
                                                "by the UnitManager. " +
                                                "Returning null VO.",
                                                netcdfDesc, constraints );
               }
               viewToDataUnitConverter =
                     UnitConverter.createConverter( viewAltitudeUnits, dataAltUnits );
            } else {
               viewToDataUnitConverter =
                     UnitConverter.createConverter( viewAltitudeUnits, getDataAltitudeUnits() );
               dataAltitudeUnitsString = getDataAltitudeUnits().getSymbol();
            }

            // The view altitude is converted into the axis's units so that it can be compared
            // directly with the axis values; for example, 10000 ft becomes 3048 when the axis is
            // in metres.
            double viewAltitudeConverted =
                  viewToDataUnitConverter.convert( viewAltitude.doubleValue() );

            Array zValues = origZAxis.read();
            IndexIterator indexIter = zValues.getIndexIterator();
            int index = -1;
            // Nearest-level search: the first value seeds the best match, and later values replace
            // it when their distance is less than or equal, so ties go to the later index. With
            // levels 1000, 3000 and 5000 and a target of 4000, index 1 is taken at distance 1000
            // and then index 2 ties, so 5000 is chosen.
            while ( indexIter.hasNext() ) {
               ++index;
               double thisZValue = indexIter.getDoubleNext();
               if ( index == 0 ) {
                  bestZValue = thisZValue;
                  bestZIndex = 0;
               } else {
                  if ( Math.abs( viewAltitudeConverted - thisZValue ) <=
                       Math.abs( viewAltitudeConverted - bestZValue ) ) {
                     bestZValue = thisZValue;
                     bestZIndex = index;
                  }
               }
            }

            // An empty vertical axis leaves bestZValue as NaN, so zRange stays null and every
            // level is kept.
            if ( !Double.isNaN( bestZValue ) ) {
               try {
                  zRange = new Range( bestZIndex, bestZIndex );
               } catch ( InvalidRangeException e ) {
                  e.printStackTrace();
               }
            }

         } catch ( IOException e ) {
            // Read and unit-conversion failures are rethrown as RetrieverException; the finally
            // block still closes the dataset.
            e.printStackTrace();
            throw new RetrieverException( e.getMessage(),
                                          netcdfDesc, constraints );
         } catch ( ConversionException e ) {
            e.printStackTrace();
            throw new RetrieverException( e.getMessage(),
                                          netcdfDesc, constraints );
         }
      }

      try {

         // The arguments are run time, ensemble, time, level, y and x. Y and x are passed as null
         // so the full horizontal extent survives this step; horizontal cuts come next.
         GridDatatype subGeoGrid =
               geoGrid.makeSubset( runTimeRange, null, timeRange, zRange,
                                   null, null );

         if ( subGeoGrid instanceof GeoGrid ) {
            geoGrid = ( GeoGrid ) subGeoGrid;
         } else {
            throw new RetrieverException( "Subset of GeoGrid is not a GeoGrid!?",
                                          netcdfDesc, constraints );
         }

         // The secondary grid gets the same run, time and level ranges so that its slice matches
         // the primary one.
         if ( secondaryGeoGrid != null ) {
            GridDatatype subSecondaryGeoGrid =
                  secondaryGeoGrid.makeSubset( runTimeRange, null,
                                               timeRange, zRange,
                                               null, null );

            if ( subSecondaryGeoGrid instanceof GeoGrid ) {
               secondaryGeoGrid = ( GeoGrid ) subSecondaryGeoGrid;
            } else {
               throw new RetrieverException( "Subset of GeoGrid is not a GeoGrid!?",
                                             netcdfDesc, constraints );
            }
         }

      } catch ( InvalidRangeException e ) {
         // An invalid range is only printed. The grids then keep whatever state they had, so a
         // failed primary subset leaves every time and level in place.
         e.printStackTrace();
      }

      // The horizontal step runs when either decimation or the lon/lat box is requested; the
      // strides default to 1, which keeps every cell.
      if ( useDecimation || useLLBBox ) {

         OrientedLonLatArea screenLonLatRect =
               ( OrientedLonLatArea ) constraints.get( "LatLonBBox" );

         try {
            int zStride = 1;
            int xStride = 1;
            int yStride = 1;

            // The axes come from the coordinate system read before the time and level subset, and
            // their min, max, size and increment drive the strides and the data-extent check.
            CoordinateAxis1D origXAxis = ( CoordinateAxis1D )
                  ( ( GridCoordSys ) coordSys ).getXHorizAxis();
            CoordinateAxis1D origYAxis = ( CoordinateAxis1D )
                  ( ( GridCoordSys ) coordSys ).getYHorizAxis();

            // The grid's projection converts between lat/lon and the projection coordinates that
            // the X and Y axes are measured in.
            ProjectionImpl origNetcdfXForm =
                  geoGrid.getProjection();

            if ( useDecimation ) {
               Dimension screenDims =
                     ( Dimension ) constraints.get( "DecimationDimension" );
               int numXPixels = screenDims.width;
               int numYPixels = screenDims.height;

               //Avoiding DivideByZero
               if ( numXPixels != 0 && numYPixels != 0 &&
                    origXAxis.getIncrement() != 0 &&
                    origYAxis.getIncrement() != 0 ) {

                  // A zero pixel count or a zero axis increment skips this block and leaves both
                  // strides at 1. The lower-left and upper-right screen corners are projected
                  // (latitude is Y, longitude is X) and each result is copied into its own point,
                  // so the two corners are held in separate objects.
                  ProjectionPoint screenLLinKm = origNetcdfXForm.latLonToProj(
                        screenLonLatRect.getWorldLL().getY(),
                        screenLonLatRect.getWorldLL().getX() );
                  screenLLinKm = new ProjectionPointImpl( screenLLinKm );

                  ProjectionPoint screenURinKm = origNetcdfXForm.latLonToProj(
                        screenLonLatRect.getWorldUR().getY(),
                        screenLonLatRect.getWorldUR().getX() );
                  screenURinKm = new ProjectionPointImpl( screenURinKm );

                  double screenKmDeltaX =
                        screenURinKm.getX() - screenLLinKm.getX();
                  double screenKmDeltaY =
                        screenURinKm.getY() - screenLLinKm.getY();

                  double screenKmPerPixelX = screenKmDeltaX / numXPixels;
                  double screenKmPerPixelY = screenKmDeltaY / numYPixels;

                  double cellKmDeltaX = origXAxis.getIncrement();
                  double cellKmDeltaY = origYAxis.getIncrement();

                  // The stride is the number of grid cells that fall within one screen pixel,
                  // rounded half up; abs covers axes that decrease. For example, 2000 units over
                  // 500 pixels is 4 per pixel: with 1-unit cells the stride is (int)(4 + 0.5) = 4,
                  // and with 3-unit cells it is (int)(1.33 + 0.5) = 1.
                  xStride = ( int ) ( Math.abs( screenKmPerPixelX / cellKmDeltaX ) + 0.5 );
                  yStride = ( int ) ( Math.abs( screenKmPerPixelY / cellKmDeltaY ) + 0.5 );

                  // When a pixel is smaller than a cell the ratio rounds to 0, and the stride is
                  // clamped to 1 so that no cells are skipped.
                  if ( xStride < 1 ) {
                     xStride = 1;
                  }

                  if ( yStride < 1 ) {
                     yStride = 1;
                  }
               }

            }

            if ( useLLBBox ) {

               // The oriented screen area may be rotated. Taking the minimum latitude of the two
               // lower corners and the minimum longitude of the two left corners, and the maxima
               // for the opposite sides, gives an axis-aligned lat/lon box that covers it.
               // LatLonPointImpl takes latitude first.
               LatLonPoint unidataLowerLeftPoint = new LatLonPointImpl(
                     Math.min( screenLonLatRect.getWorldLL().getY(),
                               screenLonLatRect.getWorldLR().getY() ),
                     Math.min( screenLonLatRect.getWorldLL().getX(),
                               screenLonLatRect.getWorldUL().getX() ) );

               LatLonPoint unidataUpperRightPoint = new LatLonPointImpl(
                     Math.max( screenLonLatRect.getWorldUL().getY(),
                               screenLonLatRect.getWorldUR().getY() ),
                     Math.max( screenLonLatRect.getWorldUR().getX(),
                               screenLonLatRect.getWorldLR().getX() ) );

               LatLonRect unidataScreenLLRect = new LatLonRect( unidataLowerLeftPoint,
                                                                unidataUpperRightPoint );

               _log.log( RapLogLevel.FINE, getClass().getName() +
                                      ": id = " + getId() + " using bbBox = " +
                                      unidataScreenLLRect );

               if ( useDecimation ) {
                  _log.log( RapLogLevel.FINE, getClass().getName() +
                                         ": id = " + getId() +
                                         " with xStride = " + xStride +
                                         " yStride = " + yStride );
               }

               // The data extent is estimated by projecting the axis minimum and maximum corners
               // to lat/lon. If the screen box is not wholly inside that extent, the box is set to
               // null, so the subset keeps the full horizontal extent and applies only the
               // strides.
               if ( useDisableBBoxHack ) {
                  LatLonPoint dataLL =
                        origNetcdfXForm.projToLatLon( origXAxis.getMinValue(),
                                                      origYAxis.getMinValue() );

                  dataLL =
                        new LatLonPointImpl( dataLL );
                  LatLonPoint dataUR =
                        origNetcdfXForm.projToLatLon( origXAxis.getMaxValue(),
                                                      origYAxis.getMaxValue() );

                  dataUR = new LatLonPointImpl( dataUR );

                  LatLonRect unidataDataLLRect =
                        new LatLonRect( dataLL, dataUR );

                  if ( !unidataScreenLLRect.containedIn(
                        unidataDataLLRect ) ) {
                     _log.log( RapLogLevel.FINE, getClass().getName() +
                                            ": id = " + getId() + " disabling the BBox" );

                     unidataScreenLLRect = null;
                  }
               }

               // The time and level arguments are null because those cuts are already applied, and
               // the level stride is 1. The y stride precedes the x stride. The secondary grid
               // gets the identical box and strides so that both grids stay cell-aligned.
               geoGrid = geoGrid.subset( null, null, unidataScreenLLRect, 1,
                                         yStride, xStride );

               if ( secondaryGeoGrid != null ) {
                  secondaryGeoGrid = secondaryGeoGrid.subset( null, null,
                                                              unidataScreenLLRect, 1,
                                                              yStride,
                                                              xStride );
               }
            } else {
               _log.log( RapLogLevel.FINE, getClass().getName() +
                                      ": id = " + getId() + " using xStride = " +
                                      xStride + " yStride = " + yStride );

               // Decimation without a box keeps the full index span of each original axis and
               // takes every stride-th cell; for example, size 10 with stride 3 keeps indices 0,
               // 3, 6 and 9.
               Range yRange = new Range( 0, ( int ) ( origYAxis.getSize() - 1 ),
                                         yStride );
               Range xRange = new Range( 0, ( int ) ( origXAxis.getSize() - 1 ),
                                         xStride );

               geoGrid = geoGrid.subset( null, null, yRange, xRange );
               if ( secondaryGeoGrid != null ) {
                  secondaryGeoGrid = secondaryGeoGrid.subset( null, null,
                                                              yRange, xRange );
               }
            }

         } catch ( InvalidRangeException e ) {
            e.printStackTrace();
         }
      }

      // The coordinate system is re-read from the final grid so that the axes stored in the value
      // object describe the subset data rather than the original.
      coordSys = geoGrid.getCoordinateSystem();

      CoordinateAxis xAxisTemp = coordSys.getXHorizAxis();

      // Only 1-D horizontal axes are supported; otherwise the result is null and the dataset is
      // still closed by the finally block.
      if ( !( xAxisTemp instanceof CoordinateAxis1D ) ) {
         _log.log( RapLogLevel.SEVERE,
                   getClass().getName() +
                   ": retrieve(...) received a GeoGrid with a " +
                   "non-1D XAxis!" );
         return null;
      }

      CoordinateAxis yAxisTemp = coordSys.getYHorizAxis();

      if ( !( yAxisTemp instanceof CoordinateAxis1D ) ) {
         _log.log( RapLogLevel.SEVERE,
                   getClass().getName() +
                   ": retrieve(...) received a GeoGrid with a " +
                   "non-1D YAxis!" );
         return null;
      }

      CoordinateAxis1D yAxis = ( CoordinateAxis1D ) yAxisTemp;
      CoordinateAxis1D xAxis = ( CoordinateAxis1D ) xAxisTemp;

      CoordinateAxis zAxis = coordSys.getVerticalAxis();

      try {
         // Data values and axis values are read from the final subset grid, so they line up index
         // for index.
         vo.setGrid( geoGrid );
         Array yxData = geoGrid.readYXData( -1, -1 );

         vo.setDataValues( yxData );

         vo.setXAxis( xAxis );
         vo.setYAxis( yAxis );

         vo.setXAxisValues( xAxis.read() );
         vo.setYAxisValues( yAxis.read() );

         if ( secondaryGeoGrid != null ) {
            // The secondary value object carries the primary grid's x and y axes and axis values,
            // relying on the two grids having been subset identically.
            NetcdfGridVO secondaryVO =
                  new NetcdfGridVO( JAMLocator.getJAMLocator().getJAM(
                        getJAMId() ).getTimeManager().getDate(), netcdfDesc );

            secondaryVO.setGrid( secondaryGeoGrid );
            Array secondaryData = secondaryGeoGrid.readYXData( -1, -1 );
            secondaryVO.setDataValues( secondaryData );
            secondaryVO.setXAxis( xAxis );
            secondaryVO.setYAxis( yAxis );
            secondaryVO.setXAxisValues( xAxis.read() );
            secondaryVO.setYAxisValues( yAxis.read() );
            vo.setSecondaryVO( secondaryVO );
         }

         // On success the dataset is closed here and the reference is cleared, so the finally
         // block does not close it a second time.
         gridDataset.close();
         gridDataset = null;

         // Clears the "Loading..." message before the final "valid" message is set.
         getStatus().clear();

         // Altitudes are shown as whole numbers in the default locale; in an English locale 9842.5
         // prints as "9,843".
         NumberFormat altitudeFormatter =
               NumberFormat.getInstance();

         // TODO don't hard-code digits
         altitudeFormatter.setMinimumFractionDigits( 0 );
         altitudeFormatter.setMaximumFractionDigits( 0 );
         String altitudeString = "";

         // The label appears only when a level was chosen. The level's value is converted back
         // into the view units, so 3000 m with feet as view units becomes " (9,843 ft)". When no
         // units were configured, unitMgr was set in the vertical-level branch above, so it is not
         // null here.
         if ( use3dSubset && !Double.isNaN( bestZValue ) ) {

            Unit dataAltitudeUnits = getDataAltitudeUnits();
            if ( dataAltitudeUnits == null ) {
               dataAltitudeUnits = unitMgr.getUnit( dataAltitudeUnitsString );
            }

            try {
               UnitConverter dataToViewUnitConverter =
                     UnitConverter.createConverter( dataAltitudeUnits, viewAltitudeUnits );

               double convertedViewAltitude =
                     dataToViewUnitConverter.convert( bestZValue );
               altitudeString = " (" +
                                altitudeFormatter.format( convertedViewAltitude ) +
                                " " + viewAltitudeUnits.getSymbol() + ")";
            } catch ( ConversionException e ) {
               e.printStackTrace();
            }
         }

         // The gen-time part appears only when the descriptor has a gen time. Both dates use the
         // shared _dateFormat, under its lock.
         synchronized ( _dateFormat ) {
            // The message reads "Data generated <gen time>, valid <centroid><altitude>"; the
            // gen-time part ends with ", " and is followed by " valid", so the text carries two
            // spaces there. The raw centroid string is passed as the message's second argument.
            getStatus().setStatusMessage(
                  new StatusMessage( ResourcePool.VALID_AT, "Data " +
                                                            ( netcdfDesc.getGenTime() != null ?
                                                              "generated " +
                                                              _dateFormat.format(
                                                                    netcdfDesc.getGenTime() ) +
                                                              ", " : "" ) +
                                                            " valid " +
                                                            _dateFormat.format(
                                                                  netcdfDesc.getTimeCentroid() ) +
                                                            altitudeString,
                                     netcdfDesc.getTimeCentroid().toString(),
                                     StatusCode.OK ) );
         }

      } catch ( IOException ex ) {
         // A read failure sets an ERROR status but still returns the value object, whose data or
         // axes may then be unset.
         getStatus().setStatusMessage(
               new StatusMessage( ResourcePool.FILE_NF,
                                  netcdfDesc.getUrlString(), "",
                                  StatusCode.ERROR ) );
         ex.printStackTrace();
      }

      return vo;
      } finally {
         // Closes the dataset on every path that did not close it already; a close failure is only
         // printed and does not replace the method's result.
         if ( gridDataset != null ) {
            try {
               gridDataset.close();
            } catch ( IOException e ) {
               e.printStackTrace();
            }
         }
      }
   }

   /**
    * Called only from resolveXMLObjectRefs in this class.
    */
   private void setDataAltitudeUnits( Unit dataAltUnit ) {
      _dataAltitudeUnits = dataAltUnit;
   }

   /**
    * Validates the constraints that it received, logging a warning when
    * is2d is false but an altitude constraint is missing.
    *
    * @return always true.
    */
   protected boolean validateConstraints( Map constraints ) {

      // Only the 3-D case is checked here; the actual fallback to 2-D happens in retrieve, whose
      // use3dSubset also requires both altitude constraints.
      boolean use3dSubset =
            constraints.get( "is2d" ) != null &&
            ( ( Boolean ) constraints.get( "is2d" ) ).equals( Boolean.FALSE );

      // A missing viewAltitude is only logged; returning true keeps retrieve going in 2-D.
      if ( use3dSubset &&
           constraints.get( "viewAltitude" ) == null ) {
         _log.log( RapLogLevel.WARNING, getClass().getName() +
                                        ":validateConstraints( Map ) received constraints where " +
                                        "is2d = false, but there is no " +
                                        "viewAltitude constraint. Assuming 2d." );
         return true;
      }

      // A missing viewAltitudeUnits is treated the same way: logged and accepted as 2-D.
      if ( use3dSubset &&
           constraints.get( "viewAltitudeUnits" ) == null ) {
         _log.log( RapLogLevel.WARNING, getClass().getName() +
                                        ":validateConstraints( Map ) received constraints where " +
                                        "is2d = false, but there is no " +
                                        "viewAltitudeUnits constraint. Assuming 2d." );
         return true;
      }

      return true;
   }
}
