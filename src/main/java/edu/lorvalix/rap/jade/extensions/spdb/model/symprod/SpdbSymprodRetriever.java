package edu.lorvalix.rap.jade.extensions.spdb.model.symprod;

import edu.lorvalix.rap.didss.DsUrl;
import edu.lorvalix.rap.didss.DsUrlInvalidException;
import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.extensions.spdb.model.SpdbRetrieverImpl;
import edu.lorvalix.rap.jade.model.dataaccess.DataDesc;
import edu.lorvalix.rap.jade.model.dataaccess.ValueObject;
import edu.lorvalix.rap.spdb.Chunk;
import edu.lorvalix.rap.spdb.msg.GetMsg;
import edu.lorvalix.rap.spdbFormats.symprod.Product;
import edu.lorvalix.rap.spdbFormats.symprod.SymprodObject;
import edu.lorvalix.rap.spdbFormats.symprod.TextObject;
import edu.lorvalix.rap.spdbFormats.symprod.WorldPoint;
import edu.lorvalix.rap.util.log.LoggerUtils;
import edu.lorvalix.rap.util.transfer.CopySettings;
import edu.lorvalix.rap.util118.CSerializableInputStream;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Logger;

import org.jdom.Attribute;
import org.jdom.Element;

//---------------------------------------------------------------------------

/**
 *  Retriever that returns a List of Products.
 *
 *
 */
public class SpdbSymprodRetriever extends SpdbRetrieverImpl
{

	//-------------------------------------------------------------------------
	//-------------------------------------------------------------------------
	
	private Logger _log = 
		Logger.getLogger( SpdbSymprodRetriever.class.getName() );
	
	/**
	 * Off by default; while off, converted products pass through in chunk order without
	 * comparison.
	 */
	private boolean _pruneDuplicateText = false;
	
	public static final String PRUNE_DUPE_ATTR = "pruneDuplicateText";
	
	public void setPruneDuplicateText(boolean prune)
	{
		_pruneDuplicateText = prune;
	}
	
	public boolean getPruneDuplicateText()
	{
		return _pruneDuplicateText;
	}
	

	//-------------------------------------------------------------------------
	//-------------------------------------------------------------------------

	public SpdbSymprodRetriever()
	{
		super();
	}// end SpdbSymprodRetriever()

	//-------------------------------------------------------------------------
	/**
	 * Override of the Retriever copy().
	 */
	public Object copy( CopySettings settings ) throws Exception
	{
		// Call super.copy(), the Retriever implementation of copy so that 
		// common items exist in "copy"
		Object copy = super.copy( settings );

		return copy;
	}// end copy()

	//-------------------------------------------------------------------------
	//-------------------------------------------------------------------------

	/**
	 * Convert the List of Chunks passed in to a List of Products.
	 *
	 * @param chunks List of SPDB chunks that contain Products
	 * @return List of Products read from the chunks
	 */
	protected List convertChunksToSymprod(List<Chunk> chunks)
	{
		//List of products
		List<Product> products = new ArrayList();

		int invalidProducts = 0;
		Product product;

		for(Chunk curChunk : chunks)
		{
			// Chunks of zero length are counted as invalid and skipped before any stream is built.
			if(curChunk.getHeader().getLength() < 1)
			{
				invalidProducts++;
				continue;
			}// end if - a little defensive programming

			// get the stream
			CSerializableInputStream stream = new CSerializableInputStream
			(new ByteArrayInputStream(curChunk.getData()));

			// Putting product in a try/catch b/c we cannot allow one Product to
			// bring down the entire thread.
			try
			{
			    // Create the Product object
				product = new Product(stream);

				// Add it to the list
				products.add ( product );
			}catch(Exception e)
			{
				// Whoops. Log the stack
				LoggerUtils.logStackTrace( _log, e );
			}// end try/catch

			finally{
				// Closing in finally releases the buffer whether or not the Product parsed.
				if (null!=stream){
					try {
						stream.close();
					} catch (IOException ioe){
						_log.fine("Failed to close inStream: " + ioe);
					}
				}
			}// finally - we should free up the buffer
		}// end for - each chunk


		// Products that fail to parse are logged but not counted as invalid, so invalid plus
		// returned can be fewer than chunks.size().
		_log.fine(getId() + ": Found " + invalidProducts + " invalid products out of " + chunks.size() + " chunks. " +
			"Returning " + products.size() );
		
		if(!_pruneDuplicateText)
			return products;
		
		// The first product in chunk order is kept, and later products repeating one of its text
		// labels at the same location are dropped. Each product is compared against all kept ones,
		// so cost grows with the square of the count.
		List<Product> filteredProducts = new ArrayList<Product>();
		for(Product prod : products)
		{
			addIfNotDuplicate(prod, filteredProducts);
		}// end for - each
		
		return filteredProducts;
	}// end convertChunksToSymprod()

	//-------------------------------------------------------------------------
	
	private void addIfNotDuplicate(Product prod, List<Product> filteredProducts)
	{
		// Look at the text objects in this product that we are about to add. If
		// there is a product with the same text objects and centroid, then just drop it
		for(SymprodObject symprodObj : (Vector<SymprodObject>)prod.getObjects())
		{
			// Only TextObjects are compared, so a product with no text objects is always kept.
			if(!(symprodObj instanceof TextObject) )
				continue;
			
			TextObject newTextObj = (TextObject)symprodObj;
			
			Product existingProd = getProductWithTextObject( newTextObj.getText(), 
				newTextObj.getCentroid(), filteredProducts);
			
			// One matching text object is enough to drop the whole product, even if its other
			// objects differ.
			if(existingProd != null )
				return; // Found a product with one of the same text objects, so don't add it.
			
		}// end for - each object in the product
		
		// If we get here, then the product should be added.
		filteredProducts.add(prod);
	}// end addIfNotDuplicate()
	
//-------------------------------------------------------------------------

	private Product getProductWithTextObject(String text, WorldPoint centroid, 
			List<Product> products)
	{
		for(Product product : products)
		{
			for(SymprodObject obj : (Vector<SymprodObject>)product.getObjects())
			{
				if(obj instanceof TextObject)
				{
					TextObject textObj = (TextObject)obj;
					// Text equality is case-sensitive. Float.compare treats NaN as equal to NaN
					// and tells 0.0 from -0.0, unlike ==.
					if(textObj.getText().equals(text) &&
							Float.compare( textObj.getCentroid().getLongitude(), centroid.getLongitude() ) == 0 &&
							Float.compare( textObj.getCentroid().getLatitude(), centroid.getLatitude() ) == 0 )
					{
						return product;
					}// end if - found text obj and location
				}// end if - obj is a TextObject
			}// end for - each SymprodObject
		}// end for - each Product

		return null;
	}// end getProductWithTextObject
	//------------------------------------------------------------------------

	protected List<Object> getData( Map constraints, GetMsg request, DsUrl url, String stationName )
			throws IOException, DsUrlInvalidException
			{
		// Read the Chunks first, then convert them
		List chunks = super.getData( constraints, request, url, stationName );

		// The superclass reads the raw chunks; this override turns them into Products (pruned when
		// enabled) before any VO is made.
		return convertChunksToSymprod( chunks );
			}

	//-------------------------------------------------------------------------
	//-------------------------------------------------------------------------

	protected ValueObject makeValueObject(DataDesc desc, List products)
	{
		// The product list is handed over by reference, not copied.
		return new SymprodSpdbVO(desc, products);
	}
	
	//-------------------------------------------------------------------------
	/**
	 * Implementation of XMLObject that allows persistence of some sort of data.
	 * @param element The element from which an Object is to be constructed.
	 * @param bucket  The bucket where 'object references' can be collected.
	 */
	public void resolveXMLObjectRefs(Element element, Map bucket) throws Exception
	{
		super.resolveXMLObjectRefs(element, bucket);
		
		// Look for the prune duplicates param
		Attribute pruneDupesAttr = 
			JadeXMLUtils.getReqdAttribute(element, 
				PRUNE_DUPE_ATTR);
		
		// The attribute is read as required, so stored XML must carry it; toXML always writes it.
		_pruneDuplicateText = pruneDupesAttr.getBooleanValue();
	}

	//-------------------------------------------------------------------------
	/**
	 * Implementation of Persistent interface for serialization to XML.
	 * @param bucket  Bucket in which 'object references' can be collected.
	 * @return an Element representing this Object as XML.
	 */
	public Element toXML(Map bucket)
	{
		Element elem = super.toXML(bucket);
		// With no element from the superclass there is nothing to add the attribute to.
		if(elem == null)
			return elem;
		
		// Written as "true" or "false", which getBooleanValue reads back on load.
		elem.setAttribute(PRUNE_DUPE_ATTR, _pruneDuplicateText + "");

		return elem;
	}

	//-------------------------------------------------------------------------
	





}// end class
