/*
 * An activity that inherits WeChat payment callback handling from its DCloud base class.
 */
package com.f321.shop.wxapi;

import io.dcloud.feature.payment.weixin.AbsWXPayCallbackActivity;

public class WXPayEntryActivity extends AbsWXPayCallbackActivity {
}
