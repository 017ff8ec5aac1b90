/*
 * Lists the home screen's categories. Each row shows the category's name and banner, a nested
 * three-column grid of its subcategories served by a SubCateoryHomeAdapter, and an "all" link that
 * opens SubCategoryActivity for that category. Each bind creates a fresh layout manager and
 * sub-adapter for the row's inner RecyclerView. The shared fields end up pointing at whichever row
 * was bound last.
 */
package com.NorlaVo.GoldStore.Adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.NorlaVo.GoldStore.Activity.SubCategoryActivity;
import com.NorlaVo.GoldStore.Fragment.HomeFragment;
import com.NorlaVo.GoldStore.Model.CategoryModel;
import com.NorlaVo.GoldStore.R;
import com.NorlaVo.GoldStore.views.MyTextView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class CateoryHomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<CategoryModel> List_Item;
    private Context context;
    GridLayoutManager gridLayoutManager;
    /**
     * This field and the next one are reassigned on every bind, so they reflect only the most
     * recently bound row.
     */
    ArrayList<CategoryModel.SubcategoryBean> subcategoryBeanArrayList = new ArrayList<>();
    SubCateoryHomeAdapter subCateoryHomeAdapter;
    private HomeFragment homeFragment;

    public CateoryHomeAdapter(List<CategoryModel> List_Item, Context context, HomeFragment homeFragment) {
        this.List_Item = List_Item;
        this.context = context;
        this.homeFragment = homeFragment;

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.custmer_item_home, viewGroup, false);
        RecyclerView.ViewHolder myViewHolder = new MenuItemViewHolder(itemView);
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int i) {
        MenuItemViewHolder menuHolder = (MenuItemViewHolder) holder;
        final CategoryModel model =  List_Item.get(i);
        menuHolder.categoryName.setText(model.getName());
        // Picasso loads the banner asynchronously into the recycled ImageView.
        Picasso.get().load(List_Item.get(i).getBanner()).into(menuHolder.bannar);

        // Tells the inner list that its own size does not change with its adapter's contents.
        menuHolder.subCategoryRecycle.setHasFixedSize(true);

        // A new manager is created per bind because a LayoutManager can be attached to only one
        // RecyclerView at a time.
        gridLayoutManager = new GridLayoutManager(context, 3);
        menuHolder.subCategoryRecycle.setLayoutManager(gridLayoutManager);
        // The cast needs getSubcategory to return an ArrayList; any other List type throws
        // ClassCastException here.
        subcategoryBeanArrayList =  (ArrayList<CategoryModel.SubcategoryBean>) model.getSubcategory();
        subCateoryHomeAdapter = new SubCateoryHomeAdapter(subcategoryBeanArrayList, context);
        menuHolder.subCategoryRecycle.setAdapter(subCateoryHomeAdapter);

        menuHolder.allCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the model captured at bind time, so the extras match the category shown in
                // this row.
                context.startActivity(new Intent(context, SubCategoryActivity.class)
                        .putExtra("categoryId", model.getId())
                        .putExtra("sectionName",model.getName()));
            }
        });
    }



    @Override
    public int getItemCount() {
        // A null list yields zero rows instead of a crash.
        if (List_Item != null) {
            return List_Item.size();
        }
        return 0;
    }

    protected class MenuItemViewHolder extends RecyclerView.ViewHolder {
        private MyTextView categoryName,allCategory;
        private ImageView bannar;
        private RecyclerView subCategoryRecycle;

        public MenuItemViewHolder(@NonNull View itemView) {
            super(itemView);
            bannar = itemView.findViewById(R.id.bannar);
            subCategoryRecycle = itemView.findViewById(R.id.subCategoryRecycle);
            categoryName = itemView.findViewById(R.id.categoryName);
            allCategory = itemView.findViewById(R.id.allCategory);
        }
    }
}
