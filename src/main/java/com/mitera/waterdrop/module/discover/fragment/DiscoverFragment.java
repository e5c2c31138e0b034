/*
 * Hosts the discover screen: a tab strip over a ViewPager whose topic pages come from
 * TopicVpAdapter, plus two buttons that open TopicTypeAct and SearchListAct. onCreateView inflates
 * the layout and initViews binds and configures the pager. onActivityCreated then attaches the
 * adapter, so it depends on those views already existing. Analytics page timing starts in onResume
 * and ends in onDestroy under the class name.
 */
package com.mitera.waterdrop.module.discover.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mitera.waterdrop.App;
import com.mitera.waterdrop.R;
import com.mitera.waterdrop.module.discover.activity.TopicTypeAct;
import com.mitera.waterdrop.module.discover.adapter.TopicVpAdapter;
import com.mitera.waterdrop.utils.PxAndDipUtils;
import com.mitera.waterdrop.utils.ViewUtils;
import com.mitera.waterdrop.utils.activity.SearchListAct;
import com.mitera.waterdrop.views.PagerSlidingTabStrip;
import com.umeng.analytics.MobclickAgent;

public class DiscoverFragment extends Fragment implements View.OnClickListener{

	private String className = getClass().getName();
	private ViewPager vp_topic;
	private PagerSlidingTabStrip tabs;
	private ImageView iv_right_btn,iv_topic_search;
	private DisplayMetrics dm;
	private TopicVpAdapter m_adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_discover, container, false);
		initViews(v);
		return v;
	}
	private void initViews(View v) {
		// Screen metrics are kept for ViewUtils.setTabsValue, which sizes the tabs after the
		// adapter is attached.
		dm = getActivity().getResources().getDisplayMetrics();
		vp_topic = (ViewPager) v.findViewById(R.id.vp_topic);
		tabs = (PagerSlidingTabStrip) v.findViewById(R.id.tabs);
		
		iv_right_btn = (ImageView) v.findViewById(R.id.iv_right_btn);
		iv_topic_search = (ImageView) v.findViewById(R.id.iv_topic_search);
		
		iv_right_btn.setOnClickListener(this);
		iv_topic_search.setOnClickListener(this);
		
		// Keeps two pages on each side of the current one alive, so moving to a nearby tab does
		// not rebuild its fragment.
		vp_topic.setOffscreenPageLimit(2);
		// A 2dp gap between pages, converted to pixels for the current screen density.
		vp_topic.setPageMargin(PxAndDipUtils.dip2px(getActivity(), 2));
		vp_topic.setCurrentItem(0);

	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The adapter survives view recreation; it is created once and wired to each new pager
		// and tab strip.
		if(m_adapter==null){
			// The child fragment manager nests the page fragments in this fragment, so they follow
			// its lifecycle.
			m_adapter = new TopicVpAdapter(getChildFragmentManager());
			vp_topic.setAdapter(m_adapter);
			tabs.setViewPager(vp_topic);
			
			ViewUtils.setTabsValue(tabs, dm);//设置tab宽度
		}else{
			vp_topic.setAdapter(m_adapter);
			tabs.setViewPager(vp_topic);
			ViewUtils.setTabsValue(tabs, dm);//设置tab宽度
			// Makes the pager re-read its pages from the reused adapter.
			m_adapter.notifyDataSetChanged();
		}
	}
	@Override
	public void onResume() {
		MobclickAgent.onPageStart(className);
		super.onResume();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_right_btn:
			MobclickAgent.onEvent(App.getContext(),"F2-Add");//发现--添加话题
			startActivity(new Intent(App.getContext(), TopicTypeAct.class));
			break;
		case R.id.iv_topic_search://搜索按钮
			MobclickAgent.onEvent(App.getContext(),"F2-Search");//发现--话题搜索
			// The extras set up the shared search screen for topics: a title, a hint and the
			// falgstr value 3.
			Intent intent_search = new Intent(App.getContext(),SearchListAct.class);//搜索
			intent_search.putExtra("title", "搜索话题");
			intent_search.putExtra("falgstr", 3);
			intent_search.putExtra("hint", "输入话题名称");
			// Started from the host activity with request code 1, so the result goes to the
			// activity's onActivityResult rather than this fragment's.
			getActivity().startActivityForResult(intent_search,1);
			break;

			
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with onPageStart in onResume; both use className as the page name.
		MobclickAgent.onPageEnd(className);
	}
}
