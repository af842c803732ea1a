/*
 * Exercises the bundled game tools under Robolectric: the promotion-level choice of game hall, the
 * two hall flavours, achievements, leaderboards, the cached promoted-app list, billing and the ad
 * layout. Before each test, setUp builds a started Activity, opens a GameServer, passes its
 * address in a system property and clears the GameHall and achievement-board singletons through
 * reflection, so no choice or cache carries over from an earlier test. Background work is awaited
 * either with waitFor, which keeps idling the main looper so posted UI work runs, or with a
 * FutureTask on its own thread under a time limit. Private fields are read only where no public
 * call shows the result.
 */
package com.brarirel.tools;

import static com.braberel.beautycamera.TestSupport.idle;
import static com.braberel.beautycamera.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.beldelin.puzzle.cross.CrossPromoteActivity;
import com.beldelin.puzzle.cross.sdk.R;
import com.brarirel.tools.AchievementBoard.AchievementBoardBase;
import com.brarirel.tools.AppList.Application;
import com.brarirel.tools.AppList.PromList;
import com.brarirel.tools.GameHall.BrariRelGameHall;
import com.brarirel.tools.GameHall.GameHall;
import com.brarirel.tools.GameHall.TacotyCNGameHall;
import com.brarirel.tools.ads.braberelAdLayout;
import com.brarirel.tools.gameservermanager.NetworkManager;
import com.brarirel.tools.gameservermanager.NetworkManagerBase;
import com.brarirel.tools.iab.braberelIAB;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import net.adlayout.ad.AdLayout;
import stubs.GameServer;

/** The bundled game tools, cross-promotion screen, billing and ad layout. */
@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

    /**
     * Game id given to GameHall in setUp; the same id keys the promotion levels set on the server
     * and the leaderboard calls.
     */
    private static final int GAME_ID = 4711;
    private Activity activity;
    private GameServer server;

    @Before
    public void setUp() throws Exception {
        // A plain started Activity serves as context for the tools and as the parent of the views
        // the hall and the ad layout add.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // A fresh server for every test; tearDown closes it, and some tests close it early to see
        // the offline paths.
        server = new GameServer(0);
        System.setProperty("brarirel.gameserver.address", server.getAddress());
        // Clearing the instance and its promotion level makes the next getInstance pick a hall
        // again instead of reusing one chosen in an earlier test.
        ReflectionHelpers.setStaticField(GameHall.class, "m_instance", null);
        ReflectionHelpers.setStaticField(GameHall.class, "m_promotionLevel", -1);
        ReflectionHelpers.setStaticField(AchievementBoardBase.class, "m_instance", null);
        // These statics are set before any test calls getInstance, which builds the hall on first
        // use.
        GameHall.setCurrentActivity(activity);
        GameHall.setGameId(GAME_ID);
        AchievementBoardBase.setActivity(activity);
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    /**
     * Returns the concrete hall behind the GameHall facade from its private field; because
     * getInstance creates the hall when it was reset, each call after resetHall makes a new
     * choice.
     */
    private static Object adaptor() {
        return ReflectionHelpers.getField(GameHall.getInstance(), "m_gamehall");
    }

    /**
     * The same reset as in setUp, used between cases inside one test.
     */
    private static void resetHall() {
        ReflectionHelpers.setStaticField(GameHall.class, "m_instance", null);
        ReflectionHelpers.setStaticField(GameHall.class, "m_promotionLevel", -1);
    }

    /** An installed app (the game box app, a promoted app) with a launcher activity. */
    private void installApp(String packageName) {
        PackageInfo app = new PackageInfo();
        app.packageName = packageName;
        shadowOf(activity.getPackageManager()).installPackage(app);
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(main);
        // Without a MAIN/LAUNCHER filter the package would be installed but
        // getLaunchIntentForPackage would find nothing to start.
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(main, filter);
    }

    @Test
    public void crossPromotionScreenShowsFiveAppsOpensThemAndClosesOnBack() {
        // Only AppLock is installed, so its row launches the app while the others go to a store
        // page.
        installApp("cn.braberel.applock.international");
        CrossPromoteActivity cross = Robolectric.buildActivity(CrossPromoteActivity.class).setup().get();
        ListView list = cross.findViewById(R.id.cross_app_list);
        assertEquals(5, list.getAdapter().getCount());
        String[] names = {"Sudoku", "AppLock", "CacheClear", "BatterySaver", "SystemOptimize"};
        int[] descriptions = {R.string.tacoty_cross_amazingsudoku, R.string.tacoty_cross_applock,
                R.string.tacoty_cross_cacheclear, R.string.tacoty_cross_batterysaver,
                R.string.tacoty_cross_systemoptimize};
        int[] icons = {R.drawable.tacoty_cross_amazingsudoku, R.drawable.tacoty_cross_applock,
                R.drawable.tacoty_cross_cacheclear, R.drawable.tacoty_cross_batterysaver,
                R.drawable.tacoty_cross_systemoptimize};
        for (int i = 0; i < 5; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(names[i], ((TextView) row.findViewById(R.id.cross_app_name)).getText().toString());
            assertEquals(cross.getString(descriptions[i]),
                    ((TextView) row.findViewById(R.id.cross_app_description)).getText().toString());
            ImageView icon = row.findViewById(R.id.cross_app_icon);
            assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
            // Every row shows the same 4.5 rating.
            assertEquals(4.5f, ((RatingBar) row.findViewById(R.id.cross_app_rating)).getRating(), 0f);
        }
        // Row 0 (Sudoku) is not installed, so the click opens its market page; row 1 (AppLock) was
        // installed above, so its click starts that package directly.
        list.performItemClick(null, 0, 0);
        Intent market = shadowOf(cross).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=cn.braberel.nj.amazingsudoku", market.getDataString());
        list.performItemClick(null, 1, 1);
        assertEquals("cn.braberel.applock.international",
                shadowOf(cross).getNextStartedActivity().getComponent().getPackageName());
        // The title's back button finishes the screen.
        cross.findViewById(R.id.cross_title_back).performClick();
        assertTrue(cross.isFinishing());
    }

    @Test
    public void unlockedAchievementIsToastedRecordedAndReadBackByANewBoard() {
        AchievementBoardBase board = AchievementBoardBase.getInstance();
        board.put("first_photo", null, "First photo");
        board.put("ten_photos", null, "Ten photos");
        // The toast is posted, so it is counted only after the main looper idles.
        board.unlock("first_photo");
        idle();
        assertEquals(1, ShadowToast.shownToastCount());

        // A new board built after the singleton is cleared must read the unlock back from where
        // the first board stored it.
        ReflectionHelpers.setStaticField(AchievementBoardBase.class, "m_instance", null);
        AchievementBoardBase fresh = AchievementBoardBase.getInstance();
        fresh.put("first_photo", null, "First photo");
        fresh.put("ten_photos", null, "Ten photos");
        // ToString lists every entry as id|title|flag| with 1 for unlocked and 0 for locked.
        String flags = fresh.ToString();
        assertTrue(flags.contains("first_photo|First photo|1|"));
        assertTrue(flags.contains("ten_photos|Ten photos|0|"));
        // Unlocking an entry already read back as unlocked shows no second toast, so the count
        // stays at 1.
        fresh.unlock("first_photo"); // already unlocked: no second toast
        idle();
        assertEquals(1, ShadowToast.shownToastCount());
        // A numeric id can also be looked up by number through get(int); isUnlocked is read from
        // the private field.
        fresh.put("7", null, "Seven"); // a numeric token, read back through get(int)
        fresh.unlock("7");
        assertTrue(ReflectionHelpers.<Boolean>getField(fresh.get(7), "isUnlocked"));
    }

    @Test
    public void gameHallFollowsThePromotionLevelThenItsCacheThenDefault() throws Exception {
        // Level 0 picks the BrariRel hall and level 1 the TacotyCN hall.
        server.setPromotionLevel(GAME_ID, 0);
        assertTrue(adaptor() instanceof BrariRelGameHall);

        resetHall();
        server.setPromotionLevel(GAME_ID, 1);
        assertTrue(adaptor() instanceof TacotyCNGameHall);

        resetHall();
        server.setPromotionLevel(GAME_ID, 0);
        adaptor();
        // The level is saved in the background, so the test waits until the file holds the single
        // byte 0.
        File saved = new File(activity.getFilesDir(), "promotionlevel.dat"); // written after the level is known
        waitFor(() -> saved.length() == 1 && Files.readAllBytes(saved.toPath())[0] == 0);
        // With the server closed the lookup cannot succeed, so the saved level 0 must decide.
        server.close();
        resetHall(); // server gone: the level saved last time
        assertTrue(adaptor() instanceof BrariRelGameHall);

        resetHall();
        // With neither server nor saved file the hall falls back to level 1.
        activity.deleteFile("promotionlevel.dat"); // nothing saved either: level 1
        assertTrue(adaptor() instanceof TacotyCNGameHall);

        resetHall();
        // An empty saved file also yields level 1; the lookup runs on a worker thread with a
        // ten-second limit so a call that never returns fails the test instead of hanging it.
        activity.openFileOutput("promotionlevel.dat", 0).close(); // an empty saved level: level 1 too
        FutureTask<Object> hall = new FutureTask<Object>(ToolsTest::adaptor);
        new Thread(hall).start();
        assertTrue(hall.get(10, TimeUnit.SECONDS) instanceof TacotyCNGameHall);
    }

    @Test
    public void brariRelHallShowsThePromotedAppsWithIconsAndInstalledMarks() throws Exception {
        server.addApp("Sudoku", "cn.example.sudoku", true, "Number puzzles");
        server.addApp("Chess", "cn.example.chess", false, "Board game");
        // Chess is installed with its ApplicationInfo, so its row must offer Open; Sudoku is not
        // installed and offers Install.
        PackageInfo chess = new PackageInfo();
        chess.packageName = "cn.example.chess";
        chess.applicationInfo = new ApplicationInfo();
        chess.applicationInfo.packageName = chess.packageName;
        shadowOf(activity.getPackageManager()).installPackage(chess);
        server.setPromotionLevel(GAME_ID, 0);

        // showHall adds a ScrollView as the last child of the content view; the test waits for it
        // and for getXProm() to report false before reading the rows.
        GameHall.getInstance().showHall();
        ViewGroup content = activity.findViewById(android.R.id.content);
        waitFor(() -> content.getChildAt(content.getChildCount() - 1) instanceof ScrollView
                && !GameHall.getInstance().getXProm());

        // Rows follow the order the apps were added to the server, and each row's third child is
        // its button.
        LinearLayout rows = (LinearLayout) ((ScrollView) content.getChildAt(content.getChildCount() - 1)).getChildAt(0);
        assertEquals(2, rows.getChildCount());
        assertEquals("Install", ((Button) ((ViewGroup) rows.getChildAt(0)).getChildAt(2)).getText().toString());
        assertEquals("Open", ((Button) ((ViewGroup) rows.getChildAt(1)).getChildAt(2)).getText().toString());
        // Showing the hall leaves the list in CachedInfo.txt and each downloaded icon as
        // <package>.png in the files directory.
        assertTrue(new File(activity.getFilesDir(), "CachedInfo.txt").exists());
        assertTrue(new File(activity.getFilesDir(), "cn.example.sudoku.png").exists());
    }

    @Test
    public void tacotyHallSavesAwardsWithoutTheBoxAppAndSendsThemWithIt() throws Exception {
        server.setPromotionLevel(GAME_ID, 1);
        // Without the box app the award cannot be sent, so flush saves it to achievements.dat, one
        // id per line.
        GameHall.getInstance().submitAchievement("award_1", new String[]{"0"});
        GameHall.getInstance().flush();
        assertEquals("award_1\n", new String(Files.readAllBytes(
                new File(activity.getFilesDir(), "achievements.dat").toPath()), StandardCharsets.UTF_8));

        // The package name contains both "menue" and "puzzlebox", which is what TacotyBoxAPI looks
        // for.
        installApp("cn.menue.puzzlebox");
        GameHall.getInstance().submitAchievement("award_2", new String[]{"0"});
        GameHall.getInstance().flush();
        // The box app is launched by package or by component, so both are accepted.
        Intent launched = shadowOf(activity).getNextStartedActivity();
        assertEquals("cn.menue.puzzlebox", launched.getPackage() != null ? launched.getPackage()
                : launched.getComponent().getPackageName());
        // The saved award_1 is sent together with the new award_2, in that order.
        assertEquals(Arrays.asList("award_1", "award_2"), launched.getStringArrayListExtra("awards"));
    }

    @Test
    public void networkManagerLogsInAddsEntriesAndReadsLeaderboards() throws Exception {
        NetworkManagerBase manager = new NetworkManagerBase(activity);
        manager.setGameId(GAME_ID);
        assertTrue(manager.login("ann"));
        assertTrue(manager.addToLeaderboards("ann", "10"));
        assertTrue(manager.addToLeaderboards("bob", "25"));
        assertTrue(manager.addToLeaderboards("ann lee", "12"));
        assertTrue(manager.addToLeaderboards("cid", "weekly", 30));
        // The board lists name|score| pairs by score from high to low; names with spaces are kept
        // whole, and the tagged entry for cid appears here too.
        assertEquals("cid|30|bob|25|ann lee|12|ann|10|", manager.requestLeaderboards());
        // The weekly board holds only the entry added with that tag.
        assertEquals("cid|30|", manager.requestTaggedLeaderboards("weekly", 10));

        // The app's NetworkManager hands scores to the game hall, which posts them for the user it set.
        server.setPromotionLevel(GAME_ID, 0);
        // setUser logs the hall's own network manager in for dan.
        assertTrue(GameHall.getInstance().setUser("dan", "Dan"));
        Object hallManager = ReflectionHelpers.getField(adaptor(), "m_networkManager");
        ((BrariRelGameHall) adaptor()).setCurrentActivity(activity); // an activity switch keeps the login
        assertEquals(hallManager, ReflectionHelpers.getField(adaptor(), "m_networkManager"));
        // NetworkManager passes the score to the hall, which posts it in the background, hence the
        // waitFor on the board.
        new NetworkManager(activity).addToLeaderboards("dan", "weekly", 40);
        waitFor(() -> manager.requestTaggedLeaderboards("weekly", 10).equals("dan|40|cid|30|"));
        new NetworkManager(activity).addToLeaderboards("eve", "50");
        // eve's 50 is the highest score, so the untagged board must now start with her.
        waitFor(() -> manager.requestLeaderboards().startsWith("eve|50|"));
        assertTrue(manager.logout());
        // With the server gone, login, adding a score and logout all return false.
        server.close();
        assertFalse(manager.login("ann"));
        assertFalse(manager.addToLeaderboards("ann", "5"));
        assertFalse(manager.logout());
    }

    @Test
    public void offlinePromotedListComesFromTheCachedCopy() throws Exception {
        // The last app's icon is not on HTTP, and the copy ends in a cut record.
        try (OutputStream out = activity.openFileOutput(PromList.CACHEDINFO, 0)) {
            // Records are name|package|flag|icon URL|description|; the third record is cut off
            // after its package prefix and must be dropped.
            out.write(("Offline|cn.example.offline|1|http://127.0.0.1:1/none.png|Cached app|"
                    + "Ftp|cn.example.ftp|0|ftp://127.0.0.1:1/none.png|Ftp app|Cut|cn.ex").getBytes());
        }
        // No active network makes PromList read the cached copy instead of the server.
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // The load runs on its own thread with a ten-second limit so a blocking call fails rather
        // than hangs.
        FutureTask<Object> load = new FutureTask<Object>(() -> PromList.GetInstance().GetPromotedList(activity), null);
        new Thread(load).start();
        load.get(10, TimeUnit.SECONDS);
        ArrayList<Application> apps = PromList.GetInstance().GetApplicationInfos();
        // The two complete cached records are the last two entries of the list.
        Application offline = apps.get(apps.size() - 2);
        assertTrue(PromList.GetInstance().GetCache());
        assertEquals("Offline", offline.GetAppName());
        assertEquals("Cached app", offline.GetDescription());
        // Neither the unreachable HTTP icon nor the FTP one can be fetched, yet both apps still
        // get an icon.
        assertTrue(offline.GetIcon() != null); // the default icon when the download fails
        assertEquals("Ftp", apps.get(apps.size() - 1).GetAppName());
        assertTrue(apps.get(apps.size() - 1).GetIcon() != null);

        int count = apps.size();
        // An empty cached copy must leave the count unchanged.
        activity.openFileOutput(PromList.CACHEDINFO, 0).close(); // an empty copy: no apps
        PromList.GetInstance().GetPromotedList(activity);
        assertEquals(count, apps.size());
    }

    @Test
    public void purchaseComesBackUnpaid() throws Exception {
        // Clearing the singleton makes initialize build a new billing instance for this activity.
        ReflectionHelpers.setStaticField(braberelIAB.class, "s_inst", null);
        braberelIAB.initialize(activity);
        braberelIAB.getInstance().setDebugLevel(2);
        // GooglePlay answers every purchase with message 1 carrying one order; idle lets the
        // handler receive it.
        braberelIAB.getInstance().purchaseItem("gold_pack");
        idle();
        // The latest item is reported as id|code, here gold_pack with the unpaid code 1, and
        // reading it clears it, so the second read is empty.
        assertEquals("gold_pack|1", braberelIAB.getInstance().getLatestItem());
        assertEquals("", braberelIAB.getInstance().getLatestItem());
    }

    @Test
    public void adLayoutIsAddedShownHiddenMovedAndDestroyed() {
        braberelAdLayout ads = new braberelAdLayout(activity);
        // The ad view is attached at once, with the requested gravity in its FrameLayout
        // parameters.
        AdLayout ad = ads.addAdLayoutBtn(Gravity.BOTTOM);
        assertTrue(ad.getParent() != null);
        assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) ad.getLayoutParams()).gravity);
        ads.hideAdLayoutBtn();
        assertEquals(View.INVISIBLE, ad.getVisibility());
        ads.showAdLayoutBtn();
        assertEquals(View.VISIBLE, ad.getVisibility());
        // Moving the ad changes only the gravity of the same view.
        ads.changeAdLayoutBtnPos(Gravity.TOP);
        assertEquals(Gravity.TOP, ((FrameLayout.LayoutParams) ad.getLayoutParams()).gravity);
        ads.destroyAdLayoutBtn();
        // After destroy, adding another ad returns null.
        assertFalse(ads.addAdLayoutBtn(0) != null);
    }
}
