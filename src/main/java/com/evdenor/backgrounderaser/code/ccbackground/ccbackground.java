/*
 * Shows the background categories as pages of a ViewPager. The adapter takes both its page count
 * and its page titles from CCTITLES, and it maps each position to a new fragment of that category.
 * onCreate publishes the running chooser in the static activity field before it builds the pager,
 * so the fragments the adapter creates can reach this screen.
 */
package com.evdenor.backgrounderaser.code.ccbackground;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.evdenor.backgrounderaser.R;
import com.evdenor.backgrounderaser.code.ccbackground.fragment.Beach;
import com.evdenor.backgrounderaser.code.ccbackground.fragment.FamousPlaces;
import com.evdenor.backgrounderaser.code.ccbackground.fragment.Garden;
import com.evdenor.backgrounderaser.code.ccbackground.fragment.HillStation;
import com.evdenor.backgrounderaser.code.ccbackground.fragment.Love;
import com.evdenor.backgrounderaser.code.ccbackground.fragment.MissU;
import com.evdenor.backgrounderaser.code.ccbackground.fragment.Rainy;
import com.evdenor.backgrounderaser.code.ccbackground.fragment.SevenWonders;
import com.evdenor.backgrounderaser.code.ccbackground.fragment.SnowFall;
import com.evdenor.backgrounderaser.code.ccbackground.fragment.Sunset;

/**
 * Background chooser: one page a category. A tapped background goes back in
 * ccCommanUtil.background, and the fragment closes this screen through activity.
 */
public class ccbackground extends FragmentActivity {
    /**
     * Assigned in each onCreate, so it refers to the most recently created chooser.
     */
    public static Activity activity;

    /**
     * These are in page order. Index i must name the fragment that getItem returns for i, and the
     * array length is the page count. Adding a category therefore needs both a title here and a
     * case in getItem.
     */
    private static final String[] CCTITLES = {"Beach", "Famous Places", "Garden", "Hill Station",
            "Love", "Miss U", "Rainy", "7 Wonders", "Snow Fall", "Sunset"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is set before setAdapter, so the first fragments the pager creates already find it.
        activity = this;
        setContentView(R.layout.ccbackground);
        ViewPager ccpager = (ViewPager) findViewById(R.id.pager);
        // FragmentPagerAdapter keeps the fragments it has created in this manager and asks getItem
        // only for pages it does not hold yet.
        ccpager.setAdapter(new ccPagerAdapter(getSupportFragmentManager()));
    }

    private static class ccPagerAdapter extends FragmentPagerAdapter {
        ccPagerAdapter(FragmentManager ccfm) {
            super(ccfm);
        }

        @Override
        public Fragment getItem(int position) {
            // For example, position 7 gives SevenWonders, which is titled "7 Wonders". Position 9,
            // and any other value not listed, falls to default and gives Sunset.
            switch (position) {
                case 0:
                    return new Beach();
                case 1:
                    return new FamousPlaces();
                case 2:
                    return new Garden();
                case 3:
                    return new HillStation();
                case 4:
                    return new Love();
                case 5:
                    return new MissU();
                case 6:
                    return new Rainy();
                case 7:
                    return new SevenWonders();
                case 8:
                    return new SnowFall();
                default:
                    return new Sunset();
            }
        }

        @Override
        public int getCount() {
            // There are 10 titles, so the pager asks for positions 0 to 9.
            return CCTITLES.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // A position outside 0 to 9 would throw ArrayIndexOutOfBoundsException. The pager asks
            // only below getCount.
            return CCTITLES[position];
        }
    }
}
