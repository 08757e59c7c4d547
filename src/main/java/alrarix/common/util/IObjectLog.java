/*
 * Lets an object describe itself as a string at a chosen detail level, from 0 (no log) up to 3
 * (full information).
 */
package alrarix.common.util;

/**
 * <p>Title: IObjectLog interface</p>
 */
public interface IObjectLog
{
    public static final int LEVEL0_NOLOG                 = 0 ;
    public static final int LEVEL1_ID_NAME               = 1 ;
    public static final int LEVEL2_SIMPLE_INFORMATION    = 2 ;
    public static final int LEVEL3_FULL_INFORMATION      = 3 ;

    String paramString (int level);
}
