/*
 * Loads one business into the static BizProperty state and keeps a favourite business, plus the
 * customer's chats, pushes and benefits, in local tables through dbUtils. A BizInfo is made for
 * one business id. Its constructor points in_favorites and is_admin at that business. Its fill
 * methods take server answers either into BizProperty (fillData, fillDataDB, fillDataOrderss),
 * into tables (fillDataPush, fillDataBenefits, fillDataChat), or into both (fillDataCustomers). A
 * business answer travels as one JSONObject: BizProperty.load parses it and keeps it as payload,
 * storeFavorite splits that payload over four tables, and fillDataDB puts it back together in the
 * same shape. The static readers that take no context use the context set by the most recent
 * constructor and return empty lists until one has run.
 */
package com.biz.dataManagement;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import devTools.appApi;
import devTools.dbUtils;
import user.userData;

/**
 * The current business. A new BizInfo selects a business: it sets in_favorites and is_admin for it
 * and keeps whatever is loaded. Its data is loaded into the static BizProperty from the server answer
 * (fillData) or, for a favourite, from the local tables (fillDataDB). A favourite is kept in
 * tbl_favorites (with the rest of the business answer as text in biz_data), tbl_biz_module,
 * tbl_mod_struct and tbl_levels, so that it opens offline. Chat messages, pushes and benefits of the
 * customer are kept in tbl_chat, tbl_push and tbl_benefits.
 */
public class BizInfo {

    /**
     * Context of the application, kept for the static readers of BizProperty.
     */
    private static Context appContext;

    /**
     * Never null, because the constructor turns null into "". The equals calls and SQL arguments
     * below can therefore use it as it is.
     */
    private final String bizId;
    /**
     * Context of the caller. It is used by the instance methods that take no context of their own:
     * getLastChatId, getLastPushId and fillDataPush.
     */
    private final Context context;

    /**
     * Creating a BizInfo queries two tables and rewrites two shared flags. Making one for another
     * business therefore switches in_favorites and is_admin to that business even when its data is
     * never loaded.
     */
    public BizInfo(String bizId, Context ctx) {
        this.bizId = bizId == null ? "" : bizId;
        this.context = ctx;
        // Each construction replaces the static context. The application context is preferred so
        // that the static field does not hold on to an activity.
        appContext = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        dbUtils db = new dbUtils(ctx);
        // in_favorites is kept as the text "1" or "0", while is_admin is a boolean. count returns
        // 0 when the query yields no row.
        BizProperty.in_favorites = count(db, "select count(*) from tbl_favorites where biz_id=?", this.bizId) > 0 ? "1" : "0";
        BizProperty.is_admin = count(db, "select count(*) from tbl_Biz_Admin where ba_biz_id=?", this.bizId) > 0;
    }

    /**
     * Id of the newest chat message stored for this business and customer, "0" when there is none.
     */
    public String getLastChatId(String custId) {
        // max over no rows yields one NULL row, which maxId turns into "0". For example, stored
        // chat_ids 7 and 12 give "12".
        return maxId(new dbUtils(context), "select max(chat_id) from tbl_chat where chat_biz_id=? and chat_cust_id=?", bizId, custId);
    }

    /**
     * Id of the newest push stored for this business, "0" when there is none.
     */
    public String getLastPushId() {
        // Same rule as getLastChatId, but over every stored push of the business, whatever the
        // customer.
        return maxId(new dbUtils(context), "select max(push_id) from tbl_push where push_biz_id=?", bizId);
    }

    /**
     * Loads the business from the get_biz answer: its first row is the business.
     */
    public void fillData(ArrayList<HashMap<String, Object>> response, Activity activity) {
        // Only the first row is read; an empty answer makes get(0) throw
        // IndexOutOfBoundsException. load reads nested values through array() and object(), which
        // accept both parsed JSON and its text.
        BizProperty.load(new JSONObject(response.get(0)));
    }

    /**
     * Loads a favourite from the local tables. When an update is due (set_must_update), the
     * business is fetched again and stored; when that fails the stored copy is used.
     */
    public void fillDataDB(String bizId, Activity activity) {
        dbUtils db = new dbUtils(activity);
        // With must_update set, the server copy wins. Any IO, JSON or runtime failure falls
        // through to the stored copy and leaves must_update set, so the next call tries the server
        // again.
        if (BizProperty.must_update) {
            try {
                JSONObject fresh = new JSONObject(appApi.get_biz(bizId, activity).get(0));
                // A fresh answer without "levels" would empty the level store in load. The levels
                // kept offline are put in first, so storeFavorite writes them back instead of
                // losing them.
                if (!fresh.has("levels")) {
                    fresh.put("levels", readLevels(db, bizId));
                }
                BizProperty.load(fresh);
                // A new BizInfo is built because this instance may hold another id. Its
                // constructor also resets in_favorites and is_admin for bizId, and storeFavorite
                // writes the rows under that id.
                new BizInfo(bizId, activity).storeFavorite(db);
                BizProperty.must_update = false;
                // must_update is cleared only after the store succeeds, so a failed write retries
                // on the next call.
                return;
            } catch (IOException | JSONException | RuntimeException e) {
                e.printStackTrace();
            }
        }
        // Offline path: the favourite row must exist. With none, an IllegalStateException is
        // thrown and BizProperty keeps its previous business.
        Cursor fav = db.dbGetRows("select * from tbl_favorites where biz_id=?", bizId);
        if (fav.getCount() == 0) {
            fav.close();
            throw new IllegalStateException("business " + bizId + " is not a favourite");
        }
        JSONObject payload;
        try {
            String stored = text(fav, "biz_data");
            // biz_data holds the answer without modules and levels, since storeFavorite strips
            // both. An empty biz_data starts from an empty object, so only the columns and tables
            // below fill the business.
            payload = stored.isEmpty() ? new JSONObject() : new JSONObject(stored);
            // A non-NULL dedicated column overrides the same key from biz_data; a NULL column
            // keeps the biz_data value. For example, biz_layout NULL with "2" in biz_data leaves
            // "2".
            for (String column : FAVORITE_COLUMNS) {
                if (fav.getColumnIndex(column) >= 0 && !fav.isNull(fav.getColumnIndex(column))) {
                    payload.put(column, text(fav, column));
                }
            }
            // biz_id is forced to the requested id, so load sets loadedBizId and
            // bizGeneralInfoData to it even if biz_data lacks the key.
            payload.put("biz_id", bizId);
            // Modules and levels are rebuilt from their tables in the key shapes that load parses.
            payload.put("modules", readModules(db, bizId));
            payload.put("levels", readLevels(db, bizId));
        } catch (JSONException e) {
            // A corrupt biz_data surfaces as IllegalStateException, not JSONException, so callers
            // need not declare it.
            throw new IllegalStateException(e);
        } finally {
            // The cursor is closed on every path, including the exception just above.
            fav.close();
        }
        // load runs only once the whole payload is built, so a failure above leaves the previous
        // business loaded.
        BizProperty.load(payload);
    }

    /**
     * Stores the pushes of get_get_personal_zone ("push" → "featured").
     */
    public void fillDataPush(JSONArray featured) {
        dbUtils db = new dbUtils(context);
        for (int i = 0; i < featured.length(); i++) {
            // Elements that are not objects are skipped rather than failing the whole batch.
            JSONObject push = featured.optJSONObject(i);
            if (push == null) {
                continue;
            }
            // "insert or replace" replaces a row when the insert hits a unique key of tbl_push, so
            // a push received twice is not stored twice under such a key. A missing biz_id falls
            // back to this business. open_time and send_time default to null, which binds SQL
            // NULL; pushes reads that back as null.
            db.dbExecuteSQL("insert or replace into tbl_push (push_id, push_biz_id, push_header, push_message, push_content_html, push_open_time, push_send_time, push_in_server) values (?,?,?,?,?,?,?,?)",
                    str(push, "push_id", "0"), str(push, "biz_id", bizId), str(push, "header", ""), str(push, "message", ""),
                    str(push, "content_html", ""), str(push, "open_time", null), str(push, "send_time", null), str(push, "in_server", "0"));
        }
    }

    /**
     * Stores the benefits of get_get_personal_zone. The answer holds all of them, so it replaces
     * those stored for this business.
     */
    public void fillDataBenefits(JSONArray benefits, Context ctx) {
        dbUtils db = new dbUtils(ctx);
        // The answer is the complete set, so this business's old rows go first. An empty array
        // leaves the business with no benefits.
        db.dbExecuteSQL("delete from tbl_benefits where ben_biz_id=?", bizId);
        for (int i = 0; i < benefits.length(); i++) {
            JSONObject benefit = benefits.optJSONObject(i);
            if (benefit == null) {
                continue;
            }
            // Two fixed values, then one per LOYALTY_KEYS entry: 2 + 18 = 20 values, matched by
            // marks(20) and the column list "ben_biz_id, ben_type, benefit_id, header, …".
            Object[] values = new Object[LOYALTY_KEYS.length + 2];
            values[0] = bizId;
            // A benefit without a type is stored as "loyalty", which is the type that
            // get_loyaltys_db(Context) selects.
            values[1] = str(benefit, "type", "loyalty");
            for (int k = 0; k < LOYALTY_KEYS.length; k++) {
                values[k + 2] = str(benefit, LOYALTY_KEYS[k], "");
            }
            db.dbExecuteSQL("insert into tbl_benefits (ben_biz_id, ben_type, " + join(LOYALTY_KEYS) + ") values (" + marks(values.length) + ")", values);
        }
    }

    /**
     * Keeps the orders of get_get_personal_zone for get_orders.
     */
    public void fillDataOrderss(JSONArray orders, Context ctx) {
        // Orders are kept in memory only; no table is written.
        ArrayList<PTOrderObject> list = new ArrayList<PTOrderObject>();
        for (int i = 0; i < orders.length(); i++) {
            JSONObject o = orders.optJSONObject(i);
            if (o == null) {
                continue;
            }
            PTOrderObject order = new PTOrderObject();
            order.setOrderLongID(str(o, "orderLongID", ""));
            order.setOrderDate(str(o, "orderDate", null));
            order.setSubTotal(str(o, "subTotal", "0"));
            order.setVat(str(o, "vat", "0"));
            order.setSippingPrice(str(o, "sippingPrice", "0"));
            order.setTotal(str(o, "total", "0"));
            order.setCurrency(str(o, "currency", ""));
            order.setOrderStatusName(str(o, "orderStatusName", ""));
            order.setPaymentMethodType(str(o, "paymentMethodType", ""));
            order.setShipName(str(o, "shipName", ""));
            order.setShipAddress1(str(o, "shipAddress1", ""));
            order.setShipAddress2(str(o, "shipAddress2", ""));
            order.setShipCity(str(o, "shipCity", ""));
            order.setShipCountry(str(o, "shipCountry", ""));
            order.setShipZip(str(o, "shipZip", ""));
            // Each product becomes a map of every key to its text, with JSON null as "".
            ArrayList<HashMap<String, String>> products = new ArrayList<HashMap<String, String>>();
            // products may be a parsed array or its JSON text; anything else gives an order with
            // no products.
            JSONArray items = array(o.opt("products"));
            for (int k = 0; k < items.length(); k++) {
                JSONObject item = items.optJSONObject(k);
                if (item != null) {
                    products.add(strings(item));
                }
            }
            order.setProducts(products);
            list.add(order);
        }
        // Takes the same lock as load and get_orders, so the list and its business id are
        // published as a pair. get_orders returns nothing while ordersBizId differs from the
        // current business.
        synchronized (BizProperty.class) {
            BizProperty.orders = list;
            BizProperty.ordersBizId = bizId;
        }
    }

    public void fillDataChat(ArrayList<HashMap<String, Object>> rows, Context ctx) {
        // Messages are stored under this instance's business id.
        fillDataChat(rows, bizId, ctx);
    }

    /**
     * Stores chat messages: each row holds "chat_data", an array of messages, or null.
     */
    public void fillDataChat(ArrayList<HashMap<String, Object>> rows, String bizId, Context ctx) {
        dbUtils db = new dbUtils(ctx);
        for (HashMap<String, Object> row : rows) {
            // chat_data may be a parsed array, its JSON text or null; array() turns anything
            // unusable into no messages.
            JSONArray messages = array(row.get("chat_data"));
            // The customer id comes from the message if present, else from the row's cust_id, else
            // "".
            Object rowCust = row.get("cust_id");
            for (int i = 0; i < messages.length(); i++) {
                JSONObject m = messages.optJSONObject(i);
                if (m == null) {
                    continue;
                }
                // The bizId parameter, not the field, is written, so a caller can store messages
                // for a business other than this instance's.
                db.dbExecuteSQL("insert or replace into tbl_chat (chat_id, chat_biz_id, chat_cust_id, chat_dir, chat_text, chat_image_url, chat_time, chat_cust_pic, chat_new) values (?,?,?,?,?,?,?,?,?)",
                        str(m, "chat_id", "0"), bizId, str(m, "cust_id", rowCust == null ? "" : rowCust.toString()), str(m, "dir", "0"),
                        str(m, "text", ""), str(m, "image_url", ""), str(m, "time", ""), str(m, "cust_pic", ""), str(m, "is_new", "0"));
            }
        }
    }

    /**
     * Writes the customers of get_customers into tbl_Customers (the values of the columns the table
     * has) and keeps them for get_customers and get_chat_customers.
     */
    public void fillDataCustomers(ArrayList<HashMap<String, Object>> rows, Context ctx) {
        dbUtils db = new dbUtils(ctx);
        Set<String> columns = new HashSet<String>();
        Cursor info = db.dbGetRows("pragma table_info(tbl_Customers)");
        for (boolean more = info.getCount() > 0; more; more = info.moveToNext()) {
            columns.add(info.getString(info.getColumnIndex("name")));
        }
        info.close();
        ArrayList<HashMap<String, Object>> chats = new ArrayList<HashMap<String, Object>>();
        for (HashMap<String, Object> row : rows) {
            // A row without cust_id is not written to the table, but it stays in the customers
            // list published below.
            if (row.get("cust_id") == null) {
                continue;
            }
            String custId = row.get("cust_id").toString();
            ArrayList<String> names = new ArrayList<String>();
            ArrayList<Object> values = new ArrayList<Object>();
            for (Map.Entry<String, Object> e : row.entrySet()) {
                // cust_id and cust_biz_id are left out because they identify the row: they go into
                // the where clause or the front of the insert.
                if (columns.contains(e.getKey()) && !e.getKey().equals("cust_id") && !e.getKey().equals("cust_biz_id")) {
                    names.add(e.getKey());
                    // null and JSON null bind as SQL NULL; every other value binds as its text.
                    values.add(e.getValue() == null || e.getValue() == JSONObject.NULL ? null : e.getValue().toString());
                }
            }
            boolean known = count(db, "select count(*) from tbl_Customers where cust_id=? and cust_biz_id=?", custId, bizId) > 0;
            // With nothing but the key columns in the row, an existing customer needs no update.
            if (known) {
                if (!names.isEmpty()) {
                    values.add(custId);
                    values.add(bizId);
                    // Builds "name=?" pairs from the column names. join gives "cust_name,
                    // cust_phone", the replace turns it into "cust_name=?, cust_phone=?", and the
                    // trailing "=?" completes the last pair. The two where marks take the custId
                    // and bizId just appended to values.
                    db.dbExecuteSQL("update tbl_Customers set " + join(names.toArray(new String[0])).replace(", ", "=?, ") + "=? where cust_id=? and cust_biz_id=?", values.toArray());
                }
            } else {
                // Inserting at index 0 twice leaves cust_id first, then cust_biz_id, then the
                // answer columns, with the values in the same order.
                names.add(0, "cust_biz_id");
                values.add(0, bizId);
                names.add(0, "cust_id");
                values.add(0, custId);
                db.dbExecuteSQL("insert into tbl_Customers (" + join(names.toArray(new String[0])) + ") values (" + marks(names.size()) + ")", values.toArray());
            }
            Object msgTime = row.get("msg_time");
            // Only customers with a non-empty msg_time count as chat customers.
            if (msgTime != null && !msgTime.toString().isEmpty()) {
                chats.add(row);
            }
        }
        synchronized (BizProperty.class) {
            // The customer list is a copy of rows, including rows skipped above for lacking
            // cust_id.
            BizProperty.customers = new ArrayList<HashMap<String, Object>>(rows);
            BizProperty.chatCustomers = chats;
        }
    }

    public void saveFavorite(Activity activity, boolean full) throws IOException, JSONException {
        saveFavorite(activity, full, null);
    }

    /**
     * Stores the business as a favourite. When its data is not loaded it is fetched first; with
     * full, every content level of its modules is fetched too, so that they open offline. progress
     * (max 100) follows the work.
     */
    public void saveFavorite(Activity activity, boolean full, ProgressDialog progress) throws IOException, JSONException {
        // Fetches again when nothing complete is loaded or the loaded business is another one;
        // otherwise the loaded data is stored as it is.
        if (!BizProperty.dataFull || !bizId.equals(BizProperty.loadedBizId)) {
            fillData(appApi.get_biz(bizId, activity), activity);
        }
        setProgress(progress, 10);
        if (full) {
            // A snapshot, so the loop walks a fixed list of modules while the level fetches run.
            ArrayList<PTBizModData> modules = new ArrayList<PTBizModData>(BizProperty.bizModDataArray);
            for (int i = 0; i < modules.size(); i++) {
                fetchLevels(activity, modules.get(i).getBiz_mod_id(), 1, "0", 0);
                // Progress climbs from 10 to 90 across the modules with integer division; for
                // example, 3 modules give 36, 63 and 90. With no modules the loop never runs, so
                // there is no division by zero.
                setProgress(progress, 10 + 80 * (i + 1) / modules.size());
            }
        }
        // storeFavorite deletes before it writes, so saving again replaces the stored copy rather
        // than duplicating it.
        storeFavorite(new dbUtils(activity));
        BizProperty.in_favorites = "1";
        setProgress(progress, 100);
    }

    /**
     * Removes the favourite's rows. The loaded data stays in memory.
     */
    public void deleteFavorite(Activity activity) {
        // Only tbl_favorites, tbl_biz_module, tbl_mod_struct and tbl_levels are cleared. Stored
        // chats, pushes and benefits of the business remain.
        deleteRows(new dbUtils(activity), bizId);
        BizProperty.in_favorites = "0";
    }

    /**
     * The loyalty cards of the benefits stored for the current business.
     */
    public static ArrayList<PTLoyaltyObject> get_loyaltys_db(Context ctx) {
        // The business id comes from bizGeneralInfoData, so this reads the business loaded last,
        // not one chosen by a BizInfo instance.
        return loyalties(ctx, "select * from tbl_benefits where ben_biz_id=? and ben_type='loyalty' order by rowid",
                BizProperty.bizGeneralInfoData.getBiz_id());
    }

    /**
     * The loyalty cards stored for one benefit of the current business.
     */
    public static ArrayList<PTLoyaltyObject> get_loyaltys_db(String benefitId, Context ctx) {
        // Filters by benefit_id without a type condition, so it returns whatever rows that benefit
        // has, whatever their ben_type.
        return loyalties(ctx, "select * from tbl_benefits where ben_biz_id=? and benefit_id=? order by rowid",
                BizProperty.bizGeneralInfoData.getBiz_id(), benefitId);
    }

    // ------------------------------------------------------------------ storage of a favourite

    /**
     * tbl_favorites columns that are also keys of the business answer.
     */
    private static final String[] FAVORITE_COLUMNS = {"biz_short_name", "biz_icon", "biz_first_id", "biz_num_mod",
            "biz_layout", "biz_category_id", "biz_mainmenu_view_type"};

    /**
     * Columns of tbl_levels, named as the keys of a level row.
     */
    private static final String[] LEVEL_KEYS = {"ld_row_id", "ld_mod_id", "ld_level_no", "ld_parent", "ld_header", "ld_desc",
            "ld_icon", "ld_big_info", "ld_nextViewType", "ld_childCount", "ld_type", "ld_price", "ld_old_price", "ld_currency",
            "atributesCount", "md_photos", "md_albums", "md_first_img", "md_link"};

    /**
     * Columns of tbl_benefits after ben_biz_id and ben_type, named as the keys of a benefit.
     */
    private static final String[] LOYALTY_KEYS = {"benefit_id", "header", "description", "image", "program_type",
            "stamp_type", "stamp_number", "reward_type", "reward_number", "card_id", "valid_from", "valid_to",
            "customer_card_redeemed", "customer_card_code", "disclaimer", "customer_card_id", "benefit_date", "stamps"};

    /**
     * Works on a copy, so removing keys leaves the loaded payload intact. Modules are set aside
     * for their own tables. Levels are dropped because tbl_levels is filled from the level store,
     * which also holds rows fetched after the answer arrived.
     */
    private void storeFavorite(dbUtils db) throws JSONException {
        JSONObject payload = new JSONObject(BizProperty.payload.toString());
        JSONArray modules = array(payload.remove("modules"));
        payload.remove("levels");
        // Clearing first makes the store a full rewrite; rows from an earlier save never mix with
        // the new ones.
        deleteRows(db, bizId);
        // Nine named columns, with the remaining answer as text in biz_data for fillDataDB to
        // start from.
        db.dbExecuteSQL("insert into tbl_favorites (biz_id, biz_short_name, biz_icon, biz_first_id, biz_num_mod, biz_layout, biz_category_id, biz_mainmenu_view_type, biz_data) values (?,?,?,?,?,?,?,?,?)",
                bizId, str(payload, "biz_short_name", ""), str(payload, "biz_icon", ""), str(payload, "biz_first_id", "0"),
                str(payload, "biz_num_mod", "0"), str(payload, "biz_layout", null), str(payload, "biz_category_id", null),
                str(payload, "biz_mainmenu_view_type", ""), payload.toString());
        for (int i = 0; i < modules.length(); i++) {
            JSONObject m = modules.getJSONObject(i);
            db.dbExecuteSQL("insert into tbl_biz_module (bm_biz_id, bm_biz_mod_mod_id, bm_biz_mod_mod_name, bm_biz_mod_pic, bm_position, bm_visible, bm_nav_index) values (?,?,?,?,?,?,?)",
                    bizId, str(m, "biz_mod_id", ""), str(m, "biz_mod_name", ""), str(m, "biz_mod_pic", ""),
                    str(m, "position", String.valueOf(i)), str(m, "visible", "1"), str(m, "nav_index", "0"));
            JSONArray struct = array(m.opt("struct"));
            for (int k = 0; k < struct.length(); k++) {
                JSONObject s = struct.getJSONObject(k);
                // A structure row without ms_mod_id is stored under its module's id.
                db.dbExecuteSQL("insert into tbl_mod_struct (ms_biz_id, ms_mod_id, ms_level_no, ms_view_type) values (?,?,?,?)",
                        bizId, str(s, "ms_mod_id", str(m, "biz_mod_id", "")), str(s, "ms_level_no", "1"), str(s, "ms_view_type", ""));
            }
        }
        // allLevels returns a copy, so no lock is held during the inserts. Rows of type "error"
        // are never stored.
        for (PTBizLevelData level : BizProperty.allLevels()) {
            if (level.getLd_type().equals("error")) {
                continue;
            }
            // marks(20) covers lev_biz_id plus the 19 LEVEL_KEYS; the arguments follow LEVEL_KEYS
            // in the same order.
            db.dbExecuteSQL("insert into tbl_levels (lev_biz_id, " + join(LEVEL_KEYS) + ") values (" + marks(LEVEL_KEYS.length + 1) + ")",
                    bizId, level.getLd_row_id(), level.getLd_mod_id(), level.getLd_level_no(), level.getLd_parent(),
                    level.getLd_header(), level.getLd_desc(), level.getLd_icon(), level.getLd_big_info(), level.getLd_nextViewType(),
                    level.getLd_childCount(), level.getLd_type(), level.getLd_price(), level.getLd_old_price(), level.getLd_currency(),
                    level.getAtributesCount(), level.getMd_photos(), level.getMd_albums(), level.getMd_first_img(), level.getMd_link());
        }
    }

    private static void deleteRows(dbUtils db, String bizId) {
        db.dbExecuteSQL("delete from tbl_favorites where biz_id=?", bizId);
        db.dbExecuteSQL("delete from tbl_biz_module where bm_biz_id=?", bizId);
        db.dbExecuteSQL("delete from tbl_mod_struct where ms_biz_id=?", bizId);
        db.dbExecuteSQL("delete from tbl_levels where lev_biz_id=?", bizId);
    }

    /**
     * Fetches the rows of one level of a module and, below each row that has children, the next
     * level. The rows reach the level store of BizProperty.
     */
    private void fetchLevels(Activity activity, String modId, int levelNo, String parent, int depth) throws IOException, JSONException {
        // A first call with level 1 and parent "0" reads the top rows of the module.
        ArrayList<PTBizLevelData> rows = appApi.get_levels(bizId, modId, String.valueOf(levelNo), parent, "0", "0", activity);
        // Rows are stored before any child is fetched. If a deeper fetch throws, the levels
        // already fetched stay in the store.
        BizProperty.set_biz_levels(modId, String.valueOf(levelNo), parent, rows);
        // depth 0 is level 1, so at most levels 1 to 11 are fetched. Rows at depth 10 are stored,
        // but their children are not requested.
        if (depth >= 10) {
            return;
        }
        for (PTBizLevelData row : rows) {
            // A childCount of "0" or "" means no children, and error rows are not descended into.
            // The next level's parent is the row's ld_row_id as text.
            if (!row.getLd_type().equals("error") && !row.getLd_childCount().equals("0") && !row.getLd_childCount().isEmpty()) {
                fetchLevels(activity, modId, levelNo + 1, String.valueOf(row.getLd_row_id()), depth + 1);
            }
        }
    }

    /**
     * Rebuilds the module array with the keys that load reads and storeFavorite wrote, mapping
     * each bm_ column back to its answer key.
     */
    private static JSONArray readModules(dbUtils db, String bizId) throws JSONException {
        JSONArray modules = new JSONArray();
        Cursor c = db.dbGetRows("select * from tbl_biz_module where bm_biz_id=? order by bm_position, rowid", bizId);
        for (boolean more = c.getCount() > 0; more; more = c.moveToNext()) {
            JSONObject m = new JSONObject();
            String modId = text(c, "bm_biz_mod_mod_id");
            m.put("biz_mod_id", modId);
            m.put("biz_mod_name", text(c, "bm_biz_mod_mod_name"));
            m.put("biz_mod_pic", text(c, "bm_biz_mod_pic"));
            m.put("position", text(c, "bm_position"));
            m.put("visible", text(c, "bm_visible"));
            m.put("nav_index", text(c, "bm_nav_index"));
            JSONArray struct = new JSONArray();
            // One structure cursor per module, closed before the next module is read.
            Cursor s = db.dbGetRows("select * from tbl_mod_struct where ms_biz_id=? and ms_mod_id=? order by ms_level_no", bizId, modId);
            for (boolean moreS = s.getCount() > 0; moreS; moreS = s.moveToNext()) {
                JSONObject row = new JSONObject();
                row.put("ms_mod_id", text(s, "ms_mod_id"));
                row.put("ms_level_no", text(s, "ms_level_no"));
                row.put("ms_view_type", text(s, "ms_view_type"));
                struct.put(row);
            }
            s.close();
            m.put("struct", struct);
            modules.put(m);
        }
        c.close();
        return modules;
    }

    /**
     * Every value comes back as text; load's level() parses the numeric fields back to ints.
     */
    private static JSONArray readLevels(dbUtils db, String bizId) throws JSONException {
        JSONArray levels = new JSONArray();
        Cursor c = db.dbGetRows("select * from tbl_levels where lev_biz_id=? order by rowid", bizId);
        for (boolean more = c.getCount() > 0; more; more = c.moveToNext()) {
            JSONObject row = new JSONObject();
            for (String key : LEVEL_KEYS) {
                row.put(key, text(c, key));
            }
            levels.put(row);
        }
        c.close();
        return levels;
    }

    /**
     * The column names of tbl_benefits after the first two equal the LOYALTY_KEYS, so each maps
     * straight to one setter. An empty result gives an empty list.
     */
    private static ArrayList<PTLoyaltyObject> loyalties(Context ctx, String sql, String... args) {
        ArrayList<PTLoyaltyObject> list = new ArrayList<PTLoyaltyObject>();
        Cursor c = new dbUtils(ctx).dbGetRows(sql, args);
        // Reads the row the cursor stands on before each moveToNext; an empty result skips the
        // body, and the loop ends when moveToNext returns false.
        for (boolean more = c.getCount() > 0; more; more = c.moveToNext()) {
            PTLoyaltyObject card = new PTLoyaltyObject();
            card.setBenefit_id(text(c, "benefit_id"));
            card.setHeader(text(c, "header"));
            card.setDescription(text(c, "description"));
            card.setImage(text(c, "image"));
            card.setProgram_type(text(c, "program_type"));
            card.setStamp_type(text(c, "stamp_type"));
            card.setStamp_number(text(c, "stamp_number"));
            card.setReward_type(text(c, "reward_type"));
            card.setReward_number(text(c, "reward_number"));
            card.setCard_id(text(c, "card_id"));
            card.setValid_from(text(c, "valid_from"));
            card.setValid_to(text(c, "valid_to"));
            card.setCustomer_card_redeemed(text(c, "customer_card_redeemed"));
            card.setCustomer_card_code(text(c, "customer_card_code"));
            card.setDisclaimer(text(c, "disclaimer"));
            card.setCustomer_card_id(text(c, "customer_card_id"));
            card.setBenefit_date(text(c, "benefit_date"));
            card.setStamps(text(c, "stamps"));
            list.add(card);
        }
        c.close();
        return list;
    }

    // ------------------------------------------------------------------ small helpers

    private static void setProgress(ProgressDialog progress, int value) {
        // progress may be null, which lets saveFavorite run without a dialog.
        if (progress != null) {
            progress.setProgress(value);
        }
    }

    private static int count(dbUtils db, String sql, String... args) {
        Cursor c = db.dbGetRows(sql, args);
        // Reads column 0 of the row the cursor stands on; no row gives 0.
        int n = c.getCount() > 0 ? c.getInt(0) : 0;
        c.close();
        return n;
    }

    private static String maxId(dbUtils db, String sql, String... args) {
        Cursor c = db.dbGetRows(sql, args);
        // A NULL result, which is max over no rows, gives "0".
        String id = c.getCount() > 0 && !c.isNull(0) ? String.valueOf(c.getLong(0)) : "0";
        c.close();
        return id;
    }

    /**
     * The column's text, "" for NULL or a missing column.
     */
    static String text(Cursor c, String column) {
        int i = c.getColumnIndex(column);
        // getColumnIndex returns -1 for an unknown column, so both a missing column and NULL yield
        // "".
        return i < 0 || c.isNull(i) ? "" : c.getString(i);
    }

    /**
     * The value of key as text; def when it is missing or null.
     */
    static String str(JSONObject o, String key, String def) {
        Object v = o.opt(key);
        // def may itself be null. JSON null counts as missing, and other values give their
        // toString; for example, the number 5 gives "5".
        return v == null || v == JSONObject.NULL ? def : v.toString();
    }

    /**
     * An array given as a JSONArray or as its JSON text; empty for anything else.
     */
    static JSONArray array(Object value) {
        if (value instanceof JSONArray) {
            return (JSONArray) value;
        }
        // Malformed text yields an empty array instead of an exception, so callers iterate zero
        // times.
        if (value instanceof String && !((String) value).isEmpty()) {
            try {
                return new JSONArray((String) value);
            } catch (JSONException e) {
                return new JSONArray();
            }
        }
        return new JSONArray();
    }

    /**
     * Same rules as array(), for objects; load uses it for "theme", so a missing theme gives
     * all-empty settings.
     */
    private static JSONObject object(Object value) {
        if (value instanceof JSONObject) {
            return (JSONObject) value;
        }
        if (value instanceof String && !((String) value).isEmpty()) {
            try {
                return new JSONObject((String) value);
            } catch (JSONException e) {
                return new JSONObject();
            }
        }
        return new JSONObject();
    }

    private static HashMap<String, String> strings(JSONObject o) {
        HashMap<String, String> map = new HashMap<String, String>();
        Iterator<String> keys = o.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Every key is copied, and JSON null becomes "".
            map.put(key, str(o, key, ""));
        }
        return map;
    }

    private static String join(String[] names) {
        StringBuilder b = new StringBuilder();
        for (String n : names) {
            // {"a","b","c"} gives "a, b, c". fillDataCustomers relies on this exact ", "
            // separator.
            b.append(b.length() == 0 ? "" : ", ").append(n);
        }
        return b.toString();
    }

    private static String marks(int n) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) {
            // marks(3) gives "?,?,?" and marks(0) gives "".
            b.append(i == 0 ? "?" : ",?");
        }
        return b.toString();
    }

    /**
     * General information of a business. Every field starts as "".
     */
    public static class BizGeneralInfo {

        /**
         * Every field starts as "", so the getters return non-null text before any load; load
         * writes the fields directly, not through setters.
         */
        private String biz_id = "";
        private String biz_short_name = "";
        private String biz_icon = "";
        private String biz_logo = "";
        private String biz_email = "";
        private String biz_office_tele = "";
        private String biz_mobile_tele = "";

        public String getBiz_id() {
            return biz_id;
        }

        public void setBiz_id(String biz_id) {
            this.biz_id = biz_id;
        }

        public String getBiz_short_name() {
            return biz_short_name;
        }

        public String getBiz_icon() {
            return biz_icon;
        }

        public void setBiz_icon(String biz_icon) {
            this.biz_icon = biz_icon;
        }

        public String getBiz_logo() {
            return biz_logo;
        }

        public String getBiz_email() {
            return biz_email;
        }

        public String getBiz_office_tele() {
            return biz_office_tele;
        }

        public String getBiz_mobile_tele() {
            return biz_mobile_tele;
        }
    }

    /**
     * Modules to show in menus, keyed "0".."n-1" by position. get returns the module itself, so
     * callers need no cast; the map still passes where a HashMap of String to Object is wanted.
     */
    public static class BizModulesMap extends HashMap<String, Object> {

        /**
         * Narrows the return type by a cast, so a value that is not a PTBizModData makes get throw
         * ClassCastException; a missing key returns null.
         */
        @Override
        public PTBizModData get(Object key) {
            return (PTBizModData) super.get(key);
        }
    }

    /**
     * Static state of the current business, shared by every screen. The lists hold the last
     * business loaded; the stored lists (chat, push, events, benefits) are read for the business
     * whose id bizGeneralInfoData holds.
     */
    public static class BizProperty {

        /**
         * Public and reassigned by each load, so a reference kept by a screen goes stale after the
         * next load.
         */
        public static PTBizThemeObject themeObject = new PTBizThemeObject();
        public static BizGeneralInfo bizGeneralInfoData = new BizGeneralInfo();
        public static ArrayList<PTBizModData> bizModDataArray = new ArrayList<PTBizModData>();
        public static ArrayList<PTCouponObject> savedCouponObects = new ArrayList<PTCouponObject>();

        private static boolean is_admin = false;
        private static String in_favorites = "0";
        /**
         * Set through set_must_update and cleared by fillDataDB only after a successful refresh.
         */
        private static boolean must_update = false;
        /**
         * Set true by load; saveFavorite fetches again while it is false.
         */
        private static boolean dataFull = false;
        private static boolean is_active = false;
        private static String biz_first_name = "";

        /**
         * The business answer loaded last, and the id of its business.
         */
        private static JSONObject payload = new JSONObject();
        /**
         * The biz_id of the loaded answer; saveFavorite compares it with its own id to decide
         * whether to fetch.
         */
        private static String loadedBizId = "";

        private static String biz_lang_code = "";
        private static String biz_num_mod = "0";
        private static String biz_menu_header = "";
        private static String biz_first_id = "0";
        private static String biz_layout = "1";
        private static String biz_mainmenu_view_type = "Menu";
        private static String biz_full_address = "";
        /**
         * "-1" means the calendar has no default.
         */
        private static String biz_cal_def_employee = "-1";
        private static String biz_cal_def_meeting = "-1";
        private static String ess_currency = "";
        private static String ess_tax = "0";
        private static String owner_zooz_merchant_id = "";
        private static String biz_zooz_unique_id = "";
        private static String biz_zooz_app_key = "";

        private static ArrayList<PTBizModData> filteredModules = new ArrayList<PTBizModData>();
        private static ArrayList<BizModStructData> modStructs = new ArrayList<BizModStructData>();
        private static ArrayList<BizNavigationObject> navigation = new ArrayList<BizNavigationObject>();
        private static ArrayList<OneButtonConfigurationData> engagement = new ArrayList<OneButtonConfigurationData>();
        private static ArrayList<BizRegistrationFieldsData> fields = new ArrayList<BizRegistrationFieldsData>();
        /**
         * The one list mutated in place, always under its own lock; the other lists are replaced
         * whole.
         */
        private static final ArrayList<PTBizLevelData> levels = new ArrayList<PTBizLevelData>();

        private static ArrayList<HashMap<String, Object>> customers = new ArrayList<HashMap<String, Object>>();
        private static ArrayList<HashMap<String, Object>> chatCustomers = new ArrayList<HashMap<String, Object>>();
        private static ArrayList<PTOrderObject> orders = new ArrayList<PTOrderObject>();
        /**
         * Business the orders belong to; get_orders compares it with the current business.
         */
        private static String ordersBizId = "";

        private static String[] biz_gallery = new String[0];
        private static PTBizLevelData selectedProduct;

        /**
         * Loads a business answer (scalars as text, theme as an object, modules, fields, engagement
         * and levels as arrays) into the static state.
         */
        static synchronized void load(JSONObject p) {
            // Everything is built in locals and assigned together at the end, so each published
            // list is complete when it is assigned.
            BizGeneralInfo info = new BizGeneralInfo();
            info.biz_id = str(p, "biz_id", "");
            info.biz_short_name = str(p, "biz_short_name", "");
            info.biz_icon = str(p, "biz_icon", "");
            info.biz_logo = str(p, "biz_logo", "");
            info.biz_email = str(p, "biz_email", "");
            info.biz_office_tele = str(p, "biz_office_tele", "");
            info.biz_mobile_tele = str(p, "biz_mobile_tele", "");

            biz_lang_code = str(p, "biz_lang_code", "");
            biz_num_mod = str(p, "biz_num_mod", "0");
            biz_menu_header = str(p, "biz_menu_header", "");
            // An empty value is turned into the default too, not only a missing one: "" becomes
            // "0", and "15" stays "15".
            biz_first_id = str(p, "biz_first_id", "0").isEmpty() ? "0" : str(p, "biz_first_id", "0");
            biz_layout = str(p, "biz_layout", "1").isEmpty() ? "1" : str(p, "biz_layout", "1");
            biz_mainmenu_view_type = str(p, "biz_mainmenu_view_type", "Menu");
            biz_full_address = str(p, "biz_full_address", "");
            biz_cal_def_employee = str(p, "biz_cal_def_employee", "-1");
            biz_cal_def_meeting = str(p, "biz_cal_def_meeting", "-1");
            ess_currency = str(p, "ess_currency", "");
            ess_tax = str(p, "ess_tax", "0").isEmpty() ? "0" : str(p, "ess_tax", "0");
            // The answer's payment_merchant_id, payment_program_id and payment_program_key fill
            // these three fields.
            owner_zooz_merchant_id = str(p, "payment_merchant_id", "");
            biz_zooz_unique_id = str(p, "payment_program_id", "");
            biz_zooz_app_key = str(p, "payment_program_key", "");

            PTBizThemeObject theme = new PTBizThemeObject();
            JSONObject t = object(p.opt("theme"));
            theme.setBiz_theme_id(str(t, "biz_theme_id", ""));
            theme.setBiz_theme_name(str(t, "biz_theme_name", ""));
            theme.setBiz_theme_transparent(str(t, "biz_theme_transparent", ""));
            theme.setBiz_theme_font(str(t, "biz_theme_font", ""));
            theme.setBiz_theme_font_color(str(t, "biz_theme_font_color", ""));
            theme.setBiz_theme_head_color(str(t, "biz_theme_head_color", ""));
            theme.setBiz_theme_feel(str(t, "biz_theme_feel", ""));
            theme.setBiz_theme_bckg_type(str(t, "biz_theme_bckg_type", ""));
            theme.setBiz_theme_tabbar_type(str(t, "biz_theme_tabbar_type", ""));
            theme.setBiz_theme_shade_type(str(t, "biz_theme_shade_type", ""));
            theme.setBiz_theme_navbar_type(str(t, "biz_theme_navbar_type", ""));
            theme.setBiz_theme_sidebar_type(str(t, "biz_theme_sidebar_type", ""));
            theme.setBiz_theme_magic_type(str(t, "biz_theme_magic_type", ""));
            theme.setBiz_theme_shadow_alpha(str(t, "biz_theme_shadow_alpha", ""));
            theme.setBiz_theme_icon_type(str(t, "biz_theme_icon_type", ""));
            theme.setBiz_theme_color1(str(t, "biz_theme_color1", ""));
            theme.setBiz_theme_color2(str(t, "biz_theme_color2", ""));
            theme.setBiz_theme_color3(str(t, "biz_theme_color3", ""));
            theme.setBiz_theme_color4(str(t, "biz_theme_color4", ""));
            theme.setBiz_theme_color5(str(t, "biz_theme_color5", ""));
            theme.setBiz_theme_color6(str(t, "biz_theme_color6", ""));
            theme.setBiz_theme_color7(str(t, "biz_theme_color7", ""));

            ArrayList<JSONObject> mods = new ArrayList<JSONObject>();
            final HashMap<JSONObject, Double> order = new HashMap<JSONObject, Double>();
            JSONArray modArray = array(p.opt("modules"));
            for (int i = 0; i < modArray.length(); i++) {
                JSONObject m = modArray.optJSONObject(i);
                if (m != null) {
                    mods.add(m);
                    // The sort key is the module's numeric position, or its index in the answer
                    // when position is missing or not a number.
                    order.put(m, number(m, i));
                }
            }
            // Collections.sort is stable, so equal keys keep answer order. Positions "2", "1" and
            // none at index 2 give keys 2.0, 1.0, 2.0, and the order second, first, third.
            Collections.sort(mods, new Comparator<JSONObject>() {
                @Override
                public int compare(JSONObject a, JSONObject b) {
                    return Double.compare(order.get(a), order.get(b));
                }
            });
            ArrayList<PTBizModData> all = new ArrayList<PTBizModData>();
            ArrayList<PTBizModData> shown = new ArrayList<PTBizModData>();
            ArrayList<BizModStructData> structs = new ArrayList<BizModStructData>();
            ArrayList<BizNavigationObject> nav = new ArrayList<BizNavigationObject>();
            for (JSONObject m : mods) {
                PTBizModData mod = new PTBizModData();
                mod.setBiz_mod_id(str(m, "biz_mod_id", ""));
                mod.setBiz_mod_name(str(m, "biz_mod_name", ""));
                mod.setBiz_mod_pic(str(m, "biz_mod_pic", ""));
                all.add(mod);
                // Only "0" hides a module, and a missing visible counts as shown. A hidden module
                // stays in bizModDataArray and in navigation.
                if (!str(m, "visible", "1").equals("0")) {
                    shown.add(mod);
                }
                BizNavigationObject item = new BizNavigationObject();
                item.setIndex(str(m, "nav_index", "0"));
                item.setModId(mod.getBiz_mod_id());
                nav.add(item);
                addStructs(array(m.opt("struct")), mod.getBiz_mod_id(), structs);
            }

            // Rows of main_struct are filed under module id "0".
            addStructs(array(p.opt("main_struct")), "0", structs);

            ArrayList<BizRegistrationFieldsData> form = new ArrayList<BizRegistrationFieldsData>();
            JSONArray f = array(p.opt("fields"));
            for (int i = 0; i < f.length(); i++) {
                JSONObject row = f.optJSONObject(i);
                if (row == null) {
                    continue;
                }
                BizRegistrationFieldsData field = new BizRegistrationFieldsData();
                field.setF_id(str(row, "f_id", ""));
                field.setF_type(str(row, "f_type", ""));
                field.setF_req(str(row, "f_req", "0"));
                field.setF_label(str(row, "f_label", ""));
                field.setF_db_name(str(row, "f_db_name", ""));
                form.add(field);
            }

            ArrayList<OneButtonConfigurationData> buttons = new ArrayList<OneButtonConfigurationData>();
            JSONArray e = array(p.opt("engagement"));
            for (int i = 0; i < e.length(); i++) {
                JSONObject row = e.optJSONObject(i);
                if (row == null) {
                    continue;
                }
                OneButtonConfigurationData button = new OneButtonConfigurationData();
                button.setType(str(row, "type", ""));
                button.setTitle(str(row, "title", ""));
                button.setText(str(row, "text", ""));
                button.setRegularTitle(str(row, "regularTitle", ""));
                button.setRegularText(str(row, "regularText", ""));
                button.setSymbol(str(row, "symbol", ""));
                button.setSize(str(row, "size", ""));
                button.setEntityId(str(row, "entityId", ""));
                button.setEntityType(str(row, "entityType", ""));
                button.setRegularSelector(str(row, "regularSelector", ""));
                button.setActionSeclector(str(row, "actionSeclector", ""));
                ArrayList<JSONObject> params = new ArrayList<JSONObject>();
                JSONArray pa = array(row.opt("params"));
                for (int k = 0; k < pa.length(); k++) {
                    if (pa.optJSONObject(k) != null) {
                        params.add(pa.optJSONObject(k));
                    }
                }
                button.setParams(params);
                buttons.add(button);
            }

            ArrayList<PTBizLevelData> rows = new ArrayList<PTBizLevelData>();
            JSONArray l = array(p.opt("levels"));
            for (int i = 0; i < l.length(); i++) {
                if (l.optJSONObject(i) != null) {
                    // These rows replace the whole level store below, so an answer without levels
                    // empties it.
                    rows.add(level(l.optJSONObject(i)));
                }
            }

            // The raw answer is kept so storeFavorite can store exactly what was loaded.
            payload = p;
            loadedBizId = info.biz_id;
            bizGeneralInfoData = info;
            themeObject = theme;
            bizModDataArray = all;
            filteredModules = shown;
            modStructs = structs;
            navigation = nav;
            fields = form;
            engagement = buttons;
            // The level list has its own lock, since its readers lock on it rather than on the
            // class.
            synchronized (levels) {
                levels.clear();
                levels.addAll(rows);
            }
            // Set even for a sparse answer; only set_dataFull(false) makes saveFavorite fetch
            // again.
            dataFull = true;
        }

        /**
         * Adds the structure rows of a module (modId "0": the main menu).
         */
        private static void addStructs(JSONArray rows, String modId, ArrayList<BizModStructData> structs) {
            for (int k = 0; k < rows.length(); k++) {
                JSONObject row = rows.optJSONObject(k);
                if (row != null) {
                    BizModStructData st = new BizModStructData();
                    // A row without ms_mod_id is filed under the module it came with.
                    st.setMs_mod_id(str(row, "ms_mod_id", modId));
                    st.setMs_level_no(str(row, "ms_level_no", "1"));
                    st.setMs_view_type(str(row, "ms_view_type", ""));
                    structs.add(st);
                }
            }
        }

        private static double number(JSONObject module, int fallback) {
            try {
                // "3" gives 3.0 and "1.5" gives 1.5; text like "abc" falls back to the index.
                return Double.parseDouble(str(module, "position", String.valueOf(fallback)));
            } catch (NumberFormatException e) {
                return fallback;
            }
        }

        private static PTBizLevelData level(JSONObject o) {
            PTBizLevelData row = new PTBizLevelData();
            // The numeric fields go through integer(), so "" or non-numeric text gives 0.
            row.setLd_row_id(integer(str(o, "ld_row_id", "0")));
            row.setLd_mod_id(str(o, "ld_mod_id", ""));
            row.setLd_level_no(integer(str(o, "ld_level_no", "0")));
            row.setLd_parent(str(o, "ld_parent", "0"));
            row.setLd_header(str(o, "ld_header", ""));
            row.setLd_desc(str(o, "ld_desc", ""));
            row.setLd_icon(str(o, "ld_icon", ""));
            row.setLd_big_info(str(o, "ld_big_info", ""));
            row.setLd_nextViewType(str(o, "ld_nextViewType", ""));
            row.setLd_childCount(str(o, "ld_childCount", "0"));
            row.setLd_type(str(o, "ld_type", ""));
            row.setLd_price(str(o, "ld_price", "0"));
            row.setLd_old_price(str(o, "ld_old_price", "0"));
            row.setLd_currency(str(o, "ld_currency", ""));
            row.setAtributesCount(integer(str(o, "atributesCount", "0")));
            row.setMd_photos(str(o, "md_photos", "0"));
            row.setMd_albums(str(o, "md_albums", "0"));
            row.setMd_first_img(str(o, "md_first_img", ""));
            row.setMd_link(str(o, "md_link", ""));
            return row;
        }

        private static int integer(String s) {
            try {
                // Trims first: " 7 " gives 7, and anything unparsable gives 0.
                return Integer.parseInt(s.trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        public static boolean get_is_admin() {
            return is_admin;
        }

        public static void set_is_admin(boolean value) {
            is_admin = value;
        }

        public static String get_in_favorites() {
            return in_favorites;
        }

        /**
         * True makes the next fillDataDB fetch the business again and store it.
         */
        public static void set_must_update(boolean value) {
            must_update = value;
        }

        /**
         * False makes saveFavorite fetch the business again before storing it.
         */
        public static void set_dataFull(boolean value) {
            dataFull = value;
        }

        public static void set_is_active(boolean value) {
            is_active = value;
        }

        public static void set_biz_first_name(String value) {
            biz_first_name = value;
        }

        public static String get_biz_lang_code() {
            return biz_lang_code;
        }

        public static String get_biz_num_mod() {
            return biz_num_mod;
        }

        public static String get_biz_menu_header() {
            return biz_menu_header;
        }

        /**
         * Id of the first module, "0" for the main menu.
         */
        public static String get_biz_first_id() {
            return biz_first_id;
        }

        public static String get_biz_layout() {
            return biz_layout;
        }

        public static String get_biz_mainmenu_view_type() {
            return biz_mainmenu_view_type;
        }

        public static String get_biz_full_address() {
            return biz_full_address;
        }

        /**
         * "-1" when the calendar has no default employee.
         */
        public static String get_biz_cal_def_employee() {
            return biz_cal_def_employee;
        }

        /**
         * "-1" when the calendar has no default meeting type.
         */
        public static String get_biz_cal_def_meeting() {
            return biz_cal_def_meeting;
        }

        public static String get_ess_currency() {
            return ess_currency;
        }

        /**
         * Tax in percent, "0" when there is none.
         */
        public static String get_ess_tax() {
            return ess_tax;
        }

        public static String get_owner_zooz_merchant_id() {
            return owner_zooz_merchant_id;
        }

        public static String get_biz_zooz_unique_id() {
            return biz_zooz_unique_id;
        }

        public static String get_biz_zooz_app_key() {
            return biz_zooz_app_key;
        }

        /**
         * The modules shown in menus (those not marked invisible), keyed by position.
         */
        public static BizModulesMap get_filtered_biz_modules() {
            // A new map on each call, keyed "0", "1", … in menu order, so the key equals
            // get_biz_modules_position of the module.
            BizModulesMap map = new BizModulesMap();
            ArrayList<PTBizModData> shown = filteredModules;
            for (int i = 0; i < shown.size(); i++) {
                map.put(String.valueOf(i), shown.get(i));
            }
            return map;
        }

        /**
         * The modules shown in menus, in the order of get_filtered_biz_modules.
         */
        public static ArrayList<PTBizModData> get_filtered_modules_array() {
            // A copy, so callers may change it without touching the shared list.
            return new ArrayList<PTBizModData>(filteredModules);
        }

        /**
         * The module with that id, null when the business has none.
         */
        public static PTBizModData get_biz_module_with_id(String modId) {
            // Searches every module, hidden ones included.
            for (PTBizModData mod : bizModDataArray) {
                if (mod.getBiz_mod_id().equals(modId)) {
                    return mod;
                }
            }
            return null;
        }

        /**
         * The entry structure of a module (its level-1 row, else its first row), null when it has none.
         */
        public static BizModStructData get_biz_module_struct_for_modid(String modId) {
            BizModStructData first = null;
            for (BizModStructData st : modStructs) {
                if (st.getMs_mod_id().equals(modId)) {
                    // A level-1 row wins even when it follows another row. For rows at levels 2
                    // then 1, the level-1 row is returned; with no level-1 row, the first row is.
                    if (st.getMs_level_no().trim().equals("1")) {
                        return st;
                    }
                    if (first == null) {
                        first = st;
                    }
                }
            }
            return first;
        }

        /**
         * Position of the module among the menu modules, -1 when it is not there.
         */
        public static int get_biz_modules_position(String modId) {
            // Index among shown modules only, so a hidden module gives -1.
            ArrayList<PTBizModData> shown = filteredModules;
            for (int i = 0; i < shown.size(); i++) {
                if (shown.get(i).getBiz_mod_id().equals(modId)) {
                    return i;
                }
            }
            return -1;
        }

        public static ArrayList<BizNavigationObject> getNavigationItemsArray() {
            // The live list is returned; load replaces it rather than changing it, so a held
            // reference keeps the older business.
            return navigation;
        }

        public static ArrayList<OneButtonConfigurationData> getEngagementDataArray() {
            return engagement;
        }

        public static ArrayList<BizRegistrationFieldsData> get_biz_fields() {
            return fields;
        }

        /**
         * The stored rows of a module level under a parent row ("-1": under any parent), in stored
         * order. Never null.
         */
        public static ArrayList<PTBizLevelData> get_biz_levelsWithParams(String modId, String levelNo, String parent) {
            // Copied under the lock, so callers may iterate while set_biz_levels runs.
            ArrayList<PTBizLevelData> found = new ArrayList<PTBizLevelData>();
            synchronized (levels) {
                for (PTBizLevelData row : levels) {
                    if (matches(row, modId, levelNo, parent)) {
                        found.add(row);
                    }
                }
            }
            return found;
        }

        /**
         * Puts the rows that the server gave for a module level and parent into the level store, in
         * place of those stored for them before.
         */
        public static void set_biz_levels(String modId, String levelNo, String parent, ArrayList<PTBizLevelData> rows) {
            synchronized (levels) {
                // Old rows for the same module, level and parent go first, so a repeated fetch
                // replaces rows instead of adding to them.
                for (Iterator<PTBizLevelData> it = levels.iterator(); it.hasNext(); ) {
                    if (matches(it.next(), modId, levelNo, parent)) {
                        it.remove();
                    }
                }
                for (PTBizLevelData row : rows) {
                    row.setLd_mod_id(modId);
                    // matches compares the int's decimal text with levelNo.trim(), so levelNo has
                    // to be plain decimal such as "2" for later lookups to find these rows.
                    row.setLd_level_no(integer(levelNo));
                    // A parent of "-1" means any parent: it removes that whole level and lets each
                    // row keep its own ld_parent.
                    if (!parent.equals("-1")) {
                        row.setLd_parent(parent);
                    }
                    levels.add(row);
                }
            }
        }

        private static boolean matches(PTBizLevelData row, String modId, String levelNo, String parent) {
            return row.getLd_mod_id().equals(modId)
                    && String.valueOf(row.getLd_level_no()).equals(levelNo.trim())
                    && (parent.equals("-1") || row.getLd_parent().equals(parent));
        }

        static ArrayList<PTBizLevelData> allLevels() {
            synchronized (levels) {
                // A snapshot taken under the lock, so storeFavorite can write it out without
                // holding the lock.
                return new ArrayList<PTBizLevelData>(levels);
            }
        }

        public static void set_biz_gallery(String[] urls) {
            biz_gallery = urls;
        }

        public static String[] get_biz_gallery() {
            return biz_gallery;
        }

        /**
         * The product chosen in the shop.
         */
        public static void set_selectedProduct(PTBizLevelData product) {
            selectedProduct = product;
        }

        /**
         * The newest userData.limitChatMessages stored messages of the customer at the current
         * business, oldest first. Sets userData.totalChatMessages to the number stored.
         */
        public static ArrayList<MessagesData> get_chat_messages(String custId) {
            ArrayList<MessagesData> list = new ArrayList<MessagesData>();
            if (appContext == null) {
                return list;
            }
            dbUtils db = new dbUtils(appContext);
            String biz = bizGeneralInfoData.getBiz_id();
            // Counts every stored message of the pair, not only the ones returned below.
            userData.totalChatMessages = count(db, "select count(*) from tbl_chat where chat_biz_id=? and chat_cust_id=?", biz, custId);
            Cursor c = db.dbGetRows("select * from tbl_chat where chat_biz_id=? and chat_cust_id=? order by chat_id desc limit ?",
                    biz, custId, String.valueOf(userData.limitChatMessages));
            for (boolean more = c.getCount() > 0; more; more = c.moveToNext()) {
                MessagesData m = new MessagesData();
                m.setMessageID(c.getInt(c.getColumnIndex("chat_id")));
                m.setMessageCustID(text(c, "chat_cust_id"));
                m.setMessageCustPic(text(c, "chat_cust_pic"));
                m.setMessageText(text(c, "chat_text"));
                m.setMessageImageUrl(text(c, "chat_image_url"));
                m.setMessageTimeStamp(text(c, "chat_time"));
                m.setMessageSent(text(c, "chat_dir").equals("1"));
                m.setNewMessage(text(c, "chat_new").equals("1"));
                // The query gives the newest first, and inserting at 0 reverses that: ids 5, 4, 3
                // become the list 3, 4, 5.
                list.add(0, m);
            }
            c.close();
            return list;
        }

        /**
         * Up to max stored pushes of the current business, newest first.
         */
        public static ArrayList<PTNotificationObject> get_push_messages(int max) {
            // max is bound as text for the limit; pushes come back newest id first.
            return pushes("select * from tbl_push where push_biz_id=? order by push_id desc limit ?",
                    bizGeneralInfoData.getBiz_id(), String.valueOf(max));
        }

        /**
         * The stored push with that id, as a list of none or one.
         */
        public static ArrayList<PTNotificationObject> get_push_messages(String pushId) {
            return pushes("select * from tbl_push where push_biz_id=? and push_id=?", bizGeneralInfoData.getBiz_id(), pushId);
        }

        private static ArrayList<PTNotificationObject> pushes(String sql, String... args) {
            ArrayList<PTNotificationObject> list = new ArrayList<PTNotificationObject>();
            if (appContext == null) {
                return list;
            }
            Cursor c = new dbUtils(appContext).dbGetRows(sql, args);
            for (boolean more = c.getCount() > 0; more; more = c.moveToNext()) {
                PTNotificationObject push = new PTNotificationObject();
                push.setPushId(c.getInt(c.getColumnIndex("push_id")));
                push.setPushBizId(integer(text(c, "push_biz_id")));
                push.setHeader(text(c, "push_header"));
                push.setMessage(text(c, "push_message"));
                push.setContentHTML(text(c, "push_content_html"));
                int open = c.getColumnIndex("push_open_time");
                // NULL stays null here instead of becoming "", matching what fillDataPush wrote
                // for a missing time.
                push.setOpenTime(c.isNull(open) ? null : c.getString(open));
                int send = c.getColumnIndex("push_send_time");
                push.setSendTime(c.isNull(send) ? null : c.getString(send));
                // Only "1" counts as true; anything else, including "", is false.
                push.setPushInServer(text(c, "push_in_server").equals("1"));
                list.add(push);
            }
            c.close();
            return list;
        }

        /**
         * The meetings of the current business in tbl_events, by start time.
         */
        public static ArrayList<PTMeetingObject> get_events() {
            return get_events(false);
        }

        /**
         * The meetings of the current business in tbl_events, by start time; with upcoming, only
         * those that have not ended.
         */
        public static ArrayList<PTMeetingObject> get_events(boolean upcoming) {
            ArrayList<PTMeetingObject> list = new ArrayList<PTMeetingObject>();
            if (appContext == null) {
                return list;
            }
            // The timestamps are cast to integer, so they compare and sort as numbers, not text.
            String sql = "select * from tbl_events where meet_biz_id=?"
                    + (upcoming ? " and cast(meet_end_timestamp as integer)>=?" : "")
                    + " order by cast(meet_start_timestamp as integer)";
            // The current time in seconds; with upcoming, a meeting whose end is earlier than now
            // is left out.
            String now = String.valueOf(System.currentTimeMillis() / 1000L);
            // Two calls, because the upcoming query has one more placeholder to bind.
            Cursor c = upcoming
                    ? new dbUtils(appContext).dbGetRows(sql, bizGeneralInfoData.getBiz_id(), now)
                    : new dbUtils(appContext).dbGetRows(sql, bizGeneralInfoData.getBiz_id());
            for (boolean more = c.getCount() > 0; more; more = c.moveToNext()) {
                PTMeetingObject meeting = new PTMeetingObject();
                meeting.setEmployeName(text(c, "meet_emp_name"));
                meeting.setEmployePic(text(c, "meet_emp_pic"));
                meeting.setMeetingTypeName(text(c, "meet_type_name"));
                meeting.setStartTimeStamp(text(c, "meet_start_timestamp"));
                meeting.setEndTimeStamp(text(c, "meet_end_timestamp"));
                list.add(meeting);
            }
            c.close();
            return list;
        }

        /**
         * The customers stored last by fillDataCustomers.
         */
        public static ArrayList<HashMap<String, Object>> get_customers() {
            // The live list is returned; fillDataCustomers replaces it rather than changing it.
            return customers;
        }

        /**
         * The customers stored last that have a chat (a last message time).
         */
        public static ArrayList<HashMap<String, Object>> get_chat_customers() {
            return chatCustomers;
        }

        /**
         * The orders stored last by fillDataOrderss, when they belong to the current business.
         */
        public static ArrayList<PTOrderObject> get_orders(String filter) {
            synchronized (BizProperty.class) {
                // A copy when the orders belong to the current business; otherwise an empty list,
                // never the orders of another business.
                return ordersBizId.equals(bizGeneralInfoData.getBiz_id())
                        ? new ArrayList<PTOrderObject>(orders) : new ArrayList<PTOrderObject>();
            }
        }

        /**
         * The benefits stored for the current business.
         */
        public static ArrayList<PTBenefitObject> get_benefits() {
            ArrayList<PTBenefitObject> list = new ArrayList<PTBenefitObject>();
            if (appContext == null) {
                return list;
            }
            // Only the type and id of each benefit are read; the card details come from
            // get_loyaltys_db.
            Cursor c = new dbUtils(appContext).dbGetRows("select ben_type, benefit_id from tbl_benefits where ben_biz_id=? order by rowid",
                    bizGeneralInfoData.getBiz_id());
            for (boolean more = c.getCount() > 0; more; more = c.moveToNext()) {
                PTBenefitObject benefit = new PTBenefitObject();
                benefit.setType(text(c, "ben_type"));
                benefit.setBenefitID(text(c, "benefit_id"));
                list.add(benefit);
            }
            c.close();
            return list;
        }
    }
}
