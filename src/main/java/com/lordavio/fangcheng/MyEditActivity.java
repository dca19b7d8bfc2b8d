package com.lordavio.fangcheng;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lordavio.fangcheng.bean.BBsUpload;
import com.lordavio.fangcheng.bean.BBsUploadC;
import com.lordavio.fangcheng.bean.MultiUpload;
import com.lordavio.fangcheng.utils.Constants;
import com.lordavio.fangcheng.utils.FileUri;
import com.lordavio.fangcheng.utils.PicShrink;
import com.lordavio.fangcheng.utils.PictureUtil;
import com.lordavio.fangcheng.utils.SPUtil;
import com.lordavio.fangcheng.utils.UploadFile;
import com.lordavio.fangcheng.utils.UploadUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * 类说明：编辑帖子，商家，购物
 */
public class MyEditActivity extends BaseActivity {
	protected static final String TAG = "MyEditActivity";
	@ViewInject(R.id.back_button)
	private ImageView back_button;
	@ViewInject(R.id.titleText)
	private TextView title;
	@ViewInject(R.id.detail)
	private WebView text_content;		//显示内容的webview
	@ViewInject(R.id.progressbar)
	private ProgressBar progressbar;	//网页加载中动画
	
	/**
	 * Holds the callback from an openFileChooser call until the FILECHOOSER_RESULTCODE result
	 * answers it; it is then cleared.
	 */
	ValueCallback<Uri> mUploadMessage;
	/**
	 * The map screen is also started with request code 1, so its result is told apart by result
	 * code CROP_SMALL_PICTURE instead.
	 */
	protected static final int FILECHOOSER_RESULTCODE = 1;
	/**
	 * Error message from the last gallery-thumbnail upload response, shown by AvatarHandler's fail
	 * toast; it stays empty until such a response arrives.
	 */
	String em = "";
	String picPath;
	/**
	 * Width and height are filled from the width= and height= parts of an uploadImg URL.
	 */
	private int width; //上传图片限定的宽度
	private int height;//上传图片限定的高度
	/**
	 * The order matters: index 0 opens the photo picker and index 1 the camera in showDialog's
	 * switch.
	 */
	private String[] items = new String[] { "选择本地图片", "拍照" };
	private Uri imageUri;
	/**
	 * Parsed into imageUri in onCreate and decoded by the requestCode 30 branch of
	 * onActivityResult.
	 */
	private static final String IMAGE_FILE_LOCATION = "file:///sdcard/temp.jpg";

	/**
	 * The fail and success codes are Message.what values shared by the upload threads,
	 * AvatarHandler and DetailHandler; the other two constants are request codes.
	 */
	private static final int fail = 0;
	private static final int success = 1;
	private static final int TAKE_SMALL_PICTURE = 2;
	private static final int CHOOSE_SMALL_PICTURE = 6;
	
	private AvatarHandler avatarHandler;
	
	private InputStream inputStream = null;
	private Uri uri = null;
	/**
	 * Last decoded image; the camera and multi-upload paths recycle it before replacing it.
	 */
	private Bitmap bitmap = null;
	private String html_result = "";
	/**
	 * url is the page that gets loaded; urlpost is the record-type base it is built from.
	 */
	private String url = "";
	private String urlpost = "";
	
	/**
	 * These flags are read from the intent extras, and the first one equal to 1 wins, checked in
	 * the order goods, shop, post, coupon.
	 */
	private int isgoods = 0;
	private int isdiscounts = 0;
	private int ismyshop = 0;
	private int ismybbs = 0;
	private int post = 0;
	private int myshop = 0;
	private int sid = 0;
	private int mc_id;
	private int sc_id;
	private int id;//点击后得到的id
	
	private LinearLayout img_back, img_forward,
			img_refresh, img_web;
	
	private DetailHandler detailHandler;

	/**
	 * HTML string that DetailHandler loads on success.
	 */
	private String content = "";
	private String type = "";

	
	
	/**
	 * Builds the page from the intent extras and wires the WebView to the native bridge; the order
	 * of setContentView, inject and the WebView setup matters.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_post);
		// Fills the @ViewInject fields and binds the @OnClick method, so it must follow
		// setContentView and come before text_content or title is touched.
		ViewUtils.inject(this);
		Log.i("tag", getClass().getSimpleName());
		
		// Restores the camera file path, because the activity can be recreated while the camera
		// app is in front.
		if(savedInstanceState != null){
	    	imgFileName = savedInstanceState.getString("imgFileName");
	    	takeFilePath = savedInstanceState.getString("takeFilePath");
		}
		
		avatarHandler = new AvatarHandler();
		
		imageUri = Uri.parse(IMAGE_FILE_LOCATION);

		text_content.getSettings().setAllowFileAccess(true);
		text_content.getSettings().setJavaScriptEnabled(true);
		text_content.requestFocus();
		text_content.setWebViewClient(new webViewClient());
		// Each of the three openFileChooser overloads stores the callback and opens a chooser for
		// images with FILECHOOSER_RESULTCODE; none of them is annotated @Override, so the WebView
		// finds them by their signature.
		text_content.setWebChromeClient(new WebChromeClient() {
			public void openFileChooser(ValueCallback<Uri> uploadMsg,
					String acceptType, String capture) {
				mUploadMessage = uploadMsg;
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("image/*");
				MyEditActivity.this.startActivityForResult(Intent
						.createChooser(intent, "File Chooser"),
						FILECHOOSER_RESULTCODE);
				System.out.println("1");

			}

			public void openFileChooser(ValueCallback<Uri> uploadMsg,
					String acceptType) {
				mUploadMessage = uploadMsg;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("image/*");
				startActivityForResult(Intent.createChooser(i, "File Chooser"),
						FILECHOOSER_RESULTCODE);
				System.out.println("2");
			}

			public void openFileChooser(ValueCallback<Uri> uploadMsg) {
				mUploadMessage = uploadMsg;
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("image/*");
				startActivityForResult(Intent.createChooser(intent,
						"File Chooser"), FILECHOOSER_RESULTCODE);
				System.out.println("3");
			}

		});
		text_content.getSettings().setSupportZoom(true);
		text_content.getSettings().setBuiltInZoomControls(false);
		back_button.setImageResource(R.drawable.icon_back);
		// Missing keys read as 0, which leaves that flag's branch unselected.
		Bundle bundle = getIntent().getExtras();
		isgoods=bundle.getInt("isgoods");
		isdiscounts=bundle.getInt("isdiscounts");
		ismyshop=bundle.getInt("ismyshop");
		ismybbs=bundle.getInt("ismybbs");
		id=bundle.getInt("id");
		
		// Example: isgoods=1 and id=7 give SERVER+"goods/addnew?plum_session_api=<session>&id=7";
		// shop, post and coupon use sid, pid and co_id instead.
		if (isgoods==1) {
			Log.i("tag", "--------------1-------------");
			title.setText(R.string.edit_mygoods);

			urlpost = Constants.SERVER + "goods";
			url = urlpost+"/addnew?plum_session_api="+SPUtil.getStringValue(getApplicationContext(), "plum_session_api")
					+"&id=" +id;

		} else if (ismyshop==1) {
			Log.i("tag", "--------------2-------------");
			title.setText(R.string.edit_myshop);

			urlpost = Constants.SERVER + "shop";
			url = urlpost+"/addnew?plum_session_api="+SPUtil.getStringValue(getApplicationContext(), "plum_session_api")
					+"&sid=" +id;

		} else if (ismybbs==1) {
			Log.i("tag", "--------------3-------------");
			title.setText(R.string.edit_mybbs);

			urlpost = Constants.SERVER + "post";
			url = urlpost+"/addnew?plum_session_api="+SPUtil.getStringValue(getApplicationContext(), "plum_session_api")
					+"&pid="+id;
			Log.i(TAG, "编辑帖子的url**********url="+urlpost+" pid="+id);
		} else if (isdiscounts==1) {
			Log.i("tag", "--------------4-------------");
			title.setText(R.string.edit_mydiscounts);

			// The coupon route already holds a query string, so the session is joined with &
			// rather than a path and ?.
			urlpost = Constants.SERVER + "api.php?map=api_coupon_addnew";
			url = urlpost+"&plum_session_api="+SPUtil.getStringValue(getApplicationContext(), "plum_session_api")
					+"&co_id="+id;
			Log.i(TAG, "编辑优惠券的url**********url="+urlpost+" co_id="+id);
		}

		// url starts as an empty string, so when no flag equals 1 the empty string is what gets
		// loaded.
		if (url != null)
			text_content.loadUrl(url);

	}
	
	/**屏幕切换时保存数据*/
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Keeps the camera target path across recreation; onCreate reads the same keys back.
		outState.putString("imgFileName", this.imgFileName);
		outState.putString("takeFilePath", this.takeFilePath);
		super.onSaveInstanceState(outState);
	}
	
	@OnClick({ R.id.back_button })
	private void click_back_button(View view) {
	      finish();
	}

	/**
	 * Returns true without inflating anything, so the menu has no items.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	/**是否支持多选*/
	public boolean isMultiSelect;
	/**
	 * 显示选择对话框
	 */
	private void showDialog() {
		// Item 0 starts the picker with CHOOSE_BIG_PICTURE, and item 1 starts the camera with
		// TAKE_SMALL_PICTURE; Cancel only dismisses.
		new AlertDialog.Builder(this)
				.setTitle("设置头像")
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:

							Log.i(TAG, "选择了从相册选选取图片***********************************************");
								Intent intent = new Intent(MyEditActivity.this, PhotoSelectFragAty.class);
								intent.putExtra("isMultiSelect", isMultiSelect);
								startActivityForResult(intent,  CHOOSE_BIG_PICTURE);
								Log.i(TAG, "跳转到相册*************************************************************");
							break;

						case 1:

							// Without mounted external storage the photo goes to a private app
							// folder; otherwise it goes to a fixed folder under external storage,
							// which is created if absent.
							boolean sdCardExist = Environment.getExternalStorageState().equals(
									android.os.Environment.MEDIA_MOUNTED); // 判断sd卡是否存在

							String filepath;
							if (!sdCardExist) {
								File mediaFilesDir = MyEditActivity.this.getDir("mediaFiles", MyEditActivity.this.MODE_WORLD_READABLE);
								filepath = mediaFilesDir.getPath();
							} else {
								filepath = Environment.getExternalStorageDirectory().getPath()
										+ "/Tencent/mm";
								File outputpath = new File(filepath);
								if (!outputpath.exists()) {
									outputpath.mkdirs();
								}
							}

							Date date = new Date();
							// The file name comes from the current time as yyyyMMddHHmmss plus
							// .jpg, so two shots taken in the same second share a name.
							SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
							String dateStr = dateFormat.format(date);
							String imgType = ".jpg";
							
							// Falls back to the cache directory when no folder path was produced.
							if (filepath == null) {
								filepath = MyEditActivity.this.getApplicationContext().getCacheDir().getAbsolutePath();
							}

							imgFileName = filepath + "/" + dateStr + imgType;
							File imgFile = new File(imgFileName);
							// imgFileName is what the TAKE_SMALL_PICTURE result reads;
							// takeFilePath is what is saved with it for recreation.
							takeFilePath = imgFileName;
							Intent cameraIntent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							Uri imageUri = Uri.fromFile(imgFile);
							// EXTRA_OUTPUT makes the camera write the full image to this file
							// instead of returning a thumbnail.
							cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
							cameraIntent.putExtra("imgFilename", imgFileName); // fileName

							startActivityForResult(cameraIntent, TAKE_SMALL_PICTURE);
							Log.i(TAG, "跳转到照相机*************************************************************");
							break;

						default:
							break;
						}
					}

				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						dialog.dismiss();
					}
				}).show();
	}
	/**图片名字*/
	private String imgFileName = null;
	
	/**
	 * CHOOSE_BIG_PICTURE and CAMERA_CROP_DATA are request codes; CROP_SMALL_PICTURE is compared
	 * with resultCode to spot the map screen's answer.
	 */
	private static final int CHOOSE_BIG_PICTURE = 10;
	private static final int CAMERA_CROP_DATA = 3022;
	private static final int CROP_SMALL_PICTURE = 4;
	/**拍照文件路径*/
	protected String takeFilePath;
	/**
	 * Spinner shown during the big-picture and crop uploads; AvatarHandler dismisses it.
	 */
	private ProgressDialog mypDialog;
	
	
	/**
	 * 当跳转到相册或照相机 返回结果时调用
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 从地图页面返回
		if (resultCode == CROP_SMALL_PICTURE) {
			// The map screen returns its coordinates with result code 4; they reach the page
			// longitude first, e.g. lat 30.1 and lon 120.2 give
			// javascript:fetchLocation(120.2,30.1).
			double latitude = data.getExtras().getDouble("latitude");
			double longitude = data.getExtras().getDouble("longitude");
			Log.i(TAG, "************返回值result=" + latitude);
			text_content.getSettings().setJavaScriptEnabled(true);
			text_content.loadUrl("javascript:fetchLocation(" + longitude + ","
					+ latitude + ")");
		}
		// Only RESULT_OK results enter this switch; the requestCode 30 and file-chooser checks
		// below run whatever the result code.
		if (resultCode == RESULT_OK) { // 相册、相机返回成功
			switch (requestCode) {
			// 相机压缩处理

			case TAKE_SMALL_PICTURE:// 从相机返回
				// 压缩图片
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
	        	}
				// The photo is compressed from its file and the original deleted; the bitmap is
				// then inserted into MediaStore to get a content Uri, which FileUri.getFile turns
				// back into a file for upload.
				bitmap = PicShrink.compress(this.imgFileName);
				File file = new File(this.imgFileName);
				file.delete();
				
				if (bitmap != null) {
					uri = Uri.parse(MediaStore.Images.Media.insertImage(
							getContentResolver(), bitmap, null, null));
				}

				// Uploads run on a worker thread because they use the network; results go through
				// avatarHandler because only the UI thread may touch the WebView.
				new Thread(new Runnable() {
					String plum_session_api = SPUtil.getStringValue(getApplicationContext(),
							"plum_session_api");

					@Override
					public void run() {
						Log.i(TAG, "开始上传数据*************************************************************");
						// 上传图片
						String result = UploadFile
								.getInstance()
								.uploadFile(
										FileUri.getFile(MyEditActivity.this,
												uri), "bbspic.jpg",
										"http://upload.example/api.php?map=api_img_upload");
						// An empty result counts as no response and posts nothing; this branch
						// only posts on ec "200".
						if (!"".equals(result)) {
							Log.i(TAG, "拍照 得到服务器返回数据*************************************************************");
							BBsUploadC memberAvatarC = new Gson().fromJson(result,
									BBsUploadC.class);
							if (memberAvatarC != null
									&& "200".equals(memberAvatarC.getEc())) {
								BBsUpload memberAvatar = memberAvatarC.getData();
								String path = memberAvatar.getPath();

								Log.i(TAG, "拍照  成功保存url*************************************************************");

								Message mes = new Message();
								mes.what = MyEditActivity.success;
								Bundle b = new Bundle();
								b.putString("path", path);
								mes.setData(b);
								avatarHandler.sendMessage(mes);
							}

						}

					}
				}).start();
				break;

			case CHOOSE_SMALL_PICTURE:// 相册
				Log.i(TAG, "从相册返回 到  CHOOSE_SMALL_PICTURE *************************************************************");
				if (data != null) {
					// The thumbnail comes from the result's "data" extra rather than from a file.
					bitmap = data.getParcelableExtra("data");
					if (bitmap != null) {
						Log.i(TAG, "bitmap 不为空 *************************************************************");
						uri = Uri.parse(MediaStore.Images.Media.insertImage(
								getContentResolver(), bitmap, null, null));
					}

					new Thread(new Runnable() {
						String plum_session_api = SPUtil.getStringValue(getApplicationContext(),
								"plum_session_api");

						@Override
						public void run() {
							Log.i(TAG, "开始上传 *************************************************************");
							String result = UploadFile
									.getInstance()
									.uploadFile(FileUri.getFile(MyEditActivity.this, uri), "bbspic.jpg","http://upload.example/api.php?map=api_img_upload");

							if (!"".equals(result)) {

								Log.i(TAG, "****************************上传返回result="+result);
								BBsUploadC bbsUploadC = new Gson().fromJson(result,BBsUploadC.class);
								// The server message is saved before the status check so the fail
								// toast can show it.
								em = bbsUploadC.getEm();
								if (bbsUploadC != null&& "200".equals(bbsUploadC.getEc())) {
									Log.i(TAG, "上传 成功  返回  200  *************************************************************");
									BBsUpload bbsUpload = bbsUploadC.getData();
									String path = bbsUpload.getPath();
									Log.i(TAG, "保存了头像url *************************************************************");
									Message mes = new Message();
									mes.what = MyEditActivity.success;
									Bundle b = new Bundle();
									b.putString("path", path);
									mes.setData(b);
									avatarHandler.sendMessage(mes);
								} else {
									Message mes = new Message();
									mes.what = MyEditActivity.fail;
									avatarHandler.sendMessage(mes);
								}
							}

						}
					}).start();

				}

				break;
				/** 选择大图上传 */
			case CHOOSE_BIG_PICTURE:

				// The picker returns its choice in "paths"; in single-select mode the first path
				// goes to CropImageActivity, whose result comes back as CAMERA_CROP_DATA.
				Log.i("tag", "data = "+data);
				if(data != null){
					final ArrayList<String> paths = data.getStringArrayListExtra("paths");
					if(paths != null){
					
							if (!isMultiSelect) {
								Intent intent = new Intent(this,CropImageActivity.class);
								intent.putExtra("PATH", paths.get(0));
								startActivityForResult(intent, CAMERA_CROP_DATA);
								// Returning here skips the requestCode 30 and chooser checks,
								// which cannot match this request code anyway.
								return;
							}
							final ArrayList<File> files = new ArrayList<File>();
		   					Log.i("tag", "paths.size = "+paths.size());
		   					mypDialog = new ProgressDialog(this);
		   					mypDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		   					mypDialog.setMessage("正在上传中 ······");
							mypDialog.setIndeterminate(false);
							mypDialog.setCancelable(true);
		   					mypDialog.show();
		   					
		   					if (bitmap != null && !bitmap.isRecycled()) {   						
								bitmap.recycle();
 					    	}
		   					
							new Thread(new Runnable(){
								@Override
								public void run() {
									Log.i("tag", " 选择大图 *  开始上传 *************************************************************");
									// saveSmallPicture writes a compressed temporary copy of each
									// image; null results are skipped, and every copy is deleted
									// after the upload whatever its outcome.
									for (String path :paths) {
										System.out.println("errorPath = "+path);
										String mFilePaht = PictureUtil.saveSmallPicture(path, 0, 0);
										if (mFilePaht!=null) {
											files.add(new File(mFilePaht));
										}
									}
									// With no usable file, code 3 is posted and the upload is
									// still attempted with the empty list.
									if (files.size()<1) {
										Log.e("tag", "集合小于1");
										Message mes = new Message();
										mes.what = 3;
										avatarHandler.sendMessage(mes);
									}
									
									Log.i("tag", "======1======");
									String result = UploadUtil.uploadFile(files, "http://upload.example/api.php?map=api_img_uploads");
									Log.i("tag", "======2======");
									
									for (File file : files) {
										if (file!=null && file.exists()) {
											file.delete(); //上传后删除
										}
									}
									
									// The response is parsed by hand; any missing key or parse
									// error leaves multiUpload null and posts fail. Example:
									// {"ec":200,"em":"x","timesec":1,"data":{"path":["a.jpg","b.jpg"]}}
									// posts code 2 with paths [a.jpg, b.jpg].
									if (result!=null && !"".equals(result)) {
										MultiUpload multiUpload = null;
										try {
											JSONObject jsonObject = new JSONObject(result);
											int mec = jsonObject.getInt("ec");
											if (mec==200) {
												JSONObject dataObj = jsonObject.getJSONObject("data");
												JSONArray pathArray = dataObj.getJSONArray("path");
												ArrayList<String> pathList = new ArrayList<String>();
												for (int i = 0; i < pathArray.length(); i++) {
													pathList.add(pathArray.getString(i));
												}
												long mtimesec = jsonObject.getLong("timesec");
												String mem = jsonObject.getString("em");
												multiUpload = new MultiUpload(mem, mec, mtimesec, pathList);
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
										
										if (multiUpload != null && 200 == multiUpload.getEc()) {
											Log.i("MyEditActivity", "上传 成功  返回  200  *************************************************************");
											Log.i("MyEditActivity", "保存了头像url *************************************************************");
											ArrayList<String> mPathsList = multiUpload.getPaths();
											Message mes = Message.obtain();
											mes.what = 2;
											Bundle b = new Bundle();
											b.putStringArrayList("paths", mPathsList);
											mes.setData(b);
											avatarHandler.sendMessage(mes);
										} else {
											Message mes = new Message();
											mes.what = MyEditActivity.fail;
											avatarHandler.sendMessage(mes);
										}
									} else {
										Message mes = new Message();
										mes.what = MyEditActivity.fail;
										avatarHandler.sendMessage(mes);
									}
								}
								}).start();
						
					}
				}
				break;
			// The cropped image path arrives in "PATH"; a compressed copy is uploaded. Every
			// outcome (no copy, empty response, non-200, success) posts a message, so the spinner
			// is always dismissed.
			case CAMERA_CROP_DATA:
				System.out.println("裁剪图片");
				final String path = data.getStringExtra("PATH");
				
				mypDialog = new ProgressDialog(this);
				mypDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				mypDialog.setMessage("正在上传中 ······");
				mypDialog.setIndeterminate(false);
				mypDialog.setCancelable(true);
				mypDialog.show();
				
					new Thread(new Runnable() {
						String plum_session_api = SPUtil.getStringValue(getApplicationContext(),
								"plum_session_api");

						@Override
						public void run() {
							Log.i("MyEditActivity", "开始上传数据*************************************************************");
							String tempPath = PictureUtil.saveSmallPicture(path, 0, 0);
							if (tempPath == null) {
								Message mes = new Message();
								mes.what = MyEditActivity.fail;
								avatarHandler.sendMessage(mes);
								return;
							}
							
							String result = UploadFile
									.getInstance()
									.uploadFile(new File(tempPath),"bbspic.jpg", "http://upload.example/api.php?map=api_img_upload");
							if (!"".equals(result)) {
								Log.i("MyEditActivity", "拍照 得到服务器返回数据*************************************************************");
								BBsUploadC memberAvatarC = new Gson().fromJson(result,BBsUploadC.class);
								if (memberAvatarC != null&& "200".equals(memberAvatarC.getEc())) {
									BBsUpload memberAvatar = memberAvatarC.getData();
									String path = memberAvatar.getPath();
									Log.i("MyEditActivity", "拍照  成功保存url*************************************************************");
									Message mes = new Message();
									mes.what = MyEditActivity.success;
									Bundle b = new Bundle();
									b.putString("path", path);
									mes.setData(b);
									avatarHandler.sendMessage(mes);
								}else {
									Message mes = new Message();
									mes.what = MyEditActivity.fail;
									avatarHandler.sendMessage(mes);
								}

							}else {
								Message mes = new Message();
								mes.what = MyEditActivity.fail;
								avatarHandler.sendMessage(mes);
							}
						}
					}).start();
				break;
			}

		}

		// Decodes the fixed temp file and uploads it. On ec "200" run() calls fetchImgPath itself
		// and posts success with no path, so the handler skips a second injection and only
		// dismisses and toasts.
		if (requestCode == 30) {
			if (imageUri != null) {
				Bitmap bitmap = decodeUriAsBitmap(imageUri);
				if (bitmap != null) {
					uri = Uri.parse(MediaStore.Images.Media.insertImage(
							this.getContentResolver(), bitmap, null, null));
				}
				new Thread(new Runnable() {
					String plum_session_api = SPUtil.getStringValue(getApplicationContext(),
							"plum_session_api");

					@Override
					public void run() {
						Log.i("MyEditActivity", "开始上传数据*************************************************************");
						String result = UploadFile
								.getInstance()
								.uploadFile(
										FileUri.getFile(MyEditActivity.this,
												uri),
										"bbspic.jpg",
										"http://upload.example/api.php?map=api_img_upload");
						if (!"".equals(result)) {
							Log.i("MyEditActivity", "拍照 得到服务器返回数据*************************************************************");
							BBsUploadC memberAvatarC = new Gson().fromJson(result,BBsUploadC.class);
							if (memberAvatarC != null && "200".equals(memberAvatarC.getEc())) {
								BBsUpload memberAvatar = memberAvatarC.getData();
								String path = memberAvatar.getPath();
								text_content.getSettings().setJavaScriptEnabled(true);
								text_content.loadUrl("javascript:fetchImgPath("+ jsString(path) + ")");

								Log.i("MyEditActivity", "拍照  成功保存url*************************************************************");

								Message mes = new Message();
								mes.what = MyEditActivity.success;
								avatarHandler.sendMessage(mes);
							}

						}

					}
				}).start();
			}

		}
		
		// Whenever a callback is pending it is answered, with null on cancel or empty data, and
		// then cleared so the next file input can open the chooser again.
		if (requestCode == FILECHOOSER_RESULTCODE) {
			if (null != mUploadMessage) {
				Uri result = data == null || resultCode != RESULT_OK ? null
						: data.getData();
				if (result != null) {
					String filePath = null;
					if ("content".equals(result.getScheme())) {
						// A content URI is resolved to a file path through the DATA column. The
						// path is then parsed back as a URI with no scheme; with no row, no column or
						// no path the content URI itself is answered.
						Cursor cursor = getContentResolver().query(result,
								new String[] { MediaStore.Images.ImageColumns.DATA },
								null, null, null);
						if (cursor.moveToFirst() && cursor.getColumnCount() > 0)
							filePath = cursor.getString(0);
						cursor.close();
						System.out.println(filePath);

					} else {
						System.out.println(filePath);
						filePath = result.getPath();
					}
					Uri myUri = filePath == null ? result : Uri.parse(filePath);
					System.out.println(myUri);
					mUploadMessage.onReceiveValue(myUri);
				} else {
					mUploadMessage.onReceiveValue(result);
				}
				mUploadMessage = null;
			}
		}
		
	}

	/**
	 * 剪切图片
	 */
	private void cropImageUri(Uri uri, int outputX, int outputY, int requestCode) {
		// Asks a system crop activity to overwrite uri with a crop, so the result is read from
		// that file rather than returned as data; aspect equals output size, e.g. 300,300 gives a
		// square 300x300 JPEG.
		Log.i("MyEditActivity", "照相返回       进入剪切方法  ***************imageUri="+imageUri);
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", outputX);
		intent.putExtra("aspectY", outputY);
		// outputX,outputY 是剪裁图片的宽高
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("scale", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		startActivityForResult(intent, requestCode);
		Log.i("MyEditActivity", "照相返回       进入剪切方法   结束 ***************imageUri="+imageUri);
	}

	/**
	 * 生成单引号的 JavaScript 字符串字面量，非字母数字字符以 \\u 形式转义
	 */
	private static String jsString(String value) {
		String text = String.valueOf(value);
		StringBuilder sb = new StringBuilder("'");
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
					|| (c >= '0' && c <= '9') || c == '/' || c == '.'
					|| c == '_' || c == '-' || c == ':') {
				sb.append(c);
			} else {
				String hex = Integer.toHexString(c);
				sb.append("\\u");
				for (int p = hex.length(); p < 4; p++) {
					sb.append('0');
				}
				sb.append(hex);
			}
		}
		sb.append("'");
		return sb.toString();
	}

	/**
	 * Returns null when the image cannot be opened or read.
	 */
	private Bitmap decodeUriAsBitmap(Uri uri) {
		Bitmap bitmap = null;
		try {
			bitmap = MediaStore.Images.Media.getBitmap(this
					.getApplicationContext().getContentResolver(), uri);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			bitmap = null;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Both other overloads forward to the two-argument one, whose body is empty, so each call does
	 * nothing.
	 */
	private class MyWebChromeClient extends WebChromeClient {
		public void openFileChooser(ValueCallback<Uri> uploadMsg,
				String acceptType) {
			
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			openFileChooser(uploadMsg, "");
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg,
				String acceptType, String capture) {
			openFileChooser(uploadMsg, acceptType);
		}

	}

	class webViewClient extends WebViewClient {
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.d(TAG, " shouldOverrideUrlLoading   URL地址:" + url);
			if (url.contains("plum://plum;action=getLocation;plumend")) {
				Log.i(TAG, "判断包含地图  信息 准备跳转=");

				Intent intent = new Intent(MyEditActivity.this, MyMapActivity.class);
				startActivityForResult(intent, 1);
			}
			// 上传图片
			else if (url.contains("plum://plum;action=uploadImg;")) {
				Log.i("tag", "-----------------图片上传url:" + url);
				String[] tids = url.split(";");
				int multi = 0;
				for (int i = 0; i < tids.length; i++) {
					// 获取上传限定的宽度
					if (tids[i].contains("width")) {
						width = Integer.parseInt(tids[i].split("=")[1]);
					}
					// 获取上传限定的高度
					if (tids[i].contains("height")) {
						height = Integer.parseInt(tids[i].split("=")[1]);
					}
					if (tids[i].contains("multi")) {
						multi = Integer.parseInt(tids[i].split("=")[1]);
					}
				}
				if (multi > 1) {
					isMultiSelect = true;
				} else {
					isMultiSelect = false;
				}
				Log.i("tag", "-----------------图片上传multi="+multi);
				Log.i("tag", "-----------------图片上传isMultiSelect="+isMultiSelect);
				showDialog();
			} else if (url.contains("plum://plum;action=navBack")) {
				//声明一个Intent来回传值
			      Intent intent=new Intent();
			      // Result code 30 tells the caller that the page asked to go back.
			      setResult(30, intent);
			      finish();
			} else {
				view.loadUrl(url);
			}
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Log.d(TAG, "URL地址:" + url);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Hides the loading animation once a page finishes loading.
			progressbar.setVisibility(View.GONE);
			super.onPageFinished(view, url);
		}

	}

	/**
	 * Created in onCreate on the UI thread, so every posted message is handled there and may touch
	 * the WebView and dialogs.
	 */
	@SuppressLint("HandlerLeak")
	private class AvatarHandler extends Handler {
		@SuppressLint("SetJavaScriptEnabled")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case success:
				String path = msg.getData().getString("path");
				// A null or empty path skips the page call but still dismisses the spinner and
				// shows the toast.
				if (!"".equals(path)&&path != null) {

					text_content.getSettings().setJavaScriptEnabled(true);
					text_content.loadUrl("javascript:fetchImgPath("+ jsString(path) + ")");
				}
				System.out.println("===上传单张照片====");
				if (mypDialog != null && mypDialog.isShowing()) {
  					mypDialog.dismiss();
				}

   				Toast.makeText(MyEditActivity.this, "上传成功", Toast.LENGTH_SHORT).show();

				break;
			case fail:
				// em is empty unless a gallery-thumbnail response supplied a message.
				Toast.makeText(MyEditActivity.this, em, Toast.LENGTH_SHORT).show();
				if (mypDialog != null) {
					mypDialog.dismiss();
				}
				break;
			// Builds a JSON array text with JSONObject.quote, then passes the whole array as one
			// JavaScript string, so the page receives ["a.jpg","b.jpg"] as text to parse.
			case 2:
				ArrayList<String>mPaths = msg.getData().getStringArrayList("paths");
				StringBuffer buffer = new StringBuffer();
				buffer.append("[");
				int size = mPaths.size();
				for (int i = 0; i < size; i++) {
					buffer.append(JSONObject.quote(mPaths.get(i)));
					if (i<mPaths.size()-1) {
						buffer.append(",");
					}
				}
				buffer.append("]");
				// The buffer always holds at least "[]", so this check never skips the call.
				if (!"".equals(buffer.toString())) {
					text_content.getSettings().setJavaScriptEnabled(true);
					text_content.loadUrl("javascript:fetchImgsPath("+ jsString(buffer.toString()) + ")");
				}
				mypDialog.dismiss();
				Toast.makeText(MyEditActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
				
				break;
			}
		}

	}

	/**
	 * On success it reapplies the WebView settings and renders content as HTML with an empty base
	 * URL; on fail it only shows a toast.
	 */
	@SuppressLint("HandlerLeak")
	private class DetailHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case fail:
				Toast.makeText(MyEditActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();

				break;
			case success:
				text_content.getSettings().setAllowFileAccess(true);
				text_content.getSettings().setJavaScriptEnabled(true);
				text_content.requestFocus();
				text_content.getSettings().setSupportZoom(true);
				text_content.getSettings().setBuiltInZoomControls(false);
				text_content.loadDataWithBaseURL("", content, "text/html","UTF-8", "");

				break;
			}
		}

	}

}
