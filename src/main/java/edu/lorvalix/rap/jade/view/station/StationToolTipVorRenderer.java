package edu.lorvalix.rap.jade.view.station;

import edu.lorvalix.rap.util.transfer.CopySettings;

/**
 * StationToolTipVorRenderer class.
 * 
 * @extends StationToolTipRenderer
 * 
 * 
 */
public class StationToolTipVorRenderer
    extends StationToolTipRenderer
{

    /**
     * Create a copy of this object.
     */
    public Object copy(CopySettings cSettings)
        throws Exception
    {
        StationToolTipVorRenderer sTtrc =
            (StationToolTipVorRenderer) super.copy(cSettings);
        return sTtrc;
    } //endcopy

    /**
     * This word starts the text built by StationToolTipRenderer.getToolTipText for VOR stations.
     */
    public String getTypeText()
    {
        return "VOR";
    } //endgetTypeText

}
//endclass StationToolTipVorRenderer
