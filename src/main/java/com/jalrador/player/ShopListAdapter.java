/*
 * Lists the shops known to the content manager as rows with a title, a description and an icon,
 * and opens the chosen shop's ShopActivity when a row is tapped. ShopListDialogFragment builds an
 * alert dialog that uses one adapter both for its rows and for its click listener, so the clicked
 * index points into that adapter's shopList. Rows are recycled through a view holder stored in
 * each view's tag. Icons are decoded from the shop's raw icon bytes, and the launcher icon is used
 * when that fails.
 */
package com.jalrador.player;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.jalrador.DLM.ContentManager;
import com.jalrador.DLM.ShopInformation;
import com.jalrador.DLM.ShopList;
import com.jalrador.DLM.UnsignedCharVector;
import com.protectsoftware.player.R;

import util.DeviceUtils;

import app.ui.BaseDialogFragment;

public class ShopListAdapter extends BaseAdapter {
    public static final int FLAGS_NONE;

    static {
        FLAGS_NONE = 0;
    }

    /**
     * Created on the first getView, from the parent's context.
     */
    public LayoutInflater inflater = null;
    public ShopList shopList = null;
    public Bitmap placeholderIcon;
    public Context context;

    /**
     * which is the tapped row's position, used directly as an index into shopList.
     */
    public DialogInterface.OnClickListener itemClickListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            ShopInformation shopInfo = shopList.getItem(which);
            int shopId = shopInfo.id();

            Context context = ShopListAdapter.this.context;

            Intent intent;
            intent = new Intent(context, ShopActivity.class);
            intent.putExtra("ShopID", shopId);
            context.startActivity(intent);
        }
    };

    public static class ShopListDialogFragment extends BaseDialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState)
        {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
            alertDialogBuilder.setTitle(R.string.ShopListTitle);

            ShopListAdapter adapter = new ShopListAdapter(getActivity());
            DialogInterface.OnClickListener listener = adapter.itemClickListener;

            // Attach the shop list and its click listener to the dialog parameters.
            alertDialogBuilder.setAdapter(adapter, listener);

            return alertDialogBuilder.create();
        }
    }

    /**
     * Builds the shop list from the device's content manager and decodes the placeholder once, so
     * every row without an icon shares one bitmap.
     */
    public ShopListAdapter(Context context)
    {
        ContentManager contentManager = DeviceUtils.getInstance(context).contentManager;
        shopList = new ShopList(contentManager);

        Resources resources = context.getResources();
        this.placeholderIcon = BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher);
        this.context = context;
    }

    @Override
    public int getCount()
    {
        return shopList.getCount();
    }

    @Override
    public Object getItem(int position)
    {
        return shopList.getItem(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The position also serves as the id; rows have no stable ids.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }

        ShopInformation shopInfo = shopList.getItem(position);

        ShopItemViewHolder viewHolder;

        // A new row is inflated and its child views are cached in the tag; a recycled row reuses
        // the cached views.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.shop_item, parent, false);
            viewHolder = new ShopItemViewHolder();

            viewHolder.titleView = (TextView) convertView.findViewById(R.id.Title);
            viewHolder.descriptionView = (TextView) convertView.findViewById(R.id.Description);
            viewHolder.iconView = (ImageView) convertView.findViewById(R.id.ShopIcon);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ShopItemViewHolder) convertView.getTag();
        }

        viewHolder.titleView.setText(shopInfo.title());
        viewHolder.descriptionView.setText(shopInfo.description());

        Bitmap bitmap = null;
        UnsignedCharVector iconData = shopInfo.iconData();

        // An empty icon vector skips decoding; decodeByteArray returns null for bytes it cannot
        // decode, and both cases fall back to the placeholder.
        if (!iconData.isEmpty()) {
            byte[] dataBytes = iconData.toByteArray();

            bitmap = BitmapFactory.decodeByteArray(dataBytes, 0, dataBytes.length);
        }

        ImageView imageView = viewHolder.iconView;

        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else {
            imageView.setImageBitmap(this.placeholderIcon);
        }

        return convertView;
    }

    /**
     * Holds a row's child views, so findViewById runs only when the row is inflated.
     */
    public static class ShopItemViewHolder {
        public TextView titleView;
        public TextView descriptionView;
        public ImageView iconView;
    }
}
