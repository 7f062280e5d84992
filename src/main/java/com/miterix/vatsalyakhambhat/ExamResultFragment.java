/*
 * Fetches one student's exam result and shows a header with name, class and exam name above a list
 * of subject marks. onCreate reads the student code from default shared preferences. Each
 * onCreateView clears the four shared mark lists and starts GetExamResult when online. The task
 * parses the response into those lists and header fields, then on the UI thread shows either an
 * error toast or the header and an ExamResultAdapter. The adapter reads the fragment's lists
 * directly.
 */
package com.miterix.vatsalyakhambhat;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class ExamResultFragment extends Fragment {
    ExamResultAdapter adapterExamResultAdapter;
    private ConnectionDetector connectionDetector;
    private String usercode;
    SharedPreferences appPreferences;
    ListView exam_result_list;
    /**
     * Four parallel lists. Each mark row appends one entry to all four, so index i is one subject.
     * They outlive the view, so each new view empties them before GetExamResult fills them again.
     */
    List<String> Atitle = new ArrayList<String>();
    List<String> Asubname = new ArrayList<String>();
    List<String> ATotal = new ArrayList<String>();
    List<String> AGet = new ArrayList<String>();
    TextView subjectname;
    TextView classs;
    TextView name;
    LinearLayout hide;

    public ExamResultFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_exam_result, container, false);
        exam_result_list = rootView.findViewById(R.id.list_Resultlist);
        subjectname = rootView.findViewById(R.id.subjectname);
        classs = rootView.findViewById(R.id.classs);
        name = rootView.findViewById(R.id.name);
        hide = rootView.findViewById(R.id.hide);
        Atitle.clear(); Asubname.clear(); ATotal.clear(); AGet.clear();
        // Without a connection nothing is fetched, and the header container keeps its layout
        // visibility.
        if(AppConstant.isConnectingToInternet(getActivity())) {
            new GetExamResult().execute();
        }
        return rootView;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // This is sent as "student_yearly_code". If the preference is absent, null is sent.
        usercode = appPreferences.getString("Student_Yearly_Code",null);
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().setTitle("Result");
    }
    /**
     * The adapter holds no data of its own. Every call reads the fragment's four lists, so it must
     * only be installed after GetExamResult has finished filling them.
     */
    public class ExamResultAdapter extends BaseAdapter {
        Context _cContext;
        public ExamResultAdapter(Context context) {
            _cContext=context;
        }
        @Override
        public int getCount() {
            // The count comes from Atitle, while getView reads the other three lists at the same
            // index. Atitle is filled last for each row, so it is never the longer one.
            return Atitle.size();
        }

        @Override
        public Object getItem(int position) {
            // getItem returns the row's exam title, which getView does not display.
            return Atitle.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view=convertView;

            // A new row is inflated only when there is no recycled view. The four text views are
            // rebound on every call.
            if(view == null)
            {
                // This a new view we inflate the new layout
                LayoutInflater inflater = (LayoutInflater)_cContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = inflater.inflate(R.layout.raw_exam_result, null);
            }
            TextView sr = view
                    .findViewById(R.id.sr);
            TextView sub = view
                    .findViewById(R.id.sub);

            TextView total = view
                    .findViewById(R.id.total);

            TextView obtain = view
                    .findViewById(R.id.obtain);

            sub.setText(Asubname.get(position));
            total.setText(ATotal.get(position));
            obtain.setText(AGet.get(position));
            // The serial number is derived from the position, not the data: row 0 shows "1", row 1
            // shows "2".
            sr.setText(String.valueOf(position + 1));
            return view;
        }
    }

    /**
     * onPreExecute shows a dialog the user cannot dismiss and adds the student code.
     * doInBackground fills the fragment's lists and this task's header fields. onPostExecute reads
     * both on the UI thread.
     */
    public class GetExamResult extends AsyncTask<String, String, String> {
        ServiceHandler jsonParser = new ServiceHandler();
        private ProgressDialog pdialog;
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        private String student_name;
        private String standard;
        private String exam_name;

        protected void onPreExecute() {
            super.onPreExecute();
            pdialog = new ProgressDialog(getActivity());
            pdialog.setMessage("Getting Exam Result..");
            pdialog.setCancelable(false);
            pdialog.show();
            params.add(new BasicNameValuePair("student_yearly_code", usercode));
        }

        protected String doInBackground(String... args) {
            try {
                String jsonStr = jsonParser.makeServiceCall("https://school-portal.example/school_admin/webservice/get_student_result_new", 1, params);
                // A null response leaves every list empty, which onPostExecute reports as no data.
                if (jsonStr != null) {
                    JSONObject jsonobj = new JSONObject(jsonStr);
                    // The response must be an object with a "student" object and a "mark" array. A
                    // missing key throws into the catch below. A row missing a key is left out of
                    // Atitle, which is added to last, so it is not shown.
                    JSONObject stu = jsonobj.getJSONObject("student");
                    JSONArray mark = jsonobj.getJSONArray("mark");
                    // All three header fields are read before any mark row. If one is missing, the
                    // exception skips the loop and no row is shown.
                    student_name = stu.getString("student_name");
                    standard = stu.getString("standard");
                    exam_name = stu.getString("exam_name");

                    for (int i = 0; i < mark.length(); i++) {
                        JSONObject markObj = mark.getJSONObject(i);
                        Asubname.add(markObj.getString("subject_name"));
                        ATotal.add(markObj.getString("total_marks"));
                        AGet.add(markObj.getString("marks"));
                        Atitle.add(markObj.getString("exam_title"));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);
            // The screen was left or rotated meanwhile: its views and dialog are gone.
            if (getActivity() == null) return;
            if (pdialog.isShowing())
                pdialog.dismiss();
            try {
                // Only Atitle's size decides between the error toast and the result.
                if (Atitle.size() == 0) {
                    Toasty.error(getActivity(), "No data found for Exam Result", Toast.LENGTH_SHORT).show();
                } else {
                    name.setText("Name: " + student_name);
                    subjectname.setText("Exam Name : " + exam_name);
                    classs.setText("Class: " + standard);
                    // The header container is made visible only once there are rows to show with
                    // it.
                    hide.setVisibility(View.VISIBLE);
                    adapterExamResultAdapter = new ExamResultAdapter(getActivity());
                    exam_result_list.setAdapter(adapterExamResultAdapter);
                }
            }catch (Exception E){
                // Any exception while filling the header or setting the adapter gives the same
                // no-data toast.
                Toasty.error(getActivity(), "No data found for Exam Result", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
