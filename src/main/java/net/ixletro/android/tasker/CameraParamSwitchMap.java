package net.ixletro.android.tasker;

// maps CameraParam ordinals to switch case numbers
final class CameraParamSwitchMap
{
    static final int[] $SwitchMap$net$ixletro$android$tasker$CameraParam = new int[CameraParam.values().length];

    static
    {
        try
        {
            $SwitchMap$net$ixletro$android$tasker$CameraParam[CameraParam.Flash.ordinal()] = 1;
        }
        catch (NoSuchFieldError e) {}
        try
        {
            $SwitchMap$net$ixletro$android$tasker$CameraParam[CameraParam.White.ordinal()] = 2;
        }
        catch (NoSuchFieldError e) {}
        try
        {
            $SwitchMap$net$ixletro$android$tasker$CameraParam[CameraParam.Focus.ordinal()] = 3;
        }
        catch (NoSuchFieldError e) {}
        try
        {
            $SwitchMap$net$ixletro$android$tasker$CameraParam[CameraParam.Scene.ordinal()] = 4;
        }
        catch (NoSuchFieldError e) {}
    }
}
