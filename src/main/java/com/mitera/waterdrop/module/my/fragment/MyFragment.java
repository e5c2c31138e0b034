/*
 * Renders the "my" profile tab. It builds a list of clickable rows and marks four of them with a
 * red dot when the matching boolean flags in the app's shared preferences are set. Each tap opens
 * another screen. onResume rereads the flags each time the tab is shown, and onClick clears a flag
 * and its dot before opening the screen, so a visited row stays undotted until the flag is set to
 * true again. The settings row is started for a result, and a RESULT_OK reply logs the user out.
 */
package com.mitera.waterdrop.module.my.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitera.waterdrop.App;
import com.mitera.waterdrop.R;
import com.mitera.waterdrop.module.my.activity.MyFocusComAct;
import com.mitera.waterdrop.module.my.activity.MyNoteAct;
import com.mitera.waterdrop.module.my.activity.MyUserSetAct;
import com.mitera.waterdrop.module.my.activity.TopicListAct;
import com.mitera.waterdrop.module.my.bean.LoginBean;
import com.mitera.waterdrop.module.my.bean.LoginUserBean;
import com.mitera.waterdrop.module.my.login.LoginAct;
import com.mitera.waterdrop.module.topic.activity.ComprehendAct;
import com.umeng.analytics.MobclickAgent;

/**
 * 我的页面
 * 
 */
public class MyFragment extends Fragment implements View.OnClickListener {

	// Analytics页面统计
	private String className = this.getClass().getName();

	/**
	 * Row containers that receive the taps; the TextViews below carry only the icon and red-dot
	 * drawables.
	 */
	private RelativeLayout rlMyCreatedTopic, rlMyCompany, rlMyDirection, rlMyFollowedCompany, rlMyCheckIn,
			rlMyPublishedNote, rlMyCommentedNote, rlMyVotedNote, rlMyFavouriteNote, rlMySettings;

	/**
	 * Labels whose compound drawables show an icon on the left and, when flagged, the red dot on
	 * the right.
	 */
	private TextView tvMyCreatedTopic, tvMyCompany, tvMyDirection, tvMyFollowedCompany;

	// red tip
	private boolean hasMyCom, hasFollowedCom, hasMyTopic, hasMyIndustry;

	/**
	 * Snapshot of the stored login taken in initViews; onClick does not use these fields and
	 * fetches the login again on every tap.
	 */
	private LoginBean login;
	private LoginUserBean user;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		View v = inflater.inflate(R.layout.fragment_my, container, false);
		initViews(v);
		return v;
	}

	/**
	 * Looks up every row and label, registers this fragment as the one click listener for all
	 * rows, and caches the current user.
	 */
	private void initViews(View v) {
		rlMyCreatedTopic = (RelativeLayout) v.findViewById(R.id.rl_my_created_topic);
		rlMyCompany = (RelativeLayout) v.findViewById(R.id.rl_my_company);
		rlMyDirection = (RelativeLayout) v.findViewById(R.id.rl_my_direction);
		rlMyFollowedCompany = (RelativeLayout) v.findViewById(R.id.rl_my_followed_company);
		rlMyCheckIn = (RelativeLayout) v.findViewById(R.id.rl_my_checked_in);
		rlMyPublishedNote = (RelativeLayout) v.findViewById(R.id.rl_my_published_note);
		rlMyCommentedNote = (RelativeLayout) v.findViewById(R.id.rl_my_commented_note);
		rlMyVotedNote = (RelativeLayout) v.findViewById(R.id.rl_my_voted_note);
		rlMyFavouriteNote = (RelativeLayout) v.findViewById(R.id.rl_my_favourite_note);
		rlMySettings = (RelativeLayout) v.findViewById(R.id.rl_my_settings);
		tvMyCompany = (TextView) v.findViewById(R.id.tv_my_company);
		tvMyDirection = (TextView) v.findViewById(R.id.tv_my_direction);
		tvMyFollowedCompany = (TextView) v.findViewById(R.id.tv_my_focus_com);
		tvMyCreatedTopic = (TextView) v.findViewById(R.id.tv_my_create_topic);

		// All rows share this listener; onClick tells them apart by view id.
		rlMyCreatedTopic.setOnClickListener(this);
		rlMyCompany.setOnClickListener(this);
		rlMyDirection.setOnClickListener(this);
		rlMyFollowedCompany.setOnClickListener(this);
		rlMyCheckIn.setOnClickListener(this);
		rlMyPublishedNote.setOnClickListener(this);
		rlMyCommentedNote.setOnClickListener(this);
		rlMyVotedNote.setOnClickListener(this);
		rlMyFavouriteNote.setOnClickListener(this);
		rlMySettings.setOnClickListener(this);

		login = App.getUserInfo();
		user = login.getUser();
		// A login with no user object is given an empty bean, so later getters are not called on
		// null.
		if (null == user) {
			user = new LoginUserBean();
		}
	}

	@Override
	public void onResume() {

		super.onResume();
		MobclickAgent.onPageEnd(className);

		// Each flag defaults to false, so a dot appears only after true has been stored under that
		// key.
		hasMyCom = App.getSharePref().getBoolean("HAS_MY_COMPANY_NOTE", false);
		hasFollowedCom = App.getSharePref().getBoolean("HAS_FOLLOWED_COMPANY_NOTE", false);
		hasMyIndustry = App.getSharePref().getBoolean("HAS_INDUSTRY_NOTE", false);
		hasMyTopic = App.getSharePref().getBoolean("HAS_MY_TOPIC", false);
		// Passing 0 for a side removes that drawable, so each else branch drops the dot but keeps
		// the left icon.
		if (hasMyTopic) {
			tvMyCreatedTopic.setCompoundDrawablesWithIntrinsicBounds(R.drawable.iv_my_created_topic, 0,
					R.drawable.red_tip_dot, 0);
		} else {
			tvMyCreatedTopic.setCompoundDrawablesWithIntrinsicBounds(R.drawable.iv_my_created_topic, 0, 0, 0);
		}

		if (hasMyCom) {
			tvMyCompany.setCompoundDrawablesWithIntrinsicBounds(R.drawable.iv_my_company, 0, R.drawable.red_tip_dot, 0);
		} else {
			tvMyCompany.setCompoundDrawablesWithIntrinsicBounds(R.drawable.iv_my_company, 0, 0, 0);
		}

		if (hasFollowedCom) {
			tvMyFollowedCompany.setCompoundDrawablesWithIntrinsicBounds(R.drawable.iv_my_focused_com, 0,
					R.drawable.red_tip_dot, 0);
		} else {
			tvMyFollowedCompany.setCompoundDrawablesWithIntrinsicBounds(R.drawable.iv_my_focused_com, 0, 0, 0);
		}

		if (hasMyIndustry) {
			tvMyDirection.setCompoundDrawablesWithIntrinsicBounds(R.drawable.iv_my_industry_direction, 0,
					R.drawable.red_tip_dot, 0);
		} else {
			tvMyDirection.setCompoundDrawablesWithIntrinsicBounds(R.drawable.iv_my_industry_direction, 0, 0, 0);
		}

	}

	@Override
	public void onClick(View v) {

		Intent intent;
		// A missing user becomes an empty bean here too, so getCompanyId, getIndustryId and
		// getUserId still have an object to read from.
		LoginBean login = App.getUserInfo();
		LoginUserBean user = login.getUser();
		if (null == user) {
			user = new LoginUserBean();
		}
		switch (v.getId()) {
		case R.id.rl_my_company:
			MobclickAgent.onEvent(App.getContext(), "F4-MyCom");
			// The flag is committed as false before the screen starts, so the onResume that runs
			// on return leaves the dot off.
			App.getSharePref().edit().putBoolean("HAS_MY_COMPANY_NOTE", false).commit();
			tvMyCompany.setCompoundDrawablesWithIntrinsicBounds(R.drawable.iv_my_company, 0, 0, 0);
			intent = new Intent(App.getContext(), ComprehendAct.class);
			// ComprehendAct serves both companies and industries: type 1 here and 0 in the
			// direction case select which, and the matching id goes with it.
			intent.putExtra("WD_KEY_COMPREHEND_TYPE", 1);
			intent.putExtra("companyId", user.getCompanyId());
			startActivity(intent);
			break;

		case R.id.rl_my_created_topic:
			MobclickAgent.onEvent(App.getContext(), "F4-MySubs");
			App.getSharePref().edit().putBoolean("HAS_MY_TOPIC", false).commit();
			tvMyCreatedTopic.setCompoundDrawablesWithIntrinsicBounds(R.drawable.iv_my_created_topic, 0, 0, 0);
			intent = new Intent(App.getContext(), TopicListAct.class);
			// "title" is passed as the int 0, not as text.
			intent.putExtra("title", 0);
			startActivity(intent);
			break;

		case R.id.rl_my_direction:
			MobclickAgent.onEvent(App.getContext(), "F4-MyInd");
			App.getSharePref().edit().putBoolean("HAS_INDUSTRY_NOTE", false).commit();
			tvMyDirection.setCompoundDrawablesWithIntrinsicBounds(R.drawable.my_direction_icon, 0, 0, 0);
			intent = new Intent(App.getContext(), ComprehendAct.class);
			intent.putExtra("WD_KEY_COMPREHEND_TYPE", 0);
			intent.putExtra("industryId", user.getIndustryId());
			startActivity(intent);
			break;

		case R.id.rl_my_followed_company:
			MobclickAgent.onEvent(App.getContext(), "F4-MyFComs");
			App.getSharePref().edit().putBoolean("HAS_FOLLOWED_COMPANY_NOTE", false).commit();
			tvMyFollowedCompany.setCompoundDrawablesWithIntrinsicBounds(R.drawable.iv_my_focused_com, 0, 0, 0);
			intent = new Intent(App.getContext(), MyFocusComAct.class);
			startActivity(intent);
			break;

		case R.id.rl_my_checked_in:
			MobclickAgent.onEvent(App.getContext(), "F4-MyCards");
			intent = new Intent(App.getContext(), MyNoteAct.class);
			// The check-in row opens MyNoteAct with type 5 plus a comprehend type, topic type and
			// user id; the other note rows pass only a type from 1 to 4.
			intent.putExtra("WD_KEY_COMPREHEND_TYPE", 2);
			intent.putExtra("topicType", 2);
			intent.putExtra("type", 5);
			intent.putExtra("userId", user.getUserId());
			startActivity(intent);
			break;

		case R.id.rl_my_published_note:
			MobclickAgent.onEvent(App.getContext(), "F4-MyCells");
			intent = new Intent(App.getContext(), MyNoteAct.class);
			intent.putExtra("type", 1);
			startActivity(intent);
			break;

		case R.id.rl_my_commented_note:
			MobclickAgent.onEvent(App.getContext(), "F4-MyCCells");
			intent = new Intent(App.getContext(), MyNoteAct.class);
			intent.putExtra("type", 2);
			startActivity(intent);
			break;

		case R.id.rl_my_voted_note:
			MobclickAgent.onEvent(App.getContext(), "F4-MyVCells");
			intent = new Intent(App.getContext(), MyNoteAct.class);
			intent.putExtra("type", 4);
			startActivity(intent);
			break;

		case R.id.rl_my_favourite_note:
			MobclickAgent.onEvent(App.getContext(), "F4-MyLCells");
			intent = new Intent(App.getContext(), MyNoteAct.class);
			intent.putExtra("type", 3);
			startActivity(intent);
			break;

		case R.id.rl_my_settings:
			MobclickAgent.onEvent(App.getContext(), "F4-Set");
			intent = new Intent(App.getContext(), MyUserSetAct.class);
			// Request code 6 is the one onActivityResult matches to log the user out.
			startActivityForResult(intent, 6);
			break;

		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		Activity activity = getActivity();
		// Only RESULT_OK for request 6 acts; any other result leaves the stored login untouched.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 6:
				Intent intent = new Intent(App.getContext(), LoginAct.class);
				// The token is set to an empty string and both flags to false, each in its own
				// committed edit, before the login screen starts; the host activity is then
				// finished.
				App.getSharePref().edit().putString("TOKEN", "").commit();
				App.getSharePref().edit().putBoolean("HAS_LOGIN", false).commit();
				App.getSharePref().edit().putBoolean("WD_KEY_THIRD_PARTY_CALLBACK", false).commit();
				startActivity(intent);
				activity.finish();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
		// The page end is reported to analytics with the class name as the page label.
		MobclickAgent.onPageEnd(className);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// deliberately saves no fragment state
	}
}
