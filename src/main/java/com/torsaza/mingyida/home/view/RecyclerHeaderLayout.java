/*
 * Draws a pull-to-refresh header whose arrow image and label follow the pull states the base
 * layout reports. releaseToRefresh rotates the arrow up and sets flag, and pullToRefresh rotates
 * it back only when flag is set. refreshing starts a frame animation, and refreshComplete or reset
 * stop it. flag and animBike carry the arrow and animation state between these calls.
 */
package com.torsaza.mingyida.home.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.LoadingLayoutBase;
import com.torsaza.mingyida.R;
import com.torsaza.mingyida.utils.ConstansUtils;

/**
 * RecyclerHeader
 */
public class RecyclerHeaderLayout extends LoadingLayoutBase {

	private FrameLayout mInnerLayout;

	private TextView mHeaderText;

	private ImageView mBikeImage;

	private CharSequence mPullLabel;
	private CharSequence mRefreshingLabel;
	private CharSequence mReleaseLabel;
	/**
	 * Non-null only while the frame animation is loaded. refreshComplete and reset clear it, so
	 * the next refreshing call loads the drawable again.
	 */
	private AnimationDrawable animBike;

	private boolean flag;//用于标识旋转前后动画的变化

	public RecyclerHeaderLayout(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.recycler_header_loadinglayout, this);

		mInnerLayout = (FrameLayout) findViewById(R.id.fl_inner);
		mHeaderText = (TextView) mInnerLayout.findViewById(R.id.pull_to_refresh_text);
		mBikeImage = (ImageView) mInnerLayout.findViewById(R.id.pull_to_refresh_img);

		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mInnerLayout.getLayoutParams();
		// Anchors the inner content to the bottom of its parent frame.
		lp.gravity = Gravity.BOTTOM;

		mPullLabel = context.getString(R.string.tmall_pull_label);
		mRefreshingLabel = context.getString(R.string.tmall_refreshing_label);
		mReleaseLabel = context.getString(R.string.tmall_release_label);
		// Stops any leftover frame animation but does not set the image or the text.
		reset();
	}

	@Override
	public int getContentSize() {
		return mInnerLayout.getHeight();
	}

	@Override
	public void onPull(float scaleOfLayout) {
	}

	@Override
	public void pullToRefresh() {
		// A set flag means the arrow still holds the 180° fill-after rotation from
		// releaseToRefresh, so it is turned back in 100 ms. Otherwise the down-arrow image is set
		// without animation.
		if(flag) {
			flag = false;
			RotateAnimation rotateAnimation = new RotateAnimation(180, 0, Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			rotateAnimation.setDuration(100);
			rotateAnimation.setFillAfter(true);
			mBikeImage.startAnimation(rotateAnimation);
		}else{
			mBikeImage.setImageResource(R.mipmap.loading_down);
		}
		ConstansUtils.setLogI("RecyclerHeaderLayout","pullToRefresh 被调用"+" flag:"+flag);
		mHeaderText.setText(mPullLabel);
	}

	@Override
	public void releaseToRefresh() {
		flag = true;
		ConstansUtils.setLogI("RecyclerHeaderLayout","releaseToRefresh 被调用"+" flag:"+flag);
		RotateAnimation rotateAnimation = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setDuration(100);
		rotateAnimation.setFillAfter(true);
		mBikeImage.startAnimation(rotateAnimation);
		mHeaderText.setText(mReleaseLabel);
	}

	@Override
	public void refreshing() {
		ConstansUtils.setLogI("RecyclerHeaderLayout","refreshing 被调用");
		mHeaderText.setText(mRefreshingLabel);
		// The drawable is loaded once per refresh cycle, and repeat calls reuse and restart it.
		if(animBike == null) {
			mBikeImage.setImageResource(R.drawable.refreshing_header_anim);
			animBike = (AnimationDrawable) mBikeImage.getDrawable();
		}
		animBike.start();
	}

	public void refreshComplete(){
		if(animBike != null){
			animBike.stop();
			animBike = null;
		}
		flag = false;
		ConstansUtils.setLogI("RecyclerHeaderLayout","refreshComplete 被调用");
		mHeaderText.setText("刷新完成");
		mBikeImage.setImageResource(R.mipmap.loading_done);
		// A 10 ms 180-to-0 rotation with fillAfter replaces any leftover 180° rotation, so the
		// done image shows upright.
		RotateAnimation rotateAnimation = new RotateAnimation(180, 0, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setDuration(10);
		rotateAnimation.setFillAfter(true);
		mBikeImage.startAnimation(rotateAnimation);
	}

	@Override
	public void reset() {
		if(animBike != null){
			animBike.stop();
			animBike = null;
		}
		ConstansUtils.setLogI("RecyclerHeaderLayout","reset 被调用");
	}

	@Override
	public void setPullLabel(CharSequence pullLabel) {
		mPullLabel = pullLabel;
	}

	@Override
	public void setRefreshingLabel(CharSequence refreshingLabel) {
		mRefreshingLabel = refreshingLabel;
	}

	@Override
	public void setReleaseLabel(CharSequence releaseLabel) {
		mReleaseLabel = releaseLabel;
	}

}
