/*
 * Shows one attendee's profile, passed in the starting intent, and fills only the fields that have
 * non-empty values. If the extras or the profile are missing, an error alert closes the screen
 * before any view is filled. When the shown attendee is the logged-in user, the title bar's right
 * button opens UserProfileActivity. onResume rechecks the login session each time the screen comes
 * back.
 */
package org.velnetro.event.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import edu.milavia.image.ImageLoader;

import org.velnetro.elfa2016.R;
import org.velnetro.event.core.BaseActivity;
import org.velnetro.event.core.ElfaApp;
import org.velnetro.event.pojo.UserAttendancePO;

public class DelegatesDirectoryDetailActivity extends BaseActivity {
    private UserAttendancePO profile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so anything the base class reads during creation already
        // sees true.
        noAnimation = true;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delegates_directory_detail);
        setContentLayout(R.id.delegates_directory_detail_contentLayout, false);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Get attendee profile
            profile = (UserAttendancePO) bundle.getSerializable(UserAttendancePO.class.getName());
            if (profile == null) {
                showAlertboxAndClose(getString(R.string.error_title), getString(R.string.application_error));
                return;
            }
            // Load the profile detail
            ImageView displayPicture = (ImageView) findViewById(R.id.delegates_directory_detail_profile_photo);
            // The photo is loaded only when a picture value exists. Width and height come from the
            // same dimension, so the loader gets a square size, with default_profile as the
            // fallback drawable.
            if (profile.getDisplayPicture() != null && !profile.getDisplayPicture().isEmpty()) {
                int displayPictureWidth = getResources().getDimensionPixelSize(R.dimen.attendee_photo_size);
                int displayPictureHeight = getResources().getDimensionPixelSize(R.dimen.attendee_photo_size);
                ImageLoader imageLoader = new ImageLoader(this, displayPictureWidth, displayPictureHeight);
                imageLoader.displayImage(profile.getDisplayPicture(), displayPicture, R.drawable.default_profile);
            }

            // Name
            if (profile.getDisplayName() != null && !profile.getDisplayName().isEmpty()) {
                // Each field view is made visible only inside its non-empty check, so absent
                // values leave the view in whatever state the layout gives it.
                TextView tvName = (TextView) findViewById(R.id.delegates_directory_detail_tv_name);
                tvName.setText(profile.getTitleName());
                tvName.setVisibility(View.VISIBLE);
            }

            // Position
            if (profile.getPosition() != null && !profile.getPosition().isEmpty()) {
                TextView tvPos = (TextView) findViewById(R.id.delegates_directory_detail_tv_position);
                tvPos.setText(profile.getPosition());
                tvPos.setVisibility(View.VISIBLE);
            }

            // Company
            if (profile.getCompany() != null && !profile.getCompany().isEmpty()) {
                TextView tv_company = (TextView) findViewById(R.id.delegates_directory_detail_tv_company);
                tv_company.setText(profile.getCompany());
                tv_company.setVisibility(View.VISIBLE);
            }

            // Country
            if (profile.getCountry() != null && !profile.getCountry().isEmpty()) {
                TextView tv_country = (TextView) findViewById(R.id.delegates_directory_detail_tv_country);
                tv_country.setText(profile.getCountry());
                tv_country.setVisibility(View.VISIBLE);
            }

            // Email
            if (profile.getEmail() != null && !profile.getEmail().isEmpty()) {
                TextView tv_email = (TextView) findViewById(R.id.delegates_directory_detail_tv_email);
                tv_email.setText(profile.getEmail());
                tv_email.setVisibility(View.VISIBLE);
                // Linkify runs after setText, turning the shown text into a tappable email link;
                // run before setText, it would have no text to scan.
                Linkify.addLinks(tv_email, Linkify.EMAIL_ADDRESSES);
            }

            // About me
            if (profile.getAboutMe() != null && !profile.getAboutMe().isEmpty()) {
                // Unlike the fields above, this view's visibility is not changed here, only its
                // text.
                TextView tv_about = (TextView) findViewById(R.id.delegates_directory_detail_tv_aboutme);
                tv_about.setText(profile.getAboutMe());
            }

            // Profile only for login user
            if (profile.getUserId().intValue() == ElfaApp.USER.getId().intValue()) {
                Button btnProfile = (Button) findViewById(R.id.titleBar_btn_right);
                btnProfile.setText(R.string.label_btn_profile);
                btnProfile.setVisibility(View.VISIBLE);
                btnProfile.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        startActivity(new Intent(DelegatesDirectoryDetailActivity.this, UserProfileActivity.class));
                    }
                });
            }
        } else {
            // With no extras at all, the screen shows the same error alert and closes, as it does
            // for a missing profile.
            showAlertboxAndClose(getString(R.string.error_title), getString(R.string.application_error));
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        checkLoginSession();
    }
}
