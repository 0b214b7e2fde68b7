/*
 * Callback that LicenceCheckTask invokes with its mode and the resulting status code.
 */
package net.ixletro.android.tasker;

public interface ResultListener
{
    public void onResult(int mode, int result);
}
