package oracle.sysman.ccr.ui;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.ItemSelectable;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

import oracle.sysman.ccr.collector.cmd.CommandException;
import oracle.sysman.ccr.collector.cmd.RegisterCmdException;
import oracle.sysman.ccr.collector.countryCodes.CountryCodeException;
import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.impl.GeneralPageImpl;
import oracle.sysman.ccr.impl.InvalValueException;
import oracle.sysman.ccr.impl.PageImpl;
import oracle.sysman.ccr.impl.SchedFrequency;
import oracle.sysman.ccr.impl.SchedImpl;
import oracle.sysman.ccr.ui.border.CheckTitledPane;

/**
 * General settings page: customer details, upload schedule and
 * automatic software update.
 */
public class GeneralPage extends JPanel implements SchedFrequency, ItemListener
{

	private static final int MONTH_DAYS = 31;
	private static final String SPACER = " ";
	private static final int MAX_HOURS = 12;
	private static final int MAX_MINUTES = 59;
	private static final EmptyBorder m_border5 = new EmptyBorder(5, 5, 5, 5);

	private MessageBundle m_bundle = MessageBundle.getInstance ("oracle.sysman.ccr.ui.UI");

	/**
	 * Column 0 is the code that is stored, and column 1 is the localized name shown in the day
	 * combo.
	 */
	private String[] [] m_weekDays = { { "SUN" , m_bundle.getMessage (UIMsgID.SUNDAY, false) },
									   { "MON" , m_bundle.getMessage (UIMsgID.MONDAY, false) },
									   { "TUE" , m_bundle.getMessage (UIMsgID.TUESDAY, false) },
									   { "WED" , m_bundle.getMessage (UIMsgID.WEDNESDAY, false) },
									   { "THU" , m_bundle.getMessage (UIMsgID.THURSDAY, false)  },
									   { "FRI" , m_bundle.getMessage (UIMsgID.FRIDAY, false) },
									   { "SAT" , m_bundle.getMessage (UIMsgID.SATURDAY, false) } };
	private String m_amStr = m_bundle.getMessage (UIMsgID.AM, false);
	private String m_pmStr = m_bundle.getMessage (UIMsgID.PM, false);

	private JTextField m_csiNumberField        = new JTextField();
	private JComboBox  m_countryCombo          = new JComboBox();
	private JTextField m_metalinkField         = new JTextField();
	private JCheckBox  m_autoUploadChkbox      = new JCheckBox (m_bundle.getMessage (UIMsgID.ENABLE_AUTOUPLOAD, false));

	// daily, weekly, monthly
	private int [] m_frequencies = { 0, 1, 2 };
	private JRadioButton [] m_freqChkboxes = new JRadioButton[ m_frequencies.length ];
	private JCheckBox  m_autoUpdateChkBox = new JCheckBox (m_bundle.getMessage (UIMsgID.ENABLE_AUTOUPDATE, false));



	// day (week/month) timing controls
	private JLabel  m_labelDay = new JLabel();
	private String  m_weekStr  = m_bundle.getMessage (UIMsgID.WEEKDAY, false);
	private String  m_monthStr = m_bundle.getMessage (UIMsgID.MONTHDAY, false);
	private JComboBox m_dayCombo = new JComboBox();

	
	private JLabel    m_labelAt      = new JLabel (m_bundle.getMessage (UIMsgID.AT, false));

	private JLabel    m_labelHour = new JLabel(m_bundle.getMessage (UIMsgID.HR, false) + SPACER);
	private JLabel    m_labelMin  = new JLabel(m_bundle.getMessage (UIMsgID.MN, false) + SPACER);
	private JComboBox m_hourCombo  = new JComboBox();
	private JComboBox m_minCombo   = new JComboBox();
	private JComboBox m_ampmCombo  = new JComboBox();


	private JPanel m_timePanel = new JPanel();
	private int  m_hour = 0;
	private int  m_minute = 0;
	private GeneralPageImpl m_genPageImpl = null;
	private SchedImpl m_schedImpl = null;


	public GeneralPage() throws CommandException,CountryCodeException {
		// Both impl objects must exist before initializeControls, which reads the stored values
		// from them.
		m_schedImpl = new SchedImpl();
		m_genPageImpl = new GeneralPageImpl();

		this.setLayout(new BorderLayout());
		initializeControls();

		Container panel = new Container();
		panel.setLayout(new BorderLayout(10, 10));

		panel.add("North", customerDetailsPane());
		panel.add("Center", schedulePane());
		panel.add("South", m_autoUpdateChkBox);

		this.add("North", panel);
	}


	private void initializeControls() {
		m_freqChkboxes[0] = new JRadioButton(m_bundle.getMessage (UIMsgID.DAILY, false));
		m_freqChkboxes[1] = new JRadioButton(m_bundle.getMessage (UIMsgID.WEEKLY, false));
		m_freqChkboxes[2] = new JRadioButton(m_bundle.getMessage (UIMsgID.MONTHLY, false) + SPACER);

		fillCountryCombo();
		setComboFont();

		m_csiNumberField.setText(m_genPageImpl.getCSI());
		m_metalinkField.setText(m_genPageImpl.getMetalinkID());
		m_autoUpdateChkBox.setSelected(m_genPageImpl.getAutoSoftwareUpdate());

		m_autoUploadChkbox.setSelected(m_schedImpl.getAutoUpload());
		// The stored frequency is used as an array index, so it must be 0, 1 or 2. The item
		// listeners are not attached yet, so selecting here raises no itemStateChanged, and the
		// day combo has to be filled explicitly below.
		m_freqChkboxes[m_schedImpl.getFrequency()].setSelected(true);
		// weekly first, then the stored frequency
		fillDayCombo(1);
		// If the stored frequency is daily, the combo ends up emptied and hidden, but the day
		// label keeps the weekly text set by the call above.
		fillDayCombo(m_schedImpl.getFrequency());


		fillUploadTimings();

	}


	private void setComboFont() {

		Font f = m_countryCombo.getFont();
		// Keeps the family and size and drops any bold or italic style, so every combo shows plain
		// text.
		Font newfont = new Font(f.getName(), Font.PLAIN, f.getSize());

		m_countryCombo.setFont(newfont);

		m_hourCombo.setFont (newfont);
		m_minCombo.setFont (newfont);
		m_ampmCombo.setFont (newfont);
		m_dayCombo.setFont (newfont);
	}


	private void fillUploadTimings() {
		int idx;

		for (idx = 1; idx <= MAX_HOURS; idx++) {
			m_hourCombo.addItem(Integer.toString(idx));
		}

		for (idx = 0; idx <= MAX_MINUTES; idx++) {
			m_minCombo.addItem(Integer.toString(idx));
		}

		m_ampmCombo.addItem(m_amStr);
		m_ampmCombo.addItem(m_pmStr);


		int hour = m_schedImpl.getHour();
		int minute = m_schedImpl.getMinute();
		String ampm = m_amStr;


		// Converts the stored 24-hour value to the 12-hour combos: 0 shows as 12 AM, 12 as 12 PM,
		// and 13 as 1 PM. Items are unpadded strings, so Integer.toString matches them exactly.
		if (hour > MAX_HOURS) {

			hour -= MAX_HOURS;
			ampm = m_pmStr;

		} else if (hour == MAX_HOURS) {

			ampm = m_pmStr;

		} else if (hour == 0) {

			hour = MAX_HOURS;
		}

		m_hourCombo.setSelectedItem(Integer.toString(hour));
		m_minCombo.setSelectedItem(Integer.toString(minute));
		m_ampmCombo.setSelectedItem(ampm);
	}


	/**
	 * Fill in the country combo box. The user's country name, if available, 
	 * will be selected. If not available, an empty select option will be 
	 * added in.
	 */
	private void fillCountryCombo() {
		String userCountry = m_genPageImpl.getCountryName();
		String[] countryNames;
		int selectedIdx = -1;

		countryNames = m_genPageImpl.getCountryNames();

		// simple sort
		quickSort(countryNames, 0, countryNames.length -1);

		for (int idx = 0; idx < countryNames.length; idx++) {
			m_countryCombo.addItem(countryNames[idx]);

			// getCountryName must not return null. Only the first case-insensitive match is kept,
			// and its index is valid in the combo because items are added in sorted order.
			if (selectedIdx == -1 && userCountry.equalsIgnoreCase(countryNames[idx]))
				selectedIdx = idx;
		}

		if (selectedIdx >= 0) {
			m_countryCombo.setSelectedIndex(selectedIdx);
		} else {
			// With no match, a blank entry at index 0 is selected, which pushes every country down
			// one position.
			m_countryCombo.insertItemAt("", 0);
			m_countryCombo.setSelectedIndex(0);
		}
	}


	private Container customerDetailsPane() {
		JPanel holderPane = new JPanel();
		JPanel contentPane = new JPanel();
		JPanel labelsPane = new JPanel();
		EmptyBorder border = new EmptyBorder(5, 10, 10, 20);

		// details pane is pretty standard
		contentPane.setBorder(new TitledBorder(m_bundle.getMessage (UIMsgID.CUSTOMER_DETAILS, false)));
		contentPane.setLayout(new BorderLayout());

		labelsPane.setLayout(new GridLayout(3, 1, 0, 10));
		labelsPane.setBorder(border);

		holderPane.setLayout(new GridLayout(3, 1, 0, 10));
		holderPane.setBorder(border);

		// add the details
		holderPane.add(m_csiNumberField);
		holderPane.add(m_countryCombo);
		holderPane.add(m_metalinkField);

		// add labels
		labelsPane.add(new JLabel (m_bundle.getMessage (UIMsgID.CSI, false)));
		labelsPane.add(new JLabel (m_bundle.getMessage (UIMsgID.CCODE, false)));
		labelsPane.add(new JLabel (m_bundle.getMessage (UIMsgID.METALINK, false)));

		// just add the holders into the top panel
		contentPane.add(labelsPane, BorderLayout.WEST);
		contentPane.add(holderPane, BorderLayout.CENTER);

		return contentPane;
	}


	/**
	 * Lay out the schedule pane.
	 *
	 */
	private Container schedulePane() {

		CheckTitledPane autoUploadPane = new CheckTitledPane();
		Container holderPane = new Container();

		// the auto upload check box is the title of the schedule pane
		autoUploadPane.setTitle(m_autoUploadChkbox);
		//has to be set to true otherwise listener would not be added.
		autoUploadPane.addListener(true);

		holderPane.setLayout(new BorderLayout(5, 5));

		// Fills m_timePanel in place, so it must run before that panel is laid out below.
		timingPane();
		// add the things
		holderPane.add(frequencyPane(), BorderLayout.WEST);

		holderPane.add(m_timePanel, BorderLayout.CENTER);


		JPanel gap = new JPanel();
		gap.setBorder(m_border5);
		gap.setLayout(new BorderLayout());
		gap.add(holderPane, BorderLayout.NORTH);

		// set the content pane for the titled border
		autoUploadPane.setContent(gap);

		return autoUploadPane;
	}


	/**
	 * This function sets up the frequency pane.
	 * 
	 * @return The frequency pane.
	 */
	private Container frequencyPane() {
		JPanel frequencyPane = new JPanel();
		ButtonGroup freqButtonGroup = new ButtonGroup();

		int freqCount = m_freqChkboxes.length;

		// add the values
		for (int idx = 0; idx < freqCount; idx++) {
			freqButtonGroup.add(m_freqChkboxes[idx]);
			m_freqChkboxes[idx].addItemListener(this);
			frequencyPane.add(m_freqChkboxes[idx]);
		}

		// border it
		frequencyPane.setBorder(new TitledBorder (m_bundle.getMessage (UIMsgID.FREQUENCY, false)));

		// layout
		frequencyPane.setLayout(new GridLayout(freqCount + 1, 1));

		return frequencyPane;
	}


	/**
	 * This function lays out the time controls into the time panel.
	 */
	private void timingPane() {

		GridBagLayout  timeLayout = new GridBagLayout();
		GridBagConstraints  timeLayoutCon = new GridBagConstraints();
		m_timePanel.setBorder(new TitledBorder(m_bundle.getMessage (UIMsgID.WHEN, false)));

		JPanel timePanelA = new JPanel();
		Container timePanelB = new JPanel();

		// GridLayout ignores the column count when rows are nonzero, so each panel stacks its two
		// components and leaves a third row empty.
		timePanelA.setLayout(new GridLayout(3, 2, 0, 10));
		timePanelB.setLayout(new GridLayout(3, 2, 0, 10));
		timePanelA.setBorder (new EmptyBorder (0, 0, 0, 5));

		timePanelA.add(m_labelDay);
		timePanelB.add(m_dayCombo);

		timePanelA.add(m_labelAt);
		timePanelB.add(layTimeControls());

		m_timePanel.setLayout(new BorderLayout(0, 0));
		m_timePanel.add(timePanelA, BorderLayout.WEST);
		m_timePanel.add(timePanelB, BorderLayout.CENTER);

	}


	/**
	 * This helper function lays out the hour/minute/am-pm controls.
	 * 
	 * @return The time controls pane.
	 */
	private JPanel layTimeControls() {
		JPanel timeControls = new JPanel();
		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints con = new GridBagConstraints();

		// GridBagLayout copies the constraints on each setConstraints call, so one object can be
		// reused, and equal weightx spreads the extra width evenly.
		con.fill = GridBagConstraints.BOTH;
		con.weightx = 1;

		timeControls.setLayout(layout);

		layout.setConstraints(m_hourCombo, con);
		layout.setConstraints(m_labelHour, con);

		layout.setConstraints(m_minCombo, con);
		layout.setConstraints(m_labelMin, con);

		layout.setConstraints(m_ampmCombo, con);

		timeControls.add(m_hourCombo);
		timeControls.add(m_labelHour);
		timeControls.add(m_minCombo);
		timeControls.add(m_labelMin);
		timeControls.add(m_ampmCombo);

		return timeControls;
	}


	/**
	 * This function is called as part of the ItemListener interface.
	 * 
	 * This is called when the user selects a new frequency from the
	 * frequency pane. The day combo (labelled either: week/month) is
	 * refilled, or hidden if Daily is selected.
	 * 
	 * @param ie Item event triggered by a selection in the frequency pane.
	 */
	public void itemStateChanged(ItemEvent ie) {
		// Both the deselected and the newly selected button report here. The state change is not
		// checked, so the day combo is refilled for each, and the refill from the selection event
		// is the one that remains.
		ItemSelectable is = ie.getItemSelectable();

		// identify which frequency we're on
		for (int idx = 0; idx < m_freqChkboxes.length; idx++) {
			if (is == m_freqChkboxes[idx]) {
				fillDayCombo(idx);
				break;
			}
		}
	}


	/**
	 * This function manipulates the day combo box corresponding to the 
	 * frequency selected.
	 * 
	 * If a day was previously stored, it is selected once the combo has
	 * been repopulated.
	 * 
	 * @param frequency The currently selected frequency.
	 */
	private void fillDayCombo(int frequency) {
		// remove the existing data and refill properly
		m_dayCombo.removeAllItems();

		if (frequency == 0) {

			// daily just hide everything
			m_dayCombo.setVisible(false);
			m_labelDay.setVisible(false);

		} else {

			m_dayCombo.setVisible(true);
			m_labelDay.setVisible(true);

			if (frequency == 1) {

				// weekly
				m_labelDay.setText(m_weekStr);

				for (int idx = 0; idx < m_weekDays.length; idx++)
					m_dayCombo.addItem(m_weekDays[idx][1]);

				String weekDay = m_schedImpl.getWeekDay();

				if (weekDay != null) {
					// Returns m_weekDays.length when the stored code matches none of the
					// three-letter codes.
					int weekDayIdx = getWeekDayIndex(weekDay);

					m_dayCombo.setSelectedIndex(weekDayIdx);
				}

			} else if (frequency == 2) {

				// monthly
				m_labelDay.setText(m_monthStr);

				for (int day = 1; day <= MONTH_DAYS; day++)
					m_dayCombo.addItem(Integer.toString(day));

				String monthDay = m_schedImpl.getMonthDay();

				if (monthDay != null) {
					// For a non-editable combo, a stored day that is not among "1" to "31" leaves
					// the selection unchanged. All 31 days are offered whatever the month.
					m_dayCombo.setSelectedItem(monthDay);
				}
			}
		}
	}


	/**
	 * Call this function to sort an array of strings.
	 * 
	 * @param a Array of strings to sort.
	 * @param lo Start position for the sorting.
	 * @param hi End position for the sorting.
	 */
	private void quickSort(String[] a, int lo, int hi) {
		// Sorts in place using compareTo, so order is case-sensitive and a null element throws.
		// Ranges with fewer than two elements are left as they are.
		if (hi > lo) {
			// the first element is the pivot
			String pivot = a[lo];
			int i = lo;
			int j = hi;

			// partition
			while (i < j) {
				while (pivot.compareTo(a[i]) >= 0 && i < hi) i++;
				while (pivot.compareTo(a[j]) <= 0 && j > lo) j--;

				if (i < j) {
					swap(a, i, j);
				}
			}
			// Puts the pivot at its final position j. Everything left of j is not greater than it,
			// and everything right of j is not smaller.
			swap(a, j, lo);

			// recursion
			quickSort(a, lo, j - 1);
			quickSort(a, j + 1, hi);
		}
	}


	private void swap(String[] a, int i, int j) {
		String h = a[i];
		a[i] = a[j];
		a[j] = h;
	}


	/**
	 * Matching ignores case. The result is m_weekDays.length when nothing matches.
	 */
	private int getWeekDayIndex (String day) {
		int idx = 0;

		for ( ; idx < m_weekDays.length; idx++) 
			if (day.equalsIgnoreCase(m_weekDays[idx][0]))
				break;

		return idx;
	}


	/**
	 * This function returns a three character day of the week.
	 * 
	 * @param day Used to identify the three character day of week.
	 * @return String containing the corresponding three character day of the week.
	 */
	private String getShortWeekDay (String day) {
		// Maps a display name back to its code, and returns "" when no name matches. The day combo
		// must have a selection, or equalsIgnoreCase receives null.
		String shortDay = "";

		for (int idx = 0; idx < m_weekDays.length; idx++) {
			if (day.equalsIgnoreCase(m_weekDays[idx][1])) {
				shortDay = m_weekDays[idx][0];
				break;
			}
		}

		return shortDay;
	}


	/**
	 * This function validates and stores all the changes made in the General page.
	 * 
	 */

	public void validateChanges() throws PageException,CommandException {
		// Let configuration data be validated
		try {
			// The fields are checked in order, and the first invalid one gets focus and stops the
			// checks. Later setters and the schedule are not touched in that case.
			m_genPageImpl.setCSI(m_csiNumberField.getText());
		} catch (InvalValueException ex) {
			m_csiNumberField.selectAll();
			m_csiNumberField.requestFocus();
			throw new PageException (ex.getMessage (), this);
		}

		try {
			m_genPageImpl.setMetalinkID(m_metalinkField.getText());
		} catch (InvalValueException ex) {
			m_metalinkField.selectAll();
			m_metalinkField.requestFocus();
			throw new PageException (ex.getMessage (), this);
		}

		try {
			m_genPageImpl.setCountryName((String) m_countryCombo.getSelectedItem());
		} catch (InvalValueException ex) {
			m_countryCombo.requestFocus();
			throw new PageException (ex.getMessage (), this);
		}

		m_genPageImpl.setAutoSoftwareUpdate(m_autoUpdateChkBox.isSelected());

		// The schedule is stored only after every customer field has passed validation.
		validateSched();
	}


	private void validateSched() throws PageException, CommandException {
		int selectedFreq = getSelectedFreq();
		m_schedImpl.setAutoUpload(m_autoUploadChkbox.isSelected());

		m_schedImpl.setFrequency(selectedFreq);

		if (selectedFreq == 1)
			m_schedImpl.setWeekDay(getShortWeekDay((String) m_dayCombo.getSelectedItem()));
		else if (selectedFreq == 2)
			m_schedImpl.setMonthDay((String) m_dayCombo.getSelectedItem());

		// Sets m_hour and m_minute, which are read directly below.
		parseSelectedTime();

		m_schedImpl.setHour(m_hour);
		m_schedImpl.setMinute(m_minute);

	}

	/**
	 * This function enables the application of all changes to the General page.
	 */
	public void applyChanges() throws PageException,CommandException
	{
		try
		{
			m_genPageImpl.applyChanges();
		}
		catch (RegisterCmdException ex)
		{
			m_csiNumberField.requestFocus();
			throw new PageException ("", ex, this);
		}
		// The schedule is applied only when the general settings applied without a
		// RegisterCmdException.
		m_schedImpl.applyChanges();

	}


	/**
	 * Returns m_freqChkboxes.length when no button is selected. The ButtonGroup keeps one selected
	 * once initialization has selected one.
	 */
	private int getSelectedFreq() {
		int idx = 0;

		for ( ; idx < m_freqChkboxes.length; idx++) 
			if (m_freqChkboxes[idx].isSelected())
				break;

		return idx;
	}


	private void parseSelectedTime() {
		// Converts the 12-hour selection back to 24-hour form: 12 AM gives 0, 12 PM stays 12, and
		// 1 PM gives 13. This inverts fillUploadTimings.
		m_hour = Integer.parseInt((String) m_hourCombo.getSelectedItem());
		m_minute = Integer.parseInt((String) m_minCombo.getSelectedItem());

		if (m_pmStr.equalsIgnoreCase((String) m_ampmCombo.getSelectedItem())) {
			if (m_hour != MAX_HOURS) 
				m_hour = m_hour + MAX_HOURS;
		} else if (m_hour == MAX_HOURS) {
			m_hour = 0;
		}
	}

	public PageImpl getPageImpl()
	{
		return m_genPageImpl;
	}


}
