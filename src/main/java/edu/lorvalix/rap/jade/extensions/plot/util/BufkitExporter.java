/*
 * Writes a point's vertical profile data to a text file laid out with Bufkit-style SNPARM/STNPRM
 * headers, taking a layer that is both a BufkitDataLayer and a TimePlotDataLayer. writeData finds
 * the Time and Altitude axes of the layer's NDimDataSet. It writes one sounding block per time
 * step, with two lines per altitude level, and then a surface section with one record per time
 * step. Altitude axis values are written as pressure and converted to millibars when the axis unit
 * differs. Beyond the seven profile fields read through the layer's field ids and the surface
 * pressure, every column is filled with the -9999.0 marker.
 */
package edu.lorvalix.rap.jade.extensions.plot.util;

import edu.lorvalix.rap.jade.extensions.plot.model.BufkitDataLayer;
import edu.lorvalix.rap.jade.extensions.plot.model.TimePlotDataLayer;
import edu.lorvalix.rap.jade.model.dataaccess.NDimVO;
import edu.lorvalix.rap.jade.util.JadeLonLatPoint;
import edu.lorvalix.rap.jade.util.dataexport.DataExportable;
import edu.lorvalix.rap.jade.util.dataexport.DataExporter;
import edu.lorvalix.rap.util.data.Dimension;
import edu.lorvalix.rap.util.data.NDimDataSet;
import edu.lorvalix.rap.util.time.CalendarWrapper;
import edu.lorvalix.rap.util.unit.ConversionException;
import edu.lorvalix.rap.util.unit.Unit;
import edu.lorvalix.rap.util.unit.UnitConverter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.logging.Logger;

public class BufkitExporter extends DataExporter 
{
	/**
	 * Formats the data rows with two decimals and no forced integer digit, using Locale.ROOT so
	 * the separator is a period whatever the default locale; for example -9999.0 becomes
	 * "-9999.00" and 0.5 becomes ".50".
	 */
	private DecimalFormat df = new DecimalFormat("######.00", DecimalFormatSymbols.getInstance(Locale.ROOT));
	private static final Logger  _log = Logger.getLogger( BufkitExporter.class.getName() );
    public static final String EXPORT_EXT    = "buf";
    public static final String FANCYTITLE    = "Bufkit Format";
    
    /**
     * Written for any value that has no source or comes back NaN; the surface pass also compares
     * PRES against it exactly to detect that no valid level was found.
     */
    private double NO_OP_VALUE = -9999.0;
    
    public String getExportExtension()
    {
        return EXPORT_EXT;
    }
    
    /** Override and return something the user will understand so they know
        what they get when they choose this format.
     */
    public String getTitle()
    {
        return FANCYTITLE;
    }
    
    /**
       Because of the numerous fields and special needs of the Bufkit
       export format, this method is not field agnostic.
    */
    public void writeData(DataExportable exportable, File file)
    {
    	// Both type checks run before the try block, so a wrong type reaches the caller as this
    	// plain RuntimeException and is not logged; location and data come through
    	// TimePlotDataLayer, and the field ids come through BufkitDataLayer.
    	if ( !(exportable instanceof BufkitDataLayer)) 
		{
    		throw new RuntimeException("BufkitExporter expected a BufkitDataLayer, received a " + exportable.getClass().getName());
		}
    	
      	if ( !(exportable instanceof TimePlotDataLayer)) 
		{
    		throw new RuntimeException("BufkitExporter expected a TimePlotDataLayer, received a " + exportable.getClass().getName());
		}
      	
    	TimePlotDataLayer exportLayer = (TimePlotDataLayer)exportable;
      	BufkitDataLayer bufkitLayer = (BufkitDataLayer)exportable;
      	
      	if(exportLayer.getLocation() == null)
      	{
      		throw new RuntimeException("BufkitExporter cannot writeData with a null JadeLonLatPoint.");
      	}
      	if(exportLayer.getNDimVO() == null)
      	{
      		throw new RuntimeException("BufkitExporter cannot writeData with a null NDimVO.");
      	}
      	
		NDimVO ndimVO = exportLayer.getNDimVO();
		JadeLonLatPoint lonLatPoint = exportLayer.getLocation();
	    FileWriter fw = null;
	    // Never reassigned below, so SELV is written as 0.00 in every block.
	    double currentAltitude = 0;
	    
	    try
	    {
		    fw = new FileWriter(file);
		    
		    NDimDataSet dataSet = ndimVO.getDataSet();
		    Dimension[] axes = dataSet.getAxes();
		    
		    //Sounding variables.
		    String station = "00001";
		    String timeString = "yymmdd/hhmm";
	    	// Of the sounding values only PRES and the seven profile fields are reassigned later;
	    	// SHOW through BRCH, TMWC and CFRL keep -9999.0 in every block.
	    	double PRES = NO_OP_VALUE;
	    	double TMPC = NO_OP_VALUE;
	    	double TMWC = NO_OP_VALUE;
	    	double DWPC = NO_OP_VALUE;
	    	double THTE = NO_OP_VALUE;
	    	double DRCT = NO_OP_VALUE;
	    	double SPED = NO_OP_VALUE;
	    	double OMEG = NO_OP_VALUE; 
	    	double CFRL = NO_OP_VALUE;
	    	double HGHT = NO_OP_VALUE;
	    	double SHOW = NO_OP_VALUE;
	    	double LIFT = NO_OP_VALUE;
	    	double SWET = NO_OP_VALUE;
	    	double KINX = NO_OP_VALUE;
	    	double LCLP = NO_OP_VALUE;
	    	double PWAT = NO_OP_VALUE;
	    	double TOTL = NO_OP_VALUE;
	    	double CAPE = NO_OP_VALUE;
	    	double LCLT = NO_OP_VALUE;
	    	double CINS = NO_OP_VALUE;
	    	double EQLV = NO_OP_VALUE;
	    	double LFCT = NO_OP_VALUE;
	    	double BRCH = NO_OP_VALUE;
	    	
	    	//Surface data variables.
	    	double PMSL = NO_OP_VALUE;
	    	// None of the surface values is reassigned, so each surface record varies only in its
	    	// time string and PRES.
	    	double SKTC = NO_OP_VALUE;
	    	double STC1 = NO_OP_VALUE;	
	    	double SNFL = NO_OP_VALUE;	
	    	double WTNS = NO_OP_VALUE;	
	    	double P01M = NO_OP_VALUE;	
	    	double C01M = NO_OP_VALUE;	
	    	double STC2 = NO_OP_VALUE;	
	    	double LCLD = NO_OP_VALUE;	
	    	double MCLD = NO_OP_VALUE;	
	    	double HCLD = NO_OP_VALUE;	
	    	double SNRA = NO_OP_VALUE;	
	    	double UWND = NO_OP_VALUE;	
	    	double VWND = NO_OP_VALUE;
	    	double RO1M = NO_OP_VALUE;	
	    	double BFGR = NO_OP_VALUE;	
	    	double T2MS = NO_OP_VALUE;	
	    	double Q2MS = NO_OP_VALUE;	
	    	double WXTS = NO_OP_VALUE;	
	    	double WXTP = NO_OP_VALUE;	
	    	double WXTZ = NO_OP_VALUE;	
	    	double WXTR = NO_OP_VALUE;	
	    	double USTM = NO_OP_VALUE;	
	    	double VSTM = NO_OP_VALUE;	
	    	double HLCY = NO_OP_VALUE;	
	    	double SLLH = NO_OP_VALUE;	
	    	double WSYM = NO_OP_VALUE;	
	    	double CDBP = NO_OP_VALUE;	
			double VSBK = NO_OP_VALUE;
			double TD2M = NO_OP_VALUE;
	    	
	    	//Dims
	    	Dimension timeD = null;
			Dimension altitudeD = null;
		    // Axes are matched by exact name, and with duplicate names the last one wins; if no
		    // "Time" or "Altitude" axis exists, the first getSize call below throws inside the try
		    // and reaches the caller wrapped in a RuntimeException.
		    for(int axisIndex = 0; axisIndex < axes.length; axisIndex++)
		    {
		    	if(axes[axisIndex].getName().equals("Time"))
		    	{
		    		timeD = axes[axisIndex];
		    	}
		    	if(axes[axisIndex].getName().equals("Altitude"))
		    	{
		    		altitudeD = axes[axisIndex];
		    	}
		    }
	    	
	    	//Write headers
	    	fw.write("\r\n");
	    	// Written once, after a leading blank line and before any per-time block.
	    	fw.write("SNPARM = PRES;TMPC;TMWC;WXPC;THTE;DRCT;SKNT;OMEG;CFRL;HGHT\r\n");
	    	fw.write("STNPRM = SHOW;LIFT;SWET;KINX;LCLP;PWAT;TOTL;CAPE;LCLT;CINS;EQLV;LFCT;BRCH\r\n");
	    	
	    	
	    	//Loop over Time
	    	for(int timeIndex = 0; timeIndex < timeD.getSize(); timeIndex++)
			{
	    		// The axis value is truncated toward zero to a long before it is handed to
	    		// CalendarWrapper.
	    		double timeSinceEpoch = dataSet.getAxisValueDouble(timeD, timeIndex);
	    		CalendarWrapper cal = new CalendarWrapper(new Double(timeSinceEpoch).longValue());          
				timeString = cal.toYYYYMMDDHHMMString();		
				int year = cal.getYear();
				int month = cal.getMonth();
				int day = cal.getDay();
				int hour = cal.getHour();
				
				//yymmdd
				String yearString = ((year%100 < 10 ? "0" : "")+(year%100));
				String monthString = null;
				// The month is incremented before padding, so getMonth is treated as zero-based: 0
				// becomes "01" and 11 becomes "12".
				if(++month < 10)
				{
					monthString = "0"+month;
				}
				else
				{
					monthString = ""+month;
				}
				//hhmm
				String hourString = null;
				// Minutes are always written as 00, so hour 7 gives "0700". With year 2009, month
				// index 0, day 3 and hour 7, the assembled string is "090103/0700".
				if(hour < 10)
				{
					hourString = "0"+hour+"00";
				}
				else
				{
					hourString = hour+"00";
				}
				String dayString = null;
				if(day < 10)
				{
					dayString = "0"+day;
				}
				else
				{
					dayString = ""+day;
				}
				
				timeString = yearString+monthString+dayString+"/"+hourString;
				
				//Write station header
				fw.write("\r\nSTID = BUF1 STNM = "+station+" TIME = "+timeString+"\r\n");		//Todo: where is this number?
				// The coordinates go through df, so a latitude of 40.0 is written as "40.00".
				String llString = "SLAT = "+df.format(lonLatPoint.getLatitude())+" SLON = "+df.format(lonLatPoint.getLongitude())+" SELV = "+df.format(currentAltitude);
				//Write latlon info
				fw.write(llString+"\r\n");
				//Write stim line
				fw.write("STIM = 0\r\n\r\n");																	//Todo: what is this?
				//Write params
				fw.write("SHOW = "+SHOW+" LIFT = "+LIFT+" SWET = "+SWET+" KINX = "+KINX+"\r\n");
				fw.write("LCLP = "+LCLP+" PWAT = "+PWAT+" TOTL = "+TOTL+" CAPE = "+CAPE+"\r\n");
				fw.write("LCLT = "+LCLT+" CINS = "+CINS+" EQLV = "+EQLV+" LFCT = "+LFCT+"\r\n");
				fw.write("BRCH = "+BRCH+"\r\n\r\n");
				//Write column headers
				fw.write("PRES TMPC TMWC DWPC THTE DRCT SPED OMEG\r\n");
				fw.write("CFRL HGHT\r\n");
				///////Write data
				//Loop through altitude
				for(int heightIndex = 0; heightIndex < altitudeD.getSize(); heightIndex++)
				{
					// Cells are laid out with time varying fastest: with 4 time steps, level 2 at
					// time 1 reads cell 2*4+1 = 9. Rows follow the altitude axis order, starting
					// at index 0.
					int realIndex = heightIndex * timeD.getSize() + timeIndex;
					PRES = dataSet.getAxisValueDouble(altitudeD, heightIndex);
					// If the axis unit is not millibars, the value goes through UnitConverter; on
					// ConversionException the unconverted value is kept and only a warning is
					// logged.
					if(!altitudeD.getUnit().equals(Unit.MILLIBARS_UNIT))
					{
						try
						{
							UnitConverter altitudeConverter = UnitConverter.createConverter(altitudeD.getUnit(), Unit.MILLIBARS_UNIT);
							PRES = altitudeConverter.convert(PRES);
						}
						catch(ConversionException ce)
						{
							_log.warning("BufkitExporter could not convert PRES to millibars.");
				    	}
					}
					//write all the fields
					TMPC = dataSet.getCellValueDouble(bufkitLayer.getTempFieldId(), realIndex);
					DWPC = dataSet.getCellValueDouble(bufkitLayer.getDewpointFieldId(), realIndex);
					DRCT = dataSet.getCellValueDouble(bufkitLayer.getWindDirFieldId(), realIndex);
					SPED = dataSet.getCellValueDouble(bufkitLayer.getWindSpeedFieldId(), realIndex);
					HGHT = dataSet.getCellValueDouble(bufkitLayer.getGeoptHeightFieldId(), realIndex);
					THTE = dataSet.getCellValueDouble(bufkitLayer.getEquivPotTempFieldId(), realIndex);
					OMEG = dataSet.getCellValueDouble(bufkitLayer.getVertVelocityFieldId(), realIndex);
					// Only NaN is replaced here; values the data set flags as error values are
					// written unchanged, whereas the surface pass below also checks isErrorValue.
					if(Double.isNaN(TMPC)) { TMPC = NO_OP_VALUE; }
					if(Double.isNaN(DWPC)) { DWPC = NO_OP_VALUE; }
					if(Double.isNaN(DRCT)) { DRCT = NO_OP_VALUE; }
					if(Double.isNaN(SPED)) { SPED = NO_OP_VALUE; }
					if(Double.isNaN(HGHT)) { HGHT = NO_OP_VALUE; }
					if(Double.isNaN(THTE)) { THTE = NO_OP_VALUE; }
					if(Double.isNaN(OMEG)) { OMEG = NO_OP_VALUE; }
					// Each level takes two lines to match the two-line column header: eight values
					// first, then CFRL and HGHT.
					fw.write(df.format(PRES)+" "+df.format(TMPC)+" "+df.format(TMWC)+" "+df.format(DWPC)+" "+df.format(THTE)+" "+df.format(DRCT)+" "+df.format(SPED)+" "+df.format(OMEG)+"\r\n");
					fw.write(df.format(CFRL)+" "+df.format(HGHT)+"\r\n");
				}
			}
			//Write sfcdata header.
	    	fw.write("STN YYMMDD/HHMM  PMSL PRES SKTC STC1 SNFL WTNS \r\n");
	    	fw.write("PO1M CO1M STC2 LCLD MCLD HCLD\r\n");
	    	fw.write("SNRA UWND VWND RO1M BFGR T2MS\r\n");
	    	fw.write("Q2MS WXTS WXTP WXTZ WXTR USTM\r\n");
	    	fw.write("VSTM HLCY SLLH WSYM CDBP VSBK\r\n");
	    	fw.write("TD2M\r\n");
			//Write sfcdata
	    	for(int timeIndex = 0; timeIndex < timeD.getSize(); timeIndex++)
			{
	    		double timeSinceEpoch = dataSet.getAxisValueDouble(timeD, timeIndex);
	    		CalendarWrapper cal = new CalendarWrapper(new Double(timeSinceEpoch).longValue());          
				timeString = cal.toYYYYMMDDHHMMString();		
				int year = cal.getYear();
				int month = cal.getMonth();
				int day = cal.getDay();
				int hour = cal.getHour();
				
				//yymmdd
				String yearString = ((year%100 < 10 ? "0" : "")+(year%100));
				String monthString = null;
				if(++month < 10)
				{
					monthString = "0"+month;
				}
				else
				{
					monthString = ""+month;
				}
				//hhmm
				String hourString = null;
				if(hour < 10)
				{
					hourString = "0"+hour+"00";
				}
				else
				{
					hourString = hour+"00";
				}
				String dayString = null;
				if(day < 10)
				{
					dayString = "0"+day;
				}
				else
				{
					dayString = ""+day;
				}
				
				timeString = yearString+monthString+dayString+"/"+hourString;
				

				//Loop through altitude out to first non-error 
				int heightIndex = -1;
				// Overwritten on the first pass of the loop; the loop scans levels in axis order
				// for the first temperature that is neither NaN nor an error value of the
				// temperature field, and takes that level's axis value as the surface pressure.
				TMPC = dataSet.getBadValue(bufkitLayer.getTempFieldId());
				PRES = NO_OP_VALUE;
				for(int i = 0; i < altitudeD.getSize(); i++)
				{
					heightIndex++;
					int cellIndex = heightIndex * timeD.getSize() + timeIndex;
					TMPC = dataSet.getCellValueDouble(bufkitLayer.getTempFieldId(), cellIndex);
					if(!Double.isNaN(TMPC) && !dataSet.isErrorValue(bufkitLayer.getTempFieldId(), TMPC))
					{
						PRES = dataSet.getAxisValueDouble(altitudeD, heightIndex);
						break;
					}
				}
				
				// If no level at this time step has a valid temperature, the file is closed and
				// the method returns normally. The surface section stops at this record, and the
				// caller gets no exception.
				if(PRES == NO_OP_VALUE)
				{
					_log.severe("BufkitExporter did not find a valid PRES (pressure) value.");
					fw.close();
					return;
				}
				else
				{
					if(!altitudeD.getUnit().equals(Unit.MILLIBARS_UNIT))
					{
						try
						{
							UnitConverter altitudeConverter = UnitConverter.createConverter(altitudeD.getUnit(), Unit.MILLIBARS_UNIT);
							PRES = altitudeConverter.convert(PRES);
						}
						catch(ConversionException ce)
						{
							_log.warning("BufkitExporter could not convert PRES to millibars.");
				    	}
					}
				}
				//Write all the params
				fw.write(station+" "+timeString+" "+df.format(PMSL)+" "+df.format(PRES)+" "+df.format(SKTC)+" "+df.format(STC1)+" "+df.format(SNFL)+" "+df.format(WTNS)+"\r\n");
		    	fw.write(""+df.format(P01M)+" "+df.format(C01M)+" "+df.format(STC2)+" "+df.format(LCLD)+" "+df.format(MCLD)+" "+df.format(HCLD)+"\r\n");
		    	fw.write(""+df.format(SNRA)+" "+df.format(UWND)+" "+df.format(VWND)+" "+df.format(RO1M)+" "+df.format(BFGR)+" "+df.format(T2MS)+"\r\n");
		    	fw.write(""+df.format(Q2MS)+" "+df.format(WXTS)+" "+df.format(WXTP)+" "+df.format(WXTZ)+" "+df.format(WXTR)+" "+df.format(USTM)+"\r\n");	
		    	fw.write(""+df.format(VSTM)+" "+df.format(HLCY)+" "+df.format(SLLH)+" "+df.format(WSYM)+" "+df.format(CDBP)+" "+df.format(VSBK)+"\r\n");
				fw.write(""+df.format(TD2M)+"\r\n");
			}
			//Write trailing blank lines
		    fw.write("\r\n\r\n");
		    // The normal path closes the writer here; the catch below closes it only on failure.
		    fw.close();
	    } 
	    catch (Throwable t) 
	    {
			// Any failure after the try starts is logged, the writer is closed if it was opened,
			// and the failure is rethrown wrapped with the original cause.
			_log.severe("Unable to open or write bufkit export file");
			try
			{
				if (fw != null) fw.close();
			}
			catch (IOException e)
			{
				_log.severe("Unable to close bufkit export file");
			}
			throw new RuntimeException("Unable to open or write bufkit export file", t);
		}
	  
    }
}
