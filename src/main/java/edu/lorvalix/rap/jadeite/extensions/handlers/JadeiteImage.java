/*
 * Wraps an off-screen image together with a map of descriptors, and writes it through an
 * ImageWriter, or writes a text error image in its place. Callers draw into the image and can
 * paste Swing components onto its edges with addComponentImage. They then call write, which picks
 * the output path from the descriptors. The image is written only if it has been marked valid.
 * toString turns the descriptors into comma-separated fields, which the error image splits into
 * one line each.
 */
package edu.lorvalix.rap.jadeite.extensions.handlers;

import edu.lorvalix.rap.jade.appcore.JAM;
import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.model.xsect.XSectPath;
import edu.lorvalix.rap.jadeite.appcore.ImageWriter;
import edu.lorvalix.rap.util.misc.FontUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.TimeoutException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class JadeiteImage
{
	/**
	 * Starts false, so write produces the error image unless setValid(true) is called first.
	 * addComponentImage resets it to false when given an unknown side.
	 */
	private boolean _isValid = false;
	private ImageWriter _writer;
	/**
	 * Keys read here are "date" (cast to Date in write), "altitude" (Double), "layer_list" (List
	 * of DataLayer), "xsect_path" (XSectPath) and "dimensions" (Dimension). A value of another
	 * type makes the cast throw ClassCastException.
	 */
	private Map _imageDescriptors;
	private BufferedImage _image;
	private static Font _errorFont = new Font("Dialog",Font.BOLD,20);

	public boolean isValid()        { return _isValid;           }
	public Map getImageDescriptors(){ return _imageDescriptors;  }
	public BufferedImage getImage() { return _image;             }
	public void setValid(boolean isValid) { _isValid = isValid;  }
	/**
	 * The font field is static, so this setter changes the error font for every instance,
	 * including ones already created.
	 */
	public void setErrorFont(Font font)   { _errorFont = font;   }
	public void setImage(BufferedImage image) { _image = image;  }

	/**
	 * Side codes for addComponentImage. Any other value is logged and marks the image invalid.
	 */
	public static final int NORTH = 0;
	public static final int WEST  = 1;
	public static final int EAST  = 2;
	public static final int SOUTH = 3;
	private static final Logger _log = Logger.getLogger (JadeiteImage.class.getName());

	public JadeiteImage(Dimension size, int imageType, Map imageDescriptors, ImageWriter writer)
	{
		_image = new BufferedImage(size.width, size.height, imageType);
		_imageDescriptors = imageDescriptors;
		_writer = writer;
	}

	public void write() throws IOException { write(null); }
	public void write(String writerName) throws IOException { write(writerName,null);}
	/**
	 * The generation time is passed on only for forecast times and is copied into a new Date. For
	 * observations it stays null, and the "date" descriptor is the only time given to the writer.
	 */
	public void write(String writerName, JadeiteTime imageTime ) throws IOException
	{
		Date genTime = null;
		if (imageTime != null && imageTime.isForecast()) {
			genTime = new Date(imageTime.getDate().getTime());
		}
		if(!isValid())
			writeErrorImage(writerName,(Date)_imageDescriptors.get("date"),genTime);
		else
		{
			String filename = _writer.generateFilePath(_imageDescriptors);
			_writer.writeImage(_image,filename,(Date)_imageDescriptors.get("date"),genTime,writerName);
		}
	}

	private void writeErrorImage() throws IOException
	{
		writeErrorImage(null,null);
	}

	private void writeErrorImage(String writerName,Date validTime) throws IOException
	{
		writeErrorImage( writerName,validTime,null);
	}

	private void writeErrorImage(String writerName,Date validTime, Date genTime) throws IOException
	{
		// Clears to black and draws red text, so the error image replaces everything drawn so far.
		Graphics2D g = (Graphics2D)_image.getGraphics();
		g.setBackground(Color.black);
		g.setColor(Color.red);
		List<String> attrs = new ArrayList<String>();

		g.clearRect(0,0,_image.getWidth(),_image.getHeight());
		// Each comma in the descriptor string starts a new line. StringTokenizer drops empty
		// tokens, so the trailing comma adds no blank line.
		String errorStr = "Error generating image!,-----------------------,"+toString();

		StringTokenizer tok = new StringTokenizer(errorStr,",");
		int numChars = 0;
		String sampleLine = ""; // sizing based on longest line
		while(tok.hasMoreTokens())
		{
			String attr = tok.nextToken();
			attrs.add(attr);
			if(attr.length() > numChars)
			{
				numChars = attr.length();
				sampleLine = attr;
			}
		}
		// Gives each line a share of the height with room for five extra rows. For example, 10
		// lines on a 600-pixel image get 600/15 = 40 pixels each.
		int height = _image.getHeight()/(attrs.size()+5);
		// Sizes the font so that the longest line, padded by two characters, fits within the image
		// width and the per-line height.
		Font font = FontUtils.getFontForSize(_errorFont,g,_image.getWidth(),height,numChars + 2,sampleLine + "  ");
		g.setFont(font);
		int fontHeight = g.getFontMetrics().getAscent();
		// Lines start 10 pixels from the left, and each baseline steps down by the font ascent
		// plus 5 pixels.
		int yIndex = fontHeight+5;
		for(String line : attrs)
		{
			g.drawString(line, 10,yIndex);
			yIndex += fontHeight+5;
		}

		String filename = _writer.generateFilePath(_imageDescriptors);
		_writer.writeImage(_image,filename,validTime,genTime,writerName);
	}

	/**
	 * Paints the component into a scratch image of its own size, then copies it onto one edge of
	 * this image. yOffset is used only for WEST and EAST.
	 */
	public void addComponentImage(Component component,int side,JAM jam,int yOffset)
	throws TimeoutException
	{
		// BufferedImage rejects a zero width or height, so the component must already be laid out
		// with a nonzero size.
		Image componentImage = new BufferedImage(component.getWidth(),component.getHeight(),BufferedImage.TYPE_3BYTE_BGR);
		component.paint(componentImage.getGraphics());

		// NORTH is drawn at the top-left corner and SOUTH flush with the bottom edge. For example,
		// a 50-pixel-tall component on a 600-pixel image is drawn at y = 550.
		if(side == NORTH || side == SOUTH)
		{
			if(side == NORTH)
				_image.getGraphics().drawImage(componentImage,0,0,component.getWidth(),component.getHeight(),null);
			else
				_image.getGraphics().drawImage(componentImage,0,_image.getHeight()-component.getHeight(),component.getWidth(),component.getHeight(),null);
		}
		else if (side == EAST || side == WEST)
		{
			// WEST is drawn at x = 0 and EAST flush with the right edge. For example, a
			// 100-pixel-wide component on an 800-pixel image is drawn at x = 700.
			if(side == WEST)
				_image.getGraphics().drawImage(componentImage,0,yOffset,component.getWidth(),component.getHeight(),null);
			else
				_image.getGraphics().drawImage(componentImage,_image.getWidth()-component.getWidth(),yOffset,component.getWidth(),component.getHeight(),null);
		}
		else
		{
			// No drawing happens for an unknown side. Only the valid flag is cleared.
			_log.log(Level.WARNING,"Unrecognized side for component placement for image: " + this);
			_isValid = false;
		}
	}

	/**
	 * Appends each field present in a fixed order, and each field ends with a comma. The error
	 * image depends on these commas to break the text into lines.
	 */
	public String toString()
	{
		String description = "";

		if(_imageDescriptors.containsKey("source_type"))
			description += "Source: " + _imageDescriptors.get("source_type") + ",";
		if( _imageDescriptors.containsKey("date"))
			description += "Valid time: " + _imageDescriptors.get("date") + ",";
		if( _imageDescriptors.containsKey("altitude"))
		{
			// An altitude equal to -999999 is left out of the description.
			double altitude = (Double)_imageDescriptors.get("altitude");
			if(altitude != -999999)
				description += "Altitude: " + _imageDescriptors.get("altitude") + ",";
		}
		if(_imageDescriptors.containsKey("aoi"))
			description += "Area of Interest: " + _imageDescriptors.get("aoi") + ",";
		if(_imageDescriptors.containsKey("layer_list"))
		{
			// Writes a "Layers:" heading, then each layer's display name on its own line indented
			// by four spaces.
			List<DataLayer> layers = (List)_imageDescriptors.get("layer_list");
			description += "Layers:,";
			for(DataLayer layer : layers)
				description += "    " + layer.getDisplayName() + ",";
		}
		if(_imageDescriptors.containsKey("latitude"))
			description += "Latitude: " + _imageDescriptors.get("latitude") + ",";
		if(_imageDescriptors.containsKey("longitude"))
			description += "Longitude: " + _imageDescriptors.get("longitude") + ",";
		if(_imageDescriptors.containsKey("layer"))
			description += "Layer: " + _imageDescriptors.get("layer") + ",";
		if(_imageDescriptors.containsKey("xsect_path"))
			description += "Flight Path: " + ((XSectPath)_imageDescriptors.get("xsect_path")).getName() + ",";
		if(_imageDescriptors.containsKey("dimensions"))
		{
			Dimension dim = (Dimension)_imageDescriptors.get("dimensions");
			description += "Image Dimensions: " + dim.width + "x" + dim.height + ",";
		}


		if(description.length() > 0)
			description = description.substring(0,description.length());

		return description;
	}
}
