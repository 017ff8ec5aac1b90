/*
 * Full-screen pager over a list of image URLs. Each page loads its URL scaled to fit inside the
 * view. A cancel button on every page finishes the hosting activity. Pages are added and removed
 * as plain views, and no pager state is kept.
 */
package com.NorlaVo.GoldStore.Adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.NorlaVo.GoldStore.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class FullPagerAdapter extends PagerAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * The activity that the cancel button closes.
     */
    private Activity _activity;
    private ArrayList<String> mDetailsArrayList;
    public FullPagerAdapter(Context context, ArrayList<String> detailsArrayList, Activity _activity) {
        this.context = context;
        this.mDetailsArrayList = detailsArrayList;
        inflater = LayoutInflater.from(context);
        this._activity = _activity;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return mDetailsArrayList.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View view = inflater.inflate(R.layout.custom_full_view, container, false);
        ImageView detailsImage = (ImageView) view.findViewById(R.id.image_details);
        ImageView cancelImage = (ImageView) view.findViewById(R.id.image_cancel);

        // TextUtils.isEmpty is true for both null and "", so such entries leave the page without
        // an image.
        if (!TextUtils.isEmpty(mDetailsArrayList.get(position))) {

            // fit() waits until the view is laid out and sizes the image to its bounds;
            // centerInside keeps the whole image visible with its aspect ratio.
            Picasso.get().load(mDetailsArrayList.get(position)).fit().centerInside().into(detailsImage);

        }

        cancelImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cancel button on any page closes the whole screen.
                _activity.finish();
            }
        });


        // The view itself is returned as the page key, which is what isViewFromObject compares
        // against.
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
        // A null state means nothing is restored on recreation.
        return null;
    }
}
