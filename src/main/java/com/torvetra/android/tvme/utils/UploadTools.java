/*
 * Gathers the signed-in user's local favorites, viewing history and reminders from their DAOs into
 * one UploadData, stamping every record with the stored user id. Without a stored user id it
 * returns null and reads nothing. Exceptions from the DAOs or from parsing reach the caller.
 */
package com.torvetra.android.tvme.utils;

import android.content.Context;
import android.text.TextUtils;

import com.torvetra.android.common.utils.GsonUtil;
import com.torvetra.android.tvme.api.bean.EventItem;
import com.torvetra.android.tvme.api.bean.Favorite;
import com.torvetra.android.tvme.api.bean.History;
import com.torvetra.android.tvme.api.bean.Order;
import com.torvetra.android.tvme.api.bean.UploadData;
import com.torvetra.android.tvme.module.favorites.dao.FavoriteDao;
import com.torvetra.android.tvme.module.history.dao.HistoryDao;
import com.torvetra.android.tvme.module.reserva.dao.AppointDao;

import java.util.ArrayList;
import java.util.List;

public class UploadTools {
    public static UploadData upload(Context context) throws Exception {
        UploadData data = null;
        String userid = ShareTools.getUserId(context);
        if (TextUtils.isEmpty(userid)) {
            return null;
        }else{
            data = new UploadData();
        }
        // Each list field is set only when its source list is non-empty, so an empty or null
        // source leaves that field as UploadData initialises it.
        List<Favorite> favoriteList = FavoriteDao.getInstance(context).getFavoriteCollects();
        if (favoriteList != null && !favoriteList.isEmpty()) {
            List<UploadData.UpCollect> collects = new ArrayList<UploadData.UpCollect>();
            for (Favorite f : favoriteList) {
                UploadData.UpCollect collect = new UploadData.UpCollect();
                // A favorite sends only its event id.
                collect.eventid = f.getEventItem_id();
                collect.userid = userid;
                collects.add(collect);
            }
            data.collects = collects;
        }
        List<History> historyList = HistoryDao.getInstance(context).getHistoryCollects();
        if (historyList != null && !historyList.isEmpty()) {
            List<UploadData.UpHistory> histories = new ArrayList<UploadData.UpHistory>();
            for (History h : historyList) {
                UploadData.UpHistory history = new UploadData.UpHistory();
                history.type = h.getType();
                history.type_id = h.getType_id();
                history.type_json = h.getType_json();
                // The history record carries its user under userId, unlike the userid field of the
                // other two record types.
                history.userId = userid;
                histories.add(history);
            }
            data.histories = histories;
        }
        List<Order> orderList = AppointDao.getInstance(context).getOrderCollects();
        if (orderList != null && !orderList.isEmpty()) {
            List<UploadData.UpRemind> reminds = new ArrayList<UploadData.UpRemind>();
            for (Order o : orderList) {
                UploadData.UpRemind remind = new UploadData.UpRemind();
                // A reminder's times and channel come from the event JSON saved with the order,
                // while its event id comes from the order row itself.
                EventItem eItem = GsonUtil.transformJson2Vo(o.getEventItem_json(), EventItem.class);
                remind.begintime = eItem.starttime;
                remind.endtime = eItem.endtime;
                remind.channelid = eItem.channelnumber;
                remind.userid = userid;
                remind.eventid = o.getEventItem_id();
                reminds.add(remind);
            }
            data.reminds = reminds;
        }
        // Example: a user with two favorites and no history or reminders gets collects of size 2,
        // with histories and reminds left unset.
        return data;
    }
    
}
