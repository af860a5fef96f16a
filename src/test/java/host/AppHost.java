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
 * application, starts the launcher (or -Dstart.activity with -Dstart.extras=k=v;k=int:N, or -Dstart.uri as a VIEW
 * intent), follows every activity the app starts, carries out -Dstart.steps (separated by '|'):
 * click:ID_NAME, click:"TEXT", longclick:"TEXT", type:ID_NAME=TEXT, menu:ID_NAME, scroll:ID_NAME, back, wait:SECONDS,
 * pause (the app to the background), resume (back to the foreground); -Dstart.network=off: no network; -Dstart.opened=true: the API list and config are stored as after an earlier start;
 * -Dstart.pick=FILE: the picture the device's picker gives back (a finished activity's result reaches its caller);
 * the device's side: alarm, boot, push:JSON, clientid:ID, notification:"TEXT", beacon:UUID/MAJOR/MINOR, blinkfeed:CLASS,
 * story:"TITLE" (see run); services the app starts run;
 * -Dstart.data=DIR: the app's data dir is taken from DIR and saved back there (a restart: a new process, same files);
 * -Dcamera.picture=FILE: what the camera (CameraStandIn) sees;
 * after each step it prints the foreground activity and its visible texts, and at the end writes a PNG.
 * Unless -Dapilist.url points the app at a running server, it starts the stub server (stubs/) in this process.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.experimental.LazyApplication(org.robolectric.annotation.experimental.LazyApplication.LazyLoad.ON)
@org.robolectric.annotation.Config(shadows = {
        MediaSessionLink.Session.class, MediaSessionLink.Controller.class, MediaSessionLink.Controls.class,
        CameraStandIn.class, CameraStandIn.Texture.class, AppHost.Places.class})
public class AppHost {
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    private MediaSessionLink.BrowserServices mediaServices;
    private final java.util.Map<String, org.robolectric.android.controller.ServiceController<? extends android.app.Service>> services = new java.util.HashMap<>();
    private List<com.htc.blinkfeed.data.Story> stories = java.util.Collections.emptyList();
    private static stubserver.StubServer server;
    private final List<org.robolectric.shadows.ShadowMediaPlayer> players = new java.util.ArrayList<>();

    /** The stub server is up before the application is created (the app's SDKs reach their servers from onCreate). */
    @org.junit.BeforeClass
    public static void startStubServer() throws Exception {
        if (System.getProperty("apilist.url") == null) {
            server = stubserver.StubServer.start(Integer.getInteger("stub.port", 0));
            System.setProperty("apilist.url", server.apiListUrl());
        }
    }

    @Test
    public void start() throws Exception {
        if (System.getProperty("apilist.url") == null) {
            System.setProperty("apilist.url", stubserver.StubServer.start(0).apiListUrl());
        }
        // -Dstart.data=DIR: the files an earlier run left (the application is created lazily, after they are back).
        File data = System.getProperty("start.data", "").isEmpty() ? null : new File(System.getProperty("start.data"));
        if (data != null && new File(data, "data-dir").exists()) restore(data.toPath());
        // Android creates the content providers the manifest declares when the app's process starts; Robolectric doesn't.
        android.content.Context context = RuntimeEnvironment.getApplication();
        for (android.content.pm.ProviderInfo p : context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            Robolectric.setupContentProvider(Class.forName(p.name).asSubclass(android.content.ContentProvider.class), p.authority);
        }
        // -Dstart.opened=true: the app was opened before, so the API list and config that Main stores are there.
        if (Boolean.getBoolean("start.opened")) {
            net.lantetix.phone.mvp.model.api.AppApiClient client = new net.lantetix.phone.mvp.model.api.AppApiClient("AppHost",
                    net.lantetix.phone.mvp.provider.ProviderRegistry.INSTANCE.getRetrofitApi(), net.lantetix.phone.mvp.provider.ProviderRegistry.INSTANCE.getAppData());
            net.lantetix.phone.mvp.provider.ProviderRegistry.INSTANCE.getAppData().setApiList(client.fetchApiList(System.getProperty("apilist.url")).blockingGet());
            net.lantetix.phone.mvp.provider.ProviderRegistry.INSTANCE.getAppData().setConfig(client.getConfig().blockingGet());
        }
        Intent intent = firstIntent();
        mediaServices = new MediaSessionLink.BrowserServices();
        // -Dstart.network=off: the device has no active network.
        if ("off".equals(System.getProperty("start.network"))) {
            shadowOf((android.net.ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        }
        // -Dstart.location=LAT,LNG,CITY: the device's last location, and the city the geocoder names for it.
        String[] place = System.getProperty("start.location", "").split(",");
        if (place.length == 3) {
            android.location.LocationManager locations = (android.location.LocationManager) context.getSystemService(android.content.Context.LOCATION_SERVICE);
            android.location.Location here = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
            here.setLatitude(Double.parseDouble(place[0]));
            here.setLongitude(Double.parseDouble(place[1]));
            here.setTime(System.currentTimeMillis());
            shadowOf(locations).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
            shadowOf(locations).simulateLocation(here);
            Places.city = place[2];
        }
        // -Dstart.network=wifi: the device is on Wi-Fi (an address from the access point).
        if ("wifi".equals(System.getProperty("start.network"))) {
            android.net.wifi.WifiInfo wifi = org.robolectric.shadows.ShadowWifiInfo.newInstance();
            shadowOf(wifi).setInetAddress(java.net.InetAddress.getByName("192.168.1.20"));
            shadowOf((android.net.wifi.WifiManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.WIFI_SERVICE)).setConnectionInfo(wifi);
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
            if (stack.isEmpty()) {
                System.out.println("== after [" + step.trim() + "]: no screen left (the app closed)");
                break;
            }
            print(step.trim());
        }
        if (!stack.isEmpty()) screenshot(new File(System.getProperty("start.png", "target/start.png")));
        if (server != null) System.out.println(">> stub server calls: " + new java.util.TreeMap<>(server.counts));
        if (data != null) {
            android.app.QueuedWork.waitToFinish();
            java.nio.file.Path saved = data.toPath().resolve(context.getDataDir().getName());
            if (saved.toFile().exists()) try (java.util.stream.Stream<java.nio.file.Path> old = java.nio.file.Files.walk(saved)) {
                old.sorted(java.util.Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
            }
            copy(context.getDataDir().toPath(), saved);
            java.nio.file.Files.write(data.toPath().resolve("data-dir"), context.getDataDir().getAbsolutePath().getBytes());
            System.out.println(">> data dir saved to " + saved);
        }
    }

    /** Puts the saved data dir back; a device keeps its path, so paths the app saved in its preferences follow it. */
    private static void restore(java.nio.file.Path data) throws java.io.IOException {
        String was = new String(java.nio.file.Files.readAllBytes(data.resolve("data-dir")));
        java.nio.file.Path now = RuntimeEnvironment.getTempDirectory().getBasePath().resolve(java.nio.file.Paths.get(was).getFileName());
        copy(data.resolve(now.getFileName()), now);
        try (java.util.stream.Stream<java.nio.file.Path> prefs = java.nio.file.Files.list(now.resolve("shared_prefs"))) {
            for (java.nio.file.Path p : (Iterable<java.nio.file.Path>) prefs::iterator) {
                java.nio.file.Files.write(p, new String(java.nio.file.Files.readAllBytes(p), "UTF-8").replace(was, now.toString()).getBytes("UTF-8"));
            }
        }
    }

    private static void copy(java.nio.file.Path from, java.nio.file.Path to) throws java.io.IOException {
        try (java.util.stream.Stream<java.nio.file.Path> files = java.nio.file.Files.walk(from)) {
            for (java.nio.file.Path f : (Iterable<java.nio.file.Path>) files::iterator) {
                java.nio.file.Path t = to.resolve(from.relativize(f).toString());
                if (java.nio.file.Files.isDirectory(f)) java.nio.file.Files.createDirectories(t);
                else java.nio.file.Files.copy(f, t, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            }
        }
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
            if (eq > 0 && pair.startsWith("int:", eq + 1)) intent.putExtra(pair.substring(0, eq), Integer.parseInt(pair.substring(eq + 5)));
            else if (eq > 0) intent.putExtra(pair.substring(0, eq), pair.substring(eq + 1));
        }
        return intent;
    }

    private void launch(Intent intent) throws ClassNotFoundException {
        ComponentName component = intent.getComponent();
        if (component == null) {
            List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0);
            if (found.isEmpty()) {
                // an activity of the system or another app (mail, dialer, browser, system settings)
                System.out.println(">> outside the app: " + intent + (intent.getExtras() == null ? "" : " " + intent.getExtras().keySet()));
                return;
            }
            component = new ComponentName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
            intent.setComponent(component);
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(component.getClassName());
        System.out.println(">> starting " + cls.getName() + " " + intent);
        // as on a device: the old screen pauses, the new one comes up, then the old one stops (the app stays in the foreground)
        ActivityController<? extends Activity> previous = stack.isEmpty() ? null : stack.peek().pause();
        stack.push(Robolectric.buildActivity(cls, intent).setup());
        if (previous != null) previous.stop();
    }

    /** Starts what the app started, and drops what it finished. */
    private void follow() throws ClassNotFoundException {
        for (int guard = 0; guard < 20; guard++) {
            if (runService() || mediaServices.runStarted()) {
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
                ActivityController<? extends Activity> done = stack.pop().pause();
                if (!stack.isEmpty()) deliverResult(done.get());
                if (!stack.isEmpty()) stack.peek().restart().resume();
                done.stop().destroy();
                idle(1);
                continue;
            }
            return;
        }
    }

    /** Runs a service the app started, as Android does (its media browser services are MediaSessionLink's); false when none. */
    private boolean runService() throws ClassNotFoundException {
        android.app.Application app = RuntimeEnvironment.getApplication();
        Intent started = shadowOf(app).peekNextStartedService();
        if (started == null || started.getComponent() == null) return false;
        String name = started.getComponent().getClassName();
        for (ResolveInfo r : app.getPackageManager().queryIntentServices(new Intent("android.media.browse.MediaBrowserService").setPackage(app.getPackageName()), 0)) {
            if (r.serviceInfo.name.equals(name)) return false;
        }
        shadowOf(app).getNextStartedService();
        org.robolectric.android.controller.ServiceController<? extends android.app.Service> service = services.get(name);
        if (service == null || shadowOf(service.get()).isStoppedBySelf()) {
            if (service != null) service.destroy();
            service = Robolectric.buildService(Class.forName(name).asSubclass(android.app.Service.class), started).create();
            services.put(name, service);
        }
        System.out.println(">> service " + started.getComponent().getShortClassName() + " " + started.getAction());
        service.withIntent(started).startCommand(0, 1);
        return true;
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
        System.out.println(">> picker: " + (data == null ? "cancelled" : "picked " + file) + " for " + chooser.getParcelableExtra(Intent.EXTRA_INTENT));
        shadowOf(stack.peek().get()).receiveResult(chooser, data == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
        idle(1);
    }

    /** The device's geocoder: every location lies in the city that -Dstart.location names. */
    @org.robolectric.annotation.Implements(android.location.Geocoder.class)
    public static class Places {
        static String city;

        @org.robolectric.annotation.Implementation
        protected static boolean isPresent() { return true; }

        @org.robolectric.annotation.Implementation
        protected List<android.location.Address> getFromLocation(double latitude, double longitude, int max) {
            if (city == null) return java.util.Collections.emptyList();
            android.location.Address address = new android.location.Address(java.util.Locale.TAIWAN);
            address.setLatitude(latitude);
            address.setLongitude(longitude);
            address.setAdminArea(city);
            return java.util.Collections.singletonList(address);
        }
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

    private void run(String step) throws Exception {
        Activity activity = stack.peek().get();
        if (step.equals("back")) {
            activity.onBackPressed();
        } else if (step.startsWith("wait:")) {
            idle(Double.parseDouble(step.substring(5)));
        } else if (step.startsWith("click:") && step.matches("click:\\w+#\\d+")) {
            // the N-th shown view with that id (rows of a list of pictures have no text to name them by)
            String[] parts = step.substring(6).split("#");
            List<View> shown = new java.util.ArrayList<>();
            allShown(root(activity), id(parts[0]), shown);
            clickable(shown.get(Integer.parseInt(parts[1]) - 1)).performClick();
        } else if (step.startsWith("click:") && step.contains("@\"")) {
            // the view with that id in the row that shows the text (e.g. a settings row's switch)
            int at = step.indexOf("@\"");
            View row = findByText(root(activity), step.substring(at + 2, step.length() - 1));
            while (row != null && row.findViewById(id(step.substring(6, at))) == null) row = row.getParent() instanceof View ? (View) row.getParent() : null;
            if (row == null) throw new IllegalArgumentException("no such view in " + step);
            row.findViewById(id(step.substring(6, at))).performClick();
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
            View view = shownById(root(activity), id(step.substring(6)));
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
        } else if (step.startsWith("pick:\"")) {
            // turns the shown number picker (a dialog's, else the screen's) to the entry with that text
            android.widget.NumberPicker picker = (android.widget.NumberPicker) shownByClass(dialog() != null ? dialog() : root(activity), android.widget.NumberPicker.class);
            picker.setValue(picker.getMinValue() + java.util.Arrays.asList(picker.getDisplayedValues()).indexOf(step.substring(6, step.length() - 1)));
        } else if (step.startsWith("js:")) {
            // the shown page's script calls the app's JavaScript interface: js:NAME.METHOD(ARG,ARG)
            String call = step.substring(3, step.length() - 1);
            String[] target = call.substring(0, call.indexOf('(')).split("\\.");
            String inside = call.substring(call.indexOf('(') + 1);
            Object[] args = inside.isEmpty() ? new Object[0] : inside.split(",");
            android.webkit.WebView web = (android.webkit.WebView) shownByClass(root(activity), android.webkit.WebView.class);
            Object bridge = shadowOf(web).getJavascriptInterface(target[0]);
            for (java.lang.reflect.Method method : bridge.getClass().getMethods()) {
                if (method.getName().equals(target[1]) && method.getParameterCount() == args.length) {
                    try {
                        System.out.println(">> js " + call + ") returns " + method.invoke(bridge, args));
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        } else if (step.equals("drawer")) {
            // a swipe from the left edge opens the navigation drawer
            ((android.support.v4.widget.DrawerLayout) shownByClass(root(activity), android.support.v4.widget.DrawerLayout.class)).openDrawer(android.view.Gravity.START, false);
        } else if (step.startsWith("swipe:")) {
            // a swipe to the next page of a pager
            android.support.v4.view.ViewPager pager = activity.findViewById(id(step.substring(6)));
            pager.setCurrentItem(pager.getCurrentItem() + 1, true);
        } else if (step.startsWith("tap:")) {
            // a finger taps the middle of the view (for views that read touches, not clicks)
            View view = activity.findViewById(id(step.substring(4)));
            long now = android.os.SystemClock.uptimeMillis();
            for (int action : new int[] {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
                view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, action, view.getWidth() / 2f, view.getHeight() / 2f, 0));
            }
        } else if (step.startsWith("drag:")) {
            // a finger holds row N of a list, moves it over row M and lifts there: drag:ID_NAME#N>M
            String[] parts = step.substring(5).split("[#>]");
            android.support.v7.widget.RecyclerView list = activity.findViewById(id(parts[0]));
            View from = list.getLayoutManager().findViewByPosition(Integer.parseInt(parts[1]));
            View to = list.getLayoutManager().findViewByPosition(Integer.parseInt(parts[2]));
            float x = from.getLeft() + from.getWidth() / 2f, y = from.getTop() + from.getHeight() / 2f;
            // a little past the target, as a drop needs the held row's edge beyond the target's
            float dx = to.getLeft() - from.getLeft(), dy = to.getTop() - from.getTop();
            dx += Math.signum(dx) * from.getWidth() / 4f;
            dy += Math.signum(dy) * from.getHeight() / 4f;
            long now = android.os.SystemClock.uptimeMillis();
            list.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
            for (int i = 1; i <= 10; i++) {
                list.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
                idle(0.1);
            }
            list.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        } else if (step.startsWith("seek:")) {
            // a finger taps the seek bar where the given progress lies
            String[] parts = step.substring(5).split("=", 2);
            android.widget.SeekBar bar = activity.findViewById(id(parts[0]));
            float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * Float.parseFloat(parts[1]) / bar.getMax();
            long now = android.os.SystemClock.uptimeMillis();
            for (int action : new int[] {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
                bar.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, action, x, bar.getHeight() / 2f, 0));
            }
        } else if (step.equals("pause")) {
            stack.peek().pause().stop();
        } else if (step.equals("resume")) {
            stack.peek().restart().resume();
        } else if (step.equals("alarm")) {
            fireNextAlarm();
        } else if (step.equals("boot")) {
            // the device restarts: its alarms are gone, and BOOT_COMPLETED reaches the receivers that ask for it
            ((android.app.AlarmManager) activity.getSystemService(android.content.Context.ALARM_SERVICE)).cancelAll();
            System.out.println(">> boot: alarms cleared, BOOT_COMPLETED sent");
            activity.getApplicationContext().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        } else if (step.startsWith("push:")) {
            // the push service's SDK hands the app's intent service a message (its payload, JSON)
            com.igexin.sdk.message.GTTransmitMessage message = new com.igexin.sdk.message.GTTransmitMessage();
            java.lang.reflect.Field payload = message.getClass().getDeclaredField("payload");
            payload.setAccessible(true);
            payload.set(message, step.substring(5).getBytes(java.nio.charset.StandardCharsets.UTF_8));
            pushService().onReceiveMessageData(activity.getApplicationContext(), message);
        } else if (step.startsWith("clientid:")) {
            // the push service's SDK hands the app's intent service a (new) client id
            pushService().onReceiveClientId(activity.getApplicationContext(), step.substring(9));
        } else if (step.startsWith("notification:\"")) {
            tapNotification(step.substring(14, step.length() - 1));
        } else if (step.startsWith("blinkfeed:")) {
            blinkFeed(Class.forName(step.substring(10)));
        } else if (step.startsWith("story:\"")) {
            // a tap on a story in BlinkFeed starts the story's action
            for (com.htc.blinkfeed.data.Story story : stories) {
                if (story.getTitle().equals(step.substring(7, step.length() - 1))) activity.getApplicationContext().startActivity(new Intent(story.getAction()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        } else if (step.startsWith("beacon:")) {
            beacon(step.substring(7).split("/"));
        } else if (step.startsWith("menu:")) {
            MenuItem item = new RoboMenuItem(id(step.substring(5)));
            activity.onOptionsItemSelected(item);
        } else {
            throw new IllegalArgumentException("unknown step " + step);
        }
        idle(0.5);
    }

    /** The clock moves on to the next alarm set (if it is still ahead) and the alarm goes off. */
    private static void fireNextAlarm() {
        org.robolectric.shadows.ShadowAlarmManager alarms = shadowOf((android.app.AlarmManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.ALARM_SERVICE));
        org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm next = alarms.peekNextScheduledAlarm();
        if (next == null) {
            System.out.println(">> alarm: none set");
            return;
        }
        boolean wall = next.getType() == android.app.AlarmManager.RTC || next.getType() == android.app.AlarmManager.RTC_WAKEUP;
        long ahead = next.getTriggerAtMs() - (wall ? System.currentTimeMillis() : android.os.SystemClock.elapsedRealtime());
        if (ahead > 0) org.robolectric.shadows.ShadowSystemClock.advanceBy(Duration.ofMillis(ahead));
        System.out.println(">> alarm at " + (wall ? new java.util.Date(next.getTriggerAtMs()) : next.getTriggerAtMs() + " ms") + " (clock +" + Math.max(0, ahead) / 1000 + " s): "
                + (next.operation != null ? shadowOf(next.operation).getSavedIntent() : "listener"));
        alarms.fireAlarm(next);
    }

    /** BlinkFeed asks the plug-in for its stories on a worker thread (the stand-in's example of the host's part). */
    private void blinkFeed(Class<?> plugin) {
        Object[] answer = new Object[1];
        new Thread(() -> {
            try {
                answer[0] = com.htc.blinkfeed.BlinkFeed.requestTimeline(RuntimeEnvironment.getApplication(), plugin, "");
            } catch (Throwable e) {
                answer[0] = e;
            }
        }).start();
        for (int i = 0; i < 300 && answer[0] == null; i++) idle(0.1);
        if (!(answer[0] instanceof com.htc.blinkfeed.data.Timeline)) throw new IllegalStateException("BlinkFeed got no timeline: " + answer[0]);
        stories = ((com.htc.blinkfeed.data.Timeline) answer[0]).getStories();
        for (com.htc.blinkfeed.data.Story story : stories) System.out.println(">> blinkfeed story: " + story.getTitle() + " -> " + story.getAction().getDataString());
    }

    /** The app's push intent service (the manifest's GTIntentService), created as the push SDK starts it. */
    private static com.igexin.sdk.GTIntentService pushService() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        for (android.content.pm.ServiceInfo s : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services) {
            Class<?> cls = Class.forName(s.name);
            if (com.igexin.sdk.GTIntentService.class.isAssignableFrom(cls)) {
                return (com.igexin.sdk.GTIntentService) Robolectric.setupService(cls.asSubclass(android.app.Service.class));
            }
        }
        throw new IllegalStateException("no push intent service in the manifest");
    }

    /** Taps the shown notification whose title or text is the given text: its content intent is sent. */
    private static void tapNotification(String text) throws android.app.PendingIntent.CanceledException {
        android.app.NotificationManager manager = (android.app.NotificationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        for (android.service.notification.StatusBarNotification shown : manager.getActiveNotifications()) {
            android.app.Notification n = shown.getNotification();
            if (text.equals(String.valueOf(n.extras.getCharSequence(android.app.Notification.EXTRA_TITLE)))
                    || text.equals(String.valueOf(n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT)))) {
                if ((n.flags & android.app.Notification.FLAG_AUTO_CANCEL) != 0) manager.cancel(shown.getTag(), shown.getId());
                n.contentIntent.send();
                return;
            }
        }
        throw new IllegalArgumentException("no notification " + text);
    }

    /**
     * An iBeacon (UUID, major, minor) comes in range: its advertisement (flags, Apple's manufacturer data 02 15 UUID
     * major minor tx power) is in the air for scans to come and reaches the scans running now. With Bluetooth off, nothing.
     */
    private static void beacon(String[] beacon) throws ReflectiveOperationException {
        android.bluetooth.BluetoothAdapter adapter = android.bluetooth.BluetoothAdapter.getDefaultAdapter();
        if (!adapter.isEnabled() || adapter.getBluetoothLeScanner() == null) {
            System.out.println(">> beacon: Bluetooth is off");
            return;
        }
        java.nio.ByteBuffer bytes = java.nio.ByteBuffer.allocate(30).put(new byte[] {2, 1, 6, 26, (byte) 0xFF, 0x4C, 0, 2, 21});
        java.util.UUID uuid = java.util.UUID.fromString(beacon[0]);
        bytes.putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits());
        bytes.putShort((short) Integer.parseInt(beacon[1])).putShort((short) Integer.parseInt(beacon[2])).put((byte) -59);
        android.bluetooth.le.ScanRecord record = (android.bluetooth.le.ScanRecord) android.bluetooth.le.ScanRecord.class
                .getDeclaredMethod("parseFromBytes", byte[].class).invoke(null, (Object) bytes.array());
        android.bluetooth.le.ScanResult result = new android.bluetooth.le.ScanResult(adapter.getRemoteDevice("00:11:22:33:44:55"),
                1, 1, 0, 255, -59, -60, 0, record, android.os.SystemClock.elapsedRealtimeNanos());
        org.robolectric.shadows.ShadowBluetoothLeScanner air = org.robolectric.shadow.api.Shadow.extract(adapter.getBluetoothLeScanner());
        air.addScanResult(result);
        System.out.println(">> beacon " + String.join("/", beacon) + " in range; scans running: " + air.getActiveScans().size());
        for (org.robolectric.shadows.ShadowBluetoothLeScanner.ScanParams scan : air.getActiveScans()) {
            if (scan.scanCallback() != null && (scan.scanFilters() == null || scan.scanFilters().isEmpty() || scan.scanFilters().stream().anyMatch(f -> f.matches(result)))) {
                scan.scanCallback().onScanResult(android.bluetooth.le.ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
            }
        }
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

    private static void allShown(View view, int id, List<View> found) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view.getId() == id) found.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) allShown(((ViewGroup) view).getChildAt(i), id, found);
        }
    }

    private static View shownByClass(View view, Class<?> type) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (type.isInstance(view)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = shownByClass(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The first shown view with the id (list rows share ids; a row's hidden copy is passed over). */
    private static View shownById(View view, int id) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view.getId() == id) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = shownById(((ViewGroup) view).getChildAt(i), id);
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

    private android.widget.Toast lastToast;

    private void print(String step) {
        Activity activity = stack.peek().get();
        System.out.println("== after [" + step + "]: " + activity.getClass().getName()
                + (activity.getTitle() != null ? " \"" + activity.getTitle() + "\"" : ""));
        printTexts(root(activity), "  ");
        if (org.robolectric.shadows.ShadowToast.getLatestToast() != lastToast) {
            lastToast = org.robolectric.shadows.ShadowToast.getLatestToast();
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
        android.app.NotificationManager manager = (android.app.NotificationManager) activity.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        for (android.service.notification.StatusBarNotification shown : manager.getActiveNotifications()) {
            android.os.Bundle n = shown.getNotification().extras;
            System.out.println("   notification: " + n.getCharSequence(android.app.Notification.EXTRA_TITLE) + " | " + n.getCharSequence(android.app.Notification.EXTRA_TEXT));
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
        if (view instanceof TextView && (((TextView) view).getText().length() > 0 || view instanceof android.widget.Checkable)) {
            String name = "-";
            try {
                if (view.getId() > 0) name = view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException ignored) {
                // an id made in code has no name
            }
            System.out.println(indent + name + ": " + ((TextView) view).getText() + (view.isSelected() ? " (selected)" : "")
                    + (view instanceof android.widget.Checkable ? (((android.widget.Checkable) view).isChecked() ? " (checked)" : " (unchecked)") : ""));
        }
        if (view instanceof android.webkit.WebView) System.out.println(indent + "web: " + ((android.webkit.WebView) view).getUrl());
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
