package edu.lorvalix.rap.xml;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Namespace;
import org.jdom.Verifier;
import org.jdom.input.SAXBuilder;

/**
 * Static utility class for utility methods related to JDOM
 * documents and XML data.
 */
public class JDOMUtils {

    public static String stripNonXMLCharacters(String str) {
        StringBuilder content = new StringBuilder();
        int len = str.length();

        for (int i = 0; i < len; ++i) {
            char ch = str.charAt(i);
            if ( Verifier.isXMLCharacter(ch)) {
                content.append(ch);
            }
        }
        return content.toString();
    }


    public static List getReqdChildrenElements(Element parent,
                                               String childrenElementName) throws
        InvalidXMLException {
        List elems = parent.getChildren(childrenElementName);
        if (elems.size() == 0) {
            throw new InvalidXMLException("The Element " + parent.getName() +
                                          " requires one or more child elements of type " +
                                          childrenElementName + ".");
        }
        return elems;
    }


    public static Element getReqdChildElement(Element parent, String
											childElementName) throws
	InvalidXMLException {
		Element child = null;

		if ((child = parent.getChild(childElementName)) == null) {
			throw new InvalidXMLException("The Element " + parent.getName() +
			" requires one child element of type " + childElementName + ".");
		}

		return child;
	}

	/**
	 * Get an <code>Element</code> that is a child of the parent <code>Element</code>
	 * or one of its children (recursively) if it exists.
	 * 
	 * The search is depth-first: each child is checked, then its own children are
	 * searched, before moving on to the next child.
	 * 
	 * If the namespace is null, elements of <code>name</code> in any namespace match.
	 * 
	 * @param parent         	parent of the Element to search for 
	 * @param name        		the name of the Element to search for
	 * @param namespace 		the namespace of the Element to search for
	 * 
	 * @return The child Element if it exists as either a direct child of the caller or a child
	 *         (recursively) of the caller.  If not found, returns null.
	 */
	public static Element getChildElement(Element parent, String name, Namespace namespace) {
		List<Element> children = parent.getChildren();
		Element match = null;

		for (Element child : children) {
			if ((child.getName().equals(name)) && (namespace == null || child.getNamespace().equals(namespace))){
				return child;
			} else {
				match = JDOMUtils.getChildElement(child, name, namespace);

				if (match != null) {
					return match;
				}
			}
		}

		return null;
	}

    public static Attribute getReqdAttribute(Element parent,
                                             String attributeName) throws
        InvalidXMLException {
        Attribute child = null;
        if ( (child = parent.getAttribute(attributeName)) == null) {
            throw new InvalidXMLException("The Element " + parent.getName() +
                                          " requires an attribute named '" +
                                          attributeName + "'.");
        }
        return child;
    }


    public static Element loadElementFromFile(String fileName) throws Exception {

        InputStream is = new BufferedInputStream(JDOMUtils.class.getClassLoader().
                                                 getResourceAsStream(fileName));
        SAXBuilder builder = new SAXBuilder(false);

        Document doc;
        try {
            doc = builder.build(is);
        } finally {
            is.close();
        }
        return doc.getRootElement();

    }

    public static Element buildRootElement(String xml) throws JDOMException,
        IOException {

        Reader reader = new BufferedReader(new StringReader(xml));

        SAXBuilder builder = new SAXBuilder(false);
        // external entities are not resolved
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

        Document doc = builder.build(reader);

        reader.close();

        return doc.getRootElement();
    }



    /**
     * Returns an element's children and its deep children.  This method calls itself recursivley.
     * This method uses a new ArrayList to contain the child elements
     *
     * @param element
     * @return all the child elements for the given element.  The caller can alter the list
     */
    public static List<Element> getDeepChildren(Element element) {
        List<Element> allChildren = new ArrayList<Element>(element.getChildren());
        for (Object child : element.getChildren()) {
            allChildren.addAll(getDeepChildren((Element) child));
        }
        return allChildren;
    }


    public static Element buildRootElement(InputStream inputStream) throws
        JDOMException, IOException {

        Reader reader = new BufferedReader(new InputStreamReader(inputStream));

        SAXBuilder builder = new SAXBuilder(false);
        // external entities are not resolved
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

        Document doc = builder.build(reader);

        reader.close();

        return doc.getRootElement();
    }

}
