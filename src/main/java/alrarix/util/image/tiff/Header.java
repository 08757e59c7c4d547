/*
 * Reads and writes the 8-byte TIFF file header: two byte-order bytes, two signature bytes and the
 * 4-byte offset of the first IFD. The byte-order bytes are read first because isBigEndian, which
 * depends on them, decides how the signature and offset are interpreted. An absolute offset lets
 * the header sit inside a larger file: the RandomAccessFile reader seeks to it and the
 * RandomAccessFile writer adds it to the stored offset, while the stream forms do neither.
 */
package alrarix.util.image.tiff;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

public class Header {
	
	/**
	 * 2 byte-order bytes plus 2 signature bytes plus a 4-byte offset.
	 */
	public final static int TIF_IFD_HEADER_SIZE = 8;

	public byte[] m_arrByteOrder = new byte[2];
	public byte[] m_arrSignature = new byte[2];
	public long m_lOffset_NEXT_IFD;
	private long m_lAbsoluteOffset = 0;

	public Header() {
		
	}
	
	public Header(final long lAbsoluteOffset) {
		this.setAbsoluteOffset(lAbsoluteOffset);
	}

	public void setAbsoluteOffset(final long lAbsoluteOffset) {
		m_lAbsoluteOffset = lAbsoluteOffset;
	}
	
	public boolean isBigEndian() {
		// Only "MM" means big-endian; any other pair, "II" included, is treated as little-endian.
		if (m_arrByteOrder[0] == 'M' && m_arrByteOrder[1] == 'M') {
			return true;
		}
		return false;
	}

	public boolean isTiffFormat() {
		// The signature must decode to 42 in the file's own byte order, for example bytes 0x00
		// 0x2A when big-endian.
		if (TIFIOUtils.getUnsignedShoart(m_arrSignature, 0, isBigEndian()) == 42) {
			return true;
		}
		return false;
	}

	public void read(final RandomAccessFile stream) throws IOException {
		stream.seek(m_lAbsoluteOffset);
		stream.read(m_arrByteOrder, 0, 2);
		stream.read(m_arrSignature, 0, 2);
		m_lOffset_NEXT_IFD = TIFIOUtils.ReadUnsignedInt(stream, isBigEndian());
	}

	public void read(final InputStream stream) throws IOException {
		stream.read(m_arrByteOrder, 0, 2);
		stream.read(m_arrSignature, 0, 2);
		m_lOffset_NEXT_IFD = TIFIOUtils.ReadUnsignedInt(
				stream, isBigEndian());
	}

	public void write(final RandomAccessFile stream) throws IOException {
		stream.write(m_arrByteOrder, 0, 2);
		stream.write(m_arrSignature, 0, 2);
		// The stored offset is shifted by the absolute offset, so a header at 100 with an IFD
		// offset of 8 writes 108; writing starts at the current position, with no seek.
		TIFIOUtils.writeUnsignedInt(stream, m_lOffset_NEXT_IFD + m_lAbsoluteOffset, isBigEndian());
	}

	public void write(final OutputStream stream) throws IOException {
		stream.write(m_arrByteOrder, 0, 2);
		stream.write(m_arrSignature, 0, 2);
		// Writes the offset unchanged, at the stream's current position.
		TIFIOUtils.writeUnsignedInt(stream, m_lOffset_NEXT_IFD, isBigEndian());
	}
}
