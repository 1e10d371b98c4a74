/*
 * Binds a list of ExampleModsItem to rows of the example_item layout, showing each item's creator
 * and loading its first image with Glide. A click on a row is passed to the optional listener as
 * the row's current adapter position. The list is kept by reference, not copied.
 */
package app.mods.mine.furniture.adapter;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.mods.mine.furniture.R;
import app.mods.mine.furniture.model.ExampleModsItem;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * Shows the creator and the first image of each item; a click reports the item's position.
 */
public class ExampleModsAdapter extends RecyclerView.Adapter<ExampleModsAdapter.ExampleViewHolder> {
    private ArrayList<ExampleModsItem> mExampleList;
    private OnItemClickListener mListener;
    private Context mContext;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    public ExampleModsAdapter(Context context, ArrayList<ExampleModsItem> exampleList) {
        mContext = context;
        mExampleList = exampleList;
    }

    @Override
    public ExampleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates against the parent for its layout params but leaves attaching to the
        // RecyclerView.
        View v = LayoutInflater.from(mContext).inflate(R.layout.example_item, parent, false);
        return new ExampleViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ExampleViewHolder holder, int position) {
        ExampleModsItem currentItem = mExampleList.get(position);

        holder.mTextViewCreator.setText(currentItem.getCreator());

        // Only the first image is shown; an item with an empty image list makes get(0) throw.
        Glide.with(mContext).load(currentItem.getmImage().get(0)).into(holder.mImageView);
    }

    @Override
    public int getItemCount() {
        return mExampleList.size();
    }

    public class ExampleViewHolder extends RecyclerView.ViewHolder {
        public ImageView mImageView;
        public TextView mTextViewCreator;

        public ExampleViewHolder(View itemView) {
            super(itemView);
            mImageView = itemView.findViewById(R.id.image_view);
            // setClipToOutline exists only from API 21, so older devices show the image unclipped.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mImageView.setClipToOutline(true);
            }
            mTextViewCreator = itemView.findViewById(R.id.text_view_creator);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so it may be set after the rows were
                    // created; with none set, clicks do nothing.
                    if (mListener != null) {
                        int position = getAdapterPosition();
                        // NO_POSITION comes back when the row's item was removed or the data
                        // changed before layout caught up; such a click is dropped.
                        if (position != RecyclerView.NO_POSITION) {
                            mListener.onItemClick(position);
                        }
                    }
                }
            });
        }
    }
}
