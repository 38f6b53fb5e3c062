package edu.lorvalix.rap.jadeite.extensions.app;

import edu.lorvalix.rap.jade.appcore.JAM;
import edu.lorvalix.rap.jade.extensions.app.SimpleJadeApp;
import edu.lorvalix.rap.jadeite.appcore.ImageGenerator;
import edu.lorvalix.rap.jadeite.appcore.JadeiteConfig;
import edu.lorvalix.rap.jadeite.appcore.JadeiteDirector;
import edu.lorvalix.rap.jadeite.extensions.handlers.JadeiteTime;
import edu.lorvalix.rap.jadeite.extensions.handlers.WindowHandler;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

import org.jdom.Document;

/**
 * Basic Jadeite application built on SimpleJadeApp.
 */
public abstract class SimpleJadeiteApp extends SimpleJadeApp
{
   private static final String WINDOW_HANDLER_ID = "window_handler";
   private static final String JADEITE_DIRECTOR_ID = "jadeite_director";
   
   private URL _jadeiteConfigUrl = null;
   private JadeiteDirector _jadeiteDirector;
   
   /** Loads the Jadeite configuration from the given URL using the JadeiteDirector in the JAM.
    */
   public void loadJadeiteConfiguration(JAM jam, URL jadeiteConfigUrl) throws Exception {
      
      // Pass a WindowHandler the app for creating/showing/hiding the JFrame:
      Object windowHandlerObject = jam.get(WINDOW_HANDLER_ID);
      // The window handler is optional. If nothing of that type is stored under this id, the step
      // is skipped.
      if (windowHandlerObject instanceof WindowHandler) {
         WindowHandler windowHandler = (WindowHandler) windowHandlerObject;
         windowHandler.setApp(this);
      }

      // Look up the JadeiteDirector and use it to build a Jadeite instance from
      // the provided XML
      Object obj = jam.get(JADEITE_DIRECTOR_ID);
      // Unlike the window handler, a missing director is fatal.
      if (!(obj instanceof JadeiteDirector)) {
         throw new RuntimeException("Could not find a JadeiteDirector with id: "
               + JADEITE_DIRECTOR_ID + " in JAM!");
      }
      JadeiteDirector jd = (JadeiteDirector) obj;
      // The director is stored before loading, so getJadeiteDirector returns it even if loading
      // then fails.
      _jadeiteDirector = jd;
      loadJadeite(jd, jadeiteConfigUrl, jam);
   }

   private void loadJadeite(JadeiteDirector jadeiteDirector, URL jadeiteConfigURL, JAM theJam)
   throws Exception
   {
      // Each step works on the result of the one before: preprocess, parse, update, then build
      // into the JAM.
      InputStream raw = jadeiteConfigURL.openStream();
      InputStream is = raw;
      try {
         is = jadeiteDirector.preprocessJadeite(is);
         Document jadeiteDoc = jadeiteDirector.loadJadeite(is);
         jadeiteDoc = jadeiteDirector.updateJadeite(jadeiteDoc);
         // If the update step returns null, nothing is built.
         if (jadeiteDoc == null) {
            throw new RuntimeException("Could not updated Jadeite XML");
         }
         jadeiteDirector.buildFromJadeite(theJam, jadeiteDoc);
      } finally {
         try {
            if (is != null && is != raw) {
               is.close();
            }
         } finally {
            raw.close();
         }
      }
   }
   
   /**
    * loadJadeiteConfiguration does not read this value; it takes its URL as a parameter.
    */
   public URL getJadeiteConfigUrl()
   {
      return _jadeiteConfigUrl;
   }

   public void setJadeiteConfigUrl(URL jadeiteConfigUrl)
   {
      _jadeiteConfigUrl = jadeiteConfigUrl;
   }
   
   public JadeiteDirector getJadeiteDirector()
   {
      return _jadeiteDirector;
   }

   public void setJadeiteDirector(JadeiteDirector jadeiteDirector)
   {
      _jadeiteDirector = jadeiteDirector;
   }
   
   public JadeiteConfig getJadeiteConfig() {
      // A director must be set first, by loadJadeiteConfiguration or setJadeiteDirector. Otherwise
      // this throws NullPointerException.
      return _jadeiteDirector.getConfig();
   }
   
   /** Runs the image generators within the JadeiteConfig and writes the output.
    */
   public void outputImages(JadeiteTime time, List<ImageGenerator> generators)
   throws UnsupportedOperationException {
      /* This abstract class can't provide an output routine, so by default, throw an exception
       * when it's attempted.
       */
      throw new UnsupportedOperationException("Image Output has not been implemented for this application.");
   }
}
