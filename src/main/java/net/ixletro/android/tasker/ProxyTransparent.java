package net.ixletro.android.tasker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs the script of a JavaScriptlet (129) or JavaScript (131) action for ExecuteService in a
 * WebView whose script reaches the task through the JS interface "tk", or asks the speech
 * recogniser for Get Voice (903). JsiHandler reports the end (exit, error, timeout) and
 * onActivityResult the recogniser's answer through doEvent, which hands the result to the waiting
 * service.
 */
public class ProxyTransparent extends Activity {
	static final String EXTRA_ID = "id", EXTRA_SCRIPT = "script", EXTRA_LIBS = "libs", EXTRA_EXIT = "exit",
			EXTRA_TIMEOUT = "timeout", EXTRA_VARS = "vars", EXTRA_REASON = "reason", EXTRA_LEVEL = "level", EXTRA_VOICE = "voice";
	/**
	 * Results keyed by run id. The map is also the lock and monitor shared by run and doEvent.
	 */
	private static final Map<Integer, Bundle> results = new HashMap<Integer, Bundle>();
	/**
	 * Guarded by results. Ids start at 1, so 0 is never issued.
	 */
	private static int lastId = 0;

	WebView webView;
	JsInterface jsInterface;
	private JsiHandler handler;
	private int id;
	private boolean done = false;

	/**
	 * Starts the activity on the script and waits for its end, at most 10 s past the timeout.
	 * The result holds the reason, the EventLevel and, on exit, the script's local variables.
	 */
	static Bundle run(Context context, String script, String libs, boolean exit, int timeoutSeconds, Bundle vars) throws InterruptedException {
		// vars are copied into a new Bundle, so the script's setLocal does not write into the
		// caller's bundle.
		return run(context, new Intent().putExtra(EXTRA_SCRIPT, script).putExtra(EXTRA_LIBS, libs).putExtra(EXTRA_EXIT, exit)
				.putExtra(EXTRA_VARS, vars == null ? new Bundle() : new Bundle(vars)), timeoutSeconds);
	}

	/**
	 * Starts the activity with the extras given (a script's, or EXTRA_VOICE the recogniser's
	 * intent, for which the activity is VoiceProxy) and waits for its end, as above. With
	 * EXTRA_VOICE the result's vars are the extras the recogniser answered with.
	 */
	static Bundle run(Context context, Intent extras, int timeoutSeconds) throws InterruptedException {
		int id;
		synchronized (results) {
			id = ++lastId;
		}
		context.startActivity(new Intent(context, extras.hasExtra(EXTRA_VOICE) ? VoiceProxy.class : ProxyTransparent.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
				.putExtras(extras).putExtra(EXTRA_ID, id).putExtra(EXTRA_TIMEOUT, timeoutSeconds));
		// Waits the timeout plus 10 s, e.g. 45 s gives 55 000 ms, leaving the activity time to
		// report its own timeout first.
		long end = System.currentTimeMillis() + (timeoutSeconds + 10) * 1000L;
		synchronized (results) {
			// A loop, because wait can return early. The time left is recomputed on each round.
			for (long left = end - System.currentTimeMillis(); !results.containsKey(id) && left > 0; left = end - System.currentTimeMillis())
				results.wait(left);
			Bundle result = results.remove(id);
			// No result within the wait: reported as not started, at Error level.
			if (result == null) {
				result = new Bundle();
				result.putString(EXTRA_REASON, "script did not start");
				result.putSerializable(EXTRA_LEVEL, EventLevel.Error);
			}
			return result;
		}
	}

	@Override
	protected void onCreate(Bundle saved) {
		super.onCreate(saved);
		Intent intent = getIntent();
		id = intent.getIntExtra(EXTRA_ID, 0);
		Bundle vars = intent.getBundleExtra(EXTRA_VARS);
		handler = new JsiHandler(this);
		// Message 3 is the timeout, 45 s when no timeout was passed. doEvent removes it.
		handler.sendEmptyMessageDelayed(3, intent.getIntExtra(EXTRA_TIMEOUT, 45) * 1000L);
		if (intent.hasExtra(EXTRA_VOICE)) {
			// Request code 0 is what finishActivity(0) in doEvent closes.
			startActivityForResult((Intent) intent.getParcelableExtra(EXTRA_VOICE), 0);
			return;
		}
		jsInterface = new JsInterface(this, vars == null ? new Bundle() : vars);
		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.addJavascriptInterface(jsInterface, "tk");
		setContentView(webView);
		StringBuilder page = new StringBuilder("<html><head>");
		String libs = intent.getStringExtra(EXTRA_LIBS);
		// One library per line; blank lines are skipped. A line without "://" is a file path and
		// is made absolute.
		for (String lib : (libs == null ? "" : libs).split("\n"))
			if (lib.trim().length() > 0)
				page.append("<script src=\"").append(TextUtils.htmlEncode(lib.contains("://") ? lib.trim() : "file://" + TaskerUtils.absolutePath(lib.trim())))
						.append("\"></script>");
		page.append("</head><body><script>").append(intent.getStringExtra(EXTRA_SCRIPT)).append("</script>");
		// By default the script ends after its last statement runs. Without this, it must call
		// tk.exit or reach the timeout.
		if (intent.getBooleanExtra(EXTRA_EXIT, true))
			page.append("<script>tk.exit();</script>");
		webView.loadDataWithBaseURL("file:///", page.append("</body></html>").toString(), "text/html", "UTF-8", null);
	}

	/** The recogniser's answer: its extras go back to the service, an error unless it is OK. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Error level unless RESULT_OK. With no data there are no vars.
		doEvent("voice result " + resultCode, resultCode == RESULT_OK ? EventLevel.None : EventLevel.Error, data == null ? null : data.getExtras());
	}

	/** The script ended for reason at level; vars are its local variables (null when none). */
	void doEvent(String reason, EventLevel level, Bundle vars) {
		// Only the first end counts. A later exit, error or timeout is ignored.
		if (done)
			return;
		done = true;
		// Drops the pending timeout and any queued exit or error message.
		handler.removeCallbacksAndMessages(null);
		Bundle result = new Bundle();
		result.putString(EXTRA_REASON, reason);
		result.putSerializable(EXTRA_LEVEL, level);
		if (vars != null)
			result.putBundle(EXTRA_VARS, vars);
		synchronized (results) {
			// Put and notify happen under the same lock the waiting run holds.
			results.put(id, result);
			results.notifyAll();
		}
		// a recogniser still open at the timeout is closed with it
		finishActivity(0);
		finish();
	}

	/** What the script calls as tk.name(...); a failed call ends the script with an error. */
	static final class JsInterface {
		private final ProxyTransparent proxy;
		private final Bundle localVars;

		JsInterface(ProxyTransparent p, Bundle vars) {
			proxy = p;
			localVars = vars;
		}

		Bundle _getLocalVars() {
			return localVars;
		}

		@JavascriptInterface
		public String local(String name) {
			// Variables are stored with a leading "%", and the script passes the name without it.
			// An unset name gives null.
			return localVars.getString("%" + name);
		}

		@JavascriptInterface
		public void setLocal(String name, String value) {
			// Bridge calls arrive on a WebView background thread, not the main thread.
			synchronized (localVars) {
				localVars.putString("%" + name, value);
			}
		}

		@JavascriptInterface
		public String global(String name) {
			try {
				// A failure ends the script with an error, and the script gets "".
				return TaskerVariables.resolveValue(proxy, "%" + name, "");
			} catch (RuntimeException e) {
				error("global " + name + ": " + e);
				return "";
			}
		}

		@JavascriptInterface
		public void setGlobal(String name, String value) {
			try {
				TaskerVariables.storeVariable(proxy, "%" + name, value);
			} catch (RuntimeException e) {
				error("setGlobal " + name + ": " + e);
			}
		}

		@JavascriptInterface
		public void exit() {
			// Message 1 makes the handler end the script on its own thread.
			proxy.handler.sendEmptyMessage(1);
		}

		private void error(String text) {
			// Message 2 carries the error text under "err".
			Message m = proxy.handler.obtainMessage(2);
			m.getData().putString("err", text);
			proxy.handler.sendMessage(m);
		}
	}
}
