package oracle.sysman.ccr.ui.dialog;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.Reader;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;

import oracle.sysman.ccr.common.FileReadException;
import oracle.sysman.ccr.common.FileWriteException;
import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.impl.AgreementImpl;
import oracle.sysman.ccr.impl.InvalValueException;
import oracle.sysman.ccr.ui.EMCCRConfigAssistant;

/**
 * Displays the license agreement text and asks the user to accept or
 * decline it.
 *
 */

public class AgreementDialog extends JDialog implements ActionListener
{
  /**
   * stores the resource bundle
   */
  private MessageBundle s_bundle = MessageBundle.getInstance("oracle.sysman.ccr.ui.dialog.Dialog");
  /**
   * The Text Area containing the text of the license.
   */
  private JTextArea licenseTerms;
  /**
   * The title of this dialog.
   */
  private String m_title = s_bundle.getMessage(DialogMsgID.AGREEMENT_TITLE, false);
  /**
   * The ok Button
   */
  private JButton okButton;
  /**
   * The cancel Button
   */
  private JButton cancelButton;
  /**
   * The radio button to accept the agreement
   */
  private JRadioButton m_accept;
  /**
   * border around the dialog content
   */
  private EmptyBorder border10 = new EmptyBorder(10, 10, 10, 10);

  /**
   * Creates a dialog asking the user to accept the terms of the license
   * agreement
   *
   */
  public AgreementDialog(Frame parent) throws FileReadException
  {
    // The dialog is modal, so the constructor blocks inside setVisible(true) until the dialog
    // closes.
    super(parent, true);

    licenseTerms = new JTextArea();
    okButton     = new JButton(s_bundle.getMessage(DialogMsgID.OK, false));
    cancelButton = new JButton(s_bundle.getMessage(DialogMsgID.CANCEL, false));
    m_accept     = new JRadioButton(s_bundle.getMessage(DialogMsgID.ACCEPT, false));

    super.setTitle(m_title);
    // A license read failure disposes the dialog unseen and is passed on to the caller.
    try
    {
      showDialog();
    }
    catch(FileReadException e)
    {
      destroy();
      throw e;
    }
  }

  /**
   * Creates the window for this dialog to display itself.
   * @throws FileReadException thrown when the read of the Agreement text fails.
   */
   public void showDialog() throws FileReadException
  {
    JPanel   main_panel = new JPanel();
    Container buttons   = new JPanel();

    main_panel.setBorder(border10);
    main_panel.setLayout(new BorderLayout(10,10));
    // Two equal rows hold the radio buttons and the button bar.
    buttons.setLayout(new GridLayout(2,1,10,10));

    buttons.add(addInteractiveCtls());
    buttons.add(buttonBar());
    main_panel.add(addLicense(),   BorderLayout.CENTER);
    main_panel.add(buttons,   BorderLayout.SOUTH);
    getContentPane().setLayout(new BorderLayout());
    getContentPane().add(main_panel, BorderLayout.CENTER);

    // The size is fixed at 620 by 425, then the dialog is centred on the screen. On a 1920 by 1080
    // screen it is placed at (650, 327).
    setSize(620, 425);
    Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
    setLocation(dim.width/2 - this.getWidth()/2, dim.height/2-
                      this.getHeight()/2);

    // Pressing Enter triggers OK.
    this.getRootPane().setDefaultButton(okButton);

    setVisible(true);
  }

  /**
   *
   * Builds the panel showing the full license text.
   *
   * @return container
   * @throws FileReadException thrown if this data cannot be read
   */
  private Container addLicense() throws FileReadException
  {
    JLabel title;
    Container container;
    JScrollPane scroller;

    title = new JLabel(s_bundle.getMessage(DialogMsgID.DESC_TEXT, false));

    // The text is read before anything is shown, so a missing license aborts before setVisible.
    addLicenseText();

    licenseTerms.setEditable(false);
    licenseTerms.setBorder(new EmptyBorder(5, 5, 5, 5));

    scroller = new JScrollPane(licenseTerms);
    scroller.setVerticalScrollBarPolicy(scroller.VERTICAL_SCROLLBAR_ALWAYS);
    scroller.setPreferredSize(new Dimension(250, 250));

    container = new JPanel();
    container.setLayout(new BorderLayout(10,20));
    container.add(title,  BorderLayout.NORTH);
    container.add(scroller,   BorderLayout.CENTER);

    return container;
  }

  /**
   * populates container with the interactive controls.
   * @return container with the Accept and Decline radio buttons.
   */
  private Container addInteractiveCtls()
  {
    ButtonGroup bg                = new ButtonGroup();
    Container   container         = new JPanel();
    container.setLayout(new GridLayout(3, 1));
    JRadioButton m_decline;

    bg.add(m_accept);
    container.add(m_accept);
    m_decline = new JRadioButton(s_bundle.getMessage(DialogMsgID.DECLINE, false));
    bg.add(m_decline);
    container.add(m_decline);
    // Accept is preselected, so pressing OK without changing anything records acceptance.
    m_accept.setSelected(true);

    return container;
  }

  /**
   * Populates the container with the buttons for user interaction.
   * @return  button bar.
   */
  private Container buttonBar()
  {
    Container container0 = new JPanel();
    Container container1 = new JPanel();

    container0.setLayout(new FlowLayout());
    container1.setLayout(new GridLayout(1,2));
    container1.add(okButton);
    container1.add(cancelButton);

    /**
     * this puts a listener on all the objects listed here
     */
   okButton.addActionListener(this);
   cancelButton.addActionListener(this);

    container0.add(container1);

    return container0;
  }

  /**
   * Handle events generated by the button bar in this dialog.
   * @param e action event
   */
  public void actionPerformed(ActionEvent e)
  {
    if(e.getSource() == okButton)
    {
      try
      {
        okPressed();
      }
      catch(InvalValueException e1)
      {
        // The dialog stays open after this error, because okPressed threw before reaching destroy.
        EMCCRConfigAssistant.errorDialog(this, e1);
      }
    }
    else if(e.getSource() == cancelButton)
    {
      destroy();
    }
  }

  /**
   * Processes user response when the Ok button is clicked.
   * @throws InvalValueException
   */
  private void okPressed() throws InvalValueException
  {
    // Declining records nothing and just closes the dialog.
    if(m_accept.isSelected())
    {
      AgreementImpl imp = new AgreementImpl();

      imp.setAccepted(true);
      // The acceptance is applied in memory before saving. If the save fails it is reverted, so
      // the in-memory state matches what was written.
      imp.applyChanges();

      try
      {
        imp.save();
      }
      catch(FileWriteException e)
      {
        // display error
        EMCCRConfigAssistant.errorDialog(this, e);
        imp.setAccepted(false);
        imp.applyChanges();
      }
    }

    // The dialog closes after OK whether or not the save succeeded.
    destroy();
  }

  /**
   * Call this to close this window's dialog.
   */
  private void destroy()
  {
    this.setVisible(false);
    this.dispose();
  }

  /**
   *
   * Add the full text of the agreement to the license text area.
   *
   * @throws FileReadException no license text could be read
   */
  private void addLicenseText() throws FileReadException
  {
    Reader is = AgreementImpl.getLicenseText();
    // The text is read in chunks of 500 chars. A read error is treated like end of text, keeping
    // whatever was already appended.
    char[] inbuf = new char[500];
    int n = 0;
    int total = 0;

    for(;;)
    {
      try
      {
        n = is.read(inbuf, 0, inbuf.length);
      }
      catch(IOException e)
      {
        n = -1;
      }
      if(n == -1) break;

      String s = new String(inbuf, 0, n);
      licenseTerms.append(s);

      total += n;
    }
    try
    {
      // A failure to close the reader is ignored; the text is already in the text area.
      is.close();
    }
    catch(IOException e)
    {
    }
    // An empty license is reported the same way as a missing file.
    if(total == 0)
    {
      throw new FileReadException(s_bundle.getMessage(DialogMsgID.LICENSE_FILE_MISSING_ERR, false));
    }
  }
}
