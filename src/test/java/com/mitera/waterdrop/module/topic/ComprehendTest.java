package com.mitera.waterdrop.module.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mitera.waterdrop.AppRunner;
import com.mitera.waterdrop.R;
import com.mitera.waterdrop.base.BaseActivity;
import com.mitera.waterdrop.module.MainTabAct;
import com.mitera.waterdrop.module.my.bean.LoginBean;
import com.mitera.waterdrop.module.topic.activity.ComprehendAct;
import com.mitera.waterdrop.module.topic.activity.NotePublishAct;
import com.mitera.waterdrop.module.topic.bean.NoteBean;
import com.mitera.waterdrop.module.topic.bean.TopicBean;
import com.mitera.waterdrop.utils.GsonMapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ComprehendTest {

    static JsonObject call(String path, String... keyValues) throws Exception {
        return GsonMapper.getInstance().fromJson(AppRunner.post(path, keyValues), JsonObject.class);
    }

    /** A topic that another user made through the server, with posts of that user. */
    static long topic(LoginBean owner, String title, int type, String... posts) throws Exception {
        long id = call("/api/topic/add", "t", owner.getTicket(), "title", title, "desc", title + "的简介",
                "type", String.valueOf(type), "cards", "[\"跑步\"]").getAsJsonObject("topic").get("topicId").getAsLong();
        for (String text : posts) {
            call("/api/post/add", "t", owner.getTicket(), "topicId", String.valueOf(id), "type", "1", "content", text);
        }
        return id;
    }

    /** Opens the topic from the main tabs as a topic list row does (BaseActivity.startAct). */
    static ComprehendAct open(long topicId, int type) throws Exception {
        Activity main = AppRunner.launch();
        assertEquals(MainTabAct.class, main.getClass());
        TopicBean bean = new TopicBean();
        bean.setTopicId(topicId);
        bean.setType(type);
        ((BaseActivity) main).startAct(bean);
        return (ComprehendAct) AppRunner.follow(main);
    }

    static NoteBean row(ComprehendAct page, int i) {
        ListView lv = (ListView) page.findViewById(R.id.lv_ptr);
        return (NoteBean) lv.getAdapter().getItem(lv.getHeaderViewsCount() + i);
    }

    static int rows(ComprehendAct page) {
        ListView lv = (ListView) page.findViewById(R.id.lv_ptr);
        return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void topicPageShowsItsPostsPagedFollowsSharesAndPublishes() throws Exception {
        LoginBean owner = AppRunner.register("13909000001", "owner901");
        String[] posts = new String[11];
        for (int i = 0; i < posts.length; i++) {
            posts[i] = "话题页的贴子 " + (i + 1);
        }
        long topicId = topic(owner, "话题页09", 0, posts);
        LoginBean me = AppRunner.loggedIn("13909000002", "secret902");
        ComprehendAct page = open(topicId, 0);

        TextView header = (TextView) page.findViewById(R.id.tv_company_name);
        assertEquals("#话题页09", header.getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.fl_tutorial).getVisibility());
        ListView lv = (ListView) page.findViewById(R.id.lv_ptr);
        assertEquals("话题页的贴子 11", row(page, 0).getContent());
        assertEquals("关注", text(page, R.id.tv_public_fade_title_save));

        page.onLoadMore();
        AppRunner.idle(3000);
        assertEquals("话题页的贴子 1", row(page, 10).getContent());

        page.findViewById(R.id.tv_public_fade_title_save).performClick();
        AppRunner.idle(1500);
        assertEquals("取消关注", text(page, R.id.tv_public_fade_title_save));
        assertTrue(call("/api/post/listByTopic", "t", me.getTicket(), "topicId", String.valueOf(topicId))
                .getAsJsonObject("topic").get("follow").getAsBoolean());

        page.findViewById(R.id.iv_share).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());
        share.dismiss();

        page.findViewById(R.id.ll_operation).performClick();
        Activity publish = AppRunner.start(AppRunner.nextStarted(page));
        assertEquals(NotePublishAct.class, publish.getClass());
        ((EditText) publish.findViewById(R.id.et_vote)).setText("我的新贴子");
        publish.findViewById(R.id.public_icon_right).performClick();
        AppRunner.waitFor(publish::isFinishing);
        shadowOf(page).receiveResult(shadowOf(page).getNextStartedActivityForResult().intent,
                shadowOf(publish).getResultCode(), shadowOf(publish).getResultIntent());
        assertEquals("我的新贴子", row(page, 0).getContent());

        lv.getOnItemLongClickListener().onItemLongClick(lv, null, lv.getHeaderViewsCount(), 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_item).performClick();
        ClipboardManager clip = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("我的新贴子", clip.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void cardTopicPunchInPutsTheUsersRecordOnTopOncePerDay() throws Exception {
        LoginBean owner = AppRunner.register("13909000011", "owner911");
        long topicId = topic(owner, "打卡话题09", 1);
        JsonObject card = call("/api/post/listByTopic", "t", owner.getTicket(), "topicId", String.valueOf(topicId))
                .getAsJsonObject("topic").getAsJsonObject("topicAffix").getAsJsonArray("cardDetailList").get(0).getAsJsonObject();
        call("/api/post/punchCard", "t", owner.getTicket(), "topicId", String.valueOf(topicId), "cardId", card.get("cardId").getAsString());
        LoginBean me = AppRunner.loggedIn("13909000012", "secret912");
        ComprehendAct page = open(topicId, 1);
        assertEquals("打卡", text(page, R.id.tv_operation));

        page.findViewById(R.id.ll_operation).performClick();
        AppRunner.idle(1500);
        assertTrue(ShadowToast.showedToast("打卡成功"));
        assertEquals(me.getUser().getUserId(), row(page, 0).getUser().getUserId());
        assertEquals(1, row(page, 0).getAffixList().get(0).getCardDays());
        assertEquals(owner.getUser().getUserId(), row(page, 1).getUser().getUserId());
        assertEquals("取消关注", text(page, R.id.tv_public_fade_title_save));

        page.findViewById(R.id.ll_operation).performClick();
        AppRunner.idle(1500);
        assertTrue(ShadowToast.showedToast("今天已经打过卡了"));
        assertEquals(2, rows(page));
    }
}
