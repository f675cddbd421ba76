/*
 * A SegmentedGroup whose tint and checked-text colors come from color resource ids set in XML,
 * looked up through SkinCompatResources so that applySkin can recolor it for the active skin.
 */
package skin.support.segmentgroup.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import info.hoang8f.android.segmented.SegmentedGroup;

import skin.support.content.res.SkinCompatResources;
import skin.support.segmentgroup.R;
import skin.support.widget.SkinCompatSupportable;

/**
 * 换肤用的 SegmentedGroup
 */
public class SkinSegmentedGroup extends SegmentedGroup implements SkinCompatSupportable {
    /**
     * Resource ids, not resolved colors, are kept so that each applySkin call looks them up again
     * under the current skin; 0 means the attribute was absent.
     */
    private int checkedTextColorId = 0;
    private int tintColorId = 0;

    public SkinSegmentedGroup(Context context) {
        super(context);
    }

    public SkinSegmentedGroup(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SegmentedGroup);
        try {
            checkedTextColorId = ta.getResourceId(R.styleable.SegmentedGroup_sc_checked_text_color, 0);
            tintColorId = ta.getResourceId(R.styleable.SegmentedGroup_sc_tint_color, 0);
        } finally {
            // Recycling inside finally returns the TypedArray even if reading an attribute throws.
            ta.recycle();
        }

        // Applies the skin colors right away, so the view starts out matching the active skin.
        applySkin();
    }

    @Override
    public void applySkin() {
        int checkedTextColor = SkinCompatResources.getInstance().getColor(checkedTextColorId);
        int tintColor =  SkinCompatResources.getInstance().getColor(tintColorId);
        // The tint color goes first and the checked-text color second.
        setTintColor(tintColor,checkedTextColor);
    }
}
