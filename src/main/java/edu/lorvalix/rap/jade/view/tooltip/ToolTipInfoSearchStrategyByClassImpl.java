package edu.lorvalix.rap.jade.view.tooltip;

import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.jdom.Element;

/**
* ToolTipInfoSearchStrategyByClassImpl takes a list of classes upon
* construction and will only look for those tool tip infos whose
* POI is of one of those classes.
*
* @see edu.lorvalix.rap.jade.view.tooltip.ToolTipInfoSearchStrategy
*/
//=====================================================================================================================
public class ToolTipInfoSearchStrategyByClassImpl
	extends ToolTipInfoSearchStrategyImpl
{
	private static final Logger _log =
		Logger.getLogger(ToolTipInfoSearchStrategyByClassImpl.class.getName());
	
	public static final String SEARCH_CLASSES_LIST_ELEMENT = "SearchClassesList";
	public static final String SEARCH_CLASS_NAME_ELEMENT = "SearchClassName";
	
	public static final String CLASSNAME_ATTR = "className";
	
	private static final int DEFAULT_RADIUS = 6;
	
	private int _radius = DEFAULT_RADIUS;
	
	/**
	 * Holds exact Class.getName() values. It is null until a class-taking constructor,
	 * setClassesList or a successful XML read sets it, and it must be set before searching or
	 * writing XML.
	 */
	private ArrayList<String> _classes;
	
	//-----------------------------------------------------------------------------------------------------------------
	//. constructor for deserializing from xml
	public ToolTipInfoSearchStrategyByClassImpl()
	{
	}
	
	//-----------------------------------------------------------------------------------------------------------------
	/**
	* @param classes An array of classes that are okay to search for.
	*/
	public ToolTipInfoSearchStrategyByClassImpl(Class[] classes)
	{
		// Null entries are dropped. Matching compares POI class names exactly, so subclasses of a
		// listed class are not found.
		ArrayList<String> classesList = new ArrayList<String>(classes.length);
		for (Class aClassesArray : classes) {
			if (aClassesArray != null)
				classesList.add(aClassesArray.getName());
		}
		setClassesList(classesList);
	}
	
	//-----------------------------------------------------------------------------------------------------------------
	/**
	* @param classes An array of class names that are okay to search for.
	*/
	public ToolTipInfoSearchStrategyByClassImpl(String[] classes)
	{
		// Names must be in Class.getName() form to match. Unlike the XML path, they are not
		// checked to load.
		ArrayList<String> classesList = new ArrayList<String>(classes.length);
		for (String aClassesArray : classes) {
			if (aClassesArray != null)
				classesList.add(aClassesArray);
		}
		setClassesList(classesList);
	}
	
	//=================================================================================================================
	// Method overrides
	//=================================================================================================================
	
	//-----------------------------------------------------------------------------------------------------------------	
	/**
	* Tests to see whether the given point is eligible based on the toolTipInfo poi and the screen point.
	*
	* @param toolTipInfo the toolTipInfo to search.
	* @param screenX the screen x at which to search.
	* @param screenY the screen y at which to search.
	* @return true if successful
	*/
	@Override
	protected boolean polygonContains(ToolTipInfo toolTipInfo, int screenX, int screenY) {
		// An entry qualifies only if the inherited test passes and its POI class is listed.
		return super.polygonContains(toolTipInfo, screenX, screenY) &&
				_classes.contains(toolTipInfo.getPOI().getClass().getName());
	}

	//=================================================================================================================
	// Methods in the ToolTipInfoSearchStrategy interface
	//=================================================================================================================
		
	/**
	* Searches the list of toolTipInfos for a match. If no entries are found, then the implementation should
	* return null, if any entries are found, then the implementation should return a list with at least one entry.
	*
	* @param screenX The screen x at which to search.
	* @param screenY The screen y at which to search.
	* @param listeners The toolTipInfo listeners to search.
	* @return the matching ToolTipInfo entries, or null if there are none.
	*/
	@Override
	public List<ToolTipInfo> searchForToolTipInfos(final int screenX, final int screenY,
			final List[][] listeners)
	{
		final List<ToolTipInfo> result = new ArrayList<ToolTipInfo>();

		List pointResult;
		// The search grows in square rings: ring i covers the (2i + 1) by (2i + 1) square around
		// the point, so inner pixels are looked up again on every ring. With radius 6 that is 1 +
		// 9 + 25 + 49 + 81 + 121 = 286 lookups, with an outermost square of 11 by 11. Entries are
		// added in the ring where they are first found, so nearer ones come first. A radius of 0
		// or less always gives null.
		for (int i = 0; i < _radius; i++) {
			int thisMinX = screenX - i;
			int thisMaxX = screenX + i;

			int thisMinY = screenY - i;
			int thisMaxY = screenY + i;

			for (int j = thisMinX; j <= thisMaxX; j++) {
				for (int k = thisMinY; k <= thisMaxY; k++) {
					pointResult = getToolTipInfoAtXY(j, k, listeners);
					if (pointResult != null) {
						for (Object aPointResult : pointResult) {
							ToolTipInfo tooltip = (ToolTipInfo)aPointResult;
							if (_classes.contains(tooltip.getPOI().getClass().getName())) {
								// The same entry can appear at many pixels, and contains (by
								// equals) keeps only one copy.
								if (!result.contains(tooltip))
									result.add(tooltip);
							}
							else
								_log.fine("ToolTipInfoSearchStrategyByClassImpl: searchForToolTipInfos: " +
										"ignoring class named " + tooltip.getPOI().getClass() + "!!!!!");
						}
					}
				}
			}
		}
		// This returns null rather than an empty list, as the interface requires.
		if (result.isEmpty())
			return null;
			
		return result;
	}
	
	//=================================================================================================================
	// Utility methods
	//=================================================================================================================
	
	//-----------------------------------------------------------------------------------------------------------------	
	private List getToolTipInfoAtXY(int x, int y, List[][] listeners)
	{
		// The grid is indexed [x][y], and y is checked only against column 0, so every column must
		// be as long as the first. Points off the grid count as no hit.
		if ((x < 0) || (x >= listeners.length) || ((listeners.length) == 0) || 
				(y < 0) || (y >= listeners[0].length))
			return null;
			
		return listeners[x][y];
	}

	//-----------------------------------------------------------------------------------------------------------------	
	public void setSearchRadius(int radius) {
		// The value is not validated, and 0 or less makes every search return null.
		_radius = radius;
	}
	
	//=================================================================================================================
	// Methods in the JadeXMLizable interface
	//=================================================================================================================
			
	//-----------------------------------------------------------------------------------------------------------------	
	/**
	* Initializes the implementation so it contains the needed information in the passed in XML Element.
	* Any JadeXMLizable objects that need resolving should be allowed to add themeselves into the bucket
	* parameter. After initialize has been called, the object may be used.
	*
	* @param element The XML element that contains the information needed to initialize the object.
	* @param bucket The map where object Id's can retrieved.
	* @throw Exception If there was a problem in initializing.
	*/
	@Override
	public void resolveXMLObjectRefs(Element element, Map bucket)
		throws Exception
	{
		// The first name that does not load aborts the read, discarding the names collected so far
		// and leaving the existing list as it was. Entries without a className attribute are
		// skipped.
		ArrayList<String> classesList = new ArrayList<String>();
		//.. read the list of searchable class names, if present
		Element classesListElem = element.getChild(SEARCH_CLASSES_LIST_ELEMENT);
		if (null != classesListElem) {
			Element classElem;
			List classElems = classesListElem.getChildren(SEARCH_CLASS_NAME_ELEMENT);
			for (Iterator classElemsIter = classElems.iterator(); classElemsIter.hasNext(); ) {
				classElem = (Element)classElemsIter.next();
				if (null != classElem) {
					Class theClass = null;
					String className = classElem.getAttributeValue(CLASSNAME_ATTR);
					if (null != className) {
						try {
							theClass = Class.forName(className);
						}
						catch (ClassNotFoundException e) {
							_log.severe("Reading XML -- could not find class for name: " +
									className + ".");
							return;
						}
						classesList.add(theClass.getName());
					}
				}
			}
		}
		// An empty or absent list keeps the current classes.
		if (classesList.size() > 0) {
			setClassesList(classesList);
		}
	}
	
	//-----------------------------------------------------------------------------------------------------------------
	/**
	* Should return Element representing the implementation for purposes of serialization to xml.
	* If for some reason (like a critical anonymous class) this object can't be made to 
	* return a proper xml form, it is acceptable for it to return null and log a severe
	* message.
	*
	* @param bucket A map of instances to xml Element references.
	* @return The XML Element or null if a critical anonymous class prevents this from constructing an Element.
	*/
	@Override
	public Element toXML(Map bucket)
	{
		Element element = JadeXMLUtils.toXML(this, getXMLElementName(), getClass().getName(),
				getId(), getJAMId());
		if (null == element)
			return null;
			
		Element classesListElem;
		Element currClassElem;
		
		classesListElem = new Element(SEARCH_CLASSES_LIST_ELEMENT);
		
		// Each class name is written back in the shape resolveXMLObjectRefs reads.
		for (String className : _classes) {
			currClassElem = new Element(SEARCH_CLASS_NAME_ELEMENT);
			currClassElem = currClassElem.setAttribute(CLASSNAME_ATTR, className);
			classesListElem = classesListElem.addContent(currClassElem);
		}
		element = element.addContent(classesListElem);
		
		return element;
	}

	/**
	 * The list is kept by reference, not copied, so later changes to the caller's list change what
	 * matches.
	 */
	public void setClassesList(ArrayList<String> classes) {
		_classes = classes;
	}

}
//=====================================================================================================================
