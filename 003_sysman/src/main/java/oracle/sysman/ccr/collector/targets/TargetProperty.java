/*
 * Holds one name/value property of a target, read from the attributes of a Property element and
 * written back as the same element. A value marked encrypted keeps its stored form, and getValue
 * decrypts it on each read, but only in grid agent mode, with a key chosen once in the static
 * block. The static map ties the three ENCRYPTED attribute strings to their integer codes, and it
 * serves both parsing and, in reverse, toXML.
 */
package oracle.sysman.ccr.collector.targets;

import java.util.HashMap;
import java.util.Iterator;

import oracle.sysman.ccr.collector.util.Hostname;
import oracle.sysman.ccr.common.AgentConfig;
import oracle.sysman.ccr.util.UplinkPath;
import oracle.sysman.ccr.util.Utils;
import oracle.sysman.ccr.util.XMLOps;
import oracle.sysman.util.crypt.Crypt;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class TargetProperty {
	private String m_strName 	= null;
	private String m_strValue 	= "";
	private boolean m_bDynamic 	= false;
    /**
     * Maps "TRUE", "FALSE" and "NA" to the ENCRYPT_ codes. The Attributes constructor looks codes
     * up by string and toXML scans for the string by code, so each code must keep exactly one
     * string.
     */
    private static HashMap m_hashEncryptValueMap = null;
    public static final int ENCRYPT_FALSE = 0;
    public static final int ENCRYPT_TRUE = 1;
    public static final int ENCRYPT_NOT_APPLICABLE = 2;
    /**
     * Stays ENCRYPT_NOT_APPLICABLE unless an ENCRYPTED attribute sets it, so the two-string
     * constructor always yields not applicable.
     */
    private int m_nEncrypted = ENCRYPT_NOT_APPLICABLE;

    private static final String ATTR_VALUE = "VALUE";
    private static final String ATTR_NAME = "NAME";
    private static final String ATTR_ENCRYPTED = "ENCRYPTED";
    private static final String ATTR_IS_DYNAMIC = "IS_DYNAMIC";
    private static final String ENCRYPT_TRUE_STR = "TRUE";
    private static final String ENCRYPT_FALSE_STR = "FALSE";
    private static final String ENCRYPT_NA_STR = "NA";
    public static final String PROPERTY = "Property";
    /**
     * Set only by the static block. Outside grid agent mode the key below stays null, which is why
     * getValue checks this flag before decrypting.
     */
    private static boolean gridAgentMode = false;
    private static String m_encryptionKey = null;

    static
    {
        m_hashEncryptValueMap = new HashMap();
        m_hashEncryptValueMap.put(ENCRYPT_FALSE_STR, new Integer(ENCRYPT_FALSE));
        m_hashEncryptValueMap.put(ENCRYPT_TRUE_STR, new Integer(ENCRYPT_TRUE));
        m_hashEncryptValueMap.put(ENCRYPT_NA_STR, new Integer(ENCRYPT_NOT_APPLICABLE));

        if (UplinkPath.gridAgentMode() == true) 
        {
        	gridAgentMode = true;
            m_encryptionKey = AgentConfig.getAgentSeed();
            if (m_encryptionKey == null)
            {
            	// Without an agent seed, the key is the host name followed by its length times 1.5
            	// as a double. For example, the host name "host" gives "host6.0".
            	String strHost = Hostname.getHostname();
            	// If null, will be set to Property
            	if (strHost == null) strHost = PROPERTY;
            	m_encryptionKey = new String(strHost + (((double) strHost.length()) * 1.5));
            }
        }
    }


    /**
     * Creates a new target property based on an already-constructed instance.
     * 
     * @param copyFrom
     */
    public TargetProperty(TargetProperty copyFrom)
    {
    	// Copies only the four instance fields; the mode and key are static, so the copy decrypts
    	// the same way.
    	this.m_strName = copyFrom.m_strName;
    	this.m_strValue = copyFrom.m_strValue;
    	this.m_bDynamic = copyFrom.m_bDynamic;
    	this.m_nEncrypted = copyFrom.m_nEncrypted;
    }

    
    public TargetProperty(Attributes attrib)
    	throws SAXException {

        String strValue = null;
        // Attribute names match without regard to case. Any other name aborts parsing with a
        // SAXException, and so does an ENCRYPTED value outside the map.
        for(int i = 0; i< attrib.getLength(); i++) {
            String strParmName = attrib.getQName(i) ;
            if(strParmName.equalsIgnoreCase(ATTR_NAME))
                m_strName = attrib.getValue(i);
            
            else if(strParmName.equalsIgnoreCase(ATTR_VALUE))
            	m_strValue = attrib.getValue(i);

            else if(strParmName.equalsIgnoreCase(ATTR_IS_DYNAMIC))
            {
                // Evaluates true/false string value to boolean primitive
                String strTemp = attrib.getValue(i);
                // Any value but "true", in any case, gives false; "yes" gives false.
                m_bDynamic = strTemp.equalsIgnoreCase("TRUE")?true:false;
            }
            else if (strParmName.equalsIgnoreCase(ATTR_ENCRYPTED))
            {
                // Upper-casing lets "true" or "na" match the map keys.
                strValue = attrib.getValue(i).toUpperCase();
                Integer i_Encrypted = (Integer) m_hashEncryptValueMap.get(strValue);
                if (i_Encrypted == null) throw new SAXException("Unexpected value to ENCRYPTION property.");
                m_nEncrypted = i_Encrypted.intValue();
            }
            else
            {
                throw new SAXException("Unknown Target attribute ("+strParmName+") encountered.");
            }
        }

    }

	public TargetProperty(String strKey, String strValue)
	{
		m_strName = strKey;
		m_strValue = strValue;
	}	

	public final boolean isDynamic()
	{
		return m_bDynamic ;
	}

	public final int isEncrypted()
	{
		return m_nEncrypted ;
	}
	
    public final String getName() {
        return m_strName;
     }

    public final String getValue() {
        // Decrypts on every call rather than caching the result. The stored value stays encrypted,
        // so toXML writes it back unchanged.
        if (m_nEncrypted == ENCRYPT_TRUE && gridAgentMode == true)
        {
            return decryptValue(m_strValue);
        }
        
        return m_strValue;
    }
    
    public boolean equals(TargetProperty compareObj)
    {
    	boolean bReturn = false;
    	
    	// if to-compare object is null
    	// then we have a false condition
    	if (compareObj == null)
    	{	return bReturn; }
    	
    	// The same object counts as equal even with a null name. Otherwise a null name or value
    	// makes the result false.
    	if (compareObj == this)
		{
			bReturn = true;
		}
    	else if (m_strName != null && m_strName.equals(compareObj.m_strName) &&
    				m_strValue != null && m_strValue.equals(compareObj.m_strValue) &&
    				m_bDynamic == compareObj.m_bDynamic &&
                    m_nEncrypted == compareObj.m_nEncrypted)
    	{
    		bReturn = true;
    	}
    	
    	return bReturn;
    }

	public StringBuffer toXML()
	{
		StringBuffer sbTargProp = new StringBuffer();
		sbTargProp.append("<Property ");
		sbTargProp.append(XMLOps.makeNVPair(ATTR_NAME, m_strName));
		sbTargProp.append(XMLOps.makeNVPair(ATTR_VALUE, m_strValue));
		sbTargProp.append(XMLOps.makeNVPair(ATTR_IS_DYNAMIC, String.valueOf(m_bDynamic)));

        String strValue = null;
        // Reverse lookup from code to attribute string. m_nEncrypted only ever holds one of the
        // map's values, so a match is always found and ENCRYPTED is always written.
        for (Iterator itBooleanVals = m_hashEncryptValueMap.keySet().iterator() ; itBooleanVals.hasNext() ; )
        {
            strValue = (String) itBooleanVals.next();
            Integer iVal = (Integer) m_hashEncryptValueMap.get(strValue);
            if (iVal.intValue() == m_nEncrypted)
            {
                sbTargProp.append(XMLOps.makeNVPair(ATTR_ENCRYPTED, strValue));
                break;
            }
        }

		sbTargProp.append("/>");
		// Ends each element with the platform line separator, so properties appended one after
		// another land on separate lines.
		sbTargProp.append(System.getProperty("line.separator"));

		return sbTargProp;
	}	

    private String decryptValue(String strEncryptedVal)
    {
        Crypt cr = new Crypt();
        // Reads the stored value as ASCII bytes and decrypts it with the key's bytes. trim then
        // strips leading and trailing whitespace and control characters from the result.
        byte byteDecripted[] = cr.decryptAsByteArray(Utils.asciiStringToByteArray(strEncryptedVal), m_encryptionKey.getBytes());
        return (new String(byteDecripted)).trim();
    }

}
