package alrarix.storage.server.skey;

import com.sun.crypto.provider.SunJCE;

import alrarix.common.util.IOUtils;
import alrarix.common.util.Stopwatch;
import alrarix.storage.StorageException;
import alrarix.storage.StorageMsgID;
import alrarix.util.logging.Logger;
import alrarix.util.logging.LoggerFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.Provider;
import java.security.Security;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.SealedObject;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

/**
 * Static utility methods for encrypting/decrypting a file with a password or
 * sealing/unsealing objects with a password
 */
public class SealedPasswordStore
{
    //~ Static fields/initializers --------------------------------------------------

        private static final String[] strings = 
        {
            decryptString(decodeChars("")),
            decryptString(decodeChars("")),
            decryptString(decodeChars("")),
            decryptString(decodeChars("")),
            decryptString(decodeChars("")),
            decryptString(decodeChars("")),
            decryptString(decodeChars("")),
            decryptString(decodeChars("")),
            decryptString(decodeChars("")),
            decryptString(decodeChars("")),
            decryptString(decodeChars("")),
            decryptString(decodeChars("")),
            decryptString(decodeChars(""))
        };

    private static Logger log = LoggerFactory.getLogger(SealedPasswordStore.class.getName());

    private static char[] password;

    private static boolean loaded = false;

    // PBEKeySpec to generate the same secret key
    private static SecretKeyFactory keyFactory;

    private static byte[] salt;

    private static int iterationCount;

    //~ Static initializers ---------------------------------------------------------

    static
    {
        // JCE provider instance
        String providerName = decryptString(decodeChars(""));
        Provider jceProvider = Security.getProvider(providerName);

        if (jceProvider == null)
        {
            jceProvider = new SunJCE();
            Security.addProvider(jceProvider);
        }

        log.debug(decryptString(decodeChars("")) + jceProvider.getInfo());

        try
        {
            // print the classloader and contextclassloader
            ClassLoader cl = Thread.currentThread().getContextClassLoader();
            log.debug(decryptString(decodeChars("")) + jceProvider.getClass().getName());
            log.debug(decryptString(decodeChars("")) + cl.getClass().getName());
            log.debug(decryptString(decodeChars("")) + jceProvider.getClass().getClassLoader());

            keyFactory = SecretKeyFactory.getInstance(strings[8]);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            System.err.println(new Date() + decryptString(decodeChars("")) + e.getMessage());
        }

        salt = new byte[]{};
        iterationCount = 20;
    }

    //~ Methods ---------------------------------------------------------------------

    /** Builds a DESede cipher keyed from a digest of a fixed built-in string */
    private static Cipher createDesedeCipher(int opmode)
        throws GeneralSecurityException
    {
        // 24byte key = 20byte hash + 4-32byte spaces
        byte[] keyraw = new byte[24];
        System.arraycopy(MessageDigest.getInstance(strings[12]).digest(
                         strings[11].getBytes()), 0, keyraw, 0, 20);
        keyraw[20] = (byte)32;
        keyraw[21] = (byte)32;
        keyraw[22] = (byte)32;
        keyraw[23] = (byte)32;

        Cipher crypter = Cipher.getInstance(strings[10]);
        DESedeKeySpec desSpec = new DESedeKeySpec(keyraw);
        SecretKey key = SecretKeyFactory.getInstance(strings[9]).generateSecret(desSpec);

        crypter.init(opmode, key);
        return crypter;
    }

    /**
     * Builds a password based cipher from the loaded password
     *
     * @param opmode                       the cipher mode
     * @return                             the initialized cipher
     * @exception StorageException         if no password has been loaded
     */
    private static Cipher createPbeCipher(int opmode)
        throws GeneralSecurityException, StorageException
    {
        // password has been loaded or StorageException thrown
        if (!loaded)
            throw new StorageException(StorageMsgID.getMsg(StorageMsgID.SECRETKEY_NOT_INSTALLED));

        // map the password loaded into a SecretKey
        PBEKeySpec keySpec = new PBEKeySpec(password);
        SecretKey key = keyFactory.generateSecret(keySpec);

        // finish building real Cipher
        Cipher crypter = Cipher.getInstance(strings[8]);
        PBEParameterSpec pbeParamSpec = new PBEParameterSpec(salt, iterationCount);
        crypter.init(opmode, key, pbeParamSpec);
        return crypter;
    }

    /**
     * Open a CipherInputStream
     */
    public static CipherInputStream openCipherInputStream(InputStream in,
        int opmode )
        throws GeneralSecurityException, StorageException
    {
        return new CipherInputStream(in, createPbeCipher(opmode));
    }

    /**
     * Open a CipherOutputStream
     */
    public static CipherOutputStream openCipherOutputStream(OutputStream out,
        int opmode )
        throws GeneralSecurityException, StorageException
    {
        return new CipherOutputStream(out, createPbeCipher(opmode));
    }

    /**
     * Load a password from the disk
     *
     * @param file  path of the sealed password file
     */
    public static void loadPassword(String file)
        throws GeneralSecurityException, IOException,
            ClassNotFoundException, FileNotFoundException
    {
        if (!loaded)
        {
            // DES machinery
            Cipher desedeCrypter = createDesedeCipher(Cipher.DECRYPT_MODE);
            // load password
            ObjectInputStream in = new ObjectInputStream(IOUtils.getInputStream(file));
            SealedObject rawSealed = (SealedObject)in.readObject();
            password = ((String)rawSealed.getObject(desedeCrypter)).toCharArray();
        }

        loaded = true;
    }

    /**
     * Save a password to the disk
     *
     * @param pass      the password to seal
     * @param filename  path of the file to write
     */
    public static void savePassword(String pass, String filename)
        throws GeneralSecurityException, IOException
    {
        // DES machinery
        Cipher desedeCrypter = createDesedeCipher(Cipher.ENCRYPT_MODE);
        // seal and save password
        SealedObject sealedPass = new SealedObject(pass, desedeCrypter);
        ObjectOutputStream out = null;
        File f = new File(filename);
        boolean errored = true;

        try
        {
            out = new ObjectOutputStream(new FileOutputStream(f));
            out.writeObject(sealedPass);
            errored = false;
        }
        finally
        {
            if (out != null)
            {
                try
                {
                    out.close();
                }
                catch (IOException e)
                {
                    throw e;
                }
                finally
                {
                    if (errored)
                    {
                        // remove the partly written file
                        f.delete();
                    }
                }
            }
        }

        // success for sure if reached here
    }

    private SealedPasswordStore() { }

    /**
     * Test method: loads the password, stores its secret key and encrypts a
     * sample file, printing the elapsed time
     */
    public static void main(String[] args)
        throws Exception
    {
        String file = strings[0];

        loadPassword(file);
        System.out.println(strings[2] + new String(password));

        // map the password loaded into a SecretKey
        PBEKeySpec keySpec = new PBEKeySpec(password);

        SecretKey key = keyFactory.generateSecret(keySpec);

        ObjectOutputStream out = new ObjectOutputStream(
                                     new FileOutputStream(strings[5]));
        out.writeObject(key);
        out.close();

        final String baseName = strings[6];
        final String extension = strings[1];

        Stopwatch sw = new Stopwatch();

        CipherInputStream cis = openCipherInputStream(new FileInputStream(strings[3] + baseName + extension), Cipher.ENCRYPT_MODE);
        FileOutputStream outs = new FileOutputStream(strings[3] + baseName + strings[4] + extension);
        sw.start();
        IOUtils.streamCopier(cis, outs, true);
        System.out.println(strings[7] + sw.getElapsedTime());
        sw.reset();
    }

    // Decoding of the obfuscated string table
    private static char[] decodeChars(String s) {
    char[] arr = s.toCharArray();
    if (arr.length == 1) 
        arr[0] ^= 27;
    return arr;
    }

    private static String decryptString(char[] cArr) {
    int len = cArr.length;
    for (int idx = 0; idx < len; idx++) {
        char chrByte = cArr[idx];
        switch (idx%5) {
            case 1: cArr[idx] = (char)(chrByte ^ 22); break;
            case 2: cArr[idx] = (char)(chrByte ^ 75); break;
            case 3: cArr[idx] = (char)(chrByte ^ 7); break;
            case 0: cArr[idx] = (char)(chrByte ^ 86); break;
            default: cArr[idx] = (char)(chrByte ^ 27);
        }
    }
    return (new String(cArr)).intern();
    }

}
