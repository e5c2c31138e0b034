/*
 * Base list adapter that keeps a list of items, answers count and item lookups from it, and leaves
 * the building of each row to a subclass. The subclass implements an abstract getView that also
 * receives the row's item and a LayoutInflater, which is fetched once and then reused. Alongside
 * the list it keeps a string-keyed cache of views, and every call to notifyDataSetChanged empties
 * that cache, so a cached view lasts only until the next refresh. A static helper stores found
 * child views in a SparseArray set as the row view's tag. The add methods change the list without
 * notifying, so the list view shows the change only after notifyDataSetChanged is called.
 */
package com.mitera.waterdrop.base.lbase;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class LBaseAdapter<T> extends BaseAdapter {
    private Context context;
    private List<T> datas;
    private LayoutInflater inflater;
    private Cache<View> cache;

    /**
     * Starts with an empty ArrayList so the add methods work at once.
     */
    public LBaseAdapter(Context context) {
        this(context, new ArrayList<T>());
    }

    public LBaseAdapter(Context context, List<T> datas) {
        this.context = context;
        this.datas = datas;
        // The inflater is not fetched here; getInflater obtains it on first use.
        this.cache = new Cache<View>();
    }

    protected Context getContext(){
        return this.context;
    }

    @Override
    public int getCount() {
        // A null list, as left by setData(null), counts as empty.
        return this.datas == null ? 0 : this.datas.size();
    }

    @Override
    public T getItem(int position) {
        // A null list or a position at or past the end gives null instead of throwing.
        return this.datas == null || this.datas.size() <= position ? null : this.datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the position, so a row's id shifts when items are inserted before it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        T data = this.getItem(position);
        // The item may be null, and the subclass must handle that case.
        return this.getView(position, convertView, data, this.getInflater());
    }

    public abstract View getView(int position, View convertView, T data, LayoutInflater inflater);

    public void setData(List<T> datas) {
        // Keeps the caller's list object itself, so the adapter sees any later changes the caller
        // makes to it.
        this.datas = datas;
    }

    public List<T> getData() {
        return this.datas;
    }

    public void addDataForFirst(T data) {
        this.datas.add(0, data);
    }

    public void addDataForFirst(List<T> datas) {
        // Walks backwards, inserting each element at index 0, so the group keeps its order: adding
        // [a, b] to [c] first gives [b, c], then [a, b, c].
        if (datas != null && !datas.isEmpty()) for (int i = datas.size() - 1; i >= 0; i--) {
            this.datas.add(0, datas.get(i));
        }
    }

    public void addDataForLast(T data) {
        this.datas.add(data);
    }

    public void addDataForLast(List<T> datas) {
        this.datas.addAll(datas);
    }

    public LayoutInflater getInflater() {
        if (this.inflater == null) {
            this.inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        return this.inflater;
    }

    protected void addCacheView(String key, View view) {
        // A key that is already present keeps its first view, because put is skipped rather than
        // replacing it.
        if (!this.cache.isHaveCache(key)) this.cache.put(key, view);
    }

    protected void delCacheView(String key) {
        if (this.cache.isHaveCache(key)) this.cache.remove(key);
    }

    protected View getCacheView(String key) {
        return this.cache.isHaveCache(key) ? this.cache.get(key) : null;
    }

    protected void destroyCacheView() {
        this.cache.clearAll();
    }

    /**
     * 通用的获取widget的方法. 先通过convertView获取ViewHolder, 如果ViewHolder为null,
     * 创建ViewHolder并设置为convertView的tag; 然后查找widget, 如果widget为null则findViewById;
     * 将widget放入到ViewHolder, 返回widget.
     */
    @SuppressWarnings("unchecked")
    protected static <T extends View> T getWidgetView(View convertView, int resourceId) {
        // The row view's tag must be null or a SparseArray set here, since a tag of any other type
        // fails this cast.
        SparseArray<View> viewHolder = (SparseArray<View>) convertView.getTag();
        if (viewHolder == null) {
            viewHolder = new SparseArray<View>();
            convertView.setTag(viewHolder);
        }

        View childView = viewHolder.get(resourceId);
        // A null from findViewById is stored but reads back as null, so the search runs again on
        // the next call.
        if (childView == null) {
            childView = convertView.findViewById(resourceId);
            viewHolder.put(resourceId, childView);
        }
        return (T) childView;
    }

    @Override
    public void notifyDataSetChanged() {
        // Empties the whole view cache before the list view refreshes, so no cached view survives
        // a data change.
        this.destroyCacheView();
        super.notifyDataSetChanged();
    }

    public void notifyDataSetChanged(String key) {
        // Drops this key, then runs the full refresh, which also clears every other cached view.
        this.delCacheView(key);
        this.notifyDataSetChanged();
    }
}
