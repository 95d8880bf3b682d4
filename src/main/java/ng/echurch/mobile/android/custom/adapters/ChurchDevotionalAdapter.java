/*
 * Fills one row per devotional with a devotion icon, title, description and formatted creation
 * time, tinting the icon and the time text with the church theme colour. setBaseProfile must be
 * called before any row is drawn, since every getView call reads the theme from that profile.
 * Recycled rows are reused, and every field is rewritten on each bind, so no text from an earlier
 * position remains.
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
import ng.echurch.mobile.android.misc.TimeParser;
import ng.echurch.mobile.android_eng.engine.dt.BaseChurchProfile;
import ng.echurch.mobile.android_eng.engine.dt.ChurchDevotional;

public class ChurchDevotionalAdapter extends ArrayAdapter<ChurchDevotional> {

    private Context ctx;
    private int res;
    private ArrayList<ChurchDevotional> data;
    private BaseChurchProfile bcp;

    public ChurchDevotionalAdapter(Context ctx, int res, ArrayList<ChurchDevotional> data) {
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

        ChurchDevotional devo = getItem(position);
        holder.icon = (ImageView) row.findViewById(R.id.icon);
        holder.title = (TextView) row.findViewById(R.id.title);
        holder.desc = (TextView) row.findViewById(R.id.desc);
        holder.timeCreated = (TextView) row.findViewById(R.id.timeCreated);

        // The icon is set before it is tinted, so the MULTIPLY filter applies to the devotion
        // drawable.
        holder.icon.setImageResource(R.drawable.devotion);
        holder.icon.getDrawable().setColorFilter(ctx.getResources().getColor(ThemeUtil.getColorRes(bcp.getTheme_id())), PorterDuff.Mode.MULTIPLY);
        holder.title.setText(devo.getUpload_title().trim());
        holder.desc.setText(devo.getUpload_desc().trim());
        holder.timeCreated.setText(TimeParser.formatTime(devo.getCreated_at()));
        // The same theme colour is resolved twice, once for the icon and once here for the time
        // text.
        holder.timeCreated.setTextColor(ctx.getResources().getColor(ThemeUtil.getColorRes(bcp.getTheme_id())));

        return row;
    }

    private class ViewHolder {
        ImageView icon;
        TextView title;
        TextView desc;
        TextView timeCreated;
    }

    /**
     * Reads the list passed to the constructor, which is the same list the inherited count uses.
     */
    @Override
    public ChurchDevotional getItem(int position) {
        return data.get(position);
    }
}
