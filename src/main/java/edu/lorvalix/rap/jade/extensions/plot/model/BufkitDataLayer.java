package edu.lorvalix.rap.jade.extensions.plot.model;

import edu.lorvalix.rap.jade.util.dataexport.DataExportable;

/**
 * Field ids exposed for data export. The wind and vertical velocity getters may return null when
 * those fields are absent.
 */
public interface BufkitDataLayer extends DataExportable {
    public String getTempFieldId();

    public String getDewpointFieldId();
    
    /**
     * WindDir, WindSpeed, and VerticalVelocity are optional
     */
    public String getWindDirFieldId();

    /**
     * WindDir, WindSpeed, and VerticalVelocity are optional
     */
    public String getWindSpeedFieldId();

    public String getGeoptHeightFieldId();

    /**
     * WindDir, WindSpeed, and VerticalVelocity are optional
     */
    public String getVertVelocityFieldId();

    public String getEquivPotTempFieldId();
}
