/*
 * Backs an ArrayAdapter with its own public list, so count, item lookup and the add, remove and
 * replace methods all read and change lists rather than the superclass's storage, and each change
 * calls notifyDataSetChanged. load fills in a default image source and type before handing off to
 * ImageTools.
 */
package com.torvetra.android.tvme.ui;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.torvetra.android.tvme.cache.ImageTools;

import java.util.ArrayList;

public class NXAdapter<T> extends ArrayAdapter<T> {

    public ArrayList<T> lists;
    public Context context;

    public NXAdapter(Context context, int textViewResourceId,
                     ArrayList<T> objects) {
        super(context, textViewResourceId, objects);
        this.context = context;
        lists = objects;
    }

    @Override
    public int getCount() {
        // A null list counts as empty instead of throwing.
        return lists == null ? 0 : lists.size();
    }

    @Override
    public T getItem(int position) {
        return lists == null ? null : lists.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when rows are removed.
        return position;
    }

    public void addAll(ArrayList<T> objects) {
        if (lists == null) {
            lists = objects;
        } else {
            lists.addAll(objects);
        }
        notifyDataSetChanged();
    }

    public void remove(int position) {
        // A position at or past the end is ignored without notifying.
        if (lists == null || lists.size() <= position) {
            return;
        }
        lists.remove(position);
        notifyDataSetChanged();
    }

    public void updateListView(ArrayList<T> list) {
        // Null or empty input keeps the current rows; only a non-empty list replaces them.
        if (list == null || list.isEmpty()) {
            return;
        }
        lists = list;
        notifyDataSetChanged();
    }

    public void load(String url, ImageView iv, ImageTools.ImageSource source, ImageTools.ImageType type) {

        if (source == null) {
            source = ImageTools.ImageSource.TVME;
        }

        if (type == null) {
            type = ImageTools.ImageType.RECTANGULAR_V;
        }

        ImageTools.load(context, url, iv, source, type);
    }
}
