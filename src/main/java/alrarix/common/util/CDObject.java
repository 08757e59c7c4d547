package alrarix.common.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Externalizable;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.lang.reflect.Array;
import java.util.Arrays;

/*
 * Object of the framework, implemented from the IObjectLog and the Externalizable
 */
public abstract class CDObject implements Externalizable, Cloneable, IObjectLog
{
	private final static long serialVersionUID = 10000L;
	private final static long classVersion = 10000L;
	/**
	 * the character delimiter in the Full Path Index String of the tree adaptor
	 */
	public final static String FULL_PATH_INDEX_DELIMITER = "";
	/**
	 * means that all fields are modified or all field of this object will be
	 * affected
	 */
	public final static long FIELD_ALL = Long.MAX_VALUE;
	/**
	 * separator between the items of an object URL
	 */
	public final static String OBJECT_URL_PATH_SEPARATOR = "";
	/**
	 * the Object that be referenced to this object in order to control or do something more
	 */
	public Object m_Ref;

	/*
	 * Get the Object's URL path; null by default.
	 */
	public String getObjectURL()
	{
		return null;
	}

	/*
	 * from the object URL, get the URL item that at the index position
	 */
	public static String getObjectURLItem(String szObjectURL, int nIndexOfObject)
	{
		if (szObjectURL == null)
			return null;

		String[] arrTokens = StringUtil.getTokenizedStringsWithDelimiter(szObjectURL, "");
		if ((arrTokens == null) || (arrTokens.length <= nIndexOfObject))
			return null;

		return arrTokens[nIndexOfObject];
	}

	/*
	 * copy a given CDObject's deep
	 */
	public static CDObject[] copyCDObjects(CDObject[] cdobjs)
	{
		if (cdobjs == null || cdobjs.length <= 0)
			return null;

		int nCount = cdobjs.length;
		CDObject[] newCDObjs = (CDObject[]) Array.newInstance(cdobjs.getClass().getComponentType(), nCount);
		for (int i = 0; i < nCount; i++)
			newCDObjs[i] = (CDObject) cdobjs[i].clone();

		return newCDObjs;
	}

	/*
	 * comparing the input object with this object
	 */
	public boolean compare(CDObject cdobjTarget)
	{
		if (cdobjTarget == null)
			return false;

		if (Arrays.equals(convertCDObject2ByteArray(), cdobjTarget.convertCDObject2ByteArray()))
			return true;

		return false;
	}

	/*
	 * get modified field from this object comparing with the given object
	 */
	public long getModifiedField(CDObject cdobjTarget)
	{
		// force to update object
		return FIELD_ALL;
	}

	/*
	 * clone the object
	 */
	public Object clone()
	{
		try
		{
			return copy((CDObject) super.clone());
		}
		catch (CloneNotSupportedException ex)
		{
			throw new InternalError();
		}
	}

	/*
	 * return the parameter string to view
	 */
	public String paramString(int depth)
	{
		return encodedString;
	}

	/*
	 * convert object into byte array
	 */
	public byte[] convertCDObject2ByteArray()
	{
		try
		{
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

			ObjectOutput objOut = new ObjectOutputStream(byteArrayOutputStream);
			writeExternal(objOut);
			objOut.flush();
			objOut.close();

			return byteArrayOutputStream.toByteArray();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		return null;
	}

	/*
	 * convert byte array into an CDObject
	 */
	public void convertByteArray2CDObject(byte[] byteArray)
	{
		try
		{
			ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(byteArray);

			ObjectInput objInn = new ObjectInputStream(byteArrayInputStream);
			readExternal(objInn);
			objInn.close();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/*
	 * copy the input object's deep and return the newly-created object
	 */
	public CDObject copy(CDObject copiedCDObject)
	{
		try
		{
			byte[] data = convertCDObject2ByteArray();

			if (copiedCDObject == null)
				copiedCDObject = (CDObject) this.getClass().newInstance();

			copiedCDObject.convertByteArray2CDObject(data);
			return copiedCDObject;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		return null;
	}

	/* Code for protecting strings */
	private final static String encodedString = xorDecode(xorToChars(""));

	private static char[] xorToChars(String str)
	{
		char[] array = str.toCharArray();
		if (array.length == 1) array[0] ^= (array.length < 2) ? 0x5A : 0;
		return array;
	}

	private static String xorDecode(char[] array)
	{
		int xorCount = array.length;
		for (int i = 0; i < xorCount; ++i)
			array[i] ^= ((i % 5) == 0 ? 'y' : ((i % 5) == 1 ? '+' : ((i % 5) == 2 ? 0x08 : ((i % 5) == 3 ? 'z' : 0x5A))));
		return new String(array).intern();
	}
}
