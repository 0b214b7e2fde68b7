package net.ixletro.android.tasker;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.FutureTask;

/**
 * The scene host: keeps the scenes that tasks created, shows each through Content's display
 * pipeline as an overlay window, a dialog or a SceneActivity (per its display type), and runs the
 * task of each element event through ExecuteService. Scene actions (group 102) and the actions
 * shown through built-in scenes (Popup, Menu, Popup Task Buttons, HTML Popup, Variable Query) and
 * Flash come here from ExecuteService. All view work runs on the main thread.
 */
public final class SceneHost implements SceneCallback
{
    // scenes created by name, shown or not
    private static final Map<String, Content> scenes = new HashMap<String, Content>();
    // what shows each shown scene: its overlay View, Dialog or SceneActivity
    private static final Map<String, Object> shownIn = new HashMap<String, Object>();
    // the action that showed a built-in scene, whose code answers its events
    private static final Map<String, TaskAction> builtIn = new HashMap<String, TaskAction>();

    private final Context context;

    private SceneHost(Context context)
    {
        // The application context is kept, so a host never holds an activity.
        this.context = context.getApplicationContext();
    }

    /** The scene created under name, or null. */
    public static synchronized Content getScene(String name)
    {
        return scenes.get(name);
    }

    public static synchronized boolean isShown(String name)
    {
        return shownIn.containsKey(name);
    }

    /** Keeps scene under its name, so that show, hide and the element actions find it. */
    public static synchronized void create(Content scene)
    {
        scenes.put(scene.getName(), scene);
    }

    /**
     * Creates the scene if needed and shows it as type shows: an overlay window, a dialog, or a
     * SceneActivity for the activity types. Call on the main thread.
     */
    public static void show(Context context, final Content scene, ElementListener type)
    {
        String name = scene.getName();
        // A scene already shown is left as it is, even if another display type is asked for.
        if (isShown(name))
            return;
        // This replaces any scene kept under the same name.
        create(scene);
        context = context.getApplicationContext();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        scene.setDisplayType(type);
        scene.setOrientationDesired(context.getResources().getConfiguration().orientation);
        ViewGroup parent = scene.createParentLayout(context);
        // Fitting happens before the overlay size is read from getWidth and getHeight.
        scene.fitIfLarger(dm.widthPixels, dm.heightPixels);
        scene.fitToContainer(dm.widthPixels, dm.heightPixels, false);
        scene.createElementDisplays(context, 0);
        scene.prepareElementDisplays(context, null, 0);
        scene.attachElementsToParent();
        scene.setCallback(new SceneHost(context));
        Object shower;
        if (Content.isOverlayType(type)) {
            // Only the plain Overlay type is left unfocusable; the other overlay types take focus
            // and keys.
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams(scene.getWidth(), scene.getHeight(),
                overlayType(),
                type == ElementListener.Overlay ? WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE : 0, PixelFormat.TRANSLUCENT);
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).addView(parent, lp);
            shower = parent;
        }
        else if (Content.isFullWindowType(type)) {
            // Starting an activity from the application context needs FLAG_ACTIVITY_NEW_TASK.
            context.startActivity(new Intent(context, SceneActivity.class).putExtra(SceneActivity.EXTRA_NAME, name)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            // The class holds the entry until attach puts the activity in its place. If the scene
            // is hidden before that, nothing is finished, and attach then records nothing.
            shower = SceneActivity.class;
        }
        else {
            Dialog dialog = new Dialog(context);
            // The dialog has the application context and no activity window, so it takes the
            // over-other-apps window type.
            dialog.getWindow().setType(overlayType());
            // Blur behind gets the same dim as dim behind.
            if (type == ElementListener.DialogDimBehind || type == ElementListener.DialogBlurBehind)
                dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            dialog.setContentView(parent);
            // a key goes to the scene's Key event first
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                public boolean onKey(DialogInterface d, int keyCode, KeyEvent event)
                {
                    // Key-up, and keys the scene does not handle, return false and get the
                    // dialog's default handling.
                    return event.getAction() == KeyEvent.ACTION_DOWN && scene.handleKeyEvent(event);
                }
            });
            dialog.show();
            shower = dialog;
        }
        // The scene is recorded as shown only after its window exists. If addView or show throws,
        // it stays created but not shown.
        synchronized (SceneHost.class) {
            shownIn.put(name, shower);
        }
        scene.setVisible(true);
        scene.requestFocus(context);
    }

    /** The window type of a window over other apps on this Android version. */
    private static int overlayType()
    {
        // From API 26, a window over other apps must use TYPE_APPLICATION_OVERLAY.
        return Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
    }

    /** SceneActivity, once created, takes the scene's views. */
    static synchronized void attach(String name, Activity activity)
    {
        // Only an existing entry is replaced, so a scene hidden before its activity attached stays
        // hidden.
        if (shownIn.containsKey(name))
            shownIn.put(name, activity);
    }

    /** Takes the scene off the screen; it stays created. Call on the main thread. */
    public static void hide(Context context, String name)
    {
        Content scene;
        Object shower;
        synchronized (SceneHost.class) {
            scene = scenes.get(name);
            shower = shownIn.remove(name);
        }
        // Hiding an unknown or unshown name does nothing.
        if (scene == null || shower == null)
            return;
        if (shower instanceof View)
            ((WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).removeView((View) shower);
        else if (shower instanceof Dialog)
            ((Dialog) shower).dismiss();
        else if (shower instanceof Activity)
            ((Activity) shower).finish();
        // This detaches the parent from a dialog or activity content view, because a View that
        // still has a parent cannot be added again on the next show.
        ViewGroup parent = scene.getParentLayout();
        if (parent != null && parent.getParent() instanceof ViewGroup)
            ((ViewGroup) parent.getParent()).removeView(parent);
        scene.setVisible(false);
    }

    /** Hides the scene and forgets it. Call on the main thread. */
    public static void destroy(Context context, String name)
    {
        // Hiding comes first, so the views are off screen before clearViews.
        hide(context, name);
        Content scene;
        synchronized (SceneHost.class) {
            scene = scenes.remove(name);
            // Once this entry is gone, a scene recreated under the name runs element tasks instead
            // of the built-in handling.
            builtIn.remove(name);
        }
        if (scene != null) {
            scene.clearViews();
            scene.onDestroy(context);
        }
    }

    /** An element's event: a built-in scene answers it, any other runs the element's task. */
    @Override
    public void onSceneEvent(Content scene, EventType eventType, int taskId, TaskAction[] actions, ArrayList params)
    {
        // Vars are copied, so event params never change the scene's own vars. A param overwrites a
        // scene var of the same name.
        Bundle vars = new Bundle(scene.getVars());
        for (Object o : params)
            Task2.putString(vars, ((EventParam) o).name, ((EventParam) o).value);
        TaskAction shownBy;
        synchronized (SceneHost.class) {
            shownBy = builtIn.get(scene.getName());
        }
        TaskAction[] run = actions;
        String name = scene.getName();
        // Built-in handling applies only while a built-in action's entry exists. For other scenes,
        // -936 runs the given actions.
        if (taskId == -936 && shownBy != null) {
            switch (shownBy.getCode()) {
            case 550:
            case 941:
                run = Content.handleTextClickEvent(scene, eventType, params);
                break;
            case 551:
                run = Content.handleMenuEvent(scene, eventType, params, actions);
                break;
            case 552:
                run = Content.handleButtonEvent(scene, eventType, params);
                break;
            case 595:
                run = Content.handleTextEntryEvent(scene, eventType, params);
                // an accepted query stores the text in the action's variable
                if (scene.hasVar("%value"))
                    TaskerVariables.storeVariable(context, shownBy.getStringArg(1).getValue(), scene.getVariable("%value"));
                break;
            }
            // Vars are read again because the handlers can set scene vars such as %value.
            vars = new Bundle(scene.getVars());
        }
        else if (taskId >= 0) {
            TaskerData data = TaskerData.getActive(context);
            Task2 task = data == null ? null : data.getTaskById(taskId);
            if (task != null) {
                // The task is copied so the run cannot change the stored task. If the task is
                // missing, the given actions run under the scene's name.
                run = TaskAction.toArray(task.copy().getActions());
                name = task.getName();
            }
        }
        // A null or empty list runs nothing.
        if (run != null && run.length > 0)
            ExecuteService.execute(context, run, scene.getDisplayIndex(), true, vars, name);
    }

    /** Runs r on the main thread and waits for it; an exception it throws is thrown here. */
    private static void onMain(final Runnable r) throws Exception
    {
        // Posting from the main thread and then waiting would block forever, so the runnable runs
        // in place.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
            return;
        }
        FutureTask<Void> f = new FutureTask<Void>(r, null);
        new Handler(Looper.getMainLooper()).post(f);
        try {
            f.get();
        } catch (java.util.concurrent.ExecutionException e) {
            // The runnable's own exception is rethrown. An Error cause stays wrapped in the
            // ExecutionException.
            throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
        }
    }

    /**
     * The scene actions and the actions shown through built-in scenes; false for other codes.
     * Throws with the error message when the action fails.
     */
    static boolean runSceneAction(final Context c, final TaskAction action, final Bundle vars) throws Exception
    {
        final int code = action.getCode();
        // Arg 0 is the scene name, or the text for 548.
        final String name = ExecuteService.localiseArg(c, 0, action, vars);
        switch (code) {
        case 548:
            onMain(new Runnable() {
                public void run()
                {
                    Toast.makeText(c, name, action.getBoolArg(1).getValue() ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
                }
            });
            return true;
        case 550:
        case 551:
        case 552:
        case 941:
        case 595:
            showBuiltIn(c, action, vars);
            return true;
        case 46:
            // An existing scene is kept with its state.
            if (getScene(name) == null)
                create(storedScene(c, name));
            return true;
        case 47: {
            // An uncreated scene is loaded from the stored data; show then creates it.
            final Content scene = getScene(name) == null ? storedScene(c, name) : getScene(name);
            // The arg is an ordinal; one out of range throws ArrayIndexOutOfBoundsException.
            final ElementListener type = ElementListener.values()[action.getIntArg(1).getValue()];
            onMain(new Runnable() {
                public void run()
                {
                    show(c, scene, type);
                }
            });
            return true;
        }
        case 48:
        case 49:
            onMain(new Runnable() {
                public void run()
                {
                    if (code == 48)
                        hide(c, name);
                    else
                        destroy(c, name);
                }
            });
            return true;
        }
        // Codes outside group 102 return false for the caller to handle.
        if (ActionSpecs.getActionGroup(code) != 102)
            return false;
        final Content scene = getScene(name);
        if (scene == null)
            throw new Exception(ActionSpecs.getActionDisplayName(code) + ": " + name);
        final String elementName = ExecuteService.localiseArg(c, 1, action, vars);
        final SceneElement se = scene.getElement(elementName);
        // 65 takes a wildcard pattern, so it needs no element of that exact name.
        if (se == null && code != 65)
            throw new Exception(ActionSpecs.getActionDisplayName(code) + ": " + name + "/" + elementName);
        // Args 2 to 6 go to ints[0] to ints[4]; for example, arg 4 goes to ints[2]. Args not of
        // type 0 stay 0.
        final int[] ints = new int[5];
        for (int i = 2; i < Math.min(action.getArgCount(), 7); i++)
            if (action.getArgType(i) == 0)
                ints[i - 2] = ExecuteService.intArg(action, i, vars, c);
        // An array lets the runnable hand back its result, which is read after onMain has waited
        // for it.
        final boolean[] known = { true };
        onMain(new Runnable() {
            public void run()
            {
                known[0] = changeElement(c, scene, se, elementName, action, vars, ints);
                if (se != null && se.hasDisplay())
                    se.prepareDisplay(c, null, 0);
            }
        });
        return known[0];
    }

    /** One element action on a created scene; false for a code it does not know. */
    private static boolean changeElement(Context c, Content scene, SceneElement se, String elementName, TaskAction action, Bundle vars, int[] ints)
    {
        // Text comes from arg 3 only when that arg is a string; otherwise it is empty.
        String text = action.getArgCount() > 3 && action.getArgType(3) == 1 ? ExecuteService.localiseArg(c, 3, action, vars) : "";
        switch (action.getCode()) {
        case 50:
            if (se instanceof PickerElement)
                ((PickerElement) se).setCurrentValue(ints[0]);
            else
                se.onResult(elementName, String.valueOf(ints[0]));
            break;
        case 51:
            ((TextBaseElement) se).setText(text, TextMode.values()[ints[0]]);
            break;
        case 54:
            ((TextBaseElement) se).setColor(ExecuteService.localiseArg(c, 2, action, vars));
            break;
        case 71:
            ((TextBaseElement) se).isEventActive(ints[0]);
            break;
        case 57:
        case 58: {
            Orientation o = Orientation.values()[ints[0]];
            if (action.getCode() == 57) {
                se.setLeftFor(o, ints[1]);
                se.setTop(o, ints[2]);
            }
            else {
                se.setWidthFor(o, ints[1]);
                se.setHeightFor(o, ints[2]);
            }
            se.refreshLayout();
            break;
        }
        case 65:
            for (Object o : scene.getElementNames(-1))
                if (StringUtil.wildcardMatch(elementName, (String) o))
                    scene.getElement((String) o).setLayoutDirty(action.getBoolArg(2).getValue());
            break;
        case 66:
            ((ImageElement) se).setImage(action.getDataArg(2));
            break;
        case 67:
            scene.setElementDepthByName(elementName, ints[0]);
            scene.deleteAndRemoveAllViews();
            break;
        case 73:
            scene.removeElementDisplay(se);
            scene.deleteElement(elementName);
            break;
        case 55:
        case 56: {
            // This is the one case where a wrong element class returns false instead of throwing.
            if (!(se instanceof ShapeElement))
                return false;
            BaseIcon shape = ((ShapeElement) se).getShape();
            if (action.getCode() == 55) {
                shape.setColor(ExecuteService.localiseArg(c, 2, action, vars));
                shape.setBorder(ExecuteService.localiseArg(c, 3, action, vars));
            }
            else {
                shape.setFill(ints[0]);
                shape.setStrokeColor(ExecuteService.localiseArg(c, 3, action, vars));
            }
            break;
        }
        case 53:
            ((WebElement) se).setMode(WebMode.values()[ints[0]]);
            ((WebElement) se).setSource(text);
            ((WebElement) se).setDirty(true);
            break;
        case 60: {
            ComponentSpec icon = action.getDataArg(8);
            ((MapElement) se).addMarker(ExecuteService.localiseArg(c, 2, action, vars), ExecuteService.localiseArg(c, 3, action, vars),
                ints[3], ExecuteService.localiseArg(c, 4, action, vars), ints[4], ExecuteService.localiseArg(c, 7, action, vars),
                icon.isEmpty() ? null : icon.getDrawable(c));
            break;
        }
        case 64:
            ((MapElement) se).runAction(MapActionType.values()[ints[0]], ExecuteService.localiseArg(c, 3, action, vars));
            break;
        case 63:
            ((MapElement) se).removeMarker(ExecuteService.localiseArg(c, 2, action, vars));
            break;
        default:
            return false;
        }
        return true;
    }

    /** A copy of the stored scene named, or an error naming it. */
    private static Content storedScene(Context c, String name) throws Exception
    {
        TaskerData data = TaskerData.getActive(c);
        Content scene = data == null ? null : data.getSceneCopy(name);
        if (scene == null)
            throw new Exception(ResourceUtils.getString(c, 368) + ": " + name);
        return scene;
    }

    /**
     * Popup, Menu, Popup Task Buttons, HTML Popup and Variable Query: the layout the action names
     * (a stored scene) or its built-in one, filled from the action, shown as a dialog and hidden
     * after the action's timeout.
     */
    private static void showBuiltIn(final Context c, final TaskAction action, final Bundle vars) throws Exception
    {
        final int code = action.getCode();
        int layoutArg = ActionSpecs.getActionSubtype(code);
        String layout = ExecuteService.localiseArg(c, layoutArg, action, vars);
        TaskerData data = TaskerData.getActive(c);
        // An empty layout name, no active data, or a missing stored scene falls back to the
        // built-in layout.
        Content stored = layout.length() > 0 && data != null ? data.getSceneCopy(layout) : null;
        final Content scene = stored != null ? stored : ActionSpecs.createEditor(c, code, layoutArg);
        ActionSpecs.populateActionView(c, data, scene, action, layoutArg, vars);
        final String name = scene.getName();
        // The timeout follows the layout arg and is in seconds, so 5 waits 5000 ms. Zero or less
        // never hides.
        final int timeout = ExecuteService.intArg(action, layoutArg + 1, vars, c);
        onMain(new Runnable() {
            public void run()
            {
                // An earlier scene of this name is cleared first; otherwise show would return
                // early and the earlier scene would stay up.
                destroy(c, name);
                synchronized (SceneHost.class) {
                    // The action is recorded before show, so the first events already get the
                    // built-in handling.
                    builtIn.put(name, action);
                }
                show(c, scene, ElementListener.Dialog);
                if (timeout > 0)
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        public void run()
                        {
                            // The timeout destroys only this scene object, so a newer popup of the
                            // same name stays.
                            if (getScene(name) == scene)
                                destroy(c, name);
                        }
                    }, timeout * 1000L);
            }
        });
    }
}
