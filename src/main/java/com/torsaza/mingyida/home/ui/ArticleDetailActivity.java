/*
 * Shows one article passed in through the intent as a serialized ArticleListItem. The header
 * image, title, author and time are set directly in onCreate. The HTML body is parsed on a worker
 * thread so its inline images can be downloaded, and the resulting Spanned goes back to the main
 * thread through mHandler as message 257. The fields drawable and ncontent are shared between
 * onCreate, the worker thread and the handler.
 */
package com.torsaza.mingyida.home.ui;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.torsaza.mingyida.R;
import com.torsaza.mingyida.home.untity.ArticleListItem;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 详情
 *
 *
 */

public class ArticleDetailActivity extends AppCompatActivity {
    private ImageView imageView;
    private TextView title,author,createTime,content;
    private ImageView goBackView;
    Drawable drawable;
    String ncontent;
    @Override
    @RequiresApi(api = Build.VERSION_CODES.N)
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature has to be requested before any content view is set, so it comes ahead
        // of super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_detail);
        ArticleListItem curItem = (ArticleListItem) getIntent().getSerializableExtra("item");
        imageView = (ImageView) findViewById(R.id.article_detail_img);
        title = (TextView) findViewById(R.id.article_detail_title);
        author = (TextView) findViewById(R.id.article_detail_author);
        createTime = (TextView) findViewById(R.id.article_detail_time);
        content = (TextView) findViewById(R.id.article_detail_content);
        goBackView = (ImageView) findViewById(R.id.article_iv_back);
        // The item's image value is joined to a fixed server prefix with no separator added, so a
        // value of "/a.jpg" yields the prefix followed directly by "/a.jpg".
        Glide.with(this).load("http://admin.healthcloud.example/public"+curItem.getImage()).into(imageView);
        title.setText(curItem.getTitle());
        author.setText(curItem.getAuthor());
        createTime.setText(curItem.getCreateTime());

        // ncontent must be assigned before bindData starts the worker thread that parses it; the
        // handler also reads it before showing the text.
        ncontent= curItem.getContent();
        bindData();

        goBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }
    /*
     * 根据URL下载图片
     * @param url
     * @return
     */
    public Drawable getImageFromNetwork(String url) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url)
                    .openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            Drawable d = Drawable.createFromStream(is, null);
            is.close();
            return d;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
    private void bindData() {//异步处理网络获取图片的操作，否则会引发异常
        new Thread(new Runnable(){
            // The Message is obtained once, when the Runnable is created, and sent once at the end
            // of run.
            Message msg = Message.obtain();
            @Override
            public void run() {
                Html.ImageGetter imgGetter = new Html.ImageGetter() {
                    @Override
                    public Drawable getDrawable(String source) {
                        // Html.fromHtml calls this once per img tag with its src, so the shared
                        // drawable field ends up holding whichever image was fetched last.
                        drawable = getImageFromNetwork(source);
                        if(drawable!=null){
                            // Bounds set to the image's natural size give the span a size to draw
                            // at; a failed download is passed back as null.
                            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight());
                        }else if(drawable==null){
                            return null;
                        }
                        return drawable;
                    }
                };

                Spanned spanned = Html.fromHtml(ncontent,imgGetter,null);
                msg.what = 257;
                msg.obj = spanned;
                if(mHandler!=null)
                    mHandler.sendMessage(msg);
            }

        }).start();
    }
    /**
     * Built while the activity is constructed on the main thread, so handleMessage runs there and
     * may update the TextView. Returning false also lets Handler's own handleMessage see the
     * message.
     */
    Handler mHandler = new Handler(new Handler.Callback() { //处理接收到的消息

        @Override
        public boolean handleMessage(Message msg) {
            switch(msg.what){
                case 257:
                    if(ncontent!=null){
                        content.setText((Spanned)msg.obj);
                        content.setClickable(true);
                        // LinkMovementMethod lets taps on links inside the rendered HTML be
                        // followed.
                        content.setMovementMethod(LinkMovementMethod.getInstance());
                        break;
                    }
            }

            return false;
        }
    });
}
