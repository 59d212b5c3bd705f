/*
 * A base dialog fragment that builds an AlertDialog from overridable hooks: a title, one kind of
 * body and up to three buttons. onCreateDialog reads every hook once, fills the body from the
 * first hook that supplies content, then lets each button hook hide its button while counting down
 * mVisibleButtons. That count decides whether the button bar and its dividers show. Choice lists
 * keep their state in adapters stored in fields, and subclasses read it back through
 * getSelectedIndex and getSelectedIndices. Setting the retain flag in onCreate keeps the instance
 * across configuration changes, and the dialog is rebuilt each time.
 */
package com.lorvirio.alarmmobile.android.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Spannable;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lorvirio.alarmmobile.android.AlarmMobile;
import com.lorvirio.alarmmobile.android.activity.MainActivity;
import com.lorvirio.alarmmobile.android.vivint.R;

/*
 * dialog_title.xml
 * dialog_body.xml
 * dialog_item.xml
 * dialog_checkbox.xml
 * dialog_radio_button.xml
 * dialog_radio_button_right_aligned.xml
 */

public class AlarmDialogFragment extends DialogFragment {

    /**
     * Number of buttons still shown. onCreateDialog resets it to 3 and each base button hook
     * subtracts one, so it ends between 0 and 3 when an override that shows its button does not
     * subtract.
     */
    private int mVisibleButtons;
    /**
     * Set only when a single-choice body is built; until then getSelectedIndex returns -1.
     */
    private SingleChoiceAdapter mSingleChoiceAdapter;
    /**
     * Set only when a multi-choice body is built; until then getSelectedIndices returns null.
     */
    private MultiChoiceAdapter mMultiChoiceAdapter;

    /*
     * LIFECYCLE
     */

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A retained instance keeps these fields across configuration changes, while
        // onCreateDialog runs again for every new dialog.
        setRetainInstance(true);
        // getCancelable defaults to true, so a subclass returns false to stop back presses and
        // outside touches from dismissing the dialog.
        setCancelable(getCancelable());

        mVisibleButtons = 3;
        mSingleChoiceAdapter = null;
        mMultiChoiceAdapter = null;
    }

    @Override
    public void onDestroyView() {
        // Dismissing here and clearing the listener on a retained instance keeps the dialog from
        // outliving the view across configuration changes. The order matters because the listener
        // is cleared before dismiss runs.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setOnDismissListener(null);
        }

        if (getDialog() != null) {
            getDialog().dismiss();
        }

        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /*
     * DIALOG
     */

    @SuppressLint("InflateParams")
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final LayoutInflater inflater = LayoutInflater.from(getActivity());
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Reset on every build because the retained instance would otherwise carry the previous
        // count into this pass and drop below zero.
        mVisibleButtons = 3;

        // Title

        CharSequence title = getTitle();
        // A plain String title takes precedence, so a styled Spannable title is used only while
        // getTitle returns null.
        if (title == null) {
            title = getTitleSpannable();
        }

        if (title != null) {
            // Inflated with a null parent, which is why the InflateParams lint warning is
            // suppressed; the view replaces the builder's default title.
            final View titleView = inflater.inflate(R.layout.dialog_title, null, false);

            TextView textView = (TextView)titleView.findViewById(R.id.dialog_title);
            textView.setText(title);

            builder.setCustomTitle(titleView);
        }

        // Body

        final View body = inflater.inflate(R.layout.dialog_body, null, false);

        // Every content hook is read once before any branch runs; the base versions return null,
        // -1 or false.
        final String          msgStr           = getMessage();
        final String[]        items            = getItems();
        final BaseAdapter     itemAdapter      = getItemAdapter();
        final String[]        scItems          = getSingleChoiceItems();
        final String[]        nscItems         = getRightAlignedSingleChoiceItems();
        final int             checkedItem      = getCheckedItem();
        final String[]        mcItems          = getMultiChoiceItems();
        final boolean[]       checkedItems     = getCheckedItems();
        final View            customView       = getCustomView();
        final OnItemClickListener onItemClickListener = getOnItemClickListener();

        // Only the first matching branch fills the body, so a subclass that returns both a message
        // and items shows only the message.
        if (msgStr != null) {
            TextView tview = (TextView)body.findViewById(R.id.dialog_body_message);
            tview.setVisibility(View.VISIBLE);
            tview.setText(msgStr);
            tview.setMovementMethod(new ScrollingMovementMethod());
        } else if (items != null && onItemClickListener != null) {
            ListView lview = (ListView)body.findViewById(R.id.dialog_body_item_list);
            lview.setVisibility(View.VISIBLE);
            lview.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.dialog_item, items));
            lview.setOnItemClickListener(onItemClickListener);
            lview.setFastScrollEnabled(getEnableFastScroll());
        } else if (itemAdapter != null && onItemClickListener != null) {
            ListView lview = (ListView)body.findViewById(R.id.dialog_body_item_list);
            lview.setVisibility(View.VISIBLE);
            lview.setAdapter(itemAdapter);
            lview.setOnItemClickListener(onItemClickListener);
            lview.setFastScrollEnabled(getEnableFastScroll());
        } else if (scItems != null && checkedItem > -1) {
            ListView lview = (ListView)body.findViewById(R.id.dialog_body_item_list);
            lview.setVisibility(View.VISIBLE);
            mSingleChoiceAdapter = new SingleChoiceAdapter(scItems, checkedItem, onItemClickListener);
            lview.setAdapter(mSingleChoiceAdapter);
        } else if (nscItems != null) {
            ListView lview = (ListView)body.findViewById(R.id.dialog_body_item_list);
            lview.setVisibility(View.VISIBLE);
            mSingleChoiceAdapter = new SingleChoiceAdapter(nscItems, checkedItem, onItemClickListener, true, lview);
            lview.setAdapter(mSingleChoiceAdapter);
        } else if (mcItems != null && checkedItems != null) {
            ListView lview = (ListView)body.findViewById(R.id.dialog_body_item_list);
            lview.setVisibility(View.VISIBLE);
            mMultiChoiceAdapter = new MultiChoiceAdapter(mcItems, checkedItems, onItemClickListener);
            lview.setAdapter(mMultiChoiceAdapter);
        } else if (customView != null) {
            FrameLayout contentsLayout = (FrameLayout)body.findViewById(R.id.dialog_body_contents);
            contentsLayout.addView(customView);
        } else {
            // When no body hook supplies content, null is returned and no dialog is built.
            return null;
        }

        // Only visual: the item list's press highlight and cache color become transparent, and any
        // click listeners stay attached.
        if (shouldDisableListItemClicks()) {
            ListView lview = (ListView)body.findViewById(R.id.dialog_body_item_list);
            lview.setSelector(new ColorDrawable(Color.TRANSPARENT));
            lview.setCacheColorHint(Color.TRANSPARENT);
        }

        // Buttons

        final TextView positiveButton = (TextView)body.findViewById(R.id.dialog_positive_button);
        // Button hooks run in positive, negative, neutral order, once per build.
        initPositiveButton(positiveButton);

        final TextView negativeButton = (TextView)body.findViewById(R.id.dialog_negative_button);
        initNegativeButton(negativeButton);

        final TextView neutralButton = (TextView)body.findViewById(R.id.dialog_neutral_button);
        initNeutralButton(neutralButton);

        // With 2 buttons shown, only the first divider appears; with 3, both appear; with 1, none;
        // with 0, the whole bar is hidden.
        if (mVisibleButtons == 0) {
            body.findViewById(R.id.dialog_buttons).setVisibility(View.GONE);
        } else if (mVisibleButtons > 1) {
            body.findViewById(R.id.dialog_button_divider_1).setVisibility(View.VISIBLE);
            if (mVisibleButtons > 2) {
                body.findViewById(R.id.dialog_button_divider_2).setVisibility(View.VISIBLE);
            }
        }

        // Finish up

        builder.setView(body);

        AlertDialog dialog = builder.create();
        // Sets the same body again with zero spacing on each side, so the layout sits flush
        // against the dialog edges.
        dialog.setView(body, 0, 0, 0, 0);
        // Resizes the window when the soft keyboard opens, keeping inputs in a custom view
        // visible.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        return dialog;
    }

    /*
     * PROTECTED
     */

    protected MainActivity getMainActivity() {
        // Casts the host activity, so this only works while the fragment is attached to a
        // MainActivity.
        return (MainActivity)getActivity();
    }

    protected AlarmMobile getApplicationInstance() {
        return getMainActivity().getApplicationInstance();
    }

    /**
     * Title hook; returning non-null here overrides getTitleSpannable.
     */
    protected String getTitle() {
        return null;
    }

    protected Spannable getTitleSpannable() {
        return null;
    }

    protected String getMessage() {
        return null;
    }

    protected String[] getItems() {
        return null;
    }

    protected BaseAdapter getItemAdapter() {
        return null;
    }

    protected String[] getSingleChoiceItems() {
        return null;
    }

    protected String[] getMultiChoiceItems() {
        return null;
    }

    protected String[] getRightAlignedSingleChoiceItems() {
        return null;
    }

    protected View getCustomView() {
        return null;
    }

    protected OnItemClickListener getOnItemClickListener() {
        return null;
    }

    /**
     * -1 means nothing is selected and disables the plain single-choice branch.
     */
    protected int getCheckedItem() {
        return -1;
    }

    protected boolean[] getCheckedItems() {
        return null;
    }

    /**
     * Applied only to the plain item list and the item adapter list.
     */
    protected boolean getEnableFastScroll() {
        return false;
    }

    protected boolean shouldDisableListItemClicks() {
        return false;
    }

    /**
     * Base behaviour hides the button and lowers the count; an override that shows the button
     * should skip both, since calling super hides it again.
     */
    protected void initPositiveButton(final TextView positiveButton) {
        positiveButton.setVisibility(View.GONE);
        mVisibleButtons--;
    }

    protected void initNegativeButton(final TextView negativeButton) {
        negativeButton.setVisibility(View.GONE);
        mVisibleButtons--;
    }

    protected void initNeutralButton(final TextView neutralButton) {
        neutralButton.setVisibility(View.GONE);
        mVisibleButtons--;
    }

    protected int getSelectedIndex() {
        // Also -1 for a right-aligned list that started with -1 and has not been tapped yet.
        return mSingleChoiceAdapter != null ? mSingleChoiceAdapter.getSelectedIndex() : -1;
    }

    protected boolean[] getSelectedIndices() {
        // Returns the adapter's own array, the same one getCheckedItems handed in, with clicks
        // already applied.
        return mMultiChoiceAdapter != null ? mMultiChoiceAdapter.getSelectedIndices() : null;
    }

    protected boolean getCancelable() {
        return true;
    }

    /*
     * ADAPTER
     */

    private class MultiChoiceAdapter extends BaseAdapter {

        private String[] items;
        private boolean[] selections;
        private OnItemClickListener listener;

        /**
         * Keeps initialSelections itself, so taps flip entries in the caller's array.
         */
        public MultiChoiceAdapter(final String[] items,
                                  final boolean[] initialSelections,
                                  final OnItemClickListener listener) {
            this.items = items;
            this.selections = initialSelections;
            this.listener = listener;
        }

        @Override
        public int getCount() {
            // The row count comes from items alone, so selections must cover every index.
            return items.length;
        }

        @Override
        public Object getItem(final int position) {
            return null;
        }

        @Override
        public long getItemId(final int position) {
            return 0;
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_checkbox, null, false);
            }

            final CheckBox checkBox = (CheckBox)view.findViewById(android.R.id.text1);
            checkBox.setText(items[position]);
            // The tag carries the row position, and the listener is replaced on every bind, so a
            // recycled checkbox always toggles its current row.
            checkBox.setTag(position);
            checkBox.setChecked(selections[position]);
            checkBox.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {
                    final int pos = (Integer)v.getTag();
                    selections[pos] = !selections[pos];
                    // Rebinds the visible rows so each checkbox matches the array.
                    notifyDataSetChanged();

                    if (listener != null) {
                        // The listener gets a null parent view and id 0, so receivers should rely
                        // on the position only.
                        listener.onItemClick(null, v, pos, 0);
                    }
                }
            });

            return view;
        }

        public boolean[] getSelectedIndices() {
            return selections;
        }
    }

    private class SingleChoiceAdapter extends BaseAdapter {

        private String[] items;
        private OnItemClickListener listener;
        private boolean rightAligned;
        /**
         * Set only by the five-argument constructor and used as the inflation parent for
         * right-aligned rows, so the list's layout params apply to them.
         */
        private ListView list;
        /**
         * Index of the checked row; -1 leaves every row unchecked.
         */
        private int selection;

        public SingleChoiceAdapter(final String[] items,
                                   final int initialSelection,
                                   final OnItemClickListener listener) {
            this.items = items;
            this.selection = initialSelection;
            this.listener = listener;
        }

        public SingleChoiceAdapter(final String[] items,
                                   final int initialSelection,
                                   final OnItemClickListener listener,
                                   final boolean rightAligned,
                                   final ListView list) {
            this.items = items;
            this.selection = initialSelection;
            this.listener = listener;
            this.rightAligned = rightAligned;
            this.list = list;
        }

        @Override
        public int getCount() {
            return items.length;
        }

        @Override
        public Object getItem(final int position) {
            return null;
        }

        @Override
        public long getItemId(final int position) {
            return 0;
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                // rightAligned is fixed per adapter, so a recycled convertView always has the
                // matching layout.
                if (rightAligned) {
                    view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_radio_button_right_aligned, list, false);
                } else {
                    view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_radio_button, null, false);
                }
            }

            final RadioButton radioButton = (RadioButton)view.findViewById(android.R.id.text1);
            radioButton.setText(items[position]);
            radioButton.setTag(position);
            // Only the row equal to selection is checked; with selection 2, row 2 is checked and
            // every other row unchecked.
            radioButton.setChecked(position == selection);
            radioButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {
                    // Storing the tapped position and rebinding all rows unchecks the previously
                    // selected row.
                    selection = (Integer)v.getTag();
                    notifyDataSetChanged();

                    if (listener != null) {
                        // Same contract as the multi-choice listener: null parent, the new
                        // selection as position, and id 0.
                        listener.onItemClick(null, v, selection, 0);
                    }
                }
            });

            return view;
        }

        public int getSelectedIndex() {
            return selection;
        }
    }
}
