package alrarix.util.image.tiff.tag;

/**
 * The value of the TIFF Compression tag (259) as text.
 */
public class CompressionType
{
    public static String toString(int nCompression)
    {
        // Only the number: 5 gives "5", with no name for it.
        return String.valueOf(nCompression);
    }
}
