// Stand-in for the red packet UI's repackaged copy of the support library's LinearLayoutManager:
// the served android.support.v7.widget.LinearLayoutManager under the repackaged name.
package com.easemob.redpacketui.recyclerview.widget;

import android.content.Context;

public class LinearLayoutManager extends android.support.v7.widget.LinearLayoutManager {

    public LinearLayoutManager(Context context) {
        super(context);
    }
}
