/*
 * Applies a sort choice to the current project for the tab stored in Main's sortTab. The selected
 * id is an ordinal into that tab's sort enum. The choice is saved in the data first, then the
 * tab's adapter is updated with it. Other tabs are ignored.
 */
package net.ixletro.android.tasker;

final class SelectionResultHandler implements ResultCallback
{
	final Main main;

	SelectionResultHandler(Main m)
	{
		main = m;
	}

	@Override
	public final void onDismissed(ResultEvent pp)
	{
		if (!pp.hasNoSelection())
		{
			int selected = pp.getSelectedId();
			int position = main.getProjectIndex();
			switch (main.sortTab)
			{
			case Profile:
				ProfileKind pid = ProfileKind.values()[selected];
				main.data.setProjectProfileSort(position, pid);
				main.profileAdapter.setFilter(position, pid, true);
				break;
			case Task:
				ListFilter filter = ListFilter.values()[selected];
				main.data.sortProject(position, filter);
				main.taskAdapter.setTasks(main.data, position, filter);
				break;
			case Scene:
				Matcher2 sort = Matcher2.values()[selected];
				main.data.setProjectSceneSort(position, sort);
				main.sceneAdapter.setSort(main.data, position, sort);
				break;
			default:
				break;
			}
		}
	}
}
