package oracle.sysman.ccr.collector.collectionMgr;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import oracle.sysman.ccr.collector.targets.Target;
import oracle.sysman.ccr.util.FileSpec;

/**
 * This class represents a collection result list for an instance of a target, holding the results of the
 * metric collections keyed by metric collection name.
 * <h3>Comments:</h3>
 * The serialized object file is named after the target GUID and the collection name so that there is uniqueness
 * across different instances
 */
 public class CollectionResultList extends HashMap implements Serializable
{
    /**
     * Fixed so that files written by deflate stay readable. Changing it makes existing .ser files
     * fail to inflate.
     */
    private static final long serialVersionUID = 3757688827981178926L;

    /***************************************************************************************************************\
    *  member variables and constants
    \***************************************************************************************************************/
    private Target     m_targetInstance            =   null;
    private String     m_strCollectionName         =   null;
    private String     m_strMetadataVersion        =   null;
    /**
     * This field is not serialized, and the field initializer does not run on deserialization, so
     * inflate sets it from the file's modification time.
     */
    private transient Date m_dateCollection        =   new Date();

    private static final String SERIALIZED_EXTENSION = ".ser";

    private static final transient SimpleDateFormat s_dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");



    /***************************************************************************************************************\
    *  Method:        CollectionResultList()
    *  Description: Constructor
    \***************************************************************************************************************/
    public CollectionResultList(Target target, String cName, String mVer)
    {
        m_targetInstance = target;
        m_strCollectionName = cName;
        m_strMetadataVersion = mVer;
    }



    /***************************************************************************************************************\
    *  Method:      deflate()
    \***************************************************************************************************************/
    void deflate(String dirName) throws FileNotFoundException, IOException
    {
        FileOutputStream fos = null;
        // Writes to dirName/<GUID>-<collection name>.ser and replaces any existing file.
        File f = new File(FileSpec.catfile(new String[]
        {
            dirName,
            getSerializedObjectFilename(m_targetInstance, m_strCollectionName)
        }));

        try
        {
            fos = new FileOutputStream(f);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            // Every stored CollectionResult and the Target must be serializable, or this throws
            // NotSerializableException.
            oos.writeObject(this);
            oos.flush();
        }
        finally
        {
            if (fos!=null)
                try {fos.close();} catch (IOException ioe) {/*ignore*/}
        }
    }

    public String getObjectBaseFilename()
    {
        return getObjectBaseFilename(m_targetInstance, m_strCollectionName);
    }
    public static String getObjectBaseFilename(Target targetInstance, String strCollectionName)
    {
        // For example, GUID "AB12" and collection "host" give "AB12-host".
        StringBuffer sb = new StringBuffer(targetInstance.getGUID());
        sb.append("-").append(strCollectionName);
        return sb.toString();
    }

    public String getObjectBaseSubDir()
    {
        return getObjectBaseSubDir(m_targetInstance.getGUID());
    }
    public static String getObjectBaseSubDir(String strTargetGUID)
    {
        // The GUID is read as hex, so a non-hex GUID throws NumberFormatException. Taking it
        // modulo 11 spreads targets over subdirectories "0" to "10"; for example, GUID "1F" is 31,
        // and 31 mod 11 gives "9".
        BigInteger bi = new BigInteger(strTargetGUID, 16);
        bi = bi.remainder(new BigInteger("11"));

        return bi.toString();
    }

    public static String getSerializedObjectFilename(Target targetInstance, String strCollectionName)
    {
        StringBuffer sb = new StringBuffer();
        sb.append(getObjectBaseFilename(targetInstance, strCollectionName));
        // For example, "AB12-host.ser".
        sb.append(SERIALIZED_EXTENSION);
        return sb.toString();
    }



    /***************************************************************************************************************\
    *  Method:      inflate()
    \***************************************************************************************************************/
    static CollectionResultList inflate(String strFileName) throws FileNotFoundException, IOException, ClassNotFoundException
    {
        FileInputStream fis = null;
        CollectionResultList crl = null;
        try
        {

            File f = new File(strFileName);
            fis = new FileInputStream(f);
            ObjectInputStream ois = new ObjectInputStream(fis);

            // A corrupt stream or primitive data yields null. Other I/O errors and an unknown
            // class propagate, and a file holding another type throws ClassCastException.
            crl = (CollectionResultList)ois.readObject();
            crl.m_dateCollection = new Date(f.lastModified());
        }
        catch (StreamCorruptedException sce)
        {
            sce.printStackTrace();
        }
        catch (OptionalDataException ode)
        {
            ode.printStackTrace();
        }
        finally
        {
            if (fis!=null)
                try {fis.close();} catch (IOException ioe) {/*ignore*/}
        }
        return crl;
    }


    /***************************************************************************************************************\
    *  Method:     getResult()
    *  Description: Provides a reference to the result of the collected metric collection name on demand for
    *                 uploading
    \***************************************************************************************************************/
    public CollectionResult getResult(String metricName)
    {
        // get the collection result that corresponds to the inquired metric name
        return (CollectionResult)get(metricName);
    }


    /***************************************************************************************************************\
    *   Accessors
    \***************************************************************************************************************/
    public String getCollectionName()
    {
        return m_strCollectionName;
    }

    public String getMetadataVersion()
    {
        return m_strMetadataVersion;
    }

    public Target getTargetInstance()
    {
        return m_targetInstance;
    }


    /**
     * Returns the target's collection timestamp override, or the time this list was created if there is none.
     */
    public Date getCollectionTimestamp()
    {
        // The target's override takes precedence. After inflate, the fallback is the file's modification time.
        Date timestampOverride = m_targetInstance.getCollectionTimestampOverride();
        if( timestampOverride == null )
            timestampOverride = m_dateCollection;

        return timestampOverride;
    }

    /**
     * Returns the collection timestamp followed by the target's time zone.
     *
     * @return String with this format "yyyy-MM-dd HH:mm:ss TZ"
     */
    public String getCollectionTSwTZ()
    {
        // The formatter is shared by all lists. The appended zone is the target's own string; the
        // date itself is not converted to that zone.
        String dateString = s_dateFormat.format(getCollectionTimestamp());
        StringBuffer dateStringWithTZ = new StringBuffer();
        dateStringWithTZ.append(dateString).append(" ").append(m_targetInstance.getTimeZone());
        return dateStringWithTZ.toString();
    }

}
