/*
 * Lists saved clubs in deleteclub rows, each with a delete button, and carries out the removal of
 * a club. A confirmed delete first drops the row from the in-memory list and updates the count
 * label. A RegisterToPush task then sends a push registration for that club, with an empty teams
 * string, in the background while a progress dialog is shown. When the task finishes, deleteClub
 * removes the club from the local database and moves on to one of three screens. It opens club
 * choice when no club remains, opens the live feed with a new selected club when the deleted club
 * was the selected one, and otherwise starts a fresh live feed.
 */
package com.ixsaren.activities.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixsaren.R;
import com.ixsaren.activities.ChooseClubActivity;
import com.ixsaren.activities.LiveFeedActivity;
import com.ixsaren.dbbridge.ClubsDataSource;
import com.ixsaren.persistency.Club;
import com.ixsaren.utils.DataCache;
import com.ixsaren.utils.FooteoFontsUtility;
import com.ixsaren.utils.ServerRequestsHandler;

import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class EditClubListAdapter extends BaseAdapter {

    private ArrayList<Club> items;
    private Activity activity;
    private Context ctx;
    private String android_id;
    /**
     * This label is rewritten with the remaining club count after each removal.
     */
    private TextView updateField;

    public EditClubListAdapter(ArrayList<Club> items, Activity activity, Context ctx, TextView updateField, String id) {
        this.items = items;
        this.android_id = id;
        this.activity = activity;
        this.ctx = ctx;

        this.updateField = updateField;
        FooteoFontsUtility.initialiseFonts(this.activity);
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.deleteclub, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.clubName = (TextView) convertView.findViewById(R.id.clubName);
            viewHolder.clubLogo = (ImageView) convertView.findViewById(R.id.clubLogo);
            viewHolder.deleteButton = (Button) convertView.findViewById(R.id.deleteBtn);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final Club club = items.get(position);

        viewHolder.clubName.setText(club.getName());
        // The logo has the same three cases as the club list adapter: a stored bitmap, two parsed
        // colours, or cleared.
        Bitmap myBitmap = BitmapFactory.decodeFile(club.getSdCardPath());
        viewHolder.rl = (RelativeLayout) convertView.findViewById(R.id.createLogo);
        if (myBitmap != null) {
            viewHolder.clubLogo.setImageBitmap(myBitmap);
            viewHolder.rl.setVisibility(View.GONE);
            viewHolder.clubLogo.setVisibility(View.VISIBLE);
        } else if (club.getColor1() != null && club.getColor2() != null){
            viewHolder.clubLogo.setVisibility(View.GONE);
            viewHolder.rl.setVisibility(View.VISIBLE);
            viewHolder.color1 = (LinearLayout) convertView.findViewById(R.id.color1);
            viewHolder.color2 = (LinearLayout) convertView.findViewById(R.id.color2);
            viewHolder.color1.setBackgroundColor(Color.parseColor(club.getColor1()));
            viewHolder.color2.setBackgroundColor(Color.parseColor(club.getColor2()));
        } else {
            viewHolder.clubLogo.setImageDrawable(null);
            viewHolder.rl.setVisibility(View.GONE);
        }
        viewHolder.clubName.setTypeface(FooteoFontsUtility.FONT_REGULAR);
        viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ShowAlert(ctx, club.getId(), position, club);
            }
        });
        return convertView;
    }

    /**
     * Restarts LiveFeedActivity from the adapter's context; NEW_TASK is required when ctx is not
     * an Activity. The static menuOpen flag is set before startActivity.
     */
    public void startRefreshLiveFeed() {
        Intent intent = new Intent(ctx, LiveFeedActivity.class);
        // FLAG_ACTIVITY_CLEAR_TASK exists only from API 11 (Honeycomb), so older devices get
        // NEW_TASK alone, and the existing task is not cleared on them.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB)
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        else
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        LiveFeedActivity.menuOpen = true;
        ctx.startActivity(intent);
    }

    /**
     * The dialog cannot be cancelled, so only its two buttons close it; the ctx parameter shadows
     * the field of the same name.
     */
    private void ShowAlert(Context ctx, final int idclub, final int position, final Club club) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setMessage(ctx.getResources().getString(R.string.sureToDelete))
                .setCancelable(false)
                .setPositiveButton(ctx.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The row is removed at once on the UI thread, while the database delete
                        // waits until the background request has ended.
                        refreshList(position);
                        new RegisterToPush(idclub, DataCache.deviceId, "").execute();
                    }
                })
                .setNegativeButton(ctx.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        builder.show();
    }

    /**
     * Removes by index; the index is valid because notifyDataSetChanged rebinds every row with
     * fresh positions. For example, removing one of 3 clubs sets the label to "2 clubs".
     */
    private void refreshList(int position) {
        items.remove(position);
        String label = items.size() + " clubs";
        updateField.setText(label);
        notifyDataSetChanged();
    }

    /**
     * Opens the data source, deletes the club and then rereads all clubs to choose where to go
     * next. When the deleted club was the selected one, the first remaining club is marked
     * selected in the database and in DataCache, and its API URL is cached. startActivity only
     * queues the launch, so close runs before the new screen appears.
     */
    private void deleteClub(int clubId) {
        ClubsDataSource dataSource = new ClubsDataSource(ctx);
        dataSource.open();
        dataSource.deleteClub(clubId);
        ArrayList<Club> clubs = dataSource.getAllClubs();
        if (clubs.size() == 0) {
            Intent intent = new Intent(ctx, ChooseClubActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            ctx.startActivity(intent);
        } else {
            // DataCache.selectedClub must be non-null here, or this line throws.
            if (clubId == DataCache.selectedClub.getId()) {
                dataSource.updateIsSelected(1, clubs.get(0).getId());
                DataCache.selectedClub = clubs.get(0);
                DataCache.clubApiUrl = clubs.get(0).getUrlApi();
                Intent intent = new Intent(ctx, LiveFeedActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                ctx.startActivity(intent);
            } else {
                startRefreshLiveFeed();
            }
        }
        dataSource.close();
    }

    /**
     * The progress dialog is created together with the task, which is constructed inside the
     * dialog's click handler on the UI thread.
     */
    class RegisterToPush extends AsyncTask<Void, Void, Void> {

        private ProgressDialog dialog = new ProgressDialog(EditClubListAdapter.this.ctx);
        public int clubId;
        public String deviceId, teamsId;

        public RegisterToPush(int clubId, String deviceId, String teamsId) {
            this.clubId = clubId;
            this.deviceId = deviceId;
            this.teamsId = teamsId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.setMessage(ctx.getResources().getString(R.string.loading));
            dialog.show();
        }

        @Override
        protected Void doInBackground(Void... x) {

            try {
                // Parser exceptions are printed and swallowed, so onPostExecute still runs and the
                // club is deleted locally either way.
                ServerRequestsHandler.getInstance().registerForPush(teamsId, clubId, deviceId);
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
            } catch (SAXException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void x) {
            // isShowing guards dismiss so it is called only on a dialog that is on screen.
            if (dialog.isShowing())
                dialog.dismiss();

            deleteClub(clubId);
        }
    }

    /**
     * The {@link ViewHolder} pattern increases the list view performance.
     */
    private class ViewHolder {
        public TextView clubName;
        public Button deleteButton;

        public ImageView clubLogo;
        public RelativeLayout rl;
        public LinearLayout color1;
        public LinearLayout color2;
    }
}
