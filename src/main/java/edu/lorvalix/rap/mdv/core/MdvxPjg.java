package edu.lorvalix.rap.mdv.core;

import edu.lorvalix.rap.euclid.Pjg;
import edu.lorvalix.rap.euclid.PointOutsideGridException;

/**
 * <pre>
 * A class which emulates the mdvx_pjg class.
 * Mainly this class serves as a place to contain data and its associated
 * operations.
 * </pre>
 */
public class MdvxPjg extends Pjg implements Cloneable
{
	/** Flag which is set to true if the projection contained in the Mdv file is one of 
	 * the two implemented projections currently: latlon and flat
	 */
	protected boolean _supported = false;

	/** Data ordering
	 * Shadowed from the mdvx_pjg class
	 */
	protected int _dataOrdering;
	
	/**
	* Constructor
	*/
	public MdvxPjg()
	{
		super();
		// Ordering 0 is XYZ, with x varying fastest.
		_dataOrdering = Mdv.ORDER_XYZ;
		_init();
	}
	
	/**
	* Constructor
	* @param mdv   Mdv object to use for initializing projection class.
	*/
	public MdvxPjg(Mdv mdv)  
		throws MdvNotYetImplementedException
	{
		super();
		_dataOrdering = Mdv.ORDER_XYZ;
		init(mdv);
	}
	
	/**
	* Constructor
	* @param master_hdr   MasterHdr object to use for initializing member data
	* @param field_hdr    FieldHdr object to use for initializing member data
	*/
	public MdvxPjg(MasterHdr master_hdr, FieldHdr field_hdr)  
		throws MdvNotYetImplementedException
	{
		super();
		// Only this constructor takes the data ordering from a header; the others keep 0 until
		// setDataOrdering is called.
		_dataOrdering = master_hdr.getDataOrdering();
		init(master_hdr, field_hdr);
	}
	
	/**
	* Constructor
	* @param field_hdr FieldHdr object to use for initializing member data
	*/
	public MdvxPjg(FieldHdr field_hdr)  
		throws MdvNotYetImplementedException
	{
		super();
		_dataOrdering = Mdv.ORDER_XYZ;
		init(field_hdr);
	}
	
	/**
	* Initializes class members with values from 
	* a Mdv object.
	* @param mdvx   Mdv object to use for initializing projection class.
	*/
	public void init(Mdv mdvx)  
		throws MdvNotYetImplementedException
	{
		// The projection comes from the first field only. With no fields it falls back to a 1x1x1
		// latlon grid.
		Field field0 = mdvx.getField(0);
		if (field0 == null)
			_init();
		else
			init(field0.getFieldHeader());
	}
	
	/**
	* Initializes class members with values from 
	* member data
	* @param master_hdr   MasterHdr object to use for initializing member data
	* @param field_hdr    FieldHdr object to use for initializing member data
	*/
	public void init(MasterHdr master_hdr, FieldHdr field_hdr)
		throws MdvNotYetImplementedException
	{
		// The projection is taken from the field header alone.
		init(field_hdr);
	}
	
	/**
	* Initializes class members with values from Mdv field header.
	* @param field_hdr FieldHdr object to use for initializing member data
	*/
	public void init(FieldHdr field_hdr)     
		throws MdvNotYetImplementedException
	{
		
		// This is reset before the switch, so an unsupported projection leaves it false when the
		// exception is thrown.
		_supported = false;  // presume not supported
		 
		switch (field_hdr.getProjectionType())
		{
			case Mdv.PROJ_LATLON:  // latlon
				_supported = true;
				initLatlon(field_hdr.getNx(),
						field_hdr.getNy(),
						field_hdr.getNz(),
						field_hdr.getGridDx(),
						field_hdr.getGridDy(),
						field_hdr.getGridDz(),
						field_hdr.getGridMinX(),
						field_hdr.getGridMinY(),
						field_hdr.getGridMinZ());
				break;

			case Mdv.PROJ_FLAT:  // flat
				_supported = true;
			
				// For flat projections, the first projection parameter is used as the rotation.
				double rotation = field_hdr.getProjParam(0);            
				initFlat(field_hdr.getProjOriginLat(),
					 	 field_hdr.getProjOriginLon(),
					 	 rotation,
					 	 field_hdr.getNx(),
					 	 field_hdr.getNy(),
					 	 field_hdr.getNz(),
					 	 field_hdr.getGridDx(),
					 	 field_hdr.getGridDy(),
					 	 field_hdr.getGridDz(),
					 	 field_hdr.getGridMinX(),
					 	 field_hdr.getGridMinY(),
					 	 field_hdr.getGridMinZ());
				break;
			
			default:
				throw new MdvNotYetImplementedException("Projection " +
					Mdv.projTypeToString(field_hdr.getProjectionType()) + " not supported in MdvxPjg");
		}
	}
	
	/**
	* Calculates the array index for x, y, z integer coordinates.
	* The index is valid for a single field
	* @param x   x (i) coord.
	* @param y   y (j) coord.
	* @param z   z (k) coord.
	* @return the internal array index
	*/
	public int xyIndex2arrayIndex(int x, int y, int z) 
		throws PointOutsideGridException
	{
		// Each coordinate must lie in 0..n-1 on its axis, otherwise no index is computed.
		if (!(x < getNx() && x >= 0 && y < getNy() && y >= 0 &&
			z < getNz() && z >= 0))
			throw new PointOutsideGridException();
		
		// The first named axis varies fastest. With nx=4, ny=3, nz=2 in XYZ, point (1,2,1) gives 1
		// + 2*4 + 1*4*3 = 21.
		switch(_dataOrdering)
		{
		case Mdv.ORDER_XYZ:  // XYZ
				return (x + (y * getNx()) + (z * getNx() * getNy()));
		case Mdv.ORDER_YXZ:  // YXZ
				return (y + (x * getNy()) + (z * getNy() * getNx()));
		case Mdv.ORDER_XZY:  // XZY
				return (x + (z * getNx()) + (y * getNx() * getNz()));
		case Mdv.ORDER_YZX:  // YZX
				return (y + (z * getNy()) + (x * getNy() * getNz()));
		case Mdv.ORDER_ZXY:  // ZXY
				return (z + (x * getNz()) + (y * getNz() * getNx()));
		case Mdv.ORDER_ZYX:  // ZYX
				return (z + (y * getNz()) + (x * getNz() * getNy()));
		default:
				// An unknown ordering maps every in-range point to index 0.
				return 0;
		}
	}
	
	/** 
	 * Returns whether the projection is supported for
	 * further manipulation (currently, flat or latlon)
	 */
	public boolean
	supported()
	{
		return _supported;
	}

	/**
	* Sets the grid dimensions.
	* @param nx  Grid dimension in the x direction
	* @param ny  Grid dimension in the y direction
	* @param nz  Grid dimension in the z direction
	*/
	@Override
	public void setGridDims(int nx, int ny, int nz)
	{
		super.setGridDims(nx,ny,nz);
	}

	/**
	* Sets the grid deltas.
	* @param dx  Grid x delta
	* @param dy  Grid y delta
	* @param dz  Grid z delta
	*/
	@Override
	public void setGridDeltas(double dx, double dy, double dz)
	{
		super.setGridDeltas(dx,dy,dz);
	}

	/**
	* Sets the grid minimums.
	* @param minx  Grid x minimum
	* @param miny  Grid y minimum
	* @param minz  Grid z minimum
	*/
	@Override
	public void setGridMins(double minx, double miny, double minz)
	{
		super.setGridMins(minx,miny,minz);
	}

	/**
	* Sets the data ordering.
	* @param data_ordering  Order of the x, y, z dimensions
	*/
	public void setDataOrdering(int data_ordering)
	{
		_dataOrdering = data_ordering;
	}

	/**
	* Initializes class members with a single-point latlon grid.
	*/
	protected void _init()
	{
		// This builds a single-cell latlon grid with unit deltas and zero minimums. It does not
		// set _supported, so the default constructor reports unsupported.
		int nx, ny, nz;
		double dx, dy, dz;
		double mnx, mny, mnz;
		
		nx = ny = nz = 1;
		dx = dy = dz = 1;
		mnx = mny = mnz = 0;
		
		initLatlon(nx, ny, nz,
			dx, dy, dz,
			mnx, mny, mnz);
	}

}  // public class MdvxPjg
