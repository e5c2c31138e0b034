/*
 * Holds the views of one note card in public fields, so that NoteListener and the card-building
 * code can change them without looking them up. None of the fields is assigned here except the
 * arrays and cal, so the code that builds the card must fill them. Array slots with the same index
 * line up with each other.
 */
package com.mitera.waterdrop.module.topic.holder;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitera.waterdrop.views.chart.view.LineChartView;
import com.mitera.waterdrop.views.num.RiseNumTextView;

import java.util.Calendar;

public final class NoteViewHolder {
	// 话题痛点
	public RelativeLayout rl_topic_top;
	// 笔记部分
	public RelativeLayout rl_divider;
	public FrameLayout fl_note_pic;
	/**
	 * Four slots, one for each of the four vote frames. NoteListener calls setClickable on every
	 * entry after a vote, so each slot must be set.
	 */
	public FrameLayout[] fl_votes = new FrameLayout[4];// 投票的无素添加其中
	public FrameLayout[] fl_vote_bgs = new FrameLayout[4];
	public TextView tv_vote_or_favor_count;
	public LinearLayout ll_item_note_at;
	public TextView tv_at_com;
	public TextView tv_at_industry;
	public TextView tv_note_count;
	public TextView tv_note_content;
	public TextView tv_note_title;
	public TextView[] tv_vote_contents = new TextView[4];
	public LinearLayout[] ll_percents = new LinearLayout[4];
	public RiseNumTextView[] tv_percents = new RiseNumTextView[4];// 百分比
	public ImageView iv_pic;
	public LinearLayout ll_vote;// 投票无素
	public LinearLayout ll_content;
	public LinearLayout ll_checkin;
	public TextView tv_user_info;
	public TextView tv_comment_count;
	public LineChartView line_chart;
	public LinearLayout ll_calendar_grid;
	// 签到
	public View checkin_divider;
	public TextView tv_checkin_title;
	public TextView tv_checkin_desc;
	//年月日
	public TextView[] tvs = new TextView[28];
	public ImageView[] iv_bgs = new ImageView[28];
	public ImageView[] iv_tips = new ImageView[28];
	public ImageView iv_switch;
	/**
	 * Set to the current date and time when the holder is created, not when it is bound.
	 */
	public Calendar cal = Calendar.getInstance();
	public LinearLayout ll_calendar;
}
