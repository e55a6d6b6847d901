/*
 * Lists titles read line by line from the asset ht.txt and, when one is tapped, opens Tohfa_Abyat
 * for it. A title's list position indexes a fixed table of first and last verse numbers. That pair
 * selects the raw audio resources named m plus each verse number, and the position selects the
 * verse text asset. Both lists are filled in onCreate before the list view gets its adapter and
 * click listener.
 */
package com.cyrafen.tohfatatfall;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;

public class Matn_headTitles extends AppCompatActivity {

    ArrayList<itemClass> headTitles,ranges;
    ArrayList<Integer> audio;
    TextView txtTitle;
    Intent intent;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_matn_head_titles);

        fillFT();
        txtTitle = findViewById(R.id.txtActivityTitle);
        fillHeadTitles();
        customAdapter adapter = new customAdapter(this,headTitles);
        ListView lv = findViewById(R.id.lv);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // getRawFiles appends to this field, so it is replaced on each tap to hold only
                // the tapped range.
                audio = new ArrayList<>();
                intent=new Intent(Matn_headTitles.this,Tohfa_Abyat.class);
                intent.putExtra("title1",headTitles.get(position).Title);
                getRawFiles(ranges.get(position).getBf(),ranges.get(position).getBt());
                // The first title reads 1.txt, the second 2.txt, and so on.
                intent.putExtra("tagweed",String.valueOf(position+1)+".txt");
                intent.putExtra("bf",ranges.get(position).getBf());
                intent.putExtra("bt",ranges.get(position).getBt());
                intent.putIntegerArrayListExtra("audio",audio);
                startActivity(intent);
            }
        });
    }

    /**
     * Entry n holds the first and last verse of title n, so its order has to follow the line order
     * of ht.txt; the ten ranges cover verses 1 to 61 without gaps.
     */
    public void fillFT(){
        ranges = new ArrayList<itemClass>();
        ranges.add(new itemClass(1,5));
        ranges.add(new itemClass(6,16));
        ranges.add(new itemClass(17,17));
        ranges.add(new itemClass(18,23));
        ranges.add(new itemClass(24,29));
        ranges.add(new itemClass(30,34));
        ranges.add(new itemClass(35,41));
        ranges.add(new itemClass(42,47));
        ranges.add(new itemClass(48,57));
        ranges.add(new itemClass(58,61));
    }
    public void fillHeadTitles(){
        headTitles = new ArrayList<itemClass>();
        try{
            InputStream is = getAssets().open("ht.txt");
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(is));
            boolean t=true;
            String input="";
            // Stops at end of stream; an IOException leaves the lines read so far.
            while(t){
                input = bufferedReader.readLine();
                if(input== null) t=false;
                else headTitles.add(new itemClass(input));
            }
            bufferedReader.close();
        }catch (IOException ex){

        }
    }
    public void sendDataToSh1(int position){

    }

    /**
     * Finds resource ids by scanning the generated raw class's fields for the name m plus bf. The
     * outer loop runs bt times while bf counts up, and the bf<bt+1 check stops additions past bt:
     * for bf 6 and bt 16 it adds m6 through m16 in order, and a number with no matching field adds
     * nothing.
     */
    public void getRawFiles(int bf,int bt){
        Field[] all_fields = R.raw.class.getFields();
        int val;
        for(int i=1;i<bt+1;i++){
            for(Field f:all_fields){
                try {
                    if(f.getName().contentEquals("m"+bf)){
                        if(bf<bt+1){
                            val = f.getInt(null);
                            audio.add(val);
                        }
                    }
                }catch (IllegalArgumentException | IllegalAccessException e){ }
            }
            bf++;
        }
    }

    @Override
    public void onBackPressed() {
        // Back sends the whole task to the background instead of closing this list.
        moveTaskToBack(true);
    }

}
