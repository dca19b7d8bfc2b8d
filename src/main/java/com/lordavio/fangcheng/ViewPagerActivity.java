/*
 * Full-screen image browser: onCreate stores the picture addresses from the piclist extra in a
 * static list, adds a HackyViewPager that fills ll_viewpager, and opens the pager at the item
 * index. SamplePagerAdapter is static and reads that same static list, so piclist must be assigned
 * before the adapter is set. Each page is a PhotoView whose image is fetched by an
 * ImageDownloadTask.
 */
package com.lordavio.fangcheng;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lordavio.fangcheng.myui.HackyViewPager;
import com.lordavio.fangcheng.service.ImageDownloadTask;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

/**
 * 图片浏览界面
 */
public class ViewPagerActivity extends BaseActivity {
    /**
     * Shared with the static SamplePagerAdapter and replaced by each onCreate.
     */
    private static List<String> piclist = new ArrayList<>();
    private ViewPager mViewPager;

    @ViewInject(R.id.back_button)
    private ImageView back_button;
    @ViewInject(R.id.titleText)
    private TextView title_tv;
    private BitmapUtils bitmapUtils;
    private LinearLayout ll_viewpager;

    int item = 0;
    /**
     * A value of 1 titles the screen as post pictures; anything else titles it as shop pictures.
     */
    int isbbs_item = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.viewpager);
        ViewUtils.inject(this);
        Log.i("tag", this.getClass().getSimpleName());
        back_button.setImageResource(R.drawable.icon_back);
        piclist = (ArrayList<String>) getIntent().getSerializableExtra("piclist");
        bitmapUtils = new BitmapUtils(this);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // getInt yields 0 for a missing key, so by default the pager starts at the first
            // picture.
            item = bundle.getInt("item");
            isbbs_item = bundle.getInt("isbbs_item");
        }
        if (isbbs_item == 1) {
            title_tv.setText("帖子图片");
        } else {
            title_tv.setText("店铺图片");
        }
        ll_viewpager = (LinearLayout) findViewById(R.id.ll_viewpager);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // The pager is created in code and added with MATCH_PARENT in both directions, so it fills
        // the container.
        mViewPager = new HackyViewPager(this);
        ll_viewpager.addView(mViewPager, params);
        mViewPager.setAdapter(new SamplePagerAdapter(this));
        mViewPager.setCurrentItem(item);
    }

    @OnClick(R.id.back_button)
    private void click_back_button(View view) {
        finish();
    }

    static class SamplePagerAdapter extends PagerAdapter {
        private Context mContext;

        public SamplePagerAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            return piclist.size();
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            // Each page gets a new PhotoView; the download task fills it asynchronously, so the
            // page stays empty until the image arrives.
            PhotoView photoView = new PhotoView(container.getContext());
            ImageDownloadTask imgtask = new ImageDownloadTask(mContext);
            imgtask.execute(piclist.get(position), photoView);
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes a page the pager no longer keeps; the PhotoView is not reused.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity comparison works because instantiateItem returns the PhotoView itself as
            // the page key.
            return view == object;
        }
    }
}
