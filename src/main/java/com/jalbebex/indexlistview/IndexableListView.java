package com.jalbebex.indexlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * A ListView whose fast scroll is an index bar at the right edge: the adapter's sections
 * (SectionIndexer) are drawn top to bottom, and touching or dragging over one jumps the list to
 * getPositionForSection.
 */
public class IndexableListView extends ListView {

    private static final int BAR_WIDTH_DP = 24;

    private boolean indexBarEnabled;
    private boolean indexing;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public IndexableListView(Context context) {
        super(context);
    }

    public IndexableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IndexableListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Shows or hides the index bar in place of the ListView's own fast-scroll thumb. Also called
     * from the ListView constructor, before this class's fields are set up.
     */
    @Override
    public void setFastScrollEnabled(boolean enabled) {
        indexBarEnabled = enabled;
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        SectionIndexer indexer = getSectionIndexer();
        if (indexer == null) {
            return;
        }
        Object[] sections = indexer.getSections();
        float barWidth = getBarWidth();
        float left = getWidth() - barWidth;
        float sectionHeight = (float) getHeight() / sections.length;

        paint.setColor(indexing ? 0x55000000 : 0x22000000);
        canvas.drawRect(left, 0, getWidth(), getHeight(), paint);

        paint.setColor(0xFF444444);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(Math.min(sectionHeight * 0.8f, barWidth * 0.6f));
        float baseline = sectionHeight / 2 - (paint.descent() + paint.ascent()) / 2;
        for (int i = 0; i < sections.length; i++) {
            canvas.drawText(sections[i].toString(), left + barWidth / 2, i * sectionHeight + baseline, paint);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A touch on the bar is kept from the rows under it.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && isInIndexBar(ev.getX())) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (isInIndexBar(ev.getX())) {
                    indexing = true;
                    jumpToSection(ev.getY());
                    invalidate();
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (indexing) {
                    jumpToSection(ev.getY());
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (indexing) {
                    indexing = false;
                    invalidate();
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    // The bar shows only with fast scroll on and an adapter that has sections.
    private SectionIndexer getSectionIndexer() {
        ListAdapter adapter = getAdapter();
        if (!indexBarEnabled || !(adapter instanceof SectionIndexer)) {
            return null;
        }
        SectionIndexer indexer = (SectionIndexer) adapter;
        Object[] sections = indexer.getSections();
        return sections == null || sections.length == 0 ? null : indexer;
    }

    private float getBarWidth() {
        return BAR_WIDTH_DP * getResources().getDisplayMetrics().density;
    }

    private boolean isInIndexBar(float x) {
        return getSectionIndexer() != null && x >= getWidth() - getBarWidth();
    }

    private void jumpToSection(float y) {
        SectionIndexer indexer = getSectionIndexer();
        int count = indexer.getSections().length;
        int section = (int) (y * count / getHeight());
        // A drag may go past the top or bottom of the list.
        section = Math.max(0, Math.min(count - 1, section));
        setSelection(indexer.getPositionForSection(section));
    }
}
