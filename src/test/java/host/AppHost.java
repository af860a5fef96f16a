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
 * click:ID_NAME, click:"TEXT", longclick:"TEXT", type:ID_NAME=TEXT, menu:ID_NAME, scroll:ID_NAME, back, wait:SECONDS,
 * pause (the app to the background), resume (back to the foreground); -Dstart.network=off: no network;
 * -Dstart.pick=FILE: the picture the device's picker gives back (a finished activity's result reaches its caller);
 * after each step it prints the foreground activity and its visible texts, and at the end writes a PNG.
 * Unless -Dapilist.url points the app at a running server, it starts the stub server (stubs/) in this process.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(shadows = {
        MediaSessionLink.Session.class, MediaSessionLink.Controller.class, MediaSessionLink.Controls.class})
public class AppHost {
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private MediaSessionLink.BrowserServices mediaServices;
    private int toasts;
    private final List<org.robolectric.shadows.ShadowMediaPlayer> players = new java.util.ArrayList<>();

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
        // Android creates the content providers the manifest declares when the app's process starts; Robolectric doesn't.
        android.content.Context context = RuntimeEnvironment.getApplication();
        for (android.content.pm.ProviderInfo p : context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            Robolectric.setupContentProvider(Class.forName(p.name).asSubclass(android.content.ContentProvider.class), p.authority);
        }
        Intent intent = firstIntent();
        mediaServices = new MediaSessionLink.BrowserServices();
        // -Dstart.network=off: the device has no active network.
        if ("off".equals(System.getProperty("start.network"))) {
            shadowOf((android.net.ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        }
        org.robolectric.shadows.ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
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
            if (mediaServices.runStarted()) {
                idle(1);
                continue;
            }
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null && !stack.isEmpty()) next = shadowOf(stack.peek().get()).getNextStartedActivity();
            if (next != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction())) {
                answerPermissions();
                continue;
            }
            if (next != null && Intent.ACTION_CHOOSER.equals(next.getAction())) {
                answerPicker(next);
                continue;
            }
            if (next != null && android.bluetooth.BluetoothAdapter.ACTION_REQUEST_ENABLE.equals(next.getAction())) {
                answerBluetooth(next);
                continue;
            }
            if (next != null) {
                launch(next);
                idle(1);
                continue;
            }
            if (!stack.isEmpty() && stack.peek().get().isFinishing()) {
                Activity done = stack.pop().pause().stop().destroy().get();
                if (!stack.isEmpty()) deliverResult(done);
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

    /** Hands a finished activity's result to the one that started it for a result, as Android does. */
    private void deliverResult(Activity done) {
        try {
            shadowOf(stack.peek().get()).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        } catch (RuntimeException notStartedForResult) {
            // started with startActivity: no result goes back
        }
    }

    /** Plays the device's picture picker: -Dstart.pick=FILE is picked from the gallery (a content URI); without it the user cancels. */
    private void answerPicker(Intent chooser) {
        String file = System.getProperty("start.pick", "");
        Intent data = null;
        if (!file.isEmpty()) {
            Gallery.picture = new File(file);
            Robolectric.setupContentProvider(Gallery.class, "media");
            data = new Intent().setData(Uri.parse("content://media/external/images/media/1"));
        }
        System.out.println(">> picker: " + (data == null ? "cancelled" : "picked " + file));
        shadowOf(stack.peek().get()).receiveResult(chooser, data == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
        idle(1);
    }

    /** The device's media store as the picker's answer reaches the app: the picked file under a content URI. */
    public static class Gallery extends android.content.ContentProvider {
        static File picture;

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return picture.getName().endsWith(".png") ? "image/png" : "image/jpeg"; }
        @Override public android.database.Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(new String[] {android.provider.MediaStore.MediaColumns.DATA});
            cursor.addRow(new Object[] {picture.getAbsolutePath()});
            return cursor;
        }
        @Override public android.os.ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            return android.os.ParcelFileDescriptor.open(picture, android.os.ParcelFileDescriptor.MODE_READ_ONLY);
        }
        @Override public Uri insert(Uri uri, android.content.ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, android.content.ContentValues values, String selection, String[] args) { return 0; }
    }

    /** Answers the system's "turn Bluetooth on?" prompt like the permissions (yes, unless -Dstart.permissions=deny). */
    private void answerBluetooth(Intent request) {
        boolean grant = !"deny".equals(System.getProperty("start.permissions"));
        shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter()).setEnabled(grant);
        System.out.println(">> bluetooth " + (grant ? "turned on" : "left off"));
        shadowOf(stack.peek().get()).receiveResult(request, grant ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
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
            if (view == null && dialog() != null) view = findByText(dialog(), step.substring(7, step.length() - 1));
            if (view == null) throw new IllegalArgumentException("no view with text in " + step);
            View target = clickable(view);
            View row = view;
            while (row.getParent() instanceof View && !(row.getParent() instanceof android.widget.AdapterView)) row = (View) row.getParent();
            boolean inRow = false;
            for (View v = target; v != null && !inRow; v = v.getParent() instanceof View ? (View) v.getParent() : null) inRow = v == row;
            if (row.getParent() instanceof android.widget.AdapterView && !(inRow && target.isClickable())) {
                // a row of a list (ListView, Spinner): the tap reaches the list's item click listener
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) row.getParent();
                int position = list.getPositionForView(row);
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
            } else {
                target.performClick();
            }
        } else if (step.startsWith("longclick:\"")) {
            View view = findByText(root(activity), step.substring(11, step.length() - 1));
            if (view == null) throw new IllegalArgumentException("no view with text in " + step);
            while (!view.isLongClickable() && view.getParent() instanceof View) view = (View) view.getParent();
            view.performLongClick();
        } else if (step.startsWith("click:")) {
            View view = findShown(root(activity), id(step.substring(6)));
            if (view == null) view = activity.findViewById(id(step.substring(6)));
            if (view == null && dialog() != null) view = dialog().findViewById(id(step.substring(6)));
            clickable(view).performClick();
        } else if (step.startsWith("type:")) {
            String[] parts = step.substring(5).split("=", 2);
            View view = activity.findViewById(id(parts[0]));
            if (view == null && dialog() != null) view = dialog().findViewById(id(parts[0]));
            ((EditText) view).setText(parts[1]);
        } else if (step.startsWith("scroll:")) {
            View view = scrollable(activity.findViewById(id(step.substring(7))));
            if (view == null) throw new IllegalArgumentException("nothing to scroll in " + step);
            view.scrollBy(0, view.getHeight());
        } else if (step.equals("pause")) {
            stack.peek().pause().stop();
        } else if (step.equals("resume")) {
            stack.peek().restart().resume();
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

    /** The window of the dialog on top (clicks and texts reach it as on a device), or null. */
    private static View dialog() {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d.getWindow().getDecorView() : null;
    }

    /** The view, or the first view inside it, that can scroll down (scroll:ID_NAME scrolls it by its height). */
    private static View scrollable(View view) {
        if (view.canScrollVertically(1)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = scrollable(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** The first shown view with the id (a list's rows repeat ids; a tap reaches only what is on screen), or null. */
    private static View findShown(View view, int id) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view.getId() == id) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findShown(((ViewGroup) view).getChildAt(i), id);
                if (found != null) return found;
            }
        }
        return null;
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
        if (org.robolectric.shadows.ShadowToast.shownToastCount() > toasts) {
            toasts = org.robolectric.shadows.ShadowToast.shownToastCount();
            System.out.println("   toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        }
        for (org.robolectric.shadows.ShadowMediaPlayer p : players) {
            if (p.getState() == org.robolectric.shadows.ShadowMediaPlayer.State.STARTED) {
                System.out.println("   playing: " + source(p) + " at " + p.getCurrentPositionRaw() + " ms");
            }
        }
        if (dialog() != null) {
            System.out.println("   dialog:");
            printTexts(dialog(), "    ");
        }
    }

    /** The URI a media player plays (Robolectric's DataSource keeps it to itself). */
    private static String source(org.robolectric.shadows.ShadowMediaPlayer player) {
        try {
            java.lang.reflect.Field f = org.robolectric.shadows.util.DataSource.class.getDeclaredField("dataSource");
            f.setAccessible(true);
            return String.valueOf(f.get(player.getDataSource()));
        } catch (ReflectiveOperationException e) {
            return String.valueOf(player.getDataSource());
        }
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
