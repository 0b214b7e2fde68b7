package net.ixletro.android.tasker;

/**
 * Fill of a shape icon: one colour, or a gradient from the start to the end colour.
 */
public enum ShapeType
{
    /**
     * Solid uses the start colour only. The other three blend from the start colour to the end
     * colour.
     */
    Solid, LinearVertical, LinearHorizontal, Radial
}
