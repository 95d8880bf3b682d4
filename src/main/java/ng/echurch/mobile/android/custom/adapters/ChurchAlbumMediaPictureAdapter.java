/*
 * Builds one row per album with its title, formatted creation time, a cover image or fallback
 * icon, and, for paid albums, a view count and price, all laid over a bar tinted with the church
 * theme colour. setBaseProfile must be called before rows are drawn, because getView reads the
 * theme from that profile. How see-through the bar is depends on the outcome: 90 of 255 when a
 * free album's cover loads, and 160 of 255 when there is no cover, the load fails, or the album is
 * paid.
 */
package ng.echurch.mobile.android.custom.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import ng.echurch.mobile.android.R;
import ng.echurch.mobile.android.misc.ThemeUtil;
import ng.echurch.mobile.android.misc.TimeParser;
import ng.echurch.mobile.android_eng.engine.dt.Album;
import ng.echurch.mobile.android_eng.engine.dt.BaseChurchProfile;

public class ChurchAlbumMediaPictureAdapter extends ArrayAdapter<Album> {

    private Context ctx;
    private int res;
    private ArrayList<Album> data;
    private BaseChurchProfile bcp;

    public ChurchAlbumMediaPictureAdapter(Context ctx, int res, ArrayList<Album> data) {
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

        View row = null;
        final ViewHolder vh = new ViewHolder();
        Picasso picasso = Picasso.with(ctx);

        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call, so convertView is never reused and no state carries
        // over between positions.
        row = inflater.inflate(res, parent, false);
        Album album = null;
        try {
           album = getItem(position);
        } catch (Exception ex) {
            return row;
        }

        vh.icon = (ImageView) row.findViewById(R.id.icon);
        vh.title = (TextView) row.findViewById(R.id.title);
        vh.desc = (TextView) row.findViewById(R.id.desc);
        vh.timeCreated = (TextView) row.findViewById(R.id.timeCreated);
        vh.loadingImage = (ProgressBar) row.findViewById(R.id.loadingImage);
        vh.layout = (LinearLayout) row.findViewById(R.id.layout);
        vh.pricing = (TextView) row.findViewById(R.id.pricing);
        vh.commentsCount = (TextView) row.findViewById(R.id.comments_count);

        final int color = ctx.getResources().getColor(ThemeUtil.getColorRes(bcp.getTheme_id()));
        // MULTIPLY blends the theme colour into the spinner so that it matches the bar.
        vh.loadingImage.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        vh.title.setText(album.getAlbum_title().trim());
        vh.timeCreated.setText(TimeParser.formatTime(album.getCreated_at()));

        vh.title.setTextColor(Color.WHITE);
        vh.desc.setTextColor(Color.WHITE);
        vh.timeCreated.setTextColor(Color.WHITE);

        vh.layout.setBackgroundColor(color);
        // Starting alpha while the cover loads; the branches below may raise it to 160.
        vh.layout.getBackground().setAlpha(90);

        // Only free albums that have a cover path load an image. fit and centerCrop scale it to
        // fill the icon view, and the media drawable shows until it arrives.
        if (!TextUtils.isEmpty(album.getInitImage()) && album.getAmount() == 0) {
            picasso.load(album.getInitImage()).fit().centerCrop().placeholder(R.drawable.media).into(vh.icon, new Callback() {
                @Override
                public void onSuccess() {
                    if (vh.loadingImage.getVisibility() != View.GONE) {
                        vh.loadingImage.setVisibility(View.GONE);
                    }

                    vh.layout.getBackground().setAlpha(90);
                }

                @Override
                public void onError() {
                    if (vh.loadingImage.getVisibility() != View.GONE) {
                        vh.loadingImage.setVisibility(View.GONE);
                    }

                    vh.layout.getBackground().setAlpha(160);	// User in 0.60 opacity
                }
            });
        } else {
            vh.loadingImage.setVisibility(View.GONE);
            vh.icon.setImageResource(R.drawable.media);

            vh.layout.getBackground().setAlpha(160);	// User in 0.60 opacity
        }
        if (album.getAmount() != 0) {
            // album_desc holds the view count for paid albums
            String view = " view";
            // A count of 0 leaves desc as laid out; "1" gives "1 view" and "3" gives "3 views".
            if (Integer.parseInt(album.getAlbum_desc()) != 0) {
                if (Integer.parseInt(album.getAlbum_desc()) > 1) {
                    view = view + "s";
                }
                vh.desc.setText(album.getAlbum_desc().trim() + view);
            }

            // The currency text is appended to the format pattern, so an amount of 250 prints
            // "250.00" followed by the currency.
            String amount = String.format("%.2f" + album.getCurrency(), Double.valueOf(album.getAmount()));
            vh.pricing.setText(amount);
            vh.loadingImage.setVisibility(View.GONE);

            vh.layout.getBackground().setAlpha(160);	// User in 0.60 opacity
        }
        // comment count
        if (album.hasComments) {
            // The label text comes from NotificationsAdapter.commentCount, given the length of the
            // album's comments; without comments the layout's own text stays.
            vh.commentsCount.setText(NotificationsAdapter.commentCount(album.getComments().length()));
        }
        return row;
    }

    private class ViewHolder {
        ImageView icon;
        TextView title;
        TextView desc;
        TextView timeCreated;
        ProgressBar loadingImage;
        LinearLayout layout;
        TextView pricing;
        TextView commentsCount;
    }

    @Override
    public Album getItem(int position) {
        return data.get(position);
    }
}
