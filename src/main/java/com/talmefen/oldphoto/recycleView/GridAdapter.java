/*
 * Binds photo models to items of a RecyclerView. Each holder is inflated from the given layout,
 * given the constructor's size, and wired once to one optional listener. That listener may be set
 * or replaced later, because the click handlers read the field at tap time. Binding loads the
 * model's clip image with Glide and applies the model's rotation to the image view.
 */
package com.talmefen.oldphoto.recycleView;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.talmefen.oldphoto.R;
import com.talmefen.oldphoto.sqlite.PhotoPathModel;

import java.util.List;

/**
 * Shows each photo's clip image, one item of the given size per photo, turned by the rotation kept
 * on its model. It works on the very list it is given, so the owner refills that list in place.
 */
public class GridAdapter extends RecyclerView.Adapter<GridAdapter.ViewHolder> {
    private Context context;
    private List<PhotoPathModel> list;
    private int itemLayout;
    private int width;
    private int height;
    private OnItemClickListener onItemClickListener;

    /**
     * Callbacks receive the adapter position read when the tap happens, not the one the holder was
     * created for.
     */
    public interface OnItemClickListener {
        void onItemClick(ViewHolder view, int position);

        void onItemMoreImageBtton(int position);

        void onItemLongClick(View view, int position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * The view with id grid_image in the item layout; without one it is null and binding
         * fails.
         */
        ImageView image;

        ViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.grid_image);
        }
    }

    public GridAdapter(Context context, List<PhotoPathModel> list, int itemLayout, int width, int height) {
        this.context = context;
        this.list = list;
        this.itemLayout = itemLayout;
        this.width = width;
        this.height = height;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(itemLayout, parent, false);
        // Replaces the params that inflation gave, so every item has exactly the constructor's
        // width and height whatever the layout file sets.
        view.setLayoutParams(new RecyclerView.LayoutParams(width, height));
        final ViewHolder holder = new ViewHolder(view);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // Holders are reused for other rows, so the position is asked for at tap time;
                    // it is NO_POSITION (-1) while the adapter's data is being changed.
                    onItemClickListener.onItemClick(holder, holder.getAdapterPosition());
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemLongClick(v, holder.getAdapterPosition());
                }
                // Returning true consumes the long tap, so no plain click is reported after it.
                return true;
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        PhotoPathModel model = list.get(position);
        // The files are rewritten under the same path, so both caches are skipped.
        Glide.with(context).load(model.getClipImage())
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(holder.image);
        // A quarter turn is scaled down so that the turned image still fits the item.
        float scale = model.getRotate() % 180 == 0 ? 1f : (float) Math.min(width, height) / Math.max(width, height);
        holder.image.setRotation(model.getRotate());
        holder.image.setScaleX(scale);
        // Rotation and scale are set on every bind, not only for turned photos, because a reused
        // holder may still carry the previous model's turn.
        holder.image.setScaleY(scale);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
