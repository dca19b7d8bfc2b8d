package com.lordavio.fangcheng;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ab.util.AbStrUtil;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lordavio.fangcheng.bean.BBsUpload;
import com.lordavio.fangcheng.bean.BBsUploadC;
import com.lordavio.fangcheng.bean.MultiUpload;
import com.lordavio.fangcheng.utils.Constants;
import com.lordavio.fangcheng.utils.FileUri;
import com.lordavio.fangcheng.utils.PictureUtil;
import com.lordavio.fangcheng.utils.SPUtil;
import com.lordavio.fangcheng.utils.UploadFile;
import com.lordavio.fangcheng.utils.UploadUtil;
import com.lordavio.fangcheng.utils.Utility;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyPostActivity extends BaseActivity {

	@ViewInject(R.id.titleText)
	private TextView title;
	@ViewInject(R.id.back_button)
	private ImageView back_button;
	@ViewInject(R.id.progressbar)
	private ProgressBar progressbar;

	protected static final String TAG = "MyPostActivity";
	/**
	 * The map picker is also started with request code 1, so onActivityResult tells its result
	 * apart by result code 4 rather than by this request code.
	 */
	protected static final int FILECHOOSER_RESULTCODE = 1;

	@ViewInject(R.id.detail)
	private WebView text_content;

	private static final int success = 1;
	private static final int fail = 0;

	/**
	 * Each upload creates a new spinner here and shows it before starting its thread, and
	 * AvatarHandler dismisses it when the thread reports back.
	 */
	private ProgressDialog mypDialog;

	private int mc_id;
	private int sc_id;
	/**
	 * post and myshop select which form page onCreate loads; post is tested first, so a post of 1
	 * or 2 wins over any myshop value.
	 */
	private int post = 0;
	private int myshop = 0;
	private int sid = 0;
	private int type1 = 0;

	/**
	 * url is the page shown in the WebView and urlpost is its base without the query; both stay
	 * empty when no mode matches.
	 */
	private String url = "";
	private String urlpost = "";
	private String content = "";
	private String html_result = "";
	String em = "";

	/**
	 * Request codes passed to startActivityForResult and matched in the switch of
	 * onActivityResult.
	 */
	private static final int CAMERA_CROP_DATA = 3022;
	private static final int CHOOSE_BIG_PICTURE = 10;
	private static final int CHOOSE_SMALL_PICTURE = 6;
	private static final int TAKE_SMALL_PICTURE = 2;
	
	private DetailHandler detailHandler;
	private AvatarHandler avatarHandler;
	/**
	 * Set from the multi parameter of the page's uploadImg link; the picker receives it, and
	 * onActivityResult reads it again to choose between cropping and batch upload.
	 */
	private boolean isMultiSelect = false;
	private String[] items = {"选择本地图片", "拍照"};

	private int width;
	private int height;
	private String currentFilePath;
	/**
	 * Full path the camera is told to write to; it is kept in the saved state because the activity
	 * may be recreated before TAKE_SMALL_PICTURE returns.
	 */
	private String takeFilePath;
	private String imgFileName = null;
	String picPath;
	private InputStream inputStream = null;
	private Uri uri = null;
	private Bitmap bitmap = null;

	/**
	 * Fixed file URIs; imageUri is the one decoded when a result with request code 30 arrives.
	 */
	private static final String IMAGE_FILE_LOCATION = "file:///sdcard/temp.jpg";
	private static final String IMAGE_FILE_LOCATION2 = "file:///sdcard/pictemp2.jpg";
	private Uri imageUri;
	private Uri imageUri2;
	/**
	 * WebView file-chooser callback; onActivityResult answers it once and then clears it.
	 */
	ValueCallback<Uri> mUploadMessage;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_post);
		ViewUtils.inject(this); // 注入view和事件
		Log.i("tag", this.getClass().getSimpleName());

		// 如果Activity因为意外情况再生（比如内存重新分配等，或屏幕旋转时），恢复拍照路径
		if (savedInstanceState != null) {
			if(savedInstanceState.containsKey("takeFilePath")){
				takeFilePath =savedInstanceState.getString("takeFilePath");
			}
		}
		// Created on the main thread, so messages posted from the upload threads are handled on
		// the UI thread, where the WebView and the dialog can be touched.
		avatarHandler = new AvatarHandler();

		imageUri = Uri.parse(IMAGE_FILE_LOCATION);
		imageUri2 = Uri.parse(IMAGE_FILE_LOCATION2);
		
		// JavaScript must stay on because every native result reaches the page as a javascript:
		// URL that calls one of its functions.
		text_content.getSettings().setAllowFileAccess(true); // 设置允许访问文件数据
        text_content.getSettings().setJavaScriptEnabled(true);
        text_content.requestFocus();
        text_content.setWebViewClient(new webViewClient());		
		text_content.getSettings().setSupportZoom(true); // 设置支持缩放
		text_content.getSettings().setBuiltInZoomControls(false); // 不显示缩放工具

		back_button.setImageResource(R.drawable.icon_back);
		// getExtras must not be null; a missing key reads as 0, so an intent without these extras
		// matches no mode and an empty url is loaded.
		Bundle bundle = getIntent().getExtras(); // 得到Bundle对像
		mc_id = bundle.getInt("mc_id");
		sc_id = bundle.getInt("sc_id");
		post = bundle.getInt("post");
		myshop = bundle.getInt("myshop");
		sid = bundle.getInt("sid");
		type1 = bundle.getInt("type");

		if (post == 2) {// 商铺发表
			title.setText(R.string.my_post_shop);
			urlpost = Constants.SERVER + "shop";
			// The session token from SPUtil goes on every page URL; e.g. post=1, mc_id=3, sc_id=5,
			// type=2 gives SERVER + "post/addnew?plum_session_api=<token>&mc_id=3&sc_id=5&type=2".
			url = urlpost
					+ "/addnew?plum_session_api="
					+ SPUtil.getStringValue(this.getApplicationContext(),
							"plum_session_api") + "&mc_id=" + mc_id + "&sc_id="
					+ sc_id;
		} else if (post == 1) {// 我的发帖
			title.setText(R.string.my_post);
			urlpost = Constants.SERVER + "post";
			url = urlpost
					+ "/addnew?plum_session_api="
					+ SPUtil.getStringValue(this.getApplicationContext(),
							"plum_session_api") + "&mc_id=" + mc_id + "&sc_id="
					+ sc_id + "&type=" + type1;
		} else if (myshop == 1) {// 分类管理--新增
			title.setText(R.string.my_add_goods);
			urlpost = Constants.SERVER + "goods";
			url = urlpost
					+ "/addnew?plum_session_api="
					+ SPUtil.getStringValue(this.getApplicationContext(),
							"plum_session_api") + "&sid=" + sid;
		} else if (myshop == 2) {// 我的优惠券
			title.setText(R.string.my_add_discount);
			urlpost = Constants.SERVER + "api.php?map=api_coupon_addnew";
			// This base already contains a query string, so the session parameter is joined with &
			// instead of ?.
			url = urlpost
					+ "&plum_session_api="
					+ SPUtil.getStringValue(this.getApplicationContext(),
					"plum_session_api") + "&sid=" + sid;
		}
		else if(myshop==9){
			title.setText("我的相册");
			url=Constants.SERVER+"member/album?plum_session_api="+SPUtil.getStringValue(this, "plum_session_api");
		}

		if (url != null) {
			Log.i("tag", "url = " + url);
			text_content.loadUrl(url);
		}

	}

	/**
	 * @Description 保存拍照路径，以便Activity重建后恢复
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// May be null when no photo was taken; TAKE_SMALL_PICTURE then reports the missing path
		// with a failure toast.
		outState.putString("takeFilePath", takeFilePath);
		super.onSaveInstanceState(outState);
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.i("tag", "onConfigurationChanged");
		super.onConfigurationChanged(newConfig);
	}

	@OnClick(R.id.back_button)
	private void click_back_button(View v) {
		finish();
	}
	
	/**
	 * Lets the user choose gallery or camera; the choice starts an activity whose result comes
	 * back to onActivityResult as CHOOSE_BIG_PICTURE or TAKE_SMALL_PICTURE.
	 */
	private void showMyDialog(){
		new AlertDialog.Builder(this)
		.setTitle("选择图片")
		.setItems(items,
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0:
						Intent it = new Intent(MyPostActivity.this, PhotoSelectFragAty.class);     
						it.putExtra("isMultiSelect", isMultiSelect);//是否多选
						startActivityForResult(it, CHOOSE_BIG_PICTURE);
						break;
					case 1:
						// 拍照
						boolean sdCardExist = Environment.getExternalStorageState().equals( 
								android.os.Environment.MEDIA_MOUNTED);
						String filepath;
						// Without mounted external storage the photo goes into a private app
						// directory; otherwise it goes into a fixed folder on external storage,
						// which is created if absent.
						if (!sdCardExist) {
							File mediaFilesDir = getDir("mediaFiles", Context.MODE_WORLD_READABLE);
							 filepath = mediaFilesDir.getPath();
						}
						else {	
							 filepath = Environment.getExternalStorageDirectory()
							.getPath() + "/Tencent/mm"; 
							File outputpath = new File(filepath);
							if (!outputpath.exists()) {
								outputpath.mkdirs();
							}
						}
						Date date = new Date();
						SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");//24小时格式化时间 
						String dateStr = dateFormat.format(date);
						String imgType = ".jpg";
						// If no directory path was obtained, the app cache directory is used
						// instead.
						if (filepath == null) {
							filepath = getApplicationContext().getCacheDir().getAbsolutePath();
						}
						// The file name is the capture time to the second as fourteen digits,
						// followed by .jpg, inside the chosen folder.
						imgFileName = filepath + "/" + dateStr + imgType;
						File imgFile = new File(imgFileName);
						// The camera writes to the EXTRA_OUTPUT file and its result intent is not
						// read, so this path is the only way the TAKE_SMALL_PICTURE step can find
						// the image.
						takeFilePath =imgFileName;
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						Uri imageUri = Uri.fromFile(imgFile);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
						intent.putExtra("imgFilename", imgFileName);
						startActivityForResult(intent, TAKE_SMALL_PICTURE);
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
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	@SuppressLint("SetJavaScriptEnabled") 
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("tag", "resultCode = " + resultCode + "---requestCode = " + requestCode + "data = " + data);
		
		// Result code 4 comes from the map picker opened by the getLocation link; data must then
		// be non-null, and the page's fetchLocation receives longitude first, then latitude.
		if(resultCode==4){//返回值
			double latitude=data.getExtras().getDouble("latitude");
			double longitude=data.getExtras().getDouble("longitude");
			Log.i(TAG, "************返回值result="+latitude);
			
			text_content.getSettings().setJavaScriptEnabled(true);//开启JavaScript
			text_content.loadUrl("javascript:fetchLocation("+longitude+","+latitude+")");

		}else if (resultCode == RESULT_OK) {
			// Only RESULT_OK results reach the image steps, so a cancelled picker or camera does
			// nothing here.
			switch (requestCode) {
			case 123:
				if (data != null) {
					Uri uri = data.getData();
					currentFilePath = getPath(uri);
					Log.i("tag", "-----case123---");
				}
				break;
			case TAKE_SMALL_PICTURE:
				Log.i("tag", "从相机返回，选择照片 takeFilePath" + takeFilePath);
				// Null when the path was not restored after recreation; the flow stops with a
				// toast instead of cropping.
				if (takeFilePath == null) {
					Utility.showToast(this, "获取照片失败");
					return;
				}
				Intent cropImageIntent = new Intent(MyPostActivity.this,CropImageActivity.class);
				cropImageIntent.putExtra("PATH", takeFilePath);
				startActivityForResult(cropImageIntent, CAMERA_CROP_DATA);
				break;
			case CHOOSE_BIG_PICTURE:
				Log.i("tag", "data = " + data);
				if(data == null){
					return;
				}
				
				final ArrayList<String> paths = data
						.getStringArrayListExtra("paths");
				
				// 从相册取图片，有些手机有异常情况，请注意
				if(paths == null){
					return;
				}
				
				if (! isMultiSelect ) {//单选时，选中的图片进入到裁剪界面
					Intent cropIntent = new Intent(MyPostActivity.this,CropImageActivity.class);
					cropIntent.putExtra("PATH", paths.get(0));
					startActivityForResult(cropIntent, CAMERA_CROP_DATA);
				} else {//多选时，选中的图片全部上传至服务器，然后前端加载
					final ArrayList<File> files = new ArrayList<File>();
					Log.i("tag", "paths.size = " + paths.size());
					// Only the first selected path is stored in the field; the upload below uses
					// the whole list.
					currentFilePath = paths.get(0);
					Log.i("tag", "currentFilePath = " + currentFilePath);
					Log.i("tag", "mypDialog = " + mypDialog);
					
					mypDialog = new ProgressDialog(this);
					mypDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					mypDialog.setMessage("正在上传中 ······");
					mypDialog.setIndeterminate(false);
					mypDialog.setCancelable(true);
					mypDialog.show();
					
					if (bitmap != null && !bitmap.isRecycled()) {
						bitmap.recycle();
					}
					
					new Thread(new Runnable() {
						@Override
						public void run() {
							Log.i("tag", " 选择大图 *  开始上传 *************************************************************");
							// Each chosen image is shrunk into a temporary copy; images whose copy
							// comes back null are skipped, so files can hold fewer entries than
							// paths.
							for (String path : paths) {
								System.out.println("errorPath = " + path);
								String mFilePaht = PictureUtil.saveSmallPicture(path,0,0);
								if (mFilePaht != null) {
									files.add(new File(mFilePaht));
								}
							}
							// When no copy was produced, message 3 asks the user to try another
							// image.
							if(files.size()<1){
								//获取文件集合小于1
								Log.e("tag","集合小于1");
								Message mes = new Message();
								mes.what = 3;
								avatarHandler.sendMessage(mes);
							}
							// All copies go up in one request, and the temporary files are deleted
							// right after whatever the reply, because only the server paths are
							// needed afterwards.
							String result = UploadUtil.uploadFile(files,"http://upload.example/api.php?map=api_img_uploads");
							for (File and_file : files) {
								if (and_file != null && and_file.exists()) {
									and_file.delete();
								}
							}
							
							MultiUpload multiUpload = null;
							if (result == null || "".equals(result)) {
								Message mes = new Message();
								mes.what = 0;
								avatarHandler.sendMessage(mes);
							} else {
								try {
									// 解析多图上传的返回结果
									JSONObject jsonObject=new JSONObject(result);
									// Expected reply shape:
									// {"ec":200,"em":...,"timesec":...,"data":{"path":["a.jpg","b.jpg"]}}
									// gives pathList [a.jpg, b.jpg]; a missing key throws, is
									// caught, and leaves multiUpload null, which then becomes
									// message 0.
									int	mec=jsonObject.getInt("ec");
									if (mec==200) {
										JSONObject dataObj=jsonObject.getJSONObject("data");
										JSONArray paths1=dataObj.getJSONArray("path");
										ArrayList<String> pathList=new ArrayList<String >();
										for (int i = 0; i < paths1.length(); i++) {
											pathList.add( paths1.getString(i));
										}


										long	mtimesec=jsonObject.getLong("timesec");
										String	mem=jsonObject.getString("em");

										multiUpload=new MultiUpload(mem,mec,mtimesec,pathList);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}

								if(multiUpload!=null && 200 == multiUpload.getEc()){
									//图片上传成功 并返回200
									Log.i(TAG, "上传 成功  返回  200  *************************************************************");
									Log.i(TAG, "保存了头像url *************************************************************");
									ArrayList<String> mPathsList = multiUpload.getPaths();
									// Message 2 carries the server paths in a Bundle to
									// AvatarHandler, which builds the array for the page.
									Message mes = Message.obtain();
									mes.what = 2;
									Bundle b = new Bundle();
									b.putStringArrayList("paths", mPathsList);
									mes.setData(b);
									avatarHandler.sendMessage(mes);
								}else{
									Message mes = new Message();
									mes.what = 0;
									avatarHandler.sendMessage(mes);
								}
							}
						}
					}).start();
				}
				break;
				//裁剪
				case CAMERA_CROP_DATA:
					System.out.println("裁剪图片");
					
					// CropImageActivity returns the cropped file under PATH; data must be non-null
					// here.
					String path = data.getStringExtra("PATH");
					
					mypDialog = new ProgressDialog(this);
					mypDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					mypDialog.setMessage("正在上传中 ······");
					mypDialog.setIndeterminate(false);
					mypDialog.setCancelable(true);
					mypDialog.show();
					new Thread(new Runnable() {
						// Field initializers of the anonymous Runnable run on the main thread when
						// it is built, before the thread starts.
						String plum_session_api = SPUtil.getStringValue(MyPostActivity.this.getApplicationContext(),"plum_session_api");
						@Override
						public void run() {
							Log.i(TAG, "开始上传数据*************************************************************");
							// A null copy means shrinking failed, which is reported as message 0
							// without uploading.
							String tempPath = PictureUtil.saveSmallPicture(path,0,0);
							if(tempPath == null){
								Message mes = new Message();
								mes.what = 0;
								avatarHandler.sendMessage(mes);
							}else{
								// One file is sent under the part name bbspic.jpg; an empty reply
								// counts as failure.
								String result = UploadFile.getInstance().uploadFile(new File(tempPath),"bbspic.jpg","http://upload.example/api.php?map=api_img_upload");
								if ("".equals(result)) {
									Message mes = new Message();
									mes.what = 0;
									avatarHandler.sendMessage(mes);
								} else {
									Log.i(TAG, "拍照 得到服务器返回数据*************************************************************");
									// ec is compared as the string "200"; a null parse result or
									// any other code gives message 0, and success sends data.path
									// as message 1.
									BBsUploadC memberAvatarC = new Gson().fromJson(result,
											BBsUploadC.class);
									if (memberAvatarC == null
											|| !"200".equals(memberAvatarC.getEc())) {
										Message mes = new Message();
										mes.what = 0;
										avatarHandler.sendMessage(mes);
									} else {
										BBsUpload memberAvatar = memberAvatarC.getData();
										String path = memberAvatar.getPath();
										Log.i(TAG, "拍照  成功保存url*************************************************************");
										Message mes = new Message();
										mes.what = 1;
										Bundle b = new Bundle();
										b.putString("path", path);
										mes.setData(b);
										avatarHandler.sendMessage(mes);
									}
								}
							}
						}
					}).start();
				default:
					break;
				}
			}	
		
		// Checked whatever the result code: imageUri is decoded and inserted into the media store
		// to get a content URI, which FileUri turns into the file to upload.
		if (requestCode == 30&&imageUri != null) {
			Bitmap bitmap = decodeUriAsBitmap(imageUri);//返回生成的位图
			if(bitmap!=null){
				uri=Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(),bitmap,null,null));//返回文件路径
			}
			new Thread(new Runnable() {
				String plum_session_api = SPUtil.getStringValue(MyPostActivity.this.getApplicationContext(),"plum_session_api");
				@Override
				public void run() {					
					// On an empty reply or a non-200 code no message is sent, so no toast or
					// dialog change follows.
					String result = UploadFile.getInstance().uploadFile(FileUri.getFile(MyPostActivity.this, uri),"bbspic.jpg","http://upload.example/api.php?map=api_img_upload");
					if ("".equals(result)) {
					} else {
						BBsUploadC memberAvatarC = new Gson().fromJson(result,BBsUploadC.class);
						if (memberAvatarC == null || !"200".equals(memberAvatarC.getEc())) {
						} else {
							BBsUpload memberAvatar = memberAvatarC.getData();
							String path = memberAvatar.getPath();
							text_content.getSettings().setJavaScriptEnabled(true);//开启JavaScript
							text_content.loadUrl("javascript:fetchImgPath(" + toJsString(path) + ")");
							Message mes = new Message();
							mes.what = 1;
							Bundle b = new Bundle();
							b.putString("path", path);
							mes.setData(b);
							avatarHandler.sendMessage(mes);
						}
					}
				}
			}).start();
		}
		
		// Content URIs are resolved to a file path through their DATA column, and other schemes
		// use their path; the callback gets a URI parsed from that plain path, or null when
		// nothing was chosen or the result was not OK.
		if (requestCode == FILECHOOSER_RESULTCODE&&mUploadMessage!= null) {
			Uri result=null;
			if (data != null && resultCode == RESULT_OK) {
				result = data.getData();
			}
			if(result!=null){
				String filePath;
				if ("content".equals(result.getScheme())) {//返回的结果的scheme是否为content://
					Cursor cursor = this.getContentResolver().query(result,
							new String[] { android.provider.MediaStore.Images.ImageColumns.DATA }, null, null, null);
					cursor.moveToFirst();
					filePath = cursor.getString(0);
					cursor.close();
				} else {
					filePath = result.getPath();
				}
				Uri myUri = Uri.parse(filePath);
				System.out.println(myUri);
				mUploadMessage.onReceiveValue(myUri);
			}else{
				mUploadMessage.onReceiveValue(result);
			}
			mUploadMessage = null;
		}
	}
	
	
	@SuppressLint("HandlerLeak") 
	private class AvatarHandler extends Handler {
		@Override
		@SuppressLint("SetJavaScriptEnabled")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				Toast.makeText(MyPostActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
				// Every upload that sends code 0 created and showed mypDialog before starting its
				// thread.
				mypDialog.dismiss();
				break;
			case 1:
				// 上传完成后 通过js把图片地址传给网页
				String path = msg.getData().getString("path");
				System.out.println("收到消息通知上传完成 path = " + path);
				// A null or empty path skips the page call but still closes the dialog below.
				if (!"".equals(path) && path != null) {
					text_content.getSettings().setJavaScriptEnabled(true);//开启JavaScript
					System.out.println("text_content.loadUrl " + path);
					text_content.loadUrl("javascript:fetchImgPath(" + toJsString(path) + ")");
				}
				// The success toast shows only while the dialog is still up; if the user cancelled
				// the dialog, a finished upload stays silent.
				if (mypDialog != null && mypDialog.isShowing()) {
					mypDialog.dismiss();
					Toast.makeText(MyPostActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
				}
				break;
			case 2:
				// 把多张图片地址拼成数组字符串传给网页
				ArrayList<String> paths = msg.getData().getStringArrayList("paths");
				// Builds JSON array text, e.g. paths [a.jpg, b.jpg] become ["a.jpg","b.jpg"];
				// toJsString then wraps that text so fetchImgsPath receives one string, not an
				// array.
				StringBuffer buffer = new StringBuffer();
				buffer.append("[");
				int size = paths.size();
				for (int i = 0; i < size; i++) {
					buffer.append(JSONObject.quote(paths.get(i)));
					if(i < paths.size() -1 ){
						buffer.append(",");
					}
				}
				buffer.append("]");
				if(!"".equals(buffer.toString())){
					text_content.getSettings().setJavaScriptEnabled(true);//开启JavaScript
					text_content.loadUrl("javascript:fetchImgsPath(" + toJsString(buffer.toString()) + ")");
				}
				mypDialog.dismiss();
                Toast.makeText(MyPostActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
				break;
			case 3:
				if (mypDialog != null && mypDialog.isShowing()) {
					mypDialog.dismiss();
				}
				Toast.makeText(MyPostActivity.this, "上传失败，换张图片试试...", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	}
	
	
	@SuppressLint("HandlerLeak") 
	private class DetailHandler extends Handler {
		@Override
		@SuppressLint("SetJavaScriptEnabled")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				Toast.makeText(MyPostActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
				break;
			case 1:
				// 设置允许访问文件数据
				 text_content.getSettings().setAllowFileAccess(true);
				 text_content.getSettings().setJavaScriptEnabled(true);
		         text_content.requestFocus();
				text_content.getSettings().setSupportZoom(true); // 设置支持缩放
				text_content.getSettings().setBuiltInZoomControls(false); // 不显示缩放工具
				// content 为网页内容，以 UTF-8 编码的 text/html 加载
				text_content.loadDataWithBaseURL("", content,
						"text/html", "UTF-8", "");
				break;
			default:
				break;
			}
		}
	}
	
	
	
	private static String toJsString(String value) {
		StringBuilder sb = new StringBuilder("'");
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
					|| c == '/' || c == '.' || c == ':' || c == '_' || c == '-') {
				sb.append(c);
			} else {
				// Works on UTF-16 chars, so a character outside the BMP becomes two escapes that
				// JavaScript reads back as the same surrogate pair.
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.append("'").toString();
	}

	/**
	 * Returns null on either failure: a missing file returns early, and an IOException leaves
	 * bitmap unassigned.
	 */
	private Bitmap decodeUriAsBitmap(Uri uri){
        Bitmap bitmap = null;
        try {
            bitmap = MediaStore.Images.Media.getBitmap(getApplicationContext().getContentResolver(), uri);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
			e.printStackTrace();
		}
        return bitmap;
    }
	
	
	  /**
	   * Only URIs with an authority are queried for their DATA column, otherwise null is returned;
	   * the cursor comes from managedQuery, so it follows the activity lifecycle.
	   */
	  public String getPath(Uri uri) {
	        String path = null;
	        if (!AbStrUtil.isEmpty(uri.getAuthority())) {
	            String[] projection = { MediaStore.Images.Media.DATA };

	            Cursor cursor = managedQuery(uri, projection, null, null, null);
	            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	            cursor.moveToFirst();
	            path = cursor.getString(column_index);
	        }

	        return path;
	    }

	/**
	 * 按 480x800 的比例压缩读取图片
	 */
	private Bitmap getimage(String srcPath) {
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		// 只读取图片尺寸
		newOpts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, newOpts);
		newOpts.inJustDecodeBounds = false;
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;
		float hh = 800f;
		float ww = 480f;
		int be = 1;
		// e.g. 1080x1920 is taller than wide and 1920 > 800, so be = (int)(1920/800) = 2; a square
		// image, or one already within bounds, keeps be = 1.
		if (w > h && w > ww) {
			be = (int) (newOpts.outWidth / ww);
		} else if (w < h && h > hh) {
			be = (int) (newOpts.outHeight / hh);
		}
		// Guards against a zero sample size, e.g. when the size read failed and both dimensions
		// are 0 or negative.
		if (be <= 0) {
			be = 1;
		}
		newOpts.inSampleSize = be;
		return BitmapFactory.decodeFile(srcPath, newOpts);
	}

	
	class webViewClient extends WebViewClient {
		
		/**
		 * 拦截网页中的 plum:// 协议，调用原生功能
		 */
		 @Override
		 public boolean shouldOverrideUrlLoading(WebView view, String url){
			 Log.i("tag", "-----------------url:"+url);
			//plum://plum;action=getLocation;plumend
			 //跳转到地图获取当前位置信息
			if(url.contains("plum://plum;action=getLocation;plumend")){
				Log.i("MyPostActivity", "判断包含地图  信息 准备跳转=");
				Intent intent=new Intent(MyPostActivity.this,MyMapActivity.class);
				startActivityForResult(intent, 1);
			}
			//plum://plum;action=uploadImg;width=200;height=200;
			else if(url.contains("plum://plum;action=uploadImg;")){
				Log.i("tag", "-----------------图片上传url:"+url);
				String[] tids=url.split(";");
				int multi=0;

				for (int i = 0; i < tids.length; i++) {
					if(tids[i].contains("width")){
						width=Integer.parseInt(tids[i].split("=")[1]);
					}
					if (tids[i].contains("height")) {
						height=Integer.parseInt(tids[i].split("=")[1]);
					}
					if(tids[i].contains("multi")){
						multi=Integer.parseInt(tids[i].split("=")[1]);
					}
				}
				// Only multi above 1 turns on multi-select, so multi=1 or a missing multi both
				// mean a single image with cropping.
				if(multi>1){
					isMultiSelect=true;
				}else {
					isMultiSelect=false;
				}
				Log.i("tag", "-----------------图片上传multi="+multi);
				Log.i("tag", "-----------------图片上传isMultiSelect="+isMultiSelect);
				//调用拍照或本地图片
				showMyDialog();
				return true;
			}
			//plum://plum;action=navBack
			//返回上一页
			else if(url.contains("plum://plum;action=navBack")){
				Intent intent=new Intent();
				// Returns result code 30 with an empty intent to the caller, then closes this
				// screen.
				setResult(30,intent);
				finish();
			}
			else{
				view.loadUrl(url);
			}
			return true;
		 }

		 @Override
		 public void onPageStarted(WebView view, String url, Bitmap favicon) {
			 Log.d(TAG, " onPageStarted   URL地址:" + url);
			 super.onPageStarted(view, url, favicon);
		 }

		 @Override
		 public void onPageFinished(WebView view, String url) {
			 Log.d(TAG, " onPageFinished   URL地址:" + url);
				// Hides the loading bar after every page finish, including later navigations.
				progressbar.setVisibility(View.GONE);
			 super.onPageFinished(view, url);
		 }

		/**
		 *
		 * @param view 当前的WebView
		 * @param url  网页的链接Url
		 */
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view,String url) {
			Log.d(TAG, " shouldInterceptRequest   URL地址:" + url);
			Log.i(TAG, "是不是点击了地图选点按钮**********************  url="+url);
			// Returning null lets the WebView fetch each resource normally; this override only
			// logs.
			return null;
		}
	}
}
