/*
 * Holds a block of bytes found at a relative offset plus a base offset. It reads that block from a
 * random-access file and writes it back to the same place. It can also send the block to a stream,
 * after its offset and size.
 */
package alrarix.util.image.tiff;

import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

public class OffsetData {

  public long m_lOffset = 0;
  public int          m_nSize = 0;
  public	byte[]	m_arrOffsetData;
  
    private long m_lAbsoluteOffset = 0;
    public OffsetData(long lOffset, int nSize ,long lAbsoluteOffset)
    {
      m_lOffset = lOffset;
      m_nSize = nSize;
      m_lAbsoluteOffset = lAbsoluteOffset;
    }

    /**
     * Writes the buffer back at the same combined position it was read from, so read (or an
     * assignment of m_arrOffsetData) must come first.
     */
    public void write(RandomAccessFile aFile) throws IOException {
      aFile.seek(m_lOffset + m_lAbsoluteOffset );
      aFile.write(m_arrOffsetData, 0, m_nSize);
    }

    /**
     * The stream form puts the relative offset and the size as two 4-byte values before the bytes;
     * the base offset is not written.
     */
    public void write(OutputStream os, boolean bigendian) throws IOException {
      TIFIOUtils.writeUnsignedInt(os, m_lOffset, bigendian);
      TIFIOUtils.writeUnsignedInt(os, m_nSize,bigendian);
      os.write(m_arrOffsetData, 0, m_nSize);
    }

public void read(RandomAccessFile aFile) throws IOException
  {
    long lStart = m_lOffset + m_lAbsoluteOffset;
    // Rejects negative sizes and ranges that start before the file or run past its end, e.g.
    // offset 100 with size 50 in a 120-byte file.
    if (m_nSize < 0 || lStart < 0 || lStart + m_nSize > aFile.length()) {
      throw new IOException("Offset data out of file bounds: offset " + lStart + ", size " + m_nSize);
    }
    aFile.seek(lStart);
    m_arrOffsetData = new byte[m_nSize];
    aFile.read(m_arrOffsetData, 0, m_nSize);    
  }
}
