/*
 * Checks a skew-T finder's field names and builds MdvSkewTDataDesc objects from them. initialize
 * copies the five names from the finder. validate returns false when the base check fails or when
 * any finder name no longer matches that copy. isFinderAttributesValid checks the copied names for
 * the required combination, and makeAndFormatDesc builds each descriptor from them, so initialize
 * has to run before descriptors are made.
 */
package edu.lorvalix.rap.jade.extensions.mdv.model;

import edu.lorvalix.rap.didss.DsUrl;
import edu.lorvalix.rap.jade.model.dataaccess.DataDesc;
import edu.lorvalix.rap.jade.model.dataaccess.DescNameFormatter;
import edu.lorvalix.rap.mdv.exts.msg.ReadAllHdrsReplyMsg;
import edu.lorvalix.rap.util.misc.EqualsUtil;

import java.util.Date;
import java.util.logging.Logger;

public class MdvSkewTDataDescFinderHelper
        extends MdvTempDataDescFinderServerImplHelper {

    private static final Logger _log = Logger
            .getLogger(MdvSkewTDataDescFinderHelper.class.getName());

    /**
     * Snapshot of the finder's names taken in initialize; null until then.
     */
    private String _tempFieldName;
    private String _dewpFieldName;
    private String _rhFieldName;
    private String _uWindFieldName;
    private String _vWindFieldName;

    public MdvSkewTDataDescFinderHelper(MdvSkewTDataDescFinder mdvFinder) {
        super(mdvFinder);
    }

    public void initialize() {
        super.initialize();
        MdvSkewTDataDescFinder finder = (MdvSkewTDataDescFinder) getFinder();
        _tempFieldName = finder.getTempMdvFieldName();
        _dewpFieldName = finder.getDewpMdvFieldName();
        _rhFieldName = finder.getRhMdvFieldName();
        _uWindFieldName = finder.getUWindMdvFieldName();
        _vWindFieldName = finder.getVWindMdvFieldName();
    }

    /**
     * Compares each snapshot name with the finder's current value through EqualsUtil.nullEquals; a
     * mismatch in any one of the five makes the helper invalid.
     */
    public boolean validate() {
        if (!super.validate()) {
            return false;
        }
        MdvSkewTDataDescFinder finder = (MdvSkewTDataDescFinder) getFinder();
        return (EqualsUtil.nullEquals(_tempFieldName,
                finder.getTempMdvFieldName())
                && EqualsUtil.nullEquals(_dewpFieldName,
                finder.getDewpMdvFieldName())
                && EqualsUtil.nullEquals(_rhFieldName,
                finder.getRhMdvFieldName())
                && EqualsUtil.nullEquals(_uWindFieldName,
                finder.getUWindMdvFieldName())
                && EqualsUtil.nullEquals(_vWindFieldName,
                finder.getVWindMdvFieldName()));
    }

    // Needs a temperature field, a dewpoint or humidity field, and either
    // both wind components or neither.
    protected boolean isFinderAttributesValid() {
        if (!super.isFinderAttributesValid())
            return false;
        // Null and empty count the same. With temperature T, dewpoint empty, humidity RH, u U and
        // v empty, the wind terms give 0 and 1, which differ, so the result is false; with both
        // winds empty they give 1 and 1 and the result is true.
        if ((_tempFieldName == null || _tempFieldName.equals("")) ||
                ((_dewpFieldName == null || _dewpFieldName.equals("")) &&
                        (_rhFieldName == null || _rhFieldName.equals("")))
                ||
                (((_uWindFieldName != null && !_uWindFieldName.equals("")) ?
                        0 : 1) !=
                        ((_vWindFieldName != null &&
                                !_vWindFieldName.equals("")) ? 0 : 1))) {
            return false;
        }
        return true;
    }

    protected DataDesc makeAndFormatDesc(Date time, Date forecastTime,
            String[] fields, ReadAllHdrsReplyMsg mdvTimeAndHeaders,
            DescNameFormatter descNameFormatter, DsUrl url) {
        // The descriptor takes its five names from the snapshot rather than from the fields
        // argument.
        MdvDataDesc dataDesc =
                new MdvSkewTDataDesc(time, forecastTime,
                _tempFieldName, _dewpFieldName,
                _rhFieldName, _uWindFieldName,
                _vWindFieldName,
                url);
        // A null formatter skips name formatting.
        if (descNameFormatter != null)
            descNameFormatter.formatDescName(dataDesc);
        return dataDesc;
    }

}
