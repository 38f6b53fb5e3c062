package edu.lorvalix.rap.jadeite.extensions.app;

import edu.lorvalix.rap.jadeite.appcore.HandlerException;
import edu.lorvalix.rap.jadeite.appcore.HandlerUtils;
import edu.lorvalix.rap.jadeite.appcore.JadeiteConfig;
import edu.lorvalix.rap.jadeite.appcore.JadeiteDirector;
import edu.lorvalix.rap.jadeite.appcore.JadeiteHandler;
import edu.lorvalix.rap.jadeite.extensions.handlers.ImageHandler;
import edu.lorvalix.rap.jadeite.extensions.handlers.JadeiteTime;
import edu.lorvalix.rap.jadeite.util.TimeParser;
import edu.lorvalix.rap.util.time.ProcmapRegister;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;

/**
 * An application which runs Jadeite in server mode, listening for new image requests to
 * appear in a specified request directory.
 *
 * TODO: How should we factor image server-specific stuff, like the procmap registration and
 * log file setup?
 */
public class JadeiteImageServer
{
   private static final Logger logger = Logger.getLogger(JadeiteImageServer.class.getName());

   public static final String IMAGES_ELEMENT = "Images";
   public static final String TIME_ELEMENT = "Time";
   public static final String TIME_ATTR = "time";

   private SimpleJadeiteApp _app;
   private String _requestDirName;
   private JadeiteHandler _imageHandler;
   private JadeiteDirector _jadeiteDirector;
   
   private static final Logger _log = Logger.getLogger(JadeiteImageServer.class.getName());

   private ProcmapRegister _procmap = null;

   /**
    * 60000 ms is one minute. The watch loop waits at most this long, so the procmap status is
    * renewed at least once a minute even when no requests arrive.
    */
   public static final long PROCMAP_REGISTRATION_PERIOD_MS = 60000;

   /**
    * Maximum age (in ms) of request files. If a request file is older than
    * {@link #MAX_REQUEST_AGE}, discard it to avoid serving a request for old
    * data.
    */
   private long MAX_REQUEST_AGE = 60 * 60 * 1000;

   /**
    * Construct a JadeiteImageServer
    */
   public JadeiteImageServer(SimpleJadeiteApp app, String imageRequestDir, ImageHandler imageHandler, JadeiteDirector jadeiteDirector)
   {
      _app = app;
      _requestDirName = imageRequestDir;
      _imageHandler = imageHandler;
      _jadeiteDirector = jadeiteDirector;
   }

   /**
    * Register with the given procmap registry.
    * 
    * @param procmap the procmap registry to report status to
    */
   public void setRegisterWithProcmap(ProcmapRegister procmap)
   {
      _procmap = procmap;
   }

   /**
    * Run the JadeiteImageServer. Processes any request files already present in the
    * request directory, then watches the directory and processes each new request
    * file as it appears.
    * 
    * @throws IOException
    */
   public void run() throws IOException
   {
      // Build File object for request directory and make sure we can write to it
      File requestDir = new File(_requestDirName);
      // Both checks run before anything is set up. Write access is needed because every handled
      // request file is deleted afterwards.
      if (!requestDir.canRead())
         throw new IOException("Can't read directory '" + _requestDirName + "'!");
      if (!requestDir.canWrite())
         throw new IOException("Can't write to directory '" + _requestDirName + "'!");

      // Disable view history while serving images.
      _jadeiteDirector.getConfig().getDLContainerView().getViewSpaceCoordinator().setHistoryEnabled(false);

      // Set up a watch so we'll be notified when new requests come in
      WatchService watcher = FileSystems.getDefault().newWatchService();
      Path dir = Paths.get(_requestDirName);
      // Only creations are reported. The watch is registered before existing files are listed, so
      // a file arriving in between may also produce an event. By then that file has been processed
      // and deleted, so the event fails on open and the error is only logged.
      dir.register(watcher, StandardWatchEventKinds.ENTRY_CREATE);

      // Process any request files already present at startup
      processExistingFiles(requestDir);

      // OK, we've processed any pre-existing request files. Now process new requests
      // as they come in.

      // watch for new request files
      WatchKey key;
      while (true)
      {
         // TODO: Move this to the polling loop below?
         procmap_register("Waiting for image requests");
         
         // Every 60 seconds, pop out of the call to watcher.poll()
         // and register with procmap
         try
         {
            // Returns null when the period passes with no events. The loop then goes round and
            // refreshes the procmap status.
            key = watcher.poll(PROCMAP_REGISTRATION_PERIOD_MS, TimeUnit.MILLISECONDS);
         }
         catch (InterruptedException e)
         {
            // An interrupt does not stop the server; it just goes back to waiting.
            continue;
         }
         if (key == null)
            continue;

         // OK, one or more new files to process
         for (WatchEvent<?> event : key.pollEvents())
         {
            procmap_register("Processing image requests");
            WatchEvent.Kind<?> kind = event.kind();
            // Overflow events carry no file name, so there is nothing to process for them.
            if (kind == StandardWatchEventKinds.OVERFLOW)
            {
               continue;
            }

            @SuppressWarnings("unchecked")
            WatchEvent<Path> ev = (WatchEvent<Path>) event;
            File file = ev.context().toFile();

            // we were only watching for new files *created* in the request dir, so
            // this should be non-null
            if (!file.isDirectory() && file.getName().endsWith(".xml"))
            {
               // The event context is relative to the watched directory, so it is resolved against
               // the request directory before opening.
               file = new File(_requestDirName + "/" + file.getName());
               try {
                  process(file);
               }
               catch(Exception e) {
                  _log.warning("Error processing request file '" + file.getName() + "': "+e);
               }
               finally {
                  // Always delete the file once it has been handled.
                  file.delete();
                  procmap_register("Waiting for image requests");
               }
            }// eo request file to process
         }
         // Resetting re-arms the key. Without it no further events would be delivered for this
         // directory.
         key.reset();
      }// eo watch loop
   }

   /**
    * Helper method to update procmap status. If registration is not enabled (that is, if
    * {@link #setRegisterWithProcmap(ProcmapRegister)} has not been called), this method
    * does nothing.
    * @param status a human-readable string describing the current status
    * @throws IOException if an I/O error occurs
    */
   private void procmap_register(String status) throws IOException
   {
      if (_procmap != null)
      _procmap.register(status);
   }
   
   /**
    * Method to handle individual request files. This method reads the XML and produces
    * the images
    *
    * 1. Create input stream from given file.
    * 2. Run preprocessors on the input stream (for substitution, etc.)
    * 3. Load the XML document
    * 4. Parse the optional Time element and the Image elements
    * 5. Generate images
    * 
    * @param file
    * @throws IOException
    * @throws JDOMException
    * @throws HandlerException
    */
   public void process(File file) throws IOException, JDOMException, HandlerException
   {
      Document doc;
      try (FileInputStream stream = new FileInputStream(file);
           InputStream is = _jadeiteDirector.preprocessJadeite(stream)) {
         doc = _jadeiteDirector.loadJadeite(is);
      }
      
      Element element = doc.getRootElement();
      if (!element.getName().equals(IMAGES_ELEMENT))
         throw new HandlerException("Problem with XML: Expecting a root element called '"+IMAGES_ELEMENT+"'");

      List<Element> children = element.getChildren();
      List<Element> imageElements = new ArrayList<Element>();
      boolean hasTimeElement = false;
      // When there is no Time element, the request uses the time it was processed.
      JadeiteTime requestTime = new JadeiteTime(new Date());
      for (Element child : children) {
         if (child.getName().equals(TIME_ELEMENT)) {
            // A second Time element fails the request instead of overriding the first.
            if (hasTimeElement)
               throw new HandlerException("Problem with XML: Multiple 'Time' elements found. Zero or " +
                     "one required.");
            hasTimeElement = true;
            String timeStr = HandlerUtils.getRequiredAttributeString(child,TIME_ATTR);
            requestTime = TimeParser.parseValidOrGenTime(timeStr);
         }
         else if (child.getName().equals("Image")) {
            imageElements.add(child);
         }
         else {
            // Every child is validated before any image is produced, so one unknown element means
            // no images at all.
            throw new HandlerException("Problem with XML: Unknown element '" + child.getName() + "' " +
                  "found.");
         }
      }
      
      JadeiteConfig config = _jadeiteDirector.getConfig();
      _app.getJAM();
      
      // Each imageElement specifies a single image to be produced, so loop over all the <Image>
      // elements and produce one image for each of them.
      for (Element imageElement : imageElements) {
         // Generators are cleared for each Image element, so each output holds only the generators
         // added by that element.
         config.clearImageGenerators();
         _imageHandler.handleElement(imageElement, _app.getJAM(), config);
         // Every image in one request shares the same request time.
         _app.outputImages(requestTime,config.getImageGenerators());
      }
   }
   
   /** Process any existing request files at application startup.
    */
   private void processExistingFiles(File requestDir) throws IOException
   {
      // Request files older than MAX_REQUEST_AGE are discarded without processing.
      
      // Reqs are just .xml files in a directory
      FilenameFilter filter = new FilenameFilter() {
         public boolean accept(File dir, String name) {
            return name.endsWith(".xml");
         }
      };
      File[] files = requestDir.listFiles(filter);
      
      // Sort into time-based order
      Arrays.sort(files, new Comparator<File>() {
         // Order from oldest file to newest
         public int compare(File f1, File f2)
         {
            // Comparing the timestamps instead of subtracting them keeps the sign correct for any
            // pair of values.
            return Long.valueOf(f1.lastModified()).compareTo(
                  Long.valueOf(f2.lastModified()));
         }
      });
      
      for(File file : files) {
         // ignore (sub)directories -- but that shouldn't happen
         if (file.isDirectory())
            continue;
         
         procmap_register("Processing image Requests");
         try {
            // The time is read again for each file, so the processing time of earlier files counts
            // toward the age of later ones.
            long rightNow = System.currentTimeMillis();
            // MAX_REQUEST_AGE is 60*60*1000 = 3,600,000 ms, one hour. Older files are skipped but
            // are still deleted in the finally block.
            if (rightNow - file.lastModified() < MAX_REQUEST_AGE) {
               process(file);
            }
         }
         catch(Exception e) {
            _log.warning("Error processing request file '" + file.getName() + "': "+e);
         }
         finally {
            // Always delete the file once it has been handled.
            file.delete();
            procmap_register("Waiting for image requests");
         }
      }
   }
   
}
