/*
 * Hosts four pages (Meters, Tanks, Stocks, Movements) in a ViewPager with a matching TabLayout.
 * onCreateView only finds the two widgets. onActivityCreated then adds the tabs, builds the
 * adapter from the tab count and wires listeners both ways, so a swipe moves the tab indicator and
 * a tab tap moves the page. The tab order must stay in line with the positions handled in
 * ViewPagerAdapter.getItem.
 */
package com.evnelia.icrm.ui.business;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.evnelia.icrm.R;

public class StocksAndMovementsFragment extends Fragment {

    private static final String TAG = "StocksAndMovementsFragment";

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private int[] tabIcons = {
            R.drawable.ic_baseline_card_giftcard_24,
            R.drawable.ic_baseline_battery_std_24,
            R.drawable.ic_baseline_sync_alt_24,
            R.drawable.ic_baseline_speed_24

    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_stocks_movements, container, false);
        viewPager = view.findViewById(R.id.viewPager);
        tabLayout = view.findViewById(R.id.tabLayout);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The order here must match getItem: 0 Meters, 1 Tanks, 2 Stocks, 3 Movements.
        tabLayout.addTab(tabLayout.newTab().setText("Meters"));
        tabLayout.addTab(tabLayout.newTab().setText("Tanks"));
        tabLayout.addTab(tabLayout.newTab().setText("Stocks"));
        tabLayout.addTab(tabLayout.newTab().setText("Movements"));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        Log.d(TAG, "tabLayout.getTabCount()=" + tabLayout.getTabCount());

        // Uses the child fragment manager because the pages are nested in this fragment; the page
        // count is the four tabs just added.
        final ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager(), tabLayout.getTabCount());

        viewPager.setAdapter(adapter);

        // Swipes update the selected tab.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        // Taps on a tab move the pager to the same position, closing the loop with the page
        // listener above.
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

    }


    /**
     * Builds a new page fragment for each position; FragmentPagerAdapter calls getItem only when
     * it holds no fragment for that position yet.
     */
    private class ViewPagerAdapter extends FragmentPagerAdapter {
        int mNumOfTabs;

        public ViewPagerAdapter(FragmentManager fm, int NoofTabs) {
            super(fm);
            this.mNumOfTabs = NoofTabs;
        }

        @Override
        public Fragment getItem(int position) {
            Log.d(TAG, "Fragment.Position=" + position);
            switch (position) {
                case 0:
                    MeterReadingFragment tab1 = new MeterReadingFragment();
                    return tab1;
                case 1:
                    TankReadingFragment tab2 = new TankReadingFragment();
                    return tab2;
                case 2:
                    StockFragment tab3 = new StockFragment();
                    return tab3;
                case 3:
                    MovementFragment tab4 = new MovementFragment();
                    return tab4;
                default:
                    // Not reached while the count is the four tabs, since positions run 0 to 3.
                    return null;
            }
        }

        @Override
        public int getCount() {
            // Fixed at construction, so tabs added later would not get pages.
            return mNumOfTabs;
        }
    }
}
