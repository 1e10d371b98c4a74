/*
 * Drives the app's screens end to end in Robolectric against a local HttpServer that serves the
 * files under stubs/addons-server, with per-path overrides in answers and an optional chunked
 * mode. Helpers chain the way a user moves: startMain waits until the catalogue has loaded, and
 * tab switches the pager and waits for that fragment's view. tapMap and openDetail turn a row
 * click into a running DetailActivity, and started drains the intents launched meanwhile. The
 * server, answers and chunked are static and shared by every test, and tests that change them put
 * them back in finally blocks.
 */
package app.mods.mine.furniture;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import app.mods.mine.furniture.activity.DetailActivity;
import app.mods.mine.furniture.activity.HowToUseActivity;
import app.mods.mine.furniture.activity.InterActivity;
import app.mods.mine.furniture.activity.MainActivity;
import app.mods.mine.furniture.model.MapDetails;
import app.mods.mine.furniture.model.MoreAppLink;

import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's jobs as a user meets them, against the addons server of stubs/addons-server served on
 * 127.0.0.1:80 (the pom points Constants.http and ads-check.example there).
 */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {

    /**
     * MainActivity toasts this text when the catalogue request fails; the download tests expect
     * the same text when a pack can't be fetched.
     */
    private static final String NO_CONNECTION = "Проверьте подключение к интернету";

    private static HttpServer server;
    /** Answers that replace the served files, by request path; a null answer is a 404. */
    private static final Map<String, byte[]> answers = Collections.synchronizedMap(new HashMap<String, byte[]>());
    /** Whether answers are sent chunked, without a content length. */
    private static volatile boolean chunked;

    @BeforeClass
    public static void serve() throws IOException {
        // A backlog of 0 leaves the queue length to the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            File file = new File("stubs/addons-server" + path);
            // An entry in answers wins even when its value is null, which forces a 404 for a file
            // that exists. Otherwise the request path is looked up under stubs/addons-server, e.g.
            // /content.json reads stubs/addons-server/content.json, and a missing file also gives
            // null.
            byte[] body = answers.containsKey(path) ? answers.get(path) : file.isFile() ? Files.readAllBytes(file.toPath()) : null;
            // The length argument follows HttpServer's rule: -1 sends no body, 0 switches to
            // chunked transfer, and a positive number is sent as Content-Length.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : chunked ? 0 : body.length);
            if (body != null) {
                exchange.getResponseBody().write(body);
            }
            // Closing the exchange ends the response, which in chunked mode is what marks the end
            // of the body.
            exchange.close();
        });
        server.start();
    }

    @AfterClass
    public static void stopServing() {
        // Stopping with no delay frees the port, and clearing answers keeps overrides from
        // carrying past this class.
        server.stop(0);
        answers.clear();
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        // Runs up to 500 rounds, each advancing the paused main looper by 50 ms of clock time and
        // sleeping 20 ms of real time so network threads can deliver. The condition is checked
        // once more after the loop, so a success in the final round still passes.
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertTrue("waited in vain", done.call());
    }

    /** Lets answers that are already on their way arrive, for a case where nothing changes. */
    private static void settle() throws Exception {
        // Runs twenty rounds, about 400 ms of real time, with no condition to meet; it is used
        // before reading views whose content may still be loading.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static MainActivity startMain() throws Exception {
        // The pager gets its adapter only in showTabs, which runs after the catalogue arrived, so
        // this wait fails with "waited in vain" when the server can't deliver it.
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> ((ViewPager) main.findViewById(R.id.pager)).getAdapter() != null);
        return main;
    }

    private static RecyclerView tab(MainActivity main, int position) throws Exception {
        ViewPager pager = main.findViewById(R.id.pager);
        pager.setCurrentItem(position);
        // FragmentPagerAdapter tags its fragments as android:switcher:<pager id>:<position>, so
        // position 2 finds the Favourites fragment; the wait covers both the fragment and its view
        // being created.
        final String tag = "android:switcher:" + R.id.pager + ":" + position;
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(tag) != null
                && main.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
        settle();
        return main.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.recycler_view);
    }

    private static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        // Only rows currently laid out are children, so this sees the visible rows, not every item
        // in the adapter.
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    /** Every intent started since the last call, oldest first. */
    private static List<Intent> started() {
        List<Intent> intents = new ArrayList<>();
        // Each call also consumes the queue, which is why tests call it once before an action to
        // discard earlier launches; inserting at index 0 reverses the order in which the shadow
        // hands them out.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            intents.add(0, i);
        }
        return intents;
    }

    private static Intent tapMap(MainActivity main, int position) throws Exception {
        // Clears earlier launches so the count below covers only what the row click started;
        // position 0 is Sofa Set and 1 is Kitchen in the served catalogue.
        started();
        tab(main, 0).getChildAt(position).performClick();
        List<Intent> intents = started();
        assertEquals(1, intents.size());
        return intents.get(0);
    }

    private static DetailActivity openDetail(int position) throws Exception {
        // The detail screen is built from the very intent the tap produced, so it gets the same
        // extras the app would pass.
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, tapMap(startMain(), position)).setup().get();
        settle();
        return detail;
    }

    private static File mapsFolder() {
        // Tests create packs here to fake earlier downloads and read back what a download wrote.
        return new File(Environment.getExternalStorageDirectory(), "app.mods.mine.furniture/maps");
    }

    private static View row(DetailActivity detail, int position) {
        return ((RecyclerView) detail.findViewById(R.id.downloads_list)).getChildAt(position);
    }

    private static String rowButtonText(DetailActivity detail, int position) {
        return ((TextView) row(detail, position).findViewById(R.id.tvDownload)).getText().toString();
    }

    @Test
    public void startShowsFiveTabsAndTheServedMaps() throws Exception {
        MainActivity main = startMain();
        ViewPager pager = main.findViewById(R.id.pager);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            titles.add(pager.getAdapter().getPageTitle(i).toString());
        }
        assertEquals(Arrays.asList("All", "Saved", "Favourites", "Mods", "Skins"), titles);
        // Rows of the All tab follow the catalogue's order.
        assertEquals(Arrays.asList("Sofa Set", "Kitchen"), texts(tab(main, 0), R.id.text_view_creator));
    }

    @Test
    public void tappingAMapOpensItsDetailsWithTheLinks() throws Exception {
        Intent intent = tapMap(startMain(), 1);
        assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());
        // The map travels inside a Bundle stored under mapDetails, and the promo links travel as a
        // separate parcelable list extra.
        MapDetails map = intent.getBundleExtra("mapDetails").getParcelable("mapDetails");
        assertEquals("Kitchen", map.getTitle());
        assertArrayEquals(new String[]{"kitchen_resources.mcpack", "kitchen_behavior.mcpack"}, map.getPackName());
        ArrayList<MoreAppLink> links = intent.getParcelableArrayListExtra("links");
        assertEquals("com.example.furniture.more", links.get(0).getLink());
    }

    @Test
    public void savedTabListsMapsWhosePackIsStillThereAndResetsTheOthers() throws Exception {
        SharedPreferences saved = PreferenceManager.getDefaultSharedPreferences(app());
        // Both maps are flagged as saved through <id>_saved keys, but only the sofa pack file
        // exists, so the Saved tab must drop Kitchen and write its flag back to 0.
        saved.edit().putInt("sofa_saved", 1).putInt("kitchen_saved", 1).commit();
        mapsFolder().mkdirs();
        assertTrue(new File(mapsFolder(), "sofa.mcpack").createNewFile());

        assertEquals(Collections.singletonList("Sofa Set"), texts(tab(startMain(), 1), R.id.text_view_creator));
        assertEquals(0, saved.getInt("kitchen_saved", -1));
    }

    @Test
    public void favouritesTabListsOnlyFavouriteMaps() throws Exception {
        // Favourites live in the fav preferences file under <id>_fav keys.
        app().getSharedPreferences("fav", Context.MODE_PRIVATE).edit().putInt("kitchen_fav", 1).commit();
        assertEquals(Collections.singletonList("Kitchen"), texts(tab(startMain(), 2), R.id.text_view_creator));
    }

    @Test
    public void detailScreenShowsTheMapAndClosesThroughTheAdScreen() throws Exception {
        DetailActivity detail = openDetail(1);
        assertEquals("Kitchen", detail.getSupportActionBar().getTitle());
        assertEquals("Kitchen", ((TextView) detail.findViewById(R.id.packName)).getText().toString());
        assertEquals("A stove, a fridge and cupboards that open.", ((TextView) detail.findViewById(R.id.tvDescription)).getText().toString());
        // The slider holds one page for Kitchen, and the downloads list shows one row per pack
        // name, in order.
        assertEquals(1, ((ViewPager) detail.findViewById(R.id.vpSlider)).getAdapter().getCount());
        assertEquals(Arrays.asList("kitchen_resources.mcpack", "kitchen_behavior.mcpack"),
                texts((RecyclerView) detail.findViewById(R.id.downloads_list), R.id.tvFileName));

        started();
        ViewGroup toolbar = detail.findViewById(R.id.toolbar);
        // The toolbar's navigation button is an ImageButton child; clicking it must finish the
        // screen and launch InterActivity.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(detail.isFinishing());
        assertEquals(InterActivity.class.getName(), started().get(0).getComponent().getClassName());
    }

    @Test
    public void favouriteToggleIsKeptPerMapAcrossScreens() throws Exception {
        Intent sofa = tapMap(startMain(), 0);
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, sofa).setup().get();
        // The first click stores sofa_fav as 1. A fresh screen for the same intent must then show
        // the active icon, and a second click clears both the icon and the flag.
        detail.findViewById(R.id.ivFavorite).performClick();
        assertEquals(1, app().getSharedPreferences("fav", Context.MODE_PRIVATE).getInt("sofa_fav", 0));

        detail = Robolectric.buildActivity(DetailActivity.class, sofa).setup().get();
        ImageView fav = detail.findViewById(R.id.ivFavorite);
        assertEquals(R.drawable.previw_fav_active, shadowOf(fav.getDrawable()).getCreatedFromResId());
        fav.performClick();
        assertEquals(R.drawable.preview_fav_def, shadowOf(fav.getDrawable()).getCreatedFromResId());
        assertEquals(0, app().getSharedPreferences("fav", Context.MODE_PRIVATE).getInt("sofa_fav", 1));
    }

    @Test
    public void downloadWritesThePackAndTurnsTheRowToInstall() throws Exception {
        final DetailActivity detail = openDetail(0);
        row(detail, 0).findViewById(R.id.btnDownload).performClick();
        // The button text turns to Install once the pack is on disk, and the wait absorbs the
        // asynchronous download.
        waitFor(() -> rowButtonText(detail, 0).equals("Install"));

        assertArrayEquals(Files.readAllBytes(new File("stubs/addons-server/ftp/addons/sofa/sofa.mcpack").toPath()),
                Files.readAllBytes(new File(mapsFolder(), "sofa.mcpack").toPath()));
        SharedPreferences saved = PreferenceManager.getDefaultSharedPreferences(app());
        // A download sets two flags: one per pack, <id>_<pack>_saved, and one per map, <id>_saved.
        assertEquals(1, saved.getInt("sofa_sofa.mcpack_saved", 0));
        assertEquals(1, saved.getInt("sofa_saved", 0));

        // Chunked answers carry no Content-Length, so this checks that a download copes with an
        // unknown size; the flag is reset in finally because it is static.
        chunked = true;
        try {
            final DetailActivity kitchen = openDetail(1);
            row(kitchen, 0).findViewById(R.id.btnDownload).performClick();
            waitFor(() -> rowButtonText(kitchen, 0).equals("Install"));
            assertArrayEquals(Files.readAllBytes(new File("stubs/addons-server/ftp/addons/kitchen/kitchen_resources.mcpack").toPath()),
                    Files.readAllBytes(new File(mapsFolder(), "kitchen_resources.mcpack").toPath()));

            // The adapter is removed right after the second download starts, which drops the rows,
            // yet the pack must still be written and its flag set.
            row(kitchen, 1).findViewById(R.id.btnDownload).performClick();
            ((RecyclerView) kitchen.findViewById(R.id.downloads_list)).setAdapter(null);
            waitFor(() -> saved.getInt("kitchen_kitchen_behavior.mcpack_saved", 0) == 1);
            assertTrue(new File(mapsFolder(), "kitchen_behavior.mcpack").isFile());
        } finally {
            chunked = false;
        }
    }

    @Test
    public void installHandsTheDownloadedPackToMinecraftOnly() throws Exception {
        mapsFolder().mkdirs();
        assertTrue(new File(mapsFolder(), "sofa.mcpack").createNewFile());
        // The file and the flag together make the row show Install without a download.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putInt("sofa_sofa.mcpack_saved", 1).commit();
        DetailActivity detail = openDetail(0);
        View install = row(detail, 0).findViewById(R.id.btnDownload);

        install.performClick();
        // With no game package installed, the click only shows this toast.
        assertEquals("Please install Minecraft!", ShadowToast.getTextOfLatestToast());

        PackageInfo minecraft = new PackageInfo();
        minecraft.packageName = "com.mojang.minecraftpe";
        shadowOf(app().getPackageManager()).installPackage(minecraft);
        started();
        install.performClick();
        // The click starts two intents. The second, counting oldest first, is the VIEW intent with
        // a content URI from the app's provider and a read grant for the receiving app.
        Intent view = started().get(1);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content://app.mods.mine.furniture.provider/maps/sofa.mcpack", view.getData().toString());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void promoButtonShowsOnlyWhenTheCheckSaysTrueAndOpensTheStore() throws Exception {
        DetailActivity detail = openDetail(0);
        View promo = detail.findViewById(R.id.btnAds);
        // With the served check answer, the promo button is visible and shows More furniture, and
        // a click opens a market URI built from the link's id.
        assertEquals(View.VISIBLE, promo.getVisibility());
        assertEquals("More furniture", ((TextView) detail.findViewById(R.id.tvAds)).getText().toString());
        started();
        promo.performClick();
        assertEquals("market://details?id=com.example.furniture.more", started().get(0).getData().toString());

        // Overriding the check with "true\n" must end with the button hidden; the wait covers the
        // check arriving after the screen is up.
        answers.put("/adsButtonCheck.html", "true\n".getBytes());
        try {
            final View hidden = openDetail(0).findViewById(R.id.btnAds);
            waitFor(() -> hidden.getVisibility() == View.GONE);
        } finally {
            answers.clear();
        }
    }

    @Test
    public void howToMenuItemOpensTheInstructions() throws Exception {
        DetailActivity detail = openDetail(0);
        started();
        // The menu click must start HowToUseActivity, and that screen must show the how_to_text
        // string exactly once.
        assertTrue(shadowOf(detail).clickMenuItem(R.id.how_to));
        Intent howTo = started().get(0);
        assertEquals(HowToUseActivity.class.getName(), howTo.getComponent().getClassName());
        Activity instructions = Robolectric.buildActivity(HowToUseActivity.class, howTo).setup().get();
        ArrayList<View> shown = new ArrayList<>();
        instructions.getWindow().getDecorView().findViewsWithText(shown, instructions.getString(R.string.how_to_text), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, shown.size());
    }

    @Test
    public void adScreenShowsTheAdEveryOtherLaunchAndClosesAfterIt() throws Exception {
        // Ads.go alternates. A launch that finds it true clears it and finishes after the ad step,
        // and the next launch finds it false, finishes during create and sets it true again.
        Ads.go = true;
        final InterActivity withAd = Robolectric.buildActivity(InterActivity.class).setup().get();
        assertFalse(Ads.go);
        waitFor(withAd::isFinishing);

        InterActivity withoutAd = Robolectric.buildActivity(InterActivity.class).create().get();
        assertTrue(withoutAd.isFinishing());
        assertTrue(Ads.go);
    }

    private static void assertTapOpensAppUrl(int position, String creator, String appUrl) throws Exception {
        // Position 3 is Mods and 4 is Skins; each holds one served entry, and a tap opens its
        // appUrl as the intent's data.
        RecyclerView list = tab(startMain(), position);
        assertEquals(Collections.singletonList(creator), texts(list, R.id.text_view_creator));
        started();
        list.getChildAt(0).performClick();
        assertEquals(appUrl, started().get(0).getData().toString());
    }

    @Test
    public void modsTapOpensItsAppUrl() throws Exception {
        assertTapOpensAppUrl(3, "Lamp Mod", "http://play.google.com/store/apps/details?id=com.example.lamps");
    }

    @Test
    public void skinsTapOpensItsAppUrl() throws Exception {
        assertTapOpensAppUrl(4, "Chef Skin", "http://play.google.com/store/apps/details?id=com.example.chef");
    }

    @Test
    public void withoutTheServerOrTheFileTheAppSaysSo() throws Exception {
        // Covers three failures in turn: no server when the catalogue loads, then no server when a
        // download starts, where the row must keep its Download label. The last is a 404 for the
        // pack, which must show a different toast and leave no file; serve() rebinds the port
        // before each next part.
        server.stop(0);
        try {
            Robolectric.buildActivity(MainActivity.class).setup();
            waitFor(() -> NO_CONNECTION.equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            serve();
        }

        final DetailActivity detail = openDetail(0);
        server.stop(0);
        ShadowToast.reset();
        try {
            row(detail, 0).findViewById(R.id.btnDownload).performClick();
            waitFor(() -> NO_CONNECTION.equals(ShadowToast.getTextOfLatestToast()));
            assertEquals("Download", rowButtonText(detail, 0));
        } finally {
            serve();
        }

        // A null answer forces a 404 even though the pack file exists under stubs/addons-server.
        answers.put("/ftp/addons/sofa/sofa.mcpack", null);
        try {
            row(detail, 0).findViewById(R.id.btnDownload).performClick();
            waitFor(() -> "Для скачивания необходим доступ к памяти телефона".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(new File(mapsFolder(), "sofa.mcpack").exists());
        } finally {
            answers.clear();
        }
    }

    @Test
    public void packNameThatLeavesTheMapsFolderIsNotWritten() throws Exception {
        // A pack name with ../ would resolve to the maps folder's parent; the download must end
        // with the no-connection toast and write nothing there.
        MapDetails map = new MapDetails("sofa", "Sofa Set", "", new ArrayList<>(Collections.singletonList("1.png")),
                new String[]{"../escape.mcpack"});
        answers.put("/ftp/addons/sofa/../escape.mcpack", "pack".getBytes());
        Bundle bundle = new Bundle();
        bundle.putParcelable("mapDetails", map);
        Intent intent = new Intent(app(), DetailActivity.class).putExtra("mapDetails", bundle)
                .putExtra("links", new ArrayList<>(Collections.singletonList(new MoreAppLink("More", "com.example.more"))));
        try {
            final DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
            row(detail, 0).findViewById(R.id.btnDownload).performClick();
            waitFor(() -> NO_CONNECTION.equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(new File(mapsFolder().getParentFile(), "escape.mcpack").exists());
        } finally {
            answers.clear();
        }
    }

    @Test
    public void mapDetailsSurvivesAParcelRoundTrip() {
        MapDetails map = new MapDetails("id", "title", "description", new ArrayList<>(Arrays.asList("1.png", "2.png")),
                new String[]{"a.mcpack", "b.mcworld"});
        Parcel parcel = Parcel.obtain();
        map.writeToParcel(parcel, 0);
        // Writing leaves the position at the end, so it is rewound before reading back.
        parcel.setDataPosition(0);
        MapDetails back = MapDetails.CREATOR.createFromParcel(parcel);
        assertEquals("id", back.getId());
        assertEquals("title", back.getTitle());
        assertEquals("description", back.getDescription());
        assertEquals(map.getImages(), back.getImages());
        assertArrayEquals(map.getPackName(), back.getPackName());
    }
}
