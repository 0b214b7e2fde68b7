/*
 * Wraps a WebView as a scene element whose page is reloaded only while a dirty flag is set.
 * createView makes a fresh WebView and sets the flag. updateView resolves parameter 2 against the
 * element's bundle and loads it either as HTML data or as a URL, depending on parameter 1, and
 * then clears the flag. bindEvents installs a WebViewClient that turns link clicks and finished
 * pages into scene events when filters for them exist. copy and serialize both go through a
 * "WebElement" version 1 bundle.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Scene element showing a web page: parameter 1 is the source kind (a WebMode ordinal), 2 the
 * URI or the HTML itself. The page is loaded again after setDirty(true).
 */
public final class WebElement extends SceneElement
{
    protected static final ElementDefinition properties = new ElementDefinition(4, 1, 1255, "sename:1", 0, 0, R.string.scene_web_mode, "", 0, 1, R.string.scene_web_source, "w:3:?", 0);
    private static final EventType eventTypes[] = {
            EventType.LinkClick, EventType.PageLoaded
    };
    private static final int filterIds[] = {
            R.string.scene_event_link_click, R.string.scene_event_page_loaded
    };
    private static final int modeLabelIds[] = {
            R.string.scene_web_mode_uri, R.string.scene_web_mode_direct
    };

    /**
     * Starts true so that the first updateView loads the page.
     */
    private boolean dirty = true;

    public WebElement()
    {
        super(ElementKind.WEB);
    }

    public WebElement(ConfigBundle b)
    {
        super(ElementKind.WEB, b, "WebElement", 1);
    }

    /** Names of the WebModes. */
    public static String[] getModeLabels(Resources res)
    {
        return ResourceUtils.getStrings(res, modeLabelIds);
    }

    public final void setMode(WebMode mode)
    {
        setIntParam(1, mode.ordinal());
    }

    public final void setSource(String source)
    {
        setParamText(2, source);
    }

    public final void setDirty(boolean d)
    {
        dirty = d;
    }

    @Override
    public final View createView(Context context, int flags)
    {
        // A new WebView has nothing loaded, so the next update must load it even if the previous
        // view was already loaded.
        dirty = true;
        return new WebView(context);
    }

    @Override
    public final View getContentView()
    {
        return (WebView) getDisplay();
    }

    @Override
    protected final void updateView(Context context, TaskerDataStore store, int flags)
    {
        if (!dirty)
            return;
        WebView wv = (WebView) getDisplay();
        // The source is resolved at each load rather than when it is stored.
        String source = resolveText(context, getParamText(2), getBundle());
        // Any mode index other than Direct's ordinal, Uri included, is loaded as a URL.
        if (getParamIndex(1) == WebMode.Direct.ordinal())
            wv.loadData(source, "text/html", "utf-8");
        else
            wv.loadUrl(source);
        // Cleared after the load call, so later updates skip reloading until setDirty(true) or
        // createView sets the flag again.
        dirty = false;
    }

    @Override
    public final String getSummary(Context context)
    {
        return getParamText(2);
    }

    @Override
    public final EventType[] getEvents()
    {
        return eventTypes;
    }

    @Override
    public final int[] getDefaults()
    {
        return filterIds;
    }

    /**
     * A link click fires LinkClick when it matches the filter's URL pattern (or there is none);
     * the filter's stop flag keeps the page from following it.
     */
    @Override
    public final void bindEvents(final ElementListener2 listener, final FilterSet filterSet)
    {
        ((WebView) getDisplay()).setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // With no LinkClick filter, returning false lets the WebView follow the link
                // itself, and no event fires.
                if (!filterSet.hasFilter(EventType.LinkClick))
                    return false;
                LinkClickFilter f = (LinkClickFilter) filterSet.getFilter(EventType.LinkClick);
                // A filter without a URL pattern fires for every link, and a filter whose pattern
                // matches the url also fires. A pattern that does not match falls through to
                // return false.
                if ((f == null) || !f.hasUrlMatch() || StringUtil.matchesPattern(f.getUrlMatch(), url)) {
                    fireSimpleEvent(listener, EventType.LinkClick);
                    // Returning true stops the WebView from loading the URL; this happens only
                    // when a filter exists and its stop flag is set.
                    return (f != null) && f.isStopEvent();
                }
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                if (filterSet.hasFilter(EventType.PageLoaded))
                    fireSimpleEvent(listener, EventType.PageLoaded);
            }
        });
    }

    @Override
    protected final ElementDefinition getDefinition()
    {
        return properties;
    }

    @Override
    public final SceneElement copy(boolean deep)
    {
        // Copies by serializing with flags 0 and rebuilding from the bundle, so the deep argument
        // does not change the result.
        return new WebElement(serialize(0));
    }

    @Override
    public final ConfigBundle serialize(int flags)
    {
        ConfigBundle b = new ConfigBundle("WebElement", 1);
        super.pack(b, flags);
        return b;
    }
}
