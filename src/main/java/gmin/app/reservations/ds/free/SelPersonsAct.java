/*
 * Lets the user tick persons from the guest store and returns the phone numbers or company names
 * of the ticked ones, joined by commas, to the calling activity. onCreate reads the caller's
 * extras ("ct" picks the returned field, "svi" is passed back, "idss" preselects ids), builds the
 * shared row layout params and wires the filter box and buttons. onStart then loads every person
 * into the static list and builds the rows. Each row's check box listener keeps selectedIds in
 * step with the ticks, and the confirm button turns selectedIds into the result string.
 */
package gmin.app.reservations.ds.free;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.calc.AppInfo;
import app.calc.AppointmentRepository;
import app.calc.DatabaseHelper;
import app.calc.GuestStore;
import app.calc.PersonRecord;
import app.calc.SettingsStore;

import widget.PersonCheckBox;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class SelPersonsAct extends Activity
{
	
	
	Activity activity = this;
	
	/**
	 * Static, so every instance of this activity shares it; onStart replaces it with a fresh load
	 * from the guest store before the rows are built.
	 */
	private static ArrayList<PersonRecord> persons = new ArrayList<>();
	
	SettingsStore settingsHelper = null;
	ContentValues settingsValues = null;
	

	
	
	DatabaseHelper dbHelper = null;

	
	
	/**
	 * Ids of the ticked persons, in the order they were added; onCreate replaces it with the ids
	 * parsed from the "idss" extra, and those rows then start ticked.
	 */
	ArrayList<Long> selectedIds = new ArrayList<>();
	/**
	 * Set from the "ct" extra: 1 returns phone values and hides persons without one, 2 does the
	 * same for company names, and any other value shows every person and returns empty entries.
	 */
	int contentType = 0;
	/**
	 * Set from the "svi" extra and only passed back in the result.
	 */
	int savedIndex = -1;
	
	
	/**
	 * Discard cancels with an empty intent. Confirm builds the "iss" string by walking selectedIds
	 * in order and looking each id up in persons, and a comma goes before every id after the first
	 * even when no person matches it. Example: selectedIds [3, 7], contentType 1 and phones 111
	 * and 222 give "111,222".
	 */
	private void handleButtonClick(View currentButton)
	{
		Intent intent;
		intent = new Intent();

		if (currentButton.getId() == R.id.ib_discard)
		{
			setResult(Activity.RESULT_CANCELED, intent);
			finish();
		}

		if (currentButton.getId() == R.id.theButton)
		{
			

			String result = "";
			for (long pId : selectedIds)
			{
				if(result.length() > 0) result += ",";
				

				
				for (PersonRecord personRecord : persons)
				{
					if(personRecord.getId() == pId)
					{
				
						if(contentType == 1)
							result += personRecord.getValues().getAsString(
									getString(R.string.ppc_phone));
						else if(contentType == 2) 
							result += personRecord.getValues().getAsString(
									getString(R.string.ppc_companyname));
					}
				}
				
			}
			intent.putExtra("iss", result);
			// -1 is the default when the caller sent no "svi" extra, so the index is only returned
			// when one was given.
			if (savedIndex != -1)
				intent.putExtra("svi", savedIndex);
			if (contentType != -1)
				intent.putExtra("ct", contentType);
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	}
	
	
	
	LinearLayout.LayoutParams checkParams;
	LinearLayout.LayoutParams textParams;
	
	
	private void refresh()
	{
		populateList();
	}

	/**
	 * Rebuilds everything inside lin4 from persons: first a select-all row, then one row for each
	 * person that passes the name filter and the content-type check. Ticks are restored from
	 * selectedIds, so the selection survives each rebuild that a filter edit triggers, even for
	 * rows that drop out of view.
	 */
	private void populateList()
	{
		((LinearLayout) findViewById(R.id.lin4)).removeAllViews();
		
		final LinearLayout.LayoutParams layParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, 
				ViewGroup.LayoutParams.WRAP_CONTENT);
		layParams.setMargins(0, getResources().getDimensionPixelSize(R.dimen.margin_5), 
						0, getResources().getDimensionPixelSize(R.dimen.margin_5));
		
		int icsCid = AppInfo.getThemeResource(activity,
				R.attr.customCheckDrawable);
		
		PersonCheckBox et = new PersonCheckBox(activity, -1);

		LinearLayout.LayoutParams layParamsEnt = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 
				ViewGroup.LayoutParams.WRAP_CONTENT);
		layParamsEnt.topMargin = layParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.margin_5);
		
		// "select all" check box in the first row
		PersonCheckBox all = new PersonCheckBox(activity, -1);
		
		all.setButtonDrawable(icsCid);
		all.setChecked(false);
		all.setSingleLine();
		all.setText("");
		all.setPadding(0, 0, 0, 0);

		// Sets every PersonCheckBox in every row of lin4 to this state, and each person box's own
		// listener then adds or removes its id in selectedIds. Only rows now shown are reached, so
		// persons hidden by the filter keep their state.
		all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked)
			{
				
				for(int i = 0; i < ((LinearLayout) findViewById(R.id.lin4)).getChildCount(); i++)
				{
					if(((LinearLayout) findViewById(R.id.lin4)).getChildAt(i) instanceof LinearLayout)
					{
						LinearLayout llin = (LinearLayout) ((LinearLayout) findViewById(R.id.lin4)).getChildAt(i);
						
						for(int j = 0; j < llin.getChildCount(); j++)
						{
							if(llin.getChildAt(j) instanceof PersonCheckBox)
							{
								((PersonCheckBox) llin.getChildAt(j)).setChecked(isChecked);
							}
						}
						
						
					}
				}
				
				
				
			}

		});

		TextView firstLine = new TextView(activity);
		firstLine.setTextAppearance(activity,
				R.style.TextViewReserItemStyle);

		firstLine.setSingleLine();
		firstLine.setText("");
		firstLine.setTextColor(AppInfo.getThemeColor(activity, R.attr.reserTextItemColor ));
		firstLine.setPadding(getResources().getDimensionPixelSize(R.dimen.margin_13),
				getResources().getDimensionPixelSize(R.dimen.margin_5),
				getResources().getDimensionPixelSize(R.dimen.margin_5),
				getResources().getDimensionPixelSize(R.dimen.margin_5));
		
		LinearLayout smallLin = new LinearLayout(activity);
		smallLin.setOrientation(LinearLayout.HORIZONTAL);
		
		
		smallLin.addView(all, checkParams);
		smallLin.addView(firstLine);
		((LinearLayout) findViewById(R.id.lin4)).addView(smallLin, layParamsEnt);
		
	
		
		for(final PersonRecord personRecord : persons)
		{
			smallLin = new LinearLayout(activity);
			smallLin.setOrientation(LinearLayout.HORIZONTAL);
			smallLin.setPadding(0, 0, 0, 0);
			
			// With non-blank filter text, a person is kept only if the trimmed, lower-cased text
			// occurs anywhere in the lower-cased given name or last name. Example: typing " Ann "
			// keeps a person whose last name is "Joanna".
			if(((EditText) findViewById(R.id.filterPersons)).getText().toString()
			   .trim().length() > 0)
			{
				// the typed text is matched literally, not as a pattern
				String filter = 
					".*" +
					Pattern.quote(((EditText) findViewById(R.id.filterPersons)).getText()
					.toString().trim()
					.toLowerCase()) +
					".*";
				
				String givenName = personRecord.getValues().getAsString(activity.getString(R.string.ppc_namekey));
				String lastName = personRecord.getValues().getAsString(activity.getString(R.string.ppc_namekey2));
				
				if(!((givenName != null && givenName.toLowerCase().matches(filter))
					|| 
					(lastName != null && lastName.toLowerCase().matches(filter))
					))
					{
						continue;
					}
				
			}
			
		
			// The box carries the person's id, and its listener checks selectedIds before it adds
			// or removes, so no id is stored twice.
			PersonCheckBox ett = new PersonCheckBox(activity, personRecord.getId());
			
			ett.setButtonDrawable(icsCid);
			final long personId = personRecord.getId();
			ett.setChecked(false);
			ett.setSingleLine();
			ett.setText("");
			ett.setTextColor(AppInfo.getThemeColor(activity, R.attr.reserTextItemColor ));
			ett.setPadding(0, 0, 0, 0);
			
			ett.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
											 boolean isChecked)
				{
					
					
					if(!isChecked)
					{
						if(selectedIds.contains(personId))
							selectedIds.remove(Long.valueOf(personId));
					}
					else
					{
						if(!selectedIds.contains(personId))
							selectedIds.add(personId);
					}

					
				}

			});

			// The listener is already attached, so this setChecked fires it, but the id is already
			// in selectedIds and is not added again.
			if(selectedIds.size() > 0 && selectedIds.contains(personRecord.getId()))
				ett.setChecked(true);
			
			smallLin.addView(ett, checkParams);

			String fullName =
					personRecord.getValues().getAsString(getString(R.string.ppc_namekey))
							+ (personRecord.getValues().getAsString(getString(R.string.ppc_namekey))==null
							|| 
							personRecord.getValues().getAsString(getString(R.string.ppc_namekey)).isEmpty()
							?
									""
									:
									" ")
							+
							personRecord.getValues().getAsString(getString(R.string.ppc_namekey2))
							;

			String lastName = personRecord.getValues().getAsString(getString(R.string.ppc_namekey2));
			
			
			// skip persons without the value the caller asks for
			if(
					contentType == 1
					?
					(personRecord.getValues().getAsString(getString(R.string.ppc_phone)) == null || 
					 personRecord.getValues().getAsString(getString(R.string.ppc_phone)).isEmpty())
					:
					
					contentType == 2
					?
					(personRecord.getValues().getAsString(getString(R.string.ppc_companyname)) == null || 
					 personRecord.getValues().getAsString(getString(R.string.ppc_companyname)).isEmpty())
					: false)
			{
				continue;
			}
			
			
			// The name filter runs before the content-type check, so a person needs both a
			// matching name and the requested value to get a row.
			firstLine = new TextView(activity);
			firstLine.setTextAppearance(activity,
					R.style.TextViewReserItemStyle);

			firstLine.setSingleLine();
			firstLine.setGravity(Gravity.CENTER_VERTICAL);
			firstLine.setText(
					
					GuestStore.getDisplayName(activity, dbHelper, personRecord.getId(), 2)
					);
					
			firstLine.setTextColor(AppInfo.getThemeColor(activity, R.attr.reserTextItemColor ));

			
			
			smallLin.addView(firstLine, textParams);
			
			
			smallLin.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View view)
				{
					
					
				}
				
			});
			
			
			
			((LinearLayout) findViewById(R.id.lin4)).addView(smallLin, layParamsEnt);
		}
		
	}

		
	@Override
	protected void onActivityResult(
			int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		AppInfo.applyTheme(activity);
		setContentView(R.layout.selpersons);
		
		if(getIntent() != null)
		{
			contentType = getIntent().getIntExtra("ct", 0);
			savedIndex = getIntent().getIntExtra("svi", -1);
		}
		
		
		
		
		settingsHelper = new SettingsStore(getApplicationContext());
		settingsValues = SettingsStore.readAllParams(getApplicationContext());

		dbHelper = new DatabaseHelper(getApplicationContext());
		
		// These ids must be set before onStart builds the rows so that the matching boxes start
		// ticked.
		selectedIds = AppointmentRepository.parseIds(getIntent().getStringExtra("idss"));

		// Shared by every check box that populateList adds, including the select-all box, and
		// gives each row the service_min_height height, centred vertically.
		checkParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, 
				(int) (1.0f * getResources().getDimensionPixelSize(R.dimen.service_min_height)));
		
		checkParams.setMargins(getResources().getDimensionPixelSize(R.dimen.margin_13), 0, getResources().getDimensionPixelSize(R.dimen.margin_5), 0);
		checkParams.gravity = Gravity.CENTER_VERTICAL;
		
		textParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT);
		
		textParams.setMargins(getResources().getDimensionPixelSize(R.dimen.margin_8), 0, 
						getResources().getDimensionPixelSize(R.dimen.margin_5), 0);
		textParams.gravity = Gravity.CENTER_VERTICAL;
		
		
		((EditText) findViewById(R.id.filterPersons)).setText("");
		((EditText) findViewById(R.id.filterPersons)).setHint(getApplicationContext()
    			.getResources().getString(R.string.persons_search));
		
		((EditText) findViewById(R.id.filterPersons)).addTextChangedListener(new TextWatcher()
		{

			@Override
			public void afterTextChanged(Editable editable)
			{
				// The field is cleared before this watcher is added, so no list is built from
				// onCreate; each later edit rebuilds the list with the new filter.
				populateList();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after)
			{
				
				
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count)
			{
				
			}
			
		});
		
		
		findViewById(R.id.theButton).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View currentButton)
			{
				handleButtonClick(currentButton);
			}
		});
		findViewById(R.id.ib_discard).setOnClickListener(v -> handleButtonClick(v));
		
		
		
		// Stays visible until onStart has loaded persons and built the list.
		findViewById(R.id.progr10).setVisibility(View.VISIBLE);


	}
	
	@Override
	protected void onDestroy() {
		
		
		if(dbHelper != null)
			dbHelper.close();
		
		
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		
		
		super.onStart();
		
		((LinearLayout) findViewById(R.id.lin4)).removeAllViews();

		// Reloads on every start, so changes made elsewhere show when the user returns, while
		// selectedIds is kept and earlier ticks come back.
		persons = GuestStore.getAll(activity, dbHelper);
		refresh();

		findViewById(R.id.progr10).setVisibility(View.GONE);

	}
	
	
	
	
}
