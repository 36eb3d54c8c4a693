/*
 * Binds a list of Club objects to rows inflated from clubs_simple_list_item and shows each club's
 * name, a logo and a check mark on the selected club. getView reuses recycled rows through a
 * ViewHolder kept as the row's tag. It then picks one of three logo cases: a bitmap decoded from
 * the club's stored file path, a two-colour block built from the club's two colour strings, or no
 * logo. The selected club is fixed at construction as an id and compared with each club's id on
 * every bind.
 */
package com.ixsaren.activities.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

import java.util.ArrayList;

/**
 * An adapter for a list view of {@link Club} objects.
 * <p/>
 * This class uses the ViewHolder pattern which increases the efficiency of the
 * list view by not directly calling {@code findViewById(int)} on every element
 * whenever it is displayed. It keeps a reference to each view found by your ID
 * and uses them for the remainder of the view's life.
 */
@SuppressLint("ResourceAsColor")
public class ClubsListAdapter extends BaseAdapter {
    private Activity activity;
    private Context ctx;
    private ArrayList<Club> items;
    /**
     * Club id, not a list position, of the row that shows the check image; getView compares it
     * with Club.getId().
     */
    private int selectedClub;

    public ClubsListAdapter(ArrayList<Club> items, Activity activity, Context ctx, int selClub) {
        this.items = items;
        this.activity = activity;
        this.ctx = ctx;
        this.selectedClub = selClub;
        FooteoFontsUtility.initialiseFonts(this.activity);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows instead of throwing.
        return items != null ? items.size() : 0;
    }

    @Override
    public Club getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids are not stable when items are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Child views are looked up only when the list has no recycled row to offer; otherwise the
        // holder saved as the tag is reused.
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.clubs_simple_list_item, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.clubName = (TextView) convertView.findViewById(R.id.clubName);
            viewHolder.clubLogo = (ImageView) convertView.findViewById(R.id.clubLogo);
            viewHolder.layout = (LinearLayout) convertView.findViewById(R.id.listLayout);
            viewHolder.checkedImage = (ImageView) convertView.findViewById(R.id.checkedImage);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final Club club = items.get(position);

        viewHolder.clubName.setText(club.getName());

        // The createLogo container is looked up on every bind, not only when the holder is first
        // built.
        viewHolder.rl = (RelativeLayout) convertView.findViewById(R.id.createLogo);
        // Decoding runs synchronously on the calling thread; decodeFile returns null when the path
        // cannot be decoded, which sends control to the colour or empty cases.
        Bitmap myBitmap = BitmapFactory.decodeFile(club.getSdCardPath());
        if (myBitmap != null) {
            viewHolder.clubLogo.setImageBitmap(myBitmap);
            viewHolder.rl.setVisibility(View.GONE);
            viewHolder.clubLogo.setVisibility(View.VISIBLE);
        } else if (club.getColor1() != null && club.getColor2() != null){
            viewHolder.rl.setVisibility(View.VISIBLE);
            viewHolder.clubLogo.setVisibility(View.GONE);
            viewHolder.color1 = (LinearLayout) convertView.findViewById(R.id.color1);
            viewHolder.color2 = (LinearLayout) convertView.findViewById(R.id.color2);
            viewHolder.color1.setBackgroundColor(Color.parseColor(club.getColor1()));
            viewHolder.color2.setBackgroundColor(Color.parseColor(club.getColor2()));
        } else {
            // Clearing the drawable stops a recycled row from keeping another club's bitmap.
            viewHolder.clubLogo.setImageDrawable(null);
            viewHolder.rl.setVisibility(View.GONE);
        }

        // Both branches set visibility, because a recycled row may still show the check mark from
        // the club it held before.
        if (club.getId() == selectedClub) {
            viewHolder.checkedImage.setVisibility(View.VISIBLE);
        } else {
            viewHolder.checkedImage.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * The {@link ViewHolder} pattern increases the list view performance.
     */
    private class ViewHolder {
        public LinearLayout layout;
        public TextView clubName;
        public ImageView clubLogo, checkedImage;
        public LinearLayout color1, color2;
        public RelativeLayout rl;
    }
}
