/*
 * Hosts the phone settings screen: a two-page pager with the settings fragment and a promo
 * fragment, under a header that shrinks and cross-fades between two titles as the user moves from
 * page 0 to page 1. onCreate wires the views and the pager listener, then starts billing, counts
 * visits to decide when to ask for a store review, and fetches remote config. The pro unlock is
 * the "radii_pro" flag in the "PREFS" preferences; billing results and the INR price check set it,
 * and a remote-config version match unlocks settingsFragment directly. Writes that must be stored
 * before recreate() use commit() rather than apply().
 */
package in.seldevik.radii;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.legacy.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.ArrayList;
import java.util.List;

public class ConfigActivity extends AppCompatActivity implements PurchasesUpdatedListener {

    RadiiApplication radiiApp;  // main application context

    /**
     * Opened on the private "PREFS" file in onCreate; this one editor is reused for the visit
     * counter and every pro-flag write.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;

    ConfigPagerAdapter pagerAdapter;
    ViewPager viewPager;

    ConfigFragment settingsFragment;
    PromoFragment promoFragment;

    TextView headerTitle;
    TextView headerMore;
    TextView headerTitle2;
    ImageView wallpaperView;

    View headerTitleMore;
    View headerTitleBack;
    Typeface boldFont;
    Typeface regularFont;
    View headerGradient;

    int visitCount;

    boolean clickScrolling; // check if user manually clicked for scrolling by the title. If not, title scrolling was done by user swiping

    private BillingClient billingClient;
    /**
     * Static, so it outlives this activity instance and is shared by any code reading
     * ConfigActivity.reviewMatched. It is set to true when the remote "review_radii_phone" value
     * equals this build's versionCode, and nothing here resets it.
     */
    public static boolean reviewMatched = false;

    // click listener for the two header buttons
    View.OnClickListener headerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Marks the coming page change as click-driven so onPageSelected logs "Click". The
            // flag is cleared 500 ms later through the pager's message queue.
            clickScrolling = true;

            viewPager.postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            clickScrolling = false;
                        }
                    },
                    500
            );

            // Any other view id only sets the flag; the page stays where it is.
            if (v.getId() == R.id.header_title_more)
                viewPager.setCurrentItem(1, true);
            else if (v.getId() == R.id.header_title_back)
                viewPager.setCurrentItem(0, true);
        }
    };

    String logTag = "PURCHASE";

    /**
     * Returns false when Google Play services is missing or unusable. For errors the user can
     * resolve, such as an out-of-date install, it shows the system dialog first. Request code 9000
     * only tags that dialog.
     */
    private boolean checkPlayServices() {
        final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
        boolean playServicesAvailable = true;

        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();

        int result = googleAPI.isGooglePlayServicesAvailable(this);

        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(this, result, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            }
            playServicesAvailable = false;
        }
        return playServicesAvailable;
    }

    /**
     * Compares a remotely served version number with this build's versionCode and, on a match,
     * unlocks settings without a purchase. Defaults come from R.xml.remote_config_defaults so a
     * key missing on the server still reads a value. The 10-second minimum fetch interval means
     * values cached for longer than that are fetched again.
     */
    private void fetchRemoteConfig() {
        final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings remoteConfigSettings = new FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(10).build();
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);

        remoteConfig.setConfigSettingsAsync(remoteConfigSettings);

        int currentVersion;

        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            currentVersion = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // A failed lookup leaves -1, so a match would then need the remote value to be exactly
            // -1.
            currentVersion = -1;
            e.printStackTrace();
        }

        final int currentVersionFinal = currentVersion;

        // The listener is scoped to this activity, so Play services drops it when the activity
        // stops. On failure nothing changes.
        remoteConfig.fetchAndActivate()
                .addOnCompleteListener(this, new OnCompleteListener() {
                    @Override
                    public void onComplete(com.google.android.gms.tasks.Task task) {
                        if (task.isSuccessful()) {
                            int lysVersion = (int) remoteConfig.getLong("review_radii_phone");
                            Log.d("REVIEW_VERSION", lysVersion + " " + (lysVersion == currentVersionFinal));

                            // Example: a remote value of 42 against versionCode 42 sets
                            // reviewMatched and unlocks settingsFragment, while 41 against 42
                            // changes nothing. Unlike the billing paths, this does not write the
                            // radii_pro preference.
                            if (lysVersion == currentVersionFinal) {
                                reviewMatched = true;

                                settingsFragment.purchased = true;
                                settingsFragment.setLockedLayout(false);
                            }
                        }
                    }
                });
    }

    /**
     * Builds the BillingClient with this activity as the purchase listener and connects. Once
     * setup finishes, it checks owned in-app items and the price of the radii_pro product. Both
     * queries run even when setup reports an error, because the response code is only logged.
     */
    public void setupBilling() {
        ConfigActivity configActivity = this;

        billingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases()
                .setListener(configActivity)   // Configure to receive updates(and errors) from the BillingClient when new purchases are available.
                .build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {

            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Log.d(logTag, "Billing setup response code = " + billingResult.getResponseCode() );

                // Only the first owned item is examined. State 1 is
                // Purchase.PurchaseState.PURCHASED, so a pending purchase does not unlock.
                // commit() writes synchronously, so the flag is stored before recreate() rebuilds
                // the activity.
                billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, (billingResult1, list) -> {
                    Log.d(logTag, "Purchased items = " + list.size());
                    if (!list.isEmpty())
                        Log.d(logTag, "Purchase = " + list.get(0));

                    if (!list.isEmpty() && list.get(0).getPurchaseState() == 1) {
                        prefsEditor.putBoolean("radii_pro", true)
                                .commit();

                        recreate();
                    }
                });

                // Looks up the single radii_pro product; a null or empty result ends the callback
                // with no change.
                ArrayList<String> skuList = new ArrayList<>();
                skuList.add("radii_pro");
                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();

                params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

                billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(@NonNull BillingResult billingResult, @Nullable List<SkuDetails> skuDetailsList) {
                        if (skuDetailsList == null || skuDetailsList.isEmpty()) {
                            return;
                        }

                        SkuDetails skuDetails = skuDetailsList.get(0);

                        Log.d("SKU DETAILS", skuDetails.toString());

                        // When the store prices the product in INR, the pro flag is stored and
                        // settings are unlocked in place, without recreating the activity.
                        if (skuDetails.getPriceCurrencyCode().equals("INR")) {
                            Log.d(logTag, "Free in INDIA!");
                            prefsEditor.putBoolean("radii_pro", true)
                                    .commit();

                            settingsFragment.purchased = true;
                            settingsFragment.setLockedLayout(false);
                        }
                    }
                });
            }
        });
    }

    /**
     * Called by the BillingClient after a purchase flow. Code 7 (ITEM_ALREADY_OWNED) only shows a
     * toast, code 0 (OK) acknowledges the first purchase in the list, and every other code, such
     * as a user cancel, returns without touching the flag. Both handled cases then store radii_pro
     * and recreate the activity without waiting for the acknowledgement, whose result is only
     * logged.
     */
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> list) {
        if (billingResult.getResponseCode() == 7) {
            Toast.makeText(this, "Purchase Restored", Toast.LENGTH_SHORT).show();
        }
        else if (billingResult.getResponseCode() == 0) {
            Log.d(logTag, "Purchased items updated = " + list.size());

            AcknowledgePurchaseParams acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(list.get(0).getPurchaseToken())
                            .build();

            ConfigActivity configActivity = this;

            billingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult1 -> {
                configActivity.logAcknowledgeStatus(billingResult1);
            });
        }
        else {
            return;
        }

        prefsEditor.putBoolean("radii_pro", true)
                .commit();

        recreate();
    }

    private void logAcknowledgeStatus(BillingResult billingResult) {
        Log.d(logTag, "Purchase acknowledge status = " + billingResult.getResponseCode() );
    }

    /**
     * Click handler that takes a View, so a layout can bind it. It queries the radii_pro details
     * again because launchBillingFlow takes a SkuDetails object, then opens the purchase sheet
     * with this activity as host. The outcome arrives in onPurchasesUpdated.
     */
    public void startPurchase(View v) {
        ArrayList<String> skuList = new ArrayList<>();
        skuList.add("radii_pro");
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();

        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

        billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(@NonNull BillingResult billingResult, @Nullable List<SkuDetails> skuDetailsList) {
                // Nothing is launched when the product lookup returns no details, so a tap can end
                // without any visible result.
                if (skuDetailsList == null || skuDetailsList.isEmpty()) {
                    return;
                }

                SkuDetails skuDetails = skuDetailsList.get(0);

                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(skuDetails)
                        .build();

                billingClient.launchBillingFlow(ConfigActivity.this, billingFlowParams);
            }
        });
    }

    private static void onReviewFlowDone(Task<Void> rv) {

    }

    /**
     * Second step of the in-app review: only a successful request yields a ReviewInfo to launch
     * the flow with. A failed request is dropped without a retry.
     */
    private void launchReview(ReviewManager manager, Task<ReviewInfo> task) {
        if (task.isSuccessful()) {
            ReviewInfo reviewInfo = task.getResult();

            Task<Void> flow = manager.launchReviewFlow(this, reviewInfo);

            flow.addOnCompleteListener(ConfigActivity::onReviewFlowDone);
        }
    }

    /**
     * Asks Play asynchronously for review info and hands the completed task to launchReview. Play
     * decides whether the dialog actually appears.
     */
    private void requestReview() {
        ReviewManager manager = ReviewManagerFactory.create(this);

        Task<ReviewInfo> requestFlow = manager.requestReviewFlow();
        requestFlow.addOnCompleteListener(task -> launchReview(manager, task));
    }

    public void gotoApp(View v) {
        String pkg = "";
        switch (v.getId()) {
            case R.id.card_rate:
                pkg = "in.seldevik.radii";
                break;
            case R.id.promo_rotogears:
                pkg = "in.seldevik.rotogears";
                break;
            case R.id.promo_roto360:
                pkg = "com.roto360";
                break;
            case R.id.promo_timetuner:
                pkg = "com.timetuner";
                break;
            case R.id.promo_tymometer:
                pkg = "com.tymometer";
                break;
        }

        final String uri = "market://details?id=" + pkg + "&referrer=utm_source%3Dradii%26utm_medium%3Dwatch%2520face%2520app";

        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
    }

    /**
     * On the promo page, Back animates to the settings page and is logged as a click-driven
     * change. Only on page 0 does it fall through to the default behaviour and leave.
     */
    @Override
    public void onBackPressed() {
        if (viewPager.getCurrentItem() > 0) {
            clickScrolling = true;

            viewPager.postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            clickScrolling = false;
                        }
                    },
                    500
            );

            viewPager.setCurrentItem(0, true);
        }
        else
            super.onBackPressed();
    }

    /**
     * getItem returns settingsFragment and promoFragment, so both must exist before the pager
     * first asks for pages. The billing and remote-config callbacks also write to
     * settingsFragment, so they are started after it is created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without Play services the method returns right after super.onCreate. No layout is set,
        // and every view, preference and billing field stays null.
        if(! checkPlayServices()) {
            return;
        }

        setContentView(R.layout.activity_config_new);

        prefs = getSharedPreferences("PREFS", MODE_PRIVATE);
        prefsEditor = prefs.edit();

        radiiApp = (RadiiApplication)getApplication();

        pagerAdapter = new ConfigPagerAdapter(getFragmentManager());

        viewPager = findViewById(R.id.pager);
        viewPager.setAdapter(pagerAdapter);

        headerTitle = findViewById(R.id.header_title);
        headerMore = findViewById(R.id.header_more);
        boldFont = Typeface.createFromAsset(getAssets(), "Montserrat-Bold.ttf");
        regularFont = Typeface.createFromAsset(getAssets(), "Montserrat-Regular.ttf");
        headerTitle.setTypeface(boldFont);
        headerMore.setTypeface(boldFont);

        headerGradient = findViewById(R.id.header_gradient);
        headerGradient.measure(0, 0);

        wallpaperView = findViewById(R.id.bg_wallpaper);

        headerTitleMore = findViewById(R.id.header_title_more);
        headerTitleBack = findViewById(R.id.header_title_back);
        headerTitleBack.setOnClickListener(headerClickListener);
        headerTitleMore.setOnClickListener(headerClickListener);

        headerTitle2 = findViewById(R.id.header_title_2);
        headerTitle2.setTypeface(boldFont);

        settingsFragment = new ConfigFragment();
        promoFragment = new PromoFragment();


        // Drives the header animation from swipe progress between page 0 and page 1. The saved*
        // fields persist across callbacks: the gradient height at rest, the settings scroll
        // position when a drag starts, the first non-zero title X positions, and the settings
        // margin height seen first.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            int savedHeight;
            int savedScrollY;
            float savedTitleX;
            float savedTitle2X;
            int savedMarginHeight;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Only scrolling out of page 0 is animated; positionOffset runs from 0 on page 0
                // toward 1 at page 1.
                if (position == 0) {
                    // The resting height is captured only while fully on page 0, so a
                    // mid-animation height never replaces it.
                    if (positionOffset == 0)
                        savedHeight = headerGradient.getLayoutParams().height;

                    ViewGroup.LayoutParams params = headerGradient.getLayoutParams();
                    // The gradient shrinks by up to 55%. With savedHeight 400, offset 0.5 gives
                    // 400 - 110 = 290, and an offset near 1 gives about 180.
                    params.height = savedHeight - (int) (savedHeight * positionOffset * 0.55);

                    headerGradient.setLayoutParams(params);
                    wallpaperView.setAlpha(1 - 0.3f * positionOffset);

                    if (promoFragment.marginView != null && promoFragment.promoContainer != null) {
                        ViewGroup.LayoutParams params2 = promoFragment.marginView.getLayoutParams();
                        // The promo margin follows the shrinking header minus 40% of its resting
                        // height. With 400, offset 0 gives 240, offset 0.5 gives 130, and offset 1
                        // gives 20.
                        params2.height = (int)(savedHeight * (1 - 0.55 * positionOffset) - 0.4 * savedHeight);
                        promoFragment.marginView.setLayoutParams(params2);
                    }

                    if (settingsFragment.marginView != null) {
                        if (savedMarginHeight == 0)
                            savedMarginHeight = settingsFragment.marginView.getLayoutParams().height;
                        ViewGroup.LayoutParams params2 = settingsFragment.marginView.getLayoutParams();
                        // The settings margin shrinks by exactly as much as the gradient, and the
                        // scroll below moves up by the same amount. This keeps the settings
                        // content in place on screen while the header collapses.
                        params2.height = savedMarginHeight - (savedHeight - params.height);
                        settingsFragment.marginView.setLayoutParams(params2);
                    }

                    if (settingsFragment.scrollView != null)
                        settingsFragment.scrollView.scrollTo(0, savedScrollY - (savedHeight - params.height));

                    // The titles cross-fade over the two halves. headerTitle goes from alpha 1 at
                    // offset 0 to 0 at offset 0.5 while sliding 100 px left. headerTitle2 rises
                    // from 0 at 0.5 to 1 at 1 while sliding in from 100 px right of its saved X. A
                    // saved X of zero counts as not yet recorded.
                    headerTitle.setAlpha(1 - 2 * positionOffset);
                    if (savedTitleX == 0) savedTitleX = headerTitle.getX();
                    headerTitle.setX(savedTitleX - 100 * positionOffset);
                    headerTitle2.setAlpha(2 * (positionOffset - 0.5f));
                    if (savedTitle2X == 0) savedTitle2X = headerTitle2.getX();
                    headerTitle2.setX(savedTitle2X + 100 - 100 * positionOffset);

                    // The More and Back buttons fade over the same halves, so only one of them is
                    // visible at either end.
                    headerTitleMore.setAlpha(1 - 2 * positionOffset);
                    headerTitleBack.setAlpha(2 * (positionOffset - 0.5f));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // The scroll position is captured when a drag starts because onPageScrolled then
                // offsets it by the header shrink on every frame.
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    if (settingsFragment.scrollView != null) {
                        savedScrollY = settingsFragment.scrollView.getScrollY();
                        Log.d("Scroll", savedScrollY + "");
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
                Log.d("Event", "Page Selected: " + position + " by " + (clickScrolling ? "Click" : "Swipe"));
            }
        });

        setupBilling();

        // Every onCreate counts as a visit, including those caused by recreate() after a purchase.
        // On visits 5, 10, 15 and so on, a review request is made.
        visitCount = prefs.getInt("visitCount", 0);
        prefsEditor.putInt("visitCount", ++visitCount);
        prefsEditor.apply();

        if (visitCount % 5 == 0) {
            requestReview();
        }

        fetchRemoteConfig();
    }

    /**
     * Serves exactly two full-width pages: position 0 is settingsFragment and every other position
     * is promoFragment. It returns the activity's existing instances rather than creating new
     * ones.
     */
    public class ConfigPagerAdapter extends FragmentPagerAdapter {
        private ConfigPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return settingsFragment;
                default:
                    return  promoFragment;
            }
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public float getPageWidth(int position) {
            return 1f;
        }
    }
}
