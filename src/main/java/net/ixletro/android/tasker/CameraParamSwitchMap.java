/*
 * A lookup table from a CameraParam ordinal to a small case number, filled once when the class is
 * loaded.
 */
package net.ixletro.android.tasker;

// maps CameraParam ordinals to switch case numbers
final class CameraParamSwitchMap
{
    /**
     * Sized to the enum so that every ordinal can index it; an ordinal not assigned below stays 0,
     * which matches none of the cases 1 to 4.
     */
    static final int[] caseNumbers = new int[CameraParam.values().length];

    static
    {
        try
        {
            caseNumbers[CameraParam.Flash.ordinal()] = 1;
        }
        catch (NoSuchFieldError e) {}
        try
        {
            caseNumbers[CameraParam.White.ordinal()] = 2;
        }
        catch (NoSuchFieldError e) {}
        try
        {
            caseNumbers[CameraParam.Focus.ordinal()] = 3;
        }
        catch (NoSuchFieldError e) {}
        try
        {
            caseNumbers[CameraParam.Scene.ordinal()] = 4;
        }
        catch (NoSuchFieldError e) {}
    }
}
