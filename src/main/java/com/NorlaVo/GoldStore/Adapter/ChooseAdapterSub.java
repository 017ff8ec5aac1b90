/*
 * Shows subcategory choices inside ChooseActivity with the same row layout as ChooseAdapter.
 * Tapping a row returns RESULT_OK with the subcategory's id and name, then backs out of the
 * activity so the caller gets the selection.
 */
package com.NorlaVo.GoldStore.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.NorlaVo.GoldStore.Activity.ChooseActivity;
import com.NorlaVo.GoldStore.Model.SubcategryModel;
import com.NorlaVo.GoldStore.R;
import com.NorlaVo.GoldStore.views.MyTextView;

import java.util.ArrayList;

public class ChooseAdapterSub extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Must be an ArrayList; it is indexed directly by the adapter position in onBindViewHolder.
     */
    ArrayList<SubcategryModel.DataBean> List_Item;
    private Context context;
    ChooseActivity chooseActivity;
    public ChooseAdapterSub(ArrayList<SubcategryModel.DataBean> List_Item, Context context, ChooseActivity chooseActivity) {
        this.List_Item = List_Item;
        this.context = context;
        this.chooseActivity = chooseActivity;

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.custmer_item_choose, viewGroup, false);
        RecyclerView.ViewHolder myViewHolder = new MenuItemViewHolder(itemView);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int i) {
        MenuItemViewHolder menuHolder = (MenuItemViewHolder) holder;
        // Captured as final so that each row's listener keeps its own subcategory.
        final SubcategryModel.DataBean model =  List_Item.get(i);
        menuHolder.name.setText(model.getName());
        menuHolder.name.setGravity(Gravity.CENTER);

        menuHolder.item_section.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent returnIntent = new Intent();
                // The keys differ from ChooseAdapter's: "subcategoryId" and "subcategoryName",
                // with no type extra.
                returnIntent.putExtra("subcategoryId",model.getId());
                returnIntent.putExtra("subcategoryName",model.getName());
                // The result is set first, so it is in place when onBackPressed finishes the
                // activity.
                chooseActivity.setResult(Activity.RESULT_OK,returnIntent);
                chooseActivity.onBackPressed();
            }
        });

    }


    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        if (List_Item != null) {
            return List_Item.size();
        }
        return 0;
    }

    protected class MenuItemViewHolder extends RecyclerView.ViewHolder {
        public final MyTextView name;
        private ImageView check;
        private LinearLayout item_section;
        public MenuItemViewHolder(@NonNull View itemView) {
            super(itemView);
            check = itemView.findViewById(R.id.checkbox);
            name = (MyTextView) itemView.findViewById(R.id.name);
            item_section = itemView.findViewById(R.id.item_section);


        }
    }
}
