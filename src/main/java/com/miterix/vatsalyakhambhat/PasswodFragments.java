/*
 * Changes the logged-in user's password. On submit it reads the three fields, requires each to be
 * non-empty and the new password to equal the re-entered one, and then, if a connection is
 * reported, runs SetPassword. That task posts the stored user code with the old and new password
 * to the change_pass service and turns its validation answer into a success or error toast. The
 * click handler must set eold and enew before execute, because onPreExecute reads them.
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

public class PasswodFragments extends Fragment {
    private SharedPreferences appPreferences;
    private String usercode;
    EditText old, newone, renewone;
    public ConnectionDetector connectionDetector;
    /**
     * A snapshot of the fields taken at each click, which SetPassword reads later.
     */
    String eold, enew, erenew;
    Button  submit;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_password, container, false);


        old = rootView.findViewById(R.id.oldEdit);
        newone = rootView.findViewById(R.id.newEdit);
        renewone = rootView.findViewById(R.id.reNewEdit);

        submit = rootView.findViewById(R.id.submit);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getActivity().setTitle("Change Password");

        // Attached here rather than in onCreateView, which has already assigned submit by the time
        // this runs.
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                eold = old.getText().toString();
                enew = newone.getText().toString();
                erenew = renewone.getText().toString();

                // The checks run in order and only the first failure is reported: with old and new
                // both empty, only "enter old password" appears.
                if (old.getText().toString().equals("")) {
                    Toasty.error(getActivity(), "enter old password", Toast.LENGTH_SHORT).show();
                } else if (newone.getText().toString().equals("")) {
                    Toasty.error(getActivity(), "enter new password", Toast.LENGTH_SHORT).show();
                } else if (renewone.getText().toString().equals("")) {
                    Toasty.error(getActivity(), "enter re-enter password", Toast.LENGTH_SHORT).show();
                } else if (enew.equals(erenew)) {

                    // With no connection, nothing is sent and no message is shown.
                    if (AppConstant.isConnectingToInternet(getActivity())) {
                        new SetPassword().execute();
                    }


                } else {

                    Toasty.error(getActivity(), "new password not match", Toast.LENGTH_SHORT).show();

                }


            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        appPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Null when no user code has been stored, and it is sent as is.
        usercode = appPreferences.getString("User_Code", null);

    }

    public class SetPassword extends AsyncTask<String, String, String> {

        private ProgressDialog pdialog;
        /**
         * Stays null when the service returns nothing, and onPostExecute uses that to tell a lost
         * connection from a refusal.
         */
        private String val;

        String weatherUrl;
        // Creating service handler class instance
        ServiceHandler jsonParser = new ServiceHandler();
        List<NameValuePair> params = new ArrayList<NameValuePair>();

        @Override
        protected void onPreExecute() {

            super.onPreExecute();

            pdialog = new ProgressDialog(getActivity());
            pdialog.setMessage("Getting Weather Details..");
            pdialog.setCancelable(false);

            pdialog.show();
            // The parameters are built on the UI thread from the values captured at the click.
            this.params.add(new BasicNameValuePair("usercode", usercode));
            this.params.add(new BasicNameValuePair("oldpass", eold));
            this.params.add(new BasicNameValuePair("newpass", enew));

        }

        @Override
        protected String doInBackground(String... args) {

            try {

                String json = jsonParser.makeServiceCall("https://school.example/school_admin/webservice/change_pass", 1, params);
                if(json!=null) {
                    // An answer without a readable validation is a refusal, not a lost connection.
                    val = "";
                    JSONObject c = new JSONObject(json);
                    val = c.getString("validation");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The screen was left or rotated meanwhile: its views and dialog are gone.
            if (getActivity() == null) return;
            if (pdialog.isShowing()) {
                pdialog.dismiss();
            }

            try {

                // A null val makes matches throw, which the catch turns into the connection
                // message. Any string other than exactly "true", including "", gives "please try
                // again".
                if (val.matches("true")) {
                    Toasty.success(getActivity(), "password change successfully", Toast.LENGTH_SHORT).show();

                    old.setText("");
                    newone.setText("");
                    renewone.setText("");


                } else {
                    Toasty.error(getActivity(), "please try again", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Toasty.error(getActivity(), "please check your internet connection", Toast.LENGTH_SHORT).show();
            }

        }
    }
}
