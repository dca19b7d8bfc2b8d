/*
 * Map screen with two modes chosen by the isshopmap extra. In shop mode it shows an animated
 * marker at the passed lat/lng and hides the pick button. In picker mode a marker stays fixed at
 * the screen centre while the user pans, and each finished camera move stores the centre in
 * mTarget. The pick button hands mTarget back, either to the RongIM location callback as a
 * LocationMessage when chat is 1, or as activity result 4. Location updates run through the
 * LocationSource activate/deactivate pair, and onLocationChanged moves the animated marker.
 */
package com.lordavio.fangcheng;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lordavio.fangcheng.utils.SaveVar;

import io.rong.imkit.RongIM;
import io.rong.message.LocationMessage;

import java.util.ArrayList;

public class MyMapActivity extends BaseActivity implements
		LocationSource, AMapLocationListener, AMap.OnCameraChangeListener {
	private static final String TAG="MyMapActivity";
	@ViewInject(R.id.back_button)
	private ImageView back_button;
	@ViewInject(R.id.titleText)
	private TextView title;
	@ViewInject(R.id.tv_getlocation)
	private TextView tv_getlocation;
	/**
	 * Starting position for the picker-mode marker before any camera move.
	 */
	private LatLng latlng = new LatLng(36.061, 103.834);
	private int isshopmap = 0;//判断是否是商家地图传值
	private double lng;//商家地图位置
	private double lat;
	/**
	 * Built when the instance is created, while lat and lng are still 0.0, so it is (0,0) until
	 * onCreate rebuilds it from the extras.
	 */
	private LatLng shoplatlng = new LatLng(lat,lng);

	private MapView mapView;
	private AMap aMap;
	private Marker marker;
	private TextView mCameraTextView;
	private LocationSource.OnLocationChangedListener mListener;
	private LocationManagerProxy mAMapLocationManager;
	
	/**
	 * Current map centre; set in init and after each camera move, and read by the pick and exit
	 * paths.
	 */
	LatLng mTarget;
	
	/**
	 * Stays -1 when the intent has no "chat" extra, which sends the pick button down the exit()
	 * path.
	 */
	private int chat=-1;
	private AMapLocation aLocation;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.locationsource_activity);
		ViewUtils.inject(this);
		Log.i("tag", getClass().getSimpleName());
		Intent intent = getIntent();
		if (intent!=null) {
			chat = intent.getIntExtra("chat", -1);
		}
		
		//获取外面传入的参数
		Bundle bundle = this.getIntent().getExtras();
		if(bundle != null){
			// Missing extras come back as 0.0 and 0, so opening without them gives picker mode.
			lng = bundle.getDouble("lng");
			lat = bundle.getDouble("lat");
			isshopmap = bundle.getInt("isshopmap");
			Log.i("tag", "得到的经纬度是***************纬度"+lat+"经度"+lng);
		}
		shoplatlng = new LatLng(lat, lng);
		if(isshopmap == 1){
			tv_getlocation.setVisibility(View.GONE);
		}
		title.setText(R.string.my_map);
		back_button.setImageResource(R.drawable.icon_back);
		// 获取地图控件引用
		mapView = (MapView) findViewById(R.id.map);
		// 在activity执行onCreate时执行mMapView.onCreate(savedInstanceState)，实现地图生命周期管理
		mapView.onCreate(savedInstanceState);
		System.out.println("onCreate");
		// init calls mapView.getMap, so mapView.onCreate must already have run.
		init();
	}
	@OnClick(R.id.tv_getlocation)
	private void click_tv_getlocation(View view){
		if (chat==1) {
			RongIM.LocationProvider.LocationCallback mLocationCallback = SaveVar.getInstance().getmLocationCallback();
			if (mLocationCallback!=null) {
				String describeContents ="";
				// Uses the latest AMap fix only when it has a city; before any fix arrives the
				// fallback text is sent.
				if (aLocation!=null&&!TextUtils.isEmpty(aLocation.getCity())) {
					describeContents = aLocation.getCity()+aLocation.getStreet();
				}else {
					describeContents="无描述信息";
				}
				Log.i("tag", "---describeContents---"+describeContents);
				Log.i("tag", "---latitude---"+mTarget.latitude);
				Log.i("tag", "---longitude---"+mTarget.longitude);
				// The static map takes longitude before latitude, the reverse of the
				// LocationMessage.obtain arguments below.
				String URL = "http://restapi.amap.com/v3/staticmap"+"?location="+mTarget.longitude+","+mTarget.latitude+"&width=300&height=200&zoom=15&markers=mid,0x0000FF,:"+mTarget.longitude+","+mTarget.latitude+"&key=YOUR_AMAP_KEY";
				Uri uri=Uri.parse(URL);
				Log.i("tag", "--uri--"+uri.toString());
				
				LocationMessage locationMessage=LocationMessage.obtain(mTarget.latitude, mTarget.longitude,describeContents, uri);
				mLocationCallback.onSuccess(locationMessage);
			}
			// Chat mode always closes the screen, even when no callback was stored and nothing is
			// sent.
			finish();
		}else {
			exit();
		}
	}
	@OnClick(R.id.back_button)
	private void click_back_button(View view){
		finish();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			// Returning false after finish() means the back key is not passed to the default
			// handling, so no result is set on this path.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * 退出界面回调当前位置
	 */
	private void exit() {
		// 给上个界面回传数据
		Intent it = new Intent();
		it.putExtra("latitude", mTarget.latitude);
		it.putExtra("longitude", mTarget.longitude);
		// The caller tells this reply apart by result code 4 and reads the "latitude"/"longitude"
		// doubles.
		setResult(4, it);
		Log.i(TAG, "************返回值result="+mTarget.toString());
		finish();
	}
	/**
	 * 初始化AMap对象
	 */
	private void init() {
		// Guards against building the map state and markers twice if init runs again.
		if (aMap == null) {
			aMap = mapView.getMap();
			setUpMap();
		}
		mCameraTextView = (TextView) findViewById(R.id.camera_text);
		aMap.setOnCameraChangeListener(this);
		// Seeds mTarget so the pick button has a value even if the user never moves the map.
		mTarget = aMap.getCameraPosition().target;
	}

	/**
	 * 设置一些amap的属性
	 */
	private void setUpMap() {
		//在地图上添加marker
		addMarkersToMap();
		//在地图初始化后向地图中添加一个带指定位置和点击标记的Marker。返回Marker的实例。
		ArrayList<BitmapDescriptor> giflist =new ArrayList<BitmapDescriptor>(); 
		giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.point1)); 
		giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.point2)); 
		giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.point3)); 
		giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.point4)); 
		giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.point5)); 
		giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.point6)); 
		//添加几张图片纹理用来显示gif动画效果
		//设置好aMap对象的初始状态属性后，向地图中添加一个带指定位置和点击标记的Marker。
	    marker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f)   
	    		.icons(giflist)   
	    		.period(50)); 
		//自定义系统定位蓝点
		MyLocationStyle myLocationStyle = new MyLocationStyle();
		// 自定义定位蓝点图标
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.location_marker));
		// 自定义精度范围的圆形边框颜色
		myLocationStyle.strokeColor(Color.BLACK);
		// 设置圆形的填充颜色
		myLocationStyle.radiusFillColor(Color.argb(100, 0, 0, 180));
		//自定义精度范围的圆形边框宽度
		myLocationStyle.strokeWidth(0.1f);
		//设置定位蓝点的Style
		aMap.setMyLocationStyle(myLocationStyle);
		aMap.setMyLocationRotateAngle(180);
		aMap.setLocationSource(this);// 设置定位监听
		aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
		// Shop mode turns the location layer off, so the map does not start location through this
		// screen's LocationSource.
		if(isshopmap == 1){
			aMap.setMyLocationEnabled(false);
		}else{
			aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
		}
		// 设置定位的类型为定位模式 ，可以由定位、跟随或地图根据面向方向旋转几种
		aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);

	}

	private void addMarkersToMap() {
		//设置显示在地图中心位置的参考Marker 
		//如果添加在地图中心显示的Marker，首先需要设置好MarkerOptions对象的初始状态属性，然后向地图中添加一个带指定位置和点击标记的Marker。返回Marker的实例。
		if(isshopmap == 1){//商家地图监控
			//画面数组   
			ArrayList<BitmapDescriptor> giflist =new ArrayList<BitmapDescriptor>();    
			//添加几张图片纹理用来显示gif动画效果
			giflist.add(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE));   
			giflist.add(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));   
			giflist.add(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_YELLOW)); 
			// Three hue frames with period 50 make the shop marker cycle through blue, red and
			// yellow.
			MarkerOptions markerOption1 = new MarkerOptions().anchor(0.5f, 0.5f)
					.position(shoplatlng).icons(giflist)
					.perspective(true).draggable(true).period(50);
			aMap.addMarker(markerOption1);
			
			//根据屏幕的一些回调移动到中心
			CameraUpdate update = CameraUpdateFactory.newLatLngZoom(shoplatlng, 16);
	        //移动地图到指定位置
	        aMap.moveCamera(update);
		}else{//用户端的地图截图
			aMap.moveCamera(CameraUpdateFactory.zoomTo(16));
			MarkerOptions markerOption = new MarkerOptions().position(latlng)
					.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
					.decodeResource(getResources(),
					R.drawable.location_marker1))).perspective(true)
					.draggable(true);
			// This local marker hides the field of the same name, so the field still refers to the
			// animated marker from setUpMap.
			Marker marker = aMap.addMarker(markerOption);
			marker.showInfoWindow();
			DisplayMetrics dm = new DisplayMetrics();
			this.getWindowManager().getDefaultDisplay().getMetrics(dm);
			int width = dm.widthPixels;
			int height = dm.heightPixels;
			float density = dm.density;
			int widthPixels = (int) (width * density);
			int heightPixels = (int) (height * density);
			// Pins the marker to screen pixels so it stays at the centre while the map pans, e.g.
			// on a 1080x1920 display at (540, 955).
			marker.setPositionByPixels(width / 2, height / 2 - 5);
			Log.i(TAG, "点在屏幕的位置*************widthPixels/2="+width/2);
			Log.i(TAG, "*************heightPixels/2="+height/2);
		}
	}
	
	
	
	@Override
	public void onCameraChange(CameraPosition cameraPosition) {
		System.out.println("onCameraChange");
		mCameraTextView.setText("onCameraChange:" + cameraPosition.toString());
	}

	@Override
	public void onCameraChangeFinish(CameraPosition cameraPosition) {
		System.out.println("onCameraChangeFinish");
		// Reads the target from the map rather than the argument; the centre when movement stops
		// becomes the picked point.
		mTarget = aMap.getCameraPosition().target;
		mCameraTextView.setText("onCameraChangeFinish:" + cameraPosition.toString()+"屏幕中心位置"+mTarget);
	}
	/**
	 * 方法必须重写
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
		System.out.println("onResume");
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		// Stops location updates while paused so the proxy is released.
		deactivate();
		System.out.println("onPause");
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
		System.out.println("onDestroy");
	}

	/**
	 * Required by the listener interface; plain platform Location updates are ignored here.
	 */
	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		// mListener is null after deactivate, so late fixes are dropped and the marker does not
		// move.
		if (mListener != null && aLocation != null) {
			this.aLocation = aLocation;
			mListener.onLocationChanged(aLocation);// 显示系统小蓝点

			marker.setPosition(new LatLng(aLocation.getLatitude(),
					aLocation.getLongitude()));
			float bearing =aMap.getCameraPosition().bearing;
			// Matches the location icon's rotation to the current camera bearing.
			aMap.setMyLocationRotateAngle(bearing);
			System.out.println("onLocationChanged");
		}
	}

	/**
	 * 激活定位
	 */
	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		mListener = listener;
		if (mAMapLocationManager == null) {
			// The proxy is created only once per activation; later activate calls just swap the
			// listener.
			mAMapLocationManager = LocationManagerProxy.getInstance(this);
			/*
			 * 第一个参数是定位provider，第二个参数时间最短是2000毫秒，第三个参数距离间隔单位是米，第四个参数是定位监听者
			 */
			mAMapLocationManager.requestLocationUpdates(
					"lbs", 2000, 10, this);
		}
	}

	/**
	 * 停止定位
	 */
	@Override
	public void deactivate() {
		mListener = null;
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destory();
		}
		// Clearing the reference lets the next activate create a new proxy.
		mAMapLocationManager = null;
	}
}
