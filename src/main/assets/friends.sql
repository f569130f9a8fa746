-- 好友
CREATE TABLE IF NOT EXISTS friends (_id INTEGER PRIMARY KEY AUTOINCREMENT, avatar TEXT, thirdid TEXT, type TEXT, username TEXT, userid TEXT, status INTEGER);
