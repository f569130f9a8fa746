-- 观看历史
CREATE TABLE IF NOT EXISTS history (_id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER, type_id TEXT, type_json TEXT, create_date INTEGER);
