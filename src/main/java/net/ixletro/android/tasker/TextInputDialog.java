/*
 * A popup asking for one line of text below an anchor view. cancelled starts true and only the OK
 * button clears it before dismissing, so back, an outside touch or any other dismissal leaves it
 * true; a dismiss listener then reads isCancelled and getText.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A popup under an anchor view with a prompt, a text field and OK. Closing it any other way counts
 * as cancelled; the dismiss listener reads isCancelled and getText.
 */
public final class TextInputDialog extends PopupWindow implements View.OnClickListener
{
	private final View anchor;
	final EditText field;
	private boolean cancelled = true;

	public TextInputDialog(Context c, View anchorView, String prompt, String text)
	{
		super(c);
		anchor = anchorView;

		LinearLayout layout = new LinearLayout(c);
		layout.setOrientation(LinearLayout.VERTICAL);
		int pad = ThemeUtils.dpToPx(8);
		layout.setPadding(pad, pad, pad, pad);

		TextView label = new TextView(c);
		label.setText(prompt);
		layout.addView(label);

		field = new EditText(c);
		field.setSingleLine(true);
		// A null text leaves the field empty.
		if (text != null)
			field.setText(text);
		layout.addView(field);

		Button ok = new Button(c);
		ok.setText(R.string.button_label_ok);
		ok.setOnClickListener(this);
		layout.addView(ok);

		setContentView(layout);
		setWidth(ThemeUtils.dpToPx(280));
		setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		// Focusable lets the text field take keyboard input; with outside touches enabled, a touch
		// outside closes the popup, counted as cancelled.
		setFocusable(true);
		setOutsideTouchable(true);
	}

	public final void show()
	{
		showAsDropDown(anchor);
	}

	@Override
	public final void onClick(View v)
	{
		cancelled = false;
		dismiss();
	}

	public final boolean isCancelled()
	{
		return cancelled;
	}

	public final String getText()
	{
		// Reads the field live, so it still answers after the popup is dismissed.
		return field.getText().toString();
	}
}
