package devTools;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.TimeZone;

import user.userData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules of the core helpers the jobs rest on: session, labels, database, dates, colours, checks. */
@RunWith(RobolectricTestRunner.class)
public class CoreHelpersTest {

    private Context ctx;
    private TimeZone zone;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        zone = TimeZone.getDefault();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        userData.country = "";
    }

    @Test
    public void sessionValuesAreWrittenToDiskAndMissingKeysReadEmpty() throws Exception {
        assertEquals("", appHelpers.getSession("isAppetize", ctx));
        appHelpers.setSession("AdminEmail", "owner@example.com", ctx);
        // another Context of the app sees the same store
        assertEquals("owner@example.com", appHelpers.getSession("AdminEmail", ctx.getApplicationContext()));
        // what a restarted process reads: the preferences file on disk
        File file = new File(ctx.getDataDir(), "shared_prefs/session.xml");
        String xml = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        assertTrue(xml, xml.contains("<string name=\"AdminEmail\">owner@example.com</string>"));
    }

    @Test
    public void firstCreationSetsEnglishAndLoadsLabels_setLangReloadsWithoutTouchingLang() {
        dbUtils db = new dbUtils(ctx);
        assertEquals("eng", appHelpers.getSession("lang", ctx));
        assertEquals("Something went wrong. Please try again.", appHelpers.getSession("menu_label_85", ctx));
        assertEquals("Please fill in #fname#", appHelpers.getSession("menu_label_102", ctx));

        db.dbExecuteSQL("update tbl_labels set label_eng='Try again later' where id=85 and type=1");
        appHelpers.setSession("lang", "fra", ctx);
        appHelpers.setLang("eng", ctx);
        assertEquals("Try again later", appHelpers.getSession("menu_label_85", ctx));
        assertEquals("fra", appHelpers.getSession("lang", ctx));

        // a language without a column leaves the labels as they are
        appHelpers.setLang("heb", ctx);
        assertEquals("Try again later", appHelpers.getSession("menu_label_85", ctx));
    }

    @Test
    public void dbReadsAnswerAsCallersExpect() {
        dbUtils db = new dbUtils(ctx);
        Cursor rows = db.dbGetRows("SELECT * FROM tbl_settings,tbl_languges where LNG_ID=USR_DEFAULT_LNG");
        assertEquals("eng", rows.getString(rows.getColumnIndex("LNG_PREFIX")));
        rows.close();
        Cursor none = db.dbGetRows("select * from no_such_table");
        assertEquals(0, none.getCount());
        none.close();

        db.dbExecuteSQL("insert into tbl_coupons (cou_id, redeem_code) values ('4', 'A1')");
        assertEquals("", db.dbGetString("select redeem_date from tbl_coupons where redeem_code = 'A1'"));
        assertEquals("1", db.dbGetString("select count(redeem_code) from tbl_coupons where redeem_code = 'A1'"));
        assertTrue(db.dbGetString("SELECT biz_icon FROM tbl_favorites WHERE biz_id = 7").contains("Index 0 requested"));
        assertEquals(0, db.dbGetInt("select cart_id from tbl_cart"));
        db.dbExecuteSQL("insert into nowhere values (1)");

        assertFalse(appHelpers.inFavorites("7", ctx));
        db.dbExecuteSQL("insert into tbl_favorites (biz_id, biz_short_name) values (7, 'Cafe')");
        assertTrue(appHelpers.inFavorites("7", ctx));
        assertEquals("United States", appHelpers.getCountryName("1", ctx));
        assertEquals("", appHelpers.getCountryName("999", ctx));
    }

    @Test
    public void schemaIsCreatedWithSeedRowsAndOldDatabasesAreUpgradedKeepingUserRows() {
        dbUtils db = new dbUtils(ctx);
        assertFalse(new dbUpdate().needUpdate(ctx));
        assertEquals(19, db.dbGetInt("select count(*) from sqlite_master where type='table' and name not like 'sqlite_%' and name <> 'android_metadata'"));
        assertEquals(277, db.dbGetInt("select count(*) from tbl_labels where type=1"));
        assertEquals(1, db.dbGetInt("select count(*) from tbl_settings"));
        assertEquals("", db.dbGetString("select label_eng from tbl_labels where id=6 and type=2"));
        assertEquals(1, db.dbGetInt("select count(*) from Country where country_id = 1"));
        assertEquals(1, db.dbGetInt("select count(*) from state where state_id = 1"));

        // an older database: favourites without biz_layout, no events table, fewer labels, own settings
        db.dbExecuteSQL("drop table tbl_favorites");
        db.dbExecuteSQL("drop table tbl_events");
        db.dbExecuteSQL("create table tbl_favorites (biz_id INTEGER PRIMARY KEY, biz_short_name TEXT, biz_icon TEXT, biz_first_id TEXT, biz_num_mod TEXT, biz_category_id INTEGER, biz_mainmenu_view_type TEXT)");
        db.dbExecuteSQL("insert into tbl_favorites (biz_id, biz_short_name) values (101, 'Cafe')");
        db.dbExecuteSQL("delete from tbl_labels where id=433");
        db.dbExecuteSQL("update tbl_labels set label_eng='About us' where id=6 and type=2");
        db.dbExecuteSQL("update tbl_settings set USR_DISTANCE=25");
        appHelpers.setSession("dbVersion", "0", ctx);
        appHelpers.setSession("menu_label_433", "", ctx);

        dbUpdate updater = new dbUpdate();
        assertTrue(updater.needUpdate(ctx));
        updater.upgradeDB(ctx);
        assertFalse(updater.needUpdate(ctx));

        Cursor fav = db.dbGetRows("select biz_short_name, biz_layout from tbl_favorites where biz_id=101");
        assertEquals("Cafe", fav.getString(0));
        assertTrue(fav.isNull(1));
        fav.close();
        assertEquals(0, db.dbGetInt("select count(*) from tbl_events"));
        assertEquals(277, db.dbGetInt("select count(*) from tbl_labels where type=1"));
        assertEquals("My benefits", appHelpers.getSession("menu_label_433", ctx));
        assertEquals("About us", db.dbGetString("select label_eng from tbl_labels where id=6 and type=2"));
        assertEquals(25, db.dbGetInt("select USR_DISTANCE from tbl_settings"));
        assertEquals(1, db.dbGetInt("select count(*) from tbl_settings"));
    }

    @Test
    public void datesFollowTheCountryAndConvertBothWays() {
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        long ts = 1700000000L; // 2023-11-14 17:13 in New York
        userData.country = "1";
        assertEquals("11/14/2023", appHelpers.getDateFromTimestamp(ts));
        assertEquals("05:13 PM", appHelpers.getTimeFromTimestamp(ts));
        assertEquals(Long.valueOf(1699938000L), appHelpers.getTimestampFromDate("11/14/2023"));
        userData.country = "0";
        assertEquals("14/11/2023", appHelpers.getDateFromTimestamp(ts));
        assertEquals("17:13", appHelpers.getTimeFromTimestamp(ts));
        assertEquals(Long.valueOf(1699938000L), appHelpers.getTimestampFromDate("14/11/2023"));
        assertEquals(Long.valueOf(0L), appHelpers.getTimestampFromDate("11/31/2023"));

        long now = ts * 1000L;
        assertEquals(now + 5 * 3600 * 1000L, appHelpers.converLocalTimeToUtcTime(now));
        assertEquals("1 minute ago", appHelpers.printDifference(now - 90 * 1000L, now));
        assertEquals("3 hours ago", appHelpers.printDifference(now - 3 * 3600 * 1000L, now));
        assertEquals("2 days ago", appHelpers.printDifference(now - 50 * 3600 * 1000L, now));
        assertEquals("", appHelpers.printDifference(now + 1000L, now));
    }

    @Test
    public void themeColourMaths() {
        assertEquals(Color.parseColor("#B3102030"), appHelpers.transColor("#102030"));
        assertEquals(Color.parseColor("#CC102030"), appHelpers.transColor("#102030", "CC"));
        assertEquals(Color.parseColor("#33102030"), appHelpers.transColor("#FF102030", "33"));
        assertEquals("#102030", appHelpers.headerColor("#80102030"));
        assertEquals("#B3102030", appHelpers.headerColor("#102030", true));
        assertEquals("#FFFFFF", appHelpers.headerColor("not a colour"));
        assertEquals(Color.argb(0x80, 90, 180, 225), appHelpers.darkerColor(Color.argb(0x80, 100, 200, 250), 0.9f));
        assertEquals(Color.argb(0xFF, 255, 0, 0), appHelpers.darkerColor(Color.argb(0xFF, 250, 0, 0), 1.5f));
    }

    @Test
    public void inputChecks() {
        assertTrue(appHelpers.checkEmail("anna@example.com"));
        assertFalse(appHelpers.checkEmail("anna@"));
        assertTrue(appHelpers.checkPhone("+1 555-123-4567"));
        assertFalse(appHelpers.checkPhone("12345"));
        assertFalse(appHelpers.checkPhone("555-CALL-NOW"));
        assertTrue(CCUtils.validCC("4111 1111 1111 1111"));
        assertFalse(CCUtils.validCC("4111 1111 1111 1112"));
        assertFalse(CCUtils.validCC("4111x1111"));
        assertEquals("It''s", appHelpers.dbEscapeString("It's"));
        assertEquals("It's \"A\" \\", appHelpers.stripSlashes("It\\'s \\\"A\\\" \\\\"));
        assertEquals("dQw4w9WgXcQ", appHelpers.getYoutubeVideoId("https://www.youtube.com/watch?v=dQw4w9WgXcQ&t=1"));
        assertEquals("dQw4w9WgXcQ", appHelpers.getYoutubeVideoId("https://youtu.be/dQw4w9WgXcQ"));
        assertEquals("https://cdn.example.com/a.png", appHelpers.returnImageURL("https://localhost:8443/icon/https://cdn.example.com/a.png", "https://cdn.example.com/a.png"));
        assertEquals("https://localhost:8443/icon/a.png", appHelpers.returnImageURL("https://localhost:8443/icon/a.png", "a.png"));
    }
}
