/*
 * Runs a typed search screen. The launching intent picks the search type (channel, event, star or
 * movie) and may carry a value to search at once; otherwise the user types a query or picks a
 * saved history entry. Each search lazily builds the TVME client, starts a new HttpTask with this
 * activity as its HttpCallBack, and hides the keyboard. onTaskRunning queries with the current
 * mSearchType and mSearchValue, and onFinished passes filtered content to displayResult.
 * displayResult saves the query to history, fills the list with a per-type adapter, and wires row
 * clicks to the matching detail screen.
 */
package com.torvetra.android.tvme.module.search.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.andreabaccega.widget.FormAutoCompleteTextView;
import com.torvetra.android.common.log.Logger;
import com.torvetra.android.common.utils.Messager;
import com.torvetra.android.common.utils.StringUtil;
import com.torvetra.android.tvme.R;
import com.torvetra.android.tvme.api.APIFilter;
import com.torvetra.android.tvme.api.TVME;
import com.torvetra.android.tvme.api.bean.Channel;
import com.torvetra.android.tvme.api.bean.Content;
import com.torvetra.android.tvme.api.bean.Event;
import com.torvetra.android.tvme.api.bean.EventItem;
import com.torvetra.android.tvme.api.bean.SearchHistory;
import com.torvetra.android.tvme.api.bean.SearchResult;
import com.torvetra.android.tvme.api.bean.Star;
import com.torvetra.android.tvme.api.db.SearchHistoryDao;
import com.torvetra.android.tvme.api.task.HttpCallBack;
import com.torvetra.android.tvme.api.task.HttpTask;
import com.torvetra.android.tvme.module.hottv.activitys.MovieDetailActivity;
import com.torvetra.android.tvme.module.search.adapter.SearchHistoryAdapter;
import com.torvetra.android.tvme.module.search.adapter.SearchResultChannel;
import com.torvetra.android.tvme.module.search.adapter.SearchResultEvent;
import com.torvetra.android.tvme.module.search.adapter.SearchResultMovie;
import com.torvetra.android.tvme.module.search.adapter.SearchResultStar;
import com.torvetra.android.tvme.module.star.activitys.StarDetailActivity;
import com.torvetra.android.tvme.module.tv.activitys.ChannelActivity;
import com.torvetra.android.ui.annotation.FindById;
import com.torvetra.android.ui.annotation.Header;
import com.torvetra.android.ui.annotation.Layout;
import com.torvetra.android.ui.annotation.Title_Type;
import com.torvetra.android.ui.app.BaseActivity;

import java.util.ArrayList;
import java.util.Date;

@Layout(R.layout.layout_search)
@Header(type = Title_Type.NOTITLE )
public class Search extends BaseActivity implements HttpCallBack,View.OnClickListener,TextView.OnEditorActionListener,AdapterView.OnItemClickListener  {

	
	@FindById(R.id.listView) private ListView mListView;
	@FindById(R.id.search_btn) private ImageButton mSearchBtn;
	
	private FormAutoCompleteTextView mSearchText;
	
	private SearchResultChannel mSearchResultChannel;
	private SearchResultMovie mSearchResultMovie;
	private SearchResultEvent mSearchResultEvent;
	private SearchResultStar mSearchResultStar;
	/**
	 * Search type read from the intent's searchType extra. It selects the hint, the history
	 * subset, the API query and which branch of displayResult runs.
	 */
	private String mSearchType;
	/**
	 * Query text read by onTaskRunning. It is set from the intent, the edit box or a history pick
	 * before each call to search.
	 */
	private String mSearchValue; 

	@FindById(R.id.view_search) private View view_search;
	
	/**
	 * The one request code used for every search; onTaskRunning does not read it.
	 */
	private static final int REQUEST_MSG_SEARCH_ACTION = 1;
	
	
	/**
	 * The newest search task; each search replaces it, and destory cancels it if it has not
	 * finished.
	 */
	private HttpTask mTask;
	private TVME mTvme;
	
	@Override
	protected void setUp(Bundle savedInstanceState) {
		mContext = this;
		mSearchText = (FormAutoCompleteTextView)findViewById(R.id.searchEditText);
		mSearchBtn.setOnClickListener(this);
		mSearchText.setOnEditorActionListener(this);
		mSearchType = getIntent().getStringExtra("searchType");
		mSearchValue = getIntent().getStringExtra("searchValue");
		// When the caller supplies a value, the search starts at once and the input bar is hidden.
		// Otherwise only the hint is set, and a type outside the four keeps the layout's hint.
		// mSearchType is dereferenced in that branch, so the searchType extra must be present when
		// no searchValue is given.
		if(!TextUtils.isEmpty(mSearchValue)){
			search(REQUEST_MSG_SEARCH_ACTION);
			view_search.setVisibility(View.GONE);
		}else{
			if(mSearchType.equals("channel")){
				mSearchText.setHint(R.string.input_channel_name);
			} else if(mSearchType.equals("event")){
				mSearchText.setHint(R.string.input_event_name);
			} else if(mSearchType.equals("star")){
				mSearchText.setHint(R.string.input_star_name);
			}else if(mSearchType.equals("movie")){
				mSearchText.setHint(R.string.input_movie_name);
			}
		}
		// History is wired in both cases, filtered by the same search type.
		initHistory();
	}

	/**
	 * Rows given to the autocomplete dropdown. onItemClick indexes this list by position; it is
	 * the list loaded in initHistory, and addHistory does not change it.
	 */
	ArrayList<SearchHistory> histories;
	private void initHistory(){
		try {
			// Any failure while loading or wiring history is only logged, and the field is then
			// left without a history adapter.
			histories = SearchHistoryDao.getInstance(mContext).getHistories(mSearchType);
			SearchHistoryAdapter adapter = new SearchHistoryAdapter(mContext, R.layout.layout_search_history_item, histories);
			mSearchText.setAdapter(adapter);
			mSearchText.setOnItemClickListener(this);
			// Showing the dropdown on focus lists saved queries before anything is typed.
			// mDestroyed stops focus events that arrive after teardown from opening it.
			mSearchText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (!mDestroyed) {
						FormAutoCompleteTextView view = (FormAutoCompleteTextView) v;
						if (hasFocus) {
							view.showDropDown();
						}
					}
				}
			});
		} catch (Exception e) {
			Logger.e(TAG, e.getLocalizedMessage());
		}
	}
	
	
	/**
	 * Saves the current query under the current type, stamped with the pattern yyyy-MM-dd
	 * HH:mm:ss. An insert failure is only logged, so displaying results still goes ahead.
	 */
	private void addHistory(){
		SearchHistory sh = new SearchHistory();
		sh.date = StringUtil.getFormattTime("yyyy-MM-dd HH:mm:ss", new Date());
		sh.display = mSearchValue;
		sh.module = mSearchType;
		try {
			SearchHistoryDao.getInstance(mContext).insert(sh);
		} catch (Exception e) {
			Logger.e(TAG, e.getLocalizedMessage());
		}
	}
	
	/**
	 * The TVME client is built on the first search and reused after that, while a new HttpTask is
	 * made on every call.
	 */
	private void search(int message) {
		if(mTvme == null){
			mTvme = new TVME(mContext);
		}
		mTask = new HttpTask();
		mTask.request(this, message);
		// The keyboard is hidden as soon as the request is issued.
		hideInputWindow();
	}
	
	@Override
	protected void destory() {
		if(mTask != null) {
			if (!mTask.isFinished)
				mTask.cancel(true);
			mTask = null;
		}
	}
	
	@Override
	public void onTaskStart() {
		// This progress dialog is closed in onFinished.
		showProgressDialog(getResources().getString(R.string.tips_searching_wait));
	}
	
	@Override
	public Content<?> onTaskRunning(int requestCode) {
		// Reads the fields when the task runs, so mSearchValue must already be set. It passes 0
		// and 30 as the last two arguments of searchNew.
		return mTvme.searchNew(mSearchType,mSearchValue,0,30);
	}

	@Override
	public void onCancelled() {
	}

	@Override
	public void onFinished(int requestCode,Content<?> content) {
		dismissProgressDialog();
		// The dialog is dismissed first in every case; only content that APIFilter.filter accepts
		// reaches displayResult.
		if (APIFilter.filter(mContext, content)) {
			displayResult(content);
		}
	}
	private void displayResult(Content<?> content) {
		// A null result, or an activity already destroyed, ends here without recording history.
		final SearchResult result = (SearchResult)content.data;
		if(result == null || mDestroyed){
			return;
		} 
		// The query is saved before the type branch, so a search that returns an empty list is
		// still recorded.
		addHistory();	
		// Every branch follows one pattern. The first non-empty result creates the adapter and
		// attaches it; later results clear and refill it in place. A new click listener captures
		// this result's list, so positions map to the rows just shown. An empty list clears any
		// existing adapter for that type and shows a no-data toast.
		if(mSearchType.equals("channel")){
			ArrayList<Channel> channels = result.channels;
			if(!channels.isEmpty()){
				if(mSearchResultChannel == null){
					mSearchResultChannel = new SearchResultChannel(mContext,channels);
					mListView.setAdapter(mSearchResultChannel);
				}else{
					mSearchResultChannel.clear();
					mSearchResultChannel.addAll(channels);
				}
				mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
					@Override
					public void onItemClick(AdapterView<?> parent,
							View view, int position, long id) {
						// ChannelActivity gets its extras from the clicked channel; title and
						// channelName both carry channelname.
						Channel item = result.channels.get(position);
						Intent intent = new Intent(mContext,ChannelActivity.class);
						intent.putExtra("title", item.channelname);
						intent.putExtra("channel_number", item.channelnumber);
						intent.putExtra("channelUrl", item.logourl);
						intent.putExtra("channelName", item.channelname);
						intent.putExtra("liveurl", item.liveurl);
						startActivity(intent);
					}});
		}else{
				if(mSearchResultChannel != null){
					mSearchResultChannel.clear();
				}
				Messager.showToast(mContext, getString(R.string.message_no_data), Toast.LENGTH_LONG);
			}
		}else if(mSearchType.equals("movie")){
			ArrayList<Event> movies = result.movies;
			if(!movies.isEmpty()){
				if(mSearchResultMovie == null){
					mSearchResultMovie = new SearchResultMovie(mContext,movies);
					mListView.setAdapter(mSearchResultMovie);
				}else{
					mSearchResultMovie.clear();
					mSearchResultMovie.addAll(movies);
				}
				mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
					@Override
					public void onItemClick(AdapterView<?> parent,
							View view, int position, long id) {
						// Movies open MovieDetailActivity keyed by cntid.
						Event item = movies.get(position);
						Intent intent = new Intent(mContext,MovieDetailActivity.class);
						intent.putExtra("cntid", item.cntid);
						startActivity(intent);
					}});
		}else{
				if(mSearchResultMovie != null){
					mSearchResultMovie.clear();
				}
				Messager.showToast(mContext, R.string.message_no_data, Toast.LENGTH_LONG);
			}
		}else if(mSearchType.equals("event")){
			ArrayList<EventItem> events = result.events;
			if(!events.isEmpty()){
				if(mSearchResultEvent == null){
					mSearchResultEvent = new SearchResultEvent(mContext,events);
					mListView.setAdapter(mSearchResultEvent);
				}else{
					mSearchResultEvent.clear();
					mSearchResultEvent.addAll(events);
				}
				mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
					@Override
					public void onItemClick(AdapterView<?> parent,
							View view, int position, long id) {
						// Events open the same detail activity, but keyed by eventnumber and
						// liveurl instead of cntid.
						EventItem item = events.get(position);
						Intent intent = new Intent(mContext,MovieDetailActivity.class);
						intent.putExtra("eventnumber", item.eventnumber);
						intent.putExtra("liveurl", item.liveurl);
						startActivity(intent);
					}});
		}else{
				if(mSearchResultEvent != null){
					mSearchResultEvent.clear();
				}
				Messager.showToast(mContext, R.string.message_no_data, Toast.LENGTH_LONG);
			}
		}else if(mSearchType.equals("star")){
			ArrayList<Star> stars = result.stars;
			if(!stars.isEmpty()){
				if(mSearchResultStar == null){
					mSearchResultStar = new SearchResultStar(mContext,stars);
					mListView.setAdapter(mSearchResultMovie);
				}else{
					mSearchResultStar.clear();
					mSearchResultStar.addAll(stars);
				}
				// The star adapter is attached to the list on every non-empty result, after it has
				// been created or refilled.
				mListView.setAdapter(mSearchResultStar);
				mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
					@Override
					public void onItemClick(AdapterView<?> parent,
							View view, int position, long id) {
						// Only starid is passed to StarDetailActivity.
						Star item = result.stars.get(position);
						Intent intent = new Intent(mContext,StarDetailActivity.class);
						intent.putExtra("starid", item.starid);
						startActivity(intent);
					}});
			}else{
				if(mSearchResultStar != null){
					mSearchResultStar.clear();
				}
				Messager.showToast(mContext, R.string.message_no_data, Toast.LENGTH_LONG);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		// The form widget's testValidity gates the search; if it fails, no request is made.
		if(mSearchText.testValidity()){
			mSearchValue = mSearchText.getText().toString();
			search(REQUEST_MSG_SEARCH_ACTION);
		}
	}
	
	private void hideInputWindow() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding the keyboard needs a window token, so nothing happens when no view holds focus.
        if(inputMethodManager != null && getCurrentFocus() != null) {
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }
	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// The search, go, done and send actions all trigger the same validated search as the
		// button.
		if(actionId == EditorInfo.IME_ACTION_SEARCH||
		   actionId == EditorInfo.IME_ACTION_GO||
		   actionId == EditorInfo.IME_ACTION_DONE||
		   actionId == EditorInfo.IME_ACTION_SEND){
			if(mSearchText.testValidity()){
				mSearchValue = mSearchText.getText().toString();
				search(REQUEST_MSG_SEARCH_ACTION);
			}
		}
		// Returning false leaves the action unconsumed, so the editor's default handling still
		// runs.
		return false;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes histories, the list given to the dropdown adapter, and the chosen
		// entry's display text becomes the query.
		mSearchValue = histories.get(position).display;
		search(REQUEST_MSG_SEARCH_ACTION);
	}

}
