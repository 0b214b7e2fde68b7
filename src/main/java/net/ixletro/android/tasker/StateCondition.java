/*
 * Holds one state condition: an integer state code plus a list of typed argument objects whose
 * layout comes from StateRegistry's descriptor for that code. Arguments are either created fresh
 * from the code through setStateCode or rebuilt from a ConfigBundle, which also migrates older
 * layouts. serialize writes the same keys back, so copyState is a round trip through a bundle.
 * checkMatch receives up to three lists of current string values, decides per state code whether
 * the condition holds, inverts the result for pinned items and reports only whether the stored
 * flag changed. For the cell-matching code the parsed lists are cached and dropped by
 * onVariableChanged, which relies on collectVariableRefs having filled watchedVars first.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class StateCondition extends TaskerItem
  implements ElementOwner, EventMatcher
{
  /**
   * State code that selects the descriptor, the parameter types and the checkMatch branch;
   * changing it needs a rebuilt argument list, which is why resetWithCode clears args before
   * setStateCode.
   */
  private int code;
  /**
   * Argument objects in parameter order; index i must hold the type
   * StateRegistry.getParamTypeAt(code, i) reports, which every typed getter and setter checks
   * before casting.
   */
  private List args;
  /**
   * Patterns parsed from argument 0 for code 7, built lazily in checkMatch; null means parse again
   * on next use.
   */
  private List cells = null;
  /**
   * Set when argument 0 text contains a variable, so a change of that variable must drop cells.
   */
  private boolean cellsDependOnVar = false;
  /**
   * Same lazy cache for the ignore list parsed from argument 1, with its own variable flag below.
   */
  private List ignoreCells = null;
  private boolean ignoreCellsDependOnVar = false;
  /**
   * Variable names referenced by the parameters; null when there are none, which makes
   * onVariableChanged return false for every name.
   */
  private Set watchedVars = null;

  /**
   * Starts from an empty list so the descriptor can append the default arguments for the code.
   */
  public StateCondition(int stateCode)
  {
    super(4);
    this.args = new ArrayList();
    setStateCode(stateCode);
  }

  /**
   * Rebuilds from a bundle: each argument is fetched under its current key, falling back to the
   * older a<i> key, and handed to the descriptor, which appends it to args.
   */
  public StateCondition(ConfigBundle bundle)
  {
    super(4);
    this.args = new ArrayList();
    bundle.checkTypeVersion("State", 1);
    this.code = bundle.getInt("code");
    // The loop count comes from the registry, not the bundle, so extra stored arguments are
    // ignored and absent ones reach fillArg as null.
    for (int i = 0; i < StateRegistry.getStateParamCount(this.code); i++)
    {
      ConfigBundle argBundle = null;
      // older layout without a direction argument: default it and move the stored first argument to index 1
      if ((this.code == 40) && (bundle.getBundle(ConfigBundle.argKey("arg", 1)) == null) && (bundle.getBundle("a1") == null))
      {
        // Example: a code 40 bundle holding only argument 0 yields a new IntArg of 0 at index 0
        // and the stored argument at index 1.
        if (i == 0)
          argBundle = new IntArg(0).serialize(0);
        else if (i == 1)
        {
          argBundle = bundle.getBundle(ConfigBundle.argKey("arg", 0));
          if (argBundle == null)
            argBundle = bundle.getBundle("a0");
        }
      }
      else
      {
        argBundle = bundle.getBundle(ConfigBundle.argKey("arg", i));
        if (argBundle == null)
          argBundle = bundle.getBundle(new StringBuilder("a").append(i).toString());
        // Code 150 bundles without argument 0 get a default type index from USBHandler instead of
        // a null argument.
        if ((argBundle == null) && (this.code == 150) && (i == 0))
          argBundle = new IntArg(USBHandler.indexOfType(8)).serialize(0);
      }
      // fillArg receives the list itself, so arguments must arrive in index order for positions to
      // line up with parameter types.
      StateRegistry.getStateDescriptor(this.code).fillArg(i, argBundle, this.args);
      // bundles before version 2 stored CDMA cells with a space after the prefix
      if ((this.code == 7) && (i == 0) && (argBundle != null) && (argBundle.getVersion() < 2))
        getStringArg(i).replace("CDMA: ", "CDMA:");
    }

    // Condition states are registered only when the bundle holds no argument 1 key.
    if ((StateRegistry.isConditionState(this.code)) && (!bundle.hasKey(ConfigBundle.argKey("arg", 1))))
      ConditionRegistry.register(this, this.code, IconType.Condition);

    // Base item fields come from the same bundle that serialize fills through super.store.
    super.restore(bundle);
  }

  public static String getStateName()
  {
    return "State";
  }

  /**
   * Keeps, for each trimmed line, the text before its first '/' and adds it to entries when
   * non-empty; entries may be null to validate only. Returns false when TaskerUtils.isEmpty
   * reports no lines or no parts for some line. Example: "123/home\n 456 " adds "123" and "456".
   */
  public static boolean parseEntries(String text, List entries)
  {
    boolean ok = true;
    String[] lines = text.split("\n");
    if (!TaskerUtils.isEmpty(lines))
      for (int i = 0; i < lines.length; i++)
      {
        String[] parts = lines[i].trim().split("/");
        if (TaskerUtils.isEmpty(parts))
        {
          ok = false;
        }
        else
        {
          String entry = parts[0].trim();
          if ((entries != null) && (!TextUtils.isEmpty(entry)))
            entries.add(entry);
        }
      }
    else
      ok = false;
    return ok;
  }

  public static int getVersion()
  {
    return 1;
  }

  /**
   * Guards every typed accessor: logs and returns false when the index is past the list or the
   * registry's type at that index differs, and callers then skip the write or hand back a
   * throwaway default.
   */
  private boolean checkArgType(int argIndex, int argType)
  {
    boolean ok = false;
    if (argIndex >= this.args.size())
      Logger.logError("TaskerContext", "state: " + this.code + " arg: " + argIndex + " type: " + argType + ": not that many args");
    else if (argType != StateRegistry.getParamTypeAt(this.code, argIndex))
      Logger.logError("TaskerContext", "state: " + this.code + " arg: " + argIndex + " type: " + argType + ": not that arg type");
    else
      ok = true;
    return ok;
  }

  /**
   * Stops at the first pattern that matches value; an empty list gives false.
   */
  private static boolean containsMatch(String value, List patterns)
  {
    Iterator it = patterns.iterator();
    while (it.hasNext())
    {
      String pattern = (String)it.next();
      if (StringUtil.matchesPattern(pattern, value))
        return true;
    }
    return false;
  }

  /**
   * The descriptor appends default arguments, so args must already be empty, as both callers
   * ensure.
   */
  private void setStateCode(int stateCode)
  {
    this.code = stateCode;
    StateRegistry.getStateDescriptor(this.code).initArgs(this.args);
  }

  /**
   * Resolves variables in a string argument at call time, so each match sees current values; a
   * non-string index resolves getStringArg's placeholder text.
   */
  public final String resolveIconAttr(Context context, int argIndex)
  {
    return TaskerVariables.getResolvedVariable(context, getStringArg(argIndex).getValue());
  }

  @Override
  public final String describe(Resources res)
  {
    return buildDescription(res, false);
  }

  /**
   * Turns one argument into display text by parameter type: integers become their own text or an
   * option label, strings their raw value, booleans and bundles their own descriptions, and
   * unknown types log and give "???".
   */
  public final String getArgDescription(Resources res, int argIndex)
  {
    String desc = "";
    int argType = StateRegistry.getParamTypeAt(this.code, argIndex);
    switch (argType)
    {
    case 0:
      // Limited integers show the number itself, except a fixed argument 2 of code 106, which
      // takes the registry's text for that value.
      if (StateRegistry.isParamLimited(this.code, argIndex))
      {
        IntArg intArg = getIntArg(argIndex);
        if ((this.code == 106) && (argIndex == 2) && (!intArg.isVariable()))
          desc = StateRegistry.getParamValueText(res, this.code, argIndex, intArg.getValue());
        else
          desc = intArg.getText();
      }
      else
      {
        String[] options = StateRegistry.getParamOptions(res, this.code, argIndex);
        if (options == null)
        {
          IntArg intArg = getIntArg(argIndex);
          desc = intArg.getText();
        }
        else
        {
          int optionIndex = getIntArg(argIndex).getValue();
          // An option index past the array shows as, for example, "index 5" instead of throwing.
          if (optionIndex >= options.length)
            desc = "index " + optionIndex;
          else
            desc = options[optionIndex];
        }
      }
      break;
    case 1:
      desc = getStringArg(argIndex).getValue();
      break;
    case 3:
      BoolArg boolArg = getBoolArg(argIndex);
      desc = boolArg.getDescription(res);
      break;
    case 4:
      desc = getDataArg(argIndex).getLabel();
      break;
    case 5:
      BundleArg bundleArg = getBundleArg(argIndex);
      desc = bundleArg.toText();
      break;
    default:
      Logger.logError("TaskerContext", "getArgString: unknown arg type: " + Integer.toString(argType));
      desc = "???";
    }
    return desc;
  }

  /**
   * Builds "Name a, b" or, with labels, "Name [ l1:a l2:b ]"; condition states take argument 2 as
   * the name when it is set and show only argument 0. Example: name "Name" with integer args 10
   * and 90 gives "Name 10, 90".
   */
  public final String buildDescription(Resources res, boolean withLabels)
  {
    String desc = null;
    boolean conditionState = StateRegistry.isConditionState(this.code);
    if (conditionState)
      desc = getStringArg(2).getValue();
    if (TextUtils.isEmpty(desc))
      desc = StateRegistry.getStateName(this.code);
    // checkMatch inverts pinned states, so the description marks them with a prefix.
    if (isPinned())
      desc = ResourceUtils.getString(res, 1566, new Object[0]) + " " + desc;
    if (getArgCount() > 0)
    {
      desc = desc + " ";
      if (withLabels)
        desc = desc + "[ ";
      for (int i = 0; i < getArgCount(); i++)
        try
        {
          // condition states only show their first argument
          if ((conditionState) && (i != 0))
            continue;
          if (i > 0)
            desc = desc + (withLabels ? " " : ", ");
          if (withLabels)
            desc = desc + getArgLabel(res, i) + ":";
          String argDesc = getArgDescription(res, i);
          // An empty argument still shows as "*" so positions stay visible.
          if (TextUtils.isEmpty(argDesc))
            argDesc = "*";
          desc = desc + argDesc;
        }
        catch (Exception e)
        {
          // A failure on one argument is written into the text and the loop moves on to the next.
          desc = desc + " !error getting description! ";
        }
      if (withLabels)
        desc = desc + " ]";
    }
    return desc;
  }

  /**
   * Clearing first lets the descriptor build a fresh default list for the new code.
   */
  public final void resetWithCode(int stateCode)
  {
    this.args.clear();
    setStateCode(stateCode);
  }

  /**
   * Writes only when the index exists and is an integer parameter; otherwise logs and leaves args
   * unchanged.
   */
  public final void setIntArg(int argIndex, int value)
  {
    if (checkArgType(argIndex, 0))
      ((IntArg)this.args.get(argIndex)).setValue(value);
  }

  /**
   * Same guard as setIntArg, for bundle parameters.
   */
  public final void setBundleArg(int argIndex, Bundle value)
  {
    if (checkArgType(argIndex, 5))
      ((BundleArg)this.args.get(argIndex)).setBundle(value);
  }

  @Override
  public final void setStringArg(int argIndex, String value)
  {
    if (checkArgType(argIndex, 1))
      ((CommandArg)this.args.get(argIndex)).setValue(value);
  }

  public final void setBoolArg(int argIndex, boolean value)
  {
    if (checkArgType(argIndex, 3))
      ((BoolArg)this.args.get(argIndex)).setValue(value);
  }

  /**
   * Lets each argument resolve against the package manager and store with the code and its
   * position; any argument still missing sets flagged, and nothing here clears it again.
   */
  @Override
  public final void resolveDependencies(PackageManager pm, TaskerDataStore store)
  {
    int argIndex = 0;
    Iterator it = this.args.iterator();
    while (it.hasNext())
    {
      BaseArg arg = (BaseArg)it.next();
      arg.resolve(pm, store, this.code, argIndex++);
      if (arg.isMissing())
        this.flagged = true;
    }
  }

  /**
   * Stores whether the condition holds now in updated and returns true only when that differs from
   * the previous value. Example: previous false, raw result false, pinned, so inverted to true and
   * the call returns true. Branches that index lists directly need callers to supply the entries
   * each code expects.
   */
  public final boolean checkMatch(Context context, List firstValues, List secondValues, List thirdValues)
  {
    boolean wasUpdated = this.updated;
    // Type index 0 accepts any non-empty value list; other indexes need the type string from
    // USBHandler among the values.
    if (this.code == 150)
    {
      int typeIndex = getIntArg(0).getValue();
      String wantedType = String.valueOf(USBHandler.typeAtIndex(typeIndex));
      Logger.logDebug("TaskerContext", "usb: wanted: " + wantedType + " seen: " + TaskerUtils.joinWithSpaces(firstValues));
      this.updated = false;
      if (!TaskerUtils.isEmpty(firstValues))
        if (typeIndex == 0)
          this.updated = true;
        else if (firstValues.contains(wantedType))
          this.updated = true;
    }
    else if ((this.code != 50) && (this.code != 100) && (this.code != 12) && (this.code != 5) && (this.code != 170) && (this.code != 125) && (this.code != 175))
    {
      if (this.code == 2)
      {
        // Matches when argument 0 being 1 agrees with the first value read as a boolean, null
        // counting as false; argument 0 with null values also matches.
        this.updated = ((getIntArg(0).getValue() == 1) == ((firstValues != null) && (new Boolean((String)firstValues.get(0)).booleanValue())));
      }
      else if (this.code == 147)
      {
        // Matches when any entry of the wanted type (0 means any) has text matching argument 2
        // and, if argument 1 is set, a sender accepted by the contact filter; the three lists are
        // read in parallel by index.
        this.updated = false;
        int wantedType = getIntArg(0).getValue();
        for (int j = 0; j < firstValues.size(); j++)
        {
          int msgType = TaskerUtils.parseInteger((String)thirdValues.get(j));
          if ((wantedType == 0) || (wantedType == msgType))
          {
            String contactFilter = resolveIconAttr(context, 1);
            String textPattern = resolveIconAttr(context, 2);
            String sender = (String)firstValues.get(j);
            if ((StringUtil.matchesPattern(textPattern, (String)secondValues.get(j))) && ((TextUtils.isEmpty(contactFilter)) || (ContactPicker.matchesContactFilter(context.getContentResolver(), contactFilter, sender))))
              this.updated = true;
          }
        }
      }
      else if (this.code == 3)
      {
        // Each non-empty device key is split into address and name; a device matches only when
        // both fit their patterns, and the first match ends the scan.
        this.updated = false;
        if ((firstValues != null) && (firstValues.size() > 0))
        {
          String namePattern = resolveIconAttr(context, 0);
          String addressPattern = resolveIconAttr(context, 1);
          for (int k = 0; k < firstValues.size(); k++)
          {
            String deviceKey = (String)firstValues.get(k);
            if (TextUtils.isEmpty(deviceKey))
            {
              Logger.logDebug("TaskerContext", "ignoring empty BTData");
            }
            else
            {
              String address = BluetoothDeviceData.extractAddress(deviceKey);
              String deviceName = BluetoothDeviceData.extractName(deviceKey);
              Logger.logDebug("TaskerContext", "comp: " + addressPattern + "/" + namePattern + " - " + address + "/" + deviceName);
              boolean matched = StringUtil.matchesPattern(addressPattern, address);
              if ((matched) && (!StringUtil.matchesPattern(namePattern, deviceName)))
                matched = false;
              if (matched)
              {
                this.updated = true;
                break;
              }
            }
          }
        }
      }
      else if (this.code == 120)
      {
        // The first value must parse as an integer and equal argument 0.
        this.updated = (new Integer((String)firstValues.get(0)).intValue() == getIntArg(0).getValue());
      }
      else if (this.code == 105)
      {
        // Argument 0 picks which entry holds the count; without the held flag one event suffices,
        // with it more than one is needed, so count 1 matches only when held is false and count 2
        // matches either way.
        int button = getIntArg(0).getValue();
        int count = TaskerUtils.parseInteger((String)firstValues.get(button));
        boolean needHeld = getBoolArg(1).getValue();
        Logger.logDebug("TaskerContext", "button: " + button + " count: " + count + " need held: " + needHeld);
        this.updated = ((count > 0) && (!needHeld)) || ((count > 1) && (needHeld));
      }
      else if (this.code == 165)
      {
        Resources res = context.getResources();
        // Compares the first two values with the operator selected by argument 1.
        this.updated = StringUtil.evaluate(res, true, getIntArg(1).getValue(), (String)firstValues.get(0), (String)firstValues.get(1));
      }
      else if (this.code == 7)
      {
        // Early exits for no cell, a failed ignore-list parse or an ignored cell leave updated
        // untouched, keeping the previous result; only a usable, non-ignored cell resets and
        // re-evaluates it.
        String cell = TaskerUtils.isEmpty(firstValues) ? null : (String)firstValues.get(0);
        boolean ignoreParsed = true;
        if (this.ignoreCells == null)
        {
          Logger.logDebug("TaskerContext", "null ignore cells, reparse");
          this.ignoreCells = new ArrayList();
          this.ignoreCellsDependOnVar = TaskerVariables.containsVar(getStringArg(1).getValue());
          if (!parseEntries(resolveIconAttr(context, 1), this.ignoreCells))
            ignoreParsed = false;
        }
        if (cell == null)
        {
          Logger.logDebug("TaskerContext", "no current cell, skip match");
        }
        else if (!ignoreParsed)
        {
          Logger.logDebug("TaskerContext", "problem parsing ignore cells, skip match");
        }
        else if (containsMatch(cell, this.ignoreCells))
        {
          Logger.logDebug("TaskerContext", "cell seen " + cell + " in ignore set, skip match");
        }
        else
        {
          this.updated = false;
          // Parsed once and reused until onVariableChanged clears it.
          if (this.cells == null)
          {
            Logger.logDebug("TaskerContext", "null cells, reparse");
            this.cells = new ArrayList();
            this.cellsDependOnVar = TaskerVariables.containsVar(getStringArg(0).getValue());
            parseEntries(resolveIconAttr(context, 0), this.cells);
          }
          Logger.logDebug("TaskerContext", "cell seen: " + cell + " wanted: " + TaskerUtils.joinWithSpaces(this.cells));
          if (containsMatch(cell, this.cells))
          {
            Logger.logDebug("TaskerContext", "match cell ID: " + cell);
            this.updated = true;
          }
        }
      }
      else if (this.code == 107)
      {
        // An empty contact filter accepts any non-empty list; otherwise the first number the
        // filter accepts decides.
        this.updated = false;
        if (!TaskerUtils.isEmpty(firstValues))
        {
          String contactFilter = resolveIconAttr(context, 0);
          if (!TextUtils.isEmpty(contactFilter))
          {
            Iterator it = firstValues.iterator();
            while (it.hasNext())
            {
              String number = (String)it.next();
              if (ContactPicker.matchesContactFilter(context.getContentResolver(), contactFilter, number))
              {
                this.updated = true;
                break;
              }
            }
          }
          else
          {
            this.updated = true;
          }
        }
      }
      else if ((this.code == 142) || (this.code == 143))
      {
        // Any value matching argument 0 is enough; null values leave updated false.
        String pattern = resolveIconAttr(context, 0);
        this.updated = false;
        if (firstValues != null)
        {
          Iterator it = firstValues.iterator();
          while (it.hasNext())
          {
            String value = (String)it.next();
            if (StringUtil.matchesPattern(pattern, value))
            {
              this.updated = true;
              break;
            }
          }
        }
      }
      else if (this.code == 123)
      {
        // Like code 2, but any non-zero argument 0 means the first value must be true.
        this.updated = ((getIntArg(0).getValue() != 0) == ((firstValues != null) ? new Boolean((String)firstValues.get(0)).booleanValue() : false));
      }
      else if (this.code == 122)
      {
        // Argument 0 of 0 wants orientation 1, anything else 2; example: no reported value on a
        // 1080x1920 display gives 1 because width is not greater than height.
        int wantedOrientation;
        if (getIntArg(0).getValue() == 0)
          wantedOrientation = 1;
        else
          wantedOrientation = 2;
        int orientation;
        if (firstValues == null)
          orientation = 0;
        else
          orientation = TaskerUtils.parseInteger((String)firstValues.get(0));
        // no reported orientation: derive it from the display size
        if (orientation == 0)
        {
          DisplayMetrics metrics = context.getResources().getDisplayMetrics();
          if (metrics.widthPixels > metrics.heightPixels)
            orientation = 2;
          else
            orientation = 1;
        }
        Logger.logDebug("TaskerContext", "stc: wanted: " + wantedOrientation + " have " + orientation);
        this.updated = (wantedOrientation == orientation);
      }
      else if (this.code == 40)
      {
        // Direction 0 wants incoming, 1 outgoing, 2 either; the incoming test assigns updated and
        // the outgoing test can only set it true, so either side matching is enough.
        int direction = getIntArg(0).getValue();
        String contactFilter = resolveIconAttr(context, 1);
        String incomingNumber = null;
        if (firstValues != null)
          incomingNumber = (String)firstValues.get(0);
        String outgoingNumber = null;
        if (secondValues != null)
          outgoingNumber = (String)secondValues.get(0);
        boolean wantIn = false;
        if ((direction == 0) || (direction == 2))
          wantIn = true;
        boolean wantOut = false;
        if ((direction == 1) || (direction == 2))
          wantOut = true;
        boolean haveIn = !TextUtils.isEmpty(incomingNumber);
        boolean haveOut = !TextUtils.isEmpty(outgoingNumber);
        Logger.logDebug("TaskerContext", "call: wantednum: " + contactFilter + " wantin: " + wantIn + " wantout: " + wantOut + " havein: " + incomingNumber + " haveout: " + outgoingNumber);
        this.updated = false;
        if ((wantIn) && (haveIn))
          this.updated = ((TextUtils.isEmpty(contactFilter)) || (ContactPicker.matchesContactFilter(context.getContentResolver(), contactFilter, incomingNumber)));
        if ((wantOut) && (haveOut) && ((TextUtils.isEmpty(contactFilter)) || (ContactPicker.matchesContactFilter(context.getContentResolver(), contactFilter, outgoingNumber))))
          this.updated = true;
      }
      else if (this.code == 160)
      {
        // All three positions must match; an empty pattern skips its position, and a null value
        // under a non-empty pattern fails.
        if (firstValues != null)
        {
          this.updated = true;
          for (int j = 0; j < 3; j++)
          {
            String pattern = resolveIconAttr(context, j);
            String value = (String)firstValues.get(j);
            Logger.logDebug("TaskerContext", "wificon: arg: " + j + " val: " + value + " match " + pattern);
            if (pattern.length() > 0)
            {
              String unquoted = value;
              // from API 17 the first value may arrive wrapped in quotes
              if ((j == 0) && (value != null) && (TaskerUtils.getSdkVersion() >= 17) && (value.length() > 2) && (value.startsWith("\"")) && (value.endsWith("\"")))
                unquoted = value.substring(1, value.length() - 1);
              if ((value == null) || (!StringUtil.matchesPattern(pattern, unquoted)))
              {
                this.updated = false;
                break;
              }
            }
          }
        }
        else
        {
          this.updated = false;
        }
      }
      else if (this.code == 106)
      {
        if (firstValues == null)
        {
          this.updated = false;
        }
        else
        {
          // The three floats are summed and truncated, then must lie between argument 1 and
          // argument 2; example: 3.4 + 4.1 + 2.9 = 10.4 gives 10. Argument 2 equal to the registry
          // value for that parameter removes the upper bound.
          float x = Float.parseFloat((String)firstValues.get(0));
          float y = Float.parseFloat((String)firstValues.get(1));
          float z = Float.parseFloat((String)firstValues.get(2));
          int strength = (int)(x + y + z);
          int filterMax = StateRegistry.getParamKind(106, 2);
          int max = getIntArg(2).getValue();
          if (max == filterMax)
            max = 2147483647;
          this.updated = ((strength >= getIntArg(1).getValue()) && (strength <= max));
        }
      }
      else if ((this.code == 140) || (this.code == 145) || (this.code == 103) || (this.code == 104) || (this.code == 180))
      {
        if (firstValues == null)
        {
          this.updated = false;
        }
        else
        {
          // Inclusive range check; for example 50 matches arguments 20 and 80.
          int level = new Integer((String)firstValues.get(0)).intValue();
          this.updated = ((level >= getIntArg(0).getValue()) && (level <= getIntArg(1).getValue()));
        }
      }
      else if (this.code == 110)
      {
        // Value 0 never matches; value n reads boolean argument n-1, so 2 uses argument 1.
        int netType = new Integer((String)firstValues.get(0)).intValue();
        if (netType == 0)
        {
          this.updated = false;
        }
        else
        {
          int argIndex = netType - 1;
          this.updated = getBoolArg(argIndex).getValue();
        }
      }
      else if ((this.code == 30) || (this.code == 80) || (this.code == 10))
      {
        // Selection 0 matches if any list starts with "true"; 1 to 3 check only the matching list;
        // other values log and fail.
        int selection = getIntArg(0).getValue();
        boolean firstOn = (firstValues != null) && (new Boolean((String)firstValues.get(0)));
        boolean secondOn = (secondValues != null) && (new Boolean((String)secondValues.get(0)));
        boolean thirdOn = (thirdValues != null) && (new Boolean((String)thirdValues.get(0)));
        boolean matched;
        if (selection == 0)
          matched = (firstOn) || (secondOn) || (thirdOn);
        else if (selection == 1)
          matched = firstOn;
        else if (selection == 2)
          matched = secondOn;
        else if (selection == 3)
          matched = thirdOn;
        else
        {
          Logger.logError("TaskerContext", "fourWayCheck: bad sel value: " + selection);
          matched = false;
        }
        this.updated = matched;
      }
      else
      {
        // Unknown codes keep the previous updated value before the pinned inversion below.
        Logger.logError("TaskerContext", "checkMatch: unhandled state code: " + this.code);
      }
    }
    else
    {
      // True only when the first value reads as true.
      this.updated = ((firstValues != null) && (new Boolean((String)firstValues.get(0)).booleanValue()));
    }
    // Inversion follows every branch, so change detection compares inverted values.
    if (isPinned())
      this.updated = (!this.updated);
    if (wasUpdated != this.updated)
      Logger.logDebug("State", "checkMatch: code " + this.code + ": " + wasUpdated + " -> " + this.updated);
    return wasUpdated != this.updated;
  }

  /**
   * Returns whether the name is watched; for a watched name it also drops whichever cached cell
   * list has source text referencing that variable, forcing checkMatch to parse it again.
   */
  public final boolean onVariableChanged(String varName)
  {
    boolean watched;
    if ((this.watchedVars == null) || (!this.watchedVars.contains(varName)))
    {
      watched = false;
    }
    else
    {
      watched = true;
      if ((this.cellsDependOnVar) && (TaskerVariables.matchesVariable(getStringArg(0).getValue(), varName, false)))
      {
        Logger.logDebug("TaskerContext", "var " + varName + " changed, reset cell set");
        this.cells = null;
      }
      if ((this.ignoreCellsDependOnVar) && (TaskerVariables.matchesVariable(getStringArg(1).getValue(), varName, false)))
      {
        Logger.logDebug("TaskerContext", "var " + varName + " changed, reset ignore cell set");
        this.ignoreCells = null;
      }
    }
    return watched;
  }

  public final String getArgLabel(Resources res, int argIndex)
  {
    return StateRegistry.getParamLabel(res, this.code, argIndex);
  }

  /**
   * A bad index or type yields a fresh empty BundleArg after logging, so callers never get null.
   */
  public final BundleArg getBundleArg(int argIndex)
  {
    BundleArg bundleArg;
    if (checkArgType(argIndex, 5))
      bundleArg = (BundleArg)this.args.get(argIndex);
    else
      bundleArg = new BundleArg();
    return bundleArg;
  }

  @Override
  public final ComponentSpec getDataArg(int argIndex)
  {
    return null;
  }

  /**
   * An empty set is stored as null so onVariableChanged can answer false without a lookup.
   */
  public final void collectVariableRefs()
  {
    this.watchedVars = new HashSet();
    TaskerVariables.collectFromParams(this, this.watchedVars, false, true);
    if (this.watchedVars.size() == 0)
      this.watchedVars = null;
  }

  /**
   * Compares other's name to this one, component name first else state name, ignoring case, so
   * sorting runs in descending name order; items of other classes compare equal.
   */
  @Override
  public int compareTo(Object other)
  {
    TaskerItem item = (TaskerItem)other;
    int result;
    if (item.getClass() == StateCondition.class)
    {
      StateCondition state = (StateCondition)item;
      String otherName = state.hasComponentName() ? state.getComponentName() : StateRegistry.getStateName(state.getStateCode());
      String ownName = hasComponentName() ? getComponentName() : StateRegistry.getStateName(getStateCode());
      result = otherName.compareToIgnoreCase(ownName);
    }
    else
    {
      result = 0;
    }
    return result;
  }

  @Override
  public final int getArgCount()
  {
    return this.args.size();
  }

  /**
   * Falls back to a new IntArg(1) that is not in args, so writes to it are lost.
   */
  @Override
  public final IntArg getIntArg(int argIndex)
  {
    IntArg intArg;
    if (checkArgType(argIndex, 0))
      intArg = (IntArg)this.args.get(argIndex);
    else
      intArg = new IntArg(1);
    return intArg;
  }

  public final int getStateCode()
  {
    return this.code;
  }

  /**
   * Unlike the typed getters, no range or type check here.
   */
  public final BaseArg getArg(int argIndex)
  {
    return (BaseArg)this.args.get(argIndex);
  }

  /**
   * Copies by serializing with flags 0 and building a new instance from that bundle.
   */
  public final StateCondition copyState()
  {
    return new StateCondition(serialize(0));
  }

  /**
   * Falls back to a new BoolArg(0) outside args after logging.
   */
  public final BoolArg getBoolArg(int argIndex)
  {
    BoolArg boolArg;
    if (checkArgType(argIndex, 3))
      boolArg = (BoolArg)this.args.get(argIndex);
    else
      boolArg = new BoolArg(0);
    return boolArg;
  }

  public final String getCodeName()
  {
    return StateRegistry.getStateDescription(this.code);
  }

  /**
   * Falls back to a placeholder whose text reports the error, outside args.
   */
  @Override
  public final CommandArg getStringArg(int argIndex)
  {
    CommandArg stringArg;
    if (checkArgType(argIndex, 1))
      stringArg = (CommandArg)this.args.get(argIndex);
    else
      stringArg = new CommandArg("error, see logs");
    return stringArg;
  }

  @Override
  public final int getArgType(int argIndex)
  {
    return StateRegistry.getParamTypeAt(this.code, argIndex);
  }

  /**
   * Returns a fresh copy rather than this instance.
   */
  @Override
  public final TaskerItem getOwner()
  {
    return copyState();
  }

  /**
   * Writes the "code" key the bundle constructor reads, lets the descriptor store args under their
   * keys, then adds base fields.
   */
  @Override
  public final ConfigBundle serialize(int flags)
  {
    ConfigBundle bundle = new ConfigBundle("State", 1);
    bundle.putInt("code", this.code);
    StateRegistry.getStateDescriptor(this.code).saveArgs(bundle, this.args, flags);
    super.store(bundle);
    return bundle;
  }

  /**
   * An argument's own privacy wins; Unset falls back to the registry's setting for that parameter.
   */
  @Override
  public final Privacy getArgSource(int argIndex)
  {
    Privacy argPrivacy = ((BaseArg)this.args.get(argIndex)).getPrivacy();
    if (argPrivacy == Privacy.Unset)
      argPrivacy = StateRegistry.getParamAt(this.code, argIndex);
    return argPrivacy;
  }
}
