package com.tencent.tmgp.ztxy;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

/** What the screen tests share beyond TestSupport: the member API's path and the tabbed lists. */
final class ScreenSupport {
    static final String AZ = "/?ct=azmember&ac=";

    private ScreenSupport() {
    }

    /** The list of a ViewPager's page (a MyListFragment), after turning to it as a tab tap does. */
    static RecyclerView page(FragmentActivity activity, int position) {
        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(position);
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":"
                + position).getView().findViewById(R.id.recyclerview);
    }
}
