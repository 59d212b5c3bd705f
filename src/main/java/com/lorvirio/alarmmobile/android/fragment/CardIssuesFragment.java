/*
 * Renders a dashboard card listing the trouble items from the cached current-status response, and
 * a tap on a known trouble type opens a matching fragment. shouldRefreshCard stores the cached
 * response in mLastResponse and skips the redraw when it equals the previous one, and
 * doRefreshCard then rebuilds all views from mLastResponse. A single issue fills the header row
 * alone. Several issues get a summary header that slides the row list open and closed, and the
 * main activity keeps its open state across refreshes.
 */
package com.lorvirio.alarmmobile.android.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvirio.alarmmobile.android.permission.NoPermissionsChecker;
import com.lorvirio.alarmmobile.android.permission.PermissionsChecker;
import com.lorvirio.alarmmobile.android.util.SlideUpDownAnimationHelper;
import com.lorvirio.alarmmobile.android.vivint.R;
import com.lorvirio.alarmmobile.android.webservice.response.GetCurrentStatusNewResponse;
import com.lorvirio.alarmmobile.android.webservice.response.TroubleItem;

import java.util.ArrayList;

public class CardIssuesFragment extends AlarmCardFragment {
    private SlideUpDownAnimationHelper mAnimationHelper;

    private LinearLayout mRoot;
    /**
     * Holds the issue list's height as measured after layout, which is the height the slide
     * animation opens to.
     */
    private int mHeight;
    private LayoutInflater mInflater;

    private GetCurrentStatusNewResponse mLastResponse;

    @Override
    protected void init(View content) {
        // The progress bar is hidden at once because this card draws only from the cached response
        // and queues no request.
        mContainer.findViewById(R.id.card_progress_bar).setVisibility(View.GONE);

        mRoot = (LinearLayout) content.findViewById(R.id.card_issues_root);
        mInflater = LayoutInflater.from(getMainActivity());
        mLastResponse = null;
        hideCardDivider();
    }

    @Override
    public PermissionsChecker getPermissionsChecker() {
        return new NoPermissionsChecker();
    }

    @Override
    public boolean canRefresh() {
        return true;
    }

    @Override
    protected boolean shouldRefreshCard() {
        boolean shouldRefresh = true;

        final GetCurrentStatusNewResponse newResponse = getCachedResponse(GetCurrentStatusNewResponse.class);

        // A missing cache skips the refresh and keeps the previous mLastResponse, while the first
        // non-null response always triggers one.
        if (newResponse == null) {
            shouldRefresh = false;
        } else if (mLastResponse == null) {
            mLastResponse = newResponse;
        } else {
            // If the response isn't different, there's no need to refresh card.
            if (mLastResponse.equals(newResponse)) {
                shouldRefresh = false;
            }

            // Stored even when equal, so the next comparison is made against the latest cached
            // object.
            mLastResponse = newResponse;
        }

        return shouldRefresh;
    }

    @Override
    protected void doRefreshCard() {
        // Both containers are emptied first so each refresh rebuilds the rows instead of adding to
        // the old ones.
        mMainHeaderLayer.removeAllViews();
        mRoot.removeAllViews();

        if (mLastResponse == null) {
            toggleCard(false);
            return;
        }

        final ArrayList<TroubleItem> itemList = mLastResponse.getTroubleItems();

        if (itemList.size() <= 0) {
            toggleCard(false);
            return;
        }

        // With several issues, a summary header row is added first.
        if (itemList.size() > 1) {
            // The summary row passes trouble type 0, which maps to no fragment, plus first and
            // ofMany, which makes it the expandable header. For example, 3 troubles give a header
            // of "3" followed by the issues string.
            addIssue(itemList.size() + getString(R.string.card_issues_issues), 0, true, true);
        }

        // Dynamically add troubles to a list so that any of them can have their own linked fragments to launch.
        for (int i = 0; i < itemList.size(); i++) {
            // A single trouble becomes the header itself and launches its fragment if it has one.
            // With several troubles, each becomes a plain row in mRoot.
            addIssue(itemList.get(i).getTroubleDescription(),
                    itemList.get(i).getTroubleType(),
                    itemList.size() == 1,
                    itemList.size() > 1);
        }

        // The list's height exists only after a layout pass, so it is read in a one-shot listener
        // that removes itself. The listener then hides the list and reopens it only when there are
        // several issues and the footer was saved open.
        mRoot.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mHeight = mRoot.getHeight();
                mRoot.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                // Collapsed by default; expanded again if the footer was left open.
                mRoot.setVisibility(View.GONE);
                if (itemList.size() > 1 && getMainActivity().getFooterOpen(CardIssuesFragment.class)) {
                    showCardDivider();
                    expandIssues();
                }
            }
        });

        toggleCard(true);
    }

    /**
     * Needs mAnimationHelper, which addIssue creates only for a multi-issue header, so this must
     * only follow a refresh with more than one issue.
     */
    public void expandIssues() {
        mAnimationHelper.setHeight(mHeight);
        mAnimationHelper.performAnimation(0);
    }

    private void addIssue(String issueText, final int troubleType, boolean first, boolean ofMany) {
        View view;
        LinearLayout wholeIssueItem;
        if (first) {
            view = mInflater.inflate(R.layout.card_issue_item, mRoot, false);
            wholeIssueItem = (LinearLayout) view.findViewById(R.id.card_issue_item_all);
            TextView icon = (TextView) view.findViewById(R.id.card_icon);
            setGlyph(icon, (char)0xE6E4);
        } else {
            view = mInflater.inflate(R.layout.card_issue_row, mRoot, false);
            wholeIssueItem = (LinearLayout) view.findViewById(R.id.card_issue_item_all);
        }

        TextView description = (TextView) view.findViewById(R.id.card_text);
        description.setText(issueText);

        final TextView arrow = (TextView) view.findViewById(R.id.card_arrow);
        arrow.setTypeface(getFontAwesomeTypeface());
        AlarmFragment fragmentToLaunch = null;

        // Trouble types 1, 2, 7, 9 and 10 have a linked fragment. Any other type leaves the row
        // without the arrow glyph and without a click handler.
        switch (troubleType) {
        case 1:
            fragmentToLaunch = new PowerOutageMapFragment();
            break;
        case 2:
            fragmentToLaunch = new CameraNotRespondingFragment();
            break;
        case 7: // fall through
        case 9: // fall through
        case 10:
            fragmentToLaunch = new TrackerIssueFragment();
            break;
        default:
            break;
        }

        if (fragmentToLaunch != null) {
            setGlyph(arrow, (char) 0xe601);
            setButtonDim(wholeIssueItem);

            // The fragment instance travels on the view tag and the click handler launches it.
            // Clearing the activity's can-click flag before launching makes later taps do nothing
            // until the flag is set again.
            wholeIssueItem.setTag(fragmentToLaunch);
            wholeIssueItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getMainActivity().getCanClick()) {
                        getMainActivity().setCanClick(false);
                        startNewFragment((AlarmFragment) v.getTag(), true);
                    }
                }
            });
        }

        if (first) {
            view.findViewById(R.id.card_divider).getLayoutParams().height = 0;
            mMainHeaderLayer.addView(view);
            mMainHeaderLayer.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;

            if (ofMany) {
                // The list is made visible here so the layout pass can measure its height before
                // the layout listener hides it again.
                mRoot.setVisibility(View.VISIBLE);
                arrow.setTextAppearance(getMainActivity(), getThemeAttribute(R.attr.dashboard_header_arrow_style));
                setGlyph(arrow, (char)0xe65c);
                description.setTextAppearance(getMainActivity(), getThemeAttribute(R.attr.dashboard_header_text_style));

                mAnimationHelper = new SlideUpDownAnimationHelper(mRoot, wholeIssueItem, arrow);
                mAnimationHelper.setOpenAnimationListener(cardDividerOpenListener);
                mAnimationHelper.setCloseAnimationListener(cardDividerCloseListener);

                // This handler replaces any launch handler set above and toggles the list open or
                // closed. The footer flag it saves is the inverse of isExpanded() as read after
                // performAnimation, and the next refresh's layout listener reads it back.
                wholeIssueItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mAnimationHelper.setHeight(mHeight);
                        mAnimationHelper.performAnimation();
                        if (mAnimationHelper.isExpanded()) {
                            getMainActivity().setFooterOpen(CardIssuesFragment.class, false);
                        } else {
                            getMainActivity().setFooterOpen(CardIssuesFragment.class, true);
                        }
                    }
                });

                setButtonDim(wholeIssueItem, true);
            }
        } else {
            mRoot.addView(view);
        }
    }

    @Override
    public int getCardTitleResource() {
        return R.string.issues_card_title;
    }

    @Override
    protected int getContentLayoutResource() {
        return R.layout.card_issues_fragment;
    }

    @Override
    public int getContainerId() {
        return 2113929223;
    }

    @Override
    public int getContainerParentId() {
        return R.id.dashboard_card_issues;
    }

    @Override
    protected AlarmFragment getFragmentToLaunch() {
        return null;
    }
}
