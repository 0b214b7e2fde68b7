package net.ixletro.android.tasker;

/**
 * Callbacks of a chooser: a list dialog (an item highlighted, then chosen) or a value slider (the
 * value moving, then committed). A listener writes the pair it needs; the others do nothing.
 */
interface StrokeListener
{
	/**
	 * Every callback defaults to doing nothing, so a listener overrides only the pair it needs.
	 */
	default void onItemHighlighted(int which) {}

	default void onItemChosen(int which) {}

	default void onValueChanged(int value) {}

	default void onValueCommitted(int value) {}
}
