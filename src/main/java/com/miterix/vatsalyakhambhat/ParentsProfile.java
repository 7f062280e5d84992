/*
 * Shows the logged-in user's profile and lets the user replace its photo. On creation it reads the
 * user code from the default shared preferences and requests the profile over Retrofit. The
 * answer's fields are cached in those same preferences and then read back to fill this screen's
 * text views and the header widgets that Activity_Main holds in static fields. Tapping the photo
 * opens a content picker; onActivityResult turns the pick into a File and SendDocs uploads it as a
 * multipart form, then stores the returned image path and name so the next upload sends the
 * current name. The nested GetXMLTask downloads a bitmap in the background and reloads the photo,
 * sharing the pdialog field with getProfile.
 */
package com.miterix.vatsalyakhambhat;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.squareup.picasso.Picasso;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ParentsProfile extends Fragment {
    /**
     * Keys of the profile JSON object; getString throws JSONException for any key read in
     * getProfile that the answer lacks.
     */
    private static final String TAG_MASTER_CODE = "master_code";
    private static final String TAG_USER_TYPE_ID = "user_type_id";
    private static final String TAG_USER_NAME = "username";
    private static final String TAG_PHONE_NO = "phone_no";
    private static final String TAG_EMAIL_ID = "emailid";
    private static final String TAG_NAME = "name";
    private static final String TAG_COUNTRY = "country";
    private static final String TAG_STATE = "state";
    private static final String TAG_FIRST_NAME = "first_name";
    private static final String TAG_MIDDLE_NAME = "middle_name";
    private static final String TAG_SURNAME = "sur_name";
    private static final String TAG_BLOOD_GROUP = "bloodgrop";
    private static final String TAG_ADMITION_DATE = "admission_dt";
    private static final String TAG_STUDENT_ADDRESS = "student_address";
    private static final String TAG_BIRTHDATE = "birthdt";
    private static final String TAG_GENDER = "gender";
    private static final String TAG_CITY = "city";
    private static final String TAG_DIVISION_NAME = "division_name";
    private static final String TAG_STANDARD_NAME = "standard_name";
    private static final String TAG_STARNDARD_CODE = "standard_code";
    private static final String TAG_STUDENT_YEARLY_CODE = "student_yearly_code";
    private static final String TAG_GUAR_FIRST_NAME = "guardian_first_name";
    private static final String TAG_GUAR_MIDDLE_NAME = "guardian_middle_name";
    private static final String TAG_GUAR_SURNAME = "guardian_sur_name";
    private static final String TAG_GUAR_MOBILE_NO = "guardian_mobile_no";
    private static final String TAG_GUAR_PHONE_NO = "guardian_phone_no";
    private static final String TAG_GUAR_EMAIL = "guardian_email";
    private static final String TAG_GUAR_COUNTRY_CODE = "g_country_code";
    private static final String TAG_GUAR_STATE_CODE = "g_state_code";
    private static final String TAG_GUAR_CITY_CODE = "g_city_code";
    private static final String TAG_GUAR_ADDRESS = "guardian_address";
    private static final String TAG_VALIDATION = "validation";
    private static final String TAG_STUDENT_CODE = "student_code";
    private static final String TAG_IMAGE = "image";
    private static final String TAG_IMAGE_NAME = "image_name";
    private static final String TAG_N = "n";
    Button btn_change_pwd, btn_edit;
    /**
     * Filled from the latest profile answer in getProfile; the display reads the values back from
     * the preferences rather than from these fields.
     */
    public String user_type_id, master_code, user_name, name, email_id, phone_no, country, state, first_name, middle_name, surname, blood_group, addimition_date, student_address, current_dp, birthdate, gender, city, validation, student_code;
    public String division_name, standard_name, standard_code, student_yearly_code;
    public String guar_first_nm, guar_mid_nm, guar_surname, guar_mob_no, guar_phone, guar_email, guar_country_code, guar_state_code, guar_city_code, guar_address;
    public String old_student_photo, image, n;
    public String old_pwd, new_pwd, password;
    /**
     * Default shared preferences: the source of User_Code and the cache where every profile field
     * and the current image path and name are kept.
     */
    private SharedPreferences appPreferences;
    String desc, old_student_pic;
    Dialog dialog;
    /**
     * Shared by getProfile and GetXMLTask; each one replaces it, so a later isShowing check refers
     * to whichever dialog was created last.
     */
    private ProgressDialog pdialog;
    ImageView img_dp;
    TextView txt_child_name, txt_name, txt_address, txt_phone, txt_email, txt_std, txt_div, txt_blood_group, txt_roll_number, txt_b_day, txt_ttl;
    EditText txt_feedback1;
    String pwd_match;
    private static final String TAG = ParentsProfile.class.getSimpleName();
    Bitmap bm;
    private boolean isFileSelected = false;
    /**
     * URL holds the image address read from the preferences in getProfile; GetXMLTask's
     * onPostExecute loads the photo from it.
     */
    private String url = "", jsonStr = "", url_dp = "", URL = "";
    /**
     * Ties the picker started from the photo's click listener to the branch in onActivityResult.
     */
    private static final int REQUEST_CODE_IMAGE = 1324;
    /**
     * Kept because SendDocs asks the content resolver for this Uri's type after the file copy is
     * made.
     */
    private Uri fileUri;
    Boolean b;
    /**
     * Local copy of the picked image; when null, SendDocs builds no photo part.
     */
    private File file;
    /**
     * Read once in onCreate and sent to both the profile request and the upload; null when the
     * preference is absent.
     */
    String usercode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().setTitle("My Profile");
        appPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        usercode = appPreferences.getString("User_Code", null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.parents_profile, container, false);
        btn_change_pwd = v.findViewById(R.id.btn_change_pwd);
        img_dp = v.findViewById(R.id.img_dp);
        txt_name = v.findViewById(R.id.txt_name);
        txt_address = v.findViewById(R.id.txt_address);
        txt_phone = v.findViewById(R.id.txt_mobno);
        txt_std = v.findViewById(R.id.txt_std);
        txt_email = v.findViewById(R.id.txt_email);
        txt_child_name = v.findViewById(R.id.txt_child_name);
        txt_div = v.findViewById(R.id.txt_div);
        txt_roll_number = v.findViewById(R.id.txt_roll_number);
        txt_blood_group = v.findViewById(R.id.txt_blood_group);
        txt_b_day = v.findViewById(R.id.txt_b_day);
        // A tap on the photo picks a new one; onActivityResult uploads it.
        img_dp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, REQUEST_CODE_IMAGE);
            }
        });
        btn_change_pwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Adding to the back stack means Back returns to this fragment, whose view is then
                // recreated and the profile requested again.
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.content_frame, new PasswodFragments()).addToBackStack(null).commit();
            }
        });
        getProfile(usercode);
        return v;
    }

    /**
     * Shows a wait dialog, enqueues the profile call and, on a "true" validation, caches and
     * displays the answer; Retrofit delivers the callback on the main thread, so views are set
     * directly.
     */
    private void getProfile(String usercode) {
        pdialog = new ProgressDialog(getActivity());
        pdialog.setMessage("Please wait..");
        // Cancelable, so the user can close the dialog with Back; the request still runs and its
        // callback still fills the views.
        pdialog.setCancelable(true);
        pdialog.show();

        Call<ResponseBody> profileCall = RetrofitApiClient.callApi().getProfileData(usercode);
        profileCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The screen was left or rotated meanwhile: its views and dialog are gone.
                if (getActivity() == null) return;
                try {
                    if (response.isSuccessful() && response.body() != null) {

                        // The body can be read only once; the whole text is taken here and parsed
                        // as one JSON object.
                        String responseBody = response.body().string();
                        JSONObject jsonObject = new JSONObject(responseBody);

                        // Reads run in order; the first missing key throws and jumps to the catch.
                        // Fields read before it keep their new values, later ones keep their old
                        // values, and nothing is written to the preferences.
                        user_type_id = jsonObject.getString(TAG_USER_TYPE_ID);
                        master_code = jsonObject.getString(TAG_MASTER_CODE);
                        user_name = jsonObject.getString(TAG_USER_NAME);
                        name = jsonObject.getString(TAG_NAME);
                        email_id = jsonObject.getString(TAG_EMAIL_ID);
                        phone_no = jsonObject.getString(TAG_PHONE_NO);
                        country = jsonObject.getString(TAG_COUNTRY);
                        state = jsonObject.getString(TAG_STATE);
                        first_name = jsonObject.getString(TAG_FIRST_NAME);
                        middle_name = jsonObject.getString(TAG_MIDDLE_NAME);
                        surname = jsonObject.getString(TAG_SURNAME);
                        addimition_date = jsonObject.getString(TAG_ADMITION_DATE);
                        blood_group = jsonObject.getString(TAG_BLOOD_GROUP);
                        student_address = jsonObject.getString(TAG_STUDENT_ADDRESS);
                        birthdate = jsonObject.getString(TAG_BIRTHDATE);
                        gender = jsonObject.getString(TAG_GENDER);
                        city = jsonObject.getString(TAG_CITY);
                        student_code = jsonObject.getString(TAG_STUDENT_CODE);
                        student_yearly_code = jsonObject.getString(TAG_STUDENT_YEARLY_CODE);
                        standard_code = jsonObject.getString(TAG_STARNDARD_CODE);
                        standard_name = jsonObject.getString(TAG_STANDARD_NAME);
                        division_name = jsonObject.getString(TAG_DIVISION_NAME);
                        guar_first_nm = jsonObject.getString(TAG_GUAR_FIRST_NAME);
                        guar_mid_nm = jsonObject.getString(TAG_GUAR_MIDDLE_NAME);
                        guar_surname = jsonObject.getString(TAG_GUAR_SURNAME);
                        guar_mob_no = jsonObject.getString(TAG_GUAR_MOBILE_NO);
                        guar_phone = jsonObject.getString(TAG_GUAR_PHONE_NO);
                        guar_email = jsonObject.getString(TAG_GUAR_EMAIL);
                        guar_country_code = jsonObject.getString(TAG_GUAR_COUNTRY_CODE);
                        guar_state_code = jsonObject.getString(TAG_GUAR_STATE_CODE);
                        guar_city_code = jsonObject.getString(TAG_GUAR_CITY_CODE);
                        guar_address = jsonObject.getString(TAG_GUAR_ADDRESS);
                        validation = jsonObject.getString(TAG_VALIDATION);
                        image = jsonObject.getString(TAG_IMAGE);
                        old_student_photo = jsonObject.getString(TAG_IMAGE_NAME);

                        // Only the exact string "true" counts as valid; any other value shows the
                        // server's msg instead.
                        if (validation.equals("true")) {

                            // Every field is written to the preferences before display, and the
                            // views are filled by reading them back, so the screen shows exactly
                            // what was stored.
                            SharedPreferences.Editor editor = appPreferences.edit();
                            editor.putString("User_Type_Id", user_type_id);
                            editor.putString("Master_Code", master_code);
                            editor.putString("User_Name", user_name);
                            editor.putString("Name", name);
                            editor.putString("Email_Id", email_id);
                            editor.putString("Phone_No", phone_no);
                            editor.putString("Country", country);
                            editor.putString("State", state);
                            editor.putString("City", city);
                            editor.putString("student_code", student_code);
                            editor.putString("First_Name", first_name);
                            editor.putString("Middle_Name", middle_name);
                            editor.putString("Surname", surname);
                            editor.putString("Admission_Date", addimition_date);
                            editor.putString("Blood_Group", blood_group);
                            editor.putString("Student_Address", student_address);
                            editor.putString("Birth_Date", birthdate);
                            editor.putString("Gender", gender);
                            editor.putString("Student_Yearly_Code", student_yearly_code);
                            editor.putString("Standard_Name", standard_name);
                            editor.putString("Standard_Code", standard_code);
                            editor.putString("Division_Name", division_name);
                            editor.putString("Guar_First_Name", guar_first_nm);
                            editor.putString("Guar_Mid_Name", guar_mid_nm);
                            editor.putString("Guar_Surname", guar_surname);
                            editor.putString("Guar_Mob_No", guar_mob_no);
                            editor.putString("Guar_Phone_No", guar_phone);
                            editor.putString("Guar_Address", guar_address);
                            editor.putString("guar_email", guar_email);
                            editor.putString("Image", image);
                            editor.putString("old_student_pic", old_student_photo);
                            editor.putString("Validation", validation);
                            editor.apply();
                            editor.commit();

                            // Joins two cached values with one space; for First_Name "first" and
                            // Surname "last" the view reads "Student Name:- first last".
                            String name = appPreferences.getString("First_Name", null) + " " + appPreferences.getString("Surname", null);
                            txt_name.setText("Student Name:- " + name);
                            String address = appPreferences.getString("Student_Address", null);
                            txt_address.setText(address);
                            String phone = appPreferences.getString("Phone_No", null);
                            txt_phone.setText(phone);
                            String email = appPreferences.getString("Email_Id", null);
                            txt_email.setText(email);
                            // Built from Middle_Name and Surname, not from the guardian fields.
                            String child_name = appPreferences.getString("Middle_Name", null) + " " + appPreferences.getString("Surname", null);
                            txt_child_name.setText("Parents Name:- " + child_name);
                            String standard = appPreferences.getString("Standard_Name", null);
                            txt_std.setText(standard);
                            String division = appPreferences.getString("Division_Name", null);
                            txt_div.setText(division);
                            // Shows the User_Code preference, which is not among the fields
                            // written from this answer.
                            String roll_no = appPreferences.getString("User_Code", null);
                            txt_roll_number.setText(roll_no);
                            String bloodgroup = appPreferences.getString("Blood_Group", null);
                            txt_blood_group.setText(bloodgroup);
                            String birthdate = appPreferences.getString("Birth_Date", null);
                            txt_b_day.setText(birthdate);
                            // Stored in the field as well, so GetXMLTask can later reload the
                            // photo from it.
                            URL = appPreferences.getString("Image", null);
                            // stud_dp is shown while loading and on error; the same address is
                            // also loaded into Activity_Main's static profilePic, sized to fit
                            // that view.
                            Picasso.with(getActivity()).load(URL).placeholder(R.drawable.stud_dp).error(R.drawable.stud_dp).into(img_dp);
                            Picasso.with(getActivity()).load(URL).error(R.drawable.stud_dp).fit().into(Activity_Main.profilePic);
                            // The header shows first, middle and surname joined by single spaces,
                            // plus standard, email and phone, so it matches the cached profile.
                            Activity_Main.txtName.setText(appPreferences.getString("First_Name", null) + " " + appPreferences.getString("Middle_Name", null) + " " + appPreferences.getString("Surname", null));
                            Activity_Main.txtDiv.setText(appPreferences.getString("Standard_Name", null));
                            Activity_Main.txtEmail.setText(appPreferences.getString("Email_Id", null));
                            Activity_Main.txtmobile.setText(appPreferences.getString("Phone_No", null));
                            // The dialog is closed only after every view has been set.
                            if (pdialog.isShowing())
                                pdialog.dismiss();

                        } else {
                            if (pdialog.isShowing())
                                pdialog.dismiss();

                            // If the answer has no msg key, getString throws, the catch closes the
                            // dialog, and no toast appears.
                            Toasty.error(getContext(), "" + jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (IOException | JSONException e) {
                    // Reached when reading the body or parsing the JSON fails; the dialog is
                    // closed and the views keep their layout defaults.
                    if (pdialog.isShowing())
                        pdialog.dismiss();

                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Same guard as in onResponse: without an activity, the dialog and views are gone.
                if (getActivity() == null) return;
                if (pdialog.isShowing())
                    pdialog.dismiss();

                // A transport failure is only logged; the user sees the dialog close and no
                // message.
                Log.d(TAG, "onFailure: " + t.getMessage());

            }
        });
    }

    /**
     * Downloads a bitmap from the given URLs in the background, keeps it in bm, and then has
     * Picasso reload the photo from the URL field rather than showing the downloaded bitmap.
     */
    private class GetXMLTask extends AsyncTask<String, Void, Bitmap> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the UI thread before doInBackground and replaces the shared
            // pdialog with a new one.
            pdialog = new ProgressDialog(getActivity());
            pdialog.setMessage("Please wait..");
            pdialog.setCancelable(true);
            pdialog.show();
        }

        @Override
        protected Bitmap doInBackground(String... urls) {
            Bitmap map = null;
            // URLs are fetched one after another and only the last result is returned; with no
            // arguments the result is null.
            for (String url : urls) {
                map = downloadImage(url);
            }
            return map;
        }


        @Override
        protected void onPostExecute(Bitmap result) {
            // The bitmap is kept in bm, while the photo shown comes from Picasso loading URL.
            bm = result;
            if (pdialog.isShowing())
                pdialog.dismiss();
            // onPostExecute already runs on the UI thread, so runOnUiThread runs the Runnable at
            // once.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Picasso.with(getActivity()).load(URL).placeholder(R.drawable.stud_dp).error(R.drawable.stud_dp).into(img_dp);
                }
            });

        }

        private Bitmap downloadImage(String url) {
            Bitmap bitmap = null;
            InputStream stream = null;
            // inSampleSize 1 decodes at full resolution, with no downscaling.
            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
            bmOptions.inSampleSize = 1;

            try {
                stream = getHttpConnection(url);
                // BitmapFactory.decodeStream returns null for a null stream or undecodable data,
                // so a failed request yields a null bitmap rather than an exception.
                bitmap = BitmapFactory.decodeStream(stream, null, bmOptions);
                // stream is null when the server did not answer with 200
                if (stream != null)
                    stream.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            return bitmap;
        }

        /**
         * Returns the body stream only for a 200 answer. Other codes, and any exception after the
         * connection is opened, give null. A malformed URL or failure to open the connection
         * throws IOException to downloadImage, which logs it and returns null.
         */
        private InputStream getHttpConnection(String urlString) throws IOException {
            InputStream stream = null;
            URL url = new URL(urlString);
            URLConnection connection = url.openConnection();

            try {
                // The cast holds for http and https URLs; any other scheme throws
                // ClassCastException, which is caught below so the method returns null.
                HttpURLConnection httpConnection = (HttpURLConnection) connection;
                httpConnection.setRequestMethod("GET");
                httpConnection.connect();

                if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    stream = httpConnection.getInputStream();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return stream;
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_IMAGE) {
                try {
                    isFileSelected = true;
                    this.fileUri = data.getData();
                    // FileUtil.from turns the picked Uri into a File. An exception from it, or
                    // from SendDocs before its call is enqueued, is shown as an error toast with
                    // the exception text.
                    file = FileUtil.from(getActivity(), fileUri);
                    SendDocs();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toasty.error(getActivity(), "" + e.toString(), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Uploads file, the user code and the previous picture name, then caches the returned path and
     * name and shows the new photo.
     */
    private void SendDocs() {

        // Not cancelable, so it stays until the upload callback dismisses it.
        ProgressDialog progressDialog = ProgressDialog.show(getActivity(), null, "Please Wait", false, false);

        // Built through ServerUtils and AppInterface, a different client from the one getProfile
        // uses.
        AppInterface api = ServerUtils.getService().create(AppInterface.class);
        MultipartBody.Part body = null;
        if (file != null) {

            // The content type comes from the resolver for the picked Uri, not from the file
            // extension. A Uri the resolver knows no type for (a file Uri) sends the file untyped.
            String type = getActivity().getContentResolver().getType(fileUri);
            RequestBody requestFile = RequestBody.create(type == null ? null : MediaType.parse(type), file);
            // The part is named "student_photo", and the local file's own name becomes the
            // uploaded filename.
            body = MultipartBody.Part.createFormData("student_photo", file.getName(), requestFile);
        }
        // Form fields are the new photo under "student_photo", then the user code, then the
        // previous picture name, all as text/plain except the photo. The name of the photo now on
        // the server is read at each upload, since the profile answer and each upload change it.
        old_student_pic = appPreferences.getString("old_student_pic", "");
        // The two text fields are sent as text/plain, in the order the AppInterface method takes
        // them.
        Call<List<UpdateImgModel>> call = api.newPost(body, RequestBody.create(MediaType.parse("text/plain"), usercode), RequestBody.create(MediaType.parse("text/plain"), old_student_pic));
        call.enqueue(new Callback<List<UpdateImgModel>>() {
            @Override
            public void onResponse(Call<List<UpdateImgModel>> call, Response<List<UpdateImgModel>> response) {
                try {
                    progressDialog.dismiss();
                    // An unsuccessful answer gives a null body, so size() throws and the catch
                    // only logs; the dialog is already closed because it is dismissed first.
                    final List<UpdateImgModel> imgModelList = response.body();
                    // An empty list changes nothing: no preference is written and no toast
                    // appears.
                    if (imgModelList.size() != 0) {
                        SharedPreferences.Editor editor = appPreferences.edit();
                        // Only the first element is used. Its path becomes the cached Image and
                        // its name becomes old_student_pic, which the next upload sends as the
                        // previous name.
                        editor.putString("Image", imgModelList.get(0).getImagePath());
                        editor.putString("old_student_pic", imgModelList.get(0).getImageName());
                        editor.apply();
                        editor.commit();
                        Toasty.success(getActivity(), "Success", Toast.LENGTH_SHORT).show();
                        // The new photo is loaded without a placeholder, so the old image stays
                        // until the download finishes.
                        Picasso.with(getActivity()).load(imgModelList.get(0).getImagePath()).into(img_dp);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<List<UpdateImgModel>> call, Throwable t) {
                // The failure is printed before the guard, so it is logged even when the screen is
                // already gone.
                t.printStackTrace();
                // The screen was left or rotated meanwhile: its dialog is gone.
                if (getActivity() == null) return;
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
            }
        });
    }
}
