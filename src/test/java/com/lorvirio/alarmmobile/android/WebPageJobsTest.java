/*
 * Checks the app's web pages and its rating flow under Robolectric, where a WebView loads nothing.
 * Tests read the shadow's last loaded URL and the cookie set for it, and call the shadow's
 * WebViewClient directly to act as page navigations would. A page commands the app through
 * AppAction or AppActionPage query parameters passed to onPageStarted. Each such call is followed
 * by a looper idle, settle or waitUntil before the test asserts the resulting fragment, intent or
 * server state. Started activities come from the activity shadow's queue of started intents. The
 * demo account in the shared State is read and written under that State's lock.
 */
package com.lorvirio.alarmmobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.webkit.WebViewProvider;
import android.widget.TextView;

import com.lorvirio.alarmmobile.android.activity.AlarmWebViewActivity;
import com.lorvirio.alarmmobile.android.activity.LoginActivity;
import com.lorvirio.alarmmobile.android.activity.MainActivity;
import com.lorvirio.alarmmobile.android.fragment.AlarmFragment;
import com.lorvirio.alarmmobile.android.fragment.DashboardFragment;
import com.lorvirio.alarmmobile.android.fragment.WebViewAboutFragment;
import com.lorvirio.alarmmobile.android.fragment.WebViewTwitterFragment;
import com.lorvirio.alarmmobile.android.util.VersionUtils;
import com.lorvirio.alarmmobile.android.vivint.R;
import com.lorvirio.alarmmobile.standin.State;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * The in-app web pages (about, news feed, dealer page), what the pages can command the app to
 * do (WV1-WV4), and rating the app (SE1). Robolectric's WebView loads nothing: the tests check the
 * URL (and cookie) the app loads from the stand-in and call the WebViewClient as a page would.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPageJobsTest {

    /**
     * Data URI the review intent carries when an app handles market links; STORE_WEB_URL is the
     * fallback the last test forces.
     */
    private static final String STORE_APP_URL = "market://details?id=com.lorvirio.alarmmobile.android.vivint";
    private static final String STORE_WEB_URL = "https://play.google.com/store/apps/details?id=com.lorvirio.alarmmobile.android.vivint";

    @BeforeClass
    public static void startServer() {
        // Starts the shared server; every test logs in against the same State.
        StandInServerTestSupport.start();
    }

    @Test
    public void wv1_theAboutPageIsPostedWithTheSessionAndBackReturnsToItsRoot() throws Exception {
        MainActivity main = AppTestSupport.logInDemo();
        AlarmFragment about = AppTestSupport.openMenuEntry(main, R.string.menu_about);
        assertEquals(WebViewAboutFragment.class, about.getClass());
        WebView web = (WebView) about.getView().findViewById(R.id.web_view);
        // The about address is a hidden one built on the stand-in's base URL: compared, never shown.
        String aboutUrl = AlarmMobileSettings.aboutUrl;
        assertTrue(aboutUrl.startsWith(StandInServerTestSupport.baseUrl()));
        // The two-factor cookie must already be set for the page's address when the page opens;
        // tfaCookie builds the expected name=value pair.
        assertEquals(tfaCookie(main), CookieManager.getInstance().getCookie(aboutUrl));

        // A link on the page opens a sub-page of /About/; Back posts the root page again.
        List<Object[]> posts = recordPosts(web);
        WebViewClient client = Shadows.shadowOf(web).getWebViewClient();
        // Reports a page under About as the current one, so Back has a sub-page to return from.
        client.onPageStarted(web, StandInServerTestSupport.baseUrl() + "About/Licenses", null);
        main.onBackPressed();
        ShadowLooper.idleMainLooper();
        // Back keeps the same fragment instance instead of popping it.
        assertSame(about, main.getActiveContentFragment());
        assertEquals(1, posts.size());
        // assertTrue with equals keeps the address out of any failure message, unlike
        // assertEquals.
        assertTrue(aboutUrl.equals(posts.get(0)[0]));
        String token = StandInServerTestSupport.requestProcessor().getSessionToken();
        // The body is form-encoded: the session token URL-encoded as UTF-8, plus the demo customer
        // id 1001.
        assertEquals("SessionToken=" + URLEncoder.encode(token, "UTF-8") + "&CustomerId=1001",
                new String((byte[]) posts.get(0)[1], "UTF-8"));

        // On the root page, Back leaves the page.
        client.onPageStarted(web, aboutUrl, null);
        main.onBackPressed();
        AppTestSupport.settle();
        assertEquals(DashboardFragment.class, main.getActiveContentFragment().getClass());
    }

    @Test
    public void wv2_theNewsFeedPageLoadsTheAddressTheServiceGives() {
        MainActivity main = AppTestSupport.logInDemo();
        WebView web = openNewsFeed(main);
        // The address the service returns for the demo customer, with customer id 1001 in its
        // query.
        String url = StandInServerTestSupport.baseUrl() + "webview/news?id=10&customer=1001";
        assertEquals(url, Shadows.shadowOf(web).getLastLoadedUrl());
        assertEquals(tfaCookie(main), CookieManager.getInstance().getCookie(url));

        // Back on the news feed goes straight back to the dashboard.
        main.onBackPressed();
        AppTestSupport.settle();
        assertEquals(DashboardFragment.class, main.getActiveContentFragment().getClass());
    }

    /** The login screen's dealer link is hidden (and the tour has no dealer page, TU1). */
    @Test
    public void theNewsFeedComesBackAfterAPageOpenedOverIt() {
        MainActivity main = AppTestSupport.logInDemo();
        openNewsFeed(main);
        // A page opened over it and left again, as a row of the history panel opens a clip.
        main.attachFragment(new WebViewAboutFragment(), true, true);
        AppTestSupport.settle();
        main.getSupportFragmentManager().popBackStack();
        AppTestSupport.settle();

        AlarmFragment news = main.getActiveContentFragment();
        assertEquals(WebViewTwitterFragment.class, news.getClass());
        // The web view is read from the returned fragment's current view, and the wait fails if
        // that view never loads an address.
        final WebView web = (WebView) news.getView().findViewById(R.id.web_view);
        AppTestSupport.waitUntil("the news feed address", new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return Shadows.shadowOf(web).getLastLoadedUrl() != null;
            }
        });
    }

    @Test
    public void wv3_findADealerIsHiddenButItsLinkOpensTheDealerPage() {
        LoginActivity login = AppTestSupport.startLogin();
        TextView link = (TextView) login.findViewById(R.id.customer_lead_system_link);
        // The link is present but GONE; the test still clicks it to reach its handler.
        assertEquals(View.GONE, link.getVisibility());
        assertEquals("Not a customer yet? Find a dealer", link.getText().toString());

        // Its handler (android:onClick) opens the dealer page in the app's web view.
        link.performClick();
        // startNext idles the looper, takes the next started intent, checks its target class and
        // builds that activity from it.
        AlarmWebViewActivity page = startNext(login, AlarmWebViewActivity.class);
        WebView web = (WebView) page.findViewById(R.id.web_view);
        String clsUrl = AlarmMobileSettings.clsUrl;
        assertTrue(clsUrl.startsWith(StandInServerTestSupport.baseUrl()));
        // Compared with equals inside assertTrue so the address never appears in a failure
        // message.
        assertTrue(clsUrl.equals(Shadows.shadowOf(web).getLastLoadedUrl()));
        assertEquals(tfaCookie(page), CookieManager.getInstance().getCookie(clsUrl));
    }

    @Test
    public void wv4_linksAndCommandsOfAPageInsideTheApp() {
        // Keeping the login stores the seamless token that AppAction=3 logs in with below.
        MainActivity main = AppTestSupport.logInKeepingMeLoggedIn(StandInServerTestSupport.DEMO_USERNAME,
                StandInServerTestSupport.DEMO_PASSWORD);
        final WebView web = openNewsFeed(main);
        WebViewClient client = Shadows.shadowOf(web).getWebViewClient();
        String page = Shadows.shadowOf(web).getLastLoadedUrl();

        // A link that is not http(s) opens outside the app; web links stay in the page.
        assertTrue(client.shouldOverrideUrlLoading(web, "tel:5550100"));
        Intent outside = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("tel:5550100", outside.getDataString());
        assertTrue(outside.hasCategory(Intent.CATEGORY_BROWSABLE));
        // false leaves an http(s) link to the web view, and no activity is started.
        assertFalse(client.shouldOverrideUrlLoading(web, StandInServerTestSupport.baseUrl() + "webview/page"));
        assertNull(Shadows.shadowOf(main).getNextStartedActivity());

        // AppAction=3: a login through the kept seamless token, then the page is reloaded.
        final State.Account account = demoAccount();
        int logins;
        synchronized (StandInServerTestSupport.state()) {
            // Login count read under the State lock before the action, so an increase of exactly
            // one can be checked.
            logins = account.logins;
        }
        // The command is appended with & because the loaded page address already has a query.
        client.onPageStarted(web, page + "&AppAction=3", null);
        AppTestSupport.waitUntil("the page to be reloaded", new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                // Exactly one reload: the page is reloaded once the login has finished.
                return Shadows.shadowOf(web).getReloadInvocations() == 1;
            }
        });
        synchronized (StandInServerTestSupport.state()) {
            assertEquals(logins + 1, account.logins);
        }
        // The relogin keeps the news feed page in place.
        assertEquals(WebViewTwitterFragment.class, main.getActiveContentFragment().getClass());

        // AppAction=1 leaves the page.
        client.onPageStarted(web, page + "&AppAction=1", null);
        AppTestSupport.settle();
        assertEquals(DashboardFragment.class, main.getActiveContentFragment().getClass());
    }

    @Test
    public void aPageThatFailsToLoadIsLeftWithAMessage() {
        MainActivity main = AppTestSupport.logInDemo();
        WebView web = openNewsFeed(main);

        // An ERROR_HOST_LOOKUP for the page's own address, as the client would receive it when the
        // main page fails to load.
        Shadows.shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP,
                "net::ERR_NAME_NOT_RESOLVED", Shadows.shadowOf(web).getLastLoadedUrl());
        AppTestSupport.settle();

        assertEquals(DashboardFragment.class, main.getActiveContentFragment().getClass());
        // The failed load pops the page back to the dashboard and shows page_load_error as a
        // toast.
        assertEquals(main.getString(R.string.page_load_error), ShadowToast.getTextOfLatestToast());
    }

    /** AppActionPage=0 in a page of the app, AppAction=0 (with its message) in the web view activity. */
    @Test
    public void pagesLogOutAndReturnToTheLoginScreen() {
        // Kept login, so assertLoggedOut can check that the seamless token was cleared.
        MainActivity main = AppTestSupport.logInKeepingMeLoggedIn(StandInServerTestSupport.DEMO_USERNAME,
                StandInServerTestSupport.DEMO_PASSWORD);
        WebView web = openNewsFeed(main);
        Shadows.shadowOf(web).getWebViewClient().onPageStarted(web,
                Shadows.shadowOf(web).getLastLoadedUrl() + "&AppActionPage=0", null);
        ShadowLooper.idleMainLooper();
        assertLoggedOut(main, null);

        // The activity is built directly from a VIEW intent that carries the page address.
        AlarmWebViewActivity activity = Robolectric.buildActivity(AlarmWebViewActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(StandInServerTestSupport.baseUrl() + "webview/page"))).setup().get();
        WebView activityWeb = (WebView) activity.findViewById(R.id.web_view);
        // A fresh server login gives the second logout a session to clear, since the first logout
        // already cleared it.
        StandInServerTestSupport.loginDemo();
        Shadows.shadowOf(activityWeb).getWebViewClient().onPageStarted(activityWeb,
                StandInServerTestSupport.baseUrl() + "webview/page?AppAction=0&AppMsg=You+are+logged+out", null);
        // AppMsg's value, with + decoded as a space, reaches the login screen as
        // ACTION_CODE_EXTRAS.
        assertLoggedOut(activity, "You are logged out");
    }

    @Test
    public void se1_reviewTheAppOpensTheStoreAndTellsTheService() {
        // Reset first, so the wait at the end passes only on a new note from this review.
        final State.Account account = demoAccount();
        MainActivity main = AppTestSupport.logInDemo();
        AppTestSupport.openMenuEntry(main, R.string.menu_review);
        List<String> dialog = AppTestSupport.visibleTexts(dialogView(main));
        assertEquals("Review This App", dialog.get(0));
        assertTrue(dialog.contains(main.getString(R.string.settings_review_dialog_text)));

        // Proceed starts the store intent and closes the dialog at once; the service call finishes
        // later, so it is waited for.
        AppTestSupport.clickText(dialogView(main), main.getString(R.string.settings_dialog_proceed));
        Intent store = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(STORE_APP_URL, store.getDataString());
        assertNull(main.getSupportFragmentManager().findFragmentByTag("FRAGMENT_DIALOG"));
        AppTestSupport.waitUntil("the service to note the review", new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                synchronized (StandInServerTestSupport.state()) {
                    return account.appReviewed;
                }
            }
        });
    }

    @Test
    public void withoutAStoreAppTheReviewOpensTheStoresWebPage() {
        MainActivity main = AppTestSupport.logInDemo();
        // No app handles market: links; a browser handles the web page.
        Shadows.shadowOf(StandInServerTestSupport.application()).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "com.example.browser.BrowserActivity";
        // Registers the browser for exactly the web store address, so only that intent resolves.
        Shadows.shadowOf(main.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_WEB_URL)), browser);

        AppTestSupport.openMenuEntry(main, R.string.menu_review);
        AppTestSupport.clickText(dialogView(main), main.getString(R.string.settings_dialog_proceed));

        Intent web = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(STORE_WEB_URL, web.getDataString());
        // No second intent follows the web one.
        assertNull(Shadows.shadowOf(main).getNextStartedActivity());
    }

    // ---------------------------------------------------------------- helpers

    /** The demo account, marked as not having reviewed the app yet. */
    private static State.Account demoAccount() {
        State state = StandInServerTestSupport.state();
        synchronized (state) {
            State.Account account = state.accounts.get(StandInServerTestSupport.DEMO_USERNAME);
            // Reset under the State lock; the live account is returned, so later reads of its
            // fields lock as well.
            account.appReviewed = false;
            return account;
        }
    }

    /** Opens the news feed page from the menu and waits for the address the service gives. */
    private static WebView openNewsFeed(MainActivity main) {
        AlarmFragment news = AppTestSupport.openMenuEntry(main, R.string.menu_twitter);
        assertEquals(WebViewTwitterFragment.class, news.getClass());
        final WebView web = (WebView) news.getView().findViewById(R.id.web_view);
        AppTestSupport.waitUntil("the news feed address", new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                // Waits because the news feed address comes from the service after the page opens.
                return Shadows.shadowOf(web).getLastLoadedUrl() != null;
            }
        });
        return web;
    }

    private static String tfaCookie(Activity activity) {
        // The cookie pair the app is expected to set, using the id VersionUtils gives for this
        // activity.
        return "twoFactorAuthenticationId=" + VersionUtils.getTfaUid(activity);
    }

    /** The activity asked for the login screen with code 105 (logged out), the session cleared. */
    private static void assertLoggedOut(Activity from, String message) {
        // Idles first so an intent the logout posted has been started before the queue is read.
        ShadowLooper.idleMainLooper();
        Intent login = Shadows.shadowOf(from).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Defaults to 0, so a missing extra fails the check.
        assertEquals(105, login.getIntExtra("ACTION_CODE", 0));
        assertEquals(message, login.getStringExtra("ACTION_CODE_EXTRAS"));
        assertNull(StandInServerTestSupport.requestProcessor().getSessionToken());
        // Both the server session and the app's kept seamless token must be gone.
        assertNull(StandInServerTestSupport.application().getSessionInfoAdapter().getSeamlessLoginToken());
    }

    private static <T extends Activity> T startNext(Activity from, Class<T> type) {
        ShadowLooper.idleMainLooper();
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup drives the new activity through create, start and resume with the recorded intent.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static View dialogView(FragmentActivity activity) {
        Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag("FRAGMENT_DIALOG");
        assertNotNull("no dialog shown", dialog);
        // Fails when no dialog fragment is present, but does not check that the dialog is showing,
        // unlike WaterJobsTest's dialog helper.
        return ((DialogFragment) dialog).getDialog().getWindow().getDecorView();
    }

    /**
     * Records the web view's postUrl calls (url, body): Robolectric's WebView keeps no trace of
     * them. The calls still reach the web view's own provider.
     */
    private static List<Object[]> recordPosts(WebView web) {
        final List<Object[]> posts = new ArrayList<Object[]>();
        // mProvider is WebView's private delegate, which the WebView calls to carry out postUrl,
        // so wrapping it sees each call.
        final Object provider = ReflectionHelpers.getField(web, "mProvider");
        Object recording = Proxy.newProxyInstance(WebViewProvider.class.getClassLoader(),
                new Class<?>[] {WebViewProvider.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        if (method.getName().equals("postUrl")) {
                            // args hold the url and the post body, in that order, as read back in
                            // wv1.
                            posts.add(args);
                        }
                        try {
                            return method.invoke(provider, args);
                        } catch (InvocationTargetException e) {
                            // Unwrapped so the caller gets the provider's own exception rather
                            // than the reflection wrapper.
                            throw e.getCause();
                        }
                    }
                });
        // From here on this WebView calls the proxy for every provider method, for as long as the
        // WebView exists.
        ReflectionHelpers.setField(web, "mProvider", recording);
        return posts;
    }
}
