/*
 * A checkbox view that mirrors one boolean in SharedPreferences. The constructor reads the initial
 * state, the key and the preferences file name from XML attributes. onFinishInflate, loadFromPrefs
 * and refresh then replace that state with the stored value. A user click writes the new state
 * back under the same key.
 */
package com.draralix.CameraApp.Preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.draralix.CameraApp.AnalyticsLogger;
import com.draralix.android.MysticCamera.R;

public class CheckBoxPreference extends AppCompatCheckBox implements
        CompoundButton.OnCheckedChangeListener, PreferenceItem {

   String prefKey;
   String prefsName;

    /**
     * Starts as the XML default and is then passed as the fallback to each later read, so a
     * missing key keeps the last known state.
     */
    boolean checked;

    public CheckBoxPreference(Context context, AttributeSet _attrs) {
        super(context, _attrs);
        TypedArray a = context.getTheme().obtainStyledAttributes(_attrs,
                R.styleable.CheckBoxPreference, 0, 0);

        try {
            checked = a.getBoolean(R.styleable.CheckBoxPreference_cbChecked, false);
            prefKey = a.getString(R.styleable.CheckBoxPreference_cbKey);
            prefsName = a.getString(R.styleable.CheckBoxPreference_cbPrefs);
        } finally {
            a.recycle();
        }

        // Saving from the click listener, not from onCheckedChanged, means only user taps are
        // written; setChecked calls made while loading do not fire a click and so write nothing
        // back.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveChecked(((CheckBox) view).isChecked());
            }
        });
    }

    /**
     * Tries a stored boolean first. If the key holds another type, getBoolean throws and the value
     * is parsed as a string instead: a stored "false" gives false. If that read also throws, for
     * example for an int, def is returned.
     */
    private boolean readPreference(boolean def) {
        SharedPreferences pref = getPreferences();
        try {
            return pref.getBoolean(prefKey, def);
        } catch (Exception e) { }
        try {
            return Boolean.parseBoolean(pref.getString(prefKey, "true"));
        } catch (Exception e) {

        }

        return def;
    }

    /**
     * A null file name selects the app's default preferences file; otherwise a private file of
     * that name is used.
     */
    private SharedPreferences getPreferences() {
        if (prefsName == null)
            return PreferenceManager.getDefaultSharedPreferences(getContext());

        return getContext().getSharedPreferences(prefsName,
                Context.MODE_PRIVATE);
    }

    @Override
    public void release() {

    }

    @Override
    public void resetToDefault() {

    }

    @Override
    public void loadFromPrefs() {
        checked = readPreference(checked);
        this.setChecked(checked);
    }

    @Override
    public void refresh() {
        checked = readPreference(checked);

        this.setChecked(checked);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    }

    /**
     * apply() writes asynchronously. Any exception while editing is logged and swallowed, so the
     * checkbox can show a state that was not stored.
     */
    public void saveChecked(boolean in){
        SharedPreferences.Editor editor = null;
        try {
            editor = getPreferences().edit();
            editor.putBoolean(prefKey, in);
            editor.apply();

        } catch (Exception e) {
            AnalyticsLogger.recordException(e);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The listener is registered before setChecked, so it also sees the state restored here.
        checked = readPreference(checked);

        setOnCheckedChangeListener(this);
        this.setChecked(checked);

    }

}
