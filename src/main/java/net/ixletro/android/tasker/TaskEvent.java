/*
 * Represents one event condition: an event code, a priority (default 2), an abort flag and a list
 * of typed args whose count and kinds come from EventSpecs for that code. Args are built by
 * initialize or by the ConfigBundle constructor, which also migrates version-1 bundles. serialize
 * writes the same layout back as type "Event" version 2, so copy is a serialize and restore round
 * trip. matchesEvent tests an occurring event against this one arg by arg, and describe,
 * getSearchValue and getExtras turn args into text for display and for %evtprm variables.
 */
package net.ixletro.android.tasker;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class TaskEvent extends TaskerItem implements ElementOwner, EventMatcher {
	/**
	 * priority is written to a bundle only when it differs from 2, and abort only when true; on
	 * reading, missing keys give those defaults.
	 */
	private int eventCode, priority;
	private boolean abort;
	
	/**
	 * Args in spec order; the accessors cast entries by index, so each element's class must match
	 * what EventSpecs.getArgType gives for that index, or a ClassCastException follows.
	 */
	private List args = new ArrayList();

	public TaskEvent(int eventCode) { 
		super(7);
		initialize(eventCode);
	}
	
	/**
	 * Restores from a bundle written by serialize or an older version-1 layout; the type and
	 * version are checked before any field is read.
	 */
	public TaskEvent(ConfigBundle bundle) {
		super(7);

		bundle.checkTypeVersion("Event", 2);

		// Starts unhighlighted; only an unknown event code turns the highlight on, and then no
		// args are loaded, so getArgCount is 0.
		setHighlighted(false);

		eventCode = bundle.getInt("code");

		if (EventSpecs.hasEventCode(eventCode)) {

			priority = bundle.getInt("pri", 2);
			abort = bundle.getBoolean("abort", false);

			int argCount = EventSpecs.getArgCount(eventCode);
			int version = bundle.getVersion();

			// versions before 2 numbered their arg keys from 1
			int bOffset = version >= 2 ? 0 : 1;

			// Example of the offset: in a version-1 bundle arg 0 is read from argKey("arg", 1),
			// while in version 2 it is read from argKey("arg", 0).
			for (int i = 0; i < argCount; i++) {
				ConfigBundle cbundle = null;

				if (version < 2) {
					// old configs of these events may lack their first arg, so supply a default
					//
					if (eventCode == 2000 &&
							bundle.getBundle(ConfigBundle.argKey("arg", 2)) == null) {
						// For event 2000 with no old index-2 arg, arg 0 becomes a default pointing
						// at this app's Main activity and every later arg is read from old index
						// 1.
						if (i == 0) {
							cbundle = (new AppArg(
									PackageUtil.getAppPackage(),
									Main.class.getName(),
									"Tasker")).serialize(0);
						} else {
							cbundle = bundle.getBundle(ConfigBundle.argKey("arg", 1));
						}
					} else if (eventCode == 7) {
						// Event 7 with no old index-3 arg gets IntArg 0 as its new arg 0, and its
						// old args 1 and 2 stay at positions 1 and 2; any further index falls
						// through to the offset key below.
						if (bundle.getBundle(ConfigBundle.argKey("arg", 3)) == null) {
							if (i == 0) {
								cbundle = (new IntArg(0)).serialize(0);
							} else if (i == 1) {
								cbundle = bundle.getBundle(ConfigBundle.argKey("arg", 1));
							} else if (i == 2) {
								cbundle = bundle.getBundle(ConfigBundle.argKey("arg", 2));
							}
						}
					}
				}

				// Any arg the migration did not supply is read from its offset key; cbundle may
				// still be null when that key is absent, and fillArg receives it as is.
				if (cbundle == null)
					cbundle = bundle.getBundle(ConfigBundle.argKey("arg", i + bOffset));

				EventSpecs.getSpec(eventCode).fillArg(i, cbundle, args);
			}
			
		} else {
			setHighlighted(true);
			Logger.logWarn("TaskerContext", "found unknown event code: " + eventCode);
		}
		// Base fields are restored last, for known and unknown codes alike.
		super.restore(bundle);

	}

	public static String getTypeName() { return "Event"; }
	public static int getDefaultPriority() { return 2; }

	/**
	 * Used by the code constructor and by reset; initArgs runs on an empty list, which is why
	 * reset clears args first.
	 */
	private void initialize(int eventCode) {
		this.eventCode = eventCode;
		abort = false;    	
		priority = 2;
		EventSpecs.getSpec(eventCode).initArgs(args);
	}

    @Override
    public final String describe(Resources r) {
        return describe(r,false);
    }

    public final String getArgName(Resources r, int argIndex) {
        return EventSpecs.getArgName(r, eventCode, argIndex);
    }

    /**
     * Plain form is "name arg, arg" and display form is "name [ argName:arg argName:arg ]".
     * Example: int arg value 1 with options {"Off","On"} plus an empty string arg gives "Name On,
     * *". Event 3001 shows only its first arg unless forDisplay, and an exception from any arg
     * appends an error marker and moves on to the next.
     */
    final public String describe(Resources r, boolean forDisplay) {
        String s = EventSpecs.getEventName(eventCode);

        if (getArgCount() > 0) {
            s += " ";
            if (forDisplay)
                s += "[ ";

            // include 'args'

            for (int i = 0; i < getArgCount(); i++) {
                try {
                    String arg = "";
                    int argType = EventSpecs.getArgType(eventCode, i);

                    switch (argType) {
                        case 0:
                            IntArg intArg = getIntArg(i);
                            int argResId = EventSpecs.getArgOptionsId(eventCode, i);
                            // Without an options array the int's own text is shown, except that
                            // event 134 shows "*" when unset or below 2; with one, a value past
                            // the array's end shows as "index N".
                            if (argResId == -1) {
                                if (eventCode == 134 && (!intArg.isSet() || intArg.getValue() < 2))
                                    arg = "*";
                                else
                                    arg = getIntArg(i).getText();
                            } else {
                                int val = intArg.getValue();
                                String[] selection = ResourceUtils.getStringArray(r, argResId);
                                if (val >= selection.length)
                                    arg = "index " + val;
                                else
                                    arg = selection[val];
                            }
                            break;
                        case 1:
							String argType2 = EventSpecs.getArgDataType(eventCode,i);
							// String args of data type "acc" are shown as "..." instead of their
							// value.
							if (argType2.equals("acc")) {
								arg = "...";
							} else
								arg = getStringArg(i).getValue();
                            break;
                        case 2:
                            arg = getAppArg(i).getLabel();
                            break;
                        default:
                            Logger.logError("TaskerContext", "getArgString: unknown arg type: " + Integer.toString(argType));
                            arg = "???";
                            break;
                    }

                    boolean include = forDisplay || true;

                    if (!forDisplay && eventCode == 3001 && i != 0)
                        include = false;
                    // Empty text is replaced by "*" so every shown arg has a visible placeholder.
                    if (TextUtils.isEmpty(arg)) {
                        if (include)
                            arg = "*";
                    }

                    if (include) {

                        // join with ", "
                        if (i > 0)
                            s += forDisplay ? " " : ", ";

                        if (forDisplay)
                            s += getArgName(r, i) + ":";
                        s += arg;
                    }
                } catch (Exception e) {
                    s += " !error getting description! ";
                }
            }

            if (forDisplay)
                s += " ]";

        }
        return s;
    }

	
	/**
	 * Discards current args and rebuilds defaults for the new code; priority and abort return to 2
	 * and false as well.
	 */
	public final void reset(int eventCode) { 
		args.clear(); 
		initialize(eventCode); 		
	}
	
	/**
	 * These setters cast the arg at argIndex to the expected type, so passing an index of another
	 * kind throws ClassCastException.
	 */
	public final void setArgInt(int argIndex, int val) { ((IntArg) args.get(argIndex)).setValue(val); }	
	@Override
	public final void setStringArg(int argIndex, String val) { ((CommandArg) args.get(argIndex)).setValue(val); }
	public final void setArgApp(int argIndex, String packName, String activityClass, String label) { 
		((AppArg) args.get(argIndex)).setValues(packName, activityClass, label); 
	}
	
	public final void setAbort(boolean abort) { this.abort = abort; } 	

	// check that 'this' matches the occurring event provided
	public final boolean matchesEvent(TaskEvent wantedEvent, Context c, ContentResolver cr) {
		// Codes must be equal; for codes 599, 3000, 3001 and any category-30 code this equality is
		// the whole test.
		boolean matched = wantedEvent.getEventCode() == eventCode;
		int originalType = wantedEvent.getEventCode();

		// these codes and category 30 are not compared arg by arg
		if (originalType != 599 && originalType != 3000 && originalType != 3001 && 
				EventSpecs.getEventCategory(originalType) != 30) {

		    // Each arg of this event acts as a filter on the same arg of the occurring event; the
		    // loop stops at the first mismatch.
		    if (originalType == eventCode) {

		    	for (int i = 0; i < EventSpecs.getArgCount(eventCode) && matched; i++) {
		    		switch (EventSpecs.getArgType(eventCode, i)) {
		    		
		        		case 0:
		            		IntArg intArgWanted = getIntArg(i);
		            		// An unset int arg on this side matches any occurring value.
		            		if (intArgWanted.isSet()) {
			            		int v1 = wantedEvent.getIntArg(i).getValue();
			                	int v2 = intArgWanted.getValue();

			                	// Example: wanted 3 matches occurring 6 or 9 but not 7, and wanted
			                	// 0 or 1 matches everything.
			                	if (eventCode == 134) {

			                		// matches when the value is a multiple of the wanted one
			                		if (v2 > 1 && (v1 % v2) != 0)
			                			matched = false;

			                	} else if (eventCode == 446 && i == 4) {

			                		// 4 is a wildcard
			            			int t1 = v1;
			            			int v2Alpha = v2;
			            			if (v2Alpha != t1 && v2Alpha != 4)
			            				matched = false;  
			                		
			                	} else if (eventCode == 463) {

			                		// 0 is a wildcard
			                    	if (v2 != 0 && v1 != v2) 
			                    		matched = false;

			                	} else if (eventCode == 7) {

			                    	// 0 is a wildcard
			                    	if (v2 != 0 && v1 != v2) 
			                     		matched = false;

			                	} else if (eventCode == 462) {

			                    	// 0 is a wildcard
			                		if (i == 1) {
			                        	// Only args 1 to 3 of event 462 are compared; its other
			                        	// int args match whatever value occurs.
			                        	if (v2 != 0 && v1 != v2)
			                        		matched = false;
			                		} else if (i == 2) {
			                        	if (v2 != 0 && v1 != v2)
			                        		matched = false;
			                		} else if (i == 3) {
			                        	if (v2 != 0 && v1 != v2)
			                        			matched = false;
			                		}

			                	} else {		                		
			                		// Every other int arg needs an exact match.
			                		if (v1 != v2)
			                    		matched = false;
			                	}
		            		} 
		                	break;
		            
		        		case 1:
		        			String rawString = getStringArg(i).getValue();

		        			// the first arg of events 3060 and 3050 is used unresolved
		        			String matchValue2 = rawString;

		        			if (!(eventCode == 3060 && i == 0) && !(eventCode == 3050 && i == 0))
		        				matchValue2 = TaskerVariables.getResolvedVariable(c, rawString);

		        			// For arg 1 of event 3050 the resolved value is further expanded with
		        			// the app resources before matching.
		        			if (eventCode == 3050 && i == 1) {
		        				matchValue2 = StringUtil.expand(c.getResources(), matchValue2);
		        			}

		            		if (!TextUtils.isEmpty(matchValue2)) {    // whatever we're matching, it's got to be set - no wildcards
		                		String actualString = wantedEvent.getStringArg(i).getValue();

		                		// Data types "p" and "sms" are checked through the contact filter
		                		// against the occurring string; all others use this side's value
		                		// as a pattern for StringUtil.matchesPattern.
		                		String argType = EventSpecs.getArgDataType(eventCode,i);
		
		                		if (argType.equals("p") || argType.equals("sms")) {
		                    		if (!ContactPicker.matchesContactFilter(cr, matchValue2, actualString))
		                        		matched = false;
		                		} else {
		                    		if (!StringUtil.matchesPattern(matchValue2, actualString))
		                        		matched = false;
		                		}
		            		}
		                	break;
		            
		        		case 2:
		            		AppArg mae = getAppArg(i);
		            		// An empty or unset wanted package matches any app.
		            		if (!TextUtils.isEmpty(mae.getPackageName())) {
		                		String wantedPackage = mae.getPackageName();
		                		AppArg aa = wantedEvent.getAppArg(i);
		                		String occuredPackage = aa.getPackageName();
		                
		                		Logger.logDebug("TaskerContext", "checkMatch wantedPkg " + wantedPackage + " occuredPackage " + occuredPackage);
		                		// An occurring arg with no package never equals a set wanted
		                		// package, so it fails here.
		                		if (!wantedPackage.equals(occuredPackage)) {
		                    		Logger.logDebug("TaskerContext", "no match");
		                    		matched = false;
		                		}
		            		}
		                	break;
		                            
		        		default:
		            		// An unknown arg type is logged but leaves matched unchanged, so it
		            		// counts as matching.
		            		Logger.logError("TaskerContext", "checkMatch: unhandled arg type");
		            		break;
		            
		    		}

		    		if (!matched) 
		    			break;
		    	}

		    } else {
		        matched = false;
		    }
		}
		return matched;
	}


	/**
	 * Returns null for an event with no args; otherwise each arg's getSearchValue text is stored
	 * under %evtprm1, %evtprm2 and so on, with null text stored as "". Example: two args give the
	 * keys %evtprm1 and %evtprm2.
	 */
	public final Bundle getExtras(Resources r) {
        Bundle vbs = null;

        // build variable bundle 
        int nArgs =  getArgCount();
        if (nArgs > 0) {
            vbs = new Bundle();
            for (int i = 0; i < nArgs; i++) {       
                // stuff in bundle

                String vn = "%evtprm" + (i + 1);
                String vv = getSearchValue(r, i);
                if (TextUtils.isEmpty(vv))
                    vv = "";
                vbs.putString(vn, vv);
            }
        }
        return vbs;
	}

    /**
     * Per-arg text without describe's special cases: an int with an options array gives the array
     * entry, or the number itself when past the end (value 5 with three entries gives "5"); an
     * unknown arg type leaves the result null.
     */
    public final String getSearchValue(Resources r, int argIndex) {
        String v = null;

        int argType = EventSpecs.getArgType(eventCode, argIndex);

        switch (argType) {
            case 0:
                IntArg intArg = getIntArg(argIndex);
                int argResId = EventSpecs.getArgOptionsId(eventCode, argIndex);
                if (argResId == -1) {
                    v = getIntArg(argIndex).getText();
                } else {
                    int val = intArg.getValue();
                    v = String.valueOf(val);

                    String[] arr = ResourceUtils.getStringArray(r, argResId);
                    if (val < arr.length)
                        v = arr[val];
                }
                break;
            case 1:
                v = getStringArg(argIndex).getValue();
                break;
            case 2:
                AppArg aa = getAppArg(argIndex);
                v = aa.getLabel();
                break;
            default:
                Logger.logError("TaskerContext", "getSearchValue: unhandled arg type: " + Integer.toString(argType));
                break;
        }

        return v;
    }

    public final void setPriority(int pri) { priority = pri; }

	public final int getEventCode() { return eventCode; }
	@Override
	public final ComponentSpec getDataArg(int index) { return (ComponentSpec) args.get(index); }
	/**
	 * Orders events by component name when set, otherwise by event name, ignoring case; any item
	 * that is not a TaskEvent compares as 0. The other event's name is compared against this
	 * one's, so a sort with it yields reverse alphabetical order.
	 */
	@Override
	public int compareTo(Object arg0) {
		int res = 0;
		TaskerItem eo = (TaskerItem) arg0;
		if (eo.getClass() == TaskEvent.class) {
			TaskEvent oide = (TaskEvent) eo;
			
			String oname = oide.hasComponentName() ?
					oide.getComponentName() :
						EventSpecs.getEventName(oide.getEventCode());

			String pname = hasComponentName() ?
					getComponentName() :
						EventSpecs.getEventName(eventCode);
			
			res = oname.compareToIgnoreCase(pname);
		}
		return res; 
	}
	@Override
	public final int getArgCount() { return args.size(); }
	@Override
	public final IntArg getIntArg(int argIndex) { return (IntArg) args.get(argIndex); }
	public final int getPriority() { return priority; }
	public final BaseArg getArgItem(int index) { return (BaseArg) args.get(index); }
	public final AppArg getAppArg(int index) { return (AppArg) args.get(index); }
	public final boolean isAbort() { return abort; }
	public final String getEventName() { return EventSpecs.getEventName(eventCode); }
	@Override
	public final CommandArg getStringArg(int index) { return (CommandArg) args.get(index); }
	/**
	 * Copies by serializing with flags 0 and restoring, so only what serialize writes is carried
	 * over.
	 */
	public final TaskEvent copy() { return new TaskEvent(serialize(0)); }
	public final String getCategory() { return EventSpecs.getEventLabel(eventCode); }

	@Override
	public final int getArgType(int argIndex) {
		return EventSpecs.getArgType(eventCode, argIndex);
	}
	/**
	 * Returns a fresh copy on each call, not this instance.
	 */
	@Override
	public final TaskerItem getOwner() { return copy(); }
	
	@Override
	public final ConfigBundle serialize(int flags) {

		// Code is written first, abort and priority only when not default, then the spec saves the
		// args with the given flags, and base fields are stored last.
		ConfigBundle bundle = new ConfigBundle("Event", 2);

		bundle.putInt("code", eventCode);
		if (abort) bundle.putBoolean("abort", abort);
		if (priority != 2) bundle.putInt("pri", priority);
		
		EventSpecs.getSpec(eventCode).saveArgs(bundle, args, flags);

		super.store(bundle);
	
		return bundle;
	}

	@Override
	public final Privacy getArgSource(int index) {
	    // An arg's own privacy wins; only Unset falls back to the privacy EventSpecs declares for
	    // this code and index.
	    Privacy p = ((BaseArg) args.get(index)).getPrivacy();

	    if (p == Privacy.Unset)
	        p = EventSpecs.getArgPrivacy(eventCode, index);
	    return p;
	}
}
