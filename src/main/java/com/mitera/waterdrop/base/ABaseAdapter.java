/*
 * Base for list adapters that inflate a single row layout and cache child view lookups on each
 * row. getView(position, convertView, parent) inflates itemLayoutRes() only when no recycled row
 * is offered and stores a new ViewHolder as that row's tag. It then passes the row and its holder
 * to the subclass's four-argument getView, whose return value becomes the row. A holder lives as
 * long as its row view, so each child it finds is searched for only once.
 */
package com.mitera.waterdrop.base;

import android.app.Activity;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class ABaseAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    public ABaseAdapter(Activity activity) {
        this.inflater = LayoutInflater.from(activity);
    }

    public abstract int itemLayoutRes();

    public abstract View getView(int position, View convertView, ViewGroup parent, ViewHolder holder);

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Passing attachToRoot false lets the parent's layout params apply while leaving the
            // list to add the row itself.
            convertView = inflater.inflate(itemLayoutRes(), parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            // The cast holds only while every recycled row was created here, since only this
            // method sets a ViewHolder tag.
            holder = (ViewHolder) convertView.getTag();
        }
        return getView(position, convertView, parent, holder);
    }

    public static class ViewHolder {
        private View itemView;
        private SparseArray<View> views = new SparseArray<View>();

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        @SuppressWarnings("unchecked")
        public <T extends View> T obtainView(int id) {
            View view = views.get(id);
            if (view == null) {
                // A missing id stores null, and a null reads as a miss, so that id is searched
                // again on every call.
                view = itemView.findViewById(id);
                views.put(id, view);
            }
            return (T) view;
        }
    }
}
