/*
 * Base activity that hides the title bar and reports a login when the user returns after a long
 * absence. onStop stamps start, onRestart stamps end, and onResume compares them. A gap of at
 * least five minutes makes onResume run recordLogin on a new thread, because that method performs
 * a blocking HTTP request. Both stamps are saved and restored with the instance state, so the
 * check survives recreation.
 */
package com.lordavio.fangcheng;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lordavio.fangcheng.utils.SPUtil;

import io.rong.imkit.RongIM;

public class BaseActivity extends FragmentActivity {

    // times of the last stop and restart; a gap of 5 minutes or more records a login
    private long start,end;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any setContentView; subclasses call super.onCreate first and set their
        // layout afterwards.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if(savedInstanceState != null){
            start = savedInstanceState.getLong("start");
            end = savedInstanceState.getLong("end");
        }
    }
    
    
    @Override
    protected void onRestart() {
        super.onRestart();
        end = System.currentTimeMillis();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        System.out.println("end-start="+(end-start));
        // Both stamps start at 0, so the first launch never records. Example: a stop at t and a
        // restart at t plus 6 minutes give 360000 ms, which is at least 300000, so a login is
        // recorded.
        if(start !=0&&end!=0 && (end-start)>=5*60*1000){
           new Thread(new Runnable() {
                @Override
                public void run() {
                    recordLogin();
                }
            }).start();
        }
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        start = System.currentTimeMillis();
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putLong("start", start);
        outState.putLong("end", end);
        super.onSaveInstanceState(outState);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i("tag", "Ondestory="+RongIM.getInstance());
        RongIM.getInstance();
    }
    
    private void recordLogin(){
        String sessionApi = SPUtil.getStringValue(this, "plum_session_api");
        // Without a stored session token nothing is sent.
        if(TextUtils.isEmpty(sessionApi)){
            Log.e("tag", "no login");
        }else{
            String plum_session_api = "http://api.example/api.php?map=api_member_active&platform=android&version=1.0&plum_session_api="
                    + SPUtil.getStringValue(this, "plum_session_api");
            // 5000 ms timeout, no response caching and up to three retries; any failure is only
            // printed.
            HttpUtils httpUtils = new HttpUtils(5000);
            httpUtils.configHttpCacheSize(0);
            httpUtils.configRequestRetryCount(3);
            try {
                ResponseStream responseStream = httpUtils.sendSync(HttpRequest.HttpMethod.GET, plum_session_api);
                System.out.println("sendSync="+responseStream.readString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    
    
    
}
