/*
 * Runs the app's main tabbed screen, where a TabHost supplies only the tab buttons and a
 * tab-change listener swaps four fragments in one fragment container by hiding every tagged
 * fragment and then adding or showing the chosen one. initViews creates the fragments and tabs,
 * picks the starting tab from a shared preference, starts and binds the push service, registers a
 * logout receiver and a red-dot receiver, and starts location requests. onResume handles a pending
 * protocol string or notification launch and refreshes the red dot on the message tab. onDestroy
 * unregisters the receivers and the location listener, releases image caches and stops the push
 * service.
 */
package com.mitera.waterdrop.module;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.mitera.waterdrop.App;
import com.mitera.waterdrop.R;
import com.mitera.waterdrop.base.BaseActivity;
import com.mitera.waterdrop.lib.log.Logger;
import com.mitera.waterdrop.lib.utils.Tips;
import com.mitera.waterdrop.module.discover.fragment.DiscoverFragment;
import com.mitera.waterdrop.module.message.fragment.MsgFragment;
import com.mitera.waterdrop.module.message.service.PushService;
import com.mitera.waterdrop.module.my.fragment.MyFragment;
import com.mitera.waterdrop.module.my.login.LoginAct;
import com.mitera.waterdrop.module.topic.bean.NoteBean;
import com.mitera.waterdrop.module.topic.fragment.TopicFragment;
import com.mitera.waterdrop.module.utilsBean.HashMapBean;
import com.mitera.waterdrop.utils.AppConfig;
import com.mitera.waterdrop.utils.ExitUtils;
import com.mitera.waterdrop.utils.ViewUtils;
import com.mitera.waterdrop.utils.dialog.ProgressDialog;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;

public class MainTabAct extends BaseActivity {

	/**
	 * Written only by the listener helpers: 0 topic, 1 discover, 2 message, 3 my.
	 */
	private int CURRENT_PAGE = 0;
	/**
	 * Both values come from the launch intent in initViews and are used once in onResume, which
	 * then clears them so a later resume does not act on them again.
	 */
	private boolean flagNotifacation = false;
	private String protocol = "";
	public TabHost tabHost;
	private DiscoverFragment discoverFragment;
	private TopicFragment topicFragment;
	private MsgFragment msgFragment;
	private MyFragment myFragment;
	private FragmentManager fm;
	private FragmentTransaction ft;
	/**
	 * Fragments are looked up by tag in the fragment manager, not taken from the activity fields,
	 * so any fragment already attached is found and hidden. Tab tags and fragment tags use the
	 * same string resources, which lets the selected tab tag pick its fragment.
	 */
	TabHost.OnTabChangeListener tabChangeListener = new TabHost.OnTabChangeListener() {

		private MyFragment _myFragment;
		private TopicFragment _topicFragment;
		private DiscoverFragment _discoverFragment;
		private MsgFragment _msgFragment;

		@Override
		public void onTabChanged(String tabString) {

			// fm is assigned only here, on the first tab change.
			if (fm == null)
				MainTabAct.this.fm = getSupportFragmentManager();

			_topicFragment = (TopicFragment) fm.findFragmentByTag(getString(R.string.tab_topic));
			_discoverFragment = (DiscoverFragment) fm.findFragmentByTag(getString(R.string.tab_discover));
			_msgFragment = (MsgFragment) fm.findFragmentByTag(getString(R.string.tab_msg));
			_myFragment = (MyFragment) fm.findFragmentByTag(getString(R.string.tab_my));

			// Kept in the field so the helper methods below add their add or show steps to this
			// same transaction.
			ft = fm.beginTransaction();

			if (_topicFragment != null) {
				ft.hide(_topicFragment);
			}
			if (_discoverFragment != null) {
				ft.hide(_discoverFragment);
			}
			if (_msgFragment != null) {
				ft.hide(_msgFragment);
			}
			if (_myFragment != null) {
				ft.hide(_myFragment);
			}

			if (tabString.equalsIgnoreCase(getString(R.string.tab_topic))) {
				isTopic();
			} else if (tabString.equalsIgnoreCase(getString(R.string.tab_discover))) {
				isDiscover();
			} else if (tabString.equalsIgnoreCase(getString(R.string.tab_msg))) {
				isMsg();
			} else if (tabString.equalsIgnoreCase(getString(R.string.tab_my))) {
				isMy();
			} else if (tabString.equalsIgnoreCase(getString(R.string.tab_extension))) {
				// Returns before the commit, so the hide steps built above are dropped and the
				// visible fragment stays as it was.
				return;
			}
			// executePendingTransactions runs the commit at once, so the next tab change finds a
			// just-added fragment by tag and shows it instead of adding it a second time.
			ft.commitAllowingStateLoss();
			fm.executePendingTransactions();
		}

		public void isTopic() {
			CURRENT_PAGE = 0;
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);

			// A null lookup means the tab's first visit: the instance made in initViews is added
			// under the tab tag, and later visits only show it.
			if (_topicFragment == null) {
				ft.add(R.id.fragment_container, topicFragment, getString(R.string.tab_topic));
			} else {
				// The flag is written only when an already-added topic fragment is shown again;
				// initViews reads it to choose between starting on tab 0 and tab 1.
				App.getSharePref().edit().putBoolean("IS_INTO_F1", true).commit();
				ft.show(_topicFragment);
			}
		}

		private void isDiscover() {
			CURRENT_PAGE = 1;
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);

			if (_discoverFragment == null) {
				ft.add(R.id.fragment_container, discoverFragment, getString(R.string.tab_discover));
			} else {
				ft.show(_discoverFragment);
			}
		}

		private void isMsg() {
			CURRENT_PAGE = 2;
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);

			if (_msgFragment == null) {
				ft.add(R.id.fragment_container, msgFragment, getString(R.string.tab_msg));
				Logger.i("打印**************************************************：if执行了");
			} else {
				ft.show(_msgFragment);
				// Each return to the message tab reloads its list, and every visit, first or
				// later, clears the red dot and the stored message count.
				_msgFragment.refreshList();
				Logger.i("打印**************************************************：else执行了");
			}
			hideMessageF3();
		}

		private void isMy() {
			CURRENT_PAGE = 3;
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);

			if (_myFragment == null) {
				ft.add(R.id.fragment_container, myFragment, getString(R.string.tab_my));
			} else {
				ft.show(_myFragment);
			}
		}
	};

	private ImageView iv_dot;
	private MainTabLogoutReceiver mainTabLogoutReceiver;
	private View viewf3;
	private MainTabXinGeReceiver xinGeReceiver;

	@Override
	protected void initViews() {
		rl_public_title.setVisibility(View.GONE);
		tabHost = (TabHost) findViewById(android.R.id.tabhost);

		// All four fragments are created up front but attached only when their tab is first
		// selected.
		topicFragment = (TopicFragment) Fragment.instantiate(this, TopicFragment.class.getName(), null);

		discoverFragment = (DiscoverFragment) Fragment.instantiate(this, DiscoverFragment.class.getName(), null);
		msgFragment = (MsgFragment) Fragment.instantiate(this, MsgFragment.class.getName(), null);
		myFragment = (MyFragment) Fragment.instantiate(this, MyFragment.class.getName(), null);

		flagNotifacation = getIntent().getBooleanExtra("wd_notification_key", false);
		protocol = getIntent().getStringExtra("WD_KEY_PROTOCOL");
		tabHost.setup();
		addTabs(tabChangeListener);
		// Example: with IS_INTO_F1 still false the screen opens on the discover tab (index 1);
		// once the flag is true it opens on the topic tab (index 0).
		boolean isFirstLoad = App.getSharePref().getBoolean("IS_INTO_F1", false);
		if (isFirstLoad) { // 点击首页
			tabHost.setCurrentTab(0);
		} else { // 点击其他 跳转第一个发现tab
			tabHost.setCurrentTab(1);
		}

		// Stopped again in onDestroy.
		PushService.startService(this);
		PushService.bindService(this);

		IntentFilter i = new IntentFilter();
		i.addAction("USER_LOGOUT_NOTIFY");
		mainTabLogoutReceiver = new MainTabLogoutReceiver();
		registerAppReceiver(mainTabLogoutReceiver, i);

		//	        注册小红点广播
		IntentFilter i1 = new IntentFilter();
		// Each broadcast with this action re-checks the message count and shows or hides the dot.
		i1.addAction("service_message_f3");
		xinGeReceiver = new MainTabXinGeReceiver();// 自定义BroadcastReceiver，负责监听从Service传回来的广播
		registerReceiver(xinGeReceiver, i1);
		XGPushManager.onActivityStarted(this);
		// Used in onResume to cancel all of the app's notifications whenever this screen comes
		// back.
		notiManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
		getGeoLocation();
	}

	private NotificationManager notiManager;

	@Override
	protected void onResume() {
		super.onResume();
		if (notiManager != null) {
			notiManager.cancelAll();
		}
		XGPushClickedResult result = XGPushManager.onActivityStarted(this);
		if (result != null) {
			Logger.i("--------------信鸽打开--------------");
		}
		// A protocol string takes priority: when it is present, the notification flag does not
		// switch to the message tab.
		if (!TextUtils.isEmpty(protocol)) {
			parsersUrl(protocol);
		} else if (flagNotifacation) {
			tabHost.setCurrentTab(2);
		}
		flagNotifacation = false;
		protocol = null;
		// A protocol stored in shared preferences is handled once and then overwritten with an
		// empty string so it is not parsed again.
		String uri = App.getSharePref().getString("WATERPROTOL", "");
		if (!TextUtils.isEmpty(uri)) {
			parsersUrl(uri);
			App.getSharePref().edit().putString("WATERPROTOL", "").commit();
		}

		showMessageF3();

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the onActivityStarted call made in onResume.
		XGPushManager.onActivityStoped(this);
	}

	@Override
	protected int getContentViewId() {
		return R.layout.act_main_tab;
	}

	private void addTabs(TabHost.OnTabChangeListener tabChangeListener) {
		tabHost.setOnTabChangedListener(tabChangeListener);
		// Depends on the layout act_main_tab: the tab host's first child must be a FrameLayout
		// whose third child is the TabWidget, otherwise these casts fail.
		TabWidget tw = (TabWidget) ((FrameLayout) tabHost.getChildAt(0)).getChildAt(2);

		final TabHost.TabSpec noteSpec = tabHost.newTabSpec(getString(R.string.tab_topic));
		noteSpec.setIndicator(LayoutInflater.from(this).inflate(R.layout.tab_indicator_topic, tw, false));
		// The content is an empty view; what the user sees lives in fragment_container, managed by
		// the listener.
		noteSpec.setContent(new TabHost.TabContentFactory() {
			public View createTabContent(String tag) {
				View v = new View(MainTabAct.this);
				return v;
			}
		});
		tabHost.addTab(noteSpec);

		final TabHost.TabSpec discoSpec = tabHost.newTabSpec(getString(R.string.tab_discover));
		discoSpec.setIndicator(LayoutInflater.from(this).inflate(R.layout.tab_indicator_discover, tw, false));
		discoSpec.setContent(new TabHost.TabContentFactory() {
			public View createTabContent(String tag) {
				View v = new View(MainTabAct.this);
				return v;
			}
		});
		tabHost.addTab(discoSpec);

		final TabHost.TabSpec msgSpec = tabHost.newTabSpec(getString(R.string.tab_msg));
		// The indicator view is kept so iv_dot can be toggled later by showMessageF3 and
		// hideMessageF3.
		viewf3 = LayoutInflater.from(this).inflate(R.layout.tab_indicator_msg, tw, false);
		iv_dot = (ImageView) viewf3.findViewById(R.id.iv_dot);
		msgSpec.setIndicator(viewf3);
		msgSpec.setContent(new TabHost.TabContentFactory() {
			public View createTabContent(String tag) {
				View v = new View(MainTabAct.this);
				return v;
			}
		});
		tabHost.addTab(msgSpec);

		final TabHost.TabSpec myCardSpec = tabHost.newTabSpec(getString(R.string.tab_my));
		myCardSpec.setIndicator(LayoutInflater.from(this).inflate(R.layout.tab_indicator_my, tw, false));
		myCardSpec.setContent(new TabHost.TabContentFactory() {
			public View createTabContent(String tag) {
				View v = new View(MainTabAct.this);
				return v;
			}
		});
		tabHost.addTab(myCardSpec);
	}

	@Override
	protected int checkTicket() {
		return 0;
	}

	@Override
	protected String getTitleText() {
		return "";
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed and handed to ExitUtils, so the default back handling
		// that finishes the activity never runs.
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				ExitUtils.getInstance().isExit(this);
				return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ProgressDialog.dismissDialog();
		if (mainTabLogoutReceiver != null) {
			unregisterReceiver(mainTabLogoutReceiver);
		}
		mainTabLogoutReceiver = null;
		if (xinGeReceiver != null) {
			unregisterReceiver(xinGeReceiver);
		}
		xinGeReceiver = null;
		// Any exception here is swallowed so the rest of the cleanup still runs, for example when
		// the location client was never created and is null.
		try {
			AppConfig.mLocationClient.stop();
			if (locationListener != null) {
				AppConfig.mLocationClient.unRegisterLocationListener(locationListener);
			}
		} catch (Exception e) {
		}
		// Clears the shared static image options and the image loader's memory cache when the main
		// screen goes away.
		ViewUtils.optionsBanner = null;
		ViewUtils.optionsLargeImage = null;
		ViewUtils.optionsThumbnail = null;
		if (App.IMAGELOADER != null) {
			App.IMAGELOADER.clearMemoryCache();
		}

		PushService.stopService(this);
		System.gc();

	}


	/**
	 * Receives the USER_LOGOUT_NOTIFY broadcast registered in initViews.
	 */
	public class MainTabLogoutReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			logoutAndShowLogin();
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Results are forwarded by tag to the my, discover and topic fragments; a fragment whose
		// tab was never opened is not attached and is skipped.
		Fragment myFragment = getSupportFragmentManager().findFragmentByTag(getString(R.string.tab_my));
		if (myFragment != null) {
			myFragment.onActivityResult(requestCode, resultCode, data);
		}

		Fragment discoverFragment = getSupportFragmentManager().findFragmentByTag(getString(R.string.tab_discover));
		if (discoverFragment != null) {
			discoverFragment.onActivityResult(requestCode, resultCode, data);
		}

		Fragment topicFragment = getSupportFragmentManager().findFragmentByTag(getString(R.string.tab_topic));
		if (topicFragment != null) {
			topicFragment.onActivityResult(requestCode, resultCode, data);
		}

		switch (resultCode) {
			case RESULT_OK:
				switch (requestCode) {
					case 20:
						if (data != null) {
							int operation = data.getIntExtra("WD_KEY_OPERATION", 9999);
							switch (operation) {
								case 0:

									data.getIntExtra("WD_KEY_COMMENT_COUNT", 0);
									data.getLongExtra("postId", 0);
									HashMapBean b = (HashMapBean) data.getSerializableExtra("map");
									if (b != null) {
										b.getMap();
									}
									break;
								case 1:

									NoteBean note = (NoteBean) data.getSerializableExtra("post");

									if (note != null && note.getPostId() > 0) {

									}
									break;
							}
						}
						break;
				}
				break;
		}

	}


	/**
	 * Clears the stored token, marks the user as logged out and kicked, opens the login screen and
	 * finishes this activity so back does not return to it.
	 */
	public void logoutAndShowLogin() {
		Tips.tipLong("您已在其他设备登录，请重新登录");
		Intent i = new Intent(App.getContext(), LoginAct.class);
		App.getSharePref().edit().putString("TOKEN", "").commit();
		App.getSharePref().edit().putBoolean("HAS_LOGIN", false).commit();
		App.getSharePref().edit().putBoolean("IS_KICKED", true).commit();
		startActivity(i);
		finish();
	}


	/**
	 * Needs iv_dot from addTabs; it is called from onResume and from the red-dot receiver, and
	 * shows the dot only while the stored count is above zero.
	 */
	public void showMessageF3() {
		if (AppConfig.getMessageCount() > 0) {
			iv_dot.setVisibility(View.VISIBLE);
		} else {
			iv_dot.setVisibility(View.GONE);
		}
	}


	public void hideMessageF3() {
		iv_dot.setVisibility(View.GONE);
		// Resetting the count to 0 keeps later showMessageF3 calls from showing the dot again
		// until the count is raised.
		AppConfig.setMessageCount(0);
	}

	BDLocationListener locationListener;

	/**
	 * The location client is a static shared in AppConfig and is created only when still null; the
	 * listener is kept in a field so onDestroy can unregister it.
	 */
	public void getGeoLocation() {

		if (AppConfig.mLocationClient == null) {
			try {
				AppConfig.mLocationClient = new LocationClient(getApplicationContext());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		locationListener = new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				if (location != null) {
					Logger.e("请求定位返回结果成功");
					// Each result received stores longitude and latitude in AppConfig; a null
					// location is only logged.
					AppConfig.setUserLocation(location.getLongitude(), location.getLatitude());
				} else {
					Logger.e("请求定位返回失败");
				}
			}
		};
		AppConfig.mLocationClient.registerLocationListener(locationListener);
		AppConfig.mLocationClient.setLocOption(AppConfig.getLocationOption());
		AppConfig.mLocationClient.start();
		// The returned code is only logged; the location itself arrives later through the
		// listener.
		int requestM = AppConfig.mLocationClient.requestLocation();
		Logger.e("请求定位返回:" + requestM);
	}


	/**
	 * Listens for the service_message_f3 action registered in initViews and refreshes the red dot
	 * on the message tab.
	 */
	public class MainTabXinGeReceiver extends BroadcastReceiver {

		public MainTabXinGeReceiver() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// 显示小红点
			showMessageF3();
		}

	}

}
