package net.ixletro.android.tasker;

/**
 * Camera parameter set by the photo action.
 */
public enum CameraParam {
	/**
	 * CameraProxy indexes both its mode-name tables and the "params" extra by ordinal, so this
	 * order must match both.
	 */
	Flash, White, Focus, Scene
}
