/*
 * Queries a validation URL in the background and acts on the HTTP status on the main thread.
 * queryServer yields a pair: the status code and, in mode 1 only, the integer Tvi response header,
 * each -1 when unavailable. onPostExecute can show a message for each status. It then records a
 * first validation or a revocation in shared preferences and, in mode 1, offers a newer version.
 * It then always calls Licence.onCheckComplete and finally the listener.
 */
package net.ixletro.android.tasker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;

public final class LicenceCheckTask extends AsyncTask
{
    private int mode;
    Context context;

    private boolean showErrors; // should error results be shown?

    /**
     * Optional; when set, it receives the mode and the status code after all other handling is
     * done.
     */
    private ResultListener listener = null;

    public LicenceCheckTask(Context context, ResultListener listener, boolean errors, int mode)
    {
        super();

        this.listener = listener;
        this.context = context;
        this.showErrors = errors;
        this.mode = mode;
    }

    @Override
    public final Object doInBackground(Object[] params)
    {
        // The caller must pass a String array whose first entry is the URL; any other array type
        // fails this cast.
        String[] stringParams = (String[])params;

        return queryServer(stringParams[0]);
    }

    private Integer[] queryServer(String urls)
    {
        HttpURLConnection conn = null;

        // Both slots start at -1, so a failure before getResponseCode leaves -1 as the status,
        // which onPostExecute handles as its own case.
        Integer[] ret = { -1, -1};

        try
        {
            conn = (HttpURLConnection) (new URL(urls)).openConnection();
            conn.setRequestProperty("User-Agent", TaskerUtils.userAgent(false));
            conn.setRequestMethod("GET");
            conn.setDoOutput(false);
            conn.setDoInput(true);
            conn.setReadTimeout(15000);

            conn.connect();

            ret[0] = conn.getResponseCode();
            // The version header is read only in mode 1, the only mode that later compares it.
            if (mode == 1)
                ret[1] = conn.getHeaderFieldInt("Tvi", -1);

            Logger.logDebug("CheckerTask", "response: " + ret[0] + " / " + ret[1]);
        }
        catch (UnknownHostException e)
        {
            Logger.logWarning("CheckerTask", "unknown host: http://app.example/cgi-bin/nph-validate.cgi", false);
        }
        catch (MalformedURLException e)
        {
            Logger.logWarn("CheckerTask", "bad URL");
        }
        catch (SocketException e)
        {
            Logger.logWarning("CheckerTask", "socket error: http://app.example/cgi-bin/nph-validate.cgi: " + e.getMessage(), false);
        }
        catch (ProtocolException e)
        {
            Logger.logWarning("CheckerTask", "protocol error: http://app.example/cgi-bin/nph-validate.cgi:" + e.toString(), false);
        }
        catch (IOException e)
        {
            Logger.logWarning("CheckerTask", "IO Error: http://app.example/cgi-bin/nph-validate.cgi: " + e.toString(), false);
        }
        catch (Exception e)
        {
            Logger.logWarn("CheckerTask", "Unexpected exception: " + e.toString());
        }
        finally
        {
            // The connection is released on every path, including after any of the exceptions
            // above.
            if (conn != null)
                conn.disconnect();
        }

        return ret;
    }

    @Override
    protected final void onPostExecute(Object result)
    {
        Integer[] resultInfo = (Integer[])result;

        // This switch only affects what the user sees; the preference updates below run whether or
        // not errors are shown.
        if (showErrors)
        {
            // 299 is the status treated below as validated; here it produces a toast only in mode
            // 0, and 499 opens help only in mode 0.
            switch (resultInfo[0])
            {
                case -1:
                    TaskerUtils.showErrorResource(context, 134, new Object[0]);
                    break;
                case 299:
                    if (mode == 0)
                        TaskerUtils.showToast(context, 1613, new Object[0]);
                    break;
                case 400:
                    TaskerUtils.showToastMessage(context, 1562, new Object[0]);
                    break;
                case 497:
                    TaskerUtils.showToastMessage(context, 1520, new Object[0]);
                    break;
                case 498:
                    TaskerUtils.showErrorResource(context, 174, new Object[0]);
                    break;
                case 499:
                    if (mode == 0)
                        HelpLauncher.showHelp((Activity) context, 631, 1653);
                    break;
                case 500:
                case 550:
                    TaskerUtils.showErrorResource(context, 729, new Object[0]);
                    break;
                // Any status not listed, including 200, falls through to a generic error.
                default:
                    TaskerUtils.showErrorResource(context, 1584, new Object[0]);
            }
        }

        SharedPreferences prefs = context.getSharedPreferences(Constants.PREFS_NAME, 0);
        if (resultInfo[0] == 299)
        {
            // VALIDATED_TIME is stored only on the first 299, so onValidated runs once until the
            // key is removed again.
            if (!prefs.contains(LicenceKeys.VALIDATED_TIME))
            {
                // just validated key
                prefs.edit().putLong(LicenceKeys.VALIDATED_TIME, System.currentTimeMillis()).commit();
                Licence.onValidated(context);
            }

            if (mode == 1)
            {
                // Example: a header of 120 against an own version code of 118 stores 120 under
                // "lvs" and shows the update dialog; a header of -1 or 118 goes to the toast
                // branch, which shows only when errors are shown.
                if (resultInfo[1] != -1 && resultInfo[1] > PackageUtil.getOwnVersionCode(context))
                {
                    Logger.logDebug("CheckerTask", "new version at server: " + resultInfo[1]);
                    prefs.edit().putInt("lvs", resultInfo[1]).commit();
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    // One listener serves both buttons, and it acts only on the positive one.
                    DialogInterface.OnClickListener buttonListener = new LicenceDialogListener(this);
                    builder.setPositiveButton(ResourceUtils.getString(context, R.string.button_label_get_new_version, new Object[0]), buttonListener);
                    builder.setNegativeButton(ResourceUtils.getString(context, 38, new Object[0]), buttonListener);
                    builder.setMessage(ResourceUtils.getString(context, 1521, new Object[0]));
                    builder.setTitle(ResourceUtils.getString(context, 1196, new Object[0]));
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
                else if (showErrors)
                    TaskerUtils.showToastMessage(context, 279, new Object[0]);
            }
            else if (mode == 2)
                TaskerUtils.showInfo(context, 889, new Object[0]);
        }
        else if (resultInfo[0] == 499)
        {
            // In mode 2, a 499 clears VALIDATED_TIME, so a later 299 counts as a fresh validation;
            // other modes only log when a stored validation exists.
            if (mode == 2)
            {
                TaskerUtils.showToastMessage(context, 1743, new Object[0]);
                prefs.edit().remove(LicenceKeys.VALIDATED_TIME).commit();
            }
            else
            {
                if (prefs.contains(LicenceKeys.VALIDATED_TIME))
                    Logger.logWarn("CheckerTask", "server reports key no longer valid");
            }
        }

        // Runs after every result, success or failure, and before the listener is told.
        Licence.onCheckComplete();

        if (listener != null)
            listener.onResult(mode, resultInfo[0]);
    }
}
