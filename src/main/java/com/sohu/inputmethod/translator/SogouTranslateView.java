/*
 * Draws and drives a one-line translation entry bar. When idle it is a pill with a centred label;
 * once tapped it animates open into an editing pill with text, a cursor bar, a clear icon and a
 * right-hand action button that either sends the text or collapses the bar. The text lives in
 * inputBuffer and is split into TextSegment runs whose cached widths feed tap hit-testing, drag
 * scrolling and drawing. Taps map to button ids 0 to 3 through buttonRects, which are rebuilt
 * whenever the state or layout changes. setTheme must run first, because every size and colour is
 * derived there from the bar height.
 */
package com.sohu.inputmethod.translator;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.Keep;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.InputConnection;
import android.widget.Toast;

import com.sohu.inputmethod.aspect.CTANetPermission;
import com.sohu.inputmethod.engine.IMEInterface;
import com.sohu.inputmethod.internet.BackgroundService;
import com.sohu.inputmethod.settings.SettingManager;
import com.sohu.inputmethod.settings.internet.StatisticsData;
import com.sohu.inputmethod.sogou.Environment;
import com.sohu.inputmethod.sogou.R;
import com.sohu.inputmethod.sogou.meitu.SogouIME;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

import unnamed.AnimationTask;
import unnamed.BackgroundRequest;
import unnamed.BitmapLoader;
import unnamed.BubbleStyle;
import unnamed.CandidateSource;
import unnamed.ColorAdjuster;
import unnamed.DrawableStates;
import unnamed.EmojiEntry;
import unnamed.GestureHelper;
import unnamed.ImeLayout;
import unnamed.RequestFactory;
import unnamed.RequestParams;
import unnamed.ResultPollTask;
import unnamed.StyleProvider;
import unnamed.TextSegment;
import unnamed.ThemeConfig;
import unnamed.ThemeIconKeys;
import unnamed.ThemeIcons;
import unnamed.TranslateCallback;
import unnamed.TranslateTask;
import unnamed.ViewState;

public class SogouTranslateView extends View implements Observer
{
    private Context context;
    private GestureHelper gestureHelper;

    private InputConnection inputConnection;

    /**
     * Runs of inputBuffer in order. Each covers start to start+length and has a cached pixel
     * width. An emoji run is drawn as a square one font height wide, so cursor moves step over it
     * whole.
     */
    private ArrayList<TextSegment> segments;

    /**
     * The entered text. The segments index into it, so the two must change together.
     */
    private StringBuilder inputBuffer;

    /**
     * Cursor as a char index from 0 to inputBuffer.length(). A cursor on a boundary between runs
     * is treated as belonging to the run on its left, except at 0.
     */
    private int cursorPosition = 0;

    private Paint paint;

    /**
     * Decides which parts are drawn and how taps act. LOSE_FOCUS is the collapsed bar, EDITABLE
     * accepts taps and drags on text, and WAITING_RESULT shows the dot animation.
     */
    private ViewState state;

    private RectF tempRect;

    /**
     * Hit areas by id: 0 is the left icon square, 1 the text area, 2 the right icon square and 3
     * the action button beside the pill. Id 3 is removed whenever the rects are rebuilt for
     * LOSE_FOCUS.
     */
    private HashMap<Integer, RectF> buttonRects;
    /**
     * Button id under the finger at ACTION_DOWN, or -1 when there is none. It is reset to -1 on
     * ACTION_UP and is read to draw pressed looks.
     */
    private int pressedIndex;

    /**
     * activeIcon fills the left square in editing states and idleIcon fills it otherwise. sendIcon
     * and pressedSendIcon fill the right square and are loaded from the theme's clear-icon keys.
     */
    private Drawable activeIcon;
    private Drawable idleIcon;
    private Drawable sendIcon;
    private Drawable pressedSendIcon;
    private Drawable backgroundDrawable;

    /**
     * Bar height. updateLayout derives nearly every other size from it as a fixed fraction.
     */
    private int viewHeight;

    private int paddingTop;

    private int iconInset;

    private int sendIconInset;

    /**
     * Half the pill's inner height (viewHeight / 2 - paddingTop). So cornerRadius * 2 is the side
     * of each end square, and the pill ends are full semicircles.
     */
    private int cornerRadius;

    /**
     * Width of the cursor bar, at least 1 px. The same width is also kept out of the text area in
     * editAreaWidth.
     */
    private int cursorWidth;

    private int editWidth;

    private int idleWidth;

    private int buttonWidth;

    /**
     * Pill width now in use: idleWidth when collapsed, editWidth when open.
     */
    private int currentWidth;

    /**
     * Distance from leftMargin to the pill's left edge. It centres the idle pill; when open it is
     * the space left after editWidth and buttonWidth.
     */
    private int centerOffset;

    private int leftMargin;

    private int rightMargin;

    /**
     * Height of the cursor bar, centred vertically in the bar.
     */
    private int highlightHeight;

    private int textColor;

    private float textSize;

    private int buttonTextColor;

    private float buttonTextSize;

    private int activeButtonTextColor;

    private int pressedButtonColor;

    private int selectionColor;

    private int editTextColor;

    private int dotRadius;

    private int activeDotRadius;

    private int dotColor;

    private int activeDotColor;

    private int topLineColor;

    private int sideBarColor;

    private int segmentColor;

    private int backgroundColor;

    private TranslateTask translateTask;
    /**
     * Cleared on reset and when no network is found. Being volatile, later reads on any thread see
     * the latest write.
     */
    private volatile String resultText;

    /**
     * Largest horizontal travel for which a press that began scrolling still counts as a tap on
     * release.
     */
    private int touchSlop;
    private float downX;
    private float downY;
    private float lastTouchX;

    /**
     * First and last visible run and char indices. adjustScrollLeft and adjustScrollRight write
     * them during drawText; the drawing loop and dragCursor read them. rightCharIndex is
     * exclusive.
     */
    private int leftSegmentIndex;
    private int rightSegmentIndex;
    private int leftCharIndex;
    private int rightCharIndex;

    /**
     * Hidden width of the partly clipped char at each edge of the text area, set in drawText.
     * dragCursor can scroll this far before it must reveal further chars.
     */
    private float leftOverflow;
    private float rightOverflow;
    /**
     * Visible width from the text area's left edge to the cursor, and from the cursor's right side
     * to the right edge. drawText keeps them summing to editAreaWidth.
     */
    private float scrollOffsetLeft = 0;
    private float scrollOffsetRight = 0;
    /**
     * Last drag direction as 1/0 flags. drawText keeps the offset on the dragged side and derives
     * the other; both 0 means any excess is shared evenly.
     */
    private int lastScrollRight = 0;
    private int lastScrollLeft = 0;

    /**
     * 0 ignores further moves in this gesture, 2 means pressed with no decision yet, and 1 means
     * an active text scroll.
     */
    private int touchState = 0;

    private int highlightIndex;

    /**
     * Frame counter for animationTask. It is set to -1 before an open or close animation and to 0
     * before waiting; drawButtons enlarges the dot at animFrame % 3.
     */
    private int animFrame = 0;

    /**
     * The cursor bar is drawn only while this is true. Cursor moves, drags and opening set it back
     * to true.
     */
    private boolean highlightVisible = true;
    /**
     * Style index passed to CandidateSource.getStyle when the observable notifies.
     */
    private int themeIndex = 29;
    private int viewWidth;

    /**
     * Emoji with image files on storage, looked up by code before falling back to the IME.
     * emojiDrawableCache keeps the loaded drawables by code.
     */
    private ArrayList<EmojiEntry> emojiEntries;
    private HashMap<Integer, Drawable> emojiDrawableCache;

    /**
     * Runnables built around this view. animationTask is removed by every invalidate() and
     * reposted from onDraw and drawText.
     */
    private Runnable animationTask = new AnimationTask(this);
    private Runnable resultPollTask = new ResultPollTask(this);
    private TranslateCallback translateCallback = new TranslateCallback(this);

    private volatile int pendingRequest;

    public SogouTranslateView(Context context)
    {
        super(context);

        this.context = context;
        this.initFields();
    }

    public SogouTranslateView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        this.context = context;
        this.initFields();
    }

    public SogouTranslateView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        this.context = context;
        this.initFields();
    }

    /**
     * Allocates the collections and the shared Paint and starts in the collapsed state. No size or
     * colour is set here, so setTheme must run before the view can measure or draw anything
     * useful.
     */
    private void initFields()
    {
        gestureHelper = new GestureHelper(this);

        segments = new ArrayList<>();
        inputBuffer = new StringBuilder();

        paint = new Paint();
        paint.setAntiAlias(true);

        state = ViewState.LOSE_FOCUS;

        tempRect = new RectF();

        buttonRects = new HashMap<>();

        // Scaled slop, so tap tolerance matches the device density.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        emojiEntries = new ArrayList<>();
        emojiDrawableCache = new HashMap<>();
    }

    /**
     * Returns the bar to its collapsed, empty state and drops the input connection and any running
     * translation. The emoji cache is emptied, so images load fresh next time.
     */
    public void reset()
    {
        inputConnection = null;

        segments.clear();
        emojiEntries.clear();
        emojiDrawableCache.clear();
        inputBuffer.setLength(0);

        cursorPosition = 0;
        scrollOffsetLeft = 0;
        scrollOffsetRight = 0;
        lastScrollRight = 0;
        lastScrollLeft = 0;
        leftOverflow = 0;
        rightOverflow = 0;

        state = ViewState.LOSE_FOCUS;

        currentWidth = idleWidth;
        // Centres the idle pill. With viewWidth 1080, no margins and idleWidth 797, centerOffset
        // is (1080 - 797) / 2 = 141.
        centerOffset = (((viewWidth - leftMargin) - rightMargin) - idleWidth) / 2;

        // Rects 0 to 2 split the pill into left square, middle text area and right square.
        // Removing 3 makes the action button untappable while collapsed.
        buttonRects.put(0, new RectF(leftMargin + centerOffset, paddingTop, (leftMargin + centerOffset) + cornerRadius * 2, viewHeight - paddingTop));
        buttonRects.put(1, new RectF((leftMargin + centerOffset) + cornerRadius * 2, paddingTop, ((leftMargin + centerOffset) + currentWidth) - cornerRadius * 2, viewHeight - paddingTop));
        buttonRects.put(2, new RectF(((leftMargin + centerOffset) + currentWidth) - cornerRadius * 2, paddingTop, (leftMargin + centerOffset) + currentWidth, viewHeight - paddingTop));
        buttonRects.remove(3);

        // Cancel any running task before dropping the reference, since the view cannot reach it
        // afterwards.
        if(translateTask != null)
        {
            translateTask.cancel();
        }

        translateTask = null;
        resultText = "";
    }

    /**
     * Does nothing when already in the target state. From an animation or WAITING_RESULT state it
     * jumps straight to EDITABLE or LOSE_FOCUS with no animation.
     */
    public void setIsOpenSwitch(boolean isOpen)
    {
        ViewState newState = isOpen ? ViewState.EDITABLE : ViewState.LOSE_FOCUS;

        if(newState != state)
        {
            state = newState;

            if(state == ViewState.LOSE_FOCUS)
            {
                currentWidth = idleWidth;
                centerOffset = (((viewWidth - leftMargin) - rightMargin) - idleWidth) / 2;

                buttonRects.put(0, new RectF(leftMargin + centerOffset, paddingTop, (leftMargin + centerOffset) + cornerRadius * 2, viewHeight - paddingTop));
                buttonRects.put(1, new RectF((leftMargin + centerOffset) + cornerRadius * 2, paddingTop, ((leftMargin + centerOffset) + currentWidth) - cornerRadius * 2, viewHeight - paddingTop));
                buttonRects.put(2, new RectF(((leftMargin + centerOffset) + currentWidth) - cornerRadius * 2, paddingTop, (leftMargin + centerOffset) + currentWidth, viewHeight - paddingTop));
                buttonRects.remove(3);
            }
            else
            {
                currentWidth = editWidth;
                // The open pill sits right-aligned against the action button. With the sizes
                // updateLayout computes at height 132 and width 1080, this is 1080 - 192 - 855 =
                // 33.
                centerOffset = (((viewWidth - leftMargin) - rightMargin) - buttonWidth) - currentWidth;
                highlightVisible = true;

                buttonRects.put(0, new RectF(leftMargin + centerOffset, paddingTop, (leftMargin + centerOffset) + cornerRadius * 2, viewHeight - paddingTop));
                buttonRects.put(1, new RectF((leftMargin + centerOffset) + cornerRadius * 2, paddingTop, ((leftMargin + centerOffset) + currentWidth) - cornerRadius * 2, viewHeight - paddingTop));
                buttonRects.put(2, new RectF(((leftMargin + centerOffset) + currentWidth) - cornerRadius * 2, paddingTop, (leftMargin + centerOffset) + currentWidth, viewHeight - paddingTop));
                // The action button spans the full bar height, unlike the pill rects, which are
                // inset by paddingTop.
                buttonRects.put(3, new RectF((leftMargin + centerOffset) + currentWidth, 0, ((leftMargin + centerOffset) + currentWidth) + buttonWidth, viewHeight));
            }

            this.invalidate();
        }
    }

    // Maps a four-digit hex code to its emoji text; other input is returned unchanged
    private String hexToEmojiText(String hex)
    {
        if(hex != null && hex.length() == 4)
        {
            // Four chars that are not hex make parseInt throw NumberFormatException, which is not
            // caught here.
            int code = Integer.parseInt(hex, 16);
            String value = "";
            boolean found = false;

            if(emojiEntries != null)
            {
                // Entries in emojiEntries take priority. Only when none has this code does the IME
                // supply the text from the hex string.
                for(EmojiEntry e : emojiEntries)
                {
                    if(e.code == code)
                    {
                        value = SogouIME.instance.getEmojiText(e);
                        found = true;
                        break;
                    }
                }
            }

            if(!found)
            {
                value = SogouIME.instance.getEmojiTextForHex(hex);
            }

            return value;
        }

        return hex;
    }

    /**
     * Returns the emoji image at the given pixel size. It looks in the cache first, then in the
     * PNG files named by emojiEntries, then asks the IME.
     */
    private Drawable loadEmojiDrawable(int emojiCode, int size)
    {
        Drawable drawable = null;
        boolean loaded = false;

        if(emojiDrawableCache != null)
        {
            // A cached null counts as a miss, so a failed decode is retried on the next call.
            drawable = emojiDrawableCache.get(emojiCode);

            if(drawable != null)
            {
                loaded = true;
            }
        }

        if(emojiEntries != null && !loaded)
        {
            for(EmojiEntry e : emojiEntries)
            {
                if(e.code == emojiCode)
                {
                    // The image file is the entry's fileName plus .png under the emoji resource
                    // folder from Environment.
                    String path = Environment.EMOJI_UPDATE_EMOJI_RESOURCES_SD + e.fileName + ".png";
                    File file = new File(path);

                    Bitmap bmp = BitmapLoader.decodeFile(file, size);

                    if(bmp != null)
                    {
                        drawable = new BitmapDrawable(context.getResources(), bmp);
                    }

                    if(emojiDrawableCache != null)
                    {
                        emojiDrawableCache.put(emojiCode, drawable);
                    }

                    // Marked loaded even when decoding failed, so the IME fallback below is
                    // skipped for a known entry.
                    loaded = true;
                    break;
                }
            }
        }

        if(!loaded)
        {
            // The fallback drawable is cached too but returned as given on this call. A later
            // cache hit will pass through ColorAdjuster.
            drawable = SogouIME.instance.getEmojiDrawable(emojiCode, size);

            if(emojiDrawableCache != null)
            {
                emojiDrawableCache.put(emojiCode, drawable);
            }
        }
        else
        {
            // Cache hits and file images go through ColorAdjuster.adjustDrawable on every call,
            // not once at load time.
            drawable = ColorAdjuster.adjustDrawable(drawable);
        }

        return drawable;
    }

    /**
     * Starts a network translation of the whole buffer. Without a network it returns to EDITABLE
     * and shows a toast instead.
     */
    private void requestTranslation()
    {
        if(!Environment.isNetworkAvailable(context))
        {
            resultText = "";

            // Undo the WAITING_RESULT that handleTranslateKeyClick set, and stop both runnables so
            // the dots and resultPollTask stop.
            state = ViewState.EDITABLE;

            this.removeCallbacks(animationTask);
            this.removeCallbacks(resultPollTask);

            // The invalidate() below also removes any animationTask that was posted in the
            // meantime.
            this.showToast(context.getString(R.string.sysdict_no_network));
            this.invalidate();
            StatisticsData.getInstance(context).counters[1740]++;
        }
        else
        {
            // A new task is built per request; it is given translateCallback, which was
            // constructed with this view.
            translateTask = new TranslateTask(context);
            translateTask.setCallback(translateCallback);

            // The factory builds the queueable request around the task; the other object arguments
            // are left null.
            BackgroundRequest request = RequestFactory.create(150, null, null, null, translateTask, null, null, false);
            request.setParams(new RequestParams());

            translateTask.bindRequest(request);
            // toString() copies the text now, so later edits to inputBuffer do not change what is
            // sent.
            translateTask.setText(inputBuffer.toString());

            BackgroundService.getInstance(context).addRequest(request);
        }
    }

    private void showToast(String text)
    {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public GestureHelper getGestureHelper()
    {
        return gestureHelper;
    }

    public void setRealInputConnection(InputConnection inputConnection)
    {
        this.inputConnection = inputConnection;
    }

    /**
     * Full line height from the font's top to its bottom, used for vertical centring and as the
     * emoji square size. It depends on the paint's current text size.
     */
    private int measureFontHeight()
    {
        Paint.FontMetricsInt metrics = paint.getFontMetricsInt();
        return metrics.bottom - metrics.top;
    }

    /**
     * Returns the id whose rect holds the point, or -1. Edges are half-open, so a shared border
     * belongs to the right-hand rect: at height 132, x = 792 hits rect 2, not rect 1.
     */
    private int findButtonAt(float x, float y)
    {
        for(Integer id : buttonRects.keySet())
        {
            RectF rect = buttonRects.get(id);

            if(x >= rect.left && y >= rect.top && x < rect.right && y < rect.bottom)
            {
                return id;
            }
        }

        return -1;
    }

    /**
     * Moves the cursor to the char boundary nearest a tap in the text area, without scrolling.
     * Both offsets shift by the distance moved, so the text stays put and only the cursor jumps.
     */
    private void moveCursorToX(float x)
    {
        // Convert absolute x to text area coordinate
        float textAreaX = x - ((leftMargin + centerOffset) + cornerRadius * 2);
        // In these coordinates the cursor bar covers scrollOffsetLeft to scrollOffsetLeft +
        // cursorWidth; a tap inside it changes nothing.
        int segmentIndex = -1;

        // Find the run holding the char just left of the cursor. At 0 this is run 0, and at the
        // end it is the last run.
        if(cursorPosition == 0)
        {
            segmentIndex = 0;
        }
        else if(cursorPosition == inputBuffer.length())
        {
            segmentIndex = segments.size() - 1;
        }
        else
        {
            // The segment whose content includes cursorPosition:
            //   seg.start < cursorPosition <= seg.start + seg.length
            for(int i = 0; i < segments.size(); ++i)
            {
                TextSegment seg = segments.get(i);
                if(cursorPosition > seg.start && cursorPosition <= seg.start + seg.length)
                {
                    segmentIndex = i;
                    break;
                }
            }
        }

        // With no runs, as when the buffer is empty, segmentIndex is out of range and the move is
        // skipped.
        if(segmentIndex >= 0 && segmentIndex < segments.size())
        {
            if(textAreaX < scrollOffsetLeft)
            {
                // Touch is to the left of the cursor, find nearest char boundary
                float needed = scrollOffsetLeft - textAreaX;
                // needed is the distance from the cursor to the tap; accumulated sums the widths
                // walked past on the way.
                float accumulated = 0;
                int newPosition = cursorPosition;

                for(int i = segmentIndex; i >= 0; --i)
                {
                    TextSegment seg = segments.get(i);
                    float width;
                    int end;

                    if(i == segmentIndex)
                    {
                        end = cursorPosition;
                        if(cursorPosition == seg.start + seg.length)
                        {
                            width = seg.width;
                        }
                        else
                        {
                            width = paint.measureText(inputBuffer.substring(seg.start, cursorPosition));
                        }
                    }
                    else
                    {
                        end = seg.start + seg.length;
                        width = seg.width;
                    }

                    if(accumulated + width > needed)
                    {
                        float diffWithin = needed - accumulated;

                        // An emoji cannot be split, so the cursor goes to whichever of its edges
                        // is nearer to the tap.
                        if(seg.isEmoji)
                        {
                            float diffAfter = (accumulated + width) - needed;
                            if(diffWithin <= diffAfter)
                            {
                                // Closer to the emoji's right edge
                                newPosition = end;
                            }
                            else
                            {
                                // Closer to the emoji's left edge
                                newPosition = seg.start;
                                accumulated += width;
                            }
                        }
                        else
                        {
                            // Find nearest character boundary
                            for(int j = end - 1; j >= seg.start; --j)
                            {
                                float cw = paint.measureText(inputBuffer.substring(j, end));

                                if(accumulated + cw > needed)
                                {
                                    // Width passed up to the boundary after j, the nearer stop
                                    float passedWidth = paint.measureText(inputBuffer.substring(j + 1, end));
                                    float diff = needed - accumulated - passedWidth;
                                    float nextDiff = (accumulated + cw) - needed;

                                    // Example with 40 px plain chars: the cursor is after char 10
                                    // at scrollOffsetLeft 300 and the tap is at 120, so needed is
                                    // 180. j stops at 5 (cw 200) with passedWidth 160. diff 20
                                    // equals nextDiff 20, and the tie picks j + 1 = 6, the
                                    // boundary nearer the cursor. scrollOffsetLeft then becomes
                                    // 140.
                                    if(diff <= nextDiff)
                                    {
                                        newPosition = j + 1;
                                        accumulated += passedWidth;
                                    }
                                    else
                                    {
                                        newPosition = j;
                                        accumulated += cw;
                                    }

                                    break;
                                }
                            }
                        }
                        break;
                    }

                    // The whole run lies between tap and cursor, so add it and keep walking. Past
                    // run 0 the tap is left of all text, so the cursor goes to 0.
                    accumulated += width;
                    if(i == 0)
                    {
                        newPosition = 0;
                    }
                }

                // Shift both offsets by the width moved so the text keeps its screen position;
                // drawText then re-derives the visible range.
                if(newPosition != cursorPosition)
                {
                    cursorPosition = newPosition;
                    scrollOffsetLeft -= accumulated;
                    scrollOffsetRight += accumulated;
                    highlightVisible = true;
                    this.invalidate();
                }
            }
            else if(textAreaX > scrollOffsetLeft + cursorWidth)
            {
                // Touch is to the right of the cursor, find nearest char boundary
                float needed = textAreaX - (scrollOffsetLeft + cursorWidth);
                float accumulated = 0;
                int newPosition = cursorPosition;

                for(int i = segmentIndex; i < segments.size(); ++i)
                {
                    TextSegment seg = segments.get(i);
                    float width;
                    int start;

                    if(i == segmentIndex)
                    {
                        start = cursorPosition;
                        if(cursorPosition == seg.start)
                        {
                            width = seg.width;
                        }
                        else
                        {
                            width = paint.measureText(inputBuffer.substring(start, seg.start + seg.length));
                        }
                    }
                    else
                    {
                        start = seg.start;
                        width = seg.width;
                    }

                    if(accumulated + width > needed)
                    {
                        float diffWithin = needed - accumulated;

                        if(seg.isEmoji)
                        {
                            float diffBefore = (accumulated + width) - needed;
                            if(diffWithin <= diffBefore)
                            {
                                // Closer to the emoji's left edge
                                newPosition = start;
                            }
                            else
                            {
                                // Closer to the emoji's right edge
                                accumulated += width;
                                newPosition = seg.start + seg.length;
                            }
                        }
                        else
                        {
                            // Find nearest character boundary
                            for(int j = start + 1; j <= seg.start + seg.length; ++j)
                            {
                                float cw = paint.measureText(inputBuffer.substring(start, j));

                                if(accumulated + cw > needed)
                                {
                                    // Width passed up to the boundary before j, the nearer stop
                                    float passedWidth = paint.measureText(inputBuffer.substring(start, j - 1));
                                    float diff = needed - accumulated - passedWidth;
                                    float nextDiff = (accumulated + cw) - needed;

                                    // Ties again favour the boundary nearer the cursor, as in the
                                    // leftward search.
                                    if(diff <= nextDiff)
                                    {
                                        newPosition = j - 1;
                                        accumulated += passedWidth;
                                    }
                                    else
                                    {
                                        accumulated += cw;
                                        newPosition = j;
                                    }

                                    break;
                                }
                            }
                        }
                        break;
                    }

                    accumulated += width;
                    // The tap is past the end of the text, so the cursor goes to the end.
                    if(i == segments.size() - 1)
                    {
                        newPosition = inputBuffer.length();
                    }
                }

                if(newPosition != cursorPosition)
                {
                    cursorPosition = newPosition;
                    scrollOffsetLeft += accumulated;
                    scrollOffsetRight -= accumulated;
                    highlightVisible = true;
                    this.invalidate();
                }
            }
        }

        // Clear underline on highlight segment
        if(highlightIndex >= 0 && highlightIndex < segments.size())
        {
            TextSegment seg = segments.get(highlightIndex);
            if(seg.underlined)
            {
                seg.underlined = false;
                this.invalidate();
            }
        }
    }

    /**
     * Handles a completed tap on button buttonId at (x, y). In LOSE_FOCUS, ids 0, 1 and 2 all
     * start the opening animation. Otherwise 1 moves the cursor, 2 clears the text while EDITABLE,
     * and 3 sends or collapses.
     */
    private void onButtonAction(int buttonId, float x, float y)
    {
        if(buttonId == 1)
        {
            if(state == ViewState.LOSE_FOCUS)
            {
                state = ViewState.FOCUS_ANIMATION;
                animFrame = -1;

                // Remove before posting so only one copy of animationTask is queued. animFrame -1
                // marks the first frame.
                this.removeCallbacks(animationTask);
                this.post(animationTask);
            }
            else
            {
                this.moveCursorToX(x);
            }
        }
        else if(buttonId == 2)
        {
            if(state == ViewState.LOSE_FOCUS)
            {
                state = ViewState.FOCUS_ANIMATION;

                animFrame = -1;
                this.removeCallbacks(animationTask);
                this.post(animationTask);
            }
            else if(state == ViewState.EDITABLE)
            {
                if(inputBuffer.length() > 0)
                {
                    // Read before the clear below, since an empty segments list would always fail
                    // this range check.
                    boolean hasHighlight = highlightIndex >= 0 && highlightIndex < segments.size();

                    segments.clear();
                    inputBuffer.setLength(0);

                    cursorPosition = 0;
                    scrollOffsetLeft = 0;
                    scrollOffsetRight = 0;
                    lastScrollRight = 0;
                    lastScrollLeft = 0;
                    leftOverflow = 0;
                    rightOverflow = 0;

                    this.invalidate();

                    // Tell the IME the translate input changed. When isHandwritingIME holds for
                    // the current IME type and a run was highlighted, composing text is cleared
                    // first.
                    if(SogouIME.instance != null)
                    {
                        if(IMEInterface.isHandwritingIME(SogouIME.instance.getCurrentImeType()) && hasHighlight)
                        {
                            SogouIME.instance.clearComposing();
                        }

                        SogouIME.instance.updateTranslateInput(false);
                    }
                }
            }
        }
        else if(buttonId == 0)
        {
            if(state == ViewState.LOSE_FOCUS)
            {
                state = ViewState.FOCUS_ANIMATION;
                animFrame = -1;

                this.removeCallbacks(animationTask);
                this.post(animationTask);
            }
        }
        else if(buttonId == 3)
        {
            // The action button responds only while EDITABLE; in WAITING_RESULT a tap on it does
            // nothing.
            if(state == ViewState.EDITABLE)
            {
                if(inputBuffer.length() > 0)
                {
                    handleTranslateKeyClick();
                }
                else
                {
                    // With no text, the button collapses the bar through LOSE_FOCUS_ANIMATION.
                    state = ViewState.LOSE_FOCUS_ANIMATION;
                    animFrame = -1;

                    this.removeCallbacks(animationTask);
                    this.post(animationTask);
                }

                // This invalidate() also removes the animationTask just posted. onDraw or drawText
                // reposts it with the delay for the new state.
                this.invalidate();
            }
        }
    }

    // The network permission check is woven around this method by CTANetPermissionAspect
    @CTANetPermission(checkType = 1, needFinish = false)
    @Keep
    private void handleTranslateKeyClick()
    {
        // State is set before requestTranslation, so its no-network branch can put it back to
        // EDITABLE.
        state = ViewState.WAITING_RESULT;
        // Frame 0 starts the dot cycle on the first dot.
        animFrame = 0;

        this.removeCallbacks(animationTask);
        this.post(animationTask);
        this.requestTranslation();

        if(SogouIME.instance != null)
        {
            SogouIME.instance.clearComposing();
        }

        StatisticsData.getInstance(context).counters[1736]++;
    }

    /**
     * Always returns true, so the view keeps receiving the whole gesture, including MOVE and UP.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        int action = event.getAction();
        int masked = action & MotionEvent.ACTION_MASK;

        float x = event.getX();
        float y = event.getY();

        switch (masked)
        {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                lastTouchX = x;

                pressedIndex = findButtonAt(x, y);
                // 2 means pressed but not yet scrolling; dragCursor decides on the first move.
                touchState = 2;

                // Only the action button has a pressed look that needs an immediate redraw.
                if(pressedIndex == 3 && state == ViewState.EDITABLE)
                {
                    this.invalidate();
                }

                break;

            case MotionEvent.ACTION_UP:
                // A tap counts if no scroll started, or if the finger ended within touchSlop
                // horizontally of where it went down. It must also end on the button it began on,
                // so sliding onto another button cancels it.
                if(touchState == 2 || Math.abs(x - downX) <= touchSlop)
                {
                    int targetIndex = findButtonAt(x, y);

                    if(pressedIndex == targetIndex)
                    {
                        this.onButtonAction(targetIndex, x, y);
                    }
                }

                // Clearing these removes the pressed looks on the next draw.
                pressedIndex = -1;
                touchState = 0;

                break;

            case MotionEvent.ACTION_MOVE:
                this.dragCursor(x);
                break;
        }

        return true;
    }

    /**
     * While a press that began in the text area moves, scrolls the text horizontally. The cursor
     * moves only when it would leave the area.
     */
    private void dragCursor(float x)
    {
        // Dragging inside the text area scrolls the text in editable state
        if(pressedIndex == 1 && state == ViewState.EDITABLE)
        {
            // There is nothing to scroll, so ignore the rest of this gesture.
            if(inputBuffer.length() <= 0)
            {
                touchState = 0;
                return;
            }

            // An earlier check rejected this gesture; stay idle until the next ACTION_DOWN.
            if(touchState == 0)
            {
                return;
            }

            if(touchState == 2)
            {
                // First move: scroll only if the press began in the text area and the text overflows it
                RectF editRect = buttonRects.get(1);

                if(editRect == null)
                {
                    touchState = 0;
                    return;
                }

                if(downX < editRect.left || downX >= editRect.right || downY < editRect.top || downY >= editRect.bottom)
                {
                    touchState = 0;
                    return;
                }

                // Total text width from the cached run widths. If the text and cursor fit,
                // scrolling is disabled for this gesture.
                float totalTextWidth = 0;
                for(int i = 0; i < segments.size(); ++i)
                {
                    totalTextWidth += segments.get(i).width;
                }

                if(cursorWidth + totalTextWidth <= editRect.right - editRect.left)
                {
                    touchState = 0;
                    return;
                }

                // From here each move scrolls. ACTION_UP may still count a tap if travel stayed
                // within touchSlop.
                touchState = 1;
            }

            // Delta since the last applied move. Early returns below skip updating lastTouchX, so
            // the delta grows until it can be applied.
            float dx = x - lastTouchX;
            // Pill width minus both end squares (4 * cornerRadius) minus the cursor bar, for
            // example 855 - 192 - 4 = 659.
            float editAreaWidth = currentWidth - cornerRadius * 4 - cursorWidth;

            if(dx > 0) // Finger moved right
            {
                // No text is hidden on the left, so a right drag has nothing to reveal.
                if(leftOverflow <= 0 && leftCharIndex == 0)
                {
                    return;
                }

                float available;

                // Revealing within leftOverflow needs no measuring. Beyond it, moveCursorLeft with
                // apply false measures whole chars left of leftCharIndex without moving the
                // cursor.
                if(dx <= leftOverflow)
                {
                    available = dx;
                }
                else
                {
                    available = moveCursorLeft(leftCharIndex, dx - leftOverflow, false);
                }

                // Clamp the scroll to the hidden text that exists, so the first char cannot be
                // dragged past the left edge.
                if(!(leftOverflow + available >= dx))
                {
                    dx = leftOverflow + available;
                }

                // The cursor still fits inside the area, so it moves right with the text.
                if(scrollOffsetLeft + dx <= editAreaWidth)
                {
                    scrollOffsetLeft += dx;
                    scrollOffsetRight = editAreaWidth - scrollOffsetRight;
                }
                else
                {
                    // The cursor would cross the right edge by excess, so it moves left by whole
                    // chars covering at least excess. Example: scrollOffsetLeft 640, dx 30 and
                    // width 659 give excess 11. With 40 px chars the cursor moves one char,
                    // scrollOffsetRight becomes 29 and scrollOffsetLeft 630.
                    float excess = (scrollOffsetLeft + dx) - editAreaWidth;

                    scrollOffsetRight = moveCursorLeft(cursorPosition, excess, true) - excess;
                    scrollOffsetLeft = editAreaWidth - scrollOffsetRight;
                }

                this.invalidate();

                // Mark a right drag, so drawText keeps scrollOffsetLeft and derives the right
                // offset.
                lastScrollRight = 1;
                lastScrollLeft = 0;
                highlightVisible = true;
            }
            else if(dx < 0) // Finger moved left
            {
                float leftAmount = -dx;

                // No text is hidden past the right edge, so a left drag has nothing to reveal.
                if(rightOverflow <= 0 && rightCharIndex == inputBuffer.length())
                {
                    return;
                }

                float available;

                if(leftAmount <= rightOverflow)
                {
                    available = leftAmount;
                }
                else
                {
                    available = moveCursorRight(rightCharIndex, leftAmount - rightOverflow, false);
                }

                if(!(rightOverflow + available >= leftAmount))
                {
                    leftAmount = rightOverflow + available;
                }

                // Mirror of the right drag: the cursor moves left with the text until it would
                // cross the left edge, then steps right by whole chars.
                if(scrollOffsetRight + leftAmount <= editAreaWidth)
                {
                    scrollOffsetRight += leftAmount;
                    scrollOffsetLeft = editAreaWidth - scrollOffsetRight;
                }
                else
                {
                    float excess = (scrollOffsetRight + leftAmount) - editAreaWidth;

                    scrollOffsetLeft = moveCursorRight(cursorPosition, excess, true) - excess;
                    scrollOffsetRight = editAreaWidth - scrollOffsetLeft;
                }

                this.invalidate();

                // Mark a left drag, so drawText keeps scrollOffsetRight and derives the left
                // offset.
                lastScrollRight = 0;
                lastScrollLeft = 1;
                highlightVisible = true;
            }

            this.lastTouchX = x;
        }
    }

    /**
     * Measures leftward from charPosition to the first boundary strictly more than amount away,
     * stepping over an emoji whole, and returns that width. With apply it also moves the cursor
     * there. With 40 px chars, amount 50 returns 80, and amount 40 also returns 80 because the
     * test is strict. It returns 0 when charPosition has no run. When amount exceeds all text to
     * the left, it returns that full width and, with apply, moves the cursor to 0.
     */
    private float moveCursorLeft(int charPosition, float amount, boolean apply)
    {
        // Find the segment containing this character position
        int segIndex = -1;

        // Same run lookup as moveCursorToX: a position on a boundary belongs to the run on its
        // left.
        if(charPosition == 0)
        {
            segIndex = 0;
        }
        else if(charPosition == inputBuffer.length())
        {
            segIndex = segments.size() - 1;
        }
        else
        {
            for(int i = 0; i < segments.size(); ++i)
            {
                TextSegment seg = segments.get(i);
                if(charPosition > seg.start && charPosition <= seg.start + seg.length)
                {
                    segIndex = i;
                    break;
                }
            }
        }

        if(segIndex < 0 || segIndex >= segments.size())
        {
            return 0;
        }

        float accumulated = 0;

        for(int i = segIndex; i >= 0; --i)
        {
            TextSegment seg = segments.get(i);
            int end;
            float width;

            if(i == segIndex)
            {
                end = charPosition;
                if(charPosition == seg.start + seg.length)
                {
                    width = seg.width;
                }
                else
                {
                    width = paint.measureText(inputBuffer.substring(seg.start, charPosition));
                }
            }
            else
            {
                end = seg.start + seg.length;
                width = seg.width;
            }

            if(accumulated + width > amount)
            {
                // An emoji is passed whole even when amount ends inside it.
                if(seg.isEmoji)
                {
                    accumulated += width;

                    if(apply)
                    {
                        cursorPosition = seg.start;
                    }
                }
                else
                {
                    for(int j = end - 1; j >= seg.start; --j)
                    {
                        float cw = paint.measureText(inputBuffer.substring(j, end));

                        if(accumulated + cw > amount)
                        {
                            accumulated += cw;

                            if(apply)
                            {
                                cursorPosition = j;
                            }

                            return accumulated;
                        }
                    }
                }

                return accumulated;
            }

            accumulated += width;
            if(i == 0 && apply)
            {
                cursorPosition = 0;
            }
        }

        return accumulated;
    }

    /**
     * Mirror of moveCursorLeft, measuring rightward from charPosition. With apply, the cursor
     * moves to the boundary found, or to the end when amount exceeds all text to the right.
     */
    private float moveCursorRight(int charPosition, float amount, boolean apply)
    {
        // Find the segment containing this character position
        int segIndex = -1;

        if(charPosition == 0)
        {
            segIndex = 0;
        }
        else if(charPosition == inputBuffer.length())
        {
            segIndex = segments.size() - 1;
        }
        else
        {
            for(int i = 0; i < segments.size(); ++i)
            {
                TextSegment seg = segments.get(i);
                if(charPosition > seg.start && charPosition <= seg.start + seg.length)
                {
                    segIndex = i;
                    break;
                }
            }
        }

        if(segIndex < 0 || segIndex >= segments.size())
        {
            return 0;
        }

        float accumulated = 0;

        for(int i = segIndex; i < segments.size(); ++i)
        {
            TextSegment seg = segments.get(i);
            int start;
            float width;

            if(i == segIndex)
            {
                start = charPosition;
                if(charPosition == seg.start)
                {
                    width = seg.width;
                }
                else
                {
                    width = paint.measureText(inputBuffer.substring(start, seg.start + seg.length));
                }
            }
            else
            {
                start = seg.start;
                width = seg.width;
            }

            if(accumulated + width > amount)
            {
                if(seg.isEmoji)
                {
                    accumulated += width;

                    if(apply)
                    {
                        cursorPosition = seg.start + seg.length;
                    }
                }
                else
                {
                    // The first boundary whose span from start exceeds amount wins; an exact match
                    // goes one char further.
                    for(int j = start + 1; j <= seg.start + seg.length; ++j)
                    {
                        float cw = paint.measureText(inputBuffer.substring(start, j));

                        if(accumulated + cw > amount)
                        {
                            accumulated += cw;

                            if(apply)
                            {
                                cursorPosition = j;
                            }

                            return accumulated;
                        }
                    }
                }

                return accumulated;
            }

            accumulated += width;
            if(i == segments.size() - 1 && apply)
            {
                cursorPosition = inputBuffer.length();
            }
        }

        return accumulated;
    }

    /**
     * Paints in layers: the frame and pill, the idle label for collapsed and animating states, the
     * action area, then the text while editing or waiting. It then reposts animationTask, which
     * invalidate() removed, so animations keep ticking.
     */
    @Override
    protected void onDraw(Canvas canvas)
    {
        this.drawFrame(canvas);

        if(state == ViewState.LOSE_FOCUS || state == ViewState.FOCUS_ANIMATION || state == ViewState.LOSE_FOCUS_ANIMATION)
        {
            // Left end of the idle pill plus its icon square, computed from idleWidth so the label
            // stays put while the pill animates. At the sizes updateLayout gives for height 132:
            // 1080 - 141 - 797 + 96 = 238.
            int idleStartX = ((viewWidth - rightMargin) - (((viewWidth - leftMargin) - rightMargin) - idleWidth) / 2 - idleWidth) + cornerRadius * 2;
            paint.setTextSize(textSize);
            paint.setColor(textColor);

            String label = context.getString(R.string.sysdict_translate_title);
            // The label may use the pill width less three corner radii. The loop shrinks the font
            // 1 px at a time until the label fits, never going below 1.
            float availableWidth = idleWidth - cornerRadius * 3;
            float adjustedSize = textSize;

            while(adjustedSize > 0)
            {
                if(paint.measureText(label) <= availableWidth)
                {
                    break;
                }

                --adjustedSize;

                if(adjustedSize < 1)
                {
                    paint.setTextSize(1);
                    break;
                }

                paint.setTextSize(adjustedSize);
            }

            int fontHeight = this.measureFontHeight();
            // Centres the font box vertically. With viewHeight 132, top -48 and bottom 13,
            // fontHeight is 61 and the baseline is (132 - 61) / 2 + 48 = 35 + 48 = 83.
            float baseline = (viewHeight - fontHeight) / 2 - paint.getFontMetricsInt().top;

            canvas.drawText(label, idleStartX, baseline, paint);
        }

        this.drawButtons(canvas);

        if(state == ViewState.EDITABLE || state == ViewState.WAITING_RESULT)
        {
            this.drawText(canvas);
        }

        if(state == ViewState.FOCUS_ANIMATION || state == ViewState.LOSE_FOCUS_ANIMATION)
        {
            // Short delay for open and close animation frames, a slower tick for the waiting dots.
            this.postDelayed(animationTask, 25);
        }
        else if(state == ViewState.WAITING_RESULT)
        {
            this.postDelayed(animationTask, 150);
        }
    }

    /**
     * Draws the skin background, the side margin bars, the default theme's 1 px top line, the
     * pill, and the icons in its two end squares.
     */
    private void drawFrame(Canvas canvas)
    {
        if(SogouIME.skinBackgroundEnabled && backgroundDrawable != null)
        {
            backgroundDrawable.setState(DrawableStates.DEFAULT_STATE);
            backgroundDrawable.setBounds(0, 0, viewWidth, viewHeight);
            backgroundDrawable.draw(canvas);
        }

        // Margins are refreshed from ImeLayout only while positive, so margins zeroed for float
        // mode or a layout without padding stay zero.
        if(leftMargin > 0)
        {
            leftMargin = ImeLayout.getCurrentLeftMargin();
        }

        if(rightMargin > 0)
        {
            rightMargin = ImeLayout.getCurrentRightMargin();
        }

        if(leftMargin > 0)
        {
            paint.setColor(sideBarColor);
            canvas.drawRect(0, 0, leftMargin, viewHeight, paint);
        }

        if(rightMargin > 0)
        {
            paint.setColor(sideBarColor);
            canvas.drawRect(viewWidth - rightMargin, 0, viewWidth, viewHeight, paint);
        }

        if(ThemeConfig.getInstance().isDefaultTheme())
        {
            paint.setColor(topLineColor);
            canvas.drawRect(0, 0, viewWidth, 1, paint);
        }

        // The pill spans currentWidth from leftMargin + centerOffset and is inset by paddingTop at
        // top and bottom.
        tempRect.set(leftMargin + centerOffset, paddingTop, (leftMargin + centerOffset) + currentWidth, viewHeight - paddingTop);
        paint.setColor(segmentColor);
        canvas.drawRoundRect(tempRect, cornerRadius, cornerRadius, paint);

        {
            Drawable iconDrawable;

            if(state == ViewState.LOSE_FOCUS || state == ViewState.FOCUS_ANIMATION || state == ViewState.LOSE_FOCUS_ANIMATION)
            {
                iconDrawable = idleIcon;
            }
            else
            {
                iconDrawable = activeIcon;
            }

            if(iconDrawable != null)
            {
                iconDrawable.setBounds(
                        (leftMargin + centerOffset) + iconInset,
                        paddingTop + iconInset,
                        ((leftMargin + centerOffset) + cornerRadius * 2) - iconInset,
                        (paddingTop + cornerRadius * 2) - iconInset);
                iconDrawable.draw(canvas);
            }

            {
                Drawable sendDrawable;

                // The pressed variant shows only while EDITABLE with the right square held;
                // pressedIndex stays set until ACTION_UP.
                if(state == ViewState.EDITABLE && pressedIndex == 2)
                {
                    sendDrawable = pressedSendIcon;
                }
                else
                {
                    sendDrawable = sendIcon;
                }

                if(state == ViewState.EDITABLE || state == ViewState.WAITING_RESULT)
                {
                    // The right icon appears only when there is text to clear.
                    if(inputBuffer.length() > 0)
                    {
                        if(sendDrawable != null)
                        {
                            sendDrawable.setBounds(
                                    ((leftMargin + centerOffset) + currentWidth) - cornerRadius * 2 + sendIconInset,
                                    paddingTop + sendIconInset,
                                    ((leftMargin + centerOffset) + currentWidth) - sendIconInset,
                                    (paddingTop + cornerRadius * 2) - sendIconInset);
                            sendDrawable.draw(canvas);
                        }
                    }
                }
            }
        }
    }

    /**
     * Every redraw request drops any pending animationTask. onDraw and drawText then repost it
     * with the delay suited to the current state.
     */
    @Override
    public void invalidate()
    {
        this.removeCallbacks(animationTask);
        super.invalidate();
    }

    /**
     * Finds the first visible char, given that scrollOffsetLeft of space lies left of the cursor,
     * and stores it in leftSegmentIndex and leftCharIndex. It returns scrollOffsetLeft minus the
     * width walked: with 40 px chars and offset 100 the widths are 40, 80, 120, so the char three
     * left is first and -20 is returned. If all text to the left fits, scrollOffsetLeft shrinks to
     * its width and 0 is returned, pulling the text against the edge.
     */
    private float adjustScrollLeft(int cursorSegIndex)
    {
        this.leftSegmentIndex = cursorSegIndex;
        this.leftCharIndex = cursorPosition;

        float totalWidth = 0;

        for(int i = cursorSegIndex; i >= 0; --i)
        {
            TextSegment seg = segments.get(i);
            int end;
            float width;

            if(i == cursorSegIndex)
            {
                end = cursorPosition;

                if(cursorPosition == seg.start + seg.length)
                {
                    width = seg.width;
                }
                else
                {
                    width = paint.measureText(inputBuffer.substring(seg.start, cursorPosition));
                }
            }
            else
            {
                end = seg.start + seg.length;
                width = seg.width;
            }

            if(totalWidth + width > scrollOffsetLeft)
            {
                this.leftSegmentIndex = i;

                if(seg.isEmoji)
                {
                    this.leftCharIndex = seg.start;
                    totalWidth += width;
                }
                else
                {
                    for(int j = end - 1; j >= seg.start; --j)
                    {
                        float cw = paint.measureText(inputBuffer.substring(j, end));

                        if(totalWidth + cw > scrollOffsetLeft)
                        {
                            this.leftCharIndex = j;
                            totalWidth += cw;
                            break;
                        }

                        // Fallback while scanning: if no char in the run crosses the offset, the
                        // run's first char is taken.
                        this.leftCharIndex = seg.start;
                    }
                }

                break;
            }

            totalWidth += width;

            if(i == 0)
            {
                this.leftSegmentIndex = 0;
                this.leftCharIndex = 0;
                scrollOffsetLeft = totalWidth;
            }
        }

        if(this.leftCharIndex < 0)
        {
            this.leftCharIndex = 0;
        }
        else if(this.leftCharIndex > inputBuffer.length())
        {
            this.leftCharIndex = inputBuffer.length();
        }

        return scrollOffsetLeft - totalWidth;
    }

    /**
     * Mirror of adjustScrollLeft for the right side. rightCharIndex becomes the exclusive end of
     * the last visible char, and the return is negative by the part hidden past the right edge. If
     * all text fits, scrollOffsetRight shrinks to its width and 0 is returned.
     */
    private float adjustScrollRight(int cursorSegIndex)
    {
        this.rightSegmentIndex = cursorSegIndex;
        this.rightCharIndex = cursorPosition;

        float totalWidth = 0;

        for(int i = cursorSegIndex; i < segments.size(); ++i)
        {
            TextSegment seg = segments.get(i);
            int start;
            float width;

            if(i == cursorSegIndex)
            {
                start = cursorPosition;

                if(cursorPosition == seg.start)
                {
                    width = seg.width;
                }
                else
                {
                    width = paint.measureText(inputBuffer.substring(cursorPosition, seg.start + seg.length));
                }
            }
            else
            {
                start = seg.start;
                width = seg.width;
            }

            if(totalWidth + width > scrollOffsetRight)
            {
                this.rightSegmentIndex = i;

                if(seg.isEmoji)
                {
                    totalWidth += width;
                    this.rightCharIndex = seg.start + seg.length;
                }
                else
                {
                    for(int j = start + 1; j <= seg.start + seg.length; ++j)
                    {
                        float cw = paint.measureText(inputBuffer.substring(start, j));

                        if(totalWidth + cw > scrollOffsetRight)
                        {
                            this.rightCharIndex = j;
                            totalWidth += cw;
                            break;
                        }

                        this.rightCharIndex = seg.start + seg.length;
                    }
                }

                break;
            }

            totalWidth += width;

            if(i == segments.size() - 1)
            {
                this.rightSegmentIndex = i;
                this.rightCharIndex = inputBuffer.length();
                scrollOffsetRight = totalWidth;
            }
        }

        if(this.rightCharIndex < 0)
        {
            this.rightCharIndex = 0;
        }
        else if(this.rightCharIndex > inputBuffer.length())
        {
            this.rightCharIndex = inputBuffer.length();
        }

        return scrollOffsetRight - totalWidth;
    }

    /**
     * Draws the action area right of the pill: a label while EDITABLE, or three animated dots
     * while WAITING_RESULT.
     */
    private void drawButtons(Canvas canvas)
    {
        if(state == ViewState.EDITABLE)
        {
            // touchState stays 2 for the whole press on this button, since dragCursor only acts on
            // presses in the text area.
            if(pressedIndex == 3 && touchState == 2)
            {
                paint.setColor(pressedButtonColor);
                canvas.drawRect(viewWidth - rightMargin - buttonWidth, 0, viewWidth - rightMargin, viewHeight, paint);
            }

            paint.setTextSize(buttonTextSize);

            // With text the button sends it; with none it shows the return hint, matching the
            // collapse branch in onButtonAction.
            if(inputBuffer.length() > 0)
            {
                if(ThemeConfig.getInstance().isDefaultTheme() || pressedIndex == 3 && touchState == 2)
                {
                    paint.setColor(activeButtonTextColor);
                }
                else
                {
                    paint.setColor(buttonTextColor);
                }

                String label = context.getString(R.string.sysdict_translate_key_hint);
                float labelWidth = paint.measureText(label);
                // Centres the label within buttonWidth, ending at rightMargin.
                float startX = viewWidth - rightMargin - buttonWidth + (buttonWidth - labelWidth) / 2;

                int fontHeight = this.measureFontHeight();
                float baseline = (viewHeight - fontHeight) / 2 - paint.getFontMetricsInt().top;

                canvas.drawText(label, startX, baseline, paint);
            }
            else
            {
                if(pressedIndex == 3 && touchState == 2)
                {
                    paint.setColor(activeButtonTextColor);
                }
                else
                {
                    paint.setColor(buttonTextColor);
                }

                String label = context.getString(R.string.sysdict_translate_returnhw_hint);
                float labelWidth = paint.measureText(label);
                float startX = viewWidth - rightMargin - buttonWidth + (buttonWidth - labelWidth) / 2;

                int fontHeight = this.measureFontHeight();
                float baseline = (viewHeight - fontHeight) / 2 - paint.getFontMetricsInt().top;

                canvas.drawText(label, startX, baseline, paint);
            }
        }
        else if(state == ViewState.WAITING_RESULT)
        {
            // Two small dots, one large dot and two gaps of 2 * dotRadius make 8 * dotRadius + 2 *
            // activeDotRadius. For example 8 * 9 + 2 * 12 = 96, so at buttonWidth 192 drawing
            // starts 48 px in.
            int totalDotWidth = dotRadius * 8 + activeDotRadius * 2;
            int startX = (buttonWidth - totalDotWidth) / 2;
            // animFrame picks which dot is drawn large and in activeDotColor, cycling every three
            // frames.
            int activeAnim = animFrame % 3;
            int cx = viewWidth - rightMargin - buttonWidth + startX;

            for(int i = 0; i < 3; ++i)
            {
                int r;
                if(activeAnim == i)
                {
                    r = activeDotRadius;
                }
                else
                {
                    r = dotRadius;
                }

                int color = (activeAnim == i) ? activeDotColor : dotColor;
                paint.setColor(color);

                canvas.drawCircle(cx + r, viewHeight / 2, r, paint);
                // Advance by this dot's diameter plus a fixed gap of two small radii.
                cx += r * 2 + dotRadius * 2;
            }
        }
    }

    /**
     * Draws the visible slice of the text with the cursor bar, or the cursor and a hint when there
     * is no text. It pins the cursor at either end of the text, reconciles the two offsets with
     * editAreaWidth, and lets the adjustScroll methods pick the visible range. It then draws from
     * leftSegmentIndex to rightSegmentIndex, clipped to the text area.
     */
    private void drawText(Canvas canvas)
    {
        paint.setTextSize(textSize);
        paint.setColor(editTextColor);

        int fontHeight = this.measureFontHeight();
        float editAreaWidth = currentWidth - cornerRadius * 4 - cursorWidth;
        float baseline = (viewHeight - fontHeight) / 2 - paint.getFontMetricsInt().top;
        int startX;
        int rightSegIndex = -1;

        // A cursor at the start or end is pinned to that edge of the area by zeroing the offset on
        // that side.
        if(cursorPosition == 0)
        {
            scrollOffsetLeft = 0;
            rightSegIndex = 0;
        }
        else if(cursorPosition == inputBuffer.length())
        {
            scrollOffsetRight = 0;
            rightSegIndex = segments.size() - 1;
        }
        else
        {
            // rightSegIndex is the run holding the char just left of the cursor, not the last
            // visible run.
            for(int i = 0; i < segments.size(); ++i)
            {
                TextSegment seg = segments.get(i);
                if(cursorPosition > seg.start && cursorPosition <= seg.start + seg.length)
                {
                    rightSegIndex = i;
                    break;
                }
            }
        }

        // An empty buffer leaves no valid run and falls through to the hint branch.
        if(rightSegIndex >= 0 && rightSegIndex < segments.size())
        {
            float leftScroll;
            float rightScroll;

            if(scrollOffsetLeft < 0)
            {
                scrollOffsetLeft = 0;
            }

            if(scrollOffsetRight < 0)
            {
                scrollOffsetRight = 0;
            }

            // After a right drag scrollOffsetLeft is kept; after a left drag scrollOffsetRight is
            // kept. The other side gets what remains of editAreaWidth, and adjustScroll trims each
            // to the text that exists.
            if(lastScrollRight > lastScrollLeft)
            {
                if(lastScrollRight > 0)
                {
                    if(scrollOffsetLeft > editAreaWidth)
                    {
                        scrollOffsetLeft = editAreaWidth;
                    }

                    leftScroll = adjustScrollLeft(rightSegIndex);
                    scrollOffsetRight = editAreaWidth - scrollOffsetLeft;
                    rightScroll = adjustScrollRight(rightSegIndex);
                }
                else
                {
                    rightScroll = adjustScrollRight(rightSegIndex);
                    scrollOffsetLeft = editAreaWidth - scrollOffsetRight;
                    leftScroll = adjustScrollLeft(rightSegIndex);
                }
            }
            else if(lastScrollRight < lastScrollLeft)
            {
                if(lastScrollLeft > 0)
                {
                    if(scrollOffsetRight > editAreaWidth)
                    {
                        scrollOffsetRight = editAreaWidth;
                    }

                    rightScroll = adjustScrollRight(rightSegIndex);
                    scrollOffsetLeft = editAreaWidth - scrollOffsetRight;
                    leftScroll = adjustScrollLeft(rightSegIndex);
                }
                else
                {
                    leftScroll = adjustScrollLeft(rightSegIndex);
                    scrollOffsetRight = editAreaWidth - scrollOffsetLeft;
                    rightScroll = adjustScrollRight(rightSegIndex);
                }
            }
            else
            {
                // No drag direction yet: clamp each side and split any excess evenly. For example,
                // 400 and 400 in a 659 px area each lose 70.5, leaving 329.5.
                if(scrollOffsetLeft > editAreaWidth)
                {
                    scrollOffsetLeft = editAreaWidth;
                }

                if(scrollOffsetRight > editAreaWidth)
                {
                    scrollOffsetRight = editAreaWidth;
                }

                if(scrollOffsetLeft + scrollOffsetRight > editAreaWidth)
                {
                    float diff = (scrollOffsetLeft + scrollOffsetRight - editAreaWidth) / 2;

                    scrollOffsetLeft -= diff;
                    scrollOffsetRight -= diff;
                }

                leftScroll = adjustScrollLeft(rightSegIndex);
                // The right side is derived after adjustScrollLeft, which may have shrunk
                // scrollOffsetLeft to the width of the text.
                scrollOffsetRight = editAreaWidth - scrollOffsetLeft;
                rightScroll = adjustScrollRight(rightSegIndex);
            }

            // Hidden widths at each edge, kept for dragCursor to scroll into before it measures
            // more chars.
            leftOverflow = -leftScroll;
            rightOverflow = -rightScroll;

            canvas.save();
            // Clip to the text area, so partly visible edge chars are cut where the end squares
            // begin.
            canvas.clipRect(
                    (leftMargin + centerOffset) + cornerRadius * 2,
                    paddingTop,
                    ((leftMargin + centerOffset) + currentWidth) - cornerRadius * 2,
                    viewHeight - paddingTop);

            startX = (leftMargin + centerOffset) + cornerRadius * 2;
            // Drawing starts left of the area by the hidden part of the first visible char.
            float drawX = startX + leftScroll;

            for(int i = leftSegmentIndex; i <= rightSegmentIndex; ++i)
            {
                TextSegment seg = segments.get(i);
                float segWidth;

                // Runs before the cursor's run are drawn whole, except the first visible one,
                // which starts at leftCharIndex.
                if(i < rightSegIndex)
                {
                    if(seg.isEmoji)
                    {
                        Drawable emojiDrawable = this.loadEmojiDrawable(seg.emojiCode, fontHeight);

                        if(emojiDrawable != null)
                        {
                            int emojiY = (viewHeight - fontHeight) / 2;
                            // An emoji is drawn as a fontHeight square centred vertically. drawX
                            // advances by fontHeight, matching the width updateLayout stores for
                            // emoji runs.
                            emojiDrawable.setBounds((int) drawX, emojiY, (int) (drawX + fontHeight), emojiY + fontHeight);
                            emojiDrawable.draw(canvas);
                            drawX += fontHeight;
                        }
                    }
                    else
                    {
                        int start;
                        int end;

                        if(i == leftSegmentIndex)
                        {
                            start = leftCharIndex;
                            end = seg.start + seg.length;
                            segWidth = paint.measureText(inputBuffer.substring(leftCharIndex, end));
                        }
                        else
                        {
                            start = seg.start;
                            end = seg.start + seg.length;
                            segWidth = seg.width;
                        }

                        if(end > start)
                        {
                            paint.setUnderlineText(seg.underlined);
                            canvas.drawText(inputBuffer.substring(start, end), drawX, baseline, paint);
                        }

                        drawX += segWidth;
                    }
                }
                else if(i == rightSegIndex)
                {
                    float cursorX;

                    if(seg.isEmoji)
                    {
                        // With the cursor on the emoji's left edge the bar is drawn before the
                        // image; otherwise it is drawn after it.
                        if(cursorPosition == seg.start)
                        {
                            cursorX = drawX;

                            if(highlightVisible)
                            {
                                paint.setColor(selectionColor);
                                int cy = (viewHeight - highlightHeight) / 2;
                                // A half-width radius gives the cursor bar rounded ends, and
                                // highlightHeight is centred vertically.
                                float radius = cursorWidth * 0.5f;
                                tempRect.set(cursorX, cy, cursorX + cursorWidth, cy + highlightHeight);
                                canvas.drawRoundRect(tempRect, radius, radius, paint);
                                paint.setColor(editTextColor);
                            }

                            drawX += cursorWidth;
                            Drawable emojiDrawable = this.loadEmojiDrawable(seg.emojiCode, fontHeight);

                            if(emojiDrawable != null)
                            {
                                int emojiY = (viewHeight - fontHeight) / 2;
                                emojiDrawable.setBounds((int) drawX, emojiY, (int) (drawX + fontHeight), emojiY + fontHeight);
                                emojiDrawable.draw(canvas);
                                drawX += fontHeight;
                            }
                        }
                        else
                        {
                            Drawable emojiDrawable = this.loadEmojiDrawable(seg.emojiCode, fontHeight);

                            if(emojiDrawable != null)
                            {
                                int emojiY = (viewHeight - fontHeight) / 2;
                                emojiDrawable.setBounds((int) drawX, emojiY, (int) (drawX + fontHeight), emojiY + fontHeight);
                                emojiDrawable.draw(canvas);
                                drawX += fontHeight;
                            }

                            cursorX = drawX;

                            if(highlightVisible)
                            {
                                paint.setColor(selectionColor);
                                int cy = (viewHeight - highlightHeight) / 2;
                                float radius = cursorWidth * 0.5f;
                                tempRect.set(cursorX, cy, cursorX + cursorWidth, cy + highlightHeight);
                                canvas.drawRoundRect(tempRect, radius, radius, paint);
                                paint.setColor(editTextColor);
                            }

                            drawX += cursorWidth;
                        }
                    }
                    else
                    {
                        // Text run holding the cursor: draw the part before it, the cursor bar,
                        // then the part after. Each part is trimmed to leftCharIndex or
                        // rightCharIndex when this run is also at an edge.
                        float beforeWidth;
                        float afterWidth;
                        int start;

                        if(i == leftSegmentIndex)
                        {
                            start = leftCharIndex;
                            beforeWidth = paint.measureText(inputBuffer.substring(leftCharIndex, cursorPosition));
                            afterWidth = paint.measureText(inputBuffer.substring(cursorPosition, seg.start + seg.length));
                        }
                        else
                        {
                            start = seg.start;
                            beforeWidth = paint.measureText(inputBuffer.substring(seg.start, cursorPosition));
                            afterWidth = paint.measureText(inputBuffer.substring(cursorPosition, seg.start + seg.length));
                        }

                        if(cursorPosition > start)
                        {
                            paint.setUnderlineText(seg.underlined);
                            canvas.drawText(inputBuffer.substring(start, cursorPosition), drawX, baseline, paint);
                        }

                        drawX += beforeWidth;

                        if(highlightVisible)
                        {
                            paint.setColor(selectionColor);
                            int cy = (viewHeight - highlightHeight) / 2;
                            float radius = cursorWidth * 0.5f;
                            tempRect.set(drawX, cy, drawX + cursorWidth, cy + highlightHeight);
                            canvas.drawRoundRect(tempRect, radius, radius, paint);
                            paint.setColor(editTextColor);
                        }

                        drawX += cursorWidth;
                        start = cursorPosition;
                        int end;

                        // If this run is also the last visible one, stop at rightCharIndex and
                        // re-measure afterWidth to match.
                        if(i == rightSegmentIndex)
                        {
                            end = rightCharIndex;
                            afterWidth = paint.measureText(inputBuffer.substring(cursorPosition, rightCharIndex));
                        }
                        else
                        {
                            end = seg.start + seg.length;
                        }

                        if(end > start)
                        {
                            paint.setUnderlineText(seg.underlined);
                            canvas.drawText(inputBuffer.substring(start, end), drawX, baseline, paint);
                        }

                        drawX += afterWidth;
                    }
                }
                else if(seg.isEmoji)
                {
                    // Runs after the cursor's run are drawn whole; the last visible one stops at
                    // rightCharIndex.
                    Drawable emojiDrawable = this.loadEmojiDrawable(seg.emojiCode, fontHeight);

                    if(emojiDrawable != null)
                    {
                        int emojiY = (viewHeight - fontHeight) / 2;
                        emojiDrawable.setBounds((int) drawX, emojiY, (int) (drawX + fontHeight), emojiY + fontHeight);
                        emojiDrawable.draw(canvas);
                        drawX += fontHeight;
                    }
                }
                else
                {
                    int start = seg.start;
                    int end;

                    if(i == rightSegmentIndex)
                    {
                        end = rightCharIndex;
                        segWidth = paint.measureText(inputBuffer.substring(seg.start, end));
                    }
                    else
                    {
                        end = seg.start + seg.length;
                        segWidth = seg.width;
                    }

                    if(end > start)
                    {
                        paint.setUnderlineText(seg.underlined);
                        canvas.drawText(inputBuffer.substring(start, end), drawX, baseline, paint);
                    }

                    drawX += segWidth;
                }
            }

            canvas.restore();
        }
        else
        {
            // No text yet: draw the cursor and a hint
            float hintX = (leftMargin + centerOffset) + cornerRadius * 2;

            if(highlightVisible)
            {
                paint.setColor(selectionColor);
                float cy = (viewHeight - highlightHeight) / 2;
                float radius = cursorWidth * 0.5f;
                tempRect.set(hintX, cy, cursorWidth + hintX, highlightHeight + cy);
                canvas.drawRoundRect(tempRect, radius, radius, paint);
            }

            paint.setColor(textColor);
            paint.setTextSize(textSize);

            String hint = context.getString(2131430447);
            float adjustedSize = textSize;
            // The hint may use the pill less three corner radii and the cursor. The font shrinks 1
            // px at a time until it fits, never below 1.
            float availableWidth = currentWidth - cornerRadius * 3 - cursorWidth;

            while(adjustedSize > 0)
            {
                if(paint.measureText(hint) <= availableWidth)
                {
                    break;
                }

                --adjustedSize;

                if(adjustedSize < 1)
                {
                    paint.setTextSize(1);
                    break;
                }

                paint.setTextSize(adjustedSize);
            }

            int hintFontHeight = this.measureFontHeight();
            int hintBaseline = (viewHeight - hintFontHeight) / 2 - paint.getFontMetricsInt().top;

            canvas.drawText(hint, hintX + cursorWidth, hintBaseline, paint);
        }

        // Underline is a lasting paint flag, so clear it here; otherwise later draws inherit it.
        paint.setUnderlineText(false);

        if(state == ViewState.EDITABLE)
        {
            // While editing, animationTask is queued again after 500 ms.
            this.postDelayed(animationTask, 500);
        }
    }

    public int getViewWidth()
    {
        return viewWidth;
    }

    public int getViewHeight()
    {
        return viewHeight;
    }

    /**
     * Ignores the parent's constraints and reports the size from updateLayout; before setTheme
     * runs this is 0 by 0.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        this.setMeasuredDimension(viewWidth, viewHeight);
    }

    /**
     * Observer hook: when CandidateSource notifies, re-themes from its current icons and the style
     * at themeIndex. Other observables are ignored.
     */
    @Override
    public void update(Observable observable, Object data)
    {
        if(observable instanceof CandidateSource)
        {
            this.setTheme(CandidateSource.getInstance(context).getIcons(), CandidateSource.getInstance(context).getStyle(themeIndex));
        }
    }

    /**
     * Recomputes layout before colours, then loads the background and the four icons through
     * ColorAdjuster. A null styleProvider or icons keeps the previous drawables.
     */
    public void setTheme(ThemeIcons icons, StyleProvider styleProvider)
    {
        this.updateLayout(styleProvider);
        this.updateColors(styleProvider);

        if(styleProvider != null)
        {
            backgroundDrawable = ColorAdjuster.adjustBackground(styleProvider.getBackground());
        }

        if(icons != null)
        {
            activeIcon = ColorAdjuster.adjustDrawable(icons.getDrawable(ThemeIconKeys.TRANSLATE_ICON));
            idleIcon = ColorAdjuster.adjustDrawable(icons.getDrawable(ThemeIconKeys.TRANSLATE_ICON_IDLE));
            sendIcon = ColorAdjuster.adjustDrawable(icons.getDrawable(ThemeIconKeys.CLEAR_ICON));
            pressedSendIcon = ColorAdjuster.adjustDrawable(icons.getDrawable(ThemeIconKeys.CLEAR_ICON_PRESSED));
        }

        this.invalidate();
    }

    /**
     * Derives every size from the screen width and bar height and rebuilds the hit rects for the
     * current state. It re-measures cached run widths when the height changed and resets the
     * scroll offsets when the text area width changed. The old sizes captured first are what those
     * checks compare against.
     */
    private void updateLayout(StyleProvider styleProvider)
    {
        int oldHeight = viewHeight;
        int oldWidth = viewWidth;
        float oldContentWidth = currentWidth - cornerRadius * 4 - cursorWidth;

        viewWidth = Environment.getScreenWidth(context);

        // Height comes from the style when there is no custom height. Otherwise it is the
        // candidate container's bar height when that container exists, else the custom height or
        // the style height plus an offset, depending on heightAdjustMode.
        if(ImeLayout.customHeight <= 0)
        {
            viewHeight = styleProvider.getHeight();
        }
        else if(SogouIME.instance != null && SogouIME.instance.getCandidateContainer() != null)
        {
            viewHeight = SogouIME.instance.getCandidateContainer().getBarHeight();
        }
        else if(ImeLayout.heightAdjustMode < 0)
        {
            viewHeight = ImeLayout.customHeight;
        }
        else
        {
            viewHeight = styleProvider.getHeight() + ImeLayout.heightOffset;
        }

        // Float mode and keyboard layouts without side padding get no margin bars.
        if(SogouIME.instance != null && SogouIME.instance.isFloatMode())
        {
            leftMargin = 0;
            rightMargin = 0;
        }
        else
        {
            if(SogouIME.instance != null && SogouIME.instance.getKeyboardManager() != null && SogouIME.instance.getKeyboardManager().getKeyboardLayout() != null)
            {
                if(SogouIME.instance.getKeyboardManager().getKeyboardLayout().getLeftPadding() <= 0 && SogouIME.instance.getKeyboardManager().getKeyboardLayout().getRightPadding() <= 0)
                {
                    leftMargin = 0;
                    rightMargin = 0;
                }
                else
                {
                    leftMargin = ImeLayout.getLeftMargin();
                    rightMargin = ImeLayout.getRightMargin();
                }
            }
            else
            {
                leftMargin = ImeLayout.getLeftMargin();
                rightMargin = ImeLayout.getRightMargin();
            }
        }

        // All metrics scale with height. At viewHeight 132 and width 1080 with no margins: gap 33,
        // paddingTop 18, iconInset 15, sendIconInset 21, cornerRadius 48, buttonWidth 192,
        // editWidth 855 and idleWidth 797.
        centerOffset = Math.round(viewHeight * 0.25f);
        paddingTop = Math.round(viewHeight * 0.136f);
        iconInset = Math.round(viewHeight * 0.114f);
        sendIconInset = Math.round(viewHeight * 0.159f);
        cornerRadius = viewHeight / 2 - paddingTop;

        buttonWidth = Math.round(viewHeight * 1.455f);
        editWidth = (((viewWidth - leftMargin) - rightMargin) - centerOffset) - buttonWidth;
        idleWidth = Math.round(editWidth * 0.932f);
        // Cursor width is based on screen density rather than height and is floored at 1 px.
        cursorWidth = Math.round(Environment.getFractionBaseDensity(context) * 1.33f);

        if(cursorWidth < 1)
        {
            cursorWidth = 1;
        }

        // At height 132 this gives highlightHeight 60, dotRadius 9 and activeDotRadius 12. The
        // large dot is kept at least 1 px bigger than the small one.
        highlightHeight = Math.round(viewHeight * 0.455f);
        dotRadius = Math.round(viewHeight * 0.068f);
        activeDotRadius = Math.round(viewHeight * 0.091f);

        if(dotRadius < 1)
        {
            dotRadius = 1;
        }

        if(activeDotRadius <= dotRadius)
        {
            activeDotRadius = dotRadius + 1;
        }

        // Collapsed: centre the idle pill. Open: keep the height-based gap just computed as
        // centerOffset, so the open pill plus the button fill the area.
        if(state == ViewState.LOSE_FOCUS)
        {
            currentWidth = idleWidth;
            centerOffset = (((viewWidth - leftMargin) - rightMargin) - idleWidth) / 2;

            buttonRects.put(0, new RectF(leftMargin + centerOffset, paddingTop, (leftMargin + centerOffset) + cornerRadius * 2, viewHeight - paddingTop));
            buttonRects.put(1, new RectF((leftMargin + centerOffset) + cornerRadius * 2, paddingTop, ((leftMargin + centerOffset) + currentWidth) - cornerRadius * 2, viewHeight - paddingTop));
            buttonRects.put(2, new RectF(((leftMargin + centerOffset) + currentWidth) - cornerRadius * 2, paddingTop, (leftMargin + centerOffset) + currentWidth, viewHeight - paddingTop));
            buttonRects.remove(3);
        }
        else
        {
            currentWidth = editWidth;

            buttonRects.put(0, new RectF(leftMargin + centerOffset, paddingTop, (leftMargin + centerOffset) + cornerRadius * 2, viewHeight - paddingTop));
            buttonRects.put(1, new RectF((leftMargin + centerOffset) + cornerRadius * 2, paddingTop, ((leftMargin + centerOffset) + currentWidth) - cornerRadius * 2, viewHeight - paddingTop));
            buttonRects.put(2, new RectF(((leftMargin + centerOffset) + currentWidth) - cornerRadius * 2, paddingTop, (leftMargin + centerOffset) + currentWidth, viewHeight - paddingTop));
            buttonRects.put(3, new RectF((leftMargin + centerOffset) + currentWidth, 0, ((leftMargin + centerOffset) + currentWidth) + buttonWidth, viewHeight));
        }

        // Text sizes come out at 51 and 54 for height 132.
        textSize = Math.round(viewHeight * 0.386f);
        buttonTextSize = Math.round(viewHeight * 0.410f);

        paint.setTextSize(textSize);

        // A new height means a new text size, so cached run widths are re-measured; emoji runs
        // take the font height.
        if(oldHeight != viewHeight && segments.size() > 0)
        {
            for(int i = 0; i < segments.size(); ++i)
            {
                TextSegment seg = segments.get(i);
                if(seg.isEmoji)
                {
                    seg.width = measureFontHeight();
                }
                else
                {
                    seg.width = paint.measureText(inputBuffer.substring(seg.start, seg.start + seg.length));
                }
            }
        }

        // A size change asks the IME to refresh its input view, but only while this view is shown.
        if(oldHeight != viewHeight || oldWidth != viewWidth)
        {
            if(this.isShown())
            {
                SogouIME.instance.refreshInputView(0, -1);
            }
        }

        // If the text area width changed while editing with text, park the cursor at the right
        // edge after a right drag or no drag, or at the left edge after a left drag. drawText
        // trims the offset to the real text on the next frame.
        if(state == ViewState.EDITABLE && inputBuffer.length() > 0)
        {
            float newContentWidth = currentWidth - cornerRadius * 4 - cursorWidth;

            if(newContentWidth != oldContentWidth || oldHeight != viewHeight)
            {
                if(lastScrollRight >= lastScrollLeft)
                {
                    this.scrollOffsetLeft = newContentWidth;
                    this.scrollOffsetRight = 0;
                }
                else
                {
                    this.scrollOffsetRight = newContentWidth;
                    this.scrollOffsetLeft = 0;
                }
            }
        }
    }

    /**
     * Picks the palette: fixed colours for the default theme, otherwise alpha variants of the
     * bubble style's colour. Every colour except sideBarColor then passes through ColorAdjuster,
     * and the background colour is applied to the view.
     */
    private void updateColors(StyleProvider styleProvider)
    {
        ThemeConfig themeConfig = ThemeConfig.getInstance();

        if(themeConfig.isDefaultTheme())
        {
            backgroundColor = -1;
            topLineColor = -4342339;
            segmentColor = -657931;
            selectionColor = -704394;
            textColor = -3223858;
            buttonTextColor = -7368817;
            activeButtonTextColor = -704394;
            pressedButtonColor = 436207616;
            editTextColor = -10395295;
            dotColor = -1118482;
            activeDotColor = -3355444;
            sideBarColor = -2368549;
        }
        else
        {
            BubbleStyle styleResources = styleProvider.getBubbleStyle();

            backgroundColor = SettingManager.getInstance(context).getBackgroundColor();

            // Without a bubble style, the previous text, button and dot colours are kept.
            if(styleResources != null)
            {
                // Force full opacity on the theme colour, then derive tints by replacing the alpha
                // byte: 0x33 is 20%, 0x4D 30%, 0x80 50%, 0x1A 10% and 0xB3 70%.
                topLineColor = styleResources.color | 0xFF000000;
                segmentColor = (topLineColor & 0xFFFFFF) | 0x33000000;
                selectionColor = topLineColor;
                textColor = (topLineColor & 0xFFFFFF) | 0x4D000000;
                buttonTextColor = topLineColor;
                activeButtonTextColor = (topLineColor & 0xFFFFFF) | 0x80000000;
                pressedButtonColor = (topLineColor & 0xFFFFFF) | 0x1A000000;
                editTextColor = topLineColor;
                dotColor = segmentColor;
                activeDotColor = (topLineColor & 0xFFFFFF) | 0xB3000000;
            }

            // Side bars are transparent under a custom theme.
            sideBarColor = 0;
        }

        topLineColor = ColorAdjuster.adjustColor(topLineColor);
        segmentColor = ColorAdjuster.adjustColor(segmentColor);
        backgroundColor = ColorAdjuster.adjustColor(backgroundColor);
        selectionColor = ColorAdjuster.adjustColor(selectionColor);
        textColor = ColorAdjuster.adjustColor(textColor);
        buttonTextColor = ColorAdjuster.adjustColor(buttonTextColor);
        activeButtonTextColor = ColorAdjuster.adjustColor(activeButtonTextColor);
        pressedButtonColor = ColorAdjuster.adjustColor(pressedButtonColor);
        editTextColor = ColorAdjuster.adjustColor(editTextColor);
        dotColor = ColorAdjuster.adjustColor(dotColor);
        activeDotColor = ColorAdjuster.adjustColor(activeDotColor);
        this.setBackgroundColor(backgroundColor);
    }
}
