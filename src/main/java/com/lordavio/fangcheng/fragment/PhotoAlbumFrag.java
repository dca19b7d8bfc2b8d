/*
 * Shows a list of photo albums: row 0 holds the latest photos passed in the arguments, and each
 * later row groups every media-store image by its parent folder. Two parallel lists, folders and
 * albums, share the same index, so the adapter reads labels from one and thumbnails from the
 * other. Taps and the right button are forwarded to the hosting activity through
 * OnPhotoAlbumEventListener.
 */
package com.lordavio.fangcheng.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lordavio.fangcheng.R;
import com.lordavio.fangcheng.adapter.MyBaseListAdapter;
import com.lordavio.fangcheng.utils.BitmapUtilsHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 相册列表：第一行是最近的照片，其后每个有图片的文件夹一行
 */
public class PhotoAlbumFrag extends Fragment {

	/** 相册列表的事件，由所在的Activity实现 */
	public interface OnPhotoAlbumEventListener {
		/** 点了一个相册，floder为文件夹路径，isLatest为最近照片 */
		void onListItemClicked(String floder, boolean isLatest);

		void onCancleClicked();
	}

	private OnPhotoAlbumEventListener listener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement the listener; otherwise this cast throws
		// ClassCastException on attach.
		listener = (OnPhotoAlbumEventListener) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_photo_album, container, false);
		// 每个相册：文件夹路径(最近照片为null)和它的图片
		final List<String> folders = new ArrayList<String>();
		final List<List<String>> albums = new ArrayList<List<String>>();
		// A null folder marks row 0, so the click callback reports null for the latest-photos row.
		folders.add(null);
		// The arguments must carry a latest list, because row 0's label calls size() on it.
		albums.add(getArguments().getStringArrayList("latest"));
		// LinkedHashMap keeps folders in first-seen order, and queryImages lists newest first, so
		// paths /a/x.jpg, /b/y.jpg, /a/z.jpg give rows latest, a(2), b(1).
		LinkedHashMap<String, List<String>> byFolder = new LinkedHashMap<String, List<String>>();
		for (String path : PhotoWallFrag.queryImages(getActivity())) {
			String folder = new File(path).getParent();
			if (!byFolder.containsKey(folder)) {
				byFolder.put(folder, new ArrayList<String>());
			}
			byFolder.get(folder).add(path);
		}
		folders.addAll(byFolder.keySet());
		albums.addAll(byFolder.values());
		view.findViewById(R.id.bt_right).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onCancleClicked();
			}
		});
		ListView lv_album = (ListView) view.findViewById(R.id.lv_album);
		lv_album.setAdapter(new MyBaseListAdapter<String>(getActivity(), folders) {
			@Override
			public View getView(Context context, int position, View convertView, List<String> datas) {
				if (convertView == null) {
					convertView = LayoutInflater.from(context).inflate(R.layout.item_photo_album, null);
				}
				List<String> album = albums.get(position);
				String name = position == 0 ? getString(R.string.photo_latest) : new File(datas.get(position)).getName();
				((TextView) convertView.findViewById(R.id.tv_album)).setText(name + "(" + album.size() + ")");
				if (!album.isEmpty()) {
					// The first path in each album is its newest image, used as the row's
					// thumbnail.
					BitmapUtilsHelper.getBitmapUtil().display((ImageView) convertView.findViewById(R.id.iv_album), "file://" + album.get(0));
				}
				return convertView;
			}
		});
		lv_album.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				listener.onListItemClicked(folders.get(position), position == 0);
			}
		});
		return view;
	}
}
