/*
 * Builds a plain topic-creation screen with a name, a description and a list of company or
 * industry mentions, and posts them as a topic of type "0". Text watchers keep per-field
 * remaining-count hints current through getEditViewLength. The adapter callbacks and
 * onActivityResult insert or remove mentions in atList, whose trailing blank entry is skipped on
 * submit. Saving validates both fields, serializes the mentions to JSON and calls saveTopic.
 * Because the type is not "1", no cards parameter is sent. A successful post opens
 * TopicPublishSucceedAct, and its OK result finishes this screen as well.
 */
package com.mitera.waterdrop.module.discover.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mitera.waterdrop.App;
import com.mitera.waterdrop.R;
import com.mitera.waterdrop.base.BaseActivity;
import com.mitera.waterdrop.base.DefaultReqest;
import com.mitera.waterdrop.config.Configs;
import com.mitera.waterdrop.lib.utils.MyVolley;
import com.mitera.waterdrop.lib.utils.Tips;
import com.mitera.waterdrop.module.discover.adapter.TopicPublishAtAdapter;
import com.mitera.waterdrop.module.discover.bean.TopicPublishAtBean;
import com.mitera.waterdrop.module.my.bean.ComNameBean;
import com.mitera.waterdrop.module.topic.bean.NoteListBean;
import com.mitera.waterdrop.utils.GsonMapper;
import com.mitera.waterdrop.utils.ViewUtils;
import com.mitera.waterdrop.utils.dialog.ProgressDialog;
import com.mitera.waterdrop.utils.dialog.VoteDetailMenuDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 普通话题
 * 
 */
public class TopicCommonAct extends BaseActivity implements View.OnClickListener,
		TopicPublishAtAdapter.TopicPublishAtInterface {

	private EditText et_topic_commom_name;
	private EditText et_topic_commom_content;
	private TextView tv_topic_commom_name;
	private TextView tv_topic_commom_content;
	private ListView lv_topic_common;

	/**
	 * Mention rows backing lv_topic_common, starting with one empty placeholder bean.
	 */
	private List<TopicPublishAtBean> atList;
	private TopicPublishAtAdapter publishAtAdapter;
	/**
	 * Limits shared by the live hints and the save-time validation.
	 */
	private final int nameLength = 12;
	private final int contentLength = 50;
	/**
	 * Index where the next picked company or industry is inserted; only toAt updates it.
	 */
	private int position = 0;
	private List<Map<String, String>> atJsonList = new ArrayList<Map<String, String>>();
	/**
	 * Becomes true during submission only when some mention is serialized, which controls whether
	 * at is posted.
	 */
	private boolean flagPublishIndustry = false;
	/**
	 * Topic type "0": saveTopic skips the cards parameter for any type other than "1".
	 */
	private String topic = "0";

	/**
	 * Cleared when a post begins and restored by both listeners, so repeated taps send one request
	 * at a time.
	 */
	private boolean flagPublishBut = true;

	@Override
	protected int getContentViewId() {
		return R.layout.act_topic_common;
	}

	@Override
	protected int checkTicket() {
		return 0;
	}

	@Override
	protected String getTitleText() {
		return "创建话题";
	}

	@Override
	protected void initViews() {

		et_topic_commom_name = (EditText) findViewById(R.id.et_topic_commom_name);
		et_topic_commom_content = (EditText) findViewById(R.id.et_topic_commom_content);
		tv_topic_commom_name = (TextView) findViewById(R.id.tv_topic_commom_name);
		tv_topic_commom_content = (TextView) findViewById(R.id.tv_topic_commom_content);
		lv_topic_common = (ListView) findViewById(R.id.lv_topic_common);

		// Starting hints use the "1 to limit" form that getEditViewLength shows when a field is
		// empty.
		tv_topic_commom_name.setText(Html
				.fromHtml("<font color=#292f33>输入</font><font color=#58aeef>"
						+ 1 + "-" + 12 + "</font><font color=#292f33>字</font>"));
		tv_topic_commom_content
				.setText(Html
						.fromHtml("<font color=#292f33>输入</font><font color=#58aeef>"
								+ 1
								+ "-"
								+ 50
								+ "</font><font color=#292f33>字</font>"));

		tv_public_title_save.setVisibility(View.VISIBLE);
		tv_public_title_save.setText("完成");
		// Every edit recomputes the matching hint with that field's own limit.
		et_topic_commom_name.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				getEditViewLength(s, nameLength, tv_topic_commom_name);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		et_topic_commom_content.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				getEditViewLength(s, contentLength, tv_topic_commom_content);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		tv_public_title_save.setOnClickListener(this);
		atList = new ArrayList<TopicPublishAtBean>();
		// The placeholder stays behind inserted picks, and the submit loop treats the last entry
		// as it and leaves it out.
		atList.add(0, new TopicPublishAtBean());
		publishAtAdapter = new TopicPublishAtAdapter(this, atList, this);
		lv_topic_common.setAdapter(publishAtAdapter);

	}

	/**
	 * 
	 * 
	 *            atList 删除at 列表条目
	 */
	@Override
	public void deleteAt(int position) {
		atList.remove(position);
		publishAtAdapter.notifyDataSetChanged();
	}

	/**
	 * 
	 * 
	 *            atList 添加at列表条目
	 */
	@Override
	public void addAt() {
		// position is left unchanged, so a pick made from here goes to index 0 or to the row last
		// passed to toAt.
		VoteDetailMenuDialog.showDialog(this, null,
				2, false, null);
	}

	/**
	 * 
	 * 
	 *            atList 将at转换成行业或公司 条目
	 */
	@Override
	public void toAt(int position) {
		VoteDetailMenuDialog.showDialog(this, null,
				2, false, null);
		// Stores the tapped row for the insertion in onActivityResult.
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_public_title_save:
			// Short-circuit evaluation skips the description check when the name check returns
			// false.
			if (ViewUtils.EditSaveLengthTips(et_topic_commom_name,
					"话题名不能为空", "话题名最多12个字", nameLength)
					&& ViewUtils.EditSaveLengthTips(et_topic_commom_content,
							"话题简介不能为空", "话题简介最多50个字", contentLength)) {

				if (flagPublishBut) {

					flagPublishBut = false;
					String at = "";
					List<Map<String, String>> josnList = new ArrayList<Map<String, String>>();
					// With only the blank item present, at stays empty and is not sent.
					flagPublishIndustry = false;
					if (atList != null && atList.size() > 1) {
						// Example: [industry, blank] has size 2, so one map with the industry's
						// type and id is written to the JSON array.
						for (int i = 0; i < atList.size() - 1; i++) {
							Map<String, String> map = new HashMap<String, String>();
							TopicPublishAtBean atBean = atList.get(i);
							flagPublishIndustry = true;
							map.put("type",
									atBean.getType());
							map.put("atid",
									atBean.getId());
							josnList.add(map);
						}

						at = GsonMapper.getInstance().toJson(josnList);

					}

					// An empty cards string is passed, and saveTopic ignores it for type "0".
					saveTopic(et_topic_commom_name.getText().toString().trim(),
							et_topic_commom_content.getText().toString().trim(),
							topic, at, "", flagPublishIndustry);

				}

			}

			break;

		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only OK results are handled: code 1 is a company pick, 5 is an industry pick and 17
		// returns from the success screen.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1: {
				ComNameBean comBeab = (ComNameBean) data
						.getSerializableExtra("compbean");
				if (comBeab != null) {
					// Company picks are stored with type "1".
					atList.add(position,
							new TopicPublishAtBean(String.valueOf(comBeab
									.getCode()), comBeab.getName(),
									"1"));
					publishAtAdapter.upData(atList);
				}
			}
				break;
			case 5:
				// The returned industry bean is inserted without conversion.
				if (data.getSerializableExtra("industrybean") != null) {
					atList.add(position, (TopicPublishAtBean) data
							.getSerializableExtra("industrybean"));
					publishAtAdapter.upData(atList);
				}

				break;

			// Propagates OK to this screen's caller and closes it once the success screen returns.
			case 17:
				setResult(RESULT_OK);
				finish();
				break;

			default:

				break;
			}
		}

	}

	/**
	 * 根据已输入内容更新剩余字数提示
	 */
	private static void getEditViewLength(CharSequence s, int noteLength,
			TextView tv) {
		// Example with limit 50: a count of 7 gives 50 - 3 = 47, and the odd remainder lowers the
		// displayed value to 46. A count of 101 gives -0 + 50 - 50 = 0 with an odd remainder, so
		// the red "at most 50" text appears.
		int strLength = ViewUtils.getChineseCount(s);
		int nameLegth = noteLength - strLength / 2;
		if (s.length() > 0) {
			if (strLength % 2 > 0) {
				if (nameLegth > 0) {
					tv.setText(Html
							.fromHtml("<font color=#292f33>您还能输入</font><font color=#58aeef>"
									+ (nameLegth - 1)
									+ "</font><font color=#292f33>字</font>"));
				} else {

					tv.setText(Html
							.fromHtml("<font color=#292f33>最多输入</font><font color=#ff3b30>"
									+ noteLength
									+ "</font><font color=#292f33>字</font>"));
				}
			} else {
				// An even count allows zero remaining before switching to the red limit text.
				if (nameLegth >= 0) {
					tv.setText(Html
							.fromHtml("<font color=#292f33>您还能输入</font><font color=#58aeef>"
									+ nameLegth
									+ "</font><font color=#292f33>字</font>"));
				} else {
					tv.setText(Html
							.fromHtml("<font color=#292f33>最多输入</font><font color=#ff3b30>"
									+ noteLength
									+ "</font><font color=#292f33>字</font>"));
				}
			}

		} else {
			tv.setText(Html
					.fromHtml("<font color=#292f33>输入</font><font color=#58aeef>1-"
							+ noteLength
							+ "</font><font color=#292f33>字</font>"));
		}

	}

	/**
	 * 发布话题
	 * 
	 */
	private void saveTopic(String title, String desc, String type, String at,
			String cards, boolean flagat) {
		ProgressDialog.showDialog(this);
		Map<String, String> params = new HashMap<String, String>();
		params.put("title", title);
		params.put("desc", desc);
		params.put("type", type);
		// Mentions are posted only when at least one was collected; cards depends on the type
		// being "1".
		if (flagat) {
			params.put("at", at);
		}
		if (type.equals("1")) {
			params.put("cards", cards);
		}

		RequestQueue queue = MyVolley.getRequestQueue();
		DefaultReqest<NoteListBean> detailRequest = new DefaultReqest<NoteListBean>(
				Request.Method.POST, Configs.WD_REQ_TOPIC_ADD, params,
				NoteListBean.class, new Response.Listener<NoteListBean>() {

					@Override
					public void onResponse(NoteListBean result) {
						flagPublishBut = true;
						ProgressDialog.dismissDialog();
						if (result != null) {
							// Success code 1 opens the confirmation screen only if a topic came
							// back; other codes show the code followed by the message.
							if (result.getCode() == 1) {

								if (result.getTopic() != null) {

									Intent intent = new Intent(App
											.getContext(),
											TopicPublishSucceedAct.class);

									intent.putExtra(
											"topicId",
											result.getTopic().getTopicId());
									// topicType 0 corresponds to the type posted from this screen.
									intent.putExtra(
											"topicType", 0);

									startActivityForResult(intent, 17);

								}

							} else {
								Tips.tipLong(result.getCode()
										+ result.getMessage());
							}
						} else {
							Tips.tipLong("网络不给力，信息提交失败");
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// On a transport error the guard is restored so the user can retry.
						flagPublishBut = true;
						ProgressDialog.dismissDialog();
						Tips.tipLong("网络不给力，信息提交失败");

					}
				});
		queue.add(detailRequest);
	}

}
