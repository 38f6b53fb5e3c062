package edu.lorvalix.rap.jade.extensions.spdb.model.symprod;

import edu.lorvalix.rap.jade.extensions.spdb.model.SpdbVO;
import edu.lorvalix.rap.jade.model.dataaccess.DataDesc;
import edu.lorvalix.rap.jade.model.dataaccess.ValueObjectSyncWorldSpaceImpl;
import edu.lorvalix.rap.jade.xform.Space;
import edu.lorvalix.rap.spdbFormats.symprod.Product;
import edu.lorvalix.rap.spdbFormats.symprod.SymprodObject;
import edu.lorvalix.rap.util.log.RapLogLevel;

import java.awt.geom.Point2D;
import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;

/**
 * Value object that holds Symprod Products and syncs with world space.
 */
public class SymprodSpdbVO extends ValueObjectSyncWorldSpaceImpl implements SpdbVO
{
	private Logger _log = Logger.getLogger(SymprodSpdbVO.class.getName());

	private List _products;

	public SymprodSpdbVO(DataDesc desc, List products)
	{
		super(desc);
		// The list is kept by reference; its changes show through getValues.
		_products = products;
	}

	//-----------------------------------------------------------------------------

	/**
	 * Normalize a longitude value into the range starting at the world space origin.
	 * TODO: Should be moved into a utility class at some point.
	 * @param longitude the longitude to normalize
	 * @param worldSpace the space whose origin defines the range
	 */
	private float normalizeLongitude(float longitude, Space worldSpace )
	{
		// Change the longitude to match the (already normalized) longitude in origin
		float newLongitude = longitude;
		// Shifts by whole turns of 360 into [originX, originX + 360), e.g. origin -180 and
		// longitude 200 give -160. NaN passes through unchanged because both comparisons are
		// false.
		while(newLongitude  < worldSpace.getOrigin().getX())
			newLongitude += 360.f;

		while( newLongitude >= worldSpace.getOrigin().getX() + 360. )
			newLongitude -= 360.f;

		return newLongitude;
	}

	//-----------------------------------------------------------------------------

	public void adjustVO(Space worldSpace)
	{
		// Process all the products
		List<Product> products = (List)getValues();
		Point2D point = new Point2D.Double();

		for( Product curProduct : products )
		{
			List productObjects = curProduct.getObjects();

			for( Object productObject : productObjects )
			{
				SymprodObject object = (SymprodObject)productObject;

				// TODO: Put stuff back here

			}// end for - each SymprodObject
		}// end for - each Product
	}// end adjustVO()

	//-----------------------------------------------------------------------------

	/**
	 * Return the value associated with this VO, or if a data Filter
	 * is assigned, return the results of filtering this value.
	 *
	 * @return the value associated with this
	 */
	public Object getValues()
	{
		if( getDataFilter() != null )
		{
			// Must return a List
			Object filteredProducts = getDataFilter().filterData( _products );
			// A non-List filter result falls back to the product list, so callers can cast to
			// List.
			if( !(filteredProducts instanceof List ) )
			{
				_log.log( RapLogLevel.DVLPR_WARNING, "The DataFilter on this SpdbsValueObject should " +
					"return a List, rather than a " + ( filteredProducts == null ? "null" : filteredProducts.getClass().getName() ) +
					".  Returning unfiltered List of chunks. ");
				// This fallback returns the stored list itself, not the read-only view used when
				// no filter is set.
				return _products;
			}// end if - filtered products is not a List

			return filteredProducts;
		}// end if - DataFilter is not null

		// No filter defined. Return an unmodifiable List object:
		return Collections.unmodifiableList( _products );
	}

}// end class
