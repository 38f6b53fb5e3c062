package edu.lorvalix.rap.jade.view.legend;

import edu.lorvalix.rap.jade.appcore.JAM;
import edu.lorvalix.rap.util.log.LoggerUtils;
import edu.lorvalix.rap.util.misc.URLUtils;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

/**
 * A factory class for Importers & Exporters
 *
 */
public class ColorScaleImportExportFactory {

	/** Used for logging. */
	private static final Logger _log =
	    Logger.getLogger(ColorScaleImportExportFactory.class.getName());

	/**
	 * Map of extensions to importers. This is filled in a 
	 * static initializer.
	 * Key = extension, without leading period
	 * Value = importer
	 */
	private static Map _extensionToImporterMap = null;
	static {
		// Initialize the map
		_extensionToImporterMap = new HashMap();

		// Populate the map
		populateExtensionsToImporterMap();
	}

	/** 
	 * Populate the extensions map with information from all known
	 * importers.  It doesn't clear the previous contents.
	 */
	protected static void populateExtensionsToImporterMap () {
		// Each extension may belong to only one importer. An importer whose extensions overlap an
		// earlier one throws during the static initializer, and the class then fails to load.
		ColorScaleImporter importer;
		importer = new CIDDColorScaleImporter();
		populateExtensionsForImporter (importer, _extensionToImporterMap);

		importer = new GMTColorScaleImporter();
		populateExtensionsForImporter (importer, _extensionToImporterMap);

		importer = new JadeXMLColorScaleImporter();
		populateExtensionsForImporter (importer, _extensionToImporterMap);

		importer = new MDLColorScaleImporter();
		populateExtensionsForImporter (importer, _extensionToImporterMap);
	}

	/** 
	 * Add entries to map given extensions from importer.  It does not clear
	 * the previous contents of the map.
	 *
	 * @throws IllegalStateException if map already contains an entry matching
	 * the importer's extensions
	 */
	protected static void populateExtensionsForImporter (ColorScaleImporter importer,
			Map map) {
		String[] extensions = importer.getFileExtensions();

		for (int i = 0; i < extensions.length; i++) {
			String curExt = extensions[i];

			// Duplicates are rejected rather than overwritten, so the first registration of an
			// extension always wins.
			if (_extensionToImporterMap.get (curExt) != null) {
				throw new IllegalStateException (
						"Cannot populate extensions to ColorScaleImporter map: " +
						"more than one importer is associated with ." + curExt);
			}

			_extensionToImporterMap.put (curExt, importer);
		}
	}

	/**
	 * Get an importer based on the extension of the file name
	 * (everything after the first period).
	 *
	 * @return The importer, or null if none could be found.
	 */
	public static ColorScaleImporter getImporter (JAM jam, URL file) {
		if (file == null) {
			return null;
		}

		String fileStr = URLUtils.getFileName(file);

		// The extension is everything after the first period. For "storm.cidd.xml" it is
		// "cidd.xml", which matches only if that whole tail is registered. The lookup is
		// case-sensitive.
		int periodIndex = fileStr.indexOf (".");

		// A name with no period has no extension, so there is no importer.
		if (periodIndex < 0) {
			return null;
		}

		String extension = fileStr.substring (
				periodIndex + 1, fileStr.length());

		ColorScaleImporter importer =
			(ColorScaleImporter)
			_extensionToImporterMap.get (extension);

		return importer;
	}

	/**
	 * Get an importer based on the extension of the file name.
	 *
	 * @return The importer, or null if none could be found.
	 */
	public static ColorScaleImporter getImporter (JAM jam, File file) {
		try {
			return getImporter (jam, file.toURI().toURL());
		} catch (MalformedURLException e) {
			// A file whose path cannot form a URL is logged and treated like an unknown extension.
			LoggerUtils.logStackTrace(_log, e);
			return null;
		}
	}

	/**
	 * Get all known importers.
	 *
	 * @return An array of importers which can be used, or an empty
	 * array if none are known.
	 */
	public static ColorScaleImporter[] getImporters (JAM jam) {
		// An importer registered under several extensions appears once per extension. The order
		// follows the hash map, not registration.
		Collection c = _extensionToImporterMap.values();

		ColorScaleImporter[] array = new ColorScaleImporter[0];

		return (ColorScaleImporter[]) c.toArray (array);
	}


	/**
	 * Get an exporter for the given file.
	 * @return An XML exporter.
	 */
	public static ColorScaleExporter getExporter (Map bucket, File file) {
		ColorScaleExporter returnVal = null;

		// The file name is not consulted; every request gets an XML exporter.
		returnVal = new ColorScaleXMLExporter (bucket, file);

		return returnVal;
	}
}
