/*
 * Fills the passive store with the Night sample and a %Greeting variable so every tab has rows,
 * then expands the Night profile in Main's profile list. The adapters array is read by EntityType
 * ordinal, so it needs one entry for each EntityType constant, in that enum's order.
 */
package net.ixletro.android.tasker;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.Adapter;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app under Robolectric: `mvn -B test -Dtest=Launch`. Main opens on a small sample
 * store, prints what each tab lists and writes target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class Launch
{
	@Test
	public void run() throws Exception
	{
		TaskerUtils.getPrefs(RuntimeEnvironment.getApplication()).edit().putBoolean("anm", false).commit();
		// Returns the sample profile, whose id is used to expand its row.
		Action p = MainTest.fill(RuntimeEnvironment.getApplication(), TaskerData.getPassive(RuntimeEnvironment.getApplication()), "Night");
		TaskerVariables.getVariablePrefs(RuntimeEnvironment.getApplication()).edit().putString("%Greeting", "hello").commit();

		Main m = Robolectric.buildActivity(Main.class).setup().get();
		Main.expandItem(m, m.getProfileList(), p.getId());

		Adapter[] adapters = {m.profileAdapter, m.taskAdapter, m.sceneAdapter, m.variableAdapter};
		for (EntityType tab : EntityType.values())
		{
			Adapter a = adapters[tab.ordinal()];
			System.out.println(tab + " (" + a.getCount() + ")");
			for (int i = 0; i < a.getCount(); i++)
			{
				Object o = a.getItem(i);
				// Rows are printed by their type. An Action shows its name and description, an
				// Entity or a Content shows its name, and anything else is read as a ViewItem name
				// = value pair.
				String row = o instanceof Action ? ((Action)o).getName() + ": " + ((Action)o).describe(m.getResources(), true, false, false)
						: o instanceof Entity ? ((Entity)o).getName()
						: o instanceof Content ? ((Content)o).getName()
						: ((ViewItem)o).name + " = " + ((ViewItem)o).value;
				System.out.println("  " + row);
			}
		}

		View decor = m.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size. It is filled with white first, so areas
		// the views leave undrawn come out white rather than transparent.
		Bitmap bm = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		bm.eraseColor(Color.WHITE);
		decor.draw(new Canvas(bm));
		File out = new File("target", "main-screen.png");
		out.getParentFile().mkdirs();
		FileOutputStream os = new FileOutputStream(out);
		// PNG is lossless, so the quality value 100 has no effect on the file.
		bm.compress(Bitmap.CompressFormat.PNG, 100, os);
		os.close();
		System.out.println("screen: " + out.getAbsolutePath());
	}
}
