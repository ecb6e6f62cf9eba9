package oracle.sysman.ccr.collector.targets.metadata;

import java.io.Serializable;

import oracle.sysman.ccr.collector.softwareMgr.ComponentVersion;
import oracle.sysman.ccr.collector.softwareMgr.InvalidComponentVersionException;

import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * Wraps one ValidMidTierVersions element. Any attribute missing from START_VER, END_VER or PLUG_IN
 * stays null.
 */
public class ValidMidTierVersions implements Serializable
{
    private static final long serialVersionUID = -8927216404652349036L;

    static final String TAGNAME = "ValidMidTierVersions";

    private final static String ATTR_STARTVER = "START_VER";
    private final static String ATTR_ENDVER = "END_VER";
    private final static String ATTR_PLUGIN = "PLUG_IN";

    private String m_startVer = null;
    private String m_endVer = null;
    private String m_plugin = null;

    public ValidMidTierVersions(Element element)
    {
        if (element.hasAttribute(ATTR_STARTVER) == true)
            m_startVer = element.getAttribute(ATTR_STARTVER);

        if (element.hasAttribute(ATTR_ENDVER) == true)
            m_endVer = element.getAttribute(ATTR_ENDVER);

        if (element.hasAttribute(ATTR_PLUGIN) == true)
            m_plugin = element.getAttribute(ATTR_PLUGIN);
    }

    /**
     * Returns true if the plug-in version (or the metadata version when no
     * plug-in is given) lies within the range [START_VER, END_VER), false
     * otherwise. Errors retrieving or comparing the version are thrown as
     * SAXException.
     */
    public boolean evaluate() throws SAXException
    {
        String strMidTierVer = null;
        try
        {
          // With PLUG_IN set, that plug-in's version is checked; otherwise the metadata version is
          // checked.
          if(m_plugin != null)
            strMidTierVer = CCRMetadataVer.getPluginVer(m_plugin);
          else
            strMidTierVer = CCRMetadataVer.getMetadataVer();
        }
        catch(RuntimeException re)
        {
          // Only the message of the runtime failure is carried into the SAXException.
          throw new SAXException(re.getMessage());
        }

        if(strMidTierVer == null)
          throw new SAXException("OMS Version is null");

        //check start_ver
        //If MidTierv < startVer
        // Cannot collect - reason version too low
        //if MidTierVer >= endVer
        // Cannot collect - reason version too high
        try
        {
          // The range is half-open: START_VER is included and END_VER is excluded. For example,
          // with START_VER 10.2 and END_VER 11.1, version 10.2 and version 11.0 pass, but 11.1
          // does not.
          if( (ComponentVersion.compare(m_startVer, strMidTierVer) > 0) ||
              (ComponentVersion.compare(strMidTierVer, m_endVer) >= 0)
            )
            return false;
        }
        catch(InvalidComponentVersionException icve)
        {
          throw new SAXException(icve.getMessage());
        }

        return true;
    }
}
