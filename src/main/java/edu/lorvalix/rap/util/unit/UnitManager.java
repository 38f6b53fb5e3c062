package edu.lorvalix.rap.util.unit;

import edu.lorvalix.rap.util.log.RapLogLevel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

/**
 * Registry of atomic units, units, unit categories and alternate symbols. Every add keeps the
 * first entry for a symbol and ignores later ones.
 */
public class UnitManager {
    private static final Logger _log =
        Logger.getLogger(UnitManager.class.getName());

    public static final String INCLUSIVE_SCOPE = "inclusive";
    public static final String EXCLUSIVE_SCOPE = "exclusive";

    private Map    _unitCategories       = new HashMap(); // key=ucSymbol
    private Map    _categToUnitsExclusive = new HashMap(); // key=ucSymbol
    private Map    _categToUnitsInclusive = new HashMap(); // key=ucSymbol
    private Set    _unitTypes            = new HashSet();
    private Map    _atomicUnits          = new HashMap(); // key=auSymbol
    private Map    _atomicUnitTypes      = new HashMap(); // key=AtomicUnitType
    private Map    _units                = new HashMap(); // key=unitSymbol
    private Map    _unitSymbols          = new HashMap(); // key=altSymbol,
                                                          //     value=unitSymbol

    // singleton instance
    private static UnitManager _singletonInstance = null;
    /**
     * Returns the most recently constructed UnitManager, because the constructor replaces the
     * singleton. A default manager is built only if none exists yet.
     */
    public static UnitManager getInstance() {
        // lazy initialization
        if (_singletonInstance == null) {
            _singletonInstance = new UnitManager();
        }
        return _singletonInstance;
    }

    /** Construct a UnitManager containing only the standard units listed as
      * the defaults by the <code>getDefaults()</code> methods of
      * <code>{@link AtomicUnit}</code>, <code>{@link Unit}</code>
      * and <code>{@link UnitCategory}</code>.
      */
    public UnitManager() {
        // Atomic units are loaded first. Each one also registers a Unit under its symbol, so it
        // wins over a default Unit with the same symbol.
        Iterator atomicIter = AtomicUnit.getDefaults().iterator();
        while (atomicIter.hasNext()) {
            addAtomicUnit( (AtomicUnit) atomicIter.next() );
        }
        Iterator unitIter = Unit.getDefaults().iterator();
        while (unitIter.hasNext()) {
            addUnit( (Unit) unitIter.next() );
        }
        Iterator categoryIter = UnitCategory.getDefaults().iterator();
        while (categoryIter.hasNext()) {
            addUnitCategory( (UnitCategory) categoryIter.next() );
        }
        // Every construction replaces the singleton, so getInstance afterwards returns this
        // manager.
        if ( _singletonInstance != null ) {
          _log.log(RapLogLevel.DVLPR_WARNING,
                   "Replacing singleton UnitManager with a new one from XML.");
        }
        _singletonInstance = this;
    }

    public void addAlternateUnitSymbol(String primarySymbol,
                                       String alternateSymbol) {
        // todo - prevent conflicts with existing symbols
        _unitSymbols.put(alternateSymbol, primarySymbol);
    }

    public void addAtomicUnit(AtomicUnit au) {
        if ( _atomicUnits.containsKey(au.getSymbol()) ) {
            _log.log(RapLogLevel.METHOD_DETAIL,
                     "UnitManager.addAtomicUnit: AtomicUnit with symbol '" +
                     au.getSymbol() +
                     "' is already managed as AtomicUnit '"+au.getName()+"'.");
            return;
        }
        _atomicUnits.put(au.getSymbol(), au);
        // Keyed by type, so a second atomic unit of an already-known type replaces this entry.
        _atomicUnitTypes.put(au.getType(), au);
        // all AtomicUnit's become Unit's.
        Unit unit = new Unit(au);
        // If a Unit already holds this symbol, addUnit ignores the new one.
        addUnit(unit);
    }

    public void addUnit(Unit u) {
        if ( _units.containsKey(u.getSymbol()) ) {
            _log.log(RapLogLevel.METHOD_DETAIL,
                     "UnitManager.addUnit: Unit with symbol '" +
                     u.getSymbol() +
                     "' is already managed as Unit '" + u.getName() + "'.");
            return;
        }
        _units.put(u.getSymbol(), u);
        _unitTypes.add(u.getUnitType());
    }

    public void addUnitCategory(UnitCategory uc) {
        if ( _unitCategories.containsKey(uc.getSymbol()) ) {
            _log.log(RapLogLevel.METHOD_DETAIL,
                     "UnitManager.addUnitCategory: UnitCategory with "
                     + "symbol '" + uc.getSymbol() +
                     "' is already managed as UnitCategory '"+uc.getName()+"'.");
            return;
        }
        _unitCategories.put(uc.getSymbol(), uc);
    }

    /**
      * Get a List of the alternate symbols for the <code>Unit</code>
      * with the <code>primarySymbol</code>.
      */
    public List getAlternateUnitSymbols(String primarySymbol) {

        List retList = new ArrayList();
        Map.Entry entry = null;
        for ( Iterator i = _unitSymbols.entrySet().iterator(); i.hasNext(); ) {
            entry = (Map.Entry)i.next();
            if ( ( (String) entry.getValue() ).equals(primarySymbol) ) {
                retList.add( (String) entry.getKey() );
            }
        }
        return retList;
    }

    /*
      <p>Associate a <code>Unit</code> with a UnitCategory symbol given a flag
      to operate in inclusive or exclusive mode.</p>
      <p>
      In inclusive mode, the <code>Unit</code> is only associated with
      the <code>UnitCategory</code>.
      </p>
      <p>
      In exclusive mode, the <code>Unit</code> is declared as the only
      <code>Unit</code> of its type available for use by the
      <code>UnitCategory</code>.
      </p>
      <p>
      In the default case, there is no explicit association between each
      <code>Unit</code> and <code>UnitCategory</code>.  In this case
      <code>UnitCategory</code>s refer to <code>UnitType</code>s and use
      by reference all <code>Unit</code>s of that matching <code>UnitType</code>.
      </p>

      @param unit The Unit to associate.
      @param unitCategorySymbol The symbol for the <code>UnitCategory</code>
                                to which the <code>Unit</code> will be
                                associated.
      @param isInclusive true = include, false = exclude
      @return true if the unitCategorySymbol is a valid UnitCategory,
                   false otherwise.
    */
    public boolean associate(Unit unit, String unitCategorySymbol,
                             boolean isInclusive) {

        if ( null == getUnitCategory(unitCategorySymbol) ){
            _log.log(RapLogLevel.DVLPR_WARNING,
                     "UnitManager.associate: no UnitCategory exists with "+
                     "symbol " + unitCategorySymbol);
            return false;
        }
        // A list is created on first use. Associating the same unit twice adds it twice.
        Map appropriateMap = isInclusive?_categToUnitsInclusive:_categToUnitsExclusive;
        List unitsList = (List)appropriateMap.get(unitCategorySymbol);
        if ( null == unitsList ){
            unitsList = new ArrayList();
        }
        unitsList.add(unit);
        appropriateMap.put(unitCategorySymbol, unitsList);
        return true;
    }

    public Unit[] getAssociatedUnits(Unit unit) {
        Set associatedUnits = new HashSet();

        Unit[] sharedTypeUnits = getUnits(unit.getUnitType());
        associatedUnits.addAll(Arrays.asList(sharedTypeUnits));

        UnitCategory category = getUnitCategory(unit);
        if (category != null) {
            Unit[] sharedCategUnits = getUnits(category);
            // If the unit is exclusive to its category, the same-type units are dropped and only
            // the category's own units are returned.
            if ( isExclusive(unit,category) ){
                associatedUnits.clear();
            }
            associatedUnits.addAll(Arrays.asList(sharedCategUnits));
        }
        // The Set removes units found both by type and by category.
        return (Unit[])associatedUnits.toArray(new Unit[0]);
    }

    public AtomicUnit getAtomicUnit(String symbol) {
        return (AtomicUnit) _atomicUnits.get(symbol);
    }

    public AtomicUnit[] getAtomicUnits() {
        return (AtomicUnit[])_atomicUnits.values().toArray(new AtomicUnit[0]);
    }

    public AtomicUnitType[] getAtomicUnitTypes() {
        return (AtomicUnitType[])_atomicUnitTypes.keySet().toArray(new AtomicUnitType[0]);
    }

    public Unit[] getUnits() {
        return (Unit[])_units.values().toArray(new Unit[0]);
    }

    public Unit[] getUnits(UnitCategory uc) {
        if ( uc == null ) {
            _log.warning(
                "UnitManager.getUnits(UnitCategory) received a null " +
                "UnitCategory; returning Unit[0].");
            return new Unit[0];
        }
        List retUnits = new ArrayList();
        // Inclusive and exclusive associations are both returned, inclusive ones first.
        List inclusiveList = (List)_categToUnitsInclusive.get(uc.getSymbol());
        List exclusiveList = (List)_categToUnitsExclusive.get(uc.getSymbol());
        if ( null != inclusiveList){
            retUnits.addAll(inclusiveList);
        }
        if ( null != exclusiveList ){
            retUnits.addAll(exclusiveList);
        }
        // todo - need to remove any unit from the above retUnits if it is
        // part of another category of the same type AND declared exclusive to
        // that category
        return (Unit[])retUnits.toArray(new Unit[0]);
    }

    public Unit[] getUnits(UnitType unitType) {
        if ( unitType == null ) {
            _log.warning(
                "UnitManager.getUnits(UnitType) received a null UnitType; " +
                "returning Unit[0].");
            return new Unit[0];
        }

        List retUnits = new ArrayList();
        Map.Entry entry = null;
        for ( Iterator i = _units.entrySet().iterator(); i.hasNext(); ) {
            entry = (Map.Entry)i.next();
            Unit unit = (Unit)entry.getValue();
            if ( unit.getUnitType().equals(unitType) ) {
                retUnits.add(unit);
            }
        }

        // Units declared exclusive to any category that covers this type are removed from the
        // type-wide list.
        UnitCategory[] typedCategories = getUnitCategories(unitType);
        List excludedUnits = new ArrayList();
        for (int typeIdx = 0; typeIdx < typedCategories.length; typeIdx++) {
            List theseExcludedUnits = (List)_categToUnitsExclusive.get(
                typedCategories[typeIdx].getSymbol());
            if ( null != theseExcludedUnits ) {
                excludedUnits.addAll(theseExcludedUnits);
            }
        }
        if ( !excludedUnits.isEmpty() ) {
            retUnits.removeAll(excludedUnits);
        }
        return (Unit[])retUnits.toArray(new Unit[0]);
    }

    public Unit getUnit(String symbol) {
        // to check if the symbol is an alternate symbol for the Unit
        if (_unitSymbols.containsKey(symbol)) {
            symbol = (String) _unitSymbols.get(symbol);
        }
        return (Unit)_units.get(symbol);
    }

    public UnitCategory getUnitCategory(String categorySymbol) {
        return (UnitCategory)_unitCategories.get(categorySymbol);
    }

    public UnitCategory[] getUnitCategories() {
        return (UnitCategory[])_unitCategories.values().toArray(new UnitCategory[0]);
    }

    public UnitCategory[] getUnitCategories(UnitType unitType) {
        List retList = new ArrayList();
        for ( Iterator i = _unitCategories.values().iterator(); i.hasNext(); ) {
            UnitCategory thisCategory = (UnitCategory)i.next();
            List categTypes = Arrays.asList(thisCategory.getTypes());
            if ( categTypes.contains(unitType) ) {
                retList.add(thisCategory);
            }
        }
        return (UnitCategory[])retList.toArray(new UnitCategory[0]);
    }

    public UnitCategory getUnitCategory(Unit unit) {
        // to check if the Unit has an explicit association with
        // a UnitCategory
        Map.Entry entry = null;
        // Inclusive associations are checked before exclusive ones. Within each map, HashMap order
        // decides which category wins when a unit is in several.
        for ( Iterator i = _categToUnitsInclusive.entrySet().iterator();
              i.hasNext(); ) {
            entry = (Map.Entry)i.next();
            String categSymbol = (String)entry.getKey();
            List units = (List)entry.getValue();
            if ( units.contains(unit) ){
                return getUnitCategory(categSymbol);
            }
        }
        for ( Iterator i = _categToUnitsExclusive.entrySet().iterator();
              i.hasNext(); ) {
            entry = (Map.Entry)i.next();
            String categSymbol = (String)entry.getKey();
            List units = (List)entry.getValue();
            if ( units.contains(unit) ){
                return getUnitCategory(categSymbol);
            }
        }
        // default behaviour; there is no automatic assigning of Units to
        // UnitCategories however any Unit explicitly assigned to a
        // UnitCategory is returned by this method.
        return null;
    }

    public UnitType[] getUnitTypes() {
        return (UnitType[])_unitTypes.toArray(new UnitType[0]);
    }

    public boolean isExclusive(Unit unit, UnitCategory category){
        // False when the category has no exclusive list at all.
        List exclusiveUnits = (List)_categToUnitsExclusive.get(category.getSymbol());
        return null != exclusiveUnits && exclusiveUnits.contains(unit);
    }
}
