package net.ixletro.android.tasker;

/**
 * Help text shown with the scene an action uses as its editor.
 */
public final class SceneInfo {
	public String text;

	/**
	 * Keeps the given text as is; null is not replaced.
	 */
	public SceneInfo(String text) {
		this.text = text;
	}
}
