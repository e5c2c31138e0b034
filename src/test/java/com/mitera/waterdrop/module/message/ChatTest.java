/*
 * Opens the private chat screen directly and checks its fixed title, job line and hint, and the
 * messages it starts with. It then checks sending: an empty message is refused, and typed text is
 * appended as a new row and the input is cleared.
 */
package com.mitera.waterdrop.module.message;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mitera.waterdrop.AppRunner;
import com.mitera.waterdrop.R;
import com.mitera.waterdrop.module.message.activity.ChatAct;
import com.mitera.waterdrop.module.message.adapter.ChatAdapter;
import com.mitera.waterdrop.module.message.service.PushService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    @Test
    public void theChatShowsItsMessagesAndSendsWhatIsTyped() throws Exception {
        AppRunner.loggedIn("13915000201", "secret201");
        Activity main = AppRunner.launch();
        // The push service is run before the chat opens, so the chat starts with the service
        // already running.
        AppRunner.runService(PushService.class);
        // Nothing in the app opens the chat yet: it opens on an explicit Intent.
        main.startActivity(new Intent(main, ChatAct.class));
        Activity chat = AppRunner.follow(main);
        assertEquals(ChatAct.class, chat.getClass());
        assertEquals("私聊", ((TextView) chat.findViewById(R.id.tv_public_title)).getText().toString());
        assertEquals("公司·行业", ((TextView) chat.findViewById(R.id.tv_jobs)).getText().toString());
        TextView hint = (TextView) chat.findViewById(R.id.tv_toast);
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals("聊天结束后5分钟，所有记录自动销毁", hint.getText().toString());
        // The list holds header or footer views, so its adapter is a HeaderViewListAdapter.
        // Unwrapping it makes getCount count messages only.
        ChatAdapter messages = (ChatAdapter) ((HeaderViewListAdapter) ((ListView) chat.findViewById(R.id.lv_ptr)).getAdapter()).getWrappedAdapter();
        // The chat starts with 5 messages, so a sent one lands at index 5.
        assertEquals(5, messages.getCount());

        chat.findViewById(R.id.iv_send).performClick();
        // Clicking send with an empty input shows this toast, and no message is added.
        assertEquals("您要发送的内容不能为空", ShadowToast.getTextOfLatestToast());
        EditText input = (EditText) chat.findViewById(R.id.et_content);
        // The inner space is kept. The toast echoes the text after "发送：" and the stored message
        // matches it exactly.
        input.setText("明天 见");
        chat.findViewById(R.id.iv_send).performClick();
        assertEquals("发送：明天 见", ShadowToast.getTextOfLatestToast());
        // The message is appended at the end, 5 becoming 6, and the input box is emptied.
        assertEquals(6, messages.getCount());
        assertEquals("明天 见", messages.getItem(5).msg);
        assertEquals("", input.getText().toString());
    }
}
