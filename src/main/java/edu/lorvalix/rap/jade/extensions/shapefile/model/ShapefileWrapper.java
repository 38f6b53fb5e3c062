package edu.lorvalix.rap.jade.extensions.shapefile.model;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryCollection;
import com.vividsolutions.jts.geom.Polygon;

import edu.lorvalix.rap.jade.model.dataaccess.DataDesc;
import edu.lorvalix.rap.jade.model.dataaccess.ValueObjectImpl;
import edu.lorvalix.rap.util.misc.URLUtils;

import java.io.IOException;
import java.net.URL;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JOptionPane;

import org.geotools.data.shapefile.dbf.DbaseFileHeader;
import org.geotools.data.shapefile.dbf.DbaseFileReader;
import org.geotools.data.shapefile.shp.ShapeType;
import org.geotools.data.shapefile.shp.ShapefileHeader;
import org.geotools.data.shapefile.shp.ShapefileReader;

/**
 * ShapefileWrapper reads shapefiles (.shp) and their associated dbase file (.dbf)
 * and stores the data in a List of JADEShapefileRecords.
 * The shapefile name and location is passed in to a ShapefileDataDesc.
 */

public class ShapefileWrapper extends ValueObjectImpl
{

	/** Stores the shapefile's attributes by name, in dbase field order. */
	private LinkedHashMap<String,ShapefileAttribute> _attributes = new LinkedHashMap<String,ShapefileAttribute>();
	
	private static final String FILE_PREFIX = "file:";
	
	private static final String SHAPE_FILE_EXT = ".shp";
	
	private static final String DBASE_FILE_EXT = ".dbf";
	
	private static final String FILE_SEPARATOR = "/";
			
	private static final String JVIZ_TEMP_DIR = "jvizTemp";
	
	private List records = new LinkedList();
	
	private ShapeType shapeType;

	/** Creates a new instance of ShapefileWrapper */
    public ShapefileWrapper(Date dataLoadedTime, DataDesc desc)
	{
		super(dataLoadedTime, desc);
		// Loading runs during construction and catches its own errors, so a bad path never makes
		// the constructor throw. getDataDesc() must be a ShapefileDataDesc.
		loadShapefile();
		
	}

	/** Returns any value object of interest; in this case we're overriding this abstract method to 
	 * return the JADEShapefileRecord List for handy iteration by the ShapefileDataLayerRenderer.
	 */
	public Object getValues()
	{
		return records;
	}
	
	/**
	 * Obtains the ShapeType; used in the renderer to determine which shape type
	 * to use for this group of points.
	 */
	public ShapeType getShapeType()
	{
		return shapeType;
	}
	
	/** Returns the shapefile attribute of the passed name **/
	public ShapefileAttribute getAttribute(String name)
	{
		return _attributes.get(name);
	}

	/** Returns a List of names of shapefile attributes **/
	public List<String> getAttributeNames()
	{
		return new LinkedList<String>(_attributes.keySet());
	}

	public List getRecords()
	{
		return records;
	}
	
	private void loadShapefile()
	{
		ReadableByteChannel shapeChannel = null;
		ReadableByteChannel dbaseChannel = null;
		try 
		{
			ShapefileDataDesc dataDesc = (ShapefileDataDesc)getDataDesc();
			// The .shp and .dbf names share the base and prefix and are always joined with "/".
			// For example, base "/data/gis/usa/colorado" and prefix "Boulder_County_roads" give
			// "/data/gis/usa/colorado/Boulder_County_roads.shp".
			String shapeURLString = dataDesc.getBaseURL() + FILE_SEPARATOR + dataDesc.getNamePrefix()+ SHAPE_FILE_EXT;
			String dbaseURLString = dataDesc.getBaseURL() + FILE_SEPARATOR + dataDesc.getNamePrefix() + DBASE_FILE_EXT;
			
			URL shapeURL = URLUtils.getURL(shapeURLString);
			URL dbaseURL = URLUtils.getURL(dbaseURLString);
			
			shapeChannel = Channels.newChannel(shapeURL.openStream());
			dbaseChannel = Channels.newChannel(dbaseURL.openStream());
			
			ShapefileReader shapeReader = new ShapefileReader(shapeChannel);
			DbaseFileReader dbaseReader = new DbaseFileReader (dbaseChannel);
						
			ShapefileHeader shapeHeader = shapeReader.getHeader();
			DbaseFileHeader dbaseHeader = dbaseReader.getHeader();
			
			shapeType = shapeHeader.getShapeType();
			
			// read in the shapefile attributes into a LinkedHashMap
			int numFields = dbaseHeader.getNumFields();
			
			// The attribute index is the dbase field position, so readEntry() values line up with
			// it. A repeated field name keeps the later index under that name.
			for(int i=0; i<numFields; i++){
				String name = dbaseHeader.getFieldName(i);
				ShapefileAttribute attribute = new ShapefileAttribute(name, i, Object.class);
				_attributes.put(name, attribute);				
			}
		
			// Until this point records is the initial empty list. A failure before here leaves it
			// empty, which the renderer treats as a failed load.
			records = new ArrayList();
			
			// collections and polygons are split into one record per part / ring
			while( shapeReader.hasNext()) {
				ShapefileReader.Record record = shapeReader.nextRecord();
				// One dbase row is read per shape record to keep the two files in step. Every
				// record split from this shape shares the same attributes array.
				Object [] attributes = dbaseReader.readEntry();
				Geometry shape = (Geometry) record.shape();
				// Each part of a collection becomes its own record, and polygon parts are split
				// further into rings. Every split record still refers to the whole shape.
				if(shape instanceof GeometryCollection){
					int numGeometries = ((GeometryCollection)shape).getNumGeometries();
					for(int x=0; x<numGeometries; x++){
						Geometry subShape = ((GeometryCollection)shape).getGeometryN(x);
						if(subShape instanceof Polygon ){
							Polygon poly = (Polygon)subShape;
							addPolygonCoordinates(poly, record, attributes, shape, records);
						}
						else{
							Coordinate [] coords = subShape.getCoordinates(); 
							JADEShapefileRecord jadeRecord = new JADEShapefileRecord(record, attributes, shape, coords);
							records.add(jadeRecord);
						}
					}
				}
				else if(shape instanceof Polygon){ 
					Polygon poly = (Polygon)shape;
					addPolygonCoordinates(poly, record, attributes, shape, records);
				}
				else{
					Coordinate [] coords = shape.getCoordinates();
					JADEShapefileRecord jadeRecord = new JADEShapefileRecord(record, attributes, shape, coords);
					records.add(jadeRecord);
				}
				
			}
		}
		catch(IOException io)
		{
			// An I/O failure partway through the loop leaves the records already added in place.
			JOptionPane.showMessageDialog(null, "Unknown shapefile name or location", "ERROR", JOptionPane.PLAIN_MESSAGE);
		} catch (Throwable t) {
			System.err.println("Unexpected exception in ShapefileWrapper.loadShapeFile");
			t.printStackTrace();
		} finally {
			closeChannel(shapeChannel);
			closeChannel(dbaseChannel);
		}
		
	}
	
	private static void closeChannel(ReadableByteChannel channel)
	{
		if(channel != null){
			try {
				channel.close();
			} catch (IOException e) {
				// ignore close failure
			}
		}
	}
	
	/** adds a new JADEShapefileRecord to the List for the exterior Polygon and each interior ring */
	protected void addPolygonCoordinates(Polygon poly, ShapefileReader.Record record, Object [] attributes, Geometry shape, List records){
		// The exterior ring is always added first, then the interior rings in index order. A
		// polygon with two holes yields three records.
		Coordinate [] coords = poly.getExteriorRing().getCoordinates();
		JADEShapefileRecord exteriorRecord = new JADEShapefileRecord(record, attributes, shape, coords);
		records.add(exteriorRecord);
		for(int i=0; i < poly.getNumInteriorRing(); i++){
			coords = poly.getInteriorRingN(i).getCoordinates();
			JADEShapefileRecord interiorRing = new JADEShapefileRecord(record, attributes, shape, coords);
			records.add(interiorRing);
		}		
	}
	
	public static void main(String[] args) throws Throwable{
		ShapefileDataDesc dd = new ShapefileDataDesc("Boulder_County_roads", 
				"/data/gis/usa/colorado");
		new ShapefileWrapper(new Date(), dd);
	}
}
