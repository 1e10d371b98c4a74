/*
 * List of maps where each row shows the map's title and its first image loaded with Glide. A tap
 * on a row reports that map's id to the listener set through setOnItemClickListener; without a
 * listener taps do nothing.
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

import app.mods.mine.furniture.Constants;
import app.mods.mine.furniture.R;
import app.mods.mine.furniture.activity.MainActivity;
import app.mods.mine.furniture.model.MapDetails;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class MapsAdapter extends RecyclerView.Adapter<MapsAdapter.MapsExampleViewHolder> {
    private ArrayList<MapDetails> mExampleList;
    private OnMapsItemClickListener mListener;
    MainActivity main;
    private Context mContext;


    public interface OnMapsItemClickListener {
        /**
         * Receives the id of the tapped map, not its position.
         */
        void onMapsItemClick(String mapId);
    }

    public void setOnItemClickListener(OnMapsItemClickListener listener) {
        mListener = listener;
    }

    public MapsAdapter(Context context, ArrayList<MapDetails> exampleList) {
        mContext = context;
        mExampleList = exampleList;
        // The context must be a MainActivity, or this cast throws ClassCastException.
        main = (MainActivity) mContext;

    }

    @Override
    public MapsExampleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.example_item, parent, false);
        return new MapsExampleViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MapsExampleViewHolder holder, int position) {
        MapDetails currentItem = mExampleList.get(position);

        holder.mTextViewCreator.setText(currentItem.getTitle());

        // Each map needs at least one image, since index 0 is read for the thumbnail.
        Glide.with(mContext).load(Constants.http + mExampleList.get(position).getId() + "/" + mExampleList.get(position).getImages().get(0)).into(holder.mImageView);
    }

    @Override
    public int getItemCount() {
        return mExampleList.size();
    }

    public class MapsExampleViewHolder extends RecyclerView.ViewHolder {
        public ImageView mImageView;
        public TextView mTextViewCreator;


        public MapsExampleViewHolder(View itemView) {
            super(itemView);
            mImageView = itemView.findViewById(R.id.image_view);
            // setClipToOutline exists only from Lollipop on; it clips the image to its view's
            // outline, for example rounded corners from the background.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mImageView.setClipToOutline(true);
            }
            mTextViewCreator = itemView.findViewById(R.id.text_view_creator);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        int position = getAdapterPosition();
                        // NO_POSITION occurs when the row was removed or its layout is still
                        // pending; such taps are ignored.
                        if (position != RecyclerView.NO_POSITION) {
                            mListener.onMapsItemClick(mExampleList.get(position).getId());
                        }
                    }
                }
            });
        }
    }
}
