/*
 * Builds the home screen: a pull-to-refresh list of entries, with a header holding a slide banner,
 * a paged category grid with dot indicators, a line of news titles and login and sign-in icons.
 * onCreate finds the views, attaches listeners and starts independent network requests whose
 * callbacks fill the header and the list. The list is paged: refresh and the detail-screen result
 * reset page to 0 and refill, and loadingMore fetches the next page while isMore allows it. The
 * banner listeners read datas by position, and the category fragments share map with
 * ScrollImageThread, which fills it after the category request succeeds.
 */
package com.lordavio.fangcheng;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lordavio.fangcheng.adapter.MoLianmengShopListAdapter;
import com.lordavio.fangcheng.adapter.PagerAdapter;
import com.lordavio.fangcheng.bean.GvItem;
import com.lordavio.fangcheng.bean.LianMenaListBean;
import com.lordavio.fangcheng.bean.SlHomeItem;
import com.lordavio.fangcheng.bean.SlHomeItemC;
import com.lordavio.fangcheng.bean.SlHomeItemCC;
import com.lordavio.fangcheng.fragment.GvFragment;
import com.lordavio.fangcheng.myui.BannerViewContainer;
import com.lordavio.fangcheng.myui.ReFlashListView;
import com.lordavio.fangcheng.service.FileCache;
import com.lordavio.fangcheng.utils.AsyncHttpUtil;
import com.lordavio.fangcheng.utils.Constants;
import com.lordavio.fangcheng.utils.FileCaheHelper;
import com.lordavio.fangcheng.utils.FileUtilss;
import com.lordavio.fangcheng.utils.SPUtil;
import com.lordavio.fangcheng.utils.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ReFlashListView.IReflashListener, so the list view calls onReflash on pull-down and
 * loadingMore at the bottom once setInterface(this) has run in ininView.
 */
public class HomeActivity extends BaseActivity implements ReFlashListView.IReflashListener {

    private ImageView iv_login;//登录
    private ImageView iv_sign;//签到
    private ReFlashListView lv_homesub_main;
    private BannerViewContainer bannerViewContainer;
    private ImageView iv_more;
    private ViewPager mPager;//页卡内容
    private TextView tv_light;
    private LinearLayout ll_point;
    private ImageView iv_toutiao;
    private View home_header;
    /**
     * Backing list for the list adapter; each request appends to it and refreshes the adapter.
     * Item clicks index it by list position minus 2.
     */
    private ArrayList<LianMenaListBean> HomeItemBeanList = new ArrayList<LianMenaListBean>();
    private MoLianmengShopListAdapter shoplvadapter;
    /**
     * Number of entries the latest load-more page added; loadmore resets it before each request
     * and compares it with 10.
     */
    private int count = 0;
    /**
     * Gate for loadingMore. requestHomelv sets it true or false from the list size, while loadmore
     * can only turn it off.
     */
    boolean isMore = true;
    private ArrayList<Fragment> fragmentsList;
    private GvFragment gvFragment;
    private FragmentManager fm;
    /**
     * Page indicator dots; created only by initDot, which runs only when the grid has more than
     * one page.
     */
    private ImageView[] tips;
    private boolean isFirstLoading = true;
    private ArrayList<GvItem> gvItemList = new ArrayList<GvItem>();
    private List<Integer> hidlist = new ArrayList<Integer>();
    /**
     * Banner entries from the slide request, in the same order as the images given to the banner,
     * so a banner position indexes this list directly.
     */
    protected List<SlHomeItem> datas;
    /**
     * Category-slide data keyed by string. The same instance is handed to every GvFragment, and
     * ScrollImageThread's callbacks put entries into it.
     */
    Map<String, List<SlHomeItem>> map = new HashMap<>();
    /**
     * Holds the last raw slide response; both loadBannerView and ScrollImageThread write it.
     */
    private String scroll_image_result = "";
    /**
     * Last page number requested for the list. The request methods take their own page parameter,
     * so loadmore's failure handler reaches this field through HomeActivity.this.
     */
    int page = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // fm is taken before any view setup because initViewPager needs it later, inside a network
        // callback.
        requestWindowFeature(Window.FEATURE_NO_TITLE); // must request before set
        // content
        setContentView(R.layout.home_aty);
        fm = this.getSupportFragmentManager();
        // Views must be found before initEvent attaches listeners and before the requests below,
        // whose callbacks write into these views.
        ininView();
        initEvent();
        loadBannerView();
        initGridData();
        // The list always starts from page 0 here. The banner, grid and news requests are
        // independent and may finish in any order.
        requestHomelv(0);
        requestLight();
    }

    @Override
    protected void onResume() {
        // Runs on every return to the screen, so the icons change once LoginActivity has stored a
        // session.
        checkIsLogin();
        super.onResume();
    }

    /**
     * The header is inflated without a parent, which is the case InflateParams warns about; its
     * layout params come from the ListView when it is added as a header.
     */
    @SuppressLint("InflateParams")
    private void ininView() {
        iv_login = (ImageView) findViewById(R.id.home_iv_login);
        iv_sign = (ImageView) findViewById(R.id.home_iv_sign);
        lv_homesub_main = (ReFlashListView) findViewById(R.id.lv_homesub_main);
        home_header = getLayoutInflater().inflate(R.layout.home_header, null);
        home_header.setVisibility(View.VISIBLE);
        bannerViewContainer = (BannerViewContainer) home_header
                .findViewById(R.id.banner_container);
        iv_more = (ImageView) home_header.findViewById(R.id.iv_more);
        mPager = (ViewPager) home_header.findViewById(R.id.vPager);
        ll_point = (LinearLayout) home_header.findViewById(R.id.viewGroup);
        tv_light = (TextView) home_header.findViewById(R.id.tv_zmd);
        iv_toutiao = (ImageView) home_header.findViewById(R.id.iv_toutiao);
        // isSelectable false keeps the header from being reported as a selectable item, so clicks
        // on the list's item positions refer to the entries that follow it.
        lv_homesub_main.addHeaderView(home_header, null, false);
        // Without this registration, pull-to-refresh and load-more would never reach onReflash and
        // loadingMore.
        lv_homesub_main.setInterface(this);
        // Sets the icons at once, so they are correct before the first onResume.
        checkIsLogin();

    }

    /**
     * A non-empty plum_session_api value counts as logged in: the sign icon replaces the login
     * icon. An empty or missing value shows the login icon instead.
     */
    private void checkIsLogin() {
        String user_id = SPUtil.getStringValue(
                getApplicationContext(), "plum_session_api");
        if (!TextUtils.isEmpty(user_id)) {
            iv_login.setVisibility(View.GONE);
            iv_sign.setVisibility(View.VISIBLE);
        } else {

            iv_login.setVisibility(View.VISIBLE);
            iv_sign.setVisibility(View.GONE);
        }
    }

    private void initEvent() {
        iv_more.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomeActivity.this,
                        MoshopActivity.class);
                startActivity(intent);
            }
        });
        // Shows the title of the banner entry now on screen. It indexes datas, so it relies on the
        // banner only having images after datas was assigned.
        bannerViewContainer
                .setOnContainerItemChangeListener(new BannerViewContainer.OnContainerItemChangeListener() {
                    @Override
                    public void onContainerItemChanged(TextView bannerView, int position) {
                        bannerView.setText(datas.get(position).getTitle());
                    }
                });
        // Picks a target from the entry's type string. "1" opens BbsDetailsActivity and "2" opens
        // ShopDetailsActivity, each with value parsed as an int id, and the second also gets
        // isslide=1. Any other type passes value unparsed as "url" to MoreActivityItem.
        bannerViewContainer
                .setOnContainerItemClickListener(new BannerViewContainer.OnContainerItemClickListener() {
                    @Override
                    public void onContainerItemClicked(int position) {
                        final String mtype = datas.get(position).getType();
                        String value = datas.get(position).getValue();
                        if ("1".equals(mtype)) {
                            Intent intent = new Intent(
                                    HomeActivity.this,
                                    BbsDetailsActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt("id", Integer.parseInt(value));
                            intent.putExtras(bundle);
                            startActivity(intent);
                        } else if ("2".equals(mtype)) {

                            Intent intent = new Intent(
                                    HomeActivity.this,
                                    ShopDetailsActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt("id", Integer.parseInt(value));
                            bundle.putInt("isslide", 1);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(
                                    HomeActivity.this,
                                    MoreActivityItem.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("url", value);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    }
                });
        iv_login.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(
                        getApplicationContext(), LoginActivity.class);
                startActivity(intent);
            }
        });
        iv_sign.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The session is read again at click time instead of trusting the icon state, so a
                // session cleared since the last onResume sends the user to login.
                String session = SPUtil.getStringValue(HomeActivity.this, "plum_session_api");
                if (TextUtils.isEmpty(session)) {
                    startActivity(new Intent(HomeActivity.this, LoginActivity.class));
                } else {
                    // The session string is appended unencoded as a query parameter of the sign-in
                    // page address.
                    String url = "http://portal.example/member/sign?plum_session_api=" + session;
                    WebViewAty.startWebViewAty(HomeActivity.this, "签到", url, 1);
                }
            }
        });
        // Item positions count the headers; for example, position 2 maps to HomeItemBeanList index
        // 0. The id is stored both in preferences under "id" and in the extras.
        lv_homesub_main.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Intent intent = new Intent(HomeActivity.this,
                        LianmengShopDetailActivity.class);
                Bundle bundle = new Bundle();
                SPUtil spUtil = new SPUtil();
                // two header rows (refresh header and home header) precede the list items
                spUtil.setIntegerValue(HomeActivity.this,
                        "id", HomeItemBeanList.get(position - 2).getId());
                bundle.putInt("id", HomeItemBeanList.get(position - 2).getId());
                intent.putExtras(bundle);
                // Request code 98 is the one onActivityResult checks; a non-null result intent
                // from the detail screen triggers a full reload of the list.
                startActivityForResult(intent, 98);
            }
        });
        iv_toutiao.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens HomeActivitySub with a fixed set of extras, not with data from any
                // response.
                Intent intent = new Intent(HomeActivity.this, HomeActivitySub.class);
                Bundle b = new Bundle();
                b.putInt("id", 75);
                b.putInt("type", 1);
                b.putInt("position", 1);
                b.putString("name", "方城头条");
                b.putString("add", "0");
                intent.putExtras(b);
                startActivity(intent);

            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result codes are not checked: any reply under 98 that carries an intent reloads.
        // Clearing and notifying first empties the list on screen before the new page 0 arrives.
        if (requestCode == 98 && data != null) {
            page = 0;
            HomeItemBeanList.clear();
            if (shoplvadapter != null) {
                shoplvadapter.notifyDataSetChanged();
            }
            requestHomelv(0);
        }
    }

    /**
     * Called by the list on pull-down. Clearing before the request keeps page 0 from being
     * appended after old entries, and resetting page makes the next load-more ask for page 1.
     */
    @Override
    public void onReflash() {
        HomeItemBeanList.clear();
        if (shoplvadapter != null) {
            shoplvadapter.notifyDataSetChanged();
        }
        page = 0;
        requestHomelv(0);
    }

    @Override
    public void loadingMore() {

        // page moves forward before the request; loadmore's failure handler moves it back so the
        // same page is asked for again. For example, page 2 fails, page drops back to 1, and the
        // next pull-up asks for 2 again.
        if (isMore) {
            page++;
            loadmore(page);
        } else {
            // With nothing more to load, the footer still has to be closed, or the list would stay
            // in its loading state.
            lv_homesub_main.loadingMoreComplete();
        }
    }

    /**
     * Loads the banner slides with xUtils. The response is gated by Utility.checkResult and passed
     * through FileCaheHelper under the request URL. The helper's return value, not the raw body,
     * is parsed into SlHomeItemC.
     */
    private void loadBannerView() {
        //使用xUtils发送请求
        HttpUtils httpUtils = new HttpUtils();
        final String url = Constants.SERVER
                + "api.php?map=api_slide_fetch&loc=0";
        httpUtils.send(HttpMethod.GET, url, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException error, String msg) {

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                scroll_image_result = responseInfo.result;
                boolean result_ok = Utility.checkResult(scroll_image_result);
                if (!result_ok) {
                    Utility.showToast(HomeActivity.this, "获取数据失败");
                } else {
                    Log.e("scroll_image_result", "==" + scroll_image_result);

                    //这里需要一个缓存处理
                    scroll_image_result = FileCaheHelper.fileChacheOper(url, scroll_image_result, FileCache.getInstance());
                    SlHomeItemC slHomeItemC = new Gson().fromJson(scroll_image_result, SlHomeItemC.class);
                    // ec is compared as a string here, while the list and news requests read it
                    // with getInt.
                    if ("200".equals(slHomeItemC.getEc())) {
                        datas = slHomeItemC.getData();
                        ArrayList<String> imgs = new ArrayList<String>();
                        // Image URLs are collected in datas order, so banner position i matches
                        // datas.get(i) in the listeners above.
                        for (int i = 0; i < datas.size(); i++) {
                            imgs.add(datas.get(i).getImage());
                        }
                        Log.e("datas", "==" + imgs.toString());
                        bannerViewContainer.setData(imgs);

                    } else {
                        // datas is assigned on this branch too, but the banner gets no images, so
                        // its listeners have no position to report.
                        datas = slHomeItemC.getData();
                        Toast.makeText(getApplicationContext(),
                                "获取幻灯片数据失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Fetches the category list with AsyncHttpUtil, appending the stored session to the address.
     * Both the success and the failure handler parse what FileCaheHelper returns under a key
     * address that leaves out the session and platform parameters. Only a result with ec "200" and
     * a non-empty data array fills the lists, starts ScrollImageThread and builds the pager.
     */
    private void initGridData() {

        if (isFirstLoading) {
            RequestParams params_hdp = new RequestParams();
            params_hdp.put("type", 0);
            AsyncHttpUtil.get(
                    "http://portal.example/api.php?map=api_category_main&platform=android&version=1.0&plum_session_api="
                            + SPUtil.getStringValue(getApplicationContext(), "plum_session_api"), params_hdp,
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode,
                                              Header[] headers,
                                              byte[] responseBody) {
                            String josnString = new String(responseBody);
                            // The cache key is fixed, so every session reads and writes the same
                            // cache entry for this request.
                            josnString = FileCaheHelper.fileChacheOper("http://portal.example/api.php?map=api_category_main", josnString, FileCache.getInstance());
                            try {
                                JSONObject jo = new JSONObject(josnString);
                                if ("200".equals(jo.optString("ec"))) {
                                    JSONArray ja = jo.optJSONArray("data");
                                    if (ja != null && ja.length() > 0) {
                                        for (int i = 0; i < ja.length(); i++) {
                                            JSONObject storeObject = ja
                                                    .getJSONObject(i);
                                            GvItem gvItem = new GvItem(
                                                    storeObject);
                                            int hid = gvItem.getId();
                                            gvItemList.add(gvItem);
                                            hidlist.add(hid);
                                        }
                                        // The slide-data thread starts before the pager exists;
                                        // the fragments receive map now and see entries only as
                                        // the thread's callback adds them.
                                        ScrollImageThread scrollImageThread = new ScrollImageThread();
                                        scrollImageThread.start();
                                        setFragLength(ja.length());
                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                              Throwable error) {
                            // The failure path passes an empty body to the same helper and key,
                            // then parses whatever it returns exactly as the success path does.
                            String josnString = "";
                            josnString = FileCaheHelper.fileChacheOper("http://portal.example/api.php?map=api_category_main", josnString, FileCache.getInstance());
                            try {
                                JSONObject jo = new JSONObject(josnString);
                                if ("200".equals(jo.optString("ec"))) {
                                    JSONArray ja = jo.optJSONArray("data");
                                    if (ja != null && ja.length() > 0) {
                                        for (int i = 0; i < ja.length(); i++) {
                                            JSONObject storeObject = ja
                                                    .getJSONObject(i);
                                            GvItem gvItem = new GvItem(
                                                    storeObject);
                                            int hid = gvItem.getId();
                                            gvItemList.add(gvItem);
                                            hidlist.add(hid);
                                        }
                                        ScrollImageThread scrollImageThread = new ScrollImageThread();
                                        scrollImageThread.start();
                                        setFragLength(ja.length());
                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }

    }

    /**
     * Eight categories fill one grid page, so the page count is length divided by 8, rounded up.
     * For example, 17 gives 2 + 1 = 3 pages and 8 gives exactly 1. Dots are built only when there
     * are two or more pages. A count of 0 builds nothing, but callers only pass non-empty lengths.
     */
    private void setFragLength(int length) {
        int nums = 0;
        if (length % 8 == 0) {
            nums = length / 8;
        } else {
            nums = length / 8 + 1;
        }
        if (nums == 1) {
            initViewPager(1);
        } else if (nums > 1) {
            initDot(nums);
            initViewPager(nums);
        }
    }

    /**
     * Fragments are numbered from 1, not 0, and each receives the shared map. The offscreen limit
     * keeps up to two neighbouring pages on each side alive, so swiping back does not rebuild
     * them.
     */
    private void initViewPager(int tdotNums) {
        fragmentsList = new ArrayList<Fragment>();
        for (int i = 1; i <= tdotNums; i++) {
            gvFragment = new GvFragment(i, map);
            fragmentsList.add(gvFragment);
        }
        mPager.setAdapter(new PagerAdapter(fm, fragmentsList));
        mPager.setOffscreenPageLimit(2);
        mPager.setOnPageChangeListener(new MyOnPageChangeListener());
        mPager.setCurrentItem(0);
    }

    /**
     * Only page selection matters: it moves the highlighted dot to the selected index.
     */
    public class MyOnPageChangeListener implements OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            setImageBackground(position);
        }

    }

    /**
     * Exactly one dot, the one at selectItems, gets the filled drawable; all others are reset, so
     * the previously selected dot needs no separate tracking.
     */
    private void setImageBackground(int selectItems) {
        for (int i = 0; i < tips.length; i++) {
            if (i == selectItems) {
                tips[i].setBackgroundResource(R.drawable.icon_dian);
            } else {
                tips[i].setBackgroundResource(R.drawable.icon_weidian);
            }
        }
    }

    /**
     * Dots are appended to ll_point and never removed, so this relies on running once per screen.
     * Margins given in LayoutParams are pixels, not dp. Dot 0 starts filled to match
     * setCurrentItem(0).
     */
    private void initDot(int tdotNums) {
        tips = new ImageView[tdotNums];
        for (int i = 0; i < tips.length; i++) {
            ImageView imageView = new ImageView(this);
            LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            ll.setMargins(30, 0, 30, 20);
            imageView.setLayoutParams(ll);
            tips[i] = imageView;
            if (i == 0) {
                tips[i].setBackgroundResource(R.drawable.icon_dian);
            } else {
                tips[i].setBackgroundResource(R.drawable.icon_weidian);
            }
            ll_point.addView(imageView);
        }
    }

    /**
     * 请求联盟列表
     *
     * @param page
     */
    private void requestHomelv(final int page) {

        // Location comes from the geoLng and geoLat preferences and is concatenated unencoded, so
        // missing values go out as whatever SPUtil returns.
        HttpUtils httpUtils1 = new HttpUtils();
        String lng = SPUtil.getStringValue(this, "geoLng");
        String lat = SPUtil.getStringValue(this, "geoLat");
        String url1 = Constants.SERVER
                + "api.php?map=api_union_list" + "&long="
                + lng
                + "&lat=" + lat + "&page=" + page;
        Log.e("shouyeurl", "shouyeurl" + url1);
        httpUtils1.send(HttpMethod.GET, url1,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            String resultJson = responseInfo.result;
                            Log.e("resultJson", "resultJson" + resultJson);
                            JSONObject object = new JSONObject(resultJson);
                            // Each data element is turned back into a string and parsed with Gson,
                            // so fields map by the LianMenaListBean field names.
                            if (object.getInt("ec") == 200) {
                                JSONArray array = object.getJSONArray("data");
                                for (int i = 0; i < array.length(); i++) {
                                    Gson gson = new Gson();
                                    LianMenaListBean bean = gson.fromJson(array.get(i).toString(),
                                            LianMenaListBean.class);
                                    HomeItemBeanList.add(bean);
                                }
                                // The adapter is created once, around HomeItemBeanList itself;
                                // later loads change that list and only notify.
                                if (shoplvadapter == null) {
                                    shoplvadapter = new MoLianmengShopListAdapter(HomeActivity.this,
                                            HomeItemBeanList);
                                    lv_homesub_main.setAdapter(shoplvadapter);
                                } else {
                                    shoplvadapter.notifyDataSetChanged();
                                }

                                // Because callers clear the list before page 0, this counts the
                                // first page. For example, 7 entries set isMore false, and pulling
                                // up then only closes the footer.
                                if (HomeItemBeanList.size() < 10) {
                                    isMore = false;
                                } else {
                                    isMore = true;
                                }
                                // After each successful load, the whole accumulated list is
                                // written to shop.txt under the cache path, replacing the earlier
                                // write.
                                File file = new File(FileUtilss.CACHEFILEPATH + "/shop.txt");
                                FileUtilss.saveObject(HomeItemBeanList, file);

                            }
                            // Runs for any parsed reply, whatever its ec, so the refresh header
                            // always closes once a response is parsed.
                            lv_homesub_main.reflashComplete();
                        } catch (Exception e) {

                            e.printStackTrace();
                            // Parse errors go through the failure handler, with a null error, so
                            // the header is still closed.
                            onFailure(null, e.getMessage());
                        }

                    }

                    @Override
                    public void onFailure(HttpException error,
                                          String msg) {
                        lv_homesub_main.reflashComplete();
                    }
                });
    }

    /**
     * Requests the given page and appends its entries behind the existing ones. It assumes the
     * adapter already exists from an earlier requestHomelv success, because it only notifies it.
     */
    private void loadmore(final int page) {
        count = 0;
        HttpUtils httpUtils3 = new HttpUtils();
        String lng = SPUtil.getStringValue(this, "geoLng");
        String lat = SPUtil.getStringValue(this, "geoLat");
        String url3 = Constants.SERVER
                + "api.php?map=api_union_list" + "&long="
                + lng
                + "&lat=" + lat + "&page=" + page;
        httpUtils3.send(HttpMethod.GET, url3,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {

                        try {
                            String resultJson = responseInfo.result;
                            JSONObject object = new JSONObject(resultJson);
                            if (object.getInt("ec") == 200) {
                                JSONArray array = object.getJSONArray("data");
                                for (int i = 0; i < array.length(); i++) {
                                    Gson gson = new Gson();
                                    LianMenaListBean bean = gson.fromJson(array.get(i).toString(), LianMenaListBean.class);
                                    HomeItemBeanList.add(bean);
                                    count++;
                                }
                                shoplvadapter.notifyDataSetChanged();

                            }
                            // A page of fewer than 10 entries is taken as the last one; for
                            // example, 6 entries disable further load-more until a full refresh.
                            // An ec other than 200 leaves count at 0, which also stops paging.
                            if (count < 10) {
                                isMore = false;
                            }
                            lv_homesub_main.loadingMoreComplete();
                        } catch (Exception e) {

                            e.printStackTrace();
                            onFailure(null, e.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(HttpException error,
                                          String msg) {
                        // Undoes the increment made in loadingMore, so a retry asks for the same
                        // page. Reaching the field through HomeActivity.this is needed because the
                        // page parameter shadows it.
                        HomeActivity.this.page--;
                        lv_homesub_main.loadingMoreComplete();
                    }
                });

    }

    /**
     * Fetches news items and joins their titles into one string for tv_light. Every title,
     * including the last, is followed by the same run of spaces, so the titles stay apart when the
     * line scrolls. Replies with any ec other than 200 leave the text unchanged.
     */
    private void requestLight() {
        HttpUtils httpUtils = new HttpUtils();
        String url = Constants.SERVER
                + "api.php?map=api_post_news";
        Log.e("url", url);
        httpUtils.send(HttpMethod.GET, url, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException error, String msg) {

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                String resultjson = responseInfo.result;
                try {
                    JSONObject object = new JSONObject(resultjson);
                    int ec = object.getInt("ec");
                    StringBuffer sb = new StringBuffer();
                    if (ec == 200) {
                        JSONArray array = object.getJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {
                            String id = array.getJSONObject(i).getString("title");
                            sb.append(id + "                ");
                        }
                        tv_light.setText(sb.toString());
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

    }

    //得到所有fragment数据
    private class ScrollImageThread extends Thread {
        @Override
        public void run() {
            HttpUtils http = new HttpUtils();
            String url = "http://portal.example/api.php?map=api_slide_fetch_all&platform=android&version=1.0&plum_session_api="
                    + SPUtil.getStringValue(HomeActivity.this.getApplicationContext(), "plum_session_api");
            http.send(HttpMethod.GET, url, new RequestCallBack<String>() {

                @Override
                public void onStart() {

                }

                @Override
                public void onLoading(long total, long current, boolean isUploading) {

                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    scroll_image_result = responseInfo.result;
                    //这里需要一个缓存处理
                    scroll_image_result = FileCaheHelper.fileChacheOper("http://portal.example/api.php?map=api_slide_fetch_all", scroll_image_result, FileCache.getInstance());
                    SlHomeItemCC slHomeItemCC = new Gson().fromJson(scroll_image_result, SlHomeItemCC.class);
                    if ("200".equals(slHomeItemCC.getEc())) {
                        // Entries are copied key by key into the existing map rather than
                        // replacing it, because the fragments already hold that map instance. Keys
                        // already present are overwritten.
                        Map<String, List<SlHomeItem>> map1 = slHomeItemCC.getData();
                        if (map1 != null) {
                            Iterator<Map.Entry<String, List<SlHomeItem>>> iter = map1.entrySet().iterator();
                            while (iter.hasNext()) {
                                Map.Entry<String, List<SlHomeItem>> entry = iter.next();
                                String key = entry.getKey();
                                List<SlHomeItem> val = entry.getValue();
                                map.put(key, val);
                            }
                        }
                    }

                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    // A local variable shadows the field here, so the failure path leaves the
                    // field's last value in place. The null check on the parsed object appears
                    // only on this path.
                    String scroll_image_result = "";
                    scroll_image_result = FileCaheHelper.fileChacheOper("http://portal.example/api.php?map=api_slide_fetch_all", scroll_image_result, FileCache.getInstance());
                    SlHomeItemCC slHomeItemCC = new Gson().fromJson(scroll_image_result, SlHomeItemCC.class);
                    if (slHomeItemCC != null && "200".equals(slHomeItemCC.getEc())) {
                        Map<String, List<SlHomeItem>> map1 = slHomeItemCC.getData();
                        if (map1 != null) {
                            Iterator<Map.Entry<String, List<SlHomeItem>>> iter = map1.entrySet().iterator();
                            while (iter.hasNext()) {
                                Map.Entry<String, List<SlHomeItem>> entry = iter.next();
                                String key = entry.getKey();
                                List<SlHomeItem> val = entry.getValue();
                                map.put(key, val);
                            }
                        }
                    }

                }
            });
        }
    }


}
