/*
 * Drives the owner preview through its login form, the grid of the owner's apps, the
 * forgot-password button, opening an app, and logging out, all against the seeded server. Before
 * each test the choreographer is paused and ShortCut's global set-up runs, then AdminPreview is
 * built from an intent without extras. The screens are found by the fragment tags loginFragment
 * and gridFragment. until advances the main looper by one 17 ms frame per poll, so posted work and
 * frames progress only as the test waits. Stored credentials and labels are read back from the
 * app's session through appHelpers.
 */
package com.lormeDex;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.biz.dataManagement.BizInfo;
import com.global.ShortCut;
import com.jaltaTix.Layout1;
import com.talnonor.R;
import com.talnonor.testing.AppTestCase;

import devTools.appHelpers;
import devTools.dbUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The owner preview (J84-J86), started as the host starts it (no extras) after the app's global
 * set-up, against the replacement server, whose owner@example.com owns Cafe Aroma and City Gym.
 */
public class AdminPreviewTest extends AppTestCase {

    /**
     * The application under test; it is set before each test and used for sessions, system
     * services and intents.
     */
    private Application app;

    @Before
    public void globalSetup() {
        // The login's background shape wobbles for ever, so frames run only when the test advances
        // the clock (until); otherwise idling the main looper would never end.
        ShadowChoreographer.setPaused(true);
        app = RuntimeEnvironment.getApplication();
        // Puts a fixed ANDROID_ID into secure settings before ShortCut runs its set-up, as every
        // start on a device would find one.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5e11d3v1ce000084");
        Robolectric.buildActivity(ShortCut.class).setup();
    }

    private AdminPreview start() {
        // An intent without extras, as the host starts the preview.
        return Robolectric.buildActivity(AdminPreview.class, new Intent(app, AdminPreview.class)).setup().get();
    }

    /**
     * Returns the view only while the fragment is added; a removed or never-added fragment reads
     * as null.
     */
    private static View shown(AdminPreview a, String tag) {
        Fragment f = a.getSupportFragmentManager().findFragmentByTag(tag);
        return f != null && f.isAdded() ? f.getView() : null;
    }

    /** Types into the login form and taps the button with this id. */
    private static void submit(AdminPreview a, String email, String password, int button) {
        // Assumes the login form is shown; if it is not, form is null and the next call throws
        // NullPointerException.
        View form = shown(a, "loginFragment");
        ((EditText) form.findViewById(R.id.emailText)).setText(email);
        ((EditText) form.findViewById(R.id.passwordText)).setText(password);
        // The button is adminLoginButton or adminForgotButton, and both act on the two fields just
        // filled.
        form.findViewById(button).performClick();
    }

    /** Logs in by the form and waits for the grid of the owner's apps. */
    private AdminPreview loggedIn() throws Exception {
        final AdminPreview a = start();
        submit(a, "owner@example.com", "secret", R.id.adminLoginButton);
        // The login answer arrives after a server round trip, so the grid is awaited with frames
        // running.
        until(() -> shown(a, "gridFragment") != null);
        return a;
    }

    /** waitFor, with the screen's frames running one at a time (each step advances the clock by a frame). */
    private void until(final Callable<Boolean> condition) throws Exception {
        waitFor(() -> {
            // 17 ms is about one frame at 60 Hz; with the choreographer paused, this idle is the
            // only thing that advances frames.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17));
            return condition.call();
        });
    }

    private static RecyclerView grid(AdminPreview a) {
        RecyclerView grid = (RecyclerView) shown(a, "gridFragment").findViewById(R.id.gridList);
        // A RecyclerView creates child rows only after measure and layout, so a fixed 720 by 1200
        // pass is needed before getChildAt returns rows.
        grid.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 720, 1200);
        return grid;
    }

    private static String toast() {
        Toast t = ShadowToast.getLatestToast();
        // Returns null when no toast has been shown; otherwise it reads the toast view's text.
        return t == null ? null : ((TextView) t.getView()).getText().toString();
    }

    private String label(int n) {
        // Labels live in the session under menu_label_ followed by the number.
        return appHelpers.getSession("menu_label_" + n, app);
    }

    @Test
    public void j84_loginStoresTheCredentialsShowsTheOwnersAppsAndLogsInByItselfNextTime() throws Exception {
        AdminPreview a = loggedIn();

        // A successful login stores both the email and the password in the session.
        assertEquals("owner@example.com", appHelpers.getSession("AdminEmail", app));
        assertEquals("secret", appHelpers.getSession("AdminPassword", app));
        RecyclerView grid = grid(a);
        // The owner has two apps, shown in the order the server lists them.
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals("Cafe Aroma", ((TextView) grid.getChildAt(0).findViewById(R.id.appNameText)).getText().toString());
        assertEquals("City Gym", ((TextView) grid.getChildAt(1).findViewById(R.id.appNameText)).getText().toString());
        // Login also writes a local tbl_Biz_Admin row for business 102 with ba_code 1.
        assertEquals("1", new dbUtils(app).dbGetString("select count(*) from tbl_Biz_Admin where ba_biz_id='102' and ba_code='1'"));

        final AdminPreview again = start();
        // With credentials stored, a second start never adds the login form and reaches the grid
        // by itself.
        assertNull(shown(again, "loginFragment"));
        until(() -> shown(again, "gridFragment") != null);
    }

    @Test
    public void j84_storedLoginOfflineShowsTheMessageAndTheLogin() throws Exception {
        appHelpers.setSession("AdminEmail", "owner@example.com", app);
        appHelpers.setSession("AdminPassword", "secret", app);
        // The credentials are stored, but there is no active network, so the automatic login
        // cannot run.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        AdminPreview a = start();
        assertEquals(label(15), toast());
        assertNotNull(shown(a, "loginFragment"));
    }

    @Test
    public void j84_loginMistakesShowTheLoginMessageAndStoreNothing() throws Exception {
        final AdminPreview a = start();
        submit(a, "owner@example.com", "", R.id.adminLoginButton);
        // An empty password is refused without waiting, so the toast is already there when submit
        // returns.
        assertEquals(label(322), toast());

        // Clearing the toasts lets the next until wait for a new toast, not for the one checked
        // above.
        ShadowToast.reset();
        submit(a, "owner@example.com", "wrong", R.id.adminLoginButton);
        until(() -> toast() != null);
        assertEquals(label(322), toast());
        // After a refused login, the stored password is the empty string.
        assertEquals("", appHelpers.getSession("AdminPassword", app));
        assertNotNull(shown(a, "loginFragment"));
        assertNull(shown(a, "gridFragment"));
    }

    @Test
    public void j85_forgotPasswordShowsTheServersMessage() throws Exception {
        AdminPreview a = start();
        // Forgot needs only the email; the toast shows the text of the server's reply.
        submit(a, "owner@example.com", "", R.id.adminForgotButton);
        until(() -> toast() != null);
        assertEquals("We sent you an e-mail to reset your password.", toast());
    }

    @Test
    public void j86_anAppOpensInItsLayoutAndLogoutReturnsToTheLogin() throws Exception {
        final AdminPreview a = loggedIn();

        // The first grid row, Cafe Aroma, starts Layout1 with biz_id 101.
        grid(a).getChildAt(0).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(Layout1.class.getName(), next.getComponent().getClassName());
        assertEquals("101", next.getStringExtra("biz_id"));
        // Builds the layout from the started intent itself and waits for its Menu fragment to have
        // a view.
        final Layout1 shell = Robolectric.buildActivity(Layout1.class, next).setup().get();
        until(() -> shell.getSupportFragmentManager().findFragmentByTag("Menu") != null
                && shell.getSupportFragmentManager().findFragmentByTag("Menu").getView() != null);
        // Opening the app loads Cafe Aroma into the static BizInfo data.
        assertEquals("Cafe Aroma", BizInfo.BizProperty.bizGeneralInfoData.getBiz_short_name());

        shown(a, "gridFragment").findViewById(R.id.logoutButton).performClick();
        // One frame lets the logout's fragment change run before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17));
        assertEquals("", appHelpers.getSession("AdminPassword", app));
        assertNull(shown(a, "gridFragment"));
        assertNotNull(shown(a, "loginFragment"));
        // Logout clears only the password; the email stays and is filled back into the login form.
        assertEquals("owner@example.com", ((EditText) shown(a, "loginFragment").findViewById(R.id.emailText)).getText().toString());
    }
}
