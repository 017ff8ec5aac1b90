/*
 * Binds the user's favorite products into the same grid card layout used for category products,
 * with the heart always drawn as on. Card taps open ProductDetailsActivity with the product id.
 * Heart taps go to FavouriteFragment.AddOrDeleteFav with the id and position when the user is
 * logged in, and show a login prompt otherwise. The adapter never edits the list itself.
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
import com.NorlaVo.GoldStore.Fragment.FavouriteFragment;
import com.NorlaVo.GoldStore.Model.ProductsModel;
import com.NorlaVo.GoldStore.R;
import com.NorlaVo.GoldStore.utilities.BaseActivity;
import com.NorlaVo.GoldStore.utilities.ResourceUtil;
import com.NorlaVo.GoldStore.utilities.SharedPrefManager;
import com.NorlaVo.GoldStore.views.MyTextView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ProductsFavAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<ProductsModel.DataBean> List_Item;
    private Context context;
    /**
     * Receives heart taps from every row.
     */
    private FavouriteFragment favouriteFragment;

    public ProductsFavAdapter(List<ProductsModel.DataBean> list_Item, Context context, FavouriteFragment favouriteFragment) {
        List_Item = list_Item;
        this.context = context;
        this.favouriteFragment = favouriteFragment;
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.custmer_item_product_gird, parent, false);
        return new MenuItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        MenuItemViewHolder itemViewHolder = (MenuItemViewHolder) holder;
        final ProductsModel.DataBean model = List_Item.get(position);

        // There is no max-lines call here, so the name keeps whatever limit the layout gives it.
        itemViewHolder.name.setText(model.getName());
        itemViewHolder.price.setText(String.valueOf(model.getPrice()) + " ");

        Picasso.get().load(List_Item.get(position).getImage()).into(itemViewHolder.image);

        // Set unconditionally, not from has_favorite, so every row in this list shows the on
        // heart.
        itemViewHolder.imageFav.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_favorite_on));

        // Both branches are needed because a recycled card may still carry a badge from a previous
        // product.
        if (model.isIs_pinned()) {
            itemViewHolder.imagePined.setVisibility(View.VISIBLE);
        } else {
            itemViewHolder.imagePined.setVisibility(View.GONE);
        }

        itemViewHolder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                context.startActivity(new Intent(context, ProductDetailsActivity.class).
                        putExtra("productId", model.getId()));

            }
        });

        // Uses the position captured at bind time, and the fragment receives it together with the
        // id.
        itemViewHolder.imageFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Login is checked at tap time, not at bind.
                if (SharedPrefManager.getInstance(context).isLoggedIn()) {
                    favouriteFragment.AddOrDeleteFav(model.getId(), position);
                } else {
                    // Needs the Context to be a BaseActivity, or the cast throws.
                    ResourceUtil.showAlertLogin((BaseActivity) context);
                }
            }
        });

    }


    @Override
    public int getItemCount() {
        // A null list counts as no rows.
        return List_Item != null ? List_Item.size() : 0;
    }

    protected class MenuItemViewHolder extends RecyclerView.ViewHolder {

        private ImageView image, imageFav, imagePined;
        private MyTextView name, price;
        private CardView card;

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
