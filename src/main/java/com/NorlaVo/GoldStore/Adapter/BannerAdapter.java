/*
 * Pages through a product's media list inside ProductDetailsActivity. Items with img_type "1" are
 * loaded with Picasso as still images. Any other type is treated as a video: a play icon is shown,
 * and a background thread pulls a frame, which is posted back through the activity, scaled and
 * displayed. Tapping a page opens FullScreenViewActivity with either an "image" or a "video"
 * extra. No pager state is saved or restored.
 */
package com.NorlaVo.GoldStore.Adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.NorlaVo.GoldStore.Activity.FullScreenViewActivity;
import com.NorlaVo.GoldStore.Activity.ProductDetailsActivity;
import com.NorlaVo.GoldStore.Model.ProductDetailsModel;
import com.NorlaVo.GoldStore.R;
import com.NorlaVo.GoldStore.utilities.ResourceUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class BannerAdapter extends PagerAdapter {
    /**
     * Used only to post the extracted video frame back to the UI thread.
     */
    private ProductDetailsActivity productDetailsActivity;
    private Context context;
    private LayoutInflater inflater;
    /**
     * The list is held by reference, and both instantiateItem and the click listener read it by
     * position.
     */
    private ArrayList<ProductDetailsModel.ProductBean.ImagesBean> imageModelArrayList;

    public BannerAdapter(Context context, ProductDetailsActivity productDetailsActivity, ArrayList<ProductDetailsModel.ProductBean.ImagesBean> imageModelArrayList) {
        this.context = context;
        this.productDetailsActivity = productDetailsActivity;
        this.imageModelArrayList = imageModelArrayList;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object passed in is the view that instantiateItem returned, which is why
        // isViewFromObject compares by equality.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return imageModelArrayList.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        View view = inflater.inflate(R.layout.custom_image_slider, container, false);
        final ImageView imageView = view.findViewById(R.id.image_slider);
        final ImageView playImageView = view.findViewById(R.id.playImage);

        // For Arabic the image is mirrored around its vertical axis.
        if (ResourceUtil.getCurrentLanguage(context).equals("ar")) {
            imageView.setRotationY(180);
        }
        if (imageModelArrayList.size() > 0) {
            // "1" marks a still image; any other value, for example "2", takes the video-frame
            // path below.
            if (imageModelArrayList.get(position).getImg_type().equals("1")) {
                Picasso.get().load(imageModelArrayList.get(position).getImage()).into(imageView);
            }

            else {

                playImageView.setVisibility(View.VISIBLE);
                playImageView.setRotation(180);
                // A new thread starts every time a video page is instantiated, so a page the pager
                // recreates starts another extraction.
                Thread thread = new Thread(new Runnable() {
                    // Each page's thread keeps its own frame.
                    Bitmap bitmap;

                    @Override
                    public void run() {
                        try {
                            try {
                                // Throwable is caught here so that a failed extraction leaves
                                // bitmap null and the UI post still runs.
                                bitmap = ResourceUtil.retriveVideoFrameFromVideo(imageModelArrayList.get(position).getImage());
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                            // ImageView updates must happen on the UI thread, so the result goes
                            // through the activity.
                            productDetailsActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // the video frame may not have been retrieved
                                    if (bitmap == null) {
                                        return;
                                    }
                                    // The frame is forced to 240x240 whatever its aspect ratio,
                                    // and the false argument turns off filtering.
                                    bitmap = Bitmap.createScaledBitmap(bitmap,240,240,false);
                                    imageView.setImageBitmap(bitmap);
                                }
                            });
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
                thread.start();
            }
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The type and URL are read again from the list at tap time, using the position of
                // this page.
                if(imageModelArrayList.get(position).getImg_type().equals("1")) {
                    Intent i = new Intent(context, FullScreenViewActivity.class);
                    // The flag tells the receiver which key is present: true goes with "image",
                    // and false with "video".
                    i.putExtra("from_slider_image",true);
                    i.putExtra("image", imageModelArrayList.get(position).getImage());
                    context.startActivity(i);
                }
                else {
                    Intent i = new Intent(context, FullScreenViewActivity.class);
                    i.putExtra("from_slider_image",false);
                    i.putExtra("video", imageModelArrayList.get(position).getImage());
                    context.startActivity(i);
                }
            }
        });
        // The returned view also acts as the page's key object for destroyItem and
        // isViewFromObject.
        container.addView(view, 0);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        // Returning null means the pager keeps no adapter state across recreation.
        return null;
    }
}
