-- Schema of the replacement server's store (stubs/server, H2). Runs first; every other *.sql file of this
-- folder runs after it in name order and may add rows (or tables) for its own jobs.
-- Column names are the wire names of the API where one exists.

CREATE TABLE owner (owner_id INT AUTO_INCREMENT PRIMARY KEY, email VARCHAR(200) DEFAULT '', password VARCHAR(200) DEFAULT '',
  social_id VARCHAR(100) DEFAULT '', social_email VARCHAR(200) DEFAULT '', social_token VARCHAR(500) DEFAULT '',
  reg_type VARCHAR(5) DEFAULT '1', reset_token VARCHAR(100) DEFAULT '', created TIMESTAMP DEFAULT CURRENT_TIMESTAMP);

CREATE TABLE theme (theme_id INT PRIMARY KEY, biz_theme_name VARCHAR(100), biz_theme_transparent VARCHAR(10) DEFAULT '0',
  biz_theme_font VARCHAR(100) DEFAULT 'avantgargotitctregular.ttf', biz_theme_font_color VARCHAR(10) DEFAULT '#222222',
  biz_theme_head_color VARCHAR(10) DEFAULT '#FFFFFF', biz_theme_feel VARCHAR(20) DEFAULT 'light', biz_theme_bckg_type VARCHAR(20) DEFAULT 'color',
  biz_theme_tabbar_type VARCHAR(20) DEFAULT '1', biz_theme_shade_type VARCHAR(20) DEFAULT '0', biz_theme_navbar_type VARCHAR(20) DEFAULT '1',
  biz_theme_sidebar_type VARCHAR(20) DEFAULT '1', biz_theme_magic_type VARCHAR(20) DEFAULT '0', biz_theme_shadow_alpha VARCHAR(10) DEFAULT '0.5',
  biz_theme_icon_type VARCHAR(20) DEFAULT '1', biz_theme_color1 VARCHAR(10), biz_theme_color2 VARCHAR(10), biz_theme_color3 VARCHAR(10),
  biz_theme_color4 VARCHAR(10), biz_theme_color5 VARCHAR(10), biz_theme_color6 VARCHAR(10), biz_theme_color7 VARCHAR(10));

-- parent_id 0 = top category; sub-categories name their top category
CREATE TABLE category (cat_id INT PRIMARY KEY, parent_id INT DEFAULT 0, cat_name VARCHAR(200), cat_background VARCHAR(200) DEFAULT '',
  position INT DEFAULT 0);

CREATE TABLE business (biz_id INT PRIMARY KEY, owner_id INT DEFAULT 0, biz_short_name VARCHAR(200), biz_icon VARCHAR(200) DEFAULT '',
  biz_logo VARCHAR(200) DEFAULT '', description VARCHAR(4000) DEFAULT '', cat_id INT DEFAULT 0, sub_cat_id INT DEFAULT 0,
  biz_layout VARCHAR(5) DEFAULT '1', biz_mainmenu_view_type VARCHAR(50) DEFAULT 'Menu', biz_first_id VARCHAR(10) DEFAULT '0',
  biz_menu_header VARCHAR(200) DEFAULT '', biz_lang_code VARCHAR(5) DEFAULT 'eng', biz_email VARCHAR(200) DEFAULT '',
  biz_office_tele VARCHAR(50) DEFAULT '', biz_mobile_tele VARCHAR(50) DEFAULT '', biz_sms VARCHAR(50) DEFAULT '',
  biz_address VARCHAR(300) DEFAULT '', biz_full_address VARCHAR(300) DEFAULT '', lati VARCHAR(30) DEFAULT '0', longi VARCHAR(30) DEFAULT '0',
  theme_id INT DEFAULT 1, ess_currency VARCHAR(10) DEFAULT 'USD', ess_tax VARCHAR(10) DEFAULT '0', cal_def_employee VARCHAR(10) DEFAULT '-1',
  cal_def_meeting VARCHAR(10) DEFAULT '-1', admin_code VARCHAR(50) DEFAULT '', shop_terms_html VARCHAR(4000) DEFAULT '',
  payment_merchant_id VARCHAR(100) DEFAULT '', payment_program_id VARCHAR(100) DEFAULT '', payment_program_key VARCHAR(200) DEFAULT '',
  website_url VARCHAR(300) DEFAULT '', page_id VARCHAR(100) DEFAULT '', featured INT DEFAULT 0, published INT DEFAULT 1,
  created TIMESTAMP DEFAULT CURRENT_TIMESTAMP);

-- devices that entered the business's admin code
CREATE TABLE biz_admin (biz_id INT, device_id VARCHAR(200), PRIMARY KEY (biz_id, device_id));

CREATE TABLE module (mod_id INT PRIMARY KEY, mod_name VARCHAR(100), mod_pic VARCHAR(100), default_view_type VARCHAR(50));

-- nav_index '1' = tab-bar item
CREATE TABLE biz_module (biz_id INT, mod_id INT, biz_mod_name VARCHAR(100), biz_mod_pic VARCHAR(100), position INT DEFAULT 0,
  visible VARCHAR(5) DEFAULT '1', nav_index VARCHAR(5) DEFAULT '0', PRIMARY KEY (biz_id, mod_id));

-- the view type of each level of a module (level 1 = the screen opened from the menu)
CREATE TABLE mod_struct (biz_id INT, ms_mod_id INT, ms_level_no INT, ms_view_type VARCHAR(50), PRIMARY KEY (biz_id, ms_mod_id, ms_level_no));
-- the modules a new app of the wizard (create_app) starts with; content_view_type: the view of its level-2 rows
CREATE TABLE app_template (mod_id INT PRIMARY KEY, biz_mod_name VARCHAR(100), ms_view_type VARCHAR(50), content_view_type VARCHAR(50),
  position INT);

-- content tree: list items, news items (module 3), albums and photos, videos, shop categories and products
CREATE TABLE level_row (ld_row_id INT AUTO_INCREMENT PRIMARY KEY, biz_id INT, ld_mod_id INT, ld_level_no INT, ld_parent INT DEFAULT 0,
  ld_header VARCHAR(300) DEFAULT '', ld_desc VARCHAR(4000) DEFAULT '', ld_icon VARCHAR(300) DEFAULT '', ld_big_info VARCHAR(4000) DEFAULT '',
  ld_next_view_type VARCHAR(50) DEFAULT '', ld_type VARCHAR(20) DEFAULT '', ld_price VARCHAR(20) DEFAULT '0', ld_old_price VARCHAR(20) DEFAULT '0',
  ld_currency VARCHAR(10) DEFAULT '', attributes_count INT DEFAULT 0, md_photos VARCHAR(10) DEFAULT '0', md_albums VARCHAR(10) DEFAULT '0',
  md_first_img VARCHAR(300) DEFAULT '', md_link VARCHAR(300) DEFAULT '', featured INT DEFAULT 0, position INT DEFAULT 0,
  post_time TIMESTAMP DEFAULT CURRENT_TIMESTAMP, ms_view_type VARCHAR(50) DEFAULT '', likes INT DEFAULT 0);

CREATE TABLE reg_field (biz_id INT, f_id VARCHAR(10), f_type VARCHAR(50), f_req VARCHAR(5) DEFAULT '0', f_label VARCHAR(200),
  f_db_name VARCHAR(100), position INT DEFAULT 0);

-- one-button / bubbles items; params is JSON text [{"paramName":..,"paramValue":..}]
CREATE TABLE engagement (biz_id INT, position INT DEFAULT 0, type VARCHAR(50), title VARCHAR(200) DEFAULT '', text VARCHAR(500) DEFAULT '',
  regular_title VARCHAR(200) DEFAULT '', regular_text VARCHAR(500) DEFAULT '', symbol VARCHAR(100) DEFAULT '', size VARCHAR(10) DEFAULT 'M',
  entity_id VARCHAR(20) DEFAULT '0', entity_type VARCHAR(50) DEFAULT '', regular_selector VARCHAR(100) DEFAULT '',
  action_selector VARCHAR(100) DEFAULT '', params VARCHAR(2000) DEFAULT '[]');

-- serial gives the customer number (10000 + serial); extra holds the other registration fields as JSON text
CREATE TABLE customer (serial INT AUTO_INCREMENT PRIMARY KEY, biz_id INT, cust_id VARCHAR(200), cust_first_name VARCHAR(200) DEFAULT '',
  cust_email VARCHAR(200) DEFAULT '', cust_phone1 VARCHAR(50) DEFAULT '', phone_verified INT DEFAULT 0, cust_pic VARCHAR(200) DEFAULT '',
  cust_country VARCHAR(20) DEFAULT '', cust_state VARCHAR(20) DEFAULT '', cust_send_email VARCHAR(5) DEFAULT '1',
  cust_ship_name VARCHAR(200) DEFAULT '', cust_ship_address1 VARCHAR(200) DEFAULT '', cust_ship_address2 VARCHAR(200) DEFAULT '',
  cust_ship_city VARCHAR(100) DEFAULT '', cust_ship_state VARCHAR(100) DEFAULT '', cust_ship_country VARCHAR(100) DEFAULT '',
  cust_ship_zip VARCHAR(20) DEFAULT '', cust_ship_phone VARCHAR(50) DEFAULT '', extra VARCHAR(4000) DEFAULT '{}',
  created TIMESTAMP DEFAULT CURRENT_TIMESTAMP, UNIQUE (biz_id, cust_id));

-- dir '0' customer to business, '1' business to customer; time in UTC
CREATE TABLE chat_message (chat_id INT AUTO_INCREMENT PRIMARY KEY, biz_id INT, cust_id VARCHAR(200), dir VARCHAR(5), text VARCHAR(4000),
  image_url VARCHAR(300) DEFAULT '', time TIMESTAMP DEFAULT CURRENT_TIMESTAMP, is_read INT DEFAULT 0);

CREATE TABLE push (push_id INT AUTO_INCREMENT PRIMARY KEY, biz_id INT, header VARCHAR(200), message VARCHAR(1000), content_html VARCHAR(4000) DEFAULT '',
  in_server VARCHAR(5) DEFAULT '0', send_time TIMESTAMP DEFAULT CURRENT_TIMESTAMP, target_cust_id VARCHAR(200) DEFAULT '', opened INT DEFAULT 0);

-- price '0' = free claim; end_date yyyy-MM-dd
CREATE TABLE coupon (cou_id INT AUTO_INCREMENT PRIMARY KEY, biz_id INT, type VARCHAR(50) DEFAULT '', header VARCHAR(200),
  short_description VARCHAR(500) DEFAULT '', full_description VARCHAR(4000) DEFAULT '', image VARCHAR(200) DEFAULT '', hours VARCHAR(200) DEFAULT '',
  disclaimer VARCHAR(1000) DEFAULT '', terms_link VARCHAR(300) DEFAULT '', end_date VARCHAR(20) DEFAULT '2099-12-31', time_left VARCHAR(100) DEFAULT '',
  price VARCHAR(20) DEFAULT '0', vat VARCHAR(20) DEFAULT '0', item_id VARCHAR(20) DEFAULT '0', item_type VARCHAR(5) DEFAULT '2',
  claims_count INT DEFAULT 0, active INT DEFAULT 1);

-- redeem_date: epoch seconds, NULL until the business redeems the code
CREATE TABLE coupon_claim (redeem_code VARCHAR(100) PRIMARY KEY, cou_id INT, biz_id INT, device_id VARCHAR(200), amount VARCHAR(20) DEFAULT '0',
  currency VARCHAR(10) DEFAULT '', items VARCHAR(4000) DEFAULT '', claim_time TIMESTAMP DEFAULT CURRENT_TIMESTAMP, redeem_date BIGINT);

CREATE TABLE loyalty_card (card_id INT AUTO_INCREMENT PRIMARY KEY, biz_id INT, header VARCHAR(200), description VARCHAR(2000) DEFAULT '',
  image VARCHAR(300) DEFAULT '', program_type VARCHAR(20) DEFAULT 'plus', stamp_type VARCHAR(20) DEFAULT 'stamp', stamp_number VARCHAR(10) DEFAULT '10',
  reward_type VARCHAR(20) DEFAULT 'free', reward_number VARCHAR(10) DEFAULT '1', valid_from VARCHAR(30) DEFAULT '', valid_to VARCHAR(30) DEFAULT '',
  disclaimer VARCHAR(1000) DEFAULT '');

-- a customer's card (= benefit)
CREATE TABLE customer_card (customer_card_id INT AUTO_INCREMENT PRIMARY KEY, card_id INT, biz_id INT, cust_id VARCHAR(200),
  stamps VARCHAR(10) DEFAULT '0', customer_card_code VARCHAR(50) DEFAULT '', customer_card_redeemed VARCHAR(5) DEFAULT '0',
  benefit_date TIMESTAMP DEFAULT CURRENT_TIMESTAMP);

-- work hours in minutes of the day (UTC)
CREATE TABLE employee (emp_id INT PRIMARY KEY, biz_id INT, name VARCHAR(200), pic VARCHAR(200) DEFAULT '', work_from INT DEFAULT 540,
  work_to INT DEFAULT 1020);
CREATE TABLE meet_type (meet_type_id INT PRIMARY KEY, biz_id INT, name VARCHAR(200), duration_minutes INT DEFAULT 60);
CREATE TABLE employee_meet_type (emp_id INT, meet_type_id INT, PRIMARY KEY (emp_id, meet_type_id));
CREATE TABLE meeting (meet_id INT AUTO_INCREMENT PRIMARY KEY, biz_id INT, emp_id INT, meet_type_id INT, start_ts BIGINT, end_ts BIGINT,
  cust_id VARCHAR(200), cust_name VARCHAR(200) DEFAULT '', request VARCHAR(2000) DEFAULT '', status VARCHAR(20) DEFAULT 'booked');

CREATE TABLE orders (ord_id INT AUTO_INCREMENT PRIMARY KEY, ord_long_id VARCHAR(50) DEFAULT '', biz_id INT, cust_id VARCHAR(200),
  ord_date TIMESTAMP DEFAULT CURRENT_TIMESTAMP, sub_total VARCHAR(20) DEFAULT '0', vat VARCHAR(20) DEFAULT '0', shipping_price VARCHAR(20) DEFAULT '0',
  total VARCHAR(20) DEFAULT '0', currency VARCHAR(10) DEFAULT '', status_name VARCHAR(50) DEFAULT 'new', payment_method_type VARCHAR(50) DEFAULT '',
  payment_last_digits VARCHAR(10) DEFAULT '', payment_token VARCHAR(200) DEFAULT '', payment_capture VARCHAR(200) DEFAULT '',
  payment_reference VARCHAR(200) DEFAULT '', ship_name VARCHAR(200) DEFAULT '', ship_address1 VARCHAR(200) DEFAULT '',
  ship_address2 VARCHAR(200) DEFAULT '', ship_city VARCHAR(100) DEFAULT '', ship_state VARCHAR(100) DEFAULT '', ship_country VARCHAR(100) DEFAULT '',
  ship_zip VARCHAR(20) DEFAULT '', ship_phone VARCHAR(50) DEFAULT '', ship_method_id VARCHAR(20) DEFAULT '', locale_country VARCHAR(20) DEFAULT '');
CREATE TABLE order_item (ord_id INT, tri_name VARCHAR(200), tri_variation_values VARCHAR(500) DEFAULT '', tri_quantity VARCHAR(10) DEFAULT '1',
  tri_price VARCHAR(20) DEFAULT '0', md_icon VARCHAR(300) DEFAULT '', item_id VARCHAR(20) DEFAULT '', item_type VARCHAR(5) DEFAULT '',
  redeem_code VARCHAR(100) DEFAULT '', sku VARCHAR(100) DEFAULT '');

-- countries: comma-separated country ids, '' = every country
CREATE TABLE shipping_method (id INT PRIMARY KEY, biz_id INT, name VARCHAR(200), price VARCHAR(20), time VARCHAR(100), countries VARCHAR(500) DEFAULT '');

CREATE TABLE pack (pack_id INT PRIMARY KEY, pack_label VARCHAR(200), pack_label_color VARCHAR(10), pack_font VARCHAR(100),
  pack_menu_1 VARCHAR(100), pack_about_text VARCHAR(4000));
CREATE TABLE pack_biz (pack_id INT, biz_id INT, position INT DEFAULT 0);

-- page_key: about | blog
CREATE TABLE page (page_key VARCHAR(20), lang VARCHAR(5), html VARCHAR(8000), PRIMARY KEY (page_key, lang));

CREATE TABLE device (push_token VARCHAR(500) PRIMARY KEY, device_id VARCHAR(200), active INT DEFAULT 1,
  updated TIMESTAMP DEFAULT CURRENT_TIMESTAMP);

CREATE TABLE phone_verification (id INT AUTO_INCREMENT PRIMARY KEY, biz_id INT, device_id VARCHAR(200), phone VARCHAR(50), code VARCHAR(10),
  created TIMESTAMP DEFAULT CURRENT_TIMESTAMP, verified INT DEFAULT 0);

-- append-only: visit | favorite_add | favorite_remove | rate | module_request | qr_visit | push_open
CREATE TABLE event (id INT AUTO_INCREMENT PRIMARY KEY, type VARCHAR(30), biz_id INT, device_id VARCHAR(200) DEFAULT '', ip VARCHAR(60) DEFAULT '',
  val VARCHAR(100) DEFAULT '', text VARCHAR(1000) DEFAULT '', time TIMESTAMP DEFAULT CURRENT_TIMESTAMP);
