/*
 * Fills one row per audio or video item with a type icon tinted in the church theme colour, a
 * title and a creation time, plus, when present, a price, a comment count and a view count. The
 * item's upload_desc field is read as a whole-number view count, not as prose. A new row is
 * inflated on every call, so nothing from an earlier position survives. setBaseProfile must be
 * called before rows are drawn, because the tint comes from that profile.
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
import ng.echurch.mobile.android_eng.engine.dt.ChurchMedia;

public class ChurchMediaAdapter extends ArrayAdapter<ChurchMedia> {

    private Context ctx;
    private int res;
    private ArrayList<ChurchMedia> data;
    private BaseChurchProfile bcp;

    public ChurchMediaAdapter(Context ctx, int res, ArrayList<ChurchMedia> data) {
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
        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View row = inflater.inflate(res, parent, false);

        ChurchMedia media = getItem(position);
        holder.icon = (ImageView) row.findViewById(R.id.icon);
        holder.title = (TextView) row.findViewById(R.id.title);
        holder.desc = (TextView) row.findViewById(R.id.desc);
        holder.timeCreated = (TextView) row.findViewById(R.id.timeCreated);
        holder.pricing = (TextView) row.findViewById(R.id.pricing);
        holder.commentsCount = (TextView) row.findViewById(R.id.comments_count);

        // Only AUDIO and VIDEO set an icon; any other type keeps the layout's default image, which
        // is still tinted below.
        if (media.getMediaType() == ChurchMedia.MediaType.AUDIO) {
            holder.icon.setImageResource(R.drawable.audio);
        } else if (media.getMediaType() == ChurchMedia.MediaType.VIDEO) {
            holder.icon.setImageResource(R.drawable.video);
        }
        if (media.getAmount() != 0) {
            // The currency text becomes part of the format string. An amount of 250 shows "250.00"
            // followed by the currency; "%.2f" takes the amount as a double.
            String amount = String.format("%.2f" + media.getCurrency(), Double.valueOf(media.getAmount()));
            holder.pricing.setText(amount);
        }
        // NotificationsAdapter.commentCount builds the counter text from the length of the
        // comments; without comments the layout's own text stays.
        if (media.hasComments) {
            holder.commentsCount.setText(NotificationsAdapter.commentCount(media.getComments().length()));
        }
        String view = " view";
        // A count of 0 leaves desc as laid out; "1" shows "1 view" and "12" shows "12 views". A
        // non-numeric value makes parseInt throw NumberFormatException.
        if (Integer.parseInt(media.getUpload_desc()) != 0) {
            if (Integer.parseInt(media.getUpload_desc()) > 1) {
                view = view + "s";
            }
            holder.desc.setText(media.getUpload_desc().trim() + view);
        }
        // Tinting happens after the icon is chosen, so the filter lands on the final drawable.
        holder.icon.getDrawable().setColorFilter(ctx.getResources().getColor(ThemeUtil.getColorRes(bcp.getTheme_id())), PorterDuff.Mode.MULTIPLY);
        holder.title.setText(media.getUpload_title().trim());
        holder.timeCreated.setText(TimeParser.formatTime(media.getCreate_at()));
        holder.timeCreated.setTextColor(ctx.getResources().getColor(ThemeUtil.getColorRes(bcp.getTheme_id())));

        return row;
    }

    private class ViewHolder {
        ImageView icon;
        TextView title;
        TextView desc;
        TextView timeCreated;
        TextView pricing;
        TextView commentsCount;
    }

    @Override
    public ChurchMedia getItem(int position) {
        return data.get(position);
    }
}
