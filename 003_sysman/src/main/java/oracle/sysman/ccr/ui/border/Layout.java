package oracle.sysman.ccr.ui.border;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;

/** Acts as a Layout manager for the CheckTitledPane class
 */
class Layout implements LayoutManager
{
    /** Stores the implementation instance for the Layout */
    private CheckTitledPane _inst = null;

    /** Construct a Layout object
     * @param inst the CheckTitledPane instance
     */
    public Layout(CheckTitledPane inst)
    {
        _inst = inst;
    }

    // LayoutManager implementation

    public void addLayoutComponent(String name, Component comp)
    {
    }

    /**
     * These are no-ops because the pane tracks its title and content itself.
     */
    public void removeLayoutComponent(Component comp)
    {
    }

    /**
     * The preferred size is built from the preferred sizes of the title and content.
     */
    public Dimension preferredLayoutSize(Container parent)
    {
        Dimension checkSize = _inst._getSize(_inst.getTitle(), true);
        Dimension compSize = _inst._getSize(_inst.getContent(), true);
        return _inst.__calculateSize(checkSize, compSize);
    }

    /**
     * The minimum size uses the parts' minimum sizes in the same formula.
     */
    public Dimension minimumLayoutSize(Container parent)
    {
        Dimension checkSize = _inst._getSize(_inst.getTitle(), false);
        Dimension compSize = _inst._getSize(_inst.getContent(), false);
        return _inst.__calculateSize(checkSize, compSize);
    }

    /**
     * The parent argument is unused; layout always acts on the pane given at construction.
     */
    public void layoutContainer(Container parent)
    {
        _inst.__doLayout();
    }
}
