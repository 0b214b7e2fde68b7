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
  private int code;
  private List args;
  private List cells = null;
  private boolean cellsDependOnVar = false;
  private List ignoreCells = null;
  private boolean ignoreCellsDependOnVar = false;
  private Set watchedVars = null;

  public StateCondition(int paramInt)
  {
    super(4);
    this.args = new ArrayList();
    setStateCode(paramInt);
  }

  public StateCondition(ConfigBundle paramConfigBundle)
  {
    super(4);
    this.args = new ArrayList();
    paramConfigBundle.checkTypeVersion("State", 1);
    this.code = paramConfigBundle.getInt("code");
    for (int i = 0; i < StateRegistry.getStateParamCount(this.code); i++)
    {
      ConfigBundle localConfigBundle = null;
      // older layout without a direction argument: default it and move the stored first argument to index 1
      if ((this.code == 40) && (paramConfigBundle.getBundle(ConfigBundle.argKey("arg", 1)) == null) && (paramConfigBundle.getBundle("a1") == null))
      {
        if (i == 0)
          localConfigBundle = new IntArg(0).serialize(0);
        else if (i == 1)
        {
          localConfigBundle = paramConfigBundle.getBundle(ConfigBundle.argKey("arg", 0));
          if (localConfigBundle == null)
            localConfigBundle = paramConfigBundle.getBundle("a0");
        }
      }
      else
      {
        localConfigBundle = paramConfigBundle.getBundle(ConfigBundle.argKey("arg", i));
        if (localConfigBundle == null)
          localConfigBundle = paramConfigBundle.getBundle(new StringBuilder("a").append(i).toString());
        if ((localConfigBundle == null) && (this.code == 150) && (i == 0))
          localConfigBundle = new IntArg(USBHandler.indexOfType(8)).serialize(0);
      }
      StateRegistry.getStateDescriptor(this.code).fillArg(i, localConfigBundle, this.args);
      // bundles before version 2 stored CDMA cells with a space after the prefix
      if ((this.code == 7) && (i == 0) && (localConfigBundle != null) && (localConfigBundle.getVersion() < 2))
        getStringArg(i).replace("CDMA: ", "CDMA:");
    }

    if ((StateRegistry.isConditionState(this.code)) && (!paramConfigBundle.hasKey(ConfigBundle.argKey("arg", 1))))
      ConditionRegistry.register(this, this.code, IconType.Condition);

    super.restore(paramConfigBundle);
  }

  public static String getStateName()
  {
    return "State";
  }

  public static boolean parseEntries(String paramString, List paramList)
  {
    boolean bool = true;
    String[] arrayOfString1 = paramString.split("\n");
    if (!TaskerUtils.isEmpty(arrayOfString1))
      for (int i = 0; i < arrayOfString1.length; i++)
      {
        String[] arrayOfString2 = arrayOfString1[i].trim().split("/");
        if (TaskerUtils.isEmpty(arrayOfString2))
        {
          bool = false;
        }
        else
        {
          String str1 = arrayOfString2[0].trim();
          if ((paramList != null) && (!TextUtils.isEmpty(str1)))
            paramList.add(str1);
        }
      }
    else
      bool = false;
    return bool;
  }

  public static int getVersion()
  {
    return 1;
  }

  private boolean checkArgType(int paramInt1, int paramInt2)
  {
    boolean bool = false;
    if (paramInt1 >= this.args.size())
      Logger.logError("TaskerContext", "state: " + this.code + " arg: " + paramInt1 + " type: " + paramInt2 + ": not that many args");
    else if (paramInt2 != StateRegistry.getParamTypeAt(this.code, paramInt1))
      Logger.logError("TaskerContext", "state: " + this.code + " arg: " + paramInt1 + " type: " + paramInt2 + ": not that arg type");
    else
      bool = true;
    return bool;
  }

  private static boolean containsMatch(String paramString, List paramList)
  {
    Iterator localIterator = paramList.iterator();
    while (localIterator.hasNext())
    {
      String str = (String)localIterator.next();
      if (StringUtil.matchesPattern(str, paramString))
        return true;
    }
    return false;
  }

  private void setStateCode(int paramInt)
  {
    this.code = paramInt;
    StateRegistry.getStateDescriptor(this.code).initArgs(this.args);
  }

  public final String resolveIconAttr(Context paramContext, int paramInt)
  {
    return TaskerVariables.getResolvedVariable(paramContext, getStringArg(paramInt).getValue());
  }

  @Override
  public final String describe(Resources paramResources)
  {
    return buildDescription(paramResources, false);
  }

  public final String getArgDescription(Resources paramResources, int paramInt)
  {
    String str1 = "";
    int i = StateRegistry.getParamTypeAt(this.code, paramInt);
    switch (i)
    {
    case 0:
      if (StateRegistry.isParamLimited(this.code, paramInt))
      {
        IntArg localIntArg3 = getIntArg(paramInt);
        if ((this.code == 106) && (paramInt == 2) && (!localIntArg3.isVariable()))
          str1 = StateRegistry.getParamValueText(paramResources, this.code, paramInt, localIntArg3.getValue());
        else
          str1 = localIntArg3.getText();
      }
      else
      {
        String[] arrayOfString = StateRegistry.getParamOptions(paramResources, this.code, paramInt);
        if (arrayOfString == null)
        {
          IntArg localIntArg2 = getIntArg(paramInt);
          str1 = localIntArg2.getText();
        }
        else
        {
          int j = getIntArg(paramInt).getValue();
          if (j >= arrayOfString.length)
            str1 = "index " + j;
          else
            str1 = arrayOfString[j];
        }
      }
      break;
    case 1:
      str1 = getStringArg(paramInt).getValue();
      break;
    case 3:
      BoolArg localBoolArg = getBoolArg(paramInt);
      str1 = localBoolArg.getDescription(paramResources);
      break;
    case 4:
      str1 = getDataArg(paramInt).getLabel();
      break;
    case 5:
      BundleArg localBundleArg = getBundleArg(paramInt);
      str1 = localBundleArg.toText();
      break;
    default:
      Logger.logError("TaskerContext", "getArgString: unknown arg type: " + Integer.toString(i));
      str1 = "???";
    }
    return str1;
  }

  public final String buildDescription(Resources paramResources, boolean paramBoolean)
  {
    String str1 = null;
    boolean bool = StateRegistry.isConditionState(this.code);
    if (bool)
      str1 = getStringArg(2).getValue();
    if (TextUtils.isEmpty(str1))
      str1 = StateRegistry.getStateName(this.code);
    if (isPinned())
      str1 = ResourceUtils.getString(paramResources, 1566, new Object[0]) + " " + str1;
    if (getArgCount() > 0)
    {
      str1 = str1 + " ";
      if (paramBoolean)
        str1 = str1 + "[ ";
      for (int i = 0; i < getArgCount(); i++)
        try
        {
          // condition states only show their first argument
          if ((bool) && (i != 0))
            continue;
          if (i > 0)
            str1 = str1 + (paramBoolean ? " " : ", ");
          if (paramBoolean)
            str1 = str1 + getArgLabel(paramResources, i) + ":";
          String str2 = getArgDescription(paramResources, i);
          if (TextUtils.isEmpty(str2))
            str2 = "*";
          str1 = str1 + str2;
        }
        catch (Exception localException)
        {
          str1 = str1 + " !error getting description! ";
        }
      if (paramBoolean)
        str1 = str1 + " ]";
    }
    return str1;
  }

  public final void resetWithCode(int paramInt)
  {
    this.args.clear();
    setStateCode(paramInt);
  }

  public final void setIntArg(int paramInt1, int paramInt2)
  {
    if (checkArgType(paramInt1, 0))
      ((IntArg)this.args.get(paramInt1)).setValue(paramInt2);
  }

  public final void setBundleArg(int paramInt, Bundle paramBundle)
  {
    if (checkArgType(paramInt, 5))
      ((BundleArg)this.args.get(paramInt)).setBundle(paramBundle);
  }

  @Override
  public final void setStringArg(int paramInt, String paramString)
  {
    if (checkArgType(paramInt, 1))
      ((CommandArg)this.args.get(paramInt)).setValue(paramString);
  }

  public final void setBoolArg(int paramInt, boolean paramBoolean)
  {
    if (checkArgType(paramInt, 3))
      ((BoolArg)this.args.get(paramInt)).setValue(paramBoolean);
  }

  @Override
  public final void resolveDependencies(PackageManager paramPackageManager, TaskerDataStore paramTaskerDataStore)
  {
    int i = 0;
    Iterator localIterator = this.args.iterator();
    while (localIterator.hasNext())
    {
      BaseArg localBaseArg = (BaseArg)localIterator.next();
      localBaseArg.resolve(paramPackageManager, paramTaskerDataStore, this.code, i++);
      if (localBaseArg.isMissing())
        this.flagged = true;
    }
  }

  public final boolean checkMatch(Context paramContext, List paramList1, List paramList2, List paramList3)
  {
    boolean bool = this.updated;
    if (this.code == 150)
    {
      int i = getIntArg(0).getValue();
      String str2 = String.valueOf(USBHandler.typeAtIndex(i));
      Logger.logDebug("TaskerContext", "usb: wanted: " + str2 + " seen: " + TaskerUtils.joinWithSpaces(paramList1));
      this.updated = false;
      if (!TaskerUtils.isEmpty(paramList1))
        if (i == 0)
          this.updated = true;
        else if (paramList1.contains(str2))
          this.updated = true;
    }
    else if ((this.code != 50) && (this.code != 100) && (this.code != 12) && (this.code != 5) && (this.code != 170) && (this.code != 125) && (this.code != 175))
    {
      if (this.code == 2)
      {
        this.updated = ((getIntArg(0).getValue() == 1) == ((paramList1 != null) && (new Boolean((String)paramList1.get(0)).booleanValue())));
      }
      else if (this.code == 147)
      {
        this.updated = false;
        int i = getIntArg(0).getValue();
        for (int j = 0; j < paramList1.size(); j++)
        {
          int k = TaskerUtils.parseInteger((String)paramList3.get(j));
          if ((i == 0) || (i == k))
          {
            String str1 = resolveIconAttr(paramContext, 1);
            String str2 = resolveIconAttr(paramContext, 2);
            String str3 = (String)paramList1.get(j);
            if ((StringUtil.matchesPattern(str2, (String)paramList2.get(j))) && ((TextUtils.isEmpty(str1)) || (ContactPicker.matchesContactFilter(paramContext.getContentResolver(), str1, str3))))
              this.updated = true;
          }
        }
      }
      else if (this.code == 3)
      {
        this.updated = false;
        if ((paramList1 != null) && (paramList1.size() > 0))
        {
          String str1 = resolveIconAttr(paramContext, 0);
          String str2 = resolveIconAttr(paramContext, 1);
          for (int k = 0; k < paramList1.size(); k++)
          {
            String str3 = (String)paramList1.get(k);
            if (TextUtils.isEmpty(str3))
            {
              Logger.logDebug("TaskerContext", "ignoring empty BTData");
            }
            else
            {
              String str4 = BluetoothDeviceData.extractAddress(str3);
              String str5 = BluetoothDeviceData.extractName(str3);
              Logger.logDebug("TaskerContext", "comp: " + str2 + "/" + str1 + " - " + str4 + "/" + str5);
              boolean bool2 = StringUtil.matchesPattern(str2, str4);
              if ((bool2) && (!StringUtil.matchesPattern(str1, str5)))
                bool2 = false;
              if (bool2)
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
        this.updated = (new Integer((String)paramList1.get(0)).intValue() == getIntArg(0).getValue());
      }
      else if (this.code == 105)
      {
        int i = getIntArg(0).getValue();
        int k = TaskerUtils.parseInteger((String)paramList1.get(i));
        boolean bool3 = getBoolArg(1).getValue();
        Logger.logDebug("TaskerContext", "button: " + i + " count: " + k + " need held: " + bool3);
        this.updated = ((k > 0) && (!bool3)) || ((k > 1) && (bool3));
      }
      else if (this.code == 165)
      {
        Resources localResources = paramContext.getResources();
        this.updated = StringUtil.evaluate(localResources, true, getIntArg(1).getValue(), (String)paramList1.get(0), (String)paramList1.get(1));
      }
      else if (this.code == 7)
      {
        String str1 = TaskerUtils.isEmpty(paramList1) ? null : (String)paramList1.get(0);
        boolean bool2 = true;
        if (this.ignoreCells == null)
        {
          Logger.logDebug("TaskerContext", "null ignore cells, reparse");
          this.ignoreCells = new ArrayList();
          this.ignoreCellsDependOnVar = TaskerVariables.containsVar(getStringArg(1).getValue());
          if (!parseEntries(resolveIconAttr(paramContext, 1), this.ignoreCells))
            bool2 = false;
        }
        if (str1 == null)
        {
          Logger.logDebug("TaskerContext", "no current cell, skip match");
        }
        else if (!bool2)
        {
          Logger.logDebug("TaskerContext", "problem parsing ignore cells, skip match");
        }
        else if (containsMatch(str1, this.ignoreCells))
        {
          Logger.logDebug("TaskerContext", "cell seen " + str1 + " in ignore set, skip match");
        }
        else
        {
          this.updated = false;
          if (this.cells == null)
          {
            Logger.logDebug("TaskerContext", "null cells, reparse");
            this.cells = new ArrayList();
            this.cellsDependOnVar = TaskerVariables.containsVar(getStringArg(0).getValue());
            parseEntries(resolveIconAttr(paramContext, 0), this.cells);
          }
          Logger.logDebug("TaskerContext", "cell seen: " + str1 + " wanted: " + TaskerUtils.joinWithSpaces(this.cells));
          if (containsMatch(str1, this.cells))
          {
            Logger.logDebug("TaskerContext", "match cell ID: " + str1);
            this.updated = true;
          }
        }
      }
      else if (this.code == 107)
      {
        this.updated = false;
        if (!TaskerUtils.isEmpty(paramList1))
        {
          String str1 = resolveIconAttr(paramContext, 0);
          if (!TextUtils.isEmpty(str1))
          {
            Iterator localIterator = paramList1.iterator();
            while (localIterator.hasNext())
            {
              String str3 = (String)localIterator.next();
              if (ContactPicker.matchesContactFilter(paramContext.getContentResolver(), str1, str3))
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
        String str1 = resolveIconAttr(paramContext, 0);
        this.updated = false;
        if (paramList1 != null)
        {
          Iterator localIterator = paramList1.iterator();
          while (localIterator.hasNext())
          {
            String str2 = (String)localIterator.next();
            if (StringUtil.matchesPattern(str1, str2))
            {
              this.updated = true;
              break;
            }
          }
        }
      }
      else if (this.code == 123)
      {
        this.updated = ((getIntArg(0).getValue() != 0) == ((paramList1 != null) ? new Boolean((String)paramList1.get(0)).booleanValue() : false));
      }
      else if (this.code == 122)
      {
        int i;
        if (getIntArg(0).getValue() == 0)
          i = 1;
        else
          i = 2;
        int j;
        if (paramList1 == null)
          j = 0;
        else
          j = TaskerUtils.parseInteger((String)paramList1.get(0));
        // no reported orientation: derive it from the display size
        if (j == 0)
        {
          DisplayMetrics localDisplayMetrics = paramContext.getResources().getDisplayMetrics();
          if (localDisplayMetrics.widthPixels > localDisplayMetrics.heightPixels)
            j = 2;
          else
            j = 1;
        }
        Logger.logDebug("TaskerContext", "stc: wanted: " + i + " have " + j);
        this.updated = (i == j);
      }
      else if (this.code == 40)
      {
        int i = getIntArg(0).getValue();
        String str1 = resolveIconAttr(paramContext, 1);
        String str2 = null;
        if (paramList1 != null)
          str2 = (String)paramList1.get(0);
        String str3 = null;
        if (paramList2 != null)
          str3 = (String)paramList2.get(0);
        boolean bool1 = false;
        if ((i == 0) || (i == 2))
          bool1 = true;
        boolean bool5 = false;
        if ((i == 1) || (i == 2))
          bool5 = true;
        boolean bool6 = !TextUtils.isEmpty(str2);
        boolean bool7 = !TextUtils.isEmpty(str3);
        Logger.logDebug("TaskerContext", "call: wantednum: " + str1 + " wantin: " + bool1 + " wantout: " + bool5 + " havein: " + str2 + " haveout: " + str3);
        this.updated = false;
        if ((bool1) && (bool6))
          this.updated = ((TextUtils.isEmpty(str1)) || (ContactPicker.matchesContactFilter(paramContext.getContentResolver(), str1, str2)));
        if ((bool5) && (bool7) && ((TextUtils.isEmpty(str1)) || (ContactPicker.matchesContactFilter(paramContext.getContentResolver(), str1, str3))))
          this.updated = true;
      }
      else if (this.code == 160)
      {
        if (paramList1 != null)
        {
          this.updated = true;
          for (int j = 0; j < 3; j++)
          {
            String str1 = resolveIconAttr(paramContext, j);
            String str3 = (String)paramList1.get(j);
            Logger.logDebug("TaskerContext", "wificon: arg: " + j + " val: " + str3 + " match " + str1);
            if (str1.length() > 0)
            {
              String str4 = str3;
              // from API 17 the first value may arrive wrapped in quotes
              if ((j == 0) && (str3 != null) && (TaskerUtils.getSdkVersion() >= 17) && (str3.length() > 2) && (str3.startsWith("\"")) && (str3.endsWith("\"")))
                str4 = str3.substring(1, str3.length() - 1);
              if ((str3 == null) || (!StringUtil.matchesPattern(str1, str4)))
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
        if (paramList1 == null)
        {
          this.updated = false;
        }
        else
        {
          float f1 = Float.parseFloat((String)paramList1.get(0));
          float f2 = Float.parseFloat((String)paramList1.get(1));
          float f3 = Float.parseFloat((String)paramList1.get(2));
          int i1 = (int)(f1 + f2 + f3);
          int i2 = StateRegistry.getParamKind(106, 2);
          int i3 = getIntArg(2).getValue();
          if (i3 == i2)
            i3 = 2147483647;
          this.updated = ((i1 >= getIntArg(1).getValue()) && (i1 <= i3));
        }
      }
      else if ((this.code == 140) || (this.code == 145) || (this.code == 103) || (this.code == 104) || (this.code == 180))
      {
        if (paramList1 == null)
        {
          this.updated = false;
        }
        else
        {
          int j = new Integer((String)paramList1.get(0)).intValue();
          this.updated = ((j >= getIntArg(0).getValue()) && (j <= getIntArg(1).getValue()));
        }
      }
      else if (this.code == 110)
      {
        int j = new Integer((String)paramList1.get(0)).intValue();
        if (j == 0)
        {
          this.updated = false;
        }
        else
        {
          int i = j - 1;
          this.updated = getBoolArg(i).getValue();
        }
      }
      else if ((this.code == 30) || (this.code == 80) || (this.code == 10))
      {
        int i = getIntArg(0).getValue();
        boolean bool6 = (paramList1 != null) && (new Boolean((String)paramList1.get(0)));
        boolean bool7 = (paramList2 != null) && (new Boolean((String)paramList2.get(0)));
        boolean bool8 = (paramList3 != null) && (new Boolean((String)paramList3.get(0)));
        boolean bool9;
        if (i == 0)
          bool9 = (bool6) || (bool7) || (bool8);
        else if (i == 1)
          bool9 = bool6;
        else if (i == 2)
          bool9 = bool7;
        else if (i == 3)
          bool9 = bool8;
        else
        {
          Logger.logError("TaskerContext", "fourWayCheck: bad sel value: " + i);
          bool9 = false;
        }
        this.updated = bool9;
      }
      else
      {
        Logger.logError("TaskerContext", "checkMatch: unhandled state code: " + this.code);
      }
    }
    else
    {
      this.updated = ((paramList1 != null) && (new Boolean((String)paramList1.get(0)).booleanValue()));
    }
    if (isPinned())
      this.updated = (!this.updated);
    if (bool != this.updated)
      Logger.logDebug("State", "checkMatch: code " + this.code + ": " + bool + " -> " + this.updated);
    return bool != this.updated;
  }

  public final boolean onVariableChanged(String paramString)
  {
    boolean bool;
    if ((this.watchedVars == null) || (!this.watchedVars.contains(paramString)))
    {
      bool = false;
    }
    else
    {
      bool = true;
      if ((this.cellsDependOnVar) && (TaskerVariables.matchesVariable(getStringArg(0).getValue(), paramString, false)))
      {
        Logger.logDebug("TaskerContext", "var " + paramString + " changed, reset cell set");
        this.cells = null;
      }
      if ((this.ignoreCellsDependOnVar) && (TaskerVariables.matchesVariable(getStringArg(1).getValue(), paramString, false)))
      {
        Logger.logDebug("TaskerContext", "var " + paramString + " changed, reset ignore cell set");
        this.ignoreCells = null;
      }
    }
    return bool;
  }

  public final String getArgLabel(Resources paramResources, int paramInt)
  {
    return StateRegistry.getParamLabel(paramResources, this.code, paramInt);
  }

  public final BundleArg getBundleArg(int paramInt)
  {
    BundleArg localBundleArg;
    if (checkArgType(paramInt, 5))
      localBundleArg = (BundleArg)this.args.get(paramInt);
    else
      localBundleArg = new BundleArg();
    return localBundleArg;
  }

  @Override
  public final ComponentSpec getDataArg(int paramInt)
  {
    return null;
  }

  public final void collectVariableRefs()
  {
    this.watchedVars = new HashSet();
    TaskerVariables.collectFromParams(this, this.watchedVars, false, true);
    if (this.watchedVars.size() == 0)
      this.watchedVars = null;
  }

  @Override
  public int compareTo(Object paramObject)
  {
    TaskerItem localTaskerItem = (TaskerItem)paramObject;
    int i;
    if (localTaskerItem.getClass() == StateCondition.class)
    {
      StateCondition localStateCondition = (StateCondition)localTaskerItem;
      String str1 = localStateCondition.hasComponentName() ? localStateCondition.getComponentName() : StateRegistry.getStateName(localStateCondition.getStateCode());
      String str2 = hasComponentName() ? getComponentName() : StateRegistry.getStateName(getStateCode());
      i = str1.compareToIgnoreCase(str2);
    }
    else
    {
      i = 0;
    }
    return i;
  }

  @Override
  public final int getArgCount()
  {
    return this.args.size();
  }

  @Override
  public final IntArg getIntArg(int paramInt)
  {
    IntArg localIntArg;
    if (checkArgType(paramInt, 0))
      localIntArg = (IntArg)this.args.get(paramInt);
    else
      localIntArg = new IntArg(1);
    return localIntArg;
  }

  public final int getStateCode()
  {
    return this.code;
  }

  public final BaseArg getArg(int paramInt)
  {
    return (BaseArg)this.args.get(paramInt);
  }

  public final StateCondition copyState()
  {
    return new StateCondition(serialize(0));
  }

  public final BoolArg getBoolArg(int paramInt)
  {
    BoolArg localBoolArg;
    if (checkArgType(paramInt, 3))
      localBoolArg = (BoolArg)this.args.get(paramInt);
    else
      localBoolArg = new BoolArg(0);
    return localBoolArg;
  }

  public final String getCodeName()
  {
    return StateRegistry.getStateDescription(this.code);
  }

  @Override
  public final CommandArg getStringArg(int paramInt)
  {
    CommandArg localCommandArg;
    if (checkArgType(paramInt, 1))
      localCommandArg = (CommandArg)this.args.get(paramInt);
    else
      localCommandArg = new CommandArg("error, see logs");
    return localCommandArg;
  }

  @Override
  public final int getArgType(int paramInt)
  {
    return StateRegistry.getParamTypeAt(this.code, paramInt);
  }

  @Override
  public final TaskerItem getOwner()
  {
    return copyState();
  }

  @Override
  public final ConfigBundle serialize(int paramInt)
  {
    ConfigBundle localConfigBundle = new ConfigBundle("State", 1);
    localConfigBundle.putInt("code", this.code);
    StateRegistry.getStateDescriptor(this.code).saveArgs(localConfigBundle, this.args, paramInt);
    super.store(localConfigBundle);
    return localConfigBundle;
  }

  @Override
  public final Privacy getArgSource(int paramInt)
  {
    Privacy localPrivacy = ((BaseArg)this.args.get(paramInt)).getPrivacy();
    if (localPrivacy == Privacy.Unset)
      localPrivacy = StateRegistry.getParamAt(this.code, paramInt);
    return localPrivacy;
  }
}
