/*
 * Builds the rows of the viewing-history list. Each History item carries a type code and a JSON
 * copy of the object that was viewed. getView parses that JSON into an Event or a Star to fill the
 * name and image, labels the action 浏览, and formats the stored creation time. Row views are
 * recycled through a Helper kept in each view's tag.
 */
package com.torvetra.android.tvme.module.history.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvetra.android.common.utils.GsonUtil;
import com.torvetra.android.tvme.R;
import com.torvetra.android.tvme.api.bean.Event;
import com.torvetra.android.tvme.api.bean.History;
import com.torvetra.android.tvme.api.bean.Star;
import com.torvetra.android.tvme.ui.NXAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class HistoryAdapter extends NXAdapter<History> {

    int mGalleryItemBackground;
    private LayoutInflater mInflater;

    /**
     * The same row layout is handed to the superclass and inflated again in getView, so the two
     * must stay in step.
     */
    public HistoryAdapter(Context context,
                          ArrayList<History> objects) {
        super(context, R.layout.frag_history_history_item, objects);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Helper helper = null;
        // Only a freshly inflated row looks up its child views, and it caches them in the tag so
        // recycled rows skip findViewById.
        if (convertView == null) {
            helper = new Helper();
            convertView = mInflater.inflate(R.layout.frag_history_history_item, null);
            helper.history_history_item_image = (ImageView) convertView.findViewById(R.id.history_history_item_image);
            helper.history_history_item_name = (TextView) convertView.findViewById(R.id.history_history_item_name);
            helper.history_history_item_time = (TextView) convertView.findViewById(R.id.history_history_item_time);
            helper.history_history_item_action = (TextView) convertView.findViewById(R.id.history_history_item_action);
            convertView.setTag(helper);
        }
        // The helper is read back from the tag on both paths, so a new row and a recycled row are
        // filled the same way.
        helper = (Helper) convertView.getTag();
        History h = getItem(position);
        if (h != null) {
            // Type 0 is an event and type 1 is a star, the same codes HistoryDao.addHistory
            // writes. Any other value leaves the row's views as they were.
            switch (h.getType()) {
                case 0:
                    // The stored JSON is turned back into an Event so its name and picture URL can
                    // be shown.
                    Event event = GsonUtil.transformJson2Vo(h
                            .getType_json(), Event.class);
                    helper.history_history_item_name.setText(event.eventname);
                    helper.history_history_item_action.setText("浏览");
                    helper.history_history_item_time.setText(formattime(h
                            .getCreate_date()));
                    load(event.picfileurl,
                            helper.history_history_item_image, null, null);
                    break;
                case 1:
                    Star star = GsonUtil.transformJson2Vo(h.getType_json(), Star.class);
                    helper.history_history_item_name.setText(star.name);
                    helper.history_history_item_action.setText("浏览");
                    helper.history_history_item_time.setText(formattime(h
                            .getCreate_date()));
                    load(star.fileurl,
                            helper.history_history_item_image, null, null);
                    break;
            }
        }
        return convertView;
    }

    private String formattime(long create_time) {
        // The millisecond timestamp is formatted in the device's default time zone, with Chinese
        // unit markers after the month, day, hour and minute.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM月dd日-HH时mm分");
        Date curDate = new Date(create_time);
        return formatter.format(curDate);
    }

    class Helper {
        ImageView history_history_item_image;
        TextView history_history_item_name;
        TextView history_history_item_action;
        TextView history_history_item_time;
    }
}
