/*
 * Supplies the two tabs of a ViewPager, latest and hot, with titles taken from the title array,
 * which also sets the page count.
 */
package com.mitera.waterdrop.module.note.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.mitera.waterdrop.module.note.fragment.TabNoteHot;
import com.mitera.waterdrop.module.note.fragment.TabNoteNew;

/**
 * 类说明：帖子预览的ViewPager Adapter
 */
public class NoteVpAdapter extends FragmentPagerAdapter {

	private String[] title = { "最新", "热门" };

	private TabNoteNew noteNew;
	private TabNoteHot noteHot;

	public NoteVpAdapter(FragmentManager fm) {
		super(fm);
	}

	/**
	 * Each fragment is created once and cached in its field, so repeated calls for a position
	 * return the same instance; positions other than 0 and 1 return null.
	 */
	@Override
	public Fragment getItem(int position) {
		Fragment fragment = null;
		switch (position) {
		case 0:
			if (noteNew == null) {
				noteNew = new TabNoteNew();
			}
			fragment = noteNew;
			break;
		case 1:
			if (noteHot == null) {
				noteHot = new TabNoteHot();
			}
			fragment = noteHot;
			break;

		default:
			break;
		}
		return fragment;
	}

	@Override
	public int getCount() {
		return title.length;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return title[position];
	}

}
