package net.ixletro.android.tasker;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Lets only digits into an EditText.
 */
final class NumericInputFilter implements InputFilter
{
    @Override
    public final CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
    {
        // Character.isDigit also accepts non-ASCII Unicode digits. Spans on the source are not
        // copied into kept.
        StringBuilder kept = new StringBuilder();
        for (int i = start; i < end; i++)
            if (Character.isDigit(source.charAt(i)))
                kept.append(source.charAt(i));
        // null keeps the source as it is
        return kept.length() == end - start ? null : kept;
    }
}
