/*
 * Builds a topic-creation screen that collects a name, a description, a card name and a list of
 * company or industry mentions, then posts them as a topic of type "1". Text watchers on each
 * field refresh a remaining-count hint through getEditViewLength. The adapter's callbacks and
 * onActivityResult edit atList, which starts with a single blank placeholder, and the submit loop
 * leaves out its last entry. Tapping the title-bar save item validates the three fields,
 * serializes the mentions and card name to JSON and hands them to saveTopic. A successful post
 * opens TopicPublishSucceedAct, and that screen's OK result closes this one too.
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
 * 带卡名的话题
 * 
 */
public class TopicCardAct extends BaseActivity implements View.OnClickListener,
		TopicPublishAtAdapter.TopicPublishAtInterface {

	private EditText et_topic_commom_name, et_topic_card_name;
	private EditText et_topic_commom_content;
	private TextView tv_topic_commom_name, tv_topic_card_name;
	private TextView tv_topic_commom_content;
	private ListView lv_topic_common;

	/**
	 * Mention entries shown by lv_topic_common; index 0 begins as an empty TopicPublishAtBean.
	 */
	private List<TopicPublishAtBean> atList;
	private TopicPublishAtAdapter publishAtAdapter;
	/**
	 * Maximum lengths, used both by the live hints and by the save-time checks.
	 */
	private final int nameLength = 12;
	private final int cardNameLength = 4;
	private final int contentLength = 50;
	/**
	 * Insertion index for the next company or industry pick; only toAt changes it, so it stays 0
	 * until a row is tapped.
	 */
	private int position = 0;
	private List<Map<String, String>> atJsonList = new ArrayList<Map<String, String>>();
	/**
	 * Set during submission when at least one mention is serialized; it decides whether saveTopic
	 * adds the at parameter.
	 */
	private boolean flagPublishIndustry = false;
	/**
	 * Topic type sent to the server; the value "1" also makes saveTopic include the cards
	 * parameter.
	 */
	private String topic = "1";

	/**
	 * Blocks double submission: it is cleared when a post starts and restored in both the response
	 * and error listeners.
	 */
	private boolean flagPublishBut = true;

	@Override
	protected int getContentViewId() {
		return R.layout.act_topic_card;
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
		et_topic_card_name = (EditText) findViewById(R.id.et_topic_card_name);
		et_topic_commom_content = (EditText) findViewById(R.id.et_topic_commom_content);
		tv_topic_commom_name = (TextView) findViewById(R.id.tv_topic_commom_name);
		tv_topic_card_name = (TextView) findViewById(R.id.tv_topic_card_name);
		tv_topic_commom_content = (TextView) findViewById(R.id.tv_topic_commom_content);
		lv_topic_common = (ListView) findViewById(R.id.lv_topic_common);

		// Initial hints use the same wording getEditViewLength shows for an empty field; the
		// literals 12, 50 and 4 match nameLength, contentLength and cardNameLength.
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

		tv_topic_card_name
				.setText(Html
						.fromHtml("<font color=#292f33>输入</font><font color=#58aeef>"
								+ 1
								+ "-"
								+ 4
								+ "</font><font color=#292f33>字</font>"));

		// The base class's title-bar save item serves as the submit button on this screen.
		tv_public_title_save.setVisibility(View.VISIBLE);
		tv_public_title_save.setText("完成");
		// Each watcher recomputes its own field's hint on every change, passing that field's
		// limit.
		et_topic_card_name.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				getEditViewLength(s, cardNameLength, tv_topic_card_name);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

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
		// The list starts with one empty bean at index 0; new picks are inserted before it, and
		// submission skips the final entry.
		atList = new ArrayList<TopicPublishAtBean>();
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
		// Removes the entry at the index reported by the adapter and redraws the list.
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
		// Opens the picker menu without updating position, so the resulting pick is inserted at
		// the index left by the last toAt call, or at 0.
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
		// Remembers the tapped row so onActivityResult inserts the chosen company or industry at
		// that index.
		VoteDetailMenuDialog.showDialog(this, null,
				2, false, null);
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_public_title_save:
			// The && chain short-circuits, so later fields are not checked once one check returns
			// false.
			if (ViewUtils.EditSaveLengthTips(et_topic_commom_name,
					"话题名不能为空", "话题名最多12个字", nameLength)
					&& ViewUtils.EditSaveLengthTips(et_topic_commom_content,
							"话题简介不能为空", "话题简介最多50个字", contentLength)
					&& ViewUtils.EditSaveLengthTips(et_topic_card_name,
							"卡名不能为空", "卡名最多4个字", cardNameLength)) {

				if (flagPublishBut) {

					flagPublishBut = false;
					String at = "";
					List<Map<String, String>> josnList = new ArrayList<Map<String, String>>();
					// A size of 1 means only the blank item is present; at then stays empty and
					// is not sent.
					flagPublishIndustry = false;
					if (atList != null && atList.size() > 1) {
						// Stops one short of the end to leave out the trailing placeholder.
						// Example: after one company pick the list is [company, blank], size 2, so
						// only i = 0 is serialized, giving a one-element JSON array holding its
						// type and atid.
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

					// The card name is sent as a JSON array holding a single trimmed string.
					List<String> cardNameJson = new ArrayList<String>();
					cardNameJson.add(et_topic_card_name.getText().toString()
							.trim());
					String cardJsonStr = GsonMapper.getInstance().toJson(
							cardNameJson);
					// topic is "1" here, so saveTopic also sends cards.
					saveTopic(et_topic_commom_name.getText().toString().trim(),
							et_topic_commom_content.getText().toString().trim(),
							topic, at, cardJsonStr, flagPublishIndustry);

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
		// Cancelled results are ignored. Request codes 1 and 5 carry a company pick and an
		// industry pick, and 17 is the success screen's result.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1: {
				ComNameBean comBeab = (ComNameBean) data
						.getSerializableExtra("compbean");
				if (comBeab != null) {
					// Company picks become a bean with type "1" and the company code as its id.
					atList.add(position,
							new TopicPublishAtBean(String.valueOf(comBeab
									.getCode()), comBeab.getName(),
									"1"));
					publishAtAdapter.upData(atList);
				}
			}
				break;
			case 5:
				// The industry bean is inserted as it is, keeping the type and id it already
				// carries.
				if (data.getSerializableExtra("industrybean") != null) {
					atList.add(position, (TopicPublishAtBean) data
							.getSerializableExtra("industrybean"));
					publishAtAdapter.upData(atList);
				}

				break;

			// The success screen was started with request code 17; its OK result closes this
			// screen and passes OK on to the caller.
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
		// The count from ViewUtils.getChineseCount is halved to get the characters used, and an
		// odd count costs one more. Example with limit 12: a count of 5 gives 12 - 2 = 10, which
		// is odd, so 9 remain. A count of 24 gives 0 remaining. A count of 25 also gives 0 and is
		// odd, so the red "at most 12" message appears.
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
				// With an even count, exactly zero remaining still shows the blue count; only a
				// negative result switches to the red limit message.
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
			// An empty field falls back to the initial "1 to limit" hint.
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
		// The dialog is dismissed in both the success and the error listener.
		ProgressDialog.showDialog(this);
		Map<String, String> params = new HashMap<String, String>();
		params.put("title", title);
		params.put("desc", desc);
		params.put("type", type);
		// at is sent only when mentions were serialized; cards is sent only for type "1".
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
						// Code 1 with a topic opens the success screen under request code 17. Code
						// 1 without a topic does nothing further. Any other code shows the code
						// followed by the server message.
						if (result != null) {
							if (result.getCode() == 1) {

								if (result.getTopic() != null) {

									Intent intent = new Intent(App.getContext(),
											TopicPublishSucceedAct.class);

									intent.putExtra("topicId",
											result.getTopic().getTopicId());
									// topicType 1 matches the type this screen posts.
									intent.putExtra("topicType",
											1);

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
						// A transport error resets the guard and shows the same failure tip as a
						// null result.
						flagPublishBut = true;
						ProgressDialog.dismissDialog();
						Tips.tipLong("网络不给力，信息提交失败");

					}
				});
		queue.add(detailRequest);
	}

}
