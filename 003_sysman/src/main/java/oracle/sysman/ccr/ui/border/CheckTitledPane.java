package oracle.sysman.ccr.ui.border;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

/** A class for grouping related components using a titled border
 */
public class CheckTitledPane extends JComponent implements ItemListener
{
    /** Stores the component for the title */
    private JCheckBox _title = null;

    /** Stores the content for the group */
    private Component _content = null;

    /**
     * When true, the title check box's selection drives the enabled state of the content and all
     * its descendants. When false, the content is left alone.
     */
    private boolean addListener = false;

    /** Defines the inner border */
    private static final Border _sInnerBorder = new TitledBorder((String)null);

    /** Defines the amount of inset used for the label */
    private static final int _LABEL_INSET     = 10;

    /** Defines the amount of inset used for the component */
    private static final int _COMPONENT_INSET = 5;
    
    /** Construct a CheckTitledPane object without title and content.
     */
    public CheckTitledPane()
  {
        this(null, null);
    }

    /** Construct a CheckTitledPane object.
     *  Note: pass null for title and<br>
     *        for content if a specific component will be added later
     *
     * @param title the title for the group, an instance of JCheckBox
     * @param content the main content of the group
     */
    public CheckTitledPane(JCheckBox title, Component content)
    {
        setTitle(title);
        setContent(content);
        // super.setLayout is used because this class's own setLayout ignores every call, so this
        // Layout is the only manager the pane ever gets. The title and content are added before it
        // is installed.
        super.setLayout(new Layout(this));
        setAlignmentX(0.0f);
    }

    /** Sets the title component
     * @param title the title for the group
     */
    public void setTitle(JCheckBox title)
    {
        // only update if needed
        if(title != _title)
        {
            // The old title is removed before the new one is added, so the pane holds at most one
            // title component.
            if(_title != null)
            {
                remove(_title);
                _title = null;
            }
            if(title != null)
            {
                _title = title;
                add(title);
            }
        }
        // This runs even when the title did not change. It returns at once while either part is
        // missing.
        setContentEnableDisable();
    }

    /** Get the title component
     * @return a reference to the component being used as the title
     */
    public Component getTitle()
    {
        return _title;
    }

    /** Sets the main component of the pane
     * @param content the content of the group
     */
    public void setContent(Component content)
    {
        // provoke an update only if changing
        if(content != _content)
        {
            // The old content is removed first, so at most one content component is ever a child.
            if(_content != null)
            {
                remove(_content);
                _content = null;
            }
            if(content != null)
            {
                _content = content;
                add(content);
            }
        }
        setContentEnableDisable();
    }
    
    /**
     * The title must be set before passing true. Passing true registers this pane on that title
     * and syncs the content immediately. Passing false only clears the flag, so any item events
     * still received then change nothing.
     */
    public void addListener(boolean addListener)
    {
        this.addListener = addListener;
        if(this.addListener)
          {
            _title.addItemListener(this);
            setContentEnableDisable();
          }         
    }
    
    public boolean getListenerAdded()
    {
        return this.addListener;
    }

    /** Get the content of the pane
     * @return the main content of the pane
     */
    public Component getContent()
    {
        return _content;
    }
    
    /**
     * A selected title enables the content and every nested descendant; a cleared title disables
     * them. This does nothing unless both parts exist and the listener flag is on.
     */
    public void setContentEnableDisable()
    {
        if((_title == null) || (_content == null))
            return;
                
        if (this.addListener)
          {        
          boolean enabled = _title.isSelected();
          _content.setEnabled(enabled);
          // Calling setEnabled on a Container does not cascade to its children in AWT, so the tree
          // is walked explicitly.
          if(_content instanceof Container)
            {
                Component[] child;
                child = ((Container)_content).getComponents();
                for(int i = 0; i < child.length; i++)
                    setComponentEnabled(child[i], enabled);  
            }       
          _content.invalidate();
          }
    }

    /** Recurse through components and set enable status 
     * @param comp Component last accessed.<br>
     * @param b New enable status. */
    public static void setComponentEnabled(Component comp, boolean b)
    {
        // The parent is set before its children, depth first. Leaf components simply report no
        // children.
        comp.setEnabled(b);

        if(comp instanceof Container)
          {
            Component[] child;
            child = ((Container)comp).getComponents();

            for(int i = 0; i < child.length; i++)
                setComponentEnabled(child[i], b);  // Walk down tree
            
        } 
        
    }

    /** ItemListener interface 
   * @param evt item event */
    public void itemStateChanged(java.awt.event.ItemEvent evt)
    {
        // Only events from the current title matter; a check box that has since been replaced is
        // ignored.
        if(evt.getSource() == _title)
            setContentEnableDisable();
    }

    /** Overrides the setLayout method to prevent use of alternate layout.
     * @param pLayout ignored.
     */
    public void setLayout(LayoutManager pLayout)
    {
    }

    /** Recalculates the new bounds of the components
     */
    void __doLayout()
    {
        // Worked example: width 200 and a check preferred at 80 wide leave 200 - 30 = 170
        // available. The check is offset (170 - 80) * alignmentX, which is 0 with the
        // constructor's alignment, so it sits at x = 15. At width 100 with a check 90 wide, the
        // check is clipped to 70. The border is rebuilt on every layout so its top gap tracks half
        // the check height and the line runs through the middle of the check box.
        Dimension desiredSize = getSize();
        Dimension checkDesiredSize = _getSize(_title, true);
        // The insets come from the single shared TitledBorder, so every pane measures the same
        // inner frame.
        Insets titleBorderInsets = _sInnerBorder.getBorderInsets(this);

        int checkComponentStart = _LABEL_INSET + _COMPONENT_INSET;
        // calculate all available space
        int checkComponentWidth = desiredSize.width - checkComponentStart * 2;
        // the preferred width of the check
        int componentWidth = checkDesiredSize.width;
        // if there is not enough room to show all of the check
        if(checkComponentWidth < componentWidth)
            componentWidth = checkComponentWidth;
        // get the start location for the check component
        // take the available room and subtract the components width
        int start = (int)((float)(checkComponentWidth - componentWidth) * getAlignmentX());
        // add this offset to the componentStart to find the final start position
        int checkComponentPosition = checkComponentStart + start;

        // configure the components bounds
        if(_title != null)
        {
            // The title sits at y = 0, straddling the border line that the top gap pushes down.
            _title.setBounds(checkComponentPosition, 0, componentWidth, checkDesiredSize.height);
        }
        if(_content != null)
        {
            // The content fills the area below the check box, inside the border's left, right and
            // bottom insets.
            _content.setBounds(titleBorderInsets.left,
                               checkDesiredSize.height, //below the check component
                               desiredSize.width - (titleBorderInsets.left + titleBorderInsets.right), //the width - left and right insets
                               desiredSize.height - (checkDesiredSize.height + titleBorderInsets.bottom)); //height - check height and bottom inset
        }
        // now change my border to be space up top for the bar and the regular inner border
        super.setBorder(new CompoundBorder(new EmptyBorder(checkDesiredSize.height / 2, 0, 0, 0), _sInnerBorder));
    }

    /**
     * External borders are ignored; only layout sets the border, through super.setBorder.
     */
    public void setBorder(Border b)
    {
    }

    /** Override so I can draw it, basically,
     * to erase the border line behind the check
     */
    protected void paintBorder(Graphics g)
    {
        // This paints the background over the title's bounds, widened by 5 on each side, to erase
        // the border line behind the check box.
        super.paintBorder(g);
        Color save = g.getColor();
        g.setColor(getBackground());
        if(_title != null)
        {
            Rectangle bounds = _title.getBounds();

            g.fillRect(bounds.x - _COMPONENT_INSET, bounds.y,
                       bounds.width + (_COMPONENT_INSET * 2), bounds.height);
            g.setColor(save);
        }
    }

    /** Adds a component, detecting whether it is the check or the content component
     */
    protected void addImpl(Component comp, Object constraints, int index)
    {
        // filter out the check component
        if(!(comp == _title || comp == _content))
        {
            // filter out things done by setTitle and setContent
            if(_title == null && comp instanceof JCheckBox)
            {
                _title = (JCheckBox)comp;
            }
            else
            {
                // if present, remove the old content
                Component old = _content;
                if(old != null)
                    remove(old);
                // remember the new content
                _content = comp;
            }
        }
        // add it
        super.addImpl(comp, constraints, index);
    }

    /** Based on the sizes passed in, returns the size for the entire control
     */
    Dimension __calculateSize(Dimension checkSize, Dimension compsize)
    {
        // get the border insets
        Insets ins = _sInnerBorder.getBorderInsets(this);
        // calculate the max width between the check component and the comp
        // based on the __doLayout method from this class need to take the checkSize
        // and add the appropriate insets on both sides.
        int preffHeight;
        // Width is the larger of the content and the check plus 15 on each side, then the border's
        // side insets. For example, content 120 and check 80 give max(120, 110) = 120 plus insets.
        // Height adds no top inset because the check row occupies the top border.
        int prefWidth = Math.max(compsize.width, _LABEL_INSET + _COMPONENT_INSET +
                                 checkSize.width + _LABEL_INSET + _COMPONENT_INSET);
        // add in the insets
        prefWidth += ins.left + ins.right;
        // calculate the height
        preffHeight = checkSize.height + compsize.height;
        // add in the bottom insets
        preffHeight += ins.bottom;
        return new Dimension(prefWidth, preffHeight);
    }

    /**
     * A missing part measures 0 by 0, so it adds nothing to the totals.
     */
    Dimension _getSize(Component comp, boolean pref)
    {
        if(comp == null)
            return new Dimension(0, 0);
        else
            return pref ? comp.getPreferredSize() : comp.getMinimumSize();
    }
}
