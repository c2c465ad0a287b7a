package com.torvivex.client.test;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;

import server.ForumServer;

/**
 * Plays the part of Android around the app under Robolectric: starts the activities and services
 * the app asks for, finishes what it finishes, tells it which task is on top, lets background work
 * and the main looper run, and reads a screen back as text.
 */
public class AppDriver {
	public final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The last element is the activity on top.
	 */
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	/** How each activity on the stack was started: its intent and request code. */
	private final java.util.Map<ActivityController<? extends Activity>, ShadowActivity.IntentForResult> callers = new java.util.HashMap<>();
	/**
	 * In start order; each one's start id is its position plus one, so the first gets 1.
	 */
	public final List<Service> services = new ArrayList<>();

	/** Starts the forum server stand-in (once per JVM) on a data directory of its own. */
	public static ForumServer server(File dataDir) throws java.io.IOException {
		return ForumServer.start(dataDir);
	}

	/** The forum server stand-in, started on a fresh temporary data directory if none runs. */
	public static ForumServer server() throws java.io.IOException {
		ForumServer running = ForumServer.get();
		return running != null ? running : server(java.nio.file.Files.createTempDirectory("forum-server").toFile());
	}

	/**
	 * Each driver is a new process of the app on a device with an SD card: Robolectric gives every
	 * test fresh files and databases, so the process-wide database handle, theme singletons and
	 * the IM SDK's recent contacts of the last test are dropped.
	 */
	public AppDriver() {
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		// Closed before it is dropped, so the next test opens its own database and no handle stays
		// open.
		if (com.torvivex.client.db.ForumDB._instance != null) {
			com.torvivex.client.db.ForumDB._instance.close();
			com.torvivex.client.db.ForumDB._instance = null;
		}
		// Each field must exist and be static; a renamed field makes the constructor throw.
		clear(com.torvivex.client.db.DBBaseService.class, "mDb");
		clear(com.torvivex.client.theme.ThemeResManager.class, "_instance");
		clear(com.torvivex.client.theme.ThemeLoader.class, "_instance");
		clear(com.torvivex.client.theme.SwitchThemeUtil.class, "_instance");
		clear(com.torvivex.client.theme.SwitchThemeUtil.class, "mThemeResMgr");
		clear(am.imsdk.model.im.IMPrivateRecentContacts.class, "sSingleton");
		// an explicit intent to an app that is not installed fails in startActivity, as on a device
		android.app.Instrumentation instrumentation = org.robolectric.shadows.ShadowInstrumentation.getInstrumentation();
		// Returning null lets every other start go on as usual.
		instrumentation.addMonitor(new android.app.Instrumentation.ActivityMonitor() {
			@Override
			public android.app.Instrumentation.ActivityResult onStartActivity(Intent intent) {
				// Only explicit intents are checked here; implicit ones are left to start().
				if (intent.getComponent() != null && app.getPackageManager().resolveActivity(intent, 0) == null) {
					throw new android.content.ActivityNotFoundException("Unable to find explicit activity class " + intent.getComponent());
				}
				return null;
			}
		});
	}

	private static void clear(Class<?> cls, String field) {
		try {
			java.lang.reflect.Field f = cls.getDeclaredField(field);
			f.setAccessible(true);
			f.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Launches the manifest's launcher activity, as the home screen would. */
	public Activity launch() {
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		return start(intent);
	}

	public Activity start(Intent intent) {
		return start(intent, -1);
	}

	@SuppressWarnings("unchecked")
	private Activity start(Intent intent, int requestCode) {
		// the app's own activity that handles the intent, if any
		android.content.pm.ResolveInfo r = app.getPackageManager().resolveActivity(intent, 0);
		// An explicit intent that nothing resolves pushes nothing; the caller gets the current
		// top.
		if (r == null && intent.getComponent() != null) {
			return current(); // startActivity threw, see the constructor
		}
		// Implicit intents answered by another app or by none are logged and ignored; the top
		// stays.
		if (r == null || !app.getPackageName().equals(r.activityInfo.packageName)) {
			System.out.println("(no activity of the app handles " + intent + ")");
			return current();
		}
		// Sets the component, so Class.forName and the launch record name the resolved activity.
		intent.setClassName(r.activityInfo.packageName, r.activityInfo.name);
		try {
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			Activity below = current();
			// A finishing activity is not paused here, since follow() pauses, stops and destroys
			// it later.
			if (below != null && !below.isFinishing()) {
				stack.get(stack.size() - 1).pause().stop();
			}
			ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent);
			stack.add(c);
			// Plain starts carry request code -1; follow() hands results back only for codes of 0
			// or more.
			callers.put(c, new ShadowActivity.IntentForResult(intent, requestCode, null));
			// Before setup, so the activity's create and resume already find it as the top task.
			onTop(cls.getName());
			c.setup();
			return c.get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Ends every activity, as when the user leaves the app and its task is cleared. */
	public void finishAll() {
		// From the top down, as a task is torn down.
		for (int i = stack.size() - 1; i >= 0; i--) {
			stack.get(i).pause().stop().destroy();
		}
		stack.clear();
		callers.clear();
	}

	/** The activity on top, or null when none is left. */
	public Activity current() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/**
	 * Runs the app for ms milliseconds, in 50 ms steps: each step moves the looper clock 50 ms and
	 * lasts at least 50 ms of real time, so timers on either clock and the background threads keep
	 * pace. Follows what the app starts.
	 */
	public Activity run(long ms) {
		// ms is rounded up to whole steps: run(120) takes three steps, 150 ms of looper time.
		for (long t = 0; t < ms; t += 50) {
			step();
		}
		return current();
	}

	private void step() {
		long start = System.currentTimeMillis();
		// Runs every main-looper task that falls due within these 50 ms of looper time.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
		// After the looper, so starts and finishes posted in this step are handled in the same
		// step; frame() then draws the new top.
		follow();
		frame();
		// Sleeps at least 5 ms even for a slow step: 20 ms of work gives 30 ms of sleep, 70 ms
		// gives 5.
		sleep(Math.max(5, 50 - (System.currentTimeMillis() - start)));
	}

	/** Runs until the top activity is of the given class, at most ms milliseconds. */
	public Activity runUntil(Class<? extends Activity> cls, long ms) {
		for (long t = 0; t < ms; t += 50) {
			step();
			// The class must match exactly; a subclass does not count.
			if (current() != null && current().getClass() == cls) {
				return current();
			}
		}
		throw new AssertionError("no " + cls.getSimpleName() + " after " + ms + " ms; on top: " + current());
	}

	private void follow() {
		ShadowActivity.IntentForResult next;
		// Each start is recorded in both queues; the plain one is drained alongside so the two
		// stay in step.
		while ((next = shadowOf(app).getNextStartedActivityForResult()) != null) {
			shadowOf(app).getNextStartedActivity();
			// Activities started during this activity's setup are queued and picked up by the same
			// loop.
			start(next.intent, next.requestCode);
		}
		Intent service;
		while ((service = shadowOf(app).getNextStartedService()) != null) {
			try {
				@SuppressWarnings("unchecked")
				Class<? extends Service> cls = (Class<? extends Service>) Class.forName(service.getComponent().getClassName());
				// Created and started at once; the start id counts from 1.
				Service s = Robolectric.buildService(cls, service).create().startCommand(0, services.size() + 1).get();
				services.add(s);
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
		// From the top down, so removing an entry does not shift the ones still to visit.
		for (int i = stack.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> c = stack.get(i);
			if (c.get().isFinishing()) {
				stack.remove(i);
				// After the removal, i equals the size only if the entry was the last one.
				boolean wasTop = i == stack.size();
				c.pause().stop().destroy();
				ShadowActivity.IntentForResult launch = callers.remove(c);
				if (wasTop && !stack.isEmpty()) {
					ActivityController<? extends Activity> top = stack.get(stack.size() - 1);
					onTop(top.get().getClass().getName());
					// Never null here, since start() records every activity it pushes.
					if (launch.requestCode >= 0) {
						// the result goes back to the activity that asked for it, before it resumes
						shadowOf(top.get()).receiveResult(launch.intent, shadowOf(c.get()).getResultCode(),
								shadowOf(c.get()).getResultIntent());
					}
					// Only an uncovered top is restarted and resumed; finishing activities lower
					// down are just destroyed.
					top.restart().resume();
				}
			}
		}
	}

	/** Draws the top window once, as the screen would, so scrolls and animations move on. */
	private void frame() {
		View decor = current() == null ? null : current().getWindow().getDecorView();
		// Before layout the decor has zero size, and createBitmap throws for a width or height of
		// 0.
		if (decor != null && decor.getWidth() > 0 && decor.getHeight() > 0) {
			decor.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(
					decor.getWidth(), decor.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
		}
	}

	private void onTop(String cls) {
		// One task whose base and top are this activity; it replaces any task list set before.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.baseActivity = new android.content.ComponentName(app.getPackageName(), cls);
		task.topActivity = task.baseActivity;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.singletonList(task));
	}

	/** Clicks the view with this id that is on screen. */
	public boolean click(int id) {
		// False when the view is missing or hidden, else whatever performClick returns.
		View v = shown(top(), id);
		return v != null && v.performClick();
	}

	/** The window on top, as the screen shows it: a dialog or popup of the top activity, else the activity's own. */
	public View top() {
		// Needs an activity on the stack.
		View decor = current().getWindow().getDecorView();
		View top = decor;
		// Windows come in the order they were added, so the last shown match is the one on top.
		for (View w : android.view.WindowManagerGlobal.getInstance().getWindowViews()) {
			// a popup's token is its activity window's, a dialog's the activity's own
			android.os.IBinder token = ((android.view.WindowManager.LayoutParams) w.getLayoutParams()).token;
			// Windows of other activities are skipped.
			if (w.isShown() && token != null && (token == decor.getWindowToken() || token == current().getActivityToken())) {
				top = w;
			}
		}
		return top;
	}

	/** The first view with this id that is on screen, or null. */
	public View shown(View v, int id) {
		List<View> all = allShown(v, id, new ArrayList<View>());
		return all.isEmpty() ? null : all.get(0);
	}

	/** Adds the views with this id that are on screen to out, in tree order. */
	public List<View> allShown(View v, int id, List<View> out) {
		// A hidden view hides its whole subtree.
		if (!onScreen(v)) {
			return out;
		}
		if (v.getId() == id) {
			out.add(v);
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				allShown(g.getChildAt(i), id, out);
			}
		}
		return out;
	}

	private static boolean onScreen(View v) {
		// A view of width 0 counts as on screen, so views not yet laid out are kept; after layout,
		// clipped ones are dropped.
		return v.getVisibility() == View.VISIBLE && (v.getWidth() == 0 || v.getGlobalVisibleRect(new android.graphics.Rect()));
	}

	/** Presses the back key on the window on top, as a device does. */
	public void back() {
		View top = top();
		top.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
		top.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
	}

	/** The visible texts, fields and buttons of the window on top, one view a line. */
	public String screen() {
		View top = top();
		// A TYPE_APPLICATION window is named a dialog; any other type a popup.
		String over = top == current().getWindow().getDecorView() ? ""
				: ((android.view.WindowManager.LayoutParams) top.getLayoutParams()).type
						== android.view.WindowManager.LayoutParams.TYPE_APPLICATION ? " + dialog" : " + popup";
		StringBuilder sb = new StringBuilder("=== " + current().getClass().getSimpleName() + over + "\n");
		dump(top, sb, 0);
		return sb.toString();
	}

	private void dump(View v, StringBuilder sb, int depth) {
		if (!onScreen(v)) {
			return;
		}
		String line = null;
		if (v instanceof EditText) {
			line = "[" + ((EditText) v).getText() + "] (" + ((EditText) v).getHint() + ")";
		} else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			// Clickable texts show in angle brackets, others in quotes; an empty text prints
			// nothing, but its children still do.
			line = (v.isClickable() ? "<" + ((TextView) v).getText() + ">" : "\"" + ((TextView) v).getText() + "\"");
		} else if (v instanceof ImageView && v.isClickable()) {
			line = "<image>";
		}
		if (line != null) {
			// An id of 0 or less gets no name; an id the resources do not know prints nothing.
			String id = v.getId() > 0 ? resName(v.getId()) : "";
			// Two spaces per level: depth 2 gives four; only printed views deepen their children.
			sb.append(new String(new char[depth]).replace("\0", "  ")).append(line).append(id).append('\n');
			depth++;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				dump(g.getChildAt(i), sb, depth);
			}
		}
	}

	private String resName(int id) {
		try {
			return " #" + app.getResources().getResourceEntryName(id);
		} catch (Exception e) {
			return "";
		}
	}

	/** The device's gallery: count pictures of 320x200 in dir, listed by a media store that holds only them. */
	public static void gallery(File dir, int count) throws java.io.IOException {
		dir.mkdirs();
		final List<String> paths = new ArrayList<>();
		for (int i = 0; i < count; i++) {
			Bitmap b = Bitmap.createBitmap(320, 200, Bitmap.Config.ARGB_8888);
			// The first picture is red and the rest blue, so the first can be told apart.
			b.eraseColor(i == 0 ? Color.RED : Color.BLUE);
			File f = new File(dir, "img" + (i + 1) + ".jpg").getAbsoluteFile();
			try (java.io.FileOutputStream out = new java.io.FileOutputStream(f)) {
				b.compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
			paths.add(f.getPath());
		}
		// Every query, whatever its uri, projection, selection or sort, returns all paths in one
		// DATA column, in creation order.
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
			@Override
			public boolean onCreate() {
				return true;
			}

			@Override
			public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
				MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
				for (String p : paths) {
					c.addRow(new Object[] { p });
				}
				return c;
			}

			@Override
			public String getType(Uri uri) {
				return null;
			}

			@Override
			public Uri insert(Uri uri, ContentValues values) {
				return null;
			}

			@Override
			public int delete(Uri uri, String selection, String[] args) {
				return 0;
			}

			@Override
			public int update(Uri uri, ContentValues values, String selection, String[] args) {
				return 0;
			}
		});
	}

	public static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// Keeps the interrupt flag for the caller.
			Thread.currentThread().interrupt();
		}
	}
}
