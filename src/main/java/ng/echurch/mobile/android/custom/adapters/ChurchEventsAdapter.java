/*
 * Fills one row per church event with an event icon tinted in the church theme colour, plus the
 * name and labelled theme, date and venue lines. setBaseProfile must be called before rows are
 * drawn, because getView reads the theme id from that profile. Recycled rows are reused, and every
 * field is rewritten on each bind.
 */
package ng.echurch.mobile.android.custom.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import ng.echurch.mobile.android.R;
import ng.echurch.mobile.android.misc.ThemeUtil;
import ng.echurch.mobile.android_eng.engine.dt.BaseChurchProfile;
import ng.echurch.mobile.android_eng.engine.dt.ChurchEvent;
import ng.echurch.mobile.android_eng.misc.PhoneUtil;

public class ChurchEventsAdapter extends ArrayAdapter<ChurchEvent> {

    private Context ctx;
    private int res;
    private ArrayList<ChurchEvent> data;
    private BaseChurchProfile bcp;

    public ChurchEventsAdapter(Context ctx, int res, ArrayList<ChurchEvent> data) {
        super(ctx, res, data);
        this.ctx = ctx;
        this.res = res;
        this.data = data;
    }

    public void setBaseProfile(BaseChurchProfile bcp) {
        this.bcp = bcp;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder = new ViewHolder();
        View row = convertView;
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(res, parent, false);
        }

        ChurchEvent event = getItem(position);
        // Views are found afresh each time; the holder is not stored on the row.
        holder.icon = (ImageView) row.findViewById(R.id.icon);
        holder.title = (TextView) row.findViewById(R.id.title);
        holder.desc = (TextView) row.findViewById(R.id.desc);
        holder.time = (TextView) row.findViewById(R.id.time);
        holder.venue = (TextView) row.findViewById(R.id.venue);

        holder.icon.setImageResource(R.drawable.event);
        holder.icon.getDrawable().setColorFilter(ctx.getResources().getColor(ThemeUtil.getColorRes(bcp.getTheme_id())), PorterDuff.Mode.MULTIPLY);
        holder.title.setText(event.getEventName().trim());
        // The event description is shown under a "Theme : " label. All three detail lines trim
        // their value before the label is added, so " Hall A " becomes "Venue : Hall A".
        holder.desc.setText("Theme : "+event.getEventDesc().trim());
        // PhoneUtil.getDateString turns the trimmed start time into display text before the "Date
        // : " label is added.
        holder.time.setText("Date : " + PhoneUtil.getDateString(event.getEventStartTime().trim()));
        holder.venue.setText("Venue : " + event.getEventLocation().trim());

        return row;
    }

    private class ViewHolder {
        ImageView icon;
        TextView title;
        TextView desc;
        TextView time;
        TextView venue;
    }

    @Override
    public ChurchEvent getItem(int position) {
        return data.get(position);
    }
}
