/*
 * Supplies the shared frame of a dashboard card, which subclasses extend. A subclass first hands
 * over its card container through setContainer; onCreateView then finds the card frame inside that
 * container (progress bar, button overlay, optional footer, header row, dividers), wires its click
 * handlers, inflates the subclass content layout and passes it to init. Subclasses fill abstract
 * hooks for layout, title, the fragment opened from the header and refresh logic, and doRefresh
 * calls doRefreshCard only when shouldRefreshCard agrees. The overlay and page-dot helpers reuse
 * the views and animations gathered in onCreateView.
 */
package com.lorvirio.alarmmobile.android.fragment;

import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvirio.alarmmobile.android.util.SlideUpDownAnimationHelper;
import com.lorvirio.alarmmobile.android.view.IndeterminateProgressBarView;
import com.lorvirio.alarmmobile.android.vivint.R;
import com.lorvirio.alarmmobile.android.webservice.response.DashboardCardListItem;
import com.lorvirio.alarmmobile.android.webservice.response.GetDashboardCardSettingsResponse;

import java.util.ArrayList;

/**
 * Base fragment class to represent a card on the dashboard and should be
 * inherited by all cards.
 */
public abstract class AlarmCardFragment extends AlarmFragment {

    // Constants.
    private static final char GLYPH_PLUS = '\ue65c';

    protected long mLastClickTime = 0;

    /**
     * Builds a one-pixel-high view that fills the parent's width, coloured with card_divider_color
     * and created in the main activity's context.
     */
    @Override
    public View createDivider() {
        View divider = new View(getMainActivity());
        divider.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, 1));
        divider.setBackgroundColor(getResources().getColor(R.color.card_divider_color));

        return divider;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The method returns null when setContainer was not called first, because every lookup
        // below reads from mContainer rather than from an inflated card layout.
        View view = null;
        // The view returned by the superclass is discarded; the card frame comes from mContainer.
        super.onCreateView(inflater, container, savedInstanceState);
        if (mContainer != null) {
            mProgressBarView = ((IndeterminateProgressBarView) mContainer
                    .findViewById(R.id.card_progress_bar));
            mOverlay = (LinearLayout) mContainer.findViewById(R.id.card_buttons_overlay);
            mOverlayFirstButton = (LinearLayout) mContainer
                    .findViewById(R.id.card_buttons_overlay_first_button);
            mOverlayFirstButtonGlyph = (TextView) mContainer
                    .findViewById(R.id.card_buttons_overlay_first_button_glyph);
            mOverlayFirstButtonText = (TextView) mContainer
                    .findViewById(R.id.card_buttons_overlay_first_button_text);
            mOverlaySecondButton = (LinearLayout) mContainer
                    .findViewById(R.id.card_buttons_overlay_second_button);
            mOverlaySecondButtonGlyph = (TextView) mContainer
                    .findViewById(R.id.card_buttons_overlay_second_button_glyph);
            mOverlaySecondButtonText = (TextView) mContainer
                    .findViewById(R.id.card_buttons_overlay_second_button_text);
            mOverlayClose = (TextView) mContainer.findViewById(R.id.card_buttons_overlay_close);
            mOverlayTitle = (TextView) mContainer.findViewById(R.id.card_buttons_overlay_title);
            mOverlayMessageGlyph = (TextView) mContainer
                    .findViewById(R.id.card_buttons_overlay_message_glyph);
            mOverlayMessage = (TextView) mContainer.findViewById(R.id.card_buttons_overlay_message);

            // These stubs are only looked up here, not inflated, so a subclass can inflate the
            // gear options, spacer or extra content when it needs them.
            mGearViewStub = (ViewStub) mContainer
                    .findViewById(R.id.card_buttons_overlay_gear_options);

            mGearViewStubSpacer = (ViewStub) mContainer
                    .findViewById(R.id.card_buttons_overlay_gear_options_spacer);

            mExtraContentViewStub = (ViewStub) mContainer.findViewById(R.id.card_extra_content);

            // The colour strip is tinted with the application's branding colour through a new
            // ColorDrawable.
            int brandingColor = getApplicationInstance().getBrandingColor();
            ColorDrawable colorDraw = new ColorDrawable(brandingColor);
            mContainer.findViewById(R.id.color_strip).setBackgroundDrawable(colorDraw);

            mFooterHeader = (LinearLayout) mContainer.findViewById(R.id.footer_header_linear_layout);
            mFooterContent = (LinearLayout) mContainer
                    .findViewById(R.id.footer_content_linear_layout);

            // Footer layouts are inflated only when hasFooter returns true, and by default it
            // returns false. Otherwise mFooterAnimation stays null, which openFooter checks for.
            if (hasFooter()) {
                // Passing mFooterHeader as the root attaches the inflated header directly to it.
                inflater.inflate(getFooterHeaderLayout(), mFooterHeader);

                mFooterHeaderOpenClosedGlyph = (TextView) mFooterHeader
                        .findViewById(R.id.footer_header_open_closed_glyph);
                // The open/closed glyph starts as the plus glyph.
                setGlyph(mFooterHeaderOpenClosedGlyph, GLYPH_PLUS);

                // Content is inflated with no parent, so its root layout parameters are not
                // applied, and is then added to mFooterContent by hand.
                View v = inflater.inflate(getFooterContentLayout(), null);
                mFooterContent.addView(v);

                // The helper gets the content, header and glyph views; toggleFooter and openFooter
                // animate the footer through it.
                mFooterAnimation = new SlideUpDownAnimationHelper(mFooterContent, mFooterHeader, mFooterHeaderOpenClosedGlyph);

                if (getAnimationOpenListener() != null) {
                    mFooterAnimation.setOpenAnimationListener(getAnimationOpenListener());
                }
            }

            mFooterViewDivider = mContainer.findViewById(R.id.footer_view_divider);

            // Both animations are loaded once here and reused on every showOverlay and hideOverlay
            // call.
            mAnimExpand = AnimationUtils.loadAnimation(getMainActivity(), R.anim.expand);
            mAnimCollapse = AnimationUtils.loadAnimation(getMainActivity(), R.anim.collapse);

            mCardDivider = mContainer.findViewById(R.id.card_divider);

            TextView cardTextView = (TextView) mContainer.findViewById(R.id.card_text);
            cardTextView.setText(getCardTitleResource());

            TextView cardArrow = (TextView) mContainer.findViewById(R.id.card_arrow);
            setGlyph(cardArrow, '\ue601');

            mMainHeaderLayer = (RelativeLayout) mContainer.findViewById(R.id.card_main_layer);

            // The header row is dimmed and made clickable only when the subclass returns a
            // fragment to launch. The listener calls getFragmentToLaunch again at click time
            // instead of reusing frag.
            AlarmFragment frag = getFragmentToLaunch();
            if (frag != null) {
                setButtonDim(mMainHeaderLayer, true);

                mMainHeaderLayer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clearing the activity's click flag before starting the fragment stops
                        // rapid repeat taps from launching it twice. The flag stays false until
                        // something sets it back, and hideOverlay is one place that does.
                        if (getMainActivity().getCanClick()) {
                            getMainActivity().setCanClick(false);

                            startNewFragment(getFragmentToLaunch(), true);
                        }
                    }
                });
            }

            setGlyph(mOverlayClose, '\uf057');
            setButtonFade(mOverlayClose);
            mOverlayClose.setContentDescription(getOverlayCloseContentDescription());
            mOverlayClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideOverlay();
                }
            });

            // The footer header and the footer content both toggle the footer, but toggleFooter
            // does nothing unless canOpenFooter returns true.
            mFooterHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleFooter();
                }
            });

            setButtonDim(mFooterHeader);

            mFooterContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleFooter();
                }
            });

            // The content is inflated against container with attachToRoot false, so the caller
            // attaches the returned view. init receives it before it is returned.
            view = inflater.inflate(getContentLayoutResource(), container, false);

            init(view);
        }

        return view;
    }

    /**
     * Used to populate overlay close description.  If left null, there will be
     * no description.
     */
    protected String getOverlayCloseContentDescription() {
        return null;
    }

    @Override
    protected boolean shouldUpdateForProperties() {
        return false;
    }

    /**
     * Scans the cached dashboard settings for the first entry whose card type equals the card's
     * enum and returns that entry's selected flag. It returns false when no response is cached or
     * no entry matches. For example, with settings [A selected, B not selected], card B gives
     * false and card C gives false.
     */
    public boolean shouldShowCard(ReorderableCard card) {
        GetDashboardCardSettingsResponse dashSettings = getCachedResponse(GetDashboardCardSettingsResponse.class);
        if (dashSettings != null) {
            ArrayList<DashboardCardListItem> settings = dashSettings.getDashboardCardSettingsList();
            for (int i = 0; i < settings.size(); i++) {
                if (settings.get(i).getCardType() == card.getCardTypeEnum()){
                    return settings.get(i).isSelected();
                }
            }
        }

        return false;
    }

    @Override
    protected boolean usesLoadingBar() {
        return true;
    }

    protected abstract void init(View view);

    /**
     * Get the layout for this card
     */
    protected abstract int getContentLayoutResource();

    public abstract int getContainerId();

    public abstract int getContainerParentId();

    public abstract int getCardTitleResource();

    /**
     * The card counts as active only when it is added and the activity's active content fragment
     * is a DashboardFragment. Any exception, such as one thrown before the fragment is attached,
     * yields false.
     */
    @Override
    public boolean isActiveFragment() {
        try {
            return (isAdded()
                    && getMainActivity().getActiveContentFragment() instanceof DashboardFragment);
        } catch (Exception e) {
            // Silently catch when fragment is not yet added
            return false;
        }
    }

    /**
     * Returns whether or not we should reload the card
     *
     * @return whether or not we should reload the card
     */
    protected abstract boolean shouldRefreshCard();

    /**
     * Called if shouldRefreshCard() returns true
     */
    protected abstract void doRefreshCard();

    protected RelativeLayout mMainHeaderLayer;
    /**
     * Must be set through setContainer before onCreateView, since onCreateView builds the whole
     * card frame from it.
     */
    protected View mContainer;
    protected ViewStub mGearViewStub, mGearViewStubSpacer;
    protected ViewStub mExtraContentViewStub;
    protected View mCardDivider;
    protected Animation mAnimExpand, mAnimCollapse;
    private IndeterminateProgressBarView mProgressBarView;

    protected LinearLayout mFooterHeader;
    protected LinearLayout mFooterContent;
    protected TextView mFooterHeaderOpenClosedGlyph;
    /**
     * Never assigned in this class; toggleFooter and openFooter pass it to the footer helper, so
     * subclasses set it.
     */
    protected int mFooterHeight;
    protected SlideUpDownAnimationHelper mFooterAnimation;
    protected View mFooterViewDivider;

    protected LinearLayout mOverlay;
    protected LinearLayout mOverlayFirstButton, mOverlaySecondButton;
    protected TextView mOverlayFirstButtonGlyph, mOverlayFirstButtonText;
    protected TextView mOverlaySecondButtonGlyph, mOverlaySecondButtonText;
    protected TextView mOverlayClose, mOverlayTitle;
    protected TextView mOverlayMessageGlyph, mOverlayMessage;

    /**
     * The pager and the dot layout are never assigned here; a subclass must set both before
     * calling initializePageIcons.
     */
    protected ViewPager mViewPagerPage;

    protected LinearLayout mPageIconLayout;

    protected ImageView[] mPageIcons;

    protected void hideCardDivider() {
        mCardDivider.setVisibility(View.GONE);
    }

    protected void showCardDivider() {
        mCardDivider.setVisibility(View.VISIBLE);
    }

    /**
     * mProgressBarView is assigned only in onCreateView when a container exists, so calling this
     * before then would dereference null.
     */
    @Override
    protected void showProgressIndicator(boolean isPartial) {
        mProgressBarView.startAnimation(isPartial);
    }

    /**
     * Refreshing is a two-step hook: the subclass decides with shouldRefreshCard, and only a true
     * result runs doRefreshCard.
     */
    @Override
    public void doRefresh() {
        boolean shouldRefreshCard = shouldRefreshCard();
        if (shouldRefreshCard) {
            doRefreshCard();
        }
    }

    /**
     * Shows the card divider when the animation starts, so the divider is visible for the whole
     * opening animation.
     */
    protected Animation.AnimationListener cardDividerOpenListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            showCardDivider();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
            // no-op
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // no-op
        }
    };

    /**
     * Hides the divider only when the animation ends, so it stays in place until the closing
     * animation has finished.
     */
    protected Animation.AnimationListener cardDividerCloseListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            // no-op
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
            // no-op
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            hideCardDivider();
        }
    };

    /**
     * GONE removes the card from layout entirely. Before a container is set, the call does
     * nothing.
     */
    protected void toggleCard(boolean showCard) {
        if (mContainer != null) {
            mContainer.setVisibility(showCard ? View.VISIBLE : View.GONE);
        }
    }

    public void setContainer(View container) {
        mContainer = container;
    }

    /**
     * The overlay is made visible before the expand animation starts, and the card registers
     * itself with the activity as the active overlay card. Nothing happens unless isActiveFragment
     * is true.
     */
    public void showOverlay() {
        if (isActiveFragment()) {
            mOverlay.setVisibility(View.VISIBLE);
            mOverlay.startAnimation(mAnimExpand);

            getMainActivity().setActiveOverlayCard(this);
        }
    }

    /**
     * The activity's overlay registration is cleared and clicks are re-enabled, which releases the
     * gate set by the header click. INVISIBLE rather than GONE keeps the overlay's layout space.
     */
    public void hideOverlay() {
        if (isActiveFragment()) {

            getMainActivity().setActiveOverlayCard(null);
            getMainActivity().setCanClick(true);

            mOverlay.startAnimation(mAnimCollapse);
            mOverlay.setVisibility(View.INVISIBLE);
        }
    }

    protected abstract AlarmFragment getFragmentToLaunch();

    /**
     * Does nothing unless canOpenFooter returns true. Otherwise it animates with the current
     * mFooterHeight and then calls the setFooterStatus hook, but only while the card is active.
     */
    public void toggleFooter() {

        if (canOpenFooter()) {
            mFooterAnimation.setHeight(mFooterHeight);
            mFooterAnimation.performAnimation();

            if (isActiveFragment()) {
                setFooterStatus();
            }
        }
    }

    /**
     * Returns false by default, which keeps footer toggling off until a subclass overrides it.
     */
    public boolean canOpenFooter() {
        return false;
    }

    public void setFooterStatus() {

    }

    /**
     * Unlike toggleFooter, this skips both canOpenFooter and the active check, and passes 0 to
     * performAnimation. It is safe when no footer was built, because the helper is null-checked.
     */
    public void openFooter() {
        if (mFooterAnimation != null) {
            mFooterAnimation.setHeight(mFooterHeight);
            mFooterAnimation.performAnimation(0);
        }
    }

    /**
     * Return the listener
     */
    public Animation.AnimationListener getAnimationOpenListener() {
        return null;
    }

    public void showFooterView() {
        mFooterHeader.setVisibility(View.VISIBLE);
        mFooterContent.setVisibility(View.VISIBLE);
        mFooterViewDivider.setVisibility(View.VISIBLE);
    }

    public void hideFooterView() {
        mFooterHeader.setVisibility(View.GONE);
        mFooterContent.setVisibility(View.GONE);
        mFooterViewDivider.setVisibility(View.GONE);
    }

    /**
     * Returns 0 by default. It is only read when hasFooter returns true, so a subclass that
     * enables the footer must override both layout getters.
     */
    public int getFooterHeaderLayout() {
        return 0;

    }

    public int getFooterContentLayout() {
        return 0;

    }

    public boolean hasFooter() {
        return false;
    }

    public LinearLayout getFooterHeader() {
        return mFooterHeader;
    }

    public LinearLayout getFooterContent() {
        return mFooterContent;
    }

    /**
     * With fewer than two pages, the dot row is hidden and mPageIcons set to null, so
     * setCurrentPageIndicators then does nothing.
     */
    public void initializePageIcons(int numberOfPages) {
        // Clear any existing page icons
        mPageIconLayout.removeAllViews();

        if (numberOfPages < 2) {
            mPageIconLayout.setVisibility(View.GONE);
            mPageIcons = null;
        } else {
            mPageIconLayout.setVisibility(View.VISIBLE);
            mPageIcons = new ImageView[numberOfPages];
            Resources res = getResources();
            // Converts 8 dp of padding to pixels; for example, a density of 1.5 gives 12 px on
            // every side of each dot.
            int imageBounds = Math.round(8 * res.getDisplayMetrics().density);

            for (int i = 0; i < numberOfPages; i++) {
                ImageView v = new ImageView(getMainActivity());
                v.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT));
                v.setPadding(imageBounds, imageBounds, imageBounds, imageBounds);
                v.setImageResource(R.drawable.page_circle_gray);
                mPageIconLayout.addView(v);
                mPageIcons[i] = v;
            }

            // A current item past the last dot falls back to the first; for example, with current
            // item 3 and 3 pages, dot 0 turns orange.
            int activePageIndex = mViewPagerPage.getCurrentItem();
            if (activePageIndex >= mPageIcons.length) {
                activePageIndex = 0;
            }

            mPageIcons[activePageIndex].setImageResource(R.drawable.page_circle_orange);
        }
    }

    /**
     * Repaints every dot, with orange for the index equal to newPage and gray for the rest. An
     * out-of-range newPage leaves all dots gray.
     */
    public void setCurrentPageIndicators(int newPage) {
        if (mPageIcons != null) {
            for (int i = 0; i < mPageIcons.length; i++) {
                ImageView v = mPageIcons[i];
                v.setImageResource(newPage == i ? R.drawable.page_circle_orange
                        : R.drawable.page_circle_gray);
            }
        }
    }

    public View getOverlay() {
        return mOverlay;
    }
}
