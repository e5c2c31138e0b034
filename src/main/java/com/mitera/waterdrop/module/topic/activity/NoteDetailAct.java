/*
 * Shows one post with a paged list of its comments. It lets the current user add comments, delete
 * their own comments, favor the post, vote and share, and it reports changes back to the calling
 * screen on exit. getNoteDetail loads the post with the first 20 comments and resets both lists.
 * getCommentList appends later pages, using the number of comments already held as the offset.
 * saveComment and deleteComment change the shared comments list, the note's comment count and both
 * adapters once the server answers. favorOrUnfavor and vote record the latest action in map, and
 * onKeyDown and activityBack put it into the result Intent.
 */
package com.mitera.waterdrop.module.topic.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.mitera.waterdrop.App;
import com.mitera.waterdrop.R;
import com.mitera.waterdrop.base.BaseActivity;
import com.mitera.waterdrop.base.BaseResponse;
import com.mitera.waterdrop.base.DefaultReqest;
import com.mitera.waterdrop.config.Configs;
import com.mitera.waterdrop.lib.utils.MyVolley;
import com.mitera.waterdrop.lib.utils.Tips;
import com.mitera.waterdrop.module.my.bean.LoginBean;
import com.mitera.waterdrop.module.topic.adapter.NoteAdapter;
import com.mitera.waterdrop.module.topic.holder.INoteListener;
import com.mitera.waterdrop.module.note.adapter.NoteDetailAdapter;
import com.mitera.waterdrop.module.topic.bean.CommentBean;
import com.mitera.waterdrop.module.topic.bean.CommentDetailBean;
import com.mitera.waterdrop.module.topic.bean.NoteBean;
import com.mitera.waterdrop.module.topic.bean.NoteDetailBean;
import com.mitera.waterdrop.module.topic.bean.UserBean;
import com.mitera.waterdrop.module.utilsBean.HashMapBean;
import com.mitera.waterdrop.utils.GsonMapper;
import com.mitera.waterdrop.utils.ProtocolManager;
import com.mitera.waterdrop.utils.PxAndDipUtils;
import com.mitera.waterdrop.utils.ViewUtils;
import com.mitera.waterdrop.utils.dialog.CommentDialog;
import com.mitera.waterdrop.utils.dialog.ProgressDialog;
import com.mitera.waterdrop.utils.dialog.ShareDialog;
import com.mitera.waterdrop.utils.dialog.TipDialog;
import com.mitera.waterdrop.utils.dialog.VoteDetailMenuDialog;
import com.mitera.waterdrop.views.CalculateHeightListView;
import com.mitera.waterdrop.views.ptr.PullToRefreshBase;
import com.mitera.waterdrop.views.ptr.PullToRefreshBase.Mode;
import com.mitera.waterdrop.views.ptr.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 贴子详情
 */

public class NoteDetailAct extends BaseActivity implements View.OnClickListener,PullToRefreshBase.OnRefreshListener2<ScrollView>,TipDialog.TipDialogListener, INoteListener, AdapterView.OnItemLongClickListener, VoteDetailMenuDialog.ShareNoteDetailInterface {
	
	private android.widget.RelativeLayout rl_publish_note;
	private ImageView iv_null;

	/**
	 * Holds at most one entry, keyed by post id, because it is cleared before each put. The value
	 * is 0 or 1 for unfavor or favor, or the chosen option id for a vote. It is returned to the
	 * caller only when its size is exactly 1.
	 */
	private HashMap<Long, Long> map = new HashMap<Long, Long>();
	/**
	 * Serializable wrapper sent back as the "map" extra. It is created in
	 * initDateBeforSetContentView so favorOrUnfavor and vote can always call setMap on it.
	 */
	private HashMapBean mapBean;

	private TextView tv_null;

	private CalculateHeightListView lv_note;

	private CalculateHeightListView lv_comment;

	private PullToRefreshScrollView lv_ptr;

	private ImageView iv_share;

	private LinearLayout ll_operation;

	private LinearLayout ll_null;

	private RelativeLayout rl_comment_page;
	private EditText et_comment;

	private ImageView iv_vote_dialog_cancel;

	private ImageView iv_vote_dialog_ok;

	private LinearLayout ll_comment_page;

	/** 帖子ID */
	private long postId;
	
	/** 评论ID */
	private long commentId;
	
	/** 操作用户ID */
	private long userId;
	
	/** 分享内容 */
	private String shareStr = "";
	
	/** 当前页下标 */
	private int pageIndex = 1;

	/**
	 * Null until a detail response with code 1 arrives. If that response carries no post, an empty
	 * NoteBean takes its place.
	 */
	private NoteBean note;

	/**
	 * Every loaded comment page in display order. Its size is the offset for the next page, and
	 * the same list instance is given to detailAdapter.
	 */
	private List<CommentDetailBean> comments = new ArrayList<CommentDetailBean>();

	/**
	 * Holds at most the single current post, so lv_note shows it as a one-row list through
	 * NoteAdapter.
	 */
	private List<NoteBean> notes = new ArrayList<NoteBean>();

	private TextView tv_vote_dialog_remind;

	private View header_detail;

	//评论输入内容
	private String voteContent = "";
    
    //评论内容长度上限
    private final int editTextLength = 140;
	
	private NoteAdapter noteAdapter;

	private NoteDetailAdapter detailAdapter;

	
    @Override
	protected int getContentViewId() {
		return R.layout.act_note_detail;
	}

	@Override
	protected int checkTicket() {
		return 0;
	}

	@Override
	protected String getTitleText() {
		return "贴子";
	}    

	@Override
	protected void initDateBeforSetContentView() {
		super.initDateBeforSetContentView();
		// Defaults to 0 when the launching Intent has no "postId" extra, and every request then
		// sends "0".
		postId = getIntent().getLongExtra("postId", 0);
		mapBean = new HashMapBean();
	}

	@Override
	protected void initViews() {
		lv_note = (CalculateHeightListView)findViewById(R.id.lv_note);
		lv_comment = (CalculateHeightListView)findViewById(R.id.lv_comment);
		lv_ptr = (PullToRefreshScrollView)findViewById(R.id.lv_ptr);
		iv_share = (ImageView)findViewById(R.id.iv_share);
		ll_operation = (LinearLayout)findViewById(R.id.ll_operation);
		ll_null = (LinearLayout)findViewById(R.id.ll_null);
		iv_null = (ImageView)findViewById(R.id.iv_null);
		tv_null = (TextView)findViewById(R.id.tv_null);
		header_detail = LayoutInflater.from(this).inflate(R.layout.head_note_detail_vote, null);
		rl_comment_page = (RelativeLayout)findViewById(R.id.rl_comment_page);
		et_comment = (EditText)findViewById(R.id.et_comment);
		tv_vote_dialog_remind = (TextView)findViewById(R.id.tv_vote_dialog_remind);
		iv_vote_dialog_cancel = (ImageView)findViewById(R.id.iv_vote_dialog_cancel);
		iv_vote_dialog_ok = (ImageView)findViewById(R.id.iv_vote_dialog_ok);
		ll_comment_page = (LinearLayout)findViewById(R.id.ll_comment_page);
		rl_publish_note  = (RelativeLayout) findViewById(R.id.rl_publish_note);//发表新帖子

		ll_operation.setOnClickListener(this);
		if (null != lv_comment) {
			// The header is added before setAdapter below, an order ListView requires on older
			// platform versions. It takes list position 0, so comment rows start at position 1.
			lv_comment.addHeaderView(header_detail);
		}

		noteAdapter = new NoteAdapter(this, notes, this);
		lv_note.setAdapter(noteAdapter);

		// The adapter receives the same comments list instance, so later addAll or remove calls
		// followed by setData show up in the list.
		detailAdapter = new NoteDetailAdapter(this, comments);
		lv_comment.setAdapter(detailAdapter);
		lv_comment.setOnItemLongClickListener(this);

		lv_ptr.setOnRefreshListener(this);
		
		public_icon_right.setVisibility(View.VISIBLE);
		public_icon_right.setOnClickListener(this);
		public_icon_right.setImageResource(R.drawable.selector_iv_vote_menu);
		iv_share.setOnClickListener(this);
		// The first load starts once the listeners are wired. pageIndex is still 1, so the
		// progress dialog is shown.
		getNoteDetail();
		
		addRemindListener(et_comment);
		iv_vote_dialog_cancel.setOnClickListener(this);
		rl_comment_page.setOnClickListener(this);
		iv_vote_dialog_ok.setOnClickListener(this);
		ll_comment_page.setOnClickListener(this);
		
		
		// Default empty-state text for a post without comments. The code 23 branch of the detail
		// response replaces it with the deleted-post text.
		iv_null.setImageResource(R.drawable.iv_null_comment);
		tv_null.setText("还没有评论,赶紧抢沙发");
	}

	/**
	 * 获取贴子详情
	 */
	private void getNoteDetail() {
		// The blocking dialog appears only for the first load or a pull-down refresh. Both
		// callbacks call onRefreshComplete and dismissDialog, which ends whichever indicator is
		// active.
		if (pageIndex == 1) {
			ProgressDialog.showDialog(this);
		}

		Map<String, String> params = new HashMap<String, String>();
		params.put("postId", String.valueOf(postId));
		// Requests the first 20 comments together with the post. getCommentList pages with limit
		// 20, so page sizes match.
		params.put("commentSize", String.valueOf(20));

		RequestQueue queue = MyVolley.getRequestQueue();
		DefaultReqest<NoteDetailBean> detailRequest = new DefaultReqest<NoteDetailBean>(Method.GET, Configs.WD_REQ_POST_DETAIL, params, NoteDetailBean.class, new Listener<NoteDetailBean>() {
			@Override
			public void onResponse(NoteDetailBean result) {
				lv_ptr.onRefreshComplete();
				ProgressDialog.dismissDialog();
				if (result != null) {
					// Hides both lists and stretches the empty view to fill the screen, centered.
					// The menu icon and publish button stay visible only if the response still
					// carries a post.
					if (result.getCode() == 23) {//帖子不存在
						lv_comment.setVisibility(View.GONE);
						lv_note.setVisibility(View.GONE);
						ll_null.setVisibility(View.VISIBLE);
						LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
						params.gravity = Gravity.CENTER;
						ll_null.setLayoutParams(params);
						tv_null.setText("该贴已被删除");
						iv_null.setImageResource(R.drawable.iv_null_note_detail);
						
						if(result.getPost() == null){
							public_icon_right.setVisibility(View.GONE);
							rl_publish_note.setVisibility(View.GONE);
						}else{
							public_icon_right.setVisibility(View.VISIBLE);
							rl_publish_note.setVisibility(View.VISIBLE);
						}
						
					} else {
						// An empty share text in a later response leaves the previous shareStr in
						// place.
						if (!TextUtils.isEmpty(result.getShareText())) {
							shareStr = result.getShareText();
						}
							if (result.getCode() == 1) {
								// On page 1 (first load or pull-down) both lists are cleared
								// before refilling, so a refresh does not duplicate rows. A
								// missing post is replaced by an empty NoteBean, which keeps notes
								// at exactly one element.
								if (pageIndex == 1) {
									comments.clear();
									notes.clear();
									note = result.getPost();
									if(note == null){
										public_icon_right.setVisibility(View.GONE);
										rl_publish_note.setVisibility(View.GONE);
										note = new NoteBean();
									}else{
										public_icon_right.setVisibility(View.VISIBLE);
										rl_publish_note.setVisibility(View.VISIBLE);
									}
									notes.add(note);
									noteAdapter.setData(notes);
									noteAdapter.notifyDataSetChanged();
								}
								
								// pageIndex advances only when a comment list came back. For
								// example, the first load moves it from 1 to 2, so later progress
								// dialogs are skipped.
								if (null != result.getComments()) {
									comments.addAll(result.getComments());
									detailAdapter.setData(comments);
									UserBean user = note.getUser();
									if (user == null) {
										user = new UserBean();
									}
									// Passes the post author's id to the adapter. A post without a
									// user passes the id of a newly built UserBean instead.
									detailAdapter.setUserId(user.getUserId());
									pageIndex++;
								}
								
								// With no comments, the empty view sits 60dp below the top at
								// wrap-content height, unlike the full-screen centered layout used
								// for a deleted post.
								if (null == comments || comments.size() == 0) {
									lv_comment.setVisibility(View.GONE);
									ll_null.setVisibility(View.VISIBLE);
									LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
									params.topMargin = PxAndDipUtils.dip2px(NoteDetailAct.this, 60);
									ll_null.setLayoutParams(params);
								} else {
									lv_comment.setVisibility(View.VISIBLE);
									ll_null.setVisibility(View.GONE);
								}
								
								// Enables pull-up paging once any comments arrive. Nothing here
								// turns it off again, so an empty response leaves the mode
								// unchanged.
								if (result.getComments() != null && result.getComments().size() > 0) {
									lv_ptr.setMode(Mode.BOTH);
								}
							}else {
								Tips.tipShort(result.getMessage());
						}
					}
				} else {
					Tips.tipLong("网络不给力，信息提交失败");
				}
			}

		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				lv_ptr.onRefreshComplete();
				ProgressDialog.dismissDialog();
				Tips.tipShort("网络不给力，信息提交失败");
			}
		});
		// Only this request is tagged with the class name. The other three requests in this class
		// are queued without a tag.
		detailRequest.setTag(getClass().getName());
		queue.add(detailRequest);
	}
	
	/**
	 * 获取评论列表
	 */
	private void getCommentList() {
		if (pageIndex == 1) {
			ProgressDialog.showDialog(this);
		}
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("postId", String.valueOf(postId));
		// The offset is the number of comments held, not pageIndex. For example, with 20 loaded
		// the request sends offset 20 and limit 20 for the next twenty. pageIndex here only
		// decides whether the dialog appears.
		if (null != comments) {
			params.put("offset", String.valueOf(comments.size()));
		}
		params.put("limit", String.valueOf(20));
		
		RequestQueue queue = MyVolley.getRequestQueue();
		DefaultReqest<NoteDetailBean> detailRequest = new DefaultReqest<NoteDetailBean>(Method.GET, Configs.WD_REQ_COMMENT_LIST, params, NoteDetailBean.class, new Listener<NoteDetailBean>() {
			@Override
			public void onResponse(NoteDetailBean result) {
				lv_ptr.onRefreshComplete();
				ProgressDialog.dismissDialog();
				if (result != null) {
					if (result.getCode() == 1) {
						if (null != result.getComments()) {
							comments.addAll(result.getComments());
							detailAdapter.setData(comments);
							pageIndex++;
						}
						
						if (null == comments || comments.size() == 0) {
							lv_comment.setVisibility(View.GONE);
							ll_null.setVisibility(View.VISIBLE);
							LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
							params.topMargin = PxAndDipUtils.dip2px(NoteDetailAct.this, 60);
							ll_null.setLayoutParams(params);
						} else {
							lv_comment.setVisibility(View.VISIBLE);
							ll_null.setVisibility(View.GONE);
						}
						
						// An empty page limits the scroll view to pull-from-start, which stops
						// further pull-up attempts. The mode returns to BOTH when a later response
						// brings comments.
						if (result.getComments() != null && result.getComments().size() > 0) {
							lv_ptr.setMode(Mode.BOTH);
						} else {
							lv_ptr.setMode(Mode.PULL_FROM_START);
						}
					}else {
						Tips.tipShort(result.getMessage());
					}
				} else {
					Tips.tipLong("网络不给力，信息提交失败");
				}
			}

		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				lv_ptr.onRefreshComplete();
				ProgressDialog.dismissDialog();
				Tips.tipShort("网络不给力，信息提交失败");
			}
		});
		queue.add(detailRequest);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.public_icon_right:{
			// 帖子详情尚未加载时无可操作内容
			if (note == null) {
				break;
			}
			
			//判断用户是否是该帖子发布者
			String userId = String.valueOf(App.getUserInfo().getUser().getUserId());
			String userIdReturn = "";
			if(notes != null && notes.size() > 0){
				if(notes.get(0).getUser()!=null){
					userIdReturn = String.valueOf(notes.get(0).getUser().getUserId());
				}
			}
			
			// Writes into this activity's own launch Intent. onKeyDown and activityBack later
			// return that same Intent as the result.
			getIntent().putExtra("postId", note.getPostId());
			getIntent().putExtra("type", note.getType());
			
			if(userId.equals(userIdReturn)){
				//该用户是该贴子发布者
				VoteDetailMenuDialog.showDialog(NoteDetailAct.this, note, 1, true, this);
			}else{
				//该用户不是该贴子发布者
				VoteDetailMenuDialog.showDialog(NoteDetailAct.this, note, 1, false, this);
			}
		} break;
			
		case R.id.tv_topic_name: {
			//打开话题详情界面
			Intent intent = new Intent(App.getContext(), ComprehendAct.class);
			intent.putExtra("WD_KEY_COMPREHEND_TYPE", 2);
			startActivity(intent);
			hideCommentPage();
		}
			break;
			
		case R.id.iv_vote_dialog_ok: {
			String content = et_comment.getText().toString().trim();
				
			if (content.length() == 0) {
				Tips.tipLong("评论不能为空");
				return;
			}
			//评论最多140字
			if (ViewUtils.getChineseCount(content) > editTextLength * 2) {
				Tips.tipLong("评论最多"+editTextLength+"字");
				return;
			}
			// Collapses each run of spaces, newlines and carriage returns into one space, so
			// "a\n\nb" becomes "a b". This runs after the emptiness and length checks, so those
			// see the unmodified text.
			content = content.replaceAll("[ \n\r]+", " ");
			saveComment(content);
		}break;
		
		case R.id.iv_share: {
			Map<String, String> map = new HashMap<String, String>();
			// shareStr is parsed with Gson as a JSON object of string values, and share_from=post
			// is added. If no share text was ever received, the tap does nothing.
			if (!TextUtils.isEmpty(shareStr)) {
				Map<String, String> shareMap = GsonMapper.getInstance().fromJson(shareStr, new TypeToken<Map<String, String>>() {}.getType());
				map.putAll(shareMap);
				map.put("share_from", "post");
				
				ShareDialog.showDialog(this, map, true, null);
			}
		}	break;
		
		case R.id.tv_at_industry:{
			//打开链接专区
			Intent intent = new Intent(App.getContext(), ComprehendAct.class);
			intent.putExtra("WD_KEY_COMPREHEND_TYPE", 0);
			startActivity(intent);
			
		} break;
		case R.id.ll_operation:{
			showCommentPage();
		}break;
		// Both the cancel icon and a tap on the overlay close the editor. voteContent is kept, so
		// reopening the editor restores the draft.
		case R.id.iv_vote_dialog_cancel:
		case R.id.rl_comment_page:{
			hideCommentPage();
		}break;

		default:
			break;
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
		ListView lv = (ListView) parent;
		// Reads the item through the ListView rather than comments.get(position), which accounts
		// for the header offset. The header row has no data item, so the null check turns it into
		// an empty bean.
		CommentDetailBean comment = (CommentDetailBean) lv.getItemAtPosition(position);
		if (comment == null) {
			comment = new CommentDetailBean();
		}
		// commentId and userId are stored in fields because the confirmation arrives later through
		// onPositive.
		commentId = comment.getCommentId();
		UserBean user = comment.getUser();
		if (user == null) {
			user = new UserBean();
		}
		userId = user.getUserId();
		LoginBean login = App.getUserInfo();
		//判断该评论是不是自己
		if (userId == login.getUser().getUserId()) {
			//打开对话框
			TipDialog.showDialog(this, "是否删除评论", "确定", "取消", this);
		}
		return true;
	}

	@Override
	public void onPositive() {
		// Deletes the comment captured by the most recent long press.
		deleteComment(commentId);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		String label = DateUtils.formatDateTime(this, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
		refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
		// Resetting pageIndex to 1 makes getNoteDetail show the dialog and clear both lists before
		// refilling them.
		pageIndex = 1;
		//刷新界面
		getNoteDetail();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		// Pull-up appends the next page, using the comment count as the offset.
		getCommentList();
	}
	
	/**
	 * 删除评论
	 * 
	 * @param commentId
	 */
	private void deleteComment(final long commentId) {
		ProgressDialog.showDialog(NoteDetailAct.this);
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("commentId", String.valueOf(commentId));
		
		RequestQueue queue = MyVolley.getRequestQueue();
		DefaultReqest<BaseResponse> detailRequest = new DefaultReqest<BaseResponse>(Method.POST, Configs.WD_REQ_POST_COMMENT_DELETE, params, BaseResponse.class, new Listener<BaseResponse>() {
			@Override
			public void onResponse(BaseResponse result) {
				ProgressDialog.dismissDialog();
				if (result != null) {
					if (result.getCode() == 1) {
						// Removes only the first local comment whose id matches, which avoids a
						// full reload. The loop breaks right after the removal, so the shifted
						// indices are never read.
						int size = comments.size();
						for (int i = 0; i < size; i++) {
							CommentDetailBean comment = comments.get(i);
							if (commentId == comment.getCommentId()) {
								comments.remove(i);
								detailAdapter.setData(comments);
								break;
							}
						}
						// The count is lowered after any successful delete, even when no local
						// comment matched. noteAdapter is refreshed so the post row shows the new
						// count.
						note.setCommentCount(note.getCommentCount() - 1);
						noteAdapter.setData(notes);
						noteAdapter.notifyDataSetChanged();
						
						if (null == comments || comments.size() == 0) {
							lv_comment.setVisibility(View.GONE);
							ll_null.setVisibility(View.VISIBLE);
							LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
							params.topMargin = PxAndDipUtils.dip2px(NoteDetailAct.this, 60);
							ll_null.setLayoutParams(params);
						} else {
							lv_comment.setVisibility(View.VISIBLE);
							ll_null.setVisibility(View.GONE);
						}
						
						Tips.tipShort("删除成功");
					}else {
						Tips.tipShort(result.getMessage());
					}
				} else {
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
		queue.add(detailRequest);
	}
	

	/**
	 * 保存评论
	 * 
	 * @param comment
	 */
	private void saveComment(String comment) {
		ProgressDialog.showDialog(NoteDetailAct.this);
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("postId", String.valueOf(postId));
		params.put("comment", comment);
		
		RequestQueue queue = MyVolley.getRequestQueue();
		DefaultReqest<CommentBean> detailRequest = new DefaultReqest<CommentBean>(Method.POST, Configs.WD_REQ_ADD_COMMENT, params, CommentBean.class, new Listener<CommentBean>() {
			@Override
			public void onResponse(CommentBean result) {
				ProgressDialog.dismissDialog();
				if (result != null) {
					// Success requires code 1 and a returned comment with a positive id. Anything
					// else shows the server message and leaves the editor open.
					if (result.getCode() == 1 && result.getComment() != null && result.getComment().getCommentId() > 0) {
						int size = comments.size();
						// With nothing loaded yet, a full reload via getNoteDetail brings in the
						// post, its count and the new comment together.
						if (size <= 0) {
							pageIndex = 1;
							//刷新界面
							getNoteDetail();
						} else {
							note.setCommentCount(note.getCommentCount() + 1);
							noteAdapter.setData(notes);
							noteAdapter.notifyDataSetChanged();
							
							CommentDetailBean lastItem = comments.get(size - 1);
							int lastFloor = 0;
							if (lastItem != null) {
								lastFloor = lastItem.getFloor();
							}
							
							// Example: the last loaded floor is 20. A new floor of 45 is more than
							// 40, so with commentCount above 20 there are unloaded comments in
							// between, and only pull-up is enabled. A floor of 21 to 40 instead
							// calls getCommentList, which appends from offset comments.size().
							if (result.getComment().getFloor() > (lastFloor + 20) && result.getCommentCount() > lastFloor) {
								lv_ptr.setMode(Mode.BOTH);
							} else {
								//刷新界面
								getCommentList();
							}
						}
						
						Tips.tipShort("评论成功");
						hideCommentPage();
						// The draft is cleared only after a successful post, so the next
						// showCommentPage opens empty. After a failure the draft is kept for a
						// retry.
						voteContent = "";
					}else {
						Tips.tipShort(result.getMessage());
					}
				} else {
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
		queue.add(detailRequest);
	}

	/**
	 * 贴子收藏或取消收藏评论操作
	 * @param note
	 * @param setTarget true点赞 false 取消点赞
	 */
	@Override
	public void favorOrUnfavor(NoteBean note, boolean setTarget) {
		//在加载到前一个页面时传递给前一个的数据
		map.clear();
		// map is cleared first so only the latest action goes back. Unfavor records 0 and favor
		// records 1 under the post id.
		if (setTarget == false) {
			ProtocolManager.cancelfavorAction(note.getPostId(), this);
			map.put(note.getPostId(), Long.valueOf(0));
		}else {
			ProtocolManager.favorAction(note.getPostId(), this);
			map.put(note.getPostId(), Long.valueOf(1));
		}
		
		mapBean.setMap(map);
	}

	@Override
	public void vote(long postId, long optionId) {
		//在加载到前一个页面时传递给前一个的数据
		map.clear();
		// The map key comes from note while the request uses the postId parameter. The chosen
		// optionId is recorded as the value.
		map.put(note.getPostId(), optionId);
		mapBean.setMap(map);
		ProtocolManager.voteAction(postId, optionId, this);
	}

	@Override
	public void viewTopic(NoteBean note, int position) {
		// Passes the tapped note to startAct. The position argument is not used.
		startAct(note);
	}
	@Override
	public void share() {

		Map<String, String> map = new HashMap<String, String>();
		if (!TextUtils.isEmpty(shareStr)) {
			// Same parsing as the iv_share click: the JSON object from shareStr plus
			// share_from=post, and no dialog when shareStr is empty.
			Map<String, String> shareMap = GsonMapper.getInstance().fromJson(shareStr, new TypeToken<Map<String, String>>() {}.getType());
			map.putAll(shareMap);
			map.put("share_from", "post");
			
			ShareDialog.showDialog(this, map, true, null);
		}
	}
	/**
	 * 评论输入页面
	 */
	private boolean flagOnKeyDown = false;
	private void showCommentPage() {
		// Setting flagOnKeyDown makes the back key close the editor instead of leaving the screen.
		flagOnKeyDown = true;
		rl_comment_page.setVisibility(View.VISIBLE);
		et_comment.setFocusable(true);
		et_comment.setFocusableInTouchMode(true);
		et_comment.requestFocus();
		
		// Restores the saved draft, and setSelection puts the caret at its end. toggleSoftInput
		// then flips the soft keyboard's visibility.
		et_comment.setText(voteContent);
        et_comment.setSelection(voteContent.length());
        
        //打开软键盘
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.toggleSoftInput(0, 0);
	}
	
	/**
	 * 关闭评论编辑页面
	 */
	private void hideCommentPage() {
		flagOnKeyDown = false;
		rl_comment_page.setVisibility(View.GONE);
		//关闭软键盘
		InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden only when the input method is active and isActivity holds, using
        // the focused view's window token. Without a focused view nothing is hidden.
        if (im.isActive()&&isActivity) {
        	if (getCurrentFocus()!=null) {
        		im.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
			}else {
				return;
			}
        }
	}
	
	/**
	 * 提示剩余可输入的评论字数
	 * @param remingText
	 */
	private void addRemindListener(EditText remingText) {
        remingText.addTextChangedListener(new TextWatcher() {
            /**
             * 当输入内容改变，改变后内容的长度
             */
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {      

            	// Updates the remaining-length hint on every edit. It also keeps the trimmed text
            	// in voteContent, which is how the draft survives closing and reopening the
            	// editor.
            	ViewUtils.getEditViewLength(s, editTextLength, tv_vote_dialog_remind);
            	voteContent = s.toString().trim();
            }

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
        });
    }
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the editor is open, back only closes it and returns false. Otherwise a result with
		// WD_KEY_OPERATION 0 is set, adding postId and comment count once the post has loaded, and
		// the activity finishes.
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (flagOnKeyDown) {
				hideCommentPage();
			}else {
				Intent intent = getIntent();
				Bundle bundle = new Bundle();
				//投票的帖子列表中点赞回传给上个页面
				bundle.putInt("WD_KEY_OPERATION", 0);
				if (note != null) {
					bundle.putLong("postId", note.getPostId());
					bundle.putInt("WD_KEY_COMMENT_COUNT", note.getCommentCount());
				}
				// The favor or vote map is attached only when exactly one action was recorded on
				// this screen.
				if (map.size() == 1) {
					bundle.putSerializable("map", mapBean);
				}
				// putExtras adds to the launch Intent, so extras written earlier, such as "type"
				// from the menu click, also go back to the caller.
				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);
				finish();
				flag = super.onKeyDown(keyCode, event);
			}
		}else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}
	
	
	@Override
	protected boolean activityBack() {
		// Follows the same result path as the back key, but sets no result at all when the post
		// never loaded.
		if (note != null) {
			Intent intent = getIntent();
			Bundle bundle = new Bundle();
			//投票的帖子列表中点赞回传给上个页面
			bundle.putInt("WD_KEY_OPERATION", 0);
			bundle.putLong("postId", note.getPostId());
			bundle.putInt("WD_KEY_COMMENT_COUNT", note.getCommentCount());
			if (map.size() == 1) {
				bundle.putSerializable("map", mapBean);
			}
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
		}
		
		finish();
		return super.activityBack();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
        // Dismisses the dialogs held through static calls so none outlives this activity's window.
        VoteDetailMenuDialog.dismissDialog();
        CommentDialog.dismissDialog();
        ProgressDialog.dismissDialog();
	}
}
