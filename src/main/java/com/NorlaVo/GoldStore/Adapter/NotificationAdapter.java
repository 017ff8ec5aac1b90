/*
 * Lists notifications as cards that show a name and a description, and opens the product details
 * screen for the tapped card. The adapter keeps the caller's list and the Context it uses to start
 * that screen.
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

import com.NorlaVo.GoldStore.Activity.ProductDetailsActivity;
import com.NorlaVo.GoldStore.Model.NotificationModel;
import com.NorlaVo.GoldStore.R;
import com.NorlaVo.GoldStore.views.MyTextView;

import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used by reference. getItemCount treats a null list as empty.
     */
    private List<NotificationModel.DataBean> List_Item;
    private Context context;

    public NotificationAdapter(List<NotificationModel.DataBean> list_Item, Context context) {
        List_Item = list_Item;
        this.context = context;
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.custmer_item_notification, parent, false);
        return new MenuItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        MenuItemViewHolder itemViewHolder = (MenuItemViewHolder) holder;
        final NotificationModel.DataBean model = List_Item.get(position);

        itemViewHolder.title.setText(model.getName());
        itemViewHolder.text.setText(model.getDescription());

        // A new listener replaces the old one each time a recycled card is bound. The id is read
        // at tap time from the item at the bound position and passed to ProductDetailsActivity
        // under the key productId.
        itemViewHolder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                context.startActivity(new Intent(context, ProductDetailsActivity.class).
                        putExtra("productId", List_Item.get(position).getId()));

            }
        });
    }


    @Override
    public int getItemCount() {
        // A null list gives zero rows, so onBindViewHolder is never asked for a position in a null
        // list.
        return List_Item != null ? List_Item.size() : 0;
    }

    protected class MenuItemViewHolder extends RecyclerView.ViewHolder {


        private CardView cardView;
        private MyTextView text, title;


        public MenuItemViewHolder(@NonNull View itemView) {
            super(itemView);

            cardView = itemView.findViewById(R.id.cardView);
            text = itemView.findViewById(R.id.text);
            title = itemView.findViewById(R.id.title);
        }

    }

}
