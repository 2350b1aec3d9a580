/*
 * Runs an internet radio picker: a fixed table maps each station name to a stream URL and a
 * numeric id, and a RecyclerView lists either all stations or the saved favorites, narrowed by a
 * search box and keyword categories. Playing a station stores its name, URL and id in static
 * fields and hands the URL to RadioServiceConnection. A process-wide Timer re-reads the playing
 * stream's metadata every 5 s to refresh the track label. Favorite ids persist as one
 * comma-separated line in a private file, and each toggle is also posted to a server.
 * SharedPreferences counters decide when to ask for a rating.
 */
package com.brasavan.radio.eighties.pro;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.media3.common.Player;
import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DefaultDataSourceFactory;
import androidx.media3.exoplayer.DefaultLoadControl;
import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.LoadControl;
import androidx.media3.exoplayer.RenderersFactory;
import androidx.media3.exoplayer.SimpleExoPlayer;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.exoplayer.trackselection.TrackSelector;
import androidx.media3.exoplayer.upstream.BandwidthMeter;
import androidx.media3.exoplayer.upstream.DefaultBandwidthMeter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import radio.Layouts;
import radio.Strings;
import radio.ViewIds;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

/**
 * Registers itself as the listener of every player that initPlayer and releasePlayer build.
 * Switching between the all and favorites screens replaces the whole content view, so view lookups
 * and listeners are set up again each time.
 */
public class StartRadio extends Activity implements Player.Listener {
    /**
     * Obtained once in onCreate through RadioServiceConnection.getInstance(this). It is bound in
     * each onResume and unbound in onDestroy, and it carries the play, stop and track-info calls
     * made from this activity.
     */
    RadioServiceConnection playbackController;

    /**
     * These player parts are static, so they belong to the process rather than to one activity
     * instance. initPlayer and releasePlayer both release any existing player before building a
     * new one with fresh factories.
     */
    private static Handler mainHandler;
    private static RenderersFactory renderersFactory;
    private static BandwidthMeter bandwidthMeter;
    private static MediaSource.Factory mediaSourceFactory;
    private static TrackSelector trackSelector;
    private static LoadControl loadControl;
    private static DataSource.Factory dataSourceFactory;
    private static SimpleExoPlayer player;

    /**
     * -1 means nothing is playing; otherwise it holds the stationIds value of the playing station.
     * Being static, it survives into a new activity instance. The list compares each row's id with
     * it to choose between a play and a stop button. Unknown names map to 0, so they never match
     * the -1 marker.
     */
    static int playingStationId=-1;

    /**
     * Static name and stream URL of the playing station, both empty while stopped. TrackInfoTask
     * reads currentStreamUrl to fetch metadata. updateNowPlayingUi treats playback as active only
     * when playingStationId is set and currentStation is not blank.
     */
    static String currentStation="";
    static String currentStreamUrl="";
    double offsetSeconds=0.0D;
    Handler handler=new Handler();
    long elapsed=0L;
    double position=0.0;

    /**
     * Written by TrackInfoTask on its background thread and read in its onPostExecute. It is reset
     * to null first, so a failed fetch leaves null and no title is built.
     */
    radio.StreamMeta streamMetadata;

    /**
     * Reads the rating counters. A missing key reads as 0, so a first launch has no rating, no
     * starts and no previous prompt. incrementStartCount, called right after this in onCreate,
     * re-reads the start count itself and replaces startCount.
     */
    public void loadPreferences() {
        // These are this activity's own preferences, the same file used by the write methods below.
        SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
        this.ratedFlag = preferences.getInt("rated",0);
        this.startCount = preferences.getInt("starts",0);
        this.lastRatePromptStart = preferences.getInt("last_rate_prompt_start",0);
        Log.i("Prefs Rated start: ", "" + this.ratedFlag);
        Log.i("Prefs Starts", "" + this.startCount);
    }

    /**
     * Releases any existing static player, then builds a new one with fresh renderer, bandwidth,
     * media source and load-control objects. Any exception inside is caught and ignored, which can
     * leave player null.
     */
    private void initPlayer() {
        try {
            if (player != null) {
                player.setPlayWhenReady(false);
                player.release();
                player = null;
            }
            renderersFactory = new DefaultRenderersFactory(getApplicationContext());
            bandwidthMeter = new DefaultBandwidthMeter.Builder(this).build();
            mediaSourceFactory = new DefaultMediaSourceFactory(this);
            loadControl = new DefaultLoadControl();
            player = new SimpleExoPlayer.Builder(this).setMediaSourceFactory(mediaSourceFactory).setLoadControl(loadControl).build();

            // The listener is attached to each player object, so every rebuild must add it again.
            player.addListener(this);
            dataSourceFactory = new DefaultDataSourceFactory(getApplicationContext(), "Radio80");
            trackSelector = new DefaultTrackSelector(this);
            mainHandler = new Handler();
        } catch (Exception e) {
        }
    }

    /**
     * Number of times onCreate has run, as persisted under the starts key. shouldShowRatePrompt
     * waits until it reaches at least 3.
     */
    int startCount=0;
    /**
     * The startCount value saved when the last rating prompt appeared. 0 means the user was never
     * prompted, and in that case the 5-start gap check is skipped.
     */
    int lastRatePromptStart=0;
    /**
     * Held in memory only. It stops a second prompt within the same activity instance, which
     * onBackPressed keeps alive.
     */
    Boolean ratePromptShown=Boolean.valueOf(false);
    Boolean ratingEnabled=Boolean.valueOf(true);
    /**
     * Becomes 1 once the stored rated flag is set. It is read only in loadPreferences. markRated
     * writes the preference without touching this field, so the change takes effect for the next
     * instance.
     */
    int ratedFlag=0;
    Boolean hasRated=Boolean.valueOf(false);
    boolean firstLaunch=true;
    boolean soundOn=true;
    String statusText="";
    boolean paused=false;
    int retryCount=0;
    String lastError="";

    /**
     * sessionStart is stamped in onCreate and sessionEnd in onBackPressed. Their difference in
     * milliseconds is the session length checked against the 5-minute rating threshold.
     */
    long sessionStart=0L;
    long sessionEnd=0L;

    int bufferCount=0;
    int stationCount=0;
    int favoriteCount=0;
    Boolean backPressed=Boolean.valueOf(false);
    int unusedCount=0;
    private FirebaseAnalytics analytics;


    /**
     * Maps each station name to its stream URL for every station. Only populateStations writes to
     * it; the screens work on copies.
     */
    HashMap stationUrls=new HashMap();
    /**
     * Maps name to URL for the list the current screen shows. On the all screen it is a copy of
     * stationUrls; on the favorites screen it holds only the favorites. playStation looks URLs up
     * here, so it works for whichever list is shown.
     */
    HashMap favoriteUrls=new HashMap();
    /**
     * Maps station name to its Integer id. Ids are what favorites store, what the server receives
     * and what playingStationId is compared against.
     */
    HashMap stationIds=new HashMap();
    /**
     * Maps each list position in favoriteStations to a station id. rebuildFavoriteIndex rebuilds
     * it whenever that list changes.
     */
    HashMap favoriteRowIds=new HashMap();
    /**
     * allStations holds every station name, sorted. favoriteStations is the sorted source list of
     * the current screen. filteredStations is the subset of that source that passes the search and
     * category, and it is exactly what the adapter shows.
     */
    ArrayList allStations=new ArrayList();
    ArrayList favoriteStations=new ArrayList();
    ArrayList filteredStations=new ArrayList();
    /**
     * The active category key: one of all, pop, rock_punk, new_wave or dance. As an instance field
     * it carries over when switching screens, and the chips are styled from it.
     */
    private String category="all";
    private String searchQuery="";
    /**
     * Maps a station name to the subtitle shown under it on the favorites screen: either the
     * checking placeholder or the fetched title. FavoriteStatusTask replaces the whole map when it
     * finishes.
     */
    private HashMap favoriteStatus=new HashMap();
    /**
     * favRefreshRunnable is created once and reused, so removeCallbacks on this handler can find
     * and cancel the pending instance.
     */
    private Handler refreshHandler=new Handler();
    private Runnable favRefreshRunnable;
    /**
     * True while a FavoriteStatusTask is running, so refreshFavoriteStatus skips a refresh instead
     * of starting a second overlapping fetch.
     */
    private boolean loadingFavorites=false;
    /**
     * searchLogged limits the station_search event to once per instance. emptyShown logs the
     * empty-result event once per transition: it is set when the empty view first appears and
     * cleared when results come back.
     */
    private boolean searchLogged=false;
    private boolean emptyShown=false;
    /**
     * True only while the favorites screen is shown. It gates the subtitles, the periodic status
     * refresh, and removal from the list when a station is unstarred.
     */
    boolean favoritesMode=false;
    /**
     * Favorite station ids as Integer objects, in the order they were added. saveFavorites writes
     * them as one comma-separated line and loadFavorites reads them back.
     */
    ArrayList favoriteIds=new ArrayList();
    /**
     * Parameters for the next FavoritePostTask, set by toggleFavorite just before it starts the
     * task. Exactly one of addFlag and removeFlag is 1.
     */
    int postedStationId=0;
    int addFlag=0;
    int removeFlag=0;
    String sessionId="";
    long unusedStart=0L;
    private final String defaultText="";
    /**
     * The station whose listening time is being measured and the moment timing began; -1 and 0
     * mean nothing is being timed. stopPlayback and playStation log the elapsed time, and
     * playStation restarts the clock.
     */
    private int trackedStationId=-1;
    private long playStartMillis=0L;

    long startMillis=0;

    int screenWidth=0;

    /**
     * Light font loaded from assets each time a screen is built. It is applied to row titles and
     * menu labels.
     */
    Typeface fontLight;

    /**
     * Setup order matters. The station table must be filled and the favorites loaded before
     * initScreen builds the list from them. Analytics must exist before logEvent is called,
     * because logEvent silently does nothing while it is null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Notification permission is a runtime permission only from API 33 on. Request code 1 is
        // the code that onRequestPermissionsResult checks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1);
            }
        }

        playbackController = RadioServiceConnection.getInstance(this);

        // Width of the display in pixels at creation time, read through the older display-metrics
        // call.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth=metrics.widthPixels;

        generateSessionId();

        startMillis = System.currentTimeMillis();
        sessionStart = startMillis;

        // lastAdMillis is static and starts at 0, so the first creation in a process always sees a
        // gap above 5 * 60 * 1000 = 300000 ms and stamps the current time. A new instance created
        // within five minutes leaves it unchanged.
        Log.i("TRANSAPP","AD TIME DIFF" + (System.currentTimeMillis() - lastAdMillis));
        if((System.currentTimeMillis() - lastAdMillis)>(5*60*1000)){
            lastAdMillis=System.currentTimeMillis();
        }

        // If loadPreferences throws, incrementStartCount is skipped as well. startCount then stays
        // 0, and shouldShowRatePrompt returns false for this instance.
        try{
            loadPreferences();
            incrementStartCount();
        }catch(Exception e){ }
        analytics = FirebaseAnalytics.getInstance(this);
        logEvent("app_start", 1);
        populateStations();
        loadFavorites();
        initScreen();

        // metaTimer is static, so it outlives this activity instance and only one polling timer
        // exists per process. Its task belongs to the newest instance: an earlier instance's task
        // is cancelled here. It first fires after 5 s and then every 5 s.
        if(metaTimer==null){
            Log.i("RADIO","TIMER NULL");
            metaTimer = new Timer();
            metaTask=new MetaTimerTask();
            metaTimer.schedule(metaTask, 5000, 5000);
        }else{
            Log.i("RADIO","TIMER NOT NULL");
            metaTask.cancel();
            metaTask=new MetaTimerTask();
            metaTimer.schedule(metaTask, 5000, 5000);
        }
        initPlayer();
    }




    /**
     * Adapter over filteredStations. Rows are built in code rather than inflated, and each bind
     * restyles the star and play button from the current favorites and playing state.
     */
    private class StationAdapter extends RecyclerView.Adapter<StationAdapter.StationViewHolder> {

        /**
         * Keeps references to the four views of a row so that binding does not look them up again.
         */
        class StationViewHolder extends RecyclerView.ViewHolder {
            TextView toggleView;
            TextView titleView;
            TextView subtitleView;
            TextView playView;

            StationViewHolder(View itemView, TextView toggleView, TextView titleView, TextView subtitleView, TextView playView) {
                super(itemView);
                this.toggleView = toggleView;
                this.titleView = titleView;
                this.subtitleView = subtitleView;
                this.playView = playView;
            }
        }

        @Override
        public StationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LinearLayout row = new LinearLayout(StartRadio.this);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(dpToPx(8), dpToPx(9), dpToPx(10), dpToPx(9));
            row.setMinimumHeight(dpToPx(74));
            row.setBackground(createStrokedDrawable(Color.rgb(28, 13, 54), Color.rgb(92, 61, 153), 16, 1.0F));
            // RecyclerView.LayoutParams is used because the row's parent is the RecyclerView. The
            // 8 dp bottom margin spaces the rows apart.
            ViewGroup.MarginLayoutParams rowParams = new RecyclerView.LayoutParams(-1, -2);
            rowParams.setMargins(0, 0, 0, dpToPx(8));
            row.setLayoutParams(rowParams);

            TextView toggleView = new TextView(StartRadio.this);
            toggleView.setPadding(0, 0, 0, dpToPx(2));
            toggleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            toggleView.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams toggleParams = new LinearLayout.LayoutParams(dpToPx(46), -1);
            toggleParams.setMargins(0, 0, dpToPx(8), 0);
            toggleView.setLayoutParams(toggleParams);

            LinearLayout textColumn = new LinearLayout(StartRadio.this);
            textColumn.setOrientation(LinearLayout.VERTICAL);
            textColumn.setGravity(Gravity.CENTER_VERTICAL);
            textColumn.setPadding(dpToPx(4), 0, dpToPx(4), 0);
            // Width 0 with weight 1 makes the column absorb whatever the star and button leave
            // free. Long names therefore ellipsize instead of pushing the button off screen.
            textColumn.setLayoutParams(new LinearLayout.LayoutParams(0, -1, 1.0F));

            TextView titleView = new TextView(StartRadio.this);
            titleView.setPadding(dpToPx(4), 0, dpToPx(4), 0);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            titleView.setTextColor(Color.rgb(255, 247, 240));
            titleView.setMaxLines(1);
            titleView.setSingleLine(true);
            titleView.setEllipsize(TextUtils.TruncateAt.END);
            titleView.setTypeface(fontLight);

            TextView subtitleView = new TextView(StartRadio.this);
            subtitleView.setPadding(dpToPx(4), dpToPx(3), dpToPx(4), 0);
            subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            subtitleView.setTextColor(Color.rgb(255, 209, 102));
            subtitleView.setMaxLines(1);
            subtitleView.setSingleLine(true);
            subtitleView.setEllipsize(TextUtils.TruncateAt.END);

            textColumn.addView(titleView, new LinearLayout.LayoutParams(-1, -2));
            textColumn.addView(subtitleView, new LinearLayout.LayoutParams(-1, -2));

            TextView playView = new TextView(StartRadio.this);
            playView.setGravity(Gravity.CENTER);
            playView.setMinWidth(0);
            playView.setMinHeight(0);
            playView.setIncludeFontPadding(false);
            LinearLayout.LayoutParams playParams = new LinearLayout.LayoutParams(dpToPx(52), dpToPx(52));
            playParams.setMargins(dpToPx(10), 0, 0, 0);
            playParams.gravity = Gravity.CENTER_VERTICAL;
            playView.setLayoutParams(playParams);

            row.addView(toggleView);
            row.addView(textColumn);
            row.addView(playView);
            return new StationViewHolder(row, toggleView, titleView, subtitleView, playView);
        }

        @Override
        public void onBindViewHolder(StationViewHolder holder, int position) {
            String stationName = (String) filteredStations.get(position);
            holder.titleView.setText(stationName);
            // Subtitles exist only on the favorites screen. A blank status hides the subtitle view
            // entirely, so the title sits alone.
            String statusText = favoritesMode ? getFavoriteStatus(stationName) : "";
            holder.subtitleView.setText(statusText != null ? statusText : "");
            holder.subtitleView.setVisibility(statusText != null && !statusText.trim().isEmpty() ? View.VISIBLE : View.GONE);
            styleFavoriteStar(holder.toggleView, isFavorite(stationName));
            // The row shows stop when its station id equals playingStationId. Calling
            // notifyDataSetChanged after play or stop re-runs this check for every row.
            styleMainButton(holder.playView, getStationId(stationName) == playingStationId ? getString(Strings.stop) : getString(Strings.play), true);
            holder.playView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Checked again at click time, so a row bound before another station started
                    // still decides correctly between stopping and playing.
                    if (getStationId(stationName) == playingStationId) {
                        stopPlayback();
                    } else {
                        playStation(stationName);
                    }
                }
            });
            holder.toggleView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    toggleFavorite(stationName);
                }
            });
        }

        @Override
        public int getItemCount() {
            return filteredStations.size();
        }
    }



    // Prompt only if never rated or prompted, after a long session, and not too soon after the last prompt
    private boolean shouldShowRatePrompt(long duration) {
        if (ratedFlag != 0 || ratePromptShown.booleanValue()) {
            return false;
        }
        // duration is in milliseconds, so the threshold is 300000. Example: a 6-minute session on
        // start 8 with the last prompt at start 3 passes, because 8 - 3 = 5 is not below 5. On
        // start 7 the gap is 4, so it returns false.
        if (duration < 5 * 60 * 1000) {
            return false;
        } else if (startCount < 3) {
            return false;
        } else if (lastRatePromptStart != 0 && startCount - lastRatePromptStart < 5) {
            return false;
        } else {
            return true;
        }
    }
    @Override
    public void onBackPressed() {

        if (sessionStart != 0L) {
            sessionEnd = System.currentTimeMillis();
        }

        // Normally onCreate has set sessionStart, so this is the time since this instance was
        // created.
        long sessionDuration = sessionEnd - sessionStart;
        Log.i("DAUER", "" + sessionDuration);

        if (shouldShowRatePrompt(sessionDuration)) {
            showRateDialog();
        } else {
            moveTaskToBack(true);
        }

        backPressed = Boolean.valueOf(true);
    }



    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        }
    }

    /**
     * Each cleanup step has its own try block, so a failure to unbind does not skip the EventBus
     * unregistration.
     */
    protected void onDestroy() {
        try {
            this.playbackController.unbind();
        } catch (Exception e) {
        }

        try {
            org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        } catch (Exception e) {
        }

        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            Log.i("RADIOLOG", "Event Register");
            org.greenrobot.eventbus.EventBus.getDefault().register(this);
        } catch (Exception e) {
            Log.i("RADIOLOG", "Event Register Error");
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        } catch (Exception e) {
        }
    }

    /**
     * The prompt is counted before the dialog shows: the flag and the saved start count are set
     * first, so even dismissing the dialog delays the next prompt by 5 starts. Rate now and No
     * both end in markRated, while Later only finishes, which leaves a future prompt possible.
     */
    public void showRateDialog(){
        ratePromptShown = Boolean.valueOf(true);
        saveRatePromptStart();
        logEvent("rate_prompt", startCount);
        new AlertDialog.Builder(StartRadio.this)
                .setTitle(Strings.rateTitle)
                .setMessage(Strings.rateMessage)
                .setPositiveButton(Strings.rateNow, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        logEvent("rate_now", startCount);
                        requestReview(true);
                    }
                })
                .setNegativeButton(Strings.rateNo, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        logEvent("rate_no", startCount);
                        markRated();
                        finish();
                    }
                })
                .setNeutralButton(Strings.rateLater, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        logEvent("rate_later", startCount);
                        finish();
                    }
                })
                .setIcon(radio.Drawables.appIcon)
                .show();
    }

    public void generateSessionId(){
        // Math.random() is in [0, 1), so the product truncates to 0..999999 and the sum lies in
        // 1000000..1999999. The id is therefore always S followed by seven digits; for example,
        // 0.5 gives 1500000 and S1500000.
        int r = 1000000 + (int) (Math.random() * ((999999) + 1));
        sessionId="S"+String.valueOf(r);
    }

    /**
     * Returns 0 for a name not in the table. Real ids start at 1, so 0 never matches a station,
     * and it never equals the -1 that marks no playback.
     */
    public int getStationId(String station){
        int rowId=0;
        if(stationIds.containsKey(station)){
            rowId=(int) stationIds.get(station);
        }else{
        }
        return rowId;
    }

    /**
     * Reverse lookup by a linear scan over allStations; returns an empty string when no station
     * has the id. The cost grows with the station count and is paid once per favorite in
     * rebuildFavoritesList.
     */
    public String getStationName(int station){
        String stationName="";
        for(int loop=0;loop<allStations.size();loop++){
            String loopName=(String) allStations.get(loop);
            int rowId=0;
            if(stationIds.containsKey(loopName)){
                rowId=(int) stationIds.get(loopName);
            }else{
            }
            if(rowId==station){
                stationName=loopName;
                break;
            }
        }
        return stationName;
    }
    /**
     * Rebuilds the favorites screen's source list from favoriteIds. Using the name as the map key
     * collapses duplicate ids, and sorting makes the list alphabetical rather than in the order
     * the stars were set.
     */
    public void rebuildFavoritesList(){
        favoriteUrls.clear();
        for(int loop=0;loop<favoriteIds.size();loop++){
            int favoriteId=(int) favoriteIds.get(loop);
            String favoriteName=getStationName(favoriteId);
            Log.i("MENUCLICK ADD CURRENT",favoriteId+" "+favoriteName);
            favoriteUrls.put(favoriteName, stationUrls.get(favoriteName));
        }
        favoriteStations.clear();
        favoriteStations.addAll(favoriteUrls.keySet());
        Collections.sort(favoriteStations);
        favoriteCount=favoriteStations.size();
        rebuildFavoriteIndex();
    }

    /**
     * Maps each list position to the station's id. The loop bound is favoriteUrls.size() while it
     * indexes favoriteStations, so callers must keep both holding the same names, as
     * rebuildFavoritesList, resetStationLists and toggleFavorite do.
     */
    public void rebuildFavoriteIndex(){
        favoriteRowIds.clear();
        for(int loop=0;loop<favoriteUrls.size();loop++){
            String name=(String) favoriteStations.get(loop);
            Integer rowId=(Integer) stationIds.get(name);
            if(!favoriteRowIds.containsKey(loop)){
                favoriteRowIds.put(loop,rowId);
            }
        }
    }

    public void resetStationLists(){
        // Takes shallow copies of the full table, so removing entries from the displayed lists
        // never alters stationUrls or allStations.
        favoriteUrls=(HashMap) stationUrls.clone();
        favoriteStations=(ArrayList) allStations.clone();
        favoriteCount=favoriteStations.size();
        rebuildFavoriteIndex();
    }

    /**
     * Reads the first line of the private favorites file. When opening or reading fails, an empty
     * file is created so later reads find it. The caught read error is printed only if that write
     * fails too.
     */
    public void loadFavorites(){
        Log.i("FAVORITE LOAD ","START");
        String text="";
        try {
            FileInputStream fis = openFileInput("favorites_radio80");
            BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
            // readLine returns null for an empty file, which is why text is checked for null
            // below.
            text = reader.readLine();
            reader.close();
        }catch(Exception readex){
            try{
                FileOutputStream fos = openFileOutput("favorites_radio80",Context.MODE_PRIVATE);
                OutputStreamWriter osw = new OutputStreamWriter(fos);
                osw.write(text);
                osw.flush();
                osw.close();
            }catch(Exception ex){
                readex.printStackTrace();
            }
        }
        Log.i("FAVORITE LOAD ","START 2");
        if(text!=null){
            if(text.length()>0){
                Log.i("FAVORITE LOAD ",text+" "+text.length());
                String[] items=text.split(",");
                favoriteIds.clear();
                for(int a=0;a<items.length;a++){
                    String fav=items[a];
                    favoriteIds.add(Integer.parseInt(fav));
                }
            }
        }
    }
    /**
     * Joins favoriteIds with commas and no trailing separator; for example, ids 12 and 44 give
     * 12,44. An empty list writes an empty file, which loadFavorites reads back as no favorites.
     * MODE_PRIVATE replaces the previous contents.
     */
    public void saveFavorites(){
        String text="";
        for(int a=0;a<favoriteIds.size();a++){
            if(text.length()>0){
                text=text+",";
            }
            text=text+favoriteIds.get(a);
        }
        Log.i("FAVORITE SAVE",text);
        try {
            FileOutputStream fos = openFileOutput("favorites_radio80",Context.MODE_PRIVATE);
            OutputStreamWriter osw = new OutputStreamWriter(fos);
            osw.write(text);
            osw.flush();
            osw.close();
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }


    /**
     * Fills the station table once per instance. The early return keeps repeat calls from adding
     * the names to allStations a second time.
     */
    public void populateStations() {
        if(!stationUrls.isEmpty()){
            return;
        }
        // Every station needs the same name key in both maps: stationUrls drives listing and
        // playback, and stationIds drives favorites and play state. A name put only into
        // stationUrls would list and play but get id 0. Ids are unique per name but not
        // contiguous, and different names may share a URL.
        stationUrls.put("80er Kulthits", "http://mp3channels.webradio.antenne.de/80er-kulthits"); stationIds.put("80er Kulthits",1);
        stationUrls.put("181.FM Lite 80's", "https://listen.181fm.com/181-lite80s_128k.mp3"); stationIds.put("181.FM Lite 80's",7);
        stationUrls.put("The Mix Radio 80s", "http://51.255.127.128:8016/stream"); stationIds.put("The Mix Radio 80s",9);
        stationUrls.put("Classic Rock Florida", "https://vip2.fastcast4u.com/proxy/classicrockdoug?mp=/1"); stationIds.put("Classic Rock Florida",11);
        stationUrls.put("RFM 80's live", "https://stream.rfm.fr/rfm-wr4.aac?aw_0_1st.playerid=lgrdrnwsradio-en-lignefr"); stationIds.put("RFM 80's live",12);
        stationUrls.put("M2 80 - ONLY 80's HITS", "http://live.m2stream.fr/m280-128.mp3"); stationIds.put("M2 80 - ONLY 80's HITS",17);
        stationUrls.put("BIG HAIR RADIO", "http://192.111.140.11/proxy/bhr?mp=/stream"); stationIds.put("BIG HAIR RADIO",22);
        stationUrls.put("80s  Super Dance floor", "http://5.135.154.66:33604/;"); stationIds.put("80s  Super Dance floor",23);
        stationUrls.put("80s Forever - We Keep The 80s Alive", "http://premium.shoutcastsolutions.com:8050/256.mp3"); stationIds.put("80s Forever - We Keep The 80s Alive",26);
        stationUrls.put("The Big 80s Station", "http://149.56.155.73:8052/stream"); stationIds.put("The Big 80s Station",28);
        stationUrls.put("Joy Radio", "http://uk5.internet-radio.com:8174/stream"); stationIds.put("Joy Radio",30);
        stationUrls.put("80s Soundtracks Radio", "http://139.162.245.57:8256/stream"); stationIds.put("80s Soundtracks Radio",31);
        stationUrls.put("Hit Music Network 80s - 1", "http://178.159.3.22:18004/stream"); stationIds.put("Hit Music Network 80s - 1",35);
        stationUrls.put("Hit Music Network 80s - 2", "http://178.159.3.22:18010/stream");  stationIds.put("Hit Music Network 80s - 2",36);
        stationUrls.put("Hit Music Network 80s - 3", "http://178.159.3.22:18022/stream"); stationIds.put("Hit Music Network 80s - 3",37);
        stationUrls.put("M-80'S RADIO", "http://192.111.140.11:8524/stream"); stationIds.put("M-80'S RADIO",38);
        stationUrls.put("80s80s Depeche Mode", "https://regiocast.streamabc.net/regc-80s80sdm4383853-mp3-192-4947593"); stationIds.put("80s80s Depeche Mode",43);
        stationUrls.put("80s80s Radio", "https://regiocast.streamabc.net/regc-80s80smweb2517500-mp3-192-1672667"); stationIds.put("80s80s Radio",44);
        stationUrls.put("Fantasy Radio", "https://italo.live-streams.nl/live"); stationIds.put("Fantasy Radio",45);
        stationUrls.put("181 FM 80's Hairband", "http://relay.181.fm:8014/"); stationIds.put("181 FM 80's Hairband",47);
        stationUrls.put("80's Thrill", "http://sl-2396.cdnstream.com/1467_128"); stationIds.put("80's Thrill",51);
        stationUrls.put("1000 HITS 80s", "http://c2.auracast.net:8048/stream"); stationIds.put("1000 HITS 80s",52);
        stationUrls.put("80s ALIVE", "https://media2.hostin.cc/80s-alive.mp3"); stationIds.put("80s ALIVE",54);
        stationUrls.put("1A 80er Hits", "https://saw-stream19.radiohost.de/saw-80er_128"); stationIds.put("1A 80er Hits",56);
        stationUrls.put("Radio City Osmdes\u00e1tka", "http://ice.abradio.cz:8000/city80128.mp3"); stationIds.put("Radio City Osmdes\u00e1tka",58);
        stationUrls.put("GotRadio The 80s", "https://pureplay.cdnstream1.com/6009_128.mp3"); stationIds.put("GotRadio The 80s",59);
        stationUrls.put("FFH Die 80er", "http://mp3.ffh.de/ffhchannels/hq80er.mp3"); stationIds.put("FFH Die 80er",60);
        stationUrls.put("radio SAW-80er", "http://saw-de-hz-fal-stream03-cluster01.radiohost.de/saw-80er_128"); stationIds.put("radio SAW-80er",61);
        stationUrls.put("GotRadio Rockin' 80's", "https://pureplay.cdnstream1.com/6008_128.mp3"); stationIds.put("GotRadio Rockin' 80's",62);
        stationUrls.put("rs2 80er", "http://stream.rs2.de/rs2-80er/mp3-128/internetradio/"); stationIds.put("rs2 80er",63);
        stationUrls.put("RTL 102.5 Best", "https://streamingv2.shoutcast.com/rtl-1025-best"); stationIds.put("RTL 102.5 Best",64);
        stationUrls.put("80s80s Michael Jackson", "https://regiocast.streamabc.net/regc-80s80smicjac6506662-mp3-192-3954067"); stationIds.put("80s80s Michael Jackson",67);
        stationUrls.put("Guldkanalen 80-tal", "http://stream.dbmedia.se/gk80talMP3"); stationIds.put("Guldkanalen 80-tal",68);
        stationUrls.put("Ritmo 80", "https://ice07.fluidstream.net/ritmo80.mp3"); stationIds.put("Ritmo 80",71);
        stationUrls.put("Hard Rock Heaven", "https://ais-sa2.cdnstream1.com/1521_128"); stationIds.put("Hard Rock Heaven",72);
        stationUrls.put("The Wicked MIXX", "https://ais-sa2.cdnstream1.com/1991_128.mp3"); stationIds.put("The Wicked MIXX",73);
        stationUrls.put("Antenne Bayern - 80er Kulthits", "http://mp3channels.webradio.antenne.de/80er-kulthits"); stationIds.put("Antenne Bayern - 80er Kulthits",74);
        stationUrls.put("Antenne Niedersachsen 80er", "http://stream.antenne.com/antenne-nds-80er/mp3-128"); stationIds.put("Antenne Niedersachsen 80er",75);
        stationUrls.put("VIRGIN ROCK 80", "http://icy.unitedradio.it/VirginRock80.mp3"); stationIds.put("VIRGIN ROCK 80",76);
        stationUrls.put("Open.FM - 80s Hits", "https://stream.open.fm/3"); stationIds.put("Open.FM - 80s Hits",81);
        stationUrls.put("Rock FM - 80s", "https://jfm1.hostingradio.ru:14536/rock80.mp3"); stationIds.put("Rock FM - 80s",83);
        stationUrls.put("Soma FM Underground 80's", "https://ice3.somafm.com/u80s-128-mp3"); stationIds.put("Soma FM Underground 80's",84);
        stationUrls.put("1.FM - ALL EURO 80'S RADIO", "https://strm112.1.fm/80s_90s_mobile_mp3"); stationIds.put("1.FM - ALL EURO 80'S RADIO",85);
        stationUrls.put("Retrowave Radio", "http://79.120.39.202:8002/retrowave"); stationIds.put("Retrowave Radio",87);
        stationUrls.put("100%RADIO \u2013 80", "http://100radio-80.ice.infomaniak.ch/100radio-80-128.mp3"); stationIds.put("100%RADIO \u2013 80",88);
        stationUrls.put("Midnight Cafe", "http://vh11367x.out.airtime.pro:8000/vh11367x_b"); stationIds.put("Midnight Cafe",89);
        stationUrls.put("Box Radio UK", "https://boxstream.danceradiouk.com/;"); stationIds.put("Box Radio UK",93);
        stationUrls.put("Big R Radio - 70s and 80s Pop Mix", "https://bigrradio.cdnstream1.com/5181_128"); stationIds.put("Big R Radio - 70s and 80s Pop Mix",95);
        stationUrls.put("Club 85", "http://stream.laut.fm/club85"); stationIds.put("Club 85",96);
        stationUrls.put("Laserbeat FM", "http://stream.laut.fm/laserbeat-fm"); stationIds.put("Laserbeat FM",97);
        stationUrls.put("80s Planet", "http://80s.streamthenet.com:8888/stream"); stationIds.put("80s Planet",98);
        stationUrls.put("Retro Hit Mix", "http://hestia.cdnstream.com:80/1340_128"); stationIds.put("Retro Hit Mix",99);
        stationUrls.put("BeGoodRadio - 80s Office", "https://bigrradio.cdnstream1.com/5215_128"); stationIds.put("BeGoodRadio - 80s Office",102);
        stationUrls.put("Chante France 80s", "https://chantefrance80s.ice.infomaniak.ch/chantefrance80s-128.mp3"); stationIds.put("Chante France 80s",103);
        stationUrls.put("Bates FM - 80s", "https://bigrradio.cdnstream1.com/5131_128"); stationIds.put("Bates FM - 80s",106);
        stationUrls.put("Laut.fm Italo Disco", "http://stream.laut.fm/italo-disco"); stationIds.put("Laut.fm Italo Disco",108);
        stationUrls.put("AceRadio.Net - The 80s Soft Channel", "https://bigrradio.cdnstream1.com/5115_128"); stationIds.put("AceRadio.Net - The 80s Soft Channel",109);
        stationUrls.put("wunschradio.fm 80er", "http://radiostreamserver.de:80/wunschradio-80er.mp3"); stationIds.put("wunschradio.fm 80er",110);
        stationUrls.put("Awesome 80's", "https://listen.181fm.com/181-awesome80s_128k.mp3"); stationIds.put("Awesome 80's",112);
        stationUrls.put("AceRadio.Net - The Awesome 80s Channel", "https://bigrradio.cdnstream1.com/5117_128"); stationIds.put("AceRadio.Net - The Awesome 80s Channel",113);
        stationUrls.put("Naxi 80-e Radio", "https://naxidigital-80s128ssl.streaming.rs:8042/;"); stationIds.put("Naxi 80-e Radio",114);
        stationUrls.put("Sunshine 80s", "http://sunsl.streamabc.net/sunsl-sunsl6eifqasv1fngh-mp3-192-9467550"); stationIds.put("Sunshine 80s",115);
        stationUrls.put("4EverRadio 4Ever Yours", "https://ex52.voordeligstreamen.nl/8036/stream"); stationIds.put("4EverRadio 4Ever Yours",119);
        stationUrls.put("Radio ZET - Gold 80's", "https://zt04.cdn.eurozet.pl/ZET080.mp3"); stationIds.put("Radio ZET - Gold 80's",121);
        stationUrls.put("Magic 80s Florida", "https://vip2.fastcast4u.com/proxy/magic80shd?mp=/1"); stationIds.put("Magic 80s Florida",123);
        stationUrls.put("Laut.fm 80s", "https://bestof80s.stream.laut.fm/best_of_80s"); stationIds.put("Laut.fm 80s",127);
        stationUrls.put("80street", "https://80street.stream.laut.fm/80street"); stationIds.put("80street",128);
        stationUrls.put("80ies", "https://n0d.radiojar.com/6cbvkaa1mrruv?rj-ttl=5&rj-tok=AAABe029kAcAzX-VSZPB1HJZaQ"); stationIds.put("80ies",130);
        stationUrls.put("SAW-80er", "http://saw-de-hz-fal-stream06-cluster01.radiohost.de/saw-80er_128"); stationIds.put("SAW-80er",131);
        stationUrls.put("RPR1.80er", "https://streams.rpr1.de/rpr-80er-128-mp3?usid=0-0-H-M-V-40"); stationIds.put("RPR1.80er",132);
        stationUrls.put("Radio Fresh 80s", "https://s37.derstream.net/live.mp3"); stationIds.put("Radio Fresh 80s",133);
        stationUrls.put("FFN 80er", "https://ffn-stream26.radiohost.de/ffn-80er_mp3-192"); stationIds.put("FFN 80er",136);
        stationUrls.put("Hitradio 80tka", "http://ice.abradio.cz/hit8064.mp3"); stationIds.put("Hitradio 80tka",137);
        stationUrls.put("1.FM - A List 80s", "https://strm112.1.fm/back280s_mobile_mp3"); stationIds.put("1.FM - A List 80s",138);
        stationUrls.put("1.FM - Magic 80", "https://strm112.1.fm/magic80_mobile_mp3"); stationIds.put("1.FM - Magic 80",139);
        stationUrls.put("1.FM - Love Classics", "https://strm112.1.fm/loveclassics_mobile_mp3"); stationIds.put("1.FM - Love Classics",140);
        stationUrls.put("80s80s Rock", "https://regiocast.streamabc.net/regc-80s80srock2191507-mp3-192-4255750"); stationIds.put("80s80s Rock",143);
        stationUrls.put("80s80s Party", "https://regiocast.streamabc.net/regc-80s80sparty9936054-mp3-192-1227605"); stationIds.put("80s80s Party",144);
        stationUrls.put("80s80s Italo Disco", "https://regiocast.streamabc.net/regc-80s80sitalohits4327678-mp3-192-4934150"); stationIds.put("80s80s Italo Disco",145);
        stationUrls.put("80s80s New Wave", "https://regiocast.streamabc.net/regc-80s80swave1065742-mp3-192-3582815"); stationIds.put("80s80s New Wave",146);
        stationUrls.put("80s80s Queen", "https://regiocast.streamabc.net/regc-80s80squeen8655545-mp3-192-1954187"); stationIds.put("80s80s Queen",147);
        stationUrls.put("80s80s Summer", "https://regiocast.streamabc.net/regc-80s80smweb2517500-mp3-192-1672667"); stationIds.put("80s80s Summer",149);
        stationUrls.put("80s80s Live", "https://regiocast.streamabc.net/regc-80s80slivemusic6529239-mp3-192-4931649"); stationIds.put("80s80s Live",150);
        stationUrls.put("80s80s Funk & Soul", "https://regiocast.streamabc.net/regc-80s80ssoul8277002-mp3-192-1187403"); stationIds.put("80s80s Funk & Soul",151);
        stationUrls.put("Forever 80 Pop", "https://forever80-pop.stream.laut.fm/forever80-pop");
        stationIds.put("Forever 80 Pop", 152);
        stationUrls.put("80s80s Dance", "https://regiocast.streamabc.net/regc-80s80sdance2523717-mp3-192-6754296");
        stationIds.put("80s80s Dance", 153);
        stationUrls.put("80s80s Bowie", "https://regiocast.streamabc.net/regc-80s80sevent026349418-mp3-192-6884259");
        stationIds.put("80s80s Bowie", 154);
        stationUrls.put("80s80s Love", "https://regiocast.streamabc.net/regc-80s80slove9615256-mp3-192-7318866");
        stationIds.put("80s80s Love", 155);
        stationUrls.put("Soviet Music: Synth-Pop, Eurodisco and more", "https://a8.asurahosting.com:7130/radio.mp3");
        stationIds.put("Soviet Music: Synth-Pop, Eurodisco and more", 156);
        stationUrls.put("Radio Regenbogen 80er", "https://stream.regenbogen.de/80er/mp3-128/stream.regenbogen.de/");
        stationIds.put("Radio Regenbogen 80er", 157);
        stationUrls.put("RADIO PSR 80er", "https://streams.radiopsr.de/psr-80er/mp3-128/streams.radiopsr.de/");
        stationIds.put("RADIO PSR 80er", 158);
        stationUrls.put("NORA 80er Stream", "https://streams.norawebstreams.de/nora-80er/mp3-128/streams.norawebstreams.de/");
        stationIds.put("NORA 80er Stream", 159);
        stationUrls.put("R.SH 80er", "https://streams.rsh.de/rsh-80er/mp3-128/streams.rsh.de/");
        stationIds.put("R.SH 80er", 160);
        stationUrls.put("R.SA Achtziger", "https://streams.rsa-sachsen.de/80er1000/mp3-128/streams.rsa-sachsen.de/");
        stationIds.put("R.SA Achtziger", 161);
        stationUrls.put("Radio 7 - 80er Dinner", "https://streams.radio7.de/80erdinner/mp3-128/streams.radio7.de/");
        stationIds.put("Radio 7 - 80er Dinner", 162);
        stationUrls.put("Radio 7 - 80er Party", "https://streams.radio7.de/80erparty/mp3-128/streams.radio7.de/");
        stationIds.put("Radio 7 - 80er Party", 163);
        stationUrls.put("Radio 7 - 80er Rock", "https://streams.radio7.de/80errock/mp3-128/streams.radio7.de/");
        stationIds.put("Radio 7 - 80er Rock", 164);
        stationUrls.put("Radio 7 - 80er Hits", "https://streams.radio7.de/80erhits/mp3-128/streams.radio7.de/");
        stationIds.put("Radio 7 - 80er Hits", 165);
        stationUrls.put("Radio 7 - 80er Hits", "https://streams.radio7.de/80erhits/mp3-128/streams.radio7.de/");
        stationIds.put("Radio 7 - 80er Hits", 166);
        stationUrls.put("181.FM - 80's Country", "https://listen.181fm.com/181-80scountry_128k.mp3");
        stationIds.put("181.FM - 80's Country", 167);
        stationUrls.put("181.FM - 80's RnB", "https://listen.181fm.com/181-80srnb_128k.mp3");
        stationIds.put("181.FM - 80's RnB", 168);
        stationUrls.put("Chante France 80's", "https://chantefrance80s.ice.infomaniak.ch/chantefrance80s-128.mp3");
        stationIds.put("Chante France 80's", 169);
        stationUrls.put("OLDIE ANTENNE 80er Hits", "https://stream.oldie-antenne.de/oldie-antenne-80er-hits/stream/mp3");
        stationIds.put("OLDIE ANTENNE 80er Hits", 170);
        stationUrls.put("FluxFM 80er Channel", "http://streams.fluxfm.de/80er/mp3-128/streams.fluxfm.de/");
        stationIds.put("FluxFM 80er Channel", 171);
        stationUrls.put("Heart 80s", "https://media-ssl.musicradio.com/Heart80s");
        stationIds.put("Heart 80s", 172);
        stationUrls.put("Smooth 80s", "https://media-ice.musicradio.com/Smooth80sMP3");
        stationIds.put("Smooth 80s", 173);
        stationUrls.put("Big Hair Radio", "http://192.111.140.11:8508/stream");
        stationIds.put("Big Hair Radio", 174);
        // The list is built from the URL map's keys, so every name listed exists in stationUrls.
        // Strings sort by character code, so digits come before capitals and capitals before lower
        // case.
        allStations.addAll(stationUrls.keySet());
        Collections.sort(allStations);
        stationCount=allStations.size();
    }

    public boolean isFavorite(String station){
        // The int is boxed to Integer for contains, which compares with equals, so ids match by
        // value.
        int rowId=getStationId(station);
        if(favoriteIds.contains(rowId)){ return true; }
        return false;
    }

    /**
     * Static locks, created by the first acquireWakeLocks call in the process and released, if
     * held, by releasePlayer.
     */
    static WifiManager.WifiLock wifiLock;
    static PowerManager.WakeLock wakeLock;

    /**
     * Both this method and showMainScreen only forward to showAllScreen.
     */
    public void initScreen() {

        showMainScreen();
    }

    static long lastAdMillis=0L;




    public void showMainScreen() {

        showAllScreen();
    }

    /**
     * Binds the playback connection each time the activity comes forward and rebuilds the
     * all-stations screen. This also clears favorites mode and cancels its periodic refresh.
     */
    protected void onResume() {
        super.onResume();
        try {
            this.playbackController.bind();
        } catch (Exception e) {
        }

        Log.i("RADIOLOG", "RESUME");
        showAllScreen();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Runs on the timer's own thread. AsyncTask.execute must be called from the main thread, so
     * the metadata fetch is started inside runOnUiThread.
     */
    class MetaTimerTask extends TimerTask {
        public void run() {
            // A destroyed instance's task ends itself, so the timer neither polls for it nor keeps it.
            if (isDestroyed()) {
                cancel();
                return;
            }
            runOnUiThread(new Runnable() {
                public void run() {
                    new TrackInfoTask().execute(new Void[0]);
                }
            });
        }
    }

    /**
     * Static track text. currentTrackTitle is the title from the latest metadata read.
     * lastTrackTitle is the text last put on the track label or, during a read, the station name.
     */
    static String currentTrackTitle="";
    static String lastTrackTitle="";
    static Timer metaTimer;
    static MetaTimerTask metaTask;
    /**
     * One metadata read of the playing stream: the network part runs in doInBackground and the
     * label update in onPostExecute on the main thread. It is started by the 5-second timer and
     * once right after a station starts.
     */
    private class TrackInfoTask extends AsyncTask<Void, Void, Void> {

        protected void onPreExecute() {
        }

        protected Void doInBackground(Void... params) {
            Log.d("RADIOLOG", "Meta do");
            // While stopped, currentStreamUrl is empty, so new URL throws MalformedURLException,
            // which is caught below and leaves streamMetadata null.
            streamMetadata = null;
            try {
            streamMetadata = new radio.StreamMeta(new URL(StartRadio.currentStreamUrl));
            Log.d("RADIOLOG", "Meta state: " + (StartRadio.this.streamMetadata == null));
            Map<String, String> metaData = streamMetadata.getMetadata();
            Log.d("RADIOLOG", "Meta state: " + (metaData == null));
            if (metaData != null) {
                Log.d("RADIOLOG", "Meta: " + metaData.toString());
            }
            }catch (Exception e){
                Log.d("RADIOLOG", "Meta: " + e.toString());
            }
            return null;
        }



        protected void onProgressUpdate(Void... progress) {
        }

        /**
         * Builds the track text, then decides whether to change the label. lastTrackTitle is set
         * to the station name first, so the later comparison checks whether the label still shows
         * the station name.
         */
        protected void onPostExecute(Void v) {
            Log.d("RADIOLOG", "TrackInfo Beginn " + lastTrackTitle);
            lastTrackTitle = currentStation;
            currentTrackTitle = "";
            try {

                if (streamMetadata != null) {
                    // Title rules: a non-blank artist and title that differ give Artist - Title;
                    // otherwise the non-blank one is used, the artist first. Example: artist X and
                    // title X give X; a blank artist and title Y give Y.
                    if (streamMetadata.getArtist().trim().length() <= 0 || streamMetadata.getTitle().trim().length() <= 0 || streamMetadata.getArtist().trim().equals(streamMetadata.getTitle().trim())) {
                        if (streamMetadata.getArtist().trim().length() > 0) {
                            currentTrackTitle = streamMetadata.getArtist();
                        } else if (streamMetadata.getTitle().trim().length() > 0) {
                            currentTrackTitle = streamMetadata.getTitle();
                        }
                    } else {
                        currentTrackTitle = streamMetadata.getArtist() + " - " + streamMetadata.getTitle();
                    }
                }


                //get new push text
                if(currentTrackTitle!=""){
                    playbackController.updateTrackInfo();
                }


                Log.d("RADIOLOG", "TrackInfo New " + currentTrackTitle);
            } catch (Exception e) {
                Log.d("RADIOLOG", "TrackInfo Error " + e.toString());
            }
            try {
                // If the new text is blank or already shown, the label is left alone, except that
                // a blank read while the label does not show the station name hands over to
                // updateNowPlayingUi. Any lookup error, such as a missing label view, also ends in
                // updateNowPlayingUi, which null-checks its views.
                if (currentTrackTitle.trim().equals(((TextView) findViewById(ViewIds.trackInfo)).getText().toString().trim())
                        || currentTrackTitle.trim().length() <= 0) {
                    if (!((TextView) findViewById(ViewIds.trackInfo)).getText().toString().trim().equals(lastTrackTitle)
                            && currentTrackTitle.trim().length() <= 0) {
                        updateNowPlayingUi();
                    }
                } else {

                    Log.d("RADIOLOG", "MetaChange 1 " + currentTrackTitle);
                    // Titles containing two question marks in a row are not shown, and the label
                    // keeps its previous text.
                    if (!currentTrackTitle.trim().contains("??")) {
                        lastTrackTitle = currentTrackTitle.trim();
                        ((TextView) findViewById(ViewIds.trackInfo)).setText(lastTrackTitle);
                        updateNowPlayingUi();
                        ((TextView) findViewById(ViewIds.trackInfo)).setSelected(true);
                    }
                }
            } catch (Exception e2) {
                updateNowPlayingUi();
            }
            Log.d("RADIOLOG", "MetaEnde ");
        }
    }

    /**
     * Palette shared by the drawable and style helpers below.
     */
    private static final int COLOR_ACCENT = Color.rgb(255, 209, 102);
    private static final int COLOR_ACCENT_DARK = Color.rgb(226, 166, 48);
    protected static final int COLOR_CYAN_DARK = Color.rgb(76, 55, 199);
    private static final int COLOR_DANGER = Color.rgb(208, 48, 91);
    private static final int COLOR_DANGER_DARK = Color.rgb(240, 66, 116);
    private static final int COLOR_NEON_PINK = Color.rgb(255, 79, 216);
    protected static final int COLOR_PURPLE_DARK = Color.rgb(98, 70, 234);
    private static final int COLOR_TEXT_SUBTLE = Color.rgb(216, 198, 255);

    /**
     * Converts density-independent pixels using the current display density and truncates toward
     * zero. Example: 8 dp at density 2.75 gives 22.0 and so 22 px; 0.3 dp at density 2 gives 0.
     */
    private int dpToPx(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    private GradientDrawable createRoundedDrawable(int color, float radiusDp) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(dpToPx(radiusDp));
        return drawable;
    }

    /**
     * Same rounded fill, plus an outline whose width is also given in dp.
     */
    private GradientDrawable createStrokedDrawable(int fillColor, int strokeColor, float radiusDp, float strokeDp) {
        GradientDrawable drawable = createRoundedDrawable(fillColor, radiusDp);
        drawable.setStroke(dpToPx(strokeDp), strokeColor);
        return drawable;
    }

    /**
     * A StateListDrawable uses the first state set that matches, and the empty set matches every
     * state. The pressed entry must therefore be added first, or it would never show.
     */
    private StateListDrawable createStateDrawable(int backgroundColor, int pressedColor, int strokeColor) {
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_pressed}, createStrokedDrawable(pressedColor, strokeColor, 30.0f, 1.0f));
        drawable.addState(new int[0], createStrokedDrawable(backgroundColor, strokeColor, 30.0f, 1.0f));
        return drawable;
    }

    /**
     * Active chip: accent fill, pink outline and dark text. Inactive chip: dark fill, muted
     * outline and pale text.
     */
    private void styleCategoryChip(TextView chip, boolean active) {
        chip.setTextColor(active ? Color.rgb(21, 11, 46) : COLOR_TEXT_SUBTLE);
        chip.setTypeface(Typeface.DEFAULT_BOLD);
        chip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
        chip.setGravity(Gravity.CENTER);
        chip.setBackground(createStrokedDrawable(active ? COLOR_ACCENT : Color.rgb(37, 16, 75), active ? Color.rgb(255, 79, 216) : Color.rgb(92, 61, 153), 18.0f, 1.0f));
    }

    /**
     * Shared by the list rows (compact: 21 sp, 3 dp elevation) and the bottom player bar (23 sp, 4
     * dp). A null button is ignored. The visible text becomes a symbol, so the label string passed
     * in only selects the state.
     */
    private void styleMainButton(TextView button, String text, boolean compact) {
        if (button == null) {
            return;
        }
        button.setTextColor(Color.WHITE);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, compact ? 21.0f : 23.0f);
        button.setTypeface(Typeface.DEFAULT_BOLD);
        button.setGravity(Gravity.CENTER);
        button.setIncludeFontPadding(false);
        button.setElevation(dpToPx(compact ? 3.0f : 4.0f));
        // The button state is inferred by comparing text with the localized strings: "stop" gives
        // a square, "loading" an ellipsis, and anything else a play triangle.
        boolean isStop = getString(Strings.stop).equals(text);
        button.setText(isStop ? "\u25a0" : getString(Strings.loading).equals(text) ? "\u2026" : "\u25b6");
        button.setBackground(isStop ? createStateDrawable(COLOR_DANGER_DARK, COLOR_DANGER, Color.rgb(255, 127, 174)) : getString(Strings.loading).equals(text) ? createStateDrawable(COLOR_ACCENT, COLOR_ACCENT_DARK, Color.rgb(255, 230, 156)) : createStateDrawable(COLOR_PURPLE_DARK, COLOR_CYAN_DARK, COLOR_NEON_PINK));
    }

    private void styleActionButton(TextView button, String text) {
        styleMainButton(button, text, false);
    }

    /**
     * A favorite gets a filled star in accent colors; any other station gets an outlined star in
     * muted colors.
     */
    private void styleFavoriteStar(TextView star, boolean active) {
        star.setText(active ? "\u2605" : "\u2606");
        star.setTextColor(active ? COLOR_ACCENT : Color.rgb(200, 182, 234));
        star.setBackground(createStrokedDrawable(active ? Color.rgb(52, 30, 82) : Color.rgb(28, 13, 54), active ? COLOR_NEON_PINK : Color.rgb(83, 58, 130), 14.0f, 1.0f));
    }

    /**
     * Sets the text and colors for playing or stopped. A layout without the status view passes
     * null, which is ignored.
     */
    private void styleStatusLabel(TextView label, boolean playing) {
        if (label == null) {
            return;
        }
        label.setText(getString(playing ? Strings.statusPlaying : Strings.statusStopped));
        label.setTextColor(playing ? Color.rgb(255, 247, 194) : COLOR_TEXT_SUBTLE);
        label.setBackground(createStrokedDrawable(playing ? Color.rgb(63, 28, 93) : Color.rgb(37, 16, 75), playing ? Color.rgb(255, 79, 216) : Color.rgb(92, 61, 153), 12.0f, 1.0f));
    }

    /**
     * Maps a category key to its localized label. Any key not listed, including all, gets the all
     * label.
     */
    private String categoryLabel(String category) {
        if ("pop".equals(category)) {
            return getString(Strings.categoryPop);
        }
        if ("rock_punk".equals(category)) {
            return getString(Strings.categoryRockPunk);
        }
        if ("new_wave".equals(category)) {
            return getString(Strings.categoryNewWave);
        }
        if ("dance".equals(category)) {
            return getString(Strings.categoryDance);
        }
        return getString(Strings.categoryAll);
    }

    // Categories are guessed from keywords in the station name
    private boolean matchesCategory(String station, String category) {
        if ("all".equals(category)) {
            return true;
        }
        // Lower-cases the name with the default locale and tests substrings, so a station can fall
        // into several categories. Example: a name such as Night Wave Club matches new_wave
        // through wave and dance through club. An unknown category key lets every station through.
        String name = station.toLowerCase(Locale.getDefault());
        if ("rock_punk".equals(category)) {
            return name.contains("rock") || name.contains("metal") || name.contains("punk")
                    || name.contains("hairband") || name.contains("hair band") || name.contains("aor")
                    || name.contains("goth");
        }
        if ("new_wave".equals(category)) {
            return name.contains("new wave") || name.contains("wave") || name.contains("synth")
                    || name.contains("alternative") || name.contains("electro") || name.contains("depeche")
                    || name.contains("dark") || name.contains("retro");
        }
        if ("dance".equals(category)) {
            return name.contains("dance") || name.contains("disco") || name.contains("club")
                    || name.contains("italo") || name.contains("hi-nrg") || name.contains("funk")
                    || name.contains("party");
        }
        if ("pop".equals(category)) {
            return name.contains("pop") || name.contains("hit") || name.contains("top")
                    || name.contains("love") || name.contains("gold") || name.contains("radio")
                    || name.contains("fm");
        }
        return true;
    }

    /**
     * Returns an empty string when no status has been fetched or set for the station.
     */
    private String getFavoriteStatus(String station) {
        return favoriteStatus.containsKey(station) ? (String) favoriteStatus.get(station) : "";
    }

    /**
     * Stops the station and resets all playing state. The old id and name are captured first
     * because they are cleared below but still needed for the stop analytics.
     */
    private void stopPlayback() {
        int pausedStation = playingStationId;
        String pausedName = currentStation;
        // Listening time is logged only if a station is being timed. The timing fields are then
        // reset so that a later stop or switch does not log it again.
        if (trackedStationId != -1) {
            long duration = System.currentTimeMillis() - playStartMillis;
            logPlayDuration(trackedStationId, duration);
            Bundle bundle = new Bundle();
            bundle.putString("station_name", pausedName);
            bundle.putInt("station_id", trackedStationId);
            analytics.logEvent("radio_play_stop", bundle);
            trackedStationId = -1;
            playStartMillis = 0L;
        }
        // The service stops first; then releasePlayer rebuilds the static player and frees the
        // wake and Wi-Fi locks. The static station state is cleared afterwards, so the timer's
        // next metadata read finds no URL.
        playbackController.stopIfPlaying();
        releasePlayer();
        currentStation = "";
        currentStreamUrl = "";
        playingStationId = -1;
        if (pausedStation != -1) {
            logEvent("station_stop", pausedStation);
        }
        if (stationAdapter != null) {
            stationAdapter.notifyDataSetChanged();
        }
        updateNowPlayingUi();
    }

    /**
     * Copies whatever the track label shows, whether a station name or a track title, to the
     * clipboard and confirms with a toast.
     */
    private void copyTrackInfoOnClick(View v) {
        String trackInfo = ((TextView) findViewById(ViewIds.trackInfo)).getText().toString();
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Track Info", trackInfo);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(StartRadio.this, "Copy: " + trackInfo, Toast.LENGTH_SHORT).show();
    }

    /**
     * Sends one event with a single int under the value key. It does nothing before analytics is
     * created, and analytics errors are logged rather than thrown.
     */
    private void logEvent(String eventName, int value) {
        try {
            if (analytics == null) {
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putInt("value", value);
            analytics.logEvent(eventName, bundle);
        } catch (Exception e) {
            Log.d("RADIOLOG", "Analytics error " + eventName + " " + e.toString());
        }
    }

    private void logPlayDuration(int stationId, long duration) {
        if (analytics == null) {
            return;
        }
        // Integer division drops the fraction; for example, 125999 ms is logged as 125 s.
        long seconds = duration / 1000L;
        Bundle bundle = new Bundle();
        bundle.putInt("station_id", stationId);
        bundle.putLong("duration_seconds", seconds);
        analytics.logEvent("radio_play_duration", bundle);
    }

    /**
     * Starts the Play in-app review. The request is asynchronous, and its result arrives in
     * onReviewInfoReady. If creating the manager or the request throws, it falls back at once to
     * the store page and marks the app rated.
     */
    private void requestReview(boolean finishAfterReview) {
        try {
            ReviewManager manager = ReviewManagerFactory.create(this);
            manager.requestReviewFlow().addOnCompleteListener(task -> onReviewInfoReady(manager, finishAfterReview, task));
        } catch (Exception e) {
            logEvent("rate_store_fallback", startCount);
            markRated();
            openStorePage();
            if (finishAfterReview) {
                finish();
            }
        }
    }

    /**
     * On a successful request the review flow is launched. Otherwise the same store fallback as in
     * requestReview runs.
     */
    private void onReviewInfoReady(ReviewManager manager, boolean finishAfterReview, Task<ReviewInfo> request) {
        if (request.isSuccessful()) {
            manager.launchReviewFlow(StartRadio.this, request.getResult())
                    .addOnCompleteListener(launch -> onReviewComplete(finishAfterReview, launch));
        } else {
            logEvent("rate_store_fallback", startCount);
            markRated();
            openStorePage();
            if (finishAfterReview) {
                finish();
            }
        }
    }

    /**
     * The flow task is not inspected, so any completion counts as rated and the prompt does not
     * return in later instances.
     */
    private void onReviewComplete(boolean finishAfterReview, Task<Void> flow) {
        logEvent("rate_inapp", startCount);
        markRated();
        if (finishAfterReview) {
            finish();
        }
    }

    /**
     * Opens the store app first. If starting that intent fails, for example because no app handles
     * the market scheme, it tries the store web page; a second failure is dropped.
     */
    private void openStorePage() {
        try {
            Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
            startActivity(marketIntent);
            logEvent("rate_store_open", startCount);
        } catch (Exception e) {
            try {
                Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                startActivity(webIntent);
                logEvent("rate_store_web_open", startCount);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Recreates all the chips on every change so each chip's style reflects the current category.
     * It needs the category bar from the current layout and returns if that bar is absent.
     */
    private void buildCategoryChips() {
        LinearLayout chips = (LinearLayout) findViewById(ViewIds.categoryBar);
        if (chips == null) {
            return;
        }
        chips.removeAllViews();
        String[] categories = new String[]{"all", "pop", "rock_punk", "new_wave", "dance"};
        for (final String chipCategory : categories) {
            TextView chip = new TextView(this);
            chip.setText(categoryLabel(chipCategory));
            chip.setMinWidth(dpToPx(62));
            chip.setMinHeight(dpToPx(36));
            chip.setPadding(dpToPx(15), 0, dpToPx(15), dpToPx(1));
            styleCategoryChip(chip, chipCategory.equals(category));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, dpToPx(38));
            params.setMargins(0, 0, dpToPx(8), 0);
            chips.addView(chip, params);
            chip.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    category = chipCategory;
                    // filteredStations still holds the previous filter's result at this point,
                    // because applyFilter runs after the log.
                    logEvent("category_" + chipCategory, filteredStations.size());
                    buildCategoryChips();
                    applyFilter();
                }
            });
        }
    }

    /**
     * Shows the empty view only when a filter is active and nothing matches. An empty list with no
     * filter, such as having no favorites, keeps the list view visible and empty.
     */
    private void updateEmptyState() {
        View emptyState = findViewById(ViewIds.emptyState);
        RecyclerView list = (RecyclerView) findViewById(ViewIds.stationList);
        if (emptyState == null || list == null) {
            return;
        }
        boolean hasAnyFilter = !"all".equals(category) || !searchQuery.trim().isEmpty();
        boolean show = hasAnyFilter && filteredStations.isEmpty();
        // Logs only on the transition into the empty state, with the trimmed query length as the
        // value. Typing more characters that still match nothing does not log again.
        if (show && !emptyShown) {
            emptyShown = true;
            logEvent("station_filter_empty", searchQuery.trim().length());
        } else if (!show) {
            emptyShown = false;
        }
        emptyState.setVisibility(show ? View.VISIBLE : View.GONE);
        list.setVisibility(show ? View.GONE : View.VISIBLE);
    }
    /**
     * Null until setupListScreen creates it, which is why callers check it before notifying.
     */
    StationAdapter stationAdapter;

    /**
     * Recomputes filteredStations from the current screen's source list, keeping its alphabetical
     * order. The query is trimmed and lower-cased; for example, ' Rock ' becomes rock and matches
     * any name that contains it.
     */
    private void applyFilter() {
        String filter = searchQuery.trim().toLowerCase(Locale.getDefault());
        filteredStations.clear();
        for (String station : (ArrayList<String>) favoriteStations) {
            boolean matchesSearch = filter.isEmpty() || station.toLowerCase(Locale.getDefault()).contains(filter);
            if (matchesSearch && matchesCategory(station, category)) {
                filteredStations.add(station);
            }
        }
        if (stationAdapter != null) {
            stationAdapter.notifyDataSetChanged();
        }
        updateEmptyState();
    }

    /**
     * With nothing playing, the bar's button starts the first station in the filtered list, or
     * does nothing if that list is empty. Otherwise it stops playback.
     */
    private void setupPlayButton() {
        View controls = findViewById(ViewIds.playerBar);
        TextView play = (TextView) findViewById(ViewIds.playButton);
        if (controls != null) {
            controls.setElevation(dpToPx(10.0f));
        }
        // The label comes from the static playing id, so a bar built while a station plays shows
        // stop.
        styleActionButton(play, getString(playingStationId == -1 ? Strings.play : Strings.stop));
        if (play != null) {
            play.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (playingStationId == -1) {
                        if (!filteredStations.isEmpty()) {
                            playStation((String) filteredStations.get(0));
                        }
                    } else {
                        stopPlayback();
                    }
                }
            });
        }
    }

    /**
     * Resets the category and the search. Clearing the field fires the TextWatcher, which calls
     * onSearchChanged and applyFilter, so the explicit applyFilter afterwards filters a second
     * time with the same result.
     */
    private void setupClearButton(final EditText search) {
        TextView clear = (TextView) findViewById(ViewIds.clearFilter);
        if (clear == null) {
            return;
        }
        clear.setBackground(createStateDrawable(COLOR_ACCENT, Color.rgb(255, 190, 82), COLOR_NEON_PINK));
        clear.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                category = "all";
                searchQuery = "";
                search.setText("");
                buildCategoryChips();
                applyFilter();
            }
        });
    }

    /**
     * Must run after setContentView and after the screen's source list is set, because it seeds
     * filteredStations from favoriteStations. A new adapter and a new text listener are created
     * each time because setContentView replaced every view.
     */
    public void setupListScreen() {
        RecyclerView list = (RecyclerView) findViewById(ViewIds.stationList);
        EditText search = (EditText) findViewById(ViewIds.searchField);
        if (list == null || search == null) {
            return;
        }
        list.setLayoutManager(new LinearLayoutManager(this));
        filteredStations.clear();
        filteredStations.addAll(favoriteStations);
        stationAdapter = new StationAdapter();
        list.setAdapter(stationAdapter);
        buildCategoryChips();
        // Only onTextChanged does work, so every keystroke refilters the list.
        search.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                onSearchChanged(s.toString());
            }

            public void afterTextChanged(Editable s) {
            }
        });
        setupClearButton(search);
        applyFilter();
        setupPlayButton();
        updateNowPlayingUi();
    }

    /**
     * A null value becomes an empty string. The search event fires once per instance, on the first
     * query whose trimmed length reaches 3.
     */
    private void onSearchChanged(String value) {
        searchQuery = value != null ? value : "";
        if (!searchLogged && searchQuery.trim().length() >= 3) {
            searchLogged = true;
            logEvent("station_search", searchQuery.trim().length());
        }
        applyFilter();
    }

    /**
     * Refreshes the bottom bar from the static playing state. It returns quietly if the layout
     * lacks the title, track or button view.
     */
    private void updateNowPlayingUi() {
        TextView status = (TextView) findViewById(ViewIds.statusLabel);
        TextView title = (TextView) findViewById(ViewIds.stationTitle);
        TextView trackInfo = (TextView) findViewById(ViewIds.trackInfo);
        TextView playButton = (TextView) findViewById(ViewIds.playButton);
        if (title == null || trackInfo == null || playButton == null) {
            return;
        }

        boolean playing = playingStationId != -1 && !currentStation.trim().isEmpty();
        styleStatusLabel(status, playing);

        if (playing) {
            title.setText(currentStation);
            // Only an empty label or the placeholder is replaced by the station name, so a track
            // title set by TrackInfoTask stays in place.
            if (trackInfo.getText().toString().trim().isEmpty() || trackInfo.getText().toString().equals(getString(Strings.trackInfoPlaceholder))) {
                trackInfo.setText(currentStation);
            }
            trackInfo.setSelected(true);
            styleActionButton(playButton, getString(Strings.stop));
        } else {
            title.setText(getString(Strings.noStation));
            trackInfo.setText(getString(Strings.trackInfoPlaceholder));
            styleActionButton(playButton, getString(Strings.play));
        }
    }

    /**
     * Looks the URL up in favoriteUrls, the current screen's map, and returns without any change
     * when the name has no URL.
     */
    private void playStation(String station) {
        String url = (String) favoriteUrls.get(station);
        if (url == null) {
            return;
        }
        try {
            // Switching directly from another station logs that station's listening time here,
            // since stopPlayback is not called.
            if (trackedStationId != -1) {
                long previousDuration = System.currentTimeMillis() - playStartMillis;
                logPlayDuration(trackedStationId, previousDuration);
            }
            acquireWakeLocks();

            // The static state is set before play so that TrackInfoTask, started below instead of
            // waiting up to 5 s for the timer, reads the new stream URL.
            currentStation = station;
            currentStreamUrl = url;
            playingStationId = getStationId(station);
            trackedStationId = playingStationId;
            playStartMillis = System.currentTimeMillis();
            playbackController.play(url);
            Bundle startBundle = new Bundle();
            startBundle.putString("station_name", station);
            startBundle.putInt("station_id", playingStationId);
            analytics.logEvent("radio_play_start", startBundle);
            logEvent("station_play", playingStationId);
            if (favoritesMode) {
                logEvent("favorite_station_play", playingStationId);
            }
            ((TextView) findViewById(ViewIds.trackInfo)).setText(station);
            new TrackInfoTask().execute(new Void[0]);
        } catch (Exception e) {
            playbackController.stopIfPlaying();
            releasePlayer();
            logStationError(playingStationId + "", currentStation);
            playingStationId = -1;
            trackedStationId = -1;
            playStartMillis = 0L;
            currentStation = "";
            currentStreamUrl = "";
            Log.i("RADIOLOG", "ERROR PLAY " + playingStationId);
        }
        if (stationAdapter != null) {
            stationAdapter.notifyDataSetChanged();
        }
        updateNowPlayingUi();
    }

    /**
     * Releases the player and then builds a fresh one with fresh factories, so a stop leaves a
     * new, idle player ready. It also frees the Wi-Fi and wake locks if they are held.
     */
    private void releasePlayer(){
        try {
            if (player != null) {
                player.setPlayWhenReady(false);
                player.release();
                player = null;
            }
            bandwidthMeter = new DefaultBandwidthMeter.Builder(this).build();
            mediaSourceFactory = new DefaultMediaSourceFactory(this);
            loadControl = new DefaultLoadControl();
            player = new SimpleExoPlayer.Builder(this).setMediaSourceFactory(mediaSourceFactory).setLoadControl(loadControl).build();
            player.addListener(this);
            dataSourceFactory = new DefaultDataSourceFactory(getApplicationContext(), "Radio80");
            trackSelector = new DefaultTrackSelector(this);
            mainHandler = new Handler();
            if (wifiLock != null && wifiLock.isHeld()) {
                Log.i("RADIOLOG", "release");
                wifiLock.release();
            }
            if (wakeLock != null && wakeLock.isHeld()) {
                Log.i("RADIOLOG", "release");
                wakeLock.release();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Adds or removes the station's id, persists the whole list, and posts the change in the
     * background. On the all screen only the star changes. On the favorites screen a removed
     * station also leaves every displayed list and loses its status.
     */
    private void toggleFavorite(String station){
        int stationId=getStationId(station);
        if(!isFavorite(station)){
            favoriteIds.add(stationId);
            addFlag=1;
            removeFlag=0;
            logEvent("favorite_add", stationId);
        }else{
            // The index is looked up first because remove(int) on an ArrayList removes by
            // position; passing the id directly would remove the wrong element.
            int stationPos=favoriteIds.indexOf(new Integer(stationId));
            favoriteIds.remove(stationPos);
            addFlag=0;
            removeFlag=1;
            logEvent("favorite_remove", stationId);
            if(favoritesMode){
                favoriteUrls.remove(station);
                favoriteStations.remove(station);
                filteredStations.remove(station);
                favoriteStatus.remove(station);
                favoriteCount=favoriteStations.size();
                // favoriteUrls and favoriteStations lose the same name above, which keeps them the
                // same size, as rebuildFavoriteIndex requires.
                rebuildFavoriteIndex();
            }
        }
        saveFavorites();
        postedStationId=stationId;
        new FavoritePostTask().execute(new Void[0]);
        if(stationAdapter!=null){
            stationAdapter.notifyDataSetChanged();
        }
    }

    /**
     * setContentView replaces the whole view tree, so every listener, the font and the list must
     * be wired again. The source list is reset to all stations before setupListScreen seeds the
     * filter from it.
     */
    public void showAllScreen(){
        setContentView(Layouts.screenAll);
        applyWindowInsets();
        favoritesMode=false;
        cancelRefresh();
        logEvent("screen_all", allStations.size());
        //copy text by click
        try{
            ((TextView) findViewById(ViewIds.trackInfo)).setOnClickListener(this::copyTrackInfoOnClick);
        }catch(Exception e){
        }

        fontLight = Typeface.createFromAsset(getAssets(), "font/OpenSans-Light.ttf");
        ((TextView) findViewById(ViewIds.menuAll)).setTypeface(fontLight);
        ((TextView) findViewById(ViewIds.menuFavorites)).setTypeface(fontLight);
        ((TextView) findViewById(ViewIds.menuAll)).setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                Log.i("MENUCLICK","ALL");
                showAllScreen();
            }
        });
        ((TextView) findViewById(ViewIds.menuFavorites)).setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                Log.i("MENUCLICK","FAVORITE");
                showFavoritesScreen();
            }
        });
        resetStationLists();
        setupListScreen();
    }

    /**
     * Builds the favorites screen in the same way, then starts the status refresh, which fetches
     * titles right away and then once a minute. Statuses from earlier visits stay visible until
     * the new fetch finishes.
     */
    public void showFavoritesScreen(){
        setContentView(Layouts.screenFavorites);
        applyWindowInsets();
        favoritesMode=true;
        logEvent("screen_favorites", favoriteIds.size());
        //copy text by click
        try{
            ((TextView) findViewById(ViewIds.trackInfo)).setOnClickListener(this::copyTrackInfoOnClick);
        }catch(Exception e){
        }
        fontLight = Typeface.createFromAsset(getAssets(), "font/OpenSans-Light.ttf");
        ((TextView) findViewById(ViewIds.menuAll)).setTypeface(fontLight);
        ((TextView) findViewById(ViewIds.menuFavorites)).setTypeface(fontLight);
        ((TextView) findViewById(ViewIds.menuAll)).setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                Log.i("MENUCLICK","ALL");
                showAllScreen();
            }
        });
        ((TextView) findViewById(ViewIds.menuFavorites)).setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                Log.i("MENUCLICK","FAVORITE");
                showFavoritesScreen();
            }
        });
        rebuildFavoritesList();
        setupListScreen();
        startFavoriteRefresh();
    }

    /**
     * Pads the root on each side by the larger of the system window inset and the display cutout's
     * safe inset; for example, a 24 px top bar with an 80 px top cutout gives 80 px. The insets
     * are returned rather than consumed, so child views still receive them.
     */
    private void applyWindowInsets() {
        View screenRoot = findViewById(ViewIds.screenRoot);
        if (screenRoot == null) {
            return;
        }
        screenRoot.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                int left = insets.getSystemWindowInsetLeft();
                int top = insets.getSystemWindowInsetTop();
                int right = insets.getSystemWindowInsetRight();
                int bottom = insets.getSystemWindowInsetBottom();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && insets.getDisplayCutout() != null) {
                    DisplayCutout cutout = insets.getDisplayCutout();
                    left = Math.max(left, cutout.getSafeInsetLeft());
                    top = Math.max(top, cutout.getSafeInsetTop());
                    right = Math.max(right, cutout.getSafeInsetRight());
                    bottom = Math.max(bottom, cutout.getSafeInsetBottom());
                }
                v.setPadding(left, top, right, bottom);
                return insets;
            }
        });
        // Requests a fresh dispatch so the newly set layout is padded at once rather than at the
        // next inset change.
        screenRoot.requestApplyInsets();
    }

    /**
     * Called on FavoriteStatusTask's background thread. Prefers a non-blank StreamTitle entry from
     * the metadata map, then falls back to artist and title using the same rules as TrackInfoTask.
     * Returns an empty string when nothing is found or any step throws.
     */
    private String fetchStreamTitle(String urlString) {
        try {
            radio.StreamMeta metadata = new radio.StreamMeta(new URL(urlString));
            Map metaData = metadata.getMetadata();
            if (metaData != null && metaData.containsKey("StreamTitle")) {
                String info = (String) metaData.get("StreamTitle");
                if (info != null && !info.trim().isEmpty()) {
                    return info.trim();
                }
            }
            String artist = metadata.getArtist().trim();
            String title = metadata.getTitle().trim();
            if (!artist.isEmpty() && !title.isEmpty() && !artist.equals(title)) {
                return artist + " - " + title;
            }
            if (!artist.isEmpty()) {
                return artist;
            }
            if (!title.isEmpty()) {
                return title;
            }
        } catch (Exception e) {
            Log.d("RADIOLOG", "Favorite status error " + e.toString());
        }
        return "";
    }

    /**
     * Marks favorites without a status as being checked, shows that, and starts one background
     * fetch. It does nothing while a fetch is already running or when there are no favorites.
     */
    private void refreshFavoriteStatus() {
        if (loadingFavorites || favoriteStations.isEmpty()) {
            return;
        }
        for (String station : (ArrayList<String>) favoriteStations) {
            if (!favoriteStatus.containsKey(station)) {
                favoriteStatus.put(station, getString(Strings.statusChecking));
            }
        }
        if (stationAdapter != null && favoritesMode) {
            stationAdapter.notifyDataSetChanged();
        }
        logEvent("favorite_status_refresh", favoriteStations.size());
        new FavoriteStatusTask().execute(new Void[0]);
    }

    /**
     * Runs the refresh now and schedules the next one 60000 ms (one minute) later; each run
     * schedules the following one for as long as favorites mode lasts. Calling removeCallbacks
     * first ensures that a second call does not start a parallel chain.
     */
    private void startFavoriteRefresh() {
        if (!favoritesMode) {
            return;
        }
        if (favRefreshRunnable == null) {
            favRefreshRunnable = new Runnable() {
                public void run() {
                    if (favoritesMode) {
                        refreshFavoriteStatus();
                        refreshHandler.postDelayed(this, 60000L);
                    }
                }
            };
        }
        refreshHandler.removeCallbacks(favRefreshRunnable);
        favRefreshRunnable.run();
    }

    /**
     * Drops the pending tick. The chain also ends by itself at the next tick if favorites mode has
     * been turned off.
     */
    private void cancelRefresh() {
        if (favRefreshRunnable != null) {
            refreshHandler.removeCallbacks(favRefreshRunnable);
        }
    }

    /**
     * Fetches a title for each favorite in turn and replaces favoriteStatus with the results.
     */
    private class FavoriteStatusTask extends AsyncTask<Void, Void, HashMap> {
        private ArrayList<String> stations;
        private HashMap urls;

        protected void onPreExecute() {
            loadingFavorites = true;
            // Works on copies taken on the UI thread, because the UI thread may edit
            // favoriteStations and favoriteUrls while this runs in the background.
            stations = new ArrayList<String>(favoriteStations);
            urls = new HashMap(favoriteUrls);
        }

        /**
         * A title that is empty or just repeats the station name is shown as the no-info text.
         * Stations without a URL get no entry.
         */
        protected HashMap doInBackground(Void... params) {
            HashMap result = new HashMap();
            for (String station : stations) {
                String url = (String) urls.get(station);
                if (url != null) {
                    String info = fetchStreamTitle(url);
                    if (info.isEmpty() || info.equals(station)) {
                        info = getString(Strings.statusNoInfo);
                    }
                    result.put(station, info);
                }
            }
            return result;
        }

        /**
         * The map is replaced, so stations removed in the meantime lose their status. Rows refresh
         * only if the favorites screen is still shown.
         */
        protected void onPostExecute(HashMap result) {
            loadingFavorites = false;
            if (result != null) {
                favoriteStatus.clear();
                favoriteStatus.putAll(result);
            }
            if (stationAdapter != null && favoritesMode) {
                stationAdapter.notifyDataSetChanged();
            }
        }
    }

    private void acquireWakeLocks() {
        // The first call creates both locks. The wake lock gets a 600000 ms (10 minute) timeout.
        // Later calls reuse the static locks and acquire them again without a timeout. The locks
        // are not reference counted, so the one release in releasePlayer frees them however many
        // stations were played.
        if(wifiLock==null){
            Log.i("RADIOLOG","create");
            WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "mylock");
            wifiLock.setReferenceCounted(false);
            wifiLock.acquire();
            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "com.example.radio.eighties.pro:PARTIAL_WAKE_LOCK_TAG");
            wakeLock.setReferenceCounted(false);
            wakeLock.acquire(600000L); // 10 minutes
        }else{
            Log.i("RADIOLOG","aquire");
            wifiLock.acquire();
            wakeLock.acquire();
        }
    }


    /**
     * Posts one favorite change as a URL-encoded UTF-8 form with radio_id, add and remove; for
     * example, removing station 44 sends radio_id=44, add=0, remove=1. The response and any error
     * are ignored.
     */
    private class FavoritePostTask extends AsyncTask<Void, Void, Void> {

        protected void onPreExecute() {
        }

        protected Void doInBackground(Void... params) {
            try {
                HttpClient httpclient = new DefaultHttpClient();
                try {
                    Log.i("FAVORITE LOG",postedStationId+" "+addFlag+" "+removeFlag);

                    HttpPost httppost = new HttpPost("http://favorites.example/android/radio80favorite.php");
                    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
                    nameValuePairs.add(new BasicNameValuePair("radio_id", ""+postedStationId));
                    nameValuePairs.add(new BasicNameValuePair("add", ""+addFlag));
                    nameValuePairs.add(new BasicNameValuePair("remove", ""+removeFlag));
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
                    httpclient.execute(httppost);
                } catch (ClientProtocolException e) {
                } catch (IOException e) {
                } finally {
                    // Shutting down the connection manager in finally frees the connection whether
                    // the post succeeds or throws.
                    httpclient.getConnectionManager().shutdown();
                }
            } catch (Exception ex) {
            }
            return null;
        }

        protected void onProgressUpdate(Void... progress) {
        }

        protected void onPostExecute(Void v) {
        }
    }

    /**
     * Reports a failed start as a select_content event whose item id is the station id with an
     * error_ prefix, for example error_12.
     */
    public void logStationError(String stationId,String name){
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "error_"+stationId);
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, name);
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "radio station error");
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }


    /**
     * Reads the stored count rather than the field, adds one and writes it back; for example, a
     * stored 4 makes this the fifth start. apply writes asynchronously.
     */
    public void incrementStartCount() {
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        int count = prefs.getInt("starts",0);
        count++;
        startCount = count;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("starts", startCount);
        editor.apply();
    }

    /**
     * Persists rated = 1 for later instances. The ratedFlag field is left unchanged, and
     * ratePromptShown prevents another prompt in this instance.
     */
    public void markRated() {
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("rated", 1);
        editor.apply();
    }

    /**
     * Records the current start number both in memory and in preferences, so shouldShowRatePrompt
     * can require 5 more starts before the next prompt.
     */
    public void saveRatePromptStart() {
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        lastRatePromptStart = startCount;
        editor.putInt("last_rate_prompt_start", lastRatePromptStart);
        editor.apply();
    }
}
