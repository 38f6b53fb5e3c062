/*
 * Builds output file paths from a template and writes images to disk, optionally recording each
 * write as an ldata info entry. generateFilePath fills the template's % placeholders from a
 * component map. Every writeImage overload ends in the five-argument form, with null for missing
 * times and DEFAULT_LDATA_WRITER_NAME for a missing writer name. That form encodes the image into
 * a _tmp subdirectory next to the target, renames it into place, and then calls writeLdataInfo.
 */
package edu.lorvalix.rap.jadeite.extensions.imagegenerators;

import edu.lorvalix.rap.didss.DsUrl;
import edu.lorvalix.rap.dsserver.dsldatainfo.LdataCommunicator;
import edu.lorvalix.rap.jadeite.appcore.ImageWriter;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.time.LatestDataInfo;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.logging.Logger;

import javax.imageio.ImageIO;

/**
 * Implementation of the ImageWriter interface
 */
public class ImageWriterImpl implements ImageWriter {
	
	/**
	 * Template whose placeholders (%Y, %m, %d, %H, %M, %S, %a, %x, %v, %V, %D, %l, %t, %o) are
	 * replaced in generateFilePath.
	 */
	private String _outputFilename;
	/**
	 * Serves as the ImageIO format name, the temporary file's extension and the extension recorded
	 * in the ldata info.
	 */
	private String _imageType;
	private DsUrl _ldataUrl;
	private boolean _allowWriteLdataInfo;
	private boolean _allowMgrContact;
	
	/**
	 * Used by the two- and three-argument writeImage overloads, and stored as both file creator
	 * and user info 1.
	 */
	public static final String DEFAULT_LDATA_WRITER_NAME = "JadeiteImageWriter";
	
	public static final Logger _log = 
		Logger.getLogger(ImageWriterImpl.class.getName());
	
	/**
	 * Creates a new ImageWriterImpl
	 * @param outputFilename - filename format for this ImageWriter
	 * @param imageType - the image type (jpg, gif, png, etc)
	 * @param ldataUrl - the url of the ldata directory (for writing ldata.info files).  This can be null if allowWriteLdataInfo is false.
	 * @param allowWriteLdataInfo - if true, write the ldata.info file, if false, don't write the .ldata.info file
	 * @param allowMgrContact - passed on to the LdataCommunicator when writing the ldata.info file
	 */
	public ImageWriterImpl(String outputFilename, String imageType, DsUrl ldataUrl, boolean allowWriteLdataInfo, boolean allowMgrContact) {
		
		_outputFilename = outputFilename;
		_imageType = imageType;	
		_ldataUrl = ldataUrl;
		_allowWriteLdataInfo = allowWriteLdataInfo;
		_allowMgrContact = allowMgrContact;

	}

	/**
	 * Any component missing from the map becomes an empty string, so for example "%a_%V.png" with
	 * aoi "north" and altitude 1500.7 yields "north_1500.png".
	 */
	public String generateFilePath(Map filenameComponents) {
		
		// A "date" value that is not a Date throws ClassCastException.
		Date date = filenameComponents.containsKey("date") ? (Date)filenameComponents.get("date") : null;
		String year = "";
		String month = "";
		String day = "";
		String hour = "";
		String minute = "";
		String second = "";
		// Each field is zero-padded to its pattern width and formatted in the default time zone.
		if (date != null) {
			SimpleDateFormat df = new SimpleDateFormat("yyyy");
			year = df.format(date);
			df = new SimpleDateFormat("MM");
			month = df.format(date);
			df = new SimpleDateFormat("dd");
			day = df.format(date);
			df = new SimpleDateFormat("HH");
			hour = df.format(date);
			df = new SimpleDateFormat("mm");
			minute = df.format(date);
			df = new SimpleDateFormat("ss");
			second = df.format(date);
		}
		String altitude = "";
        String altitude_int = "";
        if (filenameComponents.containsKey("altitude")) {
            // The value must be a Double, and a null value throws NullPointerException when
            // unboxed.
            double alt = (Double)filenameComponents.get("altitude");
            // The value -999999 leaves both %v and %V empty.
            if (alt != -999999) {
                altitude = "" + alt;
                // The cast truncates toward zero, so -12.9 gives "-12".
                int alt_int = (int)alt;
                altitude_int = "" + alt_int;
            }
        }
		// Values are turned into text by string concatenation, so a key mapped to null yields the
		// text "null".
		String aoi = filenameComponents.containsKey("aoi") ? ""+filenameComponents.get("aoi") : "";
        String xsect_path = filenameComponents.containsKey("xsect_path") ? ""+filenameComponents.get("xsect_path") : "";
		String lat = filenameComponents.containsKey("latitude") ? ""+filenameComponents.get("latitude") : "";
		String lon = filenameComponents.containsKey("longitude") ? ""+filenameComponents.get("longitude") : "";
		String layer = filenameComponents.containsKey("layer") ? ""+filenameComponents.get("layer") : "";
        String dimension = "";
        if (filenameComponents.containsKey("dimensions")) {
            Dimension dim = (Dimension)filenameComponents.get("dimensions");
            dimension = "" + dim.width + "x" + dim.height;
        }
        
		// Replacements run in sequence and are case-sensitive, so %m and %M stay distinct, and a
		// substituted value containing a placeholder is expanded by a later step.
		String filename = _outputFilename;
        filename = filename.replace("%Y", year);
        filename = filename.replace("%m", month);
        filename = filename.replace("%d", day);
        filename = filename.replace("%H", hour);
        filename = filename.replace("%M", minute);
        filename = filename.replace("%S", second);
        filename = filename.replace("%a", aoi);
        filename = filename.replace("%x", xsect_path);
        filename = filename.replace("%v", altitude);
        filename = filename.replace("%V", altitude_int);
        filename = filename.replace("%D", dimension);
        filename = filename.replace("%l", layer);
        filename = filename.replace("%t", lat);
        filename = filename.replace("%o", lon);
		return filename;
		
	}

	public void writeImage(BufferedImage img, String filename)
			throws IOException {
		
		// A null valid time makes writeLdataInfo skip the ldata entry.
		writeImage(img, filename, null);
		
	}
	
	public void writeImage(BufferedImage img, String filename, Date validTime) throws IOException {
		
		writeImage(img, filename, validTime, DEFAULT_LDATA_WRITER_NAME);
		
	}

	public void writeImage(BufferedImage img, String filename, Date validTime, String writerName) throws IOException {
		
		writeImage(img, filename, validTime, null, writerName);
		
	}
	
	public void writeImage(BufferedImage img, String filename, Date validTime, Date genTime, String writerName) throws IOException {
		
		// Taking the parent of the absolute path makes a relative filename resolve against the
		// working directory.
		File file = new File(filename);
		String outdir = file.getAbsoluteFile().getParent();
		file = new File(outdir);
		file.mkdirs();
		
		// The temporary file sits under the output directory, so renameTo moves it within that
		// directory tree.
		String tmpDir = outdir + "/_tmp";
		File tmpDirFile = new File(tmpDir);
		tmpDirFile.mkdir();
		
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd_HHmmss_S");
		String tmpFilename = tmpDir + "/_" + df.format(new Date()) + "_jadeite_image." + _imageType;
		
		File newFile = null;
		File tempFile = null;
		try {
			_log.log(RapLogLevel.INFO, "Writing image file: '" + filename + "'");
			tempFile = new File(tmpFilename);
			// ImageIO.write returns false when no writer is registered for the format.
			if (!ImageIO.write(img, _imageType, tempFile)) {
				throw new IOException("No image writer found for type: " + _imageType);
			}
			newFile = new File(filename);
			if (!tempFile.renameTo(newFile)) {
				throw new IOException("Could not rename '" + tmpFilename + "' to '" + filename + "'");
			}
			// The ldata entry is written only after the image has reached its final path.
			writeLdataInfo(filename, validTime, genTime, writerName);
		} catch (Exception e) {
			_log.log(RapLogLevel.WARNING, "Error writing image file: '" + filename + "'!");
			e.printStackTrace();
			throw new IOException(e);
		} finally {
			// After a successful rename the temporary path no longer exists, so this delete only
			// matters when a step failed.
			if (tempFile != null) {
				tempFile.delete();
			}
			// A zero-length file left at the final path is removed.
			if (newFile != null && newFile.length() == 0) {
				newFile.delete();
			}
			// File.delete removes a directory only when it is empty, so a _tmp still holding other
			// files stays.
			tmpDirFile.delete();
		}
		
	}

	/**
	 * Writes ldata info only when an ldata URL, a valid time and the write flag are all present. A
	 * relative ldata path is resolved against RAP_DATA_DIR when that variable is set.
	 */
	private void writeLdataInfo(String filename, Date validTime, Date genTime, String writerName) throws IOException {
		
		if (_ldataUrl != null && validTime != null && _allowWriteLdataInfo) {
			String relDataPath = "";
			File file = new File(filename);
			String filePath = file.getPath();
			String ldataPath = _ldataUrl.getFile();
			String dataDir = System.getenv("RAP_DATA_DIR");
			if (!ldataPath.startsWith("/") && dataDir != null) {
				ldataPath = dataDir + "/" + ldataPath;
			}
			// With ldataPath "/data/img" and filePath "/data/img/2x/a.png", start is 10 and
			// relDataPath becomes "2x/a.png", while a file path no longer than ldataPath leaves it
			// empty.
			if (ldataPath.length() < filePath.length()) {
				int start = ldataPath.endsWith("/") ? ldataPath.length() : ldataPath.length()+1;
				relDataPath = filePath.substring(start, filePath.length());
			}
			// genTime may be null here, because the shorter writeImage overloads pass null.
			LatestDataInfo info = new LatestDataInfo(validTime);
			info.setGenTime(genTime);
			info.setDataType("image");
			info.setRelativeDataPath(relDataPath);
			info.setFileExtension(_imageType);
			info.setFileCreator(writerName);
			// The writer name and relative path are stored twice, once in the named fields and
			// once as user info 1 and 2.
			info.setUserInfo1(writerName);
			info.setUserInfo2(relDataPath);
			
			LdataCommunicator communicator = new LdataCommunicator();
			communicator.writeLdata(info, _ldataUrl, _allowMgrContact);
		}
		
	}
	
}
