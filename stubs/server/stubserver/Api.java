/* Part of the replacement of the app's backend server (stubs/server; not the real one): see stubs/server/README.md. */
package stubserver;

import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * The API of the replacement server (stubs/server): one method per appApi call, answering
 * {"status":"ok","data":...} or {"status":"error","message":...}; every answer is read from the store and
 * every write goes to it. Request fields are the appApi names; the common device fields give the caller
 * (deviceID), its role (isadmin) and position (long, lati).
 */
final class Api {

    static final class NoSuchMethod extends Exception {
        NoSuchMethod(String m) {
            super(m);
        }
    }

    /** An expected refusal, sent as status "error" (optionally with the number of the label to show). */
    static final class Refused extends RuntimeException {
        final String localizedNo;

        Refused(String message) {
            this(message, "");
        }

        Refused(String message, String localizedNo) {
            super(message);
            this.localizedNo = localizedNo;
        }
    }

    private static final SecureRandom RANDOM = new SecureRandom();
    private static volatile String lastPhoneCode = "";

    private final Map<String, String> p;
    private final String ip;
    private final String device;

    private Api(Map<String, String> p, String ip) {
        this.p = p;
        this.ip = ip;
        this.device = arg("deviceID");
    }

    static String lastPhoneCode() {
        return lastPhoneCode;
    }

    static String answer(String method, Map<String, String> params, String ip) throws NoSuchMethod {
        Map<String, Object> env = new LinkedHashMap<String, Object>();
        synchronized (StubServer.db()) {
            try {
                Object data = new Api(params, ip).call(method);
                env.put("status", "ok");
                env.put("data", data);
            } catch (Refused r) {
                env.put("status", "error");
                env.put("message", r.getMessage());
                env.put("localized_no", r.localizedNo);
            } catch (SQLException e) {
                throw new IllegalStateException(e);
            }
        }
        return Json.write(env).replace("{base}", "https://localhost:" + StubServer.port());
    }

    private Object call(String m) throws SQLException, NoSuchMethod {
        switch (m) {
            case "ask_for_module": return askForModule();
            case "check_ip": return checkIp();
            case "check_user": return checkUser();
            case "claim_coupon": return claimCoupon();
            case "create_app": return createApp();
            case "forgot_password": return forgotPassword();
            case "getAbout": return getAbout();
            case "get_biz": return getBiz();
            case "get_biz_list": return cards("b.sub_cat_id = ?", "b.biz_id", arg("sub_cat_id"));
            case "get_category": return getCategory();
            case "get_catergories": return getCatergories();
            case "get_chat": return getChat();
            case "get_coupons": return getCoupons();
            case "get_cust_meetings": return getCustMeetings();
            case "get_customer_number": return getCustomerNumber();
            case "get_customers": return getCustomers();
            case "get_employees": return getEmployees();
            case "get_featured": return getFeatured();
            case "get_feed": return getFeed();
            case "get_get_personal_zone": return getPersonalZone();
            case "get_is_redeemed": return getIsRedeemed();
            case "get_levels": return getLevels();
            case "get_loyalty": return getLoyalty();
            case "get_meet_types": return getMeetTypes();
            case "get_meetings_list": return getMeetingsList();
            case "get_near_me": return getNearMe();
            case "get_news": return getNews();
            case "get_pack": return getPack();
            case "get_pack_apps": return getPackApps();
            case "get_push": return getPush();
            case "get_rate": return getRate();
            case "get_shipping": return getShipping();
            case "get_shop_display": return getShopDisplay();
            case "get_social": return Social.posts(p);
            case "get_style": return getStyle();
            case "get_sub_category": return getSubCategory();
            case "gsm_reg": return gsmReg(true);
            case "gsm_unreg": return gsmReg(false);
            case "search": return search();
            case "set_admin_code": return setAdminCode();
            case "set_admin_code_login": return setAdminCodeLogin();
            case "set_customer": return setCustomer();
            case "set_customer_purchase": return setCustomerPurchase();
            case "set_favorites": return event("favorite_add");
            case "unset_favorites": return event("favorite_remove");
            case "set_rate": return setRate();
            case "set_meeting": return setMeeting();
            case "set_stats": return event("visit");
            case "validate_phone_number": return validatePhoneNumber();
            case "validate_phone_code": return validatePhoneCode();
            default: throw new NoSuchMethod(m);
        }
    }

    // ---------------------------------------------------------------- market

    private static final String CARD_SQL = "SELECT b.biz_id, b.biz_short_name, b.biz_icon, b.cat_id, c.cat_name, b.description, "
            + "b.biz_first_id, b.biz_mainmenu_view_type, b.biz_layout, b.biz_address, b.lati, b.longi, b.biz_email, b.biz_office_tele, "
            + "b.biz_mobile_tele, b.biz_sms FROM business b LEFT JOIN category c ON c.cat_id = b.cat_id WHERE b.published = 1 AND ";

    /** Business cards (market listing rows) of the businesses matching the condition. */
    private List<Map<String, Object>> cards(String where, String order, Object... args) throws SQLException {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> b : rows(CARD_SQL + where + " ORDER BY " + order, args)) {
            out.add(card(b));
        }
        return out;
    }

    private Map<String, Object> card(Map<String, Object> b) throws SQLException {
        String bizId = s(b.get("biz_id"));
        Map<String, Object> c = new LinkedHashMap<String, Object>();
        c.put("biz_id", bizId);
        c.put("biz_short_name", b.get("biz_short_name"));
        c.put("biz_icon", b.get("biz_icon"));
        c.put("cat_id", b.get("cat_id"));
        c.put("cat_name", b.get("cat_name"));
        c.put("description", b.get("description"));
        List<Object> mods = new ArrayList<Object>();
        for (Map<String, Object> m : rows("SELECT biz_mod_name AS mod_name, biz_mod_pic AS mod_pic FROM biz_module WHERE biz_id = ? AND visible = '1' ORDER BY position", bizId)) {
            mods.add(m);
        }
        c.put("biz_modules", mods);
        c.put("biz_first_id", b.get("biz_first_id"));
        c.put("biz_num_mod", value("SELECT COUNT(*) FROM biz_module WHERE biz_id = ?", bizId));
        c.put("ms_view_type", firstViewType(bizId, s(b.get("biz_first_id")), s(b.get("biz_mainmenu_view_type"))));
        c.put("rating", rate(bizId));
        c.put("biz_layout", b.get("biz_layout"));
        c.put("biz_address", b.get("biz_address"));
        c.put("lati", b.get("lati"));
        c.put("long", b.get("longi"));
        c.put("email", b.get("biz_email"));
        c.put("call", s(b.get("biz_office_tele")).isEmpty() ? b.get("biz_mobile_tele") : b.get("biz_office_tele"));
        c.put("sms", b.get("biz_sms"));
        return c;
    }

    /** The view type the app opens first: level 1 of module biz_first_id, or the main menu's when that is "0". */
    private String firstViewType(String bizId, String firstId, String mainMenu) throws SQLException {
        if (firstId.isEmpty() || firstId.equals("0")) {
            return mainMenu;
        }
        String v = value("SELECT ms_view_type FROM mod_struct WHERE biz_id = ? AND ms_mod_id = ? AND ms_level_no = 1", bizId, firstId);
        return v == null ? mainMenu : v;
    }

    private String rate(String bizId) throws SQLException {
        String avg = value("SELECT AVG(CAST(val AS DOUBLE)) FROM event WHERE type = 'rate' AND biz_id = ?", bizId);
        return avg == null || avg.isEmpty() ? "0" : String.format(Locale.US, "%.1f", Double.parseDouble(avg));
    }

    private Object checkIp() throws SQLException {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        String bizId = value("SELECT biz_id FROM event WHERE type = 'qr_visit' AND ip = ? AND time > DATEADD('HOUR', -24, LOCALTIMESTAMP) "
                + "ORDER BY id DESC LIMIT 1", ip);
        if (bizId != null) {
            out.addAll(cards("b.biz_id = ?", "b.biz_id", bizId));
        }
        if (out.isEmpty()) {
            out.add(map("biz_id", "0"));
        }
        return out;
    }

    private Object getFeatured() throws SQLException {
        String cat = arg("cat_id");
        boolean all = cat.isEmpty() || cat.equals("0");
        String inCat = all ? "1 = 1" : "b.cat_id = ?";
        Object[] args = all ? new Object[0] : new Object[]{cat};
        Map<String, Object> f = new LinkedHashMap<String, Object>();
        f.put("cat", rows("SELECT cat_id, cat_name, cat_background FROM category WHERE parent_id = 0 ORDER BY position"));
        f.put("editors_app", cards("b.featured = 1 AND " + inCat, "b.biz_id", args));
        f.put("new_app", limit(cards(inCat, "b.created DESC, b.biz_id DESC", args), 10));
        f.put("top_app", limit(cards(inCat + " AND (SELECT COUNT(*) FROM event e WHERE e.biz_id = b.biz_id AND e.type = 'favorite_add') > 0",
                "(SELECT COUNT(*) FROM event e WHERE e.biz_id = b.biz_id AND e.type = 'favorite_add') DESC, b.biz_id", args), 10));
        List<Object> out = new ArrayList<Object>();
        out.add(f);
        return out;
    }

    private Object getCategory() throws SQLException {
        return rows("SELECT c.cat_id, c.cat_name, c.cat_background, (SELECT COUNT(*) FROM business b WHERE b.cat_id = c.cat_id AND b.published = 1) "
                + "AS biz_count FROM category c WHERE c.parent_id = 0 ORDER BY c.position");
    }

    private Object getSubCategory() throws SQLException {
        return rows("SELECT c.cat_id AS sub_cat_id, c.cat_name AS sub_cat_name, c.parent_id AS cat_id, (SELECT COUNT(*) FROM business b "
                + "WHERE b.sub_cat_id = c.cat_id AND b.published = 1) AS biz_count FROM category c WHERE c.parent_id = ? ORDER BY c.position", arg("cat_id"));
    }

    private Object getCatergories() throws SQLException {
        List<Object> out = new ArrayList<Object>();
        for (Map<String, Object> c : rows("SELECT cat_id, cat_name AS title FROM category WHERE parent_id = 0 ORDER BY position")) {
            c.put("items", rows("SELECT cat_id AS sub_cat_id, cat_name AS sub_cat_name FROM category WHERE parent_id = ? ORDER BY position", c.get("cat_id")));
            out.add(c);
        }
        return out;
    }

    private Object search() throws SQLException {
        String q = "%" + arg("q").toLowerCase(Locale.ROOT) + "%";
        return cards("(LOWER(b.biz_short_name) LIKE ? OR LOWER(b.description) LIKE ? OR LOWER(c.cat_name) LIKE ?)", "b.biz_id", q, q, q);
    }

    private Object getNearMe() throws SQLException {
        double lat = num(arg("lati"));
        double lon = num(arg("long"));
        double km = num(arg("distance")) * (arg("unit").equals("mile") ? 1.609 : 1.0);
        String cat = arg("cat_id");
        boolean all = cat.isEmpty() || cat.equals("0");
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> c : all ? cards("1 = 1", "b.biz_id") : cards("b.cat_id = ?", "b.biz_id", cat)) {
            double d = haversine(lat, lon, num(s(c.get("lati"))), num(s(c.get("long"))));
            if (d <= km) {
                c.put("distance", String.format(Locale.US, "%.2f", d));
                out.add(c);
            }
        }
        return out;
    }

    private static double haversine(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private Object getFeed() throws SQLException {
        String filter = arg("filter");
        String oldest = arg("oldest_id");
        StringBuilder sql = new StringBuilder("SELECT l.ld_row_id AS \"recordID\", l.ld_header AS \"headLine\", l.ld_desc AS story, "
                + "COALESCE((SELECT MAX(d.ld_icon) FROM level_row d WHERE d.ld_parent = l.ld_row_id AND d.ld_icon <> ''), '') AS image, "
                + "b.biz_icon AS \"bizIcon\", b.biz_short_name AS \"bizShortName\", b.biz_id AS \"bizID\", b.cat_id, l.likes AS tap_likes "
                + "FROM level_row l JOIN business b ON b.biz_id = l.biz_id WHERE b.published = 1 AND l.ld_mod_id = 3 AND l.ld_level_no = 1");
        List<Object> args = new ArrayList<Object>();
        if (!filter.isEmpty() && !filter.equals("0")) {
            sql.append(" AND b.cat_id = ?");
            args.add(filter);
        }
        if (!oldest.isEmpty() && !oldest.equals("0")) {
            sql.append(" AND l.ld_row_id < ?");
            args.add(oldest);
        }
        sql.append(" ORDER BY l.ld_row_id DESC LIMIT 20");
        return rows(sql.toString(), args.toArray());
    }

    private Object getAbout() throws SQLException {
        String html = value("SELECT html FROM page WHERE page_key = 'about' AND lang = ?", arg("lang"));
        return html != null ? html : value("SELECT html FROM page WHERE page_key = 'about' AND lang = 'eng'");
    }

    private Object getRate() throws SQLException {
        return rate(arg("biz_id"));
    }

    /** A device's rating of a business (0 to 5; a new one replaces its last); answers the new average. */
    private Object setRate() throws SQLException {
        requireBiz(arg("biz_id"));
        double value;
        try {
            value = Double.parseDouble(arg("rate"));
        } catch (NumberFormatException e) {
            throw new Refused("Unknown rating");
        }
        if (value < 0 || value > 5) {
            throw new Refused("Unknown rating");
        }
        update("DELETE FROM event WHERE type = 'rate' AND biz_id = ? AND device_id = ?", arg("biz_id"), device);
        update("INSERT INTO event (type, biz_id, device_id, ip, val) VALUES ('rate', ?, ?, ?, ?)", arg("biz_id"), device, ip, arg("rate"));
        return rate(arg("biz_id"));
    }

    private Object getStyle() throws SQLException {
        String last = arg("last_id");
        List<Map<String, Object>> out = rows("SELECT * FROM theme WHERE theme_id > ? ORDER BY theme_id", last.isEmpty() ? "0" : last);
        for (Map<String, Object> t : out) {
            t.put("recordID", t.remove("theme_id"));
        }
        return out;
    }

    private Object getPack() throws SQLException {
        List<Map<String, Object>> out = rows("SELECT pack_label, pack_label_color, pack_font, pack_menu_1, pack_about_text FROM pack WHERE pack_id = ?", arg("pack_id"));
        if (out.isEmpty()) {
            throw new Refused("Unknown pack");
        }
        return out;
    }

    private Object getPackApps() throws SQLException {
        return cards("b.biz_id IN (SELECT biz_id FROM pack_biz WHERE pack_id = ?)",
                "(SELECT position FROM pack_biz pb WHERE pb.biz_id = b.biz_id AND pb.pack_id = ?)", arg("pack_id"), arg("pack_id"));
    }

    private Object event(String type) throws SQLException {
        requireBiz(arg("biz_id"));
        update("INSERT INTO event (type, biz_id, device_id, ip) VALUES (?, ?, ?, ?)", type, arg("biz_id"), device, ip);
        return "ok";
    }

    private Object askForModule() throws SQLException {
        requireBiz(arg("biz_id"));
        update("INSERT INTO event (type, biz_id, device_id, ip, val, text) VALUES ('module_request', ?, ?, ?, ?, ?)",
                arg("biz_id"), device, ip, arg("mod_id"), arg("cust_name"));
        return "ok";
    }

    // ---------------------------------------------------------------- owners and created apps

    private Object checkUser() throws SQLException {
        String email = arg("email");
        String secret = arg("password");
        if (arg("type").equals("1")) {
            Map<String, Object> o = row("SELECT owner_id, password FROM owner WHERE LOWER(email) = LOWER(?)", email);
            if (o == null) {
                return "0";
            }
            return s(o.get("password")).equals(secret) ? s(o.get("owner_id")) : "-1";
        }
        String id = value("SELECT owner_id FROM owner WHERE (social_id <> '' AND social_id = ?) OR (social_email <> '' AND LOWER(social_email) = LOWER(?)) "
                + "ORDER BY owner_id LIMIT 1", secret, email);
        if (id == null) {
            return "0";
        }
        update("UPDATE owner SET social_token = ? WHERE owner_id = ?", arg("token"), id);
        return id;
    }

    private Object createApp() throws SQLException {
        Map<String, Object> out = new LinkedHashMap<String, Object>();
        out.put("responseCode", "0");
        Map<String, Object> sub = row("SELECT cat_id, parent_id FROM category WHERE cat_id = ? AND parent_id <> 0", num0(arg("subcategoryId")));
        if (sub == null) {
            return out;
        }
        String ownerId = arg("ownerId");
        if (arg("source").equals("register") || ownerId.isEmpty() || ownerId.equals("0")) {
            boolean social = arg("regType").equals("0");
            String email = social ? arg("facebookEmail") : arg("emailString");
            if (!social && value("SELECT owner_id FROM owner WHERE LOWER(email) = LOWER(?)", email) != null) {
                return out; // that e-mail address already has an account: sign in instead
            }
            ownerId = s(insert("INSERT INTO owner (email, password, social_id, social_email, social_token, reg_type) VALUES (?, ?, ?, ?, ?, ?)",
                    email, social ? "" : arg("passwordString"), arg("facebookId"), arg("facebookEmail"), arg("facebookToken"), social ? "0" : "1"));
        } else if (value("SELECT owner_id FROM owner WHERE owner_id = ?", ownerId) == null) {
            return out;
        }
        String name = arg("appName");
        if (name.isEmpty() && !arg("websiteUrl").isEmpty()) {
            name = arg("websiteUrl").replaceFirst("^[a-zA-Z]+://", "").replaceFirst("^www\\.", "").replaceFirst("[/:?#].*$", "");
        }
        if (name.isEmpty()) {
            name = "My app";
        }
        String bizId = value("SELECT COALESCE(MAX(biz_id), 100) + 1 FROM business");
        update("INSERT INTO business (biz_id, owner_id, biz_short_name, biz_icon, biz_logo, description, cat_id, sub_cat_id, biz_layout, "
                + "biz_mainmenu_view_type, biz_first_id, biz_menu_header, biz_email, website_url, page_id, admin_code, created) "
                + "VALUES (?, ?, ?, 'icon_new.png', 'logo_new.png', '', ?, ?, '1', 'Menu', '0', ?, ?, ?, ?, ?, LOCALTIMESTAMP)",
                bizId, ownerId, name, sub.get("parent_id"), sub.get("cat_id"), name, arg("emailString"), arg("websiteUrl"), arg("pageId"),
                String.valueOf(1000 + RANDOM.nextInt(9000)));
        List<Map<String, Object>> mods = rows("SELECT mod_id, biz_mod_name, ms_view_type, content_view_type FROM app_template ORDER BY position");
        update("INSERT INTO mod_struct (biz_id, ms_mod_id, ms_level_no, ms_view_type) VALUES (?, 0, 1, 'Menu')", bizId);
        for (int i = 0; i < mods.size(); i++) {
            Map<String, Object> m = mods.get(i);
            update("INSERT INTO biz_module (biz_id, mod_id, biz_mod_name, biz_mod_pic, position, nav_index) VALUES (?, ?, ?, ?, ?, '1')",
                    bizId, m.get("mod_id"), m.get("biz_mod_name"), "mod" + m.get("mod_id") + ".png", i + 1);
            update("INSERT INTO mod_struct (biz_id, ms_mod_id, ms_level_no, ms_view_type) VALUES (?, ?, 1, ?)", bizId, m.get("mod_id"), m.get("ms_view_type"));
            if (s(m.get("content_view_type")).isEmpty()) {
                continue;
            }
            // a module with content starts with one welcome row
            String view = s(m.get("content_view_type"));
            update("INSERT INTO mod_struct (biz_id, ms_mod_id, ms_level_no, ms_view_type) VALUES (?, ?, 2, ?)", bizId, m.get("mod_id"), view);
            long first = insert("INSERT INTO level_row (biz_id, ld_mod_id, ld_level_no, ld_parent, ld_header, ld_desc, ld_next_view_type, ms_view_type, post_time) "
                    + "VALUES (?, ?, 1, 0, ?, 'Your app is ready.', ?, ?, LOCALTIMESTAMP)", bizId, m.get("mod_id"), "Welcome to " + name, view, view);
            update("INSERT INTO level_row (biz_id, ld_mod_id, ld_level_no, ld_parent, ld_header, ld_desc, ld_big_info, post_time) "
                    + "VALUES (?, ?, 2, ?, ?, 'Your app is ready.', '<p>Your app is ready.</p>', LOCALTIMESTAMP)", bizId, m.get("mod_id"), first, "Welcome to " + name);
        }
        Map<String, Object> app = row("SELECT biz_id, biz_first_id, biz_mainmenu_view_type AS ms_view_type, biz_layout FROM business WHERE biz_id = ?", bizId);
        app.put("biz_num_mod", value("SELECT COUNT(*) FROM biz_module WHERE biz_id = ?", bizId));
        out.put("responseCode", "1");
        out.put("responseAppData", app);
        return out;
    }

    private Object forgotPassword() throws SQLException {
        String id = value("SELECT owner_id FROM owner WHERE email <> '' AND LOWER(email) = LOWER(?)", arg("email"));
        Map<String, Object> out = new LinkedHashMap<String, Object>();
        if (id == null) {
            out.put("responseMessage", "No account uses this e-mail address.");
        } else {
            update("UPDATE owner SET reset_token = ? WHERE owner_id = ?", Long.toHexString(RANDOM.nextLong()), id);
            out.put("responseMessage", "We sent you an e-mail to reset your password.");
        }
        return out;
    }

    private Object setAdminCodeLogin() throws SQLException {
        Map<String, Object> out = new LinkedHashMap<String, Object>();
        String id = value("SELECT owner_id FROM owner WHERE email <> '' AND LOWER(email) = LOWER(?) AND password <> '' AND password = ?",
                arg("email"), arg("password"));
        if (id == null) {
            out.put("response", "0");
            return out;
        }
        List<Object> apps = new ArrayList<Object>();
        for (Map<String, Object> b : rows("SELECT biz_id, biz_short_name, biz_first_id, biz_mainmenu_view_type, biz_layout, biz_icon FROM business "
                + "WHERE owner_id = ? ORDER BY biz_id", id)) {
            String bizId = s(b.get("biz_id"));
            Map<String, Object> a = new LinkedHashMap<String, Object>();
            a.put("biz_name", b.get("biz_short_name"));
            a.put("biz_id", bizId);
            a.put("biz_first_mod_id", b.get("biz_first_id"));
            a.put("biz_mod_count", value("SELECT COUNT(*) FROM biz_module WHERE biz_id = ?", bizId));
            a.put("current_view_type", firstViewType(bizId, s(b.get("biz_first_id")), s(b.get("biz_mainmenu_view_type"))));
            a.put("biz_layout", b.get("biz_layout"));
            a.put("biz_icon", b.get("biz_icon"));
            apps.add(a);
        }
        out.put("response", "1");
        out.put("data", apps);
        return out;
    }

    // ---------------------------------------------------------------- business app

    private Map<String, Object> requireBiz(String bizId) throws SQLException {
        Map<String, Object> b = row("SELECT * FROM business WHERE biz_id = ?", num0(bizId));
        if (b == null) {
            throw new Refused("Unknown business");
        }
        return b;
    }

    private Object getBiz() throws SQLException {
        Map<String, Object> b = requireBiz(arg("biz_id"));
        String bizId = s(b.get("biz_id"));
        Map<String, Object> o = new LinkedHashMap<String, Object>();
        for (String k : new String[]{"biz_id", "biz_short_name", "biz_icon", "biz_logo", "biz_email", "biz_office_tele", "biz_mobile_tele",
                "biz_layout", "biz_mainmenu_view_type", "biz_first_id", "biz_menu_header", "biz_lang_code", "biz_full_address", "ess_currency",
                "ess_tax", "payment_merchant_id", "payment_program_id", "payment_program_key"}) {
            o.put(k, b.get(k));
        }
        o.put("biz_num_mod", value("SELECT COUNT(*) FROM biz_module WHERE biz_id = ?", bizId));
        o.put("biz_category_id", b.get("cat_id"));
        o.put("biz_cal_def_employee", b.get("cal_def_employee"));
        o.put("biz_cal_def_meeting", b.get("cal_def_meeting"));
        Map<String, Object> theme = row("SELECT * FROM theme WHERE theme_id = ?", b.get("theme_id"));
        if (theme != null) {
            theme.put("biz_theme_id", theme.remove("theme_id"));
        }
        o.put("theme", theme);
        List<Object> mods = new ArrayList<Object>();
        for (Map<String, Object> m : rows("SELECT mod_id AS biz_mod_id, biz_mod_name, biz_mod_pic, position, visible, nav_index FROM biz_module "
                + "WHERE biz_id = ? ORDER BY position", bizId)) {
            m.put("struct", rows("SELECT ms_mod_id, ms_level_no, ms_view_type FROM mod_struct WHERE biz_id = ? AND ms_mod_id = ? ORDER BY ms_level_no",
                    bizId, m.get("biz_mod_id")));
            mods.add(m);
        }
        o.put("modules", mods);
        o.put("main_struct", rows("SELECT ms_mod_id, ms_level_no, ms_view_type FROM mod_struct WHERE biz_id = ? AND ms_mod_id = 0", bizId));
        o.put("fields", rows("SELECT f_id, f_type, f_req, f_label, f_db_name FROM reg_field WHERE biz_id = ? ORDER BY position", bizId));
        List<Object> eng = new ArrayList<Object>();
        for (Map<String, Object> e : rows("SELECT type, title, text, regular_title AS \"regularTitle\", regular_text AS \"regularText\", symbol, size, "
                + "entity_id AS \"entityId\", entity_type AS \"entityType\", regular_selector AS \"regularSelector\", "
                + "action_selector AS \"actionSeclector\", params FROM engagement WHERE biz_id = ? ORDER BY position", bizId)) {
            e.put("params", Json.list(s(e.get("params"))));
            eng.add(e);
        }
        o.put("engagement", eng);
        if (arg("full").equals("1")) {
            o.put("levels", levelRows("biz_id = ?", bizId));
        }
        List<Object> out = new ArrayList<Object>();
        out.add(o);
        return out;
    }

    private static final String LEVEL_SQL = "SELECT l.ld_row_id, l.ld_mod_id, l.ld_level_no, l.ld_parent, l.ld_header, l.ld_desc, l.ld_icon, "
            + "l.ld_big_info, l.ld_next_view_type AS \"ld_nextViewType\", (SELECT COUNT(*) FROM level_row c WHERE c.ld_parent = l.ld_row_id) "
            + "AS \"ld_childCount\", l.ld_type, l.ld_price, l.ld_old_price, l.ld_currency, l.attributes_count AS \"atributesCount\", l.md_photos, "
            + "l.md_albums, l.md_first_img, l.md_link FROM level_row l WHERE ";

    private List<Map<String, Object>> levelRows(String where, Object... args) throws SQLException {
        return rows(LEVEL_SQL + where + " ORDER BY l.ld_level_no, l.position, l.ld_row_id", args);
    }

    private Object getLevels() throws SQLException {
        String bizId = arg("biz_id");
        if (arg("categories").equals("1")) {
            return levelRows("l.biz_id = ? AND l.ld_mod_id = ? AND l.ld_type = 'category'", bizId, num0(arg("mod_id")));
        }
        StringBuilder where = new StringBuilder("l.biz_id = ? AND l.ld_mod_id = ? AND l.ld_level_no = ?");
        List<Object> args = new ArrayList<Object>();
        args.add(bizId);
        args.add(num0(arg("mod_id")));
        args.add(num0(arg("level_no").isEmpty() ? "1" : arg("level_no")));
        if (!arg("parent").equals("-1")) {
            where.append(" AND l.ld_parent = ?");
            args.add(num0(arg("parent")));
        }
        String q = arg("search").trim().toLowerCase(Locale.ROOT);
        if (!q.isEmpty()) {
            where.append(" AND (LOWER(l.ld_header) LIKE ? OR LOWER(l.ld_desc) LIKE ?)");
            args.add("%" + q + "%");
            args.add("%" + q + "%");
        }
        return levelRows(where.toString(), args.toArray());
    }

    private Object getShopDisplay() throws SQLException {
        String bizId = arg("biz_id");
        Map<String, Object> out = new LinkedHashMap<String, Object>();
        out.put("discounted", levelRows("l.biz_id = ? AND l.ld_mod_id = 9 AND l.ld_level_no = 2 AND l.ld_type = 'product' "
                + "AND l.ld_old_price <> l.ld_price", bizId));
        out.put("featured", levelRows("l.biz_id = ? AND l.ld_mod_id = 9 AND l.ld_level_no = 2 AND l.ld_type = 'product' AND l.featured = 1", bizId));
        return out;
    }

    private Object getNews() throws SQLException {
        String bizId = arg("biz_id");
        String last = arg("last_id");
        String oldest = arg("oldest_id");
        String sql = "SELECT l.ld_row_id AS \"recordID\", l.ld_header AS \"headLine\", FORMATDATETIME(l.post_time, 'yyyy-MM-dd HH:mm:ss') "
                + "AS \"postTime_date\", l.ld_icon AS body_icon, l.biz_id AS \"bizID\", l.ms_view_type FROM level_row l "
                + "WHERE l.biz_id = ? AND l.ld_mod_id = 3 AND l.ld_level_no = 1";
        List<Map<String, Object>> out;
        if (!last.isEmpty() && !last.equals("0")) {
            out = rows(sql + " AND l.ld_row_id > ? ORDER BY l.ld_row_id LIMIT 20", bizId, num0(last));
        } else if (!oldest.isEmpty() && !oldest.equals("0")) {
            out = rows(sql + " AND l.ld_row_id < ? ORDER BY l.ld_row_id DESC LIMIT 20", bizId, num0(oldest));
        } else {
            out = rows(sql + " ORDER BY l.ld_row_id DESC LIMIT 20", bizId);
        }
        for (Map<String, Object> n : out) {
            String icon = s(n.remove("body_icon"));
            n.put("bodyImage", icon.isEmpty() ? "transparent.png" : icon.substring(icon.lastIndexOf('/') + 1));
        }
        return out;
    }

    private Object getPush() throws SQLException {
        if (value("SELECT push_id FROM push WHERE push_id = ? AND biz_id = ?", num0(arg("push_id")), num0(arg("biz_id"))) == null) {
            throw new Refused("Unknown message");
        }
        update("UPDATE push SET opened = opened + 1 WHERE push_id = ?", num0(arg("push_id")));
        update("INSERT INTO event (type, biz_id, device_id, ip, val) VALUES ('push_open', ?, ?, ?, ?)", arg("biz_id"), device, ip, arg("push_id"));
        return "ok";
    }

    // ---------------------------------------------------------------- coupons and loyalty

    private Object getCoupons() throws SQLException {
        String bizId = arg("biz_id");
        StringBuilder sql = new StringBuilder("SELECT c.cou_id AS \"recordId\", c.biz_id AS \"bizId\", c.type, c.claims_count AS \"numberOfClaims\", "
                + "c.header, c.image AS \"couponImageName\", c.short_description AS \"shortDescription\", c.time_left AS \"timeLeft\", c.hours, "
                + "c.disclaimer, c.full_description AS fulldescription, c.terms_link AS \"termsLink\", c.end_date AS date, "
                + "b.biz_icon AS \"iconImageName\", b.biz_short_name AS \"bizShortName\", cat.cat_name AS \"categoryName\", c.price, c.vat, c.item_id, "
                + "c.item_type, COALESCE((SELECT MAX(cc.redeem_code) FROM coupon_claim cc WHERE cc.cou_id = c.cou_id AND cc.device_id = ?), '') "
                + "AS redeem_code, b.longi, b.lati, b.biz_office_tele AS phone, b.biz_sms AS sms, b.biz_email AS email "
                + "FROM coupon c JOIN business b ON b.biz_id = c.biz_id LEFT JOIN category cat ON cat.cat_id = b.cat_id "
                + "WHERE c.active = 1 AND c.end_date >= FORMATDATETIME(LOCALTIMESTAMP, 'yyyy-MM-dd')");
        List<Object> args = new ArrayList<Object>();
        args.add(device);
        if (!arg("coupon_id").isEmpty()) {
            sql.append(" AND c.cou_id = ?");
            args.add(num0(arg("coupon_id")));
        } else {
            if (!bizId.isEmpty() && !bizId.equals("0") && !bizId.equals("null")) {
                sql.append(" AND c.biz_id = ?");
                args.add(num0(bizId));
            }
            if (!arg("last_id").isEmpty()) {
                sql.append(" AND c.cou_id > ?");
                args.add(num0(arg("last_id")));
            }
            if (!arg("oldest_id").isEmpty()) {
                sql.append(" AND c.cou_id < ?");
                args.add(num0(arg("oldest_id")));
            }
        }
        sql.append(" ORDER BY c.cou_id DESC LIMIT 20");
        List<Map<String, Object>> out = rows(sql.toString(), args.toArray());
        for (Map<String, Object> c : out) {
            c.put("barcode", c.get("redeem_code"));
            c.put("longi", c.get("longi"));
        }
        return out;
    }

    private Object claimCoupon() throws SQLException {
        Map<String, Object> c = row("SELECT cou_id, biz_id, end_date, active, price FROM coupon WHERE cou_id = ? AND biz_id = ?",
                num0(arg("coupon_id")), num0(arg("biz_id")));
        if (c == null || !s(c.get("active")).equals("1")) {
            throw new Refused("This coupon does not exist.");
        }
        String code = arg("redeem_code");
        if (code.isEmpty()) {
            throw new Refused("No redeem code.");
        }
        if (value("SELECT redeem_code FROM coupon_claim WHERE redeem_code = ?", code) != null) {
            update("DELETE FROM coupon_claim WHERE redeem_code = ?", code);
            update("UPDATE coupon SET claims_count = GREATEST(claims_count - 1, 0) WHERE cou_id = ?", c.get("cou_id"));
            return "ok";
        }
        if (s(c.get("end_date")).compareTo(today()) < 0) {
            throw new Refused("This coupon has expired.");
        }
        // a coupon with a price is bought (set_customer_purchase), not claimed for less
        if (num(arg("amount")) < num(s(c.get("price")))) {
            throw new Refused("This coupon must be bought.");
        }
        update("INSERT INTO coupon_claim (redeem_code, cou_id, biz_id, device_id, amount, currency, items) VALUES (?, ?, ?, ?, ?, ?, ?)",
                code, c.get("cou_id"), c.get("biz_id"), device, arg("amount"), arg("currency"), arg("fields"));
        update("UPDATE coupon SET claims_count = claims_count + 1 WHERE cou_id = ?", c.get("cou_id"));
        return "ok";
    }

    private Object getIsRedeemed() throws SQLException {
        String d = value("SELECT redeem_date FROM coupon_claim WHERE redeem_code = ?", arg("redeem_code"));
        return d == null ? "" : d;
    }

    private static final String LOYALTY_SQL = "SELECT COALESCE(CAST(cc.customer_card_id AS VARCHAR), '') AS benefit_id, l.header, l.description, l.image, "
            + "l.program_type, l.stamp_type, l.stamp_number, l.reward_type, l.reward_number, l.card_id, l.valid_from, l.valid_to, "
            + "COALESCE(cc.customer_card_redeemed, '0') AS customer_card_redeemed, COALESCE(cc.customer_card_code, '') AS customer_card_code, "
            + "l.disclaimer, COALESCE(CAST(cc.customer_card_id AS VARCHAR), '') AS customer_card_id, "
            + "COALESCE(FORMATDATETIME(cc.benefit_date, 'yyyy-MM-dd HH:mm:ss'), '') AS benefit_date, COALESCE(cc.stamps, '0') AS stamps ";

    private Object getLoyalty() throws SQLException {
        return rows(LOYALTY_SQL + "FROM loyalty_card l LEFT JOIN customer_card cc ON cc.card_id = l.card_id AND cc.cust_id = ? "
                + "WHERE l.biz_id = ? ORDER BY l.card_id", device, num0(arg("biz_id")));
    }

    // ---------------------------------------------------------------- customers, chat, phone

    private static final String[] CUSTOMER_COLUMNS = {"cust_first_name", "cust_email", "cust_phone1", "cust_pic", "cust_country", "cust_state",
            "cust_send_email", "cust_ship_name", "cust_ship_address1", "cust_ship_address2", "cust_ship_city", "cust_ship_state",
            "cust_ship_country", "cust_ship_zip", "cust_ship_phone"};

    /** Creates the customer (biz, cust) if missing, then stores the given fields (unknown keys go to extra). Returns its serial. */
    private String saveCustomer(String bizId, String custId, Map<String, Object> fields) throws SQLException {
        String serial = value("SELECT serial FROM customer WHERE biz_id = ? AND cust_id = ?", bizId, custId);
        if (serial == null) {
            serial = s(insert("INSERT INTO customer (biz_id, cust_id) VALUES (?, ?)", bizId, custId));
        }
        Map<String, Object> extra = Json.map(value("SELECT extra FROM customer WHERE serial = ?", serial));
        for (Map.Entry<String, Object> f : fields.entrySet()) {
            String k = f.getKey();
            if (k.equals("type")) {
                continue;
            }
            String v = s(f.getValue());
            if (k.equals("country")) {
                k = "cust_country";
            }
            if (java.util.Arrays.asList(CUSTOMER_COLUMNS).contains(k)) {
                update("UPDATE customer SET " + k + " = ? WHERE serial = ?", v, serial);
            } else {
                extra.put(k, v);
            }
        }
        update("UPDATE customer SET extra = ? WHERE serial = ?", Json.write(extra), serial);
        return serial;
    }

    private Object setCustomer() throws SQLException {
        String bizId = s(requireBiz(arg("biz_id")).get("biz_id"));
        String custId = arg("cust_id").isEmpty() ? device : arg("cust_id");
        Map<String, Object> fields = Json.map(arg("fields"));
        if (!arg("picture").isEmpty()) {
            String file = "user_" + custId + ".png";
            Pages.upload("/cust_pic/" + bizId + "/" + file, java.util.Base64.getMimeDecoder().decode(arg("picture")));
            fields.put("cust_pic", file);
        }
        saveCustomer(bizId, custId, fields);
        return "ok";
    }

    private Object getCustomerNumber() throws SQLException {
        String bizId = s(requireBiz(arg("biz_id")).get("biz_id"));
        String custId = arg("cust_id").isEmpty() ? device : arg("cust_id");
        return String.valueOf(10000 + Integer.parseInt(saveCustomer(bizId, custId, Json.map(arg("fields")))));
    }

    private Object getCustomers() throws SQLException {
        String bizId = arg("biz_id");
        List<Map<String, Object>> list;
        String cols = "SELECT c.*, (SELECT COUNT(*) FROM chat_message m WHERE m.biz_id = c.biz_id AND m.cust_id = c.cust_id AND m.dir = '0' "
                + "AND m.is_read = 0) AS msg_new, COALESCE((SELECT FORMATDATETIME(MAX(m.time), 'yyyy-MM-dd HH:mm:ss') FROM chat_message m "
                + "WHERE m.biz_id = c.biz_id AND m.cust_id = c.cust_id), '') AS msg_time, COALESCE((SELECT m.text FROM chat_message m "
                + "WHERE m.biz_id = c.biz_id AND m.cust_id = c.cust_id ORDER BY m.chat_id DESC LIMIT 1), '') AS msg_text FROM customer c ";
        if (arg("mode").equals("1")) {
            list = rows(cols + "WHERE c.biz_id = ? AND (c.cust_id = ? OR (c.phone_verified = 1 AND c.cust_phone1 IN "
                    + "(SELECT v.phone FROM phone_verification v WHERE v.biz_id = c.biz_id AND v.device_id = ? AND v.verified = 1))) ORDER BY c.serial",
                    num0(bizId), device, device);
        } else {
            list = rows(cols + "WHERE c.biz_id = ? ORDER BY c.serial", num0(bizId));
            // guests who wrote in the chat without a customer row, named by their id
            list.addAll(rows("SELECT m.biz_id, m.cust_id, m.cust_id AS cust_first_name, '' AS cust_email, '' AS cust_pic, "
                    + "SUM(CASE WHEN m.dir = '0' AND m.is_read = 0 THEN 1 ELSE 0 END) AS msg_new, FORMATDATETIME(MAX(m.time), 'yyyy-MM-dd HH:mm:ss') AS msg_time, "
                    + "(SELECT l.text FROM chat_message l WHERE l.biz_id = m.biz_id AND l.cust_id = m.cust_id ORDER BY l.chat_id DESC LIMIT 1) AS msg_text "
                    + "FROM chat_message m WHERE m.biz_id = ? AND NOT EXISTS (SELECT 1 FROM customer c WHERE c.biz_id = m.biz_id AND c.cust_id = m.cust_id) "
                    + "GROUP BY m.biz_id, m.cust_id ORDER BY MIN(m.chat_id)", num0(bizId)));
        }
        for (Map<String, Object> c : list) {
            Map<String, Object> extra = Json.map(s(c.remove("extra")));
            for (Map.Entry<String, Object> e : extra.entrySet()) {
                if (!c.containsKey(e.getKey())) {
                    c.put(e.getKey(), e.getValue());
                }
            }
            c.remove("serial");
            c.remove("created");
            c.remove("phone_verified");
            c.put("cust_biz_id", c.remove("biz_id"));
        }
        return list;
    }

    private List<Map<String, Object>> chatMessages(String bizId, String custId, String afterId) throws SQLException {
        return rows("SELECT m.chat_id, m.biz_id, m.cust_id, m.dir, m.text, m.image_url, FORMATDATETIME(m.time, 'yyyy-MM-dd HH:mm:ss') AS time, "
                + "COALESCE((SELECT c.cust_pic FROM customer c WHERE c.biz_id = m.biz_id AND c.cust_id = m.cust_id), '') AS cust_pic, "
                + "CASE WHEN m.is_read = 0 THEN '1' ELSE '0' END AS is_new FROM chat_message m WHERE m.biz_id = ? AND m.cust_id = ? AND m.chat_id > ? "
                + "ORDER BY m.chat_id", num0(bizId), custId, num0(afterId));
    }

    private Object getChat() throws SQLException {
        String bizId = s(requireBiz(arg("biz_id")).get("biz_id"));
        String custId = arg("cust_id").isEmpty() ? device : arg("cust_id");
        boolean admin = arg("isadmin").equals("1");
        if (!arg("message").trim().isEmpty()) {
            update("INSERT INTO chat_message (biz_id, cust_id, dir, text, time) VALUES (?, ?, ?, ?, LOCALTIMESTAMP)", bizId, custId,
                    admin ? "1" : "0", arg("message"));
        }
        List<Map<String, Object>> msgs = chatMessages(bizId, custId, arg("last_chat_id"));
        // the reader has now seen what the other side wrote
        update("UPDATE chat_message SET is_read = 1 WHERE biz_id = ? AND cust_id = ? AND dir = ?", bizId, custId, admin ? "0" : "1");
        Map<String, Object> row = new LinkedHashMap<String, Object>();
        row.put("cust_id", custId);
        row.put("total_messages", value("SELECT COUNT(*) FROM chat_message WHERE biz_id = ? AND cust_id = ?", bizId, custId));
        row.put("chat_data", msgs);
        List<Object> out = new ArrayList<Object>();
        out.add(row);
        return out;
    }

    private Object validatePhoneNumber() throws SQLException {
        requireBiz(arg("biz_id"));
        String phone = phoneDigits(arg("phone"));
        if (!phone.matches("\\+?[0-9]{6,15}")) {
            throw new Refused("Invalid phone number.");
        }
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        update("INSERT INTO phone_verification (biz_id, device_id, phone, code) VALUES (?, ?, ?, ?)", arg("biz_id"), device, phone, code);
        lastPhoneCode = code;
        // The code is only stored, kept in lastPhoneCode and printed to the console; no SMS
        // reaches the phone, as it would in a real phone verification.
        System.out.println("stub server: SMS code for " + phone + " is " + code);
        return "ok";
    }

    /** The number as digits (and its leading "+"), when it is written with digits, spaces, brackets and dashes only. */
    private static String phoneDigits(String phone) {
        String t = phone.trim();
        return t.matches("\\+?[0-9 ()\\-]+") ? (t.startsWith("+") ? "+" : "") + t.replaceAll("[^0-9]", "") : t;
    }

    private Object validatePhoneCode() throws SQLException {
        Map<String, Object> v = row("SELECT id, phone, code FROM phone_verification WHERE biz_id = ? AND device_id = ? AND verified = 0 "
                + "ORDER BY id DESC LIMIT 1", num0(arg("biz_id")), device);
        if (v == null || !s(v.get("code")).equals(arg("code").trim())) {
            return "0";
        }
        update("UPDATE phone_verification SET verified = 1 WHERE id = ?", v.get("id"));
        Map<String, Object> f = new LinkedHashMap<String, Object>();
        f.put("cust_phone1", v.get("phone"));
        String serial = saveCustomer(arg("biz_id"), device, f);
        update("UPDATE customer SET phone_verified = 1 WHERE serial = ?", serial);
        return "1";
    }

    private Object setAdminCode() throws SQLException {
        Map<String, Object> b = requireBiz(arg("biz_id"));
        String code = arg("code").trim();
        String user = arg("user").isEmpty() ? device : arg("user");
        if (code.isEmpty()) {
            update("DELETE FROM biz_admin WHERE biz_id = ? AND device_id = ?", b.get("biz_id"), user);
            return "1";
        }
        if (!code.equals(s(b.get("admin_code")))) {
            return "0";
        }
        update("MERGE INTO biz_admin (biz_id, device_id) KEY (biz_id, device_id) VALUES (?, ?)", b.get("biz_id"), user);
        return "1";
    }

    private Object gsmReg(boolean on) throws SQLException {
        String token = arg("token");
        if (token.isEmpty()) {
            throw new Refused("No token.");
        }
        update("MERGE INTO device (push_token, device_id, active, updated) KEY (push_token) VALUES (?, ?, ?, LOCALTIMESTAMP)",
                token, arg("user").isEmpty() ? device : arg("user"), on ? 1 : 0);
        return "ok";
    }

    // ---------------------------------------------------------------- meetings

    private static final String MEETING_SQL = "SELECT m.meet_id, m.emp_id AS meet_emp_id, e.name AS meet_emp_name, m.meet_type_id, "
            + "t.name AS meet_type_name, m.start_ts AS meet_start_timestamp, m.end_ts AS meet_end_timestamp, m.cust_name AS meet_cust_name, "
            + "e.pic AS meet_emp_pic FROM meeting m JOIN employee e ON e.emp_id = m.emp_id JOIN meet_type t ON t.meet_type_id = m.meet_type_id ";

    private List<Map<String, Object>> custMeetings(String bizId, List<String> custIds) throws SQLException {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (String cust : custIds) {
            out.addAll(rows(MEETING_SQL + "WHERE m.biz_id = ? AND m.cust_id = ? AND m.end_ts >= ? AND m.status = 'booked' ORDER BY m.start_ts",
                    num0(bizId), cust, now()));
        }
        return out;
    }

    private Object getCustMeetings() throws SQLException {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        List<String> ids = new ArrayList<String>();
        ids.add(arg("cust_id").isEmpty() ? device : arg("cust_id"));
        for (Map<String, Object> m : custMeetings(arg("biz_id"), ids)) {
            out.add(map("event_data", m));
        }
        return out;
    }

    private Object getEmployees() throws SQLException {
        String type = arg("meet_type_id");
        if (type.isEmpty() || type.equals("-1")) {
            return rows("SELECT emp_id AS \"_id\", name AS \"_value\", pic AS \"_pic\" FROM employee WHERE biz_id = ? ORDER BY emp_id", num0(arg("biz_id")));
        }
        return rows("SELECT e.emp_id AS \"_id\", e.name AS \"_value\", e.pic AS \"_pic\" FROM employee e JOIN employee_meet_type x ON x.emp_id = e.emp_id "
                + "WHERE e.biz_id = ? AND x.meet_type_id = ? ORDER BY e.emp_id", num0(arg("biz_id")), num0(type));
    }

    private Object getMeetTypes() throws SQLException {
        String emp = arg("employee_id");
        if (emp.isEmpty() || emp.equals("-1")) {
            return rows("SELECT meet_type_id AS \"_id\", name AS \"_value\" FROM meet_type WHERE biz_id = ? ORDER BY meet_type_id", num0(arg("biz_id")));
        }
        return rows("SELECT t.meet_type_id AS \"_id\", t.name AS \"_value\" FROM meet_type t JOIN employee_meet_type x ON x.meet_type_id = t.meet_type_id "
                + "WHERE t.biz_id = ? AND x.emp_id = ? ORDER BY t.meet_type_id", num0(arg("biz_id")), num0(emp));
    }

    /** Free slots on the given day (none = today, UTC): work hours cut by the meeting length, less booked and past ones. */
    private Object getMeetingsList() throws SQLException {
        String bizId = arg("biz_id");
        String emp = arg("employee_id");
        String type = arg("meet_type_id");
        long day = (long) num(arg("date"));
        if (day > 100000000000L) {
            day /= 1000;
        }
        // the app sends the device's local midnight; the UTC day holding its noon is the day meant
        long dayStart = day <= 0 ? (now() / 86400) * 86400 : ((day + 43200) / 86400) * 86400;
        StringBuilder sql = new StringBuilder("SELECT e.emp_id, e.name, e.pic, e.work_from, e.work_to, t.meet_type_id, t.name AS type_name, "
                + "t.duration_minutes FROM employee e JOIN employee_meet_type x ON x.emp_id = e.emp_id JOIN meet_type t ON t.meet_type_id = x.meet_type_id "
                + "WHERE e.biz_id = ?");
        List<Object> args = new ArrayList<Object>();
        args.add(num0(bizId));
        if (!emp.isEmpty() && !emp.equals("-1")) {
            sql.append(" AND e.emp_id = ?");
            args.add(num0(emp));
        }
        if (!type.isEmpty() && !type.equals("-1")) {
            sql.append(" AND t.meet_type_id = ?");
            args.add(num0(type));
        }
        sql.append(" ORDER BY e.emp_id, t.meet_type_id");
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        long now = now();
        for (Map<String, Object> r : rows(sql.toString(), args.toArray())) {
            long len = Long.parseLong(s(r.get("duration_minutes"))) * 60;
            long to = dayStart + Long.parseLong(s(r.get("work_to"))) * 60;
            for (long start = dayStart + Long.parseLong(s(r.get("work_from"))) * 60; start + len <= to && out.size() < 100; start += len) {
                if (start < now || slotTaken(s(r.get("emp_id")), start, start + len)) {
                    continue;
                }
                Map<String, Object> slot = new LinkedHashMap<String, Object>();
                slot.put("meet_emp_id", r.get("emp_id"));
                slot.put("meet_emp_name", r.get("name"));
                slot.put("meet_emp_pic", r.get("pic"));
                slot.put("meet_type_id", r.get("meet_type_id"));
                slot.put("meet_type_name", r.get("type_name"));
                slot.put("meet_start_timestamp", String.valueOf(start));
                slot.put("meet_end_timestamp", String.valueOf(start + len));
                out.add(slot);
            }
        }
        return out;
    }

    private boolean slotTaken(String empId, long start, long end) throws SQLException {
        return value("SELECT meet_id FROM meeting WHERE emp_id = ? AND status = 'booked' AND start_ts < ? AND end_ts > ? LIMIT 1", num0(empId), end, start) != null;
    }

    private Object setMeeting() throws SQLException {
        String bizId = s(requireBiz(arg("biz_id")).get("biz_id"));
        long start = (long) num(arg("start"));
        long end = (long) num(arg("end"));
        String emp = value("SELECT emp_id FROM employee WHERE emp_id = ? AND biz_id = ?", num0(arg("employee_id")), bizId);
        String type = value("SELECT meet_type_id FROM meet_type WHERE meet_type_id = ? AND biz_id = ?", num0(arg("meet_type_id")), bizId);
        if (emp == null || type == null || end <= start) {
            throw new Refused("No such appointment.", "85");
        }
        Map<String, Object> hours = row("SELECT work_from, work_to FROM employee WHERE emp_id = ?", emp);
        long from = start % 86400 / 60;
        if (from < Long.parseLong(s(hours.get("work_from"))) || from + (end - start) / 60 > Long.parseLong(s(hours.get("work_to")))
                || start < now() || slotTaken(emp, start, end)) {
            throw new Refused("This time is no longer free.", "85");
        }
        String custId = arg("cust_id").isEmpty() ? device : arg("cust_id");
        String name = value("SELECT cust_first_name FROM customer WHERE biz_id = ? AND cust_id = ?", bizId, custId);
        long id = insert("INSERT INTO meeting (biz_id, emp_id, meet_type_id, start_ts, end_ts, cust_id, cust_name, request) VALUES (?, ?, ?, ?, ?, ?, ?, ?)",
                bizId, emp, type, start, end, custId, name == null ? "" : name, arg("request"));
        Map<String, Object> out = new LinkedHashMap<String, Object>();
        out.put("code", "0");
        out.put("meeting_id", String.valueOf(id));
        return out;
    }

    // ---------------------------------------------------------------- shop

    private Object getShipping() throws SQLException {
        String country = s(Json.map(arg("fields")).get("shipCountry"));
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> m : rows("SELECT id, name, price, time, countries FROM shipping_method WHERE biz_id = ? ORDER BY id", num0(arg("biz_id")))) {
            String countries = s(m.remove("countries"));
            if (countries.isEmpty() || java.util.Arrays.asList(countries.split(",")).contains(country)) {
                out.add(m);
            }
        }
        return out;
    }

    private Object setCustomerPurchase() throws SQLException {
        String bizId = s(requireBiz(arg("biz_id")).get("biz_id"));
        Map<String, Object> f = Json.map(arg("fields"));
        String custId = arg("cust_id").isEmpty() ? device : arg("cust_id");
        Object itemsField = f.get("items");
        List<Object> items = itemsField instanceof List ? (List<Object>) itemsField : Json.list(s(itemsField));
        long ord = insert("INSERT INTO orders (biz_id, cust_id, ord_date, sub_total, vat, shipping_price, total, currency, payment_method_type, "
                + "payment_last_digits, payment_token, payment_capture, payment_reference, ship_name, ship_address1, ship_address2, ship_city, "
                + "ship_state, ship_country, ship_zip, ship_phone, ship_method_id, locale_country) "
                + "VALUES (?, ?, LOCALTIMESTAMP, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                bizId, custId, s(f.get("subTotal")), s(f.get("tax")), s(f.get("shipMethodPrice")), s(f.get("amount")), s(f.get("currency")),
                s(f.get("paymentMethodType")), s(f.get("paymentMethodLastDigits")), s(f.get("paymentMethodToken")), s(f.get("captureCode")),
                s(f.get("processorReferenceId")), s(f.get("shipName")), s(f.get("shipLine1")), s(f.get("shipLine2")), s(f.get("shipCity")),
                s(f.get("shipState")), s(f.get("shipCountry")), s(f.get("shipZip")), s(f.get("shipPhone")), s(f.get("shipMethodId")),
                arg("locale_country"));
        update("UPDATE orders SET ord_long_id = ? WHERE ord_id = ?", bizId + "-" + ord, ord);
        for (Object o : items) {
            if (!(o instanceof Map)) {
                continue;
            }
            Map<?, ?> it = (Map<?, ?>) o;
            String icon = value("SELECT ld_icon FROM level_row WHERE ld_row_id = ? AND biz_id = ?", num0(s(it.get("recordId"))), bizId);
            update("INSERT INTO order_item (ord_id, tri_name, tri_variation_values, tri_quantity, tri_price, md_icon, item_id, item_type, redeem_code, sku) "
                    + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", ord, s(it.get("name")), s(it.get("variationValues")), s(it.get("quantity")),
                    s(it.get("price")), icon == null ? "" : icon, s(it.get("item_id")), s(it.get("item_type")), s(it.get("redeemCode")),
                    s(it.get("productSKU")));
            String redeem = s(it.get("redeemCode"));
            String couponId = s(it.get("item_id"));
            if (!redeem.isEmpty() && value("SELECT cou_id FROM coupon WHERE cou_id = ? AND biz_id = ?", num0(couponId), bizId) != null
                    && value("SELECT redeem_code FROM coupon_claim WHERE redeem_code = ?", redeem) == null) {
                update("INSERT INTO coupon_claim (redeem_code, cou_id, biz_id, device_id, amount, currency, items) VALUES (?, ?, ?, ?, ?, ?, ?)",
                        redeem, num0(couponId), bizId, device, s(it.get("totalPrice")), s(f.get("currency")), Json.write(it));
                update("UPDATE coupon SET claims_count = claims_count + 1 WHERE cou_id = ?", num0(couponId));
            }
        }
        return String.valueOf(ord);
    }

    private List<Map<String, Object>> orders(String bizId, List<String> custIds) throws SQLException {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (String cust : custIds) {
            for (Map<String, Object> o : rows("SELECT ord_id AS \"orderID\", ord_long_id AS \"orderLongID\", FORMATDATETIME(ord_date, 'yyyy-MM-dd HH:mm:ss') "
                    + "AS \"orderDate\", sub_total AS \"subTotal\", vat, shipping_price AS \"sippingPrice\", total, currency, status_name AS \"orderStatusName\", "
                    + "payment_method_type AS \"paymentMethodType\", ship_name AS \"shipName\", ship_address1 AS \"shipAddress1\", ship_address2 AS \"shipAddress2\", "
                    + "ship_city AS \"shipCity\", ship_state AS \"shipState\", ship_country AS \"shipCountry\", ship_zip AS \"shipZip\", ship_phone AS \"shipPhone\" "
                    + "FROM orders WHERE biz_id = ? AND cust_id = ? ORDER BY ord_id DESC", num0(bizId), cust)) {
                o.put("products", rows("SELECT tri_name, tri_variation_values, tri_quantity, tri_price, md_icon FROM order_item WHERE ord_id = ?", o.get("orderID")));
                out.add(o);
            }
        }
        return out;
    }

    // ---------------------------------------------------------------- personal zone

    private Object getPersonalZone() throws SQLException {
        String bizId = s(requireBiz(arg("biz_id")).get("biz_id"));
        List<String> custs = new ArrayList<String>();
        custs.add(device);
        String phone = phoneDigits(arg("valid_phone"));
        if (!phone.isEmpty()) {
            for (Map<String, Object> c : rows("SELECT cust_id FROM customer WHERE biz_id = ? AND phone_verified = 1 AND cust_phone1 = ? AND cust_id <> ?",
                    bizId, phone, device)) {
                custs.add(s(c.get("cust_id")));
            }
        }
        Map<String, Object> out = new LinkedHashMap<String, Object>();
        StringBuilder target = new StringBuilder();
        for (int i = 0; i < custs.size(); i++) {
            target.append(i == 0 ? "?" : ", ?");
        }
        List<Object> pushArgs = new ArrayList<Object>();
        pushArgs.add(bizId);
        pushArgs.add(num0(arg("last_push_id")));
        pushArgs.addAll(custs);
        List<Map<String, Object>> push = rows("SELECT push_id, biz_id, header, message, content_html, '' AS open_time, "
                + "FORMATDATETIME(send_time, 'yyyy-MM-dd HH:mm:ss') AS send_time, in_server FROM push WHERE biz_id = ? AND push_id > ? "
                + "AND (target_cust_id = '' OR target_cust_id IN (" + target + ")) ORDER BY push_id DESC", pushArgs.toArray());
        out.put("push", push.isEmpty() ? "" : map("featured", push));
        if (arg("section").equals("push")) {
            return out;
        }
        List<Map<String, Object>> benefits = new ArrayList<Map<String, Object>>();
        List<Map<String, Object>> chats = new ArrayList<Map<String, Object>>();
        List<Map<String, Object>> coupons = new ArrayList<Map<String, Object>>();
        for (String cust : custs) {
            for (Map<String, Object> b : rows(LOYALTY_SQL + "FROM customer_card cc JOIN loyalty_card l ON l.card_id = cc.card_id WHERE cc.biz_id = ? "
                    + "AND cc.cust_id = ? ORDER BY cc.customer_card_id", bizId, cust)) {
                b.put("type", "loyalty");
                benefits.add(b);
            }
            List<Map<String, Object>> msgs = chatMessages(bizId, cust, arg("last_chat_id"));
            if (!msgs.isEmpty()) {
                chats.add(map("chat_data", msgs));
            }
            coupons.addAll(rows("SELECT cou_id AS \"recordID\", redeem_code, COALESCE(CAST(redeem_date AS VARCHAR), '') AS redeem_date FROM coupon_claim "
                    + "WHERE biz_id = ? AND device_id = ? ORDER BY claim_time", bizId, cust));
        }
        out.put("benefits", benefits.isEmpty() ? "" : benefits);
        out.put("messages", chats.isEmpty() ? "" : map("rows", chats));
        List<Map<String, Object>> meetings = custMeetings(bizId, custs);
        out.put("meetings", meetings.isEmpty() ? "0" : map("featured", meetings));
        if (coupons.isEmpty()) {
            coupons.add(map("recordID", "0"));
        }
        out.put("coupons", coupons);
        List<Map<String, Object>> orders = orders(bizId, custs);
        out.put("orders", orders.isEmpty() ? "" : orders);
        return out;
    }

    // ---------------------------------------------------------------- store access

    private String arg(String name) {
        String v = p.get(name);
        return v == null ? "" : v;
    }

    private static Map<String, Object> map(String k, Object v) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put(k, v);
        return m;
    }

    private static List<Map<String, Object>> limit(List<Map<String, Object>> l, int n) {
        return l.size() > n ? new ArrayList<Map<String, Object>>(l.subList(0, n)) : l;
    }

    private static String s(Object o) {
        return o == null ? "" : String.valueOf(o);
    }

    private static double num(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** An id argument as a number (anything else matches no row). */
    private static long num0(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (RuntimeException e) {
            return -999999;
        }
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static String today() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date());
    }

    private static PreparedStatement prepare(String sql, Object[] args, boolean keys) throws SQLException {
        Connection db = StubServer.db();
        PreparedStatement st = keys ? db.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS) : db.prepareStatement(sql);
        for (int i = 0; i < args.length; i++) {
            st.setObject(i + 1, args[i]);
        }
        return st;
    }

    static List<Map<String, Object>> rows(String sql, Object... args) throws SQLException {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        try (PreparedStatement st = prepare(sql, args, false); ResultSet rs = st.executeQuery()) {
            ResultSetMetaData md = rs.getMetaData();
            while (rs.next()) {
                Map<String, Object> row = new LinkedHashMap<String, Object>();
                for (int i = 1; i <= md.getColumnCount(); i++) {
                    String label = md.getColumnLabel(i);
                    if (label.equals(label.toUpperCase(Locale.ROOT))) {
                        label = label.toLowerCase(Locale.ROOT);
                    }
                    Object v = rs.getObject(i);
                    if (v instanceof Timestamp) {
                        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                        v = f.format((Timestamp) v);
                    } else if (v instanceof java.time.LocalDateTime) {
                        v = String.valueOf(v).replace('T', ' ');
                        if (((String) v).length() > 19) {
                            v = ((String) v).substring(0, 19);
                        }
                    }
                    row.put(label, v == null ? "" : String.valueOf(v));
                }
                out.add(row);
            }
        }
        return out;
    }

    static Map<String, Object> row(String sql, Object... args) throws SQLException {
        List<Map<String, Object>> r = rows(sql, args);
        return r.isEmpty() ? null : r.get(0);
    }

    /** The first column of the first row, or null when there is no row (or its value is NULL). */
    static String value(String sql, Object... args) throws SQLException {
        try (PreparedStatement st = prepare(sql, args, false); ResultSet rs = st.executeQuery()) {
            if (!rs.next()) {
                return null;
            }
            Object v = rs.getObject(1);
            return v == null ? null : String.valueOf(v);
        }
    }

    static int update(String sql, Object... args) throws SQLException {
        try (PreparedStatement st = prepare(sql, args, false)) {
            return st.executeUpdate();
        }
    }

    static long insert(String sql, Object... args) throws SQLException {
        try (PreparedStatement st = prepare(sql, args, true)) {
            st.executeUpdate();
            try (ResultSet k = st.getGeneratedKeys()) {
                k.next();
                return k.getLong(1);
            }
        }
    }
}
