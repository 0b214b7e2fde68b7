/*
 * When the scene name dialog closes without being cancelled, copies the scene under the new name
 * into the current project. An empty name does nothing, and a name already in use shows an error.
 * Focus is restored in every case.
 */
package net.ixletro.android.tasker;

import android.text.TextUtils;
import android.widget.PopupWindow;

final class SceneDismissListener implements PopupWindow.OnDismissListener
{
	final Main main;
	final TextInputDialog nameInput;
	final Content scene;

	SceneDismissListener(Main m, TextInputDialog ni, Content s)
	{
		main = m;
		nameInput = ni;
		scene = s;
	}

	@Override
	public final void onDismiss()
	{
		if (!nameInput.isCancelled())
		{
			String sceneName = nameInput.getText();
			if (!TextUtils.isEmpty(sceneName))
			{
				if (main.data.hasSceneName(sceneName))
					TaskerUtils.showErrorResource(main, 1110, sceneName);
				else
				{
					// The copy is renamed and given the task data before it is added to the
					// project.
					Content copy = scene.deepCopy();
					copy.setName(sceneName);
					copy.applyTaskData(main.data);

					main.data.addSceneTo(copy, main.getProjectIndex());

					Main.onDataChanged(main, new EntityType[]{
							EntityType.Scene});
					// The new scene is selected by name after the data change has been announced.
					Main.selectScene(main, copy.getName());
				}
			}
		}

		main.restoreFocus();
	}
}
