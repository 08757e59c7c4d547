/*
 * Reads and writes 2- and 4-byte unsigned integers in either byte order, on RandomAccessFile,
 * InputStream, OutputStream and byte arrays. Readers join single-byte reads with shifts. Writers
 * put out the most significant byte first for big-endian and the least significant first
 * otherwise.
 */
package alrarix.util.image.tiff;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * TIFF I/O Utilities
 */
public class TIFIOUtils
{
    
    /**
     * Unsigned Short(2byte), Big/Little Endian
     */
    public static int ReadUnsignedShort(RandomAccessFile raf, boolean isBigEndian) throws IOException
    {
        // E.g. bytes 0x12 then 0x34 give 0x1234 in big-endian and 0x3412 in little-endian.
        int i1, i2;
        i1 = raf.read();
        i2 = raf.read();
        if (isBigEndian)
           	return (i1<<8) + i2;
       	else
           	return (i2<<8) + i1;
    }
    
    public static int ReadUnsignedShort(InputStream inputStream, boolean isBigEndian) throws IOException
    {
        int i1, i2;
        i1 = inputStream.read();
        i2 = inputStream.read();
        if (isBigEndian)
           	return (i1<<8) + i2;
       	else
           	return (i2<<8) + i1;
    }

    /**
     * Unsigned Int (4byte), Big/Little Endian
     */
    public static long ReadUnsignedInt(RandomAccessFile raf, boolean isBigEndian) throws IOException
    {
        // The value is built in a long so a top byte of 0x80 or more stays positive, e.g. FF 00 00
        // 00 in big-endian gives 4278190080.
        long i1, i2, i3, i4;
        i1 = raf.read();
        i2 = raf.read();
        i3 = raf.read();
        i4 = raf.read();            
        if (isBigEndian)
          return  (i1<<24) + (i2<<16) + (i3<<8) + i4;
        else
          return  (i4<<24) + (i3<<16) + (i2<<8) + i1;
    }

    public static long ReadUnsignedInt(InputStream in, boolean isBigEndian) throws IOException
    {
        long i1, i2, i3, i4;
        i1 = in.read();
        i2 = in.read();
        i3 = in.read();
        i4 = in.read();
        if (isBigEndian)
          return  (i1<<24) + (i2<<16) + (i3<<8) + i4;
        else
          return  (i4<<24) + (i3<<16) + (i2<<8) + i1;
    }

    public static long ReadOffset(InputStream in, boolean isBigEndian) throws IOException
    {
        // Only the first byte is tested for end of stream, so -1 marks input that ends just before
        // a value; transform uses this to stop.
        long i1, i2, i3, i4;
        i1 = in.read();
        if (i1 == -1) {
          return -1; // EOF
        }
        i2 = in.read();
        i3 = in.read();
        i4 = in.read();
        if (isBigEndian)
          return  (i1<<24) + (i2<<16) + (i3<<8) + i4;
        else
          return  (i4<<24) + (i3<<16) + (i2<<8) + i1;
    }

   /**
    * Sizes other than 2 and 4 return 0 and read nothing.
    */
   public static long ReadLong(InputStream in, int size, boolean bigEndian) throws IOException {
   	  switch (size) {
		case 2:
	   		return ReadUnsignedShort(in, bigEndian);
		case 4:
   			return ReadUnsignedInt(in, bigEndian);
		default:
			break;
   	  }
   	  return 0;
   } 
      

    /**
     * Writes the low 16 bits of v and drops the rest, e.g. 0x12345 in big-endian writes 0x23 then
     * 0x45.
     */
    public static void writeUnsignedShort (RandomAccessFile out, int v, boolean isBigEndian) throws IOException
    {
        if (isBigEndian) {
       	   out.write((v >>> 8) & 0xFF);
       	   out.write((v >>> 0) & 0xFF);
        }
        else
        {
       	   out.write((v >>> 0) & 0xFF);
   	   	   out.write((v >>> 8) & 0xFF);    	   
        }
    }

    public static void writeUnsignedShort (OutputStream out, int v, boolean isBigEndian) throws IOException
    {
        if (isBigEndian) {
       	   out.write((v >>> 8) & 0xFF);
       	   out.write((v >>> 0) & 0xFF);
        }
        else
        {
       	   out.write((v >>> 0) & 0xFF);
   	   	   out.write((v >>> 8) & 0xFF);    	   	   
		   out.flush();
        }
    }

    /**
     * Seeks first, so it overwrites four bytes at a file position; arrangeOffset uses it to patch
     * the header's first-IFD pointer at byte 4.
     */
    public static void writeUnsignedInt (RandomAccessFile out, long offset, long v, boolean isBigEndian) throws IOException {
		out.seek(offset);
		writeUnsignedInt(out, v, isBigEndian);
    }
    
    /**
     * Writes the low 32 bits of v, so values 0 to 4294967295 round-trip through ReadUnsignedInt.
     */
    public static void writeUnsignedInt (RandomAccessFile out, long v, boolean isBigEndian) throws IOException {
		if (isBigEndian)
		{
		   out.write((int) (v >>> 24) & 0xFF);
		   out.write((int) (v >>> 16) & 0xFF);
		   out.write((int) (v >>> 8) & 0xFF);
		   out.write((int) (v >>> 0) & 0xFF);
		}
		else
		{
		   out.write((int) (v >>> 0) & 0xFF);
		   out.write((int) (v >>> 8) & 0xFF);
		   out.write((int) (v >>> 16) & 0xFF);
		   out.write((int) (v >>> 24) & 0xFF);
		}
    }

    public static void writeUnsignedInt (OutputStream out, long v, boolean isBigEndian) throws IOException
    {
		if (isBigEndian)
		{
		   out.write((int) (v >>> 24) & 0xFF);
		   out.write((int) (v >>> 16) & 0xFF);
		   out.write((int) (v >>> 8) & 0xFF);
		   out.write((int) (v >>> 0) & 0xFF);
		}
		else
		{
		   out.write((int) (v >>> 0) & 0xFF);
		   out.write((int) (v >>> 8) & 0xFF);
		   out.write((int) (v >>> 16) & 0xFF);
		   out.write((int) (v >>> 24) & 0xFF);
		}
    }

    // 주어진 byte 배열의 오프셋 위치로부터 4바이트를 int 형태로 리턴	
	public static int getUnsignedInt(byte[] bData, int nOffset, boolean bigEndian)
	{
		// Masking each byte with 0xff undoes sign extension, but the int result is negative when
		// the top byte is 0x80 or more, e.g. FF FF FF FF gives -1.
		if (bigEndian)
		{
			return	((bData[nOffset]   & 0x000000ff) << 24) + 
			        ((bData[nOffset+1] & 0x000000ff) << 16) + 
					((bData[nOffset+2] & 0x000000ff) << 8) +
					 (bData[nOffset+3] & 0x000000ff);
		}
		else
		{
			return  ((bData[nOffset+3] & 0x000000ff) << 24) + 
					((bData[nOffset+2] & 0x000000ff) << 16) +
					((bData[nOffset+1] & 0x000000ff) << 8)	+
					 (bData[nOffset]   & 0x000000ff);
		}
	}

	public static int getUnsignedShoart(byte[] bData, int nOffset, boolean bigEndian)
	{
		// The two masked bytes join into a value from 0 to 65535.
		if (bigEndian)
		{
			return	((bData[nOffset]   & 0x000000ff) << 8) + 
					 (bData[nOffset+1] & 0x000000ff);
		}
		else
		{
			return  ((bData[nOffset+1] & 0x000000ff) << 8)	+
					 (bData[nOffset]   & 0x000000ff);
		}
	}
}
