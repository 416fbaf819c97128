-- Commerce data of the replacement server (stubs/server), beyond the sample shop of 10-sample.sql: the variations of a product. A product's variation
-- values are level rows one level below it (beside its detail row), ld_type 'variation', ld_desc = the
-- variation's name and ld_header = one value; attributes_count on the product = the number of variations.
INSERT INTO level_row (ld_row_id, biz_id, ld_mod_id, ld_level_no, ld_parent, ld_header, ld_desc, ld_type, ld_currency, position) VALUES
 (901, 103, 9, 3, 62, 'S', 'Size', 'variation', 'USD', 2),
 (902, 103, 9, 3, 62, 'M', 'Size', 'variation', 'USD', 3),
 (903, 103, 9, 3, 62, 'L', 'Size', 'variation', 'USD', 4);
UPDATE level_row SET attributes_count = 1 WHERE ld_row_id = 62;
