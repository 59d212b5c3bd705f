/*
 * Paged tutorial screen. Subclasses supply the page count and a TutorialPagerAdapter whose
 * populatePages inflates every page up front. This class wires them into a ViewPager with a row of
 * indicator dots, a Next/Done button and a Skip button. mCurrentPage is the shared state: the page
 * listener, both buttons, the back key and the saved state all read or write it. Skip, or Done on
 * the last page, finishes the activity, while back only moves one page left.
 */
package com.lorvirio.alarmmobile.android.activity;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvirio.alarmmobile.android.AlarmMobile;
import com.lorvirio.alarmmobile.android.vivint.R;

import java.util.ArrayList;

public abstract class BaseTutorialActivity extends FragmentActivity
{
    protected ViewPager mTutorialContent;
    private TextView mNextButton;
    private ImageView[] mPageIndicators;
    /**
     * Index of the selected page, from 0 to getPageCount() - 1. It is also the dot currently
     * marked as selected.
     */
    private int mCurrentPage;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.tutorial_activity);

        mTutorialContent = (ViewPager) findViewById(R.id.tutorial_pager);
        mNextButton = (TextView) findViewById(R.id.tutorial_next_button);
        final TextView mSkipButton = (TextView) findViewById(R.id.tutorial_skip_button);
        final LinearLayout mPageIndicatorLayout = (LinearLayout) findViewById(R.id.tutorial_page_indicator_layout);

        if (this.getApplicationInstance().hasCustomBrandingColor())
        {
            int brandingColor = ((AlarmMobile) getApplicationContext()).getBrandingColor();
            // Only the bottom bar takes the branding color; without a custom color the layout's
            // own background stays.
            findViewById(R.id.tutorial_bottom_bar_layout).setBackgroundDrawable(new ColorDrawable(brandingColor));
        }

        if (savedInstanceState != null)
        {
            // The restored index drives both the selected dot and the final setCurrentItem, so a
            // tutorial left on page 2 reopens on page 2.
            mCurrentPage = savedInstanceState.getInt("CURRENT_PAGE");
        }
        else
        {
            mCurrentPage = 0;
        }

        // Keep all pages of the pager in memory.
        mTutorialContent.setOffscreenPageLimit(this.getPageCount() - 1);
        // getPagerAdapter runs populatePages at once, and that inflates pages against
        // mTutorialContent. The pager must therefore be looked up before this call.
        mTutorialContent.setAdapter(this.getPagerAdapter());
        mTutorialContent.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageSelected(int position)
            {
                // The old index is cleared before mCurrentPage moves, so exactly one dot is marked
                // selected at a time.
                mPageIndicators[mCurrentPage].setImageResource(R.drawable.page_circle_tutorial_not_selected);
                mPageIndicators[position].setImageResource(R.drawable.page_circle_tutorial_selected);

                mCurrentPage = position;

                // With 4 pages, positions 0 to 2 show Next and position 3 shows Done.
                if (mCurrentPage < BaseTutorialActivity.this.getPageCount() - 1)
                {
                    mNextButton.setText(R.string.tutorial_next);
                }
                else
                {
                    mNextButton.setText(R.string.tutorial_done);
                }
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

        mSkipButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                BaseTutorialActivity.this.finish();
            }
        });

        mNextButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (mCurrentPage < BaseTutorialActivity.this.getPageCount() - 1)
                {
                    mTutorialContent.setCurrentItem(mCurrentPage + 1);
                }
                else
                {
                    BaseTutorialActivity.this.finish();
                }
            }
        });

        mPageIndicators = new ImageView[this.getPageCount()];
        // getCirclePaddingPx is scaled by screen density, so the default 8 becomes 16 pixels at
        // density 2.0. The same padding goes on all four sides of each dot.
        int padding = Math.round(this.getCirclePaddingPx() * getResources().getDisplayMetrics().density);
        for (int i = 0; i < this.getPageCount(); i++)
        {
            ImageView img = new ImageView(this);

            img.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            img.setPadding(padding, padding, padding, padding);
            img.setImageResource(i == mCurrentPage ? R.drawable.page_circle_tutorial_selected : R.drawable.page_circle_tutorial_not_selected);
            mPageIndicatorLayout.addView(img);
            mPageIndicators[i] = img;
        }

        // This runs only after the dots exist, because a jump to a restored page reaches
        // onPageSelected, which indexes mPageIndicators.
        mTutorialContent.setCurrentItem(mCurrentPage);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        outState.putInt("CURRENT_PAGE", mCurrentPage);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed()
    {
        // On the first page back does nothing, so the activity is left only through Skip or Done.
        if (mCurrentPage > 0)
        {
            mTutorialContent.setCurrentItem(mCurrentPage - 1);
        }
    }

    protected abstract TutorialPagerAdapter getPagerAdapter();

    protected abstract int getPageCount();

    protected int getCirclePaddingPx()
    {
        return 8;
    }

    protected AlarmMobile getApplicationInstance()
    {
        return (AlarmMobile) this.getApplication();
    }

    protected abstract class TutorialPagerAdapter extends PagerAdapter
    {
        protected LayoutInflater mmInflater;
        /**
         * Holds every page view, built once by populatePages. Position n maps to index n, so the
         * list must hold getPageCount() views or instantiateItem will index past its end.
         */
        protected ArrayList<View> mmPages;

        public TutorialPagerAdapter()
        {
            mmInflater = LayoutInflater.from(BaseTutorialActivity.this);
            mmPages = new ArrayList<View>();

            // Called from the constructor, before any field of a subclass is initialised.
            // populatePages may therefore rely only on locals, mmInflater, mmPages and members of
            // the outer activity.
            populatePages();
        }

        @Override
        public int getCount()
        {
            return BaseTutorialActivity.this.getPageCount();
        }

        @Override
        public boolean isViewFromObject(View view, Object obj)
        {
            // instantiateItem returns the page view itself as the key, so an identity comparison
            // is enough.
            return view == obj;
        }

        @Override
        public Object instantiateItem(ViewGroup collection, int position)
        {
            View v = mmPages.get(position);
            // Views come from mmPages and are never re-inflated. destroyItem only detaches them,
            // so the same view can be added back later.
            collection.addView(v, 0);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup collection, int position, Object view)
        {
            collection.removeView((View) view);
        }

        protected abstract void populatePages();
    }
}
