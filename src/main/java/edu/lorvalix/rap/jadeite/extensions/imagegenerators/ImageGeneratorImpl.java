package edu.lorvalix.rap.jadeite.extensions.imagegenerators;

import edu.lorvalix.rap.jade.appcore.JAM;
import edu.lorvalix.rap.jadeite.appcore.ImageGenerator;
import edu.lorvalix.rap.jadeite.appcore.ImageWriter;
import edu.lorvalix.rap.jadeite.appcore.JadeiteConfig;
import edu.lorvalix.rap.jadeite.extensions.handlers.JadeiteImage;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeoutException;

/**
 * Base for generators whose reset() builds a list of JadeiteImages that generateNextImage() then
 * fills one at a time.
 */
public abstract class ImageGeneratorImpl
    implements ImageGenerator
{
  // The sizes in which the output images will be resized to
  protected List<Dimension> _imageDimensions;
  
  // Components attached after the main view
  protected List<Component> _components = new ArrayList<Component>();
  
  // The placement of the components
  protected List<Integer> _componentPlacements = new ArrayList<Integer>();
  
  /**
   * _components, _componentPlacements and _componentOriginalSizes grow together in
   * addComponentToImages, so index i is the same component in each.
   */
  protected List<Dimension> _componentOriginalSizes = new ArrayList<Dimension>();
  
  /**
   * Must hold one entry per component before calculateViewSizes or calculateDLCVOffset runs.
   */
  protected List<Dimension> _componentModifiedSizes = new ArrayList<Dimension>();
  
  // Sizes of main view;
  protected Dimension _mainViewOriginalSize;
  
  protected Dimension _mainViewModifiedSize;
  
  protected Dimension _frameOriginalSize;
  
  // Restore images after capture (I.e. modify views for image and then change back)
  protected boolean _restoreAfterImageCapture = true;
  
  // Index of the next image to generate
  protected int _imageIndex = 0;
  
  // Current set of JadeiteImages to be regenerated upon generateNextImage();
  protected List<JadeiteImage> _images = new ArrayList<JadeiteImage>();
  
  // Image used for caching
  protected JadeiteImage _cachedImage;
  
  protected JadeiteConfig _config;
  
  protected JAM _jam;
  
  protected ImageWriter _writer;
  
  /**
   * @see edu.lorvalix.rap.jadeite.appcore.ImageGenerator#hasMoreImages()
   */
  public boolean hasMoreImages()
  {
    return _imageIndex < _images.size();
  }
  
  /**
   * @see edu.lorvalix.rap.jadeite.appcore.ImageGenerator#setRestoreComponentAfterImageCapture(boolean)
   */
  public void setRestoreComponentAfterImageCapture(boolean restore)
  {
    _restoreAfterImageCapture = restore;
  }
  
  /**
   * @see edu.lorvalix.rap.jadeite.appcore.ImageGenerator#setImageDimensions(List)
   */
  public void setImageDimensions(List<Dimension> dimensions)
  {
    _imageDimensions = dimensions;
  }
  
  /**
   *
   * @see edu.lorvalix.rap.jadeite.appcore.ImageGenerator#generateNextImage()
   */
  public JadeiteImage generateNextImage()
      throws TimeoutException
  {
    // Returns null once every image is produced; reset() starts over.
    if (_imageIndex >= _images.size())
      return null;
    
    JadeiteImage image = _images.get(_imageIndex);
    
    // Set the image as the cached image
    _cachedImage = image;
    
    // The index advances and the cache is set before generation, so an image whose generation
    // throws is still skipped and still cached.
    _imageIndex++;
    
    generateImage(image);
    
    return image;
  } // end generateNextImage()
  
  protected abstract void generateImage(JadeiteImage image)
      throws TimeoutException;
  
  /**
   * @see edu.lorvalix.rap.jadeite.appcore.ImageGenerator#reset()
   */
  public abstract void reset();
  
  /**
   * @see edu.lorvalix.rap.jadeite.appcore.ImageGenerator#getCachedImage()
   */
  public JadeiteImage getCachedImage()
  {
    return _cachedImage;
  }
  
  public void addComponentToImages(Component component, int side)
  {
    _components.add(component);
    _componentPlacements.add(side);
    // Component.getSize returns a copy taken now; later resizes of the component are not seen.
    _componentOriginalSizes.add(component.getSize());
  }
  
  /**
   * Calculates modified sizes of main view and components, where all components fit on output
   * image.
   */
  protected void calculateViewSizes(Dimension dimension)
  {
    // Copied so _mainViewOriginalSize is left unchanged.
    _mainViewModifiedSize = new Dimension(_mainViewOriginalSize);
    int originalWidth = _mainViewModifiedSize.width;
    int originalHeight = _mainViewModifiedSize.height;
    
    for (int i = 0; i < _components.size(); i++)
    {
      Dimension componentSize = _componentOriginalSizes.get(i);
      int placement = _componentPlacements.get(i);
      
      // Placements 0 and 3 stack above or below; 1 and 2 sit beside. Any other value is ignored.
      switch (placement)
      {
        // Components stacked above or below the main view
        case 0:
        case 3:
          _mainViewModifiedSize.height -= componentSize.height;
          originalHeight += componentSize.height;
          break;
        // Components placed beside the main view
        case 1:
        case 2:
          _mainViewModifiedSize.width -= componentSize.width;
          originalWidth += componentSize.width;
          break;
      }
      
    }
    
    double ratioWidth = (double) dimension.width / originalWidth;
    double ratioHeight = (double) dimension.height / originalHeight;
    
    int componentWidths = 0;
    int componentHeights = 0;
    
    // Adjust out component modified sizes heights.
    for (int i = 0; i < _components.size(); i++)
    {
      int placement = _componentPlacements.get(i);
      
      switch (placement)
      {
        case 0:
        case 3:
          componentHeights += _componentModifiedSizes.get(i).height;
          break;
        case 1:
        case 2:
          componentWidths += _componentModifiedSizes.get(i).width;
          break;
      }
    }
    
    // Side components get the height left after stacked ones, and stacked ones get the full width.
    // Example: a 1000x800 request with a 100-high top bar and a 150-wide side panel gives a
    // 1000x100 bar, a 150x700 panel and an 850x700 main view.
    for (int i = 0; i < _components.size(); i++)
    {
      int placement = _componentPlacements.get(i);
      switch (placement)
      {
        case 1:
        case 2:
          _componentModifiedSizes.get(i).height = dimension.height - componentHeights;
          break;
        default:
          _componentModifiedSizes.get(i).width = dimension.width;
          break;
      }
      
    }
    
    _mainViewModifiedSize = new Dimension(dimension.width - componentWidths, dimension.height - componentHeights);
  }
  
  /**
   * Returns offset of where to paste main view in output image.
   */
  protected Point calculateDLCVOffset()
  {
    int x = 0;
    int y = 0;
    
    // Calculate where to paste the main view
    for (int i = 0; i < _components.size(); i++)
    {
      // Only placement 0 pushes the main view down and only 1 pushes it right; placements 2 and 3
      // come after it and add no offset.
      if (_componentPlacements.get(i) == 0)
      {
        y += _componentModifiedSizes.get(i).getHeight();
      }
      else if (_componentPlacements.get(i) == 1)
      {
        x += _componentModifiedSizes.get(i).getWidth();
      }
    }
    
    return new Point(x, y);
  } // end calculateDLCVOffset
  
} // end ImageGeneratorImpl.java
