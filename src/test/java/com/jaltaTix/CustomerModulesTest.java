/*
 * Robolectric tests for a business app's customer modules: profile form, phone check, personal
 * zone, chat, appointments and the admin screens. openBiz stores the opened activity in app.
 * openModule, top and the other helpers all read app, so every test opens a business first, either
 * directly or through a helper. Results are checked in two stores: the app's local database
 * through localCount and dbUtils, and the server's in-memory H2 database through server. The
 * Config line swaps in empty shadows for TabHost and TabSpec, so the personal zone's tabs run the
 * framework's own code. Work done in the background is polled with waitFor.
 */
package com.jaltaTix;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.biz.dataManagement.BizInfo;
import com.global.Utils;
import com.talnonor.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.shadows.ShadowToast;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Properties;

import devTools.appHelpers;
import devTools.dbUtils;
import user.userData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Customer modules (jobs J74-J83): registration, phone check, personal zone, chat, appointments and
 * the admin screens, opened in a business app as its menus open them, against the replacement server.
 */
@Config(shadows = {CustomerModulesTest.RealTabHost.class, CustomerModulesTest.RealTabSpec.class})
public class CustomerModulesTest extends ShellTestBase {

    /** The real TabHost (Robolectric's default shadow fakes its tabs: no tab widget before attach, no current tab view). */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    // Declares no methods, so TabSpec also runs the framework's own code. It is needed together
    // with RealTabHost.
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    // Set by openBiz, and null until a test opens a business.
    private extendLayouts app;

    private void openBiz(String bizId, int layout, String viewType) throws Exception {
        app = open(layout, bizId, viewType);
    }

    /** Opens a module of the business the way its menu does. */
    private <T extends Fragment> T openModule(String modId, Class<T> screen) throws Exception {
        // Opens the module exactly as a menu entry does. The module is looked up by id in the
        // business BizInfo has loaded, and "0" is passed as the second argument.
        new Utils(app, top()).openModule(BizInfo.BizProperty.get_biz_module_with_id(modId), "0");
        // Waits until the top screen is the requested class and has built its view, so callers can
        // look up views right away.
        waitFor(() -> screen.isInstance(top()) && top().getView() != null);
        return screen.cast(top());
    }

    private Fragment top() {
        return app.getSupportFragmentManager().findFragmentById(R.id.mainLayout);
    }

    private int localCount(String sql, Object... args) {
        // Counts in the app's local database. The callers' queries return a single integer.
        return new dbUtils(org.robolectric.RuntimeEnvironment.getApplication()).dbGetInt(sql, args);
    }

    /** A query on the replacement server's store (its H2 database, loaded by the system class loader). */
    private String server(String sql, Object... args) throws Exception {
        // The driver comes from the system class loader, not this class's. The in-memory database
        // "stubserver" it opens is therefore the one the server writes to.
        java.sql.Driver driver = (java.sql.Driver) ClassLoader.getSystemClassLoader().loadClass("org.h2.Driver").getDeclaredConstructor().newInstance();
        Properties p = new Properties();
        p.put("user", "sa");
        p.put("password", "");
        try (Connection c = driver.connect("jdbc:h2:mem:stubserver", p); PreparedStatement s = c.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) {
                s.setObject(i + 1, args[i]);
            }
            // For INSERT and other updates, execute returns false and this returns the empty
            // string.
            if (!s.execute()) {
                return "";
            }
            ResultSet r = s.getResultSet();
            // When a query has no rows the result is null. This is why the polls compare with
            // "x".equals(server(...)).
            return r.next() ? r.getString(1) : null;
        }
    }

    private void typeField(Registration_Fragment form, String dbName, String text) {
        LinearLayout fields = form.getView().findViewById(R.id.listBtnFields);
        for (int i = 0; i < fields.getChildCount(); i++) {
            // Each field row's tag holds its ViewHolder. Every row whose f_db_name matches
            // receives the text.
            Registration_Fragment.ViewHolder h = (Registration_Fragment.ViewHolder) fields.getChildAt(i).getTag();
            if (dbName.equals(h.f_db_name)) h.textBox.setText(text);
        }
    }

    /** Types the name and e-mail into the form and taps its save button. */
    private void save(Registration_Fragment form, String name, String email) {
        typeField(form, "cust_first_name", name);
        typeField(form, "cust_email", email);
        form.getView().findViewById(R.id.btn_ok).performClick();
        // Runs the click's posted work, so the toast or stored row can be checked as soon as save
        // returns.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private Registration_Fragment openProfile() throws Exception {
        // The settings button opens the customer's own profile form.
        app.btn_settings_click(null);
        waitFor(() -> top() instanceof Registration_Fragment && top().getView() != null);
        return (Registration_Fragment) top();
    }

    @Test
    public void j74_profileSavedLocallyAndOnServer() throws Exception {
        openBiz("101", 1, "Menu");
        save(openProfile(), "Tess", "tess@example.com");
        // The local row is keyed by the device id, which is used as the customer id.
        waitFor(() -> localCount("select count(*) from tbl_Customers where cust_biz_id=101 and cust_first_name='Tess' and cust_id=?", userData.deviceID) == 1);
        waitFor(() -> "tess@example.com".equals(server("select cust_email from customer where biz_id=101 and cust_id=?", userData.deviceID)));
    }

    @Test
    public void j74_requiredFieldEmptyOrBadEmailIsRefused() throws Exception {
        openBiz("101", 1, "Menu");
        Registration_Fragment form = openProfile();
        save(form, "", "tess@example.com");
        // Label 102 has a #fname# placeholder, replaced with the field's label "First name".
        assertEquals(label(102).replace("#fname#", "First name"), lastToast());
        save(form, "Tess", "tess-at-example");
        assertEquals(label(25), lastToast());
        // Neither refused attempt stored a row.
        assertEquals(0, localCount("select count(*) from tbl_Customers where cust_biz_id=101 and cust_email like 'tess%'"));
    }

    /** The personal zone's phone check: the number, then the code (the one the server issued unless given). */
    private void checkPhone(String phone, String code) throws Exception {
        openBiz("101", 1, "Menu");
        openModule("31", PersonalZone_Fragment.class);
        ((EditText) app.findViewById(R.id.editPhone)).setText(phone);
        app.findViewById(R.id.verifyButton).performClick();
        waitFor(() -> app.findViewById(R.id.stageTwoWrapper).getVisibility() == View.VISIBLE);
        // With no code given, the test uses the code the server last issued.
        String sent = code != null ? code : lastPhoneCode();
        ((EditText) app.findViewById(R.id.editPhone)).setText(sent);
        app.findViewById(R.id.verifyButton).performClick();
    }

    @Test
    public void j75_phoneVerifiedWithTheServersCode() throws Exception {
        // written as the app's check allows it: spaces, brackets and a dash
        checkPhone("+44 (20) 7946-0958", null);
        waitFor(() -> app.findViewById(R.id.doneWrapper).getVisibility() == View.VISIBLE);
        // The app and the session keep the number as typed. The server keeps only the + and
        // digits: "+44 (20) 7946-0958" becomes "+442079460958".
        assertEquals("+44 (20) 7946-0958", appHelpers.getSession("validPhoneNumber", app));
        assertEquals(1, localCount("select count(*) from tbl_Customers where cust_biz_id=101 and cust_phone1='+44 (20) 7946-0958'"));
        assertEquals("+442079460958", server("select phone from phone_verification where biz_id=101 and verified=1"));
    }

    @Test
    public void j75_wrongSmsCodeIsRefused() throws Exception {
        checkPhone("+15550199", "000000");
        waitFor(() -> label(420).equals(ShadowToast.getTextOfLatestToast()));
        // After a wrong code, the session's phone stays empty.
        assertEquals("", appHelpers.getSession("validPhoneNumber", app));
    }

    @Test
    public void j76_personalZoneTabsFilledFromTheServer() throws Exception {
        openBiz("101", 1, "Menu");
        PersonalZone_Fragment zone = openModule("31", PersonalZone_Fragment.class);
        // Dismisses the prompt that covers the tabs.
        app.findViewById(R.id.btn_not_now).performClick();
        TabHost tabs = zone.getView().findViewById(R.id.tabHost);
        // There are six tabs. The real TabHost is needed for getTabWidget to report them.
        assertEquals(6, tabs.getTabWidget().getTabCount());
        LinearLayout push = zone.getView().findViewById(R.id.tabPushContent);
        waitFor(() -> push.getChildCount() == 2);
        assertTrue(((LinearLayout) zone.getView().findViewById(R.id.tabHomeContent)).getChildCount() > 0);
    }

    @Test
    public void j77_askForAMissingModuleIsStored() throws Exception {
        openBiz("101", 1, "Menu");
        // With "showCredentials" set before opening, the zone shows its tabs' contents directly.
        appHelpers.setSession("showCredentials", "1", app);
        PersonalZone_Fragment zone = openModule("31", PersonalZone_Fragment.class);
        LinearLayout calendar = zone.getView().findViewById(R.id.tabCalendarContent);
        // The calendar tab offers a notify link because this business has no calendar module.
        waitFor(() -> calendar.findViewById(R.id.notifyMissing) != null);
        TextView notify = calendar.findViewById(R.id.notifyMissing);
        notify.performClick();
        // The server stores a module request whose value is 17, the calendar module's id (see the
        // appointment tests).
        waitFor(() -> "1".equals(server("select count(*) from event where type='module_request' and biz_id=101 and val='17'")));
        waitFor(() -> label(300).equals(((TextView) calendar.findViewById(R.id.textEmptyMessage)).getText().toString()));
    }

    @Test
    public void j78_chatMessageSentThenListed() throws Exception {
        openBiz("102", 2, "MenuGrid");
        Chat_Fragment sending = openModule("7", Chat_Fragment.class);
        ListView shown = sending.getView().findViewById(R.id.listBtnList);
        waitFor(() -> shown.getAdapter() != null);
        ((EditText) app.findViewById(R.id.textBox)).setText("Is the terrace open?");
        app.findViewById(R.id.bt_send).performClick();
        // the list was told of the new row (its count is what it shows)
        waitFor(() -> shown.getCount() == 1);
        // The sent text reached the server under the device id.
        waitFor(() -> "Is the terrace open?".equals(server("select text from chat_message where biz_id=102 and cust_id=?", userData.deviceID)));
        // the list ends above the input bar, so its newest row is not under it
        int[] rows = new int[2], bar = new int[2];
        shown.getLocationOnScreen(rows);
        app.findViewById(R.id.messagetype).getLocationOnScreen(bar);
        // The list's bottom edge, top plus height, may not pass the input bar's top edge.
        assertTrue(rows[1] + shown.getHeight() <= bar[1]);
        app.onBackPressed();
        // Reopening reloads the chat, and the single sent message must still be listed.
        Chat_Fragment chat = openModule("7", Chat_Fragment.class);
        ListView list = chat.getView().findViewById(R.id.listBtnList);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
    }

    @Test
    public void j78_loadMoreRowStaysOnTopAfterLoadingMore() throws Exception {
        openBiz("102", 2, "MenuGrid");
        // 45 stored messages: 20 are shown under a load-more row
        for (int i = 1; i <= 45; i++) {
            // Each message has chat_dir '0' and ids 1-45. Higher ids count as newer.
            new dbUtils(app).dbExecuteSQL("insert into tbl_chat (chat_id, chat_biz_id, chat_cust_id, chat_dir, chat_text) values (?, 102, ?, '0', ?)",
                    i, userData.deviceID, "Message " + i);
        }
        Chat_Fragment chat = openModule("7", Chat_Fragment.class);
        ListView list = chat.getView().findViewById(R.id.listBtnList);
        // 20 messages plus the load-more row make 21.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 21);
        // Row 0 is the load-more row. Tapping it loads the next messages.
        list.getAdapter().getView(0, null, list).performClick();
        // 40 of 45 now: the load-more row is still first and the newest message last
        assertEquals(41, list.getAdapter().getCount());
        assertNotNull(list.getAdapter().getView(0, null, list).findViewById(R.id.txtLoadMore));
        // Position 40 is the last of the 41 rows and holds the newest message.
        assertEquals("Message 45", ((TextView) list.getAdapter().getView(40, null, list).findViewById(R.id.txtMess)).getText().toString());
    }

    @Test
    public void j79_gateShowsRegistrationThenOpensTheChat() throws Exception {
        openBiz("101", 1, "Menu");
        // a customer not registered in this business yet: without the guest row the silent registration stored
        new dbUtils(app).dbExecuteSQL("delete from tbl_Customers");
        new Utils(app, top()).openModule(BizInfo.BizProperty.get_biz_module_with_id("7"), "0");
        // The gate starts a pop-up for a result, with Layout "customers", instead of opening the
        // chat.
        Intent gate = shadowOf(app).getNextStartedActivityForResult().intent;
        assertEquals("customers", gate.getStringExtra("Layout"));
        // The pop-up is built from the gate's intent, so it shows the registration form itself.
        ActionPopUp popUp = Robolectric.buildActivity(ActionPopUp.class, gate).setup().get();
        waitFor(() -> popUp.getSupportFragmentManager().findFragmentById(R.id.mainLayout) instanceof Registration_Fragment);
        Registration_Fragment form = (Registration_Fragment) popUp.getSupportFragmentManager().findFragmentById(R.id.mainLayout);
        save(form, "Gina", "gina@example.com");
        waitFor(popUp::isFinishing);
        assertEquals(123, shadowOf(popUp).getResultCode());
        openModule("7", Chat_Fragment.class);
    }

    @Test
    public void j80_myAppointmentsSyncedFromTheServer() throws Exception {
        // end_ts is 3600 after start_ts, so this is a one-hour meeting for this device's customer.
        server("insert into meeting (biz_id, emp_id, meet_type_id, start_ts, end_ts, cust_id) values (102, 1, 1, 4102480800, 4102484400, ?)", userData.deviceID);
        openBiz("102", 2, "MenuGrid");
        Calendar_Fragment calendar = openModule("17", Calendar_Fragment.class);
        ListView list = calendar.getView().findViewById(R.id.listBtnList);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // Opening the calendar copied the server's meeting into the local events table.
        assertEquals(1, localCount("select count(*) from tbl_events where meet_biz_id=102"));
    }

    private Add_Event_Fragment openBooking() throws Exception {
        openBiz("102", 2, "MenuGrid");
        openModule("17", Calendar_Fragment.class);
        // The floating button opens the booking form over the calendar.
        app.findViewById(R.id.floatingButtonIcon).performClick();
        waitFor(() -> top() instanceof Add_Event_Fragment && top().getView() != null);
        return (Add_Event_Fragment) top();
    }

    @Test
    public void j81_meetingBookedLocallyAndOnServer() throws Exception {
        Add_Event_Fragment booking = openBooking();
        View form = booking.getView();
        Spinner employees = form.findViewById(R.id.spinnerEmployee);
        // Waits for at least two entries so that position 1 exists to select.
        waitFor(() -> employees.getAdapter() != null && employees.getAdapter().getCount() > 1);
        employees.setSelection(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        form.findViewById(R.id.btn_dates).performClick();
        java.util.Calendar day = java.util.Calendar.getInstance();
        day.add(java.util.Calendar.DAY_OF_MONTH, 1);
        // Calls the date listener directly with tomorrow's date. The month is the zero-based
        // Calendar value, as a date picker would pass it.
        booking.onDateSet(null, day.get(java.util.Calendar.YEAR), day.get(java.util.Calendar.MONTH), day.get(java.util.Calendar.DAY_OF_MONTH));
        ListView slots = form.findViewById(R.id.listBtnList);
        waitFor(() -> slots.getAdapter() != null && slots.getAdapter().getCount() > 0);
        View slot = slots.getAdapter().getView(0, null, slots);
        // Choosing the first free slot fills the book button's tag.
        slot.findViewById(R.id.btn_choose).performClick();
        View book = form.findViewById(R.id.btn_setmeet);
        // The tag holds comma-separated values, and the first is the slot's start timestamp.
        String start = book.getTag().toString().split(",")[0];
        book.performClick();
        waitFor(() -> localCount("select count(*) from tbl_events where meet_biz_id=102 and meet_start_timestamp=?", start) == 1);
        // The server column is numeric, so the start is passed as a Long.
        assertEquals("1", server("select count(*) from meeting where biz_id=102 and cust_id=? and start_ts=?", userData.deviceID, Long.parseLong(start)));
    }

    @Test
    public void j81_bookingWithNothingSelectedIsRefused() throws Exception {
        Add_Event_Fragment booking = openBooking();
        Spinner employees = booking.getView().findViewById(R.id.spinnerEmployee);
        waitFor(() -> employees.getAdapter() != null);
        // Searching before choosing an employee or date must be refused with label 328.
        booking.getView().findViewById(R.id.searchButton).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(label(328), lastToast());
    }

    @Test
    public void j82_adminSeesTheCustomers() throws Exception {
        // Olga (dev-77) has a customer row, and guest-78 has only a chat message.
        server("insert into customer (biz_id, cust_id, cust_first_name, cust_email) values (101, 'dev-77', 'Olga', 'olga@example.com')");
        server("insert into chat_message (biz_id, cust_id, dir, text) values (101, 'guest-78', '0', 'Anyone there?')");
        server("insert into chat_message (biz_id, cust_id, dir, text) values (101, 'dev-77', '0', 'Hello?')");
        // A local admin row for business 101 makes the app open module 7 as the customer list
        // instead of the chat.
        new dbUtils(org.robolectric.RuntimeEnvironment.getApplication()).dbExecuteSQL("insert into tbl_Biz_Admin (ba_biz_id,ba_code) values (101,'1234')");
        openBiz("101", 1, "Menu");
        // an admin's Chat module opens the customers who wrote
        Customers_Fragment customers = openModule("7", Customers_Fragment.class);
        ListView list = customers.getView().findViewById(R.id.listBtnList);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        String names = "";
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Names are joined with "|" so the assertion message shows every row.
            names += ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.txtName)).getText() + "|";
        }
        // a guest (no customer row) is listed by its id
        assertTrue(names, names.contains("Olga") && names.contains("guest-78"));
    }

    /** A long press on a tab of the tab bar opens the admin code dialog; the code is typed and sent. */
    private void enterAdminCode(String code) throws Exception {
        openBiz("101", 1, "Menu");
        ViewGroup tabs = app.findViewById(R.id.tabButtons);
        waitFor(() -> tabs.getChildCount() > 0);
        // Long-pressing the first tab opens the admin code dialog, stored on the top screen as d.
        tabs.getChildAt(0).performLongClick();
        extendBaseFragment screen = (extendBaseFragment) top();
        assertNotNull(screen.d);
        ((EditText) screen.d.findViewById(R.id.user_code)).setText(code);
        screen.d.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void j83_adminCodeAccepted() throws Exception {
        enterAdminCode("1234");
        // An accepted code is stored locally for business 101.
        waitFor(() -> localCount("select count(*) from tbl_Biz_Admin where ba_biz_id=101 and ba_code='1234'") == 1);
        // admin mode as the business is opened again
        new BizInfo("101", app);
        assertTrue(BizInfo.BizProperty.get_is_admin());
    }

    @Test
    public void j83_wrongAdminCodeIsRefused() throws Exception {
        enterAdminCode("0000");
        waitFor(() -> label(98).equals(lastToast()));
        // A refused code stores nothing, and admin mode stays off.
        assertEquals(0, localCount("select count(*) from tbl_Biz_Admin where ba_biz_id=101"));
        assertFalse(BizInfo.BizProperty.get_is_admin());
    }
}
