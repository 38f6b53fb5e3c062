/*
 * Renders the cross-section view into a batch of images, one for each combination of output size,
 * cross-section path and altitude. reset builds empty JadeiteImage objects and records in each
 * one's descriptor map the path, altitude, layer list, a shared date and, when sizes were
 * requested, the target size. generateImage later reads those descriptors back and drives the
 * controllers through the JAM command queue to put the view into that state. It then paints the
 * view and attaches the extra components around it. Each state change is a blocking command
 * followed by a wait for async threads, and frame visibility is always restored; when
 * _restoreAfterImageCapture is set, the sizes and restack settings changed for the capture are
 * also put back.
 */
package edu.lorvalix.rap.jadeite.extensions.imagegenerators;

import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.controller.XSectController;
import edu.lorvalix.rap.jade.controller.command.JadeCommand;
import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.model.xsect.XSectPath;
import edu.lorvalix.rap.jade.view.DLContainerView;
import edu.lorvalix.rap.jade.view.legend.ColorScaleGUI;
import edu.lorvalix.rap.jadeite.appcore.ImageGenerator;
import edu.lorvalix.rap.jadeite.appcore.ImageWriter;
import edu.lorvalix.rap.jadeite.appcore.JadeiteConfig;
import edu.lorvalix.rap.jadeite.extensions.handlers.JadeiteImage;
import edu.lorvalix.rap.util.dataWrapper.DoubleRange;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeoutException;

/**
 * XSectImageGenerator.java
 *
 * Generates image of cross-sectional view
 *
 */
public class XSectImageGenerator extends ImageGeneratorImpl
    implements ImageGenerator {
    
    /**
     * Stored under the "source_type" descriptor key of every image built by reset.
     */
    public static final String SOURCE_TYPE = "XSect View";
    
    /**
     * Iterated by reset; each path yields one image per altitude per size.
     */
    private List<XSectPath> _paths;    
    
    /**
     * Put into each image's "layer_list" descriptor and made visible one by one before every
     * capture.
     */
    private List<DataLayer> _layers;
    
    private XSectController _controller;
    
    private DLContainerView _xsectView;
    
    /**
     * Defaults to true; when false, addComponentToImages drops ColorScaleGUI components.
     */
    private boolean _showColorScale = true;
    
    /**
     * Each altitude becomes a single-point altitude range (same low and high) when its image is
     * captured.
     */
    private List<Double> _altitudes;
    
    @Override
    public void reset() {
        final Date date = new Date();
        
        // The end time is read on the JAM command thread and copied into the final local date,
        // since the anonymous command cannot reassign it; every image built below shares this one
        // Date instance.
        _jam.executeCommandBlocking(new JadeCommand() {
            public void execute() throws Exception {
                date.setTime(_config.getTimeController().
                    getCurrentTimeRange().getEndTime().getTime());
            }});
        
        // Components and their placements are cleared along with the images, so components added
        // before reset no longer appear in later captures.
        _images.clear();
        _cachedImage = null;
        _components.clear();
        _componentPlacements.clear();
        
        _imageIndex = 0;
        
        // Without explicit dimensions the loop runs once; for example, 2 dimensions, 3 paths and 4
        // altitudes give 24 images, ordered by size, then path, then altitude. An empty path or
        // altitude list gives no images.
        int numSizes = (_imageDimensions != null) ? _imageDimensions.size() : 1;
        for(int size = 0; size < numSizes; size++) {
            for(XSectPath path : _paths) {
                for (Double altitude : _altitudes) {
                    
                    Map imageDescriptors = new HashMap();
                    
                    imageDescriptors.put("date", date);
                    imageDescriptors.put("source_type", SOURCE_TYPE);
                    imageDescriptors.put("layer_list", _layers);
                    imageDescriptors.put("xsect_path", path);
                    imageDescriptors.put("altitude", altitude);
                    
                    // Only this branch stores a "dimensions" key, in a copied map so the per-size
                    // value does not leak into the shared one; generateImage treats a missing key
                    // as "capture at the current view size".
                    if(_imageDimensions != null) {
                        Dimension dim = _imageDimensions.get(size);
                        Map descriptors = new HashMap(imageDescriptors);
                        descriptors.put("dimensions", dim);
                        JadeiteImage image = new JadeiteImage(dim,
                            BufferedImage.TYPE_3BYTE_BGR, descriptors, _writer);

                        _images.add(image);

                    } else {
                        // The buffer size is the view size at reset time; generateImage replaces
                        // the buffer anyway when no dimension is set.
                        JadeiteImage image = new JadeiteImage(_xsectView.getSize(),
                            BufferedImage.TYPE_3BYTE_BGR, imageDescriptors, _writer);

                        _images.add(image);
                    }
                }
            }
        }
        

    }
     
    /**
     * Constructor
     *
     *@param writer ImageWriter used for the images
     *@param config JadeiteConfig object for application
     *@param layers List of DataLayer objects to be displayed on each image
     *@param paths List of XSectPath objects to generate images for
     *@param altitudes List of altitudes to generate images for
     *@param controller Cross-section view controller
     *@param xsectView Cross-section view container
     */    
    public XSectImageGenerator(ImageWriter writer, JadeiteConfig config,
                               List<DataLayer> layers, List<XSectPath> paths,
                               List<Double> altitudes, XSectController controller, DLContainerView xsectView) {
        
        _writer = writer;
        
        _controller = controller;
        
        _layers = layers;
        
        _paths = paths;
        
        _altitudes = altitudes;
        
        _config = config;
        
        _xsectView = xsectView;
        
        // The layer, path and altitude lists are stored as given, so later changes to them affect
        // the next reset.
        _jam = JAMLocator.getJAMLocator().getJAM(_config.getJAMId());
        
    }

    public void setShowColorScale(boolean showColorScale) {
        _showColorScale = showColorScale;
    }
    
    public boolean showColorScale() {
        return _showColorScale;
    }
    
    @Override
    protected void generateImage(final JadeiteImage image)
        throws TimeoutException {

        // The top-level frame is shown for the capture, and its prior visibility is restored in
        // the finally block whether or not the capture succeeds.
        final Component frame = _xsectView.getTopLevelAncestor();
        boolean isVisible = frame.isVisible();
        
        frame.setVisible(true);
        
        // Main container view
        final DLContainerView dlcv = _config.getDLContainerView();
        
        // The modified size starts equal to the original; it only changes when calculateViewSizes
        // runs for an explicit dimension.
        _mainViewOriginalSize = _xsectView.getSize();
        _mainViewModifiedSize = _mainViewOriginalSize;

        // Working sizes are fresh copies of the original component sizes (index-aligned with
        // _components), so stretching them below never alters the originals used for restoring.
        _componentModifiedSizes.clear();
        for(int i=0; i<_components.size(); i++) {
            _componentModifiedSizes.add(new Dimension(_componentOriginalSizes.get(i)));
        }
        
        // get minRestackFrequencyMs
        
        final long pvRestackFreq = dlcv.getMinRestackFrequencyMs();
        // The current minimum restack frequencies of both views are saved here so they can be
        // restored after being forced to 0 for the capture.
        final long xvRestackFreq = _xsectView.getMinRestackFrequencyMs();
        
        // A one-element array lets the command below record the frame's pre-resize size for the
        // finally block; it stays null when the frame was never resized.
        final Dimension[] frameResizedFrom = new Dimension[1];
        // Set only after the whole capture command returns, so the finally block can tell an
        // exception apart from normal completion.
        boolean captured = false;
        try {
        
        _jam.executeCommandBlocking(new JadeCommand() {
            public void execute() throws Exception {

                dlcv.setMinRestackFrequencyMs(0);
                
                _xsectView.setMinRestackFrequencyMs(0);
            }});
        
        // These descriptors were written by reset; "dimensions" is null for images built without
        // explicit sizes.
        final XSectPath path = (XSectPath)image.getImageDescriptors().get("xsect_path");

        final Dimension dimension =
            (Dimension)image.getImageDescriptors().get("dimensions");
        
        final Double altitude =
            (Double)image.getImageDescriptors().get("altitude");
        
        // All views are hidden first, and then only this generator's layers are shown again, so
        // other layers never appear in the capture.
        _jam.executeCommandBlocking(new JadeCommand() {
                public void execute() throws Exception {
                dlcv.setAllViewsVisible(false);
            }});
        
        // Each wait gives async work started by the preceding command time to finish before the
        // next state change; a TimeoutException passes to the caller after the finally block runs.
        _jam.waitForActiveAsyncThreadsToComplete(WAIT_FOR_ASYNC_COMMAND_TIMEOUT_MS);                
        
        _jam.executeCommandBlocking(new JadeCommand() {
            public void execute() throws Exception {
                _controller.setCurrentPath(path);
            }});
        
        _jam.waitForActiveAsyncThreadsToComplete(WAIT_FOR_ASYNC_COMMAND_TIMEOUT_MS);

        for(final DataLayer layer : _layers) {
            _jam.executeCommandBlocking(new JadeCommand() {
                public void execute() throws Exception {
                    dlcv.getDataLayerView(layer).setVisible(true);
                }});
        
            _jam.waitForActiveAsyncThreadsToComplete(WAIT_FOR_ASYNC_COMMAND_TIMEOUT_MS);
        }
        
        // Low and high are both the image altitude, for example 3000.0 gives the range [3000.0,
        // 3000.0].
        _jam.executeCommandBlocking(new JadeCommand() {
            public void execute() throws Exception {
                _config.getAltitudeController().setCurrentAltitudeRange(
                    new DoubleRange(altitude.doubleValue(), altitude.doubleValue()));
            }});
        
        _jam.waitForActiveAsyncThreadsToComplete(WAIT_FOR_ASYNC_COMMAND_TIMEOUT_MS);

        
        if (dimension != null) {

            // Runs only for an explicit dimension: the frame is grown or shrunk by the same amount
            // the view must change, so the view gets its target size inside it.
            _jam.executeCommandBlocking(new JadeCommand() {
                    public void execute() throws Exception {

                        calculateViewSizes(dimension);
                        
                        // For example, a view at 800x600 whose modified size is 1000x700 makes the
                        // frame 200 wider and 100 taller.
                        int wDiff = _mainViewModifiedSize.width - _mainViewOriginalSize.width;
                        int hDiff = _mainViewModifiedSize.height - _mainViewOriginalSize.height;
                        
                        // _frameOriginalSize is overwritten on every capture, so the finally block
                        // relies on its own copy in frameResizedFrom instead.
                        _frameOriginalSize = frame.getSize();
                        frameResizedFrom[0] = _frameOriginalSize;

                        frame.setSize(frame.getWidth() + wDiff, 
                                      frame.getHeight() + hDiff);
                        
                        _xsectView.dataLayerViewImageChanged(null);
                        
                        // The output buffer has exactly the requested dimension.
                        image.setImage(new BufferedImage(
                                           dimension.width, dimension.height, BufferedImage.TYPE_3BYTE_BGR));
                    }});
            
            _jam.waitForActiveAsyncThreadsToComplete(WAIT_FOR_ASYNC_COMMAND_TIMEOUT_MS);
        }

        _jam.executeCommandBlocking(new JadeCommand() {
                public void execute() throws Exception {
                    if (dimension != null) {
                        
                        _xsectView.safelySetSize(_mainViewModifiedSize.width, _mainViewModifiedSize.height);
                        
                    } else {
                        
                        // Without a dimension, the output grows to fit the components: placements
                        // 1 and 2 add their width and any other placement adds its height. For
                        // example, an 800x600 view with one placement-1 component 100 wide and one
                        // other component 50 high gives 900x650.
                        int width = _xsectView.getWidth();
                        int height = _xsectView.getHeight();

                        for(int i=0; i<_components.size(); i++) {
                            
                            if(_componentPlacements.get(i).intValue() != 2 &&
                               _componentPlacements.get(i).intValue() != 1) {
                                height += _componentModifiedSizes.get(i).height;
                            } else {
                                width += _componentModifiedSizes.get(i).width;
                            }
                            
                        }
                        
                        image.setImage(new BufferedImage(
                                           width, height, BufferedImage.TYPE_3BYTE_BGR));
                        
                        // Components at placements other than 1 and 2 are stretched to the full
                        // output width, and placement 1 and 2 components to the main view height.
                        for(int i=0; i<_components.size(); i++) {
                            
                            if(_componentPlacements.get(i).intValue() != 2 &&
                               _componentPlacements.get(i).intValue() != 1) {

                                _componentModifiedSizes.get(i).setSize(image.getImage().getWidth(),
                                                                       _componentModifiedSizes.get(i).height);
                            } else {
                                
                                _componentModifiedSizes.get(i).setSize(_componentModifiedSizes.get(i).width,
                                                                       _mainViewModifiedSize.height);
                            }
                        }
                    }
                    
                    // The view is painted into its own buffer at its current size, which is the
                    // modified size when a dimension was given.
                    BufferedImage newImage = new BufferedImage(
                        _xsectView.getWidth(), _xsectView.getHeight(), BufferedImage.TYPE_3BYTE_BGR);
                    
                    Graphics g = newImage.getGraphics();
                        
                    _xsectView.paint(g);
                    g.dispose();

                    // With components, the view is drawn at the offset from calculateDLCVOffset
                    // and each component is sized and added around it; without components, the raw
                    // view paint becomes the image.
                    if(_components.size() > 0) {
                    
                        Point offset = calculateDLCVOffset();
                        
                        Graphics ig = image.getImage().getGraphics();
                        ig.drawImage(
                            newImage, (int)offset.getX(), (int)offset.getY(), null);
                        ig.dispose();
                        
                        for(int i=0; i<_components.size(); i++) {

                            _components.get(i).setSize(
                                _componentModifiedSizes.get(i).width, _componentModifiedSizes.get(i).height);
                            
                            image.addComponentImage(
                                _components.get(i), _componentPlacements.get(i).intValue(), _jam, (int)offset.getY());
                        }

                    } else {
                        image.setImage(newImage);
                    }
                    
                    
                    // Sizes are restored only when they were changed for an explicit dimension;
                    // when _restoreAfterImageCapture is false, both restack frequencies stay at 0.
                    if(_restoreAfterImageCapture) {
                    
                        if (dimension != null) {
                            _xsectView.setSize(_mainViewOriginalSize);
                        
                            for(int i=0; i<_components.size(); i++) {

                                _components.get(i).setSize(_componentOriginalSizes.get(i));
                            }
                            frame.setSize(_frameOriginalSize);
                        }

                        dlcv.setMinRestackFrequencyMs(pvRestackFreq);

                        _xsectView.setMinRestackFrequencyMs(xvRestackFreq);
                    }
                }});
        
        // Reached only when every command above returned normally.
        captured = true;
        } finally {
            // After an exception, this repeats the restore from the capture command; the frame is
            // resized back only if it had actually been resized.
            if (!captured && _restoreAfterImageCapture) {
                _jam.executeCommandBlocking(new JadeCommand() {
                    public void execute() throws Exception {
                        _xsectView.setSize(_mainViewOriginalSize);
                        for(int i=0; i<_components.size(); i++) {
                            _components.get(i).setSize(_componentOriginalSizes.get(i));
                        }
                        if (frameResizedFrom[0] != null) {
                            frame.setSize(frameResizedFrom[0]);
                        }
                        dlcv.setMinRestackFrequencyMs(pvRestackFreq);
                        _xsectView.setMinRestackFrequencyMs(xvRestackFreq);
                    }});
            }
            frame.setVisible(isVisible);
        }
        
        // The image is marked valid only on normal completion, because an exception leaves the
        // method from the finally block.
        image.setValid(true);
    }
     
    /**
     * Overridden so we can skip adding color scale if necessary
     * 
     * @param component Component to add to the images
     * @param side side constant for the component placement
     */
    @Override
    public void addComponentToImages(Component component, int side) {

        // Color scales are filtered when they are added, so setShowColorScale must be called
        // before the components are added.
        if(component instanceof ColorScaleGUI && !showColorScale())
            return;
        
        super.addComponentToImages(component, side);
    }

}
