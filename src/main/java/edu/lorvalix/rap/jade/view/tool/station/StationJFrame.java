/*
 * A Swing frame that carries a list of selected stations and a JAM id, both set from outside and
 * read back; each setter stores the given reference directly, without copying or checking it.
 */
package edu.lorvalix.rap.jade.view.tool.station;

import java.util.List;

import javax.swing.JFrame;

public class StationJFrame extends JFrame 
{
  private String jamId = null;

  private List selectedStations = null;

  public StationJFrame(String name)
  {
    super(name);
  }

  public void setSelectedStations(List aStationsList)
  {
    selectedStations = aStationsList;//Stations chosen by the StationSelectionTool
  }

  public List getSelectedStations()
  {
    return this.selectedStations;
  }

  public String getJAMId()
  {
    return jamId;
  }

  public void setJAMId(String aId)
  {
    jamId = aId;
  }
}
