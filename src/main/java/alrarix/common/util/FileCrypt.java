/*
 * Encrypts or decrypts whole files with password-based encryption through the JCE. A static block
 * registers a provider when needed and creates one shared SecretKeyFactory; each instance then
 * holds only the salt and iteration count used as PBE parameters. Every public encrypt and decrypt
 * overload funnels into crypt. crypt derives a key from the pass code, initialises a cipher in the
 * requested mode, and streams the input file through a CipherInputStream into the output file.
 * Decrypting needs the same pass code, salt and iteration count that were used to encrypt.
 */
package alrarix.common.util;

import com.sun.crypto.provider.SunJCE;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.Security;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

public class FileCrypt
{
    // Default salt
    private static byte[] defaultSalt = new byte[] {};

    // Iteration count
    private static int defaultIterations = 20;

    // Create a secret key factory
    private static SecretKeyFactory keyFactory;

    /**
     * Per-instance PBE parameters, set only by the constructors and passed to a new
     * PBEParameterSpec on every crypt call.
     */
    private byte[] salt;
    private int iterationCount;

    /**
     * Runs once, at class load. It adds a SunJCE provider only when no provider is registered
     * under the decoded name, then looks up the key factory. A failed lookup is only printed, so
     * keyFactory stays null and each later crypt call throws NullPointerException.
     */
    static
    {
        // Create JCE providers
        String providerName = decodeString(toCharsXor(""));

        if (java.security.Security.getProvider (providerName) == null)
            java.security.Security.addProvider (new SunJCE ());

        try
        {
            keyFactory = SecretKeyFactory.getInstance(decodeString(toCharsXor("")));
        }
        catch (Exception e)
        {
            e.printStackTrace ();
        }
    }

    public FileCrypt ()
    {
        this.salt = defaultSalt;
        this.iterationCount = defaultIterations;
    }

    public FileCrypt (byte[] salt)
    {
        // Stores the caller's array reference, so changing that array afterwards changes the salt
        // of later calls.
        this.salt = salt;
        this.iterationCount = defaultIterations;
    }

    public FileCrypt (byte[] salt, int iterationCount)
    {
        this.salt = salt;
        this.iterationCount = iterationCount;
    }

    /** encrypt/decrypt the inputFile into outputFile using PBE
     *
     * @param	inputFile		입력 데이터 파일
     * @param	outputFile  	출력 데이터 파일
     * @param	passCode	    	비밀 키 비밀번호
     * @param	cipherMode		Cipher 모드: encyrpt 모드 인경우 Cipher.ENCRYPT_MODE
     *                              , decrypt 모드 인경우 Cipher.DECRYPT_MODE
     *
     */
    private void crypt(File inputFile, File outputFile, char[] passCode, int cipherMode) throws GeneralSecurityException, IOException
    {
        // Create PBE secret key
        SecretKey sk = keyFactory.generateSecret(new PBEKeySpec (passCode));

        // Create PBE Cipher
        Cipher cipher = Cipher.getInstance(decodeString(toCharsXor("")));

        // Initialize PBE Cipher with key and parameters
        cipher.init(
            cipherMode, sk
            , new PBEParameterSpec (salt, iterationCount));

        // The streams are opened only after the cipher is initialised, so a bad key or algorithm
        // fails before the output file is created or truncated.
        FileInputStream fin = new FileInputStream(inputFile);
        CipherInputStream input = new CipherInputStream (fin, cipher);
        FileOutputStream output = new FileOutputStream(outputFile);

        // Bytes are transformed as they are read through the CipherInputStream, so the copier only
        // moves already processed data into the output file.
        IOUtils.streamCopier(input, output, true);
    }

    public void encrypt(File inputFile, File outputFile, char[] passCode) throws GeneralSecurityException, IOException
    {
        this.crypt(inputFile, outputFile, passCode, Cipher.ENCRYPT_MODE);
    }

    public void encrypt(String inputFilePath, String outputFilePath, char[] passCode) throws GeneralSecurityException, IOException
    {
        this.crypt(
            new File (inputFilePath)
            , new File (outputFilePath), passCode, Cipher.ENCRYPT_MODE);
    }

    public void decrypt(File inputFile, File outputFile, char[] passCode) throws GeneralSecurityException, IOException
    {
        this.crypt(inputFile, outputFile, passCode, Cipher.DECRYPT_MODE);
    }

    public void decrypt(String inputFilePath, String outputFilePath, char[] passCode) throws GeneralSecurityException, IOException
    {
        this.crypt(
            new File (inputFilePath)
            , new File (outputFilePath), passCode, Cipher.DECRYPT_MODE);
    }

    public static void main (String[] args) throws Exception
    {
    }

    /**
     * Converts the string to a char array and XORs its only char with 56, but only when the string
     * is exactly one char long; longer strings pass through unchanged.
     */
    private static char[] toCharsXor(String str)
    {
        char[] chars = str.toCharArray();
        if (chars.length == 1)
        {
            chars[0] ^= 56;
        }
        return chars;
    }

    /**
     * XORs each char in place with a key that cycles every five positions through 107, 37, 34, 1
     * and 56 (position 6 uses 6 % 5 = 1, so 37), then interns the result. The argument array is
     * overwritten.
     */
    private static String decodeString(char[] pwd)
    {
        int x = 0, n = pwd.length;
        for (int i = 0; i < n; i++)
        {
            switch (i % 5)
            {
                case 0: x = 107; break;
                case 1: x = 37; break;
                case 2: x = 34; break;
                case 3: x = 1; break;
                default: x = 56; break;
            }
            pwd[i] = (char) (pwd[i] ^ x);
        }
        return new String(pwd).intern();
    }
}
