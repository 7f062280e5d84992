/*
 * Shows one complaint conversation and lets the user add to it. onCreate builds the fetch URL from
 * the Complain_Code extra and starts GetData, which parses the reply into four parallel lists and
 * sets validated; its onPostExecute binds those lists to CustomAdapter. The send button
 * URL-encodes the typed text into new_url and starts GetData_Send, which on a "true" reply appends
 * the message to the same lists, so the adapter shows it after notifyDataSetChanged. Both tasks
 * share pdialog, jsonStr, validation and validated, and a send adds to whatever lists the load
 * left behind.
 */
package com.miterix.vatsalyakhambhat;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import es.dmoral.toasty.Toasty;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParentsMessageDetails extends AppCompatActivity {

    EditText txt_msg;
    TextView txt_name;
    Button btn_send;
    String sender_name, send_msg;
    private String Complain_Code, new_url;
    ListView listoptions;
    private String url = "", jsonStr = "";
    /**
     * JSON keys read from each response object. The value under TAG_MSG_TYPE ("sender_code") is
     * what CustomAdapter compares with "0" and "1" to choose the received or sent layout.
     */
    private static final String TAG_VALIDATION = "validation", TAG_MSG = "description", TAG_DATE = "date", TAG_SENDER_NAME = "first_name", TAG_MSG_TYPE = "sender_code";
    private ProgressDialog pdialog;
    /**
     * Stays null until a response row with validation "true" or "false" is read. Within one
     * response the last such row decides the value.
     */
    public Boolean validated;
    /**
     * msg, msg_date, sender_nm and msg_type are parallel: index i in each describes the same
     * message, so they must always grow together. validation stays null until a response parses as
     * an array.
     */
    ArrayList<String> msg = new ArrayList<>(), msg_date = new ArrayList<>(), validation, sender_nm = new ArrayList<>(), msg_type = new ArrayList<>();

    String title_sel, desc_sel, date_sel, srno_sel;
    private CustomAdapter customAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.parents_message_details);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        listoptions = findViewById(R.id.listoptions);
        btn_send = findViewById(R.id.btn_send);
        txt_msg = findViewById(R.id.txt_msg);
        txt_name = findViewById(R.id.txt_name);
        sender_name = getIntent().getStringExtra("Msg_From");
        getSupportActionBar().setTitle(sender_name);
        Complain_Code = getIntent().getStringExtra("Complain_Code");
        // Complain_Code is appended as it is, without URL encoding.
        url = "https://school-portal.example/school_admin/webservice/get_complain_by_code?complaint_code=" + Complain_Code;

        if (AppConstant.isConnectingToInternet(ParentsMessageDetails.this)) {
            new GetData().execute();
        }

        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Encoding happens before the emptiness check, so "hi there" is sent as
                    // "hi+there". Empty text encodes to "" and is rejected below.
                    send_msg = URLEncoder.encode(txt_msg.getText().toString(), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // isEmpty is true for null as well as "", so a send_msg that was never assigned is
                // also rejected.
                if (TextUtils.isEmpty(send_msg)) {
                    Toasty.error(ParentsMessageDetails.this, "Enter message to send", Toast.LENGTH_SHORT).show();
                } else {
                    // Kept in a field because GetData_Send reads it later, in doInBackground.
                    new_url = "https://school-portal.example/school_admin/webservice/send_complaint?complaint_code=" + Complain_Code + "&description=" + send_msg;
                    if (AppConstant.isConnectingToInternet(ParentsMessageDetails.this)) {
                        new GetData_Send().execute();
                    }
                }


            }
        });

    }

    /**
     * The selection is posted so it runs after the list has taken in the new adapter data;
     * setSelection(count - 1) then brings the last, newest row into view.
     */
    private void scrollMyListViewToBottom() {
        listoptions.post(new Runnable() {
            @Override
            public void run() {
                listoptions.setSelection(listoptions.getCount() - 1);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {


        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the Home/Up arrow enabled in onCreate, closes the screen.
        finish();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Loads the whole conversation for Complain_Code from url and builds fresh lists from the rows
     * marked "true".
     */
    private class GetData extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pdialog = new ProgressDialog(ParentsMessageDetails.this);
            pdialog.setMessage("Please wait..");
            pdialog.setCancelable(true);
            pdialog.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            ServiceHandler sh = new ServiceHandler();
            jsonStr = sh.makeServiceCall(url, 1, null);
            if (jsonStr != null) {
                try {
                    JSONArray array = new JSONArray(jsonStr);
                    // The lists start empty and are made anew here once the response parses as a
                    // JSON array, so GetData_Send can add to them even after a failed load.
                    msg = new ArrayList<>();
                    msg_date = new ArrayList<>();
                    msg_type = new ArrayList<>();
                    sender_nm = new ArrayList<>();

                    validation = new ArrayList<>();

                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        // Since i equals the current size, add(i, ...) appends, keeping validation
                        // index-aligned with the response array.
                        validation.add(i, obj.getString(TAG_VALIDATION).toString());

                        // Rows whose validation is "false" add nothing. Only "true" rows fill the
                        // four lists, each appended in turn.
                        if (validation.get(i).equals("false")) {
                            validated = false;
                        } else if (validation.get(i).equals("true")) {
                            validated = true;
                            msg.add(obj.getString(TAG_MSG));
                            msg_date.add(obj.getString(TAG_DATE));
                            msg_type.add(obj.getString(TAG_MSG_TYPE));
                            sender_nm.add(obj.getString(TAG_SENDER_NAME));
                        }
                    }

                } catch (final JSONException e) {

                    e.printStackTrace();
                }
            } else {
                Log.d("ServiceHandler", "Couldn't get any data from the url");
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The screen was closed or rotated meanwhile: its views and dialog are gone.
            if (isDestroyed()) return;
            if (pdialog.isShowing())
                pdialog.dismiss();
            /**
             * Updating parsed JSON data into ListView
             * */
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Traced example: rows marked true, true, false leave two messages in the
                    // lists but validated false, so "No Data Found" is shown and the list is
                    // hidden.
                    if (validated != null && validated) {


                        customAdapter = new CustomAdapter(ParentsMessageDetails.this,
                                msg, msg_date, sender_nm, msg_type);
                        listoptions.setAdapter(customAdapter);
                        scrollMyListViewToBottom();
                    } else {
                        Toasty.error(getApplicationContext(), "No Data Found", Toast.LENGTH_LONG).show();
                        txt_msg.setVisibility(View.VISIBLE);
                        listoptions.setVisibility(View.GONE);
                    }
                }
            });

        }
    }

    /**
     * Sends the typed message and, once the server confirms, appends it locally instead of
     * reloading the conversation.
     */
    private class GetData_Send extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pdialog = new ProgressDialog(ParentsMessageDetails.this);
            pdialog.setMessage("Please wait..");
            pdialog.setCancelable(true);
            pdialog.show();
            // Only this send's answer may report it as sent.
            validated = null;
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            ServiceHandler sh = new ServiceHandler();
            jsonStr = sh.makeServiceCall(new_url, 1, null);
            if (jsonStr != null) {
                try {
                    JSONArray array = new JSONArray(jsonStr);

                    validation = new ArrayList<>();

                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);
                        String val = obj.getString(TAG_VALIDATION);

                        // Each "true" row appends one copy of the sent message, so a reply with
                        // one "true" row adds exactly one list entry.
                        if (val.equals("false")) {
                            validated = false;
                        } else if (val.equals("true")) {
                            validated = true;
                            // The stored text is decoded back from send_msg, so the row shows what
                            // was typed: "hi+there" becomes "hi there". The time is the device's
                            // current time in its default date-time format.
                            msg.add(URLDecoder.decode(send_msg, "UTF-8"));
                            msg_date.add(DateFormat.getDateTimeInstance().format(new Date()));
                            // "1" selects the sent layout in CustomAdapter, and "-" fills the
                            // sender name so the four lists stay the same length.
                            msg_type.add("1");
                            sender_nm.add("-");
                        }
                    }
                } catch (final JSONException | UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else {
                Log.d("ServiceHandler", "Couldn't get any data from the url");
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // The screen was closed or rotated meanwhile: its views and dialog are gone.
            if (isDestroyed()) return;
            if (pdialog.isShowing())
                pdialog.dismiss();
            /**
             * Updating parsed JSON data into ListView
             * */
            ParentsMessageDetails.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (validated != null && validated) {
                        Toasty.success(getApplicationContext(), "Message Sent.", Toast.LENGTH_LONG).show();
                        txt_msg.setText("");
                        // The new row is already in the shared lists. When GetData showed no rows,
                        // the list gets its adapter now.
                        if (customAdapter == null) {
                            customAdapter = new CustomAdapter(ParentsMessageDetails.this,
                                    msg, msg_date, sender_nm, msg_type);
                            listoptions.setAdapter(customAdapter);
                            listoptions.setVisibility(View.VISIBLE);
                        }
                        // The adapter holds the same list objects the new row was added to, so
                        // notifying is enough to show it without building a new adapter.
                        customAdapter.notifyDataSetChanged();
                        scrollMyListViewToBottom();
                    } else {
                        Toasty.error(getApplicationContext(), "try again later.", Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    /**
     * Renders one chat bubble per message from the activity's lists, which it keeps as references
     * rather than copies, so rows added later appear after notifyDataSetChanged. getCount follows
     * Msg, so the other lists must be at least as long as Msg.
     */
    public class CustomAdapter extends BaseAdapter {
        Activity activity;
        ArrayList<String> Msg, Date, SenderNm, MsgType;

        LayoutInflater inflater = null;

        public CustomAdapter(Activity a, ArrayList<String> msg, ArrayList<String> date, ArrayList<String> sender_nm, ArrayList<String> msg_type) {


            Msg = msg;
            Date = date;
            SenderNm = sender_nm;
            MsgType = msg_type;
            activity = a;
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            return Msg.size();
        }

        public Object getItem(int position) {
            // Returns the position itself, not the message.
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {

            View vi = convertView;
            if (vi == null)
                vi = inflater.inflate(R.layout.list_row_parents_message, null);

            LinearLayout layout_recive = vi.findViewById(R.id.layout_recive);
            LinearLayout layout_send = vi.findViewById(R.id.layout_send);

            TextView txt_recive = vi.findViewById(R.id.txt_recive);
            TextView txt_recive_date = vi.findViewById(R.id.txt_recive_date);
            TextView txt_sender = vi.findViewById(R.id.txt_sender);
            TextView txt_send_date = vi.findViewById(R.id.txt_send_date);


            // The three values at one position belong to the same message because the lists are
            // filled in step.
            String Msg_Type = MsgType.get(position);
            String msg = Msg.get(position);
            String msg_time = Date.get(position);

            // Setting all values in listview
            if (Msg_Type.equals("0")) {
                layout_send.setVisibility(View.GONE);
                layout_recive.setVisibility(View.VISIBLE);
                txt_recive.setText(msg);
                txt_recive_date.setText(msg_time);
            } else if (Msg_Type.equals("1")) {
                layout_recive.setVisibility(View.GONE);
                layout_send.setVisibility(View.VISIBLE);
                txt_sender.setText(msg);
                txt_send_date.setText(msg_time);
            }

            return vi;
        }
    }
}
