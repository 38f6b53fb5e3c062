/*
 * Exports an array of AWT images either as one animated GIF or as separate numbered GIF files at a
 * target path. The constructor checks its inputs and stores the path as the command's first
 * target. execute pauses the owning animation controller, writes the output, and resumes the
 * controller even when writing fails. A constructor that rejects its input leaves the controller
 * field null, so execute then only logs and returns.
 */
package edu.lorvalix.rap.jade.controller.animation;

import edu.lorvalix.rap.image.AnimatedGIFCreator;
import edu.lorvalix.rap.image.ImageExporter;
import edu.lorvalix.rap.jade.controller.command.JadeCommand;

import java.awt.Container;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.logging.Logger;

public class CreateAnimatedGIFCommand extends JadeCommand {
   private static final Logger _log = Logger.getLogger( CreateAnimatedGIFCommand.class.getName() );

   private final static String GIF_EXT = ".gif";
   private AnimationController _animController = null;
   private Image[] _images = null;
   /**
    * Defaults to a single animated GIF; only the four-argument constructor can switch to one file
    * per frame.
    */
   private boolean _saveAsAnimatedGif = true;

   /**************************************************************************/

   public CreateAnimatedGIFCommand( AnimationController animController, Image[] images,
                                    String filePath, boolean asAnimatedGif ) {

      // The checks stop at the first failure and leave the images, the flag and the target unset.
      if( animController == null ) {
         _log.severe( "CreateAnimatedGIFCommand( AnimationController, " +
                      "Image[], filePath ) constructor " +
                      "received a null AnimationController parameter." );
         return;
      }

      if( images.length == 0 ) {
         _log.severe( "CreateAnimatedGIFCommand( AnimationController, " +
                      "Image[], filePath ) constructor " +
                      "received an empty Image[] array." );
         return;
      }

      if( filePath == null ) {
         _log.severe( "CreateAnimatedGIFCommand( AnimationController, " +
                      "Image[], filePath ) constructor " +
                      "received a null filePath parameter." );
         return;
      }

      _saveAsAnimatedGif = asAnimatedGif;
      _animController = animController;
      _images = images;
      // The path becomes target 0, which execute reads back.
      addTarget( filePath );
   }

   /**************************************************************************/

   public CreateAnimatedGIFCommand( AnimationController animController,
                                    Image[] images,
                                    String filePath ) {
      // Defaults to writing one animated GIF.
      this( animController, images, filePath, true );
   }

   /**************************************************************************/

   public void execute() {
      if( _animController == null ) {
         _log.severe( "CreateAnimatedGIFCommand.execute has no target to export." );
         return;
      }
      // The controller stays paused while the frames are exported; the finally block resumes it on
      // success and on failure.
      _animController.pause();

      try {
         String targetFile = (String)(getTargets().get(0));

         if( _saveAsAnimatedGif ) {
            // AnimatedGIFCreator gets the whole image array and the target path together.
            AnimatedGIFCreator gifCreator =
               new AnimatedGIFCreator( _images, targetFile );
            gifCreator.create();
         }

         else {
            // Name the images differently if saving to individual GIFs -
            // Postfix an index number to each filename:
            String baseName = targetFile.substring(
                               targetFile.lastIndexOf("/") + 1 );
            String prefix = baseName.endsWith( GIF_EXT )
               ? baseName.substring( 0, baseName.length() - GIF_EXT.length() )
               : baseName;

            // An empty Container serves as the ImageObserver needed to query each image's size and
            // to draw it.
            Container observer = new Container();
            BufferedImage[] bufImages = new BufferedImage[_images.length];
            String[] imgNames = new String[_images.length];
            BufferedImage bufImg = null;

            for( int i = 0; i < _images.length; i++ ) {
               // Each frame is copied at its own width and height into an ARGB BufferedImage, so
               // the exporter receives buffered images and frames may differ in size.
               bufImg = new BufferedImage( _images[i].getWidth(observer),
                                           _images[i].getHeight(observer),
                                           BufferedImage.TYPE_INT_ARGB );
               bufImg.getGraphics().drawImage( _images[i], 0, 0, observer );
               bufImages[i] = bufImg;
               // The prefix drops the directory and the .gif extension, so target
               // "/out/loop.gif" names frame 1 "loop_1.gif".
               imgNames[i] = prefix + "_" + (i+1) + ".gif";
            }

            ImageExporter exporter = new ImageExporter();
            // Names line up with frames by index, and both go to the exporter with the target
            // File.
            exporter.exportImages( bufImages, imgNames, new File( targetFile) );
         }

      }

      catch( Exception e ) {
         // Exceptions from either branch are logged here and not rethrown, so a failed export does
         // not reach the caller of execute.
         _log.severe( "CreateAnimatedGIFCommand.execute could not " +
                      "create animated gif: " + e );
      }

      finally {
         _animController.resume();
      }
   }

   /**************************************************************************/

   public boolean isCacheInvalidatingCommand() { return false; }

   /**************************************************************************/

   public String toString() { return "CreateAnimatedGIFCommand"; }
}
