/*
 * Drives the app under Robolectric against a StubServer that is started once per JVM when this
 * class is first used. Its base URL is published in the waterdrop.base_url system property. Tests
 * seed server state with post, register and loggedIn, and then launch the launcher Activity.
 * follow chases the chain of started Activities by advancing the main looper, while runService,
 * waitFor and screenshot cover services, asynchronous waits and drawing. Every helper shares
 * SERVER and the app's shared preferences, so users must be seeded before launch.
 */
package com.mitera.waterdrop;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import com.mitera.waterdrop.module.my.bean.LoginBean;
import com.mitera.waterdrop.module.my.bean.LoginRespBean;
import com.mitera.waterdrop.server.StubServer;
import com.mitera.waterdrop.utils.GsonMapper;
import com.mitera.waterdrop.utils.MD5Util;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** Runs the app as Android does under Robolectric, against the stand-in server on 127.0.0.1. */
public class AppRunner {

    public static final StubServer SERVER;

    static {
        try {
            SERVER = new StubServer(0);
        } catch (java.io.IOException e) {
            // A checked IOException cannot leave a static initializer, so it is wrapped; the class
            // then fails to initialize and every test that touches it errors.
            throw new IllegalStateException(e);
        }
        SERVER.start();
        // The property is set only after start, so anything that reads it finds a listening
        // server.
        System.setProperty("waterdrop.base_url", SERVER.baseUrl());
    }

    /** Calls the stand-in server as another client would; returns its JSON answer. */
    public static String post(String path, String... keyValues) throws Exception {
        // Arguments are read two at a time, so keyValues must have an even length; with an odd
        // count the last key throws ArrayIndexOutOfBoundsException. Only values are URL-encoded;
        // for example ("a", "x y", "b", "1") sends a=x+y&b=1.
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < keyValues.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(SERVER.baseUrl() + path).openConnection();
        // With output enabled, writing the body makes HttpURLConnection send a POST.
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write(body.toString().getBytes("UTF-8"));
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // body as one token; an empty body throws NoSuchElementException.
            return in.useDelimiter("\\A").next();
        }
    }

    /** Registers a user on the server (code by SMS, then sign-up) and returns the login it answers. */
    public static LoginBean register(String phone, String password) throws Exception {
        // The type 0 here must match the type passed to lastCode, which fetches the code the
        // server issued for this phone.
        post("/api/activecode/send", "phone", phone, "type", "0");
        String json = post("/api/user/register", "account", phone, "password", MD5Util.getMD5String(password),
                "phoneCode", SERVER.lastCode(phone, 0));
        // Only the result part of the answer is kept; its ticket is what later signed calls send
        // as t.
        return GsonMapper.getInstance().fromJson(json, LoginRespBean.class).getResult();
    }

    /** Leaves the app as a login leaves it: the user's ticket kept and logged in. */
    public static LoginBean loggedIn(String phone, String password) throws Exception {
        LoginBean login = register(phone, password);
        // StartTest shows that with these keys set the launcher reaches MainTabAct instead of the
        // guide. commit writes them synchronously, so the next launch sees them.
        App.saveUserInfo(login);
        App.getSharePref().edit().putBoolean("IS_APP_FIRST_START", false).putBoolean("HAS_LOGIN", true)
                .putLong("userId", login.getUser().getUserId()).putString("LOGIN_MOBILE", phone).commit();
        return login;
    }

    /** Starts the launcher and follows each Activity it starts; returns the screen reached. */
    public static Activity launch() throws Exception {
        return follow(Robolectric.buildActivity(WelcomeAct.class).setup().get());
    }

    /** Lets time pass on the main looper until a started Activity appears, then starts it, and so on. */
    public static Activity follow(Activity activity) throws Exception {
        // The loop allows at most ten hops of 2.5 s looper time each, so a redirect loop ends
        // instead of hanging. After the tenth hop the current Activity is returned even if it
        // started another.
        for (int i = 0; i < 10; i++) {
            // This gives posted delays and server replies time to run before the test asks what
            // was started.
            idle(2500);
            Intent next = nextStarted(activity);
            if (next == null) {
                return activity;
            }
            activity = start(next);
        }
        return activity;
    }

    public static Intent nextStarted(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // An Activity started from the application context is recorded on the application's
        // shadow, not the Activity's, so both are checked; each check consumes the intent it
        // returns.
        return next != null ? next : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) throws Exception {
        // Builds whichever Activity the intent names, with the intent attached, through setup's
        // create, start and resume; an intent without an explicit component throws
        // NullPointerException.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Does what Android does with the service an Activity started and bound: starts it and hands its binder over. */
    public static <T extends Service> ServiceController<T> runService(Class<T> type) {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Consumes only the next started service, which must be the expected one; otherwise the
        // test fails and reports what was started instead.
        if (started == null || !started.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError(type.getSimpleName() + " was not started: " + started);
        }
        ServiceController<T> service = Robolectric.buildService(type, started).create().startCommand(0, 1);
        // Robolectric notes a binding among the started services too.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        for (ServiceConnection bound : shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections()) {
            // Each recorded connection is handed the service's own binder, as the system would do
            // after bindService; onBind runs once per connection.
            bound.onServiceConnected(started.getComponent(), service.get().onBind(started));
        }
        return service;
    }

    /** Runs the main looper for the given time, giving the app's requests time to come back. */
    public static void idle(long millis) throws InterruptedException {
        // Simulated time advances in 50 ms steps, so idle(100) runs two steps and idle(2500) runs
        // fifty. The 5 ms real sleep per step lets background threads post their results to the
        // looper.
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(5);
        }
    }

    /** Runs the main looper until the condition holds (at most 10 s of real time). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The condition is checked before each round, for at most 1000 rounds of 10 ms real sleep.
        // On timeout the method returns silently, so the caller's next assertion reports the
        // failure.
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
    }

    /** Draws the Activity's window into target/screens/NAME.png. */
    public static File screenshot(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        // A window that was never laid out reports zero size, so 480 by 800 is used instead.
        int w = root.getWidth() > 0 ? root.getWidth() : 480, h = root.getHeight() > 0 ? root.getHeight() : 800;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        // The file is named by the simple class name, so a second screenshot of the same Activity
        // class overwrites the first; the path is relative to the working directory.
        File file = new File("target/screens/" + activity.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
