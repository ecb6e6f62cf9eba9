package oracle.sysman.ccr.collector.targets;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

import oracle.sysman.ccr.collector.cmd.CommandException;
import oracle.sysman.ccr.collector.cmd.DiscoveryCommandException;
import oracle.sysman.ccr.collector.targets.metadata.TargetMetadata;
import oracle.sysman.ccr.collector.targets.metadata.TargetMetadataManager;
import oracle.sysman.ccr.collector.util.UplinkHomeConfig;
import oracle.sysman.ccr.common.AgentConfig;
import oracle.sysman.ccr.common.Config;
import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.exception.CCRException;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.util.FileSpec;
import oracle.sysman.ccr.util.UplinkPath;
import oracle.sysman.ccr.util.Utils;
import oracle.sysman.ccr.util.XMLOps;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * This is the central clearing house for all
 * information related to an uplink client's
 * targets.
 * It is a singleton with one instance throughout
 * the life of the client.
 */
public class TargetManager
{
	public static final String DISABLE_COL_NAMESPACE = "ccr.metric";

	public static final String DISABLE_COL_DELIM = ".";

	// add new disabled columns to this list
	private static String [] m_disableSupportedColumns = 
	{	"ccr.metric.host.ecm_hw_nic.inet_address",
		"ccr.metric.host.ecm_hw_nic.mac_address", 
		"ccr.metric.host.ecm_hw_nic.broadcast_address"
	};

	public static HashMap m_disabledColumns = null;

	private static Logger s_log;
	private static MessageBundle s_msgBundle;

	private static TargetManager m_instance = null;

	// Hashtable within a Hashtable structure where the outer
	// hashtable is nested by target type and the inner hashtable is
	// keyed on the target's context id
	// target context id is a Vector
	private static HashMap        m_hashTargets = null;
	private static HashMap        m_hashTargetMetadata = null;

	// contains the context ids of the entries in m_hashTargets that
	// have associated targets
	private static HashSet        m_targetsWithAssocs = null;

	private static final String TARGETS_XML = "targets.xml";
	private static final String TEMP_TARGETS_XML = "tempTargets.xml";

	public static final String TARGETS = "Targets";

	static
	{
		s_log = Logger.getInstance(TargetManager.class);
		s_msgBundle = MessageBundle.getInstance("oracle.sysman.ccr.collector.targets.Targets");
		m_instance = null;
		m_hashTargets = null;
		m_hashTargetMetadata = null;
		m_targetsWithAssocs = null;

		// filled from uplink.config by the constructor
		m_disabledColumns = new HashMap();
		
		
		m_hashTargets = new HashMap();
		m_hashTargetMetadata = new HashMap();
		m_instance = new TargetManager();
		m_targetsWithAssocs = new HashSet();
	}


	private TargetManager() 
	{
		// get the list of metric columns that are disabled
		for ( int i = 0 ; i < m_disableSupportedColumns.length ; i ++ )
		{
			Config c = UplinkHomeConfig.getInstance () ;
			String col = m_disableSupportedColumns [ i ] ;
			boolean enabled = c.getProperty ( col , true ) ;
			if ( enabled == false )
			{
				m_disabledColumns.put ( col , null ) ;
			}
		}
	}

	public static TargetManager getInstance()
	{
		return m_instance;
	}


	public void processTargets()
	throws CommandException
	{
		// agent targets.xml if running in Agent mode
		// uplinkHome/config/targets.xml
		String strTargetsPath = FileSpec.catfile(new String[] {AgentConfig.getRootStateDir(), UplinkPath.HOST_DEFAULT_CONFIG_PATH, TARGETS_XML});
		File f = new File(strTargetsPath);
		TargetsXMLParser tp = new TargetsXMLParser();

		// Parse agentHome/uplink/eml/targets.xml file
		if (UplinkPath.gridAgentMode() == true)
		{
			processAgentTargets();
		}

		// Parse uplinkHome/config/targets.xml file
		if (f.isFile() && f.length() != 0 )
		{
			readTargets(strTargetsPath, tp);
		}

		// Parse the custom targets file
		processCustomTargets();

	}


	private void processCustomTargets() 
		throws CommandException
	{
		CustomTargetsXMLParser tp = new CustomTargetsXMLParser();

		String strCustTargetsPath =
			FileSpec.catfile(new String[] {
				AgentConfig.getRootStateDir(), 
				UplinkPath.HOST_CONFIG_PATH, 
				TARGETS_XML});

		File f = new File(strCustTargetsPath);
		if (f.isFile() && f.length() != 0)
			readTargets(strCustTargetsPath, tp);
	}

	/**
	 * Process agentHome/uplink/eml/targets.xml.
	 */
	private void processAgentTargets()
	throws CommandException 
	{
		TargetsXMLParser tp = new TargetsXMLParser();
		String strTargetsPath = FileSpec.catfile(new String[] {AgentConfig.getRootStateDir(), UplinkPath.AGENT_EMD_PATH, TARGETS_XML});
		File f = new File(strTargetsPath);
		if (f.isFile() && f.length() != 0) 
 		{
			try
			{
				readTargets(strTargetsPath, tp);
			}
			catch (CommandException e)
			{
				if (s_log.isEnabledFor(Logger.DEBUG)) 
				{
					s_log.debug("Error in parsing agent targets.xml.");
					s_log.error(e);
				}
			}
		}	
	}

	private void readTargets(String strTargetsPath, TargetsXMLParser tp)
	throws CommandException
	{
		try 
		{
			FileInputStream fis = new FileInputStream(strTargetsPath);
			try
			{
				XMLReader xr = 
					XMLReaderFactory.createXMLReader();
				xr.setContentHandler(tp);
				xr.parse(new InputSource(fis));
			}
			finally
			{
				fis.close();
			}
		} 
		catch (SAXException saxE) 
		{
			throw new CommandException("Error parsing targets.xml", saxE);
		} 
		catch (FileNotFoundException fnfE) 
		{
			StringBuffer sbTemp = new StringBuffer();
			sbTemp.append("Unable to access ").append(strTargetsPath);
			throw new CommandException(sbTemp.toString(), fnfE);
		} 
		catch (IOException ioE) 
		{
			throw new CommandException("Error reading targets.xml", ioE);
		}	
	}


	void addTarget(Target tgt)
	{
		if (tgt == null)
		{
			return;
		}

		// For agent mode, we do not handle remote targets. 
		if (UplinkPath.gridAgentMode() == true 
			&& tgt.isRemote() == true)
		{
			s_log.debug(new StringBuffer().append("Ignoring target ").
				append(tgt.getTargetName()).append(" of type ").
				append(tgt.getTargetType()).append(" because it is defined as remote").toString());
			return;
		}

		HashMap hstTargetsForTgtType = (HashMap) m_hashTargets.get(tgt.getTargetType());
		if (hstTargetsForTgtType == null)
		{
			hstTargetsForTgtType = new HashMap();
			m_hashTargets.put(tgt.getTargetType(), hstTargetsForTgtType);
		}

		Target discoveredTgt = (Target) hstTargetsForTgtType.get(tgt.getTargetKey());

		// If a target instance was already discovered and if it was a proxy target, 
		// ignore the new instance regardless if it is a proxy or a local target.
		// But if the target was not discovered as a proxy target and the new
		// instance is a proxy, add that instance in place of the local one.
		if (discoveredTgt == null 
			|| (!discoveredTgt.isProxyTarget() && tgt.isProxyTarget()))
		{
			hstTargetsForTgtType.put(tgt.getTargetKey(), tgt);
			
			if (discoveredTgt != null && s_log.isEnabledFor(Logger.DEBUG)) 
			{
				s_log.debug("Target discovered as both local and proxy. Choosing proxy over local target.");
			}
		}
		else
		{
			if (s_log.isEnabledFor(Logger.DEBUG)) 
			{
				s_log.debug(new StringBuffer().
					append("Ignoring target ").append(tgt.getTargetName()).append(" of type ").
					append(tgt.getTargetType()).append(" because it has already been discovered").toString());
			}
		}
	}


	/**
	 * Loads the metadata for every target type. Types without metadata are
	 * collected in targetsToRemove and removed after the loop, because
	 * removal cannot occur while the iterator for m_hashTargets is active.
	 */
	public void processTargetMetadata()
	throws CommandException
	{

		ArrayList targetsToRemove = new ArrayList();

		Iterator itTypes = m_hashTargets.keySet().iterator();
		while (itTypes != null && itTypes.hasNext())
		{
			String strType = (String) itTypes.next();
			try
			{
				if (s_log.isEnabledFor(Logger.DEBUG))
				{
					s_log.debug(new StringBuffer().append("Getting the targetMetadata for ").append(strType).toString());
				}
				if (! addTargetMetadata(strType))
				{
					targetsToRemove.add(strType);
				}
			}
			catch (TargetTypeUndefinedException ttue)
			{
				Throwable ex = ttue;
				while (ex != null)
				{
					s_log.error(ex);
					if (ex instanceof CCRException)
					{
						ex = ((CCRException) ex).getCause();
					}
					else
					{
						ex = null;
					}
				}
			}
		}

		// remove all targets that have no metadata
		for (int i = 0 ; i < targetsToRemove.size() ; i ++)
		{
			String strType = (String) targetsToRemove.get(i);
			m_hashTargets.remove(strType);
		}


		evaluateDynPropsWithAssocs();

	}


	/**
	 * 
	 * @param strType
	 * @return false == no metadata for this type so remove it
	 * @throws CommandException
	 * @throws TargetTypeUndefinedException
	 */
	private boolean addTargetMetadata(String strType)
	throws CommandException, TargetTypeUndefinedException
	{
		TargetMetadata tgtMD = null;
		try
		{
			if (!m_hashTargetMetadata.containsKey(strType))
			{
				tgtMD = new TargetMetadata(strType);
				m_hashTargetMetadata.put(strType, tgtMD);
			}
			else
			{
			tgtMD = (TargetMetadata) m_hashTargetMetadata.get(strType);
			}
		}
		catch (SAXException saxE)
		{
			s_log.error(TargetsMsgID.ERR_METADATA_PARSE, new String[] {strType}, saxE);
		}
		catch (FileNotFoundException fnfE)
		{
			throw new TargetTypeUndefinedException(new StringBuffer().append(strType).append(" is not a supportable type").toString(), fnfE);
		}

		if (tgtMD != null)
		{
			evaluateTargetProperties(strType, tgtMD);
			return true;
		}
		return false;
	}

	private void evaluateTargetProperties(String strType, TargetMetadata tgtMD)
	{

		HashMap hstTargetsForTgtType = (HashMap) m_hashTargets.get(strType);

		Set setHashCodes = hstTargetsForTgtType.keySet();
		Iterator itHashCodes = setHashCodes.iterator();
        
		Target tgt = null;
		while (itHashCodes.hasNext())
		{
			try
			{
				tgt = (Target) hstTargetsForTgtType.get((Vector) itHashCodes.next());

				// build up the Target GUID
				tgt.generateTargetGUIDProperty();

				if (tgt.hasTargetAssocs())
				{
					// save it for later evaluation
					m_targetsWithAssocs.add(tgt.getTargetKey());
					continue;
				}

				if (s_log.isEnabledFor(Logger.DEBUG))
				{
					s_log.debug(new StringBuffer().append("Associations absent: Evaluating dynamic properties for target (").append(tgt.getTargetName()).append(", ").append(tgt.getTargetType()).append(").").toString());
				}
				tgt.evaluateDynProps(tgtMD.getDynProps());
			}
			catch (SAXException saxE)
			{
				String strName = "";
				if ( tgt != null ) strName = tgt.getTargetName();
				s_log.error(TargetsMsgID.ERR_EVAL_TARGET_PROPS, new String[] {strName, strType}, saxE);
			}
		}
	}


	/**
	 * Evaluates the dynamic properties of the targets with associations,
	 * ordered so that a target is evaluated only after the targets it is
	 * associated with.
	 * 
	 * @throws CommandException if the associations are cyclic or invalid
	 */
	private void evaluateDynPropsWithAssocs()
	throws CommandException
	{
		HashSet tempTargetsWithAssocs = (HashSet) m_targetsWithAssocs.clone();
		Vector existingWCTargets = new Vector();

		while (!tempTargetsWithAssocs.isEmpty())
		{
			int iNumDeleted = 0;
			Iterator itTargetsWithAssocs = tempTargetsWithAssocs.iterator();
			while (itTargetsWithAssocs.hasNext())
			{
				Vector vecKey = (Vector) itTargetsWithAssocs.next();

				Target tgt = getTargetFromKey(vecKey);
				if (tgt.assocsDisjointWith(tempTargetsWithAssocs))
				{
					// none of the associated targets is still pending,
					// so this target can be evaluated now
					existingWCTargets.add(vecKey);

					itTargetsWithAssocs.remove();
					iNumDeleted ++;
				}
			}
			if (iNumDeleted == 0)
			{
				throw new CommandException("Cyclic or invalid target associations detected.");
			}
		}

		String strType = null;
		TargetMetadata tgtMD = null;
		Target tgt = null;

		for (int i = 0 ; i < existingWCTargets.size() ; i ++)
		{
			Vector vecKey = (Vector) existingWCTargets.get(i);

			strType = Target.getTargetType(vecKey);
			tgtMD = getTargetMetadata(strType);
			tgt = getTargetFromKey(vecKey);

			try
			{
				if (s_log.isEnabledFor(Logger.DEBUG))
				{
					s_log.debug(new StringBuffer().append("Associations present: Evaluating dynamic properties for target (").append(tgt.getTargetName()).append(", ").append(tgt.getTargetType()).append(").").toString());
				}

				tgt.evaluateDynProps(tgtMD.getDynProps());
			}
			catch (SAXException saxE)
			{
				String strName = "";
				if ( tgt != null )
				{
					strName = tgt.getTargetName();
				}
				s_log.error(TargetsMsgID.ERR_EVAL_TARGET_PROPS, new String[] {strName, strType}, saxE);
			}
		}
	}

	private Target getTargetFromKey(Vector vecKey)
	{
		String strType = Target.getTargetType(vecKey);
		HashMap hst = (HashMap) m_hashTargets.get(strType);
		return (Target) hst.get(vecKey);
	}



	public Target getAssocTarget(String strTgtType, String strTgtName, String strNMS)
	{
		Target tgtAssoc = null;
		Target tgt = getTargetByNameType(strTgtName, strTgtType);
		if (tgt == null) return tgtAssoc;

		Vector vecAssocTgt = tgt.getAssocTarget(strNMS);
		if (vecAssocTgt == null) return tgtAssoc;

		return getTargetFromKey(vecAssocTgt);

	}


	/**
	 * Removes the files in the temporary state directory.
	 */
	public void clearTemporaryCollectionState()
	{
		String strTempDirPath = FileSpec.catfile(new String[] {AgentConfig.getRootStateDir(), UplinkPath.STATE_TEMP_PATH});
		File f = new File(strTempDirPath);

		String strFiles[] = null;
		try
		{
			strFiles = f.list();
		}
		catch (SecurityException secE)
		{
			if (s_log.isEnabledFor(Logger.ERROR))
			{
				s_log.error(TargetsMsgID.ERR_LISTING_TEMP_DIR, new String[] {strTempDirPath}, secE);
			}
		}

		// the directory is missing or could not be listed
		if (strFiles == null)
		{
			return;
		}

		for (int i = 0 ; i < strFiles.length ; i ++)
		{
			String strFilePath = FileSpec.catfile(new String[] {strTempDirPath, strFiles[i]});
			f = new File(strFilePath);
			try
			{
				f.delete();
			}
			catch (SecurityException secE)
			{
				if (s_log.isEnabledFor(Logger.ERROR))
				{
					s_log.error(TargetsMsgID.ERR_DEL_TEMP_DIR, new String[] { strFilePath}, secE);

					String strMsg = s_msgBundle.getMessage(TargetsMsgID.ERR_DEL_TEMP_DIR, false, new String[] { strFilePath});
					throw new RuntimeException(strMsg);
				}
			}
			
		}
	}


	/**
	 * Returns the display string of a target type, or an empty
	 * string if no metadata is loaded for that type.
	 * 
	 * @param strType
	 * @return display name of the target type
	 */
	public String getTargetTypeDisplayName(String strType)
	{
		String strRes = "";

		TargetMetadata tgtMD = (TargetMetadata) m_hashTargetMetadata.get(strType);
		if (tgtMD != null)
		{
			strRes = tgtMD.getTypeDisplayString();
		}

		return strRes;
	}

	public TargetMetadata getTargetMetadata(String strType) 
	{
		TargetMetadata tgtMetadata = null;

		if (UplinkPath.isGCMode() == false ) 
		{
			tgtMetadata =  (TargetMetadata) m_hashTargetMetadata.get(strType);
		} 
		else
		{
			tgtMetadata =  TargetMetadataManager.getTargetMetadata(strType);
		}

		return tgtMetadata;
	}

	public String[] getTargetTypes()
	{
		String strTypes[] = null;

		Set setTypes = m_hashTargets.keySet();
		strTypes = new String[setTypes.size()];

		int iCount = 0;
		Iterator itTypes = setTypes.iterator();
		while (itTypes != null && itTypes.hasNext())
		{
			strTypes[iCount] = (String) itTypes.next();
			iCount ++;
		}

		return strTypes;
	}

	/**
	 * Get a list of targets for the specified target type
	 * @param strType
	 * @return - an Array of Target objects with the strType as its type
	 */
	public Target[] getTargetInstances(String strType)
	{
		Target tgts[] = new Target[0];

		HashMap hstTargetsForTgtType = (HashMap) m_hashTargets.get(strType);
		if (hstTargetsForTgtType != null)
		{
			Collection collTargets = hstTargetsForTgtType.values();

			tgts = new Target[collTargets.size()];

			int iCount = 0;
			Iterator itTgts = collTargets.iterator();
			while (itTgts != null && itTgts.hasNext())
			{
				tgts[iCount] = (Target) itTgts.next();
				iCount ++;
			}
		}

		return tgts;
	}


	public void discover()
	throws DiscoveryCommandException
	{

		File discoveredTargetsXml = new File ( FileSpec.catfile ( new String[] { 
			AgentConfig.getRootStateDir (), 
			UplinkPath.HOST_DEFAULT_CONFIG_PATH, 
			TARGETS_XML } ) ) ;

		DiscoveryEngine.getInstance().discover(discoveredTargetsXml);
	}


	/**
	 * Returns the enabled targets, or the disabled ones when blGetEnabledTargets is false.
	 */

	public Vector getTargets(boolean blGetEnabledTargets)
	{
		Vector vecRes = new Vector();

		String strTypes[] = getTargetTypes();

		for (int i = 0 ; i < strTypes.length ; i ++)
		{
			Target tgts[] = getTargetInstances(strTypes[i]);

			for (int iCount = 0 ; iCount < tgts.length; iCount ++)
			{
				boolean blIsEnabled = !tgts[iCount].isDisabled();
				if ((blGetEnabledTargets == true) && (blIsEnabled))
					vecRes.add(tgts[iCount]);

				if ((blGetEnabledTargets == false) && (!blIsEnabled))
					vecRes.add(tgts[iCount]);
			}

		}

		return vecRes;
	}

	/**
	 * This function will return all of the custom targets.
	 * The output will be a hashmap keyed by target type where each
	 * value will represent a hashmap of target context ids as keys and
	 * and the target as the value.
	 */
	public HashMap getAllCustomTargets()
	{
		HashMap hstRes = new HashMap();

		String strTypes[] = getTargetTypes();

		for (int i = 0 ; i < strTypes.length ; i ++)
		{

			HashMap hstTargetsForType = (HashMap) m_hashTargets.get(strTypes[i]);
			if (hstTargetsForType == null) continue;

			Set setTargetKeys = hstTargetsForType.keySet();
			Iterator itKeys = setTargetKeys.iterator();
			Vector vecKey = null;
			Target tmpTarget = null;
			HashMap hstTmp = new HashMap();
			boolean blHasCustomTargets = false;
			while (itKeys != null && itKeys.hasNext())
			{
				vecKey = (Vector) itKeys.next();
				tmpTarget  = (Target) hstTargetsForType.get(vecKey);
				if (tmpTarget.isDisabled() == true)
				{
					hstTmp.put(vecKey, tmpTarget);
					blHasCustomTargets = true;
				}
			}
			if (blHasCustomTargets == true)
			{
				hstRes.put(strTypes[i], hstTmp);
			}
		}

		return hstRes;
	}


	public void writeCustomTargets(HashMap hstCustomTargets)
	throws IOException
	{
		String strTempTargets = FileSpec.catfile(new String[] {AgentConfig.getRootStateDir(), UplinkPath.HOST_CONFIG_PATH, TEMP_TARGETS_XML});
		String strTargets = FileSpec.catfile(new String[] {AgentConfig.getRootStateDir(), UplinkPath.HOST_CONFIG_PATH, TARGETS_XML});

		OutputStreamWriter outFW = null;
		File tmp = new File ( strTempTargets ) ;
		BufferedWriter outBW = null;
		PrintWriter outPW = null;

		try{
			outFW = new FileWriter( strTempTargets );
			outBW = new BufferedWriter( outFW );
			outPW = new PrintWriter( outBW );
			writeTargetsToStream(outPW, hstCustomTargets);
		}
		finally
		{
			if (outPW != null) outPW.close();
			if (outBW != null) outBW.close();
			if (outFW != null) outFW.close();
		}

		try
		{
			File target = new File ( strTargets ) ;
			target.delete () ;

			if ( tmp.renameTo (target ) != true )
			{	// the rename failed, so copy instead
				Utils.copyFile ( tmp , target ) ;
				tmp.delete () ;
			}
		}
		catch ( IOException e )
		{
			tmp.delete();
			s_log.error ( e ) ;
			throw e ;
		}
	}


	private void writeTargetsToStream(PrintWriter outPW, HashMap hstCustomTargets)
	{
		outPW.println(XMLOps.createXMLDirective(true));
		outPW.println(XMLOps.getStartTag(TARGETS));

		Iterator itTypes = hstCustomTargets.keySet().iterator();

		while (itTypes.hasNext())
		{
			HashMap hst = (HashMap) hstCustomTargets.get(itTypes.next());
			Iterator itTgts = hst.values().iterator();

			while (itTgts != null && itTgts.hasNext())
			{
				Target tgt = (Target) itTgts.next();

				if (tgt.isDisabled() == true)
					outPW.print(tgt.toXML());
			}
		}

		outPW.println(XMLOps.getEndTag(TARGETS));
	}


	public Target getTargetByNameType(String strTgtName, String strTgtType)
	{
		Target retTgt = null;

		HashMap hst = (HashMap) m_hashTargets.get(strTgtType);
		if (hst == null)
			return retTgt;

		Set hstKeys = hst.keySet();
		Iterator itHashcodes = hstKeys.iterator();
		while (itHashcodes != null && itHashcodes.hasNext())
		{
			Target tgt = (Target) hst.get(itHashcodes.next());
			if (strTgtName.equals(tgt.getTargetName()))
			{
				return tgt;
			}
		}

		return retTgt;

	}


	/**
	 * 
	 * @param vecKey - a vector that contains the context ID to the target
	 * @param strType
	 * @return Target object (null if not found)
	 */
	public Target getTarget(Vector vecKey, String strType)
	{
		Target tgt = null;

		HashMap hstTmp = (HashMap) m_hashTargets.get(strType);
		if (hstTmp != null)
		{
			tgt = (Target) hstTmp.get(vecKey);
		}

		return tgt;
	}


	/**
	 * Given the custom target, copy its "is disabled" setting
	 * to the known target with the same key and type.
	 * @param cTgt
	 * @return true if a matching target was found
	 */
	public boolean overrideTarget(CustomTarget cTgt)
	{
		boolean blIsOverride = false;
		// get the Type Key and override the value
		Target tgt = getTarget(cTgt.getTargetKey(), cTgt.getTargetType());
		if (tgt != null)
		{
			blIsOverride = true;
			tgt.disable(cTgt.isDisabled());
		}
		return blIsOverride;
	}

	
	/*
	 * Looks up a class by name
	 */
	static Class class$( String s)
	{
		try
		{
			return Class.forName(s);
		}
		catch(ClassNotFoundException classNotFound)
		{
			throw new NoClassDefFoundError(classNotFound.getMessage());
		}
	}
} // end TargetManager
