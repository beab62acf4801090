/*
 * Static helpers for the app: display metrics, size fitting and bitmap scaling, preferences,
 * dialogs, store and feedback intents, resolving content URIs to file paths, and splicing audio
 * into a recorded MP4. loadScreenMetrics fills the one shared DisplayMetrics field that
 * getScreenMetrics returns, so it must run before the getter gives anything but null.
 * showRatingDialog drives a chain of dialogs that end in sendFeedbackEmail or rateApp, and keeps
 * its progress in the "RatingDialog" preferences. trimMediaAudio resolves its source through
 * getFilePathFromUri, aligns its time window with findSyncSampleTime, and adds a span of the
 * source's audio tracks to the tracks already in dataPath, rewriting dataPath through a temporary
 * file.
 */
package com.draralix.CameraApp;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Size;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.draralix.android.MysticCamera.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ScreenUtils {

    /**
     * Null until loadScreenMetrics runs, which is also what getScreenMetrics returns before then;
     * each load replaces it with a new DisplayMetrics object, so a reference obtained earlier
     * keeps the old values.
     */
    private static DisplayMetrics screenMetrics;

    /**
     * Caps the font scale of this context's resources at 1; a scale of 1 or less is left as it is
     * and nothing is updated.
     */
    public static void resetFontScale(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        if(configuration.fontScale > 1) {
            configuration.fontScale = 1.0f;
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            WindowManager wmgr = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            // Refreshes metrics from the default display before recomputing; if that call fails,
            // the failure is logged and the resources' current metrics are used instead.
            try { wmgr.getDefaultDisplay().getMetrics(metrics); }
            catch(Exception ex) { AnalyticsLogger.recordException(ex); }
            // scaledDensity is the factor behind sp units, so tying it to the new scale makes 1sp
            // equal 1dp; with density 2.0 it becomes 2.0.
            metrics.scaledDensity = configuration.fontScale * metrics.density;
            context.getResources().updateConfiguration(configuration, metrics);
        }
    }

    /**
     * Counts calls in the "RatingDialog" preferences and shows the dialog on the call where the
     * stored count has reached countNecessary, returning true only then. The count defaults to 1,
     * so with countNecessary 3 the first call stores 2, the second stores 3, and the third finds
     * 3, resets the count to 1 and shows the dialog.
     */
    public static boolean showRatingDialog(final Context context, int countNecessary){
        final SharedPreferences prefs = context.getSharedPreferences("RatingDialog", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        // Once show_never is true, every call returns false and the count no longer changes.
        if(!prefs.getBoolean("show_never", false)){
            int count = prefs.getInt("session_count", 1);
            if(count < countNecessary){
                editor.putInt("session_count", ++count);
                editor.commit();
                return false;
            }
            else{
                editor.putInt("session_count", 1);
                editor.commit();
            }

            // Set before the dialog appears, so it shows at most once; closing any of the dialogs
            // without a button, or choosing anything but "Later", leaves it true.
            editor.putBoolean("show_never", true);
            editor.commit();

            // "No" leads to a feedback offer and "Yes!" to a rating offer; "No thanks" in either
            // follow-up does nothing beyond closing it.
            new AlertDialog.Builder(context)
                    .setMessage("Do you like " + context.getString(R.string.app_name) + "?")
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            new AlertDialog.Builder(context)
                                    .setMessage(context.getString(R.string.please_feedback))
                                    .setNegativeButton("No thanks", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    })
                                    .setPositiveButton("Ok, sure", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            sendFeedbackEmail(context);
                                        }
                                    })
                                    .show();
                        }
                    })
                    .setPositiveButton("Yes!", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            new AlertDialog.Builder(context)
                                    .setMessage(context.getString(R.string.please_rate))
                                    .setNegativeButton("No thanks", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    })
                                    .setNeutralButton("Later", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Clears show_never while session_count is already
                                            // back at 1, so the dialog appears again on the
                                            // countNecessary-th call after this one.
                                            SharedPreferences.Editor laterEditor = prefs.edit();
                                            laterEditor.putBoolean("show_never", false);
                                            laterEditor.commit();
                                        }
                                    })
                                    .setPositiveButton("Ok, sure", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            rateApp(context);
                                        }
                                    })
                                    .show();
                        }
                    })
                    .show();
            return true;
        }
        return false;
    }

    /**
     * Null and already recycled bitmaps are ignored, so calling it twice on the same bitmap is
     * harmless.
     */
    public static void recycleBitmap(Bitmap bmp) {
        if (bmp != null && !bmp.isRecycled()) bmp.recycle();
    }

    /**
     * Builds one time per getSyncSamples() entry and returns a time from that list. With times {0, 2, 4} and
     * startTime 3, false gives 2 and true gives 4. When no time exceeds startTime, both give the
     * last one, here 4. getSyncSamples() must be sorted for binarySearch, and an empty getSyncSamples() makes the last
     * line throw. The caller only calls this when length > 0.
     */
    private static double findSyncSampleTime(com.googlecode.mp4parser.authoring.Track track, double startTime, boolean getNextDistance) {
        double time = 0;
        long currentSample = 0;
        double currentTime = 0;
        // times is indexed like getSyncSamples(), which holds 1-based sample numbers, so times[k]
        // becomes the start time of the k-th sync sample.
        double[] times = new double[track.getSyncSamples().length];

        // Walks every sample, accumulating start times, and stores the start time of each sample
        // whose number appears in getSyncSamples().
        for (int i = 0; i < track.getSampleDurations().length; i++) {
            long delta = track.getSampleDurations()[i];
            if (Arrays.binarySearch(track.getSyncSamples(), currentSample + 1) >= 0) {
                // samples always start with 1 but we start with zero therefore +1
                times[Arrays.binarySearch(track.getSyncSamples(), currentSample + 1)] = currentTime;
            }
            // Time advances by each getSampleDurations() entry divided by getTrackMetaData().getTimescale(), in double to avoid integer
            // truncation. currentTime is recorded before the step, so each sample gets its start
            // time.
            time += (double) delta / (double) track.getTrackMetaData().getTimescale();
            currentSample++;
            currentTime = time;
        }
        // previous starts at 0, so when the very first sync time already exceeds startTime, the
        // false mode returns 0.
        double previous = 0;
        for (double timeOfSyncSample : times) {
            if (timeOfSyncSample > startTime) {
                if (!getNextDistance) {
                    return previous;
                } else {
                    return timeOfSyncSample;
                }
            }
            previous = timeOfSyncSample;
        }
        return times[times.length - 1];
    }

    /**
     * Fits original into the box as given and turned a quarter turn, and returns the fit with the
     * larger width; a tie returns the turned fit. For 4000x3000 and 1080x1920 the first is
     * 1080x810 and the second 1440x1080, so 1440x1080 is returned.
     */
    public static Size pickLargerSize(Size original, int toCompareWidth, int toCompareHeight) {
        Size origFit = fitSize(original, new Size(toCompareWidth, toCompareHeight));
        Size transFit = fitSize(original, new Size(toCompareHeight, toCompareWidth));
        if (origFit.getWidth() > transFit.getWidth())
            return origFit;
        else
            return transFit;
    }

    public static DisplayMetrics getScreenMetrics() {
        return screenMetrics;
    }

    /**
     * Resolves a URI to a file path, or returns null when none is found: external-storage
     * documents map straight to a path, download and media documents become a query on the DATA
     * column, other content URIs are queried as they are, and file URIs give their own path.
     */
    public static String getFilePathFromUri(final Context context, final Uri uri) {
        // DocumentProvider
        String selection = null;
        String[] selectionArgs = null;
        Uri contentUri;
        if (DocumentsContract.isDocumentUri(context.getApplicationContext(), uri)) {
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                final String docId = DocumentsContract.getDocumentId(uri);
                final String[] split = docId.split(":");
                // The part of the document id after the first colon is taken as a path under the
                // external storage directory; an id with no colon throws, which trimMediaAudio
                // catches and logs.
                return Environment.getExternalStorageDirectory() + "/" + split[1];
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                final String id = DocumentsContract.getDocumentId(uri);
                // The document id is parsed as a numeric row id and appended to the public
                // downloads URI; Long.valueOf throws NumberFormatException for any other id.
                contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
            } else if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                final String docId = DocumentsContract.getDocumentId(uri);
                final String[] split = docId.split(":");
                // The prefix before the colon picks the MediaStore table and the part after it
                // becomes the _id filter; an unknown prefix queries the original URI with that
                // same filter.
                final String type = split[0];
                if ("image".equals(type)) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                } else contentUri = uri;
                selection = "_id=?";
                selectionArgs = new String[]{
                        split[1]
                };
            } else contentUri = uri;
        } else contentUri = uri;

        if ("content".equalsIgnoreCase(contentUri.getScheme())) {
            String[] projection = {MediaStore.Images.Media.DATA};
            // Any failure here, including a null cursor or a missing DATA column, is swallowed and
            // ends in null, as does a query with no rows.
            try (Cursor cursor = context.getContentResolver().query(contentUri, projection, selection, selectionArgs, null)) {
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                if (cursor.moveToFirst()) {
                    return cursor.getString(column_index);
                }
            } catch (Exception ex) {
            }
        } else if ("file".equalsIgnoreCase(contentUri.getScheme())) {
            return contentUri.getPath();
        }
        return null;
    }

    /**
     * Shrinks mainSize to fit inside bounds while keeping its aspect ratio, and never
     * enlarges it. Integer division truncates: 3000 * 1080 / 4000 = 810.
     */
    public static Size fitSize(Size mainSize, Size bounds) {
        int origWidth = mainSize.getWidth();
        int origHeight = mainSize.getHeight();
        int newWidth = bounds.getWidth();
        int newHeight = bounds.getHeight();
        int outWidth;
        int outHeight;

        // Width is clamped first and height scaled by the same factor; if the result is still too
        // tall, both sides are recomputed from the original by height alone. 4000x3000 in
        // 1920x1080 first gives 1920x1440, then 1440x1080.
        if (origWidth > newWidth) {
            outWidth = newWidth;
            outHeight = origHeight * newWidth / origWidth;
        } else {
            outWidth = origWidth;
            outHeight = origHeight;
        }
        if (outHeight > newHeight) {
            outWidth = origWidth * newHeight / origHeight;
            outHeight = newHeight;
        }

        return new Size(outWidth, outHeight);
    }

    /**
     * Reads the default display of the activity's window into a new DisplayMetrics and stores it
     * for getScreenMetrics; values stay as read until the next call.
     */
    public static void loadScreenMetrics(Activity a) {
        Display display = a.getWindowManager().getDefaultDisplay();
        screenMetrics = null;
        screenMetrics = new DisplayMetrics();
        display.getMetrics(screenMetrics);
    }

    /**
     * False when the connectivity service is unavailable, when there is no active network, or when
     * that network is not yet connected.
     */
    public static boolean isNetworkConnected(Context c) {
        final ConnectivityManager connMgr = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr != null ? connMgr.getActiveNetworkInfo() : null;
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Opens a mail composer through a mailto URI with a subject made of the feedback_subject
     * string, app name and version; any failure, such as no app handling ACTION_SENDTO, shows the
     * no_mail toast instead.
     */
    public static void sendFeedbackEmail(Context context) {
        try {
            final Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.feedback_subject)
                    + " " + AppFlags.appName + " v." + AppState.versionName);
            intent.setData(Uri.parse("mailto:feedback@mail.example"));
            intent.putExtra(Intent.EXTRA_TEXT, "");
            // Needed because context may not be an Activity, and starting an activity from any
            // other context requires a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(context, R.string.no_mail, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Tries the store app's market URI first and falls back to the web store page when no activity
     * handles it. An IllegalStateException from the first attempt is ignored; the fallback call is
     * outside this try.
     */
    public static void rateApp(Context context) {
        try {
            // Logged once per call, before either attempt, whether or not a page opens.
            AnalyticsLogger.logEventParam("Button", "Pressed", "Rate app");
            context.startActivity(ScreenUtils.buildStoreIntent("market://details", context));
        } catch (ActivityNotFoundException e) {
            context.startActivity(ScreenUtils.buildStoreIntent("http://play.google.com/store/apps/details", context));
        } catch (IllegalStateException ignored) {
        }
    }

    private static Intent buildStoreIntent(String uri, Context context) {
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("%s?id=%s", uri, context.getPackageName())));
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        return intent;
    }

    /**
     * Reads the asset line by line with the platform default charset and ends every line,
     * including the last, with '\n', so an asset without a trailing newline gains one; an empty
     * asset gives an empty string.
     */
    public static String readAssetText(Context context, String assetName) throws IOException {
        StringBuilder returnString = new StringBuilder();
        BufferedReader br = null;
        try {
            br = new BufferedReader(new InputStreamReader(context.getAssets().open(assetName)));
            String line;
            while ((line = br.readLine()) != null) {
                returnString.append(line);
                returnString.append('\n');
            }
        } finally {
            // Closes the reader even when reading throws; the IOException still reaches the
            // caller.
            if (br != null) br.close();
        }
        return returnString.toString();
    }

    public static void requestStoragePermission(Activity a, int requestCode) {
        // Below Android M nothing is requested, since storage permission is then granted at
        // install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // When no rationale is due, the request is made directly. Otherwise the explanation is
            // shown first, and PermissionDismissListener makes the request when it closes. The
            // request code must match the activity's result handler.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(a,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(a,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    new AlertDialog.Builder(a).setTitle(R.string.permission_rationale_title).setMessage(R.string.permission_rationale_storage).setIcon(android.R.drawable.ic_dialog_alert)
                            .setPositiveButton(android.R.string.ok, null)
                            .setOnDismissListener(new PermissionDismissListener(a, permissions, requestCode)).show();
                }
            }
        }
    }

    /**
     * Scales up or down to fit inside destW by destH while keeping the aspect ratio, shrinking
     * whichever target side would overflow; a zero or negative target returns bmp unchanged. A
     * 4000x3000 bitmap into 1000x1000 has ratio 1.333, above 1, so destH becomes (int)(1000 /
     * 1.333) = 750 and the result is 1000x750.
     */
    public static Bitmap scaleBitmap(Bitmap bmp, int destW, int destH) {
        if (destH > 0 && destW > 0) {
            float dstimageratio = (float) destW / (float) destH;
            int bmpw = bmp.getWidth(), bmph = bmp.getHeight();
            float imageratio = (float) bmpw / bmph;
            if (dstimageratio > imageratio) destW = (int) (destH * imageratio);
            else destH = (int) (destW / imageratio);
            // The source bitmap is not recycled here, so the caller still owns it.
            bmp = Bitmap.createScaledBitmap(bmp, destW, destH, true);
        }
        return bmp;
    }

    public static void runDelayedOnUiThread(final Activity a, int delay, final Runnable r) {
        // A null activity makes the call a no-op and no timer is created.
        if (a == null) return;
        // Each call starts a new Timer thread, which ends after its one task. delay is in milliseconds.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                a.runOnUiThread(r);
            }
        }, delay);
    }

    /**
     * key is a string resource id whose text is the preference key; apply writes in memory at once
     * and to disk asynchronously.
     */
    public static void saveBooleanPreference(Context c, int key, boolean value) {
        SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(c).edit();
        ed.putBoolean(c.getString(key), value);
        ed.apply();
    }

    /**
     * Window: from time/1000 to time/1000 + duration/1000. time 1500 and duration 4000 give 1.5 to
     * 5.5. Returns true without touching dataPath when filePath has no track whose getHandler() is "soun".
     */
    public static boolean trimMediaAudio(Context context, String dataPath, Uri uri, int time) {
        String filePath;
        try {
            // Any exception while resolving the URI is logged and gives false before any file is
            // touched.
            filePath = getFilePathFromUri(context, uri);
        } catch (Exception e) {
            AnalyticsLogger.recordException(e);
            return false;
        }
        // False when the URI resolves to no path or dataPath is null.
        if (filePath == null || dataPath == null)
            return false;
        try {
            // Only IOException is caught below. The RuntimeException from a second track with getSyncSamples()
            // entries reaches the caller.
            double duration = new com.coremedia.iso.IsoFile(dataPath).getMovieBox().getMovieHeaderBox().getDuration();

            // Builds the source movie from the resolved path and keeps only its audio tracks,
            // those whose handler is "soun".
            com.googlecode.mp4parser.authoring.Movie movie = com.googlecode.mp4parser.authoring.container.mp4.MovieCreator.build(filePath);
            List<com.googlecode.mp4parser.authoring.Track> tracks = new LinkedList<>();
            for (com.googlecode.mp4parser.authoring.Track track : movie.getTracks()) {
                if (track.getHandler().equals("soun")) {
                    tracks.add(track);
                }
            }
            if(tracks.size() == 0)return true;
            movie.setTracks(tracks);

            double startTime1 = time / (double) 1000;
            double endTime1 = startTime1 + duration / (double) 1000;

            boolean timeCorrected = false;

            // For a track with sync samples, the start snaps back to the last sync time at or
            // before it and the end to the first sync time after it, or to the last one when none
            // is later. With sync times 0, 2, 4 and window 1.5 to 5.5, the start becomes 0 and the
            // end 4.
            for (com.googlecode.mp4parser.authoring.Track track : movie.getTracks()) {
                if (track.getSyncSamples() != null && track.getSyncSamples().length > 0) {
                    if (timeCorrected) {
                        // This exception here could be a false positive in case we have multiple tracks
                        // with sync samples at exactly the same positions.

                        throw new RuntimeException("The startTime has already been corrected by another track with SyncSample. Not Supported.");
                    }
                    startTime1 = findSyncSampleTime(track, startTime1, false);
                    endTime1 = findSyncSampleTime(track, endTime1, true);
                    timeCorrected = true;
                }
            }

            String tempPath = dataPath + ".temp";
            File f = new File(dataPath);
            File f2 = new File(tempPath);
            // From here until the write, the previous content exists only at tempPath. f2 is
            // deleted after a successful write and renamed back after a failed one.
            if(!f.renameTo(f2)) {
                return false;
            }
            // Reloads the previous dataPath content from its temp name as the base movie; its own
            // tracks stay and the cropped audio tracks are added to them.
            movie = com.googlecode.mp4parser.authoring.container.mp4.MovieCreator.build(tempPath);

            // Iterates the audio tracks taken from the source file, not those of the reloaded
            // movie.
            for (com.googlecode.mp4parser.authoring.Track track : tracks) {
                long currentSample = 0;
                double currentTime = 0;
                double lastTime = -1;
                long start1 = -1;
                long end1 = -1;

                for (int i = 0; i < track.getSampleDurations().length; i++) {
                    long delta = track.getSampleDurations()[i];

                    // start1 ends as the index of the last sample starting at or before
                    // startTime1, and end1 likewise for endTime1; a sample with the same start
                    // time as the one before it moves neither. With 1 s samples and a window of
                    // 1.5 to 5.5, start1 is 1 and end1 is 5.
                    if (currentTime > lastTime && currentTime <= startTime1) {
                        start1 = currentSample;
                    }
                    if (currentTime > lastTime && currentTime <= endTime1) {
                        end1 = currentSample;
                    }
                    lastTime = currentTime;
                    currentTime += (double) delta / (double) track.getTrackMetaData().getTimescale();
                    currentSample++;
                }
                // Since the first sample starts at 0, a track is skipped only when a window time
                // is negative or the track has no samples.
                if (start1 != -1 && end1 != -1) {
                    movie.addTrack(new com.googlecode.mp4parser.authoring.tracks.CroppedTrack(track, start1, end1));
                }
            }
            // The builder's own fragmenter gives no chunk to a track whose one sync sample is
            // followed by a second or less, which loses a short recording's picture; this one
            // always starts a chunk at the first sample.
            DefaultMp4Builder builder = new DefaultMp4Builder();
            builder.setFragmenter(new com.googlecode.mp4parser.authoring.builder.DefaultFragmenterImpl(2));
            Container out = builder.build(movie);

            // Writes a new file at dataPath, which the earlier rename left free.
            try (FileOutputStream fos = new FileOutputStream(new File(dataPath))) {
                out.writeContainer(fos.getChannel());
            }
            f2.delete();
        } catch (IOException e) {
            AnalyticsLogger.recordException(e);
            new File(dataPath + ".temp").renameTo(new File(dataPath));
            return false;
        }
        return true;
    }
}
