/*
 * Places each component of a container at fixed coordinates taken from the XYConstraints
 * registered for it, shifted by the container's insets. Components added without XYConstraints, or
 * added by string name, are not laid out and stay where they are. The preferred and minimum sizes
 * come only from setWidth and setHeight plus the insets, never from the components.
 */
package alrarix.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.HashMap;
import java.util.Map;

/**
 * Puts each component at the place its XYConstraints give.
 * setWidth and setHeight give the container's preferred size.
 */
public class XYLayout implements LayoutManager2
{
    /**
     * Keyed by component, and an entry leaves only through removeLayoutComponent, which AWT calls
     * when a component is removed from the container.
     */
    private final Map constraints = new HashMap();
    private int width;
    private int height;

    public void setWidth(int width)
    {
        this.width = width;
    }

    public void setHeight(int height)
    {
        this.height = height;
    }

    public void addLayoutComponent(Component comp, Object constr)
    {
        if (constr instanceof XYConstraints)
            constraints.put(comp, constr);
    }

    public void addLayoutComponent(String name, Component comp)
    {
    }

    public void removeLayoutComponent(Component comp)
    {
        constraints.remove(comp);
    }

    public void layoutContainer(Container parent)
    {
        Insets insets = parent.getInsets();
        Component[] comps = parent.getComponents();
        for (int i = 0; i < comps.length; i++)
        {
            XYConstraints c = (XYConstraints) constraints.get(comps[i]);
            if (c == null)
                continue;
            Dimension pref = comps[i].getPreferredSize();
            // A negative width or height falls back to the preferred size; for example,
            // constraints (10, 5, -1, 20) with insets left 2 and top 3 put the component at (12,
            // 8), at its preferred width and 20 pixels high.
            comps[i].setBounds(insets.left + c.x, insets.top + c.y,
                c.width < 0 ? pref.width : c.width, c.height < 0 ? pref.height : c.height);
        }
    }

    public Dimension preferredLayoutSize(Container parent)
    {
        Insets insets = parent.getInsets();
        return new Dimension(width + insets.left + insets.right, height + insets.top + insets.bottom);
    }

    public Dimension minimumLayoutSize(Container parent)
    {
        return preferredLayoutSize(parent);
    }

    public Dimension maximumLayoutSize(Container parent)
    {
        return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    public float getLayoutAlignmentX(Container parent)
    {
        return 0.5f;
    }

    public float getLayoutAlignmentY(Container parent)
    {
        return 0.5f;
    }

    public void invalidateLayout(Container parent)
    {
    }
}
