/*
 * Shadows that let the framework's TabHost and TabActivity code run under Robolectric, with
 * Manager standing in for the framework's LocalActivityManager. When a tab is chosen, the
 * framework calls Manager.startActivity. Manager keeps one controller per tab id, remembers which
 * tab is current, and records the lifecycle state the parent last dispatched. Each dispatch call
 * moves only the current tab to that state, and switching tabs pauses the tab being left, so at
 * most the current tab is resumed.
 */
package com.lordavio.fangcheng;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric's own shadows of TabHost, TabActivity and ActivityGroup fake the tabs (no tab views,
 * no tab activities), and the framework's LocalActivityManager can't launch activities under it.
 * These shadows (robolectric.properties names them) let the framework's tab code run, and launch
 * each tab's activity as a child of the tab activity, with Robolectric's activity controller,
 * following the parent's state as LocalActivityManager does in its single mode.
 */
public class RealTabs {
	/**
	 * The values rise from CREATED to RESUMED, so moveTo picks its lifecycle calls by comparing
	 * numbers.
	 */
	private static final int CREATED = 1, STARTED = 2, RESUMED = 3;

	@Implements(TabHost.class)
	public static class Host extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}

	@Implements(ActivityGroup.class)
	public static class Group extends ShadowActivity {
	}

	/**
	 * Extends Group, so TabActivity gets the same shadow as its superclass ActivityGroup.
	 */
	@Implements(TabActivity.class)
	public static class Tabs extends Group {
	}

	@Implements(LocalActivityManager.class)
	public static class Manager {
		@RealObject
		private LocalActivityManager real;
		/**
		 * Insertion ordered, so dispatchDestroy destroys tabs in the order they were first
		 * launched; an id keeps the same controller until then.
		 */
		private final Map<String, ActivityController<Activity>> launched = new LinkedHashMap<String, ActivityController<Activity>>();
		/**
		 * The last state each tab was moved to, read by moveTo as its starting point.
		 */
		private final Map<String, Integer> states = new LinkedHashMap<String, Integer>();
		private String current;
		/**
		 * Starts at CREATED, so a tab launched before the parent resumes is only created until
		 * dispatchResume arrives.
		 */
		private int state = CREATED;

		@Implementation
		@SuppressWarnings("unchecked")
		protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
			// A tab shown again reuses its controller instead of building a second activity.
			ActivityController<Activity> child = launched.get(id);
			if (child == null) {
				// The intent must name a component; a class missing from the classpath throws
				// ClassNotFoundException out of this method.
				Class<Activity> screen = (Class<Activity>) Class.forName(intent.getComponent().getClassName());
				child = Robolectric.buildActivity(screen, intent);
				// The manager's parent and the tab id are copied in before onCreate, so the child
				// runs as an embedded activity of the tab activity.
				ReflectionHelpers.setField(child.get(), "mParent", ReflectionHelpers.getField(real, "mParent"));
				ReflectionHelpers.setField(child.get(), "mEmbeddedID", id);
				child.create();
				launched.put(id, child);
				states.put(id, CREATED);
			}
			// Example: the parent is resumed and tab A is shown; startActivity for B pauses A down
			// to STARTED here, then B is created, started and resumed below. Showing A again skips
			// this step.
			if (current != null && !current.equals(id) && state == RESUMED) {
				moveTo(current, STARTED);
			}
			current = id;
			moveTo(id, state);
			return child.get().getWindow();
		}

		/**
		 * Calls run in the order start, resume, pause, stop: CREATED to RESUMED is start then
		 * resume, RESUMED to CREATED is pause then stop, and an equal state makes no call.
		 */
		private void moveTo(String id, int to) {
			ActivityController<Activity> child = launched.get(id);
			int from = states.get(id);
			if (from < STARTED && to >= STARTED) {
				child.start();
			}
			if (from < RESUMED && to == RESUMED) {
				child.resume();
			}
			if (from == RESUMED && to < RESUMED) {
				child.pause();
			}
			if (from >= STARTED && to == CREATED) {
				child.stop();
			}
			states.put(id, to);
		}

		/**
		 * The state is recorded even when no tab is shown, so a tab launched later follows it.
		 */
		private void dispatch(int to) {
			state = to;
			if (current != null) {
				moveTo(current, to);
			}
		}

		@Implementation
		protected void dispatchResume() {
			dispatch(RESUMED);
		}

		@Implementation
		protected void dispatchPause(boolean finishing) {
			dispatch(STARTED);
		}

		@Implementation
		protected void dispatchStop() {
			dispatch(CREATED);
		}

		@Implementation
		protected void dispatchDestroy(boolean finishing) {
			// The current tab is stopped first and then every launched tab is destroyed; after
			// clearing, getActivity returns null for any id.
			dispatch(CREATED);
			for (ActivityController<Activity> child : launched.values()) {
				child.destroy();
			}
			launched.clear();
		}

		@Implementation
		protected Activity getActivity(String id) {
			// Unknown ids give null, and so does a null current id.
			return launched.containsKey(id) ? launched.get(id).get() : null;
		}

		@Implementation
		protected Activity getCurrentActivity() {
			return getActivity(current);
		}

		@Implementation
		protected String getCurrentId() {
			return current;
		}
	}
}
