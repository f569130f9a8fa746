/*
 * Adapts a list of Citys.City entries to frag_city_item rows, each showing the city's name. The
 * list passed in is kept as cityList and also handed to ArrayAdapter. getCount, getItem and
 * getView all read cityList. getView reuses recycled rows through a Helper stored in the view tag.
 */
package com.torvetra.android.tvme.module.settings.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.torvetra.android.tvme.R;
import com.torvetra.android.tvme.api.bean.Citys;

import java.util.ArrayList;
import java.util.List;

public class CityAdapter extends ArrayAdapter<Citys.City> {

    int mGalleryItemBackground;
    private Context context;

    private LayoutInflater mInflater;
    private List<Citys.City> cityList;

    public CityAdapter(Context c, ArrayList<Citys.City> arraylist) {
        super(c, R.layout.frag_city_item, arraylist);
        context = c;
        cityList = arraylist;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        // A null list reports zero rows, so the list view never asks getItem or getView for a
        // position.
        return cityList != null ? cityList.size() : 0;
    }

    public Citys.City getItem(int i) {
        return cityList.get(i);
    }

    public long getItemId(int i) {
        // The position doubles as the id, so an id only matches its city while the list order
        // stays the same.
        return i;
    }

    public View getView(int i, View view, ViewGroup viewgroup) {
        Helper helper = null;
        // Only a fresh row is inflated and searched for its TextView; a recycled row brings its
        // Helper back from the tag, which saves the lookup.
        if (view == null) {
            helper = new Helper();
            view = mInflater.inflate(R.layout.frag_city_item, null);
            helper.frag_city_item_name = (TextView) view.findViewById(R.id.frag_city_item_name);
            view.setTag(helper);
        } else {
            helper = (Helper) view.getTag();
        }
        Citys.City city = cityList.get(i);
        // A null entry leaves the row's text untouched, so a recycled row keeps the name it showed
        // before.
        if (city != null) {
            helper.frag_city_item_name.setText(city.name);
        }
        return view;
    }

    class Helper {
        TextView frag_city_item_name;

        Helper() {
        }
    }

}
