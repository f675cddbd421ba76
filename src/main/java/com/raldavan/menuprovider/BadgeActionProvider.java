/*
 * Supplies a custom action-bar view with a badge, sized from the action bar height, and forwards
 * taps on it to an optional listener set through setOnBadgeClickListener.
 */
package com.raldavan.menuprovider;

import android.content.Context;
import android.support.v4.view.ActionProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cn.com.teldadex.R;

import com.raldavan.utils.Logger;

public class BadgeActionProvider extends ActionProvider {
    private final Context context;

    public BadgeActionProvider(Context context) {
        super(context);
        this.context = context;
    }


    public interface OnBadgeClickListener {
        void onBadgeClick();
    }

    public void setOnBadgeClickListener(OnBadgeClickListener listener) {
        this.listener = listener;
    }

    /**
     * Stays null until setOnBadgeClickListener is called; taps on the view are ignored until then.
     */
    private OnBadgeClickListener listener;

    @Override
    public View onCreateActionView() {
        int menuHeight = getContext().getResources().getDimensionPixelSize(R.dimen.abc_action_bar_default_height_material);
        Logger.debug("menu_size: " + menuHeight);
        // Width is 1.4 times the bar height, truncated to an int: a 56-pixel bar gives a view 78
        // pixels wide.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams((int) (menuHeight * 1.4), menuHeight);
        // Inflated without a parent, so the layout params set below decide its size.
        final View actionView = LayoutInflater.from(getContext()).inflate(cn.com.teldadex.R.layout.menu_action_readlist, null, false);
        View tvBadge = actionView.findViewById(cn.com.teldadex.R.id.tv_badge);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tvBadge.getLayoutParams();
        // Positions the badge from the vertical middle of the bar: half the height less the
        // space_10 dimension, e.g. 56 / 2 - 10 = 18 pixels.
        params.topMargin = menuHeight / 2 - context.getResources().getDimensionPixelSize(cn.com.teldadex.R.dimen.space_10);
        tvBadge.setLayoutParams(params);

        actionView.setLayoutParams(layoutParams);
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onBadgeClick();

                }


            }
        });
        return actionView;
    }
}
