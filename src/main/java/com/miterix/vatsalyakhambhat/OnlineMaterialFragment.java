package com.miterix.vatsalyakhambhat;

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
import android.webkit.MimeTypeMap;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import es.dmoral.toasty.Toasty;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineMaterialFragment extends Fragment {

    // Progress Dialog
    private ProgressDialog pDialog;
    // The list's own progress dialog
    private ProgressDialog pdialog;

    // Progress dialog type
    public static final int progress_bar_type = 0;

    Button btnShowProgress;
    private ConnectionDetector cd;
    private String usercode, stdcode;
    List<String> Asubname = new ArrayList<>();
    List<String> ATotal = new ArrayList<>();
    List<String> AGet = new ArrayList<>();
    List<String> Atitle = new ArrayList<>();
    List<String> Aid = new ArrayList<>();
    ExamResultAdapter adapterExamResultAdapter;
    ListView material_list;
    List<OnlineModel> onlineModels = new ArrayList<>();

    SharedPreferences appPreferences;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_online_material, container, false);
        material_list = layout.findViewById(R.id.list_Resultlist);


        // The list outlives the view, so a new view empties it before it is fetched again.
        onlineModels.clear();
        // Without a connection nothing is requested, and the list stays empty with no message.
        if (AppConstant.isConnectingToInternet(getActivity())) {
            new GetExamResult().execute();
        }
        return layout;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        appPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Either value is null when the preference was never saved. stdcode is sent as-is as the
        // standard_code parameter.
        usercode = appPreferences.getString("User_Code", null);
        stdcode = appPreferences.getString("Standard_Code", null);

        // Both opening and downloading build paths under this folder. If mkdirs fails it is only
        // logged, and later writes there fail inside the download task's catch.
        File folder = new File(Environment.getExternalStorageDirectory(), "StudyMaterial");
        boolean success = true;
        if (!folder.exists()) {
            success = folder.mkdirs();
        }
        if (!success) {
            Log.d("App", "failed to create directory");
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().setTitle("Online Materials");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The dialogs go with the view, so that a task answering later neither leaks their windows
        // nor dismisses them after the screen is gone.
        if (pdialog != null && pdialog.isShowing())
            pdialog.dismiss();
        if (pDialog != null && pDialog.isShowing())
            pDialog.dismiss();
    }

    public class ExamResultAdapter extends BaseAdapter {

        List<String> title = new ArrayList<>();
        List<String> Get = new ArrayList<>();
        Context _cContext;

        public ExamResultAdapter(Context cContext) {
            _cContext = cContext;

        }

        @Override
        public int getCount() {
            return onlineModels.size();
        }

        @Override
        public Object getItem(int position) {
            return onlineModels.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {

                LayoutInflater inflater = (LayoutInflater) _cContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.raw_online, null);
            }
            CardView view2 = convertView.findViewById(R.id.view2);

            TextView txtSub = convertView.findViewById(R.id.txt_sub);
            TextView txtTotal = convertView.findViewById(R.id.txt_total);
            TextView txtGet = convertView.findViewById(R.id.txt_get);
            // Rows are read straight from the fragment's onlineModels, so the adapter holds
            // no data of its own. Its title and Get lists are never filled.
            final OnlineModel model = onlineModels.get(position);
            txtSub.setText("Standard : " + model.getStandard_name());
            txtTotal.setText(model.getTitle());
            txtGet.setText(model.getDescription());

            Button btn_dowload_view = convertView.findViewById(R.id.btn_dowload_view);
            btn_dowload_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String sdCardPath = Environment.getExternalStorageDirectory() + "/StudyMaterial/";
                    String path = sdCardPath + getFileNameFromURL(model.getFile_path());
                    final File file = new File(path);
                    // A file already present in StudyMaterial is opened instead of downloaded
                    // again. The check is by file name only.
                    if (file.exists()) {
                        try {
                            Intent intent1 = new Intent();
                            intent1.setAction(Intent.ACTION_VIEW);
                            // The authority must match a FileProvider declared in the manifest
                            // whose paths cover StudyMaterial. Otherwise getUriForFile throws, and
                            // the catch below shows the same toast as a missing viewer app.
                            Uri photoURI = FileProvider.getUriForFile(getActivity(), "com.miterix.vatsalyakhambhat.provider", file);
                            // The MIME type comes from the text after the last dot, e.g. "pdf"
                            // for "unit1.v2.pdf". When no type is known it is null and the viewer
                            // gets only the URI.
                            intent1.setDataAndType(photoURI, MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.getName().substring(file.getName().lastIndexOf(".") + 1)));
                            // The viewer app gets read access to this one URI for the launched
                            // activity only.
                            intent1.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            startActivity(intent1);
                        } catch (Exception ae) {
                            Toasty.error(_cContext, "application not found to open file", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // Split the file name at its last dot into base name and extension for the
                        // download
                        String name = getFileNameFromURL(model.getFile_path());
                        int dot = name.lastIndexOf('.');
                        // For "unit1.v2.pdf" the download receives "unit1.v2" and "pdf", and for
                        // "notes" (no dot) "notes" and null. DownloadFileFromURL joins them back,
                        // so the saved file has the same name this click checks for next time.
                        new DownloadFileFromURL().execute(model.getFile_path(),
                                dot < 0 ? name : name.substring(0, dot),
                                dot < 0 ? null : name.substring(dot + 1));
                    }

                }
            });


            return convertView;
        }

    }

    /**
     * Loads the material list for the student's standard. Rows are appended to onlineModels
     * in the background and read on the UI thread only after onPostExecute.
     */
    public class GetExamResult extends AsyncTask<String, String, String> {
        ServiceHandler jsonParser = new ServiceHandler();
        List<NameValuePair> params = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pdialog = new ProgressDialog(getActivity());
            pdialog.setMessage("Getting Online Materials..");
            // Not cancelable, so the dialog stays up until onPostExecute dismisses it.
            pdialog.setCancelable(false);
            pdialog.show();
            params.add(new BasicNameValuePair("standard_code", stdcode));
        }

        @Override
        protected String doInBackground(String... arg0) {
            // Making a request to url and getting response
            try {
                String jsonStr = jsonParser.makeServiceCall("https://school-portal.example/school_admin/webservice/get_online_material", 1, params);
                Log.d("Shedulle", jsonStr);
                if (jsonStr != null) {
                    // The response must be a JSON array of objects holding standard_name, title,
                    // description and file_path. A missing key throws, which ends the loop but
                    // keeps the rows already added.
                    JSONArray jsonarray = new JSONArray(jsonStr);
                    for (int i = 0; i < jsonarray.length(); i++) {
                        JSONObject jsonobject = jsonarray.getJSONObject(i);
                        OnlineModel onlineModel = new OnlineModel();

                        onlineModel.setStandard_name(jsonobject.getString("standard_name"));


                        onlineModel.setTitle(jsonobject.getString("title"));


                        onlineModel.setDescription(jsonobject.getString("description"));


                        onlineModel.setFile_path(jsonobject.getString("file_path"));

                        onlineModels.add(onlineModel);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();

            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The screen was left or rotated meanwhile: its views are gone, and onDestroyView has
            // closed the dialog.
            if (getActivity() == null) return;
            if (pdialog.isShowing())
                pdialog.dismiss();

            try {
                // An empty list shows this toast and leaves the ListView without an adapter. The
                // list is empty when there are no rows, the response is null or parsing fails.
                if (onlineModels.size() == 0) {
                    Toasty.error(getActivity(), "No data found for Online Materials", Toast.LENGTH_SHORT).show();
                } else {
                    adapterExamResultAdapter = new ExamResultAdapter(getActivity());
                    material_list.setAdapter(adapterExamResultAdapter);
                }
            } catch (Exception e) {
                Toasty.error(getActivity(), "No data found for Online Materials", Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Params are the URL, the base name and the extension (null for none), in that order. The file
     * is written to StudyMaterial as base + "." + extension, or as base alone. The result is null,
     * or the error when the download failed.
     */
    class DownloadFileFromURL extends AsyncTask<String, String, String> {
        private String filename;
        private String filetype;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // pDialog is a fragment field shared by all downloads. It is cancelable, so the user
            // can dismiss it while the copy keeps running.
            pDialog = new ProgressDialog(getActivity());
            pDialog.setMessage("Downloading file. Please wait...");
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... f_url) {
            int count;
            try {
                URL url = new URL(f_url[0]);
                filename = f_url[1];
                // Kept with its dot, or empty when there is no extension.
                filetype = f_url[2] == null ? "" : "." + f_url[2];

                URLConnection conection = url.openConnection();
                conection.connect();
                conection.getContentLength();

                InputStream input = new BufferedInputStream(url.openStream(), 8192);
                OutputStream output = new FileOutputStream(Environment.getExternalStorageDirectory() + "/StudyMaterial/" + filename + filetype);
                byte data[] = new byte[1024];

                // Data is copied through a 1024-byte buffer until read returns -1 at the end of
                // the stream.
                while ((count = input.read(data)) != -1) {
                    output.write(data, 0, count);
                }
                output.flush();
                output.close();
                input.close();
            } catch (Exception e) {
                Log.e("Error: ", String.valueOf(e.getMessage()));
                // A failed copy leaves no partial file behind for a later tap to open as if whole,
                // and is reported as an error.
                new File(Environment.getExternalStorageDirectory() + "/StudyMaterial/" + filename + filetype).delete();
                return String.valueOf(e);
            }

            return null;
        }

        @Override
        protected void onPostExecute(String file_url) {
            // The screen was left or rotated meanwhile: onDestroyView has closed the dialog.
            if (getActivity() == null) return;
            if (pDialog.isShowing())
                pDialog.dismiss();
            if (file_url != null) {
                Toasty.error(getActivity(), "please try again", Toast.LENGTH_SHORT).show();
                return;
            }


            String sdCardPath = Environment.getExternalStorageDirectory() + "/StudyMaterial/";
            String path = sdCardPath + filename + filetype;

            Toasty.success(getActivity(), path, Toast.LENGTH_SHORT).show();

        }
    }

    public static String getFileNameFromURL(String url) {
        if (url == null) {
            return "";
        }
        try {
            URL resource = new URL(url);
            String host = resource.getHost();
            if (host.length() > 0 && url.endsWith(host)) {
                return "";
            }
        } catch (MalformedURLException e) {
            return "";
        }

        int startIndex = url.lastIndexOf('/') + 1;
        int length = url.length();

        int lastQMPos = url.lastIndexOf('?');
        if (lastQMPos == -1) {
            lastQMPos = length;
        }

        int lastHashPos = url.lastIndexOf('#');
        if (lastHashPos == -1) {
            lastHashPos = length;
        }

        // Whichever of '?' or '#' comes first ends the name. When neither occurs, both fall back
        // to the string length, so the name runs to the end.
        int endIndex = Math.min(lastQMPos, lastHashPos);
        return url.substring(startIndex, endIndex);
    }

    /**
     * Parses inputDate with inputFormat and reformats it with outputFormat, both in the device
     * locale. An empty format string picks the default shown below, and a parse failure returns
     * "".
     */
    public static String formattedDateFromString(String inputFormat, String outputFormat, String inputDate) {

        if (inputFormat.equals("")) {
            inputFormat = "yyyy-MM-dd hh:mm:ss";
        }
        if (outputFormat.equals("")) {
            outputFormat = "EEEE d 'de' MMMM 'del' yyyy";
        }
        SimpleDateFormat inputParser = new SimpleDateFormat(inputFormat, Locale.getDefault());
        SimpleDateFormat formatter = new SimpleDateFormat(outputFormat, Locale.getDefault());
        Date date;
        String outputDate = "";

        try {
            date = inputParser.parse(inputDate);
            outputDate = formatter.format(date);
        } catch (Exception e) {
            Log.e("formattedDateFromString", "Exception in formateDateFromstring(): " + e.getMessage());
        }

        return outputDate;
    }
}
