/*
 * Builds the side menu for the solar variant. doRefresh clears the current rows and items, then
 * creates five MenuItem entries: dashboard, support, review, about and log out. It adds their rows
 * to mMenuList in that order. Each click listener either clears the back stack and opens a screen,
 * or shows a dialog.
 */
package com.lorvirio.alarmmobile.android.fragment;

import android.view.View;

import com.lorvirio.alarmmobile.android.vivint.R;

public class SolarMenuFragment extends MenuFragment
{
    @Override
    public void doRefresh()
    {
        // Both the views and the item list are cleared, so repeated calls replace the menu instead
        // of appending rows.
        mMenuList.removeAllViews();
        mMenuItems.clear();

        // Dashboard
        MenuItem homeButton = new MenuItem(R.string.menu_home, '\ue632', false, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Home clears the back stack with the true argument, then toggles the menu.
                getMainActivity().clearBackStack(true);
                getMainActivity().toggleMenu();
            }
        });
        // The home row hides its settings view.
        homeButton.getRow().findViewById(R.id.sliding_menu_item_settings).setVisibility(View.GONE);
        mMenuItems.add(homeButton);

        // Support
        mMenuItems.add(new MenuItem(R.string.menu_support, '\ue634', false, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Support and About each clear the back stack before starting their web view
                // fragment.
                getMainActivity().clearBackStack();
                startNewFragment(new WebViewCallDealerFragment(), true);
            }
        }));

        // Leave Review
        mMenuItems.add(new MenuItem(R.string.menu_review, '\ue6e6', false, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showFragmentDialog(createReviewDialog());
            }
        }));

        // About
        mMenuItems.add(new MenuItem(R.string.menu_about, '\ue61e', false, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                getMainActivity().clearBackStack();
                startNewFragment(new WebViewAboutFragment(), true);
            }
        }));

        // Log out
        mMenuItems.add(new MenuItem(R.string.menu_logout, '\ue62e', R.color.sliding_menu_customer_button, false, true, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Log out uses the longer MenuItem constructor, with a colour resource and two
                // extra flags, and asks for confirmation through a dialog.
                showFragmentDialog(createLogoutDialog());
            }
        }));

        // Rows are appended in list order, so the order of the add calls above is the order on
        // screen.
        for (MenuItem item : mMenuItems)
            mMenuList.addView(item.getRow());
    }
}
