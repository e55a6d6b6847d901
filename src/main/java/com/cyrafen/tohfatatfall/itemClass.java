/*
 * Holds one list entry, built as two titles with a raw audio resource id, a single title, or a
 * from-to range; fields a constructor leaves unset keep Java defaults, null or 0.
 */
package com.cyrafen.tohfatatfall;

public class itemClass {
    String Title, Title2;
    int Audio;
    int rangeFrom, rangeTo;


    public itemClass(String Title, String Title2, int Audio){

        this.Title = Title;
        this.Title2 = Title2;
        this.Audio = Audio;

    }

    public itemClass(String number){
        this.Title = number;
    }

    public itemClass(int bf, int bt){
        this.rangeFrom = bf;
        this.rangeTo = bt;
    }

    public String getTitle(){return Title;}
    public String getTitle2(){return Title2;}
    public int getAudio(){return Audio;}
    public int getBf(){return rangeFrom;}
    public int getBt(){return rangeTo;}


}
