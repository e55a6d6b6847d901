/*
 * Plays entries from a list of itemClass objects, each holding a raw audio resource id, through
 * one MediaPlayer at a time, and reports progress to the UI by broadcast. Clients bind through
 * LocalBinder, hand over the list with setAl or SelectAbyat, then call getPosition, which releases
 * the old player, requests audio focus and builds the new player only if the request succeeds.
 * While playing, sendUpdatesToUI broadcasts the titles and play state every second. A-B looping
 * needs getStart, then getEnd, then getRepeatD, which drives repeatRunnable on the separate
 * Rhandler. onStartCommand maps the STOP, NEXT, PREVIOUS and PAUSE intents onto these same
 * methods.
 */
package com.cyrafen.tohfatatfall;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;

public class broadcastService extends Service {

    /**
     * Drives only the once-a-second status tick, so the tick can be cancelled without touching the
     * A-B loop on Rhandler.
     */
    private final Handler handler = new Handler();
    /**
     * Receivers must filter on exactly this string to get the title and play-state extras.
     */
    public static final String BROADCAST_ACTION = "com.websmithing.broadcasttest.displayevent";
    private static final String TAG = "BroadcastService";
    /**
     * Created once in onCreate and reused for every broadcast, with its extras overwritten on each
     * tick.
     */
    Intent intent;
    int counter = 0;

    private final String ACTION_STOP = "com.cyrafen.tohfatatfall.STOP";
    private final String ACTION_NEXT = "com.cyrafen.tohfatatfall.NEXT";
    private final String ACTION_PREVIOUS = "com.cyrafen.tohfatatfall.PREVIOUS";
    private final String ACTION_PAUSE = "com.cyrafen.tohfatatfall.PAUSE";

    /**
     * loopTotal and shuffle pick the completion rule, audioFocus records whether playback was
     * running at a transient focus loss, and playpause is the state sent to the UI.
     */
    boolean loopTotal, shuffle, audioFocus, playpause;

    /**
     * When both loopTotal and shuffle are set, the loopTotal branch runs, because it is tested
     * before shuffle.
     */
    MediaPlayer.OnCompletionListener mediaCL= new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mpl) {

            if (!loopTotal && !shuffle) {
                // With 10 entries, index 9 wraps to 0 and indexes 0 to 8 advance by one; an index
                // past the end of a list swapped for a shorter one matches neither branch, so
                // nothing starts.
                if(position == sTitle.size()-1){
                    position = 0;
                    getPosition(position);
                }else if(position <= sTitle.size()-2) {
                    position = position + 1;
                    getPosition(position);
                }
            }else if(loopTotal){

            // Restarts the same player from 0 without recreating it, so audio focus stays held,
            // and drops any pending A-B jump so it cannot seek into the restarted pass.
            mpl.seekTo(0); mpl.start();
            Rhandler.removeCallbacks(repeatRunnable);

            }else if(shuffle){

                // Shuffle jumps ahead by 5 and then steps once more. With 10 entries, position 2
                // becomes 7 and then 8; position 4 becomes 9, the last index, which wraps to 0;
                // position 6 becomes 11, which restarts at 5, or at 5 wrapped into a shorter list.
                position = position + 5;

                if(position == sTitle.size()-1){
                    position = 0;
                    getPosition(position);

                }else if(position <= sTitle.size()-2) {
                    position = position + 1;
                    getPosition(position);

                }else if(position > sTitle.size()-1){
                    position = 5 % sTitle.size();
                    getPosition(position);

                }

            }else{
                OnRelease();
            }}



    };

    /**
     * Needs sTitle set and position to be a valid index, since ArrayList.get throws otherwise. If
     * focus is refused, mediaplayer stays null, playpause keeps its old value and no tick is
     * posted.
     */
    public void getPosition(int position){

        Rhandler.removeCallbacks(repeatRunnable);

        this.position = position;
        // Clears the B mark, so backTAudio does nothing until getEnd runs again, and ends the loop.
        select = false;
        repeat = false;
        // Releasing first also abandons the old focus request, so the request below is made fresh
        // for the new player.
        OnRelease();
        handler.removeCallbacks(sendUpdatesToUI);

        audioManager =(AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        int result = audioManager.requestAudioFocus(audioFocusListener,AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (result == AudioManager.AUDIOFOCUS_GAIN){
            mediaplayer = MediaPlayer.create(getApplicationContext(), sTitle.get(this.position).Audio);// Re-Create player.
            mediaplayer.start();
            playpause = true;
            // Duration in milliseconds of the entry just created.
            total = mediaplayer.getDuration();
            mediaplayer.setOnCompletionListener(mediaCL);//listen for play completion.

            handler.postDelayed(sendUpdatesToUI, 1000); // 1 second

        }

    }

    ///Audio Focus  Management
    private AudioManager.OnAudioFocusChangeListener audioFocusListener =
            new AudioManager.OnAudioFocusChangeListener(){
                // Resumes on regain only if a transient loss interrupted running playback, and
                // keeps it paused otherwise.
                public void onAudioFocusChange(int focusState) {
                    //Invoked when the audio focus of the system is updated.
                    switch (focusState) {
                        case AudioManager.AUDIOFOCUS_GAIN:
                            //Resume playback only if it was paused by a transient loss.

                            if(audioFocus){
                                mediaplayer.start();
                            }else if(!audioFocus){
                                mediaplayer.pause();
                            }
                            break;

                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                            //pause and remember whether playback was running.
                            if (mediaplayer.isPlaying()) {
                                audioFocus = true;
                                mediaplayer.pause();
                                mediaplayer.seekTo(mediaplayer.getCurrentPosition());
                            }else {
                                audioFocus = false;
                            }
                            break;

                        case AudioManager.AUDIOFOCUS_LOSS:
                            //Lost focus for an unbounded amount of time.
                            //[playback pauses until the user plays again].
                            mediaplayer.pause();
                            break;
                    }
                }
            };

    /**
     * Does nothing when there is no player, so a repeat call, such as STOP followed by onDestroy,
     * has no further effect. The focus release and tick removal happen only when a player existed.
     */
    public void OnRelease(){
        if (mediaplayer != null)
        {
            mediaplayer.release();
            mediaplayer = null;
            audioManager.abandonAudioFocus(audioFocusListener);
            handler.removeCallbacks(sendUpdatesToUI);
        }
    }

    ///A-B
    int Start, End,total;

    /**
     * true marks A at the current position and needs a live player; false resets A to the start of
     * the entry. The tick is reposted so the next broadcast comes a full second later.
     */
    public void getStart(boolean state){
        handler.removeCallbacks(sendUpdatesToUI);
        if(state){
            Start= mediaplayer.getCurrentPosition();
        }else{
            Start = 0;
        }

        handler.postDelayed(sendUpdatesToUI, 1000);
    }

    /**
     * Pauses at B and sets select so backTAudio can jump there. The tick is not reposted, so
     * broadcasts stop until getRepeatD, backTAudio or pauseReplay posts it again.
     */
    public void getEnd(){
        handler.removeCallbacks(sendUpdatesToUI);
        mediaplayer.pause();
        End= mediaplayer.getCurrentPosition();
        select = true;

    }

    /**
     * The first jump back to A comes 3 seconds later. Playback paused by getEnd resumes only when
     * repeatRunnable calls start.
     */
    public void getRepeatD(){
        repeat = true;
        handler.removeCallbacks(sendUpdatesToUI);
        Rhandler.postDelayed(repeatRunnable,3000);
        handler.postDelayed(sendUpdatesToUI, 1000);
    }

    final Runnable repeatRunnable = new Runnable()
    {
        public void run()
        {
            mediaplayer.pause();
            mediaplayer.seekTo(Start);
            mediaplayer.start();
            // Reschedules itself after the segment length. With A at 10000 and B at 25000, it
            // seeks back to A every 15000 ms.
            Rhandler.postDelayed(repeatRunnable,End-Start);
        }
    };


    /**
     * Only after getEnd has marked B: leaves the loop and continues playing from B.
     */
    public void backTAudio(){

        if(select){
            Rhandler.removeCallbacks(repeatRunnable);
            repeat = false;
            handler.removeCallbacks(sendUpdatesToUI);
            mediaplayer.seekTo(End);
            mediaplayer.start();
            handler.postDelayed(sendUpdatesToUI, 1000);
        }

    }

    /**
     * Toggles play and pause. With no player, as after STOP or a refused focus request, it starts
     * entry 0 instead.
     */
    public void pauseReplay(){

        Rhandler.removeCallbacks(repeatRunnable);
        handler.removeCallbacks(sendUpdatesToUI);

        if(mediaplayer== null){
            getPosition(0);
            playpause = true;
        }else{

            if(mediaplayer.isPlaying()){
                mediaplayer.pause();
                playpause = false;
            }else{
                if(repeat){
                    // The loop callback was removed above, so resuming inside a loop re-arms it,
                    // with the first jump back to A 2 seconds later.
                    Rhandler.postDelayed(repeatRunnable,2000);
                }
                mediaplayer.start();
                playpause = true;
            }

            handler.postDelayed(sendUpdatesToUI, 1000);

        }

    }

    /**
     * Hands out the service object itself, so bound clients call its public methods directly in
     * the same process.
     */
    public class LocalBinder extends Binder {
        broadcastService getService() {
            // Return this service instance so clients can call public methods
            return broadcastService.this;
        }
    }

    /**
     * Read only by mediaCL when an entry finishes, so a change applies at the next completion.
     */
    public void RepeatSura(boolean repeat){
        this.loopTotal = repeat;
    }

    public void shuffleSura(boolean shuffle){
        this.shuffle = shuffle;
    }

    public void NextSura(int position){
        getPosition(position);
    }

    /**
     * Keeps the caller's list object, so later changes to that list show up in playback and
     * broadcasts.
     */
    public void setAl(ArrayList<itemClass> al){

        this.sTitle = al;

    }

    public ArrayList<itemClass> getAl(){

        return sTitle;

    }

    MediaPlayer mediaplayer;
    AudioManager audioManager;
    /**
     * position is the index into sTitle being played; titleNumber is only stored and returned.
     */
    int position,titleNumber;

    public int getTitleNumber() {
        return titleNumber;
    }

    public void setTitleNumber(int titleNumber) {
        this.titleNumber = titleNumber;
    }

    /**
     * repeat is true while the A-B loop is active; select is true once B has been marked.
     */
    boolean repeat, select;

    /**
     * Created in onCreate, so it is null before that runs.
     */
    Handler Rhandler;

    private final IBinder mBinder = new LocalBinder();

    @Override
    public void onCreate() {
        super.onCreate();

        intent = new Intent(BROADCAST_ACTION);

        Rhandler = new Handler();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A null intent comes from the system restarting this sticky service, and nothing is done
        // then.
        if (intent == null) { return START_STICKY; }

        String action = intent.getAction();

        if (!TextUtils.isEmpty(action)) {
            if(action.equals(ACTION_PAUSE)){

                // Rebuilds the player for the current entry, so PAUSE restarts it from the
                // beginning.
                getPosition(position);
            }else if(action.equals(ACTION_NEXT)){

                // Plays the next entry, wrapping from the last to 0.
                NextSura(position < sTitle.size()-1 ? position+1 : 0);
            }else if(action.equals(ACTION_PREVIOUS)){

                // Plays the entry before, wrapping from 0 to the last.
                NextSura(position > 0 ? position-1 : sTitle.size()-1);
            }else if(action.equals(ACTION_STOP)){
                OnRelease();
            }
        }

        // START_STICKY asks the system to recreate the service if it is killed.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    private void setupHandler()
    {
        handler.removeCallbacks(sendUpdatesToUI);
        handler.postDelayed(sendUpdatesToUI, 1000); // 1 second
    }

    /**
     * Each run posts itself again, so it repeats every second until removed. Every site that posts
     * it removes it first, which keeps only one chain running.
     */
    private Runnable sendUpdatesToUI = new Runnable() {
        public void run() {
            DisplayLoggingInfo();
            handler.postDelayed(this, 1000); // 1 seconds

        }
    };

    boolean selectAbyat;

    private void DisplayLoggingInfo() {
        Log.d(TAG, "entered DisplayLoggingInfo");

        // Reads sTitle at position, so both must stay valid for as long as the tick runs; the two
        // titles are joined by a newline.
        intent.putExtra("suraName", sTitle.get(position).Title +"\n"+sTitle.get(position).Title2 );

        intent.putExtra("playPause",playpause);

        sendBroadcast(intent);

    }

    ArrayList<itemClass> sTitle;

    /**
     * Replaces the playlist just like setAl, but leaves position unchanged, so it must still fit
     * the new list.
     */
    public void SelectAbyat(boolean text, ArrayList<itemClass> abyat){
        this.selectAbyat = text;
        sTitle = abyat;

    }

    @Override
    public void onDestroy() {

            // Stops the tick so no broadcast is sent after destruction, and ends the loop and playback.
            handler.removeCallbacks(sendUpdatesToUI);
            Rhandler.removeCallbacks(repeatRunnable);
            OnRelease();
        super.onDestroy();
    }


}
