/*
 * Stores events favourited on the device in the favorite SQLite table and answers whether an event
 * is favourited. A single lazily created instance wraps an SQLiteTemplate. Each event is saved as
 * its JSON form plus its eventnumber, which is the key for deletion and lookup, and reads turn
 * each row back into a Favorite through mapRow.
 */
package com.torvetra.android.tvme.module.favorites.dao;

import android.content.Context;
import android.database.Cursor;

import com.torvetra.android.common.utils.GsonUtil;
import com.torvetra.android.tvme.api.bean.EventItem;
import com.torvetra.android.tvme.api.bean.Favorite;
import com.torvetra.android.tvme.api.db.BaseDao;
import com.torvetra.android.tvme.api.db.DbManager;
import com.torvetra.android.tvme.api.db.RowMapper;
import com.torvetra.android.tvme.api.db.SQLiteTemplate;
import com.torvetra.android.tvme.api.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class FavoriteDao extends BaseDao implements RowMapper<Favorite>{
    private SQLiteTemplate sqLiteTemplate = null;
    private static FavoriteDao instance;
    private static final String TABLE_NAME = "favorite";

    private FavoriteDao(Context context) {
        sqLiteTemplate = new SQLiteTemplate(DbManager.getInstance(context, TABLE_NAME));
    }

    /**
     * The first call's context builds the database handle; later calls return the same instance
     * and ignore their context.
     */
    public static FavoriteDao getInstance(Context context) {
        if(instance== null){
            instance = new FavoriteDao(context);
        }
        return instance;
    }

    /**
     * 收藏保存
     * 
     * @param event
     * @return
     * @throws Exception
     */
    public boolean addEventFavorite(EventItem event) throws Exception {
    	Favorite favorite = new Favorite();
        favorite.setEventItem_json(GsonUtil.transformVo2Json(event));
        // eventItem_id holds the eventnumber so that removeEventFavorite and isExists can match
        // the row by it.
        favorite.setEventItem_id(event.eventnumber);
        return sqLiteTemplate.saveObject(TABLE_NAME,favorite);
    }
    
    public boolean removeEventFavorite(EventItem event) throws Exception {
    	// The number is matched in string form, so 123 becomes "123". The result is true only when
    	// at least one row was deleted, so removing an event that was never saved gives false.
    	int result = sqLiteTemplate.deleteByField(TABLE_NAME, "eventItem_id", event.eventnumber+"");
        return result > 0;
    }
    /**
     * 获取收藏列表
     * 
     * @return
     * @throws Exception 
     */
    @SuppressWarnings("unchecked")
	public ArrayList<Favorite> getFavoriteCollects() throws Exception {
        List<Favorite> favorites = sqLiteTemplate.queryForList(this,StringUtils.join("select * from ", TABLE_NAME));
        // An empty table yields null, not an empty list, so callers must check for null.
        if(favorites!= null && !favorites.isEmpty()){
        	return (ArrayList<Favorite>)favorites;
        }
        return null;
    }

    /**
     * 查看是否存在收藏
     */
    public boolean isExists(EventItem event) throws Exception {
    	// A null event counts as not favourited and never reaches the query.
    	if(event == null ){
			return false;
		}else{
			return sqLiteTemplate.isExistsByField(TABLE_NAME, "eventItem_id", event.eventnumber+"");
		}
    }

	@Override
	public Favorite mapRow(Cursor cursor, int rowNum) {
		// Fills a new Favorite from the current cursor row using the base class's column mapping.
		return super._mapRow(cursor, rowNum, new Favorite());
	}

   
}
