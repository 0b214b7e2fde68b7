/*
 * Draws a rectangle through a RoundRectIcon, whose corner radius and corner selection are mirrored
 * in params 6 and 7. Loading from a bundle pushes those params into the icon. Building from an
 * icon, and every serialize, copy the icon's values back into the params. updateView renders the
 * icon as a bitmap sized to the element and stretches it to fit.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.widget.ImageView;

public final class RectElement extends ShapeElement implements EventMatcher {

    protected static final ElementDefinition defaultSpec = new ElementDefinition(4, 1, 1255, "sename:1", 0, 0, 1051, "", 0, 1, 1474, "col:1:?", 0, 1, 1369, "col:1:?", 0, 0, 1491, "0:100", 0, 1, 344, "col:1:?", 0, 0, 1306, "0:30:0", 0, 0, 198, "", 0);

    public RectElement(ConfigBundle bundle) {
        // ShapeElement's bundle constructor has already restored the params, so params 6 and 7 can
        // be read here.
        super(ElementKind.RECT, new RoundRectIcon(), bundle, "RectElement", 1);
        RoundRectIcon icon = (RoundRectIcon) this.shape;
        icon.setRadius(getParamIndex(6));
        icon.setCorners(getParamIndex(7));
    }

    public RectElement(RoundRectIcon shape) {
        super(ElementKind.RECT, shape);
        // Without this, params 6 and 7 would keep their definition defaults instead of the given
        // icon's values.
        syncFieldsFromShape();
    }

    public RectElement() {
        this(new RoundRectIcon());
    }

    public static String getClassName() {
        return "RectElement";
    }

    public static int getVersion() {
        return 1;
    }

    private void syncFieldsFromShape() {
        RoundRectIcon round = (RoundRectIcon) this.shape;
        setIntParam(6, round.getRadius());
        setIntParam(7, round.getCorners());
    }

    public final RoundRectIcon getShape2() {
        return (RoundRectIcon) this.shape;
    }

    @Override
    public final SceneElement copy(boolean deepCopy) {
        return new RectElement(serialize(0));
    }

    @Override
    protected final ElementDefinition getDefinition() {
        return defaultSpec;
    }

    @Override
    public final void updateView(Context context, TaskerDataStore valueSource, int opts) {
        ImageView v = (ImageView) getDisplay();
        v.setMaxHeight(getHeight());
        v.setMaxWidth(getWidth());
        // FIT_XY stretches the bitmap to the element's bounds; a null bitmap leaves the previous
        // image in place.
        v.setScaleType(ImageView.ScaleType.FIT_XY);
        Bitmap b = ((RoundRectIcon) this.shape).getBitmap(context, getWidth(), getHeight(), this.elementState.getVars());
        if (b != null) {
            v.setImageBitmap(b);
        }
    }

    @Override
    public final String[] getParamNames(Resources resources, int paramIndex) {
        // Param 7 lists RoundRectIcon corner names; every other param falls back to ShapeElement.
        return paramIndex == 7 ? RoundRectIcon.resolveNames(resources) : super.getParamNames(resources, paramIndex);
    }

    @Override
    public final ConfigBundle serialize(int opts) {
        ConfigBundle config = new ConfigBundle("RectElement", 1);
        // Refreshes params 6 and 7 from the icon first, so edits made directly on the shape are
        // saved; ShapeElement.pack does the same for the shared shape params.
        syncFieldsFromShape();
        super.pack(config, opts);
        return config;
    }
}
