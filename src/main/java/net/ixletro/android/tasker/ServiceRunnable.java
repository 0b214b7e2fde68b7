/*
 * Wraps ExecuteService.runPending as a Runnable so it can be scheduled wherever a Runnable is
 * accepted.
 */
package net.ixletro.android.tasker;

final class ServiceRunnable implements Runnable
{
	final ExecuteService service;
	ServiceRunnable(ExecuteService s) { service = s; }
	@Override
	public final void run()
	{
		service.runPending();
	}
}
