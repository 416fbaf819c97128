/*
 * Replacement of com.jess.ui.TwoWayGridView (a UI widget library that no registry serves): a
 * horizontally scrolling row that shows one adapter view per item, is rebuilt when the adapter
 * changes or its data set changes, and reports a tap on item i as onItemClick(this, child, i, id).
 */
package com.jess.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

public class TwoWayGridView extends TwoWayAdapterView<ListAdapter> {

    private ListAdapter mAdapter;
    private final LinearLayout mRow;
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillRow();
        }

        @Override
        public void onInvalidated() {
            fillRow();
        }
    };

    public TwoWayGridView(Context context) {
        this(context, null);
    }

    public TwoWayGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TwoWayGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        mRow = new LinearLayout(context);
        mRow.setOrientation(LinearLayout.HORIZONTAL);
        addView(mRow, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        fillRow();
    }

    /** Rebuilds the row: one child per adapter item, the old child handed back for reuse. */
    private void fillRow() {
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        for (int i = 0; i < count; i++) {
            View old = i < mRow.getChildCount() ? mRow.getChildAt(i) : null;
            View child = mAdapter.getView(i, old, mRow);
            if (child != old) {
                if (old != null) {
                    mRow.removeViewAt(i);
                }
                ViewGroup.LayoutParams lp = child.getLayoutParams();
                mRow.addView(child, i, lp != null ? new LinearLayout.LayoutParams(lp.width, lp.height)
                        : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            }
            final int position = i;
            child.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    performItemClick(v, position, mAdapter.getItemId(position));
                }
            });
        }
        while (mRow.getChildCount() > count) {
            mRow.removeViewAt(mRow.getChildCount() - 1);
        }
    }
}
