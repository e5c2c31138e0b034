package com.mitera.waterdrop.module.discover.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.mitera.waterdrop.module.discover.fragment.TabDiscoverHot;
import com.mitera.waterdrop.module.discover.fragment.TabDiscoverRecommend;

/**
 * Supplies the two tabs of the discover pager, hot and recommend, with the titles "热门" and "推荐".
 * Each fragment is created on its first request and cached, so the same instance is returned
 * later. The page count comes from the title array.
 */
public class TopicVpAdapter extends FragmentPagerAdapter {


    private String[] title = {"热门", "推荐"};

    private TabDiscoverHot topicHot;
    private TabDiscoverRecommend topicRecommend;

    public TopicVpAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Positions other than 0 and 1 return null, but getCount reports only the two titles, so
        // the pager never asks for them.
        Fragment fragment = null;
        switch (position) {
            case 0:
                // Created lazily and kept, so a repeated getItem returns the same fragment instead
                // of a new one.
                if (topicHot == null) {
                    topicHot = new TabDiscoverHot();
                }
                fragment = topicHot;
                break;
            case 1:
                if (topicRecommend == null) {
                    topicRecommend = new TabDiscoverRecommend();
                }
                fragment = topicRecommend;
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
