/*
 * A progress button whose state backgrounds take their colours from the skin library, so they can
 * be recoloured when the skin changes. The constructor reads colour resource ids from the
 * FlatButton and ProcessButton attributes, builds a pressed/normal state list and three rounded
 * drawables for progress, complete and error, and sets the state list as the background. The state
 * callbacks switch the background between these drawables and set any configured text for that
 * state. applySkin rebuilds the state list from the stored ids and recolours the other three in
 * place.
 */
package skin.support.actionprocessbutton.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;

import com.dd.processbutton.iml.ActionProcessButton;

import skin.support.actionprocessbutton.R;
import skin.support.content.res.SkinCompatResources;
import skin.support.widget.SkinCompatSupportable;

/**
 * 一个自定义带进度条的按钮
 */
public class SkinActionProcessButton extends ActionProcessButton implements SkinCompatSupportable {
    /**
     * 普通色资源id
     */
    private int normalColorResId = 0;
    /**
     * 按压色资源id
     */
    private int pressedColorResId = 0;
    /**
     * 进度色资源Id
     */
    private int progressColorResId = 0;
    /**
     * 完成色资源Id
     */
    private int completeColorResId = 0;
    /**
     * 错误色资源Id
     */
    private int errorColorResId = 0;
    /**
     * 普通状态裱
     */
    private StateListDrawable normalStateDrawable;
    /**
     * 进度裱
     */
    private GradientDrawable progressDrawable;
    /**
     * 完成裱
     */
    private GradientDrawable completeDrawable;
    /**
     * 错误裱
     */
    private GradientDrawable errorDrawable;

    public SkinActionProcessButton(Context context) {
        this(context, null);
    }

    public SkinActionProcessButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SkinActionProcessButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The two TypedArrays are recycled in the finally block even if a lookup or cast throws;
        // defStyleAttr goes only to the FlatButton lookup.
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.FlatButton, defStyleAttr, 0);
        TypedArray typedArray = getTypedArray(context, attrs, R.styleable.ProcessButton);
        try {
            normalStateDrawable = new StateListDrawable();
            // These ids must be read before the create methods below, which colour from these
            // fields; an absent attribute leaves the id at 0.
            normalColorResId = attributes.getResourceId(R.styleable.FlatButton_pb_colorNormal, 0);
            pressedColorResId = attributes.getResourceId(R.styleable.FlatButton_pb_colorPressed, 0);
            // The pressed state is added first because a state list uses the first entry that
            // matches; the empty state set matches anything, so if it came first the pressed entry
            // would never show.
            normalStateDrawable.addState(new int[]{android.R.attr.state_pressed}, createPressedDrawable());
            normalStateDrawable.addState(new int[]{}, createNormalLayerDrawable());

            // mutate gives each drawable its own state, so setting the corner radius and colour
            // does not change other drawables loaded from the same resource.
            progressDrawable = (GradientDrawable) getDrawable(R.drawable.rect_progress).mutate();
            progressDrawable.setCornerRadius(getCornerRadius());
            completeDrawable = (GradientDrawable) getDrawable(R.drawable.rect_complete).mutate();
            completeDrawable.setCornerRadius(getCornerRadius());
            errorDrawable = (GradientDrawable) getDrawable(R.drawable.rect_error).mutate();
            errorDrawable.setCornerRadius(getCornerRadius());

            // These ids are kept in fields so applySkin can look the colours up again for a new
            // skin.
            progressColorResId = typedArray.getResourceId(R.styleable.ProcessButton_pb_colorProgress, 0);
            completeColorResId = typedArray.getResourceId(R.styleable.ProcessButton_pb_colorComplete, 0);
            errorColorResId = typedArray.getResourceId(R.styleable.ProcessButton_pb_colorError, 0);

            progressDrawable.setColor(SkinCompatResources.getInstance().getColor(progressColorResId));
            completeDrawable.setColor(SkinCompatResources.getInstance().getColor(completeColorResId));
            errorDrawable.setColor(SkinCompatResources.getInstance().getColor(errorColorResId));

        } finally {
            typedArray.recycle();
            attributes.recycle();
        }
        setBackgroundCompat(normalStateDrawable);
    }

    @Override
    public GradientDrawable getErrorDrawable() {
        return errorDrawable;
    }

    @Override
    public GradientDrawable getProgressDrawable() {
        return progressDrawable;
    }

    @Override
    public GradientDrawable getCompleteDrawable() {
        return completeDrawable;
    }

    /**
     * applySkin replaces this state list, so anything holding a reference from before a skin
     * change keeps the old colours.
     */
    @Override
    public StateListDrawable getNormalDrawable() {
        return normalStateDrawable;
    }

    @Override
    protected void onErrorState() {
        // The text changes only when text for this state is set; otherwise the current text stays.
        if (getErrorText() != null) {
            setText(getErrorText());
        }
        setBackgroundCompat(getErrorDrawable());
    }

    /**
     * During progress the background is the normal state list, after switching to the loading text
     * if one is set.
     */
    @Override
    protected void onProgress() {
        if (getLoadingText() != null) {
            setText(getLoadingText());
        }
        setBackgroundCompat(getNormalDrawable());
    }

    @Override
    protected void onCompleteState() {
        if (getCompleteText() != null) {
            setText(getCompleteText());
        }
        setBackgroundCompat(getCompleteDrawable());
    }

    @Override
    protected void onNormalState() {
        if (getNormalText() != null) {
            setText(getNormalText());
        }
        setBackgroundCompat(getNormalDrawable());
    }

    /**
     * Layer 0 gets the pressed colour and layer 1 the normal colour, both with the button's corner
     * radius; the casts need rect_normal to hold GradientDrawables at both indexes.
     */
    private LayerDrawable createNormalLayerDrawable() {
        LayerDrawable layerDrawable = (LayerDrawable) getDrawable(R.drawable.rect_normal).mutate();
        GradientDrawable backgroundDrawable1 = (GradientDrawable) layerDrawable.getDrawable(0).mutate();
        backgroundDrawable1.setCornerRadius(getCornerRadius());
        backgroundDrawable1.setColor(SkinCompatResources.getInstance().getColor(pressedColorResId));

        GradientDrawable backgroundDrawable2 = (GradientDrawable) layerDrawable.getDrawable(1).mutate();
        backgroundDrawable2.setCornerRadius(getCornerRadius());
        backgroundDrawable2.setColor(SkinCompatResources.getInstance().getColor(normalColorResId));
        return layerDrawable;
    }

    /**
     * Returns a freshly mutated drawable on each call, so each state list built by applySkin gets
     * its own pressed drawable.
     */
    private Drawable createPressedDrawable() {
        GradientDrawable drawable = (GradientDrawable) getDrawable(R.drawable.rect_pressed).mutate();
        drawable.setCornerRadius(getCornerRadius());
        drawable.setColor(SkinCompatResources.getInstance().getColor(pressedColorResId));
        return drawable;
    }

    /**
     * 换肤时重新应用各状态的颜色
     */
    @Override
    public void applySkin() {
        // The old list is kept so the new one becomes the background only if the old one is still
        // shown; in the progress, complete or error states the current background stays, and a
        // later onNormalState or onProgress picks up the new list through getNormalDrawable.
        StateListDrawable shown = normalStateDrawable;
        normalStateDrawable = new StateListDrawable();
        normalStateDrawable.addState(new int[]{android.R.attr.state_pressed}, createPressedDrawable());
        normalStateDrawable.addState(new int[]{}, createNormalLayerDrawable());
        if (getBackground() == shown) {
            setBackgroundCompat(normalStateDrawable);
        }
        // These three drawables are recoloured in place rather than replaced, so one that is the
        // current background shows the new colour without being set again.
        int progressColor = SkinCompatResources.getInstance().getColor(progressColorResId);
        progressDrawable.setColor(progressColor);
        int completeColor = SkinCompatResources.getInstance().getColor(completeColorResId);
        completeDrawable.setColor(completeColor);
        int errorColor = SkinCompatResources.getInstance().getColor(errorColorResId);
        errorDrawable.setColor(errorColor);

    }
}
