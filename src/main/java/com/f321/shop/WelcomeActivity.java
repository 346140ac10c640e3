/*
 * Shows a swipeable set of welcome pages and then leads into MainActivity. The pages come from the
 * URL list that StartActivity caches in sp, or from three bundled drawables when that list is
 * empty. Each page gets a dot in the bottom bar; refreshIV widens the dot of the selected page and
 * shows the go button only on the last page.
 */
package com.f321.shop;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.f321.shop.App.BaseActivity;
import com.f321.shop.App.Contants;
import com.f321.shop.App.PagerContentAdapter;
import com.f321.shop.fragment.ImgFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class WelcomeActivity extends BaseActivity {
    /**
     * onCreate fills only one of the two lists; reslist entries serve only as a count, because the
     * pages pick their drawables by index.
     */
    ArrayList<String> list,reslist;
    String http_welcomeImage = "";
    LinearLayout  bottom;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        list =new ArrayList<>();
        reslist = new ArrayList<>();
        String sp_welcomeImageZ_list = sp.getString(Contants.sp_welcomeImageZ_list,"");
        if(sp_welcomeImageZ_list.length()>0){
            try {
                JSONArray arr = new JSONArray(sp_welcomeImageZ_list);
                for(int i=0;i<arr.length();i++){
                    String url = (String)arr.get(i);
                    list.add(url);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else{
            for(int i=0;i<3;i++) reslist.add("welcome"+(i+1)+".png");
        }

        findViewById(R.id.go).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the list makes StartActivity's isgowelcome return false on later
                // launches until a new system.data version writes it again.
                sp.addOrModify(Contants.sp_welcomeImageZ_list,"");
                Intent in = new Intent();
                in.setClass(WelcomeActivity.this,MainActivity.class);
                // REORDER_TO_FRONT brings an existing MainActivity in the task forward instead of
                // adding another copy.
                in.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(in);
                finish();



            }
        });
        initVP();
    }

    @Override
    public void getHttoResult(String tag, HashMap<String, Object> s) {

    }

    public void initVP(){
        bottom = (LinearLayout) findViewById(R.id.bottom);
        ViewPager mViewPager = (ViewPager) findViewById(R.id.vp);
        List<Fragment> listView = new ArrayList<>();
        for(int i=0;i<list.size();i++){
            ImgFragment fragment = new ImgFragment();
            fragment.setImgSource(ImgFragment.IMGSOURCE_URL);
            fragment.url = list.get(i);
            listView.add(fragment);

            ImageView iv = new ImageView(this);
            // Added without params, the dot gets LinearLayout.LayoutParams by default, which
            // refreshIV casts and resizes.
            bottom.addView(iv);
        }
        for(int i=0;i<reslist.size();i++){
            ImgFragment fragment = new ImgFragment();
            fragment.setImgSource(ImgFragment.IMGSOURCE_RES);
            // Indexes 0, 1 and 2 select welcome1, welcome2 and welcome3, matching the three names
            // added in onCreate.
            if(i==0){
                fragment.rid = R.drawable.welcome1;
            } else if(i==1){
                fragment.rid = R.drawable.welcome2;
            } else if(i==2){
                fragment.rid = R.drawable.welcome3;
            }
            listView.add(fragment);

            ImageView iv = new ImageView(this);
            bottom.addView(iv);
        }
        // This runs after the dots exist and before paging starts, so the first dot is highlighted
        // from the start.
        refreshIV(0);

        PagerContentAdapter adapterP = new PagerContentAdapter(getSupportFragmentManager(),listView);
        mViewPager.setOffscreenPageLimit(list.size());
        mViewPager.setAdapter(adapterP);



        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                refreshIV(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    public void refreshIV(int index){
        TextView tv = (TextView) findViewById(R.id.go);
        // 最后一页才显示进入按钮
        if(reslist!=null&&index==(list.size()+reslist.size()-1)){
            tv.setVisibility(View.VISIBLE);
        }else{
            tv.setVisibility(View.GONE);
        }
        for(int i=0;i<bottom.getChildCount();i++){
            ImageView iv = (ImageView) bottom.getChildAt(i);
            // The selected dot becomes 100 by 30 pixels and the others 30 by 30, each with a left
            // margin of 30, so the bar marks the current page by width.
            if(index==i){
                LinearLayout.LayoutParams lpa = (LinearLayout.LayoutParams) iv.getLayoutParams();
                lpa.width = 100;
                lpa.height = 30;
                lpa.setMargins(30, 0, 0, 0);
                iv.setLayoutParams(lpa);
                iv.setBackgroundResource(R.drawable.start_point_select_bg);
            }else{
                LinearLayout.LayoutParams lpa = (LinearLayout.LayoutParams) iv.getLayoutParams();
                lpa.width = 30;
                lpa.height = 30;
                lpa.setMargins(30, 0, 0, 0);
                iv.setLayoutParams(lpa);
                iv.setBackgroundResource(R.drawable.start_point_bg);
            }
        }
    }
}
