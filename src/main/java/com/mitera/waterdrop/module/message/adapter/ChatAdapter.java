/*
 * Shows a chat as a list of plain TextViews built in code, one for each Message, aligned by its me
 * flag. The adapter keeps the caller's list by reference rather than copying it.
 */
package com.mitera.waterdrop.module.message.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mitera.waterdrop.module.message.bean.Message;

import java.util.List;

/**
 * 私聊消息列表: my messages on the right, the other side's on the left.
 */
public class ChatAdapter extends BaseAdapter {

    private Context context;
    private List<Message> messages;

    public ChatAdapter(Context context, List<Message> messages) {
        this.context = context;
        this.messages = messages;
    }

    /**
     * Only swaps the list reference; the list view redraws only after a caller invokes
     * notifyDataSetChanged.
     */
    public void setData(List<Message> messages) {
        this.messages = messages;
    }

    @Override
    public int getCount() {
        // Throws NullPointerException if the list is null.
        return messages.size();
    }

    @Override
    public Message getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast holds because every row this adapter returns is a TextView it created here.
        TextView tv = convertView == null ? new TextView(context) : (TextView) convertView;
        Message message = getItem(position);
        tv.setGravity(message.me ? Gravity.RIGHT : Gravity.LEFT);
        // The padding is in pixels and is applied on every bind, so new and recycled rows get the
        // same spacing.
        tv.setPadding(24, 16, 24, 16);
        tv.setText(message.msg);
        return tv;
    }
}
