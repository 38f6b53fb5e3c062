package edu.lorvalix.rap.jadeite.extensions.imagegenerators;

import edu.lorvalix.rap.jade.appcore.JAMLocator;
import edu.lorvalix.rap.jade.controller.command.JadeCommand;
import edu.lorvalix.rap.jade.model.DLContainer;
import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.view.DLContainerView;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.tool.DataDrivenFrameMouseTool;
import edu.lorvalix.rap.jadeite.appcore.ImageGenerator;
import edu.lorvalix.rap.jadeite.appcore.ImageWriter;
import edu.lorvalix.rap.jadeite.appcore.JadeiteConfig;
import edu.lorvalix.rap.jadeite.extensions.handlers.JadeiteImage;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import javax.swing.JFrame;

/**
 * Captures the frame of a DataDrivenFrameMouseTool after moving the tool's origin to a fixed
 * lat/lon. It can also paste extra components around the main view.
 */
public class DataDrivenFrameMouseToolImageGenerator
    extends ImageGeneratorImpl
    implements ImageGenerator
{
  protected String _source;
  
  // Lat/Lon used to set tool origin.
  protected double _lat;
  
  protected double _lon;
  
  protected DataDrivenFrameMouseTool _tool;
  
  /**
   * @see edu.lorvalix.rap.jadeite.appcore.ImageGenerator#reset()
   */
  @Override
  public void reset()
  {
    _images.clear();
    _imageIndex = 0;
    
    // The end time is read inside a JAM command. The Date is final and mutated because the
    // anonymous class can only capture effectively final locals.
    final Date date = new Date();
    _jam.executeCommandBlocking(new JadeCommand()
    {
      @Override
      public void execute() throws Exception
      {
        date.setTime(_config.getTimeController().getCurrentTimeRange().getEndTime().getTime());
      }
    });
    
    // Shared by all images. Each sized image gets its own copy below, so "dimensions" differs per
    // image.
    Map imageDescriptors = new HashMap();
    imageDescriptors.put("latitude", _lat);
    imageDescriptors.put("longitude", _lon);
    imageDescriptors.put("date", date);
    imageDescriptors.put("source_type", _source);
    
    // With no sizes set, one 1x1 placeholder is made without a "dimensions" entry. generateImage
    // then captures at the frame's current size.
    if (_imageDimensions != null)
    {
      // Create an image for each dimension (which will be used for file name generation)
      for (Dimension dim : _imageDimensions)
      {
        Map descriptors = new HashMap(imageDescriptors);
        descriptors.put("dimensions", dim);
        
        // Create the JadeiteImage
        JadeiteImage image = new JadeiteImage(dim, BufferedImage.TYPE_3BYTE_BGR, descriptors, _writer);
        
        // Add the JadeiteImage to the ImageGenerator
        _images.add(image);
      } // end for (Dimension dim : _imageDimensions)
    } // end if (_imageDimensions != null)
    else
    {
      // Create the image with no Dimension
      JadeiteImage image = new JadeiteImage(new Dimension(1, 1), BufferedImage.TYPE_3BYTE_BGR, imageDescriptors, _writer);
      
      // Add the JadeiteImage to the ImageGenerator
      _images.add(image);
    } // end else (_imageDimensions == null)
  } // end reset()
  
  public DataDrivenFrameMouseToolImageGenerator(ImageWriter writer, JadeiteConfig config,
      DataDrivenFrameMouseTool tool, double lat, double lon, String source)
  {
    this._writer = writer;
    this._lat = lat;
    this._lon = lon;
    this._config = config;
    this._tool = tool;
    this._source = source;
    
    this._jam = JAMLocator.getJAMLocator().getJAM(_config.getJAMId());
  }
  
  /**
   * Views whose restack frequency is set to 0 for the capture and set back afterwards.
   */
  protected List<DLContainerView> _views = new ArrayList<DLContainerView>();
  
  public void addDLContainerView(DLContainerView view)
  {
    _views.add(view);
  }
  
  /**
   * Waits until the container holds a layer not among the given ones and every such layer has its
   * data: the tool's load for its new origin has run (a command queued by an asynchronous one) and
   * its data have arrived.
   */
  protected void waitForNewData(final DLContainer container, final List<DataLayer> layersBefore)
      throws TimeoutException
  {
    final boolean[] loaded = new boolean[1];
    long end = System.currentTimeMillis() + WAIT_FOR_ASYNC_COMMAND_TIMEOUT_MS;
    while (true)
    {
      _jam.waitForActiveAsyncThreadsToComplete(WAIT_FOR_ASYNC_COMMAND_TIMEOUT_MS);
      _jam.executeCommandBlocking(new JadeCommand()
      {
        @Override
        public void execute() throws Exception
        {
          loaded[0] = false;
          for (DataLayer layer : container.getDataLayers())
          {
            if (!layersBefore.contains(layer))
            {
              loaded[0] = layer.getValueObject() != null;
              if (!loaded[0])
                break;
            }
          }
        }
      });
      if (loaded[0])
        return;
      if (System.currentTimeMillis() > end)
        throw new TimeoutException("No data loaded at " + _lat + "," + _lon);
      try
      {
        Thread.sleep(100L);
      }
      catch (InterruptedException e)
      {
        // checked again
      }
    }
  }
  
  @Override
  protected void generateImage(JadeiteImage image) throws TimeoutException
  {
    JFrame frame = _tool.getFrame();
    Component window = frame.getRootPane();
    
    // The frame is shown for the capture and returned to this state at the end.
    boolean isVisible = frame.isVisible();
    
    frame.setVisible(true);
    
    final Component contentPane = frame.getContentPane();
    
    // Saved in _views order so entry i restores the same view.
    List<Long> restackFreqs = new ArrayList<Long>();
    for (DLContainerView view : _views)
    {
      restackFreqs.add(view.getMinRestackFrequencyMs());
    }
    
    _jam.executeCommandBlocking(new JadeCommand()
    {
      @Override
      public void execute() throws Exception
      {
        for (DLContainerView view : _views)
        {
          view.setMinRestackFrequencyMs(0L);
        }
      }
    });
    
    // Lets work started by the previous command finish before the tool is moved.
    _jam.waitForActiveAsyncThreadsToComplete(WAIT_FOR_ASYNC_COMMAND_TIMEOUT_MS);
    
    // The layers the views hold before the move; the ones the tool's load adds are deleted after
    // the capture, so each image shows only its own point's data.
    final List<DataLayer> layersBefore = new ArrayList<DataLayer>();
    for (DLContainerView view : _views)
    {
      layersBefore.addAll(view.getDLContainer().getDataLayers());
    }
    
    _jam.executeCommandBlocking(new JadeCommand()
    {
      @Override
      public void execute() throws Exception
      {
        // setOrigin takes longitude first, then latitude.
        _tool.setOrigin(_lon, _lat);
        // Notify the parent view that its image changed
        _tool.getParentView().dataLayerViewImageChanged(null);
      }
    });
    
    _jam.waitForActiveAsyncThreadsToComplete(WAIT_FOR_ASYNC_COMMAND_TIMEOUT_MS);
    
    try
    {
      for (DLContainerView view : _views)
      {
        waitForNewData(view.getDLContainer(), layersBefore);
      }
    }
    catch (TimeoutException e)
    {
      // No capture is made: restack frequencies, the added layers and the frame's visibility are
      // put back before the exception is passed on. Sizes have not been changed yet.
      _jam.executeCommandBlocking(new JadeCommand()
      {
        @Override
        public void execute() throws Exception
        {
          for (int i = 0; i < _views.size(); i++)
          {
            _views.get(i).setMinRestackFrequencyMs(restackFreqs.get(i));
          }
        }
      });
      deleteAddedLayers(layersBefore);
      frame.setVisible(isVisible);
      throw e;
    }
    
    // Sizes are read after the origin move settles, fresh for every image.
    _mainViewOriginalSize = contentPane.getSize();
    
    final Dimension dimension = (Dimension) image.getImageDescriptors().get("dimensions");
    
    // No-size defaults: the main view is unchanged, and component sizes are copies, so the
    // original sizes are never altered.
    _mainViewModifiedSize = _mainViewOriginalSize;
    _componentModifiedSizes.clear();
    for (int i = 0; i < _components.size(); i++)
    {
      _componentModifiedSizes.add(new Dimension(_componentOriginalSizes.get(i)));
    }
    _frameOriginalSize = frame.getSize();
    final Dimension windowOriginalSize = window.getSize();
    
    if (dimension != null)
    {
      _jam.executeCommandBlocking(new JadeCommand()
      {
        @Override
        public void execute() throws Exception
        {
          calculateViewSizes(dimension);
          
          // Window and frame change by the main view's delta. Example: 800x600 to 640x480 gives
          // wDiff -160 and hDiff -120.
          int wDiff = _mainViewModifiedSize.width - _mainViewOriginalSize.width;
          int hDiff = _mainViewModifiedSize.height - _mainViewOriginalSize.height;
          
          window.setSize((int) windowOriginalSize.getWidth() + wDiff, (int) windowOriginalSize.getHeight() + hDiff);
          frame.setSize((int) _frameOriginalSize.getWidth() + wDiff, (int) _frameOriginalSize.getHeight() + hDiff);
        }
      });
      
      _jam.waitForActiveAsyncThreadsToComplete(WAIT_FOR_ASYNC_COMMAND_TIMEOUT_MS);
      
      // Create the output image at the requested size.
      image.setImage(new BufferedImage(dimension.width, dimension.height, BufferedImage.TYPE_3BYTE_BGR));
    }
    
    _jam.executeCommandBlocking(new JadeCommand()
    {
      @Override
      public void execute() throws Exception
      {
        
        // With a requested size the pane is forced to it. Otherwise the canvas grows to fit every
        // component: placements 1 and 2 add width, all others add height.
        if (dimension != null)
        {
          contentPane.setSize(_mainViewModifiedSize.width, _mainViewModifiedSize.height);
        }
        else
        {
          int width = contentPane.getWidth();
          int height = contentPane.getHeight();
          for (int i = 0; i < _components.size(); i++)
          {
            // Placements 1 and 2 lie beside the main view, the others above or below it
            if (_componentPlacements.get(i) != 2
                && _componentPlacements.get(i) != 1)
            {
              height += _componentModifiedSizes.get(i).height;
            }
            else
            {
              width += _componentModifiedSizes.get(i).width;
            }
          }
          
          image.setImage(new BufferedImage(width, height, BufferedImage.TYPE_3BYTE_BGR));
          
          for (int i = 0; i < _components.size(); i++)
          {
            if (_componentPlacements.get(i) != 2
                && _componentPlacements.get(i) != 1)
            {
              // Stacked components span the full output width; side components take the main
              // view's height.
              _componentModifiedSizes.get(i).setSize(image.getImage().getWidth(),
                  _componentModifiedSizes.get(i).height);
            }
            else
            {
              _componentModifiedSizes.get(i).setSize(_componentModifiedSizes.get(i).width,
                  _mainViewModifiedSize.height);
            }
          }
        }
        
        // Grab image of main view.
        BufferedImage newImage = new BufferedImage(contentPane.getWidth(), contentPane.getHeight(),
            BufferedImage.TYPE_3BYTE_BGR);
        // The main view is painted into its own buffer at the pane's current size, then pasted at
        // an offset when components exist.
        Graphics g = newImage.getGraphics();
        contentPane.paint(g);
        g.dispose();
        
        if (_components.size() > 0)
        {
          // Compute where to paste the main view (dlcv) image
          Point offset = calculateDLCVOffset();
          
          // Paste the dlcv
          Graphics ig = image.getImage().getGraphics();
          ig.drawImage(newImage, (int) offset.getX(), (int) offset.getY(), null);
          ig.dispose();
          
          for (int i = 0; i < _components.size(); i++)
          {
            image.addComponentImage(_components.get(i), _componentPlacements.get(i), _jam, (int) offset.getY());
          }
        }
        else
        {
          // Without components this buffer replaces any image set earlier at the requested size.
          image.setImage(newImage);
        }
        
        if (_restoreAfterImageCapture)
        {
          // move everything back.
          if (dimension != null)
          {
            // Sizes are restored only when a requested size changed them. Restack frequencies are
            // restored in both cases, but only if restoring is enabled; otherwise they stay 0.
            for (int i = 0; i < _components.size(); i++)
            {
              _components.get(i).setSize(_componentOriginalSizes.get(i));
            }
            frame.setSize(_frameOriginalSize);
          }
          
          for (int i = 0; i < _views.size(); i++)
          {
            _views.get(i).setMinRestackFrequencyMs(restackFreqs.get(i));
          }
        }
      }
    });
    
    deleteAddedLayers(layersBefore);
    
    frame.setVisible(isVisible);
    
    // Mark the image as valid
    image.setValid(true);
  }

  /** Deletes the layers that a capture added, with their views in every view. */
  private void deleteAddedLayers(final List<DataLayer> layersBefore)
  {
    _jam.executeCommandBlocking(new JadeCommand()
    {
      @Override
      public void execute() throws Exception
      {
        for (DLContainerView view : _views)
        {
          for (DataLayer layer : new ArrayList<DataLayer>(view.getDLContainer().getDataLayers()))
          {
            if (!layersBefore.contains(layer))
            {
              // As TimeHeightTool removes its layers: the views in every view first, then the layer
              for (DLContainerView v : _views)
              {
                for (DataLayerView layerView : v.getDataLayerViews(layer))
                {
                  layerView.delete();
                }
              }
              layer.delete();
            }
          }
        }
      }
    });
  }
}
