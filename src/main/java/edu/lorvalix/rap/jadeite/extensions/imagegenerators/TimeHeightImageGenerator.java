package edu.lorvalix.rap.jadeite.extensions.imagegenerators;

import edu.lorvalix.rap.jade.controller.command.JadeCommand;
import edu.lorvalix.rap.jade.extensions.timeheight.TimeHeightTool;
import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.view.DLContainerView;
import edu.lorvalix.rap.jade.view.tool.DataDrivenFrameMouseTool;
import edu.lorvalix.rap.jadeite.appcore.ImageWriter;
import edu.lorvalix.rap.jadeite.appcore.JadeiteConfig;
import edu.lorvalix.rap.jadeite.extensions.handlers.JadeiteImage;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import javax.swing.JFrame;

/**
 * This class is a concrete implementation of the ImageGenerator that
 * generates time height images based on the layers, locations, 
 * and output directories set by the user.
 */
public class TimeHeightImageGenerator extends DataDrivenFrameMouseToolImageGenerator {

	/**
	 * Also stored in _source by the constructor, and copied into each image's "source_type".
	 */
	private static final String SOURCE_TYPE = "Time Height View";
	
	private List<DataLayer> _layers;
	
	/**
	 * Resets the image generator--resets previous image list,
	 * and gets a fresh set of images
	 */
	public void reset() {
		
		// Produces one image per layer and size, all with the same location and end time.
		_images.clear();
		final Date date = new Date();
		
		_jam.executeCommandBlocking(new JadeCommand() {
			public void execute() throws Exception {
				date.setTime(_config.getTimeController().getCurrentTimeRange().getEndTime().getTime());
			}
		});
		
		//for each data layer, add an image with descriptors as follows:
		//source_type = the source
		//layer = the layer
		//latitude = lat
		//longitude = lon
		//date = valid time
		
		// With no sizes set, one image per layer is made without a "dimensions" entry.
		List<Dimension> dimensions = _imageDimensions != null ? _imageDimensions : Collections.singletonList((Dimension)null);
		for (Iterator<DataLayer> it = _layers.iterator(); it.hasNext(); ) {
			DataLayer layer = it.next();
			
			for (Dimension dim : dimensions) {
				Map imageDescriptors = new HashMap();
				imageDescriptors.put("latitude", _lat);
				imageDescriptors.put("longitude", _lon);
				imageDescriptors.put("date", date);
				imageDescriptors.put("source_type", _source);
				imageDescriptors.put("layer", layer.getDisplayName());
				if (dim != null) imageDescriptors.put("dimensions", dim);
						
				// The 1x1 size is a placeholder. generateImage replaces the image with one sized to
				// the frame's content pane, which it first sizes to the image's dimensions if given.
				JadeiteImage image = new JadeiteImage(new Dimension(1, 1), BufferedImage.TYPE_3BYTE_BGR, imageDescriptors, _writer);
				_images.add(image);
			}
		}
		
	}
	
	/**
	 * Creates a new TimeHeightImageGenerator
	 * @param writer - the ImageWriter
	 * @param config - the JadeiteConfig
	 * @param tool - the DataDrivenFrameMouseTool that will be used
	 * @param lat - the latitude image descriptor
	 * @param lon - the longitude image descriptor
	 * @param layers - the data layers that are in the time height image generator
	 */
	public TimeHeightImageGenerator(ImageWriter writer, JadeiteConfig config, DataDrivenFrameMouseTool tool, double lat, double lon, List<DataLayer> layers) {
		
		super(writer, config, tool, lat, lon, SOURCE_TYPE);
		_layers = layers;
		_source = SOURCE_TYPE;
		
	}
	
	/**
	 * Generates the given image: shows only the image's layer in the
	 * time height tool and captures the tool frame's content.
	 */
	public void generateImage(final JadeiteImage image) throws TimeoutException {
		
		final JFrame frame = _tool.getFrame();
		// Recorded so the tool frame's visibility can be put back after capture.
		final boolean isVisible = frame.isVisible();
		final DLContainerView dlcv = _config.getDLContainerView();
		final DLContainerView tool_dlcv = ((TimeHeightTool)_tool).getSubDLContainerView();
	
		//get frequency amount at which the views were set to restack images
		//store it and then set it to zero so images are restacked immediately
		final long dlcv_restackFreq = dlcv.getMinRestackFrequencyMs();
		final long tool_dlcv_restackFreq = tool_dlcv.getMinRestackFrequencyMs();
		_jam.executeCommandBlocking(new JadeCommand() {
			public void execute() throws Exception {
				dlcv.setMinRestackFrequencyMs(0);
				tool_dlcv.setMinRestackFrequencyMs(0);
			}
		});
		try {
		
		_jam.waitForActiveAsyncThreadsToComplete(WAIT_FOR_ASYNC_COMMAND_TIMEOUT_MS);
		
		// This is the layer's display name, as stored by reset; the layer is found again by it.
		final String layer = (String)image.getImageDescriptors().get("layer");
		
		_jam.executeCommandBlocking(new JadeCommand() {
			public void execute() throws Exception {
				//Hide all views to start with
				dlcv.setAllViewsVisible(false);
				// The frame stays hidden while the layer changes. The tool loads only for a shown
				// frame, so the origin is set after the frame is shown again.
				frame.setVisible(false);
			}
		});
		
		_jam.waitForActiveAsyncThreadsToComplete(WAIT_FOR_ASYNC_COMMAND_TIMEOUT_MS);

		_jam.executeCommandBlocking(new JadeCommand() {
			public void execute() throws Exception {
				dlcv.getDataLayerView(dlcv.getDLContainer().getDataLayer(layer)).setVisible(true);
			}
		});
		
		_jam.waitForActiveAsyncThreadsToComplete(WAIT_FOR_ASYNC_COMMAND_TIMEOUT_MS);

		_jam.executeCommandBlocking(new JadeCommand() {
			public void execute() throws Exception {
				frame.setVisible(true);
			}
		});
		
		_jam.waitForActiveAsyncThreadsToComplete(WAIT_FOR_ASYNC_COMMAND_TIMEOUT_MS);

		//now set the origin to be the one in the image descriptor (which loads the shown layer
		//there), size the frame to the image and take a screen shot of the canvas...
		final List<DataLayer> layersBefore = new ArrayList<DataLayer>(tool_dlcv.getDLContainer().getDataLayers());
		_jam.executeCommandBlocking(new JadeCommand() {
			public void execute() throws Exception {
				// Longitude is passed first, then latitude.
				_tool.setOrigin(_lon, _lat);
			}
		});
		
		_jam.waitForActiveAsyncThreadsToComplete(WAIT_FOR_ASYNC_COMMAND_TIMEOUT_MS);
		waitForNewData(tool_dlcv.getDLContainer(), layersBefore);

		final Dimension dimension = (Dimension)image.getImageDescriptors().get("dimensions");
		if (dimension != null) {
			_jam.executeCommandBlocking(new JadeCommand() {
				public void execute() throws Exception {
					// The frame changes by the content pane's difference from the image's size.
					Component contentPane = frame.getContentPane();
					frame.setSize(frame.getWidth() + dimension.width - contentPane.getWidth(),
							frame.getHeight() + dimension.height - contentPane.getHeight());
					frame.validate();
				}
			});
			
			_jam.waitForActiveAsyncThreadsToComplete(WAIT_FOR_ASYNC_COMMAND_TIMEOUT_MS);
		}
		
		_jam.executeCommandBlocking(new JadeCommand() {
			public void execute() throws Exception {
				
				Component contentPane = frame.getContentPane();
				// The image takes the content pane's size at the moment of capture.
				image.setImage(new BufferedImage(contentPane.getWidth(), contentPane.getHeight(), BufferedImage.TYPE_3BYTE_BGR));
				Graphics g = image.getImage().getGraphics();
				contentPane.paint(g);
				g.dispose();
			}
		});

		} finally {
		// Runs outside a JAM command, after the capture command has returned or a step has failed.
		frame.setVisible(isVisible);
		
		_jam.executeCommandBlocking(new JadeCommand() {
			public void execute() throws Exception {
				// Restack frequencies are always restored here. The layer visibility set above is
				// left as it is.
				dlcv.setMinRestackFrequencyMs(dlcv_restackFreq);
				tool_dlcv.setMinRestackFrequencyMs(tool_dlcv_restackFreq);
			}
		});
		}
		
		image.setValid(true);
		
	}
		
}
