package com.lorvirio.alarmmobile.android.fragment;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvirio.alarmmobile.android.AlarmMobile;
import com.lorvirio.alarmmobile.android.AlarmMobileSettings;
import com.lorvirio.alarmmobile.android.activity.AlarmWebViewActivity;
import com.lorvirio.alarmmobile.android.activity.TourActivity;
import com.lorvirio.alarmmobile.android.vivint.R;

/**
 * One page of the tour pager. Its position selects the title, subtitle and image from parallel
 * resource arrays, and one extra position past them shows the ending page.
 */
public class TourPageFragment extends Fragment
{

	private TourActivity mTour;
	private int mPosition;
	private boolean mShowLastPage;

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Both arguments must be set by whoever creates the page; getArguments() is dereferenced
		// without a null check.
		mPosition = getArguments().getInt("PAGE_POSITION");
		mShowLastPage = getArguments().getBoolean("SHOW_LAST_PAGE");
		mTour = (TourActivity) getActivity();
	}

	/**
	 * Converts a TypedArray with resource IDs of values to an array of resource Ids.
	 * 
	 * @param resourceId the resource ID of the TypedArray to convert.
	 * 
	 * @return the resource IDs of the values in the TypedArray.
	 */
	@SuppressWarnings("static-method")
	private int[] typedArrayToResourceIdArray(final int resourceId)
	{
		final TypedArray ar = getResources().obtainTypedArray(resourceId);
		final int len = ar.length();
		// Entries with no resource id come back as 0.
		int[] resIds = new int[len];
		for (int i=0; i < len; ++i)
			resIds[i] = ar.getResourceId(i, 0);
		// TypedArrays are pooled, so they must be recycled once the ids are copied out.
		ar.recycle();
		return resIds;
	}

	@Override
	public View onCreateView(
			LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState)
	{
		final String[] titleResources = getResources().getStringArray(R.array.tour_title_resources);
		final String[] subtitleResources = getResources().getStringArray(R.array.tour_subtitle_resources);
		final int[] drawableResources = typedArrayToResourceIdArray(R.array.tour_image_resources);

		// If we should show the last page and the adapter's current position is at the last page
		// (the index is equal to the length of the title array).
		View page;
		// The ending page sits at index titleResources.length, one past the last regular page. For
		// a position of that value with mShowLastPage false, the else branch would index past the
		// end of the arrays.
		if (mPosition == titleResources.length && mShowLastPage)
		{
			// Inflate the end layout.
			page = inflater.inflate(R.layout.tour_ending_content, container, false);
			page.findViewById(R.id.tour_find_a_dealer).setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{	
					// Record the current event as an action.
					mTour.trackAction("CLS application started");
					
					// Create an intent to view the web view activity with the
					// url set to the one in the settings.
					Intent intent = new Intent(mTour, AlarmWebViewActivity.class);
					intent.setData(Uri.parse(AlarmMobileSettings.clsUrl));
					
					startActivity(intent);
				}
			});
			final Button back = (Button) page.findViewById(R.id.tour_back_to_login);
			if (((AlarmMobile)this.getActivity().getApplicationContext()).hasCustomBrandingColor())
			{
				final int brandingColor = ((AlarmMobile)getActivity().getApplication()).getBrandingColor();
				final int pressed = android.R.attr.state_pressed;
				// -pressed matches "not pressed": the text takes the branding colour while pressed
				// and opaque black otherwise.
				final int[][] states = { {pressed}, {-pressed} };
				final int[] colors = { brandingColor, 0xFF000000 };
				final ColorStateList stateList = new ColorStateList(states, colors);
				back.setTextColor(stateList);
			}
			back.setText(Html.fromHtml(getString(R.string.tour_get_started_back)));
			back.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{	
					mTour.finish();
				}
			});
		}
		else
		{
			// Inflate the regular layout.
			page = inflater.inflate(R.layout.tour_page_content, container, false);
			((TextView) page.findViewById(R.id.tour_page_content_title)).setText(titleResources[mPosition]);
			((TextView) page.findViewById(R.id.tour_page_content_subtitle)).setText(subtitleResources[mPosition]);

			// Get the image content view and add the branding color for the background before as it is potentially
			//   going to be a very tall image and can't forget about that 7dp of padding.
			final ImageView contentImage = (ImageView) page.findViewById(R.id.tour_page_content_image);
			// The branding colour behind the image fills the padding left once the image is shrunk
			// below.
			contentImage.setBackgroundDrawable(
					new ColorDrawable(
							((AlarmMobile)this.getActivity().getApplication()).getBrandingColor()));
			contentImage.setImageResource(drawableResources[mPosition]);
			contentImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
			{		
				@Override
				public void onGlobalLayout()
				{
					// Once we know the container's size, use that to set the maximum size
					// of the image so that it does not push down content.
					if (contentImage.getHeight() > 0)
					{
						final Drawable drawable = contentImage.getDrawable();
						if (drawable == null) return;
						// This assumes the image resource decodes to a BitmapDrawable; any other
						// drawable type would fail this cast.
						final Bitmap bmp = ((BitmapDrawable)drawable).getBitmap();
						if (bmp.getHeight() > contentImage.getHeight())
						{
							// 7dp of padding, scaled by how much the bitmap is shrunk. For
							// example, with density 2, a 500px view and a 1000px bitmap:
							// 7*2*500/1000 = 7px per side, so newHeight = 486 and the width keeps
							// the aspect ratio.
							final int vPadding = Math.round(7*TourPageFragment.this.getResources().getDisplayMetrics().density*contentImage.getHeight()/bmp.getHeight());
							final int newHeight = contentImage.getHeight()-2*vPadding;
							final int newWidth = Math.round(newHeight*((1f*bmp.getWidth())/bmp.getHeight()));
							contentImage.getLayoutParams().height = newHeight;
							contentImage.getLayoutParams().width = newWidth;
							contentImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
							// The listener is only removed once the image has been resized, so
							// images that already fit keep it attached and it runs on every
							// layout.
							contentImage.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						}
					}
				}
			});
		}
		return page;
	}
}
