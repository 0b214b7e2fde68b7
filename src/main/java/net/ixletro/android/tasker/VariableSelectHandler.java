/*
 * Handles the result of a variable pick in the action editor, acting only on message 1. The
 * message bundle carries the picked text, its list index and "boo", the index where built-in
 * entries start. The index becomes a variable number, which is checked for availability. The text
 * is then inserted into, or replaces, the focused field, with that field's input type switched
 * during the edit and restored afterwards.
 */
package net.ixletro.android.tasker;

import android.os.Handler;
import android.os.Message;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

final class VariableSelectHandler extends Handler {
    final ActionEdit edit;
    final int requestCode;

    VariableSelectHandler(ActionEdit actionEdit, int reqCode) {
        edit = actionEdit;
        requestCode = reqCode;
    }

    public final void handleMessage(Message m) {
        if (m.what == 1) {
            String text = m.getData().getString("text");
            int nIndex = m.getData().getInt("index");
            int nBuiltInOffset = m.getData().getInt("boo");
            // Entries before the offset that lack a leading "%" are passed through quoteLiteral.
            if (nIndex < nBuiltInOffset && !text.startsWith("%"))
                text = PermissionUtil.quoteLiteral(text);
            int nBehaviourIndex;
            // For request 1082 the index is made relative to the offset; for example index 7 with
            // offset 5 gives 2.
            if (requestCode == 1082)
                nBehaviourIndex = nIndex - nBuiltInOffset;
            else
                nBehaviourIndex = nIndex;
            int nVarIndex = nBehaviourIndex;
            // Entries at or past the offset look up an Integer in the collected label list, giving
            // the variable number; for 1082, index 7 with offset 5 reads list entry 2.
            if (nIndex >= nBuiltInOffset) {
                List variables = new ArrayList();
                TaskerVariables.collectVariableLabels(edit, null, variables, false);
                nVarIndex = ((Integer) variables.get(nVarIndex)).intValue();
            }
            EditText focus = edit.getFocusedText();
            if (focus == null)
                Logger.logError("ActionEdit", "no text focus on return from variable select");
            else if (!TaskerVariables.isBuiltInAvailable(edit, nVarIndex)) {
                TaskerUtils.showErrorResource(edit, 1037);
            } else {
                int oldInput;
                // Action 129 skips the input type switch, and -1 records that nothing needs
                // restoring.
                if (edit.action.getCode() == 129)
                    oldInput = -1;
                else
                    oldInput = TaskerUtils.setInputTypeKeepSelection(focus, 0x80001);
                String focusText = TaskerUtils.getTrimmedText((TextView) focus);
                // Text such as "%x(" is an opened call awaiting its argument, so it is never
                // replaced and gets ")" appended after the insert.
                boolean hasParenthesis = focusText.startsWith("%") && focusText.endsWith("(");
                boolean bReplace = false;
                int option = edit.getCursorPosition(focus);
                // Replacement needs a known cursor option: either action 115, option 1 with int
                // arg 0 equal to 11, or an option whose default is "uvar".
                if (!hasParenthesis && option != -1)
                    if (edit.action.getCode() == 115 && option == 1 && edit.getIntArg(0) == 11) {
                        bReplace = true;
                    } else {
                        String optionDefault = ActionSpecs.getOptionDefault(edit.action.getCode(), option);
                        bReplace = optionDefault.equals("uvar");
                    }
                // Text without a leading "%" is swapped for the name of variable nVarIndex.
                if (!text.startsWith("%"))
                    text = TaskerVariables.getVarName(nVarIndex);
                // Action 129's first option takes the variable name with its prefix stripped.
                if (edit.action.getCode() == 129 && option == 0)
                    text = TaskerVariables.stripPrefix(text);
                if (bReplace)
                    TaskerUtils.setTextAndMoveCursor(focus, text);
                else
                    TaskerVariables.insertVariable(text, focus);
                if (hasParenthesis)
                    TaskerUtils.replaceSelection(focus, ")");
                if (oldInput != -1)
                    TaskerUtils.setInputTypeKeepSelection(focus, oldInput);
                // This runs only after a successful insert, so the accessibility warning refers to
                // a variable actually placed in the field.
                TaskerVariables.warnIfNeedsAccessibility(edit, nVarIndex);
            }
        }
    }
}
