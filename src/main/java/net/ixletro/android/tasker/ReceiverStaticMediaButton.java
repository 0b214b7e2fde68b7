package net.ixletro.android.tasker;

/**
 * Manifest receiver that hands what it receives to MonitorService.
 * Below API 16 it is switched by its own flag (setEnabled), later through the package manager.
 */
public final class ReceiverStaticMediaButton extends ReceiverStaticInternal
{
    /**
     * Starts true, so broadcasts pass on until switched off; being static, it is back to true
     * whenever the process starts again.
     */
    private static boolean enabled = true;

    public static void setEnabled(boolean enable)
    {
        enabled = enable;
    }

    @Override
    protected final boolean isEnabled()
    {
        return enabled;
    }
}
