/*
 * Reads annotations on a screen's runtime class and applies them, for activities and for support
 * fragments. For an activity the steps run in a fixed order: window flag and title setup, then the
 * content layout, then sliding-menu settings, and last the FindById fields are filled from the
 * finished view tree. For a fragment it inflates the annotated layout, fills FindById fields from
 * that new view and returns it. Only annotations and fields declared on the runtime class itself
 * are read, since none of these annotations is @Inherited and getDeclaredFields skips superclass
 * fields.
 */
package com.torvetra.android.ui.annotation;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.torvetra.android.common.log.Logger;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

import java.lang.reflect.Field;

/***
 * 为activity的fragment 注入控件
 * 
 */
public class AnnotationUtils {

	/***
	 * 为activity注入控件
	 * 
	 * @param mActivity
	 */
	public static void initViews(Activity mActivity) {

		/***
		 * 获取class
		 */
		Class<? extends Activity> clazz = mActivity.getClass();
		/***
		 * 是否设置全屏
		 */
		FullScreen fullScreen = clazz.getAnnotation(FullScreen.class);
		if (fullScreen != null) {
			mActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		/***
		 * 是否设置title
		 */
		Header header = clazz.getAnnotation(Header.class);
		if (header != null) {
			/***
			 * 隐藏title
			 */
			if (header.type() == Title_Type.NOTITLE) {
				// Sherlock activities hide their support action bar; any other activity asks the
				// window for no title, which Android accepts only before setContentView further
				// down.
				if (mActivity instanceof SherlockActivity) {
					((SherlockActivity)mActivity).getSupportActionBar().hide();
				} else if (mActivity instanceof SherlockFragmentActivity) {
					((SherlockFragmentActivity)mActivity).getSupportActionBar().hide();
				} else if (mActivity instanceof Activity) {
					mActivity.requestWindowFeature(Window.FEATURE_NO_TITLE);
				}
			} else {
				// OVERLAY is requested the same way as NOTITLE: through the Sherlock activity when
				// there is one, else on the window.
				if (header.type() == Title_Type.OVERLAY) {
					if (mActivity instanceof SherlockActivity) {
						((SherlockActivity)mActivity).requestWindowFeature((long) Window.FEATURE_ACTION_BAR_OVERLAY);
					} else if (mActivity instanceof SherlockFragmentActivity) {
						((SherlockFragmentActivity)mActivity).requestWindowFeature((long) Window.FEATURE_ACTION_BAR_OVERLAY);
					} else {
						mActivity.requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
					}
				}
				// A headerRes of 0, the annotation default, means no custom header; both TITLE and
				// OVERLAY apply a nonzero value.
				if (header.headerRes() != 0) {
					if (mActivity instanceof SherlockActivity) {
						ActionBar bar = ((SherlockActivity)mActivity).getSupportActionBar();
						// setDisplayOptions replaces every display option, leaving only
						// DISPLAY_SHOW_CUSTOM on, so the bar shows the header layout instead of
						// title and home.
						bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
						bar.setCustomView(header.headerRes());
					} else if (mActivity instanceof SherlockFragmentActivity) {
						ActionBar bar = ((SherlockFragmentActivity)mActivity).getSupportActionBar();
						bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
						bar.setCustomView(header.headerRes());
					} else if (mActivity instanceof Activity) {
						mActivity.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
						mActivity.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, header.headerRes());
					}
				}
			}
		}

		/***
		 * 设置layout
		 */
		Layout layout = clazz.getAnnotation(Layout.class);
		// This comes after all the window feature requests above, because requesting a feature
		// once content is set makes Android throw.
		if (layout != null) {
			mActivity.setContentView(layout.value());
		}

		/***
		 * 设置slidinmenu
		 */
		if (mActivity instanceof SlidingFragmentActivity) {

			/***
			 * 注入content view
			 */
			BindContentView bindContentView = clazz
					.getAnnotation(BindContentView.class);
			// BindContentView has no defaults, so all five menu settings and the behind view are
			// always applied together.
			if (bindContentView != null) {
				SlidingMenu slidingMenu = ((SlidingFragmentActivity)mActivity).getSlidingMenu();
				slidingMenu.setShadowWidthRes(bindContentView.shadowWidthRes());
				slidingMenu.setShadowDrawable(bindContentView.shadowDrawable());
				slidingMenu.setBehindOffsetRes(bindContentView.behindOffsetRes());
				slidingMenu.setFadeDegree(bindContentView.fadeDegree());
				slidingMenu.setTouchModeAbove(bindContentView.TouchModeAbove());
				((SlidingFragmentActivity)mActivity).setBehindContentView(bindContentView
						.contentViewRes());
			}
		}
		// Injection runs after setContentView so findViewById can search the layout; when an id is
		// not found the field is set to null.
		Field fields[] = clazz.getDeclaredFields();
		for (Field field : fields) {
			FindById findById = field.getAnnotation(FindById.class);
			if (findById != null) {
				int id = findById.value();
				try {
					/***
					 * 设置对象属性为这个view
					 */
					field.setAccessible(true);
					field.set(mActivity, mActivity.findViewById(id));
					field.setAccessible(false);
				} catch (Exception e) {
					// A failed set, such as a view whose type does not fit the field, is logged
					// under the class name and the loop goes on to the next field.
					Logger.e(clazz.getSimpleName(), e.getLocalizedMessage());
				}
			}
		}

		
	}
	
	
	/***
	 * 为fragment注入控件
	 * 
	 * @param mFragment
	 * @param inflater
	 * @param group
	 * @return
	 */
	public static View initViews(Fragment mFragment,LayoutInflater inflater,
			ViewGroup group) {
		
		// Stays null without a Layout annotation; then no field is injected and the fragment gets
		// no view.
		View view = null;
		/***
		 * 获取class
		 */
		Class<? extends Fragment> clazz = mFragment.getClass();

		/***
		 * 设置layout
		 */
		Layout layout = clazz.getAnnotation(Layout.class);
		if (layout != null) {
			// attachToRoot is false: the container only supplies layout parameters, and the
			// fragment manager attaches the returned view.
			view = inflater.inflate(layout.value(), group,
					false);
		}

		if (view != null) {
			/***
			 * 根据view注入对应的对象
			 */
			Field fields[] = clazz.getDeclaredFields();
			for (Field field : fields) {

				FindById findView = field.getAnnotation(FindById.class);

				if (findView != null) {
					int id = findView.value();

					try {
						/***
						 * 设置对象属性为这个view
						 */
						field.setAccessible(true);
						// Only the freshly inflated view is searched, so the ids must be in the
						// fragment's own layout.
						field.set(mFragment, view.findViewById(id));
						field.setAccessible(false);

					} catch (Exception e) {
						Logger.e(clazz.getSimpleName(), e.getLocalizedMessage());
					}
				}
			}
		}
		return view;
	}

}
