/*
 * Shows the detail page for one movie and lets the user book or favourite one of its broadcasts.
 * Setup reads the intent extras and starts an HttpTask. Each request is tagged with a request
 * code, and HttpTask calls back onTaskStart, onTaskRunning and onFinished with that code. The
 * detail response fills the poster, rating, description, stills, performers, comments and play
 * button, and records history. When a nonzero event number was passed, it then chains a broadcast
 * search by the returned name. The search result picks the current broadcast in mCrrentEventItem,
 * and the booking and favourite buttons act on that item through local DAOs, an alarm and server
 * requests.
 */
package com.torvetra.android.tvme.module.hottv.activitys;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torvetra.android.common.log.Logger;
import com.torvetra.android.tvme.R;
import com.torvetra.android.tvme.api.APIFilter;
import com.torvetra.android.tvme.api.ContentDB;
import com.torvetra.android.tvme.api.TVME;
import com.torvetra.android.tvme.api.bean.Comments;
import com.torvetra.android.tvme.api.bean.Content;
import com.torvetra.android.tvme.api.bean.Event;
import com.torvetra.android.tvme.api.bean.EventItem;
import com.torvetra.android.tvme.api.bean.PerformerList;
import com.torvetra.android.tvme.api.bean.PicFile;
import com.torvetra.android.tvme.api.bean.ProgramDetailModule;
import com.torvetra.android.tvme.api.bean.SearchResult;
import com.torvetra.android.tvme.api.task.HttpCallBack;
import com.torvetra.android.tvme.api.task.HttpTask;
import com.torvetra.android.tvme.cache.ImageTools;
import com.torvetra.android.tvme.module.favorites.dao.FavoriteDao;
import com.torvetra.android.tvme.module.history.dao.HistoryDao;
import com.torvetra.android.tvme.module.hottv.adapter.TVdetailDemoAdapter;
import com.torvetra.android.tvme.module.reserva.dao.AppointDao;
import com.torvetra.android.tvme.module.search.activitys.Search;
import com.torvetra.android.tvme.module.sns.bean.ShareObject;
import com.torvetra.android.tvme.module.star.activitys.MovieToStarListActivity;
import com.torvetra.android.tvme.module.star.activitys.StarDetailActivity;
import com.torvetra.android.tvme.module.star.view.StarLinearLayoutListView;
import com.torvetra.android.tvme.shared.dialog.LoginDialog;
import com.torvetra.android.tvme.ui.HeaderHelper;
import com.torvetra.android.tvme.utils.AlarmReceiver;
import com.torvetra.android.tvme.utils.DateTimeUtil;
import com.torvetra.android.tvme.utils.ShareTools;
import com.torvetra.android.ui.annotation.FindById;
import com.torvetra.android.ui.annotation.Header;
import com.torvetra.android.ui.annotation.Layout;
import com.torvetra.android.ui.annotation.Title_Type;
import com.torvetra.android.ui.app.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 电影详情页面
 * filename: MovieDetailActivity.java
 */
@Header(headerRes = R.layout.header_menu_page, type = Title_Type.TITLE)
@Layout(R.layout.frag_hottv_moivedetail)
public class MovieDetailActivity extends BaseActivity implements HttpCallBack{

	@FindById(R.id.hottv_moivedetail_image)
	private ImageView hottv_moivedetail_image;
	@FindById(R.id.hottv_moivedetail_ratingbar)
	private RatingBar hottv_moivedetail_ratingbar;
	@FindById(R.id.hottv_programdetail_gradenum)
	private TextView hottv_programdetail_gradenum;
	@FindById(R.id.hottv_moivedetail_grade)
	private TextView hottv_moivedetail_grade;
	@FindById(R.id.hottv_moivedetail_time)
	private TextView hottv_moivedetail_time;
	@FindById(R.id.hottv_moivedetail_address)
	private TextView hottv_moivedetail_address;
	@FindById(R.id.hottv_moivedetail_type)
	private TextView hottv_moivedetail_type;
	@FindById(R.id.hottv_moivedetail_des_ll)
	private LinearLayout hottv_moivedetail_des_ll;
	@FindById(R.id.hottv_moivedetail_des)
	private TextView hottv_moivedetail_des;
	@FindById(R.id.hottv_moivedetail_comment_ll)
	private LinearLayout hottv_moivedetail_comment_ll;
	@FindById(R.id.hottv_commentlistview)
	private StarLinearLayoutListView hottv_commentlistview;
	@FindById(R.id.hottv_like_more)
	private ImageButton hottv_like_more;
	@FindById(R.id.moviePlay)
	private View moviePlay;
	@FindById(R.id.hottv_moivedetail_statephoto)
	RelativeLayout hottv_moivedetail_statephoto;
	@FindById(R.id.hottv_moivedetail_statephoto_image0)
	private ImageView hottv_moivedetail_statephoto_image0;
	@FindById(R.id.hottv_moivedetail_statephoto_image1)
	private ImageView hottv_moivedetail_statephoto_image1;
	@FindById(R.id.hottv_moivedetail_statephoto_image2)
	private ImageView hottv_moivedetail_statephoto_image2;
	@FindById(R.id.hottv_moivedetail_statephoto_image3)
	private ImageView hottv_moivedetail_statephoto_image3;
	@FindById(R.id.hottv_moivedetail_statephoto_tri)
	ImageView hottv_moivedetail_statephoto_tri;

	@FindById(R.id.hottv_moivedetail_actorsphoto)
	RelativeLayout hottv_moivedetail_actorsphoto;
	@FindById(R.id.hottv_moivedetail_actorsphoto_image0)
	private ImageView hottv_moivedetail_actorsphoto_image0;
	@FindById(R.id.hottv_moivedetail_actorsphoto_image1)
	private ImageView hottv_moivedetail_actorsphoto_image1;
	@FindById(R.id.hottv_moivedetail_actorsphoto_image2)
	private ImageView hottv_moivedetail_actorsphoto_image2;
	@FindById(R.id.hottv_moivedetail_actorsphoto_image3)
	private ImageView hottv_moivedetail_actorsphoto_image3;
	@FindById(R.id.hottv_moivedetail_actorsphoto_tri)
	ImageView hottv_moivedetail_actorsphoto_tri;

	@FindById(R.id.tips)
	private View tips;
	@FindById(R.id.tips_context)
	private TextView tips_context;
	@FindById(R.id.tips_try_agent)
	private Button tips_try_agent;

	@FindById(R.id.header_right1)
	private ImageButton mShare;
	/**
	 * These three lists are taken from the detail response in onFinished and only feed the still,
	 * performer and comment sections.
	 */
	private ArrayList<PerformerList.Performer> actorsList;
	private ArrayList<Comments.Comment> commenList;
	private ArrayList<PicFile> stateList;
	private ContentDB mContentDB;
	private TVME tvme;
	/**
	 * Holds the detail or broadcast-search task so destory can cancel it. The favourite and
	 * cancel-favourite requests use their own tasks, which are not kept here.
	 */
	private HttpTask mTask;
	/** 各种请求ID */
	private static final int REQUEST_MSG_PHOTOGALLERY = 0;
	/**
	 * Request codes are compared in onTaskRunning and onFinished to tell apart the requests that
	 * share this one callback.
	 */
	private static final int REQUEST_MSG_EVENT_SEARCH = 1;
	private static final int REQUEST_MSG_FAVRITE = 3;
	private static final int REQUEST_MSG_UNFAVRITE = 4;
	private static boolean des_more_flag = true;
	/**
	 * Content id from the intent. It is passed to ContentDB with the event number and forwarded to
	 * the comment list, stills grid and performer list screens.
	 */
	private String cntid;
	@FindById(R.id.hottv_event1_rl)
	private View hottv_event1_rl;
	@FindById(R.id.hottv_event1_ima)
	private ImageView hottv_event1_ima;
	@FindById(R.id.hottv_event1_chanelname)
	private TextView hottv_event1_chanelname;
	@FindById(R.id.hottv_event1_day)
	private TextView hottv_event1_day;
	@FindById(R.id.hottv_event1_time)
	private TextView hottv_event1_time;
	@FindById(R.id.hottv_event2_rl)
	private View hottv_event2_rl;
	@FindById(R.id.hottv_event2_ima)
	private ImageView hottv_event2_ima;
	@FindById(R.id.hottv_event2_chanelname)
	private TextView hottv_event2_chanelname;
	@FindById(R.id.hottv_event2_day)
	private TextView hottv_event2_day;
	@FindById(R.id.hottv_event2_time)
	private TextView hottv_event2_time;
	@FindById(R.id.hottv_event3_rl)
	private View hottv_event3_rl;

	/**预约的按钮*/ @FindById(R.id.btn_appointment)
	private ImageView btn_appointment;
	/**收藏按钮*/ @FindById(R.id.btn_favirate)
	private ImageView btn_favirate;

	/**
	 * Zero when the extra is absent; only a nonzero value triggers the broadcast search after the
	 * detail arrives.
	 */
	private int eventNumber;
	/**
	 * The broadcast row currently selected. It stays null until a search returns at least one
	 * item, and the booking and favourite buttons do nothing before then.
	 */
	private EventItem mCrrentEventItem;
	/**
	 * When non-empty, this link is played instead of the movie's own playurl.
	 */
	private String liveurl;
	/**
	 * Search results. Only indexes 0 and 1 are ever shown or selected.
	 */
	public ArrayList<EventItem> events;
	@FindById(R.id.hottv_events_ll)
	private LinearLayout hottv_events_ll;

	/**
	 * Starts as the intent extra and is overwritten by the detail response's eventname before the
	 * search request uses it.
	 */
	String eventname;
	boolean fromtv;
	/**
	 * May arrive through the intent. Otherwise it is built from the detail response.
	 */
	ShareObject shareObject;

	@Override
	protected void setUp(Bundle savedInstanceState) {
		// Header setup runs before the request so the share button exists when onFinished attaches
		// the share object.
		HeaderHelper.initBack(this);
		HeaderHelper.initheader(this, R.id.header_right1, R.drawable.header_menu_share_selector);
		fetchDetail();
	}

	private void fetchDetail() {
		// The default of 0 means no broadcast search will follow the detail request.
		eventNumber = getIntent().getIntExtra("eventnumber",0);
		liveurl = getIntent().getStringExtra("liveurl");
		eventname = getIntent().getStringExtra("eventname");
		shareObject = (ShareObject)getIntent().getSerializableExtra("shareobj");
		cntid = getIntent().getStringExtra("cntid");
		getProgramDetail();
	}

	private void getProgramDetail() {
		mTask = new HttpTask();
		// The activity is the callback, so the code given here comes back in onTaskRunning and
		// onFinished.
		mTask.request(this, REQUEST_MSG_PHOTOGALLERY);
	}

	@Override
	protected void onResume() {
		// Runs on every return to the screen, so the button states are reread from the DAOs and
		// reflect changes made on other screens; both calls are no-ops before a current item
		// exists.
		initApppointEvent();
		initFavoriteEvent();
		super.onResume();
	}

	@Override
	protected void destory() {
		// A task that has not finished is cancelled, and the reference is cleared in either case.
		if (mTask != null) {
			if (!mTask.isFinished) {
				mTask.cancel(true);
			}
			mTask = null;
		}
	}

	@Override
	public void onTaskStart() {
		// The dialog is shown for every request, including favourite clicks, and onFinished
		// dismisses it.
		showProgressDialog(getResources().getString(R.string.tips_load_text));
	}

	@Override
	public Content<?> onTaskRunning(int requestCode) {
		// Stays null for the favourite and cancel-favourite codes, since only the detail and
		// search codes produce content.
		Content<?> content = null;
		if (requestCode == REQUEST_MSG_PHOTOGALLERY) {
			if (mContentDB == null) mContentDB = new ContentDB(mContext);
			// The event number is sent as a string, so an absent extra is sent as "0".
			content = mContentDB.getProgramDetail(eventNumber+"",cntid);

		} else if(requestCode == REQUEST_MSG_EVENT_SEARCH){
			if (tvme == null) tvme = new TVME(mContext);
			// This runs only after the detail request has finished, because onFinished starts it
			// once eventname has been replaced by the server's value.
			content = tvme.searchNew("event", eventname, 0, 30);
		} else if(requestCode == REQUEST_MSG_FAVRITE){
			// Uses the TVME instance created by the search request, and the event number stored by
			// the click handler just before the request started.
			tvme.saveCollectEvent(ShareTools.getUserId(mContext), eventid2favorite);
		} else if(requestCode == REQUEST_MSG_UNFAVRITE){
			// Cancelling removes the favourite on the server too, named by its event number.
			tvme.removeCollectEvent(eventid2favorite);
		}
		return content;
	}

	@Override
	public void onCancelled() {
	}
	/**
	 * Holds the event number being sent by the favourite or cancel request. It is set just before
	 * that request starts and cleared when it finishes.
	 */
	String eventid2favorite = null;
	@Override
	public void onFinished(int requestCode, Content<?> content) {
		// Dismissed before filtering, so the dialog closes even when APIFilter rejects the
		// content.
		dismissProgressDialog();
		// All result handling below runs only when APIFilter accepts the content.
		if (APIFilter.filter(mContext, content)) {
			if (requestCode == REQUEST_MSG_PHOTOGALLERY) {
				ProgramDetailModule detail = (ProgramDetailModule) content.data;
				// Hides the retry panel left over from an earlier failed attempt.
				tips.setVisibility(View.GONE);
				if(detail != null){
					Event movie = detail.event;
					// A response without an event returns here without showing the retry panel.
					if(movie == null) return;
					eventname = movie.eventname;
					// Reuses mTask, so destory cancels the chained search rather than the finished
					// detail task.
					if(eventNumber != 0){
						mTask = new HttpTask();
						mTask.request(this, REQUEST_MSG_EVENT_SEARCH);
					}
					// A failure to record history is only printed, so the page still renders.
					try {
						HistoryDao.getInstance(mContext).addHistory(movie,0);
					} catch (Exception e) {
						e.printStackTrace();
					}
					HeaderHelper.setTitle(this, eventname);
					ImageTools.load(mContext,movie.picfileurl,hottv_moivedetail_image,null,ImageTools.ImageType.RECTANGULAR_V);
					// liveurl takes priority. For example, a non-empty liveurl is played even when
					// movie.playurl is also set.
					if (!TextUtils.isEmpty(liveurl)) {
						startPlay(liveurl);
					} else { // 如果liveurl为空再取playurl
						if (!TextUtils.isEmpty(movie.playurl)) {
							startPlay(movie.playurl);
						}
					}
					hottv_moivedetail_ratingbar.setVisibility(View.VISIBLE);
					// The bar always shows 4.5. The numeric grade is written only when it is
					// nonzero, so a zero grade leaves the layout's default text.
					hottv_moivedetail_ratingbar.setRating(4.5f);
					if (movie.grade != 0) {
						hottv_moivedetail_grade.setText(movie.grade + "");
					}
					hottv_programdetail_gradenum.setText(movie.commentcount + "人评分");

					hottv_moivedetail_time.setText(movie.year);
					// The region text is fixed and is not read from the response.
					hottv_moivedetail_address.setText("中国大陆");
					hottv_moivedetail_type.setText(movie.category);

					if(movie.content!=null && !"".equals(movie.content)){
						hottv_moivedetail_des_ll.setVisibility(View.VISIBLE);
						// Two full-width spaces act as a first-line indent before the description,
						// which is parsed as HTML.
						hottv_moivedetail_des.setText("　　"+Html.fromHtml(movie.content));
					}

					// A share object passed in keeps its text and only gets the big poster URL.
					// Without one, a new object is built from the event name, description and that
					// URL.
					String sharePic = ImageTools.buildUrl(movie.picfileurl,null,ImageTools.ImageType.BIG);
					if(shareObject == null)shareObject = new ShareObject("【#"+movie.eventname+"#】"
							,movie.content,sharePic,null);
					else shareObject.url = sharePic;
					HeaderHelper.share(this, shareObject);
					stateList = detail.stages;
					initStatList(stateList);
					actorsList = detail.performers;
					initActorsList(actorsList);
					// When detail.comments is null, the comment section's visibility is left as it
					// is.
					if(detail.comments != null){
						commenList = detail.comments.comments;
						if(commenList != null && commenList.size() > 0){
							hottv_moivedetail_comment_ll.setVisibility(View.VISIBLE);
							Logger.e("test", commenList.size()+"");
							detailAdapter = new TVdetailDemoAdapter(mContext,commenList);
							hottv_commentlistview.setAdapter(detailAdapter);
							// The "more" button appears only at exactly three comments. For
							// example, two or four comments hide it.
							if(commenList.size() == 3){
								hottv_like_more.setVisibility(View.VISIBLE);
								hottv_like_more.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent i = new Intent(MovieDetailActivity.this,CommentListActivity.class);
										i.putExtra("eventNumber", eventNumber);
										i.putExtra("cntid", cntid);
										startActivity(i);
									}
								});
							}else{
								hottv_like_more.setVisibility(View.GONE);
							}
						}else{
							hottv_moivedetail_comment_ll.setVisibility(View.GONE);
						}
					}

				}else{
					// No detail object means the retry panel is shown instead of the page content.
					tips();
				}
			}
			
			// Only the favourite request clears the field here. The cancel request leaves it set
			// until the next click overwrites it.
			if (requestCode == REQUEST_MSG_FAVRITE) {
				eventid2favorite = null;
			}

			// The first result becomes current and selected, and the second fills row two when it
			// is not null. For example, one result shows only row one, while five results show
			// rows one and two plus the "more" row.
			if (requestCode == REQUEST_MSG_EVENT_SEARCH) {
				SearchResult result = (SearchResult) content.data;
				if (result != null) {
					events = result.events;
					if (events != null && events.size() > 0) {
						int size=events.size();
						for (int i = 0; i < size; i++) {
								if (i == 0) {
									EventItem ei = events.get(i);
									mCrrentEventItem = ei;
									displayChannelItem(hottv_event1_rl,hottv_event1_ima,hottv_event1_chanelname,hottv_event1_day,hottv_event1_time,ei);
									hottv_event1_rl.setSelected(true);
								}
								if (i == 1) {
									EventItem ei = events.get(i);
									if(ei!=null){
										displayChannelItem(hottv_event2_rl,hottv_event2_ima,hottv_event2_chanelname,hottv_event2_day,hottv_event2_time,ei);
									}
								}
						}
						// Row three opens a full search, so it is shown only when at least two
						// results exist.
						if(size >= 2){
							initChannelEvent(hottv_event3_rl);
						}
						// The buttons are bound now because the current item has just been set.
						initApppointEvent();
						initFavoriteEvent();
					}
					// The broadcast area is shown whenever a result object came back, even if its
					// list is empty.
					hottv_events_ll.setVisibility(View.VISIBLE);
				}
			}
			
			
			
		
		}
	}

	/**
	 * A null item leaves the row untouched. Otherwise the row is shown with the channel logo and
	 * name, the day as month and day, and the start and end times as HH:mm.
	 */
	private void displayChannelItem(View view,ImageView logo,TextView channelName,TextView day,TextView time,EventItem eventitem){
		if(eventitem!=null){
			view.setVisibility(View.VISIBLE);
			ImageTools.load(mContext,eventitem.channellogo,logo,null,ImageTools.ImageType.RECTANGULAR_V);
			channelName.setText(eventitem.channelname);
			day.setText(DateTimeUtil.getFormattTime("M月-d日", eventitem.starttime));
			String timeRange=DateTimeUtil.getFormattTime("HH:mm", eventitem.starttime)+"-"+
					DateTimeUtil.getFormattTime("HH:mm", eventitem.endtime);
			time.setText(timeRange);
			// Also makes the row visible and adds the click handler that selects this row.
			initChannelEvent(view);
		}
	}

	/**
	 * This does nothing until an event item is current. The button is selected exactly when the
	 * current item has a stored booking.
	 */
	private void initApppointEvent(){
		if(mCrrentEventItem != null){
			try {
				boolean flag = AppointDao.getInstance(mContext).isExists(mCrrentEventItem);
				btn_appointment.setSelected(flag);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			// The listener reads mCrrentEventItem at click time, so a later row switch is followed
			// even though the listener is rebound on each call.
			btn_appointment.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {  //预约
					String uid = ShareTools.getUserId(mContext);
					// An empty user id opens the login dialog instead of changing any booking.
					if (!TextUtils.isEmpty(uid)) {
						try {
							boolean flag = AppointDao.getInstance(mContext).isExists(mCrrentEventItem);
							if (flag) {
								AppointDao.getInstance(mContext).removeAppoint(mCrrentEventItem);
								// The alarm is cancelled as in ChannelListAdp: same receiver,
								// request code eventnumber.
								((AlarmManager) mContext.getSystemService(ALARM_SERVICE)).cancel(PendingIntent
										.getBroadcast(MovieDetailActivity.this, mCrrentEventItem.eventnumber, new Intent(MovieDetailActivity.this, AlarmReceiver.class), 0));
								btn_appointment.setSelected(false);
								Toast.makeText(mContext, "取消预约", Toast.LENGTH_SHORT).show();
							} else {
								AppointDao.getInstance(mContext).addAppoint(mCrrentEventItem,mCrrentEventItem.channellogo,mCrrentEventItem.channelname);

								// The start time must match "yyyy-MM-dd HH:mm". Text that does not
								// match throws here and is caught below, after the booking has
								// already been stored.
								SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
								Date d=formatter.parse(mCrrentEventItem.starttime);
								long startMillis = d.getTime();

								// An alarm is scheduled for the broadcast's start time.
								Intent intent = new Intent(MovieDetailActivity.this, AlarmReceiver.class);
								intent.putExtra("eventitem",  mCrrentEventItem);
								// The event number is the request code. PendingIntent matching
								// ignores extras, so the cancel path's plain intent with the same
								// code finds this alarm.
								PendingIntent pendingIntent = PendingIntent.getBroadcast(MovieDetailActivity.this, mCrrentEventItem.eventnumber, intent, 0);
								AlarmManager am = (AlarmManager) mContext.getSystemService(ALARM_SERVICE);
								// RTC_WAKEUP fires at wall-clock time and wakes the device.
								am.set(AlarmManager.RTC_WAKEUP, startMillis, pendingIntent);
								Toast.makeText(mContext, "预约成功", Toast.LENGTH_SHORT).show();
								btn_appointment.setSelected(true);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}else {
						new LoginDialog(MovieDetailActivity.this);
					}
				}
			});
		}
	}

	/**
	 * This follows the same pattern as booking: the button shows whether the current item is a
	 * stored favourite, and nothing changes until an item is current.
	 */
	private void initFavoriteEvent(){
		if(mCrrentEventItem != null){
			try {
				boolean flag = FavoriteDao.getInstance(mContext).isExists(mCrrentEventItem);
				btn_favirate.setSelected(flag);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			btn_favirate.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {//收藏
					String uid = ShareTools.getUserId(mContext);
					if (!TextUtils.isEmpty(uid)) {
						try {
							boolean flag = FavoriteDao.getInstance(mContext).isExists(mCrrentEventItem);
							if (flag) {
								// Must be set before the request starts, because onTaskRunning
								// reads the field when the task runs.
								eventid2favorite = mCrrentEventItem.eventnumber+"";
								// The local favourite and the button change at once, without
								// waiting for the server request.
								new HttpTask().request(MovieDetailActivity.this, REQUEST_MSG_UNFAVRITE);
								FavoriteDao.getInstance(mContext).removeEventFavorite(mCrrentEventItem);
								btn_favirate.setSelected(false);
								Toast.makeText(mContext, "取消收藏", Toast.LENGTH_SHORT).show();
							} else {
								eventid2favorite = mCrrentEventItem.eventnumber+"";
								getDoFavoriteData();
								FavoriteDao.getInstance(mContext).addEventFavorite(mCrrentEventItem);
								Toast.makeText(mContext, "收藏成功", Toast.LENGTH_SHORT).show();
								btn_favirate.setSelected(true);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}else {
						new LoginDialog(MovieDetailActivity.this);
					}
				}
			});
		}
	}

	//收藏
	private void getDoFavoriteData() {
		// A separate task, so the mTask held for destory is not replaced.
		HttpTask task = new HttpTask();
		task.request(this, REQUEST_MSG_FAVRITE);
	}
	
	/**
	 * One listener shape serves all three rows and tells them apart by view identity. Row three
	 * opens Search, row one selects events[0], and any other view selects events[1].
	 */
	private void initChannelEvent(View view){
		view.setVisibility(View.VISIBLE);
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The search screen receives the type "event" and the current event name.
				if(v == hottv_event3_rl){
					Intent intent = new Intent(MovieDetailActivity.this,Search.class);
					intent.putExtra("searchType","event");
					intent.putExtra("searchValue", eventname);
					startActivity(intent);
				}else if(v == hottv_event1_rl){
					mCrrentEventItem = events.get(0);
					hottv_event1_rl.setSelected(true);
					hottv_event2_rl.setSelected(false);
				}else{
					mCrrentEventItem = events.get(1);
					hottv_event2_rl.setSelected(true);
					hottv_event1_rl.setSelected(false);
				}
				// 预约、收藏按钮随当前这一条
				initApppointEvent();
				initFavoriteEvent();
			}
		});
	}

	/**
	 * The listener captures the url, and the button stays hidden unless this method is called.
	 */
	private void startPlay(final String url) {
		try {
			moviePlay.setVisibility(View.VISIBLE);
			moviePlay.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// setType clears any data set on the intent. The following setDataAndType sets
					// both the uri and the video type together.
					intent.setType("video/*");
					intent.setDataAndType(uri, "video/*");
					// 没有能播放视频的应用时 startActivity 在这里抛出，外层的 try 管不到
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						Logger.e(TAG, e.getLocalizedMessage());
					}
				}
			});
		} catch (Exception e) {
			Logger.e(TAG, e.getLocalizedMessage());
		}
	}

	TVdetailDemoAdapter detailAdapter;
	/**
	 * The arrow appears at four or more stills. Each of the first four fills one slot, and later
	 * stills are ignored by the switch. Every slot opens the same grid screen for cntid rather
	 * than a specific image.
	 */
	private void initStatList(ArrayList<PicFile> statelist){
		if(statelist!=null && statelist.size()>0){
			hottv_moivedetail_statephoto.setVisibility(View.VISIBLE);
			if(statelist.size()>= 4){
				hottv_moivedetail_statephoto_tri.setVisibility(View.VISIBLE);
				jumpStateGridActivity(hottv_moivedetail_statephoto_tri);
			}else{
				hottv_moivedetail_statephoto_tri.setVisibility(View.INVISIBLE);
			}
			for (int i = 0; i < statelist.size(); i++) {
				PicFile p = statelist.get(i);
				switch (i) {
				case 0:
					ImageTools.load(mContext, p.fileurl,hottv_moivedetail_statephoto_image0,null,ImageTools.ImageType.SQUARE);
					jumpStateGridActivity(hottv_moivedetail_statephoto_image0);
					break;
				case 1:
					ImageTools.load(mContext, p.fileurl,hottv_moivedetail_statephoto_image1,null,ImageTools.ImageType.SQUARE);
					jumpStateGridActivity(hottv_moivedetail_statephoto_image1);
					break;
				case 2:
					ImageTools.load(mContext, p.fileurl,hottv_moivedetail_statephoto_image2,null,ImageTools.ImageType.SQUARE);
					jumpStateGridActivity(hottv_moivedetail_statephoto_image2);
					break;
				case 3:
					ImageTools.load(mContext, p.fileurl,hottv_moivedetail_statephoto_image3,null,ImageTools.ImageType.SQUARE);
					jumpStateGridActivity(hottv_moivedetail_statephoto_image3);
					break;
				}
			}
		}else{
			hottv_moivedetail_statephoto.setVisibility(View.GONE);
		}
	}
	/**
	 * Forwards the share object only when one exists, so the grid screen may receive none.
	 */
	private void jumpStateGridActivity(ImageView imageView){
		imageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
					Intent i = new Intent(MovieDetailActivity.this,StateGridActivity.class);
					i.putExtra("cid", cntid);
					if(shareObject != null)i.putExtra("shareobj", shareObject);
					startActivity(i);
			}
		});
	}

	/**
	 * The arrow appears only at exactly four performers. For example, five performers hide the
	 * arrow but still fill all four slots.
	 */
	private void initActorsList(ArrayList<PerformerList.Performer> actorslist){
		if(actorslist!=null && actorslist.size()>0){
			hottv_moivedetail_actorsphoto.setVisibility(View.VISIBLE);
			if(actorslist.size() == 4){
				hottv_moivedetail_actorsphoto_tri.setVisibility(View.VISIBLE);
				hottv_moivedetail_actorsphoto_tri.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = new Intent(MovieDetailActivity.this,MovieToStarListActivity.class);
						i.putExtra("cntid", cntid);
						startActivity(i);
					}
				});
			}else{
				hottv_moivedetail_actorsphoto_tri.setVisibility(View.INVISIBLE);
			}
			for (int i = 0; i < actorslist.size(); i++) {
				PerformerList.Performer p = actorslist.get(i);
				switch (i) {
				case 0:
					displayStarPicture(hottv_moivedetail_actorsphoto_image0,p);
					break;
				case 1:
					displayStarPicture(hottv_moivedetail_actorsphoto_image1,p);
					break;
				case 2:
					displayStarPicture(hottv_moivedetail_actorsphoto_image2,p);
					break;
				case 3:
					displayStarPicture(hottv_moivedetail_actorsphoto_image3,p);
					break;
				}
			}
		}else{
			hottv_moivedetail_actorsphoto.setVisibility(View.GONE);
		}
	}

	/**
	 * The performer is final so the click listener can pass its performerid to the star detail
	 * screen.
	 */
	private void displayStarPicture(ImageView imageView,final PerformerList.Performer p){
		ImageTools.load(mContext,p.fileurl,imageView,null,ImageTools.ImageType.SQUARE);
		//支持点击跳详情
		imageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(MovieDetailActivity.this, StarDetailActivity.class);
				i.putExtra("starid", p.performerid);
				startActivity(i);
			}
		});
	}

	/**
	 * The retry button reruns the detail request through mTask. A successful retry hides this
	 * panel again in onFinished.
	 */
	private void tips() {
		tips.setVisibility(View.VISIBLE);
		tips_try_agent.setVisibility(View.VISIBLE);
		tips_try_agent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getProgramDetail();
			}
		});
	}

}
