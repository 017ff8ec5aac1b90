/*
 * Binds the products listed on the account screen, of type ProfileModel.ProductBean, into list
 * cards with a one-line name, price, Picasso-loaded image, favorite heart and pinned badge. Card
 * taps open ProductDetailsActivity with the product id. Heart taps call
 * MyAccountFragment.AddOrDeleteFav with the id and the bound position when SharedPrefManager
 * reports a login, and show the login prompt otherwise. The heart reflects has_favorite from the
 * model at each bind.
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
import com.NorlaVo.GoldStore.Fragment.MyAccountFragment;
import com.NorlaVo.GoldStore.Model.ProfileModel;
import com.NorlaVo.GoldStore.R;
import com.NorlaVo.GoldStore.utilities.BaseActivity;
import com.NorlaVo.GoldStore.utilities.ResourceUtil;
import com.NorlaVo.GoldStore.utilities.SharedPrefManager;
import com.NorlaVo.GoldStore.views.MyTextView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ProductsProfileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<ProfileModel.ProductBean> List_Item;
    private Context context;
    /**
     * Receives favorite toggles from this list.
     */
    private MyAccountFragment myAccountFragment;

    public ProductsProfileAdapter(List<ProfileModel.ProductBean> list_Item, Context context, MyAccountFragment myAccountFragment) {
        List_Item = list_Item;
        this.context = context;
        this.myAccountFragment = myAccountFragment;
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Uses the list-row product layout, unlike the grid layout inflated by the other two
        // product adapters.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.custmer_item_product, parent, false);
        return new MenuItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        MenuItemViewHolder itemViewHolder = (MenuItemViewHolder) holder;
        final ProfileModel.ProductBean model = List_Item.get(position);

        // Caps the name at one line on every bind.
        itemViewHolder.name.setMaxLines(1);
        itemViewHolder.name.setText(model.getName());
        // String.valueOf plus a trailing space keeps setText on its text overload, so the price is
        // never read as a resource id.
        itemViewHolder.price.setText(String.valueOf(model.getPrice()) + " ");

        // Reads the image URL from the list at the same position, which is the same item as model.
        Picasso.get().load(List_Item.get(position).getImage()).into(itemViewHolder.image);

        // Both branches set a drawable, so a recycled card never keeps another product's heart.
        if (model.isHas_favorite()) {
            itemViewHolder.imageFav.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_favorite_on));
        } else {
            itemViewHolder.imageFav.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_favorite_off));
        }


        // A recycled card must hide a badge left from an earlier pinned product.
        if (model.isIs_pinned()) {
            itemViewHolder.imagePined.setVisibility(View.VISIBLE);
        } else {
            itemViewHolder.imagePined.setVisibility(View.GONE);
        }

        // The product id is passed under the key productId, the same key the other adapters use.
        itemViewHolder.card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                context.startActivity(new Intent(context, ProductDetailsActivity.class).
                        putExtra("productId", model.getId()));


            }
        });

        itemViewHolder.imageFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Login is checked when the heart is tapped.
                if (SharedPrefManager.getInstance(context).isLoggedIn()) {
                    myAccountFragment.AddOrDeleteFav(model.getId(), position);
                } else {
                    // The cast requires the adapter's Context to be a BaseActivity.
                    ResourceUtil.showAlertLogin((BaseActivity) context);
                }
            }
        });

    }


    @Override
    public int getItemCount() {
        // A null list gives no rows.
        return List_Item != null ? List_Item.size() : 0;
    }

    protected class MenuItemViewHolder extends RecyclerView.ViewHolder {

        private CardView card;
        private ImageView image, imageFav, imagePined;
        private MyTextView name, price;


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
