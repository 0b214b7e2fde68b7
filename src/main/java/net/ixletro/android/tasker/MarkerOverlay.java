/*
 * Keeps a list of marker items that the map overlay base class reads through createItem and size,
 * calling populate after every change so the base class rebuilds its copy. Coordinate lookups
 * parse "lat,long" text through LocationElement and compare points by equals. Drawing puts each
 * item's circle and label under the base class's marker drawables, in the non-shadow pass only.
 */
package net.ixletro.android.tasker;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;

import java.util.ArrayList;
import java.util.List;

/**
 * The markers of a map element, found by coordinate text ("lat,long") or by label. Each is drawn
 * as its circle (when it has one), its marker drawable and its label.
 */
public final class MarkerOverlay extends ItemizedOverlay<CircleOverlayItem>
{
    private final List<CircleOverlayItem> items = new ArrayList<CircleOverlayItem>();

    public MarkerOverlay(Drawable defaultMarker)
    {
        super(defaultMarker);
        // Populating the empty list gives the base class a valid item count before the first draw
        // or tap.
        populate();
    }

    @Override
    protected CircleOverlayItem createItem(int i)
    {
        return items.get(i);
    }

    @Override
    public int size()
    {
        return items.size();
    }

    public void addItem(CircleOverlayItem item)
    {
        items.add(item);
        // Without populate the base class would keep its old count and never draw or hit-test the
        // new item.
        populate();
    }

    public void removeAll()
    {
        items.clear();
        populate();
    }

    private static boolean at(CircleOverlayItem item, GeoPoint p)
    {
        // Text that parses to null matches no item, so countCoord gives 0 and removeCoord removes
        // nothing.
        return (p != null) && p.equals(item.getPoint());
    }

    public int countCoord(String coord)
    {
        GeoPoint p = LocationElement.parseGeoPoint(coord);
        int n = 0;
        for (CircleOverlayItem item : items)
            if (at(item, p))
                n++;
        return n;
    }

    public boolean hasCoord(String coord)
    {
        return countCoord(coord) > 0;
    }

    public boolean removeCoord(String coord)
    {
        GeoPoint p = LocationElement.parseGeoPoint(coord);
        boolean removed = false;
        // Walking backwards keeps unvisited indices stable; with matches at 1 and 2, removing 2
        // then 1 works, while a forward walk would skip the item shifted into 1.
        for (int i = items.size() - 1; i >= 0; i--)
            if (at(items.get(i), p)) {
                items.remove(i);
                removed = true;
            }
        populate();
        return removed;
    }

    /** Index of the first marker with this label, or -1. */
    public int findMarker(String label)
    {
        for (int i = 0; i < items.size(); i++)
            if (items.get(i).getTitle().equals(label))
                return i;
        return -1;
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow)
    {
        // The base class calls draw twice, shadow first, so this keeps circles and labels from
        // being painted twice.
        if (!shadow) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            Point p = new Point();
            for (CircleOverlayItem item : items) {
                mapView.getProjection().toPixels(item.getPoint(), p);
                if (item.hasCircle()) {
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(item.getFillColor());
                    canvas.drawCircle(p.x, p.y, item.getCircleRadius(), paint);
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setColor(item.getOutlineColor());
                    canvas.drawCircle(p.x, p.y, item.getCircleRadius(), paint);
                }
                if (item.getTitle().length() > 0) {
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(item.getOutlineColor());
                    paint.setTextSize(item.getTextSize());
                    // The baseline sits one text size above the point, so the label appears above
                    // the marker, in the outline colour.
                    canvas.drawText(item.getTitle(), p.x, p.y - item.getTextSize(), paint);
                }
            }
        }
        // Called last so the marker drawables land on top of the circles and labels.
        super.draw(canvas, mapView, shadow);
    }
}
