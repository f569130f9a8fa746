-- 搜索历史
CREATE TABLE IF NOT EXISTS search_history (_id INTEGER PRIMARY KEY AUTOINCREMENT, module TEXT, date TEXT, display TEXT);
