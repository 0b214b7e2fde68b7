/*
 * A scene element that shows an oval. On each update it asks its OvalIcon for a bitmap at the
 * element's current width and height, using the element's variables, and stretches that bitmap
 * across an ImageView. It saves itself under tag OvalElement, version 1, and copies itself by
 * serializing and rebuilding from that bundle.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

public final class OvalElement extends ShapeElement implements EventMatcher
{
	protected static final ElementDefinition defaults = new ElementDefinition(
			4, 
			1, 
			1255, "sename:1", 0,
			0, 1051, "", 0,
			1, 1474, "col:1:?", 0,
			1, 1369, "col:1:?", 0,
			0, 1491, "0:100", 0,
			1, 344, "col:1:?", 0
		);

	public OvalElement()
	{
		super(ElementKind.OVAL, new OvalIcon());
	}

	public OvalElement(ConfigBundle bundle)
	{
		super(ElementKind.OVAL, new OvalIcon(), bundle, "OvalElement", 1);
	}

	public static String getTag()
	{
		return "OvalElement";
	}

	public static int getVersion()
	{
		return 1;
	}

	@Override
	public final void updateView(Context context, TaskerDataStore priorityVars, int caller)
	{
		ImageView imageView = (ImageView)getDisplay();
		
		imageView.setMaxHeight(getHeight());
		imageView.setMaxWidth(getWidth());
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);

		// elementState must be set before an update; a null bitmap leaves the previous image in
		// place.
		Bitmap bitmap = ((OvalIcon)shape).getBitmap(context, getWidth(), getHeight(), elementState.getVars());
		if (bitmap != null)
			imageView.setImageBitmap(bitmap);
	}

	@Override
	public final ConfigBundle serialize(int callType)
    {
        ConfigBundle bundle = new ConfigBundle("OvalElement", 1);
        super.pack(bundle, callType);
        return bundle;
    }

    @Override
    protected final ElementDefinition getDefinition()
    {
    	return defaults;
    }

	@Override
	public final SceneElement copy(boolean semanticCopy)
	{
		return new OvalElement(serialize(0));
	}
}
