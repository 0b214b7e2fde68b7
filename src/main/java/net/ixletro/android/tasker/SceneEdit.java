/*
 * Edits one scene's layout on screen. onCreate takes the scene from saved state, from the "sc"
 * extra, or from a copy out of the store, fits it to the display, and builds every element display
 * with the EditPad laid over them. EditPad turns touches into selecting, moving and resizing
 * through select and elementAt. A tap on the selected element goes through editSelected to
 * ElementEdit, and onActivityResult puts the edited element back into the same slot. The scene and
 * the selected element are the state that the activity, the pad and the button handlers share.
 * finish writes the scene either back to the store or out as the activity result.
 */
package net.ixletro.android.tasker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

/**
 * The scene editor: shows the scene at its size with its elements. Add offers an element of each
 * kind that has a class; a touch selects the element under it, a drag moves it, a drag from its
 * lower right corner resizes it, a tap on the selected element opens the element editor
 * (ElementEdit), Delete removes it. Extras: "name", a scene of the store, saved there when the
 * editor is left; or "sc", a scene's text (HasArgsEdit.startSceneEdit, request 2, with "flags"),
 * handed back in "sc" when left.
 */
public class SceneEdit extends Activity
{
    /**
     * Extra key for the store name of the scene to edit; it is used only when the intent has no
     * "sc" text.
     */
    static final String EXTRA_NAME = "name";

    /**
     * Request code for ElementEdit; onActivityResult ignores every other request code.
     */
    private static final int REQ_ELEMENT = 1;

    /** The kinds Add offers: every kind with an element class. */
    private static final ElementKind[] KINDS = {
        ElementKind.BUTTON, ElementKind.CHECKBOX, ElementKind.DOODLE, ElementKind.IMAGE, ElementKind.MAP,
        ElementKind.LIST, ElementKind.PICKER, ElementKind.OVAL, ElementKind.RECT, ElementKind.SLIDER,
        ElementKind.TEXT, ElementKind.TEXTEDIT, ElementKind.WEB
    };

    /**
     * Package-visible so that EditPad can read the scene size and the selection and call select.
     */
    Content scene;
    /**
     * The element that the pad frames and that Delete and the element editor act on; null when
     * nothing is selected.
     */
    SceneElement selected;
    EditPad pad;
    private TaskerData data;
    private boolean handBack;
    private ViewGroup parent;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sceneedit);
        data = TaskerData.getPassive(this);
        Intent i = getIntent();
        // Decided from the launching intent even when the activity is recreated, so a restored
        // editor still hands its result back instead of saving to the store.
        handBack = i.hasExtra("sc");
        // Saved state takes precedence over the intent, so edits made before a recreation (a
        // rotation, for instance) are kept; onSaveInstanceState writes this same "sc" text.
        if (savedInstanceState != null)
            scene = new Content(new ConfigBundle(savedInstanceState.getString("sc")));
        else
            scene = handBack ? new Content(new ConfigBundle(i.getStringExtra("sc"))) : data.getSceneCopy(i.getStringExtra(EXTRA_NAME));
        // A missing scene closes the editor at once, and finish then saves nothing because scene
        // is null.
        if (scene == null) {
            finish();
            return;
        }
        setTitle(scene.getName());

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Bounds are edited for the orientation the device has now; addElement and
        // onActivityResult give new elements this same orientation through getOrientation.
        scene.setOrientationDesired(getResources().getConfiguration().orientation);
        // Shrinks the scene only when it is larger than the display's pixel size, so that the
        // whole scene fits on screen.
        scene.fitIfLarger(dm.widthPixels, dm.heightPixels);
        MyRelativeLayout layout = scene.createParentLayout(this);
        // A grey line two pixels wide marks the scene's edge in the editor.
        layout.setFrame(true);
        layout.setFrameColour(0xFFAAAAAA);
        layout.setFrameStyle(ShapeStyle.Line);
        layout.setFrameWidth(2);
        parent = layout;
        // The displays are created and prepared with the same flag values that show uses for added
        // or edited elements.
        scene.createElementDisplays(this, 0);
        scene.prepareElementDisplays(this, data, 2);
        // The pad must exist before redisplay, because redisplay adds it to the layout.
        pad = new EditPad(this);
        redisplay();
        ((FrameLayout) findViewById(R.id.scene_frame)).addView(parent);

        findViewById(R.id.button_add).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                // The labels come from kindNames in KINDS order, so the chosen position indexes
                // KINDS directly.
                final Dialog2 d = new Dialog2(SceneEdit.this, getString(R.string.sceneedit_add), kindNames());
                d.show(new StrokeListener() {
                    public void onItemChosen(int which)
                    {
                        d.dismiss();
                        addElement(KINDS[which]);
                    }
                });
            }
        });
        findViewById(R.id.button_delete).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                if (selected != null) {
                    // The display leaves the layout before the element leaves the scene;
                    // select(null) then makes the pad stop drawing the frame.
                    scene.removeElementDisplay(selected);
                    scene.deleteElement(selected.getName());
                    select(null);
                }
            }
        });
    }

    private String[] kindNames()
    {
        // One label per KINDS entry, kept in the same order so that the dialog positions line up
        // with KINDS.
        String[] names = new String[KINDS.length];
        for (int k = 0; k < KINDS.length; k++)
            names[k] = SceneElement.getTypeName(getResources(), KINDS[k]);
        return names;
    }

    /** A new element of the kind, with its kind's defaults. */
    static SceneElement newElement(Context c, ElementKind kind)
    {
        // Every kind not matched above falls through to WebElement, WEB included; only a list
        // element needs the Context, for its item style.
        switch (kind) {
            case BUTTON: return new ButtonElement();
            case CHECKBOX: return new CheckBoxElement();
            case DOODLE: return new DoodleElement();
            case IMAGE: return new ImageElement();
            case MAP: return new MapElement();
            case LIST: return new ListElement(c, ListItemStyle.Standard);
            case PICKER: return new PickerElement();
            case OVAL: return new OvalElement();
            case RECT: return new RectElement();
            case SLIDER: return new SliderElement();
            case TEXT: return new TextElement();
            case TEXTEDIT: return new EditTextElement();
            default: return new WebElement();
        }
    }

    /** Adds an element of the kind under a new name, at its default size in the middle, selected. */
    final void addElement(ElementKind kind)
    {
        SceneElement se = newElement(this, kind);
        // The label is given by uniqueElementNameFor, so a new element takes a name chosen by the
        // scene for this kind rather than a fixed one.
        se.setLabel(scene.uniqueElementNameFor(getResources(), kind));
        // Bounds are stored per orientation, so the element must take the scene's orientation
        // before any size is set.
        se.setOrientation(scene.getOrientation());
        // With the base defaults of a quarter of each side, a 480x800 scene gives a 120x200
        // element, which centerIn places at left 180, top 300.
        se.setWidth(se.toSteps(scene.getWidth()));
        se.setHeight(se.toUnits(scene.getHeight()));
        se.centerIn(scene.getWidth(), scene.getHeight());
        // Clamps kinds whose own default size would go past the scene.
        se.fitInsideScene(scene.getWidth(), scene.getHeight());
        scene.addElement(se);
        show(se);
        select(se);
    }

    private void show(SceneElement se)
    {
        // Uses the same flag values as onCreate, so added and edited elements are shown like the
        // ones that were loaded.
        se.createDisplay(this, 0);
        se.prepareDisplay(this, data, 2);
        redisplay();
    }

    /** The element displays in their order, the touch pad over them. */
    private void redisplay()
    {
        scene.deleteAndRemoveAllViews();
        // The pad fills the whole scene layout and is added last, so it lies on top and takes the
        // touches.
        parent.addView(pad, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    final void select(SceneElement se)
    {
        selected = se;
        // Redraws the pad so that the frame follows the new selection, or disappears on null.
        pad.invalidate();
    }

    /** The topmost element at x, y (scene pixels), or null. */
    final SceneElement elementAt(float x, float y)
    {
        // Searches from the last element down, so where elements overlap, the one later in the
        // scene's order wins; right and bottom edges are exclusive, e.g. left 10 and width 50
        // contain x 59 but not x 60.
        for (int k = scene.getElementCount() - 1; k >= 0; k--) {
            SceneElement se = scene.elementAt(k);
            if (x >= se.getLeft() && x < se.getRight() && y >= se.getTop() && y < se.getTop() + se.getHeight())
                return se;
        }
        return null;
    }

    final void editSelected()
    {
        // The element travels as serialized text under "el"; onActivityResult reads the answer
        // back from the same key.
        startActivityForResult(new Intent(this, ElementEdit.class).putExtra("el", selected.serialize(0).toText(0)), REQ_ELEMENT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
        // Besides a cancelled or foreign result, this also drops the answer when the selection was
        // cleared meanwhile.
        if (requestCode != REQ_ELEMENT || resultCode != RESULT_OK || intent == null || selected == null)
            return;
        // The slot is found by the old element's name before anything changes, so the edited
        // element keeps its place in the scene's order.
        int index = scene.indexOfElement(selected.getName());
        SceneElement se = SceneElement.unpack(new ConfigBundle(intent.getStringExtra("el")));
        // An unpacked element starts in Port; it must take the scene's orientation, or its bounds
        // would be read from the wrong row.
        se.setOrientation(scene.getOrientation());
        // The old element's listeners are cleared and its display removed from the layout before
        // the new element takes its slot.
        selected.clearView();
        scene.setElement(index, se);
        show(se);
        select(se);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Same key and text form that onCreate reads back after a recreation.
        outState.putString("sc", scene.toXml(0).toText(0));
    }

    /** Leaving saves: into the store, or as the result of request 2. */
    @Override
    public void finish()
    {
        // scene is null only when onCreate ended early, and then nothing is saved or handed back.
        if (scene != null && handBack)
            setResult(RESULT_OK, new Intent().putExtra("sc", scene.toXml(0).toText(0)));
        else if (scene != null) {
            data.addSceneTo(scene.deepCopy(), -1);
            // Every save to the store from the editor is followed by an automatic backup.
            data.autoBackup(this, TaskerUtils.getPrefs(this), getResources(), -1, false);
        }
        super.finish();
    }

    /**
     * Lies over the scene and takes its touches: selects, moves and resizes, and draws the
     * selected element's frame with its resize corner.
     */
    static final class EditPad extends View
    {
        /**
         * CORNER caps the side of the resize handle; MIN_SIZE is the smallest width or height a
         * resize can leave.
         */
        private static final int CORNER = 40, MIN_SIZE = 8;

        private final SceneEdit edit;
        private final Paint paint = new Paint();
        /**
         * The touch position and the element's bounds at ACTION_DOWN; each move is computed from
         * these rather than step by step, so rounding does not build up over a drag.
         */
        private float downX, downY;
        private int startLeft, startTop, startWidth, startHeight;
        /**
         * resizing: the gesture began in the corner; moved: a MOVE came at a new position;
         * tapOnSelected: the down landed on the element that was already selected.
         */
        private boolean resizing, moved, tapOnSelected;

        EditPad(SceneEdit edit)
        {
            super(edit);
            this.edit = edit;
            paint.setColor(0xFF33B5E5);
            paint.setStrokeWidth(3);
        }

        /** The resize corner's side: a quarter of the element's, at most CORNER. */
        private static int corner(int size)
        {
            // A width of 100 gives a corner of 25; a width of 400 gives 40, the cap.
            return Math.min(CORNER, size / 4);
        }

        private boolean inCorner(SceneElement se, float x, float y)
        {
            int bottom = se.getTop() + se.getHeight();
            // Unlike elementAt, the corner test includes the right and bottom edges.
            return x >= se.getRight() - corner(se.getWidth()) && x <= se.getRight() && y >= bottom - corner(se.getHeight()) && y <= bottom;
        }

        @Override
        public boolean onTouchEvent(MotionEvent e)
        {
            SceneElement se = edit.selected;
            float x = e.getX(), y = e.getY();
            switch (e.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Only the current selection's corner counts; a touch there keeps that element
                    // selected and starts a resize even if another element lies on top.
                    resizing = se != null && inCorner(se, x, y);
                    if (!resizing) {
                        se = edit.elementAt(x, y);
                        // Compared before select replaces the selection, so it is true only for a
                        // second touch on the same element.
                        tapOnSelected = se != null && se == edit.selected;
                        edit.select(se);
                    }
                    moved = false;
                    downX = x;
                    downY = y;
                    // On empty space the selection is cleared; the old start values stay, but MOVE
                    // and UP ignore a null element.
                    if (se != null) {
                        startLeft = se.getLeft();
                        startTop = se.getTop();
                        startWidth = se.getWidth();
                        startHeight = se.getHeight();
                    }
                    return true;
                case MotionEvent.ACTION_MOVE:
                    // Events at the exact down position are not counted as a drag, so a still tap
                    // keeps moved false and can open the editor.
                    if (se == null || (x == downX && y == downY))
                        return true;
                    moved = true;
                    if (resizing) {
                        // A 120-pixel width dragged 30 right becomes 150; dragged 200 left it
                        // becomes max(8, -80) = 8.
                        se.setWidth(Math.max(MIN_SIZE, startWidth + (int) (x - downX)));
                        se.setHeight(Math.max(MIN_SIZE, startHeight + (int) (y - downY)));
                    }
                    else {
                        // Nothing is clamped during the drag, so the element may leave the scene
                        // until the finger lifts.
                        se.setLeft(startLeft + (int) (x - downX));
                        se.setTop(startTop + (int) (y - downY));
                    }
                    se.refreshLayout();
                    invalidate();
                    return true;
                case MotionEvent.ACTION_UP:
                    if (se != null && moved) {
                        // The element is clamped back into the scene only once the gesture ends.
                        se.fitInsideScene(edit.scene.getWidth(), edit.scene.getHeight());
                        se.refreshLayout();
                        invalidate();
                    }
                    else if (se != null && tapOnSelected && !resizing)
                        edit.editSelected();
                    return true;
            }
            // Actions other than down, move and up (such as a cancel) are not consumed.
            return false;
        }

        @Override
        protected void onDraw(Canvas canvas)
        {
            SceneElement se = edit.selected;
            if (se == null)
                return;
            int bottom = se.getTop() + se.getHeight();
            paint.setStyle(Paint.Style.STROKE);
            // The outline is drawn first, then the filled square over the same area that inCorner
            // tests.
            canvas.drawRect(se.getLeft(), se.getTop(), se.getRight(), bottom, paint);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(se.getRight() - corner(se.getWidth()), bottom - corner(se.getHeight()), se.getRight(), bottom, paint);
        }
    }
}
