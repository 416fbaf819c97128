/*
 * Checks what each engagement bubble on the Bubbles home of business 105 starts. tap opens that
 * home, clicks one bubble and returns the next activity intent recorded by the Robolectric shadow.
 * tapShareAs first rewrites the action of the engagement item at index 4, then clicks the xsButton
 * bubble, so that one bubble can run the map or club action. Every test re-opens the home through
 * ShellTestBase.open, so the app field holds the screen of the latest tap.
 */
package com.jaltaTix;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.TextView;

import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.OneButtonConfigurationData;
import com.global.Utils;
import com.talnonor.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The engagement actions of the home screens (J47-J52), run from the Bubbles home of business 105. */
public class ShellActionsTest extends ShellTestBase {

    /**
     * Set by both tap helpers so a test can inspect the screen after tapping; it is null until one
     * of them has run.
     */
    private Layout1 app;

    /**
     * Returns the intent the click started, or null if the click started no activity.
     */
    private Intent tap(int bubble) throws Exception {
        app = open(1, "105", "Bubbles");
        shown(app, "Bubbles").getView().findViewById(bubble).performClick();
        return shadowOf(app).getNextStartedActivity();
    }

    /** Taps the Share bubble made an item of this action (the seed has no such item). */
    private Intent tapShareAs(String action) throws Exception {
        app = open(1, "105", "Bubbles");
        ((OneButtonConfigurationData) BizInfo.BizProperty.getEngagementDataArray().get(4)).setActionSeclector(action);
        shown(app, "Bubbles").getView().findViewById(R.id.xsButton).performClick();
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Throws ClassCastException if the view is not a TextView, and NullPointerException if the
     * activity has no view with this id.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void j47_callOpensTheDialler() throws Exception {
        // Grants CALL_PHONE before the tap, so the call path runs with the permission already
        // held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        assertEquals("tel:+15550505", tap(R.id.xlButton).getDataString());
    }

    @Test
    public void j48_textOpensMessagingAndNeedsAMobileNumber() throws Exception {
        // The large bubble starts an sms: intent for the business number, with no permission
        // granted first.
        assertEquals("sms:+15550555", tap(R.id.largeButton).getDataString());

        // Book Nook has no mobile number, so textme, called directly on a Utils built for its
        // Modules fragment, toasts the name followed by label 51 and starts nothing.
        Layout2 nook = open(2, "106", "Modules");
        new Utils(nook, nook.getSupportFragmentManager().findFragmentByTag("Modules")).textme();
        assertEquals("Book Nook " + label(51), lastToast());
        assertNull(shadowOf(nook).getNextStartedActivity());
    }

    @Test
    public void j49_mailWritesToTheBusiness() throws Exception {
        Intent mail = tap(R.id.mediumButton);
        // Mail goes out as ACTION_SEND, with the recipient in an array extra and a fixed subject.
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"order@pizza.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("App Contact Us", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void j50_mapShowsTheBusinessAddress() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Registering a PackageInfo under this package name makes the shadow package manager
        // report it as installed when the map path looks it up.
        PackageInfo services = new PackageInfo();
        services.packageName = "com.google.android.gms";
        services.applicationInfo = new ApplicationInfo();
        services.applicationInfo.packageName = services.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(services);

        // Runs the Share bubble as a mapme item, then waits for the Map fragment to appear in the
        // same activity.
        tapShareAs("mapme");
        shown(app, "Map");
        // the screen is titled with the item's name and shows the address it looks up for the map
        assertEquals("Share", text(app, R.id.textAboutUsHeader));
        assertEquals("5 Dough Street, Springfield", text(app, R.id.mapAddress));
    }

    @Test
    public void j51_joinTheClubOpensTheRegistrationPopUp() throws Exception {
        // Turns the admin flag off before the tap, so the club action runs as it does for a
        // customer.
        BizInfo.BizProperty.set_is_admin(false);
        Intent popUp = tapShareAs("joinclub");
        assertEquals(ActionPopUp.class.getName(), popUp.getComponent().getClassName());
        // The pop-up is told which form to show through the Layout extra, which here is
        // "customers".
        assertEquals("customers", popUp.getStringExtra("Layout"));
        // Builds the pop-up from the started intent itself, so it receives exactly the extras the
        // club action put in.
        ActionPopUp form = Robolectric.buildActivity(ActionPopUp.class, popUp).setup().get();
        // The registration fragment is placed into mainLayout after setup, so the test polls until
        // it is there.
        waitFor(() -> form.getSupportFragmentManager().findFragmentById(R.id.mainLayout) instanceof Registration_Fragment);
        assertEquals("Share", text(form, R.id.textAboutUsHeader));
    }

    @Test
    public void j52_shareSendsTheQrLink() throws Exception {
        // The share bubble starts a chooser, and the share intent itself is nested in its
        // EXTRA_INTENT.
        Intent share = tap(R.id.xsButton).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Wanted to share Pizza Corner with you.", share.getStringExtra(Intent.EXTRA_SUBJECT));
        // The text is the tell-a-friend line, a blank line, and the QR download link on the test
        // server.
        assertEquals("Tell a friend\n\nDownload it from: https://localhost:8443/qr/?SESS=GF87687-105-98767698HG", share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
