package alrarix.util.image.tiff;

/**
 * A TIFF tag number, as IFDEntry prints it.
 */
public class Tag
{
    private final int m_nTag;

    public Tag(int nTag)
    {
        m_nTag = nTag;
    }

    /**
     * An overload taking an int; equals(Object) and hashCode still go by identity.
     */
    public boolean equals(int nTag)
    {
        return m_nTag == nTag;
    }

    @Override
    public String toString()
    {
        return String.valueOf(m_nTag);
    }
}
