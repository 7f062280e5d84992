/*
 * Hosts the parent's screens behind a navigation drawer. onCreate wires the toggle, stores the
 * header views in static fields and sends each drawer pick through fragmentFor and showFragment.
 * Only one fragment at a time occupies content_frame. The static fields are reassigned on every
 * onCreate, so they refer to the latest activity's header.
 */
package com.miterix.vatsalyakhambhat;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;

/**
 * The main screen: a navigation drawer with one entry per section, each showing its fragment in
 * the content frame. It opens on the profile. The drawer header's views are static so that
 * ParentsProfile can fill them once the profile arrives.
 */
public class Activity_Main extends AppCompatActivity {

    /**
     * Null until the first onCreate; other screens write into them.
     */
    public static ImageView profilePic;
    public static TextView txtName, txtDiv, txtEmail, txtmobile;

    private DrawerLayout drawer;
    private ActionBarDrawerToggle toggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        drawer = findViewById(R.id.drawer_layout);
        toggle = new ActionBarDrawerToggle(this, drawer, R.string.drawer_open, R.string.drawer_close);
        drawer.addDrawerListener(toggle);
        // Makes the icon match the drawer's current open or closed state.
        toggle.syncState();
        // getSupportActionBar returns null when the theme has no action bar, and this line then
        // throws.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        NavigationView navigationView = findViewById(R.id.nav_view);
        View header = navigationView.getHeaderView(0);
        profilePic = header.findViewById(R.id.profilePic);
        txtName = header.findViewById(R.id.txtName);
        txtDiv = header.findViewById(R.id.txtDiv);
        txtEmail = header.findViewById(R.id.txtEmail);
        txtmobile = header.findViewById(R.id.txtmobile);

        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // Every pick builds a new fragment, so picking the entry already shown reloads it.
                showFragment(fragmentFor(item.getItemId()));
                drawer.closeDrawers();
                // Returning true marks the item as selected in the drawer.
                return true;
            }
        });

        // After a recreate the fragment manager restores the shown fragment, and showing the
        // profile here would replace it.
        if (savedInstanceState == null) {
            navigationView.setCheckedItem(R.id.nav_profile);
            showFragment(new ParentsProfile());
        }
    }

    /**
     * Any other id, including nav_profile, falls through to ParentsProfile.
     */
    private Fragment fragmentFor(int itemId) {
        if (itemId == R.id.nav_timetable) return new ParentsTimetable();
        if (itemId == R.id.nav_exam_schedule) return new ExamScheduleFragment();
        if (itemId == R.id.nav_exam_result) return new ExamResultFragment();
        if (itemId == R.id.nav_news) return new NewsFragment();
        if (itemId == R.id.nav_notifications) return new NotificationFragment();
        if (itemId == R.id.nav_events) return new EventFragment();
        if (itemId == R.id.nav_food) return new FoodFragment();
        if (itemId == R.id.nav_material) return new OnlineMaterialFragment();
        if (itemId == R.id.nav_messages) return new ParentsMessageList();
        if (itemId == R.id.nav_feedback) return new FeedbackFragment();
        return new ParentsProfile();
    }

    private void showFragment(Fragment fragment) {
        // commit runs on a later main-loop pass, not at once.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle gets the home button first, so it opens or closes the drawer.
        return toggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }
}
