-- 节目预约
CREATE TABLE IF NOT EXISTS appoint (_id INTEGER PRIMARY KEY AUTOINCREMENT, channel_url TEXT, channel_name TEXT, eventItem_id INTEGER, eventItem_json TEXT);
