/*
 * Holds one scene: an ordered list of SceneElement objects, an optional PropertiesElement, a width
 * and height for each orientation, a scale factor and a display type. It builds itself from a
 * ConfigBundle and writes itself back with toXml, and deepCopy round-trips through both. Most
 * instance methods pass one operation on to every element in list order and then to the
 * properties, if they exist. Sizes are stored unscaled: reads multiply by scale and writes divide
 * by it. The static handle*Event methods turn click events on the built-in dialog scenes into
 * TaskAction arrays, and createParentLayout must run before layoutParent or any element is
 * attached.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Content extends Entity implements Serializable {
	/**
	 * Optional scene-wide properties; many methods test hasProps first, while
	 * getBackgroundDrawable, getDisplayName, getDisplayTitle, getPropertyEvents, setSelectedItem
	 * and getActionBarIcon require it to be set already.
	 */
	private PropertiesElement props = null;
    /**
     * Passed to props.matchAndNotify when a variable changes; clearViews sets it back to null.
     */
    private SceneListener listener = null;

    /**
     * -1 means no active index; getDisplayIndex maps -1 to 6 and any other value to value + 1.
     */
    private int activeIndex = -1;
	/**
	 * -1 until setPressTime records the current time, which is what hasPressTime tests.
	 */
	private long pressTime = -1;
    private boolean paused = false;
	/**
	 * Taken when the object is built, so getElapsedTime counts from construction or from deepCopy.
	 */
	private long startTime = System.currentTimeMillis();

	/**
	 * Selects which slot of widths and heights the orientation-free getters and setters use.
	 */
	private Orientation orientation = Orientation.Port;

	/**
	 * List order is depth order: addBackgroundFromFile moves a new background to index 0,
	 * attachElementsToParent adds views in this order, and firstElementIsDisplay inspects index 0.
	 */
	private List elements = new ArrayList();
	/**
	 * Indexed by Orientation ordinal and stored unscaled; -1 marks a size that has not been set,
	 * which isPositive rejects.
	 */
	private int[] widths = new int[Orientation.values().length];
	private int[] heights = new int[Orientation.values().length];

	/**
	 * Multiplier from stored sizes to displayed sizes; setScaleWithMode changes it and pushes it
	 * to every element.
	 */
	private double scale = 1.0;

	/**
	 * Container view for element displays; layoutParent and the attach methods need it non-null.
	 */
	private ViewGroup parentLayout = null;
	private boolean visible = false;

    private int originX;
    private int originY;
    /**
     * Makes requestFocus act once; it is set even when no element could take focus.
     */
    private boolean focusRequested = false;
    private boolean finished = false;
    /**
     * May be null, which isWindowed treats as windowed and isOverlayDisplay treats as not overlay.
     */
    private ElementListener displayType;

    String tag = null;

    /**
     * setSelectedItem stores its index minus one here, while addSelectedIndex stores the value as
     * given.
     */
    private int selectedIndex= -1;

	/**
	 * toXml writes the grid size only when it differs from 25, and the bundle constructor reads 25
	 * when the key is absent.
	 */
	private int gridSize= 25;
	
	/**
	 * Written into the bundle header by toXml; the bundle constructor checks type version 1.
	 */
	public static int getVersion()
	{
		return 1;
	}
	
	public static String getTypeName()
	{
		return "Scene";
	}
	
	/**
	 * Both size slots start at -1, so isSizeFit reports no size in either orientation until one is
	 * set.
	 */
	public Content()
	{
		Arrays.fill(widths, -1);
		Arrays.fill(heights, -1);
	}
	
	public static File sceneDirectory()
	{
		return new File(TaskerUtils.getTaskerDir(), "scenes");
	}
	
    /**
     * Treats name as a pattern matched against each element name; the list is created only on the
     * first match, so the result is null, not empty, when nothing matches.
     */
    public List getElementsNamed(String name)
    {
    	List list = null;

    	for (int i=0; i<elements.size(); i++) {
    		SceneElement se = (SceneElement)(elements.get(i));
    		if (StringUtil.matchesPattern(name, se.getName())) {
    			if (list == null)
    				list = new LinkedList();
    			list.add(se);
    		}
    	}

    	return list;
    }
    
	/**
	 * Finds the first element whose name equals the argument exactly, and returns null when there
	 * is none.
	 */
	public SceneElement getElement(final String name)
	{
		int i = indexOfElement(name);
		return (i == -1) ? null : (SceneElement)(elements.get(i));
	}
	
    /**
     * The named element must be a TextElement; an unknown name is ignored.
     */
    public void setElementText(String target, String text)
    {
        TextElement entity = (TextElement)getElement(target);
        if (entity != null)
            entity.setRawText(text);
    }

	/**
	 * The version check and loadFields come first so getName is set before ensureProps may name a
	 * new PropertiesElement after the scene. Then come sizes, grid size and properties, then the
	 * elements, each linked back to this scene by addElement.
	 */
	public Content(ConfigBundle b)
	{
		b.checkTypeVersion(getTypeName(), 1);
		
		super.loadFields(b);
		
		// Assumes two orientations, as orientationNames holds; a missing size key gives -1, the
		// unset marker.
		for (int i=0; i<2; i++) {
			widths[i] = b.getInt("width" + orientationNames[i], -1);
			heights[i] = b.getInt("height" + orientationNames[i], -1);				
		}

		gridSize = b.getInt("gridSize", 25);
		
		props = (b.hasKey("props") ?
    			new PropertiesElement(b.getBundle("props")) :
    			null
		);
		
		// A plain colour key is folded into the properties, creating them when no props bundle was
		// read; if both exist, this colour replaces the one the bundle gave.
		if (b.hasKey("backColour")) { 
            ensureProps();
			props.setColor(b.getInt("backColour", 0x33ffffff));
        }

        // Properties read from the bundle get the same back link that ensureProps gives new ones.
        if (props != null)
            props.setState(this);

		int i = 0;
		// Reads indexed element bundles from 0 up and stops at the first missing index; with
		// entries at 0 and 1 but none at 2, two elements are added in that order.
		while (true) {
			String key = ConfigBundle.indexedKey("elements", i++);
			if (!b.hasKey(key)) 
				break;
			
			addElement(SceneElement.unpack(b.getBundle(key)));
			
		}
	}

	/**
	 * Returns the value of the first parameter named "%element_name"; when none exists it logs and
	 * returns null, which every handler below treats as a no-op.
	 */
	private static String getElementNameParam(ArrayList params)
	{
		for (EventParam param : (ArrayList<EventParam>) params) {
			if (param.name.equals("%element_name"))
				return param.value;
		}

		Logger.logError("Scene", "no element name in event params");
		return null;
	}

	/**
	 * Only Click events do anything. AcceptButton compares the CodeText element's raw text with
	 * %bpar, CancelButton returns two actions, and an element whose name starts with "Digit"
	 * appends the rest of its name to the code.
	 */
	static TaskAction[] handleCodeEntryEvent(Content scene, EventType eventType, ArrayList params)
	{
		if (eventType == EventType.Click) {
			String name = getElementNameParam(params);
			if (name != null) {
				if (name.equals("AcceptButton")) {
					TextElement codeText = (TextElement)scene.getElement("CodeText");
					String expected = scene.getVariable("%bpar");
					// On a match, one action with code 49 carrying the scene name is returned and
					// %hide_reason is set to "accept".
					if (codeText.getRawText().equals(expected)) {
						TaskAction[] actions = { new TaskAction(49) };
						actions[0].setStringArg(0, scene.getName());
						scene.setVariable("%hide_reason", "accept");
						return actions;
					}

					// wrong code: clear it and flash the text background
					codeText.setRawText("");
					// Both the element's raw text and its TextView are cleared, so the stored code
					// and the shown text stay in step.
					TextView view = codeText.getTextView();
					view.setText("");
					Drawable background = view.getBackground();
					view.setBackgroundColor(0xff000000);
					// The background saved before the colour change is handed to
					// BackgroundRestorer, posted to run 100 ms later on the view.
					view.postDelayed(new BackgroundRestorer(scene, view, background), 100L);
					return null;
				}
				if (name.equals("CancelButton")) {
					scene.setVariable("%hide_reason", "cancel");
					// The returned array is the code 25 action with int arg 0, followed by a code
					// 49 action naming the scene, in that order.
					TaskAction first = new TaskAction(25);
					first.setIntArg(0, 0);
					TaskAction second = new TaskAction(49);
					second.setStringArg(0, scene.getName());
					return new TaskAction[] { first, second };
				}
				if (name.startsWith("Digit")) {
					TextElement codeText = (TextElement)scene.getElement("CodeText");
					// "Digit" is five characters, so substring(5) keeps the rest: "Digit7" gives
					// "7" and "Digit12" gives "12".
					String digit = name.substring(5);
					codeText.setText(digit, TextMode.Append);
					// The digit is added to the element's text and to the visible view separately,
					// just as the accept path clears both.
					codeText.getTextView().setInputType(524417);
					codeText.getTextView().append(digit);
				}
			}
		}
		return null;
	}

	/**
	 * Acts only on an ItemClick from the element named "Menu", and otherwise returns null. The
	 * result is the given actions plus one hide action with code 48 naming the scene; actions must
	 * not be null.
	 */
	static TaskAction[] handleMenuEvent(Content scene, EventType eventType, ArrayList params, TaskAction[] actions)
	{
		TaskAction[] result = null;
		String name = getElementNameParam(params);
		if ((name != null) && name.equals("Menu") && (eventType == EventType.ItemClick)) {
			// One slot larger than the input so the hide action fits. For [A, B] the result is [A,
			// B, hide], and for a single code 551 action X it is [hide, X].
			result = new TaskAction[actions.length + 1];
			int hideIndex;
			// a single action with code 551 goes after the hide action
			if ((actions.length == 1) && (actions[0].getCode() == 551)) {
				for (int i = 0; i < actions.length; i++)
					result[i + 1] = actions[i];
				hideIndex = 0;
			}
			else {
				// The loop variable doubles as the hide slot, ending at actions.length, one past
				// the last copied action.
				for (hideIndex = 0; hideIndex < actions.length; hideIndex++)
					result[hideIndex] = actions[hideIndex];
			}
			result[hideIndex] = new TaskAction(48);
			result[hideIndex].setStringArg(0, scene.getName());

			// Selection is cleared after the actions are built, so each menu click starts from an
			// empty selection.
			ListElement le = (ListElement)scene.getElement("Menu");
			if (le == null)
				Logger.logError("Scene", "handleEvent: no list element");
			else
				le.deselectAll();
		}
		return result;
	}

	/**
	 * On Click, Accept copies the raw text of TextEdit1 into %value before both buttons set
	 * %hide_reason; either way the result is a single code 48 action from createSceneActions.
	 */
	static TaskAction[] handleTextEntryEvent(Content scene, EventType eventType, ArrayList params)
	{
		TaskAction[] actions = null;
		if (eventType == EventType.Click) {
			String name = getElementNameParam(params);
			if (name != null) {
				if (name.equals("Accept")) {
					scene.setVariable("%hide_reason", "accept");
					scene.setVariable("%value", ((EditTextElement)scene.getElement("TextEdit1")).getRawText());
					actions = scene.createSceneActions(48);
				}
				else if (name.equals("Cancel")) {
					scene.setVariable("%hide_reason", "cancel");
					actions = scene.createSceneActions(48);
				}
			}
		}
		return actions;
	}

	/**
	 * Looks up Button1 to Button3 in order, and each must exist as a ButtonElement. The one whose
	 * name equals the clicked name gives a code 48 action naming the scene, followed by a code 130
	 * action carrying that button's raw text with bool arg true and int arg 10.
	 */
	static TaskAction[] handleButtonEvent(Content scene, EventType eventType, ArrayList params)
	{
		if (eventType == EventType.Click) {
			String name = getElementNameParam(params);
			if (name != null) {
				for (int i = 0; i < 3; i++) {
					ButtonElement button = (ButtonElement)scene.getElement("Button" + String.valueOf(i + 1));
					if (button.getName().equals(name)) {
						TaskAction[] actions = new TaskAction[2];
						actions[0] = new TaskAction(48);
						actions[0].setStringArg(0, scene.getName());
						actions[1] = new TaskAction(130);
						actions[1].setStringArg(0, button.getRawText());
						actions[1].setBoolArg(1, true);
						actions[1].setIntArg(2, 10);
						return actions;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Only a Click on the element named Text1 yields the single code 48 action; anything else
	 * returns null.
	 */
	static TaskAction[] handleTextClickEvent(Content scene, EventType eventType, ArrayList params)
	{
		TaskAction[] actions = null;
		if (eventType == EventType.Click) {
			String name = getElementNameParam(params);
			if ((name != null) && name.equals("Text1"))
				actions = scene.createSceneActions(48);
		}
		return actions;
	}

	/**
	 * With %bpar set the entry must be typed twice. The first Accept stores it in %value and asks
	 * again, a different second entry removes %value and starts over, and a matching one is
	 * accepted. With %bpar unset, the first Accept is accepted.
	 */
	static TaskAction[] handlePasswordEvent(Content scene, EventType eventType, ArrayList params)
	{
		TaskAction[] actions = null;
		if (eventType == EventType.Click) {
			String name = getElementNameParam(params);
			if ((name != null) && name.equals("Accept")) {
				EditTextElement edit = (EditTextElement)scene.getElement("TextEdit1");
				String entered = edit.getRawText();
				boolean confirm = scene.hasVar("%bpar");
				// First entry in confirm mode: the field is cleared and a code 548 action carries
				// the re-enter prompt with bool arg false.
				if (confirm && !scene.hasVar("%value")) {
					edit.getEditText().setText("");
					scene.setVariable("%value", entered);
					actions = new TaskAction[] { new TaskAction(548) };
					actions[0].setStringArg(0, ResourceUtils.getString(1136, "Please reenter to confirm."));
					actions[0].setBoolArg(1, false);
				}
				else if (confirm && !entered.equals(scene.getVariable("%value"))) {
					scene.removeVar("%value");
					edit.getEditText().setText("");
					actions = new TaskAction[] { new TaskAction(548) };
					actions[0].setStringArg(0, ResourceUtils.getString(1054, "Passwords don't match."));
					actions[0].setBoolArg(1, false);
				}
				else {
					scene.setVariable("%value", entered);
					scene.setVariable("%hide_reason", "accept");
					actions = scene.createSceneActions(48);
				}
			}
			else if ((name != null) && name.equals("Cancel")) {
				scene.setVariable("%hide_reason", "cancel");
				actions = scene.createSceneActions(48);
			}
		}
		return actions;
	}

	/**
	 * Builds a one-element array whose action names this scene in string arg 0 and is marked not
	 * silent; the handlers use it with code 48.
	 */
	final TaskAction[] createSceneActions(int code)
	{
		TaskAction[] actions = { new TaskAction(code) };
		actions[0].setStringArg(0, getName());
		actions[0].setSilent(false);
		return actions;
	}

	@Override
	public EntityType getEntityType()
	{
		return EntityType.Scene;
	}
	
    /**
     * Sizes are written from the raw arrays, so the bundle holds unscaled values whatever the
     * current scale is.
     */
    @Override
    public ConfigBundle toXml(int flags)
    {
		ConfigBundle b = new ConfigBundle(getTypeName(), getVersion());

		super.saveFields(b, flags);
		
    	for (int i=0; i<2; i++) {
    		b.putInt("width" + orientationNames[i], widths[i]);
    		b.putInt("height" + orientationNames[i], heights[i]);
    	}

    	if (gridSize != 25)
    		b.putInt("gridSize", gridSize);

    	// Element order in the bundle follows list order, which the bundle constructor restores by
    	// index.
    	b.putList("elements", elements, flags);
    	   	
    	if (hasProps())
    		b.putBundle("props", props.serialize(flags));

    	return b;
    }

    /**
     * Logs and returns false for an unknown name; otherwise it defers to the index form.
     */
    public boolean setElementDepthByName(String name, int depth)
    {
    	int index = indexOfElement(name);
    	if (index == -1) {
    		Logger.logWarn("Scene", "setElementDepth: unknown element: " + name);
    		return false;
    	}

    	return setElementDepth(index, depth);
    }

    /**
     * Moves one element by removing it and inserting it at newIndex, which shifts those between.
     * For [A, B, C], moving 2 to 0 gives [C, A, B]. Only the upper bound of newIndex is checked,
     * and index must be a valid position.
     */
    public boolean setElementDepth(int index, int newIndex)
    {
    	if (newIndex > elements.size()-1) { 
    		Logger.logError("Scene", "setElementDepth: " + index + " -> " + newIndex + ": out of range");
    		return false;
    	}
    	
		final SceneElement se = (SceneElement)(elements.get(index));
		elements.remove(index);
		elements.add(newIndex, se);
		return true;
    }


    /**
     * Back sets %hide_reason to "back", also removes %value in the scene named "Enter Key", and
     * clears the selection in the scene named "Menu". The return value comes only from the
     * properties' key match, and is false without properties.
     */
    public boolean handleKeyEvent(KeyEvent event)
    {
        final int key = event.getKeyCode();

        if (key == KeyEvent.KEYCODE_BACK) {
            setVariable("%hide_reason", "back");

            if (getName().equals("Enter Key")) {
            	if (hasVar("%value"))
            		removeVar("%value");
            }
            else if (getName().equals("Menu")) {
            	ListElement le = (ListElement)getElement("Menu");
            	le.deselectAll();
            }
        }

        return hasProps() ? props.matchesKey(key) : false;
    }

    /**
     * The outgoing element's listener is cleared before it is replaced, and the new one is linked
     * back to this scene.
     */
    public void setElement(int index, SceneElement entity)
    {
    	if (index < elements.size())
    		((SceneElement)elements.get(index)).clearListener();
    	elements.set(index, entity);
        entity.setState(this);
    }
 
    /**
     * Appends at the end of the list, the last position in depth order.
     */
    public void addElement(SceneElement element)
    {
    	elements.add(element);
        element.setState(this);
    }

    public boolean hasElement(String name)
    {
    	return getElement(name) != null;
    }

    /**
     * Walks from the end so that removing an element does not shift the indices still to be
     * visited.
     */
    public void removeUnpinnedElements(boolean includeCustom)
    {
    	for (int i = elements.size()-1; i >= 0 ; i--) {
    		if (!((SceneElement)elements.get(i)).isPinned()) {
    			((SceneElement)elements.remove(i)).clearListener();
    		}
    	}
    }
    
    /**
     * Enables display on every element, then shows the parent frame if there is one.
     */
    public void showElements()
    {
        Iterator e = elements.iterator();
		while (e.hasNext()) {
			final SceneElement se = (SceneElement)(e.next());
            se.setDisplayEnabled(true);
		}

        if (parentLayout != null) {
        	SceneElement.setFrameVisible(parentLayout, true);
        }

    }

    public void setOrigin(int x, int y)
    {
        originX = x;
        originY = y;
    }

    public int getOriginX() { return originX; }
    public int getOriginY() { return originY; }

    public void setGridSize(final int v)
    {
    	gridSize = v;
    }

    public int getGridSize() { return gridSize; }

    public void removeElement(int index)
    {
        ((SceneElement)(elements.remove(index))).clearListener();
    }

    /**
     * The log runs before the assignment, so it prints the previous orientation; every element
     * then gets the new one.
     */
    public void setOrientation(final Orientation o)
    {
        Logger.logDebug("Scene", "ori -> " + orientationNames[orientation.ordinal()]);

        orientation = o;

        Iterator e = elements.iterator();
        while (e.hasNext())
        	((SceneElement)(e.next())).setOrientation(o);
    }
    
    /**
     * Flips only this scene's field; unlike setOrientation, it does not pass the change to the
     * elements.
     */
    public void toggleOrientation()
    {
        orientation = flipOrientation(orientation);
    }
    
	public void reapplyOrientation()
	{
		resizeFirstElement(orientation);
	}

	/**
	 * Sets the first element's size for o to the scene's scaled size, and only when that element
	 * reports itself resizable.
	 */
	public void resizeFirstElement(final Orientation o)
	{
		if (firstElementIsDisplay()) {
			SceneElement se = (SceneElement)elements.get(0);
			se.setWidthFor(o, getWidthFor(o));
			se.setHeightFor(o, getHeightFor(o));
		}
	}

	/**
	 * Configuration.ORIENTATION_LANDSCAPE gives Land; portrait or any other code gives Port.
	 */
	public final void setOrientationFromCode(final int code)
	{
		setOrientation((code == Configuration.ORIENTATION_LANDSCAPE) ?
				Orientation.Land :
				Orientation.Port
		);
	}

	public final double getScale() { return scale; }

	public final ScreenOrientation getScreenOrientation()
	{
		return hasProps() ? props.getOrientation() : PropertiesElement.getDefaultOrientation();
	}
	
	/**
	 * A fixed landscape or portrait screen orientation from the properties wins; any other value
	 * follows the display's current code.
	 */
	public final void setOrientationDesired(final int code)
	{
        final ScreenOrientation so = getScreenOrientation();

        switch (so) {
            case Landscape:
            case ReverseLandscape:
                setOrientation(Orientation.Land);
                break;
            case Portrait:
            case ReversePortrait:
                setOrientation(Orientation.Port);
                break;
            default:
                setOrientationFromCode(code);
                break;
        }
        Logger.logDebug("Scene", getName() + ": setOrientationDesired: want: " + so + " current display: " + code + " setto: " + orientation);
	}
	
	/**
	 * Zero and the -1 unset marker both count as no size.
	 */
	private static boolean isPositive(final int val) { return val > 0; }

	/**
	 * Both directions truncate, so a round trip can lose a unit: at scale 1.5, setWidth(100)
	 * stores (int)(100 / 1.5) = 66 and getWidth returns (int)(1.5 * 66) = 99.
	 */
	private int scaleUp(int i) { return (int)(scale * (float)i); }
    private int scaleDown(int i) { return (int)((float)i / scale); }
	
	/**
	 * An unset -1 stays non-positive after scaling (-2 at scale 2, 0 at scale 0.5), so isSizeFit
	 * still reports it as unset.
	 */
	public int getWidthFor(final Orientation o)
	{
		return scaleUp(widths[o.ordinal()]);
	}
	
	public int getHeightFor(final Orientation o)
	{
		return scaleUp(heights[o.ordinal()]);
	}
	
	public void setWidthFor(final Orientation o, int i)
	{
		widths[o.ordinal()] = scaleDown(i);
	}
	
	public void setHeightFor(final Orientation o, int i)
	{
		heights[o.ordinal()] = scaleDown(i);
	}

	public int getWidth()
	{
		return getWidthFor(orientation);
	}
	
	public int getHeight()
	{
		return getHeightFor(orientation);
	}

	public void setWidth(int i)
	{
		setWidthFor(orientation, i);
	}

	public void setHeight(int i)
	{
		setHeightFor(orientation, i);
	}
	
    /**
     * Returns the stored unscaled value, unlike getWidth.
     */
    public final int getWidthForOrientation() { return widths[orientation.ordinal()]; }
    public final int getHeightForOrientation() { return heights[orientation.ordinal()]; }

    /**
     * geom must hold four comma-separated integers: portrait width, portrait height, landscape
     * width, landscape height. A value of zero or less leaves that dimension as it was. Returns
     * whether any scaled size changed; for example, "400,600,0,0" can change only the portrait
     * sizes.
     */
    public boolean applyBounds(String geom)
    {
		final String[]vals = geom.split(",");

        // Old values are read at the current scale so the final comparison is made at the same
        // scale.
        int oldportwidth = getWidthFor(Orientation.Port);
        int oldportheight = getHeightFor(Orientation.Port);
        int oldlandwidth = getWidthFor(Orientation.Land);
        int oldlandheight = getHeightFor(Orientation.Land);

        final int newportwidth = Integer.parseInt(vals[0]);
        final int newportheight = Integer.parseInt(vals[1]);
        final int newlandwidth = Integer.parseInt(vals[2]);
        final int newlandheight = Integer.parseInt(vals[3]);

        // bounds are given unscaled
        double sav = setScaleWithMode(1, true);

        // setScaleWithMode also applies scale 1 to every element, and the second call puts the
        // saved scale back on the scene and the elements.
        if (isPositive(newportwidth))
            setWidthFor(Orientation.Port, newportwidth);
        if (isPositive(newportheight))
            setHeightFor(Orientation.Port, newportheight);

        if (isPositive(newlandwidth))
            setWidthFor(Orientation.Land, newlandwidth);
        if (isPositive(newlandheight))
            setHeightFor(Orientation.Land, newlandheight);

        setScaleWithMode(sav, true);

        return (
                oldportwidth != getWidthFor(Orientation.Port) ||
                oldportheight != getHeightFor(Orientation.Port) ||
                oldlandwidth != getWidthFor(Orientation.Land) ||
                oldlandheight != getHeightFor(Orientation.Land)
        );
    }
    
	public void applyTaskData(TaskerData td)
	{
		Iterator e = elements.iterator();
		while (e.hasNext())
			((SceneElement)e.next()).cloneTasks(td);
		if (hasProps())
			props.cloneTasks(td);
	}

	/**
	 * Each element and the properties rewrite their task ids through idMap.
	 */
	public void applyVariables(Map idMap)
	{
		Iterator e = elements.iterator();
		while (e.hasNext())
			((SceneElement)e.next()).remapTaskIds(idMap);
        if (hasProps())
            props.remapTaskIds(idMap);
	}
	
	public void deleteElement(String name)
	{
		final int index = indexOfElement(name);

    	if (index == -1) {
    		Logger.logWarn("Scene", "deleteElement: unknown element " + name);
    		return;
    	}
    	
    	removeElement(index);
	}
	
	/**
	 * Returns the first index whose name equals the argument exactly, or -1.
	 */
	public int indexOfElement(final String name)
	{
		for (int i=0; i<elements.size(); i++)
    		if (((SceneElement)(elements.get(i))).getName().equals(name))
    			return i;
    	return -1;
	}

    /**
     * Reuses the element named "Background" or prepares a new ImageElement. It returns false when
     * the existing one is not an image or the path is empty, and in that case a new element is
     * never added.
     */
    public final boolean addBackgroundFromFile(final String pathname)
    {
		boolean addedFresh = false;
        boolean result;

        ImageElement ie;

		if (!hasElement("Background")) {
			ie = new ImageElement();
			addedFresh = true;
		}
		else {
			ie = (ImageElement)getElement("Background");
		}

        if (ie.getType() != ElementKind.IMAGE) {
        	Logger.logWarn("Scene", "addBackgroundFromFile: existing background element is not an image");
        	result = false;
        }
        else if (!TextUtils.isEmpty(pathname)) {
   			// Only a new element gets full size, the label and bounds covering the whole scene; an
   			// existing one keeps its own.
   			if (addedFresh) {
   				ie.setFullSize(true);
   				ie.setLabel("Background");
   				ie.setBounds(new Rect(0, 0, getWidth(), getHeight()));
   			}
   			// For a resource Uri only the last path segment is kept, so ".../drawable/bg" stores
   			// "bg"; any other path is made absolute first.
   			if (pathname.startsWith("android.resource://")) {
   				final String resName = Uri.parse(pathname).getLastPathSegment();
   				ie.getImage().setResourceName(resName);
   			}
   			else {
   				final String path = TaskerUtils.absolutePath(pathname);
   				ie.getImage().setFilePath(path);
   			}
   			
   			if (addedFresh) {
   				addElement(ie);
   				// The new element was appended last, so this moves it from the last index to index
   				// 0, below every other element.
   				setElementDepth(getElementCount()-1, 0);
   			}
   			result = true;
        }
        else {
        	result = false;
        }
    	return result;
    }

	public void setCallback(SceneCallback sceneCallback)
	{
		// All elements and the properties share one listener that ties them to this scene and the
		// callback.
		SceneElementListener seListener = new SceneElementListener(this, sceneCallback);
    	Iterator e = elements.iterator();
    	while (e.hasNext())
    		((SceneElement)(e.next())).setListener(seListener);
    	if (hasProps()) {
    		props.setListener(seListener);
    		// the properties never get a view, so their events are bound here
    		props.bindEvents(seListener, null);
    	}
	}

	public void setListener(SceneListener l)
	{
		listener = l;
	}

	public void setProps(PropertiesElement pe)
	{
		props = pe;
	}

	public void setParentLayout(ViewGroup vg)
	{
		parentLayout = vg;
	}
    public ViewGroup getParentLayout() { return parentLayout; }

    public boolean hasParentLayout() { return parentLayout != null; }

	public int getElementCount() { return elements.size(); }
	
	/**
	 * Only the scene named "Menu" does work here: the actions of its selected list items are
	 * collected and run together through ExecuteService.
	 */
	public void onDestroy(Context context)
	{
        Logger.logDebug("Scene", getName() + ": onDestroy");

		if (getName().equals("Menu")) {
            ListElement le = (ListElement)getElement("Menu");

            if (le == null)
                Logger.logError("Scene", "onDestroy: no list element");
            else {
                List list = le.getSelectedIndices();
    			List actionList = new ArrayList();

    			Logger.logDebug("Scene", "selsize: " + list.size());
                if (list.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        // Selected indices are one-based while getItem is zero-based, so
                        // selections 1 and 3 read items 0 and 2.
                        int selindex = ((Integer) list.get(i)).intValue() - 1;
                        ListItem lii = le.getItem(selindex);

                        if (lii.hasAction()) {
                            actionList.add(lii.getAction());
                            Logger.logDebug("Scene", "item " + selindex + " has action");
                        }
                    }
                }

	            // Nothing is executed when no selected item has an action.
	            if (!TaskerUtils.isEmpty((Collection) actionList)) {
	                Logger.logDebug("Scene", "launch exe, size " + actionList.size());
	                ExecuteService.execute(context, TaskAction.toArray(actionList), false);
	            }
            }
        }

        Logger.logDebug("Scene", getName() + ": onDestroy done");
			
	}

    /**
     * On the first call it focuses the first framed element in list order and, for a text edit,
     * shows the soft keyboard after 300 ms; it returns true then and false on every later call.
     */
    public boolean requestFocus(Context context)
    {
        if (!focusRequested) {
            Iterator i = elements.iterator();

            SceneElement focusElement = null;

            while (i.hasNext()) {
                SceneElement se = (SceneElement)i.next();
                if (se.isFramed()) {
                    focusElement = se;
                    break;
                }
            }

            if (focusElement != null) {
                focusElement.requestFocusView();
                if (focusElement.getType() == ElementKind.TEXTEDIT)
                    TaskerUtils.setSoftKeyboardVisible(context, ((EditTextElement)focusElement).getEditText(), true, 300L);
            }

            focusRequested = true;
            return true;
        }
        return false;
    }

	/**
	 * Requires properties to be set.
	 */
	public Drawable getBackgroundDrawable(Context context)
	{
		return props.loadIcon(context);
	}
	
	public PropertiesElement getPropsEnsured(final boolean dummy)
	{
		ensureProps();
		return props;
	}
	
	/**
	 * New properties take the scene's name and are linked back to it, as the bundle constructor
	 * does for loaded ones.
	 */
	private void ensureProps()
	{
		if  (!hasProps()) {
			props = new PropertiesElement(getName());
            props.setState(this);
        }
	}

    /**
     * Collects the task id of every bound event as a set, so duplicates count once.
     */
    public Set getSceneNotifyKeys(boolean includeDefaults)
    {
    	Set notifyKeys = new HashSet();
    	
    	Iterator i = elements.iterator();
    	while (i.hasNext()) {
    		SceneElement se = (SceneElement)i.next();

    		for (EventType event : se.getEvents()) {
    			if (se.isEventBound(event)) {
    				final int taskID = se.getEventTask(event);
    				// An element task id of -936 is left out unless includeDefaults is set;
    				// property task ids are added without that check.
    				if (includeDefaults || (taskID != -936))
    					notifyKeys.add(taskID);
    			}
    		}
    	}

        if (hasProps()) {
        	for (EventType event : props.getEvents()) {
        		if (props.isEventBound(event))
        			notifyKeys.add(props.getEventTask(event));
            }
        }

    	return notifyKeys;
    }

	/**
	 * Puts the element at index 0, the first position in depth order, and links it to the scene.
	 */
	public void insertElementFirst(SceneElement e)
	{
		elements.add(0, e);
		e.setState(this);
	}
	
   	/**
   	 * Returns the previous scale so a caller can restore it, as applyBounds does. With
   	 * displayScale each element gets applyScale, otherwise setScale; stored sizes are not touched,
   	 * only what later reads return.
   	 */
   	public double setScaleWithMode(final double s, final boolean displayScale)
	{
		double pscale = scale;

		Logger.logDebug("Scene", "set scale: " + s);

		scale = s;
        Iterator e = elements.iterator();
		while (e.hasNext()) {
			final SceneElement se = (SceneElement)(e.next());
            if (displayScale)
			    se.applyScale(scale);
            else
                se.setScale(scale);
		}
		
		return pscale;
	}
	
    public double setScale(final double s)
	{
        return setScaleWithMode(s, true);
	}
	

    public String getDisplayName(Context context)
    {
        return props.expandLabel(context);
    }

    public String getDisplayTitle(Context context)
    {
        return props.expandDescription(context);
    }

	public int countElementsOfType(ElementKind type)
	{
    	int res = 0;
		Iterator e = elements.iterator();
		while (e.hasNext()) {
			final SceneElement se = (SceneElement)(e.next());
			if (se.getType() == type)
				res++;
		}
	
		return res;
	}

    /**
     * The grid size after scaling: 25 at scale 2 gives 50.
     */
    public int getGridSizeScaled() { return scaleUp(gridSize); }
	
    public boolean isVisible() { return visible; }

	/**
	 * Tries prefix1, prefix2 and so on and returns the first unused name; with Text1 and Text2
	 * taken, "Text" gives Text3.
	 */
	public final String uniqueElementName(String prefix)
    {
		int ccount = 1;
		String name = prefix + ccount++;
		while (hasElement(name))
			name = prefix + ccount++;
		return name;
	}

    /**
     * Starts counting after the number of elements of that type. With two such elements named X1
     * and X3, it tries X3, which is taken, then returns X4.
     */
    public final String uniqueElementNameFor(Resources res, ElementKind type)
    {
        int ccount = countElementsOfType(type) + 1;
		String name = SceneElement.getTypeName(res, type) + ccount;
		while (hasElement(name)) {
			ccount++;
			name = SceneElement.getTypeName(res, type) + ccount;
		}
		return name;
    }

    public Orientation getOrientation() { return orientation; }

    /**
     * Without properties it returns the same 0x33ffffff fallback that the bundle constructor and
     * typeCode use.
     */
    public final int getBackgroundColour(Context context)
    {
        return hasProps() ? props.getColorValue(context) : 0x33ffffff;
    }

    public void setBackgroundColor(int color) {

        ensureProps();

        props.setColor(color);
    }

    /**
     * Writes the name, the scaled portrait and landscape sizes, the properties, then one
     * "Element:" line per element. The header is written first, so each later section starts on a
     * new line.
     */
    public String describe(Resources res)
    {
    	StringBuilder sb = new StringBuilder();

    	sb.append("Scene: ").append(getName()).append('\n');

        sb.append("\tP:").append(getWidthFor(Orientation.Port)).append('x').append(getHeightFor(Orientation.Port));
        sb.append("\tL:").append(getWidthFor(Orientation.Land)).append('x').append(getHeightFor(Orientation.Land));
        sb.append(' ');

        if (hasProps()) {
            if (sb.length() != 0)
                sb.append("\n");
            sb.append(props.describe(res));
        }

    	Iterator i = elements.iterator();
		while (i.hasNext()) {
            if (sb.length() != 0)
                sb.append("\n");
            final SceneElement se = (SceneElement)(i.next());
            sb.append("Element: " + se.describe(res));
		}

        return sb.toString();
    }

	/**
     * build match result for some aspect of this scene:
     * a) the whole scene, if feature specified (FeatureType.UserScene)
     * b) elements of the scene
     */
    public MatchResult buildMatchResult(List contexts, Context context, EditContext ec)
    {
        // A scene-level result is made up front when the scene name matches or the UserScene
        // feature type is included. Otherwise one is made only when an element or the properties
        // match, and null is returned when nothing matches.
        final Resources res = context.getResources();
        final boolean matchSpecificFeature = ec.includesType(res, FeatureType.UserScene);
        final boolean matchSpecificScene = ec.matches(getName());

        MatchResult mr = null;

        if (matchSpecificScene || matchSpecificFeature)
            mr = new MatchResult(FeatureType.UserScene, getName(), matchSpecificScene, this);
        
        Iterator e = elements.iterator();

        while (e.hasNext()) {
            final SceneElement se = (SceneElement)e.next();

            MatchResult elementMatchResult = se.buildMatch(contexts, context, ec);

            // Each matching element becomes a child of the scene result, in list order.
            if (elementMatchResult != null) {
                if (mr == null)
                    mr = createMatchResult(res, ec);
                mr.addChild(elementMatchResult);
            }
        }

        if (hasProps()) {
            MatchResult pMatchResult = props.buildMatch(contexts, context, ec);
            if (pMatchResult != null) {
                if (mr == null)
                    mr = createMatchResult(res, ec);
                mr.addChild(pMatchResult);
            }
        }
        
        // When the feature type is included, mr was created above, so marking it here is done on a
        // non-null result.
        if (matchSpecificFeature)
        	mr.matched = true;

        return mr;
    }
    
    /**
     * The scene result made when only a child matched: its name-match flag is false, and it is
     * marked matched only when UserScene is included.
     */
    private MatchResult createMatchResult(Resources res, EditContext ec)
    {
        MatchResult mr = new MatchResult(FeatureType.UserScene, getName(), false, this);

        if (ec.includesType(res, FeatureType.UserScene))
            mr.matched = true;
    
    	return mr;
    }
    
    /**
     * Passes the request to every element and then to the properties, each called with false as
     * the third argument.
     */
    public void applyToScene(boolean enabled, Set requestedElements, boolean topLevelOnly, boolean isCustomType)
    {
        Iterator i = elements.iterator();
		while (i.hasNext()) {
			((SceneElement)i.next()).applyToScene(enabled, requestedElements, false, isCustomType);
		}
		
		if (hasProps())
			props.applyToScene(enabled, requestedElements, false, isCustomType);		
    }

    /**
     * The union of the permissions every element and the properties report.
     */
    @Override
    public Set listDependencies(PackageManager pm)
    {
        final Set requiredPermissions = new HashSet();

        Iterator e = elements.iterator();
        while (e.hasNext())
            ((SceneElement)e.next()).collectPermissions(pm, requiredPermissions);
        if (hasProps())
            props.collectPermissions(pm, requiredPermissions);

        return requiredPermissions;
    }
   
    
    /**
     * Each drag end is sorted into a larger and a smaller side, and a factor is applied only when
     * both sides change and both grow or both shrink. From 100x200 to 150x260 the small side gives
     * 1.5 and the large 1.3, so 1.3 is used.
     */
    public void applyAspectDrag(final float x1, final float y1, final float x2, final float y2)
    {
        Logger.logDebug("Scene", "abdm: from: " + x1 + "," + y1 + " to " + x2 + "," + y2);

        float fromLargeSize = x1;
        float fromSmallSize = y1;
        if (!(x1 > y1)) {
            fromLargeSize = y1;
            fromSmallSize = x1;
        }

        float toLargeSize = x2;
        float toSmallSize = y2;
        if (!(x2 > y2)) {
            toLargeSize = y2;
            toSmallSize = x2;
        }

        if ((fromSmallSize != toSmallSize) && (fromLargeSize != toLargeSize)) {
            float smallFactor = toSmallSize / fromSmallSize;
            float largeFactor = toLargeSize / fromLargeSize;

            Logger.logDebug("Scene", "apply: " + fromSmallSize + "," + fromLargeSize + " to " + toSmallSize + "," + toLargeSize + " xr " + smallFactor + " yr " + largeFactor);

            // only when both sides grow or both shrink
            if (((smallFactor > 1.0F) && (largeFactor > 1.0F)) ||
                    ((smallFactor < 1.0F) && (largeFactor < 1.0F))) {

                // Keeps the factor with the smaller magnitude, the more cautious change when both
                // grow.
                float factor = smallFactor;
                if (Math.abs(smallFactor) > Math.abs(largeFactor))
                    factor = largeFactor;

                // Only orientations that already have a size are rescaled, and every element is
                // rescaled with the same factor.
                for (Orientation joi : Orientation.values()) {
                    if (isSizeFit(joi)) {
                        setWidthFor(joi, (int)(getWidthFor(joi) * factor));
                        setHeightFor(joi, (int)(getHeightFor(joi) * factor));

                        Iterator e = elements.iterator();
                        while (e.hasNext()) {
                            final SceneElement se = (SceneElement) e.next();
                            se.rescale(joi, factor);
                        }
                    }
                }
            }
        }
    }

	public void checkTasks(PackageManager pm, TaskerDataStore context)
	{
		Iterator i = elements.iterator();
		while (i.hasNext()) {
			SceneElement e = (SceneElement)i.next();
			getName();
			e.checkTasks(pm, context);
		}

		if (hasProps()) {
			getName();
			props.checkTasks(pm, context);
		}
	}

	public void updateElements()
	{
		Iterator i = elements.iterator();
		while (i.hasNext())
			((SceneElement)i.next()).refreshLayout();
	}

	public void fitElementsInside()
	{
		Iterator i = elements.iterator();
		while (i.hasNext())
			((SceneElement)i.next()).fitInsideScene(getWidth(), getHeight());
	}

	public void createElementDisplays(Context context, int flags)
	{
		Logger.logDebug("Scene", "create element displays, flags: " + flags);
		Iterator i = elements.iterator();
		while (i.hasNext())
			((SceneElement)i.next()).createDisplay(context, flags);
	}

	public void prepareElementDisplays(Context context, TaskerDataStore resolveContext, int flags)
	{
		Iterator i = elements.iterator();
		while (i.hasNext()) {
			SceneElement se = (SceneElement)i.next();
			getVars();
			se.prepareDisplay(context, resolveContext, flags);
		}
	}

	public void scheduleElementUpdates(long start, long interval)
	{
		// Every element is scheduled with the given start delay and interval.
		Iterator i = elements.iterator();
		while (i.hasNext()) {
			SceneElement se = (SceneElement)i.next();
			se.scheduleUpdate(start, interval);
		}
	}

	/**
	 * Releases the parent layout's references first, then each element's view, and finally drops
	 * the listener, so later variable changes notify nothing.
	 */
	public void clearViews()
	{
		if (parentLayout != null) {
			Logger.logDebug("Scene", "clearViews: unbindrefs");
			MyActivity.unbindReferences(parentLayout, false);
			Logger.logDebug("Scene", "clearViews: unbindrefs done");
		}

		Iterator i = elements.iterator();
		while (i.hasNext()) {
			SceneElement se = (SceneElement)i.next();
			Logger.logDebug("Scene", "clearviews: " + se.getName());
			se.clearView();
			Logger.logDebug("Scene", "clearviews: " + se.getName() + " done");
		}

		listener = null;
	}

	/**
	 * Every element whose condition involves this variable is redrawn with the scene's variables.
	 * The properties are asked even when an element already changed, and the result is true if
	 * either reacted.
	 */
	public boolean onVariableChanged(Context context, String name, String value)
	{
		boolean changed = false;

		Iterator i = elements.iterator();
		while (i.hasNext()) {
			SceneElement se = (SceneElement)i.next();
			if (se.checkCondition(name, value)) {
				se.refreshDisplay(context, getVars());
				changed = true;
			}
		}

		return (hasProps() && props.matchAndNotify(name, value, listener)) ? true : changed;
	}

	public void renameReferences(String from, String to)
	{
		Iterator i = elements.iterator();
		while (i.hasNext())
			((SceneElement)i.next()).renameReference(from, to);
		if (hasProps())
			props.renameReference(from, to);
	}

	/**
	 * A capability of -1 returns every name; otherwise only elements whose type lists that
	 * capability. The result is sorted.
	 */
	public ArrayList getElementNames(int capability)
	{
		ArrayList list = new ArrayList();

		Iterator i = elements.iterator();
		while (i.hasNext()) {
			SceneElement se = (SceneElement)i.next();
			if (capability == -1) {
				list.add(se.getName());
				continue;
			}
			int[] caps = SceneElement.getCapabilities(se.getType());
			for (int cap : caps) {
				if (cap == capability) {
					list.add(se.getName());
					break;
				}
			}
		}

		TaskerUtils.sortList(list);
		return list;
	}

	public ArrayList getElementNamesWithTypes()
	{
		ArrayList list = getElementNames(-1);
		for (int i = 0; i < list.size(); i++) {
			String name = (String)list.get(i);
			// Entries become name, "::dvd::" and the type string, in the sorted name order
			// getElementNames gave.
			list.set(i, name + "::dvd::" + getElement(name).getType().toString());
		}
		return list;
	}

	public boolean anyElementBusy()
	{
		Iterator i = elements.iterator();
		while (i.hasNext()) {
			if (((SceneElement)i.next()).isBusy())
				return true;
		}
		return false;
	}

	public boolean hasChanged()
	{
		Iterator i = elements.iterator();
		while (i.hasNext()) {
			if (((SceneElement)i.next()).hasChanged())
				return true;
		}
		return hasProps() && props.hasChanged();
	}

    /**
     * Does nothing but log when the current orientation has no size; isPortraitFit also guarantees
     * the old size is positive, so the ratios below are defined. The scene is resized when it
     * overflows the container or when expand is set, and then every element is adjusted to the new
     * size.
     */
    public void fitToContainer(int containerWidth, int containerHeight, boolean expand)
    {
        int ow = getWidth();
        int oh = getHeight();

        Logger.logDebug("Scene", 
                "fitToContainer: " + containerWidth + "x" + containerHeight
                + " expand: " + expand
                + ", currently ori " + orientationNames[orientation.ordinal()]
                + " dim " + getWidth() + "x" + getHeight() 
        );

        if (isPortraitFit()) {
            if ((ow > containerWidth) || (oh > containerHeight) || expand) {
                // Wider than tall: the width fills the container and the height follows the
                // aspect, so 400x200 in a 300x500 container becomes 300x150. Reads go through the
                // scale, so rounding can shift a unit.
                if (ow > oh) {
                    float aspect = (float)oh/(float)ow;

                    setWidth(containerWidth);
                    setHeight((int)(containerWidth * aspect));

                    Logger.logDebug("Scene", "width > height, aspect: " + aspect + " new width " + getWidth() + " new height " + getHeight());

                    if (expand && (getHeight() > containerHeight)) {
                        Logger.logDebug("Scene", "height too big");
                        setHeight(containerHeight);
                        setWidth((int)(containerHeight / aspect));
                        Logger.logDebug("Scene", "adjusted: geom" + getWidth() + "x" + getHeight());
                    }
                }
                else {
                    // A menu scene takes the container height and keeps its width.
                    if (SceneBuilder.isMenuScene(getName())) {
                        // special case
                        setHeight(containerHeight);
                    }
                    else {
                        // Taller than wide: the height fills the container and the width follows,
                        // so 200x400 in a 300x300 container becomes 150x300.
                        float aspect = (float) ow / (float) oh;
                        setHeight(containerHeight);
                        setWidth((int) (containerHeight * aspect));

                        Logger.logDebug("Scene", "height >= width, aspect: " + aspect + " new dim " + getWidth() + "x" + getHeight());

                        if (expand && (getWidth() > containerWidth)) {
                            Logger.logDebug("Scene", "width too big");
                            setWidth(containerWidth);
                            setHeight((int) (containerWidth / aspect));
                        }
                    }
                }
            }

            for (int i = 0; i < elements.size(); i++) {
                SceneElement se = (SceneElement)elements.get(i);

                // A valid element is scaled by the new-to-old ratios; one that ends one pixel
                // short of the container's right or bottom edge is extended by one to close the
                // gap.
                if (se.isValid()) {
                    se.scaleBounds((double)getWidth() / ow, (double)getHeight() / oh);

                    Logger.logDebug("Scene", "adjusted: geom" + getWidth() + "x" + getHeight());

                    if (se.getLeft() + se.getWidth() == containerWidth - 1)
                        se.setWidth(se.getWidth()+1);
                    if (se.getTop() + se.getHeight() == containerHeight - 1)
                        se.setHeight(se.getHeight()+1);
                }
                else if (se.isValid(flipOrientation(orientation))) {
                    // An element with no bounds here borrows its bounds from the other
                    // orientation.
                    se.copyBounds(flipOrientation(orientation), orientation);
                }
                else {
                    // With no bounds in either orientation, the element gets a quarter of the
                    // scene's width and height and is centred.
                    se.setWidthFor(orientation, getWidth()/4);
                    se.setHeightFor(orientation, getHeight()/4);
                    se.centerIn(getWidth(), getHeight());
                }

                // ensure inside scene
                se.fitInsideScene(getWidth(), getHeight());
            }
        }
        else
            Logger.logError("Scene", "fitToContainer: no dimensions");

        Logger.logDebug("Scene", "fitToContaine r: new dim: " + getWidth() + "x" + getHeight());
    }

    /**
     * Indexed by Orientation ordinal in the bundle keys and logs, so the order must follow the
     * enum: portrait at 0, landscape at 1.
     */
    protected static final String[] orientationNames = {"Port", "Land"};

    public void setDisplayType(ElementListener dtype)
    {
        displayType = dtype;

        Iterator e = elements.iterator();
        while (e.hasNext()) {
            SceneElement se = (SceneElement)e.next();
            se.setDisplayType(dtype);
        }
    }

    /**
     * OverlayBlockingFullDisplay counts as both overlay and full window.
     */
    public static boolean isOverlayType(ElementListener dtype)
    {
        return (
                (dtype == ElementListener.Overlay) ||
                (dtype == ElementListener.OverlayBlocking) ||
                (dtype == ElementListener.OverlayBlockingFullDisplay)
        );
    }

    public static boolean isFullWindowType(ElementListener dtype)
    {
        return (
                (dtype == ElementListener.ActivityFullWindow)     ||
                (dtype == ElementListener.ActivityFullWindowNoTitle)     ||
                (dtype == ElementListener.ActivityFullDisplay)     ||
                (dtype == ElementListener.ActivityFullDisplayNoTitle) ||
                (dtype == ElementListener.OverlayBlockingFullDisplay)
            );
    }

    /**
     * True when the type is neither overlay nor full window, including when displayType is null.
     */
    public boolean isWindowed()
    {
        return !(
            isOverlayType(displayType) ||
            isFullWindowType(displayType)
        );
    }

    public boolean isOverlayDisplay() { return (displayType != null) && isOverlayType(displayType); }
    public ElementListener getDisplayType() { return displayType; }

    public void setActiveIndex(int code)
    {
        activeIndex = code;
    }

    public int getActiveIndex() { return activeIndex; }
    /**
     * Converts the stored index to the form passed to ExecuteService: -1 gives 6, and 0 gives 1.
     */
    final int getDisplayIndex() { return (activeIndex == -1) ? 6 : activeIndex + 1; }

    public void setPressTime()
    {
        pressTime = System.currentTimeMillis();
    }

    public boolean hasPressTime() { return pressTime != -1L; }

    /**
     * String resource ids resolved through ResourceUtils.getStrings.
     */
    private static final int[] stringIds = {
        1270,
        1747,
        71,
    };


    public static String []getStringLabels(Resources r)
    {
        return ResourceUtils.getStrings(r, stringIds);
    }

    /**
     * Ten names, the same count as displayTypeStringIds.
     */
    public static String[] displayTypeNames = {
        "Overlay",
        "OverBlocking",
        "OverBlockFullDisplay",
        "Dialog",
        "DialogBlur",
        "DialogDim",
        "ActivityFullWindow",
        "ActivityFullWindowNoTitle",
        "ActivityFullDisplay",
        "ActivityFullDisplayNoTitle"
    };


    private static int[] displayTypeStringIds = {
        839,
        788,
        376,
        590,
        654,
        985,
        334,
        1472,
        1773,
        1317,
    };

    public static String[] getDialogLabels(Resources r)
    {
        return ResourceUtils.getStrings(r, dialogStringIds); 
    }

    /**
     * Overwrites two entries of the shared static array, at the ordinals of DialogBlurBehind and
     * OverlayBlockingFullDisplay, before resolving. The values written are fixed, so repeated
     * calls give the same labels.
     */
    public static String[] getDisplayTypeLabels(Resources r)
    {
        displayTypeStringIds[ElementListener.DialogBlurBehind.ordinal()] = 75;
        displayTypeStringIds[ElementListener.OverlayBlockingFullDisplay.ordinal()] = 319;

        return ResourceUtils.getStrings(r, displayTypeStringIds);
    }

    private static final int[] dialogStringIds = {
        557,
        462
    };

    /**
     * Eleven ids, the same count as each of the animation tables below.
     */
    private static final int[] animationStringIds = {
        1798, 1674, 138, 92, 1850, 1098, 1189, 527, 1795, 1530, 1239
    };

    public static String[] getAnimationLabels(Resources r)
    {
        return ResourceUtils.getStrings(r, animationStringIds);
    }

    /**
     * Indexed by SceneType ordinal; the first two entries hold -1 and 0 rather than animation
     * resources.
     */
    public static int landAnimId(SceneType code) { return landAnimIds[code.ordinal()]; }
    private static final int []landAnimIds = {
        -1,
        0,

        R.anim.fadeout,
        R.anim.fadeoutanddown,
        R.anim.moveleft,
        R.anim.moveright,
        R.anim.moveup,
        R.anim.movedown,
        R.anim.rollingmiddletoleft,
        R.anim.rollingmiddletoright,
        R.anim.scaledown,
    };

    public static int portAnimId(SceneType code) { return portAnimIds[code.ordinal()]; }
    /**
     * Same layout as landAnimIds: eleven entries, with -1 and 0 first.
     */
    private static final int []portAnimIds = {
        -1,
        0,

        R.anim.fadein,
        R.anim.fadeinandup,
        R.anim.moverighttomiddle,
        R.anim.movelefttomiddle,
        R.anim.movedowntomiddle,
        R.anim.moveuptomiddle,
        R.anim.rollinglefttomiddle,
        R.anim.rollingrighttomiddle,
        R.anim.scaleup
    };

    /**
     * Joins the four values with commas, so (0, 0, 10, 20) gives "0,0,10,20".
     */
    public static String formatBounds(int left, int top, int right, int bottom)
    { return left + "," + top + "," + right + "," + bottom; }

	public void setSelectedItem(int index, String label)
	{
		props.onItemTapped(index, label);
		// The properties get the index as passed, while the stored index is one lower: 3 is stored
		// as 2.
		selectedIndex = index - 1;
	}

	public void addSelectedIndex(int code)
	{
		selectedIndex= code;
	}
	
	public int getSelectedIndex() { return selectedIndex; }

    private boolean hasProps() { return props != null; }
	
	public int getNameFromId() {
		if (hasProps()) {
			return PropertiesElement.getThemeStyle(props.getTheme());
		}
		else {
			return PropertiesElement.getThemeStyle(PropertiesElement.getDefaultTheme());
		}
	}

	public WindowMode getPropsViewer()
	{
		return hasProps() ? props.getWindowMode() : PropertiesElement.getDefaultWindowMode();
	}
	
	public boolean hasPropsDisplay()
	{
        return hasProps() && props.hasCustomIcon();
    }

	public boolean hasItems()
	{
		return hasProps() && (props.getItemCount() > 0);
	}

	public boolean allElementsSimple() {
		Iterator i = elements.iterator();
		while (i.hasNext()) {
			if (!((SceneElement)i.next()).isSimple())
				return false;
		}

		return true;
	}


	/**
	 * True only when the properties have a custom icon and an icon click.
	 */
	public boolean isAnimating()
	{
		return hasPropsDisplay() && props.hasIconClick();
	}

	public boolean isPaused()
	{
		return paused;
	}


	public void setPaused(boolean v)
	{
		paused = v;
	}

	public List getPropertyEvents()
	{
		return props.getEventList();
	}

	/**
	 * Sets the outline flag on the element with this exact name and clears it on every other
	 * element.
	 */
	public void setElementVisibleOnly(String name)
	{
		Iterator i = elements.iterator();
		while (i.hasNext()) {
			SceneElement se = ((SceneElement)i.next());
			se.setOutlineFlag(se.getName().equals(name));
		}
	}

	/**
	 * Clears the given task id in every element and in the properties.
	 */
	public void setElementsFlag(int code)
	{
		Iterator i = elements.iterator();
		while (i.hasNext()) {
			SceneElement se = ((SceneElement)i.next());
			se.clearTaskId(code);
		}

        if (hasProps())
            props.clearTaskId(code);
	}
	
	/**
	 * Returns the first element, in list order, whose content view has focus, or null.
	 */
	public SceneElement getFocusedElement()
	{
		SceneElement found = null;

		Iterator e = elements.iterator();
		while (e.hasNext()) {
			SceneElement se = (SceneElement)e.next();
			View v = se.getContentView();
			if ((v != null) && v.hasFocus()) {
				found = se;
				break;
			}
		}

		return found;
	}
	
	public void convertMapElements()
	{
		for (int i=0; i<elements.size(); i++) {
			SceneElement eo = (SceneElement)elements.get(i);
			// Each MAP element is replaced in place by a white rectangle with the same name and
			// bounds; setElement drops the old element's listener.
			if (eo.getType() == ElementKind.MAP) {
				RectElement rect = new RectElement();
				rect.setLabel(eo.getName());
                rect.copyBoundsFrom(eo);
                rect.getShape2().setColor("#FFFFFFFF");
                rect.getShape2().setStrokeColor("#FFFFFFFF");
                setElement(i, rect);
			}
		}
	}

	public void setVisible(boolean val)
	{
		// onAttach runs only on a change from hidden to visible, so repeated calls with true do
		// not repeat it.
		boolean posttest = !visible && val;

		visible = val;

		if (posttest) {
			Iterator e = elements.iterator();
			while (e.hasNext())
				((SceneElement)e.next()).onAttach();
		}
    }

	public void setFinished()
	{
		finished = true;
	}
	
	public boolean isFinished() { return finished; }
	
	public SceneElement elementAt(int index)
	{
		return (SceneElement)elements.get(index);
	}
	
	public boolean performIconClick()
	{
		boolean res;
		
		if (hasProps()) {
			props.performIconClick();
            res = true;
		}
        else {
            res = false;
        }

        return res;
	}
	
	public boolean hasTitle() { return hasProps() && props.hasTitle(); }
	public boolean hasDescription() { return hasProps() && props.hasDescription(); }

	public long getElapsedTime()
	{
		return System.currentTimeMillis() - startTime;
	}

	public MyRelativeLayout createParentLayout(Context context)
	{
		final MyRelativeLayout layout = new MyRelativeLayout(context);	
		layout.setBackgroundColor(getBackgroundColour(context));
		// The layout must be stored before layoutParent, which sets its size through parentLayout.
		setParentLayout(layout);
		layoutParent();

		return layout;
	}

	public void removeElementDisplay(SceneElement se)
	{
		if (parentLayout != null) {
			final View rv = se.getRootView();
			if (rv == null)
				Logger.logDebug("Scene", "removeElementDisplayFromParent: no display");
			else
				parentLayout.removeView(rv);
		}
	}

	public void removeAllViews()
    {
        if (parentLayout == null) {
            Logger.logDebug("Scene", "delete displays: no parent layout");
        }
        else {
            Logger.logDebug("Scene", "emptyParent");
            parentLayout.removeAllViews();
        }
    }

	/**
	 * Gives the parent layout the scene's scaled size, centred, and the same values as minimum
	 * sizes; parentLayout must be set first.
	 */
	public void layoutParent()
	{
		final FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(
				getWidth(),
				getHeight()
		);

		fl.gravity = Gravity.CENTER;
		parentLayout.setLayoutParams(fl);
		parentLayout.setMinimumHeight(getHeight());
		parentLayout.setMinimumWidth(getWidth());
	}

	public void attachElementsToParent()
	{
		Iterator e = elements.iterator();
		while (e.hasNext()) {
			((SceneElement)e.next()).attachTo(parentLayout);
		}
	}

	public void attachElement(SceneElement se)
	{
		se.attachTo(parentLayout);
	}

	/**
	 * Empties the parent layout and then re-attaches every element in list order.
	 */
	public void deleteAndRemoveAllViews()
	{
		removeAllViews();
		attachElementsToParent();
	}

	/**
	 * Tests the current orientation, whether portrait or landscape.
	 */
	public boolean isPortraitFit()
	{
		return isSizeFit(orientation);
	}
	
    final boolean isSizeFit(final Orientation o)
    {
        return isPositive(getWidthFor(o)) && isPositive(getHeightFor(o));
    }

    /**
     * Land gives Port, and any other value gives Land.
     */
    public static Orientation flipOrientation(final Orientation o) {
        return (o == Orientation.Land) ? Orientation.Port : Orientation.Land;
    }

    /**
     * target must name an existing element. Only a text edit supplies a value; other types are
     * logged.
     */
    public final void saveElementValue(String target)
    {
        SceneElement se = getElement(target);
        String value = null;

        switch (se.getType()) {
            case TEXTEDIT:
                value = ((EditTextElement)se).getEditText().getText().toString();
                    break;
            default:
                Logger.logError("Scene", "SEDVAV: " + target + ": bad element type " + se.getType().toString());
                break;

        }

        // An empty or missing value leaves %value as it was.
        if (!TextUtils.isEmpty(value))
            setVariable("%value", value);

    }

    /**
     * Acts only when the current orientation has no size. It copies the other orientation's size,
     * capped at width and height, or uses 65% of the given size when neither has one: 1000x2000
     * gives 650x1300.
     */
    public void fitIfLarger(final int width, final int height)
	{
		if (!isPortraitFit()) {
            final Orientation other = flipOrientation(orientation);

            if (isSizeFit(other)) {
				setWidthFor(orientation, getWidthFor(other));
				setHeightFor(orientation, getHeightFor(other));

				if (getWidth() > width)
					setWidth(width);
				if (getHeight() > height)
					setHeight(height);
			}
			else {
                setWidth((int)(width * 0.65F));
                setHeight((int)(height * 0.65F));
			}
		}
	}

	public boolean hasElementType(ElementKind type)
	{
		Iterator i = elements.iterator();
		while (i.hasNext())
			if (((SceneElement)i.next()).getType() == type)
				return true;
		return false;
	}
	
	public List getElementsOfType(ElementKind type)
	{
		List list = new ArrayList();

		Iterator i = elements.iterator();
		while (i.hasNext()) {
			SceneElement e = (SceneElement)i.next();
			if (e.getType() == type)
				list.add(e);
		}
			
		return list;
	}


	/**
	 * Without properties the result is an empty array, never null.
	 */
	public String[] getPatternValues(Context context)
	{
		if (hasProps()) {
	        return (props.splitPatternValues(context, getVars()));
		}
		else
			return new String[0];
	}


    /**
     * Runs the properties' action for this ordinal with the display index, the scene variables and
     * the scene name, and returns true only when such an action exists.
     */
    public final boolean executeElementAction(final Context c, int ordinal)
    {
    	boolean result = false;

    	if (hasProps()) {
    		TaskAction ta = props.getItemAction(ordinal);
    		if (ta != null) {
    	    	ExecuteService.execute(c, new TaskAction[] { ta }, getDisplayIndex(), true, getVars(), getName());
    			result = true;
    		}
    	}
    
    	return result;
    }

    public boolean firstElementIsDisplay() {
    	return (elements.size() > 0) && ((SceneElement)(elements.get(0))).isResizable();
    }

    public void setSize(int width, int height)
    {
        setWidth(width);
        setHeight(height);
    }

    /**
     * Text an action gives the scene for its own use (the menu items, a popup's button text).
     */
    public void setRawText(String text)
    {
        tag = text;
    }

    /**
     * The background colour of the scene when shown as a list item, in any display mode.
     */
    public int typeCode(DisplayMode mode)
    {
        // Without properties it returns the 0x33ffffff fallback; otherwise it parses property
        // parameter 2 with ColorUtil.parseColorOrMin.
        return hasProps() ? ColorUtil.parseColorOrMin(props.getParamText(2)) : 0x33ffffff;
    }

    public ComponentSpec getActionBarIcon()
    {
        return props.joinSelectedLabels();
    }

    /**
     * A built-in scene (an action's template) is pinned.
     */
    public boolean isPinned()
    {
        return SceneBuilder.isBuiltinScene(getName());
    }

    public boolean hasContent()
    {
        return getElementCount() > 0;
    }

    /**
     * A round trip through toXml(0) and the bundle constructor, so each element is rebuilt through
     * SceneElement.unpack. Fields toXml does not write, such as scale, orientation, displayType,
     * parentLayout and listener, start at their defaults in the copy.
     */
    public Content deepCopy() {
    	Content sc = null;

    	Logger.logDebug("Scene", "deepCopy: " + getName());

    	final ConfigBundle b = toXml(0);
    	sc = new Content(b);

    	return sc;
    }
}
