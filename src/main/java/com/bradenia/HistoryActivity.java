/*
 * Lists the parties stored as finished in the database, one row each with date, duration, per
 * mille and beer and shot counts. The database is opened in onCreate, kept open for deletes and
 * closed in onDestroy. Tapping a row opens ResultActivity for that party's id. Each row has a
 * delete icon: it asks for confirmation, then removes the party from the database and from the
 * shared list, and the adapter redraws.
 */
package com.bradenia;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.sql.Date;
import java.util.List;

public class HistoryActivity extends ListActivity {

	/**
	 * Finished parties in display order. The adapter is given this same list object, so removing
	 * an entry here and notifying the adapter removes the row.
	 */
	List<Party> parties;
	PartyArrayAdapter adapter; 
	/**
	 * Must stay open from onCreate to onDestroy, because the delete dialog writes to it at any
	 * time while the list is shown.
	 */
	DataSource dataSource;
	
	 @Override
     /** Called when the activity is first created. */

	 public void onCreate(Bundle icicle) {
         super.onCreate(icicle);
         setContentView(R.layout.activity_history);

         // get access to database
 		dataSource = new DataSource(getApplicationContext());
 		dataSource.open();
 		
 		// get list of finished parties from database
 		parties = dataSource.getFinishedParties(true);

  		// set up ArrayAdapter to display parties on the list
  		adapter = new PartyArrayAdapter(this, R.layout.history_list, parties);
        
  		// add adapter to ListView
        setListAdapter(adapter);
     }

	 @Override
	 public void onDestroy() {
		 super.onDestroy();
		 dataSource.close();
	 }
     
    /**
     * The position indexes parties directly because the adapter was built on the same list, so row
     * 2 opens the third party. Only its id travels in the intent, under PartyActivity's extra key.
     */
    @Override
     protected void onListItemClick(ListView l, View v, int position, long id) {
    
    	// show details Activity on ListItem click
    	// get Party related to current clicked item
    	Party party = parties.get(position);
    	// open details Activity
		Intent goToResult = new Intent(this, ResultActivity.class);
		// pass party ID in intent
		goToResult.putExtra(PartyActivity.INTENT_ID_EXTRA, party.getId());
		// start activity
		startActivity(goToResult);
    }
	
  	// adapter to display List of Parties on screen
  	private class PartyArrayAdapter extends ArrayAdapter<Party> {
  		
  		private List<Party> parties;

  		public PartyArrayAdapter(Context context, int textViewResourceId,
  								List<Party> parties) {
  			super(context, textViewResourceId, parties);
  			this.parties = parties;
  		}
  		
        /**
         * Reuses convertView when the list recycles a row and inflates history_list only when none
         * is given. Every field is then rebound, so a recycled row never keeps an older party's
         * values.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
        	
        	Party party = parties.get(position);

        	View rowView = convertView;
        	if(convertView == null) {
        		rowView = getLayoutInflater().inflate(R.layout.history_list, parent, false);
        	}
    		ImageView deleteButton = (ImageView) rowView.findViewById(R.id.historyDelete);
    		// The tag is rewritten on each bind because a recycled row may have shown another
    		// position. The click handler reads it back to know which party to delete.
    		deleteButton.setTag(position);
    		deleteButton.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				if(v.getId() == R.id.historyDelete) {
    					int position = (Integer)v.getTag();
    					deleteAlert(position).show();
    				}
    			}
    		});

    		TextView dateView = (TextView) rowView.findViewById(R.id.date);
    		TextView durationView = (TextView) rowView.findViewById(R.id.durationValue);
    		TextView perMilleView = (TextView) rowView.findViewById(R.id.promileValue);
			TextView beersCountView = (TextView) rowView.findViewById(R.id.beerValue);
			TextView shotsCountView = (TextView) rowView.findViewById(R.id.shotValue);
			
			// Converting to java.sql.Date makes toString print only the date in yyyy-mm-dd form,
			// dropping the time of day.
			Date date = new Date(party.getTimestamp().getTime());
			dateView.setText(date.toString());
			durationView.setText(AlcoUtilities.formattedDuration(party.getDuration()));
			// Two decimals, so a per mille of 0.456 is shown as 0.46 in a locale using a dot.
			perMilleView.setText(String.format("%.2f", party.getPerMille()));
			beersCountView.setText(String.valueOf(party.getBeersCount()));
			shotsCountView.setText(String.valueOf(party.getShotsCount()));
			
        	return rowView;
        }
    }
  	
	/* return alert dialog for deleting single party
	 * 
	 */
	private AlertDialog deleteAlert(final int position) {
		
		// The position is fixed when the dialog is built. Yes first deletes from the database
		// using the id at that position, then removes the list entry, so later rows shift up by
		// one. No only closes the dialog and changes nothing.
		AlertDialog alertDialog = new AlertDialog
				.Builder(this)
				.setTitle("Delete")
				.setMessage("Are you sure you want to forget about this party?")
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						
						// delete selected party from database
						dataSource.deleteParty(parties.get(position).getId());
						// delete selected party from list
						parties.remove(position);
						// notify adapter of the change
						adapter.notifyDataSetChanged();

		                // deleting party dialog should disappear
						dialog.dismiss();
					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					@Override
						public void onClick(DialogInterface dialog, int which) {
						// in case user doesn't want to delete party just close the dialog
						dialog.dismiss();
					}
				}).create();

		return alertDialog;
	}
}
