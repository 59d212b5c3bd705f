/*
 * Swipeable tour whose pages are TourPageFragment instances served by a FragmentStatePagerAdapter,
 * with a row of indicator dots that follows the selected page. The page count is the length of the
 * tour_title_resources string array, plus one when mShowLastPage is set. mCurrentPage links the
 * page listener, the dots and the saved state, so a recreated activity reopens on the same page.
 */
package com.lorvirio.alarmmobile.android.activity;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorvirio.alarmmobile.android.fragment.TourPageFragment;
import com.lorvirio.alarmmobile.android.vivint.R;

public class TourActivity extends BaseActivity
{
    /**
     * Key read from the launching intent; the same key also carries the flag in each page
     * fragment's arguments.
     */
    public static String EXTRA_SHOW_LAST_PAGE = "SHOW_LAST_PAGE";

    private ImageView[] mPageIndicators;
    private int mCurrentPage;
    private boolean mShowLastPage;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.tour_activity);

        final ViewPager tourContent = (ViewPager) findViewById(R.id.tour_pager);
        final LinearLayout pageIndicatorLayout = (LinearLayout) findViewById(R.id.tour_page_indicator_layout);
        TourPagerAdapter adapter = new TourPagerAdapter(getSupportFragmentManager());

        if (this.getApplicationInstance().hasCustomBrandingColor())
        {
            int brandingColor = this.getApplicationInstance().getBrandingColor();
            // Here the branding color goes on the indicator row rather than on a bottom bar.
            pageIndicatorLayout.setBackgroundDrawable(new ColorDrawable(brandingColor));
        }

        // The last page is currently always hidden, regardless of the intent extra.
        mShowLastPage = getIntent().getBooleanExtra(EXTRA_SHOW_LAST_PAGE, true);
        mShowLastPage = false;

        if (savedInstanceState != null)
        {
            mCurrentPage = savedInstanceState.getInt("CURRENT_PAGE");
        }
        else
        {
            mCurrentPage = 0;
        }

        tourContent.setAdapter(adapter);
        tourContent.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageSelected(int position)
            {
                // The previous dot is unmarked before the new position is recorded, keeping
                // exactly one dot selected.
                mPageIndicators[mCurrentPage].setImageResource(R.drawable.page_circle_tutorial_not_selected);
                mPageIndicators[position].setImageResource(R.drawable.page_circle_tutorial_selected);

                mCurrentPage = position;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {
            }
        });

        mPageIndicators = new ImageView[this.getPageCount()];
        // Fixed 8 dp padding scaled by density, for example 24 pixels at density 3.0.
        int padding = Math.round(8.0F * getResources().getDisplayMetrics().density);
        for (int i = 0; i < mPageIndicators.length; i++)
        {
            ImageView img = new ImageView(this);

            img.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            img.setPadding(padding, padding, padding, padding);
            img.setImageResource(i == mCurrentPage ? R.drawable.page_circle_tutorial_selected : R.drawable.page_circle_tutorial_not_selected);
            pageIndicatorLayout.addView(img);
            mPageIndicators[i] = img;
        }

        // Applied after the dots exist, because a move to a restored page reaches onPageSelected,
        // which indexes mPageIndicators.
        tourContent.setCurrentItem(mCurrentPage);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        outState.putInt("CURRENT_PAGE", mCurrentPage);
        super.onSaveInstanceState(outState);
    }

    private int getPageCount()
    {
        // With a 5-entry array this gives 5 while mShowLastPage is false, and 6 when it is true.
        int basePageCount = getResources().getStringArray(R.array.tour_title_resources).length;
        if (mShowLastPage)
        {
            basePageCount++;
        }

        return basePageCount;
    }

    private class TourPagerAdapter extends FragmentStatePagerAdapter
    {
        public TourPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public int getCount()
        {
            return TourActivity.this.getPageCount();
        }

        @Override
        public Fragment getItem(int position)
        {
            // A new fragment is built on every request. The state adapter may drop off-screen
            // fragments and call this again later, so all page data travels in the arguments
            // bundle.
            TourPageFragment fragment = new TourPageFragment();
            Bundle args = new Bundle();

            args.putInt("PAGE_POSITION", position);
            // The page index and this flag are the only inputs each page receives from the
            // adapter.
            args.putBoolean(EXTRA_SHOW_LAST_PAGE, mShowLastPage);

            fragment.setArguments(args);

            return fragment;
        }
    }
}
