package net.ixletro.android.tasker;

import android.os.Handler;
import android.os.Message;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

/**
 * The variable picker's default handler: inserts the chosen variable into the focused argument
 * field of eo. Picks below "boo" are user variables; the rest are built-ins, whose names come
 * from the same label list the picker showed.
 */
final class ChoiceHandler extends Handler
{
    final HasArgsEdit edit;
    final boolean forCondition;
    final ElementOwner eo;

    ChoiceHandler(HasArgsEdit edit, boolean forCondition, ElementOwner eo, boolean longRun, int origin)
    {
        this.edit = edit;
        this.forCondition = forCondition;
        this.eo = eo;
    }

    @Override
    public final void handleMessage(Message m)
    {
        // Only message 1 carries a pick; any other message is ignored.
        if (m.what != 1)
            return;
        EditText focus = edit.getFocusedEditText(eo);
        // With no focused argument field there is nowhere to insert, so the pick is dropped.
        if (focus == null)
            return;
        String text = m.getData().getString("text");
        int index = m.getData().getInt("index");
        int userCount = m.getData().getInt("boo");
        // Indexes from userCount up are built-ins and map back onto the same label list, e.g. with
        // 3 user variables pick 5 is label 2. Text already starting with % is used as it is. Any
        // other user pick is quoted as a literal.
        if (index >= userCount && !text.startsWith("%"))
        {
            List ids = new ArrayList();
            TaskerVariables.collectVariableLabels(edit, null, ids, forCondition);
            text = TaskerVariables.getVarName((Integer) ids.get(index - userCount));
        }
        else if (!text.startsWith("%"))
            text = PermissionUtil.quoteLiteral(text);
        TaskerVariables.insertVariable(text, focus);
    }
}
