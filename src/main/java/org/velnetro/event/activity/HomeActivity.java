/*
 * Builds the main menu screen: a list of feature entries that each open their activity, plus a
 * popup settings menu behind the title bar's more icon. onCreate first prompts for a password
 * change when the logged-in user is flagged for it. It then lays out the screen, creates the popup
 * and fills the list. Choosing a language stores it in default shared preferences, updates the
 * resources' locale, and rebuilds both the list and the popup so their labels are read again.
 * onResume rechecks the login session.
 */
package org.velnetro.event.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import edu.milavia.common.util.SharedPreferenceHelper;
import edu.milavia.common.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.velnetro.elfa2016.R;
import org.velnetro.event.adapter.HomeListAdapter;
import org.velnetro.event.core.BaseActivity;
import org.velnetro.event.core.ElfaApp;
import org.velnetro.event.pojo.HomeMenuItem;
import org.velnetro.event.pojo.MenuItem;

public class HomeActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * The popup is anchored to this view, so it must be assigned before setupSettingMenu runs.
     */
    private ImageView ivMoreAction;
    /**
     * Replaced, not updated, whenever the language changes. The more icon's listener reads this
     * field at click time, so it shows the latest popup.
     */
    private PopupMenu settingMenu;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null flag and a false flag both skip the prompt.
        if (ElfaApp.USER.getRequireChange() != null && ElfaApp.USER.getRequireChange().booleanValue()) {
            changePassword();
        }

        setContentView(R.layout.activity_home);
        setContentLayout(R.id.home_contentlayout, false);

        // Set more action button
        ivMoreAction = (ImageView) findViewById(R.id.titleBar_iv_more);
        ivMoreAction.setVisibility(View.VISIBLE);
        ivMoreAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Open menu
                settingMenu.show();
            }
        });
        // Must follow the assignment of ivMoreAction above, since the popup is anchored to it.
        setupSettingMenu();
        // Setup Menu items
        setupMenu();
    }

    @Override
    public void onResume() {
        super.onResume();
        checkLoginSession();
    }

    /**
     * <em>Interface definition for a callback to be invoked when an item in this AdapterView has been clicked.</em>
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Items come from getMenuItem in list order; an entry whose class is null is ignored
        // rather than started.
        HomeMenuItem menu = (HomeMenuItem) parent.getItemAtPosition(position);
        if (menu.getClazz() != null) {
            startActivity(new Intent(this, menu.getClazz()));
        }
    }

    /**
     * Builds a new adapter from freshly resolved strings on each call, which is what lets a
     * language change relabel the list.
     */
    private void setupMenu() {
        // setup list
        ListView listView = (ListView) findViewById(R.id.home_listView_menu);
        listView.setAdapter(new HomeListAdapter(this, R.layout.row_type_1, getMenuItem(), MenuItem.class, null));

        // Add item listener
        listView.setOnItemClickListener(this);
    }

    private void setupSettingMenu() {
        settingMenu = new PopupMenu(this, ivMoreAction);
        settingMenu.inflate(R.menu.home_setting);
        // Set Version
        android.view.MenuItem version = settingMenu.getMenu().findItem(R.id.home_setting_version);
        // The title joins the localized label with the installed version name, and the item is
        // disabled so it serves only as a display line.
        version.setTitle(getString(R.string.version) + " " + Utils.getAppVersionName(this));
        version.setEnabled(false);
        settingMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(android.view.MenuItem item) {
                // Every handled id returns true, and so does any id not listed; only the version
                // item returns false, reporting it as not handled.
                switch (item.getItemId()) {
                    case R.id.home_setting_profile:
                        startActivity(new Intent(HomeActivity.this, UserProfileActivity.class));
                        break;
                    case R.id.home_setting_change_password:
                        startActivity(new Intent(HomeActivity.this, ChangePasswordActivity.class));
                        break;
                    case R.id.home_setting_contact_developer:
                        // Sends with the message/rfc822 type and wraps the intent in a chooser so
                        // the user picks an app; the body starts empty.
                        Intent contact = new Intent(Intent.ACTION_SEND);
                        contact.putExtra(Intent.EXTRA_EMAIL, new String[]{"mobileapp@events.example"});
                        contact.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.contact_developer_subject));
                        contact.putExtra(Intent.EXTRA_TEXT, "");
                        contact.setType("message/rfc822");
                        startActivity(Intent.createChooser(contact, getString(R.string.contact_developer_action_title)));
                        break;
                    case R.id.home_setting_disclaimer:
                        // The disclaimer is HTML from resources. LinkMovementMethod makes its
                        // links clickable, and the side padding reuses half the horizontal margin.
                        TextView texView = new TextView(HomeActivity.this);
                        texView.setMovementMethod(LinkMovementMethod.getInstance());
                        texView.setText(Html.fromHtml(getString(R.string.disclaimer_content)));
                        // set padding
                        int paddingSize = getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin_half);
                        texView.setPadding(paddingSize, 0, paddingSize, 0);
                        new AlertDialog.Builder(HomeActivity.this).setView(texView).setTitle(R.string.disclaimer_title).setCancelable(true)
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    // The OK button only dismisses the dialog.
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                    }
                                }).show();
                        break;
                    case R.id.home_setting_language:
                        new AlertDialog.Builder(HomeActivity.this).setTitle(R.string.home_setting_language)
                                .setItems(R.array.language_list, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        Configuration config = getBaseContext().getResources().getConfiguration();
                                        SharedPreferences setting = PreferenceManager.getDefaultSharedPreferences(getApplication());
                                        // the 'which' argument contains the index position
                                        // of the selected item
                                        switch (which) {
                                            case 0:
                                                // English
                                                SharedPreferenceHelper.storeData(Locale.class.getName(), Locale.ENGLISH.getLanguage(), setting);
                                                config.locale = new Locale(Locale.ENGLISH.getLanguage());
                                                break;
                                            case 1:
                                                // Chinese
                                                SharedPreferenceHelper.storeData(Locale.class.getName(), Locale.CHINESE.getLanguage(), setting);
                                                config.locale = new Locale(Locale.CHINESE.getLanguage());
                                                break;
                                        }
                                        // updateConfiguration applies the new locale to this
                                        // context's resources at once, so the getString calls in
                                        // the two rebuilds below return text in the chosen
                                        // language.
                                        getBaseContext().getResources().updateConfiguration(config,
                                                getBaseContext().getResources().getDisplayMetrics());
                                        // Setup Menu items
                                        setupMenu();
                                        // The popup is recreated too, since its titles, including
                                        // the version label, were resolved when it was built.
                                        setupSettingMenu();
                                    }
                                }).show();
                        break;
                    case R.id.home_setting_logout:
                        logout(true);
                        break;
                    case R.id.home_setting_version:
                        return false;
                }
                return true;
            }
        });
    }

    /**
     * Offers an immediate jump to ChangePasswordActivity or a deferral. Both the later button and
     * back just cancel the dialog; nothing here records the deferral, so onCreate shows the prompt
     * again whenever it runs with the flag still set.
     */
    private void changePassword() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.change_password_require_title).setMessage(R.string.change_password_require_msg).setCancelable(true)
                .setPositiveButton(Html.fromHtml("<b>" + getString(R.string.change_now) + "</b>"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        startActivity(new Intent(HomeActivity.this, ChangePasswordActivity.class));
                    }
                }).setNegativeButton(R.string.change_later, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * The order here is the on-screen order and sets the positions onItemClick receives. Each
     * label is resolved through getString at call time, so a call after a locale change yields
     * translated labels.
     */
    private List<Object> getMenuItem() {
        List<Object> menu = new ArrayList<>();
        menu.add(new HomeMenuItem(getString(R.string.announcement), R.drawable.ic_announcement, AnnouncementActivity.class));
        menu.add(new HomeMenuItem(getString(R.string.programme), R.drawable.ic_programme, ProgrammeMainActivity.class));
        menu.add(new HomeMenuItem(getString(R.string.speaker), R.drawable.ic_speaker, SpeakerProfileActivity.class));
        menu.add(new HomeMenuItem(getString(R.string.material), R.drawable.ic_material, ConferenceMaterialActivity.class));
        menu.add(new HomeMenuItem(getString(R.string.clicker), R.drawable.ic_clicker, ClickerTopicActivity.class));
        menu.add(new HomeMenuItem(getString(R.string.qna), R.drawable.ic_qna, QnATopicActivity.class));
        menu.add(new HomeMenuItem(getString(R.string.feedback), R.drawable.ic_feedback, SessionFeedbackActivity.class));
        menu.add(new HomeMenuItem(getString(R.string.attendee), R.drawable.ic_attendee, DelegatesDirectoryActivity.class));
        menu.add(new HomeMenuItem(getString(R.string.photo), R.drawable.ic_photo, PhotoGridActivity.class));
        menu.add(new HomeMenuItem(getString(R.string.wireless), R.drawable.ic_wireless, WirelessInfoActivity.class));
        menu.add(new HomeMenuItem(getString(R.string.location_map), R.drawable.ic_location_map, LocationMapActivity.class));
        return menu;
    }
}
