/*
 * Builds a screen that edits the audio effects held by the shared AppState player: one slider per
 * equalizer band, a preset picker, and bass boost and virtualizer strength sliders with on/off
 * toggles. onCreate binds the layout, overlay, toolbar and tint first, then builds the three
 * effect sections. Each section gets its effect through an init method that prefers the player's
 * instance and otherwise builds a disabled one. Every user change goes to three places: the
 * effect, the matching AppState field, and the default SharedPreferences. Band levels are kept as
 * offsets above the effect's lowest level, so slider progress and stored values share one scale.
 * The menu switch turns the equalizer on or off and shows or hides the overlay that blocks the
 * controls while it is off.
 */
package com.evrorex.vibeplayerfree.a;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.media.audiofx.Virtualizer;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.google.android.material.snackbar.Snackbar;
import com.evrorex.vibeplayerfree.R;

import java.util.ArrayList;

import unnamed.AppState;
import unnamed.EqualizerBandSeekBar;
import unnamed.ThemeSettings;

public class EqualizerActivity extends androidx.appcompat.app.AppCompatActivity {

    /**
     * Default preferences; every listener writes its change here at once with apply(). It is set
     * to null in releaseEffects.
     */
    private SharedPreferences prefs;
    /**
     * Both are read from the equalizer in setupEqualizerBands. presetCount sizes the preset
     * dialog's list and bandCount bounds its slider update loop; if that setup fails first, both
     * stay 0.
     */
    private int presetCount, bandCount;
    /**
     * Effect references that the init methods refresh before most uses, so they follow whichever
     * instance the player holds at that moment.
     */
    private android.media.audiofx.Equalizer equalizer;
    private android.media.audiofx.BassBoost bassBoost;
    private android.media.audiofx.Virtualizer virtualizer;
    private Toolbar toolbar;
    /**
     * Covers the controls while AppState.equalizerEnabled is false, so taps reach it instead of
     * the sliders.
     */
    private View overlayView;

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar's up arrow only closes this screen; returning true marks the navigation as
        // handled.
        finish();
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialize the shared player state, if it has not been created yet
        if (AppState.playerService == null) {
            // This has to run before any effect setup, because initEqualizer, initBassBoost and
            // initVirtualizer all call methods on AppState.player.
            AppState.restartApp(this);
        }

        setContentView(R.layout.activity_equalizer);

        // Get shared preferences
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // Bound before setupOverlay reads it. setEqualizerEnabled also updates it later.
        overlayView = findViewById(R.id.view_equalizer_overlay);

        setupOverlay();

        // The toolbar must be bound before tintIcons runs, because tintIcons passes the toolbar
        // field to ThemeSettings.applyTheme; in the other order that argument would be null.
        setupToolbar();

        // Dynamic icon tinting that does depend from the current set theme
        tintIcons();

        // If one section throws, for example when an effect cannot be created, the sections after
        // it in this block are skipped instead of the screen crashing.
        try {
            setupEqualizerBands();
            setupBassBoost();
            setupVirtualizerControls();
        } catch (Exception ignored) { }
    }

    /**
     * Initializes the equalizer bands for the given values by the user
     */
    private void setupEqualizerBands() {
        // Everything up to the preset card listener is guarded. If the effect cannot be obtained,
        // no band sliders appear, but the card still becomes clickable.
        try {
            // Get equalizer effect
            initEqualizer();

            // Get common equalizer values like amount of presets, band range e.t.c.
            presetCount = equalizer.getNumberOfPresets();
            bandCount = equalizer.getNumberOfBands();
            // Levels are in millibels. The pair gives the lowest and highest level that can be
            // set, for example -1500 and 1500.
            short lowBandRange = equalizer.getBandLevelRange()[0];
            short highBandRange = equalizer.getBandLevelRange()[1];

            // Setup preset selector section
            final TextView presetSelector = findViewById(R.id.textview_preset_select);
            // Shows the last chosen preset from AppState.presetIndex, even when the bands were
            // moved by hand after choosing it.
            presetSelector.setText(equalizer.getPresetName((short) AppState.presetIndex));
            presetSelector.setTextColor(ContextCompat.getColor(this, R.color.colorEqualizerPresetViews));
            // Passing null keeps the current typeface family and only applies bold.
            presetSelector.setTypeface(null, Typeface.BOLD);

            // Check if the first stored band level is -1 (means the equalizer dials
            // haven't been adjusted yet by a preset / by the user)
            applyPresetLevels(AppState.presetIndex, bandCount, lowBandRange);

            // Iterate through each band of the device's equalizer
            for (short equalizerBandIndex = 0; equalizerBandIndex < bandCount; equalizerBandIndex++) {
                // Auxiliary value for the listener
                final short bandIndex = equalizerBandIndex;

                // Sliders are appended to the container and never replaced, so each run of this
                // loop adds one full row of bands.
                EqualizerBandSeekBar equalizerBandSeekBar = new EqualizerBandSeekBar(this);

                // Use the band index as view id and set the range of the SeekBar
                equalizerBandSeekBar.setId(equalizerBandIndex);
                // Progress runs from 0 to highest minus lowest level. With a range of -1500..1500
                // the max is 3000, and progress 1500 means level 0.
                equalizerBandSeekBar.setMax(highBandRange - lowBandRange);

                // If there are stored values for the equalizer dials, use them
                int currentProgress = AppState.bandLevels.get(equalizerBandIndex);

                // Apply this level to the equalizer
                equalizer.setBandLevel(equalizerBandIndex, (short) (currentProgress + lowBandRange));
                // The stored level is pushed into the effect first, so the sound matches the dial.
                // The listener is attached only after this setProgress, so building the slider
                // writes no preferences.
                equalizerBandSeekBar.setProgress(currentProgress);

                // Custom listener that handles user progress changes on the SeekBar
                equalizerBandSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    // Retrieves SeekBar progress at run time
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                        // The effect is fetched again on every change so the level reaches the
                        // player's current instance. If this fails, AppState and the preference
                        // below are still updated.
                        try {
                            // Change the currently played media equalizer according to the value given by the user
                            initEqualizer();
                            // Turns progress back into a level: progress 1800 with a lowest level
                            // of -1500 sets 300.
                            equalizer.setBandLevel(bandIndex, (short) (lowBandRange + progress));
                        } catch (Exception ignored) { }

                        // Apply the values to the global band levels
                        AppState.bandLevels.set(bandIndex, progress);

                        // Store equalizer progress values in user defaults
                        prefs.edit().putInt("pref_equalizer_preset_current_band_" + bandIndex, progress).apply();
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) { }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) { }
                });

                // Display bands with a numerical description under each band
                addBandSlider(equalizerBandSeekBar, equalizerBandIndex);
            }
        } catch (Exception ignored) { }

        // The whole card surrounding the preset names is clickable
        findViewById(R.id.layout_preset_select).setOnClickListener(new View.OnClickListener() {
            /**
             * Shows the preset dialog, which offers an action sheet with all presets as its content
             *
             * @param view current Android view
             */
            @Override
            public void onClick(View view) {
                showPresetDialog();
            }
        });
    }

    /**
     * Seeds AppState.bandLevels from a preset only when band 0 holds -1, meaning no levels are
     * stored yet; otherwise stored levels are left alone. Each preset level is stored minus
     * minimumLevel, so a level of -300 with a minimum of -1500 stores 1200. Values are written
     * with set rather than add, so an entry must already exist for each band.
     */
    private void applyPresetLevels(int selectedIndex, int bandCount, int minimumLevel) {
        if (AppState.bandLevels.get(0) == -1) {
            // The preset is applied to the effect itself, so the levels read back below are the
            // preset's levels.
            equalizer.usePreset((short) selectedIndex);

            // Band levels are stored relative to the lowest band level of the effect
            for (short equalizerBandIndex = 0; equalizerBandIndex < bandCount; equalizerBandIndex++) {
                int currentProgress = equalizer.getBandLevel(equalizerBandIndex) - minimumLevel;
                AppState.bandLevels.set(equalizerBandIndex, currentProgress);

                // Save these values
                prefs.edit().putInt("pref_equalizer_preset_current_band_" + equalizerBandIndex
                        , currentProgress).apply();
            }
        }
    }

    private void setupOverlay() {
        // The overlay is visible exactly when the equalizer is off, so it covers the controls only
        // in that state.
        overlayView.setVisibility(AppState.equalizerEnabled ? View.GONE : View.VISIBLE);
        overlayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ThemeSettings.makeSnackbar(findViewById(R.id.layout_equalizer), R.string.equalizer_disabled_message, Snackbar.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Sets up and shows the preset dialog for music preset selection
     */
    private void showPresetDialog() {
        // Preset names are collected fresh each time. If the effect cannot be fetched, or
        // presetCount is still 0, the list is empty and the dialog shows only the cancel button.
        ArrayList<String> presets = new ArrayList<>();
        try {
            initEqualizer();
            // Retrieve all presets from the currently active equalizer and add them to the list
            for (short presetIndex = 0; presetIndex < presetCount; presetIndex++) {
                presets.add(equalizer.getPresetName(presetIndex));
            }

        }
        catch (Exception ignored) { }

        // Converts given presets in an array format
        final CharSequence[] presetsArray = presets.toArray(new String[0]);

        // Uses the dialog theme from ThemeSettings so the sheet matches the current app theme.
        androidx.appcompat.app.AlertDialog.Builder presetBuilder = new androidx.appcompat.app.AlertDialog.Builder(EqualizerActivity.this, ThemeSettings.dialogThemeId);
        // Names were added in order from preset 0, so the clicked row index is also the preset
        // index.
        presetBuilder.setItems(presetsArray, new DialogInterface.OnClickListener() {
            /**
             * Handles the preset selection from the list / action sheet and sets the selected
             * equalizer settings on the effect
             *
             * @param dialog current dialog
             * @param which selection index of the preset in the list
             */
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Uses the equalizer as last fetched, without calling initEqualizer. Any exception
                // here ends the selection with nothing more changed.
                try {
                    // Apply the selected preset / equalizer band level to the currently active effect
                    equalizer.usePreset((short) which);

                    // Band levels are stored relative to the lowest band level of the effect
                    short lowBandRange = equalizer.getBandLevelRange()[0];

                    // Update each band with the level of the selected preset
                    for (short equalizerBandIndex = 0; equalizerBandIndex < bandCount; equalizerBandIndex++) {
                        // Finds each slider by the band index that setupEqualizerBands gave it as
                        // its id. The setProgress below also fires that slider's listener, which
                        // writes the same level and preference a second time.
                        SeekBar bandSeekBar = findViewById(equalizerBandIndex);
                        int currentProgress = equalizer.getBandLevel(equalizerBandIndex) - lowBandRange;
                        // Save the preset value as new progress value in the ArrayList
                        AppState.bandLevels.set(equalizerBandIndex, currentProgress);

                        // Save these values
                        prefs.edit().putInt("pref_equalizer_preset_current_band_" + equalizerBandIndex, currentProgress).apply();

                        // Change the SeekBar progress value accordingly
                        bandSeekBar.setProgress(currentProgress);
                    }

                    // Update the label to reflect the selected preset
                    ((TextView) findViewById(R.id.textview_preset_select)).setText(equalizer.getPresetName((short) which));

                    // Set preset values to user preferences
                    AppState.presetIndex = which;
                    // The index and preference are written last. An exception in the band loop
                    // leaves the old label, index and preference in place.
                    prefs.edit().putInt("pref_equalizer_preset_selected_index", which).apply();
                }
                catch (Exception ignored) { }
            }
        });

        // Add a cancel button and show the preset dialog
        presetBuilder.setNegativeButton(R.string.dialogue_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Cancel only closes the dialog; no preset or band value changes.
                dialog.cancel();
            }
        });

        presetBuilder.show();
    }

    /**
     * Adds a band slider to the layout
     *
     * @param bandSlider  SeekBar that simulates the dial
     * @param bandDisplay index of the band whose center frequency is displayed below the dial
     */
    private void addBandSlider(SeekBar bandSlider, short bandDisplay) {
        // Get progress bar ready
        tintSeekBar(bandSlider, ThemeSettings.equalizerPresetSeekbarsColor);

        // Get the container for the band sliders
        LinearLayout sliderContainer = findViewById(R.id.layout_equalizer_seekbars);

        // Create the outer linear layout for a pair of progress bar and level textview
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.CENTER);

        // Calculate a nice frequency label for display and create / set the label
        String levelName;
        // Center frequencies are in milliHertz, so dividing by 1000 gives Hertz. Above 1000 Hz the
        // label uses whole kilohertz: 14000000 becomes 14000 Hz and shows "14K", while 60000 shows
        // "60". Division truncates, so 3600 Hz shows "3K", and exactly 1000 Hz shows "1000"
        // because the test is strictly greater.
        int frequencyDivided = equalizer.getCenterFreq(bandDisplay) / 1000;
        if (frequencyDivided > 1000) {
            levelName = "" + frequencyDivided / 1000 + "K";
        } else {
            levelName = "" + frequencyDivided;
        }

        // Create the label and set the label text
        TextView bandLevelLabel = new TextView(this);
        // -2 is WRAP_CONTENT in both directions, so the label takes only the space its text needs.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(-2, -2);
        bandLevelLabel.setLayoutParams(params);
        bandLevelLabel.setText(levelName);
        bandLevelLabel.setTextColor(ThemeSettings.equalizerPresetSeekbarsColor);
        bandLevelLabel.setTypeface(null, Typeface.BOLD);

        // Applies the right layout and parameters to the Seekbars
        LinearLayout.LayoutParams seekBarLayout = new LinearLayout.LayoutParams(-61, 120);
        // Weight 1 lets the slider take the leftover height of the vertical column, while the
        // label keeps its wrapped size.
        seekBarLayout.weight = 1f;
        bandSlider.setLayoutParams(seekBarLayout);
        // -1 is MATCH_PARENT. Weight 1 on every column gives each band an equal share of the
        // container, and the 5-pixel side margins keep neighbouring dials apart.
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(-1, -1);
        linearParams.weight = 1.0f;
        linearParams.setMargins(5, 0, 5, 0);
        linearLayout.setLayoutParams(linearParams);
        // The slider is added before the label, so the frequency text sits under its dial.
        linearLayout.addView(bandSlider);
        linearLayout.addView(bandLevelLabel);

        // Add the progress bar including the label to the layout
        sliderContainer.addView(linearLayout);
    }

    /**
     * Sets up and applies bass boost support, if available on the device
     */
    private void setupBassBoost() {
        // Setup bass boost availability on the device by getting the static bass boost effect
        initBassBoost();

        // Devices might support bass boost theoretically but we do need to check, if the strength might get currently effectively applied
        if (bassBoost != null && bassBoost.getStrengthSupported()) {
            // Getting the seek bar for changing the bass boost strength and the toggle button available for activating bass boost
            final SeekBar bassSeekBar = findViewById(R.id.seekbar_bass_boost);
            // Both views are only looked up and wired when strength is supported; in the other
            // case their section is hidden.
            final ToggleButton bassBoostToggle = findViewById(R.id.togglebutton_bass_boost);

            // Tint the bass boost slider
            tintSeekBar(bassSeekBar, ThemeSettings.equalizerEffectsSeekbarsColor);

            // Apply the stored bass boost strength
            bassBoost.setStrength((short) AppState.bassBoostStrength);

            // Initialize the slider with the stored strength
            bassSeekBar.setMax(1000);
            // The 0..1000 scale matches the BassBoost strength range, so progress is used as
            // strength with no offset. The listener is attached afterwards, so this initial
            // setProgress writes nothing.
            bassSeekBar.setProgress(AppState.bassBoostStrength);

            //Attach listener to listen for seek bar value changes
            bassSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Be sure that the bass boost effect is initialized, so that no NILs are used, when executed
                    try {
                        // Fetching again lets an effect the player created after this screen
                        // opened receive the strength. If that fails, the value is still saved
                        // below.
                        initBassBoost();
                        // Change the strength of the bass on the media bass boost effect
                        bassBoost.setStrength((short) progress);
                    }
                    catch (Exception ignored) { }
                    // Transfer the selected strength into the globally static bass boost strength variable
                    AppState.bassBoostStrength = progress;

                    // Persistent preferences means that we have to grab the global shared preferences from the current context to change the user defaults file
                    SharedPreferences.Editor preferenceEditor = prefs.edit();

                    // Set bass boost strength to preferences
                    preferenceEditor.putInt("pref_equalizer_bass_boost_strength", progress);

                    // Publish the change
                    preferenceEditor.apply();
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) { }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) { }
            });

            // Activate or deactivate the bass boost effect as toggled by the user
            bassBoostToggle.setChecked(AppState.bassBoostEnabled);
            // Add a listener to the UI bass boost action for toggling effect switching on and off
            bassBoostToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                /**
                 * Handles the user action to activate or deactivate the bass boost
                 *
                 * @param buttonView current button view
                 * @param isChecked  current checked state
                 */
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Be sure that the bass boost effect is initialized, so that no NILs are used, when executed
                    try {
                        initBassBoost();
                        // When enabling while the player is active, reapply the stored strength
                        if (isChecked && AppState.playerService.isPlaying()) {
                            // Strength is reapplied only while the player is active. Otherwise
                            // only the enabled flag changes, and the stored strength waits in
                            // AppState.
                            bassBoost.setStrength((short) AppState.bassBoostStrength);
                        }

                        // This listener also runs when setEqualizerEnabled(false) unchecks the
                        // toggle, so switching the equalizer off disables bass boost and saves
                        // false for it.
                        bassBoost.setEnabled(isChecked);
                    }
                    catch (Exception ignored) { }

                    // Transfer the toggle state into the globally static bass boost state variable
                    AppState.bassBoostEnabled = isChecked;

                    // Set bass boost state to preferences
                    prefs.edit().putBoolean("pref_equalizer_bass_boost_enabled", isChecked).apply();
                }
            });

            // Bass boost strength is not supported, so the section is hidden
        } else {
            // With no effect, or no strength support, the section is hidden and no listeners are
            // attached. A later setChecked on its toggle then changes only the hidden button.
            findViewById(R.id.layout_equalizer_bass_boost).setVisibility(View.GONE);
        }
    }

    /**
     * Sets up and applies virtualizer support, if available on the device
     */
    private void setupVirtualizerControls() {
        // Same flow as setupBassBoost, using the virtualizer's 0..1000 strength scale and its own
        // preference keys.
        initVirtualizer();
        if (virtualizer != null && virtualizer.getStrengthSupported()) {
            final SeekBar virtualizerSeekBar = findViewById(R.id.seekbar_virtualizer);
            final ToggleButton virtualizerToggle = findViewById(R.id.togglebutton_virtualizer);

            tintSeekBar(virtualizerSeekBar, ThemeSettings.equalizerEffectsSeekbarsColor);

            // Apply the stored virtualizer strength
            virtualizer.setStrength((short) AppState.virtualizerStrength);

            // Initialize the slider with the stored strength
            virtualizerSeekBar.setMax(1000);
            // Set before the listener is attached, so showing the stored strength triggers no
            // effect call or preference write.
            virtualizerSeekBar.setProgress(AppState.virtualizerStrength);

            //Attach listener to listen for seek bar value changes
            virtualizerSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Be sure that the virtualizer is initialized, so that no NILs are used, when executed
                    try {
                        // Fetching again keeps the strength aimed at the player's current
                        // virtualizer. If this fails, the value is still saved below.
                        initVirtualizer();
                        // Change the strength of the virtualizer effect
                        virtualizer.setStrength((short) progress);
                    }
                    catch (Exception ignored) { }

                    // Transfer the selected strength into the globally static var
                    AppState.virtualizerStrength = progress;

                    // Persistent preferences means that we have to grab the global shared preferences from the current context to change the user defaults file
                    SharedPreferences.Editor preferenceEditor = prefs.edit();
                    // Set virtualizer strength to preferences
                    preferenceEditor.putInt("pref_equalizer_virtualizer_strength", progress);
                    // Publish the change
                    preferenceEditor.apply();
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });

            // Activate or deactivate the virtualizer effect as toggled by the user
            virtualizerToggle.setChecked(AppState.virtualizerEnabled);
            // Add a listener to the UI virtualizer action for toggling effect switching on and off
            virtualizerToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                /**
                 * Handles the user action to activate or deactivate the virtualizer
                 *
                 * @param buttonView current button view
                 * @param isChecked  current checked state
                 */
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Be sure that the virtualizer is initialized, so that no NILs are used, when executed
                    try {
                        initVirtualizer();
                        // When enabling while the player is active, reapply the stored strength
                        if (isChecked && AppState.playerService.isPlaying()) {
                            // Strength is reapplied only while the player is active; otherwise
                            // only the enabled flag changes.
                            virtualizer.setStrength((short) AppState.virtualizerStrength);
                        }

                        // This also runs when setEqualizerEnabled(false) unchecks the toggle,
                        // which turns the virtualizer off along with the equalizer.
                        virtualizer.setEnabled(isChecked);
                    }
                    catch (Exception ignored) { }

                    // Transfer the toggle state into the globally static virtualizer state variable
                    AppState.virtualizerEnabled = isChecked;

                    // Set virtualizer state to preferences
                    prefs.edit().putBoolean("pref_equalizer_virtualizer_enabled", isChecked).apply();
                }
            });

            // Virtualizer strength is not supported, so the section is hidden
        } else {
            // Hidden when the effect is missing or has no strength support.
            findViewById(R.id.layout_equalizer_virtualizer).setVisibility(View.GONE);
        }
    }

    /**
     * Configures and runs the toolbar into the current activity
     */
    private void setupToolbar() {
        // Bind and set the toolbar of this activity
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // getSupportActionBar returns this toolbar only after this call, so this order is required
        // for the check below.
        setSupportActionBar(toolbar);

        // Display a back button on the action bar for navigation purposes
        if (getSupportActionBar() != null) {
            // The up arrow leads to onSupportNavigateUp, which finishes the activity.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Drops the references held by this activity
     */
    private void releaseEffects() {
        // The fallbacks made here are released; the player's own instances stay with the player.
        PlaybackService service = AppState.playerService;
        if (service != null) {
            if (equalizer != null && equalizer != service.getEqualizer()) equalizer.release();
            if (bassBoost != null && bassBoost != service.getBassBoost()) bassBoost.release();
            if (virtualizer != null && virtualizer != service.getVirtualizer()) virtualizer.release();
        }
        toolbar = null;
        equalizer = null;
        bassBoost = null;
        virtualizer = null;
        overlayView = null;
        prefs = null;
    }

    /**
     * Fetches the player's bass boost effect, creating a disabled one if none is available
     */
    private void initBassBoost() {
        // Prefers the player's instance so changes act on what is playing. The fallback uses
        // priority 0 and getTaskId() as its session argument and starts disabled. If that
        // construction throws, bassBoost stays null, and setupBassBoost treats this as no support.
        // A fallback is kept while the player has none.
        if (bassBoost == null || AppState.playerService.getBassBoost() != null) bassBoost = AppState.playerService.getBassBoost();
        if (bassBoost == null) {
            try {
                bassBoost = new android.media.audiofx.BassBoost(0, getTaskId());
                bassBoost.setEnabled(false);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Fetches the player's equalizer effect, creating a disabled one if none is available
     */
    private void initEqualizer() {
        // A fallback is kept while the player has none.
        if (equalizer == null || AppState.playerService.getEqualizer() != null) equalizer = AppState.playerService.getEqualizer();
        if (equalizer == null) {
            try {
                // If construction throws, equalizer stays null, and the callers' try blocks catch
                // the exception that follows from using it.
                equalizer = new android.media.audiofx.Equalizer(0, getTaskId());
                equalizer.setEnabled(false);
            }
            catch (Exception ignored) { }
        }
    }

    /**
     * Fetches the player's virtualizer effect, creating a disabled one if none is available
     */
    private void initVirtualizer() {
        // A fallback is kept while the player has none.
        if (virtualizer == null || AppState.playerService.getVirtualizer() != null) virtualizer = AppState.playerService.getVirtualizer();
        if (virtualizer == null) {
            try {
                // As with the other effects, a failed construction leaves the field null, which
                // setupVirtualizerControls treats as no support.
                virtualizer = new Virtualizer(0, getTaskId());
                virtualizer.setEnabled(false);
            }
            catch (Exception ignored) { }
        }
    }

    /**
     * Tints any placed tinting icons, changing or rather fixing their color to the correct tint
     */
    private void tintIcons() {
        // Apply the theme colors to the window and the toolbar
        ThemeSettings.applyThemeToAll(getResources(), getWindow(), null, toolbar, null, null, null);

        // Tint preset selection indicator icon (expand more)
        ((ImageView) findViewById(R.id.imageview_expand_more)).setColorFilter(ContextCompat.getColor(this, R.color.colorEqualizerPresetViews)
                , PorterDuff.Mode.SRC_ATOP);

        // Tint equalizer type icon on the top left
        ((ImageView) findViewById(R.id.imageview_equalizer_icon)).setColorFilter(ContextCompat.getColor(this, R.color.colorEqualizerPresetViews)
                , PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Sets the tint for the SeekBar's thumb and progress drawable
     *
     * @param bar   target SeekBar
     * @param color target color
     */
    private void tintSeekBar(SeekBar bar, int color) {
        // SRC_ATOP keeps each drawable's shape and transparency and replaces only its color, so
        // the thumb and the track are tinted alike.
        bar.getThumb().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        bar.getProgressDrawable().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Sets the correct app bar menu that contains the equalizer switch
     *
     * @param menu current menu
     * @return true
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the custom menu view into the app bar
        getMenuInflater().inflate(R.menu.menu_equalizer, menu);

        // Retrieve the switch from the respective menu to set the state accordingly
        MenuItem switchItem = menu.findItem(R.id.action_equalizer_switch);
        // The switch lives in a custom action view, so that view is inflated from its own layout
        // and the switch is looked up inside it.
        switchItem.setActionView(R.layout.switch_layout);

        // Get the switch from the action view
        SwitchCompat equalizerSwitch = (SwitchCompat) switchItem.getActionView().findViewById(R.id.menu_switch_view);
        // Switch coloring that depends from the current theme (dynamic)
        ThemeSettings.styleSwitch(equalizerSwitch);

        // Set the switch state from the stored equalizer state
        equalizerSwitch.setChecked(AppState.equalizerEnabled);

        // Listen for switch state changes made by the user
        equalizerSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            /**
             * Change the current availability of the equalizer and set the new value to shared preferences
             *
             * @param buttonView current button view
             * @param isChecked current checked state
             */
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Every flip goes through setEqualizerEnabled, which updates the state,
                // preference, effect, toggles and overlay. The checked state is set before this
                // listener is attached, so opening the menu does not call it.
                setEqualizerEnabled(isChecked);
            }
        });

        // Returning true makes the menu show.
        return true;
    }

    /***
     * Activate or deactivate the global equalizer effect, depending on the user interface switch
     *
     * @param checked state of the switch: enabled = true, disabled = false
     */
    private void setEqualizerEnabled(boolean checked) {
        // Save new state to shared preferences
        AppState.equalizerEnabled = checked;
        // State and preference are saved before the effect is touched, so the choice is kept even
        // if the calls below fail.
        prefs.edit().putBoolean("pref_equalizer_enabled", checked).apply();
        // The toggles and overlay are updated inside this try, so they stay unchanged when the
        // effect cannot be fetched.
        try {
            // Be sure that the equalizer is initialized, so that no NILs are used, when executed
            initEqualizer();

            // When enabling while the player is active, reapply the stored band levels
            if (checked && AppState.playerService.isPlaying()) {
                // The loop variable is a band index. Each stored offset is turned back into a
                // level: offset 1500 with a lowest level of -1500 sets 0.
                for (short band = 0; band < equalizer.getNumberOfBands(); band++) {
                    // Fetch current progress values from the global variable
                    int storedLevel = AppState.bandLevels.get(band);

                    // Stored values are relative to the lowest band level, so add it back
                    short lowestLevel = equalizer.getBandLevelRange()[0];

                    // Apply the band level
                    equalizer.setBandLevel(band, (short)(storedLevel + lowestLevel));
                }
            }

            // Change the state according to the user's choice
            equalizer.setEnabled(checked);

            // These toggles are still found when their sections are hidden, because hiding only
            // changes visibility.
            ToggleButton bassBoostToggle = findViewById(R.id.togglebutton_bass_boost);
            ToggleButton virtualizerToggle = findViewById(R.id.togglebutton_virtualizer);

            // If the equalizer is turned off, also switch off the bass boost and virtualizer toggles
            if (!checked) {
                // Unchecking fires the toggles' listeners, if they are attached, which switch
                // those effects off and save false for them. Turning the equalizer back on does
                // not check them again.
                bassBoostToggle.setChecked(false);
                virtualizerToggle.setChecked(false);
            }

            // Update the overlay accordingly (hide, if equalizer is activated and vice versa)
            overlayView.setVisibility(AppState.equalizerEnabled ? View.GONE : View.VISIBLE);
        }
        // Prevent application crash, if the audio effect shouldn't be able to get initialized e.t.c
        catch (Exception ignored) { }
    }

    /**
     * Drops the references to the effects, when the activity is not recreated for a configuration change
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Release effects when the activity is going to be destroyed
        if (!isChangingConfigurations()) {
            // Skipped on rotation and other configuration changes, where a new instance follows at
            // once and the references stay as they are.
            releaseEffects();
            finish();
        }
    }
}
