package edu.lorvalix.rap.jade.extensions.spdb.model;

import edu.lorvalix.rap.didss.DsUrl;
import edu.lorvalix.rap.jade.model.dataaccess.TemporalDataDesc;

import java.util.List;

/**
 * A temporal data description that also carries a list of DsUrls.
 */
public interface SpdbDataDesc extends TemporalDataDesc {

    /**
     * @return a List of DsUrls found within this data description
     * */
    public List<DsUrl> getUrls();
}
