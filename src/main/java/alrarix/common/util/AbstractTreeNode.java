/*
 * Base for tree nodes that hold a payload object and a map of child nodes; subclasses decide the
 * keys through the abstract add and remove methods. The query methods read only the map's values,
 * which must be AbstractTreeNode instances, and recurse depth-first to collect descendant nodes,
 * their payloads or their count. existsChild checks map keys, so it matches whatever key the
 * subclass stored.
 */
package alrarix.common.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class AbstractTreeNode
{
	protected Object m_obj;
	protected Map m_mapChild;

	public AbstractTreeNode()
	{
		m_mapChild = new HashMap();
	}

	public AbstractTreeNode(Object obj)
	{
		m_obj = obj;
		m_mapChild = new HashMap();
	}

	public AbstractTreeNode(Object obj, int initialSize)
	{
		m_obj = obj;
		m_mapChild = new HashMap(initialSize);
	}

	/**
	 * Keeps the given map itself as child storage, so outside changes to it show up in this node.
	 */
	public AbstractTreeNode(Object obj, Map mapChild)
	{
		m_obj = obj;
		m_mapChild = mapChild;
	}

	public Object getObj()
	{
		return m_obj;
	}

	public void setObj(Object obj)
	{
		m_obj = obj;
	}

	abstract public void addChild(Object obj);

	abstract public void addChilds(Object[] objs);

	abstract public Object removeChild(Object obj);

	abstract public Object[] removeChilds(Object[] objs);

	abstract public void removeAll();

	public ArrayList getChildTreeNodes()
	{
		// Returns a fresh list that callers may change without touching the map; the order is the
		// map's iteration order.
		return new ArrayList(m_mapChild.values());
	}

	public ArrayList getAllChildTreeNodes()
	{
		ArrayList arrTreeNodes = new ArrayList();

		// Direct children come first, then each child's whole subtree in turn.
		arrTreeNodes.addAll(this.getChildTreeNodes());

		for (Iterator i = m_mapChild.values().iterator(); i.hasNext();)
			arrTreeNodes.addAll(((AbstractTreeNode) i.next()).getAllChildTreeNodes());

		return arrTreeNodes;
	}

	public ArrayList getChilds()
	{
		ArrayList arrChilds = new ArrayList();

		for (Iterator i = m_mapChild.values().iterator(); i.hasNext();)
			arrChilds.add(((AbstractTreeNode) i.next()).getObj());

		return arrChilds;
	}

	public ArrayList getAllChilds()
	{
		ArrayList arrChilds = new ArrayList();

		arrChilds.addAll(this.getChilds());

		for (Iterator i = m_mapChild.values().iterator(); i.hasNext();)
			arrChilds.addAll(((AbstractTreeNode) i.next()).getAllChilds());

		return arrChilds;
	}

	public int getChildCount()
	{
		return m_mapChild.size();
	}

	public int getAllChildCount()
	{
		// For example, a root with two children, one of which has three children of its own, gives
		// 2 + 3 = 5.
		int nChildCount = m_mapChild.size();

		for (Iterator i = m_mapChild.values().iterator(); i.hasNext();)
			nChildCount += ((AbstractTreeNode) i.next()).getAllChildCount();

		return nChildCount;
	}

	public boolean existsChild(Object obj)
	{
		return m_mapChild.containsKey(obj);
	}
}
