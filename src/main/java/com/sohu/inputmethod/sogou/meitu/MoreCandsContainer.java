/*
 * Lays out and drives the expanded candidate panel of the input method: a candidate list, a
 * suggestion bar and a scroll bar stacked above a paged grid, with three icon buttons and a filter
 * bar in a right-hand column, plus two buttons for the blank side area when created in portrait.
 * setService and initChildViews must run first; bindTheme, reached through update when a
 * CandidateSource notifies, styles the children and the background, and layoutCandidates assigns
 * their frames from the panel size. Drags and scroll offsets move the four stacked views together
 * between 0 and maxScrollOffset, and onDragEnd or resetLayout snaps them to a resting position.
 * Clicks go to the SogouIME service and bump StatisticsData counters.
 */
package com.sohu.inputmethod.sogou.meitu;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;

import com.sohu.inputmethod.settings.SettingManager;
import com.sohu.inputmethod.settings.internet.StatisticsData;
import com.sohu.inputmethod.sogou.Environment;
import com.sohu.inputmethod.sogou.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import unnamed.AppSettings;
import unnamed.BackgroundManager;
import unnamed.BubbleStyle;
import unnamed.CandidateSource;
import unnamed.ClickListener;
import unnamed.ColorAdjuster;
import unnamed.DragListener;
import unnamed.DrawableStates;
import unnamed.DrawableUtils;
import unnamed.FilterBar;
import unnamed.IconButton;
import unnamed.ImeLayout;
import unnamed.ImeView;
import unnamed.PageScrollView;
import unnamed.ScrollBar;
import unnamed.StyleProvider;
import unnamed.SuggestionBar;
import unnamed.ThemeConfig;
import unnamed.ThemeIconKeys;
import unnamed.ThemeIcons;
import unnamed.ThirdIconButton;
import unnamed.VoiceWaveView;
import unnamed.CandidateList;

/**
 * Acts as the drag listener of the scroll bar, the click listener of the icon buttons and filter
 * bar, and an Observer that re-themes the panel when a CandidateSource notifies it.
 */
public class MoreCandsContainer extends VirtualViewGroup implements DragListener, ClickListener, Observer
{
    private final String logTag = "MoreCandsContainer";
    /**
     * Set by bindTheme to 2 dp in pixels, for example density 2.75 gives (int) 5.5 = 5; drags and
     * scroll offsets smaller than this are ignored.
     */
    private int separatorWidth;
    private ThirdIconButton thirdIconButton;
    private SogouIME imeService;
    private CandidateList candidateList;
    private ScrollBar scrollBar;
    private SuggestionBar suggestionBar;
    private PageScrollView pageScrollView;
    private IconButton firstIconButton;
    private IconButton secondIconButton;
    private FilterBar filterBar;
    private ImeView topDivider;
    private ImeView bottomDivider;
    /**
     * Multiplied by Environment.FRACTION_BASE_DENSITY, this gives both the width of the side
     * buttons and part of the blank-width threshold they need.
     */
    private final int horizontalPaddingDp = 20;
    private final int verticalPaddingDp = 20;
    private final int resetIconSizeDp = 76;
    /**
     * Fraction of the display width added to the padding to form the minimum blank width for the
     * side buttons.
     */
    private final float iconWidthRatio = 0.053f;
    private IconButton leftKbIconButton;
    private IconButton rightKbIconButton;
    /**
     * Chooses which style CandidateSource returns in update and when layoutCandidates retries a
     * pending background.
     */
    private int candidateId;
    /**
     * Toggled by filter bar clicks and mapped by updateFilterState to filter status 1 (off) or 2
     * (on).
     */
    private boolean singleFilterOn = false;
    /**
     * Display width, or the multi-window width when the service is in multi-window mode;
     * layoutCandidates only retries a pending background once this is positive.
     */
    private int screenWidth;
    private boolean hasBackgroundImage = false;
    /**
     * Copied from the hideScrollBar argument of layoutCandidates; while true, scrollByOffset and
     * resetLayout do nothing and updateDividerVisibility keeps the divider hidden.
     */
    private boolean isDragging;

    /**
     * Single-hand margins taken from ImeLayout in layoutCandidates; they narrow the content width
     * and shift the left column right.
     */
    private int leftOffset = 0;
    private int rightOffset = 0;
    /**
     * Height h of the last layout; onDragEnd and resetLayout rebuild the strip heights from it
     * with the same ratios layoutCandidates uses.
     */
    private int contentHeight;

    /**
     * Both are Integer.MIN_VALUE initially and after clearAll, 0 after resetScrollState, and the
     * content width and height after layoutCandidates. bindTheme passes dragStartY as the height
     * for applyBackground, so before a layout the sliced background is deferred.
     */
    private int dragStartX = Integer.MIN_VALUE;
    private int dragStartY = Integer.MIN_VALUE;
    private BubbleStyle themeColors;
    /**
     * Set by bindTheme when a dynamic background exists and cleared when layoutCandidates installs
     * one.
     */
    private boolean needRefreshBackground = false;
    /**
     * Sum of the suggestion bar and candidate list heights from layoutCandidates. With h = 500:
     * (int) 68.6 = 68 plus (int) 76.0 = 76 gives 144, the furthest the scroll bar top may move
     * down.
     */
    private int maxScrollOffset;
    /**
     * Height kept for the paged grid: h minus the scroll bar height, e.g. 500 - 50 = 450, or all
     * of h when the scroll bar is hidden.
     */
    private int pageHeight;
    /**
     * Set when a sliced background image is configured but the size is not yet known, so
     * layoutCandidates can draw it later.
     */
    private boolean backgroundPending = false; // 屏幕尺寸不确定时是否等待恢复

    /**
     * Creates no children; initChildViews must be called before any theming, layout or click
     * handling.
     */
    public MoreCandsContainer(Context context)
    {
        super(context);
    }

    /**
     * Portrait orientation is checked only here, so the two side buttons may stay null for the
     * life of the container and every later use checks them.
     */
    public void initChildViews()
    {
        candidateList = new CandidateList(context);
        // Passes imeService as it is now, so setService must be called before this method for the
        // list to get the service.
        candidateList.setService(imeService);
        addChild(candidateList);

        firstIconButton = new IconButton(context);
        addChild(firstIconButton);

        secondIconButton = new IconButton(context);
        addChild(secondIconButton);

        thirdIconButton = new ThirdIconButton(context);
        addChild(thirdIconButton);

        filterBar = new FilterBar(context);
        addChild(filterBar);

        suggestionBar = new SuggestionBar(context);
        suggestionBar.setSingleLine(true);
        suggestionBar.setMode(1);
        addChild(suggestionBar);

        scrollBar = new ScrollBar(context);
        scrollBar.setDragListener(this);
        addChild(scrollBar);

        // The container itself is handed to the paged grid along with the context.
        pageScrollView = new PageScrollView(context, this);
        pageScrollView.setPagingEnabled(true);
        pageScrollView.setShowIndicator(true);
        pageScrollView.setShowDivider(true);
        pageScrollView.setMode(2);
        pageScrollView.setAutoFit(true);
        pageScrollView.setSnapEnabled(true);
        pageScrollView.setLongPressEnabled(true);
        pageScrollView.setWrapEnabled(false);
        pageScrollView.setColumnLimits(getResources().getInteger(R.integer.view_pager_items_width_max_num), 4);
        addChild(pageScrollView);

        // Both dividers are VoiceWaveView instances held as ImeView; bindTheme gives them the
        // divider drawables from the theme icons.
        topDivider = new VoiceWaveView(context);
        addChild(topDivider);

        bottomDivider = new VoiceWaveView(context);
        addChild(bottomDivider);

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // 初始化左右重置按钮
            leftKbIconButton = new IconButton(context);
            addChild(leftKbIconButton);

            rightKbIconButton = new IconButton(context);
            addChild(rightKbIconButton);
        }
    }

    /**
     * Notifications from any other Observable are ignored; the icons and the style for the current
     * candidateId come from the CandidateSource singleton, not from the notifying object.
     */
    @Override
    public void update(Observable observable, Object o)
    {
        if (observable instanceof CandidateSource) {
            bindTheme(CandidateSource.getInstance(getContext()).getThemeIcons(),
                    CandidateSource.getInstance(getContext()).getStyle(candidateId));
        }
    }

    /**
     * Returns true only when it has installed a background. A theme-disabled background returns
     * false; a style drawable is used directly; otherwise an image name with exactly six slice
     * values is turned into a sliced drawable sized to screenW by screenH.
     */
    private boolean applyBackground(StyleProvider style, int screenW, int screenH) {
        if (!ThemeConfig.getInstance().isBackgroundEnabled()) {
            return false;
        }

        Drawable drawable = style.getBackground();
        if (drawable != null) {
            setBackgroundDrawable(ColorAdjuster.adjust(drawable));
            return true;
        }

        String strImgName = style.getBackgroundImageName();
        if (strImgName == null) {
            return false;
        }

        // 背景图
        int[] iLeftSlash = style.getBackgroundSlices();
        // A missing slice array or one whose length is not six rejects the image without marking
        // it pending.
        if (iLeftSlash == null || iLeftSlash.length != 6) {
            return false;
        }

        // Marked pending before the size check, so a call with an unknown size is retried by
        // layoutCandidates with the real height.
        backgroundPending = true;
        if (screenW <= 0 || screenH <= 0) {
            return false;
        }
        // If this returns null, backgroundPending stays true and the method returns false.
        drawable = DrawableUtils.createSlicedDrawable(strImgName, iLeftSlash, -1, screenW, screenH);
        if (drawable != null) {
            setBackgroundDrawable(ColorAdjuster.adjust(drawable));
            backgroundPending = false;
            return true;
        }
        return false;
    }

    /**
     * Reads the screen width, installs the background (falling back to the style drawable with
     * tiling settings), then styles every child from icons and the style's bubble colors, and
     * shows or hides the side buttons by comparing the blank widths.
     */
    private void bindTheme(ThemeIcons icons, StyleProvider style)
    {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int dmW = dm.widthPixels;
        // SogouIME.instance can be null, in which case the plain display width is kept.
        if (SogouIME.instance != null) {
            if (SogouIME.instance.isMultiWindowMode()) {
                dmW = Environment.getMultiWindowWidth(context);
            }
        }
        screenWidth = dmW; // 需要考虑到分屏模式
        separatorWidth = (int) (dm.density * 2.0f);

        // On a false result the style drawable is re-read and tiled per the SettingManager flags
        // instead.
        if(!applyBackground(style, screenWidth, dragStartY)) {
            Drawable drawable = style.getBackground();
            if (drawable != null) {
                drawable.setState(DrawableStates.NORMAL);
                // After forcing the NORMAL state, only a current layer that is a BitmapDrawable
                // gets tile handling; any other drawable is used undithered as is.
                Drawable cu = drawable.getCurrent();
                if (cu != null && cu instanceof BitmapDrawable) {
                    boolean xFlag = SettingManager.getInstance(context).isBackgroundTileX();
                    boolean yFlag = SettingManager.getInstance(context).isBackgroundTileY();
                    // Vertical-only tiling redraws the image into a bitmap as wide as the screen
                    // and its intrinsic height, then repeats that strip vertically; e.g. a 100x40
                    // image becomes a dmW x 40 strip.
                    if (!xFlag && yFlag) {
                        Bitmap b = Bitmap.createBitmap(dmW, drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                        Canvas c = new Canvas(b);
                        drawable.setBounds(0, 0, dmW, drawable.getIntrinsicHeight());
                        drawable.draw(c);
                        drawable = new BitmapDrawable(getContext().getResources(), b);
                        ((BitmapDrawable)drawable).setTileModeY(Shader.TileMode.REPEAT);
                        drawable.setDither(true);
                    } else {
                        boolean tileX = false;
                        // 水平方向平铺
                        if (xFlag) {
                            ((BitmapDrawable)cu).setTileModeX(Shader.TileMode.REPEAT);
                            tileX = true;
                        } else {
                            ((BitmapDrawable)cu).setTileModeX(null);
                        }
                        // 竖直方向平铺
                        boolean tileY = false;
                        if (yFlag) {
                            ((BitmapDrawable)cu).setTileModeY(Shader.TileMode.REPEAT);
                            tileY = true;
                        } else {
                            ((BitmapDrawable)cu).setTileModeY(null);
                        }
                        // Dithering is turned on only when at least one axis repeats.
                        if (tileX || tileY) {
                            cu.setDither(true);
                        } else {
                            cu.setDither(false);
                        }
                    }
                    setBackgroundDrawable(ColorAdjuster.adjustBackground(drawable));
                } else {
                    drawable.setDither(false);
                    setBackgroundDrawable(ColorAdjuster.adjustBackground(drawable));
                }
            }
        }
        // The value held in highlightColor is the bubble style's textSize, scaled by
        // ImeLayout.scaleTextSize in single-hand mode; below it serves as a text size and as the
        // base for the filter paddings.
        themeColors = style.getBubbleStyle();
        int highlightColor;
        if (imeService.isSingleHandMode()) {
            highlightColor = ImeLayout.scaleTextSize(themeColors.textSize);
        } else {
            highlightColor = themeColors.textSize;
        }

        // Resource defaults apply to the default theme; any other theme uses its bubble colors,
        // with the symbol color taking the plain text color.
        int textColor = getResources().getColor(R.color.text_color_default);
        int symbolColor = getResources().getColor(R.color.symbol_color_default);
        int symbolSelColor = getResources().getColor(R.color.symbol_sel_color_default);
        if (!ThemeConfig.getInstance().isDefaultTheme()) {
            textColor = themeColors.textColor;
            symbolColor = themeColors.textColor;
            symbolSelColor = themeColors.selectedTextColor;
        }

        topDivider.setDrawable(icons.getDrawable(ThemeIconKeys.TOP_DIVIDER));
        topDivider.setVisible(View.VISIBLE);

        bottomDivider.setDrawable(icons.getDrawable(ThemeIconKeys.BOTTOM_DIVIDER));
        // The bottom divider starts hidden; onDragEnd and updateDividerVisibility place it under
        // the scroll bar.
        bottomDivider.setVisible(View.INVISIBLE);

        candidateList.setVisible(View.VISIBLE);
        candidateList.setTextStyle((float) highlightColor, textColor);
        candidateList.setItemBackground(ColorAdjuster.adjustCandidateBackground(icons.getDrawable(ThemeIconKeys.CANDIDATE_LIST)));

        suggestionBar.setVisible(View.VISIBLE);
        if (SogouIME.useCustomCandidateColors) {
            // With custom candidate colors the raw textSize is passed, not the single-hand-scaled
            // value, together with two resource colors.
            suggestionBar.setTextColors(themeColors.textSize, context.getResources().getColor(R.color.text_color_light), context.getResources().getColor(R.color.ime_candidate_view_color));
        } else {
            suggestionBar.setTextColors(highlightColor, symbolColor, symbolSelColor);
        }

        suggestionBar.setStyle(icons.getStyle(ThemeIconKeys.SUGGESTION_BAR));
        suggestionBar.setItemBackground(ColorAdjuster.adjust(icons.getDrawable(ThemeIconKeys.SUGGESTION_BAR)));

        // Each button gets a one-element drawable array, and setCurrentIndex(0, false) selects
        // that only entry.
        Drawable[] drawables = new Drawable[1];
        drawables[0] = ColorAdjuster.adjust(icons.getDrawable(ThemeIconKeys.FIRST_ICON_BUTTON));
        firstIconButton.setDrawables(drawables);
        firstIconButton.setStyle(icons.getStyle(ThemeIconKeys.FIRST_ICON_BUTTON));
        firstIconButton.setVisible(View.VISIBLE);
        firstIconButton.setCurrentIndex(0, false);
        firstIconButton.setParentView(this);
        firstIconButton.setClickListener(this);

        drawables = new Drawable[1];
        drawables[0] = ColorAdjuster.adjust(icons.getDrawable(ThemeIconKeys.SECOND_ICON_BUTTON));
        secondIconButton.setDrawables(drawables);
        secondIconButton.setStyle(icons.getStyle(ThemeIconKeys.SECOND_ICON_BUTTON));
        secondIconButton.setVisible(View.VISIBLE);
        secondIconButton.setCurrentIndex(0, false);
        secondIconButton.setParentView(this);
        secondIconButton.setClickListener(this);
        thirdIconButton.setLabelStyle(icons.getLabelStyle(ThemeIconKeys.THIRD_ICON_BUTTON));
        thirdIconButton.setStyle(icons.getStyle(ThemeIconKeys.THIRD_ICON_BUTTON));
        thirdIconButton.setVisible(View.VISIBLE);
        // The third button's label text is 90 percent of the candidate text size.
        thirdIconButton.setTextStyle(highlightColor * 0.9f, textColor);
        thirdIconButton.setParentView(this);
        thirdIconButton.setClickListener(this);
        // The resource array must have at least three entries, or the indexing below throws
        // ArrayIndexOutOfBoundsException.
        String[] labels = context.getResources().getStringArray(R.array.more_cands_filter_text);
        List<String> filters = new ArrayList<>();
        filters.add(labels[0]);
        filters.add(labels[1]);
        filters.add(labels[2]);
        // The normal and highlight lists hold the same three colors in mirrored order, with
        // textColor first in one and last in the other.
        List<Integer> normalColors = new ArrayList<>();
        normalColors.add(textColor);
        normalColors.add(Color.parseColor("#FF585858"));
        normalColors.add(Color.parseColor("#FF737373"));
        List<Integer> highlightColors = new ArrayList<>();
        highlightColors.add(Color.parseColor("#FF737373"));
        highlightColors.add(Color.parseColor("#FF585858"));
        highlightColors.add(textColor);
        // Paddings scale with the text size; for a size of 40 the horizontal ones are 32, 24, 24
        // and the vertical ones 24, 24, 32.
        List<Float> horizonPaddings = new ArrayList<>();
        horizonPaddings.add(highlightColor * 0.8f);
        horizonPaddings.add(highlightColor * 0.6f);
        horizonPaddings.add(highlightColor * 0.6f);
        List<Float> verticalPaddings = new ArrayList<>();
        verticalPaddings.add(highlightColor * 0.6f);
        verticalPaddings.add(highlightColor * 0.6f);
        verticalPaddings.add(highlightColor * 0.8f);
        // The mask keeps the RGB channels and ANDs the alpha with 0xBB, so an opaque text color
        // becomes alpha 0xBB.
        filterBar.setFilters(filters, normalColors, highlightColors, horizonPaddings, verticalPaddings, textColor & 0xbbffffff);
        filterBar.setStyle(icons.getStyle(ThemeIconKeys.FILTER_BAR));
        filterBar.setVisible(View.VISIBLE);
        filterBar.setParentView((View) this);
        filterBar.setClickListener((ClickListener) this);

        drawables = new Drawable[1];
        drawables[0] = ColorAdjuster.adjust(icons.getDrawable(ThemeIconKeys.SCROLL_BAR));
        scrollBar.setDrawables(drawables);
        scrollBar.setStyle(icons.getStyle(ThemeIconKeys.SCROLL_BAR));
        scrollBar.setVisible(View.VISIBLE);

        pageScrollView.setVisible(View.VISIBLE);


        ThemeConfig themeConfig = ThemeConfig.getInstance();
        final int keyboardHeight = ImeLayout.keyboardHeight;
        final int keyboardWidth = getResources().getDisplayMetrics().widthPixels;
        int leftWhiteWidth = ImeLayout.getLeftBlankWidth();
        int rightWhiteWidth = ImeLayout.getRightBlankWidth();
        // Minimum blank width for the side buttons, for example width 1080 and
        // FRACTION_BASE_DENSITY 3.0 give 57.24 + 60 = 117.24, truncated to 117.
        int delBtnWidth = (int) (keyboardWidth * iconWidthRatio + horizontalPaddingDp * Environment.FRACTION_BASE_DENSITY);
        // Ties between the blank widths go to the left; the left side accepts a width equal to
        // delBtnWidth while the right side needs strictly more.
        if (leftKbIconButton != null && rightKbIconButton != null && leftWhiteWidth >= rightWhiteWidth && leftWhiteWidth >= delBtnWidth) {
            leftKbIconButton.setDrawable(DrawableUtils.loadIniDrawable(themeConfig.getFilePath((CharSequence) "images.ini"),
                    "Single_Kb_Change_Disable_Left", "NORMAL"));
            leftKbIconButton.setVisible(View.VISIBLE);
            leftKbIconButton.setCurrentIndex(0, false);
            leftKbIconButton.setParentView(this);
            rightKbIconButton.setDrawable(DrawableUtils.loadIniDrawable(themeConfig.getFilePath((CharSequence) "images.ini"),
                    "Single_Kb_Reset_Disable_Left", "NORMAL"));
            rightKbIconButton.setVisible(View.VISIBLE);
            rightKbIconButton.setCurrentIndex(0, false);
            rightKbIconButton.setParentView(this);
        } else if (rightWhiteWidth > leftWhiteWidth && rightWhiteWidth > delBtnWidth && leftKbIconButton != null && rightKbIconButton != null) {
            leftKbIconButton.setDrawable(DrawableUtils.loadIniDrawable(themeConfig.getFilePath((CharSequence) "images.ini"),
                    "Single_Kb_Change_Disable_Right", "NORMAL"));
            leftKbIconButton.setVisible(View.VISIBLE);
            leftKbIconButton.setCurrentIndex(0, false);
            leftKbIconButton.setParentView(this);
            rightKbIconButton.setDrawable(DrawableUtils.loadIniDrawable(themeConfig.getFilePath((CharSequence) "images.ini"),
                    "Single_Kb_Reset_Disable_Right", "NORMAL"));
            rightKbIconButton.setVisible(View.VISIBLE);
            rightKbIconButton.setCurrentIndex(0, false);
            rightKbIconButton.setParentView(this);
        } else {
            // Neither blank side is wide enough, so both buttons are hidden when they exist.
            if (leftKbIconButton != null && rightKbIconButton != null) {
                leftKbIconButton.setVisible(View.INVISIBLE);
                rightKbIconButton.setVisible(View.INVISIBLE);
            }
        }

        // Tells layoutCandidates a dynamic background must be fetched once a real height is known.
        if (SogouIME.hasDynamicBackground()) {
            this.needRefreshBackground = true;
        }
    }

    /**
     * Zeroing the markers means a bindTheme before the next layout passes height 0 and defers any
     * sliced background.
     */
    public void resetScrollState()
    {
        dragStartX = 0;
        dragStartY = 0;
    }

    /**
     * Places every child for a panel of w by h. With hideScrollBar true the scroll bar, suggestion
     * bar and candidate list are hidden and the grid fills the height; otherwise the suggestion
     * bar and list sit above the top edge, ready to be scrolled into view.
     */
    public void layoutCandidates(int w, int h, boolean hideScrollBar)
    {
        isDragging = hideScrollBar;
        if (bottomDivider != null) {bottomDivider.setVisible(View.INVISIBLE);}
        // Cycling each icon through PRESSED then NORMAL leaves it in the NORMAL state.
        if (secondIconButton.icon != null) {
            secondIconButton.icon.setState(DrawableStates.PRESSED);
            secondIconButton.icon.setState(DrawableStates.NORMAL);
        }
        if (firstIconButton.icon != null) {
            firstIconButton.icon.setState(DrawableStates.PRESSED);
            firstIconButton.icon.setState(DrawableStates.NORMAL);
        }

        int lWS = 0;
        int rWS = 0;
        // Offsets apply only in single-hand mode; otherwise the content spans the whole width.
        if (imeService != null && imeService.isSingleHandMode()) {
            lWS = ImeLayout.getLeftOffset();
            rWS = ImeLayout.getRightOffset();
        }

        // A dynamic background needs a positive height; needRefreshBackground is cleared only when
        // a drawable is returned.
        if (SogouIME.hasDynamicBackground() && h > 0) {
            Drawable drawable = BackgroundManager.getInstance(context).getBackground(w, h);
            if (drawable != null) {
                setBackgroundDrawable(ColorAdjuster.adjustBackground(drawable));
                needRefreshBackground = false;
            }
        }

        // 开始初始化候选区
        if (screenWidth > 0 && h > 0) {
            // Retries the deferred sliced background with the real height; the pending flag is
            // cleared afterwards whether or not drawing succeeded.
            if (backgroundPending) {
                // 上一次没有画出来，这次画出来
                applyBackground(CandidateSource.getInstance(context).getStyle(candidateId), screenWidth, h);
            }
            backgroundPending = false;
        }

        // w becomes the content width between the two offsets and is stored in dragStartX.
        w = w - rWS - lWS;
        leftOffset = lWS;
        rightOffset = rWS;
        contentHeight = h;
        dragStartX = w;
        dragStartY = h;

        final float firstIconHeightRatio = 0.25f;
        final float secondIconWidthRatio = 0.1778f;
        float candidateListHeightRatio = 0.152f;
        float suggestionHeightRatio = 0.1372f;
        float scrollBarHeightRatio = 0.1011f;

        // The right column takes 17.78 percent of the screen width minus offsets, but never less
        // than 12.5 percent: width 1080 with 400 px of offsets gives (int) 120.9 = 120, raised to
        // 135.
        int iconWidth = (int)((Environment.getScreenWidth() - leftOffset - rightOffset) * secondIconWidthRatio);
        if (iconWidth < Environment.getScreenWidth() * 0.125f) {
            iconWidth = (int)(Environment.getScreenWidth() * 0.125f);
        }

        // Each of the first three right-column buttons is a quarter of h tall, e.g. 125 for h =
        // 500.
        int rBWidth = (int) (h * firstIconHeightRatio);

        candidateList.setItemHeight((int)(h * candidateListHeightRatio));
        suggestionBar.setItemHeight((int)(h * suggestionHeightRatio));

        int vW = 0;

        int left = vW + leftOffset;
        // The left column runs from leftOffset to the start of the right column.
        int right = left + (w - iconWidth);
        if (!hideScrollBar) {
            // With h = 500 the scroll bar sits at 0..50, the suggestion bar at -68..0 and the list
            // at -144..-68, the grid at 50..500, and maxScrollOffset ends at 144.
            int bottom = (int) (h * scrollBarHeightRatio);
            scrollBar.setFrame(left, 0, right, bottom, false);
            scrollBar.setVisible(View.VISIBLE);

            bottom = -(int) (h * suggestionHeightRatio);
            maxScrollOffset = 0 - bottom;
            suggestionBar.setFrame(left, bottom, right, 0, false);
            suggestionBar.setVisible(View.VISIBLE);

            int candidateListHeight = (int) (h * candidateListHeightRatio);
            int candidateTop = bottom - candidateListHeight;
            maxScrollOffset += bottom - candidateTop;
            candidateList.setFrame(left, candidateTop, right, bottom, false);
            candidateList.setVisible(View.VISIBLE);

            int height = (int) (h * scrollBarHeightRatio);
            pageHeight = h - height;
            pageScrollView.setFrame(left, height, right, h, false);
        } else {
            scrollBar.setVisible(View.INVISIBLE);
            suggestionBar.setVisible(View.INVISIBLE);
            candidateList.setVisible(View.INVISIBLE);
            pageHeight = h - 0;
            pageScrollView.setFrame(left, 0, right, h, false);
        }

        int top = 0;
        left = right;
        right = left + iconWidth;
        // A one-pixel line across the top of the left column.
        topDivider.setFrame(leftOffset, top, left, top + 1, false);
        int bottom = top + rBWidth;
        // 第一按钮
        firstIconButton.setFrame(left, top, right, bottom, false);
        if (firstIconButton.backgroundDrawable != null) {
            firstIconButton.backgroundDrawable.setBounds(0, 0, right - left, bottom - top);
        }

        // The background is sized to the full view width and the content height.
        if (getBackground() != null) {
            getBackground().setBounds(0, 0, getWidth(), h);
        }

        top = bottom;
        // Buttons stack at multiples of rBWidth; for h = 500 they occupy 0..125, 125..250 and
        // 250..375.
        bottom = rBWidth * 2;
        // 第二按钮
        secondIconButton.setFrame(left, top, right, bottom, false);

        top = bottom;
        bottom = rBWidth * 3;
        // 第三按钮
        thirdIconButton.setFrame(left, top, right, bottom, false);

        top = bottom;
        // The filter bar takes the rest of the column, down to one pixel past h.
        bottom = h + 1;
        // filter栏
        filterBar.setFrame(left, top, right, bottom, false);

        // Side buttons are placed only when the blank area is enabled and the service is in
        // single-hand mode; otherwise they are hidden.
        if (ImeLayout.isBlankAreaEnabled() && (imeService != null && imeService.isSingleHandMode())) {
            final int kbHeight = ImeLayout.keyboardHeight;
            final int kbWidth = getResources().getDisplayMetrics().widthPixels;
            int leftW = ImeLayout.getLeftBlankWidth();
            int rightW = ImeLayout.getRightBlankWidth();
            int delWidth = (int) (iconWidthRatio * kbWidth + horizontalPaddingDp * Environment.FRACTION_BASE_DENSITY);

            if (leftKbIconButton != null) {
                if (leftW >= rightW && leftW >= delWidth) {
                    int leftBWidth = leftW;
                    // Centred on the left blank area, both buttons are 20 * FRACTION_BASE_DENSITY
                    // wide and tall. With a factor of 1, leftW 200 and kbHeight 600, l = 90 and r
                    // = 110; t = 300 - 20 - 38 = 242 is moved down by the keyboard view height,
                    // e.g. 600, to 842..862.
                    int l = (int) (leftBWidth / 2 - horizontalPaddingDp * Environment.FRACTION_BASE_DENSITY / 2);
                    int t = (int) (kbHeight / 2 - horizontalPaddingDp * Environment.FRACTION_BASE_DENSITY -
                            resetIconSizeDp * Environment.FRACTION_BASE_DENSITY / 2.0f);
                    int b = t + imeService.getKeyboardView().getHeight();
                    int r = l + (int) (horizontalPaddingDp * Environment.FRACTION_BASE_DENSITY);
                    t = b;
                    b = t + (int) (verticalPaddingDp * Environment.FRACTION_BASE_DENSITY);
                    leftKbIconButton.setFrame(l, t, r, b, false);

                    ThemeConfig themeConfig = ThemeConfig.getInstance();
                    leftKbIconButton.setDrawable(DrawableUtils.loadIniDrawable(themeConfig.getFilePath((CharSequence) "images.ini"), "Single_Kb_Change_Disable_Left", "NORMAL"));
                } else if (rightW > leftW && rightW > delWidth) {
                    int rightBWidth = rightW;
                    // Same geometry mirrored onto the right blank area, measured back from the
                    // display width.
                    int l = (int) (kbWidth - (rightBWidth / 2) - (horizontalPaddingDp * Environment.FRACTION_BASE_DENSITY / 2));
                    int t = (int) (kbHeight / 2 - horizontalPaddingDp * Environment.FRACTION_BASE_DENSITY - (resetIconSizeDp * Environment.FRACTION_BASE_DENSITY) / 2.0f);
                    int b = t + imeService.getKeyboardView().getHeight();
                    int r = l + (int) (horizontalPaddingDp * Environment.FRACTION_BASE_DENSITY);
                    t = b;
                    b = t + (int) (verticalPaddingDp * Environment.FRACTION_BASE_DENSITY);
                    leftKbIconButton.setFrame(l, t, r, b, false);
                    ThemeConfig themeConfig = ThemeConfig.getInstance();
                    leftKbIconButton.setDrawable(DrawableUtils.loadIniDrawable(themeConfig.getFilePath((CharSequence) "images.ini"), "Single_Kb_Change_Disable_Right", "NORMAL"));
                } else {
                    // With no wide enough blank side the drawable is cleared while visibility is
                    // left as bindTheme set it.
                    leftKbIconButton.setDrawable((Drawable) null);
                }
            }
            if (rightKbIconButton != null) {
                if (leftW >= rightW && leftW >= delWidth) {
                    int leftBWidth = leftW;
                    int l = (int) (leftBWidth / 2 - horizontalPaddingDp * Environment.FRACTION_BASE_DENSITY / 2);
                    // The reset button sits below the change button: with the same numbers t = 300
                    // + 38 = 338, then 938..958 after adding the keyboard view height.
                    int t = (int) (kbHeight / 2 + resetIconSizeDp * Environment.FRACTION_BASE_DENSITY / 2.0f);
                    int b = t + imeService.getKeyboardView().getHeight();
                    int r = l + (int) (horizontalPaddingDp * Environment.FRACTION_BASE_DENSITY);
                    t = b;
                    b = t + (int)(verticalPaddingDp * Environment.FRACTION_BASE_DENSITY);
                    rightKbIconButton.setFrame(l, t, r, b, false);

                    ThemeConfig themeConfig = ThemeConfig.getInstance();
                    rightKbIconButton.setDrawable(DrawableUtils.loadIniDrawable(themeConfig.getFilePath((CharSequence) "images.ini"), "Single_Kb_Reset_Disable_Left", "NORMAL"));
                } else if (rightW > leftW && rightW > delWidth) {
                    int rightBWidth = rightW;
                    int l = (int) (kbWidth - (rightBWidth / 2) - (horizontalPaddingDp * Environment.FRACTION_BASE_DENSITY / 2));
                    int t = (int) (kbHeight / 2 + (resetIconSizeDp * Environment.FRACTION_BASE_DENSITY) / 2.0f);
                    int b = t + imeService.getKeyboardView().getHeight();
                    int r = l + (int) (horizontalPaddingDp * Environment.FRACTION_BASE_DENSITY);
                    t = b;
                    b = t + (int) (verticalPaddingDp * Environment.FRACTION_BASE_DENSITY);
                    rightKbIconButton.setFrame(l, t, r, b, false);
                    ThemeConfig themeConfig = ThemeConfig.getInstance();
                    rightKbIconButton.setDrawable(DrawableUtils.loadIniDrawable(themeConfig.getFilePath((CharSequence) "images.ini"), "Single_Kb_Reset_Disable_Right", "NORMAL"));
                } else {
                    rightKbIconButton.setDrawable((Drawable) null);
                }
            }
        } else {
            if (leftKbIconButton != null) {
                leftKbIconButton.setVisible(View.INVISIBLE);
            }
            if (this.rightKbIconButton != null) {
                this.rightKbIconButton.setVisible(View.INVISIBLE);
            }
        }
        // Runs last because it reads the frames just assigned.
        resizeIcons();
    }

    /**
     * Only when Environment.THEME_RESIZE_ICON_ENABLE is set, scales each icon's intrinsic size and
     * keeps the aspect ratio while capping the two buttons' icon widths, and the scroll bar icon's
     * height, at 60 percent of their frame. Example: 100x80 scaled by 1.5 is 150x120; a 192-wide
     * button caps the width at 115.2, giving 115x92.
     */
    private void resizeIcons()
    {
        if (Environment.THEME_RESIZE_ICON_ENABLE) {
            if (firstIconButton.icon != null) {
                final int bWidth = firstIconButton.icon.getIntrinsicWidth();
                final int bHeight = firstIconButton.icon.getIntrinsicHeight();
                int w = (int) (bWidth * Environment.THEME_RESIZE_ICON_SCALE);
                int h = (int) (bHeight * Environment.THEME_RESIZE_ICON_SCALE);
                int width = firstIconButton.right - firstIconButton.left;

                if (w > width * 0.6) {
                    h = (int) (h * ((float) (width * 0.6) / w));
                    w = (int) (width * 0.6);
                }
                firstIconButton.icon.setBounds(0, 0, w, h);
                firstIconButton.setIconWidth(w);
                firstIconButton.setIconHeight(h);
            }

            if (secondIconButton.icon != null) {
                final int bWidth = secondIconButton.icon.getIntrinsicWidth();
                final int bHeight = secondIconButton.icon.getIntrinsicHeight();
                int w = (int) (bWidth * Environment.THEME_RESIZE_ICON_SCALE);
                int h = (int) (bHeight * Environment.THEME_RESIZE_ICON_SCALE);
                int width = secondIconButton.right - secondIconButton.left;

                if (w > width * 0.6) {
                    h = (int) (h * ((float) (width * 0.6) / w));
                    w = (int) (width * 0.6);
                }
                secondIconButton.icon.setBounds(0, 0, w, h);
                secondIconButton.setIconWidth(w);
                secondIconButton.setIconHeight(h);
            }

            if (scrollBar.icon != null) {
                final int bWidth = scrollBar.icon.getIntrinsicWidth();
                final int bHeight = scrollBar.icon.getIntrinsicHeight();
                int w = (int) (bWidth * Environment.THEME_RESIZE_ICON_SCALE);
                int h = (int) (bHeight * Environment.THEME_RESIZE_ICON_SCALE);
                int height = scrollBar.bottom - scrollBar.top;

                // The scroll bar is capped by its frame height rather than its width.
                if (h > height * 0.6) {
                    w = (int) (w * ((float) (height * 0.6) / h));
                    h = (int) (height * 0.6);
                }
                scrollBar.icon.setBounds(0, 0, w, h);
                scrollBar.setIconWidth(w);
                scrollBar.setIconHeight(h);
            }
        }
    }

    public CandidateList getCandidateList()
    {
        return candidateList;
    }

    public SuggestionBar getSuggestionBar()
    {
        return suggestionBar;
    }

    public PageScrollView getPageScrollView()
    {
        return pageScrollView;
    }

    public FilterBar getFilterBar()
    {
        return filterBar;
    }

    /**
     * Takes effect on the next update or pending-background retry, which look the style up by this
     * id.
     */
    public void setCandidateId(int candidateId)
    {
        this.candidateId = candidateId;
    }

    /**
     * Ignored until a service is set. Each recognised view increments counter 51, and three of
     * them also bump their own counter.
     */
    @Override
    public void onClick(ImeView iv)
    {
        if (imeService == null) {
            return;
        }

        if (iv == firstIconButton) {
            // The first button closes the panel: it resets the service state, deactivates the
            // keyboard view, marks and closes the panel, reloads the list, resets suggestions and
            // clears the single-character filter flag.
            imeService.resetState(0);
            if (imeService.getKeyboardView() != null) {
                imeService.getKeyboardView().setActive(false);
            }
            imeService.setMoreCandsClosed(true);
            imeService.closeMoreCands();
            candidateList.reload(false);
            suggestionBar.reset();

            singleFilterOn = false;

            // The returned instance is not used; only the static counters array is incremented.
            StatisticsData.getInstance(context);
            StatisticsData.counters[51]++;

            imeService.refreshCandidateView();
            // The service is notified of going back only when AppSettings asks for it.
            if (AppSettings.getInstance().shouldNotifyBack()) {
                imeService.onMoreCandsBack();
            }
        } else if (iv == secondIconButton) {
            imeService.resetState(0);
            // Sends key code -5 through the service before moving the list.
            imeService.handleKey(-5, null, false, 0, 0);

            // While composing, row 1 moves to the last row given by getRowCount and any other row
            // is moved to again; with nothing composing the list is moved to Integer.MAX_VALUE.
            if (imeService.isComposing()) {
                if (candidateList.getCurrentRow() == 1) {
                    candidateList.moveTo(candidateList.getRowCount());
                } else {
                    candidateList.moveTo(candidateList.getCurrentRow());
                }
            } else {
                candidateList.moveTo(Integer.MAX_VALUE);
            }

            StatisticsData.getInstance(context);
            StatisticsData.counters[51]++;
            StatisticsData.getInstance(context);
            StatisticsData.counters[484]++;
        } else if (iv == thirdIconButton) {
            imeService.resetState(0);
            // The composing text is committed before key code -105 is sent, and the list is
            // reloaded with true instead of false.
            imeService.commitComposing();
            imeService.handleKey(-105, null, false, 0, 0);

            candidateList.reload(true);
            suggestionBar.reset();
            singleFilterOn = false;

            StatisticsData.getInstance(context);
            StatisticsData.counters[51]++;
            StatisticsData.getInstance(context);
            StatisticsData.counters[485]++;
        } else if (iv == filterBar) {
            // 单字过滤
            imeService.resetState(0);
            // The service filter and the local flag are toggled together; updateFilterState(false)
            // only sets the status and refreshMoreCands redraws the panel.
            imeService.switchFilter("singleword");
            singleFilterOn = !singleFilterOn;
            updateFilterState(false);
            imeService.refreshMoreCands();

            StatisticsData.getInstance(context);
            StatisticsData.counters[51]++;
            StatisticsData.getInstance(context);
            StatisticsData.counters[486]++;
        } else if (iv == scrollBar) {
            StatisticsData.getInstance(context);
            StatisticsData.counters[51]++;
        }
    }

    /**
     * 水平方向的的监听
     * @param vv
     * @param lastX 当前x座标
     * @param startX 最初按下的x座标
     */
    @Override
    public boolean onHorizontalDrag(ImeView vv, float lastX, float startX, float y)
    {
        boolean result = false;
        int dx = (int) (lastX - startX); // 横向坐标移动的偏移量
        if (Math.abs(dx) < separatorWidth) {
            return false;
        }

        int loc[] = new int[2];
        vv.getLocation(loc);

        // Compares the pointer y with the dragged view's y location: a lower pointer while the
        // location is at or above 0, or a higher pointer while it is at or past maxScrollOffset,
        // rejects the drag.
        if (loc[1] == y) {
            if (!(loc[1] >= 0 || loc[1] <= maxScrollOffset)) {
                return false;
            }
        } else if ((loc[1] - y) < 0 && loc[1] <= 0) {
            return false;
        } else if ((loc[1] - y) > 0 && loc[1] >= maxScrollOffset) {
            return false;
        }

        // 超出顶部
        if (scrollBar.top + dx < 0) {
            dx += (0 - scrollBar.top - dx);
        } else if (scrollBar.top + dx > maxScrollOffset) {
            // 超出底部
            dx -= (scrollBar.top + dx - maxScrollOffset);
        }

        int top = scrollBar.top + dx;
        int bottom = scrollBar.bottom + dx;
        scrollBar.setFrame(scrollBar.left, top, scrollBar.right, bottom, false);
        top = candidateList.top + dx;
        bottom = candidateList.bottom + dx;
        candidateList.setFrame(candidateList.left, top, candidateList.right, bottom, false);
        top = suggestionBar.top + dx;
        bottom = suggestionBar.bottom + dx;
        suggestionBar.setFrame(suggestionBar.left, top, suggestionBar.right, bottom, false);
        top = pageScrollView.top + dx;
        // The grid's bottom is rebuilt from its new top so its height stays pageHeight.
        bottom = pageScrollView.top + dx + pageHeight;
        pageScrollView.setFrame(pageScrollView.left, top, pageScrollView.right, bottom, false);

        scrollBar.refresh();
        candidateList.refresh();
        suggestionBar.refresh();
        pageScrollView.refresh();
        result = true;

        return result;
    }

    /**
     * 松开scrollbar时调用的方法
     * @param iv
     */
    @Override
    public void onDragEnd(ImeView iv)
    {
        int[] loc = new int[2];
        scrollBar.getLocation(loc);
        int halfHeight = (int) (contentHeight * 0.3903f / 4);
        // Expanded position for h = 500: list 0..76, suggestion bar 76..144, scroll bar 144..194
        // with the divider 194..195, and the grid from 194 for pageHeight.
        if (loc[1] >= halfHeight) {
            // 到达底部
            int top = 0;
            int bottom = top + (int) (contentHeight * 0.152f);
            candidateList.setFrame(candidateList.left, top, candidateList.right, bottom, false);
            top = bottom;
            bottom = this.maxScrollOffset;
            suggestionBar.setFrame(suggestionBar.left, top, suggestionBar.right, bottom, false);
            top = bottom;
            bottom = top + (int) (contentHeight * 0.1011f);
            scrollBar.setFrame(scrollBar.left, top, scrollBar.right, bottom, false);
            bottomDivider.setFrame(scrollBar.left, bottom, scrollBar.right, bottom + 1, false);
            top = bottom;
            bottom = top + pageHeight;
            pageScrollView.setFrame(pageScrollView.left, top, pageScrollView.right, bottom, false);
        } else if (loc[1] < halfHeight) {
            // 回到了顶部
            int bottom = (int) (contentHeight * 0.1011f);
            scrollBar.setFrame(scrollBar.left, 0, scrollBar.right, bottom, false);
            bottomDivider.setFrame(scrollBar.left, bottom, scrollBar.right, bottom + 1, false);

            bottom = -(int) (contentHeight * 0.1372f);
            suggestionBar.setFrame(suggestionBar.left, bottom, suggestionBar.right, 0, false);

            int top = -maxScrollOffset;
            candidateList.setFrame(candidateList.left, top, candidateList.right, bottom, false);

            top = (int) (contentHeight * 0.1011f);
            bottom = top + pageHeight;
            pageScrollView.setFrame(pageScrollView.left, top, pageScrollView.right, bottom, false);
        }
        scrollBar.refresh();
        bottomDivider.refresh();
        candidateList.refresh();
        suggestionBar.refresh();
        pageScrollView.refresh();

        // Counter 477 is bumped only when the drag ended in the expanded position.
        if (scrollBar.top == maxScrollOffset) {
            StatisticsData.getInstance(context);
            StatisticsData.counters[477]++;
        }
    }

    /**
     * Shows a one-pixel divider under the scroll bar only when the scroll bar is in use and
     * visibility is requested; otherwise hides it.
     */
    public void updateDividerVisibility(boolean shouldBeVisible) {
        if (!isDragging && shouldBeVisible) {
            bottomDivider.setVisible(View.VISIBLE);
            int top = scrollBar.bottom;
            int bottom = top + 1;
            bottomDivider.setFrame(scrollBar.left, top, scrollBar.right, bottom, false);
            bottomDivider.refresh();
        } else {
            bottomDivider.setVisible(View.INVISIBLE);
        }
    }

    /**
     * Moves the stacked views by vOffset - hOffset, clamped to 0..maxScrollOffset. The divider is
     * hidden even when the call returns early. Example: top 0, max 144, vOffset 300 and hOffset
     * 100 give 200, cut to 144.
     */
    public void scrollByOffset(float vOffset, int hOffset) {
        bottomDivider.setVisible(View.INVISIBLE);

        if (Math.abs(vOffset - hOffset) < separatorWidth) {
            return;
        }

        if (isDragging) {
            return;
        }

        int dY = (int) (vOffset - hOffset);
        // 超过了底部
        if (scrollBar.top + dY > maxScrollOffset) {
            dY -= (scrollBar.top + dY - maxScrollOffset);
        }
        // 超过了顶部
        if (scrollBar.top + dY < 0) {
            dY = -scrollBar.top;
        }

        scrollBar.setFrame(scrollBar.left, scrollBar.top + dY, scrollBar.right, scrollBar.bottom + dY, false);
        candidateList.setFrame(candidateList.left, candidateList.top + dY, candidateList.right, candidateList.bottom + dY, false);
        suggestionBar.setFrame(suggestionBar.left, suggestionBar.top + dY, suggestionBar.right, suggestionBar.bottom + dY, false);
        pageScrollView.setFrame(pageScrollView.left, pageScrollView.top + dY, pageScrollView.right, pageScrollView.top + dY + pageHeight, false);

        scrollBar.refresh();
        candidateList.refresh();
        suggestionBar.refresh();
        pageScrollView.refresh();
    }

    /**
     * Snaps straight to the expanded position computed as in onDragEnd, without the divider, and
     * counts it in counter 477; ignored while isDragging.
     */
    public void resetLayout() {
        if (isDragging) {
            return;
        }
        int top = 0;
        int bottom = top + (int) (contentHeight * 0.152f);
        candidateList.setFrame(candidateList.left, top, candidateList.right, bottom, false);
        top = bottom;
        bottom = maxScrollOffset;
        suggestionBar.setFrame(suggestionBar.left, top, suggestionBar.right, bottom, false);
        top = bottom;
        bottom = top + (int) (contentHeight * 0.1011f);
        scrollBar.setFrame(scrollBar.left, top, scrollBar.right, bottom, false);
        top = bottom;
        bottom = top + pageHeight;
        pageScrollView.setFrame(pageScrollView.left, top, pageScrollView.right, bottom, false);
        scrollBar.refresh();
        candidateList.refresh();
        suggestionBar.refresh();
        pageScrollView.refresh();

        StatisticsData.getInstance(context);
        StatisticsData.counters[477]++;
    }

    /**
     * Returns false when the scroll bar top is at 0; otherwise defers to whether the service is
     * composing or has associations.
     */
    public boolean canScrollBack() {
        if (scrollBar.top == 0) {
            return false;
        }
        return imeService.isComposing() || imeService.hasAssociation();
    }

    /**
     * Returns the vertical coordinate that getLocation reports for the scroll bar, as a float.
     */
    public float getScrollOffset() {
        int[] loc = new int[2];
        scrollBar.getLocation(loc);
        return loc[1];
    }

    /**
     * Must be called before initChildViews, which hands this service to the candidate list.
     */
    public void setService(SogouIME service) {
        imeService = service;
    }

    /**
     * Only sets the flag; call updateFilterState to show the matching status on the filter bar.
     */
    public void setmIsSingleFilterOn(boolean state)
    {
        singleFilterOn = state;
    }

    /**
     * Status 1 means the single-character filter is off and 2 means on; the bar is redrawn only
     * when shouldInvalidate is true.
     */
    public void updateFilterState(boolean shouldInvalidate)
    {
        if (!singleFilterOn) {
            filterBar.setFilterStatus(1);
        } else {
            filterBar.setFilterStatus(2);
        }
        if (shouldInvalidate) {
            filterBar.refresh();
        }
    }

    public void setSingleFilterEnbale() {
        filterBar.setFilterEnabled(true);
    }

    /**
     * Recycles the scrolling views, the dividers and any side buttons, and removes the background.
     * Resetting the drag markers to MIN_VALUE makes a bindTheme before the next layout defer any
     * sliced background.
     */
    @Override
    public void clearAll()
    {
        candidateList.recycle();
        suggestionBar.recycle();
        scrollBar.recycle();
        pageScrollView.recycle();
        if (leftKbIconButton != null) {
            leftKbIconButton.recycle();
        }
        if (rightKbIconButton != null) {
            rightKbIconButton.recycle();
        }
        topDivider.recycle();
        bottomDivider.recycle();
        dragStartX = Integer.MIN_VALUE;
        dragStartY = Integer.MIN_VALUE;
        setBackgroundDrawable(null);
    }
}
