/*
 * Shows the extra-skins list held by the hosting MainActivity in a vertical RecyclerView and, on a
 * click, opens the item's app URL with an ACTION_VIEW intent. The adapter is built once in
 * onCreateView, and each click re-reads the same list from the activity, so the position the
 * adapter reports must index that list in the same order.
 */
package app.mods.mine.furniture.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.mods.mine.furniture.R;
import app.mods.mine.furniture.activity.MainActivity;
import app.mods.mine.furniture.adapter.ExampleMoreSkinsAdapter;
import app.mods.mine.furniture.model.ExampleMoreSkinsItem;

import com.android.volley.RequestQueue;

import java.util.ArrayList;

public class MoreSkinsFragment extends Fragment implements ExampleMoreSkinsAdapter.OnItemClickListener {

    public static final String EXTRA_URL = "imageUrl";
    public static final String EXTRA_CREATOR = "creatorName";
    public static final String EXTRA_LIKES = "likeCount";

    private RecyclerView mRecyclerView;
    private ExampleMoreSkinsAdapter mExampleAdapter;
    private ArrayList<ExampleMoreSkinsItem> mExampleList;
    private RequestQueue mRequestQueue;
    private Context mContext;
    private MainActivity main;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        mContext = context;
        // The cast throws ClassCastException unless the host is MainActivity; onAttach runs before
        // onCreateView, so main is ready when the adapter needs it.
        main = (MainActivity) mContext;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.mods_main_activity, container, false);


        mRecyclerView = v.findViewById(R.id.recycler_view);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // The adapter shows the activity's list unfiltered, in its stored order.
        mExampleAdapter = new ExampleMoreSkinsAdapter(getContext(), main.getMoreSkinsList());
        mRecyclerView.setAdapter(mExampleAdapter);

        mExampleAdapter.setOnItemClickListener(this);

        return v;

    }

    @Override
    public void onItemClick(int position) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        // The list is read again here, and the clicked position indexes directly into it.
        mExampleList = main.getMoreSkinsList();
        ExampleMoreSkinsItem clickedItem = mExampleList.get(position);
        // The URL is parsed as stored; startActivity throws ActivityNotFoundException when no
        // installed app can view the URI.
        i.setData(Uri.parse(clickedItem.getAppUrl()));
        startActivity(i);

    }

}
