/*
 * A click handler that gives an element a brief pressed effect. If hasCustomView applies one and
 * returns true, FakeClickEnd is posted to run 130 ms later. The Click event itself fires
 * immediately, with no values.
 */
package net.ixletro.android.tasker;

import android.view.View;

final class FakeClickListener implements View.OnClickListener
{
    final ElementListener2 l;
    final SceneElement se;
    final View view;

    FakeClickListener(SceneElement _se, View _view, ElementListener2 _l)
    {
        se = _se;
        view = _view;
        l=_l;
    }

    public final void onClick(View view2)
    {
        long t1 = System.currentTimeMillis();
        final FakeClickEnd fce = new FakeClickEnd(this, t1);
        Logger.logDebug("SE", se.getName() + "fakeClickStart");
        if(se.hasCustomView())
        {
            Logger.logDebug("SE", se.getName() + ": post fakeEnd");
            // Posting on the view runs the undo on the UI thread after 130 ms, independently of
            // the event just below.
            view.postDelayed(fce, 130);
        }
        se.fireSimpleEvent(l, EventType.Click, new NameValuePair[0]);
    }
}
