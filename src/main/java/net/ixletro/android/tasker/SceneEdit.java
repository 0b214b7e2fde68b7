package net.ixletro.android.tasker;

import android.app.Activity;

/**
 * The scene editor. HasArgsEdit starts it (request 2, extras "sc" and "flags"); the editor
 * itself comes with the scenes issue.
 */
public class SceneEdit extends Activity
{
}
