/*
 * Shows, for each company or industry, how its people voted across up to four options as round
 * progress bars that grow from empty to their share. getView stores each row's four bars in a flat
 * array at position*4 through position*4+3, sets their maxima through setValuse and fills them to
 * the current animation step. The first bind after construction or UpData starts a Timer that
 * sends a message to the Handler every 30 ms after a 300 ms delay. The Handler advances the shared
 * step counter and refills every stored bar until the counter passes 50. The step counter, the
 * running flag and the bar array are state that all these parts share.
 */
package com.mitera.waterdrop.module.topic.adapter;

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

public class VoteMeAdapter extends ABaseAdapter {

	private Activity activity;
	private List list;
	private int flag = 0; //0 company  //1 industry
	
	/**
	 * Points at the title view of the row bound most recently; getView sets it before setValuse
	 * writes to it.
	 */
	private TextView tv_item_vote_me_title;
	private int progress = 0;
	private boolean isRunTimer;
	public VoteMeAdapter(Activity activity, VoteInterface voteInterface, List list,int flag) {
		super(activity);
		this.activity = activity;
		this.voteInterface = voteInterface;
		this.list = list;
		this.flag = flag;
		number = 0;
		// Four slots for each row, one for each option bar.
		progressBarArray = new RoundProgressBar[list.size()*4];
	}
	
	
	/**
	 * Animation step, counted from 0 up to 51; fill clamps it to 50.
	 */
	int number ;
	/**
	 * Resizes the bar array and restarts the step counter; the next bind starts the animation
	 * again on a new timer.
	 */
	public void UpData(List list) {
		this.list = list;
		progressBarArray = new RoundProgressBar[list.size()*4];
		number = 0;
		isRunTimer = false;
		notifyDataSetChanged();
	}
	
	/**
	 * Built without a Looper argument, the Handler runs on the thread that creates the adapter, so
	 * the Timer thread only posts messages and the bars are changed on the adapter's thread.
	 */
	Handler handler = new Handler(){
		 public void handleMessage(Message msg) {
			 if (msg.what == 1) {
				 Logger.i("number " + number);
				// animate each bar towards its max in 50 steps
				for (int i = 0; i < progressBarArray.length; i++) {
					// Entries are filled only in getView: a row not shown yet has no bars to move.
					if (progressBarArray[i] == null) {
						continue;
					}
					fill(progressBarArray[i]);
				}
				
				// Bars are filled at steps 0 through 50. Once number reaches 51 the timer stops,
				// after 51 ticks, or about 1.5 s following the 300 ms delay.
				number++;
				
				if(number>50){
					timer.cancel();
				}
			
			}  
			 
			 super.handleMessage(msg);
		 }
	 };
	 
	 
	 
	 /**
	  * One Timer and TimerTask serve the whole adapter at a time; a TimerTask can be scheduled
	  * only once, so getView makes a new pair for each start.
	  */
	 Timer timer = new Timer();
	 TimerTask task = new TimerTask() {
			
			
			@Override
			public void run() {
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}
		};
	 

	private VoteInterface voteInterface;


	/**
	 * Indexed by row position*4 plus the option index; a slot stays null until its row is bound.
	 */
	private RoundProgressBar[] progressBarArray;

	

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
	public View getView(int position, View convertView, ViewGroup parent, ViewHolder holder) {
		tv_item_vote_me_title = (TextView) holder.obtainView(R.id.tv_item_vote_me_title);
		
		// The bars go into the array before setValuse, because setValuse sets their maxima through
		// these slots, and fill then uses those new maxima.
		progressBarArray[position*4] = (RoundProgressBar) holder.obtainView(R.id.item_vote_me_progress_bar_1);
		progressBarArray[position*4+1]= (RoundProgressBar) holder.obtainView(R.id.item_vote_me_progress_bar_2);
		progressBarArray[(position*4)+2]= (RoundProgressBar) holder.obtainView(R.id.item_vote_me_progress_bar_3);
		progressBarArray[(position*4)+3]= (RoundProgressBar) holder.obtainView(R.id.item_vote_me_progress_bar_4);
		setValuse(position);
		// A row bound after the animation has started takes up its fill where the animation is.
		for (int i = position * 4; i < position * 4 + 4; i++) {
			fill(progressBarArray[i]);
		}
		// Only the first bind after construction or UpData starts the animation. The old timer is
		// cancelled first, and a new Timer is made because a cancelled Timer cannot schedule
		// again.
		if (!isRunTimer) {
			timer.cancel();
			timer = new Timer();
			task = new TimerTask() {
				@Override
				public void run() {
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);
				}
			};
			timer.schedule(task, 300, 30);
		}
		isRunTimer = true;
		return convertView;
	}

	
	/** Sets the bar to number/50 of its max, where the animation is. */
	private void fill(RoundProgressBar bar) {
		// Example: with max 25 and number 10, 25/50f*10 gives progress 5; from step 50 on, the bar
		// is full.
		bar.setProgress((int) (bar.getMax() / 50f * Math.min(number, 50)));
	}

	private void setValuse(int position) {
		
        
        
		// Industry rows (flag 1) and company rows (flag 0) differ only in the bean class and the
		// name shown; any other flag sets nothing.
		if (flag == 1 ) {//industry
			if (position >= 0 && position < list.size()) {
				int count = 1;
				VoteMeIndustry voteMeIndustry = (VoteMeIndustry) getItem(position);
				String string = "";
				if (voteMeIndustry != null) {
					count = voteMeIndustry.getCount();
					string = voteMeIndustry.getIndustryName() + " • " + count + "人";
				}
				
				List<VoteOptionList> optionList = voteMeIndustry != null ? voteMeIndustry.getVoteOptionList() : null;
				ViewUtils.textViewSetText(tv_item_vote_me_title, string, "", true);
				for (int i = 0; i < 4; i++) {
					if (optionList != null && optionList.size() > i) {
						int voteCount = optionList.get(i).getVoteCount();
						// The max is the option's share of the row's people in percent, so 3 votes
						// out of 12 people gives 25. Options beyond the list's size get max 0 and
						// stay empty.
						progressBarArray[position*4+i].setMax((int) ((float)voteCount/count * 100f));
					}else{
						progressBarArray[position*4+i].setMax(0);
					}
				}
			}
			
			
		}else if(flag == 0){ //company
			if (position >= 0 && position < list.size()) {
				int count = 0;
				VoteMeComp voteMeComp = (VoteMeComp) getItem(position);
				String string = "";
				if (voteMeComp != null) {
					count = voteMeComp.getCount();
					string = voteMeComp.getCompanyName() + " • " + count + "人";
				}
				
				List<VoteOptionList> optionList = voteMeComp != null ? voteMeComp.getVoteOptionList() : null;
				ViewUtils.textViewSetText(tv_item_vote_me_title, string, "", true);
				for (int i = 0; i < 4; i++) {
					if (optionList != null && optionList.size() > i) {
						int voteCount = optionList.get(i).getVoteCount();
						progressBarArray[position*4+i].setMax((int) ((float)voteCount/count * 100f));
						Logger.i("max:" +(int) ((float)voteCount/count * 100f));
					}else{
						progressBarArray[position*4+i].setMax(0);
					}
				}
			}
		}
	}




	/**
	 * Callback type that receives an array of progress bars; the constructor stores the instance
	 * it is given.
	 */
	public interface VoteInterface{
		public void setPerCent(RoundProgressBar[] roundProgressBars);
	}

	
	
	
}
