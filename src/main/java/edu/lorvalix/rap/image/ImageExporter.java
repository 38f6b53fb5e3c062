package edu.lorvalix.rap.image;

import com.sun.media.jai.codec.ImageCodec;
import com.sun.media.jai.codec.ImageEncoder;

import edu.lorvalix.rap.util.io.SimpleFileFilter;
import edu.lorvalix.rap.util.log.LoggerUtils;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.logging.Logger;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

/**
 * Class which is used to export the contents of a Component to
 * an image file.
 */
public class ImageExporter 
{

	/// The logger used by this class.
	private static final Logger _log = Logger.getLogger(ImageExporter.class.getName());
	
	/// Constant which defines the png image format.
	private static final String PNG = "png";
	
	/// Title of the chooser dialog.
    private String _title = "Export Image";
	
    /// The chooser dialog.
    private JFileChooser _chooser;
    
    /// Extension of the file to write to.  This determines
    /// what file type the file is written as.
	private String _imageFileExtension = PNG;
	
	/// Dimension of the image to export as.
	private Dimension _imageDimensions;

	
	/**
	 * Construct the ImageExporter.
	 */
	public ImageExporter()
	{
		// One chooser is kept for the exporter's lifetime, so it keeps its current directory
		// between exports.
		_chooser = new JFileChooser();
	}
	
	/**
	 * Set the file type for the image to be written.
	 * @param fileExtension The file extension.
	 */
	public void setFileExtension(final String fileExtension)
	{
		_imageFileExtension = fileExtension;
	}
	
	/**
	 * Set the dimensions the exported image should be.
	 * @param dimension The image dimensions.
	 */
	public void setImageDimensions ( final Dimension dimension )
	{
	    _imageDimensions = dimension;
	}
	
	/**
	 * Export the contents of the Component to an image.
	 * This will prompt the user with a JFileChooser to select
	 * a file location to which to write the image.
	 * @param component The component to  be written to an image.
	 */
	public void exportImage(final Component component) 
	{	    
	    if(component == null)
	        return;
	    
		_chooser.setDialogTitle(_title);
		FileFilter filter = new SimpleFileFilter(_imageFileExtension.toLowerCase());
		// Every existing filter, including the accept-all one, is removed, so only the current
		// extension can be chosen.
		FileFilter[] filters = _chooser.getChoosableFileFilters();
		for(int i = 0; i < filters.length; i++) 
		    _chooser.removeChoosableFileFilter(filters[i]);

		_chooser.addChoosableFileFilter(filter);

		int returnVal = _chooser.showSaveDialog(component);

		if(returnVal == JFileChooser.APPROVE_OPTION) 
		{
			File selectedFile = _chooser.getSelectedFile();

			String fileName = selectedFile.toString();
			// The test is case-sensitive against the lowercase extension, so "map.PNG" becomes
			// "map.PNG.png".
			if (! fileName.endsWith("." + _imageFileExtension.toLowerCase()))
			{
				fileName += ( "." + _imageFileExtension.toLowerCase() );
				selectedFile = new File(fileName);
			}

			// A rejected name shows an error and reopens the dialog recursively; each rejection
			// adds one stack frame.
			if (!filter.accept(selectedFile))
			{
				String errorMsg = fileName + " is not a valid file type.";
				JOptionPane.showMessageDialog(null, errorMsg, "ERROR", JOptionPane.ERROR_MESSAGE);
				exportImage(component);
				return;
			}

			if (!exportImage(component, selectedFile))
			{
				String errorMsg = "Could not write " + fileName + ".";
				JOptionPane.showMessageDialog(null, errorMsg, "ERROR", JOptionPane.ERROR_MESSAGE);
			}
		}
	}
	
	/**
	 * Export the contents of the Component to an image.
	 * @param component The component to  be written to an image.
	 * @param targetFile The target file to write the image to.
	 * @return Whether the image was written.
	 */
	public boolean exportImage(final Component component, final File targetFile)
	{
	    if(component == null)
	        return false;
	    
	    double width = component.getWidth();
	    double height = component.getHeight();
	    
	    double xScale = 1.0;
	    double yScale = 1.0;
	    
	    // With dimensions set, the drawing is scaled to fill them. For example, a 400x300
	    // component exported at 800x600 gets xScale = yScale = 2.0. A component of zero width or
	    // height gives an infinite scale.
	    if ( null != _imageDimensions )
	    {
	        width = _imageDimensions.getWidth();
	        height = _imageDimensions.getHeight();
	        xScale = width / component.getWidth();
	        yScale = height / component.getHeight();
	    }

		// Sizes are truncated to int. BufferedImage rejects a width or height of 0, so a component
		// with no size fails here.
		BufferedImage tempImage = new BufferedImage( (int)width, 
		                                             (int)height, 
		                                             BufferedImage.TYPE_INT_ARGB);
		
		Graphics2D tempGraphics = (Graphics2D)tempImage.getGraphics();
		
		// An ARGB image starts fully transparent. The background fill keeps areas the component
		// leaves unpainted from coming out clear.
		tempGraphics.setColor(component.getBackground());
		tempGraphics.fillRect(0, 0, (int)width, (int)height);
		
		if (xScale != 1 || yScale != 1)
		{
			tempGraphics.scale(xScale, yScale);
		}
		
		component.update(tempGraphics);

		return exportImage(tempImage,targetFile);
	}

	/**
	 * Export the contents of the BufferedImage to a file.
	 * @param image The image to be exported.
	 * @param targetFile The target file to write the image to.
	 * @return Whether the image was written.
	 */
	public boolean exportImage(final BufferedImage image, final File targetFile)
	{
	    if(image == null)
			return false;
		
		boolean written = false;
		FileOutputStream outStream = null;
		try 
		{
			outStream = new FileOutputStream( targetFile );
			
			// The extension doubles as the JAI codec name, so it must be a format the codec knows,
			// such as "png".
			ImageEncoder encoder = ImageCodec.createImageEncoder(_imageFileExtension, outStream, null);
			
			encoder.encode(image);
			outStream.flush();		
			outStream.close();
			written = true;
		}
		catch (Throwable t) 
		{		
			// The error is logged here and reported to the caller by the return value.
			LoggerUtils.logStackTrace(_log, t);
		}
		finally
		{
			closeQuietly(outStream);
		}
		
		// A file opened but not fully written is removed rather than left empty or partial.
		if (!written && outStream != null)
			targetFile.delete();
		image.getGraphics().dispose();
		return written;
	}

	/**
	 * Close the stream, logging any error.
	 * @param stream The stream to close; may be null.
	 */
	private static void closeQuietly(final FileOutputStream stream)
	{
		if (stream == null)
			return;
		try
		{
			stream.close();
		}
		catch (IOException e)
		{
			LoggerUtils.logStackTrace(_log, e);
		}
	}
	
	/**
	 * Export multiple images to files in a target directory.
	 * @param images Images to be exported.
	 * @param imageNames Names of the images to export.
	 * @param targetDir Directory in which to write images
	 */
	public void exportImages(final BufferedImage[] images, final String[] imageNames, final File targetDir )
	{
	    // Null arguments are ignored silently; mismatched lengths are logged and nothing is
	    // written.
	    if (null == images || null == imageNames || null == targetDir)
	    {
	        return;
	    }
	    
	    if ( images.length != imageNames.length )
	    {
	        _log.warning("ImageExporter.exportImages: number of images (" +
	                     images.length + ") does not match number of image names (" +
	                     imageNames.length + ").");
	        return;
	    }
	    
	    FileOutputStream outStream = null;
	    ImageEncoder encoder = null;
	    
	    for ( int i = 0; i < images.length; ++i )
	    {
	        outStream = null;
	        try 
	        {
	            // The directory is checked on every pass. mkdir creates only the last level, so a
	            // missing parent ends the whole export.
	            boolean exists = targetDir.exists();

	            if ( !exists )
	            {
	                exists = targetDir.mkdir();
	            }
	            
	            if ( !exists )
	            {
	                _log.warning("ImageExporter.exportImages: could not create directory '" +
	                		 	  targetDir.getAbsolutePath() + "'");
	                return;
	            }
	            
	            // Names are used exactly as given; no extension is appended here, unlike in the
	            // dialog path.
	            File imageFile = new File( targetDir, imageNames[i]);
	            
	            outStream = new FileOutputStream( imageFile );
	            
	            encoder = ImageCodec.createImageEncoder(_imageFileExtension, outStream, null);
	            
	            encoder.encode(images[i]);
	            outStream.flush();		
	            outStream.close();
	        }
	        catch (Throwable t) 
	        {		
	            LoggerUtils.logStackTrace(_log, t);
	            // A file opened but not fully written is removed rather than left partial.
	            closeQuietly(outStream);
	            if (outStream != null)
	                new File( targetDir, imageNames[i]).delete();
	        }
	        finally
	        {
	            closeQuietly(outStream);
	            images[i].getGraphics().dispose();
	        }
	    }
	}
	
}
