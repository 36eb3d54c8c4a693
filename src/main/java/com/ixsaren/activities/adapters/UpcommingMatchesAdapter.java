/*
 * Binds a list of upcoming Match objects to row views, showing host and guest according to whether
 * the team plays at home, plus a competition-and-date line, a level line and a start time. Each
 * row keeps its child views in a ViewHolder stored as the view's tag, so a recycled row skips the
 * findViewById lookups. The row's button opens a calendar event editor filled in with the match
 * start, a one-hour end and a title. The button is disabled when the opponent is named "Exempt".
 */
package com.ixsaren.activities.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixsaren.R;
import com.ixsaren.persistency.Match;
import com.ixsaren.utils.FooteoFontsUtility;
import com.ixsaren.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;

public class UpcommingMatchesAdapter extends ArrayAdapter {

    /**
     * Layout inflated for new rows. It must contain every id that getView looks up, or the holder
     * fields stay null.
     */
    private final int resourceId;
    /**
     * Same list handed to the superclass. getView and getCount read it directly, not through the
     * ArrayAdapter accessors.
     */
    private final ArrayList<Match> items;
    private Context context;

    public UpcommingMatchesAdapter(Context context,int textViewResourceId,
                                   ArrayList<Match> objects) {
        super(context, textViewResourceId, objects);
        this.resourceId = textViewResourceId;
        this.items = objects;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        LayoutInflater inflater = (LayoutInflater) this.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A non-null convertView is a recycled row, and its tag already holds the ViewHolder set
        // when it was first inflated.
        View view = convertView;

        holder = new ViewHolder();

        if( view == null ) {

            view = inflater.inflate(this.resourceId, parent, false);
            holder.time = (TextView) view.findViewById(R.id.time);
            holder.calendarBtn = (Button) view.findViewById(R.id.addToCalendar);
            holder.hostName = (TextView) view.findViewById(R.id.host);
            holder.guestName = (TextView) view.findViewById(R.id.guest);
            holder.description= (TextView) view.findViewById(R.id.matchDescription);
            holder.levelRL = (RelativeLayout) view.findViewById(R.id.levelLayout);
            holder.levelDescription = (TextView) view.findViewById(R.id.levelDescription);

            // The else branch relies on this tag when the row is reused, so every inflated row
            // must get one.
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        final Match match = this.items.get(position);

        // For an away match the opponent goes in the host slot, so the team's own name lands in
        // one of the two slots either way.
        if(match.isAtHome()) {
            holder.hostName.setText(match.getTeamName());
            holder.guestName.setText(match.getOpponentName());
        } else {
            holder.hostName.setText(match.getOpponentName());
            holder.guestName.setText(match.getTeamName());
        }
        // The competition name and the match date, formatted with the day-month pattern, are
        // joined by a comma into one description line.
        String competition = match.getCompetition() + ", "
                + Utils.formatDateStandard(match.getDate(), "dd MMMM  ");
        holder.description.setText(competition);
        holder.description.setTypeface(FooteoFontsUtility.FONT_REGULAR);
        holder.time.setTypeface(FooteoFontsUtility.FONT_REGULAR_ITALIC);
        holder.guestName.setTypeface(FooteoFontsUtility.FONT_SEMIBOLD);
        holder.hostName.setTypeface(FooteoFontsUtility.FONT_SEMIBOLD);
        holder.levelRL.setVisibility(View.VISIBLE);
        String level = match.getTeamName() + " - " + match.getLevelName() + "  ";
        holder.levelDescription.setText(level);
        holder.levelDescription.setTypeface(FooteoFontsUtility.FONT_REGULAR);
        String stringTime = Utils.formatDateStandard(match.getDate(), "HH:mm");
        holder.time.setText(stringTime);

        // Both branches set the enabled state because a recycled row may still carry the state
        // left by a previous match.
        if(match.getOpponentName().equals("Exempt")) {
            holder.calendarBtn.setEnabled(false);
        } else {
            holder.calendarBtn.setEnabled(true);
        }
        // The listener is set again on every bind so that the button of a recycled row captures
        // the current match, not the one it showed before.
        holder.calendarBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar cal = Calendar.getInstance();
                cal.setTime(match.getDate());
                // An edit intent with the calendar event item type is handed to whichever app
                // handles that type. The extras supply the start, the end, the title and a
                // not-all-day flag.
                Intent intent = new Intent(Intent.ACTION_EDIT);
                intent.setType("vnd.android.cursor.item/event");
                intent.putExtra("beginTime", cal.getTimeInMillis());
                intent.putExtra("allDay", false);
                // The end is the start plus 60 * 60 * 1000 = 3,600,000 ms, giving a one-hour
                // event.
                intent.putExtra("endTime", cal.getTimeInMillis() + 60 * 60 * 1000);
                intent.putExtra("title", match.getTeamName() + " - " + match.getOpponentName());
                context.startActivity(intent);
            }
        });

        return view;
    }

    /**
     * Holds the child views of one row, looked up once when the row is inflated.
     */
    private class ViewHolder {
        public TextView description;
        public TextView time;
        public Button calendarBtn;
        public TextView hostName;
        public TextView guestName;
        public RelativeLayout levelRL;
        public TextView levelDescription;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows instead of throwing.
        if( items != null ){
            return items.size();
        }
        return 0;
    }
}
