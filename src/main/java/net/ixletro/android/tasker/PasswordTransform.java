/*
 * Password-masking transformation that only keeps a reference to the EditTextElement it belongs
 * to.
 */
package net.ixletro.android.tasker;

import android.text.method.PasswordTransformationMethod;

final class PasswordTransform extends PasswordTransformationMethod
{
    final EditTextElement owner;

    PasswordTransform(EditTextElement _parent)
    {
        super();
        owner = _parent;
    }
}
