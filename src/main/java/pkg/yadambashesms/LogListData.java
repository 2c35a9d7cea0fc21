/*
 * Adapts a list of Log objects into rows for a ListView. Each row inflates R.layout.cell, shows
 * the log text coloured by type (1 red, 2 green, any other type the layout default) and a date
 * line. The date line is built by parsing the stored date string with "yyyy-MM-dd HH:mm:ss",
 * passing the year, month and day to JDate, and joining its getIranianDate result with the
 * HH:mm:ss time. Each row is inflated fresh, and convertView is not reused.
 */
package pkg.yadambashesms;

import BL.Services;

import Other.JDate;
import Other.Log;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class LogListData extends BaseAdapter{

    Context context;
    Services _serv;
    List<Log> _lstLogs;

    /**
     * The inflater is static and is reassigned by each constructor call, so every instance uses
     * the one from the most recent context.
     */
    private static LayoutInflater inflater=null;
    public LogListData(Context conxt,  List<Log> lstLogs) {

        context=conxt;
        _serv=new Services(context);

        this._lstLogs=lstLogs;

        inflater = ( LayoutInflater )context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {

        // The count is the list size, so the list passed in must not be null.
        return _lstLogs.size();
    }

    @Override
    public Object getItem(int position) {

        // This returns the position itself, not the Log at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    public class Holder
    {
        TextView logdate;
        TextView logText;

    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

                // A new Holder is made per call and is not stored as the view's tag; it only
                // groups the two views for this call.
                Holder holder=new Holder();


        // The typeface is created from assets on every getView call.
        Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/BKoodakBold.ttf");

        View rowView;
        rowView = inflater.inflate(R.layout.cell, null);
        holder.logdate=(TextView) rowView.findViewById(R.id.logdate);
        holder.logdate.setTypeface(tf);

        holder.logText =(TextView) rowView.findViewById(R.id.logtext);
        holder.logText.setTypeface(tf);

        // The type is compared as a string, so 1 becomes "1" and matches the error branch.
        String logType=Integer.toString(_lstLogs.get(position).getLogType());
        holder.logText.setText(_lstLogs.get(position).getLogText());
        if (logType.equals("1")) {
            //Log Error:
            holder.logText.setTextColor(Color.rgb(195,2,37));
        }
        else if(logType.equals("2")) {
            //Log Info:
            holder.logText.setTextColor(Color.rgb(3, 157, 40));
        }

        String ldate=_lstLogs.get(position).getLogDate();
//------------------------------------------------
        SimpleDateFormat formatterFullMilliseconds = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); // Actually, its just seconds, not milli.
        java.util.Date dateFromDateString = null;
        try {
            // The stored text must match "yyyy-MM-dd HH:mm:ss", for example "… 14:05:09", for
            // parsing to yield a Date.
            dateFromDateString = formatterFullMilliseconds.parse( ldate );
        } catch (ParseException e) {
            _serv.InsertException("LogListData : dateFromDateString = formatterFullMilliseconds.parse( ldate ); ",e);
        }
        SimpleDateFormat formatterMysql = new SimpleDateFormat("HH:mm:ss");
        String timeFromDateString =formatterMysql.format(dateFromDateString);

        Calendar c =Calendar.getInstance();
        c.setTime(dateFromDateString);
        Integer y= c.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so March comes back as 2 and 3 is passed on.
        Integer m= c.get(Calendar.MONTH)+1;
        Integer d= c.get(Calendar.DAY_OF_MONTH);

        // The Gregorian year, month and day go to JDate, and its getIranianDate string becomes the
        // date part of the row.
        JDate jd=new JDate(y,m,d);
        String persianDate=jd.getIranianDate();

//----------------------------------------------
        holder.logdate.setText(persianDate+" - "+timeFromDateString.toString());
        return rowView;
    }

}
