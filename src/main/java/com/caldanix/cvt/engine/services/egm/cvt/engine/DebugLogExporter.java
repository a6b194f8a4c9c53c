/*
 * Packs the configuration and log folders under the installation root into one zip file and
 * reports success or failure as an UpdateResult. getDebugFolders builds the two folder paths, and
 * execute passes them to ZipUtil.
 */
package com.caldanix.cvt.engine.services.egm.cvt.engine;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import uber.core.utils.ZipUtil;
import uber.prime.logger.LoggerProvider;
import uber.prime.utils.PropertiesUtil;

public class DebugLogExporter extends LoggerProvider
{
    public DebugLogExporter()
    {
        super(DebugLogExporter.class, "debug-log-export" );
    }

    public CvtEngineServiceApi.UpdateResult execute( final String fileName)
    {
        try
        {
            infof( "Export Debug Log to %s", fileName );
            // Any exception from the zip step is caught below and logged. The failure then reaches
            // the caller as a result carrying a message rather than as an exception.
            ZipUtil.createZip( fileName, getDebugFolders() );

        }
        catch( Exception e )
        {
            errorf( e, "Unable to generate/save Export Debug Log" );
            return new CvtEngineServiceApi.UpdateResult( "Failed to Save the zip file." );
        }
        return new CvtEngineServiceApi.UpdateResult();
    }

    private Collection<String> getDebugFolders()
    {
        final List<String> debugFolders = new ArrayList<>();

        // The root comes from the "uber.core.root" property and defaults to "../". File drops a
        // trailing separator, so the default gives "../conf" and "../logs" on Unix.
        String rootDir = PropertiesUtil.getProperty( "uber.core.root", "../" );
        File f = new File( rootDir );
        debugFolders.add( f.getPath() + File.separator + "conf" );
        debugFolders.add( f.getPath() + File.separator + "logs" );

        return debugFolders;
    }
}
