/*
 * Abstract tree node that, besides the children that AbstractTreeNode keeps in m_mapChild, holds
 * its own map of elements. It can count or collect those elements for this node alone or for the
 * whole subtree beneath it. Subclasses decide how elements are added and removed; the read methods
 * here treat map values as the elements and map keys as the membership test. The recursive methods
 * cast every child to ExtendedTreeNode, so every child stored in m_mapChild must be one.
 */
package alrarix.common.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * <p>Title: ExtendedTreeNode class</p>
 */
public abstract class ExtendedTreeNode extends AbstractTreeNode
{
    /**
     * Elements keyed for lookup: existsElement tests the keys, while getElements and the counts
     * use the values and the size.
     */
    protected Map m_mapElement = null;

    public ExtendedTreeNode ()
    {
        this.m_mapElement = new HashMap ();
    }

    public ExtendedTreeNode (Object obj)
    {
        super (obj);
        this.m_mapElement = new HashMap ();
    }

    public ExtendedTreeNode (Object obj, int childSize, int elementSize)
    {
        super (obj, childSize);
        this.m_mapElement = new HashMap (elementSize);
    }

    /**
     * Uses the passed map itself as element storage, so later changes made through either
     * reference are seen by both.
     */
    public ExtendedTreeNode (Object obj, Map mapChild, Map mapElement)
    {
        super (obj, mapChild);
        this.m_mapElement = mapElement;
    }

    public abstract void addElement (Object obj);

    public abstract void addElements (Object [] objs);

    public abstract Object removeElement (Object obj);

    public abstract Object [] removeElements (Object [] objs);

    @Override
    public abstract void removeAll ();

    public ArrayList getElements ()
    {
        ArrayList arrayList = new ArrayList ();
        Iterator iterator = m_mapElement.values ().iterator ();

        while (iterator.hasNext ())
        {
	    Object obj = iterator.next ();

            arrayList.add (obj);
        }

        return arrayList;
    }

    /**
     * Pre-order collection: this node's elements come first, then each child's subtree in the
     * iteration order of m_mapChild, which a HashMap does not fix.
     */
    public ArrayList getAllElements ()
    {
        ArrayList arrayList = new ArrayList ();

        arrayList.addAll (getElements ());

        Collection values = m_mapChild.values ();
        Iterator iterator = values.iterator ();

        while (iterator.hasNext ())
        {
	    ExtendedTreeNode node = (ExtendedTreeNode) iterator.next ();

            arrayList.addAll (node.getAllElements ());
        }

        return arrayList;
    }

    public int getElementCount ()
    {
        return this.m_mapElement.size ();
    }

    /**
     * Same recursion as getAllElements, but it only sums sizes. For example, a root with 2
     * elements and two leaf children with 3 and 0 elements gives 5.
     */
    public int getAllElementCount ()
    {
        int count = this.m_mapElement.size ();
        Collection values = m_mapChild.values ();
        Iterator iterator = values.iterator ();

        while (iterator.hasNext ())
        {
	    ExtendedTreeNode node = (ExtendedTreeNode) iterator.next ();

            count += node.getAllElementCount ();
        }

        return count;
    }

    public boolean existsElement (Object obj)
    {
        return m_mapElement.containsKey (obj);
    }
}
