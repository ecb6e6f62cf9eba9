package oracle.sysman.ccr.ui.dialog;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLFrameHyperlinkEvent;

import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.ui.EMCCRConfigAssistant;

/**
 * A non-modal window that shows a help page and follows its links.
 */
public class HelpDialog extends JDialog
{
    /**
   * resource bundle
   */
  private MessageBundle s_bundle = MessageBundle.getInstance("oracle.sysman.ccr.ui.dialog.Dialog");
   /**
   * Reference to itself.
   */
  private HelpDialog me = null;
  /**
   * The ok button for closing the window.
   */
  private JButton m_okButton = new JButton(s_bundle.getMessage(DialogMsgID.OK, false));
  /**
   * The pane showing the help content.
   */
  private JEditorPane m_contentPane = null;
  /**
   * The parent frame.
   */
  private Frame m_parent = null;
  /**
   * The URL content page to display.
   */
  private URL m_urlSrc = null;
  /**
   * The title of the dialog.
   */
  private String m_title =  s_bundle.getMessage(DialogMsgID.HELP_TITLE, false);
  /**
   * The size of the dialog.
   */
  private Dimension dialogSize = new Dimension(500, 550);

  /**
   * Constructor.
   *
   * @param parent
   * @param title
   */
  private HelpDialog(Frame parent, String   title)
  {
    super(parent);
    m_parent = parent;
    if (null != title)
    {
      m_title = title;
    }
    this.setTitle(m_title);
    // The inner listeners use this reference, since inside them this means the anonymous class.
    me = this;
  }

  /**
   * Creates and shows a help dialog for the given URL.
   *
   * @param parent
   * @param title
   * @param url this is the page!
   */
  public HelpDialog(Frame parent, String title, URL url)
  {
    // Constructing the dialog also shows it and starts loading the page.
    this(parent, title);
    m_urlSrc = url;
    initialize();
  }

  /**
   * This sets up the dialog.
   */
  private void initialize()
  {
    Container  buttons = new JPanel();

    setProperties();
    buttons.setLayout(new FlowLayout(FlowLayout.CENTER));
    buttons.add(m_okButton);

    m_okButton.addActionListener(new  ActionListener()
     {
       public void actionPerformed(ActionEvent e)
       {
         me.setVisible(false);
         me.dispose();
       }
     });

    JPanel mainpanel = new JPanel();
    mainpanel.setLayout(new BorderLayout());
    mainpanel.setBorder(new EmptyBorder(10, 10, 10, 10));
    mainpanel.add(buttons, BorderLayout.SOUTH);
    mainpanel.add(fillHelpContent(), BorderLayout.CENTER);

    getContentPane().add(mainpanel);
    setVisible(true);
    setSize(dialogSize.width - 1, dialogSize.height);
    try
    {
      // The page loads after the dialog is visible. On failure an error is shown and the dialog
      // stays open without content.
      m_contentPane.setPage(m_urlSrc);
    }
    catch(IOException e1)
    {
      EMCCRConfigAssistant.errorDialog(me, s_bundle.getMessage(DialogMsgID.URL_NOT_FOUND_ERR, false));
    }
  }

  /**
   * Establish the properties for the dialog.
   */
  private void setProperties()
  {
    // The dialog is placed 50 px right of the parent's left edge and vertically centred on the
    // parent. For a parent at y 100 and 750 tall, y = 100 + (750 - 550) / 2 = 200. A parent is
    // required.
    Dimension mwsize = m_parent.getSize();
    double x = m_parent.getX() + 50;
    double y = m_parent.getY() + (mwsize.getHeight() - dialogSize.height) / 2;
    setSize(dialogSize);
    setLocation((int)x, (int)y);
  }

  /**
   *
   * @return scroll pane holding the help content
   */
  private Container fillHelpContent()
  {
    JScrollPane jsp;

    m_contentPane  = new JEditorPane();
    m_contentPane.setEditable(false);
    m_contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
    jsp = new JScrollPane(m_contentPane);

    jsp.setVerticalScrollBarPolicy(jsp.VERTICAL_SCROLLBAR_ALWAYS);

    /* follow links clicked in the contentPane*/
    m_contentPane.addHyperlinkListener(createHyperLinkListener());
    return jsp;
  }

  /**
   * Add hyperlink listener.
   * @return  this listener
   */
  public HyperlinkListener createHyperLinkListener()
  {
    return new HyperlinkListener()
    {
      public void hyperlinkUpdate(HyperlinkEvent hle)
      {
        if(hle.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
        {
          if(hle.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
          {
            // Frame-targeted links are handed to the document so only the target frame changes;
            // other links replace the whole page.
            if(hle instanceof HTMLFrameHyperlinkEvent)
            {
              HTMLDocument doc = (HTMLDocument) m_contentPane.getDocument();
                      doc.processHTMLFrameHyperlinkEvent((HTMLFrameHyperlinkEvent) hle);
                  } else
                  {
                try
                {
                  m_contentPane.setPage(hle.getURL());
                }
                catch(IOException e)
                {
                  // If a link fails to load, the current page stays displayed.
                  EMCCRConfigAssistant.errorDialog(me, s_bundle.getMessage(DialogMsgID.URL_NOT_FOUND_ERR, false));
                }
              }
            }
          }
        }
     };
  }
}
