/*
 * Maps between temperature/pressure pairs and normalized plot coordinates. y is logarithmic in
 * pressure between the configured bounds, and x is the normalized temperature shifted by y, so
 * lines of equal temperature slant. xform and unxform dispatch to the two private mappings and
 * swap them once invert has been called. The four bounds come from required XML attributes and are
 * written back by toXML. A zero minimum pressure makes either mapping log an error and return
 * null.
 */
package edu.lorvalix.rap.jade.model.skewT;

import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.xform.Xform;
import edu.lorvalix.rap.util.log.RapLogLevel;

import java.awt.geom.Point2D;
import java.util.Map;
import java.util.logging.Logger;

import org.jdom.Attribute;
import org.jdom.Element;

public class SkewTXform extends Xform {

    private static final Logger _log = Logger.getLogger(SkewTXform.class
            .getName());

    public static final String PMAX_ATTRIBUTE = "pressureMax";

    public static final String PMIN_ATTRIBUTE = "pressureMin";

    public static final String TMAX_ATTRIBUTE = "temperatureMax";

    public static final String TMIN_ATTRIBUTE = "temperatureMin";

    // temperature to pressure transform parameters
    private double _Tmin = 0;

    /**
     * Temperature that maps to x = 1 where y = 0. If it equals _Tmin, realXform returns null.
     */
    private double _Tmax = 0;

    /**
     * Pressure that maps to y = 0; larger pressures give negative y.
     */
    private double _Pmax = 0;

    /**
     * Pressure that maps to y = 1. It is used as a divisor, so zero makes both mappings return
     * null.
     */
    private double _Pmin = 0;

    /**
     * When true, xform performs the coordinate-to-temperature mapping and unxform the reverse.
     */
    private boolean _isInverted;

    public SkewTXform() {
        _isInverted = false;
    }

    /**
     * Passing null returns right after the superclass constructor, keeping zero bounds and no
     * inversion.
     */
    public SkewTXform(SkewTXform copy) {
        super(copy);
        if (copy == null) {
            return;
        }
        this._Tmin = copy._Tmin;
        this._Tmax = copy._Tmax;
        this._Pmax = copy._Pmax;
        this._Pmin = copy._Pmin;
        this._isInverted = copy._isInverted;
    }

    protected Object clone() {
        return new SkewTXform(this);
    }

    /**
     * Pressure enters through a logarithm and x depends on y, so the mapping is not linear.
     */
    public boolean isLinear() {
        return false;
    }

    public Point2D.Double unxform(final Point2D.Double srcPt,
            Point2D.Double dstPt) {
        if (_isInverted) {
            return realXform(srcPt, dstPt);
        }
        else {
            return realUnxform(srcPt, dstPt);
        }
    }

    /**
     * Inverse of realXform: T = (Tmax-Tmin)(x-y)+Tmin and P = Pmin*(Pmax/Pmin)^(1-y). With Tmin
     * -40, Tmax 40, Pmin 100 and Pmax 1000, the point (1.5, 1) gives T = 80*0.5-40 = 0 and P =
     * 100*10^0 = 100.
     */
    private Point2D.Double
            realUnxform(final Point2D.Double srcPt, Point2D.Double dstPt) {
        // A null source returns null without touching dstPt. For a non-null source, dstPt must be
        // non-null because its fields are written.
        if (srcPt == null) {
            dstPt = null;
            return dstPt;
        }

        // for unxform, xform normalized coordinates into
        // temperature/pressure space
        final double x = srcPt.x;
        final double y = srcPt.y;

        final double temperature = (_Tmax - _Tmin) * (x - y) + _Tmin;

        if (_Pmin == 0) {
            _log.severe("Trying to divide by zero in "
                    + SkewTXform.class.getName() + " because the _Pmin is zero.");
            return null;
        }
        final double pressure = _Pmin * Math.pow(_Pmax / _Pmin, 1 - y);

        dstPt.x = temperature;
        dstPt.y = pressure;

        return dstPt;
    }

    public Point2D.Double xform(final Point2D.Double tempPressPoint,
            Point2D.Double dstPt) {
        if (_isInverted) {
            return realUnxform(tempPressPoint, dstPt);
        }
        else {
            return realXform(tempPressPoint, dstPt);
        }
    }

    private Point2D.Double realXform(final Point2D.Double tempPressPoint,
            Point2D.Double dstPt) {
        if (tempPressPoint == null) {
            dstPt = null;
            return dstPt;
        }

        final double temperature = tempPressPoint.x;
        final double pressure = tempPressPoint.y;

        double y;
        if (_Pmin == 0) {
            _log.severe("Trying to divide by zero in "
            + SkewTXform.class.getName() + " because the _Pmin is zero.");
            return null;
        }
        // Pmax maps to y = 0 and Pmin to y = 1. With the bounds above, P = 1000 gives 1 -
        // ln10/ln10 = 0, P = 100 gives 1 - 0 = 1, and P of about 316 gives 0.5.
        y = 1 - Math.log(pressure / _Pmin) / Math.log(_Pmax / _Pmin);
        double x;
        if (_Tmax - _Tmin == 0) {
            _log.severe("Trying to divide by zero in "
            + SkewTXform.class.getName() + " because the _Tmax = _Tmin.");
            return null;
        }
        // Adding y skews the temperature axis. T = 0 gives 0.5 at P = 1000 but 1.5 at P = 100,
        // which matches the realUnxform example.
        x = ((temperature - _Tmin) / (_Tmax - _Tmin)) + y;

        dstPt.x = x;
        dstPt.y = y;
        return dstPt;
    }

    public boolean isInverse(final Xform other) {
        _log.log(RapLogLevel.DVLPR_WARNING, "Not using isInverse yet. "
                + "Unimplemented in " + SkewTXform.class.getName() + ".");
        return false;
    }

    /**
     * Calling this twice restores the original direction; the inherited _span is flipped along
     * with the flag.
     */
    public void invert() {
        _isInverted = !_isInverted;
        _span.invert();
    }

    /**
     * Each bound must be present and numeric: JDOM's getDoubleValue throws DataConversionException
     * for text it cannot parse, and that exception propagates. The inversion flag is not read
     * here.
     */
    public void resolveXMLObjectRefs(final Element element,
                final Map bucket)
            throws Exception
    {
        super.resolveXMLObjectRefs(element, bucket);

        Attribute pMaxAttr = JadeXMLUtils.getReqdAttribute(element,
            PMAX_ATTRIBUTE);
        Attribute pMinAttr = JadeXMLUtils.getReqdAttribute(element,
            PMIN_ATTRIBUTE);
        Attribute tMaxAttr = JadeXMLUtils.getReqdAttribute(element,
            TMAX_ATTRIBUTE);
        Attribute tMinAttr = JadeXMLUtils.getReqdAttribute(element,
            TMIN_ATTRIBUTE);

        _Pmax = pMaxAttr.getDoubleValue();
        _Pmin = pMinAttr.getDoubleValue();
        _Tmax = tMaxAttr.getDoubleValue();
        _Tmin = tMinAttr.getDoubleValue();
    }

    /**
     * Only non-NaN bounds are written, so the default zeros appear as 0.0; this method does not
     * write the inversion flag.
     */
    public Element toXML(final Map bucket) {
        Element element = super.toXML(bucket);
        if (null == element) {
            return null;
        }

        if (!Double.isNaN(_Pmax)) {
            element.setAttribute(PMAX_ATTRIBUTE, Double.toString(_Pmax));
        }
        if (!Double.isNaN(_Pmin)) {
            element.setAttribute(PMIN_ATTRIBUTE, Double.toString(_Pmin));
        }
        if (!Double.isNaN(_Tmax)) {
            element.setAttribute(TMAX_ATTRIBUTE, Double.toString(_Tmax));
        }
        if (!Double.isNaN(_Tmin)) {
            element.setAttribute(TMIN_ATTRIBUTE, Double.toString(_Tmin));
        }
        return element;
    }
}
