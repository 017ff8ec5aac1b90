/*
 * Shows one media item full screen. When the "from_slider_image" extra is true it loads the
 * "image" URL into an ImageView with Picasso. Otherwise it sets the "video" URL on the JZ player
 * and pulls a frame on a background thread to use as the thumbnail. The worker stores that frame
 * in the shared bitmap field, and a posted UI-thread runnable reads it back. The close button does
 * the same as the system back action.
 */
package com.NorlaVo.GoldStore.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.jzvd.JZVideoPlayerStandard;

import com.NorlaVo.GoldStore.Adapter.FullPagerAdapter;
import com.NorlaVo.GoldStore.Model.ProductDetailsModel;
import com.NorlaVo.GoldStore.R;
import com.NorlaVo.GoldStore.utilities.BaseActivity;
import com.NorlaVo.GoldStore.utilities.ResourceUtil;
import com.squareup.picasso.Picasso;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

public class FullScreenViewActivity extends BaseActivity {

    JZVideoPlayerStandard jzVideoPlayerStandard;
    private static int currentPage = 0;
    private static int NUM_PAGES = 0;
    ArrayList<ProductDetailsModel.ProductBean.ImagesBean> imagesBean = new ArrayList<>();
    ArrayList<String> image = new ArrayList<>();

    private FullPagerAdapter adapter;
    CirclePageIndicator circlePageIndicator;
    Bitmap bitmap;
    ImageView imageView,close_btn;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen_view);
        imageView=(ImageView)findViewById(R.id.image);
        close_btn=(ImageView)findViewById(R.id.close_btn);
        jzVideoPlayerStandard=(JZVideoPlayerStandard)findViewById(R.id.videoplayer);
        Intent intent=getIntent();
        // The flag defaults to false, so an intent that lacks the extra always takes the video
        // branch.
        if(intent.getBooleanExtra("from_slider_image",false)){
            String  images=intent.getStringExtra("image");
            imageView.setVisibility(View.VISIBLE);
            Picasso.get().load(images).into(imageView);
        }else {

            final  String video=intent.getStringExtra("video");
            jzVideoPlayerStandard.setVisibility(View.VISIBLE);
            jzVideoPlayerStandard.setUp(video,
                    JZVideoPlayerStandard.SCREEN_WINDOW_NORMAL);
            // Extract a frame off the UI thread to use as the player's thumbnail
            new Thread(new Runnable() {
                public void run() {
                    try {

                        try {
                            // A failed extraction of any kind, even an Error, is caught here and
                            // leaves bitmap null. Control then still reaches the UI-thread step.
                            bitmap =  ResourceUtil.retriveVideoFrameFromVideo(video);
                        } catch (Throwable throwable) {
                            throwable.printStackTrace();
                        }

                        // Views may only be changed on the main thread, so the frame is passed
                        // back there before it is shown.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                // With no frame, the player keeps its default thumbnail.
                                if (bitmap == null) {
                                    return;
                                }
                                // Resizes to exactly 240 by 240 whatever the frame's aspect ratio,
                                // and the false argument turns off filtering while scaling.
                                bitmap =  Bitmap.createScaledBitmap(bitmap, 240, 240, false);
                                jzVideoPlayerStandard.thumbImageView.setImageBitmap(bitmap);
                            }
                        });

                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }).start();
        }

        close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing uses the back behaviour, so the activity finishes as it would on a back
                // press.
                onBackPressed();
            }
        });

    }
}
