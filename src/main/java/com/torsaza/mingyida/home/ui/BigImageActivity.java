/*
 * Full-screen viewer for the carousel images. It takes the URL array and the starting page from
 * the intent and hands both to ImageCycleView together with a listener. The view calls back into
 * displayImage to load each URL with Glide, and a tap on any image closes the activity.
 */
package com.torsaza.mingyida.home.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.torsaza.mingyida.R;
import com.torsaza.mingyida.home.component.ImageCycleView;

/**
 * 点击轮播图片打开的大图片的Activity
 */
public class BigImageActivity extends AppCompatActivity {
    private ImageCycleView mAdView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bigimage);
        String[] imageUrls = getIntent().getStringArrayExtra("imageUrls");
        final int page = getIntent().getIntExtra("page",0);
        getIntent().getIntExtra("length",0);
        mAdView = (ImageCycleView) findViewById(R.id.ad_view);
        // Page falls back to 0 when the intent carries no "page" extra; the listener is how the
        // cycle view gets each image loaded and reports taps.
        mAdView.setImageResources(imageUrls,page,mAdCycleViewListener);





    }
    private ImageCycleView.ImageCycleViewListener mAdCycleViewListener = new ImageCycleView.ImageCycleViewListener() {

        @Override
        public void onImageClick(int position, View imageView) {
            BigImageActivity.this.finish();
        }

        @Override
        public void displayImage(String imageURL, ImageView imageView) {
            Glide.with(BigImageActivity.this).load(imageURL).into(imageView);
        }
    };
}
