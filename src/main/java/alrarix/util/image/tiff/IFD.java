/*
 * Holds one TIFF image file directory: its entries, its position relative to a base offset
 * (m_lAbsoluteOffset) and the link to the next directory. read parses the 2-byte entry count, the
 * 12-byte entries and the 4-byte next pointer from a RandomAccessFile. readOffsetData then loads
 * each entry's out-of-line values, and readImageData uses those arrays to load the strip, JPEG and
 * single-strip image bytes. On output the directory can be rewritten in place, laid out anew as a
 * page by writePage, or written to a stream as length-prefixed records whose sizes the get*Size
 * methods add up.
 */
package alrarix.util.image.tiff;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;

public class IFD {

    public static final int US_CREATE = 1;
    public static final int US_DELETE = 2;
    public static final int US_MODIFY = 3;
    /**
     * Number of entries parsed by read. The tag lookups, size sums and write loops stop at this
     * count, not at the list size, so adding entries with addIFDEntry must be matched by raising
     * it.
     */
    public int m_nIFDEntryCount;
    /**
     * Offset of the next directory relative to m_lAbsoluteOffset; 0 ends the chain.
     * m_lOffset_NEXT_IFD_ORG keeps the value last read or written, so isNextOffsetChanged can tell
     * whether writeNextOffset is due.
     */
    public long m_lOffset_NEXT_IFD;
    public long m_lOffset_NEXT_IFD_ORG;
    public int m_nOrgPageNum;
    public int m_nUpdateStatus;
    /**
     * Position of this directory relative to m_lAbsoluteOffset; file positions are formed as
     * m_lOffset + m_lAbsoluteOffset.
     */
    public long m_lOffset;
    /**
     * Byte length of the directory block. read sets it from getEntryDataSize, and
     * write(OutputStream) puts it in the record header.
     */
    public int m_nSize;
    public boolean m_bBigEndian;
    private ArrayList m_arrEntry;
    /**
     * Base added to stored offsets to reach a file position. Entries are created with the same
     * base and follow it through setAbsoluteOffset.
     */
    private long m_lAbsoluteOffset;
    /**
     * Per-record overhead of the stream format: a 4-byte offset and a 4-byte length come before
     * each block of out-of-line data.
     */
    public static final int OFFSET_DATA_INFO_SIZE = 8;
    private static final String[] strings;

    public IFD(boolean bBigEndian, long lAbsoluteOffset) {
        m_nIFDEntryCount = 0;
        m_lOffset_NEXT_IFD = 0L;
        m_lOffset_NEXT_IFD_ORG = 0L;
        m_nOrgPageNum = 0;
        m_nUpdateStatus = 0;
        m_lOffset = 0L;
        m_nSize = 0;
        m_arrEntry = new ArrayList();
        m_lAbsoluteOffset = 0L;
        m_bBigEndian = bBigEndian;
        m_lAbsoluteOffset = lAbsoluteOffset;
    }

    public void addIFDEntry(IFDEntry oIFDEntry) {
        m_arrEntry.add(oIFDEntry);
    }

    public IFDEntry getIFDEntry(int nIndex) {
        return (IFDEntry)m_arrEntry.get(nIndex);
    }

    /**
     * Returns the first entry with the tag, or null when none matches.
     */
    public IFDEntry getIFDEntryByTag(int nTag) {
        for(int i = 0; i < m_nIFDEntryCount; i++)
            if(getIFDEntry(i).m_nTag == nTag)
                return getIFDEntry(i);

        return null;
    }

    /**
     * Returns the inline value truncated to int, or 0 when the tag is absent, so a missing tag and
     * a stored 0 look the same. For entries whose values do not fit inline, m_lValue is an offset,
     * not the value.
     */
    public int getFieldValueByTag(int nTag) {
        for(int i = 0; i < m_nIFDEntryCount; i++)
            if(getIFDEntry(i).m_nTag == nTag)
                return (int)getIFDEntry(i).m_lValue;

        return 0;
    }

    /**
     * Tag 259 is the TIFF Compression field; an absent tag gives 0.
     */
    int getCompressionType() {
        return getFieldValueByTag(259);
    }

    /**
     * A 2-byte count, 12 bytes per entry and a 4-byte next pointer; 10 entries give 2 + 120 + 4 =
     * 126.
     */
    int getEntryDataSize() {
        return 2 + m_nIFDEntryCount * 12 + 4;
    }

    /**
     * Total bytes this directory takes in the stream format: the entry block plus every
     * length-prefixed data record.
     */
    int getAllSize() {
        int nAllSize = 0;
        nAllSize += getEntryDataSize();
        nAllSize += getOffsetDataSize();
        nAllSize += getStripDataSize();
        nAllSize += getJPEGDataSize();
        return nAllSize;
    }

    /**
     * Passes the new base to each entry so that their reads and writes follow the directory.
     */
    void setAbsoluteOffset(long lOffset) {
        m_lAbsoluteOffset = lOffset;
        for(int i = 0; i < m_nIFDEntryCount; i++)
            getIFDEntry(i).setAbsoluteOffset(lOffset);

    }

    /**
     * Sizes the strip records from tag 279 (StripByteCounts). If the counts fit inline, m_lValue
     * is the single strip's byte count, plus 8 for its header. Otherwise each count is read from
     * the out-of-line array, which readOffsetData must have loaded, and 8 is added per strip:
     * counts 1000 and 500 give 1008 + 508 = 1516. A read failure yields 0.
     */
    int getStripDataSize() {
        IFDEntry oIFDEntry = getIFDEntryByTag(279);
        if(oIFDEntry == null)
            return 0;
        if(!oIFDEntry.isOffsetData())
            return (int)oIFDEntry.m_lValue + 8;
        if(oIFDEntry.m_arrOffsetData == null)
            return 0;
        ByteArrayInputStream bais = new ByteArrayInputStream(oIFDEntry.m_arrOffsetData);
        long lOffsetDataSize = 0L;
        try {
            for(int i = 0; (long)i < oIFDEntry.m_lCount; i++)
                lOffsetDataSize += TIFIOUtils.ReadLong(bais, oIFDEntry.getTypeSize(), m_bBigEndian) + 8L;

        }
        catch(IOException e) {
            e.printStackTrace();
            return 0;
        }
        return (int)lOffsetDataSize;
    }

    /**
     * Tag 514 holds the byte length of the JPEG stream that tag 513 points to; 8 covers its record
     * header.
     */
    int getJPEGDataSize() {
        IFDEntry oIFDEntry = getIFDEntryByTag(514);
        if(oIFDEntry == null)
            return 0;
        else
            return (int)oIFDEntry.m_lValue + 8;
    }

    /**
     * Each entry whose values live out of line adds its value bytes plus an 8-byte header; two
     * RATIONALs give 16 + 8 = 24.
     */
    int getOffsetDataSize() {
        long lSize = 0L;
        for(int i = 0; i < m_nIFDEntryCount; i++)
            if(getIFDEntry(i).isOffsetData())
                lSize += 8L + getIFDEntry(i).getValueSize();

        return (int)lSize;
    }

    /**
     * The same sum as getAllSize without the directory block itself.
     */
    public int getOffsetImageDataSize() {
        int lSize = 0;
        lSize += getOffsetDataSize();
        lSize += getStripDataSize();
        lSize += getJPEGDataSize();
        return lSize;
    }

    public long getNextOffset() {
        return m_lOffset_NEXT_IFD;
    }

    @Override
    public String toString() {
        // Labels come from the strings table; positions are shown as file positions, with the base
        // added.
        String strData = strings[2] + m_nIFDEntryCount + strings[0] + (m_lOffset + m_lAbsoluteOffset) + "\n";
        for(int i = 0; i < m_nIFDEntryCount; i++)
            strData = strData + '\t' + getIFDEntry(i).toString() + "\n";

        strData = strData + strings[1] + (m_lOffset_NEXT_IFD + m_lAbsoluteOffset) + "\n";
        return strData;
    }

    void setNextOffset(long lOffsetNextIFD) {
        m_lOffset_NEXT_IFD = lOffsetNextIFD;
    }

    public long getOffset() {
        return m_lOffset;
    }

    public boolean isNextOffsetChanged() {
        return m_lOffset_NEXT_IFD != m_lOffset_NEXT_IFD_ORG;
    }

    /**
     * Patches only the next pointer, the last 4 bytes of the block at base + m_lOffset +
     * getEntryDataSize() - 4, writing the value as stored, without the base. Copying it to the
     * _ORG field afterwards makes isNextOffsetChanged false until the pointer is set again.
     */
    void writeNextOffset(RandomAccessFile oFile) throws IOException {
        TIFIOUtils.writeUnsignedInt(oFile, (m_lAbsoluteOffset + m_lOffset + (long)getEntryDataSize()) - 4L, m_lOffset_NEXT_IFD, m_bBigEndian);
        m_lOffset_NEXT_IFD_ORG = m_lOffset_NEXT_IFD;
    }

    /**
     * nOffset is relative to the base. Entries are parsed from an in-memory copy of the 12 * count
     * byte block, which leaves the file pointer just past it, where the next pointer is read. Each
     * entry takes this directory's byte order and base. Out-of-line values are not loaded here;
     * readOffsetData does that.
     */
    public void read(RandomAccessFile oFile, long nOffset)
        throws IOException {
        m_lOffset = nOffset;
        oFile.seek(m_lOffset + m_lAbsoluteOffset);
        // The count is unsigned 16-bit, so the block is at most 65535 * 12 bytes.
        m_nIFDEntryCount = TIFIOUtils.ReadUnsignedShort(oFile, m_bBigEndian);
        int nIFDEntryBlockSize = 12 * m_nIFDEntryCount;
        byte arrIFDEntry[] = new byte[nIFDEntryBlockSize];
        oFile.read(arrIFDEntry, 0, nIFDEntryBlockSize);
        ByteArrayInputStream oIStream = new ByteArrayInputStream(arrIFDEntry);
        for(int i = 0; i < m_nIFDEntryCount; i++) {
            IFDEntry oIFDEntry = new IFDEntry(m_bBigEndian, m_lAbsoluteOffset);
            oIFDEntry.read(oIStream);
            addIFDEntry(oIFDEntry);
        }

        m_nSize = getEntryDataSize();
        m_lOffset_NEXT_IFD = TIFIOUtils.ReadUnsignedInt(oFile, m_bBigEndian);
        m_lOffset_NEXT_IFD_ORG = m_lOffset_NEXT_IFD;
    }

    /**
     * Stream record: relative offset, block size, count, the entries with values as stored, then
     * the next pointer. The data records follow separately through writeOffsetData and
     * writeImageData.
     */
    public void write(OutputStream os) throws IOException {
        TIFIOUtils.writeUnsignedInt(os, m_lOffset, m_bBigEndian);
        TIFIOUtils.writeUnsignedInt(os, m_nSize, m_bBigEndian);
        TIFIOUtils.writeUnsignedShort(os, m_nIFDEntryCount, m_bBigEndian);
        int nIFDEntryBlockSize = 12 * m_nIFDEntryCount;
        ByteArrayOutputStream oOStream = new ByteArrayOutputStream(nIFDEntryBlockSize);
        for(int i = 0; i < m_nIFDEntryCount; i++)
            getIFDEntry(i).write(oOStream);

        // Writes exactly 12 bytes per entry, so each entry's write must produce 12 bytes.
        os.write(oOStream.toByteArray(), 0, nIFDEntryBlockSize);
        TIFIOUtils.writeUnsignedInt(os, m_lOffset_NEXT_IFD, m_bBigEndian);
    }

    /**
     * Rewrites the directory at its file position, with entry pointers turned into file positions
     * by adding the base.
     */
    public void write(RandomAccessFile oFile) throws IOException {
        oFile.seek(m_lOffset + m_lAbsoluteOffset);
        TIFIOUtils.writeUnsignedShort(oFile, m_nIFDEntryCount, m_bBigEndian);
        int nIFDEntryBlockSize = 12 * m_nIFDEntryCount;
        ByteArrayOutputStream oOStream = new ByteArrayOutputStream(nIFDEntryBlockSize);
        for(int i = 0; i < m_nIFDEntryCount; i++)
            getIFDEntry(i).write(oOStream, true);

        oFile.write(oOStream.toByteArray(), 0, nIFDEntryBlockSize);
        // A next pointer of 0 or less is written as 0 so that the chain still ends; any other
        // value gets the base added.
        TIFIOUtils.writeUnsignedInt(oFile, m_lOffset_NEXT_IFD <= 0L ? 0L : m_lOffset_NEXT_IFD + m_lAbsoluteOffset, m_bBigEndian);
    }

    /**
     * Lays out a page with data starting right after the directory block. Each entry that holds
     * data or a data pointer gets m_lValue set to where its data goes, as a file position. For
     * blocks loaded into m_arrOffsetOffsetData, the blocks go past the entry's own value area, and
     * the list of their new positions, 4 bytes each, replaces m_arrOffsetData before it is written
     * at m_lValue. The directory itself is written last, once every m_lValue is set.
     */
    public void writePage(RandomAccessFile oFile) throws IOException {
        long lStartPos = m_lOffset + m_lAbsoluteOffset + (long)getEntryDataSize();
        oFile.seek(lStartPos);
        for(int i = 0; i < m_nIFDEntryCount; i++) {
            IFDEntry oIFDEntry = getIFDEntry(i);
            if(oIFDEntry.isOffsetData() || oIFDEntry.isOffsetTag()) {
                // Also applies to pointer tags whose value fits inline, such as a single strip
                // whose bytes readCCITTData put in m_arrOffsetData, so the pointer names the new
                // copy.
                oIFDEntry.m_lValue = lStartPos;
                if(oIFDEntry.m_arrOffsetOffsetData != null) {
                    OffsetData addtionalOffsetData[] = oIFDEntry.m_arrOffsetOffsetData;
                    ByteArrayOutputStream oOStream = new ByteArrayOutputStream((int)oIFDEntry.getValueSize());
                    oFile.seek(oIFDEntry.m_lValue + oIFDEntry.getValueSize());
                    for(int j = 0; j < addtionalOffsetData.length; j++) {
                        addtionalOffsetData[j].m_lOffset = oFile.getFilePointer();
                        TIFIOUtils.writeUnsignedInt(oOStream, addtionalOffsetData[j].m_lOffset, oIFDEntry.m_bBigEndian);
                        oFile.write(addtionalOffsetData[j].m_arrOffsetData, 0, addtionalOffsetData[j].m_nSize);
                    }

                    oIFDEntry.m_arrOffsetData = oOStream.toByteArray();
                }
                oIFDEntry.writeOffsetData(oFile);
                // The next entry's data begins where this write stopped.
                lStartPos = oFile.getFilePointer();
            }
        }

        write(oFile);
    }

    /**
     * Loads the value area of each entry whose values do not fit in 4 bytes; entries with inline
     * values keep null data.
     */
    public void readOffsetData(RandomAccessFile oFile) throws IOException {
        for(int i = 0; i < m_nIFDEntryCount; i++)
            getIFDEntry(i).readOffsetData(oFile);

    }

    /**
     * Must follow readOffsetData, since strip loading returns early when the offset array is null.
     * Multi-strip data is read per strip, JPEG data from tag 513 with the length in tag 514, and a
     * single inline strip into the 273 entry's m_arrOffsetData with the length from tag 279.
     */
    public void readImageData(RandomAccessFile oFile) throws IOException {
        readStripData(oFile);
        readJPEGData(oFile);
        readCCITTData(oFile);
    }

    /**
     * Each entry writes its data at its m_lValue taken as a file position, as writePage sets it.
     */
    public void writeOffsetData(RandomAccessFile oFile) throws IOException {
        for(int i = 0; i < m_nIFDEntryCount; i++)
            getIFDEntry(i).writeOffsetData(oFile);

    }

    public void writeImageData(RandomAccessFile oFile) throws IOException {
        writeStripData(oFile);
    }

    /**
     * Stream form: one offset, length and bytes record per entry with data, the 8-byte header that
     * getOffsetDataSize counts.
     */
    public void writeOffsetData(OutputStream os) throws IOException {
        for(int i = 0; i < m_nIFDEntryCount; i++)
            getIFDEntry(i).writeOffsetData(os);

    }

    public void writeImageData(OutputStream os) throws IOException {
        writeStripData(os);
    }

    /**
     * Writes each loaded block of tag 273 (StripOffsets).
     */
    private void writeStripData(RandomAccessFile oFile) throws IOException {
        IFDEntry oIFDEntry273 = getIFDEntryByTag(273);
        oIFDEntry273.writeOffsetOffsetData(oFile, m_bBigEndian);
    }

    private void writeStripData(OutputStream os) throws IOException {
        IFDEntry oIFDEntry273 = getIFDEntryByTag(273);
        oIFDEntry273.writeOffsetOffsetData(os, m_bBigEndian);
    }

    private void writeJPEGData(RandomAccessFile oFile) throws IOException {
    }

    private void writeJPEGData(OutputStream os) throws IOException {
    }

    /**
     * Pairs each strip offset with its byte count from tag 279.
     */
    private void readStripData(RandomAccessFile oFile) throws IOException {
        IFDEntry oIFDEntry273 = getIFDEntryByTag(273);
        IFDEntry oIFDEntry279 = getIFDEntryByTag(279);
        if(oIFDEntry273 != null)
            oIFDEntry273.readOffsetOffsetData(oFile, oIFDEntry279);
    }

    /**
     * Tag 513 gives the JPEG stream position and the inline value of tag 514 its length.
     */
    private void readJPEGData(RandomAccessFile oFile) throws IOException {
        IFDEntry oIFDEntry513 = getIFDEntryByTag(513);
        IFDEntry oIFDEntry514 = getIFDEntryByTag(514);
        if(oIFDEntry513 != null)
            oIFDEntry513.readOffsetData(oFile, (int)oIFDEntry514.m_lValue);
    }

    /**
     * Only when the strip offset fits inline, that is one strip: its position is m_lValue and its
     * length is the inline value of tag 279.
     */
    private void readCCITTData(RandomAccessFile oFile) throws IOException {
        IFDEntry oIFDEntry273 = getIFDEntryByTag(273);
        IFDEntry oIFDEntry279 = getIFDEntryByTag(279);
        if(oIFDEntry273 != null && !oIFDEntry273.isOffsetData())
            oIFDEntry273.readOffsetData(oFile, (int)oIFDEntry279.m_lValue);
    }

    static  {
        strings = (new String[] {
            decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars(""))
        });
    }

    /**
     * Only a one-character input is changed, by XOR with a constant; longer input comes back as
     * its plain char array.
     */
    private static char[] toXorChars(String s) {
        char c[] = s.toCharArray();
        if(c.length == 1)
            c[0] ^= 0x58;
        return c;
    }

    // Decodes a string table entry with a repeating five-value XOR key.
    private static String decode(char c[]) {
        int i = 0;
        for(int l = c.length; i < l; i++) {
            byte byte0;
            switch(i % 5) {
            case 0:
                byte0 = 57;
                break;

            case 1:
                byte0 = 50;
                break;

            case 2:
                byte0 = 27;
                break;

            case 3:
                byte0 = 65;
                break;

            default:
                byte0 = 88;
                break;
            }
            c[i] ^= byte0;
        }

        return (new String(c)).intern();
    }
}
