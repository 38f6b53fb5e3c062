/*
 * Contract for XML-serializable objects whose sub-layers can be shown or hidden by name, one at a
 * time or from a comma-delimited list. It also covers name checks and listeners for visibility
 * changes.
 */
package edu.lorvalix.rap.jade.controller;

import edu.lorvalix.rap.jade.appcore.JadeXMLizable;
import edu.lorvalix.rap.jade.model.DataLayerEvent;
import edu.lorvalix.rap.jade.model.SubLayersListener;

public interface SubLayersCapable extends JadeXMLizable {

    public String getVisibleSubLayersString();

    public void setSubLayerVisible(final String subLayerName, final boolean visible);

    public void updateSubLayersVisibilities(final String commaDelSubLayerNames);

    public boolean isValidLayer(final String layer);

    public boolean isVisibleLayer(final String layer);

    public void fireSubLayersVisibilityChangedEvent(final DataLayerEvent e);

    public void addSubLayerListener(final SubLayersListener listener);

    public boolean removeSubLayerListener(final SubLayersListener listener);
}
