/*
 * Shows a share sheet whose entries depend on which share bridge classes can be loaded at run
 * time, then sends the chosen share through that bridge or through the system chooser. The
 * constructor fills shareTypes and shareItems in the same order. The sheet displays shareItems,
 * and its click listener maps a position back to shareTypes. A bridge receives a JSON string
 * through its send(Activity, String) method, called by reflection. MORE puts the title and the
 * joined content and href into an ACTION_SEND text intent. share() sends a caller-built object by
 * the same routes.
 */
package io.dcloud.appstream.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

import io.dcloud.RInformation;
import io.dcloud.appstream.StreamAppManager;
import io.dcloud.streamdownload.utils.StorageUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 流应用分享管理
 *
 */
public class ShareManager {

    /**
     * Kept in the same order as shareItems, with MORE last, so an index here names the entry at
     * the same index in shareItems.
     */
    private ArrayList<ShareType> shareTypes; //分享类型列表
    private JSONArray shareItems; //展示用
    private StreamAppManager appManager;
    /**
     * Each bridge class is probed in initShareList. When chosen, it is created with its
     * no-argument constructor and given a JSON string through its send(Activity, String) method.
     */
    private String qqApiClass = "io.dcloud.share.qq.QQApiManager";
    private String sinaApiClass = "io.dcloud.share.sina.SinaWeiboApiManager";
    private String weixinApiClass = "io.dcloud.share.mm.WeiXinApiManager";


    /**
     * 分享类型
     *
     */
    public enum ShareType {
        QQTYPE,      // qq
        WEIXIN,      // 微信
        WEIXIN_QUAN, // 微信朋友圈
        MORE,        // 更多
        SINA         // 新浪
    }


    public ShareManager(StreamAppManager appManager) {
        initShareList();
        this.appManager = appManager;
    }


    /**
     * 分享
     */
    private void shareApp(ShareType type, Activity activity, String appid, String appname, int flag) {
        // Bridges get the serialized payload with title, flag, content, href and thumbs. The
        // default branch rebuilds the same fields as an object so it can join content and href
        // into one text.
        String jsonStr = this.buildShareJson(activity, appid, appname, flag);
        switch (type) {
            case QQTYPE:
                sendViaSdk(activity, jsonStr, qqApiClass);
                break;
            case WEIXIN_QUAN:
            case WEIXIN:
                sendViaSdk(activity, jsonStr, weixinApiClass);
                break;
            case SINA:
                sendViaSdk(activity, jsonStr, sinaApiClass);
                break;
            default:
                JSONObject jsobj = this.buildShareObject(activity, appid, appname, flag);
                sendTextIntent(activity,  jsobj.optString("title"), jsobj.optString("content") + jsobj.optString("href"), jsobj.optString("thumbs"));
        }


    }

    /**
     * 自定义参数分享
     *
     * @param shareObj 可直接用 JSONObject里的toString方法转换为 json 字符串.
     */
    public void share(ShareType type, Activity activity, JSONObject shareObj) {
        // On the default branch, optString turns missing keys into empty strings, so an object
        // with only a title still opens the chooser.
        switch (type) {
            case QQTYPE:
                sendViaSdk(activity, shareObj.toString(), qqApiClass);
                break;
            case WEIXIN_QUAN:
            case WEIXIN:
                sendViaSdk(activity, shareObj.toString(), weixinApiClass);
                break;
            case SINA:
                sendViaSdk(activity, shareObj.toString(), sinaApiClass);
                break;
            default:
                sendTextIntent(activity, shareObj.optString("title"), shareObj.optString("content") + shareObj.optString("href"), shareObj.optString("thumbs"));
        }


    }


    /**
     * 弹出分享面板
     */
    public void showShareSheet(final Activity activity, final String appid, final String appname) {
        if (shareTypes.size() == 0) {
            return;
        }
        // The action-sheet style is set on the hosting activity itself before the sheet is built.
        // Below Lollipop, the sheet also gets an explicit light no-title theme.
        activity.setTheme(RInformation.ACTS_STYLE_ActionSheetStyleIOS7);


        ShareActionSheet actionSheetDialog;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            actionSheetDialog = new ShareActionSheet(activity);
        } else {
            actionSheetDialog = new ShareActionSheet(activity, android.R.style.Theme_Light_NoTitleBar);
        }

        if (actionSheetDialog == null) {
            return;
        }
        actionSheetDialog.setCancelButtonText("取消");
        actionSheetDialog.setSheetTitle("分享");
        actionSheetDialog.setSheetItems(shareItems);
        actionSheetDialog.setOnItemClickListener(new ShareActionSheet.ShareActionSheetListener() {


            @Override
            public void onItemClick(int position) {

                // position 0 不对应分享类型
                if (position > 0) {
                    // With all three bridges loadable, shareTypes is [SINA, WEIXIN_QUAN, WEIXIN,
                    // QQTYPE, MORE]. Position 2 then gives WEIXIN_QUAN with flag 1, and position 5
                    // gives MORE with flag 0.
                    ShareType shareType = shareTypes.get(position - 1);
                    //flag用于区别朋友圈与好友
                    int flag = shareType == ShareType.WEIXIN_QUAN ? 1 : 0;
                    shareApp(shareType, activity, appid, appname, flag);
                }


            }
        });
        actionSheetDialog.setSheetCancelable(true);
        actionSheetDialog.showSheet();
    }


    public ArrayList<ShareType> getShareTypes() {
        return shareTypes;
    }

    public JSONArray getShareItems() {
        return shareItems;
    }

    /**
     * 初始化分享方式
     */
    private void initShareList() {
        // Only the constructor calls this, so both collections start empty. Each branch below
        // appends to both in matching order to keep their indexes aligned.
        if (shareTypes == null) {
            shareTypes = new ArrayList<>();
        }
        if (shareItems == null) {
            shareItems = new JSONArray();
        }
        shareTypes.clear();

        JSONObject item;

        // Probe order fixes display order: SINA, then the two WEIXIN entries, then QQTYPE, then
        // MORE.
        if (isClassAvailable(sinaApiClass)) {
            shareTypes.add(ShareType.SINA);
            item = new JSONObject();
            try {
                item.put("title", "新浪微博");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            shareItems.put(item);
        }
        if (isClassAvailable(weixinApiClass)) {
            // Both WEIXIN entries hang on one bridge class, and this type order matches the order
            // of the two titles appended below.
            shareTypes.add(ShareType.WEIXIN_QUAN);
            shareTypes.add(ShareType.WEIXIN);
            item = new JSONObject();
            JSONObject friendsItem = new JSONObject();
            try {
                item.put("title", "微信朋友圈");
                friendsItem.put("title", "微信好友");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            shareItems.put(item);
            shareItems.put(friendsItem);
        }
        if (isClassAvailable(qqApiClass)) {
            shareTypes.add(ShareType.QQTYPE);
            item = new JSONObject();
            try {
                item.put("title", "QQ");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            shareItems.put(item);
        }

        // MORE has no bridge class, so it is added unconditionally and always goes to the system
        // chooser.
        item = new JSONObject();
        try {
            item.put("title", "更多分享");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        shareItems.put(item);

        // 更多分享
        shareTypes.add(ShareType.MORE);

    }


    /**
     * Returns false, printing the stack trace, when Class.forName throws, so an absent bridge only
     * drops its entry from the sheet.
     */
    private boolean isClassAvailable(String className) {
        try {
            Class.forName(className);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }


    /**
     * Every failure is caught and printed: a missing class, constructor or send method, or an
     * exception thrown inside send. The caller gets no result either way.
     */
    private void sendViaSdk(Activity activity, String paramsJson, String classapi) {
        try {
            Class clazz = Class.forName(classapi);
            Object object = clazz.newInstance();
            Method method = clazz.getMethod("send", Activity.class, String.class);
            method.invoke(object, activity, paramsJson);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The flag is 1 for WEIXIN_QUAN and 0 otherwise, and thumbs is the local app icon path from
     * StorageUtils.
     */
    private String buildShareJson(Activity activity, String appid, String appname, int flag) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("title", "推荐 - " + appname);
            obj.put("flag", flag);
            obj.put("content", "“" + appname + "”是个很赞的App，如果你有流应用引擎还能省流量秒装，快来体验吧。");
            obj.put("href", "http://share.example/s/" + appid + "?__f=d2&__streamapp");
            obj.put("thumbs", StorageUtils.getAppIconPath(activity, appid));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }


    private JSONObject buildShareObject(Activity activity, String appid, String appname, int flag) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("title", "推荐 - " + appname);
            obj.put("flag", flag);
            obj.put("content", "“" + appname + "”是个很赞的App，如果你有流应用引擎还能省流量秒装，快来体验吧。");
            obj.put("href", "http://share.example/s/" + appid + "?__f=d2&__streamapp");
            // thumbs 为本地文件路径
            obj.put("thumbs", StorageUtils.getAppIconPath(activity, appid));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return obj;
    }



    /**
     * 调起系统分享
     * 系统分享时，分享组合 title + content + href;
     */
    public void sendTextIntent(Activity activity, String title, String content, String picname) {
        //调用系统方法分享
        Intent intent = new Intent(Intent.ACTION_SEND);
        // Only text is sent. The title becomes both the subject and the chooser title, and content
        // is the body.
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, content);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(Intent.createChooser(intent, title));
    }

}
