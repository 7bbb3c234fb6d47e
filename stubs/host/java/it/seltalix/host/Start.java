// The host's part of a run, not the app's: it starts the feed stand-in (unless -Dfeed.service=off),
// launches the manifest's launcher activity under Robolectric, starts each activity that the app
// asks for as Android would, runs the main looper until the screen's data is in, and prints each
// screen: the activity's name, the text of its visible views, its list rows and any dialog.
// Run: mvn -q test -Dtest=Start
package it.seltalix.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import it.seltalix.service.FeedService;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void run() throws Exception {
		if (!"off".equals(System.getProperty("feed.service")))
			FeedService.start();
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		for (int screens = 0; intent != null && screens < 10; screens++) {
			Activity activity = launch(app, intent);
			boolean launcher = screens == 0;
			waitForData(app, activity, launcher);
			if (!launcher || !activity.isFinishing())
				print(activity);
			intent = shadowOf(app).getNextStartedActivity();
		}
	}

	/** Starts an activity as Android would, resolving an implicit intent through the manifest. */
	public static Activity launch(Application app, Intent intent) throws ClassNotFoundException {
		String name;
		if (intent.getComponent() != null) {
			name = intent.getComponent().getClassName();
		} else {
			ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
			name = info.activityInfo.name;
		}
		return Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
	}

	/** Runs the main looper until the next activity is asked for or the progress dialog is gone. */
	static void waitForData(Application app, Activity activity, boolean launcher) throws InterruptedException {
		long start = System.currentTimeMillis();
		while (System.currentTimeMillis() - start < 20000) {
			shadowOf(Looper.getMainLooper()).idle();
			if (shadowOf(app).peekNextStartedActivity() != null)
				break;
			if (!launcher && !progressShowing() && System.currentTimeMillis() - start > 1500)
				break;
			Thread.sleep(100);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Whether a progress dialog still shows: the screen's data is not in yet. */
	public static boolean progressShowing() {
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (dialog instanceof ProgressDialog && dialog.isShowing())
				return true;
		return false;
	}

	/** The name of the drawable resource that the view shows, or null. */
	public static String drawableName(ImageView view) {
		Drawable drawable = view.getDrawable();
		int res = drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId();
		return res > 0 ? view.getResources().getResourceEntryName(res) : null;
	}

	static void print(Activity activity) {
		System.out.println("== " + activity.getClass().getSimpleName());
		List<String> lines = new ArrayList<String>();
		describe(activity.getWindow().getDecorView(), "", lines);
		for (String line : lines)
			System.out.println(line);
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (!(dialog instanceof AlertDialog) || !dialog.isShowing())
				continue;
			AlertDialog alert = (AlertDialog) dialog;
			lines = new ArrayList<String>();
			System.out.println("-- dialog: " + shadowOf(alert).getTitle() + " " + shadowOf(alert).getMessage());
			if (shadowOf(alert).getView() != null)
				describe(shadowOf(alert).getView(), "   ", lines);
			for (int which : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE })
				if (alert.getButton(which) != null && alert.getButton(which).getVisibility() == View.VISIBLE)
					lines.add("   [" + alert.getButton(which).getText() + "]");
			for (String line : lines)
				System.out.println(line);
		}
	}

	/** The texts, images and web pages of the visible views; an adapter view's rows one a line. */
	public static void describe(View view, String indent, List<String> lines) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.length() > 0)
				lines.add(indent + (view instanceof Button ? "[" + text + "]" : text));
		} else if (view instanceof ImageView) {
			Drawable drawable = ((ImageView) view).getDrawable();
			String name = drawableName((ImageView) view);
			if (name != null)
				lines.add(indent + "<" + name + ">");
			else if (drawable != null)
				lines.add(indent + "<image " + drawable.getIntrinsicWidth() + "x" + drawable.getIntrinsicHeight() + ">");
		} else if (view instanceof WebView) {
			String url = shadowOf((WebView) view).getLastLoadedUrl();
			lines.add(indent + "web: " + (url != null ? url : shadowOf((WebView) view).getLastLoadData().data));
		} else if (view instanceof AdapterView) {
			ListAdapter adapter = (ListAdapter) ((AdapterView<?>) view).getAdapter();
			for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
				List<String> row = new ArrayList<String>();
				describe(adapter.getView(i, null, (ViewGroup) view), "", row);
				if (!row.isEmpty())
					lines.add(indent + "| " + String.join("  ", row));
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				describe(((ViewGroup) view).getChildAt(i), indent, lines);
		}
	}
}
