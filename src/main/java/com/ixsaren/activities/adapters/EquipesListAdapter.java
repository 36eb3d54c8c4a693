/*
 * Shows Equipe teams in rows labelled "name - level " with a check button whose selected state
 * mirrors the team's selected flag. Tapping the button toggles that flag and adjusts the static
 * nrEquipes counter. It then enables or disables the continue button on the host screen passed in,
 * which is ChooseEquipePage when non-null and SettingsActivity otherwise, and calls
 * notifyDataSetChanged so the rows are rebound. The counter is shared by all instances and counts
 * toggles rather than selected items. It starts from whatever value the field already holds.
 */
package com.ixsaren.activities.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixsaren.ChooseEquipePage;
import com.ixsaren.R;
import com.ixsaren.SettingsActivity;
import com.ixsaren.persistency.CustomColor;
import com.ixsaren.persistency.Equipe;
import com.ixsaren.utils.FooteoFontsUtility;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

public class EquipesListAdapter extends BaseAdapter {

	/** Remember our context so we can use it when constructing views. */
	private Context context;
	/**
	 * Layout used for every row; it must contain teamName, checkimg and equipeLayout.
	 */
	private final int resourceId;
	private ArrayList<Equipe> items;
	/**
	 * Shared by every instance: it goes up by one on each select and down by one on each deselect.
	 */
	public static int nrEquipes = 0;
	static int previousLigue = -1;
	private int currentLigue;
	ChooseEquipePage activity;
	SettingsActivity settings;
	DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	/**
	 * Read only in the deselect path of OnShowDetailsCLickListner, where it gates
	 * settings.disableContinueButton.
	 */
	public boolean dubscribed = true;
	protected ImageLoader imageLoader = ImageLoader.getInstance();

	public EquipesListAdapter(Context context, int textViewResourceId,
			ArrayList<Equipe> objects, CustomColor color, ChooseEquipePage act,
			SettingsActivity setActivity) {

		this.context = context;
		resourceId = textViewResourceId;
		this.items = objects;
		activity = act;
		settings = setActivity;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View view = convertView;
		final Holder holder;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(resourceId, parent, false);
			holder = new Holder();

			holder.teamName = (TextView) view.findViewById(R.id.teamName);
			holder.check = (Button) view.findViewById(R.id.checkimg);

			holder.equipeLayout = (RelativeLayout) view
					.findViewById(R.id.equipeLayout);

			view.setTag(holder);
		} else {
			holder = (Holder) view.getTag();
		}

		final Equipe equipe = items.get(position);

		// A null entry returns the row with its recycled text and listener unchanged.
		if (equipe != null) {

			// getLevel() must return non-null, or building the label throws.
			holder.teamName.setText(equipe.getName() + " - "
					+ equipe.getLevel().getName() + " ");
			holder.teamName.setTypeface(FooteoFontsUtility.FONT_REGULAR);
			holder.check.setSelected(equipe.isSelected());
			new OnShowDetailsCLickListner(holder, equipe);
			holder.check.setTag(position);
			holder.check.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Example: with nrEquipes at 2, deselecting a team leaves 1 and the button
					// stays enabled; deselecting the last team leaves 0 and disables it.
					if (equipe.isSelected()) {

						items.get(position).setSelected(false);
						nrEquipes--;

						if (nrEquipes <= 0) {
							if (activity != null) {
								activity.disableContinueButton();
							} else {
								// When activity is null, settings must be non-null, or this call
								// throws.
								settings.disableContinueButton();
							}
						}
					} else {

						if (activity != null) {
							activity.enableContinueButton();
						} else {
							settings.enableContinueButton();
						}

						items.get(position).setSelected(true);
						nrEquipes++;
					}

					// The rebind that follows updates check.setSelected from the new flag.
					notifyDataSetChanged();
				}
			});
		}

		return view;
	}

	class Holder {
		RelativeLayout equipeLayout;
		TextView teamName;
		Button check;
		View view;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	/**
	 * Returning false for every row makes the list ignore taps on the row itself, so selection
	 * happens only through the check button.
	 */
	@Override
	public boolean isEnabled(int position) {

		return false;
	}

	/**
	 * Toggles a team like the row button does, but it shows the state by swapping the check
	 * button's background drawable; its deselect path calls settings.disableContinueButton only
	 * while dubscribed is true.
	 */
	class OnShowDetailsCLickListner implements View.OnClickListener {

		private Equipe equipe;
		private Holder holder;

		public OnShowDetailsCLickListner(Holder holder, Equipe eq) {

			this.holder = holder;
			this.equipe = eq;
		}

		@Override
		public void onClick(View v) {
			if (equipe.isSelected()) {
				holder.check
						.setBackgroundResource(R.drawable.checkboxunchecked);

				equipe.setSelected(false);
				nrEquipes--;

				if (nrEquipes <= 0) {
					if (activity != null) {
						activity.disableContinueButton();
					} else if (dubscribed) {
						settings.disableContinueButton();
					}
				}
			} else {
				if (activity != null) {
					activity.enableContinueButton();
				} else {
					settings.enableContinueButton();
				}

				holder.check
						.setBackgroundResource(R.drawable.checkboxchecked);

				equipe.setSelected(true);
				nrEquipes++;
			}

		}

	}

	@Override
	public int getCount() {

		// Goes through getItems, so a list set by setItems is counted.
		return getItems() != null ? getItems().size() : 0;
	}

	public ArrayList<Equipe> getItems() {
		return items;
	}

	/**
	 * Does not call notifyDataSetChanged; callers must do so for the list to redraw.
	 */
	public void setItems(ArrayList<Equipe> items) {
		this.items = items;
	}

	@Override
	public Object getItem(int position) {

		return items.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}
}
