package alrarix.ui;

/**
 * Where XYLayout puts a component: x, y, width and height; a width or
 * height of -1 means the component's preferred size.
 */
public class XYConstraints
{
    /**
     * Offsets from the container's top-left corner, inside its insets. Any negative width or
     * height, not only -1, means the preferred size.
     */
    int x;
    int y;
    int width;
    int height;

    public XYConstraints(int x, int y, int width, int height)
    {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
