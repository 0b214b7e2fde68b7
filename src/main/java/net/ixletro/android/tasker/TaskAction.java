/*
 * Holds one configured action: a numeric code, a list of typed args, an optional condition (op,
 * lhs, rhs), a label, enabled and silent flags and optional menu items. It is built either from a
 * code, with its spec's default args, or from a stored ConfigBundle, which converts older layouts:
 * version 2 and earlier get remaps, and some codes are merged into 101, 877 or 552. Stored args
 * are shifted or given defaults for some codes. serialize writes the version 3 form, which the
 * bundle constructor reads back, so copy goes through that round trip. Typed getters and setters
 * go through checkArgType, which compares the spec's option type for the index. On a mismatch it
 * logs, and the getters return a placeholder while the setters do nothing. Descriptions, search
 * matching, variable collection and requirement checks each walk the args, then the menu items,
 * and where relevant the condition.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TaskAction implements ElementOwner, BundleStorable {
    /**
     * Action code; the no-arg constructor leaves it at -1, which getCode logs as unset.
     */
    private int code;
    /**
     * Condition operator; 0 means no condition, so hasCondition is false, serialize skips lhs and
     * rhs, and setOp(0) clears them.
     */
    private int op;
    private String lhs;
    private String rhs;
    private boolean changed;
    /**
     * When false, descriptions start with "[X] " and serialize stores "on" as false; a missing key
     * reads back as true.
     */
    private boolean on;
    /**
     * Only a false value is stored, under "se"; a missing key reads back as true.
     */
    private boolean silent;
    /**
     * Each element is a BaseArg subclass whose kind must agree with ActionSpecs.getOptionType for
     * its index, since the typed getters cast after checking only that type.
     */
    private List args;
    private String label;
    /**
     * Null means the action has no menu items; hasMenuItems tests for null, not for an empty list.
     */
    private List menuItems;
    /**
     * Set only by initMenu.
     */
    private ListElement menuHelper;
    private long timestamp;
    private int counter;
    private String tag;

    /**
     * Unlike the other constructors, this one leaves on and silent at the Java default of false,
     * op at 0 and args empty.
     */
    public TaskAction()
    {
        args = new ArrayList();
        changed = false;
        menuHelper = null;
        menuItems = null;
        timestamp = 0;
        counter = 0;
        tag = null;
        code = -1;
    }

    /**
     * Replaces an existing slot; argIndex must be below args.size(), otherwise ArrayList.set
     * throws IndexOutOfBoundsException.
     */
    public final void setArg(int argIndex, BaseArg arg) {
        args.set(argIndex, arg);
    }

    /**
     * Deep copy made by serializing and reloading, so fields serialize does not write (timestamp,
     * counter, tag, menuHelper) start at their defaults in the copy.
     */
    public final TaskAction copy() {
        return new TaskAction(this.serialize(0));
    }

    // create a new action with the default args of its spec
    public TaskAction(int actionCode) {
        args = new ArrayList();
        changed = false;
        menuHelper = null;
        menuItems = null;
        timestamp = 0;
        counter = 0;
        tag = null;

        code = actionCode;
        op = 0;
        lhs = rhs = label = null;
        silent = true;
        on = true;

        ActionSpec actionInfo = ActionSpecs.getActionSpec(code);

        // The spec appends its default args, so args matches the spec's count and types for this
        // code.
        actionInfo.initArgs(args);
    }

    // load an action from its stored form, converting older formats
    public TaskAction(ConfigBundle data) {
        args = new ArrayList();
        changed = false;
        menuHelper = null;
        menuItems = null;
        timestamp = 0;
        counter = 0;
        tag = null;

        // The returned version drives the conversions below: below 3 enables the per-code remaps,
        // version 3 enables the trailing-bool defaults, and below 2 enables the code 115 value
        // shift.
        int version = data.checkTypeVersion("Action", 3);
        code = data.getInt("code");
        // Defaults to true because serialize only writes "se" when silent is false.
        silent = data.getBoolean("se", true);
        on = data.getBoolean("on", true);

        op = data.getInt("op", 0);
        lhs = data.getString("lhs");
        rhs = data.getString("rhs");

        if (data.hasKey("label"))
            label = data.getString("label");


        // adapted means a conversion has already built every arg, so the generic spec-driven loop
        // and the menu item load are skipped; sceneArgsShifted remembers the code 47 insertion so
        // arg 1 can be adjusted after the loop.
        boolean old = version < 3;
        boolean adapted = false;
        boolean sceneArgsShifted = false;

        if (old) {
            switch (code) {
                case 15:
                    adapted = true;
                    // args is still empty here, so reserveArgs makes it exactly 7 null slots that
                    // the set calls below can fill in any order.
                    reserveArgs(7);
                    args.set(0, new CommandArg());
                    args.set(1, new CommandArg(data.getBundle(ConfigBundle.argKey("arg", 0)), true));
                    args.set(2, new BoolArg(data.getBundle(ConfigBundle.argKey("arg", 1))));
                    // Stored bool args 3 and 2 land in slots 3 and 4, so the two swap places;
                    // slots 0 and 6 are new.
                    args.set(3, new BoolArg(data.getBundle(ConfigBundle.argKey("arg", 3))));
                    args.set(4, new BoolArg(data.getBundle(ConfigBundle.argKey("arg", 2))));
                    args.set(5, new CommandArg(data.getBundle(ConfigBundle.argKey("arg", 4)), false));
                    args.set(6, new CommandArg("Lock"));
                    break;
                case 436:
                    adapted = true;
                    reserveArgs(7);
                    args.set(0, new CommandArg());
                    BaseArg bargTemp = new CommandArg(data.getBundle(ConfigBundle.argKey("arg", 0)), false);
                    args.set(1, bargTemp);
                    args.set(2, new BoolArg(data.getBundle(ConfigBundle.argKey("arg", 1))));
                    args.set(3, new CommandArg(data.getBundle(ConfigBundle.argKey("arg", 2)), false));
                    args.set(4, new CommandArg("Enter Key"));
                    // bargTemp is reused; slot 5 gets the maximum value ActionSpecs allows for
                    // option 5 of this code.
                    bargTemp = new IntArg();
                    ((IntArg)bargTemp).setValue(ActionSpecs.getOptionMaxValue(code, 5));
                    args.set(5, bargTemp);
                    args.set(6, new BoolArg(1));
                    break;
                case 550:
                    adapted = true;
                    reserveArgs(6);
                    args.set(0, new CommandArg(data.getBundle(ConfigBundle.argKey("arg", 0)), false));
                    args.set(1, new CommandArg(data.getBundle(ConfigBundle.argKey("arg", 1)), false));
                    args.set(2, new CommandArg(data.getBundle(ConfigBundle.argKey("arg", 5)), false));

                    args.set(3, new CommandArg("Popup"));

                    args.set(4, new IntArg(data.getBundle(ConfigBundle.argKey("arg", 2))));
                    args.set(5, new BoolArg(1));
                    break;
                case 565:
                case 560:
                    // Read before code is overwritten: old 560 stores 0 in slot 1 and old 565
                    // stores 1.
                    boolean popup = code == 560;
                    // both old codes become 552
                    code = 552;
                    adapted = true;
                    reserveArgs(9);
                    args.set(0, new CommandArg(data.getBundle(ConfigBundle.argKey("arg", 0)), false));

                    bargTemp = new IntArg();
                    ((IntArg)bargTemp).setValue(popup ? 0 : 1);
                    args.set(1, bargTemp);

                    args.set(2, new CommandArg(data.getBundle(ConfigBundle.argKey("arg", 1)), false));
                    args.set(3, new CommandArg(data.getBundle(ConfigBundle.argKey("arg", 2)), false));
                    args.set(4, new CommandArg(""));
                    args.set(5, new CommandArg(data.getBundle(ConfigBundle.argKey("arg", 5)), false));

                    args.set(6, new CommandArg("Popup Task Buttons"));

                    bargTemp = new IntArg();
                    ((IntArg)bargTemp).setValue(ActionSpecs.getOptionMaxValue(code, 7));
                    args.set(7, bargTemp);
                    args.set(8, new BoolArg(1));
                    break;
                case 595:
                    adapted = true;
                    reserveArgs(8);

                    // Stored args 0 and 1 are swapped into slots 1 and 0.
                    args.set(1, new CommandArg(data.getBundle(ConfigBundle.argKey("arg", 0)), false));
                    args.set(0, new CommandArg(data.getBundle(ConfigBundle.argKey("arg", 1)), false));

                    args.set(2, new IntArg(data.getBundle(ConfigBundle.argKey("arg", 2))));

                    bargTemp = new CommandArg(data.getBundle(ConfigBundle.argKey("arg", 3)), false);
                    args.set(3, bargTemp);

                    args.set(4, new CommandArg(data.getBundle(ConfigBundle.argKey("arg", 4)), false));

                    args.set(5, new CommandArg("Variable Query"));
                    bargTemp = new IntArg();
                    ((IntArg)bargTemp).setValue(ActionSpecs.getOptionMaxValue(code, 6));
                    args.set(6, bargTemp);
                    args.set(7, new BoolArg(1));
                    break;
                default:
                    break;
            }
        }

        // Runs at every version, including 3, for actions that no case above converted.
        if (!adapted) {
            // codes 10, 11 and 12 are merged into 101
            if ((code == 12 || code == 11 || code == 10)) {
                // older saves lack the first arg, so the others are one lower
                int fileshift = 0;
                // Presence of stored arg 3 separates the four-arg layout from the older three-arg
                // one. With it, slots 1, 3 and 4 read stored 1, 3 and 2. Without it, fileshift is
                // -1, so they read stored 0, 2 and 1, and slot 0 becomes 0.
                boolean dlv18 = data.hasKey(ConfigBundle.argKey("arg", 3));
                if (!dlv18) {
                    fileshift = -1;
                }

                reserveArgs(10);

                if (dlv18)
                    args.set(0, new IntArg(data.getBundle(ConfigBundle.argKey("arg", 0))));
                else
                    args.set(0, new IntArg(0));

                args.set(1, new CommandArg(data.getBundle(ConfigBundle.argKey("arg", 1 + fileshift)), false));

                // Keeps which old code this was as slot 2: 12 gives 2, 11 gives 1, 10 gives 0.
                int var = 0;
                if (code == 12)
                    var = 2;
                else if (code == 11)
                    var = 1;

                args.set(2, new IntArg(var));

                args.set(3, new BoolArg(data.getBundle(ConfigBundle.argKey("arg", 3 + fileshift))));
                args.set(4, new BoolArg(data.getBundle(ConfigBundle.argKey("arg", 2 + fileshift))));
                args.set(5, new CommandArg());

                args.set(6, new IntArg(0));
                args.set(7, new IntArg(0));
                args.set(8, new IntArg(0));
                args.set(9, new IntArg(0));

                code = 101;

                adapted = true;
            }

            // codes 878 and 879 are merged into 877
            if ((code == 879 || code == 878)) {
                reserveArgs(9);

                // The two old layouts map differently. For 879, stored arg 0 goes to slot 7,
                // stored 1 to slot 6 and stored 2 to slot 1. For 878, stored 0 and 1 stay in slots
                // 0 and 1.
                if (code == 878) {
                    args.set(0, new CommandArg(data.getBundle(ConfigBundle.argKey("arg", 0)), false));
                    args.set(1, new IntArg(data.getBundle(ConfigBundle.argKey("arg", 1))));
                    args.set(2, new CommandArg());
                    args.set(3, new CommandArg(data.getBundle(ConfigBundle.argKey("arg", 2)), false));
                    args.set(4, new CommandArg(data.getBundle(ConfigBundle.argKey("arg", 3)), false));
                    args.set(5, new CommandArg(data.getBundle(ConfigBundle.argKey("arg", 4)), false));
                    args.set(6, new CommandArg());
                    args.set(7, new CommandArg());
                    args.set(8, new IntArg(data.getBundle(ConfigBundle.argKey("arg", 5))));
                } else {
                    args.set(0, new CommandArg());
                    args.set(1, new IntArg(data.getBundle(ConfigBundle.argKey("arg", 2))));
                    args.set(2, new CommandArg());
                    args.set(3, new CommandArg(data.getBundle(ConfigBundle.argKey("arg", 3)), false));
                    args.set(4, new CommandArg(data.getBundle(ConfigBundle.argKey("arg", 4)), false));
                    args.set(5, new CommandArg());
                    args.set(6, new CommandArg(data.getBundle(ConfigBundle.argKey("arg", 1)), false));
                    args.set(7, new CommandArg(data.getBundle(ConfigBundle.argKey("arg", 0)), false));
                    args.set(8, new IntArg(data.getBundle(ConfigBundle.argKey("arg", 5))));
                }

                code = 877;

                adapted = true;
            }
        }

        // Generic load: for each spec index, choose a bundle in dataTemp, substituting defaults or
        // shifted stored args for known older layouts, then let the spec build the arg from it.
        if (!adapted) {
            for (int argIndex=0; argIndex<ActionSpecs.getActionSpec(code).getArgCount(); argIndex++) {
                // A null dataTemp after the checks below means the stored bundle at this same
                // index is used.
                ConfigBundle dataTemp = null;

                String bkey = ConfigBundle.argKey("arg", argIndex);

                if (code == 111) {
                    // A missing stored arg 3 marks the older code 111 layout. Slot 0 keeps its own
                    // bundle, slot 1 gets an empty string, and slot 2 onward reads the stored
                    // index one lower; for example, slot 2 reads stored 1.
                    if (null == data.getBundle(ConfigBundle.argKey("arg", 3))) {
                        // arg 1 missing, shift the others up
                        if (argIndex == 1)
                            dataTemp = new CommandArg("").serialize(0);
                        else if (argIndex > 0)
                            dataTemp = data.getBundle(ConfigBundle.argKey("arg", argIndex - 1));
                    }
                } else if (code == 559) {
                    // Without stored arg 6, slot 5 gets false and slot 6 reads stored arg 5; other
                    // slots read their own index.
                    if (null == data.getBundle(ConfigBundle.argKey("arg", 6))) {
                        // arg 5 missing, shift arg 6 up
                        if (argIndex == 5)
                            dataTemp = new BoolArg(false).serialize(0);
                        else if (argIndex == 6)
                            dataTemp = data.getBundle(ConfigBundle.argKey("arg", argIndex - 1));
                    }
                } else if (code == 118 ||
                           code == 116) {
                    // Without stored arg 6, slot 3 becomes an empty string and slots 4 and up read
                    // one lower, for example slot 5 from stored 4; slots 0 to 2 are unchanged.
                    if (null == data.getBundle(ConfigBundle.argKey("arg", 6))) {
                        // arg 3 missing, shift the others up
                        if (argIndex == 3)
                            dataTemp = new CommandArg("").serialize(0);
                        else if (argIndex > 3)
                            dataTemp = data.getBundle(ConfigBundle.argKey("arg", argIndex - 1));
                    }
                } else if (code == 810) {
                    // Only slot 3 is defaulted to true, and only when it was never stored.
                    if (null == data.getBundle(ConfigBundle.argKey("arg", 3))) {
                        if (argIndex == 3)
                            dataTemp = new BoolArg(1).serialize(0);
                    }
                } else if (code == 47) {
                    // Any exception here is only logged; dataTemp keeps whatever it held, and if
                    // still null the same-index stored bundle is used.
                    try {
                        // Two older code 47 layouts. Without stored arg 6, slot 4 gets the
                        // SceneType.None ordinal and slots above 4 read one lower. With arg 6 but
                        // without arg 5, stored arg 4 moves to slot 5 and slot 4 becomes true.
                        if (null == data.getBundle(ConfigBundle.argKey("arg", 6))) {
                            // scene type missing at 4, shift the others up
                            sceneArgsShifted = true;
                            if (argIndex == 4)
                                dataTemp = new IntArg(SceneType.None.ordinal()).serialize(0);
                            else if (argIndex > 4)
                                dataTemp = data.getBundle(ConfigBundle.argKey("arg", argIndex - 1));
                        } else if (null == data.getBundle(ConfigBundle.argKey("arg", 5))) {
                            if (argIndex == 5)
                                dataTemp = data.getBundle(ConfigBundle.argKey("arg", 4));
                            else if (argIndex == 4)
                                dataTemp = new BoolArg(1).serialize(0);
                        }
                    } catch (Exception e) {
                        Logger.logWarn("Task", "failed to adapt to pre 1.2u1 show scene action");
                    }

                } else if (code == 455) {
                    // Only a missing slot 4 is defaulted, to the position of 1 in videoFormatIds.
                    // If indexOf returns -1, dataTemp stays null and the usual lookup runs.
                    if (argIndex == 4 && !data.hasKey(ConfigBundle.argKey("arg", argIndex))) {
                        int launchIndex = TaskerUtils.indexOf(1, ActionSpecs.videoFormatIds);
                        if (launchIndex != -1) {
                            dataTemp = new IntArg(launchIndex).serialize(0);
                        }
                    }
                } else if (code == 135) {
                    // A missing stored arg 2 marks the older layout. Slot 0 gets a fresh default
                    // IntArg, slot 1 the old arg 0, and slot 2 an empty CommandArg. Slots above 2
                    // read their own index.
                    if (!data.hasKey(ConfigBundle.argKey("arg", 2))) {
                        // new arg at 0, shift arg 0 to 1
                        if (argIndex == 0) {
                            IntArg typeTemp = new IntArg();
                            dataTemp = typeTemp.serialize(0);
                        } else if (argIndex == 1) {
                            dataTemp = data.getBundle(ConfigBundle.argKey("arg", 0));
                        } else if (argIndex == 2) {
                            dataTemp = new CommandArg().serialize(0);
                        }
                    }
                } else if (version == 3 && !data.hasKey(bkey) &&
                        (  (code == 550 && argIndex == 5)
                        || (code == 552 && argIndex == 8)
                        || (code == 551 && argIndex == 4)
                        || (code == 595 && argIndex == 7)
                        || (code == 436 && argIndex == 6)) ) {
                    // Version 3 records written before these trailing bool args existed get true
                    // for them.
                    dataTemp = new BoolArg(1).serialize(0);
                }

                ActionSpec info = ActionSpecs.getActionSpec(code);
                if (null == dataTemp) {
                    // An absent bool arg (type 3) takes the spec's default truth from
                    // isOptionTrue. Any other arg uses whatever getBundle returns for its key,
                    // present or not.
                    if (!data.hasKey(bkey) &&
                        info.getArgType(argIndex) == 3) {
                        dataTemp = new BoolArg(ActionSpecs.isOptionTrue(code, argIndex)).serialize(0);
                    } else
                        dataTemp = data.getBundle(bkey);
                }

                // The spec builds the arg at argIndex from the chosen bundle into args. The
                // getters used just below read that slot, so this step must come first.
                info.fillArg(argIndex, dataTemp, args);

                // For these four codes, a non-empty, non-dynamic slot 2 has its label set to the
                // theme-formatted form of its text.
                if ((code == 523 || code == 525 || code == 538 || code == 536) && argIndex == 2) {
                    ComponentSpec htmlArg = getDataArg(argIndex);
                    if (htmlArg != null && !htmlArg.isEmpty() && !htmlArg.isDynamic())
                        htmlArg.setLabel(ThemeUtils.formatTheme(
                                htmlArg.getText())
                        );
                } else if (version < 2 && code == 115 && argIndex == 0) {
                    // values from 8 on moved one up
                    int com = getIntArg(argIndex).getValue();
                    // Example: a stored 8 becomes 9 and 10 becomes 11, while 7 stays 7.
                    if (com >= 8) {
                        com++;
                        setIntArg(argIndex, com);
                    }
                }
            }

            // Menu items are only loaded on this generic path; converted actions never get them
            // here.
            if (ListElement.hasItems(data)) {
                menuItems = new ArrayList();
                ListElement.loadItems(data, menuItems);
            }

            if (sceneArgsShifted) {
                int lookup = getIntArg(1).getValue();
                // Values at or above the ActivityFullWindowNoTitle ordinal move up by one to match
                // the shifted layout; lower values stay as they are.
                if (lookup >= ElementListener.ActivityFullWindowNoTitle.ordinal()) {
                    lookup++;
                    setIntArg(1, lookup);
                }
            }
        }

        // Applies on every load path: a plugin action stored without arg 1 is registered with
        // ConditionRegistry.
        if (ActionSpecs.isPluginAction(code) &&
            !data.hasKey(ConfigBundle.argKey("arg",1))) {
            ConditionRegistry.register(this, code, IconType.Action);
        }

    }

    static public TaskAction[] toArray(List taskActions) {
        TaskAction[] actions = new TaskAction[taskActions.size()];
        for (int i=0; i<actions.length; i++)
           actions[i] = (TaskAction)taskActions.get(i); 
        return actions;
    }

    public static String getActionName() { return "Action"; }


    /**
     * evenIfUnSet bypasses the displayed check; otherwise an arg whose option kind is not 1 yields
     * "". For code 812 at maximum wait, every shown arg reads "*".
     */
    private String getArgString(Resources r, int argIndex, boolean evenIfUnSet) {
        String r1;
        if (evenIfUnSet || isArgDisplayed(argIndex)) {
            if (code == 812 && ActionSpecs.isMaximumWait(this))
                r1 = "*";
            else {
                int type = getArgType(argIndex);
                switch (type) {
                    case 0: // int
                        // Displayed-option ints print their own text. Others are looked up in the
                        // spec's option labels, and an out-of-range value prints as a number.
                        // Example: value 5 with three labels gives "5".
                        if (ActionSpecs.isDisplayedOption(code, argIndex))
                            r1 = getIntArg(argIndex).getText();
                        else {
                            String[] opts = ActionSpecs.getOptionValues(r, code, argIndex, (TaskAction) null);
                            if (opts == null)
                                r1 = getIntArg(argIndex).getText();
                            else {
                                int i = getIntArg(argIndex).getValue();
                                r1 = (i < opts.length && i >= 0)
                                        ? opts[i]
                                        : String.valueOf(i);
                            }
                        }
                        break;
                    case 1: // string
                        r1 = getStringArg(argIndex).getValue();
                        break;
                    case 2:
                        r1 = getActivityArg(argIndex).getLabel();
                        break;
                    case 3: // bool
                        r1 = getBoolArg(argIndex).getDescription(r);
                        break;
                    case 4:
                        r1 = getDataArg(argIndex).getText();
                        break;
                    case 5:
                        r1 = getBundleArg(argIndex).toText();
                        break;
                    case 6: {
                        // A slot whose spec type is not 6 gets a blank Scene instead of a failing
                        // cast.
                        Scene scene = checkArgType(argIndex, 6) ? (Scene)(args.get(argIndex)) : new Scene();
                        r1 = scene.getDescription();
                        break;
                    }
                    default:
                        Logger.logError("Task", "getArgString: unknown arg type: " + Integer.toString(type));
                        // Unknown types are logged and shown as "???" instead of throwing.
                        r1 = "???";
                        break;
                }
            }
        } else
            r1 = "";

        return r1;
    }

    /**
     * Compares the spec's option type for the index, not the object's class, and logs why a check
     * failed. The typed getters use it to return placeholders instead of throwing.
     */
    private boolean checkArgType(int argIndex, int type) {
        boolean b = false;
        if (argIndex >= args.size()) {
            Logger.logError("Task", "action: " + code + " arg: " + argIndex + " requested type: " + FilterUtils.getTypeName(type) + ": not that many args");
        } else {
            int actualType = getArgType(argIndex);
            if (type == actualType)
                b = true;
            else {
                Logger.logError("Task", "action: " + code + " arg: " + argIndex + " type: " + FilterUtils.getTypeName(actualType) + " requested type: " + FilterUtils.getTypeName(type));
            }
        }

        return b;
    }

    /**
     * Appends n nulls, so slots start at 0 only when args is empty, as in the constructors that
     * call it.
     */
    private void reserveArgs(int n) {
        for (int argIndex=0; argIndex < n; argIndex++)
            args.add(null);
    }

    private String getSceneName() {
        // Arg 0 counts as a scene name only when it is a string arg whose spec default is "sname".
        // Otherwise null is passed on to collectNames and collectPackages.
        if (getArgCount() > 0 && getArgType(0) == 1 && ActionSpecs.getOptionDefault(code, 0).equals("sname"))
            return getStringArg(0).getValue();
        else
            return null;
    }

    private MatchResult createSearchResult() {
        return new MatchResult(FeatureType.UserAction, getName(), false, this);
    }

    public static int getVersion() { return 3; }

    /**
     * A null or empty label and a null substitution result both give "", so callers never see
     * null.
     */
    public final String getLabelWithVars(Context context, Bundle vs) {
        String r;
        if (TextUtils.isEmpty(label))
            r = "";
        else
            r = TaskerVariables.getVariableValue(context, label, vs);
        return r == null ? "" : r;
    }

    public final String getDescription(Resources r) {
        return buildDescription(r, false);
    }

    public final String getArgText(Resources r, int argIndex) {
        return getArgString(r, argIndex, false);
    }

    /**
     * counterVars is passed as evenIfUnSet, so true lists every arg's text. Menu count and silent
     * flag appear only inside the bracket, which exists only when args is non-empty. Example
     * shape: "[X] Name [ a:1 b:x Items:(2) ]".
     */
    public final String buildDescription(Resources r, boolean counterVars) {
        StringBuilder s = new StringBuilder();

        if (!on)
            s.append("[X] ");

        s.append(getName());
        if (args.size() > 0) {
            s.append(" [ ");
            for (int i = 0; i < args.size(); i++) {
                if (i > 0)
                    s.append(' ');
                s.append(getArgName(r, i)).
                  append(':').
                  append(getArgString(r, i, counterVars));
            }

            if (hasMenuItems()) {
                if (args.size() > 0)
                    s.append(' ');

                // The item label uses resource 868 for notification actions and 1009 for the rest.
                s.append(ResourceUtils.getString(r,
                    ActionSpecs.isNotificationAction(getCode()) ? 868 : 1009,
                    new Object[0])
                ).
                  append(":(").append(menuItems.size()).append(')');
            }

            if (!silent) {
                s.append(' ');
                s.append(ResourceUtils.getString(r, 1417, new Object[0])).
                  append(':').
                  append(ResourceUtils.getStringArray(r, 73)[1]);
            }

            s.append(" ]");
        }

        // Every built description is logged at debug level.
        Logger.logDebug("Task", s.toString());

        return s.toString();
    }

    /**
     * Adds to the given set, or to a new HashSet when names is null, and returns that set. Each
     * arg receives the code, its index and the scene name.
     */
    public final Set collectVariableNames(Set names) {
        if (names == null)
            names = new HashSet();

        String sceneName = getSceneName();

        // get variable names in args
        for (int i=0; i<args.size(); i++)
            ((BaseArg)args.get(i)).collectNames(names, code, i, sceneName);

        if (hasMenuItems())
            for (Object menuItem1 : menuItems) {
                ListItem listItem = (ListItem) menuItem1;
                listItem.collectReferences(names);
            }

        return names;
    }

    /**
     * Returns null when neither name, type, args, menu items nor condition match. The result entry
     * is created the first time a match occurs, and each matching part is added as a child.
     */
    public final MatchResult findMatches(Resources r, EditContext sc) {
        MatchResult searchResult = null; // entry for this action
        String name = getName();

        final boolean matchesType = sc.matches(MatchResult.typeName(r, FeatureType.UserAction));
        final boolean matchesLabel = sc.matches(name);

        if (matchesLabel || matchesType) {
            searchResult = new MatchResult(FeatureType.UserAction, name, matchesLabel, this);
        }

        Logger.logDebug("Task", "action: " + name);

        // args
        for (int i = 0; i < getArgCount(); i++) {
            String argName = getArgName(r, i);
            // Uses evenIfUnSet true so args hidden from descriptions can still be found.
            String argText = getArgString(r, i, true);
            if (sc.matches(argName) || sc.matches(argText)) {
                if (searchResult == null)
                    searchResult = createSearchResult();
                searchResult.addChild(new MatchResult(FeatureType.UserActionParam, argName + ": " + argText, true,  getArg(i)));
            }
            Logger.logDebug("Task", "arg: " + i + " done");
        }

        // menu items
        if (hasMenuItems()) {
            Logger.logDebug("Task", "menu items");
            List subItems = ListElement.resolveItems(r, sc, menuItems);
            if (subItems != null) {
                if (searchResult == null)
                    searchResult = createSearchResult();
                searchResult.addAll(subItems);
            }
            Logger.logDebug("Task", "menu items done");
        }

        // condition
        if (hasCondition() && (sc.matches(lhs) || (!StringUtil.isUnaryOp(op) && sc.matches(rhs)))) {
            Logger.logDebug("Task", "condition");
            if (searchResult == null)
                searchResult = createSearchResult();
            // The condition matches on lhs, or on rhs only for binary operators.
            searchResult.addChild(new MatchResult(FeatureType.UserActionParam, getConditionText(r), false,  this));
            Logger.logDebug("Task", "condition done");
        }

        if (matchesType) {
            // matchesType guarantees searchResult was created above; this marks the entry matched
            // even when only the type name hit.
            searchResult.matched = true;
        }

        return searchResult;
    }

    public final void setOp(int newVal) {
        // Clearing lhs and rhs on 0 keeps a removed condition from lingering; other values keep
        // the old sides.
        op = newVal;
        if (newVal == 0) {
            lhs = null;
            rhs = null;
        }
    }

    public final void setIntArg(int argIndex, int newVal) {
        // Each typed setter does nothing beyond the logged error when the spec type for the index
        // differs.
        if (checkArgType(argIndex, 0))
            ((IntArg)args.get(argIndex)).setValue(newVal);
    }

    public final void setExtraArg(int argIndex, Bundle newVal) {
        if (checkArgType(0, 5))
            ((BundleArg)args.get(0)).setBundle(newVal);
    }

    @Override
    public final void setStringArg(int argIndex, String newVal) {
        if (checkArgType(argIndex, 1))
            ((CommandArg)args.get(argIndex)).setValue(newVal);
    }

    public final void setPairArg(int argIndex, String c, String p, String a) {
        if (checkArgType(argIndex, 2))
            ((AppArg)args.get(argIndex)).setValues(c, p, a);
    }

    public final void setBoolArg(int argIndex, boolean newVal) {
        if (checkArgType(argIndex, 3))
            ((BoolArg)args.get(argIndex)).setValue(newVal);
    }

    public final void setTimestamp(long newVal) { timestamp = newVal; }

    public final void initMenu(Context c, ListItemStyle itemStyle) {
        // A new helper replaces any earlier one. Existing items are pushed into it; otherwise
        // menuItems takes the helper's item list.
        menuHelper = new ListElement(c, itemStyle);

        if (hasMenuItems())
            menuHelper.setItems(menuItems);
        else
            menuItems = menuHelper.getItems(); // pick up new items
    }

    public final void collectPackages(PackageManager manager, TaskerDataStore collector, String taskName) {
        String sceneName = getSceneName();
        int argIndex = 0;
        // The running argIndex tells each arg which spec option it is.
        for (Object arg : args) {
            ((BaseArg) arg).collectPackages(manager, collector, code, argIndex, sceneName, taskName);
            argIndex++;
        }

        if (hasMenuItems())
            for (Object menuItem1 : menuItems) {
                ListItem listItem = (ListItem) menuItem1;
                listItem.validate(manager, collector);
            }
    }

    public final void setLabel(String newVal) {
        // Empty text is normalised to null, so hasLabel and serialize treat it as absent.
        if (TextUtils.isEmpty(newVal))
            label = null;
        else
            label = newVal;
    }

    public final void setCondition(String newLhs, String newRhs) {
        // The operator is left unchanged.
        lhs = newLhs;
        rhs = newRhs;
    }

    public final void setOn(boolean newVal) { on = newVal; }

    public final void findVariables(boolean mode, Set names, boolean deep, boolean strict, boolean withPluginKeys) {
        // mode is passed through to each collectOrClear call, so the same walk serves both
        // collecting and clearing names.
        TaskerVariables.collectOrClearFromParams(this, mode, names, deep, strict);

        // Code 129 also scans the raw text of string arg 0.
        if (code == 129)
            TaskerVariables.collectOrClear(getStringArg(0).getValue(), mode, names, deep, strict);

        if (hasCondition()) {
            TaskerVariables.collectOrClear(lhs, mode, names, deep, strict);
            // rhs is skipped for unary operators, which have none.
            if (!StringUtil.isUnaryOp(op))
                TaskerVariables.collectOrClear(rhs, mode, names, deep, strict);
        }

        if (hasMenuItems())
            for (Object menuItem1 : menuItems) {
                ListItem listItem = (ListItem) menuItem1;
                listItem.applyTo(mode, names, deep, strict);
            }

        if (deep && withPluginKeys && ActionSpecs.isPluginAction(getCode())) {
            // With deep and withPluginKeys on, each key of bundle arg 0 that maps to a variable
            // name is added to names.
            String[] keys = (String[]) BundleHelper.getKeys(getBundleArg(0).getBundle());
            for (String key : keys) {
                String varName = PermissionUtil.getVariableForKey(getName(), key);
                if (varName != null)
                    names.add(varName);
            }
        }
    }

    public final boolean hasMissingRequirements(Context context) {
        // code 16 needs an active device admin
        if (context != null && code == 16 && !MyDeviceAdminReceiver.isActive(context))
            return true;

        for (Object arg : args) {
            if (((BaseArg) arg).isMissing())
                return true;
        }

        if (hasMenuItems()) {
            for (Object menuItem1 : menuItems) {
                if (((ListItem) menuItem1).isInvalid())
                    return true;
            }
        }

        return false;
    }

    public final boolean evaluateCondition(Context context, boolean option, int condOp, Bundle vars) {
        String rhsValue = null;
        boolean result;
        // Operator 0 is always true. Operators 9 and 10 test whether the lhs variable is defined,
        // passing "true" or "false" as the lhs text with a null rhs. Other operators substitute
        // variables into lhs, and into rhs when binary, in numeric mode when isNumericOp says so.
        if (condOp == 0)
            result = true;
        else {
            boolean numeric = StringUtil.isNumericOp(condOp);
            boolean hasRhs = !StringUtil.isUnaryOp(condOp);
            String lhsValue;
            if (condOp != 9 && condOp != 10) {
                if (condOp != 0) {
                    lhsValue = TaskerVariables.substituteVariables(context, lhs, numeric, vars);
                    if (hasRhs)
                        rhsValue = TaskerVariables.substituteVariables(context, rhs, numeric, vars);
                } else
                    lhsValue = null;
            } else
                lhsValue = String.valueOf(TaskerVariables.isVariableDefined(context, lhs, vars));
            result = StringUtil.evaluate(context.getResources(), option, condOp, lhsValue, rhsValue);
        }
        return result;
    }

    public final boolean conditionMatches(Context context, boolean option, Bundle vars) {
        // Evaluates the action's stored operator.
        return evaluateCondition(context, option, op, vars);
    }

    public final String getConditionText(Resources r) {
        // op indexes string array 84, so it must be within that array. A null lhs or rhs is
        // appended as the text "null".
        return new StringBuilder().append(lhs).append(" ").append(ResourceUtils.getStringArray(r, 84)[op])
                .append(StringUtil.isUnaryOp(op) ? "" : " " + rhs).toString();
    }

    public final String getArgName(Resources r, int argIndex) {
        return ActionSpecs.getOptionName(r, code, argIndex);
    }

    public final BaseArg getArg(int argIndex) {
        return (BaseArg) args.get(argIndex);
    }

    public final void setIntArgValue(int argIndex, int value) {
        // Writes an int into a bool arg (type 3) through setIntValue.
        if (checkArgType(argIndex, 3))
            ((BoolArg)args.get(argIndex)).setIntValue(value);
    }

    public final void setTag(String newVal) { tag = newVal; }

    public final void replaceVariable(String oldName, String totNewName) {
        int argIndex = 0;
        for (final Object arg : args) {
            // Only exact CommandArg instances are checked; subclasses are skipped. A value is
            // replaced only where the spec default for that index is "sname", the arg is set and
            // the value equals oldName. Menu items then do their own text replacement.
            if (arg.getClass() == CommandArg.class) {
                final CommandArg param = (CommandArg) arg;
                if (ActionSpecs.getOptionDefault(code, argIndex).equals("sname")) {
                    if (param.isSet() && param.getValue().equals(oldName))
                        param.setValue(totNewName);
                }
            }

            argIndex++;
        }

        if (menuItems != null)
            for (Object menuItem1 : menuItems) {
                ListItem listItem = (ListItem) menuItem1;
                listItem.replaceText(oldName, totNewName);
            }
    }

    public final void setMenuItems(List newVal) { menuItems = newVal; }

    public final void setSilent(boolean newVal) {
        silent = newVal;
    }

    @Override
    public final ComponentSpec getDataArg(int argIndex) {
        // Placeholder getters return new objects that are not stored in args, so writes to them
        // are lost. getIntArg's placeholder holds 1, getBoolArg's holds 0, and getStringArg's
        // holds an error text.
        return checkArgType(argIndex, 4) ? (ComponentSpec)(args.get(argIndex)) : new ComponentSpec();
    }

    public final boolean isChanged() { return changed; }

    @Override
    public final int getArgCount() { return args.size(); }

    @Override
    public final IntArg getIntArg(int argIndex) {
        return checkArgType(argIndex, 0) ? (IntArg)(args.get(argIndex)) : new IntArg(1);
    }

    public final int getCode() {
        // Still returns -1 after logging, so callers must handle it.
        if (code == -1)
            Logger.logError("Task", "getCode: request for unset code");
        return code;
    }

    public final BoolArg getBoolArg(int argIndex) {
        return checkArgType(argIndex, 3) ? (BoolArg)(args.get(argIndex)) : new BoolArg(0);
    }

    public final BundleArg getBundleArg(int argIndex) {
        return (checkArgType(argIndex, 5)) ? (BundleArg)(args.get(argIndex)) : new BundleArg();
    }

    @Override
    public final CommandArg getStringArg(int argIndex) {
        return checkArgType(argIndex, 1) ? ((CommandArg)(args.get(argIndex))) : (new CommandArg("error, see logs"));
    }

    public final AppArg getActivityArg(int argIndex) {
        return checkArgType(argIndex, 2) ? ((AppArg)(args.get(argIndex))) : (new AppArg("com.android.launcher", "com.android.launcher.Launcher", "Launcher"));
    }

    public final boolean hasCondition() { return op != 0; }

    public final String getName() {
        String name;
        if (ActionSpecs.isPluginAction(code)) {
            // A plugin action's name comes from string arg 2, falling back to the spec's display
            // name when that is empty.
            name = getStringArg(2).getValue();
            if (TextUtils.isEmpty(name))
                name = ActionSpecs.getActionDisplayName(code);
        } else
            name = ActionSpecs.getActionDisplayName(code);
        return name;
    }

    public final int getOp() { return op; }
    public final boolean isArgDisplayed(int argIndex) {
        // An arg counts as displayed only when its option kind is 1.
        return ActionSpecs.getOptionKind(code, argIndex) == 1;
    }
    @Override
    public final int getArgType(int argIndex) {
        return ActionSpecs.getOptionType(code, argIndex);
    }
    public final String getLhs() { return lhs; }

    @Override
    public final ConfigBundle serialize(int level) {
        // Writes only non-default values: lhs and rhs only with a condition, rhs only when
        // non-null, "se" only when silent is false, and "on" only when false. That matches the
        // defaults the bundle constructor applies, so a save and reload keeps the same values. The
        // spec writes the args last.
        ConfigBundle data = new ConfigBundle("Action", getVersion());

        data.putInt("code", code);

        if (op != 0) {
            data.putInt("op", op);
            data.putString("lhs", lhs);
            if (rhs != null)
                data.putString("rhs", rhs);
        }

        if (label != null)
            data.putString("label", label);

        if (!silent)
            data.putBoolean("se", silent);

        if (!on)
           data.putBoolean("on", false);

        if (hasMenuItems()) {
            ListElement.saveItems(menuItems, data, level);
        }

        ActionSpecs.getActionSpec(code).saveArgs(data, args, level);

        return data;
    }

    public final boolean hasLabel() { return label != null; }

    public final String getLabel() {
        // Logs a warning but still returns null.
        if (label == null)
            Logger.logWarn("Task", "getLabel: is not set");
        return label;
    }

    public final void setCounter(int newVal) { counter = newVal; }

    public final String getRhs() { return rhs; }

    public final boolean isArgEmpty(int argIndex) {
        // No type or range check; an index at or past args.size() throws.
        return ((BaseArg)(args.get(argIndex))).isMissing();
    }

    @Override
    public final Privacy getArgSource(int argIndex) {
        BaseArg arg = (BaseArg)(args.get(argIndex));
        Privacy mode = arg.getPrivacy();
        // An arg with Unset privacy uses the spec's privacy for that index.
        return (mode == Privacy.Unset)
                ? ActionSpecs.getPrivacy(code, argIndex) // fall back to the spec's mode
                : mode;
    }

    public final boolean isOn() { return on; }

    public final boolean isSilent() { return silent; }

    public final String getCodeName() { return ActionSpecs.getSpecName(getCode()); }

    public final boolean hasDisplayedArgs() {
        boolean foundDisplayed = false;
        // Starts at 1, so arg 0 never counts. Example: only arg 0 displayed gives false.
        for (int i = 1; i < getArgCount(); i++) {
            if (isArgDisplayed(i)) {
                foundDisplayed = true;
                break;
            }
        }
        return foundDisplayed;
    }

    public final long getTimestamp() { return timestamp; }

    public final int getCounter() { return counter; }

    public final boolean hasMenuItems() {
        return menuItems != null;
    }

    public final List getMenuItems() { return menuItems; }

    public final ListElement getMenuHelper() { return menuHelper; }

    public final boolean hasTag() { return tag != null; }

    public final String getTag() { return tag; }

}
