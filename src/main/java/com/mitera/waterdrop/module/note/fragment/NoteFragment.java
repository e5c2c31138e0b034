/*
 * Builds the note screen's tabbed pager. onCreateView inflates the layout, and initViews connects
 * a ViewPager to NoteVpAdapter, whose pages are fragments nested in this one. It then binds the
 * tab strip to that pager and styles it using the screen's display metrics.
 */
package com.mitera.waterdrop.module.note.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mitera.waterdrop.R;
import com.mitera.waterdrop.module.note.adapter.NoteVpAdapter;
import com.mitera.waterdrop.utils.PxAndDipUtils;
import com.mitera.waterdrop.utils.ViewUtils;
import com.mitera.waterdrop.views.PagerSlidingTabStrip;

public class NoteFragment extends Fragment {
	private NoteVpAdapter vpAdapter;
	private PagerSlidingTabStrip tabs;
	private ViewPager vp_note;
	private DisplayMetrics dm;

	/**
	 * Overridden without calling super, so nothing is written into the outgoing bundle here.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_note, container, false);
		initViews(v);
		return v;
	}

	private void initViews(View v) {
		// The display metrics are kept for ViewUtils.setTabsValue at the end of this method.
		dm = getActivity().getResources().getDisplayMetrics();
		vp_note = (ViewPager) v.findViewById(R.id.vp_note);
		tabs = (PagerSlidingTabStrip) v.findViewById(R.id.tabs);
		// The child fragment manager is used because the pages are fragments nested inside this
		// fragment.
		vpAdapter = new NoteVpAdapter(getChildFragmentManager());
		vp_note.setAdapter(vpAdapter);
		// Keeps two pages alive on each side of the current one, so nearby tabs are not recreated
		// while swiping.
		vp_note.setOffscreenPageLimit(2);
		// Converts 2 dip to pixels for this screen's density and uses the result as the gap
		// between pages.
		vp_note.setPageMargin(PxAndDipUtils.dip2px(getActivity(), 2.0F));
		vp_note.setCurrentItem(0);
		// The tab strip is bound only after the pager has its adapter and starting page.
		tabs.setViewPager(vp_note);
		ViewUtils.setTabsValue(tabs, dm);
	}
}
