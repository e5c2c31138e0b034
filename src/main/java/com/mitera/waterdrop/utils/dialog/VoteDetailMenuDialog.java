/*
 * Shows one shared pop-up menu over a note detail or topic screen and runs the action behind each
 * menu item. showDialog builds and wires the dialog once into the static field. The flag argument
 * picks the vote section (1) or the topic section (2). Each item either logs an analytics event
 * and opens another screen, calls the caller's share callback, or calls deleteAction. deleteAction
 * posts the note's id to the server and, on success, finishes the activity with a result.
 * dismissDialog clears the field, so the next showDialog builds a fresh dialog with that call's
 * arguments.
 */
package com.mitera.waterdrop.utils.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mitera.waterdrop.App;
import com.mitera.waterdrop.R;
import com.mitera.waterdrop.base.BaseActivity;
import com.mitera.waterdrop.base.BaseResponse;
import com.mitera.waterdrop.base.DefaultReqest;
import com.mitera.waterdrop.config.Configs;
import com.mitera.waterdrop.lib.utils.MyVolley;
import com.mitera.waterdrop.lib.utils.Tips;
import com.mitera.waterdrop.module.topic.activity.ComprehendAct;
import com.mitera.waterdrop.module.topic.activity.NoteVoteMeAct;
import com.mitera.waterdrop.module.topic.bean.NoteBean;
import com.mitera.waterdrop.module.topic.bean.UserBean;
import com.mitera.waterdrop.module.utilsBean.DataConfig;
import com.mitera.waterdrop.module.utilsBean.DataPosition;
import com.mitera.waterdrop.utils.FileUtils;
import com.mitera.waterdrop.utils.GsonMapper;
import com.mitera.waterdrop.utils.activity.LevelDetailAct;
import com.mitera.waterdrop.utils.activity.SearchListAct;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 帖子详情的弹出层
 * 
 */
public class VoteDetailMenuDialog {

	/**
	 * One shared dialog for the whole app. It is built and wired only when this is null, so the
	 * activity, note, flag and share callback of the first call stay bound until dismissDialog
	 * or a cancel clears it.
	 */
	private static Dialog vote_menu_dialog;

	public static void showDialog(final BaseActivity activity,
			final NoteBean note, int flag, boolean flagUser,
			final ShareNoteDetailInterface share) {
		// Nothing is built or shown for a null or finishing activity, since the dialog is attached
		// to that activity's window.
		if (activity != null && !activity.isFinishing()) {
			if (vote_menu_dialog == null) {
				vote_menu_dialog = new Dialog(activity, R.style.common_dialog);
				vote_menu_dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// Compared by identity, so cancelling an older dialog cannot clear a newer
						// one stored in the field.
						if (vote_menu_dialog == dialog) {
							vote_menu_dialog = null;
						}
					}
				});
				View v = LayoutInflater.from(activity).inflate(
						R.layout.dialog_vote_menu, null);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT);
				vote_menu_dialog.addContentView(v, params);
				Window window = vote_menu_dialog.getWindow();
				WindowManager.LayoutParams lp = window.getAttributes();
				// Darkens what lies behind the dialog to 60 percent; this only takes effect
				// together with FLAG_DIM_BEHIND added below.
				lp.dimAmount = 0.6f;
				window.setAttributes(lp);
				window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

				RelativeLayout rl_note_detail_menu = ((RelativeLayout) v
						.findViewById(R.id.rl_note_detaile_menu));
				RelativeLayout rl_note_detail_vote_menu_vote_me = ((RelativeLayout) v
						.findViewById(R.id.rl_note_detail_vote_menu_vote_me));
				RelativeLayout rl_note_detail_vote_menu_industry = ((RelativeLayout) v
						.findViewById(R.id.rl_note_detail_vote_menu_industry));
				RelativeLayout rl_note_detail_vote_menu_comp = ((RelativeLayout) v
						.findViewById(R.id.rl_note_detail_vote_menu_comp));
				RelativeLayout rl_note_detail_vote_menu_whistle_blowing = ((RelativeLayout) v
						.findViewById(R.id.rl_note_detail_vote_menu_whistle_blowing));
				RelativeLayout rl_note_detail_vote_menu_share = ((RelativeLayout) v
						.findViewById(R.id.rl_note_detail_vote_menu_share));
				RelativeLayout rl_note_detail_vote_menu_delete = ((RelativeLayout) v
						.findViewById(R.id.rl_note_detail_vote_menu_delete));
				LinearLayout ll_dialog_vote = (LinearLayout)v.findViewById(R.id.ll_dialog_vote);

				LinearLayout ll_dialog_topic = (LinearLayout)v.findViewById(R.id.ll_dialog_topic);
				RelativeLayout rl_opic_publish_industry = (RelativeLayout) v.findViewById(R.id.rl_opic_publish_industry);
				RelativeLayout rl_opic_publish_comp = (RelativeLayout) v.findViewById(R.id.rl_opic_publish_comp);
				// Any flag other than 1 or 2 leaves both sections with the visibility the layout
				// gives them.
				if (flag == 1) {
					// 是否可以删除帖子

					if (flagUser) {
						// flagUser alone decides whether the delete item appears.
						rl_note_detail_vote_menu_delete
								.setVisibility(View.VISIBLE);
					} else {
						rl_note_detail_vote_menu_delete.setVisibility(View.GONE);
					}
					// 举报按钮在帖子详情里任何情况都隐藏
					if ((activity.getIntent().getIntExtra("type", 0) & 4) == 4) {
						// 可以显示看谁投票了
						rl_note_detail_vote_menu_whistle_blowing
								.setVisibility(View.GONE);
						// Bit 4 of the launching intent's "type" extra enables the who-voted item.
						// Type 5 (binary 101) shows it, type 3 (binary 011) hides it, and a
						// missing extra defaults to 0 and hides it.
						rl_note_detail_vote_menu_vote_me
								.setVisibility(View.VISIBLE);
					} else {
						rl_note_detail_vote_menu_whistle_blowing
								.setVisibility(View.GONE);
						rl_note_detail_vote_menu_vote_me.setVisibility(View.GONE);
					}
					ll_dialog_vote.setVisibility(View.VISIBLE);
					ll_dialog_topic.setVisibility(View.GONE);
				}else if (flag == 2) {
					ll_dialog_vote.setVisibility(View.GONE);
					ll_dialog_topic.setVisibility(View.VISIBLE);
				}

				// 干掉弹出层
				rl_note_detail_menu.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismissDialog();
					}
				});

				// 看谁投票了
				rl_note_detail_vote_menu_vote_me
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								MobclickAgent.onEvent(App.getContext(),
										"Fc-WhoVote");
								// Reuses the current activity's own intent, retargeted with
								// setClass, so NoteVoteMeAct receives all the same extras.
								Intent intent = activity.getIntent();
								activity.startActivity(intent.setClass(activity,
										NoteVoteMeAct.class));
								dismissDialog();
							}
						});

				// 关于行业
				rl_note_detail_vote_menu_industry
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The menu closes before the next screen starts, so the new
								// activity opens with the menu already gone.
								dismissDialog();
								MobclickAgent.onEvent(App.getContext(),
										"Fc-Ind");
								UserBean user = note.getUser();
								Intent intent = new Intent(App.getContext(),
										ComprehendAct.class);
								// Comprehend type 0 asks for the industry view; the company item
								// below passes 1 with a companyId instead.
								intent.putExtra("WD_KEY_COMPREHEND_TYPE",
										0);
								// A note with no user falls back to an empty UserBean, so the id
								// passed is that bean's default rather than a null dereference.
								user = user == null ? new UserBean() : user;
								intent.putExtra("industryId", user.getIndustryId());
								activity.startActivity(intent);
							}
						});

				// 查看公司
				rl_note_detail_vote_menu_comp
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dismissDialog();
								MobclickAgent.onEvent(App.getContext(),
										"Fc-Com");
								UserBean user = note.getUser();
								Intent intent = new Intent(App.getContext(),
											ComprehendAct.class);
								intent.putExtra(
											"WD_KEY_COMPREHEND_TYPE",
											1);
								user = user == null ? new UserBean() : user;
								intent.putExtra("companyId", user.getCompanyId());
								activity.startActivity(intent);
							}
						});

				// 举报
				rl_note_detail_vote_menu_whistle_blowing
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								MobclickAgent.onEvent(App.getContext(),
										"Fc-Alert");
								dismissDialog();
							}
						});

				// 分享
				rl_note_detail_vote_menu_share
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The share callback runs while the menu is still open, and the
								// menu is dismissed after it returns.
								share.share();
								dismissDialog();
							}
						});

				// 删除
				rl_note_detail_vote_menu_delete
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dismissDialog();
								MobclickAgent.onEvent(App.getContext(),
										"Fc-Delete");
								// The menu is already dismissed, so only deleteAction's progress
								// dialog is on screen during the request.
								deleteAction(activity, note);
							}
						});

				rl_opic_publish_industry
						.setOnClickListener(new View.OnClickListener() {
							// These fields belong to the listener instance and live as long as the
							// dialog does.
							String configName = "json_industry";
							DataConfig dataConfig_industry;

							@Override
							public void onClick(View v) {
								// Because the field is cleared first, each click reads and parses
								// the industry asset again.
								dataConfig_industry = null;
								if (dataConfig_industry == null) {
									String config_str = FileUtils.getFromAssets(
											activity, configName);
									dataConfig_industry = GsonMapper.getInstance()
											.fromJson(config_str, DataConfig.class);
								}
								List<DataPosition> industryList = dataConfig_industry
									.getIndustry();
								Intent intentIdentity = new Intent(
									App.getContext(), LevelDetailAct.class);
								intentIdentity.putExtra("title", "行业方向");
								intentIdentity.putExtra("identitystr", "");
								// The result comes back to this activity's onActivityResult under
								// request code 5.
								intentIdentity.putExtra("industryflagact", 1);
								intentIdentity
									.putExtra("identitylist",
										(Serializable) industryList);
								activity.startActivityForResult(intentIdentity, 5);
								dismissDialog();
							}
						});

				rl_opic_publish_comp
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(App.getContext(),
										SearchListAct.class);
								intent.putExtra("title", "提醒公司名称");
								intent.putExtra("falgstr",
										2);
								intent.putExtra("hint", "请输入提醒公司简称");
								// Request code 1 lets the calling activity tell the company search
								// result apart from the industry picker's code 5.
								activity.startActivityForResult(intent,
										1);
								dismissDialog();
							}
						});
			}
			// If the menu is already showing, a repeated call does nothing.
			if (vote_menu_dialog != null && activity != null
					&& !activity.isFinishing() && !vote_menu_dialog.isShowing()) {
				vote_menu_dialog.show();
			}
		}
	}

	/**
	 * Dismisses the dialog and drops it, so the next showDialog rebuilds it with new arguments. A
	 * null field is tolerated, which lets every menu action call this.
	 */
	public static void dismissDialog() {
		if (vote_menu_dialog != null) {
			vote_menu_dialog.dismiss();
		}
		vote_menu_dialog = null;
	}

	// 分享冒泡接口
	public interface ShareNoteDetailInterface {
		/**
		 * Called by the share item; the caller supplies the actual sharing.
		 */
		public void share();
	}

	/**
	 * 删除操作
	 */
	public static void deleteAction(final BaseActivity activity, final NoteBean note) {
		// Shows a progress dialog and then queues a POST to WD_REQ_POST_DELETE. Every response or
		// error path dismisses the progress dialog again.
		ProgressDialog.showDialog(activity);
		Map<String, String> params = new HashMap<String, String>();
		// The note must be non-null, because its post id is read here and sent as a string.
		params.put("postId", String.valueOf(note.getPostId()));

		RequestQueue queue = MyVolley.getRequestQueue();
		DefaultReqest<BaseResponse> detailRequest = new DefaultReqest<BaseResponse>(
			Request.Method.POST, Configs.WD_REQ_POST_DELETE, params,
			BaseResponse.class,
			new Response.Listener<BaseResponse>() {
				@Override
				public void onResponse(BaseResponse result) {
					ProgressDialog.dismissDialog();
					if (result != null) {
						// Code 1 means success. The note and operation 1 go back through the
						// activity's own intent with RESULT_OK, and the activity closes so its
						// caller can drop the post. Any other code just shows the server's
						// message.
						if (result.getCode() == 1) {
							Tips.tipLong(result.getMessage());
							Intent intent = activity.getIntent();
							intent.putExtra(
									"WD_KEY_OPERATION",
									1);
							intent.putExtra("post", note);
							activity.setResult(Activity.RESULT_OK, intent);
							activity.finish();
						} else {
							Tips.tipLong(result.getMessage());
						}
					} else {
						// A null parsed response gets the same network-failure tip as a transport
						// error, shown long rather than short.
						Tips.tipLong("网络不给力，信息提交失败");
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					ProgressDialog.dismissDialog();
					Tips.tipShort("网络不给力，信息提交失败");
				}
			});
		// The request is sent asynchronously, and this method returns at once.
		queue.add(detailRequest);
	}

}
