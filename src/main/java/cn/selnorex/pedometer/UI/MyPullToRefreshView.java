package cn.selnorex.pedometer.UI;

import android.content.Context;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

/**
 * Pull-to-refresh ScrollView of the sports dashboard (R.id.pull_refresh_scrollview).
 */
public class MyPullToRefreshView extends PullToRefreshScrollView {

    public MyPullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
