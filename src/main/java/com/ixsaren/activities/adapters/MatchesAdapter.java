/*
 * Binds each Match in a list to a score row. Each row shows both team names and scores ordered by
 * whether the team played at home, an optional penalty score, a competition-and-date line and a
 * team-and-level line, and score boxes coloured by result. getView reuses recycled rows through a
 * ViewHolder kept in the view tag. Each bind resets every visibility, text colour and background
 * it may change, so nothing carries over between recycled rows.
 */
package com.ixsaren.activities.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixsaren.R;
import com.ixsaren.persistency.Match;
import com.ixsaren.utils.FooteoFontsUtility;
import com.ixsaren.utils.Utils;

import java.util.ArrayList;

public class MatchesAdapter extends ArrayAdapter {


	private final int resourceId;
	private final ArrayList<Match> items;
	private Context context;

	public MatchesAdapter(Context context, int textViewResourceId,
			ArrayList<Match> items) {
		super(context, textViewResourceId, items);
		this.resourceId = textViewResourceId;
		this.items = items;
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewHolder holder = new ViewHolder();

		if (convertView == null) {

			convertView = inflater.inflate(this.resourceId, parent, false);

			holder.score1 = (TextView) convertView.findViewById(R.id.score1);
			holder.score2 = (TextView) convertView.findViewById(R.id.score2);
			holder.hostName = (TextView) convertView.findViewById(R.id.host);
			holder.guestName = (TextView) convertView.findViewById(R.id.guest);
			holder.description = (TextView) convertView.findViewById(R.id.matchDescription);
			holder.levelRL=(RelativeLayout)convertView.findViewById(R.id.levelLayout);
			holder.levelDescription=(TextView)convertView.findViewById(R.id.levelDescription);
			holder.penaltyScore=(TextView)convertView.findViewById(R.id.penaltyScore);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();

		}

		String textScore1;
		String textScore2;
		// Away matches swap both the names and the scores, so the team always sits beside
		// getHostScore. For an away match with host score 2 and guest score 1, the left box shows
		// the opponent with 1 and the right box shows the team with 2.
		Match o = items.get(position);
		textScore1 = "" + o.getHostScore();
		textScore2 = "" + o.getGuestScore();
		if (o.isAtHome()) {
			holder.hostName.setText(o.getTeamName());
			holder.guestName.setText(o.getOpponentName());
			holder.score1.setText(textScore1);
			holder.score2.setText(textScore2);
		} else {
			holder.hostName.setText(o.getOpponentName());
			holder.guestName.setText(o.getTeamName());
			holder.score1.setText(textScore2);
			holder.score2.setText(textScore1);
		}
		
		/*If has a penalty score, show it */
		if(o.isHasPenaly()){

			holder.penaltyScore.setVisibility(View.VISIBLE);

			// The penalty text follows the same side order as the names: host-guest at home,
			// guest-host away.
			String textPenalty="";
			if (o.isAtHome()) {

				textPenalty+=o.getHostPenaltyScore()+"-"+o.getGuestPenaltyScore();

			} else {

				textPenalty+=o.getGuestPenaltyScore()+"-"+o.getHostPenaltyScore();
			}

			// The colour compares host and guest penalties whether the match is home or away. The
			// three branches cover every pair of ints, so a recycled row always gets a fresh
			// colour.
			if(o.getHostPenaltyScore()>o.getGuestPenaltyScore()){

				holder.penaltyScore.setTextColor(android.graphics.Color.GREEN);
			}else if(o.getHostPenaltyScore()<o.getGuestPenaltyScore()){

				holder.penaltyScore.setTextColor(android.graphics.Color.RED);
			}else if(o.getHostPenaltyScore()==o.getGuestPenaltyScore()){

				holder.penaltyScore.setTextColor(android.graphics.Color.GRAY);
			}

			holder.penaltyScore.setText(textPenalty);
		}else{

			// The penalty view is hidden rather than left alone, because a recycled row may still
			// show an earlier match's penalties.
			holder.penaltyScore.setVisibility(View.GONE);

		}
		
		String descriptionText = o.getCompetition() + ", " + Utils.formatDateStandard(o.getDate(), "dd MMMM");
		holder.description.setText(descriptionText);

		holder.description.setTypeface(FooteoFontsUtility.FONT_REGULAR);
		holder.score1.setTypeface(FooteoFontsUtility.FONT_REGULAR_ITALIC);
		holder.score2.setTypeface(FooteoFontsUtility.FONT_REGULAR_ITALIC);
		holder.guestName.setTypeface(FooteoFontsUtility.FONT_SEMIBOLD);
		holder.hostName.setTypeface(FooteoFontsUtility.FONT_SEMIBOLD);

		
		// The level layout is always shown. Its text is the team name, a dash and the level name
		// plus two trailing spaces, so team Seniors at level A reads "Seniors - A  ".
		holder.levelRL.setVisibility(View.VISIBLE);
		descriptionText = o.getTeamName() + " - ";
		
		descriptionText+=o.getLevelName()+"  ";

		holder.levelDescription.setText(descriptionText);


		holder.levelDescription.setTypeface(FooteoFontsUtility.FONT_REGULAR);
		
		// This runs last because it may replace score text set above with a dash.
		setMatchColor(holder.score1, holder.score2, o);

		return convertView;
	}

	public int getCount() {

		return items != null ? items.size() : 0;

	}

	private class ViewHolder {
		public TextView score1;
		public TextView score2;
		public TextView hostName;
		public TextView guestName;
		public TextView description;
		public RelativeLayout levelRL;
		public TextView levelDescription;
		public TextView penaltyScore;
	}


	/**
	 * Treats getHostScore as the team's score and -1 as no score yet, which shows as a dash in
	 * whichever box holds it (score1 at home, score2 away). Both boxes get one colour: gray for
	 * equal scores, green when the team's is higher, red when lower. So team -1 against opponent 0
	 * turns red, and both at -1 turns gray.
	 */
	public void setMatchColor(TextView score1, TextView score2, Match match) {
		int scoreTeam = match.getHostScore();
		int scoreOpponent = match.getGuestScore();

		if (match.getHostScore() == -1) {
			(match.isAtHome() ? score1 : score2).setText("-");
		}
		if (match.getGuestScore() == -1) {
			(match.isAtHome() ? score2 : score1).setText("-");
		}


		if (scoreTeam == scoreOpponent) {
			score1.setBackgroundResource(R.drawable.scoreleftgray);
			score2.setBackgroundResource(R.drawable.scorerightgray);
		} else if (scoreTeam > scoreOpponent) {
			score1.setBackgroundResource(R.drawable.scoreleftgreen);
			score2.setBackgroundResource(R.drawable.scorerightgreen);
		} else if (scoreTeam < scoreOpponent) {
			score1.setBackgroundResource(R.drawable.scoreleftred);
			score2.setBackgroundResource(R.drawable.scorerightred);

		}
	}
}
