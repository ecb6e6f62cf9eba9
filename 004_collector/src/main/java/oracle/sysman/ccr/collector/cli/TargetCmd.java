/*
 * Shared base for commands that act on targets the user chooses. Construction configures logging
 * and, unless grid-agent mode is on, requires an authentication key. It then runs discovery,
 * target processing and metadata processing on TargetManager in that order. A subclass shows a
 * numbered table of its targets and reads comma-separated numbers until they are valid. It maps
 * the distinct numbers back to targets and records changes in a map keyed by target type, then by
 * target key, which is saved through writeCustomTargets.
 */
package oracle.sysman.ccr.collector.cli;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;

import oracle.sysman.ccr.collector.Collector;
import oracle.sysman.ccr.collector.cmd.CommandException;
import oracle.sysman.ccr.collector.security.AuthenticationFailure;
import oracle.sysman.ccr.collector.security.SecurityMgr;
import oracle.sysman.ccr.collector.targets.Target;
import oracle.sysman.ccr.collector.targets.TargetManager;
import oracle.sysman.ccr.common.MessageBundle;
import oracle.sysman.ccr.common.logging.Logger;
import oracle.sysman.ccr.util.UplinkPath;

public abstract class TargetCmd extends CollectorCliCmd {
  protected static MessageBundle s_bundle;
  
  private static Logger s_log;
  
  public TargetCmd() throws CommandException {
    Collector.configLogging();
    if (!UplinkPath.gridAgentMode()) {
      try {
        SecurityMgr authMgr = SecurityMgr.getInstance();
        authMgr.getAuthenticationKey();
      } catch (AuthenticationFailure e) {
        // If getting the key fails, construction stops before discovery and carries the failure's
        // message.
        throw new TargetCmdException(e.getMessage());
      } 
    } 
    TargetManager tm = TargetManager.getInstance();
    tm.discover();
    tm.processTargets();
    tm.processTargetMetadata();
  }
  
  public String getInputPropmt() {
    return "";
  }
  
  protected abstract String getCommandName();
  
  protected void writeCustomTargets(HashMap targetMap) throws TargetCmdException {
    try {
      TargetManager.getInstance().writeCustomTargets(targetMap);
    } catch (IOException e) {
      // The IOException is kept as the cause behind a localized message.
      throw new TargetCmdException(s_bundle.getMessage(CliMsgID.CUSTOM_TARGETS_WRITE_ERR, false), e);
    } 
  }
  
  /**
   * Row 0 is the header, and row i+1 shows index i, the number the user types to pick that target.
   * The type column is as wide as the longest type display name, and the number column is 10
   * characters wide.
   */
  protected String[] getDisplayTargetList(Vector targetsForUI) throws TargetCmdException {
    TargetManager tm = TargetManager.getInstance();
    int targCount = targetsForUI.size();
    String[] dispText = new String[targCount + 1];
    int maxLength = 0;
    int snoLen = 10;
    Target targ = null;
    for (int ii = 0; ii < targCount; ii++) {
      String category = tm.getTargetTypeDisplayName(((Target)targetsForUI.get(ii)).getTargetType());
      int catLen = category.length();
      if (catLen > maxLength)
        maxLength = catLen; 
    } 
    dispText[0] = getTargetListTitle(snoLen, maxLength);
    for (int jj = 0; jj < targCount; jj++) {
      targ = (Target)targetsForUI.get(jj);
      dispText[jj + 1] = formatString(String.valueOf(jj), tm.getTargetTypeDisplayName(targ.getTargetType()), targ.getTargetName(), snoLen, maxLength);
    } 
    return dispText;
  }
  
  private String getTargetListTitle(int snoLen, int max) {
    String cat = s_bundle.getMessage(CliMsgID.CATEGORY, false);
    String sno = s_bundle.getMessage(CliMsgID.SNO, false);
    String trgnam = s_bundle.getMessage(CliMsgID.TARGET_NAME, false);
    int maxLen = (cat.length() < max) ? max : cat.length();
    int snoLen2 = (sno.length() < snoLen) ? snoLen : sno.length();
    return formatString(sno, cat, trgnam, snoLen2, maxLen);
  }
  
  /**
   * Pads val1 and val2 with spaces to the given widths without truncating longer values, then
   * joins them with a space and a tab. For example, ("3", "DB", "x", 10, 5) gives "3" and nine
   * spaces, a space, "DB" and three spaces, a tab, then "x".
   */
  private String formatString(String val1, String val2, String val3, int snoLen, int catLen) {
    StringBuffer sno = new StringBuffer(val1);
    int sz = snoLen - sno.length();
    for (int i = 0; i < sz; i++)
      sno.append(' '); 
    StringBuffer category = new StringBuffer(val2);
    sz = catLen - category.length();
    for (int j = 0; j < sz; j++)
      category.append(' '); 
    StringBuffer row = (new StringBuffer()).append(sno).append(" ");
    row.append(category);
    row.append("\t").append(val3);
    return row.toString();
  }
  
  /**
   * Sorts a copy and moves each value that differs from the last kept one to the front, then trims
   * the result to the kept count. The input array is unchanged. For example, [4, 1, 4, 2] sorts to
   * [1, 2, 4, 4] and yields [1, 2, 4].
   */
  protected int[] getUniqueElements(int[] list) {
    int[] temp = new int[list.length];
    int k = 1;
    System.arraycopy(list, 0, temp, 0, list.length);
    if (list.length != 0 && list.length != 1) {
      Arrays.sort(temp);
      for (int i = 1; i < temp.length; i++) {
        if (temp[i] != temp[k - 1])
          temp[k++] = temp[i]; 
      } 
      int[] retArr = new int[k];
      System.arraycopy(temp, 0, retArr, 0, k);
      return retArr;
    } 
    return temp;
  }
  
  /**
   * The inner map for a type is created on first use, and a target with the same key replaces the
   * earlier entry.
   */
  protected void addReplaceTarget(HashMap allCustomTargets, Target targ) {
    HashMap targetMap = (HashMap)allCustomTargets.get(targ.getTargetType());
    if (targetMap == null) {
      targetMap = new HashMap();
      allCustomTargets.put(targ.getTargetType(), targetMap);
    } 
    targetMap.put(targ.getTargetKey(), targ);
  }
  
  /**
   * The target's type must already be in the map. An inner map left empty is removed along with
   * its type.
   */
  protected void delTargetFrmHash(HashMap allCustomTargets, Target target) {
    HashMap targetMap = (HashMap)allCustomTargets.get(target.getTargetType());
    targetMap.remove(target.getTargetKey());
    if (targetMap.isEmpty())
      allCustomTargets.remove(target.getTargetType()); 
  }
  
  protected Target[] getSelectedTargets(Vector targetsForUI) throws TargetCmdException, InterruptException {
    Target[] targs;
    int[] targets;
    String[] dispText = getDisplayTargetList(targetsForUI);
    displayTargetList(dispText);
    int targCnt = targetsForUI.size();
    // Valid picks run from 0 to count minus one, matching the displayed numbers. Because they come
    // back sorted, targets are returned in list order rather than typed order.
    targets = getUniqueElements(getSelections(0, targCnt - 1)); 
    targs = new Target[targets.length];
    for (int i = 0; i < targets.length; i++)
      targs[i] = (Target)targetsForUI.get(targets[i]); 
    return targs;
  }
  
  public void displayTargetList(String[] selectionList) {
    for (int j = 0; j < selectionList.length; j++)
      System.out.println(selectionList[j]); 
    System.out.println("");
    System.out.println(s_bundle.getMessage(CliMsgID.TARGET_LIST_FOOTER, false));
  }
  
  /**
   * Repeats the prompt until every number lies within min and max inclusive. Blank or comma-only
   * input and non-integer tokens print the invalid-input message, and an out-of-range number is
   * reported by its value.
   */
  public int[] getSelections(int min, int max) throws InterruptException {
    String enterKey = null;
    BufferedReader in = null;
    int[] nums = null;
    in = new BufferedReader(new InputStreamReader(System.in));
    while (true) {
      System.out.print(getInputPropmt());
      enterKey = CollectorCliCmd.readString(in);
      try {
        nums = toNums(enterKey);
        if (nums.length == 0)
          throw new NumberFormatException(); 
        for (int i = 0; i < nums.length; i++) {
          if (nums[i] < min || nums[i] > max)
            throw new RangeException(String.valueOf(nums[i])); 
        } 
        return nums;
      } catch (NumberFormatException nfe) {
        System.out.println(s_bundle.getMessage(CliMsgID.TARGET_LIST_INVALID_INPUT, false));
      } catch (RangeException re) {
        System.out.println(s_bundle.getMessage(CliMsgID.TARGET_NUM_OUT_OF_RANGE, false, new String[] { re.getMessage() }));
      } 
    } 
  }
  
  /**
   * Splits on commas, trims each token and skips empty ones, so " 1, ,3" gives [1, 3]. A token
   * such as "a" makes Integer.valueOf throw NumberFormatException.
   */
  private int[] toNums(String targets) {
    Vector targVect = new Vector();
    StringTokenizer st = new StringTokenizer(targets, ",");
    String nextTok;
    while (st.hasMoreTokens()) {
      nextTok = st.nextToken().trim();
      if (nextTok.length() == 0)
        continue; 
      targVect.add(Integer.valueOf(nextTok));
    } 
    int size = targVect.size();
    int[] nums = new int[size];
    for (int j = 0; j < size; j++)
      nums[j] = ((Integer)targVect.get(j)).intValue(); 
    return nums;
  }
  
  // Sorts the targets in place by target type.
  protected void quickSort(Vector targetsForUI, int startIndex, int endIndex) {
    int right, left;
    if (endIndex > startIndex) {
      String pivot = ((Target)targetsForUI.get(startIndex)).getTargetType();
      left = startIndex;
      right = endIndex;
      while (left < right) {
        // left moves past types not above the pivot and right past types not below it; a pair
        // found out of place is swapped.
        while (pivot.compareTo(((Target)targetsForUI.get(left)).getTargetType()) >= 0 && left < endIndex)
          left++; 
        while (pivot.compareTo(((Target)targetsForUI.get(right)).getTargetType()) <= 0 && right > startIndex)
          right--; 
        if (left < right)
          swap(targetsForUI, left, right); 
      } 
      // The pivot, taken from the first element's type, is swapped into position right, and the
      // ranges on either side are then sorted recursively.
      swap(targetsForUI, right, startIndex);
      quickSort(targetsForUI, startIndex, right - 1);
      quickSort(targetsForUI, right + 1, endIndex);
    } 
  }
  
  private void swap(Vector targetsForUI, int left, int right) {
    Object tmp = targetsForUI.get(left);
    targetsForUI.set(left, targetsForUI.get(right));
    targetsForUI.set(right, tmp);
  }
  
  static {
    s_log = null;
    s_bundle = MessageBundle.getInstance("oracle.sysman.ccr.collector.cli.Cli");
  }
}
