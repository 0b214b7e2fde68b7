package net.ixletro.android.tasker;

/**
 * Manifest receiver that hands what it receives to MonitorService.
 */
public final class ReceiverStaticNotification extends ReceiverStaticInternal
{
}
