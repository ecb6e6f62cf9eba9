package oracle.sysman.ccr.security;

import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import oracle.sysman.ccr.netmgr.CryptoHandler;
import oracle.sysman.ccr.util.SecureRandomUtil;

/**
 * The encryption of the repeater protocol, with the JDK's ciphers. It is loaded by name in
 * OCMTunnelCommon.
 * <ul>
 * <li>The session key is AES-128 in CBC mode with PKCS5 padding. Its byte form (getIvAndKey,
 * setSymmetricKey) is the 16-byte IV followed by the 16-byte key, 32 bytes in all.</li>
 * <li>encrypt, decrypt and getCipherInputStream (which encrypts) use the session key and its IV
 * as they are; each message starts from the same IV.</li>
 * <li>publicEncrypt and privateDecrypt are RSA with PKCS#1 v1.5 padding ("RSA/ECB/PKCS1Padding");
 * the repeater client uses them on the 32-byte session key.</li>
 * </ul>
 */
public class OCMCrypto implements CryptoHandler
{
    private static final String SYM_ALGORITHM = "AES";
    private static final String SYM_TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final String ASYM_TRANSFORMATION = "RSA/ECB/PKCS1Padding";
    private static final int IV_LENGTH = 16;
    private static final int KEY_BITS = 128;

    private byte[] m_iv = null;
    private byte[] m_key = null;

    public byte[] getIvAndKey()
    {
        byte[] l_ivKey = new byte[m_iv.length + m_key.length];
        System.arraycopy(m_iv, 0, l_ivKey, 0, m_iv.length);
        System.arraycopy(m_key, 0, l_ivKey, m_iv.length, m_key.length);
        return l_ivKey;
    }

    /**
     * @param iv_key the 16-byte IV followed by the key; a key of the wrong length is refused
     * when it is used
     */
    public void setSymmetricKey(byte[] iv_key)
    {
        m_iv = Arrays.copyOf(iv_key, IV_LENGTH);
        m_key = Arrays.copyOfRange(iv_key, Math.min(IV_LENGTH, iv_key.length), iv_key.length);
    }

    public void generateSymmetricKey()
            throws GeneralSecurityException
    {
        KeyGenerator l_keyGen = KeyGenerator.getInstance(SYM_ALGORITHM);
        l_keyGen.init(KEY_BITS, SecureRandomUtil.getSecureRandomInstance());
        m_key = l_keyGen.generateKey().getEncoded();
        m_iv = new byte[IV_LENGTH];
        SecureRandomUtil.getSecureRandomInstance().nextBytes(m_iv);
    }

    public byte[] encrypt(byte[] src)
            throws GeneralSecurityException
    {
        return getSymmetricCipher(Cipher.ENCRYPT_MODE).doFinal(src);
    }

    public byte[] decrypt(byte[] src)
            throws GeneralSecurityException
    {
        return getSymmetricCipher(Cipher.DECRYPT_MODE).doFinal(src);
    }

    public byte[] publicEncrypt(byte[] src, PublicKey pub)
            throws GeneralSecurityException
    {
        return getAsymmetricCipher(Cipher.ENCRYPT_MODE, pub).doFinal(src);
    }

    public byte[] privateDecrypt(byte[] src, PrivateKey prv)
            throws GeneralSecurityException
    {
        return getAsymmetricCipher(Cipher.DECRYPT_MODE, prv).doFinal(src);
    }

    /**
     * @return a stream that reads src encrypted with the session key
     */
    public InputStream getCipherInputStream(InputStream src)
            throws GeneralSecurityException
    {
        return new CipherInputStream(src, getSymmetricCipher(Cipher.ENCRYPT_MODE));
    }

    /**
     * @throws GeneralSecurityException if no key was set or generated, or it has a wrong length
     */
    private Cipher getSymmetricCipher(int mode)
            throws GeneralSecurityException
    {
        if (m_key == null || m_key.length == 0)
            throw new GeneralSecurityException("No symmetric key set");
        Cipher l_cipher = Cipher.getInstance(SYM_TRANSFORMATION);
        l_cipher.init(mode, new SecretKeySpec(m_key, SYM_ALGORITHM), new IvParameterSpec(m_iv));
        return l_cipher;
    }

    private Cipher getAsymmetricCipher(int mode, Key key)
            throws GeneralSecurityException
    {
        Cipher l_cipher = Cipher.getInstance(ASYM_TRANSFORMATION);
        l_cipher.init(mode, key);
        return l_cipher;
    }
}
