package edu.lorvalix.rap.jade.view.station;

import edu.lorvalix.rap.util.transfer.CopySettings;

/**
 * StationToolTipHeliportRenderer class.
 * 
 * @extends StationToolTipRenderer
 * 
 * 
 */
public class StationToolTipHeliportRenderer
    extends StationToolTipRenderer
{

    /**
     * Create a copy of this object.
     */
    public Object copy(CopySettings cSettings)
        throws Exception
    {
        StationToolTipHeliportRenderer sTtrc =
            (StationToolTipHeliportRenderer) super.copy(cSettings);
        return sTtrc;
    } //endcopy

    /**
     * This word starts the text built by StationToolTipRenderer.getToolTipText for heliport
     * stations.
     */
    public String getTypeText()
    {
        return "Heliport";
    } //endgetTypeText

}
//endclass StationToolTipHeliportRenderer
