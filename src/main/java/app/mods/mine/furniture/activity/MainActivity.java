/*
 * Fetches content.json from the addons server without caching and parses its four arrays into
 * lists held by the activity. Only after that does it build the five-tab pager, whose fragments
 * read those lists through the getters. A request that yields no JSON shows the no-connection
 * toast and leaves the pager without an adapter, so no tab appears. The lists are filled once per
 * activity instance, in the order the server lists the entries.
 */
package app.mods.mine.furniture.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import app.mods.mine.furniture.Constants;
import app.mods.mine.furniture.R;
import app.mods.mine.furniture.fragment.MapsFragment;
import app.mods.mine.furniture.fragment.ModsFragment;
import app.mods.mine.furniture.fragment.MoreSkinsFragment;
import app.mods.mine.furniture.model.ExampleModsItem;
import app.mods.mine.furniture.model.ExampleMoreSkinsItem;
import app.mods.mine.furniture.model.MapDetails;
import app.mods.mine.furniture.model.MoreAppLink;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;

/**
 * Loads the catalogue from the addons server, then shows its tabs: all, saved and favourite maps,
 * mods and skins. The fragments read the lists from here.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Tab order fixes which fragment each position gets in showTabs: positions 0 to 2 are map
     * lists, 3 is mods and 4 is skins. getCount is this array's length, so adding a title without
     * changing getItem gives the new position a skins fragment.
     */
    private static final int[] TAB_TITLES = {R.string.tab_all, R.string.tab_saved,
            R.string.tab_favourites, R.string.tab_mods, R.string.tab_skins};

    /**
     * Handed out by reference through the getters, so the fragments see exactly these lists,
     * filled before showTabs runs.
     */
    private ArrayList<MapDetails> mapDetails = new ArrayList<>();
    private ArrayList<MoreAppLink> appLinks = new ArrayList<>();
    private ArrayList<ExampleModsItem> modsList = new ArrayList<>();
    private ArrayList<ExampleMoreSkinsItem> moreSkinsList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Ion.with(getApplicationContext())
                .load(Constants.http + "content.json")
                .noCache()
                .asJsonObject()
                .setCallback(new FutureCallback<JsonObject>() {
                    @Override
                    public void onCompleted(Exception e, JsonObject result) {
                        // A failed request arrives here with a null result, and the exception
                        // itself is not inspected.
                        if (result == null) {
                            Toast.makeText(MainActivity.this, "Проверьте подключение к интернету", Toast.LENGTH_SHORT).show();
                            // Returning skips showTabs, so the pager stays empty and nothing
                            // retries.
                            return;
                        }
                        // The lists must be filled before showTabs, because the fragments it
                        // creates read them through the getters.
                        fillLists(result);
                        showTabs();
                    }
                });
    }

    private void fillLists(JsonObject content) {
        // Expects the keys maps, links, mods and skins, each an array of objects carrying the
        // fields read below; nothing checks that a key or field is present before use.
        for (JsonElement element : content.getAsJsonArray("maps")) {
            JsonObject map = element.getAsJsonObject();
            // packName arrives as a JSON array of strings and is stored as a String[] in the same
            // order, e.g. ["a.mcpack","b.mcworld"] becomes a two-element array.
            mapDetails.add(new MapDetails(map.get("id").getAsString(), map.get("title").getAsString(),
                    map.get("description").getAsString(), strings(map.getAsJsonArray("images")),
                    strings(map.getAsJsonArray("packName")).toArray(new String[0])));
        }
        for (JsonElement element : content.getAsJsonArray("links")) {
            JsonObject link = element.getAsJsonObject();
            appLinks.add(new MoreAppLink(link.get("text").getAsString(), link.get("link").getAsString()));
        }
        for (JsonElement element : content.getAsJsonArray("mods")) {
            JsonObject mod = element.getAsJsonObject();
            // likes is read with getAsString, so a number in the JSON is kept as its text.
            modsList.add(new ExampleModsItem(mod.get("creator").getAsString(), mod.get("likes").getAsString(),
                    mod.get("appUrl").getAsString(), mod.get("packageName").getAsString(),
                    strings(mod.getAsJsonArray("images"))));
        }
        for (JsonElement element : content.getAsJsonArray("skins")) {
            JsonObject skin = element.getAsJsonObject();
            moreSkinsList.add(new ExampleMoreSkinsItem(skin.get("creator").getAsString(), skin.get("likes").getAsString(),
                    skin.get("appUrl").getAsString(), skin.get("packageName").getAsString(),
                    strings(skin.getAsJsonArray("images"))));
        }
    }

    /**
     * Copies each element's string value into a new list, keeping the order; an empty array gives
     * an empty list.
     */
    private static ArrayList<String> strings(JsonArray array) {
        ArrayList<String> list = new ArrayList<>();
        for (JsonElement element : array) {
            list.add(element.getAsString());
        }
        return list;
    }

    private void showTabs() {
        ViewPager pager = findViewById(R.id.pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Positions 0, 1 and 2 share MapsFragment and are told apart by the position
                // passed in, matching the All, Saved and Favourites titles.
                if (position < 3) {
                    return MapsFragment.newInstance(position);
                }
                // Any position other than 3 gets skins; with getCount at five, only position 4
                // reaches that branch.
                return position == 3 ? new ModsFragment() : new MoreSkinsFragment();
            }

            @Override
            public int getCount() {
                return TAB_TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(TAB_TITLES[position]);
            }
        });
    }

    /**
     * Returns the live list, not a copy, so a caller's changes are seen by every other reader.
     */
    public ArrayList<MapDetails> getMapDetails() {
        return mapDetails;
    }

    public ArrayList<MoreAppLink> getAppLinks() {
        return appLinks;
    }

    public ArrayList<ExampleModsItem> getModsList() {
        return modsList;
    }

    public ArrayList<ExampleMoreSkinsItem> getMoreSkinsList() {
        return moreSkinsList;
    }
}
