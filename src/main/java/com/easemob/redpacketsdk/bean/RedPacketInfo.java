/*
 * Carries red-packet data between the network helpers, the models and the UI, and travels between
 * components as a Parcelable. Parceling goes through ParcelFields, so every public instance field
 * declared here is written and read without matching code to update. toString prints only an
 * identifying subset of the fields.
 */
package com.easemob.redpacketsdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 红包信息：红包、记录行、记录头与详情行共用。
 * itemType 0 头部、1 条目、2 加载中、3 详情尾；status 0 未领、1 已领完或已拆、-1 过期；
 * chatType 1 单聊、2 群聊；messageDirect "SEND" 或 "RECEIVE"。
 */
public class RedPacketInfo implements Parcelable {
    public String redPacketId;
    public String redPacketType;
    public String redPacketGreeting;
    public String redPacketAmount;
    public String totalMoney;
    public int totalCount;
    /**
     * RPDetailActivity uses the head's takenCount as the total number of receiver rows to page
     * through.
     */
    public int takenCount;
    public String takenMoney;
    /**
     * In a single-chat detail RPDetailActivity falls back to redPacketAmount when this is empty.
     */
    public String myAmount;
    public int bestCount;
    public boolean isBest;
    /**
     * RPDetailActivity also creates bare instances with itemType 2 and 3 to serve as the loading
     * and end footers.
     */
    public int itemType;
    public int status;
    public String date;
    public String timeLength;
    public String moneyMessage;
    public String fromUserId;
    public String fromNickName;
    public String fromAvatarUrl;
    public String toUserId;
    public String toNickName;
    public String toAvatarUrl;
    public String toGroupId;
    public int groupMemberCount;
    /**
     * RPDetailActivity overwrites this on the head with its "message_direct" extra.
     */
    public String messageDirect;
    public int chatType;
    public int recordHeadStatus;
    public String bannerURL1st;
    public String bannerURL2nd;
    public String bannerURL3rd;
    public String landingPage;
    public String logoURL;
    public String ownerName;
    public String adBgColor;
    public String shareMsg;
    public String shareUrl;
    public String campaignCode;

    /**
     * CREATOR calls this constructor before ParcelFields fills in the fields.
     */
    public RedPacketInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelFields.write(this, dest);
    }

    public static final Creator<RedPacketInfo> CREATOR = new Creator<RedPacketInfo>() {
        @Override
        public RedPacketInfo createFromParcel(Parcel source) {
            return ParcelFields.read(new RedPacketInfo(), source);
        }

        @Override
        public RedPacketInfo[] newArray(int size) {
            return new RedPacketInfo[size];
        }
    };

    @Override
    public String toString() {
        return "RedPacketInfo{id=" + redPacketId + ", type=" + redPacketType + ", amount=" + redPacketAmount
                + ", count=" + totalCount + ", from=" + fromUserId + ", to=" + toUserId + ", group=" + toGroupId + "}";
    }
}
