/*
 * Hosts an image picker by swapping a PhotoWallFrag (images) and a PhotoAlbumFrag (folders) in one
 * container, and receives both fragments' callbacks. The wall first opens with LATEST_CODE.
 * Choosing a folder in the album reloads the wall with ELSE_CODE and that folder path, unless the
 * album reports its latest entry. Every confirm, single pick or cancel finishes with RESULT_OK,
 * and a "paths" list is attached only when images were chosen.
 */
package com.lordavio.fangcheng;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.lordavio.fangcheng.fragment.PhotoAlbumFrag;
import com.lordavio.fangcheng.fragment.PhotoWallFrag;

import java.util.ArrayList;

public class PhotoSelectFragAty  extends FragmentActivity
								implements 
								PhotoAlbumFrag.OnPhotoAlbumEventListener,
								PhotoWallFrag.OnPhotoWallEventListerner{
	
	/**
	 * Passed to the wall as "currentCode" so it knows whether to show the latest images or a
	 * chosen folder.
	 */
	private static final int LATEST_CODE = 200;
	/**
	 * 从其他文件夹显示的图片
	 */
	private static final int ELSE_CODE = 100;
	private static final int MAX_COUNT = 100;
	
	private FragmentManager fragmentManager;//fragment管理器
	/**
	 * Defaults to true when the Intent has no isMultiSelect extra; it is forwarded to the wall
	 * every time the wall is shown.
	 */
	private boolean isMultiSelect = true;//是否多选
	private int currentCode;//当前的code
	
	private PhotoAlbumFrag mPhotoAlbumFrag;
	private PhotoWallFrag mPhotoWallFrag;
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.aty_photo_select_frag);
		Log.i("tag", this.getClass().getSimpleName());
		Intent intent = getIntent();
		Log.i("tag", "接收到的intent = " + intent );
		if(intent != null){
			isMultiSelect = intent.getBooleanExtra("isMultiSelect", true);
		}
		fragmentManager = getSupportFragmentManager();
		currentCode  = LATEST_CODE;
		initFrag();
	}
	
	/**
	 * 初始化frag
	 */
	private void initFrag(){
		// Both fragments are created once and reused; their arguments are replaced before each
		// transaction that shows them.
		mPhotoAlbumFrag = new PhotoAlbumFrag();
		mPhotoWallFrag = new PhotoWallFrag();
		FragmentTransaction trans = fragmentManager.beginTransaction();
		Bundle bundle = new Bundle();
		bundle.putBoolean("isMultiSelect", isMultiSelect);
		bundle.putInt("currentCode", currentCode);
		mPhotoWallFrag.setArguments(bundle);
		trans.add(R.id.fl_frag_content,mPhotoWallFrag);
		trans.commit();
	}

	/**
	 * 相册层点击其他文件夹时回调
	 */
	@Override
	public void onListItemClicked(String floder, boolean isLatest) {
		// isLatest true gives 200; otherwise 100, sent together with the folder path under "path".
		if(isLatest){
			currentCode = LATEST_CODE;
		}else{
			currentCode = ELSE_CODE;
		}
		FragmentTransaction trans = fragmentManager.beginTransaction();
		Bundle bundle = new Bundle();
		bundle.putBoolean("isMultiSelect", isMultiSelect);
		bundle.putInt("currentCode", currentCode);
		bundle.putString("path", floder);
		mPhotoWallFrag.setArguments(bundle);
		trans.replace(R.id.fl_frag_content,mPhotoWallFrag);
		trans.commit();
	}

	@Override
	public void onCancleClicked() {
		// Cancelling also returns RESULT_OK, but with no data Intent, so a caller tells cancel
		// apart from a choice by the missing "paths" extra.
		setResult(RESULT_OK);
		finish();
	}
	
	//--------------------------图片墙Frag事件-----------------------------
	@Override
	public void onLeftButtonClicked(ArrayList<String> latestImagePaths) {
		// The wall's latest image list is handed to the album under "latest", with LATEST_CODE as
		// its code.
		FragmentTransaction trans = fragmentManager.beginTransaction();
		Bundle bundle = new Bundle();
		bundle.putInt("currentCode", LATEST_CODE);
		bundle.putStringArrayList("latest", latestImagePaths);
		mPhotoAlbumFrag.setArguments(bundle);
		trans.replace(R.id.fl_frag_content,mPhotoAlbumFrag);
		trans.commit();
	}

	//---------------------------点击确定选择图片的事件--多选----------------
	@Override
	public void onRightButtonConfirmClicked(ArrayList<String> paths) {
		Intent data = new Intent();
		data.putStringArrayListExtra("paths", paths);
		setResult(RESULT_OK, data);
		finish();
	}

	/**
	 * 右上角取消按钮事件回调---多选
	 */
	@Override
	public void onRightButtonCancleClicked() {
		setResult(RESULT_OK);
		finish();
	}
	//-------------------------点击图片单个的事件---------单选---------------
	@Override
	public void onGvItemClicked(ArrayList<String> paths) {
		// Single selection returns the same "paths" result shape as multi-select confirm.
		Intent data = new Intent();
		data.putStringArrayListExtra("paths", paths);
		setResult(RESULT_OK, data);
		finish();
	}
	
}
