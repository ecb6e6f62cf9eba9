/*
 * Static helpers that get a CryptoHandler, loaded by reflection from a class name, and hand key
 * generation, symmetric and public-key encryption, and cipher streams to it. The class is resolved
 * once under a lock and cached. Each helper call creates a new handler, so no key state is kept
 * between calls, and the symmetric helpers set the key on that fresh handler before using it. Load
 * failures surface as JCEInitializationException. main runs a symmetric round trip as a manual
 * check.
 */
package oracle.sysman.ccr.netmgr;

import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Properties;

import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.util.Utils;

import org.apache.log4j.PropertyConfigurator;

/**
 * A simple class used to generate cryptography keys and encrypt/decrypt using provided keys.
 */
public class OCMTunnelCommon
{
    private final static Logger s_logger = Logger.getInstance(OCMTunnelCommon.class);
    /**
     * Loaded with Class.forName and instantiated with newInstance, so the class needs an
     * accessible no-argument constructor.
     */
    private static String OCMCRYPTO_CLASS = "oracle.sysman.ccr.security.OCMCrypto";

    /**
     * Null until the first successful load; a failed load leaves it null, so the next call tries
     * again.
     */
    private static Class s_crypto_class = null;

    /**
     * generate a symmetric key/IV to be used for encryption and to encrypt the session
     */
    public static byte[] generateSymmetricKey()
            throws GeneralSecurityException
    {
        CryptoHandler l_crypto = getCryptoObject();
        if (l_crypto == null)
            throw new GeneralSecurityException("Failed to get dynamic crypto object");
        if (s_logger.isDebugEnabled())
            s_logger.debug("OCMTunnelCommon: generating a sym key\n");
        l_crypto.generateSymmetricKey();
        // The array from getIvAndKey is what callers pass back as symmKey to the other helpers.
        return l_crypto.getIvAndKey();
    }

    /**
     * Returns a new instance of the crypto implementation, loaded by reflection
     * on first use.
     *
     * @return Returns a CryptoHandler object that is actually a concrete implementation.
     */
    private static CryptoHandler getCryptoObject()

    {
        // Double-checked locking on the class object, so concurrent first calls load the class
        // once.
        if (s_crypto_class == null)
        {
            synchronized (OCMTunnelCommon.class)
            {
                if (s_crypto_class == null)
                {
                    try
                    {
                        s_crypto_class = Class.forName(OCMCRYPTO_CLASS);
                    }
                    catch (ClassNotFoundException e)
                    {
                        s_crypto_class = null;
                        throw new JCEInitializationException("Class " + OCMCRYPTO_CLASS + "Never loaded");
                    }
                    catch (NoClassDefFoundError e)
                    {
                        // Raised when the class is found but something it depends on cannot be
                        // loaded; it is reported as missing JCE support.
                        s_crypto_class = null;
                        throw new JCEInitializationException(
                                "\nSupporting JDK does not contain required JCE support" +
                                "\nRepeater can not be used with the JDK version in use.");
                    }
                }//end if
            }
        }
        try
        {
            // A new handler on every call, so key settings never leak between helper calls.
            return (CryptoHandler) s_crypto_class.newInstance();
        }
        catch (InstantiationException e)
        {
            throw new JCEInitializationException("Unable to instantiate the " + OCMCRYPTO_CLASS + " class" + e.toString());
        }
        catch (IllegalAccessException e)
        {
            throw new JCEInitializationException(e.toString());
        }
    }

    /**
     * encrypt using the specified keys
     */
    public static byte[] encryptSymmetric(byte[] buff, byte[] symmKey)
            throws GeneralSecurityException
    {
        CryptoHandler l_crypto = getCryptoObject();
        // The key must be set before encrypt, because the handler is new and carries no key.
        l_crypto.setSymmetricKey(symmKey);
        return l_crypto.encrypt(buff);
    }

    /**
     * decrypt using the specified keys
     */
    public static byte[] decryptSymmetric(byte[] buff, byte[] symmKey)
            throws GeneralSecurityException
    {
        CryptoHandler l_crypto = getCryptoObject();
        l_crypto.setSymmetricKey(symmKey);
        return l_crypto.decrypt(buff);
    }

    /**
     * encrypt using public key
     */
    public static byte[] encryptAsymmetric(byte[] buff, PublicKey pk)
            throws GeneralSecurityException
    {
        CryptoHandler l_crypto = getCryptoObject();
        // No symmetric key is needed; the public key is passed directly.
        return l_crypto.publicEncrypt(buff, pk);
    }

    /**
     * decrypt using private key
     */
    public static byte[] decryptAsymmetric(byte[] buff, PrivateKey pk)
            throws GeneralSecurityException
    {
        CryptoHandler l_crypto = getCryptoObject();
        return l_crypto.privateDecrypt(buff, pk);
    }

    /**
     * get cipherInputStream for the specified InputStream
     */
    public static InputStream getCipherInputStream(InputStream in, byte[] symmKey)
            throws GeneralSecurityException
    {
        CryptoHandler l_crypto = getCryptoObject();
        l_crypto.setSymmetricKey(symmKey);
        // The returned stream wraps in using a handler keyed by symmKey.
        return l_crypto.getCipherInputStream(in);
    }

    /**
     * test method
     */
    public static void main(String[] args)
    {
        // Console logging at DEBUG makes the handler's debug output visible. The test generates a
        // key, encrypts a fixed message, decrypts it and prints each step in hex.
        try
        {
            //set up a simple confg for log4j
            Properties logProperties = new Properties();
            // set the console appender to our self
            logProperties.put("log4j.appender.Console", "org.apache.log4j.ConsoleAppender");
            logProperties.put("log4j.appender.Console.layout", "org.apache.log4j.PatternLayout");
            logProperties.put("log4j.appender.Console.layout.ConversionPattern", "%d [%t] %-5p - %m%n");
            logProperties.put("log4j.rootCategory", "DEBUG, Console");
            PropertyConfigurator.configure(logProperties);

            String testMsg = "This is a test message";
            System.out.println("Message = '" + testMsg + "'");
            byte[] symKey = OCMTunnelCommon.generateSymmetricKey();
            System.out.println("Key = '" + Utils.toHex(symKey) + "'");
            byte[] cipher = OCMTunnelCommon.encryptSymmetric(testMsg.getBytes(), symKey);
            System.out.println("Encrypted = '" + Utils.toHex(cipher) + "'");
            byte[] decrypted = OCMTunnelCommon.decryptSymmetric(cipher, symKey);
            String decMsg = new String(decrypted);
            // Decrypting with the same key should print the original message for comparison.
            System.out.println("Decrypted = '" + decMsg + "'");
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
