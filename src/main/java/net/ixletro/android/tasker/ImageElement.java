/*
 * Scene element that shows one bitmap in an ImageView, stretched to the element's width and
 * height. Parameter 1 holds the image spec and parameter 2 the alpha; updateView resolves the
 * spec, reloads the bitmap only when the spec is dynamic or differs from the last one loaded, then
 * applies the alpha. Instances round-trip through serialize and the ConfigBundle constructor,
 * which is also how copy works.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import java.util.Set;

public final class ImageElement extends SceneElement implements EventMatcher
{
    protected static final ElementDefinition defaultParams =
        new ElementDefinition(4, 1, 1255, "sename:1", 0, 4, 873, "", 0, 0, 1145, "0:255:255", 0);

    private static final int labelResIds2[] =
    {
        70, 82, 358
    };

    private static final EventType eventTypes[] =
    {
        EventType.Click, EventType.LongClick, EventType.Stroke
    };

    /**
     * Last resolved spec loaded into the view; lets updateView skip reloading an identical static
     * image, and is reset to null when the image is cleared.
     */
    private ComponentSpec lastImage = null;

    public ImageElement()
    {
        super(ElementKind.IMAGE);
        // Parameter 2 is the alpha that updateView applies, so a new element starts at alpha 255.
        setIntParam(2, 255);
    }

    public ImageElement(ConfigBundle d)
    {
        super(ElementKind.IMAGE, d, "ImageElement", 1);
    }

    public static String typeName()
    {
        return "ImageElement";
    }

    /**
     * An element with an empty spec in slot 1 counts as having no image.
     */
    private boolean hasImage()
    {
        return !getElement(1).isEmpty();
    }

    public final void setAlpha(int alpha)
    {
        setIntParam(2, alpha);
    }

    /**
     * Paints the view's background holo blue and reports true; onDetach later restores or clears
     * that background.
     */
    @Override
    protected final boolean hasCustomView()
    {
        ((ImageView)getDisplay()).setBackgroundColor(SceneBuilder.getHoloBlueColor(((ImageView)getDisplay()).getContext()));
        return true;
    }

    @Override
    protected final void onDetach()
    {
        View d = (ImageView)getDisplay();
        // After detaching, a saved background state is reapplied; otherwise the colour is cleared
        // to 0, which is transparent.
        if (d != null)
            if (hasBackgroundState())
                applyBackground();
            else
                d.setBackgroundColor(0);
    }

    public static int typeId()
    {
        return 1;
    }

    @Override
    public final View createView(Context context, int version)
    {
        return new ImageView(context);
    }

    @Override
    public final String getSummary(Context context)
    {
        return hasImage() ? getElement(1).getText() : null;
    }

    /**
     * Copies by serializing at version 0 and rebuilding, so the copy starts with lastImage null;
     * scaleDown is not used.
     */
    @Override
    public final SceneElement copy(boolean scaleDown)
    {
        return new ImageElement(serialize(0));
    }

    @Override
    public final void updateView(Context context, TaskerDataStore dataStore, int containerType)
    {
        ImageView view = (ImageView)getDisplay();
        view.setMaxHeight(getHeight());
        view.setMaxWidth(getWidth());
        view.setScaleType(android.widget.ImageView.ScaleType.FIT_XY);

        // Hidden elements are left untouched and keep whatever bitmap they last showed.
        if (!isHidden())
            if (hasImage())
            {
                try
                {
                    ComponentSpec sl = getElement(1).resolve(context, getBundle(), false);
                    boolean reload = true;
                    // Example: a static spec equal to lastImage skips the reload, while a dynamic
                    // spec reloads on every update even when equal.
                    if (lastImage != null)
                    if (!sl.isDynamic() && sl.equals(lastImage))
                        reload = false;
                    if (reload)
                    {
                        // The bitmap is requested at the element's size with a key such as
                        // imageElement/ followed by the element name.
                        Bitmap bm = sl.loadBitmap(context, getWidth(), getHeight(), (new StringBuilder("imageElement/")).append(getName()).toString());
                        // A null bitmap leaves the previous picture showing, yet sl is still
                        // recorded, so an unchanged static spec is not loaded again.
                        if (bm != null)
                            view.setImageBitmap(bm);
                        lastImage = sl;
                    }
                }
                catch (Exception e)
                {
                    // Resolution and load failures are logged and swallowed; the alpha below is
                    // still applied.
                    Logger.logErrorWithCause("SEI", "updateDisplayContents", e);
                }
                ImageAlphaHelper.setImageAlpha(view, getParamIndex(2));
            }
            else
            {
                // With no image, the view is emptied and the cache reset so that any later image
                // is loaded.
                view.setImageBitmap(null);
                lastImage = null;
            }
    }

    /**
     * Passes the set to the image spec's collectVariables; does nothing when there is no image.
     */
    public final void addVariables(Set stringPool)
    {
        if (hasImage())
            getElement(1).collectVariables(stringPool);
    }

    public final void setImage(ComponentSpec value)
    {
        setParamObject(1, value);
    }

    @Override
    public final void bindEvents(ElementListener2 eventHandler, FilterSet listenFor)
    {
        boolean hasClick = super.setClickHandler((ImageView)getDisplay(), listenFor, eventHandler);
        super.setStrokeHandler((ImageView)getDisplay(), listenFor, eventHandler, hasClick);
    }

    /**
     * A dynamic image makes the result true whatever the arguments; otherwise the superclass
     * decides.
     */
    @Override
    public final boolean checkCondition(String action, String eventId)
    {
        return (hasImage() && getElement(1).isDynamic()) || super.checkCondition(action, eventId);
    }

    @Override
    public final String[] getParamNames(Resources ress, int themeCode)
    {
        return null;
    }

    public final ComponentSpec getImage()
    {
        return getElement(1);
    }

    /**
     * Returns parameter 2, the same slot that setAlpha writes.
     */
    public final int getMaxSizeParam()
    {
        return getParamIndex(2);
    }

    @Override
    public final EventType[] getEvents()
    {
        return eventTypes;
    }

    @Override
    public final int[] getDefaults()
    {
        return labelResIds2;
    }

    @Override
    protected final ElementDefinition getDefinition()
    {
        return defaultParams;
    }

    @Override
    public final View getContentView()
    {
        return (ImageView)getDisplay();
    }

    /**
     * Tags the bundle as ImageElement version 1, then lets the superclass pack the parameters into
     * it.
     */
    @Override
    public final ConfigBundle serialize(int version)
    {
        ConfigBundle result = new ConfigBundle("ImageElement", 1);
        super.pack(result, version);
        return result;
    }
}
