/*
 * A scene element that shows a map view. It keeps its center, zoom, traffic and satellite settings
 * as parameters and holds a lazily created overlay of circle markers. runAction changes those
 * parameters and, where the view must move or zoom, posts a MapActionRunnable to apply the change.
 * updateView pushes all parameters and markers to the view, and bindEvents installs tap and
 * long-press handlers that look up markers by screen position. One map view may be shared across
 * elements through a static field.
 */
package net.ixletro.android.tasker;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import java.util.List;

public final class MapElement extends SceneElement implements EventMatcher
{
    /**
     * Reused by createView when bit 2 of controlId is set; it is cleared only by
     * resetSharedMapView.
     */
    private static MyMapView sharedMapView = null;
	protected static final ElementDefinition defaults = new ElementDefinition(
			4, 
			1, 
			1255, "sename:1", 0,
			1, 1001, "latlong:1:?", 0,
			0, 565, "1:21:3", 0,
			3, 640, "", 0,
			3, 1476, "", 0
		);

	private static final int resourceIds[] =
	{
		122,
		1517,
		336,
		630,
		526,
		604,
		1871,
		1476,
		640,
		111,
		1486,
		1197
    };
	
	private static final int[] hintResourceIds =
	{
		70, 
		82
	};

	private static final EventType[] events =
	{ 
		EventType.MapClick, 
		EventType.MapLongClick 
	};

    public MapElement()
    {
        super(ElementKind.MAP);
    }

    public MapElement(ConfigBundle bundle)
    {
        super(ElementKind.MAP, bundle, "SceneElement", 1);
    }

    /**
     * Any exception, such as the view's context not being an Activity, is logged and counted as
     * not finishing.
     */
    static boolean isActivityFinishing(MyMapView mapView)
    {
    	try
    	{
        	Activity a = (Activity)mapView.getContext();
        	if (a != null)
        		if (a.isFinishing())
        			return true;
    	}
    	catch (Exception e)
    	{
    		Logger.logWarn("SEM", "getMapActivity: "+e.toString());
    	}
    	
    	return false;
    }

    /**
     * Null until the first addMarker with a valid coordinate; the tap handlers read it directly,
     * and clearMarkers empties it and sets it back to null.
     */
    MarkerOverlay markers = null;

    public static String getTag()
    {
    	return "SceneElement";
    }

    public static int getVersion()
    {
    	return 1;
    }
       
    public final void clearMarkers()
    {
    	if (markers != null)
    	{
    		markers.removeAll();
    		markers = null;
    	}
    }
    
    public static void resetSharedMapView()
    {
    	sharedMapView = null;
    }

    private String getCenterLabel()
    {
    	return hasCenter() ? getParamText(param_center_id) : "";
    }

    private boolean hasCenter()
    {
    	return (getCell(param_center_id).isSet());
    }

    /**
     * Stores coord only if it parses as coordinates; text that does not parse is refused and false
     * is returned.
     */
    private boolean setCenterCoordinate(String coord)
    {
    	if (LocationElement.parseCoordinates(coord) != null)
    	{
    		setParamText(param_center_id, coord);
    		return true;
    	} 
    	else return false;
   }

    public static String[] getLabels(Resources res)
    {
    	return(ResourceUtils.getStrings(res, resourceIds));
    }
    
    public final GeoPoint getCenter()
    {
    	// Null when no center is set; otherwise the stored center text parsed into a point.
    	return hasCenter() ? LocationElement.parseGeoPoint(getCenterLabel()) : null;
    }
    
    @Override
    public final View createView(Context context, int controlId)
    {
    	String key = Kid.isKidApp(context) ? 
    			   Kid.getMapsApiKey(context) : "YOUR_MAPS_API_KEY"; 

    	// With bit 2 of controlId set, one view is created once and returned on every later call;
    	// otherwise each call makes a new view.
    	return (0 < (controlId & 2)) ? 
    			((sharedMapView == null) ? (sharedMapView = new MyMapView(context, key)) :
    		 	 sharedMapView)
    		 	 : 
		  new MyMapView(context, key);
    }
    
    @Override
    public final String getSummary(Context context)
	{
		String summary = null;
		// A shown map reports its live center, which panning can change; otherwise the stored
		// center text is used. Null becomes an empty string.
		if (hasDisplay())
		{
			MyMapView mapView = ((MyMapView)getDisplay());
			GeoPoint center = mapView.getMapCenter();
			if (center != null)
				summary = LocationElement.formatGeoPoint(center);
		}
		else
			summary = getCenterLabel();
		
		if (summary == null)
			summary = "";		
		return summary;		
	}

	@Override
	public final String describe(Resources resources)
    {
    	StringBuilder s= new StringBuilder();
    	super.appendDescription(resources, s);
    	return s.toString();
    }

    @Override
    public final SceneElement copy(boolean semanticCopy)
    {
    	return new MapElement(serialize(0));
    }

    @Override
    public final void updateView(Context context, TaskerDataStore priorityVars, int caller)
    {
        // Bit 2 of caller marks a deferred update. setDisplayEnabled gets that flag, and the
        // overlay and redraw steps at the end are skipped.
        boolean deferred = (caller & 2) != 0;
    	MyMapView mapView = (MyMapView)getDisplay();
        setDisplayEnabled(deferred);

        if (isActivityFinishing(mapView))
        {
            Logger.logDebug("SEM", "updateDisplayContentsChild: skip, activity is finishing");
            return;
        }
        
        mapView.setReticleDrawMode(MapView.ReticleDrawMode.DRAW_RETICLE_OVER);
        // Built-in zoom controls are shown only when getEventTask returns -1 for MapClick.
        mapView.setBuiltInZoomControls(getEventTask(EventType.MapClick) == -1);

        if (hasCenter())
        	mapView.getController().setCenter(getCenter());

        // runAction only stores zoom values from 1 to 21.
        mapView.getController().setZoom(getParamIndex(param_zoom_id));
        
        // set flags only if it's worth it
        if (isParamSet(param_traffic_mode) != mapView.isTraffic())
        	mapView.setTraffic(isParamSet(param_traffic_mode));
        if (isParamSet(param_satellite_mode) != mapView.isSatellite())
        	mapView.setSatellite(isParamSet(param_satellite_mode));

        if (!deferred)
        {
        	// Existing overlays are cleared only when markers exist, and then the marker overlay
        	// is added back, so repeated updates do not stack copies.
        	if (markers != null)
                ((MyMapView)getDisplay()).getOverlays().clear();
        	List<Overlay> os = ((MyMapView)getDisplay()).getOverlays();
        	if (markers != null)
        		os.add(markers);
        	mapView.postInvalidate();
        }
    }

	@Override
	public final void bindEvents(ElementListener2 taskListener, FilterSet fs)
    {
		MyMapView mapView = (MyMapView)getDisplay();
		
		// Both listeners are cleared first, so a filter removed since the last bind leaves no
		// handler behind.
		mapView.setOnTapListener(null);
		mapView.setOnLongTapListener(null);
		
		if (fs.hasFilter(EventType.MapLongClick))
			mapView.setOnLongTapListener(new MapLongClickHandler(this, taskListener));

    	if (fs.hasFilter(EventType.MapClick))
    		mapView.setOnTapListener(new MapClickHandler(this, taskListener));
    }

    public final boolean addMarker(String coord, String label, int textSize, String textColour, int diameter, String outlineColour, Drawable marker)
    {
    	// Returns false for a coord that does not parse or that already has a marker; otherwise it
    	// adds a CircleOverlayItem and returns true. The first marker's drawable builds the
    	// overlay. A textSize of Integer.MAX_VALUE, empty colour strings and a diameter of 0 or
    	// less leave those styles unset. The colour strings must not be null.
    	boolean ok = false;
    	double[] latlong = LocationElement.parseCoordinates(coord);
    	Logger.logDebug("SEM", "addMarker: "+coord+" label: "+label+" haveD: "+(marker != null));
    	if (latlong == null)
    		Logger.logWarn("SEM", "addMarker: bad coord: "+coord);
    	else
    	{
			if (markers == null)
				markers = new MarkerOverlay(marker);

	    	if (markers.hasCoord(coord))
	    	{
	    		Logger.logWarn("SEM", "addMarker: already have marker at "+coord);
	    	}
	    	else
	    	{
	    		GeoPoint p = LocationElement.makeGeoPoint(latlong[0], latlong[1]);
	    		Logger.logDebug("SEM", "latlong: "+latlong[0]+","+latlong[1]);
	        	CircleOverlayItem mark = new CircleOverlayItem(
	        			p, TextUtils.isEmpty(label) ? null : label);
	        	if (textColour.length() > 0)
	            	mark.setOutlineColor(ColorUtil.parseColorOrMin(textColour));
	        	if (textSize != Integer.MAX_VALUE)
	        		mark.setTextSize(textSize);
	        	if (outlineColour.length() > 0)
	            	mark.setFillColor(ColorUtil.parseColorOrMin(outlineColour));
	        	if (diameter > 0)
	        		mark.setCircleRadius(diameter);
	        	mark.setMarker(marker); 
	        	markers.addItem(mark);
	        	ok = true;
	    	}
    	}
    	return ok;
    }
    
    public final boolean runAction(MapActionType actionType, String actionParamValue)
    {
    	// True means a view update is wanted, and it is posted only when a view exists. Zoom is
    	// kept within 1 to 21: at zoom 21 ZoomIn logs and returns false, SetZoom with "0" or "22"
    	// fails the same way, and a non-number returns false.
    	boolean ok = true;
    	switch (actionType)
    	{
    		// flag changes alone post no view update
    		case ShowTraffic:
    			setParamFlag(param_traffic_mode, true);
    			ok = false;
    			break;

    		case HideTraffic:
    			setParamFlag(param_traffic_mode, false);
    			ok = false;
    			break;
    			
    		case ZoomIn:
    			if (getParamIndex(param_zoom_id) < 21)
    				setIntParam(param_zoom_id, getParamIndex(param_zoom_id)+1);
    			else
    			{
    				Logger.logWarn("SEM", "ZoomIn: already at max (21)");
    				ok = false;
    			}
    			break;
    			
    		case ZoomOut:
    			if (getParamIndex(param_zoom_id) > 1)
    				setIntParam(param_zoom_id, getParamIndex(param_zoom_id)-1);
    			else
    			{
    				Logger.logWarn("SEM", "ZoomOut: already at min (1)");
    				ok = false;
    			}
    			break;

    		case ShowSatellite:
    			setParamFlag(param_satellite_mode, true);
    			ok = false;
    			break;

    		case HideSatellite:
    			setParamFlag(param_satellite_mode, false);
    			ok = false;
    			break;

    		case MoveToMarker:
    		case MoveToMarkerAnimated:
    			// The marker named by actionParamValue (findMarker gives -1 when there is none)
    			// supplies the new center, which the posted runnable then reads.
    			if (markers != null)
    			{
    				int index = markers.findMarker(actionParamValue);
    				if (index != -1)
    					setCenterCoordinate(LocationElement.formatGeoPoint(
    							markers.getItem(index).getPoint()));
    				else
    					ok = false;
    			} 
    			else ok = false;
    			break;

    		case MoveToPoint:
    		case MoveToPointAnimated:
    			// A point that parses is stored as given; setCenterCoordinate checks it again with
    			// parseCoordinates.
    			GeoPoint point = LocationElement.parseGeoPoint(actionParamValue);
    			if (point != null)
    				setCenterCoordinate(actionParamValue);
    			else ok =  false;
    			break;

    		case SetZoom:
    			Integer zoom = TaskerUtils.parseInteger(actionParamValue);
    			if (zoom != null)
    			{
    				if ((zoom > 0) && (zoom <= 21))
    					setIntParam(param_zoom_id, zoom);
    				else 
    				{
        				Logger.logWarn("SEM", "SetZoom: value ("+zoom+") out of range 1-21");
        				ok = false;
    				}
    			}
    			else
    				ok = false;
    			break;
    			
    		// Changes no parameter; only the posted runnable acts.
    		case ShowZoomControls:
    			break;
   	}
    	
    	if (ok)
    	{
    		MyMapView mapView = (MyMapView)getDisplay();
    		// With no view yet the parameters still change, and they take effect on the next
    		// updateView.
    		if (mapView != null)
    			mapView.post(new MapActionRunnable(this, mapView, actionType));
    	}
		return ok;
    }
    
    @Override
    public final String[] getParamNames(Resources res, int index)
    {
    	return null;
    }
    
	@Override
	public final EventType[] getEvents()
	{
		return events;
	}

    @Override
    public final int[] getDefaults()
    {
    	return(hintResourceIds);
    }

    public final boolean hasMarkerAt(String coord)
    {
    	return (markers != null) &&	(markers.countCoord(coord) > 0);
    }
    
    public final boolean removeMarker(String coord)
    {
    	return(markers != null) && markers.removeCoord(coord);
    }

    @Override
    protected final ElementDefinition getDefinition()
    {
   		return defaults;
   }

    public final MyMapView getMapView()
    {
        return ((MyMapView)(getDisplay()));
    }
    
    @Override
    public final View getContentView()
    {
    	return (MyMapView)getDisplay();
    }

    @Override
    public final ConfigBundle serialize(int callType)
    {
        // Saved under tag SceneElement, version 1, matching getTag, getVersion and the constructor
        // that reads a bundle.
        ConfigBundle bundle = new ConfigBundle("SceneElement", 1);
        super.pack(bundle, callType);
        return bundle;
    }

    protected final static int param_center_id = 1;
    protected final static int param_zoom_id = 2;
    protected final static int param_traffic_mode = 3;
    protected final static int param_satellite_mode = 4;

}
