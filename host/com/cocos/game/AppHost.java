package com.cocos.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.cocos.game.google.GooglePlayManager;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: Android (Robolectric) runs AppActivity, and this host does the engine's part. It reads
 * script calls from the file named on the command line, one a line ("signIn 1"), calls each
 * GooglePlayManager static by reflection as the engine's bridge does, and lets the main looper
 * run. A screen that the app started is finished before the next line, as a person would: a
 * screen started for a result answers RESULT_OK, or RESULT_CANCELED when that line is "cancel".
 * Every log line is printed; the script answers are those of CocosJsBridge.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {
    public static void main(String[] args) {
        System.setProperty("app.script", args[0]);
        Result result = new JUnitCore().run(AppHost.class);
        for (Failure failure : result.getFailures()) System.out.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    public static ActivityController<AppActivity> app;
    /** Every screen that the app started, in order. */
    public static final List<Intent> started = new ArrayList<>();
    private static final List<ShadowActivity.IntentForResult> waiting = new ArrayList<>();
    private static boolean away;
    private static int toasts;

    /** Installs the app as Android does, granting its install-time permissions, and starts a new run of it. */
    public static AppActivity start() throws Exception {
        GooglePlayManager.Instance = null;
        GooglePlayManager.isSDKInit = false;
        waiting.clear();
        started.clear();
        away = false;
        String[] permissions = RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(
                RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        app = Robolectric.buildActivity(AppActivity.class).setup();
        settle();
        return app.get();
    }

    /** Lets the main looper run, and notes the screens that the app started. */
    public static void settle() {
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity activity = shadowOf(app.get());
        for (Intent intent; (intent = activity.getNextStartedActivity()) != null; away = true) {
            Log.i("AppHost", "started " + intent.toUri(0));
            started.add(intent);
        }
        for (ShadowActivity.IntentForResult request; (request = activity.getNextStartedActivityForResult()) != null; ) {
            waiting.add(request);
        }
        if (ShadowToast.shownToastCount() > toasts) Log.i("AppHost", "toast " + ShadowToast.getTextOfLatestToast());
        toasts = ShadowToast.shownToastCount();
    }

    /** The person finishes the screens that the app started and comes back to the game. */
    public static void comeBack(int resultCode) {
        if (!away) return;
        away = false;
        app.pause().stop().restart();
        for (ShadowActivity.IntentForResult request : waiting) {
            shadowOf(app.get()).receiveResult(request.intent, resultCode, null);
        }
        waiting.clear();
        app.resume();
        settle();
    }

    /** Calls one script line, "method arg...", on GooglePlayManager, and answers its return value. */
    public static Object call(String line) throws Exception {
        String[] words = line.trim().split("\\s+");
        for (Method method : GooglePlayManager.class.getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            if (!method.getName().equals(words[0]) || types.length != words.length - 1) continue;
            Object[] args = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                args[i] = types[i] == int.class ? (Object) Integer.parseInt(words[i + 1]) : words[i + 1];
            }
            Object answer = method.invoke(null, args);
            settle();
            return answer;
        }
        throw new NoSuchMethodException(line);
    }

    /** What happens to the device and not in the game: an app installed, the store's service dropped. */
    private static boolean device(String[] words) {
        if (words[0].equals("install")) {
            install(words[1]);
        } else if (words[0].equals("disconnect")) {
            BillingClient.disconnect(app.get());
            settle();
        } else {
            return false;
        }
        return true;
    }

    public static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        start();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("app.script")))) {
            if (line.isBlank() || line.startsWith("#")) continue;
            boolean cancel = line.trim().equals("cancel");
            comeBack(cancel ? Activity.RESULT_CANCELED : Activity.RESULT_OK);
            if (cancel) continue;
            System.out.println("> " + line);
            if (device(line.trim().split("\\s+"))) continue;
            Object answer = call(line);
            if (answer != null) System.out.println("< " + answer);
        }
        comeBack(Activity.RESULT_OK);
        Thread.sleep(1000);
    }
}
