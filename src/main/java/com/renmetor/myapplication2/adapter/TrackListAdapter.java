/*
 * Turns TrackRecord entries into list rows that show the trip duration, distance, average speed,
 * start and end times, and locations. getView reuses row views through a holder stored in the
 * view's tag. It gets the duration in minutes from the record's start and end time strings through
 * DateUtils, formats it as hours and minutes, and derives km/h from the distance string. It then
 * points the row container's click at the optional OnTrackClickListener. The click handler reads
 * the listener field when tapped and passes the record along with the duration and speed strings
 * built for that row.
 */
package com.renmetor.myapplication2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import app.util.DateUtils;

import com.renmetor.myapplication2.R;

import java.text.DecimalFormat;
import java.util.List;

import model.TrackRecord;

public class TrackListAdapter extends BaseAdapter {

    public LayoutInflater inflater;
    public List<TrackRecord> tracks;
    public Context         context;
    public OnTrackClickListener listener;
    /**
     * Holds the minutes left over after whole hours for the row being built; all rows share it,
     * and it is only read within the same getView call.
     */
    public long seconds;

    /**
     * Because the click handler reads this field at tap time, setting or replacing the listener
     * takes effect on rows already shown.
     */
    public void setListener(OnTrackClickListener listener) {
        this.listener = listener;
    }


    public TrackListAdapter(Context context, List<TrackRecord> tracks) {
        this.tracks = tracks;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }


    @Override
    public int getCount() {
        return tracks.size();
    }

    @Override
    public Object getItem(int i) {
        return tracks.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are just positions, so they shift when records are inserted or removed ahead of a
        // row.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        final TrackRecord            record = tracks.get(i);
        if (view == null) {
            view = inflater.inflate(R.layout.lise_item_tracklist, null);
            holder = new ViewHolder(view);
            view.setTag(holder);

        } else {
            holder = (TrackListAdapter.ViewHolder) view.getTag();
        }
       // time and speedString are final so the click handler below can capture them; each branch
       // assigns each of them exactly once.
       final String time;
       final String speedString;
        // duration in minutes, shown as hours:minutes
        long duration = DateUtils.minutesBetween(record.getStartTime(), record.getEndTime());
        final long totalMinutes = duration;
        // For 125 minutes, seconds becomes 5 and duration becomes 2; since 2 < 10 and 5 < 10, the
        // row shows "02:05".
        if (duration>=60){
            seconds = duration%60;
            duration = duration/60;
            if (duration<10){
                // This test is the same as seconds < 10 and adds the leading zero to the minutes.
                if (seconds<=10&&seconds !=10) {
                    time = "0" + duration + ":0" + seconds;
                    holder.mTime.setText("0" + duration + ":0" + seconds);
                }else {
                    time = "0" + duration + ":" + seconds;
                    holder.mTime.setText("0" + duration + ":" + seconds);
                }

            }else {
                if (seconds<=10&&seconds !=10) {
                    time = duration + ":" + seconds;
                    holder.mTime.setText(duration + ":0" + seconds);
                }else {
                    time = duration + ":" + seconds;
                    holder.mTime.setText(duration + ":" + seconds);
                }
            }

        }else {
            // Under an hour, the hours part is "00": 7 minutes shows "00:07" and 45 minutes shows
            // "00:45".
            if (duration<=10 && duration !=10){
               time = "00:0"+duration;
                holder.mTime.setText("00:0" + duration);
            }else {
                time = "00:"+duration;
                holder.mTime.setText("00:" + duration);
            }

        }
        // The distance string is shown exactly as stored, with the fixed "km" unit beside it.
        holder.mDistance.setText(record.getDistance());
        holder.mCompany.setText("km");
        // parseDouble throws NumberFormatException when the distance text is not a number and
        // NullPointerException when it is null.
        double distance = Double.parseDouble(record.getDistance());
        double speed;
        // Speed is kilometres divided by hours: 12.5 km over 50 minutes gives 12.5 / (50 / 60.0) =
        // 15.0. A zero or negative duration shows " -- " instead, so there is no division by zero.
        if (totalMinutes>0){
            // The value is copied into a double so minute/60 does not truncate; with long
            // arithmetic, 50/60 would be 0.
            double minute = totalMinutes;
            speed = distance / (minute/60);
            holder.mSpeed.setText(new DecimalFormat("0.0").format(speed)+"");
            speedString=new DecimalFormat("0.0").format(speed)+"km/h";
        }else {
            holder.mSpeed.setText(" -- ");
            speedString="--";
        }
        int s_h = DateUtils.toDateFields(record.getStartTime())[3];
        int s_m = DateUtils.toDateFields(record.getStartTime())[4];
        int e_h = DateUtils.toDateFields(record.getEndTime())[3];
        int e_m = DateUtils.toDateFields(record.getEndTime())[4];

        // Shows characters 10 to 15 of each time string, so both strings must be at least 16
        // characters long or substring throws.
        holder.date.setText(record.getStartTime().substring(10, 16));
        holder.end_date.setText(record.getEndTime().substring(10, 16));
        holder.start_location.setText(record.getStartLocation());
        holder.end_location.setText(record.getEndLocation());
        // A new listener is set on each bind, replacing the recycled row's old one, so a tap
        // always reports the record currently shown.
        holder.linear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener!=null) {
                    listener.onTrackClick(record,time,speedString);
                }
            }
        });
        return view;
    }

    /**
     * Holds the nine row views that ButterKnife binds in the constructor; getView reuses one
     * instance per inflated row.
     */
    public static class ViewHolder {

        @Bind(R.id.time)
        TextView mTime;
        @Bind(R.id.distance)
        TextView mDistance;
        @Bind(R.id.speed)
        TextView mSpeed;
        @Bind(R.id.company)
        TextView mCompany;
        @Bind(R.id.date)
        TextView date;
        @Bind(R.id.end_date)
        TextView end_date;
        @Bind(R.id.start_location)
        TextView start_location;
        @Bind(R.id.end_location)
        TextView end_location;
        @Bind(R.id.linear)
        LinearLayout linear;


        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
    /**
     * The click callback receives the record together with the duration text and the speed text,
     * which carries "km/h" or is "--".
     */
    public interface OnTrackClickListener{
        void onTrackClick(TrackRecord track, String time, String speed);
    }
}
