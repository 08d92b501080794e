/*
 * Shows a row of images from URLs in a swipeable pager, with one indicator dot per image below it.
 * The two-argument constructor inflates the layout and attaches a page listener to the pager.
 * setImageResources then rebuilds the dots and installs a new adapter. The adapter builds pages
 * from the URL array. The page listener shares the mImageViews dot array and repaints it on each
 * page change so that only the selected dot shows the focus image. Pages load through Fresco into
 * zoomable views, and views that leave the pager are cached for reuse by later pages.
 */
package com.torsaza.mingyida.home.component;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;
import com.torsaza.mingyida.R;

import java.util.ArrayList;
import java.util.List;

import me.relex.photodraweeview.PhotoDraweeView;

/**
 * 图片轮播控件
 */
public class ImageCycleView extends LinearLayout {
    /**
     * 上下文
     */
    private Context mContext;
    /**
     * 图片轮播视图
     */
    private PhotoViewPager mAdvPager = null;
    /**
     * Replaced on each setImageResources call, so the pager shows only the newest adapter.
     */
    private ImageCycleAdapter mAdvAdapter;
    /**
     * 指示器小圆点视图
     */
    private ImageView mImageView = null;
    /**
     * One dot per image, indexed like the pages. The page listener reads its length, so it must be
     * filled by setImageResources before the pager reports any page.
     */
    private ImageView[] mImageViews = null;
    private ViewGroup mGroup;
    /**
     * 滚动图片数组
     */
    private List<String> rewardList = new ArrayList<>();
    /**
     * 屏幕密度
     */
    private float mScale;

    /**
     * Sets up only the LinearLayout itself. mContext, the pager and the dot group stay null, and
     * setImageResources uses all three, so this view needs the two-argument constructor.
     */
    public ImageCycleView(Context context) {
        super(context);
    }

    public ImageCycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        // Density turns the dp sizes of the dots into pixels in setImageResources.
        mScale = context.getResources().getDisplayMetrics().density;
        // Inflates into this view, so the pager and dot group below are found among its own
        // children.
        LayoutInflater.from(context).inflate(R.layout.layout_imagecycle, this);
        mAdvPager = (PhotoViewPager) findViewById(R.id.adv_pager);
        // Attached once here, so the listener keeps working across later adapter swaps.
        mAdvPager.addOnPageChangeListener(new GuidePageChangeListener());
        mGroup = (ViewGroup) findViewById(R.id.viewGroup);
    }

    /**
     * Clears any earlier dots and builds one dot per URL, with the first one focused. It then
     * gives the pager a new adapter and jumps to currentImage. When currentImage is not 0, the
     * jump counts as a page change, so the listener moves the focus dot to it.
     */
    public void setImageResources(String[] imageUrls, int currentImage, ImageCycleViewListener listener) {
        mGroup.removeAllViews();
        // 小圆点个数与图片个数相等
        final int dotCount = imageUrls.length;
        mImageViews = new ImageView[dotCount];
        for (int i = 0; i < dotCount; i++) {
            mImageView = new ImageView(mContext);
            // Rounds dp to pixels: at density 2.0, 7*2+0.5 = 14.5 becomes 14 px, and the padding
            // 5*2+0.5 = 10.5 becomes 10 px.
            int size = (int) (7 * mScale + 0.5f);
            int padding = (int) (5 * mScale + 0.5f);
            LayoutParams params = new LayoutParams(size, size);
            // Unlike the size and padding, this margin is raw pixels and is not scaled by density.
            params.leftMargin = 30;
            mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            mImageView.setLayoutParams(params);
            mImageView.setPadding(padding, padding, padding, padding);
            mImageViews[i] = mImageView;
            if (i == 0) {
                //默认选中第一张图片
                mImageViews[i].setBackgroundResource(R.mipmap.fx_banner_dian_focus);
            } else {
                mImageViews[i].setBackgroundResource(R.mipmap.fx_banner_dian_blur);
            }
            mGroup.addView(mImageViews[i]);
        }
        mAdvAdapter = new ImageCycleAdapter(mContext, imageUrls, currentImage, listener);
        mAdvPager.setAdapter(mAdvAdapter);
        mAdvPager.setCurrentItem(currentImage);
    }

    public void pushImageCycle() {
    }

    public void startImageCycle() {
    }

    /**
     * ViewPager的监听器
     * 当ViewPager中页面的状态发生改变时调用
     *
     */
    private final class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int index) {
            // Maps the page index onto a dot with a modulo. With 3 dots, index 4 lights dot 1, and
            // every other dot is set back to the blur image.
            int picSize = index % mImageViews.length;
            //根据index设置当前小圆点为选中状态，其余为未选中
            mImageViews[picSize].setBackgroundResource(R.mipmap.fx_banner_dian_focus);
            for (int i = 0; i < mImageViews.length; i++) {
                if (picSize != i) {
                    mImageViews[i].setBackgroundResource(R.mipmap.fx_banner_dian_blur);
                }
            }
        }
    }

    /**
     * 轮播控件的监听事件
     *
     */
    static public interface ImageCycleViewListener {
        /**
         * Receives the tapped page's position and its view.
         */
        public void onImageClick(int position, View imageView);

        public void displayImage(String imageURL, ImageView imageView);
    }

    /**
     * 轮播控件的适配器
     *
     */
    private class ImageCycleAdapter extends PagerAdapter {
        /**
         * 图片视图缓存列表
         */
        private ArrayList<PhotoDraweeView> mImageViewCacheList;

        /**
         * 滚动图片数组
         */
        String[] imageArray;
        /**
         * 轮播控件的监听事件
         */
        private ImageCycleViewListener mImageCycleViewListener;

        private Context mContext;

        /**
         * The view cache starts empty; views enter it only when destroyItem hands them back.
         */
        public ImageCycleAdapter(Context context, String[] listImages, int currentImage, ImageCycleViewListener imageCycleViewListener) {
            this.imageArray = listImages;
            this.mContext = context;
            this.mImageCycleViewListener = imageCycleViewListener;
            mImageViewCacheList = new ArrayList<>();
        }

        @Override
        public int getCount() {
            // Pages map one to one onto URLs, so the modulo in instantiateItem leaves each
            // position unchanged.
            return imageArray.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            // instantiateItem returns the page view itself as its key, so identity is the match.
            return view == obj;
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            //得到图片的url
            String imageUrl = imageArray[position % imageArray.length];
            PhotoDraweeView mScaleImageView;
            // Reuses a view released by destroyItem when one is cached; otherwise it inflates a
            // new zoomable view.
            if (mImageViewCacheList.isEmpty()) {
                mScaleImageView = (PhotoDraweeView) LayoutInflater.from(mContext).inflate(R.layout.activity_bigimage_fresco, null);
            } else {
                mScaleImageView = mImageViewCacheList.remove(0);
            }

            container.addView(mScaleImageView);
            // The lambda captures this position, so a recycled view gets a fresh listener that
            // reports its new page.
            mScaleImageView.setOnClickListener(v -> mImageCycleViewListener.onImageClick(position, v));
            setDataToPhotoView(imageUrl, mScaleImageView);
            return mScaleImageView;

        }

        private void setDataToPhotoView(String imageUrl, final PhotoDraweeView imageView) {
            PipelineDraweeControllerBuilder controller = Fresco.newDraweeControllerBuilder();
            controller.setUri(imageUrl);
            // Handing over the view's current controller lets Fresco reuse it when the view is
            // recycled.
            controller.setOldController(imageView.getController());
            controller.setControllerListener(new BaseControllerListener<ImageInfo>() {
                // Once the final image is set, its real width and height go to update so that
                // zooming fits the image. A null ImageInfo skips this.
                @Override
                public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable anim) {
                    super.onFinalImageSet(id, imageInfo, anim);
                    if (imageInfo == null || imageView == null) {
                        return;
                    }
                    imageView.update(imageInfo.getWidth(), imageInfo.getHeight());
                }
            });
            imageView.setController(controller.build());
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            PhotoDraweeView view = (PhotoDraweeView) object;
            // The container is the pager, so this undoes the addView in instantiateItem. The view
            // is then cached for the next page.
            mAdvPager.removeView(view);
            mImageViewCacheList.add(view);
        }
    }
}
