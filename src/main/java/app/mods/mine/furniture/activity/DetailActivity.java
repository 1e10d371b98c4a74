/*
 * Shows one map entry from the launching intent: image slider, title, description, download list,
 * a favorite toggle saved in SharedPreferences, and an ads button. The button opens the store page
 * of a randomly picked passed link and stays shown only when a server check at URLS answers true.
 * The ad screen InterActivity is started on creation and on every back.
 */
package app.mods.mine.furniture.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.mods.mine.furniture.R;
import app.mods.mine.furniture.adapter.DownloadsAdapter;
import app.mods.mine.furniture.adapter.ImageSliderAdapter;
import app.mods.mine.furniture.model.MapDetails;
import app.mods.mine.furniture.model.MoreAppLink;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.Random;

import me.relex.circleindicator.CircleIndicator;

public class DetailActivity extends AppCompatActivity {

    private Context context;
    /**
     * Read from the Bundle extra mapDetails; a missing extra makes onCreate throw, and every view
     * below is filled from this object.
     */
    private MapDetails map;

    /**
     * Passed as the links extra; it must hold at least one entry, since a random element is picked
     * from it.
     */
    private ArrayList<MoreAppLink> skinsAndModsLinks;

    /**
     * Fetched with no cache each time the screen is created; only a body of exactly true keeps the
     * ads button shown.
     */
    String URLS = "http://ads-check.example/adsButtonCheck.html";
    LinearLayout btnAds;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Started before the layout is set, so this activity keeps building its views underneath
        // the ad screen.
        showInterstitialAd();


        setContentView(R.layout.activity_detail);

        //Intent
        Intent intent = getIntent();
        context = this;

        ///Parcele
        map = intent.getBundleExtra("mapDetails").getParcelable("mapDetails");
        skinsAndModsLinks = intent.getParcelableArrayListExtra("links");

        btnAds = findViewById(R.id.btnAds);

        // the server decides whether the ads button is shown
        Ion.with(getApplicationContext())
                .load(URLS)
                .noCache()

                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {


                        // A null result, as when the request fails, hides the button; the
                        // exception e is not examined.
                        if (result == null) {

                            btnAds.setVisibility(View.GONE);

                        } else {

                            // The match is exact and case-sensitive: True, or true followed by a
                            // newline, also hides the button.
                            if (result.equals("true")) {
                                // keep the button visible
                            } else {
                                btnAds.setVisibility(View.GONE);
                            }

                        }
                        return;

                    }
                });

        TextView tvAds = findViewById(R.id.tvAds);

        // случайная ссылка из тех, которые подгрузили
        // nextInt throws if the links list is empty, so at least one link is required. The same
        // index picks both the shown text and the package id.
        int index = new Random().nextInt(skinsAndModsLinks.size());
        // With three links the index is 0, 1 or 2, chosen anew each time the screen is created.
        tvAds.setText(skinsAndModsLinks.get(index).getText());


        // Final so the click listener can capture it; the link field is used as the store package
        // id.
        final String appName = skinsAndModsLinks.get(index).getLink();
        btnAds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The market scheme opens the store app; when nothing handles it, the
                    // ActivityNotFoundException falls back to the same page over HTTP in a
                    // browser.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appName)));
                }
            }
        });

        // Favorites live in the private fav preferences under the id plus _fav, e.g. 42_fav, where
        // 1 means favorite and 0 or absent means not.
        SharedPreferences sharedPreferences = getSharedPreferences("fav", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sharedPreferences.edit();

        // A one-element array gives the anonymous listener below a mutable copy of the state,
        // since captured locals must be effectively final.
        final int[] isFav = new int[1];
        isFav[0] = sharedPreferences.getInt(map.getId() + "_fav", 0);

        final ImageView fav = findViewById(R.id.ivFavorite);
        if (isFav[0] == 1) {
            fav.setImageResource(R.drawable.previw_fav_active);
        } else {
            fav.setImageResource(R.drawable.preview_fav_def);
        }
        findViewById(R.id.ivFavorite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the in-memory flag, the icon and the stored value together; apply
                // writes to disk asynchronously.
                if (isFav[0] == 1) {
                    isFav[0] = 0;
                    fav.setImageResource(R.drawable.preview_fav_def);
                    editor.putInt(map.getId() + "_fav", 0).apply();
                } else {
                    isFav[0] = 1;
                    fav.setImageResource(R.drawable.previw_fav_active);
                    editor.putInt(map.getId() + "_fav", 1).apply();
                }
            }
        });
        ViewPager pager = findViewById(R.id.vpSlider);
        CircleIndicator indicator = findViewById(R.id.indicator);
        pager.setAdapter(new ImageSliderAdapter(context, map));
        indicator.setViewPager(pager);

        //описалово
        TextView desc = findViewById(R.id.tvDescription);
        desc.setText(map.getDescription());

        //TITL
        TextView tvTitle = findViewById(R.id.packName);
        tvTitle.setText(map.getTitle());

        // toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setOverflowIcon(getResources().getDrawable(R.drawable.ic_help_outline_black_24dp));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routing through onBackPressed makes the arrow start the ad screen and finish,
                // the same as the system back key.
                onBackPressed();

            }
        });
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.ic_arrow_back_black_24dp));
        getSupportActionBar().setTitle(map.getTitle());
        toolbar.setBackgroundColor(getResources().getColor(R.color.toolbarBg));

        //Download list

        RecyclerView recyclerView = findViewById(R.id.downloads_list);
        DownloadsAdapter adapter = new DownloadsAdapter(this, map);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

    }


    @Override
    public void onBackPressed() {

        // InterActivity flips Ads.go on each launch, so an ad is requested on every other launch
        // across the process, counting the one from onCreate.
        showInterstitialAd();

        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflation errors are only logged; returning true still shows whatever the menu holds.
        try {
            getMenuInflater().inflate(R.menu.menu, menu);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.how_to:
                startActivity(new Intent(this, HowToUseActivity.class));
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    // opens the fullscreen ad screen
    public void showInterstitialAd() {

        startActivity(new Intent(this, InterActivity.class));
    }

}
