/*
 * Fetches the current student's complaint messages from a web service and shows them as a list,
 * opening a details screen for a tapped row. onCreate reads student_code from the default
 * preferences, and onCreateView builds the request URL from it and starts GetData when a
 * connection is available. GetData fills parallel arrays, indexed by response row, off the main
 * thread. It then either sets a CustomAdapter over four of those arrays or shows an error toast.
 * The click listener reads complain_code and msg_from at the tapped position, so list positions
 * must match array indices.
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import es.dmoral.toasty.Toasty;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParentsMessageList extends Fragment
{
    /**
     * JSON keys read from each response row; the sender comes from the first_name field, not from
     * a dedicated sender key.
     */
    private static final String TAG_VALIDATION = "validation";
    private static final String TAG_MSG_FROM = "first_name" ;
    private static final String TAG_MSG_TO = "complaint_to";
    private static final String TAG_SRNO = "sr_no";
    private static final String TAG_DATE = "date";
    private static final String TAG_TITLE = "title";
    private static final String TAG_DESC = "description";
    private static final String TAG_COMPLAIN_CODE = "complaint_code";

    private String jsonStr = "";

    ListView listoptions;

    CustomAdapter adapter;
    TextView txt_msg;


    /**
     * Parallel arrays with one slot per row of the last response, where index i in every array
     * describes the same message. Each GetData run replaces them all.
     */
    String[] validation;
    String[] srno;
    String[] msg_date;
    String[] msg_title;
    String[] msg_desc;
    String[] complain_code;
    String[] msg_from;
    String[] msg_to;
    SharedPreferences msg_data;
    /**
     * Values from the most recently tapped row, passed as extras to the details screen.
     */
    String sel_complain_code, sel_msg_from;
    // True when the server reported valid rows, false when it reported none
    public Boolean validated;
    private String url = "";
    private String student_code;
    private ProgressDialog pdialog;
    private SharedPreferences appPreferences;
    SharedPreferences sp;
    SharedPreferences cc;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().setTitle("Messages");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Null when no code has been stored, in which case the string concatenation below inserts
        // the text "null" into the query.
        student_code = appPreferences.getString("student_code", null);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.parents_message_list, container, false);
        listoptions = rootview.findViewById(R.id.listoptions);
        // Rebuilt whenever the view is created, so a recreated view issues a fresh request; the
        // code is appended without URL encoding.
        url = "https://school-portal.example/school_admin/webservice/get_complain?student_code="+student_code;

        // Without a connection no request is sent and the list stays empty with no message shown.
        if (AppConstant.isConnectingToInternet(getActivity()))
        {
            new GetData().execute();
        }

        listoptions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes the fragment's arrays directly because the adapter presents
                // rows in response order.
                sel_complain_code = complain_code[position];
                sel_msg_from = msg_from[position];
                Intent i = new Intent(getActivity(),ParentsMessageDetails.class);
                i.putExtra("Complain_Code",sel_complain_code);
                i.putExtra("Msg_From",sel_msg_from);
                startActivity(i);
            }
        });
        return rootview;
    }

    /**
     * Writes the fragment's fields from the background thread; the UI reads them only in
     * onPostExecute, which runs after doInBackground has returned.
     */
    private class GetData extends AsyncTask<Void, Void, Void>
    {

        protected void onPreExecute() {
            super.onPreExecute();
            pdialog = new ProgressDialog(getActivity());
            pdialog.setMessage("Please wait..");
            // A cancelable dialog can be dismissed with back while the request keeps running.
            pdialog.setCancelable(true);
            pdialog.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            ServiceHandler sh = new ServiceHandler();
            Log.d("url", url);
            // Returns null when nothing was received, which the branch below handles by only
            // logging.
            jsonStr = sh.makeServiceCall(url, 1, null);
            Log.d("jsonStr", String.valueOf(jsonStr));
            if (jsonStr != null)
            {
                try
                {
                    // The response must be a top-level JSON array; anything else throws
                    // JSONException, which is only logged and leaves validated unchanged.
                    JSONArray jsonArray = new JSONArray(jsonStr);
                    // Every array is sized to the full row count, so a three-row response yields
                    // length-3 arrays whose indices follow the server's order.
                    srno = new String[jsonArray.length()];
                    msg_date = new String[jsonArray.length()];
                    msg_title = new String[jsonArray.length()];
                    msg_desc = new String[jsonArray.length()];
                    complain_code = new String[jsonArray.length()];
                    msg_from = new String[jsonArray.length()];
                    msg_to = new String[jsonArray.length()];
                    validation = new String[jsonArray.length()];
                    for (int i = 0; i < jsonArray.length(); i++)
                    {
                        JSONObject row = jsonArray.getJSONObject(i);
                        validation[i] = new String();
                        // getString throws JSONException when a row lacks the key, which ends the
                        // loop; rows filled before it keep their values.
                        validation[i] = row.getString(TAG_VALIDATION).toString();
                        // validated ends up set by the last row whose validation is "true" or
                        // "false"; any other value leaves validated and that row untouched. Rows
                        // marked "false" keep null entries in the data arrays.
                        if (validation[i].equals("false"))
                        {
                            validated = false;
                        }
                        else if (validation[i].equals("true"))
                        {
                            validated = true;
                            srno[i] = new String();
                            srno[i] = row.getString(TAG_SRNO).toString();
                            msg_date[i] = new String();
                            msg_date[i] = row.getString(TAG_DATE).toString();
                            msg_title[i] = new String();
                            msg_title[i] = row.getString(TAG_TITLE).toString();
                            msg_desc[i] = new String();
                            msg_desc[i] = row.getString(TAG_DESC).toString();
                            msg_to[i] = new String();
                            msg_to[i] = row.getString(TAG_MSG_TO).toString();
                            msg_from[i] = new String();
                            msg_from[i] = row.getString(TAG_MSG_FROM).toString();
                            complain_code[i] = new String();
                            complain_code[i] = row.getString(TAG_COMPLAIN_CODE).toString();
                        }
                    }
                }
                catch (final JSONException e)
                {
                    e.printStackTrace();
                }
            }
            else
            {
                Log.d("ServiceHandler", "Couldn't get any data from the url");
            }
            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The screen was left or rotated meanwhile: its views and dialog are gone.
            if (getActivity() == null) return;
            // Checked because the user may already have dismissed the cancelable dialog.
            if (pdialog.isShowing())
                pdialog.dismiss();
            // onPostExecute already runs on the main thread, so this Runnable executes immediately
            // rather than being queued.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // validated stays null for an empty array, a failed request or a parse error,
                    // which shows the same toast as an explicit false.
                    if (validated != null && validated) {
                        // A new adapter is built on each run and receives the same array
                        // references the task just filled.
                        listoptions.setAdapter(new CustomAdapter(getActivity(), srno, msg_title, msg_desc, msg_date));
                    }
                    else {
                        Toasty.error(getActivity(),"No Data Found", Toast.LENGTH_LONG).show();
                    }
                }
            });
        }

    }

    /**
     * Binds the serial number, title, description and date arrays to list rows, treating each
     * array index as one row.
     */
    public class CustomAdapter extends BaseAdapter
    {
        private Activity activity;
        private String[] Srno;
        private String[] Msg_title;
        private String[] Msg_desc;
        private String[] Msg_date;
        private LayoutInflater inflater=null;
        public CustomAdapter(Activity a, String[] srno, String[] title, String[] desc, String[] date)
        {
            activity = a;
            Srno = srno;
            Msg_title = title;
            Msg_desc = desc;
            Msg_date = date;
            inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            // Uses the title array's length, which equals the total number of response rows,
            // including rows not marked "true".
            return Msg_title.length;
        }

        public Object getItem(int position) {
            // Returns the position rather than a message; callers read the fragment's arrays by
            // position instead.
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View vi=convertView;
            // Inflates a row only when the list supplies no recycled view to reuse.
            if(convertView==null)
                vi = inflater.inflate(R.layout.list_row_parents_msg_list, null);
            TextView txtSrno = vi.findViewById(R.id.txt_srno);
            TextView txtTitle = vi.findViewById(R.id.txt_title);
            TextView txtDesc = vi.findViewById(R.id.txt_desc);
            TextView txtDate = vi.findViewById(R.id.txt_date);

            String srno = Srno[position].toString();
            String msgdate = Msg_date[position].toString();
            String msgdesc = Msg_desc[position].toString();
            String msgtitle = Msg_title[position].toString();

            // The serial number gets a trailing dot, so "3" is displayed as "3.".
            txtSrno.setText(srno+".");
            txtDate.setText(msgdate);
            txtDesc.setText(msgdesc);
            txtTitle.setText(msgtitle);
            return vi;
        }
    }
}
