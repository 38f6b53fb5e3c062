/*
 * Lets a user pick a save file and hands it to a DataExporter. exportData sets the title and a
 * filter built from the exporter's extension on one reused JFileChooser, then shows a save dialog
 * and writes only on approval. The exporter must be set before exportData is called.
 */
package edu.lorvalix.rap.jade.extensions.plot.view;

import edu.lorvalix.rap.jade.appcore.JadeXMLizableImpl;
import edu.lorvalix.rap.jade.util.dataexport.DataExportable;
import edu.lorvalix.rap.jade.util.dataexport.DataExporter;
import edu.lorvalix.rap.util.io.SimpleFileFilter;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

public class DataExporterFileChooser extends JadeXMLizableImpl
{
    public static final String DATAEFCXMLELEMENT = "DataExporterFileChooser";
    
    private DataExporter _exporter;
    /**
     * One chooser lives as long as this object, so the directory it was left in carries over to
     * the next export.
     */
    private JFileChooser _chooser = new JFileChooser();
    private String _title;

    public DataExporterFileChooser()
    {
    }
    
    public DataExporterFileChooser ( DataExporter exporter )
    {
        setExporter( exporter );
    }
    
    public DataExporterFileChooser ( DataExporter exporter, String title )
    {
        setExporter( exporter );
        setTitle( title );
    }
    
    @Override
    public String getXMLElementName()
    {
        return DATAEFCXMLELEMENT;
    }
    
    public void setExporter( DataExporter exporter)
    {
        _exporter = exporter;
    }
    
    public void setTitle( String title )
    {
        _title = title;
    }
    
    public void exportData( DataExportable dlSomething )
    {
        _chooser.setDialogTitle( _title );
        FileFilter filter = new SimpleFileFilter( _exporter.getExportExtension() );
        _chooser.setFileFilter( filter );
        
        // A null parent shows the dialog with no owner window. Cancel or error skips writing.
        int returnVal = _chooser.showSaveDialog( null);
        if ( returnVal == JFileChooser.APPROVE_OPTION )
        {
            File selectedFile = _chooser.getSelectedFile();
            _exporter.writeData( dlSomething, selectedFile );
        }
    }
}
