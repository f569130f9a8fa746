/*
 * Shows a TV programme guide: one row per channel in a TListView backed by TVAdapter, with a
 * horizontal timeline strip above it, and a date cell and programme-type tabs around them.
 * Requests go out through HttpTask. onTaskRunning calls the TVME API chosen by request code, and
 * onFinished applies the result to the views. Programmes load in pages of pageSize channels:
 * temp_cur_page is the page being requested and cur_page is the last page appended. Picking a date
 * or a type tab resets both counters and sets removeView, so the next first page replaces the
 * list; if that page is empty, recoveryDate puts the previous date back. isLoading, set while a
 * task runs, blocks the date picker, tab clicks and further page requests.
 */
package com.torvetra.android.tvme.module.tv.fragments;

import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torvetra.android.common.log.Logger;
import com.torvetra.android.tvme.R;
import com.torvetra.android.tvme.api.APIFilter;
import com.torvetra.android.tvme.api.TVME;
import com.torvetra.android.tvme.api.bean.Channel;
import com.torvetra.android.tvme.api.bean.Content;
import com.torvetra.android.tvme.api.bean.EpgTypes;
import com.torvetra.android.tvme.api.bean.EventItem;
import com.torvetra.android.tvme.api.bean.MomentEvent;
import com.torvetra.android.tvme.api.bean.MomentEvent.TitelTime;
import com.torvetra.android.tvme.api.task.HttpCallBack;
import com.torvetra.android.tvme.api.task.HttpTask;
import com.torvetra.android.tvme.module.hottv.activitys.MovieDetailActivity;
import com.torvetra.android.tvme.module.sns.bean.ShareObject;
import com.torvetra.android.tvme.ui.HorizontalScrollView.OnHorizontalScrollListener;
import com.torvetra.android.tvme.ui.MyHorizontalScrollView;
import com.torvetra.android.tvme.ui.TListView;
import com.torvetra.android.tvme.ui.TListView.TVOnScrollListener;
import com.torvetra.android.tvme.utils.DateTimeUtil;
import com.torvetra.android.tvme.utils.DimenUtil;
import com.torvetra.android.tvme.utils.ShareTools;
import com.torvetra.android.ui.annotation.Layout;
import com.torvetra.android.ui.app.BaseFramgment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Acts as the HttpCallBack for every HttpTask it creates, and tells the calls apart only by
 * request code. handleMessage handles no message.
 */
@Layout(R.layout.layout_tv2)
public class TVFragment extends BaseFramgment implements HttpCallBack,Handler.Callback{
	
	//Views
	private TListView tv_list;
	private TVAdapter adapter;
	private LinearLayout time_layout;
	private MyHorizontalScrollView h_scroll_detail;
	private MyHorizontalScrollView h_scroll_timeline;
	private ProgressBar footerViewPB;
	private TextView footerViewTV;
	
	private View btn_refresh;
	private View refresh_layout;
	private LinearLayout type_layout;  //存放节目分类
	//弹出框
	private LinearLayout item_detail_dlg;
	private View transparent_layer;

	private TVME tvme;
	private View rootView;
	LayoutInflater inflater;
	private Handler mHandler;
	
	private String tag = "TVFragment";
	private TextView tv_date;   //时间
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * The yyyy-MM-dd day sent as the date argument of findMomentInfo_new. It is set at start-up,
	 * in onDateSet, in recoveryDate and on a tab click, always together with cur_year, cur_month
	 * and cur_day.
	 */
	private String date;

	
	// TV 分页加载项 Start //
	private static final int REQUEST_MSG_GET_MODULE_DATA = 2;
	/**
	 * These codes select the branch in both onTaskRunning and onFinished. The two favourite codes
	 * act on the event id held in eventid2favorite.
	 */
	private static final int REQUEST_MSG_FAVRITE = 3;
	private static final int REQUEST_MSG_UNFAVRITE = 4;
	private static final int REQUEST_MSG_GET_TYPE = 5;

	private String detail_dlg_title,detail_dlg_content,detail_dlg_time_gap;
	private LinearLayout mFooterView;
	private Animation scale_in;
	private Animation scale_out;

	/**
	 * Starts as "ALL" and becomes the clicked tab's namekey; it is passed as the type filter of
	 * each programme request.
	 */
	private String cur_type = "ALL";
	private String eventid2favorite;
	/**
	 * Only the first types response that carries data builds tabs. Because the refresh button
	 * requests types again, without this flag a second row of tabs would be added.
	 */
	private boolean type_has_get = false;
	/**
	 * isLasterPage becomes true in hideFooter after a short page. flag is a toggle used when the
	 * list bottom is reached and no load starts.
	 */
	private boolean isLasterPage ;
	private boolean flag;
	
	ShareObject shareObject;
	private ArrayList<EpgTypes.EpgType> types;
	private int cur_year,cur_month,cur_day;
	/**
	 * While true, the next adapter built from a fresh first page scrolls to the current time slot.
	 * scrollToNow clears it, so this happens once per listing.
	 */
	private boolean is_init_state = true;
	private boolean isLoading = false;
	private Calendar c = null;
	private TextView cur_tab = null;
	/**
	 * Set by removeViews. addTVModuleData consumes it to drop the old adapter when the next
	 * response has programmes.
	 */
	private boolean removeView = false;
	// TV 分页加载项 End //
	
	
	private void initStatu(){
		isLasterPage = false;
		flag = false;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// Keeps the view returned by the base class so the posted setup can look up children in
		// it.
		return rootView = super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		inflater = LayoutInflater.from(mContext);
		// The setup below is posted rather than run inline, so it runs on a later pass of the main
		// thread's message queue, after onActivityCreated has returned.
		mHandler = new Handler();
		if(tvme == null){
        	tvme = new TVME(mContext);
        }
		
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				// Must come before setUpViews, which reads the DimenUtil sizes for the date cell.
				DimenUtil.init(mContext);
				setUpViews(rootView);
				date = dateFormat.format(new Date());
				// Start state: page 0 of type "ALL" for today. The types request and the first
				// data request each get their own HttpTask, and the task field ends up holding
				// only the second one.
				temp_cur_page = 0;
				cur_type = "ALL";
				getTypes();
				getTVModuleData();
				
			}
		});
	}
	
	@Override
	protected void destroy() {
		if(mHandler != null){
			mHandler = null;
		}
		
		if(h_scroll_detail != null){
			h_scroll_detail = null;
		}
		
		if(task != null){
			task.cancel(true);
			task = null;
		}
	}

	private void setUpViews(View container){
		tv_date = (TextView) container.findViewById(R.id.tv_date);
		tv_list = (TListView) container.findViewById(R.id.tv_list);
		tv_list.setDivider(null);
		
		type_layout = (LinearLayout) container.findViewById(R.id.type_layout);
		time_layout = (LinearLayout) container.findViewById(R.id.time_layout);
		h_scroll_detail = (MyHorizontalScrollView)container.findViewById(R.id.h_scroll);
		h_scroll_timeline = (MyHorizontalScrollView)container.findViewById(R.id.h_scroll_timeline);
		
		//初始化为当前时间
		c = Calendar.getInstance();
		int month=c.get(Calendar.MONTH);
		int day=c.get(Calendar.DAY_OF_MONTH);
		cur_year = c.get(Calendar.YEAR);
		cur_month = month;
		cur_day  = day;
		// 选日期之前 recoveryDate 退回的也是这一天
		pre_year = cur_year;
		pre_month = cur_month;
		pre_day = cur_day;
		// Calendar.MONTH is zero-based, hence the +1. Month index 2 and day 5 give "3月5日",
		// followed by the weekday on a new line.
		tv_date.setText((month+1)+"月"+day+"日"+"\n"+DateTimeUtil.getWeekDay(c));
		
		item_detail_dlg = (LinearLayout)container.findViewById(R.id.item_detail_dlg);
		transparent_layer = container.findViewById(R.id.transparent_layer);
		reshreh_tip = container.findViewById(R.id.reshreh_tip);
		//错误刷新
		refresh_layout = container.findViewById(R.id.refresh_layout);
		btn_refresh = container.findViewById(R.id.btn_refresh);
		// The tip stays visible until onFinished receives the first page of programmes.
		reshreh_tip.setVisibility(View.VISIBLE);
		initListener();
		
		// Sizes the date cell to the channel column width and the timeline row height taken from
		// DimenUtil.
		final LayoutParams lp = tv_date.getLayoutParams();
		if(lp != null){
			getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					lp.width = DimenUtil.program_channel_item_width;
					lp.height = DimenUtil.program_timeline_height;
					tv_date.setLayoutParams(lp);
				}
			});
		}
		
		scale_in = AnimationUtils.loadAnimation(mContext, R.anim.scale_in);
		scale_out = AnimationUtils.loadAnimation(mContext, R.anim.scale_out);
	
		scale_in.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				transparent_layer.setVisibility(View.VISIBLE);
				item_detail_dlg.setVisibility(View.VISIBLE);
			}
		});
		
		// When scale_out ends, only the transparent layer is hidden; onDispatchBack tests that
		// layer's visibility.
		scale_out.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				transparent_layer.setVisibility(View.GONE);
			}
		});
		
		
	}
	
	private void initListener(){
		// Keeps the list and the timeline scrolled together. Scrolling the list moves the timeline
		// through scrollToQuietly, and scrolling the timeline sets the list's scrollX. While one
		// view is pressed, the other is marked not valid until the finger lifts.
		tv_list.setTVOnScrollListener(new TVOnScrollListener() {
			
			@Override
			public void onScroll(int sx) {
				h_scroll_timeline.scrollToQuietly(sx, 0);
			}
			
			@Override
			public void onDown() {
				h_scroll_timeline.setValid(false);
				
			}
			
			@Override
			public void onUp() {
				h_scroll_timeline.setValid(true);
				
			}
		});
		
		h_scroll_timeline.setOnScrollListener(new OnHorizontalScrollListener() {
			
			@Override
			public void onScrollChanged(int l, int t, int oldl, int oldt) {
				tv_list.setScrollX(l);
			}

			@Override
			public void onDown() {
				tv_list.setValid(false);
				
			}

			@Override
			public void onUp() {
				tv_list.setValid(true);
				
			}
		});
		
		//添加listview底部“正在加载。。。”
		mFooterView = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.listview_loading_footer, null);
		tv_list.addFooterView(mFooterView);
		
		footerViewTV = (TextView) mFooterView.findViewById(R.id.pulldown_footer_text);
		footerViewPB = (ProgressBar) mFooterView.findViewById(R.id.pulldown_footer_loading);
		
		tv_list.setOnScrollListener(new OnScrollListener(){
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Runs on each scroll-state change while the last position, the footer, is
				// visible. When more pages remain and nothing is loading, it requests page
				// cur_page + 1; for example, after the first page (cur_page 0) it requests page 1,
				// which starts at 60. When the footer's bar is hidden, successive arrivals
				// alternate between showing the footer and loading, and only clearing flag.
				if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
					if(isLasterPage){
						if(flag){
							flag = false;
						}else{
							flag = true;
						}
					}else if(!isLoading){
						isLoading = true;
						if(footerViewPB.getVisibility() == View.VISIBLE){
							temp_cur_page = cur_page + 1;
							getTVModuleData();
							
						}else{
							if(flag){
								flag = false;
								isLoading = false;
							}else{
								flag = true;
								footerViewTV.setVisibility(View.VISIBLE);
								footerViewPB.setVisibility(View.VISIBLE);
								temp_cur_page = cur_page + 1;
								getTVModuleData();
							}
						}
					}
					
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}
		
		});
		
		tv_date.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// While a request is running, the date cannot be changed.
				if(!isLoading){
					showDateDlg();
				}
				
			}
		});
		
		
		transparent_layer.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				item_detail_dlg.startAnimation(scale_out);
				
			}
		});
		
		btn_refresh.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Hides the retry button and re-requests the types and the current page.
				// onFinished shows the button again if the first page still comes back empty.
				refresh_layout.setVisibility(View.VISIBLE);
				btn_refresh.setVisibility(View.GONE);
				
				task = new HttpTask();
				task.request(TVFragment.this,REQUEST_MSG_GET_TYPE);
				
				task = new HttpTask();
				task.request(TVFragment.this,REQUEST_MSG_GET_MODULE_DATA);
			}
		});
	}
	
	
	@Override
	public boolean onDispatchBack() {
		boolean res = false;
		// Back is consumed while the overlay is visible and starts scale_out on it; when that
		// animation ends, the layer is hidden.
		if(transparent_layer != null && transparent_layer.getVisibility() == View.VISIBLE){
			transparent_layer.startAnimation(scale_out);
			res = true;
		}else{
			res = super.onDispatchBack();
		}
		
		return res;
	}

	private int pre_day,pre_month,pre_year;
	/**
	 * This restores the date saved in pre_* by onDateSet (before any pick, the day the guide
	 * opened on), but only when it differs from the current one. It is used when the newly
	 * chosen date returned no programmes.
	 */
	private void recoveryDate(){
		if(pre_day != cur_day || pre_month != cur_month || pre_year != cur_year){
			cur_year = pre_year;
			cur_month = pre_month;
			cur_day = pre_day;
			c.set(Calendar.YEAR,cur_year);
			c.set(Calendar.MONTH,cur_month);
			c.set(Calendar.DAY_OF_MONTH,cur_day);
			tv_date.setText((cur_month+1) + "月" + cur_day + "日"+ "\n" + DateTimeUtil.getWeekDay(c));
			String mm = null;
			if(cur_month < 9){
				mm = "0" + (cur_month+1);
			}else{
				mm = String.valueOf(cur_month+1);
			}

			String s = null;
			if(cur_day < 10){
				s = "0"+cur_day;
			}else{
				s = String.valueOf(cur_day);
			}
			
			date = cur_year + "-" + mm + "-" + s;
			cur_page = -1;
			temp_cur_page = 0;
		}
	}
	
	private void showDateDlg(){
		// The picker always opens on today rather than the shown date, because c is reset here.
		// The same c then receives the picked date in onDateSet.
		c = Calendar.getInstance();
		Dialog dialog = new DatePickerDialog(mContext, new OnDateSetListener() {
			
			@Override
			public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
			
				// Re-picking the shown date does nothing. Otherwise the current date is kept in
				// pre_* so recoveryDate can return to it, and month and day are zero-padded: month
				// index 8 gives "09", index 9 gives "10", and day 7 gives "07".
				if(cur_day != dayOfMonth || cur_month != month || cur_year != year){
					pre_year = cur_year;
					pre_month = cur_month;
					pre_day = cur_day;
					c.set(Calendar.YEAR,year);
					c.set(Calendar.MONTH,month);
					c.set(Calendar.DAY_OF_MONTH,dayOfMonth);
					tv_date.setText((month+1) + "月" + dayOfMonth + "日" +"\n"+DateTimeUtil.getWeekDay(c));
					String mm = null;
					if(month < 9){
						mm = "0" + (month+1);
					}else{
						mm = String.valueOf(month+1);
					}
					String s = null;
					if(dayOfMonth < 10){
						s = "0"+dayOfMonth;
					}else{
						s = String.valueOf(dayOfMonth);
					}
					date = year+"-"+mm+"-"+s;
					// With cur_page at -1 and temp_cur_page at 0, the next response is page 0, and
					// the cur_page++ in addTVModuleData brings cur_page to 0.
					cur_page = -1;
					temp_cur_page = 0;
					cur_year = year;
					cur_month = month;
					cur_day = dayOfMonth;
					// The old rows stay on screen until a response with programmes arrives.
					// removeViews only marks the list for replacement.
					removeViews();
					is_init_state = true;

					showProgressDialog(mContext.getResources().getString(R.string.tips_loading_tv_data));
					getTVModuleData();
							
				}
			}
		}, c.get(Calendar.YEAR),c.get(Calendar.MONTH),c.get(Calendar.DAY_OF_MONTH));
		
		dialog.show();
	}
	
	private void jumpDetailActivity(EventItem e,String liveurl){
		Intent intent = new Intent(getActivity(),MovieDetailActivity.class);
		intent.putExtra("eventnumber", e.eventnumber);
		if(shareObject != null){
			intent.putExtra("shareobj", shareObject);
		}
		// The live URL is passed only when DateTimeUtil.isOverTime returns true for the event's
		// start and end times on the shown date.
		if(DateTimeUtil.isOverTime(cur_year,cur_month,cur_day,e.starttime,e.endtime)){
			intent.putExtra("liveurl", liveurl);
		}
		intent.putExtra("fromtv", true);
		intent.putExtra("eventname", e.eventname);
		getActivity().startActivity(intent);
	}
	
	// 分页加载 Start //
	
	HttpTask task;
	/**
	 * -1 means no page has been appended yet. temp_cur_page times pageSize gives the offset sent
	 * to the server: page 2 starts at 120.
	 */
	private int cur_page = -1;
	private int temp_cur_page = 0;
	private int pageSize = 60;
	private View reshreh_tip;
	
	/**
	 * 获取节目分类
	 * */
	private void getTypes(){
		task = new HttpTask();
		task.request(this,REQUEST_MSG_GET_TYPE);
	}
	
	/**
	 * 获取节目
	 * */
	private void getTVModuleData(){
		task = new HttpTask();
		task.request(this,REQUEST_MSG_GET_MODULE_DATA);
	}

	@Override
	public void onTaskStart() {
	}

	@Override
	public Content<?> onTaskRunning(int requestCode) {
		Content<?> data = null;
		// Set here and cleared in onFinished or onCancelled, so isLoading covers the whole life of
		// a request.
		isLoading = true;

		switch (requestCode) {
		case REQUEST_MSG_GET_MODULE_DATA:
			int pageStart = temp_cur_page * pageSize;
			data = tvme.findMomentInfo_new(cur_type, pageStart, pageSize, date);
			break;
		case REQUEST_MSG_FAVRITE:
			data = tvme.saveCollectEvent(ShareTools.getUserId(mContext), eventid2favorite);
			break;
		case REQUEST_MSG_UNFAVRITE:	
			data = tvme.removeCollectEvent(eventid2favorite);
			break;
		case REQUEST_MSG_GET_TYPE:
			data = tvme.findChannelTypes();
			break;
		}

		return data;
	}

	@Override
	public void onCancelled() {
		isLoading = false;
	}

	@Override
	public void onFinished(int requestCode, Content<?> content) {
		dismissProgressDialog();
		isLoading = false;
		
		// The progress dialog and isLoading are reset before this check, so a filtered or late
		// response still clears them. Views are not touched once the fragment is detached.
		if(APIFilter.filter(mContext, content) == false || mDetach) return;
		
		switch (requestCode) {
		case REQUEST_MSG_GET_MODULE_DATA:
			// Only an empty first page shows the retry button. Later pages go straight on to the
			// cast below.
			if(temp_cur_page == 0){
				Logger.e(tag, "temp_cur_page == 0");
				if(content == null || content.data == null){
					Logger.e(tag, "content == null || content.data == null");
					//加载异常显示刷新按钮
					refresh_layout.setVisibility(View.INVISIBLE);
					btn_refresh.setVisibility(View.VISIBLE);
					return;
				}	
			}
			
			// The first page of a date or type starts a fresh listing. removeViews sets
			// removeView, which makes addTVModuleData drop the old adapter before adding rows.
			if(temp_cur_page == 0){
				removeViews();
				is_init_state = true;
			}
			
			if(reshreh_tip.getVisibility() == View.VISIBLE){
				reshreh_tip.setVisibility(View.GONE);
			}
			
			// The cast requires module-data responses to carry a MomentEvent.
			MomentEvent me = (MomentEvent) content.data;
			addTVModuleData(me);
			break;
		case REQUEST_MSG_FAVRITE:
			eventid2favorite = null;
			break;
		case REQUEST_MSG_UNFAVRITE:	
			break;
		case REQUEST_MSG_GET_TYPE:
			Logger.e(tag, "REQUEST_MSG_GET_TYPE");
			// content.data may be null, in which case the tabs wait for a later types response.
			if(!type_has_get && content.data != null){
				type_has_get = true;
				
				EpgTypes types = (EpgTypes) content.data;
				this.types = types.data;
				
				if(this.types != null){
					addTypes(this.types);
				}
			}
			break;
		default:
			break;
		}
		
	}

	//添加节目分类  
	private void addTypes(ArrayList<EpgTypes.EpgType> list) {
		// Each tab holds its EpgType as the default tag and its index under tag_tv_index. Equal
		// weights share the row between tabs, and the last tab starts highlighted as cur_tab.
		int size = list.size();
		int program_chanel_type_width = getResources().getDimensionPixelSize(R.dimen.program_chanel_type_width);
		for (int i = 0; i < size; i++) {
			final EpgTypes.EpgType t = list.get(i);
			TextView tv = new TextView(mContext);
			Logger.e("addType", "name = "+t.name+" , key = "+t.namekey);
			tv.setText(t.name);
			tv.setTag(t);
			tv.setTag(R.id.tag_tv_index, String.valueOf(i));
			tv.setGravity(Gravity.CENTER);
			tv.setPadding(0, 5, 0, 5);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			tv.setTextColor(Color.parseColor("#ffffff"));
			
			tv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Clicks on the highlighted tab, or during a load, are ignored. Switching type
					// also resets the date and its label to today and restarts paging from page 0.
					if(cur_tab != v && !isLoading){
						
						
						if(cur_tab != null){
							cur_tab.setTextColor(Color.parseColor("#ffffff"));
						}
						
						cur_tab = (TextView) v;
						cur_tab.setTextColor(Color.parseColor("#25aaff"));
						is_init_state = true;
						
						EpgTypes.EpgType t = (EpgTypes.EpgType) v.getTag();
						
						if(t != null){
							cur_type = t.namekey;
							cur_page = -1;
							temp_cur_page = 0;
							date = dateFormat.format(new Date());
							// 显示的日期与 cur_year/month/day 也随 date 回到今天
							c = Calendar.getInstance();
							cur_year = c.get(Calendar.YEAR);
							cur_month = c.get(Calendar.MONTH);
							cur_day = c.get(Calendar.DAY_OF_MONTH);
							tv_date.setText((cur_month+1)+"月"+cur_day+"日"+"\n"+DateTimeUtil.getWeekDay(c));
							
							removeViews();
							showProgressDialog(mContext.getResources().getString(R.string.tips_loading_tv_data));
							getTVModuleData();
							
							showFooter();
						}
					}
				}
			});

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(program_chanel_type_width, LinearLayout.LayoutParams.MATCH_PARENT);
			lp.weight = 1.0f;
			type_layout.addView(tv,lp);
			
			if(i == size-1){
				cur_tab = tv;
				cur_tab.setTextColor(Color.parseColor("#25aaff"));
			}
		}

	}
	
	/**
	 * Nothing is removed here: it makes the footer's text and bar visible again and sets
	 * removeView for addTVModuleData.
	 */
	private void removeViews(){
		footerViewTV.setVisibility(View.VISIBLE);
		footerViewPB.setVisibility(View.VISIBLE);
		removeView = true;
	}
	
	private void addTimeLine(MomentEvent me){
		ArrayList<TitelTime> titelTime = me.titelTime;
		// The timeline is built once, while time_layout is still empty; later pages, dates and
		// types reuse it.
		if(titelTime != null && time_layout.getChildCount() <= 0){
			int size =  titelTime.size();
			Logger.e("tv","titelTime.size() = "+ titelTime.size());
			View v = null;
			TextView tv = null;
				
			int program_detail_item_width = DimenUtil.program_detail_item_width;
			int program_timeline_height = DimenUtil.program_timeline_height;
			
			for(int i = 0; i < size; i++){
				TitelTime time = titelTime.get(i);
				v = inflater.inflate(R.layout.program_detail_timeline_item, null);
				tv = (TextView) v.findViewById(R.id.tv_time_line);
				tv.setGravity(Gravity.CENTER);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
				tv.setText(time.startTime + "-"+ time.endTime);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(program_detail_item_width,program_timeline_height);
				time_layout.addView(v,lp);	
			}
		}
	}
	
	private TextView last_cur_time = null;
	/**
	 * Clamps the slot index to the range 1 to childCount, highlights child index-1 and scrolls the
	 * list to that column. Slot 0 gives child 0 and scroll 0; slot 100 with 48 children gives
	 * child 47 and scroll 47 × item width.
	 */
	private void scrollToNow(){
		if(!is_init_state){
			return;
		}
		
		is_init_state = false;
		
		int index = 0;
		if(time_layout.getChildCount() > 0){
			index = DateTimeUtil.getCurHalfHourSlot();
			if(index >= time_layout.getChildCount()){
				index = time_layout.getChildCount();
			}
			
			if(index < 1){
				index = 1;
			}
			
			try {
				if(last_cur_time != null){
					last_cur_time.setTextColor(Color.parseColor("#eeeeee"));
				}
				
				TextView tv = (TextView) time_layout.getChildAt(index-1).findViewById(R.id.tv_time_line);
				tv.setTextColor(Color.parseColor("#25aaff"));
				last_cur_time = tv;
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			final int scrollTo = (index - 1) * DimenUtil.program_detail_item_width;
			// The list is scrolled half a second later rather than at once.
			h_scroll_timeline.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					tv_list.setScrollX(scrollTo);
				}
			}, 500);

		}
	}
	
	//添加节目数据
	private void addTVModuleData( MomentEvent me){
		if(me != null){
			if(removeView){
				removeView = false;
				// An empty result, judged by the first channel's events, keeps the old adapter and
				// rows, restores the previous date and shows a toast.
				if(me.channels == null || me.channels.size() == 0 || me.channels.get(0).events==null || me.channels.get(0).events.size() == 0){
					recoveryDate();
					Toast.makeText(mContext, R.string.tips_tv_no_data, Toast.LENGTH_SHORT).show();
					return;
				}
				
				adapter = null;
				tv_list.setAdapter(adapter);
				initStatu();
			}
			
			
			addTimeLine(me);
			// Counts the page as appended, so the next bottom-of-list request asks for cur_page +
			// 1.
			cur_page++;
			if(adapter == null){
				adapter = new TVAdapter(mContext, me,this);
				tv_list.setAdapter(adapter);
				
				scrollToNow();
				
			}else if(me.channels != null){
				adapter.addData(me);
				adapter.notifyDataSetChanged();
			}
			
			//不足一页时隐藏Footer
			ArrayList<Channel> channels = me.channels;
			ArrayList<TitelTime> titelTime = me.titelTime;
			// A page with fewer than pageSize channels ends paging. For example, 45 channels hide
			// the footer, while exactly 60 allow another request. The check is skipped when
			// titelTime is null.
			if(titelTime != null){
				int channelCount = channels == null ? 0 : channels.size();
				if (channelCount < pageSize) {
					hideFooter();
				}
			}
		}
	}
	
	/**
	 * Public so that item views can call it. The view's default tag must be the EventItem, and
	 * tag_channel_liveurl must hold the live URL string.
	 */
	public void onClickItemDetail(View itemV){
		EventItem event = (EventItem) itemV.getTag();
		String liveurl = (String) itemV.getTag(R.id.tag_channel_liveurl);
		jumpDetailActivity(event,liveurl);
	}
	
	
	private void showFooter(){
		
	}
		
	// 隐藏Footer
	private void hideFooter(){
		// Marks the end of the list, so further bottom-of-list scrolls only toggle flag.
		isLasterPage = true;
		
		footerViewTV.setVisibility(View.INVISIBLE);
		footerViewPB.setVisibility(View.GONE);
	}
	
	// 分页加载 End //
	
	
	@Override
	public boolean handleMessage(Message msg) {
		// Returns false for every message. mHandler is built without this callback, so in this
		// class it is used only to post runnables.
		return false;
	}


}
