/*
 * Hosts a cocos2d-x GL scene under Android controls and feeds it barrage cards. A timer asks the
 * server for card rows about every 30 ticks, and every 3rd tick it hands one card from each row to
 * native bulletGuestCard. Picking a topic in the arsenal grid posts a check-in, then shows the
 * user's own card through bulletMyCard. Tapping a bullet opens a detail page, and a returned post
 * is removed through removeMyCard. Sharing asks native code for a screenshot, reads it back after
 * 2 s and stamps a logo band on it. The timer thread and the network callbacks share cardDetails,
 * counter and stepIndex under a lock on the activity.
 */
package com.mitera.waterdrop.module;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mitera.waterdrop.App;
import com.mitera.waterdrop.R;
import com.mitera.waterdrop.base.DefaultReqest;
import com.mitera.waterdrop.config.Configs;
import com.mitera.waterdrop.lib.log.Logger;
import com.mitera.waterdrop.lib.utils.MyVolley;
import com.mitera.waterdrop.lib.utils.Tips;
import com.mitera.waterdrop.module.my.bean.LoginBean;
import com.mitera.waterdrop.module.my.bean.LoginUserBean;
import com.mitera.waterdrop.module.topic.activity.ComprehendAct;
import com.mitera.waterdrop.module.topic.bean.CardBean;
import com.mitera.waterdrop.module.topic.bean.NoteBean;
import com.mitera.waterdrop.module.topic.bean.NoteBeanTest;
import com.mitera.waterdrop.module.topic.bean.TopicBean;
import com.mitera.waterdrop.module.utilsBean.bullet.BulletBean;
import com.mitera.waterdrop.utils.AppConfig;
import com.mitera.waterdrop.utils.PxAndDipUtils;
import com.mitera.waterdrop.utils.dialog.ProgressDialog;
import com.mitera.waterdrop.utils.dialog.ShareDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxRenderer;

public class BulletScreenAct extends Cocos2dxActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Static guard so a bullet tap opens at most one detail page at a time. It is cleared in
	 * onActivityResult, onResume and onStop.
	 */
	private static boolean isOpen;
	/**
	 * Static so the static entry points can reach the activity. Set in initViews and cleared in
	 * onDestroy, so it is null before and after the activity's life.
	 */
	private static Context myContext;
	private FrameLayout fl_parent;
	private FrameLayout fl_bullet;
	private ImageView public_icon_left;
	private ImageView public_icon_right;
	private ImageView iv_shot_bullet;
	private LinearLayout ll_arsenal;
	private GridView gv_arsenal;
	private BulletAdapter adapter;
	private List<TopicBean> topicList = new ArrayList<TopicBean>();
	private View prgress;
	private ImageView progress_icon;
	AnimationDrawable animDrawable;
	private LinearLayout progress_layout;
	private ImageView iv_guide;
	private Reminder reminder;
	/**
	 * Rows of cards. On each emitting tick, the card at stepIndex is taken from every row that is
	 * long enough.
	 */
	public List<List<CardBean>> cardDetails = new ArrayList<List<CardBean>>();
	private Runnable r;
	/**
	 * Seconds counter driven by the timer. Multiples of 3 emit cards and multiples of 30 trigger a
	 * fetch. It is static, so it outlives one instance until onStop or onDestroy resets it.
	 */
	private static int counter = 0;
	/**
	 * Column index into every row of cardDetails. It advances once per emitting tick.
	 */
	private static int stepIndex = 0;
	/**
	 * Set while a barrage request is in flight, so the 30-tick trigger cannot stack requests.
	 * Cleared by both the success and error listeners.
	 */
	private boolean flagReq = false;
	private Bitmap tutorialBitmap = null;
	
	@Override
	protected void initViews() {
		myContext = this;
		isOpen = false;
		setContentView(R.layout.act_bullet_screen);
		fl_parent = (FrameLayout) findViewById(R.id.fl_parent);
		fl_bullet = (FrameLayout) findViewById(R.id.fl_bullet);
		mGLSurfaceView = onCreateView();
		// The GL view starts fully transparent and is made opaque by the zero-delay post below,
		// after the current pass of the message loop.
		mGLSurfaceView.setAlpha(0);
		fl_bullet.addView(mGLSurfaceView);
		public_icon_left = (ImageView) findViewById(R.id.public_icon_left);
		public_icon_right = (ImageView) findViewById(R.id.public_icon_right);
		iv_shot_bullet = (ImageView) findViewById(R.id.iv_shot_bullet);
		ll_arsenal = (LinearLayout) findViewById(R.id.ll_arsenal);
		gv_arsenal = (GridView) findViewById(R.id.gv_arsenal);
		prgress = findViewById(R.id.prgress);
		progress_icon = (ImageView)findViewById(R.id.progress_icon);
		progress_layout = (LinearLayout)findViewById(R.id.progress_layout);
		progress_layout.getBackground().setAlpha(204);
		public_icon_left.setImageResource(R.drawable.iv_bullet_screen_back);
		public_icon_right.setImageResource(R.drawable.iv_bullet_screen_share);
		iv_guide = (ImageView) findViewById(R.id.iv_guide);
		public_icon_left.setOnClickListener(this);
		public_icon_right.setOnClickListener(this);
		iv_shot_bullet.setOnClickListener(this);
		gv_arsenal.setOnItemClickListener(this);
		// Share stays disabled until the 2000 ms post below enables it.
		public_icon_right.setClickable(false);
		prgress.setVisibility(View.GONE);
		if (adapter == null) {
			adapter = new BulletAdapter(this, topicList);
		}
		gv_arsenal.setAdapter(adapter);
		// RGBA 8-bit channels with a 16-bit depth buffer and no stencil, chosen only on emulators.
		if (isAndroidEmulator()) {
			mGLSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0); // 设置透明
		}
		mGLSurfaceView.setCocos2dxRenderer(new Cocos2dxRenderer());
		Handler h = new Handler();
		h.postDelayed(new Runnable() {
			@Override
			public void run() {
				mGLSurfaceView.setAlpha(1);
			}
		}, 0);
		h.postDelayed(new Runnable() {
			@Override
			public void run() {
				public_icon_right.setClickable(true);
			}
		}, 2000);
		iv_guide.setOnClickListener(this);
	}

	/**
	 * Returns null when the stream cannot be opened. The content resolver comes from the static
	 * myContext, so this needs initViews to have run.
	 */
	private static Bitmap decodeUriAsBitmap(Uri uri) {
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeStream(myContext
					.getContentResolver().openInputStream(uri));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.public_icon_left:
			MobclickAgent.onEvent(App.getContext(), "Fm-Close");
			finish();
			break;
		case R.id.public_icon_right:
			MobclickAgent.onEvent(App.getContext(), "Fm-Share");
			// Share is disabled while a capture is pending and re-enabled at the end of the
			// delayed runnable, whether or not an image was produced.
			public_icon_right.setClickable(false);
			prgress.setVisibility(View.VISIBLE);
			progress_icon.setImageResource(R.drawable.progress_anim);
			animDrawable = (AnimationDrawable)progress_icon.getDrawable();
			animDrawable.start();
			public_icon_right.setClickable(false);
			takeScreenShot();
			Handler h = new Handler();
			// The screenshot is assumed written to files/image.png within 2000 ms. If the file is
			// missing or does not decode, no dialog is shown.
			h.postDelayed(new Runnable() {
					@Override
					public void run() {
						animDrawable.stop();
						prgress.setVisibility(View.GONE);
						String path = getFilesDir().getPath() + "/image.png";
						File cameraFile = new File(path);
						if (cameraFile.exists()) {
							Uri result = Uri.fromFile(cameraFile);
							Bitmap bitmap = decodeUriAsBitmap(result);
							if (bitmap != null) {
								Bitmap sy = BitmapFactory.decodeResource(getResources(), R.drawable.barrage_logo);
								// The logo is shrunk to 80% per side, e.g. 200x100 becomes 160x80,
								// before being centred in the bottom band by toConformBitmap.
								Bitmap sy2 = ThumbnailUtils.extractThumbnail(sy, (int)(sy.getWidth()*0.8), (int)(sy.getHeight()*0.8));
								bitmap = toConformBitmap(bitmap, sy2);
								Map<String,String> shareMap = new HashMap<String,String>();
				    			shareMap.put("share_from", "bullet");
				    						
								ShareDialog.showDialog(BulletScreenAct.this, shareMap, false, bitmap);
								public_icon_right.setClickable(true);
							}
						}
						public_icon_right.setClickable(true);
					}
				}, 2000);
			break;
		case R.id.iv_shot_bullet:
			MobclickAgent.onEvent(App.getContext(), "Fm-Add");
			// Toggles the arsenal grid and swaps the button icon between close and add.
			if (ll_arsenal.getVisibility() == View.GONE) {
				ll_arsenal.setVisibility(View.VISIBLE);
				iv_shot_bullet.setImageResource(R.drawable.iv_bullet_screen_close);
			} else {
				ll_arsenal.setVisibility(View.GONE);
				iv_shot_bullet.setImageResource(R.drawable.iv_bullet_screen_add);
			}
			break;
		case R.id.iv_guide:
			iv_guide.setVisibility(View.GONE);
			// Dismissing the guide starts the timer when onResume skipped it because the guide was
			// still pending.
			if (reminder == null) {
				reminder = new Reminder();
			}
			break;
		default:
			break;
		}
	}

	// 按键响应，在这里响应手机的返回键---back
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back finishes the activity. Every other key returns false, so it is reported as
		// unhandled.
		case KeyEvent.KEYCODE_BACK:
			finish();
			return true;
		}
		return false;
	}

	// 点击武器库文件发送弹幕
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("n", String.valueOf(position));
		MobclickAgent.onEvent(App.getContext(), "Fm-AddCard", params);
		ll_arsenal.setVisibility(View.GONE);
		iv_shot_bullet.setImageResource(R.drawable.iv_bullet_screen_add);
		GridView gv = (GridView) parent;
		TopicBean topic = (TopicBean) gv.getItemAtPosition(position);
		// A check-in is sent only for a topic with a positive id and at least one card. The first
		// card of the list is the one used.
		if (topic != null && topic.getTopicId() > 0
				&& topic.getTopicAffix() != null
				&& topic.getTopicAffix().getCardDetailList() != null
				&& topic.getTopicAffix().getCardDetailList().size() > 0) {
			long cardId = topic.getTopicAffix().getCardDetailList().get(0)
					.getCardId();
			String cardName = topic.getTopicAffix().getCardDetailList().get(0)
					.getCardName();
			checkInAction(topic.getTopicId(), cardId, cardName);
		}
	}

	// 发送请求获取弹幕数据
	private void getBulletDetails() {
		// Called from the timer thread. Returns at once while an earlier request has not
		// completed.
		if (flagReq) {
			return;
		}
		flagReq = true;
		Map<String, String> params = new HashMap<String, String>();
		RequestQueue mQueue = MyVolley.getRequestQueue();
		String uri = Configs.WD_REQ_CARD_BARRAGE;
		DefaultReqest<BulletBean> detailRequest = new DefaultReqest<BulletBean>(
				Request.Method.GET, uri, params, BulletBean.class,
				new Response.Listener<BulletBean>() {
					@Override
					public void onResponse(BulletBean bene) {
						flagReq = false;
						// Locks on the activity, like ReminderTask, because the timer thread reads
						// and clears the same list and counters.
						synchronized (BulletScreenAct.this) {
						if (bene != null) {
							if (bene.getCode() == 1) {
								if (bene.getCardBarrage() != null) {
									if (topicList != null) {
										topicList.clear();
									}
									if(cardDetails != null){
										cardDetails.clear();
									}
									topicList = bene.getCardBarrage()
											.getTopicList();
									cardDetails = bene.getCardBarrage()
											.getCardPointArray();
									if (topicList != null) {
										adapter.setData(topicList);
									}
									// Setting counter to 3 makes the next tick an emitting one,
									// and resetting stepIndex restarts every row from its first
									// card. With an empty result the counter keeps running toward
									// the next fetch.
									if (cardDetails != null && cardDetails.size() > 0) {
										counter = 3;
										stepIndex = 0;
									}
								}
							} else {
								Tips.tipShort(bene.getMessage());
							}
						}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						flagReq = false;
						Tips.tipLong("网络不给力，信息提交失败");
					}
				});
		mQueue.add(detailRequest);
	}

	// 发送请求让用户自己的名片弹幕显示
	private void checkInAction(long topicId, long cardId, final String cardName) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("topicId", String.valueOf(topicId));
		params.put("cardId", String.valueOf(cardId));
		RequestQueue mQueue = MyVolley.getRequestQueue();
		String uri = Configs.WD_REQ_POST_PUNCH_CARD;
		DefaultReqest<NoteBeanTest> detailRequest = new DefaultReqest<NoteBeanTest>(
				Request.Method.POST, uri, params, NoteBeanTest.class,
				new Response.Listener<NoteBeanTest>() {
					@Override
					public void onResponse(NoteBeanTest bene) {
						if (bene != null) {
							if (bene.getCode() == 1) {
								NoteBean post = bene.getPost();
								if (post != null && post.getPostId() > 0) {
									LoginBean user = App.getUserInfo();
									LoginUserBean date = user.getUser();
									// Your own card is shot only when the card name and the
									// logged-in user's company and industry names are all
									// non-empty. Otherwise the check-in succeeds silently.
									if (!TextUtils.isEmpty(cardName)
											&& date != null
											&& !TextUtils.isEmpty(date
													.getCompanyName())
											&& !TextUtils.isEmpty(date
													.getIndustryName())) {
										bulletMyCard(post.getPostId(),
												post.getTopicId(), cardName,
												date.getCompanyName(),
												date.getIndustryName());
									}
								}
							} else {
								Tips.tipShort(bene.getMessage());
							}
						} else {
							Tips.tipLong("服务器旷工，信息提交失败");
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Tips.tipShort("网络不给力，信息提交失败");
					}
				});
		mQueue.add(detailRequest);
	}

	// 点击弹幕打开详情页
	public static void clickBulletInGlaxy(long postId, long topicId) {
		Logger.i("xxx" + postId + "xx" + "--" + isOpen);
		// Ids must both be positive and no detail page may already be open. Request code 0 is what
		// onActivityResult matches to remove the card.
		if (topicId > 0 && postId > 0 && !isOpen && myContext != null) {
			isOpen = true;
			Intent intent = new Intent(App.getContext(), ComprehendAct.class);
			intent.putExtra("postId", postId);
			intent.putExtra("WD_KEY_COMPREHEND_TYPE", 2);
			intent.putExtra("WD_KEY_NOTE_TYPE", 8);
			intent.putExtra("topicId", topicId);
			((Activity) myContext).startActivityForResult(intent, 0);
		}
	}

	public static void beginShareImage() {
	}
	
	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		// Cleared before checking the result, so a cancelled detail page also re-enables bullet
		// taps.
		isOpen = false;
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// A returned post with a positive id is taken off the scene through removeMyCard.
			case 0: {
				if (data != null) {
					NoteBean post = (NoteBean) data
							.getSerializableExtra("post");
					if (post != null && post.getPostId() > 0) {
						removeMyCard(post.getPostId(), post.getTopicId());
					}
				}
			}
				break;

			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Native entry points into the cocos2d-x scene.
	 */
	public native static void removeMyCard(long postId, long topicId);

	public native static void bulletMyCard(long postId, long topicId,
			String cardName, String companyName, String industryName);

	public native static void takeScreenShot();

	public native static void bulletGuestCard(int angle, final long postId,
			long topicId, String cardName, String companyName,
			String industryName);

	// 弹幕定时器
	public class Reminder {
		public Timer timer;
		public Handler handler;
		public Random random;

		/**
		 * First run after 1 s, then every 1 s on the Timer thread. The Handler binds to the
		 * constructing thread's looper, so the emits posted to it leave the timer thread.
		 */
		public Reminder() {
			timer = new Timer();
			timer.schedule(new ReminderTask(), 1000, 1000);
			handler = new Handler();
			random = new Random();
		}

		class ReminderTask extends TimerTask {

			@Override
			public void run() {
				// Holds the activity lock for the whole tick so a response cannot swap cardDetails
				// mid-loop.
				synchronized (BulletScreenAct.this) {
				// 每3秒执行一次
				if (counter % 3 == 0 && cardDetails != null && cardDetails.size() > 0) {
					boolean _flag = false;
					// Example with rows of lengths 2 and 1: at counter 3 both first cards fire; at
					// 6 only row 0's second card fires; at 9 no row reaches index 2, so the emit
					// branch ends.
					for (List<CardBean> item : cardDetails) {
						int size = item.size();
						if (stepIndex < size) {
							_flag = true;
							final CardBean card = item.get(stepIndex);
							if (card != null &&
									card.getPost() != null &&
									card.getPost().getUser() != null &&
									!TextUtils.isEmpty(card.getCardName()) &&
									!TextUtils.isEmpty(card.getPost().getUser().getCompanyName()) &&
									!TextUtils.isEmpty(card.getPost().getUser().getIndustryName())
								) {
								// Each card is staggered by 0 to 1800 ms in 200 ms steps, so cards
								// from one tick don't appear at once.
								handler.postDelayed(new Runnable() {
									public void run() {
										bulletGuestCard(card.getAngle(), card
												.getPost().getPostId(), card
												.getPost().getTopicId(), card
												.getCardName(), card.getPost()
												.getUser().getCompanyName(),
												card.getPost().getUser()
														.getIndustryName());
									}
								}, random.nextInt(10) * 200);
							}
						}
					}
					// When every row is exhausted, the list is cleared and counter set to 0. The
					// 30-tick check just below then fires a fetch in this same tick.
					if (_flag == false) {
						counter = 0;
						cardDetails.clear();
					} else {
						stepIndex++;
					}
				}
				// 每隔30秒触发获取弹幕命令
				if (counter % 30 == 0) {
					getBulletDetails();
				}
				counter++;
				}
			}

		}
	}

	private Bitmap toConformBitmap(Bitmap background, Bitmap foreground) {  
        if( background == null ) {  
            return null;  
        }  
        
        int bgWidth = background.getWidth();  
        int bgHeight = background.getHeight();  
        // The output is 20 dp shorter than the screenshot, and the background is drawn 20 dp
        // higher. The top 20 dp is cropped, e.g. a 1080x1920 shot at 3x density becomes 1080x1860.
        Bitmap newbmp = Bitmap.createBitmap(bgWidth, bgHeight - PxAndDipUtils.dip2px(this, 20), Bitmap.Config.ARGB_8888);  
        Canvas cv = new Canvas(newbmp);
        cv.drawBitmap(background, 0, -PxAndDipUtils.dip2px(this, 20), null );
    	
        Rect dst = new Rect();
        dst.left = 0;
        // The band is measured from the screenshot height, not the output height. In the example,
        // logo_bg is stretched over 1620–1920, so only 1620–1860 is visible.
        dst.top = bgHeight - PxAndDipUtils.dip2px(this, 100);
        dst.right = bgWidth;
        dst.bottom = bgHeight;
        
        Bitmap bitmapBg = BitmapFactory.decodeResource(getResources(), R.drawable.logo_bg);
        
        cv.drawBitmap(bitmapBg, null, dst, null);
        
        
        // The logo is centred horizontally, e.g. a 160 px logo sits at x = (1080-160)/2 = 460,
        // with its top 85 dp above the screenshot bottom (y = 1665 in the example).
        cv.drawBitmap(foreground, (bgWidth-foreground.getWidth())/2, bgHeight - PxAndDipUtils.dip2px(this, 85), null );  
        cv.save(Canvas.ALL_SAVE_FLAG);  
        cv.restore();  
        return newbmp;  
    } 
	
	@Override
	protected void onResume() {
		super.onResume();
		isOpen = false;
		mGLSurfaceView.onResume();
		// Until the guide flag is set, the guide overlay is shown and the timer is not started.
		// Tapping the guide starts it instead.
		if (!AppConfig.BulletGuideflag()) {
			iv_guide.setImageResource(R.drawable.iv_share_dm);
			iv_guide.setVisibility(View.VISIBLE);
			iv_guide.getBackground().setAlpha(125);
		} else {
			iv_guide.setVisibility(View.GONE);
			if (reminder == null) {
				reminder = new Reminder();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		mGLSurfaceView.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The timer is cancelled and dropped so onResume builds a fresh one. The counters are
		// reset so its first tick fetches again.
		if (reminder != null) {
			if (reminder.timer != null) {
				reminder.timer.cancel();
				reminder.timer = null;
				reminder.handler = null;
				reminder = null;
			}
		}
		isOpen = false;
		counter = 0;
		stepIndex = 0;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (tutorialBitmap != null) {
			if (!tutorialBitmap.isRecycled()) {
				tutorialBitmap.recycle();
				tutorialBitmap = null;
			}
		}
		if(reminder != null){
			if(reminder.timer != null){
				reminder.timer.cancel();
				reminder.timer = null;
				reminder.handler = null;
				reminder = null;
			}
		}
		// Clears the static context and counters so a later instance starts clean, then closes the
		// dialogs and the cocos2d-x side.
		myContext = null;
		animDrawable = null;
		counter = 0;
		stepIndex = 0;
		ShareDialog.dismissDialog();
		Cocos2dxHelper.terminateProcess();
		ProgressDialog.dismissDialog();
		System.gc();
	}

}
