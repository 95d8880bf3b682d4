/*
 * Binds each newsletter to a freshly inflated row: an icon tinted with the church theme colour,
 * the title, a view count taken from the upload description, a comment count, a price when the
 * amount is non-zero, and a formatted creation time. The church profile given through
 * setBaseProfile supplies the theme colour and must be set before the list draws rows, since
 * getView reads its theme id with no null check.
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
import ng.echurch.mobile.android_eng.engine.dt.ChurchNewsletter;

public class ChurchNewsletterAdapter extends ArrayAdapter<ChurchNewsletter> {
    private Context ctx;
    private int res;
    /**
     * This is the same list handed to the superclass, and getItem reads from it by position.
     */
    private ArrayList<ChurchNewsletter> data;
    private BaseChurchProfile bcp;

    public ChurchNewsletterAdapter(Context context, int resource,
                                   ArrayList<ChurchNewsletter> objects) {
        super(context, resource, objects);
        ctx = context;
        res = resource;
        data = objects;
    }

    public void setBaseProfile(BaseChurchProfile bcp) {
        this.bcp = bcp;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder = new ViewHolder();
        // Every call inflates a new row, so any field this method leaves untouched shows the
        // layout's own default.
        row = ((LayoutInflater) ctx
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                res, parent, false);
        ChurchNewsletter object = getItem(position);
        holder.icon = (ImageView) row.findViewById(R.id.icon);
        holder.title = (TextView) row.findViewById(R.id.title);
        holder.desc = (TextView) row.findViewById(R.id.desc);
        holder.timeCreated = (TextView) row.findViewById(R.id.timeCreated);
        holder.pricing = (TextView) row.findViewById(R.id.pricing);
        holder.commentsCounter = (TextView) row.findViewById(R.id.comments_count);

        // INVISIBLE rather than GONE, so the empty price slot still takes its space in the row.
        if (object.getAmount() == 0) { //in case this upload is a FREEBIE
            holder.pricing.setVisibility(View.INVISIBLE);
        } else {
            // The currency string is appended to the format pattern itself, so an amount of 1500
            // prints as "1500.00" followed directly by the currency text, with no space.
            String amountFormat = "%.2f";
            amountFormat += object.getCurrency();
            String amountWithCurrency = String.format(amountFormat, Double.valueOf(object.getAmount()));
            holder.pricing.setText(amountWithCurrency);
        }

        if (object.hasComments) {
            holder.commentsCounter.setText(NotificationsAdapter.commentCount(object.getComments().length()));
        }

        String viewCounts = " view";
        // The upload description carries the view count as an integer string and must parse, or
        // getView throws. "1" shows "1 view", "3" shows "3 views", and "0" leaves the layout's
        // text.
        if (Integer.parseInt(object.getUpload_desc()) != 0) {
            viewCounts = Integer.parseInt(object.getUpload_desc()) > 1 ? viewCounts+"s" : viewCounts;
            holder.desc.setText(object.getUpload_desc().trim() + viewCounts);
        }

        holder.icon.setImageResource(R.drawable.newsletter);
        holder.icon.getDrawable().setColorFilter(ctx.getResources().getColor(ThemeUtil.getColorRes(bcp.getTheme_id())), PorterDuff.Mode.MULTIPLY);
        holder.title.setText(object.getUpload_title().trim());
        holder.timeCreated.setText(TimeParser.formatTime(object.getCreated_at()));
        holder.timeCreated.setTextColor(ctx.getResources().getColor(ThemeUtil.getColorRes(bcp.getTheme_id())));
        return row;
    }

    @Override
    public ChurchNewsletter getItem(int position) {
        return data.get(position);
    }

    private class ViewHolder {
        ImageView icon;
        TextView title;
        TextView timeCreated;
        TextView desc;
        TextView pricing;
        TextView commentsCounter;
    }
}
