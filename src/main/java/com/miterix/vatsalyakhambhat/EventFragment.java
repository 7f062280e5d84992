/*
 * Fetches the signed-in user's event list from the school web service and shows each event as a
 * grid cell with cover image, title and formatted date. onCreate reads the user code from default
 * shared preferences. onCreateView starts GetData when a connection is available. GetData fills
 * the fragment's four parallel arrays on a background thread, then on the UI thread either shows
 * the no-record text or installs a LazyAdapterPhoto over those arrays. Tapping a cell opens
 * EventGalleryActivity with that event's code and title.
 */
package com.miterix.vatsalyakhambhat;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventFragment extends Fragment {
    GridView eventGride;
    LazyAdapterPhoto adapter;
    /**
     * Four parallel arrays where index i is one event: date, code, cover image URL and title.
     * GetData writes them from a background thread. a_id also acts as the status flag: it is null
     * until a response parses and empty when the server reports no events.
     */
    String[] a_date;
    String[] a_id;
    String[] a_image_name;
    String[] a_name;
    TextView txt_no_record_found;
    private SharedPreferences appPreferences;
    private String usercode;
    private ConnectionDetector connectionDetector;
    private static final String TAG_ALBUM_ID = "album_id";
    private static final String TAG_ALBUM_NAME = "album_name";
    private static final String TAG_DATE = "date";
    private static final String TAG_IMAGE_NAME = "img_name";

    public EventFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_event, container, false);
        eventGride = rootView.findViewById(R.id.event_Gridview);
        txt_no_record_found = rootView.findViewById(R.id.txt_no_record_found);
        // With no connection no request is made, so the grid and the no-record text keep whatever
        // visibility the layout gives them.
        if(AppConstant.isConnectingToInternet(getActivity())) {
            new GetData().execute();
        }
        eventGride.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Open the gallery of the tapped event
                Intent i = new Intent(getActivity(), EventGalleryActivity.class);
                // position indexes the same arrays the adapter was built from, so the code and
                // title sent match the tapped cell.
                i.putExtra("A_Code", a_id[position]);
                i.putExtra("A_name", a_name[position]);
                startActivity(i);
            }

        });
        return rootView;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // This is read once, before onCreateView starts the request. It is null if the key was
        // never stored, and it is then sent as-is in the request.
        usercode = appPreferences.getString("User_Code",null);
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Set the toolbar title
        getActivity().setTitle("Event List");

    }


    /**
     * Its own id, name and image fields shadow the fragment's arrays of the same names. a_date has
     * no copy here, so getView reads the fragment's field, which GetData fills to the same length.
     */
    public class LazyAdapterPhoto extends BaseAdapter {

        private Activity activity;
        private String[] a_id;
        private String[] a_name;
        Context context;
        private String[] a_image_name;

        private LayoutInflater inflater = null;

        public LazyAdapterPhoto(Activity a, String[] ids, String[] names, String[] imageNames) {
            activity = a;
            context = a.getBaseContext();
            a_id = ids;
            a_name = names;
            a_image_name = imageNames;
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            // The other arrays are read at every index below this count, so they must be at least
            // as long as a_id.
            return a_id.length;
        }

        public Object getItem(int position) {
            // This returns the position itself, not event data. The click handler reads the arrays
            // directly by position.
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled cell is reused as-is. All three child views are looked up and rebound on
            // every call, so no stale text or image remains from an earlier event.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.event_photo_grid_cell,
                        null);
            }

            ImageView imgDarshans = convertView.findViewById(R.id.imgDarshan);
            TextView txtPhotoAlbum = convertView.findViewById(R.id.txttext);
            TextView txtDate = convertView.findViewById(R.id.txttextDate);
            txtPhotoAlbum.setText(a_name[position]);
            // The server sends yyyy-MM-dd. The text shows a two-digit day, the full month name in
            // the device locale, a comma, and the year. An unparseable date gives empty text.
            txtDate.setText(formattedDateFromString("yyyy-MM-dd", "dd MMMM, yyyy", a_date[position]));
            // The app icon shows until Picasso finishes loading the cover image from its URL.
            Picasso.with(activity).load(a_image_name[position]).placeholder(R.drawable.icon).into(imgDarshans);

            return convertView;
        }

    }

    /**
     * onPreExecute runs on the UI thread: it shows a dialog the user cannot dismiss and adds the
     * user code to the request. doInBackground posts the request and parses the response into the
     * fragment's arrays. onPostExecute hides the dialog and picks which view to show.
     */
    private class GetData extends AsyncTask<Void, Void, Void> {
        ServiceHandler sh = new ServiceHandler();
        String jsonStr;
        ProgressDialog pdialog;
        List<NameValuePair> param = new ArrayList<NameValuePair>();
        String PhotoUrl;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pdialog = new ProgressDialog(getActivity());
            pdialog.setMessage("Please wait..");
            pdialog.setCancelable(false);
            pdialog.show();
            param.add(new BasicNameValuePair("usercode", usercode));

        }

        @Override
        protected Void doInBackground(Void... params) {
            jsonStr = sh.makeServiceCall("https://school-portal.example/school_admin/webservice/get_events", 1,param);
            if (jsonStr != null) {
                Log.w("json", jsonStr);
                try {
                    // Getting JSON Array node
                    JSONArray albums = new JSONArray(jsonStr);

                    // Only the first element's "validation" field is checked. An empty array
                    // throws here into the catch, which leaves a_id unchanged.
                    if(albums.getJSONObject(0).getString("validation").equals("false"))
                    {
                        // No events: onPostExecute shows the no-record text on the UI thread, as
                        // views may not be touched here.
                        a_id = new String[0];
                    }
                    else
                    {
                        // All four arrays are sized from the same response, so each index lines up
                        // across them.
                        a_date = new String[albums.length()];
                        a_id = new String[albums.length()];
                        a_image_name = new String[albums.length()];
                        a_name = new String[albums.length()];

                        // looping through all events
                        for (int i = 0; i < albums.length(); i++) {
                            JSONObject event = albums.getJSONObject(i);
                            a_date[i] = new String();
                            a_date[i] = event.getString("event_dt").toString();
                            a_image_name[i] = new String();
                            a_image_name[i] = event.getString("cover_img").toString();
                            a_name[i] = new String();
                            a_name[i] = event.getString("event_title").toString();
                            a_id[i] = new String();
                            a_id[i] = event.getString("event_code").toString();


                        }
                    }


                } catch (final JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The screen was left or rotated meanwhile: its views and dialog are gone.
            if (getActivity() == null) return;
            // If the dialog is already gone, dismiss is not called again.
            if (pdialog.isShowing())
                pdialog.dismiss();

            try {
                // a_id is empty after a "false" validation, and still null after a failed request
                // or a JSON error; both show the no-record text.
                if (a_id == null || a_id.length == 0) {
                    txt_no_record_found.setVisibility(View.VISIBLE);
                    eventGride.setVisibility(View.GONE);
                } else {
                    // onPostExecute already runs on the UI thread, so this Runnable runs at once
                    // rather than being queued.
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {

                            adapter = new LazyAdapterPhoto(getActivity(), a_id, a_name,
                                    a_image_name);
                            eventGride.setAdapter(adapter);
                            txt_no_record_found.setVisibility(View.GONE);
                            eventGride.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }


        }

    }

    /**
     * Reformats a date string from one SimpleDateFormat pattern to another in the default locale.
     * An empty pattern is replaced by the fixed default for that side. A parse or format failure
     * is logged and gives "", so callers always receive a string.
     */
    public static String formattedDateFromString(String inputFormat, String outputFormat, String inputDate)
    {
        String outputDate="";

        // Set default input date format if not specified
        if(inputFormat.equals("")){
            inputFormat="yyyy-MM-dd hh:mm:ss";
        }

        // Set default output date format if not specified
        if(outputFormat.equals("")){
            outputFormat="EEEE d 'de' MMMM 'del' yyyy";
        }

        SimpleDateFormat inputDateformat = new SimpleDateFormat(inputFormat, Locale.getDefault());
        SimpleDateFormat outputDateformat = new SimpleDateFormat(outputFormat, Locale.getDefault());

        // Format input date to output date .
        try {
            // parse throws ParseException on text that does not match inputFormat. The catch turns
            // that into the empty result.
            outputDate = outputDateformat.format(inputDateformat.parse(inputDate));
        } catch (Exception e) {
            Log.e("formattedDateFromString", "Exception in formateDateFromstring(): " + e.getMessage());
        }

        return outputDate ;
    }
}
