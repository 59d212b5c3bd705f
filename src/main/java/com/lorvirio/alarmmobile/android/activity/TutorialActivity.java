/*
 * Builds the pages of a tutorial pager from three parallel resource arrays of titles, subtitles
 * and images, indexed by the same position. getPageCount takes its count from the title array and
 * also bounds the populatePages loop. Each page is inflated, its text views are filled or hidden,
 * and the page is appended to mmPages in order. Page 0 uses its own layout with text only. Every
 * later page gets an image over a branding-colour background. That image is loaded once at once
 * and again, fitted to the view, after the first layout that gives the view a height.
 */
package com.lorvirio.alarmmobile.android.activity;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvirio.alarmmobile.android.util.StringUtils;
import com.lorvirio.alarmmobile.android.vivint.R;
import com.squareup.picasso.Picasso;

public class TutorialActivity extends BaseTutorialActivity
{
    @Override
    protected int getPageCount()
    {
        // Subtitle and image arrays are read with the same index, so each must have at least this
        // many entries or populatePages throws ArrayIndexOutOfBoundsException.
        return getResources().getStringArray(R.array.tutorial_title_resources).length;
    }

    /**
     * Turns an array resource of references into plain resource ids; an entry that is not a
     * resource reference becomes 0.
     */
    private int[] typedArrayToResourceIdArray(int resId)
    {
        TypedArray ar = getResources().obtainTypedArray(resId);
        int len = ar.length();
        int[] resIds = new int[len];
        for (int i = 0; i < len; ++i)
        {
            resIds[i] = ar.getResourceId(i, 0);
        }
        // The TypedArray must be recycled after reading and must not be used afterwards.
        ar.recycle();
        return resIds;
    }

    /**
     * Null or empty text sets the view to GONE rather than blank, so an absent subtitle takes no
     * layout space.
     */
    private void showHideText(final View view, int textViewResId, String text)
    {
        if (!StringUtils.isNullOrEmpty(text))
        {
            final TextView textView = (TextView)view.findViewById(textViewResId);
            textView.setText(text);
        }
        else
        {
            final TextView textView = (TextView)view.findViewById(textViewResId);
            textView.setVisibility(View.GONE);
        }
    }

    @Override
    protected TutorialPagerAdapter getPagerAdapter()
    {
        return new TutorialPagerAdapter()
        {
            @Override
            protected void populatePages()
            {
                final String[] titleStrings = getResources().getStringArray(R.array.tutorial_title_resources);
                final String[] subtitleStrings = getResources().getStringArray(R.array.tutorial_subtitle_resources);
                final int[] drawableResources = typedArrayToResourceIdArray(R.array.tutorial_image_resources);

                for (int i = 0; i < getPageCount(); i++)
                {
                    View page;
                    // Final copy of the loop index so the layout listener below loads the image of
                    // its own page.
                    final int position = i;
                    if (i == 0)
                    {
                        // attachToRoot is false: the page gets layout params from mTutorialContent
                        // but is not added to it here.
                        page = mmInflater.inflate(R.layout.tutorial_first_page_content, mTutorialContent, false);
                        showHideText(page, R.id.tutorial_page_title_text, titleStrings[i]);
                        showHideText(page, R.id.tutorial_page_subtitle_text, subtitleStrings[i]);
                    }
                    else
                    {
                        page = mmInflater.inflate(R.layout.tutorial_page_content, mTutorialContent, false);
                        showHideText(page, R.id.tutorial_page_title_text, titleStrings[i]);
                        showHideText(page, R.id.tutorial_page_subtitle_text, subtitleStrings[i]);
                        // Only the last page has its shadow view made transparent.
                        if (i == (getPageCount() - 1))
                        {
                            page.findViewById(R.id.tutorial_page_shadow).setBackgroundColor(Color.TRANSPARENT);
                        }
                        final ImageView contentImage = (ImageView)page.findViewById(R.id.tutorial_page_content_image);
                        // The branding colour fills the image view before the picture arrives and
                        // around it once it is centred inside.
                        contentImage.setBackgroundDrawable(new ColorDrawable(getApplicationInstance().getBrandingColor()));

                        // At this point the view has not been measured, so the image is loaded
                        // without fit().
                        Picasso.with(getBaseContext()).load(drawableResources[i]).into(contentImage);

                        // Reload the image scaled to the view once it has been laid out
                        contentImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
                        {
                            @Override
                            public void onGlobalLayout()
                            {
                                // A height of 0 means the view is not laid out yet, and fit()
                                // needs a measured target, so the listener waits for a later pass.
                                if (contentImage.getHeight() > 0)
                                {
                                    Picasso.with(getBaseContext()).load(drawableResources[position]).fit().centerInside().into(contentImage);

                                    // Removing the listener makes the fitted reload happen once;
                                    // left in place, every layout pass would start another load.
                                    contentImage.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                }
                            }
                        });
                    }
                    mmPages.add(page);
                }
            }
        };
    }
}
