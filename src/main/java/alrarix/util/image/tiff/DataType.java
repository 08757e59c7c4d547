/*
 * Wraps a TIFF field type code so it can be compared with the IFDEntry.FT_* constants and printed
 * as its plain number.
 */
package alrarix.util.image.tiff;

/**
 * A TIFF field type (IFDEntry.FT_*), as IFDEntry prints it.
 */
public class DataType
{
    private final int m_nType;

    public DataType(int nType)
    {
        m_nType = nType;
    }

    public boolean equals(int nType)
    {
        return m_nType == nType;
    }

    public boolean isAscii()
    {
        return m_nType == IFDEntry.FT_ASCII;
    }

    public boolean isRational()
    {
        // Signed and unsigned rationals both count, so callers handle FT_RATIONAL and FT_SRATIONAL
        // alike.
        return m_nType == IFDEntry.FT_RATIONAL || m_nType == IFDEntry.FT_SRATIONAL;
    }

    @Override
    public String toString()
    {
        return String.valueOf(m_nType);
    }
}
