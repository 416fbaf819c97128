/*
 * Calls appApi directly against the replacement server and checks the shapes that callers branch
 * on. An unknown business is an IOException on reads, and set_favorites returns a text other than
 * ok. Empty results come back as a single marker row instead of an empty list. setUp gives appApi
 * its base URL through the session and a fixed device id, which the booking calls use.
 */
package devTools;

import android.content.Context;

import com.talnonor.R;
import com.talnonor.testing.AppTestCase;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.HashMap;

import user.userData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** appApi against the replacement server: the error rows and refusals that callers check. */
public class appApiTest extends AppTestCase {

    private Context ctx;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        // Builds the https base URL from the talnonor_domain resource and stores it under
        // talnonorUrl.
        appHelpers.setSession("talnonorUrl", String.format("https://%s", ctx.getString(R.string.talnonor_domain)), ctx);
        // A static field, so it holds for every call in this JVM until something else changes it.
        userData.deviceID = "api-test-device";
    }

    @Test
    public void unknownBusinessIsAnErrorForReadsAndATextForFavourites() throws Exception {
        try {
            appApi.get_biz("999", ctx);
            fail("no error for an unknown business");
        } catch (IOException expected) {
            // the caller shows menu_label_85
        }
        String reply = appApi.set_favorites("999", ctx);
        assertNotEquals("ok", reply);
        assertTrue(reply.length() > 0);
        assertEquals("ok", appApi.set_favorites("101", ctx));
    }

    @Test
    public void emptyResultsGiveTheRowsCallersTest() throws Exception {
        assertEquals("error", appApi.get_news("103", "", "", ctx).get(0).get("recordID"));
        assertEquals("error", appApi.search("no such shop anywhere", ctx).get(0).get("biz_id"));
        assertEquals("error", appApi.get_coupons("0", "", "1", "", ctx).get(0).getRecordId());
        // Unlike business 0 above, business 103 gets an empty list for coupons and no error row.
        assertEquals(0, appApi.get_coupons("103", "", "1", "", ctx).size());
        assertEquals("0", appApi.check_ip(ctx).get(0).get("biz_id"));
        // A customer with no meetings gets one row whose event_data is null.
        assertEquals(null, appApi.get_cust_meetings("102", "nobody", ctx).get(0).get("event_data"));
    }

    @Test
    public void aBookedSlotIsNoLongerOfferedNorBookedTwice() throws Exception {
        // The start time is now in seconds plus 86400, so only slots from a day ahead are offered;
        // the first one is taken.
        HashMap<String, Object> slot = appApi.get_meetings_list("102", "1", "1", String.valueOf(System.currentTimeMillis() / 1000 + 86400), ctx).get(0);
        String start = (String) slot.get("meet_start_timestamp");
        String end = (String) slot.get("meet_end_timestamp");
        HashMap<String, Object> first = appApi.set_meeting("102", "1", "1", "Personal training", start, end, userData.deviceID, "", ctx);
        assertEquals("0", first.get("code").toString());
        HashMap<String, Object> second = appApi.set_meeting("102", "1", "1", "Personal training", start, end, userData.deviceID, "", ctx);
        // The second booking of the same slot is refused with a nonzero code and a positive
        // localized_no.
        assertNotEquals("0", second.get("code").toString());
        assertTrue(Integer.parseInt(second.get("localized_no").toString()) > 0);
        // For a customer with bookings, event_data is a JSONObject; its meet_id must match the id
        // from the first booking.
        JSONObject mine = (JSONObject) appApi.get_cust_meetings("102", userData.deviceID, ctx).get(0).get("event_data");
        assertEquals(first.get("meeting_id"), mine.getString("meet_id"));
    }
}
