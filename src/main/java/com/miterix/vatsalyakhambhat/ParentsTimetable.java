/*
 * Displays a class timetable as a PDF. When the view is created, it asks the server for the
 * timetable entries of the stored standard and division and fills a spinner with their month_year
 * labels. Picking an entry requests that entry's record, and a non-empty file_path is downloaded
 * by RetrivePDFfromUrl on a background thread and streamed into the PDF view; every other outcome
 * shows the no-record text. The spinner positions and spinnerModalList share one order, and
 * progressDialog is opened by getStudentTimeTable and closed either there or by the download task.
 * GetData and CustomAdapter show a period list from the parallel arrays below.
 */
package com.miterix.vatsalyakhambhat;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.github.barteksc.pdfviewer.PDFView;

import es.dmoral.toasty.Toasty;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ParentsTimetable extends Fragment {

    ListView listitems;

    private ProgressDialog pdialog;

    // JSON Node names
    private static final String TAG_PERIOD_NUMBER = "lecture";
    private static final String TAG_SUBJECT = "subject_name";
    private static final String TAG_TIME = "time";
    private static final String TAG_RECESS = "recess";
    private static final String TAG_VALIDATION = "validation";
    /**
     * Parallel arrays that GetData fills, where index i of each holds the fields of element i of
     * the fetched JSON array.
     */
    String[] p_no, teacher, sub, time, validation, recess;
    Dialog dialog;
    /**
     * Eight row-colour drawables, and CustomAdapter picks one per row by position modulo 8.
     */
    int colors[] = {R.drawable.clr1, R.drawable.clr2, R.drawable.clr3, R.drawable.clr4, R.drawable.clr5, R.drawable.clr6, R.drawable.clr7, R.drawable.clr8};
    /**
     * Shared by all getView calls, so it only holds the index chosen for the row drawn most
     * recently.
     */
    int color_pos;
    String[] day = {"Select Day", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};

    /**
     * url is the address GetData requests, and jsonStr keeps the raw text of its last response.
     */
    private String url = "", jsonStr = "", url_stud_list = "", url_load_data = "", url_final = "";
    private static final String TAG = "ParentTimetable";
    /**
     * Created by getStudentTimeTable on each selection and dismissed by whichever path ends that
     * request.
     */
    private ProgressDialog progressDialog;

    static ArrayAdapter<String> adapter;
    public String day_send;
    public String note_set;
    /**
     * Rewritten by GetData for each element whose validation is "true" or "false", so the last
     * such element decides: for [true, true, false] it ends false.
     */
    public Boolean hasData;
    TextView txt_no_record_found;

    private SharedPreferences appPreferences;
    private String usercode;

    PDFView pdfView;

    String sel_day_id;

    /**
     * Position i of the spinner maps to element i here, because the spinner labels are built from
     * this list in order.
     */
    private ArrayList<SpinnerModal> spinnerModalList = new ArrayList<>();
    Spinner sp_day;

    public ParentsTimetable() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getActivity().setTitle("Time Table");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        appPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // Null when no user code has been stored.
        usercode = appPreferences.getString("User_Code", null);

    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.parents_timetable, container, false);

        txt_no_record_found = rootView.findViewById(R.id.txt_no_record_found);
        listitems = rootView.findViewById(R.id.listitems);
        sp_day = rootView.findViewById(R.id.sp_day);

        pdfView = rootView.findViewById(R.id.pdfView);

        // Android also reports the initial selection once an adapter is set, so the first entry
        // loads without a tap.
        sp_day.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // The index i is valid for spinnerModalList because the adapter array was built
                // from it one-to-one.
                String id = spinnerModalList.get(i).getId();

                Log.d(TAG, "onItemSelected: " + id);

                getStudentTimeTable(id);

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Runs once per view creation and fills spinnerModalList, emptied here first as it
        // outlives the view; the spinner stays empty until this call answers.
        spinnerModalList.clear();
        // Both values are null when they have not been stored, and they are passed to the request
        // as they are.
        getStudentTimeTableMonthYear(
                appPreferences.getString("Standard_Code", null),
                appPreferences.getString("Division_Name", null)
        );

        return rootView;
    }

    /**
     * Shows a non-cancelable dialog. Every branch here that finds no file dismisses it; when a
     * file is found, RetrivePDFfromUrl dismisses it after the download attempt.
     */
    private void getStudentTimeTable(String id) {

        progressDialog = ProgressDialog.show(getActivity(), "Loading", "Please wait...", true);
        progressDialog.setCancelable(false);

        // The answer is expected as one JSON object carrying validation and, when that is "true",
        // file_path.
        Call<ResponseBody> call = RetrofitApiClient.callApi().getStudentTimeTable(id);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The screen was left or rotated meanwhile: its views and dialog are gone.
                if (getActivity() == null) return;

                try {

                    if (response.isSuccessful() && response.body() != null) {

                        // Reads the whole body as text, and a read error lands in the IOException
                        // branch below.
                        String s = response.body().string();
                        JSONObject jsonObject = new JSONObject(s);

                        // A missing key makes getString throw JSONException, which gives the same
                        // no-record state as a refusal.
                        if (jsonObject.getString("validation").equals("true")) {

                            String filePath = jsonObject.getString("file_path");

                            // An empty path counts as no timetable, so nothing is downloaded.
                            if (!filePath.equals("")) {

                                txt_no_record_found.setVisibility(View.GONE);
                                pdfView.setVisibility(View.VISIBLE);

                                // The dialog stays open here and is dismissed by the download
                                // task.
                                new RetrivePDFfromUrl().execute(filePath);


                            } else {

                                progressDialog.dismiss();
                                txt_no_record_found.setVisibility(View.VISIBLE);
                                pdfView.setVisibility(View.GONE);

                            }
                        } else {
                            // No timetable for this entry: the same state as an empty file path.
                            progressDialog.dismiss();
                            txt_no_record_found.setVisibility(View.VISIBLE);
                            pdfView.setVisibility(View.GONE);
                        }

                    } else {
                        // An error status or no body: the same state as a failed request.
                        progressDialog.dismiss();
                        txt_no_record_found.setVisibility(View.VISIBLE);
                        pdfView.setVisibility(View.GONE);
                    }

                } catch (IOException | JSONException e) {
                    progressDialog.dismiss();
                    txt_no_record_found.setVisibility(View.VISIBLE);
                    pdfView.setVisibility(View.GONE);
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (getActivity() == null) return;

                progressDialog.dismiss();
                txt_no_record_found.setVisibility(View.VISIBLE);
                pdfView.setVisibility(View.GONE);

            }
        });

    }

    /**
     * Asks for the timetable entries of one standard and division, expecting a JSON array of
     * objects with id, month_year and validation. Each element is appended to spinnerModalList,
     * and the labels are then copied in the same order into the spinner's adapter. For example,
     * [{"id":"5","month_year":"Jan","validation":"true"}] gives one label "Jan", and selecting it
     * calls getStudentTimeTable("5"). An error status, a missing body, a parse error or a network
     * failure leaves the spinner without an adapter.
     */
    private void getStudentTimeTableMonthYear(String sStandardCode, String sDivisionName) {

        Call<ResponseBody> call = RetrofitApiClient.callApi().getStudentTimeTableMonthYear(sStandardCode, sDivisionName);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The screen was left meanwhile: there is no spinner to fill.
                if (getActivity() == null) return;

                try {

                    if (response.isSuccessful() && response.body() != null) {

                        String s = response.body().string();

                        JSONArray jsonArray = new JSONArray(s);

                        // If a key is missing, the JSONException stops the loop; the elements
                        // already added stay in the list, but the adapter is not set.
                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            String id = jsonObject.getString("id");
                            String month_year = jsonObject.getString("month_year");
                            String validation = jsonObject.getString("validation");

                            spinnerModalList.add(new SpinnerModal(id, month_year, validation));

                        }

                        // months[i] is the label of spinnerModalList.get(i), which keeps the
                        // spinner position and the list index equal.
                        String[] months = new String[spinnerModalList.size()];

                        for (int i = 0; i < spinnerModalList.size(); i++) {

                            months[i] = spinnerModalList.get(i).getMonth_year();

                        }

                        ArrayAdapter<String> adapterDay = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, months);
                        sp_day.setAdapter(adapterDay);

                    }

                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });

    }

    /**
     * Lists one row per entry of nos, and getItem and getItemId both return the position itself.
     */
    public class CustomAdapter extends BaseAdapter {

        private Activity activity;

        private String[] nos, subs, times, teachers, recesses;
        private LayoutInflater inflater = null;

        public CustomAdapter(Activity a, String[] nos, String[] times, String[] subs, String[] teachers, String[] recesses) {

            activity = a;

            this.nos = nos;

            this.times = times;

            this.subs = subs;

            this.teachers = teachers;

            this.recesses = recesses;

            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {

            // The row count comes from nos alone, so the other arrays must be at least this long
            // or getView throws on an index.
            return nos.length;
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            View vi = convertView;

            // A recycled row from the list is reused, and a fresh one is inflated only when none
            // is passed in.
            if (convertView == null)
                vi = inflater.inflate(R.layout.list_row_parents_timetable, null);

            ImageView img_view = vi.findViewById(R.id.img_view);

            TextView txt_time = vi.findViewById(R.id.txt_time);
            TextView txt_no = vi.findViewById(R.id.txt_no);
            TextView txt_sub = vi.findViewById(R.id.txt_subject);

            TextView txt_lbl_recess = vi.findViewById(R.id.txt_lbl_recess);
            TextView txt_recess = vi.findViewById(R.id.txt_recess);

            LinearLayout layout_recess = vi.findViewById(R.id.layout_recess);

            // The fragment's recess array at this position decides the layout: "-" hides the
            // recess strip, and any other value shows it with recesses[position].
            if (recess[position].toString().equals("-")) {

                layout_recess.setVisibility(View.GONE);

                txt_time.setText(times[position]);
                txt_no.setText(nos[position]);
                txt_sub.setText(subs[position]);

            } else {

                layout_recess.setVisibility(View.VISIBLE);

                txt_time.setText(times[position]);
                txt_no.setText(nos[position]);
                txt_sub.setText(subs[position]);
                txt_recess.setText(recesses[position]);

            }

            // cycle through the eight row colours
            if (position > 7) {

                // Positions 0 to 7 use their own index, and later ones wrap: position 10 gives 10
                // % 8 = 2, which is clr3.
                color_pos = position % 8;

            } else {
                color_pos = position;
            }

            img_view.setImageDrawable(getResources().getDrawable(colors[color_pos]));

            return vi;
        }
    }

    // ----------------------------------------------------------------------------------------------
    private class GetData extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            // Shows a cancelable dialog while the request runs, and onPostExecute dismisses it if
            // it is still showing.
            super.onPreExecute();
            // Showing progress dialog
            pdialog = new ProgressDialog(getActivity());
            pdialog.setMessage("Please wait..");
            pdialog.setCancelable(true);
            pdialog.show();

        }

        /**
         * Runs off the UI thread, fetches url through ServiceHandler and splits the JSON array
         * into p_no, sub, time, recess and validation. A null response only logs, which leaves the
         * arrays and hasData as they were.
         */
        @Override
        protected Void doInBackground(Void... arg0) {
            // Creating service handler class instance
            ServiceHandler sh = new ServiceHandler();

            // Making a request to url and getting response
            jsonStr = sh.makeServiceCall(url, 1, null);

            if (jsonStr != null) {
                try {
                    JSONArray jsonObj = new JSONArray(jsonStr);

                    // Arrays are sized to the element count, and an element whose validation is
                    // not "true" leaves null at its index in p_no, sub, time and recess.
                    p_no = new String[jsonObj.length()];
                    sub = new String[jsonObj.length()];
                    time = new String[jsonObj.length()];
                    recess = new String[jsonObj.length()];
                    validation = new String[jsonObj.length()];

                    for (int i = 0; i < jsonObj.length(); i++) {

                        JSONObject c = jsonObj.getJSONObject(i);

                        validation[i] = new String();
                        validation[i] = c.getString(TAG_VALIDATION).toString();

                        if (validation[i].equals("false")) {
                            hasData = false;

                        } else if (validation[i].equals("true")) {
                            hasData = true;
                            // Storing JSON item in a Variable
                            p_no[i] = new String();
                            p_no[i] = c.getString(TAG_PERIOD_NUMBER).toString();
                            sub[i] = new String();
                            sub[i] = c.getString(TAG_SUBJECT).toString();

                            time[i] = new String();
                            time[i] = c.getString(TAG_TIME).toString();

                            recess[i] = new String();
                            recess[i] = c.getString(TAG_RECESS).toString();

                        }

                    }

                } catch (JSONException e) {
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
            // Dismiss the progress dialog
            if (pdialog.isShowing()) {
                pdialog.dismiss();
            }

            getActivity().runOnUiThread(new Runnable() {
                public void run() {

                    // A true hasData binds the arrays to the list; otherwise a toast appears, the
                    // list is hidden and the no-record text shown.
                    if (hasData) {

                        listitems.setAdapter(new CustomAdapter(

                                getActivity(), p_no, time, sub, teacher, recess));

                        txt_no_record_found.setVisibility(View.GONE);

                    } else {

                        Toasty.error(getActivity(), "No Data Available.", Toast.LENGTH_LONG).show();

                        listitems.setVisibility(View.GONE);

                        txt_no_record_found.setVisibility(View.VISIBLE);

                    }
                }
            });
        }
    }

    /**
     * Opens the first argument as an HTTPS connection, so file_path must be an https URL for the
     * cast to succeed. The resulting stream, or null, is passed to onPostExecute on the UI thread.
     */
    class RetrivePDFfromUrl extends AsyncTask<String, Void, InputStream>
        {
            @Override
            protected InputStream doInBackground(String... strings) {
                // we are using inputstream
                // to get the PDF and populate in it.
                InputStream inputStream = null;
                try {
                    URL url = new URL(strings[0]);

                    // below is the step where we are
                    // creating our connection.
                    HttpsURLConnection urlConnection = (HttpsURLConnection) url.openConnection();
                    // Only status 200 produces a stream, and any other status returns null.
                    if (urlConnection.getResponseCode() == HttpsURLConnection.HTTP_OK) {
                        // response is success.

                        // we are getting input stream from url
                        // and storing it in our variable.
                        inputStream = new BufferedInputStream(urlConnection.getInputStream());

                        progressDialog.dismiss();

                    }

                } catch (IOException e) {
                    // this is the method
                    // to handle errors.
                    e.printStackTrace();
                    progressDialog.dismiss();
                    return null;
                }

                return inputStream;
            }

            @Override
            protected void onPostExecute(InputStream inputStream) {
                // The screen was left or rotated meanwhile: its views and dialog are gone.
                if (getActivity() == null) return;
                // after the execution of our async
                // task we are loading our pdf in our pdf view.
                pdfView.fromStream(inputStream).load();
                // Dismissed again here because the status-not-200 path in doInBackground does not
                // close it.
                progressDialog.dismiss();
            }
        }

}
