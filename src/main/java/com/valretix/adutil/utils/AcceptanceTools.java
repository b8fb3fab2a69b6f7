/*
 * A floating debug overlay kept as one shared instance. open() attaches a draggable 100×100 icon
 * to the activity's window, and tapping the icon opens a half-screen panel. In that panel, three
 * buttons fill a ListView with platform info, config records or interface-call records; other code
 * appends the records through setConfigInfo and setInterfaceInfo. open() must run first, because
 * it sets the context, window manager and display metrics that every other method reads. show()
 * and onStop() re-add or remove the icon, and onDestroy() removes both windows and drops the
 * shared instance.
 */
package com.valretix.adutil.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valretix.common.utils.ResourceUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public final class AcceptanceTools {
	private static final String TAG = "ValretixAds_AcceptanceTools";
	/**
	 * 显示状态
	 */
	private boolean mHasShown = false;
	/**
	 * 单例
	 */
	private static AcceptanceTools sInstance = null;
	/**
	 * 弱引用
	 */
	private WeakReference<Activity > mActivity = null;

	/**
	 * This is the application context captured by open(). It is used for the package manager, the
	 * app icon, the platform check and the close-button resource.
	 */
	private Context mContext = null;
	/**
	 * 用户改变位置会去修改参数的值
	 */
	private WindowManager.LayoutParams mFloatParams = null;
	/**
	 * 显示的按钮视图，也会回调点击事件
	 */
	private LinearLayout mFloatLayout = null;
	private WindowManager mWindowManager = null;

	/**
	 * Kept so showMainView and onDestroy can remove a panel that is still attached.
	 */
	private RelativeLayout mRelativeLayout = null;
	/**
	 * 主界面显示
	 */
	private ListView mListView = null;

	/**
	 * Filled by open() from the default display, and the panel is sized from it. For example,
	 * 1080×2340 gives a panel of 1080×1170.
	 */
	private DisplayMetrics mDisplayMetrics = null;

	/**
	 * 配置下发信息
	 */
	private List<String> mConfigInfo = Collections.synchronizedList(new LinkedList<String>());
	/**
	 *接口调用记录
	 */
	private List<String> mInterfaceInfo = Collections.synchronizedList(new LinkedList<String>());
	/**
	 * Computed once by PlatformChecker on the first open(); later opens reuse it.
	 */
	private String mBaseInfo = "";

	/**
	 * Created lazily under the class lock. Because onDestroy() nulls sInstance, the next call
	 * builds a fresh object with empty record lists.
	 */
	public static synchronized AcceptanceTools getInstance() {
		if (sInstance == null) {
			sInstance = new AcceptanceTools();
		}
		return sInstance;
	}

	private AcceptanceTools() {

	}

	public void open(Activity activity) {

		if (activity.isFinishing()) {
			return ;
		}

		// No overlay is attached while the app is in the background.
		boolean inBackGround = IdsUtil.isAppIsInBackground(activity.getApplicationContext());
		if (inBackGround) {//app在后台运行时不显示
			return ;
		}
		// If the same activity already holds the icon, this is a no-op. For a different activity,
		// hide() runs first, while mWindowManager still points at the previous window;
		// mWindowManager is only reassigned further down, so this order matters.
		if (mActivity != null) {
			if (activity != mActivity.get()) {
				hide();
			} else {
				return ;
			}
		}

		mActivity = new WeakReference<>(activity);

		mContext = activity.getApplicationContext();
		mDisplayMetrics = new DisplayMetrics();
		mWindowManager = (WindowManager)activity.getSystemService(Context.WINDOW_SERVICE);
		if (mWindowManager != null) {
			mWindowManager.getDefaultDisplay().getMetrics(mDisplayMetrics);
		}

		if (TextUtils.isEmpty(mBaseInfo)) {
			mBaseInfo = PlatformChecker.checkPlatform( mContext );
		}

		createFloatView(activity);
	}

	/**
	 * Builds the icon window and attaches its drag and tap handling.
	 */
	private void createFloatView(final Activity activity){

		mFloatParams = new WindowManager.LayoutParams();

		final String packageName = mContext.getPackageName();
		boolean floatWindowPermission = mContext.getPackageManager()
				.checkPermission("android.permission.SYSTEM_ALERT_WINDOW", packageName) == PackageManager.PERMISSION_GRANTED;
		// The permission result is only logged. The window type below is an application window
		// tied to the activity, so the result changes nothing that follows.
		Log.e(TAG, "permission:" + floatWindowPermission);

		mFloatParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
		mFloatParams.format = PixelFormat.RGBA_8888;
		// NOT_FOCUSABLE and NOT_TOUCH_MODAL let key input, and touches outside the icon, reach the
		// activity beneath.
		mFloatParams.flags =
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		mFloatParams.width = 100;
		mFloatParams.height = 100;

		mFloatLayout = new LinearLayout(activity);

		mFloatLayout.setBackgroundColor(Color.GREEN);

		PackageManager pm = mContext.getPackageManager();
		Drawable iconDrawable = mContext.getApplicationInfo().loadIcon(pm);
		// Replaces the green background set just above with the app's launcher icon.
		mFloatLayout.setBackgroundDrawable(iconDrawable);
		
		mFloatLayout.measure(View.MeasureSpec.makeMeasureSpec (0, View.MeasureSpec.UNSPECIFIED ),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		
		mFloatLayout.setOnTouchListener(new View.OnTouchListener() {

			float downX,downY;
			float moveX,moveY;
			float startDownX,startDownY;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				switch (action) {
					case MotionEvent.ACTION_DOWN:
						downX = event.getRawX();
						downY = event.getRawY();
						startDownX = downX;
						startDownY = downY;
						// Returning false lets the view's own touch handling see the DOWN, which
						// it needs to recognise a click on UP.
						return false;
					case MotionEvent.ACTION_MOVE:
						moveX = event.getRawX();
						moveY = event.getRawY();
						// Each move applies only the delta since the previous event. For example,
						// a press at (200,300) followed by a move to (215,290) shifts the window
						// by +15 and −10. downX and downY are then updated so the next delta is
						// incremental.
						updateViewPosition(moveX - downX,moveY - downY);
						downX = moveX;
						downY = moveY;
						return true;
					case MotionEvent.ACTION_UP: {
						// 抬起位置与按下位置相同时视为点击，交给点击事件处理
						float upX = event.getRawX();
						float upY = event.getRawY();
						// The check uses exact float equality, so any movement at all counts as a
						// drag. The UP is then consumed and no click fires.
						if (upX == startDownX && upY == startDownY) {
							return false;
						} else {
							return true;
						}
					}
					default:
						break;
				}
				return true;
			}
		});

		mFloatLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showMainView( activity );
			}
		});

		try {
			if( ! activity.isFinishing() ){
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The add is posted to the UI thread. mHasShown is set straight after
						// posting, before the add has run.
						mWindowManager.addView(mFloatLayout,mFloatParams);
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		mHasShown = true;
	}

	private void updateViewPosition(float offsetX,float offsetY){

		// x and y are int fields, so the compound assignment drops the fractional part of each
		// delta.
		mFloatParams.x += offsetX;
		mFloatParams.y += offsetY;

		
		try {
			mWindowManager.updateViewLayout (mFloatLayout, mFloatParams);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the panel: a ListView filling the layout, three tab buttons along the bottom-left,
	 * and a close image at the bottom-right.
	 */
	private void showMainView(final Activity activity){
		// A panel still attached is taken down first, so a second tap leaves one panel on screen.
		if (mRelativeLayout != null && mRelativeLayout.getParent() != null) {
			mWindowManager.removeViewImmediate(mRelativeLayout);
		}

		WindowManager.LayoutParams params = new WindowManager.LayoutParams();

		mRelativeLayout = new RelativeLayout(activity);

		params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
		params.format = PixelFormat.RGBA_8888;
		params.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		// START|TOP pins the panel to the upper half of the screen.
		params.gravity = Gravity.START | Gravity.TOP;

		params.width = mDisplayMetrics.widthPixels;
		params.height = mDisplayMetrics.heightPixels / 2;

		mRelativeLayout.setBackgroundColor(0x0);
		//   自定义list布局
		mListView = new ListView( mActivity.get() );
		mListView.setHeaderDividersEnabled(true);
		mListView.setFooterDividersEnabled(true);
		mListView.setBackgroundColor(Color.parseColor("#F0F0F0"));
		mListView.setVisibility(View.VISIBLE);
		mListView.setId(400);
		RelativeLayout.LayoutParams listParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);

		mRelativeLayout.addView(mListView,listParams);

		// One drawable instance is shared as the background of all three buttons.
		GradientDrawable dw = new GradientDrawable();
		// 指定 drawable 的形状为矩形
		dw.setShape(GradientDrawable.RECTANGLE);
		// 为 drawable 设置描边的粗细以及颜色
		dw.setStroke(1, Color.BLACK);
		// 设置颜色
		dw.setColor(Color.WHITE);

		Button btnOne = new Button(activity);
		RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		btnParams.width=RelativeLayout.LayoutParams.WRAP_CONTENT;
		btnParams.height=100;
		btnParams.addRule( RelativeLayout.ALIGN_PARENT_LEFT );
		btnParams.addRule( RelativeLayout.ALIGN_PARENT_BOTTOM  );

		btnOne.setBackgroundDrawable( dw );
		btnOne.setVisibility(View.VISIBLE);
		btnOne.setText("基础信息");
		btnOne.setPadding(0, 0, 0, 0);
		btnOne.setTextColor(Color.BLACK);
		btnOne.setTextSize(12);
		// The id 100 is what btnTwo's RIGHT_OF rule refers to. Likewise, btnTwo's id 200 anchors
		// btnThr.
		btnOne.setId(100);
		btnOne.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The platform string is shown as a single row.
				updateInfo(mBaseInfo);
			}
		});

		mRelativeLayout.addView(btnOne,btnParams);

		Button btnTwo = new Button(activity);
		RelativeLayout.LayoutParams btnParamsTwo = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		btnParamsTwo.width=RelativeLayout.LayoutParams.WRAP_CONTENT;
		btnParamsTwo.height=100;
		btnParamsTwo.addRule( RelativeLayout.ALIGN_PARENT_BOTTOM  );
		btnParamsTwo.addRule( RelativeLayout.RIGHT_OF , btnOne.getId());

		btnTwo.setBackgroundDrawable( dw );
		btnTwo.setVisibility(View.VISIBLE);
		btnTwo.setText("配置下发");
		btnTwo.setPadding(0, 0, 0, 0);
		btnTwo.setTextColor(Color.BLACK);
		btnTwo.setTextSize(12);
		btnTwo.setId(200);

		btnTwo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				updateInfo(mConfigInfo);
			}
		});

		mRelativeLayout.addView(btnTwo,btnParamsTwo);

		Button btnThr = new Button(activity);
		RelativeLayout.LayoutParams btnParamsThr = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		btnParamsThr.width=RelativeLayout.LayoutParams.WRAP_CONTENT;
		btnParamsThr.height=100;
		btnParamsThr.addRule( RelativeLayout.ALIGN_PARENT_BOTTOM  );
		btnParamsThr.addRule( RelativeLayout.RIGHT_OF , btnTwo.getId());

		btnThr.setBackgroundDrawable( dw );
		btnThr.setVisibility(View.VISIBLE);
		btnThr.setText("接口调用");
		btnThr.setPadding(0, 0, 0, 0);
		btnThr.setTextColor(Color.BLACK);
		btnThr.setTextSize(12);

		btnThr.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				updateInfo(mInterfaceInfo);
			}
		});

		mRelativeLayout.addView(btnThr,btnParamsThr);

		ImageView imageView = new ImageView(activity);

		RelativeLayout.LayoutParams paramsImage = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		paramsImage.height = 100;
		paramsImage.width = 100;
		paramsImage.addRule( RelativeLayout.ALIGN_PARENT_RIGHT );
		paramsImage.addRule( RelativeLayout.ALIGN_PARENT_BOTTOM  );

		imageView.setBackgroundColor( 0x0 );
		imageView.setImageDrawable( ResourceUtil.getResource(mContext, "close.png") );
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);

		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				try {
					// Only the panel is removed; the floating icon stays on screen.
					mWindowManager.removeView(mRelativeLayout);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		mRelativeLayout.addView( imageView  ,paramsImage );

		try {
			if( ! activity.isFinishing() ){
				// A finishing activity gets no panel, but the references to the new views are
				// still kept.
				mWindowManager.addView(mRelativeLayout,params);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Null or empty strings are ignored. Every other record is kept for the lifetime of this
	 * instance.
	 */
	public void setConfigInfo( String info ){
		if (!TextUtils.isEmpty(info)) {
			mConfigInfo.add(info);
		}
	}

	public void setInterfaceInfo( String info ){
		if (!TextUtils.isEmpty(info)) {
			mInterfaceInfo.add(info);
		}
	}

	/**
	 * Wraps a single string in a one-element list so both tab kinds share the same display path.
	 */
	private void updateInfo( String info ){
		List<String> list = new LinkedList<String>();
		list.add(info);
		updateInfo( list );
	}

	private void updateInfo( final List<String > records ){
		// Does nothing before a panel has been built (mListView is null) or while the icon is
		// hidden.
		if (mWindowManager != null && mListView != null && mHasShown) {
			// Posting to the main looper lets this be called from any thread, because the adapter
			// swap must happen on the UI thread.
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post( new Runnable() {

				@Override
				public void run() {

					// The adapter keeps a copy, as records may be added from any thread meanwhile.
					ListViewAdapter adapter = new ListViewAdapter( mActivity.get() , new ArrayList<String>(records) );
					mListView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}
			});
		}
	}

	/**
	 * Removes only the icon. mHasShown is cleared even if the removal throws.
	 */
	private void hide(){
		if( mHasShown ){
			try {
				mWindowManager.removeViewImmediate(mFloatLayout);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		mHasShown = false;
	}

	/**
	 * Re-adds the same view with the same params, so the icon returns to where it was last
	 * dragged.
	 */
	public void show(){
		if (mFloatLayout == null || mWindowManager == null) {
			return;
		}
		if( ! mHasShown ){
			try {
				mWindowManager.addView(mFloatLayout,mFloatParams);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		mHasShown = true;
	}

	/**
	 * Hides the icon but keeps every field, so a later show() can restore it.
	 */
	public void onStop(){
		if (mFloatLayout != null && mWindowManager != null) {
			hide();
		}
	}

	/**
	 * Removes the panel if it is attached and the icon if it is shown, then clears sInstance.
	 * Callers still holding this object keep its fields, but getInstance() will return a new
	 * object.
	 */
	public void onDestroy(){
		if (mFloatLayout != null && mWindowManager != null) {
			if (mRelativeLayout != null && mRelativeLayout.getParent() != null) {
				mWindowManager.removeViewImmediate(mRelativeLayout);
			}
			if( mHasShown ){
				try {
					mWindowManager.removeViewImmediate(mFloatLayout);
				} catch (Exception e) {
					e.printStackTrace();
				}
				mHasShown = false;
			}

		}

		if( sInstance != null ){
			sInstance = null;
		}
	}

	/**
	 * Each row is a plain multi-line TextView showing one record string.
	 */
	public class ListViewAdapter extends BaseAdapter {

		private Activity mActivity;
		private List< String > mInfos = new ArrayList<String>();

		private ListViewAdapter( Activity activity , List<String> infos ){
			mInfos = infos;
			mActivity = activity;
		}
		@Override
		public int getCount() {

			return mInfos.size();
		}

		@Override
		public Object getItem(int i) {

			return mInfos.get(i);
		}

		@Override
		public long getItemId(int i) {

			// The position doubles as the item id, since the records have no ids of their own.
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup parent) {

			// A fresh holder is created on every call; when a recycled view arrives, it is
			// replaced by the one stored in the view's tag.
			ViewHolder holder = new ViewHolder();

			if (view == null) {
				holder.textView = new TextView(mActivity);
				holder.textView.setTextColor(Color.BLACK);
				holder.textView.setSingleLine(false);
				holder.textView.setTextSize(12);
				holder.textView.setMovementMethod(ScrollingMovementMethod.getInstance());
				RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				holder.textView.setLayoutParams(textParams);
				// The TextView is itself the row view, and it carries its own holder as its tag.
				view = holder.textView;
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			holder.textView.setText( mInfos.get(i) );
			return view;
		}

		private class ViewHolder {
			TextView textView;
		}
	}
}
