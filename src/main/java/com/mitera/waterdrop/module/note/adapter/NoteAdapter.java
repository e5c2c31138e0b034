/*
 * Binds a list of NoteBean posts to recycled item_note rows, where each note's bitwise type
 * decides which sections a row shows: text, an image, a vote, a check-in card with a line chart
 * and month calendar, or a fixed notice for types of 16 and above. getView inflates or reuses a
 * row and caches its child views in a ViewHolder. setValues then hides the shared sections and
 * lets each set type bit fill its part, so later setters read visibility left by earlier ones.
 * MyOnClickListener handles taps: it opens other screens, toggles chart and calendar, and updates
 * favour and vote state on screen before reporting through IOperationListener.
 */
package com.mitera.waterdrop.module.note.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitera.waterdrop.App;
import com.mitera.waterdrop.R;
import com.mitera.waterdrop.module.topic.activity.ComprehendAct;
import com.mitera.waterdrop.module.note.activity.NoteDetailAct;
import com.mitera.waterdrop.module.note.activity.ThumbnailAct;
import com.mitera.waterdrop.module.topic.bean.AffixBean;
import com.mitera.waterdrop.module.topic.bean.AtCompanyBean;
import com.mitera.waterdrop.module.topic.bean.AtIndustryBean;
import com.mitera.waterdrop.module.topic.bean.CardDateBean;
import com.mitera.waterdrop.module.topic.bean.CardDetailBean;
import com.mitera.waterdrop.module.topic.bean.NoteBean;
import com.mitera.waterdrop.module.topic.bean.UserBean;
import com.mitera.waterdrop.module.topic.bean.VoteBean;
import com.mitera.waterdrop.utils.PxAndDipUtils;
import com.mitera.waterdrop.utils.StringUtil;
import com.mitera.waterdrop.utils.ViewUtils;
import com.mitera.waterdrop.views.chart.model.LineSet;
import com.mitera.waterdrop.views.chart.view.LineChartView;
import com.mitera.waterdrop.views.num.RiseNumTextView;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * Keeps the caller's list by reference and reads it on every getCount and getItem, so that list
 * must be non-null from construction on.
 */
public class NoteAdapter extends BaseAdapter {

	/**
	 * Used to inflate rows, read resources, convert dip to px and start activities from clicks.
	 */
	private Activity activity;
	private List<NoteBean> noteList;
	/**
	 * May be null; favour and vote taps then do nothing at all, while navigation taps still work.
	 */
	private IOperationListener listener;
	/**
	 * Only changes topic-name styling in setValues: gray tip icon and gray text when false, normal
	 * tip icon, trailing arrow and title color when true; defaults to false.
	 */
	private boolean isStepIn;
	/** 可以进入详情 */
	private boolean isStepInDetail = true;

	/**
	 * Stores the references without copying, so later edits to the passed list appear once
	 * notifyDataSetChanged runs.
	 */
	public NoteAdapter(Activity activity, List<NoteBean> noteList, IOperationListener listener) {
		this.activity = activity;
		this.noteList = noteList;
		this.listener = listener;
	}

	/**
	 * Read in getView when rl_appendix is wired, so it affects rows bound after the call; visible
	 * rows change only on the next refresh.
	 */
	public void setStepInDetail(boolean isStepInDetail) {
		this.isStepInDetail = isStepInDetail;
	}

	public boolean isStepIn() {
		return isStepIn;
	}

	/**
	 * Read only inside setValues, so already visible rows keep their old styling until they are
	 * bound again.
	 */
	public void setStepIn(boolean isStepIn) {
		this.isStepIn = isStepIn;
	}

	/**
	 * A null argument keeps the current list and skips the refresh.
	 */
	public void setData(List<NoteBean> list) {
		if (list != null) {
			this.noteList = list;
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return noteList.size();
	}

	@Override
	public NoteBean getItem(int position) {
		return noteList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids belong to positions, not to notes, and change when
		// the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// First use of a row inflates item_note and caches its views in a tag; recycled rows reuse
		// that holder, so every setter must overwrite whatever state the previous note left
		// behind.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.item_note, null);
			initViews(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A null entry is replaced by an empty NoteBean so the setters below can read its getters
		// without null checks.
		NoteBean note = getItem(position);
		if (note == null) {
			note = new NoteBean();
		}

		setValues(holder, note);

		// Listeners are created anew on each bind because a recycled row may now show a different
		// note, and each listener holds the note it was bound with.
		holder.tv_vote_or_favor_count.setOnClickListener(new MyOnClickListener(holder, note, null));
		// setClickable(false) stops taps on rl_appendix from reaching a listener attached when
		// this recycled row held another note with detail enabled.
		if (isStepInDetail) {
			holder.rl_appendix.setClickable(true);
			holder.rl_appendix.setOnClickListener(new MyOnClickListener(holder, note, null));
		} else {
			holder.rl_appendix.setClickable(false);
		}
		holder.tv_at_industry.setOnClickListener(new MyOnClickListener(holder, note, null));
		holder.tv_at_com.setOnClickListener(new MyOnClickListener(holder, note, null));
		// Wired on every row, though its click only affects the chart and calendar inside the
		// check-in section.
		holder.iv_switch.setOnClickListener(new MyOnClickListener(holder, note, null));

		return convertView;
	}

	/**
	 * 设置各数据域
	 */
	private void setValues(ViewHolder holder, NoteBean note) {
		// Topic name styling depends only on the adapter-wide isStepIn flag, not on the note.
		if (!isStepIn) {
			holder.tv_topic_name.setCompoundDrawablesWithIntrinsicBounds(R.drawable.topic_icon_tip_gray, 0, 0, 0);
			holder.tv_topic_name.setTextColor(Color.parseColor("#a6b6c3"));
		} else {
			holder.tv_topic_name.setCompoundDrawablesWithIntrinsicBounds(R.drawable.topic_icon_tip, 0, R.drawable.topic_icon_arrow, 0);
			holder.tv_topic_name.setTextColor(activity.getResources().getColor(R.color.tv_title_color));
		}
		ViewUtils.textViewSetText(holder.tv_topic_name, note.getTopicName(), "", false);
		ViewUtils.textViewSetText(holder.tv_pub_time, note.getTimeStr(), "", false);
		StringBuffer sbUserInfo = new StringBuffer();

		UserBean user = note.getUser();
		if (user == null) {
			user = new UserBean();
		}

		// Compares the stored user id, read with a default of 0, with the author's id; a match
		// shows the fixed self label instead of work info.
		if (App.getSharePref().getLong("userId", 0)
				== user.getUserId()) {
			holder.tv_user_info.setText("自己");
		} else {
			// 无工作信息
			if (TextUtils.isEmpty(user.getIndustryName())) {
				sbUserInfo.append("");
				// With neither industry nor company the line is hidden; with only a company, just
				// the company name is shown.
				if (TextUtils.isEmpty(user.getCompanyName())) {
					sbUserInfo.append("");
					holder.tv_user_info.setVisibility(View.GONE);
				} else {
					sbUserInfo.append(user.getCompanyName());
					holder.tv_user_info.setVisibility(View.VISIBLE);
					holder.tv_user_info.setText(sbUserInfo);
				}
			} else {
				// With an industry the line reads the industry name, followed by a bullet
				// separator and the company name when one exists.
				holder.tv_user_info.setVisibility(View.VISIBLE);
				sbUserInfo.append(user.getIndustryName());
				if (TextUtils.isEmpty(user.getCompanyName())) {
					sbUserInfo.append("");
				} else {
					sbUserInfo.append(" • " + user.getCompanyName());
				}
				holder.tv_user_info.setText(sbUserInfo);
			}
		}

		// Must run before setAt and the type setters, since they make sections visible and several
		// of them test what is visible to choose margins and dividers.
		resetAllViews(holder);
		setAt(holder, note);

		// type 为按位组合的内容类型：1 文本，2 图片，4 投票，8 打卡
		int type = note.getType();
		// Bits are tested in ascending order and several may be set, so order matters: setImage
		// reads the ll_content visibility left by setAt or setText, and setCheckIn hides
		// ll_content again. Example: type 3 shows text and then an image; type 12 shows a vote and
		// then a check-in card.
		if ((type & 1) == 1) {
			setText(holder, note);
		}

		if ((type & 2) == 2) {
			setImage(holder, note);
		}

		if ((type & 4) == 4) {
			setVote(holder, note);
		}

		if ((type & 8) == 8) {
			setCheckIn(holder, note);
		}

		// A type of 16 or more shows the notice; with a low bit also set, for example 17, setText
		// runs first and setDefault then replaces its content text.
		if (type >= 16) {
			setDefault(holder, note);
		}
		ViewUtils.textViewSetText(holder.tv_comment_count, String.valueOf(note.getCommentCount()), "", true);
	}

	/**
	 * 设置At(行业及公司名称)
	 */
	private void setAt(ViewHolder holder, NoteBean note) {
		// Content text is written here as well, so it can be measured below; ll_content is shown
		// here whenever an industry or company object exists, even without the text bit.
		ViewUtils.textViewSetText(holder.tv_note_content, note.getContent(), "", false);
		AtIndustryBean industry = note.getAtIndustry();
		AtCompanyBean company = note.getAtCompany();
		// The at bar is hidden only when both objects are null; otherwise the bar gets 10dp of top
		// margin when there is no content text and none when there is.
		if (industry == null && company == null) {
			holder.ll_item_note_at.setVisibility(View.GONE);
		} else {
			holder.ll_content.setVisibility(View.VISIBLE);
			holder.ll_item_note_at.setVisibility(View.VISIBLE);
			LinearLayout.LayoutParams atParams = new LinearLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			if (TextUtils.isEmpty(note.getContent())) {
				atParams.topMargin = PxAndDipUtils.dip2px(activity, 10);
			} else {
				atParams.topMargin = PxAndDipUtils.dip2px(activity, 0);
			}
			holder.ll_item_note_at.setLayoutParams(atParams);
			holder.ll_item_note_at.setOrientation(LinearLayout.HORIZONTAL);
			holder.ll_item_note_at.setBackgroundResource(R.drawable.industry_tip_bg);
		}

		// The industry label appears only for a non-empty name, and the separator is appended
		// whenever a company object exists, even one with an empty name.
		if (industry != null && !TextUtils.isEmpty(industry.getName())) {
			holder.tv_at_industry.setVisibility(View.VISIBLE);
			holder.tv_at_industry.setCompoundDrawablesWithIntrinsicBounds(R.drawable.industry_icon_tip, 0, 0, 0);
			holder.tv_at_industry.setCompoundDrawablePadding(10);
			if (company != null) {
				ViewUtils.textViewSetText(holder.tv_at_industry, industry.getName() + " • ", "", false);
			} else {
				ViewUtils.textViewSetText(holder.tv_at_industry, industry.getName(), "", false);
			}
		} else {
			holder.tv_at_industry.setVisibility(View.GONE);
		}
		// When both names show, the company label drops its icon so it reads as the industry
		// label's continuation; alone, it takes the icon. The industry label's right padding, in
		// raw pixels, is 0 when the company follows and 15 when it ends the bar.
		if (company != null && !TextUtils.isEmpty(company.getName())) {
			holder.tv_at_industry.setPadding(10, 5, 0, 5);
			holder.tv_at_com.setVisibility(View.VISIBLE);
			if (industry != null && !TextUtils.isEmpty(industry.getName())) {
				ViewUtils.textViewSetText(holder.tv_at_com, company.getName(), "", false);
				holder.tv_at_com.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				holder.tv_at_com.setCompoundDrawablePadding(0);
			} else {
				holder.tv_at_com.setCompoundDrawablesWithIntrinsicBounds(R.drawable.industry_icon_tip, 0, 0, 0);
				holder.tv_at_com.setCompoundDrawablePadding(10);
				ViewUtils.textViewSetText(holder.tv_at_com, company.getName(), "", false);
			}
		} else {
			holder.tv_at_industry.setPadding(10, 5, 15, 5);
			holder.tv_at_com.setVisibility(View.GONE);
		}

		// Margins for ll_content depend on whether the text fits in one line: its measured width
		// is compared with the screen width minus 20dp, the same 10dp side margins set below.
		// Example: a 1080 px screen at density 3 gives 1020 px, so text measuring 900 px takes the
		// short branch.
		if (!TextUtils.isEmpty(note.getContent())) {
			int contentWidth = ViewUtils.getStringWidth(activity, note.getContent(), holder.tv_note_content);
			int tvWidth = App.screen_width - PxAndDipUtils.dip2px(activity, 20);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.MATCH_PARENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			params.leftMargin = params.rightMargin = PxAndDipUtils.dip2px(activity, 10);
			// Short text gets 10dp top margin and 30dp bottom, or 35dp with the at bar visible;
			// longer text gets no top margin and 17dp bottom, or 25dp with the bar.
			if (contentWidth < tvWidth) {
				// 内容布局下没有at
				if (holder.ll_item_note_at.getVisibility() == View.GONE) {
					params.topMargin = PxAndDipUtils.dip2px(activity, 10);
					params.bottomMargin = PxAndDipUtils.dip2px(activity, 30);
				} else {
					params.topMargin = PxAndDipUtils.dip2px(activity, 10);
					params.bottomMargin = PxAndDipUtils.dip2px(activity, 35);
				}
			} else {
				if (holder.ll_item_note_at.getVisibility() == View.GONE) {
					params.topMargin = PxAndDipUtils.dip2px(activity, 0);
					params.bottomMargin = PxAndDipUtils.dip2px(activity, 17);
				} else {
					params.topMargin = PxAndDipUtils.dip2px(activity, 0);
					params.bottomMargin = PxAndDipUtils.dip2px(activity, 25);
				}
			}
			holder.ll_content.setLayoutParams(params);
		}
	}

	/**
	 * 设置文本内容项
	 */
	private void setText(ViewHolder holder, NoteBean note) {
		// Showing ll_content here matters because setImage later checks it to decide margins and
		// the divider.
		holder.ll_content.setVisibility(View.VISIBLE);
		holder.rl_divider.setVisibility(View.VISIBLE);

		ViewUtils.textViewSetText(holder.tv_note_content, note.getContent(), "", false);
		// Each content setter except setVote sets the favour icon and count, and setVote replaces
		// them with the vote total, so the last setter to run for a note decides what this label
		// shows.
		if (note.isFavour()) {
			holder.tv_vote_or_favor_count
					.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.note_favor_icon_onclick, 0);
		} else {
			holder.tv_vote_or_favor_count
					.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.note_favor_icon_normal, 0);
		}
		ViewUtils.textViewSetText(holder.tv_vote_or_favor_count, String.valueOf(note.getFavourCount()), "", true);
	}

	/**
	 * 设置图片内容项
	 */
	private void setImage(ViewHolder holder, NoteBean note) {
		// Stops at the first affix of type 2; with a null or empty list affix stays null and the
		// picture frame is hidden.
		List<AffixBean> affixList = note.getAffixList();
		AffixBean affix = null;
		if (affixList != null && affixList.size() > 0) {
			affix = null;
			for (int i = 0; i < affixList.size(); i++) {
				affix = affixList.get(i);
				if (affix != null && affix.getAffixType()
						== 2) {
					break;
				}
			}
		}
		if (affix == null) {
			holder.fl_note_pic.setVisibility(View.GONE);
			return;
		}

		// 文字内容项存在
		if (holder.ll_content.getVisibility() == View.VISIBLE) {
			// Margins for the content block above the picture come from the visibility of its
			// first two children: 22dp bottom when both show, 16dp when only the first does, 19dp
			// otherwise.
			holder.rl_divider.setVisibility(View.VISIBLE);
			LinearLayout.LayoutParams ll_params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			ll_params.leftMargin = ll_params.rightMargin = PxAndDipUtils.dip2px(activity, 10);

			if (holder.ll_content.getChildAt(0).getVisibility() == View.VISIBLE) {
				if (holder.ll_content.getChildAt(1).getVisibility() == View.VISIBLE) {
					ll_params.bottomMargin = PxAndDipUtils.dip2px(activity, 22);
				} else {
					ll_params.bottomMargin = PxAndDipUtils.dip2px(activity, 16);
				}
			} else {
				if (holder.ll_content.getChildAt(1).getVisibility() == View.VISIBLE) {
					ll_params.bottomMargin = PxAndDipUtils.dip2px(activity, 19);
				} else {
					ll_params.bottomMargin = PxAndDipUtils.dip2px(activity, 19);
				}
			}
			// The 4dp top margin replaces whatever top margin setAt gave ll_content for this row.
			ll_params.topMargin = PxAndDipUtils.dip2px(activity, 4);
			holder.ll_content.setLayoutParams(ll_params);
		} else {
			holder.rl_divider.setVisibility(View.GONE);
		}

		holder.fl_note_pic.setVisibility(View.VISIBLE);
		LinearLayout.LayoutParams params;
		FrameLayout.LayoutParams imgParams;
		// The height keeps the tiny image's aspect ratio at full screen width. Example: a 300 by
		// 200 tiny image on a 1080 px screen gives 200 / 300 × 1080 = 720 px. Without a tiny URL,
		// a square placeholder of screen width is shown.
		if (!TextUtils.isEmpty(affix.getTinyUrl())) {
			int height = (int) (((float) affix.getTinyHeight() / (float) affix.getTinyWidth()) * App.screen_width);
			params = new LinearLayout.LayoutParams(App.screen_width, height);
			imgParams = new FrameLayout.LayoutParams(App.screen_width, height);
			// Cancels any load still pending for this recycled ImageView before starting a new
			// one, so an image requested for the row's previous note cannot land here.
			App.IMAGELOADER.cancelDisplayTask(holder.iv_pic);
			App.IMAGELOADER.displayImage(affix.getTinyUrl(), holder.iv_pic, ViewUtils.setThumbnailOptions());
		} else {
			int height = App.screen_width;
			params = new LinearLayout.LayoutParams(height, height);
			imgParams = new FrameLayout.LayoutParams(height, height);
			holder.iv_pic.setImageResource(R.drawable.loading_bg);
		}
		// The negative margin pulls the picture frame 5dp up into the space above it.
		params.topMargin = -PxAndDipUtils.dip2px(activity, 5);
		holder.fl_note_pic.setLayoutParams(params);
		holder.iv_pic.setLayoutParams(imgParams);
		holder.iv_pic.setScaleType(ImageView.ScaleType.FIT_XY);

		if (note.isFavour()) {
			holder.tv_vote_or_favor_count
					.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.note_favor_icon_onclick, 0);
		} else {
			holder.tv_vote_or_favor_count
					.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.note_favor_icon_normal, 0);
		}
		ViewUtils.textViewSetText(holder.tv_vote_or_favor_count, String.valueOf(note.getFavourCount()), "", true);
		// The listener carries the chosen affix so a tap can pass it on to ThumbnailAct.
		holder.iv_pic.setOnClickListener(new MyOnClickListener(holder, note, affix));
	}

	/**
	 * 设置投票内容项
	 */
	private void setVote(ViewHolder holder, NoteBean note) {
		// The divider is hidden up front and shown again only when no vote affix is found.
		holder.rl_divider.setVisibility(View.GONE);

		// Stops at the first affix of type 4; with a null or empty list the vote block is hidden.
		List<AffixBean> affixList = note.getAffixList();
		AffixBean affix = null;
		if (affixList != null && affixList.size() > 0) {
			affix = null;
			for (int i = 0; i < affixList.size(); i++) {
				affix = affixList.get(i);
				if (affix != null && affix.getAffixType()
						== 4) {
					break;
				}
			}
		}
		if (affix == null) {
			holder.rl_divider.setVisibility(View.VISIBLE);
			holder.ll_vote.setVisibility(View.GONE);
			return;
		}
		// For votes the shared counter shows the total vote count from the affix with a vote icon
		// instead of favours.
		holder.tv_vote_or_favor_count
				.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.vote_count_icon, 0);
		ViewUtils.textViewSetText(holder.tv_vote_or_favor_count, String.valueOf(affix.getCount()), "", true);
		List<VoteBean> voteList = affix.getVoteOptionList();
		if (voteList != null) {
			// At most four options are shown because the holder has four slots; the switch then
			// shows exactly the first N of them. Example: six options show four.
			if (voteList.size() > 4) {
				voteList = voteList.subList(0, 4);
			}
			int voteOptions = voteList.size();
			switch (voteOptions) {
				case 0:
					holder.ll_vote.setVisibility(View.GONE);
					break;
				case 1:
					holder.ll_vote.setVisibility(View.VISIBLE);
					holder.fl_votes[0].setVisibility(View.VISIBLE);
					holder.fl_votes[1].setVisibility(View.GONE);
					holder.fl_votes[2].setVisibility(View.GONE);
					holder.fl_votes[3].setVisibility(View.GONE);
					break;
				case 2:
					holder.ll_vote.setVisibility(View.VISIBLE);
					holder.fl_votes[0].setVisibility(View.VISIBLE);
					holder.fl_votes[1].setVisibility(View.VISIBLE);
					holder.fl_votes[2].setVisibility(View.GONE);
					holder.fl_votes[3].setVisibility(View.GONE);
					break;
				case 3:
					holder.ll_vote.setVisibility(View.VISIBLE);
					holder.fl_votes[0].setVisibility(View.VISIBLE);
					holder.fl_votes[1].setVisibility(View.VISIBLE);
					holder.fl_votes[2].setVisibility(View.VISIBLE);
					holder.fl_votes[3].setVisibility(View.GONE);
					break;
				case 4:
					holder.ll_vote.setVisibility(View.VISIBLE);
					holder.fl_votes[0].setVisibility(View.VISIBLE);
					holder.fl_votes[1].setVisibility(View.VISIBLE);
					holder.fl_votes[2].setVisibility(View.VISIBLE);
					holder.fl_votes[3].setVisibility(View.VISIBLE);
					break;
			}

			// 没有投票
			if (affix.getVoteOptionId() == 0) {
				// Bars are hidden at zero width, percent rows are hidden and option text uses the
				// not-voted color.
				for (int i = 0; i < voteOptions; i++) {
					VoteBean vote = voteList.get(i);
					holder.fl_vote_bgs[i].setVisibility(View.INVISIBLE);
					FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(0, FrameLayout.LayoutParams.MATCH_PARENT);
					holder.fl_vote_bgs[i].setLayoutParams(lp);
					holder.tv_vote_contents[i].setTextColor(activity.getResources().getColor(R.color.has_not_vote));
					holder.tv_vote_contents[i].setText(vote.getVoteContent());
					holder.ll_percents[i].setVisibility(View.GONE);
				}

				// setOnClickListener also makes each slot clickable again, undoing
				// setClickable(false) left by a voted note that this row showed before.
				for (int i = 0; i < holder.fl_votes.length; i++) {
					holder.fl_votes[i].setOnClickListener(new MyOnClickListener(holder, note, affix));
				}
			}
			// 已经投票
			else {
				// Each bar is screen width × share and the label is the truncated percentage.
				// Example: 3 of 12 votes gives 0.25, a 270 px bar on a 1080 px screen and a label
				// of 25. clearAnimation stops an animation startVoting may have left on this
				// recycled bar.
				for (int i = 0; i < voteOptions; i++) {
					VoteBean vote = voteList.get(i);
					ViewUtils.textViewSetText(holder.tv_vote_contents[i], vote.getVoteContent(), "", true);
					float ratio = (float) vote.getVoteCount() / (float) affix.getCount();
					holder.fl_vote_bgs[i].setVisibility(View.VISIBLE);
					holder.fl_vote_bgs[i].clearAnimation();
					FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int) (App.screen_width * ratio), FrameLayout.LayoutParams.MATCH_PARENT);
					lp.leftMargin = 0;
					holder.fl_vote_bgs[i].setLayoutParams(lp);
					holder.ll_percents[i].setVisibility(View.VISIBLE);
					holder.tv_vote_contents[i].setTextColor(activity.getResources().getColor(R.color.has_vote));
					holder.tv_percents[i].setTextColor(activity.getResources().getColor(R.color.has_vote));
					// Only the option whose id equals the stored choice gets the voted icon.
					if (vote.getOptionId() == affix.getVoteOptionId()) {
						holder.tv_percents[i].setCompoundDrawablesWithIntrinsicBounds(R.drawable.has_vote_icon, 0, 0, 0);
					} else {
						holder.tv_percents[i].setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
					}
					ViewUtils.textViewSetText(holder.tv_percents[i], String.valueOf((int) (ratio * 100)), "", true);
				}
				// Slots are made unclickable so a second vote cannot be cast on this row.
				for (int i = 0; i < holder.fl_votes.length; i++) {
					holder.fl_votes[i].setClickable(false);
				}
			}
		} else {
			holder.ll_vote.setVisibility(View.GONE);
		}
	}

	/**
	 * 设置签到内容项
	 */
	private void setCheckIn(ViewHolder holder, NoteBean note) {
		// The check-in card replaces the text block, so ll_content is hidden even if setAt or
		// setText showed it.
		holder.ll_content.setVisibility(View.GONE);
		holder.ll_checkin.setVisibility(View.VISIBLE);
		holder.rl_divider.setVisibility(View.VISIBLE);
		// Chooses between chart and calendar from the state left on this recycled row; the block
		// near the end then shows the chart and hides the calendar in either case when a check-in
		// affix exists.
		if (holder.line_chart.getVisibility() == View.VISIBLE) {
			holder.ll_calendar.setVisibility(View.GONE);
			holder.iv_switch.setImageResource(R.drawable.iv_checkin_green);
		} else {
			holder.ll_calendar.setVisibility(View.VISIBLE);
			holder.iv_switch.setImageResource(R.drawable.iv_calendar_green);
		}
		if (note.isFavour()) {
			holder.tv_vote_or_favor_count
					.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.note_favor_icon_onclick, 0);
		} else {
			holder.tv_vote_or_favor_count
					.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.note_favor_icon_normal, 0);
		}

		ViewUtils.textViewSetText(holder.tv_vote_or_favor_count, String.valueOf(note.getFavourCount()), "", true);

		// The post id seeds the line style through setLineAttrs and picks the card's color theme
		// below.
		long postId = note.getPostId();
		List<AffixBean> affixList = note.getAffixList();
		AffixBean affix = null;
		// Stops at the first affix of type 8; with a null or empty list the check-in section is
		// hidden.
		if (affixList != null && affixList.size() > 0) {
			affix = null;
			for (int i = 0; i < affixList.size(); i++) {
				affix = affixList.get(i);
				if (affix != null && affix.getAffixType()
						== 8) {
					break;
				}
			}
		}

		if (affix != null) {
			// 包装
			String cardCount;
			// Counts are capped for display: 1500 check-ins show as 999+, and 120 days show as 99.
			if (affix.getCardCount() >= 1000) {
				cardCount = String.valueOf("999+");
			} else {
				cardCount = String.valueOf(affix.getCardCount());
			}
			String cardDays;
			if (affix.getCardDays() >= 100) {
				cardDays = String.valueOf("99");
			} else {
				cardDays = String.valueOf(affix.getCardDays());
			}

			ViewUtils.textViewSetText(holder.tv_checkin_title, affix.getCardName(), "", false);
			// Html.fromHtml renders the labels small and the two numbers large, with non-breaking
			// spaces keeping the gaps.
			holder.tv_checkin_desc.setText(Html.fromHtml("<small>打卡&nbsp;&nbsp;</small><big>" + cardCount + "</big>"
					+ "<small>次&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;</small>" + "<small>累计&nbsp;&nbsp;</small>"
					+ "<big>" + cardDays + "</big><small>天</small>"));

			// The chart view belongs to a recycled row, so it is cleared and reconfigured before
			// this note's points are added.
			holder.line_chart.reset();
			holder.line_chart.dismissAllTooltips();
			holder.line_chart.setYAxis(false);
			holder.line_chart.setXAxis(false);
			holder.line_chart.setLabelColor(Color.argb(178, 255, 255, 255));

			String[] xLabels;
			long[] yLabels;
			List<CardDetailBean> cardDetailList = affix.getCardDetailList();
			if (cardDetailList != null && !cardDetailList.isEmpty()) {
				// Sorts the note's own list in place by CardDetailBean's natural ordering.
				Collections.sort(cardDetailList);
				int points = cardDetailList.size();
				// Fewer than seven records get an extra leading point: index 0 is labelled 0 and
				// reuses the first record, then records follow as 1..n. With seven or more, labels
				// count back from the total; example: total 20 with 9 records gives labels 12 to
				// 20.
				if (points < 7) {
					xLabels = new String[points + 1];
					yLabels = new long[points + 1];
				} else {
					xLabels = new String[points];
					yLabels = new long[points];
				}
				CardDetailBean detailBean;
				for (int i = 0; i < xLabels.length; i++) {
					if (cardDetailList.size() < 7) {
						if (i == 0) {
							detailBean = cardDetailList.get(0);
							xLabels[i] = "0";
							// Taking the remainder modulo 86,400,000 ms, one day, leaves only the
							// time-of-day part of the stamp, so points compare times of day across
							// different dates.
							yLabels[i] = detailBean.getCreateTimeLong() % (1000 * 60 * 60 * 24);
						} else {
							detailBean = cardDetailList.get(i - 1);
							xLabels[i] = String.valueOf(i);
							yLabels[i] = detailBean.getCreateTimeLong() % (1000 * 60 * 60 * 24);
						}
					} else {
						detailBean = cardDetailList.get(i);
						xLabels[i] = String.valueOf(affix.getCardCount() - (points - 1 - i));
						yLabels[i] = detailBean.getCreateTimeLong() % (1000 * 60 * 60 * 24);
					}

				}

				// Axis bounds start from the earliest and latest times of day and are passed
				// through getCeilTime before use in both the axis and the tooltip position.
				long min = StringUtil.getMin(yLabels);
				long max = StringUtil.getMax(yLabels);
				min = StringUtil.getCeilTime(min, false);
				max = StringUtil.getCeilTime(max, true);
				// The padded first point gets a y value 238 ms above the lower bound instead of
				// the first record's time.
				if (cardDetailList.size() < 7) {
					yLabels[0] = 238L + min;
				}

				holder.line_chart.setVerticalGrid(ViewUtils.setLineChartPaint(), xLabels.length);
				// The step is half the range; the long division happens before Math.ceil is
				// applied.
				holder.line_chart.setAxisBorderValues(min, max, (long) Math.ceil((max - min) / 2));
				LineSet lineSet = ViewUtils.setLineAttrs(activity, postId);
				lineSet.addPoints(xLabels, yLabels);
				if (lineSet != null) {
					holder.line_chart.addData(lineSet);
				}

				// The tooltip shows the last point's time and is placed with fixed dip offsets.
				// Example: 7 points with the last at max gives left 70 + 39.4 × 6 = 306.4 and top
				// 138 − 150 = −12, which is clamped to −3.
				TextView tipLayout = (TextView) LayoutInflater.from(activity).inflate(R.layout.layout_tooltip, null);
				tipLayout.setText(StringUtil.formatTimeY(yLabels[xLabels.length - 1], false));
				float left = 70.0f + 39.4f * (yLabels.length - 1);
				float top = 138.0f - 150.0f / (max - min) * (yLabels[yLabels.length - 1] - min);
				if (top < 0) {
					top = -3;
				}
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
						PxAndDipUtils.dip2px(activity, 50), PxAndDipUtils.dip2px(activity, 30));
				layoutParams.leftMargin = PxAndDipUtils.dip2px(activity, left);
				layoutParams.topMargin = PxAndDipUtils.dip2px(activity, top);
				tipLayout.setLayoutParams(layoutParams);
				holder.line_chart.showTooltip(tipLayout);

				holder.line_chart.show();
			}

			// Today's day of month is used to mark the matching calendar cell; getCalendar
			// supplies the day numbers to display in order.
			Calendar cal = Calendar.getInstance();

			int today = cal.get(Calendar.DAY_OF_MONTH);
			List<Integer> dates = ViewUtils.getCalendar(cal);
			// Grid rows sit at even child indexes, and each cell holds background, text and tip
			// views at positions 0, 1 and 2; counter flattens them into the holder's arrays across
			// rows.
			int size = holder.ll_calendar_grid.getChildCount();
			for (int i = 0, counter = 0; i < size; i++) {
				if (i % 2 == 0) {
					LinearLayout row = (LinearLayout) holder.ll_calendar_grid.getChildAt(i);
					int rows = row.getChildCount();
					for (int j = 0; j < rows; j++, counter++) {
						FrameLayout fl = (FrameLayout) row.getChildAt(j);
						ImageView bg = (ImageView) fl.getChildAt(0);
						TextView tv = (TextView) fl.getChildAt(1);
						ImageView tip = (ImageView) fl.getChildAt(2);
						holder.tvs[counter] = tv;
						holder.iv_bgs[counter] = bg;
						holder.iv_tips[counter] = tip;
					}
				}
			}

			// 设置日期
			List<CardDateBean> cards = affix.getCardDateList();
			// Every day gets its number: today with a visible tip at full white, other days at
			// alpha 128. A day whose list has more entries than the 28 holder slots would overrun
			// them.
			for (int i = 0; i < dates.size(); i++) {
				holder.tvs[i].setText(String.valueOf(dates.get(i)));
				if (dates.get(i) == today) {
					holder.iv_tips[i].setVisibility(View.VISIBLE);
					holder.tvs[i].setTextColor(Color.argb(255, 255, 255, 255));
				} else {
					holder.iv_tips[i].setVisibility(View.INVISIBLE);
					holder.tvs[i].setTextColor(Color.argb(128, 255, 255, 255));
				}
				holder.iv_bgs[i].setVisibility(View.INVISIBLE);
				// Without a date list only numbering and the today marker are applied.
				if (cards == null) {
					continue;
				}
				// A record marks a day when its string has eight characters and the part from
				// index 6 parses to that day; example: a string ending in 15 lights the cell
				// showing 15.
				for (CardDateBean bean : cards) {
					String day = bean.getCreateTimeStr();
					if (day.length() == 8 && (Integer.valueOf(day.substring(6, day.length()))) == dates.get(i)) {
						holder.iv_bgs[i].setVisibility(View.VISIBLE);
						holder.tvs[i].setTextColor(Color.argb(255, 255, 255, 255));
					}
				}
			}

			if (holder.ll_calendar.getVisibility() == View.VISIBLE) {
				holder.ll_calendar.setVisibility(View.GONE);
				holder.line_chart.setVisibility(View.VISIBLE);
			}

			// The theme follows postId % 3: 0 orange, 1 green, otherwise blue, which includes
			// negative ids whose Java remainder is negative. The switch icon is reset to the
			// matching calendar icon.
			if (postId % 3 == 0) {
				holder.ll_checkin.setBackgroundResource(R.drawable.checkin_bg_orange);
				holder.checkin_divider.setBackgroundColor(activity.getResources().getColor(R.color.divider_checkin_orange));
				holder.iv_switch.setImageResource(R.drawable.iv_calendar_orange);
			} else if (postId % 3 == 1) {
				holder.ll_checkin.setBackgroundResource(R.drawable.checkin_bg_green);
				holder.checkin_divider.setBackgroundColor(activity.getResources().getColor(R.color.divider_checkin_green));
				holder.iv_switch.setImageResource(R.drawable.iv_calendar_green);
			} else {
				holder.ll_checkin.setBackgroundResource(R.drawable.checkin_bg_blue);
				holder.checkin_divider.setBackgroundColor(activity.getResources().getColor(R.color.divider_checkin_blue));
				holder.iv_switch.setImageResource(R.drawable.iv_calendar_blue);
			}
		} else {
			holder.ll_checkin.setVisibility(View.GONE);
		}
	}

	/**
	 * 老版本或不支持内容项设置
	 */
	private void setDefault(ViewHolder holder, NoteBean note) {
		// Used for types of 16 and above; it shows a fixed upgrade notice instead of the note text
		// and hides the at bar.
		holder.ll_content.setVisibility(View.VISIBLE);
		holder.rl_divider.setVisibility(View.VISIBLE);
		holder.ll_item_note_at.setVisibility(View.GONE);

		ViewUtils.textViewSetText(holder.tv_note_content, "您的版本不支持此功能，请升级", "", false);
		if (note.isFavour()) {
			holder.tv_vote_or_favor_count
					.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.note_favor_icon_onclick, 0);
		} else {
			holder.tv_vote_or_favor_count
					.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.note_favor_icon_normal, 0);
		}
		ViewUtils.textViewSetText(holder.tv_vote_or_favor_count, String.valueOf(note.getFavourCount()), "", true);
	}

	/**
	 * 启动投票
	 */
	private void startVoting(ViewHolder holder, int index, AffixBean affix) {
		// Shows the voted state at once without waiting for the server. The chosen option counts
		// as (votes + 1) / (total + 1) and the others as votes / (total + 1); the chosen
		// VoteBean's count is also incremented. Example: counts 3 and 6 with total 9, tapping the
		// first, gives 40% and 60%.
		for (int i = 0; i < holder.ll_percents.length; i++) {
			holder.fl_vote_bgs[i].setVisibility(View.VISIBLE);
			holder.ll_percents[i].setVisibility(View.VISIBLE);
		}
		List<VoteBean> voteList = affix.getVoteOptionList();
		if (voteList != null && voteList.size() > 4) {
			voteList = voteList.subList(0, 4);
		}
		// The affix total is not incremented here, so callers must call this before increasing the
		// count, or the denominator gets two extra votes.
		int voteOptions = voteList.size();
		float ratio;
		for (int i = 0; i < voteOptions; i++) {
			VoteBean vote = voteList.get(i);
			if (index == i) {
				ratio = (float) (vote.getVoteCount() + 1) / (float) (affix.getCount() + 1);
				vote.setVoteCount(vote.getVoteCount() + 1);
				holder.tv_percents[i].setCompoundDrawablesWithIntrinsicBounds(R.drawable.has_vote_icon, 0, 0, 0);
			} else {
				ratio = (float) vote.getVoteCount() / (float) (affix.getCount() + 1);
				holder.tv_percents[i].setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int) (App.screen_width * ratio), FrameLayout.LayoutParams.MATCH_PARENT);
			// Each bar starts its own width to the left, and setTransAnim is given 0 and that
			// width; setRisingAnim animates the percent label up to the truncated value.
			lp.leftMargin = - (int) (App.screen_width * ratio);
			holder.fl_vote_bgs[i].setLayoutParams(lp);
			ViewUtils.setTransAnim(holder.fl_vote_bgs[i], 0,(int) (App.screen_width * ratio));
			ViewUtils.setRisingAnim(holder.tv_percents[i], (int) (ratio * 100));
			holder.tv_vote_contents[i].setTextColor(activity.getResources().getColor(R.color.has_vote));
			holder.tv_percents[i].setTextColor(activity.getResources().getColor(R.color.has_vote));
		}
	}

	/**
	 * Runs only for freshly inflated rows; array indexes 0 to 3 match the ids ending in 1 to 4.
	 */
	private void initViews(ViewHolder holder, View convertView) {
		holder.tv_topic_name = (TextView) convertView.findViewById(R.id.tv_topic_name);
		holder.ll_content = (LinearLayout) convertView.findViewById(R.id.ll_content);
		holder.tv_note_content = (TextView) convertView.findViewById(R.id.tv_note_content);
		holder.tv_pub_time = (TextView) convertView.findViewById(R.id.tv_pub_time);
		holder.tv_at_industry = (TextView) convertView.findViewById(R.id.tv_at_industry);
		holder.ll_item_note_at = (LinearLayout) convertView
				.findViewById(R.id.ll_item_note_at);
		holder.tv_at_com = (TextView) convertView.findViewById(R.id.tv_at_com);
		holder.ll_vote = (LinearLayout) convertView.findViewById(R.id.ll_vote);
		holder.fl_vote_bgs[0] = (FrameLayout) convertView.findViewById(R.id.fl_vote_bg_1);
		holder.fl_vote_bgs[1] = (FrameLayout) convertView.findViewById(R.id.fl_vote_bg_2);
		holder.fl_vote_bgs[2] = (FrameLayout) convertView.findViewById(R.id.fl_vote_bg_3);
		holder.fl_vote_bgs[3] = (FrameLayout) convertView.findViewById(R.id.fl_vote_bg_4);
		holder.fl_votes[0] = (FrameLayout) convertView.findViewById(R.id.fl_vote_1);
		holder.fl_votes[1] = (FrameLayout) convertView.findViewById(R.id.fl_vote_2);
		holder.fl_votes[2] = (FrameLayout) convertView.findViewById(R.id.fl_vote_3);
		holder.fl_votes[3] = (FrameLayout) convertView.findViewById(R.id.fl_vote_4);
		holder.ll_percents[0] = (LinearLayout) convertView.findViewById(R.id.ll_percent_1);
		holder.ll_percents[1] = (LinearLayout) convertView.findViewById(R.id.ll_percent_2);
		holder.ll_percents[2] = (LinearLayout) convertView.findViewById(R.id.ll_percent_3);
		holder.ll_percents[3] = (LinearLayout) convertView.findViewById(R.id.ll_percent_4);
		holder.tv_percents[0] = (RiseNumTextView) convertView.findViewById(R.id.tv_percent_1);
		holder.tv_percents[1] = (RiseNumTextView) convertView.findViewById(R.id.tv_percent_2);
		holder.tv_percents[2] = (RiseNumTextView) convertView.findViewById(R.id.tv_percent_3);
		holder.tv_percents[3] = (RiseNumTextView) convertView.findViewById(R.id.tv_percent_4);
		holder.tv_vote_contents[0] = (TextView) convertView.findViewById(R.id.tv_vote_content_1);
		holder.tv_vote_contents[1] = (TextView) convertView.findViewById(R.id.tv_vote_content_2);
		holder.tv_vote_contents[2] = (TextView) convertView.findViewById(R.id.tv_vote_content_3);
		holder.tv_vote_contents[3] = (TextView) convertView.findViewById(R.id.tv_vote_content_4);
		holder.fl_note_pic = (FrameLayout) convertView.findViewById(R.id.fl_note_pic);
		holder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
		holder.ll_checkin = (LinearLayout) convertView.findViewById(R.id.ll_checkin);
		holder.tv_checkin_title = (TextView) convertView.findViewById(R.id.tv_checkin_title);
		holder.tv_checkin_desc = (TextView) convertView.findViewById(R.id.tv_checkin_desc);
		holder.iv_switch = (ImageView) convertView.findViewById(R.id.iv_switch);
		holder.line_chart = (LineChartView) convertView.findViewById(R.id.line_chart);
		holder.checkin_divider = convertView.findViewById(R.id.checkin_divider);
		holder.ll_calendar = (LinearLayout) convertView.findViewById(R.id.ll_calendar);
		holder.ll_calendar_grid = (LinearLayout) convertView.findViewById(R.id.ll_calendar_grid);
		holder.rl_appendix = (RelativeLayout) convertView.findViewById(R.id.rl_appendix);
		holder.rl_divider = (RelativeLayout) convertView.findViewById(R.id.rl_divider);
		holder.tv_user_info = (TextView) convertView.findViewById(R.id.tv_user_info);
		holder.tv_comment_count = (TextView) convertView.findViewById(R.id.tv_comment_count);
		holder.tv_vote_or_favor_count = (TextView) convertView.findViewById(R.id.tv_vote_or_favor_count);
	}

	/**
	 * 重置所有内容布局状态
	 */
	private void resetAllViews(ViewHolder holder) {
		// Only the five content sections are hidden; the at bar and its labels are set each time
		// by setAt.
		holder.ll_content.setVisibility(View.GONE);
		holder.ll_vote.setVisibility(View.GONE);
		holder.ll_checkin.setVisibility(View.GONE);
		holder.rl_divider.setVisibility(View.GONE);
		holder.fl_note_pic.setVisibility(View.GONE);
	}

	final class ViewHolder {
		public TextView tv_topic_name;
		public LinearLayout ll_content;
		public TextView tv_note_content;
		public TextView tv_pub_time;
		public LinearLayout ll_item_note_at;
		public TextView tv_at_industry;
		public TextView tv_at_com;
		public LinearLayout ll_vote;
		/**
		 * Four slots per array match the four-option cap in setVote and startVoting.
		 */
		public FrameLayout[] fl_votes = new FrameLayout[4];
		public FrameLayout[] fl_vote_bgs = new FrameLayout[4];
		public TextView[] tv_vote_contents = new TextView[4];
		public LinearLayout[] ll_percents = new LinearLayout[4];
		public RiseNumTextView[] tv_percents = new RiseNumTextView[4];
		public FrameLayout fl_note_pic;
		public ImageView iv_pic;
		public LinearLayout ll_checkin;
		public TextView tv_checkin_title;
		public TextView tv_checkin_desc;
		public ImageView iv_switch;
		public LineChartView line_chart;
		public View checkin_divider;
		public LinearLayout ll_calendar;
		public LinearLayout ll_calendar_grid;
		public RelativeLayout rl_appendix;
		public RelativeLayout rl_divider;
		public TextView tv_user_info;
		public TextView tv_comment_count;
		public TextView tv_vote_or_favor_count;
		public Calendar cal = Calendar.getInstance();
		/**
		 * Filled on every check-in bind from the calendar grid and indexed by position in the day
		 * list, not by day number.
		 */
		public TextView[] tvs = new TextView[28];
		public ImageView[] iv_bgs = new ImageView[28];
		public ImageView[] iv_tips = new ImageView[28];
	}

	/**
	 * One instance is created per view per bind; affix is null except for the picture and vote
	 * slots, and onClick dispatches on the tapped view's id.
	 */
	public class MyOnClickListener implements View.OnClickListener {

		private ViewHolder holder;
		private NoteBean note;
		private AffixBean affix;

		public MyOnClickListener(ViewHolder holder, NoteBean note, AffixBean affix) {
			this.holder = holder;
			this.note = note;
			this.affix = affix;
		}

		@Override
		public void onClick(View v) {
			int type = note.getType();
			switch (v.getId()) {
				// Toggles between chart and calendar. Showing the calendar sets a check-in icon
				// chosen by postId % 3; returning to the chart restores the same calendar icons
				// setCheckIn uses.
				case R.id.iv_switch:
					if (holder.line_chart.getVisibility() == View.VISIBLE) {
						holder.line_chart.setVisibility(View.GONE);
						holder.ll_calendar.setVisibility(View.VISIBLE);
						if ((note.getPostId() % 3) == 0) {
							holder.iv_switch.setImageResource(R.drawable.iv_checkin_red);
						} else if ((note.getPostId() % 3) == 1) {
							holder.iv_switch.setImageResource(R.drawable.iv_checkin_green);
						} else {
							holder.iv_switch.setImageResource(R.drawable.iv_checkin_blue);
						}
					} else {
						holder.line_chart.setVisibility(View.VISIBLE);
						holder.ll_calendar.setVisibility(View.GONE);
						if ((note.getPostId() % 3) == 0) {
							holder.iv_switch.setImageResource(R.drawable.iv_calendar_orange);
						} else if ((note.getPostId() % 3) == 1) {
							holder.iv_switch.setImageResource(R.drawable.iv_calendar_green);
						} else {
							holder.iv_switch.setImageResource(R.drawable.iv_calendar_blue);
						}
					}
					break;
				// Opens the detail screen with request code 20, but only for types below 16, so
				// notice rows ignore the tap.
				case R.id.rl_appendix:
					if (type < 16) {
						Intent intent = new Intent(App.getContext(), NoteDetailAct.class);
						intent.putExtra("postId", note.getPostId());
						activity.startActivityForResult(intent, 20);
					}
					break;
				// Favour toggling applies only without the vote bit and with a listener. The shown
				// number is read back from the label, so that label must hold a plain integer.
				// Example: label 5 while not favoured becomes 6 and the listener gets true.
				case R.id.tv_vote_or_favor_count:
					// 点赞
					if (((type & 4) != 4) && listener != null) {
						// check&unfavour
						int count = Integer.parseInt(holder.tv_vote_or_favor_count.getText().toString().trim());
						boolean setTarget = false;
						if (note.isFavour()) {
							note.setFavourCount(note.getFavourCount() - 1);
							note.setFavour(false);
							holder.tv_vote_or_favor_count
									.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.note_favor_icon_normal, 0);
							ViewUtils.textViewSetText(holder.tv_vote_or_favor_count, String.valueOf(count - 1), "", true);
						} else {
							setTarget = true;
							note.setFavour(true);
							note.setFavourCount(note.getFavourCount() + 1);
							holder.tv_vote_or_favor_count
									.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.note_favor_icon_onclick, 0);
							ViewUtils.textViewSetText(holder.tv_vote_or_favor_count, String.valueOf(count + 1), "", true);
						}
						listener.favorOrUnfavor(note, setTarget);
					}
					break;
				// Opens the image viewer with the picture affix captured when the row was bound
				// and a viewer type of 0.
				case R.id.iv_pic:
					Intent intent = new Intent(App.getContext(), ThumbnailAct.class);
					intent.putExtra("WD_KEY_THUMBNAIL_ENTITY", affix);
					intent.putExtra("WD_KEY_THUMBNAIL_TYPE", 0);
					activity.startActivity(intent);
					break;
				// A missing industry is replaced by an empty bean, so the screen still opens with
				// that bean's code; the comprehend type is 0 for industry and 1 for company.
				case R.id.tv_at_industry:
					AtIndustryBean industry = note.getAtIndustry();
					if (industry == null) {
						industry = new AtIndustryBean();
					}
					intent = new Intent(App.getContext(), ComprehendAct.class);
					intent.putExtra("WD_KEY_COMPREHEND_TYPE", 0);
					intent.putExtra("industryId", industry.getCode());
					activity.startActivity(intent);
					break;
				case R.id.tv_at_com:
					AtCompanyBean company = note.getAtCompany();
					if (company == null) {
						company = new AtCompanyBean();
					}
					intent = new Intent(App.getContext(), ComprehendAct.class);
					intent.putExtra("WD_KEY_COMPREHEND_TYPE", 1);
					intent.putExtra("companyId", company.getCode());
					activity.startActivity(intent);
					break;
				// Votes only if no choice is stored, a listener exists and the vote bit is set.
				// startVoting runs before the total is increased so its +1 counts this vote once;
				// storing the option id and new total makes the next bind take the voted branch.
				// Example: total 9 shows 10.
				case R.id.fl_vote_1:
					if ((affix.getVoteOptionId() == 0) && listener != null && ((type & 4) == 4)) {
						startVoting(holder, 0, affix);
						long postId = note.getPostId();
						long optionId = 0;
						if ((affix != null) && (affix.getVoteOptionList() != null)) {
							VoteBean vote = affix.getVoteOptionList().get(0);
							if (vote != null) {
								optionId = vote.getOptionId();
							}
							listener.vote(postId, optionId);
							affix.setVoteOptionId(optionId);
							affix.setCount(affix.getCount() + 1);
						}
						holder.tv_vote_or_favor_count.setText(String.valueOf(affix.getCount()));
						for (int i = 0; i < holder.fl_votes.length; i++) {
							holder.fl_votes[i].setClickable(false);
						}
					}
					break;
				// Same steps as the first slot, for option index 1.
				case R.id.fl_vote_2:
					if ((affix.getVoteOptionId() == 0) && listener != null && ((type & 4) == 4)) {
						startVoting(holder, 1, affix);
						long postId = note.getPostId();
						long optionId = 0;
						if ((affix != null) && (affix.getVoteOptionList() != null)) {
							VoteBean vote = affix.getVoteOptionList().get(1);
							if (vote != null) {
								optionId = vote.getOptionId();
							}
							listener.vote(postId, optionId);
							affix.setVoteOptionId(optionId);
							affix.setCount(affix.getCount() + 1);
						}
						holder.tv_vote_or_favor_count.setText(String.valueOf(affix.getCount()));
						for (int i = 0; i < holder.fl_votes.length; i++) {
							holder.fl_votes[i].setClickable(false);
						}
					}
					break;
				// Same steps as the first slot, for option index 2.
				case R.id.fl_vote_3:
					if ((affix.getVoteOptionId() == 0) && listener != null && ((type & 4) == 4)) {
						startVoting(holder, 2, affix);
						long postId = note.getPostId();
						long optionId = 0;
						if ((affix != null) && (affix.getVoteOptionList() != null)) {
							VoteBean vote = affix.getVoteOptionList().get(2);
							if (vote != null) {
								optionId = vote.getOptionId();
							}
							listener.vote(postId, optionId);
							affix.setVoteOptionId(optionId);
							affix.setCount(affix.getCount() + 1);
						}
						holder.tv_vote_or_favor_count.setText(String.valueOf(affix.getCount()));
						for (int i = 0; i < holder.fl_votes.length; i++) {
							holder.fl_votes[i].setClickable(false);
						}
					}
					break;
				// Same steps as the first slot, for option index 3.
				case R.id.fl_vote_4:
					if ((affix.getVoteOptionId() == 0) && listener != null && ((type & 4) == 4)) {
						startVoting(holder, 3, affix);
						long postId = note.getPostId();
						long optionId = 0;
						if ((affix != null) && (affix.getVoteOptionList() != null)) {
							VoteBean vote = affix.getVoteOptionList().get(3);
							if (vote != null) {
								optionId = vote.getOptionId();
							}
							listener.vote(postId, optionId);
							affix.setVoteOptionId(optionId);
							affix.setCount(affix.getCount() + 1);
						}
						holder.tv_vote_or_favor_count.setText(String.valueOf(affix.getCount()));
						for (int i = 0; i < holder.fl_votes.length; i++) {
							holder.fl_votes[i].setClickable(false);
						}
					}
					break;
			}
		}

	}

	/**
	 * Both callbacks fire after the row has already been updated on screen. vote receives 0 as
	 * optionId when the option at that index is null, and setTarget is true when the note became
	 * favoured.
	 */
	public interface IOperationListener {
		void vote(long postId, long optionId);
		void favorOrUnfavor(NoteBean note, boolean setTarget);
	}
}
