/*
 * Shows a list of maps taken from the hosting MainActivity, filtered by the tab index given to
 * newInstance: tab 0 shows every map, tab 1 shows maps flagged as saved in the default preferences
 * whose files still exist on external storage, and any other tab shows maps flagged in the "fav"
 * preferences. The filtered list and its adapter are rebuilt on every resume, so flags changed
 * elsewhere show up when the user returns. Clicking an item opens DetailActivity with the map's
 * id, the matching map in a nested Bundle and the activity's app links.
 */
package app.mods.mine.furniture.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.mods.mine.furniture.R;
import app.mods.mine.furniture.activity.DetailActivity;
import app.mods.mine.furniture.activity.MainActivity;
import app.mods.mine.furniture.adapter.MapsAdapter;
import app.mods.mine.furniture.model.MapDetails;

import java.io.File;
import java.util.ArrayList;

public class MapsFragment extends Fragment
        implements MapsAdapter.OnMapsItemClickListener {

    private RecyclerView mRecyclerView;
    private MapsAdapter mExampleAdapter;
    private Context mContext;
    private MainActivity main;
    private ArrayList<MapDetails> mapDetails;
    private ArrayList<MapDetails> mapDetailsFiltered;
    private int tab;

    public MapsFragment() {
    }

    /**
     * Stores the tab in the fragment arguments, which survive the system re-creating the fragment;
     * onCreateView reads it back, and getArguments() would be null for an instance built with the
     * bare constructor, so getInt would throw.
     */
    public static MapsFragment newInstance(int tab) {
        Bundle args = new Bundle();
        args.putInt("tab", tab);
        MapsFragment fragment = new MapsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        mContext = context;
        // The cast throws ClassCastException unless the host is MainActivity, which supplies the
        // map list and app links used below.
        main = (MainActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.mods_main_activity, container, false);
        tab = this.getArguments().getInt("tab");
        mRecyclerView = v.findViewById(R.id.recycler_view);

        return v;
    }

    /**
     * Returns true at the first pack name that resolves to an existing file or directory under
     * filedir, and false for an empty pack-name array; e.g. names {"a","b"} with only filedir/b
     * present checks filedir/a, then filedir/b, and returns true.
     */
    public boolean ifAnyFileExists(String filedir, MapDetails map) {
        for(int j=0; j<map.getPackName().length; j++) {
            File file = new File(filedir + "/" + map.getPackName()[j]);
            if(file.exists())
                return true;
        }

        return false;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Layout setup sits in onResume, so it runs again on each resume rather than once per
        // view.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));

        // A new list each time keeps repeated resumes from adding the same map twice.
        mapDetailsFiltered = new ArrayList<>();
        mapDetails = main.getMapDetails();

        for(int i=0; i<mapDetails.size(); i++) {

            if(tab == 0) {
                mapDetailsFiltered.add(mapDetails.get(i));
            } else if(tab == 1) {
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
                // A value of 1 under id + "_saved" marks the map as saved; a missing key reads as
                // 0 and the map is skipped.
                int count = sharedPreferences.getInt(mapDetails.get(i).getId() + "_saved", 0);
                if (count == 1) {
                    String filedir = Environment.getExternalStorageDirectory().toString() + "/" + mContext.getPackageName() + "/maps";
                    // When none of the map's pack files remain, the flag is reset to 0, so the map
                    // drops out of this tab until it is saved again.
                    if(! ifAnyFileExists(filedir, mapDetails.get(i))) {
                        sharedPreferences.edit().putInt(mapDetails.get(i).getId() + "_saved", 0).apply();
                    } else {
                        mapDetailsFiltered.add(mapDetails.get(i));
                    }
                }
            } else {
                // Favourites live in a separate "fav" preferences file under the key id + "_fav",
                // again with 1 meaning flagged.
                SharedPreferences sharedPreferences = mContext.getSharedPreferences("fav", Context.MODE_PRIVATE);
                int count = sharedPreferences.getInt(mapDetails.get(i).getId() + "_fav", 0);
                if (count == 1) {
                    mapDetailsFiltered.add(mapDetails.get(i));
                }
            }
        }

        mExampleAdapter = new MapsAdapter(getContext(), mapDetailsFiltered);

        mRecyclerView.setAdapter(mExampleAdapter);

        mExampleAdapter.setOnItemClickListener(this);

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onMapsItemClick(String id) {

        Intent i = new Intent(getActivity(), DetailActivity.class);
        i.putExtra("id", id);

        Bundle b = new Bundle();
        // The id is looked up case-insensitively in the full, unfiltered list; if nothing matches,
        // a null parcelable is put in the Bundle.
        b.putParcelable("mapDetails", findMapById(main.getMapDetails(), id));
        i.putExtra("mapDetails", b);

        i.putExtra("links", main.getAppLinks());
        startActivity(i);

    }

    /**
     * Linear scan that returns the first map whose id equals the given one ignoring case, or null
     * when none does.
     */
    private MapDetails findMapById(ArrayList<MapDetails> maps, String id) {
        for (int i = 0; i < maps.size(); i++) {
            MapDetails details = maps.get(i);
            if (details.getId().equalsIgnoreCase(id)) {
                return details;
            }
        }
        return null;
    }
}
