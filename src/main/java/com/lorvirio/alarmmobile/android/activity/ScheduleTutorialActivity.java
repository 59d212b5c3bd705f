/*
 * Four-page schedule tutorial on top of BaseTutorialActivity, each page pairing a description
 * string with an image in the shared tutorial page layout.
 */
package com.lorvirio.alarmmobile.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvirio.alarmmobile.android.vivint.R;

public class ScheduleTutorialActivity extends BaseTutorialActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The tutorial is flagged as completed as soon as it is opened, whether or not the user
        // reaches the last page.
        this.getApplicationInstance().getSessionInfoAdapter().setScheduleTutorialCompleted(true);
    }

    @Override
    protected int getPageCount()
    {
        // Must equal the length of both resource arrays in populatePages, which index them by page
        // number.
        return 4;
    }

    @Override
    protected BaseTutorialActivity.TutorialPagerAdapter getPagerAdapter()
    {
        return new TutorialPagerAdapter()
        {
            @Override
            protected void populatePages()
            {
                int[] titleResources = {R.string.schedule_tutorial_description_1, R.string.schedule_tutorial_description_2,
                                        R.string.schedule_tutorial_description_3, R.string.schedule_tutorial_description_4};

                int[] drawableResources = {R.drawable.schedule_tutorial_1, R.drawable.schedule_tutorial_2,
                                           R.drawable.schedule_tutorial_3, R.drawable.schedule_tutorial_4};

                for(int i = 0; i < getPageCount(); i++)
                {
                    // Inflated with the pager as parent but not attached. The pager adds the view
                    // itself in instantiateItem.
                    View page = mmInflater.inflate(R.layout.schedule_tutorial_page_content, mTutorialContent, false);

                    TextView infoText = (TextView) page.findViewById(R.id.tutorial_image_description);
                    infoText.setText(titleResources[i]);

                    ImageView contentImage = (ImageView) page.findViewById(R.id.tutorial_page_content_image);
                    contentImage.setImageResource(drawableResources[i]);

                    mmPages.add(page);
                }
            }
        };
    }
}
