/*
 * Connects a ReadingListRankCommonFragment to its layout. The constructor looks up twelve views in
 * the source view by resource id and stores each one, checked against its expected class, in a
 * field of the target fragment. unbind later clears those same fields. The constructor must run
 * before unbind, and unbind works only once: a second call throws because the target has already
 * been cleared.
 */
package com.raldavan.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.com.teldadex.R;

import com.ajguan.library.EasyRefreshLayout;

public class ReadingListRankCommonFragment_ViewBinding implements Unbinder {
	/**
	 * The fragment whose fields are filled. unbind sets it to null, and that null marks the
	 * bindings as already cleared.
	 */
	private ReadingListRankCommonFragment target;

	/**
	 * Runs on the UI thread. Each lookup throws if the id is missing from source or the view is
	 * not of the expected class, and the quoted text names the field in the error message.
	 */
	@UiThread
	public ReadingListRankCommonFragment_ViewBinding(ReadingListRankCommonFragment target, View source) {
		this.target = target;

		target.gotoScoreRankTv = Utils.findRequiredViewAsType(source, R.id.tv_see_score_ranking, "field 'gotoScoreRankTv'", TextView.class);
		target.mRankNumTextView = Utils.findRequiredViewAsType(source, R.id.tv_rank_num, "field 'mRankNumTextView'", TextView .class);
		target.mRankNumImageView = Utils.findRequiredViewAsType(source, R.id.iv_rank_num, "field 'mRankNumImageView'", ImageView.class);
		target.mOwnRankheading = Utils.findRequiredViewAsType(source, R.id.iv_rank_headimg_own, "field 'mOwnRankheading'", ImageView.class);
		target.mNameTextView = Utils.findRequiredViewAsType(source, R.id.tv_name, "field 'mNameTextView'", TextView.class);
		target.mDepartmensTextView = Utils.findRequiredViewAsType(source, R.id.tv_departmens, "field 'mDepartmensTextView'", TextView.class);
		target.mScoreTextView = Utils.findRequiredViewAsType(source, R.id.tv_score, "field 'mScoreTextView'", TextView.class);
		target.mRankRecyclerView = Utils.findRequiredViewAsType(source, R.id.rlv_rank, "field 'mRankRecyclerView'", RecyclerView.class);
		// Two separate refresh containers are bound, a SwipeRefreshLayout and an
		// EasyRefreshLayout, each under its own id.
		target.mRankRefreshLayout = Utils.findRequiredViewAsType(source, R.id.sfl_rank, "field 'mRankRefreshLayout'", SwipeRefreshLayout.class);
		target.mItemRankLayoutl = Utils.findRequiredViewAsType(source, R.id.rl_item_rank, "field 'mItemRankLayoutl'", RelativeLayout.class);
		target.mExplainTextView = Utils.findRequiredViewAsType(source, R.id.tv_score_explain, "field 'mExplainTextView'", TextView.class);
		target.pullUpRefreshView = Utils.findRequiredViewAsType(source, R.id.erl_refresh, "field 'pullUpRefreshView'", EasyRefreshLayout.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		// Reads target into a local before clearing it, so the check and the resets below use one
		// snapshot.
		ReadingListRankCommonFragment target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		// Cleared before the view fields, so a repeated call fails at the check above instead of
		// nulling fields a second time.
		this.target = null;

		// Dropping the view references lets the old view hierarchy be freed while the fragment
		// object itself stays alive.
		target.gotoScoreRankTv = null;
		target.mRankNumTextView = null;
		target.mRankNumImageView = null;
		target.mOwnRankheading = null;
		target.mNameTextView = null;
		target.mDepartmensTextView = null;
		target.mScoreTextView = null;
		target.mRankRecyclerView = null;
		target.mRankRefreshLayout = null;
		target.mItemRankLayoutl = null;
		target.mExplainTextView = null;
		target.pullUpRefreshView = null;
	}
}
