package alrarix.common.util;

/**
 * <p>Title: IDAEventListener interface</p>
 */
public interface IDAEventListener
{
}
