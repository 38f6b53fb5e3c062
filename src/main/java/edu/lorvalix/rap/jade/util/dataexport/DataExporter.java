package edu.lorvalix.rap.jade.util.dataexport;

import edu.lorvalix.rap.jade.appcore.JadeXMLizableImpl;

import java.io.File;

/**
 * A DataExporter is used to export data and is the base class for all concrete
 * implementations of DataExporters.
 */
public abstract class DataExporter extends JadeXMLizableImpl
{
   /** XML element name for data exporters. */
   public static final String DATAEXPORTERXMLELEMENT = "DataExporter";

   /**
    * Every exporter subclass writes this same element name unless it overrides this method, so the
    * element name alone does not tell exporter types apart.
    */
   public String getXMLElementName() 
   {
      return DATAEXPORTERXMLELEMENT;
   }

   /**
    * Writes the given data to the given file.
    *
    * @param data the data to export
    * @param file the destination file
    */
   public abstract void writeData(DataExportable data, File file);

   /**
    * Returns the file extension (if any) associated with the export created by 
    * this particular DataExporter type.  If one does not apply to this particular
    * exporter, it is acceptable to return an empty string indicating no 
    * extension should be used.
    *
    * @return the extension, without the '.', to append to exported files
    */
   public abstract String getExportExtension();

   /** Returns the display title for this data exporter type. */
   public abstract String getTitle();
}
