/*
 * Parameterless notification interface; implementers receive a single onDone call.
 */
package net.ixletro.android.tasker;

interface Callback {
	void onDone();
}
