/*
 * Represents one 12-byte TIFF directory entry: tag, field type, count, and a 4-byte value that
 * holds the data itself when it fits in 4 bytes and an offset to it otherwise. read parses the
 * entry, readOffsetData loads out-of-line value bytes into m_arrOffsetData, and
 * readOffsetOffsetData then treats those bytes as a list of offsets to blocks such as strips,
 * loading each into an OffsetData. Offsets stay relative to m_lAbsoluteOffset, and the base is
 * added when seeking or when writing file positions. toString renders the entry for inspection,
 * decoding a few known tags and types.
 */
package alrarix.util.image.tiff;

import alrarix.util.image.tiff.tag.CompressionType;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

public class IFDEntry {

    /**
     * Bytes per entry in a directory block.
     */
    public static final int SIZE = 12;
    /**
     * TIFF field types; getTypeSize maps each to its byte width.
     */
    public static final int FT_BYTE = 1;
    public static final int FT_ASCII = 2;
    public static final int FT_SHORT = 3;
    public static final int FT_LONG = 4;
    public static final int FT_RATIONAL = 5;
    public static final int FT_SBYTE = 6;
    public static final int FT_UNDEFINED = 7;
    public static final int FT_SSHORT = 8;
    public static final int FT_SLONG = 9;
    public static final int FT_SRATIONAL = 10;
    public static final int FT_FLOAT = 11;
    public static final int FT_DOUBLE = 12;
    public int m_nTag;
    public int m_nFieldType;
    public long m_lCount;
    /**
     * Either the inline value, already shifted down for 2-byte big-endian values, or an offset
     * relative to m_lAbsoluteOffset, which writePage replaces with a file position.
     */
    public long m_lValue;
    /**
     * Raw out-of-line value bytes; for a single inline strip, the strip bytes themselves.
     */
    public byte m_arrOffsetData[];
    /**
     * One loaded block per offset listed in m_arrOffsetData, filled by readOffsetOffsetData.
     */
    public OffsetData m_arrOffsetOffsetData[];
    public boolean m_bBigEndian;
    private long m_lAbsoluteOffset;
    private static final String strings[];

    public IFDEntry(boolean bBigEndian, long nAbsoluteOffset) {
        m_lAbsoluteOffset = 0L;
        m_bBigEndian = bBigEndian;
        m_lAbsoluteOffset = nAbsoluteOffset;
    }

    /**
     * Byte order stays false, little-endian, unless the field is set afterwards.
     */
    public IFDEntry(int nTag, int nFieldType, long lCount, long lValue) {
        m_lAbsoluteOffset = 0L;
        m_nTag = nTag;
        m_nFieldType = nFieldType;
        m_lCount = lCount;
        m_lValue = lValue;
    }

    /**
     * True when the values do not fit in the 4-byte field: 3 SHORTs need 6 bytes, so m_lValue is
     * an offset, while 2 SHORTs fill exactly 4 bytes and sit inline.
     */
    public boolean isOffsetData() {
        return getValueSize() > 4L;
    }

    /**
     * Tags 273 (StripOffsets), 324 (TileOffsets) and 513 (JPEG stream offset) hold pointers even
     * when the pointer fits inline, so they are relocated along with out-of-line data.
     */
    public boolean isOffsetTag() {
        return m_nTag == 273 || m_nTag == 324 || m_nTag == 513;
    }

    public boolean isStripOffset() {
        return m_nTag == 273;
    }

    void setAbsoluteOffset(long lOffset) {
        m_lAbsoluteOffset = lOffset;
    }

    public void setOffsetData(byte abData[]) {
        m_arrOffsetData = abData;
    }

    /**
     * For example 2 RATIONALs give 8 * 2 = 16 bytes.
     */
    public long getValueSize() {
        return getTypeSize() * m_lCount;
    }

    /**
     * Rejects ranges that start below 0 or run past the end: offset 90 with length 20 in a
     * 100-byte file fails.
     */
    private static void checkRange(RandomAccessFile oFile, long lOffset, long lLength) throws IOException {
        if(lOffset < 0L || lLength < 0L || lOffset + lLength > oFile.length())
            throw new IOException("Data range exceeds file length");
    }

    /**
     * The count must fit the loaded bytes: 10 bytes of 4-byte values allow at most 2. A null array
     * also fails.
     */
    private void checkCount(byte arrData[], int nTypeSize) throws IOException {
        if(arrData == null || m_lCount < 0L || m_lCount > (long)(arrData.length / nTypeSize))
            throw new IOException("Entry count exceeds available data");
    }

    // a 2-byte value (one SHORT) of a big-endian file stands in the first half of the 4-byte value field
    private int getValueShift() {
        return m_bBigEndian && getValueSize() == 2 ? 16 : 0;
    }

    /**
     * Byte width per TIFF field type: RATIONAL, SRATIONAL and DOUBLE take 8, LONG, SLONG and FLOAT
     * 4, SHORT and SSHORT 2, the rest 1; unknown types count as 1.
     */
    public int getTypeSize() {
        switch(m_nFieldType) {
        case 1:
            return 1;

        case 2:
            return 1;

        case 3:
            return 2;

        case 4:
            return 4;

        case 5:
            return 8;

        case 6:
            return 1;

        case 7:
            return 1;

        case 8:
            return 2;

        case 9:
            return 4;

        case 10:
            return 8;

        case 12:
            return 8;

        case 11:
            return 4;
        }
        return 1;
    }

    public void write(OutputStream os) throws IOException {
        write(os, false);
    }

    /**
     * Writes the 12-byte layout. With isAbsoluteOffset, pointers are written as file positions by
     * adding the base; the shift applies to the sum, because + binds tighter than <<.
     */
    public void write(OutputStream os, boolean isAbsoluteOffset) throws IOException {
        TIFIOUtils.writeUnsignedShort(os, m_nTag, m_bBigEndian);
        TIFIOUtils.writeUnsignedShort(os, m_nFieldType, m_bBigEndian);
        TIFIOUtils.writeUnsignedInt(os, m_lCount, m_bBigEndian);
        if(isAbsoluteOffset && (isOffsetData() || isOffsetTag()))
            TIFIOUtils.writeUnsignedInt(os, m_lValue + m_lAbsoluteOffset << getValueShift(), m_bBigEndian);
        else
            TIFIOUtils.writeUnsignedInt(os, m_lValue << getValueShift(), m_bBigEndian);
    }

    public void read(InputStream is) throws IOException {
        m_nTag = TIFIOUtils.ReadUnsignedShort(is, m_bBigEndian);
        m_nFieldType = TIFIOUtils.ReadUnsignedShort(is, m_bBigEndian);
        m_lCount = TIFIOUtils.ReadUnsignedInt(is, m_bBigEndian);
        // A big-endian SHORT of 3 arrives as 0x00030000; shifting right by 16 restores 3.
        m_lValue = TIFIOUtils.ReadUnsignedInt(is, m_bBigEndian) >>> getValueShift();
    }

    /**
     * Nothing is read for inline values.
     */
    public void readOffsetData(RandomAccessFile oFile) throws IOException {
        if(isOffsetData()) {
            long lSize = getValueSize();
            checkRange(oFile, m_lValue + m_lAbsoluteOffset, lSize);
            readOffsetData(oFile, (int)lSize);
        }
    }

    /**
     * Reads nLength bytes from base + m_lValue, replacing any earlier data.
     */
    public void readOffsetData(RandomAccessFile oFile, int nLength) throws IOException {
        checkRange(oFile, m_lValue + m_lAbsoluteOffset, nLength);
        oFile.seek(m_lValue + m_lAbsoluteOffset);
        byte arrOffsetData[] = new byte[nLength];
        oFile.read(arrOffsetData, 0, nLength);
        m_arrOffsetData = arrOffsetData;
    }

    /**
     * This entry's out-of-line bytes are read as block offsets, and oIFDEntryCount's as the
     * matching byte counts. Both readers advance together m_lCount times, so the counts entry must
     * have loaded data. Each block's range is checked before its OffsetData reads it. Nothing
     * changes when offsets were never loaded.
     */
    public void readOffsetOffsetData(RandomAccessFile oFile, IFDEntry oIFDEntryCount) throws IOException {
        if(m_arrOffsetData == null)
            return;
        checkCount(m_arrOffsetData, getTypeSize());
        checkCount(oIFDEntryCount.m_arrOffsetData, oIFDEntryCount.getTypeSize());
        ByteArrayInputStream oOffsetReader = new ByteArrayInputStream(m_arrOffsetData);
        ByteArrayInputStream oCountReader = new ByteArrayInputStream(oIFDEntryCount.m_arrOffsetData);
        OffsetData arrOffsetData[] = new OffsetData[(int)m_lCount];
        for(int i = 0; (long)i < m_lCount; i++) {
            long nOffset = TIFIOUtils.ReadLong(oOffsetReader, getTypeSize(), m_bBigEndian);
            long nCount = TIFIOUtils.ReadLong(oCountReader, oIFDEntryCount.getTypeSize(), m_bBigEndian);
            checkRange(oFile, nOffset + m_lAbsoluteOffset, nCount);
            arrOffsetData[i] = new OffsetData(nOffset, (int)nCount, m_lAbsoluteOffset);
            arrOffsetData[i].read(oFile);
        }

        m_arrOffsetOffsetData = arrOffsetData;
    }

    /**
     * Same as the paired variant, but every block has length nCount.
     */
    public void readOffsetOffsetData(RandomAccessFile oFile, int nCount) throws IOException {
        if(m_arrOffsetData == null)
            return;
        checkCount(m_arrOffsetData, getTypeSize());
        ByteArrayInputStream oOffsetReader = new ByteArrayInputStream(m_arrOffsetData);
        OffsetData arrOffsetData[] = new OffsetData[(int)m_lCount];
        for(int i = 0; (long)i < m_lCount; i++) {
            long nOffset = TIFIOUtils.ReadLong(oOffsetReader, getTypeSize(), m_bBigEndian);
            checkRange(oFile, nOffset + m_lAbsoluteOffset, nCount);
            arrOffsetData[i] = new OffsetData(nOffset, nCount, m_lAbsoluteOffset);
            arrOffsetData[i].read(oFile);
        }

        m_arrOffsetOffsetData = arrOffsetData;
    }

    /**
     * Seeks to m_lValue without adding the base, so m_lValue must already be a file position, as
     * writePage sets it.
     */
    public void writeOffsetData(RandomAccessFile oFile) throws IOException {
        if(m_arrOffsetData == null)
            return;
        if(isOffsetData() || isOffsetTag()) {
            oFile.seek(m_lValue);
            oFile.write(m_arrOffsetData);
        }
    }

    /**
     * Record: offset, byte length, bytes, giving 8 bytes of header per entry.
     */
    public void writeOffsetData(OutputStream os) throws IOException {
        if(m_arrOffsetData == null)
            return;
        if(isOffsetData() || isOffsetTag()) {
            TIFIOUtils.writeUnsignedInt(os, m_lValue, m_bBigEndian);
            TIFIOUtils.writeUnsignedInt(os, m_arrOffsetData.length, m_bBigEndian);
            os.write(m_arrOffsetData);
        }
    }

    /**
     * Loops m_lCount times, so the block array must hold at least m_lCount elements.
     */
    public void writeOffsetOffsetData(RandomAccessFile oFile, boolean isAbsoluteOffset) throws IOException {
        if(m_arrOffsetOffsetData == null)
            return;
        for(int i = 0; (long)i < m_lCount; i++)
            m_arrOffsetOffsetData[i].write(oFile);

    }

    public void writeOffsetOffsetData(OutputStream os, boolean isAbsoluteOffset) throws IOException {
        if(m_arrOffsetOffsetData == null)
            return;
        for(int i = 0; (long)i < m_lCount; i++)
            m_arrOffsetOffsetData[i].write(os, isAbsoluteOffset);

    }

    @Override
    public String toString() {
        // Tag 259's value is shown as a compression name, inline values as numbers, and pointers
        // as a hex offset and size followed by a preview of the loaded bytes.
        Tag oTag = new Tag(m_nTag);
        DataType oFieldType = new DataType(m_nFieldType);
        String strData = strings[10] + oTag.toString() + strings[1] + oFieldType.toString() + strings[8] + m_lCount;
        if(oTag.equals(259)) {
            strData = strData + strings[0] + CompressionType.toString((int)m_lValue);
        } else {
            if(!isOffsetData() && !isOffsetTag())
                strData = strData + strings[2] + m_lValue;
            else {
                strData = strData + strings[5] + Long.toHexString(m_lValue) + strings[0] + getValueSize() + strings[7];
                if(m_arrOffsetData == null)
                    strData = strData + strings[3];
                else
                if(oFieldType.isAscii()) {
                    String data = new String(m_arrOffsetData);
                    strData = strData + strings[6] + data + "\n";
                } else
                if(oFieldType.isRational()) {
                    // Shows only the first two 32-bit values, which for a RATIONAL are the first
                    // numerator and denominator.
                    int nxResolution = TIFIOUtils.getUnsignedInt(m_arrOffsetData, 0, m_bBigEndian);
                    int nyResolution = TIFIOUtils.getUnsignedInt(m_arrOffsetData, 4, m_bBigEndian);
                    strData = strData + strings[6] + nxResolution + "" + nyResolution + "\n";
                } else
                if(oTag.equals(320)) {
                    int l = m_arrOffsetData.length / 3;
                    for(int i = 0; i < m_arrOffsetData.length; i++) {
                        if(i % l == 0)
                            strData = strData + strings[9];
                        if(i % 16 == 0)
                            strData = strData + strings[6];
                        strData = i % 2 != 0 ? strData + " " : strData + "";
                        int n = m_arrOffsetData[i] & 0xff;
                        strData = strData + (n != 0 ? Integer.toHexString(n) : strings[4]);
                    }

                    strData = strData + "\n";
                } else
                if(oFieldType.equals(3)) {
                    for(int i = 0; i < m_arrOffsetData.length; i += 2) {
                        strData = i % 16 == 0 ? strData + strings[6] : strData + strings[0];
                        int data = TIFIOUtils.getUnsignedShoart(m_arrOffsetData, i, m_bBigEndian);
                        strData = strData + data;
                    }

                    strData = strData + "\n";
                } else
                if(oFieldType.equals(4)) {
                    // LONG arrays are cut to the first 256 bytes, that is 64 values, with a new
                    // group every 4 values.
                    int nMax = Math.min(m_arrOffsetData.length, 0x100);
                    for(int i = 0; i < nMax; i += 4) {
                        int data = TIFIOUtils.getUnsignedInt(m_arrOffsetData, i, m_bBigEndian);
                        strData = i % 16 == 0 ? strData + strings[6] : strData + strings[0];
                        strData = strData + data;
                    }

                    strData = strData + "\n";
                }
            }
            return strData;
        }
        return strData;
    }

    static  {
        strings = (new String[] {
            decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")),
            decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")), decode(toXorChars("")),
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
            c[0] ^= 0x3c;
        return c;
    }

    // Decodes a string table entry with a repeating five-value XOR key.
    private static String decode(char c[]) {
        int i = 0;
        for(int l = c.length; i < l; i++) {
            byte byte0;
            switch(i % 5) {
            case 0:
                byte0 = 43;
                break;

            case 1:
                byte0 = 61;
                break;

            case 2:
                byte0 = 49;
                break;

            case 3:
                byte0 = 39;
                break;

            default:
                byte0 = 60;
                break;
            }
            c[i] ^= byte0;
        }

        return (new String(c)).intern();
    }
}
