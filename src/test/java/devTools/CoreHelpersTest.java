/*
 * Checks that the first dbUtils creation stores lang eng and the English labels in the session. It
 * then checks that setLang reloads the labels from the database without changing the session's
 * lang.
 */
package devTools;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/** The first run's labels, which every screen's texts rest on. */
@RunWith(RobolectricTestRunner.class)
public class CoreHelpersTest {

    private Context ctx;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
    }

    @Test
    public void firstCreationSetsEnglishAndLoadsLabels_setLangReloadsWithoutTouchingLang() {
        // Building dbUtils on a fresh app is what fills the session read below.
        dbUtils db = new dbUtils(ctx);
        assertEquals("eng", appHelpers.getSession("lang", ctx));
        assertEquals("Something went wrong. Please try again.", appHelpers.getSession("menu_label_85", ctx));
        assertEquals("Please fill in #fname#", appHelpers.getSession("menu_label_102", ctx));

        // Changing label 85 in the table makes a later reload visible in the session.
        db.dbExecuteSQL("update tbl_labels set label_eng='Try again later' where id=85 and type=1");
        // lang is set to fra first, so the later check proves that setLang did not write it.
        appHelpers.setSession("lang", "fra", ctx);
        appHelpers.setLang("eng", ctx);
        assertEquals("Try again later", appHelpers.getSession("menu_label_85", ctx));
        assertEquals("fra", appHelpers.getSession("lang", ctx));

        // a language without a column leaves the labels as they are
        appHelpers.setLang("heb", ctx);
        assertEquals("Try again later", appHelpers.getSession("menu_label_85", ctx));
    }
}
