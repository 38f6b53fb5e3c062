package edu.lorvalix.rap.util.viewConfig;

import edu.lorvalix.rap.util.misc.EqualsUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * ConfigSetting group. The basic unit of the ViewConfig
 * model is the {@link ConfigSetting}. {@link ConfigSetting}s can be collected together
 * into groups (i.e., {@link CSGroup}s), which can be nested. A {@link CSGroup} has an id, 
 * a name and a label.
 */
public abstract class CSGroup {
    /**
     * Return constant representing an 'obviously' non-blocking status 
     */
    public static int NON_BLOCKING = 0;

    /**
     * 
     * Return constant representing an 'obviously' blocking status 
     */
    public static int BLOCKING = 99;

    /**
     * Shared by generateId. Generated ids are never checked for uniqueness.
     */
    private static final Random RANDOM = new Random();

    // id of this group.
    private String _id;
    // name of this group. Does not have to be globally unique.
    private String _name;
    // true if this group should be displayed for configuration.
    // false otherwise. (these groups are used so that typed
    // settings can be derived)
    private boolean _isVisible = true;
    // used to display when showing this group.
    private String _label;
    // store _cachedCSGroup for reverts
    protected CSGroup _cachedCSGroup;
    // config setting groups associated with this group.
    protected List<CSGroup> _csGroups = new ArrayList<CSGroup>();
    // config settings associated with this group.
    protected Map<String, ConfigSetting> _configSettingsMap = new LinkedHashMap<String, ConfigSetting>();

    //This is a common enough Setting that we abstract it out
    public static final String TRANSPARENCY_CS_ID = "cs_transparency";

    /**
     * Default constructor.
     */
    public CSGroup()
	throws ConfigException {
	super();
	// A random id; subclasses such as AxisCSGroup overwrite it with setId.
	this.setId(this.generateId());
    }

    public CSGroup(CSGroup other) 
	throws ConfigException {

	this.setId(other.getId());
	this.setName(other.getName());
	this.setLabel(other.getLabel());

	_configSettingsMap.clear();
	List<ConfigSetting> otherSettingsShallow = other.getConfigSettings(false);
	ConfigSetting thisConfigSetting = null;
	for (ConfigSetting otherSetting : otherSettingsShallow) {
	    thisConfigSetting = otherSetting;
	    // Each setting is cloned, so edits to this copy do not reach the source group.
	    this.addConfigSetting((ConfigSetting)thisConfigSetting.clone());
	}

	_csGroups.clear();
	List<CSGroup> otherGroups = other.getCSGroups();
	CSGroup thisGroup = null;
	for (CSGroup otherGroup : otherGroups) {
	    thisGroup = otherGroup;
	    // Child groups are cloned as well. addCSGroup replaces any earlier child with the same
	    // name.
	    this.addCSGroup((CSGroup)thisGroup.clone());
	}
	// the cached state of other represents this instance's current state,
	// and whatever other's cached state was is now this one's.
	this.setCachedState(other._cachedCSGroup);  // careful of infinite recursion here
    }


    public void addConfigSetting(ConfigSetting cs) {
	// Keyed by id. A setting with an id already present replaces the old one but keeps its
	// original position in the LinkedHashMap.
	_configSettingsMap.put(cs.getId(), cs);
    }

    /**
     * If the name of a {@link CSGroup} added to this object
     * is the same, the latter overwrites the former.
     */
    public void addCSGroup(CSGroup csg) {
	// prevent from associating this object with itself.
	if (csg == this) { return ; }
	// Only this method locks _csGroups; the other readers and writers of the list do not.
	synchronized (_csGroups) {
	    //check for adding a csg that's already in the list. if it is, remove it first.
	    CSGroup existingGroup = null;
	    List<CSGroup> list = _csGroups;
	    for (CSGroup _csGroup : list) {
		existingGroup = _csGroup;
		// Matching is by name, not id. A child with a null name throws NullPointerException here.
		if (existingGroup.getName().equals(csg.getName())) {
		    break;
		}
		existingGroup = null;
	    }
	    if (null != existingGroup) { _csGroups.remove(existingGroup); }
	    // A replacement is appended at the end, so the replaced group's position changes.
	    _csGroups.add(csg);
	}
    }

    /**
     * Rather than recursively gathering current instance state of all child groups, cache the ones
     * we care about.
     */
    public final void cacheState() {
	// clone() is abstract, so the subclass copy runs. A null result leaves the cache null, and
	// revert then fails.
	CSGroup clonedCSGroup = (CSGroup)clone();
	setCachedState(clonedCSGroup);
    }

    /**
     * Clear the state associated with this object.
     */
    public void clear() {
	this.setId(null);
	this.setName(null);
	this.setLabel(null);
	_configSettingsMap.clear();
	_csGroups.clear();
    }

    public final void commit() throws ConfigException {
	commit(null);
    }

    /**
     * Commit changes to the state of this group. On validation failure the
     * cached state is restored.
     */
    public final void commit(String configSettingId) throws ConfigException {
	try {
	    // On failure the last cached state is restored and a ConfigException is thrown; other
	    // exceptions are wrapped. The state is re-cached only after success.
	    validate(configSettingId);
	}
	catch (ConfigException ce) {
	    revert();
	    throw ce;
	}
	catch (Exception e) {
	    e.printStackTrace();
	    revert();
	    throw new ConfigException("Commit failed with unknown exception", e);
	}
	// cache the validated state so later reverts go back to it.
	cacheState();
    }

    /**
     * Return true if the provided id matches a {@link ConfigSetting} held
     * directly by this group.
     */
    public boolean contains(String configSettingId) {
	return _configSettingsMap.containsKey(configSettingId);
    }

    /**
     * Visit all descendant {@link CSGroup}s and find the most severe 
     * 'blocking' status. The default implementation takes the highest
     * value among its descendants, or if there are none, returns {@link #NON_BLOCKING}
     */
    public int getBlockingStatus() {
	// The status only rises. For example, children with 0 and 99 give 99, and a group with no
	// children gives NON_BLOCKING.
	int status = CSGroup.NON_BLOCKING;
	List<CSGroup> childCSGs = getCSGroups();
	int thisStatus;
	for (CSGroup childCSG : childCSGs) {
	    thisStatus = childCSG.getBlockingStatus();
	    if (thisStatus > status) {
		status = thisStatus;
	    }
	}
	return status;
    }

    /**
     * Return the ConfigSetting associated with the given id. The default
     * search depth is 'deep' (i.e., will search the entire {@link CSGroup} hierarchy).
     */
    public ConfigSetting getConfigSetting(String csId) {
	// by default search all child configsettings as well.
	return getConfigSetting(csId, true);
    }

    /**
     * Return the ConfigSetting associated with the given id
     */
    public ConfigSetting getConfigSetting(String csId, boolean deep) {
	ConfigSetting ret = null;
	// Direct settings take precedence over settings held in child groups.
	if (_configSettingsMap.containsKey(csId)) {
	    ret = _configSettingsMap.get(csId);
	}
	if (!deep) { return ret ; }

	if (null == ret) {
	    CSGroup csGroup;
	    for (Iterator iterator = this.getCSGroups().iterator(); iterator.hasNext();) {
		csGroup = (CSGroup)iterator.next();
		// Depth-first search in child order; the first match wins.
		ret = csGroup.getConfigSetting(csId, deep);
		if (null != ret) {
		    break;
		}
	    }
	}
	return ret;
    }

    /**
     * Return all the {@link ConfigSetting}s associated with this group. The default
     * implementation does not recursively search for all {@link ConfigSetting}s associated
     * with this group.
     *
     * @return All (ordered) {@link ConfigSetting}s associated with this group. Will
     * return an empty list if none found.
     */
    public List<ConfigSetting> getConfigSettings() {
	return this.getConfigSettings(false);
    }

    /**
     * Recursively search for all {@link ConfigSetting}s associated with this group.
     */
    public List<ConfigSetting> getConfigSettings(boolean deep) {
	// A new list in insertion order, so callers can modify it without affecting this group.
	List<ConfigSetting> retList = new ArrayList<ConfigSetting>(_configSettingsMap.values());
	if (deep) {
	    CSGroup csGroup;

	    List<CSGroup> csgList = this.getCSGroups();
	    for (Iterator iterator = csgList.iterator(); iterator.hasNext(); ) {
		csGroup = (CSGroup)iterator.next();
		retList.addAll(csGroup.getConfigSettings(deep));
	    }
	}

	return retList;
    }

    ////////
    // list/methods for getting and dealing with sub config setting groups.
    ////////

    /**
     * Return the {@link CSGroup} that matches the provided name
     * within this CSGroup or one of its nested CSGroups.
     */
    public CSGroup getCSGroup(String csgName) {
	// This group's own name is tested first. A null name throws NullPointerException.
	if (this.getName().equals(csgName)) {
	    return this;
	}
	CSGroup retGroup = null;
	// Checks direct children first, then deeper descendants.
	for (CSGroup csGroup : getCSGroups(true)) {
	    retGroup = csGroup;
	    if (retGroup.getName().equals(csgName)) {
		break;
	    }
	    retGroup = null;
	}
	return retGroup;
    }

    /**
     * Return the list of {@link CSGroup}s associated with this group. The
     * result is not recursive.
     *
     * @return List of {@link CSGroup}s; will be empty list if none found.
     */
    public List<CSGroup> getCSGroups() {
	return getCSGroups(false);
    }

    /**
     * Return the list of {@link CSGroup}s associated with this group. If
     * <code>deep==true</code>, the {@link CSGroup}s of all descendants are
     * included as well.
     *
     * @return List of {@link CSGroup}s; will be empty list if none found.
     */
    public List<CSGroup> getCSGroups(boolean deep) {
	// The shallow result is the live internal list, not a copy.
	if (!deep) { return _csGroups; }
	List<CSGroup> retList = new ArrayList<CSGroup>(_csGroups);

	for (CSGroup childGroup : getCSGroups()) {
	    // A child that is this group ends the walk.
	    if (childGroup == this) { break; }
	    retList.addAll(childGroup.getCSGroups(deep));
	}
	return retList;
    }

    /**
     * Return the id associated with this {@link CSGroup}.
     */
    public String getId() {
	return _id;
    }

    /**
     * Return the name associated with this {@link CSGroup}.
     */
    public String getName() { return _name; }

    /**
     * Return the label associated with this {@link CSGroup}.
     */
    public String getLabel() {
	return _label;
    }

    protected String getSelectedValue(String csId) throws ConfigException {
	ConfigSetting cs = getConfigSetting(csId);
	if (null == cs) {
	    throw new ConfigException("ConfigSetting with id '" + csId + "' does not exist.");
	}
	return cs.getSelectedValue();
    }

    public final void revert() {
	// Restores label, settings and child groups from the snapshot; id and name stay unchanged.
	// Settings and child groups are cloned from the cached instances. Throws
	// NullPointerException if nothing is cached.
	this.setLabel(_cachedCSGroup.getLabel());

	_configSettingsMap.clear();
	List<ConfigSetting> otherSettingsShallow = _cachedCSGroup.getConfigSettings(false);
	for (ConfigSetting otherSetting : otherSettingsShallow) {
	    this.addConfigSetting((ConfigSetting)otherSetting.clone());
	}

	_csGroups.clear();
	List<CSGroup> otherGroups = _cachedCSGroup.getCSGroups();
	for (CSGroup subGroup : otherGroups) {
	    this.addCSGroup((CSGroup)subGroup.clone());
	}

	// A fresh snapshot is cloned from the restored state, so the new cache does not share those
	// child instances.
	this.cacheState();
    }

    protected final void setCachedState(CSGroup cachedState) {
	_cachedCSGroup = cachedState;
	//prevent concurrent recursion further down the tree
	if (_cachedCSGroup != null) {
	    // Keeps snapshots one level deep, because a snapshot never holds a snapshot of its own.
	    _cachedCSGroup.setCachedState(null);
	}
    }

    public void setConfigSettings(List<ConfigSetting> csList) {
	_configSettingsMap.clear();
	for (ConfigSetting cs : csList) {
	    this.addConfigSetting(cs);
	}
    }

    /**
     * Set the {@link CSGroup}s associated with this object.
     */
    public void setCSGroups(List<CSGroup> csgList) {
	// The given list is stored as is, not copied.
	_csGroups = csgList;
    }

    /**
     * Set the id associated with this {@link CSGroup}.
     */
    public void setId(String id) {
	_id = id;
    }

    public void setName(String name) {
	_name = name;
    }

    /**
     * Set the label associated with this {@link CSGroup}.
     */
    public void setLabel(String l) {
	_label = l;
    }

    public final void updateSetting(String configSettingId, String[] selectedValues) throws ConfigException {
	ConfigSetting cs;
	// Direct settings are checked first. Otherwise every child group gets the call, and nothing
	// happens if no group holds the id.
	if (this.contains(configSettingId)) {
	    cs = _configSettingsMap.get(configSettingId);
	    update(cs, selectedValues);
	}
	else {
	    //search thru the sub-groups to find the ConfigSetting
	    CSGroup thisGroup = null;

	    List<CSGroup> csgList = this.getCSGroups();
	    for (CSGroup csGroup : csgList) {
		thisGroup = csGroup;
		thisGroup.updateSetting(configSettingId, selectedValues);
	    }
	}
    }

    /**
     * Set the selected values of the given {@link ConfigSetting} if they differ.
     */
    protected void update(ConfigSetting cs, String[] selectedValues) 
	throws ConfigException {
	// Values that are unchanged, compared element by element in order, leave the setting
	// untouched.
	if (java.util.Arrays.asList(cs.getSelectedValues()).equals(java.util.Arrays.asList(selectedValues))) {
	    return;
	}
	cs.setSelectedValues(selectedValues);
    }




    ///////////////////////////////////////////
    // validation methods
    protected void validate() throws ConfigException {

	this.validate(null);

    }
    protected void validate(String configSettingId) throws ConfigException {


	// The set drops duplicate messages, so a failure reported by several groups appears only once.
	Set<String> exceptionMsgs = new HashSet<String>();
	StringBuffer msgBuf = new StringBuffer();

	// recursively validate any CSGroups
	CSGroup thisSubGroup = null;
	// Children get the same id filter, and every child and setting is checked even after a
	// failure.
	for (CSGroup csGroup : getCSGroups()) {
	    thisSubGroup = csGroup;
	    try {
		thisSubGroup.validate(configSettingId);
	    }
	    // gather up distinct messages so that a single
	    // ConfigException can be thrown on failure.
	    catch (ConfigException ce) {
		if (exceptionMsgs.add(ce.getMessage())) {
		    msgBuf.append(ce.getMessage() + "\n");
		}
	    }
	}

	// now validate the configsettings in this group
	ConfigSetting thisCS = null;
	for (ConfigSetting configSetting : getConfigSettings(false)) {
	    thisCS = configSetting;
	    try {
		// With an id, only the matching direct setting is validated.
		if (null != configSettingId && !configSettingId.equals(thisCS.getId())) { continue; }
		thisCS.validate();
	    }
	    catch (ConfigException ce) {
		if (exceptionMsgs.add(ce.getMessage())) {
		    msgBuf.append(ce.getMessage() + "\n");
		}
	    }
	}

	// All collected messages are joined by newlines into a single exception.
	if (exceptionMsgs.size() > 0) {
	    throw new ConfigException(msgBuf.toString());
	}
    }

    public abstract Object clone();

    /**
     * Return true if this {@link CSGroup} is equal to <code>o</code>, comparing
     * the label, the direct sub-groups and the direct {@link ConfigSetting}s.
     */
    public boolean equals(Object o) {

	// Id and name take no part in equality; only label, direct child groups and direct settings
	// are compared, in order.
	if (!(o instanceof CSGroup)) { return false; }

	CSGroup other = (CSGroup)o;
	return (EqualsUtil.nullEquals(this.getLabel(), other.getLabel()) &&
		this.getCSGroups().equals(other.getCSGroups()) &&
		this.getConfigSettings().equals(other.getConfigSettings()));
    }

    /**
     * Return a human-readable representation of this {@link CSGroup}.
     */
    public String toString() {
	return "CSGroup: " + "id=" + this.getId() + "name=" +
	    this.getName() + ", label=" + this.getLabel() + ", " +
	    this.getCSGroups().size() + " sub-groups, " +
	    this.getConfigSettings().size() + " ConfigSettings";
    }

    private String generateId() {
	// generate a string somewhere between 1 and 8 chars
	int length = RANDOM.nextInt(8)+1;
	StringBuffer buffer = new StringBuffer();
	for (int i=0; i< length; i++) {
	    // nextFloat is in [0,1), so the value lies in [65, 91) and casts to 'A' through 'Z'.
	    buffer.append((char)(RANDOM.nextFloat()*26.0f+65.0f));
	}
	return buffer.toString();
    }
}
