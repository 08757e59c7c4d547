/*
 * Contract for a tree node that holds one object, with methods to add, remove, list, count and
 * test for children, either one at a time or by array.
 */
package alrarix.common.util;

/**
 * <p>Title: ITreeNode interface</p>
 * <p>Description: 트리 구조를 위한 인터페이스</p>
 *
 */
public interface ITreeNode
{
    public Object getObj ();

    public void setObj (Object obj);

    public void addChild (Object obj);
    public void addChilds (Object [] objs);

    public Object removeChild (Object obj);
    public Object [] removeChilds (Object [] objs);

    public Object [] getChilds ();
    public int getChildCount ();

    public boolean existsChild (Object obj);
}
