/*
 * Central reflection layer for the helpers: it looks up classes, methods and fields by name, makes
 * them accessible, and invokes methods while turning failures into a log entry and a null or
 * default result instead of an exception. Helpers cache the Method objects it returns and pass
 * them back to invokeMethod, whose returnClass code picks the default substituted for a null
 * result. A null Method is accepted by invokeMethod and only logged, which is how callers cope
 * with features the platform lacks.
 */
package net.ixletro.android.tasker;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class Reflection {
	private static final String MLOGTAG = "Mirror";
	
	/**
	 * Returns defaultValue when the object has no public field of that name or it cannot be read
	 * as an int; for example getIntField(obj, "x", -1) gives -1 if x is missing.
	 */
	public static int getIntField(Object obj, String fieldName, int defaultValue) {
		return getIntFieldAux(obj, fieldName, defaultValue, false);
	}
	private static int getIntFieldAux(Object obj, String fieldName, int defValue, boolean declaredField) {
        int value = defValue;
        // The lookup passes false, so only public fields, including inherited ones, are found.
        Field field = findField(obj, fieldName, false);
        if (field != null) {
            try {
                value = field.getInt(obj);
            }
            catch (Exception e)
            {
                Logger.logDebug(MLOGTAG, "getFieldValueIntAux: " + e.toString());
            }
        }
        return value;
    }
	/**
	 * Returns null after a debug log when the class cannot be loaded, so callers test the result
	 * before looking up methods on it.
	 */
	public static Class classForName(String className) {
        Class theClass = null;
        try
        {
            theClass = Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            Logger.logDebug(MLOGTAG, className + ": unavailable");
        }
        return theClass;
    }
	public static Object getFieldValue(Object obj, String fieldName) {
        return getFieldValueAux(obj, fieldName, false);
    }
	/**
	 * Uses return class -1, so a failed call or missing method yields null with no default
	 * substituted.
	 */
	public static Object invokeMethod(Method method, Object obj) {
	    return invokeAux(method, obj, -1, null);
	}
    public static Object invokeMethod(Method method, Object obj, int returnClass) {
        return invokeAux(method, obj, returnClass, null);
    }

    public static Object invokeMethod(Method method, Object obj, int returnClass, Object arg0) {
        Object[] args = new Object[1];
        args[0] = arg0;
        return invokeAux(method, obj, returnClass, args);
    }

    public static Object invokeMethod(Method method, Object obj, int returnClass, Object arg0, Object arg1) {
        Object[] args = new Object[2];
        args[0] = arg0;
        args[1] = arg1;
        return invokeAux(method, obj, returnClass, args);
    }

    public static Object invokeMethod(Method method, Object obj, int returnClass, Object arg0, Object arg1, Object arg2) {
        Object[] args = new Object[3];
        args[0] = arg0;
        args[1] = arg1;
        args[2] = arg2;
        return invokeAux(method, obj, returnClass, args);
    }

    /**
     * Dispatches on the argument count to Method.invoke, catches any exception, then maps a null
     * result to a default chosen by returnClass: 2 and 4 give an empty string, 1 gives Integer 0,
     * 7 gives Long 0, 0 gives false, 3 and 5 keep null, -1 skips substitution, and other codes are
     * logged. For example a failed call with returnClass 1 returns 0, which callers can unbox
     * without a NullPointerException.
     */
    private static Object invokeAux(Method method, Object obj, int returnClass, Object[] args) {
        Object retValue = null;
        if (method == null)
            Logger.logError(MLOGTAG, "invokeAux: ignoring null method");
        else
            try {
                if (TaskerUtils.isEmpty(args))
                    retValue = method.invoke(obj);
                else if (args.length == 1)
                    retValue = method.invoke(obj, args[0]);
                else if (args.length == 2)
                    retValue = method.invoke(obj, args[0], args[1]);
                else
                    // assume 3 for now
                    retValue = method.invoke(obj, args[0], args[1], args[2]);
            } catch (Exception e) {
                // An exception thrown by the invoked method arrives wrapped in
                // InvocationTargetException and is logged there; the result stays null.
                handleInvokeException(method, e);
            }

        // substitute a default value for the expected return type
        if (retValue == null && returnClass != -1)
            if (returnClass == 2)
                retValue = "";
            else if (returnClass == 4)
                retValue = "";
            else if (returnClass == 1)
                retValue = 0;
            else if (returnClass == 7)
                retValue = 0L;
            else if (returnClass == 0)
                retValue = false;
            else if (returnClass == 3)
                retValue = null;
            else if (returnClass == -1)
                retValue = "";
            else if (returnClass == 5)
                retValue = null;
            else
                Logger.logError(MLOGTAG, "invokeAux: unknown return class" + returnClass);

        return retValue;
    }

	/**
	 * Uses getDeclaredMethod, so it finds a no-argument method declared on theClass itself,
	 * non-public ones included but inherited ones not; setAccessible then allows calling it.
	 */
	public static Method getMethod(Class theClass, String methodName) {
        Method method = getMethodWrapper(theClass, true, methodName, null);
        reportMissingMethod(method, theClass, methodName);
        return method;
    }
	/**
	 * Uses getMethod, so only public methods, including inherited ones, are found; a null params
	 * array means a no-argument method.
	 */
	public static Method getMethodWithArgs(Class theClass, String methodName, Class[] params) {
        Method method = getMethodWrapper(theClass, false, methodName, params);
        reportMissingMethod(method, theClass, methodName);
        return method;
    }

    private static Method getMethodWrapper(Class theClass, boolean declaredMethod, String methodName, Class[] params) {
        Method method = null;
        try
        {
            try
            {
                if (params == null)
                    if (declaredMethod)
                        method = theClass.getDeclaredMethod(methodName);
                    else
                        method = theClass.getMethod(methodName);
                else if (declaredMethod)
                    method = theClass.getDeclaredMethod(methodName, params);
                else
                    method = theClass.getMethod(methodName, params);
                if (method != null)
                    method.setAccessible(true);
            }
            catch (NoSuchMethodException e)
            {
                // missing methods are reported by the callers
            }
        }
        catch (Exception e)
        {
            // Other failures, such as a SecurityException from the lookup or a null theClass, are
            // logged as errors and the result stays null.
            Logger.logError(MLOGTAG, "getMethodWrapper: " + e.toString());
        }
        return method;
    }
    private static void reportMissingMethod(Method method, Class theClass, String methodName) {
        if (method == null)
            Logger.logDebug(MLOGTAG, (theClass == null ? "null: " : theClass.getName()) + "." + methodName + ": unavailable");
    }
    /**
     * Picks the logging level from the failure: when the invoked method threw, the warning flag
     * given to logConditional is false for a SecurityException cause and true otherwise; access
     * and other errors go to the debug log.
     */
    public static void handleInvokeException(Method method, Exception e) {
    	boolean warning = true;
        String methodName = method.getName();
        if (e.getClass().equals(InvocationTargetException.class)) {
            InvocationTargetException ex = (InvocationTargetException)e;
            String causeException = ex.getCause().toString();
            warning = !causeException.startsWith(SecurityException.class.getName());
            boolean report = true;
            // Failures of setBackground or setBackgroundDrawable whose cause is an
            // android.view.ViewRootImpl exception are dropped without logging.
            if ((method.getName().equals("setBackground") || method.getName().equals("setBackgroundDrawable")) && causeException.startsWith("android.view.ViewRootImpl"))
                report = false;
            if (report)
                Logger.logConditional(MLOGTAG, warning, methodName + ": InvocationTarget: " + ex.toString() + ", " + ex.getTargetException().toString());
        }
        else if (e.getClass().equals(IllegalAccessException.class)) {
            Logger.logDebug(MLOGTAG, methodName + ": IllegalAccess: " + e.toString() + ", " + e.getCause());
        }
        else {
            Logger.logDebug(MLOGTAG, methodName + ": invoke: general exception: " + e.toString());
        }
    }
    /**
     * Uses getField, so only public fields count; a missing field or any lookup error gives false.
     */
    public static boolean hasField(Class theClass, String fieldName, boolean declaredField) {
        boolean hasField = false;
        try {
            hasField = theClass.getField(fieldName) != null;
        }
        catch (Exception e) {
            // field not present
        }
        return hasField;
    }

    /**
     * Returns null both when the field is missing and when reading it fails, so a null result does
     * not tell these apart from a field holding null.
     */
    private static Object getFieldValueAux(Object obj, String fieldName, boolean declaredField) {
        Object value = null;
        Field field = findField(obj, fieldName, false);
        if (field != null) {
            try {
                value = field.get(obj);
            }
            catch (Exception e)
            {
                Logger.logDebug(MLOGTAG, "getFieldValue: " + e.toString());
            }
        }
        return value;
    }
    /**
     * Needs a non-null obj because the class comes from obj.getClass() outside the try; a missing
     * field is caught and logged, leaving null.
     */
    private static Field findField(Object obj, String fieldName, boolean declaredField) {
        Field field = null;
        Class objClass = obj.getClass();
        try {
            if (declaredField)
                field = objClass.getDeclaredField(fieldName);
            else
                field = objClass.getField(fieldName);
            if (field != null)
                field.setAccessible(true);
        }
        catch (Exception e) {
            Logger.logDebug(MLOGTAG, "getField: class: " + objClass.getName() + ": no field: " + fieldName);
        }
        return field;
    }
    /**
     * Shorthand for a public no-argument method lookup; a missing method yields null and a debug
     * log rather than an exception.
     */
    public static Method getOptionalMethod(Class theClass, String methodName) {
        return getMethodWithArgs(theClass, methodName, null);
    }
}
