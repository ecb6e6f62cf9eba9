/*
 * A Swing settings window that shows a General and a Connection page and exits the JVM when it is
 * done. The constructor first runs load(), which initializes PageImpl, reads the ORACLE_HOME
 * system property, makes sure the agreement is accepted and builds both pages. Any load failure
 * shows an error dialog and exits with LOAD_ERROR. OK validates both pages, applies them and
 * saves, then exits with SUCC; Cancel, the close box and a declined agreement also exit with SUCC.
 * Help opens a class-path HTML page for the selected tab, and the static errorDialog helpers size
 * a read-only text area to fit the message.
 */
package oracle.sysman.ccr.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.WindowConstants;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

import oracle.sysman.ccr.collector.cmd.CommandException;
import oracle.sysman.ccr.common.FileReadException;
import oracle.sysman.ccr.common.FileWriteException;
import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.impl.AgreementImpl;
import oracle.sysman.ccr.impl.PageImpl;
import oracle.sysman.ccr.ui.dialog.AgreementDialog;
import oracle.sysman.ccr.ui.dialog.HelpDialog;

public class EMCCRConfigAssistant extends JFrame implements ActionListener
{

   private static MessageBundle s_bundle = MessageBundle.getInstance("oracle.sysman.ccr.ui.UI");

   private GeneralPage genPage = null;
   private ConnectionPage connPage = null;

   private JButton okButton     = new JButton(s_bundle.getMessage(UIMsgID.OK_BUTTON,false));
   private JButton cancelButton = new JButton(s_bundle.getMessage(UIMsgID.CANCEL_BUTTON,false));
   private JButton helpButton   = new JButton(s_bundle.getMessage(UIMsgID.HELP_BUTTON,false));
   private JTabbedPane tabPanel = new JTabbedPane();

   private static Border border10 = new EmptyBorder(10, 10, 0, 10);
   private static Border border510 = new EmptyBorder(5, 10, 5, 10);

   /**
    * Set by load() from the ORACLE_HOME system property. It is non-null once the frame is laid
    * out, because a null value ends the program.
    */
   private String m_strOracleHome = null;

   private static final int MIN_HEIGHT  = 500;
   private static final int MIN_WIDTH  = 525;

   private static final String FWD_SLASH = "/";

   private static String HTML_HELP_BASE_PATH = FWD_SLASH + "resources";

   private static String HELP_PAGES_DIR      = "help";

   private static String GENERAL_HELP_PAGE    = "customerconnect_general.html";
   private static String CONNECTION_HELP_PAGE = "customerconnect_connection.html";

   /**
    * Exit codes passed to System.exit through destroy().
    */
   public static final int SUCC       = 0;
   public static final int LOAD_ERROR = 1;


   public EMCCRConfigAssistant()
   {
      // load() must come first because addTabs() and getHeader() dereference genPage, connPage and
      // m_strOracleHome. On failure it never returns, since destroy() calls System.exit.
      load();
      setTitle(s_bundle.getMessage(UIMsgID.TITLE,false));
      getContentPane().setLayout(new BorderLayout());
      addTabs();
      getContentPane().add(getHeader(), BorderLayout.NORTH);
      getContentPane().add(addButtons(), BorderLayout.SOUTH);
      getContentPane().add(tabPanel, BorderLayout.CENTER);
      setSize(MIN_WIDTH, MIN_HEIGHT);
      // The close box is routed to MyWindowListener, which calls destroy(SUCC) and ends the JVM
      // instead of just hiding the frame.
      setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
      addWindowListener(new MyWindowListener(this));
      Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
      // Centers the frame on the screen. For example, a 1920x1080 screen and a 525x500 frame give
      // x = 960 - 262 = 698 and y = 540 - 250 = 290.
      setLocation((dim.width / 2) - (getWidth() / 2), (dim.height / 2) - (getHeight() / 2));
      setVisible(true);
   }


   private Component getHeader()
   {
      String strPreHomeHead = new StringBuffer().append(s_bundle.getMessage(UIMsgID.HOME_HEADER,false)).append(" ").toString();
      JLabel headerLabel = new JLabel(strPreHomeHead);

      // Both widths are measured with this 10-point bold font before it is set on the label, so
      // the fit test matches what is drawn.
      Font boldSmaller = new Font(headerLabel.getFont().getFontName(), Font.BOLD, 10);

      int iWidth =   headerLabel.getFontMetrics(boldSmaller).stringWidth(m_strOracleHome) +
                     headerLabel.getFontMetrics(boldSmaller).stringWidth(strPreHomeHead);

      headerLabel.setFont(boldSmaller);

      JComponent retPnl = null;

      // Put the home path on a second line when it does not fit beside the header text
      if (iWidth <= (MIN_WIDTH - 50))
      {
         // The limit is 475 pixels (MIN_WIDTH - 50). A prefix and path whose combined width is at
         // most that share one label.
         headerLabel.setText(new StringBuffer().append(strPreHomeHead).append(m_strOracleHome).toString());
         retPnl = headerLabel;
      }
      else
      {
         JComponent dummyComponent = new JLabel(m_strOracleHome);
         // Two rows: the prefix label above a second label that holds only the path.
         retPnl = new JPanel(new GridLayout(2, 1));
         retPnl.add(headerLabel);
         retPnl.add(dummyComponent);
         dummyComponent.setFont(boldSmaller);
      }
      
      retPnl.setBorder(new EmptyBorder(5, 10, 0, 10));
      return retPnl;
   }


   private void load()
   {
      try
      {
         PageImpl.initialize();

         m_strOracleHome = (System.getProperty("ORACLE_HOME"));

         if (m_strOracleHome == null)
         {
            throw new RuntimeException(s_bundle.getMessage(UIMsgID.ORACLE_HOME_ERR,false));
         }

         // A declined agreement exits with SUCC, not LOAD_ERROR, so declining is not reported as a
         // failure.
         if (loadAgreementDialog() == false)
         {
            destroy(SUCC);
         }

         genPage = new GeneralPage();
         connPage = new ConnectionPage();
      }
      catch (Exception e)
      {
         // This catches the missing ORACLE_HOME RuntimeException and any FileReadException from
         // the agreement check. The dialog's parent frame is not yet visible at this point.
         errorDialog(this, e);
         destroy(LOAD_ERROR);
      }
   }




   private boolean loadAgreementDialog() throws FileReadException
   {
      // When the agreement is not accepted, AgreementDialog is shown. Acceptance is then read
      // again from a fresh AgreementImpl instead of reusing the earlier result.
      if (((new AgreementImpl()).isAccepted() == false))
      {
            new AgreementDialog(this);
            return (new AgreementImpl()).isAccepted() ? true : false;
      }

      return true;
   }


   private Container addButtons()
   {
      Container buttonContainer = new Container();
      okButton.addActionListener(this);
      cancelButton.addActionListener(this);
      helpButton.addActionListener(this);
      // GridLayout() gives one row of equal-width buttons. The right-aligned FlowLayout keeps that
      // row at its preferred size against the right edge.
      buttonContainer.setLayout(new GridLayout());
      buttonContainer.add(okButton);
      buttonContainer.add(cancelButton);
      buttonContainer.add(helpButton);

      Container retPnl = new JPanel();
      retPnl.setLayout(new FlowLayout(FlowLayout.RIGHT));
      retPnl.add(buttonContainer);
      return retPnl;
   }


   private void addTabs()
   {
      // One static border instance is shared by both pages.
      genPage.setBorder(border10);
      tabPanel.addTab(s_bundle.getMessage(UIMsgID.GENERAL,false), genPage);

      connPage.setBorder(border10);
      tabPanel.addTab(s_bundle.getMessage(UIMsgID.CONNECTION,false), connPage);

      tabPanel.setBorder(border510);
   }


   public static void main(String[] a)
   {
      try
      {

         // Load failures exit inside the constructor. This handler only sees Throwables raised
         // outside that path, such as during layout.
         new EMCCRConfigAssistant();
      }
      catch (Throwable e)
      {
         System.err.println(s_bundle.getMessage(UIMsgID.ERROR_STR,false));
         StringBuffer errStr = PageImpl.getErrorStr(e);

         // The stack trace is printed only when PageImpl produces no readable message.
         if (errStr.toString().trim().length() == 0)
         {
            e.printStackTrace();
         }
         else
         {
            System.err.println(errStr.toString().trim());
         }
      }
   }


   public void actionPerformed(ActionEvent e)
   {
      if (e.getSource() == okButton)
      {
         // If okPressed() succeeds, destroy() exits before the cursor is reset. Setting null makes
         // the frame use its default cursor again.
         setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
         okPressed();
         setCursor(null);
      }

      if (e.getSource() == cancelButton)
      {
         destroy(SUCC);
      }

      if (e.getSource() == helpButton)
      {
         displayHelp();
      }
   }


   private static class MyWindowListener extends WindowAdapter
   {

      private final EMCCRConfigAssistant assistant;


      private MyWindowListener(EMCCRConfigAssistant emccrConfigAssistant)
      {
         assistant = emccrConfigAssistant;
      }


      public void windowClosing(WindowEvent e)
      {
         assistant.destroy(SUCC);
      }
   }

   private void displayHelp()
   {
      Component helpPageComponent = tabPanel.getSelectedComponent();

      String strHTMLPath = getClass().getPackage().getName().replace('.', '/');


      // With this package the base becomes "/resources/oracle/sysman/ccr/ui/help". The leading
      // slash makes getResource resolve from the class-path root.
      String strBasePath =        catResourcePath(new String[]
                                           {   HTML_HELP_BASE_PATH,
                                               strHTMLPath,
                                               HELP_PAGES_DIR        });

      String strFilePath = null;

      // Any tab other than the Connection page gets the general help page.
      if (helpPageComponent == connPage)
      {
         strFilePath = catResourcePath(new String[]
                                 {      strBasePath,
                                        CONNECTION_HELP_PAGE       });
      }
      else
      {
         strFilePath = catResourcePath(new String[]
                                 {      strBasePath,
                                        GENERAL_HELP_PAGE       });
      }

      // getResource yields null when the page is not on the class path, and that null goes to
      // HelpDialog unchanged.
      new HelpDialog(this, null, getClass().getResource(strFilePath));
   }

   /**
    * Joins the parts with "/" without collapsing repeated slashes, so {"a","b","c"} gives "a/b/c"
    * and a single element is returned as is. An empty array indexes -1 and throws
    * ArrayIndexOutOfBoundsException.
    */
   public static String catResourcePath(String[] strArray)
   {
       StringBuffer retBuffer = new StringBuffer();
       for (int i = 0; i < strArray.length - 1; i++)
       {
           retBuffer.append(strArray[i]);
           retBuffer.append(FWD_SLASH);
       }
       retBuffer.append(strArray[strArray.length - 1]);

       return retBuffer.toString();
   }

   private void okPressed()
   {
      try
      {
         // Both pages are validated before either applies anything, so a validation failure leaves
         // both unapplied. Saving then goes only through genPage's PageImpl.
         genPage.validateChanges();
         connPage.validateChanges();

         connPage.applyChanges();

         genPage.applyChanges();

         genPage.getPageImpl().save();
         destroy(SUCC);
      }
      catch (PageException e)
      {
         // The exception names the page that failed; switching to that tab shows the offending
         // field behind the error dialog.
         Container source = e.getSource();

         if (source != null)
         {
            tabPanel.setSelectedComponent(source);
         }

         errorDialog(this, e);
      }
      catch (CommandException e)
      {
         errorDialog(this, e);
      }
      catch (FileWriteException e)
      {
         errorDialog(this, e);
      }
      catch (Exception e)
      {
         errorDialog(this, e);
      }
   }


   public static void errorDialog(Window parent, Exception e)
   {
      // If no message text is found, the exception's toString() is used instead. The length check
      // keeps blank text out of the String overload.
      String errStr = PageImpl.getErrorStr(e).toString().trim().trim();

      if (errStr.length() == 0)
      {
         errStr = e.toString();
      }

      if (errStr.length() != 0)
      {
         errorDialog(parent, errStr);
      }
   }

   public static void errorDialog(Window parent, String errStr)
   {
      Object[] options = {s_bundle.getMessage(UIMsgID.OK_BUTTON,false)};
      int iOption = JOptionPane.OK_OPTION;

      errStr = errStr.trim();
      int iLen = errStr.length();

      // Text must be non-blank after trimming, because zero length gives zero columns and the
      // division throws ArithmeticException. Columns are capped at 35 and rows are length/columns
      // + 1: 100 characters gives 35 columns and 4 rows, and 20 characters gives 20 columns and 2
      // rows.
      int iColCnt = iLen < 35 ? iLen : 35;
      int iRowCnt = iLen / iColCnt + 1;

      // Rows are capped at 7, and 7 is also used when the text has more lines than the estimate;
      // for example, 300 characters gives 9 rows, so 7. The scroll pane shows anything beyond
      // that.
      if ((iRowCnt > 7) || getNumNewLineChars(errStr) > iRowCnt)
      {
         iRowCnt = 7;
      }

      JTextArea panel = new JTextArea(errStr, iRowCnt, iColCnt);
      JScrollPane sPanel = new JScrollPane(panel);
      panel.setEditable(false);
      panel.setLineWrap(true);
      panel.setWrapStyleWord(true);
      panel.setOpaque(false);
      sPanel.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
      sPanel.setBorder(new EmptyBorder(0, 0, 0, 0));

      // The one-element options array replaces the YES/NO buttons, so only the localized OK button
      // is shown.
      JOptionPane errPane = new JOptionPane(sPanel,
            JOptionPane.ERROR_MESSAGE,
            JOptionPane.YES_NO_OPTION,
            null,
            options,
            options[0]);

      JDialog dialog = errPane.createDialog(parent, s_bundle.getMessage(UIMsgID.ERROR,false));
      dialog.setResizable(false);
      dialog.setVisible(true);
   }

   private static int getNumNewLineChars(String str)
   {
      // StringTokenizer splits on each character of the separator and skips empty tokens, so this
      // counts non-empty lines, not newline characters.
      String strNewLine = System.getProperty("line.separator");
      return new StringTokenizer(str, strNewLine).countTokens();
   }


   private void destroy(int iExitCode)
   {
      // Exits the JVM, so no code after a destroy() call runs. For instance, the page construction
      // in load() is skipped after destroy(SUCC).
      setVisible(false);
      dispose();
      System.exit(iExitCode);
   }

}
