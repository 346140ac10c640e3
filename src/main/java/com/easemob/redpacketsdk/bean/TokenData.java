/*
 * Inputs for a token request; RequestUtils.buildRpTokenParams copies each field into a JSON body
 * under the same name.
 */
package com.easemob.redpacketsdk.bean;

/**
 * 请求Token的参数；authMethod 为 "AUTH_METHOD_EASEMOB" 或 "AUTH_METHOD_YTX"
 */
public class TokenData {
    public String authMethod;
    public String appId;
    public String userName;
    public String imToken;
    public String timestamp;
}
