/*
 * Hosts the record list fragment for the current user and shows the page title once updateView is
 * called after records load; "switch_record" picks which title is used.
 */
package com.easemob.redpacketui.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.easemob.redpacketui.R;
import com.easemob.redpacketui.ui.exclusive.RecordFragment;

/**
 * 红包记录页，显示 RecordFragment；extras "user_name"、"user_avatar" 为当前用户，
 * "switch_record" 为 true 时由红包详情页转来，标题为收到的红包
 */
public class RPRecordActivity extends FragmentActivity {
    private boolean switchRecord;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rp_activity_record);
        switchRecord = getIntent().getBooleanExtra("switch_record", false);
        findViewById(R.id.left_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // After recreation the fragment manager restores its own fragment, so a fragment is added
        // only on first creation; adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.record_fragment_container,
                    RecordFragment.newInstance(getIntent().getStringExtra("user_name"), getIntent().getStringExtra("user_avatar")))
                    .commit();
        }
    }

    /**
     * 记录已加载：显示标题
     */
    public void updateView() {
        // The title stays hidden until this runs, and "switch_record" picks the received-money
        // text over the general one.
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(switchRecord ? R.string.money_received : R.string.my_money);
        title.setVisibility(View.VISIBLE);
    }
}
