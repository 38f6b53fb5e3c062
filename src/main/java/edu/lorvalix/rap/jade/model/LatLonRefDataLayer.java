package edu.lorvalix.rap.jade.model;

import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.TransferException;
import edu.lorvalix.rap.util.transfer.CopySettings;

import java.text.NumberFormat;
import java.util.logging.Logger;

/**
 * LatLonRefDataLayer is a SimpleDataLayer that formats latitude and
 * longitude values with a configurable number of decimals.
*/
public class LatLonRefDataLayer extends SimpleDataLayer {
    private static final Logger _log = Logger.getLogger(
            LatLonRefDataLayer.class.getName());
    /**
     * Both formatters use the default locale, so separators follow it: 1234.5 may print as
     * 1,234.50 or 1.234,50.
     */
    protected NumberFormat _lonFormatter = NumberFormat.getInstance();
    protected NumberFormat _latFormatter = NumberFormat.getInstance();
    /**
     * Only the constructors read this; the setters below never update it.
     */
    private int _numDecimals = 2;

    /**
     * Default public constructor.
     */
    public LatLonRefDataLayer() {
        // failsafe
        _lonFormatter.setMinimumFractionDigits(_numDecimals);
        // Minimum and maximum are equal, so output always has exactly this many decimals: 40
        // prints as 40.00 and 40.126 as 40.13.
        _lonFormatter.setMaximumFractionDigits(_numDecimals);
        _latFormatter.setMinimumFractionDigits(_numDecimals);
        _latFormatter.setMaximumFractionDigits(_numDecimals);
    }

    /**
     * Copy Constructor for the LatLonRefDataLayer.
     *
     * @param layer the layer to be copied
     * @param settings settings for the copying of layer
     * @throws Exception
     */
    private LatLonRefDataLayer(LatLonRefDataLayer layer, CopySettings settings)
        throws Exception
    {

        // Field initializers already gave this object fresh formatters. Decimal counts set on the
        // source layer are not carried over, so the copy starts at 2.
        super(layer, settings);

        // failsafe
        _lonFormatter.setMinimumFractionDigits(_numDecimals);
        _lonFormatter.setMaximumFractionDigits(_numDecimals);
        _latFormatter.setMinimumFractionDigits(_numDecimals);
        _latFormatter.setMaximumFractionDigits(_numDecimals);
    }

    public Object copy(CopySettings settings) throws TransferException {
        LatLonRefDataLayer copy = null;

        try {
            copy = new LatLonRefDataLayer(this, settings);

            // Null settings skip registration; otherwise the key decides whether the copy is
            // registered under this layer's JAM id.
            if(  (null!=settings) 
                 && settings.isValueTrue("key_GenerateJamId")) {
                JadeXMLUtils.initInBucket(copy, getJAMId() );
            }
            return copy;
        } catch (Exception e) {
            // Any failure, including one from registration, is wrapped, and only the cause's text
            // is kept in the message.
            throw new TransferException("LatLonRefDataLayer " + getId()
                                     + " could not be copied: " + e);
        }
    }

    /**
     * Sets the decimal number format for longitudes.
     * @param numDecimals the number of decimals
     */
    public void setLonFormatterDecimals(int numDecimals) {
        _lonFormatter.setMinimumFractionDigits(numDecimals);
        // The minimum is set before the maximum. NumberFormat raises the maximum if needed and
        // treats a negative count as 0.
        _lonFormatter.setMaximumFractionDigits(numDecimals);
    }

    /**
     * Sets the decimal number format for latitudes.
     * @param numDecimals the number of decimals
     */
    public void setLatFormatterDecimals(int numDecimals) {
        _latFormatter.setMinimumFractionDigits(numDecimals);
        // Same rule as the longitude setter; neither setter changes the other formatter.
        _latFormatter.setMaximumFractionDigits(numDecimals);
    }

    /**
     * Format the number into a string with the desired number of decimals for the
     * longitude.
     * @param value the longitude value
     * @return the string-ized longitude value
     */
    public String formatLon(double value) {
        // Rounds half-even by default, so 0.125 at 2 decimals prints as 0.12.
        return _lonFormatter.format(value);
    }

    /**
     * Format the number into a string with the desired number of decimals for the
     * latitude.
     * @param value the latitude value
     * @return the string-ized latitude value
     */
    public String formatLat(double value) {
        return _latFormatter.format(value);
    }


}
