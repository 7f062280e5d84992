/*
 * Fetches the exam schedule from a web service in a background task, turns each JSON object into
 * an ExamScheduleModel and shows the entries in a ListView. The fetched rows live in the
 * fragment-level list examScheduleModels, which GetExamResult fills and ExamResultAdapter reads
 * directly, so the adapter must only be attached after the task has finished. onCreate loads the
 * saved codes and makes the download folder, then onCreateView clears the list and starts the
 * fetch when a connection is reported. Each row's button opens the entry's file URL in whatever
 * app handles it, while DownloadFileFromURL can copy a URL into that folder behind the shared
 * pDialog field.
 */
package com.miterix.vatsalyakhambhat;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import es.dmoral.toasty.Toasty;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ExamScheduleFragment extends Fragment {

    TextView txt_no_record_found;
    ListView exam_schedule_list;
    /**
     * Read in onCreate from the default preferences; either is null when its key was never saved.
     */
    private String usercode,stdcode;
    private ConnectionDetector connectionDetector;
    SharedPreferences appPreferences;
    List<String> Asubname=new ArrayList<String>();
    List<String> ATotal=new ArrayList<String>();
    List<String> AGet=new ArrayList<String>();
    List<String> Atitle=new ArrayList<String>();
    List<String> Aid=new ArrayList<String>();
    ExamResultAdapter adapterExamResultAdapter;

    /**
     * A single list shared by the fetch task, which appends on a background thread, and by the
     * adapter, which indexes into it by list position.
     */
    List<ExamScheduleModel> examScheduleModels = new ArrayList<ExamScheduleModel>();

    Button btnShowProgress;
    // Progress Dialog
    private ProgressDialog pDialog;

    // Progress dialog type
    public static final int progress_bar_type = 0;
    public ExamScheduleFragment() {
        // Required empty public constructor
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_exam_schedule, container, false);

        exam_schedule_list=rootView.findViewById(R.id.list_Resultlist);
        txt_no_record_found=rootView.findViewById(R.id.txt_no_record_found);

        // The list outlives the view, so a new view empties it before it is fetched again.
        examScheduleModels.clear();
        // When the check fails no request starts, and the list and the empty message keep the
        // visibility the layout gives them.
        if(AppConstant.isConnectingToInternet(getActivity())){
            new GetExamResult().execute();
        }

        return rootView;
    }
    /**
     * Runs before onCreateView, so the codes and the download folder are ready before any task
     * starts.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        usercode=appPreferences.getString("User_Code",null);
        stdcode=appPreferences.getString("Standard_Code",null);

        // This is the folder DownloadFileFromURL writes into; a failed mkdirs is only logged, so a
        // later download then fails when it opens its output file and reports an error.
        File dir = new File(Environment.getExternalStorageDirectory(), "MIS Surat");
        if (!dir.exists()) {
            if(!dir.mkdirs()){
                Log.d("App", "failed to create directory");
            }
        }
    }

    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        getActivity().setTitle("Exam Schedule");
    }


    /**
     * Parses inputDate with inputFormat and prints it again with outputFormat, both in the device
     * locale, so month and weekday names follow the device language; an empty format string picks
     * the default shown below, and both formats must be non-null.
     */
    public static String formattedDateFromString(String inputFormat, String outputFormat, String inputDate){
        String outputDate = "";
        //default input format: "yyyy-MM-dd hh:mm:ss"
        if(inputFormat.equals("")){
            inputFormat = "yyyy-MM-dd hh:mm:ss";
        }
        //default output format: "EEEE d 'de' MMMM 'del' yyyy"
        if(outputFormat.equals("")){
            outputFormat = "EEEE d 'de' MMMM 'del' yyyy";
        }
        SimpleDateFormat df_input = new SimpleDateFormat(inputFormat, Locale.getDefault());
        SimpleDateFormat df_output = new SimpleDateFormat(outputFormat, Locale.getDefault());
        java.util.Date date = null;
        try{
            // A text that does not match the input pattern, or a null date, is caught below and
            // the method returns the empty string.
            date = df_input.parse(inputDate);
            outputDate = df_output.format(date);

        }catch(Exception ex){
            Log.e("formattedDateFromString", "Exception in formateDateFromstring(): " + ex.getMessage());
        }
        return outputDate;

    }


    /**
     * Blocks the screen with a non-cancelable dialog, appends the parsed rows to
     * examScheduleModels in the background, then picks between the list and the empty message.
     */
    public class GetExamResult extends AsyncTask<String,String,String> {
        private ProgressDialog pdialog;
        ServiceHandler jsonParser = new ServiceHandler();
        List<NameValuePair> params = new ArrayList<NameValuePair>();

        protected void onPreExecute() {
            super.onPreExecute();
            pdialog = new ProgressDialog(getActivity());
            pdialog.setMessage("Getting Exam Schedule..");
            pdialog.setCancelable(false);
            pdialog.show();
        }
        protected String doInBackground(String... args) {
            try {
                JSONArray jsonArray=null;
                String url = "https://school-portal.example/school_admin/webservice/exam_schedule_new_android";
                // The request carries no parameters.
                String json = jsonParser.makeServiceCall(url, 1,null);
                Log.d("Shedulle",json);
                // A null response adds nothing, which onPostExecute then shows as no records.
                if (json != null) {
                    jsonArray=new JSONArray(json);
                    // Each element needs all six keys; getString throws on a missing one, the
                    // catch ends the loop, and rows added before it stay in the list.
                    for(int i=0;i<jsonArray.length();i++){
                        JSONObject jObject=jsonArray.getJSONObject(i);
                        ExamScheduleModel examScheduleModel=new ExamScheduleModel();
                        examScheduleModel.setId(jObject.getString("id"));
                        examScheduleModel.setExam_title(jObject.getString("exam_title"));
                        examScheduleModel.setS_date(jObject.getString("s_date"));
                        examScheduleModel.setE_date(jObject.getString("e_date"));
                        examScheduleModel.setFile_type(jObject.getString("file_type"));
                        examScheduleModel.setFile_url(jObject.getString("file_url"));

                        examScheduleModels.add(examScheduleModel);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return  null;
        }
        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);
            // The screen was left or rotated meanwhile: its views and dialog are gone.
            if (getActivity() == null) return;
            if (pdialog.isShowing())
                pdialog.dismiss();

            try {
                // A size of zero covers an empty array, a null response and a failure before the
                // first row was added.
                if (examScheduleModels.size() == 0) {
                    txt_no_record_found.setVisibility(View.VISIBLE);
                    exam_schedule_list.setVisibility(View.GONE);
                } else {
                    // The adapter reads examScheduleModels itself, so a new one on each completion
                    // shows the whole list as it now stands.
                    adapterExamResultAdapter=new ExamResultAdapter(getActivity());
                    exam_schedule_list.setAdapter(adapterExamResultAdapter);

                    txt_no_record_found.setVisibility(View.GONE);
                    exam_schedule_list.setVisibility(View.VISIBLE);
                }
            }catch (Exception e){
                // Any failure while binding falls back to the empty message.
                txt_no_record_found.setVisibility(View.VISIBLE);
                exam_schedule_list.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Count and items come straight from examScheduleModels, and each row's id is its position.
     */
    public class ExamResultAdapter extends BaseAdapter {
        public String extt;
        List<String> title=new ArrayList<String>();
        List<String> Get=new ArrayList<String>();
        Context _cContext;
        public ExamResultAdapter(Context context) {
            this._cContext = context;
        }
        @Override
        public int getCount() {

            return  examScheduleModels.size();
        }
        @Override
        public Object getItem(int position) {
            return examScheduleModels.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
        @SuppressLint({ "ViewHolder", "InflateParams" })
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as it is, so every text and the click listener are set
            // again below to stop a row showing an earlier entry.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) _cContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.raw_exam_schedule, null);
            }
            CardView view2=convertView.findViewById(R.id.view2);
            TextView txt_sub = convertView.findViewById(R.id.txt_sub);
            TextView txt_total = convertView.findViewById(R.id.txt_total);
            TextView txt_get = convertView.findViewById(R.id.txt_get);
            // Final so that the click listener keeps this row's model.
            final ExamScheduleModel model=examScheduleModels.get(position);

            txt_sub.setText(model.getExam_title());
            // The start and end dates are shown as sent by the service, each below a "From" or
            // "To" line.
            txt_total.setText("From\n"+model.getS_date());
            txt_get.setText("To\n"+model.getE_date());

            Button btn_dowload = convertView.findViewById(R.id.btn_dowload_view);
            btn_dowload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // ACTION_VIEW with the file URL as data lets the system choose the app that
                    // opens it.
                    intent.setData(Uri.parse(model.getFile_url()));
                    startActivity(intent);
                }
            });
            return convertView;
        }
    }

    /**
     * Arguments are the URL, the file name and the file type ("image", "pdf" or "doc"). The type
     * picks the extension. For example, ("…", "Term1", "pdf") writes MIS Surat/Term1.pdf. The
     * result is null, or the error when the download failed.
     */
    class DownloadFileFromURL extends AsyncTask<String, String, String> {
        /**
         * Set in doInBackground and read again in onPostExecute to rebuild the path shown in the
         * success toast.
         */
        private String extt,filename,filetype;
        protected void onPreExecute() {
            super.onPreExecute();

            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Downloading file. Please wait...");

            // Back dismisses the dialog, but the copy carries on, since no cancel listener stops
            // the task.
            pDialog.setCancelable(true);
            pDialog.show();
        }
        @Override
        protected String doInBackground(String... f_url) {
            int count;
            try {
                // Needs at least three arguments; fewer throw inside the try and come back as the
                // error string.
                URL url = new URL(f_url[0]);
                filename=f_url[1];
                filetype=f_url[2];
                if(filetype.equals("image")){
                    extt=".jpg";
                }
                else if(filetype.equals("pdf")){
                    extt=".pdf";
                }else if(filetype.equals("doc")){
                    extt=".docx";
                }

                URLConnection conection = url.openConnection();
                conection.connect();
                conection.getContentLength();

                // Copies in 1024-byte chunks until read returns -1, writing exactly count bytes
                // each time so the last short chunk is not padded.
                InputStream input = new BufferedInputStream(url.openStream(), 8192);
                OutputStream output = new FileOutputStream(Environment.getExternalStorageDirectory()+"/MIS Surat/"+filename+extt);

                byte data[] = new byte[1024];

                while ((count = input.read(data)) != -1) {
                    output.write(data, 0, count);
                }
                output.flush();
                output.close();
                input.close();
            } catch (Exception e) {
                Log.e("Error: ", String.valueOf(e.getMessage()));
                // A failed copy leaves no partial file behind, and is reported as an error.
                new File(Environment.getExternalStorageDirectory()+"/MIS Surat/"+filename+extt).delete();
                return String.valueOf(e);
            }
            // Null is the success value that onPostExecute checks for.
            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            // The screen was left or rotated meanwhile: its dialog is gone.
            if (getActivity() == null) return;
            if (pDialog.isShowing()) {
                pDialog.dismiss();
            }
            // Any non-null result is the error text returned from the catch.
            if (file_url != null) {
                Toasty.error(getActivity(), "please try again", Toast.LENGTH_SHORT).show();
                return;
            }

            // Built from the same folder, name and extension as the output file, so the toast
            // shows where the file was saved.
            String filePath = Environment.getExternalStorageDirectory()+"/MIS Surat/"+filename+extt;
            Toasty.success(getActivity(),filePath, Toast.LENGTH_SHORT).show();
        }


    }
}
