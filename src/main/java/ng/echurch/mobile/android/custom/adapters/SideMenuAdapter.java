/*
 * Supplies the rows of a navigation drawer list from a list of SideMenuItem entries. Each row
 * shows the item's name. Row 0 shows the church logo, loaded with Picasso. The other rows show the
 * item's icon resource, tinted with the theme color. The logo path and the theme id both come from
 * the profile that getProfile rebuilds from the AppCache entry "BASE_PROFILE" each time a row is
 * drawn.
 */
package ng.echurch.mobile.android.custom.adapters;

import android.content.Context;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import ng.echurch.mobile.android.R;
import ng.echurch.mobile.android.misc.ThemeUtil;
import ng.echurch.mobile.android_eng.engine.dt.BaseChurchProfile;
import ng.echurch.mobile.android_eng.engine.dt.SideMenuItem;
import ng.echurch.mobile.android_eng.handypack.AppCache;

import org.json.JSONObject;

public class SideMenuAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<SideMenuItem> navDrawerItems;

    public SideMenuAdapter(Context context, ArrayList<SideMenuItem> navDrawerItems) {
        this.context = context;
        this.navDrawerItems = navDrawerItems;
    }

    @Override
    public int getCount() {
        return navDrawerItems.size();
    }

    @Override
    public SideMenuItem getItem(int position) {
        return navDrawerItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the positions themselves, so an id only matches an item while the list keeps
        // its order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already holds the inflated views; only a null convertView needs new
        // inflation, with parent passed for layout params but not attached.
        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater)
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.item_drawer, parent,false);
        }

        ImageView imgIcon = (ImageView) convertView.findViewById(R.id.icon);
        TextView txtTitle = (TextView) convertView.findViewById(R.id.title);
        BaseChurchProfile base = getProfile();

        SideMenuItem menu = getItem(position);

        // Row 0 is the header slot: it ignores the item's image and shows the logo, and nothing is
        // loaded into it when no profile is cached.
        if (position != 0) {
            imgIcon.setImageResource(menu.getImage());
            if (imgIcon.getDrawable() != null) {
                try {
                    int colorToUse = ThemeUtil.getColorRes(base.getTheme_id());
                    // MULTIPLY blends the theme color into the icon's pixels. When no profile is
                    // cached, base is null, the call above throws NullPointerException, and the
                    // catch leaves the icon untinted.
                    imgIcon.getDrawable().setColorFilter(context.getResources().getColor(colorToUse), PorterDuff.Mode.MULTIPLY);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        } else {
            if (base != null) {
                Picasso.with(context).load(base.getLogoPath()).into(imgIcon);
            }
        }

        txtTitle.setText(menu.getName());

        return convertView;
    }

    BaseChurchProfile getProfile() {
        BaseChurchProfile base;
        AppCache appCache = new AppCache(context);
        try {
            // The cached bytes become a string; an empty string returns null without parsing, and
            // any exception, such as malformed JSON, is logged and also returns null.
            String baseInfo = new String(appCache.getData("BASE_PROFILE"));
            if (!TextUtils.isEmpty(baseInfo)) {
                base = new BaseChurchProfile(new JSONObject(baseInfo));
            } else
                base = null;
            return base;
        } catch (Exception e) {
            Log.e("Base", e.getMessage());
            return null;
        }
    }
}
