/*
 * Lists shops from a given url through BaseListAty. parseJsonData decodes a Shop reply with Gson
 * and keeps its rows in datas, getMyBaseListAdapter wraps rows in a ShopListAdapter and keeps it
 * in adapter, and onItemClick opens ShopDetailsActivity. The static startActivity ignores an empty
 * url or title and otherwise passes both as extras.
 */
package com.lordavio.fangcheng;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.lordavio.fangcheng.adapter.MyBaseListAdapter;
import com.lordavio.fangcheng.adapter.ShopListAdapter;
import com.lordavio.fangcheng.bean.Shop;

import java.util.List;

public class OtherShopListAty extends BaseListAty<Shop.Data> {
    private List<Shop.Data> datas;
    
    public static void startActivity(Activity activity, String url, String title){
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(title)) {
            return;
        }
        Intent intent=new Intent(activity, OtherShopListAty.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        activity.startActivity(intent);
    }
    
    private MyBaseListAdapter<Shop.Data> adapter;
    
    @Override
    public MyBaseListAdapter<Shop.Data> getMyBaseListAdapter(List<Shop.Data> datas) {
        adapter = new ShopListAdapter(this, datas);
        return adapter;
    }

    @Override
    public void onItemClick(Shop.Data data) {
        // A null row is ignored. Otherwise its string fields go across as extras, with id, lng and
        // lat parsed into numbers first.
        if (data == null) {
            return;
        }
        Intent intent=new Intent(this,ShopDetailsActivity.class);
        Bundle bundle=new Bundle();
        bundle.putString("address",data.getAddress());
        bundle.putString("brief",data.getBrief());
        bundle.putString("closetime",data.getClosetime());
        bundle.putInt("id",Integer.parseInt(data.getId()));
        bundle.putString("logo",data.getLogo());
        bundle.putString("name",data.getName());
        bundle.putString("opentime",data.getOpentime());
        bundle.putString("telephone",data.getTelephone());
        // Double.parseDouble throws on a null or malformed coordinate, as Integer.parseInt does
        // above for the id.
        bundle.putDouble("lng", Double.parseDouble(data.getLng()));
        bundle.putDouble("lat", Double.parseDouble(data.getLat()));
        intent.putExtras(bundle);
        startActivity(intent);
    }
    

    @Override
    public List<Shop.Data> parseJsonData(String result) {
        Gson gson = new Gson();
        Shop shop = gson.fromJson(result, Shop.class);
        datas = shop.getData();
        return datas;
    }

}
