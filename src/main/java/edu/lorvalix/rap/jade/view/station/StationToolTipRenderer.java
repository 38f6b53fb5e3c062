package edu.lorvalix.rap.jade.view.station;

import edu.lorvalix.rap.jade.model.station.Station;
import edu.lorvalix.rap.jade.view.renderer.ToolTipRendererTextImpl;
import edu.lorvalix.rap.util.transfer.CopySettings;

/**
 * StationToolTipRenderer class.
 * 
 * @extends ToolTipRendererTextImpl
 * 
 * 
 */
public class StationToolTipRenderer
    extends ToolTipRendererTextImpl
{

    /**
     * Create a copy of this object.
     */
    public Object copy(CopySettings cSettings)
        throws Exception
    {
        StationToolTipRenderer sTtrc =
            (StationToolTipRenderer) super.copy(cSettings);
        return sTtrc;
    } //endcopy

    /** Allows derived class to provide custom subject matter*/
    public String getToolTipText(Object obj)
    {
        // Anything that is not a Station gets no tool tip text.
        if (!(obj instanceof Station))
            return null;

        // The tool tip opens with the subclass's type word and a space.
        String ttt = new String(getTypeText() + " ");
        Station station = (Station) obj;
        String name = station.getStationId();
        String description = station.getDescription();
        String state = station.getState();
        String country = station.getCountry();

        //Show name first if there is one.
        if (name == null)
            ttt += "NoName" + "\n";
        else
            ttt += name + "\n";

        //Show description.
        if (description != null)
            ttt += description;

        //Show state.
        if (state != null)
            ttt += ", " + state;

        //Show country.
        if (country != null)
            ttt += " " + country;

        // For id "ABC", description "Desc", state "ST" and country "CC" this gives "Station
        // ABC\nDesc, ST CC". Null parts are left out, so a missing description still leaves ",
        // ST".
        return ttt;

    } //getToolTipText

    /**
     * Subclasses override this word, for example "Airport" or "VOR".
     */
    public String getTypeText()
    {
        return "Station";
    } //endgetTypeText

} //endclass StationToolTipRenderer
