-- Sample data of the replacement server (stubs/server): market categories, six businesses (layouts 1-4;
-- main menus Menu, MenuGrid, MobileShop, OneButton, Bubbles, Modules) with their modules and content, an owner
-- with two apps, a pack, the about and blog pages. Images are file names the server draws as placeholders.
-- Device-specific rows (claims, customers, chat) are made by the app's own calls.

-- theme colours as the app reads them: 1 page background and the text on colours 3 and 5 (also the header's title on
-- its white bar), 2 text (also in the white chat box), 3 accent (sent chat bubble, current stamp, links, buttons),
-- 4 darker surfaces (tab bar, chat input bar, received bubble, cards), 5 buttons
INSERT INTO theme (theme_id, biz_theme_name, biz_theme_color1, biz_theme_color2, biz_theme_color3, biz_theme_color4, biz_theme_color5,
  biz_theme_color6, biz_theme_color7) VALUES
 (1, 'classic', '#0E2442', '#8A96A6', '#FFC857', '#1C3A62', '#F5F5F5', '#E0E0E0', '#D9534F'),
 (2, 'forest', '#0F2B14', '#8A9A8C', '#B5E08C', '#1E4425', '#F5F5F5', '#C8E6C9', '#C62828'),
 (3, 'sunset', '#3A1208', '#A08C84', '#FFA552', '#5A2314', '#F5F5F5', '#FFE0B2', '#6A1B9A');
UPDATE theme SET biz_theme_feel = 'dark', biz_theme_transparent = '1' WHERE theme_id = 3;

INSERT INTO category (cat_id, parent_id, cat_name, cat_background, position) VALUES
 (1, 0, 'Food & Drink', 'cat_food.png', 1),
 (2, 0, 'Health & Fitness', 'cat_health.png', 2),
 (3, 0, 'Shopping', 'cat_shopping.png', 3),
 (11, 1, 'Cafes', '', 1), (12, 1, 'Restaurants', '', 2),
 (21, 2, 'Gyms', '', 1), (22, 2, 'Spas', '', 2),
 (31, 3, 'Fashion', '', 1), (32, 3, 'Books & Gifts', '', 2);

-- the modules of a new app made by the wizard
INSERT INTO app_template (mod_id, biz_mod_name, ms_view_type, content_view_type, position) VALUES
  (3, 'News', 'News', 'List', 1), (16, 'Join us', 'Registration', NULL, 2), (31, 'My zone', 'PersonalZone', NULL, 3);

INSERT INTO owner (owner_id, email, password, social_id, social_email, reg_type) VALUES
 (1, 'owner@example.com', 'secret', '', '', '1'),
 (2, 'fbowner@example.com', '', '1000001', 'fbowner@example.com', '0');

INSERT INTO module (mod_id, mod_name, mod_pic, default_view_type) VALUES
 (0, 'Main menu', 'mod0.png', 'Menu'), (1, 'About us', 'mod1.png', 'List'), (3, 'News', 'mod3.png', 'News'),
 (4, 'Photo gallery', 'mod4.png', 'List'), (6, 'Loyalty cards', 'mod6.png', 'LoyaltyCards'), (7, 'Chat', 'mod7.png', 'Chat'),
 (9, 'Shop', 'mod9.png', 'MobileShop'), (16, 'Join us', 'mod16.png', 'Registration'), (17, 'Appointments', 'mod17.png', 'Calendar'),
 (19, 'Social', 'mod19.png', 'Social'), (24, 'Videos', 'mod24.png', 'List'), (26, 'Coupons', 'mod26.png', 'Coupons'),
 (29, 'Messages', 'mod29.png', 'Push'), (31, 'Personal zone', 'mod31.png', 'PersonalZone');

INSERT INTO business (biz_id, owner_id, biz_short_name, biz_icon, biz_logo, description, cat_id, sub_cat_id, biz_layout,
  biz_mainmenu_view_type, biz_first_id, biz_menu_header, biz_email, biz_office_tele, biz_mobile_tele, biz_sms, biz_address,
  biz_full_address, lati, longi, theme_id, ess_currency, ess_tax, admin_code, shop_terms_html, payment_merchant_id, website_url, featured, created) VALUES
 (101, 1, 'Cafe Aroma', 'icon101.png', 'logo101.png', '<p>Fresh coffee and pastries every morning.</p>', 1, 11, '1', 'Menu', '0',
  'Welcome to Cafe Aroma', 'hello@aroma.example', '+15550101', '+15550111', '+15550111', '1 Bean Street', '1 Bean Street, Springfield',
  '0.01', '0.01', 1, 'USD', '8', '1234', '', '', 'http://aroma.example', 1, TIMESTAMP '2026-01-01 10:00:00'),
 (102, 1, 'City Gym', 'icon102.png', 'logo102.png', '<p>Train with our coaches, book a session.</p>', 2, 21, '2', 'MenuGrid', '0',
  'City Gym', 'desk@citygym.example', '+15550202', '+15550222', '+15550222', '2 Muscle Road', '2 Muscle Road, Springfield',
  '0.02', '0.02', 2, 'USD', '0', '5678', '', '', '', 0, TIMESTAMP '2026-02-01 10:00:00'),
 (103, 0, 'Style Shop', 'icon103.png', 'logo103.png', '<p>Shirts and shoes, shipped to your door.</p>', 3, 31, '3', 'MobileShop', '9',
  'Style Shop', 'orders@style.example', '+15550303', '+15550333', '', '3 Fashion Ave', '3 Fashion Ave, Springfield',
  '40.7', '-74.0', 3, 'USD', '17', '9999', '<h1>Terms</h1><p>Returns within 30 days.</p>', 'merchant-103', '', 1, TIMESTAMP '2026-03-01 10:00:00'),
 (104, 0, 'Spa Serene', 'icon104.png', 'logo104.png', '<p>Relax with a massage.</p>', 2, 22, '4', 'OneButton', '0',
  'Spa Serene', 'relax@spa.example', '+15550404', '+15550444', '+15550444', '4 Calm Lane', '4 Calm Lane, Springfield',
  '51.5', '-0.12', 2, 'EUR', '20', '4444', '', '', '', 0, TIMESTAMP '2026-04-01 10:00:00'),
 (105, 0, 'Pizza Corner', 'icon105.png', 'logo105.png', '<p>Hot pizza, call or text to order.</p>', 1, 12, '1', 'Bubbles', '0',
  'Pizza Corner', 'order@pizza.example', '+15550505', '+15550555', '+15550555', '5 Dough Street', '5 Dough Street, Springfield',
  '48.85', '2.35', 3, 'USD', '0', '5555', '', '', '', 0, TIMESTAMP '2026-05-01 10:00:00'),
 (106, 0, 'Book Nook', 'icon106.png', 'logo106.png', '<p>Books, cards and small gifts.</p>', 3, 32, '2', 'Modules', '0',
  'Book Nook', 'read@nook.example', '+15550606', '', '', '6 Page Road', '6 Page Road, Springfield',
  '35.68', '139.69', 1, 'USD', '0', '6666', '', '', '', 0, TIMESTAMP '2026-06-01 10:00:00');

-- modules of each business; nav_index '1' = on the tab bar
INSERT INTO biz_module (biz_id, mod_id, biz_mod_name, biz_mod_pic, position, nav_index) VALUES
 (101, 3, 'News', 'mod3.png', 1, '1'), (101, 1, 'About us', 'mod1.png', 2, '1'), (101, 4, 'Gallery', 'mod4.png', 3, '1'),
 (101, 24, 'Videos', 'mod24.png', 4, '0'), (101, 26, 'Coupons', 'mod26.png', 5, '1'), (101, 6, 'Loyalty', 'mod6.png', 6, '0'),
 (101, 29, 'Messages', 'mod29.png', 7, '0'), (101, 31, 'My zone', 'mod31.png', 8, '0'), (101, 7, 'Chat', 'mod7.png', 9, '0'),
 (101, 16, 'Join us', 'mod16.png', 10, '0'),
 (102, 17, 'Book a session', 'mod17.png', 1, '1'), (102, 16, 'Join us', 'mod16.png', 2, '1'), (102, 7, 'Chat', 'mod7.png', 3, '1'),
 (102, 31, 'My zone', 'mod31.png', 4, '1'), (102, 6, 'Loyalty', 'mod6.png', 5, '0'), (102, 3, 'News', 'mod3.png', 6, '0'),
 (102, 19, 'Social', 'mod19.png', 7, '0'),
 (103, 9, 'Shop', 'mod9.png', 1, '1'), (103, 26, 'Coupons', 'mod26.png', 2, '1'), (103, 31, 'My zone', 'mod31.png', 3, '1'),
 (103, 16, 'Join us', 'mod16.png', 4, '0'), (103, 7, 'Chat', 'mod7.png', 5, '0'),
 (104, 26, 'Offers', 'mod26.png', 1, '1'), (104, 17, 'Book', 'mod17.png', 2, '1'), (104, 3, 'News', 'mod3.png', 3, '1'),
 (104, 31, 'My zone', 'mod31.png', 4, '1'),
 (105, 3, 'News', 'mod3.png', 1, '1'), (105, 1, 'Menu', 'mod1.png', 2, '1'), (105, 26, 'Deals', 'mod26.png', 3, '1'),
 (106, 1, 'About us', 'mod1.png', 1, '1'), (106, 3, 'News', 'mod3.png', 2, '1'), (106, 4, 'Gallery', 'mod4.png', 3, '1');

-- view type per module level; module 0 = the main menu
INSERT INTO mod_struct (biz_id, ms_mod_id, ms_level_no, ms_view_type) VALUES
 (101, 0, 1, 'Menu'), (101, 3, 1, 'News'), (101, 3, 2, 'List'), (101, 1, 1, 'List'), (101, 1, 2, 'List'), (101, 4, 1, 'List'),
 (101, 4, 2, 'Gallery'), (101, 24, 1, 'List'), (101, 26, 1, 'Coupons'), (101, 26, 2, 'Coupons_Info'), (101, 6, 1, 'LoyaltyCards'),
 (101, 6, 2, 'Loyalty_Info'), (101, 29, 1, 'Push'), (101, 31, 1, 'PersonalZone'), (101, 7, 1, 'Chat'), (101, 16, 1, 'Registration'),
 (102, 0, 1, 'MenuGrid'), (102, 17, 1, 'Calendar'), (102, 17, 2, 'Add_Event'), (102, 16, 1, 'Registration'), (102, 7, 1, 'Chat'),
 (102, 31, 1, 'PersonalZone'), (102, 6, 1, 'LoyaltyCards'), (102, 3, 1, 'News'), (102, 3, 2, 'List'), (102, 19, 1, 'Social'),
 (103, 0, 1, 'Menu'), (103, 9, 1, 'MobileShop'), (103, 9, 2, 'Products'), (103, 9, 3, 'Product'), (103, 26, 1, 'Coupons'),
 (103, 31, 1, 'PersonalZone'), (103, 16, 1, 'Registration'), (103, 7, 1, 'Chat'),
 (104, 0, 1, 'OneButton'), (104, 26, 1, 'Coupons'), (104, 17, 1, 'Calendar'), (104, 3, 1, 'News'), (104, 3, 2, 'List'),
 (104, 31, 1, 'PersonalZone'),
 (105, 0, 1, 'Bubbles'), (105, 3, 1, 'News'), (105, 3, 2, 'List'), (105, 1, 1, 'List'), (105, 26, 1, 'Coupons'),
 (106, 0, 1, 'Modules'), (106, 1, 1, 'List'), (106, 3, 1, 'News'), (106, 3, 2, 'List'), (106, 4, 1, 'List'), (106, 4, 2, 'Gallery');

-- content tree. Icons given as absolute URLs are resolved against this server by the program (host part {base}).
INSERT INTO level_row (ld_row_id, biz_id, ld_mod_id, ld_level_no, ld_parent, ld_header, ld_desc, ld_icon, ld_big_info, ld_next_view_type,
  ld_type, ms_view_type, post_time, position, likes) VALUES
 (1, 101, 3, 1, 0, 'New autumn blend', 'Our roaster picked a new blend.', '', '', 'List', '', 'List', TIMESTAMP '2026-10-01 08:00:00', 1, 3),
 (2, 101, 3, 2, 1, 'New autumn blend', 'Dark, nutty and smooth.', '{base}/bizImages/news1.png', '<p>Dark, nutty and smooth. Try it this week.</p>', '', '', '', TIMESTAMP '2026-10-01 08:00:00', 1, 0),
 (3, 101, 3, 1, 0, 'Open on Sundays', 'From now on we open at 9 on Sundays.', '', '', 'List', '', 'List', TIMESTAMP '2026-11-01 08:00:00', 2, 5),
 (4, 101, 3, 2, 3, 'Open on Sundays', 'From 9 to 17.', '', '<p>From 9 to 17 every Sunday.</p>', '', '', '', TIMESTAMP '2026-11-01 08:00:00', 1, 0),
 (5, 101, 3, 1, 0, 'Live music night', 'Jazz trio on Friday.', '', '', 'List', '', 'List', TIMESTAMP '2026-12-01 08:00:00', 3, 1),
 (6, 101, 3, 2, 5, 'Live music night', 'Friday 20:00.', '', '<p>Jazz trio, Friday at 20:00.</p>', '', '', '', TIMESTAMP '2026-12-01 08:00:00', 1, 0),
 (10, 101, 1, 1, 0, 'Our story', 'Since 1999 on Bean Street.', '{base}/bizImages/story.png', '<p>Since 1999.</p>', 'List', '', '', TIMESTAMP '2026-01-01 08:00:00', 1, 0),
 (11, 101, 1, 1, 0, 'Opening hours', 'Mon-Sat 7-19, Sun 9-17.', '', '<p>Mon-Sat 7-19</p>', 'List', '', '', TIMESTAMP '2026-01-01 08:00:00', 2, 0),
 (12, 101, 1, 2, 10, 'The founders', 'Ann and Bob opened the cafe in 1999.', '', '<p>Ann and Bob.</p>', '', '', '', TIMESTAMP '2026-01-01 08:00:00', 1, 0),
 (13, 101, 1, 2, 11, 'Holidays', 'Closed on 25 December.', '', '', '', '', '', TIMESTAMP '2026-01-01 08:00:00', 1, 0),
 (20, 101, 4, 1, 0, 'Our cafe', 'Photos of the cafe', '{base}/bizImages/album1.png', '', 'Gallery', '', '', TIMESTAMP '2026-01-01 08:00:00', 1, 0),
 (21, 101, 4, 2, 20, 'Counter', '', '{base}/bizImages/photo1.png', '', '', '', '', TIMESTAMP '2026-01-01 08:00:00', 1, 0),
 (22, 101, 4, 2, 20, 'Terrace', '', '{base}/bizImages/photo2.png', '', '', '', '', TIMESTAMP '2026-01-01 08:00:00', 2, 0),
 (23, 101, 4, 2, 20, 'Roaster', '', '{base}/bizImages/photo3.png', '', '', '', '', TIMESTAMP '2026-01-01 08:00:00', 3, 0),
 (30, 101, 24, 1, 0, 'How we brew', 'A short film', '{base}/bizImages/video1.png', '', 'YouTube', '', '', TIMESTAMP '2026-01-01 08:00:00', 1, 0),
 (31, 101, 24, 2, 30, 'How we brew', '', '', 'https://www.youtube.com/embed/brew0000001', '', '', '', TIMESTAMP '2026-01-01 08:00:00', 1, 0),
 (40, 102, 3, 1, 0, 'New spinning class', 'Tuesdays at 18:00.', '', '', 'List', '', 'List', TIMESTAMP '2026-11-15 08:00:00', 1, 2),
 (41, 102, 3, 2, 40, 'New spinning class', 'Tuesdays at 18:00.', '', '<p>Tuesdays at 18:00 with Carla.</p>', '', '', '', TIMESTAMP '2026-11-15 08:00:00', 1, 0),
 (42, 104, 3, 1, 0, 'Winter offer', 'Two massages for the price of one.', '', '', 'List', '', 'List', TIMESTAMP '2026-12-05 08:00:00', 1, 0),
 (43, 104, 3, 2, 42, 'Winter offer', 'Until January.', '', '<p>Until January.</p>', '', '', '', TIMESTAMP '2026-12-05 08:00:00', 1, 0),
 (44, 105, 3, 1, 0, 'Tuesday special', 'Any large pizza for 9.', '', '', 'List', '', 'List', TIMESTAMP '2026-12-10 08:00:00', 1, 4),
 (45, 105, 3, 2, 44, 'Tuesday special', 'Any large pizza for 9.', '', '<p>Any large pizza for 9.</p>', '', '', '', TIMESTAMP '2026-12-10 08:00:00', 1, 0),
 (46, 105, 1, 1, 0, 'Margherita', 'Tomato, mozzarella, basil', '{base}/bizImages/pizza1.png', '', '', '', '', TIMESTAMP '2026-01-01 08:00:00', 1, 0),
 (47, 105, 1, 1, 0, 'Diavola', 'Spicy salami', '{base}/bizImages/pizza2.png', '', '', '', '', TIMESTAMP '2026-01-01 08:00:00', 2, 0),
 (48, 106, 1, 1, 0, 'Who we are', 'A small bookshop.', '', '<p>A small bookshop.</p>', '', '', '', TIMESTAMP '2026-01-01 08:00:00', 1, 0),
 (49, 106, 3, 1, 0, 'Author reading', 'Saturday at 11.', '', '', 'List', '', 'List', TIMESTAMP '2026-12-12 08:00:00', 1, 0),
 (50, 106, 3, 2, 49, 'Author reading', 'Saturday at 11.', '', '<p>Saturday at 11.</p>', '', '', '', TIMESTAMP '2026-12-12 08:00:00', 1, 0),
 (51, 106, 4, 1, 0, 'Shelves', 'Photos', '{base}/bizImages/album2.png', '', 'Gallery', '', '', TIMESTAMP '2026-01-01 08:00:00', 1, 0),
 (52, 106, 4, 2, 51, 'Shelf', '', '{base}/bizImages/photo4.png', '', '', '', '', TIMESTAMP '2026-01-01 08:00:00', 1, 0);

-- the shop of 103: categories (level 1) and products (level 2, one discounted, one featured) with a detail row (level 3)
INSERT INTO level_row (ld_row_id, biz_id, ld_mod_id, ld_level_no, ld_parent, ld_header, ld_desc, ld_icon, ld_next_view_type, ld_type,
  ld_price, ld_old_price, ld_currency, attributes_count, featured, position) VALUES
 (60, 103, 9, 1, 0, 'Shirts', 'Cotton shirts', '{base}/bizImages/cat_shirts.png', 'Products', 'category', '0', '0', 'USD', 0, 0, 1),
 (61, 103, 9, 1, 0, 'Shoes', 'Leather shoes', '{base}/bizImages/cat_shoes.png', 'Products', 'category', '0', '0', 'USD', 0, 0, 2),
 (62, 103, 9, 2, 60, 'White shirt', 'Classic white shirt', '{base}/bizImages/prod_white.png', 'Product', 'product', '25', '25', 'USD', 0, 1, 1),
 (63, 103, 9, 2, 60, 'Blue shirt', 'Blue linen shirt', '{base}/bizImages/prod_blue.png', 'Product', 'product', '20', '30', 'USD', 0, 0, 2),
 (64, 103, 9, 2, 61, 'Brown shoes', 'Leather shoes', '{base}/bizImages/prod_brown.png', 'Product', 'product', '80', '80', 'USD', 0, 0, 1),
 (65, 103, 9, 2, 61, 'Running shoes', 'Light runners', '{base}/bizImages/prod_run.png', 'Product', 'product', '60', '60', 'USD', 0, 1, 2),
 (66, 103, 9, 3, 62, 'White shirt', 'Classic white shirt, 100% cotton', '{base}/bizImages/prod_white.png', '', 'product', '25', '25', 'USD', 0, 0, 1),
 (67, 103, 9, 3, 63, 'Blue shirt', 'Blue linen shirt', '{base}/bizImages/prod_blue.png', '', 'product', '20', '30', 'USD', 0, 0, 1),
 (68, 103, 9, 3, 64, 'Brown shoes', 'Leather shoes', '{base}/bizImages/prod_brown.png', '', 'product', '80', '80', 'USD', 0, 0, 1),
 (69, 103, 9, 3, 65, 'Running shoes', 'Light runners', '{base}/bizImages/prod_run.png', '', 'product', '60', '60', 'USD', 0, 0, 1);
UPDATE level_row SET md_albums = '1', md_photos = '3', md_first_img = '{base}/bizImages/photo1.png' WHERE ld_row_id = 20;
UPDATE level_row SET md_albums = '1', md_photos = '1', md_first_img = '{base}/bizImages/photo4.png' WHERE ld_row_id = 51;

-- registration fields: 1 gender radio, 7 country combo before 5 state combo, 13 e-mail (validated)
INSERT INTO reg_field (biz_id, f_id, f_type, f_req, f_label, f_db_name, position) VALUES
 (101, '2', 'textfieldname', '1', 'First name', 'cust_first_name', 1), (101, '13', 'textfieldemail', '1', 'E-mail', 'cust_email', 2),
 (101, '3', 'textfieldphone', '0', 'Phone', 'cust_phone1', 3), (101, '1', 'radiobox', '0', 'Gender', 'cust_gender', 4),
 (101, '7', 'combobox', '0', 'Country', 'cust_country', 5), (101, '5', 'combobox', '0', 'State', 'cust_state', 6),
 (101, '9', 'date', '0', 'Birthday', 'cust_birthday', 7), (101, '11', 'image', '0', 'Picture', 'cust_pic', 8),
 (102, '2', 'textfieldname', '1', 'First name', 'cust_first_name', 1), (102, '13', 'textfieldemail', '1', 'E-mail', 'cust_email', 2),
 (102, '3', 'textfieldphone', '1', 'Phone', 'cust_phone1', 3),
 (103, '2', 'textfieldname', '1', 'First name', 'cust_first_name', 1), (103, '13', 'textfieldemail', '1', 'E-mail', 'cust_email', 2),
 (103, '3', 'textfieldphone', '0', 'Phone', 'cust_phone1', 3), (103, '7', 'combobox', '0', 'Country', 'cust_country', 4),
 (104, '2', 'textfieldname', '1', 'First name', 'cust_first_name', 1), (104, '13', 'textfieldemail', '0', 'E-mail', 'cust_email', 2);

-- one-button (104) and bubbles (105) items; selectors are com.global.Utils methods
INSERT INTO engagement (biz_id, position, type, title, text, regular_title, regular_text, symbol, size, entity_id, entity_type,
  regular_selector, action_selector, params) VALUES
 (104, 1, 'claimCoupon', 'Claim your gift', 'A free sauna session', 'Your gift', 'Show the code at the desk', 'prize', 'XL', '26', 'module',
  'claimCoupon', 'claimCoupon', '[{"paramName":"record_id","paramValue":"4"}]'),
 (105, 1, 'function', 'Call us', 'Order by phone', 'Call us', 'Order by phone', 'phone', 'XL', '0', 'function', 'callme', 'callme', '[]'),
 (105, 2, 'function', 'Text us', 'Order by SMS', 'Text us', 'Order by SMS', 'sms', 'L', '0', 'function', 'textme', 'textme', '[]'),
 (105, 3, 'function', 'Mail us', 'Write to us', 'Mail us', 'Write to us', 'mail', 'M', '0', 'function', 'mailme', 'mailme', '[]'),
 (105, 4, 'module', 'News', 'What is new', 'News', 'What is new', 'list', 'S', '3', 'module', '', '', '[]'),
 (105, 5, 'function', 'Share', 'Tell a friend', 'Share', 'Tell a friend', 'share', 'XS', '0', 'function', 'shareme', 'shareme', '[]');

INSERT INTO push (push_id, biz_id, header, message, content_html, in_server, send_time) VALUES
 (1, 101, 'Welcome', 'Thanks for installing Cafe Aroma', '<p>Thanks for installing!</p>', '0', TIMESTAMP '2026-12-01 09:00:00'),
 (2, 101, 'Happy hour', 'Two coffees for one today', '<h1>Happy hour</h1><p>Two coffees for one, 15-17.</p>', '1', TIMESTAMP '2026-12-10 09:00:00'),
 (3, 102, 'Gym closed', 'Closed on Monday for cleaning', '', '0', TIMESTAMP '2026-12-11 09:00:00');

-- coupons: free ones (101, 104) and a paid one (103)
INSERT INTO coupon (cou_id, biz_id, type, header, short_description, full_description, image, hours, disclaimer, terms_link, end_date,
  time_left, price, vat, item_id, item_type, claims_count) VALUES
 (1, 101, 'FREE', 'Free cookie', 'A cookie with any coffee', 'Get a cookie with any coffee.', 'coupon1.png', 'Mon-Fri 7-12',
  'One per customer', 'https://localhost:8443/MobileShopTerms.php?bizid=101', '2099-12-31', '30 days', '0', '0', '1', '2', 3),
 (2, 101, '-20%', '20% off cakes', 'Any cake', '20% off any cake.', 'coupon2.png', 'All day', '', '', '2099-06-30', '60 days', '0', '0', '2', '2', 0),
 (3, 103, 'DEAL', 'Shirt voucher', 'A 10 voucher for shirts', 'Buy a 10 voucher for 8.', 'coupon3.png', 'Online', 'Not refundable',
  '', '2099-12-31', '90 days', '8', '1.36', '3', '2', 1),
 (4, 104, 'GIFT', 'Free sauna', 'A free sauna session', 'One free sauna session.', 'coupon4.png', 'Weekdays', 'Book ahead', '', '2099-12-31', '30 days', '0', '0', '4', '2', 0),
 (5, 105, '2x1', 'Two for one', 'Two pizzas for one', 'On Tuesdays.', 'coupon5.png', 'Tuesdays', '', '', '2099-12-31', '14 days', '0', '0', '5', '2', 7);

INSERT INTO loyalty_card (card_id, biz_id, header, description, image, program_type, stamp_type, stamp_number, reward_type, reward_number,
  valid_from, valid_to, disclaimer) VALUES
 (1, 101, 'Coffee card', 'Ten coffees, the eleventh is free', '{base}/bizImages/loyalty1.png', 'plus', 'stamp', '10', 'free', '1',
  '2026-01-01 00:00:00', '2099-12-31 23:59:59', 'One stamp per visit'),
 (2, 102, 'Gym discount', '10% off after 5 visits', '{base}/bizImages/loyalty2.png', 'discount', 'stamp', '5', 'discount', '10', '', '', ''),
 (3, 102, 'Birthday gift', 'A gift in your birthday month', '{base}/bizImages/loyalty3.png', 'gift', 'stamp', '1', 'gift', '1', '', '', '');

INSERT INTO employee (emp_id, biz_id, name, pic, work_from, work_to) VALUES
 (1, 102, 'Carla Coach', '{base}/bizImages/emp1.png', 540, 1020), (2, 102, 'Dan Trainer', '{base}/bizImages/emp2.png', 600, 960),
 (3, 104, 'Eva Therapist', '{base}/bizImages/emp3.png', 540, 1080);
INSERT INTO meet_type (meet_type_id, biz_id, name, duration_minutes) VALUES
 (1, 102, 'Personal training', 60), (2, 102, 'Fitness check', 30), (3, 104, 'Massage', 60);
INSERT INTO employee_meet_type (emp_id, meet_type_id) VALUES (1, 1), (1, 2), (2, 1), (3, 3);

INSERT INTO shipping_method (id, biz_id, name, price, time, countries) VALUES
 (1, 103, 'Standard', '5', '5-7', ''), (2, 103, 'Express', '15', '1-2', '1');

INSERT INTO pack (pack_id, pack_label, pack_label_color, pack_font, pack_menu_1, pack_about_text) VALUES
 (1, 'Springfield favourites', '#1E4D8C', 'avantgargotitctregular.ttf', 'About this pack',
  '<h1>Springfield favourites</h1><p>The best places in town, in one pack.</p>');
INSERT INTO pack_biz (pack_id, biz_id, position) VALUES (1, 101, 1), (1, 102, 2), (1, 105, 3);

INSERT INTO page (page_key, lang, html) VALUES
 ('about', 'eng', '<h1>About</h1><p>This market lists the apps of local businesses. Install one to keep it on your phone.</p>'),
 ('blog', 'eng', '<h1>Blog</h1>');

-- favourites and visits that rank the "top" list
INSERT INTO event (type, biz_id, device_id, time) VALUES
 ('favorite_add', 102, 'seed-device-1', TIMESTAMP '2026-12-01 10:00:00'), ('favorite_add', 102, 'seed-device-2', TIMESTAMP '2026-12-02 10:00:00'),
 ('favorite_add', 101, 'seed-device-1', TIMESTAMP '2026-12-03 10:00:00'), ('favorite_add', 105, 'seed-device-3', TIMESTAMP '2026-12-04 10:00:00');
INSERT INTO event (type, biz_id, device_id, val, time) VALUES
 ('rate', 101, 'seed-device-1', '4', TIMESTAMP '2026-12-01 10:00:00'), ('rate', 101, 'seed-device-2', '5', TIMESTAMP '2026-12-01 11:00:00'),
 ('rate', 102, 'seed-device-1', '3', TIMESTAMP '2026-12-01 10:00:00');
