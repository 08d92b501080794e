/*
 * Shows the user's QR code image and closes on the back button. The image path is read from ACache
 * under the key "wgQrcode" and appended to a fixed server prefix before Glide loads it.
 */
package com.torsaza.mingyida;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.torsaza.mingyida.utils.ACache;

/**
 * 我的二维码
 */
public class QrCodeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode);
        ImageView qrcode = (ImageView) findViewById(R.id.qr_image);
        Glide.with(this).load("http://admin.clinic-app.example/public" + ACache.get(this).getAsString("wgQrcode")).into(qrcode);
        findViewById(R.id.qr_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
