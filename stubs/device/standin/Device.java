// Stand-in for the phone around the app: Robolectric hosts it; commands come one per line on stdin.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.QueuedWork;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManagerGlobal;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Checkable;
import android.widget.TextView;
import android.widget.Toast;

import com.game.core.GameHelper;
import com.kyzh.sdk2.init.KyzhLib;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

/**
 * The README's start command runs this (JUnit's runner hosts it; it is no test): the stand-in
 * servers, the launcher intent, then one command a line until "quit" or the end of input. Between
 * commands the main looper is idled, background threads are let finish, and started activities are
 * started and finished ones dropped, as the system would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Device {
    /** Threads that wait in native code (selectors, JVM service threads) are idle, not busy. */
    private static final Pattern WAITING = Pattern.compile("EPoll\\.wait|Reference\\.waitForReferencePendingList|Net\\.accept");
    private static final String PERMISSION_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    private static final String PERMISSION_RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";
    /** PHONE_DATA: a folder that keeps the app's data, and the stand-in backend's accounts, between starts. */
    private static final String KEPT = System.getenv("PHONE_DATA");
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final ShadowLooper looper = shadowOf(Looper.getMainLooper());
    private Application app;
    private Intent outside;
    private Intent asked;
    private int toasts;

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Device.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        StandInServer.http(80);
        StandInServer.monitors(443);
        StandInServer.https(8443);
        app = RuntimeEnvironment.getApplication();
        // the phone's own values: a battery, storage figures, a device id, mounted external storage
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_TEMPERATURE, 300));
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 16777216, 5242880, 5242880);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        if (KEPT != null) restore();
        command("launch", "");
        settle();
        keep();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
            String[] words = line.trim().split(" +", 2);
            String rest = words.length > 1 ? words[1] : "";
            try {
                command(words[0], rest);
                settle();
                keep();
            } catch (Throwable e) {
                System.out.println("error: " + e);
            }
        }
    }

    private void command(String name, String rest) throws Exception {
        String[] words = rest.split(" +", 2);
        switch (name) {
            case "launch":
                app.startActivity(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
                break;
            case "show":
                show();
                break;
            case "shot":
                shot(rest);
                break;
            case "tap":
                // as a finger does: the view, or the nearest clickable view around it
                View tapped = find(rest);
                while (!tapped.isClickable() && tapped.getParent() instanceof View) tapped = (View) tapped.getParent();
                tapped.performClick();
                break;
            case "type":
                ((TextView) find(words[0])).setText(words.length > 1 ? words[1] : "");
                break;
            case "check":
                ((Checkable) find(rest)).toggle();
                break;
            case "button":
                for (View v : tappable()) {
                    if (v instanceof Button && ((Button) v).getText().toString().equals(rest)) {
                        v.performClick();
                        return;
                    }
                    // an item of a list (a dialog's choices)
                    if (v instanceof TextView && v.getParent() instanceof AdapterView && ((TextView) v).getText().toString().equals(rest)) {
                        AdapterView<?> list = (AdapterView<?>) v.getParent();
                        int at = list.getPositionForView(v);
                        list.performItemClick(v, at, list.getItemIdAtPosition(at));
                        return;
                    }
                }
                throw new IllegalArgumentException("no button " + rest);
            case "back":
                Window.Callback window = dialogs().isEmpty() ? activity() : dialogs().get(dialogs().size() - 1);
                window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                // the key-up goes only to the same window, and only if it is still shown
                if (!(window instanceof Dialog) || ((Dialog) window).isShowing()) {
                    window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                }
                break;
            case "wait":
                waitFor(Long.parseLong(rest));
                break;
            case "lua":
                lua(rest.split(" +", 6));
                break;
            case "channel":
                if (!rest.equals("switch")) throw new IllegalArgumentException("unknown channel command " + rest);
                KyzhLib.switchAccount();
                break;
            case "js":
                js(words[0], words.length > 1 ? words[1] : "");
                break;
            case "choose":
                choose(rest);
                break;
            case "grant":
                for (String p : rest.split(" +")) shadowOf(app).grantPermissions(p.contains(".") ? p : "android.permission." + p);
                if (asked != null) {
                    String[] names = asked.getStringArrayExtra(PERMISSION_NAMES);
                    int[] results = new int[names.length];
                    for (int i = 0; i < names.length; i++) results[i] = app.checkSelfPermission(names[i]);
                    shadowOf(activity()).receiveResult(asked, Activity.RESULT_OK,
                            new Intent().putExtra(PERMISSION_NAMES, names).putExtra(PERMISSION_RESULTS, results));
                    asked = null;
                }
                break;
            case "result":
                if (outside == null) throw new IllegalStateException("nothing waits for a result");
                Intent data = words.length > 1 ? new Intent().setData(Uri.parse(words[1])) : null;
                Uri output = outside.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
                // a camera or crop app writes its picture where the app asked
                if (output != null && data != null && new File(data.getData().getPath()).isFile()) {
                    byte[] picture = Files.readAllBytes(Paths.get(data.getData().getPath()));
                    if ("file".equals(output.getScheme())) Files.write(Paths.get(output.getPath()), picture);
                    else shadowOf(app.getContentResolver()).registerInputStreamSupplier(output, () -> new ByteArrayInputStream(picture));
                }
                shadowOf(activity()).receiveResult(outside, words[0].equals("OK") ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
                outside = null;
                break;
            case "received":
                StandInServer.received().forEach(System.out::println);
                break;
            default:
                throw new IllegalArgumentException("unknown command " + name);
        }
    }

    /** The data an earlier start kept: its files copied, the preferences the app holds reloaded from them. */
    private void restore() throws Exception {
        QcfxBackend.load(Paths.get(KEPT, "qcfx_backend.accounts"));
        Path data = Paths.get(KEPT, "data");
        if (!Files.isDirectory(data)) return;
        QueuedWork.waitToFinish();
        copy(data, app.getDataDir().toPath());
        File[] prefs = new File(app.getDataDir(), "shared_prefs").listFiles();
        for (File f : prefs == null ? new File[0] : prefs) {
            String name = f.getName().replaceFirst("\\.xml$", "");
            ReflectionHelpers.callInstanceMethod(app.getSharedPreferences(name, Context.MODE_PRIVATE), "startLoadFromDisk");
        }
    }

    /** Writes the app's data folder and the backend's accounts to PHONE_DATA, as a phone keeps them at any time. */
    private void keep() throws Exception {
        if (KEPT == null) return;
        QueuedWork.waitToFinish();
        Path data = Paths.get(KEPT, "data");
        if (Files.exists(data)) {
            try (Stream<Path> old = Files.walk(data)) {
                old.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            }
        }
        copy(app.getDataDir().toPath(), data);
        QcfxBackend.save(Paths.get(KEPT, "qcfx_backend.accounts"));
    }

    private static void copy(Path from, Path to) throws IOException {
        try (Stream<Path> files = Files.walk(from)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                Path target = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(target);
                else Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /** Runs the main looper and what it starts until nothing is left to do now. */
    private void settle() throws InterruptedException {
        for (int quiet = 0, round = 0; quiet < 3 && round < 3000; round++) {
            looper.idle();
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) start(next);
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).get().isFinishing()) {
                    // The finished activity is paused, stopped and destroyed here before the one
                    // below is restarted and resumed. On Android the one below is restarted,
                    // started and resumed first, and only then is the finished one stopped and
                    // destroyed.
                    stack.remove(i).pause().stop().destroy();
                    if (i == stack.size() && i > 0) stack.get(i - 1).restart().resume();
                }
            }
            quiet = busy() || !looper.isIdle() ? 0 : quiet + 1;
            Thread.sleep(quiet == 0 ? 10 : 2);
        }
    }

    private static boolean busy() {
        for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            StackTraceElement[] s = t.getValue();
            if (t.getKey() != Thread.currentThread() && t.getKey().getState() == Thread.State.RUNNABLE && s.length > 0
                    && !WAITING.matcher(s[0].getClassName() + "." + s[0].getMethodName()).find()) {
                return true;
            }
        }
        return false;
    }

    /** An app activity is started on top; a permission request waits for "grant", anything else for "result". */
    @SuppressWarnings("unchecked")
    private void start(Intent intent) {
        if (intent.hasExtra(PERMISSION_NAMES)) {
            asked = intent;
            System.out.println("asks for permissions " + String.join(" ", intent.getStringArrayExtra(PERMISSION_NAMES)));
            return;
        }
        if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(app.getPackageName())) {
            outside = intent;
            System.out.println("started outside the app: " + intent);
            return;
        }
        ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (below != null) below.pause();
        try {
            stack.add(Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        if (below != null) below.stop();
    }

    private void waitFor(long ms) throws InterruptedException {
        long end = SystemClock.uptimeMillis() + ms;
        for (long now; (now = SystemClock.uptimeMillis()) < end; ) {
            long next = looper.getNextScheduledTaskTime().toMillis();
            looper.idleFor(Duration.ofMillis((next > now ? Math.min(next, end) : end) - now));
            settle();
        }
    }

    private Activity activity() {
        if (stack.isEmpty()) throw new IllegalStateException("no activity");
        return stack.get(stack.size() - 1).get();
    }

    private static List<Dialog> dialogs() {
        List<Dialog> shown = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) shown.add(d);
        }
        return shown;
    }

    /** The top window's root: the last shown dialog, else the top activity. */
    private View top() {
        List<Dialog> d = dialogs();
        return (d.isEmpty() ? activity().getWindow() : d.get(d.size() - 1).getWindow()).getDecorView();
    }

    /** Windows the app added itself through the WindowManager (e.g. a floating ball). */
    private List<View> added() {
        List<View> added = new ArrayList<>(WindowManagerGlobal.getInstance().getWindowViews());
        for (ActivityController<? extends Activity> c : stack) added.remove(c.get().getWindow().getDecorView());
        for (Dialog d : ShadowDialog.getShownDialogs()) added.remove(d.getWindow().getDecorView());
        return added;
    }

    /** The visible views a finger can reach: the top window's, then those of the added windows. */
    private List<View> tappable() {
        List<View> out = views(top(), new ArrayList<>());
        for (View w : added()) views(w, out);
        return out;
    }

    private void show() {
        if (stack.isEmpty()) System.out.println("no activity (home screen)");
        else print("activity " + activity().getClass().getName(), activity().getWindow().getDecorView());
        for (Dialog d : dialogs()) {
            String owner = d.getClass().getName();
            for (Fragment f : stack.isEmpty() ? List.<Fragment>of() : activity().getFragmentManager().getFragments()) {
                if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() == d) owner = f.getClass().getName();
            }
            print("dialog " + owner, d.getWindow().getDecorView());
        }
        for (View w : added()) print("window", w);
        List<Toast> shown = shadowOf(app).getShownToasts();
        for (; toasts < shown.size(); toasts++) {
            System.out.println("toast \"" + ReflectionHelpers.getField(shadowOf(shown.get(toasts)), "text") + "\"");
        }
    }

    private static void print(String title, View root) {
        System.out.println(title);
        for (View v : views(root, new ArrayList<>())) {
            StringBuilder line = new StringBuilder("  ").append(idName(v)).append(' ').append(v.getClass().getSimpleName());
            if (v instanceof TextView) {
                TextView t = (TextView) v;
                line.append(t.getText().length() == 0 && t.getHint() != null ? " hint \"" + t.getHint() : " \"" + t.getText()).append('"');
            }
            if (v instanceof WebView && ((WebView) v).getUrl() != null) line.append(" ").append(((WebView) v).getUrl());
            if (!v.isEnabled()) line.append(" disabled");
            if (v instanceof Checkable) line.append(((Checkable) v).isChecked() ? " checked" : " unchecked");
            System.out.println(line);
        }
    }

    /** The visible views under root: leaves, clickable groups and web views. */
    private static List<View> views(View v, List<View> out) {
        if (v.getVisibility() != View.VISIBLE) return out;
        if (!(v instanceof ViewGroup) || v.isClickable() || v instanceof WebView) out.add(v);
        if (v instanceof ViewGroup && !(v instanceof WebView)) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) views(((ViewGroup) v).getChildAt(i), out);
        }
        return out;
    }

    private static String idName(View v) {
        try {
            return v.getId() == View.NO_ID ? "-" : v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return "-";
        }
    }

    private View find(String id) {
        for (View v : tappable()) {
            if (idName(v).equals(id)) return v;
        }
        throw new IllegalArgumentException("no view " + id);
    }

    private void shot(String file) throws Exception {
        View root = top();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("wrote " + file + " " + bitmap.getWidth() + "x" + bitmap.getHeight());
    }

    /** GameHelper called on the engine's GL thread, as the Lua game does. */
    private void lua(String[] words) throws Exception {
        String param = words.length > 2 ? words[2] : "";
        int intNum = words.length > 3 ? Integer.parseInt(words[3]) : 0;
        float floatNum = words.length > 4 ? Float.parseFloat(words[4]) : 0f;
        String strNum = words.length > 5 ? words[5] : "";
        Cocos2dxActivity game = null;
        for (ActivityController<? extends Activity> c : stack) {
            if (c.get() instanceof Cocos2dxActivity) game = (Cocos2dxActivity) c.get();
        }
        if (game == null) throw new IllegalStateException("no game activity");
        FutureTask<Object> task = new FutureTask<>(words[0].equals("sdk")
                ? () -> GameHelper.sdkCallFunc(words[1], param, intNum, floatNum, strNum)
                : () -> GameHelper.callFunc(words[1], param, intNum, floatNum, strNum));
        game.runOnGLThread(task);
        System.out.println("return " + await(task));
    }

    /** The top window's web view. */
    private WebView webView() {
        WebView web = null;
        for (View v : views(top(), new ArrayList<>())) {
            if (v instanceof WebView) web = (WebView) v;
        }
        if (web == null) throw new IllegalStateException("no web view");
        return web;
    }

    /** The shown page's file input accepting type, as the web view asks its chrome client; prints what the page gets. */
    private void choose(String type) {
        WebView web = webView();
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, uris -> System.out.println("page gets " + Arrays.toString(uris)),
                new WebChromeClient.FileChooserParams() {
                    public int getMode() { return MODE_OPEN; }
                    public String[] getAcceptTypes() { return new String[] {type}; }
                    public boolean isCaptureEnabled() { return false; }
                    public CharSequence getTitle() { return null; }
                    public String getFilenameHint() { return null; }
                    public Intent createIntent() { return null; }
                });
    }

    /** A method of the shown web view's JavaScript interface, called on a background thread as a page would. */
    private void js(String name, String args) throws Exception {
        WebView web = webView();
        Map<String, Object> bridges = ReflectionHelpers.getField(shadowOf(web), "javascriptInterfaces");
        for (Object bridge : bridges.values()) {
            for (Method m : bridge.getClass().getMethods()) {
                if (m.getName().equals(name) && m.isAnnotationPresent(JavascriptInterface.class)) {
                    Class<?>[] types = m.getParameterTypes();
                    String[] texts = types.length == 0 ? new String[0] : args.split(" +", types.length);
                    Object[] values = new Object[types.length];
                    for (int i = 0; i < types.length; i++) {
                        values[i] = types[i] == int.class ? Integer.valueOf(texts[i]) : types[i] == boolean.class ? Boolean.valueOf(texts[i]) : texts[i];
                    }
                    m.setAccessible(true);
                    FutureTask<Object> task = new FutureTask<>(() -> m.invoke(bridge, values));
                    new Thread(task, "JavaBridge").start();
                    System.out.println("return " + await(task));
                    settle();
                    System.out.println("url " + shadowOf(web).getLastLoadedUrl());
                    return;
                }
            }
        }
        throw new IllegalArgumentException("no JavaScript method " + name);
    }

    private <T> T await(FutureTask<T> task) throws Exception {
        for (int i = 0; !task.isDone() && i < 1000; i++) settle();
        return task.get();
    }
}
