/*
 * Lists the notifications sent to the stored user and opens each one in a full-screen dialog.
 * onCreate reads User_Code, and onCreateView wires the row click handler, clears the four parallel
 * lists and, when online, starts GetHoliDay. That task posts the user code to get_notification
 * and, off the UI thread, stores each JSON entry's date, description, language and title. It then
 * shows either the list through a HolidayAdapter or the no-record text. Entries whose language is
 * "Gujarati" use the Noto Sans Gujarati asset font, both in rows and in the dialog.
 */
package com.miterix.vatsalyakhambhat;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationFragment extends Fragment {

	ListView listHoliday;

	TextView  txt_no_record_found;

	ConnectionDetector connectionDetector;
	private SharedPreferences appPreferences;

	private String usercode;

	/**
	 * Parallel lists indexed by list position. HolidayName's size is the entry count, and
	 * Holidaylang picks the font for each entry.
	 */
	List<String> HolidayName = new ArrayList<String>();
	List<String> HolidayDate = new ArrayList<String>();
	List<String> HolidayDisc = new ArrayList<String>();
	List<String> Holidaylang = new ArrayList<String>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_noti, container, false);

		listHoliday = v.findViewById(R.id.list_holiday_list);

		txt_no_record_found = v.findViewById(R.id.txt_no_record_found);

		// The listener is set before any data arrives. Clicks can only come from rows the adapter
		// shows, so position is always within the filled lists.
		listHoliday.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent,
					View arg1, final int position, long id) {

				// Only the exact string "Gujarati" selects the asset font; any other language,
				// including another letter case, keeps the default typeface.
				if (Holidaylang.get(position).equals("Gujarati")) {
					// The translucent, title-less theme makes the dialog cover the screen. Tapping
					// its root layout is the only way this code offers to close it.
					final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
					dialog.setContentView(R.layout.custom_dialog);

					// The font is loaded from assets on every click, and the path must match the
					// file bundled under assets/fonts.
					Typeface fonts = Typeface.createFromAsset(getActivity().getAssets(), "fonts/NotoSansGujarati-Regular.ttf");
					LinearLayout lin_alert = dialog.findViewById(R.id.dialog_LinearLayout);
					TextView	txt_sub = dialog.findViewById(R.id.txtfullsub);
					TextView	txt_dis = dialog.findViewById(R.id.txtfulldis);

					txt_sub.setTypeface(fonts);
					txt_sub.setText(HolidayName.get(position));							
					txt_dis.setTypeface(fonts);
					txt_dis.setText(HolidayDisc.get(position));

					lin_alert.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});

					dialog.show();

				}else{
					final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar);
					dialog.setContentView(R.layout.custom_dialog);

					LinearLayout lin_alert = dialog.findViewById(R.id.dialog_LinearLayout);
					TextView	txt_sub = dialog.findViewById(R.id.txtfullsub);
					TextView	txt_dis = dialog.findViewById(R.id.txtfulldis);

					txt_sub.setText(HolidayName.get(position));
					txt_dis.setText(HolidayDisc.get(position));

					lin_alert.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();          }
					});

					dialog.show();
				}

			}}); 

		// The lists outlive the view, so a new view empties them before they are fetched again.
		HolidayName.clear(); HolidayDate.clear(); HolidayDisc.clear(); Holidaylang.clear();
		if (AppConstant.isConnectingToInternet(getActivity())) {
			new GetHoliDay().execute();
		} 

		return v;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appPreferences 		= PreferenceManager.getDefaultSharedPreferences(getActivity());
		usercode 			= appPreferences.getString("User_Code", null);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getActivity().setTitle("Notifications");
	}

	/**
	 * Parses inputDate with inputFormat and rewrites it with outputFormat, both in the default
	 * locale; an empty format string falls back to the built-in default. A parse failure or a null
	 * inputDate is logged and returns an empty string, while a null format throws before the try
	 * block. For example, with "dd-MM-yyyy" and "dd MMM", day 07 of month 02 becomes "07 Feb" in
	 * an English locale.
	 */
	public static String formattedDateFromString(String inputFormat, String outputFormat, String inputDate){

		if(inputFormat.equals("")){
			inputFormat = "yyyy-MM-dd hh:mm:ss";
		}
		if(outputFormat.equals("")){
			outputFormat = "EEEE d 'de' MMMM 'del' yyyy";
		}

		String outputDate = "";

		SimpleDateFormat df_input 	= new SimpleDateFormat(inputFormat, java.util.Locale.getDefault());

		SimpleDateFormat df_oputput = new SimpleDateFormat(outputFormat, java.util.Locale.getDefault());
		java.util.Date date = null;
		try{
			date = df_input.parse(inputDate);
			outputDate = df_oputput.format(date);
		}catch(Exception e){
			Log.e("formattedDateFromString", "Exception in formateDateFromstring(): "+e.getMessage());
		}

		return outputDate;
	}

	/********************** Adapter For Holiday Details ************/
	public class HolidayAdapter extends BaseAdapter {

		/**
		 * Stores references to the fragment's name, date and language lists. Descriptions are not
		 * passed in; getView reads them straight from the fragment's HolidayDisc field.
		 */
		public HolidayAdapter(Context cContext,  List<String> HoliName, 
				List<String> holiDate,  List<String> holidaylang) {

			this._cContext = cContext;

			this.HoliName = HoliName;
			this.HoliDate = holiDate;
			this.Holidaylang = holidaylang;

		}

		List<String> HoliName = new ArrayList<String>();
		List<String> HoliDate = new ArrayList<String>();
		List<String> Holidaylang = new ArrayList<String>();

		Context _cContext;

		/**
		 * Counts HoliName, which GetHoliDay adds last for each entry, so the other lists are at
		 * least as long.
		 */
		public int getCount() {
			return HoliName.size();
		}

		/**
		 * Returns the whole name list whatever the position. The click handler reads the
		 * fragment's lists directly and never calls this.
		 */
		public Object getItem(int position) {
			return HoliName;
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			if (convertView == null) {

				LayoutInflater linflater = (LayoutInflater) _cContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = linflater.inflate(R.layout.raw_noti_list, null);
			}

			ImageView	imgSide =  convertView.findViewById(R.id.imgSide);

			TextView lblEventName = convertView.findViewById(R.id.txt_eventname);
			TextView lblDate = convertView.findViewById(R.id.txt_date);
			TextView lblDis = convertView.findViewById(R.id.txt_disc);


			if (Holidaylang.get(position).equals("Gujarati")) {

				Typeface fonts = Typeface.createFromAsset
						(_cContext.getAssets(), "fonts/NotoSansGujarati-Regular.ttf");

				lblEventName.setTypeface(fonts);
				lblDis.setTypeface(fonts);

				lblEventName.setText(HoliName.get(position));	

				lblDis.setText(HolidayDisc.get(position));

				// Server dates are expected as dd-MM-yyyy; a date in any other form leaves the
				// date label empty.
				lblDate.setText(formattedDateFromString("dd-MM-yyyy", "dd MMM", HoliDate.get(position)));

			}else{
				lblEventName.setText(HoliName.get(position));	
				lblDis.setText(HolidayDisc.get(position));
				lblDate.setText(formattedDateFromString("dd-MM-yyyy", "dd MMM", HoliDate.get(position)));

			}

			// Cycles three side colours by position: 0, 3 and 6 get clr1; 1, 4 and 7 get clr2; 2,
			// 5 and 8 get clr3. Position is never negative, so the three branches cover every row.
			if(position % 3 ==0){

				imgSide.setImageResource(R.drawable.clr1);

			}else if (position % 3 ==1){
				imgSide.setImageResource(R.drawable.clr2);

			}else if(position % 3 ==2){
				imgSide.setImageResource(R.drawable.clr3);

			}

			return convertView;
		}
	}


	/****************** Getting Notifications Asynctask *****************/ 
	public class GetHoliDay extends AsyncTask<String, String, String> {

		ServiceHandler jsonParser = new ServiceHandler();
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		/**
		 * This task's own dialog; onPostExecute is the only place that dismisses it.
		 */
		private ProgressDialog pdialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			pdialog = new ProgressDialog(getActivity());
			pdialog.setMessage("Getting Notifications..");
			pdialog.setCancelable(false);
			pdialog.show();

			// usercode is null when no User_Code was stored, and it is sent as it is.
			params.add(new BasicNameValuePair("usercode", usercode));
		}

		@Override
		protected String doInBackground(String... arg0) {

			try {

				String result = jsonParser.makeServiceCall(
						"https://school-portal.example/school_admin/webservice/get_notification", 1, params);

				if (result != null) {

					// A top-level JSON object or bad text throws here, leaving the lists empty so
					// the no-record text shows.
					JSONArray jsonArray = new JSONArray(result);

					// A missing key or malformed JSON throws and ends the loop. Entries already
					// added remain; HolidayName, which the adapter counts, is added last, so an
					// entry that is not whole is not shown.
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jObj = jsonArray.getJSONObject(i);

						HolidayDate.add(jObj.getString("date"));
						HolidayDisc.add(jObj.getString("desc"));
						
						Holidaylang.add(jObj.getString("language"));
						HolidayName.add(jObj.getString("title"));
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String file_url) {
			super.onPostExecute(file_url);
			// The screen was left or rotated meanwhile: its views and dialog are gone.
			if (getActivity() == null) return;
			if (pdialog.isShowing()) {
				pdialog.dismiss();
			}

			try {
				// A null response, a parse failure before the first entry and an empty array all
				// leave HolidayName empty.
				if (HolidayName.size()!=0) {
					listHoliday.setVisibility(View.VISIBLE);
					txt_no_record_found.setVisibility(View.GONE);


					HolidayAdapter holidayAdapter = new HolidayAdapter
							(getActivity(),HolidayName,HolidayDate,Holidaylang );
					listHoliday.setAdapter(holidayAdapter);


				} else {
					listHoliday.setVisibility(View.GONE);
					txt_no_record_found.setVisibility(View.VISIBLE);


				} 
			} catch (Exception e) {
				e.printStackTrace();
			} 
		}
	}

}
