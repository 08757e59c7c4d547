/*
 * Exercises the TIFF class on three-page files written by ImageIO's TIFF writer in both byte
 * orders. The tests cover reading the IFD chain, rebuilding a file from the page stream TIFF
 * writes, detecting TIFF data at a byte offset, rejecting a truncated or looping file, and
 * patching a next-IFD pointer inside a TIFF embedded at an offset. pages supplies the images,
 * writeTiff stores them and readAll decodes them again, so that assertSameImages can compare them
 * pixel by pixel.
 */
package alrarix.util.image.tiff;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TIFFTest {

    @TempDir
    Path dir;

    /**
     * Each pixel is derived from its coordinates and page number, so a page that is swapped,
     * shifted or cropped changes some pixel; for example, on the second page (p = 1) pixel (2, 3)
     * gets red 2·7+50 = 64, green 15, and blue (2^3)·3 = 3.
     */
    static List<BufferedImage> pages() {
        List<BufferedImage> pages = new ArrayList<>();
        int[][] sizes = { { 40, 30 }, { 25, 60 }, { 33, 17 } };
        for (int p = 0; p < sizes.length; p++) {
            BufferedImage img = new BufferedImage(sizes[p][0], sizes[p][1], BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < img.getHeight(); y++)
                for (int x = 0; x < img.getWidth(); x++)
                    img.setRGB(x, y, (x * 7 + p * 50) << 16 | (y * 5) << 8 | (x ^ y) * 3);
            pages.add(img);
        }
        return pages;
    }

    File writeTiff(String name, ByteOrder order, List<BufferedImage> pages) throws IOException {
        File f = dir.resolve(name).toFile();
        // The first writer registered for "tiff" is used; the JDK itself provides one.
        ImageWriter writer = ImageIO.getImageWritersByFormatName("tiff").next();
        IIOMetadata streamMetadata = writer.getDefaultStreamMetadata(null);
        // The byte order can only be chosen through the writer's native stream metadata, so a
        // ByteOrder node whose value is BIG_ENDIAN or LITTLE_ENDIAN is merged into the default
        // tree.
        String format = streamMetadata.getNativeMetadataFormatName();
        IIOMetadataNode root = new IIOMetadataNode(format);
        IIOMetadataNode byteOrder = new IIOMetadataNode("ByteOrder");
        byteOrder.setAttribute("value", order.toString());
        root.appendChild(byteOrder);
        streamMetadata.mergeTree(format, root);
        try (ImageOutputStream out = ImageIO.createImageOutputStream(f)) {
            writer.setOutput(out);
            // Writing as a sequence puts every page into one file, each page as its own IFD in a
            // chain.
            writer.prepareWriteSequence(streamMetadata);
            for (BufferedImage img : pages)
                writer.writeToSequence(new IIOImage(img, null, null), null);
            writer.endWriteSequence();
        }
        writer.dispose();
        return f;
    }

    static List<BufferedImage> readAll(File f) throws IOException {
        List<BufferedImage> out = new ArrayList<>();
        try (ImageInputStream in = ImageIO.createImageInputStream(f)) {
            ImageReader reader = ImageIO.getImageReaders(in).next();
            reader.setInput(in);
            // Passing true lets the reader scan the whole file to count its pages.
            for (int i = 0, n = reader.getNumImages(true); i < n; i++)
                out.add(reader.read(i));
            reader.dispose();
        }
        return out;
    }

    static void assertSameImages(List<BufferedImage> expected, List<BufferedImage> actual) {
        assertEquals(expected.size(), actual.size());
        for (int p = 0; p < expected.size(); p++) {
            BufferedImage e = expected.get(p), a = actual.get(p);
            assertEquals(e.getWidth(), a.getWidth());
            assertEquals(e.getHeight(), a.getHeight());
            for (int y = 0; y < e.getHeight(); y++)
                for (int x = 0; x < e.getWidth(); x++)
                    assertEquals(e.getRGB(x, y), a.getRGB(x, y), "page " + p + " pixel " + x + "," + y);
        }
    }

    /** Writes the page stream the way TIFF.main does; returns it with the sizes TIFF predicts. */
    static byte[] pageStream(TIFF tiff, RandomAccessFile raf, int[] predicted) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        tiff.writeHeader(out);
        // After each writer step, the byte count so far must equal the sizes TIFF reports, so a
        // wrong size formula fails at the step that caused it.
        assertEquals(tiff.getStreamHeaderSize(), out.size());
        tiff.writeStructure(out);
        assertEquals(tiff.getStreamHeaderSize() + tiff.getStreamStructureSize(), out.size());
        int total = out.size();
        for (int i = 0; i < tiff.getIFDCount(); i++) {
            IFD ifd = tiff.getIFD(i);
            // A page's offset data and image data must be read from the file before they can be
            // written out.
            ifd.readOffsetData(raf);
            ifd.readImageData(raf);
            int before = out.size();
            ifd.writeOffsetData(out);
            ifd.writeImageData(out);
            // Each page must add exactly getOffsetImageDataSize bytes, so the running total
            // predicts the stream length.
            assertEquals(ifd.getOffsetImageDataSize(), out.size() - before, "page " + i);
            total += ifd.getOffsetImageDataSize();
        }
        // The one-element array returns the predicted total alongside the byte array.
        predicted[0] = total;
        return out.toByteArray();
    }

    @Test
    void readsTheStructureOfBothByteOrders() throws Exception {
        for (ByteOrder order : new ByteOrder[] { ByteOrder.LITTLE_ENDIAN, ByteOrder.BIG_ENDIAN }) {
            File f = writeTiff("s.tif", order, pages());
            try (RandomAccessFile raf = new RandomAccessFile(f, "r")) {
                TIFF tiff = new TIFF();
                tiff.readStructure(raf);
                assertEquals(order == ByteOrder.BIG_ENDIAN, tiff.getHeader().isBigEndian());
                assertEquals(3, tiff.getIFDCount());
                // Tags 256 and 257 are TIFF's ImageWidth and ImageLength, and the second page is
                // 25 by 60 pixels.
                assertEquals(25, tiff.getIFD(1).getFieldValueByTag(256), order + " width of page 2");
                assertEquals(60, tiff.getIFD(1).getFieldValueByTag(257), order + " height of page 2");
                // With three pages, 3 is accepted and 4 is not, so valid numbers end at the page
                // count.
                assertTrue(tiff.isValidPageNumber(3));
                assertFalse(tiff.isValidPageNumber(4));
            }
        }
    }

    @Test
    void aPageStreamRebuildsTheSameTiff() throws Exception {
        for (ByteOrder order : new ByteOrder[] { ByteOrder.LITTLE_ENDIAN, ByteOrder.BIG_ENDIAN }) {
            List<BufferedImage> pages = pages();
            File f = writeTiff("p.tif", order, pages);
            byte[] stream;
            int[] predicted = new int[1];
            try (RandomAccessFile raf = new RandomAccessFile(f, "r")) {
                TIFF tiff = new TIFF();
                tiff.readStructure(raf);
                stream = pageStream(tiff, raf, predicted);
            }
            assertEquals(predicted[0], stream.length, order + ": the sizes add up to the bytes written");

            File rebuilt = dir.resolve("rebuilt.tif").toFile();
            try (RandomAccessFile out = new RandomAccessFile(rebuilt, "rw")) {
                // transform reads only the page stream and must rebuild a file that decodes to the
                // same pixels.
                TIFF.transform(new ByteArrayInputStream(stream), out);
            }
            assertSameImages(pages, readAll(rebuilt));
            // The file is deleted because opening a RandomAccessFile in "rw" mode does not
            // truncate, so bytes left from the previous byte order could otherwise remain at its
            // end.
            Files.delete(rebuilt.toPath());
        }
    }

    @Test
    void tellsATiffFromAnotherFile() throws Exception {
        File tif = writeTiff("t.tif", ByteOrder.BIG_ENDIAN, pages());
        assertTrue(TIFF.isTiffFormat(tif, 0));
        File png = dir.resolve("a.png").toFile();
        ImageIO.write(pages().get(0), "png", png);
        assertFalse(TIFF.isTiffFormat(png, 0));

        byte[] tiffBytes = Files.readAllBytes(tif.toPath());
        byte[] wrapped = new byte[tiffBytes.length + 100];
        System.arraycopy(tiffBytes, 0, wrapped, 100, tiffBytes.length);
        File inside = dir.resolve("inside.bin").toFile();
        Files.write(inside.toPath(), wrapped);
        // The file starts with 100 zero bytes followed by the TIFF, so only offset 100 finds a
        // TIFF header.
        assertTrue(TIFF.isTiffFormat(inside, 100));
        assertFalse(TIFF.isTiffFormat(inside, 0));
    }

    @Test
    void refusesATruncatedFileAndALoopingIfdChain() throws Exception {
        byte[] bytes = Files.readAllBytes(writeTiff("x.tif", ByteOrder.LITTLE_ENDIAN, pages()).toPath());
        TIFF probe = new TIFF();
        try (RandomAccessFile raf = new RandomAccessFile(dir.resolve("x.tif").toFile(), "r")) {
            probe.readStructure(raf);
        }
        // The header's next-IFD field points at the first IFD, so cutting the file there keeps the
        // header but loses every IFD.
        long firstIfd = probe.getHeader().m_lOffset_NEXT_IFD;

        File truncated = dir.resolve("truncated.tif").toFile();
        Files.write(truncated.toPath(), Arrays.copyOf(bytes, (int) firstIfd));
        try (RandomAccessFile raf = new RandomAccessFile(truncated, "r")) {
            assertThrows(IOException.class, () -> new TIFF().readStructure(raf));
        }

        IFD last = probe.getIFD(probe.getIFDCount() - 1);
        // The last four bytes of an IFD's entry data hold its next-IFD offset; the loop writes
        // firstIfd there lowest byte first, which matches this little-endian file, so the chain
        // points back to its start.
        long nextField = last.getOffset() + last.getEntryDataSize() - 4;
        byte[] looped = bytes.clone();
        for (int i = 0; i < 4; i++)
            looped[(int) nextField + i] = (byte) (firstIfd >> (8 * i));
        File loop = dir.resolve("loop.tif").toFile();
        Files.write(loop.toPath(), looped);
        try (RandomAccessFile raf = new RandomAccessFile(loop, "r")) {
            assertThrows(IOException.class, () -> new TIFF().readStructure(raf));
        }
    }

    @Test
    void theNextIfdPointerOfAnEmbeddedTiffIsWrittenInPlace() throws Exception {
        byte[] tiffBytes = Files.readAllBytes(writeTiff("e.tif", ByteOrder.LITTLE_ENDIAN, pages()).toPath());
        byte[] wrapped = new byte[tiffBytes.length + 100];
        System.arraycopy(tiffBytes, 0, wrapped, 100, tiffBytes.length);
        File inside = dir.resolve("embedded.bin").toFile();
        Files.write(inside.toPath(), wrapped);
        try (RandomAccessFile raf = new RandomAccessFile(inside, "rw")) {
            // The TIFF begins at byte 100, so IFD offsets are relative to that start, and the file
            // position of the field adds the 100.
            TIFF tiff = new TIFF(100);
            tiff.readStructure(raf);
            IFD last = tiff.getIFD(tiff.getIFDCount() - 1);
            last.setNextOffset(0x1234);
            last.writeNextOffset(raf);
            long field = 100 + last.getOffset() + last.getEntryDataSize() - 4;
            raf.seek(field);
            // In little-endian order, 0x1234 is stored as 0x34 followed by 0x12.
            assertEquals(0x34, raf.read());
            assertEquals(0x12, raf.read());
        }
        byte[] after = Files.readAllBytes(inside.toPath());
        // The 100 bytes before the embedded TIFF are unchanged, which shows the write stayed
        // inside it.
        assertArrayEquals(Arrays.copyOf(wrapped, 100), Arrays.copyOf(after, 100));
    }
}
