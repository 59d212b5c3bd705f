/*
 * Presents a drag-and-drop editor for the order and on/off state of the dashboard cards. The rows
 * are built from the cached card settings, keeping only types the user has permission for and
 * whose card has cached data. Those rows are copies, so edits stay local until Apply. Apply
 * appends every filtered-out type as selected, and only when the result differs from the cache
 * does it cache the result and send it to the server. The edited list is saved across recreation
 * so a configuration change does not reset it to the cache.
 */
package com.lorvirio.alarmmobile.android.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvirio.alarmmobile.android.permission.NoPermissionsChecker;
import com.lorvirio.alarmmobile.android.permission.PermissionsChecker;
import com.lorvirio.alarmmobile.android.vivint.R;
import com.lorvirio.alarmmobile.android.webservice.listener.BaseMainActivityTokenRequestListener;
import com.lorvirio.alarmmobile.android.webservice.request.BaseTokenRequest;
import com.lorvirio.alarmmobile.android.webservice.request.SetDashboardCardSettingsRequest;
import com.lorvirio.alarmmobile.android.webservice.response.DashboardCardListItem;
import com.lorvirio.alarmmobile.android.webservice.response.GetDashboardCardSettingsResponse;
import com.lorvirio.alarmmobile.android.webservice.response.SetDashboardCardSettingsResponse;
import com.mobeta.android.dslv.DragSortListView;
import com.mobeta.android.dslv.SimpleFloatViewManager;

import java.util.ArrayList;

public class EditDashboardFragment extends AlarmFragment {

    private static final String EXTRA_CARDS_LIST = "CARDS_LIST";

    private DragSortListView mList;
    private DashboardAdapter mAdapter;
    /**
     * Size of the full cached settings list before filtering; Apply uses it as the range of card
     * types to fill back in.
     */
    private int mNumberOfCards = 0;
    /**
     * Edited list restored from saved state. doRefresh uses it once and then clears it.
     */
    private ArrayList<DashboardCardListItem> mSavedList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.edit_dashboard_fragment, container, false);

        mList = (DragSortListView) view.findViewById(R.id.edit_dashboard_list);

        if (savedInstanceState != null) {
            mSavedList = (ArrayList<DashboardCardListItem>) savedInstanceState.get(EXTRA_CARDS_LIST);
        }

        TextView applyButton = (TextView) view.findViewById(R.id.edit_dashboard_apply_button);

        applyButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With no adapter, the settings were never loaded, so there is nothing to apply.
                if (mAdapter == null) {
                    finishFragment();
                } else {
                    ArrayList<DashboardCardListItem> list = mAdapter.getCardsList();
                    SparseIntArray map = new SparseIntArray();

                    for (DashboardCardListItem card : list) {
                        map.put(card.getCardType(), card.getCardType());
                    }

                    // Assumes card types run from 0 to mNumberOfCards - 1. For example, if 6 types
                    // were cached and the list shows types 0, 2 and 5, then types 1, 3 and 4 are
                    // appended at the end, marked as selected.
                    for (int i = 0; i < mNumberOfCards; i++) {
                        if (map.get(i, -1) == -1) {
                            DashboardCardListItem newCard = new DashboardCardListItem();
                            newCard.setCardType(i);
                            newCard.setSelected(true);
                            list.add(newCard);
                        }
                    }

                    GetDashboardCardSettingsResponse response = new GetDashboardCardSettingsResponse();
                    response.setDashboardCardSettingsList(list);
                    GetDashboardCardSettingsResponse cachedCardListResponse = getCachedResponse(GetDashboardCardSettingsResponse.class);
                    
                    // Compared with equals against the cached settings; an unchanged list closes
                    // the editor without caching or sending anything.
                    if (!response.equals(cachedCardListResponse)) {
                        // The new order is cached before the request is sent, so the dashboard
                        // reads it without waiting for the server.
                        cacheResponse(response);
                        
                        SetDashboardCardSettingsRequest request = new SetDashboardCardSettingsRequest(
                                getSelectedCustomerId(), list);
                        request.setListener(new SetDashboardCardSettingsRequestListener(request));
                        getApplicationInstance().getRequestProcessor().queueRequest(request);
                    }
                    finishFragment();
                }
            }
        });

        TextView cancelButton = (TextView) view.findViewById(R.id.edit_dashboard_cancel_button);

        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finishFragment();
            }
        });

        SimpleFloatViewManager simpleFloatViewManager = new SimpleFloatViewManager(mList);
        // ARGB value: black with an alpha of 0x1A out of 0xFF, about 10% opacity, behind the
        // dragged row.
        simpleFloatViewManager.setBackgroundColor(0x1A000000);
        mList.setFloatViewManager(simpleFloatViewManager);

        return view;
    }

    private DragSortListView.DropListener mOnDrop = new DragSortListView.DropListener() {

        @Override
        public void drop(int from, int to) {
            // Moves the item by removing it and then inserting it at the target index. For
            // example, [A,B,C,D] dragged from 0 to 2 becomes [B,C,A,D].
            if (from != to) {
                DashboardCardListItem item = mAdapter.getItem(from);
                mAdapter.remove(item);
                mAdapter.insert(item, to);
            }
        }
    };

    private class DashboardAdapter extends ArrayAdapter<DashboardCardListItem> {

        /**
         * The list passed to ArrayAdapter, which works on it directly, so drops and checkbox
         * changes appear here for Apply and for saved state.
         */
        private ArrayList<DashboardCardListItem> mmCardList;

        public DashboardAdapter(Context context, int textViewResourceId,
                ArrayList<DashboardCardListItem> objects) {
            super(context, textViewResourceId, objects);

            mmCardList = objects;
        }

        public ArrayList<DashboardCardListItem> getCardsList() {
            return mmCardList;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                LayoutInflater vi = (LayoutInflater) getMainActivity().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
                convertView = vi.inflate(R.layout.edit_dashboard_row, parent, false);

                holder = new ViewHolder();
                holder.mmName = (CheckBox) convertView.findViewById(com.telerik.widget.chart.R.id.checkbox);
                holder.mmHandler = (ImageView) convertView.findViewById(R.id.drag_handle);
                // Tints the drag handle by multiplying its drawable with black.
                holder.mmHandler.getDrawable().setColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY);

                convertView.setTag(holder);
                float scale = getResources().getDisplayMetrics().density;
                // Adds 8 dp of left padding, converted to pixels and rounded: at density 2.0 this
                // is 16 px.
                holder.mmName.setPadding(holder.mmName.getPaddingLeft() + (int) (8.0f * scale + 0.5f),
                        holder.mmName.getPaddingTop(), holder.mmName.getPaddingRight(), holder.mmName.getPaddingBottom());

                // The listener is set once per inflated row and reads the item from the checkbox
                // tag. A recycled row therefore updates whichever item getView last bound to it.
                holder.mmName.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        CheckBox cb = (CheckBox) v;
                        DashboardCardListItem card = (DashboardCardListItem) cb.getTag();
                        card.setSelected(cb.isChecked());
                    }
                });
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final DashboardCardListItem card = mmCardList.get(position);
            // The row label comes from the activity's fragment for this card type, using the
            // selected permissions.
            holder.mmName.setText(getMainActivity()
                    .getDashboardCardFragment(card.getCardType())
                    .getCardTitleResource(getApplicationInstance().getCustomerPermissionsPreferencesAdapter().getSelectedPermissionsManager()));
            holder.mmName.setChecked(card.isSelected());
            holder.mmName.setTag(card);

            return convertView;
        }

        private class ViewHolder {
            private CheckBox mmName;
            private ImageView mmHandler;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (mAdapter != null) {
            // The edited list is saved as Serializable so order and checkbox changes survive
            // recreation; onCreateView reads it back into mSavedList.
            outState.putSerializable(EXTRA_CARDS_LIST, mAdapter.getCardsList());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloads the rows only when the cached card settings call for a refresh.
        if (shouldRefreshCachedResponse(GetDashboardCardSettingsResponse.class)) {
            doRefresh();
        }
    }

    @Override
    public void doRefresh() {
        GetDashboardCardSettingsResponse cachedResponse = getCachedResponse(GetDashboardCardSettingsResponse.class);
        if (cachedResponse != null) {
            ArrayList<DashboardCardListItem> cardsList = cachedResponse.getDashboardCardSettingsList();
            mNumberOfCards = cardsList.size();
            ArrayList<DashboardCardListItem> newCardsList;

            //use the saved list if there is one so as not to reset to the cache on a configuration change 
            if (mSavedList == null) {
                newCardsList = new ArrayList<DashboardCardListItem>();
                for (DashboardCardListItem card : cardsList) {
                    ReorderableCard reorderableCard = getMainActivity().getDashboardCardFragment(card.getCardType());
                    // Keeps a type only if the permissions allow it and its card reports data in
                    // its own cached response. The kept entries are new objects, so checking a box
                    // never changes the cached items before Apply.
                    if (getPermissionsCheckerForCardType(card.getCardType())
                            && reorderableCard.cardHasData(getCachedResponse(reorderableCard.getCardDataClass()))) {
                        DashboardCardListItem newCard = new DashboardCardListItem();
                        newCard.setCardType(card.getCardType());
                        newCard.setSelected(card.isSelected());
                        newCardsList.add(newCard);
                    }
                }
            } else {
                newCardsList = mSavedList;
                mSavedList = null;
            }


            // A fresh adapter replaces any earlier one, and the drop listener is reattached to the
            // list.
            mAdapter = new DashboardAdapter(getMainActivity(), R.layout.edit_dashboard_row, newCardsList);
            mList.setAdapter(mAdapter);
            mList.setDropListener(mOnDrop);
        }

    }

    @Override
    public PermissionsChecker getPermissionsChecker() {
        return new NoPermissionsChecker();
    }

    private class SetDashboardCardSettingsRequestListener extends BaseMainActivityTokenRequestListener<SetDashboardCardSettingsResponse> {

        public SetDashboardCardSettingsRequestListener(
                BaseTokenRequest<SetDashboardCardSettingsResponse> delegatedRequest) {
            super(getApplicationInstance(), getMainActivity(), delegatedRequest);
        }

        /**
         * Nothing happens on success, since Apply already cached the new settings before sending
         * them.
         */
        @Override
        protected void notifyTokenValid(SetDashboardCardSettingsResponse response) {
            // Do nothing.
        }

        @Override
        protected void doRequestFinished() {
            // Do nothing.
        }

    }
}
