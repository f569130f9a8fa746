/*
 * Shows the viewing history read from HistoryDao in a list. Each tapped entry opens the movie or
 * star detail screen. loadData reads all entries, builds the adapter on the first load and refills
 * it on later loads. It also binds the click handler, which maps type 0 to MovieDetailActivity
 * with "cntid" and type 1 to StarDetailActivity with "starid". When there are no entries, an empty
 * view is shown, and tapping it calls loadData again.
 */
package com.torvetra.android.tvme.module.history.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.torvetra.android.tvme.R;
import com.torvetra.android.tvme.api.bean.History;
import com.torvetra.android.tvme.module.history.adapter.HistoryAdapter;
import com.torvetra.android.tvme.module.history.dao.HistoryDao;
import com.torvetra.android.tvme.module.hottv.activitys.MovieDetailActivity;
import com.torvetra.android.tvme.module.star.activitys.StarDetailActivity;
import com.torvetra.android.ui.annotation.FindById;
import com.torvetra.android.ui.annotation.Layout;
import com.torvetra.android.ui.app.BaseFramgment;

import java.util.ArrayList;

@Layout(R.layout.frag_history)
public class HistoryFragment extends BaseFramgment {

    /**
     * Holds the list most recently read from the DAO. It is null when the table is empty.
     */
    private ArrayList<History> historyList = null;
    private HistoryAdapter adapter;

    @FindById(R.id.list_empty)
    private View list_empty;
    @FindById(R.id.history_listview)
    private ListView history_listview;

    @Override
    public void onActivityCreated(Bundle onSaveBundle) {
        super.onActivityCreated(onSaveBundle);
        // The empty view is attached before loading, so the list can show it whenever it has no
        // rows.
        history_listview.setEmptyView(list_empty);
        loadData();
    }

    private void loadData() {
        try {
            // getHistoryCollects returns null for an empty table, which the check below treats the
            // same as a list of size zero.
            historyList = HistoryDao.getInstance(mContext)
                    .getHistoryCollects();
            if (historyList != null && historyList.size() > 0) {
                // The adapter already exists only when loadData runs again, for example from a tap
                // on the empty view. It is then emptied and refilled from the new query, so the
                // old entries are not kept.
                if (adapter != null) {
                    adapter.clear();
                    for (History h : historyList) {
                        adapter.add(h);
                    }
                    // Setting the adapter and listener again on reload attaches them to the list a
                    // second time.
                    history_listview.setAdapter(adapter);
                    history_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> arg0,
                                                View arg1, int arg2, long arg3) {
                            // The tapped position indexes the adapter's items, which match the
                            // list rows because the list has no header views.
                            History h = adapter.getItem(arg2);
                            switch (h.getType()) {
                                case 0:
                                    Intent i = new Intent(getActivity(),
                                            MovieDetailActivity.class);
                                    // The detail screen receives the stored type_id under the key
                                    // it reads, "cntid" for movies and "starid" for stars.
                                    i.putExtra("cntid", h.getType_id());
                                    mContext.startActivity(i);
                                    break;
                                case 1:
                                    Intent j = new Intent(getActivity(),
                                            StarDetailActivity.class);
                                    j.putExtra("starid", h.getType_id());
                                    mContext.startActivity(j);
                                    break;
                            }
                        }
                    });
                    // Both notifications make the list redraw its rows from the refilled adapter
                    // contents.
                    adapter.notifyDataSetChanged();
                    adapter.notifyDataSetInvalidated();
                } else {
                    // On the first load the query result list itself becomes the adapter's backing
                    // list.
                    adapter = new HistoryAdapter(mContext, historyList);
                    history_listview.setAdapter(adapter);
                    history_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> arg0,
                                                View arg1, int arg2, long arg3) {
                            History h = adapter.getItem(arg2);
                            switch (h.getType()) {
                                case 0:
                                    Intent i = new Intent(getActivity(),
                                            MovieDetailActivity.class);
                                    i.putExtra("cntid", h.getType_id());
                                    mContext.startActivity(i);
                                    break;
                                case 1:
                                    Intent j = new Intent(getActivity(),
                                            StarDetailActivity.class);
                                    j.putExtra("starid", h.getType_id());
                                    mContext.startActivity(j);
                                    break;
                            }
                        }
                    });
                }
            } else {
                // Both a null result and an empty result lead here.
                showEmptyView();
            }
        } catch (Exception e1) {
            // A database failure is only logged, so the list keeps whatever it showed before.
            e1.printStackTrace();
        }
    }

    private void showEmptyView() {
        list_empty.setVisibility(View.VISIBLE);
        // Each tap on the empty view runs the query again. If entries now exist, the list is
        // filled and the empty view goes away.
        list_empty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });
    }

    @Override
    protected void destroy() {
    }
}
