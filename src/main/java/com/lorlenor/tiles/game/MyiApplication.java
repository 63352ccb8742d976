/*
 * Keeps process-wide game state in static fields, among them drawables and drawable maps that
 * MainActivity fills, lists, counters and flags, and offers helpers for stored values and time
 * text. Stored values pass through xorTransform with key 1 on write and on read; since XOR undoes
 * itself, the same call decodes what it encoded. Integer values live in files under a til folder
 * on external storage, while the prefs handles hold encoded strings and the fasebpm int. The
 * instance side holds four session maps and a list of registered activities that stays null until
 * resetActivityStack creates it.
 */
package com.lorlenor.tiles.game;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;

public class MyiApplication extends android.support.b.d_2 {

    /**
     * getYest, getGoldToken and getBestSpeedTickNanos read prefs and saveBestSpeedTickNanos writes
     * through prefsEditor, yet this class never assigns either, so both must be set before those
     * calls.
     */
    public static SharedPreferences prefs; // App-wide SharedPreferences handle
    public static SharedPreferences.Editor prefsEditor; // Paired write handle
    public static String songPath = null;
    public static String songDatabaseName = "songs_4.db"; // Local song DB name
    /**
     * Each setSessionMap method stores the caller's own map object, and the matching getter
     * returns that same object, so changes made through either reference are seen by both.
     */
    private HashMap sessionMapA = new HashMap();
    private HashMap sessionMapB = new HashMap();
    private HashMap sessionMapC = new HashMap();
    private HashMap sessionMapD = new HashMap();
    private boolean running;
    private ArrayList activityStack = null; // Registered activities
    public static Drawable bottomKey; // Bottom key icon
    public static Drawable bottomKeyAlt;
    public static Drawable alaNote1;
    public static Drawable alaNote2;
    public static Drawable scoreBestBottom;
    public static Drawable progressBarRed;
    public static Drawable introBackground;
    public static Drawable menuBackground;
    public static Drawable gameBackground;
    public static Drawable tileBackground;
    public static Drawable tileBackgroundAlt;

    public static Drawable longDropBlock;
    public static Drawable longDropBlockClicked;

    public static List noteQueueA = new ArrayList();
    public static List noteQueueB = new ArrayList();
    public static List noteQueueC = new ArrayList();
    public static ArrayList keyFrames = new ArrayList();

    public static HashMap hitDrawableMap = new HashMap();

    public static Drawable pressedScoreCool; // Judgement sprite: cool
    public static Drawable pressedScoreGreat;
    public static Drawable pressedScoreBad;
    public static Drawable pianoKeyWhite; // White piano key
    public static Drawable pianoKeyWhitePressed;

    public static Drawable pianoKeyBlack;
    public static Drawable pianoKeyBlackPressed;
    public static Drawable stripeDrawable;
    public static Drawable scoreOne;
    public static Drawable scoreTwo;
    public static Drawable scoreFour;
    public static HashMap stsynonymDrawables = new HashMap();
    public static Drawable overlayDrawable;
    public static Drawable noteDrawableR;
    public static Drawable noteDrawableS;
    public static Drawable noteDrawableT;
    public static Drawable noteDrawableU;
    public static Drawable noteDrawableV;
    public static Drawable noteDrawableW;
    public static Drawable noteDrawableX;
    public static Drawable noteDrawableY;
    public static Drawable noteDrawableZ;
    public static Drawable dropLifeDrawable;
    public static HashMap dropBitmaps = new HashMap();

    public static HashMap arrowHeadSrDrawables = new HashMap(); // Arrow heads (sr)
    public static HashMap arrowHeadSlDrawables = new HashMap(); // Arrow heads (sl)
    public static Typeface appTypeface;
    public static android.graphics.drawable.BitmapDrawable bitmapTileOne;
    public static android.graphics.drawable.BitmapDrawable bitmapTileTwo;
    public static android.graphics.drawable.BitmapDrawable bitmapTileThree;
    public static android.graphics.drawable.BitmapDrawable bitmapTileFour;
    public static android.graphics.drawable.BitmapDrawable bitmapTileFive;
    /**
     * Starts as an empty map, not null; MainActivity treats a null value as a lost session and
     * restarts the app.
     */
    public static HashMap activeSession = new HashMap();
    public static android.graphics.drawable.AnimationDrawable blockAnimation;
    public static List pendingTaps = new ArrayList();
    public static List pendingMisses = new ArrayList();
    public static int lives;
    public static int unusedCountB;
    public static int scaleTileSize;
    public static int maxCombo;
    public static int playTick;
    public static int popCategory;
    static int levelUpGold = 1;
    static int goldMultiplier = 5;
    public static int secondsToNextLife = 0x12c;
    public static boolean isMuted = false;
    public static long lifeTimerStartNanos;
    public static boolean lifeTimerRunning = false;
    public static boolean saveSongResults = true;
    /**
     * Separate from the fasebpm preference: neither getBestSpeedTickNanos nor
     * saveBestSpeedTickNanos reads or writes this field.
     */
    public static int bestSpeedTickNanos = 0;
    public static List listLifeIcons = new ArrayList();
    public static List gameLifeIcons = new ArrayList();
    public static Runnable lifeTimerTask = new GameTimer();
    public static int resumeCount = 0;

    static {
        int[] blockAnimations = {R.drawable.block_blue_animation,
                R.drawable.block_red_animation,
                R.drawable.block_green_animation,
                R.drawable.block_plum_animation,
                R.drawable.block_ching_animation};
        int[] blankBlockAnimations = {R.drawable.blockblank_blue_animation,
                R.drawable.blockblank_green_animation,
                R.drawable.blockblank_yellow_animation,
                R.drawable.blockblank_pink_animation,
                R.drawable.blockblank_ching_animation};
        new ArrayList();
    }

    /**
     * XORs every char of the text with the key selected by keyIndex.
     * Returns null for an empty text.
     */
    public static String xorTransform(String text, int keyIndex) {
        String result;
        // Calling equals on text means a null argument throws NullPointerException rather than
        // returning null.
        if (text.equals("")) {
            result = null;
        } else {
            char[] chars = text.toCharArray();
            for (int index = 0; index < chars.length; index++) {
                // A keyIndex outside 0 to 3 matches no branch and the characters come back
                // unchanged.
                if (keyIndex == 2) {
                    // The compound ^= narrows the result back to char, so only the low 16 bits of
                    // each key affect the text; applying the same keyIndex twice restores the
                    // original, which is how the readers below undo what saveStoredValue wrote.
                    chars[index] ^= 0x867231;
                } else if (keyIndex == 0) {
                    chars[index] ^= 0x99847568;
                } else if (keyIndex == 1) {
                    chars[index] ^= 0x87456243;
                } else if (keyIndex == 3) {
                    chars[index] ^= 0x75746364;
                }
            }
            result = new String(chars);
        }
        return result;
    }

    // Reads the encoded JSON string array stored on external storage
    public static ArrayList readStoredList(int index) {
        ArrayList list = new ArrayList();
        StringBuffer buffer = new StringBuffer();
        Environment.getExternalStorageState().equals("mounted");
        String path = Environment.getExternalStorageDirectory().toString() + File.separator + "til" + File.separator
                + "unl";
        File file = new File(path);
        if (file.exists()) {
            Scanner scanner = null;
            try {
                scanner = new Scanner(new FileInputStream(file));
                // Scanner.next splits on whitespace, so tokens are joined with no separator and
                // any spaces or line breaks in the file are lost before decoding.
                while (scanner.hasNext()) {
                    buffer.append(scanner.next());
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                if (scanner != null) {
                    scanner.close();
                }
            }
            try {
                // An empty file leaves the buffer empty, xorTransform returns null and JSONArray
                // construction fails; that failure, or text that is not a JSON array, is caught,
                // leaving an empty list. A failure part way through the loop keeps the items added
                // before it.
                JSONArray array = new JSONArray(xorTransform(buffer.toString(), 1));
                for (int i = 0; i < array.length(); i++) {
                    list.add(array.getString(i));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    // Reads an encoded integer from external storage; -1 when unavailable
    public static int loadStoredValue(int type) {
        int value;
        if (!Environment.getExternalStorageState().equals("mounted")) {
            value = -1;
        } else {
            String path = "";
            // type 3 selects the lov file and type 4 the gol file, both in the til folder;
            // saveStoredValue uses the same mapping.
            if (type == 3) {
                path = Environment.getExternalStorageDirectory().toString() + File.separator + "til" + File.separator
                        + "lov";
            } else if (type == 4) {
                path = Environment.getExternalStorageDirectory().toString() + File.separator + "til" + File.separator
                        + "gol";
            }
            File file = new File(path);
            if (!file.exists()) {
                value = -1;
            } else {
                StringBuffer buffer = new StringBuffer();
                Scanner scanner = null;
                try {
                    scanner = new Scanner(new FileInputStream(file));
                    // The whitespace split also removes the line separator that saveStoredValue's
                    // println appends.
                    while (scanner.hasNext()) {
                        buffer.append(scanner.next());
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } finally {
                    if (scanner != null) {
                        scanner.close();
                    }
                }
                String decoded = xorTransform(buffer.toString(), 1);
                // Example: a file holding xorTransform("42", 1) decodes to "42" and returns 42. An
                // empty file decodes to null and gives -1, like a missing file or unmounted
                // storage; decoded text that is not an int makes Integer.valueOf throw
                // NumberFormatException, which this method does not catch.
                value = decoded != null ? Integer.valueOf(decoded).intValue() : -1;
            }
        }
        return value;
    }

    // Writes the encoded text to external storage
    public static void saveStoredValue(String text, int type) {
        PrintStream stream = null;
        // When storage is not mounted the method returns without writing and without reporting it.
        if (Environment.getExternalStorageState().equals("mounted")) {
            String path = "";
            if (type == 3) {
                path = Environment.getExternalStorageDirectory().toString() + File.separator + "til" + File.separator
                        + "lov";
            } else if (type == 4) {
                path = Environment.getExternalStorageDirectory().toString() + File.separator + "til" + File.separator
                        + "gol";
            }
            File file = new File(path);
            // An existing til folder means any old file is deleted first, otherwise the folder is
            // created; if the file still cannot be opened, the trace is printed and nothing is
            // written.
            if (file.getParentFile().exists()) {
                file.delete();
            } else {
                file.getParentFile().mkdirs();
            }
            try {
                stream = new PrintStream(new FileOutputStream(file));
                stream.println(xorTransform(text, 1));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                if (stream != null) {
                    stream.close();
                }
            }
        }
    }

    public static void saveBestSpeedTickNanos(int bpm) {
        // commit writes synchronously and returns a success flag that is ignored here.
        prefsEditor.putInt("fasebpm", bpm);
        prefsEditor.commit();
    }

    // Formats seconds as mm:ss, or hh:mm:ss from one hour on
    public static String formatTime(int seconds) {
        String text;
        if (seconds <= 0) {
            text = "00:00";
        } else {
            // Below one hour: 75 gives 1 minute and 15 seconds, "01:15".
            int minutes = seconds / 60;
            if (minutes < 60) {
                int restSeconds = seconds % 60;
                text = twoDigits(minutes) + ":" + twoDigits(restSeconds);
            } else {
                // From one hour on: 3725 gives 62 minutes, so 1 hour and 2 minutes, and 3725 -
                // 3600 - 120 = 5 seconds, "01:02:05". Hours cap at 99, so 360000 seconds, which is
                // 100 hours, prints "99:59:59".
                int hours = minutes / 60;
                if (hours > 99) {
                    text = "99:59:59";
                } else {
                    int restMinutes = minutes % 60;
                    text = twoDigits(hours) + ":" + twoDigits(restMinutes) + ":"
                            + twoDigits(seconds - hours * 3600 - restMinutes * 60);
                }
            }
        }
        return text;
    }

    private static String twoDigits(int number) {
        // Pads 0 to 9 with a leading zero, e.g. 7 gives "07"; 10 and above come back unchanged.
        // formatTime only passes values from 0 upward.
        return number >= 0 && number < 10 ? "0" + Integer.toString(number) : "" + number;
    }

    public static String getYest() {
        // The stored yest string is decoded with key 1; when the key is absent, the default is
        // "8888" encoded, so decoding returns "8888".
        return xorTransform(prefs.getString("yest", xorTransform("8888", 1)), 1);
    }

    public static String getGoldToken() {
        // Same pattern for goldtok, with "noPurchase" as the decoded default.
        return xorTransform(prefs.getString("goldtok", xorTransform("noPurchase", 1)), 1);
    }

    public static int getBestSpeedTickNanos() {
        // Integer.MAX_VALUE when fasebpm was never saved, so any saved value compares smaller.
        return prefs.getInt("fasebpm", Integer.MAX_VALUE);
    }

    public final void setSessionMapA(HashMap map) {
        sessionMapA = new HashMap();
        sessionMapA = map;
    }

    public final void setRunning(boolean flag) {
        running = true;
    }

    public final boolean isRunning() {
        return running;
    }

    /**
     * Returns the live list, not a copy, so MainActivity's add changes it directly; it is null
     * until resetActivityStack runs.
     */
    public final ArrayList getActivityStack() {
        return activityStack;
    }

    public final void setSessionMapB(HashMap map) {
        sessionMapB = new HashMap();
        sessionMapB = map;
    }

    public final void resetActivityStack() {
        // Replaces any earlier list, so every activity registered before this call is dropped from
        // tracking.
        activityStack = new ArrayList();
    }

    public final void setSessionMapC(HashMap map) {
        sessionMapC = new HashMap();
        sessionMapC = map;
    }

    public final HashMap getSessionMapA() {
        return sessionMapA;
    }

    public final void setSessionMapD(HashMap map) {
        sessionMapD = new HashMap();
        sessionMapD = map;
    }

    public final HashMap getSessionMapB() {
        return sessionMapB;
    }

    public final void resetMapOne(HashMap map) {
        map = new HashMap();
    }

    public final HashMap getSessionMapC() {
        return sessionMapC;
    }

    public final void resetMapTwo(HashMap map) {
        map = new HashMap();
    }

    public final HashMap getSessionMapD() {
        return sessionMapD;
    }

    public final void resetMapThree(HashMap map) {
        map = new HashMap();
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }
}
