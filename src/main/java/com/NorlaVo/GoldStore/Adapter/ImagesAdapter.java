/*
 * Shows thumbnails of the images picked for an ad in AddAdsFragment. Tapping a thumbnail removes
 * it, at the same index, both from this list and from the fragment's imagesEncodedList, then
 * rebinds every row. The two lists must stay the same length and in the same order for removals to
 * pair up.
 */
package com.NorlaVo.GoldStore.Adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.NorlaVo.GoldStore.Fragment.AddAdsFragment;
import com.NorlaVo.GoldStore.Model.ImageModel;
import com.NorlaVo.GoldStore.R;

import java.util.List;

public class ImagesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<ImageModel> List_Item;
    private Context context;
    /**
     * Holds imagesEncodedList, which runs parallel to List_Item and is trimmed in step with it.
     */
    private AddAdsFragment addAdsFragment;

    public ImagesAdapter(List<ImageModel> List_Item, Context context, AddAdsFragment addAdsFragment) {
        this.List_Item = List_Item;
        this.context = context;
        this.addAdsFragment = addAdsFragment;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.custom_image_item, viewGroup, false);
        RecyclerView.ViewHolder myViewHolder = new MenuItemViewHolder(itemView);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        MenuItemViewHolder menuHolder = (MenuItemViewHolder) holder;

        // The Bitmap stored in the model is shown directly, with no scaling here.
        menuHolder.image.setImageBitmap(List_Item.get(position).getBitmap());

        // Taps are taken on the image itself; the delete view found in the holder gets no
        // listener.
        menuHolder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position is fixed at bind time; for example, after index 0 is removed from 3
                // items, the remaining two must be rebound before the next tap so their listeners
                // hold 0 and 1.
                List_Item.remove(position);
                // This is remove(int) by index, so the fragment list must have an entry at the
                // same position or it throws.
                addAdsFragment.imagesEncodedList.remove(position);
                // A full refresh rebinds all rows, giving each listener its new index after the
                // shift.
                notifyDataSetChanged();
            }
        });

    }


    @Override
    public int getItemCount() {
        if (List_Item != null) {
            return List_Item.size();
        }
        return 0;
    }

    protected class MenuItemViewHolder extends RecyclerView.ViewHolder {

        private ImageView image, delete;

        public MenuItemViewHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            delete = itemView.findViewById(R.id.delete);
        }
    }
}
