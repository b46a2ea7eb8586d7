/*
 * Edits one service entry: the "id" extra picks an existing record, and -1 means a new one.
 * onStart fills the form through loadRecord. The two choice buttons open popups whose callbacks
 * store a negative code in firstChoice or secondChoice and relabel the button. The save button
 * runs saveRecord, which checks the form and inserts or updates through ItemRecordReader, and an
 * existing record can also be deleted after a confirm dialog. firstChoice, secondChoice and
 * quantity use -1 for not yet set, which keeps loadRecord from overwriting the user's input when
 * onStart runs again.
 */
package gmin.app.reservations.ds.free;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.activity.ComponentActivity;

import app.calc.AppInfo;
import app.calc.ChoicePopups;
import app.calc.DatabaseHelper;
import app.calc.DialogHelper;
import common.ItemRecordReader;
import app.calc.ServiceSetupHelper;
import app.calc.SettingsStore;

/**
 * activity to create, edit or delete a service entry
 * 
 */

public class ServiceEditAct_ds extends ComponentActivity
{

	private ServiceSetupHelper controller;
	ComponentActivity activity = this;

	// database helper
	private DatabaseHelper dbHelper;

	// ID of the record being
	// edited
	private long recordId = -1;

	private int firstChoice = -1;
	private int secondChoice = -1;
	/**
	 * Set to the stored quantity the first time loadRecord runs, or to 0 for a new record; after
	 * that, later starts leave the quantity field's text as the user left it.
	 */
	private int quantity = -1;

	// callback for fields options - first set
	Handler.Callback firstButtonCallback = new Handler.Callback()
	{

		@Override
		public boolean handleMessage(Message msg)
		{

			// msg.arg1 holds the id of the row picked in the popup. Each of the four known rows
			// maps to a negative code that updateFirstButtonText turns back into a label, and any
			// other id returns without changing firstChoice.
			switch (msg.arg1)
			{
			case R.id.lln_person:

				firstChoice = -9996;

				break;

			case R.id.lln_company:

				firstChoice = -9999;

				break;

			case R.id.lln_region:

				firstChoice = -9997;

				break;

			case R.id.lln_phone:

				firstChoice = -9998;

				break;

			default:

				return true;

			}

			updateFirstButtonText();

			return true;

		}

	};

	// callback for fields options - second set
	Handler.Callback secondButtonCallback = new Handler.Callback()
	{

		@Override
		public boolean handleMessage(Message msg)
		{

			// Same scheme for the second set, with two codes; -9994 also shows the time field,
			// through updateSecondButtonText.
			switch (msg.arg1)
			{
			case R.id.lln_only_one:

				secondChoice = -9994;

				break;

			case R.id.lln_more:

				secondChoice = -9995;

				break;

			default:

				return true;

			}

			updateSecondButtonText();

			return true;

		}

	};

	
	/**
	 * Only the dialog's OK button deletes, and only for an existing record.
	 */
	Handler.Callback deleteCallback = new Handler.Callback()
	{

		@Override
		public boolean handleMessage(Message msg)
		{

			// Any other button, or OK on a new record, does nothing and leaves the activity open;
			// returning false lets the Handler's own handleMessage run as well.
			switch (msg.arg1)
			{
			case R.id.dia_okbtn:

				// delete if ok

				if (recordId != -1)
				{
					ItemRecordReader.deleteItem(recordId, activity,
							dbHelper);

					setResult(Activity.RESULT_OK);

					finish();
				}

				break;

			}

			return false;

		}

	};
	
	
	// show the time field only for the second option set's first choice
	private void updateTimeFieldVisibility()
	{
		if(secondChoice == -9994)
		{
			findViewById(R.id.ftime).setVisibility(View.VISIBLE);
		}
		else
		{
			findViewById(R.id.ftime).setVisibility(View.GONE);
		}
	}
	
	
	/**
	 * Called with the id of the clicked button. For save it checks, in this order, the site name,
	 * the price text, and then that both choices are set and both choice buttons show a label. The
	 * first failure shows a message and returns with the activity still open, and the paths that
	 * pass end with RESULT_OK and finish.
	 */
	private void saveRecord(int type)
	{
		
		ContentValues values = new ContentValues();
		
		
		if (type == R.id.ib_delete)
		{
			ItemRecordReader.deleteItem(recordId, activity, dbHelper); 
		}
		else
			
			if (type == R.id.theButton)
		{
			
			if (((EditText) findViewById(R.id.ppc_sitenamevalue))
					.getText().toString() == null
					|| 
					((EditText) findViewById(R.id.ppc_sitenamevalue))
					.getText().toString().isEmpty())
			{
				AppInfo.showMessage(
						activity,
						getString(R.string.pa_siteho).replace(":", "")
								+ " !");

				
				return;
			}

			if (((EditText) findViewById(R.id.regionprice))
					.getText().toString() == null
					|| ((EditText) findViewById(R.id.regionprice))
							.getText().toString().isEmpty())
			{
				AppInfo.showMessage(
						activity,
						getString(R.string.person_setter).replace(":", "")
								+ " !");

				return;
			}
			else
			
			if (firstChoice == -1 || secondChoice == -1
					||
					((Button) findViewById(R.id.lName)).getText().toString() == null
					|| ((Button) findViewById(R.id.lName)).getText().toString().isEmpty()
					||
					((Button) findViewById(R.id.salut)).getText().toString() == null
					|| ((Button) findViewById(R.id.salut)).getText().toString().isEmpty())
			{
				AppInfo.showMessage(
						activity,
						getString(R.string.itemtype).replace(":", "")
								+ " !");

				
				return;
			}
			else
			{

			values.put(getResources().getString(
					R.string.ss_namekey),
					((EditText) findViewById(R.id.ppc_sitenamevalue))
							.getText().toString().trim());

			values.put(getResources().getString(
					R.string.ss_namekey2),
					((EditText) findViewById(R.id.ppc_namevalue1))
							.getText().toString().trim());

			if (firstChoice != -1)
			{
				values.put(
						getResources().getString(
								R.string.ss_namekey1),
						firstChoice);
			}

			if (secondChoice != -1)
			{
				values.put(
						getResources().getString(
								R.string.ss_namekeyx),
						secondChoice);
			}

			// A comma decimal separator is swapped for a point, so "12,5" is stored as 12.5, and
			// text that still does not parse is stored as 0.
			double price = 0;
			if(((EditText) findViewById(R.id.regionprice))
					   .getText().toString() != null && !((EditText) findViewById(R.id.regionprice))
							   .getText().toString().isEmpty())
			{
				try
				{
					price = Double.parseDouble(((EditText) findViewById(R.id.regionprice))
									.getText().toString().replace(",", "."));
				}
				catch (Exception e)
				{
					price = 0;
				}

				
			}

			values.put(
					getResources().getString(
							R.string.ss_namekey3),
					price);
			
			String quantityText = ((EditText) findViewById(R.id.ppc_namevalue2))
					.getText().toString();
			// An empty quantity, or one that does not parse, is stored as 0.
			if(quantityText == null || quantityText.isEmpty())
				quantityText = "0";
			int quantityValue = 0;
			try
			{
				quantityValue = Integer.parseInt(quantityText);
			}
			catch (NumberFormatException e)
			{
				quantityValue = 0;
			}

			values.put(
					getResources().getString(
							R.string.ss_namekey4),
					quantityValue);

			// Stored as 1 or 0; loadRecord treats 0 as unchecked and any other value as checked.
			values.put(
					getResources().getString(
							R.string.ss_namekey5),
					((CheckBox) findViewById(R.id.ppc_onlinecheck)).isChecked() ? 1 : 0);

			// -1 marks a new record, which is inserted as a new row; otherwise the record with
			// this id is overwritten.
			if (recordId == -1)
			{
				ItemRecordReader.insertItem(values, activity,
						dbHelper);
			}
			else
			{
				ItemRecordReader.updateItem(recordId, values,
						activity, dbHelper);
			}
			}
		}

		setResult(Activity.RESULT_OK);

		finish();

	}
	
	
	/**
	 * Fills the form from the stored record, or with a price and quantity of 0 for a new one. If
	 * the record cannot be read or is empty it returns early and skips the unit label and the
	 * time-field update at the end.
	 */
	private void loadRecord()
	{

		// load if it is
		// an existing one

		if (recordId != -1)
		{

			ContentValues values = ItemRecordReader.readItem(
					recordId, activity, dbHelper);

			if(values == null || values.size() == 0)
			{
				return;
			}
			
			((EditText) findViewById(R.id.ppc_sitenamevalue))
			.setText(values.getAsString(
					activity.getString(R.string.ss_namekey)));
					
			((EditText) findViewById(R.id.ppc_namevalue1))
			.setText(values.getAsString(
					activity.getString(R.string.ss_namekey2)));

			// Whole prices are shown without decimals and others with two: 12.0 becomes "12" and
			// 12.5 becomes "12.50". String.format uses the default locale, so the separator may be
			// a comma, which saveRecord turns back into a point.
			Double price = values.getAsDouble(
					activity.getString(R.string.ss_namekey3));

			String formatPattern = "";
			if ( price % 1 != 0.0)
			{
				formatPattern = "%.2f";
			}
			else
			{
				formatPattern = "%.0f";
			}
			
			((EditText) findViewById(R.id.regionprice))
			.setText(String.format(formatPattern, price));
			
			if(values.getAsInteger(
					activity.getString(R.string.ss_namekey5))
					== 0)
			{
				((CheckBox) findViewById(R.id.ppc_onlinecheck)).setChecked(false);
			}
			else
			{
				((CheckBox) findViewById(R.id.ppc_onlinecheck)).setChecked(true);
			}
			
			// Filled only while still -1, so a choice picked in a popup survives a later onStart.
			if(firstChoice == -1)
			{
				firstChoice = values.getAsInteger(
						activity.getString(R.string.ss_namekey1));

			}
			updateFirstButtonText();
			
			if(secondChoice == -1)
			{
				secondChoice = values.getAsInteger(
						activity.getString(R.string.ss_namekeyx));
			}
			updateSecondButtonText();
			
			
			if(quantity == -1)
			{
				quantity = values.getAsInteger(
						activity.getString(R.string.ss_namekey4));
				
				((EditText) findViewById(R.id.ppc_namevalue2))
				.setText(quantity+"");
				
			}
			
		}
		else
		{
			(
			(EditText) findViewById(R.id.regionprice))
			.setText("0");
			
			quantity = 0;
			
			((EditText) findViewById(R.id.ppc_namevalue2))
			.setText(quantity+"");
		}
			
			
			// The unit label is the first token of the set_planeq setting, split at commas or
			// spaces and prefixed with a space; for example a setting "kg, g" gives " kg".
			String unitText = " " + 
			SettingsStore.getParamValue(activity,
		    		activity.getString(R.string.set_planeq))
		    		.trim().split("[,\\ ]")[0];

			if(unitText != null && !unitText.isEmpty())
			{ 
			((TextView)findViewById(R.id.unittxt)).setText(unitText);
			}

			updateTimeFieldVisibility();
	}

	
	/**
	 * Updates the time field first, so its visibility follows secondChoice even when the code has
	 * no label; an unknown code leaves the button text as it is.
	 */
	private void updateSecondButtonText()
	{
		updateTimeFieldVisibility();
		
		int tf = -1;
		
		switch (secondChoice)
		{
		case -9994:
			tf = R.string.x_only_one;
			break;
		case -9995:
			tf = R.string.x_more;
			break;
		}

		if(tf == -1)
		{
			return;
		}
		
		((Button) activity
				.findViewById(R.id.salut))
				.setText(activity
						.getString(tf));
	}
	
	/**
	 * Turns the firstChoice code back into the label of the lName button, and -1 or any unknown
	 * code leaves the text as it is.
	 */
	private void updateFirstButtonText()
	{
		int tf = -1;
		
		switch (firstChoice)
		{
		case -9996:
			tf = R.string.r_person;
			break;
		case -9998:
			tf = R.string.r_phone;
			break;
		case -9999:
			tf = R.string.r_company;
			break;
		case -9997:
			tf = R.string.r_region;
			break;
		
		}

		if(tf == -1)
		{
			return;
		}
		
		((Button) activity
				.findViewById(R.id.lName))
				.setText(activity
						.getString(tf));
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);



	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		AppInfo.adjustLayout(activity, R.id.main_tablayout);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		AppInfo.applyTheme(activity);

		// requestWindowFeature has to come before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.service_edit);

		AppInfo.adjustLayout(activity, R.id.main_tablayout);


		// database helper
		dbHelper = new DatabaseHelper(getApplicationContext());

		// get the item ID or (-1) for new
		recordId = getIntent().getLongExtra("id", -1);

		// first choice options button listener
		((Button) findViewById(R.id.lName))
				.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View button)
					{
						ChoicePopups.showChoicePopup(
								activity,
								button,
								activity
										.getString(R.string.itemtype),
								ChoicePopups.OPTION_7,
								firstButtonCallback);

					}
				});

		// second choice options button
		// listener
		((Button) findViewById(R.id.salut))
				.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View button)
					{
						ChoicePopups.showChoicePopup(
								activity,
								button,
								activity
										.getString(R.string.itemtype),
								ChoicePopups.OPTION_10,
								secondButtonCallback);

					}
				});

		// save button listener
		((ImageButton) findViewById(R.id.theButton))
				.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View view)
					{
						saveRecord(view.getId());

					}
				});

		// delete button listener
		if (recordId != -1)
		{
			((ImageButton) findViewById(R.id.ib_delete))
					.setOnClickListener(new View.OnClickListener()
					{
						public void onClick(View view)
						{

							// The dialog reports the pressed button to deleteCallback, which
							// deletes only on OK.
							DialogHelper.showConfirmDialog(
									view,
									"?",
									"",
									deleteCallback,
									false);

						}
					});
		}
		else
		{
			((ImageButton) findViewById(R.id.ib_delete))
					.setVisibility(View.GONE);
		}

		// discard listener
		((ImageButton) findViewById(R.id.ib_discard))
				.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View view)
					{
						// Writes nothing and returns RESULT_CANCELED.
						setResult(Activity.RESULT_CANCELED);
						finish();
					}
				});

		controller = new ServiceSetupHelper();
		controller.setup(activity);
		
	}

	@Override
	protected void onDestroy()
	{

		if (dbHelper != null)
			dbHelper.close();

		super.onDestroy();
	}

	@Override
	protected void onPause()
	{

		super.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onStart()
	{

		// The form is reloaded on every start, and the -1 guards in loadRecord keep the user's
		// choices and quantity.
		super.onStart();

		// load the record
		loadRecord();

	}

}
