/*
 * Drives MainActivity in a Robolectric run as a script host: it readies the package manager,
 * starts the activity, then runs the script from the start.script system property line by line,
 * echoing each command and its output to stdout. The activities deque is the shared state: launch
 * pushes the app's own started activities, settle pops finished ones and idles the main looper
 * after every command, and top and topWindow read from it. Commands call public methods by
 * reflection, with value turning text tokens into arguments, or feed lifecycle changes, touches,
 * clicks, activity results and screenshots to the app.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.norsatra.sorting.games.triple.match3d.puzzle.MainActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.FileOutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The host's part under Robolectric: runs MainActivity and the script that Start hands over. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, qualifiers = "w360dp-h640dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRun {
    /**
     * A stack of activity controllers, with the foreground activity on top and MainActivity at the
     * bottom; launch pushes, settle and the end of run pop.
     */
    private final Deque<ActivityController<? extends Activity>> activities = new ArrayDeque<>();

    @Test
    public void run() throws Exception {
        // Sends android.util.Log output to stdout next to the script echo.
        ShadowLog.stream = System.out;
        // As the system does at process start (Robolectric leaves it out): the manifest's providers.
        Application app = RuntimeEnvironment.getApplication();
        // Class.forName needs each provider named in the manifest on the classpath, and the cast
        // fails for a class that is not a ContentProvider.
        for (ProviderInfo p : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            Robolectric.buildContentProvider(Class.forName(p.name).asSubclass(ContentProvider.class)).create(p);
        }
        PackageInfo playServices = new PackageInfo(); // the device has Google Play services
        playServices.packageName = "com.google.android.gms";
        // Once installed, package manager lookups for that package name find it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(playServices);
        // and a browser, the default (and only) handler of web pages
        ComponentName browser = new ComponentName("com.android.browser", "com.android.browser.BrowserActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addCategory(Intent.CATEGORY_BROWSABLE);
        web.addDataScheme("http");
        web.addDataScheme("https");
        // VIEW with DEFAULT and BROWSABLE for http and https lets web links resolve to the
        // browser; launch later only logs such intents, since they are for another package.
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);
        // setup takes the activity through create, start and resume before the script begins.
        activities.push(Robolectric.buildActivity(MainActivity.class).setup());
        settle();
        for (String line : System.getProperty("start.script", "").split("\n")) {
            line = line.trim();
            // Blank lines and lines starting with # are skipped; every other line is echoed, run,
            // then settled.
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            command(tokens(line));
            settle();
        }
        // Tears down from the top of the stack down to MainActivity.
        while (!activities.isEmpty()) {
            activities.pop().pause().stop().destroy();
        }
        settle();
    }

    private Activity top() {
        // Never empty during the script, because settle only pops while more than one activity
        // remains.
        return activities.peek().get();
    }

    private void command(List<String> t) throws Exception {
        // The first token picks the command; missing arguments throw IndexOutOfBoundsException and
        // end the run.
        switch (t.get(0)) {
            case "call": {
                Object value = call(t.get(1), t.subList(2, t.size()));
                System.out.println("  -> " + value);
                break;
            }
            case "wait":
                waitFor(Long.parseLong(t.get(1)));
                break;
            case "result":
                result(Integer.parseInt(t.get(1)), "ok".equals(t.get(2)));
                break;
            case "background":
                // Pauses and stops every activity on the stack, top first.
                for (ActivityController<? extends Activity> c : activities) {
                    c.pause().stop();
                }
                break;
            case "foreground":
                for (ActivityController<? extends Activity> c : activities) {
                    // Restarts and resumes every activity, not only the top one.
                    c.restart().resume();
                }
                break;
            case "back":
                top().onBackPressed();
                break;
            case "touch": {
                // A tap: down and up at the same time and point, so it has zero duration.
                long now = SystemClock.uptimeMillis();
                float x = Float.parseFloat(t.get(1));
                float y = Float.parseFloat(t.get(2));
                top().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
                top().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
                break;
            }
            case "click": {
                View root = topWindow();
                // The id is looked up by name in the app's package; an unknown name gives 0 and no
                // view, so the echo prints false, as it does when performClick returns false.
                int id = top().getResources().getIdentifier(t.get(1), "id", top().getPackageName());
                View view = root.findViewById(id);
                System.out.println("  -> " + (view != null && view.performClick()));
                break;
            }
            case "uncaught":
                // Hands a RuntimeException carrying the given message to whatever default handler
                // is installed, as if it had been thrown on this thread.
                Thread.getDefaultUncaughtExceptionHandler()
                        .uncaughtException(Thread.currentThread(), new RuntimeException(t.get(1)));
                break;
            case "png":
                png(t.get(1));
                break;
            default:
                throw new IllegalArgumentException("unknown command " + t.get(0));
        }
    }

    /** Runs the main looper for the given time, giving background threads real time as well. */
    private void waitFor(long ms) throws InterruptedException {
        // Steps in slices of up to 100 ms of looper time, each after 20 ms of real sleep. For
        // example, wait 250 runs slices of 100, 100 and 50 with 60 ms of real sleep; wait 0 does
        // nothing.
        for (long done = 0; done < ms; done += 100) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(100, ms - done)));
            settle();
        }
    }

    /** Runs what is due, starts the app's own activities it asked for, and ends finished ones. */
    private void settle() {
        // Idles first so posted work that starts activities has run before the started intents are
        // collected.
        shadowOf(Looper.getMainLooper()).idle();
        Application app = RuntimeEnvironment.getApplication();
        Intent started;
        // Starts made through the application context are queued on the application's shadow.
        while ((started = shadowOf(app).getNextStartedActivity()) != null) {
            launch(started);
        }
        // Iterates over a copy because launch pushes onto the stack while it is being read.
        for (ActivityController<? extends Activity> c : new ArrayList<>(activities)) {
            while ((started = shadowOf(c.get()).getNextStartedActivity()) != null) {
                launch(started);
            }
        }
        // Pops finished activities from the top and resumes the one below; the bottom one always
        // stays.
        while (activities.size() > 1 && top().isFinishing()) {
            activities.pop().pause().stop().destroy();
            activities.peek().resume();
        }
        // Runs work posted by the lifecycle changes above.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    private void launch(Intent intent) {
        System.out.println("  startActivity " + intent.toUri(0));
        // Intents with no component or for another package, such as the browser, are only logged.
        if (intent.getComponent() == null
                || !intent.getComponent().getPackageName().equals(top().getPackageName())) {
            return;
        }
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(
                    intent.getComponent().getClassName());
            // The current top is paused before the new one goes through create, start and resume;
            // passing the intent lets the new activity read its extras.
            activities.peek().pause();
            activities.push(Robolectric.buildActivity(cls, intent).setup());
        } catch (ClassNotFoundException e) {
            // A missing activity class aborts the run.
            throw new IllegalStateException(e);
        }
    }

    /** Delivers the result of the request the app started with that code (ok: what it asked for). */
    private void result(int requestCode, boolean ok) throws Exception {
        Activity activity = top();
        ShadowActivity shadow = shadowOf(activity);
        Intent data = null;
        // If the last IntentSender request has this code, it is sent and the intent it starts
        // becomes the data. Otherwise the next activity started for result supplies it, whatever
        // its request code.
        ShadowActivity.IntentSenderRequest sender = shadow.getLastIntentSenderRequest();
        if (sender != null && sender.requestCode == requestCode) {
            sender.send();
            data = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } else {
            ShadowActivity.IntentForResult forResult = shadow.getNextStartedActivityForResult();
            if (forResult != null) {
                data = forResult.intent;
            }
        }
        // onActivityResult is protected, so it is reached through reflection; invoke still
        // dispatches to the activity's own override.
        Method onResult = Activity.class.getDeclaredMethod("onActivityResult",
                int.class, int.class, Intent.class);
        onResult.setAccessible(true);
        // A canceled result always carries null data.
        onResult.invoke(activity, requestCode, ok ? Activity.RESULT_OK : Activity.RESULT_CANCELED,
                ok ? data : null);
    }

    private View topWindow() {
        // A showing dialog is on top of the activity, so its window is used for clicks and
        // screenshots.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            return dialog.getWindow().getDecorView();
        }
        return top().getWindow().getDecorView();
    }

    private void png(String file) throws Exception {
        View view = topWindow();
        // The max(1, ...) keeps the bitmap at least 1 by 1, since createBitmap rejects zero sizes,
        // as a view not yet laid out would give.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  saved " + file);
    }

    /**
     * Calls a public static method given as package.Class.method with the script's arguments, or
     * an instance method of the singleton that the class's static getInstance() gives.
     */
    private Object call(String target, List<String> args) throws Exception {
        // The target splits at its last dot: com.x.Foo.bar gives class com.x.Foo and method bar. A
        // target with no dot throws StringIndexOutOfBoundsException.
        int dot = target.lastIndexOf('.');
        Class<?> cls = Class.forName(target.substring(0, dot));
        String name = target.substring(dot + 1);
        // The first public method, inherited ones included, with that name and argument count is
        // used; overloads with the same count are not told apart. Instance methods count only when
        // getInstance returns an object, which is then looked up again for the call.
        for (Method method : cls.getMethods()) {
            boolean isStatic = Modifier.isStatic(method.getModifiers());
            if (method.getName().equals(name) && (isStatic || instance(cls) != null)
                    && method.getParameterCount() == args.size()) {
                Object[] values = new Object[args.size()];
                for (int i = 0; i < values.length; i++) {
                    values[i] = value(method.getParameterTypes()[i], args.get(i));
                }
                return method.invoke(isStatic ? null : instance(cls), values);
            }
        }
        throw new NoSuchMethodException(target + " with " + args.size() + " arguments");
    }

    private static Object instance(Class<?> cls) {
        try {
            // A class without a public getInstance gives null, so only its static methods can be
            // called.
            return cls.getMethod("getInstance").invoke(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private Object value(Class<?> type, String token) throws ReflectiveOperationException {
        // The word null is passed as null for any parameter type.
        if (token.equals("null")) {
            return null;
        }
        if (Activity.class.isAssignableFrom(type) || type == Context.class) {
            // An activity or Context parameter gets the top activity for the word top, and
            // UnityPlayer.currentActivity for any other token.
            return token.equals("top") ? top() : UnityPlayer.currentActivity;
        }
        if (type == String.class) return token;
        if (type == int.class || type == Integer.class) return Integer.parseInt(token);
        if (type == long.class || type == Long.class) return Long.parseLong(token);
        if (type == double.class || type == Double.class) return Double.parseDouble(token);
        if (type == float.class || type == Float.class) return Float.parseFloat(token);
        if (type == boolean.class || type == Boolean.class) return Boolean.parseBoolean(token);
        // Uses the platform default charset. This comes before the array case, so a byte[] token
        // is not split on commas.
        if (type == byte[].class) return token.getBytes();
        // An enum is looked up by the exact constant name.
        if (type.isEnum()) return Enum.valueOf((Class) type, token);
        if (type.isArray()) {
            // Elements are comma separated and converted one by one by this same method: int[]
            // "1,2,3" becomes {1, 2, 3}, and an empty token gives an empty array.
            String[] parts = token.isEmpty() ? new String[0] : token.split(",");
            Object array = Array.newInstance(type.getComponentType(), parts.length);
            for (int i = 0; i < parts.length; i++) {
                Array.set(array, i, value(type.getComponentType(), parts[i]));
            }
            return array;
        }
        if (type.isInterface()) {
            String label = token;
            // The proxy logs every call with the token as its label. toString returns the label,
            // while hashCode and equals go by identity; boolean methods answer false and
            // object-returning ones null.
            return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type},
                    (proxy, method, params) -> {
                        if (method.getDeclaringClass() == Object.class) {
                            return method.getName().equals("toString") ? label
                                    : method.getName().equals("hashCode") ? System.identityHashCode(proxy)
                                    : proxy == params[0];
                        }
                        System.out.println("  " + label + "." + method.getName()
                                + (params == null ? "()" : Arrays.deepToString(params)));
                        Class<?> r = method.getReturnType();
                        return r == boolean.class ? false : r.isPrimitive() && r != void.class ? 0 : null;
                    });
        }
        if (type == Bundle.class) { // key=value,...: a number as a double, the rest as strings
            Bundle bundle = new Bundle();
            // For example level=3,tint=red puts the double 3.0 under level and the string red
            // under tint.
            for (Map.Entry<String, String> entry : map(token).entrySet()) {
                try {
                    bundle.putDouble(entry.getKey(), Double.parseDouble(entry.getValue()));
                } catch (NumberFormatException e) {
                    bundle.putString(entry.getKey(), entry.getValue());
                }
            }
            return bundle;
        }
        try { // key=value,... for a class built from a Map (OxAdjustTokens)
            // The constructor gets the parsed pairs; a type with no Map constructor has no script
            // form and ends the run.
            return type.getConstructor(Map.class).newInstance(map(token));
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException("no script value for " + type.getName());
        }
    }

    private static Map<String, String> map(String token) {
        Map<String, String> map = new LinkedHashMap<>();
        // Splits at the first = so values may contain =, while keys and values cannot contain
        // commas. A pair with no = throws, and a repeated key keeps its last value in first-seen
        // order.
        for (String pair : token.isEmpty() ? new String[0] : token.split(",")) {
            int eq = pair.indexOf('=');
            map.put(pair.substring(0, eq), pair.substring(eq + 1));
        }
        return map;
    }

    /** Splits on spaces; "double quotes" keep spaces and take \" and \\ inside. */
    private static List<String> tokens(String line) {
        List<String> out = new ArrayList<>();
        // A null current means no token is in progress; an opening quote always starts one, so ""
        // gives an empty argument.
        StringBuilder current = null;
        boolean quoted = false;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (quoted) {
                // A backslash takes the next character literally; one at the very end of the line
                // is kept as a backslash.
                if (c == '\\' && i + 1 < line.length()) {
                    current.append(line.charAt(++i));
                } else if (c == '"') {
                    quoted = false;
                } else {
                    current.append(c);
                }
            } else if (c == '"') {
                // Quotes can join text next to them: ab"c d" gives the single token abc d, and an
                // unclosed quote runs to the end of the line.
                quoted = true;
                if (current == null) current = new StringBuilder();
            } else if (c == ' ' || c == '\t') {
                if (current != null) out.add(current.toString());
                current = null;
            } else {
                if (current == null) current = new StringBuilder();
                current.append(c);
            }
        }
        // Adds the last token, since the line does not end in a space.
        if (current != null) out.add(current.toString());
        return out;
    }
}
