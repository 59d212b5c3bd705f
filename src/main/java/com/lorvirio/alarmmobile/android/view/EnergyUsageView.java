/*
 * A compound layout with an energy usage graph image, a progress bar shown until the graph
 * arrives, and a legend list whose rows cannot be clicked. init inflates the layout and binds a
 * private ArrayAdapter to mLegendItems. updateGraphAndLegend later sets the bitmap, hides the
 * progress bar and refills that same list so the adapter redraws. An optional OnMeasureListener is
 * notified after each measure pass.
 */
package com.lorvirio.alarmmobile.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvirio.alarmmobile.android.vivint.R;
import com.lorvirio.alarmmobile.android.webservice.response.EnergyLegendListItem;

import java.util.ArrayList;
import java.util.List;

public class EnergyUsageView extends RelativeLayout {

    private ImageView mImageView;
    private ProgressBar mProgressBar;
    private EnergyLegendItemAdapter mLegendItemAdapter;
    private ArrayList<EnergyLegendListItem> mLegendItems;

    public EnergyUsageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // isInEditMode is true in layout preview tools. There init is skipped, so the child view
        // and adapter fields stay null.
        if (!isInEditMode())
            init();
    }

    public EnergyUsageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode())
            init();
    }

    public EnergyUsageView(Context context) {
        super(context);
        if (!isInEditMode())
            init();
    }

    private OnMeasureListener mOnMeasureListener;

    public void setOnMeasureListener(OnMeasureListener onMeasureListener) {
        mOnMeasureListener = onMeasureListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The listener runs after super.onMeasure, so the measured width and height of this pass
        // are already set when it is called.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (mOnMeasureListener != null) {
            mOnMeasureListener.onMeasureListenerEvent();
        }
    }

    private void init() {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true, the inflated children are added directly to this layout, which
        // is why findViewById below finds them.
        layoutInflater.inflate(R.layout.energy_usage_view, this, true);

        mImageView = (ImageView) findViewById(R.id.energy_usage_graph);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_bar);

        ListView legendListView = (ListView) findViewById(R.id.energy_usage_sliding_drawer_content);

        mLegendItems = new ArrayList<>();
        // The adapter is given mLegendItems itself, so later changes to this list appear after
        // notifyDataSetChanged.
        mLegendItemAdapter = new EnergyLegendItemAdapter(getContext(), R.layout.energy_legend_item, mLegendItems);
        legendListView.setAdapter(mLegendItemAdapter);

        mLegendItemAdapter.notifyDataSetChanged();
    }

    /**
     * Requires init to have run. The given legend is copied into mLegendItems, so later changes to
     * the caller's list do not reach the view.
     */
    public void updateGraphAndLegend(Bitmap bitmap, ArrayList<EnergyLegendListItem> legend) {
        mImageView.setImageBitmap(bitmap);
        mProgressBar.setVisibility(View.GONE);

        mLegendItems.clear();
        mLegendItems.addAll(legend);
        mLegendItemAdapter.notifyDataSetChanged();
    }

    public interface OnMeasureListener {
        public void onMeasureListenerEvent();
    }

    private class EnergyLegendItemAdapter extends ArrayAdapter<EnergyLegendListItem> {

        private int mmResource;

        public EnergyLegendItemAdapter(Context context, int resource, List<EnergyLegendListItem> objects) {
            super(context, resource, objects);
            mmResource = resource;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A recycled row is reused and its text and colors are overwritten below. Only a null
            // convertView inflates a new row, without attaching it to parent.
            if (convertView == null) {
                LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = layoutInflater.inflate(mmResource, parent, false);
            }

            EnergyLegendListItem legendItem = getItem(position);

            TextView rowText = (TextView) convertView.findViewById(R.id.row_text);
            TextView rowColor = (TextView) convertView.findViewById(R.id.row_color);

            // The item color is a hex string without '#', for example "FF8800" becomes "#FF8800".
            // Filling both text and background with it makes row_color a solid swatch. A value
            // parseColor cannot read throws IllegalArgumentException.
            rowColor.setTextColor(Color.parseColor("#" + legendItem.getColor()));
            rowColor.setBackgroundColor(Color.parseColor("#" + legendItem.getColor()));
            rowText.setText(legendItem.getText());

            return convertView;
        }
    }
}
