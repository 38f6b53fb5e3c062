package edu.lorvalix.rap.jade.view.legend;

import edu.lorvalix.rap.jade.appcore.JAM;

import java.io.IOException;
import java.net.URL;

/**
 * Implement this interface to import a color scale.
 *
 */
public interface ColorScaleImporter {

	/**
	 * Get a ColorScale object based on the given file and model.
	 *
	 * <p>
	 * You need to parse the given file and create a ColorScale.
	 *
	 * @return The new ColorScale.
	 */
	public ColorScale importColorScale (URL file, JAM jam)
		throws IOException;

	/**
	 * Get a list of the file extensions which can be used with this importer.
	 * The file extensions should not have the initial period. (For
	 * example ".txt" would not be legal, but "txt" would be.)
	 *
	 */
	public String[] getFileExtensions ();

}
