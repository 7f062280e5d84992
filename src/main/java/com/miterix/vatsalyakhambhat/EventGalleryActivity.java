/*
 * Shows the photos of one event in a grid. onCreate takes the event code and name from the
 * launching intent and uses the name as the title. It then starts GetPhotoData, which posts the
 * code to the web service and collects each photo's "image" value into imageLink. Afterwards a
 * LazyAdapterA over imageLink is installed. Tapping a photo opens PhotoDetailImageActivity with
 * the whole link array and the tapped index.
 */
package com.miterix.vatsalyakhambhat;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventGalleryActivity extends AppCompatActivity {

    GridView photoGalleryGride;
    LazyAdapterA adapter;
    String[] imagePath;
    String acode;
    private String aname;
    String[] imageLink;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_event_gallery);

        // These are the extras put by EventFragment's grid click. The code selects the photos, and
        // the name becomes the screen title.
        acode = getIntent().getStringExtra("A_Code");
        aname = getIntent().getStringExtra("A_name");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        setTitle(aname);


        photoGalleryGride = findViewById(R.id.PhotoGallery_Gridview);

        // Without a connection no task runs and the grid stays without an adapter.
        if(AppConstant.isConnectingToInternet(EventGalleryActivity.this)) {
            try {
                new GetPhotoData().execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        photoGalleryGride.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Open the tapped image in full size
                Intent i = new Intent(EventGalleryActivity.this , PhotoDetailImageActivity.class);
                // The full array plus the position is passed, so the detail screen can start at
                // the tapped photo within the whole set.
                i.putExtra("ImageLink", imageLink );
                i.putExtra("A_name",aname);
                // passing array index
                i.putExtra("position", position);

                startActivity(i);

            }

        });


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);

        return true;
    }
    /**
     * Every menu item, including the Up arrow enabled in onCreate, closes this screen.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        finish();
        return super.onOptionsItemSelected(item);
    }
    private class GetPhotoData extends AsyncTask<Void, Void, Void>
    {
        ServiceHandler sh = new ServiceHandler();
        String jsonStr;
        ProgressDialog pdialog;

        List<NameValuePair> param = new ArrayList<NameValuePair>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pdialog = new ProgressDialog(EventGalleryActivity.this);
            pdialog.setMessage("Please wait..");
            pdialog.setCancelable(false);
            pdialog.show();
            // The code from the intent is the only request parameter.
            param.add(new BasicNameValuePair("event_code", acode));
        }
        @Override
        protected Void doInBackground(Void... voids) {
            jsonStr = sh.makeServiceCall("https://school-portal.example/school_admin/webservice/get_event_photo", 1,param);
            if (jsonStr != null) {
                Log.w("json", jsonStr);
                try {

                    JSONArray photo = new JSONArray(jsonStr);
                    // The array is sized from the response. Each slot then takes that photo
                    // object's "image" string.
                    imageLink = new String[photo.length()];
                    imagePath = new String[photo.length()];

                    // looping through all photos
                    for (int i = 0; i < photo.length(); i++) {
                        JSONObject photoObj = photo.getJSONObject(i);
                        imageLink[i] = new String();
                        imageLink[i] = photoObj.getString("image").toString();

                    }


                } catch (final JSONException e) {
                    e.printStackTrace();

                }
            }
            return null;
        }
        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (pdialog.isShowing())
                pdialog.dismiss();
            // This is already on the UI thread, so the Runnable runs immediately. The adapter is
            // built from whatever imageLink holds at this point.
            EventGalleryActivity.this.runOnUiThread(new Runnable() {
                public void run() {

                    adapter = new LazyAdapterA(EventGalleryActivity.this, imageLink);
                    photoGalleryGride.setAdapter(adapter);
                }
            });
        }
    }
}
