/*
 * Lists the WAV speeches found in storage, plays one through the inherited service wrappers and
 * mirrors playback on a player card that slides in and out. Service callbacks such as
 * onTextChanged, onProgress and onHighlight drive the buffering spinner, seek bar and play icon,
 * and they update the state code on currentSpeech (1, 2 or 3). refreshList rebuilds the adapter
 * and re-points currentSpeech to the matching item in the list. Deleting takes items out of the
 * list at once, but files are removed only when the snackbar closes without Undo. Undo reloads
 * everything from storage. When the user goes back, the result reports whether the list changed.
 */
package com.belneren.texttospeech.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belneren.texttospeech.R;
import com.belneren.texttospeech.adapter.NoDataAdapter;
import com.belneren.texttospeech.adapter.SpeechAdapter;
import com.belneren.texttospeech.database.SettingsDatabase;
import com.belneren.texttospeech.listener.ItemListener;
import com.belneren.texttospeech.listener.NoDataListener;
import com.belneren.texttospeech.menu.AppConstants;
import com.belneren.texttospeech.model.LanguageItem;
import com.belneren.texttospeech.model.TextItem;
import com.belneren.texttospeech.util.StorageUtils;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.nineoldandroids.animation.Animator;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.StringTokenizer;

/**
 * Screen listing saved WAV speeches with a player card. A speech's play state is kept in the
 * item's state field, and the same codes pass through canPerformAction and showHint.
 */
public class SpeechActivity extends BaseServiceActivity implements NoDataListener
        , ItemListener {
    private CoordinatorLayout coordinatorLayout;
    private SpeechAdapter speechAdapter;
    private RecyclerView recyclerView;
    /**
     * Backing list for the adapter. Undo replaces it wholesale, and refreshList wraps it in a new
     * adapter on every call.
     */
    private ArrayList<TextItem> speeches;

    private CardView ringtonePlayerContainer;
    private View ringtonePlayerPlay;
    private TextView ringtonePlayerTitle;
    private ImageView ringtonePlayerIcon;
    private ProgressBar ringtonePlayerBuffering;
    private AppCompatImageView ringtonePlayerPlayButton;
    private SeekBar ringtonePlayerSeekBar;

    private ActionBar actionBar;

    /**
     * Set by onTextChanged and onHighlight and cleared by onSpeak. While it is true,
     * togglePlayback refuses to act.
     */
    private boolean isBuffering;

    /**
     * Does nothing when a speech is playing and the tapped item has the same index, so tapping the
     * playing row does not restart it. Otherwise the file must exist. The item becomes current in
     * state 2, its id is saved under pref_last_media_id, and playback starts. onProgress later
     * switches the state to 3.
     */
    private void playSpeech(TextItem textItem) {
        String fileName = textItem.getName();

        if (!isPlaying() || currentSpeech.getIndex() != textItem.getIndex()) {
            String filePath = StorageUtils.getWavPath(fileName);

            boolean fileExist = false;
            File file = new File(filePath);
            if (file.isFile()) {
                fileExist = true;
            } else {
                filePath = "";
                showMessage("Invalid or corrupted speech!");
            }

            if (fileExist) {
                currentSpeech = textItem;
                int speechId = currentSpeech.getIndex();
                setSpeechState(2);
                ringtonePlayerTitle.setText(fileName);
                isSpeechLoaded = true;
                preferences.edit().putInt("pref_last_media_id", speechId).apply();
                playFile(filePath);
            }
        }

    }

    private void updateProgress(int currentDuration, int totalDuration) {
        if (currentDuration > 0 && totalDuration > 0) {
            // Converts position to a percentage, e.g. 3000 of 12000 gives 0.25*100 = 25. The bar's
            // max is 99, so a value of 100 is clamped by the bar. Zero or negative inputs leave
            // the bar unchanged, which makes the (0, 0) call in onCreate a no-op.
            int progress = (int) (((float) currentDuration / (float) totalDuration) * 100);
            ringtonePlayerSeekBar.setProgress(progress);
        }
    }

    private void shareSpeech(TextItem textItem) {
        if (canPerformAction(20)) {
            String filePath = StorageUtils.getAbsoluteWavPath(textItem.getName());
            // The authority string must match a FileProvider declared for the app, or
            // getUriForFile throws IllegalArgumentException.
            Uri uri = FileProvider.getUriForFile(this,
                    "com.belneren.texttospeech.provider", new File(filePath));
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.setType("audio/*");
            // Without this grant, the receiving app could not open the content URI.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(shareIntent, "Share Speech"));
        }
    }

    /**
     * true shows the play arrow (idle or paused); false shows pause (playing or loading).
     */
    private void updatePlayIcon(boolean showPlayIcon) {
        if (showPlayIcon) {
            ringtonePlayerPlayButton.setImageResource(R.drawable.ic_play_arrow_48dp);
        } else {
            ringtonePlayerPlayButton.setImageResource(R.drawable.ic_pause_48dp);
        }
    }

    private void showSpeechMenu(View anchor, final TextItem textItem) {
        PopupMenu popupMenu = new PopupMenu(this, anchor);
        popupMenu.inflate(R.menu.popup_menu_speech);

        popupMenu
                .setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.action_delete_speech:
                                confirmDelete(textItem);
                                return true;
                            case R.id.action_share_speech:
                                shareSpeech(textItem);
                                return true;
                            default:
                                return false;
                        }
                    }
                });

        popupMenu.show();
    }

    /**
     * Deletes straight away when action 22 is allowed; the only way back is the snackbar's Undo.
     */
    private void confirmDelete(TextItem textItem) {
        if (canPerformAction(22)) {
            deleteSpeech(textItem);
        }
    }

    private void showMessage(String message) {
        Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_LONG)
                .setAction("Action", null).show();
    }

    /**
     * A negative state skips reselection, so the list is only refreshed.
     */
    private void refreshAndSelect(int currentState) {
        refreshList();
        if (currentState > -1) {
            setSpeechState(currentState);
        }
    }

    private void deleteSpeech(final TextItem textItem) {
        speeches.remove(textItem);
        isDataChanged = true;
        // Passes the current speech's own state so its row is selected again in the rebuilt list.
        refreshAndSelect(currentSpeech.getState());
        Snackbar snackbar = Snackbar.make(coordinatorLayout, "Speech deleted!"
                , Snackbar.LENGTH_LONG)
                .addCallback(new Snackbar.Callback() {

                    @Override
                    public void onShown(Snackbar snackbar) {
                        //Do nothing
                    }

                    @Override
                    public void onDismissed(Snackbar snack, int event) {
                        // Timeout, swipe or a newer snackbar finalise the deletion. Undo (ACTION)
                        // and a programmatic dismiss (MANUAL) leave the file on disk.
                        if (event != Snackbar.Callback.DISMISS_EVENT_ACTION &&
                                event != Snackbar.Callback.DISMISS_EVENT_MANUAL) {
                            // This is an identity comparison, so the card is hidden and playback
                            // stopped only when the deleted item is still the current object.
                            if (currentSpeech == textItem) {
                                hideRingtonePlayer();
                            }
                            StorageUtils.deleteRecursive(StorageUtils.getWavPath(textItem.getName()));
                        }
                    }
                })
                .setAction("Undo", new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // The file has not been deleted yet, so reloading from storage brings the
                        // item back. Indexes are reassigned from the sorted file order.
                        speeches = loadSpeeches();
                        refreshList();
                    }
                });
        snackbar.show();
    }

    private void setSpeechState(int state) {
        // indexOf returns -1 when currentSpeech is not in the list, such as the empty placeholder
        // made in onCreate, and that -1 goes to selectItem.
        int currentPosition = speeches.indexOf(currentSpeech);

        currentSpeech.setState(state);
        if (speechAdapter != null) {
            speechAdapter.selectItem(currentPosition);
        }
    }

    /**
     * Updates the bar title and subtitle, rebinds currentSpeech and installs a fresh adapter. An
     * empty list gets a NoDataAdapter with one placeholder row instead.
     */
    private void refreshList() {
        if (actionBar != null) {
            int itemCount = speeches.size();
            String message = String.valueOf(itemCount) + " speech";

            // Every count but one takes the plural: "0 speeches", "1 speech", "2 speeches".
            if (itemCount != 1) {
                message += "es";
            }

            actionBar.setTitle("Saved Speeches");
            actionBar.setSubtitle(message);
        } else {
            setTitle("Saved Speeches");
        }

        // After a reload the list holds new objects, so currentSpeech is matched by index. That
        // way later state changes land on the displayed item.
        for (TextItem textItem : speeches) {
            if (textItem.getIndex() == currentSpeech.getIndex()) {
                currentSpeech = textItem;
                break;
            }
        }


        if (speeches.isEmpty()) {
            ArrayList<LanguageItem> noData = new ArrayList<LanguageItem>();

            noData.add(new LanguageItem(1, "Contains no data!", "", R.drawable.ic_crop_din_48dp));

            NoDataAdapter adapter = new NoDataAdapter(this, this, noData);
            LinearLayoutManager layoutManager = new LinearLayoutManager(recyclerView.getContext());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
        } else {

            // The stored mode setting is handed to the adapter. SettingsDatabase must already be
            // open, which onCreate ensures before the first refresh.
            String itemAction = SettingsDatabase.loadSettings().getMode();
            speechAdapter = new SpeechAdapter(this, this, itemAction, speeches);
            LinearLayoutManager layoutManager = new LinearLayoutManager(recyclerView.getContext());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(speechAdapter);
            recyclerView.setHasFixedSize(true);

        }
    }

    /**
     * Tracks whether the card is gone, so onTextChanged slides it in only when it is hidden.
     */
    private boolean isCardHidden;

    private void hideRingtonePlayer() {
        // Playback is stopped before the slide-out so nothing keeps playing behind a hidden card.
        stopPlayback();
        YoYo.with(Techniques.SlideOutLeft)
                .duration(500L)
                .withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // The card is set to GONE only after the slide finishes, so the animation
                        // stays visible.
                        if (ringtonePlayerContainer.getVisibility() == View.VISIBLE) {
                            ringtonePlayerContainer.setVisibility(View.GONE);
                            isCardHidden = true;
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                })
                .playOn(ringtonePlayerContainer);
    }

    /**
     * Seeks only when the finger lifts, not during the drag, and passes the 0–99 progress as a
     * percentage.
     */
    private void setupSeekBar() {
        if (ringtonePlayerSeekBar != null) {
            ringtonePlayerSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    seekTo(seekBar.getProgress());
                }
            });
        }
    }

    /**
     * Sorts file names, turns each name with exactly two dot-separated parts and a wav extension
     * into a TextItem, and deletes every other file. The index is the position in the sorted name
     * list plus one, so deleted files leave gaps: ["a.wav", "b.txt", "c.wav"] gives a=1 and c=3,
     * and b.txt is deleted. "my.speech.wav" has three tokens and is deleted too.
     */
    private ArrayList<TextItem> loadSpeeches() {
        ArrayList<TextItem> speeches = new ArrayList<TextItem>();

        // When action 11 is refused, an empty list is returned and nothing is deleted.
        if (canPerformAction(11)) {
            ArrayList<String> speechNames = StorageUtils.listFileNames();

            Collections.sort(speechNames);

            for (int index = 0; index < speechNames.size(); index++) {
                String speechDetail = speechNames.get(index);

                StringTokenizer tokenizer = new StringTokenizer(speechDetail, ".");
                if (tokenizer.countTokens() == 2) {
                    String name = tokenizer.nextToken();
                    String format = tokenizer.nextToken();

                    if (TextUtils.equals(format, "wav")) {
                        String filePath = StorageUtils.getWavPath(name);
                        // File.lastModified returns 0 for a missing file, which would format as
                        // the epoch.
                        long dateTaken = new File(filePath).lastModified();

                        String dateTimeFormat = "EEE, dd MMM yyyy HH:mm:ss";

                        String dateTimeTaken = new SimpleDateFormat
                                (dateTimeFormat).format
                                (new Date(dateTaken));

                        // Every loaded speech starts in state 1.
                        speeches.add(new TextItem(index + 1, name, dateTimeTaken, 1));
                    } else {
                        //Delete Item
                        StorageUtils.deleteRecursive(StorageUtils.getFilePath(speechDetail));
                    }
                } else {
                    //Delete Item
                    StorageUtils.deleteRecursive(StorageUtils.getFilePath(speechDetail));
                }
            }
        }

        // The first sort was case-sensitive and fixed the indexes; this one orders the display
        // case-insensitively. For "B.wav" and "a.wav", B gets index 1 and a gets index 2, but a is
        // listed first.
        Collections.sort(speeches, new Comparator<TextItem>() {

            public int compareByName(TextItem item1, TextItem item2) {
                return item1.getName().compareToIgnoreCase(item2.getName());
            }

            @Override
            public int compare(TextItem item1, TextItem item2) {
                return compareByName(item1, item2);
            }
        });

        return speeches;
    }

    /**
     * Despite the name, there is no dialog. An empty list gets a message, and anything else is
     * removed at once with an Undo snackbar.
     */
    private void confirmRemoveAll() {
        if (speeches.isEmpty()) {
            showMessage("Contains no data!");
        } else {
            removeAllSpeeches();
        }
    }
    /**
     * With a speech loaded and not buffering, this toggles between pause (state 2, play icon) and
     * resume (state 3, pause icon). With nothing loaded yet, it goes through playSpeech with
     * currentSpeech, which on a fresh screen is the empty placeholder from onCreate.
     */
    private void togglePlayback() {
        if (canPerformAction(19)) {
            if (isSpeechLoaded) {
                if (isBuffering) {
                    showMessage("Fetching data, please wait...");
                } else {
                    int state;
                    if (isPlaying()) {
                        pausePlayback();
                        updatePlayIcon(true);
                        state = 2;
                    } else {
                        startPlayback();
                        updatePlayIcon(false);
                        state = 3;
                    }
                    setSpeechState(state);
                }
            } else {
                playSpeech(currentSpeech);
            }
        }
    }

    private void updateBufferingView() {
        if (isBuffering) {
            // The visibility checks skip setVisibility calls that would change nothing, since this
            // runs on every highlight callback.
            if (ringtonePlayerIcon.getVisibility() != View.GONE) {
                ringtonePlayerIcon.setVisibility(View.GONE);
            }
            if (ringtonePlayerBuffering.getVisibility() != View.VISIBLE) {
                ringtonePlayerBuffering.setVisibility(View.VISIBLE);
            }
        } else {
            if (ringtonePlayerIcon.getVisibility() != View.VISIBLE) {
                ringtonePlayerIcon.setVisibility(View.VISIBLE);
            }
            if (ringtonePlayerBuffering.getVisibility() != View.GONE) {
                ringtonePlayerBuffering.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Clears the list immediately. If the snackbar closes without Undo, the whole app folder is
     * deleted and the card is hidden.
     */
    private void removeAllSpeeches() {
        speeches.clear();
        isDataChanged = true;
        refreshList();
        Snackbar snackbar = Snackbar.make(coordinatorLayout, "All speeches deleted!"
                , Snackbar.LENGTH_LONG)
                .addCallback(new Snackbar.Callback() {

                    @Override
                    public void onShown(Snackbar snackbar) {
                        //Do nothing
                    }

                    @Override
                    public void onDismissed(Snackbar snack, int event) {
                        if (event != Snackbar.Callback.DISMISS_EVENT_ACTION &&
                                event != Snackbar.Callback.DISMISS_EVENT_MANUAL) {
                            StorageUtils.deleteRecursive(AppConstants.APP_FOLDER_PATH);
                            hideRingtonePlayer();
                        }
                    }
                })
                .setAction("Undo", new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        speeches = loadSpeeches();
                        refreshList();
                    }
                });
        snackbar.show();
    }

    private void applyKeepScreenOn() {
        // Only the exact value "awake_yes" keeps the screen on; any other value clears the flag.
        boolean acquireWakeState = SettingsDatabase.loadSettings().getStayAwake().equals("awake_yes");
        if (acquireWakeState) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * At the end of playback the bar returns to 0 and the item goes back to state 2.
     */
    @Override
    public void onFinish() {
        ringtonePlayerSeekBar.setProgress(0);
        setSpeechState(2);
    }

    @Override
    public void onProgress(int currentDuration, int totalDuration) {
        // While playing, the state is forced to 3 only if it differs. Otherwise the current state
        // is re-applied, which re-selects the row in the adapter.
        int currentState = currentSpeech.getState();
        if (isPlaying()) {
            if (currentState != 3) {
                setSpeechState(3);
            }
        } else {
            setSpeechState(currentState);
        }
        updateProgress(currentDuration, totalDuration);
    }

    @Override
    public void onHighlight(int currentDuration, int totalDuration, int progress) {
        if (currentDuration > 0 && totalDuration > 0) {
            int progressAdd = 500;
            // Looks 500 units ahead, in the same units as the durations. For example, 4500 of
            // 10000 gives (5000*100)/10000 = 50. If only 40 is buffered, the player counts as
            // buffering.
            // Buffering while the position runs ahead of the buffered percentage
            int atTime = ((currentDuration + progressAdd) * 100 / totalDuration);
            // The atTime <= 100 bound keeps the tail from counting: 9800 of 10000 gives
            // 10300*100/10000 = 103, so it is not buffering.
            if (atTime > progress && atTime <= 100) {
                isBuffering = true;
            } else {
                isBuffering = false;
            }

            // The buffered percentage is shown as the bar's secondary progress.
            ringtonePlayerSeekBar.setSecondaryProgress(progress);

        } else {
            isBuffering = false;
        }

        updateBufferingView();
    }

    @Override
    public void onItemClick(View view, TextItem textItem) {
        if (canPerformAction(19)) {
            playSpeech(textItem);
        }
    }

    @Override
    public void onTextChanged(String text) {
        // Treated as the start of loading: the spinner shows and the icon turns to pause until
        // onSpeak clears buffering.
        isBuffering = true;
        updateBufferingView();
        updatePlayIcon(false);
        if(isCardHidden) {
            YoYo.with(Techniques.SlideInRight)
                    .duration(500L)
                    .withListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                            // Visibility is restored when the animation starts so the slide-in
                            // itself is seen.
                            if (ringtonePlayerContainer.getVisibility() == View.GONE) {
                                ringtonePlayerContainer.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {

                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    })
                    .playOn(ringtonePlayerContainer);
            // The flag is cleared at once, not at animation end, so repeated calls during the
            // slide do not start a second one.
            isCardHidden = false;
        }
    }

    @Override
    public void onSpeak(String message, boolean saved) {
        isBuffering = false;
        updateBufferingView();
        // A saved speech returns to state 1; otherwise it is marked playing (3).
        setSpeechState(saved ? 1 : 3);

    }

    @Override
    public void onSpeakingChanged(boolean isStopped) {
        updatePlayIcon(isStopped);
    }

    @Override
    public void showHint(int id) {
        String hint = null;

        // Codes match those passed to canPerformAction. Code 23 runs remove-all instead of showing
        // text, and unknown codes show nothing.
        switch (id) {
            case 19:
                hint = "Tap on speech to start playing!";
                break;
            case 20:
                hint = "Tap on Share to share the speech";
                break;
            case 22:
                hint = "Tap on delete to remove the speech";
                break;
            case 23:
                confirmRemoveAll();
                break;
            default:
                hint = null;
                break;
        }

        if (hint != null) {
            showMessage(hint);
        }
    }

    @Override
    public void onHandleNoDataItemAction(View view) {

    }

    @Override
    public void onItemLongClick(View view, TextItem textItem) {
        showSpeechMenu(view, textItem);
    }

    /**
     * Set only by playSpeech. Until then, togglePlayback starts playback instead of pausing or
     * resuming.
     */
    private boolean isSpeechLoaded;
    /**
     * Decides whether onBackPressed reports RESULT_OK or RESULT_CANCELED.
     */
    private boolean isDataChanged;
    private TextItem currentSpeech;
    private SharedPreferences preferences;


    @Override
    public void onBackPressed() {
        // The result must be set before super.onBackPressed finishes the activity.
        Intent intent = new Intent();

        if (isDataChanged) {
            setResult(RESULT_OK, intent);
        } else {
            setResult(RESULT_CANCELED, intent);
        }

        // Playback is stopped so audio does not continue after the screen closes.
        stopPlayback();
        super.onBackPressed();
        ActivityCompat.finishAfterTransition(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speeches);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        coordinatorLayout = findViewById(R.id.main_content);
        recyclerView = findViewById(R.id.recyclerView);

        ringtonePlayerContainer = findViewById(R.id.ringtone_player_container);
        ringtonePlayerPlay = findViewById(R.id.viewRingtonePlayerPlay);
        ringtonePlayerTitle = findViewById(R.id.textViewRingtonePlayerTitle);
        ringtonePlayerIcon = findViewById(R.id.imageViewRingtonePlayerIcon);
        ringtonePlayerBuffering = findViewById(R.id.progressBarRingtonePlayerBuffering);
        ringtonePlayerPlayButton = findViewById(R.id.imageViewRingtonePlayerPlay);
        ringtonePlayerSeekBar = findViewById(R.id.seekBarRingtonePlayer);

        ringtonePlayerSeekBar.setProgress(0);
        // A max of 99 makes progress run from 0 to 99, the range seekTo passes on as a percentage.
        ringtonePlayerSeekBar.setMax(99);

        ringtonePlayerPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlayback();
            }
        });


        if (!SettingsDatabase.isOpen()) {
            SettingsDatabase.open(SpeechActivity.this);
        }

        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        isDataChanged = false;
        isSpeechLoaded = false;
        isBuffering = false;
        currentSpeech = new TextItem();
        ringtonePlayerContainer.setVisibility(View.GONE);
        isCardHidden = true;
        ringtonePlayerTitle.setText(currentSpeech.getName());
        speeches = loadSpeeches();

        updateBufferingView();
        updateProgress(0, 0);
        setupSeekBar();

        // Puts the placeholder speech into state 2 and builds the first list.
        refreshAndSelect(2);

        // isSpeechLoaded is still false here, so the play icon is shown.
        if (isSpeechLoaded) {
            updatePlayIcon(false);
        } else {
            updatePlayIcon(true);
        }

        applyKeepScreenOn();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_speech, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();

        switch (id) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.action_remove_all:
                // Remove-all is gated by action 23. The item is consumed whether or not the action
                // is allowed.
                if (canPerformAction(23)) {
                    confirmRemoveAll();
                }
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }

        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
