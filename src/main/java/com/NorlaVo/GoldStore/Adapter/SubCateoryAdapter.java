/*
 * Shows subcategories from a SubcategryModel response as tiles with a name and an image. Tapping a
 * tile opens SubCatecoryProductsActivity, passing the subcategory's name as "sectionName" and its
 * id as "categoryId". The list is only read, never changed, by this adapter.
 */
package com.NorlaVo.GoldStore.Adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.NorlaVo.GoldStore.Activity.SubCatecoryProductsActivity;
import com.NorlaVo.GoldStore.Model.SubcategryModel;
import com.NorlaVo.GoldStore.R;
import com.NorlaVo.GoldStore.views.MyTextView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SubCateoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Kept as passed in. A null list is treated as empty by getItemCount.
     */
    private List<SubcategryModel.DataBean> List_Item;
    private Context context;

    public SubCateoryAdapter(List<SubcategryModel.DataBean> List_Item, Context context) {
        this.List_Item = List_Item;
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflate the layout according to the view type
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custmer_item_subcategory, parent, false);

        return new SubCateoryAdapter.MenuItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {


        final MenuItemViewHolder itemHolder = ((MenuItemViewHolder) holder);

        // The position indexes the list directly, so the list must still hold at least position+1
        // items when RecyclerView binds.
        final SubcategryModel.DataBean model = List_Item.get(position);


        itemHolder.name.setText(model.getName());
        // Picasso fetches the image asynchronously. A later load into the same recycled ImageView
        // replaces the pending one, so an old image does not land on a reused tile.
        Picasso.get().load(List_Item.get(position).getImage()).into(itemHolder.image);

        itemHolder.mainLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A new listener is set on every bind and captures the model bound at that moment,
                // so a tap always refers to the item currently shown in that tile.
                context.startActivity(new Intent(context, SubCatecoryProductsActivity.class)
                        .putExtra("sectionName", model.getName())
                        .putExtra("categoryId", model.getId()));
            }
        });
    }




    @Override
    public int getItemCount() {
        // Null gives zero rows instead of an exception.
        return List_Item != null ? List_Item.size() : 0;
    }

    /*
     * View Holder Class to handle Recycler View.
     * */
    protected class MenuItemViewHolder extends RecyclerView.ViewHolder {
        //Declare Variables
        private ImageView image;
        private MyTextView name;
        private LinearLayout mainLinear;

        /**
         * Finds the three views once when the holder is created. Binds then only set their
         * content.
         */
        public MenuItemViewHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            name = itemView.findViewById(R.id.name);
            mainLinear = itemView.findViewById(R.id.mainLinear);
        }
    }
}
