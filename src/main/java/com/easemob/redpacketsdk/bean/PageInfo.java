/*
 * Paging window for a list result; RPDetailActivity adds offset and length to get the next page's
 * offset.
 */
package com.easemob.redpacketsdk.bean;

/**
 * 分页信息
 */
public class PageInfo {
    public int offset;
    public int length;
    public int total;
}
