/*
 * Stored by ordinal in PropertiesElement param 1 and mapped to codes by getOrientationCode.
 */
package net.ixletro.android.tasker;

public enum ScreenOrientation {
    Unspecified,
    Landscape,
    Portrait,
    User,
    Behind,
    Sensor,
    NoSensor,
    SensorLandscape,
    SensorPortrait,
    ReverseLandscape,
    ReversePortrait,
    FullSensor
}
