package edu.lorvalix.rap.jade.model.dataaccess;

import edu.lorvalix.rap.jade.appcore.ResourcePool;
import edu.lorvalix.rap.jade.util.StatusCode;
import edu.lorvalix.rap.jade.util.StatusMessage;
import edu.lorvalix.rap.util.log.RapLogLevel;
import edu.lorvalix.rap.util.transfer.CopySettings;

import java.util.ArrayList;
import java.util.Map;
import java.util.logging.Logger;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 * UrlDataDescFinderImpl is a simple data descriptor finder for generating and
 * retrieving data descriptors referencing data by URL. Its method of finding
 * data descriptors is simply to manage a list of currently known descriptors.
 */
public class UrlDataDescFinderImpl extends DataDescFinder
{
    /**
     * The class logger
     */
    private static final Logger _log = Logger.getLogger(UrlDataDescFinderImpl.class.getName());

    /**
     * XML element name for this finder.
     */
    public static final String URL_DATADESCFINDER_ELEMENT = "UrlDataDescFinderImpl";

    /**
     * XML attribute naming the resource pool status key. When it is absent, the key stays
     * ResourcePool.STATIC_DATA.
     */
    public static final String RESOURCE_POOL_STATUS_KEY_ATTR = "statusKey";

    // this is resourcepool status key that has a list of all known URLs to
    // server.
    private String _resourcePoolStatusKey = ResourcePool.STATIC_DATA;

    /*
     * (non-Javadoc)
     * 
     * @see edu.lorvalix.rap.util.transfer.Copyable#copy(edu.lorvalix.rap.util.transfer .CopySettings)
     */
    public Object copy(CopySettings settings) throws Exception
    {
        // The cast only narrows the type. It depends on super.copy returning an instance of this
        // class; otherwise it throws ClassCastException.
        UrlDataDescFinderImpl copy = (UrlDataDescFinderImpl) super.copy(settings);
        copy.setAvailDataDescsNoop(new ArrayList(getAvailDataDescsNoUpdate()));
        copy.setCurrentDataDescNoop(getCurrentDataDesc());
        return copy;
    }

    /**
     * Adds the specified desc, if not already a member. Supersedes base method
     * to perform additional type checking.
     */
    public void addAvailDataDesc(DataDesc desc)
    {
        if (desc == null)
        {
            return;
        }

        // Descs that are not UrlDataDesc are logged and dropped rather than thrown.
        if (!(desc instanceof UrlDataDesc))
        {
            _log.log(RapLogLevel.DVLPR_WARNING, "Cannot add desc of type "
                    + desc.getClass().getName() + "in "
                    + "UrlDataDescFinderImpl.addAvailDataDesc() "
                    + "when expecting a desc of type UrlDataDesc.  " + "Skipping desc.");
            return;
        }
        super.addAvailDataDesc(desc);
    }

    /*
     * (non-Javadoc)
     * 
     * @see edu.lorvalix.rap.jade.model.dataaccess.DataDescFinder#getCompatibleDataDescClass()
     */
    protected Class getCompatibleDataDescClass()
    {
        return UrlDataDesc.class;
    }

    public String getResourcePoolStatusKey()
    {
        return _resourcePoolStatusKey;
    }

    /**
     * Removes the specified desc, if a member
     */
    public boolean removeUrlDataDesc(UrlDataDesc desc)
    {
        // Any DataDesc check is left to removeAvailDataDesc; this only narrows the parameter type.
        return removeAvailDataDesc(desc);
    }

    /*
     * (non-Javadoc)
     * 
     * @see edu.lorvalix.rap.jade.appcore.JadeXMLizable#resolveXMLObjectRefs(org.jdom .Element, java.util.Map)
     */
    public void resolveXMLObjectRefs(Element element, Map bucket) throws Exception
    {
        super.resolveXMLObjectRefs(element, bucket);

        // if status key doesn't exist in xml, just use default data.
        Attribute statusKeyAttrib = element.getAttribute(RESOURCE_POOL_STATUS_KEY_ATTR);
        if (null != statusKeyAttrib)
        {
            _resourcePoolStatusKey = statusKeyAttrib.getValue();
        }

        // Runs before the status is cleared, so any warnings it records are discarded. The finder
        // always ends up reporting OK under its status key.
        validateAvailDataDescs();

        // need to clear any invalid availDataDesc warnings, now 
        // that we've just validated the availDataDescs
        getStatus().clear();

        // add an OK status message under the finder's status key
        getStatus().addStatusMessage(
                new StatusMessage(_resourcePoolStatusKey, "", "", StatusCode.OK));
    }

}
