/*
 * The delayed second half of a fake click, posted by FakeClickListener. It logs the milliseconds
 * elapsed since the click, then calls the element's onDetach to undo the pressed look.
 */
package net.ixletro.android.tasker;

final class FakeClickEnd implements Runnable
{
    final FakeClickListener outer;

    FakeClickEnd(FakeClickListener _outer, long _t)
    {
        outer = _outer;
        startTime = _t;
    }

    final long startTime;

    public final void run()
    {
        long t2 = System.currentTimeMillis();
        long elapsed = t2 - startTime;
        Logger.logDebug("SE", ((new StringBuilder()).append(outer.se.getName()).append(": do fakeClickEnd elapsed ").append(elapsed)).toString());
        outer.se.onDetach();
        Logger.logDebug("SE", "fce-done");
    }
}
