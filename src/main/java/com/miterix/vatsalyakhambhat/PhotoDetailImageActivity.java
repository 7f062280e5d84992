/*
 * Full-screen image viewer. Given an array of image links and a start position in the intent, it
 * loads one link at a time with Picasso, shows an "n  of  total" counter, and lets next and
 * previous step through the array. Given no array, it hides the counter bar and loads the single
 * imgByte value instead. cnt is the one-based number shown and finalPosition the zero-based array
 * index, and the two always move together so that finalPosition equals cnt minus 1.
 */
package com.miterix.vatsalyakhambhat;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.Picasso;

public class PhotoDetailImageActivity extends AppCompatActivity {

    TouchImageView imageview;
    int pos;

    String[] URL;

    private String nImage;

    private ConnectionDetector connectionDetector;

    RelativeLayout relativeLayout2;

    int cnt = 0;
    int finalPosition;
    ImageView next, previous;
    private TextView totalimg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fullimage_photo);

        connectionDetector = new ConnectionDetector(PhotoDetailImageActivity.this);

        // get intent data
        Intent i = getIntent();


        try {
            // image links, selected position and single image
            URL = i.getStringArrayExtra("ImageLink");
            // A missing extras bundle throws and is caught, and a missing "position" key leaves
            // pos at 0.
            pos = i.getExtras().getInt("position");
            nImage = getIntent().getStringExtra("imgByte");

        } catch (Exception e) {
            e.printStackTrace();
        }


        imageview = findViewById(R.id.fullimageview_id);

        relativeLayout2 = findViewById(R.id.relativeLayout2);

        totalimg = findViewById(R.id.txtcnt);


        next = findViewById(R.id.img_next);

        previous = findViewById(R.id.img_previous);

        if (URL != null && URL.length > 0) {

            // Starting at pos 2 of five links gives cnt 3 and the text "3  of  5".
            cnt = pos + 1;


            finalPosition = pos;

            totalimg.setText(String.valueOf(cnt) + "  of  " + URL.length);
            // Without a connection the counter still updates, but no image is loaded.
            if (connectionDetector.isConnectingToInternet()) {

                Picasso.with(this).load(URL[finalPosition]).placeholder(R.drawable.icon).into(imageview);
            } else {
                Toast.makeText(this, "please turn on your internet connection", Toast.LENGTH_SHORT).show();
            }
        } else {

            relativeLayout2.setVisibility(View.GONE);
            Picasso.with(this).load(nImage).placeholder(R.drawable.icon).into(imageview);
        }


        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The bound keeps finalPosition inside the array: at "5  of  5" a tap changes
                // nothing.
                if (cnt < URL.length) {

                    cnt = cnt + 1;

                    totalimg.setText(String.valueOf(cnt) + "  of  " + URL.length);

                    finalPosition = finalPosition + 1;

                    if (connectionDetector.isConnectingToInternet()) {

                        Picasso.with(PhotoDetailImageActivity.this).load(URL[finalPosition]).placeholder(R.drawable.icon).into(imageview);
                    } else {
                        Toast.makeText(PhotoDetailImageActivity.this, "please turn on your internet connection", Toast.LENGTH_SHORT).show();
                    }
                }


            }
        });

        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Stopping at cnt 1 keeps finalPosition at 0 or above.
                if (cnt > 1) {

                    cnt = cnt - 1;

                    totalimg.setText(String.valueOf(cnt) + "  of  " + URL.length);

                    finalPosition = finalPosition - 1;

                    if (connectionDetector.isConnectingToInternet()) {

                        Picasso.with(PhotoDetailImageActivity.this).load(URL[finalPosition]).placeholder(R.drawable.icon).into(imageview);
                    } else {
                        Toast.makeText(PhotoDetailImageActivity.this, "please turn on your internet connection", Toast.LENGTH_SHORT).show();
                    }
                }


            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Any menu item, including the home button, closes the viewer.
        finish();

        return super.onOptionsItemSelected(item);
    }
}
