/*
 * Drives the action editor activity under Robolectric through its ways of choosing an action code
 * and filling in arguments. Each test builds an ActionEdit either fresh, which opens its code
 * picker, or from a serialized action in the "act" extra. It then works the pickers and fields,
 * accepts, and reads the action back from the result intent's "act" text. Side screens such as
 * file, app, crop, task list and help are followed by building them from the started intent or by
 * answering that intent.
 */
package net.ixletro.android.tasker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActionEditTest
{
	@Before
	public void setUp()
	{
		// Clearing the passive store first keeps tasks added by one test out of the task picker in
		// the next.
		TaskerData.clearInstance(StoreKind.Passive, false);
	}

	/** The editor on action a. */
	private static ActionEdit edit(TaskAction a)
	{
		// An existing action is passed as its serialized text; a later test expects no picker
		// dialog to open in this case.
		return start(new Intent().putExtra("act", a.serialize(0).toText(0)));
	}

	private static ActionEdit start(Intent extras)
	{
		Intent i = new Intent(RuntimeEnvironment.getApplication(), ActionEdit.class);
		if (extras != null)
			i.putExtras(extras);
		// setup runs the activity through create to resume, and idling the main looper then runs
		// anything the activity posted during startup before the test looks at e.dialog.
		ActionEdit e = Robolectric.buildActivity(ActionEdit.class, i).setup().get();
		ShadowLooper.idleMainLooper();
		return e;
	}

	private static void click(GridView grid, long id)
	{
		// Looks the item up by id rather than by position, so the test does not depend on where
		// the code sits in the current grid.
		for (int p = 0; p < grid.getAdapter().getCount(); p++)
			if (grid.getAdapter().getItemId(p) == id)
			{
				grid.performItemClick(null, p, id);
				ShadowLooper.idleMainLooper();
				return;
			}
		// Reached when no item with that id is listed in the grid at that moment.
		fail("no item " + id);
	}

	private static TaskAction result(ActionEdit e)
	{
		// The test requires menu item 6 to accept: it must finish the editor with RESULT_OK and an
		// "act" extra holding the edited action's text.
		shadowOf(e).clickMenuItem(6);
		assertEquals(Activity.RESULT_OK, shadowOf(e).getResultCode());
		assertTrue(e.isFinishing());
		return new TaskAction(new ConfigBundle(shadowOf(e).getResultIntent().getStringExtra("act")));
	}

	@Test
	public void pickedByGroupTakesAVariableAndAnOnOffAndRefusesAnEmptyRequiredField()
	{
		// the task editor's Add opens the action editor on the variables the task uses, and takes the action back
		MacroEdit task = Robolectric.buildActivity(MacroEdit.class).setup().get();
		// The %mine set here is the variable that the variable button later offers in row 0.
		TaskAction set = new TaskAction(547);
		set.setStringArg(0, "%mine");
		task.task.addAction(set);
		task.findViewById(R.id.button_add).performClick();
		Intent request = shadowOf(task).getNextStartedActivityForResult().intent;
		ActionEdit e = Robolectric.buildActivity(ActionEdit.class, request).setup().get();
		ShadowLooper.idleMainLooper();
		CodeSelectDialog2 picker = (CodeSelectDialog2) e.dialog;
		// The group item 10 is clicked first and the action 548 second, and choosing the action
		// must close the picker.
		click(picker.gridView, 10);
		click(picker.gridView, 548);
		assertNull(e.dialog);
		assertEquals(548, e.action.getCode());

		// Accepting while the required field is empty is refused: a toast carrying [660] appears
		// and the editor stays open.
		shadowOf(e).clickMenuItem(6);
		assertTrue(ShadowToast.getTextOfLatestToast().toString().contains("[660]"));
		assertFalse(e.isFinishing());

		e.varButtons[0].performClick();
		ShadowLooper.idleMainLooper();
		((ListView) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView()).performItemClick(null, 0, 0);
		ShadowLooper.idleMainLooper();
		// Choosing row 0 of the variable list dialog fills field 0 with the task's variable.
		assertEquals("%mine", e.editTexts[0].getText().toString());

		// The check box state is read before the click, so the final assertion holds whatever its
		// default is.
		boolean was = e.checkBoxes[1].isChecked();
		e.checkBoxes[1].performClick();
		result(e);
		// Hands the editor's result back to the task editor the way Android would, and the action
		// is then expected as the task's last action.
		shadowOf(task).receiveResult(request, shadowOf(e).getResultCode(), shadowOf(e).getResultIntent());
		TaskAction a = task.task.getAction(task.task.getActionCount() - 1);
		assertEquals(548, a.getCode());
		assertEquals("%mine", a.getStringArg(0).getValue());
		assertEquals(!was, a.getBoolArg(1).getValue());
	}

	@Test
	public void pickedByFilterSetsAChoiceAndAnExistingActionComesBackEdited()
	{
		ActionEdit e = start(null);
		CodeSelectDialog2 picker = (CodeSelectDialog2) e.dialog;
		// an action the device can't do (Load Last App) is refused, the picker stays open
		((EditText) picker.findViewById(R.id.filter_text)).setText(ActionSpecs.getActionDisplayName(22));
		click(picker.gridView, 22);
		// assertSame shows that the refused click did not replace or close the picker.
		assertSame(picker, e.dialog);
		String name = ActionSpecs.getActionDisplayName(369);
		((EditText) picker.findViewById(R.id.filter_text)).setText(name);
		click(picker.gridView, 369);
		assertEquals(369, e.action.getCode());

		e.editTexts[0].setText("%arr");
		// Spinner 1 maps straight to int arg 1, so position 2 comes back as value 2.
		e.spinners[1].setSelection(2);
		// The condition fields are saved with the arguments: op 1, left side %n and right side 3.
		e.condOp.setSelection(1);
		e.condLhs.setText("%n");
		e.condRhs.setText("3");
		TaskAction a = result(e);
		assertEquals("%arr", a.getStringArg(0).getValue());
		assertEquals(2, a.getIntArg(1).getValue());
		assertEquals(1, a.getOp());
		assertEquals("%n", a.getLhs());

		// Reopening the saved action skips the picker and loads the fields and the condition back.
		ActionEdit again = edit(a);
		assertNull(again.dialog);
		assertEquals("%arr", again.editTexts[0].getText().toString());
		assertEquals(2, again.spinners[1].getSelectedItemPosition());
		assertEquals("3", again.condRhs.getText().toString());
	}

	@Test
	public void aCancelInThePickerLeavesWithACancel()
	{
		ActionEdit e = start(null);
		// Cancelling the picker before any code is chosen ends the editor with RESULT_CANCELED.
		e.dialog.cancel();
		ShadowLooper.idleMainLooper();
		assertTrue(e.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(e).getResultCode());
	}

	@Test
	public void aFileArgumentTakesThePathPickedInFileSelectAndHelpNamesItsMissingPage() throws Exception
	{
		// The external storage directory is created with one file in it, so the file picker has an
		// a.txt row to find.
		File dir = Environment.getExternalStorageDirectory();
		dir.mkdirs();
		new File(dir, "a.txt").createNewFile();
		ActionEdit e = edit(new TaskAction(406));

		e.chooseButtons[0].performClick();
		Intent pick = shadowOf(e).getNextStartedActivityForResult().intent;
		FileSelect fs = Robolectric.buildActivity(FileSelect.class, pick).setup().get();
		ListView files = (ListView) ((ViewGroup) fs.findViewById(android.R.id.content)).getChildAt(0);
		int at = 0;
		// Scans for the a.txt row, because the listing may hold other entries before it.
		while (!files.getAdapter().getItem(at).equals("a.txt"))
			at++;
		files.performItemClick(null, at, 0);
		// FileSelect's result is handed back by the test; only the end of the path is checked.
		shadowOf(e).receiveResult(pick, Activity.RESULT_OK, shadowOf(fs).getResultIntent());
		assertTrue(e.editTexts[0].getText().toString().endsWith("a.txt"));

		// Menu item 4 opens help. This action's help page is absent, so HTMLView shows the page
		// path in brackets.
		shadowOf(e).clickMenuItem(4);
		HTMLView help = Robolectric.buildActivity(HTMLView.class, shadowOf(e).getNextStartedActivity()).setup().get();
		WebView page = (WebView) ((ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("<p>[help/ah_delete_file.html]</p>", shadowOf(page).getLastLoadDataWithBaseURL().data);
	}

	@Test
	public void anIconIsCroppedByThePlatformsCropAndTheCropIsKept()
	{
		TaskAction n = new TaskAction(523);
		// Data arg 2 starts with a file path, and the crop request must carry that path as its
		// data.
		n.getDataArg(2).setFilePath("/sdcard/pic.png");
		ActionEdit e = edit(n);

		e.cropButtons[2].performClick();
		Intent crop = shadowOf(e).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals("/sdcard/pic.png", crop.getData().getPath());
		// An empty OK result is enough, because the editor stores its own cropUri as the new value
		// of arg 2.
		shadowOf(e).receiveResult(crop, Activity.RESULT_OK, new Intent());
		e.editTexts[0].setText("T");
		assertEquals(e.cropUri.getPath(), result(e).getDataArg(2).getText());
	}

	@Test
	public void aTaskArgumentIsPickedFromTheStoredTasks()
	{
		// The task is added to the passive store, which the task picker lists.
		TaskerData td = TaskerData.getPassive(RuntimeEnvironment.getApplication());
		td.addProject(new Project("Home"));
		Task2 t = TaskerData.newTempTask();
		t.setName("Quiet");
		td.addTaskTo(t, 0);
		ActionEdit e = edit(new TaskAction(130));

		e.chooseButtons[0].performClick();
		ShadowLooper.idleMainLooper();
		((ListView) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView()).performItemClick(null, 0, 0);
		ShadowLooper.idleMainLooper();
		assertEquals("Quiet", result(e).getStringArg(0).getValue());
	}

	@Test
	public void anAppArgumentTakesTheAppPickedInAppSelect()
	{
		// installApp registers a launcher activity and makes AppSelect's loading run inline.
		ComponentName cn = ContextEditorsTest.installApp();
		ActionEdit e = edit(new TaskAction(20));

		e.chooseButtons[0].performClick();
		Intent pick = shadowOf(e).getNextStartedActivityForResult().intent;
		AppSelect as = Robolectric.buildActivity(AppSelect.class, pick).setup().get();
		ContextEditorsTest.tapApp(as, cn);
		// AppSelect also accepts through menu item 6.
		shadowOf(as).clickMenuItem(6);
		shadowOf(e).receiveResult(pick, Activity.RESULT_OK, shadowOf(as).getResultIntent());
		// The app comes back as an activity arg that carries both the package and the class.
		AppArg app = result(e).getActivityArg(0);
		assertEquals(cn.getPackageName(), app.getPackageName());
		assertEquals(cn.getClassName(), app.getActivityClass());
	}
}
