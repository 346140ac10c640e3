/*
 * An activity that takes all its behavior from the Umeng WeChat callback activity.
 */
package com.f321.shop.wxapi;

import com.umeng.weixin.callback.WXCallbackActivity;

public class WXEntryActivity extends  WXCallbackActivity{

}
