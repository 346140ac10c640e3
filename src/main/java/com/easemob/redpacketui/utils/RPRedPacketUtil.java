/*
 * Keeps one shared instance that plays a short acknowledgement tone when a red packet is received.
 * It also declares the callback that an opening flow reports through: loading is shown and then
 * hidden, and the flow ends with either sender and amount or an error code and message.
 */
package com.easemob.redpacketui.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;

/**
 * 红包工具：拆开红包的提示音；拆红包过程的回调
 */
public class RPRedPacketUtil {
    private static RPRedPacketUtil instance;
    private ToneGenerator toneGenerator;

    /**
     * 拆红包的加载状态与结果
     */
    public interface RPOpenPacketCallback {
        void showLoading();

        void hideLoading();

        /**
         * @param senderId       发送者ID
         * @param senderNickname 发送者昵称
         * @param myAmount       领到的金额
         */
        void onSuccess(String senderId, String senderNickname, String myAmount);

        void onError(String code, String message);
    }

    public static synchronized RPRedPacketUtil getInstance() {
        if (instance == null) {
            instance = new RPRedPacketUtil();
        }
        return instance;
    }

    /**
     * 领到红包的提示音
     */
    public synchronized void playSound(Context context) {
        if (toneGenerator == null) {
            // Created on the first call and reused after that, at volume 80 of 100 on the
            // notification stream.
            toneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 80);
        }
        // Plays for 200 ms. The method is synchronized so two callers cannot both create a
        // generator.
        toneGenerator.startTone(ToneGenerator.TONE_PROP_ACK, 200);
    }
}
