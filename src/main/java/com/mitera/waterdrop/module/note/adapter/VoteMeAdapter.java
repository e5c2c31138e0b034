/*
 * Lists companies (flag 0) or industries (flag 1) with four round progress bars per row, and
 * animates them all from empty to their share of the row's voters. getView records each row's bars
 * in progressBarArray at indices position*4 to position*4+3, and setValuse sets each bar's max to
 * that percentage. The first getView after construction or UpData starts a Timer that posts to
 * handler every 30 ms. The handler grows every recorded bar together until the step counter passes
 * 50, then cancels the timer.
 */
package com.mitera.waterdrop.module.note.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mitera.waterdrop.R;
import com.mitera.waterdrop.base.ABaseAdapter;
import com.mitera.waterdrop.lib.log.Logger;
import com.mitera.waterdrop.module.topic.bean.VoteMeComp;
import com.mitera.waterdrop.module.topic.bean.VoteMeIndustry;
import com.mitera.waterdrop.module.topic.bean.VoteOptionList;
import com.mitera.waterdrop.utils.ViewUtils;
import com.mitera.waterdrop.views.RoundProgressBar;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 类说明：选我界面的产业/公司的Item的Adapter
 */
public class VoteMeAdapter extends ABaseAdapter {
	private Activity activity;
	private VoteInterface voteInterface;

	/** 标题 */
	private TextView tv_item_vote_me_title;
	/** 动画进度条 */
	private RoundProgressBar[] progressBarArray;// 投票条目每增加一个，这里数组大小增加 *4

	/**
	 * This is the animation step, from 0 to 50; each bar's progress is its max/50 times this
	 * value.
	 */
	private int number;

	/**
	 * Stays false until a getView starts the animation; UpData clears it so the next bind restarts
	 * the animation.
	 */
	private boolean isRunTimer;

	private int progress = 0;

	private List list;

	private int flag = 0; // 0代表公司，1代表产业

	/** 主要实现进度条动画，通过定时器 */
	Handler handler = new Handler() {
		// The handler is created with the looper of the constructing thread, so bar updates run
		// there rather than on the Timer thread.
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {
				Logger.i("number "+number);
				for (int i = 0; i < progressBarArray.length; i++) {
					if (progressBarArray[i] == null) continue;
					int tempMax = progressBarArray[i].getMax();
					 // Example: a bar with max 25 at step 10 shows (25/50)*10 = 5, and at step 50
					 // it reaches its max. With the 300 ms delay and 30 ms period, the 51 steps
					 // take about 1.8 s.
					 int tempPro = (int) ((tempMax / 50.0f) * number);
					progressBarArray[i].setProgress(tempPro);
				}
				number++;

				if (number > 50) {
					// Once cancelled, this Timer and TimerTask cannot be scheduled again. getView
					// creates a new pair before scheduling again after UpData.
					timer.cancel();
				}
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * This first Timer is never scheduled; the first getView cancels it and schedules a fresh one.
	 */
	Timer timer = new Timer();

	TimerTask task = new TimerTask() {

		public void run() {
			Message message = new Message();
			message.what = 1;
			handler.sendMessage(message);
		}
	};

	public VoteMeAdapter(Activity activity, VoteInterface voteInterface,
			List list, int flag) {
		super(activity);
		this.activity = activity;
		this.voteInterface = voteInterface;
		this.list = list;
		this.flag = flag;
		number = 0;
		// Four slots per row, one for each progress bar.
		progressBarArray = new RoundProgressBar[list.size() * 4];// 投票条目每增加一个，这里数组大小增加
																	// *4
	}

	public  void UpData(List list){
		this.list = list;
		progressBarArray = new RoundProgressBar[list.size() * 4];// 投票条目每增加一个，这里数组大小增加
		
		// Resetting the step counter and the flag makes the animation replay for the new data.
		number = 0;
		
		isRunTimer =false;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int itemLayoutRes() {
		return R.layout.item_vote_me;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent,
			ViewHolder holder) {
		tv_item_vote_me_title = (TextView) holder
				.obtainView(R.id.tv_item_vote_me_title);
		// Slot indices follow the row: row 2 uses 8, 9, 10 and 11.
		progressBarArray[position * 4] = (RoundProgressBar) holder
				.obtainView(R.id.item_vote_me_progress_bar_1);
		progressBarArray[position * 4 + 1] = (RoundProgressBar) holder
				.obtainView(R.id.item_vote_me_progress_bar_2);
		progressBarArray[position * 4 + 2] = (RoundProgressBar) holder
				.obtainView(R.id.item_vote_me_progress_bar_3);
		progressBarArray[position * 4 + 3] = (RoundProgressBar) holder
				.obtainView(R.id.item_vote_me_progress_bar_4);
		setValuse(position);

		// The old timer is cancelled first, so only one animation timer posts steps at a time.
		if (!isRunTimer) {
			timer.cancel();
			timer = new Timer();
			task = new TimerTask() {
				public void run() {
					handler.sendEmptyMessage(1);
				}
			};
			timer.schedule(task, 300, 30);// 设置计时器

		}
		isRunTimer = true;

		return convertView;
	}

	public interface VoteInterface {
		public void setPerCent(RoundProgressBar[] bars);

	}

	private void setValuse(int position) {
		if (flag == 1) { // 产业
			if (position >= 0 && position < list.size()) {
				VoteMeIndustry voteMeIndustry = (VoteMeIndustry) getItem(position);
				String str = "";
				int CommentCount = 1;
				if (voteMeIndustry != null) {
					CommentCount = voteMeIndustry.getCount();
					str = voteMeIndustry.getIndustryName() + " • "
							+ CommentCount + "人";
				}
				List<VoteOptionList> optionList = voteMeIndustry
						.getVoteOptionList();
				ViewUtils.textViewSetText(tv_item_vote_me_title, str,
						"", true);

				// Only the first four options are shown, one per bar.
				for (int i = 0; i < 4; i++) {
					if (optionList != null && optionList.size() > i) {
						int voteCount = optionList.get(i).getVoteCount();
						// Max is the option's percentage of the row's voters: 30 votes out of 120
						// gives (30/120)*100 = 25. Bars beyond the option list get max 0 and stay
						// empty.
						progressBarArray[position * 4 + i]
								.setMax((int) ((voteCount / (float) CommentCount) * 100));
					} else {
						progressBarArray[position * 4 + i].setMax(0);
					}
				}
			}
		} else if (flag == 0) { // 公司
			if (position >= 0 && position < list.size()) {
				VoteMeComp voteMeComp = (VoteMeComp) getItem(position);
				String str = "";
				int CommentCount = 0;
				if (voteMeComp != null) {
					CommentCount = voteMeComp.getCount();
					str = voteMeComp.getCompanyName() + " • " + CommentCount
							+ "人";
				}
				List<VoteOptionList> optionList = voteMeComp.getVoteOptionList();
				ViewUtils.textViewSetText(tv_item_vote_me_title, str,
						"", true);

				for (int i = 0; i < 4; i++) {
					if (optionList != null && optionList.size() > i) {
						int voteCount = optionList.get(i).getVoteCount();
						progressBarArray[position * 4 + i]
								.setMax((int) ((voteCount / (float) CommentCount) * 100));
						
						Logger.i("max:"+(int) ((voteCount / (float) CommentCount) * 100));
					} else {
						progressBarArray[position * 4 + i].setMax(0);
					}
				}
			}

		}
	}

}
