/*
 * Builds a Swing panel for proxy settings and a connection test: a checkbox-titled pane holds the
 * proxy server and port fields plus a nested checkbox-titled credentials pane, and below it a
 * button runs a connection test whose console output is shown in a text area. Controls are filled
 * from a ConnectionPageImpl, and validateChanges copies edited values back into it before
 * applyChanges passes them on. The test button calls both of these before running TestCmd.
 * Checkbox item events enable or disable dependent controls. While the test runs, System.out and
 * System.err are redirected into the details area through the nested FilteredStream class.
 */
package oracle.sysman.ccr.ui;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

import oracle.sysman.ccr.collector.cmd.CommandException;
import oracle.sysman.ccr.collector.cmd.TestCmd;
import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.impl.ConnectionPageImpl;
import oracle.sysman.ccr.impl.InvalValueException;
import oracle.sysman.ccr.impl.PageImpl;
import oracle.sysman.ccr.ui.border.CheckTitledPane;

/**
 * This class is a container for setting up the Proxy settings (needed to connect to OCM) 
 * and also has a button that tests the connection to OCM using
 * these settings
 *
 */

public class ConnectionPage extends JPanel implements ItemListener, ActionListener
{
  /**
   * Declared before the checkboxes and labels because field initializers run in textual order and
   * those initializers read this bundle.
   */
  private MessageBundle m_bundle           = MessageBundle.getInstance("oracle.sysman.ccr.ui.UI");
  private JCheckBox  m_useProxyChkbox      = new JCheckBox(m_bundle.getMessage(UIMsgID.USE_PROXY, false));
  private JCheckBox  m_authenticateChkbox  = new JCheckBox(m_bundle.getMessage(UIMsgID.AUTHENTICATION, false));
  private JTextField m_proxyUserField      = new JTextField(15);
  private JPasswordField m_proxyPasswdField   = new JPasswordField(15);
  private JLabel     m_proxyUserLabel      = new JLabel(m_bundle.getMessage(UIMsgID.USERNAME, false));
  private JLabel     m_proxyPasswdLabel    = new JLabel(m_bundle.getMessage(UIMsgID.PASSWORD, false));

  private JTextField m_proxyServerField    = new JTextField(12);
  private JTextField m_proxyPortField      = new JTextField(4);
  private JLabel     m_proxyServerLabel    = new JLabel(m_bundle.getMessage(UIMsgID.SERVERNAME, false));
  private JLabel     m_proxyPortLabel      = new JLabel(m_bundle.getMessage(UIMsgID.SERVERPORT, false));

  private JButton    m_testConnBtn         = new JButton(m_bundle.getMessage(UIMsgID.TEST_CONNECTION, false));
  private JTextArea  m_testDetails         = new JTextArea();  
  private JScrollPane m_scroller           = null;

  private EmptyBorder m_border10 = new EmptyBorder(10, 10, 10, 10);  

  /**
   * Source of the values shown when the page is built and target that validateChanges writes
   * edited values into.
   */
  private ConnectionPageImpl m_conPageImpl = new ConnectionPageImpl();
  
  /**
   * Shown in the password field in place of the stored password; validateChanges skips sending the
   * password while the field still holds exactly this text.
   */
  private static final String STARS = "*****";
  
  public ConnectionPage()
  {
    CheckTitledPane proxySettings = new CheckTitledPane();
    // Runs before the panes are assembled so the fields already hold stored values and the right
    // enabled state.
    initControls();
    proxySettings.setTitle(m_useProxyChkbox);        
    JPanel pc = new JPanel();
    pc.setLayout(new BorderLayout(10, 10));
    pc.setBorder(m_border10);
    pc.add(proxySettingsPane(), BorderLayout.NORTH);
    pc.add(proxyCredentialsPane(), BorderLayout.CENTER);
    proxySettings.setContent(pc);

    setLayout(new BorderLayout(10, 10));
    add(proxySettings, BorderLayout.NORTH);

    add(initTestCtls(), BorderLayout.CENTER);
  }
  
  private void initControls()
  {
    m_useProxyChkbox.setSelected(m_conPageImpl.getUseProxy());

    m_proxyServerField.setText(m_conPageImpl.getProxyServer());
    m_proxyPortField.setText(m_conPageImpl.getProxyPort());
    m_proxyUserField.setText(m_conPageImpl.getProxyUser());
    if (m_conPageImpl.getUseCredentials())
      m_proxyPasswdField.setText(STARS); // we don't want to display the real passwd
    m_authenticateChkbox.setSelected(m_conPageImpl.getUseCredentials());

    // Listeners are registered only after setSelected, so loading the stored state fires no
    // itemStateChanged; the next call syncs the enabled state by hand instead.
    m_useProxyChkbox.addItemListener(this);
    m_authenticateChkbox.addItemListener(this);
    proxySettingsOnOff(m_useProxyChkbox.isSelected()?ItemEvent.SELECTED:ItemEvent.DESELECTED);
  }
  
  private Container proxySettingsPane()
  {
    Container c = new Container();
    
    GridBagLayout gb = new GridBagLayout();
    GridBagConstraints gc = new GridBagConstraints();
    c.setLayout(gb);
    gc.fill = GridBagConstraints.HORIZONTAL;
    gc.weightx = 1.0;
    gb.setConstraints(m_proxyServerLabel, gc);
    gb.setConstraints(m_proxyPortLabel, gc);
    gb.setConstraints(m_proxyPortField, gc);
    // Each component takes the next column, and setConstraints stores a copy, so only the server
    // field gets weight 5.0; with 1.0 on the other three columns it takes most of any extra width.
    gc.weightx = 5.0; // Give all extra weight to the server field column
    gc.insets = new Insets(0, 0, 0, 5);
    gb.setConstraints(m_proxyServerField, gc);
    
    c.add(m_proxyServerLabel);
    c.add(m_proxyServerField);
    c.add(m_proxyPortLabel);
    c.add(m_proxyPortField);
    return c;
  }
  
  private Container proxyCredentialsPane()
  {
    CheckTitledPane proxyCredentials = new CheckTitledPane();
    proxyCredentials.setTitle(m_authenticateChkbox);
    Container c = new Container();
    Container c1 = new Container();
    c.setLayout(new GridLayout(2, 2, 0, 10));
    c1.setLayout(new FlowLayout(FlowLayout.LEFT));
    c.add(m_proxyUserLabel);
    c.add(m_proxyUserField);
    c.add(m_proxyPasswdLabel);
    c.add(m_proxyPasswdField);
    c1.add(c);
    proxyCredentials.setContent(c1);
    
    return proxyCredentials;
  }

  private JPanel initTestCtls()
  {
    JPanel c = new JPanel();
    JPanel c1 = new JPanel();
    c.setLayout(new BorderLayout(10, 10));
    c1.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    c1.add(m_testConnBtn);
    m_testConnBtn.addActionListener(this);

    // The details area scrolls vertically once the test output exceeds the visible height.
    m_scroller = new JScrollPane(m_testDetails); 
    m_scroller.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
    
    c.add(c1, BorderLayout.NORTH);
    c.add(m_scroller, BorderLayout.CENTER);    

    // set border to empty otherwise a default border is set 
    m_scroller.setBorder(new EmptyBorder(0, 0, 0, 0));
    // additionally we set the textarea properties to noneditable and invisible
    // when invisible textarea won't show the surrounding border
    m_testDetails.setEditable(false);
    // Stays hidden until the first test run makes it visible.
    m_testDetails.setVisible(false);
    return c;
  } 

  /**
   * Used to tell the Test Connection button what to do.
   * @param event the event that occured. 
   */
  public void actionPerformed(ActionEvent event)
  {
    if (event.getSource() == m_testConnBtn)
    {
      testConnection();
    }
  }
  
  private void testConnection()                                            
  {
    // getRoot yields the top-level component; the cast needs this page to sit inside a Window,
    // which is used for the cursor and error dialog.
    Window win = (Window)SwingUtilities.getRoot(this);

    // save the stdout and stderr streams
    PrintStream oldOut = System.out;
    PrintStream oldErr = System.err;

    // Text printed to this stream is appended to the details area by FilteredStream's array writes
    // rather than buffered.
    PrintStream pStream = new PrintStream(new FilteredStream(this, new ByteArrayOutputStream()));

    // clear textfield
    m_testDetails.selectAll();
    // Selecting everything and replacing 0..selectionEnd with null empties the area, removing the
    // previous test's output.
    m_testDetails.replaceRange(null, 0, m_testDetails.getSelectionEnd());
    
    try{
      // The settings are validated and applied before the test, so TestCmd runs with the values on
      // screen; a PageException here skips the test and shows a dialog instead.
      validateChanges();
      applyChanges();

      win.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
      // redirect stdout/stderr to our display area
      System.setOut(pStream);
      // Both streams are JVM-wide, so the finally block must restore them even when the test
      // throws.
      System.setErr(pStream);
      // the details area is invisible by default
      // make it visible
      m_testDetails.setVisible(true);
      TestCmd tCmd = new TestCmd();
      tCmd.processRequest();
    }
    catch( PageException e ){
      EMCCRConfigAssistant.errorDialog(win, e);
    }
    catch( CommandException e )
    {
      // The command's error text is appended after any output already captured.
      m_testDetails.append( PageImpl.getErrorStr( e ).toString() );
    }
    finally
    {
      // restore stdout/stderr streams
      System.setOut(oldOut);
      System.setErr(oldErr);

      pStream.close();

      // A null cursor drops the wait cursor so the window shows its parent's cursor again.
      win.setCursor(null);
    }
  }
  
  /**
   * Sets the enable stat of the use proxy objects depending on
   * if the use proxy object is selected or not.
   * @param event the event that occured. 
   */
  public void itemStateChanged(ItemEvent event)
  {
    if (event.getItemSelectable()==m_useProxyChkbox)
    {
      // getStateChange is SELECTED or DESELECTED, the same values proxySettingsOnOff compares
      // against.
      proxySettingsOnOff(event.getStateChange());
    }
    else if (event.getItemSelectable()==m_authenticateChkbox)
    {
      authSettingsOnOff(event.getStateChange());
    }
  }
  
  private void proxySettingsOnOff(int stateChange)
  {
    boolean useProxy = (stateChange == ItemEvent.SELECTED);
    m_proxyServerField.setEnabled(useProxy);
    m_proxyPortField.setEnabled(useProxy);
    m_proxyServerLabel.setEnabled(useProxy);
    m_proxyPortLabel.setEnabled(useProxy);
    m_authenticateChkbox.setEnabled(useProxy);
    // Credentials controls are enabled only when both boxes are checked; with the proxy box
    // cleared and the authentication box still checked, DESELECTED is passed.
    authSettingsOnOff((m_authenticateChkbox.isSelected() && useProxy) ? 
                      ItemEvent.SELECTED:ItemEvent.DESELECTED);
    if (useProxy)
      m_proxyServerField.requestFocus();
  }
  
  private void authSettingsOnOff(final int stateChange)
  {
    boolean useAuth = (stateChange == ItemEvent.SELECTED);
    m_proxyUserField.setEnabled(useAuth);
    m_proxyPasswdField.setEnabled(useAuth);
    m_proxyUserLabel.setEnabled(useAuth);
    m_proxyPasswdLabel.setEnabled(useAuth);
    if (useAuth) 
      m_proxyUserField.requestFocus();
  }
  
  public void validateChanges() throws PageException
  {
    // transfer modified data to PageImpl object, do some error checking
    boolean useProxy = m_useProxyChkbox.isSelected();
    m_conPageImpl.setUseProxy(useProxy);
    if (useProxy)
    {
      try
      {
        m_conPageImpl.setProxyServer(m_proxyServerField.getText());
      }
      catch (InvalValueException ive)
      {
        // requestFocusnThrow always throws, so the first invalid field ends validation; a bad
        // server name leaves the port and credentials uncopied.
        requestFocusnThrow(m_proxyServerField, ive);
      }
      try
      {
        m_conPageImpl.setProxyPort(m_proxyPortField.getText());
      }
      catch (InvalValueException ive)
      {
        requestFocusnThrow(m_proxyPortField, ive);
      }

      // The credentials flag is copied only while the proxy is in use; otherwise the stored flag
      // is left as it was.
      boolean useCreds = m_authenticateChkbox.isSelected();
      m_conPageImpl.setUseCredentials(useCreds);
      if (useCreds)
      {
        try
        {
          m_conPageImpl.setProxyUser(m_proxyUserField.getText());
        }
        catch (InvalValueException ive)
        {
          requestFocusnThrow(m_proxyUserField, ive);
        }
        try
        {
          // getPassword returns a char array; if the text is still STARS the user did not retype
          // it, so the stored password is kept.
          String txt = new String(m_proxyPasswdField.getPassword());
          if (!STARS.equals (txt))
            m_conPageImpl.setProxyPasswd(txt);
        }
        catch (InvalValueException ive)
        {
          requestFocusnThrow(m_proxyPasswdField, ive);
        }
      }
    }
  }
  
  public void applyChanges() throws PageException
  {
    m_conPageImpl.applyChanges();
  }
  
  public PageImpl getPageImpl()
  {
    return m_conPageImpl;
  }
  
  private void requestFocusnThrow(JTextField tf, Exception ex) throws PageException
  {
    tf.requestFocus();
    tf.selectAll();
    // The empty message leaves the wrapped cause to describe the error, and this page is passed
    // along with it.
    throw new PageException("", ex, this);
  }
  
  
  /**
   * Sends printed bytes to the page's details area instead of to the wrapped stream, which is only
   * handed to the superclass.
   */
  private static class FilteredStream extends FilterOutputStream 
  { 
    private final ConnectionPage page;
    
    public FilteredStream(ConnectionPage page, OutputStream out) 
    { 
      super(out); 
      this.page = page;
    } 
    
    public void write(byte[] buf) throws IOException 
    { 
      // Each call decodes its bytes on its own with the platform default charset.
      page.m_testDetails.append(new String(buf));
    } 
    
    /**
     * PrintStream's array writes arrive here; nothing is forwarded to the wrapped
     * ByteArrayOutputStream.
     */
    public void write(byte[] buf, int off, int len) throws IOException 
    { 
      page.m_testDetails.append(new String(buf, off, len));
    }
     
  } // class FilteredStream
}
