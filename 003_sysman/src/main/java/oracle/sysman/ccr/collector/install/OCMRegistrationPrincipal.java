package oracle.sysman.ccr.collector.install;

import oracle.sysman.ccr.common.ConfigWriter;
import oracle.sysman.ccr.netmgr.EndPoint;
import oracle.sysman.ccr.netmgr.NetworkException;

/**
 This is the super class for all principal classes.
 *
 **/ 
public abstract class OCMRegistrationPrincipal extends ConfigurationResponseInfo
{
   // **********************************************
   // S T A T I C    D A T A   D E F I N I T I O N S
   // **********************************************
   static final long serialVersionUID  = -6296377376773970996L;
   
   // **********************************************
   // P R I V A T E   D A T A   D E F I N I T I O N S
   // **********************************************
   
   String            m_strCipherText   = null;
      
   
   /**
    The default constructor.
    @param strCipherText Cached ciphertag value for identification purposes.
    <p>                                                               
    */ 
   public OCMRegistrationPrincipal(String strCipherText)
   {
      // The value may be null; it is stored as given and can be replaced later through
      // setCipherText.
      m_strCipherText = strCipherText;
   }

   
   /**
    Retrieves the cached OCM identifier cipher text value.
    @return The ciphertext by value.
    */ 
   String getCipherText()
   {
      return m_strCipherText;
   }
   
   
   /**
    Test the Principal information against the OCM credential system.  This is an 
    <i>Abstract</i> method and must be implemented by each principal class.
    @param ep EndPoint to be used for Web Services calls.
    @param netConfig A valid NetworkConfiguration context.
    @exception NetworkException The test failed due to a network resource causing it or 
    some other network related issue. 
    */ 
   protected abstract void validatePrincipal(EndPoint ep, NetworkConfiguration netConfig)
      throws NetworkException;
   
   
   /**
    Retrieves the registered metalink principal.  This default implementation
    returns NULL . . .
    */ 
   protected String getMetaLinkPrincipal()
   {
      // Subclasses that hold a principal override this; callers must handle null.
      return null;
   }

   
   /**
    Set the local cached version of the ciphertag value.
    */ 
   void setCipherText(String ciphertext)
   {
      m_strCipherText = ciphertext;
   }
   
   
   /**
    * This is static, so it is not overridden; each class's version runs only when called through
    * that class. Every registration key is removed from the active writer, regardless of the
    * response passed in.
    */
   static void filterConfigurationProperties(
      ConfigWriter cfgWriter,
      ConfigWriter cfgWriterDisabled,
      ConfigurationResponseInfo responseInfo)
   {

      cfgWriter.removeProperty("ccr.registration_mode");        
      
      cfgWriter.removeProperty("ccr.registration_ct");
      
      cfgWriter.removeProperty("ccr.metalink_id");

      // The address, password and seed keys are removed together, so no seed is left behind
      // without its stored password.
      cfgWriter.removeProperty("ccr.metalink_email.address");
      cfgWriter.removeProperty("ccr.metalink_email.password");
      cfgWriter.removeProperty("ccr.metalink_email.seed");
      
      cfgWriter.removeProperty("ccr.support_id");
      cfgWriter.removeProperty("ccr.country_code");
      
   }
   
   
   
} // End class definition OCMRegistrationPrincipal
