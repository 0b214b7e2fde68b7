package net.ixletro.android.tasker;

import android.content.Context;
import android.os.Bundle;

import java.io.File;
import java.util.regex.Pattern;

/**
 * Checks on the script of a JavaScript (131, a file) or JavaScriptlet (129, inline code) action.
 */
public final class ErrorUtils {
	private static final String[] dialogFunctions = { "alert", "confirm", "prompt" };

	/** Whether script calls the function name. */
	public static boolean scriptHasAction(String script, String name) {
		// The name is quoted, so regex characters in it are literal. The word boundary and
		// optional space match "alert (" and "window.alert(" but not "myalert(". Calls inside
		// comments or strings also count.
		return script != null && Pattern.compile("\\b" + Pattern.quote(name) + "\\s*\\(").matcher(script).find();
	}

	/** Whether script calls a function that shows a dialog. */
	public static boolean scriptHasDialogs(String script) {
		for (String name : dialogFunctions)
			if (scriptHasAction(script, name))
				return true;
		return false;
	}

	/** The code of a 129 action, or the text of the file a 131 action names (null if unreadable). */
	public static String getScriptFromAction(Context context, TaskAction action, Bundle vars) {
		// Argument 0 holds the code for 129 and the file path for 131.
		String arg = action.getStringArg(0).getValue();
		if (action.getCode() != 131)
			return arg;
		// Variables are replaced in the path before the file is read.
		String path = TaskerVariables.substituteVariables(context, arg, false, vars);
		return TaskerUtils.readFileText(new File(TaskerUtils.absolutePath(path)));
	}

	/** Shows the error a script's interface call met (key "err") in a toast. */
	public static void flashErrorBundle(Context context, Bundle error) {
		// When "err" is missing, getString gives null to the toast.
		TaskerUtils.showToastMessage(context, error.getString("err"));
	}
}
