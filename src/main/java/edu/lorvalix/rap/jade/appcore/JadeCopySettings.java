/*
 * Copy settings that set GEN_JAM_ID to TRUE after the CopySettings constructor runs.
 */
package edu.lorvalix.rap.jade.appcore;

import edu.lorvalix.rap.util.transfer.CopySettings;

public class JadeCopySettings extends CopySettings
{
    public static final String GEN_JAM_ID = "key_GenerateJamId";

    public JadeCopySettings()
    {
        super();

        _settings.put( GEN_JAM_ID, TRUE );
    }
}
