/*
 * Base activity for editing an element's arguments. It builds up to ten rows of argument widgets
 * from a bit mask, fills and reads those widgets, validates them, and launches pickers for files,
 * apps, scenes, image crops and variables. buildArgViews fills the per-row view arrays, so it must
 * run after initActivity has set the content view and before any helper that indexes those arrays.
 * pendingIndex records which row a launched picker belongs to; appendPath and takeApp later write
 * into that row. pendingIndex, editFlag, cancelFlag and varNames survive recreation:
 * onSaveInstanceState writes them, and initActivity reads them back.
 */
package net.ixletro.android.tasker;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The class registers itself as click listener on choose, variable and icon buttons, and as change
 * listener on seek bars. Its three SeekBar callbacks are empty, so moving a slider has no effect
 * unless a subclass overrides them.
 */
public abstract class HasArgsEdit extends MyActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener
{
    protected SharedPreferences prefs;
    /**
     * Per-row enabled flag, set by initTextArg and toggleArg. requestArgFocus, validateArg and
     * saveArgText act on a row only while its flag is true. There are ten slots, like the view
     * arrays, so an index of 10 or more throws.
     */
    protected boolean[] argEnabled = new boolean[10];
    /**
     * If a dialog is stored here, onSaveInstanceState cancels it and clears the field, so it is
     * not carried across recreation.
     */
    protected Dialog dialog = null;
    /**
     * Filled from the "dvn" entry of saved state or intent extras, or empty when that entry is
     * absent. showVarPicker hands it to TaskerVariables.getVariableNames, and it is saved back
     * under "dvn".
     */
    protected ArrayList varNames = null;
    protected Resources resources;
    /**
     * Output file that startCrop passes to the crop activity (request 3). A new file name is made
     * for each crop.
     */
    protected Uri cropUri;
    /**
     * Set once in initActivity from the package manager. While false, showPrivacyIcon does
     * nothing.
     */
    protected boolean privacyAvailable  = false;
    /**
     * editFlag and cancelFlag are only persisted here, under "efl" and "dcf". They are read back
     * in initActivity before super.onCreate runs.
     */
    protected boolean editFlag = false;
    /**
     * Row index a picker was started for, or -1 when none has been started. It is saved as "ean",
     * so a result that arrives after recreation still finds its row.
     */
    protected int pendingIndex = -1;
    protected boolean cancelFlag = false;

    // AppSelect picking an app argument's app.
    protected static final int REQ_APP = 8;

    /**
     * Only spaces are replaced, and this happens before lowercasing. With stem "action" and name
     * "Set Wallpaper" on a "/" separator, the result is "help/action_set_wallpaper.html".
     */
    static public String helpFileName(String stem, String artBestName)
    {
        return "help" + File.separator + stem + "_" + artBestName.replaceAll(" ", "_").toLowerCase() + ".html";
    }
    /**
     * Returns the edit text of the argument that has window focus, or null when nothing is focused
     * or the focus is outside the first eo.getArgCount() arguments.
     */
    protected final EditText getFocusedEditText(ElementOwner eo)
    {
        // Each row's edit text is compared with the focused view. Rows that were never given an
        // edit text hold null there and cannot match.
        final View focus = getWindow().getCurrentFocus();
        if (focus != null)
            for (int i = 0; i < eo.getArgCount(); i++)
                if (focus.equals(editTexts[i]))
                    return editTexts[i];
        return null;
    }

    /**
     * Per-row widget arrays indexed by argument number. An entry stays null when its bit was
     * absent from the mask given to buildArgViews, so helpers that touch an array assume the
     * matching bit was set.
     */
    protected LinearLayout[] layouts = new LinearLayout[10];
    protected ViewGroup[] frames = new ViewGroup[10];
    protected SeekBar[] seekBars = new SeekBar[10];
    protected TextView[] labels = new TextView[10];
     protected EditText[] editTexts = new EditText[10];
    protected TextView[] texts = new TextView[10];
    protected CheckBox[] checkBoxes = new CheckBox[10];
    protected Spinner[] spinners = new Spinner[10];

    protected MyRelativeLayout[] iconFrames = new MyRelativeLayout[10];
    protected ImageView[] icons = new ImageView[10];
    protected ImageView[] cropButtons = new ImageView[10];
    protected ImageView[] helpButtons = new ImageView[10];

    protected ImageButton[] plusButtons = new ImageButton[10];
    protected ImageButton[] minusButtons = new ImageButton[10];
    protected ImageView[] paramEdits = new ImageView[10];
    protected ImageView[] swapButtons = new ImageView[10];
    protected ImageView[] chooseButtons = new ImageView[10];
    protected ImageView[] varButtons = new ImageView[10];

    protected ImageView[] problemIcons = new ImageView[10];
    protected ImageView[] privacyButtons = new ImageView[10];

    /**
     * Empties the container and inflates one arglayout per argument. For each flag, the widget is
     * kept in its array or removed from the row. With typeMask 0x402, the edit text and choose
     * button are kept, and param edit, variable button, checkbox, spinner, seek bar, text, icon,
     * plus/minus, swap, help, problem and privacy views are all removed.
     */
    protected final void buildArgViews(int numArgs, int typeMask)
    {
        LinearLayout root = findViewById(R.id.arg_container);
        root.removeAllViews();

        LayoutInflater inflater = LayoutInflater.from(this);

        for (int i = 0; i < numArgs; i++)
        {
            LinearLayout argLayout = (LinearLayout) inflater.inflate(R.layout.arglayout, null);
            root.addView(argLayout);

            LinearLayout fieldLayout = argLayout.findViewById(R.id.second_layout);
            LinearLayout sliderLayout = argLayout.findViewById(R.id.slider_layout);

            // The frame is stored for every row regardless of the mask, because
            // updateArgVisibility always dereferences it.
            frames[i] = argLayout.findViewById(R.id.frame);

            if ((typeMask & 0x1000) == 0)
                TaskerUtils.removeChildView(fieldLayout, R.id.param_edit);
            else
                paramEdits[i] = argLayout.findViewById(R.id.param_edit);

            // The cell-near layout survives only on the first row, and only when 0x2000 is set.
            // Later rows always lose it.
            if ((typeMask & 0x2000) == 0 || i > 0)
                TaskerUtils.removeChildView(argLayout, R.id.cell_near_layout);

            if ((typeMask & 0x400) > 0)
            {
                chooseButtons[i] = argLayout.findViewById(R.id.choose);
                chooseButtons[i].setOnClickListener(this);
                chooseButtons[i].setContentDescription(ResourceUtils.getString(this, R.string.bl_choose));
            }
            else
                TaskerUtils.removeChildView(fieldLayout, R.id.choose);

            if ((typeMask & 0x800) > 0)
            {
                varButtons[i] = argLayout.findViewById(R.id.button_var);
                varButtons[i].setOnClickListener(this);
                varButtons[i].setContentDescription(ResourceUtils.getString(this, 861));
            }
            else
                TaskerUtils.removeChildView(fieldLayout, R.id.button_var);

            // Bits 2, 1 and 8 only store references. The edit text, inner layout and label views
            // are never removed, so every row still contains them even when the bit is clear.
            if ((typeMask & 2) > 0)
                editTexts[i] = argLayout.findViewById(R.id.edittext);

            if ((typeMask & 1) > 0)
                layouts[i] = argLayout.findViewById(R.id.layout);

            if ((typeMask & 0x4000) > 0)
                problemIcons[i] = argLayout.findViewById(R.id.problem_icon);
            else
                TaskerUtils.removeChildView(fieldLayout, R.id.problem_icon);

            if ((typeMask & 0x8000) > 0)
                privacyButtons[i] = argLayout.findViewById(R.id.privacy_button);
            else
                TaskerUtils.removeChildView(fieldLayout, R.id.privacy_button);

            if ((typeMask & 0x10000) > 0)
            {
                helpButtons[i] = argLayout.findViewById(R.id.help_button);
                helpButtons[i].setContentDescription(ResourceUtils.getString(this, R.string.help));
            }
            else
                TaskerUtils.removeChildView(fieldLayout, R.id.help_button);


            if ((typeMask & 0x20) > 0)
                checkBoxes[i] = argLayout.findViewById(R.id.checkbox);
            else
                TaskerUtils.removeChildView(fieldLayout, R.id.checkbox);

            // Unlike the other optional widgets, the spinner is removed from the row's frame
            // rather than from the field layout.
            if ((typeMask & 0x40) > 0)
                spinners[i] = argLayout.findViewById(R.id.spinner);
            else
                TaskerUtils.removeChildView(frames[i], R.id.spinner);

            if ((typeMask & 0x200) > 0)
            {
                texts[i] = argLayout.findViewById(R.id.text);

                // This dereferences editTexts[i], which is filled only by bit 2. Bit 0x200
                // therefore depends on bit 2 being present in the same mask.
                editTexts[i].setFocusable(true);
                editTexts[i].setFocusableInTouchMode(true);
            }
            else
                TaskerUtils.removeChildView(sliderLayout, R.id.text);

            if ((typeMask & 8) > 0)
                labels[i] = argLayout.findViewById(R.id.label);

            if ((typeMask & 0x80) > 0)
            {
                seekBars[i] = argLayout.findViewById(R.id.seeker);
                seekBars[i].setOnSeekBarChangeListener(this);
            }
            else
                TaskerUtils.removeChildView(sliderLayout, R.id.seeker);


            if ((typeMask & 4) > 0)
            {
                icons[i] = argLayout.findViewById(R.id.icon);
                icons[i].setOnClickListener(this);
                iconFrames[i] = argLayout.findViewById(R.id.icon_frame);

                // Icon rows get a grey 2-pixel line frame around the icon, drawn by
                // MyRelativeLayout.
                iconFrames[i].setFrame(true);
                iconFrames[i].setFrameColour(0xFFAAAAAA);
                iconFrames[i].setFrameStyle(ShapeStyle.Line);
                iconFrames[i].setFrameWidth(2);

                // The crop button is stored, but no listener is attached here.
                cropButtons[i] = argLayout.findViewById(R.id.button_crop);
            }
            else
            {
                TaskerUtils.removeChildView(fieldLayout, R.id.icon_frame);
                TaskerUtils.removeChildView(fieldLayout, R.id.button_crop);
            }


            if ((typeMask & 0x100) > 0)
            {
                plusButtons[i] = argLayout.findViewById(R.id.plus);
                plusButtons[i].setContentDescription(ResourceUtils.getString(this, 1883));

                minusButtons[i] = argLayout.findViewById(R.id.minus);
                minusButtons[i].setContentDescription(ResourceUtils.getString(this, 1218));
            }
            else
            {
                TaskerUtils.removeChildView(sliderLayout, R.id.plus);
                TaskerUtils.removeChildView(sliderLayout, R.id.minus);
            }


            if ((typeMask & 0x10) > 0)
            {
                swapButtons[i] = argLayout.findViewById(R.id.swap);
                // The switch description is formatted with an empty string as its argument.
                swapButtons[i].setContentDescription(ResourceUtils.getString(this, R.string.bl_switch_x, ""));
            }
            else
                TaskerUtils.removeChildView(fieldLayout, R.id.swap);
        }
    }
    protected final void selectFileByResId(int index, int arrayResId, int selection)
    {
        // Loads a string-array resource into row index's spinner, with the same out-of-range
        // fallback as setSpinnerOptions.
        setSpinnerOptions(index, ResourceUtils.getStringArray(this, arrayResId), selection);
    }

    protected final void startFileSelect(final int itemId,  FileType type,  final String purpose)
    {
        // Remembers the row so that appendPath can place the chosen path into it when request 7
        // returns.
        pendingIndex = itemId;
        File externalDir = Environment.getExternalStorageDirectory();
        // Browsing starts at the external storage root, or at a null start directory when that
        // root is unavailable.
        String startupDir = (externalDir == null ? null : externalDir.toString());
        startActivityForResult(
                FileSelect.build(null, startupDir, type, purpose, true, true),
                7);
    }

    protected final void showPrivacyIcon(int index, ElementOwner eo)
    {
        if (privacyAvailable)
        {
            // The icon is chosen by IconResolver from the row's argument source, and then the
            // button is made visible. When privacy is unavailable, the button keeps the visibility
            // it has in the layout.
            privacyButtons[index].setImageResource(IconResolver.iconFor(this, eo.getArgSource(index)));
            privacyButtons[index].setVisibility(View.VISIBLE);
        }
    }
    protected final void startSceneEdit(final int index, final Content scene,
                                        final int requestCode)
    {
        pendingIndex = index;
        Intent intent = new Intent(this, SceneEdit.class);
        // The scene is passed as serialized XML text under "sc" with flags 15. The result comes
        // back as request 2.
        intent.putExtra("sc", scene.toXml(0).toText(0));
        intent.putExtra("flags", 15);
        startActivityForResult(intent, 2);
    }

    /**
     * Opens AppSelect (request REQ_APP) on app argument index's app, when it has one.
     */
    protected final void startAppSelect(final int index, AppArg cur)
    {
        pendingIndex = index;
        Intent pick = new Intent(this, AppSelect.class);
        // A "ctx" extra holding a one-app context is added only when the argument already names a
        // package, so the picker opens on that app. Otherwise the picker starts without one.
        if (cur.hasPackage())
        {
            AppTaskerContext app = new AppTaskerContext();
            app.addApp(cur.getPackageName(), cur.getActivityClass(), cur.getLabel());
            pick.putExtra("ctx", Action.packContext(app, 0).toText(0));
        }
        startActivityForResult(pick, REQ_APP);
    }

    /**
     * Sets arg to the newest app of AppSelect's answer and shows it on argument pendingIndex.
     */
    protected final void takeApp(Intent data, AppArg arg)
    {
        // The returned context is read from the "ctx" text, and the last app in it is the one
        // taken.
        AppTaskerContext app = (AppTaskerContext)Action.unpackContext(new ConfigBundle(data.getStringExtra("ctx")));
        int last = app.getAppCount() - 1;
        arg.setValues(app.getPackageNameAt(last), app.getClassNameAt(last), app.getLabelAt(last));
        // This relies on pendingIndex still holding the row saved by startAppSelect.
        showApp(pendingIndex, arg);
    }

    /** App argument i's chooser shows its app's icon once it has one. */
    protected final void showApp(int i, AppArg arg)
    {
        // When there is no package, or no icon can be loaded, the chooser keeps whatever image it
        // already showed.
        Drawable d = arg.hasPackage() ? arg.getIcon(getPackageManager()) : null;
        if (d != null)
            chooseButtons[i].setImageDrawable(d);
    }

    protected final void showSelectDialog(final int origin, final boolean longRun)
    {
        // With an empty passive store a toast is shown and no dialog opens. Otherwise every entry
        // of getAll is listed, and DialogHandler receives the choice together with origin and
        // longRun.
        if (getVarStore().getAll().size() == 0)
            TaskerUtils.showToast(this, 199);
        else
        {
            RadioDialogFragment r = RadioDialogFragment.newInstance(
                    this, new DialogHandler(this, longRun, origin), 387);

            r.setItemTitles(getVarStore().getAll());
            r.show3(this);
        }
    }

    protected final void showVarPicker(final int origin, final boolean longRun, final ElementOwner eo, Handler handler)
    {
        // Origin 1257 turns on condition mode. That flag goes to ChoiceHandler and makes extra
        // labels get collected with the true flag.
        final boolean forCondition = (origin == 1257);

        RadioDialogFragment r = RadioDialogFragment.newInstance(
                this,
                handler == null ? new ChoiceHandler(this, forCondition, eo, longRun, origin) : handler,
                origin);

        ArrayList<String> eligibleVars = TaskerVariables.getVariableNames(this, varNames);

        // "boo" stores how many leading list entries come from the eligible variable names.
        r.getArguments().putInt("boo", eligibleVars.size());

        // Set list title and bg colours
        ArrayList<String> itemTitles = new ArrayList<>();
        itemTitles.addAll(eligibleVars);

        ArrayList<String> existingVarTitles = new ArrayList<>();
        List<Integer> inaccessibleVarTypes = new ArrayList<>();

        // For origin 1082, the extra labels are appended after the eligible names, and each row
        // gets a colour. With 3 names and 2 inaccessible types, entries 0 to 2 use the primary
        // text colour, and entries 3 and 4 are red unless their built-in variable is available.
        if (origin == 1082)
        {
            TaskerVariables.collectVariableLabels(this, existingVarTitles, inaccessibleVarTypes, false);

            int numExisting = itemTitles.size();

            final int textColour = ThemeUtils.resolveColor(this, android.R.attr.textColorPrimary);
            final int need = ThemeUtils.resolveColor(this, R.attr.colourRed);

            int[] colours = new int[numExisting + inaccessibleVarTypes.size()];

            for (int i = 0; i < numExisting; i++)
                colours[i] = textColour;

            for (int i = 0; i < inaccessibleVarTypes.size(); i++)
                colours[i + numExisting] = TaskerVariables.isBuiltInAvailable(this, inaccessibleVarTypes.get(i)) ? textColour : need;

            itemTitles.addAll(existingVarTitles);
            r.setColors(colours);
        }
        else if (forCondition)
        {
            TaskerVariables.collectVariableLabels(this, existingVarTitles, inaccessibleVarTypes, true);
            itemTitles.addAll(existingVarTitles);
        }

        r.setItemTitles(itemTitles);
        r.show3(this);
    }
    protected final void setSpinnerOptions(int index, String[] options, int index2)
    {
        ArrayAdapter<String> adapter = TaskerUtils.createSpinnerAdapter(this, options);

        spinners[index].setAdapter(adapter);

        // A selection past the end falls back to the first option. For example, with 3 options,
        // index2 5 selects 0. The selection is applied with animation.
        if (index2 >= options.length)
            index2 = 0;

        spinners[index].setSelection(index2, true);
    }

    /**
     * Returns the "cache/image" directory under the app's base directory. It returns null, and
     * logs a warning when the base is missing, whenever either step fails.
     */
    private File getImageCacheDir()
    {
        File sdCardRoot = TaskerUtils.getTaskerDir();
        File cacheSubDir = null;

        if (sdCardRoot == null)
            Logger.logWarn("MyBitmap", "failed to get SD dir");
        else
        {
            cacheSubDir = new File(sdCardRoot, "cache/image");
            if (!TaskerUtils.mkdirIfNeeded(cacheSubDir, true))
                cacheSubDir = null;
        }
        return cacheSubDir;
    }

    protected final void startCrop(Uri source)
    {
        File cacheDir = getImageCacheDir();

        // Creation is tried again here, so the crop runs only when the directory exists or can be
        // made.
        if (cacheDir == null || (!cacheDir.exists() && !cacheDir.mkdirs()))
            Logger.logWarn("HasArgsEdit", " failed mkdir");
        else
        {
            // The output file gets a random numeric suffix, so consecutive crops do not overwrite
            // each other's file.
            cropUri = Uri.fromFile(new File(cacheDir,
                    "crop." + Integer.toString(Math.abs(new Random().nextInt()))));

            try
            {
                final Intent intent = new Intent("com.android.camera.action.CROP");
                intent.setDataAndType(source, "image/*");
                // Requests a square crop (aspect 1:1) without face detection, written to cropUri.
                // The result comes back as request 3.
                intent.putExtra("crop", "true");
                intent.putExtra("aspectX", 1);
                intent.putExtra("aspectY", 1);
                intent.putExtra("noFaceDetection", true);
                intent.putExtra("output", cropUri);
                startActivityForResult(intent, 3);
            }
            catch (Exception e)
            {
                // startActivityForResult throws when no activity handles the crop action. That
                // case is reported with an error message instead of failing.
                TaskerUtils.showErrorResource(this, 1319);
            }
        }
    }

    public final void initActivity(Bundle savedInstanceState, int layoutId)
    {
        // Saved fields are restored before super.onCreate, so they are already in place for
        // anything the base creation triggers.
        if (savedInstanceState != null)
        {
            if (savedInstanceState.containsKey("ean"))
                pendingIndex = savedInstanceState.getInt("ean");
            if (savedInstanceState.containsKey("efl"))
                editFlag = savedInstanceState.getBoolean("efl");
            if (savedInstanceState.containsKey("dcf"))
                cancelFlag = savedInstanceState.getBoolean("dcf");
        }

        super.onCreate(savedInstanceState);
        // Result code 0 is RESULT_CANCELED, so leaving without an explicit result reports a
        // cancel.
        setResult(0, null);

        prefs = TaskerUtils.getPrefs(this);

        privacyAvailable = IconResolver.isPrivacyAvailable(getPackageManager());

        Intent intent;
        if (savedInstanceState != null)
            intent = null;
        else
            intent = getIntent();

        // After recreation, varNames comes from saved state. On first start it comes from the
        // intent extras. Missing extras leave varNames empty.
        Bundle data = savedInstanceState != null ? savedInstanceState : intent.getExtras();

        if (data != null && data.containsKey("dvn"))
            varNames = data.getStringArrayList("dvn");
        else
            varNames = new ArrayList<>();

        this.resources = getResources();

        // The layout has to be set before buildArgViews looks up arg_container.
        setContentView(layoutId);
        Task.setup(this, true);
    }

    protected final void showVarPickerFor(Handler handler, TaskerDataStore store)
    {
        // Tasks are listed in alphabetical order. An empty list shows a toast instead of a dialog.
        // Otherwise the names are filtered through the passive store and shown with their icons.
        ArrayList<String> tasks = store.getTasksFor(-2, ListFilter.Alpha);
        if (tasks.size() == 0)
            TaskerUtils.showToast(this, 382);
        else
            RadioDialogFragment.newInstance(this, handler, 735)
                    .setItemsWithIcons(getVarStore().filterItems(tasks), getVarStore().getTaskIcons(tasks))
                    .show3(this);
    }
    protected final void setTouchListener(View v)
    {
        // Each call attaches a fresh TouchListener tied to this activity.
        v.setOnTouchListener(new TouchListener(this));
    }
    public final void setItemSelectedListener(AdapterView.OnItemSelectedListener listener, int numHasArgs)
    {
        // From API 16 on, listener setup is posted to the UI queue through spinners[0], and
        // ItemSelectedPost runs it later. Older versions attach the listener directly to the first
        // numHasArgs spinners. In both paths, spinners[0] must exist.
        if (TaskerUtils.getSdkVersion() >= 16)
            spinners[0].post(new ItemSelectedPost(this, numHasArgs, listener));
        else
            for (int i = 0; i < numHasArgs; i++)
                spinners[i].setOnItemSelectedListener(listener);
    }

    protected final void showOffscreenScene(TaskerDataStore store, final int measuredLengthPx, Content ds)
    {
        // The scene's views are rebuilt from scratch, fitted within 2000 by 2000, created,
        // attached and updated before any window is involved.
        ds.clearViews();
        ds.setOrientationDesired(TaskerUtils.getOrientation(this));
        ds.createParentLayout(this);

        ((MyRelativeLayout) ds.getParentLayout()).setOnLayoutCallback(new LayoutCallback(this, ds, measuredLengthPx));

        ds.fitIfLarger(2000, 2000);
        ds.fitToContainer(2000, 2000, false);

        ds.createElementDisplays(this, 16);

        ds.attachElementsToParent();
        ds.updateElements();
        ds.prepareElementDisplays(this, store, 16);

        final WindowManager.LayoutParams wmLayoutParams = new WindowManager.LayoutParams(
                ds.getWidth(),
                ds.getHeight(),

                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,

                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);

        // The parent is sized to the scene, placed at the bottom right, made non-focusable and
        // translucent, and kept invisible.
        wmLayoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;

        ds.getParentLayout().setVisibility(View.INVISIBLE);

        final WindowManager windowManager = getWindow().getWindowManager();
        // The view is added to the window manager and removed again straight away.
        windowManager.addView(ds.getParentLayout(), wmLayoutParams);
        windowManager.removeView(ds.getParentLayout());
    }

    protected final void requestArgFocus(ElementOwner eo,  int i,  String existingText)
    {
        // Disabled rows are left alone. Type-4 rows also get any given text with the cursor at its
        // end. Each branch shows a different LockCounter message before the row takes focus.
        if (argEnabled[i])
        {
            if (eo.getArgType(i) == 4)
            {
                if (existingText != null)
                    TaskerUtils.setTextAndMoveCursor(editTexts[i], existingText);

                LockCounter.maybeShow(this, 1437);
            }
            else
                LockCounter.maybeShow(this, 913);

            editTexts[i].requestFocus();
        }
    }

    protected final void fillEditText(IntArg intArg,
            int index)
    {
        // Single-line text without suggestions. An unset argument shows "%" so the user can start
        // typing a variable name, and the cursor ends up after the text.
        editTexts[index].setLines(1);

        editTexts[index].setInputType(
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        if (intArg.isSet())
            editTexts[index].setText(intArg.getText());
        else
            editTexts[index].setText("%");

        TaskerUtils.moveCursorToEnd(editTexts[index]);
    }

    protected final boolean validateArg(final int index,
            final String label)
    {
        // Disabled rows always pass. An empty enabled row fails with error 660. Text that is an
        // indexed reference but not a valid list reference fails with error 1596. The return value
        // of showErrorResource becomes the result.
        boolean ok = true;

        final String s = TaskerUtils.getTrimmedText(editTexts[index]);

        if (argEnabled[index])
        {
            if (s.length() == 0)
                ok = TaskerUtils.showErrorResource(this,
                        660, label);
            else
                if (TaskerVariables.isIndexedRef(s) && !TaskerVariables.isValidListRef(s))
                    ok = TaskerUtils.showErrorResource(this, 1596, label);
        }

        return ok;
    }

    public final boolean validateArgs(Context context, ElementDefinition ea)
    {
        boolean ok = false;

        // Only arguments of type 0 or 1 with an empty name and an empty edit text fail. The loop
        // returns at the first failure, so only that argument is reported. For example, if
        // argument 1 fails, argument 2 is never checked.
        for (int i = 0; i < ea.getCount(); i++)
        {
            final String aux = ea.getName(i);
            if (((ea.getType(i) == 1) ||
                    (ea.getType(i) == 0)) &&
                    TextUtils.isEmpty(aux) &&
                    TaskerUtils.getTrimmedText(editTexts[i]).length() == 0)
            {
                TaskerUtils.showErrorResource(this,
                        660,
                        ResourceUtils.getString(context, ea.getLabelId(i)));

                return ok;
            }
        }

        ok = true;
        return ok;
    }

    public final boolean buildOptionsMenu(Menu menu, int layoutResId, int manualResId)
    {
        super.onCreateOptionsMenu(menu);

        // Menu item ids used here are 3, 4 and 5. Item 5 is added only when manualResId is not -1.
        Task.addMenu(this, 6, menu);

        if (manualResId != -1)
            menu.add(0, 5, 0, ResourceUtils.getString(this, manualResId));

        menu.add(0, 4, 0, ResourceUtils.getString(this, 1273));
        menu.add(0, 3, 0, ResourceUtils.getString(this, 288));

        return true;
    }

    public final boolean handleMenuItem(MenuItem menuItem, final String manualFileName, final String helpHtmlName)
    {
        // Id 4 opens the help page and 5 the manual file. Every other id, including 3 and any item
        // added by Task.addMenu, opens index.html. Every id is reported as handled.
        switch (menuItem.getItemId())
        {
            case 4:
                HTMLView.show(this, helpHtmlName, -1, HTMLViewStyle.Inform);
                break;

            case 5:
                HTMLView.showFile(this, manualFileName);
                break;

            default:
                HTMLView.showFile(this, "index.html");
                break;
        }

        return true;
    }

    protected final boolean drawIconArg(ElementOwner eo, int index)
    {
        final ComponentSpec compSpec = eo.getDataArg(index);

        // A null data argument, or one that is not set, is drawn fully opaque. A set one is drawn
        // at half opacity.
        return drawIconArgAlpha(eo, index, (compSpec != null && compSpec.isSet()) ? 0.5F : 1.0F);
    }

    protected final boolean drawIconArgAlpha(ElementOwner eo, int index, float alpha)
    {
        boolean ok = true;
        ComponentSpec spec = eo.getDataArg(index);

        try
        {
            // The spec's own 128-pixel drawable is used when the spec exists and isSet is false.
            // In every other case the theme's default icon is used.
            boolean hasCustomIcon = (spec != null && !spec.isSet());

            final Drawable iconDrawable = (hasCustomIcon ? spec.getDrawable(this, 128, 128) : ThemeUtils.resolveDrawable(this, R.attr.iconIcon));

            if (iconDrawable != null)
            {
                final ImageView iv = icons[index];

                final int paramSize = getResources().getDimensionPixelSize(R.dimen.ib_size);

                RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                        TaskerUtils.scaleToDensity(paramSize), TaskerUtils.scaleToDensity(paramSize));

                // Icons at least 128 wide, or more than 128 high, get a density-scaled 128 square;
                // others keep the ib_size square. For example, a 128x64 icon gets 128, while a
                // 64x128 icon keeps ib_size.
                boolean tooBig = (iconDrawable.getIntrinsicWidth() >= 128 ||
                        iconDrawable.getIntrinsicHeight() > 128);

                if (tooBig)
                {
                    rlp.height = TaskerUtils.scaleToDensity(128);
                    rlp.width = rlp.height;
                }

                rlp.addRule(RelativeLayout.CENTER_IN_PARENT);

                iv.setLayoutParams(rlp);

                icons[index].setImageDrawable(iconDrawable);
                icons[index].setAlpha(alpha);

                // A tinted dark icon on a dark theme gets the header colour behind it so it stays
                // visible. Otherwise any background is cleared.
                if (hasCustomIcon && spec.isTinted() && ThemeUtils.isDarkColour(spec.getColourValue()) && ThemeUtils.isDarkTheme(this))
                    icons[index].setBackgroundColor(ThemeUtils.resolveColor(this, R.attr.colourHeader));
                else
                    icons[index].setBackgroundColor(0);
            }
            else
                ok = false;
        }
        catch (Exception e)
        {
            Logger.logErrorWithCause("HasArgsEdit", "drawIconArg: failed to load parameter icon", e);
            ok = false;
        }

        // When drawing fails, the spec's Uri text is written into the row's text view instead.
        if (!ok)
        {
            final Uri resourceUri = spec.getUri(this);
            if (resourceUri != null)
                texts[index].setText(resourceUri.toString());
        }

        return ok;
    }

    protected final boolean initTextArg(ComponentSpec spec,
            final int index)
    {
        boolean ok = true;

        // A required spec forces its row on. A row that stays disabled is left untouched and
        // reports false.
        if (spec.isRequired())
            argEnabled[index] = true;

        if (argEnabled[index])
        {
            editTexts[index].setLines(1);

            editTexts[index].setInputType(
                    InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

            final String value = spec.getText();
            // Empty or null text is shown as "%", matching fillEditText.
            if (TextUtils.isEmpty(value))
                editTexts[index].setText("%");
            else
                editTexts[index].setText(value);

            TaskerUtils.moveCursorToEnd(editTexts[index]);
        }
        else
            ok = false;

        return ok;
    }

    protected final String toggleArg(ElementOwner eo, final int index)
    {
        // Enabling an unset type-4 argument returns its Uri as text. Disabling a type-4 argument
        // clears both the edit text and the data argument. Every other case returns null.
        argEnabled[index] = !argEnabled[index] ;

        String uriString = null;

        if (argEnabled[index])
        {
            if ((eo.getArgType(index) == 4) &&
                    !eo.getDataArg(index).isSet())
            {
                final Uri resourceUri = eo.getDataArg(index).getUri(this);
                if (resourceUri != null)
                    uriString = resourceUri.toString();
            }
        }
        else
        {
            if (eo.getArgType(index) == 4)
            {
                editTexts[index].setText("");
                eo.getDataArg(index).clear();
            }
        }

        return uriString;
    }

    public TaskerDataStore getVarStore()
    {
        // Dialogs in this class take their variable and task data from this passive store.
        return TaskerData.getPassiveStore(this);
    }

    public final void updateArgVisibility(int index)
    {
        // Null widgets count as hidden. The row's frame collapses to GONE when none of seek bar,
        // edit text, spinner or text is visible.
        boolean visible = ((seekBars[index] != null && seekBars[index].getVisibility() == View.VISIBLE) ||
                (editTexts[index] != null && editTexts[index].getVisibility() == View.VISIBLE) ||
                (spinners[index] != null && spinners[index].getVisibility() == View.VISIBLE) ||
                (texts[index] != null && texts[index].getVisibility() == View.VISIBLE));
        frames[index].setVisibility(visible ? View.VISIBLE : View.GONE);
    }
    protected final void setArgMaxLines(int index, int maxLines)
    {
        // Values of 1 and 2 are kept as they are. Anything above 2 becomes 999, so for example 3
        // lets the text grow to 999 lines.
        editTexts[index].setMaxLines(maxLines > 2 ? 999 : maxLines);
    }

    public final void setHelpButtons(Context context, ElementDefinition ea)
    {
        // Every argument row needs a help button here, so the mask given to buildArgViews must
        // have included 0x10000. Rows without a help id get a hidden button.
        for (int i = 0; i < ea.getCount(); i++)
        {
            if (ea.getHelpId(i) != -1)
            {
                final int titleLabelId = ea.getLabelId(i);
                final int titleHelpId  = ea.getHelpId(i);

                helpButtons[i].setVisibility(View.VISIBLE);
                helpButtons[i].setOnClickListener(new HelpClickListener(this, context, titleLabelId, titleHelpId));
            }
            else
                helpButtons[i].setVisibility(View.GONE);
        }
    }
    protected final void appendPath(String path, String fileType)
    {
        final EditText localEdit = editTexts[pendingIndex];

        final File f = new File(path);
        // The row's text is replaced, not added to, with the path after stripExternalStorage.
        TaskerUtils.setTextAndMoveCursor(localEdit, TaskerUtils.stripExternalStorage(path));

        // For type "f", a path that names an existing directory gets a trailing separator, with
        // the cursor moved after it.
        if (fileType.equals("f"))
        {
            if (f.isDirectory())
            {
                localEdit.append(File.separator);
                TaskerUtils.moveCursorToEnd(localEdit);
            }
        }
    }

    protected final int getSpinnerSelection(int index)
    {
        return spinners[index].getSelectedItemPosition();
    }

    protected final void saveArgText(ElementOwner eo, int index)
    {
        // Only enabled rows are written back into their data argument, as trimmed text.
        if (argEnabled[index])
            eo.getDataArg(index).setValue(TaskerUtils.getTrimmedText(editTexts[index]));
    }

    protected final void showFileOptions(final int index)
    {
        // Shows all choices from ChoiceSets.ALL sorted. The pick goes to ClickHandler with code 5.
        RadioDialogFragment
                .newInstance(this, new ClickHandler(this, 5), 1681)
                .setSortedItems(ChoiceSets.ALL)
                .show3(this);
    }

    protected final void saveAltText(ElementOwner eo, int index)
    {
        // Unlike saveArgText, this writes whether or not the row is enabled, and it goes to the
        // string argument.
        eo.getStringArg(index).setValue(TaskerUtils.getTrimmedText(editTexts[index]));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
    }

    protected final boolean isSettingEnabled()
    {
        // Reads the enabled setting from the preferences loaded in initActivity.
        return Settings.isEnabled(prefs);
    }

    @Override
    public void onDestroy()
    {
        // Views and preferences are released after the base teardown. Any helper called after this
        // point finds null arrays.
        super.onDestroy();

        prefs = null;
        dialog = null;
        varNames = null;
        resources = null;

        layouts = null;
        frames = null;
        seekBars = null;
        labels = null;
        editTexts = null;
        texts = null;
        checkBoxes = null;
        spinners = null;

        iconFrames = null;
        icons = null;
        cropButtons = null;
        helpButtons = null;

        plusButtons = null;
        minusButtons = null;
        swapButtons = null;
        chooseButtons = null;
        varButtons = null;

        problemIcons = null;
        privacyButtons = null;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState)
    {
        // saved state is read in initActivity instead
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        outState.putInt("ean", pendingIndex);
        outState.putBoolean("efl", editFlag);
        outState.putBoolean("dcf", cancelFlag);
        outState.putStringArrayList("dvn", varNames);

        // An open dialog is cancelled and forgotten once its state is saved, so it is not left
        // showing across recreation.
        if (dialog != null)
        {
            dialog.cancel();
            dialog = null;
        }
    }
}
