package edu.lorvalix.rap.jade.view.station;

import edu.lorvalix.rap.util.transfer.CopySettings;

/**
 * StationToolTipAirportRenderer class.
 * 
 * @extends StationToolTipRenderer
 * 
 * 
 */
public class StationToolTipAirportRenderer
    extends StationToolTipRenderer
{

    /**
     * Create a copy of this object.
     */
    public Object copy(CopySettings cSettings)
        throws Exception
    {
        StationToolTipAirportRenderer sTtrc =
            (StationToolTipAirportRenderer) super.copy(cSettings);
        return sTtrc;
    }

    /**
     * This word starts the text built by StationToolTipRenderer.getToolTipText.
     */
    public String getTypeText()
    {
        return "Airport";
    } //endgetTypeText

}
//endclass StationToolTipAirportRenderer
