/*
 * A drawing element backed by an image file. A new element picks a random ".bmp" name in
 * cache/doodles under the Tasker directory and stores that path in element 1. updateView loads the
 * file into an ImageView, and writeBitmap saves drawn strokes back as PNG. A six-entry colour
 * palette sits alongside and round-trips through the bundle under keys c1 to c6. Parameter 2 holds
 * the alpha; hasCustomView halves it for the pressed look, and onDetach restores it.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.util.Random;

public final class DoodleElement extends SceneElement
        implements EventMatcher {
    protected static final ElementDefinition properties = new ElementDefinition(4, 1, 1255, "sename:1", 0, 4, 700, "", 0, 0, 1145, "0:255:255", 0);
    /**
     * These are the bundle keys for colors, index for index, and colorCount reports their number.
     */
    private static final String colorNames[] = {
            "c1", "c2", "c3", "c4", "c5", "c6"
    };
    private static final EventType eventTypes[] = {
            EventType.Click, EventType.LongClick, EventType.Stroke
    };
    private static final int filterIds[] = {
            70, 82, 358
    };
    private String colors[];

    public DoodleElement() {
        super(ElementKind.DOODLE);
        // The default palette, each entry an ARGB hex string with alpha "aa".
        colors = (new String[]{
                "#aaFFFFFF", "#aacc0000", "#aa00cc00", "#aa0000cc", "#aaffc600", "#aaFF7c00"
        });
        // Only a brand-new element gets a fresh file and full alpha 255; the bundle constructor
        // keeps the stored path.
        createFile();
        setIntParam(2, 255);
    }

    public DoodleElement(ConfigBundle d) {
        super(ElementKind.DOODLE, d, "DoodleElement", 1);
        colors = (new String[]{
                "#aaFFFFFF", "#aacc0000", "#aa00cc00", "#aa0000cc", "#aaffc600", "#aaFF7c00"
        });
        // Each default is replaced from its matching key, c1 into index 0 through c6 into index 5.
        for (int n = 0; n < colorNames.length; n++)
            colors[n] = d.getString(colorNames[n]);

    }

    public static int colorCount() {
        return colorNames.length;
    }

    public static String getClassName() {
        return "DoodleElement";
    }

    public static int getVersion() {
        return 1;
    }

    private void createFile() {
        ComponentSpec pathCell = getElement(1);
        Random r = new Random();
        // The name comes from a random int and can be negative, for example "-42.bmp".
        String filename = (new StringBuilder()).append(String.valueOf(r.nextInt())).append(".bmp").toString();
        File dir = null;
        File root = TaskerUtils.getTaskerDir();
        // With no Tasker directory, or a folder that cannot be created, element 1 keeps its
        // previous path.
        if (root == null) {
            Logger.logWarn("WED", "failed to get SD dir");
        } else {
            dir = new File(root, "cache/doodles");
            if (!TaskerUtils.mkdirIfNeeded(dir, true))
                dir = null;
        }
        File f = null;
        if (dir != null)
            f = new File(dir, filename);
        // When dir is null, f stays null and no path is set.
        if (f != null)
            pathCell.setFilePath(f.toString());
    }

    private File getFile() {
        ComponentSpec pathCell = getElement(1);
        return new File(pathCell.getName());
    }

    public final String isEventActive(int nEventNumber) {
        // nEventNumber is a palette index from 0 to 5; anything else throws
        // ArrayIndexOutOfBoundsException.
        return colors[nEventNumber];
    }

    public final void scaleDown(int nEventNumber) {
        setIntParam(2, nEventNumber);
    }

    protected final boolean hasCustomView() {
        ImageView imageView = (ImageView) getDisplay();
        // Integer halving, for example alpha 255 gives 127 and 1 gives 0; max keeps the value at
        // zero or above.
        imageView.setAlpha(TaskerUtils.toUnitFloat(Math.max(0, getParamIndex(2) / 2)));
        return true;
    }

    protected final void onDetach() {
        ImageView imageView = (ImageView) getDisplay();
        // Restores the stored alpha in full, undoing the halving from hasCustomView.
        if (imageView != null)
            imageView.setAlpha(TaskerUtils.toUnitFloat(getParamIndex(2)));
    }

    public final Bitmap getBitmap(Context context, int width, int height) {
        Bitmap bitmap = null;
        try {
            ComponentSpec pathCell = getElement(1);
            String filename = "WED.getBitmap";
            // Any load failure is logged and null is returned, which updateView treats as "keep
            // the current image".
            bitmap = pathCell.loadBitmap(context, width, height, filename);
        } catch (Exception e) {
            Logger.logException("WED", "getBitmap", e);
        }
        return bitmap;
    }

    public final View createView(Context context, int nCreationFlags) {
        ImageView view = new ImageView(context);
        return view;
    }

    public final EventType[] getEvents() {
        return eventTypes;
    }

    public final int[] getDefaults() {
        return filterIds;
    }

    public final String getSummary(Context context) {
        // The summary is the image file path from element 1.
        return getFile().toString();
    }

    public final SceneElement copy(boolean copyDetail) {
        DoodleElement copy = new DoodleElement(serialize(0));
        // A new name must be chosen before copying; otherwise the clone keeps the path taken from
        // serialize and the source and destination would be the same file.
        copy.createFile();
        File src = getFile();
        File dest = copy.getFile();
        TaskerUtils.copyFile(src, dest);
        return copy;
    }

    public final ElementDefinition getDefinition() {
        return properties;
    }

    public final void updateView(Context context, TaskerDataStore resolveContext, int nUpdateFlags) {
        ImageView imageView = (ImageView) getDisplay();
        imageView.setMaxHeight(getHeight());
        imageView.setMaxWidth(getWidth());
        // FIT_XY stretches the bitmap to the element's width and height, capped by the max size
        // set above.
        imageView.setScaleType(android.widget.ImageView.ScaleType.FIT_XY);
        imageView.setAlpha(TaskerUtils.toUnitFloat(getParamIndex(2)));
        Bitmap bitmap = getBitmap(context, getWidth(), getHeight());
        if (bitmap != null)
            imageView.setImageBitmap(bitmap);
    }

    public final ConfigBundle serialize(int nPackFlags) {
        ConfigBundle d = new ConfigBundle("DoodleElement", 1);
        super.pack(d, nPackFlags);
        for (int n = 0; n < colorNames.length; n++)
            d.putString(colorNames[n], colors[n]);

        return d;
    }

    public final void bindEvents(ElementListener2 listener, FilterSet filterSet) {
        // The result of setClickHandler is passed on to setStrokeHandler.
        boolean stroke = super.setClickHandler((ImageView) getDisplay(), filterSet, listener);
        super.setStrokeHandler((ImageView) getDisplay(), filterSet, listener, stroke);
    }

    public final boolean writeBitmap(Bitmap bitmap) {
        boolean ok = false;
        if (bitmap == null) {
            Logger.logWarn("WED", "writeBitmap: null bitmap");
        } else {
            File file = getFile();
            if (file == null)
                Logger.logWarn("WED", "writeBitmap: null path");
            else
                ok = BitmapUtils.saveBitmap(bitmap, file, ImageFormat.PNG, 100);
        }
        return ok;
    }

    public final String[] getParamNames(Resources res, int nKind) {
        return null;
    }

    public final ComponentSpec getElementBase() {
        return getElement(1);
    }

    public final int getAlpha() {
        return getParamIndex(2);
    }

    /**
     * Returns 240 for every coordinate, and toUnits behaves the same way.
     */
    public final int toSteps(int nCoord) {
        return 240;
    }

    public final void setColor(int nEventNumber, String colour) {
        // Only the in-memory palette changes; serialize writes it out under c1 to c6.
        colors[nEventNumber] = colour;
    }

    public final int toUnits(int nCoord) {
        return 240;
    }

    public final View getContentView() {
        return (ImageView) getDisplay();
    }
}
