// Stand-in for PhotoDraweeView: a Fresco SimpleDraweeView that fits the whole picture in the view.
package me.relex.photodraweeview;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

public class PhotoDraweeView extends SimpleDraweeView {

    public PhotoDraweeView(Context context) {
        super(context);
    }

    public PhotoDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 按图片宽高比显示，整张图居中缩放到视图内
     */
    public void update(int imageWidth, int imageHeight) {
        setAspectRatio((float) imageWidth / imageHeight);
        getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
    }
}
