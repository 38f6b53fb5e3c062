package edu.lorvalix.rap.jade.extensions.mdv.model;

import edu.lorvalix.rap.jade.model.dataaccess.DataDesc;
import edu.lorvalix.rap.jade.model.dataaccess.ValueObjectImpl;
import edu.lorvalix.rap.mdv.core.MdvVsect;

import java.util.Vector;
import java.util.logging.Logger;

/**
 * Value object for a vertical cross section; the wrapped MdvVsect may be null.
 */
public class SimpleMdvXSectVO extends ValueObjectImpl {

  private static final Logger _log =
      Logger.getLogger(SimpleMdvXSectVO.class.getName());

  //The mdv vsect data core object.
  final private MdvVsect _mdvVsect;

  /**
   * Construct a MdvXSectVO with the given data descriptor and MdvVsect
   * data core.
   *
   * @param dataDesc The data descriptor of the xsect
   * @param mdvVsect The vsect data
   */
  public SimpleMdvXSectVO(DataDesc dataDesc, MdvVsect mdvVsect) {
    super(dataDesc);
    _mdvVsect = mdvVsect;
  }

  /**
   * Returns the sample points of the cross section "line".
   *
   * @return a vector of SamplePt objects
   */
  public Vector getSamplePts() {
    // A null vsect yields a new empty Vector rather than null, so callers can iterate without a
    // check.
    if (_mdvVsect == null) return new Vector();
    return _mdvVsect.getSamplePts();
  }

  /**
   * Return the MdvVsect.
   *
   * @return _mdvVsect
   */
  public MdvVsect getMdvVsect() {
    return _mdvVsect;
  }

  /**
   * @see edu.lorvalix.rap.jade.model.dataaccess.ValueObjectImpl#getValues()
   */
  public Object getValues() {
    // Returns the same object as getMdvVsect, which may be null.
    return _mdvVsect;
  }
}
