/*
 * Feeds a grid of tanks: getView builds each cell as a vertical LinearLayout with an ImageView
 * above a TextView, and reuses a recycled cell when it is given one. The picture is made by
 * creating a TankView for the tank and rendering it offscreen through getBitmapFromView at a fixed
 * 200 by 400 pixel size, on every bind. getItemId uses the tank's id.
 */
package com.evnelia.icrm.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnelia.icrm.models.TankModel;
import com.evnelia.icrm.ui.visual.TankView;

import java.util.List;

/**
 * Grid of tanks: each cell is the tank's picture (a TankView drawn into a bitmap) over its ref.
 * getItem returns the TankModel.
 */
public class ImageAdapter extends BaseAdapter {
    /**
     * Sizes are in pixels, not dp, so the bitmap has the same pixel size on every screen density.
     */
    private static final int TANK_WIDTH = 200;
    private static final int TANK_HEIGHT = 400;

    private Context mContext;
    private List<TankModel> tanks;

    public ImageAdapter(Context mContext, List<TankModel> tanks) {
        this.mContext = mContext;
        this.tanks = tanks;
    }

    @Override
    public int getCount() {
        return tanks.size();
    }

    @Override
    public Object getItem(int position) {
        return tanks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return tanks.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast assumes convertView is a cell this adapter built; the code below relies on its
        // child order, image at 0 and text at 1.
        LinearLayout cell = (LinearLayout) convertView;
        if (cell == null) {
            cell = new LinearLayout(mContext);
            cell.setOrientation(LinearLayout.VERTICAL);
            cell.setGravity(Gravity.CENTER_HORIZONTAL);
            cell.setPadding(8, 8, 8, 8);
            cell.addView(new ImageView(mContext));
            TextView tvRef = new TextView(mContext);
            tvRef.setGravity(Gravity.CENTER);
            cell.addView(tvRef);
        }
        TankModel tank = tanks.get(position);
        ImageView imageView = (ImageView) cell.getChildAt(0);
        // A new TankView and a new bitmap are made on every bind, even when the cell is recycled.
        View tankView = new TankView(mContext, TANK_WIDTH, TANK_HEIGHT, tank);
        imageView.setImageBitmap(getBitmapFromView(tankView, TANK_WIDTH, TANK_HEIGHT));
        ((TextView) cell.getChildAt(1)).setText(tank.getRef());
        return cell;
    }

    /**
     * Draws a view that is not attached to any window into a bitmap of the given size.
     */
    public static Bitmap getBitmapFromView(View view, int width, int height) {
        // EXACTLY specs force the given size; a view with no window gets a size only from measure
        // and layout, so skipping them would leave it with zero size.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        // ARGB_8888 keeps transparency; at four bytes a pixel, 200 by 400 takes 320,000 bytes.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }
}
