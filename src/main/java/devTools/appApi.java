/*
 * Each public method names its server method and fields, sends them through callInLang, and shapes
 * the reply's data with one of the shared readers. These are text for single values, stringRows or
 * objectRows for row lists, levelRows for catalogue levels, or a field-by-field copy into a model
 * object. Several list methods add a sentinel row when the server sends no rows, and callers test
 * for it by its marker value. Calls block the calling thread while the request runs; set_stats
 * alone starts its own thread.
 */
package devTools;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;

import com.DalriNor.CategorySectionObject;
import com.DalriNor.PTCreateAppObject;
import com.DalriNor.SubCategoryData;
import com.biz.dataManagement.BizInfo;
import com.biz.dataManagement.PTBizLevelData;
import com.biz.dataManagement.PTCouponObject;
import com.biz.dataManagement.PTLoyaltyObject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import user.userData;

/**
 * The app's client of its backend: every method POSTs to {talnonorUrl}/api/{method} with its own
 * fields plus the device fields of user.userData and turns the JSON reply into what its callers read.
 * A network or server failure is an IOException; expected negative answers are data.
 */
public class appApi {

    /** A refusal of the server (status "error"); callers that show the server's text get its message. */
    private static class Refused extends IOException {
        /**
         * The reply's localized_no value, or "" when it has none; among the methods here, only
         * set_meeting passes it on.
         */
        final String localizedNo;

        Refused(String message, String localizedNo) {
            super(message);
            this.localizedNo = localizedNo;
        }
    }

    // ------------------------------------------------------------------ transport

    /** Posts the fields (name, value, name, value...) and returns the reply's data. */
    private static Object call(String method, Context c, String... fields) throws IOException {
        // Same as callInLang with an empty language.
        return callInLang(method, c, "", fields);
    }

    /** As call, with a language for the common lang field (empty: the user's). */
    private static Object callInLang(String method, Context c, String lang, String... fields) throws IOException {
        JSONObject own = new JSONObject();
        try {
            // Fields are read as pairs, and an unpaired last name is dropped: ("a", "1", "b")
            // sends only a. A null value is sent as "", and each value is URL-encoded as UTF-8
            // before it goes into the JSON object.
            for (int i = 0; i + 1 < fields.length; i += 2) {
                own.put(fields[i], URLEncoder.encode(fields[i + 1] == null ? "" : fields[i + 1], "UTF-8"));
            }
        } catch (JSONException e) {
            throw new IOException(e.getMessage());
        }
        // A null language is passed on as "", the same as an empty one.
        byte[] body = userData.getPostStringJson(own, "", "", lang == null ? "" : lang).getBytes("UTF-8");
        HttpURLConnection con = (HttpURLConnection) new URL(String.format("%s/api/%s", appHelpers.getSession("talnonorUrl", c), method)).openConnection();
        try {
            // The call waits up to 15 seconds to connect and up to 30 seconds for each read.
            con.setConnectTimeout(15000);
            con.setReadTimeout(30000);
            con.setDoOutput(true);
            con.setRequestMethod("POST");
            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // The body's byte length is known up front, so it is streamed with a fixed length, and
            // exactly those bytes are written.
            con.setFixedLengthStreamingMode(body.length);
            OutputStream out = con.getOutputStream();
            out.write(body);
            out.close();
            // Any status other than 200 fails before the body is read, with a message such as
            // "get_biz: HTTP 500".
            if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException(String.format("%s: HTTP %s", method, con.getResponseCode()));
            }
            InputStream in = con.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[8192];
            int n;
            // The whole reply is read into memory until the stream ends.
            while ((n = in.read(b)) > 0) {
                buf.write(b, 0, n);
            }
            in.close();
            JSONObject reply = new JSONObject(new String(buf.toByteArray(), "UTF-8"));
            // A missing status or any value other than "ok" becomes Refused. Its message is the
            // server's message, or the method name when there is none.
            if (!"ok".equals(reply.optString("status"))) {
                throw new Refused(reply.optString("message", method), reply.optString("localized_no", ""));
            }
            // The data member may be any JSON value, or null when absent; the readers below check
            // its shape.
            return reply.opt("data");
        } catch (JSONException e) {
            throw new IOException(String.format("%s: unreadable reply", method));
        } finally {
            // The connection is released on every path, including a refusal or a failed read.
            con.disconnect();
        }
    }

    private static String text(Object data) {
        // Both Java null and JSON null become ""; other values become their text, so 4 gives "4".
        return data == null || data == JSONObject.NULL ? "" : data.toString();
    }

    /**
     * A missing or non-array data value fails with "unexpected reply"; object below does the same
     * for JSON objects.
     */
    private static JSONArray array(Object data) throws IOException {
        if (data instanceof JSONArray) {
            return (JSONArray) data;
        }
        throw new IOException("unexpected reply");
    }

    private static JSONObject object(Object data) throws IOException {
        if (data instanceof JSONObject) {
            return (JSONObject) data;
        }
        throw new IOException("unexpected reply");
    }

    /** Rows with string values; nested arrays and objects as their JSON text. */
    private static <L extends List<HashMap<String, String>>> L stringRows(Object data, L out) throws IOException {
        JSONArray a = array(data);
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.optJSONObject(i);
            HashMap<String, String> row = new HashMap<String, String>();
            if (o != null) {
                for (Iterator<String> k = o.keys(); k.hasNext(); ) {
                    String key = k.next();
                    row.put(key, text(o.opt(key)));
                }
            }
            out.add(row);
        }
        return out;
    }

    /** Rows with string scalars; nested arrays and objects kept as JSONArray / JSONObject. */
    private static ArrayList<HashMap<String, Object>> objectRows(Object data) throws IOException {
        // Unlike stringRows, nested arrays and objects are kept as JSON so the caller can walk
        // them; non-object elements still give empty rows.
        JSONArray a = array(data);
        ArrayList<HashMap<String, Object>> out = new ArrayList<HashMap<String, Object>>();
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.optJSONObject(i);
            out.add(o == null ? new HashMap<String, Object>() : objectRow(o));
        }
        return out;
    }

    private static HashMap<String, Object> objectRow(JSONObject o) {
        HashMap<String, Object> row = new HashMap<String, Object>();
        for (Iterator<String> k = o.keys(); k.hasNext(); ) {
            String key = k.next();
            Object v = o.opt(key);
            row.put(key, (v instanceof JSONArray || v instanceof JSONObject) ? v : text(v));
        }
        return row;
    }

    /**
     * A single-key row, used for the sentinel rows the list methods add when a reply is empty.
     */
    private static HashMap<String, String> row(String key, String value) {
        HashMap<String, String> r = new HashMap<String, String>();
        r.put(key, value);
        return r;
    }

    private static String json(HashMap<String, String> fields) {
        // A null map is sent as "{}"; otherwise its JSON text travels as a single field and is
        // then URL-encoded like the others.
        return fields == null ? "{}" : new JSONObject(fields).toString();
    }

    /**
     * " 12 " gives 12. Null, blank or non-numeric text such as "1.5" gives 0, because a
     * NullPointerException from trim and a NumberFormatException are both RuntimeExceptions.
     */
    private static int number(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /**
     * Non-object elements are skipped here, unlike in stringRows. Missing counts, prices and photo
     * or album values default to "0", and ld_parent defaults to "0". The int fields go through
     * number.
     */
    private static ArrayList<PTBizLevelData> levelRows(Object data) throws IOException {
        JSONArray a = array(data);
        ArrayList<PTBizLevelData> out = new ArrayList<PTBizLevelData>();
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.optJSONObject(i);
            if (o == null) {
                continue;
            }
            PTBizLevelData l = new PTBizLevelData();
            l.setLd_row_id(number(o.optString("ld_row_id")));
            l.setLd_mod_id(o.optString("ld_mod_id"));
            l.setLd_level_no(number(o.optString("ld_level_no")));
            l.setLd_parent(o.optString("ld_parent", "0"));
            l.setLd_header(o.optString("ld_header"));
            l.setLd_desc(o.optString("ld_desc"));
            l.setLd_icon(o.optString("ld_icon"));
            l.setLd_big_info(o.optString("ld_big_info"));
            l.setLd_nextViewType(o.optString("ld_nextViewType"));
            l.setLd_childCount(o.optString("ld_childCount", "0"));
            l.setLd_type(o.optString("ld_type"));
            l.setLd_price(o.optString("ld_price", "0"));
            l.setLd_old_price(o.optString("ld_old_price", "0"));
            l.setLd_currency(o.optString("ld_currency"));
            l.setAtributesCount(number(o.optString("atributesCount")));
            l.setMd_photos(o.optString("md_photos", "0"));
            l.setMd_albums(o.optString("md_albums", "0"));
            l.setMd_first_img(o.optString("md_first_img"));
            l.setMd_link(o.optString("md_link"));
            out.add(l);
        }
        return out;
    }

    // ------------------------------------------------------------------ market

    public static ArrayList<HashMap<String, Object>> get_featured(Context c, String catId) throws IOException, JSONException {
        // In every row, each of editors_app, new_app and top_app that is missing, not an array, or
        // empty becomes the string "0", so callers test one marker for an absent section.
        ArrayList<HashMap<String, Object>> out = objectRows(call("get_featured", c, "cat_id", catId));
        for (HashMap<String, Object> r : out) {
            for (String section : new String[]{"editors_app", "new_app", "top_app"}) {
                Object v = r.get(section);
                if (!(v instanceof JSONArray) || ((JSONArray) v).length() == 0) {
                    r.put(section, "0");
                }
            }
        }
        return out;
    }

    public static ArrayList<HashMap<String, Object>> check_ip(Context c) throws IOException, JSONException {
        ArrayList<HashMap<String, Object>> out = objectRows(call("check_ip", c));
        // With no rows, a single row with biz_id "0" is returned instead.
        if (out.isEmpty()) {
            HashMap<String, Object> none = new HashMap<String, Object>();
            none.put("biz_id", "0");
            out.add(none);
        }
        return out;
    }

    public static String get_rate(String bizId, Context c) throws IOException, JSONException {
        return text(call("get_rate", c, "biz_id", bizId));
    }

    public static ArrayList<HashMap<String, String>> get_category(Context c) throws IOException, JSONException {
        return stringRows(call("get_category", c), new ArrayList<HashMap<String, String>>());
    }

    public static ArrayList<HashMap<String, String>> get_sub_category(String catId, Context c) throws IOException, JSONException {
        return stringRows(call("get_sub_category", c, "cat_id", catId), new ArrayList<HashMap<String, String>>());
    }

    public static ArrayList<HashMap<String, String>> get_biz_list(String subCatId, Context c) throws IOException, JSONException {
        return stringRows(call("get_biz_list", c, "sub_cat_id", subCatId), new ArrayList<HashMap<String, String>>());
    }

    public static ArrayList<HashMap<String, String>> search(String text, Context c) throws IOException, JSONException {
        ArrayList<HashMap<String, String>> out = stringRows(call("search", c, "q", text), new ArrayList<HashMap<String, String>>());
        // An empty result becomes one row with biz_id "error"; get_near_me and get_pack_apps do
        // the same.
        if (out.isEmpty()) {
            out.add(row("biz_id", "error"));
        }
        return out;
    }

    public static ArrayList<HashMap<String, String>> get_near_me(String catId, String distance, String unit, Context c) throws IOException, JSONException {
        ArrayList<HashMap<String, String>> out = stringRows(call("get_near_me", c, "cat_id", catId, "distance", distance, "unit", unit),
                new ArrayList<HashMap<String, String>>());
        if (out.isEmpty()) {
            out.add(row("biz_id", "error"));
        }
        return out;
    }

    public static LinkedList<HashMap<String, String>> get_feed(String filter, String olderThanId, Context c) throws IOException, JSONException {
        LinkedList<HashMap<String, String>> out = stringRows(call("get_feed", c, "filter", filter, "oldest_id", olderThanId),
                new LinkedList<HashMap<String, String>>());
        // The "error" row is added only when paging older records: a first page (oldest id null or
        // "") that comes back empty stays empty.
        if (out.isEmpty() && olderThanId != null && !olderThanId.equals("")) {
            out.add(row("recordID", "error"));
        }
        return out;
    }

    public static String getAbout(String lang, Context c) throws IOException, JSONException {
        // The language goes both into the common lang field and into an explicit lang field.
        return text(callInLang("getAbout", c, lang, "lang", lang));
    }

    public static ArrayList<HashMap<String, String>> get_style(Context c, String lastId) throws IOException, JSONException {
        return stringRows(call("get_style", c, "last_id", lastId), new ArrayList<HashMap<String, String>>());
    }

    public static ArrayList<HashMap<String, Object>> get_pack(String packId, Context c) throws IOException, JSONException {
        return objectRows(call("get_pack", c, "pack_id", packId));
    }

    public static ArrayList<HashMap<String, String>> get_pack_apps(String packId, Context c) throws IOException, JSONException {
        ArrayList<HashMap<String, String>> out = stringRows(call("get_pack_apps", c, "pack_id", packId), new ArrayList<HashMap<String, String>>());
        if (out.isEmpty()) {
            out.add(row("biz_id", "error"));
        }
        return out;
    }

    public static String set_favorites(String bizId, Context c) throws IOException, JSONException {
        // A refusal is not thrown: the server's message is returned as the result, the same as a
        // success text. Transport failures still throw.
        try {
            return text(call("set_favorites", c, "biz_id", bizId));
        } catch (Refused r) {
            return r.getMessage();
        }
    }

    public static String unset_favorites(String bizId, Context c) throws IOException, JSONException {
        try {
            return text(call("unset_favorites", c, "biz_id", bizId));
        } catch (Refused r) {
            return r.getMessage();
        }
    }

    // ------------------------------------------------------------------ create app, owners

    public static ArrayList<CategorySectionObject> get_catergories(String lang, Context c) throws IOException, JSONException {
        // An element that is not an object throws JSONException. A section without an items array
        // stays empty.
        JSONArray a = array(callInLang("get_catergories", c, lang, "lang", lang));
        ArrayList<CategorySectionObject> out = new ArrayList<CategorySectionObject>();
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            CategorySectionObject section = new CategorySectionObject(o.optString("title"));
            JSONArray items = o.optJSONArray("items");
            for (int j = 0; items != null && j < items.length(); j++) {
                JSONObject s = items.getJSONObject(j);
                section.items.add(new SubCategoryData(s.optString("sub_cat_id"), s.optString("sub_cat_name")));
            }
            out.add(section);
        }
        return out;
    }

    public static String check_user(String email, String passwordOrSocialId, String type, Context c, String socialToken) throws IOException, JSONException {
        return text(call("check_user", c, "email", email, "password", passwordOrSocialId, "type", type, "token", socialToken));
    }

    public static JSONObject create_app(PTCreateAppObject app, Context c) throws IOException {
        // Any null member of the app object is sent as "". The reply's data must be an object, or
        // the call fails with "unexpected reply".
        return object(call("create_app", c, "appName", app.appName, "pageId", app.pageId, "subcategoryId", app.subcategoryId,
                "subcategoryName", app.subcategoryName, "emailString", app.emailString, "passwordString", app.passwordString,
                "facebookId", app.facebookId, "facebookEmail", app.facebookEmail, "facebookToken", app.facebookToken, "ownerId", app.ownerId,
                "websiteUrl", app.websiteUrl, "regType", app.regType, "source", app.source));
    }

    public static JSONObject forgot_password(String email, Context c) throws IOException, JSONException {
        return object(call("forgot_password", c, "email", email));
    }

    public static JSONObject set_admin_code_login(String email, String password, Context c) throws IOException, JSONException {
        return object(call("set_admin_code_login", c, "email", email, "password", password));
    }

    // ------------------------------------------------------------------ business app

    public static ArrayList<HashMap<String, Object>> get_biz(String bizId, Context c) throws IOException, JSONException {
        return objectRows(call("get_biz", c, "biz_id", bizId));
    }

    /**
     * Starts a new thread for each call and returns at once; whatever the call throws is discarded
     * inside that thread.
     */
    public static void set_stats(final String bizId, final Context c) {
        // fire and forget: a favourite opens from the local copy even when this fails
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    call("set_stats", c, "biz_id", bizId);
                } catch (Exception ignored) {
                    // statistics only
                }
            }
        }).start();
    }

    private static ArrayList<PTBizLevelData> levels(String bizId, String modId, String levelNo, String parent, String catId, String subCatId, String searchText, Context c) throws IOException {
        ArrayList<PTBizLevelData> rows = levelRows(call("get_levels", c, "biz_id", bizId, "mod_id", modId, "level_no", levelNo, "parent", parent,
                "cat_id", catId, "sub_cat_id", subCatId, "search", searchText));
        // An empty result is replaced by one level with ld_type "error". The rows, sentinel
        // included, are stored in BizInfo.BizProperty under the module, level and parent.
        if (rows.isEmpty()) {
            PTBizLevelData none = new PTBizLevelData();
            none.setLd_type("error");
            rows.add(none);
        }
        BizInfo.BizProperty.set_biz_levels(modId, levelNo, parent, rows);
        return rows;
    }

    public static ArrayList<PTBizLevelData> get_levels(String bizId, String modId, String levelNo, String parent, String catId, String subCatId, Context c) throws IOException, JSONException {
        // Same as the search overload with empty search text.
        return levels(bizId, modId, levelNo, parent, catId, subCatId, "", c);
    }

    public static ArrayList<PTBizLevelData> get_levels(String bizId, String modId, String levelNo, String parent, String catId, String subCatId, String searchText, Context c) throws IOException, JSONException {
        return levels(bizId, modId, levelNo, parent, catId, subCatId, searchText, c);
    }

    public static ArrayList<PTBizLevelData> get_levels(String bizId, String modId, String levelNo, String parent, boolean categoriesOnly, Context c) throws IOException, JSONException {
        // The categories flag is sent as "1" or "0". Unlike the other overloads, this one neither
        // stores the rows in BizInfo.BizProperty nor adds an "error" row.
        return levelRows(call("get_levels", c, "biz_id", bizId, "mod_id", modId, "level_no", levelNo, "parent", parent,
                "categories", categoriesOnly ? "1" : "0"));
    }

    public static LinkedList<HashMap<String, String>> get_news(String bizId, String newerThanId, String olderThanId, Context c) throws IOException, JSONException {
        LinkedList<HashMap<String, String>> out = stringRows(call("get_news", c, "biz_id", bizId, "last_id", newerThanId, "oldest_id", olderThanId),
                new LinkedList<HashMap<String, String>>());
        // Unlike get_feed, an empty result always gets the recordID "error" row, whatever ids were
        // passed.
        if (out.isEmpty()) {
            out.add(row("recordID", "error"));
        }
        return out;
    }

    /** The posts of the business's social module (Social_Fragment), newest first. */
    public static LinkedList<HashMap<String, String>> get_social(String bizId, Context c) throws IOException, JSONException {
        // An empty reply stays an empty list.
        return stringRows(call("get_social", c, "biz_id", bizId), new LinkedList<HashMap<String, String>>());
    }

    public static String get_push(String bizId, String pushId, Context c) throws IOException, JSONException {
        return text(call("get_push", c, "biz_id", bizId, "push_id", pushId));
    }

    public static JSONObject get_get_personal_zone(String bizId, String section, String lastChatId, String lastPushId, String validPhone, Context c) throws IOException, JSONException {
        return object(call("get_get_personal_zone", c, "biz_id", bizId, "section", section, "last_chat_id", lastChatId,
                "last_push_id", lastPushId, "valid_phone", validPhone));
    }

    public static void ask_for_module(String bizId, String modId, String custName, Context c) throws IOException, JSONException {
        // The reply's data is not used: the method returns normally on success and throws on a
        // refusal or failure.
        call("ask_for_module", c, "biz_id", bizId, "mod_id", modId, "cust_name", custName);
    }

    public static void gsm_reg(String token, String deviceId, Context c) throws IOException {
        call("gsm_reg", c, "token", token, "user", deviceId);
    }

    public static void gsm_unreg(String token, String deviceId, Context c) throws IOException {
        call("gsm_unreg", c, "token", token, "user", deviceId);
    }

    // ------------------------------------------------------------------ coupons, loyalty

    public static ArrayList<PTCouponObject> get_coupons(String bizId, String newerThanId, String olderThanId, String couponId, Context c) throws IOException, JSONException {
        JSONArray a = array(call("get_coupons", c, "biz_id", bizId, "last_id", newerThanId, "oldest_id", olderThanId, "coupon_id", couponId));
        ArrayList<PTCouponObject> out = new ArrayList<PTCouponObject>();
        for (int i = 0; i < a.length(); i++) {
            // An element that is not an object throws JSONException. Missing claim counts, price
            // and VAT default to "0".
            JSONObject o = a.getJSONObject(i);
            PTCouponObject p = new PTCouponObject();
            p.setRecordId(o.optString("recordId"));
            p.setBizId(o.optString("bizId"));
            p.setType(o.optString("type"));
            p.setNumberOfClaims(o.optString("numberOfClaims", "0"));
            p.setHeader(o.optString("header"));
            p.setCouponImageName(o.optString("couponImageName"));
            p.setShortDescription(o.optString("shortDescription"));
            p.setTimeLeft(o.optString("timeLeft"));
            p.setHours(o.optString("hours"));
            p.setDisclaimer(o.optString("disclaimer"));
            p.setFulldescription(o.optString("fulldescription"));
            p.setTermsLink(o.optString("termsLink"));
            p.setDate(o.optString("date"));
            p.setIconImageName(o.optString("iconImageName"));
            p.setCategoryName(o.optString("categoryName"));
            p.setPrice(o.optString("price", "0"));
            p.setVat(o.optString("vat", "0"));
            p.setItem_id(o.optString("item_id"));
            // A missing or non-numeric item_type becomes 0.
            p.setItem_type(number(o.optString("item_type")));
            p.setRedeem_code(o.optString("redeem_code"));
            p.setBarcode(o.optString("barcode"));
            p.setLongi(o.optString("longi"));
            p.setLati(o.optString("lati"));
            p.setPhone(o.optString("phone"));
            p.setSms(o.optString("sms"));
            p.setEmail(o.optString("email"));
            out.add(p);
        }
        // A business id that is null, "null", "" or "0" counts as the market. Only there does an
        // empty result get the recordId "error" coupon; a business's empty list stays empty.
        boolean market = bizId == null || bizId.equals("null") || bizId.equals("") || bizId.equals("0");
        if (out.isEmpty() && market) {
            PTCouponObject none = new PTCouponObject();
            none.setRecordId("error");
            out.add(none);
        }
        return out;
    }

    public static String claim_coupon(String bizId, String couponId, HashMap<String, String> fields, String amount, String currency, String redeemCode, Context c) throws IOException {
        try {
            // As with set_favorites, a refusal returns the server's message as the result instead
            // of throwing.
            return text(call("claim_coupon", c, "biz_id", bizId, "coupon_id", couponId, "fields", json(fields), "amount", amount,
                    "currency", currency, "redeem_code", redeemCode));
        } catch (Refused r) {
            return r.getMessage();
        }
    }

    public static String get_is_redeemed(String redeemCode, Context c) throws IOException {
        return text(call("get_is_redeemed", c, "redeem_code", redeemCode));
    }

    public static ArrayList<PTLoyaltyObject> get_loyalty(String bizId, Context c) throws IOException, JSONException {
        JSONArray a = array(call("get_loyalty", c, "biz_id", bizId));
        ArrayList<PTLoyaltyObject> out = new ArrayList<PTLoyaltyObject>();
        for (int i = 0; i < a.length(); i++) {
            // As in get_coupons, a non-object element throws JSONException; the stamp and reward
            // numbers, redeemed flag and stamps default to "0".
            JSONObject o = a.getJSONObject(i);
            PTLoyaltyObject l = new PTLoyaltyObject();
            l.setBenefit_id(o.optString("benefit_id"));
            l.setHeader(o.optString("header"));
            l.setDescription(o.optString("description"));
            l.setImage(o.optString("image"));
            l.setProgram_type(o.optString("program_type"));
            l.setStamp_type(o.optString("stamp_type"));
            l.setStamp_number(o.optString("stamp_number", "0"));
            l.setReward_type(o.optString("reward_type"));
            l.setReward_number(o.optString("reward_number", "0"));
            l.setCard_id(o.optString("card_id"));
            l.setValid_from(o.optString("valid_from"));
            l.setValid_to(o.optString("valid_to"));
            l.setCustomer_card_redeemed(o.optString("customer_card_redeemed", "0"));
            l.setCustomer_card_code(o.optString("customer_card_code"));
            l.setDisclaimer(o.optString("disclaimer"));
            l.setCustomer_card_id(o.optString("customer_card_id"));
            l.setBenefit_date(o.optString("benefit_date"));
            l.setStamps(o.optString("stamps", "0"));
            out.add(l);
        }
        return out;
    }

    // ------------------------------------------------------------------ customers, chat, admin

    public static String set_customer(Bitmap picture, String bizId, String custId, HashMap<String, String> fields, Context c) throws IOException {
        String pic = "";
        // PNG is lossless, so the quality value 100 has no effect. NO_WRAP keeps the Base64 text
        // on a single line. Without a picture, "" is sent.
        if (picture != null) {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            picture.compress(Bitmap.CompressFormat.PNG, 100, png);
            pic = Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
        }
        try {
            return text(call("set_customer", c, "biz_id", bizId, "cust_id", custId, "fields", json(fields), "picture", pic));
        } catch (Refused r) {
            // A refusal returns the server's message as the result instead of throwing.
            return r.getMessage();
        }
    }

    public static String get_customer_number(String bizId, String deviceId, HashMap<String, String> fields, Context c) throws IOException, JSONException {
        return text(call("get_customer_number", c, "biz_id", bizId, "cust_id", deviceId, "fields", json(fields)));
    }

    public static ArrayList<HashMap<String, Object>> get_customers(String bizId, Context c) throws IOException, JSONException {
        return get_customers(bizId, "", c);
    }

    public static ArrayList<HashMap<String, Object>> get_customers(String bizId, String mode, Context c) throws IOException, JSONException {
        // The shorter overload sends an empty mode.
        return objectRows(call("get_customers", c, "biz_id", bizId, "mode", mode));
    }

    public static ArrayList<HashMap<String, Object>> get_chat(String bizId, String custId, String lastChatId, Context c, String message) throws IOException, JSONException {
        ArrayList<HashMap<String, Object>> out = objectRows(call("get_chat", c, "biz_id", bizId, "cust_id", custId, "last_chat_id", lastChatId,
                "message", message));
        // Each row that has total_messages overwrites the static userData.totalChatMessages, so
        // the last such row wins; a non-numeric value stores 0.
        for (HashMap<String, Object> r : out) {
            Object total = r.get("total_messages");
            if (total != null) {
                userData.totalChatMessages = number(total.toString());
            }
        }
        return out;
    }

    public static void validate_phone_number(String bizId, String phone, Context c) throws IOException, JSONException {
        call("validate_phone_number", c, "biz_id", bizId, "phone", phone);
    }

    public static String validate_phone_code(String bizId, String code, Context c) throws IOException, JSONException {
        return text(call("validate_phone_code", c, "biz_id", bizId, "code", code));
    }

    public static String set_admin_code(String bizId, String deviceId, String code, Context c) throws IOException, JSONException {
        return text(call("set_admin_code", c, "biz_id", bizId, "user", deviceId, "code", code));
    }

    // ------------------------------------------------------------------ meetings

    public static ArrayList<HashMap<String, Object>> get_cust_meetings(String bizId, String custId, Context c) throws IOException, JSONException {
        ArrayList<HashMap<String, Object>> out = objectRows(call("get_cust_meetings", c, "biz_id", bizId, "cust_id", custId));
        // An empty result becomes a single empty map, so the list never has zero rows.
        if (out.isEmpty()) {
            out.add(new HashMap<String, Object>());
        }
        return out;
    }

    public static ArrayList<HashMap<String, String>> get_employees(String bizId, String meetTypeId, Context c) throws IOException, JSONException {
        return stringRows(call("get_employees", c, "biz_id", bizId, "meet_type_id", meetTypeId), new ArrayList<HashMap<String, String>>());
    }

    public static ArrayList<HashMap<String, String>> get_meet_types(String bizId, String employeeId, Context c) throws IOException, JSONException {
        return stringRows(call("get_meet_types", c, "biz_id", bizId, "employee_id", employeeId), new ArrayList<HashMap<String, String>>());
    }

    public static ArrayList<HashMap<String, Object>> get_meetings_list(String bizId, String employeeId, String meetTypeId, String date, Context c) throws IOException, JSONException {
        ArrayList<HashMap<String, Object>> out = objectRows(call("get_meetings_list", c, "biz_id", bizId, "employee_id", employeeId,
                "meet_type_id", meetTypeId, "date", date));
        // An empty result becomes one row with meet_emp_id "error".
        if (out.isEmpty()) {
            HashMap<String, Object> none = new HashMap<String, Object>();
            none.put("meet_emp_id", "error");
            out.add(none);
        }
        return out;
    }

    public static HashMap<String, Object> set_meeting(String bizId, String employeeId, String meetTypeId, String meetTypeName, String startTs, String endTs, String custId, String request, Context c) throws IOException {
        try {
            // A successful reply object is flattened into a map. A refusal becomes a map with code
            // "1" and the server's localized_no.
            return objectRow(object(call("set_meeting", c, "biz_id", bizId, "employee_id", employeeId, "meet_type_id", meetTypeId,
                    "meet_type_name", meetTypeName, "start", startTs, "end", endTs, "cust_id", custId, "request", request)));
        } catch (Refused r) {
            HashMap<String, Object> out = new HashMap<String, Object>();
            out.put("code", "1");
            out.put("localized_no", r.localizedNo);
            return out;
        }
    }

    // ------------------------------------------------------------------ shop

    public static HashMap<String, Object> get_shop_display(String bizId, Context c) throws IOException, JSONException {
        JSONObject o = object(call("get_shop_display", c, "biz_id", bizId));
        HashMap<String, Object> out = new HashMap<String, Object>();
        // Both discounted and featured must be arrays; if either is missing or another type, the
        // whole call fails with "unexpected reply".
        out.put("discounted", levelRows(o.opt("discounted")));
        out.put("featured", levelRows(o.opt("featured")));
        return out;
    }

    public static String get_shipping(String bizId, String custId, HashMap<String, String> fields, Context c) throws IOException, JSONException {
        // The data must be an array, and it is returned as its JSON text.
        return array(call("get_shipping", c, "biz_id", bizId, "cust_id", custId, "fields", json(fields))).toString();
    }

    public static String set_customer_purchase(String bizId, String custId, String localeCountry, HashMap<String, String> fields, Context c) throws IOException {
        return text(call("set_customer_purchase", c, "biz_id", bizId, "cust_id", custId, "locale_country", localeCountry, "fields", json(fields)));
    }

    // ------------------------------------------------------------------ market rating (com.market.Rating)

    /** Stores this device's rating (0 to 5) of a business; answers the business's new average rating. */
    public static String set_rate(String bizId, String rate, Context c) throws IOException, JSONException {
        return text(call("set_rate", c, "biz_id", bizId, "rate", rate));
    }
}
