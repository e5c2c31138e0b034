/*
 * Checks the owner's topic management flow: three accounts post to and follow a topic so the
 * counts have known values. The owner then opens the topic's page, goes through its menu to the
 * management screen and changes the introduction in a generic input screen. The new text must come
 * back through each screen's result to the page.
 */
package com.mitera.waterdrop.module.discover.activity;

import static com.mitera.waterdrop.module.my.activity.SettingsTest.back;
import static com.mitera.waterdrop.module.my.activity.SettingsTest.open;
import static com.mitera.waterdrop.module.my.activity.SettingsTest.text;
import static com.mitera.waterdrop.module.my.activity.SettingsTest.toast;
import static com.mitera.waterdrop.module.my.activity.SettingsTest.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mitera.waterdrop.AppRunner;
import com.mitera.waterdrop.R;
import com.mitera.waterdrop.base.BaseActivity;
import com.mitera.waterdrop.module.my.bean.LoginBean;
import com.mitera.waterdrop.module.topic.activity.ComprehendAct;
import com.mitera.waterdrop.module.topic.bean.NoteListBean;
import com.mitera.waterdrop.module.topic.bean.TopicBean;
import com.mitera.waterdrop.utils.GsonMapper;
import com.mitera.waterdrop.utils.activity.InputAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TopicManageTest {

    @Test
    public void theOwnerSeesTheTopicsCountsAndChangesItsIntroduction() throws Exception {
        LoginBean me = AppRunner.loggedIn("13913000041", "secret41");
        // The topic/add reply is parsed as a NoteListBean and its topic taken, which gives the id
        // used for the later calls.
        TopicBean topic = GsonMapper.getInstance().fromJson(AppRunner.post("/api/topic/add", "t", me.getTicket(),
                "title", "管理的话题十三", "desc", "原来的简介", "type", "0"), NoteListBean.class).getTopic();
        String id = String.valueOf(topic.getTopicId());
        String poster = AppRunner.register("13913000042", "secret42").getTicket();
        // Two posts from one other user and one from the owner are meant to give 2 participants
        // and 3 notes on the management screen.
        AppRunner.post("/api/post/add", "t", poster, "topicId", id, "type", "1", "content", "第一条");
        AppRunner.post("/api/post/add", "t", poster, "topicId", id, "type", "1", "content", "第二条");
        AppRunner.post("/api/post/add", "t", me.getTicket(), "topicId", id, "type", "1", "content", "第三条");
        // A third account follows the topic. The manage screen is then expected to show 3
        // followers, as the server reports it, not just this one call.
        AppRunner.post("/api/topic/follow", "t", AppRunner.register("13913000043", "secret43").getTicket(), "topicId", id);

        BaseActivity main = (BaseActivity) AppRunner.launch();
        // startAct receives the TopicBean itself, and the page it starts is picked up with follow.
        main.startAct(topic);
        Activity page = AppRunner.follow(main);
        assertEquals(ComprehendAct.class, page.getClass());
        AppRunner.waitFor(() -> text(page, R.id.tv_focus_info).length() > 0);
        assertEquals("原来的简介", text(page, R.id.tv_focus_info));
        // A full alpha of 255 means the right-hand menu icon is drawn fully opaque for the owner
        // before it is clicked.
        assertEquals(255, ((ImageView) page.findViewById(R.id.public_fade_icon_right)).getImageAlpha());
        page.findViewById(R.id.public_fade_icon_right).performClick();
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.ll_items)).getChildAt(0)
                .findViewById(R.id.rl_item).performClick();
        Intent toManage = AppRunner.nextStarted(page);
        Activity manage = AppRunner.start(toManage);
        assertEquals(TopicManageAct.class, manage.getClass());
        // The three counts fill in after a server reply, so the test waits on one of them before
        // checking all.
        AppRunner.waitFor(() -> text(manage, R.id.tv_focused_count).length() > 0);
        assertEquals("2", text(manage, R.id.tv_participate_count));
        assertEquals("3", text(manage, R.id.tv_note_count));
        assertEquals("3", text(manage, R.id.tv_focused_count));

        Intent[] toInput = new Intent[1];
        Activity input = open(manage, R.id.rl_modified_topic_intro, toInput);
        assertEquals(InputAct.class, input.getClass());
        assertEquals("原来的简介", text(input, R.id.et_input));
        // Fifty-one characters break the introduction rule, and save is refused with a toast.
        type(input, R.id.et_input, new String(new char[51]).replace('\0', '长'));
        assertEquals("输入的内容不符合规则", toast(input, R.id.tv_public_title_save));
        type(input, R.id.et_input, "改过的简介");
        input.findViewById(R.id.tv_public_title_save).performClick();
        // Save finishes the input screen only after its request completes, so the test waits for
        // isFinishing.
        AppRunner.waitFor(input::isFinishing);
        back(manage, toInput[0], input);
        // Pressing back on the manage screen is what hands the new introduction to the page, as
        // the result Intent's "desc" extra.
        manage.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        back(page, toManage, manage);
        assertEquals("改过的简介", shadowOf(manage).getResultIntent().getStringExtra("desc"));
        // The page reads that result and shows the new introduction without reloading from the
        // server.
        assertEquals("改过的简介", text(page, R.id.tv_focus_info));
    }
}
