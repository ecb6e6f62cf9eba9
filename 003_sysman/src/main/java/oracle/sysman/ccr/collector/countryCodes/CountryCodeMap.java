/*
 * Builds a process-wide lookup of country codes from a properties file, where each key maps to a
 * value of the form "number/long name/region". getInstance creates the single instance under a
 * lock, and its constructor calls load, which gets its stream from getCountryCodeResource. The
 * constructor then parses each value with s_parseString and fills two static maps: key to
 * CountryCode, and number to key. The lookup methods and getCountryCodesList only read those maps,
 * so getInstance must succeed before any lookup.
 */
package oracle.sysman.ccr.collector.countryCodes;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

import oracle.sysman.ccr.common.AgentConfig;
import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.util.FileSpec;
import oracle.sysman.ccr.util.UplinkPath;

import org.apache.regexp.RE;
import org.apache.regexp.RESyntaxException;

public class CountryCodeMap
{
    private final static String ISO3166_RESOURCE = "config/default/country_codes.properties";
    public final static String USE_ISO3166_RESOURCE_PROP = "ocm.countrymap_resource";
    private final static String FILENAME = "country_codes.properties";


    /**
     * class attributes
     */
    private static volatile CountryCodeMap s_instance = null;
    /**
     * Keys are stored as they appear in the file, while getCountryCode(String) upper-cases its
     * argument, so only upper-case keys in the file can be found.
     */
    private static HashMap s_countryCodes = new HashMap();
    /**
     * Maps the boxed numeric code back to the property key; when two keys share a number, the one
     * stored last wins.
     */
    private static HashMap s_countryCodeIntToShort = new HashMap();

    /**
     * Uses the cached Class if it is set, otherwise loads it by name and caches it, so the logger
     * and the lock in getInstance share one Class object.
     */
    private static Logger s_log = Logger.getInstance(CountryCodeMap.cachedCountryCodeMapClass==null?CountryCodeMap.cachedCountryCodeMapClass = classForName("oracle.sysman.ccr.collector.countryCodes.CountryCodeMap"):CountryCodeMap.cachedCountryCodeMapClass);
    private final static MessageBundle s_msgBundle = MessageBundle.getInstance("oracle.sysman.ccr.collector.countryCodes.CountryCode");


    /**
     * Singleton method.
     */
    public static CountryCodeMap getInstance() throws CountryCodeException
    {
        // The first check avoids locking once the instance exists, and the second check inside the
        // lock stops two threads from both constructing it. The field is volatile, so a thread
        // that sees it non-null also sees a fully built instance.
        if (s_instance==null)
            synchronized (cachedCountryCodeMapClass==null?cachedCountryCodeMapClass = classForName("oracle.sysman.ccr.collector.countryCodes.CountryCodeMap"):cachedCountryCodeMapClass) {
                if(s_instance == null)
                {
                    // If the constructor throws, s_instance stays null and the next call tries
                    // again. load reads the whole stream before any map entry is added, so a read
                    // failure leaves both maps unchanged.
                    s_instance = new CountryCodeMap();
                }
            }
         return s_instance;
    }

    /**
     * Return a CountryCode for the given country code alpha-string
     */
    public CountryCode getCountryCode(String strCC)
        throws NoSuchCountryCodeException
    {
        // A null argument throws NullPointerException here rather than NoSuchCountryCodeException.
        CountryCode cc = (CountryCode) s_countryCodes.get(strCC.toUpperCase());

        if(cc == null)
        {
            String strMsg = s_msgBundle.getMessage(CountryCodeMsgID.NO_SUCH_CODE, false, new String[]{strCC});

            throw new NoSuchCountryCodeException(strMsg);
        }
        return cc;
    }

    public String getCountryCode(int countryCode)
        throws NoSuchCountryCodeException
    {

        // The int is boxed to match the Integer keys built from the parsed string at the put
        // below, so "004" in the file is found by 4.
        String strCC = (String) s_countryCodeIntToShort.get(new Integer(countryCode));

        if(strCC == null)
        {
            String strMsg = s_msgBundle.getMessage(CountryCodeMsgID.NO_SUCH_CODE, false, new Integer[]{new Integer(countryCode)});

            throw new NoSuchCountryCodeException(strMsg);
        }

        return strCC;
    }
    /**
     * Default constructer.
     */
    private CountryCodeMap() throws CountryCodeException
    {
        Properties props = load();
        for (Enumeration e = props.propertyNames(); e.hasMoreElements(); ) {
            String strCC = (String)e.nextElement();
            String countryCode = "";
            try {
                String strProp = props.getProperty(strCC);

                // getParenCount includes the whole match, so 4 means three groups. The greedy
                // second group takes everything up to the last slash. For example, "1/A/B/C" gives
                // code "1", long name "A/B" and region "C".
                if(s_parseString.match(strProp) && s_parseString.getParenCount() == 4)
                {
                countryCode = s_parseString.getParen(1);
                String strCCLong = s_parseString.getParen(2);
                String strCCRegion = s_parseString.getParen(3);

                // The pattern allows only digits, but a number too large for an int makes parseInt
                // throw. That skips this entry before either map is changed, and the catch below
                // logs a warning.
                CountryCode cc = new CountryCode(strCC, countryCode, strCCLong, strCCRegion);
                s_countryCodes.put(strCC, cc);
                           // containsKey is checked before the put so that a repeated number can
                           // be logged. The put then replaces the earlier key.
                           if(s_log.isDebugEnabled() && s_countryCodeIntToShort.containsKey(new Integer(countryCode)))
                {
                    s_log.debug(new StringBuffer().append("Duplicate Country Code found for code (").append(countryCode).append(" ->").append(strCC).append(")").toString());
                }
                s_countryCodeIntToShort.put(new Integer(countryCode), strCC);
                }
                else 
                { 
                    s_log.warn(CountryCodeMsgID.COUNTRY_CODE_INCOMPLETE,
                               new String[] {strCC, props.getProperty(strCC)});
                }
                        
            }
            catch (NumberFormatException nfe)
            {
                s_log.warn(CountryCodeMsgID.INV_COUNTRY_CODE,
                           new String[] {strCC, countryCode});
            }
        }
    }

    /**
     * Load the contents of the countryCode properties file
     */
    private Properties load()
        throws CountryCodeException
    {
        // read the file contents
        InputStream is = null;
        Properties props = new Properties();
        BufferedInputStream bis = null;
        try
        {
            is = getCountryCodeResource();
            if (s_log.isDebugEnabled())
                s_log.debug(new StringBuffer().append("CountryCode InputStream : ").append(is).toString());

            // Properties.load reads the whole stream before this method returns, so the stream is
            // closed here and closed again in finally when the close above is skipped.
            bis = new BufferedInputStream(is);
            props.load(bis);
            bis.close();
        }
        catch(IOException ioe)
        {
            String strMsg = s_msgBundle.getMessage(CountryCodeMsgID.COUNTRY_CODE_READERR, false, new String[]{});
            throw new CountryCodeException(strMsg, ioe);
        }
        finally
        {
            if (bis!=null)
                try {bis.close();} catch (IOException ioe) { /*ignore*/ }
        }
        return props;
    }
    private static InputStream getCountryCodeResource() throws CountryCodeException
    {
        InputStream is = null;
        String strUseTVList = null;

        strUseTVList = System.getProperty(CountryCodeMap.USE_ISO3166_RESOURCE_PROP);

        // Only whether the system property is set matters. The resource path is fixed, and the
        // property's value appears only in the not-found message.
        if (strUseTVList!=null) //load country code list resource
        {
            if (s_log.isDebugEnabled())
                s_log.debug("Loading the countryCode map from the resource: "+CountryCodeMap.ISO3166_RESOURCE);


            is = ClassLoader.getSystemResourceAsStream(CountryCodeMap.ISO3166_RESOURCE);
            if (is == null)
            {
                String strMsg = s_msgBundle.getMessage(CountryCodeMsgID.COUNTRY_CODE_DATA_FNF,
                                                       false,
                                                       new String[]{strUseTVList});
                throw new CountryCodeException(strMsg);
            }

        }
        else // load the standard file, using the defaults.
        {
            // The file is looked for as the config root, then the default config path, then the
            // file name.
            String strAbsoluteName =  FileSpec.catfile( new String[] { AgentConfig.getCCRRootConfigDir(),UplinkPath.DEFAULT_CONFIG_PATH, FILENAME});
            try {
                if (s_log.isDebugEnabled())
                    s_log.debug(new StringBuffer().append("Loading resource from file: ").append(strAbsoluteName).toString());

                is = new FileInputStream(strAbsoluteName);
            }
            catch (java.io.FileNotFoundException fnfe) {
                // A missing file is turned into CountryCodeException, so a null stream is never
                // returned.
                String strMsg = s_msgBundle.getMessage(CountryCodeMsgID.COUNTRY_CODE_DATA_FNF, false, new String[]{strAbsoluteName});
                throw new CountryCodeException(strMsg, fnfe);
            }
        }
        return is;
    }

    /**
     * Return an array of all the CountryCodes recognized.
     *
     */
    public CountryCode[] getCountryCodesList()
    {
        Collection values = s_countryCodes.values();
        // The array is sized from the values collection and filled in HashMap iteration order, so
        // callers get no particular order.
        CountryCode[] ccValues = new CountryCode[values.size()];

        int iActual = 0;
        for (Iterator i = values.iterator(); i.hasNext(); iActual++) {
           ccValues[iActual]  = (CountryCode)i.next();
           
        }

        return ccValues;
    }

    /**
     * Loads the named class, rethrowing a missing class as a NoClassDefFoundError.
     */
    static Class classForName(String className)
    {
        Class     cls=null;

        try {
            cls = Class.forName(className);
        } catch (ClassNotFoundException e) {
            // A missing class becomes an unchecked error, so static field initializers can call
            // this method.
            throw new NoClassDefFoundError(e.getMessage());
        }
        return cls;
    }
    /**
     * Set lazily by whichever of the logger initializer or getInstance runs first.
     */
    static Class cachedCountryCodeMapClass;

    
    private static RE s_parseString = null;
    static
    {
        try
        {
            // Declared after the other static fields, so this initializer runs last during class
            // initialization. That is before getInstance can run the constructor that uses it.
            s_parseString = new RE( "^(\\d+)\\/(.*)\\/(.*?)$");
        }
        catch(RESyntaxException rse){/*Should not happen*/}
    }
}
