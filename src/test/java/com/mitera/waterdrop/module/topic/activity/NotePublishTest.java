package com.mitera.waterdrop.module.topic.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.mitera.waterdrop.AppRunner;
import com.mitera.waterdrop.R;
import com.mitera.waterdrop.base.BaseActivity;
import com.mitera.waterdrop.module.topic.bean.NoteBean;
import com.mitera.waterdrop.module.topic.bean.NoteListBean;
import com.mitera.waterdrop.module.topic.bean.TopicBean;
import com.mitera.waterdrop.utils.GsonMapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotePublishTest {

    /** A topic that another user started, so that the user publishing does not follow it yet. */
    static TopicBean topic(String phone, String title) throws Exception {
        String ticket = AppRunner.register(phone, "secret10").getTicket();
        String json = AppRunner.post("/api/topic/add", "t", ticket, "title", title, "desc", "话题简介", "type", "0");
        return GsonMapper.getInstance().fromJson(json, NoteListBean.class).getTopic();
    }

    /** From the app's start to the topic's page and on to "发贴子". */
    static Activity publishScreen(String phone, TopicBean topic, Activity[] page) throws Exception {
        AppRunner.loggedIn(phone, "secret10");
        BaseActivity main = (BaseActivity) AppRunner.launch();
        main.startAct(topic);
        page[0] = AppRunner.follow(main);
        assertEquals(ComprehendAct.class, page[0].getClass());
        page[0].findViewById(R.id.ll_operation).performClick();
        Activity publish = AppRunner.start(shadowOf(page[0]).peekNextStartedActivityForResult().intent);
        assertEquals(NotePublishAct.class, publish.getClass());
        return publish;
    }

    @Test
    public void aTextPostGoesToTheTopOfTheTopicPage() throws Exception {
        TopicBean topic = topic("13910000001", "发贴子话题一");
        Activity[] page = new Activity[1];
        Activity publish = publishScreen("13910000002", topic, page);

        ((TextView) publish.findViewById(R.id.et_vote)).setText("第一条贴子");
        assertEquals("5/140", ((TextView) publish.findViewById(R.id.tv_note_publish_remind)).getText().toString());
        publish.findViewById(R.id.public_icon_right).performClick();
        AppRunner.waitFor(publish::isFinishing);

        NoteBean note = (NoteBean) shadowOf(publish).getResultIntent().getSerializableExtra("WD_KEY_NOTE_ENTITY");
        assertEquals(1, note.getType());
        assertEquals("第一条贴子", note.getContent());
        Intent follow = null;
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("refresh_broadcase_zan".equals(i.getAction())) {
                follow = i;
            }
        }
        assertEquals(4, follow.getIntExtra("wd_key_receiver_type", 0));
        shadowOf(page[0]).receiveResult(shadowOf(page[0]).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, shadowOf(publish).getResultIntent());
        ListView list = (ListView) page[0].findViewById(R.id.lv_ptr);
        NoteBean top = (NoteBean) list.getItemAtPosition(list.getHeaderViewsCount());
        assertEquals(note.getPostId(), top.getPostId());
    }
}
