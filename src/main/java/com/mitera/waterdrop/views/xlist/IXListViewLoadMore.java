/*
 * Callback fired by XListView when a pull-up at the bottom is released far enough.
 */
package com.mitera.waterdrop.views.xlist;

public interface IXListViewLoadMore {
    void onLoadMore();
}
