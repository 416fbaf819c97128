/*
 * Each test gets a Robolectric activity, a session server URL built from the domain resource and a
 * fixed device id. open clears static business state, builds a BizInfo and fills it from get_biz.
 * The chat test sends three messages, each request carrying the current last chat id, adds a row
 * with null chat data, then reads the static message list under two limits.
 */
package com.biz.dataManagement;

import android.app.Activity;

import com.talnonor.R;
import com.talnonor.testing.AppTestCase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.HashMap;

import devTools.appApi;
import devTools.appHelpers;
import user.userData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The business data model against the replacement server: the chat rows the chat screen pages through. */
public class BizInfoTest extends AppTestCase {

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        appHelpers.setSession("talnonorUrl", String.format("https://%s", activity.getString(R.string.talnonor_domain)), activity);
        userData.deviceID = "data-test-device";
    }

    private BizInfo open(String bizId) throws Exception {
        // The biz id lives in static BizProperty state that outlives each BizInfo, so it is
        // cleared before a new one is built.
        BizInfo.BizProperty.bizGeneralInfoData.setBiz_id("");
        BizInfo bi = new BizInfo(bizId, activity);
        bi.fillData(appApi.get_biz(bizId, activity), activity);
        return bi;
    }

    @Test
    public void chatRowsAreKeptInOrderWithTheLastChatId() throws Exception {
        BizInfo bi = open("101");
        String cust = userData.deviceID;
        // "0" is expected before any chat row has been loaded.
        assertEquals("0", bi.getLastChatId(cust));
        for (String text : new String[]{"first", "second", "third"}) {
            // Passing the current last chat id each time makes the expected result three rows in
            // send order.
            bi.fillDataChat(appApi.get_chat("101", cust, bi.getLastChatId(cust), activity, text), activity);
        }
        ArrayList<HashMap<String, Object>> none = new ArrayList<HashMap<String, Object>>();
        HashMap<String, Object> empty = new HashMap<String, Object>();
        // A row whose chat_data is null; the counts below expect it to add no message.
        empty.put("chat_data", null);
        none.add(empty);
        bi.fillDataChat(none, activity);

        userData.limitChatMessages = 20;
        ArrayList<MessagesData> all = BizInfo.BizProperty.get_chat_messages(cust);
        assertEquals(3, all.size());
        assertEquals(3, userData.totalChatMessages);
        assertEquals("first", all.get(0).getMessageText());
        assertEquals("third", all.get(2).getMessageText());
        assertTrue(all.get(0).getMessageID() < all.get(2).getMessageID());
        assertEquals(String.valueOf(all.get(2).getMessageID()), bi.getLastChatId(cust));

        // With a limit of 2 over 3 messages the expected window is the last two, starting at
        // "second".
        userData.limitChatMessages = 2;
        ArrayList<MessagesData> window = BizInfo.BizProperty.get_chat_messages(cust);
        assertEquals("second", window.get(0).getMessageText());
        assertEquals(2, window.size());
        // An unknown customer id is expected to give an empty list.
        assertEquals(0, BizInfo.BizProperty.get_chat_messages("someone-else").size());
        // Restores the static limit for later tests.
        userData.limitChatMessages = 20;
    }
}
