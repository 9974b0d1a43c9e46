/*
 * Runs the phone settings screen for a watch face: preset swatches, a custom color dialog and
 * recent colors all edit one Theme, and switches edit display options. Each change is saved in the
 * SharedPreferences file PREFS and sent to the watch as a Wearable data item at /CONFIG, plus
 * messages to nodes that advertise verifyKey. onCreate must come first, because it opens the Room
 * recent-colors database and builds the color dialog whose views onCreateView styles. onCreateView
 * binds views, loads preferences, checks the saved swatch and subscribes to a Firebase promo card,
 * which appears once both its text and its avatar have arrived.
 */
package in.seldevik.radii;

import android.animation.Animator;
import android.animation.LayoutTransition;
import android.app.Dialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.util.Log;
import android.util.StateSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.room.Room;

import com.google.android.gms.tasks.OnSuccessListener;

import colors.RecentColor;
import colors.RecentColorDao;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.firebase.ui.storage.images.FirebaseImageLoader;
import com.google.android.gms.wearable.CapabilityClient;
import com.google.android.gms.wearable.CapabilityInfo;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.SaturationBar;
import com.larswerkman.holocolorpicker.ValueBar;

import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageClient;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeClient;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;

import de.hdodenhof.circleimageview.CircleImageView;

import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;
import androidx.wear.remote.interactions.RemoteActivityHelper;

import in.seldevik.radii.data.RadiiDatabase;

import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;


/**
 * Acts as the Theme's listener and as the change listener of every selectable swatch button.
 * Between onResume and onPause it is also the capability listener for verifyKey.
 */
public class ConfigFragment extends Fragment implements CompoundButton.OnCheckedChangeListener, Theme.ThemeListener, CapabilityClient.OnCapabilityChangedListener {

    /**
     * The dummy buttons are only painted in onCreateView and get no listener; they fill the dummy
     * groups that show while locked. blackLockedButton and whiteLockedButton stay selectable then
     * and map to presets 0 and 1. batteryWatchButton and batteryPhoneButton set batteryPhone,
     * which decides whether the phone's own battery fraction is sent.
     */
    RadioButton blackButton, whiteButton, orangeButton, lightGreenButton, redButton, blueButton, pinkButton, dummyBlueButton, dummyPinkButton, dummyRedButton,
            dummyGreenButton, dummyLightGreenButton, dummyOrangeButton, blackLockedButton, whiteLockedButton, greenButton , batteryWatchButton, batteryPhoneButton;
    Typeface typeface;
    ImageView backgroundColorButton, needleColorButton, foregroundColorButton;
    Spinner firstDaySpinner;
    ViewGroup controlsContainer, peekAmbientContainer, hideLauncherContainer;
    /**
     * The views ending in LockLayer and the two dummy groups are shown together by setLockedLayout
     * when the pro controls are locked, and hidden otherwise.
     */
    View backgroundColorSelector, needleColorSelector, foregroundColorSelector, promoContainer, promoCloseButton, ambientColorLockLayer,
            marginView, dummyGroup1, dummyGroup2, batteryLevelCard, hideLauncherCard, ambientColorCard, firstDayCard,
            hour24Card, peekAmbientCard, controlsCard, controlsLockLayer, launcherIconLockLayer,
            hour24LockLayer, peekLockLayer, batteryLockLayer, firstDayLockLayer, avatarBadge, ambientColorWarningContainer;
    RadioGroup colorGroupOne, colorGroupTwo;
    View dummyControlsContainer;
    /**
     * Swatch fill colors painted in onCreateView. greenButton is painted with tealColor and
     * lightGreenButton with greenColor.
     */
    final int orangeColor = Color.parseColor("#ff5534");
    final int blueColor = Color.parseColor("#186ded");
    final int greenColor = Color.parseColor("#48dc6c");
    final int tealColor = Color.parseColor("#00d8ae");
    final int pinkColor = Color.parseColor("#ff2d55");
    final int redColor = Color.parseColor("#c1272d");
    RadiiApplication app;
    /**
     * Both are created once in onCreate. The single editor is shared by every handler, and each
     * handler ends its writes with apply or commit.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    TextView chooseColorText, recentColorsLabel, promoText, promoButton, rateText, readMoreButton, hideLauncherNoteText, phoneBatteryWarningText, ambientColorWarningText;
    /* This theme handles the colors of the watch face */
    Theme theme;
    WatchView watchView;
    ColorPicker colorPicker;
    SaturationBar saturationBar;
    ValueBar valueBar;
    /**
     * Built once in onCreate and reused. colorSelectorListener reseeds its picker each time it
     * opens.
     */
    Dialog colorDialog;
    Button cancelButton, saveButton;
    ImageButton lockButton;
    CircleImageView promoAvatar;
    View promoAvatarFrame, roundFrame, squareFrame, installButton;
    Switch hours24Switch, peekAmbientSwitch, peekCardSwitch, ambientColorSwitch, hideLauncherSwitch;
    /* This tells the theme may be active. */
    boolean themeReady, launcherIconHidden, ambientColorEnabled;
    /**
     * Battery charge as a fraction, level divided by scale: 45 of 100 gives 0.45. syncConfig sends
     * it as PHONE_BATTERY_PERCENT when batteryPhone is on.
     */
    float batteryPercent;
    /* Recent colors DB*/
    RadiiDatabase database;
    /**
     * Reads and inserts run on the UI thread, which allowMainThreadQueries in onCreate permits.
     */
    RecentColorDao colorDao;
    /* color target - 0, 1, 2, 3 -> None, Background Color, Foreground Color, Needle Color */
    int colorTarget;
    /**
     * These mirror the HOUR_24, PEEK_CARD_AMBIENT, PEEK_CARD and BATTERY_PHONE preferences.
     * loadPreferences fills them and the switch listeners keep them current. spinnerInitialized
     * turns true on the spinner's first selection.
     */
    boolean use24Hour, spinnerInitialized, peekCardAmbient, peekCardEnabled, batteryPhone;
    /**
     * Fields of the chosen promo card, filled by promoListener and read by showPromo and
     * promoClickListener. A null text or button field means the card lacks it. promoPrefKey names
     * the preference that stays true until the promo button is used.
     */
    String promoShortText, promoFullText, promoButtonText, promoAction, promoTarget, promoPrefKey, themeKey;
    Query promoQuery;
    /**
     * The spinner position, stored as is under FIRST_DAY_OF_WEEK and sent to the watch by
     * syncConfig.
     */
    int firstDayOfWeek;
    /**
     * Read from the radii_pro preference in onResume. Unless set from outside, it stays false
     * until then.
     */
    public boolean purchased;
    /**
     * Loaded from WATCH_SHAPE_CIRCLE, default true; onCreateView uses it to pick the preview's
     * starting shape.
     */
    boolean roundWatch;
    /**
     * Capability name looked up in verifyRemoteApp and listened to while resumed, to learn which
     * nodes already have the watch app.
     */
    private final String verifyKey = "verify_remote_radii_wear_app";
    /**
     * Store listing that installOnWatch opens on each watch lacking the app.
     */
    private final String marketUrl = "market://details?id=in.seldevik.radii";
    /* The nodes that have the watch app installed */
    private Set<Node> connectedNodes = null;
    /**
     * Nodes currently connected, from loadNodes. They are compared with connectedNodes to decide
     * whether the install button shows. Both stay null until their asynchronous lookups succeed.
     */
    private List<Node> nodes = null;
    NodeClient nodeClient;
    CapabilityClient capabilityClient;

    /**
     * This method is called when the theme changes.
     */
    @Override
    public void onThemeChanged(Theme theme) {
        // Mirrors the preset number back onto the swatches. Presets 0, 1, 2 and 4 check a button
        // and clear group two, presets 3, 5, 6 and 7 clear group one, and -1 (custom colors)
        // clears both, matching the id-to-preset table in onCheckedChanged. Any other number
        // leaves the swatches as they are. The groups and buttons are not null-checked, so this
        // needs onCreateView to have bound them.
        switch (theme.getPreset()) {
            case -1:
                colorGroupOne.clearCheck();
                colorGroupTwo.clearCheck();
                break;
            case 0:
                blackButton.setChecked(true);
                colorGroupTwo.clearCheck();
                break;
            case 1:
                whiteButton.setChecked(true);
                colorGroupTwo.clearCheck();
                break;
            case 2:
                orangeButton.setChecked(true);
                colorGroupTwo.clearCheck();
                break;
            case 3:
                blueButton.setChecked(true);
                colorGroupOne.clearCheck();
                break;
            case 4:
                lightGreenButton.setChecked(true);
                colorGroupTwo.clearCheck();
                break;
            case 5:
                greenButton.setChecked(true);
                colorGroupOne.clearCheck();
                break;
            case 6:
                pinkButton.setChecked(true);
                colorGroupOne.clearCheck();
                break;
            case 7:
                redButton.setChecked(true);
                colorGroupOne.clearCheck();
                break;
        }
        // Update the selector color preview
        if (backgroundColorButton != null)
            backgroundColorButton.setImageDrawable(makeColorButtonDrawable(theme.getFaceColor()));
        if (foregroundColorButton != null)
            foregroundColorButton.setImageDrawable(makeColorButtonDrawable(theme.getHourHandColor()));
        if (needleColorButton != null)
            needleColorButton.setImageDrawable(makeColorButtonDrawable(theme.getSecondHandColor()));
        // Only the preview views are null-checked, so this part can run even when they are not
        // bound.
        if (watchView != null)
            watchView.setTheme(theme);
        // Every theme change is saved and then pushed, so the preferences and the watch receive
        // the same color set.
        saveTheme();
        syncConfig();
    }

    /**
     * Values of colorTarget and of applyColor's colorType. 0 means no target and makes applyColor
     * do nothing.
     */
    final int backgroundType = 1, foregroundType = 2, needleType = 3;
    /* This receives battery updates that will be shown on the watch face */
    BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Registered in onCreateView for ACTION_BATTERY_CHANGED and unregistered in
            // onDestroyView, so it only updates while a view exists. For example, level 80 over
            // scale 100 gives 0.8, which is stored for syncConfig and shown on the preview.
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            batteryPercent = level / (float) scale;
            if (watchView != null) {
                watchView.setBatteryPercent(batteryPercent);
            }
        }
    };

    public ConfigFragment() {
        // Required empty public constructor
    }


    /**
     * Opens the color dialog for one of the three custom-color rows. Each case records the target
     * and seeds the picker with the current theme color as both the old and the new center, so the
     * picker starts out showing no change.
     */
    View.OnClickListener colorSelectorListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.background_color_selector:
                    colorTarget = backgroundType;
                    colorPicker.setOldCenterColor(theme.getFaceColor());
                    colorPicker.setNewCenterColor(theme.getFaceColor());
                    colorPicker.setColor(theme.getFaceColor());
                    break;
                case R.id.foreground_color_selector:
                    colorTarget = foregroundType;
                    colorPicker.setOldCenterColor(theme.getHourHandColor());
                    colorPicker.setNewCenterColor(theme.getHourHandColor());
                    colorPicker.setColor(theme.getHourHandColor());
                    break;
                case R.id.needle_color_selector:
                    colorTarget = needleType;
                    colorPicker.setOldCenterColor(theme.getSecondHandColor());
                    colorPicker.setNewCenterColor(theme.getSecondHandColor());
                    colorPicker.setColor(theme.getSecondHandColor());
                    break;
            }
            // A view id that matches no case leaves colorTarget as it was, and the dialog opens
            // only when a target is set. Recents are rebuilt first so that colors saved since the
            // last opening appear.
            if (colorTarget > 0) {
                refreshRecentColors();
                colorDialog.show();
            }
        }
    };

    /**
     * Builds a fresh white thumb for each switch. The corner radius follows text scaling: at
     * scaledDensity 2.0 it is 30 px. The size is fixed at 60 by 60 px.
     */
    private Drawable makeSwitchThumb() {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(Color.WHITE);
        gradientDrawable.setCornerRadius(getResources().getDisplayMetrics().scaledDensity * 15f);
        gradientDrawable.setSize(60, 60);
        gradientDrawable.setStroke(20, Color.TRANSPARENT);
        return gradientDrawable;
    }

    /**
     * Unchecked uses black at alpha 50 of 255, about 20 percent opacity, and checked uses solid
     * black. Both have a corner radius of 25 times scaledDensity, 50 px at 2.0. A
     * StateListDrawable draws the first entry whose states match.
     */
    private StateListDrawable makeSwitchTrack() {
        StateListDrawable sld = new StateListDrawable();
        GradientDrawable gradientDrawableChecked = new GradientDrawable();
        gradientDrawableChecked.setColor(Color.BLACK);
        gradientDrawableChecked.setCornerRadius(getResources().getDisplayMetrics().scaledDensity * 25.0f);
        GradientDrawable gradientDrawableNormal = new GradientDrawable();
        gradientDrawableNormal.setColor(Color.BLACK);
        gradientDrawableNormal.setAlpha(50);
        gradientDrawableNormal.setCornerRadius(getResources().getDisplayMetrics().scaledDensity * 25.0f);
        // Precedence of the drawables is important
        sld.addState(new int[] {-android.R.attr.state_checked}, gradientDrawableNormal);
        sld.addState(new int[] {android.R.attr.state_checked}, gradientDrawableChecked);
        sld.addState(StateSet.WILD_CARD, gradientDrawableChecked);
        return sld;
    }

    /**
     * View that handles the background shadow
     */
    ShadowView shadowView;

    View.OnClickListener shapeToggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //Toggle roundness at click; shape 0 is round, 1 is square
            int shape = watchView.shape;
            // The frame overlay and the shadow change together with the preview, so all three show
            // the same shape. The starting shape comes from roundWatch in onCreateView.
            if (shape == 1) {
                roundFrame.setVisibility(View.VISIBLE);
                squareFrame.setVisibility(View.INVISIBLE);
                watchView.setShape(0);
                shadowView.setShape(0);
            } else {
                roundFrame.setVisibility(View.INVISIBLE);
                squareFrame.setVisibility(View.VISIBLE);
                watchView.setShape(1);
                shadowView.setShape(1);
            }
        }
    };

    /**
     * Handles the four promo controls by view id: opening the card, closing it, the call-to-action
     * button and the read-more toggle.
     */
    View.OnClickListener promoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent;
            switch (v.getId()) {
                case R.id.social_promo_avatar_image:
                    // Opening is ignored while the card already shows. Both views slide to
                    // translation 0 from the offsets where showPromo parks them.
                    if (promoContainer.getVisibility() == View.VISIBLE)
                        return;
                    promoCloseButton.animate().translationX(0).setInterpolator(new AnticipateOvershootInterpolator()).start();
                    // setListener(null) clears the end listener left by an earlier close, because
                    // a ViewPropertyAnimator keeps its listener across animations. Without it, the
                    // badge could reappear at the end of opening.
                    promoAvatar.animate().translationX(0).setInterpolator(new DecelerateInterpolator()).setListener(null).start();
                    promoContainer.setVisibility(View.VISIBLE);
                    avatarBadge.setVisibility(View.GONE);
                    break;
                case R.id.social_promo_close:
                    // Closing is ignored unless the card shows. The container hides at once while
                    // the avatar and close button slide back to their dimension offsets.
                    if (promoContainer.getVisibility() != View.VISIBLE)
                        return;
                    promoCloseButton.animate().translationX(getResources().getDimensionPixelOffset(
                            R.dimen.social_close_button_translate)).setInterpolator(new DecelerateInterpolator()).start();
                    promoAvatar.animate().translationX(getResources().getDimensionPixelOffset(
                            R.dimen.social_avatar_translate)).setInterpolator(new DecelerateInterpolator())
                            .setListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    // The badge returns only while the card's preference is still
                                    // true, meaning the promo button has not yet been used for
                                    // this card.
                                    if (prefs.getBoolean(promoPrefKey, true))
                                        avatarBadge.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {

                                }
                            }).start();
                    promoContainer.setVisibility(View.GONE);
                    break;
                case R.id.social_promo_button:
                    // Without an action there is nothing to open.
                    if (promoAction == null)
                        return;
                    try {
                        // Without a target package, the action URI opens in whichever app handles
                        // it. The card's preference is then set to false, which stops the badge
                        // and the automatic opening in showPromo.
                        if (promoTarget == null) {
                            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(promoAction));
                            startActivity(intent);
                            if (promoPrefKey != null) {
                                prefsEditor.putBoolean(promoPrefKey, false);
                                prefsEditor.apply();
                            }
                            return;
                        }
                        // With a target package, the intent is first limited to that package. If
                        // starting it throws, for example because nothing there handles it, the
                        // unrestricted intent is tried. Only a success with the package-limited
                        // intent records the preference.
                        try {
                            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(promoAction));
                            intent.setPackage(promoTarget);
                            startActivity(intent);
                            if (promoPrefKey != null) {
                                prefsEditor.putBoolean(promoPrefKey, false);
                                prefsEditor.apply();
                            }
                        } catch (Exception e) {
                            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(promoAction));
                            startActivity(intent);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.social_promo_readmore_button:
                    // promoExpanded is true while the short text shows and a tap would expand.
                    // Expanding shows the full text, shows the button only when both its text and
                    // its action exist, and relabels the toggle HIDE. Collapsing restores the
                    // short text and hides the button.
                    if (promoExpanded) {
                        promoText.setText(promoFullText);
                        if (promoButtonText != null && promoAction != null)
                            promoButton.setVisibility(View.VISIBLE);
                        else
                            promoButton.setVisibility(View.GONE);
                        readMoreButton.setTextColor(getResources().getColor(R.color.button_secondary_color));
                        readMoreButton.setText("HIDE");
                        promoExpanded = false;
                    } else {
                        promoButton.setVisibility(View.GONE);
                        promoText.setText(promoShortText);
                        readMoreButton.setTextColor(getResources().getColor(R.color.button_color));
                        readMoreButton.setText("READ MORE");
                        promoExpanded = true;
                    }
                    break;
            }
        }
    };

    @Override
    public void onCapabilityChanged(CapabilityInfo capabilityInfo) {
        // Replaces the set of nodes that have the app, then reloads the connected nodes. setNodes
        // ends in updateInstallButton, so the install button follows watches adding or removing
        // the app.
        connectedNodes = capabilityInfo.getNodes();
        loadNodes();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the newly checked button acts; the unchecked callback from the same change is
        // ignored. Ids map to presets black 0, white 1, orange 2, blue 3, light green 4, green 5,
        // pink 6 and red 7. The locked black and white buttons clear both groups.
        if (isChecked) {
            switch (buttonView.getId()) {
                case R.id.button_black:
                    theme.setPreset(0);
                    colorGroupTwo.clearCheck();
                    break;
                case R.id.button_white:
                    theme.setPreset(1);
                    colorGroupTwo.clearCheck();
                    break;
                case R.id.button_red:
                    theme.setPreset(7);
                    colorGroupOne.clearCheck();
                    break;
                case R.id.button_green:
                    theme.setPreset(5);
                    colorGroupOne.clearCheck();
                    break;
                case R.id.button_lightgreen:
                    theme.setPreset(4);
                    colorGroupTwo.clearCheck();
                    break;
                case R.id.button_pink:
                    theme.setPreset(6);
                    colorGroupOne.clearCheck();
                    break;
                case R.id.button_blue:
                    theme.setPreset(3);
                    colorGroupOne.clearCheck();
                    break;
                case R.id.button_orange:
                    theme.setPreset(2);
                    colorGroupTwo.clearCheck();
                    break;
                case R.id.button_black_locked:
                    theme.setPreset(0);
                    colorGroupTwo.clearCheck();
                    colorGroupOne.clearCheck();
                    break;
                case R.id.button_white_locked:
                    theme.setPreset(1);
                    colorGroupTwo.clearCheck();
                    colorGroupOne.clearCheck();
                    break;
                default:
                    break;
            }
            // The preset is saved on every check, including the checks onCreateView makes while
            // restoring the saved preset. themeKey takes the theme's name but stays null until
            // themeReady is set at the end of onCreateView.
            prefsEditor.putInt("THEME", theme.getPreset());
            prefsEditor.apply();
            themeKey = theme.getName();
            if (!themeReady)
                themeKey = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Wearable clients are created here. The capability listener is attached only between
        // onResume and onPause.
        capabilityClient = Wearable.getCapabilityClient(getActivity());
        nodeClient = Wearable.getNodeClient(getActivity());
        /* Load preferences and recent colors database */
        prefs = getActivity().getSharedPreferences("PREFS", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // allowMainThreadQueries lets refreshRecentColors and the save button read and insert on
        // the UI thread.
        database = Room.databaseBuilder(getActivity().getApplicationContext(), RadiiDatabase.class, "radii_db")
                .allowMainThreadQueries().build();
        colorDao = database.recentColorDao();
        // Must come before onCreateView, which sets typefaces on recentColorsLabel, cancelButton
        // and saveButton, all assigned in this call.
        setupColorDialog();
        // purchased is read from preferences only in onResume, so this branch runs only if the
        // public field was already set before onCreate. It then puts PURCHASED_ON_PHONE into the
        // /CONFIG data item.
        if (isPurchased()) {
            PutDataMapRequest request = PutDataMapRequest.create("/CONFIG");
            DataMap data = request.getDataMap();
            data.putBoolean("PURCHASED_ON_PHONE", isPurchased());
            Wearable.getDataClient(getActivity().getApplicationContext()).putDataItem(request.asPutDataRequest());
        }
    }

    /**
     * This creates the color picker dialog.
     */
    void setupColorDialog() {
        // The saturation and value bars are attached to the picker, so moving them changes the
        // picker's color, which getColor later returns.
        colorDialog = new Dialog(getActivity());
        colorDialog.setTitle("Pick Color");
        colorDialog.setContentView(R.layout.color_picker);
        colorPicker = colorDialog.findViewById(R.id.picker);
        saturationBar = colorDialog.findViewById(R.id.saturationbar);
        valueBar = colorDialog.findViewById(R.id.valuebar);
        colorPicker.addSaturationBar(saturationBar);
        colorPicker.addValueBar(valueBar);
        refreshRecentColors();
        cancelButton = colorDialog.findViewById(R.id.color_cancel);
        saveButton = colorDialog.findViewById(R.id.color_save);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                colorDialog.dismiss();
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Save applies the color to the current target. applyColor returns early when the
                // color is unchanged, so saving the same color leaves the theme as it is but still
                // records the color.
                final int color = colorPicker.getColor();
                applyColor(colorTarget, color);
                // Insert the color into the recents DB
                final RecentColor colorSaved = new RecentColor();
                colorSaved.color = color;
                // Duplicates are checked only against the first row that getAll returns; a color
                // equal to a later row is inserted again.
                List<RecentColor> colors = colorDao.getAll();
                if (colors.isEmpty() || colors.get(0).color != colorSaved.color)
                    colorDao.insert(colorSaved);
                // Clearing the target and both swatch groups leaves no preset checked after a
                // custom color has been applied.
                colorTarget = 0;
                colorGroupOne.clearCheck();
                colorGroupTwo.clearCheck();
                colorDialog.dismiss();
            }
        });
    }

    /**
     * Creates a new drawable for the radio button depending on the color.
     *
     * @param color Internal color of the circle
     * @return The returned drawable
     */
    private Drawable makeColorButtonDrawable(final int color) {
        // Draws a filled circle of 20 dp radius with a 5 dp light-gray ring, centered in whatever
        // bounds it gets; at density 2.0 that is a 40 px radius and a 10 px ring. The stroke is
        // centered on the circle's edge, so half of it lies outside the radius.
        final Paint strokePaint = new Paint(), colorPaint = new Paint(), tickPaint = new Paint();
        strokePaint.setColor(Color.parseColor("#E5E5E5"));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(dpToPx(5));
        strokePaint.setAntiAlias(true);
        colorPaint.setStyle(Paint.Style.FILL);
        colorPaint.setColor(color);
        colorPaint.setAntiAlias(true);
        final float radius = dpToPx(20); // Circle radius
        // On light colors the tick is drawn black: LightingColorFilter multiplies each RGB channel
        // by 0 and adds 0 while keeping alpha, so the white tick bitmap turns black. Dark colors
        // keep the white tick.
        if (!isDarkColor(color))
            tickPaint.setColorFilter(new LightingColorFilter(Color.BLACK, Color.BLACK));
        tickPaint.setAntiAlias(true);
        /**
         * This drawable is shown when the radio button is not selected.
         */
        Drawable uncheckedDrawable = new Drawable() {
            @Override
            public void draw(Canvas canvas) {
                // The fill is drawn first and then the ring, so the ring sits on top of the fill's
                // edge.
                final float centerX = canvas.getWidth() / 2;
                final float centerY = canvas.getHeight() / 2;
                canvas.drawOval(new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius), colorPaint);
                canvas.drawOval(new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius), strokePaint);
            }

            // Alpha and color filters are ignored, and the drawable reports itself as opaque.
            @Override
            public void setAlpha(int alpha) {

            }

            @Override
            public void setColorFilter(ColorFilter colorFilter) {

            }

            @Override
            public int getOpacity() {
                return PixelFormat.OPAQUE;
            }
        };
        /**
         * This drawable is shown when the radio button is selected.
         */
        Drawable checkedDrawable = new Drawable() {
            @Override
            public void draw(Canvas canvas) {
                final float centerX = canvas.getWidth() / 2;
                final float centerY = canvas.getHeight() / 2;
                canvas.drawOval(new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius), colorPaint);
                canvas.drawOval(new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius), strokePaint);
                // Draw tick
                Bitmap tick = BitmapFactory.decodeResource(getResources(), R.drawable.ic_tick_white);
                int width = tick.getScaledWidth(canvas);
                int height = tick.getScaledHeight(canvas);
                double scale = 0.7;
                tick = Bitmap.createScaledBitmap(tick, (int) (width * scale), (int) (height * scale), true);
                canvas.drawBitmap(tick, centerX - tick.getScaledWidth(canvas) / 2, centerY - tick.getScaledHeight(canvas) / 2, tickPaint);
            }

            @Override
            public void setAlpha(int alpha) {

            }

            @Override
            public void setColorFilter(ColorFilter colorFilter) {

            }

            @Override
            public int getOpacity() {
                return PixelFormat.OPAQUE;
            }
        };
        // Return a state list drawable
        final StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_checked}, checkedDrawable);
        stateListDrawable.addState(new int[]{android.R.attr.state_enabled}, uncheckedDrawable);
        return stateListDrawable;
    }


    /**
     * Apply color to the corresponding theme parameter.
     *
     * @param colorType The parameter for which the color is being applied
     * @param color     The color to be applied
     */
    void applyColor(int colorType, int color) {
        // Each branch compares against one representative color and returns when it already
        // matches, which skips notifyChanged. A colorType of 0 or any other unknown value falls
        // through without effect.
        switch (colorType) {
            case backgroundType:
                if (theme.getFaceColor() == color)
                    return;
                // Background also recolors the weekday and minute text. Foreground sets seven parts
                // at once, and needle sets two.
                theme.setFaceColor(color).setWeekdayTextColor(color).setMinuteTextColor(color).notifyChanged();
                break;
            case foregroundType:
                if (theme.getHourHandColor() == color)
                    return;
                theme.setHourHandColor(color).setDayCircleColor(color).setTickColor(color).setHourTextColor(color).
                        setDateNumberColor(color).setHandColor(color).setWeekHandColor(color).notifyChanged();
                break;
            case needleType:
                if (theme.getSecondHandColor() == color)
                    return;
                theme.setSecondHandColor(color).setArcColor(color).notifyChanged();
                break;
        }
    }

    /**
     * Save the theme in SharedPreferences
     */
    public void saveTheme() {
        // These key names are shared with loadPreferences and syncConfig, not with the getters.
        // BUBBLE_COLOR holds the hour hand, DOT_COLOR the second hand, BOLT_COLOR the hand,
        // BATTERY_GUTTER_COLOR the week hand and BATTERY_FILL_COLOR the arc. Renaming a key means
        // changing all three places.
        prefsEditor.putInt("BACKGROUND_COLOR", theme.getFaceColor());
        prefsEditor.putInt("DAY_CIRCLE_COLOR", theme.getDayCircleColor());
        prefsEditor.putInt("DAY_TEXT_COLOR", theme.getWeekdayTextColor());
        prefsEditor.putInt("DATE_COLOR", theme.getDateNumberColor());
        prefsEditor.putInt("BUBBLE_COLOR", theme.getHourHandColor());
        prefsEditor.putInt("MINUTE_COLOR", theme.getMinuteTextColor());
        prefsEditor.putInt("DOT_COLOR", theme.getSecondHandColor());
        prefsEditor.putInt("TICK_COLOR", theme.getTickColor());
        prefsEditor.putInt("HOUR_COLOR", theme.getHourTextColor());
        prefsEditor.putInt("BOLT_COLOR", theme.getHandColor());
        prefsEditor.putInt("BATTERY_GUTTER_COLOR", theme.getWeekHandColor());
        prefsEditor.putInt("BATTERY_FILL_COLOR", theme.getArcColor());
        prefsEditor.putInt("THEME", theme.getPreset());
        // commit writes synchronously, unlike the apply calls elsewhere, so the colors are on disk
        // before onThemeChanged goes on to syncConfig.
        prefsEditor.commit();
    }

    private int dpToPx(float dp) {
        // 20 dp at density 2.0 gives 40 px. The cast drops any fraction, so 1.5 dp at density 1.5
        // gives 2 rather than 2.25.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * Called once the card text and the avatar have both arrived. A card with short text gets a
     * read-more toggle only when a distinct full text exists. Its action button shows right away
     * only when there is no full text; otherwise the button waits for the card to be expanded.
     */
    private void showPromo() {
        if (promoShortText != null) {
            promoText.setText(promoShortText);
            if (promoFullText == null) {
                readMoreButton.setVisibility(View.GONE);
                promoExpanded = false;
            } else {
                readMoreButton.setVisibility(View.VISIBLE);
                readMoreButton.setText("READ MORE");
                readMoreButton.setTextColor(getResources().getColor(R.color.button_color));
                promoExpanded = true;
            }
            promoButton.setVisibility(View.GONE);
            if (promoButtonText != null) {
                if (promoAction != null) {
                    promoButton.setText(promoButtonText);
                    if (promoFullText == null)
                        promoButton.setVisibility(View.VISIBLE);
                }
            }
            // The avatar frame appears, while the close button and avatar are parked at their
            // offsets so that the open animation can slide them in.
            promoAvatarFrame.setVisibility(View.VISIBLE);
            promoCloseButton.setTranslationX(getResources().getDimensionPixelOffset(
                    R.dimen.social_close_button_translate));
            promoAvatar.setTranslationX(getResources().getDimensionPixelOffset(
                    R.dimen.social_avatar_translate));
            avatarBadge.setVisibility(View.VISIBLE);
            // The card opens itself through a simulated avatar tap unless its preference is false,
            // which it becomes once the promo button has been used.
            if (promoPrefKey == null || prefs.getBoolean(promoPrefKey, true)) {
                promoAvatar.performClick();
            }
        } else if (promoFullText != null) {
            promoText.setText(promoFullText);
            readMoreButton.setVisibility(View.GONE);
            promoExpanded = false;
            promoButton.setVisibility(View.GONE);
            if (promoButtonText != null) {
                if (promoAction != null) {
                    promoButton.setText(promoButtonText);
                    promoButton.setVisibility(View.VISIBLE);
                }
            }
            promoAvatarFrame.setVisibility(View.VISIBLE);
            promoCloseButton.setTranslationX(getResources().getDimensionPixelOffset(
                    R.dimen.social_close_button_translate));
            promoAvatar.setTranslationX(getResources().getDimensionPixelOffset(
                    R.dimen.social_avatar_translate));
            if (promoPrefKey == null || prefs.getBoolean(promoPrefKey, true))
                avatarBadge.setVisibility(View.VISIBLE);
            else
                avatarBadge.setVisibility(View.GONE);
        } else {
            // With neither text, the card container is hidden but the avatar frame still shows.
            promoContainer.setVisibility(View.GONE);
            promoAvatarFrame.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Counts the two events that showPromo waits for: the avatar image being ready and
     * promoListener finding a card with text. Either order works: the image first makes 1, then
     * the text makes 2 and shows the card. If no card matches or the image fails, the count never
     * reaches 2.
     */
    int loadedCount = 0;

    private void onPromoImageLoaded() {
        loadedCount++;
        if (loadedCount == 2)
            showPromo();
    }


    /**
     * True while the short text is showing and the read-more toggle would expand. Both showPromo
     * and the click handler set it.
     */
    boolean promoExpanded;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registerReceiver call in onCreateView.
        getActivity().unregisterReceiver(batteryReceiver);
        // The next view subscribes to the promo again, so its two events count from zero.
        loadedCount = 0;
    }

    /**
     * Reads the promo cards once and shows the first card whose conditions are met.
     */
    ValueEventListener promoListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            // Children arrive ordered by their order value. The avatar entry only starts an image
            // load, and any other child is a card. The first card that passes its checks is copied
            // into the promo fields and the loop stops, so entries ordered after it, an avatar
            // included, are never reached.
            for (DataSnapshot child : dataSnapshot.getChildren()) {
                if (child.getKey().equalsIgnoreCase("avatar")) {
                    try {
                        Log.d("AVATAR", child.getValue().toString());
                        // The avatar value is a storage URL, resolved to a StorageReference and
                        // loaded into promoAvatar with Glide's Firebase loader. onPromoImageLoaded
                        // counts the ready image, and returning false lets Glide set the image
                        // itself.
                        StorageReference reference = FirebaseStorage.getInstance().getReferenceFromUrl(child.getValue()
                                        .toString());
                        Glide.with(getActivity())
                                .using(new FirebaseImageLoader())
                                .load(reference)
                                .listener(new RequestListener<StorageReference, GlideDrawable>() {
                                    @Override
                                    public boolean onResourceReady(GlideDrawable resource, StorageReference model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                        onPromoImageLoaded();
                                        return false;
                                    }

                                    @Override
                                    public boolean onException(Exception e, StorageReference model, Target<GlideDrawable> target, boolean isFirstResource) {
                                        return false;
                                    }
                                })
                                .into(promoAvatar);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    continue;
                }
                Log.d("firebase", "" + child.toString());
                boolean condition = true;
                /*
                 If the card has checkForApp in the database, it is shown only
                 if that package is installed.
                 */
                if (child.child("checkForApp").exists()) {
                    String packageName = child.child("checkForApp").getValue().toString();
                    Log.d("firebase", "URI=" + packageName);
                    condition = isPackageInstalled(packageName);
                    Log.d("firebase", "condition=" + condition);
                }
                boolean cardCondition = true;
                // inAppPurchased limits a card to buyers (true) or non-buyers (false), compared
                // with the purchase flag at the time the data arrives.
                if (child.hasChild("inAppPurchased")) {
                    if (((Boolean) child.child("inAppPurchased").getValue()) != isPurchased())
                        cardCondition = false;
                }
                // Skip cards whose conditions are not met
                if (!condition || !cardCondition)
                    continue;
                if (child.child("text_short").exists())
                    promoShortText = child.child("text_short").getValue().toString();
                else
                    promoShortText = null;
                if (child.child("text_full").exists()) {
                    promoFullText = child.child("text_full").getValue().toString();
                    if (promoShortText != null && promoFullText.trim()
                            .equalsIgnoreCase(promoShortText.trim())) // Full text equal to the short text needs no Read more button
                        promoFullText = null;
                } else {
                    promoFullText = null;
                }
                // buttonTarget is read only when the card also has buttonText.
                if (child.child("buttonText").exists()) {
                    promoButtonText = child.child("buttonText").getValue().toString();
                    if (child.child("buttonTarget").exists())
                        promoTarget = child.child("buttonTarget").getValue().toString();
                } else
                    promoButtonText = null;
                if (child.child("buttonAction").exists())
                    promoAction = child.child("buttonAction").getValue().toString();
                else
                    promoAction = null;
                // The preference key is the card key with a prefix: a card key spring becomes
                // SOCIAL_spring, so each card tracks its own use.
                promoPrefKey = "SOCIAL_" + child.getKey();
                break;
            }
            // The text event is counted once per read, and only when the chosen card has text.
            // Removing the listener turns the subscription into a single read.
            if (promoShortText != null || promoFullText != null)
                onPromoImageLoaded();
            promoQuery.removeEventListener(this);
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {

        }
    };


    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, which maps
     * to false.
     */
    private boolean isPackageInstalled(String packagename) {
        try {
            getActivity().getPackageManager().getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Alpha is ignored; only the RGB channels count.
     */
    private boolean isDarkColor(int color) {
        // Weighted darkness from 0 to 1, where 0.5 or more counts as dark. White gives 1 - 1 = 0,
        // so it is light. Black gives 1, and pure blue (0,0,255) gives 1 - 0.114 = 0.886,
        // so both are dark.
        return (1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255) >= 0.5;
    }

    /**
     * Queries promoCards/radii sorted by each card's order child. onCreateView calls this for each
     * new view, and promoListener detaches after its first result.
     */
    private void subscribePromo() {
        promoQuery = FirebaseDatabase.getInstance().getReference("promoCards")
                .child("radii").orderByChild("order");
        promoQuery.addValueEventListener(promoListener);
    }

    /**
     * Returns silently until both node lookups have completed. For each connected node not in the
     * capability set, the store listing is opened on that watch through RemoteActivityHelper, each
     * with its own single-thread executor.
     */
    public void installOnWatch() {
        if (connectedNodes == null || nodes == null)
            return;
        Intent intent = new Intent(Intent.ACTION_VIEW).addCategory(Intent.CATEGORY_BROWSABLE)
                .setData(Uri.parse(marketUrl));
        for (Node node : nodes) {
            if (connectedNodes.contains(node))
                continue;
            RemoteActivityHelper remoteIntent = new RemoteActivityHelper(getContext(), Executors.newSingleThreadExecutor());
            remoteIntent.startRemoteActivity(intent, node.getId());
        }
        // Shown once per tap, after the remote requests have been started.
        Toast.makeText(getActivity(), "Continue on Watch", Toast.LENGTH_LONG).show();
    }

    /**
     * Refresh the recent color panel.
     */
    void refreshRecentColors() {
        // Rebuilds the recent colors row from the database each time the dialog is set up or
        // opened. The label and the row share visibility and are both hidden when the table is
        // empty.
        recentColorsLabel = colorDialog.findViewById(R.id.tv_recent_colors);
        LinearLayout recentColorsLayout = colorDialog.findViewById(R.id.ll_recent_colors);
        /* Populate recent colors */
        List<RecentColor> colors = colorDao.getAll();
        if (colors.isEmpty())
            recentColorsLabel.setVisibility(View.GONE);
        else
            recentColorsLabel.setVisibility(View.VISIBLE);
        recentColorsLayout.setVisibility(recentColorsLabel.getVisibility());
        recentColorsLayout.removeAllViews();
        // Picking a recent color applies it to the current target and closes the dialog. It adds
        // no recents row and leaves colorTarget set.
        for (final RecentColor color : colors) {
            View row = getActivity().getLayoutInflater().inflate(R.layout.color_button, recentColorsLayout, false);
            ImageView imageButton = row.findViewById(R.id.generic_color_button);
            imageButton.setImageDrawable(makeColorButtonDrawable(color.color));
            imageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    applyColor(colorTarget, color.color);
                    colorDialog.dismiss();
                }
            });
            recentColorsLayout.addView(imageButton);
        }
    }

    private String purchaseTempKey = "PURCHASE_TEMP";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_config_new, container, false);
        // Each view gets a new Theme with this fragment as its listener; loadPreferences fills it
        // further down.
        theme = new Theme();
        theme.setListener(this);
        // Assign the color buttons
        watchView = view.findViewById(R.id.watch_view);
        typeface = Typeface.createFromAsset(getActivity().getAssets(), "Montserrat-Regular.ttf");
        blackButton = view.findViewById(R.id.button_black);
        whiteButton = view.findViewById(R.id.button_white);
        lightGreenButton = view.findViewById(R.id.button_lightgreen);
        redButton = view.findViewById(R.id.button_red);
        blueButton = view.findViewById(R.id.button_blue);
        orangeButton = view.findViewById(R.id.button_orange);
        pinkButton = view.findViewById(R.id.button_pink);
        greenButton = view.findViewById(R.id.button_green);
        colorGroupOne = view.findViewById(R.id.group_1);
        colorGroupTwo = view.findViewById(R.id.group_2);
        controlsContainer = view.findViewById(R.id.controls_container);
        hours24Switch = view.findViewById(R.id.hours24);
        peekAmbientSwitch = view.findViewById(R.id.switchPeekCardAmbient);
        peekCardSwitch = view.findViewById(R.id.switchPeekCard);
        peekAmbientContainer = view.findViewById(R.id.switchPeekCardAmbientContainter);
        ambientColorSwitch = view.findViewById(R.id.switchAmbientColor);
        ambientColorWarningContainer = view.findViewById(R.id.ambientColorWarningContainer);
        phoneBatteryWarningText = view.findViewById(R.id.tvPhoneBatteryWarning);
        phoneBatteryWarningText.setTypeface(typeface);
        hideLauncherSwitch = view.findViewById(R.id.switchHideLauncherIcon);
        hideLauncherContainer = view.findViewById(R.id.switchHideLauncherIconContainter);
        hideLauncherNoteText = view.findViewById(R.id.HideLauncherIconNote);
        ambientColorWarningText = view.findViewById(R.id.tvAmbientColorWarning);
        batteryWatchButton = view.findViewById(R.id.battery_watch);
        batteryPhoneButton = view.findViewById(R.id.battery_phone);
        TextView batteryLevelText = view.findViewById(R.id.battery_level_tv);
        batteryLevelText.setTypeface(typeface);
        batteryWatchButton.setTypeface(typeface);
        batteryPhoneButton.setTypeface(typeface);
        TextView firstDayText = view.findViewById(R.id.first_day_tv);
        firstDayText.setTypeface(typeface);
        backgroundColorButton = view.findViewById(R.id.background_color_button);
        foregroundColorButton = view.findViewById(R.id.foreground_color_button);
        needleColorButton = view.findViewById(R.id.needle_color_button);
        backgroundColorSelector = view.findViewById(R.id.background_color_selector);
        foregroundColorSelector = view.findViewById(R.id.foreground_color_selector);
        needleColorSelector = view.findViewById(R.id.needle_color_selector);
        backgroundColorSelector.setOnClickListener(colorSelectorListener);
        foregroundColorSelector.setOnClickListener(colorSelectorListener);
        needleColorSelector.setOnClickListener(colorSelectorListener);
        marginView = view.findViewById(R.id.margin_view);
        firstDaySpinner = view.findViewById(R.id.first_day_spinner);
        dummyControlsContainer = view.findViewById(R.id.dummmy_controls_container);
        blackLockedButton = view.findViewById(R.id.button_black_locked);
        whiteLockedButton = view.findViewById(R.id.button_white_locked);
        dummyBlueButton = view.findViewById(R.id.dummy_button_blue);
        dummyOrangeButton = view.findViewById(R.id.dummy_button_orange);
        dummyLightGreenButton = view.findViewById(R.id.dummy_button_lightgreen);
        dummyGreenButton = view.findViewById(R.id.dummy_button_green);
        dummyPinkButton = view.findViewById(R.id.dummy_button_pink);
        dummyRedButton = view.findViewById(R.id.dummy_button_red);
        dummyGroup1 = view.findViewById(R.id.dummy_group_1);
        dummyGroup2 = view.findViewById(R.id.dummy_group_2);
        chooseColorText = view.findViewById(R.id.choose_color_tv);
        lockButton = view.findViewById(R.id.lock_button);
        hour24Card = view.findViewById(R.id.card_24_hour);
        peekAmbientCard = view.findViewById(R.id.card_peek_ambient);
        batteryLevelCard = view.findViewById(R.id.card_battery_level);
        firstDayCard = view.findViewById(R.id.card_first_day);
        hideLauncherCard = view.findViewById(R.id.card_hide_launcher_icon);
        ambientColorCard = view.findViewById(R.id.card_ambient_color);
        controlsCard =  view.findViewById(R.id.card_controls);
        controlsLockLayer =  view.findViewById(R.id.card_controls_lock_layer);
        hour24LockLayer =  view.findViewById(R.id.card_24hour_lock_layer);
        peekLockLayer =  view.findViewById(R.id.card_peek_lock_layer);
        batteryLockLayer =  view.findViewById(R.id.card_battery_lock_layer);
        firstDayLockLayer =  view.findViewById(R.id.card_firstday_lock_layer);
        launcherIconLockLayer =  view.findViewById(R.id.card_launcherIcon_lock_layer);
        ambientColorLockLayer =  view.findViewById(R.id.card_ambientcolor_lock_layer);
        promoButton = view.findViewById(R.id.social_promo_button);
        promoText = view.findViewById(R.id.social_promo_text);
        promoContainer = view.findViewById(R.id.social_promo_container);
        readMoreButton = view.findViewById(R.id.social_promo_readmore_button);
        readMoreButton.setOnClickListener(promoClickListener);
        promoButton.setTypeface(typeface);
        promoText.setTypeface(typeface);
        readMoreButton.setTypeface(typeface);
        promoButton.setOnClickListener(promoClickListener);
        avatarBadge = view.findViewById(R.id.social_avatar_badge);
        promoAvatarFrame = view.findViewById(R.id.social_promo_avatar);
        promoAvatar = view.findViewById(R.id.social_promo_avatar_image);
        promoCloseButton = view.findViewById(R.id.social_promo_close);
        promoAvatar.setOnClickListener(promoClickListener);
        promoCloseButton.setOnClickListener(promoClickListener);
        rateText = view.findViewById(R.id.rate_tv);
        rateText.setTypeface(typeface);
        recentColorsLabel.setTypeface(typeface);
        cancelButton.setTypeface(typeface);
        saveButton.setTypeface(typeface);
        installButton = view.findViewById(R.id.btn_install_on_watch);
        installButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                installOnWatch();
            }
        });
        // Unless already set, purchased is false until onResume reads it, so the layout may start
        // locked here; onResume reapplies the lock from the stored flag.
        setLockedLayout(!isPurchased());
        // Fills the fields that the setChecked and setSelection calls below read, so it must run
        // before them.
        loadPreferences();
        // Restores the saved position before the spinner's listener is attached further down.
        firstDaySpinner.setSelection(firstDayOfWeek);
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // The sticky broadcast gives the current battery level right away
        Intent initial = getActivity().registerReceiver(batteryReceiver, intentFilter);
        if (initial != null) {
            int level = initial.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = initial.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            float percent = level / (float) scale;
            if (watchView != null) {
                watchView.setBatteryPercent(percent);
            }
        }
        // Each switch gets its own thumb and track instances from the builders.
        hours24Switch.setThumbDrawable(makeSwitchThumb());
        hours24Switch.setTrackDrawable(makeSwitchTrack());
        ambientColorSwitch.setThumbDrawable(makeSwitchThumb());
        ambientColorSwitch.setTrackDrawable(makeSwitchTrack());
        hours24Switch.setTypeface(typeface);
        ambientColorSwitch.setTypeface(typeface);
        ambientColorWarningText.setTypeface(typeface);
        // Updates the preview, the field and HOUR_24, committed synchronously, then sends a
        // /CONFIG data item holding only HOUR_24. The log lines only report whether prefs and the
        // editor exist.
        hours24Switch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Change watch layout to 24 hr
                watchView.setIs24(isChecked);
                use24Hour = isChecked;
                if (prefs == null)
                    Log.d("Sharedpreferences", "Null");
                else
                    Log.d("Sharedpreferences", "not null");
                if (prefsEditor == null)
                    Log.d("Editor", "Null");
                else
                    Log.d("Editor", "not null");
                prefsEditor.putBoolean("HOUR_24", isChecked);
                prefsEditor.commit();
                Log.d("Saved value =", "" + prefs.getBoolean("HOUR_24", false));
                // Sync with Android Wear
                PutDataMapRequest request = PutDataMapRequest.create("/CONFIG");
                DataMap data = request.getDataMap();
                data.putBoolean("HOUR_24", isChecked);
                Wearable.getDataClient(getContext()).putDataItem(request.asPutDataRequest());
            }
        });
        // Follows the same pattern for AMBIENT_COLOR, without touching the preview.
        ambientColorSwitch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ambientColorEnabled = isChecked;
                if (prefs == null)
                    Log.d("Sharedpreferences", "Null");
                else
                    Log.d("Sharedpreferences", "not null");
                if (prefsEditor == null)
                    Log.d("Editor", "Null");
                else
                    Log.d("Editor", "not null");
                prefsEditor.putBoolean("AMBIENT_COLOR", isChecked);
                prefsEditor.commit();
                Log.d("Saved value =", "" + prefs.getBoolean("AMBIENT_COLOR", false));
                 // Sync with Android Wear
                PutDataMapRequest request = PutDataMapRequest.create("/CONFIG");
                DataMap data = request.getDataMap();
                data.putBoolean("AMBIENT_COLOR", isChecked);
                Wearable.getDataClient(getContext()).putDataItem(request.asPutDataRequest());
            }
        });
        batteryPhoneButton.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The field is set before syncConfig because syncConfig reads batteryPhone to
                // decide whether to include PHONE_BATTERY_PERCENT and start the battery service
                // and worker.
                batteryPhone = isChecked;
                syncConfig();
                prefsEditor.putBoolean("BATTERY_PHONE", isChecked);
                prefsEditor.apply();
                Context context = getActivity().getApplicationContext();
                ComponentName receiver = new ComponentName(context, BootReceiver.class);
                PackageManager pm = getActivity().getApplicationContext().getPackageManager();
                Intent batteryCheckServiceIntent = new Intent(getActivity(), SetBatteryAlarmService.class);
                // When checked, it enables BootReceiver, enqueues a 15-minute periodic
                // BatterySyncWorker (the shortest period WorkManager allows) and gives the service
                // intent the SET_ALARM action. When unchecked, it disables BootReceiver and starts
                // the service with no action. DONT_KILL_APP keeps the process running while the
                // component state changes.
                if(isChecked){
                    batteryCheckServiceIntent.setAction("in.seldevik.radii.action.SET_ALARM");
                    pm.setComponentEnabledSetting(receiver,
                            PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                            PackageManager.DONT_KILL_APP);
                    WorkRequest batterySyncRequest =
                            new PeriodicWorkRequest.Builder(BatterySyncWorker.class, 15L, TimeUnit.MINUTES)
                                    .build();
                    WorkManager.getInstance(getContext())
                            .enqueue(batterySyncRequest);
                }
                else {
                    pm.setComponentEnabledSetting(receiver,
                            PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                            PackageManager.DONT_KILL_APP);
                }
                getActivity().startService(batteryCheckServiceIntent);
            }
        });
        // If the saved value differs from the button's state, setChecked fires the listener
        // registered just above, which saves, syncs and starts the service again.
        batteryPhoneButton.setChecked(batteryPhone);
        batteryWatchButton.setChecked(!batteryPhone);
        peekAmbientSwitch.setTypeface(typeface);
        peekCardSwitch.setTypeface(typeface);
        peekAmbientSwitch.setThumbDrawable(makeSwitchThumb());
        peekAmbientSwitch.setTrackDrawable(makeSwitchTrack());
        peekCardSwitch.setThumbDrawable(makeSwitchThumb());
        peekCardSwitch.setTrackDrawable(makeSwitchTrack());
        hideLauncherSwitch.setThumbDrawable(makeSwitchThumb());
        hideLauncherSwitch.setTrackDrawable(makeSwitchTrack());
        peekCardAmbient = prefs.getBoolean("PEEK_CARD_AMBIENT", false);
        peekAmbientSwitch.setChecked(peekCardAmbient);
        scrollView = view.findViewById(R.id.scroll_view);
        app = (RadiiApplication) getActivity().getApplication();
        // Shows the ambient sub-option only while the card switch is on, and sends only PEEK_CARD.
        peekCardSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                peekCardEnabled = isChecked;
                prefsEditor.putBoolean("PEEK_CARD", isChecked);
                prefsEditor.apply();
                peekAmbientContainer.setVisibility(isChecked?View.VISIBLE:View.GONE);
                PutDataMapRequest request = PutDataMapRequest.create("/CONFIG");
                DataMap data = request.getDataMap();
                data.putBoolean("PEEK_CARD", isChecked);
                Wearable.getDataClient(getContext()).putDataItem(request.asPutDataRequest());
            }
        });
        peekAmbientSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                peekCardAmbient = isChecked;
                prefsEditor.putBoolean("PEEK_CARD_AMBIENT", isChecked);
                prefsEditor.apply();
                // Sync with Android Wear
                PutDataMapRequest request = PutDataMapRequest.create("/CONFIG");
                DataMap data = request.getDataMap();
                data.putBoolean("PEEK_CARD_AMBIENT", isChecked);
                Wearable.getDataClient(getContext()).putDataItem(request.asPutDataRequest());
            }
        });
        hideLauncherSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setLauncherIconHidden(isChecked);
                launcherIconHidden = isChecked;
                prefsEditor.putBoolean("LAUNCHER_ICON_HIDDEN", isChecked);
                prefsEditor.apply();
                // hideLauncherContainer is visible only while the switch is on.
                hideLauncherContainer.setVisibility(isChecked?View.VISIBLE:View.GONE);
            }
        });
        hideLauncherSwitch.setTypeface(typeface);
        hideLauncherNoteText.setTypeface(typeface);
        // Opening this screen with the icon saved as hidden turns LaunchActivity back on and
        // stores the flag as false. The field follows, after the call, as setLauncherIconHidden asks.
        if (launcherIconHidden) {
            setLauncherIconHidden(false);
            launcherIconHidden = false;
            prefsEditor.putBoolean("LAUNCHER_ICON_HIDDEN", false);
            prefsEditor.apply();
        }
        // The listeners are attached before the preset restore below, so checking the saved swatch
        // runs onCheckedChanged.
        blackButton.setOnCheckedChangeListener(this);
        whiteButton.setOnCheckedChangeListener(this);
        orangeButton.setOnCheckedChangeListener(this);
        redButton.setOnCheckedChangeListener(this);
        blueButton.setOnCheckedChangeListener(this);
        lightGreenButton.setOnCheckedChangeListener(this);
        pinkButton.setOnCheckedChangeListener(this);
        greenButton.setOnCheckedChangeListener(this);
        blackLockedButton.setOnCheckedChangeListener(this);
        whiteLockedButton.setOnCheckedChangeListener(this);
        // Set theme palette as background of RadioButtons
        redButton.setBackground(makeColorButtonDrawable(redColor));
        blueButton.setBackground(makeColorButtonDrawable(blueColor));
        blackButton.setBackground(makeColorButtonDrawable(Color.BLACK));
        whiteButton.setBackground(makeColorButtonDrawable(Color.WHITE));
        pinkButton.setBackground(makeColorButtonDrawable(pinkColor));
        orangeButton.setBackground(makeColorButtonDrawable(orangeColor));
        greenButton.setBackground(makeColorButtonDrawable(tealColor));
        lightGreenButton.setBackground(makeColorButtonDrawable(greenColor));
        blackLockedButton.setBackground(makeColorButtonDrawable(Color.BLACK));
        whiteLockedButton.setBackground(makeColorButtonDrawable(Color.WHITE));
        dummyRedButton.setBackground(makeColorButtonDrawable(redColor));
        dummyBlueButton.setBackground(makeColorButtonDrawable(blueColor));
        dummyPinkButton.setBackground(makeColorButtonDrawable(pinkColor));
        dummyOrangeButton.setBackground(makeColorButtonDrawable(orangeColor));
        dummyGreenButton.setBackground(makeColorButtonDrawable(tealColor));
        dummyLightGreenButton.setBackground(makeColorButtonDrawable(greenColor));
        // Restores the saved preset. Black and white use the locked buttons when not purchased,
        // presets 2 to 7 always check the regular button, and -1, a custom theme, checks nothing.
        switch (theme.getPreset()) {
            case 0:
                RadioButton blackObject = isPurchased() ? blackButton : blackLockedButton;
                blackObject.setChecked(true);
                break;
            case 1:
                RadioButton whiteObject = isPurchased() ? whiteButton : whiteLockedButton;
                whiteObject.setChecked(true);
                break;
            case 2:
                orangeButton.setChecked(true);
                break;
            case 3:
                blueButton.setChecked(true);
                break;
            case 4:
                lightGreenButton.setChecked(true);
                break;
            case 5:
                greenButton.setChecked(true);
                break;
            case 6:
                pinkButton.setChecked(true);
                break;
            case 7:
                redButton.setChecked(true);
                break;
        }
        // The previews show the three colors that the custom dialog edits.
        backgroundColorButton.setImageDrawable(makeColorButtonDrawable(theme.getFaceColor()));
        foregroundColorButton.setImageDrawable(makeColorButtonDrawable(theme.getHourHandColor()));
        needleColorButton.setImageDrawable(makeColorButtonDrawable(theme.getSecondHandColor()));
        // These listeners are already attached, so a saved value that differs from the switch's
        // state fires the listener and sends that value to the watch again.
        hours24Switch.setChecked(use24Hour);
        ambientColorSwitch.setChecked(ambientColorEnabled);
        peekAmbientSwitch.setChecked(peekCardAmbient);
        peekCardSwitch.setChecked(peekCardEnabled);
        roundFrame = view.findViewById(R.id.frame_round);
        squareFrame = view.findViewById(R.id.frame_square);
        // Tapping the preview toggles its shape through shapeToggleListener.
        watchView.setOnClickListener(shapeToggleListener);
        shadowView = view.findViewById(R.id.watch_shadow);
        chooseColorText.setTypeface(typeface);
        TextView tvChooseColor = view.findViewById(R.id.choose_color_tv_2);
        tvChooseColor.setTypeface(typeface);
        TextView customColorLabel = view.findViewById(R.id.custom_color_tv);
        customColorLabel.setTypeface(typeface);
        TextView customBgLabel = view.findViewById(R.id.custom_background_color_label);
        customBgLabel.setTypeface(typeface);
        TextView customFgLabel = view.findViewById(R.id.custom_foreground_color_label);
        customFgLabel.setTypeface(typeface);
        TextView customNeedleLabel = view.findViewById(R.id.custom_needle_color_label);
        customNeedleLabel.setTypeface(typeface);
        firstDaySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position is stored as-is in FIRST_DAY_OF_WEEK and read back by setSelection
                // in onCreateView. Spinner reports its first selection at layout time, so this
                // also runs once when the screen opens.
                firstDayOfWeek = position;
                watchView.setFirstDayOfWeek(position);
                prefsEditor.putInt("FIRST_DAY_OF_WEEK", position);
                prefsEditor.apply();
                // Sends the new first day to the watch along with the full theme.
                syncConfig();
                spinnerInitialized = true;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        LinearLayout cardsContainer = view.findViewById(R.id.cards_container);
        // getLayoutTransition returns null unless cards_container declares layout animations, so
        // the layout must enable them. CHANGING also animates siblings that move when a card
        // changes size.
        cardsContainer.getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);
        // Sets the starting shape on the preview, the frames and the shadow together, in the same
        // way as shapeToggleListener.
        if (roundWatch) {
            roundFrame.setVisibility(View.VISIBLE);
            squareFrame.setVisibility(View.INVISIBLE);
            watchView.setShape(0);
            shadowView.setShape(0);
        } else {
            roundFrame.setVisibility(View.INVISIBLE);
            squareFrame.setVisibility(View.VISIBLE);
            watchView.setShape(1);
            shadowView.setShape(1);
        }
        // Set last, so onCheckedChanged leaves themeKey null during the restore above and fills it
        // in afterwards.
        themeReady = true;
        // The promo, capability and node lookups are asynchronous; their results arrive through
        // promoListener, verifyRemoteApp and setNodes.
        subscribePromo();
        verifyRemoteApp();
        loadNodes();
        return view;
    }

    CompoundButton.OnCheckedChangeListener noopCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        }
    };
    ScrollView scrollView;

    @Override
    public void onResume() {
        super.onResume();
        // Added here and removed in onPause, so capability changes are handled only while the
        // screen is resumed.
        capabilityClient.addListener(this, verifyKey);
        // The purchase flag is reread on every resume, so a purchase recorded elsewhere unlocks
        // the controls when the user returns.
        this.purchased = prefs.getBoolean("radii_pro", false);
        /* Lock controls if this version doesn't own Radii Pro */
        setLockedLayout(!this.purchased);
    }

    @Override
    public void onPause() {
        super.onPause();
        capabilityClient.removeListener(this, verifyKey);
    }

    /**
     * Set the locked layout
     * @param locked whether the pro controls are locked
     */
    public void setLockedLayout(boolean locked) {
        // Locked shows the dummy swatch groups, the lock button and each card's lock layer; it
        // hides the real swatch groups and the chooser text, dims the cards to 60 percent alpha
        // and uses the larger locked top margin. Unlocked reverses each of these.
        Log.d("LOCKED_LAYOUT", ""+locked);
        int visibility = locked?View.VISIBLE:View.GONE;
        int reverseVisibility = locked?View.GONE:View.VISIBLE;
        dummyControlsContainer.setVisibility(visibility);
        dummyGroup1.setVisibility(visibility);
        dummyGroup2.setVisibility(visibility);
        chooseColorText.setVisibility(reverseVisibility);
        colorGroupOne.setVisibility(reverseVisibility);
        colorGroupTwo.setVisibility(reverseVisibility);
        lockButton.setVisibility(visibility);
        int marginTop = (int)getResources().getDimension(locked ? R.dimen.card_margin_top_locked
                : R.dimen.card_margin_top);
        // One LayoutParams object, copied from the 24-hour card's current params with only the top
        // margin changed, is shared by six cards. controlsCard keeps its own margin and only gets
        // the alpha.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(hour24Card.getLayoutParams());
        params.setMargins(0, marginTop, 0, 0);
        hour24Card.setLayoutParams(params);
        peekAmbientCard.setLayoutParams(params);
        batteryLevelCard.setLayoutParams(params);
        firstDayCard.setLayoutParams(params);
        hideLauncherCard.setLayoutParams(params);
        ambientColorCard.setLayoutParams(params);
        float factor = locked ? 0.6f : 1f;
        hour24Card.setAlpha(factor);
        peekAmbientCard.setAlpha(factor);
        batteryLevelCard.setAlpha(factor);
        firstDayCard.setAlpha(factor);
        hideLauncherCard.setAlpha(factor);
        ambientColorCard.setAlpha(factor);
        controlsCard.setAlpha(factor);
        hour24LockLayer.setVisibility(visibility);
        peekLockLayer.setVisibility(visibility);
        batteryLockLayer.setVisibility(visibility);
        firstDayLockLayer.setVisibility(visibility);
        launcherIconLockLayer.setVisibility(visibility);
        ambientColorLockLayer.setVisibility(visibility);
        controlsLockLayer.setVisibility(visibility);
    }

    boolean isPurchased() {
        return purchased;
    }

    private void loadPreferences() {
        // A THEME of -1, or no stored value, means custom colors: each color is read with its
        // default and notifyChanged is called on the theme. Any other value is taken as a preset
        // number.
        int presetTheme = prefs.getInt("THEME", -1);
        Log.d("THEME_LOADED", ""+presetTheme);
        if (presetTheme == -1)
            theme.setFaceColor(prefs.getInt("BACKGROUND_COLOR", Color.BLACK)).setDayCircleColor(prefs.getInt("DAY_CIRCLE_COLOR", Color.WHITE)).
                    setWeekdayTextColor(prefs.getInt("DAY_TEXT_COLOR", Color.BLACK)).setDateNumberColor(prefs.getInt("DATE_COLOR", Color.WHITE)).
                    setHourHandColor(prefs.getInt("BUBBLE_COLOR", Color.WHITE)).setMinuteTextColor(prefs.getInt("MINUTE_COLOR", Color.BLACK)).
                    setSecondHandColor(prefs.getInt("DOT_COLOR", Color.parseColor("#FF1D25"))).
                    setTickColor(prefs.getInt("TICK_COLOR", Color.WHITE)).setHourTextColor(prefs.getInt("HOUR_COLOR", Color.WHITE)).
                    setHandColor(prefs.getInt("BOLT_COLOR", Color.WHITE)).setWeekHandColor(prefs.getInt("BATTERY_GUTTER_COLOR", Color.WHITE)).
                    setArcColor(prefs.getInt("BATTERY_FILL_COLOR", Color.parseColor("#FF1D25"))).notifyChanged();
        else
            theme.setPreset(presetTheme);
        // Defaults are 24-hour off, first day at position 0, peek card on with its ambient mode
        // off, watch battery, round shape, launcher icon shown and ambient color off.
        use24Hour = prefs.getBoolean("HOUR_24", false);
        firstDayOfWeek = prefs.getInt("FIRST_DAY_OF_WEEK", 0);
        peekCardAmbient = prefs.getBoolean("PEEK_CARD_AMBIENT", false);
        peekCardEnabled = prefs.getBoolean("PEEK_CARD", true);
        batteryPhone = prefs.getBoolean("BATTERY_PHONE", false);
        roundWatch = prefs.getBoolean("WATCH_SHAPE_CIRCLE", true);
        launcherIconHidden = prefs.getBoolean("LAUNCHER_ICON_HIDDEN", false);
        ambientColorEnabled = prefs.getBoolean("AMBIENT_COLOR", false);
    }

    private void verifyRemoteApp() {
        // FILTER_ALL also returns nodes that have the capability but are not reachable right now.
        // The result fills connectedNodes and refreshes the install button.
        capabilityClient.getCapability(verifyKey, CapabilityClient.FILTER_ALL)
                .addOnSuccessListener(new OnSuccessListener<CapabilityInfo>() {
                    @Override
                    public void onSuccess(CapabilityInfo capabilityInfo) {
                        connectedNodes = capabilityInfo.getNodes();
                        updateInstallButton();
                    }
                });
    }

    private void loadNodes() {
        // getConnectedNodes returns a task and only success is handled, so after a failure nodes
        // stays as it was.
        try {
            nodeClient.getConnectedNodes()
                    .addOnSuccessListener(new OnSuccessListener<List<Node>>() {
                        @Override
                        public void onSuccess(List<Node> nds) {
                            setNodes(nds);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setNodes(List<Node> nds) {
        Log.d("RADII", "Nodes = " + nds.size());
        nodes = nds;
        updateInstallButton();
    }

    private void updateInstallButton() {
        // Waits for both lookups. With at least one connected node, the button shows when fewer
        // nodes have the app than are connected: 2 connected with 1 having the app shows it, 2 and
        // 2 hides it. With no connected node it is hidden.
        if (connectedNodes == null || nodes == null)
            return;
        if (!nodes.isEmpty()) {
            if (connectedNodes.isEmpty() || connectedNodes.size() < nodes.size())
                installButton.setVisibility(View.VISIBLE);
            else
                installButton.setVisibility(View.GONE);
        } else
            installButton.setVisibility(View.GONE);
    }

    /**
     * Hide or show the launcher icon; nothing happens if the flag matches the saved state.
     *
     * @param hidden Whether to hide the launcher icon
     */
    private void setLauncherIconHidden(boolean hidden) {
        // The request is compared with the launcherIconHidden field, so callers must call this
        // before updating the field. The hideLauncherSwitch listener does that. If the order is
        // reversed, the component would never change.
        if (hidden == launcherIconHidden)
            return;
        // Disabling LaunchActivity removes its launcher entry, and enabling it brings the entry
        // back; DONT_KILL_APP keeps the running app from being stopped.
        PackageManager pm = getActivity().getPackageManager();
        pm.setComponentEnabledSetting(new ComponentName(getActivity(), LaunchActivity.class),
                hidden ? PackageManager.COMPONENT_ENABLED_STATE_DISABLED : PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }

    private void syncConfig() {
        // Puts the full color set, first day, 24-hour flag and battery source into one /CONFIG
        // data item, using the same keys as saveTheme. The ambient color and peek card settings
        // are sent only by their own switch listeners.
        PutDataMapRequest request = PutDataMapRequest.create("/CONFIG");
        DataMap data = request.getDataMap(); // Add parameters to the request
        data.putInt("BACKGROUND_COLOR", theme.getFaceColor());
        data.putInt("DAY_CIRCLE_COLOR", theme.getDayCircleColor());
        data.putInt("DAY_TEXT_COLOR", theme.getWeekdayTextColor());
        data.putInt("DATE_COLOR", theme.getDateNumberColor());
        data.putInt("BUBBLE_COLOR", theme.getHourHandColor());
        data.putInt("MINUTE_COLOR", theme.getMinuteTextColor());
        data.putInt("DOT_COLOR", theme.getSecondHandColor());
        data.putInt("TICK_COLOR", theme.getTickColor());
        data.putInt("HOUR_COLOR", theme.getHourTextColor());
        data.putInt("BOLT_COLOR", theme.getHandColor());
        data.putInt("BATTERY_GUTTER_COLOR", theme.getWeekHandColor());
        data.putInt("BATTERY_FILL_COLOR", theme.getArcColor());
        data.putInt("FIRST_DAY_OF_WEEK", firstDayOfWeek);
        data.putBoolean("HOUR_24", use24Hour);
        data.putBoolean("BATTERY_PHONE", batteryPhone);
        // With phone battery on, the stored fraction is included, BatteryLevelService is started
        // with BATTERY_INFO_RUN, and another periodic BatterySyncWorker is enqueued on each call.
        if (batteryPhone) {
            data.putFloat("PHONE_BATTERY_PERCENT", batteryPercent);
            Intent batteryServiceIntent = new Intent(getActivity(), BatteryLevelService.class);
            batteryServiceIntent.putExtra("BATTERY_INFO_RUN", true);
            getActivity().startService(batteryServiceIntent);
            WorkRequest batterySyncRequest =
                    new PeriodicWorkRequest.Builder(BatterySyncWorker.class, 15L, TimeUnit.MINUTES)
                            .build();
            WorkManager.getInstance(getContext())
                    .enqueue(batterySyncRequest);
        }
        // The data item is always written. The messages below go only to nodes known to have the
        // app, and they are skipped until verifyRemoteApp or onCapabilityChanged has filled
        // connectedNodes.
        Wearable.getDataClient(getContext()).putDataItem(request.asPutDataRequest());
        /**
         * Send theme to all nodes
         */
        Log.d("Sending", "To wearable");
        if (connectedNodes == null)
            return;
        MessageClient messageClient = Wearable.getMessageClient(getContext());
        for (Node node : connectedNodes) {
            // Each message carries the same DataMap, serialized with toByteArray, on the path
            // /CONFIG.
            messageClient.sendMessage(node.getId(), "/CONFIG", data.toByteArray());
        }
    }
}
