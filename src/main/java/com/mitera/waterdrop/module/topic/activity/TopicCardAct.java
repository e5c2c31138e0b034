/*
 * Collects a topic's name, description, card name and an optional list of linked entries, checks
 * them, and posts them as a new topic. Each edit box has a watcher that rewrites its hint label
 * with the characters left. The entries live in atList, whose last row is the add row; toAt
 * remembers a row, and onActivityResult inserts the entry returned for request code 1 or 5 there.
 * Saving validates the fields, turns the entries and the card name into JSON and calls saveTopic.
 * Its success opens a confirmation screen under request code 17.
 */
package com.mitera.waterdrop.module.topic.activity;

import android.app.Activity;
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
import com.mitera.waterdrop.module.my.bean.ComNameBean;
import com.mitera.waterdrop.module.topic.bean.NoteListBean;
import com.mitera.waterdrop.module.topic.adapter.TopicPublishAtAdapter;
import com.mitera.waterdrop.module.discover.bean.TopicPublishAtBean;
import com.mitera.waterdrop.utils.GsonMapper;
import com.mitera.waterdrop.utils.ViewUtils;
import com.mitera.waterdrop.utils.dialog.ProgressDialog;
import com.mitera.waterdrop.utils.dialog.VoteDetailMenuDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TopicCardAct extends BaseActivity implements View.OnClickListener, TopicPublishAtAdapter.TopicPublishAtInterface {

    private EditText et_topic_commom_name, et_topic_commom_content, et_topic_card_name;
    private TextView tv_topic_commom_name, tv_topic_commom_content;
    private ListView lv_topic_common;
    /**
     * Maximum lengths for the topic name, card name and description. They feed the hint labels,
     * the live counters and the checks made on save.
     */
    private final int nameLength = 12, cardNameLength = 4, contentLength = 50;

    private List<TopicPublishAtBean> atList;
    private TopicPublishAtAdapter publishAtAdapter;

    private TextView tv_topic_card_name;

    /**
     * Row in atList where the next returned entry is inserted. toAt sets it and addAt leaves it
     * unchanged, so it starts at 0.
     */
    private int position = 0;
    private List<Map<String, String>> atJsonList = new ArrayList<>();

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
        // The initial hints show the allowed range, for example 1-12 for the name;
        // getEditViewLength restores this form when a box is emptied.
        tv_topic_commom_name.setText(Html.fromHtml("<font color=#292f33>输入</font><font color=#58aeef>1-" + nameLength + "</font><font color=#292f33>字</font>"));
        tv_topic_commom_content.setText(Html.fromHtml("<font color=#292f33>输入</font><font color=#58aeef>1-" + contentLength + "</font><font color=#292f33>字</font>"));
        tv_topic_card_name.setText(Html.fromHtml("<font color=#292f33>输入</font><font color=#58aeef>1-" + cardNameLength + "</font><font color=#292f33>字</font>"));
        tv_public_title_save.setVisibility(View.VISIBLE);
        tv_public_title_save.setText("完成");
        et_topic_card_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                getEditViewLength(s, cardNameLength, tv_topic_card_name);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        et_topic_commom_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                getEditViewLength(s, nameLength, tv_topic_commom_name);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        et_topic_commom_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                getEditViewLength(s, contentLength, tv_topic_commom_content);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        tv_public_title_save.setOnClickListener(this);
        // atList starts with one empty bean, the add row, which stays last and is never submitted.
        atList = new ArrayList<TopicPublishAtBean>();
        atList.add(new TopicPublishAtBean());
        publishAtAdapter = new TopicPublishAtAdapter(this, atList, this);
        lv_topic_common.setAdapter(publishAtAdapter);
    }

    @Override
    public void deleteAt(int position) {
        // Removes by adapter row index; the adapter is notified directly because it holds the same
        // list.
        atList.remove(position);
        publishAtAdapter.notifyDataSetChanged();
    }

    @Override
    public void addAt() {
        VoteDetailMenuDialog.showDialog(this, null, 2,
                false, null);
    }

    @Override
    public void toAt(int position) {
        // Only the row position is stored here; the entry itself arrives later through
        // onActivityResult.
        VoteDetailMenuDialog.showDialog(this, null, 2,
                false, null);
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_public_title_save:
                // The checks run in the order name, description, card name, and the first failing
                // check stops the save.
                if (ViewUtils.EditSaveLengthTips(et_topic_commom_name, "话题名不能为空", "话题名最多" + nameLength + "个字", nameLength)) {
                    if (ViewUtils.EditSaveLengthTips(et_topic_commom_content, "话题简介不能为空", "话题简介最多" + contentLength + "个字", contentLength)) {
                        if (ViewUtils.EditSaveLengthTips(et_topic_card_name,"卡名不能为空","卡名最多"+cardNameLength+"个字",cardNameLength)){
                            // flagPublishBut blocks a second submit while a request is in flight;
                            // both saveTopic listeners set it back to true.
                            if (flagPublishBut){
                                flagPublishBut =false;
                                String at = "";
                                List<Map<String, String>> josnList = new ArrayList<>();
                                // A size above 1 means there is at least one real entry besides
                                // the add row. Example: [company, industry, add row] gives a
                                // two-element JSON array of type/atid objects.
                                if (atList != null && atList.size() > 1) {
                                    //最后一项为添加行，不提交
                                    for (int i = 0; i < atList.size() - 1; i++) {
                                        Map<String, String> map = new HashMap<String, String>();
                                        TopicPublishAtBean atBean = atList.get(i);
                                        // Set as soon as any entry is serialised and never reset
                                        // here, so saveTopic is told to send the at parameter.
                                        flagPublishIndustry=true;
                                        map.put("type", atBean.getType());
                                        map.put("atid", atBean.getId());

                                        josnList.add(map);
                                    }
                                    at = GsonMapper.getInstance().toJson(josnList);
                                }
                                List<String> cardNameJson = new ArrayList<>();

                                // The card name is sent as a one-element JSON array of strings.
                                cardNameJson.add(et_topic_card_name.getText().toString().trim());

                                String cardJsonStr = GsonMapper.getInstance().toJson(cardNameJson);
                                // topic is "1", so saveTopic also sends the cards parameter.
                                saveTopic(et_topic_commom_name.getText().toString().trim(), et_topic_commom_content.getText().toString().trim(), topic, at, cardJsonStr,flagPublishIndustry);
                            }

                        }

                    }
                }

                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK leave the list and the screen unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                    ComNameBean comBeab = (ComNameBean) data.getSerializableExtra("compbean");
                    if (comBeab != null) {
                        // The company is inserted at the remembered row with type "1". The adapter
                        // is refreshed here, as in case 5.
                        atList.add(position, new TopicPublishAtBean(String.valueOf(comBeab.getCode()), comBeab.getName(), "1"));
                        publishAtAdapter.upData(atList);
                    }
                    break;
                case 5:
                    if (data.getSerializableExtra("industrybean") != null) {
                        // The industry entry is inserted as delivered, at the remembered row.
                        // Inserting at any index up to the add row's index keeps the add row last.
                        atList.add(position, (TopicPublishAtBean) data.getSerializableExtra("industrybean"));
                        publishAtAdapter.upData(atList);
                    }
                    break;
                case 17:
                    // Request 17 is the confirmation screen started by saveTopic. Its OK result is
                    // passed on and this screen closes.
                    setResult(Activity.RESULT_OK);
                    finish();
                    break;
            }
        }

    }

    /**
     * Rewrites the hint label with the characters left. The count from ViewUtils.getChineseCount
     * is halved, and an odd count takes one more off. Example with length 12: a count of 5 gives
     * 12 - 2 = 10, odd, so 9 is shown. A count of 24 gives 0, which is shown. A count of 25 or 26
     * switches the label to the red "at most 12" form.
     */
    private static void getEditViewLength(CharSequence s, int length, TextView textView) {
        int strLength = ViewUtils.getChineseCount(s);
        int nameLegth = length - strLength / 2;
        if (s.length() > 0) {
            if (strLength % 2 > 0) {
                if (nameLegth > 0) {
                    textView.setText(Html.fromHtml("<font color=#292f33>您还能输入</font><font color=#58aeef>" + (nameLegth - 1) + "</font><font color=#292f33>字</font>"));
                } else {
                    textView.setText(Html.fromHtml("<font color=#292f33>最多输入</font><font color=#ff3b30>" + length + "</font><font color=#292f33>字</font>"));
                }
            } else {

                if (nameLegth >= 0) {
                    textView.setText(Html.fromHtml("<font color=#292f33>您还能输入</font><font color=#58aeef>" + nameLegth + "</font><font color=#292f33>字</font>"));
                } else {
                    textView.setText(Html.fromHtml("<font color=#292f33>最多输入</font><font color=#ff3b30>" + length + "</font><font color=#292f33>字</font>"));
                }
            }

        } else {
            // An empty box shows the initial 1-N range again.
            textView.setText(Html.fromHtml("<font color=#292f33>输入</font><font color=#58aeef>1-" + length + "</font><font color=#292f33>字</font>"));
        }

    }

    /**
     * Topic type sent to the server; the value "1" also makes saveTopic include the cards
     * parameter.
     */
    private String topic = "1";
    private boolean flagPublishIndustry = false; //行业标签是否需要加入网络请求
    private boolean flagPublishBut = true; //发布按钮是否可用，防止重复提交

    /**
     * params always carries title, desc and type. It carries at only when flagat is true, and
     * cards only for type "1".
     */
    private void saveTopic(String title, String desc, String type, String at, String cards,boolean flagat) {
        ProgressDialog.showDialog(this);
        Map<String, String> params = new HashMap<String, String>();
        params.put("title", title);
        params.put("desc", desc);
        params.put("type", type);
        if (flagat){
            params.put("at", at);
        }
        if (type.equals("1")){
            params.put("cards", cards);
        }
        RequestQueue queue = MyVolley.getRequestQueue();
        DefaultReqest<NoteListBean> detailRequest = new DefaultReqest<NoteListBean>(Request.Method.POST, Configs.WD_REQ_TOPIC_ADD, params, NoteListBean.class,
                new Response.Listener<NoteListBean>() {
                    @Override
                    public void onResponse(NoteListBean result) {
                        // The button is re-enabled first, so another attempt is possible whatever
                        // the outcome.
                        flagPublishBut =true;

                        ProgressDialog.dismissDialog();
                        if (result != null) {
                            if (result.getCode() == 1) {
                                result.getTopic();

                                    // On success, opens the confirmation screen with the new topic
                                    // id and topic type 1 under request code 17, which
                                    // onActivityResult handles.
                                    Intent intent = new Intent(App.getContext(), TopicPublishSucceedAct.class);
                                    intent.putExtra("topicId", result.getTopic().getTopicId());
                                    intent.putExtra("topicType",1);
                                    startActivityForResult(intent, 17);

                            } else {
                                // Server errors show the code followed by the message.
                                Tips.tipLong(result.getCode() + result.getMessage());
                            }
                        } else {
                            Tips.tipLong("网络不给力，信息提交失败");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A transport failure also re-enables the button and dismisses the dialog before
                // showing the tip.
                flagPublishBut =true;

                ProgressDialog.dismissDialog();
                Tips.tipLong("网络不给力，信息提交失败");
            }
        });

        queue.add(detailRequest);
    }
}
