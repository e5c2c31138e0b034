/*
 * Callback fired by XListView when a pull-down at the top is released far enough.
 */
package com.mitera.waterdrop.views.xlist;

public interface IXListViewRefreshListener {
    void onRefresh();
}
