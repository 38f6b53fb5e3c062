package edu.lorvalix.rap.image;

import java.awt.AWTException;
import java.awt.Frame;
import java.awt.Image;
import java.awt.MediaTracker;
import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.logging.Logger;

/**
 * This is wrapper for the creation classes for creating
 * an animated GIF file.
 */
public class AnimatedGIFCreator
{ 	

	private static final Logger _log = Logger.getLogger(AnimatedGIFCreator.class.getName());

	private Image _images[];
	private String _filePath;

	/**
	 * Construct an AnimatedGIFCreator
	 * @param images The images to create the animated GIF from.
	 * @param filePath - The path to use for saving the AnimatedGIF.
	 */
    public AnimatedGIFCreator(final Image[] images, final String filePath)
    {
    	_images = images;
    	_filePath = filePath;
    }

    /**
     * Create the animated GIF.
     * @throws Exception - An error occurred trying to create the animated GIF.
     */
	public void create() throws Exception
	{ 
	    // This instance is replaced for every frame inside the write loop below.
	    PicData control = new PicData();

	    Frame frame = new Frame( "GIFframe" );
	    MediaTracker tracker = new MediaTracker( frame );

	    for( int i=0; i < _images.length; i++ ) 
	    {
	      // All frames share tracker ID 0, so a single status check covers every image.
	      tracker.addImage( _images[i], 0 );
	    }
	    try 
	    {
	      // An interrupt is only logged; the status check below then fails if any image is still
	      // loading.
	      tracker.waitForAll();
	    } 
	    catch( InterruptedException e1 )
	    {
	    	_log.warning ("AnimatedGIFCreator.create could not created animated gif: " + e1);
	    }

	    // Anything but COMPLETE for ID 0 (still loading, aborted or errored) stops the export
	    // before the output file is opened.
	    if( tracker.statusID( 0,true ) != MediaTracker.COMPLETE )
	    {
	    	throw new AWTException( "Could not load images: " + tracker.statusID( 0,true ));
	    }

	    OutputStream output = new BufferedOutputStream(new FileOutputStream(_filePath));
	 
	    try {
	    for( int i=0; i < _images.length; i++ ) 
	    {
	      control = extControl();

	      // Frame numbers passed to the encoder start at 1, not 0.
	      GIF89aEncoderBlock encode = new GIF89aEncoderBlock( _images[i], i+1, control);

	      encode.Write(output);

	    }

	    // Written once, after the last frame.
	    GIF89aEncoderBlock.WriteCommentEnd (output,"gif89a created by Acme");
	    } catch (Exception exc) { 
	    	try {
	    		// A failure writes its stack trace to a sibling ".ERROR.txt" file. Errors while
	    		// writing that file are ignored, so the original exception is the one rethrown.
	    		FileOutputStream   out   =   new   FileOutputStream(_filePath + ".ERROR.txt"); 
	        	PrintStream        p     =   new   PrintStream(out); 
	        	p.println("Failed to generate animated GIF:\n");
	        	exc.printStackTrace(p); 
	        	p.close(); 
	    	} catch (Exception e) {
	        }
	    	_log.severe( "AnimatedGIFCreator failed: " + exc);
	    	throw exc;
	    } finally {
	    	output.close();
	    }
	}

	/**
	  * Inits the Extension header using picData.
	  */
	public PicData extControl()
	{
	    // Each call builds a new PicData, so frames never share one instance.
	    PicData con = new PicData();

		short transparentColor = 0;
	    byte flag = 0;
	    byte disposal = 0;
	    byte transparentIndex = 0;

	    transparentIndex =(byte)transparentColor;

	    /* Transparent flag */
	    flag |=0;
	    /* User input  - 0 = none, 1 = wait for key, ... */
	    flag |=0;
	    /* Disposal method - 0 = anything, 1 = don't dispose, 2 = background color, 3 = previous */
	    flag |=(disposal & 3) << 5;

	    // Every bit OR-ed in above is 0 ((0 & 3) << 5 is 0 as well), so flag stays 0 and index 0
	    // is not marked transparent.
	    con.index = transparentIndex;
	    con.flag = flag;
	    con.delay =50; // Delay 50/100 of a second

	    return con;
	}

} // end class AnimatedGIFCreator
