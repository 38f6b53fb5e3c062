/*
 * Walks a units XML document depth-first and feeds each AtomicUnit, Unit and UnitCategory element
 * it reaches, in document order, into a UnitManager. The constructor parses the document and
 * places the cursor on the first such element. hasNext(), getElementName(), getAttributes(),
 * getElementChildren() and next() then act as a forward-only cursor over those elements, and all
 * other elements are passed through. readUnits() drives that cursor to the end. It builds each
 * element's object, and when a creation throws it logs a warning and moves on. _parser is created
 * in readUnits() and must exist before createUnit() or createUnitCategory() runs.
 */
package edu.lorvalix.rap.xml;

import edu.lorvalix.rap.util.formula.FormulaException;
import edu.lorvalix.rap.util.formula.FormulaParser;
import edu.lorvalix.rap.util.unit.AtomicUnit;
import edu.lorvalix.rap.util.unit.AtomicUnitType;
import edu.lorvalix.rap.util.unit.Conversion;
import edu.lorvalix.rap.util.unit.Unit;
import edu.lorvalix.rap.util.unit.UnitCategory;
import edu.lorvalix.rap.util.unit.UnitFormulaStruct;
import edu.lorvalix.rap.util.unit.UnitFormulaStructFactory;
import edu.lorvalix.rap.util.unit.UnitManager;
import edu.lorvalix.rap.util.unit.UnitType;

import java.lang.reflect.Constructor;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

public class UnitsXmlReader {
    private static final Logger _log = Logger.getLogger(UnitsXmlReader.class.getName());

    public static final String ALTERNATE_SYMBOL_ELMT = "AlternateSymbol";
    public static final String ASSOCIATED_CATEGORY_ELMT = "AssociatedCategory";
    public static final String AU_ELMT = "AtomicUnit";
    public static final String UNIT_ELMT = "Unit";
    public static final String UNIT_CATEG_ELMT = "UnitCategory";

    public static final String NAME_ATTR = "name";
    public static final String SYMBOL_ATTR = "symbol";
    public static final String TYPE_ATTR = "type";
    public static final String DEF_ATTR = "definition";
    public static final String CONVERSION_CLASS_ATTR =
            "conversionClassName";

    /** scope attribute of association element. */
    public static final String SCOPE_ATTR = "scope";

    /**
     * Names of the elements the cursor stops on. Every other element is only descended through, so
     * AlternateSymbol and AssociatedCategory children are reached only through
     * getElementChildren().
     */
    private static Set _targetElmtNames = new HashSet();

    static {
        _targetElmtNames.add(AU_ELMT);
        _targetElmtNames.add(UNIT_ELMT);
        _targetElmtNames.add(UNIT_CATEG_ELMT);
    }

    /**
     * The element the cursor is on. It is null only until the constructor places the cursor.
     */
    private Element _currentElmt;

    /** Holds the attributes of _currentElmt. */
    private Map _currAttributes = new HashMap();

    /**
     * Starts true and turns false once the walk runs past the last element of the document. It
     * never becomes true again.
     */
    private boolean _hasNext = true;

    private URL _fileURL;

    /**
     * Created by each readUnits() call with a factory bound to that call's manager. _fStruct holds
     * the most recent parse result and is overwritten by each formula parse.
     */
    private FormulaParser _parser;
    private UnitFormulaStruct _fStruct;

    /**
     * Parsing is non-validating. If the document holds no target element, hasNext() is false right
     * after construction and readUnits() does nothing.
     */
    public UnitsXmlReader(URL fileURL) throws Exception {
        _fileURL = fileURL;
        SAXBuilder builder = new SAXBuilder(false);
        Document doc = builder.build(_fileURL);
        Element rootElement = doc.getRootElement();
        readElement(rootElement);
    }

    /**
     * JDOM returns the direct children with that name, and the list may be empty. Null is returned
     * only when there is no current element.
     */
    public List /*Element*/ getElementChildren(String childElmtName) {
        return (null != _currentElmt)
                ? _currentElmt.getChildren(childElmtName) : null;
    }

    public String getElementName() {
        return (null != _currentElmt) ? _currentElmt.getName() : null;
    }

    /**
     * Returns the same map instance every time. next() clears and refills it, so a caller that
     * keeps the map sees the next element's attributes.
     */
    public Map getAttributes() {
        return _currAttributes;
    }

    public boolean hasNext() {
        return _hasNext;
    }

    /**
     * The search starts at the current element itself, so its descendants come before its
     * following siblings. A target element nested inside another target is therefore visited right
     * after its ancestor.
     */
    public void next() throws Exception {
        readNextElement(_currentElmt);
    }

    /**
     * Recursive step of the walk. A null element means the document is exhausted, a target element
     * becomes current, and any other element is skipped by moving to its pre-order successor.
     */
    private void readElement(Element elmt) throws Exception {
        if (null == elmt) {
            _hasNext = false;
            return;
        }

        if (isTargetElement(elmt)) {
            setCurrentElement(elmt);
        } else {
            readNextElement(elmt);
        }
    }

    private void readNextElement(Element elmt) throws Exception {
        readElement(getNext(elmt));
    }

    /**
     * Pre-order successor: the first child if there is one, otherwise the next sibling of this
     * element or of its nearest ancestor that has one. Example: for root R with children A
     * (holding a) and B, the order is R, A, a, B, then null.
     */
    private Element getNext(Element elmt) {
        List children = elmt.getChildren();

        if (children.size() > 0) {
            return (Element) children.get(0);
        } else {
            return getNextPeer(elmt);
        }
    }

    private boolean isTargetElement(Element elmt) {
        return _targetElmtNames.contains(elmt.getName());
    }

    /** Sets _currentElmt and _currAttributes. */
    private void setCurrentElement(Element elmt) {
        _currentElmt = elmt;
        _currAttributes.clear();

        if (null == _currentElmt) {
            return;
        }

        Attribute thisAttr = null;
        List attributes = _currentElmt.getAttributes();
        Iterator attrIter = attributes.iterator();

        while (attrIter.hasNext()) {
            thisAttr = (Attribute) attrIter.next();
            _currAttributes.put(thisAttr.getName(), thisAttr.getValue());
        }
    }

    /**
     * Climbs until an ancestor has a following sibling. It returns null once the climb reaches the
     * root, which has no parent element, and this ends the walk.
     */
    private Element getNextPeer(Element elmt) {
        Element peer = null;
        Element parent = elmt.getParentElement();

        if (null != parent) {
            List children = parent.getChildren();
            int index = children.indexOf(elmt);

            if (children.size() > (index + 1)) {
                peer = (Element) children.get(index + 1);
            } else {
                peer = getNextPeer(parent);
            }
        }

        return peer;
    }

    /** Reads all units from this UnitsXmlReader into the given UnitManager. */
    public void readUnits(UnitManager manager) throws Exception {
        _parser = new FormulaParser(new UnitFormulaStructFactory(manager));

        // Each element is handled inside its own try, so a failure in one element only logs a
        // warning. next() runs outside that try, so an exception while advancing ends the whole
        // read.
        while (hasNext()) {
            String elmtName = getElementName();
            Map attributes = getAttributes();

            try {
                if (elmtName.equals(UNIT_ELMT)) {
                    createUnit((String) attributes.get(NAME_ATTR),
                            (String) attributes.get(SYMBOL_ATTR),
                            (String) attributes.get(DEF_ATTR),
                            (String) attributes.get(CONVERSION_CLASS_ATTR),
                            getElementChildren(ALTERNATE_SYMBOL_ELMT),
                            getElementChildren(ASSOCIATED_CATEGORY_ELMT),
                            manager);
                } else if (elmtName.equals(AU_ELMT)) {
                    // An atomic unit is built directly from its symbol, name and type attributes,
                    // and no formula is parsed.
                    manager.addAtomicUnit(new AtomicUnit(
                            (String) attributes.get(SYMBOL_ATTR),
                            (String) attributes.get(NAME_ATTR),
                            new AtomicUnitType(
                                    (String) attributes.get(TYPE_ATTR))));
                } else if (elmtName.equals(UNIT_CATEG_ELMT)) {
                    createUnitCategory((String) attributes.get(NAME_ATTR),
                            (String) attributes.get(SYMBOL_ATTR),
                            (String) attributes.get(DEF_ATTR), manager);
                }
            } catch (Exception e) {
                _log.warning(
                        "UnitManager.loadUnitsFromXml: Unit '" + elmtName + "' could not be loaded: "
                        + e);
            }

            next();
        }
    }

    /** Creates a Unit from the given formula, or updates the existing Unit with
     * the given primary symbol, then registers its alternate symbols, name and
     * category associations with the UnitManager.
     */
    private Unit createUnit(String name, String primarySymbol,
            String formula, String conversionClassName,
            List alternateSymbolElmts, List assocCategoryElmts,
            UnitManager manager) throws FormulaException {
        // If the unit exists, its associate categories and alternate symbols might need to augmented
        // or their conversion class replaced.

        Unit unit = null;
        Conversion customConversion = null;

        // A blank or missing class name means no custom conversion. The class needs a public
        // no-argument constructor. If loading, construction or the cast fails, only a warning is
        // logged, and the unit is still created or updated without the custom conversion.
        if ((null != conversionClassName) &&
                (conversionClassName.trim().length() > 0)) {
            try {
                Class conversionClass = Class.forName(conversionClassName);
                Constructor conversionCtor = conversionClass.getConstructor();
                customConversion = (Conversion) conversionCtor.newInstance();
            } catch (Exception e) {
                _log.warning(
                        "UnitManager.createUnit: exception assigning custom Conversion class to Unit "
                        + primarySymbol + ": " + e);
            }
        }

        // Lookup is by primary symbol. For an existing unit the definition formula is ignored and
        // only its conversion may be replaced. The alternate symbols, name and category
        // associations below are still applied to it.
        unit = manager.getUnit(primarySymbol);

        if (unit != null) {
            // just in case conversion class needs to be replaced
            if (customConversion != null) {
                unit.setConversion(customConversion);
            }
        } else {
            // Unit is being defined
            _fStruct = (UnitFormulaStruct) _parser.parse(formula);

            // this is the conversion set by the XML file
            if (null != customConversion) {
                _fStruct.setConversion(customConversion);
            }

            // The custom conversion is placed on the parsed structure before resolve(), which is
            // where the Unit is produced, so the new unit carries it from the start.
            unit = (Unit) _fStruct.resolve(null);

            // the resolved unit's symbol is replaced by the primary symbol
            unit.setSymbol(primarySymbol);

            manager.addUnit(unit);
        }

        if (alternateSymbolElmts != null) {
            for (Object alternateSymbolElmt : alternateSymbolElmts) {
                String alternateSymbol = ((Element) alternateSymbolElmt).getText().trim();
                manager.addAlternateUnitSymbol(primarySymbol, alternateSymbol);
            }
        }

        // A missing name attribute leaves the unit's current name unchanged, for new and existing
        // units alike.
        if (name != null) {
            unit.setName(name);
        }

        // associate to categories
        if (assocCategoryElmts != null) {
            for (Object assocCategoryElmt : assocCategoryElmts) {
                Element assocCategElmt = (Element) assocCategoryElmt;
                String categorySymbol = assocCategElmt.getText().trim();
                // Only the exact value inclusive passes true. Any other scope, including a missing
                // attribute, passes false.
                String scope = assocCategElmt.getAttributeValue("scope");
                manager.associate(unit, categorySymbol,
                        "inclusive".equals(scope));
            }
        }

        return unit;
    }

    /** Creates a new UnitCategory and adds it to the UnitManager. */
    private UnitCategory createUnitCategory(String name, String symbol,
            String formula, UnitManager manager) throws FormulaException {
        // The category's only unit type comes from the unit its formula resolves to. Its name and
        // symbol come from the element's attributes, not from that unit.
        _fStruct = (UnitFormulaStruct) _parser.parse(formula);

        // Use name and symbol at XML location
        Unit result = (Unit) _fStruct.resolve(null);
        UnitCategory category = new UnitCategory(name, symbol,
                new UnitType[] { result.getUnitType() });
        manager.addUnitCategory(category);

        return category;
    }
}
