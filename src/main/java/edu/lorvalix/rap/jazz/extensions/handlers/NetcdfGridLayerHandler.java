/*
 * Builds a NetCDF grid data layer from one configuration XML element and registers it for display.
 * handleElement reads and checks the attributes first. It then picks a scalar, wind or wind-barb
 * layer class, depending on whether extraField is present and whether render is barbs, and wires
 * it to a finder holding the field names and location and to an asynchronous retriever. Next it
 * resolves a colorscale, which is either a named one or a copied prototype handed to an autoscaler
 * listener. Only after the layer is added to the container do the view and renderer exist, so the
 * render style (applied through updateCSGroupSettings), grouping and visibility come last.
 */
package edu.lorvalix.rap.jazz.extensions.handlers;

import edu.lorvalix.rap.jade.appcore.JAM;
import edu.lorvalix.rap.jade.appcore.JadeCopySettings;
import edu.lorvalix.rap.jade.extensions.netcdfGeoGrid.NetcdfGeoGridDataDescFinder;
import edu.lorvalix.rap.jade.extensions.netcdfGeoGrid.NetcdfGeoGridDataLayer;
import edu.lorvalix.rap.jade.extensions.netcdfGeoGrid.NetcdfGeoGridRetrieverImpl;
import edu.lorvalix.rap.jade.extensions.netcdfGeoGrid.NetcdfGeoGridWindBarbDataLayer;
import edu.lorvalix.rap.jade.extensions.netcdfGeoGrid.NetcdfGeoGridWindDataLayer;
import edu.lorvalix.rap.jade.model.dataaccess.AsynchRetrievalStrategy;
import edu.lorvalix.rap.jade.model.dataaccess.InvalidFinderException;
import edu.lorvalix.rap.jade.model.dataaccess.InvalidRetrieverException;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.legend.ColorScale;
import edu.lorvalix.rap.jade.view.legend.ColorScaleAutoscaler;
import edu.lorvalix.rap.jade.view.renderer.DataLayerRenderer;
import edu.lorvalix.rap.jadeite.appcore.HandlerException;
import edu.lorvalix.rap.jadeite.appcore.HandlerUtils;
import edu.lorvalix.rap.jadeite.appcore.JadeiteConfig;
import edu.lorvalix.rap.jadeite.extensions.handlers.LayerHandler;
import edu.lorvalix.rap.util.viewConfig.BooleanConfigRestriction;
import edu.lorvalix.rap.util.viewConfig.CSGroup;
import edu.lorvalix.rap.util.viewConfig.ConfigException;
import edu.lorvalix.rap.xml.TwoPassXMLUtils;

import java.util.logging.Logger;

import org.jdom.Element;
import org.jdom.output.XMLOutputter;

/**
 * Handles layer elements of type NETCDF; the protected attribute names and updateCSGroupSettings
 * are visible to subclasses.
 */
public class NetcdfGridLayerHandler extends LayerHandler {

   public static final Logger _log = Logger.getLogger(NetcdfGridLayerHandler.class.getName());

   /**
    * Returned verbatim by getHelpText as the user-facing description of the attributes
    * handleElement reads.
    */
   private static final String HELP_TEXT =
         "   \"NETCDF\":\n" +
               "     This is the layer \"type\" to use for CF-convention compliant NetCDF grids.\n" +
               "     The \"location\" attribute should point to a local file or \"http:\" file which uses the CDM format " +
               "      (NetCDF, GRIB, GRIB2 or other formats listed at: " +
               "http://www.unidata.lorvalix.edu/software/thredds/current/netcdf-java/reference/formats/FileTypes.html)\n\n" +
               "     Attributes:\n" +
               "       field          = the NetCDF field name to retrieve (required)\n" +
               "       extraField     = the NetCDF field name of a second field, used for wind vector data (optional)\n" +
               "       is2D           = true or false (default); if 2D = true, then altitude changes do not cause a reloading of data\n" +
               "       location       = the resource locator for the NetCDF file, including the optional protocol and port. (required)\n" +
               "       useBoundingBox = whether or not (default) to clip the dataset to the viewable bounding box\n" +
               "       render         = rendering scheme which may be: grid, gradient, fillcontours, linecontours, barbs, or none (required)\n" +
               "       colorscale     = the colorscale to use. May be the name of a colorscale defined in this file,\n" +
               "                        or a reference to a remote CIDD (*.colors) or JADE (*.xml) colorscale,\n" +
               "                        or 'AUTO_SCALE' for an automatically-generated colorsafe scale.\n" +
               "                        (required for all rendering schemes except 'none')\n";

   /**
    * Used here only inside the error text reported for an empty or unknown prefix before
    * _AUTO_SCALE.
    */
   private static final String AUTO_COLORSCALE_ID_ATTR = "autoColorscaleId";
   /**
    * Public, so other code can refer to the same attribute name.
    */
   public static final String IS_2D_ATTR = "is2D";
   public static final String USE_BBOX_ATTR = "useBoundingBox";
   private static final String LOCATION_ATTR = "location";
   protected static final String DATASET_ATTR = "dataset";
   protected static final String FIELD_ATTR = "field";
   protected static final String EXTRA_FIELD_ATTR = "extraField";
   protected static final String FIXED_ALTITUDE_KM_ATTR = "fixedAltitudeKm";
   protected static final String SAS_ATTR = "sasId";
   private static final String COLORSCALE_ATTR = "colorscale";
   private static final String RENDER_ATTR = "render";
   /**
    * Render values are matched with equalsIgnoreCase, so "Grid" and "GRID" both select this style.
    */
   private static final String RENDER_GRID = "grid";
   private static final String RENDER_GRADIENT = "gradient";
   private static final String RENDER_FILL_CONTOURS = "fillcontours";
   private static final String RENDER_LINE_CONTOURS = "linecontours";
   private static final String RENDER_BARBS = "barbs";
   private static final String RENDER_NONE = "none";

   @Override
   public void handleElement(final Element element, final JAM jam, final JadeiteConfig config) throws HandlerException {
      // Common variables and helpers
      NetcdfGeoGridDataLayer dataLayer;

      // The name feeds the unique layer id, the layer display name and the view display name.
      final String name = parseName(element);
      final String location = element.getAttributeValue(LOCATION_ATTR);
      final String fieldId = element.getAttributeValue(FIELD_ATTR);
      // A missing field attribute stops the handler before any layer object is created.
      if (fieldId == null)
         throw new HandlerException(FIELD_ATTR + " attribute required for element: \n\n"
               + (new XMLOutputter()).outputString(element));
      // Optional; when present the layer becomes a two-field wind layer instead of a scalar grid.
      final String extraFieldId = element.getAttributeValue(EXTRA_FIELD_ATTR);

      // Check to see if we're using barbs; if so, we need to use a wind barb overlay
      // layer for the grid.
      final String render = element.getAttributeValue(RENDER_ATTR);
      if (render == null)
         throw new HandlerException(RENDER_ATTR + " attribute required for element: \n\n"
               + (new XMLOutputter()).outputString(element));
      // Barbs only change the layer class when extraField is also given; with a single field,
      // barbs still yield a plain grid layer, and updateCSGroupSettings hides both its grid and
      // contours.
      boolean renderBarbs = false;
      if (render.equalsIgnoreCase(RENDER_BARBS)) {
         renderBarbs = true;
      }
      // Validation happens here, before the layer is added to the container, so a bad render value
      // leaves nothing half-registered.
      if (!(renderBarbs || render.equalsIgnoreCase(RENDER_GRID) || render.equalsIgnoreCase(RENDER_GRADIENT)
            || render.equalsIgnoreCase(RENDER_FILL_CONTOURS) || render.equalsIgnoreCase(RENDER_LINE_CONTOURS)
            || render.equalsIgnoreCase(RENDER_NONE)))
         throw new HandlerException("Unrecognized style for \"" + RENDER_ATTR
               + "\" attribute in Jadeite element: \n\n"
               + (new XMLOutputter()).outputString(element) + "\n\n" + "Should be one of "
               + RENDER_GRID + ", " + RENDER_LINE_CONTOURS + ", or " + RENDER_FILL_CONTOURS);
      // Required for every render style, including none.
      final String colorscaleID = element.getAttributeValue(COLORSCALE_ATTR);
      if (colorscaleID == null)
         throw new HandlerException(COLORSCALE_ATTR + " attribute required for element: \n\n"
               + (new XMLOutputter()).outputString(element));

      // Defaults to false when absent; Boolean.parseBoolean returns true only for "true" in any
      // case, so a value such as "yes" yields false.
      boolean useBoundingBox = false;
      final String useBB = element.getAttributeValue(USE_BBOX_ATTR);
      if (useBB != null) {
         try {
            useBoundingBox = Boolean.parseBoolean(useBB);
         }
         catch (final Exception e) {

            throw new HandlerException(USE_BBOX_ATTR + " attribute for element: \n\n"
                  + (new XMLOutputter()).outputString(element)
                  + "\n\nmust be either \"true\" or \"false\"");
         }
      }
      // Same parsing as useBoundingBox; the result is passed to setIs2D.
      boolean is2D = false;
      final String is2DString = element.getAttributeValue(IS_2D_ATTR);
      if (is2DString!=null){
         try{
            is2D = Boolean.parseBoolean(is2DString);
         }
         catch(final Exception e){
            throw new HandlerException(IS_2D_ATTR + " attribute for element: \n\n"
                  + (new XMLOutputter()).outputString(element)
                  + "\n\nmust be either \"true\" or \"false\"");
         }
      }

      // Holds one name, or two when extraField is set; its length decides at the finder step
      // whether a secondary grid name is given.
      String[] fieldNames;
      // Figure out which layer we're instantiating.
      if (extraFieldId == null) {
         fieldNames = new String[] {fieldId};
         // Scalar case: one field, no wind handling.
         dataLayer = new NetcdfGeoGridDataLayer();
      }
      else if (renderBarbs) {
         fieldNames = new String[] {fieldId, extraFieldId};
         // Two fields drawn as barbs; fieldId becomes the primary grid and extraFieldId the
         // secondary, with setUseUAndV enabled.
         dataLayer = new NetcdfGeoGridWindBarbDataLayer();
         ((NetcdfGeoGridWindBarbDataLayer) dataLayer).setUseUAndV(true);
      }
      else {
         // Two fields with any non-barb style use the wind layer, also with setUseUAndV enabled.
         fieldNames = new String[] {fieldId, extraFieldId};
         dataLayer = new NetcdfGeoGridWindDataLayer();
         ((NetcdfGeoGridWindDataLayer) dataLayer).setUseUAndV(true);
      }

      // Set a unique id for the layer
      dataLayer.setId(TwoPassXMLUtils.generateUniqueId(name + " Netcdf DataLayer ", "", jam.getBucket()));
      dataLayer.setUseLonLatBBox(useBoundingBox);
      dataLayer.setDisplayName(name);
      dataLayer.setIs2D(is2D);

      // Enabled for every layer this handler builds; no attribute controls it.
      dataLayer.setUseSmartZoom(true);

      // Create and set retriever
      final NetcdfGeoGridRetrieverImpl retriever = new NetcdfGeoGridRetrieverImpl();
      // Retrieval runs through an asynchronous strategy, so data arrives after handleElement
      // returns.
      retriever.setRetrievalStrategy(new AsynchRetrievalStrategy());

      // Create and set finder
      final NetcdfGeoGridDataDescFinder finder = new NetcdfGeoGridDataDescFinder();

      // Set fields to be retrieved
      finder.setGeoGridName(fieldNames[0]);
      // A secondary grid name is set only for the two-field wind layers.
      if (fieldNames.length == 2)
         finder.setSecondaryGeoGridName(fieldNames[1]);


      // Location is applied only when present; without it this code sets no URL on the finder.
      if (location != null){
         finder.setDataSetURLString(location);
      }
      try {
         // The finder is attached before the retriever; either failure is rethrown with the
         // element's XML for context.
         dataLayer.setDataDescFinder(finder);
      }
      catch (final InvalidFinderException e) {
         throw new HandlerException("Could not create Layer from Jadeite element: \n\n"
               + (new XMLOutputter()).outputString(element)
               + "\n\ndue to error when adding the finder. " + e);
      }
      try {
         // A retriever rejected by the layer surfaces as InvalidRetrieverException, rewrapped the
         // same way.
         dataLayer.setRetriever(retriever);
      }
      catch (final InvalidRetrieverException e) {
         throw new HandlerException("Could not create Layer from Jadeite element: \n\n"
               + (new XMLOutputter()).outputString(element)
               + "\n\ndue to error when adding the retriever. " + e);
      }

      // Create and set colorscale
      ColorScale colorscale;
      // Any HandlerException thrown in either branch is caught below and rewrapped, so the final
      // message nests the inner message inside the element text.
      try {
         // endsWith also matches the exact string, so both "AUTO_SCALE" and, say,
         // "rainbow_AUTO_SCALE" take the autoscale branch.
         if (colorscaleID.equals("AUTO_SCALE")
               || colorscaleID.endsWith("AUTO_SCALE")) {

            // Auto scale
            // =================

            ColorScale colorscaleProto = null;
            // For autoscale, there may be a prototype colorscale;
            // If specified, it will take the form "[colorscale]_AUTO_SCALE".
            //     - The colorscale will be put into place by an autocolorscaler when data is loaded (see below).
            //
            if (colorscaleID.equals("AUTO_SCALE")) {
               // Use the default autoscale prototype
               colorscaleProto = ColorScale.makePMKMP(20, 0.0, 100.0);
            }

            else if (colorscaleID.endsWith("_AUTO_SCALE")) {
               // split off the base colorscale ID
               final String id = colorscaleID.substring(0, colorscaleID.indexOf("_AUTO_SCALE"));
               // substring never returns null, so only the empty case matters: "_AUTO_SCALE" gives
               // indexOf 0 and an empty id, while "rainbow_AUTO_SCALE" gives "rainbow"; because
               // indexOf finds the first match, "a_AUTO_SCALE_AUTO_SCALE" also gives "a".
               if (id == null || id.length() == 0)
                  throw new HandlerException("[colorscale]_AUTO_SCALE ColorScale was specified in element: \n\n"
                        + (new XMLOutputter()).outputString(element) + "\n\n" +
                        "but the string prepended before _" + AUTO_COLORSCALE_ID_ATTR +
                        " must refer to the id of a " +
                        " valid colorscale.");

               // Attempt to get the colorscale
               colorscaleProto = HandlerUtils.getColorScale(id, config);
               // The prefix was non-empty but names no colorscale known to config.
               if (colorscaleProto == null) {
                  // This id doesn't refer to a valid colorscale
                  throw new HandlerException("[colorscale]_AUTO_SCALE ColorScale was specified in element: \n\n"
                        + (new XMLOutputter()).outputString(element) + "\n\n" +
                        "but the string prepended before _" + AUTO_COLORSCALE_ID_ATTR +
                        " must refer to the id of a " +
                        " valid colorscale.");
               }
            }

            // Insert the prototype we've decided upon.
           try {
              // The autoscaler and the view receive this copy, not the prototype obtained from
              // config or built above; a failure here is reported as a copy error.
              colorscale = (ColorScale) colorscaleProto.copy(new JadeCopySettings());
           }
           catch (final Exception e) {
              throw new HandlerException("Could not create Layer from Jadeite element: \n\n"
                    + (new XMLOutputter()).outputString(element)
                    + "\n\ndue to error when copying the auto " +
                    "colorscale prototype. " + e);
           }
            // Registered as a listener on the layer so that, per the comment above, the colorscale
            // can be set when data loads.
            final ColorScaleAutoscaler autoscaler = new ColorScaleAutoscaler();
            autoscaler.setColorScale(colorscale);
            dataLayer.addDataLayerListener(autoscaler);
         }
         else {
            // Not an autoscale; look up the named colorscale
            colorscale = HandlerUtils.getColorScale(colorscaleID, config);
         }
      }
      catch (final HandlerException he) {
         // Rewraps lookup or prefix errors so the outer message names the colorscale attribute.
         throw new HandlerException("Could not create Layer from Jadeite element: \n\n"
               + (new XMLOutputter()).outputString(element)
               + "\n\ndue to error in " + COLORSCALE_ATTR + " definition ("
               + he.getMessage() + ")");
      }

      // The named lookup in the else branch can return null without throwing, so this check
      // catches an unknown colorscale id.
      if (colorscale == null) {
         throw new HandlerException("Could not create Layer from Jadeite element: \n\n"
               + (new XMLOutputter()).outputString(element)
               + "\n\ndue to error in " + COLORSCALE_ATTR + " definition.");
      }


      // We have to do this to create the view/renderer
      DataLayerView view = null;
      try {
         // Adding the layer is what makes a view available; getDataLayerView must follow
         // addDataLayer, and a failure in either is rewrapped.
         config.getDLContainerView().getDLContainer().addDataLayer(dataLayer);

         // Get a view for the data layer we just added.
         view = config.getDLContainerView().getDataLayerView(dataLayer);

      }
      catch (final Exception e) {
         throw new HandlerException("Could not create Layer from Jadeite element: \n\n"
               + (new XMLOutputter()).outputString(element)
               + "\n\ndue to error when creating the view. " + e);
      }

      // Make the colorscale the view's current one
      view.setCurrentColorScaleId(colorscale.getId());
      // The view gets the same name as the layer's display name.
      view.setDisplayName(name);

      // Set the rendering style for the data (grids, lines, smooth gradient)
      DataLayerRenderer renderer = null;
      try{
       // The renderer comes from the view, so this must run after the view is obtained above.
       renderer = view.getDataLayerRenderer();
      }
      catch (final Exception e) {
         throw new HandlerException("Could not create Layer from Jadeite element: \n\n"
               + (new XMLOutputter()).outputString(element)
               + "\n\ndue to error when configuring the renderer. " + e);
      }
      // The render value was checked against the known styles before the layer was added to the
      // container.
      updateCSGroupSettings(element, renderer.getCSGroup(), view.getColorScaleCSGroup());

      // Add to a group, if specified.
      manageGroups(view, element, jam.getBucket(), config,
            "GRIDS_MENU",
            "GRIDS_EXCLUSIVE"
      );

      // Visibility is applied last, after the view has been placed in its group.
      setVisibility(view, element);


   }

   /**
    * Maps the render attribute onto renderer and colorscale settings: grid gives Normal and no
    * lines; gradient gives Normal, no lines and cs_useGradient true; linecontours gives None and
    * lines; fillcontours gives Contoured and no lines; none and barbs give None and no lines.
    */
   protected void updateCSGroupSettings(final Element element,
                                        final CSGroup rendererCsGroup,
                                        final CSGroup viewColorscaleCsGroup) throws HandlerException {
      final String render = element.getAttributeValue(RENDER_ATTR);
      // The attribute is read and checked again here because this protected method receives only
      // the element, not the value handleElement already validated.
      if (render == null)
         throw new HandlerException(RENDER_ATTR + " attribute required for element: \n\n"
               + (new XMLOutputter()).outputString(element));
      try {
         // Each branch updates cs_gridRenderingStyle and cs_showContourLines; only the gradient
         // branch touches the colorscale group.
         if (render.equalsIgnoreCase(RENDER_GRID)) {
            rendererCsGroup.updateSetting(
                  "cs_gridRenderingStyle",
                  new String[] {"Normal"});
            rendererCsGroup.updateSetting(
                  "cs_showContourLines",
                  new String[] {BooleanConfigRestriction.FALSE});
         }
         else if (render.equalsIgnoreCase(RENDER_GRADIENT)) {
            // We have to do some stuff to be able to use the smooth gradient
            // functionality:
            // 1. Set the grid rendering style to use to NORMAL
            rendererCsGroup.updateSetting(
                  "cs_gridRenderingStyle",
                  new String[] {"Normal"});
            // 2. Turn the "smooth" option (aka use gradient) for the View's
            // Colorscale.
            viewColorscaleCsGroup.updateSetting("cs_useGradient",
                  new String[] {BooleanConfigRestriction.TRUE});

            // cs_showContourLines is false.
            rendererCsGroup.updateSetting(
                  "cs_showContourLines",
                  new String[] {BooleanConfigRestriction.FALSE});
         }
         else if (render.equalsIgnoreCase(RENDER_LINE_CONTOURS)) {
            // Use line contours.
            rendererCsGroup.updateSetting(
                  "cs_gridRenderingStyle",
                  new String[] {"None"});
            // Line contours draw only lines; the grid rendering style is None.
            rendererCsGroup.updateSetting(
                  "cs_showContourLines",
                  new String[] {BooleanConfigRestriction.TRUE});
         }
         else if (render.equalsIgnoreCase(RENDER_FILL_CONTOURS)) {
            // Filled contours come from the Contoured grid style, not from contour lines.
            rendererCsGroup.updateSetting(
                  "cs_gridRenderingStyle",
                  new String[] {"Contoured"});
            rendererCsGroup.updateSetting(
                  "cs_showContourLines",
                  new String[] {BooleanConfigRestriction.FALSE});
         }
         else if (render.equalsIgnoreCase(RENDER_NONE) || render.equalsIgnoreCase(RENDER_BARBS)) {
            // don't show the color grid or contour lines
            rendererCsGroup.updateSetting(
                  "cs_gridRenderingStyle",
                  new String[] {"None"});
            // Barbs and none share this branch: the wind barb layer draws its barbs while the
            // color grid and lines stay hidden.
            rendererCsGroup.updateSetting(
                  "cs_showContourLines",
                  new String[] {BooleanConfigRestriction.FALSE});
         }
         else
            throw new HandlerException("Unrecognized style for \"" + RENDER_ATTR
                  + "\" attribute in Jadeite element: \n\n"
                  + (new XMLOutputter()).outputString(element) + "\n\n" + "Should be one of "
                  + RENDER_GRID + ", " + RENDER_LINE_CONTOURS + ", or " + RENDER_FILL_CONTOURS);
         // Updates are committed only after every setting is staged; cs_useGradient is committed
         // in every branch, even when this call did not update it.
         rendererCsGroup.commit("cs_gridRenderingStyle");
         viewColorscaleCsGroup.commit("cs_useGradient");
         rendererCsGroup.commit("cs_showContourLines");
      }
      catch (final ConfigException e) {
         // A ConfigException is printed rather than rethrown, so handleElement goes on to grouping
         // and visibility with whatever settings took effect.
         e.printStackTrace();
      }
   }

   @Override
   public String getHelpText() {
      // Returns the constant help text; nothing here depends on the element being handled.
      return HELP_TEXT;
   }

}
