package net.ixletro.android.tasker;

/**
 * Input kind of a text edit element or a text query; ActionSpecs.getInputType gives the
 * android.text.InputType flags of each. Label array 27 names them in this order.
 */
public enum InputType
{
    Normal, CapWords, CapLetters, NumericDecimal, NumericInteger, Password, PhoneNumber, PassCode
}
