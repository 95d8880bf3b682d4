/*
 * Fills one row per church message. Each row has a message icon and a creation time tinted with
 * the church theme colour, the message rendered from HTML as the title, a fixed "Tap to Expand"
 * prompt and, when there are comments, a comment count. A new row is inflated on every call.
 * setBaseProfile must be called before rows are drawn, because the theme comes from that profile.
 */
package ng.echurch.mobile.android.custom.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.text.Html;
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
import ng.echurch.mobile.android_eng.engine.dt.ChurchMessage;

public class ChurchMessageAdapter extends ArrayAdapter<ChurchMessage> {

    private Context ctx;
    private int res;
    private ArrayList<ChurchMessage> data;
    private BaseChurchProfile bcp;

    public ChurchMessageAdapter(Context ctx, int res, ArrayList<ChurchMessage> data) {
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

        ChurchMessage message = getItem(position);
        holder.icon = (ImageView) row.findViewById(R.id.icon);
        holder.title = (TextView) row.findViewById(R.id.title);
        holder.desc = (TextView) row.findViewById(R.id.desc);
        holder.timeCreated = (TextView) row.findViewById(R.id.timeCreated);
        holder.commentCounter = (TextView) row.findViewById(R.id.comments_count);

        holder.icon.setImageResource(R.drawable.message);
        holder.icon.getDrawable().setColorFilter(ctx.getResources().getColor(ThemeUtil.getColorRes(bcp.getTheme_id())), PorterDuff.Mode.MULTIPLY);
        // Html.fromHtml turns markup in the trimmed message into styled text, so tags such as <b>
        // show as formatting rather than literally.
        holder.title.setText(Html.fromHtml(message.getMessage().trim()));
        holder.desc.setText("Tap to Expand");
        holder.timeCreated.setText(TimeParser.formatTime(message.getCreatedDate()));
        holder.timeCreated.setTextColor(ctx.getResources().getColor(ThemeUtil.getColorRes(bcp.getTheme_id())));
        // Without comments the counter keeps the layout's own text; otherwise
        // NotificationsAdapter.commentCount builds it from the length of the comments.
        if (message.hasComments) {
            holder.commentCounter.setText(NotificationsAdapter.commentCount(message.getComments().length()));
        }
        return row;
    }

    private class ViewHolder {
        ImageView icon;
        TextView title;
        TextView desc;
        TextView timeCreated;
        TextView commentCounter;
    }

    /**
     * Indexes the list passed to the constructor, which is also the list the inherited count
     * reads.
     */
    @Override
    public ChurchMessage getItem(int position) {
        return data.get(position);
    }
}
