package com.mitera.waterdrop.module.topic.holder;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitera.waterdrop.views.SelectableRoundedImageView;

/**
 * Holds card views so they are found once per view, not on every bind.
 */
public class CardViewHolder {

    public LinearLayout llCard;// 卡片

    public SelectableRoundedImageView ivCard;// 小卡条

    public TextView tvDescription;// 心情描述

    public TextView tvIndustry;// 行业 空 、行业+公司

    public TextView tvFavorCount;// 喜欢计数

    public TextView tvDate; // 日期

    public TextView tvDay; // day

    public TextView tvMonth;// 月份

    public TextView tvWeek;// 周几

    public TextView tvCheckInDays;// 签到天数

    public ImageView ivFavor;// 喜欢icon

    public RelativeLayout rlDate;// 时间区域
}
