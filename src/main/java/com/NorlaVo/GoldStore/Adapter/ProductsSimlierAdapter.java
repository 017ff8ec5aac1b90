/*
 * Binds a list of similar-goods entries from a product details response into cards that show name,
 * price, image, a favorite icon and a pinned marker. Tapping a card opens a new
 * ProductDetailsActivity for that item's id. Tapping the favorite icon passes the item id and its
 * list position back to the owning ProductDetailsActivity, which does the add-or-remove work. A
 * user who is not logged in gets the login alert instead. The adapter reads the list it is given
 * and does not modify it.
 */
package com.NorlaVo.GoldStore.Adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.NorlaVo.GoldStore.Activity.ProductDetailsActivity;
import com.NorlaVo.GoldStore.Model.ProductDetailsModel;
import com.NorlaVo.GoldStore.R;
import com.NorlaVo.GoldStore.utilities.BaseActivity;
import com.NorlaVo.GoldStore.utilities.ResourceUtil;
import com.NorlaVo.GoldStore.utilities.SharedPrefManager;
import com.NorlaVo.GoldStore.views.MyTextView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ProductsSimlierAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Held as passed in, not copied. getItemCount treats null as an empty list.
     */
    private List<ProductDetailsModel.ProductBean.SimilarGoodsBean> List_Item;
    private Context context;
    /**
     * Receives favorite taps, getting the id together with the adapter position of the tapped
     * card.
     */
    private ProductDetailsActivity productDetailsActivity;

    public ProductsSimlierAdapter(List<ProductDetailsModel.ProductBean.SimilarGoodsBean> list_Item, Context context, ProductDetailsActivity productDetailsActivity) {
        List_Item = list_Item;
        this.context = context;
        this.productDetailsActivity = productDetailsActivity;

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflate the layout according to the view type
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.custmer_item_product, parent, false);


        return new MenuItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {


        final MenuItemViewHolder itemHolder = ((MenuItemViewHolder) holder);

        // The position indexes List_Item directly, so it must lie in 0..size-1. RecyclerView keeps
        // it there as long as getItemCount matches the list.
        final ProductDetailsModel.ProductBean.SimilarGoodsBean model = List_Item.get(position);


        itemHolder.name.setMaxLines(1);
        itemHolder.name.setText(model.getName());
        // The text is whatever String.valueOf gives for the price, followed by one space, with no
        // rounding or currency added here.
        itemHolder.price.setText(String.valueOf(model.getPrice()) + " ");
        // Picasso loads the URL asynchronously into the reused ImageView. A new load on the same
        // view replaces any earlier pending request, so a recycled card does not end up with the
        // old item's picture.
        Picasso.get().load(List_Item.get(position).getImg()).into(itemHolder.image);

        // Both branches set a drawable because holders are recycled. Without the else branch, a
        // reused card could keep the previous item's icon.
        if (model.isHas_favorite()) {
            itemHolder.imageFav.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_favorite_on));
        } else {
            itemHolder.imageFav.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_favorite_off));

        }

        // Visibility is set in both cases for the same recycling reason. GONE also frees the
        // marker's space in the layout.
        if (model.isIs_pinned()) {
            itemHolder.imagePined.setVisibility(View.VISIBLE);
        } else {
            itemHolder.imagePined.setVisibility(View.GONE);

        }
        itemHolder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens another details screen on top of the current one, keyed only by the
                // "productId" extra.
                context.startActivity(new Intent(context, ProductDetailsActivity.class).putExtra("productId", model.getId()));
            }
        });


        // The position is the value captured when this card was last bound, and that is the index
        // the activity receives.
        itemHolder.imageFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SharedPrefManager.getInstance(context).isLoggedIn()) {
                    productDetailsActivity.AddOrDeleteFavSimler(model.getId(), position);
                } else {
                    // The cast requires the adapter's context to be a BaseActivity. Any other
                    // Context type throws ClassCastException here.
                    ResourceUtil.showAlertLogin((BaseActivity) context);
                }
            }
        });

    }


    @Override
    public int getItemCount() {
        // A null list reports zero items, so no bind ever reads from it.
        return List_Item != null ? List_Item.size() : 0;
    }

    /*
     * View Holder Class to handle Recycler View.
     * */
    protected class MenuItemViewHolder extends RecyclerView.ViewHolder {
        //Declare Variables
        private ImageView image;

        private ImageView imageFav;
        private ImageView imagePined;
        private MyTextView name;
        private MyTextView price;
        private CardView card;

        /**
         * Looks up the six child views once per holder, so each later bind reuses these references
         * instead of searching the view tree again.
         */
        public MenuItemViewHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);

            imageFav = itemView.findViewById(R.id.imageFav);
            imagePined = itemView.findViewById(R.id.imagePined);
            name = itemView.findViewById(R.id.name);
            price = itemView.findViewById(R.id.price);
            card = itemView.findViewById(R.id.card);


        }
    }
}
