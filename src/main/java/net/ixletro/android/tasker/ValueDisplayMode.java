/*
 * Stored by ordinal in SliderElement param 5; decides when the value indicator shows.
 */
package net.ixletro.android.tasker;

public enum ValueDisplayMode {
    Never,
    WhileChanging,
    Always
}
