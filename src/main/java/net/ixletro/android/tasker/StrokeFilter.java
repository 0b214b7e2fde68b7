/*
 * Filter for stroke events: a stroke passes when its length reaches minLength and, unless the
 * direction is Any, its classified direction equals the configured one. directionOf sorts a
 * displacement into eight sectors and treats a positive dy as up. The defaults Any and 100 are
 * left out by toData and restored by the bundle constructor.
 */
package net.ixletro.android.tasker;

import android.content.res.Resources;

public class StrokeFilter extends EventFilter implements Storable
{
    private Direction direction = Direction.Any;
    private int minLength = 100;
    /**
     * Indexed by Direction ordinal; each diagonal entry is joined with its secondaryLabelResIds
     * entry, where -1 means no second label.
     */
    private static final int[] labelResIds =
    {
        1448, 398, 623, 1850, 1098, 398, 398, 623, 623
    };
    private static final int[] secondaryLabelResIds =
    {
        -1, -1, -1, -1, -1, 1850, 1098, 1850, 1098
    };

    public StrokeFilter()
    {
    }

    public StrokeFilter(ConfigBundle d)
    {
        // An unknown dir string makes Direction.valueOf throw IllegalArgumentException.
        direction = d.hasKey("dir") ? Direction.valueOf(d.getString("dir")) : Direction.Any;
        minLength = d.getInt("minLength", 100);
    }

    /**
     * Truncates toward zero: (3, 4) gives 5 and (1, 1) gives 1.
     */
    public static int distance(float dx, float dy)
    {
        return (int)Math.sqrt(dx * dx + dy * dy);
    }

    public static String[] getDirectionLabels(Resources ress)
    {
        String[] result = new String[Direction.values().length];
        for (int i = 0; i < result.length; i++)
        {
            result[i] = ResourceUtils.getString(ress, labelResIds[i]);
            if (secondaryLabelResIds[i] != -1)
                result[i] += " & " + ResourceUtils.getString(ress, secondaryLabelResIds[i]);
        }
        return result;
    }

    public static String typeName()
    {
        return "StrokeFilter";
    }

    public final void setMinLength(int minLength1)
    {
        minLength = minLength1;
    }

    public final void setDirection(Direction direction1)
    {
        direction = direction1;
    }

    @Override
    public final boolean allowsEvent()
    {
        return true;
    }

    /**
     * A displacement counts as straight when one axis is at least twice the other, e.g. (1, 5) is
     * Up and (-10, 3) is Left; otherwise it is diagonal, e.g. (4, 5) is UpRight and (-4, -5) is
     * DownLeft. (0, 0) yields Up.
     */
    public static Direction directionOf(float dx, float dy)
    {
        double xDash = Math.abs(dx);
        double yDash = Math.abs(dy);
        Direction result;
        if (yDash >= 2.0 * xDash)
            result = dy >= 0.0f ? Direction.Up : Direction.Down;
        else
        if (xDash >= 2.0 * yDash)
            result = dx >= 0.0f ? Direction.Right : Direction.Left;
        else
        {
            if (!(yDash <= 2.0 * xDash && xDash <= 2.0 * yDash))
            {
                result = Direction.Any;
                return result;
            }
            if (dx >= 0.0f)
                result = dy >= 0.0f ? Direction.UpRight : Direction.DownRight;
            else
                result = dy <= 0.0f ? Direction.DownLeft : Direction.UpLeft;
        }
        return result;
    }

    public final int directionIndex()
    {
        return direction.ordinal();
    }

    /**
     * Length is checked first, so a short stroke fails even when the direction is Any.
     */
    public final boolean matches(float dx, float dy)
    {
        boolean result;
        if (distance(dx, dy) < minLength)
            result = false;
        else
        if (direction == Direction.Any)
            result = true;
        else
            result = direction == directionOf(dx, dy);
        return result;
    }

    public final int getMinLength()
    {
        return minLength;
    }

    /**
     * The version argument is not used; the bundle is always tagged version 1.
     */
    @Override
    public final ConfigBundle toData(int version1)
    {
        ConfigBundle result = new ConfigBundle("StrokeFilter", 1);
        if (direction != Direction.Any)
            result.putString("dir", direction.toString());
        if (minLength != 100)
            result.putInt("minLength", minLength);
        return result;
    }

    public static int typeId()
    {
        return 1;
    }
}
