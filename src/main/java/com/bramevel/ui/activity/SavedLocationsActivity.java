/*
 * Lists the user's saved offline locations from the hotspot finder and, in "manage" mode, lets
 * each row be renamed or deleted through a popup menu. The mode string comes from the launching
 * intent, and both the activity and its adapter read it. In manage mode, getView tags each row's
 * arrow image with its list position. A row click posts showPopupMenu, which reads that position
 * back to pick the entry. Delete removes the entry from storage and then from the adapter; edit
 * opens a SaveDialog whose OK writes the new name to storage and then to the adapter. In any other
 * mode, rows only show the name and map size.
 */
package com.bramevel.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.app.NavUtils;

import com.bramevel.LSCore;
import com.bramevel.db.entity.LSOfflineLocationEntity;
import com.bramevel.ui.R;

import java.util.List;

public class SavedLocationsActivity extends BaseActivity{

	private SavedLocationArray mSavedLocationArray;
	private String mMode;
	private TextView mTextView;

	private ProgressBar mProgressBar;

	private ListView mListSavedLocation;

	private static final String TAG = "SavedLocationsActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_saved_locations);
		mListSavedLocation = findViewById(R.id.listSavedLocation);
		mProgressBar = findViewById(R.id.progressBar);
		mTextView = findViewById(R.id.txtViewDesc);
		setTitle(R.string.ls_saved_locations);
		setHomeAsUp(true);
		setTitleColor();
		//Getting mode from the launching intent
		mMode = getIntent().getStringExtra("mode");
		// The adapter keeps this list object itself, so remove and update change it in place.
		List<LSOfflineLocationEntity> savedlocations = LSCore.getHotspotFinder().getSavedOfflineLocations();
		mSavedLocationArray = new SavedLocationArray(getApplicationContext(), savedlocations, mMode);

		mTextView.setText(String.format(getString(R.string.ls_saved_location_desc),LSCore.getProductName()));

		if (mListSavedLocation != null) {
			mListSavedLocation.setAdapter(mSavedLocationArray);
		}

		// Only manage mode hides the progress bar, and only when it is currently visible.
		if (mMode != null && mMode.equals("manage")) {
			if (mProgressBar != null && mProgressBar.getVisibility() == View.VISIBLE) {
				mProgressBar.setVisibility(View.GONE);
			}
		}
	}


	private void showPopupMenu(View view) {
		SavedLocationArray savedLocationArray = mSavedLocationArray;

		//Getting viewholder from the list item view
		final SavedLocationArray.ViewHolder vh = (SavedLocationArray.ViewHolder) view.getTag();

		if (vh != null) {
			//It has been tagged with the index so retrieving from list item view
			if (null != vh.imageRightArrow) {
				// This is the position stored by getView in manage mode. For example, the third
				// row yields index 2, which fetches the entity here and later tells update which
				// entry to replace after a rename.
				final int index = (int) vh.imageRightArrow.getTag();

				final LSOfflineLocationEntity item = savedLocationArray.getSavedLocations().get(index);
				//creating a popup menu
				PopupMenu popup = new PopupMenu(SavedLocationsActivity.this, view);
				//inflating menu from popup.xml layout resource
				popup.getMenuInflater().inflate(R.menu.popup, popup.getMenu());

				popup.setGravity(Gravity.RIGHT | Gravity.TOP);

				popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem menuItem) {

						if (menuItem.getItemId() == R.id.menu_delete) {
							handleDeleteMenu(item, savedLocationArray);
							return true;
						} else if (menuItem.getItemId() == R.id.menu_edit) {
							handleEditMenu(item, index);
							return true;
						} else {
							return false;
						}
					}
				});
				popup.show();
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				NavUtils.navigateUpFromSameTask(this);
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	//Called on delete option in pop up menu
	private void handleDeleteMenu(LSOfflineLocationEntity item, SavedLocationArray savedLocationArray) {
		// Storage is changed first, and the row leaves the list only when the finder reports
		// success, so a failed delete leaves the list as it was.
		if (LSCore.getHotspotFinder().deleteOfflineLocationEntity(item.getKey())) {
			savedLocationArray.remove(item);
		}
	}

	//Called on edit option in pop up menu
	private void handleEditMenu(final LSOfflineLocationEntity item, final int index) {
		// The dialog is prefilled with the current name and shows no size line, since setInfo
		// receives null for the size.
		SaveDialog saveDialog = new SaveDialog();
		saveDialog.setActivity(this);
		saveDialog.setDialogClickListener(new SaveDialog.IDialogClickListener() {
			@Override
			public boolean onClickOk(String key) {
				// Renames by the entity's key; the in-memory name and the row change only when
				// storage reports success.
				if (LSCore.getHotspotFinder().updateOfflineLocationName(key, item.getKey())) {
					item.setName(key);
					mSavedLocationArray.update(index, item);
				}
				return true;
			}

			@Override
			public boolean onCancelClick() {
				return false;
			}
		});
		saveDialog.setInfo(null, item.getName());
		saveDialog.show(getFragmentManager(), "SavedLocationsActivity");
	}

	private class SavedLocationArray extends BaseAdapter {

		private List<LSOfflineLocationEntity> mSavedLocations;
		Context mContext;
		String mMode;

		SavedLocationArray(Context context, List<LSOfflineLocationEntity> data, String mode) {
			mSavedLocations = data;
			mContext = context;
			mMode = mode;
		}

		@Override
		public int getCount() {
			return mSavedLocations.size();
		}

		@Override
		public LSOfflineLocationEntity getItem(int position) {
			return mSavedLocations.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}

		// Class to hold the view of each item
		class ViewHolder {
			private ImageView imagePinDrop;
			private TextView txtLocationName;
			private ImageView imageRightArrow;
			private TextView txtDownloadStatus;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder viewHolder;
			// Getting data of particular position

			View view;
			// Inflates a row and caches its child views only when no recycled view is given;
			// recycled rows reuse the ViewHolder from their tag, and their text and image are set
			// again below.
			if (null == convertView) {
				view = LayoutInflater.from(mContext).inflate(R.layout.saved_location_entry, null);

				viewHolder = new ViewHolder();
				viewHolder.imagePinDrop = view.findViewById(R.id.imagePindrop);
				viewHolder.txtLocationName = view.findViewById(R.id.txtViewLocationName);
				viewHolder.imageRightArrow = view.findViewById(R.id.imageRightArrow);
				viewHolder.txtDownloadStatus = view.findViewById(R.id.textDownloadStatus);
				view.setTag(viewHolder);
			} else {
				viewHolder = (SavedLocationArray.ViewHolder) convertView.getTag();
				view = convertView;
			}
			LSOfflineLocationEntity locationEntity = mSavedLocations.get(position);

			viewHolder.imagePinDrop.setImageResource(R.drawable.pin_drop);
			viewHolder.txtLocationName.setText(locationEntity.getName());

			// The label is the size prefix string followed directly by the size text from
			// HotspotUtils.
			viewHolder.txtDownloadStatus.setText(String.format("%s%s", getString(R.string.ls_map_size),
				HotspotUtils.getSizeText(getApplicationContext(), locationEntity.getSize())));

			// This check ignores case, unlike the exact equals check in onCreate.
			if ("manage".equalsIgnoreCase(mMode)) {
				viewHolder.imageRightArrow.setImageResource(R.drawable.right_arrow);
				// Tagging index value to access while implementing menu options
				viewHolder.imageRightArrow.setTag(position);

				// When user selects any one of the saved locations this method will be called
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						// Posting runs the popup on a later pass of the view's message queue
						// instead of inside the click callback.
						v.post(new Runnable() {
							@Override
							public void run() {
								showPopupMenu(v);
							}
						});
					}
				});

			} else {
				viewHolder.imageRightArrow.setVisibility(View.GONE);

			}
			return view;
		}

		/**
		 * Removes the first entry equal to item, then refreshes the list.
		 */
		void remove(LSOfflineLocationEntity item) {
			mSavedLocations.remove(item);
			notifyDataSetChanged();
		}

		List<LSOfflineLocationEntity> getSavedLocations() {
			return mSavedLocations;
		}

		/**
		 * Replaces the entry at index and redraws the list.
		 */
		void update(int index, LSOfflineLocationEntity item) {
			mSavedLocations.set(index, item);
			notifyDataSetChanged();
		}
	}
}
