/*
 * Encrypts and decrypts strings with a 16-byte key taken from a MessageDigest hash of a
 * BlobIDCryptKey's sequence number and site name. That object is read when the class loads, from a
 * serialized key file named by a system property. encryptString pads the bytes to whole 16-byte
 * blocks and runs each block through nine rounds, each of which swaps the block's halves and XORs
 * one half with an 8-byte window of the key; it then hex-encodes the result. decryptString
 * reverses each step, and encValue and decValue route the cryptor interface to these.
 */
package alrarix.storage.server.BlobIDCrypt;

import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SimpleCryptor extends Cryptor {
	private final static String BLOBID_CRYPTKEY_CLASS_KEY	= decodeString(toCharBuffer(""));
	private static String HOME_PATH							= System.getProperty (decodeString(toCharBuffer("")), 	decodeString(toCharBuffer("")));
	private static String HOST_NAME							= System.getProperty (decodeString(toCharBuffer("")),	decodeString(toCharBuffer("")));
	private static String DEFAULT_BLOBID_CRYPTKEY_PATH		= HOME_PATH + decodeString(toCharBuffer(""));
	private static String DESTINY_PASSWD					= decodeString(toCharBuffer(""));
	
	private final static String constants[] = { decodeString(toCharBuffer("")),
												decodeString(toCharBuffer("")) 	};
	
	/**
	 * Shared by every instance and all static methods. It stays null until a key load reaches the
	 * assignment below, and each later load replaces it for all callers.
	 */
	private static byte[] m_cbCryptKey;
	
	 static {

	    	// Runs after the fields above are set, because static initializers run in textual
	    	// order. The loader's boolean result is discarded, so a failed load does not stop
	    	// class loading.
	    	try 
	    	{
	    		loadSimpleCryptKey(		System.getProperty (BLOBID_CRYPTKEY_CLASS_KEY, 	
						   										DEFAULT_BLOBID_CRYPTKEY_PATH));
	    	} 
	    	catch (Exception e) 
	    	{
	    		e.printStackTrace();
	    	}
	    	
	 }
	 
	 public static boolean loadSimpleCryptKey(String sCryptKeyFile) throws Exception
	 {
		 return loadCryptKey(sCryptKeyFile, false);
	 }
	
	 public static boolean loadCryptKey(	String sCryptKeyFile, 
			 								boolean bHNSet	) throws Exception
	 {
		 	return loadCryptKey(	"", 
									sCryptKeyFile, false	);
	 }
	
	 public static boolean loadCryptKey(	String szKeyID, 
			 								String sCryptKeyFile, 
			 								boolean bHNSet	) throws Exception
	 {
		 	try {
		    	// The file must start with a serialized BlobIDCryptKey. A missing file, a
		    	// different class or a failed cast lands in the catch below and returns false.
		    	FileInputStream 	fisCryptKey = new FileInputStream(sCryptKeyFile);
		    	ObjectInputStream	oisCryptKey	= new ObjectInputStream(fisCryptKey);
		    	BlobIDCryptKey  	bidCryptKey	= (BlobIDCryptKey)oisCryptKey.readObject();
		    	
		    	byte[] cbSeqNum   = bidCryptKey.getSeqNum();
		    	byte[] cbHostName = bidCryptKey.getSiteName();
		    	
		    	// The key is derived from the digest of sequence number followed by site name
		    	byte[] cbMergeSNAndKey = new byte[ cbSeqNum.length + cbHostName.length ];
		    	
				for(int i=0; i<cbSeqNum.length; i++)
					cbMergeSNAndKey[i] = cbSeqNum[i];
				
				for(int i=0; i<cbHostName.length; i++)
					cbMergeSNAndKey[cbSeqNum.length+i] = cbHostName[i];
				
				MessageDigest md;
		
				md = MessageDigest.getInstance(constants[0]);
		    	
		    	m_cbCryptKey = new byte[16];
		    	byte[] cbKeyEx = md.digest(cbMergeSNAndKey);
		    	
		    	// encrypt needs exactly 16 key bytes, so only the first 16 bytes of the digest are
		    	// kept. A digest shorter than 16 bytes makes this copy throw, which the catch
		    	// turns into false.
		    	System.arraycopy(cbKeyEx, 0, m_cbCryptKey, 0, 16);
		    	
	    	}
	    	catch(Exception e)
	    	{
	    		e.printStackTrace();
	    		
	    		return false;
	    	}
	    	
	    	return true;
	 }
	 
	 public static byte[] shiftRightByteArray( byte[] cbSrc, int iShift )
	 {	 
			 
		 if( !( cbSrc!=null && cbSrc.length>0 	) )
			 return null;
		 
		 // A negative shift becomes the matching right rotation, e.g. -3 on 10 bytes gives -3 % 10
		 // + 10 = 7. A positive shift is used as is and must not exceed the length.
		 if( iShift<0 ) iShift = iShift % cbSrc.length + cbSrc.length;
		 
		 byte[] cbDst = new byte[cbSrc.length];
		 
		 // The last iShift bytes move to the front, so rotating {a..j} by 3 gives {h,i,j,a,...,g}.
		 System.arraycopy(cbSrc, cbSrc.length - iShift, cbDst, 0, iShift);
		 System.arraycopy(cbSrc, 0, cbDst, iShift, cbSrc.length - iShift);
		 
		 return cbDst;
	 } 

	 public static byte xorBit(byte cbA, byte cbB)
	 {
		 return (byte)(cbA ^ cbB);
	 }
	 
	 public static byte[] xorArr(byte[] cbA, byte[] cbB)
	 {
		 if( !( cbA!=null && cbB!=null 
				 && cbA.length>0 && cbB.length>0		)	)
			 return null;
		 
		 // Byte i of cbA is combined with cbB's byte at i modulo cbB's length. The result has
		 // cbB's length, so cbA must not be longer than cbB.
		 byte[] cbRet = new byte[cbB.length];
		 int iSizeI = cbB.length, iSizeJ = cbA.length;
		 
		 for(int i=0; i<iSizeJ; i++)
			 cbRet[i] = (byte)(cbA[i] ^ cbB[i % iSizeI]);
		 
		 return cbRet;
	 }

	 public static byte[] paddingByteArr(byte[] cbSrc, int iBlkSize)
	 {
		 if( !( cbSrc!=null && cbSrc.length>0 && iBlkSize!=0 	) 
			)
			 return null;
		 
		 iBlkSize = (iBlkSize<0)?(-iBlkSize):iBlkSize;
		 
		 int	nSize1 = cbSrc.length,
		 	    nSize2 = (( nSize1%iBlkSize==0 )?0:( iBlkSize - nSize1%iBlkSize ));
		 
		 byte[] padding = new byte[nSize1+nSize2];
		 
		 System.arraycopy(cbSrc, 0, padding, 0, nSize1);
		 
		 // Padding starts with 0xFF, the rest is filled with zeros
		 if( nSize2>0 ) padding[nSize1] = (byte)0xFF;
		 for(int i=1; i<nSize2; i++)
			 padding[nSize1+i] = 0;
		 
		 return padding;
	 }
	 
	 public static byte[] erasePaddingByteArr(byte[] cbSrc)
	 {
		 if( !( cbSrc!=null && cbSrc.length>0	)	)
			 	return null;
		 	 
		 
		 int i, j, iMax = cbSrc.length, iIdx = iMax; 
		 boolean bZeroPad = false;
		 
		 // A single trailing 0xFF is a one-byte padding
		 if( cbSrc[iMax-1]==(byte)0xFF ) 
		 {			 
			 byte[] unPadding = new byte[iMax - 1];
			 System.arraycopy(cbSrc, 0, unPadding, 0, iMax - 1);
			 return unPadding;
		 }
		 
		 // Walking back from the end, trailing zeros are skipped. Reaching 0xFF cuts the array
		 // there, a nonzero byte keeps the whole array, and an all-zero array is also kept whole.
		 for( i=iMax - 1; i>=0; i-- )
		 {
			 //0xFF is 255 in decimal
			 if( cbSrc[i]==(byte)0xFF )
			 {
				 bZeroPad = true;
				 
				 for( j=i+1; j<iMax; j++)
					 if( cbSrc[j]!=0 ) 
					 { 
						 bZeroPad = false; 
						 break; 
					 }
				 
				 iIdx = ((bZeroPad==false)?iMax:i);
				 
				 break;
			 }
			 
			 if( cbSrc[i]!=0  )
			 {
				 iIdx = iMax;
				 break;
			 }
		 }
		 
		 byte[] unPadding = new byte[iIdx];
		 
		 System.arraycopy(cbSrc, 0, unPadding, 0, iIdx);
		 
		 return unPadding;
	 }
	 
	 /**
	  * Moves the right half to the front and puts the left half XOR subKey at the back, changing
	  * fullKey in place. For example, {1,2,3,4} with subKey {1,1} becomes {3,4,0,3}.
	  */
	 public static byte[] round(byte[] fullKey, byte[] subKey)
	 {
		 if( !( fullKey!=null && fullKey.length>0 && subKey!=null && subKey.length>0
				 && (fullKey.length==(2*subKey.length))	) )
			 return null;
		 
		 int iKSLen = subKey.length;
		 
		 byte[] cbLk = new byte[iKSLen];
		 System.arraycopy(fullKey, 0,	cbLk, 0,		iKSLen);
		 cbLk = xorArr(cbLk, subKey);
		 System.arraycopy(fullKey, iKSLen, 	fullKey, 0,		iKSLen);
		 System.arraycopy(cbLk, 0, 		fullKey, iKSLen, 	iKSLen);
		 
		 cbLk = null;
		 
		 return fullKey;
	 }
	 
	 /**
	  * Inverse of round: the back half XOR subKey becomes the front and the old front moves to the
	  * back. So {3,4,0,3} with subKey {1,1} returns to {1,2,3,4}.
	  */
	 public static byte[] invround(byte[] fullKey, byte[] subKey)
	 {
		 if( !( fullKey!=null && fullKey.length>0 && subKey!=null && subKey.length>0
				 && (fullKey.length==(2*subKey.length))	))
			 return null;
		 
		 int iKSLen = subKey.length;
		 
		 byte[] cbRk = new byte[iKSLen];
		 System.arraycopy(fullKey, iKSLen, 	cbRk, 0,	iKSLen);
		 cbRk = xorArr(cbRk, subKey);
		 System.arraycopy(fullKey, 0,		fullKey, iKSLen, iKSLen);
		 System.arraycopy(cbRk, 0, 			fullKey, 0, iKSLen);
		 
		 return fullKey;
	 }
	 
	 public static byte[] encrypt(byte[] cbSrc, byte[] cbKey)
	 {
		 if( !( cbSrc!=null && cbKey!=null && 
				 cbSrc.length==16 && cbKey.length==16		) 
			)
		 {
			 return null;
		 }
		 
		 byte[] cbKS = new byte[8];
		 int i;
		 
		 // Round i uses key bytes i to i+7, so the nine windows start at offsets 0 through 8 and
		 // together cover all 16 key bytes.
		 for( i=0; i<9; i++ )
		 {
			 System.arraycopy(cbKey, 0 + i, cbKS, 0, 8);
			 
			 cbSrc = round(cbSrc, cbKS);
		 }
		 
		 cbKey = null; cbKS = null;
		 
		 return cbSrc;
		 
	 }
	 
	 public static byte[] decrypt(byte[] cbSrc, byte[] cbKey)
	 {

		 if( !( cbSrc!=null && cbKey!=null && 
				 cbSrc.length==16 && cbKey.length==16		) 
			)
		 {
			 return null;
		 }
				
		 byte[] cbKS = new byte[8];
		 int i;
		 //Decrypt Data
		 for( i=0; i<9; i++ )
		 {
			 // Windows run from offset 8 down to 0, the reverse of encrypt, so each invround
			 // undoes the round that used the same subkey.
			 System.arraycopy(cbKey, 8 - i, cbKS, 0, 8);
			 
			 cbSrc = invround(cbSrc, cbKS);
		 }
		 
		 cbKey = null; cbKS = null;
		 
		 return cbSrc;
	 }
	 
	 public static String encryptString(String szSrc)
	 {
		 
		 // getBytes uses the platform default charset, as does new String in decryptString, so a
		 // round trip needs the same default on both sides.
		 byte[] cbAligna = paddingByteArr(szSrc.getBytes(), 16);
		 byte[] cbBuf  = new byte[cbAligna.length];
		 byte[] cbBlock = new byte[16];

		 
		 // For example, a 20-byte text pads to 32 bytes, giving two blocks and 64 hex characters.
		 int iBlkSize = 16, iBlkNum = cbAligna.length / iBlkSize;
		 	 
		 for(int i=0; i<iBlkNum; i++)
		 {
			 System.arraycopy(cbAligna, i*iBlkSize, cbBlock, 0, iBlkSize);
			 // encrypt rotates cbBlock in place and returns that same array, so its contents are
			 // copied out before the next block overwrites them.
			 System.arraycopy(	encrypt(cbBlock, m_cbCryptKey), 0, cbBuf, i*iBlkSize, iBlkSize);
		 }
		 
		 cbAligna = null; cbBlock = null;
		 
		 return byteArrToHexStr(cbBuf);
	 }
	 
	 @Override
	 public String encValue(String szC)
	 {
		 return encryptString(szC);
	 }
	 
	 
	 public static String decryptString(String szEnc)
	 {
		 if( !( szEnc!=null && szEnc.length()>0		)	)
		 {
			 return "";
		 }

		 
		 byte[] cbAligna = HexStrTobyteArr(szEnc);
		 
		 int iBlkSize = 16;
		 // Decoded input whose length is not a multiple of 16 yields an empty string instead of a
		 // partial result.
		 if( cbAligna.length%iBlkSize!=0 ) return "";
		 
		 int iBlkNum = cbAligna.length / iBlkSize;
		 byte[] cbBuf  = new byte[cbAligna.length];
		 byte[] cbBlock = new byte[16];
		 
		 for(int i=0; i<iBlkNum; i++)
		 {
			 System.arraycopy(cbAligna, i*iBlkSize, cbBlock, 0, iBlkSize);
			 
			 System.arraycopy(	decrypt(cbBlock, m_cbCryptKey), 0, cbBuf, i*iBlkSize, iBlkSize);
		 }
		 
		 cbAligna = null; cbBlock = null;
		 
		 // Padding only sits at the end of the last block, so it is stripped once, after all
		 // blocks are decrypted.
		 cbBuf = erasePaddingByteArr(cbBuf);
		 
		 return new String(cbBuf);
	 }
	 
	 @Override
	 public String decValue(String szE)
	 {
		 return decryptString(szE);
	 }
	 
	 
	/**
	 * Prints hex results of the byte helpers on small sample arrays, a block round trip, a string
	 * round trip with the loaded key, and the elapsed milliseconds.
	 */
	public static void main(String[] args) {
		 
		byte[] cbSrc = new byte[10];
		byte[] cbDst = new byte[10];
		for(int i=0; i<10; i++)
		{
			cbSrc[i] 	= Byte.parseByte(""+(i+5), 10);
			cbDst[i] 	= Byte.parseByte(""+(i+8), 10);
		}
		
		System.out.println(byteArrToHexStr(cbSrc));
		System.out.println(byteArrToHexStr(shiftRightByteArray(cbSrc, 3)));
		System.out.println(byteArrToHexStr(shiftRightByteArray(cbSrc, 7)));
		
		System.out.println(byteToHex(xorBit(cbSrc[3], cbSrc[5])));
		
		System.out.println(byteArrToHexStr(cbDst));
		System.out.println(byteArrToHexStr(xorArr(cbSrc, cbDst)));
		
		System.out.println(byteArrToHexStr(paddingByteArr(cbSrc, 8)));
		
		try {
			MessageDigest.getInstance(constants[0]);
		} 
		catch (NoSuchAlgorithmException e) 
		{
			e.printStackTrace();
		}
		
		long lStartTime = System.currentTimeMillis( );
		
		byte[] cbCryptKey = new byte[10];
		byte[] cbSubKey = new byte[5];
		System.arraycopy(cbSrc, 0, cbCryptKey, 0, 10);
		System.arraycopy(cbDst, 5, cbSubKey, 0, 5);
		
		System.out.println(byteArrToHexStr(round(cbCryptKey, cbSubKey)));
		
		System.out.println(byteArrToHexStr(paddingByteArr(cbCryptKey, 16)));
		
		System.out.println(byteArrToHexStr(paddingByteArr(cbDst, 16)));

		// Both 10-byte arrays are padded to 16 bytes because encrypt returns null for any other
		// length. cbCryptKey already holds the output of the round call above.
		byte[] cbEn = encrypt(paddingByteArr(cbCryptKey, 16), paddingByteArr(cbDst, 16));
		System.out.println(byteArrToHexStr(cbEn));
		
		byte[] cbDe = decrypt(cbEn, paddingByteArr(cbDst, 16));
		System.out.println(byteArrToHexStr(cbDe));
		
		cbDe = erasePaddingByteArr(cbDe);
		System.out.println(byteArrToHexStr(cbDe));
		
		
		String szEnc = encryptString(constants[1]);
		System.out.println(szEnc);
		szEnc = decryptString(szEnc);
		System.out.println(szEnc);
				
		 
		long lEndTime = System.currentTimeMillis( );
		System.out.println( String.valueOf(lEndTime - lStartTime) );
	}
	
	// Prepares an encoded string for decoding; single characters get an extra XOR.
	private static char[] toCharBuffer( String str ) {
		 
		 char[] cbBuff = str.toCharArray();
		 if( cbBuff.length==1 ) cbBuff[0] ^= 60;
		 return cbBuff;		 
	}

	////////////////////////////////////////////////////////////////////////////////
	// 
	// Decode Method
	// 
	////////////////////////////////////////////////////////////////////////////////
	private static String decodeString( char[] s ) {
		 
		 int nb = s.length;
		 char c;
		 
		 for( int i=0; i<nb; i++ ) {
			 
			 c = s[i];
			 
			 switch( i%5 ) {
			 	case 0:
			 		c ^= 69;
			 		break;
			 	case 1:
			 		c ^= 110;
			 		break;
			 	case 2:
			 		c ^= 117;
			 		break;
			 	case 3:
			 		c ^= 100;
			 		break;
			 	default:
			 		c ^= 60;
			 		break;
			 }
			 s[i] = c;
		 }
		 
		 return new String(s).intern();
	}
}
