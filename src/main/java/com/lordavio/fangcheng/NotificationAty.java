/*
 * Lists comment notifications by supplying BaseListAty with three hooks. parseJsonData turns the
 * reply into CommentNotification.Data rows with Gson, getMyBaseListAdapter wraps them in a
 * CommentNotifationAdapter, and onItemClick opens the related post in BbsDetailsActivity. The
 * static startActivity passes url and title as extras and does nothing when either is empty.
 */
package com.lordavio.fangcheng;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.lordavio.fangcheng.adapter.CommentNotifationAdapter;
import com.lordavio.fangcheng.adapter.MyBaseListAdapter;
import com.lordavio.fangcheng.bean.CommentNotification;

import java.util.List;

public class NotificationAty extends BaseListAty<CommentNotification.Data> {

    public static void startActivity(Activity activity, String url, String title) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(title)) {
            return;
        }
        Intent intent = new Intent(activity, NotificationAty.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        activity.startActivity(intent);
    }

    @Override
    public List<CommentNotification.Data> parseJsonData(String result) {
        Gson gson = new Gson();
        CommentNotification notification = gson.fromJson(result, CommentNotification.class);
        return notification.getData();
    }

    @Override
    public MyBaseListAdapter<CommentNotification.Data> getMyBaseListAdapter(List<CommentNotification.Data> datas) {
        return new CommentNotifationAdapter(this, datas);
    }

    @Override
    public void onItemClick(CommentNotification.Data data) {
        Intent intent = new Intent(this, BbsDetailsActivity.class);
        // pid is a string parsed to the int id that BbsDetailsActivity receives; a non-numeric pid
        // makes Integer.parseInt throw NumberFormatException.
        int id = Integer.parseInt(data.getPid());
        intent.putExtra("id", id);
        startActivity(intent);
    }

}
