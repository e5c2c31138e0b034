/*
 * Supplies the two topic tabs, follow and discovery, to a ViewPager. Each fragment is created the
 * first time its position is requested, and the same instance is returned after that. Tab titles
 * come from the title array, whose length also sets the page count.
 */
package com.mitera.waterdrop.module.topic.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.mitera.waterdrop.module.topic.fragment.TabTopicDiscovery;
import com.mitera.waterdrop.module.topic.fragment.TabTopicFocus;

public class TopicVpAdapter extends FragmentPagerAdapter {

    private String[] title = {"关注", "发现"};

    private TabTopicFocus topicFocus;

    private TabTopicDiscovery topicDiscovery;

    public TopicVpAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        // Positions other than 0 and 1 return null, but getCount limits the pager to those two
        // positions.
        switch (position){
            case 0:// 关注
                if(topicFocus == null)  topicFocus = new TabTopicFocus();
                fragment = topicFocus;
                break;

            case 1: // 发现
                if(topicDiscovery == null)  topicDiscovery = new TabTopicDiscovery();
                fragment = topicDiscovery;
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
        // The position must be within the title array.
        return title[position];
    }
}
