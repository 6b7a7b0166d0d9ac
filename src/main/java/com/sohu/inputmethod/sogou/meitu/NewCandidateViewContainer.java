/*
 * Hosts the candidate bar of an input method as one view group of overlapping child virtual views:
 * a cloud candidate strip, a candidate list, clipboard, switch, symbol, expand, fold and emoji
 * panels, toolbar buttons, arrow buttons, a separator and a navigation bar. The IME service must
 * be set with setService, and initViews must run before anything touches a child.
 * setKeyboardResizeInfo then fixes width, height and row height from theme styles, background
 * scaling and the keyboard's resize state. After that, setTheme (or setDoubleLineTheme for the
 * double-line style) derives margins, paddings and drawables and places every child in pixel
 * frames through layoutIcons and layoutCandidates. The show* methods swap which panel is visible,
 * while the commit and paste methods forward text to the service and bump statistics counters.
 */
package com.sohu.inputmethod.sogou.meitu;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.DisplayMetrics;
import android.view.View;

import com.sohu.inputmethod.settings.SettingManager;
import com.sohu.inputmethod.settings.internet.StatisticsData;
import com.sohu.inputmethod.sogou.Environment;

import java.io.File;
import java.util.Observable;
import java.util.Observer;

import unnamed.ClipboardCandidateView;
import unnamed.ClipboardFirstView;
import unnamed.CandidateFoldView;
import unnamed.CandidateListView;
import unnamed.CandidateButtonsView;
import unnamed.CandOpView;
import unnamed.CloudCandidateListener;
import unnamed.CloudCandidateView;
import unnamed.CloudInputListener;
import unnamed.DoubleLineView;
import unnamed.EmojiPanelView;
import unnamed.ExpandButtonView;
import unnamed.FeatureGate;
import unnamed.FeatureState;
import unnamed.HandWritingController;
import unnamed.ImeLayout;
import unnamed.NavigationBarView;
import unnamed.NavigationListener;
import unnamed.ScrollButtonView;
import unnamed.SwitchPanelView;
import unnamed.SymbolPanelView;
import unnamed.ThemeConfig;
import unnamed.ThemeIcons;
import unnamed.ThemeIconKeys;
import unnamed.StyleProvider;
import unnamed.ColorAdjuster;
import unnamed.CandidateSource;
import unnamed.ThemeUtils;
import unnamed.DrawableStates;
import unnamed.BitmapLoader;
import unnamed.TouchRegion;
import unnamed.VoiceWaveView;

public class NewCandidateViewContainer
        extends VirtualViewGroup implements Observer {

    /**
     * Selects this bar's StyleProvider through CandidateSource.getStyle. Id 25 routes theme
     * updates to setDoubleLineTheme and turns on isDoubleLine in setKeyboardResizeInfo. Ids 25 and
     * 12 force popupOffset to 0 in setTheme, and id 18 gets a grey view background there.
     */
    public int candidateId;
    /**
     * The single-line suggestion strip, shown by showCloudCandidate. Its right edge moves to make
     * room for the navigation bar when that has a listener.
     */
    private CloudCandidateView cloudCandidate = null;
    private ClipboardCandidateView clipboardCandidates;
    private SwitchPanelView switchPanel;
    private SymbolPanelView symbolPanel;
    private ExpandButtonView expandButton;
    /**
     * Fold panel; paste, quickPaste and showCandidateList check its visibility in the same order
     * as the other overlays.
     */
    private CandidateFoldView foldButton;
    private EmojiPanelView emojiPanel;
    private DoubleLineView doubleLineView;
    private CandOpView candOpView;

    private CandidateButtonsView candidateButtons;
    private ScrollButtonView scrollButtons;

    /**
     * VoiceWaveView instances are reused here as plain themed buttons: a divider, a left arrow and
     * a right arrow, each given icons or a background by the theme methods.
     */
    private VoiceWaveView rightSeparator;
    private VoiceWaveView leftButton;
    private VoiceWaveView rightButton;
    private NavigationBarView navigationBar;
    private CandidateListView candidateList;
    private ClipboardFirstView clipboardFirst;
    /**
     * Service the bar forwards text and state changes to. Most entry points check it for null, but
     * setKeyboardResizeInfo, closeClipboardPanel and the panel branches of paste call it directly,
     * so setService must come first.
     */
    private SogouIME ime;
    /**
     * Handwriting and big nine-key layouts skip the side-inset correction in layoutIcons,
     * layoutCandidates and drawContent. Both flags are read only at the next layout or draw.
     */
    private boolean isHandWriting = false;
    private boolean isBigNineKeyboard = false;
    /**
     * Theme background drawn in drawContent behind the children, separate from the view background
     * set with setBackgroundColor or setBackgroundDrawable.
     */
    private Drawable background = null;

    /**
     * Height in pixels of one candidate row. Compare height, which also covers the margins and,
     * for double line, the extra row.
     */
    private int candidateHeight;
    /**
     * Whole container height in pixels, forced on the view by onMeasure. It is first set from the
     * style in setKeyboardResizeInfo, then possibly rescaled by applyBackgroundStyle and the
     * keyboard resize logic.
     */
    private int height;
    /**
     * Usable width in pixels: screen or float-window width minus sideInset, or a fixed width in
     * game mode. It stays 0 until setKeyboardResizeInfo runs, which makes setTheme return early.
     */
    private int width;

    private int paddingLeft;
    private int paddingRight;
    /**
     * Theme margins around the candidate row. They are created once by setTheme and replaced by
     * applyBackgroundStyle, by applyBackgroundDrawable when scaling, and by setDoubleLineTheme.
     * Until then getMarginBottom returns -1 and getAvailableHeight ignores the bottom margin.
     */
    private Rect margins;
    private boolean isWallpaperTheme = false;
    /**
     * Vertical offset for popups, returned by getPopupOffsetVertical. setTheme computes it from
     * the style, and applyBackgroundDrawable may overwrite it with the resize scale.
     */
    private int popupOffset;
    private boolean isDoubleLine = false;

    /**
     * Background style from the theme. It stays -1 until resize mode runs; a value of 1 makes
     * applyBackgroundStyle scale the theme image to the row height.
     */
    private int bgStyle = -1;
    /**
     * Ratio of the row height to the content height of the background image, computed in
     * applyBackgroundStyle. It stays 1.0 unless that image path is taken.
     */
    private float bgScale = 1.0f;
    /**
     * Height the background was laid out for by applyBackgroundStyle. While it is 0,
     * applyBackgroundDrawable returns before computing resizeScale.
     */
    private int backgroundHeight;
    /**
     * Current background-to-layout scale, exposed through getHeightScale. Example: bgScale 1.0
     * with height 150 over backgroundHeight 120 gives 1.25.
     */
    private float resizeScale = 1.0f;

    private boolean isQwertyKeyboard = false;
    /**
     * Pixels trimmed from the width in setKeyboardResizeInfo. It is ignored in game mode, where
     * the width is fixed.
     */
    private int sideInset = 0;

    public NewCandidateViewContainer(Context context) {
        super(context);
    }

    /**
     * Resets input state and dismisses the cloud popup before committing, so the text goes out
     * with no composing state left. The cloud input is then collapsed and two counters and a
     * static flag record the commit.
     */
    public void commitCloudText(String text) {
        if (ime != null) {
            ime.resetInputState();

            dismissCloud();
            ime.commitText(0, text);

            ime.collapseCloudInput();

            StatisticsData.getInstance(context).counters[51]++;
            StatisticsData.getInstance(context).counters[57]++;

            SogouIME.cloudCommitted = true;
        }
    }

    /**
     * Commits the chosen text, tags its source, clears composing text and returns to the default
     * keyboard when another one is active. Candidates are refreshed last so they match the new
     * keyboard.
     */
    public void commitMoreText(String text) {
        if (ime != null) {
            ime.commitText(0, text);
            ime.setCommitSource("more");

            ime.clearComposing();
            if (!ime.isDefaultKeyboard()) {
                ime.switchToDefaultKeyboard();
                ime.updateKeyboard(true);
            }

            ime.refreshCandidates();

            StatisticsData.getInstance(context).counters[51]++;

            StatisticsData.getInstance(context).counters[53]++;

            // This extra counter is only bumped while the big nine-key layout flag is set.
            if (isBigNineKeyboard) {
                StatisticsData.getInstance(context).counters[1755]++;
            }
        }
    }

    /**
     * The first overlay found visible, checked in this fixed order, is closed back to the cloud
     * strip with toolbar state 1, and the text is not committed. Only when no overlay is shown is
     * the text actually committed. The overlay branches call ime without a null check, so
     * setService must have run.
     */
    public void paste(String text) {
        if (clipboardCandidates.isShown()) {

            showCloudCandidate();

            candidateButtons.setState(1, false);

            StatisticsData.getInstance(context).counters[459]++;
        } else if (switchPanel.isShown()) {
            showCloudCandidate();
            candidateButtons.setState(1, false);
            ime.onSwitchPanelClosed();
        } else if (symbolPanel.isShown()) {
            StatisticsData.getInstance(context).counters[1075]++;

            showCloudCandidate();
            candidateButtons.setState(1, false);
            ime.onSymbolPanelClosed();
        } else if (expandButton.isShown()) {
            showCloudCandidate();
            candidateButtons.setState(1, false);
            ime.onExpandClosed(true);
            ime.updateCandidates();
        } else if (foldButton.isShown()) {
            showCloudCandidate();
            candidateButtons.setState(1, false);
            ime.onFoldClosed(true);
            ime.updateCandidates();
        } else if (clipboardFirst.isShown()) {

            // The clipboard-first panel also tells the handwriting controller a paste happened
            // before the bar returns to the cloud strip.
            HandWritingController.getInstance().onPaste();

            StatisticsData.getInstance(context).counters[1749]++;

            showCloudCandidate();

            candidateButtons.setState(1, false);

            ime.updateCandidates();
        } else {
            // Pending input is cleared and any active input finished before the commit, so the
            // pasted text is not merged into a composition. The synthetic key -45 is sent
            // afterwards through handleKey.
            if (ime != null) {
                boolean handled = ime.clearPendingInput(false, true);

                ime.setPasting(true);

                ime.finishInput(false);
                ime.commitText(0, text);

                ime.handleKey(-45, null, false, 0, 0);

                StatisticsData.getInstance(context).counters[418]++;
                // A second counter is bumped only when clearPendingInput reported true.
                if (handled) {
                    StatisticsData.getInstance(context).counters[1779]++;
                }
            }
        }
    }

    /**
     * Unlike paste, every branch here commits the text and then closes the visible overlay. With
     * no overlay, text is committed only while the service has composing text; otherwise nothing
     * is committed. The fold branch returns to the cloud strip without the idle check that the
     * other branches add.
     */
    public void quickPaste(String text) {
        if (switchPanel.isShown()) {
            showCloudCandidate();
            candidateButtons.setState(1, false);
            if (ime != null) {
                ime.commitText(0, text);
                ime.onSwitchPanelClosed();
            }

            showCloudCandidateIfIdle();
        } else if (symbolPanel.isShown()) {
            StatisticsData.getInstance(context).counters[1075]++;

            showCloudCandidate();
            candidateButtons.setState(1, false);
            if (ime != null) {
                ime.commitText(0, text);
                ime.onSymbolPanelClosed();
            }

            showCloudCandidateIfIdle();
        } else if (expandButton.isShown()) {
            showCloudCandidate();
            candidateButtons.setState(1, false);
            if (ime != null) {
                ime.commitText(0, text);
                ime.onExpandClosed(true);
            }

            showCloudCandidateIfIdle();
        } else if (foldButton.isShown()) {
            showCloudCandidate();
            candidateButtons.setState(1, false);
            if (ime != null) {
                ime.commitText(0, text);
                ime.onFoldClosed(true);
            }
        } else {
            if (ime != null && ime.hasComposing()) {

                ime.finishInput(false);
                ime.commitText(0, text);

                showCloudCandidateIfIdle();
            }
        }

        // The state update is skipped while the handwriting controller reports a paste in
        // progress.
        if (ime != null && !HandWritingController.getInstance().isPasting()) {
            ime.updateState(2, 1);
        }
    }

    /**
     * Closes the clipboard through the service, then restores toolbar state 1 and the cloud strip.
     * ime is not null-checked here.
     */
    public void closeClipboardPanel() {
        StatisticsData.getInstance(context).counters[458]++;
        candidateButtons.setState(1, false);
        ime.closeClipboard();

        showCloudCandidate();
    }

    /**
     * Commits text with no composing cleanup, then lets the service run its post-commit handling.
     */
    public void commitDirect(String text) {
        if (ime != null) {
            ime.commitText(0, text);
            ime.afterDirectCommit();
        }
    }

    /**
     * Sends the text through the service's own send path rather than commitText, and counts it.
     */
    public void sendText(String text) {
        if (ime != null) {
            ime.sendText(text);

            StatisticsData.getInstance(context).counters[1776]++;
        }
    }

    /**
     * Creates every child once and adds it in this order. The candidate list sits on layer 0 and
     * the overlays on layer 1, so an overlay is placed above the list. The double-line view is
     * created separately by ensureDoubleLine. Any method that touches a child needs this to have
     * run, and calling it twice would add a second set of children.
     */
    public void initViews() {
        logDebug("[initViews]");
        candOpView = new CandOpView(context);
        candOpView.setStyleName("ThemeCandOpView");
        addVirtualView(candOpView);

        candidateButtons = new CandidateButtonsView(context);
        addVirtualView(candidateButtons);

        scrollButtons = new ScrollButtonView(context);
        addVirtualView(scrollButtons);

        candidateList = new CandidateListView(context, this);

        candidateList.setTouchable(true);
        candidateList.setLayer(0);
        addVirtualView(candidateList);

        clipboardFirst = new ClipboardFirstView(context, this);
        clipboardFirst.setTouchable(true);
        clipboardFirst.setLayer(1);
        clipboardFirst.setStyleName("mClipboardFirstCandidateView");
        // The clipboard-first panel starts hidden and is shown only by showMixedLayout.
        clipboardFirst.setVisibility(View.INVISIBLE);
        addVirtualView(clipboardFirst);

        clipboardCandidates = new ClipboardCandidateView(context);
        clipboardCandidates.setTouchable(true);
        clipboardCandidates.setLayer(1);
        addVirtualView(clipboardCandidates);

        switchPanel = new SwitchPanelView(context);
        switchPanel.setTouchable(true);
        switchPanel.setLayer(1);
        addVirtualView(switchPanel);

        symbolPanel = new SymbolPanelView(context);
        // Symbol, expand, fold and emoji panels are marked not touchable, unlike the clipboard,
        // switch and cloud views.
        symbolPanel.setTouchable(false);

        addVirtualView(symbolPanel);

        expandButton = new ExpandButtonView(context);
        expandButton.setTouchable(false);
        addVirtualView(expandButton);

        foldButton = new CandidateFoldView(context);
        foldButton.setTouchable(false);
        addVirtualView(foldButton);

        emojiPanel = new EmojiPanelView(context);
        emojiPanel.setTouchable(false);
        addVirtualView(emojiPanel);

        cloudCandidate = new CloudCandidateView(context);
        cloudCandidate.setTouchable(true);
        cloudCandidate.setScrollable(true);

        cloudCandidate.setLayer(1);

        // The back-reference lets the cloud strip call into this container.
        cloudCandidate.setContainer(this);
        addVirtualView(cloudCandidate);

        leftButton = new VoiceWaveView(context);
        leftButton.setStyleName("ButtonImeLeft");
        addVirtualView(leftButton);

        rightButton = new VoiceWaveView(context);
        rightButton.setStyleName("ButtonImeRight");
        addVirtualView(rightButton);

        rightSeparator = new VoiceWaveView(context);
        rightSeparator.setStyleName("ButtonFadding");
        addVirtualView(rightSeparator);

        navigationBar = new NavigationBarView(context);
        addVirtualView(navigationBar);
    }

    /**
     * Space left above the candidate row. Example with height 200, row 60 and bottom margin 10:
     * 130 normally, 200 - (120 + 10) = 70 while the double-line row is shown, and 140 before
     * margins exist.
     */
    public int getAvailableHeight() {
        return margins == null ? height - candidateHeight :
                doubleLineView != null && doubleLineView.isShown() ? height
                        -
                        (candidateHeight * 2 + margins.bottom) : height - (candidateHeight + margins.bottom);
    }

    /**
     * Returns -1 until a theme method has created margins.
     */
    public int getMarginBottom() {
        return margins != null ? margins.bottom : -1;
    }

    /**
     * Returns the height of one row, while getCandidateHeight returns the whole container height.
     */
    public int getCandidateViewHeight() {
        return candidateHeight;
    }

    public void setCandidateId(int candidateId) {
        this.candidateId = candidateId;

    }

    public int getCandidateId() {
        return this.candidateId;
    }

    /**
     * Derives popup offset, margins, handwriting height, backgrounds and paddings, then lays out
     * children according to showingMode. Width is 0 until setKeyboardResizeInfo has run, so that
     * call must come first or nothing is laid out.
     */
    public void setTheme(ThemeIcons ti, StyleProvider sp, int showingMode) {

        if (width == 0) { // 宽度尚未确定，无法布局
            return;
        }

        // Otherwise the style's popup offset is scaled by the actual height over the style height
        // and rounded. Example: offset 7, style height 100 and height 150 give 10.5 + 0.5, which
        // truncates to 11.
        if (ThemeConfig.getInstance().isWallpaperTheme() || this.candidateId == 25
                || this.candidateId == 12) {
            popupOffset = 0;
        } else {
            popupOffset = (int) (sp.getPopupOffset() * height * 1.0f / sp.getHeight() + 0.5f);
        }

        logDebug("[setTheme]");
        // setTheme always lays out the single-line bar, so the flag is cleared here;
        // setDoubleLineTheme sets it again.
        isDoubleLine = false;
        int metricsWidthPixels = Environment.getScreenWidth();

        // Margins come from the style only on the first call; later calls keep whatever
        // applyBackgroundStyle or applyBackgroundDrawable last stored.
        if (margins == null) {
            margins = new Rect(sp.getMargins());
            if (margins == null) {
                margins = new Rect(0, 0, 0, 0);
            }
        }

        // In handwriting mode the row becomes the taller of the handwriting and default heights,
        // and the container grows by the difference. Example: 80 and 60 give a row of 80 and add
        // 20 to height.
        if (isHandWriting) {
            int lh = candidateList.getHandwritingHeight();
            int rh = candidateList.getDefaultHeight();
            if (lh > rh) {
                height += (lh - rh);
            }
            candidateHeight = lh > rh ? lh : rh;
        }

        logDebug(
                "----------mHeight = " + height + "    mCandidateViewHeight = "
                        + candidateHeight);

        // Set first from the style; applyBackgroundDrawable may replace it with a resized or
        // generated drawable and rescale margins and popupOffset.
        background = ColorAdjuster.adjustBackground(sp.getBackground());
        applyBackgroundDrawable(sp);
        logDebug(
                "----!!!!!!!!!!!------mMargins = " + margins + "   mPopupOffsetVertical = "
                        + popupOffset);

        logDebug(
                "      newCandidateviewContainer setbackground SogouIME.mIsWallpaperTheme = "
                        + SogouIME.mIsWallpaperTheme);

        // The view background is transparent when the wallpaper theme is active. A wallpaper-theme
        // flag without that mode uses the wallpaper drawable, id 18 gets grey, and every other
        // case is transparent. The theme background itself is drawn later in drawContent.
        if (SogouIME.isEnableWallpaperTheme()) {
            setBackgroundColor(0x00);
        } else {
            if (isWallpaperTheme) {
                setBackgroundDrawable(ColorAdjuster.adjustWallpaper(sp.getWallpaperBackground()));
            } else {
                if (candidateId == 18) {
                    setBackgroundColor(Color.GRAY);
                } else {
                    setBackgroundColor(0x00);
                }
            }
        }
        // The cloud view, when attached, must be at least one row tall.
        if (cloudView != null) {
            cloudView.setMinimumHeight(candidateHeight);
        }

        // Left padding is 80% of the left margin, capped once the margin exceeds 15% of the screen
        // width. Example on a 1080-pixel screen: margin 100 gives 80, and margin 200 (over 15%)
        // gives 162 * 0.8, which truncates to 129.
        paddingLeft = (int) (((float) margins.left / (float) metricsWidthPixels) > 0.15f
                ? (int) (metricsWidthPixels * 0.15f) * 0.8f : margins.left * 0.8f);

        // Large-screen mode uses the right margin as is. Otherwise the right margin minus half a
        // row is used, capped at half the screen. Example: margin 40 and row 60 give 40 - 30 = 10,
        // and margin 20 gives -10, which is clamped to 0 below.
        if (Environment.LARGE_SCREEN_MODE_ENABLE) {
            paddingRight = margins.right;
        } else {
            paddingRight = (int) (((float) margins.right / (float) metricsWidthPixels) > 0.50f
                    ? (int) (metricsWidthPixels * 0.50f) * 1.0f :
                    (margins.right * 1.0f - candidateHeight / 2));
        }

        paddingRight = (paddingRight < 0) ? 0 : paddingRight;
        // Only left, right and bottom padding are applied; the top margin is not padding.
        setPadding(paddingLeft, 0, paddingRight, margins.bottom);

        logDebug("   mPaddingLeft = " + paddingLeft + "  mPaddingRight = " + paddingRight
                + "  mMargins.bottom = " + margins.bottom);

        // When the feature gate is on, the op view covers the full container size and the shared
        // state records that it was shown.
        if (FeatureGate.isEnabled() && candOpView != null) {
            candOpView.setSize(width, height);
            candOpView.setVisibility(VISIBLE);
            candOpView.show();
            FeatureState.candOpShown = true;
        } else if (candOpView != null) {
            candOpView.setVisibility(GONE);
        }

        // Mode 1 lays out icons and candidates and resets every child's state and frame choice.
        // Mode 2 keeps the current states. Mode 3 re-places only the candidate frames and relies
        // on icons already set by an earlier layout. Any other value skips layout and only
        // requests a new one.
        if (showingMode == 1) {
            layoutIcons(ti, true);
            layoutCandidates(ti, true);
        } else if (showingMode == 2) {
            layoutIcons(ti, false);
            layoutCandidates(ti, false);
        } else if (showingMode == 3) {
            layoutCandidates(ti, false);
        }

        requestLayout();
    }

    /**
     * Applies theme icons, backgrounds and labels to the toolbar, scroll, separator, arrow and
     * navigation views and places the scroll buttons. With reset it restores default visibility
     * and states; without reset each view keeps its state, and a negative state falls back to the
     * default.
     */
    private void layoutIcons(ThemeIcons ti, boolean reset) {
        int lb = 0;
        int rb;
        int rs;
        // The row's bottom edge sits on the bottom margin, and its top is one row higher.
        int le = height - margins.bottom;
        int ts = le - candidateHeight;
        int t = ImeLayout.getLeftInset();
        int r = ImeLayout.getRightInset();
        // When the padding is narrower than the IME's side inset, the difference is reserved so
        // buttons clear it. Example: inset 30 and padding 10 give 20; padding 40 gives 0.
        // Handwriting and big nine-key layouts never reserve it.
        if (!isBigNineKeyboard && !isHandWriting) {
            lb = (paddingLeft > t) ? 0 : t - paddingLeft;
        }
        if (!isBigNineKeyboard && !isHandWriting) {
            rb = (paddingRight > r) ? 0 : r - paddingRight;
        } else {
            rb = 0;
        }
        int re = width - paddingRight - rb;
        int rw = (re - (int) (candidateHeight * 1.28) * (width - lb - rb) / width);

        // Icons, backgrounds and labels are passed in the same index order (paste, simple paste,
        // undo, silence), so the three arrays line up per button.
        Drawable pasteDrawable = ti.getIcon(ThemeIconKeys.PASTE);
        Drawable simplePasteDrawable = ti.getIcon(ThemeIconKeys.SIMPLE_PASTE);
        Drawable undoDrawable = ti.getIcon(ThemeIconKeys.UNDO);
        Drawable silenceDrawable = ti.getIcon(ThemeIconKeys.SILENCE);

        Drawable[] enableDrawables = new Drawable[]{ColorAdjuster.adjustIcon(pasteDrawable),
                ColorAdjuster.adjustIcon(simplePasteDrawable), ColorAdjuster.adjustIcon(undoDrawable),
                ColorAdjuster.adjustIcon(silenceDrawable)};
        candidateButtons.setIcons(enableDrawables);

        Drawable[] selectedDrawables = new Drawable[]{
                ColorAdjuster.adjustBackground(ti.getBackground(ThemeIconKeys.PASTE)),
                ColorAdjuster.adjustBackground(ti.getBackground(ThemeIconKeys.SIMPLE_PASTE)),
                ColorAdjuster.adjustBackground(ti.getBackground(ThemeIconKeys.UNDO)),
                ColorAdjuster.adjustBackground(ti.getBackground(ThemeIconKeys.SILENCE))};
        candidateButtons.setBackgrounds(selectedDrawables);

        String[] candidateNames = new String[]{
                ti.getLabel(ThemeIconKeys.PASTE),
                ti.getLabel(ThemeIconKeys.SIMPLE_PASTE),
                ti.getLabel(ThemeIconKeys.UNDO),
                ti.getLabel(ThemeIconKeys.SILENCE),
        };
        candidateButtons.setLabels(candidateNames);

        Drawable[] shrinkDrawables = new Drawable[]{
                ColorAdjuster.adjustIcon(ti.getIcon(ThemeIconKeys.SCROLL))
        };
        scrollButtons.setIcons(shrinkDrawables);

        // Horizontal sizes are multiples of the row height, scaled by the usable width over the
        // full width. The integer product is taken before the division. Example: row 60, width
        // 1080, no insets and right edge 1080: (int) 122.7 = 122 gives a left edge of 958, and
        // (int) 68.16 = 68 gives a right edge of 1026.
        rs = (re - (int) (candidateHeight * 2.045) * (width - lb - rb) / width);
        int rsw = (int) (candidateHeight * 1.136);
        rsw = (rs + (width - lb - rb) * rsw / width);
        Drawable contractDrawable = ColorAdjuster.adjustBackground(ti.getBackground(ThemeIconKeys.SCROLL));

        scrollButtons.setBackgroundDrawable(contractDrawable);
        scrollButtons.setFrame(rs, ts, rsw, le, false);

        String[] contractIcon = new String[]{
                ti.getLabel(ThemeIconKeys.SCROLL)
        };
        scrollButtons.setLabels(contractIcon);

        Drawable divider = ColorAdjuster.adjustBackground(ti.getBackground(ThemeIconKeys.DIVIDER));
        rightSeparator.setBackgroundDrawable(divider);
        Drawable downDrawable = ColorAdjuster.adjustIcon(ti.getIcon(ThemeIconKeys.RIGHT_BUTTON));
        rightButton.setIcons(new Drawable[]{downDrawable});
        Drawable upDrawable = ColorAdjuster.adjustIcon(ti.getIcon(ThemeIconKeys.LEFT_BUTTON));
        leftButton.setIcons(new Drawable[]{upDrawable});

        Drawable navigationBackground = ColorAdjuster.adjustBackground(ti.getBackground(ThemeIconKeys.NAVIGATION));
        navigationBar.setBackgroundDrawable(navigationBackground);
        navigationBar.applyTheme();

        // Reset restores the default arrangement: toolbar visible in state 1, scroll buttons
        // hidden, separator and right arrow visible, left arrow gone, toolbar indicator off.
        if (reset) {
            setInputState(false);
            candidateButtons.setVisibility(VISIBLE);
            candidateButtons.setState(1, false);
            scrollButtons.setVisibility(INVISIBLE);
            scrollButtons.setState(0, true);
            divider.setState(DrawableStates.DEFAULT);
            rightSeparator.setVisibility(VISIBLE);
            rightSeparator.setState(0, true);
            rightButton.setVisibility(VISIBLE);
            rightButton.setState(0, true, true);
            leftButton.setVisibility(GONE);
            leftButton.setState(0, true);

            candidateButtons.setIndicator(false, null, -1, -1);
        } else {
            candidateButtons.setState(candidateButtons.getState() > -1 ?
                    candidateButtons.getState() : 1, false);
            scrollButtons.setState(scrollButtons.getState() > -1 ? scrollButtons.getState() : 0, true);
            rightSeparator.setState(rightSeparator.getState() > -1 ? rightSeparator.getState() : 0, true);
            rightButton.setState(rightButton.getState() > -1 ? rightButton.getState() : 0, true,
                    true);
            leftButton.setState(leftButton.getState() > -1 ? leftButton.getState() : 0, true);
        }
    }

    /**
     * Places every candidate-side child in pixel frames for the single-line bar. theme icons are
     * not read here, so setNavigationListener can pass null, but the separator background set by
     * layoutIcons must already exist.
     */
    private void layoutCandidates(ThemeIcons ti, boolean reset) {
        if (cloudView != null) {
            cloudView.setMinimumHeight(candidateHeight);
        }

        int lb = 0;
        int rb;
        int ls;
        int rs;
        int le = height - margins.bottom;
        int ts = le - candidateHeight;
        int t = ImeLayout.getLeftInset();
        int r = ImeLayout.getRightInset();

        if (FeatureGate.isEnabled() && candOpView != null) {
            candOpView.setSize(width, height);
        }
        if (!isBigNineKeyboard && !isHandWriting) {
            lb = (paddingLeft > t) ? 0 : t - paddingLeft;
        }

        if (!isBigNineKeyboard && !isHandWriting) {
            rb = (paddingRight > r) ? 0 : r - paddingRight;
        } else {
            rb = 0;
        }

        int re = width - paddingRight - rb;
        // The toolbar starts 1.35 rows from the right edge, scaled like the other widths. Example:
        // row 60, width 1080 and right edge 1080 give 1080 - 81 = 999.
        int rw = (re - (int) (candidateHeight * 1.35) * (width - lb - rb) / width);

        // The toolbar has two alternative frames, a wide one from rw and a narrow one 1.136 rows
        // wide. With the example numbers they start at 999 and 1012. Reset picks frame 0;
        // otherwise the current frame index is kept.
        TouchRegion[] tr = new TouchRegion[2];
        tr[0] = new TouchRegion(rw, ts, re, le, false);
        int srw = (int) (candidateHeight * 1.136);
        srw = (re - srw * (width - lb - rb) / width);
        tr[1] = new TouchRegion(srw, ts, re, le, false);
        if (!SogouIME.mIsGameMode) {
            candidateButtons.setFrames(tr, reset ? 0 : candidateButtons.getFrameIndex());
        } else {
            // Game mode instead pins the toolbar to a 58-unit strip at the far right, scaled by
            // the base density.
            candidateButtons.setFrame((int) (width - 58.0f * Environment.getFractionBaseDensity(context)),
                    ts, width, le, false);
        }
        rs = (int) (candidateHeight * 2.045);

        rs = (re - rs * (width - lb - rb) / width);

        int rsw = (int) (candidateHeight * 1.136);
        rsw = (rs + rsw * (width - lb - rb) / width);
        scrollButtons.setFrame(rs, ts, rsw, le, false);

        // The navigation bar is one row wide and ends where the toolbar begins; in the example it
        // spans 939 to 999.
        int ns = rw - (int) (candidateHeight * 1.00);
        navigationBar.setFrame(ns, ts, rw, le, false);

        Drawable d = rightSeparator.getBackgroundDrawable();

        tr = new TouchRegion[3];

        // Three separator positions: left of the toolbar, left of the scroll buttons and left of
        // the navigation bar. Example with a separator 2 pixels wide: 997, 956 and 937. In game
        // mode all three collapse to one spot 60 density units from the right.
        int ls0 = SogouIME.mIsGameMode ?
                (int) (width - 60.f * Environment.getFractionBaseDensity(context)) : rw -
                        d.getIntrinsicWidth();
        tr[0] = new TouchRegion(ls0, ts, ls0 + d.getIntrinsicWidth(), le, false);

        int ls1 = SogouIME.mIsGameMode ?
                (int) (width - 60.0f * Environment.getFractionBaseDensity(context)) :
                rs - d.getIntrinsicWidth();
        tr[1] = new TouchRegion(ls1, ts, ls1 + d.getIntrinsicWidth(), le, false);

        int ls2 = SogouIME.mIsGameMode ?
                (int) (width - 60.f * Environment.getFractionBaseDensity(context)) :
                ns - d.getIntrinsicWidth();
        tr[2] = new TouchRegion(ls2, ts, ls2 + d.getIntrinsicWidth(), le, false);

        rightSeparator.setFrames(tr, reset ? 0 : rightSeparator.getFrameIndex());

        tr = new TouchRegion[3];

        // The right arrow gets three frames, each one button wide and ending at the matching
        // separator position, so it moves with the separator.
        int off;
        off = rightButton.getButtonWidth();
        tr[0] = new TouchRegion(ls0 - off, ts, ls0, le, false);
        tr[1] = new TouchRegion(ls1 - off, ts, ls1, le, false);
        tr[2] = new TouchRegion(ls2 - off, ts, ls2, le, false);

        rightButton.setFrames(tr, reset ? 0 : rightButton.getFrameIndex());

        // The left arrow gets a zero-width frame at the left content edge.
        ls = paddingLeft + lb;
        leftButton.setFrame(ls, ts, ls, le, false);

        cloudCandidate.setCandidateHeight(candidateHeight);
        // The cloud strip stops before the navigation bar when a listener is set, and before the
        // toolbar separator otherwise.
        cloudCandidate.setFrame(ls, ts, navigationBar.hasListener() ? ls2 : ls0, le,
                false);

        candidateList.setCandidateHeight(candidateHeight);

        // The list's two frames end at the first and second separator positions, matching the
        // separator's frames 0 and 1.
        tr = new TouchRegion[2];
        tr[0] = new TouchRegion(ls, ts, ls0, le, true);
        tr[1] = new TouchRegion(ls, ts, ls1, le, true);

        candidateList.setFrames(tr, reset ? 0 : candidateList.getFrameIndex());
        clipboardFirst.setFrame(ls, ts, ls0, le, true);

        // The clipboard candidates stop one arrow-width earlier, leaving room for the right arrow.
        clipboardCandidates.setFrame(ls, ts, ls0 - off, le, false);
        clipboardCandidates.setCandidateHeight(candidateHeight);

        switchPanel.setCandidateHeight(candidateHeight);
        switchPanel.setFrame(ls, ts, ls0, le, false);

        symbolPanel.setCandidateHeight(candidateHeight);
        symbolPanel.setFrame(ls, ts, ls0, le, false);

        expandButton.setCandidateHeight(candidateHeight);
        expandButton.setFrame(ls, ts, ls0, le, false);

        foldButton.setCandidateHeight(candidateHeight);
        foldButton.setFrame(ls, ts, ls0, le, false);

        emojiPanel.setCandidateHeight(candidateHeight);
        emojiPanel.setFrame(ls, ts, ls0, le, false);

        // Navigation visibility depends on the frames above, so it is settled last.
        updateRightButtons();
    }

    /**
     * Draws the theme background under the children unless double line is on, except that
     * wallpaper mode draws it either way. A state list is reset to its default state first. On
     * ordinary keyboards with the wallpaper theme it is inset by the IME side insets; otherwise it
     * spans the full width.
     */
    @Override
    protected void drawContent(Canvas canvas) {
        if (background != null && (!isDoubleLine || SogouIME.isEnableWallpaperTheme())) {
            if (background instanceof StateListDrawable) {
                background.setState(DrawableStates.DEFAULT);
            }
            int top = getTop();

            if (!isBigNineKeyboard && !isHandWriting) {
                if (isWallpaperTheme) {
                    background.setBounds(ImeLayout.getLeftInset(), top,
                            width - ImeLayout.getRightInset(), getBottom());
                } else {
                    background.setBounds(0, top, width, getBottom());
                }
            } else {
                background.setBounds(0, top, width, getBottom());
            }

            background.draw(canvas);
        }

        super.drawContent(canvas);
    }

    /**
     * Recycles the button views, op view, navigation bar and list, drops both backgrounds and
     * releases the shared handwriting controller. The container's children are not usable for
     * drawing after this.
     */
    @Override
    public void release() {
        leftButton.recycle();
        rightButton.recycle();
        rightSeparator.recycle();
        candidateButtons.recycle();

        if (candOpView != null) {
            candOpView.recycle();
        }

        if (navigationBar != null) {
            navigationBar.recycle();
        }

        setBackgroundDrawable(null);

        candidateList.recycle();

        background = null;
        HandWritingController.getInstance().release();
    }

    @Override
    public void update(Observable observable, Object data) {
        if (candidateId == 25) {
            setDoubleLineTheme(CandidateSource.getInstance(getContext()).getThemeIcons(),
                    CandidateSource.getInstance(getContext()).getStyle(candidateId));
        } else {
            setTheme(CandidateSource.getInstance(getContext()).getThemeIcons(), CandidateSource.getInstance(getContext())
                    .getStyle(candidateId), 1);
        }
    }

    /**
     * Same as the Observer callback but lets the caller pick the showing mode passed to setTheme;
     * the double-line path ignores the mode.
     */
    public void update(Observable observable, Object data, int mode) {
        if (candidateId == 25) {
            setDoubleLineTheme(CandidateSource.getInstance(getContext()).getThemeIcons(),
                    CandidateSource.getInstance(getContext()).getStyle(candidateId));
        } else {
            setTheme(CandidateSource.getInstance(getContext()).getThemeIcons(), CandidateSource.getInstance(getContext())
                    .getStyle(candidateId), mode);
        }
    }

    public void setService(SogouIME service) {
        this.ime = service;
    }

    /**
     * Only stores the flag; a later setTheme or layout call applies it.
     */
    public void setIsHandWriting(boolean isHandWriting) {
        this.isHandWriting = isHandWriting;
    }

    public void setIsBigNineKeyboard(boolean isBigNineKeyboard) {
        this.isBigNineKeyboard = isBigNineKeyboard;
    }

    public boolean isHandWriting() {
        return isHandWriting;
    }

    /**
     * Stored for ImeLayout.update in setKeyboardResizeInfo.
     */
    public void setIsQwertyKeyboard(boolean isEnableQwerty) {
        isQwertyKeyboard = isEnableQwerty;
    }

    /**
     * Shows the reloaded clipboard candidates over the bar with toolbar state 2 and hides the
     * other overlays; the clipboard-first panel is left as it is.
     */
    public void showCandidateLayout() {
        cloudCandidate.setVisibility(INVISIBLE);
        if (leftButton.isShown()) {
            leftButton.setVisibility(INVISIBLE);
        }

        if (rightButton.isShown()) {
            rightButton.setVisibility(INVISIBLE);
        }

        candidateList.setVisibility(INVISIBLE);

        switchPanel.setVisibility(INVISIBLE);
        symbolPanel.setVisibility(INVISIBLE);
        expandButton.setVisibility(INVISIBLE);
        foldButton.setVisibility(INVISIBLE);
        candidateButtons.setState(2, false);
        clipboardCandidates.reload();
        clipboardCandidates.setVisibility(VISIBLE);

        emojiPanel.setVisibility(INVISIBLE);
    }

    /**
     * Shows the reloaded switch panel with toolbar state 3; the symbol, expand and fold layouts
     * use the same state.
     */
    public void showSwitchLayout() {
        cloudCandidate.setVisibility(INVISIBLE);
        if (leftButton.isShown()) {
            leftButton.setVisibility(INVISIBLE);
        }

        if (rightButton.isShown()) {
            rightButton.setVisibility(INVISIBLE);
        }
        candidateList.setVisibility(INVISIBLE);
        clipboardCandidates.setVisibility(INVISIBLE);
        candidateButtons.setState(3, false);
        symbolPanel.setVisibility(INVISIBLE);
        switchPanel.reload();
        switchPanel.setVisibility(VISIBLE);
        expandButton.setVisibility(INVISIBLE);
        foldButton.setVisibility(INVISIBLE);
        emojiPanel.setVisibility(INVISIBLE);
    }

    /**
     * Shows the clipboard-first panel with toolbar state 2. Game mode also hides the right arrow.
     */
    public void showMixedLayout() {
        if (SogouIME.mIsGameMode) {
            clipboardFirst.setVisibility(VISIBLE);

            emojiPanel.setVisibility(INVISIBLE);
            cloudCandidate.setVisibility(INVISIBLE);
            candidateList.setVisibility(INVISIBLE);
            clipboardCandidates.setVisibility(INVISIBLE);
            switchPanel.setVisibility(INVISIBLE);
            symbolPanel.setVisibility(INVISIBLE);
            expandButton.setVisibility(INVISIBLE);
            foldButton.setVisibility(INVISIBLE);
            rightButton.setVisibility(INVISIBLE);
            candidateButtons.setState(2, false);
        } else {
            clipboardFirst.setVisibility(VISIBLE);
            candidateList.setVisibility(INVISIBLE);
            cloudCandidate.setVisibility(INVISIBLE);
            clipboardCandidates.setVisibility(INVISIBLE);
            switchPanel.setVisibility(INVISIBLE);
            symbolPanel.setVisibility(INVISIBLE);
            expandButton.setVisibility(INVISIBLE);
            foldButton.setVisibility(INVISIBLE);
            emojiPanel.setVisibility(INVISIBLE);
            candidateButtons.setState(2, false);
        }
    }

    /**
     * Game mode shows the emoji panel instead of the cloud strip and hides the right arrow.
     * Otherwise the cloud strip is activated and shown and the service notified. The toolbar state
     * is not touched, so callers set it themselves.
     */
    public void showCloudCandidate() {
        if (SogouIME.mIsGameMode) {
            emojiPanel.setVisibility(VISIBLE);
            cloudCandidate.setVisibility(INVISIBLE);
            candidateList.setVisibility(INVISIBLE);
            clipboardCandidates.setVisibility(INVISIBLE);
            switchPanel.setVisibility(INVISIBLE);
            symbolPanel.setVisibility(INVISIBLE);
            expandButton.setVisibility(INVISIBLE);
            foldButton.setVisibility(INVISIBLE);
            rightButton.setVisibility(INVISIBLE);
        } else {
            clipboardFirst.setVisibility(INVISIBLE);
            cloudCandidate.setActive(true);
            cloudCandidate.setVisibility(VISIBLE);
            candidateList.setVisibility(INVISIBLE);
            clipboardCandidates.setVisibility(INVISIBLE);
            switchPanel.setVisibility(INVISIBLE);
            symbolPanel.setVisibility(INVISIBLE);
            expandButton.setVisibility(INVISIBLE);
            foldButton.setVisibility(INVISIBLE);
            emojiPanel.setVisibility(INVISIBLE);
            if (this.ime != null) {
                ime.onCloudCandidateShown();
            }
        }
    }

    public void showCloudCandidateIfIdle() {
        if (SogouIME.mIsGameMode) {
            emojiPanel.setVisibility(VISIBLE);
            cloudCandidate.setVisibility(INVISIBLE);
            candidateList.setVisibility(INVISIBLE);
            clipboardCandidates.setVisibility(INVISIBLE);
            switchPanel.setVisibility(INVISIBLE);
            symbolPanel.setVisibility(INVISIBLE);
            expandButton.setVisibility(INVISIBLE);
            rightButton.setVisibility(INVISIBLE);
        } else {
            // The cloud strip is brought back only when handwriting is idle, no popup is open on
            // the static service instance and the strip is not already shown. That static instance
            // must exist here.
            if (!HandWritingController.getInstance().isWorking() && !SogouIME.sInstance.isPopupShowing()
                    && !cloudCandidate.isShown()) {
                clipboardFirst.setVisibility(INVISIBLE);
                cloudCandidate.setActive(true);
                cloudCandidate.setVisibility(VISIBLE);
                candidateList.setVisibility(INVISIBLE);
                clipboardCandidates.setVisibility(INVISIBLE);
                switchPanel.setVisibility(INVISIBLE);
                symbolPanel.setVisibility(INVISIBLE);
                expandButton.setVisibility(INVISIBLE);
                emojiPanel.setVisibility(INVISIBLE);
                if (this.ime != null) {
                    ime.onCloudCandidateShown();
                }
            }
        }
    }

    public void showSymbolLayout() {
        cloudCandidate.setVisibility(INVISIBLE);
        if (leftButton.isShown()) {
            leftButton.setVisibility(INVISIBLE);
        }

        if (rightButton.isShown()) {
            rightButton.setVisibility(INVISIBLE);
        }

        candidateList.setVisibility(INVISIBLE);
        clipboardCandidates.setVisibility(INVISIBLE);
        candidateButtons.setState(3, false);
        symbolPanel.setVisibility(VISIBLE);
        switchPanel.setVisibility(INVISIBLE);
        expandButton.setVisibility(INVISIBLE);
        foldButton.setVisibility(INVISIBLE);
        emojiPanel.setVisibility(INVISIBLE);
    }

    public void showExpandLayout() {
        cloudCandidate.setVisibility(INVISIBLE);
        if (leftButton.isShown()) {
            leftButton.setVisibility(INVISIBLE);
        }

        if (rightButton.isShown()) {
            rightButton.setVisibility(INVISIBLE);
        }

        candidateList.setVisibility(INVISIBLE);
        clipboardCandidates.setVisibility(INVISIBLE);
        switchPanel.setVisibility(INVISIBLE);
        symbolPanel.setVisibility(INVISIBLE);
        candidateButtons.setState(3, false);
        expandButton.setVisibility(VISIBLE);
        foldButton.setVisibility(INVISIBLE);
        emojiPanel.setVisibility(INVISIBLE);
    }

    public void showFoldLayout() {
        cloudCandidate.setVisibility(INVISIBLE);
        if (leftButton.isShown()) {
            leftButton.setVisibility(INVISIBLE);
        }

        if (rightButton.isShown()) {
            rightButton.setVisibility(INVISIBLE);
        }

        candidateList.setVisibility(INVISIBLE);
        clipboardCandidates.setVisibility(INVISIBLE);
        switchPanel.setVisibility(INVISIBLE);
        symbolPanel.setVisibility(INVISIBLE);
        candidateButtons.setState(3, false);
        expandButton.setVisibility(INVISIBLE);
        foldButton.setVisibility(VISIBLE);
        emojiPanel.setVisibility(INVISIBLE);
    }

    /**
     * Returns to the cloud strip and sets toolbar state 1 in one call.
     */
    public void resetToCloudCandidate() {
        showCloudCandidate();
        candidateButtons.setState(1, false);
    }

    public void refreshCloudCandidate() {
        cloudCandidate.refresh();
    }

    /**
     * Hides every overlay that is shown, then shows the list and, if needed, the right arrow when
     * the list was hidden. result holds the return of the last applyVisibility that ran, and
     * invalidate is called only when it is true.
     */
    public void showCandidateList() {
        boolean result = false;

        if (cloudCandidate.isShown()) {
            result = cloudCandidate.applyVisibility(INVISIBLE);
        }

        if (clipboardCandidates.isShown()) {
            result = clipboardCandidates.applyVisibility(INVISIBLE);
        }

        if (switchPanel.isShown()) {
            result = switchPanel.applyVisibility(INVISIBLE);
        }

        if (symbolPanel.isShown()) {
            result = symbolPanel.applyVisibility(INVISIBLE);
        }

        if (expandButton.isShown()) {
            result = expandButton.applyVisibility(INVISIBLE);
        }

        if (foldButton.isShown()) {
            result = foldButton.applyVisibility(INVISIBLE);
        }

        if (emojiPanel.isShown()) {
            result = emojiPanel.applyVisibility(INVISIBLE);
        }

        if (leftButton.isShown()) {
            result = leftButton.applyVisibility(INVISIBLE);
        }

        if (clipboardFirst.isShown()) {
            result = clipboardFirst.applyVisibility(INVISIBLE);
        }
        if (!candidateList.isShown()) {
            result = candidateList.applyVisibility(VISIBLE);
            if (!rightButton.isShown()) {
                result = rightButton.applyVisibility(VISIBLE);
            }
        }

        if (this.ime != null) {
            ime.onCandidateListShown();
        }
        if (result) {
            invalidate();
        }
    }

    /**
     * Input sets toolbar state 0. Without input, state 4 is used while the double-line row is
     * shown and state 1 otherwise.
     */
    public void setInputState(boolean isInput) {
        if (isInput) {
            candidateButtons.setState(0, false);
        } else {
            if (doubleLineView != null && doubleLineView.isShown()) {
                candidateButtons.setState(4, false);
            } else {
                candidateButtons.setState(1, false);
            }
        }
    }

    /**
     * Empty candidates give mode 0 and state 0 whether or not there is input. Input with
     * candidates gives state 2, and mode 1 only if scrolling is enabled in settings and the
     * service has candidates. No input with candidates gives mode 0 and state 4 or 1, as in the
     * one-argument form.
     */
    public void setInputState(boolean isInput, boolean isCandidatesEmpty) {
        if ((isInput && isCandidatesEmpty) || (!isInput && isCandidatesEmpty)) {
            setMode(0);
            candidateButtons.setState(0, false);
        } else if (isInput && !isCandidatesEmpty) {
            if (SettingManager.getInstance(context).isCandidateScrollEnabled() && ime.hasCandidates()) {
                setMode(1);
            } else {
                setMode(0);
            }

            candidateButtons.setState(2, false);
        } else {
            setMode(0);
            if (doubleLineView != null && doubleLineView.isShown()) {
                candidateButtons.setState(4, false);
            } else {
                candidateButtons.setState(1, false);
            }
        }
    }

    /**
     * The navigation bar shows only with a listener while the cloud strip is shown, and the
     * separator and right arrow switch to mode 2 with it. It is hidden again, with mode 0, only if
     * it is currently shown; otherwise nothing changes.
     */
    private void updateRightButtons() {
        if (navigationBar.hasListener() && cloudCandidate.isShown()) {
            navigationBar.setVisibility(VISIBLE);
            rightSeparator.setMode(2);
            rightButton.setMode(2);
        } else if (navigationBar.isShown()) {
            navigationBar.setVisibility(INVISIBLE);
            rightSeparator.setMode(0);
            rightButton.setMode(0);
        }
    }

    /**
     * Gives the cloud strip a listener bound to this container, then re-runs candidate layout so
     * the strip's right edge stops before the navigation bar.
     */
    public void setNavigationListener(NavigationListener l) {
        cloudCandidate.setListener(new CloudInputListener(this));

        navigationBar.setListener(l);
        layoutCandidates(null, false);
        invalidate();
    }

    /**
     * The layout is redone only if a navigation listener was present, letting the cloud strip
     * widen again.
     */
    public void clearNavigationListener() {
        cloudCandidate.setListener((CloudCandidateListener) null);
        if (navigationBar.hasListener()) {
            navigationBar.setListener((NavigationListener) null);
            layoutCandidates(null, false);
            invalidate();
        }
    }

    /**
     * Switches the toolbar, separator, right arrow and list together between mode 0 and mode 1,
     * and shows the scroll buttons only in mode 1. Nothing changes in game mode, in double line,
     * without a service, in float mode, while a popup shows or when the service refuses the
     * toolbar. Values other than 0 and 1 are ignored.
     */
    public void setMode(int mode) {
        if (!SogouIME.mIsGameMode) {
            if (!isDoubleLine) {

                if (ime != null && !ime.isFloatMode() && !ime.isPopupShowing()
                        && ime.canShowToolbar(true)) {
                    if (mode == 0) {
                        candidateButtons.setMode(0);
                        rightSeparator.setMode(0);
                        rightButton.setMode(0);

                        candidateList.setMode(0);
                        scrollButtons.setVisibility(INVISIBLE);
                    } else if (mode == 1) {
                        candidateButtons.setMode(1);
                        rightSeparator.setMode(1);
                        rightButton.setMode(1);

                        candidateList.setMode(1);
                        scrollButtons.setVisibility(VISIBLE);
                    }
                }
            }
        }
    }

    public void setFlxInputState() {
        candidateButtons.setState(3, false);
    }

    /**
     * Shows the list from its start position if hidden; the service is notified either way.
     */
    public void expandCandidates() {
        if (!candidateList.isShown()) {
            candidateList.setVisibility(VISIBLE);
            candidateList.resetScroll();
        }

        if (this.ime != null) {
            ime.onCandidateListShown();
        }
    }

    /**
     * Once initViews has run, the computed width and height are imposed exactly, whatever the
     * parent asked. Before that, the parent's specs pass through.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (candidateList != null) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec
                    .EXACTLY);
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Returns the whole container height; the single row height comes from getCandidateViewHeight.
     */
    public int getCandidateHeight() {
        return height;
    }

    /**
     * The more button is forced off while the double-line row is visible, whatever the caller
     * asks.
     */
    public void setButtonMoreEnabled(boolean enable) {
        if (doubleLineView != null && doubleLineView.isShown()) {
            candidateButtons.setMoreEnabled(false);
        } else {
            candidateButtons.setMoreEnabled(enable);
        }
    }

    public boolean hasButtonMore() {
        return candidateButtons.isMoreEnabled();
    }

    /**
     * Visibility is changed only when it differs, so repeated calls do no extra work.
     */
    public void setButtonsVisible(boolean left, boolean right) {
        if (left) {
            if (!leftButton.isShown()) {
                leftButton.setVisibility(VISIBLE);
            }
        } else {
            if (leftButton.isShown()) {
                leftButton.setVisibility(INVISIBLE);
            }
        }

        if (right) {
            if (!rightButton.isShown()) {
                rightButton.setVisibility(VISIBLE);
            }
        } else {
            if (rightButton.isShown()) {
                rightButton.setVisibility(INVISIBLE);
            }
        }
    }

    public void setCandidateCloudTheme(ThemeIcons ti, int showMode) {

    }

    /**
     * Separately attached cloud view, owned by this container: replacing or removing it releases
     * it first.
     */
    private CandidateCloudView cloudView = null;

    /**
     * An existing cloud view is released and removed before the new one is stored.
     */
    public void setCloudView(CandidateCloudView cloudView) {
        if (this.cloudView != null) {
            removeCloudView();
        }

        this.cloudView = cloudView;
    }

    /**
     * 移除已经存在的云候选视图
     */
    public void removeCloudView() {
        // The view is released before it is detached, and the field is cleared even when it was
        // already null.
        if (this.cloudView != null) {
            cloudView.release();
            removeView(this.cloudView);
        }
        this.cloudView = null;

    }

    public CandidateCloudView getCloudView() {
        return cloudView;
    }

    public CloudCandidateView getCloudCandidate() {
        return cloudCandidate;
    }

    public ClipboardCandidateView getClipboardCandidates() {
        return clipboardCandidates;
    }

    public SwitchPanelView getSwitchPanel() {
        return switchPanel;
    }

    public ExpandButtonView getExpandButton() {
        return expandButton;
    }

    public CandidateFoldView getFoldButton() {
        return foldButton;
    }

    public EmojiPanelView getEmojiPanel() {
        return emojiPanel;
    }

    public SymbolPanelView getSymbolPanel() {
        return symbolPanel;
    }

    public void dismissCloud() {
        if (this.cloudView != null) {
            this.cloudView.dismiss();
        }
    }

    /**
     * 设置CandidateCloudView是否获取焦点
     *
     * @param focus
     */
    public void setFocus(boolean focus) {
        // Nothing happens unless cloud input is enabled and both the cloud view and the service
        // are set. The view's focus state changes first, then the service is told.
        if (SogouIME.mIsCloudInputEnabled && this.cloudView != null && this.ime != null) {
            if (focus) {
                this.cloudView.setFocusState(true);
            } else {
                this.cloudView.clearFocusState();
            }

            ime.setCloudFocus(focus);
        }
    }

    public DoubleLineView getDoubleLine() {
        return this.doubleLineView;
    }

    public CandidateListView getCandidateList() {
        return this.candidateList;
    }

    public ClipboardFirstView getClipboardFirst() {
        return this.clipboardFirst;
    }

    /**
     * 获取实际的背景并应用
     *
     * @param sp 主题样式
     */
    private boolean applyBackgroundDrawable(StyleProvider sp) {
        // Returns false only when resize mode is off or a generated background could not be built;
        // every other exit returns true, including the early one while backgroundHeight is 0.
        // setDoubleLineTheme computes the height itself on false.
        if (ThemeConfig.getInstance().isResizeEnabled()) {
            bgStyle = sp.getBackgroundStyle();
            if (backgroundHeight == 0) {
                return true;
            }
            // The scale compares the current height with the height the background was laid out
            // for, times the image scale. Example: bgScale 1.0, height 150 and backgroundHeight
            // 120 give 1.25, so a left margin of 8 becomes (int)(10 + 0.5) = 10.
            resizeScale = bgScale * height / backgroundHeight;
            float scale = resizeScale;
            if (scale != 1.0f) {
                margins = new Rect(sp.getMargins());
                logDebug(
                        "----------------mMargins = " + margins + "   mPopupOffsetVertical = "
                                + popupOffset);
                if (margins != null) {
                    margins.set((int) (margins.left * scale + 0.5f),
                            (int) (margins.top * scale + 0.5f),
                            (int) (margins.right * scale + 0.5f),
                            (int) (margins.bottom * scale + 0.5f));
                }

                popupOffset = (int) (sp.getPopupOffset() * scale + 0.5f);
            } else {
                popupOffset = (int) (sp.getPopupOffset() * scale + 0.5f);
            }

            // A ready style background wins; otherwise a six-value stretch area is needed to build
            // one from the named image at the current scale and size.
            if (sp.getBackground() != null) {
                background = ColorAdjuster.adjustBackground(sp.getBackground());
                return true;
            }

            int[] top = sp.getStretchArea();

            if (top == null || top.length != 6) {
                return true;
            }
            String key = sp.getBackgroundName();
            Drawable d = ThemeUtils.createBackground(key, top, scale, width, height);
            if (d != null) {
                background = ColorAdjuster.adjustBackground(d);
                return true;
            }
        }

        return false;
    }

    /**
     * Reloads margins and, in resize mode, sets height and backgroundHeight from the background
     * style. Returns true whenever resize mode is on, unless the image path fails early, after
     * bgStyle and margins were already updated.
     */
    private boolean applyBackgroundStyle(StyleProvider sp) {
        boolean backgroundEnable = false;
        margins = new Rect(sp.getMargins());

        if (ThemeConfig.getInstance().isResizeEnabled()) {
            backgroundEnable = true;
            bgStyle = sp.getBackgroundStyle();
            logDebug("   mBgStyle = " + bgStyle);
            int candidateViewHeight = candidateHeight;
            // Double line sizes the background for two rows.
            if (isDoubleLine) {
                candidateViewHeight = candidateHeight * 2;
            }

            // Style 1 scales the image so its content, the image height minus top and bottom
            // margins, equals the rows' height. Example: a 100-pixel-high image, margins 10 and
            // 10, and a 60-pixel row give 60 / 80 = 0.75, so height is (int)(75 + 0.5) = 75.
            if (bgStyle == 1) {
                // Get and set the scale according to the candidate view height and
                // background height.
                String resizeImageName = sp.getBackgroundName();
                logDebug("   backgroundName = " + resizeImageName);
                if ((resizeImageName == null) || resizeImageName.trim().equals("")) {
                    return false;
                }

                String resizeImagePath = ThemeUtils.getThemeDir() + resizeImageName;
                File bgFile = new File(resizeImagePath);
                logDebug("   backgroundPath = " + resizeImagePath);
                if (bgFile.exists() == false) {
                    return false;
                }
                int[] bgOriginalSize = new int[2];
                BitmapLoader.readImageSize(bgFile, bgOriginalSize);
                logDebug("   mCandidateViewHeight = " + candidateHeight
                        + "   bgOriginalSize[0] = " + bgOriginalSize[0]
                        + "   bgOriginalSize[1] = " + bgOriginalSize[1]);
                // Missing sizes or a zero row height leave height as the style set it and return
                // false.
                if (candidateViewHeight == 0 || bgOriginalSize[0] == 0
                        || bgOriginalSize[1] == 0) {
                    return false;
                }

                int spaceTop = margins.top;
                int spaceBottom = margins.bottom;
                logDebug("   margins = " + margins);
                // When the margins use up the whole image height, bgScale and height stay
                // unchanged.
                if (bgOriginalSize[1] - spaceTop - spaceBottom > 0) {
                    logDebug("   bgOriginalSize[1] = " + bgOriginalSize[1] + "   top = "
                            + spaceTop + "   bottom = " + spaceBottom);
                    bgScale = candidateViewHeight * 1.0f / (bgOriginalSize[1]
                            - spaceTop - spaceBottom);
                    logDebug("   mBgHeightScale = " + bgScale);
                    backgroundHeight = height = (int) (bgOriginalSize[1] * bgScale
                            + 0.5f);
                }
            } else {
                // Any other style stacks the rows between the top and bottom margins.
                backgroundHeight = height = candidateViewHeight + margins.top
                        + margins.bottom;
            }
        }

        return backgroundEnable;
    }

    /**
     * Returns true only when the inset changed. The new value takes effect at the next
     * setKeyboardResizeInfo, so relayout is left to the caller.
     */
    public boolean updateSideInset(int sideInset) {
        boolean relayout = false;
        if (sideInset != this.sideInset) {
            this.sideInset = sideInset;
            relayout = true;
        }
        return relayout;
    }

    public int getSideInset() {
        return this.sideInset;
    }

    /**
     * Candidate id 25 alone means double line.
     */
    public void setKeyboardResizeInfo() {
        if (candidateId == 25) {
            isDoubleLine = true;
        } else {
            isDoubleLine = false;
        }
        setKeyboardResizeInfo(isDoubleLine);
    }

    /**
     * Computes width, height and row height from the styles, background scaling and keyboard
     * resize state, and requests layout only if the size changed. It reads ime.isFloatMode without
     * a null check, so setService must come first.
     */
    public void setKeyboardResizeInfo(boolean isDoubleLine) {
        Context context = this.context;
        isWallpaperTheme = ThemeConfig.getInstance().isWallpaperTheme();
        boolean isFloatKeyboard = ime.isFloatMode();
        ImeLayout.update(context, isWallpaperTheme, isQwertyKeyboard);

        StyleProvider sp = CandidateSource.getInstance(getContext()).getStyle(candidateId);
        // Row height always comes from style 1, while the container height comes from this bar's
        // own style.
        StyleProvider vsp = CandidateSource.getInstance(getContext()).getStyle(1);

        int lastWidth = width;
        int lastHeight = height;
        height = sp.getHeight();
        logDebug(
                "---0-------mHeight = " + height + "    mCandidateViewHeight = "
                        + candidateHeight);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // 这里求整个输入区域宽度(mWidth), 根据屏幕宽度、横竖屏状态及键盘悬浮与否来确定
        if (isFloatKeyboard) {
            // In landscape the float window's height constant serves as the width.
            if (context.getResources().getConfiguration().orientation == Configuration
                    .ORIENTATION_LANDSCAPE) {
                width = Environment.FLOAT_MODE_HEIGHT - sideInset;
            } else {
                width = Environment.FLOAT_MODE_WIDTH - sideInset;
            }
        } else {
            width = metrics.widthPixels - sideInset;
        }

        // for game mode
        if (SogouIME.mIsGameMode) {
            width = Environment.GAME_MODE_WIDTH;
        }
        int viewHeight = vsp.getHeight();
        candidateHeight = viewHeight;
        logDebug(
                "----1------mHeight = " + height + "    mCandidateViewHeight = "
                        + candidateHeight);
        // 这里解析主题包里resize区的属性数据
        applyBackgroundStyle(sp);
        // 下面根据当前键盘高度状态修改候选区:
        // 按改变键盘高度前后的比例, 调整candidate高度(包括mHeight和mCandidateViewHeight)
        if (ImeLayout.resizedHeight != 0 && ImeLayout.isResized()) {
            // On the first resize the row is scaled by the resized keyboard height over the
            // container height, and the difference from the theme row is kept as a shared offset.
            // Example: row 60, height 100 and resized height 120 give (60 * 120) / 100 = 72 in
            // integer math, an offset of 12, and a height of 120.
            if (ImeLayout.candidateResizedHeight == -1) { // first time modify
                ImeLayout.candidateResizedHeight = (candidateHeight * ImeLayout.resizedHeight) / height;
                ImeLayout.candidateHeightOffset = ImeLayout.candidateResizedHeight - viewHeight;
                candidateHeight = ImeLayout.candidateResizedHeight;
                height = ImeLayout.resizedHeight;
            } else {
                if (ImeLayout.resizedHeight == ImeLayout.candidateResizedHeight) {
                    // Without margins the row and container share one height, so both take the
                    // resized value directly.
                    if (candidateHeight == height) {
                        candidateHeight = height = ImeLayout.resizedHeight;
                    } else {
                        // Otherwise the offset is spread by the row-to-height ratio, and height is
                        // scaled by the same factor. Example: view 60, offset 12, row 60 and
                        // height 100 give a row of 67.2, a height of (int)(112 + 0.5) = 112 and a
                        // row of (int)(67.2 + 0.5) = 67.
                        float mCandidateViewHeight = viewHeight +
                                (float) ImeLayout.candidateHeightOffset * candidateHeight / height;
                        height = (int) (height * mCandidateViewHeight / candidateHeight + 0.5);
                        candidateHeight = (int) (mCandidateViewHeight + 0.5);
                    }
                } else { // change to another height
                    if (candidateHeight == height) {
                        // For a different resized height, the stored offset is first scaled by the
                        // new resized height over the one recorded at the first resize.
                        candidateHeight = height = (int) (viewHeight +
                                (float) ImeLayout.candidateHeightOffset * ImeLayout.resizedHeight
                                        / ImeLayout.candidateResizedHeight + 0.5);
                    } else {
                        float mCandidateViewHeight = viewHeight + (float) ImeLayout.candidateHeightOffset
                                * ImeLayout.resizedHeight / ImeLayout.candidateResizedHeight *
                                candidateHeight / height;
                        height = (int) (height * mCandidateViewHeight / candidateHeight + 0.5);
                        candidateHeight = (int) (mCandidateViewHeight + 0.5);
                    }

                }
            }
        }

        /* *************update mHeightRawView**************** */
        // 取主题包RawView区的默认高度
        if (ImeLayout.rawViewHeight == 0) {
            // Only the first theme row height seen is kept as the raw view height.
            ImeLayout.rawViewHeight = viewHeight;
        }

        double rawHeightScale = vsp.getRawHeightScale();
        int rawTextSize = vsp.getRawTextStyle().textSize;
        // The raw view is the theme row times its style scale times the layout scale, and the text
        // size is fitted to that height.
        int mHeightRawView = (int) (viewHeight * rawHeightScale *
                ImeLayout.getScale());
        ImeLayout.rawTextSize = rawTextSize;
        ImeLayout.rawViewTextSize = ImeLayout.computeTextSize(rawTextSize, mHeightRawView);
        // 判定尺寸有无变化, 决定是否需要requestLayout
        if (width != lastWidth || height != lastHeight) {
            requestLayout();
        }
    }

    /**
     * Only clears the background, and only when both the argument and wallpaper mode are on;
     * nothing restores it here.
     */
    public void updateWallpaperBackground(boolean isWallpaperTheme) {
        if (isWallpaperTheme) {
            // 对于壁纸主题，将候选条的背景置为透明
            logDebug(
                    "     2  newCandidateviewContainer setbackground SogouIME.isEnableWallpaperTheme() = "
                            + SogouIME.isEnableWallpaperTheme());
            if (SogouIME.isEnableWallpaperTheme()) {
                setBackgroundColor(0x00);
            }
        }
    }

    /**
     * Creates the double-line row once. setDoubleLineTheme lays nothing out until this has run.
     */
    public void ensureDoubleLine() {
        if (doubleLineView == null) {
            doubleLineView = new DoubleLineView(context);
            doubleLineView.setTouchable(true);
            doubleLineView.setLayer(1);
            addVirtualView(doubleLineView);
        }
    }

    public void setDoubleLineTheme(final ThemeIcons ti, StyleProvider sp) {
        // The flag is set even when no double-line view exists, which changes later setMode and
        // drawContent behaviour.
        isDoubleLine = true;
        if (doubleLineView != null) {

            logDebug("[setTheme ====================double]");
            int scrW = Environment.getScreenWidth();

            background = ColorAdjuster.adjustBackground(sp.getBackground());

            margins = new Rect(sp.getMargins());
            if (margins == null) {
                margins = new Rect(0, 0, 0, 0);
            }

            // Called before the double-line view is made visible, so it may set state 1 here; the
            // explicit state 4 set further down is what stands.
            setInputState(false);

            // Without a resized background, the height must fit both rows plus margins. Example:
            // margins 5 and 5, a 60-pixel row and a 40-pixel line give 110, which replaces a style
            // height of 100.
            if (!applyBackgroundDrawable(sp)) {
                candidateHeight = candidateList.getDefaultHeight();
                if (margins.top + margins.bottom + candidateHeight + doubleLineView
                        .getLineHeight() > sp.getHeight()) {
                    height = candidateHeight + doubleLineView.getLineHeight() + margins.top +
                            margins.bottom;
                } else {
                    height = sp.getHeight();
                }

                logDebug("mHeight = " + height);
            }

            if (SogouIME.isEnableWallpaperTheme()) {
                setBackgroundColor(0x00);
            } else {
                setBackgroundDrawable(background);
            }
            if (cloudView != null) {
                cloudView.setMinimumHeight(candidateHeight);
            }

            int metricsWidthPixels = scrW;

            // Paddings use the same rules as setTheme but with tighter caps: 6% of the screen on
            // the left and 20% on the right.
            paddingLeft = (int) (((float) margins.left / (float) metricsWidthPixels) > 0.06f
                    ? (int) (metricsWidthPixels * (double) 0.06f) * 0.8f : margins.left * 0.8f);

            if (Environment.LARGE_SCREEN_MODE_ENABLE) {
                paddingRight = margins.right;
            } else {
                paddingRight = (int) (((float) margins.right / (float) metricsWidthPixels) > 0.2
                        ? (int) (metricsWidthPixels * 0.2) * 1.0f :
                        (margins.right * 1.0f - candidateHeight / 2));
            }

            paddingRight = (paddingRight < 0) ? 0 : paddingRight;
            setPadding(paddingLeft, 0, paddingRight, margins.bottom);

            getResources().getDisplayMetrics();
            int le = height - margins.bottom;
            int ts = le - candidateHeight;
            // Here the toolbar is a square one row wide at the right content edge, with no
            // side-inset correction.
            int re = width - paddingRight;
            int rs = re - candidateHeight;

            if (FeatureGate.isEnabled() && candOpView != null) {
                candOpView.setSize(width, height);
                candOpView.setVisibility(View.VISIBLE);
                candOpView.show();
                FeatureState.candOpShown = true;
            } else if (candOpView != null) {
                candOpView.setVisibility(View.GONE);
            }
            candidateButtons.setIndicator(false, null, -1, -1);
            candidateButtons.setFrame(rs, ts, re, le, false);

            Drawable pasteDrawable = ti.getIcon(ThemeIconKeys.PASTE);
            Drawable fastPasteDrawable = ti.getIcon(ThemeIconKeys.SIMPLE_PASTE);
            Drawable undoDrawable = ti.getIcon(ThemeIconKeys.UNDO);
            Drawable silenceDrawable = ti.getIcon(ThemeIconKeys.SILENCE);
            Drawable moreDrawable = ti.getIcon(ThemeIconKeys.MORE);
            // A fifth, more button joins the four toolbar buttons, in the same index order for
            // icons, backgrounds and labels.
            Drawable[] enableDrawables = new Drawable[]{ColorAdjuster.adjustIcon(pasteDrawable),
                    ColorAdjuster.adjustIcon(fastPasteDrawable), ColorAdjuster.adjustIcon(undoDrawable),
                    ColorAdjuster.adjustIcon(silenceDrawable), ColorAdjuster.adjustIcon(moreDrawable)};
            candidateButtons.setIcons(enableDrawables);

            Drawable[] selectedDrawables = new Drawable[]{
                    ColorAdjuster.adjustBackground(ti.getBackground(ThemeIconKeys.PASTE)),
                    ColorAdjuster.adjustBackground(ti.getBackground(ThemeIconKeys.SIMPLE_PASTE)),
                    ColorAdjuster.adjustBackground(ti.getBackground(ThemeIconKeys.UNDO)),
                    ColorAdjuster.adjustBackground(ti.getBackground(ThemeIconKeys.SILENCE)),
                    ColorAdjuster.adjustBackground(ti.getBackground(ThemeIconKeys.MORE))};
            candidateButtons.setBackgrounds(selectedDrawables);

            String[] candidateNames = new String[]{
                    ti.getLabel(ThemeIconKeys.PASTE),
                    ti.getLabel(ThemeIconKeys.SIMPLE_PASTE),
                    ti.getLabel(ThemeIconKeys.UNDO),
                    ti.getLabel(ThemeIconKeys.SILENCE),
                    ti.getLabel(ThemeIconKeys.MORE),
            };
            candidateButtons.setLabels(candidateNames);

            candidateButtons.setVisibility(VISIBLE);
            candidateButtons.setState(4, false);

            Drawable divider = ColorAdjuster.adjustBackground(ti.getBackground(ThemeIconKeys.DIVIDER));
            divider.setState(DrawableStates.DEFAULT);
            rightSeparator.setBackgroundDrawable(divider);

            // The separator sits directly left of the toolbar, and the hidden right arrow directly
            // left of the separator.
            int dividerLeft = rs - divider.getIntrinsicWidth();
            rightSeparator.setFrame(dividerLeft, ts, rs, le, false);
            rightSeparator.setVisibility(VISIBLE);
            rightSeparator.setState(0, true);

            Drawable rightArrowDrawable = ColorAdjuster.adjustIcon(ti.getIcon(ThemeIconKeys.RIGHT_BUTTON));
            rightButton.setIcons(new Drawable[]{rightArrowDrawable});

            int offset = 0;
            offset = rightButton.getButtonWidth();
            int rightLeft = dividerLeft - offset;
            rightButton.setFrame(rightLeft, ts, dividerLeft, le, false);
            rightButton.setState(0, true);
            rightButton.setVisibility(GONE);

            Drawable leftArrowDrawable = ColorAdjuster.adjustIcon(ti.getIcon(ThemeIconKeys.LEFT_BUTTON));
            leftButton.setIcons(new Drawable[]{leftArrowDrawable});

            // The hidden left arrow starts at the left padding; the cloud strip and clipboard
            // candidates fill the gap between the two arrows.
            int ls = paddingLeft;
            int lr = paddingLeft + leftButton.getButtonWidth();
            leftButton.setFrame(ls, ts, lr, le, false);
            leftButton.setState(0, true);
            leftButton.setVisibility(GONE);

            cloudCandidate.setCandidateHeight(candidateHeight);
            cloudCandidate.setFrame(lr, ts, rightLeft, le, false);

            candidateList.setCandidateHeight(candidateHeight);
            candidateList.setFrame(paddingLeft, ts, dividerLeft, le, true);

            clipboardCandidates.setFrame(lr, ts, rightLeft, le, false);

            switchPanel.setFrame(ls, ts, dividerLeft, le, false);

            symbolPanel.setFrame(ls, ts, dividerLeft, le, false);

            expandButton.setFrame(ls, ts, dividerLeft, le, false);

            foldButton.setFrame(ls, ts, dividerLeft, le, false);

            emojiPanel.setFrame(ls, ts, dividerLeft, le, false);

            // The extra line sits directly above the candidate row and runs from the left arrow's
            // right edge to the right content edge.
            doubleLineView.setFrame(lr, ts - doubleLineView.getLineHeight(), re, ts, false);
            doubleLineView.setVisibility(View.VISIBLE);
            doubleLineView.setCandidateHeight(candidateHeight);

            Drawable downArrowDrawable = ti.getIcon(ThemeIconKeys.DOUBLE_LINE_ARROW);
            int downArrowWidth = downArrowDrawable.getIntrinsicWidth();
            int downArrowHeight = downArrowDrawable.getIntrinsicHeight();
            // The arrow's intrinsic size is scaled by the theme icon scale times 1.5 and truncated
            // to whole pixels; it is shown only for the wallpaper theme.
            float downArrowScale = (float) (Environment.THEME_RESIZE_ICON_SCALE * 1.5);
            downArrowWidth *= downArrowScale;
            downArrowHeight *= downArrowScale;

            if (ThemeConfig.getInstance().isWallpaperTheme()) {
                doubleLineView.setIndicator(true, ColorAdjuster.adjustIcon(ti.getIcon(ThemeIconKeys.DOUBLE_LINE_ARROW)),
                        downArrowWidth, downArrowHeight);
            } else {
                doubleLineView.setIndicator(false, null, -1, -1);
            }

            requestLayout();
        }
    }

    public int getPopupOffsetVertical() {
        return popupOffset;
    }

    public float getHeightScale() {
        return resizeScale;
    }

    private void logDebug(String msg) {
    }

    /**
     * 设置候选工具条右侧分隔按钮的可见性
     *
     * @param visibility 可见性
     */
    public void setRightButtonSeparateVisible(int visibility) {
        // Invalidates at once so the change shows without waiting for a layout.
        rightSeparator.setVisibility(visibility);
        this.invalidate();
    }

    public void refreshCandOp() {
        if (FeatureGate.isEnabled() && candOpView != null) {
            candOpView.refresh();
        }
    }

    /**
     * The op view gets the click first when the feature is on, and the navigation bar handles it
     * as well even if the op view already consumed it. The result is true if either handled it;
     * with no navigation bar only the op view's result counts.
     */
    public boolean consumeCandidateEvent(boolean longClick) {
        boolean consumed = false;
        if (FeatureGate.isEnabled() && candOpView != null) {
            consumed = candOpView.handleClick(longClick);
        }

        if (navigationBar != null) {
            if (navigationBar.handleClick(longClick) || consumed) {
                return true;
            }
        } else {
            return consumed;
        }

        return false;
    }
}
