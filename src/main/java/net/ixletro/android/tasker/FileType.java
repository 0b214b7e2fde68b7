package net.ixletro.android.tasker;

/**
 * What a file selection is for: any file, or a directory. The code travels with the result
 * (HasArgsEdit.appendPath adds a separator to a directory picked in mode "f").
 */
public enum FileType
{
    /**
     * These codes travel in the result, so keep them unchanged.
     */
    File("f"), Dir("d");

    public final String code;

    FileType(String code)
    {
        this.code = code;
    }
}
