package com.lorvirio.alarmmobile.android;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvirio.alarmmobile.android.activity.LoginActivity;
import com.lorvirio.alarmmobile.android.activity.MainActivity;
import com.lorvirio.alarmmobile.android.fragment.AlarmFragment;
import com.lorvirio.alarmmobile.android.vivint.R;
import com.lorvirio.alarmmobile.android.webservice.client.RequestProcessor;
import com.lorvirio.alarmmobile.android.webservice.response.GetDashboardResponse;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app as its launcher does (LoginActivity, with the AlarmMobile application made from
 * the manifest) against the stand-in server, and drives its screens. Call
 * {@link StandInServerTestSupport#start()} from a {@code @BeforeClass} method first.
 */
public final class AppTestSupport {

    /** A condition that a bounded wait checks after each idle of the main looper. */
    public interface Condition {
        boolean holds();
    }

    /** The MainActivity that startMain started last. */
    private static ActivityController<MainActivity> sStartedMain;

    private AppTestSupport() {
    }

    /** Idles the main looper until the condition holds; fails after the request timeout. */
    public static void waitUntil(String what, Condition condition) {
        long deadline = System.currentTimeMillis() + StandInServerTestSupport.TIMEOUT_MILLIS;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.holds()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("Timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new AssertionError("Interrupted waiting for " + what);
            }
        }
    }

    /** Lets what a request thread posted after its answer reach the main looper, and runs it. */
    public static void settle() {
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        ShadowLooper.idleMainLooper();
    }

    /** Starts LoginActivity as the launcher does, once an earlier test's app has gone quiet. */
    public static LoginActivity startLogin() {
        stopEarlierMain();
        return Robolectric.buildActivity(LoginActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
    }

    /**
     * Fragments reach the application through its static instance, so the MainActivity of an
     * earlier test, still getting answers, would send requests without a session through this
     * test's application; their expired-session answers would clear its queue, the login with it.
     * Waits until no request thread runs and drops what reached this application. A test that
     * leaves a stream or poller running stops it with stopMain().
     */
    private static void stopEarlierMain() {
        if (sStartedMain == null || sStartedMain.get().getApplication() == RuntimeEnvironment.getApplication()) {
            return;
        }
        sStartedMain = null;
        waitForRequestThreads();
        AlarmMobile.getApplicationInstance().getRequestProcessor().clearQueueAndSession();
    }

    /** Idles the main looper until no request thread of any application runs. */
    public static void waitForRequestThreads() {
        waitUntil("the request threads to end", new Condition() {
            @Override
            public boolean holds() {
                return !requestThreadRuns();
            }
        });
    }

    /** Whether a request thread of any application runs. */
    public static boolean requestThreadRuns() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.isAlive() && thread.getClass().getName().startsWith(RequestProcessor.class.getName())) {
                return true;
            }
        }
        return false;
    }

    /** Types the user name and password on the login screen and taps "Log in". */
    public static void typeAndLogIn(LoginActivity login, String username, String password) {
        ((TextView) login.findViewById(R.id.login_edittext_username)).setText(username);
        ((TextView) login.findViewById(R.id.login_edittext_password)).setText(password);
        login.findViewById(R.id.login_button_login).performClick();
    }

    /**
     * Logs in on the login screen and starts the MainActivity that it asks for, then waits for
     * the dashboard to be loaded.
     */
    public static MainActivity logIn(String username, String password) {
        return startMain(logInIntent(username, password));
    }

    /** Logs in on the login screen and returns the intent it starts MainActivity with. */
    public static Intent logInIntent(String username, String password) {
        final LoginActivity login = startLogin();
        typeAndLogIn(login, username, password);
        final Intent[] started = new Intent[1];
        waitUntil("the login to start MainActivity", new Condition() {
            @Override
            public boolean holds() {
                started[0] = Shadows.shadowOf(login).getNextStartedActivity();
                return started[0] != null;
            }
        });
        assertEquals(MainActivity.class.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    /** Starts MainActivity with the intent LoginActivity sent and waits for its dashboard. */
    public static MainActivity startMain(Intent intent) {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        sStartedMain = controller;
        final MainActivity main = controller.get();
        waitUntil("the dashboard", new Condition() {
            @Override
            public boolean holds() {
                return main.getResponseCache().getCachedResponse(GetDashboardResponse.class) != null;
            }
        });
        settle();
        return main;
    }

    /** Makes the MainActivity that startMain started last again, as a rotation does. */
    public static MainActivity rotateMain() {
        sStartedMain.recreate();
        settle();
        return sStartedMain.get();
    }

    /** Saves the MainActivity that startMain started last and starts a new one from that state. */
    public static MainActivity restoreMain() {
        Bundle state = new Bundle();
        sStartedMain.saveInstanceState(state).pause().stop().destroy();
        sStartedMain = Robolectric.buildActivity(MainActivity.class, sStartedMain.getIntent()).setup(state);
        settle();
        return sStartedMain.get();
    }

    /**
     * Stops the MainActivity that startMain started last, as leaving the app does, and runs the
     * layout and the background check that this asks for before the test ends.
     */
    public static void stopMain() {
        sStartedMain.pause().stop();
        settle();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    public static MainActivity logInDemo() {
        return logIn(StandInServerTestSupport.DEMO_USERNAME, StandInServerTestSupport.DEMO_PASSWORD);
    }

    /** The texts of the visible TextViews under the view, in layout order, glyphs left out. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<String>();
        collectTexts(view, texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            // Glyphs are characters of the private use area, drawn with the glyph fonts.
            String text = ((TextView) view).getText().toString().replaceAll("[\\uE000-\\uF8FF]", "").trim();
            if (text.length() > 0) {
                texts.add(text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    /**
     * Taps the view that shows the text: the nearest clickable one of the TextView holding it and
     * its parents (a menu row, a list row, a button). Fails when no visible view shows the text.
     */
    public static void clickText(View root, String text) {
        TextView found = findText(root, text);
        if (found == null) {
            throw new AssertionError("No view shows \"" + text + "\" in " + visibleTexts(root));
        }
        View view = found;
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Opens the side menu's entry with that title and returns the page it shows. */
    public static AlarmFragment openMenuEntry(MainActivity main, int titleResId) {
        clickText(main.getFragmentById(R.id.fragment_menu).getView(), main.getString(titleResId));
        settle();
        return main.getActiveContentFragment();
    }

    private static TextView findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Logs in with "Keep me logged in" checked (the app then keeps a seamless login token) and
     * starts MainActivity, waiting for its dashboard.
     */
    public static MainActivity logInKeepingMeLoggedIn(String username, String password) {
        final LoginActivity login = startLogin();
        ((android.widget.CheckBox) login.findViewById(R.id.login_checkbox_remember_me)).setChecked(true);
        typeAndLogIn(login, username, password);
        final Intent[] started = new Intent[1];
        waitUntil("the login to start MainActivity", new Condition() {
            @Override
            public boolean holds() {
                started[0] = Shadows.shadowOf(login).getNextStartedActivity();
                return started[0] != null;
            }
        });
        return startMain(started[0]);
    }

    /**
     * Taps the row of a list (ListView, GridView, a dialog's item list) that shows the text, as a
     * finger does: through the list's item click. Fails when no visible row shows the text.
     */
    public static void clickListItem(View root, String text) {
        TextView found = findText(root, text);
        if (found == null) {
            throw new AssertionError("No row shows \"" + text + "\" in " + visibleTexts(root));
        }
        View row = found;
        while (!(row.getParent() instanceof android.widget.AdapterView)) {
            if (!(row.getParent() instanceof View)) {
                throw new AssertionError("\"" + text + "\" is not in a list");
            }
            row = (View) row.getParent();
        }
        android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        ShadowLooper.idleMainLooper();
    }

    /** The view of the dialog the app shows now (its "FRAGMENT_DIALOG" fragment), or null. */
    public static View dialogView(android.support.v4.app.FragmentActivity activity) {
        android.support.v4.app.DialogFragment dialog = (android.support.v4.app.DialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag("FRAGMENT_DIALOG");
        return dialog == null || dialog.getDialog() == null || !dialog.getDialog().isShowing() ? null
                : dialog.getDialog().getWindow().getDecorView();
    }

    /**
     * Waits for the app to start an activity of that class and returns its intent. Every other
     * start recorded meanwhile is dropped, so starts of an earlier step do not leak into the next.
     */
    public static Intent waitForStart(final Class<?> type) {
        final Intent[] found = new Intent[1];
        waitUntil("a start of " + type.getSimpleName(), new Condition() {
            @Override
            public boolean holds() {
                Intent next;
                while ((next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                    if (found[0] == null && next.getComponent() != null
                            && type.getName().equals(next.getComponent().getClassName())) {
                        found[0] = next;
                    }
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    /** Taps a button of the dialog and runs what it posts. */
    public static void clickButton(Dialog dialog, int buttonId) {
        dialog.findViewById(buttonId).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The text of a TextView under the view. */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The text of a TextView of the dialog. */
    public static String text(Dialog dialog, int viewId) {
        return ((TextView) dialog.findViewById(viewId)).getText().toString();
    }

    /** Pulls the page down from its top further than the length that starts a refresh. */
    public static void pullToRefresh(View page) {
        long now = SystemClock.uptimeMillis();
        float distance = page.getResources().getDisplayMetrics().heightPixels;
        page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 100, 10 + distance / 2, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 100, 10 + distance, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(now, now + 150, MotionEvent.ACTION_UP, 100, 10 + distance, 0));
    }

    /** The phone's network (ConnectivityManager) and the server's reachability on or off. */
    public static void setOnline(boolean online) {
        ConnectivityManager connectivity = (ConnectivityManager) StandInServerTestSupport.application()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(connectivity).setActiveNetworkInfo(online
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED)
                : null);
        synchronized (StandInServerTestSupport.state()) {
            StandInServerTestSupport.state().unreachable = !online;
        }
    }

    /** Lets a frame's time go by (and the real time the request thread needs). */
    public static void aFramePasses() {
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
