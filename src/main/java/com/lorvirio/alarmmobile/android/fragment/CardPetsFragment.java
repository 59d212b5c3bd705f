/*
 * Shows a dashboard card that pages through the customer's pets in a ViewPager, with one page per
 * pet. On refresh, shouldRefreshCard compares the cached GetPetsResponse with the last one seen.
 * doRefreshCard then copies the pets into mPets and either builds a new adapter with new page
 * icons, when the pet count changed, or updates the existing pages in place. Each PetPagerPage
 * inflates its own view, draws status, battery and activity on the UI thread, and queues an image
 * request whose listener sets the pet photo. Tapping a page opens an overlay whose two buttons
 * launch PetsFragment with the pet's id; the adapter reads pet ids from mPets by position, so
 * mPets and the pages must stay in the same order.
 */
package com.lorvirio.alarmmobile.android.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvirio.alarmmobile.android.businessobject.BreachStatusEnum;
import com.lorvirio.alarmmobile.android.businessobject.PermissionsManager;
import com.lorvirio.alarmmobile.android.permission.PermissionsChecker;
import com.lorvirio.alarmmobile.android.permission.PetsPermissionsChecker;
import com.lorvirio.alarmmobile.android.util.ScreenUtils;
import com.lorvirio.alarmmobile.android.vivint.R;
import com.lorvirio.alarmmobile.android.webservice.listener.BaseGetPetsWithPollingRequestListener;
import com.lorvirio.alarmmobile.android.webservice.listener.BaseMainActivityTokenRequestListener;
import com.lorvirio.alarmmobile.android.webservice.request.GetPetImageRequest;
import com.lorvirio.alarmmobile.android.webservice.response.BaseResponse;
import com.lorvirio.alarmmobile.android.webservice.response.GetPetImageResponse;
import com.lorvirio.alarmmobile.android.webservice.response.GetPetsResponse;
import com.lorvirio.alarmmobile.android.webservice.response.PetItem;

import java.util.ArrayList;

public class CardPetsFragment extends AlarmCardFragment implements ReorderableCard
{
    /**
     * Taken from the gear view stub in init; showButtonOverlay sets its height to the page
     * indicator's height plus optional spacing before showing the overlay.
     */
    private View mOverlaySpacer;
    /**
     * Working copy of the latest pets, cleared and refilled by doRefreshCard. The adapter reads it
     * by position, so its order must match the adapter's pages.
     */
    private ArrayList<PetItem> mPets;
    /**
     * Last response seen; shouldRefreshCard compares new cached data against it, and doRefreshCard
     * falls back to it when the cache is empty.
     */
    private GetPetsResponse mLastResponse;

    @Override
    protected void init(View content)
    {
        mViewPagerPage = (ViewPager) content.findViewById(R.id.card_pets_pager);
        mPageIconLayout = (LinearLayout) content.findViewById(R.id.card_pets_page_indicator_layout);

        mGearViewStubSpacer.setLayoutResource(R.layout.overlay_spacer);
        // A ViewStub can be inflated only once, so this runs in init rather than on each refresh.
        mOverlaySpacer = ((LinearLayout) mGearViewStubSpacer.inflate()).findViewById(R.id.overlay_arming_spacer);

        mPets = new ArrayList<>();
        // Cleared so that the first shouldRefreshCard call with cached data counts as a change and
        // returns true.
        mLastResponse = null;

        mViewPagerPage.setOnPageChangeListener(
                new ViewPager.OnPageChangeListener() {
                    @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
                    @Override public void onPageScrollStateChanged(int state) {}
                    @Override
                    public void onPageSelected(int position)
                    {
                        // mPageIcons is checked for null because page selection can happen before
                        // any icons exist. For example, selecting position 1 of 3 makes icon 1
                        // orange and icons 0 and 2 gray.
                        if (mPageIcons != null)
                        {
                            for (int i = 0; i < mPageIcons.length; i++)
                            {
                                mPageIcons[i].setImageResource(position == i ? R.drawable.page_circle_orange : R.drawable.page_circle_gray);
                            }
                        }
                    }
                }
        );
        
        // setup overlay message
        mOverlayMessageGlyph.setVisibility(View.GONE);
        mOverlayMessage.setVisibility(View.GONE);

        // setup the buttons
        setGlyph(mOverlayFirstButtonGlyph, '\uE686');
        // Both button glyphs take the app's branding color rather than a fixed resource color.
        mOverlayFirstButtonGlyph.setTextColor(getApplicationInstance().getBrandingColor());
        mOverlayFirstButtonText.setText(R.string.tagg_location);
        setGlyph(mOverlaySecondButtonGlyph, '\uE687');
        mOverlaySecondButtonGlyph.setTextColor(getApplicationInstance().getBrandingColor());
        mOverlaySecondButtonText.setText(R.string.tagg_activity);
    }

    @Override
    public PermissionsChecker getPermissionsChecker()
    {
        return new PetsPermissionsChecker();
    }

    @Override
    public boolean canRefresh()
    {
        return true;
    }

    /**
     * Returns true without comparing whenever a slow listener exists and has stopped polling.
     * Otherwise null cached data gives false and leaves mLastResponse untouched. The first
     * non-null response gives true. After that, the result is true only when equals reports a
     * difference.
     */
    @Override
    protected boolean shouldRefreshCard()
    {
        // Only compare cached data while no slow listener exists or it is still polling
        if (mSlowListener == null || mSlowListener.isPolling())
        {
            GetPetsResponse newResponse = getCachedResponse(GetPetsResponse.class);
            if (newResponse == null)
            {
                // No data, don't refresh
                return false;
            }
            else if (mLastResponse == null)
            {
                // First time refreshing, yes
                mLastResponse = newResponse;
                return true;
            }
            else
            {
                // The new response is stored even when it is equal, so the next call compares
                // against the latest data.
                boolean shouldRefresh = !mLastResponse.equals(newResponse);
                mLastResponse = newResponse;
                return shouldRefresh;
            }
        }

        return true;
    }

    @Override
    protected void doRefreshCard()
    {
        // Hides the card when shouldShowCard rejects it, but does not return, so the pets below
        // are still loaded.
        if (!shouldShowCard(this))
        {
            toggleCard(false);
        }

        // doRefreshCard takes the latest cached response when there is one, and otherwise falls
        // back to the response that shouldRefreshCard stored.
        GetPetsResponse cachedResponse = getCachedResponse(GetPetsResponse.class);
        if (cachedResponse != null)
        {
            mLastResponse = cachedResponse;
        }
        GetPetsResponse response = mLastResponse;

        // response store empty
        if (response == null)
        {
            return;
        }

        // getPets() must not return null here, because its size is read right away.
        ArrayList<PetItem> petItems = response.getPets();

        // The count is compared before mPets is overwritten, and it decides how the pager is
        // updated. For example, going from 2 pets to 3 gives a new adapter and 3 page icons, while
        // going from 2 to 2 refreshes the existing two pages in place.
        final boolean numPetsChanged = petItems.size() != mPets.size();
        mPets.clear();
        for (PetItem r : petItems)
        {
            mPets.add(r);
        }

        if (mPets.size() > 0)
        {
            if (numPetsChanged)
            {
                // A fresh adapter builds a new page for every pet, and the indicator is rebuilt to
                // match the new count.
                mViewPagerPage.setAdapter(new PetPagerAdapter(mPets));
                initializePageIcons(mPets.size());
            }
            else
            {
                // The cast cannot meet a missing adapter. An equal, non-zero count means the
                // previous refresh also had pets, and mPets only changes here, so an earlier call
                // set a PetPagerAdapter.
                PetPagerAdapter adapter = (PetPagerAdapter) mViewPagerPage.getAdapter();
                adapter.refreshPages(mPets);
            }
        }
        else
        {
            // With zero pets the card is hidden and the old adapter stays attached.
            toggleCard(false);
        }
    }

    @Override
    protected String getSlowListenerKey()
    {
        // The canonical name of the polling pets listener class serves as this card's slow
        // listener key.
        return BaseGetPetsWithPollingRequestListener.class.getCanonicalName();
    }

    @Override
    public void slowListenerFinished()
    {
        // doRefreshCard changes views, so it is posted to the UI thread instead of running in the
        // caller's thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                doRefreshCard();
            }
        });
    }

    @Override
    public int getCardTitleResource()
    {
        return R.string.menu_pets;
    }

    @Override
    public Class getCardDataClass()
    {
        return GetPetsResponse.class;
    }

    @Override
    public <T extends BaseResponse> boolean cardHasData(T response)
    {
        // Only a GetPetsResponse with at least one pet counts as data; any other response type
        // gives false.
        return response instanceof GetPetsResponse && ((GetPetsResponse) response).getPets().size() > 0;
    }

    @Override
    protected int getContentLayoutResource()
    {
        return R.layout.card_pets_fragment;
    }

    @Override
    public int getContainerId()
    {
        return R.id.card_pets_container;
    }

    @Override
    public int getContainerParentId()
    {
        return R.id.dashboard_card_pets;
    }

    @Override
    public int getCardTypeEnum()
    {
        return 9;
    }

    @Override
    public int getCardTitleResource(PermissionsManager permissionsManager)
    {
        return getCardTitleResource();
    }

    @Override
    protected AlarmFragment getFragmentToLaunch()
    {
        return new PetsFragment();
    }

    /**
     * Each call replaces both button listeners with ones that capture this pet. The overlay
     * therefore always acts on the pet whose page was tapped last.
     */
    private void showButtonOverlay(final PetItem pet)
    {
        mOverlayTitle.setText(pet.getPetName());

        mOverlayFirstButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Bundle bundle = new Bundle();
                // The location button passes the pet id under LOCATION_PET_ID, while the activity
                // button below uses ACTIVITY_PET_ID.
                bundle.putInt("LOCATION_PET_ID", pet.getPetId());
                PetsFragment f = new PetsFragment();
                f.setArguments(bundle);
                startNewFragment(f, true);
            }
        });

        mOverlaySecondButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Bundle bundle = new Bundle();
                bundle.putInt("ACTIVITY_PET_ID", pet.getPetId());
                PetsFragment f = new PetsFragment();
                f.setArguments(bundle);
                startNewFragment(f, true);
            }
        });

        // Add extra spacing between indicator and page when there are several pages
        int indicatorSpacingPixels = 0;
        if (mPets.size() > 1)
        {
            // For example, at a density of 3, 3dp becomes 9 px, and an indicator 24 px high gives
            // a spacer of 33 px. A single pet gives a spacer exactly as high as the indicator.
            indicatorSpacingPixels = (int) ScreenUtils.dpToPixels(3);
        }

        mOverlaySpacer.getLayoutParams().height = mPageIconLayout.getHeight() + indicatorSpacingPixels;
        // The height is changed through the existing layout params object, and invalidate asks for
        // the spacer to be redrawn.
        mOverlaySpacer.invalidate();
        mOverlaySpacer.setVisibility(View.VISIBLE);

        showOverlay();
    }

    /**
     * Builds every page up front, one per pet, so instantiateItem and destroyItem only attach and
     * detach views that already exist.
     */
    private class PetPagerAdapter extends PagerAdapter
    {
        private ArrayList<PetPagerPage> mmPages;

        public PetPagerAdapter(ArrayList<PetItem> pets)
        {
            mmPages = new ArrayList<>();
            for (PetItem pet : pets)
            {
                mmPages.add(new PetPagerPage(pet));
            }
        }

        @Override
        public int getCount()
        {
            return mmPages.size();
        }

        @Override
        public int getItemPosition(Object object)
        {
            // Always recreate every page instead of keeping existing items
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object o)
        {
            // Matches a view to its page by identity with the page's root view.
            return view == ((PetPagerPage) o).getPage();
        }

        @Override
        public Object instantiateItem(ViewGroup collection, int position)
        {
            PetPagerPage page = mmPages.get(position);
            // The pet id comes from mPets, which lines up with mmPages while this adapter is
            // current.
            collection.addView(page.getPage(), 0);
            int petId = mPets.get(position).getPetId();
            startAnimation(petId);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup collection, int position, Object view)
        {
            collection.removeView(((PetPagerPage) view).getPage());
            // Read the id from the page's own pet, which matches mPets at this position while this
            // adapter is current.
            int petId = ((PetPagerPage) view).mmPet.getPetId();
            stopAnimation(petId);
        }

        /**
         * Assumes pets has at least as many items as mmPages; doRefreshCard calls this only when
         * the counts are equal.
         */
        public void refreshPages(ArrayList<PetItem> pets)
        {
            for (int i = 0; i < mmPages.size(); i++)
            {
                mmPages.get(i).refresh(pets.get(i));
            }
        }
    }

    /**
     * Decodes a pet image response and shows it in the ImageView given at construction.
     */
    private class GetPetImageRequestListener extends BaseMainActivityTokenRequestListener<GetPetImageResponse>
    {
        private ImageView mmImageView;

        public GetPetImageRequestListener(GetPetImageRequest request, ImageView imageView)
        {
            super(getApplicationInstance(), getMainActivity(), request);
            mmImageView = imageView;
        }

        @Override
        protected void notifyTokenValid(GetPetImageResponse response)
        {
            // decodeByteArray returns null for bytes it cannot decode, and in that case the
            // ImageView is left as it was.
            if (response.getPetFound())
            {
                final Bitmap bmp = BitmapFactory.decodeByteArray(response.getPetImage(), 0, response.getPetImage().length);
                if (bmp != null)
                {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run()
                        {
                            // Gives the image an opaque white background before the bitmap is set.
                            mmImageView.setBackgroundColor(0xffffffff);
                            mmImageView.setImageBitmap(bmp);
                        }
                    });
                }
            }
        }

        /**
         * Nothing extra is needed when the request finishes; the image is handled in
         * notifyTokenValid.
         */
        @Override protected void doRequestFinished() {}
    }

    /**
     * Holds one pet's page view and the pet it shows. mmPet is replaced on every refresh, and the
     * click listener reads it at click time, so the overlay opens for the page's current pet.
     */
    private class PetPagerPage
    {
        private PetItem mmPet;

        private View mmPage;
        private ImageView mmPetImage;
        private TextView mmPetName;
        private TextView mmPetStatusText;
        private ImageView mmPetStatusImage;
        private TextView mmPetStatusGlyph;
        private TextView mmPetIssueDetails;
        private TextView mmBatteryGlyph;
        private View mmVerticalDivider;
        private LinearLayout mmActivityLayout;
        private View mmBoneBackground;
        private ImageView mmBoneImage;
        private TextView mmActivityProgress;

        public PetPagerPage(PetItem pet)
        {
            // The pager is passed so the page gets matching layout params, but attachToRoot is
            // false because instantiateItem attaches the view itself.
            mmPage = LayoutInflater.from(getMainActivity()).inflate(R.layout.card_pets_content_page, mViewPagerPage, false);

            mmPetImage = (ImageView) mmPage.findViewById(R.id.pets_card_pet_image);
            mmPetName = (TextView) mmPage.findViewById(R.id.pets_card_pet_name);
            mmPetStatusText = (TextView) mmPage.findViewById(R.id.pets_card_pet_status_text);
            mmPetStatusImage = (ImageView) mmPage.findViewById(R.id.pets_card_pet_status_image);
            mmPetStatusGlyph = (TextView) mmPage.findViewById(R.id.pets_card_pet_status_glyph);
            mmPetIssueDetails = (TextView) mmPage.findViewById(R.id.pets_card_pet_issue_details);
            mmBatteryGlyph = (TextView) mmPage.findViewById(R.id.pets_card_battery_glyph);
            mmVerticalDivider = mmPage.findViewById(R.id.pets_card_vertical_divider);
            mmActivityLayout = (LinearLayout) mmPage.findViewById(R.id.pets_card_pet_activity_layout);
            mmBoneBackground = mmPage.findViewById(R.id.pets_card_pet_activity_bone_background);
            mmBoneImage = (ImageView) mmPage.findViewById(R.id.pets_card_pet_activity_bone_image);
            mmActivityProgress = (TextView) mmPage.findViewById(R.id.pets_card_pet_activity_progress);

            mmPage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showButtonOverlay(mmPet);
                }
            });
            setGlyph(mmPetStatusGlyph, '\uE6E4');

            // Ending the constructor with refresh means every new page draws its content and
            // queues an image request right away.
            refresh(pet);
        }

        public void refresh(PetItem pet)
        {
            // mmPet is set before the runnable is posted, and the runnable reads the field when it
            // runs. If a later refresh happens first, the runnable draws the newer pet.
            mmPet = pet;

            runOnUiThread(new Runnable() {
                @Override
                public void run()
                {
                    mmPetName.setText(mmPet.getPetName());
                    // Visibilities are reset before the branches so that a page refreshed in place
                    // never keeps views left over from the pet's previous state.
                    mmVerticalDivider.setVisibility(View.VISIBLE);
                    mmActivityLayout.setVisibility(View.VISIBLE);
                    mmPetStatusImage.setVisibility(View.GONE);
                    mmPetStatusGlyph.setVisibility(View.GONE);
                    mmPetIssueDetails.setVisibility(View.INVISIBLE);

                    // A tracker that is not responding takes priority over fence status and hides
                    // the activity section.
                    if (!mmPet.getIsTrackerResponding())
                    {
                        mmVerticalDivider.setVisibility(View.GONE);
                        mmActivityLayout.setVisibility(View.GONE);

                        mmPetStatusText.setText(R.string.tagg_card_issue);
                        mmPetStatusGlyph.setVisibility(View.VISIBLE);

                        mmPetIssueDetails.setVisibility(View.VISIBLE);
                    }
                    else if (BreachStatusEnum.isInsideFence(mmPet.getBreachStatus()))
                    {
                        mmPetStatusText.setText(R.string.tagg_card_home);
                        mmPetStatusImage.setVisibility(View.VISIBLE);
                        mmPetStatusImage.setImageResource(R.drawable.pets_home);
                    }
                    else if (BreachStatusEnum.isOutsideFence(mmPet.getBreachStatus()))
                    {
                        mmPetStatusText.setText(R.string.tagg_card_away);
                        mmPetStatusImage.setVisibility(View.VISIBLE);
                        mmPetStatusImage.setImageResource(R.drawable.pets_away);
                    }
                    else
                    {
                        mmPetStatusText.setText(R.string.unknown);
                    }

                    // Picks one of five glyphs by battery level, from highest to lowest. For
                    // example, 90% takes the first glyph, 50% the third and 10% the last.
                    if (mmPet.getBatteryPercentage() > 87)
                    {
                        setGlyph(mmBatteryGlyph, '\uE60D');
                    }
                    else if (mmPet.getBatteryPercentage() > 62)
                    {
                        setGlyph(mmBatteryGlyph, '\uE60E');
                    }
                    else if (mmPet.getBatteryPercentage() > 37)
                    {
                        setGlyph(mmBatteryGlyph, '\uE60F');
                    }
                    else if (mmPet.getBatteryPercentage() > 12)
                    {
                        setGlyph(mmBatteryGlyph, '\uE610');
                    }
                    else
                    {
                        setGlyph(mmBatteryGlyph, '\uE611');
                    }

                    // Colors the battery glyph red at 25% or below, so 20% shows red and 30% does
                    // not.
                    if (mmPet.getBatteryPercentage() <= 25)
                    {
                        mmBatteryGlyph.setTextColor(getResources().getColor(R.color.button_red));
                    }

                    // Only show activity progress once the bone image has a width
                    if (mmBoneImage.getWidth() > 0)
                    {
                        setActivityProgress();
                    }
                    else
                    {
                        // Show the progress after the width changes
                        mmBoneImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout()
                            {
                                if (mmBoneImage.getWidth() > 0)
                                {
                                    setActivityProgress();
                                    // The listener removes itself after the first layout that
                                    // gives a width, so setActivityProgress runs only once per
                                    // registration.
                                    mmBoneImage.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                }
                            }
                        });
                    }
                    // The percentage text is set on every refresh, even while the bar waits for
                    // layout.
                    mmActivityProgress.setText(getString(R.string.tagg_card_activity, mmPet.getPercentageToGoal()));
                }
            });

            // Each refresh, including an in-place refresh, queues a new image request for the
            // page's current pet.
            GetPetImageRequest request = new GetPetImageRequest(getSelectedCustomerId(), mmPet.getPetId());
            request.setListener(new GetPetImageRequestListener(request, mmPetImage));
            getApplicationInstance().getRequestProcessor().queueRequest(request);
        }

        private void setActivityProgress()
        {
            mmBoneBackground.setBackgroundColor(mmPet.getPawColorParsed());
            // The bar width is the bone image's width times the progress fraction, capped at 1.
            // For example, a 200 px bone at 45% gives 90 px, and 150% is capped at 200 px.
            mmBoneBackground.getLayoutParams().width = Math.round(mmBoneImage.getWidth() * Math.min(mmPet.getPercentageToGoal() / 100f, 1f));
        }

        public View getPage()
        {
            return mmPage;
        }
    }
}
