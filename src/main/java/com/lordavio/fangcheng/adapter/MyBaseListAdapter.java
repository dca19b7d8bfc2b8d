/*
 * Keeps a context and a list, answers count, item and id from that list, and forwards the
 * framework's getView to an abstract variant that also receives the context and the current list.
 */
package com.lordavio.fangcheng.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表Adapter基类，子类只需实现带数据集的getView
 */
public abstract class MyBaseListAdapter<T> extends BaseAdapter {
	private Context context;
	private List<T> datas;

	public MyBaseListAdapter(Context context, List<T> datas) {
		this.context = context;
		// Kept by reference, so edits the caller makes to this list show after
		// notifyDataSetChanged.
		this.datas = datas;
	}

	/**
	 * 换上新的数据并刷新列表
	 */
	public void setRefresh(List<T> datas) {
		// Replaces the reference rather than copying. The list must not be null, because getCount
		// calls size on it.
		this.datas = datas;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids aren't stable across data changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getView(context, position, convertView, datas);
	}

	public abstract View getView(Context context, int position, View convertView, List<T> datas);
}
