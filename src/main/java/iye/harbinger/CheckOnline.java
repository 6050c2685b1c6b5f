/*
 * Home screen that hosts the four lists as swipeable tabs and starts new posts. Choosing new post
 * opens a picker limited to images and videos. The picked file is uploaded to Post
 * Images/<uid>/<current millis>. PostTitleScreen opens only after that upload succeeds, and it
 * receives the download URL and the file extension. Account settings opens directly from the menu.
 */
package iye.harbinger;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.UploadTask;

/**
 * Home screen: the posts, chats, requests and notifications lists as tabs, and a menu leading to a
 * new post and to account settings. The lists need a signed-in user.
 */
public class CheckOnline extends AppCompatActivity {

    /**
     * Request code for the media picker, compared in onActivityResult.
     */
    static final int PICK_MEDIA = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_online);

        Toolbar toolbar = (Toolbar) findViewById(R.id.check_online_toolbar);
        setSupportActionBar(toolbar);

        ViewPager viewPager = (ViewPager) findViewById(R.id.check_online_pager);
        viewPager.setAdapter(new TabsAdapter(getSupportFragmentManager()));
        TabLayout tabLayout = (TabLayout) findViewById(R.id.check_online_tabs);
        // setupWithViewPager makes one tab per page and names each from getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.check_online_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.new_post) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");
            intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
            startActivityForResult(intent, PICK_MEDIA);
        } else if (item.getItemId() == R.id.account_settings) {
            startActivity(new Intent(CheckOnline.this, AccountSettings.class));
        }
        // Returns true for every item, including ones not matched above.
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == PICK_MEDIA && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Uri uri = data.getData();
            // image/jpeg, image/png and video/mp4 give ".jpeg", ".png" and ".mp4", as PostTitleScreen expects.
            String mimeType = getContentResolver().getType(uri);
            // Takes what follows the slash: for "video/mp4", indexOf gives 5, substring(6) is
            // "mp4", and the extension becomes ".mp4".
            final String extension = "." + mimeType.substring(mimeType.indexOf('/') + 1);

            // Naming the file by the current time gives each post its own file under the user's
            // folder.
            FirebaseStorage.getInstance().getReference().child("Post Images")
                    .child(FirebaseAuth.getInstance().getCurrentUser().getUid())
                    .child(String.valueOf(System.currentTimeMillis()))
                    .putFile(uri).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                @Override
                public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                    Intent postIntent = new Intent(CheckOnline.this, PostTitleScreen.class);
                    postIntent.putExtra("media", taskSnapshot.getDownloadUrl().toString());
                    postIntent.putExtra("extension", extension);
                    startActivity(postIntent);
                }
            });
        }
    }

    /**
     * The four lists, in tab order.
     */
    static class TabsAdapter extends FragmentPagerAdapter {
        /**
         * The length of TITLES sets the page count, so getItem must cover indexes 0 to 3; the
         * default branch serves index 3.
         */
        static final String[] TITLES = {"Posts", "Chats", "Requests", "Notifications"};

        TabsAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls getItem only when it has no fragment yet for a position,
            // then keeps that fragment.
            switch (position) {
                case 0:
                    return new PostListFragment();
                case 1:
                    return new ChatViewFragment();
                case 2:
                    return new ConnectionsFragment();
                default:
                    return new NotificationsFragment();
            }
        }

        @Override
        public int getCount() {
            return TITLES.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TITLES[position];
        }
    }
}
