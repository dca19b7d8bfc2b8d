/*
 * Pager over a fixed list of fragments: page i is the fragment at index i, and the page count is
 * the list size.
 */
package com.lordavio.fangcheng.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * 首页分类宫格的页卡Adapter，每页一个Fragment
 */
public class PagerAdapter extends FragmentPagerAdapter {
	private ArrayList<Fragment> fragmentsList;

	public PagerAdapter(FragmentManager fm, ArrayList<Fragment> fragmentsList) {
		super(fm);
		// Kept by reference; FragmentPagerAdapter calls getItem only for pages it hasn't yet
		// added, so replacing a fragment later may not show.
		this.fragmentsList = fragmentsList;
	}

	@Override
	public Fragment getItem(int position) {
		return fragmentsList.get(position);
	}

	@Override
	public int getCount() {
		return fragmentsList.size();
	}
}
