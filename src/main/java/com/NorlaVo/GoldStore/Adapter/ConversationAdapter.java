/*
 * Lists conversations. Each row shows the user's name, the message text and the user's image,
 * loaded with Picasso. Tapping a row opens MessageActivity with the conversation id, name and
 * image as extras.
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

import com.NorlaVo.GoldStore.Activity.MessageActivity;
import com.NorlaVo.GoldStore.Model.ConversationModel;
import com.NorlaVo.GoldStore.R;
import com.NorlaVo.GoldStore.views.MyTextView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ConversationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<ConversationModel.DataBean> List_Item;
    private Context context;

    public ConversationAdapter(List<ConversationModel.DataBean> List_Item, Context context) {
        this.List_Item = List_Item;
        this.context = context;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.custmer_item_message, viewGroup, false);
        RecyclerView.ViewHolder myViewHolder = new MenuItemViewHolder(itemView);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        MenuItemViewHolder menuHolder = (MenuItemViewHolder) holder;
        final ConversationModel.DataBean model =  List_Item.get(position);
        // Every item needs a non-null user and message; a null one throws here while binding.
        menuHolder.name.setText(model.getUser().getName());
        menuHolder.message.setText(model.getMessage().getMessage());
        // The image loads asynchronously into the recycled ImageView.
        Picasso.get().load(model.getUser().getImage()).into(menuHolder.image);

        menuHolder.mainLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The extras are read from List_Item by the bound position at tap time, so they
                // reflect whatever item holds that index when the row is clicked.
                context.startActivity(new Intent(context, MessageActivity.class)
                        .putExtra("conversationId", List_Item.get(position).getId())
                        .putExtra("name", List_Item.get(position).getUser().getName())
                        .putExtra("image", List_Item.get(position).getUser().getImage()));
            }
        });

    }


    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        if (List_Item != null) {
            return List_Item.size();
        }
        return 0;
    }

    protected class MenuItemViewHolder extends RecyclerView.ViewHolder {

        private MyTextView name,message;
        private ImageView image;
        private LinearLayout mainLinear;

        public MenuItemViewHolder(@NonNull View itemView) {
            super(itemView);
            mainLinear = itemView.findViewById(R.id.mainLinear);
            name = itemView.findViewById(R.id.name);
            message = itemView.findViewById(R.id.message);
            image = itemView.findViewById(R.id.image);
        }
    }
}
