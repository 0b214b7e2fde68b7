/*
 * Filter for link-click and key events holding an optional URL pattern and a stop flag;
 * allowsEvent is false once stopEvent is set. toData writes only values that differ from the
 * defaults, and the bundle constructor reads back whichever keys are present.
 */
package net.ixletro.android.tasker;

import android.text.TextUtils;

public class LinkClickFilter extends EventFilter implements Storable
{
    private String urlMatch = null;
    private boolean stopEvent = false;

    public LinkClickFilter()
    {
    }

    /**
     * Keys that are missing keep the defaults, null and false.
     */
    public LinkClickFilter(ConfigBundle d)
    {
        if (d.hasKey("urlMatch"))
            urlMatch = d.getString("urlMatch");
        if (d.hasKey("stopEvent"))
            stopEvent = d.getBoolean("stopEvent");
    }

    public static String typeName()
    {
        return "LinkClickFilter";
    }

    public static int typeId()
    {
        return 1;
    }

    /**
     * A null or empty pattern is stored as null, so hasUrlMatch treats it as having no pattern.
     */
    public final void setUrlMatch(String urlMatch1)
    {
        if (TextUtils.isEmpty(urlMatch1))
            urlMatch = null;
        else
            urlMatch = urlMatch1;

    }

    public final void setStopEvent(boolean stopEvent1)
    {
        stopEvent = stopEvent1;
    }

    @Override
    public final boolean allowsEvent()
    {
        return !stopEvent;
    }

    public final boolean isStopEvent()
    {
        return stopEvent;
    }

    public final boolean hasUrlMatch()
    {
        return urlMatch != null;
    }

    public final String getUrlMatch()
    {
        return urlMatch;
    }

    /**
     * The version argument is not used; the bundle is always tagged version 1.
     */
    @Override
    public final ConfigBundle toData(int version1)
    {
        ConfigBundle result = new ConfigBundle("LinkClickFilter", 1);
        if (urlMatch != null)
            result.putString("urlMatch", urlMatch);
        if (stopEvent)
            result.putBoolean("stopEvent", stopEvent);
        return result;
    }
}
