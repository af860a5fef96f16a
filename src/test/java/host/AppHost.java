package host;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command's host (not a test; excluded from `mvn test`): Robolectric plays Android. It creates the
 * application, starts the launcher (or -Dstart.activity with -Dstart.extras=k=v;k=v, or -Dstart.uri as a VIEW
 * intent), follows every activity the app starts, carries out -Dstart.steps (separated by '|'):
 * click:ID_NAME, click:"TEXT", type:ID_NAME=TEXT, menu:ID_NAME, back, wait:SECONDS;
 * after each step it prints the foreground activity and its visible texts, and at the end writes a PNG.
 * Unless -Dapilist.url points the app at a running server, it starts the stub server (stubs/) in this process.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();

    /** The stub server is up before the application is created (the app's SDKs reach their servers from onCreate). */
    @org.junit.BeforeClass
    public static void startStubServer() throws Exception {
        if (System.getProperty("apilist.url") == null) {
            System.setProperty("apilist.url", stubserver.StubServer.start(0).apiListUrl());
        }
    }

    @Test
    public void start() throws Exception {
        if (System.getProperty("apilist.url") == null) {
            System.setProperty("apilist.url", stubserver.StubServer.start(0).apiListUrl());
        }
        Intent intent = firstIntent();
        launch(intent);
        idle(1);
        print("start");
        String steps = System.getProperty("start.steps", "");
        for (String step : steps.split("\\|")) {
            if (step.trim().isEmpty()) continue;
            run(step.trim());
            follow();
            print(step.trim());
        }
        screenshot(new File(System.getProperty("start.png", "target/start.png")));
    }

    private Intent firstIntent() {
        String uri = System.getProperty("start.uri", "");
        String activity = System.getProperty("start.activity", "");
        Intent intent;
        if (!uri.isEmpty()) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        } else if (!activity.isEmpty()) {
            intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), activity);
        } else {
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        }
        intent.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        for (String pair : System.getProperty("start.extras", "").split(";")) {
            int eq = pair.indexOf('=');
            if (eq > 0) intent.putExtra(pair.substring(0, eq), pair.substring(eq + 1));
        }
        return intent;
    }

    private void launch(Intent intent) throws ClassNotFoundException {
        ComponentName component = intent.getComponent();
        if (component == null) {
            List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0);
            if (found.isEmpty()) throw new IllegalStateException("no activity for " + intent);
            component = new ComponentName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
            intent.setComponent(component);
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(component.getClassName());
        System.out.println(">> starting " + cls.getName() + " " + intent);
        if (!stack.isEmpty()) stack.peek().pause().stop();
        stack.push(Robolectric.buildActivity(cls, intent).setup());
    }

    /** Starts what the app started, and drops what it finished. */
    private void follow() throws ClassNotFoundException {
        for (int guard = 0; guard < 20; guard++) {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null && !stack.isEmpty()) next = shadowOf(stack.peek().get()).getNextStartedActivity();
            if (next != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction())) {
                answerPermissions();
                continue;
            }
            if (next != null) {
                launch(next);
                idle(1);
                continue;
            }
            if (!stack.isEmpty() && stack.peek().get().isFinishing()) {
                stack.pop().pause().stop().destroy();
                if (!stack.isEmpty()) stack.peek().restart().resume();
                idle(1);
                continue;
            }
            return;
        }
    }

    /** Grants what the foreground activity asked for (-Dstart.permissions=deny refuses) and tells it. */
    private void answerPermissions() {
        Activity activity = stack.peek().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        boolean grant = !"deny".equals(System.getProperty("start.permissions"));
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        System.out.println(">> permissions " + (grant ? "granted: " : "denied: ") + String.join(",", request.requestedPermissions));
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        idle(1);
    }

    private void run(String step) {
        Activity activity = stack.peek().get();
        if (step.equals("back")) {
            activity.onBackPressed();
        } else if (step.startsWith("wait:")) {
            idle(Double.parseDouble(step.substring(5)));
        } else if (step.startsWith("click:\"")) {
            View view = findByText(root(activity), step.substring(7, step.length() - 1));
            if (view == null) throw new IllegalArgumentException("no view with text in " + step);
            clickable(view).performClick();
        } else if (step.startsWith("click:")) {
            clickable(activity.findViewById(id(step.substring(6)))).performClick();
        } else if (step.startsWith("type:")) {
            String[] parts = step.substring(5).split("=", 2);
            ((EditText) activity.findViewById(id(parts[0]))).setText(parts[1]);
        } else if (step.startsWith("menu:")) {
            MenuItem item = new RoboMenuItem(id(step.substring(5)));
            activity.onOptionsItemSelected(item);
        } else {
            throw new IllegalArgumentException("unknown step " + step);
        }
        idle(0.5);
    }

    private static View clickable(View view) {
        View v = view;
        while (v != null && !v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        return v == null ? view : v;
    }

    private static int id(String name) {
        android.content.Context app = RuntimeEnvironment.getApplication();
        int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
        if (id == 0) id = app.getResources().getIdentifier(name, "id", "android");
        if (id == 0) throw new IllegalArgumentException("no id " + name);
        return id;
    }

    private static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    private static View findByText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findByText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Lets the clock and the app's background threads run for the given time, in steps of 100 ms. */
    private static void idle(double seconds) {
        for (long ms = 0; ms < seconds * 1000; ms += 100) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private void print(String step) {
        Activity activity = stack.peek().get();
        System.out.println("== after [" + step + "]: " + activity.getClass().getName()
                + (activity.getTitle() != null ? " \"" + activity.getTitle() + "\"" : ""));
        printTexts(root(activity), "  ");
    }

    private static void printTexts(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String name = "-";
            try {
                if (view.getId() > 0) name = view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException ignored) {
                // an id made in code has no name
            }
            System.out.println(indent + name + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i), indent);
        }
    }

    private void screenshot(File file) throws Exception {
        View view = root(stack.peek().get());
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(">> screen: " + file.getAbsolutePath());
    }
}
