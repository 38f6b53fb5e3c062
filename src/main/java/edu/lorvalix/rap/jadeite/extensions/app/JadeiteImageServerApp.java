package edu.lorvalix.rap.jadeite.extensions.app;

import edu.lorvalix.rap.jade.appcore.JAM;
import edu.lorvalix.rap.jade.controller.TimeController;
import edu.lorvalix.rap.jade.controller.command.CurrentAndMinMaxTimeCommand;
import edu.lorvalix.rap.jade.util.JadeTimeRange;
import edu.lorvalix.rap.jade.view.DLContainerView;
import edu.lorvalix.rap.jade.view.skewT.SkewTJFrame;
import edu.lorvalix.rap.jade.view.tool.DataDrivenFrameMouseTool;
import edu.lorvalix.rap.jadeite.apps.jadeite.JadeiteApp;
import edu.lorvalix.rap.jadeite.appcore.ImageGenerator;
import edu.lorvalix.rap.jadeite.extensions.handlers.ImageHandler;
import edu.lorvalix.rap.jadeite.extensions.handlers.JadeiteTime;
import edu.lorvalix.rap.util.time.ProcmapRegister;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.net.URL;
import java.util.Date;
import java.util.List;
import java.util.logging.Logger;

/**
 * Starts Jadeite as an image server: loads the Jadeite prototype and the given Jadeite config,
 * shows the map frame, and serves the image requests that appear in a request directory.
 *
 * Usage: JadeiteImageServerApp configUrl requestDir [procmapInstance]
 *
 * With a procmap instance name the server registers its status with the procmap on the host and
 * port given by the rap.util118.procmap_host and rap.util118.procmap_port system properties
 * (localhost:5433 by default).
 */
public class JadeiteImageServerApp extends SimpleJadeiteApp
{
   private static final Logger _log = Logger.getLogger(JadeiteImageServerApp.class.getName());

   public static final String PROCESS_NAME = "JadeiteImageServer";
   public static final String FRAME_TITLE = "Jadeite Image Server " + JadeiteApp.APP_VERSION;

   /**
    * Classpath resource path of the JAM prototype, the one JadeiteApp loads.
    */
   private static final String JAM_PROTO_PATH = "edu/lorvalix/rap/jadeite/apps/jadeite/jamProto.xml";
   private static final String IMAGE_HANDLER_ID = "image_handler";

   private URL _jamProtoUrl;

   public JadeiteImageServerApp(URL jamProtoUrl)
   {
      _jamProtoUrl = jamProtoUrl;
   }

   @Override
   protected void loadAndSetJAM(URL jadeiteConfigUrl, String appXmlVersion) throws Exception
   {
      clear();
      JAM jam = JAM.loadModelFromXML(_jamProtoUrl, appXmlVersion);
      loadJadeiteConfiguration(jam, jadeiteConfigUrl);
      setLoadedJAM(jam, jadeiteConfigUrl, appXmlVersion);
   }

   @Override
   protected void layoutGUI()
   {
      DLContainerView dlcv = getJadeiteConfig().getDLContainerView();
      dlcv.setBackground(getJadeiteConfig().getBackgroundColor());
      getFrame().getContentPane().setLayout(new BorderLayout());
      getFrame().getContentPane().add(dlcv, BorderLayout.CENTER);

      // Skew-T images are taken from the virtual sounding tool's frame, built as JadeiteApp builds it.
      if (getJadeiteConfig().isSkewTEnabled()) {
         DataDrivenFrameMouseTool vsTool = (DataDrivenFrameMouseTool) getJAM().get("virtualSoundingTool");
         SkewTJFrame skewTFrame = new SkewTJFrame((DLContainerView) getJAM().get("skewT_dlcv"),
               (DLContainerView) getJAM().get("windStaffs_dlcv"), null, getJAM().getJAMId());
         // JadeiteApp's size (500 x its sub-window height); the first sounding drawn needs one
         skewTFrame.setSize(500, 420);
         vsTool.setFrame(skewTFrame);
      }
   }

   /**
    * Sets the time controller to the valid time of the request, waits for the loading that
    * starts, then writes every image of every generator.
    */
   @Override
   public void outputImages(JadeiteTime time, List<ImageGenerator> generators)
   {
      TimeController tc = getJadeiteConfig().getTimeController();
      long validMs = time.getDate().getTime();
      if (time.isForecast()) {
         validMs += time.getLeadSecs() * 1000L;
      }
      Date validTime = new Date(validMs);

      // The time window keeps its length and ends at the valid time. Its ticks are counted back
      // from the end, so the valid time is one of them and the current time does not snap away.
      long length = tc.getMinMaxTimeRange().getDuration();
      getJAM().executeCommandBlocking(new CurrentAndMinMaxTimeCommand(tc,
            new JadeTimeRange(validTime, validTime),
            new JadeTimeRange(new Date(validTime.getTime() - length), validTime)));

      try {
         getJAM().waitForActiveAsyncThreadsToComplete(ImageGenerator.WAIT_FOR_ASYNC_COMMAND_TIMEOUT_MS);
         for (ImageGenerator generator : generators) {
            generator.reset();
            while (generator.hasMoreImages()) {
               generator.generateNextImage().write(PROCESS_NAME, time);
            }
         }
      }
      catch (Exception e) {
         throw new RuntimeException("Could not output images: " + e, e);
      }
   }

   public static void main(String[] args) throws Exception
   {
      if (args.length < 2) {
         System.err.println("Usage: JadeiteImageServerApp configUrl requestDir [procmapInstance]");
         System.exit(1);
      }
      URL jamProtoUrl = JadeiteImageServerApp.class.getClassLoader().getResource(JAM_PROTO_PATH);
      if (jamProtoUrl == null) {
         throw new RuntimeException("Could not find the JAM prototype " + JAM_PROTO_PATH);
      }

      JadeiteImageServerApp app = new JadeiteImageServerApp(jamProtoUrl);
      app.doOneTimeInit(FRAME_TITLE, new Dimension(JadeiteApp.DEFAULT_FRAME_WIDTH, JadeiteApp.DEFAULT_FRAME_HEIGHT));
      app.loadConfiguration(new URL(args[0]), JadeiteApp.APP_VERSION);
      // The map only draws and loads its data while it is on screen.
      app.getFrame().setVisible(true);

      // The server is built on the ImageHandler in the JAM.
      Object obj = app.getJAM().get(IMAGE_HANDLER_ID);
      if (!(obj instanceof ImageHandler)) {
         throw new RuntimeException("Could not find an ImageHandler with id: "
               + IMAGE_HANDLER_ID + " in JAM!");
      }
      JadeiteImageServer server = new JadeiteImageServer(app, args[1], (ImageHandler) obj, app.getJadeiteDirector());
      if (args.length > 2) {
         String host = System.getProperty("rap.util118.procmap_host", "localhost").trim();
         int port = Integer.getInteger("rap.util118.procmap_port", 5433).intValue();
         server.setRegisterWithProcmap(new ProcmapRegister(host, port, PROCESS_NAME, args[2]));
      }
      _log.info("Serving image requests in " + args[1]);
      server.run();
   }
}
