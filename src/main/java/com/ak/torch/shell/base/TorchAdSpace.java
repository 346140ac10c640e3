/*
 * Holds one ad-space request (its id, the wanted count and the allowed sizes) and renders it as a
 * JSON object through toJson; the setters return the instance so calls can be chained.
 */
package com.ak.torch.shell.base;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告位信息类
 */
public class TorchAdSpace {
    private String adSpaceId = "";
    private int adNum = -1;
    private JSONArray sizes;

    /**
     * 广告位信息构造函数
     *
     * @param adSpaceId 广告位 id
     */
    public TorchAdSpace(String adSpaceId) {
        this.adSpaceId = adSpaceId;
    }

    /**
     * 设置返回广告个数
     * 不设置返回个数默认为 -1
     * @param adNum 本次返回个数
     * @return 此对象本身，方便链式调用
     */
    public TorchAdSpace setAdNum(int adNum) {
        this.adNum = adNum;
        return this;
    }

    /**
     * 添加广告位支持的尺寸
     * @param width 宽
     * @param height 高
     */
    public TorchAdSpace addAdSize(int width, int height) {
        // The array is created with the first size, so a space with no sizes keeps sizes null and
        // the put in toJson then leaves the sizes key out.
        if (sizes == null) {
            sizes = new JSONArray();
        }
        JSONObject temp = new JSONObject();
        try {
            // Each call appends one entry and keeps duplicates; e.g. addAdSize(640, 100) adds
            // {"w":640,"h":100}.
            temp.put("w", width);
            temp.put("h", height);
            sizes.put(temp);
        } catch (JSONException ignored) {
        }
        return this;
    }

    /**
     * 生成该广告位的json数据
     */
    public final JSONObject toJson() {
        final JSONObject result = new JSONObject();
        try {
            result.put("adspaceid", adSpaceId);
            result.put("adnum", adNum);
            result.put("sizes", sizes);
        } catch (JSONException ignored) {
        }
        return result;
    }
}
