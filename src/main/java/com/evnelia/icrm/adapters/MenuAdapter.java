/*
 * Shows a list of menu entries, each an icon and a title, and keeps one row highlighted in green.
 * A click on a row moves the highlight by rebinding the old row and the new row. It then hands the
 * tapped entry to the MenuCallBack given at construction. The entry list is held in a static
 * field, so every MenuAdapter shares it, and the latest constructor call sets it for all of them.
 */
package com.evnelia.icrm.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evnelia.icrm.R;
import com.evnelia.icrm.models.MenuModel;

import java.util.ArrayList;

/**
 * Adapter for the menu items; highlights the selected one.
 */
public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.ViewHolder> {
    public final String TAG = "MenuAdapter";

    /**
     * Called after the highlight has moved, with the adapter's stored context and the tapped
     * entry.
     */
    public interface MenuCallBack {
        void showMenu(Context context, MenuModel menuModel);
    }

    Context context;
    MenuCallBack callBack;
    /**
     * Index of the highlighted row. It starts at 0, so the first entry shows green before any
     * click.
     */
    int selected_position = 0;

    public static ArrayList<MenuModel> menusArray;

    public MenuAdapter(ArrayList<MenuModel> menusArray, Context context, MenuCallBack homeFrag) {
        MenuAdapter.menusArray = menusArray;
        this.context = context;
        this.callBack = homeFrag;
    }

    @Override
    public MenuAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.menu_adapter_layout, viewGroup, false);

        MenuAdapter.ViewHolder viewHolder = new MenuAdapter.ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(MenuAdapter.ViewHolder viewHolder, int i) {
        MenuModel menuModel = menusArray.get(i);
        viewHolder.menuName.setText(menuModel.getTitle());
        viewHolder.menuImage.setImageResource(menuModel.getImageId());
        // Both colours are set on every bind because views are recycled. Otherwise a reused view
        // could keep the green of another row.
        viewHolder.itemView.setBackgroundColor(selected_position == i ? Color.GREEN: Color.TRANSPARENT);
    }

    @Override
    public int getItemCount() {
        return menusArray.size();
    }

    /**
     * ViewHolder inner class.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView menuImage;
        TextView menuName;

        ViewHolder(View itemView) {
            super(itemView);

            menuImage = itemView.findViewById(R.id.android_gridview_image);
            menuName = itemView.findViewById(R.id.android_gridview_text);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition returns NO_POSITION (-1) while the holder is being removed or a
            // change is pending, and reading menusArray at -1 would throw.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            // Updating old as well as new positions
            notifyItemChanged(selected_position);
            // The old index must be notified before it is overwritten here. For example, with row
            // 0 selected and row 3 tapped, row 0 rebinds transparent and row 3 rebinds green.
            selected_position = getAdapterPosition();
            notifyItemChanged(selected_position);

            MenuModel menuModel = menusArray.get(selected_position);
            // The callback gets the context passed to the constructor, not the context of the
            // clicked view.
            callBack.showMenu(context, menuModel);
        }
    }
}
