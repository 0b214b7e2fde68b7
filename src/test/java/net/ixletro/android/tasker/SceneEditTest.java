/*
 * Drives the scene editors end to end under Robolectric. A scene is named from Main's scene page,
 * edited in SceneEdit and ElementEdit, saved, then shown by a task, tapped and hidden. Other tests
 * open ElementEdit on a serialised list or doodle element and take a result from SceneEdit or
 * DoodleEdit. Activities are built by hand from the intents the code asks for, and results are
 * returned with receiveResult, so each step needs the one before it.
 */
package net.ixletro.android.tasker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class SceneEditTest
{
	private Context c;

	@Before
	public void setUp()
	{
		c = RuntimeEnvironment.getApplication();
		TaskerUtils.getPrefs(c).edit().putBoolean("anm", false).commit();
		// Both stores are dropped so each test builds its own data rather than reusing a previous
		// instance.
		TaskerData.clearInstance(StoreKind.Active, false);
		TaskerData.clearInstance(StoreKind.Passive, false);
		ExecuteService.reset(c);
		ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
	}

	private static void touch(View v, int action, float x, float y)
	{
		v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
	}

	private static void drag(View v, float x0, float y0, float x1, float y1)
	{
		// One DOWN, a single MOVE and an UP; with equal start and end points the gesture serves as
		// a tap.
		touch(v, MotionEvent.ACTION_DOWN, x0, y0);
		touch(v, MotionEvent.ACTION_MOVE, x1, y1);
		touch(v, MotionEvent.ACTION_UP, x1, y1);
	}

	/** Picks the item from the list dialog shown last. */
	private static void pick(String item)
	{
		ShadowLooper.idleMainLooper();
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView lv = d.getListView() != null ? d.getListView() : (ListView) shadowOf(d).getView();
		// The first adapter item whose toString() equals the wanted text is clicked, with no view
		// and the position as id; idling afterwards lets posted work run.
		for (int p = 0; p < lv.getAdapter().getCount(); p++)
			if (item.equals(lv.getAdapter().getItem(p).toString()))
			{
				lv.performItemClick(null, p, p);
				ShadowLooper.idleMainLooper();
				return;
			}
		fail("no item " + item);
	}

	private static void add(SceneEdit e, ElementKind kind)
	{
		e.findViewById(R.id.button_add).performClick();
		pick(SceneElement.getTypeName(e.getResources(), kind));
	}

	/** Starts the activity the intent asks for, as the system does. */
	private static <T extends Activity> T open(Class<T> type, Intent intent)
	{
		assertEquals(type.getName(), intent.getComponent().getClassName());
		T a = Robolectric.buildActivity(type, intent).setup().get();
		ShadowLooper.idleMainLooper();
		return a;
	}

	private void runTask(TaskAction a)
	{
		// Drives the service after starting the task so the run finishes before the caller
		// asserts.
		Task2 t = TaskerData.newTempTask();
		t.setName("Run");
		t.addAction(a);
		ExecuteService.runTask(c, t, true);
		ExecuteServiceTest.drive();
	}

	@Test
	public void newSceneFromMainGetsAButtonWhoseTaskRunsWhenATaskShowsIt()
	{
		MainTest.fill(c, TaskerData.getPassive(c), "Night");
		// The test later expects %Tapped to hold the tapped element's name once this task runs.
		Task2 tapped = ExecuteServiceTest.task(TaskerData.getPassive(c), "Tapped", ExecuteServiceTest.act(547, "%Tapped", "%element_name"));
		ActivityController<Main> mc = Robolectric.buildActivity(Main.class).setup();
		Main m = mc.get();
		m.pager.showPage(EntityType.Scene.ordinal());
		((ListView) m.findViewById(R.id.list_scenes)).performItemClick(null, 0, 0);
		assertEquals("Panel", shadowOf(m).getNextStartedActivity().getStringExtra(SceneEdit.EXTRA_NAME));
		// Menu item 1 leaves a TextInputDialog in m.popup; filling and confirming it starts
		// SceneEdit for the new name.
		shadowOf(m).clickMenuItem(1);
		TextInputDialog name = (TextInputDialog) m.popup;
		name.field.setText("Board");
		name.onClick(null);
		Intent board = shadowOf(m).getNextStartedActivity();
		mc.pause().stop();
		SceneEdit e = open(SceneEdit.class, board);
		assertEquals("Board", e.scene.getName());

		add(e, ElementKind.BUTTON);
		add(e, ElementKind.TEXT);
		add(e, ElementKind.OVAL);
		// Names count per kind from 1, and the newest element is the selection the delete button
		// removes.
		assertEquals("Oval1", e.selected.getName());
		e.findViewById(R.id.button_delete).performClick();
		assertEquals(2, e.scene.getElementCount());
		SceneElement button = e.scene.getElement("Button1"), text = e.scene.getElement("Text1");

		// drag the text to the corner, then make it larger from its lower right corner
		int w = text.getWidth(), h = text.getHeight();
		// Grabs 5 px inside the top-left corner and drops at (5,5), so the element shifts by minus
		// its left and top: with left 40 the grab is at 45, and 45 to 5 moves it to 0.
		drag(e.pad, text.getLeft() + 5, text.getTop() + 5, 5, 5);
		assertEquals(0, text.getLeft());
		assertEquals(0, text.getTop());
		// At the origin, (w-2, h-2) lies just inside the lower right corner; moving it by (+20,
		// +10) grows the bounds and the display's layout width by those amounts.
		drag(e.pad, w - 2, h - 2, w + 18, h + 8);
		assertEquals(w + 20, text.getWidth());
		assertEquals(h + 10, text.getHeight());
		assertEquals(w + 20, text.getDisplay().getLayoutParams().width);

		// a tap selects the button, a second opens it in the element editor
		float bx = button.getLeft() + button.getWidth() / 2, by = button.getTop() + button.getHeight() / 2;
		// A zero-length drag at the centre taps: the first selects the button, the second, on the
		// selected element, starts ElementEdit.
		drag(e.pad, bx, by, bx, by);
		assertSame(button, e.selected);
		drag(e.pad, bx, by, bx, by);
		Intent edit = shadowOf(e).getNextStartedActivity();
		ElementEdit ee = open(ElementEdit.class, edit);
		ee.editTexts[1].setText("Go");
		// the first event row's task button
		Button clickTask = (Button) ((ViewGroup) ((ViewGroup) ee.findViewById(R.id.event_container)).getChildAt(0)).getChildAt(1);
		clickTask.performClick();
		pick("Tapped");
		assertEquals("Tapped", clickTask.getText().toString());
		// Menu item 6 finishes ElementEdit; its result goes to SceneEdit as the system would
		// deliver it, and finishing SceneEdit stores the scene.
		shadowOf(ee).clickMenuItem(6);
		assertTrue(ee.isFinishing());
		shadowOf(e).receiveResult(edit, Activity.RESULT_OK, shadowOf(ee).getResultIntent());
		e.scene.setBackgroundColor(0xFF102030);
		e.finish();
		mc.restart().resume();

		Content saved = m.data.getSceneByName("Board");
		assertEquals(2, saved.getElementCount());
		assertEquals(tapped.getId(), saved.getElement("Button1").getEventTask(EventType.Click));
		assertEquals(w + 20, saved.getElement("Text1").getWidth());

		// a task shows it as an overlay, on its background colour; a tap on the button runs its task;
		// Hide Scene removes it
		runTask(ExecuteServiceTest.act(47, "Board", ElementListener.Overlay.ordinal()));
		assertTrue(SceneHost.isShown("Board"));
		ShadowWindowManagerImpl wm = Shadow.extract(c.getSystemService(Context.WINDOW_SERVICE));
		ViewGroup shown = SceneHost.getScene("Board").getParentLayout();
		assertTrue(wm.getViews().contains(shown));
		assertEquals(0xFF102030, ((android.graphics.drawable.ColorDrawable) shown.getBackground()).getColor());
		Button view = (Button) SceneHost.getScene("Board").getElement("Button1").getContentView();
		assertEquals("Go", view.getText().toString());
		view.performClick();
		ShadowLooper.idleMainLooper();
		ExecuteServiceTest.drive();
		assertEquals("Button1", ExecuteServiceTest.global(c, "%Tapped"));

		// A one-action task with only the scene name must take the same layout out of the window
		// manager.
		runTask(ExecuteServiceTest.act(48, "Board"));
		assertFalse(SceneHost.isShown("Board"));
		assertFalse(wm.getViews().contains(shown));
	}

	@Test
	public void listItemLayoutIsEditedInTheSceneEditorAndHandedBack()
	{
		// State 4 of a Standard list element holds a layout whose element count is the baseline
		// for the text added below.
		ListElement list = new ListElement(c, ListItemStyle.Standard);
		list.setLabel("Menu1");
		int before = list.getStateAt(4).getElementCount();
		ElementEdit ee = open(ElementEdit.class, new Intent(c, ElementEdit.class).putExtra("el", list.serialize(0).toText(0)));
		ee.chooseButtons[4].performClick();
		Intent si = shadowOf(ee).getNextStartedActivityForResult().intent;
		assertEquals(15, si.getIntExtra("flags", 0));
		SceneEdit e = open(SceneEdit.class, si);
		add(e, ElementKind.TEXT);
		e.finish();
		assertEquals(Activity.RESULT_OK, shadowOf(e).getResultCode());
		shadowOf(ee).receiveResult(si, Activity.RESULT_OK, shadowOf(e).getResultIntent());
		shadowOf(ee).clickMenuItem(6);
		// Unpacking the result text checks what ElementEdit serialised, not the object it edited.
		SceneElement back = SceneElement.unpack(new ConfigBundle(shadowOf(ee).getResultIntent().getStringExtra("el")));
		assertEquals(before + 1, back.getStateAt(4).getElementCount());
	}

	/**
	 * Native graphics mode lets the stroke be drawn into a real bitmap whose pixels are read back.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void doodleIsDrawnInAPickedColourAndSaved() throws Exception
	{
		DoodleElement d = new DoodleElement();
		d.setLabel("Doodle1");
		d.setWidth(100);
		d.setHeight(100);
		Intent ei = new Intent(c, ElementEdit.class).putExtra("el", d.serialize(0).toText(0));
		ElementEdit ee = open(ElementEdit.class, ei);
		ee.chooseButtons[1].performClick();
		Intent di = shadowOf(ee).getNextStartedActivityForResult().intent;
		DoodleEdit de = open(DoodleEdit.class, di);

		// a long press on colour slot 1 picks the palette's first colour, which the pen takes
		de.colourButtons[1].performLongClick();
		ShadowLooper.idleMainLooper();
		AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
		((ViewGroup) ((ViewGroup) shadowOf(picker).getView()).getChildAt(1)).getChildAt(0).performClick();
		// Child 1 of the picker's view holds the palette; clicking its first swatch and then OK
		// stores that colour's hex string in slot 1.
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		int colour = ActionSpecs.getPaletteColour(0);
		assertEquals(ColorUtil.toHexString(colour), de.colours[1]);

		// the controls hide while a stroke is drawn
		View dv = de.doodleView;
		touch(dv, MotionEvent.ACTION_DOWN, dv.getWidth() * 0.1f, dv.getHeight() / 2);
		assertEquals(View.INVISIBLE, de.controls.getVisibility());
		touch(dv, MotionEvent.ACTION_MOVE, dv.getWidth() * 0.9f, dv.getHeight() / 2);
		touch(dv, MotionEvent.ACTION_UP, dv.getWidth() * 0.9f, dv.getHeight() / 2);
		assertEquals(View.VISIBLE, de.controls.getVisibility());

		de.findViewById(R.id.button_done).performClick();
		shadowOf(ee).receiveResult(di, Activity.RESULT_OK, shadowOf(de).getResultIntent());
		// the saved file loads as the element's display loads it
		Bitmap saved = ((DoodleElement) ee.element).getBitmap(c, 100, 100);
		// (50,50) is on the stroke's row, drawn from 10% to 90% of the width, and takes the pen
		// colour; (50,5) lies far above it and stays 0, fully transparent.
		assertEquals(colour, saved.getPixel(50, 50));
		assertEquals(0, saved.getPixel(50, 5));
		assertEquals(de.colours[1], ((DoodleElement) ee.element).isEventActive(1));
	}
}
