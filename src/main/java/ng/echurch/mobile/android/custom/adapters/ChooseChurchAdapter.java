/*
 * Shows a searchable list of churches, each row with the church name and a logo that Picasso loads
 * while a progress bar spins. The list passed in is the adapter's own backing list. A copy of it
 * made at construction is the master set that filter rebuilds that list from, so getView, getItem
 * and the inherited count all follow the latest filter result.
 */
package ng.echurch.mobile.android.custom.adapters;

import android.content.Context;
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
import java.util.Locale;

import ng.echurch.mobile.android.R;
import ng.echurch.mobile.android_eng.engine.dt.BaseChurch;

public class ChooseChurchAdapter extends ArrayAdapter<BaseChurch> {

    Context ctx;
    ArrayList<BaseChurch> data;
    int res;
    /**
     * Snapshot of every church present at construction; filter searches this copy, never the
     * shrinking visible list.
     */
    ArrayList<BaseChurch> filterdata;

    public ChooseChurchAdapter(Context ctx, int res, ArrayList<BaseChurch> data) {
        super(ctx, res, data);
        this.ctx = ctx;
        this.res = res;
        this.data = data;
        filterdata = new ArrayList<BaseChurch>();
        filterdata.addAll(this.data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Views are looked up afresh on every call; the holder only gives the load callback final
        // access to the progress bar.
        final ViewHolder holder = new ViewHolder();
        View row = convertView;
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(res, parent, false);
        }
        BaseChurch church = getItem(position);

        Picasso picasso = Picasso.with(ctx);
        holder.church_name = (TextView) row.findViewById(R.id.church_name);
        holder.church_logo = (ImageView) row.findViewById(R.id.church_logo);
        holder.pBar = (ProgressBar) row.findViewById(R.id.loadingImage);

        holder.church_name.setText(church.getName());
        // Shown again on every bind, because a recycled row may arrive with the bar already hidden
        // by an earlier load.
        holder.pBar.setVisibility(View.VISIBLE);
        picasso.load(church.getLogoPath()).into(holder.church_logo, new Callback() {
            @Override
            public void onSuccess() {
                if (holder.pBar.getVisibility() != View.GONE) {
                    holder.pBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError() {
                if (holder.pBar.getVisibility() != View.GONE) {
                    holder.pBar.setVisibility(View.GONE);
                }
            }
        });
        return row;
    }

    private class ViewHolder {
        TextView church_name;
        ImageView church_logo;
        ProgressBar pBar;
    }

    /**
     * Lower-cases the query and refills the visible list with every saved church whose lower-cased
     * name contains it. For example, "GRA" keeps "Grace Chapel" and drops "Hope Assembly", and an
     * empty query restores every church. The query must not be null.
     */
    public void filter(String filt) {
        filt = filt.toLowerCase(Locale.getDefault());

        data.clear();
        if (filt.length() == 0) {
            data.addAll(filterdata);
        }else {
            for (BaseChurch dt : filterdata) {
                if (dt.getName().toLowerCase(Locale.getDefault()).contains(filt)) {
                    data.add(dt);
                }
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public BaseChurch getItem(int position) {
        return data.get(position);
    }
}
