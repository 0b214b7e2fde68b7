package net.ixletro.android.tasker;

/**
 * Thrown when a bundle read from storage has the wrong type or an unreadable version.
 * The message id is a hidden string id that callers show to the user.
 */
public class ConfigBundleException extends RuntimeException
{
    public final int messageId;

    /**
     * The id is kept apart from the detail, which becomes the exception message.
     */
    public ConfigBundleException(int messageId, String detail)
    {
        super(detail);
        this.messageId = messageId;
    }
}
