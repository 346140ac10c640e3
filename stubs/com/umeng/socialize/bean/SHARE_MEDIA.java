// Stand-in for Umeng's share SDK, which no registry serves. A share service, not rebuilt: only the
// members that this project calls.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE
}
