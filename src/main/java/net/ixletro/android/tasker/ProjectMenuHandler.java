package net.ixletro.android.tasker;

import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

/**
 * A project bar button: a long press picks the project up; released over another project it
 * moves there, released anywhere else it opens the project menu (add, rename, delete, lock). A
 * locked project can be neither renamed nor deleted.
 */
final class ProjectMenuHandler implements View.OnLongClickListener, View.OnTouchListener, ResultCallback
{
	/**
	 * Popup item ids, matched again in onDismissed.
	 */
	private static final int ADD = 0, NAME = 1, DELETE = 2, LOCK = 3;

	final Main main;
	final int index;
	private View button;
	private boolean held = false;

	ProjectMenuHandler(Main m, int projectIdx)
	{
		main = m;
		index = projectIdx;
	}

	@Override
	public final boolean onLongClick(View v)
	{
		// Held only from a long press to the end of that gesture, so a plain tap neither moves a
		// project nor opens the menu.
		held = true;
		// The bar must not scroll while a project is carried.
		v.getParent().requestDisallowInterceptTouchEvent(true);
		return true;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent e)
	{
		if (held && e.getAction() == MotionEvent.ACTION_UP)
		{
			// e.getX() is relative to the button. Adding its left edge gives the bar position,
			// e.g. left 200 plus 30 is 230.
			int to = Main.projectAt(main, v.getLeft() + e.getX());
			// A release over no project, or over this one, opens the menu.
			if (to == -1 || to == index)
				showMenu(v);
			else
			{
				main.data.moveProject(index, to);
				main.selectProject(to);
			}
		}
		// Cleared only after the release is handled, so the check above still sees the hold.
		if (e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL)
			held = false;
		// Not consumed, so the button's own click and long-click handling still run.
		return false;
	}

	private void showMenu(View v)
	{
		// Kept as the anchor of the name dialog, which opens after the menu closes.
		button = v;
		boolean locked = main.data.getProject(index).isLocked();
		ResultEvent menu = new ResultEvent(main, v);
		menu.addResItemAt(ADD, R.string.main_menu_add, InsertPosition.Bottom);
		if (!locked)
		{
			menu.addResItemAt(NAME, R.string.main_menu_name, InsertPosition.Bottom);
			// Delete is offered only while more than one project exists.
			if (main.data.getProjectCount() > 1)
				menu.addResItemAt(DELETE, R.string.main_menu_delete, InsertPosition.Bottom);
		}
		menu.addResItemAt(LOCK, locked ? R.string.main_project_unlock : R.string.main_project_lock, InsertPosition.Bottom);
		menu.setOnDismiss(this);
		main.showPopup(menu);
	}

	@Override
	public final void onDismissed(ResultEvent pp)
	{
		if (pp.hasNoSelection())
			return;
		switch (pp.getSelectedId())
		{
		case ADD:
			askName(null);
			break;
		case NAME:
			askName(main.data.getLabel(index));
			break;
		case DELETE:
			// What the project holds goes to the first project that remains.
			main.data.removeProject(main.getPackageManager(), index, false);
			// Index 0, since the deleted index may no longer exist.
			main.selectProject(0);
			break;
		case LOCK:
			main.data.toggleProjectLock(index);
			main.selectProject(index);
			break;
		default:
			break;
		}
	}

	/**
	 * A null name adds a project under the name entered; otherwise this project is renamed.
	 */
	private void askName(final String curName)
	{
		final TextInputDialog d = new TextInputDialog(main, button, main.getString(R.string.main_name_prompt), curName);
		d.setOnDismissListener(new PopupWindow.OnDismissListener()
		{
			@Override
			public void onDismiss()
			{
				String name = d.getText();
				// Nothing changes on cancel, an empty name or an unchanged name. Focus is restored
				// in every case.
				if (!d.isCancelled() && !TextUtils.isEmpty(name) && !name.equals(curName))
				{
					// Project names must be unique. Error 1791 shows the clashing name.
					if (main.data.hasProject(name))
						TaskerUtils.showErrorResource(main, 1791, name);
					else if (curName == null)
					{
						main.data.addProject(new Project(name));
						// A new project is appended, so it sits at count - 1.
						main.selectProject(main.data.getProjectCount() - 1);
					}
					else
					{
						main.data.setProjectName(index, name);
						main.refreshProjects();
					}
				}
				main.restoreFocus();
			}
		});
		main.showPopup(d);
	}
}
