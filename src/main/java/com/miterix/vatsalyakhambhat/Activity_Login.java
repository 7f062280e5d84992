/*
 * Logs a user into a school web service and caches the returned profile in the default shared
 * preferences. On creation, a stored "User_Type_Id" marks an earlier login and forwards straight
 * to Activity_Main. Otherwise the sign-in control checks that both fields are filled and that a
 * connection exists, then runs UserLoginTask. That task posts the credentials and the messaging
 * token that onResume saved through StoreUserData, and parses the JSON answer off the main thread.
 * On success it writes the profile into preferences before opening Activity_Main, so the token
 * fetch in onResume has to finish before a login sends a current token. Leaving via back needs a
 * second press within two seconds.
 */
package com.miterix.vatsalyakhambhat;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class Activity_Login extends AppCompatActivity {
    /**
     * JSON keys of the login answer. The success branch reads every one with getString, which
     * throws on a missing key, so a reply lacking any of them makes doInBackground return false.
     */
    private static final String TAG_ADMITION_DATE = "admission_dt";
    private static final String TAG_BIRTHDATE = "birthdt";
    private static final String TAG_BLOOD_GROUP = "bloodgrop";
    private static final String TAG_CITY = "city";
    private static final String TAG_COUNTRY = "country";
    private static final String TAG_DIVISION_NAME = "division_name";
    private static final String TAG_EMAIL_ID = "emailid";
    private static final String TAG_FIRST_NAME = "first_name";
    private static final String TAG_GENDER = "gender";
    private static final String TAG_GUAR_ADDRESS = "guardian_address";
    private static final String TAG_GUAR_CITY_CODE = "g_city_code";
    private static final String TAG_GUAR_COUNTRY_CODE = "g_country_code";
    private static final String TAG_GUAR_EMAIL = "guardian_email";
    private static final String TAG_GUAR_FIRST_NAME = "guardian_first_name";
    private static final String TAG_GUAR_MIDDLE_NAME = "guardian_middle_name";
    private static final String TAG_GUAR_MOBILE_NO = "guardian_mobile_no";
    private static final String TAG_GUAR_PHONE_NO = "guardian_phone_no";
    private static final String TAG_GUAR_STATE_CODE = "g_state_code";
    private static final String TAG_GUAR_SURNAME = "guardian_sur_name";
    private static final String TAG_IMAGE = "image";
    private static final String TAG_IMAGE_NAME = "image_name";
    private static final String TAG_MASTER_CODE = "master_code";
    private static final String TAG_MIDDLE_NAME = "middle_name";
    private static final String TAG_NAME = "name";
    private static final String TAG_PHONE_NO = "phone_no";
    private static final String TAG_STANDARD_CODE = "standard_code";
    private static final String TAG_STANDARD_NAME = "standard_name";
    private static final String TAG_STATE = "state";
    private static final String TAG_STUDENT_ADDRESS = "student_address";
    private static final String TAG_STUDENT_CODE = "student_code";
    private static final String TAG_STUDENT_YEARLY_CODE = "student_yearly_code";
    private static final String TAG_SURNAME = "sur_name";
    private static final String TAG_USER_CODE = "usercode";
    private static final String TAG_USER_NAME = "username";
    private static final String TAG_USER_TYPE_ID = "user_type_id";
    private static final String TAG_VALIDATION = "validation";

    /**
     * Assigned in onCreate and written by the task's onPostExecute, so the task relies on onCreate
     * having run first.
     */
    SharedPreferences sharedPreferences;
    /**
     * Holds the latest token from the onResume callback; the login request reads the copy kept by
     * StoreUserData under "TOKEN", not this field.
     */
    String token;
    StoreUserData storeUserData;
    private EditText mEmailView, mPasswordView;
   private static final String TAG = "Activity_login";
    /**
     * True only during the two seconds after a first back press.
     */
    private boolean doubleBackToExitPressedOnce;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        storeUserData=new StoreUserData(Activity_Login.this);

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // onPostExecute writes this key on a successful login, so any non-null value counts as a
        // stored session.
        String user = sharedPreferences.getString("User_Type_Id", null);
        // Already logged in: skip straight to the main screen
        if (user != null) {
            Intent intent = new Intent(Activity_Login.this, Activity_Main.class);
            startActivity(intent);
            finish();
        }

        setContentView(R.layout.activity_login);
        mEmailView = findViewById(R.id.email);
        mPasswordView = findViewById(R.id.password);
        mEmailView.setHintTextColor(getResources().getColor(R.color.gray));
        mPasswordView.setHintTextColor(getResources().getColor(R.color.gray));


        // This layout, not a Button, acts as the sign-in control.
        RelativeLayout siInButton = findViewById(R.id.RelativeLayout1);


        siInButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                String user = mEmailView.getText().toString();
                String pas = mPasswordView.getText().toString();
                    // The username is checked first, so when both fields are empty only the
                    // username message appears.
                    if (TextUtils.isEmpty(user)){
                        Toasty.error(Activity_Login.this, "Please check your username",Toast.LENGTH_SHORT).show();
                    } else if (TextUtils.isEmpty(pas)) {
                        Toasty.error(Activity_Login.this, "Please check your password",Toast.LENGTH_SHORT).show();
                    }else {
                    // When this check reports no connection, nothing further happens on this click
                    // and no task starts.
                    if (AppConstant.isConnectingToInternet(Activity_Login.this)) {
                        // An AsyncTask instance can run only once, so each click builds a fresh
                        // task with an empty parameter list.
                        new UserLoginTask().execute();
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the token is fetched and saved again each time the screen
        // returns to the foreground.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(@NonNull Task<String> task) {
                        // On failure the previously stored "TOKEN" value is left unchanged.
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                            return;
                        }
                        // Get new FCM registration token
                        token = task.getResult();
                        Log.d(TAG, "onCompletefff: "+token);
                        // onPreExecute reads this key as the device_token parameter.
                        storeUserData.setString("TOKEN",token);
                        // The package info is looked up and then discarded; only a
                        // NameNotFoundException leads to any output.
                        PackageManager m = getPackageManager();
                        try {
                            m.getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }

                    }
                });
    }

    /**
     * onPreExecute and onPostExecute run on the main thread and doInBackground on a worker thread;
     * the public fields carry the parsed profile from the worker to onPostExecute.
     */
    public class UserLoginTask extends AsyncTask<Void, Void, Boolean> {

        List<NameValuePair> param = new ArrayList<NameValuePair>();
        ProgressDialog pdialog;
        ServiceHandler jsonParser = new ServiceHandler();

        // Stays false when there is no answer or its validation is neither "true" nor "false".
        public Boolean loginSuccess = false;

        /**
         * Filled only when validation is "true"; otherwise they stay null and are never written.
         */
        public String user_code, user_type_id, master_code, user_name, name, email_id, phone_no, country, state, city;
        public String student_code, first_name, middle_name, surname, addimition_date, blood_group, student_address,student_yearly_code;
        public String birthdate, gender,standard_code,standard_name,division_name;
        public String guar_first_nm, guar_mid_nm, guar_surname, guar_mob_no, guar_phone, guar_email, guar_country_code, guar_state_code, guar_city_code;
        public String guar_address, password, image, old_student_photo, validation;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pdialog = new ProgressDialog(Activity_Login.this);
            pdialog.setMessage("Login In..");
            // Cancelling the dialog only hides it; the request keeps running and onPostExecute
            // still fires.
            pdialog.setCancelable(true);
            pdialog.show();
            // The fields are read here on the main thread, before the background work, because
            // views must not be touched from doInBackground.
            param.add(new BasicNameValuePair("username", mEmailView.getText().toString()));
            param.add(new BasicNameValuePair("password", mPasswordView.getText().toString()));
            param.add(new BasicNameValuePair("phone_type", "Android"));
            param.add(new BasicNameValuePair("device_token",storeUserData.getString("TOKEN")));
        }

        protected Boolean doInBackground(Void... arg0) {

            try {

                // Blocking network call on the worker thread; a null result is treated as no
                // reply.
                String jsonStr = jsonParser.makeServiceCall("https://school-portal.example/school_admin/webservice/login", 1, param);

                if (jsonStr != null) {

                    // A reply that is not valid JSON throws here and the catch returns false.
                    JSONObject jObject = new JSONObject(jsonStr);

                    validation = jObject.getString(TAG_VALIDATION);

                    if (validation.equals("false")) {


                        loginSuccess = false;
                    } else if (validation.equals("true")) {


                        // This is set before the profile is read, but if a later getString throws,
                        // the catch returns false. A partly parsed answer is therefore never
                        // reported as success.
                        loginSuccess = true;

                        user_code = jObject.getString(TAG_USER_CODE);
                        user_type_id = jObject.getString(TAG_USER_TYPE_ID);
                        master_code = jObject.getString(TAG_MASTER_CODE);
                        user_name = jObject.getString(TAG_USER_NAME);
                        name = jObject.getString(TAG_NAME);
                        email_id = jObject.getString(TAG_EMAIL_ID);
                        phone_no = jObject.getString(TAG_PHONE_NO);
                        country = jObject.getString(TAG_COUNTRY);
                        state = jObject.getString(TAG_STATE);
                        first_name = jObject.getString(TAG_FIRST_NAME);
                        middle_name = jObject.getString(TAG_MIDDLE_NAME);
                        surname = jObject.getString(TAG_SURNAME);
                        addimition_date = jObject.getString(TAG_ADMITION_DATE);
                        blood_group = jObject.getString(TAG_BLOOD_GROUP);
                        student_address = jObject.getString(TAG_STUDENT_ADDRESS);
                        birthdate = jObject.getString(TAG_BIRTHDATE);
                        gender = jObject.getString(TAG_GENDER);
                        city = jObject.getString(TAG_CITY);
                        student_code = jObject.getString(TAG_STUDENT_CODE);
                        student_yearly_code = jObject.getString(TAG_STUDENT_YEARLY_CODE);
                        standard_code = jObject.getString(TAG_STANDARD_CODE);
                        standard_name = jObject.getString(TAG_STANDARD_NAME);
                        division_name = jObject.getString(TAG_DIVISION_NAME);
                        guar_first_nm = jObject.getString(TAG_GUAR_FIRST_NAME);
                        guar_mid_nm = jObject.getString(TAG_GUAR_MIDDLE_NAME);
                        guar_surname = jObject.getString(TAG_GUAR_SURNAME);
                        guar_mob_no = jObject.getString(TAG_GUAR_MOBILE_NO);
                        guar_phone = jObject.getString(TAG_GUAR_PHONE_NO);
                        guar_email = jObject.getString(TAG_GUAR_EMAIL);
                        guar_country_code = jObject.getString(TAG_GUAR_COUNTRY_CODE);
                        guar_state_code = jObject.getString(TAG_GUAR_STATE_CODE);
                        guar_city_code = jObject.getString(TAG_GUAR_CITY_CODE);
                        guar_address = jObject.getString(TAG_GUAR_ADDRESS);
                        // Reads the same key as the first check, so the value stays "true".
                        validation = jObject.getString(TAG_VALIDATION);
                        image = jObject.getString(TAG_IMAGE);
                        old_student_photo = jObject.getString(TAG_IMAGE_NAME);


                    }

                } else {
                    // loginSuccess stays false here, so the user sees the generic retry message.
                    Log.d("ServiceHandler", "Couldn't get any data from the url");
                }


            } catch (final Exception e) {
                return false;
            }

            // Example: a reply with validation "true" and every key present gives true. A reply
            // with validation "false", or "yes", gives false.
            return loginSuccess;
        }

        @SuppressLint("CommitPrefEdits")
        protected void onPostExecute(final Boolean success) {

            // The dialog may already be gone if the user cancelled it, or went with the window of a
            // screen destroyed meanwhile (rotated), where dismissing it would throw.
            if (!isDestroyed() && pdialog.isShowing())
                pdialog.dismiss();
            try {


                // success is never null, because doInBackground returns either false or
                // loginSuccess, which starts as false.
                if (success) {

                    // The stored key names differ from the JSON keys, such as "Guar_Mob_No" for
                    // guardian_mobile_no. Code reading the session must use these names, as
                    // onCreate does with "User_Type_Id".
                    SharedPreferences.Editor edit = sharedPreferences.edit();

                    edit.putString("User_Type_Id", user_type_id);
                    edit.putString("User_Code", user_code);
                    edit.putString("Master_Code", master_code);
                    edit.putString("User_Name", user_name);
                    edit.putString("Name", name);
                    edit.putString("Email_Id", email_id);
                    edit.putString("Phone_No", phone_no);
                    edit.putString("Country", country);
                    edit.putString("State", state);
                    edit.putString("City", city);
                    edit.putString("student_code", student_code);
                    edit.putString("First_Name", first_name);
                    edit.putString("Middle_Name", middle_name);
                    edit.putString("Surname", surname);
                    edit.putString("Admission_Date", addimition_date);
                    edit.putString("Blood_Group", blood_group);
                    edit.putString("Student_Address", student_address);
                    edit.putString("Birth_Date", birthdate);
                    edit.putString("Gender", gender);
                    edit.putString("Student_Yearly_Code",student_yearly_code);
                    edit.putString("Standard_Code",standard_code);
                    edit.putString("Standard_Name",standard_name);
                    edit.putString("Division_Name",division_name);
                    edit.putString("Guar_First_Name", guar_first_nm);
                    edit.putString("Guar_Mid_Name", guar_mid_nm);
                    edit.putString("Guar_Surname", guar_surname);
                    edit.putString("Guar_Mob_No", guar_mob_no);
                    edit.putString("Guar_Phone_No", guar_phone);
                    edit.putString("Guar_Address", guar_address);
                    edit.putString("guar_email", guar_email);
                    edit.putString("Image", image);
                    edit.putString("old_student_pic", old_student_photo);
                    edit.putString("Validation", validation);

                    edit.apply();
                    edit.commit();


                    // Finishing removes the login screen from the back stack, so back from the
                    // main screen does not return here.
                    Intent i = new Intent(Activity_Login.this, Activity_Main.class);
                    startActivity(i);
                    finish();

                } else {

                    // The same message covers wrong credentials, an empty reply, unparseable JSON
                    // and a missing key.
                    Toasty.error(Activity_Login.this, "Please try again",Toast.LENGTH_SHORT).show();

                }
            } catch (final Exception e) {
                // Any exception while saving or starting the next screen is only logged, and the
                // user stays here with no message.
                Log.d("Unsuccess", "Login Unsuccess");
            }

        }
    }

    /**
     * Returns true whenever an active network object exists, without checking whether it is
     * actually connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return (connectivityManager.getActiveNetworkInfo() != null);
    }

    @Override
    public void onBackPressed() {
        // A second press inside the window falls through to the default back handling, which
        // leaves this screen.
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }
        this.doubleBackToExitPressedOnce = true;
        Toasty.warning(this, "Press once again to exit",Toast.LENGTH_SHORT).show();

        // A Handler built without a looper binds to the current thread's looper, here the main
        // thread. Example: presses at 0 s and 1.5 s exit, while presses at 0 s and 2.5 s just show
        // the warning twice.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                doubleBackToExitPressedOnce=false;
            }
        }, 2000);
    }
}
