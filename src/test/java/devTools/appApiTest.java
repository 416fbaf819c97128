package devTools;

import android.content.Context;

import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.PTCouponObject;
import com.talnonor.R;
import com.talnonor.testing.AppTestCase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import user.userData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** appApi against the replacement server: what callers read, the writes later reads show, the refusals they check. */
public class appApiTest extends AppTestCase {

    private Context ctx;

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        appHelpers.setSession("talnonorUrl", String.format("https://%s", ctx.getString(R.string.talnonor_domain)), ctx);
        userData.deviceID = "api-test-device";
    }

    @Test
    public void getBizReadsTheSeededBusiness() throws Exception {
        HashMap<String, Object> biz = appApi.get_biz("101", ctx).get(0);
        assertEquals("Cafe Aroma", biz.get("biz_short_name"));
        assertEquals("1", (String) biz.get("biz_layout"));
        assertEquals("Menu", (String) biz.get("biz_mainmenu_view_type"));
        assertEquals("classic", ((JSONObject) biz.get("theme")).getString("biz_theme_name"));
        assertEquals(biz.get("biz_num_mod"), String.valueOf(((JSONArray) biz.get("modules")).length()));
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
    public void claimShowsInCouponsAndTheSameCodeAgainUnclaims() throws Exception {
        HashMap<String, String> fields = new HashMap<String, String>();
        fields.put("itmName", "Free cookie");
        PTCouponObject before = appApi.get_coupons("101", "", "", "1", ctx).get(0);
        assertEquals("", before.getRedeem_code());

        assertEquals("ok", appApi.claim_coupon("101", "1", fields, "0", "USD", "1REDEEM01", ctx));
        PTCouponObject claimed = appApi.get_coupons("101", "", "", "1", ctx).get(0);
        assertEquals("1REDEEM01", claimed.getRedeem_code());
        assertEquals(Integer.parseInt(before.getNumberOfClaims()) + 1, Integer.parseInt(claimed.getNumberOfClaims()));
        assertEquals("", appApi.get_is_redeemed("1REDEEM01", ctx));

        assertEquals("ok", appApi.claim_coupon("101", "1", fields, "0", "USD", "1REDEEM01", ctx));
        assertEquals("", appApi.get_coupons("101", "", "", "1", ctx).get(0).getRedeem_code());
        assertNotEquals("ok", appApi.claim_coupon("101", "424242", fields, "0", "USD", "X1", ctx));
    }

    @Test
    public void phoneCodeWrongAnswersZeroRightVerifiesTheCustomer() throws Exception {
        appApi.validate_phone_number("102", "+15551234567", ctx);
        String code = lastPhoneCode();
        assertEquals("0", appApi.validate_phone_code("102", code.equals("000000") ? "111111" : "000000", ctx));
        assertEquals("1", appApi.validate_phone_code("102", code, ctx));
        ArrayList<HashMap<String, Object>> mine = appApi.get_customers("102", "1", ctx);
        assertEquals("+15551234567", mine.get(0).get("cust_phone1"));
    }

    @Test
    public void emptyResultsGiveTheRowsCallersTest() throws Exception {
        assertEquals("error", appApi.get_news("103", "", "", ctx).get(0).get("recordID"));
        assertEquals("error", appApi.search("no such shop anywhere", ctx).get(0).get("biz_id"));
        assertEquals("error", appApi.get_coupons("0", "", "1", "", ctx).get(0).getRecordId());
        assertEquals(0, appApi.get_coupons("103", "", "1", "", ctx).size());
        assertEquals("0", appApi.check_ip(ctx).get(0).get("biz_id"));
        assertEquals(null, appApi.get_cust_meetings("102", "nobody", ctx).get(0).get("event_data"));
    }

    @Test
    public void levelsAreKeptForTheScreensThatReadThemBack() throws Exception {
        appApi.get_levels("101", "4", "2", "20", "0", "0", ctx);
        assertEquals(3, BizInfo.BizProperty.get_biz_levelsWithParams("4", "2", "20").size());
        appApi.get_levels("101", "4", "2", "999", "0", "0", ctx);
        assertEquals("error", BizInfo.BizProperty.get_biz_levelsWithParams("4", "2", "999").get(0).getLd_type());
    }

    @Test
    public void aBookedSlotIsNoLongerOfferedNorBookedTwice() throws Exception {
        HashMap<String, Object> slot = appApi.get_meetings_list("102", "1", "1", String.valueOf(System.currentTimeMillis() / 1000 + 86400), ctx).get(0);
        String start = (String) slot.get("meet_start_timestamp");
        String end = (String) slot.get("meet_end_timestamp");
        HashMap<String, Object> first = appApi.set_meeting("102", "1", "1", "Personal training", start, end, userData.deviceID, "", ctx);
        assertEquals("0", first.get("code").toString());
        HashMap<String, Object> second = appApi.set_meeting("102", "1", "1", "Personal training", start, end, userData.deviceID, "", ctx);
        assertNotEquals("0", second.get("code").toString());
        assertTrue(Integer.parseInt(second.get("localized_no").toString()) > 0);
        JSONObject mine = (JSONObject) appApi.get_cust_meetings("102", userData.deviceID, ctx).get(0).get("event_data");
        assertEquals(first.get("meeting_id"), mine.getString("meet_id"));
    }
}
