package net.ixletro.android.tasker;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.os.Bundle;

/**
 * A drawn shape (rectangle or oval): fill type, start colour (getColor) and end colour (getSize)
 * of a gradient fill, border colour (getStroke) and border width (getFill). Colours may hold
 * variables, filled in from the scene's.
 */
public abstract class BaseIcon
{
    int borderWidth = 0;
    private ShapeType type = ShapeType.Solid;
    /**
     * Colours are stored as text, so they can hold variables. The defaults are a white fill and a
     * black border.
     */
    private String startColour = "#FFFFFFFF";
    private String endColour = "#FFFFFFFF";
    private String strokeColour = "#FF000000";

    public static String[] getNames(Resources res)
    {
        ShapeType[] types = ShapeType.values();
        String[] names = new String[types.length];
        // The names are the enum constant names, and res is not used. Declaration order makes each
        // index equal the ordinal.
        for (int i = 0; i < types.length; i++)
            names[i] = types[i].name();
        return names;
    }

    public abstract Bitmap getBitmap(Context context, int width, int height, Bundle vars);

    public final ShapeType getType() { return type; }

    public final void setOrientation(ShapeType t) { type = t; }

    public final String getColor() { return startColour; }

    public final void setColor(String colour) { startColour = colour; }

    /** The end colour of a gradient fill. */
    public final String getSize() { return endColour; }

    /** Sets the end colour of a gradient fill. */
    public final void setBorder(String colour) { endColour = colour; }

    public final String getStroke() { return strokeColour; }

    public final void setStrokeColor(String colour) { strokeColour = colour; }

    /** The border width. */
    public final int getFill() { return borderWidth; }

    /** Sets the border width. */
    public final void setFill(int width) { borderWidth = width; }

    private static int colourOf(Context context, String colour, Bundle vars)
    {
        // Variables are filled in before parsing. Text that still does not parse gets
        // parseColorOrMin's fallback.
        return ColorUtil.parseColorOrMin(SceneElement.resolveText(context, colour, vars));
    }

    public final Paint getFillPaint(Context context, int width, int height, Bundle vars)
    {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setStyle(Paint.Style.FILL);
        int c1 = colourOf(context, startColour, vars);
        int c2 = colourOf(context, endColour, vars);
        switch (type) {
            case LinearVertical:
                // Gradients run from the start colour to the end colour. CLAMP repeats the end
                // colours beyond the span.
                p.setShader(new LinearGradient(0, 0, 0, height, c1, c2, Shader.TileMode.CLAMP));
                break;
            case LinearHorizontal:
                p.setShader(new LinearGradient(0, 0, width, 0, c1, c2, Shader.TileMode.CLAMP));
                break;
            case Radial:
                // The radius is half the larger side, so 100x60 gives 50. It is kept at least 1
                // because RadialGradient rejects a radius that is not positive, as a 0x0 size
                // would give.
                p.setShader(new RadialGradient(width / 2f, height / 2f, Math.max(1, Math.max(width, height) / 2f), c1, c2, Shader.TileMode.CLAMP));
                break;
            default:
                // Solid fills with the start colour only, and the end colour is ignored.
                p.setColor(c1);
                break;
        }
        return p;
    }

    /**
     * The border paint: a line of borderWidth when outline is set, otherwise a fill (for a ring
     * shape that is already hollow).
     */
    public final Paint getBorderPaint(Context context, boolean outline, Bundle vars)
    {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(colourOf(context, strokeColour, vars));
        if (outline) {
            p.setStyle(Paint.Style.STROKE);
            // The stroke is centred on the shape's edge, so half of borderWidth lies outside the
            // shape.
            p.setStrokeWidth(borderWidth);
        }
        else
            p.setStyle(Paint.Style.FILL);
        return p;
    }
}
