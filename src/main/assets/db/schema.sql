-- The local database: every table the app reads or writes. dbUtils runs this file when it
-- creates the database; dbUpdate compares it with an existing database and adds what is missing.
-- One statement per line group, each ending with ';' at the end of a line.

CREATE TABLE tbl_settings (
	USR_COUNTRY_ID INTEGER,
	USR_STATE_ID INTEGER,
	USR_DEFAULT_LNG INTEGER,
	USR_DISTANCE_TYPE TEXT,
	USR_DISTANCE INTEGER,
	USR_CC TEXT,
	USR_PAYMENT_TYPE TEXT
);

CREATE TABLE tbl_languges (
	LNG_ID INTEGER PRIMARY KEY,
	LNG_NAME TEXT,
	LNG_PREFIX TEXT,
	LNG_DIRECT TEXT
);

CREATE TABLE tbl_labels (
	id INTEGER NOT NULL,
	type INTEGER NOT NULL,
	label_eng TEXT,
	PRIMARY KEY (id, type)
);

CREATE TABLE tbl_category (
	cat_id INTEGER PRIMARY KEY,
	cat_name_eng TEXT
);

CREATE TABLE Country (
	country_id INTEGER PRIMARY KEY,
	country_name TEXT
);

CREATE TABLE state (
	state_id INTEGER PRIMARY KEY,
	state_name TEXT
);

CREATE TABLE tbl_favorites (
	biz_id INTEGER PRIMARY KEY,
	biz_short_name TEXT,
	biz_icon TEXT,
	biz_first_id TEXT,
	biz_num_mod TEXT,
	biz_layout TEXT,
	biz_category_id INTEGER,
	biz_mainmenu_view_type TEXT,
	biz_data TEXT
);

CREATE TABLE tbl_biz_module (
	bm_biz_id INTEGER,
	bm_biz_mod_mod_id INTEGER,
	bm_biz_mod_mod_name TEXT,
	bm_biz_mod_pic TEXT,
	bm_position INTEGER,
	bm_visible TEXT,
	bm_nav_index TEXT
);

CREATE TABLE tbl_mod_struct (
	ms_biz_id INTEGER,
	ms_mod_id INTEGER,
	ms_level_no INTEGER,
	ms_view_type TEXT
);

CREATE TABLE tbl_Biz_Admin (
	ba_biz_id INTEGER PRIMARY KEY,
	ba_code TEXT
);

CREATE TABLE tbl_Customers (
	cust_id TEXT NOT NULL,
	cust_biz_id INTEGER NOT NULL,
	cust_send_email INTEGER,
	cust_first_name TEXT,
	cust_email TEXT,
	cust_phone1 TEXT,
	cust_pic TEXT,
	cust_country INTEGER,
	cust_state INTEGER,
	cust_ship_name TEXT,
	cust_ship_address1 TEXT,
	cust_ship_address2 TEXT,
	cust_ship_city TEXT,
	cust_ship_zip TEXT,
	cust_ship_phone TEXT,
	cust_ship_country TEXT,
	cust_ship_state TEXT,
	cust_gender TEXT,
	cust_birthday TEXT,
	PRIMARY KEY (cust_id, cust_biz_id)
);

CREATE TABLE tbl_coupons (
	cou_id TEXT,
	cou_biz_id INTEGER,
	cou_type TEXT,
	cou_laimed TEXT,
	cou_header TEXT,
	cou_image TEXT,
	cou_description TEXT,
	cou_timeLeft TEXT,
	cou_hours TEXT,
	cou_disclaimer TEXT,
	cou_fulldescription TEXT,
	cou_terms TEXT,
	cou_bizIcon TEXT,
	cou_cat_name TEXT,
	cou_long TEXT,
	cou_lati TEXT,
	cou_call TEXT,
	cou_sms TEXT,
	cou_email TEXT,
	cou_bizShortName TEXT,
	cou_enddate TEXT,
	price REAL,
	vat REAL,
	item_id INTEGER,
	redeem_code TEXT,
	redeem_date TEXT
);

CREATE TABLE tbl_cart (
	cart_id INTEGER PRIMARY KEY AUTOINCREMENT,
	cart_biz_id INTEGER,
	cart_order_id INTEGER DEFAULT 0,
	cart_quantity INTEGER,
	cart_item_type TEXT,
	cart_productImage TEXT,
	cart_header TEXT,
	cart_variationValues TEXT,
	cart_price TEXT,
	cart_old_price TEXT,
	cart_currency TEXT,
	cart_toShip TEXT,
	cart_recordId TEXT,
	cart_cuponType TEXT,
	cart_cuponClaimed TEXT,
	cart_productDescription TEXT,
	cart_timeLeft TEXT,
	cart_hours TEXT,
	cart_disclaimer TEXT,
	cart_full_description TEXT,
	cart_terms TEXT,
	cart_enddate TEXT,
	cart_item_id TEXT,
	cart_redeemCode TEXT
);

CREATE TABLE tbl_orders (
	ord_id INTEGER PRIMARY KEY AUTOINCREMENT,
	ord_biz_id INTEGER,
	ord_server_id INTEGER,
	ord_date TEXT,
	ord_sub_total TEXT,
	ord_vat TEXT,
	ord_total TEXT,
	ord_status TEXT,
	ord_status_date TEXT,
	ord_paymentMethodType TEXT,
	ord_paymentMethodLast4Digits TEXT,
	ord_paymentStatus TEXT,
	ord_sip_name TEXT,
	ord_sip_country TEXT,
	ord_sip_state TEXT,
	ord_sip_city TEXT,
	ord_sip_address1 TEXT,
	ord_sip_address2 TEXT,
	ord_sip_zip TEXT,
	ord_sip_phone TEXT,
	ord_SippingPrice TEXT,
	ord_ShippingTypeID TEXT,
	ord_ShippingTypeName TEXT,
	ord_ShippingTypeDays TEXT
);

CREATE TABLE tbl_events (
	meet_id INTEGER PRIMARY KEY,
	meet_biz_id INTEGER,
	meet_emp_id TEXT,
	meet_emp_name TEXT,
	meet_type_id TEXT,
	meet_type_name TEXT,
	meet_start_timestamp TEXT,
	meet_end_timestamp TEXT,
	meet_cust_name TEXT,
	meet_emp_pic TEXT
);

-- the stored copy of a saved business: its level rows (BizInfo)
CREATE TABLE tbl_levels (
	lev_biz_id INTEGER,
	ld_row_id TEXT,
	ld_mod_id TEXT,
	ld_level_no TEXT,
	ld_parent TEXT,
	ld_header TEXT,
	ld_desc TEXT,
	ld_icon TEXT,
	ld_big_info TEXT,
	ld_nextViewType TEXT,
	ld_childCount TEXT,
	ld_type TEXT,
	ld_price TEXT,
	ld_old_price TEXT,
	ld_currency TEXT,
	atributesCount TEXT,
	md_photos TEXT,
	md_albums TEXT,
	md_first_img TEXT,
	md_link TEXT
);

-- chat messages of this device's customer per business (BizInfo)
CREATE TABLE tbl_chat (
	chat_id INTEGER NOT NULL,
	chat_biz_id INTEGER NOT NULL,
	chat_cust_id TEXT,
	chat_dir TEXT,
	chat_text TEXT,
	chat_image_url TEXT,
	chat_time TEXT,
	chat_cust_pic TEXT,
	chat_new TEXT,
	PRIMARY KEY (chat_biz_id, chat_id)
);

-- push messages received per business (BizInfo)
CREATE TABLE tbl_push (
	push_id INTEGER NOT NULL,
	push_biz_id INTEGER NOT NULL,
	push_header TEXT,
	push_message TEXT,
	push_content_html TEXT,
	push_open_time TEXT,
	push_send_time TEXT,
	push_in_server TEXT,
	PRIMARY KEY (push_biz_id, push_id)
);

-- the customer's benefits (loyalty cards and others) per business (BizInfo)
CREATE TABLE tbl_benefits (
	ben_biz_id INTEGER,
	ben_type TEXT,
	benefit_id TEXT,
	header TEXT,
	description TEXT,
	image TEXT,
	program_type TEXT,
	stamp_type TEXT,
	stamp_number TEXT,
	reward_type TEXT,
	reward_number TEXT,
	card_id TEXT,
	valid_from TEXT,
	valid_to TEXT,
	customer_card_redeemed TEXT,
	customer_card_code TEXT,
	disclaimer TEXT,
	customer_card_id TEXT,
	benefit_date TEXT,
	stamps TEXT
);
