/*
 * Models a TIFF as a header plus a chain of IFDs, one per page, that may start at a base offset
 * inside a larger file. readStructure walks the next-IFD chain from the header, and readData then
 * loads each IFD's offset and image data. The class can write the structure back to a file or into
 * a page-by-page stream form that transform rebuilds. It can also split pages into files, append
 * another TIFF, and reorder pages by relinking next offsets. m_file is shared state set by setFile
 * or the first readStructure, and writePage, getTagValue, movePage and close use it.
 */
package alrarix.util.image.tiff;

import alrarix.common.util.IOUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

/* Conventinon Memo
  // Length          : 몇바이트에 해당하는 길이는 Length로 표현한다(ByteLength(=Size), BitLength(=Size), 문자열 갯수(=count) 모두)
  // Size, Index   : 실제 물리적인 offset과는 무관한 논리적인 순서 0부터 시작
  // Offset               : 파일에서 물리적으로 떨어져 있는 오프셋 주소 0부터 시작
*/

public class TIFF {

    static public final int PAGE_DATA_INFO_SIZE = 8;

    private Header header;

    /**
     * Base position of the header in the file; every relative offset in the header and IFDs is
     * added to it, and it is zero for a standalone file.
     */
    private long m_lAbsoluteOffset = 0;
    /**
     * Handle that page, tag, reorder and close operations read from and write to.
     */
    private RandomAccessFile m_file;

    /**
     * IFDs in page order; list order, not file position, decides the chain that arrangeOffset
     * rebuilds.
     */
    private ArrayList m_arrIFD = new ArrayList();

    public TIFF() {
        this(0);
    }

    public TIFF(String tiffFileName) throws FileNotFoundException, IOException {
        this(tiffFileName, 0);
    }

    /**
     * Reads only the header and IFD chain; image data stays on disk until readData or writePage
     * loads it.
     */
    public TIFF(String tiffFileName, long lOffset) throws FileNotFoundException, IOException {
        this(lOffset);
        setFile(tiffFileName);
        readStructure(m_file);
    }

    public TIFF(long lOffset) {
        m_lAbsoluteOffset = lOffset;
        // The header shares the base offset so its first-IFD pointer is read relative to it.
        header = new Header(m_lAbsoluteOffset);
    }

    public void setFile(String aTiffFileName) throws FileNotFoundException {
        File aFile = new File(aTiffFileName);

        if (aFile.exists() == false) {
            throw new FileNotFoundException(aFile.getAbsolutePath());
        }
        m_file = new RandomAccessFile(aTiffFileName, encodedStrings[0]);
    }

    /**
     * Pushes the new base to the header and each IFD already read, so later writes land relative
     * to it; appendPage uses this to move a source TIFF to the end of a destination.
     */
    public void setAbsoluteOffset(long lOffset) {
        this.m_lAbsoluteOffset = lOffset;
        header.setAbsoluteOffset(m_lAbsoluteOffset);
        for (int i = 0; i < this.getIFDCount(); i++) {
            this.getIFD(i).setAbsoluteOffset(lOffset);
        }
    }

    /**
     * Opens the file only to read the header at the given offset, and closes it even if reading
     * throws.
     */
    static public boolean isTiffFormat(File file, long offset) throws IOException, FileNotFoundException {
        boolean tiffFormat = false;
        RandomAccessFile tFile = null;
        try {
            tFile = new RandomAccessFile(file, "r");
            Header header = new Header(offset);
            header.read(tFile);
            tiffFormat = header.isTiffFormat();
        } finally {
            if (tFile != null) {
                tFile.close();
            }
        }
        return tiffFormat;
    }

    /**
     * Writes each page to its own file named from startName plus a running index starting at
     * startIndex, e.g. startIndex 1 with three pages uses 1, 2 and 3. readStructure also stores
     * this handle in m_file, which writePage reads from.
     */
    static public void split(File source, File destDir, String startName, int startIndex) throws IOException {
        TIFF tif = new TIFF();
        RandomAccessFile file = new RandomAccessFile(source, "");
        tif.readStructure(file);
        for (int pageIndex = 0, pageCount = tif.getIFDCount(), fileIndex = startIndex; pageIndex < pageCount; pageIndex++, fileIndex++) {
            File dest = new File(destDir, startName + fileIndex + encodedStrings[4]);
            tif.writePage(dest, pageIndex);
        }
        file.close();
    }

    /**
     * Makes a one-page file by copying the header and placing the chosen IFD at the header's
     * first-IFD offset. Its next pointers are cleared so the chain ends after that page. The IFD's
     * offsets change in memory, so afterwards it no longer describes its spot in the source file.
     */
    public void writePage(File outfile, int index) throws IOException {
        RandomAccessFile rfile = new RandomAccessFile(outfile, encodedStrings[0]);
        IFD aIFD = this.getIFD(index);
        aIFD.readOffsetData(m_file);
        aIFD.readImageData(m_file);
        header.write(rfile);
        aIFD.m_lOffset = header.m_lOffset_NEXT_IFD;
        aIFD.m_lOffset_NEXT_IFD = 0;
        aIFD.m_lOffset_NEXT_IFD_ORG = 0;
        aIFD.writePage(rfile);
        rfile.close();
    }

    /**
     * Writes a 4-byte zero followed by the page count, both in the header's byte order.
     */
    public void writeEndOfPage(int nPageCount, OutputStream out) throws IOException {
        TIFIOUtils.writeUnsignedInt(out, 0, header.isBigEndian());
        TIFIOUtils.writeUnsignedInt(out, nPageCount, header.isBigEndian());
    }

    public Header getHeader() {
        return header;
    }

    public int getIFDCount() {
        return m_arrIFD.size();
    }

    public void addIFD(IFD aIFD) {
        m_arrIFD.add(aIFD);
    }

    public IFD getIFD(int index) {
        return (IFD) m_arrIFD.get(index);
    }

    // 실제 Image Data는 readData를 호출해야 읽는다.(파일에서 읽을 경우)
    public void readStructure(RandomAccessFile aTiffFile) throws IOException {

        // Keeps only the first handle seen, so later page, tag and close calls use that file.
        if (m_file == null) {
            m_file = aTiffFile;
        }
        // The header sets the byte order for every IFD and holds the offset of the first IFD.
        header.read(aTiffFile);
        boolean bBigEndian = header.isBigEndian();
        long lOffset = header.m_lOffset_NEXT_IFD;
        long lFileLength = aTiffFile.length();
        HashSet visitedOffsets = new HashSet();
        IFD aIFD;
        int i = 0;
        // A zero next offset ends the chain; each pass reads one IFD and follows its next pointer.
        while (lOffset != 0) {
            // Offsets are relative to the base, so the bounds check uses the sum, e.g. base 0 and
            // offset 500 in a 400-byte file throws.
            if (lOffset < 0 || m_lAbsoluteOffset + lOffset >= lFileLength) {
                throw new IOException("IFD offset out of file bounds: " + lOffset);
            }
            // A chain that points back to an offset already read (A to B to A) throws instead of
            // looping forever.
            if (!visitedOffsets.add(Long.valueOf(lOffset))) {
                throw new IOException("Circular IFD chain at offset: " + lOffset);
            }
            aIFD = new IFD(bBigEndian, m_lAbsoluteOffset);
            aIFD.read(aTiffFile, lOffset);
            addIFD(aIFD);
            lOffset = aIFD.m_lOffset_NEXT_IFD;
            i++;
        }

    }

    /**
     * Loads bulk data for every IFD; call after readStructure on the same file so the offsets
     * match.
     */
    public void readData(RandomAccessFile aTiffFile) throws IOException {
        // read Image Data
        int nSize = getIFDCount();
        for (int i = 0; i < nSize; i++) {
            getIFD(i).readOffsetData(aTiffFile);
            getIFD(i).readImageData(aTiffFile);
        }
    }

    /**
     * Seeks to the base so the header lands there; each IFD then writes itself through its own
     * write method.
     */
    public void writeStructure(RandomAccessFile aTiffFile) throws IOException {
        aTiffFile.seek(m_lAbsoluteOffset);
        this.getHeader().write(aTiffFile);
        for (int i = 0; i < this.getIFDCount(); i++) {
            this.getIFD(i).write(aTiffFile);
        }
    }

    /**
     * This stream form has no header, so writeHeader must go first, as main does.
     */
    public void writeStructure(OutputStream out) throws IOException {
        for (int i = 0; i < this.getIFDCount(); i++) {
            this.getIFD(i).write(out);
        }
    }

    public void writeHeader(OutputStream out) throws IOException {
        this.getHeader().write(out);
    }

    public void writePageCount(OutputStream out) throws IOException {
        TIFIOUtils.writeUnsignedInt(out, this.getIFDCount(), this.getHeader()
                .isBigEndian());
    }

    /**
     * Fixed at 8; main adds it to getStreamStructureSize to total the bytes in the stream file.
     */
    public int getStreamHeaderSize() {
        return 8;
    }

    /**
     * Sums each IFD's entry data size plus 8 bytes per page, e.g. two IFDs of 150 and 90 bytes
     * give 158 + 98 = 256.
     */
    public int getStreamStructureSize() {
        long soffset = 0;

        soffset = 0;
        for (int i = 0; i < this.getIFDCount(); i++) {
            soffset += getIFD(i).getEntryDataSize() + 8; // Entry Size + Next_offset(4Byte)
                                                            // + page_size(4Byte)
        }
        return (int) soffset;
    }

  /**
   * Page numbers are 1-based: with 3 IFDs, 1 to 3 are valid and 0 or 4 are not.
   */
  public boolean isValidPageNumber(int nPageNo) 
  {
	if (nPageNo <= 0 || nPageNo > this.getIFDCount()) return false;
	return true;
  }
  
  public String toString() {
    StringBuffer sb = new StringBuffer();
    int nSize = this.getIFDCount();
    for (int i = 0; i < nSize; i++) {
      sb.append(encodedStrings[6] + i+encodedStrings[17]);
      sb.append(getIFD(i) + "\n");
    }
    return sb.toString();
  }

/**
 * Appends the source file's bytes after the destination's end. It then links the destination's
 * last IFD to the source's first IFD at its shifted position. Finally it rewrites the source
 * structure relative to the old destination length.
 */
public static void appendPage(String destFilename, String srcFilename) 
  		throws IOException, FileNotFoundException
  		
  {
  	TIFF tif_srcFile = null;
  	TIFF tif_destFile = null;
  	RandomAccessFile rfile_destFile = null;
  	
  	try {
  		File destFile = new File(destFilename); 
  		// The length before the append becomes the source's base, e.g. a 10,000-byte destination
  		// puts the copied source header at byte 10,000.
  		long lAppendOffset = destFile.length();
  	
  		BufferedOutputStream dosDestFile = new BufferedOutputStream(new FileOutputStream(destFilename, true));		
  		BufferedInputStream bisSourceFile = new BufferedInputStream(new FileInputStream(srcFilename));
  		// destFile에 srcFile add
  		IOUtils.streamCopier(bisSourceFile, dosDestFile, true);
  		
  		rfile_destFile = new RandomAccessFile(destFilename, encodedStrings[0]);
  		tif_srcFile = new TIFF(srcFilename);  		
  			
  		// new added 된 tiff file offset setting
  	  tif_destFile = new TIFF();
  	  // Reads the destination chain; the appended bytes are not yet linked, so the last IFD found
  	  // is the destination's own last page.
  	  tif_destFile.readStructure(rfile_destFile);
  	  IFD lastIFD = tif_destFile.getIFD(tif_destFile.getIFDCount()-1);
  		
  		    		
  		// Source IFD offsets are relative to its own header, so adding the old length gives their
  		// place in the combined file.
  		lastIFD.setNextOffset(tif_srcFile.getIFD(0).getOffset()+lAppendOffset);
  		lastIFD.writeNextOffset(rfile_destFile);
  	
  		rfile_destFile.seek(lAppendOffset);
  		// Moves the source header and IFDs to the base of the appended copy before they are
  		// written, so their internal offsets agree.
  		tif_srcFile.setAbsoluteOffset(lAppendOffset);
  		tif_srcFile.writeStructure(rfile_destFile);

		
	} finally {
		if (rfile_destFile != null) rfile_destFile.close();
		// The source TIFF's close runs arrangeOffset on its own file handle before closing it.
		if (tif_srcFile != null) tif_srcFile.close();
	} 
  }

  /**
   * Returns one slot per page, null where the page lacks the tag. Each value is the entry's raw
   * offset data, read from m_file and turned into text with the platform charset.
   */
  public String[] getTagValue(int nTag) throws Exception
  {
	int nIFDCount = this.getIFDCount();
  	String[] values = new String[nIFDCount];

  	for (int i=0; i<nIFDCount; i++)
	{
		IFDEntry entry = this.getIFD(i).getIFDEntryByTag(nTag);
		if (entry != null)
		{
			entry.readOffsetData(this.m_file);
			values[i] = new String(entry.m_arrOffsetData);	
		}  		
	}
  	
  	return values;
  }
  
  /**
   * Reorders pages in memory, then rewrites in m_file the header's first-IFD pointer and each
   * changed next pointer; the IFD blocks stay where they are.
   */
  public void movePage(int toPosition, int fromPosition) throws IOException
  {
	  moveIFD(toPosition, fromPosition);
	  arrangeOffset(this.m_file, true);
  }

   /**
    * Removes and then inserts, so toPosition indexes the list after removal, e.g. moving 0 to 2 in
    * [A,B,C] gives [B,C,A].
    */
   int moveIFD(int toPosition, int fromPosition)
   {
	  if (toPosition == fromPosition) return	0;
	  IFD  oldIFD = (IFD) m_arrIFD.get(fromPosition);
	  m_arrIFD.remove(fromPosition);
	  m_arrIFD.add(toPosition, oldIFD);
	  return 0;
   }
  
  /**
   * Relinks IFDs in list order: each next offset becomes the following IFD's offset, the first
   * IFD's offset goes to header byte 4, and the last gets zero. With bRealWrite false, only the
   * in-memory values change. The list must hold at least one IFD.
   */
  void arrangeOffset(RandomAccessFile rfile, boolean bRealWrite) throws IOException
  {
	IFD  prevIFD = null;
	IFD  currentIFD = null;
		
	Iterator it = m_arrIFD.iterator();
	while (it.hasNext()) {
		currentIFD = (IFD) it.next();

		if (prevIFD != null)
		{
			prevIFD.setNextOffset(currentIFD.getOffset());
			// Only pointers that differ from what was read are written back to the file.
			if (bRealWrite == true && prevIFD.isNextOffsetChanged() == true)
			{
				prevIFD.writeNextOffset(rfile);
			}
		}
		else // if (prevIFD == null) area
		{
			if (bRealWrite == true) 
			{
			 // the first IFD offset is stored at byte 4 of the header
			 TIFIOUtils.writeUnsignedInt(rfile, 4L, currentIFD.getOffset(), this.header.isBigEndian());
			}

		}
		prevIFD = currentIFD;
	} // while

	// set last next offet 
	currentIFD.setNextOffset(0);
	// The last IFD must point to zero so readStructure stops there.
	if (bRealWrite == true && currentIFD.isNextOffsetChanged() == true)
	{
	  currentIFD.writeNextOffset(rfile);
	}
  }

  /**
   * Rewrites the chain links before releasing m_file, so the current list order is kept on disk.
   */
  void close() throws IOException
  {
	if (m_file != null)
	{
		arrangeOffset(m_file, true);
		m_file.close();
	}
  }

  /**
   * Rebuilds a TIFF from the stream form. After the header, each record is a 4-byte offset and a
   * 4-byte size, then that many bytes, which are written at that offset in the output. Reading
   * stops when no offset can be read.
   */
  public static void transform(InputStream is, RandomAccessFile osImageFile)
    throws IOException {
    long nPageOffset = 0, nPageDataSize = 0;

    // Bytes are copied in chunks of at most 0x6000 (24,576).
    int BUFFER_SIZE = 0x6000;
    byte[] buf = new byte[BUFFER_SIZE];

    Header hdr = new Header();
    hdr.read(is);
    hdr.write(osImageFile);
   for (; (nPageOffset = TIFIOUtils.ReadOffset(is, hdr.isBigEndian())) != -1;) {
      nPageDataSize = (int) TIFIOUtils.ReadUnsignedInt(is, hdr.isBigEndian());
      System.out.println(encodedStrings[2] + nPageOffset + encodedStrings[3] + Long.toHexString(nPageOffset) + "");
      System.out.println(encodedStrings[1] + nPageDataSize);
      for (int nSize; nPageDataSize > 0 && nPageOffset > 0; nPageOffset += nSize, nPageDataSize -= nSize) {
        // E.g. 50,000 bytes are copied as 24,576, 24,576 and then 848, and the output position
        // moves on by each chunk.
        nSize = (nPageDataSize > BUFFER_SIZE) ? BUFFER_SIZE : (int) nPageDataSize;
        is.read(buf, 0, nSize);
        osImageFile.seek(nPageOffset);
        osImageFile.write(buf, 0, nSize);
      }
    }
  }

  private static String getTiffFileName(File f) {
    String fileName = f.getName();
    int i = fileName.lastIndexOf("");
    if (i == -1)
      return fileName;
    return fileName.substring(0, i);
  }
  
  /**
   * Reads the TIFF named in args[0] and writes its header and IFD structure to a stream-form file.
   * It appends offset and image data for pages args[1] to args[2] (1-based, all by default),
   * printing each page and the total size. It then rebuilds a TIFF from that file with transform.
   */
  public static void main(String args[]) throws IOException {
    long  bcmSystemTick;
    int nPageCount = 0;
    
    File sourceFile;
    File targetFile;
    File transformedFile;
    
    RandomAccessFile rfInFile = null;
    RandomAccessFile rfOutTransformed = null;
    FileOutputStream fosOutImageFile = null;
    FileInputStream fisOutImageFile = null;
    
    
    if (args.length == 0) 
    System.out.println(encodedStrings[13]);
    
    try {
      bcmSystemTick = System.currentTimeMillis();
      TIFF atiff = null;

    	sourceFile = new File(args[0]);    
      targetFile = new File(getTiffFileName(sourceFile)+encodedStrings[15]);
      transformedFile = new File(getTiffFileName(sourceFile)+encodedStrings[5]);
       
    
      rfInFile = new RandomAccessFile(sourceFile, "");
      fosOutImageFile = new FileOutputStream(targetFile);
    
      atiff = new TIFF();

      atiff.readStructure(rfInFile);
      atiff.writeHeader(fosOutImageFile);
      atiff.writeStructure(fosOutImageFile);

      // Running count of bytes written to the stream file, starting with the header and structure
      // sizes.
      int totalSize = atiff.getStreamHeaderSize()+atiff.getStreamStructureSize();

      int fromPage = 1, toPage = 0;
      nPageCount = atiff.getIFDCount();
      
      if (args.length > 1) fromPage = Integer.parseInt(args[1]);
      toPage = atiff.getIFDCount();
      if (args.length > 2) toPage = Integer.parseInt(args[2]);

      System.out.println(encodedStrings[8] + nPageCount);
      // Turns the 1-based fromPage into an index, and toPage is inclusive, e.g. 2 and 3 process
      // indexes 1 and 2.
      for (int i = fromPage - 1; i < toPage; i++) {
        atiff.getIFD(i).readOffsetData(rfInFile);
        atiff.getIFD(i).readImageData(rfInFile);
        System.out.println(encodedStrings[6] + i + encodedStrings[12]);
        System.out.println(atiff.getIFD(i));
        atiff.getIFD(i).writeOffsetData(fosOutImageFile);
        atiff.getIFD(i).writeImageData(fosOutImageFile);
        totalSize += atiff.getIFD(i).getOffsetImageDataSize();
      }

      // Closed here so the file is complete before it is read back; the finally block closes it
      // again.
      if (fosOutImageFile != null) fosOutImageFile.close();

    System.out.println(encodedStrings[16]);
    System.out.println(encodedStrings[7] + totalSize);
    System.out.println(encodedStrings[10]);

      fisOutImageFile = new FileInputStream(targetFile);
      rfOutTransformed = new RandomAccessFile(transformedFile, encodedStrings[0]);
  
      transform(fisOutImageFile, rfOutTransformed);

      System.out.println(encodedStrings[9] + fromPage
          + encodedStrings[14] + toPage + encodedStrings[11]);

    } catch (Exception e) {
      System.out.println(e.getMessage());
      e.printStackTrace();
    } finally {
      if (fisOutImageFile != null) fisOutImageFile.close();
      if (fosOutImageFile != null) fosOutImageFile.close();
      if (rfInFile != null) rfInFile.close();
      if (rfOutTransformed != null) rfOutTransformed.close();
    }
        
  }

/**
 * Used as the RandomAccessFile mode, as file-name suffixes and as printed labels, each built by
 * decode when the class loads.
 */
private static final String[] encodedStrings = new String[] { 
		decode(toCharArray("")),
		decode(toCharArray("")),
		decode(toCharArray("")),
		decode(toCharArray("")),
		decode(toCharArray("")),
		decode(toCharArray("")),
		decode(toCharArray("")),
		decode(toCharArray("")),
		decode(toCharArray("")),
		decode(toCharArray("")),
		decode(toCharArray("")),
		decode(toCharArray("")),
		decode(toCharArray("")),
		decode(toCharArray("")),
		decode(toCharArray("")),
		decode(toCharArray("")),
		decode(toCharArray("")),
		decode(toCharArray("")), };

/**
 * A one-character string has its character XORed with 0x1b before decode; longer ones pass through
 * unchanged.
 */
private static char[] toCharArray(String s) {
	char[] r = s.toCharArray();
	if (r.length == 1)
		r[0] ^= 0x1b;
	return r;
}

/**
 * XORs each character in place with a key that cycles every five positions (26, 3, 17, 76, 27) and
 * returns the interned result.
 */
private static String decode(char[] s) {
	int i;
	int l;
	char[] r = s;
	l = s.length;
	for (i = 0; l > i; i++) {
		int j;
		switch (i % 5) {

		case 0:
			j = 26;
			break;

		case 1:
			j = 3;
			break;

		case 2:
			j = 17;
			break;

		case 3:
			j = 76;
			break;

		default:
			j = 27;
			break;
		}
		char[] k = r;
		k[i] ^= j;
	}
	return (new String(r)).intern();
}
}
