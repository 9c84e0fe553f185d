/*
 * The start command's host (see README, "Start"): does the phone's part under Robolectric and no
 * more. It launches the activity the manifest names as launcher through the launcher intent (the
 * application and the stand-ins come from Device.App), then reads commands line by line and prints
 * what comes back. Like Android it starts the activities and the app's services the app asks for,
 * returns results to the activity that asked when it is in front again, brings back the activity
 * below one that finishes, reports the app's task, draws the screen, answers runtime-permission
 * requests as a person who allows them, and lets the clock run.
 */
package stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.support.v7.widget.SearchView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.android.sdk.bixby.BixbyApi;
import com.samsung.android.sdk.bixby.data.NlgRequestInfo;
import com.samsung.android.sdk.bixby.data.Parameter;
import com.samsung.android.sdk.bixby.data.State;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
@Config(application = Device.App.class)
public class Start {
    /**
     * Printed for an unknown command and for travel with too few words.
     */
    private static final String USAGE = "commands: screen | tap <text or id> | type <id> <text> | back | open <uri>"
            + " | launch | travel <country> <operator> [<operator name>]"
            + " | broadcast <action> [key[:int|:long|:bool]=value ...] | push [key=value ...]"
            + " | assistant <state id> [slot=value ...] | query <content uri> [selection] | wait <seconds>"
            + " | shot <file.png> | quit";

    /** java stub.Start [commands file]: runs the host as a Robolectric test; exit code 1 if the app crashed. */
    public static void main(String[] args) {
        // The file name goes to the test through a system property, since JUnitCore creates the
        // test instance itself.
        if (args.length > 0) {
            System.setProperty("start.input", args[0]);
        }
        // Running Start as a JUnit class gives it the Robolectric environment and Device.App; any
        // failure, such as an exception from the app, is printed and makes the exit code 1.
        Result result = new JUnitCore().run(Start.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws IOException {
        String file = System.getProperty("start.input");
        // Kept before the redirect below, so only the host's own report reaches the real stdout.
        PrintStream out = System.out;
        System.setOut(System.err); // what the app itself prints goes to stderr
        run(new BufferedReader(file != null ? new FileReader(file) : new InputStreamReader(System.in)), out);
    }

    /**
     * One activity on the host's stack: its controller, the activity that started it for a result,
     * with the request code and intent, and its lifecycle state as the host drove it. resumed and
     * stopped let pause, resume and remove skip calls that would repeat a state.
     */
    private static class Rec {
        ActivityController<? extends Activity> controller;
        Activity activity, caller;
        int requestCode;
        Intent request;
        boolean resumed, stopped;
        final List<Runnable> results = new ArrayList<>(); // for this activity when it is in front again
    }

    private PrintStream out;
    private Application app;
    /**
     * The app's one task: the bottom activity at index 0, the front at the end.
     */
    private final List<Rec> stack = new ArrayList<>();
    /**
     * Decor views of activities started here, compared by identity; windows() uses it to tell
     * activity windows from dialogs and popups.
     */
    private final Set<View> decors = Collections.newSetFromMap(new IdentityHashMap<>());
    /**
     * Permission requests already answered, by identity, since the shadow keeps returning the
     * latest request.
     */
    private final Set<Object> answered = Collections.newSetFromMap(new IdentityHashMap<>());
    /**
     * Running services of the app by class name; a later start of the same class goes to the same
     * controller.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * Last printed text per notification tag plus id, so an unchanged notification is not printed
     * again.
     */
    private final Map<String, String> notes = new HashMap<>();
    private Activity front;
    /**
     * toasts, answers and prompts count entries already printed from lists that only grow; startId
     * numbers start commands from 1; rule numbers assistant states.
     */
    private int toasts, answers, prompts, startId, rule;
    /**
     * Set when the no-screen line is printed, so it prints once; each new activity clears it.
     */
    private boolean ended;
    private Bitmap frame;
    /**
     * Uptime of the last frame() call; -1 makes the first pass of settle draw at once.
     */
    private long lastFrame = -1;

    public void run(BufferedReader in, PrintStream out) throws IOException {
        this.out = out;
        app = RuntimeEnvironment.getApplication();
        // The launcher intent has no caller and request code -1, so no result goes back from it.
        start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), null, -1);
        // Runs the app until it rests after launch, including tasks due within the 3 s window,
        // such as a splash.
        settle(0);
        for (String line; (line = in.readLine()) != null; ) {
            line = line.trim();
            // Blank lines and lines starting with # are neither echoed nor run.
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            out.println("> " + line);
            if (line.equals("quit")) {
                break;
            }
            long waitMs = command(line);
            // screen and shot return -1 and leave the clock and the app untouched.
            if (waitMs >= 0) {
                settle(waitMs);
            }
        }
    }

    /**
     * Runs one command; returns how long the clock runs on afterwards, in milliseconds, or -1 when
     * the phone was only looked at.
     */
    private long command(String line) throws IOException {
        // The command word and the rest of the line, kept whole for commands that split it
        // further.
        String[] w = line.split("\\s+", 2);
        String arg = w.length > 1 ? w[1] : "";
        switch (w[0]) {
            case "screen": screen(); return -1;
            case "tap": tap(arg); break;
            // The first word is the id and the remainder, which may hold spaces, the text; with no
            // remainder the text is empty.
            case "type": type(arg.split("\\s+", 2)[0], arg.contains(" ") ? arg.split("\\s+", 2)[1] : ""); break;
            case "back": back(); break;
            // A browsable VIEW intent in a new task, with no caller, so no result comes back.
            case "open": start(new Intent(Intent.ACTION_VIEW, Uri.parse(arg)).addCategory(Intent.CATEGORY_BROWSABLE)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), null, -1); break;
            case "launch": launch(); break;
            case "travel": travel(arg.split("\\s+", 3)); break;
            case "broadcast": broadcast(arg); break;
            case "push": push(arg); break;
            case "assistant": assistant(arg); break;
            case "query": query(arg); break;
            // wait 1.5 returns 1500, which settle then runs the clock for.
            case "wait": return (long) (Double.parseDouble(arg) * 1000);
            case "shot": shot(arg); return -1;
            // An unknown command prints the usage and still settles with 0.
            default: out.println(USAGE);
        }
        return 0;
    }

    // ---- what the phone does between commands

    /**
     * Runs the app until it rests: due tasks, activity and service starts, finishes and results,
     * permission answers, the app's background threads, frames of the screen. The clock moves on
     * for waitMs, and then to each next scheduled task due within 3 s of that or of the latest
     * screen's coming to the front, so that a splash of 3 s passes, and a command can still act on
     * what shows longer. A last frame is drawn when the screen has changed, and what it sets going
     * runs on.
     */
    private void settle(long waitMs) {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // end is when the asked wait is over; cap lies 3 s past it. Example: waitMs 0 at uptime
        // 1000 gives end 1000 and cap 4000, so a task due at 3000 runs, while one due at 5000
        // waits unless a new front activity moves cap.
        long end = SystemClock.uptimeMillis() + waitMs, cap = end + 3000;
        for (Activity seen = front; ; ) {
            drain();
            long now = SystemClock.uptimeMillis();
            // A new front activity moves the cap to 3 s from now, never lower than it was.
            if (front != seen) {
                seen = front;
                cap = Math.max(cap, now + 3000);
            }
            // Draws at most once per 100 ms of simulated time while the loop runs.
            if (now - lastFrame >= 100) {
                frame();
            }
            long next = main.getNextScheduledTaskTime().toMillis();
            // 0 means no task is queued; a due time in the past is run now.
            next = next == 0 ? Long.MAX_VALUE : Math.max(next, now);
            long target;
            // The choice runs in order: the next task when due within cap; else the clock on to
            // end; else one more frame when one is drawn, and the loop again; else the app rests.
            if (next <= cap) {
                target = next;
            } else if (now < end) {
                target = end;
            } else if (now != lastFrame && frame()) {
                continue;
            } else {
                break;
            }
            // Moves the simulated clock forward, running each task due up to target.
            main.idleFor(target - now, TimeUnit.MILLISECONDS);
        }
    }

    private void drain() {
        // A 60 s bound in real time, so a drain always ends even when the app keeps changing.
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(60);
        // A quiet pass has no change and no busy thread; three in a row end the drain, with a
        // short real sleep between them so background threads can post their results.
        for (int quiet = 0; quiet < 3 && System.nanoTime() < deadline; ) {
            boolean changed = !shadowOf(Looper.getMainLooper()).isIdle();
            shadowOf(Looper.getMainLooper()).idle();
            // Repeated because an activity started here can start more in its own lifecycle calls.
            while (starts()) {
                changed = true;
            }
            // The non-short-circuit | runs permissions, finishes and services on every pass.
            changed |= permissions() | finishes() | services();
            // Every pass reports, so a new front activity, toast or notification prints as soon as
            // it appears.
            report();
            boolean busy = busy();
            quiet = changed || busy ? 0 : quiet + 1;
            if (!changed) {
                try {
                    Thread.sleep(busy ? 1 : 2);
                } catch (InterruptedException e) {
                    // An interrupt ends the drain early.
                    return;
                }
            }
        }
    }

    /** Whether a thread is running the app's or a stand-in's code (a request in flight, a task). */
    private static boolean busy() {
        for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            // Only RUNNABLE threads other than the host's own count.
            if (t.getKey() == Thread.currentThread() || t.getKey().getState() != Thread.State.RUNNABLE) {
                continue;
            }
            for (StackTraceElement frame : t.getValue()) {
                String c = frame.getClassName();
                // A frame from any of these package prefixes, anywhere in the thread's stack,
                // counts.
                if (c.startsWith("com.samsung.") || c.startsWith("com.sec.") || c.startsWith("stub.")) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean starts() {
        // Collected first and then started in the order the app asked, since start() can queue
        // further intents.
        List<ShadowActivity.IntentForResult> started = new ArrayList<>();
        for (ShadowActivity.IntentForResult s; (s = shadowOf(app).getNextStartedActivityForResult()) != null; ) {
            started.add(0, s); // Robolectric hands out the latest first
        }
        for (ShadowActivity.IntentForResult s : started) {
            // caller() removes the recorded asking activity, so each intent's caller is used once;
            // it is null for an intent not started for a result.
            start(s.intent, InstrumentationWithCallerShadow.caller(s.intent), s.requestCode);
        }
        return !started.isEmpty();
    }

    private void start(Intent intent, Activity caller, int requestCode) {
        ComponentName cn = intent.getComponent();
        // An implicit intent is resolved through the package manager; when nothing matches, cn
        // stays null and the lookup below fails into the no-app branch.
        if (cn == null) {
            ResolveInfo ri = app.getPackageManager().resolveActivity(intent, 0);
            cn = ri == null ? null : new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
        }
        Class<? extends Activity> type = null;
        try {
            // A class that can't be loaded or isn't an Activity is treated as an app not on this
            // phone.
            type = Class.forName(cn.getClassName()).asSubclass(Activity.class);
        } catch (Exception | LinkageError e) {
            out.println("intent (no app here): " + intent.toUri(0));
            if (caller != null) {
                // No Rec is made here, so the asking activity gets RESULT_CANCELED with no data at
                // once rather than on its next resume.
                shadowOf(caller).receiveResult(intent, Activity.RESULT_CANCELED, null);
            }
            return;
        }
        // request keeps the intent as the app sent it, and the result is delivered against it; the
        // activity itself gets a copy carrying the resolved component.
        Intent request = intent;
        intent = new Intent(intent).setComponent(cn);
        // The launch mode stays standard when the activity has no manifest entry.
        int flags = intent.getFlags(), mode = ActivityInfo.LAUNCH_MULTIPLE;
        try {
            mode = app.getPackageManager().getActivityInfo(cn, 0).launchMode;
        } catch (Exception e) {
            // not in a manifest: standard
        }
        // CLEAR_TASK removes every activity, top first, without resuming any below.
        if ((flags & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) {
                remove(stack.get(stack.size() - 1), false);
            }
        }
        Rec same = null;
        // Ends with the highest activity of the same class on the stack.
        for (Rec r : stack) {
            same = r.activity.getClass() == type ? r : same;
        }
        boolean singleTop = mode == ActivityInfo.LAUNCH_SINGLE_TOP || (flags & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
        // The existing instance is reused when it is on top and single-top applies, when its mode
        // is singleTask or above (singleTask is 2, singleInstance 3), or with CLEAR_TOP; the
        // activities above it go first, and it gets onNewIntent between pause and resume.
        if (same != null && (same == top() && singleTop || mode >= ActivityInfo.LAUNCH_SINGLE_TASK
                || (flags & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0)) {
            while (top() != same) {
                // Each removal resumes the activity below, so ones between briefly resume before
                // they too are removed.
                remove(top(), true);
            }
            pause(same);
            same.controller.newIntent(intent);
            resume(same);
            return;
        }
        Rec below = top();
        if (below != null) {
            pause(below);
        }
        Rec r = new Rec();
        r.caller = caller;
        r.requestCode = requestCode;
        r.request = request;
        r.controller = Robolectric.buildActivity(type, intent).create();
        r.activity = r.controller.get();
        stack.add(r);
        // The app has a screen again, so the no-screen line can print once more later.
        ended = false;
        // Such a Rec stays on the stack marked stopped, and finishes() removes it on its next pass
        // without a second stop.
        if (r.activity.isFinishing()) { // finished in onCreate: never started
            r.stopped = true;
            return;
        }
        // Takes the new activity to resumed and visible, with the top-resumed state of the front
        // activity.
        r.controller.start().postCreate(null).resume().visible().topActivityResumed(true);
        r.resumed = true;
        decors.add(r.activity.getWindow().getDecorView());
        // The activity below keeps running behind a floating window or a translucent theme, where
        // it shows through; otherwise it is stopped.
        if (below != null && !r.activity.getWindow().isFloating() && !translucent(r.activity)) {
            below.controller.stop();
            below.stopped = true;
        }
        // Prints the new front activity at once.
        report();
    }

    private static boolean translucent(Activity a) {
        // Reads windowIsTranslucent from the activity's theme; false when unset.
        TypedArray t = a.getTheme().obtainStyledAttributes(new int[] {android.R.attr.windowIsTranslucent});
        boolean translucent = t.getBoolean(0, false);
        t.recycle();
        return translucent;
    }

    private Rec top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    private boolean finishes() {
        boolean changed = false;
        // Top first, so a finished activity's result is queued for its caller before that caller
        // is brought back.
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (i < stack.size() && stack.get(i).activity.isFinishing()) {
                remove(stack.get(i), true);
                changed = true;
            }
        }
        // Reported once, and not while a queued start would bring a screen back.
        if (stack.isEmpty() && !ended && shadowOf(app).peekNextStartedActivityForResult() == null) {
            ended = true;
            out.println("(the app has no screen left)");
        }
        return changed;
    }

    /**
     * An activity goes: paused, its result kept for its caller, the one below back to the front,
     * stopped, destroyed.
     */
    private void remove(Rec r, boolean bringBack) {
        // Read before the Rec leaves the stack, since top() changes after.
        boolean wasTop = r == top();
        pause(r);
        stack.remove(r);
        int code = shadowOf(r.activity).getResultCode();
        Intent data = shadowOf(r.activity).getResultIntent();
        // Every remaining Rec whose activity asked gets the result queued; it runs when that
        // activity next resumes.
        for (Rec caller : stack) {
            if (caller.activity == r.caller) { // as Android does: to the fragment that asked, if one did
                caller.results.add(() -> shadowOf(caller.activity).receiveResult(r.request, code, data));
            }
        }
        if (wasTop && bringBack && top() != null && !top().activity.isFinishing()) { // a finishing one is not resumed
            resume(top());
        }
        // An activity already stopped, behind an opaque one or finished in onCreate, is not
        // stopped again.
        if (!r.stopped) {
            r.controller.stop();
        }
        r.controller.destroy();
    }

    private void pause(Rec r) {
        // Pause is sent only to a resumed activity, so it is never sent twice.
        if (r.resumed) {
            r.controller.pause();
            r.resumed = false;
        }
    }

    private void resume(Rec r) {
        if (r.stopped) {
            // A stopped activity restarts first, running onRestart and onStart before its results
            // and onResume.
            r.controller.restart();
            r.stopped = false;
        }
        if (!r.resumed) {
            for (Runnable result : r.results) {
                result.run(); // before onResume, as on a phone
            }
            r.results.clear();
            r.controller.resume();
            r.resumed = true;
        }
    }

    private boolean permissions() {
        // Answers at most one new request per pass and reports a change, so drain loops and picks
        // up the next.
        for (Rec r : new ArrayList<>(stack)) {
            ShadowActivity.PermissionsRequest p = shadowOf(r.activity).getLastRequestedPermission();
            // answered stops a request from being granted again, since the shadow keeps returning
            // the latest one.
            if (p != null && answered.add(p)) {
                shadowOf(app).grantPermissions(p.requestedPermissions);
                out.println("permission request " + String.join(", ", p.requestedPermissions) + ": allowed");
                // A new int array holds zeros, and PERMISSION_GRANTED is 0, so every permission
                // reads as granted.
                r.activity.onRequestPermissionsResult(p.requestCode, p.requestedPermissions, new int[p.requestedPermissions.length]);
                return true;
            }
        }
        return false;
    }

    /** Runs the services the app starts in its own package; outside apps' services are their stand-ins. */
    private boolean services() {
        boolean changed = false;
        // Started services with no component or from another package are taken off the queue and
        // skipped.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            ComponentName cn = i.getComponent();
            if (cn == null || !cn.getPackageName().equals(app.getPackageName())) {
                continue;
            }
            // A running service gets the next start command on the same instance; an unknown class
            // is created first.
            ServiceController<? extends Service> service = services.get(cn.getClassName());
            try {
                if (service == null) {
                    service = Robolectric.buildService(Class.forName(cn.getClassName()).asSubclass(Service.class), i).create();
                    services.put(cn.getClassName(), service);
                }
            } catch (ClassNotFoundException e) {
                out.println("service not found: " + cn.getClassName());
                continue;
            }
            // startId counts up across all services, from 1.
            service.withIntent(i).startCommand(0, ++startId);
            changed = true;
        }
        // A stopService for a service running here destroys it; others are ignored.
        for (Intent i; (i = shadowOf(app).getNextStoppedService()) != null; ) {
            if (i.getComponent() != null && services.containsKey(i.getComponent().getClassName())) {
                services.remove(i.getComponent().getClassName()).destroy();
            }
        }
        // A copy of the keys, since entries are removed inside the loop.
        for (String name : new ArrayList<>(services.keySet())) {
            // A service that called stopSelf is destroyed here and counts as a change.
            if (shadowOf(services.get(name).get()).isStoppedBySelf()) {
                services.remove(name).destroy();
                changed = true;
            }
        }
        return changed;
    }

    /**
     * Prints what the phone shows by itself: the front activity, toasts, notifications, assistant
     * answers. The app's task, with its bottom and front activities, is what the phone reports of it.
     */
    private void report() {
        // Prints the arrow line once per change of front activity.
        if (top() != null && top().activity != front) {
            front = top().activity;
            out.println("-> " + front.getClass().getName());
        }
        List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<>();
        if (top() != null) {
            ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
            // The task lists the bottom activity as base, the front as top and the stack size; an
            // empty stack reports no task.
            task.baseActivity = stack.get(0).activity.getComponentName();
            task.topActivity = top().activity.getComponentName();
            task.numActivities = stack.size();
            tasks.add(task);
        }
        shadowOf(app.getSystemService(ActivityManager.class)).setTasks(tasks);
        List<Toast> shown = shadowOf(app).getShownToasts();
        // toasts counts those already printed, so only new ones print.
        for (; toasts < shown.size(); toasts++) {
            View view = shown.get(toasts).getView();
            View message = view == null ? null : view.findViewById(android.R.id.message);
            message = message == null ? view : message; // a toast whose own view is the text
            out.println("toast: " + (message instanceof TextView ? ((TextView) message).getText() : ""));
        }
        for (StatusBarNotification n : app.getSystemService(NotificationManager.class).getActiveNotifications()) {
            String text = note(n);
            // Printed when the key is new or its title and text changed; put returns the previous
            // text, null the first time.
            if (!text.equals(notes.put(n.getTag() + n.getId(), text))) {
                out.println(text);
            }
        }
        // Only the assistant responses and speech requests added since the last report print,
        // counted by answers and prompts.
        List<BixbyApi.ResponseResults> responses = BixbyApi.createInstance(app, null).responses;
        for (; answers < responses.size(); answers++) {
            out.println("assistant got: " + responses.get(answers));
        }
        List<NlgRequestInfo> nlg = BixbyApi.createInstance(app, null).nlgRequests;
        for (; prompts < nlg.size(); prompts++) {
            out.println("assistant asked to say: " + nlg.get(prompts));
        }
    }

    private static String note(StatusBarNotification n) {
        // A missing title or text prints as null.
        android.os.Bundle extras = n.getNotification().extras;
        return "notification " + n.getId() + ": " + extras.getCharSequence("android.title") + " | "
                + extras.getCharSequence("android.text");
    }

    // ---- the screen

    /** The activity's window and the dialogs and popups over it, bottom first. */
    private List<View> windows(Activity a) {
        List<View> windows = new ArrayList<>();
        windows.add(a.getWindow().getDecorView());
        // A window belongs to the activity when its context unwraps to it; activity decors in
        // decors and windows not shown are left out.
        for (View v : WindowManagerGlobal.getInstance().getWindowViews()) {
            Context c = v.getContext();
            // Unwraps ContextWrapper layers until an Activity or a plain base context.
            while (c instanceof ContextWrapper && !(c instanceof Activity)) {
                c = ((ContextWrapper) c).getBaseContext();
            }
            if (c == a && !decors.contains(v) && v.isShown()) {
                windows.add(v);
            }
        }
        return windows;
    }

    private void screen() {
        if (top() == null) {
            out.println("(no screen)");
            return;
        }
        out.println("activity " + top().activity.getClass().getName());
        List<View> windows = windows(top().activity);
        for (View w : windows) {
            // The activity's own window prints without a header line; every other window gets one.
            if (w != windows.get(0)) {
                out.println("window " + w.getClass().getSimpleName());
            }
            dump(w, "  ");
        }
        for (StatusBarNotification n : app.getSystemService(NotificationManager.class).getActiveNotifications()) {
            out.println(note(n));
        }
    }

    private boolean shown(View v) {
        int[] xy = new int[2];
        // A view counts as shown when visible, with a size, and overlapping the screen's width;
        // only the horizontal position is checked. Example: with a width of 1080, a pager page at
        // x 1080 is not shown.
        v.getLocationOnScreen(xy);
        int width = app.getResources().getDisplayMetrics().widthPixels;
        return v.getVisibility() == View.VISIBLE && v.getWidth() > 0 && v.getHeight() > 0
                && xy[0] < width && xy[0] + v.getWidth() > 0;
    }

    private void dump(View v, String indent) {
        // A view not shown hides its whole subtree.
        if (!shown(v)) {
            return;
        }
        String line = describe(v);
        // Only a described view indents its children; a plain container passes the indent on.
        if (line != null) {
            out.println(indent + line);
            indent += "  ";
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                dump(((ViewGroup) v).getChildAt(i), indent);
            }
        }
    }

    /** class, #id, "text", states; null for a plain container. */
    private String describe(View v) {
        String id = idName(v);
        // Text for a TextView, the content description for any other view.
        CharSequence text = v instanceof TextView ? ((TextView) v).getText() : v.getContentDescription();
        // An empty text field shows its hint instead, marked as a hint.
        if (v instanceof TextView && (text == null || text.length() == 0) && ((TextView) v).getHint() != null) {
            text = "hint: " + ((TextView) v).getHint();
        }
        // A ViewGroup prints only when clickable or checkable; any other view when it has an id,
        // text, or is clickable.
        boolean plain = v instanceof ViewGroup ? !v.isClickable() && !(v instanceof Checkable)
                : id == null && (text == null || text.length() == 0) && !v.isClickable();
        if (plain) {
            return null;
        }
        StringBuilder b = new StringBuilder(v.getClass().getSimpleName());
        if (id != null) {
            b.append(" #").append(id);
        }
        if (text != null && text.length() > 0) {
            // Newlines print as backslash-n, so each view stays on one line.
            b.append(" \"").append(text.toString().replace("\n", "\\n")).append('"');
        }
        if (v instanceof Checkable) {
            b.append(((Checkable) v).isChecked() ? " [checked]" : " [unchecked]");
        }
        if (v.isSelected()) {
            b.append(" [selected]");
        }
        if (!v.isEnabled()) {
            b.append(" [disabled]");
        }
        return b.toString();
    }

    private static String idName(View v) {
        try {
            // NO_ID, or an id with no resource name, which throws a RuntimeException, gives null.
            return v.getId() == View.NO_ID ? null : v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    private View find(String key) {
        if (top() == null) {
            return null;
        }
        List<View> windows = windows(top().activity);
        // Windows are searched topmost first, so a dialog's view wins over one under it.
        for (int i = windows.size() - 1; i >= 0; i--) {
            View hit = find(windows.get(i), key);
            if (hit != null) {
                return hit;
            }
        }
        // not in sight: as a person does, scroll the lists a page at a time, down, then up
        for (int i = windows.size() - 1; i >= 0; i--) {
            List<AbsListView> lists = new ArrayList<>();
            lists(windows.get(i), lists);
            for (AbsListView list : lists) {
                // direction 1 then -1: down to the end, then up to the start, one list height per
                // step, checking after each.
                for (int direction = 1; direction >= -1; direction -= 2) {
                    while (list.canScrollVertically(direction)) {
                        list.scrollListBy(direction * list.getHeight());
                        View hit = find(list, key);
                        if (hit != null) {
                            return hit;
                        }
                    }
                }
            }
        }
        return null;
    }

    private void lists(View v, List<AbsListView> lists) {
        // Only shown lists inside shown parents are collected.
        if (v instanceof AbsListView && shown(v)) {
            lists.add((AbsListView) v);
        }
        for (int i = 0; v instanceof ViewGroup && shown(v) && i < ((ViewGroup) v).getChildCount(); i++) {
            lists(((ViewGroup) v).getChildAt(i), lists);
        }
    }

    private View find(View v, String key) {
        if (!shown(v)) {
            return null;
        }
        CharSequence text = v instanceof TextView ? ((TextView) v).getText() : v.getContentDescription();
        // A key matches an id name exactly, or a text or content description ignoring case and
        // outer spaces.
        if (key.equals(idName(v)) || (text != null && key.equalsIgnoreCase(text.toString().trim()))) {
            return v;
        }
        // Depth first; the first match wins.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View hit = find(((ViewGroup) v).getChildAt(i), key);
            if (hit != null) {
                return hit;
            }
        }
        return null;
    }

    // ---- commands

    private void tap(String key) {
        View v = find(key);
        // Walks from the found view up through its parents to whatever takes the tap; with no view
        // the walk is skipped.
        for (View c = v; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
            // A disabled view or ancestor blocks the tap.
            if (!c.isEnabled()) {
                out.println("(disabled: " + key + ")");
                return;
            }
            if (c.getParent() instanceof AdapterView && !c.hasOnClickListeners()) { // a row with its own listener takes the tap
                AdapterView<?> list = (AdapterView<?>) c.getParent();
                // The row's position comes from its list, and the tap goes in as an item click
                // with that position and its item id.
                int position = list.getPositionForView(c);
                list.performItemClick(c, position, list.getItemIdAtPosition(position));
                return;
            }
            // The first clickable view or one with a click listener up the chain takes the tap.
            if (c.isClickable() || c.hasOnClickListeners()) {
                c.performClick();
                return;
            }
        }
        if (v != null && touch(v)) { // lands on what lies under the finger, such as a page the view shows
            return;
        }
        // With nothing on screen taking the tap, the key is matched against notification titles
        // and texts.
        for (StatusBarNotification n : app.getSystemService(NotificationManager.class).getActiveNotifications()) {
            android.os.Bundle extras = n.getNotification().extras;
            if (key.equalsIgnoreCase(String.valueOf(extras.getCharSequence("android.title")))
                    || key.equalsIgnoreCase(String.valueOf(extras.getCharSequence("android.text")))) {
                try {
                    // A notification with no content intent, or one that can't be sent, lands in
                    // the catch.
                    n.getNotification().contentIntent.send();
                } catch (Exception e) {
                    out.println("(the notification does nothing)");
                }
                // Auto-cancel notifications are removed after the tap.
                if ((n.getNotification().flags & android.app.Notification.FLAG_AUTO_CANCEL) != 0) {
                    app.getSystemService(NotificationManager.class).cancel(n.getTag(), n.getId());
                }
                return;
            }
        }
        // Tells a key found on no view apart from a view that took no tap.
        out.println(v == null ? "(nothing on the screen is " + key + ")" : "(nothing happens)");
    }

    /** A finger's tap at the middle of the view: down and up, through its window from the top. */
    private static boolean touch(View v) {
        int[] xy = new int[2];
        // Coordinates within the window, since the events go in at that window's root view.
        v.getLocationInWindow(xy);
        float x = xy[0] + v.getWidth() / 2f, y = xy[1] + v.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        // The up follows the down by 50 ms.
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        // Returns whether the down was handled; the up is sent either way.
        boolean handled = v.getRootView().dispatchTouchEvent(down);
        v.getRootView().dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        return handled;
    }

    private void type(String id, String text) {
        View v = find(id);
        // A SearchView gets the text as its query and submits it.
        if (v instanceof SearchView) {
            ((SearchView) v).setQuery(text, true);
        } else if (v instanceof TextView) {
            TextView field = (TextView) v;
            // Focus, then text, then the field's own IME action, so an editor-action listener sees
            // a submission.
            field.requestFocus();
            field.setText(text);
            // imeOptions masked to its action part; with no action set this is
            // IME_ACTION_UNSPECIFIED, 0.
            field.onEditorAction(field.getImeOptions() & EditorInfo.IME_MASK_ACTION);
        } else {
            out.println("(no text field " + id + ")");
        }
    }

    private void back() {
        // The topmost showing dialog in the front activity's windows takes the back key first.
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing() && windows(top().activity).contains(dialogs.get(i).getWindow().getDecorView())) {
                dialogs.get(i).onBackPressed();
                return;
            }
        }
        // the back key, down and up: the activity's onKeyDown/onKeyUp (by default onBackPressed)
        top().activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        top().activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** The launcher's icon: the app starts anew when it has no screen; else its task is in front already. */
    private void launch() {
        // Starts from the launcher intent only when no activity is left.
        if (stack.isEmpty()) {
            start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), null, -1);
        } else {
            out.println("(the app is in front already)");
        }
    }

    /** The phone is now on a network of that country, and the system tells of the new network name. */
    private void travel(String[] w) {
        // Country and operator are needed; the operator name, which may hold spaces, defaults to
        // the operator numeric.
        if (w.length < 2) {
            out.println(USAGE);
            return;
        }
        String name = w.length > 2 ? w[2] : w[1];
        Device.travel(w[0], w[1], name);
        // The broadcast carries the name under plmn.
        app.sendBroadcast(new Intent("android.provider.Telephony.SPN_STRINGS_UPDATED").putExtra("plmn", name));
    }

    /**
     * key=value pairs; a value in double quotes may hold spaces, and the quotes are stripped.
     * Example: a=1 b="x y" gives a to 1 and b to x y.
     */
    private static final Pattern PAIR = Pattern.compile("([^\\s=]+)=(\"[^\"]*\"|\\S*)");

    private static Map<String, String> pairs(String s) {
        // A LinkedHashMap keeps the pairs in input order; a repeated key keeps its first place
        // with the last value.
        Map<String, String> pairs = new LinkedHashMap<>();
        Matcher m = PAIR.matcher(s);
        while (m.find()) {
            pairs.put(m.group(1), m.group(2).replaceAll("^\"|\"$", ""));
        }
        return pairs;
    }

    private void broadcast(String arg) {
        String[] w = arg.split("\\s+", 2);
        Intent intent = new Intent(w[0]);
        for (Map.Entry<String, String> e : pairs(w.length > 1 ? w[1] : "").entrySet()) {
            // A key may end in :int, :long or :bool; a value that doesn't parse as the number
            // throws out of the command.
            String[] key = e.getKey().split(":");
            String type = key.length > 1 ? key[1] : "";
            if (type.equals("int")) {
                intent.putExtra(key[0], Integer.parseInt(e.getValue()));
            } else if (type.equals("long")) {
                intent.putExtra(key[0], Long.parseLong(e.getValue()));
            } else if (type.equals("bool")) {
                // parseBoolean gives true only for true in any case, false for anything else.
                intent.putExtra(key[0], Boolean.parseBoolean(e.getValue()));
            } else {
                // No type or any other type makes a string extra.
                intent.putExtra(key[0], e.getValue());
            }
        }
        app.sendBroadcast(intent);
    }

    private void push(String arg) {
        // The pairs become one JSON object of strings: type=offer gives {"type":"offer"}.
        String msg = new JSONObject(pairs(arg)).toString();
        // deliver gives false when the app has not registered with the push client.
        if (!Device.push.deliver(app.getPackageName(), msg)) {
            out.println("(the app is not registered with the push client)");
        }
    }

    private void assistant(String arg) {
        // The assistant API's own check decides; it is off unless the start option in the message
        // turned it on.
        if (!BixbyApi.isBixbySupported()) {
            out.println("(the voice assistant is off: start with --assistant)");
            return;
        }
        String[] w = arg.split("\\s+", 2);
        List<Parameter> slots = new ArrayList<>();
        for (Map.Entry<String, String> e : pairs(w.length > 1 ? w[1] : "").entrySet()) {
            slots.add(new Parameter(e.getKey(), e.getValue()));
        }
        // Each state gets a new rule id (rule1, rule2 and so on); the first word is the state id,
        // the pairs its parameters.
        State state = new State("rule" + ++rule, 1, app.getPackageName(), w[0], true, false, slots);
        if (!BixbyApi.createInstance(app, null).deliverState(state)) {
            out.println("(no screen takes the assistant's state)");
        }
    }

    private void query(String arg) {
        String[] w = arg.split("\\s+", 2);
        // The rest of the line is the selection, with no arguments, projection or sort order;
        // try-with-resources closes the cursor.
        try (Cursor c = app.getContentResolver().query(Uri.parse(w[0]), null, w.length > 1 ? w[1] : null, null, null)) {
            if (c == null) {
                out.println("(no cursor)");
                return;
            }
            out.println(String.join(" | ", c.getColumnNames()));
            while (c.moveToNext()) {
                StringBuilder row = new StringBuilder();
                for (int i = 0; i < c.getColumnCount(); i++) {
                    // Blob columns print as <blob>, others as their string form.
                    row.append(i > 0 ? " | " : "").append(c.getType(i) == Cursor.FIELD_TYPE_BLOB ? "<blob>" : c.getString(i));
                }
                out.println(row);
            }
            out.println("(" + c.getCount() + " rows)");
        }
    }

    /**
     * Draws the front activity's windows that changed, as the phone's frames do, so that a scroll or
     * a page turn runs on and ends. Returns whether one was drawn.
     */
    private boolean frame() {
        // Set first, so settle knows when the last attempt was, drawn or not.
        lastFrame = SystemClock.uptimeMillis();
        boolean drawn = false;
        for (View w : top() == null ? Collections.<View>emptyList() : windows(top().activity)) {
            // Only dirty windows with a size are drawn, so an unchanged screen draws nothing and
            // frame() returns false.
            if (w.isDirty() && w.getWidth() > 0 && w.getHeight() > 0) {
                // One screen-sized bitmap is made on first use and reused as the target of every
                // frame.
                if (frame == null) {
                    android.util.DisplayMetrics screen = app.getResources().getDisplayMetrics();
                    frame = Bitmap.createBitmap(screen.widthPixels, screen.heightPixels, Bitmap.Config.ARGB_8888);
                }
                // Drawing runs the views' draw passes, which also run scroll computation, so a
                // fling or page turn moves on.
                w.draw(new Canvas(frame));
                drawn = true;
            }
        }
        return drawn;
    }

    /** Draws the visible activities (the front one and those under a translucent one) and their windows. */
    private void shot(String file) throws IOException {
        // From the top down, an activity is included while the one below it is not stopped.
        // Example: A stopped, B running, C translucent gives first 1, drawing B and then C.
        int first = stack.size() - 1;
        while (first > 0 && !stack.get(first - 1).stopped) {
            first--;
        }
        // The image takes its size from the front activity's decor view.
        View screen = top().activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (Rec r : stack.subList(first, stack.size())) {
            for (View w : windows(r.activity)) {
                if (w.getLayoutParams() instanceof WindowManager.LayoutParams) {
                    WindowManager.LayoutParams lp = (WindowManager.LayoutParams) w.getLayoutParams();
                    // A dimming window darkens everything drawn so far: dimAmount 0.6 gives black
                    // at alpha 153.
                    if ((lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                        canvas.drawColor((int) (lp.dimAmount * 255) << 24);
                    }
                }
                int[] xy = new int[2];
                w.getLocationOnScreen(xy);
                // A window reported at 0,0 is centered: 800x400 on 1080x1920 goes to 140,760; a
                // full-screen window stays at 0,0.
                if (xy[0] == 0 && xy[1] == 0) {
                    xy[0] = (screen.getWidth() - w.getWidth()) / 2;
                    xy[1] = (screen.getHeight() - w.getHeight()) / 2;
                }
                // save and restore keep each window's translation from reaching the next.
                canvas.save();
                canvas.translate(xy[0], xy[1]);
                w.draw(canvas);
                canvas.restore();
            }
        }
        try (OutputStream f = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, f);
        }
        out.println("wrote " + file + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
    }
}
