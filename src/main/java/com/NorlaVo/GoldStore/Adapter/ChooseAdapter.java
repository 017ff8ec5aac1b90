/*
 * Shows the category choices inside ChooseActivity as a list of centred names. Tapping a row sets
 * RESULT_OK with an intent holding the row's id, name and type, then triggers the activity's back
 * press so the caller receives the choice.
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
import com.NorlaVo.GoldStore.Model.ChooseModel;
import com.NorlaVo.GoldStore.R;
import com.NorlaVo.GoldStore.views.MyTextView;

import java.util.List;

public class ChooseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<ChooseModel.DataBean> List_Item;
    private Context context;
    /**
     * The activity that receives the result and is closed after a choice.
     */
    ChooseActivity chooseActivity;
    public ChooseAdapter(List<ChooseModel.DataBean> List_Item, Context context, ChooseActivity chooseActivity) {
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
        // Final so that the click listener below can capture this row's item.
        final ChooseModel.DataBean model =  List_Item.get(i);
        menuHolder.name.setText(model.getName());
        menuHolder.name.setGravity(Gravity.CENTER);

        menuHolder.item_section.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A bare intent serves only as a carrier for the extras the caller reads back.
                Intent returnIntent = new Intent();
                // The keys are "categoryId", "categoryname" (all lowercase) and "type"; the caller
                // must use the same spelling.
                returnIntent.putExtra("categoryId",model.getId());
                returnIntent.putExtra("categoryname",model.getName());
                returnIntent.putExtra("type",model.getType());
                // setResult has to come before the back press, because a result set after the
                // activity finishes is not delivered.
                chooseActivity.setResult(Activity.RESULT_OK,returnIntent);
                chooseActivity.onBackPressed();

            }
        });

    }


    @Override
    public int getItemCount() {
        // A null list gives an empty list on screen.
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
            // The checkbox view is looked up, but bind does not touch it.
            check = itemView.findViewById(R.id.checkbox);
            name = (MyTextView) itemView.findViewById(R.id.name);
            item_section = itemView.findViewById(R.id.item_section);


        }
    }
}
