package edu.lorvalix.rap.jade.extensions.plot.model;

import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.TransferException;
import edu.lorvalix.rap.jade.extensions.spdb.model.SpdbMetarXYDataset;
import edu.lorvalix.rap.jade.model.DataLayerEvent;
import edu.lorvalix.rap.jade.model.data.XYDataset;
import edu.lorvalix.rap.jade.model.dataaccess.DataDesc;
import edu.lorvalix.rap.jade.model.dataaccess.RetrievalEvent;
import edu.lorvalix.rap.jade.model.dataaccess.ValueObject;
import edu.lorvalix.rap.jade.model.metar.Metar;
import edu.lorvalix.rap.jade.model.metar.MetarsDataLayer;
import edu.lorvalix.rap.jade.model.metar.MetarsVO;
import edu.lorvalix.rap.jade.view.renderer.plot.ReportObsTimeValueFormatter;
import edu.lorvalix.rap.util.dataWrapper.DoubleRange;
import edu.lorvalix.rap.util.log.LoggerUtils;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.transfer.CopySettings;
import edu.lorvalix.rap.util.transfer.Copyable;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * Plots METAR report data as a time series. MetarPlotDataLayer takes the name
 * of a getter method on Metar, such as "getTemperature", and produces one
 * (time, value) dataset per station.
 */
public class MetarPlotDataLayer extends MetarsDataLayer implements Copyable {

  private static final Logger _log = Logger.getLogger(MetarPlotDataLayer.class.getName());
  /**
   * The XML attribute name, found in the XML data layer element, associated with the
   * field selected to represent the y-axis field of the report values in the 
   * synthetic time series to be produced from the reports.
   */
  public static final String FIELD_NAME_ATTR = "fieldName";

  /**
   * Name of the getCeiling method on Metar instances.
   */
  public static final String CEILING_METHOD_NAME = "getCeiling";
  /**
   * Name of the getVisibility method on Metar instances.
   */
  public static final String VISIBILITY_METHOD_NAME = "getVisibility";
  /**
   * Name of the getWindDirection method on Metar instances.
   */
  public static final String WIND_DIR_METHOD_NAME = "getWindDirection";
  /**
   * Name of the getTemperature method on Metar instances.
   */
  public static final String TEMP_METHOD_NAME = "getTemperature";
  /**
   * Name of the getRelativeHumidity method on Metar instances.
   */
  public static final String RELATIVE_HUMIDITY_METHOD_NAME= "getRelativeHumidity";

  /**
   * The name of the Metar getter method used for the
   * y-axis values in the time series we'll create from the reports.
   */
  private String _fieldName = null;

  /**
   * Description of what our y-axis values mean, given our _fieldName.  Set to "" if not 
   * given in setYAxisDescription().
   */
  private String _yAxisDescrip = "";

  /**
   * Cache the VO used to convert.
   */
  private MetarsVO _cachedVO = null;

  /**
   * Constructs a new instance.
   */
  public MetarPlotDataLayer() {
  }

  /**
   * Copy constructor used in {@link #copy copy}. 
   * @param layer the instance to copy.
   */
  protected MetarPlotDataLayer(MetarPlotDataLayer layer, CopySettings settings) throws Exception {
    super(layer, settings);
    // The copy shares the source's cached MetarsVO reference. It is assigned before setFieldName,
    // so that call reconverts from it.
    _cachedVO = layer._cachedVO;
   
    // setFieldName rejects null, so copying a layer whose field name was never set fails, and copy
    // reports it as a TransferException.
    setFieldName(layer.getFieldName());
    setYAxisDescription(layer.getYAxisDescription());
  }

  public Object copy(CopySettings settings) throws TransferException {
    MetarPlotDataLayer copy = null;
    try {
      copy = new MetarPlotDataLayer(this, settings);
      if (null != settings && 
          settings.isValueTrue("key_GenerateJamId")) {
        JadeXMLUtils.initInBucket(copy, getJAMId());
      }
      return copy;
    } catch (Exception e) {
      throw new TransferException("MetarPlotDataLayer " + getId() + 
                                  " could not be copied: " + e);
    }
  }

  /**
   * Converts the <code>valueObj</code> from a ValueObject of Metar instances to a 
   * PlotVO of XY datasets, using the method name contained in our field 
   * <code>_fieldName</code>.
   *
   * @param desc the new DataDesc for the PlotVO.
   * @param valueObj the MetarsVO to convert.
   * @return A PlotVO containing the selected Metar fields, or an empty 
   *   PlotVO if the ValueObject has no values.
   * @exception Exception if the conversion fails
   */
  private PlotVO convertValueObject(DataDesc desc, ValueObject valueObj) throws Exception {
    if (getFieldName() == null) {
      throw new NullPointerException(getId() + ": null fieldName for Metar");
    }
    MetarsVO metarsVO = (MetarsVO) valueObj;
    List metars = (List)metarsVO.getValues();
    // An empty report list gives an empty PlotVO and returns before _cachedVO is updated.
    if (metars.size() < 1) {
      return new PlotVO(desc, new ArrayList());
    }
    Object firstMetar = metars.get(0);
    // The getter is looked up once, on the first report's class, and then invoked on every report
    // with no arguments. An unknown name throws NoSuchMethodException.
    Method getYMethod = firstMetar.getClass().getMethod(getFieldName(), (Class[]) null);

    // There will be one "data set" for each constrained station.
    List stationNames = getStationConstraints();
    // One slot per station constraint, indexed like the constraint list. The output datasets
    // therefore follow constraint order, not report order.
    XYDataset[] stationMap = new XYDataset[stationNames.size()];

    // Cycle through the list of Metar reports, converting each point to a series
    // of (time, y value) pairs, in order of station.
    for (Iterator i = metars.iterator(); i.hasNext();) {
      Metar curReport = (Metar) i.next();
      Object yData = getYMethod.invoke(curReport, (Object[]) null);

      XYDataset dataSet = null;
      String stationName = curReport.getStation().getStationId();

      int stationIndex = stationNames.indexOf(stationName);
      XYDataset listForStation = null;
      if (stationIndex != -1) {
        listForStation = stationMap[stationIndex];
      }
      if (listForStation != null) {
        dataSet = listForStation;
      } else {
        dataSet = new SpdbMetarXYDataset();
        dataSet.setXAxisName("time");

        String descrip = getYAxisDescription();
        // With no description, each station's series is labelled with its station id.
        if (descrip == null || descrip.equals("")) {
          descrip = stationName;
        }
        dataSet.setYAxisName(descrip);
        // A fixed y range is applied only for method names listed in DefaultReportFieldRanges.
        // Other names keep the dataset's own bounds.
        setMinAndMaxY(dataSet, getFieldName());

        // make x axis labels show time that METARs were observed
        dataSet.setXFormatter(new ReportObsTimeValueFormatter());

        if (stationIndex != -1) {
          stationMap[stationIndex] = dataSet;
        }
      }
      // The getter must return a Number, since reflection boxes primitive results. Any other type
      // throws ClassCastException.
      double doubleData = ((Number) yData).doubleValue();
      // Milliseconds become seconds with the fraction kept, e.g. 1500 ms gives 1.5.
      double doubleTime = ((double) curReport.getObservationTime().getTime()) / 1000.0;
      dataSet.addPoint(doubleTime, doubleData);
    }

    List dataSets = new ArrayList();
    // Slots for constrained stations that had no reports stay null and are dropped.
    for (int i = 0; i < stationMap.length; i++) {
      XYDataset curDataSet = stationMap[i];
      if (curDataSet != null) {
        dataSets.add(curDataSet);
      }
    }
    /* Keep the source MetarsVO so that setFieldName(..) can reconvert it */
    _cachedVO = metarsVO;
    return new PlotVO(desc, dataSets);
  }

  /**
   * Returns the field name that our time series y-axis values will be pulled from.
   * @return the field name that our time series y-axis values will be pulled from.
   */
  public String getFieldName() {
    return _fieldName;
  }

  /** 
   * Return a description of what the y-axis values mean. Used to label y-axis on a plot.
   *
   * @return  the description specified.  Returns "" if none specified by setYAxisDescription()
   */
  public String getYAxisDescription() {
    return _yAxisDescrip;
  }


  /**
   * Instantiate the field name that determines what data--temperature,
   * visibility, etc.--we plot from the METAR observations.
   */
  public void resolveXMLObjectRefs(Element element, Map bucket) throws Exception {
    /* Call parent to establish things which may be required by setFieldName (which
       triggers a conversion of our value object.) */
    super.resolveXMLObjectRefs(element, bucket);


    // The attribute is required, and setting it here triggers conversion of any cached reports.
    Attribute fieldNameAttr = JadeXMLUtils.getReqdAttribute(element, FIELD_NAME_ATTR);
    setFieldName(fieldNameAttr.getValue());
  }

  /**
   * Adds the field name attribute, if set, to the element created by the
   * superclass.
   * @param bucket the bucket passed to the superclass.
   * @return the element, or <code>null</code> if the superclass returned none.
   */
  public Element toXML(Map bucket) {
    Element element = super.toXML(bucket);
    if (null == element) {
      return null;
    }
   
    // The attribute is omitted when no field name is set. resolveXMLObjectRefs requires it, so
    // such XML cannot be read back.
    if (null != getFieldName()) {
      element.setAttribute(FIELD_NAME_ATTR, getFieldName());
    }

    return element;
  }
  /**
   * Called e.g. by UI to change which Metar field gets plotted vs. time, once
   * this object has been constructed.
   *
   * @param fieldNameOnMetar a String giving methods names for 
   * the property on a Metar instances (coinciding with a metar field) i.e. if metar
   * had a temperature property with a getter method named getTemperature, then you
   * would pass no-args the String  "getTemperature". 
   *
   * This method converts a previously converted ValueObject, which you 
   * may have no desire to do if the new field is for the same date.
   */
  public void setFieldName(String fieldNameOnMetar) {
    if (fieldNameOnMetar == null) {
      throw new NullPointerException();
    }
    _fieldName = fieldNameOnMetar;


    try {
      // When reports are cached, the plot is rebuilt from them. Conversion errors are logged, not
      // thrown, so the new name is kept while the previous value object remains.
      if (_cachedVO != null) {
        if (getCurrentDataDesc() == null) {
          // The new field name stays stored, but the displayed data is not reconverted.
          _log.log(RapLogLevel.DVLPR_WARNING, getId() + ": cannot convert ValueObject.  Current data desc is null");
          return;
        }
        setValueObject(convertValueObject(getCurrentDataDesc(), _cachedVO));
      } else {
        /* No cached data to convert; revalidate the current value object. */
        revalidateValueObject();
      }
    } catch (Exception re) {
      LoggerUtils.logStackTrace(_log, re);
    }
  }
  /**
   * Sets the bounds of the dataset's y-axis, using the built-in default bounds
   * from {@link DefaultReportFieldRanges} associated with the method name,
   * if such bounds exist.
   *
   * @param dataset specifies minimum and maximum y-axis values
   * @param fieldNameOfMetarDatum the Metar getter method name
   */
  protected void setMinAndMaxY(XYDataset dataset, String fieldNameOfMetarDatum) {
    DoubleRange range = DefaultReportFieldRanges.getRangeForMetarMethodName(fieldNameOfMetarDatum);
    if (range == null) {
      return;
    }
    dataset.setMinYValue(range.getStart());
    dataset.setMaxYValue(range.getEnd());
  }

  /**
   * Set the formatted y axis description for accessor method getYAxisDescription().
   * <code>description</code> may be null and the realized property will be "".
   *
   * @param description the description of the field name to be plotted
   * (e.g. "temperature in degrees Celsius"). Set to "" or leave null to have
   * an empty y-axis label with no title.
   */
  public void setYAxisDescription(String description) {
    // Null is normalised to "", so getYAxisDescription never returns null.
    if (description == null) {
      description = "";
    }
    _yAxisDescrip = description;
  }

  /**
   * Converts the retrieved <code>MetarsVO</code> to a <code>PlotVO</code> and
   * sets it as our value object. Exceptions are handed to the superclass.
   *
   * @param e the retrieval event carrying the retrieved data.
   */
  public void dataRetrieved(RetrievalEvent e) {
    if (e.isCommandCancelled()) {
      super.dataRetrieved(e);
      return;
    }
    
    // Conversion runs only when retrieval reported no exceptions. Missing data is recorded as an
    // exception, so it takes the same error path below.
    if (!e.hasExceptions()) {
      if (e.getData() == null) {
        e.addException(new NullPointerException("Parent DataLayer does not have data"));
      }
      else { // conversion
        try {
          /* Convert Metars to a PlotVO */
          PlotVO vo = convertValueObject(e.getDataDesc(), (MetarsVO)e.getData());
          // The value object is set and validated before the status change, done message and
          // retrieval-ended events go out.
          setValueObject(vo);
          validateValueObject();
          fireStatusChangedEvent(new DataLayerEvent(this));
          postDoneLoadingDataStatusMessage();
          fireDataRetrievalEnded(new DataLayerEvent(this));
        } catch (Exception exc) {
          e.addException(exc);
        }
      }
    }

    // Exceptions from retrieval or from conversion are all handed to the parent's handler.
    if (e.hasExceptions()) {
      super.dataRetrieved(e);
    }
  }
}
