/*
 * Shows the vote statistics for one post, split into an industry list and a company list. The post
 * id comes from the intent. initViews gives both adapters empty lists and then starts a single GET
 * request, and a successful response swaps the returned lists into the adapters. Each adapter
 * calls back into setPerCent with its progress bars so they can be animated.
 */
package com.mitera.waterdrop.module.topic.activity;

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
import com.mitera.waterdrop.module.topic.adapter.VoteMeAdapter;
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
 * 谁投过我 --- 按行业和公司显示帖子的投票统计
 */
public class NoteVoteMeAct extends BaseActivity implements VoteMeAdapter.VoteInterface {

	private TextView tv_note_vote_me_industry;
	private TextView tv_note_vote_me_comp;
	private ListView lv_note_vote_me_industry;
	private ListView lv_note_vote_me_comp;
	private List<VoteMeIndustry> industryList;
	private List<VoteMeComp> companyList;
	private VoteMeList vote;
	/**
	 * Post id from the postId extra, 0 if absent; it is the only request parameter.
	 */
	private long podtId;
	private VoteMeAdapter voteMeAdapterIndustry;
	private VoteMeAdapter voteMeAdapterComp;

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
		podtId = getIntent().getLongExtra("postId", 0);
	}

	@Override
	protected void initViews() {
		tv_note_vote_me_industry = (TextView) findViewById(R.id.tv_note_vote_me_industry);
		tv_note_vote_me_comp = (TextView) findViewById(R.id.tv_note_vote_me_comp);
		lv_note_vote_me_industry = (ListView) findViewById(R.id.lv_note_vote_me_industry);
		lv_note_vote_me_comp = (ListView) findViewById(R.id.lv_note_vote_me_comp);

		// The adapters need non-null lists before any data arrives, so both start empty.
		if (companyList == null) {
			companyList = new ArrayList<VoteMeComp>();
		}
		if (industryList == null) {
			industryList = new ArrayList<VoteMeIndustry>();
		}
		// The last argument differs per list: 1 with the industry list, 0 with the company list.
		voteMeAdapterIndustry = new VoteMeAdapter(NoteVoteMeAct.this,
				NoteVoteMeAct.this, industryList, 1);
		voteMeAdapterComp = new VoteMeAdapter(NoteVoteMeAct.this,
				NoteVoteMeAct.this, companyList, 0);
		lv_note_vote_me_industry.setAdapter(voteMeAdapterIndustry);
		lv_note_vote_me_comp.setAdapter(voteMeAdapterComp);

		getVoteMe();
	}

	@Override
	public void setPerCent(final RoundProgressBar[] progressBars) {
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

	/**
	 * Shows the progress dialog, which both callbacks dismiss. Only code 1 with non-null
	 * statistics updates the lists; another code shows the server's message, a null body shows a
	 * generic failure tip, and a Volley error shows a network tip.
	 */
	private void getVoteMe() {
		ProgressDialog.showDialog(NoteVoteMeAct.this);

		Map<String, String> params = new HashMap<String, String>();
		params.put("postId", String.valueOf(podtId));
		RequestQueue queue = MyVolley.getRequestQueue();
		DefaultReqest<VoteStatistics> detailRequest = new DefaultReqest<VoteStatistics>(
				Request.Method.GET, Configs.WD_REQ_POST_VOTE_STATISTICS, params,
				VoteStatistics.class,
                new Response.Listener<VoteStatistics>() {
					@Override
					public void onResponse(VoteStatistics result) {
						ProgressDialog.dismissDialog();

						if (result != null) {
							if (result.getCode() == 1) {
								if (result != null) {
									vote = result.getVoteStatistics();

									if (vote != null) {
										// The fields are reassigned to the server's lists, and the
										// same lists are passed to the adapters through UpData.
										companyList = vote.getCompanyList();
										industryList = vote.getIndustryList();
										voteMeAdapterIndustry
												.UpData(industryList);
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
