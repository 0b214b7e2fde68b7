/*
 * Action picker dialog with two views over one grid: a group view backed by CodeSelectAdapter2,
 * and a filtered list of one group's actions backed by CodeSelectAdapter3. Tapping a group stores
 * its position as the filtered adapter's mode and switches view. Tapping an action passes its code
 * to selectItem. That method checks plugin and availability rules, then either records the code
 * and dismisses, or shows help or a warning. Callers read the result through getIndex.
 */
package net.ixletro.android.tasker;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import java.util.List;

public final class CodeSelectDialog2 extends CodeSelectDialog
{
	/**
	 * Action code accepted by selectItem or set through setIndex. It is -1 until one of those
	 * happens.
	 */
	private int selectedIndex = -1;
	/**
	 * While true, selectItem ignores code 134 completely: it neither accepts it nor warns about
	 * it.
	 */
	boolean keepOpen = false;

	Drawable settingIcon, actionIcon, removeIcon;

	public CodeSelectDialog2(Activity context)
	{
		super(context, IconType.Action);

		Resources r = context.getResources();

		settingIcon = r.getDrawable(ThemeUtils.resolveAttr(context,
					R.attr.iconSetting));
		actionIcon = r.getDrawable(ThemeUtils.resolveAttr(context,
					R.attr.iconAction));
		removeIcon = r.getDrawable(ThemeUtils.resolveAttr(context,
					R.attr.iconRemove));

		defaultAdapter = new CodeSelectAdapter2(this);
		filteredAdapter = new CodeSelectAdapter3(this);

		gridView.setOnItemClickListener(this);
		gridView.setAdapter(defaultAdapter);

		// The dialog opens on the group view, with keepOpen off.
		switchViewTo(true, false, -1);
	}

	@Override
	public final int getTitleResId()
	{ return 1865; }

	@Override
	public final int getDefaultTitleResId()
	{ return 100; }

	@Override
	public final List filterItems(String pattern)
	{
		return ActionSpecs.getActionsMatching(pattern);
	}

	public final void setIndex(int ix)
	{ selectedIndex = ix; }

	@Override
	public final int indexOfItem(String itemName)
	{ return ActionSpecs.getActionCodeByName(itemName); }

	@Override
	public final void selectItem(int index)
	{
		// Availability is rechecked first, so the tests below see the current state.
		ActionSpecs.recheckAvailability(activity, index);

		boolean plugin = ActionSpecs.isPluginAction(index);
		// A plugin action needs its plugin installed and valid. Each failure shows its own error,
		// and nothing is selected.
		if (plugin && !ConditionRegistry.isPluginInstalled(activity,
				IconType.Action, index))
			TaskerUtils.showErrorResource(activity, 583);
		else if (plugin && !ConditionRegistry.isPluginValid(
				activity.getPackageManager(), IconType.Action, index))
			TaskerUtils.showErrorResource(activity, 686);
		else if (!keepOpen || index != 134)
		if (plugin || ActionSpecs.isActionAvailable(index))
		{
			selectedIndex = index;
			dismiss();
		}
		else
		{
			// Unavailable action. Some codes get their own help or lock prompt instead of the
			// generic toast. For 511 and 806, the toast still shows when maybeShow returns false.
			boolean showDefaultWarning = true;
			if (index == 332)
			{
				HelpLauncher.showHelp(activity, 664, 1351);
				showDefaultWarning = false;
			}
			else if (TaskerUtils.indexOf(index,
					ActionSpecs.getAutomaticActionIds()) != -1)
			{
				String msg = ResourceUtils.getString(activity,
						1752, ActionSpecs.getActionDisplayName(
						index), "4.2+");
				HelpLauncher.showHelp(activity, 29, msg);
				showDefaultWarning = false;
			}
			else if (index == 511
					&& LockCounter.maybeShow(activity, 975))
			{
				showDefaultWarning = false;
			}
			else if (index == 806
					&& LockCounter.maybeShow(activity, 479))
			{
				showDefaultWarning = false;
			}

			if (showDefaultWarning)
			{
				TaskerUtils.showToast(activity, 694);
				// The highlighted grid item is cleared so a refused action does not look chosen.
				View sv = gridView.getSelectedView();
				if (sv != null)
					sv.setSelected(false);
			}

			((CodeSelectAdapter3)filteredAdapter
					).notifyDataSetInvalidated();
		}
	}

	public final int getIndex() { return selectedIndex; }

	@Override
	public final void setItems(List items)
	{
		((CodeSelectAdapter3)filteredAdapter).setItems(items);
	}

	public final void switchView(boolean showGroups, boolean keepOpen)
	{ switchViewTo(showGroups, keepOpen, -1); }

	public final void switchViewTo(boolean showGroups, boolean keepOpen, int position)
	{
		setFilterVisible(showGroups);

		this.keepOpen = keepOpen;

		if (showGroups)
		{
			if (!isShowingDefault())
				gridView.setAdapter(defaultAdapter);
			resetTitle();
		}
		else
		{
			if (isShowingDefault())
				gridView.setAdapter((CodeSelectAdapter3)filteredAdapter);

			// A group position other than -1 or 140 becomes the mode through indexOfGroup.
			// Otherwise position is replaced by the adapter's mode count, and that value is used
			// to name the title.
			if (position != -1 && position != 140)
				((CodeSelectAdapter3)filteredAdapter).mode =
						ActionSpecs.indexOfGroup(position);
			else
				position = ((CodeSelectAdapter3)filteredAdapter).getModeCount();

			setTitleWithArg(ActionSpecs.getActionName(
					activity.getResources(), position));
		}

		// The plugin button shows only in the filtered view, and only when the mode count is 100.
		pluginButton.setVisibility(!isShowingDefault() &&
				((CodeSelectAdapter3)filteredAdapter
					).getModeCount() == 100 ? View.VISIBLE : View.GONE);
	}

	@Override
	public final void onItemClick(AdapterView parent, View v, int position, long id)
	{
		// The adapter attached to the grid tells which view the click came from.
		if (parent.getAdapter().equals(defaultAdapter))
		{
			((CodeSelectAdapter3)filteredAdapter).mode = position;
			switchViewTo(false, keepOpen, -1);
			int c = ActionSpecs.getActionCodeAt(position);

			// A few groups show a one-off prompt after they open. For example, code 100 shows one
			// when no action plugins are registered.
			if (c == 100 && ConditionRegistry.getCount(IconType.Action) == 0)
				LockCounter.maybeShow(activity, 809);
			else if (c == 45)
				LockCounter.maybeShowCounted(activity, 1, 1245, 1);
			else if (c == 130)
				LockCounter.maybeShow(activity, 1806);
			else if (c == 125 && !PackageUtil.isPackageInstalled(activity.getPackageManager(), "net.ixletro.android.zoom"))
				TaskerUtils.showUpgradeDialog(activity);
		}
		else
		{
			// In the filtered view, the current mode and the clicked position map to an action
			// code.
			selectItem(ActionSpecs.getOptionCode(
					((CodeSelectAdapter3)filteredAdapter
					).getMode(), position, 2));
		}
	}

	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean handled = true;

		// In the filtered view, Back is always consumed. It clears the filter text if there is
		// any, and otherwise returns to the groups. Other keys go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && !isShowingDefault())
		{
			if (hasFilterText())
			{
				clearFilter();
			}
			else
				switchViewTo(true, keepOpen, -1);
		}
		else
			handled = super.onKeyDown(keyCode, event);

		return handled;
	}
}
