package edu.lorvalix.rap.jazz.appcore;

import edu.lorvalix.rap.jade.appcore.JAM;
import edu.lorvalix.rap.jade.appcore.JadeXMLizableImpl;
import edu.lorvalix.rap.jade.view.DLContainerView;
import edu.lorvalix.rap.jade.view.DataLayerView;
import edu.lorvalix.rap.jadeite.appcore.JadeiteHandler;
import edu.lorvalix.rap.util.io.IOUtils;
import edu.lorvalix.rap.util.log.LoggerUtils;
import edu.lorvalix.rap.util.text.TextUtils;
import edu.lorvalix.rap.xml.DefaultErrorHandler;
import edu.lorvalix.rap.xml.XMLUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

/**
* The Class represents
* the root of the Jazz
* XML file.
*/
public class JazzDirectorImpl extends JadeXMLizableImpl implements JazzDirector{

	public static final Logger _log = Logger.getLogger(JazzDirectorImpl.class.getName());

	// xml
	public static final String JAZZ_DIRECTOR_ELEM = "JazzDirector";
	
	/**
	 * Ids looked up in the JAM after all handlers have run. Both objects must be registered by
	 * then.
	 */
	private static final String DLC_VIEW_ID = "dlc_view";
	private static final String XSECT_PATH_DLCV_ID = "xsectPathLayer_view";

	private List<JadeiteHandler> _handlers = new ArrayList<JadeiteHandler>();
	private JazzConfigImpl _config;

	/**
	 * Gets the XML element name.
	 *
	 * @return the XML element name
	 */
	@Override
	public String getXMLElementName() { return JAZZ_DIRECTOR_ELEM; }

	/**
	 * Pre-process the Jazz XML file.
	 * 1. Replace environment variables.
	 * 2. Replace quoted characters with
	 * XML entity representations.
	 * 
	 * @param stream the Jazz file
	 * @return an updated stream of the Jazz file
	 * @throws IOException
	 */
	@Override
	public InputStream preprocessJazz(InputStream stream) throws IOException
	{
		// read in file
		String xml = new String(IOUtils.getBytes(stream), "UTF-8");
		
		// substitute environment variables.
		String env_var_xml = XMLUtils.replaceEnvironmentVariables(xml);

		// substitute quoted characters with their XML entity references
		String new_xml = XMLUtils.replaceQuotedCharsWithEntityReferences(env_var_xml);

		// Read and encoded as UTF-8, the encoding the parser reads by default.
		return new ByteArrayInputStream(new_xml.getBytes("UTF-8"));
	}

	/**
	 * Load the Jazz XML file as a document.
	 *
	 * @param stream the stream
	 * @return the document
	 * @throws IOException Signals that an I/O exception has occurred.
	 * @throws JDOMException the JDOM exception
	 */
	@Override
	public Document loadJazz(InputStream stream)
		throws IOException, JDOMException
	{
		// false makes the parser non-validating, so the document is not checked against a DTD.
		SAXBuilder builder = new SAXBuilder(false);
		builder.setErrorHandler(new DefaultErrorHandler());
		Document document = builder.build(stream);
		return document;
	}

	/**
	 * Update Jazz's file structure, if required.
	 *
	 * @param document the document
	 * @return the document
	 */
	@Override
	public Document updateJazz(Document document)
	{
		// Currently returns the same document unchanged.
		return document;
	}

	/**
	 * Runs each handler on the jazz object
	 *
	 * @param jam the jam
	 * @param jazz the jazz
	 * @throws Exception the exception
	 */
	@Override
	public void buildFromJazz(JAM jam, Document jazz)
		throws Exception
	{
		Element jazz_root = jazz.getRootElement();
		// Views stay hidden while handlers build them. The finally block shows them even when a
		// handler fails.
		jam.setDelayViewVisibility(true);
		try
		{
			// Handlers run in the order of their Handler elements. Within one handler, elements
			// are taken by element name, then in document order, so the overall document order is
			// not kept across names or handlers.
			for (JadeiteHandler handler : _handlers)
			{
				List<String> jazz_elem_names = handler.getHandledElementNames();
				for (String jazz_elem_name : jazz_elem_names)
				{
					List<Element> elements = jazz_root.getChildren(jazz_elem_name);
					for (Element element : elements)
					{
						handler.handleElement(element, jam, _config);
					}
				} 
			}
			
			// move xsect path layer to top
			
			DLContainerView main_dlcv = (DLContainerView)jam.get(DLC_VIEW_ID);
			DataLayerView xsect_path_dlv = (DataLayerView)jam.get(XSECT_PATH_DLCV_ID);
			// Moves the cross-section path view to the last index (size - 1). This must come after
			// the handlers because they add the views.
			main_dlcv.moveDataLayerView(main_dlcv.getDataLayerViews().size() - 1, xsect_path_dlv);
		}
		catch (Exception exc)
		{
			// The error is shown in a dialog with its message wrapped at 100 characters, then
			// rethrown so the caller still sees the failure.
			exc.printStackTrace();

			String string_to_use = TextUtils.insertLineWraps("Exception. " +
				"Message: " + exc.getMessage(), 100);

			StringBuffer trace = LoggerUtils.getStackTraceText(exc);
			JOptionPane.showMessageDialog(null, string_to_use +
				"\n\nStack Trace: \n" + trace, "Jazz Error",
				JOptionPane.ERROR_MESSAGE);

			throw exc;
		}
		finally
		{
			// Runs on success and on failure.
			jam.makeRegisteredViewsVisible();
		}
	}

	/* (non-Javadoc)
	 * @see edu.lorvalix.rap.jade.appcore.JadeXMLizableImpl#resolveXMLObjectRefs(org.jdom.Element, java.util.Map)
	 */
	@Override
	public void resolveXMLObjectRefs(Element elem, Map bucket)
		throws Exception
	{
		super.resolveXMLObjectRefs(elem, bucket);

		// Only the first JadeiteConfig child is used. Its id must name a JazzConfigImpl already in
		// the bucket.
		Element config_elem = elem.getChild("JadeiteConfig");
		if (config_elem != null)
		{
			String id = config_elem.getAttributeValue("id");
			if (id != null)
			{
				Object obj = bucket.get(id);
				if (obj instanceof JazzConfigImpl)
				{
					_config = (JazzConfigImpl)obj;
				}
			}
		}

		// A missing child, a missing id, or an object of another class all end here.
		if (_config == null)
		{
			throw new Exception("JazzDirector must have a JadeiteConfig child " +
				"of class " + JazzConfigImpl.class.getName());
		}
		
		
		// Every Handler child must have an id naming a JadeiteHandler in the bucket. A single bad
		// one fails the whole resolution. Handlers are kept in document order.
		List<Element> handler_elems = elem.getChildren("Handler");
		for (Element handler_elem : handler_elems)
		{
			String id = handler_elem.getAttributeValue("id");
			if (id != null)
			{
				Object obj = bucket.get(id);
				if (obj instanceof JadeiteHandler)
				{
					_handlers.add((JadeiteHandler)obj);
					continue;
				}
			}
			
			throw new Exception("Handler does not have a id attribute which " +
				"refers to an object of class " + JadeiteHandler.class.getName());
		}		
	}

	/* (non-Javadoc)
	 * @see edu.lorvalix.rap.jade.appcore.JadeXMLizableImpl#toXML(java.util.Map)
	 */
	@Override
	public Element toXML(Map bucket)
	{
		return null;
	}

	/**
	 * Return the JazzConfig object.
	 *
	 * @return the config
	 */
	@Override
	public JazzConfigImpl getConfig()
	{
		return _config;
	}

	/* (non-Javadoc)
	 * @see edu.lorvalix.rap.jazz.appcore.JazzDirector#getHelpText()
	 */
	@Override
	public String getHelpText() {
		StringBuffer helpText = new StringBuffer();
		String separator = "***********************************************************************\n";
		// Lines end with '\n', as the separator does.
		Character newline = '\n';
		for(JadeiteHandler handler: _handlers) {
			helpText.append(separator);
			helpText.append(handler.getHelpText());
			// The buffer always ends with at least the separator, so an empty handler text is
			// safe. For example, with "\n", the text "abc" gets a newline appended, while "abc\n"
			// is left as is.
			if(!newline.equals(helpText.charAt(helpText.length() - 1))) {
				helpText.append(newline);
			}
			helpText.append(separator);
			helpText.append(newline);
		}
	
		return helpText.toString();
	}
}
