/*
 * Lists one match's players, each row showing a name and a button with the player's bravo count.
 * Tapping the button builds a bravo URL from the match's API URL and starts a BravoPlayerTask. The
 * task shows a progress dialog, sends the request with the device id off the main thread, and
 * passes the returned count to showAlert. showAlert either stores a higher count and redraws the
 * list, or says the bravo was already given.
 */
package com.ixsaren.activities.adapters;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.ixsaren.R;
import com.ixsaren.persistency.Match;
import com.ixsaren.persistency.Player;
import com.ixsaren.utils.FooteoFontsUtility;
import com.ixsaren.utils.ServerRequestsHandler;

import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * 
 * The player list adapter
 */
public class PlayerListAdapter extends BaseAdapter {



	private final int resourceId;

	private ArrayList<Player> items;
	private String deviceId ;
	private Context context;
	private Match match;
	/**
	 * Static and shared: each click writes it and the task it starts copies it at once, so a
	 * second click does not change the URL an earlier task sends to.
	 */
	public static String url;

	public PlayerListAdapter(Context context, int textViewResourceId,
			ArrayList<Player> items, Match match, String deviceId) {

		this.resourceId = textViewResourceId;
		this.items = items;
		this.context = context;
		this.match = match;
		this.deviceId=deviceId;

	}

	/**
	 * The click listener is replaced on every bind, so a recycled button always acts for the
	 * player now at this position.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {

		View view = convertView;
		final ViewHolder holder; 

		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(this.resourceId, parent, false);
			
			holder = new ViewHolder();
			holder.player = (TextView) view.findViewById(R.id.playerName);
			holder.playerRole = (TextView) view.findViewById(R.id.playerRole);
			holder.ratePlayer = (Button) view.findViewById(R.id.ratePlayer);

			view.setTag(holder);
		} else {

		    holder = (ViewHolder) view.getTag();
		}

		final Player player = items.get(position);

		holder.player.setText(player.getName() + " ");
		String text = "" + player.getBravos();
		final Button rate = holder.ratePlayer;
		rate.setText(text);

		rate.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// Every .xml in the match URL is removed before the player path is appended. For a
				// URL ending matches/7.xml and player 12, the request goes to
				// matches/7/players/12/bravo.xml.
				url = match.getApiUrl();
				url = url.replace(".xml", "");

				url += "/players/" + player.getId() + "/bravo.xml";

				new BravoPlayerTask(position).execute();

			}
		});

		// A failure while applying typefaces is ignored, so the row is still returned.
		try {

			holder.player.setTypeface(FooteoFontsUtility.FONT_REGULAR);
			holder.playerRole.setTypeface(FooteoFontsUtility.FONT_SEMIBOLD);
			holder.ratePlayer.setTypeface(FooteoFontsUtility.FONT_REGULAR);

		} catch (Exception e) {

		}

		return view;

	}

	public int getCount() {
		return items != null ? items.size() : 0;
	}

	/*
	 * returns the items
	 */
	public ArrayList<Player> getItems() {
		return items;
	}

	/*
	 * set the new items
	 */
	public void setItems(ArrayList<Player> items) {

		// Replacing the list does not redraw; callers need notifyDataSetChanged afterwards.
		this.items = items;

	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	

	class ViewHolder {

	    public TextView player;	
		public TextView playerRole;
		public Button ratePlayer;
	}
	
	/*
	 * sends a bravo for a player in background
	 */
	private class BravoPlayerTask extends AsyncTask<Void, Void, Void> {

		private ProgressDialog dialog = new ProgressDialog(context);
		public int nr;
		public int index;
		private String bravoUrl = url;

		public BravoPlayerTask(int position){

			index = position;

		}
		protected void onPreExecute() {

			super.onPreExecute();

			dialog.setMessage(context.getResources().getString(R.string.loading));
			dialog.show();

		}

		

		

		@Override
		protected Void doInBackground(final Void... x) {

			try {
			// If the response cannot be parsed, nr stays 0, which showAlert treats as already
			// given for any player whose count is not negative.
			nr = ServerRequestsHandler.getInstance().bravoPlayer(bravoUrl, deviceId);
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(final Void x) {

			if (this.dialog.isShowing()) {
				this.dialog.dismiss();
			}

			showAlert(nr, index);

		}
		
	}
	
	/**
	 * A bravo counts as new only when the returned count exceeds the one shown. With 4 shown, a
	 * returned 5 updates the row and thanks the user, while 4 or less gives the already-given
	 * message. index is the position captured at click time, so it must still be valid in the
	 * current list.
	 */
	public void showAlert(int nr, int index){
			
			Player player = items.get(index);

			if (items.get(index).getBravos() < nr) {

				showMessage(context.getString(R.string.thanks));
				player.setBravos(nr);
				items.set(index, player);
				notifyDataSetChanged();
			} else {
				
				showMessage(context.getString(R.string.already_bravo));
			}
	
	}
	
	public void showMessage(String message){
		
		// The Ok listener does nothing, so pressing Ok only dismisses the dialog.
		AlertDialog alertDialog = new AlertDialog.Builder( context).create(); 
		alertDialog.setMessage(message);
		
		// Setting OK Button
		alertDialog.setButton("Ok", new DialogInterface.OnClickListener() {
		public void onClick(final DialogInterface dialog, final int which) {
		}
		
		});
		
		// Showing Alert Message
		alertDialog.show();
		
		
	}
	
	
	

}
