/*
 * Fills a grid of home menu entries, giving each NXMenu an icon and a title read from resource
 * ids. The layout id passed to the constructor is inflated for each new cell. Cells are recycled
 * through a MenuHolder kept in the view tag.
 */
package com.torvetra.android.tvme.module.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvetra.android.tvme.R;
import com.torvetra.android.tvme.module.main.bean.NXMenu;
import com.torvetra.android.tvme.ui.NXAdapter;

import java.util.ArrayList;

public class DashBoardAdapter extends NXAdapter<NXMenu> {

    private int mLayoutRid;

    public DashBoardAdapter(Context context, int textViewResourceId, ArrayList<NXMenu> objects) {
        super(context, textViewResourceId, objects);
        // Stores the Context in the inherited context field, which getView uses to get a
        // LayoutInflater.
        this.context = context;
        this.mLayoutRid = textViewResourceId;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        NXMenu m = getItem(position);
        MenuHolder holder;
        // A new cell looks up its icon and title once. A recycled cell takes them from its tag
        // instead.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(mLayoutRid, null);
            holder = new MenuHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.home_grid_item_icon);
            holder.title = (TextView) convertView.findViewById(R.id.home_grid_item_title);
            convertView.setTag(holder);
        } else {
            holder = (MenuHolder) convertView.getTag();
        }
        // Both values are resource ids, so setImageResource and setText(int) resolve them from the
        // app's resources.
        holder.icon.setImageResource(m.iconRes);
        holder.title.setText(m.nameRes);
        return convertView;
    }

    class MenuHolder {
        public ImageView icon;
        public TextView title;
    }
}
