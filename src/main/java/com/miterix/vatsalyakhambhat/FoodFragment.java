/*
 * Fetches the food menu for the saved user code in a background task and lists one row per day
 * with its lunch and breakfast. The menu is kept in four index-aligned string lists, which
 * onCreateView clears before starting GetFoodDetails and which that task appends to. onPostExecute
 * hands the date, lunch and breakfast lists to FoodListAdapter by reference, and the adapter
 * counts rows by the date list and reads the others at the same position. Each row shows a
 * reformatted date and one of four coloured images, chosen by its position.
 */
package com.miterix.vatsalyakhambhat;

import android.annotation.SuppressLint;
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
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class FoodFragment extends Fragment {


    /**
     * Entry i of each of these lists belongs to the same menu day, as filled by GetFoodDetails.
     */
    List<String> Foodlunch = new ArrayList<>();
    List<String> Foodbreakfast = new ArrayList<>();
    List<String> FoodDate = new ArrayList<>();
    List<String> FoodType = new ArrayList<>();
    ListView foodList;

    int catpos = 0;
    TextView txt_no_record_found;
    private String usercode;
    private ConnectionDetector connectionDetector;
    SharedPreferences appPreferences;

    public FoodFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View rootView = inflater.inflate(R.layout.fragment_food, container, false);

        foodList = rootView.findViewById(R.id.list_foodlist);
        txt_no_record_found = rootView.findViewById(R.id.txt_no_record_found);

        foodList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

        // The lists outlive the view, so a new view empties them before they are fetched again.
        FoodDate.clear(); FoodType.clear(); Foodbreakfast.clear(); Foodlunch.clear();
        // When the check fails the lists stay empty and the views keep their layout visibility.
        if (AppConstant.isConnectingToInternet(getActivity())) {
            new GetFoodDetails().execute();
        }

        return rootView;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        usercode = appPreferences.getString("User_Code", null);
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().setTitle("Food Menu");
    }

    /**
     * Shows a non-cancelable dialog, fills the four lists from the web service in the background,
     * then shows either the list or the empty message.
     */
    public class GetFoodDetails extends AsyncTask<String, String, String> {

        private ProgressDialog pdialog;
        ServiceHandler jsonParser = new ServiceHandler();
        List<NameValuePair> params = new ArrayList<NameValuePair>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pdialog = new ProgressDialog(getActivity());
            pdialog.setMessage("Getting Food Details..");
            pdialog.setCancelable(false);
            pdialog.show();
            // The user code is the only parameter, and it is null when none was saved.
            params.add(new BasicNameValuePair("usercode", usercode));
        }

        @Override
        protected String doInBackground(String... args) {

            try {
                JSONArray jsonArray;
                String url = "https://school-portal.example/school_admin/webservice/get_food_menu_new";
                String json = jsonParser.makeServiceCall(url, 1, params);
                if (json != null) {
                    jsonArray = new JSONArray(json);
                    // Each element must be an object holding the keys day, breakfast, lunch and
                    // date.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        // The adapter counts by FDate and indexes the others by the same position.
                        // A missing key throws partway through these adds, so the date is added
                        // last and a row that is not whole is not counted.
                        FoodType.add(jsonObject.getString("day"));
                        Foodbreakfast.add(jsonObject.getString("breakfast"));
                        Foodlunch.add(jsonObject.getString("lunch"));
                        FoodDate.add(jsonObject.getString("date"));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // The screen was left or rotated meanwhile: its views and dialog are gone.
            if (getActivity() == null) return;

            if (pdialog.isShowing())
                pdialog.dismiss();

            try {
                // An empty date list covers both an empty menu and a request that failed or
                // returned null.
                if (FoodDate.size() != 0) {
                    // The argument order date, lunch, breakfast matches the constructor's
                    // parameters; swapping the two food lists here would swap their labels on
                    // screen.
                    FoodListAdapter foodListAdapter = new FoodListAdapter(getActivity(), FoodDate, Foodlunch, Foodbreakfast);
                    foodList.setAdapter(foodListAdapter);

                    txt_no_record_found.setVisibility(View.GONE);
                    foodList.setVisibility(View.VISIBLE);
                } else {
                    txt_no_record_found.setVisibility(View.VISIBLE);
                    foodList.setVisibility(View.GONE);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Parses inputDate with inputFormat and prints it with outputFormat in the device locale;
     * empty format strings pick the defaults, the formats must be non-null, and a text that does
     * not parse gives the empty string, so that row shows a blank date.
     */
    public static String formattedDateFromString(String inputFormat, String outputFormat, String inputDate) {
        String outputDate = "";
        //default input format: "yyyy-MM-dd hh:mm:ss"
        if (inputFormat.equals("")) {
            inputFormat = "yyyy-MM-dd hh:mm:ss";
        }
        //default output format: "EEEE d 'de' MMMM 'del' yyyy"
        if (outputFormat.equals("")) {
            outputFormat = "EEEE d 'de' MMMM 'del' yyyy";
        }
        SimpleDateFormat df_input = new SimpleDateFormat(inputFormat, Locale.getDefault());
        SimpleDateFormat df_output = new SimpleDateFormat(outputFormat, Locale.getDefault());
        java.util.Date date = null;

        try {
            date = df_input.parse(inputDate);
            outputDate = df_output.format(date);

        }catch(Exception ex){
            Log.e("formattedDateFromString", "Exception in formateDateFromstring(): " + ex.getMessage());
        }
        return outputDate;

    }

    /**
     * Binds one row per entry of FDate, reading lunch and breakfast at the same index from the
     * lists it was given.
     */
    public class FoodListAdapter extends BaseAdapter {

        Context _cContext;
        int _pos;
        List<String> FBreak = new ArrayList<String>();
        List<String> FLunch = new ArrayList<String>();
        List<String> FDate = new ArrayList<String>();

        /**
         * Keeps the caller's list objects rather than copies, so it sees any later change made to
         * them.
         */
        public FoodListAdapter(Context context, List<String> foodDate, List<String> getFoodlunch, List<String> getFoodbreakfast) {
            _cContext = context;
            FDate = foodDate;
            FLunch = getFoodlunch;
            FBreak = getFoodbreakfast;
        }

        @Override
        public int getCount() {
            // FLunch and FBreak need at least as many entries as FDate, or get(position) throws in
            // getView.
            return FDate.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than the row's data.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        @SuppressLint({"ViewHolder", "InflateParams"})
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused, so every text and the image are set again below.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) _cContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.raw_food_list, null);
            }

            TextView txt_food_name = convertView.findViewById(R.id.txt_food_name);
            TextView txt_food_date = convertView.findViewById(R.id.txt_food_date);
            ImageView img_food = convertView.findViewById(R.id.img_food);

            // For example, lunch "Dal Rice" and breakfast "Poha" give "Lunch: Dal Rice", a blank
            // line, then "Breakfast: Poha".
            txt_food_name.setText("Lunch: " + FLunch.get(position) + "\n" +
                    "\n" + "Breakfast: " + FBreak.get(position));

            // The service's date must be in dd-MM-yyyy form to be shown in the dd MMM, yyyy form.
            txt_food_date.setText(formattedDateFromString("dd-MM-yyyy", "dd MMM, yyyy", FDate.get(position).toString()));


            // The four branches cover every remainder of a non-negative position, so rows 0, 4 and
            // 8 get clr1, rows 1 and 5 get clr2, and each recycled row always gets a new image.
            if (position % 4 == 0) {
                img_food.setImageResource(R.drawable.clr1);
            } else if (position % 4 == 1) {
                img_food.setImageResource(R.drawable.clr2);
            } else if (position % 4 == 2) {
                img_food.setImageResource(R.drawable.clr3);
            } else if (position % 4 == 3) {
                img_food.setImageResource(R.drawable.clr6);
            }

            return convertView;
        }
    }
}
