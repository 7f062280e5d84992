/*
 * Sends the typed message together with the saved user code to a feedback web service and reports
 * the result in a toast. onCreate loads the user code and onCreateView binds the views, then
 * onActivityCreated wires the button, which needs a non-empty message and a connection before it
 * starts SendFeedback. The task copies its parameters on the UI thread, posts them in the
 * background, and reads the "validation" field of the reply. Only the exact text "true" counts as
 * success, and only then is the message box cleared.
 */
package com.miterix.vatsalyakhambhat;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class FeedbackFragment extends Fragment {

    Button submit_Button;

    EditText message;
    /**
     * Null when no user code was saved; it is sent as it stands.
     */
    private String usercode;
    public ConnectionDetector connectionDetector;
    private SharedPreferences appPreferences;

    public FeedbackFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


         View rootView=inflater.inflate(R.layout.fragment_feedback, container, false);

        message=rootView.findViewById(R.id.edit_appointment_msg);
        submit_Button=rootView.findViewById(R.id.btn_sumit_appointment);

        return rootView;
    }
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().setTitle("FeedBack/Message");

        // Wired here because the button only exists once onCreateView has run.
        submit_Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a fully empty box is rejected; a message of spaces alone is sent.
                if (message.getText().toString().equals("")){
                    Toasty.error(getActivity(),"Please Enter Message", Toast.LENGTH_LONG).show();
                }
                else {
                    // When the check fails no task starts here.
                    if (AppConstant.isConnectingToInternet(getActivity())) {
                        new SendFeedback().execute();
                    }
                }
            }
        });
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        usercode = appPreferences.getString("User_Code", null);
    }

    /**
     * A new task is started on each accepted tap, and its non-cancelable dialog keeps further taps
     * out while it runs.
     */
    public class SendFeedback extends AsyncTask<String,String,String> {

        ProgressDialog pdialog;
        ServiceHandler jsonParser = new ServiceHandler();
        List<NameValuePair> params = new ArrayList<NameValuePair>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pdialog = new ProgressDialog(getActivity());
            pdialog.setMessage("please wait..");
            pdialog.setCancelable(false);
            pdialog.show();

            // Built on the UI thread because it reads the EditText; doInBackground only sends this
            // list.
            params.add(new BasicNameValuePair("usercode",usercode));
            params.add(new BasicNameValuePair("feedback",message.getText().toString()));
        }

        @Override
        protected String doInBackground(String... args) {

            String json,validation="";
            try{
                String url = "https://school-portal.example/school_admin/webservice/send_feedback";
                json = jsonParser.makeServiceCall(url,1,params);

                // A null response leaves validation empty, which onPostExecute treats as a
                // failure.
                if (json != null) {
                    JSONObject jsonObject = new JSONObject(json);
                    // getString throws when the key is missing, which also leaves validation
                    // empty.
                    validation =jsonObject.getString("validation");
                }

            }
            catch (Exception e){
                // the empty result makes onPostExecute show the error toast on the UI thread
                e.printStackTrace();
            }
            return  validation;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if (pdialog.isShowing())
                pdialog.dismiss();

            try{

                boolean logged=false;
                // matches with this pattern accepts only the exact text "true", so "True" or "
                // true" counts as a failure.
                if (s.matches("true"))
                    logged=true;

                if (logged){
                    Toasty.success(getActivity(),"Feedback has been Sent successfully..!", Toast.LENGTH_SHORT).show();
                    // Cleared only on success, so after a failure the text is still there to send
                    // again.
                    message.setText("");
                }
                else
                    Toasty.error(getActivity(),"Please try again", Toast.LENGTH_SHORT).show();

            }
            catch (Exception e){}
        }
    }
}
