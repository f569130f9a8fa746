/*
 * Shows one star's detail page: portrait, name, birth date and place, job, an optional HTML
 * description, up to four stage photos, an event list, and a share button in the header. The star
 * is identified by the "starid" intent extra or, when that is empty, by the starid of a serialized
 * "star" extra. setUp installs the header, fetchDetail reads the extras, and getStarDetail starts
 * an HttpTask. onTaskRunning fetches the detail through ContentDB, and onFinished fills the views,
 * records a history entry and builds the ShareObject that the photo links also pass on. The retry
 * button repeats only the request and does not reread the extras.
 */
package com.torvetra.android.tvme.module.star.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torvetra.android.common.log.Logger;
import com.torvetra.android.common.utils.Messager;
import com.torvetra.android.tvme.R;
import com.torvetra.android.tvme.api.APIFilter;
import com.torvetra.android.tvme.api.ContentDB;
import com.torvetra.android.tvme.api.bean.Content;
import com.torvetra.android.tvme.api.bean.Event;
import com.torvetra.android.tvme.api.bean.PicFile;
import com.torvetra.android.tvme.api.bean.Star;
import com.torvetra.android.tvme.api.bean.StarDetailModule;
import com.torvetra.android.tvme.api.task.HttpCallBack;
import com.torvetra.android.tvme.api.task.HttpTask;
import com.torvetra.android.tvme.cache.ImageTools;
import com.torvetra.android.tvme.module.history.dao.HistoryDao;
import com.torvetra.android.tvme.module.hottv.activitys.ActorsGridActivity;
import com.torvetra.android.tvme.module.hottv.adapter.RecommendAdapter;
import com.torvetra.android.tvme.module.sns.bean.ShareObject;
import com.torvetra.android.tvme.module.star.view.StarLinearLayoutListView;
import com.torvetra.android.tvme.ui.HeaderHelper;
import com.torvetra.android.ui.annotation.FindById;
import com.torvetra.android.ui.annotation.Header;
import com.torvetra.android.ui.annotation.Layout;
import com.torvetra.android.ui.annotation.Title_Type;
import com.torvetra.android.ui.app.BaseActivity;

import java.util.ArrayList;

/**
 * 明星详情界面
 */
@Header(headerRes = R.layout.header_menu_page, type = Title_Type.TITLE)
@Layout(R.layout.frag_star_stardetail)
public class StarDetailActivity extends BaseActivity implements HttpCallBack {

	/** 请求明星详情 */
	private static final int REQUEST_MSG_STARDETAIL = 0;

	@FindById(R.id.header_right1)
	private ImageButton mShare;

	@FindById(R.id.star_stardetail_image)
	private ImageView star_stardetail_image;

	@FindById(R.id.star_stardetail_name)
	private TextView star_stardetail_name;

	@FindById(R.id.star_stardetail_birthday)
	private TextView star_stardetail_birthday;

	@FindById(R.id.star_stardetail_address)
	private TextView star_stardetail_address;

	@FindById(R.id.star_stardetail_job)
	private TextView star_stardetail_job;

	@FindById(R.id.star_stardetail_des)
	private TextView star_stardetail_des;

	// 风采瞬间
	@FindById(R.id.star_moivedetail_actorsphoto)
	RelativeLayout star_moivedetail_actorsphoto;

	@FindById(R.id.star_moivedetail_actorsphoto_tri)
	ImageView star_moivedetail_actorsphoto_tri;

	private ImageView star_moivedetail_actorsphoto_image0;
	private ImageView star_moivedetail_actorsphoto_image1;
	private ImageView star_moivedetail_actorsphoto_image2;
	private ImageView star_moivedetail_actorsphoto_image3;

	// 演出时间表中明星信息
	@FindById(R.id.star_stardetail_demo_ll)
	private LinearLayout star_stardetail_demo_ll;

	// 明星点赞列表
	@FindById(R.id.star_commentlistview)
	private StarLinearLayoutListView star_commentlistview;
	// 明星点赞列表更多按钮
	@FindById(R.id.star_like_more)
	private ImageButton star_like_more;

	RecommendAdapter detailAdapter;

	// 简介区域，有简介时显示
	@FindById(R.id.star_stardetail_des_ll)
	private LinearLayout star_stardetail_des_ll;

	@FindById(R.id.tips)
	private View tips;

	@FindById(R.id.tips_context)
	private TextView tips_context;

	@FindById(R.id.tips_try_agent)
	private Button tips_try_agent;

	// 风采瞬间列表
	private ArrayList<PicFile> actorsList;
	// 演出时间列表
	private ArrayList<Event> eventList;
	/**
	 * Starts as the serialized star from the intent and is replaced by the server's star in
	 * onFinished when one arrives.
	 */
	private Star star;

	// 明星ID
	private String starid;

	private static boolean des_more_flag = true;

	private HttpTask mTask;
	private ContentDB mContentDB;

	@Override
	protected void setUp(Bundle savedInstanceState) {
		HeaderHelper.initBack(this);
		HeaderHelper.initheader(this, R.id.header_right1, R.drawable.header_menu_share_selector);
		// A null share object is installed before any detail arrives. onFinished installs the real
		// one once the star is loaded.
		HeaderHelper.share(this, null);
		fetchDetail();
	}

	/**
	 * At least one of the two extras must identify the star. When starid is null or empty,
	 * onTaskRunning reads star.starid, which throws a NullPointerException if star is also null.
	 */
	private void fetchDetail() {
		star = (Star) getIntent().getSerializableExtra("star");
		starid = getIntent().getStringExtra("starid");
		getStarDetail();
	}

	private void getStarDetail() {
		mTask = new HttpTask();
		mTask.request(this, REQUEST_MSG_STARDETAIL);
	}

	@Override
	protected void destory() {
		if (mTask != null) {
			if (!mTask.isFinished) {
				mTask.cancel(true);
			}
			mTask = null;
		}
	}

	@Override
	public void onTaskStart() {
		showProgressDialog(getResources().getString(R.string.tips_load_text));
	}

	@Override
	public Content<?> onTaskRunning(int requestCode) {
		Content<?> content = null;
		switch (requestCode) {
		case REQUEST_MSG_STARDETAIL:
			if (mContentDB == null) {
				mContentDB = new ContentDB(mContext);
			}
			if (TextUtils.isEmpty(starid)) {
				// starid is overwritten here, so later taps on photos and on the more button pass
				// the id taken from the star object.
				starid = star.starid;
				content = mContentDB.getStarDetail(starid);
			} else {
				content = mContentDB.getStarDetail(starid);
			}

			break;

		}
		return content;
	}

	@Override
	public void onCancelled() {
	}

	@Override
	public void onFinished(int requestCode, Content<?> content) {
		dismissProgressDialog();
		// The response is handled the same way for every request code; the only code this screen
		// issues is REQUEST_MSG_STARDETAIL.
		if (APIFilter.filter(mContext, content)) {
			StarDetailModule starDetailModule = (StarDetailModule) content.data;
			tips.setVisibility(View.GONE);
			// A null module shows the response code in a toast. A module with a null star leaves
			// the page blank with tips hidden.
			if (starDetailModule != null) {
				star = starDetailModule.star;
				if (star != null) {
					// Recording history is wrapped in a catch, so a failure there is printed and
					// the page is still filled.
					try {
						HistoryDao.getInstance(mContext).addHistory(star, 1);
					} catch (Exception e) {
						e.printStackTrace();
					}
					ImageTools.load(mContext, star.fileurl, star_stardetail_image, ImageTools.ImageSource.TVME, ImageTools.ImageType.RECTANGULAR_V);
					HeaderHelper.setTitle(this, star.name);
					star_stardetail_name.setText(star.name);
					star_stardetail_birthday.setText("生日：" + star.birthdate);
					star_stardetail_address.setText("出生地：" + star.birthplace);
					star_stardetail_job.setText("职业：" + star.job);
					// The description block is made visible only for non-empty text, which is
					// rendered as HTML. Otherwise its visibility stays as the layout sets it.
					if (star.description != null && !"".equals(star.description)) {
						star_stardetail_des_ll.setVisibility(View.VISIBLE);
						star_stardetail_des.setText(Html.fromHtml(star.description));
					}
					// 分享
					String shareUrl = ImageTools.buildUrl(star.fileurl,
							ImageTools.ImageSource.TVME, ImageTools.ImageType.BIG);
					// For a star named X, the share title is 【#X#】, the text is the description,
					// and the image is the BIG variant of the portrait URL.
					shareObject = new ShareObject("【#" + star.name
							+ "#】", star.description, shareUrl, null);
					HeaderHelper.share(this, shareObject);
					// 风采瞬间
					actorsList = starDetailModule.stages;
					// This runs after shareObject is set. The photo listeners read that field when
					// tapped, so they forward whatever share object exists at that moment.
					initStatList(actorsList);
					// 明星点赞列表
					eventList = starDetailModule.events;
					// When events is null or empty, the events container keeps its layout
					// visibility and no adapter is set.
					if (eventList != null && eventList.size() > 0) {
						Logger.e("test", "" + eventList.size());
						star_stardetail_demo_ll.setVisibility(View.VISIBLE);
						detailAdapter = new RecommendAdapter(this, eventList);
						star_commentlistview.setAdapter(detailAdapter);
						// The more button appears only when exactly three events come back; with 2
						// or 4 it is hidden. It opens StarLikeListActivity with the resolved
						// starid.
						if (eventList.size() == 3) {
							star_like_more.setVisibility(View.VISIBLE);
							star_like_more.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent i = new Intent(StarDetailActivity.this,
											StarLikeListActivity.class);
									i.putExtra("starid", starid);
									startActivity(i);
								}
							});
						} else {
							star_like_more.setVisibility(View.GONE);
						}
					}

				}
			} else {
				Messager.showToast(mContext, content.responsecode + "",
						Toast.LENGTH_LONG);
			}
		} else {
			tips();
		}
	}

	/** 风采瞬间图片 */
	private void initStatList(ArrayList<PicFile> statelist) {
		// A null or empty list hides the whole stage-photo block.
		if (statelist != null && statelist.size() > 0) {
			star_moivedetail_actorsphoto.setVisibility(View.VISIBLE);
			// The triangle marker is shown and clickable only when there are exactly four photos.
			// Otherwise it is INVISIBLE, which keeps its space in the layout.
			if (statelist.size() == 4) {
				star_moivedetail_actorsphoto_tri.setVisibility(View.VISIBLE);
				// 三角标签跳转界面
				jumpActorsGridActivity(star_moivedetail_actorsphoto_tri);
			} else {
				star_moivedetail_actorsphoto_tri.setVisibility(View.INVISIBLE);
			}
			// Only indexes 0 to 3 bind an ImageView. With 6 photos the loop runs six times, but
			// indexes 4 and 5 fall to default and are ignored. With 2 photos, image2 and image3
			// are left untouched.
			for (int i = 0; i < statelist.size(); i++) {
				PicFile picFile = statelist.get(i);
				switch (i) {
				case 0:
					// Each ImageView is looked up with findViewById here, each time this method
					// runs, rather than injected with FindById.
					star_moivedetail_actorsphoto_image0 = (ImageView) findViewById(R.id.star_moivedetail_actorsphoto_image0);
					ImageTools.load(mContext, picFile.fileurl, star_moivedetail_actorsphoto_image0, ImageTools.ImageSource.TVME, ImageTools.ImageType.SQUARE);
					jumpActorsGridActivity(star_moivedetail_actorsphoto_image0);
					break;
				case 1:
					star_moivedetail_actorsphoto_image1 = (ImageView) findViewById(R.id.star_moivedetail_actorsphoto_image1);
					ImageTools.load(mContext, picFile.fileurl, star_moivedetail_actorsphoto_image1,ImageTools.ImageSource.TVME, ImageTools.ImageType.SQUARE);
					jumpActorsGridActivity(star_moivedetail_actorsphoto_image1);
					break;
				case 2:
					star_moivedetail_actorsphoto_image2 = (ImageView) findViewById(R.id.star_moivedetail_actorsphoto_image2);
					ImageTools.load(mContext, picFile.fileurl, star_moivedetail_actorsphoto_image2, ImageTools.ImageSource.TVME, ImageTools.ImageType.SQUARE);
					jumpActorsGridActivity(star_moivedetail_actorsphoto_image2);
					break;
				case 3:
					star_moivedetail_actorsphoto_image3 = (ImageView) findViewById(R.id.star_moivedetail_actorsphoto_image3);
					ImageTools.load(mContext, picFile.fileurl, star_moivedetail_actorsphoto_image3, ImageTools.ImageSource.TVME, ImageTools.ImageType.SQUARE);
					jumpActorsGridActivity(star_moivedetail_actorsphoto_image3);
					break;
				default:
					break;
				}
			}
		} else {
			star_moivedetail_actorsphoto.setVisibility(View.GONE);
		}
	}

	ShareObject shareObject;

	/**
	 * 进入风采瞬间
	 */
	private void jumpActorsGridActivity(ImageView imageView) {
		// Every bound image and the triangle open the same ActorsGridActivity screen. They pass
		// starid and, if it has been built, the share object under "shareobj".
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(StarDetailActivity.this, ActorsGridActivity.class);
				intent.putExtra("starid", starid);
				if (shareObject != null) {
					intent.putExtra("shareobj", shareObject);
				}
				startActivity(intent);
			}
		});
	}
	
	/**
	 * Retry calls getStarDetail, not fetchDetail, so the extras are not reread and starid keeps
	 * any value filled in from the star object.
	 */
	private void tips() {
		tips.setVisibility(View.VISIBLE);
		tips_try_agent.setVisibility(View.VISIBLE);
		tips_try_agent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getStarDetail();
			}
		});
	}
}
