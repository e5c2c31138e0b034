/*
 * Shows who voted on a post in two lists, by industry and by company, filled from a vote
 * statistics request keyed by the post id from the intent. initViews binds each list to a
 * VoteMeAdapter over an empty list first, then sends the request. On success the response's lists
 * are passed to the adapters through UpData. The adapters call back setPerCent through
 * VoteInterface to animate their round progress bars. A progress dialog covers the request and is
 * dismissed on both the response and the error path.
 */
package com.mitera.waterdrop.module.note.activity;

import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mitera.waterdrop.R;
import com.mitera.waterdrop.base.BaseActivity;
import com.mitera.waterdrop.base.DefaultReqest;
import com.mitera.waterdrop.config.Configs;
import com.mitera.waterdrop.lib.utils.MyVolley;
import com.mitera.waterdrop.lib.utils.Tips;
import com.mitera.waterdrop.module.note.adapter.VoteMeAdapter;
import com.mitera.waterdrop.module.topic.bean.VoteMeComp;
import com.mitera.waterdrop.module.topic.bean.VoteMeIndustry;
import com.mitera.waterdrop.module.topic.bean.VoteMeList;
import com.mitera.waterdrop.module.topic.bean.VoteStatistics;
import com.mitera.waterdrop.utils.dialog.ProgressDialog;
import com.mitera.waterdrop.views.RoundProgressBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 谁投过我
 * 
 */
public class NoteVoteMeAct extends BaseActivity implements VoteMeAdapter.VoteInterface {
	private TextView tv_note_vote_me_industry, tv_note_vote_me_comp;
	private ListView lv_note_vote_me_industry, lv_note_vote_me_comp;
	private List<VoteMeComp> companyList;
	private List<VoteMeIndustry> industryList;
	private VoteMeList vote;
	private VoteMeAdapter voteMeAdapterIndustry, voteMeAdapterComp;
	// 上一个界面传过来的
	private long podtId;

	@Override
	protected int getContentViewId() {
		return R.layout.act_note_vote_me;
	}

	@Override
	protected int checkTicket() {
		return 0;
	}

	@Override
	protected String getTitleText() {
		return "谁投过我";
	}

	@Override
	protected void initDateBeforSetContentView() {
		super.initDateBeforSetContentView();
		// Defaults to 0 when the extra is absent; the value is sent as the postId string
		// parameter.
		podtId = getIntent().getLongExtra("postId", 0);
	}

	@Override
	protected void initViews() {
		tv_note_vote_me_industry = (TextView) findViewById(R.id.tv_note_vote_me_industry);
		tv_note_vote_me_comp = (TextView) findViewById(R.id.tv_note_vote_me_comp);

		lv_note_vote_me_industry = (ListView) findViewById(R.id.lv_note_vote_me_industry);

		lv_note_vote_me_comp = (ListView) findViewById(R.id.lv_note_vote_me_comp);

		// The lists are created empty so the adapters have something to bind before the response
		// arrives.
		if (companyList == null) {
			companyList = new ArrayList<>();
		}

		if (industryList == null) {
			industryList = new ArrayList<>();
		}

		voteMeAdapterIndustry = new VoteMeAdapter(this, this, industryList, 1);
		voteMeAdapterComp = new VoteMeAdapter(this, this, companyList, 0);
		lv_note_vote_me_industry.setAdapter(voteMeAdapterIndustry);
		lv_note_vote_me_comp.setAdapter(voteMeAdapterComp);

		getVoteMe();
	}

	/**
	 * 设置圆圈的百分比
	 * 
	 * @param progressBars
	 */
	@Override
	public void setPerCent(final RoundProgressBar[] progressBars) {

		// After 50 ms the runnable raises every bar by 3 every 50 ms while progress is under 50:
		// 0, 3, …, 48, 51, which is 17 steps ending at 51. Each call makes a new runnable, so each
		// animation starts from 0.
		handler.postDelayed(new Runnable() {
			int progress = 0;

			@Override
			public void run() {
				while (progress < 50) {
					progress += 3;
					for (int i = 0; i < progressBars.length; i++) {
						progressBars[i].setProgress(progress);

					}
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}, 50);
	}

	private void getVoteMe() {
		ProgressDialog.showDialog(this);

		Map<String, String> params = new HashMap<>();
		params.put("postId", String.valueOf(podtId));

		RequestQueue queue = MyVolley.getRequestQueue();
		DefaultReqest<VoteStatistics> detailRequest = new DefaultReqest<VoteStatistics>(Request.Method.GET, Configs.WD_REQ_POST_VOTE_STATISTICS, params, VoteStatistics.class, new Response.Listener<VoteStatistics>() {

			@Override
			public void onResponse(VoteStatistics result) {
				ProgressDialog.dismissDialog();
				if (result != null) {
					// A code of 1 means success; any other code shows the server's message, and a
					// null result shows the long tip.
					if (result.getCode() == 1) {
						if (result != null) {
							vote = result.getVoteStatistics();
							if (vote != null) {
								// The fields are replaced by the server's lists, and each adapter
								// receives its list through UpData.
								companyList = vote.getCompanyList();
								industryList = vote.getIndustryList();
								voteMeAdapterIndustry.UpData(industryList);

								voteMeAdapterComp.UpData(companyList);

							}
						}
					} else {
						Tips.tipShort(result.getMessage());
					}
				} else {
					Tips.tipLong("服务器旷工，信息提交失败");
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				ProgressDialog.dismissDialog();
				Tips.tipShort("网络不给力，信息提交失败");
			}
		});
		queue.add(detailRequest);
	}

}
