/*
 * Shows a single image, either from the resource id rid or from url loaded through xUtils, chosen
 * by imgSource. The view is inflated once and reused. BaseFragment calls initData to load the
 * image once the view exists and the fragment is visible, so rid, url and imgSource must be set
 * before that.
 */
package com.f321.shop.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.f321.shop.R;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class ImgFragment extends BaseFragment {
    public View v;
    /**
     * Shadows the base class context and is filled from the inflater.
     */
    Context context;

    SwipeRefreshLayout layout_refresh;
    /**
     * 当前页
     */
    int page = 1;
    /**
     * 每页显示几条
     */
    int count = 50;

    ImageView img;

    public String url = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        context = inflater.getContext();

        // Keeping v means repeated onCreateView calls return the same view without inflating
        // again.
        if (v == null) {
            v = inflater.inflate(R.layout.adview_img_fragment, null);
            init(v);
        }

        // The super call triggers a deferred initData; its null return is discarded.
        super.onCreateView(inflater, container, savedInstanceState);

        return v;
    }

    public int rid;
    private int imgSource = IMGSOURCE_RES;

    public static int IMGSOURCE_URL = 1;
    public static int IMGSOURCE_RES = 2;

    public int getImgSource() {
        return imgSource;
    }

    /**
     * 设置图片来源，默认为2 ,
     * 1为图片路径，2为资源id
     *
     * @param imgsource
     */
    public void setImgSource(int imgsource) {
        this.imgSource = imgsource;
    }

    protected void initData() {

        // The image is memory-cached and animated GIFs are not ignored.
        ImageOptions op = new ImageOptions.Builder().setUseMemCache(true).setIgnoreGif(false).build();
        // Any imgSource other than the two constants leaves the image empty.
        if (IMGSOURCE_RES == imgSource) {
            img.setImageResource(rid);
            img.setScaleType(ImageView.ScaleType.FIT_XY);
        } else if (IMGSOURCE_URL == imgSource)
            x.image().bind(img, url, op);
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    public void init(View v) {

        img=(ImageView) v.findViewById(R.id.img);

    }

    @Override
    protected void UserVisibleHint() {

    }

    @Override
    public void closeDialog() {

    }

}
