/*
 * Keeps a list of named oriented lon/lat areas in memory and mirrors it to an XML file in the
 * user's home directory. resolveXMLObjectRefs must run first, because it sets the file path that
 * every load and save uses. getAOIList reads the file once and caches the list. addAOI and
 * removeAOI change the cached list and then rewrite the whole file through saveAOIList, xmlToText
 * and saveXMLFile. The file is written only in the OrientedArea form, so legacy Space entries are
 * converted when the file is next saved.
 */
package edu.lorvalix.rap.jade.view.tool.aoiMgr;

import edu.lorvalix.rap.jade.appcore.InvalidXMLException;
import edu.lorvalix.rap.jade.appcore.JadeXMLizableImpl;
import edu.lorvalix.rap.jade.util.JadeOrientedLonLatArea;
import edu.lorvalix.rap.jade.xform.AreaOfInterest;
import edu.lorvalix.rap.jade.xform.Space;
import edu.lorvalix.rap.jade.xform.SpaceType;
import edu.lorvalix.rap.jade.xform.VscUtil;
import edu.lorvalix.rap.util.geo.OrientedLonLatArea;

import java.awt.geom.Point2D;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class XMLAreaOfInterestDAO
	extends JadeXMLizableImpl
	implements IAreaOfInterestDAO
{
	public static final String XML_FILE_ATTRIBUTE = "xmlFile";


	private static final Logger _log = Logger.getLogger(AOIManager.class.getName());


	private String _xmlFile = null;
	private List<OrientedLonLatArea> _aoiList = null;


	@Override
	public void addAOI(AreaOfInterest aoi)
	{
		// Uses the list cached by getAOIList, so that method must have run before this one.
		_aoiList.add(aoi.getWorldPolygon());
		saveAOIList();
	}
	
	
	@Override
	public List getAOIList()
	{
		// After the first call, the cached list is returned even when it came from a missing or
		// unreadable file and is therefore empty.
		if (_aoiList != null)
		{
			return _aoiList;
		}
		
		// The empty list is assigned before parsing. If elementToArea throws on a bad attribute
		// value, the exception leaves this method and the partly filled list stays cached.
		_aoiList = new ArrayList<OrientedLonLatArea>();

		File aoiFile = new File(_xmlFile);
		
		if (! aoiFile.exists())
		{
			return _aoiList;
		}
		
		Element rootElement = readXMLFile(aoiFile);
		
		if (rootElement == null)
		{
			return _aoiList;
		}
		
		// Older files may hold Space elements; convert them to
		// OrientedLonLatAreas as well.
		List<Element> elements = rootElement.getChildren("Space");
		
		// All Space children are added before any OrientedArea children, whatever their order in
		// the file.
		for (Element e : elements)
		{
			_aoiList.add(elementToArea(e));
		}

		elements = rootElement.getChildren("OrientedArea");
		
		for (Element e : elements)
		{
			_aoiList.add(elementToArea(e));
		}

		return _aoiList;
	}


	@Override
	public boolean removeAOI(String aoiName)
	{
		// Only the first area with a matching name is removed. The loop breaks straight after
		// remove, so iteration never continues over the changed list. The file is rewritten even
		// when no name matches.
		for (OrientedLonLatArea s : _aoiList)
		{
			if (s.getName().equals(aoiName))
			{
				_aoiList.remove(s);
				break;
			}
		}
		
		return saveAOIList();
	}


	@Override
	public boolean setAOIList(List aoiList)
	{
		// Replaces the cached list as given, without saving it. The next add or remove writes this
		// list to the file.
		_aoiList = aoiList;
		return true;
	}


	@Override
	public boolean setDefaultAOI(String aoiName)
	{
		// Always reports failure and changes nothing.
		return false;
	}

	@Override
	public String getXMLElementName()
	{
		return "AreaOfInterestDAO";
	}


	@Override
	public void resolveXMLObjectRefs(Element e, Map bucket)
		throws InvalidXMLException
	{
		// The attribute is a path relative to the home directory. For example, xmlFile="aois.xml"
		// with a home of /home/u gives /home/u/aois.xml.
		String directory = System.getProperty("user.home") + File.separator;
		
		_xmlFile = e.getAttributeValue(XML_FILE_ATTRIBUTE);
		
		if (_xmlFile == null)
        {
			throw new InvalidXMLException(
				"No XML file for the XMLAreaOfInterestDAO: " + getId());
        }
		
		_xmlFile = directory + _xmlFile;
	}


	private Element readXMLFile(File file)
	{
		try
		{
			// These features stop the parser from loading external entities or an external DTD
			// that the file names.
			SAXBuilder builder = new SAXBuilder();
			builder.setFeature(
				"http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature(
				"http://xml.org/sax/features/external-parameter-entities", false);
			builder.setFeature(
				"http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

			// Build a DOM document from the XML file.
			org.jdom.Document doc =
				builder.build(file.toURI().toURL().toString());

			return doc.getRootElement();
		}
		catch (Throwable t)
		{
        	// Any failure is logged and turned into a null return, which getAOIList treats as an
        	// empty file.
        	_log.log(Level.SEVERE,
        			"Unable to read XML file for AOIs: "
        			+ file.getAbsolutePath(), t);
		}

		return null;
	}


	private boolean saveAOIList()
	{
		// Every area is written as an OrientedArea child of an AOISpaces root. This is the same
		// layout getAOIList reads back.
		Element spaces = new Element("AOISpaces");
		
		for (OrientedLonLatArea s : _aoiList)
		{
			spaces.addContent(areaToElement(s));
		}
		
		return saveXMLFile(new File(_xmlFile), spaces);
	}

	
	private boolean saveXMLFile(File file, Element e)
	{
		try
		{
			String contents = xmlToText(e);
			
			// println adds a line separator after the XML text. Any exception is logged and
			// reported as false.
			PrintStream out = new PrintStream(new FileOutputStream(file));
			out.println(contents);
			out.flush();
			out.close();
			return true;
		}
		catch (Throwable t)
		{
        	_log.log(Level.SEVERE,
        			"Unable to save XML file for AOIs: "
        			+ file.getAbsolutePath(), t);
        }
		
		return false;
	}
	
	private static String xmlToText(final Element message) throws IOException
	{
		Document doc = null;
		final XMLOutputter out = new XMLOutputter();

		String text = null;

		final ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();

		// Detach the element from its current document so it can become
		// the root of a new one.
		if (message.getDocument() != null) {

			// Replacing the old document's root detaches message, which a new Document requires
			// before it can take message as its root.
			message.getDocument().setRootElement(new Element("Bogus"));
		}

		doc = new Document(message);

		// Pretty format with an empty indent puts each element on its own line with no
		// indentation. It also drops the XML declaration.
		final Format format = Format.getPrettyFormat();
		format.setOmitDeclaration(true);
		format.setOmitEncoding(true);
		format.setIndent("");
		out.setFormat(format);
		out.output(doc, bytesOut);

		text = new String(bytesOut.toByteArray());
		return text;
	}

	
	private Element areaToElement(OrientedLonLatArea a)
	{
		// The wrapper supplies the world corner points. The eight coordinates and the name written
		// here are exactly what elementToArea's OrientedArea branch parses.
		JadeOrientedLonLatArea jolla = new JadeOrientedLonLatArea(a);
		
		Element e = new Element("OrientedArea");

		e.setAttribute("llX", Double.toString(jolla.getWorldLL().getX()));
		e.setAttribute("llY", Double.toString(jolla.getWorldLL().getY()));
		e.setAttribute("ulX", Double.toString(jolla.getWorldUL().getX()));
		e.setAttribute("ulY", Double.toString(jolla.getWorldUL().getY()));
		e.setAttribute("urX", Double.toString(jolla.getWorldUR().getX()));
		e.setAttribute("urY", Double.toString(jolla.getWorldUR().getY()));
		e.setAttribute("lrX", Double.toString(jolla.getWorldLR().getX()));
		e.setAttribute("lrY", Double.toString(jolla.getWorldLR().getY()));
		e.setAttribute("name", jolla.getName());
		
		return e;
	}
	
	
	private OrientedLonLatArea elementToArea(Element e)
	{
		OrientedLonLatArea area;
		
		// Any element not named Space is parsed as an OrientedArea. A missing attribute makes
		// parseDouble throw NullPointerException.
		if (e.getName().equals("Space"))
		{
			Space s = new Space(
				SpaceType.getSpaceType(e.getAttributeValue("spaceType")));

			double originX = Double.parseDouble(e.getAttributeValue("originX"));
			double originY = Double.parseDouble(e.getAttributeValue("originY"));
			double extentX = Double.parseDouble(e.getAttributeValue("xExtent"));
			double extentY = Double.parseDouble(e.getAttributeValue("yExtent"));
			String name = e.getAttributeValue("name");

			s.setOrigin(new Point2D.Double(originX, originY));
			s.setXExtent(extentX);
			s.setYExtent(extentY);
			s.setName(name);

			area = VscUtil.createOrientedAreaFromSpace(s);
		}
		else
		{
			double llX = Double.parseDouble(e.getAttributeValue("llX"));
			double llY = Double.parseDouble(e.getAttributeValue("llY"));
			double ulX = Double.parseDouble(e.getAttributeValue("ulX"));
			double ulY = Double.parseDouble(e.getAttributeValue("ulY"));
			double urX = Double.parseDouble(e.getAttributeValue("urX"));
			double urY = Double.parseDouble(e.getAttributeValue("urY"));
			double lrX = Double.parseDouble(e.getAttributeValue("lrX"));
			double lrY = Double.parseDouble(e.getAttributeValue("lrY"));
			String name = e.getAttributeValue("name");

			// Corners run lower-left, upper-left, upper-right, lower-right. The same array is
			// passed for both constructor arguments.
			Point2D.Double[] corners =
			{
				new Point2D.Double(llX, llY),
				new Point2D.Double(ulX, ulY),
				new Point2D.Double(urX, urY),
				new Point2D.Double(lrX, lrY)
			};
			area = new OrientedLonLatArea(corners, corners);
			area.setName(name);
		}
		
		return area;
	}
}
