package net.ixletro.android.tasker;

/**
 * The outcome of an import: what was imported, or an error id (-1 for none) with a message id
 * and the name it concerns.
 */
public class ImportResult
{
    /**
     * -1 means no error, and hasError depends on that.
     */
    public int error = -1;
    public int messageId = -1;
    public String detail = null;
    public Object result = null;

    public final boolean hasError()
    {
        return error != -1;
    }

    /**
     * Takes over the other result's error, if it has one; returns true when it has none.
     */
    public final boolean mergeResult(ImportResult other)
    {
        // The other result's object is never copied, and this result keeps its own error when the
        // other has none.
        if (other.hasError())
        {
            error = other.error;
            messageId = other.messageId;
            detail = other.detail;
        }
        return !other.hasError();
    }
}
