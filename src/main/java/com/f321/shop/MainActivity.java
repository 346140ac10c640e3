/*
 * Hosts the shop's web app inside an embedded web runtime and wraps it with native chrome: three
 * switchable top bars, a five-tab bottom bar and a no-network overlay. onCreate builds the runtime
 * into the layout's FrameLayout, then wires the top and bottom bars, registers one broadcast
 * receiver and requests update info. Most native-to-page traffic calls JavaScript functions on the
 * runtime's web view. The page drives the native side through broadcasts handled in a single
 * receiver, which toggles bars, updates badges, stores popup menus, starts password and share
 * flows and clears caches. Lifecycle, key and result events are forwarded to the runtime.
 */
package com.f321.shop;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.f321.shop.Adapter.List_popuAdapter;
import com.f321.shop.App.BaseActivity;
import com.f321.shop.App.Contants;
import com.f321.shop.App.ShopApp;
import com.f321.shop.App.Tools;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

import io.dcloud.EntryProxy;
import io.dcloud.WebviewModeListener;
import io.dcloud.appNAV;
import io.dcloud.appUI;
import io.dcloud.appUTIL;
import io.dcloud.common.DHInterface.ISysEventListener.SysEventType;
import io.dcloud.common.DHInterface.IWebview;
import io.dcloud.feature.internal.sdk.SDK;

import java.io.File;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.DensityUtil;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class MainActivity extends BaseActivity {
    /**
     * Action strings that the broadcast receiver in initRegisterBoot listens for, alongside the
     * web runtime's own actions; app_updata also tags the update request and its reply.
     */
    public static String jiguang_message = "jiguang_message";
    public static String erweima = "erweima";
    public static String no_net = "no_net";
    public static String refresh_net = "refresh_net";
    public static String app_updata = "system.upgrade";
    public static String one_start = "one_start";
    /**
     * Set in onCreate to the latest created instance, so other classes can reach this activity
     * statically.
     */
    public static MainActivity instance;
    /**
     * Per-tab JSON objects with "text", "icon", "selectedIcon" and "url" keys, read from shared
     * preferences; empty when nothing is stored.
     */
    JSONArray arr_bottom_bar;
    /**
     * The five bottom tabs; each holds an ImageView at child 0 and a TextView at child 1, and its
     * tag is its index.
     */
    LinearLayout[] layoutArr;
    /**
     * Bundled fallback icons, indexed by tab position, used when no cached image file exists for
     * that tab.
     */
    int[] icon_arr = new int[]{R.mipmap.img1, R.mipmap.img2, R.mipmap.img3, R.mipmap.img4, R.mipmap.img5};
    int[] select_icon_arr = new int[]{R.mipmap.img1_p, R.mipmap.img2_p, R.mipmap.img3_p, R.mipmap.img4_p, R.mipmap.img5_p};
    Handler hand = new Handler();
    Handler handler = new Handler();
    BroadcastReceiver mBroadcastReceiver;
    EntryProxy mEntryProxy;
    WebviewModeListener webviewModeListener;
    /**
     * Popup menu items for the second and third top bars, set from the "two" extra of
     * showNoSearchNav and showSearchNav; each item's "callback" is run as JavaScript.
     */
    JSONArray oneArr, twoArr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        System.out.println("main onCreate...");
        super.onCreate(savedInstanceState);
        // The layout must be set before the web runtime is attached to its FrameLayout and before
        // any findViewById call below.
        setContentView(R.layout.activity_main);

        // The default "[]" parses to an empty array, so later length checks skip all
        // server-supplied text and icons.
        String sp_main_image = sp.getString(Contants.sp_main_image, "[]");
        try {
            arr_bottom_bar = new JSONArray(sp_main_image);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        FrameLayout rootView = (FrameLayout) findViewById(R.id.layout);
        if (null == mEntryProxy) {
            // The runtime is created before initTop and initBottom because every click handler
            // they install calls through webviewModeListener.webview.
            webviewModeListener = new WebviewModeListener(this, rootView);
            mEntryProxy = EntryProxy.init(this, webviewModeListener);
            // Starts the runtime in WEBAPP mode; savedInstanceState is handed on so the runtime
            // can restore its own state.
            mEntryProxy.onCreate(this, savedInstanceState, SDK.IntegratedMode.WEBAPP, null);
        }
        instance = this;
        initTop();
        initBottom();
        initRegisterBoot();
        // Fires the update request tagged app_updata, the tag getHttoResult matches.
        upadtaApp();

    }


    /**
     * Wires the three top bars: the main one calls page functions for search, cart and messages,
     * while the second and third bars go back in web history or open a popup menu.
     */
    public void initTop() {
        findViewById(R.id.seach_layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs a global function in the current page; nothing happens if the page does not
                // define it.
                webviewModeListener.webview.loadUrl("javascript:searchCallBack()");
            }
        });
        findViewById(R.id.gouwuche).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                webviewModeListener.webview.loadUrl("javascript:carCallBack()");
            }
        });
        findViewById(R.id.xiaoxi).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                webviewModeListener.webview.loadUrl("javascript:msgCallBack()");
            }
        });


        findViewById(R.id.er_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back acts on the underlying Android WebView's history and does nothing when
                // there is no earlier page.
                WebView webviewInstance = webviewModeListener.webview.obtainWebview();
                if (webviewInstance.canGoBack())
                    webviewInstance.goBack();
            }
        });
        findViewById(R.id.er_gouwuche).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        findViewById(R.id.er_xiaoxi).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // oneArr stays null until a showNoSearchNav broadcast supplies it; show_popu_list
                // does nothing for null.
                show_popu_list(v, oneArr);
            }
        });
        findViewById(R.id.san_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                WebView webviewInstance = webviewModeListener.webview.obtainWebview();
                if (webviewInstance.canGoBack())
                    webviewInstance.goBack();
            }
        });
        findViewById(R.id.san_gouwuche).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        findViewById(R.id.san_xiaoxi).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses twoArr, which only a showSearchNav broadcast fills in.
                show_popu_list(v, twoArr);
            }
        });
    }

    /**
     * Labels and tags the five bottom tabs, wires the refresh button, binds an optional bottom
     * background image from cache and then starts the server check.
     */
    public void initBottom() {
        layoutArr = new LinearLayout[5];
        layoutArr[0] = (LinearLayout) findViewById(R.id.tab1);
        layoutArr[1] = (LinearLayout) findViewById(R.id.tab2);
        layoutArr[2] = (LinearLayout) findViewById(R.id.tab3);
        layoutArr[3] = (LinearLayout) findViewById(R.id.tab4);
        layoutArr[4] = (LinearLayout) findViewById(R.id.tab5);
        // Five tabs are expected; if the stored array is shorter, get(i) throws and that tab keeps
        // its layout text, because the exception is caught per tab.
        for (int i = 0; i < layoutArr.length; i++) {
            TextView mTextView = (TextView) layoutArr[i].getChildAt(1);
            if (arr_bottom_bar.length() > 0) {
                try {
                    String text = (String) ((JSONObject) arr_bottom_bar.get(i)).get("text");
                    mTextView.setText(text);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The index stored here is what dianjiBottom reads back to pick icons and the JSON
            // entry for the tapped tab.
            layoutArr[i].setTag(i);
            layoutArr[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dianjiBottom(v, true);
                }
            });
        }
        findViewById(R.id.shuaxin).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloads the page and hides the no-network overlay at once, without waiting to
                // see whether the reload succeeds.
                webviewModeListener.webview.reload();
                gave_net();
            }
        });
        ImageView bottom_layout_img = (ImageView) findViewById(R.id.bottom_img);
        String sp_main_image_bottom = sp.getString(Contants.sp_main_image_bottom, "");
        if (sp_main_image_bottom.length() > 0) {
            File dirs = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + Contants.SD_path);
            if (dirs.exists()) {
                // Cached images are looked up by file name: the Java hashCode of the stored string
                // plus ".png", inside the app's folder on external storage; nothing is downloaded
                // here.
                File file = new File(dirs, sp_main_image_bottom.hashCode() + ".png");
                if (file.exists()) {
                    ImageOptions options = new ImageOptions.Builder()
                            .setUseMemCache(true)
                            .setIgnoreGif(false)
                            .build();
                    x.image().bind(bottom_layout_img, file.getAbsolutePath(), options);
                }
            }
        }
        // check runs after the bar is built; its onFinished calls waitClose.
        check();
    }

    /**
     * Marks one tab as selected: every tab is first reset to grey with its normal icon, then the
     * tapped tab turns orange with its selected icon, and, when isUrl is true, the page loads that
     * tab's URL.
     */
    public void dianjiBottom(View v, boolean isUrl) {
        try {
            // The tag is the Integer set in initBottom; for the third tab it is 2, which picks
            // select_icon_arr[2] and the third JSON entry.
            int tag = (int) v.getTag();
            for (int z = 0; z < layoutArr.length; z++) {
                TextView mTextView = (TextView) layoutArr[z].getChildAt(1);
                mTextView.setTextColor(Color.parseColor("#747474"));
                ImageView mImageView = (ImageView) layoutArr[z].getChildAt(0);
                boolean b = false;
                if (arr_bottom_bar.length() > 0) {
                    // Normal icons come from each entry's "icon" key; a cached file named from its
                    // hashCode wins over the bundled image.
                    String selectedIcon = (String) ((JSONObject) arr_bottom_bar.get(z)).get("icon");
                    File dirs = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + Contants.SD_path);
                    if (dirs.exists()) {
                        File file = new File(dirs, selectedIcon.hashCode() + ".png");
                        if (file.exists()) {
                            b = true;
                            ImageOptions options = new ImageOptions.Builder()
                                    .setUseMemCache(true)
                                    .setIgnoreGif(false)
                                    .build();
                            x.image().bind(mImageView, file.getAbsolutePath(), options);
                        }
                    }
                }
                // With no stored bar data, or no cached file, the bundled icon for that position
                // is used.
                if (!b) {
                    mImageView.setImageResource(icon_arr[z]);
                }
            }
            LinearLayout layout = (LinearLayout) v;
            TextView mTextView = (TextView) layout.getChildAt(1);
            mTextView.setTextColor(Color.parseColor("#ff3c00"));

            // optJSONObject returns null when the array is empty or too short, which later turns
            // off the URL load.
            JSONObject jso = arr_bottom_bar.optJSONObject(tag);

            ImageView mImageView = (ImageView) layout.getChildAt(0);
            boolean b = false;
            if (arr_bottom_bar.length() > 0) {
                // Selected icons use the "selectedIcon" key and the same hashCode file naming as
                // normal icons.
                String selectedIcon = (String) (jso.get("selectedIcon"));
                File dirs = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + Contants.SD_path);
                if (dirs.exists()) {
                    File file = new File(dirs, selectedIcon.hashCode() + ".png");
                    if (file.exists()) {
                        b = true;
                        ImageOptions options = new ImageOptions.Builder()
                                .setUseMemCache(true)
                                .setIgnoreGif(false)
                                .build();
                        x.image().bind(mImageView, file.getAbsolutePath(), options);
                    }
                }
            }
            if (!b) {
                mImageView.setImageResource(select_icon_arr[tag]);
            }
            // The broadcast path passes false, so a page can highlight a tab without making the
            // web view navigate.
            if (isUrl && jso != null) {
                webviewModeListener.webview.loadUrl("" + jso.get("url"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // Asks the server whether the app may run; a reply of "1" closes this activity.
    public void check() {
        RequestParams params = new RequestParams(Contants.checkUrl);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Log.i("http", "----------" + s);
                // Only an exact body of "1" closes the activity; any other text, including with
                // spaces, leaves it open.
                if (s.equals("1")) {
                    finish();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                Log.i("http", "----------" + throwable.toString());
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {
                // onFinished follows success, error and cancellation alike, so the wait indicator
                // is closed whatever the outcome.
                waitClose();
            }
        });
    }


    /**
     * Registers one receiver for all native commands the page can send, plus the activity's own
     * actions; it stays registered until onDestroy.
     */
    public void initRegisterBoot() {
        IntentFilter in = new IntentFilter();
        in.addAction(appNAV.hideMainMenu);
        in.addAction(appNAV.showMainMenu);
        in.addAction(appNAV.hideProductNav);
        in.addAction(appNAV.showNoSearchNav);

        in.addAction(appNAV.hideNoSearchNav);
        in.addAction(appNAV.showProductNav);

        in.addAction(appNAV.hideSearchNav);
        in.addAction(appNAV.showSearchNav);

        in.addAction(appNAV.setMsgCount);
        in.addAction(appNAV.setCarCount);
        in.addAction(appUI.scanQrCode);
        in.addAction(appUI.showInputPassword);
        in.addAction(appUI.hideInputPassword);
        in.addAction(appUI.appShare);
        in.addAction(appUTIL.clearCache);
        in.addAction(appUTIL.setMsgPushAliasAndTag);
        in.addAction(PswActivity.confirmPasswordCallBack);
        in.addAction(PswActivity.forgetPasswordCallBack);
        in.addAction(refresh_net);
        in.addAction(one_start);
        in.addAction(jiguang_message);
        in.addAction(erweima);
        in.addAction(no_net);

        mBroadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (one_start.equals(action)) {
                    // First start points the main web view at the shop's home page.
                    webviewModeListener.webview.loadUrl("http://m.shop.example:8091/main.do");

                } else if (action.equals(appNAV.showMainMenu)) {
                    // "one" is a 1-based tab number: "3" becomes index 2. The tab is restyled
                    // without loading its URL, then the bottom bar is shown.
                    String one = intent.getStringExtra("one");
                    int oneInt = Integer.parseInt(one) - 1;
                    dianjiBottom(layoutArr[oneInt], false);
                    showBottom();
                } else if (action.equals(appNAV.hideMainMenu)) {
                    hideBottom();
                } else if (action.equals(no_net)) {
                    no_net();
                } else if (action.equals(refresh_net)) {
                    webviewModeListener.webview.loadUrl("javascript:initAppUI()");
                    gave_net();

                } else if (action.equals(erweima)) {
                    String txt = intent.getStringExtra("txt");
                    Log.i("data", "------------二维码" + txt);
                    webviewModeListener.webview.loadUrl("javascript:qrCallBack(" + JSONObject.quote(txt) + ")");
                } else if (action.equals(appNAV.hideProductNav)) {
                    // top_layout is the product bar; er_layout and san_layout are the second and
                    // third bars, each shown and hidden by its own action pair.
                    findViewById(R.id.top_layout).setVisibility(View.GONE);
                } else if (action.equals(appNAV.showProductNav)) {
                    findViewById(R.id.top_layout).setVisibility(View.VISIBLE);
                    String one = intent.getStringExtra("one");
                    TextView num_bkie = (TextView) findViewById(R.id.text_seach);
                    num_bkie.setText(one);
                } else if (action.equals(appUI.scanQrCode)) {
                    // Scanning is started by simulating a tap on the scan button, so it runs that
                    // button's own click handler.
                    findViewById(R.id.sao).performClick();
                } else if (action.equals(appNAV.showNoSearchNav)) {
                    String two = intent.getStringExtra("two");
                    try {
                        // If "two" fails to parse, oneArr keeps its earlier value, and the bar is
                        // still shown.
                        oneArr = new JSONArray(two);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    findViewById(R.id.er_layout).setVisibility(View.VISIBLE);
                    String one = intent.getStringExtra("one");
                    TextView er_text_seach = (TextView) findViewById(R.id.er_text_seach);
                    er_text_seach.setText(one);
                } else if (action.equals(appNAV.hideNoSearchNav)) {
                    findViewById(R.id.er_layout).setVisibility(View.GONE);
                } else if (action.equals(appNAV.showSearchNav)) {
                    String two = intent.getStringExtra("two");
                    String one = intent.getStringExtra("one");
                    try {
                        // Same handling as oneArr: a parse failure leaves the previous twoArr in
                        // place.
                        twoArr = new JSONArray(two);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    findViewById(R.id.san_layout).setVisibility(View.VISIBLE);
                    TextView san_text_seach = (TextView) findViewById(R.id.san_text_seach);
                    san_text_seach.setText(one);
                } else if (action.equals(appNAV.hideSearchNav)) {
                    findViewById(R.id.san_layout).setVisibility(View.GONE);
                } else if (action.equals(appUI.showInputPassword)) {
                    // The incoming intent is reused and retargeted to PswActivity, so all its
                    // extras, such as js_fun and webviewId, travel with it.
                    intent.setClass(context, PswActivity.class);
                    startActivity(intent);
                } else if (action.equals(PswActivity.confirmPasswordCallBack)) {
                    String one = intent.getStringExtra("psw");
                    String js_fun = intent.getStringExtra("js_fun");
                    String webviewId = intent.getStringExtra("webviewId");
                    if (webviewId != null) {
                        // The password goes back to the specific web view that asked for it, found
                        // by id in the current app, and is passed quoted to the named JavaScript
                        // function.
                        IWebview webview = SDK.obtainWebview(SDK.obtainCurrentApp().obtainAppId(), webviewId);
                        if (webview != null) {
                            webview.loadUrl("javascript:" + js_fun + "(" + JSONObject.quote(one) + ")");
                        }
                    } else {
                        // Without a webviewId the result is dropped and only a console line is
                        // printed.
                        System.out.println("webview.....null....");
                    }

                } else if (action.equals(PswActivity.forgetPasswordCallBack)) {
                    String js_fun = intent.getStringExtra("js_fun");
                    String webviewId = intent.getStringExtra("webviewId");
                    if (webviewId != null) {
                        IWebview webview = SDK.obtainWebview(SDK.obtainCurrentApp().obtainAppId(), webviewId);
                        if (webview != null) {
                            // Forgot-password calls the named function with no arguments in the
                            // requesting web view.
                            webview.loadUrl("javascript:" + js_fun + "()");
                        }
                    } else {
                        System.out.println("webview.....null....");
                    }
                } else if (action.equals(appUI.hideInputPassword)) {
                    // Closes any open password screen through the app's activity registry.
                    ShopApp.finishActivity(PswActivity.class);
                } else if (action.equals(appUTIL.clearCache)) {
                    // Posting the work lets the wait indicator appear first; the deletion and
                    // toast then run later on the same main thread.
                    showWait();
                    hand.post(new Runnable() {
                        @Override
                        public void run() {
                            Tools.deleteSD(context);
                            Toast.makeText(context, "清除缓存成功", Toast.LENGTH_LONG).show();
                            waitClose();
                        }
                    });
                } else if (action.equals(appUI.appShare)) {
                    String one = intent.getStringExtra("one");
                    String two = intent.getStringExtra("two");
                    String three = intent.getStringExtra("three");
                    // Extras map as one to title, two to URL and three to description, matching
                    // weixinShare's parameter order.
                    weixinShare(SHARE_MEDIA.WEIXIN, one, two, three);

                } else if (action.equals(appNAV.setMsgCount)) {
                    // A count above zero shows the message dot on all three top bars; zero or less
                    // hides all three. A non-number makes parseInt throw.
                    int one = Integer.parseInt(intent.getStringExtra("one"));
                    if (one > 0) {
                        findViewById(R.id.right_point).setVisibility(View.VISIBLE);
                        findViewById(R.id.er_right_point).setVisibility(View.VISIBLE);
                        findViewById(R.id.san_right_point).setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.right_point).setVisibility(View.INVISIBLE);
                        findViewById(R.id.er_right_point).setVisibility(View.INVISIBLE);
                        findViewById(R.id.san_right_point).setVisibility(View.INVISIBLE);
                    }
                } else if (action.equals(appNAV.setCarCount)) {
                    String one = intent.getStringExtra("one");
                    int one_int = Integer.parseInt(one);
                    if (one_int > 0) {
                        TextView num_bkie1 = (TextView) findViewById(R.id.bike_num);
                        num_bkie1.setVisibility(View.VISIBLE);

                        TextView num_bkie2 = (TextView) findViewById(R.id.er_bike_num);
                        num_bkie2.setVisibility(View.VISIBLE);

                        TextView num_bkie3 = (TextView) findViewById(R.id.san_bike_num);
                        num_bkie3.setVisibility(View.VISIBLE);
                        // Badges cap their text: a count of 150 shows "99+", a count of 7 shows
                        // "7". Zero or less hides the badge on all three bars.
                        if (one_int > 99) {
                            num_bkie1.setText("99+");
                            num_bkie2.setText("99+");
                            num_bkie3.setText("99+");
                        } else {
                            num_bkie1.setText(one);
                            num_bkie2.setText(one);
                            num_bkie3.setText(one);
                        }
                    } else {
                        findViewById(R.id.bike_num).setVisibility(View.INVISIBLE);
                        findViewById(R.id.er_bike_num).setVisibility(View.INVISIBLE);
                        findViewById(R.id.san_bike_num).setVisibility(View.INVISIBLE);
                    }

                } else if (action.equals(jiguang_message)) {
                    String num = intent.getStringExtra("num");
                    // num is inserted into the JavaScript call as is, without quoting.
                    webviewModeListener.webview.loadUrl("javascript:messageNotice(" + num + ")");
                } else if (action.equals(appUTIL.setMsgPushAliasAndTag)) {
                    String num = intent.getStringExtra("num");
                    // A "0" result code reports success as true to setAliasAndTagCallBack; any
                    // other value reports false.
                    if (num.equals("0")) {
                        boolean b = true;
                        webviewModeListener.webview.loadUrl("javascript:setAliasAndTagCallBack(" + b + ")");
                    } else {
                        boolean b = false;
                        webviewModeListener.webview.loadUrl("javascript:setAliasAndTagCallBack(" + b + ")");
                    }
                }
            }
        };
        // From Android 13 the receiver is flagged not exported, so only this app can reach it;
        // earlier versions accept only senders holding the app's own PAGE_BROADCAST permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mBroadcastReceiver, in, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mBroadcastReceiver, in, getPackageName() + ".permission.PAGE_BROADCAST", null);
        }
    }

    /**
     * Shows a 150dp-wide dropdown of menu items under the tapped view's parent; picking an item
     * closes the popup and runs that item's "callback" string as JavaScript in the main page.
     */
    public void show_popu_list(final View v, final JSONArray arr) {
        if (arr != null) {
            LayoutInflater mLayoutInflater = (LayoutInflater)
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = mLayoutInflater.inflate(R.layout.popu_list, null);
            ListView lv_group = (ListView) view.findViewById(R.id.listview);
            List_popuAdapter mList_popuAdapter = new List_popuAdapter(context, arr);
            lv_group.setAdapter(mList_popuAdapter);
            // Width is fixed at 150dp and height wraps the list content.
            final PopupWindow popupWindow = new PopupWindow(view, DensityUtil.dip2px(150),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);


            // Focusable, outside-touchable and a background drawable together let a tap outside or
            // the Back key dismiss the popup.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            // The x offset of screen width minus 150dp puts the popup at the right edge; on a
            // 1080px screen at 3x density it is 1080 − 450 = 630px. The −10dp y offset lifts it
            // slightly over the bar.
            popupWindow.showAsDropDown((View) v.getParent(), DensityUtil.getScreenWidth() - DensityUtil.dip2px(150), -DensityUtil.dip2px(10));
            lv_group.setOnItemClickListener(new OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    popupWindow.dismiss();
                    try {
                        JSONObject jso = (JSONObject) arr.get(position);
                        // Whatever the callback field holds is appended after "javascript:" and
                        // run.
                        webviewModeListener.webview.loadUrl("javascript:" + jso.get("callback"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * bottom_bg wraps the whole bottom bar, so GONE also frees its layout space.
     */
    public void showBottom() {
        findViewById(R.id.bottom_bg).setVisibility(View.VISIBLE);
    }

    public void hideBottom() {
        findViewById(R.id.bottom_bg).setVisibility(View.GONE);
    }

    /**
     * The no-network overlay is shown by the no_net broadcast and hidden by refresh_net or the
     * refresh button.
     */
    public void no_net() {
        findViewById(R.id.no_net).setVisibility(View.VISIBLE);
    }

    public void gave_net() {
        findViewById(R.id.no_net).setVisibility(View.GONE);
    }

    /**
     * Opens a share panel listing WeChat and WeChat Moments for a web link; the outcome reaches
     * umShareListener, which reports it to the page.
     */
    public void weixinShare(SHARE_MEDIA mSHARE_MEDIA, String title, String url, String des) {
        UMWeb web = new UMWeb(url);
        web.setTitle(title);
        web.setDescription(des);
        new ShareAction(this).withMedia(web)
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                .setCallback(umShareListener).open();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The runtime is paused after the activity's own pause steps.
        mEntryProxy.onPause(this);
    }

    /**
     * Handles the update reply: when the installed version number is below hasnew, it opens
     * UpdataActivity with the force flag, package URL, title and description.
     */
    @Override
    public void getHttoResult(String tag, HashMap<String, Object> s) {
        if (tag.equals(app_updata)) {
            HashMap<String, Object> map = (HashMap<String, Object>) s.get("data");
            String s1 = (String) map.get("newestver");
            // Building strings with "" + value turns a missing key into the text "null"; for
            // hasnew that makes parseInt below throw.
            String isforce = "" + map.get("isforce");
            String hasnew = "" + map.get("hasnew");
            String packageurl = (String) map.get("packageurl");
            String title = (String) map.get("title");
            String desc = (String) map.get("desc");

            // hasnew is compared as a version number: installed version 5 with hasnew "6" opens
            // the update screen, while "5" or lower does nothing.
            if (ShopApp.getAppVersion(context) < Integer.parseInt(hasnew)) {
                Intent in = new Intent(context, UpdataActivity.class);
                in.putExtra("isforce", isforce);
                in.putExtra("packageurl", packageurl);
                in.putExtra("title", title);
                in.putExtra("desc", desc);
                startActivity(in);
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mEntryProxy.onResume(this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The intent goes to the runtime unless its flags equal exactly this one combination; any
        // other set, including a superset, is forwarded.
        if (intent.getFlags() != (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)) {
            mEntryProxy.onNewIntent(this, intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The runtime is stopped and the receiver from initRegisterBoot is removed, so no
        // broadcast reaches a destroyed activity.
        mEntryProxy.onStop(this);
        if (mBroadcastReceiver != null) {
            unregisterReceiver(mBroadcastReceiver);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The share SDK gets the result first so it can finish share flows; the runtime then gets
        // the same values as an onActivityResult event.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        mEntryProxy.onActivityExecute(this, SysEventType.onActivityResult, new Object[]{requestCode, resultCode, data});
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Menu creation is left wholly to the runtime; its return value decides whether the menu
        // is shown.
        return mEntryProxy.onActivityExecute(this, SysEventType.onCreateOptionMenu, menu);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The runtime sees each key first; only when it does not consume the key does the default
        // handling run, such as Back closing the activity.
        boolean _ret = mEntryProxy.onActivityExecute(this, SysEventType.onKeyDown, new Object[]{keyCode, event});
        if (!_ret) {
            _ret = super.onKeyDown(keyCode, event);
        }
        return _ret;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Same order as onKeyDown: runtime first, then the activity's default.
        boolean _ret = mEntryProxy.onActivityExecute(this, SysEventType.onKeyUp, new Object[]{keyCode, event});
        if (!_ret) {
            _ret = super.onKeyUp(keyCode, event);
        }
        return _ret;
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        // Long presses follow the same runtime-first rule.
        boolean _ret = mEntryProxy.onActivityExecute(this, SysEventType.onKeyLongPress, new Object[]{keyCode, event});
        if (!_ret) {
            _ret = super.onKeyLongPress(keyCode, event);
        }
        return _ret;
    }

    /**
     * Sends the version check; the reply is handled by getHttoResult under the same tag.
     */
    public void upadtaApp() {
        sendHttp(app_updata, null);
    }

    /**
     * Turns the share SDK's outcome into page callbacks: success calls shareCallBack(true),
     * failure calls shareCallBack(false), and a cancel only shows a toast without telling the
     * page.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            Log.d("plat", "platform" + platform);
            Toast.makeText(MainActivity.this, " 分享成功啦", Toast.LENGTH_SHORT).show();
            boolean b = true;
            webviewModeListener.webview.loadUrl("javascript:shareCallBack(" + b + ")");
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(MainActivity.this, " 分享失败啦", Toast.LENGTH_SHORT).show();
            if (t != null) {
                Log.d("throw", "throw:" + t.getMessage());
            }
            boolean b = false;
            webviewModeListener.webview.loadUrl("javascript:shareCallBack(" + b + ")");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(MainActivity.this, platform + " 分享取消了", Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        try{
            // The runtime gets the orientation from current resources rather than from newConfig;
            // any exception, including from super, is caught and logged.
            int temp = getResources().getConfiguration().orientation;
            if(null != mEntryProxy){
                mEntryProxy.onConfigurationChanged(this, temp);
            }
            super.onConfigurationChanged(newConfig);
        }catch(Exception e){
            e.printStackTrace();
        }
    }


}
