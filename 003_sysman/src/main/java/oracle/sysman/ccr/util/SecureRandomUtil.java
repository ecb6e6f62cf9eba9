package oracle.sysman.ccr.util;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;

import oracle.sysman.ccr.common.logging.Logger;

/**
 * Utility class to return a SecureRandom instance.
 * Tries to use "SHA1PRNG" first and then falls back to the platform algorithm.
 */
public class SecureRandomUtil {
    private static SecureRandom s_secureRandom = null;
    
    private static Logger s_logger = Logger.getInstance(SecureRandomUtil.class);
    
    public static SecureRandom getSecureRandomInstance()
    {
        // The instance is created on the first call and reused afterwards.
        if(s_secureRandom == null)
        {
            try
            {
                s_secureRandom = SecureRandom.getInstance("SHA1PRNG", "SUN");
                if(s_logger.isDebugEnabled())s_logger.debug("SecureRandom using SHA1PRNG");
            }
            catch(NoSuchAlgorithmException | NoSuchProviderException exSRInit)
            {
                // Used when the SUN provider or SHA1PRNG is unavailable. It takes the platform
                // default algorithm.
                s_secureRandom = new SecureRandom();
            }
        }
        return s_secureRandom;
    }
}
