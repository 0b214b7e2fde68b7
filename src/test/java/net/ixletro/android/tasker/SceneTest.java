/*
 * Builds scenes from SceneBuilder templates or by hand, runs them through Content's display steps
 * with a callback that records every element event, and checks what the scene model does with
 * them. Templates must survive an XML round trip and pass the action editors' checks. Each element
 * kind must get a view in the parent layout. Recorded button, menu and code-entry events are
 * turned into task actions by Content's static handlers.
 */
package net.ixletro.android.tasker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.content.res.Resources;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SceneTest
{
    private final Context cx = RuntimeEnvironment.getApplication();

    /** Records the events the scene's elements pass to the host. */
    static final class Host implements SceneCallback
    {
        /**
         * Each entry holds, in order, the scene, event type, task id, actions and parameters;
         * tests read them by index 0 to 4.
         */
        final List<Object[]> events = new ArrayList<Object[]>();

        public void onSceneEvent(Content scene, EventType type, int taskId, TaskAction[] actions, ArrayList params)
        {
            events.add(new Object[] { scene, type, taskId, actions, params });
        }
    }

    /**
     * Returns the first EventParam with that name, or null when none matches.
     */
    private static String value(ArrayList params, String name)
    {
        for (Object p : params)
            if (((EventParam) p).name.equals(name))
                return ((EventParam) p).value;
        return null;
    }

    /** Content's own display pipeline, as the scene host runs it. */
    private static Host show(Context cx, Content scene)
    {
        Host host = new Host();
        // The steps follow the host: a portrait parent layout, fitting to a 480 by 800 box, making
        // and preparing each element's display, attaching them, then the callback and visibility.
        scene.setDisplayType(ElementListener.Dialog);
        scene.setOrientationDesired(android.content.res.Configuration.ORIENTATION_PORTRAIT);
        scene.createParentLayout(cx);
        scene.fitIfLarger(480, 800);
        scene.fitToContainer(480, 800, false);
        scene.createElementDisplays(cx, 0);
        scene.prepareElementDisplays(cx, null, 0);
        scene.attachElementsToParent();
        // With the callback set here, events fired by later clicks reach the returned Host.
        scene.setCallback(host);
        scene.setVisible(true);
        return host;
    }

    @Test
    public void everyTemplateSurvivesXmlAndPassesItsCheck()
    {
        Resources res = cx.getResources();
        Content[] templates = {
            SceneBuilder.createVariableQueryScene(cx), SceneBuilder.createPasswordScene(cx),
            SceneBuilder.createItemLayout(cx, ListItemStyle.IconGrid), SceneBuilder.createItemLayout(cx, ListItemStyle.Standard),
            SceneBuilder.createMenuScene(cx, ListItemStyle.Standard, 3), SceneBuilder.createMenuScene(cx, ListItemStyle.IconGrid, 3),
            SceneBuilder.createPopupTaskButtons(cx), SceneBuilder.createHtmlPopup(), SceneBuilder.createPopup(cx),
            SceneBuilder.createLockScene(cx), SceneBuilder.createSpinnerScene(cx)
        };
        for (Content scene : templates) {
            // Each template is written as XML text and rebuilt through ConfigBundle; name and
            // description must come back unchanged.
            Content back = new Content(new ConfigBundle(scene.toXml(0).toText(0)));
            assertEquals(scene.getName(), back.getName());
            assertEquals(scene.describe(res), back.describe(res));
        }
        // the checks the action editors run accept the scenes made for them
        assertNull(SceneBuilder.validateTextEdit(res, templates[0]));
        assertNull(SceneBuilder.validateMenu(res, templates[4]));
        assertNull(SceneBuilder.validateTextOrButtons(res, templates[6]));
        assertNull(SceneBuilder.validateWeb1(res, templates[7]));
        assertNull(SceneBuilder.validateText1(res, templates[8]));
        assertNull(SceneBuilder.validateDigits(res, templates[9]));
        // Without its accept button the lock scene fails the digit check, reported with resource
        // id 165.
        templates[9].deleteElement("AcceptButton");
        assertEquals(165, SceneBuilder.validateDigits(res, templates[9]).resId);
    }

    @Test
    public void changedShapeIsSaved()
    {
        Content scene = SceneBuilder.createPopup(cx);
        ((RectElement) scene.getElement("Header")).getShape2().setColor("#FF112233");
        // The colour edited through getShape2 must appear through getShape after the XML round
        // trip.
        Content back = new Content(new ConfigBundle(scene.toXml(0).toText(0)));
        assertEquals("#FF112233", ((RectElement) back.getElement("Header")).getShape().getColor());
    }

    @Test
    public void displayPipelineCreatesEachElementView()
    {
        Content scene = new Content();
        scene.setName("All");
        scene.setSize(400, 600);
        SceneElement[] all = {
            new ButtonElement(), new CheckBoxElement(), new ImageElement(), new TextElement(), new EditTextElement(),
            new MapElement(), new ListElement(cx, ListItemStyle.Standard), new PickerElement(), new OvalElement(),
            new RectElement(), new SliderElement(), new WebElement(), new DoodleElement()
        };
        for (int i = 0; i < all.length; i++) {
            all[i].setLabel("E" + i);
            // Each element is 200 by 30 and sits 40 px below the last: E0 spans 10 to 40 and E12
            // spans 490 to 520, all inside the 600 px height.
            all[i].setBounds(new android.graphics.Rect(10, 10 + i * 40, 210, 40 + i * 40));
            scene.addElement(all[i]);
        }
        show(cx, scene);
        for (SceneElement se : all) {
            assertNotNull(se.getName(), se.getDisplay());
            assertSame(se.getName(), scene.getParentLayout(), se.getDisplay().getParent());
        }
    }

    @Test
    public void buttonClickFiresThroughTheListenerAndRunsItsTask()
    {
        Content scene = SceneBuilder.createPopupTaskButtons(cx);
        ((ButtonElement) scene.getElement("Button2")).setRawText("MyTask");
        Host host = show(cx, scene);

        ((Button) scene.getElement("Button2").getDisplay()).performClick();

        assertEquals(1, host.events.size());
        Object[] ev = host.events.get(0);
        assertSame(scene, ev[0]);
        assertEquals(EventType.Click, ev[1]);
        assertEquals(-936, ev[2]);
        assertEquals("Button2", value((ArrayList) ev[4], "%element_name"));
        // handleButtonEvent turns the recorded parameters into actions: code 48 first, then code
        // 130 carrying the button's raw text.
        TaskAction[] actions = Content.handleButtonEvent(scene, EventType.Click, (ArrayList) ev[4]);
        assertEquals(48, actions[0].getCode());
        assertEquals(130, actions[1].getCode());
        assertEquals("MyTask", actions[1].getStringArg(0).getValue());
    }

    @Test
    public void menuItemClickSetsTapValues()
    {
        Content scene = SceneBuilder.createMenuScene(cx, ListItemStyle.Standard, 2);
        ListElement menu = (ListElement) scene.getElement("Menu");
        List items = new ArrayList();
        items.add(new ListItem("Alpha", null, null));
        items.add(new ListItem("Beta", null, null));
        menu.setItems(items);
        Host host = show(cx, scene);

        // getView(1, ...) builds the second row; clicking it fires ItemClick through the scene's
        // callback.
        menu.adapter.getView(1, null, null).performClick();

        ArrayList params = (ArrayList) host.events.get(0)[4];
        assertEquals(EventType.ItemClick, host.events.get(0)[1]);
        // the built-in answer, which adds the hide
        assertEquals(-936, host.events.get(0)[2]);
        // Tap index counts from 1, so position 1 reports "2".
        assertEquals("2", value(params, "%tap_index"));
        assertEquals("Beta", value(params, "%tap_label"));
        assertEquals("Beta", value(params, "%select_labels"));
        // Handling the click clears the menu's selection, as the selected count of 0 shows.
        TaskAction[] actions = Content.handleMenuEvent(scene, EventType.ItemClick, params, new TaskAction[0]);
        assertEquals(48, actions[0].getCode());
        assertEquals(0, menu.getSelectedCount());
    }

    @Test
    public void lockCodeIsCheckedAgainstBpar()
    {
        Content scene = SceneBuilder.createLockScene(cx);
        // The digits entered are compared with this value.
        scene.setVariable("%bpar", "42");
        Host host = show(cx, scene);
        ((Button) scene.getElement("Digit4").getDisplay()).performClick();
        ((Button) scene.getElement("Digit2").getDisplay()).performClick();
        for (Object[] ev : host.events)
            assertNull(Content.handleCodeEntryEvent(scene, (EventType) ev[1], (ArrayList) ev[4]));
        assertEquals("42", ((TextView) scene.getElement("CodeText").getDisplay()).getText().toString());

        ((Button) scene.getElement("AcceptButton").getDisplay()).performClick();
        // The accept click is the last recorded event; handling it returns code 49 first and sets
        // %hide_reason to "accept".
        Object[] accept = host.events.get(host.events.size() - 1);
        TaskAction[] actions = Content.handleCodeEntryEvent(scene, (EventType) accept[1], (ArrayList) accept[4]);
        assertEquals(49, actions[0].getCode());
        assertEquals("accept", scene.getVariable("%hide_reason"));
    }
}
