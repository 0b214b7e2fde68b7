/*
 * Exercises the task runner under Robolectric. Tests build actions from codes with act and when,
 * queue a task with ExecuteService.runTask, then call drive to do the queued work on the test
 * thread before reading globals, toasts, dialogs and started activities. setUp turns animations
 * off, empties both stores and resets the service, so variables and queued runs from one test do
 * not carry into the next. Scene tests tap views, idle the main looper and only then drive. The
 * voice test instead runs the service on its own thread, because the runner waits there on a proxy
 * screen.
 */
package net.ixletro.android.tasker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ExecuteServiceTest
{
	private Context c;

	@Before
	public void setUp()
	{
		c = org.robolectric.RuntimeEnvironment.getApplication();
		// Turns off the "anm" preference, as MainTest.reset does.
		TaskerUtils.getPrefs(c).edit().putBoolean("anm", false).commit();
		TaskerData.clearInstance(StoreKind.Active, false);
		TaskerData.clearInstance(StoreKind.Passive, false);
		ExecuteService.reset(c);
	}

	/**
	 * Sets argument i from args[i] by its runtime type. A String goes in as a string argument, an
	 * Integer as an int and a Boolean as a bool. Any other value, null included, leaves that slot
	 * untouched. For example act(130, "Double", false, 5) sets string 0, bool 1 and int 2.
	 */
	static TaskAction act(int code, Object... args)
	{
		TaskAction a = new TaskAction(code);
		for (int i = 0; i < args.length; i++) {
			if (args[i] instanceof String)
				a.setStringArg(i, (String) args[i]);
			else if (args[i] instanceof Integer)
				a.setIntArg(i, (Integer) args[i]);
			else if (args[i] instanceof Boolean)
				a.setBoolArg(i, (Boolean) args[i]);
		}
		return a;
	}

	/**
	 * Gives the action a condition lhs op rhs. op is passed through as a number; the tests use 1
	 * and 3.
	 */
	static TaskAction when(TaskAction a, int op, String lhs, String rhs)
	{
		a.setOp(op);
		a.setCondition(lhs, rhs);
		return a;
	}

	/**
	 * Unlike run, this adds the task to project 0 of td. That is why an action naming "Double"
	 * finds its task while "NoSuchTask" fails.
	 */
	static Task2 task(TaskerData td, String name, TaskAction... actions)
	{
		Task2 t = TaskerData.newTempTask();
		t.setName(name);
		for (TaskAction a : actions)
			t.addAction(a);
		td.addTaskTo(t, 0);
		return t;
	}

	/** Does what the service's thread does for the runs queued so far. */
	static void drive()
	{
		// A fresh service is built and created on each call, and runPending runs on the calling
		// thread. Everything runTask queued before the call has therefore run by the time drive
		// returns.
		Robolectric.buildService(ExecuteService.class).create().get().runPending();
	}

	static String global(Context c, String name)
	{
		// Returns null for an unset variable. The asserts use this to prove an action never ran.
		return TaskerVariables.getValueOrDefault(c, name, null, null);
	}

	/** Runs actions as one task (named Run) and returns after it ends. */
	private void run(TaskAction... actions)
	{
		// The task is never added to a store; runTask is passed it directly and drive then runs
		// it.
		Task2 t = TaskerData.newTempTask();
		t.setName("Run");
		for (TaskAction a : actions)
			t.addAction(a);
		ExecuteService.runTask(c, t, true);
		drive();
	}

	@Test
	public void taskRunFromMainGivesTheVariablesAndFlashItsActionsMake()
	{
		ActivityController<Main> ctl = Robolectric.buildActivity(Main.class).setup();
		Main m = ctl.get();
		if (m.data.getProjectCount() == 0)
			m.data.addProject(new Project("Home"));
		// Double's last action never runs, so %Never stays null; the run ends with %Doubled
		// holding 42 for the 21 passed in.
		task(m.data, "Double",
			act(547, "%res", "%par1"),
			act(888, "%res", 21),
			act(126, "%res", true),
			act(547, "%Never", "1"));
		Task2 main = task(m.data, "Main",
			act(547, "%list", "b,c,a"),
			act(590, "%list", ","),
			act(369, "%list", 6),
			act(39, "%item", "%list()"),
			act(547, "%Joined", "%item", false, true),
			act(40),
			when(act(37), 1, "%Joined", "abc"),
			act(130, "Double", false, 5, "21", "", "%Doubled"),
			act(43),
			act(547, "%Doubled", "wrong"),
			act(38),
			// Run Action holding a Flash
			act(134, act(548, "%Joined %Doubled").serialize(0).toText(0)));
		// Pausing Main saves the store it edited, which MainTest checks by the autobackup file
		// that pause writes. This happens before the run looks up Double by name.
		ctl.pause();

		ExecuteService.runTask(m, main, true);
		// runTask starts the service by intent, and the shadow records that start. The work itself
		// is done by drive.
		Intent started = shadowOf(m).getNextStartedService();
		assertEquals(ExecuteService.class.getName(), started.getComponent().getClassName());
		drive();

		assertEquals("abc", global(c, "%Joined"));
		// The action that sets %Doubled to wrong is skipped, because %Joined equals abc; so
		// %Doubled still reads 42.
		assertEquals("42", global(c, "%Doubled"));
		assertNull(global(c, "%Never"));
		assertEquals("abc 42", ShadowToast.getTextOfLatestToast());
		// In the collision test a dropped second run leaves the task's name here. This run expects
		// null.
		assertNull(ExecuteService.getLastResult());
	}

	@Test
	public void failedActionStopsItsTaskUnlessItSaysContinue()
	{
		// Without setSilent(false) the failing lookup ends its task, so %After is never set. The
		// same holds for the removed action in the second run.
		run(act(130, "NoSuchTask"), act(547, "%After", "1"));
		assertNull(global(c, "%After"));
		// a removed action (group 140) fails as unavailable
		run(act(594), act(547, "%After", "1"));
		assertNull(global(c, "%After"));

		TaskAction failing = act(130, "NoSuchTask");
		failing.setSilent(false);
		run(failing, act(547, "%After", "1"), act(547, "%Err", "%err:%errmsg"));
		assertEquals("1", global(c, "%After"));
		// %Err is built as %err, a colon, then %errmsg. Here it starts with 1: and ends with the
		// missing task's name.
		assertTrue(global(c, "%Err"), global(c, "%Err").startsWith("1:") && global(c, "%Err").endsWith("NoSuchTask"));
	}

	@Test
	public void flowBranches()
	{
		// Else with a condition (else-if), Goto a label, Goto past the loop, Stop
		TaskAction anchor = act(300);
		anchor.setLabel("there");
		// Traced by the asserts: with %xxx at 2 the first condition fails and the second holds, so
		// %Branch is two. The jump to the label there passes over the first %Skipped. The loop
		// over 1:10 leaves when %idx is 3, before writing it, so %Last holds 2. The action after
		// the loop ends the task before the second %Skipped.
		run(act(547, "%xxx", "2"),
			when(act(37), 3, "%xxx", "1"), act(547, "%Branch", "one"),
			when(act(43), 3, "%xxx", "2"), act(547, "%Branch", "two"),
			act(43), act(547, "%Branch", "other"),
			act(38),
			act(135, 1, 0, "there"),
			act(547, "%Skipped", "1"),
			anchor,
			act(39, "%idx", "1:10"),
			when(act(135, 3), 3, "%idx", "3"),
			act(547, "%Last", "%idx"),
			act(40),
			act(137),
			act(547, "%Skipped", "1"));
		assertEquals("two", global(c, "%Branch"));
		assertEquals("2", global(c, "%Last"));
		assertNull(global(c, "%Skipped"));
	}

	@Test
	public void variableActions()
	{
		// Traced by the asserts: the spaced text splits into x, y and z. new is put at position 2,
		// giving x,new,y,z, and position 1 (x) is taken out into %Popped. Joining with - gives
		// new-y-z, whose 3 characters from position 2 are ew-. Every letter is then replaced by #,
		// giving ###-#-#, and the matches n, e, w, y, z fill %Mmm1 onward. %Nnn goes from 5 to 3,
		// which %Bin holds as 11.
		run(act(547, "%Aaa", "  x  y z "),
			act(590, "%Aaa", ""),
			act(355, "%Aaa", 2, "new", false),
			act(356, "%Aaa", 1, "%Popped"),
			act(592, "%Aaa", "-", false),
			act(888, "%Nnn", 5),
			act(890, "%Nnn", 2),
			act(597, "%Aaa", 2, 3, false, "%Sec"),
			act(598, "%Aaa", "[a-z]", false, false, false, "%Mmm", true, "#"),
			act(596, "%Nnn", 21, "%Bin"));
		assertEquals("x", global(c, "%Popped"));
		assertEquals("###-#-#", global(c, "%Aaa"));
		assertEquals("3", global(c, "%Nnn"));
		assertEquals("ew-", global(c, "%Sec"));
		assertEquals("n", global(c, "%Mmm1"));
		assertEquals("y", global(c, "%Mmm4"));
		assertEquals("11", global(c, "%Bin"));

		// the sort orders of Array Process
		run(act(547, "%Sss", "bb a CCC"), act(590, "%Sss", ""), act(369, "%Sss", 11), act(592, "%Sss", ",", false));
		assertEquals("CCC,bb,a", global(c, "%Sss"));
		run(act(590, "%Sss", ","), act(369, "%Sss", 9), act(592, "%Sss", ",", false));
		assertEquals("CCC,bb,a", global(c, "%Sss"));
		run(act(590, "%Sss", ","), act(369, "%Sss", 8), act(592, "%Sss", ",", false));
		assertEquals("a,bb,CCC", global(c, "%Sss"));
	}

	@Test
	public void collisionAbortNewDropsASecondRunOfTheSameTask()
	{
		Task2 t = TaskerData.newTempTask();
		t.setName("Once");
		t.addAction(act(888, "%Count", 1));
		// The second runTask comes before any drive, while the first run is still queued. It is
		// dropped and its task name becomes the last result, so %Count is written once and reads
		// 1.
		ExecuteService.runTask(c, t, true);
		ExecuteService.runTask(c, t, true);
		assertEquals("Once", ExecuteService.getLastResult());
		drive();
		assertEquals("1", global(c, "%Count"));
	}

	@Test
	public void sceneShownAsDialogChangesAndRunsItsElementTask()
	{
		TaskerData td = TaskerData.getActive(c);
		if (td.getProjectCount() == 0)
			td.addProject(new Project("Home"));
		Task2 tapped = task(td, "Tapped", act(547, "%Tapped", "%element_name"));
		Content scene = SceneBuilder.createPopup(c);
		scene.setName("Card");
		// disableEvent ties Click on Text1 and the scene's Key event to these two stored tasks by
		// id, as the later asserts on %Tapped and %Keyed show.
		scene.getElement("Text1").disableEvent(EventType.Click, tapped.getId());
		Task2 keyed = task(td, "Keyed", act(547, "%Keyed", "%key_code"));
		scene.getPropsEnsured(false).disableEvent(EventType.Key, keyed.getId());
		td.addSceneTo(scene, 0);

		// The scene is shown with the Dialog listener's ordinal, then Text1 gets the text hello.
		run(act(47, "Card", ElementListener.Dialog.ordinal()), act(51, "Card", "Text1", 0, "hello"));
		assertTrue(SceneHost.isShown("Card"));
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		TextView text = (TextView) SceneHost.getScene("Card").getElement("Text1").getContentView();
		assertEquals("hello", text.getText().toString());

		// The click's task runs only after the looper idles and drive runs it. %element_name then
		// gives Text1.
		text.performClick();
		ShadowLooper.idleMainLooper();
		drive();
		assertEquals("Text1", global(c, "%Tapped"));

		d.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_VOLUME_UP));
		ShadowLooper.idleMainLooper();
		drive();
		assertEquals(String.valueOf(android.view.KeyEvent.KEYCODE_VOLUME_UP), global(c, "%Keyed"));

		run(act(48, "Card"));
		assertFalse(d.isShowing());
		assertFalse(SceneHost.isShown("Card"));
	}

	@Test
	public void sceneShownAsOverlayOrActivity()
	{
		TaskerData td = TaskerData.getActive(c);
		if (td.getProjectCount() == 0)
			td.addProject(new Project("Home"));
		Content scene = SceneBuilder.createPopup(c);
		scene.setName("Over");
		td.addSceneTo(scene, 0);

		run(act(47, "Over", ElementListener.Overlay.ordinal()));
		android.view.View parent = SceneHost.getScene("Over").getParentLayout();
		// The overlay's parent view is attached to the window only after the main looper idles;
		// the same holds for its removal below.
		ShadowLooper.idleMainLooper();
		assertTrue(parent.isAttachedToWindow());
		run(act(49, "Over"));
		ShadowLooper.idleMainLooper();
		assertFalse(parent.isAttachedToWindow());
		assertNull(SceneHost.getScene("Over"));

		run(act(47, "Over", ElementListener.ActivityFullWindow.ordinal()));
		Intent intent = shadowOf((android.app.Application) c).getNextStartedActivity();
		assertEquals(SceneActivity.class.getName(), intent.getComponent().getClassName());
		// The activity places the scene's own parent layout as the first child of its content
		// view, the very object SceneHost holds.
		SceneActivity a = Robolectric.buildActivity(SceneActivity.class, intent).setup().get();
		assertSame(SceneHost.getScene("Over").getParentLayout(), ((android.view.ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0));
		run(act(48, "Over"));
		assertTrue(a.isFinishing());
	}

	@Test
	public void variableQueryStoresWhatWasTyped()
	{
		// The run returns with the query scene up. %Answer is only written after the Accept tap, a
		// looper idle and a further drive.
		run(act(595, "Name?", "%Answer"));
		Content query = SceneHost.getScene("Variable Query");
		((android.widget.EditText) query.getElement("TextEdit1").getContentView()).setText("Ada");
		query.getElement("Accept").getContentView().performClick();
		ShadowLooper.idleMainLooper();
		drive();
		assertEquals("Ada", global(c, "%Answer"));
	}

	@Test
	public void menuItemPickedRunsItsActionAndHidesTheMenu()
	{
		TaskAction menu = act(551, "Drink");
		java.util.List items = new java.util.ArrayList();
		for (String drink : new String[] { "Tea", "Coffee", "Water" })
			items.add(new ListItem(drink, null, act(547, "%Drink", drink)));
		menu.setMenuItems(items);
		run(menu);
		String name = SceneBuilder.getIconAndTextMenuName();
		assertTrue(SceneHost.isShown(name));
		ListElement list = (ListElement) SceneHost.getScene(name).getElement("Menu");
		// Row 1 of the adapter is Coffee, the second item, whose action writes %Drink. Picking a
		// row also hides the menu scene.
		list.adapter.getView(1, null, null).performClick();
		ShadowLooper.idleMainLooper();
		drive();
		assertEquals("Coffee", global(c, "%Drink"));
		assertFalse(SceneHost.isShown(name));
	}

	@Test
	public void popupShowsItsTextAndATapHidesIt()
	{
		run(act(550, "Title", "Hello popup", "", "", 0));
		Content popup = SceneHost.getScene("Popup");
		assertTrue(SceneHost.isShown("Popup"));
		TextView text = (TextView) popup.getElement("Text1").getContentView();
		assertEquals("Hello popup", text.getText().toString());
		text.performClick();
		ShadowLooper.idleMainLooper();
		drive();
		assertFalse(SceneHost.isShown("Popup"));
	}

	/** The screens started once the runner's thread waits on the voice proxy screen, the latest (the proxy) first. */
	private List<Intent> startedToProxy() throws InterruptedException
	{
		ShadowApplication app = shadowOf((android.app.Application) c);
		ComponentName proxy = new ComponentName(c, VoiceProxy.class);
		for (int n = 0; n < 250 && (app.peekNextStartedActivity() == null || !proxy.equals(app.peekNextStartedActivity().getComponent())); n++)
			Thread.sleep(20);
		List<Intent> started = new ArrayList<Intent>();
		for (Intent i; (i = app.getNextStartedActivity()) != null; )
			started.add(i);
		return started;
	}

	@Test
	public void settingsScreensAndGetVoiceRunFromTheTaskEditor() throws Exception
	{
		// what the device has and the host lacks: Wi-Fi settings, Battery info and a speech recogniser
		ComponentName wifi = new ComponentName("com.android.settings", "com.android.settings.WifiSettings");
		ComponentName battery = new ComponentName("com.android.settings", "com.android.settings.BatteryInfo");
		ComponentName listen = new ComponentName("org.example.speech", "org.example.speech.Listen");
		ShadowPackageManager pm = shadowOf(c.getPackageManager());
		for (ComponentName cn : new ComponentName[] { wifi, battery, listen })
			pm.addActivityIfNotPresent(cn);
		pm.addIntentFilterForActivity(wifi, new IntentFilter(Settings.ACTION_WIFI_SETTINGS));
		pm.addIntentFilterForActivity(listen, new IntentFilter(RecognizerIntent.ACTION_RECOGNIZE_SPEECH));
		// The apps check is rerun after the package manager has these activities, so the actions
		// look them up against the new set.
		ActionSpecs.checkAppsInstalled(c, true);

		ActivityController<MacroEdit> ec = Robolectric.buildActivity(MacroEdit.class).setup();
		// With setSilent(false) the task goes on after this action fails, so the last action can
		// copy %err, which the test expects to be 4.
		TaskAction unheard = act(903, "Again?", 0, 1, 5);
		unheard.setSilent(false);
		for (TaskAction a : new TaskAction[] { act(206), act(251), act(903, "Say it", 0, 1, 5), unheard, act(547, "%Err", "%err") })
			MacroEditTest.addAction(ec.get(), a);
		shadowOf((android.app.Application) c).clearNextStartedActivities();
		ec.get().findViewById(R.id.button_run).performClick();
		// The service runs on its own thread because the runner waits on the proxy screen while
		// the test thread plays the recogniser.
		Thread run = new Thread(new ServiceRunnable(Robolectric.buildService(ExecuteService.class).create().get()));
		run.start();
		ec.pause().stop();

		List<Intent> started = startedToProxy();
		// Three screens have started when the runner waits: the proxy at index 0, then the battery
		// screen and the Wi-Fi settings, latest first.
		assertEquals(3, started.size());
		assertEquals(battery, started.get(1).getComponent());
		assertEquals(Settings.ACTION_WIFI_SETTINGS, started.get(2).getAction());
		// the recogniser hears "lights on", then nothing
		for (String said : new String[] { "lights on", null }) {
			ActivityController<VoiceProxy> pc = Robolectric.buildActivity(VoiceProxy.class, started.get(0)).setup();
			Intent ask = shadowOf(pc.get()).getNextStartedActivityForResult().intent;
			assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, ask.getAction());
			pc.pause().stop();
			shadowOf(pc.get()).receiveResult(ask, said == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
					said == null ? null : new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<String>(Arrays.asList(said))));
			pc.restart().resume();
			started = said == null ? null : startedToProxy();
		}
		// Waits up to 5 seconds; the runner's thread must have ended by then.
		run.join(5000);
		assertFalse(run.isAlive());
		assertEquals("lights on", global(c, "%VOICE"));
		assertEquals("4", global(c, "%Err"));
	}
}
