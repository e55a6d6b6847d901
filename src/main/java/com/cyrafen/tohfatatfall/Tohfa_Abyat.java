/*
 * Plays the verses of one title. It pairs the verse text asset with the audio ids from the
 * launching intent and drives a bound broadcastService. The service is bound and started in
 * onStart, and its broadcasts set the name label until onStop. Each list tap or button first gives
 * the service its list, either all verses or a typed range, then an index into it. Flags here
 * track whether playback has begun, is paused, repeats, or waits on a new range.
 */
package com.cyrafen.tohfatatfall;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class Tohfa_Abyat extends AppCompatActivity {

    itemClass currentVerse;
    ListView lv;
    ArrayList<itemClass> verses , SelectAl;
    ArrayList<Integer> audio;
    private Intent intent;
    /**
     * Null until onServiceConnected runs, so every handler that calls it relies on the binding
     * having completed.
     */
    broadcastService playbackService;
    /**
     * play becomes true once playback starts and makes next and previous step instead of starting
     * at index 0; playing mirrors the play button icon; SelectAbyat stays true from accepting a
     * range until play is pressed.
     */
    boolean mBound,repeat,play,endR=false,startR,playing,shuffle,durEnd,select,SelectAbyat,pausePlay;
    int position;
    TextView txtSN;
    Button btnPlayPause,btnNx,btnPr,btnRS,btnSAbyat,btnllRepeatD;
    String verseFile;
    Intent Seeintent;
    LinearLayout  llRepeatD;
    EditText From,To;
    /**
     * from and to hold the typed range; firstVerse and lastVerse come from the bf and bt extras
     * and bound it.
     */
    int from,to,firstVerse,lastVerse;
    boolean vllRepeatD;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tohfa__abyat);
        audio = new ArrayList<>();
        Intent i = getIntent();
        String t=i.getStringExtra("title1");
        firstVerse=i.getIntExtra("bf",0);
        lastVerse=i.getIntExtra("bt",0);
        verseFile=i.getStringExtra("tagweed");
        Bundle extras = getIntent().getExtras();
        // One audio id per verse, starting at firstVerse; fillPlayList reads this list.
        audio = extras.getIntegerArrayList("audio");
        From=findViewById(R.id.edtFrom);
        To=findViewById(R.id.edtTo);
        btnSAbyat=findViewById(R.id.btnSAbyat);
        TextView l=findViewById(R.id.txmoq);
        l.setText(t);
        btnSAbyat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While audio is playing, playback is paused before the service gets a new list.
                if(playing){
                    btnPlayPause.setBackground(getResources().getDrawable(R.drawable.ic_play_circle_outline_black_24dp));
                    playing=false;
                    playbackService.pauseReplay();
                }
                String f=From.getText().toString();
                String m=To.getText().toString();
                if(f.trim().equals("") || m.trim().equals("")) return;
                from=Integer.parseInt(f);
                to=Integer.parseInt(m);
                // Both ends have to lie from firstVerse to lastVerse; any other range is ignored
                // with no message.
                if(from>0 && to>0 && from>=firstVerse && from<=lastVerse && to<=lastVerse && to>=firstVerse){
                    SelectAbyat=true;
                    SelectAl = new ArrayList<>();
                    lv.setAdapter(null);
                    // Verse n sits at index n minus firstVerse: with firstVerse 6, from 8 and to
                    // 10, k runs 2 to 4. If from exceeds to, the loop does not run and an empty
                    // list is shown.
                    for(int k=from-firstVerse;k<to-firstVerse+1;k++){
                        SelectAl.add(new itemClass(verses.get(k).Title,verses.get(k).Title2,verses.get(k).Audio));
                    }
                    customAdapter adapter = new customAdapter(Tohfa_Abyat.this,SelectAl);
                    lv.setAdapter(adapter);
                    // The chosen verses start on the next play tap, which calls getPos(0) and
                    // clears SelectAbyat.
                    playbackService.SelectAbyat(SelectAbyat,SelectAl);
                }
            }
        });
        txtSN=findViewById(R.id.txtSN);
        // Runs after verseFile and audio are read from the intent and before the adapter is built
        // from verses.
        fillPlayList();
        lv = findViewById(R.id.lv);
        customAdapter adapter = new customAdapter(this,verses);
        lv.setAdapter(adapter);
        onListViewClick();
        btnPlayPause = findViewById(R.id.btnPlayPause);
        intent = new Intent(this , broadcastService.class);
        btnNx = findViewById(R.id.btnNx);
        btnPr = findViewById(R.id.btnPr);
        btnRS = findViewById(R.id.btnRS);
        btnNx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before any playback, next starts at the first verse instead of stepping.
                if(!play){
                    getPos(0);
                }
                else{
                    // Gives the service the chosen range so the index below counts within it.
                    if(SelectAbyat){
                        playbackService.setAl(SelectAl);
                    }
                    // Step from the verse that is playing: a completion moves the service on.
                    position=playbackService.position;
                    // Steps forward and wraps: in a list of 5, index 4 goes to 0.
                    if(position<playbackService.getAl().size()-1){
                        position++;
                        playbackService.NextSura(position);
                        txtSN.setText(playbackService.getAl().get(position).Title);
                    }
                    else{
                        position=0;
                        playbackService.NextSura(position);
                    }
                }
                btnPlayPause.setBackground(getResources().getDrawable(R.drawable.ic_pause_circle_outline_black_24dp));
                pausePlay=false;
            }
        });
        btnPr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!play){
                    getPos(0);
                }
                else{
                    if(SelectAbyat){
                        playbackService.setAl(SelectAl);
                    }
                    position=playbackService.position;
                    // Steps back and wraps: index 0 goes to the last index.
                    if(position>0){
                        position--;
                        playbackService.NextSura(position);
                    }
                    else{
                        position=playbackService.getAl().size()-1;
                        playbackService.NextSura(position);
                    }
                }
                btnPlayPause.setBackground(getResources().getDrawable(R.drawable.ic_pause_circle_outline_black_24dp));
                pausePlay=false;
            }
        });
        btnRS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles repeat in the service and tints the button white while on, black while
                // off.
                if(!repeat){
                    playbackService.RepeatSura(true);
                    Drawable btnb=DrawableCompat.wrap(btnRS.getBackground());
                    DrawableCompat.setTint(btnb, Color.WHITE);
                    btnRS.setBackground(btnb);
                    repeat=true;
                }
                else if(repeat){
                    Drawable btnb=DrawableCompat.wrap(btnRS.getBackground());
                    DrawableCompat.setTint(btnb, Color.BLACK);
                    btnRS.setBackground(btnb);
                    playbackService.RepeatSura(false);
                    repeat=false;
                }
            }
        });
        btnPlayPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A newly chosen range starts from its first verse and clears the flag; with
                // nothing played yet, play starts at index 0; otherwise the service toggles pause
                // and the icon follows playing.
                if(SelectAbyat){
                    getPos(0);
                    btnPlayPause.setBackground(getResources().getDrawable(R.drawable.ic_pause_circle_outline_black_24dp));
                    playing=true;
                    SelectAbyat=false;
                }
                else if(!play){
                    getPos(0);
                    btnPlayPause.setBackground(getResources().getDrawable(R.drawable.ic_pause_circle_outline_black_24dp));
                    playing=true;
                }
                else{
                    playbackService.pauseReplay();
                    if(!playing){
                        btnPlayPause.setBackground(getResources().getDrawable(R.drawable.ic_pause_circle_outline_black_24dp));
                        playing=true;
                    }
                    else{
                        btnPlayPause.setBackground(getResources().getDrawable(R.drawable.ic_play_circle_outline_black_24dp));
                        playing=false;
                    }
                }
                play=true;
            }
        });
    }
    /**
     * Reads the asset two lines per verse and stores each pair with the audio id at the same
     * index. A pair is added only while an id remains, so with 11 ids at most 11 verses are kept;
     * the loop ends once the second line of a pair is null.
     */
    public void fillPlayList( ){
        try{
            InputStream is = getAssets().open(verseFile);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is));
            verses = new ArrayList<itemClass>();
            boolean t=true;
            String input="",input2="";
            int u=-1;
            while(t){
                u++;
                input = bufferedReader.readLine();
                input2 = bufferedReader.readLine();
                if(u<audio.size()) verses.add(new itemClass(input,input2,audio.get(u)));

                if(input2== null) t=false;
            }
            bufferedReader.close();
        }catch (IOException ex){

        }
    }
    public void onListViewClick(){
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row index is applied to whichever list getPos hands the service.
                getPos(position);
            }
        });
    }
    /**
     * Sets the service list before the index, so the index refers to the current list: the
     * chosen verses once a range is accepted.
     */
    public void getPos(int position){
        if(SelectAl!=null) playbackService.setAl(SelectAl);
        else playbackService.setAl(verses);
        this.position=position;
        // From here on, next, previous and play act on the running list instead of starting over.
        play=true;
        playbackService.getPosition(position);
        btnPlayPause.setBackground(getResources().getDrawable(R.drawable.ic_pause_circle_outline_black_24dp));
        playing=true;
    }
    @Override
    public void onStop()
    {
        super.onStop();
        // Undoes the registration made in onStart; the pair runs on every stop and start.
        unregisterReceiver(broadcastReceiver);
        // A service that is still bound is not destroyed by stopService, so the binding from
        // onStart keeps it running.
        stopService(intent);
    }
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Bound to broadcastService: cast the IBinder to get the service instance
            broadcastService.LocalBinder binder = (broadcastService.LocalBinder) service;
            playbackService = binder.getService();
            // Lets onBackPressed call the service only once it exists.
            mBound = true;
        }
        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            mBound = false;
        }
    };
    @Override
    protected void onStart()
    {
        super.onStart();
        bindService(intent, mConnection,
                Context.BIND_AUTO_CREATE);
        startService(intent);
        // Only broadcasts with this action reach updateUI, and only between onStart and onStop.
        registerReceiver(broadcastReceiver, new IntentFilter(broadcastService.BROADCAST_ACTION));
    }
    @Override
    protected void onDestroy()
    {
        // The binding made in onStart lasts while the screen is stopped, so playback goes on.
        unbindService(mConnection);
        super.onDestroy();
    }
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            updateUI(intent);
        }
    };
    private void updateUI(Intent intent)
    {
        // Each broadcast's suraName extra replaces the label; one without it clears the label.
        String suraName = intent.getStringExtra("suraName");
        txtSN.setText(suraName);
    }
    @Override
    public void onBackPressed() {
        // Opens the title list as a new activity instead of finishing this one.
        if(mBound) playbackService.OnRelease();
        startActivity(new Intent(this,Matn_headTitles.class));
    }

}
