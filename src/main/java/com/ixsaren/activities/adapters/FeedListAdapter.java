/*
 * Renders a mixed feed of news, photo galleries, match results, success messages and info messages
 * in one list, choosing a row layout from the exact runtime class of each item. The constructor
 * prepares the fonts, shared image display options and the singleton image loader. getView then
 * uses the loader to fetch remote photos into the rows. Each branch of getView inflates or reuses
 * a row, fills a per-layout view holder kept in the row's tag, and styles the text. Match rows
 * also get score backgrounds from setMatchColor, and isEnabled marks info rows as non-clickable.
 */
package com.ixsaren.activities.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixsaren.R;
import com.ixsaren.persistency.Author;
import com.ixsaren.persistency.Feed;
import com.ixsaren.persistency.InfoFeed;
import com.ixsaren.persistency.Match;
import com.ixsaren.persistency.News;
import com.ixsaren.persistency.PhotoGallery;
import com.ixsaren.persistency.SuccessFeed;
import com.ixsaren.utils.FooteoFontsUtility;
import com.ixsaren.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

public class FeedListAdapter extends BaseAdapter {

    private Context context;
    /**
     * This field is public, so code outside the adapter can swap or edit the list that getView,
     * getCount and isEnabled read by position.
     */
    public ArrayList<Feed> items;
    /**
     * This is the library's process-wide singleton, shared with any other use of ImageLoader in
     * the app.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * It is passed to most displayImage calls below, but author photos in gallery and match rows
     * are loaded without it.
     */
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    Activity activity;
    DisplayImageOptions options;

    public FeedListAdapter(ArrayList<Feed> objects, Activity activity) {
        this.items = objects;
        this.context = activity;
        this.activity = activity;
        // Fonts are initialised here, before any getView call reads the static typefaces.
        FooteoFontsUtility.initialiseFonts(activity);
        // One options object serves every image. The no_logo drawable shows while loading, for an
        // empty URI and on failure, and results are cached in memory and on disk.
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.no_logo)
                .showImageForEmptyUri(R.drawable.no_logo)
                .showImageOnFail(R.drawable.no_logo)
                .cacheInMemory(true).cacheOnDisc(true).build();
        // The loader may be initialised only once per process, so this guard skips setup when it
        // is already done; otherwise it builds the default configuration from the activity.
        if (!imageLoader.isInited()) {
            imageLoader.init(ImageLoaderConfiguration.createDefault(context));
        }
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position index; the feed element itself is only reachable through
        // items.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;
        // Each branch tests the exact class with equals, so a subclass of a listed type matches no
        // branch and v is returned as the convertView that came in.
        if (items.get(position).getClass().equals(News.class)) {
            News news;
            NewsViewHolder holder = null;
            if (convertView != null && v.getClass().equals(NewsViewHolder.class)) {
                holder = (NewsViewHolder) v.getTag();
            } else {
                v = activity.getLayoutInflater().inflate(R.layout.news_feed_item, parent,
                        false);
                holder = new NewsViewHolder();
                holder.title = (TextView) v.findViewById(R.id.newsTitle);
                holder.image = (ImageView) v.findViewById(R.id.newsImage);
                holder.summary = (TextView) v.findViewById(R.id.newsSummary);
                holder.authorLayout = v.findViewById(R.id.authorInfo);
                v.setTag(holder);
            }
            news = (News) items.get(position);
            holder.title.setText(news.getTitle() + "  ");
            holder.summary.setText(news.getSummary());
            holder.title.setTypeface(FooteoFontsUtility.FONT_BOLD);
            holder.summary.setTypeface(FooteoFontsUtility.FONT_REGULAR);

            Author author = news.getAuthor();
            // The author widgets are found through authorLayout on every bind, since the holder
            // caches only their container.
            TextView name = (TextView) holder.authorLayout
                    .findViewById(R.id.authorName);
            TextView title = (TextView) holder.authorLayout
                    .findViewById(R.id.authorTitle);
            ImageView authorImage = (ImageView) holder.authorLayout.findViewById(R.id.authorImage);
            TextView date = (TextView) holder.authorLayout.findViewById(R.id.date);

            name.setTypeface(FooteoFontsUtility.FONT_REGULAR);
            title.setTypeface(FooteoFontsUtility.FONT_REGULAR);
            date.setTypeface(FooteoFontsUtility.FONT_REGULAR);

            // displayImage starts loading in the background and returns at once; with the shared
            // options a stub logo shows until the photo arrives.
            imageLoader.displayImage(news.getPhotoLink(), holder.image,
                    options, animateFirstListener);
            name.setText(author.getName());
            title.setText(author.getRole());
            imageLoader.displayImage(news.getAuthor().getPhotoUrl(),
                    authorImage,
                    options,
                    animateFirstListener);
            // Utils formats the date with the pattern given: day, short month and year here.
            date.setText(Utils.formatDateStandard(news.getDate(),
                    "dd MMM yyyy"));

        }

        if (items.get(position).getClass().equals(PhotoGallery.class)) {

            PhotoGallery gallery;
            GallertViewHolder holder = null;
            if (convertView != null && v.getClass().equals(GallertViewHolder.class)) {
                holder = (GallertViewHolder) v.getTag();
            } else {
                LayoutInflater linf = activity.getLayoutInflater();
                v = linf.inflate(R.layout.galleryfeed, parent,
                        false);

                holder = new GallertViewHolder();
                holder.info = (TextView) v.findViewById(R.id.galleryPictures);
                holder.img1 = (ImageView) v.findViewById(R.id.image1);
                holder.img2 = (ImageView) v.findViewById(R.id.image2);
                holder.img3 = (ImageView) v.findViewById(R.id.image3);
                holder.authorLayout = v.findViewById(R.id.authorInfo);
                v.setTag(holder);
            }
            gallery = (PhotoGallery) items.get(position);
            // The count is followed by a singular or plural string. A count of 1 or fewer picks
            // newPicturessg, and 3 pictures gives "3 " plus the newPictures text.
            String pictures = gallery.getPictures() + " ";
            if (gallery.getPictures() <= 1) {
                pictures = pictures
                        + context.getResources().getString(
                        R.string.newPicturessg);
            } else {
                pictures = pictures
                        + context.getResources().getString(R.string.newPictures);
            }
            holder.info.setText(pictures);

            TextView name = (TextView) holder.authorLayout
                    .findViewById(R.id.authorName);
            TextView title = (TextView) holder.authorLayout
                    .findViewById(R.id.authorTitle);
            ImageView authorImage = (ImageView) holder.authorLayout.findViewById(R.id.authorImage);
            TextView date = (TextView) holder.authorLayout.findViewById(R.id.date);

            name.setTypeface(FooteoFontsUtility.FONT_REGULAR);
            title.setTypeface(FooteoFontsUtility.FONT_REGULAR);
            date.setTypeface(FooteoFontsUtility.FONT_REGULAR);
            Author author = gallery.getAuthor();
            // Gallery authors may be absent, in which case the author fields keep whatever the row
            // already held.
            if (author != null) {
                imageLoader.displayImage(author.getPhotoUrl(),
                        authorImage, options);
                name.setText(author.getName());
                title.setText(author.getRole());
            }

            // Up to three thumbnails are filled from the URL list in order. The size checks skip
            // img2 and img3 for shorter lists. Any exception, such as an empty list at get(0), is
            // caught so the row still returns.
            if (gallery.getPhotosUrl() != null) {
                try {
                    imageLoader.displayImage(
                            gallery.getPhotosUrl().get(0), holder.img1, options,
                            animateFirstListener);
                    if (gallery.getPhotosUrl().size() > 1) {
                        imageLoader.displayImage(
                                gallery.getPhotosUrl().get(1), holder.img2, options,
                                animateFirstListener);
                    }
                    if (gallery.getPhotosUrl().size() > 2) {
                        imageLoader.displayImage(
                                gallery.getPhotosUrl().get(2), holder.img3, options,
                                animateFirstListener);
                    }
                } catch (Exception e) {

                }
            }

            date.setText(Utils.formatDateStandard(gallery.getDate(),
                    "dd MMM yyyy"));
        }

        if (items.get(position).getClass().equals(Match.class)) {

            Match match;

            MatchViewHolder holder = null;
            if (convertView != null && v.getClass().equals(MatchViewHolder.class)) {
                holder = (MatchViewHolder) v.getTag();
            } else {
                LayoutInflater linf = activity.getLayoutInflater();
                v = linf.inflate(R.layout.matchfeed, parent,
                        false);
                holder = new MatchViewHolder();
                holder.matchLine = v.findViewById(R.id.matchLine);
                holder.score1 = (TextView) holder.matchLine
                        .findViewById(R.id.score1);
                holder.score2 = (TextView) holder.matchLine
                        .findViewById(R.id.score2);
                holder.penaltyScore = (TextView) holder.matchLine
                        .findViewById(R.id.penaltyScore);
                holder.hostName = (TextView) holder.matchLine
                        .findViewById(R.id.host);
                holder.guestName = (TextView) holder.matchLine
                        .findViewById(R.id.guest);
                holder.description = (TextView) holder.matchLine
                        .findViewById(R.id.matchDescription);
                holder.authorLayout = v.findViewById(R.id.authorInfo);
                v.setTag(holder);
            }
            match = (Match) items.get(position);

            String textScore1 = "" + match.getHostScore();
            String textScore2 = "" + match.getGuestScore();
            // The team's side decides the column order. At home, the team and getHostScore go
            // left. Away, the opponent goes left with getGuestScore, so host 1 and guest 2 away
            // shows 2 on the left and 1 on the right.
            if (match.isAtHome()) {
                holder.hostName.setText(match.getTeamName());
                holder.guestName.setText(match.getOpponentName());
                holder.score1.setText(textScore1);
                holder.score2.setText(textScore2);
            } else {
                holder.hostName.setText(match.getOpponentName());
                holder.guestName.setText(match.getTeamName());
                holder.score1.setText(textScore2);
                holder.score2.setText(textScore1);
            }

            // Penalty text follows the column order: host-guest at home, guest-host away. Its
            // color compares host and guest penalties directly, so host 3 and guest 4 away gives
            // "4-3" in red, and equal penalties give gray.
            if (match.isHasPenaly()) {
                holder.penaltyScore.setVisibility(View.VISIBLE);
                String scorePenalty = "";
                if (match.isAtHome()) {
                    scorePenalty += "" + match.getHostPenaltyScore() +
                            "-" + match.getGuestPenaltyScore();
                } else {
                    scorePenalty += "" + match.getGuestPenaltyScore() +
                            "-" + match.getHostPenaltyScore();
                }

                if (match.getHostPenaltyScore() > match.getGuestPenaltyScore()) {
                    holder.penaltyScore.setTextColor(Color.GREEN);
                } else if (match.getHostPenaltyScore() < match.getGuestPenaltyScore()) {
                    holder.penaltyScore.setTextColor(Color.RED);
                } else if (match.getHostPenaltyScore() == match.getGuestPenaltyScore()) {
                    holder.penaltyScore.setTextColor(Color.GRAY);
                }
                holder.penaltyScore.setText(scorePenalty);
            }

            // The description joins the competition name and a day-and-full-month date with a
            // comma.
            String description = match.getCompetition()
                    + ", "
                    + Utils.formatDateStandard(match.getDate(),
                    "dd MMMM");

            holder.description.setText(description);
            holder.description.setTypeface(FooteoFontsUtility.FONT_REGULAR);
            holder.score1.setTypeface(FooteoFontsUtility.FONT_REGULAR_ITALIC);
            holder.score2.setTypeface(FooteoFontsUtility.FONT_REGULAR_ITALIC);
            holder.guestName.setTypeface(FooteoFontsUtility.FONT_SEMIBOLD);
            holder.hostName.setTypeface(FooteoFontsUtility.FONT_SEMIBOLD);

            Author author = match.getAuthor();
            TextView name = (TextView) holder.authorLayout
                    .findViewById(R.id.authorName);
            TextView title = (TextView) holder.authorLayout
                    .findViewById(R.id.authorTitle);
            ImageView authorImage = (ImageView) holder.authorLayout.findViewById(R.id.authorImage);
            TextView date = (TextView) holder.authorLayout.findViewById(R.id.date);

            name.setTypeface(FooteoFontsUtility.FONT_REGULAR);
            title.setTypeface(FooteoFontsUtility.FONT_REGULAR);
            date.setTypeface(FooteoFontsUtility.FONT_REGULAR);
            imageLoader.displayImage(author.getPhotoUrl(), authorImage,
                    options);
            name.setText(author.getName());
            title.setText(author.getRole());

            // The footer shows the publication date, not the match date, and uses a different
            // pattern from the description.
            date.setText(Utils.formatDateStandard(
                    match.getPublishedDate(), "MMM dd, yyyy"));

            // This runs after the scores are set, since it may overwrite a score text with a dash.
            setMatchColor(holder.score1, holder.score2, match);
        }

        if (items.get(position).getClass().equals(SuccessFeed.class)) {

            SuccessFeed successInfo;
            SuccessViewHolder holder = null;
            if (convertView != null && v.getClass().equals(SuccessViewHolder.class)) {
                holder = (SuccessViewHolder) v.getTag();
            } else {
                LayoutInflater linf = activity.getLayoutInflater();
                v = linf.inflate(R.layout.successfeed, parent,
                        false);

                holder = new SuccessViewHolder();
                holder.title = (TextView) v.findViewById(R.id.successTitle);
                holder.image = (ImageView) v.findViewById(R.id.successInfo);
                holder.authorLayout = v.findViewById(R.id.authorInfo);
                v.setTag(holder);
            }
            successInfo = (SuccessFeed) items.get(position);
            // Only the title is bound; the image and author layout found for this row are left as
            // inflated.
            holder.title.setText(successInfo.getMessage());
            holder.title.setTypeface(FooteoFontsUtility.FONT_BOLD);
        }

        if (items.get(position).getClass().equals(InfoFeed.class)) {

            final InfoFeed infoCLubItem;
            InfoClubViewHolder holder = null;
            if (convertView != null && v.getClass().equals(SuccessViewHolder.class)) {
                holder = (InfoClubViewHolder) v.getTag();
            } else {

                LayoutInflater linf = activity.getLayoutInflater();
                v = linf.inflate(R.layout.infofeed, parent,
                        false);

                holder = new InfoClubViewHolder();
                holder.message = (TextView) v.findViewById(R.id.message);
                holder.image = (ImageView) v.findViewById(R.id.infoClubImg);
                v.setTag(holder);
            }
            infoCLubItem = (InfoFeed) items.get(position);
            // The message is parsed as HTML so its markup renders as styled text.
            holder.message.setText(Html.fromHtml(infoCLubItem.getMessage()));
            // Without an image URL nothing is requested, and the image view keeps its current
            // drawable.
            if (infoCLubItem.getImageUrl() != null) {
                imageLoader.displayImage(infoCLubItem.getImageUrl(),
                        holder.image, options,
                        animateFirstListener);
            }
        }

        return v;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Info rows are disabled so they can't be clicked or selected. Any exception while reading
        // the item, such as a bad position or a null list, falls through to enabled.
        try {
            if (items.get(position).getClass().equals(InfoFeed.class)) {
                return false;
            }
        } catch (Exception e) {

        }
        return true;
    }

    /**
     * Colors both score backgrounds by comparing getHostScore with getGuestScore. A score of -1 is
     * replaced with a dash in whichever column shows it.
     */
    public void setMatchColor(TextView score1, TextView score2,
                                     Match match) {
        int scoreTeam = match.getHostScore();
        int scoreOpponent = match.getGuestScore();

        // Which column shows the host score depends on isAtHome, matching the swap made in
        // getView.
        if (match.getHostScore() == -1) {
            (match.isAtHome() ? score1 : score2).setText("-");
        }

        if (match.getGuestScore() == -1) {
            (match.isAtHome() ? score2 : score1).setText("-");
        }

        // Draw
        if (scoreTeam == scoreOpponent) {
            // Two -1 scores compare equal and get the gray backgrounds. Host 2 against guest 1
            // reaches the green branch and 1 against 2 the red one, whatever isAtHome is.
            score1.setBackgroundResource(R.drawable.scoreleftgray);
            score2.setBackgroundResource(R.drawable.scorerightgray);
        }
        // Win
        else if (scoreTeam > scoreOpponent) {
            score1.setBackgroundResource(R.drawable.scoreleftgreen);
            score2.setBackgroundResource(R.drawable.scorerightgreen);
        }
        // Lost
        else if (scoreTeam < scoreOpponent) {
            score1.setBackgroundResource(R.drawable.scoreleftred);
            score2.setBackgroundResource(R.drawable.scorerightred);
        }
    }

    /**
     * Each holder caches the child views of one row layout; the widgets inside authorLayout are
     * still looked up on every bind.
     */
    private class NewsViewHolder {
        public TextView title;
        public ImageView image;
        public TextView summary;
        public View authorLayout;
    }

    private class GallertViewHolder {
        public TextView info;
        public ImageView img1;
        public ImageView img2;
        public ImageView img3;
        public View authorLayout;
    }

    /**
     * score1 and score2 are the left and right columns, and which team each shows swaps with
     * isAtHome.
     */
    private class MatchViewHolder {
        public View matchLine;
        public View authorLayout;
        public TextView description;
        public TextView score1;
        public TextView score2;
        public TextView penaltyScore;
        public TextView hostName;
        public TextView guestName;
    }

    public class SuccessViewHolder {
        public TextView title;
        public ImageView image;
        public View authorLayout;
    }

    public class InfoClubViewHolder {
        public TextView message;
        public ImageView image;
        public TextView date;
    }
}
