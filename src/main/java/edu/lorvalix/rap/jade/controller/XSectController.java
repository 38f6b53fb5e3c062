package edu.lorvalix.rap.jade.controller;

import edu.lorvalix.rap.jade.appcore.JadeXMLUtils;
import edu.lorvalix.rap.jade.appcore.ReferencedObjectUtils;
import edu.lorvalix.rap.jade.controller.visitor.ChangeXSectVisitor;
import edu.lorvalix.rap.jade.controller.visitor.Visitor;
import edu.lorvalix.rap.jade.model.xsect.XSectPath;
import edu.lorvalix.rap.jade.view.tool.xsect.XSectJFrameBuilder;
import edu.lorvalix.rap.util.geo.OrientedLonLatArea;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.jdom.Element;

public class XSectController extends Controller
{
	/**
	 * Only sizes the initial capacity of the identifier map; more names can still be added.
	 */
	private static final int MAX_IDENTIFIERS = 12;

	private static final Logger _log = Logger.getLogger(XSectController.class.getName());
	public static final String XSECT_CONTROLLER_XML_ELEMENT = "XSectController"; 
	public static final String XSECT_CONTROLLER_ATTR = "xsectController";
	
	public static final String CLASSICS_ELEMENT = "ClassicPaths";
	public static final String USER_PATHS_ELEMENT = "UserPaths";
	public static final String CURRENT_PATH_ELEMENT = "CurrentPath";	
	public static final String CLASSIC_PATH_IDENT_DELIM = "->";
	
	private XSectPath _xsectPath = new XSectPath();
	private List<XSectPath> _pathHistory = new ArrayList<XSectPath>();
	private List<XSectPath> _classicPaths = new ArrayList<XSectPath>();
	private HashMap<String,List<String>> _pathNameToIdentifierMap = new HashMap<String,List<String>>(MAX_IDENTIFIERS);
	/**
	 * Unit square from (0,0) to (1,1), with the same four corners given in both arrays.
	 */
	public static final OrientedLonLatArea DEFAULT_WORLD_POLY =
		new OrientedLonLatArea(
			new Point2D.Double[] { new Point2D.Double( 0.0, 0.0 ), new Point2D.Double( 0.0, 1.0 ), new Point2D.Double( 1.0, 1.0 ), new Point2D.Double( 1.0, 0.0 ) }, 
			new Point2D.Double[] { new Point2D.Double( 0.0, 0.0 ), new Point2D.Double( 0.0, 1.0 ), new Point2D.Double( 1.0, 1.0 ), new Point2D.Double( 1.0, 0.0 ) } );
	


	private XSectJFrameBuilder _xsectJFrameBuilder;	
	
	public XSectController()
	{
		this(new ChangeXSectVisitor());
	}

	public XSectController(ChangeXSectVisitor visitor)
	{		
		super(visitor);
	}
	
	/**
	 * Replaces any identifiers already stored under the same name.
	 */
	public void addPathIdentifiers(String pathName, List<String> pathIdentifiers)
	{
		_pathNameToIdentifierMap.put(pathName, pathIdentifiers);
	}
	
	/**
	 * add the passed-in path to the list of classic paths and tell everyone the list has changed.
	 */
	public void addClassicPath(XSectPath path)
	{
		if(path == null)	return;
		_classicPaths.add(path);
		fireAvailPathsChanged(new ControllerEvent(this));
	}

	/**
	 * add the passed-in path's identifiers to the master list of all path identifiers that
	 * may be referenced as part of our path history.
	 */
	public void addClassicPathIdentifiers(XSectPath path)
	{
		if(path == null)	return;
		// Paths without waypoint labels add no map entry.
		if(path.getWayPointLabels().size() < 1)	return;
		addPathIdentifiers(path.getName(), path.getWayPointLabels());
	}
		
	public void addXSectControllerListener(XSectControllerListener listener)
	{
		addControllerListener(listener);
	}

	/**
	 * Clear all NON-CLASSIC historical paths.
	 * If the currentPath is in the history list, then both the currently selected path and all other
	 * non-classic paths are removed and the current path is reset to an empty path.
	 */
	public void clearHistory()
	{
		// Checked before the history is emptied, since contains would always be false afterwards.
		boolean currentPathBeingCleared = _pathHistory.contains(getCurrentPath());
		Iterator itr = _pathHistory.iterator();		
		while(itr.hasNext())
		{
			XSectPath xpath = (XSectPath) itr.next();
			// Classic paths keep their identifier entries, but the history list below is cleared
			// of them too.
			if (_classicPaths.contains(xpath))	continue;
			removePathIdentifiers(xpath.getName());
		}
		_pathHistory.clear();
		
		// Listeners hear of the current-path change before the path-list change.
		if(currentPathBeingCleared)
		{
			_xsectPath = new XSectPath();
			visitTargets();
			fireCurrentPathChangedEvent(new ControllerEvent(this));
		}
		// Fired even when the history was already empty.
		fireAvailPathsChanged(new ControllerEvent(this));
	}

	/**
	 * get the path that is current selected.
	 */
	public XSectPath getCurrentPath()
	{
		return _xsectPath;
	}

	/**
	 * Returns null when no identifiers were registered for the name.
	 */
	public List<String> getIdentifiersFromPathName(String key)
	{
		return _pathNameToIdentifierMap.get(key);
	}

	/**
	 * get an unmodifiable list of the paths in the history.
	 */
	public List getPathHistory()
	{
		return Collections.unmodifiableList(_pathHistory);
	}

	/**
	 * get an unmodifiable list of the classic paths.
	 */
	public List getClassicPaths()
	{
		return Collections.unmodifiableList(_classicPaths);
	}

	public final String getXMLElementName()
	{
		return XSECT_CONTROLLER_XML_ELEMENT;
	}

	public void resolveXMLObjectRefs(final Element element, final Map bucket) throws Exception
	{
		super.resolveXMLObjectRefs(element, bucket);

		// Retrieve the classic paths from the XML.
		//
		Element classicPathsElem = element.getChild(CLASSICS_ELEMENT);
		if (classicPathsElem != null)
		{
			List xsectPathElems = classicPathsElem.getChildren("XSectPath");
			Iterator xsectPathElemIter = xsectPathElems.iterator();
			while (xsectPathElemIter.hasNext())
			{
				Element xsectElement = (Element) xsectPathElemIter.next();
				// Each classic path is both listed and, if it has waypoint labels, registered by
				// name.
				XSectPath classicPath = (XSectPath) JadeXMLUtils.getObjectOfClass(xsectElement, bucket, XSectPath.class, element);
				addClassicPath(classicPath);
				addClassicPathIdentifiers(classicPath);

			}
		}

		// Retrieve the "user" paths from the XML.
		//
		Element userPathsElem = element.getChild(USER_PATHS_ELEMENT);
		if (userPathsElem != null)
		{
			List xsectPathElems = userPathsElem.getChildren("XSectPath");
			Iterator userPathIter = xsectPathElems.iterator();
			while (userPathIter.hasNext())
			{
				Element xsectElement = (Element) userPathIter.next();
				XSectPath userPath = (XSectPath) JadeXMLUtils.getObjectOfClass(xsectElement, bucket, XSectPath.class, element);
				// User paths go straight into the history, with no identifier registration and no
				// events.
				_pathHistory.add(userPath);
			}
		}
		
		// Retrieve the current XSectPath from the XML.
		//
		final Element currentPathParentElmt = element.getChild(CURRENT_PATH_ELEMENT);
		if (null != currentPathParentElmt)
		{
			// setCurrentPath fires events and adds the path to the history if neither list holds
			// it yet.
			XSectPath currentPath = (XSectPath) ReferencedObjectUtils.resolveReferencedObject(currentPathParentElmt, "XSectPath", bucket);
			if (null != currentPath)
			{
				setCurrentPath(currentPath);
			}
		}

		
	}
	
	public Element toXML(Map bucket)
	{
		Element element = super.toXML(bucket);
		if (null == element) { return null; }

		String currentPathId = null;

		// Write the XML for the classic paths.
		//
		Element classicPathsElmt = new Element(CLASSICS_ELEMENT);
		List classicPaths = getClassicPaths();
		Iterator classicPathsIter = classicPaths.iterator();
		while (classicPathsIter.hasNext())
		{
			XSectPath thisPath = (XSectPath) classicPathsIter.next();
			Element pathElmt = thisPath.toXML(bucket);
			if (null != pathElmt)
			{
				pathElmt.setName("XSectPath");
				classicPathsElmt.addContent(pathElmt);
				// The current path is matched by equals to take its id. If it appears in both
				// lists, the user-path id written later wins.
				if (thisPath.equals(getCurrentPath()))
				{
					currentPathId = pathElmt.getAttributeValue("id");
				}
			}
		}
		element.addContent(classicPathsElmt);
		
		// Write the XML for the "user" paths.
		//
		Element userPathsElmt = new Element(USER_PATHS_ELEMENT);
		List userPaths = getPathHistory();
		Iterator userPathsIter = userPaths.iterator();
		while (userPathsIter.hasNext())
		{
			XSectPath thisPath = (XSectPath) userPathsIter.next();
			Element pathElmt = thisPath.toXML(bucket);
			if (null != pathElmt)
			{
				pathElmt.setName("XSectPath");
				userPathsElmt.addContent(pathElmt);
				if (thisPath.equals(getCurrentPath()))
				{
					currentPathId = pathElmt.getAttributeValue("id");
				}
			}
		}
		element.addContent(userPathsElmt);
		
		// Write the XML for the current XSectPath
		//
		if (null != currentPathId)
		{
			Element currentPathParentElmt = new Element(CURRENT_PATH_ELEMENT);
			currentPathParentElmt.setAttribute("XSectPath", currentPathId);
			element.addContent(currentPathParentElmt);
		}

		return element;
	}	

	protected Visitor makeVisitor()
	{
		// The cast assumes the base visitor is a ChangeXSectVisitor, as both constructors and
		// setChangeXSectVisitor supply.
		ChangeXSectVisitor visitor = (ChangeXSectVisitor) super.makeVisitor();
		if(visitor == null)	return null;
		// The visitor carries the path held at this moment, which is null after removeCurrentPath.
		visitor.setPath(_xsectPath);	
		return visitor;
	}

	public boolean removeXSectControllerListener(XSectControllerListener lister)
	{
		return removeControllerListener(lister);
	}
	
	public void removeAllXSectControllerListeners()
	{
		removeAllControllerListeners();
	}
	
	public void setChangeXSectVisitor(ChangeXSectVisitor visitor)
	{		
		super.setVisitor(visitor);
	}
	

	public void setXSectJFrameBuilder(XSectJFrameBuilder xsectJFrameBuilder)
	{
		_xsectJFrameBuilder = xsectJFrameBuilder;
	}
	

	public XSectJFrameBuilder getXSectJFrameBuilder()
	{
		return _xsectJFrameBuilder;
	}

	
	/**
	 * Set the new current path and send out notification of the change. If path is null, it will be
	 * regarded the as equivalent of loading a new map and clearing out any existing path.
	 */
	public void setCurrentPath(XSectPath path)
	{
		// Null becomes an empty path, but only the original argument is checked for the history
		// below.
		if(path == null)	_xsectPath = new XSectPath();
		else				_xsectPath = path;

		// Targets are updated before listeners are told.
		visitTargets();
		fireCurrentPathChangedEvent(new ControllerEvent(this));
		
		// Update the path history list.
		//
		if (path != null && !_pathHistory.contains(path) && !_classicPaths.contains(path))
		{
			_pathHistory.add(path);
			fireAvailPathsChanged(new ControllerEvent(this));
		}
		
	}

	public void removePathIdentifiers(String key)
	{
		_pathNameToIdentifierMap.remove(key);
	}

	/**
	 * remove the current path, making the _xsectPath == null. This is mostly for saving XML
	 * so that we can prevent a path from being saved along with the rest.
	 */
	public XSectPath removeCurrentPath()
	{
		XSectPath path = _xsectPath;
		// getCurrentPath returns null until setCurrentPath is called again; the caller holds the
		// returned path.
		_xsectPath = null;
		return path;
	}

	/**
	 * propagate the event to all listeners
	 * @param e
	 */
	protected void fireCurrentPathChangedEvent(ControllerEvent e)
	{
		Iterator iter = getControllerListeners().iterator();
		while (iter.hasNext())
		{
			// Every registered listener must be an XSectControllerListener, or the cast throws
			// ClassCastException.
			XSectControllerListener listener = (XSectControllerListener) iter.next();
			listener.currentPathChanged(e);			
		}
	}

	/**
	 * tell everyone that the path history list has changed.
	 * @param e
	 */
	protected void fireAvailPathsChanged(ControllerEvent e)
	{
		Iterator iter = getControllerListeners().iterator();
		while (iter.hasNext())
		{
			XSectControllerListener listener = (XSectControllerListener) iter.next();
			listener.availPathsChanged(e);			
		}
	}

}
