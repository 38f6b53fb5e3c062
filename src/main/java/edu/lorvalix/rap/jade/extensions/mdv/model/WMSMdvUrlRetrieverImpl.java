package edu.lorvalix.rap.jade.extensions.mdv.model;

import edu.lorvalix.rap.didss.DsUrl;
import edu.lorvalix.rap.didss.DsUrlInvalidException;
import edu.lorvalix.rap.jade.model.dataaccess.DataDesc;
import edu.lorvalix.rap.jade.model.dataaccess.ValueObject;
import edu.lorvalix.rap.jade.model.opengis.wms.WMSDataDesc;
import edu.lorvalix.rap.jade.model.opengis.wms.WMSUrlRetrieverImpl;
import edu.lorvalix.rap.mdv.core.Field;
import edu.lorvalix.rap.mdv.core.FieldHdr;
import edu.lorvalix.rap.mdv.core.Float32Data;
import edu.lorvalix.rap.mdv.core.MasterHdr;
import edu.lorvalix.rap.mdv.core.Mdv;
import edu.lorvalix.rap.mdv.core.VlevelHdr;
import edu.lorvalix.rap.mdv.exts.msg.ReplyMsg;
import edu.lorvalix.rap.util.geo.ProjectedRect;
import edu.lorvalix.rap.util.transfer.CopySettings;

import java.awt.image.Raster;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;
import java.util.logging.Logger;

import javax.media.jai.JAI;
import javax.media.jai.PlanarImage;

public class WMSMdvUrlRetrieverImpl extends WMSUrlRetrieverImpl
{
  private Logger _log = Logger.getLogger(WMSMdvUrlRetrieverImpl.class.getName());

  /**
   * @see edu.lorvalix.rap.jade.model.opengis.wms.WMSUrlRetrieverImpl#copy(edu.lorvalix.rap.util.transfer.CopySettings)
   */
  public Object copy(CopySettings copySettings) throws Exception
  {
    return super.copy(copySettings);
  }

  /**
   * Constraints are valid only if they contain the view bounds.
   *
   * @see edu.lorvalix.rap.jade.model.opengis.wms.WMSUrlRetrieverImpl#validateConstraints(java.util.Map)
   */
  protected boolean validateConstraints(Map constraints)
  {
    // Only the presence of the VIEW_BOUNDS key is checked; its value may be anything, including
    // null.
    if (constraints.containsKey("VIEW_BOUNDS"))
      return true;
    else
      return false;
  }

  /**
   * Retrieves the value object from the superclass; returns null on failure.
   *
   * @param dataDesc the data descriptor
   * @param constraints the retrieval constraints
   *
   * @return the value object, or null
   */
  public ValueObject retrieve(DataDesc dataDesc, Map constraints)
  {
    ValueObject vo = null;

    //always get valueObject from superclass
    try {
      // get valueObject from superclass
      vo = super.retrieve(dataDesc, constraints);
    } catch (Exception e) {
      // Any exception from the superclass is printed and dropped, so callers see a null value
      // object instead.
      e.printStackTrace();
    }

    return vo;
  }

  /**
   * Reads the image at the url and wraps its pixel values in an Mdv
   * value object.
   *
   * @param url the image url
   * @param dataDesc the WMS data descriptor
   * @param projRect the bounds of the image
   *
   * @return the Mdv value object, or null if no DsUrl could be built
   */
  protected ValueObject makeValueObjectFromUrl(URL url, DataDesc dataDesc,
                                               ProjectedRect projRect)
  {
    PlanarImage image = JAI.create("url", url);
    Raster raster = image.getData();

    int width = image.getWidth();
    int height = image.getHeight();
    int nbands = image.getSampleModel().getNumBands();
    // may want to have different types depending an image type

    int[] pixels = new int[width * height * nbands];
    byte[] bandData = new byte[width * height * nbands];
    float[][] data = new float[1][width * height];

    // Raster.getPixels fills the array with band-interleaved samples, row by row, width * height *
    // nbands ints in all.
    raster.getPixels(0, 0, width, height, pixels);

    Integer pixelValue;

    // Copies samples into the single plane of data in row-major order, index i * width + j.
    for (int i = 0; i < height; i++) {
      for (int j = 0; j < width; j++) {
        pixelValue = pixels[((i * width) + j) * nbands];

        data[0][(i * width) + j] = pixelValue.floatValue();
      }
    }

    // Compute pixel sizes of the image
    float dx =
      (float) ((projRect.getSEcorner().getX() -
                projRect.getSWcorner().getX()) / width);
    // Pixels are taken as square, with dy negated because the grid starts at the north-west corner
    // and rows run south. Example: SW x 0, SE x 100, width 200 gives dx 0.5 and dy -0.5.
    float dy = -dx;


    // Recall that mdv systems use a south west coordinate system
    // so a north east corner will be have negative delta values

    // build Mdv data structure
    Mdv mdv = new Mdv(new MasterHdr());

    //get the field names
    WMSDataDesc wmsdesc = (WMSDataDesc) dataDesc;
    String shortFieldName = wmsdesc.getFieldNameAttribute();
    String longFieldName = wmsdesc.getLongFieldNameAttribute();

    // make field header
    FieldHdr fieldHdr = new FieldHdr(0, shortFieldName, longFieldName);
    fieldHdr.setGridDx(dx);
    fieldHdr.setGridDy(dy);
    // The grid origin is the north-west corner, matching the first raster row and the negative dy.
    fieldHdr.setGridMinY((float) projRect.getNWcorner().getY());

    fieldHdr.setGridMinX((float) projRect.getNWcorner().getX());
    fieldHdr.setVlevelType(Mdv.VERT_FLIGHT_LEVEL);
    fieldHdr.setNx(width);
    fieldHdr.setNy(height);
    
    //TODO: get indices from request of where on the colour map this is at
    
    // make Float32Data container
    Float32Data mdvFloatData = new Float32Data(fieldHdr);
    // One plane of width by height values.
    mdvFloatData.setPlaneData(width, height, 1, data);

    // make Field from field header, vlevel header and data container
    mdv.addField(new Field(fieldHdr, new VlevelHdr(), mdvFloatData));

    String dataSetName = wmsdesc.getDisplayDesc();
    String dataSetInfo = wmsdesc.getServiceAttributes();
    String dataSetSource = wmsdesc.getUrlString();

    //setup the master header with the name, info, source etc
    mdv.getMasterHdr().setDatasetInfo(dataSetInfo);
    mdv.getMasterHdr().setDatasetName(dataSetName);
    mdv.getMasterHdr().setDatasetSource(dataSetSource);
    mdv.setMasterHdrFile(mdv.getMasterHdr());

    // add this field to an ArrayList of MDVFields
    ArrayList<Field> mdvFields = new ArrayList<Field>();

    // Looks up the field just added, by the same short name used in its header.
    mdvFields.add(mdv.getField(shortFieldName));

    // array of short field names
    String[] mdvFieldNames = { shortFieldName };
    
    MdvVO vo = null;

    //try to create a dsUrlString from url
    String dsUrlString = createDsUrlFromUrl(url.toString());

    DsUrl dsUrl = null;

    // If the built string is not a valid DsUrl, the exception is printed, vo stays null and null
    // is returned.
    try {
       dsUrl = new DsUrl(dsUrlString);

      // The descriptor lists only the single short field name.
      MdvDataDesc mdvDataDescImpl = new MdvDataDescImpl(dsUrl, mdvFieldNames);

      // Create a ReplyMsg header
      ReplyMsg msg = new ReplyMsg(0);

      vo =
        new MdvVOImpl(mdvDataDescImpl, msg, mdv,
                      0, mdvFields, null);
    } catch (DsUrlInvalidException e) {
      e.printStackTrace();
    }

    return vo;
  }
  
    /**
     * Builds a DsUrl string from the url: the part up to the third slash,
     * then ":/" and the rest with its last character dropped and
     * ampersands escaped.
     *
     * @param url the original url
     *
     * @return the DsUrl string
     */
    String createDsUrlFromUrl(String url)
    {
        // Together with the first indexOf, two more searches find the third slash, the end of
        // scheme and host. With fewer than three slashes offsetIndex ends at -1 and the substring
        // below throws StringIndexOutOfBoundsException.
        int count = 2;
        char findChar = '/';
        int index = 0; // the beginning of the string
        int offsetIndex;
        offsetIndex = url.indexOf(findChar, index);

        while (((count-- > 0) && (offsetIndex != -1)))
        {
            offsetIndex++;
            offsetIndex = url.indexOf(findChar, offsetIndex);
        }

        String basePart = url.substring(0, offsetIndex);
        String queryPart = url.substring(offsetIndex + 1, url.length() - 1);

        // replace all ampersands
        queryPart = queryPart.replaceAll("&", "%26");

        basePart = basePart + ":" + "/" + queryPart;

        return basePart;
    }
}
