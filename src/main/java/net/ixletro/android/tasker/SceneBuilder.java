/*
 * Builds the built-in scene templates (variable query and password entry, popups, an HTML popup, a
 * task-button popup, a lock keypad, list menus and their item layouts) as Content objects made of
 * labelled, mostly pinned elements. The validate methods check that an edited scene still has the
 * labelled elements its template needs. Creators size elements through TaskerUtils.scaleToDensity,
 * and most finish with applyScreenSize. The helpers createTitleText and createHeaderBar give
 * titled scenes a coloured title with a thin bar under it. All validators go through checkItem and
 * return a FormattedToast for the first problem found, or null. getInfo turns that toast into a
 * SceneInfo, and layoutMenu and layoutMenuWithTitle resize an existing menu to its item count
 * through copyAnchor.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;

/**
 * Holds only static methods. Its literal scene names ("Variable Query", "Lock", "Popup" and the
 * rest) are shared keys between the creators, getDisplayName and isBuiltinScene, so a renamed
 * scene must be renamed in each of them.
 */
public final class SceneBuilder 
{
	/**
	 * Returns, as x and y, the pixel size of a grid holding iMax cells of iconWMax by iconHMax,
	 * with a density-scaled 5 gap between neighbouring cells. Rows start at iMax/5+1, columns are
	 * derived from rows, and rows are then recomputed from columns and bumped by one if a partial
	 * row remains. Example: iMax 7 gives rows 2, cols 3, rows 2, and 7%3=1 makes rows 3, so
	 * 50-pixel cells give 150+2·gap by 150+2·gap.
	 */
	private static Point gridPoint(final int iconWMax, final int iconHMax, final int iMax)
	{
		final Point retPoint;

		// Zero items returns one cell's size. For any positive iMax, the starting row count is at
		// most iMax, so iCols is at least 1 and the divisions below are defined.
		if (iMax == 0)
			retPoint = new Point(iconWMax, iconHMax);
		else
		{
			final int iSeparation = TaskerUtils.scaleToDensity(5);
	
			// pick rows and columns from the item count
			int iRows = (iMax / 5) + 1;  
			int iCols = iMax / iRows;
			// Recomputing rows from the rounded-down column count keeps rows × cols at most iMax.
			// For example, iMax 10 gives rows 3, cols 3, rows 3, and the remainder check below
			// then adds a fourth row.
			iRows = iMax / iCols; // adjust for round down 
			
			// ensure we have enough cells
			if (iMax % iCols > 0)
				iRows++;
	
			// final overall sizes
			int iReqdW = iCols * iconWMax, iReqdH = iRows * iconHMax;
			// Gaps sit only between cells, so n cells in a line need n-1 gaps. For example, 4
			// items form one row of 50-pixel cells, giving 200+3·gap by 50.
			iReqdW += (iCols - 1) * iSeparation;
			iReqdH += (iRows - 1) * iSeparation;
			retPoint = new Point(iReqdW, iReqdH);
		}
	
		return retPoint;
	}

	/**
	 * The same string createPasswordScene assigns as a scene name and getDisplayName matches.
	 */
	public static String getEnterKeyName() { return "Enter Key"; }

	/**
	 * Maps a built-in scene's stored name to a display label built from ResourceUtils strings and
	 * ActionSpecs action names; any other name comes back unchanged. A null sName throws on the
	 * first equals, which is caught and logged, and null is then returned.
	 */
	public static String getDisplayName(Context cx, String sName)
	{
		try {
			if (sName.equals(getIconGridMenuName()))
				sName = ResourceUtils.getString(cx, 1728) + 
					" " + ActionSpecs.getActionDisplayName(551);
			else if (sName.equals(getIconAndTextMenuName()))
				sName = ResourceUtils.getString(cx, 1549) + 
					" " + ActionSpecs.getActionDisplayName(551);
			else if (sName.equals("Lock"))
				sName = ActionSpecs.getActionDisplayName(15);
			else if (sName.equals("Popup"))
				sName = ActionSpecs.getActionDisplayName(550);
			else if (sName.equals("HTML Popup"))
				sName = ActionSpecs.getActionDisplayName(941);
			else if (sName.equals("Popup Task Buttons"))
				sName = ActionSpecs.getActionDisplayName(552);
			else if (sName.equals("Variable Query"))
				sName = ActionSpecs.getActionDisplayName(595);
			else if (sName.equals("Enter Key"))
				sName = ActionSpecs.getActionDisplayName(436);
			
		} catch (NullPointerException npe)
		{
			Logger.logException("Scenes", "getDisplayName: " + sName, npe);
		}
		
		return sName;
	}

	/**
	 * Variable-query scene width and height before density scaling; createVariableQueryScene
	 * passes both through TaskerUtils.scaleToDensity.
	 */
	private static final int defaultWVarQuery = 220, defaultHVarQuery = 190;

    public static FormattedToast validateTextEdit(Resources rc, Content scene)
	{
		// Checks stop at the first element that yields a toast. TextEdit1 and Accept are required,
		// Cancel is optional; Accept and Cancel are the template's icon (image) buttons.
		FormattedToast ft = checkItem(rc, scene, "TextEdit1", ElementKind.TEXTEDIT, true);
		if (ft == null)
			ft = checkItem(rc, scene, "Accept", ElementKind.IMAGE, true);
		if (ft == null)
			ft = checkItem(rc, scene, "Cancel", ElementKind.IMAGE, false);
		return ft;
	}

	/**
	 * Returns null when the labelled element exists with the expected kind, or is absent and not
	 * mandatory. A present element of the wrong kind yields toast id 271, and a missing mandatory
	 * one yields id 165. Both toasts get the kind's display name and the label as arguments.
	 */
	private static FormattedToast checkItem(Resources rc, Content scene, String label, ElementKind kind, boolean mandatory)
	{
    	FormattedToast ft = null;
        if (scene.hasElement(label))
        {
        	if (scene.getElement(label).getType() != kind)
        		ft = new FormattedToast(271, new String[]{ SceneElement.getTypeName(rc, kind), label });
        }
        else if (mandatory)
        	ft = new FormattedToast(165, new String[]{ SceneElement.getTypeName(rc, kind), label });
		return ft;
	}


	/**
	 * Lays out a title, a blue header bar, an outlined, centred text field labelled TextEdit1, a
	 * grey footer bar, and Accept and Cancel icon buttons. Unlike most creators here it does not
	 * call applyScreenSize; createPasswordScene calls it after reusing this layout.
	 */
	public static Content createVariableQueryScene(Context cx) 
	{
        if (cx != null)
        	TaskerUtils.getPrefs(cx);

    	final int iWScene = TaskerUtils.scaleToDensity(defaultWVarQuery);
    	final int iHScene = TaskerUtils.scaleToDensity(defaultHVarQuery);
    	final int iSep = TaskerUtils.scaleToDensity(5);
    	final int iHEdit = TaskerUtils.scaleToDensity(48);
    	final int iHAccept = TaskerUtils.scaleToDensity(40);

    	final int iHHeaderBar = TaskerUtils.scaleToDensity(4);

    	final int iTopEdit = 0;
    	// The accept height plus the header bar height (the top is zero), 44 when each scaled
    	// value is taken as given. It only feeds the vertical centring of the text field.
    	final int iTopAccept = iHAccept + iHHeaderBar + iTopEdit;
    	// The scene height minus one button height (190-40 = 150 unscaled). The footer bar and
    	// both buttons are placed at this top, so the buttons end exactly at the scene's bottom
    	// edge.
    	final int iHFooterBar = iHScene - iHAccept;
    	final int iHHeaderText = TaskerUtils.scaleToDensity(48);

    	final Content retScene = new Content();
    	retScene.setName("Variable Query");
    	// The background is set again from getBackgroundColor further down.
    	retScene.setBackgroundColor(0);
    	retScene.setWidth(iWScene);  	
    	retScene.setHeight(iHScene);

    	final EditTextElement teVarQuery = new EditTextElement();
    	teVarQuery.setLabel("TextEdit1");
    	teVarQuery.setLeft(iSep * 2);
    	// Centres the field in the height left after the edit, accept and title heights, then
    	// moves it down by a separator and one title row so it starts below the header bar.
    	// Unscaled: (190-48-44-48)/2+5+48 = 78.
    	teVarQuery.setTop((iHScene - iHEdit - iTopAccept - iHHeaderText) / 2 + iSep + iHEdit);
    	teVarQuery.setWidth(iWScene - (iSep * 4));
    	teVarQuery.setHeight(iHHeaderText);
    	teVarQuery.setAlignment(Alignment.Centre);
    	teVarQuery.setPinned();
    	teVarQuery.setOutlineFlag(true);
    	teVarQuery.setColor(ColorUtil.toHexString(getPrimaryTextColor(cx)));
    	
    	retScene.setBackgroundColor(getBackgroundColor(cx));

    	// popup title
    	SceneElement teHeader = createTitleText(cx, iWScene, iHEdit);

    	// The header bar's top is the title height (iHEdit), so it underlines the 48-pixel title.
    	// The footer bar uses the translucent grey instead of solid blue.
    	RectElement headerBar = createHeaderBar(cx, iWScene, 
    			"Header", iHEdit, true);
    	RectElement footerBar = createHeaderBar(cx, iWScene, 
    			"Footer", iHFooterBar, false); 

    	// put them in
    	retScene.addElement(teHeader);
    	retScene.addElement(headerBar);
    	retScene.addElement(teVarQuery);
    	retScene.addElement(footerBar);
    	
        // Each button is centred on a quarter point of the width: 55-20 = 35 for Accept and
        // 220-55-20 = 145 for Cancel when unscaled. validateTextEdit looks for the labels Accept
        // and Cancel as image elements, so they must stay as they are.
        final int acceptX = iWScene / 4 - iHAccept / 2, cancelX = iWScene - (iWScene / 4) - iHAccept / 2;
    	retScene.addElement(createIconButton(cx, "Accept", 
    			R.drawable.hd_navigation_accept, acceptX, iHFooterBar, iHAccept, iHAccept));
    	retScene.addElement(createIconButton(cx, "Cancel", 
    			R.drawable.hd_content_remove, cancelX, iHFooterBar, iHAccept, iHAccept));
    	
		return retScene;
	}

	/**
	 * Builds the single-item template for list elements. For IconGrid it is a 50×50 cell holding
	 * only an icon inset by the margin (bounds 5,5 to 45,45 unscaled). For any other style it is a
	 * 220×50 row with Index text, Label text and an Icon on the right. Both cases use the name
	 * Builtin Item Layout, which isBuiltinScene recognises, and both end with applyScreenSize.
	 */
	public static Content createItemLayout(Context cx, ListItemStyle style) 
	{
		final Content resScene;

		switch (style)
		{
			case IconGrid:
			{

                final int itemWH = TaskerUtils.scaleToDensity(50);
                final int margin = TaskerUtils.scaleToDensity(5);
                final int iconSize = itemWH - (margin * 2);

                resScene = new Content();
		    	resScene.setName("Builtin Item Layout");

		    	resScene.setWidth(itemWH);
		    	resScene.setHeight(itemWH);
                // The grid cell gets a faint translucent white background so cells stand out; the
                // row layout below stays fully transparent.
                resScene.setBackgroundColor(0x22FFFFFF);

                final ImageElement szIcon = new ImageElement();
		    	szIcon.setLabel("Icon");
		    	szIcon.setImage(new ComponentSpec(cx.getResources(), ThemeUtils.resolveAttr(cx, R.attr.iconIcon)));
		    	szIcon.setBounds(new Rect(margin, margin, margin + iconSize, margin + iconSize));
		    	szIcon.setPinned();

		    	resScene.addElement(szIcon);

		    	applyScreenSize(resScene);

		    	break;
			}
			default:
			{
		    	
                final int itemH = TaskerUtils.scaleToDensity(50);
                final int itemW = TaskerUtils.scaleToDensity(220);

		    	final int margin = TaskerUtils.scaleToDensity(5);  
                // The icon width is the row height minus one margin (45 unscaled). Its bounds run
                // from margin to itemH-margin vertically, so it is drawn 45 wide by 40 high.
                final int iIconSize = itemH - margin;
		    	
	            final int index_width = TaskerUtils.scaleToDensity(20);

	            resScene = new Content();
		    	resScene.setName("Builtin Item Layout");

		    	resScene.setWidth(itemW);
		    	resScene.setHeight(itemH);
		    	resScene.setBackgroundColor(0x00000000);
		    	
		    	final TextElement szIndex = new TextElement();
		    	szIndex.setLabel("Index");
		    	szIndex.setBounds(new Rect(margin, margin, margin + index_width, itemH - margin));
		    	szIndex.setRawText("1.");
		    	szIndex.setLayoutDirty(false);
		    	szIndex.setAlignment(Alignment.Left);
		    	szIndex.isEventActive(18);
		    	szIndex.setColor(getPrimaryTextColorHex(cx));
		    	szIndex.setPinned();
		    	
		    	final TextElement szText = new TextElement();
		    	szText.setLabel("Label");
		    	// The label fills the space between index and icon: from 20+5+5 = 30 to 220-5-45-5
		    	// = 165 when unscaled.
		    	szText.setBounds(new Rect(index_width + margin + margin, margin, itemW - margin - iIconSize - margin, itemH - margin));
		    	szText.setAlignment(Alignment.Left);
		    	szText.isEventActive(18);
		    	szText.setColor(getPrimaryTextColorHex(cx));
		    	szText.setPinned();
		    	
		    	final int iconX = itemW - iIconSize - margin;
		    	final ImageElement szIcon = new ImageElement();
		    	szIcon.setLabel("Icon");
		    	szIcon.setImage(new ComponentSpec(cx.getResources(), R.drawable.hd_aaa_ext_tiles_small));
		    	szIcon.setBounds(new Rect(iconX, margin, iconX + iIconSize, itemH - margin));
		    	szIcon.setPinned();

		    	resScene.addElement(szIcon);
		    	resScene.addElement(szText);
		    	resScene.addElement(szIndex);
		    	
		    	applyScreenSize(resScene);

		    	break;
			}
		}
		
		return resScene;
	}


	/**
	 * Builds a list menu scene. Menu name: only IconGrid gets getIconGridMenuName; Standard and
	 * every other style get getIconAndTextMenuName. Standard example, unscaled: width 230, height
	 * 48+5+100+5+10 = 168, list at top 53 with height 168-10-60 = 98.
	 */
	public static Content createMenuScene(Context cx, ListItemStyle style, final int iMenuItems)
	{
		if (cx != null)
	    	TaskerUtils.getPrefs(cx);

		// gridStyle and hasTitle are exact opposites: every non-Standard style is a grid without a
		// title, and Standard is a list with one.
		final boolean gridStyle = style != ListItemStyle.Standard;

    	final int margin = TaskerUtils.scaleToDensity(5);  
    	final int titleH = TaskerUtils.scaleToDensity(48);
    	final int titleMargin = titleH / 4;

		final boolean hasTitle = style == ListItemStyle.Standard;
    	final int contentMargin = margin * 2;
    	final int bottomMargin = contentMargin;

    	final int totalWidth;
    	final int totalHeight;

		final Content retScene = new Content();
		
		if (gridStyle)
		{
        	// The cell sizes go to gridPoint as plain 50s; only the gap inside gridPoint and the
        	// margin added here are density scaled.
        	final Point gridSize = gridPoint(50, 50, iMenuItems);
        	totalWidth = gridSize.x + contentMargin;
	    	totalHeight = gridSize.y + bottomMargin;
		}
		else
		{
	    	totalWidth = TaskerUtils.scaleToDensity(220) + contentMargin;
			// Room for two 50-pixel rows; layoutMenuWithTitle later resizes the list to the real
			// item count.
			final int itemsH = TaskerUtils.scaleToDensity(50) * 2;
	    	totalHeight = titleH + margin + itemsH + margin + bottomMargin;
		}

		retScene.setName(style == ListItemStyle.IconGrid ? getIconGridMenuName() : getIconAndTextMenuName());
		retScene.setBackgroundColor(0x00000000);
		retScene.setWidth(totalWidth);  	
		retScene.setHeight(totalHeight);
		
		final ListElement szMenu = new ListElement(cx, style);

		szMenu.setLabel("Menu");
		szMenu.setLeft(margin);
		szMenu.setTop((hasTitle ? titleH : 0) + margin);
		szMenu.setWidth(totalWidth - (margin * 2));
		// Without a title the list fills the scene minus a margin on each side. With a title, the
		// title height plus a quarter of it are also taken off.
		szMenu.setHeight(totalHeight - (margin * 2) - (hasTitle ? titleH + titleMargin : 0));
		szMenu.setPinned();
		szMenu.setItemSource(ItemSourceType.Manual);
		szMenu.setSelectionMode(SelectionMode.Single);
		szMenu.disableEvent(EventType.ItemClick, -936);
		// Spacing values are margin and margin for grids, and 0 and 2 for the plain list.
		szMenu.setSpacing(gridStyle ? margin : 0, gridStyle ? margin : 2);

		retScene.setBackgroundColor(getBackgroundColor(cx));
		retScene.addElement(szMenu);

		if (hasTitle)
		{
			// The title and the blue header bar at titleH are added only for Standard, filling the
			// space reserved above the list.
			retScene.addElement(createTitleText(cx, totalWidth, titleH));
			retScene.addElement(createHeaderBar(cx, totalWidth, 
					"Header", titleH, true));
		}
		
		applyScreenSize(retScene);

		return retScene;
	}
	
	/**
	 * Builds an image element at the given bounds from drawable iDrawable, with its Click event
	 * disabled using the -936 value that other elements here also use. Unlike most elements here
	 * it does not call setPinned.
	 */
	private static ImageElement createIconButton(Context cx, String sLabel, 
			final int iDrawable, final int iLeft, final int iTop, final int iWidth, final int iHeight) 
	{
    	final ImageElement ie = new ImageElement();
    	
    	ie.setLabel(sLabel);
    	ie.setLeft(iLeft);
    	ie.setTop(iTop);
    	ie.setWidth(iWidth);
    	ie.setHeight(iHeight);
    	ie.setImage(new ComponentSpec(cx.getResources(), iDrawable));  				

    	ie.disableEvent(EventType.Click, -936);
    	
    	return ie;
	}

	/**
	 * Makes a full-width rectangle 2 dp tall with its top at iTop. bSolid picks the theme's holo
	 * blue; otherwise the fill is a translucent grey string. Callers pass the label Header or
	 * Footer.
	 */
	private static RectElement createHeaderBar(Context cx, final int iW, 
			String label, final int iTop, boolean bSolid)
	{
		final RectElement resRect = new RectElement();
		
		resRect.setLabel(label);
		resRect.setWidth(iW);
		resRect.setHeight(ThemeUtils.dpToPx(2));
		resRect.setLeft(0);
		resRect.setTop(iTop);
		resRect.setPinned();
		// Light blue
		resRect.getShape2().setColor(
				bSolid ? ColorUtil.toHexString(getHoloBlueColor(cx)) : "#33777777");

		return resRect;
	}

	/**
	 * Builds the Title text element for titled scenes: left aligned, in holo blue, 4 dp from the
	 * left edge and iW minus 4 dp wide. The loop writes the same geometry under the first two
	 * Orientation values, so the title sits the same in both.
	 */
	private static TextElement createTitleText(Context cx, final int iW, final int iH) 
	{
        final int identityColor = getHoloBlueColor(cx);

    	final int textPadding = ThemeUtils.dpToPx(4);
		final int insetY = 0;
		
		final TextElement resText = new TextElement();
		
    	resText.setLabel("Title"); 
    	
    	for (int o = 0; o < 2; o++)
    	{
    		final Orientation or = Orientation.values()[o];
    		resText.setLeftFor(or, textPadding);
        	resText.setTop(or, insetY);
        	resText.setWidthFor(or, iW - textPadding);
    		resText.setHeightFor(or, iH);
    	}
    	resText.setAlignment(Alignment.Left);
    	resText.isEventActive(iH / 3);
    	resText.setColor(ColorUtil.toHexString(identityColor));
    	
    	String sTitle = ResourceUtils.getString(cx, 560, "Title");
    	resText.setRawText(sTitle);
		
		return resText;
	}

	/**
	 * Adds or removes a translucent delete icon in the scene's bottom-right corner, found by the
	 * label XXXXXXXX. Each direction checks for that label first, so repeating a call with the
	 * same bAdd changes nothing.
	 */
	public static void toggleDeleteButton(Context cx, final boolean bAdd, final Content scene) 
	{
		final int deleteWH = TaskerUtils.scaleToDensity(24);
		final int insetXY = 0;

		final boolean buttonExists = scene.hasElement("XXXXXXXX");
		
		if (bAdd)
		{
			if (!buttonExists)
			{
		    	final ImageElement removeButton = new ImageElement();
		    	
		    	removeButton.setLabel("XXXXXXXX");
		    	removeButton.setAlpha(150);
		    	removeButton.setImage(new ComponentSpec(cx.getResources(), R.drawable.hd_content_remove));
		    	removeButton.disableEvent(EventType.Click, -936);
		    	removeButton.disableEvent(EventType.LongClick, -936);
		    	
		    	// Only orientations where isSizeFit holds get a position. The 24-pixel square is
		    	// placed at width-24 and height-24, so it meets the bottom-right corner.
		    	for (Orientation or : Orientation.values())
		    	{
		    		if (scene.isSizeFit(or))
		    		{
				    	removeButton.setLeftFor(or, scene.getWidthFor(or) - insetXY - deleteWH);
				    	removeButton.setTop(or, scene.getHeightFor(or) - insetXY - deleteWH);
				    	removeButton.setWidthFor(or, deleteWH);
				    	removeButton.setHeightFor(or, deleteWH);
		    		}
		    	}
	
		    	scene.addElement(removeButton);
			}
			
		}
		else
		{
			if (buttonExists)
				scene.deleteElement("XXXXXXXX");
		}

	}
	
	/**
	 * When TaskerUtils knows the screen size, passes the scene to applyAspectDrag with a 480×800
	 * reference size and the device screen size; otherwise the scene is left as built.
	 */
	private static void applyScreenSize(final Content scene)
	{
		if (TaskerUtils.hasScreenSize())
    		scene.applyAspectDrag(480.0f, 800.0f, 
    				TaskerUtils.getScreenWidth(), TaskerUtils.getScreenHeight());
	}
	
	/**
	 * Resizes an existing grid menu to hold iMenuItems cells of its item-layout size: the Menu
	 * list gets the gridPoint size, and the scene gets that plus a separator on each side.
	 * Example: 7 items of 50×50 give 150+2·gap each way, so the scene is 150+4·gap. The Menu
	 * element must be a ListElement, or the cast throws ClassCastException.
	 */
	public static void layoutMenu(final Content topScene, final int iMenuItems)
	{
    	final int iTotalSeparation = TaskerUtils.scaleToDensity(5);

		final ListElement listElement = (ListElement)topScene.getElement("Menu");
		final Content scene = listElement.getItemList();
		final Point item = gridPoint(scene.getWidth(), scene.getHeight(), iMenuItems);

    	final int totalWidth = iTotalSeparation * 2 + item.x;
    	final int totalHeight = iTotalSeparation * 2 + item.y;

    	// copyAnchor switches both the scene and the item list to each orientation before the
    	// sizes are set, so the same sizes are written once for each of the two orientations.
    	for (int i = 0; i < 2; i++)
    	{
    		final Orientation or = Orientation.values()[i];
    		
    		copyAnchor(topScene, or, listElement);
	    	topScene.setHeight(totalHeight);
	    	topScene.setWidth(totalWidth);

	    	listElement.setWidth(item.x);
	    	listElement.setHeight(item.y);
    	}
	}

	/**
	 * Switches topScene and the list's item scene to orientation or, and gives each the width and
	 * height it has under the flipped orientation. Both orientations then start from the same size
	 * before the caller resizes.
	 */
	private static void copyAnchor(Content topScene, final Orientation or, final ListElement listElement)
	{
		final Orientation rev = Content.flipOrientation(or);
		topScene.setOrientation(or);
		topScene.setSize(topScene.getWidthFor(rev), topScene.getHeightFor(rev));
		final Content subScene = listElement.getItemList();
		subScene.setOrientation(or);
		subScene.setSize(subScene.getWidthFor(rev), subScene.getHeightFor(rev));
	}
	
	/**
	 * The message of a failed check as editor info, or null when the check passed.
	 */
	public static SceneInfo getInfo(Resources rc, FormattedToast ft)
	{
		return (ft == null) ? null : new SceneInfo(ResourceUtils.getString(rc, ft.resId, (Object[]) ft.args));
	}

	/**
	 * True for both generated menu names and for the plain name Menu; a null name throws on
	 * equals.
	 */
	public static boolean isMenuScene(String name)
	{
		return name.equals(getIconGridMenuName()) ||
			name.equals(getIconAndTextMenuName()) ||
			name.equals("Menu");
	}
	
	/**
	 * Both names are built at run time, giving IconGridMenu and IconAndTextMenu.
	 */
	public static String getIconGridMenuName() { return new StringBuilder("IconGrid").append("Menu").toString(); }
	public static String getIconAndTextMenuName() { return new StringBuilder("IconAndText").append("Menu").toString(); }

	/**
	 * Checks an optional Text1 text element, then Button1 to Button3 as mandatory buttons (the
	 * labels createPopupTaskButtons uses). Returns the first toast, or null once all checks pass.
	 */
	public static FormattedToast validateTextOrButtons(Resources rc, Content scene)
	{
		FormattedToast ft = checkItem(rc, scene, "Text1", ElementKind.TEXT, false);
		int i = 0;
 		while (i < 3)
		{
			if (ft != null)
				break;
			ft = checkItem(rc, scene, "Button" + String.valueOf(i + 1), ElementKind.BUTTON, true);
			i++;
		}
 		return ft;
	}

	/**
	 * Reuses the variable query layout, renames it Enter Key and switches TextEdit1 to password
	 * input. It relies on createVariableQueryScene labelling its field TextEdit1 as an
	 * EditTextElement.
	 */
	public static Content createPasswordScene(Context cx) 
	{
		final Content resScene = createVariableQueryScene(cx);

		resScene.setName("Enter Key");
		final EditTextElement editElement = (EditTextElement)resScene.getElement("TextEdit1");
		editElement.setInputKind(InputType.Password);
		
		applyScreenSize(resScene);
		
		return resScene;
	}

	/**
	 * Sizes a titled list menu for iMenuItems rows. The list height is item height × n plus
	 * vertical spacing × (n-1), and its width is one item's width. The scene height is the list
	 * height plus a 5 margin above and below, plus the Title height when a Title exists. Example:
	 * 3 items of 50 with spacing 2 give 154, and a 48 title makes the scene 10+154+48 = 212 high.
	 */
	public static void layoutMenuWithTitle(Content topScene, int iMenuItems)
	{
    	final int topMargin = TaskerUtils.scaleToDensity(5);

		final ListElement menuList = (ListElement)topScene.getElement("Menu");
    	final SceneElement menuTitle = topScene.getElement("Title");

    	for (int i = 0; i < 2; i++)
    	{
    		final Orientation or = Orientation.values()[i];
    		
    		copyAnchor(topScene, or, menuList);

			final Content menuScene = menuList.getItemList();
			final int iItemHeight = menuScene.getHeight(), iItemWidth = menuScene.getWidth();
    		final int iItemsHeight = (iItemHeight * iMenuItems) +
				(menuList.getVerticalSpacing() * (iMenuItems - 1));

	    	// When the scene has no Title element, no title height is added.
	    	final int totalHeight = topMargin * 2 + iItemsHeight + (menuTitle != null ? menuTitle.getHeight() : 0);

	    	topScene.setHeight(totalHeight);  // total menu size
	    	menuList.setHeight(iItemsHeight);
	    	menuList.setWidth(iItemWidth);
    	}
	}

	/**
	 * Matches the names given by the creators here other than createSpinnerScene, plus the plain
	 * Menu accepted by isMenuScene.
	 */
	public static boolean isBuiltinScene(String name)
	{
		return isMenuScene(name) || name.equals("Enter Key") || name.equals("Variable Query") ||
				name.equals("Lock") || name.equals("Popup") || name.equals("HTML Popup") ||
		        name.equals("Popup Task Buttons") ||
				name.equals("Builtin Item Layout");
	}

	/**
	 * Requires a Menu list element, as created by createMenuScene and read by both layout methods.
	 */
	public static FormattedToast validateMenu(Resources rc, Content scene)
	{
		return checkItem(rc, scene, "Menu", ElementKind.LIST, true);
	}

	/**
	 * Builds a 250×200 popup with a centred, squashing Text1 and three equal buttons, Button1 to
	 * Button3, along the bottom, with a grey footer bar one separator above them. Unscaled
	 * example: button width (250-20)/3 = 76 after integer division, buttons at y 200-5-48 = 147,
	 * Text1 240×142 at 5,5, and the footer at 142.
	 */
	public static Content createPopupTaskButtons(Context cx) 
	{
    	final int sep = TaskerUtils.scaleToDensity(5);
    	final int iWScene = TaskerUtils.scaleToDensity(250), iHScene = TaskerUtils.scaleToDensity(200);
    	final int iButtonH = TaskerUtils.scaleToDensity(48);

    	final int iButtonW = (iWScene - sep * 4) / 3;
    	int iButtonY = iHScene - sep - iButtonH;
    	

		final Content retScene = new Content();

		retScene.setBackgroundColor(getBackgroundColor(cx));
		retScene.setName("Popup Task Buttons");
		retScene.setWidth(iWScene);
		retScene.setHeight(iHScene);

		final TextElement popupText = new TextElement();
		
    	popupText.setLabel("Text1"); 
    	popupText.setLeft(sep);
    	popupText.setTop(sep);
    	popupText.setWidth(iWScene - sep * 2);
    	popupText.setHeight(iHScene - iButtonH - sep * 2);
    	popupText.setAlignment(Alignment.Centre);

    	final String sText = ResourceUtils.getString(cx, 
    			1835, "Text1");
    	popupText.setRawText(sText);

    	popupText.setPinned();
    	popupText.setOverflow(TextOverflow.Squash);
  	
    	retScene.addElement(popupText);
    	
  		int iButtonNum = 1, iButtonX2 = sep;
  		
  		// Each pass places a button and moves x on by its width plus a separator, so the buttons
  		// sit at x 5, 86 and 167 unscaled. Because the width was rounded down, the last button
  		// ends at 243 rather than 245.
  		while (iButtonNum < 4)
  		{	
    		final ButtonElement button = new ButtonElement();
	    	button.setLabel("Button" + String.valueOf(iButtonNum)); 
	     	button.setLeft(iButtonX2);
	    	button.setTop(iButtonY);
	    	button.setWidth(iButtonW);
	    	button.setHeight(iButtonH);
	    	button.disableEvent(EventType.Click, -936);
	    	button.setPinned();
	    	
	    	iButtonX2 += iButtonW + sep;
	    	iButtonNum++;
	    	
	    	retScene.addElement(button);
  		}

		final RectElement footerBar = createHeaderBar(cx, iWScene, "Footer", iButtonY - sep, false);
		retScene.addElement(footerBar);

		applyScreenSize(retScene);

		return retScene;
	}

	public static FormattedToast validateText1(Resources rc, Content scene)
	{
		return checkItem(rc, scene, "Text1", ElementKind.TEXT, true);
	}

	/**
	 * Builds a 300×250 scene filled by one pinned Web1 element in Direct mode. The sizes are not
	 * density scaled and no context is needed, but applyScreenSize is still applied. validateWeb1
	 * checks for the Web1 label.
	 */
	public static Content createHtmlPopup() 
	{
		final Content retScene = new Content();
		retScene.setName("HTML Popup");
		retScene.setBackgroundColor(0);
		retScene.setWidth(300);
		retScene.setHeight(250);
		
    	final WebElement webElement = new WebElement();
    	webElement.setLabel("Web1");
    	webElement.setLeft(0);
    	webElement.setTop(0);
    	webElement.setWidth(300);
    	webElement.setHeight(250);
    	webElement.setPinned();
    	webElement.setMode(WebMode.Direct);
    	webElement.setDirty(true);

    	retScene.addElement(webElement);
		
		applyScreenSize(retScene);

		return retScene;	
	}

	/**
	 * Builds a 300×250 popup (the outer size is unscaled) with a title, a blue header bar and a
	 * centred, squashing Text1 below the title. Taking scaled values as given, the text is at
	 * 5,53, 290 wide and 250-48-12-10 = 180 high.
	 */
	public static Content createPopup(Context cx) 
	{
		if (cx != null)
	    	TaskerUtils.getPrefs(cx);

		final int margin = TaskerUtils.scaleToDensity(5);  
    	final int titleH = TaskerUtils.scaleToDensity(48);
    	final int titleMargin = titleH / 4;

		final Content retScene = new Content();
		
    	final int totalWidth = 300, totalHeight = 250;

		retScene.setName("Popup");
		retScene.setBackgroundColor(0x00000000);
		retScene.setWidth(totalWidth);  	
		retScene.setHeight(totalHeight);
		
		final TextElement szText = new TextElement();
		
    	szText.setLabel("Text1"); 
    	szText.setLeft(margin);
    	szText.setTop(margin + titleH);
    	szText.setWidth(totalWidth - (margin * 2));
    	szText.setHeight(totalHeight - titleH - titleMargin - (margin * 2));
    	szText.setAlignment(Alignment.Centre);
    	szText.setPinned();
    	
    	final String sText = ResourceUtils.getString(cx, 
    			1835, "Text1");

    	szText.setRawText(sText);
    	szText.disableEvent(EventType.Click, -936);
    	szText.setOverflow(TextOverflow.Squash);
    	
		retScene.setBackgroundColor(getBackgroundColor(cx));

		SceneElement teHeader = createTitleText(cx, totalWidth, titleH);
		RectElement headerBar = createHeaderBar(cx, totalWidth, 
				"Header", titleH, true);

		retScene.addElement(teHeader);
		retScene.addElement(headerBar);
		retScene.addElement(szText);
		applyScreenSize(retScene);

		return retScene;
	}

	public static FormattedToast validateWeb1(Resources rc, Content scene)
	{
		return checkItem(rc, scene, "Web1", ElementKind.WEB, true);
	}

	/**
	 * Builds a PIN keypad: a Title, ten buttons Digit0 to Digit9, AcceptButton and CancelButton
	 * with icon images, and a CodeText field. Each element gets separate geometry for the first
	 * two Orientation values: a 3×3 block with 0 below it in portrait, and a 3×3 block with 0 to
	 * its right in landscape. cx.getResources() is called directly, so cx must not be null.
	 */
	public static Content createLockScene(Context cx) 
	{
		final int iTopTextMargin = TaskerUtils.scaleToDensity(15);
    	final int iDigitButtonWH = TaskerUtils.scaleToDensity(48);
    	final int iInterButtonGap = TaskerUtils.scaleToDensity(20);
    	final int iHalfWidth = iDigitButtonWH / 2;

    	final int titleH = TaskerUtils.scaleToDensity(48);

    	TaskerUtils.getPrefs(cx);

    	final int lockScreenWidth = TaskerUtils.scaleToDensity(310);
    	// Worked example with scaled values taken as given: the centre is 155, so the portrait
    	// columns sit at 63, 131 and 199 (20-pixel gaps between 48-pixel buttons), and rows start
    	// at insetY 63 and step by 68.
    	final int centreX = lockScreenWidth / 2;
    	final int centreXModifier = centreX + iHalfWidth + iInterButtonGap;

    	final Content retScene = new Content();

    	retScene.setName("Lock");
    	retScene.setBackgroundColor(cx != null ? getBackgroundColor(cx) : 0xFF000000);
    	final SceneElement teHeader = createTitleText(cx, lockScreenWidth, titleH);
    	retScene.addElement(teHeader);

    	final int insetY = iTopTextMargin + titleH;
    	// Index i of each row is Digit i's left edge; row 0 is portrait and row 1 landscape. In
    	// the example, landscape uses columns 29, 97 and 165, with 0 in a fourth column at 233.
    	final int buttonX[][] = {{
        	// Port: rows 1-3, 4-6, 7-9, then 0 in the middle
    		centreX - iHalfWidth, centreX - iHalfWidth - iInterButtonGap - iDigitButtonWH, centreX - iHalfWidth, 
    		centreXModifier, 
    		centreX - iHalfWidth - iInterButtonGap - iDigitButtonWH, 
    		centreX - iHalfWidth,
    		centreXModifier,
    		centreX - iHalfWidth - iInterButtonGap - iDigitButtonWH, 
    		centreX - iHalfWidth,
    		centreXModifier },
    		{
        	// Land: rows 1-3, 4-6 with 0 to the right, 7-9
    		centreX + (iInterButtonGap / 2) + iDigitButtonWH + iInterButtonGap,
    		centreX - (iInterButtonGap / 2) - iDigitButtonWH - iInterButtonGap - iDigitButtonWH, 
    		centreX - (iInterButtonGap / 2) - iDigitButtonWH,
    		centreX + (iInterButtonGap / 2),
    		centreX - (iInterButtonGap / 2) - iDigitButtonWH - iInterButtonGap - iDigitButtonWH, 
    		centreX - (iInterButtonGap / 2) - iDigitButtonWH,
    		centreX + (iInterButtonGap / 2),
    		centreX - (iInterButtonGap / 2) - iDigitButtonWH - iInterButtonGap - iDigitButtonWH, 
    		centreX - (iInterButtonGap / 2) - iDigitButtonWH,
    		centreX + (iInterButtonGap / 2), 
    	}
		};
		
		// Portrait puts Digit0 on a fourth row at 63+3·68 = 267. Landscape puts it on the middle
		// row at 131, level with 4 to 6.
		final int buttonY[][] = {{
			// Port
			insetY + (iDigitButtonWH * 3) + (iInterButtonGap * 3), 
			insetY,
			insetY,
			insetY, 
			insetY + iDigitButtonWH + iInterButtonGap,
			insetY + iDigitButtonWH + iInterButtonGap,
			insetY + iDigitButtonWH + iInterButtonGap,
			insetY + (iDigitButtonWH * 2) + (iInterButtonGap * 2),
			insetY + (iDigitButtonWH * 2) + (iInterButtonGap * 2),
			insetY + (iDigitButtonWH * 2) + (iInterButtonGap * 2) },
			{
			// Land
			insetY + iDigitButtonWH + iInterButtonGap,
			insetY,
			insetY,
			insetY, 
			insetY + iDigitButtonWH + iInterButtonGap,
			insetY + iDigitButtonWH + iInterButtonGap,
			insetY + iDigitButtonWH + iInterButtonGap,
			insetY + (iDigitButtonWH * 2) + (iInterButtonGap * 2),
			insetY + (iDigitButtonWH * 2) + (iInterButtonGap * 2),
			insetY + (iDigitButtonWH * 2) + (iInterButtonGap * 2) },
		};
    	
        // validateDigits requires the labels Digit0 to Digit9, so they must not change.
        for(int i = 0; i < 10; i++)
        {
          	final ButtonElement digitButton = new ButtonElement();
 	    	digitButton.setLabel("Digit" + i); 
	    	digitButton.setRawText(String.valueOf(i));
	    	
	    	for (int o = 0; o < 2; o++)
	    	{
	    		final Orientation or = Orientation.values()[o];
		    	digitButton.setLeftFor(or, buttonX[o][i]);
		    	digitButton.setTop(or, buttonY[o][i]);
		    	digitButton.setWidthFor(or, iDigitButtonWH);
	    		digitButton.setHeightFor(or, iDigitButtonWH);
	    		digitButton.setColor(getPrimaryTextColorHex(cx));
	    	}
	    	digitButton.disableEvent(EventType.Click, -936);
	    	digitButton.setPinned();
	    	
	    	retScene.addElement(digitButton);
        }

        final ButtonElement acceptButton = new ButtonElement();
    	acceptButton.setLabel("AcceptButton"); 

    	acceptButton.setParamObject(6, 
    		new ComponentSpec(cx.getResources(), R.drawable.hd_navigation_accept));

    	for (int o = 0; o < 2; o++)
    	{
    		final Orientation or = Orientation.values()[o];
	    	// Portrait: Accept sits left of 0 (left column, on 0's row) and Cancel sits right of
	    	// it. Landscape: both share 0's column, with Accept on the bottom row below 0 and
	    	// Cancel on the top row above it.
	    	acceptButton.setLeftFor(or, or == Orientation.Port ? buttonX[0][1] : buttonX[1][0]);
	    	acceptButton.setTop(or, or == Orientation.Port ? buttonY[0][0] : buttonY[1][7]);
	    	acceptButton.setWidthFor(or, iDigitButtonWH);
	    	acceptButton.setHeightFor(or, iDigitButtonWH);
    	}
    	acceptButton.disableEvent(EventType.Click, -936);
    	acceptButton.setPinned();
  	
     	final ButtonElement cancelButton = new ButtonElement();
    	cancelButton.setLabel("CancelButton"); 
    	cancelButton.setParamObject(6, 
    			new ComponentSpec(cx.getResources(), R.drawable.hd_content_remove));

    	for (int o = 0; o < 2; o++)
    	{
    		final Orientation or = Orientation.values()[o];
    		
        	cancelButton.setLeftFor(or, or == Orientation.Port ? buttonX[0][3] : buttonX[1][0]);
	    	cancelButton.setTop(or, or == Orientation.Port ? buttonY[0][0] : buttonY[1][1]);
	    	cancelButton.setWidthFor(or, iDigitButtonWH);
	    	cancelButton.setHeightFor(or, iDigitButtonWH);
    	}
    	cancelButton.disableEvent(EventType.Click, -936);
    	cancelButton.setPinned();	    	

    	// CodeText sits one margin below the last button row: 63+144+60+48+15 = 330 in portrait
    	// and 63+96+40+48+15 = 262 in landscape in the worked example.
    	final int textTopPort = insetY + (iDigitButtonWH * 3) + (iInterButtonGap * 3) + 
    		iDigitButtonWH + iTopTextMargin;
    	final int textTopLand = insetY + (iDigitButtonWH * 2) + (iInterButtonGap * 2) + 
		iDigitButtonWH + iTopTextMargin;
    			
    	
    	final TextElement toastText = new TextElement();
    	toastText.setLabel("CodeText"); 
    	
    	for (int o = 0; o < 2; o++)
    	{
    		final Orientation or = Orientation.values()[o];
    		toastText.setLeftFor(or, iTopTextMargin);
    		toastText.setTop(or, or == Orientation.Port ? textTopPort : textTopLand);
    		toastText.setWidthFor(or, lockScreenWidth - iTopTextMargin * 2);
    		toastText.setHeightFor(or, iDigitButtonWH);
    	}
    	
    	toastText.setAlignment(Alignment.Centre);
    	toastText.isEventActive(iHalfWidth - 3);
    	toastText.setPinned();
    	
    	toastText.setColor(getPrimaryTextColorHex(cx));

	    // outline	    	
    	final RoundRectIcon shapeIcon = new RoundRectIcon();
    	// Rounded outline behind CodeText: a holo blue stroke with the given grey fill and border
    	// strings.
    	shapeIcon.setStrokeColor(getHoloBlueColorHex(cx));
    	shapeIcon.setFill(1);
    	shapeIcon.setCorners(0);
    	shapeIcon.setRadius(5);
    	shapeIcon.setOrientation(ShapeType.LinearVertical);
    	shapeIcon.setColor("#24777777");
    	shapeIcon.setBorder("#68777777");
    	
    	toastText.setBackgroundState(shapeIcon);
	    	
    	final Orientation or = Orientation.Port;
    	retScene.setWidthFor(or, lockScreenWidth);
    	// The per-orientation heights reach to just below the code text.
    	retScene.setHeightFor(or, textTopPort + iDigitButtonWH + iTopTextMargin);
    	
    	
    	// The landscape height works out to 262+48+15 = 325 in the example, against 393 in
    	// portrait.
    	retScene.setWidthFor(Orientation.Land, lockScreenWidth);
    	retScene.setHeightFor(Orientation.Land, textTopLand + iDigitButtonWH + iTopTextMargin);

    	retScene.setBackgroundColor(getBackgroundColor(cx));
    	
    	final RectElement headerBar = createHeaderBar(cx, lockScreenWidth, 
				"Header", titleH, true);

    	retScene.addElement(toastText);
    	retScene.addElement(headerBar);
    	retScene.addElement(acceptButton);
    	retScene.addElement(cancelButton);
        
    	applyScreenSize(retScene);
        
        return retScene;
	}
	
    /**
     * Requires AcceptButton, allows CancelButton to be absent, then requires Digit0 to Digit9 as
     * buttons. It stops at the first toast, so only one problem is reported.
     */
    public static FormattedToast validateDigits(Resources rc, Content scene)
	{
		FormattedToast ft = checkItem(rc, scene, "AcceptButton", ElementKind.BUTTON, true);
		if (ft == null)
			ft = checkItem(rc, scene, "CancelButton", ElementKind.BUTTON, false);
		int i = 0;
 		while (i < 10)
		{
			if (ft != null)
				break;
			ft = checkItem(rc, scene, "Digit" + String.valueOf(i), ElementKind.BUTTON, true);
			i++;
		}
 		return ft;
	}

	/**
	 * Builds a 180×50 row named spinner, laid out like the non-grid item layout with Index, Label
	 * and Icon. Unscaled, Index spans 5 to 35, Label 30 to 125, and the icon 130 to 175, drawn
	 * 45×40.
	 */
	public static Content createSpinnerScene(Context cx) 
	{
        final int width = TaskerUtils.scaleToDensity(180);
        final int itemH = TaskerUtils.scaleToDensity(50);

        final int height = itemH;

    	final int margin = TaskerUtils.scaleToDensity(5);  
        final int iIconSize = itemH - margin;
    	
        final int index_width = TaskerUtils.scaleToDensity(20);

        final Content resScene = new Content();
        resScene.setName("spinner");
        resScene.setWidth(width);
        resScene.setHeight(height);
        resScene.setBackgroundColor(0x00000000);
        
        final TextElement szIndex = new TextElement();
       	szIndex.setLabel("Index");
        szIndex.setBounds(new Rect(margin,margin, margin + index_width + margin, height - margin));
       	szIndex.setRawText("1.");
       	szIndex.setLayoutDirty(false);
       	szIndex.setAlignment(Alignment.Left);
       	szIndex.isEventActive(16);
       	szIndex.setColor(getPrimaryTextColorHex(cx));
       	szIndex.setPinned();

       	final TextElement szText = new TextElement();
       	szText.setLabel("Label");
       	szText.setBounds(new Rect(index_width + margin + margin, margin, width - margin - iIconSize - margin, height - margin));
       	szText.setAlignment(Alignment.Left);
       	szText.isEventActive(16);
       	szText.setColor(getPrimaryTextColorHex(cx));
       	szText.setPinned();

    	final int iconX = width - iIconSize - margin;
    	
       	final ImageElement szIcon = new ImageElement();
      	szIcon.setLabel("Icon");
       	szIcon.setImage(new ComponentSpec(cx.getResources(), R.drawable.hd_aaa_ext_tiles_small));
       	szIcon.setBounds(new Rect(iconX, margin, iconX + iIconSize, height - margin));
       	szIcon.setPinned();
       	szIcon.setLayoutDirty(false);
       	
       	
        resScene.addElement(szIcon);
       	resScene.addElement(szText);
        resScene.addElement(szIndex);
 		
 		applyScreenSize(resScene);
 		return resScene;
	}

	/**
	 * This and the other colour helpers below each call cx.getResources(), so cx must be non-null
	 * wherever they are reached.
	 */
	public static int getPrimaryTextColor(Context cx) 
	{
		// $color/primary_text_dark
		return cx.getResources().getColor(android.R.color.primary_text_dark);
	}

	public static int getHoloBlueColor(Context cx) 
	{
		// $color/holo_blue_dark
		return cx.getResources().getColor(android.R.color.holo_blue_dark);
	}

	/**
	 * Background colour used by the variable query, menu, task-button, popup and lock creators.
	 */
	private static int getBackgroundColor(Context cx)
	{
		return cx.getResources().getColor(android.R.color.background_dark);
	}
	
	/**
	 * Hex-string forms for element setColor calls, which take colour strings rather than ints.
	 */
	private static String getPrimaryTextColorHex(Context cx)
	{
		return ColorUtil.toHexString(getPrimaryTextColor(cx));
	}
	  
	private static String getHoloBlueColorHex(Context cx)
	{
		return ColorUtil.toHexString(getHoloBlueColor(cx));
	}
	
}
