/*
 * Shows one match's details. onCreate first puts up a loader layout and, given a "url_match"
 * extra, runs GetMatchDetails off the main thread. Its onPostExecute then either builds the page
 * through linkUI or shows the no-internet alert. linkUI fills the scores, penalties, date and
 * rating, then wires three tab buttons that switch among the events, composition and rating
 * panels, starting on rating. The parsed match sits in a static field shared with RateMatch, which
 * posts the user's vote; when the server answers, updateUiForRate writes the new average and count
 * back to the views and to the match.
 */
package com.ixsaren.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ad4screen.sdk.A4S;
import com.ixsaren.R;
import com.ixsaren.activities.adapters.EventsListAdapter;
import com.ixsaren.activities.adapters.PlayerListAdapter;
import com.ixsaren.persistency.Match;
import com.ixsaren.persistency.RateResult;
import com.ixsaren.utils.ServerRequestsHandler;
import com.ixsaren.utils.Utils;
import com.google.analytics.tracking.android.EasyTracker;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class ResultsDetailsActivity extends BaseActivity {
    LinearLayout eventsLayout;
    LinearLayout compositionLayout;
    LinearLayout rateLayout;
    Button compositionBtn;
    Button highlighetes;
    Button rateBtn;
    RelativeLayout ratingLayout;
    String matchUrl;
    /**
     * Set by GetMatchDetails and read by linkUI, each panel method and RateMatch; each fetch
     * clears it to null before loading.
     */
    public static Match match;
    public Boolean isFirstTime = true;

    RatingBar rateBarTotals;
    RatingBar userVotes;
    TextView scoreTV;
    TextView numberOfVotes;
    RatingBar scoreBar;
    RelativeLayout alreadyRate;

    /**
     * Server reply to a vote, read by updateUiForRate; null until RateMatch receives one.
     */
    RateResult result;
    /**
     * Filled asynchronously by the A4S callback in linkUI and passed to the player adapter and the
     * vote request; null until that callback has run.
     */
    String deviceId;
    public static boolean hasToUpdate = false;
    Context ctx;
    /**
     * Set by updateUiForRate so that reopening the rating tab shows the already-voted panel
     * instead of the form; it lasts only as long as this instance.
     */
    Boolean hasVoted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before any setContentView call, so this
        // must come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The loader stays on screen until GetMatchDetails finishes and linkUI swaps in the
        // details layout.
        setContentView(R.layout.loader);
        setTitleBar();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            matchUrl = extras.getString("url_match");
        }
        if (matchUrl != null) {
            new GetMatchDetails().execute();
        } else {
            // Without a match URL there is nothing to load, so the live feed is opened instead.
            Intent intent = new Intent(ResultsDetailsActivity.this, LiveFeedActivity.class);
            startActivity(intent);
        }
    }

    private void linkUI() {
        // Reached only from GetMatchDetails.onPostExecute when match is non-null, which every
        // match access below depends on.
        setContentView(R.layout.result_details_page);
        // RateMatch builds its ProgressDialog from ctx in a field initializer; it is only created
        // from the submit button wired after this point, so ctx is already set.
        ctx = this;
        addAddView();
        addBannerView();
        EasyTracker.getInstance().setContext(this);
        getA4S().getA4SId(new A4S.Callback<String>() {
            @Override
            public void onResult(String s) {
                deviceId = s;
            }
        });
        setShareTitleBar("Match", match.getShareUrl());
        TextView score1 = (TextView) findViewById(R.id.score1);
        TextView score2 = (TextView) findViewById(R.id.score2);
        TextView host = (TextView) findViewById(R.id.host);
        TextView guest = (TextView) findViewById(R.id.guest);
        TextView description = (TextView) findViewById(R.id.championatDescription);
        TextView date = (TextView) findViewById(R.id.matchDate);
        TextView penaltyScore = (TextView) findViewById(R.id.penaltyScore);
        scoreBar = (RatingBar) findViewById(R.id.ratingscore);
        if (match.isHasPenaly()) {
            penaltyScore.setVisibility(View.VISIBLE);
            String textPenalty = "";
            // The penalty text follows the same left/right order as the main score, so an away
            // match puts the guest penalty score first.
            if (match.isAtHome()) {
                textPenalty += match.getHostPenaltyScore() + "-" + match.getGuestPenaltyScore();
            } else {
                textPenalty += match.getGuestPenaltyScore() + "-" + match.getHostPenaltyScore();
            }
            // Colour compares host against guest penalties whatever the side: 4 vs 3 gives green,
            // 3 vs 4 red, equal gray.
            if (match.getHostPenaltyScore() > match.getGuestPenaltyScore()) {
                penaltyScore.setTextColor(Color.GREEN);
            } else if (match.getHostPenaltyScore() < match.getGuestPenaltyScore()) {
                penaltyScore.setTextColor(Color.RED);
            } else if (match.getHostPenaltyScore() == match.getGuestPenaltyScore()) {
                penaltyScore.setTextColor(Color.GRAY);
            }
            penaltyScore.setText(textPenalty);
        }
        String socre1Txt = "" + match.getHostScore();
        String socre2Txt = "" + match.getGuestScore();
        // Example: away match with hostScore 2 and guestScore 1 puts the team name in the guest
        // label, the opponent in the host label, "1" in score1 and "2" in score2.
        if (match.isAtHome()) {
            host.setText(match.getTeamName());
            guest.setText(match.getOpponentName());
            score1.setText(socre1Txt);
            score2.setText(socre2Txt);
        } else {
            guest.setText(match.getTeamName());
            host.setText(match.getOpponentName());
            score1.setText(socre2Txt);
            score2.setText(socre1Txt);
        }
        // Pattern yields day/month/two-digit year, then hour:minute, with a leading space and a
        // trailing comma.
        String text = " " + Utils.formatDateStandard(match.getDate(), "dd/MM/yy, HH:mm,");
        date.setText(text);
        description.setText(match.getCompetition());
        // scoreBar only displays the average; setActivated exists from API 11 (Honeycomb) on,
        // hence the version check.
        scoreBar.setClickable(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            scoreBar.setActivated(false);
        }
        scoreBar.setRating(match.getRateScore());
        scoreBar.setFocusable(false);

        ratingLayout = (RelativeLayout) findViewById(R.id.ratingLayout);
        compositionLayout = (LinearLayout) findViewById(R.id.compositionLayout);
        eventsLayout = (LinearLayout) findViewById(R.id.eventslayout);
        highlighetes = (Button) findViewById(R.id.highlitesBtn);
        compositionBtn = (Button) findViewById(R.id.compositionBtn);
        rateBtn = (Button) findViewById(R.id.rateBtn);

        highlighetes.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                setEventsLayout();
            }
        });
        compositionBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                setCompositionsLayout();
            }
        });
        rateBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                setRatingLayout();
            }
        });
        // The page opens on the rating tab, which also assigns the view fields updateUiForRate
        // later uses.
        setRatingLayout();

        setMatchColor(score1, score2, match);
    }


    protected void setEventsLayout() {
        eventsLayout.setVisibility(View.VISIBLE);
        ratingLayout.setVisibility(View.GONE);
        compositionLayout.setVisibility(View.GONE);
        setButtonActive(highlighetes);
        setBuutonInactive(rateBtn);
        setBuutonInactive(compositionBtn);

        TextView noEvents = (TextView) findViewById(R.id.noEvents);
        ListView eventsList = (ListView) findViewById(R.id.eventsList);
        // A null or empty event list hides the ListView and shows the noEvents text instead.
        if (match.getEvents() != null && match.getEvents().size() > 0) {
            eventsList.setAdapter(new EventsListAdapter(this, R.layout.events_list_items, match.getEvents()));
            noEvents.setVisibility(View.GONE);
        } else {
            eventsList.setVisibility(View.GONE);
            noEvents.setText(getResources().getString(R.string.noEvents));
        }
    }

    protected void setCompositionsLayout() {
        eventsLayout.setVisibility(View.GONE);
        ratingLayout.setVisibility(View.GONE);
        compositionLayout.setVisibility(View.VISIBLE);
        TextView noPlayers = (TextView) findViewById(R.id.noPlayers);
        ListView playersList = (ListView) findViewById(R.id.playersList);
        if (match.getPlayers() != null && match.getPlayers().size() > 0) {
            playersList.setVisibility(View.VISIBLE);
            // The adapter gets the match and deviceId as well as the players; deviceId may still
            // be null if the A4S callback has not fired.
            playersList.setAdapter(new PlayerListAdapter(this, R.layout.player_list_item, match.getPlayers(), match, deviceId));
            noPlayers.setVisibility(View.GONE);
        } else {
            playersList.setVisibility(View.GONE);
            noPlayers.setText("La composition n'est pas enregistr\u00e9e");
        }
        setButtonActive(compositionBtn);
        setBuutonInactive(rateBtn);
        setBuutonInactive(highlighetes);
    }

    protected void setRatingLayout() {
        eventsLayout.setVisibility(View.GONE);
        ratingLayout.setVisibility(View.VISIBLE);
        compositionLayout.setVisibility(View.GONE);
        setButtonActive(rateBtn);
        setBuutonInactive(highlighetes);
        setBuutonInactive(compositionBtn);
        // Views are looked up again on each tab switch; the fields they fill are read later by
        // updateUiForRate.
        scoreTV = (TextView) findViewById(R.id.scoreTV);
        numberOfVotes = (TextView) findViewById(R.id.numberOfVOtes);
        rateBarTotals = (RatingBar) findViewById(R.id.scoreRB);
        rateLayout = (LinearLayout) findViewById(R.id.layoutRate);
        alreadyRate = (RelativeLayout) findViewById(R.id.alredYVoted);
        userVotes = (RatingBar) findViewById(R.id.userVoteRB);
        final Button submit = (Button) findViewById(R.id.submitVote);

        String txt = "" + match.getRateScore();
        scoreTV.setText(txt);

        txt = match.getNumberOfVotes() + " votes ";
        numberOfVotes.setText(txt);

        rateBarTotals.setRating(match.getRateScore());
        // Any change to the user's stars enables the submit button and gives it the submit colour.
        userVotes.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                submit.setEnabled(true);
                submit.setBackgroundColor(getResources().getColor(R.color.submitratingbtn));
            }
        });
        // hasVoted decides whether the vote form or the already-voted panel is shown when the tab
        // is reopened.
        if (hasVoted) {
            rateLayout.setVisibility(View.GONE);
            alreadyRate.setVisibility(View.VISIBLE);
        } else {
            rateLayout.setVisibility(View.VISIBLE);
            alreadyRate.setVisibility(View.GONE);
        }
        submit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cast truncates, so a half-star rating of 3.5 is sent as 3.
                new RateMatch((int) userVotes.getRating()).execute();
            }
        });
    }

    /**
     * Each tab method marks its own button with setButtonActive and the other two with this.
     */
    private void setBuutonInactive(Button b) {
        b.setBackgroundResource(R.color.md_inactive_buuton);
        b.setTextColor(getResources().getColor(R.color.white));
    }

    private void setButtonActive(Button b) {
        b.setBackgroundResource(R.color.matchdetails_activebutton);
        b.setTextColor(getResources().getColor(R.color.md_active_buttontextcolor));
    }

    /**
     * Called on the main thread from RateMatch.onPostExecute once result is non-null; it refreshes
     * the rating tab, the header scoreBar and the shared match.
     */
    public void updateUiForRate() {
        rateLayout.setVisibility(View.GONE);
        alreadyRate.setVisibility(View.VISIBLE);
        hasVoted = true;

        String txt = result.getRateNumbers() + " votes";
        numberOfVotes.setText(txt);
        txt = "" + result.getRateAverage();
        scoreTV.setText(txt);
        rateBarTotals.setRating(result.getRateAverage());
        scoreBar.setRating(result.getRateAverage());

        // Writing the new figures into match means a later setRatingLayout shows them instead of
        // the pre-vote values.
        match.setRateScore(result.getRateAverage());
        match.setNumberOfVotes(result.getRateNumbers());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with activityStop in onStop so the tracker sees this screen's start and end.
        EasyTracker.getInstance().activityStart(this);
        EasyTracker.getTracker().sendView("Results details page");
    }

    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance().activityStop(this);
    }

    // An async task to get the match details.

    private class GetMatchDetails extends AsyncTask<Void, Void, Void> {
        /**
         * Parse errors are only printed; they leave match null, which onPostExecute shows as the
         * no-internet alert instead of the details.
         */
        @Override
        protected Void doInBackground(Void... voids) {
            // Clearing first means a failed request leaves null here rather than an earlier match.
            match = null;
            try {
                match = ServerRequestsHandler.getInstance().getMatchDetails(matchUrl);
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
            } catch (SAXException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the main thread, so it can safely build the UI or show the alert.
            if (match != null) {
                linkUI();
            } else {
                showAlertDialogMessageInternet();
            }
        }
    }

    // A task that posts a vote for the match to the server.

    private class RateMatch extends AsyncTask<Void, Void, Void> {
        /**
         * ctx must already be set by linkUI when this instance is created.
         */
        private ProgressDialog dialog = new ProgressDialog(ctx);
        public int rate;

        public RateMatch(int rate) {
            this.rate = rate;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.setMessage(ctx.getResources().getString(R.string.loading));
            dialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Example: an API URL ".../match/12.xml" loses ".xml" (every occurrence is removed)
            // and becomes ".../match/12/rating.xml".
            String url = ResultsDetailsActivity.match.getApiUrl().replace(".xml", "");
            url += "/" + "rating.xml";
            try {
                // ParserConfigurationException and SAXException are printed and not rethrown; in
                // either case result is not assigned by this call.
                result = ServerRequestsHandler.getInstance().rateMatch(rate, url, deviceId);
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
            } catch (SAXException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Without a result the vote form is left as it was and only the dialog is closed.
            if (result != null) {
                updateUiForRate();
            }
            // Dismiss only if still showing, because dismissing a dialog that is not shown can
            // fail.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }
}
