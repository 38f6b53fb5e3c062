package edu.lorvalix.rap.jade.extensions.mdv.model.wind;

import edu.lorvalix.rap.jade.appcore.ResourcePool;
import edu.lorvalix.rap.jade.extensions.mdv.model.MdvStatusUtil;
import edu.lorvalix.rap.jade.extensions.mdv.model.MdvTemporalDataDescImpl;
import edu.lorvalix.rap.jade.extensions.mdv.model.MdvTemporalRetrieverServerImpl;
import edu.lorvalix.rap.jade.extensions.mdv.model.MdvVO;
import edu.lorvalix.rap.jade.model.data.WindPOI;
import edu.lorvalix.rap.jade.model.dataaccess.DataDesc;
import edu.lorvalix.rap.jade.model.dataaccess.RetrieverException;
import edu.lorvalix.rap.jade.model.dataaccess.ValueObject;
import edu.lorvalix.rap.jade.model.wind.WindRetriever;
import edu.lorvalix.rap.jade.model.wind.WindVO;
import edu.lorvalix.rap.jade.util.StatusCode;
import edu.lorvalix.rap.jade.xform.ModelSpaceCoordinator;
import edu.lorvalix.rap.jade.xform.SpaceType;
import edu.lorvalix.rap.jade.xform.Xform;
import edu.lorvalix.rap.jade.xform.XformSpaceSpan;
import edu.lorvalix.rap.util.log.RapLogLevel;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Creates a list of <code>WindPOI</code>s from Mdv data files at a given altitude.
 *
 */
public class WindMdvTemporalRetrieverServerImpl extends MdvTemporalRetrieverServerImpl implements WindRetriever {

  private static final Logger _log = Logger.getLogger(WindMdvTemporalRetrieverServerImpl.class.getName());
  
  /**
   * Key for the ModelSpaceCoordinator in the constraints map.  The <code>retrieve</code> method uses it
   * to build the Xform that converts grid-space coordinates to world-space coordinates.
   */
  public static final String MSC_CONSTRAINT_KEY = "msc";

  /**
   * Adds nothing to the read request.
   */
  protected void addReadVlevelTypePart(edu.lorvalix.rap.mdv.exts.msg.ReadVsectRequestMsg msg, java.util.Map ctrs) {
    // Adds no vertical-level selection, so the ALTITUDE constraint is not turned into a level in
    // the read request by this class.
    return;
  }

  /**
   * Takes a Map with the altitude, the altitude units and the ModelSpaceCoordinator and turns
   * the MDV data for the times into a list of WindPOI objects which are ready for render
   * @param d MdvDataDesc that describes what data is to be retrieved.  It must be instance of MdvTemporalDataDescImpl
   * @param ctrs the retrieval constraints
   * @return WindVO containing the WindPOIs to be rendered
   */
  public ValueObject retrieve(DataDesc d, Map ctrs) throws RetrieverException {
      // Clear and status messages from a previous retrieve
      getStatus().clear();

      // Make sure data desc is an MdvTemporalDataDesc
      if (!(d instanceof MdvTemporalDataDescImpl)) {
          throw new RetrieverException("Illegal DataDesc.  Should be " +
                                       "instance of MdvTemporalDataDescImpl." +
                                       "  Got " + d.getClass().getName() +
                                       " instead", d, ctrs);
      }

      // Validate the constraints
      if (!validateConstraints(ctrs)) {
          throw new RetrieverException("Could not retrieve mdv data in " +
                                       "WindMdvTemporalRetrieverServerImpl.retrieve() " +
                                       "due to invalid retriever constraints. " +
                                       "Plane index must be set and speed and dir fields" +
                                       " must be given as constraints." +
                                       "  ModelSpaceCoordinator  must " +
                                       "also be given", d, ctrs);
      }

      // Do the default retrieval of the MdvVO from data files.
      Object tempMdvVO = super.retrieve(d, ctrs);
      // A null result and a result of the wrong type are reported separately.
      if (!(tempMdvVO instanceof MdvVO)) {
          if (tempMdvVO == null) {
              throw new RetrieverException("Cannot retrieve a null MdvVO in " +
                                           "WindMdvTemporalRetrieverServerImpl.retrieve(). ", d, ctrs);
          }
          throw new RetrieverException("Cannot render a " +
                                       tempMdvVO.getClass().getName() +
                                       " when expecting a MdvVO in " +
                                       "WindMdvTemporalRetrieverServerImpl" +
                                       ".retrieve(). ", d, ctrs);
      }
      MdvVO mdvVO = (MdvVO)tempMdvVO;

      // Get description of Mdv data
      MdvTemporalDataDescImpl mdvTempDesc = (MdvTemporalDataDescImpl)d;
      // Field order is fixed: name 0 is speed and name 1 is direction. A descriptor with fewer
      // than two names makes the lookup throw ArrayIndexOutOfBoundsException.
      String[] fieldNames = mdvTempDesc.getMdvFieldNames();
      String speedFieldName = fieldNames[0];
      String azimuthFieldName = fieldNames[1];

      // Get the speed and direction data
      float[] speedData = mdvVO.getValuesAsFloatArray(speedFieldName);
      float[] azimuthData = mdvVO.getValuesAsFloatArray(azimuthFieldName);
      if (speedData == null || speedData.length == 0 ||
          azimuthData == null || azimuthData.length == 0) {
          throw new RetrieverException("Cannot render: missing speed field '" +
                                       speedFieldName + "' in mdvVO in " +
                                       "WindMdvTemporalRetrieverServerImpl.retrieve()", d, ctrs);
      }

      // Get the index extents of the data
      int xDim = mdvVO.getXCount();
      // Both grids are read row-major with x varying fastest. With xDim 100, cell x=3, y=2 is at
      // index 2*100+3 = 203. Each array needs at least xDim*yDim entries.
      int yDim = mdvVO.getYCount();

      // Build a new array of windPOIs. From the with the speedData and the azimuthData grids
      List windPOIs = new java.util.ArrayList();

      // Obtain the MSC from teh constraints, then the xform from the MSC
      ModelSpaceCoordinator msc =
              (ModelSpaceCoordinator)ctrs.get(MSC_CONSTRAINT_KEY);
      Xform xformToUse = edu.lorvalix.rap.jade.xform.XformFactory.getInstance().
              createXform(msc, new XformSpaceSpan(SpaceType.GRID,
              SpaceType.WORLD));
      // A missing transform is not an exception. An error status is recorded and a WindVO with an
      // empty list is returned, without the valid-at status.
      if (xformToUse == null) {
          _log.log(RapLogLevel.DVLPR_WARNING, getId() + ": Null xform.  " +
                   "Cannot convert Mdv data into WindPOIs.  Returning empty list");
          getStatus().addStatusMessage(ResourcePool.INTERNAL_ERROR,
                                       "Failed to convert data to " +
                                       "displayable format",
                                       "Xform is null", StatusCode.ERROR);
          return createValueObject(d, ctrs, windPOIs);
      }

      // Save re-constructin of commonly-used rectangles and points
      Rectangle2D.Double r2d = new Rectangle2D.Double();
      // p is reused for every cell. Only its location changes before each transform.
      Point2D.Double p = new Point2D.Double();
      Point2D.Double sp = null;

      // Pick out speed and dir data from each index into the data grids
      for (int x = 0; x < xDim; x++) {
          // The transform may write into the given point. Each WindPOI copies the coordinates out
          // as doubles, so reusing sp leaves earlier POIs unchanged.
          sp = new Point2D.Double();
          for (int y = 0; y < yDim; y++) {

              // Get speed and direction
              int index = y * xDim + x;
              float speedValue = speedData[index];
              float azimuthValue = azimuthData[index];

              // If either data value is missing or bad, then don't plot anything
              if (mdvVO.isBadValue(speedFieldName, speedValue) ||
                  mdvVO.isMissingValue(speedFieldName, speedValue)
                  ||
                  mdvVO.isBadValue(azimuthFieldName, azimuthValue) ||
                  mdvVO.isMissingValue(azimuthFieldName, azimuthValue)) {
                  // A cell is dropped when either field is bad or missing. No placeholder POI is
                  // added, so the list can hold fewer than xDim*yDim entries.
                  continue;
              }

              // Transform from grid space to world space
              p.setLocation(x, y);
              sp = xformToUse.xform(p, sp);

              // Build windPOI from speed and direction data
              WindPOI windPOI = new WindPOI();
              windPOI.setSpeedAndDir(speedValue, azimuthValue);
              // The argument order is world y first, then world x.
              windPOI.setLocation(sp.getY(), sp.getX());

              // Add new wind poi to array
              windPOIs.add(windPOI);
          }
      }

      // Build value object from returned array and status
      ValueObject valueObj = createValueObject(d, ctrs, windPOIs);
      // The valid-at status is set only on this path, after the value object has been built.
      MdvStatusUtil.setValidAtStatus(getJAMId(), getStatus(), mdvTempDesc,
                                     null);
      return valueObj;
  }

  /**
   * Build a value object from the array of WindPOIs.  Available for
   * overriding with subclasses if different or additinoal information is
   * needed for building the final return value object
   *
   * @param d        the mdv temporal data description
   * @param ctrs     the constraints
   * @param windPOIs array of windPOIs
   * @return the value object containing the windPOIs
   */
  protected WindVO createValueObject(DataDesc d, Map ctrs, List windPOIs) {
    // The list is passed directly to the WindVO.
    return new WindVO(d, windPOIs);
  }

  /**
   * Convenince method for validating the constraints.  Called by the <code>retrieve</code> method.
   * Override to add additional constraints to validate.
   */
  protected boolean validateConstraints(Map ctrs) {
      // Only the presence of the keys is checked. Null values or wrongly typed values pass here
      // and fail later, when they are used.
      if (ctrs.containsKey("ALTITUDE") &&
          ctrs.containsKey("ALTITUDE_UNITS") &&
          ctrs.containsKey(MSC_CONSTRAINT_KEY)) {
          return true;
      }
      else {
          return false;
      }
  }

  /**
   * Convenince method for validating the altitude units constraint.  Accepts any units.
   */
  protected boolean validateAltUnitsConstraint(Map ctrs) {
      return true;
  }
}
