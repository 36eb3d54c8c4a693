/*
 * Binds search-result Club objects to club_list_item rows that show the name, "zipcode, city", a
 * distance in kilometres and a logo. The Universal Image Loader singleton loads logos from each
 * club's URL. It uses display options built in the constructor, which show no_logo while loading,
 * for empty URIs and on failure, and which cache in memory and on disc. Clubs without a URL fall
 * back to a two-colour block or to an empty logo. The item list sits in a static field, so each
 * new adapter replaces the list seen by every instance and by any code that reads the field.
 */
package com.ixsaren.activities.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixsaren.R;
import com.ixsaren.persistency.Club;
import com.ixsaren.utils.FooteoFontsUtility;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

public class ClubsResultAdapter extends BaseAdapter {

    /**
     * Static: constructing another adapter overwrites this list for all instances.
     */
    public static ArrayList<Club> items;
    DisplayImageOptions options;
    /**
     * The shared loader singleton; the constructor initialises it before any getView can call
     * displayImage.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    private Activity activity;
    private Context ctx;

    public ClubsResultAdapter(ArrayList<Club> items, Activity activity, Context ctx) {
        ClubsResultAdapter.items = items;
        this.activity = activity;
        this.ctx = ctx;

        FooteoFontsUtility.initialiseFonts(this.activity);


        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.no_logo)
                .showImageForEmptyUri(R.drawable.no_logo)
                .showImageOnFail(R.drawable.no_logo)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();

        // The loader takes only its first configuration, so on later adapters this call leaves the
        // existing configuration in place.
        imageLoader.init(ImageLoaderConfiguration.createDefault(ctx));
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Club getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.club_list_item, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.clubName = (TextView) convertView.findViewById(R.id.clubName);
            viewHolder.clubLogo = (ImageView) convertView.findViewById(R.id.clubLogo);
            viewHolder.clubCity = (TextView) convertView.findViewById(R.id.clubCity);
            viewHolder.clubDistance = (TextView) convertView.findViewById(R.id.distance);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Club club = items.get(position);

        // A null zipcode or city is concatenated as the text "null".
        String address = club.getZipcode() + ", " + club.getCity();
        viewHolder.clubName.setText(club.getName());
        viewHolder.clubCity.setText(address);
        // When there is no distance, the distance text is cleared.
        if (club.getDistance() != null) {
            // The division by 1000 turns metres into kilometres, and intValue truncates: 2750
            // becomes 2.75 and shows as "2 Km", and any value under 1000 shows as "0 Km".
            Float dist = club.getDistance() / 1000;
            String dis = dist.intValue() + " Km";
            viewHolder.clubDistance.setText(dis);
            viewHolder.clubDistance.setTypeface(FooteoFontsUtility.FONT_REGULAR);
        } else {
            // Without this, a recycled row would keep the previous club's distance text.
            viewHolder.clubDistance.setText("");
        }

        // Looked up on every bind, as in the club list adapter.
        viewHolder.rl = (RelativeLayout) convertView.findViewById(R.id.createLogo);
        viewHolder.clubName.setTypeface(FooteoFontsUtility.FONT_SEMIBOLD);
        viewHolder.clubCity.setTypeface(FooteoFontsUtility.FONT_LIGHT);

        // The load is asynchronous; the row shows no_logo until the image arrives, and it also
        // shows no_logo for an empty URL or a failed load.
        if (club.getLogoUrl() != null) {
            viewHolder.clubLogo.setVisibility(View.VISIBLE);
            viewHolder.rl.setVisibility(View.GONE);
            imageLoader.displayImage(club.getLogoUrl(), viewHolder.clubLogo, options, animateFirstListener);
        } else if (club.getColor1() != null && club.getColor2() != null) {
            viewHolder.rl.setVisibility(View.VISIBLE);
            viewHolder.clubLogo.setVisibility(View.GONE);
            viewHolder.color1 = (LinearLayout) convertView.findViewById(R.id.color1);
            viewHolder.color2 = (LinearLayout) convertView.findViewById(R.id.color2);
            viewHolder.color1.setBackgroundColor(Color.parseColor(club.getColor1()));
            viewHolder.color2.setBackgroundColor(Color.parseColor(club.getColor2()));
        } else {
            // Cancels any load still bound to this recycled ImageView, so a late image for the
            // previous club does not land in the row after it has been cleared.
            imageLoader.cancelDisplayTask(viewHolder.clubLogo);
            viewHolder.clubLogo.setImageDrawable(null);
            viewHolder.rl.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * The {@link ViewHolder} pattern increases the list view performance.
     */
    private class ViewHolder {
        public TextView clubName;
        public TextView clubCity;
        public TextView clubDistance;
        public ImageView clubLogo;
        public RelativeLayout rl;
        public LinearLayout color1;
        public LinearLayout color2;
    }
}
