/*
 * Writes the time series of one or more plot layers to a plain text file, one block per cell
 * variable: a label header followed by one time and value row per step. writeData first reduces
 * its argument to a list of layers through the getVisibleLayers overloads, then walks that list in
 * order with a single FileWriter. Each layer must be a TimePlotDataLayer; the first one that is
 * not ends the export with a logged error, and whatever was already written stays in the file.
 */
package edu.lorvalix.rap.jade.extensions.plot.util;

import edu.lorvalix.rap.jade.extensions.plot.model.NDimDataLayer;
import edu.lorvalix.rap.jade.extensions.plot.model.TimePlotDataLayer;
import edu.lorvalix.rap.jade.model.DataLayer;
import edu.lorvalix.rap.jade.model.dataaccess.Field;
import edu.lorvalix.rap.jade.model.dataaccess.NDimVO;
import edu.lorvalix.rap.jade.util.JadeLonLatPoint;
import edu.lorvalix.rap.jade.util.dataexport.DataExportable;
import edu.lorvalix.rap.jade.util.dataexport.DataExporter;
import edu.lorvalix.rap.jade.view.DLContainerView;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jade.view.DataLayerViewGroup;
import edu.lorvalix.rap.util.data.Dimension;
import edu.lorvalix.rap.util.data.NDimDataSet;
import edu.lorvalix.rap.util.log.Log;
import edu.lorvalix.rap.util.time.CalendarWrapper;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class TimeSeriesTextExporter extends DataExporter 
{
	/**
	 * Label prefixes for the header lines; the code appends a space before each value, so every
	 * label is followed by its own padding plus one more space.
	 */
	private String FileTitle 		= "Title:         Time Series data for ";
	private String FileUnits 		= "Units:        ";
	private String FileDateRange 	= "Date Range:   ";
	private String FileAltitude 	= "Altitude:     ";			
	private String FileLocation 	= "Location:     ";
	private DecimalFormat df = new DecimalFormat("#####.000");
	
	
	
    public static final String EXPORT_EXT    = "txt";
    public static final String FANCYTITLE    = "Text Format";
    
    public void writeData(DataExportable dlSomething, File file)
    {
//		Collect the layers to export
    	List visibleLayers = null;
		// The type checks run in this order, so an object matching several types is handled by the
		// first match; any other type yields an empty list, and the file is then created with no
		// content.
		if ( dlSomething instanceof DLContainerView )
		{
			visibleLayers = getVisibleLayers((DLContainerView)dlSomething);
		}
		else if ( dlSomething instanceof DataLayerView )
		{
			visibleLayers = getVisibleLayers((DataLayerView)dlSomething);
		}
		else if ( dlSomething instanceof DataLayer )
		{
			visibleLayers = new LinkedList();
			visibleLayers.add(dlSomething);
		}	
		else if ( dlSomething instanceof DataLayerViewGroup )
		{
			visibleLayers = getVisibleLayers((DataLayerViewGroup)dlSomething);
		}
		
		else 	// Error
		{
			visibleLayers = new LinkedList();
		}
		
		FileWriter fw=null;
		try 
		{
			fw = new FileWriter(file);
			
			Iterator vlIter = visibleLayers.iterator();
			
			
			
			
			while (vlIter.hasNext()) 
			{
				
				String title		= FileTitle;
				String units		= FileUnits;
				String dateRange 	= null;
				String altitude 	= null;
				String location		= null;
				
				DataLayer tmplayer = (DataLayer)vlIter.next();
				
                // Returning here skips the close inside the try, but the finally block still
                // closes the writer; blocks for earlier layers stay in the file, and the caller
                // sees no exception.
                if ( !(tmplayer instanceof TimePlotDataLayer)) 
                {
                    Log.error("TimeSeriesDataExporter.writeData Not a TimePlotDataLayer", null);
                    return;
                }
                TimePlotDataLayer layer = (TimePlotDataLayer) tmplayer;

		
				
				NDimVO vo = layer.getNDimVO();
				NDimDataSet dataSet = vo.getDataSet();
			
				Dimension[] cells = dataSet.getCellVariables();
				Dimension[] axes = dataSet.getAxes();
				
				JadeLonLatPoint jllp = layer.getLocation();
				
				// The time range, location and altitude units are used without null checks, so a
				// null from any of them throws inside the try and surfaces as the wrapped
				// RuntimeException.
				Date minDate = layer.getTimeRange().getStartTime();
				Date maxDate = layer.getTimeRange().getEndTime();
				
				double currentAltitude = layer.getCurrentAltitude();
				String altitudeUnits = ((layer.getAltitudeUnits()).getName());
				
				// Built once per layer and repeated in the header of every field block for that
				// layer.
				altitude = FileAltitude + " " + currentAltitude +" "+ altitudeUnits;
				location = FileLocation + " Latitude: "+ jllp.getLatitude() +" Longitude: " + jllp.getLongitude(); 
				dateRange = FileDateRange + " "+ minDate.toString() +" " + maxDate.toString();
				
				Dimension timeD = null;
			    
			    // The time axis is matched by exact name; if several axes match, the last one is
			    // used.
			    for(int axisIndex = 0; axisIndex < axes.length; axisIndex++)
			    {
			    	if(axes[axisIndex].getName().equals("Time"))
			    	{
			    		timeD = axes[axisIndex];
			    		
			    	}
			    	
			    }
			    
				// One block is written per cell variable, with its title and unit taken from the
				// layer's Field looked up by the variable's name.
				for( int ii=0; ii< cells.length; ii++)
				{
					
					Field field = layer.getField(cells[ii].getName());
					
			
				
				    title		= FileTitle   +" "+ field.getDisplayName();
				    units		= FileUnits   +" "+ field.getUnit().getName();
				
				    fw.write(title + "\n");
				    fw.write(units + "\n");
				    
				    fw.write(dateRange + "\n");  // start and end of the layer's time range
				    fw.write(altitude + "\n");  // level / altitude of the data
				    fw.write(location + "\n\n"); // location of the layer
				    
				    fw.write("      Time            "+ field.getDisplayName() + "\n");
				    // The row count comes from the cell variable's size, while the same index i is
				    // also used on the time axis, so row i pairs the i-th time with the i-th cell
				    // value.
				    for(int i = 0; i < cells[ii].getSize(); i++)
					{
					    
						double timeSinceEpoch = dataSet.getAxisValueDouble(timeD, i);
						CalendarWrapper cal = new CalendarWrapper(new Double(timeSinceEpoch).longValue());          
						String timeString = cal.toYYYYMMDDHHMMString();
						 
						// Each time is printed as the calendar's YYYYMMDDHHMM string with a "Z"
						// suffix, followed by the cell value's toString form.
						fw.write(""+  timeString + "Z     "+ dataSet.getCellValue(cells[ii], i).toString()+"\n");
					}
				     				
				    
					// Four line breaks separate one field block from the next.
					fw.write("\n\n\n\n");
				}
			}
		    fw.close();
		} 
		catch (Throwable t) 
	    {
			Log.error("Can't create the file", t);
			throw new RuntimeException("Can't create the file", t);
		}
		finally
		{
			// Runs on every exit, including the early return and after the normal close in the
			// try, so the writer is closed whichever path is taken.
			if (fw != null)
			{
				try
				{
					fw.close();
				}
				catch (IOException e)
				{
					Log.error("Can't close the file", e);
				}
			}
		}
    }

    public String getExportExtension()
    {
        return EXPORT_EXT;
    }

    public String getTitle()
    {
        return FANCYTITLE;
    }
 
    
	/**
	 * Keeps, in the container's order, the views that are visible and whose layer is an
	 * NDimDataLayer; all other views are skipped.
	 */
	public List getVisibleLayers(DLContainerView dlcView)
	{	
	    List visibleLayers = new LinkedList();
	    List dataLayerViews = dlcView.getDataLayerViews();
	    Iterator dlvIter = dataLayerViews.iterator();
	    
	    while(dlvIter.hasNext())
	    {
	        DataLayerView view = (DataLayerView)dlvIter.next();
	        DataLayer layer = view.getDataLayer();
	        
	        if( view.isVisible() && layer instanceof NDimDataLayer)
	        {
	            visibleLayers.add( (NDimDataLayer) layer );
	        }
	    }
	    
	    return visibleLayers;
	}	
	
	/**
	 * Applies the same visibility and NDimDataLayer filter to a view group's views, keeping their
	 * order.
	 */
	public List getVisibleLayers( DataLayerViewGroup dlViewGroup )
	{
		List visibleLayers = new LinkedList();
		List dataLayerViews = dlViewGroup.getDataLayerViews();
		Iterator dlvIter = dataLayerViews.iterator();
		
		while( dlvIter.hasNext() )
		{
			DataLayerView view = (DataLayerView)dlvIter.next();
			DataLayer layer = view.getDataLayer();
			if( view.isVisible() && layer instanceof NDimDataLayer )
			{
				visibleLayers.add( (NDimDataLayer) layer );
			}
		}
		
		return visibleLayers;
	}
	
	/**
	 * For a single view only visibility is checked; the layer's type is not filtered here, so
	 * writeData's TimePlotDataLayer check is what rejects other layers.
	 */
	public List getVisibleLayers( DataLayerView dlView )
	{
		List visibleLayers = new LinkedList();
		if( dlView.isVisible() )
		{
			visibleLayers.add( dlView.getDataLayer() );
		}
		return visibleLayers;
	}
	
    
}
