/*
 * Fills one row per picture item with a title, a description, a creation time in the theme colour,
 * and an image that Picasso fetches from the item's file path. A spinner tinted with the church
 * theme colour shows while the image loads, and the load callback hides it whether the load
 * succeeds or fails. Recycled rows are reused. setBaseProfile must be called before rows are
 * drawn, because the theme comes from that profile.
 */
package ng.echurch.mobile.android.custom.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import ng.echurch.mobile.android.R;
import ng.echurch.mobile.android.misc.ThemeUtil;
import ng.echurch.mobile.android.misc.TimeParser;
import ng.echurch.mobile.android_eng.engine.dt.BaseChurchProfile;
import ng.echurch.mobile.android_eng.engine.dt.ChurchMedia;

public class ChurchMediaPictureAdapter extends ArrayAdapter<ChurchMedia> {

    private Context ctx;
    private int res;
    private ArrayList<ChurchMedia> data;
    private BaseChurchProfile bcp;

    public ChurchMediaPictureAdapter(Context ctx, int res, ArrayList<ChurchMedia> data) {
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

        final ViewHolder vh = new ViewHolder();
        Picasso picasso = Picasso.with(ctx);

        View row = convertView;
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(res, parent, false);
        }
        ChurchMedia media = getItem(position);

        vh.icon = (ImageView) row.findViewById(R.id.icon);
        vh.title = (TextView) row.findViewById(R.id.title);
        vh.desc = (TextView) row.findViewById(R.id.desc);
        vh.timeCreated = (TextView) row.findViewById(R.id.timeCreated);
        vh.loadingImage = (ProgressBar) row.findViewById(R.id.loadingImage);

        // Resolved once and reused for the spinner tint; the time text resolves the same colour
        // again.
        final int color = ctx.getResources().getColor(ThemeUtil.getColorRes(bcp.getTheme_id()));
        vh.loadingImage.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        vh.title.setText(media.getUpload_title().trim());
        vh.desc.setText(media.getUpload_desc().trim());
        vh.timeCreated.setText(TimeParser.formatTime(media.getCreate_at()));
        vh.timeCreated.setTextColor(ctx.getResources().getColor(ThemeUtil.getColorRes(bcp.getTheme_id())));
        // Made visible on every bind, since a recycled row may still have the spinner hidden from
        // its last image.
        vh.loadingImage.setVisibility(View.VISIBLE);
        // The image is resized to 512 by 200 pixels before display, whatever its source size.
        picasso.load(media.getFile_path()).resize(512, 200).into(vh.icon, new Callback() {
            @Override
            public void onSuccess() {
                // The callback closes over the final holder, so it hides this row's spinner; the
                // check skips a redundant visibility change.
                if (vh.loadingImage.getVisibility() != View.GONE) {
                    vh.loadingImage.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError() {
                if (vh.loadingImage.getVisibility() != View.GONE) {
                    vh.loadingImage.setVisibility(View.GONE);
                }
            }
        });

        return row;
    }

    private class ViewHolder {
        ImageView icon;
        TextView title;
        TextView desc;
        TextView timeCreated;
        ProgressBar loadingImage;
    }

    @Override
    public ChurchMedia getItem(int position) {
        return data.get(position);
    }
}
