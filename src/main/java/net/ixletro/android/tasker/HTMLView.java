package net.ixletro.android.tasker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

/**
 * Shows a help or manual page from the app's assets. A page that is not there shows as a
 * placeholder naming it.
 */
public class HTMLView extends Activity
{
    public static void show(Activity activity, String page, int anchor, HTMLViewStyle style)
    {
        activity.startActivity(new Intent(activity, HTMLView.class).putExtra("page", page));
    }

    public static void showFile(Activity activity, String page)
    {
        show(activity, page, -1, HTMLViewStyle.Inform);
    }

    /** The page text, or a placeholder naming the page when the assets do not hold it. */
    static String pageText(Activity activity, String page)
    {
        String html = ResourceUtils.readAsset(activity.getResources(), page);
        // htmlEncode makes the page name show as text, not as markup.
        return html.length() > 0 ? html : "<p>[" + TextUtils.htmlEncode(page) + "]</p>";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        String page = getIntent().getStringExtra("page");
        setTitle(page);
        WebView view = new WebView(this);
        // The asset base URL lets relative links and images in the page resolve inside the assets.
        view.loadDataWithBaseURL("file:///android_asset/" + page, pageText(this, page), "text/html", "UTF-8", null);
        setContentView(view);
    }
}
