/*
 * Holds the state shared by every profile context: type code, component name, pin flag, privacy
 * and highlight, update and flag markers. Per-type behaviour is chosen by switching on the type
 * code and casting this object to the matching subclass. The type code also indexes iconAttrs and
 * the type-name string array, so it must stay within 0-7. store and restore move the component
 * name, pin flag and privacy through a ConfigBundle, writing only values that differ from their
 * defaults.
 */
package net.ixletro.android.tasker;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.widget.ImageView;

import java.util.LinkedList;
import java.util.List;

/**
 * Base class of profile contexts: app, time, day, location, state and event.
 */
public abstract class TaskerItem implements Comparable { 
	
	/**
	 * Icon theme attribute for each type code, indexed by type. Its length of 8 is what
	 * getTypeCount reports, and codes 4, 5 and 6 share the state icon.
	 */
	private static final int[] iconAttrs = {
		R.attr.iconContextApp,
		R.attr.iconContextTime, 
		R.attr.iconContextDay, 
		R.attr.iconContextLoc,
		R.attr.iconContextState, 
		R.attr.iconContextState, 
		R.attr.iconContextState, 
		R.attr.iconContextEvent 
		};
		/**
		 * Resolves the type's icon attribute against the context's theme; a type outside 0-7
		 * throws ArrayIndexOutOfBoundsException.
		 */
		private static int resolveIconAttr(Context context, int type) {
			return ThemeUtils.resolveAttr(context, iconAttrs[type]);
		}
		/**
		 * Display name for a type, read from a string array resource at the type code, so that
		 * array must follow the type-code order.
		 */
		public static String getTypeName(Resources resources, int type) {
			return ResourceUtils.getStringArray(resources, 60)[type];
		}
		public static int getIconAttrId(int type) {
			return iconAttrs[type];
		}
		public static int getTypeCount() {
			return iconAttrs.length;
		}
		/**
		 * Codes 4, 5 and 6 are all state items; matchFilter, getOwner and resolveDependencies
		 * treat each of them as a StateCondition.
		 */
		public static boolean isStateType(int type) {
			return (type == 6 || type == 5 || type == 4);
		}
		public TaskerItem(int type) {
			this.type = type;
		}
		public abstract String describe(Resources resources);
		/*
		 * return null if nothing to offer
		 */
		public final MatchResult matchFilter(final Context context, final EditContext editContext) {
			MatchResult matchResult = null;
			final Resources resources = context.getResources();
			// all items are also potentially matched by type name, examine that too
			final String typeName = getTypeName(resources, type);
			// When the type's display name matches, the final result is marked matched even if
			// nothing else in the item matched.
			final boolean typeMatched = editContext.matches(typeName);
			final List<MatchResult> childResults = new LinkedList<MatchResult>();
			// Checked only when a component name is set. For state and event items, a match here
			// stops their specific result from being built, so the generic result after the switch
			// is used instead.
			final boolean componentNameMatched = hasComponentName() ? editContext.matches(componentName) : false;
			String name = "";
			FeatureType primaryType = FeatureType.UserApp;
			switch (type) {
			case 0:
				final AppTaskerContext context_app = (AppTaskerContext) this;
				primaryType = FeatureType.UserApp;
				int i = 0;
				// Stops at the first app label the search matches; if none matches, the app branch
				// builds no result.
				while (i < context_app.getAppCount() && !editContext.matches(context_app.getLabelAt(i)))
					i++;
				if (i < context_app.getAppCount())
					matchResult = new MatchResult(FeatureType.UserApp, context_app.describe(resources), context_app.createDefaultState(), true, this);
				break;
			case 1:
				primaryType = FeatureType.UserTime;
				final TimeContext context_time = (TimeContext) this;
				name = context_time.describe(resources);
				if (editContext.matches(name))
					matchResult = new MatchResult(FeatureType.UserTime, name, new ComponentSpec(resources, resolveIconAttr(context, type)), true, this);
				break;
			case 2:
				primaryType = FeatureType.UserDay;
				final DayEntity context_day = (DayEntity) this;
				final String name_day = context_day.describe(resources);
				if (editContext.matches(name_day))
					matchResult = new MatchResult(FeatureType.UserDay, name_day, new ComponentSpec(resources, resolveIconAttr(context, type)), true, this);
				break;
			case 3:
				primaryType = FeatureType.UserLoc;
				final LocationElement context_loc = (LocationElement) this;
				name = context_loc.describe(resources);
				if (editContext.matches(name))
					matchResult = new MatchResult(FeatureType.UserLoc, name, new ComponentSpec(resources, resolveIconAttr(context, type)), true, this);
				break;
			case 4:
			case 5:
			case 6:
				{
					primaryType = FeatureType.UserState;
					final StateCondition stateCondition = (StateCondition) this;
					name = StateRegistry.getStateName(stateCondition.getStateCode());
					final boolean stateNameMatched = editContext.matches(name);
					for (int j = 0; j < stateCondition.getArgCount(); j++) {
						final String jlabel = stateCondition.getArgLabel(resources, j);
						final String jdescription = stateCondition.getArgDescription(resources, j);
						// Each argument whose label or description matches adds a child result,
						// which is later attached to whichever main result is built.
						if (editContext.matches(jlabel) || editContext.matches(jdescription))
							childResults.add(new MatchResult(FeatureType.UserContextParam, jlabel + ": " + jdescription, true, stateCondition.getArg(j)));
					}
					// The state result is built only when the component name did not match. Its
					// matched flag reflects the state name alone, because type and child matches
					// are applied afterwards.
					if (!componentNameMatched 
							&& (stateNameMatched || (typeMatched || childResults.size() > 0)))
						matchResult = new MatchResult(FeatureType.UserState, name, new ComponentSpec(resources, resolveIconAttr(context, type)), stateNameMatched, this);
					break;
				}
			case 7:
				primaryType = FeatureType.UserEvent;
				final TaskEvent event = (TaskEvent) this;
				name = event.getEventName();
				final boolean eventNameMatched = editContext.matches(name);
				// Same pattern as the state case: matching argument names or search values become
				// child results.
				for (int j = 0; j < event.getArgCount(); j++) {
					final String jname = event.getArgName(resources, j);
					final String jvalue = event.getSearchValue(resources, j);
					if (editContext.matches(jname) || editContext.matches(jvalue))
						childResults.add(new MatchResult(FeatureType.UserContextParam, jname + ": " + jvalue, true, event.getArgItem(j)));
				}
				if (!componentNameMatched 
						&& (eventNameMatched || typeMatched || childResults.size() > 0))
					matchResult = new MatchResult(FeatureType.UserEvent, name, new ComponentSpec(resources, resolveIconAttr(context, type)), eventNameMatched, this);
				break;
			}
			// Fallback used when no type-specific result exists but something matched. It is
			// titled with the component name (or empty text) and is flagged matched only for a
			// component-name match. Example: a state item whose component name and one argument
			// label both match ends here, matched, with that argument as a child.
			if (matchResult == null
					&& (componentNameMatched || typeMatched || childResults.size() > 0))
				matchResult = new MatchResult(
						primaryType, 
						hasComponentName() ? componentName : "",
								new ComponentSpec(resources, resolveIconAttr(context, type)), 
								componentNameMatched,
								this);
			// matchResult is non-null here whenever typeMatched is true, because the fallback
			// above covers that case.
			if (typeMatched)
				matchResult.matched = true;
			if (childResults.size() > 0)
				matchResult.addAll(childResults);
			return matchResult;
		}
		/**
		 * Shows the icon for the effective privacy and lets a tap cycle it through
		 * IconClickListener.
		 */
		public final void bindIcon(final Context context, final ImageView iconView) {
			iconView.setImageResource(IconResolver.iconFor(context, getPrivacy()));
			iconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			iconView.setOnClickListener(new IconClickListener(this, iconView, context));
		}
		/**
		 * Only state items resolve dependencies here; other types do nothing unless a subclass
		 * overrides this.
		 */
		public void resolveDependencies(final PackageManager packageManager, final TaskerDataStore dataStore)  {
			if (isStateType(type))
				((StateCondition) this).resolveDependencies(packageManager, dataStore);
		}
		private static final String KEY_CNAME = "cname";
		private static final String KEY_PIN = "pin";
		/**
		 * Must name the kind of subclass this object is, because matchFilter, getOwner and
		 * resolveDependencies cast according to it.
		 */
		public int type;
		/**
		 * A missing pin key reads as false and a missing cname clears the name, but a missing
		 * privacy key leaves the current privacy unchanged. An unknown privacy name makes valueOf
		 * throw IllegalArgumentException.
		 */
		protected final void restore(final ConfigBundle b) {
			pinned = b.getBoolean(KEY_PIN, false);
			if (b.hasKey(KEY_CNAME)) {
				componentName = b.getString(KEY_CNAME);
			} else
				componentName = null;
			if (b.hasKey(KEY_PRIVACY))
				privacy = Privacy.valueOf(b.getString(KEY_PRIVACY));
		}
		public final void setPrivacy(Privacy privacy) {
			this.privacy = privacy;
		}
		/**
		 * Writes only non-default values (pinned true, a non-null component name, privacy other
		 * than Unset); restore maps their absence back to the defaults for pin and name.
		 */
		protected final void store(final ConfigBundle b) {
			if (pinned) b.putBoolean(KEY_PIN, pinned);
			if (componentName != null) b.putString(KEY_CNAME, componentName);
			if (privacy != Privacy.Unset) b.putString(KEY_PRIVACY, privacy.toString());
		}
		private String componentName;
		private boolean pinned;
		private static final String KEY_PRIVACY = "privacy";

		/**
		 * Unset means no explicit choice, in which case getPrivacy reports getDefaultPrivacy
		 * instead.
		 */
		private Privacy privacy = Privacy.Unset;
		protected boolean flagged = false;
		protected Privacy getDefaultPrivacy() {
			return Privacy.Public;
		}
		protected boolean highlighted;
		protected boolean updated;
		protected final void setHighlighted(boolean highlight) {
			highlighted = highlight;
		}
		public final void setComponentName(final String componentName) {
			this.componentName = componentName;
		}
		public final void setPinned(final boolean pinned) {
			this.pinned = pinned;
		};
		public final void setUpdated(final boolean updated) {
			this.updated = updated;
		}
		public final void setType(final int type) {
			this.type = type;
		}
		/**
		 * Returns a copy made by the subclass that matches the type code, or this item itself for
		 * a code outside 0-7.
		 */
		public TaskerItem getOwner() {
			TaskerItem owner = this;
			switch (type) {
			case 0:
				owner = ((AppTaskerContext) this).copy();
				break;
			case 1:
				owner = ((TimeContext) this).copy();
				break;
			case 2:
				owner = ((DayEntity) this).copy();
				break;
			case 3:
				owner = ((LocationElement) this).copy();
				break;
			case 4:
			case 5:
			case 6:
				owner = ((StateCondition) this).copyState();
				break;
			case 7:
				owner = ((TaskEvent) this).copy();
				break;
			}
			return owner;
		}
		public final String getComponentName() {
			return componentName;
		}
		public final boolean hasComponentName() {
			return componentName != null;
		}
		public final boolean isUpdated() {
			return updated;
		}
		public final void clearUpdated() {
			updated = false;
		}
		public final int getType() {
			return type;
		}
		public final boolean isHighlighted() {
			return highlighted;
		}
		public final Privacy getPrivacy() {
			// An Unset value is replaced by getDefaultPrivacy, which is Public here unless a
			// subclass overrides it.
			return privacy == Privacy.Unset ? getDefaultPrivacy() : privacy;
		}
		public final boolean isPinned() {
			return pinned;
		}
		public final boolean isFlagged() {
			return flagged;
		}
}
