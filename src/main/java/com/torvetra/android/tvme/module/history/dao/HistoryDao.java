/*
 * Keeps the viewing history in the SQLite table "history" through one shared instance. addHistory
 * serialises an Event (type 0) or a Star (type 1) to JSON and stores it with the current time. An
 * entry already present is deleted first, so the fresh row with the new time takes its place.
 * getHistoryCollects reads every row newest first, and mapRow turns each cursor row into a
 * History.
 */
package com.torvetra.android.tvme.module.history.dao;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.torvetra.android.common.utils.GsonUtil;
import com.torvetra.android.tvme.api.bean.Event;
import com.torvetra.android.tvme.api.bean.History;
import com.torvetra.android.tvme.api.bean.Star;
import com.torvetra.android.tvme.api.db.BaseDao;
import com.torvetra.android.tvme.api.db.DbManager;
import com.torvetra.android.tvme.api.db.RowMapper;
import com.torvetra.android.tvme.api.db.SQLiteTemplate;
import com.torvetra.android.tvme.api.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class HistoryDao extends BaseDao implements
        RowMapper<History> {
    private SQLiteTemplate sqLiteTemplate = null;
    private static final String TABLE_NAME = "history";
    private static HistoryDao instance = null;

    private HistoryDao(Context c) {
        sqLiteTemplate = new SQLiteTemplate(
                DbManager.getInstance(c, TABLE_NAME));
    }

    /**
     * The first caller's Context builds the single instance, and later calls reuse it whatever
     * Context they pass.
     */
    public static HistoryDao getInstance(Context c) {
        if (instance == null) {
            instance = new HistoryDao(c);
        }
        return instance;
    }

    /**
     * 添加历史记录
     *
     * @param type 0:event,1:star
     */
    public boolean addHistory(Object item, int type) throws Exception {
        // The new row is filled in before the existence check, so the same object is saved whether
        // or not an older entry was removed.
        History h = new History();
        switch (type) {
            case 0:
                Event e = (Event) item;
                h.setType_id(e.cntid);
                h.setType_json(GsonUtil.transformVo2Json(e));
                h.setCreate_date(System.currentTimeMillis());
                h.setType(0);
                // The existence check looks only at type_id. If event "42" was viewed before, its
                // old row is deleted and a new one with the current time is inserted, which moves
                // it to the top of the newest-first list.
                if (sqLiteTemplate.isExistsByField(TABLE_NAME, "type_id", e.cntid)) {
                    // The delete matches type as well as type_id, so an event and a star that
                    // share an id keep their own rows.
                    removeEventHistory(e);
                    return sqLiteTemplate.saveObject(TABLE_NAME, h);
                }
                break;
            case 1:
                Star star = (Star) item;
                h.setType_id(star.starid);
                h.setType_json(GsonUtil.transformVo2Json(star));
                h.setCreate_date(System.currentTimeMillis());
                h.setType(1);
                if (sqLiteTemplate.isExistsByField(TABLE_NAME, "type_id", star.starid)) {
                    removeStarHistory(star);
                    return sqLiteTemplate.saveObject(TABLE_NAME, h);
                }
                break;
        }
        // Reached for a first visit, and also for a type other than 0 or 1, which saves a History
        // with only its default fields.
        return sqLiteTemplate.saveObject(TABLE_NAME, h);
    }

    public boolean removeEventHistory(Event firstEvent) throws Exception {
        boolean success = false;
        // An empty or null id deletes nothing and reports false.
        if (!TextUtils.isEmpty(firstEvent.cntid)) {
            // The type code is passed as the string "0" to fill the second placeholder of the
            // where clause.
            final int result = sqLiteTemplate.getDb(true).delete(TABLE_NAME, "type_id = ? and type = ?", new String[] { firstEvent.cntid, "0" });
            if (result > 0) {
                success = true;
            }
        }
        return success;
    }

    public boolean removeStarHistory(Star star) throws Exception {
        boolean success = false;
        if (!TextUtils.isEmpty(star.starid)) {
            // This matches the star's own type code "1", so events that share the id are kept.
            final int result = sqLiteTemplate.getDb(true).delete(TABLE_NAME, "type_id = ? and type = ?", new String[] { star.starid, "1" });
            if (result > 0) {
                success = true;
            }
        }
        return success;
    }

    public ArrayList<History> getHistoryCollects() throws Exception {
        List<History> list = null;
        // Sorting by create_date descending lists the most recently viewed item first.
        list = sqLiteTemplate.queryForList(this,
                StringUtils.join("select * from ", TABLE_NAME, " order by create_date desc"));
        // An empty table gives null rather than an empty list, so callers must check for null.
        if (list != null && !list.isEmpty()) {
            return (ArrayList<History>) list;
        }
        return null;
    }

    @Override
    public History mapRow(Cursor cursor, int rowNum) {
        // Each row is mapped into a fresh History by the shared base-class mapper.
        return super._mapRow(cursor, rowNum, new History());
    }
}
