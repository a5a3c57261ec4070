/*
 * Horizontal tab row kept in step with a ViewPager. setUpWithAdapter records the pager's current
 * page as the marked tab, listens to paging, and attaches the adapter. While the finger drags, the
 * marked tab switches to the next page once the scroll offset passes positionThreshold. markTab
 * stores the new position in the adapter, rebinds every tab so only that one looks marked, and
 * scrolls it into view. Tab taps go the other way, through the pager.
 */
package com.zalraren.thelastedcamera.oppocamerastyle.adapters;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

/**
 * A row of tabs bound to a ViewPager both ways: a tab tap shows its page, and paging marks the
 * page's tab (the next one once the page offset passes the position threshold).
 */
public class RecyclerTabLayout extends RecyclerView {

    /** Tabs of a ViewPager; a tab marks itself when its position is the indicator position. */
    public abstract static class Adapter<T extends ViewHolder> extends RecyclerView.Adapter<T> {
        protected final ViewPager viewPager;
        /**
         * Index of the marked tab. Subclasses compare it with the bound position.
         */
        private int indicatorPosition;

        public Adapter(ViewPager viewPager) {
            this.viewPager = viewPager;
        }

        public ViewPager getViewPager() {
            return viewPager;
        }

        public int getCurrentIndicatorPosition() {
            return indicatorPosition;
        }

        public void setCurrentIndicatorPosition(int indicatorPosition) {
            this.indicatorPosition = indicatorPosition;
        }
    }

    private Adapter<?> tabAdapter;
    /**
     * Fraction of a page scroll past which the next tab is marked.
     */
    private float positionThreshold = 0.6f;

    public RecyclerTabLayout(Context context) {
        this(context, null);
    }

    public RecyclerTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context, HORIZONTAL, false));
    }

    public void setUpWithAdapter(Adapter<?> adapter) {
        tabAdapter = adapter;
        // Set before setAdapter so the first bind already marks the pager's current page.
        adapter.setCurrentIndicatorPosition(adapter.getViewPager().getCurrentItem());
        adapter.getViewPager().addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Example with the default 0.6: dragging from page 2 towards 3 marks tab 3 at
                // offset 0.7 and tab 2 again if the offset falls back to 0.5.
                markTab(positionOffset > positionThreshold ? position + 1 : position);
            }

            @Override
            public void onPageSelected(int position) {
                markTab(position);
            }
        });
        setAdapter(adapter);
    }

    public void setPositionThreshold(float positionThreshold) {
        this.positionThreshold = positionThreshold;
    }

    private void markTab(int position) {
        // Repeated callbacks for the same position do nothing, so the tabs are rebound only when
        // the mark moves.
        if (position != tabAdapter.getCurrentIndicatorPosition()) {
            tabAdapter.setCurrentIndicatorPosition(position);
            tabAdapter.notifyDataSetChanged();
            scrollToPosition(position);
        }
    }
}
