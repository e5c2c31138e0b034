/*
 * Handles taps on the views of one note card by switching on the tapped view's id. The header and
 * favour taps go to the INoteListener callback, the at-industry and at-company tags open
 * ComprehendAct, the picture opens ThumbnailAct, and the switch icon toggles between chart and
 * calendar while logging an analytics event. Vote frames play the animation, report the chosen
 * option id and lock voting. State is shared directly: the holder's views and the note and affix
 * beans are changed in place, so the card and later redraws show the new values. The value 4 in
 * the note type separates vote notes from the others. A vote note accepts votes and ignores favour
 * taps, and any other note does the reverse.
 */
package com.mitera.waterdrop.module.topic.holder;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.mitera.waterdrop.App;
import com.mitera.waterdrop.R;
import com.mitera.waterdrop.module.topic.activity.ComprehendAct;
import com.mitera.waterdrop.module.topic.activity.ThumbnailAct;
import com.mitera.waterdrop.module.topic.bean.AffixBean;
import com.mitera.waterdrop.module.topic.bean.AtCompanyBean;
import com.mitera.waterdrop.module.topic.bean.AtIndustryBean;
import com.mitera.waterdrop.module.topic.bean.NoteBean;
import com.mitera.waterdrop.module.topic.bean.VoteBean;
import com.mitera.waterdrop.utils.ViewUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * 痛点说说记录各种按钮事件
 * 
 */
public class NoteListener implements View.OnClickListener {

	/**
	 * Values for umengPageLayout; each one selects the analytics event name that the switch tap
	 * sends.
	 */
	public static final int NOTE_DETAIL = 1;// 笔记详情
	public static final int NOTE_COM = 2;// 公司、行业
	public static final int NOTE_MY = 3;// 我的水滴

	private NoteViewHolder holder;// 界面holder
	private NoteBean note;
	private AffixBean affix;
	private INoteListener listener;// 单击事件引起的操作的回调
	private int position;
	/**
	 * Stays 0 unless setUmengPageLayout is called, and 0 matches none of the constants, so switch
	 * taps then log no event.
	 */
	private int umengPageLayout = 0;

	public int getUmengPageLayout() {
		return umengPageLayout;
	}

	public void setUmengPageLayout(int umengPageLayout) {
		this.umengPageLayout = umengPageLayout;
	}

	private Activity activity;

	/**
	 * @param holder
	 *            界面holder
	 * @param note
	 *            痛点实体类
	 * @param listener
	 *            一些因为单击事件引起的操作进行回调
	 */
	public NoteListener(Activity activity, NoteViewHolder holder, NoteBean note,
			AffixBean affix, int position, INoteListener listener) {
		super();
		this.activity = activity;
		this.holder = holder;
		this.note = note;
		this.affix = affix;
		this.position = position;
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		// Only the value 4 is tested: type 5 (binary 101) is a vote note, while type 3 (binary
		// 011) is not.
		int noteType = note.getType();

		switch (v.getId()) {
		case R.id.rl_topic_top:
			if (null != listener) {
				listener.viewTopic(note, position);
			}
			break;

		case R.id.tv_vote_or_favor_count:
			// 不是投票笔记,则进行关注或取消操作,否则不进行操作
			if ((noteType & 4) != 4) {
				favorOrUnfavor();
			}
			break;

		case R.id.tv_at_industry:
			// 点击的是行业
			AtIndustryBean atIndustry = note.getAtIndustry();
			// A fresh bean stands in when no industry is attached, so the tap still opens the
			// screen instead of failing on null.
			if (null == atIndustry) {
				atIndustry = new AtIndustryBean();
			}
			Intent industryIntent = new Intent(App.getContext(),
					ComprehendAct.class);
			// Type 0 is sent with industryId here, and the company branch below sends type 1 with
			// companyId.
			industryIntent.putExtra("WD_KEY_COMPREHEND_TYPE", 0);
			industryIntent.putExtra("industryId", atIndustry.getCode());
			activity.startActivity(industryIntent);
			break;
		case R.id.tv_at_com:
			// 点击的是公司
			AtCompanyBean atCompany = note.getAtCompany();
			if (null == atCompany) {
				atCompany = new AtCompanyBean();
			}
			Intent comIntent = new Intent(App.getContext(),
					ComprehendAct.class);
			comIntent.putExtra("WD_KEY_COMPREHEND_TYPE", 1);
			comIntent.putExtra("companyId", atCompany.getCode());
			activity.startActivity(comIntent);
			break;
		case R.id.iv_pic:
			// 点击了图片,需要进入查看大图界面
			Intent intent = new Intent(App.getContext(), ThumbnailAct.class);
			intent.putExtra("WD_KEY_THUMBNAIL_ENTITY", affix);
			intent.putExtra("WD_KEY_THUMBNAIL_TYPE", 0);
			activity.startActivity(intent);
			break;
		case R.id.iv_switch:
			// 需要区分不同的界面实现不同的界面计数
			HashMap<String, String> map = new HashMap<String, String>();
			// The card's list position goes out as the single event parameter "n".
			map.put("n", String.valueOf(position));
			if (umengPageLayout == NOTE_DETAIL) {
				MobclickAgent.onEvent(App.getContext(), "Fc-CardDay", map);
			} else if (umengPageLayout == NOTE_COM) {
				MobclickAgent.onEvent(App.getContext(), "Fco-CardDay", map);
			} else if (umengPageLayout == NOTE_MY) {
				MobclickAgent.onEvent(App.getContext(), "F4-MyCardDay", map);
			}
			// Each tap swaps which of chart and calendar is visible. The icon colour comes from
			// postId % 3: for example, 7 % 3 = 1 gives green. A negative id gives a negative
			// remainder and lands in the last branch.
			if (holder.line_chart.getVisibility() == View.VISIBLE) {
				holder.line_chart.setVisibility(View.GONE);
				holder.ll_calendar.setVisibility(View.VISIBLE);
				if (note.getPostId() % 3 == 0) {
					holder.iv_switch
							.setImageResource(R.drawable.iv_checkin_red);
				} else if (note.getPostId() % 3 == 1) {
					holder.iv_switch
							.setImageResource(R.drawable.iv_checkin_green);
				} else {
					holder.iv_switch
							.setImageResource(R.drawable.iv_checkin_blue);
				}

			} else {
				holder.line_chart.setVisibility(View.VISIBLE);
				holder.ll_calendar.setVisibility(View.GONE);
				if (note.getPostId() % 3 == 0) {
					holder.iv_switch
							.setImageResource(R.drawable.iv_calendar_orange);
				} else if (note.getPostId() % 3 == 1) {
					holder.iv_switch
							.setImageResource(R.drawable.iv_calendar_green);
				} else {
					holder.iv_switch
							.setImageResource(R.drawable.iv_calendar_blue);
				}
			}

			break;

		case R.id.fl_vote_1:
			// 投第一个项,需要先播放动画再访问接口进行投票
			if (0 == affix.getVoteOptionId() && null != listener
					&& (noteType & 4) == 4) {
				// The animation starts before the callback; index 0 selects the first frame, and
				// the later cases pass 1, 2 and 3.
				NoteUtils.startVoting(activity, this.holder, 0, affix);

				long postID = note.getPostId();
				long optionId = 0;
				if (affix != null && affix.getVoteOptionList() != null) {
					// The option list must hold an entry at this frame's index, because get(0)
					// reads it without a size check.
					VoteBean voteBean = (VoteBean) affix.getVoteOptionList().get(0);
					if (null != voteBean) {
						optionId = voteBean.getOptionId();
					}
					listener.vote(postID, optionId);
					affix.setVoteOptionId(optionId);
				}
				affix.setVoteOptionId(optionId);
				// The shown total is the affix count plus one, set locally rather than read back
				// from the callback.
				holder.tv_vote_or_favor_count.setText(String.valueOf(affix.getCount() + 1));
				// Every vote frame is made unclickable, so no other option can be picked on this
				// card.
				for (int i = 0; i < holder.fl_votes.length; i++) {
					holder.fl_votes[i].setClickable(false);
				}
			}
			break;
		// This case and the next two repeat the first vote case with option indices 1, 2 and 3.
		case R.id.fl_vote_2:
			// 投第二个,需要先播放动画再访问接口进行投票
			if (0 == affix.getVoteOptionId() && null != listener
					&& (noteType & 4) == 4) {
				NoteUtils.startVoting(activity, this.holder, 1, affix);

				long postID = note.getPostId();
				long optionId = 0;
				if (affix != null && affix.getVoteOptionList() != null) {
					VoteBean voteBean = (VoteBean) affix.getVoteOptionList().get(1);
					if (null != voteBean) {
						optionId = voteBean.getOptionId();
					}
					listener.vote(postID, optionId);
					affix.setVoteOptionId(optionId);
				}
				affix.setVoteOptionId(optionId);
				holder.tv_vote_or_favor_count.setText(String.valueOf(affix.getCount() + 1));
				for (int i = 0; i < holder.fl_votes.length; i++) {
					holder.fl_votes[i].setClickable(false);
				}
			}
			break;
		case R.id.fl_vote_3:
			// 投第三个,需要先播放动画再访问接口进行投票
			if (0 == affix.getVoteOptionId() && null != listener
					&& (noteType & 4) == 4) {
				NoteUtils.startVoting(activity, this.holder, 2, affix);

				long postID = note.getPostId();
				long optionId = 0;
				if (affix != null && affix.getVoteOptionList() != null) {
					VoteBean voteBean = (VoteBean) affix.getVoteOptionList().get(2);
					if (null != voteBean) {
						optionId = voteBean.getOptionId();
					}
					listener.vote(postID, optionId);
					affix.setVoteOptionId(optionId);
				}
				affix.setVoteOptionId(optionId);
				holder.tv_vote_or_favor_count.setText(String.valueOf(affix.getCount() + 1));
				for (int i = 0; i < holder.fl_votes.length; i++) {
					holder.fl_votes[i].setClickable(false);
				}
			}
			break;
		case R.id.fl_vote_4:
			// 投第四个
			if (0 == affix.getVoteOptionId() && null != listener
					&& (noteType & 4) == 4) {
				NoteUtils.startVoting(activity, this.holder, 3, affix);

				long postID = note.getPostId();
				long optionId = 0;
				if (affix != null && affix.getVoteOptionList() != null) {
					VoteBean voteBean = (VoteBean) affix.getVoteOptionList().get(3);
					if (null != voteBean) {
						optionId = voteBean.getOptionId();
					}
					listener.vote(postID, optionId);
					affix.setVoteOptionId(optionId);
				}
				affix.setVoteOptionId(optionId);
				holder.tv_vote_or_favor_count.setText(String.valueOf(affix.getCount() + 1));
				for (int i = 0; i < holder.fl_votes.length; i++) {
					holder.fl_votes[i].setClickable(false);
				}
			}
			break;
		}
	}

	/**
	 * 进行关注或取消关注
	 */
	private void favorOrUnfavor() {

		// 这里处理了下限制了关注或取消关注
		if (null != listener) {
			// The current count is parsed from the label's text, so the label must hold a bare
			// integer; surrounding spaces are trimmed.
			int favorCount = Integer.parseInt(holder.tv_vote_or_favor_count
					.getText().toString().trim());

			boolean status = false;

			// Toggles the note's state. A favoured note showing "5" becomes unfavoured with 4, and
			// an unfavoured one showing "5" becomes favoured with 6.
			if (note.isFavour()) {
				note.setFavour(false);
				holder.tv_vote_or_favor_count.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.note_favor_icon_normal, 0);
				favorCount = favorCount - 1;

				// Only reached from "0", where 0 - 1 = -1; the count is clamped to 0 so it never
				// shows a negative number.
				if (favorCount < 0) {
					note.setFavourCount(0);
					holder.tv_vote_or_favor_count.setText("0");
				} else {
					note.setFavourCount(favorCount);
					ViewUtils.textViewSetText(
							holder.tv_vote_or_favor_count,
							String.valueOf(note.getFavourCount()), "", true);
				}
			} else {
				status = true;
				note.setFavour(true);
				note.setFavourCount(favorCount + 1);
				holder.tv_vote_or_favor_count.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						R.drawable.note_favor_icon_onclick, 0);
				ViewUtils.textViewSetText(holder.tv_vote_or_favor_count,
						String.valueOf(note.getFavourCount()), "", true);
			}

			// Called after the card is updated; status is true when the note is now favoured and
			// false when it is not.
			listener.favorOrUnfavor(note, status);
		}
	}
}
