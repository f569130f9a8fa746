/*
 * Shows one channel's programme events for a given date as a paged list, fetching blocks of 60
 * from the TVME API and appending them to a ChannelListAdp. loadFirst, the reload button and
 * scrolling to the bottom each start an HttpTask. Its onTaskRunning fetches the page named by
 * tmpPage, and onFinished appends the rows, advances cur_page and switches between the loading,
 * list, empty and error views. The first non-empty page also scrolls to the programme airing at
 * the date's time. A short page marks the end and removes the loading footer.
 */
package com.torvetra.android.tvme.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvetra.android.common.log.Logger;
import com.torvetra.android.tvme.R;
import com.torvetra.android.tvme.api.APIFilter;
import com.torvetra.android.tvme.api.TVME;
import com.torvetra.android.tvme.api.bean.Content;
import com.torvetra.android.tvme.api.bean.EventItem;
import com.torvetra.android.tvme.api.bean.Events;
import com.torvetra.android.tvme.api.task.HttpCallBack;
import com.torvetra.android.tvme.api.task.HttpTask;
import com.torvetra.android.tvme.module.tv.activitys.ChannelListAdp;
import com.torvetra.android.tvme.utils.DateTimeUtil;

import java.util.Date;

public class ChannelListViewHelper implements HttpCallBack {
	private String tag = "ChannelListViewHelper";

	private View root;

	private ListView listView;

	private RelativeLayout loadingLayout;

	private RelativeLayout rlayoutNotWeb;

	private LinearLayout footerWrap;

	private TextView footerText;

	private LinearLayout footerView;

	private ChannelListAdp adp;

	private ViewGroup no_data;

	/**
	 * Set true in onTaskRunning and back to false in onFinished or onCancelled. loadFirst and
	 * loadMore start no request while it is true.
	 */
	private boolean isLoading = false;

	/**
	 * Stays true until the first non-empty page arrives. Until then it decides whether the list is
	 * revealed, whether the airing programme is selected and whether a failure shows the error
	 * view.
	 */
	private boolean isFirstLoad = true;

	private Context mContext;

	/**
	 * 1-based number of the next page to fetch. It advances only after a non-empty page has been
	 * appended.
	 */
	private int cur_page = 1;

	/**
	 * Copy of cur_page taken when a request starts; onTaskRunning reads this value, not cur_page.
	 */
	private int tmpPage = 1;

	private boolean isLastPage = false;

	/**
	 * Page length sent to the API. Any page shorter than this is treated as the last one.
	 */
	private int pageSize = 60;

	private TVME api;

	private int channelNumber;

	private Date date;

	private String dateString;

	/**
	 * The date is kept two ways: as an object, used to pick the airing programme, and as a
	 * formatted string, sent with each request. cName, cUrl and liveurl go only to the adapter.
	 */
	public ChannelListViewHelper(View v, Context context, Date d, int cn, String cName, String cUrl, String liveurl) {
		mContext = context;
		root = v;
		date = d;
		dateString = DateTimeUtil.formatDateTime(d);
		channelNumber = cn;
		api = new TVME(context);
		adp = new ChannelListAdp(context, cName, cUrl, liveurl);
		initView();
		initListener();
	}

	public View getView() {
		return root;
	}

	protected void initView() {
		loadingLayout = (RelativeLayout) root.findViewById(R.id.act_loading_rl);
		listView = (ListView) root.findViewById(R.id.subscribe_list);
		rlayoutNotWeb = (RelativeLayout) root.findViewById(R.id.rlayout_notweb);

		View btn_reloadpage = rlayoutNotWeb.findViewById(R.id.btn_reloadpage);
		btn_reloadpage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadFirst();
			}
		});

		no_data = (ViewGroup) root.findViewById(R.id.no_data);
		initFooterView();
		// The footer is added before setAdapter, so the loading footer sits below the rows from
		// the start.
		addFooterView();
		listView.setAdapter(adp);

	}

	protected void initFooterView() {
		footerWrap = new LinearLayout(mContext);
		footerWrap.setGravity(Gravity.CENTER);
		footerView = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.listview_loading_footer, null);
		footerWrap.addView(footerView);
		footerText = (TextView) footerView.findViewById(R.id.pulldown_footer_text);
	}

	private void initListener() {
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Acts only once the adapter has rows. The list's count includes the footer row,
				// so coming to rest with the footer as the last visible item requests the next
				// page.
				if (adp != null && adp.getCount() > 0) {
					// 判断是否滚动到底部
					if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
						loadMore();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Logger.i("test", "onItemClick --> position = " + position);
				if (adp != null) {
					adp.onItemClick(parent, view, position, id);
				}
			}
		});
	}

	/**
	 * The count includes the footer row, so this is true when the footer is visible, or the last
	 * row once the footer has been removed.
	 */
	public boolean isLast() {
		return listView.getLastVisiblePosition() == listView.getCount() - 1;
	}

	public int getFooterViewsCount() {
		return listView.getFooterViewsCount();
	}

	private void addFooterView() {
		listView.addFooterView(footerWrap);
	}

	public void setData(ListAdapter adapter) {
		listView.setAdapter(adapter);
	}

	public void beforeLoading() {
		loadingLayout.setVisibility(View.VISIBLE);
		rlayoutNotWeb.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
	}

	public void showSuccessView() {
		Logger.i(tag, "showSuccessView");
		loadingLayout.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
	}

	/**
	 * Hides and detaches the footer so no loading indicator stays below the final page, then
	 * refreshes the adapter.
	 */
	private void onLastPage() {
		Logger.i(tag, "onLastPage");
		footerWrap.setVisibility(View.GONE);
		footerView.setVisibility(View.GONE);
		footerText.setVisibility(View.GONE);

		footerWrap.removeView(footerView);
		listView.removeFooterView(footerWrap);

		adp.notifyDataSetChanged();

	}

	public void showFailView() {
		loadingLayout.setVisibility(View.GONE);
		rlayoutNotWeb.setVisibility(View.VISIBLE);
	}
	
	public void showLoadView(){
		loadingLayout.setVisibility(View.VISIBLE);
		rlayoutNotWeb.setVisibility(View.GONE);
	}

	public void loadFirst() {
		// Runs only while nothing is loaded, so the reload button cannot add rows on top of ones
		// already shown.
		if(!isLoading && (adp == null || adp.getCount() <=0 )){
			beforeLoading();
			tmpPage = cur_page;
			HttpTask task = new HttpTask();
			task.request(this, 0);
		}
	}

	public void showNodataTip() {
		loadingLayout.setVisibility(View.GONE);
		no_data.setVisibility(View.VISIBLE);
	}
	
	private void loadMore() {
		if(!isLoading){
			// Once the last page is known, this only hides the footer and makes no request.
			if(isLastPage){
				Logger.i("test", "isLastPage---> true");
				footerView.setVisibility(View.GONE);
				footerWrap.removeView(footerView);
			} else {
				tmpPage = cur_page;
				HttpTask task = new HttpTask();
				task.request(this, 0);
			}
		}
	}

	@Override
	public void onCancelled() {
		isLoading = false;
	}

	@Override
	public void onFinished(int what, Content<?> content) {
		isLoading = false;
		// APIFilter decides whether the response is usable; when it rejects the response, nothing
		// on screen changes here.
		if (APIFilter.filter(mContext, content)) {
			Events result = (Events) content.data;
			if (result != null) {

				if (result.events != null)
					Logger.i(tag, "events.size = " + result.events.size() + " , date = " + dateString);
				
				// An empty page with an empty adapter shows the no-data tip; the else-if branch
				// below then also marks it as the last page.
				if(result.events != null && result.events.size() == 0 && adp.getCount() == 0){
					showNodataTip();
				}

				if (result.events != null && result.events.size() > 0) {
					if (isFirstLoad) {
						footerView.setVisibility(View.VISIBLE);
						showSuccessView();
					}
					adp.addData(result.events);
					adp.notifyDataSetChanged();

					Logger.e(tag, "date = " + date.toGMTString());

					if (isFirstLoad) {
						// Seconds are zeroed so that the start and end checks below work to the
						// minute.
						date.setSeconds(0);
						int size = result.events.size();
						// Picks the first event that has started and not yet ended at the date's
						// time. Equal hour and minute counts as both started and not ended. For
						// 20:30, an event running 20:00 to 21:00 matches. Events whose times do
						// not parse are skipped. If nothing matches, the last event is selected.
						int selectIndex = size-1;
						for (int i = 0; i < size; i++) {
							EventItem e = result.events.get(i);
							Date startTime = DateTimeUtil.getDate(e.starttime);
							Date endTime = DateTimeUtil.getDate(e.endtime);
							if(endTime == null || startTime == null)
								continue;
							boolean started = false , notEnded = false;
							if(date.after(startTime) || (date.getHours() == startTime.getHours() && date.getMinutes() == startTime.getMinutes())){
								started = true;
							}
							
							if(date.before(endTime) || (date.getHours() == endTime.getHours() && date.getMinutes() == endTime.getMinutes())){
								notEnded = true;
							}
							if(started && notEnded){
								selectIndex = i;
								break;
							}
						}
						listView.setSelection(selectIndex);
					}

					cur_page++;

					// For example, 45 events against a page size of 60 means no further page
					// exists.
					if (result.events.size() < pageSize) {
						isLastPage = true;
						onLastPage();
					}
					if(isFirstLoad)
						isFirstLoad = false;
				} else if (result.events != null && result.events.size() == 0) {
					isLastPage = true;
					onLastPage();
				}
			} else if ( (result==null || result.events == null) && isFirstLoad) {
				showFailView();
			}
		}
	}

	@Override
	public Content<?> onTaskRunning(int what) {
		Logger.i(tag, "doInBackground ------------> channelNumber = " + channelNumber + " , page = " + tmpPage + " , date = " + dateString);
		isLoading = true;
		// Turns the page number into a 1-based start index: page 1 starts at 1, page 2 at 61 and
		// page 3 at 121.
		Content<Events> content = api.findEventsByChannel(channelNumber, (tmpPage - 1) * pageSize + 1, pageSize, dateString);//将页码换算为起始序号
		return content;
	}

	@Override
	public void onTaskStart() {
		
	}

	/**
	 * A separate AsyncTask path. It passes the page number itself as the API's second argument,
	 * asks for 30 events at a time, and shows the error view on any null result whatever
	 * isFirstLoad is.
	 */
	class LoadChannelDataTask extends AsyncTask<Void, Void, Events> {

		private int page;

		public LoadChannelDataTask(int p) {
			page = p;
		}

		@Override
		protected Events doInBackground(Void... params) {

			Logger.i(tag, "doInBackground ------------> channelNumber = " + channelNumber + " , page = " + page + " , date = " + dateString);
			isLoading = true;
			Content<Events> content = api.findEventsByChannel(channelNumber, page, 30, dateString);
			return content == null ? null : content.data;

		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			isLoading = false;
		}

		@Override
		protected void onPostExecute(Events result) {
			isLoading = false;
			super.onPostExecute(result);

			if (result != null) {

				if (result.events != null)
					Logger.i(tag, "events.size = " + result.events.size() + " , date = " + dateString);

				if (result.events != null && result.events.size() > 0) {
					if (isFirstLoad) {
						isFirstLoad = false;
						footerView.setVisibility(View.VISIBLE);
						showSuccessView();
					}
					adp.addData(result.events);
					adp.notifyDataSetChanged();

					cur_page++;
					if (result.events.size() < 30) {
						isLastPage = true;
						onLastPage();
					}
				}
			}

			if (result == null || result.events == null) {
				showFailView();
			}
		}
	}

}
