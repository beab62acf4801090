/*
 * A titled slider for an integer between min and max. The value can be scaled by a multiplier, is
 * shown in the title, and is stored as an int in SharedPreferences. The SeekBar itself runs from 0
 * to max minus min, so min is added or subtracted at every crossing. applyValue is the central
 * path, reached from onProgressChanged, loadFromPrefs and resetToDefault. It formats the title,
 * notifies the listener and moves the bar. The value is saved only when a touch ends. A visible
 * lock pins every value to savedValue.
 */
package com.draralix.CameraApp.Preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.draralix.CameraApp.AnalyticsLogger;
import com.draralix.android.MysticCamera.R;

public class Preference_Seekbar extends LinearLayout implements
        SeekBar.OnSeekBarChangeListener, PreferenceItem {

        private String title = "";

        private String prefKey = "";
        private boolean showLock = false;
        /**
         * Starts at -1 so that the first applied value moves the bar, unless that value is itself
         * -1.
         */
        private int lastValue = -1;

        private float value;
        /**
         * The XML position. It serves as the fallback for reads, the target of resetToDefault and
         * the value held while the lock is shown.
         */
        private int savedValue = 0;
        private float multiplier = 1.f;

        public interface ValueListener {
            void onValueChanged(float value);
        }

        ValueListener listener = null;

        public int min = 0;
        public int max = 100;

        private SeekBar seekBar;
    String prefsName;
        private TextView titleView;

        private Button lockButton;
    private SharedPreferences getPreferences(){
        if (prefsName == null)
            return PreferenceManager.getDefaultSharedPreferences(getContext());

        return getContext().getSharedPreferences(prefsName,
                Context.MODE_PRIVATE);
    }
        @Override
        public void resetToDefault() {
            applyValue(savedValue);
        }

        @Override
        public void loadFromPrefs() {
            // A key that holds a non-int value makes getInt throw, and the XML position is used
            // instead.
            int older=savedValue;
            try {
                older = getPreferences().getInt(prefKey,savedValue);
            }catch (Exception e){

            }
            applyValue(older);

        }

        @Override
        public void refresh() {
        }
        @Override
      public void release() { }



        public Preference_Seekbar(Context context, AttributeSet _attrs) {
            super(context, _attrs);

            TypedArray a = context.getTheme().obtainStyledAttributes(
                    _attrs,
                    R.styleable.PreferenceSeekbar,
                    0, 0);
            try {
                prefKey = a.getString(R.styleable.PreferenceSeekbar_psKey);
                prefsName = a.getString(R.styleable.PreferenceSeekbar_psPrefs);

                max = a.getInteger(R.styleable.PreferenceSeekbar_psMax, 100);
                min = a.getInteger(R.styleable.PreferenceSeekbar_psMin, 0);

                showLock = a.getBoolean(R.styleable.PreferenceSeekbar_psHasLock, false);
                savedValue = a.getInteger(R.styleable.PreferenceSeekbar_psPosition, 0);

                title = a.getString(R.styleable.PreferenceSeekbar_psTitle);

            } finally {
                a.recycle();
            }

            LayoutInflater inflater = (LayoutInflater)getContext().getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
            ViewGroup layout = (ViewGroup)inflater.inflate
                    (R.layout.prefs_seekbar, this);

            titleView = (TextView)layout.findViewById(R.id.title);
            titleView.setText(title);

            TextView valueText = (TextView)layout.findViewById(R.id.valuetext);


            seekBar = (SeekBar)layout.findViewById(R.id.seekbar);
            seekBar.setOnSeekBarChangeListener(this);
            // Example: with min -10, max 10 and position 0, the bar gets max 20 and progress 10.
            // Because the listener is already registered, a progress change here runs applyValue
            // during construction.
            seekBar.setMax(max - min);
            seekBar.setProgress(savedValue - min);

            lockButton = (Button)layout.findViewById(R.id.LockButton);
            // The lock visibility set here also pins values in applyValue, since both come from
            // showLock.
            lockButton.setVisibility(showLock ? View.VISIBLE : View.GONE);
        }

        public Button getLockButton() {
            return lockButton;
        }

        @Override
        protected void onFinishInflate() {
            super.onFinishInflate();
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            super.onLayout(changed, left, top, right, bottom);
        }

        @Override
        public void onProgressChanged(SeekBar s, int progress, boolean fromUser) {
            // Converts the bar position back to the real value. For example, with min -10 a
            // progress of 15 gives 5.
            this.applyValue(progress + min);
        }

        public float getValue() {
            return value;
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        public void setSavedValue(int s) {
            savedValue = s;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            SharedPreferences.Editor editor = null;
            try {
                editor = getPreferences().edit();
                // Stores lastValue, the last applied value with min already added, and only
                // when a touch ends, so values set in code are not saved here.
                editor.putInt(prefKey, lastValue);
                editor.apply();

            } catch (Exception e) {
                // Errors from opening or writing the file are logged and not thrown.
                AnalyticsLogger.recordException(e);
            }
        }

        public void setLockVisible(boolean visible) {
            showLock = visible;
            if (lockButton != null)
                lockButton.setVisibility(showLock ? View.VISIBLE : View.GONE);
        }

        /**
         * The bar is moved to savedValue, not to the current value. A savedValue outside the new
         * range is clamped by the SeekBar.
         */
        public void setRange(int m, int M) {
            min = m;
            max = M;
            if (seekBar != null) {
                seekBar.setMax(max - min);
                seekBar.setProgress(savedValue - min);
            }
        }

        /**
         * Only applyValue calls made afterwards use the new factor.
         */
        public void setMultiplier(float m) {
            multiplier = m;
        }

        public void setListener(ValueListener listener) {
            this.listener = listener;
        }

        public void setTitle(String s) {
            title = s;

            if (titleView != null)
                titleView.setText(s);
        }

    public void setTitleVisibility(int visibility) {
            // Must not be called before the constructor has found the title view.
            titleView.setVisibility(visibility);
    }

    @Override
        public void setEnabled(boolean enable) {
            super.setEnabled(enable);
            if (seekBar != null)
                seekBar.setEnabled(enable);
        }


    public void applyValue(int newValue) {
            // Lock value to default
            if (showLock)
                newValue = savedValue;

            // With the lock shown, any input has already been replaced by savedValue here.
            // Example: with a multiplier of 0.5, an input of 5 gives 2.5 and the float string,
            // while 4 gives 2.0 and the int string showing 2.
            value = newValue * multiplier;
            final String txt = (value == (int)value) ?
                    getContext().getString(R.string.pref_title_int, title, (int)value) :
                    getContext().getString(R.string.pref_title_float, title, value);
        if (titleView != null)
            titleView.setText(txt);

            // The listener is told on every call, even when the value did not change.
            if (listener != null)
                listener.onValueChanged(value);

        // setProgress below calls onProgressChanged, which calls applyValue again with the same
        // value. This check ends that second call before it moves the bar once more.
        if (lastValue == newValue)
            return;

            lastValue = newValue;

        if (seekBar != null)
            seekBar.setProgress(newValue - min);
        }
    }
