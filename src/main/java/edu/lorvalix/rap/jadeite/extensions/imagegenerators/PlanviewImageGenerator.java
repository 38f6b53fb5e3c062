package edu.lorvalix.rap.jadeite.extensions.imagegenerators;

import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.controller.XSectController;
import edu.lorvalix.rap.jade.controller.command.JadeCommand;
import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.model.xsect.XSectPath;
import edu.lorvalix.rap.jade.view.DLContainerView;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.legend.ColorScaleGUI;
import edu.lorvalix.rap.jade.xform.AreaOfInterest;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeoutException;

/**
 * This class is used to generate images of the plan view.
 */
public class PlanviewImageGenerator extends ImageGeneratorImpl implements ImageGenerator {
	
	//The list of data layers
	private List<DataLayer> _layers;
	
	//The source type of this image generator
	public static final String SOURCE_TYPE = "Plan View";
	
	//The list of AOIs
	private List<AreaOfInterest> _aois;
	
	//the list of altitudes
	private List<Double> _altitudes;
	
	//path for cross section views
	private XSectPath _flightPath;
	
	//controller for cross section views
	private XSectController _xsectController;
	
	//cross section data layer view
	private DataLayerView _xsectView;
	
	private boolean _showColorScale = true;
	
	/**
	 * Creates a new PlanviewImageGenerator
	 * @param writer - the ImageWriter
	 * @param config - the JadeiteConfig
	 * @param layers - the list of DataLayers
	 * @param aois - the list of AreaOfInterests
	 */
	public PlanviewImageGenerator(ImageWriter writer, JadeiteConfig config, 
			List<Double> altitudes, List<DataLayer> layers, 
			List<AreaOfInterest> aois, XSectPath fpath,
            XSectController controller, DataLayerView xsectView) {
		
		_layers = layers;
		_config = config;
		_altitudes = altitudes;
		_aois = aois;
		_writer = writer;
		_flightPath = fpath;
		_xsectController = controller;
		_xsectView = xsectView;
		// The JAM is looked up once, when the generator is built. All view changes below go
		// through it.
		_jam = JAMLocator.getJAMLocator().getJAM(_config.getJAMId());
		
	}

	//Resets the image generator--resets previous image list,
	//cached image, component list, and gets a fresh set of images
	public void reset() {
		
		// Final so that the command below can set it. The time is read inside a blocking JAM
		// command.
		final Date date = new Date();
		
		_images.clear();
		_cachedImage = null;
		_components.clear();
		_componentPlacements.clear();
		_imageIndex = 0;

		_jam.executeCommandBlocking(new JadeCommand() {
			public void execute() throws Exception {
				date.setTime(_config.getTimeController().getCurrentTimeRange().getEndTime().getTime());
			}
		});
		
		final DLContainerView dlcv = _config.getDLContainerView();
		
		// With no configured sizes there is one pass, sized from the live view. The image count is
		// sizes × altitudes × AOIs; for example, 2 × 3 × 4 gives 24. The order is size, then
		// altitude, then AOI.
		int numSizes = _imageDimensions != null ? _imageDimensions.size() : 1;
		
		//go through the complete list of AOI-altitude pairs and add an image for each
		for (int size=0; size<numSizes; size++) {
	        for (Iterator<Double> it = _altitudes.iterator(); it.hasNext(); ) {
	            double altitude = it.next();
	    		for (Iterator<AreaOfInterest> it2 = _aois.iterator(); it2.hasNext(); ) {
	    			AreaOfInterest aoi = it2.next();
	    			Map imageDescriptors = new HashMap();
	    			imageDescriptors.put("aoi", aoi.getName());
	                imageDescriptors.put("altitude", altitude);
	                imageDescriptors.put("date", date);
	                imageDescriptors.put("source_type", SOURCE_TYPE);
					imageDescriptors.put("layer_list", _layers);
					if (_flightPath != null) {
					    imageDescriptors.put("xsect_path", _flightPath);
					}
	                if (_imageDimensions != null) {
                        Dimension dim = _imageDimensions.get(size);
	                    Map descriptors = new HashMap(imageDescriptors);
	                    descriptors.put("dimensions", dim);
                        JadeiteImage image = new JadeiteImage(dim, BufferedImage.TYPE_3BYTE_BGR, descriptors, _writer);
                        _images.add(image);
	                } else {
	                    //use a default image size since we won't know the actual size until we generate the image
	                    Dimension dim = new Dimension(dlcv.getWidth(), dlcv.getHeight());
	                    // No "dimensions" descriptor is added here, so generateImage sizes this
	                    // image from the view and its components at capture time.
	                    JadeiteImage image = new JadeiteImage(dim, BufferedImage.TYPE_3BYTE_BGR, imageDescriptors, _writer);
	                    _images.add(image);
	                }
	    		}
	        }
		}
		
	}
	
	
	public void setShowColorScale(boolean showColorScale) {
		
		_showColorScale = showColorScale;
		
	}
	
	
	public boolean showColorScale() {
		
		return _showColorScale;
		
	}
	
	
	public void addComponentToImages(Component component, int side) {
		
		// Color scales are dropped while showColorScale is false. All other components go to the
		// superclass.
		if (component instanceof ColorScaleGUI && !showColorScale()) {
			return;
		}
		
		super.addComponentToImages(component, side);
		
	}
	
	
	/**
	 * Generates the given image: sets up the main view according to the
	 * image's descriptors so that only the selected layers show up, and
	 * captures it together with the added components.
	 */
	public void generateImage(final JadeiteImage image) throws TimeoutException {
        
		final DLContainerView dlcv = _config.getDLContainerView();
		
        //record the size of the main view
		_mainViewOriginalSize = dlcv.getSize();
		// Starts equal to the original size and is only recalculated below when the image requests
		// a dimension.
		_mainViewModifiedSize = _mainViewOriginalSize;
		
		_componentModifiedSizes.clear();
		for (int i=0; i<_components.size(); i++) {
			// Copies are made so that resizing during capture never changes the recorded original
			// component sizes.
			_componentModifiedSizes.add(new Dimension(_componentOriginalSizes.get(i)));
		}
		
		//get frequency amount at which the main view was set to restack images
		//store it and then set it to zero so images are restacked immediately
		final long restackFreq = dlcv.getMinRestackFrequencyMs();
		_jam.executeCommandBlocking(new JadeCommand() {
			public void execute() throws Exception {
				dlcv.setMinRestackFrequencyMs(0);
			}
		});
		
        //global options to set the display here, depending on what the user wanted to see in this image...
        _jam.executeCommandBlocking(new JadeCommand() {
            public void execute() throws Exception {
                //Hide all views to start with
                dlcv.setAllViewsVisible(false);
            }
        });
        
        // Each wait gives asynchronous work from the preceding command up to 30000 ms to finish
        // before the next step relies on the view.
        _jam.waitForActiveAsyncThreadsToComplete(WAIT_FOR_ASYNC_COMMAND_TIMEOUT_MS);

		// reset always puts "altitude". A missing entry would throw on unboxing.
		double altitude = (Double)image.getImageDescriptors().get("altitude");
		String aoi = (String)image.getImageDescriptors().get("aoi");
        Dimension dimension = (Dimension)image.getImageDescriptors().get("dimensions");
		final XSectPath fpath = (XSectPath)image.getImageDescriptors().get("xsect_path");
		
		// -999999 leaves the current altitude range untouched.
		if (altitude != -999999) {
		    _jam.executeCommandBlocking(new JadeCommand() {
			    public void execute() throws Exception {
			        // A range with equal ends restricts the view to the single altitude.
			        _config.getAltitudeController().setCurrentAltitudeRange(new DoubleRange(altitude, altitude));
			    }
		    });
		    _jam.waitForActiveAsyncThreadsToComplete(WAIT_FOR_ASYNC_COMMAND_TIMEOUT_MS);
		}
		
        //set the area of interest to the specified one
        _jam.executeCommandBlocking(new JadeCommand() {
            public void execute() throws Exception {
                dlcv.zoomToNamedAOI(aoi);
            }
        });
        
        _jam.waitForActiveAsyncThreadsToComplete(WAIT_FOR_ASYNC_COMMAND_TIMEOUT_MS);

        //then loop through all of the layers and make them visible
		_jam.executeCommandBlocking(new JadeCommand() {
			public void execute() throws Exception {
				for (Iterator<DataLayer> it = _layers.iterator(); it.hasNext(); ) {
					DataLayer layer = it.next();
					dlcv.getDataLayerView(layer).setVisible(true);
				}
			}
		});
		
		_jam.waitForActiveAsyncThreadsToComplete(WAIT_FOR_ASYNC_COMMAND_TIMEOUT_MS);
        
        //set the cross section controller's path to be the
        //path specified in the image display options
        if (fpath != null) {
            _jam.executeCommandBlocking(new JadeCommand() {
                public void execute() throws Exception {
                    _xsectController.setCurrentPath(fpath);
                    _xsectView.setVisible(true);
                }
            });
            _jam.waitForActiveAsyncThreadsToComplete(WAIT_FOR_ASYNC_COMMAND_TIMEOUT_MS);
        }
		
        if (dimension != null) {
            //set the size of the dlcv to what is specified here...
            _jam.executeCommandBlocking(new JadeCommand() {
                public void execute() throws Exception {
                    calculateViewSizes(dimension);
                    
                    // For example, an original 800x600 and a modified 900x650 give a difference of
                    // 100 by 50, which is added to the frame so the view can take its new size.
                    int wDiff = _mainViewModifiedSize.width - _mainViewOriginalSize.width;
                    int hDiff = _mainViewModifiedSize.height - _mainViewOriginalSize.height;
            
                    //The main view size has changed, now we need to resize the main frame as well
                    _frameOriginalSize = dlcv.getTopLevelAncestor().getSize();
                    dlcv.getTopLevelAncestor().setSize(dlcv.getTopLevelAncestor().getWidth() + wDiff, dlcv.getTopLevelAncestor().getHeight() + hDiff);

                    dlcv.dataLayerViewImageChanged(null);
        
                    //set the image size
                    image.setImage(new BufferedImage(dimension.width, dimension.height, BufferedImage.TYPE_3BYTE_BGR));
                }
            });
            //wait for the resize to complete
            _jam.waitForActiveAsyncThreadsToComplete(WAIT_FOR_ASYNC_COMMAND_TIMEOUT_MS);
        } 
		
		_jam.executeCommandBlocking(new JadeCommand() {
			public void execute() throws Exception {

                if (dimension != null) {
                    dlcv.safelySetSize(_mainViewModifiedSize.width, _mainViewModifiedSize.height);
                }
                
                //size the components if they go with the main view
                //if they are east/west components, resize to be the size of
                //the view (so they will fill vertical space).  If they are
                //north/south components, resize to be the width of the image
                //(which is the width of the main view plus width of possible
                //east/west components that will be placed next to the view)
                //--first go through the components and get the modified
                //size of the main view...
                if (dimension == null) {
                    // Placements 1 and 2 add their width, and any other placement adds its height.
                    // For example, an 800x600 view with a 100-wide placement-1 component and a
                    // 50-high other component gives a 900x650 image. The first is then stretched
                    // to 600 high and the second to 900 wide.
                    int width = dlcv.getWidth();
                    int height = dlcv.getHeight();
                    for (int i=0; i<_components.size(); i++) {
                        if (_componentPlacements.get(i) == 2 || _componentPlacements.get(i) == 1) {
                            width += _componentModifiedSizes.get(i).width;
                        } else {
                            height += _componentModifiedSizes.get(i).height;
                        }
                    }
        
                    image.setImage(new BufferedImage(width, height, BufferedImage.TYPE_3BYTE_BGR));
                    
                    for (int i=0; i<_components.size(); i++) {
                        if (_componentPlacements.get(i) == 2 || _componentPlacements.get(i) == 1) {
                            _componentModifiedSizes.get(i).setSize(_componentModifiedSizes.get(i).width, dlcv.getHeight());
                        } else {
                            _componentModifiedSizes.get(i).setSize(image.getImage().getWidth(), _componentModifiedSizes.get(i).height);
                        }
                    }
                }
                
                //now resize components to their modified sizes
                for (int i=0; i<_components.size(); i++) {
                    _components.get(i).setSize(_componentModifiedSizes.get(i).width, _componentModifiedSizes.get(i).height);
                }
                
				//create the image in which to draw all components on
				BufferedImage newImage = new BufferedImage(dlcv.getWidth(), dlcv.getHeight(), BufferedImage.TYPE_3BYTE_BGR);
				
				//create the graphics to paint on...
				Graphics g = newImage.getGraphics();
				dlcv.paint(g);
				g.dispose();
                
                //paint all of the components on top of this image.  Then after all of that
                //is done, paint the image to the screen.
                if (_components.size() > 0) {
                    Point offset = calculateDLCVOffset();
                    Graphics ig = image.getImage().getGraphics();
                    ig.drawImage(newImage, (int)offset.getX(), (int)offset.getY(), null);
                    ig.dispose();
        
                    for (int i=0; i<_components.size(); i++) {
                        // Components receive the view's vertical offset so they can line up with
                        // the drawn view.
                        image.addComponentImage(_components.get(i), _componentPlacements.get(i), _jam, (int)offset.getY());
                    }
                } else {
                    image.setImage(newImage);
                }
			
				//set the view back to what it was
				if (_restoreAfterImageCapture) {
					// Sizes are only put back when a dimension was requested, because only then
					// were the view and frame resized.
					if (dimension != null) {
                        dlcv.setSize(_mainViewOriginalSize);
                        for (int i=0; i<_components.size(); i++) {
                            _components.get(i).setSize(_componentOriginalSizes.get(i));
                        }
                        dlcv.getTopLevelAncestor().setSize(_frameOriginalSize);
					}
            
                    //hide the cross section view again
                    if (fpath != null) {
                        _jam.executeCommandBlocking(new JadeCommand() {
                            public void execute() throws Exception {
                                _xsectView.setVisible(false);
                            }
                        });
                        _jam.waitForActiveAsyncThreadsToComplete(WAIT_FOR_ASYNC_COMMAND_TIMEOUT_MS);
                    }
                    
					dlcv.setMinRestackFrequencyMs(restackFreq);
				}
			}
		});
		
        // Marked valid only after the whole capture command has returned.
        image.setValid(true);
        
	}
	
}
