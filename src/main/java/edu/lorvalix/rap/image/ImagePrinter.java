package edu.lorvalix.rap.image;

import edu.lorvalix.rap.util.log.LoggerUtils;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import java.util.logging.Logger;

/**
 * Class which is used to print the contents of a Component.
 */
public class ImagePrinter implements Printable
{
	private BufferedImage _tempImage = null;
	private Component _component = null;
	
	private boolean printInverted = false;

	private static final Logger _log = Logger.getLogger(ImagePrinter.class.getName());
	
	/**
	 * Print the contents of component.
	 * @param component The component to be printed.
	 */
	public void printImage(Component component)
	{
		printImage(component,PageFormat.PORTRAIT);
		
	}
	
	public void printImage(final Component component, int orientation)
	{
		// Clear state from any earlier call so print() never draws an old snapshot.
		_tempImage = null;
		_component = null;

		if (component == null)
		{
			return;
		}
		
		_component = component;
		
		PrinterJob printerJob = PrinterJob.getPrinterJob();
		boolean doPrint = false;
		if(printerJob != null) 
		{
			PageFormat pageFormat = printerJob.defaultPage();
			pageFormat.setOrientation(orientation);
			// The printable is set before the dialog, so a confirmed job already knows what to
			// draw.
			printerJob.setPrintable(this, pageFormat);
			doPrint = printerJob.printDialog();
		}
		
		if(doPrint) 
		{
			try 
			{
				// The snapshot is taken only after the user confirms, at the component's size at
				// that moment. print() draws this snapshot, not the live component.
				_tempImage = new BufferedImage (component.getWidth(),
												component.getHeight(),
												BufferedImage.TYPE_INT_ARGB);
			
				Graphics2D tempGraphics = (Graphics2D)_tempImage.getGraphics();
				tempGraphics.setColor(component.getBackground());
				tempGraphics.fillRect(0, 0, component.getWidth(), component.getHeight());
				component.update(tempGraphics);
				
				// printInverted supports printing a negative
				// image.
				if ( isPrintInverted() )
				{
				    for ( int i = 0; i < _tempImage.getWidth(); ++i )
				    {
				        for ( int j = 0; j < _tempImage.getHeight(); ++j )
				        {
				        	// iterate through all of the pixels
				        	// and invert their color, leaving
				        	// the alpha untouched.
				        	int rgb = _tempImage.getRGB( i, j );
				        	// XOR flips only the RGB bits and keeps alpha, e.g. 0xFF102030 becomes
				        	// 0xFFEFDFCF.
				        	rgb = rgb ^ 0xFFFFFF;
				        	_tempImage.setRGB(i, j, rgb);
				        }
				    }
				}
				
				tempGraphics.dispose();
	
				// The job calls back into print() below, possibly several times for page 0.
				printerJob.print();
			} 
			catch(Exception printException) 
			{
				LoggerUtils.logStackTrace(_log, printException);
			}
		}
		else
		{
			_component = null;
			_tempImage = null;

		}
	}
	
	/**
	 * Print some or all of a Component contents to an image.
	 * @param g The Graphics object to print to.
	 * @param pageFormat The format of the page/
	 * @param pageIndex The index of the page to print.
	 * @return indicates whether the page was successfully painted.
	 */
	@Override
	public int print(final Graphics g, 
					 final PageFormat pageFormat,
					 final int pageIndex)
	{
		if (_tempImage == null)
			return NO_SUCH_PAGE;

		if (_component == null)
			return NO_SUCH_PAGE;
		
		if (!(g instanceof Graphics2D))
			return NO_SUCH_PAGE;

		// Output is always a single page.
		if(pageIndex > 0) 
			return NO_SUCH_PAGE;

		
		Graphics2D g2d = (Graphics2D)g;

		Dimension size = _component.getSize();
		
		double imableX = pageFormat.getImageableX();
		double imableY = pageFormat.getImageableY();
		
		g2d.translate(imableX,imableY);

 		// The smaller ratio is used for both axes, so the whole image fits and keeps its aspect.
 		// For example, 468x648 imageable for a 936x648 component gives 0.5 and 1.0, and 0.5 is
 		// used. The component's current size is used, which can differ from the snapshot's.
 		double scaleX = pageFormat.getImageableWidth()/(double)size.width;
		double scaleY = pageFormat.getImageableHeight()/(double)size.height;

		double scale = scaleX < scaleY ? scaleX : scaleY;

		g2d.scale(scale, scale);
		
		g2d.drawImage(_tempImage, 0, 0, _component);
		
		return PAGE_EXISTS;
	}

	public boolean isPrintInverted() 
	{
		return printInverted;
	}

	public void setPrintInverted(boolean printInverted) 
	{
		this.printInverted = printInverted;
	}
}
