/*
 * Runs the app headlessly under Robolectric and lets a person or a script operate it one line at a
 * time. The run method starts the stub server, launches the launcher activity and reads commands;
 * each gets one printed result, followed by any new log lines and toasts. A stack of activity
 * controllers stands in for the task, with launch and settle keeping Android's lifecycle order.
 * Every command that acts ends in settle, which advances the main looper and turns started intents
 * into launches or cancelled results. Views are found and described across all shown windows from
 * the top activity up, read reflectively from WindowManagerGlobal.
 */
package com.torbedor.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsSeekBar;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torbedor.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadow.api.Shadow;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's host: Robolectric builds the manifest's launcher activity, then plain commands are read
 * from standard input, one a line (see README.md). Not a test: surefire does not run it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    /**
     * The activities this host has launched, oldest first; the last controller is the one in
     * front, and top() reads it.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private Application app;

    /**
     * Running the class through JUnitCore lets Robolectric's runner set up the Android environment
     * before run starts; the exit status is 0 only if run finished without failure.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(AppHost.class);
        result.getFailures().forEach(f -> System.out.println("host failed: " + f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        System.out.println("stub server on " + StubServer.ensureStarted().baseUrl());
        // frames are not posted on the looper's clock, so an endless animation does not run the clock away
        ShadowChoreographer.setPaused(true);
        app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        launch(launch);
        printNews();
        System.out.println("started " + top().getClass().getName() + "; commands: screen, tap ID|TEXT, longtap ID|TEXT, seek ID N, type ID TEXT, back, shot FILE.png, start ACTIVITY [k=v ...], broadcast ACTION|URI, example NAME [args], quit");
        // Read as UTF-8 so typed Chinese text reaches the fields intact; the loop ends at end of
        // input or on quit.
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty()) continue;
            if (line.equals("quit")) break;
            // A failing command is printed as an error, and the loop goes on to the next line.
            try {
                System.out.println(command(line));
            } catch (Throwable e) {
                System.out.println("error: " + e);
            }
            printNews();
            System.out.flush();
        }
    }

    /** Log tags whose lines are printed: the ad mediation init, the cold-start trace and the ad SDK's own. */
    private static final String[] LOG_TAGS = {"TTMediationSDK", "AdMediation", "AdnIntegrateInit_", "AdnIntegrateGDTInit_", "dj_Trace",
            "APSDK", "APCore", "APADDebug", "DebugReceiver", "AppLifecycleTracker", "CoreUtils", "AppInitializer", "IreaderApplication"};
    /**
     * How many log entries and toasts have already been looked at, so that each one is printed
     * only once.
     */
    private int logsPrinted;
    private int toastsPrinted;

    /** Prints the log lines of those tags and the toasts shown since the last time. */
    private void printNews() throws Exception {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (ShadowLog.LogItem item : logs.subList(logsPrinted, logs.size())) {
            for (String tag : LOG_TAGS) {
                // Tags are matched by prefix, and the break keeps a line from printing twice when
                // more than one prefix fits.
                if (item.tag.startsWith(tag)) {
                    System.out.println("log " + item.tag + ": " + item.msg);
                    break;
                }
            }
        }
        logsPrinted = logs.size();
        List<Toast> toasts = shadowOf(app).getShownToasts();
        // The toast's text is read from a private field of ShadowToast, reached reflectively.
        Field text = ShadowToast.class.getDeclaredField("text");
        text.setAccessible(true);
        for (Toast t : toasts.subList(toastsPrinted, toasts.size())) {
            System.out.println("toast: " + text.get(Shadow.extract(t)));
        }
        toastsPrinted = toasts.size();
    }

    private String command(String line) throws Exception {
        // Only the first word is split off, so the argument keeps its spaces; type then splits
        // once more so the typed text can contain spaces.
        String[] w = line.split("\\s+", 2);
        String arg = w.length > 1 ? w[1] : "";
        switch (w[0]) {
            case "screen":
                settle();
                return screen();
            case "tap": {
                View v = find(arg, false);
                if (v == null) return "no view " + arg;
                // As a touch would: a view that takes no click passes it to the parent that does.
                while (!v.isClickable() && !v.hasOnClickListeners() && v.getParent() instanceof View
                        && ((View) v.getParent()).hasOnClickListeners()) {
                    v = (View) v.getParent();
                }
                // A disabled view is reported, not clicked.
                if (!v.isEnabled()) return "not tapped, disabled: " + describe(v);
                // Text with a ClickableSpan is treated as a link tap and goes to the first span. A
                // list item with no listener of its own becomes an item click on its list.
                // Anything else gets performClick.
                ClickableSpan[] links = v instanceof TextView && ((TextView) v).getText() instanceof Spanned
                        ? ((Spanned) ((TextView) v).getText()).getSpans(0, ((TextView) v).getText().length(), ClickableSpan.class)
                        : new ClickableSpan[0];
                if (links.length > 0) {
                    links[0].onClick(v);
                } else if (v.getParent() instanceof AdapterView && !v.hasOnClickListeners()) {
                    AdapterView<?> list = (AdapterView<?>) v.getParent();
                    int pos = list.getPositionForView(v);
                    list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
                } else {
                    v.performClick();
                }
                settle();
                return "tapped " + describe(v) + after();
            }
            case "longtap": {
                View v = find(arg, false);
                if (v == null) return "no view " + arg;
                // Moves up, as tap does, to the nearest parent that takes long clicks when the
                // view itself does not.
                while (!v.isLongClickable() && v.getParent() instanceof View && ((View) v.getParent()).isLongClickable()) {
                    v = (View) v.getParent();
                }
                if (!v.isEnabled()) return "not pressed, disabled: " + describe(v);
                v.performLongClick();
                settle();
                return "long-pressed " + describe(v) + after();
            }
            case "seek": {
                String[] p = arg.split("\\s+", 2);
                // Seek bars are matched by id only, never by text.
                View v = find(p[0], true);
                if (!(v instanceof SeekBar)) return "no seek bar " + p[0];
                // as a user's drag: the touch starts, the progress moves from the user, the touch ends
                Method start = AbsSeekBar.class.getDeclaredMethod("onStartTrackingTouch");
                Method move = ProgressBar.class.getDeclaredMethod("setProgressInternal", int.class, boolean.class, boolean.class);
                Method stop = AbsSeekBar.class.getDeclaredMethod("onStopTrackingTouch");
                for (Method m : new Method[]{start, move, stop}) m.setAccessible(true);
                start.invoke(v);
                // The arguments are the progress, from-user true and animate false; a missing or
                // non-numeric N throws, and the loop prints that as an error.
                move.invoke(v, Integer.parseInt(p[1]), true, false);
                stop.invoke(v);
                settle();
                return "moved " + describe(v) + " to " + ((SeekBar) v).getProgress() + after();
            }
            case "type": {
                String[] p = arg.split("\\s+", 2);
                View v = find(p[0], true);
                if (!(v instanceof EditText)) return "no text field " + p[0];
                ((EditText) v).setText(p.length > 1 ? p[1] : "");
                settle();
                return "typed into " + describe(v);
            }
            case "back": {
                // A dialog or popup above the activity gets the key pair on its own window, as in
                // SdkPages.back; otherwise the activity handles back itself.
                View root = topRoot();
                if (root != null && root != top().getWindow().getDecorView()) {
                    root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                    root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                } else {
                    top().onBackPressed();
                }
                settle();
                return "back" + after();
            }
            case "shot":
                settle();
                return shot(arg);
            case "start": {
                // Each word after the class name is a key=value extra put as a string; a word with
                // no = or starting with = is skipped.
                String[] p = arg.split("\\s+");
                Intent intent = new Intent().setClassName(app, p[0]);
                for (int i = 1; i < p.length; i++) {
                    int eq = p[i].indexOf('=');
                    // $FILES in a value stands for the app's files folder (where the shelf keeps its books)
                    if (eq > 0) intent.putExtra(p[i].substring(0, eq), p[i].substring(eq + 1).replace("$FILES", app.getFilesDir().getPath()));
                }
                // Android requires this flag when an activity is started from an application
                // context; settle then picks the intent up and launches it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                app.startActivity(intent);
                settle();
                return "start " + p[0] + after();
            }
            case "broadcast": {
                // An argument containing :// is sent as a view intent carrying that URI; anything
                // else is sent as an action name.
                Intent intent = arg.contains("://") ? new Intent(Intent.ACTION_VIEW, Uri.parse(arg)) : new Intent(arg);
                app.sendBroadcast(intent);
                settle();
                return "broadcast " + arg + after();
            }
            case "example": {
                String[] p = arg.split("\\s+");
                // The first word names the example and the rest, possibly none, are its arguments.
                String[] rest = new String[p.length - 1];
                System.arraycopy(p, 1, rest, 0, rest.length);
                String out = Examples.run(p[0], top(), rest);
                settle();
                return out + after();
            }
            default:
                return "unknown command: " + w[0];
        }
    }

    /** Runs the main looper, letting background work post back, and launches what was started. */
    private void settle() throws Exception {
        // Runs eight rounds, each moving the looper clock 100 ms and sleeping 40 ms of real time,
        // so work on other threads can post back before the next round.
        for (int i = 0; i < 8; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(40);
            Intent next;
            // Intents without a component, such as system screens, cannot be launched here and are
            // answered instead; explicit ones become new activities.
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                if (next.getComponent() == null) {
                    System.out.println("intent sent: " + next);
                    returnFrom(next);
                } else {
                    launch(next);
                }
            }
            while (!stack.isEmpty() && top().isFinishing()) {
                // as Android: the one below comes back before the finished one stops
                ActivityController<? extends Activity> done = stack.remove(stack.size() - 1);
                done.pause();
                if (!stack.isEmpty()) stack.get(stack.size() - 1).restart().resume().visible();
                done.stop().destroy();
            }
        }
    }

    /** A system screen started for result (none runs here) returns at once, as after the user's back. */
    private void returnFrom(Intent sent) {
        try {
            // Delivers RESULT_CANCELED with no data to the activity in front.
            shadowOf(top()).receiveResult(sent, Activity.RESULT_CANCELED, null);
        } catch (RuntimeException notStartedForResult) {
            // a plain startActivity: nothing comes back
        }
    }

    @SuppressWarnings("unchecked")
    private void launch(Intent intent) throws ClassNotFoundException {
        // The named class must be on the classpath; setup below takes the new activity through to
        // resumed and visible.
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // as Android: the new one starts before the old one stops
        ActivityController<? extends Activity> old = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (old != null) old.pause();
        stack.add(Robolectric.buildActivity(cls, intent).setup());
        if (old != null) old.stop();
        System.out.println("activity started: " + cls.getName());
    }

    private String after() {
        return stack.isEmpty() ? "; no activity left" : "; top: " + top().getClass().getSimpleName();
    }

    private Activity top() {
        // Expects at least one activity on the stack; after checks for an empty stack before
        // calling this.
        return stack.get(stack.size() - 1).get();
    }

    @SuppressWarnings("unchecked")
    private List<View> roots() {
        try {
            // WindowManagerGlobal keeps each attached window's root view in mViews, in the order
            // the windows were added; the list is read reflectively and copied.
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Object instance = global.getMethod("getInstance").invoke(null);
            Field f = global.getDeclaredField("mViews");
            f.setAccessible(true);
            List<View> all = new ArrayList<>((List<View>) f.get(instance));
            View decor = top().getWindow().getDecorView();
            List<View> shown = new ArrayList<>();
            // The top activity's window and the windows above it.
            for (View v : all.subList(Math.max(0, all.indexOf(decor)), all.size())) {
                // Hidden windows are left out, but the activity's own decor is always kept; if the
                // decor is not found, indexOf gives -1 and the scan starts from the first window.
                if (v.isShown() || v == decor) shown.add(v);
            }
            return shown;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The topmost window: the top activity's decor, or a dialog, popup or overlay above it. */
    private View topRoot() {
        List<View> r = roots();
        // Last in the list means added last, which this host takes to be the topmost window.
        return r.isEmpty() ? null : r.get(r.size() - 1);
    }

    private String screen() {
        StringBuilder sb = new StringBuilder("activity " + top().getClass().getName());
        for (View root : roots()) {
            // Each window is labelled "activity" when it is the top activity's decor, otherwise by
            // its root view's class name.
            sb.append("\nwindow ").append(root == top().getWindow().getDecorView() ? "activity" : root.getClass().getSimpleName());
            dump(root, sb, 1);
        }
        return sb.toString();
    }

    private void dump(View v, StringBuilder sb, int depth) {
        // A view that is not VISIBLE is skipped together with all its children.
        if (v.getVisibility() != View.VISIBLE) return;
        String d = describe(v);
        // A view with neither id nor text prints nothing and its children stay at its depth, so
        // bare layout containers add no indentation.
        if (!d.isEmpty()) sb.append('\n').append("  ".repeat(depth)).append(d);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), sb, d.isEmpty() ? depth : depth + 1);
        }
    }

    private static String idName(View v) {
        // Absent or non-positive ids have no entry name, and a failed lookup also gives null.
        if (v.getId() == View.NO_ID || v.getId() <= 0) return null;
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    private static String text(View v) {
        // Empty text falls back to the content description, so a view that has only a description
        // can still be found by text.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) return ((TextView) v).getText().toString();
        return v.getContentDescription() == null ? null : v.getContentDescription().toString();
    }

    private static String describe(View v) {
        String id = idName(v), text = text(v);
        // For example, a checked CheckBox with id lg_privacy_checkbox and no text is described as
        // CheckBox #lg_privacy_checkbox [checked].
        if (id == null && text == null) return "";
        StringBuilder sb = new StringBuilder(v.getClass().getSimpleName());
        if (id != null) sb.append(" #").append(id);
        if (text != null) sb.append(" \"").append(text.replace('\n', ' ')).append('"');
        if (v.isSelected()) sb.append(" [selected]");
        if (v instanceof Checkable && ((Checkable) v).isChecked()) sb.append(" [checked]");
        if (!v.isEnabled()) sb.append(" [disabled]");
        return sb.toString();
    }

    /** A view in the topmost window first, by id name, else by its text. */
    private View find(String key, boolean byIdOnly) {
        List<View> r = roots();
        // Windows are tried from the top down, and within each window a match by id wins over a
        // match by text.
        for (int i = r.size() - 1; i >= 0; i--) {
            View v = find(r.get(i), key, true);
            if (v == null && !byIdOnly) v = find(r.get(i), key, false);
            if (v != null) return v;
        }
        return null;
    }

    private View find(View v, String key, boolean byId) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (byId ? key.equals(idName(v)) : key.equals(text(v))) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            // Children are searched last to first, so of two matching siblings the one drawn
            // later, on top, is returned.
            for (int i = g.getChildCount() - 1; i >= 0; i--) {
                View found = find(g.getChildAt(i), key, byId);
                if (found != null) return found;
            }
        }
        return null;
    }

    private String shot(String file) throws Exception {
        View decor = top().getWindow().getDecorView();
        // Sized to the top activity's decor but at least 1 by 1, so a window not yet laid out
        // still gives a bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View root : roots()) {
            int save = canvas.save();
            if (root != decor) {
                // Other windows are centred on the activity: for example, an 800x600 dialog over a
                // 1080x1920 decor is drawn at 140, 660.
                canvas.translate((bitmap.getWidth() - root.getWidth()) / 2f, (bitmap.getHeight() - root.getHeight()) / 2f);
            }
            root.draw(canvas);
            // Restoring undoes the translation before the next window is drawn.
            canvas.restoreToCount(save);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return "saved " + file + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")";
    }
}
