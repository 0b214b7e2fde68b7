package net.ixletro.android.tasker;

/**
 * The screen through which Get Voice (903) asks the speech recogniser: ProxyTransparent started
 * with the recogniser's intent in EXTRA_VOICE, under its own name, as an exported app declares it.
 */
public class VoiceProxy extends ProxyTransparent
{
}
