/*
 * Holds one entry of the history list: an icon, an integer status and a date. setDate keeps the
 * raw yyyy-MM-dd HH:mm:ss string and stores its short, locale-dependent date form for
 * getFormattedDate.
 */
package kr.ac.lanririo.vision.emr.model;

import android.graphics.drawable.Drawable;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 하단 history 화면 각 항목
 */
public class HistoryItem {
    private Drawable icon;
    private String formattedDate;
    private int status;
    private String rawDate;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * setter
     * @param icon
     */
    public void setIcon(Drawable icon) {this.icon = icon;}

    public void setDate(String rawDate) {
        this.rawDate = rawDate;

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date parsedDate;
        try {
            parsedDate = sdf.parse(this.rawDate);
            formattedDate = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault()).format(parsedDate);
        } catch (ParseException e) {
            // On a parse failure formattedDate keeps its previous value, which is null if setDate
            // never succeeded.
            e.printStackTrace();
        }
    }

    /**
     * getter
     */
    public String getFormattedDate() { return this.formattedDate; }

    /**
     * getter
     * @return icon
     */
    public Drawable getIcon() {
        return this.icon;
    }
}
