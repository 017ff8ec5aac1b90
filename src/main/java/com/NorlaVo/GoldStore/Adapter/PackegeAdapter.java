/*
 * Shows purchasable packages as rows with name, description, counts of normal, pinned and video
 * ads, and a price. A tap on a row's Buy button goes to the owning PackageFragment. Its getUrl
 * method receives the package id and the row position.
 */
package com.NorlaVo.GoldStore.Adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.NorlaVo.GoldStore.Fragment.PackageFragment;
import com.NorlaVo.GoldStore.Model.PackegeModel;
import com.NorlaVo.GoldStore.R;
import com.NorlaVo.GoldStore.views.MyButton;
import com.NorlaVo.GoldStore.views.MyTextView;

import java.util.List;

public class PackegeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<PackegeModel> List_Item;
    private Context context;
    /**
     * The fragment that receives Buy taps. It must be non-null before any row's button is tapped.
     */
    PackageFragment packageFragment;

    public PackegeAdapter(List<PackegeModel> list_Item, Context context, PackageFragment packageFragment) {
        List_Item = list_Item;
        this.context = context;
        this.packageFragment = packageFragment;
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.custmer_item_packge, parent, false);
        return new MenuItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        MenuItemViewHolder itemViewHolder = (MenuItemViewHolder) holder;
        final PackegeModel model = List_Item.get(position);

        itemViewHolder.name.setText(model.getName());
        itemViewHolder.description.setText(model.getDesc());
        // The three counts are turned into text with String.valueOf, because setText given a bare
        // int would treat it as a string resource id.
        itemViewHolder.noAds.setText(String.valueOf(model.getNormal()));
        itemViewHolder.noAdsPinned.setText(String.valueOf(model.getPinned()));
        itemViewHolder.noAdsVideo.setText(String.valueOf(model.getVideo()));
        // The concatenation runs first, so the price, a space and the localized dinar word become
        // one string. A price of 25 shows as 25 followed by that word.
        itemViewHolder.price.setText(String.valueOf(model.getPrice() + " " + context.getResources().getString(R.string.dinar)));

        // Captures this row's model and position. The listener is replaced on each rebind, so a
        // recycled button acts on the package it currently shows.
        itemViewHolder.buy_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                packageFragment.getUrl(model.getId(), position);
            }
        });
    }


    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return List_Item != null ? List_Item.size() : 0;
    }

    protected class MenuItemViewHolder extends RecyclerView.ViewHolder {

        private MyTextView name, description, noAds, noAdsPinned, noAdsVideo, price;
        private MyButton buy_btn;

        public MenuItemViewHolder(@NonNull View itemView) {
            super(itemView);

            name = itemView.findViewById(R.id.name);
            description = itemView.findViewById(R.id.descriptionTxt);
            noAds = itemView.findViewById(R.id.noOfAds);
            noAdsPinned = itemView.findViewById(R.id.noOfAdsPinned);
            noAdsVideo = itemView.findViewById(R.id.noOfAdsVideo);
            price = itemView.findViewById(R.id.price);
            buy_btn = itemView.findViewById(R.id.buy_btn);
        }

    }

}
