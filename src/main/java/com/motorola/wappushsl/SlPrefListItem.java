package com.motorola.wappushsl;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.TwoLineListItem;

/**
 * A two-line list item that can be checked and draws a check mark.
 */
public class SlPrefListItem extends TwoLineListItem implements Checkable {
    /**
     * Constant for indicating checked state.
     */
    protected static final int[] CHECKED_STATE_SET = { android.R.attr.state_checked };

    /**
     * Flag that indicates if the item is checked.
     */
    protected boolean m_Checked;

    /**
     * Width of the check mark.
     */
    protected int m_CheckMarkWidth;

    /**
     * Check Mark Drawable.
     */
    protected Drawable m_CheckMarkDrawable;

    /**
     * Right padding without the check mark.
     */
    protected int m_BasePaddingRight = 10;

    /**
     * Constructs the ListItem instance.
     * 
     * @param context The UI context.
     * @param attrs The attributes defined in the XML.
     * @param defStyle Default style.
     */
    public SlPrefListItem(final Context context, final AttributeSet attrs,
            final int defStyle) {
        super(context, attrs, defStyle);

        // A ViewGroup skips onDraw by default; clearing the flag is required for the check mark to
        // be painted.
        setWillNotDraw(false);

        final TypedArray a =
            context
                .obtainStyledAttributes(attrs, R.styleable.SlPrefListItem,
                    defStyle, 0);
        // Index 1 is checkMark and index 0 is checked, matching the order of
        // R.styleable.SlPrefListItem.
        final Drawable checkMarkDrawable = a.getDrawable(1);
        if (checkMarkDrawable != null) {
            setCheckMarkDrawable(checkMarkDrawable);
        }
        final boolean checked = a.getBoolean(0, false);
        // m_Checked starts false, so only a true value here triggers a drawable refresh.
        setChecked(checked);
        a.recycle();
    }

    /**
     * Overloaded constructor of {@link SlPrefListItem(Context, attrs,
     * defStyle)}.
     * 
     * @param context The UI context.
     */
    public SlPrefListItem(final Context context) {
        this(context, null);
    }

    /**
     * Overloaded constructor of {@link SlPrefListItem(Context, attrs,
     * defStyle)}.
     * 
     * @param context The UI context.
     * @param attrs The attributes defined in the XML.
     */
    public SlPrefListItem(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Sets the item as 'checked' (selected) by setting the internal variable
     * and refreshing the drawable's state.
     * 
     * @param checked Flag indicating if the item is checked.
     */
    public void setChecked(final boolean checked) {
        // Skips the refresh when the state is unchanged, avoiding redundant invalidation.
        if (m_Checked != checked) {
            m_Checked = checked;
            refreshDrawableState();
        }
    }

    /**
     * Returns true if the item is checked, else false. The method interfaces
     * Checkable.
     * 
     * @return True if checked, false if not.
     */
    public boolean isChecked() {
        return m_Checked;
    }

    /**
     * This method is defined by the Checkable interface to toggle the checkbox.
     */
    public void toggle() {
        setChecked(!m_Checked);
    }

    /**
     * Associates a {@link Drawable} with this list item. Uses the width and
     * height of the drawable to modify the padding.
     * 
     * @param d The drawable for the check mark image.
     */
    public void setCheckMarkDrawable(Drawable d) {
        if (d != null) {
            if (m_CheckMarkDrawable != null) {
                // Detaches the previous drawable so it no longer invalidates or schedules work on
                // this view.
                m_CheckMarkDrawable.setCallback(null);
                unscheduleDrawable(m_CheckMarkDrawable);
            }
            d.setCallback(this);
            d.setVisible(getVisibility() == VISIBLE, false);
            // The size is measured in the checked state, so state-list drawables reserve room for
            // the checked image. The real state is restored below.
            d.setState(CHECKED_STATE_SET);
            setMinimumHeight(d.getIntrinsicHeight());
            m_CheckMarkWidth = d.getIntrinsicWidth();
            setPaddingRight(m_CheckMarkWidth + m_BasePaddingRight);
            d.setState(getDrawableState());
            m_CheckMarkDrawable = d;
        } else {
            // A null argument keeps any current drawable and only resets the padding.
            setPaddingRight(m_BasePaddingRight);
        }
        requestLayout();
    }

    /**
     * Calculates the padding by using the {@link TwoLineListItem} setPadding
     * method.
     * 
     * @param left The padding on the left side.
     * @param top The padding on the top.
     * @param right The padding on the right side.
     * @param bottom The padding on the bottom.
     */
    @Override
    public void setPadding(final int left, final int top, final int right,
            final int bottom) {
        super.setPadding(left, top, right, bottom);
        // The new right value becomes the base. The check-mark width is not in the padding again
        // until setCheckMarkDrawable is called.
        m_BasePaddingRight = getPaddingRight();
    }

    /**
     * Draw the instance of this class.
     * 
     * @param canvas The canvas on which the check mark is drawn.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // Since a list item is in a 'list', it needs to be somewhat lightweight
        // for efficiency. Draw Methods should be highly scrutinized.
        super.onDraw(canvas);
        final Drawable checkMark = m_CheckMarkDrawable;
        if (checkMark != null) {
            // The mark is centred vertically, just inside the base right padding.
            final int top = (getHeight() - checkMark.getIntrinsicHeight()) / 2;
            final int bottom = top + checkMark.getIntrinsicHeight();
            final int right = (getWidth() - m_BasePaddingRight);
            final int left = right - m_CheckMarkWidth;
            checkMark.setBounds(left, top, right, bottom);
            checkMark.draw(canvas);
        }
    }

    /**
     * Creates the state of drawable.
     * 
     * @param extraSpace An integer containing the space.
     * @return int[] Integer array containing drawable state.
     */
    @Override
    protected int[] onCreateDrawableState(final int extraSpace) {
        // The extra slot leaves room for the checked state merged below.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

    /**
     * This is a callback method that is called when this View's drawable state
     * changes i.e. CHECKED or UNCHECKED.
     */
    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (m_CheckMarkDrawable != null) {
            final int[] myDrawableState = getDrawableState();
            m_CheckMarkDrawable.setState(myDrawableState);
            // Repaints so the mark reflects the new state.
            invalidate();
        }
    }

    /**
     * Calls the super method directly, so the override does not overwrite m_BasePaddingRight with
     * the widened padding.
     */
    private void setPaddingRight(final int right) {
        super.setPadding(getPaddingLeft(), getPaddingTop(), right,
            getPaddingBottom());
    }
}
