package com.mitera.waterdrop.module.message;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.mitera.waterdrop.AppRunner;
import com.mitera.waterdrop.R;
import com.mitera.waterdrop.module.MainTabAct;
import com.mitera.waterdrop.module.message.activity.MsgAct;
import com.mitera.waterdrop.module.message.activity.MsgRemindAct;
import com.mitera.waterdrop.module.message.bean.NotifyBean;
import com.mitera.waterdrop.module.my.bean.LoginBean;
import com.mitera.waterdrop.module.topic.NoteDetailTest;
import com.mitera.waterdrop.module.topic.activity.NoteDetailAct;
import com.mitera.waterdrop.views.ptr.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Comments, likes and votes on the user's posts, in the messages tab and the messages page. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    @Test
    public void theMessagesAndReminderPagesOpenOnAnExplicitIntent() throws Exception {
        LoginBean me = AppRunner.loggedIn("13915000321", "secret321");
        long postId = NoteDetailTest.post(me, "消息话题15c");
        NoteDetailTest.comment(AppRunner.register("13915000322", "secret322"), postId, "来了");
        Activity main = AppRunner.launch();
        assertEquals(MainTabAct.class, main.getClass());

        main.startActivity(new Intent(main, MsgAct.class));
        Activity page = AppRunner.follow(main);
        assertEquals("提醒", ((TextView) page.findViewById(R.id.tv_public_title)).getText().toString());
        ListView list = ((PullToRefreshListView) page.findViewById(R.id.lv_ptr)).getRefreshableView();
        AppRunner.waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        assertEquals("有人评论了你：来了", row(list, 0).getNotifyBody());
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        assertEquals(NoteDetailAct.class, AppRunner.follow(page).getClass());

        main.startActivity(new Intent(main, MsgRemindAct.class));
        Activity remind = AppRunner.follow(main);
        assertEquals(MsgRemindAct.class, remind.getClass());
        assertEquals("提醒", ((TextView) remind.findViewById(R.id.tv_public_title)).getText().toString());
    }

    private static NotifyBean row(ListView list, int i) {
        return (NotifyBean) list.getAdapter().getItem(list.getHeaderViewsCount() + i);
    }
}
