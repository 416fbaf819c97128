package com.biz.dataManagement;

import android.app.Activity;

import com.talnonor.R;
import com.talnonor.testing.AppTestCase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.HashMap;

import devTools.appApi;
import devTools.appHelpers;
import devTools.dbUtils;
import user.userData;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The business data model against the replacement server: favourites offline, levels, modules, chat. */
public class BizInfoTest extends AppTestCase {

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        appHelpers.setSession("talnonorUrl", String.format("https://%s", activity.getString(R.string.talnonor_domain)), activity);
        userData.deviceID = "data-test-device";
    }

    private BizInfo open(String bizId) throws Exception {
        BizInfo.BizProperty.bizGeneralInfoData.setBiz_id("");
        BizInfo bi = new BizInfo(bizId, activity);
        bi.fillData(appApi.get_biz(bizId, activity), activity);
        return bi;
    }

    private String[] texts(ArrayList<PTBizLevelData> rows) {
        String[] out = new String[rows.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = rows.get(i).getLd_header();
        }
        return out;
    }

    @Test
    public void favouriteIsReadBackOfflineAndDeleteFavoriteClearsIt() throws Exception {
        // as the market's install button: only the id is known before saving
        BizInfo.BizProperty.set_dataFull(false);
        BizInfo.BizProperty.bizGeneralInfoData.setBiz_id("101");
        BizInfo bi = new BizInfo("101", activity);
        assertEquals("0", BizInfo.BizProperty.get_in_favorites());
        bi.saveFavorite(activity, true);
        assertEquals("1", BizInfo.BizProperty.get_in_favorites());

        open("102");
        appHelpers.setSession("talnonorUrl", "https://localhost:1", activity);
        BizInfo fav = new BizInfo("101", activity);
        assertEquals("1", BizInfo.BizProperty.get_in_favorites());
        fav.fillDataDB("101", activity);

        assertEquals("Cafe Aroma", BizInfo.BizProperty.bizGeneralInfoData.getBiz_short_name());
        assertEquals("8", BizInfo.BizProperty.get_ess_tax());
        assertEquals("classic/android", BizInfo.BizProperty.themeObject.getBiz_theme_name());
        assertEquals("#1E4D8C", BizInfo.BizProperty.themeObject.getBiz_theme_color1());
        assertEquals(10, BizInfo.BizProperty.bizModDataArray.size());
        assertEquals("News", BizInfo.BizProperty.get_filtered_biz_modules().get("0").getBiz_mod_name());
        assertEquals("Gallery", BizInfo.BizProperty.get_biz_module_with_id("4").getBiz_mod_name());
        assertEquals("List", BizInfo.BizProperty.get_biz_module_struct_for_modid("4").getMs_view_type());
        assertEquals("Menu", BizInfo.BizProperty.get_biz_module_struct_for_modid("0").getMs_view_type());
        assertEquals(8, BizInfo.BizProperty.get_biz_fields().size());
        assertArrayEquals(new String[]{"Counter", "Terrace", "Roaster"}, texts(BizInfo.BizProperty.get_biz_levelsWithParams("4", "2", "20")));
        assertArrayEquals(new String[]{"The founders"}, texts(BizInfo.BizProperty.get_biz_levelsWithParams("1", "2", "10")));
        assertEquals("https://www.youtube.com/embed/brew0000001", BizInfo.BizProperty.get_biz_levelsWithParams("24", "2", "30").get(0).getLd_big_info());
        // the rows the shortcut reads directly
        dbUtils db = new dbUtils(activity);
        assertEquals("News", db.dbGetString("select ms_view_type from tbl_mod_struct where ms_biz_id=101 and ms_mod_id=3 and ms_level_no=1"));
        assertEquals("About us", db.dbGetString("select bm_biz_mod_mod_name from tbl_biz_module where bm_biz_id=101 and bm_biz_mod_mod_id=1"));

        fav.deleteFavorite(activity);
        assertEquals("0", BizInfo.BizProperty.get_in_favorites());
        assertEquals("Cafe Aroma", BizInfo.BizProperty.bizGeneralInfoData.getBiz_short_name());
        new BizInfo("101", activity);
        assertEquals("0", BizInfo.BizProperty.get_in_favorites());
        for (String table : new String[]{"tbl_favorites where biz_id", "tbl_biz_module where bm_biz_id", "tbl_mod_struct where ms_biz_id",
                "tbl_levels where lev_biz_id"}) {
            assertEquals(table, 0, db.dbGetInt("select count(*) from " + table + "=101"));
        }
        try {
            fav.fillDataDB("101", activity);
            fail("a deleted favourite still loads");
        } catch (IllegalStateException expected) {
            // extendLayouts shows its error and closes
        }
    }

    @Test
    public void levelsAreFilteredByModuleLevelAndParent() throws Exception {
        open("101");
        appApi.get_levels("101", "1", "1", "0", "0", "0", activity);
        appApi.get_levels("101", "1", "2", "10", "0", "0", activity);
        appApi.get_levels("101", "1", "2", "11", "0", "0", activity);
        appApi.get_levels("101", "1", "2", "11", "0", "0", activity);
        appApi.get_levels("101", "4", "2", "20", "0", "0", activity);

        assertArrayEquals(new String[]{"Our story", "Opening hours"}, texts(BizInfo.BizProperty.get_biz_levelsWithParams("1", "1", "0")));
        assertArrayEquals(new String[]{"Holidays"}, texts(BizInfo.BizProperty.get_biz_levelsWithParams("1", "2", "11")));
        assertArrayEquals(new String[]{"The founders", "Holidays"}, texts(BizInfo.BizProperty.get_biz_levelsWithParams("1", "2", "-1")));
        assertEquals(0, BizInfo.BizProperty.get_biz_levelsWithParams("1", "3", "12").size());
        assertEquals(0, BizInfo.BizProperty.get_biz_levelsWithParams("4", "2", "10").size());
        // a level without rows is stored as the "nothing here" row
        appApi.get_levels("101", "1", "3", "12", "0", "0", activity);
        assertEquals("error", BizInfo.BizProperty.get_biz_levelsWithParams("1", "3", "12").get(0).getLd_type());
    }

    @Test
    public void moduleFilterKeepsShownModulesInPositionOrder() throws Exception {
        BizInfo bi = new BizInfo("101", activity);
        ArrayList<HashMap<String, Object>> answer = appApi.get_biz("101", activity);
        JSONArray modules = (JSONArray) answer.get(0).get("modules");
        JSONArray reversed = new JSONArray();
        for (int i = modules.length() - 1; i >= 0; i--) {
            JSONObject m = modules.getJSONObject(i);
            if (m.getString("biz_mod_id").equals("24")) {
                m.put("visible", "0");
            }
            reversed.put(m);
        }
        answer.get(0).put("modules", reversed);
        bi.fillData(answer, activity);

        BizInfo.BizModulesMap shown = BizInfo.BizProperty.get_filtered_biz_modules();
        assertEquals(9, shown.size());
        assertEquals("3", shown.get("0").getBiz_mod_id());
        assertEquals("1", shown.get("1").getBiz_mod_id());
        assertEquals("26", BizInfo.BizProperty.get_filtered_modules_array().get(3).getBiz_mod_id());
        assertEquals(-1, BizInfo.BizProperty.get_biz_modules_position("24"));
        assertEquals(-1, BizInfo.BizProperty.get_biz_modules_position("17"));
        assertEquals(3, BizInfo.BizProperty.get_biz_modules_position("26"));
        assertEquals("Videos", BizInfo.BizProperty.get_biz_module_with_id("24").getBiz_mod_name());
        assertNull(BizInfo.BizProperty.get_biz_module_with_id("17"));
        assertNull(BizInfo.BizProperty.get_biz_module_struct_for_modid("17"));
        ArrayList<String> tabs = new ArrayList<String>();
        for (BizNavigationObject item : BizInfo.BizProperty.getNavigationItemsArray()) {
            if (item.getIndex().equals("1")) {
                tabs.add(item.getModId());
            }
        }
        assertEquals("[3, 1, 4, 26]", tabs.toString());
    }

    @Test
    public void chatRowsAreKeptInOrderWithTheLastChatId() throws Exception {
        BizInfo bi = open("101");
        String cust = userData.deviceID;
        assertEquals("0", bi.getLastChatId(cust));
        for (String text : new String[]{"first", "second", "third"}) {
            bi.fillDataChat(appApi.get_chat("101", cust, bi.getLastChatId(cust), activity, text), activity);
        }
        ArrayList<HashMap<String, Object>> none = new ArrayList<HashMap<String, Object>>();
        HashMap<String, Object> empty = new HashMap<String, Object>();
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

        userData.limitChatMessages = 2;
        ArrayList<MessagesData> window = BizInfo.BizProperty.get_chat_messages(cust);
        assertEquals("second", window.get(0).getMessageText());
        assertEquals(2, window.size());
        assertEquals(0, BizInfo.BizProperty.get_chat_messages("someone-else").size());
        userData.limitChatMessages = 20;
    }

    private static void assertArrayEquals(String[] expected, String[] actual) {
        org.junit.Assert.assertArrayEquals(java.util.Arrays.toString(actual), expected, actual);
    }
}
