/*
 * Row of small circles under a ViewPager, one per page of its adapter: the current page's circle
 * is filled, the others are outlined. It listens to the pager it is bound to, redraws when the
 * page changes and passes every page event on to a listener set with setOnPageChangeListener.
 */
package in.melvilix.client.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class CirclePageIndicator extends View implements PageIndicator {

    /**
     * The radius is 4 dp turned into pixels. The gaps in onDraw and the size asked for in
     * onMeasure are both multiples of it. For example, density 2.0 gives an 8 px radius and a 2 px
     * outline.
     */
    private static final int COLOR = 0xFF3F51B5;

    private final float mRadius;
    private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    /**
     * Index of the filled circle. It is kept in step with the pager by setViewPager,
     * setCurrentItem, onPageSelected and the idle case of onPageScrollStateChanged.
     */
    private int mCurrentPage;

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mRadius = 4 * density;
        mPaintFill.setStyle(Paint.Style.FILL);
        mPaintFill.setColor(COLOR);
        mPaintStroke.setStyle(Paint.Style.STROKE);
        mPaintStroke.setStrokeWidth(density);
        mPaintStroke.setColor(COLOR);
    }

    /**
     * Zero when no pager is bound or the bound pager has no adapter. Then onDraw draws nothing and
     * onMeasure asks only for the padding plus 2 px.
     */
    private int getCount() {
        if (mViewPager == null || mViewPager.getAdapter() == null) {
            return 0;
        }
        return mViewPager.getAdapter().getCount();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getCount();
        if (count == 0) {
            return;
        }
        // Circles are 3 radii apart, centred in the view.
        float step = mRadius * 3;
        // Distance from the first centre to the last. With 3 pages and an 8 px radius, step is 24
        // and width is 48, so in an unpadded 100 px view the centres fall at 26, 50 and 74.
        float width = (count - 1) * step;
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - width) / 2;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(left + i * step, cy, mRadius, i == mCurrentPage ? mPaintFill : mPaintStroke);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getCount();
        // Count diameters plus one radius-wide gap between neighbours, plus 2 px slack. This
        // matches onDraw's 3-radius step; 3 pages at 8 px give 48 + 16 + 2 = 66 px plus padding.
        // Math.max keeps zero pages from subtracting a gap.
        int width = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * mRadius + Math.max(0, count - 1) * mRadius + 2);
        int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * mRadius + 2);
        // resolveSize lets an exact or at-most spec from the parent override these wished-for
        // sizes.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    public void setViewPager(ViewPager view) {
        if (mViewPager == view) {
            // Already bound; the pager may have a new adapter, so take its page again.
            mCurrentPage = view.getCurrentItem();
            requestLayout();
            invalidate();
            return;
        }
        // Unhooks from the previous pager so its page changes no longer move this indicator.
        if (mViewPager != null) {
            mViewPager.removeOnPageChangeListener(this);
        }
        mViewPager = view;
        // Registering this view is what makes the pager call onPageSelected and the other
        // callbacks below.
        mViewPager.addOnPageChangeListener(this);
        mCurrentPage = view.getCurrentItem();
        requestLayout();
        invalidate();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        // Binding comes first, because setCurrentItem throws while no pager is bound.
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        if (mViewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        // The pager may already report the change through onPageSelected. Setting mCurrentPage
        // here as well keeps the circle right either way.
        mViewPager.setCurrentItem(item);
        mCurrentPage = item;
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        // The circle count is read from the adapter only when measuring. A layout pass is needed
        // for the width to follow a changed page count.
        requestLayout();
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // The indicator updates its own page before passing the event on, so a listener that reads
        // the view sees the new state.
        mCurrentPage = position;
        invalidate();
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // When a scroll settles, the page is re-read from the pager. This keeps the filled circle
        // right even if a selection event was not seen.
        if (state == ViewPager.SCROLL_STATE_IDLE && mViewPager != null) {
            mCurrentPage = mViewPager.getCurrentItem();
            invalidate();
        }
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }
}
