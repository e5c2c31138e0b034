/*
 * Other accounts act on the user's posts through the server. The messages tab and pages must then
 * list those actions as notification rows. messages waits for the tab's list to reach a given row
 * count, and row reads an item past the list's header rows. notices asks the server directly, to
 * see whether shown notifications were marked read. Paging is checked by pulling up at the list's
 * end and pulling down at its top.
 */
package com.mitera.waterdrop.module.message;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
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
    public void aCommentAVoteAndALikeOnMyPostShowInTheMessagesTab() throws Exception {
        LoginBean me = AppRunner.loggedIn("13915000301", "secret301");
        // Type 5 with voteOptions makes a post that can be voted on, giving the other account
        // something to vote for.
        long postId = NoteDetailTest.post(me, "消息话题15a", "type", "5", "voteOptions", "[\"去\",\"不去\"]");
        LoginBean other = AppRunner.register("13915000302", "secret302");
        NoteDetailTest.call("/api/post/favour", "t", other.getTicket(), "postId", String.valueOf(postId));
        // The first vote option's id is read from the post's affix list, since the vote call needs
        // a real option id.
        long optionId = NoteDetailTest.call("/api/post/detail", "t", other.getTicket(), "postId", String.valueOf(postId))
                .getAsJsonObject("post").getAsJsonArray("affixList").get(0).getAsJsonObject()
                .getAsJsonArray("voteOptionList").get(0).getAsJsonObject().get("optionId").getAsLong();
        NoteDetailTest.call("/api/post/vote", "t", other.getTicket(), "postId", String.valueOf(postId), "optionId", String.valueOf(optionId));
        NoteDetailTest.comment(other, postId, "一起去");

        Activity main = AppRunner.launch();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        // Three actions were taken, so the tab must show exactly three rows.
        ListView list = messages(main, 3);
        // Rows come newest first. The comment was made last, so it heads the list, then the vote
        // (type 3), then the like (type 2); the comment is type 1.
        assertEquals("有人评论了你：一起去", row(list, 0).getNotifyBody());
        assertEquals(1, row(list, 0).getNotifyType());
        assertEquals(3, row(list, 1).getNotifyType());
        assertEquals(2, row(list, 2).getNotifyType());
        // Rows keep the status they were loaded with, 0, while the server has already marked them
        // 1 once they were listed.
        assertEquals(0, row(list, 0).getStatus());
        // The row's content line is the post's topic title followed by "的贴子".
        assertEquals("消息话题15a的贴子", ((TextView) list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.tv_item_mess_content)).getText().toString());
        // What was shown is marked read on the server.
        for (JsonElement n : notices(me)) {
            assertEquals(1, n.getAsJsonObject().get("status").getAsInt());
        }

        // Item positions include header views, so the first notification is clicked at the header
        // count.
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        Activity detail = AppRunner.follow(main);
        assertEquals(NoteDetailAct.class, detail.getClass());
        assertEquals(postId, detail.getIntent().getLongExtra("postId", 0));
    }

    @Test
    public void theTabLoadsItsFirstPageOnceThenPagesUpAndReloadsReadOnesDown() throws Exception {
        LoginBean me = AppRunner.loggedIn("13915000311", "secret311");
        long postId = NoteDetailTest.post(me, "消息话题15b");
        LoginBean other = AppRunner.register("13915000312", "secret312");
        // Twenty-two comments is more than the first page holds. The first load shows 20, the
        // newest, "评论 22", at the top.
        for (int i = 1; i <= 22; i++) {
            NoteDetailTest.comment(other, postId, "评论 " + i);
        }
        Activity main = AppRunner.launch();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        ListView list = messages(main, 20);
        assertEquals("有人评论了你：评论 22", row(list, 0).getNotifyBody());

        // Pull-up loads the next page only from the end of the list. A pull of -400 on the list's
        // parent adds the last 2 rows, 20 becoming 22, with the oldest comment at index 21.
        list.setSelection(list.getCount() - 1);
        AppRunner.idle(100);
        NoteDetailTest.pull((View) list.getParent(), -400);
        messages(main, 22);
        assertEquals("有人评论了你：评论 1", row(list, 21).getNotifyBody());

        // Pulling down from the top reloads just the first page, 22 back to 20. Its rows are now
        // read, status 1, since the earlier load marked them on the server.
        list.setSelection(0);
        AppRunner.idle(100);
        NoteDetailTest.pull((View) list.getParent(), 400);
        messages(main, 20);
        assertEquals(1, row(list, 0).getStatus());
    }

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
        // The list counts as loaded once the adapter holds more than its header and footer views.
        AppRunner.waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
        assertEquals("有人评论了你：来了", row(list, 0).getNotifyBody());
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        assertEquals(NoteDetailAct.class, AppRunner.follow(page).getClass());

        main.startActivity(new Intent(main, MsgRemindAct.class));
        // The reminder page starts from main, not from the messages page, and carries the same
        // title.
        Activity remind = AppRunner.follow(main);
        assertEquals(MsgRemindAct.class, remind.getClass());
        assertEquals("提醒", ((TextView) remind.findViewById(R.id.tv_public_title)).getText().toString());
    }

    /** The messages tab's list, once it holds the given number of rows. */
    private static ListView messages(Activity main, int rows) throws Exception {
        View tab = ((MainTabAct) main).getSupportFragmentManager().findFragmentByTag(main.getString(R.string.tab_msg)).getView();
        ListView list = ((PullToRefreshListView) tab.findViewById(R.id.lv_ptr)).getRefreshableView();
        // The wait subtracts only headers, while the assert also subtracts footers. Both pass only
        // if no footer view is in the adapter when the count is reached.
        AppRunner.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount() == rows);
        assertEquals(rows, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        return list;
    }

    private static NotifyBean row(ListView list, int i) {
        // Adapter positions count header views first, so row i sits at header count + i.
        return (NotifyBean) list.getAdapter().getItem(list.getHeaderViewsCount() + i);
    }

    /** The user's notifications as the server lists them now. */
    private static JsonArray notices(LoginBean user) throws Exception {
        // Page 1 of size 20 is enough for the few notifications these tests create.
        return NoteDetailTest.call("/api/notify/list", "t", user.getTicket(), "page", "1", "pageSize", "20").getAsJsonArray("notifyList");
    }
}
