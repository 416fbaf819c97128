/*
 * Drives MarketMain's create-app wizard under Robolectric against the replacement server, and
 * checks two things: what the app keeps in FacebookManager's static fields and what the server's
 * store records. The helpers build on each other. wizard() opens the categories, signUp() picks a
 * sub-category and waits for SignUpFragment, importStep() signs up and waits for ImportFragment,
 * and created() names the app and waits for GoToAppFragment. The wizard's progress is read from
 * the fragment in the inclusion layout, and step() is where each helper waits for the next screen.
 * Tests steer the Facebook steps by writing or removing the "pages" entry of the "simple_fb"
 * preferences.
 */
package com.market;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.DalriNor.FacebookManager;
import com.DalriNor.FacebookPagesListFragment;
import com.DalriNor.GoToAppFragment;
import com.DalriNor.ImportFragment;
import com.DalriNor.SignUpFragment;
import com.global.Splash;
import com.talnonor.R;

import devTools.appApi;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The create-app wizard (J29, J31-J37): MarketMain as the market menu opens it, against the replacement server. */
public class WizardTest extends MarketTestBase {

    @Before
    public void device() {
        // a device has an ANDROID_ID; the new app's screens use it as the customer id
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5e11d3v1ce000043");
    }

    /** MarketMain as the menu's "create app" row starts it, with the server's categories shown. */
    private MarketMain wizard() throws Exception {
        // Splash runs first for the launcher's global setup. MarketMain is then started directly
        // with the intent the menu would send, not found among Splash's started activities.
        Robolectric.buildActivity(Splash.class).setup();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MarketMain.class);
        Bundle b = new Bundle();
        b.putString("layout", "create_app_categories");
        i.putExtras(b);
        final MarketMain w = Robolectric.buildActivity(MarketMain.class, i).setup().get();
        // The categories arrive from the server asynchronously. This wait ends as soon as any row
        // exists, and j31 counts the rows immediately after it returns.
        waitFor(() -> ((LinearLayout) w.findViewById(R.id.containerView)).getChildCount() > 0);
        return w;
    }

    /**
     * Each wizard step replaces the fragment in the inclusion layout. This returns the one shown
     * now, or null before the first is added.
     */
    private static Fragment current(MarketMain w) {
        return w.getSupportFragmentManager().findFragmentById(R.id.inclusionlayout);
    }

    /**
     * The wait also requires a non-null view. Without it, a test could match the fragment's class
     * before onCreateView and then fail to find the step's fields.
     */
    private void step(final MarketMain w, final Class<? extends Fragment> c) throws Exception {
        waitFor(() -> c.isInstance(current(w)) && current(w).getView() != null);
    }

    /**
     * Sets the text directly, without key events, which is enough because the steps read the
     * fields only when a button is clicked.
     */
    private static void type(MarketMain w, int id, String text) {
        ((TextView) w.findViewById(id)).setText(text);
    }

    /**
     * Idling the main looper after the click runs posted work, such as toasts and fragment
     * transactions. Replies from the server still need step or waitFor.
     */
    private void click(MarketMain w, int id) {
        w.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Categories → the first top category's first sub-category ("Cafes") → sign-up. */
    private MarketMain signUp() throws Exception {
        // Child 1 is already a sub-category row before its top category is expanded, so one click
        // reaches sign-up.
        MarketMain w = wizard();
        ((LinearLayout) w.findViewById(R.id.containerView)).getChildAt(1).performClick();
        step(w, SignUpFragment.class);
        return w;
    }

    /** Sign-up with this email and password, waiting for the import step. */
    private MarketMain importStep(String email) throws Exception {
        MarketMain w = signUp();
        // Every address used with importStep, except the seeded owner's, is new to the store, so
        // the sign-up registers a new owner.
        type(w, R.id.emailTF, email);
        // Six characters pass the length check that signUpChecksEmailAndPassword sees refused for
        // "a".
        type(w, R.id.passwordTF, "pw1234");
        click(w, R.id.signUpButton);
        step(w, ImportFragment.class);
        return w;
    }

    /** Import by app name, then waits for the "your app is ready" screen. */
    private MarketMain created(String email, String name) throws Exception {
        MarketMain w = importStep(email);
        // "No thanks" skips importing and leaves only the app-name field.
        // importChecksWebsiteAndName shows that it also hides the website field.
        click(w, R.id.noThanksButton);
        type(w, R.id.appNameTF, name);
        click(w, R.id.goAppName);
        step(w, GoToAppFragment.class);
        return w;
    }

    @Test
    public void j29_menuCreateAppOpensWizardOnCategories() throws Exception {
        Main home = home();
        // Row 4 of the opened menu list is the one whose click sends the create_app_categories
        // intent asserted below. idleFor advances the clock past the menu's delayed work.
        home.btn_menu_click(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        ((ListView) home.findViewById(R.id.pack_menu_list)).performItemClick(null, 4, 4);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(MarketMain.class.getName(), started.getComponent().getClassName());
        assertEquals("create_app_categories", started.getStringExtra("layout"));

        // Built from the captured intent, without wizard()'s wait, so the assertions see the
        // screen's chrome as soon as setup ends.
        MarketMain w = Robolectric.buildActivity(MarketMain.class, started).setup().get();
        assertEquals(View.GONE, w.findViewById(R.id.img_logo).getVisibility());
        assertEquals(View.GONE, w.findViewById(R.id.menuLayout).getVisibility());
        assertEquals(View.GONE, w.findViewById(R.id.searchButton).getVisibility());
        assertEquals(View.GONE, w.findViewById(R.id.loadingOverLayout).getVisibility());
        // label reads the "menu_label_334" session value, so the title must equal what the global
        // setup stored.
        assertEquals(label(334, w), text(w, R.id.titleLabel));
    }

    @Test
    public void j31_categoriesFromServerAndSubCategoryChosen() throws Exception {
        MarketMain w = wizard();
        LinearLayout rows = (LinearLayout) w.findViewById(R.id.containerView);
        // server returns every value as a String, so the row count is compared as text.
        assertEquals(server("SELECT COUNT(*) FROM category"), String.valueOf(rows.getChildCount()));
        assertEquals("Food & Drink", ((TextView) rows.getChildAt(0).findViewById(R.id.categoryNameText)).getText().toString());

        rows.getChildAt(0).performClick();
        // Clicking a top category expands its sub-category rows. The first one's height of 100 is
        // checked after a second of animation time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(100, rows.getChildAt(1).getLayoutParams().height);

        // Row 2 is the second sub-category. Choosing it stores its id and name in appObject before
        // sign-up opens.
        rows.getChildAt(2).performClick();
        step(w, SignUpFragment.class);
        assertEquals("12", FacebookManager.appObject.getSubcategoryId());
        assertEquals("Restaurants", FacebookManager.appObject.getSubcategoryName());

        // Back returns to the categories fragment, so the sign-up step was added to the back
        // stack.
        w.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(current(w) instanceof com.DalriNor.CreateAppCategoriesFragment);
    }

    @Test
    public void j32_newOwnerSignsUpWithEmail() throws Exception {
        importStep("new.owner@example.com");
        assertEquals("register", FacebookManager.appObject.getSource());
        // A new owner has the id "0" in appObject until the server creates one.
        assertEquals("0", FacebookManager.appObject.getOwnerId());
        assertEquals("new.owner@example.com", FacebookManager.appObject.getEmailString());
    }

    @Test
    public void j32_registeredOwnerSignsInAndWrongPasswordIsRefused() throws Exception {
        MarketMain w = signUp();
        type(w, R.id.emailTF, "owner@example.com");
        type(w, R.id.passwordTF, "wrong");
        click(w, R.id.signUpButton);
        // The sign-in is checked by the server, so its refusal toast is awaited rather than
        // expected right after click's idle.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(label(322, w), toast());
        assertTrue(current(w) instanceof SignUpFragment);

        type(w, R.id.passwordTF, "secret");
        click(w, R.id.signUpButton);
        step(w, ImportFragment.class);
        // The seeded owner with password "secret" has id 1, and a successful sign-in marks the
        // source as "login".
        assertEquals("1", FacebookManager.appObject.getOwnerId());
        assertEquals("login", FacebookManager.appObject.getSource());
    }

    @Test
    public void signUpChecksEmailAndPassword() throws Exception {
        MarketMain w = signUp();
        // These three refusals come without waiting, so email and password are checked on the
        // device. The order is empty email, malformed email, then a one-letter password.
        click(w, R.id.signUpButton);
        assertEquals(label(24, w), toast());
        type(w, R.id.emailTF, "not-an-email");
        click(w, R.id.signUpButton);
        assertEquals(label(25, w), toast());
        type(w, R.id.emailTF, "someone@example.com");
        type(w, R.id.passwordTF, "a");
        click(w, R.id.signUpButton);
        assertEquals(label(203, w), toast());
        assertTrue(current(w) instanceof SignUpFragment);
    }

    @Test
    public void j33_facebookSignUpFindsTheStandInPages() throws Exception {
        // the seeded store doesn't know the stand-in account, whatever earlier tests made
        ClassLoader.getSystemClassLoader().loadClass("stubserver.StubServer").getMethod("reset").invoke(null);
        // with one page the app is made at once, for a new owner with the account's email
        MarketMain w = signUp();
        // A single page in pipe-separated fields. With one page, no list is shown and the app is
        // created at once.
        w.getSharedPreferences("simple_fb", 0).edit().putString("pages", "200000000000001|Elm Street Loaves|Bakery").commit();
        click(w, R.id.signUpWithFacebookButton);
        step(w, GoToAppFragment.class);
        // The app's new business is found by the biz id returned to appObject. Its owner row then
        // gives the account's email.
        String owner = server("SELECT owner_id FROM business WHERE biz_id = ?", FacebookManager.appObject.getResponseBizID());
        assertEquals("standin.owner@localhost", server("SELECT email FROM owner WHERE owner_id = ?", owner));

        // with the two pages the list opens, check_user having told the account's owner
        w.getSharedPreferences("simple_fb", 0).edit().remove("pages").commit();
        w = signUp();
        // Without the "pages" entry, two pages come back and the chooser opens.
        click(w, R.id.signUpWithFacebookButton);
        step(w, FacebookPagesListFragment.class);
        assertEquals(2, FacebookManager.pagesArray.size());
        assertEquals("standin.owner@localhost", FacebookManager.appObject.getFacebookEmail());
        assertEquals("login", FacebookManager.appObject.getSource());
        // The second run is a login for the owner created by the first, so check_user found that
        // account by its email.
        assertEquals(owner, FacebookManager.appObject.getOwnerId());
        assertEquals("0", FacebookManager.appObject.getRegType());
    }

    @Test
    public void j34_pageChosenFromTheList() throws Exception {
        final MarketMain w = signUp();
        click(w, R.id.signUpWithFacebookButton);
        step(w, FacebookPagesListFragment.class);
        final ListView pages = (ListView) w.findViewById(R.id.facebookPagesList);
        // List rows exist only after layout, so the wait is for both children.
        waitFor(() -> pages.getChildCount() == 2);
        assertEquals("Harbour Yoga Studio", ((TextView) pages.getChildAt(1).findViewById(R.id.facebookPageName)).getText().toString());

        pages.getChildAt(1).performClick();
        step(w, GoToAppFragment.class);
        // Clicking the second row stores its page id, and the created business on the server
        // carries the same id.
        assertEquals("200000000000002", FacebookManager.appObject.getPageId());
        assertEquals("200000000000002", server("SELECT page_id FROM business WHERE biz_id = ?", FacebookManager.appObject.getResponseBizID()));
    }

    @Test
    public void j33_facebookImportWithAnotherEmailAsksWhichToKeep() throws Exception {
        MarketMain w = importStep("other.owner@example.com");
        // an account without pages is refused
        w.getSharedPreferences("simple_fb", 0).edit().putString("pages", "").commit();
        click(w, R.id.grabFromFacebookButton);
        // The toast text is part of the wait because the toast follows an asynchronous step.
        waitFor(() -> ShadowToast.getLatestToast() != null && label(332, w).equals(toast()));
        assertEquals("", FacebookManager.appObject.getFacebookEmail());
        w.getSharedPreferences("simple_fb", 0).edit().remove("pages").commit();
        click(w, R.id.grabFromFacebookButton);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // The account's email differs from the signed-up one. The dialog shows label 350 with
        // #fmail# replaced by that email.
        assertEquals(label(350, w).replace("#fmail#", "standin.owner@localhost"), shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        step(w, SignUpFragment.class);
        // The negative answer returns to sign-up, leaving only the categories entry on the back
        // stack.
        assertEquals(1, w.getSupportFragmentManager().getBackStackEntryCount());

        type(w, R.id.emailTF, "other.owner@example.com");
        type(w, R.id.passwordTF, "pw1234");
        click(w, R.id.signUpButton);
        step(w, ImportFragment.class);
        click(w, R.id.grabFromFacebookButton);
        // The wait is for a dialog other than the first, which stays the latest until a new one
        // opens.
        waitFor(() -> ShadowDialog.getLatestDialog() != ask);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        step(w, FacebookPagesListFragment.class);
        // The positive answer keeps the Facebook account, so the typed email and password are
        // cleared before the page list.
        assertEquals("", FacebookManager.appObject.getEmailString());
        assertEquals("", FacebookManager.appObject.getPasswordString());
    }

    @Test
    public void j35_websiteAddressImported() throws Exception {
        MarketMain w = importStep("site.owner@example.com");
        click(w, R.id.grabFromWebsiteButton);
        assertEquals(View.VISIBLE, w.findViewById(R.id.websiteTF).getVisibility());
        type(w, R.id.websiteTF, "www.example.com");
        click(w, R.id.goWebiste);
        step(w, GoToAppFragment.class);
        assertEquals("http://www.example.com", FacebookManager.appObject.getWebsiteUrl());
        assertEquals("example.com", server("SELECT biz_short_name FROM business WHERE biz_id = ?", FacebookManager.appObject.getResponseBizID()));
    }

    @Test
    public void importChecksWebsiteAndName() throws Exception {
        MarketMain w = importStep("careful.owner@example.com");
        click(w, R.id.grabFromWebsiteButton);
        type(w, R.id.websiteTF, "not a site");
        click(w, R.id.goWebiste);
        // Text that is not an address is refused with toast 333 and the step stays put.
        assertEquals(label(333, w), toast());
        click(w, R.id.noThanksButton);
        assertEquals(View.INVISIBLE, w.findViewById(R.id.websiteTF).getVisibility());
        click(w, R.id.goAppName);
        // The name field is empty here, so the app-name button is refused with toast 164.
        assertEquals(label(164, w), toast());
        assertTrue(current(w) instanceof ImportFragment);
    }

    @Test
    public void j36_publishedAppIsServedAndItsOwnerRegistered() throws Exception {
        // The count before is taken so the test can show exactly one business was added.
        String before = server("SELECT COUNT(*) FROM business");
        MarketMain w = importStep("maker@example.com");
        click(w, R.id.noThanksButton);
        type(w, R.id.appNameTF, "Maker Bakery");
        // No idle here, so the back press below arrives while the app is still being made.
        w.findViewById(R.id.goAppName).performClick();
        w.onBackPressed(); // held while the app is being made
        step(w, GoToAppFragment.class);
        assertTrue(!w.isFinishing());
        String bizId = FacebookManager.appObject.getResponseBizID();
        assertEquals(String.valueOf(Integer.parseInt(before) + 1), server("SELECT COUNT(*) FROM business"));
        // Read back through the app's own API. Name and module count must match what the publish
        // step returned.
        HashMap<String, Object> biz = appApi.get_biz(bizId, w).get(0);
        assertEquals("Maker Bakery", String.valueOf(biz.get("biz_short_name")));
        assertEquals(FacebookManager.appObject.getResponseBizModCount(), String.valueOf(biz.get("biz_num_mod")));
        // Sub-category 11 is the one signUp's row 1 chose.
        assertEquals("11", server("SELECT sub_cat_id FROM business WHERE biz_id = ?", bizId));
        assertEquals(label(348, w), text(w, R.id.yourAppIsReadyText));

        // the finished steps are gone: back leaves the wizard without another create_app
        assertEquals(0, w.getSupportFragmentManager().getBackStackEntryCount());
        w.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(w.isFinishing());
        assertEquals("1", server("SELECT COUNT(*) FROM business WHERE biz_short_name = ?", "Maker Bakery"));

        // the new owner is registered: signing up again with that address signs in
        MarketMain again = importStep("maker@example.com");
        assertEquals("login", FacebookManager.appObject.getSource());
        // The owner created by the publish step is now known to the server by this email.
        assertEquals(server("SELECT owner_id FROM owner WHERE email = ?", "maker@example.com"), FacebookManager.appObject.getOwnerId());
        again.finish();
    }

    @Test
    public void j36_publishScreenBuiltAgainMakesNoSecondApp() throws Exception {
        MarketMain w = signUp();
        type(w, R.id.emailTF, "owner@example.com");
        type(w, R.id.passwordTF, "secret");
        click(w, R.id.signUpButton);
        step(w, ImportFragment.class);
        click(w, R.id.noThanksButton);
        type(w, R.id.appNameTF, "Twice Bakery");
        // Clicking without idling leaves the publish transaction pending.
        // executePendingTransactions adds it so the fragment can be found by tag.
        w.findViewById(R.id.goAppName).performClick();
        FragmentManager fm = w.getSupportFragmentManager();
        fm.executePendingTransactions();
        Fragment publish = fm.findFragmentByTag("publishFragment");
        // Detaching and attaching recreates the publish fragment's view, which repeats its view
        // setup while the first request may still be running.
        fm.beginTransaction().detach(publish).commitNow();
        fm.beginTransaction().attach(publish).commitNow();
        step(w, GoToAppFragment.class);
        // Owner 1 is the seeded owner signed in above. One row proves the rebuilt screen did not
        // publish again.
        assertEquals("1", server("SELECT COUNT(*) FROM business WHERE owner_id = 1 AND biz_short_name = ?", "Twice Bakery"));
    }

    @Test
    public void j37_seeMyAppStartsTheNewAppsLayout() throws Exception {
        MarketMain w = created("viewer@example.com", "Viewer Cafe");
        // See-my-app starts com.jaltaTix.Layout1 for the new business, with the Menu view type and
        // a module count of "3".
        click(w, R.id.seeMyAppButton);
        Intent started = shadowOf(w).getNextStartedActivity();
        assertEquals("com.jaltaTix.Layout1", started.getComponent().getClassName());
        assertEquals(FacebookManager.appObject.getResponseBizID(), started.getStringExtra("biz_id"));
        assertEquals("Menu", started.getStringExtra("ms_view_type"));
        assertEquals("3", started.getStringExtra("biz_num_mod"));

        final com.jaltaTix.Layout1 app = Robolectric.buildActivity(com.jaltaTix.Layout1.class, started).setup().get();
        // The started layout is built from the same intent. The test passes once it has added the
        // fragment tagged "Menu".
        waitFor(() -> app.getSupportFragmentManager().findFragmentByTag("Menu") != null);
    }
}
