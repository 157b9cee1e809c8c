/*
 * A custom LinearLayout that builds a phone dial pad, keeps the digits typed so far in
 * phoneNumberBuffer, and turns them into calls, contact searches, speed dials and a device-id
 * dialog. initializeLayout must run before anything that touches child views: it picks a layout
 * from AppSettings.dialPadStyle and the screen orientation, finds the digit buttons and labels,
 * wires shared click, long-click, text and touch listeners, and then applies skin colours and
 * drawables. Each change to the buffer is shown through refreshDialBar, and onPhoneNumberChanged
 * starts a LookupTask, cancelling the previous one. filterContacts writes filterResults, which
 * lookupContact later reads, so the two share that list together with currentFilter and
 * searchMode.
 */
package belvenex.rocketdial.pro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import belvenex.rocketdial.model.ContactFilter;
import belvenex.rocketdial.model.PhoneEntry;
import belvenex.rocketdial.pro.ComonUtils.Common;
import belvenex.rocketdial.pro.ComonUtils.DialpadLayout;
import belvenex.rocketdial.pro.data.AppSettings;
import belvenex.rocketdial.pro.data.ContactLookup;
import belvenex.rocketdial.pro.data.ContactRecord;
import belvenex.rocketdial.pro.ui.DialPadController;
import belvenex.rocketdial.trail.R;

import java.util.ArrayList;

/**
 * Holds all dial pad state in instance fields, many of them public or package-visible;
 * DialPadHelper and the listeners built in initializeLayout each receive this view in their
 * constructors.
 */
public class DialPad extends LinearLayout {
    protected static double gestureThreshold = 100.0;

    /**
     * Set by initializeLayout. clearPhoneNumber checks it for null before calling it, but
     * notifyDismiss does not, so notifyDismiss needs initialization to have run.
     */
    private DialPadController controller;
    /**
     * Root searched by every findViewById call here: a DialpadLayout for style 0, otherwise the
     * result of inflating into this view with this view as root, which LayoutInflater returns as
     * the root itself.
     */
    View layoutView;
    Context context;
    /**
     * The digit buttons are looked up in initializeLayout; all of them and the delete button share
     * one click listener instance and one long-click listener instance.
     */
    private Button digit1Button;

    private Button digit2Button;

    private Button digit3Button;

    private Button digit4Button;

    private Button digit5Button;

    private Button digit7Button;

    private Button digit8Button;

    private Button digit6Button;

    private Button digit9Button;

    private Button digit10Button;

    private Button digit11Button;

    private Button digit12Button;

    private Button digit14Button;

    private Button deleteButton;

    /**
     * messageButton and addContactButton are looked up only for a non-zero style in portrait, so
     * in every other case they stay null and each later use checks for that.
     */
    private Button messageButton;

    private Button addContactButton;

    /**
     * The twelve label TextViews are found in applyLanguageLabels; the skin code colours them
     * later in initializeLayout, which works because applyLanguageLabels is called first.
     */
    private TextView button1Text;

    private TextView button2Text;

    private TextView button3Text;

    private TextView button4Text;

    private TextView button5Text;

    private TextView button6Text;

    private TextView button7Text;

    private TextView button8Text;

    private TextView button9Text;

    private TextView button10Text;

    private TextView button11Text;

    private TextView button12Text;

    /**
     * Image behind the digit grid; onInterceptTouchEvent uses its drawing bounds to decide whether
     * a touch is handed to gesture detection.
     */
    private ImageView buttonList;

    /**
     * Reused on every ACTION_DOWN instead of allocating a new Rect per touch.
     */
    private Rect buttonListBounds;

    /**
     * Decided on ACTION_DOWN and kept for the rest of that touch sequence, so moves and the final
     * lift follow the decision made when the finger went down.
     */
    private boolean touchOnButtonList;

    /**
     * True only while resetNumber empties the buffer and redraws the dial bar, including the
     * text-watcher callbacks that the redraw triggers.
     */
    boolean clearing;

    private LayoutInflater layoutInflater;

    private TextWatcher textWatcher;

    protected DialPadCallback callback;

    /**
     * Guards the lazy creation of the shared RocketDial.toneGenerator in playTone so that two
     * calls cannot both see null and both create a generator.
     */
    private Object lock = new Object();

    public String[] pendingNumbers;

    public ContactRecord currentRecord;

    /**
     * Created empty the first time setPhoneNumber runs and otherwise not touched in this class.
     */
    private ArrayList pendingEntries;

    /**
     * Created with this view while the constructor is still running, before any child views exist.
     */
    public DialPadHelper dialPadHelper = new DialPadHelper(this);

    /**
     * Picks the flag set filterContacts hands to the searcher; the value 10 additionally stops
     * onPhoneNumberChanged from starting a lookup.
     */
    public int currentFilter = 0;

    /**
     * Read throughout initializeLayout to decide whether the portrait-only side buttons, message
     * button and add-contact button exist.
     */
    public int orientation;

    /**
     * Shows the formatted number. It is null until initializeLayout finds it, and refreshDialBar
     * skips drawing while it is null.
     */
    TextView phoneNumberScreen = null;

    /**
     * Set only at the very end of initializeLayout, so a run that throws before then leaves it
     * false and the next call tries again.
     */
    private boolean initialized = false;

    /**
     * Reset to 0 by refreshDialBar and by refreshPhoneNumberScreenWithLookup before a new lookup
     * begins.
     */
    protected int lookupState;

    /**
     * Unformatted copy of the buffer taken by refreshDialBar; openNumberAction passes it on, using
     * an empty string when it is null.
     */
    protected String currentNumber;

    /**
     * Cleared whenever the number is reset, replaced or redrawn, so a match found for earlier
     * digits cannot stay attached to new ones.
     */
    protected PhoneEntry currentEntry;

    /**
     * 1 routes lookupContact to the T9 match calls and 2 to the Latin match call; any other value
     * makes lookupContact return null. The same value is passed to every search in filterContacts.
     */
    public int searchMode = 0;

    /**
     * The digits exactly as typed, without formatting; refreshDialBar, the lookup task start,
     * speed dial and dialCurrentNumber all read it, so it is the single source of the current
     * number.
     */
    public StringBuffer phoneNumberBuffer = new StringBuffer();

    /**
     * Starts as the shared ContactLookup.contacts list and may be swapped by setContacts; every
     * search in filterContacts runs over it.
     */
    protected ArrayList contacts;

    /**
     * Written by filterContacts and read by lookupContact, so a lookup always sees the list from
     * the most recent filter run.
     */
    public ArrayList filterResults;

    /**
     * Gate for onPhoneNumberChanged; refreshDialBar sets it back to true on every redraw.
     */
    protected boolean watchEnabled = true;

    boolean lookupEnabled = true;

    protected boolean dialEnabled = true;

    /**
     * These flags are set together by setFilterFlags and used only in the default branch of
     * filterContacts; the numbered filters pass fixed values instead.
     */
    public boolean searchByNumber;

    public boolean searchByName;

    public boolean searchByNickname;

    public boolean searchByCompany;

    public boolean searchByEmail;

    public boolean searchByAddress;

    public boolean searchByGroup;

    public boolean searchByFavorite;

    public boolean searchByCallHistory;

    public boolean searchByAlias;

    public boolean searchByPinyin;

    public boolean searchCallHistoryName;

    public boolean searchCallHistoryPhone;

    /**
     * Builds only the state that needs no child views: the pad-wide gesture detector, the reusable
     * bounds rectangle, an empty buffer and the inflater. Buttons, labels and the dial bar do not
     * exist until initializeLayout runs.
     */
    public DialPad(Context c, AttributeSet attrs) {
        super(c, attrs);
        // Created here because onInterceptTouchEvent feeds it even before the layout is complete.
        gestureDetector = new GestureDetector(c, new DialPadGestureListener(
                this));
        buttonListBounds = new Rect();
        phoneNumberBuffer = new StringBuffer();
        context = c;
        layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Shares the list object with ContactLookup rather than copying it, so changes made there
        // are seen by searches here until setContacts replaces it.
        contacts = ContactLookup.contacts;
    }

    /**
     * Resets currentNumber and currentEntry only when the buffer is null or empty; for a buffer
     * such as "123" nothing changes. Errors are logged, not rethrown.
     */
    private void clearCurrentNumber(StringBuffer sb) {
        try {
            if (sb == null) {
                currentNumber = "";
                currentEntry = null;
            } else if (sb.toString().length() == 0) {
                currentNumber = "";
                currentEntry = null;
            }
        } catch (Exception e) {
            Logger.error("RocketDial.DialPad", e);
        }
    }

    /**
     * Prefers RocketDial.appResources when it has been set and falls back to this view's context
     * otherwise.
     */
    final String getStringResource(int id) {
        if (RocketDial.appResources != null) {
            return RocketDial.appResources.getString(id);
        }

        return context.getString(id);
    }

    /**
     * Picks one record out of filterResults, so filterContacts must have filled that list first.
     * Mode 1 first prepares the list with the T9 match option and then matches it against key and
     * currentFilter; mode 2 uses the Latin match option and does not use key; any other mode
     * returns null.
     */
    public final ContactRecord lookupContact(String key) {
        ContactRecord record = null;

        switch (searchMode) {
            case 1:
                RocketDial.contactSearcher.prepareT9Match(filterResults,
                        AppSettings.t9MatchOption);
                record = RocketDial.contactSearcher.findT9Match(filterResults,
                        key, currentFilter);
                break;
            case 2:
                record = RocketDial.contactSearcher.findLatinMatch(filterResults,
                        AppSettings.latinMatchOption);
                break;
        }
        return record;
    }

    /**
     * Copies the buffer into currentNumber, formats it with Common.formatNumber and writes the
     * result to the dial bar. It also clears the matched entry, resets lookupState and re-enables
     * watchEnabled, so every redraw starts from a clean match state.
     */
    public final void refreshDialBar() {
        try {
            currentEntry = null;
            lookupState = 0;

            Logger.debug("RocketDial.DialPad", "Set curOperatingPhoneNum = "
                    + phoneNumberBuffer.toString());

            if (phoneNumberBuffer != null) {
                currentNumber = phoneNumberBuffer.toString();
            }

            watchEnabled = true;

            String tmp = "";

            if (currentNumber != null) {
                tmp = currentNumber;
                String s = Common.formatNumber(currentNumber, true, true);

                // A null or empty result from the formatter keeps the raw digits, so the dial bar
                // never goes blank for a non-empty number.
                if (s != null && !s.equals("")) {
                    tmp = s;
                }
            }

            // Shrink the text as the number gets longer
            if (phoneNumberScreen != null) {
                // Sizes count the displayed text with any formatting characters: 8 characters or
                // fewer give 30, 9 or 10 give 29, 11 gives 27, 14 gives 21, 18 gives 16 and
                // anything from 19 up gives 15. An empty number also gets 30.
                if (tmp.length() < 9) {
                    phoneNumberScreen.setTextSize(30);
                } else if (tmp.length() < 11) {
                    phoneNumberScreen.setTextSize(29);
                }

                else if (11 == tmp.length()) {
                    phoneNumberScreen.setTextSize(27);
                } else if (12 == tmp.length()) {
                    phoneNumberScreen.setTextSize(24);
                } else if (13 == tmp.length()) {
                    phoneNumberScreen.setTextSize(23);
                } else if (14 == tmp.length()) {
                    phoneNumberScreen.setTextSize(21);
                } else if (15 == tmp.length()) {
                    phoneNumberScreen.setTextSize(19);
                } else if (16 == tmp.length()) {
                    phoneNumberScreen.setTextSize(18);
                }

                else if (17 == tmp.length()) {
                    phoneNumberScreen.setTextSize(17);
                } else if (18 == tmp.length()) {
                    phoneNumberScreen.setTextSize(16);
                } else {
                    phoneNumberScreen.setTextSize(15);
                }

                // Changing the text here fires the TextWatcher attached to this view in
                // initializeLayout.
                phoneNumberScreen.setText(tmp);
            }

        } catch (Exception e) {
            Logger.error("RocketDial.DialPad", e);
        }
    }

    /**
     * Plays a short keypad tone when tones are enabled and the ringer is in normal mode; silent
     * and vibrate modes return before anything is created. The context must be an Activity,
     * because it is cast to one to route the volume keys to the music stream.
     */
    final void playTone(int tone) {
        if (AppSettings.dtmfToneEnabled) {
            AudioManager audioManager = (AudioManager) context
                    .getSystemService(Context.AUDIO_SERVICE);

            if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT
                    || audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
                return;
            }

            synchronized (lock) {
                if (RocketDial.toneGenerator == null) {
                    // Created once and kept in RocketDial, so later calls reuse it and its volume
                    // stays at AppSettings.dtmfToneVolume as read at creation time.
                    RocketDial.toneGenerator = new ToneGenerator(
                            AudioManager.STREAM_MUSIC,
                            AppSettings.dtmfToneVolume);
                    ((Activity) context)
                            .setVolumeControlStream(AudioManager.STREAM_MUSIC);
                }

                // Passing -1 only makes sure the generator exists, without sounding a tone; any
                // other value plays for 80 milliseconds.
                if (tone != -1) {
                    RocketDial.toneGenerator.startTone(tone, 80);
                }
            }
        }
    }

    /**
     * Builds the whole visible pad once; later calls return at once. The order matters: layout
     * first, then the dial bar, buttons and listeners, then applyLanguageLabels, and only then the
     * skin, because the skin colours the label views that applyLanguageLabels finds. Any exception
     * outside the skin stage is logged and leaves initialized false.
     */
    public final void initializeLayout(DialPadController controller) {
        try {
            if (initialized) {
                return;
            }

            // This and the t2 and t3 stamps below only feed debug log lines timing each stage.
            long timeused = System.currentTimeMillis();
            this.controller = controller;

            Display display = ((Activity) context)
                    .getWindowManager().getDefaultDisplay();
            // Display.getOrientation() returns a Surface rotation, not a Configuration constant.
            // ROTATION_0 falls back to the configuration orientation, and then to comparing
            // display width and height; a turned display takes the configuration orientation.
            // From this point the value is reduced to portrait or landscape.
            orientation = display.getOrientation();

            if (orientation == Surface.ROTATION_0) {
                orientation = getResources().getConfiguration().orientation;

                if (orientation == Configuration.ORIENTATION_UNDEFINED) {
                    // Equal width and height give ORIENTATION_SQUARE; otherwise a 480 by 800
                    // display counts as portrait and 800 by 480 as landscape.
                    if (display.getWidth() == display.getHeight()) {
                        orientation = Configuration.ORIENTATION_SQUARE;
                    } else {
                        if (display.getWidth() < display.getHeight()) {
                            orientation = Configuration.ORIENTATION_PORTRAIT;
                        } else {
                            orientation = Configuration.ORIENTATION_LANDSCAPE;
                        }
                    }
                }
            } else {
                orientation = getResources().getConfiguration().orientation;
            }

            // Square and undefined values both end up as landscape here, which is what the later
            // portrait-only checks rely on.
            if (orientation != Configuration.ORIENTATION_PORTRAIT)
            {
                orientation = Configuration.ORIENTATION_LANDSCAPE;
            }

            Logger.debug("RocketDial.DialPad", "Got morentation = " + orientation);

            // Style 0 builds a DialpadLayout in code and adds it as a child; styles 1 to 3 inflate
            // their own XML layouts and any other value inflates the plain dialpad layout, in each
            // case straight into this view.
            switch (AppSettings.dialPadStyle) {
                case 0: {
                    try {
                        Logger.debug("RocketDial.DialPad", "Dialpad initializeNormalDialpad .... ");
                        int w = context.getResources()
                                .getDimensionPixelSize(R.dimen.dialpad_width);
                        int h = context.getResources()
                                .getDimensionPixelSize(R.dimen.dialpad_height);
                        Logger.debug("RocketDial.DialPad", "Got dimensioned Pixel size (height) ="
                                + h);

                        Logger.debug("RocketDial.DialPad", "Got dimensioned Pixel size (width) ="
                                + w);
                        // Has its own handler, so a failure while building it is only logged; if
                        // layoutView is still null afterwards, the findViewById calls below throw
                        // into the outer handler and initialization is retried next time.
                        this.layoutView = new DialpadLayout(this.context);

                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                                w, h);
                        params.gravity = Gravity.BOTTOM;

                        this.layoutView.setLayoutParams(params);
                        addView(this.layoutView);
                    } catch (Exception e) {
                        Logger.error("RocketDial.DialPad", e);
                    }
                }
                    break;
                case 1: {
                    // right
                    layoutView = layoutInflater.inflate(
                            R.layout.dialpad_with_rightsidebuttons, this);
                }
                    break;
                case 2: {
                    // left
                    layoutView = layoutInflater.inflate(
                            R.layout.dialpad_with_leftsidebuttons, this);
                }
                    break;
                case 3: {
                    // bottom - style
                    layoutView = layoutInflater.inflate(
                            R.layout.dialpad_with_bottomsidebuttons, this);
                }
                    break;
                default: {
                    layoutView = layoutInflater.inflate(R.layout.dialpad, this);
                }
                    break;
            }

            Logger.debug("RocketDial.DialPad", "DialPad inflation from xml file used time = "
                    + (System.currentTimeMillis() - timeused));

            long t2 = System.currentTimeMillis();

            // Get PhoneNumber Screen
            phoneNumberScreen = (TextView) layoutView
                    .findViewById(R.id.phonenumberscreen);
            phoneNumberScreen.setTextColor(Color.parseColor(RocketDial.themeResources
                    .getString(R.string.mdialpad_dialbar_textcolor)));
            textWatcher = new NumberTextWatcher(this);
            phoneNumberScreen.addTextChangedListener(textWatcher);

            // A second detector, separate from the pad-wide one, is handed to the dial bar's touch
            // listener together with this view.
            GestureDetector dialbarGestureDetector = new GestureDetector(
                    new DialBarGestureListener(this));

            phoneNumberScreen
                    .setOnTouchListener(new DialBarTouchListener(this,
                            dialbarGestureDetector));

            // Blanks the dial bar only when there is no number yet; with digits already in the
            // buffer the text is left as it is.
            if (phoneNumberScreen != null
                    && (phoneNumberBuffer == null || phoneNumberBuffer
                            .length() == 0)) {
                phoneNumberScreen.setText("");
            }

            long t3 = System.currentTimeMillis();
            Logger.debug("RocketDial.DialPad", "doFill: Time Used InitDialBar is " + (t3 - t2));

            // Load Number Buttons
            digit1Button = (Button) layoutView.findViewById(R.id.button1);
            digit2Button = (Button) layoutView.findViewById(R.id.button2);
            digit3Button = (Button) layoutView.findViewById(R.id.button3);
            digit4Button = (Button) layoutView.findViewById(R.id.button4);
            digit5Button = (Button) layoutView.findViewById(R.id.button5);
            digit6Button = (Button) layoutView.findViewById(R.id.button6);
            digit7Button = (Button) layoutView.findViewById(R.id.button7);
            digit8Button = (Button) layoutView.findViewById(R.id.button8);
            digit9Button = (Button) layoutView.findViewById(R.id.button9);
            digit10Button = (Button) layoutView.findViewById(R.id.button10);
            digit11Button = (Button) layoutView.findViewById(R.id.button11);
            digit12Button = (Button) layoutView.findViewById(R.id.button12);
            digit14Button = (Button) layoutView.findViewById(R.id.button14);
            deleteButton = (Button) layoutView.findViewById(R.id.button15);

            // The message and add-contact buttons are looked up only for non-zero styles in
            // portrait, which matches the layouts that place buttons beside or below the grid.
            if (AppSettings.dialPadStyle != 0
                    && orientation != Configuration.ORIENTATION_LANDSCAPE)
            {
                messageButton = (Button) layoutView.findViewById(R.id.button16);
                addContactButton = (Button) layoutView
                        .findViewById(R.id.button17);
            }

            // Number button click listeners
            DigitClickListener clickListener = new DigitClickListener(this);

            DigitLongClickListener longClickListener = new DigitLongClickListener(
                    this);

            digit1Button.setOnClickListener(clickListener);
            digit2Button.setOnClickListener(clickListener);
            digit3Button.setOnClickListener(clickListener);
            digit4Button.setOnClickListener(clickListener);
            digit5Button.setOnClickListener(clickListener);
            digit6Button.setOnClickListener(clickListener);
            digit7Button.setOnClickListener(clickListener);
            digit8Button.setOnClickListener(clickListener);
            digit9Button.setOnClickListener(clickListener);
            digit10Button.setOnClickListener(clickListener);
            digit11Button.setOnClickListener(clickListener);
            digit12Button.setOnClickListener(clickListener);
            digit14Button.setOnClickListener(clickListener);
            deleteButton.setOnClickListener(clickListener);

            // The same style and orientation test as above, with extra null checks because a
            // layout may lack either button.
            if (AppSettings.dialPadStyle != 0
                    && orientation != Configuration.ORIENTATION_LANDSCAPE)
            {
                if (messageButton != null) {
                    messageButton.setOnClickListener(clickListener);
                }
                if (addContactButton != null) {
                    addContactButton.setOnClickListener(clickListener);
                }
            }

            digit1Button.setOnLongClickListener(longClickListener);
            digit2Button.setOnLongClickListener(longClickListener);
            digit3Button.setOnLongClickListener(longClickListener);
            digit4Button.setOnLongClickListener(longClickListener);
            digit5Button.setOnLongClickListener(longClickListener);
            digit6Button.setOnLongClickListener(longClickListener);
            digit7Button.setOnLongClickListener(longClickListener);
            digit8Button.setOnLongClickListener(longClickListener);
            digit9Button.setOnLongClickListener(longClickListener);
            digit10Button.setOnLongClickListener(longClickListener);
            digit11Button.setOnLongClickListener(longClickListener);
            digit12Button.setOnLongClickListener(longClickListener);
            digit14Button.setOnLongClickListener(longClickListener);
            deleteButton.setOnLongClickListener(longClickListener);

            // The side strip gets its own touch listener under the same style and orientation
            // rule; sideButtons stays null otherwise and all later background code checks it.
            if (AppSettings.dialPadStyle != 0
                    && orientation != Configuration.ORIENTATION_LANDSCAPE)
            {
                sideButtons = (LinearLayout) layoutView
                        .findViewById(R.id.sidebuttons);

                if (sideButtons != null) {
                    sideButtons
                            .setOnTouchListener(new SideButtonsTouchListener(
                                    this));
                }
            }

            t2 = System.currentTimeMillis();
            Logger.debug("RocketDial.DialPad", "doFill: Time Used initNumberButtons is "
                    + (t2 - t3));

            // Set Language display
            {
                // The text for the labels depends on the current language
                applyLanguageLabels();
                t3 = System.currentTimeMillis();
                Logger.debug("RocketDial.DialPad",
                        "doFill: Time Used initDialPadButtonsBasedonT9Language is "
                                + (t3 - t2));
            }

            {// Start load skin
                // skinStartTime keeps the start of the skin stage for the total logged at its end,
                // while t2 and t3 move forward per step.
                t2 = t3;
                long skinStartTime = t3;
                // Skin "1" draws from this app's own resources by id; any other skin draws through
                // RocketDial.themeResources. equals is called on the setting directly, so it must
                // be non-null at this point.
                boolean useRId = AppSettings.skin.equals("1");
                try {
                    // Present only when the portrait side-button layout was used.
                    if (addContactButton != null) {
                        if (useRId) {
                            addContactButton
                                    .setBackgroundResource(R.drawable.dialpad_addcontactbutton);
                        } else {
                            addContactButton
                                    .setBackgroundDrawable(RocketDial.themeResources
                                            .getDrawable(R.drawable.dialpad_addcontactbutton));
                        }
                    }

                    if (useRId) {
                        deleteButton.setBackgroundResource(R.drawable.delete);
                    } else {
                        deleteButton.setBackgroundDrawable(RocketDial.themeResources
                                .getDrawable(R.drawable.delete));
                    }

                    // Styles 1 and 2 always get the inline call and message drawables; style 3
                    // gets the bottom-bar drawable and call and message texts only in portrait,
                    // and every other case falls back to the inline drawables.
                    if (AppSettings.dialPadStyle == 1
                            || AppSettings.dialPadStyle == 2)
                    {

                        Logger.debug("RocketDial.DialPad", "RocketDial.mDialPadStyle = "
                                + AppSettings.dialPadStyle + " Set default style");
                        // Default style
                        if (digit14Button != null) {
                            if (useRId) {
                                digit14Button
                                        .setBackgroundResource(R.drawable.dialinbarbutton);
                            } else {
                                digit14Button.setBackgroundDrawable(RocketDial.themeResources
                                        .getDrawable(R.drawable.dialinbarbutton));
                            }
                        }

                        if (messageButton != null) {
                            if (useRId) {
                                messageButton
                                        .setBackgroundResource(R.drawable.dialpad_dosmsbutton);
                            } else {
                                messageButton.setBackgroundDrawable(RocketDial.themeResources
                                        .getDrawable(R.drawable.dialpad_dosmsbutton));
                            }
                        }
                    } else {
                        if (AppSettings.dialPadStyle == 3
                                && orientation != Configuration.ORIENTATION_LANDSCAPE)
                        {

                            Logger.debug("RocketDial.DialPad", "RocketDial.mDialPadStyle = "
                                    + AppSettings.dialPadStyle
                                    + " Set to Bottombar Style");
                            // Call and message buttons

                            if (digit14Button != null) {
                                if (useRId) {
                                    digit14Button
                                            .setBackgroundResource(R.drawable.button_in_bottomstyle_dialpad_button);
                                } else {
                                    digit14Button.setBackgroundDrawable(RocketDial.themeResources
                                            .getDrawable(R.drawable.button_in_bottomstyle_dialpad_button));
                                }
                            }

                            if (messageButton != null) {
                                if (useRId) {
                                    messageButton
                                            .setBackgroundResource(R.drawable.button_in_bottomstyle_dialpad_button);
                                } else {
                                    messageButton.setBackgroundDrawable(RocketDial.themeResources
                                            .getDrawable(R.drawable.button_in_bottomstyle_dialpad_button));
                                }
                            }

                            // The call and message captions come from RocketDial.appResources, so
                            // that must be set when the bottom style is shown in portrait.
                            if (digit14Button != null) {
                                digit14Button.setText(RocketDial.appResources
                                        .getString(R.string.slidebar_text_call));
                            }

                            if (messageButton != null) {
                                messageButton.setText(RocketDial.appResources
                                        .getString(R.string.slidebar_text_message));
                            }
                        } else {
                            // Default style
                            Logger.debug("RocketDial.DialPad", "RocketDial.mDialPadStyle = "
                                    + AppSettings.dialPadStyle
                                    + "morientation = LANDSCAPE Set to default Style");

                            if (digit14Button != null) {
                                if (useRId) {
                                    digit14Button
                                            .setBackgroundResource(R.drawable.dialinbarbutton);
                                } else {
                                    digit14Button.setBackgroundDrawable(RocketDial.themeResources
                                            .getDrawable(R.drawable.dialinbarbutton));
                                }
                            }

                            if (messageButton != null) {
                                if (useRId) {
                                    messageButton
                                            .setBackgroundResource(R.drawable.dialpad_dosmsbutton);
                                } else {
                                    messageButton.setBackgroundDrawable(RocketDial.themeResources
                                            .getDrawable(R.drawable.dialpad_dosmsbutton));
                                }
                            }
                        }
                    }

                    t3 = System.currentTimeMillis();
                    // Looked up again only if it is still null; normally it was found at the start
                    // of initialization.
                    if (phoneNumberScreen == null) {
                        phoneNumberScreen = (TextView) layoutView
                                .findViewById(R.id.phonenumberscreen);
                    }
                    long t_tmp = System.currentTimeMillis();

                    Logger.debug("RocketDial.DialPad", "Looking for phonnumber screen used time = "
                            + (t_tmp - t3));

                    // Bottom style takes dialbar_bottomstyle from theme resources for every skin;
                    // the other styles follow useRId like the buttons.
                    if (AppSettings.dialPadStyle == 3) {
                        if (AppSettings.skin != null
                                && AppSettings.skin
                                        .equals("3"))
                        {
                            phoneNumberScreen.setBackgroundDrawable(RocketDial.themeResources
                                    .getDrawable(R.drawable.dialbar_bottomstyle));
                        } else {
                            phoneNumberScreen.setBackgroundDrawable(RocketDial.themeResources
                                    .getDrawable(R.drawable.dialbar_bottomstyle));
                        }
                    } else {
                        if (useRId) {
                            phoneNumberScreen
                                    .setBackgroundResource(R.drawable.dialbar);
                        } else {
                            phoneNumberScreen
                                    .setBackgroundDrawable(RocketDial.themeResources
                                            .getDrawable(R.drawable.dialbar));
                        }
                    }

                    t2 = t_tmp;
                    t3 = System.currentTimeMillis();
                    Logger.debug("RocketDial.DialPad",
                            "Set resource to phonnumber dialbar screen used time = "
                                    + (t3 - t2));

                    // Now set digit button text
                    {
                        // Pictures replace the letters when the setting is on or when the theme
                        // string reads "1", with "0" as its default. Picture mode blanks the
                        // letter text on digits 2 to 9, and the theme-forced case also blanks
                        // digit 12; digit 1 keeps its text. Otherwise the English letter groups
                        // and the digit 12 caption are set from string resources.
                        boolean useButtonPictures = AppSettings.useButtonPictures;

                        int flag = 0;
                        String tmpSet = RocketDial.themeResources.getString(
                                R.string.bdialpad_usepictured_english, "0");

                        if (tmpSet != null && tmpSet.equals("1")) {
                            useButtonPictures = true;
                            flag = 1;
                        }

                        if (useButtonPictures) {
                            digit2Button.setText("");
                            digit3Button.setText("");
                            digit4Button.setText("");
                            digit5Button.setText("");
                            digit6Button.setText("");
                            digit7Button.setText("");
                            digit8Button.setText("");
                            digit9Button.setText("");
                            if (1 == flag)

                            {
                                digit12Button.setText("");
                            }

                        } else {
                            digit1Button.setText(R.string.number1_text);
                            digit2Button.setText(R.string.english_abc);
                            digit3Button.setText(R.string.english_def);
                            digit4Button.setText(R.string.english_ghi);

                            digit5Button.setText(R.string.english_jkl);
                            digit6Button.setText(R.string.english_mno);
                            digit7Button.setText(R.string.english_pqrs);
                            digit8Button.setText(R.string.english_tuv);
                            digit9Button.setText(R.string.english_wxyz);

                            digit12Button.setText(R.string.english_t9);
                        }
                    }

                    t2 = t3;
                    t3 = System.currentTimeMillis();
                    Logger.debug("RocketDial.DialPad", "Set text to buttons  used time = "
                            + (t3 - t2));

                    // Set text color
                    {
                        // The user's colour is used only when custom text colour is on; otherwise
                        // the theme colour string is parsed, with white given to the theme lookup
                        // as its default. The label views were found by applyLanguageLabels above,
                        // so that call must stay before this block.
                        int colorsetting = AppSettings.secondLanguageTextColor;

                        if (!AppSettings.useCustomTextColor) {
                            String tmpColor = RocketDial.themeResources.getString(
                                    R.string.mdialpad_secondlang_textcolor,
                                    Color.WHITE);

                            if (tmpColor != null) {
                                colorsetting = Color.parseColor(tmpColor);
                            }
                        }

                        button2Text.setTextColor(colorsetting);
                        button3Text.setTextColor(colorsetting);
                        button4Text.setTextColor(colorsetting);

                        button5Text.setTextColor(colorsetting);
                        button6Text.setTextColor(colorsetting);
                        button7Text.setTextColor(colorsetting);
                        button8Text.setTextColor(colorsetting);
                        button9Text.setTextColor(colorsetting);
                        button1Text.setTextColor(colorsetting);
                        button10Text.setTextColor(colorsetting);
                        button11Text.setTextColor(colorsetting);
                        button12Text.setTextColor(colorsetting);
                    }

                    t2 = t3;
                    t3 = System.currentTimeMillis();
                    Logger.debug("RocketDial.DialPad", "Set text color  used time = "
                            + (t3 - t2));

                    // Background
                    buttonList = (ImageView) layoutView
                            .findViewById(R.id.buttonlist);

                    // Default skin: digit drawables come from this app's resources by id and digit
                    // text takes RocketDial.buttonTextColor; digits 10, 11 and 14 keep their
                    // layout text colour.
                    if (useRId) {
                        if (buttonList != null) {
                            buttonList
                                    .setBackgroundResource(R.drawable.numberpad_02);
                        }

                        t2 = t3;
                        t3 = System.currentTimeMillis();
                        Logger.debug("RocketDial.DialPad", "Set mbuttonlist background  used time = "
                                + (t3 - t2));

                        Logger.debug("RocketDial.DialPad", "RocketDial.mSkinUsed is Default");
                        Logger.debug("RocketDial.DialPad", "RocketDial.mDialPadStyle =  "
                                + AppSettings.dialPadStyle);
                        // Default skin
                        // Set button text to the color specified.
                        int color = Color.parseColor(RocketDial.buttonTextColor);

                        digit1Button.setTextColor(color);
                        digit2Button.setTextColor(color);
                        digit3Button.setTextColor(color);

                        digit4Button.setTextColor(color);
                        digit5Button.setTextColor(color);
                        digit6Button.setTextColor(color);
                        digit7Button.setTextColor(color);
                        digit8Button.setTextColor(color);
                        digit9Button.setTextColor(color);
                        digit12Button.setTextColor(color);
                        t2 = t3;
                        t3 = System.currentTimeMillis();
                        Logger.debug("RocketDial.DialPad", "Set text color  used time = "
                                + (t3 - t2));

                        {
                            digit1Button
                                    .setBackgroundResource(R.drawable.number1);
                            digit2Button
                                    .setBackgroundResource(R.drawable.number2);
                            digit3Button
                                    .setBackgroundResource(R.drawable.number3);

                            digit4Button
                                    .setBackgroundResource(R.drawable.number4);
                            digit5Button
                                    .setBackgroundResource(R.drawable.number5);
                            digit6Button
                                    .setBackgroundResource(R.drawable.number6);
                            digit7Button
                                    .setBackgroundResource(R.drawable.number7);
                            digit8Button
                                    .setBackgroundResource(R.drawable.number8);
                            digit9Button
                                    .setBackgroundResource(R.drawable.number9);
                            digit10Button
                                    .setBackgroundResource(R.drawable.number10);
                            digit11Button
                                    .setBackgroundResource(R.drawable.number11);
                            digit12Button
                                    .setBackgroundResource(R.drawable.number12);
                        }

                        Logger.debug("RocketDial.DialPad",
                                "Set background resource for buttons used time = "
                                + (System.currentTimeMillis() - t3));

                        // The side strip background is applied in landscape or for styles 0 to 2;
                        // style 3 in portrait gets the bottom-bar image and the bottom-style call
                        // and message drawables instead.
                        if (orientation == Configuration.ORIENTATION_LANDSCAPE
                                || AppSettings.dialPadStyle == 0
                                || AppSettings.dialPadStyle == 1
                                || AppSettings.dialPadStyle == 2)
                        {
                            if (sideButtons != null) {
                                sideButtons
                                        .setBackgroundDrawable(RocketDial.themeResources
                                                .getDrawable(R.drawable.dialpad_sidebuttonsbackground));
                            }

                        } else if (AppSettings.dialPadStyle == 3
                                && orientation != Configuration.ORIENTATION_LANDSCAPE)
                        {
                            Logger.debug("RocketDial.DialPad",
                                    "RocketDial.mDialPadStyle = 3 , Set Background to Bottomsidebar ");
                            // sideButtonsImage is found only here and in the two theme branches
                            // below, each time for style 3 in portrait.
                            sideButtonsImage = (ImageView) layoutView
                                    .findViewById(R.id.sidebuttons_img);

                            if (sideButtonsImage != null) {
                                sideButtonsImage
                                        .setBackgroundResource(R.drawable.bottomsidebar_background);
                            }

                            if (digit14Button != null) {
                                digit14Button
                                        .setBackgroundResource(R.drawable.button_in_bottomstyle_dialpad_button);
                            }

                            if (messageButton != null) {
                                messageButton
                                        .setBackgroundResource(R.drawable.button_in_bottomstyle_dialpad_button);
                            }
                        }
                    }
                    else if (AppSettings.skin
                            .equals("3"))
                    {
                        // Set button text to the color specified.
                        int color = Color.parseColor(RocketDial.buttonTextColor);

                        // Skin "3": every drawable comes from theme resources. For styles 0 to 2
                        // the dial bar text turns white; for bottom style in portrait the call
                        // button, message button and dial bar text turn black.
                        digit1Button.setTextColor(color);
                        digit2Button.setTextColor(color);
                        digit3Button.setTextColor(color);

                        digit4Button.setTextColor(color);
                        digit5Button.setTextColor(color);
                        digit6Button.setTextColor(color);
                        digit7Button.setTextColor(color);
                        digit8Button.setTextColor(color);
                        digit9Button.setTextColor(color);
                        digit12Button.setTextColor(color);

                        digit1Button
                                .setBackgroundDrawable(RocketDial.themeResources
                                        .getDrawable(R.drawable.number1));
                        digit2Button
                                .setBackgroundDrawable(RocketDial.themeResources
                                        .getDrawable(R.drawable.number2));
                        digit3Button
                                .setBackgroundDrawable(RocketDial.themeResources
                                        .getDrawable(R.drawable.number3));

                        digit4Button
                                .setBackgroundDrawable(RocketDial.themeResources
                                        .getDrawable(R.drawable.number4));
                        digit5Button
                                .setBackgroundDrawable(RocketDial.themeResources
                                        .getDrawable(R.drawable.number5));
                        digit6Button
                                .setBackgroundDrawable(RocketDial.themeResources
                                        .getDrawable(R.drawable.number6));
                        digit7Button
                                .setBackgroundDrawable(RocketDial.themeResources
                                        .getDrawable(R.drawable.number7));
                        digit8Button
                                .setBackgroundDrawable(RocketDial.themeResources
                                        .getDrawable(R.drawable.number8));
                        digit9Button
                                .setBackgroundDrawable(RocketDial.themeResources
                                        .getDrawable(R.drawable.number9));
                        digit10Button
                                .setBackgroundDrawable(RocketDial.themeResources
                                        .getDrawable(R.drawable.number10));
                        digit11Button
                                .setBackgroundDrawable(RocketDial.themeResources
                                        .getDrawable(R.drawable.number11));
                        digit12Button
                                .setBackgroundDrawable(RocketDial.themeResources
                                        .getDrawable(R.drawable.number12));

                        buttonList
                                .setBackgroundDrawable(RocketDial.themeResources
                                        .getDrawable(R.drawable.numberpad_02));

                        if (AppSettings.dialPadStyle == 0
                                || AppSettings.dialPadStyle == 1
                                || AppSettings.dialPadStyle == 2)
                        {
                            if (sideButtons != null) {
                                sideButtons
                                        .setBackgroundDrawable(RocketDial.themeResources
                                                .getDrawable(R.drawable.dialpad_sidebuttonsbackground));
                            }

                            if (phoneNumberScreen != null) {
                                phoneNumberScreen.setTextColor(Color.WHITE);
                            }

                        } else if (AppSettings.dialPadStyle == 3
                                && orientation != Configuration.ORIENTATION_LANDSCAPE)
                        {
                            sideButtonsImage = (ImageView) layoutView
                                    .findViewById(R.id.sidebuttons_img);

                            if (sideButtonsImage != null) {
                                sideButtonsImage
                                        .setBackgroundDrawable(RocketDial.themeResources
                                                .getDrawable(R.drawable.bottomsidebar_background));
                            }

                            if (digit14Button != null) {
                                digit14Button
                                        .setBackgroundDrawable(RocketDial.themeResources
                                                .getDrawable(R.drawable.button_in_bottomstyle_dialpad_button));
                                digit14Button.setTextColor(Color.BLACK);
                            }

                            if (messageButton != null) {
                                messageButton
                                        .setBackgroundDrawable(RocketDial.themeResources
                                                .getDrawable(R.drawable.button_in_bottomstyle_dialpad_button));
                                messageButton.setTextColor(Color.BLACK);
                            }

                            if (phoneNumberScreen != null) {
                                phoneNumberScreen.setTextColor(Color.BLACK);
                            }
                        }
                    } else {
                        // Any other skin value is treated as a custom theme: the same
                        // theme-resource drawables as skin "3", but without changing the dial bar
                        // or bottom button text colours.
                        Logger.debug("RocketDial.DialPad", "The Skin is CUSTOM THEME");

                        // Custom theme
                        int color = Color.parseColor(RocketDial.buttonTextColor);

                        digit1Button.setTextColor(color);
                        digit2Button.setTextColor(color);
                        digit3Button.setTextColor(color);

                        digit4Button.setTextColor(color);
                        digit5Button.setTextColor(color);
                        digit6Button.setTextColor(color);
                        digit7Button.setTextColor(color);
                        digit8Button.setTextColor(color);
                        digit9Button.setTextColor(color);

                        digit12Button.setTextColor(color);

                        digit1Button
                                .setBackgroundDrawable(RocketDial.themeResources
                                        .getDrawable(R.drawable.number1));
                        digit2Button
                                .setBackgroundDrawable(RocketDial.themeResources
                                        .getDrawable(R.drawable.number2));
                        digit3Button
                                .setBackgroundDrawable(RocketDial.themeResources
                                        .getDrawable(R.drawable.number3));

                        digit4Button
                                .setBackgroundDrawable(RocketDial.themeResources
                                        .getDrawable(R.drawable.number4));
                        digit5Button
                                .setBackgroundDrawable(RocketDial.themeResources
                                        .getDrawable(R.drawable.number5));
                        digit6Button
                                .setBackgroundDrawable(RocketDial.themeResources
                                        .getDrawable(R.drawable.number6));
                        digit7Button
                                .setBackgroundDrawable(RocketDial.themeResources
                                        .getDrawable(R.drawable.number7));
                        digit8Button
                                .setBackgroundDrawable(RocketDial.themeResources
                                        .getDrawable(R.drawable.number8));
                        digit9Button
                                .setBackgroundDrawable(RocketDial.themeResources
                                        .getDrawable(R.drawable.number9));
                        digit10Button
                                .setBackgroundDrawable(RocketDial.themeResources
                                        .getDrawable(R.drawable.number10));
                        digit11Button
                                .setBackgroundDrawable(RocketDial.themeResources
                                        .getDrawable(R.drawable.number11));
                        digit12Button
                                .setBackgroundDrawable(RocketDial.themeResources
                                        .getDrawable(R.drawable.number12));

                        buttonList = (ImageView) layoutView
                                .findViewById(R.id.buttonlist);
                        buttonList
                                .setBackgroundDrawable(RocketDial.themeResources
                                        .getDrawable(R.drawable.numberpad_02));

                        // Unlike the default skin branch, style 3 in landscape gets neither the
                        // side strip background nor the bottom-bar image here, and the same holds
                        // in the skin "3" branch.
                        if (AppSettings.dialPadStyle == 0
                                || AppSettings.dialPadStyle == 1
                                || AppSettings.dialPadStyle == 2)
                        {

                            if (sideButtons != null) {
                                sideButtons
                                        .setBackgroundDrawable(RocketDial.themeResources
                                                .getDrawable(R.drawable.dialpad_sidebuttonsbackground));
                            }
                        } else if (AppSettings.dialPadStyle == 3
                                && orientation != Configuration.ORIENTATION_LANDSCAPE)
                        {

                            sideButtonsImage = (ImageView) layoutView
                                    .findViewById(R.id.sidebuttons_img);
                            if (sideButtonsImage != null) {
                                sideButtonsImage
                                        .setBackgroundDrawable(RocketDial.themeResources
                                                .getDrawable(R.drawable.bottomsidebar_background));
                            }

                            if (digit14Button != null) {
                                digit14Button
                                        .setBackgroundDrawable(RocketDial.themeResources
                                                .getDrawable(R.drawable.button_in_bottomstyle_dialpad_button));
                            }

                            if (messageButton != null) {
                                messageButton
                                        .setBackgroundDrawable(RocketDial.themeResources
                                                .getDrawable(R.drawable.button_in_bottomstyle_dialpad_button));
                            }
                        }
                    }

                    // End load skin
                } catch (Exception e) {
                    // A skin failure is only logged; initialized is still set below, so the pad
                    // stays usable with partial styling and is not rebuilt on the next call.
                    Logger.error("RocketDial.DialPad", e);
                }

                t3 = System.currentTimeMillis();
                Logger.debug("RocketDial.DialPad",
                        "doFill: Time Used initSkin is " + (t3 - skinStartTime));

            }
            // Reached only when every step before the skin stage succeeded.
            initialized = true;
        } catch (Exception e) {
            Logger.error("RocketDial.DialPad", e);
        }
    }

    public final void setCallback(DialPadCallback callback) {
        this.callback = callback;
    }

    /**
     * Runs one contact search over contacts with the typed sequence and replaces filterResults
     * with its result. Filter 0 logs and then falls through into default, since it has no break;
     * default, and any unlisted value such as 10, passes the flags set by setFilterFlags, while
     * each numbered case turns on one fixed search field.
     */
    protected final void filterContacts(String currentDialedSequence,
            boolean clearOperation, boolean isFirstCall,
            ContactFilter fromDirectFilterScreen) {
        Logger.debug("RocketDial.DialPad", "Current mCurrentFilter = "
                + currentFilter);

        switch (currentFilter) {
            case 0:
                Logger.debug("RocketDial.DialPad",
                        "bsearchgroups = " + searchByAlias
                                + "bsearch_callhistory_phone = "
                                + searchCallHistoryPhone
                                + " bsearch_callhistory_name"
                                + searchCallHistoryName);
            default:
                filterResults = RocketDial.contactSearcher.search(false,
                        isFirstCall, currentDialedSequence, contacts, null,
                        false, false, true, searchByNickname, searchByNumber,
                        searchByName, searchByCompany, searchByAddress,
                        searchByEmail, searchByGroup, searchByFavorite,
                        searchByPinyin, searchByCallHistory, searchByAlias,
                        searchCallHistoryName, searchCallHistoryPhone,
                        fromDirectFilterScreen, searchMode);
                break;
            // Each numbered case turns on exactly the argument where the default branch passes one
            // flag: 1 is searchByEmail, 2 name, 3 company, 4 pinyin, 5 address, 6 favorite, 7
            // group, 8 number, 9 call history, 11 nickname, 12 call-history name and 13
            // call-history phone.
            case 1:
                filterResults = RocketDial.contactSearcher.search(false,
                        isFirstCall, currentDialedSequence, contacts, null,
                        false, false, true, false, false, false, false, false,
                        true, false, false, false, false, false, false, false,
                        fromDirectFilterScreen, searchMode);
                break;
            case 2:
                filterResults = RocketDial.contactSearcher.search(false,
                        isFirstCall, currentDialedSequence, contacts, null,
                        false, false, true, false, false, true, false, false,
                        false, false, false, false, false, false, false, false,
                        fromDirectFilterScreen, searchMode);
                break;
            case 3:
                filterResults = RocketDial.contactSearcher.search(false,
                        isFirstCall, currentDialedSequence, contacts, null,
                        false, false, true, false, false, false, true, false,
                        false, false, false, false, false, false, false, false,
                        fromDirectFilterScreen, searchMode);
                break;
            case 4:
                filterResults = RocketDial.contactSearcher.search(false,
                        isFirstCall, currentDialedSequence, contacts, null,
                        false, false, true, false, false, false, false, false,
                        false, false, false, true, false, false, false, false,
                        fromDirectFilterScreen, searchMode);
                break;
            case 5:
                filterResults = RocketDial.contactSearcher.search(false,
                        isFirstCall, currentDialedSequence, contacts, null,
                        false, false, true, false, false, false, false, true,
                        false, false, false, false, false, false, false, false,
                        fromDirectFilterScreen, searchMode);
                break;
            case 6:
                filterResults = RocketDial.contactSearcher.search(false,
                        isFirstCall, currentDialedSequence, contacts, null,
                        false, false, true, false, false, false, false, false,
                        false, false, true, false, false, false, false, false,
                        fromDirectFilterScreen, searchMode);
                break;
            case 7:
                filterResults = RocketDial.contactSearcher.search(false,
                        isFirstCall, currentDialedSequence, contacts, null,
                        false, false, true, false, false, false, false, false,
                        false, true, false, false, false, false, false, false,
                        fromDirectFilterScreen, searchMode);
                break;
            case 8:
                filterResults = RocketDial.contactSearcher.search(false,
                        isFirstCall, currentDialedSequence, contacts, null,
                        false, false, true, false, true, false, false, false,
                        false, false, false, false, false, false, false, false,
                        fromDirectFilterScreen, searchMode);
                break;
            case 9:
                filterResults = RocketDial.contactSearcher.search(false,
                        isFirstCall, currentDialedSequence, contacts, null,
                        false, false, true, false, false, false, false, false,
                        false, false, false, false, true, false, false, false,
                        fromDirectFilterScreen, searchMode);
                break;
            case 11:
                filterResults = RocketDial.contactSearcher.search(false,
                        isFirstCall, currentDialedSequence, contacts, null,
                        false, false, true, true, false, false, false, false,
                        false, false, false, false, false, false, false, false,
                        fromDirectFilterScreen, searchMode);
                break;
            case 12:
                filterResults = RocketDial.contactSearcher.search(false,
                        isFirstCall, currentDialedSequence, contacts, null,
                        false, false, true, false, false, false, false, false,
                        false, false, false, false, false, false, true, false,
                        fromDirectFilterScreen, searchMode);
                break;
            case 13:
                filterResults = RocketDial.contactSearcher.search(false,
                        isFirstCall, currentDialedSequence, contacts, null,
                        false, false, true, false, false, false, false, false,
                        false, false, false, false, false, false, false, true,
                        fromDirectFilterScreen, searchMode);
                break;
            case 14:
                filterResults = RocketDial.contactSearcher.search(false,
                        isFirstCall, currentDialedSequence, contacts, null,
                        false, false, true, true, true, true, true, true, true,
                        true, true, true, true, false, true, true,
                        fromDirectFilterScreen, searchMode);
                break;
        }
    }

    /**
     * Replaces the list that filterContacts searches; from then on the shared
     * ContactLookup.contacts list is no longer used here.
     */
    public final void setContacts(ArrayList contacts) {
        this.contacts = contacts;
    }

    /**
     * Does nothing while watchEnabled is false. When the buffer is exactly "*#06#", a dialog shows
     * the device id from TelephonyManager, and any failure while building it is ignored without
     * logging. Afterwards, unless currentFilter is 10, a fresh lookup starts for the current
     * buffer.
     */
    public final void onPhoneNumberChanged(boolean ignore) {
        Logger.debug("RocketDial.DialPad", "Text watcher for diap pad, onTextChanged");

        if (watchEnabled) {
            try {
                if (phoneNumberBuffer != null
                        && phoneNumberBuffer.toString().equals("*#06#")) {

                    TelephonyManager telephonyManager = (TelephonyManager) context
                            .getSystemService(Context.TELEPHONY_SERVICE);
                    String deviceid = telephonyManager.getDeviceId();

                    DialogInterface.OnClickListener listener = new ImeiDialogClickListener(
                            this);
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            context)
                            .setTitle(
                                    getStringResource(R.string.imeicodetitle))
                            .setMessage(deviceid)
                            .setPositiveButton(
                                    getStringResource(R.string.okbutton),
                                    listener);

                    builder.create().show();
                }
            } catch (Exception ignored) {
            }

            if (currentFilter != 10) {
                try {
                    refreshPhoneNumberScreenWithLookup(false, true);
                } catch (Exception e) {
                    Logger.error("RocketDial.DialPad", e);
                }
            }

        }
    }

    /**
     * Starts a new LookupTask for the current buffer and stops the previous one first, so only the
     * newest digits lead to results. Stopping sets the old task's cancelled flag and that of its
     * subTask, then calls cancel(false). Errors in either step are logged and swallowed.
     */
    public final void refreshPhoneNumberScreenWithLookup(boolean forcelookup,
            boolean tobesmooth) {
        lookupState = 0;

        try {
            Logger.debug("RocketDial.DialPad",
                    "refreshPhoneNumberScreenwithLookup called for string: "
                            + phoneNumberBuffer.toString());

            String str = phoneNumberBuffer.toString();

            try {
                // Cancel the lookup that is still running
                if (lookupTask != null) {
                    lookupTask.cancelled = true;

                    if (lookupTask.subTask != null) {
                        lookupTask.subTask.cancelled = true;
                    }

                    lookupTask.cancel(false);
                }

                lookupTask = new LookupTask(this);

                // execute takes Strings, so the flag travels as the text "true" or "false"
                // alongside the number.
                String forcelookupStr = forcelookup ? "true" : "false";

                lookupTask.execute(new String[] {
                        str, forcelookupStr
                });
            } catch (Exception ie) {
                Logger.error("RocketDial.DialPad", ie);
            }
        } catch (Exception ee) {
            Logger.error("RocketDial.DialPad", ee);
        }
    }

    /**
     * Copies every flag in one call. The parameter order differs from the order in which
     * filterContacts passes the flags to the searcher, so callers must match arguments by name,
     * not by position.
     */
    public final void setFilterFlags(boolean lookupEnabled,
            boolean searchByNickname, boolean searchByNumber,
            boolean searchByName, boolean searchByCompany,
            boolean searchByEmail, boolean searchByAddress,
            boolean searchByGroup, boolean searchByFavorite,
            boolean searchByCallHistory, boolean searchByPinyin,
            boolean searchByAlias, boolean searchCallHistoryName,
            boolean searchCallHistoryPhone) {
        this.lookupEnabled = lookupEnabled;
        this.searchByNickname = searchByNickname;
        this.searchByNumber = searchByNumber;
        this.searchByName = searchByName;
        this.searchByCompany = searchByCompany;
        this.searchByEmail = searchByEmail;
        this.searchByAddress = searchByAddress;
        this.searchByGroup = searchByGroup;
        this.searchByFavorite = searchByFavorite;
        this.searchByCallHistory = searchByCallHistory;
        this.searchByAlias = searchByAlias;
        this.searchByPinyin = searchByPinyin;
        this.searchCallHistoryName = searchCallHistoryName;
        this.searchCallHistoryPhone = searchCallHistoryPhone;
    }

    /**
     * Vibrates for AppSettings.vibrateDuration milliseconds, only when vibration is enabled in the
     * settings.
     */
    protected final void vibrate() {
        if (AppSettings.vibrateEnabled) {
            ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE))
                    .vibrate(AppSettings.vibrateDuration);
        }
    }

    /**
     * Treats the buffer followed by digit i as a speed-dial slot: buffer "1" with i = 2 gives slot
     * 12, an empty buffer with i = 5 gives slot 5. Text that does not parse, such as "*3", leaves
     * -1 and returns, and so does anything above 99, such as "12" with 3 giving 123.
     */
    protected final void dialSpeedDial(int i) {
        String tmp = phoneNumberBuffer.toString();
        StringBuilder sb = new StringBuilder("");
        sb.append(tmp).append(i);

        int ix = -1;

        try {
            ix = Integer.parseInt(sb.toString());
        } catch (Exception ignored) {
        }

        if (ix < 0 || ix > 99) {
            return;
        }

        // An empty slot does nothing; an entry whose number is null or the text "null" opens
        // speed-dial assignment for that slot instead of calling.
        PhoneEntry phoneEntry = (PhoneEntry) RocketDial.speedDials
                .get(ix);

        if (phoneEntry == null) {
            return;
        }

        String str = phoneEntry.phoneNumber;
        if ((str == null) || (str.equals("null"))) {
            RocketDial.speedDialManager.assignSpeedDial(ix);
            return;
        }

        // Common.prepareCall runs first, then performAction is called with action code 1 and the
        // stored number.
        Common.prepareCall(context);
        Common.performAction(context, str, 1, "");
    }

    /**
     * Replaces the buffer contents with s and redraws the dial bar, which also sets currentNumber
     * from the buffer and clears any match. A null s is appended by StringBuffer as the four
     * characters "null".
     */
    public final void setPhoneNumber(String s) {
        if (phoneNumberBuffer.length() != 0) {
            phoneNumberBuffer.delete(0, phoneNumberBuffer.length());
        }

        phoneNumberBuffer.append(s);
        if (phoneNumberBuffer.length() != 0) {
            currentNumber = s;
            currentEntry = null;
        }

        refreshDialBar();

        if (pendingEntries == null) {
            pendingEntries = new ArrayList<>();
        }
    }

    /**
     * Empties the buffer, clears the current number and match, redraws the dial bar and then tells
     * the controller, if one is set, that the number was cleared.
     */
    public final void clearPhoneNumber() {
        try {
            if (phoneNumberBuffer != null) {
                phoneNumberBuffer.delete(0, phoneNumberBuffer.length());
            }

            clearCurrentNumber(phoneNumberBuffer);
            refreshDialBar();

            if (controller != null) {
                controller.onNumberCleared();
            }
        } catch (Exception e) {
            Logger.error("RocketDial.DialPad", e);
        }
    }

    /**
     * Reads the dial bar text, which is the formatted form rather than the raw buffer. An empty
     * bar does not dial: it loads the last number from ContactLookup into the pad instead, and
     * does nothing when that is null or the text "null".
     */
    public final void callNumber() {
        try {
            String s = phoneNumberScreen.getText().toString();

            if (s.equals("")) {
                String tmp = ContactLookup.getLastNumber(context);
                if (tmp == null || tmp.equals("null")) {
                    ;
                } else {

                    setPhoneNumber(tmp);
                }
            } else {
                Common.dial(context, s);
            }
        } catch (Exception e) {
            Logger.error("RocketDial.DialPad", e);
        }
    }

    /**
     * Finds the twelve label views, sets the base size on labels and digit text, then writes the
     * letter groups for the chosen T9 language. It reads layoutView and the digit buttons, so it
     * must run after initializeLayout has found them. A language value with no branch keeps the
     * label text from the layout.
     */
    public final void applyLanguageLabels()
    {
        button2Text = (TextView) layoutView.findViewById(R.id.button2_text);
        button3Text = (TextView) layoutView.findViewById(R.id.button3_text);
        button4Text = (TextView) layoutView.findViewById(R.id.button4_text);

        button5Text = (TextView) layoutView.findViewById(R.id.button5_text);
        button6Text = (TextView) layoutView.findViewById(R.id.button6_text);
        button7Text = (TextView) layoutView.findViewById(R.id.button7_text);
        button8Text = (TextView) layoutView.findViewById(R.id.button8_text);
        button9Text = (TextView) layoutView.findViewById(R.id.button9_text);
        button1Text = (TextView) layoutView.findViewById(R.id.button1_text);
        button10Text = (TextView) layoutView.findViewById(R.id.button10_text);
        button11Text = (TextView) layoutView.findViewById(R.id.button11_text);
        button12Text = (TextView) layoutView.findViewById(R.id.button12_text);

        float sizeOfButtonLabel = RocketDial.buttonLabelSize;

        // Side-button styles 1 and 2 use RocketDial.sideStyleButtonLabelSize instead of
        // buttonLabelSize.
        if (AppSettings.dialPadStyle == 1
                || AppSettings.dialPadStyle == 2)
        {
            // textsize will be different.
            sizeOfButtonLabel = RocketDial.sideStyleButtonLabelSize;
        }

        button1Text.setTextSize(sizeOfButtonLabel);
        button2Text.setTextSize(sizeOfButtonLabel);

        button3Text.setTextSize(sizeOfButtonLabel);
        button4Text.setTextSize(sizeOfButtonLabel);
        button5Text.setTextSize(sizeOfButtonLabel);
        button6Text.setTextSize(sizeOfButtonLabel);
        button7Text.setTextSize(sizeOfButtonLabel);
        button8Text.setTextSize(sizeOfButtonLabel);
        button9Text.setTextSize(sizeOfButtonLabel);
        button10Text.setTextSize(sizeOfButtonLabel);
        button11Text.setTextSize(sizeOfButtonLabel);
        button12Text.setTextSize(sizeOfButtonLabel);

        digit1Button.setTextSize(sizeOfButtonLabel);
        digit2Button.setTextSize(sizeOfButtonLabel);
        digit3Button.setTextSize(sizeOfButtonLabel);
        digit4Button.setTextSize(sizeOfButtonLabel);
        digit5Button.setTextSize(sizeOfButtonLabel);
        digit6Button.setTextSize(sizeOfButtonLabel);

        digit7Button.setTextSize(sizeOfButtonLabel);
        digit8Button.setTextSize(sizeOfButtonLabel);
        digit9Button.setTextSize(sizeOfButtonLabel);
        digit12Button.setTextSize(sizeOfButtonLabel);

        // Most language branches replace the letters on labels 2 to 9 and resize them, giving
        // styles 1 and 2 a smaller size than the rest, here 11 against 13.
        if (AppSettings.t9Language == 2)
        {
            button2Text.setText("\u0410\u0411B\u0413");
            button3Text.setText("\u0414\u0415\u0416\u0417");
            button4Text.setText("\u0418\u0419\u041A\u041B");

            button5Text.setText("\u041C\u041D\u041E\u041F");
            button6Text.setText("\u0420\u0421\u0422\u0423");
            button7Text.setText("\u0424\u0425\u0426\u0427");
            button8Text.setText("\u0428\u0429\u042A\u042B");
            button9Text.setText("\u042C\u042D\u042E\u042F");

            switch (AppSettings.dialPadStyle) {
                case 1:
                case 2:
                    button2Text.setTextSize(11);
                    button3Text.setTextSize(11);
                    button4Text.setTextSize(11);

                    button5Text.setTextSize(11);
                    button6Text.setTextSize(11);
                    button7Text.setTextSize(11);
                    button8Text.setTextSize(11);
                    button9Text.setTextSize(11);
                    break;
                default:
                    button2Text.setTextSize(13);
                    button3Text.setTextSize(13);
                    button4Text.setTextSize(13);

                    button5Text.setTextSize(13);
                    button6Text.setTextSize(13);
                    button7Text.setTextSize(13);
                    button8Text.setTextSize(13);
                    button9Text.setTextSize(13);
                    break;
            }
        }

        else if (AppSettings.t9Language == 17)
        {
            button2Text.setText("\u0410\u0411\u0412\u0413\u0490");
            button3Text.setText("\u0414\u0415\u0404\u0416\u0417");
            button4Text.setText("\u0406\u0407\u0418\u0419\u041A\u041B");
            button5Text.setText("\u041C\u041D\u041E\u041F");
            button6Text.setText("\u0420\u0421\u0422\u0423");
            button7Text.setText("\u0424\u0425\u0426\u0427");
            button8Text.setText("\u0428\u0429");
            button9Text.setText("\u042C\u042E\u042F");

            switch (AppSettings.dialPadStyle) {
                case 1:
                case 2:
                    button2Text.setTextSize(12);
                    button3Text.setTextSize(12);
                    button4Text.setTextSize(12);

                    button5Text.setTextSize(12);
                    button6Text.setTextSize(12);
                    button7Text.setTextSize(12);
                    button8Text.setTextSize(12);
                    button9Text.setTextSize(12);
                    break;
                default:
                    button2Text.setTextSize(13);
                    button3Text.setTextSize(13);
                    button4Text.setTextSize(13);

                    button5Text.setTextSize(13);
                    button6Text.setTextSize(13);
                    button7Text.setTextSize(13);
                    button8Text.setTextSize(13);
                    button9Text.setTextSize(13);
                    break;
            }
        }

        else if (AppSettings.t9Language == 6)
        {
            button2Text.setText("\u10d0\u10d1\u10d2\u10d3");
            button3Text.setText("\u10d4\u10d5\u10d6\u10d7");
            button4Text.setText("\u10d8\u10d9\u10da\u10db");

            button5Text.setText("\u10dc\u10dd\u10de\u10df");
            button6Text.setText("\u10e0\u10e1\u10e2\u10e3");
            button7Text.setText("\u10e4\u10e5\u10e6\u10e7");
            button8Text.setText("\u10e8\u10e9\u10ea\u10eb");
            button9Text.setText("\u10ec\u10ed\u10ee\u10ef\u10f0");

            switch (AppSettings.dialPadStyle) {
                case 1:
                case 2:
                    button2Text.setTextSize(11);
                    button3Text.setTextSize(11);
                    button4Text.setTextSize(11);

                    button5Text.setTextSize(11);
                    button6Text.setTextSize(11);
                    button7Text.setTextSize(11);
                    button8Text.setTextSize(11);
                    button9Text.setTextSize(11);
                    break;
                default:
                    button2Text.setTextSize(13);
                    button3Text.setTextSize(13);
                    button4Text.setTextSize(13);

                    button5Text.setTextSize(13);
                    button6Text.setTextSize(13);
                    button7Text.setTextSize(13);
                    button8Text.setTextSize(13);
                    button9Text.setTextSize(13);
                    break;
            }
        }

        else if (AppSettings.t9Language == 8)
        {
            button2Text.setText("A\u00c1BC");
            button3Text.setText("DE\u00c9F");
            button4Text.setText("GHI\u00cd");

            button5Text
                    .setText(R.string.english_jkl);
            button6Text.setText("\u00d3\u00d6\u0150");
            button7Text.setText(R.string.english_pqrs);
            button8Text.setText("\u00da\u00dc\u0170");

            button9Text
                    .setText(R.string.english_wxyz);

            switch (AppSettings.dialPadStyle) {
                case 1:
                case 2:
                    button2Text.setTextSize(11);
                    button3Text.setTextSize(11);
                    button4Text.setTextSize(11);

                    button5Text.setTextSize(11);
                    button6Text.setTextSize(11);
                    button7Text.setTextSize(11);
                    button8Text.setTextSize(11);
                    button9Text.setTextSize(11);
                    break;
                default:
                    button2Text.setTextSize(13);
                    button3Text.setTextSize(13);
                    button4Text.setTextSize(13);

                    button5Text.setTextSize(13);
                    button6Text.setTextSize(13);
                    button7Text.setTextSize(13);
                    button8Text.setTextSize(13);
                    button9Text.setTextSize(13);
                    break;
            }
        }

        else if (AppSettings.t9Language == 9)
        {
            button2Text.setText("\u0391\u0386\u0392\u0393");
            button3Text.setText("\u0394\u0395\u0388\u0396");
            button4Text.setText("\u0397\u0389\u0398\u0399\u038A\u03AA");

            button5Text.setText("\u039A\u039B\u039C");
            button6Text.setText("\u039D\u039E\u039F\u038C");
            button7Text.setText("\u03A0\u03A1\u03A3");
            button8Text.setText("\u03A4\u03A5\u038E\u03AB\u03A6");
            button9Text.setText("\u03A7\u03A8\u03A9\u038F");

            switch (AppSettings.dialPadStyle) {
                case 1:
                case 2:
                    button2Text.setTextSize(12);
                    button3Text.setTextSize(12);
                    button4Text.setTextSize(12);

                    button5Text.setTextSize(12);
                    button6Text.setTextSize(12);
                    button7Text.setTextSize(12);
                    button8Text.setTextSize(12);
                    button9Text.setTextSize(12);
                    break;
                default:
                    button2Text.setTextSize(13);
                    button3Text.setTextSize(13);
                    button4Text.setTextSize(13);

                    button5Text.setTextSize(13);
                    button6Text.setTextSize(13);
                    button7Text.setTextSize(13);
                    button8Text.setTextSize(13);
                    button9Text.setTextSize(13);
                    break;
            }
        }

        else if (AppSettings.t9Language == 7)
        {
            // This branch sets text but no sizes, so the base label size chosen above stays in
            // force.
            button2Text.setText("\u05D3\u05D4\u05D5");
            button3Text.setText("\u05D0\u05D1\u05D2");
            button4Text.setText("\u05DE\u05DD\u05E0\u05DF");
            button5Text.setText("\u05D9\u05DB\u05DA\u05DC");
            button6Text.setText("\u05D6\u05D7\u05D8");
            button7Text.setText("\u05E8\u05E9\u05EA");
            button8Text.setText("\u05E6\u05E5\u05E7");
            button9Text.setText("\u05E1\u05E2\u05E4\u05E3");
        }

        else if (AppSettings.t9Language == 18)
        {
            // The letters are separated by spaces. Styles 1 and 2 shrink labels 4 and 8 to 7 and 9
            // while the rest use 10; other styles use 10 for all twelve labels.
            button2Text.setText("\u0628 \u062A \u0629 \u062B");
            button3Text.setText("\u0627 \u0623 \u0625");
            button4Text.setText("\u0633 \u0634 \u0635 \u0636");
            button5Text.setText("\u062F \u0630 \u0631 \u0632");
            button6Text.setText("\u062C \u062D \u062E");
            button7Text.setText("\u0646 \u0647 \u0648 \u064A \u0649");
            button8Text.setText("\u0641 \u0642 \u0643 \u0644 \u0645");
            button9Text.setText("\u0637 \u0638 \u0639 \u063A");

            switch (AppSettings.dialPadStyle) {
                case 1:
                case 2:
                    button1Text.setTextSize(10);
                    button2Text.setTextSize(10);

                    button3Text.setTextSize(10);
                    button4Text.setTextSize(7);
                    button5Text.setTextSize(10);
                    button6Text.setTextSize(10);
                    button7Text.setTextSize(10);
                    button8Text.setTextSize(9);
                    button9Text.setTextSize(10);

                    button10Text.setTextSize(10);
                    button11Text.setTextSize(10);
                    button12Text.setTextSize(10);
                    break;
                default:
                    button1Text.setTextSize(10);
                    button2Text.setTextSize(10);

                    button3Text.setTextSize(10);
                    button4Text.setTextSize(10);
                    button5Text.setTextSize(10);
                    button6Text.setTextSize(10);
                    button7Text.setTextSize(10);
                    button8Text.setTextSize(10);
                    button9Text.setTextSize(10);

                    button10Text.setTextSize(10);
                    button11Text.setTextSize(10);
                    button12Text.setTextSize(10);
                    break;
            }
        }

        else if (AppSettings.t9Language == 19)
        {
            // Labels 1 and 10 to 12 are blanked, and fixed sizes between 7 and 10 are used
            // whatever the style.
            button1Text.setText("");
            button2Text.setText("\u0628 \u067E \u062A \u062B \u06F2");
            button3Text
                    .setText("\u0627 \u0623 \u0625 \u0622 \u064A \u0624 \u0626 \u0621 \u06F3");
            button4Text.setText("\u0633 \u0634 \u0635 \u0636 \u06F4");
            button5Text.setText("\u062F \u0630 \u0631 \u0632 \u0698 \u06F5");
            button6Text.setText("\u062C \u0686 \u062D \u062E \u06F6");
            button7Text.setText("\u0646 \u0648 \u0647 \u06CC \u06F7");
            button8Text.setText("\u0641 \u0642 \u06A9 \u06AF \u0644 \u0645 \u06F8");
            button9Text.setText("\u0637 \u0638 \u0639 \u063A \u06F9");
            button10Text.setText("");
            button11Text.setText("");
            button12Text.setText("");

            button1Text.setTextSize(10);
            button2Text.setTextSize(9);
            button3Text.setTextSize(7);
            button4Text.setTextSize(8);
            button5Text.setTextSize(10);
            button6Text.setTextSize(10);
            button7Text.setTextSize(10);
            button8Text.setTextSize(8);
            button9Text.setTextSize(10);
            button10Text.setTextSize(10);
            button11Text.setTextSize(10);
            button12Text.setTextSize(10);
        }

        else if (AppSettings.t9Language == 21)
        {
            // Like the branch for 7, only text is set and the base size stays.
            button1Text.setText("\u3131\u314B");
            button2Text.setText("\u3134");
            button3Text.setText("\u3137\u314C");
            button4Text.setText("\u3139");
            button5Text.setText("\u3141");
            button6Text.setText("\u3142\u314D");
            button7Text.setText("\u3145");
            button8Text.setText("\u3147\u314E");
            button9Text.setText("\u3148\u314A");
        }

        else if (AppSettings.t9Language == 3)
        {
            Logger.debug("RocketDial.DialPad",
                    "mCurrentT9Language == RocketDial.FLAG_LANG_TRA_CHINESE");

            // Labels 2 and 9 are split over two lines by a newline, and all twelve labels use size
            // 10 whatever the style.
            button1Text.setText("");
            button2Text.setText("\u3105\u3114\u3118\u311A\n\u311E\u3122\u3124\u3120");
            button3Text.setText("\u3108\u3109\u3120\u3125\u3126");
            button4Text.setText("\u310D\u310F");
            button5Text.setText("\u310C\u310E\u3110");
            button6Text.setText("\u3107\u310B\u311B\u3121");
            button7Text.setText("\u3106\u3111\u3115\u3116\u3119");
            button8Text.setText("\u310A");
            button9Text.setText("\u3112\u3113\u3117\n\u3127\u3128\u3129");
            button10Text.setText("");
            button11Text.setText("");
            button12Text.setText("");

            button1Text.setTextSize(10);
            button2Text.setTextSize(10);
            button3Text.setTextSize(10);
            button4Text.setTextSize(10);
            button5Text.setTextSize(10);
            button6Text.setTextSize(10);
            button7Text.setTextSize(10);
            button8Text.setTextSize(10);
            button9Text.setTextSize(10);
            button10Text.setTextSize(10);
            button11Text.setTextSize(10);
            button12Text.setTextSize(10);
        }

    }

    /**
     * Clears currentNumber and currentEntry only if the buffer is already empty; the buffer itself
     * is not touched.
     */
    public final void resetCurrentNumber() {
        clearCurrentNumber(phoneNumberBuffer);
    }

    /**
     * Same reset as clearPhoneNumber but without notifying the controller; clearing is raised
     * before the buffer is emptied and lowered after the redraw.
     */
    public final void resetNumber() {
        try {
            clearing = true;
            phoneNumberBuffer.delete(0, phoneNumberBuffer.length());
            clearCurrentNumber(phoneNumberBuffer);
            refreshDialBar();
            clearing = false;
        } catch (Exception e) {
            Logger.error("RocketDial.DialPad", e);
        }
    }

    /**
     * Passes the dial bar text, in its formatted form, to Common.addContact; an empty bar passes
     * an empty string.
     */
    protected final void addContactFromNumber() {
        try {
            if (phoneNumberScreen != null
                    && phoneNumberScreen.getText().toString().equals("")) {
                Common.addContact(context, "");
            } else {
                Common.addContact(context, phoneNumberScreen.getText()
                        .toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Forwards to the controller without a null check, so it needs initializeLayout to have stored
     * one.
     */
    protected final void notifyDismiss() {
        controller.onDismiss();
    }

    /**
     * Calls Common.performAction with action code 5 on currentNumber, using an empty string when
     * it has not been set.
     */
    protected final void openNumberAction() {
        if (currentNumber != null) {
            Common.performAction(context, currentNumber, 5, null);
        } else {
            Common.performAction(context, "", 5, null);
        }

    }

    /**
     * Dials the raw buffer, whereas callNumber uses the formatted dial bar text. With an empty
     * buffer it loads the last number into the pad instead of dialing, and does nothing when that
     * is null or the text "null".
     */
    protected final void dialCurrentNumber() {
        try {
            if (phoneNumberBuffer != null
                    && !phoneNumberBuffer.toString().equals("")) {
                Common.dial(context, phoneNumberBuffer.toString());
            } else {
                String tmp = ContactLookup.getLastNumber(context);

                if (tmp == null || tmp.equals("null")) {
                } else {
                    setPhoneNumber(tmp);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pad-wide detector built in the constructor and fed only from onInterceptTouchEvent.
     */
    GestureDetector gestureDetector;

    /**
     * Sees every touch before the child buttons, but only when gestures are enabled. Sequences
     * that start on buttonList are kept away from the detector and all others are passed to it.
     * The superclass result is returned in every case, so the detector only watches and the
     * decision to intercept stays with LinearLayout.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {

            if (AppSettings.gesturesEnabled) {
                if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                    // Looked up lazily in case initialization did not get far enough to find it.
                    if (buttonList == null) {
                        buttonList = (ImageView) layoutView
                                .findViewById(R.id.buttonlist);
                    }

                    // We will see if touching the listbutton
                    buttonList.getDrawingRect(buttonListBounds);

                    if (buttonListBounds.contains((int) ev.getX(),
                            (int) ev.getY())) {
                        touchOnButtonList = true;
                    } else {
                        touchOnButtonList = false;
                    }
                }

                if (!touchOnButtonList) {
                    Logger.debug("RocketDial.DialPad", "Process.....");
                    // Now we do the gesture detect
                    gestureDetector.onTouchEvent(ev);
                }
            }
        } catch (Exception e) {
            Logger.error("RocketDial.DialPad", e);
        }

        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Logs and defers to LinearLayout; it runs for touches that no child consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        Logger.debug("RocketDial.DialPad", "Dialpad onTouchEvent detected, start to call Super.onTouchEvent");
        return super.onTouchEvent(ev);
    }

    /**
     * Found only for non-zero styles in portrait; null otherwise.
     */
    private LinearLayout sideButtons;

    /**
     * Found only during skin setup for style 3 in portrait.
     */
    private ImageView sideButtonsImage;

    /**
     * Most recent lookup; replaced on each refresh after the old one has been flagged cancelled.
     */
    private LookupTask lookupTask;
}
