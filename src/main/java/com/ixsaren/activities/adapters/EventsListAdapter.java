/*
 * Binds a list of match events to list rows, inflating one row layout per event and reusing rows
 * through a view holder stored in each row's tag. The constructor fills two maps keyed by event
 * type, one to a drawable and one to a color resource. getView looks both maps up for each row to
 * style the logo and the event name. An unknown type keeps the row's default look.
 */
package com.ixsaren.activities.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixsaren.R;
import com.ixsaren.persistency.Event;
import com.ixsaren.utils.FooteoFontsUtility;

import java.util.ArrayList;
import java.util.HashMap;

public class EventsListAdapter extends ArrayAdapter{

	/**
	 * This is the same list handed to the ArrayAdapter superclass, and getView and getCount read
	 * it directly by position.
	 */
	private final ArrayList<Event> items;
	private final int resourceId;
	HashMap<String,Integer> imagesForEvents = new HashMap<String,Integer>();
	HashMap<String,Integer> colorsForEvents = new HashMap<String,Integer>();
	private Context context;

	public EventsListAdapter(Context context, int resource,ArrayList<Event> objects) {
		super(context, resource, objects);
		resourceId = resource;
		items = objects;
		this.context = context;
		// Keys must equal getType() exactly. For a type missing here, get returns null and
		// unboxing it throws, so the catch in getView leaves the row without a logo and in the
		// default text color that getView sets first.
		imagesForEvents.put("Remplacement", R.drawable.iconreplacement);
		imagesForEvents.put("But marqu\u00e9", R.drawable.but);
		imagesForEvents.put("But encaiss\u00e9", R.drawable.encase);
		imagesForEvents.put("Advertisment rouje", R.drawable.iconadvertisementred);
		imagesForEvents.put("Advertisment jeune", R.drawable.iconadvertisementyellow);
		
		colorsForEvents.put("Remplacement", R.color.equipetextselected);
		colorsForEvents.put("But marqu\u00e9", R.color.submitratingbtn);
		colorsForEvents.put("But encaiss\u00e9", R.color.cartrouge);
		colorsForEvents.put("Advertisment rouje", R.color.cartrouge);
		colorsForEvents.put("Advertisment jeune", R.color.cartjeune);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflate the views from XML
		View rowView = convertView;
		// A fresh holder is built on every call but kept only when a new row is inflated; for a
		// reused row it is replaced by the one stored in the tag.
		ViewHolder viewHolder = new ViewHolder();
		if (rowView == null)
		{
			rowView = inflater.inflate(resourceId, parent, false);
			viewHolder.player = (TextView) rowView.findViewById(R.id.playerName);
			viewHolder.remplecement = (TextView) rowView.findViewById(R.id.remplacentName);
			viewHolder.minute = (TextView) rowView.findViewById(R.id.minute);
			viewHolder.eventName = (TextView) rowView.findViewById(R.id.eventType);
			viewHolder.eventLogo = (ImageView) rowView.findViewById(R.id.eventLogo);
			viewHolder.commentaire = (TextView) rowView.findViewById(R.id.commentaire);
			// Storing the holder in the tag lets later calls that pass this row as convertView
			// skip the findViewById lookups.
			rowView.setTag(viewHolder);
		}
		else{
			viewHolder = (ViewHolder) rowView.getTag();
		}

		Event current = items.get(position);
		
		// The minute gets a double quote, a colon and two spaces, so minute 45 shows as 45":
		// followed by the player.
		String minute = current.getMinute() + "\":  ";
		viewHolder.minute.setText(minute);
		viewHolder.player.setText(current.getPlayer1() + " ");
		viewHolder.eventName.setText(current.getType());
		
		// The second player is optional. Hiding the view with GONE matters because a reused row
		// may still show a previous event's second player.
		if(current.getPlayer2() != null){
			viewHolder.remplecement.setText(current.getPlayer2() + " ");
			viewHolder.remplecement.setVisibility(View.VISIBLE);
		}else {
			viewHolder.remplecement.setVisibility(View.GONE);
		}
		
		// The logo and event name color are reset first, with the color copied from the player
		// field, so a reused row never keeps another event's styling when the lookups below fail.
		viewHolder.eventLogo.setImageDrawable(null);
		viewHolder.eventName.setTextColor(viewHolder.player.getTextColors());
		if(current.getType() != null && current.getType() != ""){
			try{
				viewHolder.eventLogo.setImageResource(imagesForEvents.get(current.getType()));
				viewHolder.eventName.setTextColor(context.getResources().getColor(colorsForEvents.get(current.getType())));
			}catch(Exception e){
				
			}
			
		}
		
		if(current.getComment() != null){
			viewHolder.commentaire.setText(current.getComment() + " ");
			
		}else {
			// clear a comment left over from a recycled row
			viewHolder.commentaire.setText("");
		}
		// Typefaces are reapplied on every bind from static fields of FooteoFontsUtility.
		viewHolder.player.setTypeface(FooteoFontsUtility.FONT_REGULAR);
		viewHolder.remplecement.setTypeface(FooteoFontsUtility.FONT_SEMIBOLD);
		viewHolder.minute.setTypeface(FooteoFontsUtility.FONT_REGULAR);
		viewHolder.eventName.setTypeface(FooteoFontsUtility.FONT_SEMIBOLD);
		viewHolder.commentaire.setTypeface(FooteoFontsUtility.FONT_SEMIBOLD);
		return rowView;
	}

	/**
	 * Caches the six child views of one row so each bind only sets text, visibility and images.
	 */
	private class ViewHolder
	{
		public TextView remplecement;
		public TextView player;
		public TextView minute;
		public TextView eventName;
		public TextView commentaire;
		public ImageView eventLogo;
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty instead of throwing.
		return items != null ? items.size() : 0;
	}
}
