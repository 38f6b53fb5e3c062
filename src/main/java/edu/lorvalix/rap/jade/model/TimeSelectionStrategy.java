package edu.lorvalix.rap.jade.model;

import edu.lorvalix.rap.jade.appcore.JadeXMLizable;
import edu.lorvalix.rap.jade.model.dataaccess.DataDesc;
import edu.lorvalix.rap.util.time.TimeRange;

/**
 * Picks which DataDesc of a DataLayer to use for a requested time range. Implementations are also
 * read from and written to XML.
 */
public interface TimeSelectionStrategy extends JadeXMLizable
{

    /**
     * Selects the DataDesc for a particular time
     * <p>
     * @param time The TimeRange for which the DataDesc is to
     * be chosen.
     * @param layer The DataLayer from which the DataDesc is chosen.
     * <p>
     * @return The corresponding DataDesc
     */
    public DataDesc selectTime( TimeRange time, DataLayer layer ) throws IllegalArgumentException;

}
