/*
 * Binds notifications to freshly inflated rows. selectImage picks an icon by notification type,
 * and the icon is tinted with the church theme. The content string is parsed as a view count, and
 * viewCount and commentCount turn the counts into singular or plural text. The amount both shows a
 * price and decides whether the remaining types show their views. commentCount is public and
 * static, so the newsletter adapter shares the same wording.
 */
package ng.echurch.mobile.android.custom.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.Log;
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
import ng.echurch.mobile.android_eng.data.Notification;
import ng.echurch.mobile.android_eng.engine.dt.BaseChurchProfile;

public class NotificationsAdapter extends ArrayAdapter<Notification> {
    private Context ctx;
    private int res;
    private ArrayList<Notification> data;
    private BaseChurchProfile bcp;

    public NotificationsAdapter(Context context, int resource,
                                ArrayList<Notification> objects) {
        super(context, resource, objects);
        ctx = context;
        res = resource;
        data = objects;
    }

    public void setBaseProfile(BaseChurchProfile bcp) { //for theming.
        this.bcp = bcp;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ViewHolder holder = new ViewHolder();
        row = ((LayoutInflater) ctx
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                res, parent, false);
        Notification object = getItem(position);
        holder.icon = (ImageView) row.findViewById(R.id.icon);
        holder.title = (TextView) row.findViewById(R.id.title);
        holder.desc = (TextView) row.findViewById(R.id.desc);
        holder.timeCreated = (TextView) row.findViewById(R.id.timeCreated);
        holder.pricing = (TextView) row.findViewById(R.id.pricing);
        holder.commentsCounter = (TextView) row.findViewById(R.id.comments_count);

        holder.icon.setImageResource(selectImage(object.getNotificationType()));
        try {
            // The tint can throw, for instance when no profile is set or when the type has no icon
            // and the drawable is null. The failure is logged with the type instead of stopping at
            // this step.
            holder.icon.getDrawable().setColorFilter(ctx.getResources().getColor(ThemeUtil.getColorRes(bcp.getTheme_id())), PorterDuff.Mode.MULTIPLY);
        } catch (Exception e) {
            Log.e("Notificationtype", ""+object.getNotificationType());
            e.printStackTrace();
        }
        holder.title.setText(object.getTitle().trim());

        // A zero amount leaves the layout's own pricing text, since each row is new. An amount of
        // 250 shows "250.00" followed directly by the currency text.
        if (object.getAmount() != 0) {
            String amountFormat = "%.2f";
            amountFormat += object.getCurrency();
            String amountWithCurrency = String.format(amountFormat, Double.valueOf(object.getAmount()));
            holder.pricing.setText(amountWithCurrency);
        }

        if (object.hasComments) {
            holder.commentsCounter.setText(commentCount(object.getComments().length()));
        }

        // The content must be an integer string after trimming, such as " 12 ", or parseInt throws
        // and the row cannot be built.
        holder.desc.setText(viewCount(object.getNotificationType(), Integer.parseInt(object.getContent().trim()), object.getAmount()));
        holder.timeCreated.setText(TimeParser.formatTime(object.getCreatedTime()));
        holder.timeCreated.setTextColor(ctx.getResources().getColor(ThemeUtil.getColorRes(bcp.getTheme_id())));
        return row;
    }

    /***
     *
     * @param notificationType type of notification
     * @param viewN number of times seen
     * @param amount price; types other than audio, video, newsletter and devotion only show views when it is greater than 0
     * @return the view count text, or an empty string
     */
    private String viewCount(int notificationType, int viewN, int amount) {
        String viewS = " view";
        // Zero views give an empty string for every type; 1 gives "1 view" and 3 gives "3 views".
        if (viewN != 0) {
            viewS = viewN > 1 ? viewS + "s" : viewS;

            switch (notificationType) {
                case 1: // audio
                case 2: // video
                case 4: // newsletter
                case 5: // devotion
                    return viewN + viewS;
                // With amount 0, a picture (type 3) with 7 views falls through to the empty
                // string; with amount 200 it shows "7 views".
                default:
                    if (amount > 0) {
                        return viewN + viewS;
                    }
            }
        }
        return "";
    }

    /**
     * 0 gives an empty string, 1 gives "1 comment" and 4 gives "4 comments".
     */
    public static String commentCount(int comN) {
        String comS = " comment";
        if (comN != 0) {
            comS = comN > 1 ? comS + "s" : comS;
            return comN + comS;
        }
        return "";
    }

    @Override
    public Notification getItem(int position) {
        return data.get(position);
    }

    /**
     * Types 3 and 9 share the picture icon. Type 8 and any value outside 0–9 return 0, which names
     * no drawable.
     */
    private int selectImage(int type) {
        switch (type) {
            case 0:
                return R.drawable.ic_launcher;
            case 1:
                return R.drawable.audio;
            case 2:
                return R.drawable.video;
            case 3:
                return R.drawable.picture;
            case 4:
                return R.drawable.newsletter;
            case 5:
                return R.drawable.devotion;
            case 6:
                return R.drawable.event;
            case 7:
                return R.drawable.message;
            case 9:
                return R.drawable.picture;
        }
        return 0;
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
