/*
 * Attaches utterance listeners to a TextToSpeech instance through reflection, using
 * setOnUtteranceProgressListener when the UtteranceProgressListener class loads and
 * setOnUtteranceCompletedListener when the OnUtteranceCompletedListener interface loads. Each
 * setter is resolved only if its listener type loads, since getMethodWithArgs needs that class as
 * the parameter type.
 */
package net.ixletro.android.tasker;

import android.speech.tts.TextToSpeech;

import java.lang.reflect.Method;

public final class TextToSpeechHelper {
	private static Method setProgressListenerMethod = null;
	private static Method setCompletedListenerMethod = null;
	private static boolean initialized = false;

	public static void setUtteranceProgressListener(TextToSpeech tts,
			Object listener) {
		initMethods();
		Reflection.invokeMethod(setProgressListenerMethod, tts, -1, listener);
	}

	public static boolean isProgressListenerAvailable() {
		initMethods();
		return setProgressListenerMethod != null;
	}

	/**
	 * Registers the listener through setOnUtteranceCompletedListener and returns its int result;
	 * return class 1 turns a null or failed result into 0, so the unboxing does not throw.
	 */
	public static int invokeUtteranceCompleted(TextToSpeech tts, Object listener) {
		initMethods();
		return (Integer) Reflection.invokeMethod(setCompletedListenerMethod, tts, 1, listener);
	}

	public static boolean isCompletedListenerAvailable() {
		initMethods();
		return setCompletedListenerMethod != null;
	}

	private static void initMethods() {
		if (!initialized) {
			Class utteranceProgressListenerClass = Reflection.classForName("android.speech.tts.UtteranceProgressListener");
			if (utteranceProgressListenerClass != null)
				setProgressListenerMethod = Reflection.getMethodWithArgs(TextToSpeech.class,
						"setOnUtteranceProgressListener", new Class[] { utteranceProgressListenerClass });
			Class utteranceCompletedListenerClass = Reflection.classForName("android.speech.tts.TextToSpeech$OnUtteranceCompletedListener");
			if (utteranceCompletedListenerClass != null)
				setCompletedListenerMethod = Reflection.getMethodWithArgs(TextToSpeech.class, 
						"setOnUtteranceCompletedListener", new Class[] { utteranceCompletedListenerClass });
			initialized = true;
		}
	}
}
