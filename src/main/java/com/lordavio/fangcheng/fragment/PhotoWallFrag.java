/*
 * Shows a grid of image paths, either the newest media-store images or those of one folder, and
 * reports picks to the hosting activity. In single-select mode a tap returns that one path at
 * once; in multi-select mode taps toggle membership in selected, the right button's label tracks
 * the count, and the button confirms or cancels. queryImages is shared with PhotoAlbumFrag, and
 * the latest list built here reaches it through onLeftButtonClicked.
 */
package com.lordavio.fangcheng.fragment;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordavio.fangcheng.R;
import com.lordavio.fangcheng.adapter.MyBaseListAdapter;
import com.lordavio.fangcheng.utils.BitmapUtilsHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片墙：最近的照片或某个文件夹的照片，单选时点一张即选中，多选时勾选后点确定
 */
public class PhotoWallFrag extends Fragment {
	/**
	 * A currentCode argument equal to this value forces the latest-photos view even when a folder
	 * path is given.
	 */
	private static final int LATEST_CODE = 200;
	private static final int MAX_COUNT = 100;// 最近照片的张数

	/** 图片墙的事件，由所在的Activity实现 */
	public interface OnPhotoWallEventListerner {
		/** 点左上角"相册"，带上最近的照片 */
		void onLeftButtonClicked(ArrayList<String> latestImagePaths);

		/** 多选时点确定 */
		void onRightButtonConfirmClicked(ArrayList<String> paths);

		/** 多选时一张未选就点右上角取消 */
		void onRightButtonCancleClicked();

		/** 单选时点了一张图片 */
		void onGvItemClicked(ArrayList<String> paths);
	}

	private OnPhotoWallEventListerner listener;
	private ArrayList<String> latestPaths;
	private ArrayList<String> selected = new ArrayList<String>();
	private boolean isMultiSelect;
	private TextView bt_right;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		listener = (OnPhotoWallEventListerner) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frag_photo_wall, container, false);
		Bundle bundle = getArguments();
		// Multi-select is the default when the argument is absent.
		isMultiSelect = bundle.getBoolean("isMultiSelect", true);
		String folder = bundle.getString("path");
		ArrayList<String> all = queryImages(getActivity());
		// Keeps the newest MAX_COUNT paths, copied so the list stays independent of all: 250
		// images give the first 100, and 40 images give all 40.
		latestPaths = new ArrayList<String>(all.subList(0, Math.min(MAX_COUNT, all.size())));
		final ArrayList<String> paths = new ArrayList<String>();
		TextView title = (TextView) view.findViewById(R.id.titleText);
		if (bundle.getInt("currentCode") == LATEST_CODE || folder == null) {
			paths.addAll(latestPaths);
			title.setText(R.string.photo_latest);
		} else {
			// Folder mode keeps only images whose parent directory equals folder exactly,
			// preserving newest-first order.
			for (String path : all) {
				if (folder.equals(new File(path).getParent())) {
					paths.add(path);
				}
			}
			title.setText(new File(folder).getName());
		}
		// Reset on every view creation, so a selection does not survive the view being rebuilt.
		selected = new ArrayList<String>();
		bt_right = (TextView) view.findViewById(R.id.bt_right);
		bt_right.setVisibility(isMultiSelect ? View.VISIBLE : View.GONE);
		// showCount writes to bt_right, so it must follow the assignment above.
		showCount();
		bt_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selected.isEmpty()) {
					listener.onRightButtonCancleClicked();
				} else {
					// Passes the selected field itself, not a copy.
					listener.onRightButtonConfirmClicked(selected);
				}
			}
		});
		view.findViewById(R.id.bt_album).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onLeftButtonClicked(latestPaths);
			}
		});
		GridView gv_photo = (GridView) view.findViewById(R.id.gv_photo);
		final MyBaseListAdapter<String> adapter = new MyBaseListAdapter<String>(getActivity(), paths) {
			@Override
			public View getView(Context context, int position, View convertView, List<String> datas) {
				if (convertView == null) {
					convertView = LayoutInflater.from(context).inflate(R.layout.item_photo_wall, null);
				}
				String path = datas.get(position);
				BitmapUtilsHelper.getBitmapUtil().display((ImageView) convertView.findViewById(R.id.iv_photo), "file://" + path);
				CheckBox cb_photo = (CheckBox) convertView.findViewById(R.id.cb_photo);
				cb_photo.setVisibility(isMultiSelect ? View.VISIBLE : View.GONE);
				// Checked state is set on every bind because grid cells are recycled and would
				// otherwise show another image's state.
				cb_photo.setChecked(selected.contains(path));
				return convertView;
			}
		};
		gv_photo.setAdapter(adapter);
		gv_photo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				String path = paths.get(position);
				if (!isMultiSelect) {
					ArrayList<String> one = new ArrayList<String>();
					one.add(path);
					listener.onGvItemClicked(one);
					return;
				}
				// remove returns false when the path was absent, which makes this a toggle: with
				// [p1], tapping p2 gives [p1, p2], then tapping p1 gives [p2]; order follows tap
				// order.
				if (!selected.remove(path)) {
					selected.add(path);
				}
				showCount();
				adapter.notifyDataSetChanged();
			}
		});
		return view;
	}

	private void showCount() {
		if (selected.isEmpty()) {
			bt_right.setText(R.string.photo_cancel);
		} else {
			// The count is passed as the format argument of photo_confirm.
			bt_right.setText(getString(R.string.photo_confirm, selected.size()));
		}
	}

	/** 媒体库里所有图片的路径，新的在前 */
	static ArrayList<String> queryImages(Context context) {
		ArrayList<String> paths = new ArrayList<String>();
		Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " desc");
		// A null cursor yields an empty list rather than an exception.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// Column 0 is DATA, the only column requested, holding the file path.
				paths.add(cursor.getString(0));
			}
			cursor.close();
		}
		return paths;
	}
}
