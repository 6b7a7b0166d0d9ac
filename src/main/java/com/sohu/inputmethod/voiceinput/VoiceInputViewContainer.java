/*
 * Builds and drives the voice-input panel of the keyboard: it lays out a rounded panel with a
 * pointer triangle, shows one of several numbered states through its child views, and runs either
 * an offline speech session or an online recognizer. startRecognition picks the engine through
 * shouldUseOfflineEngine. The online path reads settings in startOnlineRecognition, resets buffers
 * and queues the audio runnable in prepareRecognition, then starts CoreControl in normal mode or
 * DictationProcessManager in long mode. Each show method first sets the volatile voiceState and
 * tells outClickListener, then changes views directly or posts runnables to uiHandler.
 * finishVoiceInput, cancel and recycle each tear down a different set of these parts.
 */
package com.sohu.inputmethod.voiceinput;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.sogou.speech.framework.CoreControl;
import com.sogou.speech.listener.OutsideCallListener;
import com.sogou.speech.longasr.main.IDictationProcessManager;
import com.sogou.speech.longasr.main.imple.DictationProcessManager;
import com.sogou.speech.utils.FileOperator;
import com.sohu.inputmethod.settings.SettingManager;
import com.sohu.inputmethod.settings.internet.StatisticsData;
import com.sohu.inputmethod.sogou.Environment;
import com.sohu.inputmethod.sogou.R;
import com.sohu.inputmethod.sogou.meitu.SogouIME;
import com.sohu.inputmethod.sogou.meitu.VirtualViewGroup;
import com.sohu.util.StreamUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import unnamed.AppDialog;
import unnamed.AsyncHandler;
import unnamed.AudioRecordRunnable;
import unnamed.BubbleStyle;
import unnamed.CancelClickListener;
import unnamed.CandidateSource;
import unnamed.ColorAdjuster;
import unnamed.ConfirmClickListener;
import unnamed.DictationResultListener;
import unnamed.HideRunnable;
import unnamed.MessageBubbleView;
import unnamed.OutClickListener;
import unnamed.PathConstants;
import unnamed.PendingCharsRunnable;
import unnamed.PostProcessRunnable;
import unnamed.ProcessingRunnable;
import unnamed.PromptButtonView;
import unnamed.RecognitionMode;
import unnamed.RecognizerResultListener;
import unnamed.ResetRunnable;
import unnamed.ResetStateRunnable;
import unnamed.ResultCallbackRunnable;
import unnamed.ScheduleUpdateRunnable;
import unnamed.SettingsReader;
import unnamed.ShowCompletedRunnable;
import unnamed.ShowErrorRunnable;
import unnamed.SpeechHelper;
import unnamed.SpeechSession;
import unnamed.StartListeningRunnable;
import unnamed.StartRecordingRunnable;
import unnamed.StartRecordingTimerTask;
import unnamed.StateListenerImpl;
import unnamed.StopButtonView;
import unnamed.StopListeningRunnable;
import unnamed.StyleProvider;
import unnamed.SubmitResultRunnable;
import unnamed.UiHandler;
import unnamed.VoiceResult;
import unnamed.VoiceResultRunnable;
import unnamed.VoiceSceneDialog;
import unnamed.VoiceStateListener;
import unnamed.VoiceStatistics;
import unnamed.VoiceWaveView;

/**
 * Mixes virtual child views, added with addVirtualView, with real ImageViews, added with addView.
 * As an Observer it restyles itself when a CandidateSource reports a change.
 */
public class VoiceInputViewContainer extends VirtualViewGroup implements Observer {
    /**
     * setData sets this to an empty rect and drawBackground fills it with the panel plus pointer
     * bounds, so touches can only be tested against it after the first draw.
     */
    private RectF touchArea;
    private ImageView recognizingImage;
    private ImageView listeningImage;
    private ImageView processingImage;
    private MessageBubbleView messageBubble;
    private MessageBubbleView hintMessage;
    private VoiceWaveView micWaveView;
    private VoiceWaveView waveIconView;
    private VoiceWaveView backgroundView;
    private PromptButtonView promptButton;
    private StopButtonView stopButton;
    private ExecutorService executor;
    private ExecutorService resultExecutor;
    /**
     * Static, so every instance shares it. startOnlineRecognition sets it from the voice input
     * mode; it is passed to CoreControl and also picks the DictationProcessManager variant.
     */
    private static int engineMode = 0;
    private int hintColor;
    private int bodyHeight;
    private int viewHeight;
    private int panelWidth;
    private int backgroundColor;
    private int viewWidth;
    private BubbleStyle bubbleStyle;
    private int panelHeight;
    private int indicatorHeight;
    private int indicatorWidth;
    private int iconColor;
    private int candidateId;
    private int accentColor;
    private int bubbleWidth;
    /**
     * Holds the text already revealed; flushPendingChars appends to it one queued character at a
     * time.
     */
    private StringBuffer resultText;
    /**
     * When finishVoiceInput finds this non-empty and threadEnabled true, it posts
     * SubmitResultRunnable.
     */
    private StringBuffer partialResult;
    private List<String> candidateList;
    private List<List<String>> resultLists;
    private float volume;
    public OutClickListener outClickListener;
    private float minMicLevel;
    private float maxMicLevel;
    /**
     * Voice input mode read once in the constructor; the six-second timer in showRecording needs
     * 0, and any other value makes startRecognition show a toast before going offline.
     */
    private int settingMode;
    private boolean canRecord;
    /**
     * Offline-mode setting; it picks the rule in shouldUseOfflineEngine, and 3 also forces normal
     * mode and a PCM file in startOnlineRecognition.
     */
    private int sceneType;
    private VoiceSceneDialog sceneDialog;
    /**
     * True only when offline voice is enabled in settings and the model file exists.
     */
    private boolean offlineAvailable;
    private SogouIME imeService;
    private boolean needRecognize = true;
    /**
     * Set to 0 by showDefault, 1 by showReady, 2 by showRecording, 3 by showError, 4 by
     * finishVoiceInput, 5 by showProcessing, 6 by showMobileNetworkState, 7 by showInitializing, 8
     * by showPostProcessing and 9 by showPcmRecordingState; volatile so that a write on one thread
     * is seen on others.
     */
    private volatile int voiceState;
    /**
     * startOnlineRecognition maps 1 to 8000 Hz and any other value to 16000 Hz; resetParams
     * restores 2.
     */
    private int frequencySet = 2;
    /**
     * startOnlineRecognition maps 1 to two channels and any other value to one.
     */
    private int channelType;
    private AppDialog confirmDialog;
    private int appType;
    private int voiceScene;
    private boolean needPcmFile;
    private String pcmFilePath;
    private int maxTimeSeconds;
    private boolean stopRequested;
    private CoreControl coreRecognizer;
    private OutsideCallListener recognizerListener;
    private IDictationProcessManager dictationManager;
    private DictationResultListener dictationListener;
    private final String logTag = "VoiceInputViewContainer";
    private final boolean debugMode = false;
    private FileOutputStream pcmStream;
    /**
     * Volatile flag read by the audio runnable; finishVoiceInput and recycle set it before
     * stopping the executor, and prepareRecognition clears it.
     */
    private volatile boolean cancelled;
    private SpeechHelper speechHelper;
    private int pendingCode = -1;
    private int sentenceCount;
    private int retryCount;
    /**
     * One-shot timer created in showRecording. finishVoiceInput and cancel cancel it, and the next
     * showRecording replaces it.
     */
    private Timer timeoutTimer;
    private final int maxRetries = 6;
    private Vector<Character> pendingChars;
    private final int frameSize = 10;
    /**
     * startOnlineRecognition zeroes this buffer and energyHistory at the start of every online
     * session.
     */
    private short[] sampleBuffer = new short[10];
    private double[] energyHistory = new double[10];
    private final double gainConstant = 2.851896E-004D;
    private final double[] binomialWeights = new double[]{1, 10, 45, 120, 210, 252, 210, 120, 45, 10, 1};
    private final double[] filterCoefficients = new double[]{1,
            -3.233136,
            7.290881,
            -11.633385,
            14.569716,
            -14.497679,
            11.573554,
            -7.310712,
            3.533306,
            -1.203051,
            0.238175};
    /**
     * Decides whether prepareRecognition builds and queues the audio runnable, and it is passed to
     * CoreControl; long mode forces it true.
     */
    private boolean threadEnabled = true;
    /**
     * NORMAL_MODE sessions use coreRecognizer and LONG_MODE sessions use dictationManager;
     * stopListening uses it to choose which one to stop.
     */
    private RecognitionMode recognitionMode = RecognitionMode.NORMAL_MODE;
    /**
     * Outcome of the last offline check in startRecognition; stop() uses it to pick the offline or
     * the online stop path.
     */
    private boolean lastCheckResult = false;
    private SpeechSession speechSession;
    /**
     * Two-minute cap, passed to DictationProcessManager.
     */
    private final long maxRecordMillis = 120000;
    private int textColor;
    private final String recordingDir = Environment.mExternalStoragePath + "/research/recordingVoice/";
    final int defaultRecordState = 0;
    final String rightWavPath = recordingDir + "right_1491890869059.wav";
    private Thread recordThread;
    private Thread recognizeThread;
    private int channelCount = 1;
    private int sampleRate = 16000;
    /**
     * Shorts written so far to the PCM stream; writePcmData compares it with maxRecordingShorts,
     * and startOnlineRecognition resets it to 0.
     */
    private int currentRecordingShorts;
    private int maxRecordingShorts = -1;
    /**
     * Starts at -1 for every online session; writePcmData averages sample pairs only while
     * sampleRate is 8000 and this is 16000.
     */
    private int outputSampleRate = -1;
    private int lastSampleRate = -1;
    private final int[] micIconIds = new int[]{
            2131428432,
            2131428433,
            2131428429,
            2131428431};
    private final int[] recognizingIconIds = new int[]{
            2131428432,
            2131428433,
            2131428431};

    /**
     * Every show method checks this for null before it touches views or posts work;
     * showMobileNetworkState, however, still sets voiceState when it is null.
     */
    private Handler uiHandler = new UiHandler(this);
    private Handler asyncHandler = new AsyncHandler(this);
    private VoiceStateListener stateListener = new StateListenerImpl(this);
    /**
     * showInitializing and showReady post this 50 ms after their state runnable. The other state
     * methods post resetRunnable with no delay, so it runs after the runnable queued just before
     * it.
     */
    private Runnable hideRunnable = new HideRunnable(this);
    private Runnable resetRunnable = new ResetRunnable(this);

    public void setOutClickListener(OutClickListener outClickListener) {
        this.outClickListener = outClickListener;
    }

    /**
     * Reads the mode settings, checks for the offline model, picks a colour palette and only then
     * builds the views, because initViews and applyTheme use those colours.
     */
    public VoiceInputViewContainer(Context context) {
        super(context);
        this.context = context;
        settingMode = SettingManager.getInstance(this.context).getVoiceInputMode();
        sceneType = SettingManager.getInstance(this.context).getVoiceOfflineMode();

        if (SettingManager.getInstance(this.context).isOfflineVoiceEnabled()) {
            offlineAvailable = Environment.fileExists(PathConstants.OFFLINE_MODEL_DIR + "/model_0911.awb");
            // When the model file is missing, the offline setting is switched off, so later
            // sessions skip this check's success path.
            if (!offlineAvailable)
                SettingManager.getInstance(this.context).setOfflineVoiceEnabled(false, false, true);
        }
        canRecord = offlineAvailable;
        if (this.context != null) {
            // Reads the flag with a default of true. When it is false, canRecord becomes false and
            // an offline session chosen by startRecognition ends in error 100001.
            boolean showDialog = SettingManager.getInstance(this.context).getBoolean(this.context.getString(R.string.never_show_voicereco_wificheck_dlg), true);
            if (!showDialog) {
                canRecord = false;
            }
        }

        if (SogouIME.sAutumnTheme) {
            backgroundColor = this.context.getResources().getColor(R.color.voice_input_autumn_background);
            accentColor = this.context.getResources().getColor(R.color.voice_input_autumn_color);
            iconColor = this.context.getResources().getColor(R.color.voice_input_autumn_color_content);
            textColor = this.context.getResources().getColor(R.color.voice_input_default_color_icon);
            hintColor = this.context.getResources().getColor(R.color.voice_input_autumn_color);
        } else {
            backgroundColor = this.context.getResources().getColor(R.color.voice_input_default_background);
            accentColor = this.context.getResources().getColor(R.color.voice_input_default_color);
            iconColor = this.context.getResources().getColor(R.color.voice_input_default_color_content);
            textColor = this.context.getResources().getColor(R.color.voice_input_default_color_icon);
            hintColor = this.context.getResources().getColor(R.color.voice_input_default_color_hint);
        }

        initViews();
    }

    /**
     * Microphone levels default to 15 and 30 when the settings are absent. The scene dialog is
     * created only once, so calling this again keeps the same dialog.
     */
    private void initViews() {
        ContentResolver cr = context.getContentResolver();
        minMicLevel = SettingsReader.getFloat(cr, "latin_ime_min_microphone_level", 15.0f);
        maxMicLevel = SettingsReader.getFloat(cr, "latin_ime_max_microphone_level", 30.0f);

        messageBubble = new MessageBubbleView(context);
        addVirtualView(messageBubble);

        waveIconView = new VoiceWaveView(context);
        waveIconView.setTouchable(true);
        addVirtualView(waveIconView);

        listeningImage = new ImageView(context);
        addView(listeningImage);

        recognizingImage = new ImageView(context);
        addView(recognizingImage);

        processingImage = new ImageView(context);
        addView(processingImage);

        micWaveView = new VoiceWaveView(context);
        micWaveView.setTouchable(true);
        addVirtualView(micWaveView);

        backgroundView = new VoiceWaveView(context);
        backgroundView.setTouchable(true);
        addVirtualView(backgroundView);

        promptButton = new PromptButtonView(context);
        promptButton.setTouchable(true);
        addVirtualView(promptButton);
        promptButton.setContainer(this);

        hintMessage = new MessageBubbleView(context);
        addVirtualView(hintMessage);

        stopButton = new StopButtonView(context);
        stopButton.setTouchable(true);
        addVirtualView(stopButton);
        stopButton.setContainer(this);
        if (sceneDialog == null) {
            sceneDialog = new VoiceSceneDialog(context);
            sceneDialog.setContainer(this);
        }
    }

    /**
     * Resets every per-session buffer and clears cancelled before any audio work is queued, so the
     * runnable never sees the previous session's cancel flag.
     */
    private void prepareRecognition() {
        if (resultLists == null) {
            resultLists = new ArrayList<List<String>>();
        }
        resultLists.clear();
        if (resultText == null) {
            resultText = new StringBuffer();
        }
        resultText.setLength(0);
        if (pendingChars == null) {
            pendingChars = new Vector<Character>();
        }
        pendingChars.clear();
        if (partialResult == null) {
            partialResult = new StringBuffer();
        }
        partialResult.setLength(0);

        cancelled = false;

        if (executor == null) {
            executor = Executors.newSingleThreadExecutor();
        }

        // Built once and reused. Although it is a Thread, it is handed to executor.execute as a
        // Runnable, so its run method runs on the executor's worker thread and the Thread itself
        // is never started.
        if (threadEnabled && recognizeThread == null) {
            recognizeThread = new Thread(new AudioRecordRunnable(this));
        }
        if (appType == 1) {
            // With appType 1, the runnable is queued only when the noise tip is off, has already
            // been shown, or long mode is active.
            if (SettingManager.getInstance(context).isVoiceNoiseTipEnabled() && !SettingManager.getInstance(context).isVoiceNoiseTipShown() && recognitionMode == RecognitionMode.NORMAL_MODE) {

            } else {
                if (threadEnabled && recognizeThread != null) {
                    if (executor == null) {
                        executor = Executors.newSingleThreadExecutor();
                    }
                    // Executing on a shut-down executor would throw RejectedExecutionException, so
                    // the shutdown state is checked first.
                    if (!executor.isShutdown()) {
                        executor.execute(recognizeThread);
                    }
                }
            }
        } else {
            if (threadEnabled && recognizeThread != null) {
                if (executor == null) {
                    executor = Executors.newSingleThreadExecutor();
                }
                if (!executor.isShutdown()) {
                    executor.execute(recognizeThread);
                }
            }
        }
    }

    /**
     * Writes the adjusted colours back into the fields, so each call adjusts the result of the
     * previous one.
     */
    private void applyTheme(StyleProvider styleProvider) {
        backgroundColor = ColorAdjuster.adjustColor(backgroundColor);
        accentColor = ColorAdjuster.adjustColor(accentColor);
        iconColor = ColorAdjuster.adjustColor(iconColor);
        textColor = ColorAdjuster.adjustColor(textColor);
        hintColor = ColorAdjuster.adjustColor(hintColor);

        messageBubble.setVisibleState(View.INVISIBLE);
        // A single clone is reused for every view. bubbleWidth keeps the original size and later
        // sizes scale from it: for 18, the message bubble gets 14 (18 * 0.7778 = 14.0004), the
        // buttons 16 (16.2) and the hint 16 (16.0002).
        bubbleStyle = (BubbleStyle) styleProvider.getTextStyle().clone();
        bubbleWidth = bubbleStyle.textSize;
        bubbleStyle.textColor = hintColor;
        bubbleStyle.pressedColor = bubbleStyle.textColor;
        bubbleStyle.textSize = (int) (bubbleWidth * 0.7778f);
        messageBubble.setTextStyle(bubbleStyle);
        waveIconView.setVisibleState(View.VISIBLE);
        Drawable[] array = null;
        // The default theme runs its two wave frames through ColorAdjuster; the autumn frames are
        // used as they are.
        if (!SogouIME.sAutumnTheme) {
            Drawable firstFrame = getResources().getDrawable(R.drawable.voice_dialog_pic_1);
            Drawable secondFrame = getResources().getDrawable(R.drawable.voice_dialog_pic_2);
            array = new Drawable[]{ColorAdjuster.adjustDrawable(firstFrame), ColorAdjuster.adjustDrawable(secondFrame)};
        } else {
            array = new Drawable[]{getResources().getDrawable(R.drawable.voice_dialog_autumn_pic_1), getResources().getDrawable(R.drawable.voice_dialog_autumn_pic_2)};
        }

        Drawable waveIcon = SogouIME.sAutumnTheme ? getResources().getDrawable(R.drawable.voice_dialog_pic_icon_off)
                : getResources().getDrawable(R.drawable.voice_dialog_pic_0);
        Drawable micWaveIcon = SogouIME.sAutumnTheme ? getResources().getDrawable(R.drawable.voice_dialog_pic_icon_on) : getResources().getDrawable(R.drawable.voice_dialog_pic);

        waveIconView.setFrameDrawables(array);
        waveIconView.setFrame(0, false);
        waveIconView.setDrawable(waveIcon);

        listeningImage.setVisibility(View.INVISIBLE);
        Drawable listeningIcon = SogouIME.sAutumnTheme ? getResources().getDrawable(R.drawable.voice_dialog_pic_icon_off)
                : getResources().getDrawable(R.drawable.voice_dialog_pic_0);
        listeningImage.setImageDrawable(listeningIcon);
        listeningImage.setBackgroundDrawable(null);

        recognizingImage.setVisibility(View.INVISIBLE);
        Drawable recognizingIcon = SogouIME.sAutumnTheme ? getResources().getDrawable(R.drawable.voice_dialog_pic_icon_off)
                : getResources().getDrawable(R.drawable.voice_dialog_pic_0);
        recognizingImage.setImageDrawable(recognizingIcon);
        recognizingImage.setBackgroundDrawable(null);

        processingImage.setVisibility(View.INVISIBLE);
        Drawable processingIcon = SogouIME.sAutumnTheme ? getResources().getDrawable(R.drawable.voice_dialog_pic_icon_off)
                : getResources().getDrawable(R.drawable.voice_dialog_pic_0);
        processingImage.setImageDrawable(processingIcon);
        processingImage.setBackgroundDrawable(null);


        micWaveView.setVisibleState(View.INVISIBLE);
        Drawable[] micWaveArray = SogouIME.sAutumnTheme ? new Drawable[]{getResources().getDrawable(R.drawable.voice_dialog_autumn_pic_1)}
                : new Drawable[]{getResources().getDrawable(R.drawable.voice_dialog_pic_1)};
        micWaveView.setFrameDrawables(micWaveArray);
        micWaveView.setFrame(0, false);
        micWaveView.setDrawable(micWaveIcon);

        if (SogouIME.sAutumnTheme) {
            backgroundView.setDrawable(new ColorDrawable(context.getResources().getColor(R.color.qh_voice_button_view_color_autumn)));
        } else {
            backgroundView.setDrawable(new ColorDrawable(context.getResources().getColor(R.color.qh_voice_button_view_color)));
        }

        backgroundView.setVisibleState(View.VISIBLE);

        promptButton.setVisibleState(View.INVISIBLE);
        promptButton.setDrawable(context.getResources().getDrawable(SogouIME.sAutumnTheme ? R.drawable.voice_dialog_autumn_button_bg : R.drawable.qh_voice_dialog_button_bg));
        bubbleStyle.textColor = iconColor;
        bubbleStyle.pressedColor = bubbleStyle.textColor;
        bubbleStyle.textSize = (int) (bubbleWidth * 0.9f);
        promptButton.setTextStyle(bubbleStyle);

        stopButton.setVisibleState(View.VISIBLE);
        bubbleStyle.textColor = accentColor;
        bubbleStyle.pressedColor = textColor;
        bubbleStyle.textSize = (int) (bubbleWidth * 0.9f);
        stopButton.setTextStyle(bubbleStyle);

        hintMessage.setVisibleState(View.VISIBLE);
        bubbleStyle.textColor = accentColor;
        bubbleStyle.pressedColor = bubbleStyle.textColor;
        bubbleStyle.textSize = (int) (bubbleWidth * 0.8889f);
        hintMessage.setTextStyle(bubbleStyle);
        hintMessage.setText(R.string.vpa_interrupt_using_speech_waiting);
        dismissSceneDialog();
        bubbleStyle.textColor = accentColor;
        bubbleStyle.pressedColor = textColor;
        bubbleStyle.textSize = (int) (bubbleWidth * 0.8064f);
    }

    //set data for change view
    public void setData(int w, int h, int iHeight) {
        // Sizes everything from the view height h. For w = 1080, h = 600 and iHeight = 20:
        // panelHeight = 479; 479 * 1.42 = 680.18 is less than 1080 * 0.734 = 792.72, so panelWidth
        // = 680; indicatorWidth = 50; bodyHeight = 459.
        this.viewWidth = w;
        this.viewHeight = h;
        panelHeight = (int) (h * 0.799);
        // The panel width is the smaller of 1.42 times its height and 73.4% of the view width,
        // truncated.
        panelWidth = (panelHeight * 1.42) > (w * 0.734) ? (int) (w * 0.734) : (int) (panelHeight * 1.42);
        this.indicatorHeight = iHeight;
        indicatorWidth = (int) (indicatorHeight * 2.5f);
        bodyHeight = panelHeight - indicatorHeight;
        // drawBackground uses the same top offset, so the child bounds line up with the drawn
        // panel.
        int top = (int) (2f * Environment.FRACTION_BASE_DENSITY);

        // With h = 600 these give space 154, micHeight 137 and message 146.
        int space = (int) (h * 0.258f);
        int micHeight = (int) (h * 0.229f);
        int message = (int) (h * 0.244f);

        messageBubble.setBounds((viewWidth - panelWidth) / 2, top, (viewWidth + panelWidth) / 2, message + top, false);

        top += space;
        // The mic area is a micHeight square centred horizontally; with w = 1080 and micHeight 137
        // its left edge is 471.
        int l = (int) ((w - micHeight) / 2f);
        int t = top;

        int fixWidth = (int) (micHeight);
        waveIconView.setBounds(l, t, l + fixWidth, t + micHeight, false);
        micWaveView.setBounds(l, t, l + fixWidth, t + micHeight, false);
        // The width and height reduce to micHeight. One LayoutParams object is shared by all three
        // ImageViews, so they sit exactly on top of each other.
        RelativeLayout.LayoutParams iconViewLayParams = new RelativeLayout.LayoutParams(l + fixWidth - l, t + micHeight - t);
        iconViewLayParams.topMargin = t;
        iconViewLayParams.leftMargin = l;
        listeningImage.setLayoutParams(iconViewLayParams);
        recognizingImage.setLayoutParams(iconViewLayParams);
        processingImage.setLayoutParams(iconViewLayParams);

        listeningImage.setScaleType(ImageView.ScaleType.FIT_XY);
        recognizingImage.setScaleType(ImageView.ScaleType.FIT_XY);
        processingImage.setScaleType(ImageView.ScaleType.FIT_XY);

        top += micHeight;
        top += (int) (0.0945 * h);
        // Starts 26% of the panel width in from the panel's left edge and spans 48%, which leaves
        // the same 26% on the right and centres the button.
        int left = (int) ((w - panelWidth) / 2 + panelWidth * 0.52f / 2);
        int right = left + (int) (panelWidth * 0.48f);
        int bottom = top + (int) (0.1374 * h);

        promptButton.setBounds(left, top, right, bottom, false);

        t = (int) (2f * Environment.FRACTION_BASE_DENSITY);
        // b lies below the mic area. backgroundView becomes a one-pixel line there, the hint sits
        // below it, and stopButton covers everything from the top down to b.
        int b = t + space + micHeight + (int) (0.1174 * h);
        l = (w - panelWidth) / 2;
        int r = (w + panelWidth) / 2;
        backgroundView.setBounds(l, b, r, b + 1, false);

        hintMessage.setBounds(l, b, r, (int) (0.176 * h) + b, false);

        stopButton.setBounds(l, t, r, b, true);
        requestLayout();
        touchArea = new RectF();
    }

    /**
     * Draws the body as a rectangle with all corner radii equal to 1.2% of the screen width, then
     * a triangle of indicatorWidth by indicatorHeight centred under it. With the numbers from
     * setData, the body spans 200 to 880 and the triangle runs from 515 to 565 with its tip at
     * 540.
     */
    private void drawBackground(Canvas canvas) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(backgroundColor);
        float f = Environment.getScreenWidth() * 0.012f;
        float[] v = new float[]{f, f, f, f, f, f, f, f};
        Path path = new Path();
        int l = (viewWidth - panelWidth) / 2;
        int t = (int) (2f * Environment.FRACTION_BASE_DENSITY);
        int r = panelWidth + l;
        int b = bodyHeight + t;
        RectF rect = new RectF(l, t, r, b);
        path.addRoundRect(rect, v, Path.Direction.CW);
        path.close();
        canvas.drawPath(path, paint);
        path.reset();
        path.moveTo(viewWidth / 2 - indicatorWidth / 2, b);
        path.lineTo(viewWidth / 2 + indicatorWidth / 2, b);
        path.lineTo(viewWidth / 2, b + indicatorHeight);
        path.close();
        canvas.drawPath(path, paint);

        // touchArea includes the triangle, so a touch on the pointer counts as inside.
        if (touchArea != null) {
            touchArea.set(l, t, r, b + indicatorHeight);
        }

    }

    @Override
    protected void drawContent(Canvas canvas) {
        super.drawContent(canvas);
        drawBackground(canvas);
    }

    @Override
    public void update(Observable observable, Object data) {
        // The data argument is ignored; the style comes from the CandidateSource entry chosen by
        // setCandidateId.
        if (observable instanceof CandidateSource) {
            StyleProvider styleProvider = CandidateSource.getInstance(getContext()).getStyle(candidateId);
            applyTheme(styleProvider);
        }
    }

    public void setCandidateId(int candidateId) {
        this.candidateId = candidateId;
    }

    /**
     * Unlike showInitializing and showReady, this changes the views directly on the calling thread
     * instead of posting to uiHandler.
     */
    public void showMobileNetworkState() {
        voiceState = 6;
        if (uiHandler != null) {
            if (outClickListener != null) {
                outClickListener.onStateChanged(voiceState);
            }
            waveIconView.setFrame(0, false);
            waveIconView.setVisibleState(View.VISIBLE);
            listeningImage.setVisibility(View.INVISIBLE);
            recognizingImage.setVisibility(View.INVISIBLE);
            processingImage.setVisibility(View.INVISIBLE);
            listeningImage.clearAnimation();
            recognizingImage.clearAnimation();
            processingImage.clearAnimation();
            micWaveView.setVisibleState(View.INVISIBLE);
            backgroundView.setVisibleState(View.VISIBLE);


            promptButton.setVisibleState(View.INVISIBLE);
            stopButton.setVisibleState(View.INVISIBLE);
            dismissSceneDialog();
            messageBubble.setVisibleState(View.INVISIBLE);
            hintMessage.setVisibleState(View.VISIBLE);
            hintMessage.setText(R.string.error_voice_input_mobile_network);
            invalidate();

        }
    }

    /**
     * startOnlineRecognition calls this first, so every online session begins from this idle
     * layout.
     */
    public void showDefault() {
        logDebug("showDefault");
        voiceState = 0;
        if (uiHandler != null) {
            if (outClickListener != null) {
                outClickListener.onStateChanged(voiceState);
            }
            waveIconView.setFrame(0, false);
            waveIconView.setVisibleState(View.VISIBLE);
            listeningImage.setVisibility(View.INVISIBLE);
            recognizingImage.setVisibility(View.INVISIBLE);
            processingImage.setVisibility(View.INVISIBLE);
            listeningImage.clearAnimation();
            recognizingImage.clearAnimation();
            processingImage.clearAnimation();
            micWaveView.setVisibleState(View.INVISIBLE);
            backgroundView.setVisibleState(View.VISIBLE);
            promptButton.setVisibleState(View.INVISIBLE);
            stopButton.setVisibleState(View.INVISIBLE);
            dismissSceneDialog();
            messageBubble.setVisibleState(View.INVISIBLE);
            hintMessage.setVisibleState(View.VISIBLE);
            hintMessage.setText(R.string.push_down_to_start_listening);
            invalidate();
        }
    }

    /**
     * The queue is not cleared here, so runnables posted earlier still run before these.
     */
    public void showInitializing() {
        voiceState = 7;
        if (uiHandler != null) {
            if (outClickListener != null) {
                outClickListener.onStateChanged(voiceState);
            }
            uiHandler.post(new StartListeningRunnable(this));
            uiHandler.postDelayed(hideRunnable, 50);
        }
    }

    public void showReady() {
        voiceState = 1;
        if (uiHandler != null) {
            if (outClickListener != null) {
                outClickListener.onStateChanged(voiceState);
            }
            uiHandler.post(new StopListeningRunnable(this));
            uiHandler.postDelayed(hideRunnable, 50);
        }
    }

    /**
     * The file name is the current time in milliseconds under a directory chosen by appType. An
     * existing file or directory at that path is deleted and recreated; on any exception the
     * stream is closed and set to null, so writePcmData then writes nothing.
     */
    private void createPcmFile() {
        logDebug("=========createPCMFile=====" + appType);
        switch (appType) {
            case 0:
                FileOperator.createDirectory(PathConstants.PCM_DIR, true, true);
                pcmFilePath = PathConstants.PCM_DIR + System.currentTimeMillis() + ".pcm";
                break;
            case 1:
                FileOperator.createDirectory(PathConstants.NOTE_PCM_DIR, true, false);
                pcmFilePath = PathConstants.NOTE_PCM_DIR + System.currentTimeMillis() + ".pcm";
                break;
            default:
                break;
        }
        File pcmFile = new File(pcmFilePath);
        try {
            if (!pcmFile.exists()) {
                pcmFile.createNewFile();
                pcmStream = new FileOutputStream(pcmFile);
            } else {
                if (pcmFile.isFile()) {
                    FileOperator.deleteFile(pcmFile);
                } else {
                    FileOperator.deleteDir(pcmFile);
                }
                pcmFile.createNewFile();
                pcmStream = new FileOutputStream(pcmFile);
            }
        } catch (Exception e) {
            e.printStackTrace();
            StreamUtil.closeStream(pcmStream);
            pcmStream = null;
        }

        logDebug("===end=======mFos = null=" + (pcmStream == null));
    }

    /**
     * Clearing the queue first means runnables posted by an earlier state cannot run after this
     * state's UI.
     */
    public void showPcmRecordingState() {
        voiceState = 9;
        if (uiHandler != null) {
            if (outClickListener != null) {
                outClickListener.onStateChanged(voiceState);
            }
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler.postDelayed(new ShowCompletedRunnable(this), 0);
            uiHandler.postDelayed(resetRunnable, 0);
        }
    }

    /**
     * Stores the session start time for statistics before anything else happens.
     */
    public void showRecording() {
        voiceState = 2;
        if (uiHandler != null) {
            if (outClickListener != null) {
                outClickListener.onStateChanged(voiceState);
            }
            VoiceStatistics.getInstance().startTime = System.currentTimeMillis();
            // The six-second timer is used only when offline recording is possible, the mode
            // setting is 0, the SD card is usable and the session is in normal mode.
            if (offlineAvailable && canRecord && settingMode == 0 && Environment.isCanUseSdCard() && recognitionMode == RecognitionMode.NORMAL_MODE) {
                try {
                    // A timer of an earlier showing is cancelled, so that only this one fires.
                    if (timeoutTimer != null) {
                        timeoutTimer.cancel();
                    }
                    timeoutTimer = new Timer();
                    timeoutTimer.schedule(new StartRecordingTimerTask(this), 6000);
                } catch (Exception e) {
                    e.printStackTrace();
                    scheduleStateUpdate();
                    return;
                }
            }
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler.post(new StartRecordingRunnable(this));
            uiHandler.postDelayed(resetRunnable, 0);
        }
    }

    public void showPostProcessing() {
        voiceState = 8;
        if (uiHandler != null) {
            if (outClickListener != null) {
                outClickListener.onStateChanged(voiceState);
            }
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler.post(new PostProcessRunnable(this));
            uiHandler.postDelayed(resetRunnable, 0);
        }
    }

    /**
     * The network-unavailable flag is stored even when the error has another cause, as long as the
     * device reports no network at this moment.
     */
    public void showError(int errorCode) {
        voiceState = 3;
        if (uiHandler != null) {
            if (outClickListener != null) {
                outClickListener.onStateChanged(voiceState);
            }
            uiHandler.removeCallbacksAndMessages(null);

            // The UI work runs at once when called on the main thread and is posted otherwise,
            // because views may only be changed from that thread.
            if (Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()) {
                showErrorState(errorCode);
            } else {
                uiHandler.post(new ShowErrorRunnable(this, errorCode));
            }

            if (!Environment.isNetworkAvailable(context)) {
                SettingManager.getInstance(context).setVoiceNetworkUnavailable(true, false, true);
            }
        }
    }

    /**
     * Uses frame 1 of the wave icon. The message text comes from getErrorMessageId, and the prompt
     * button becomes visible with the R.string.rewriting text.
     */
    private void showErrorState(int errorCode) {
        waveIconView.setFrame(1, false);
        waveIconView.setVisibleState(View.VISIBLE);
        listeningImage.setVisibility(View.INVISIBLE);
        recognizingImage.setVisibility(View.INVISIBLE);
        processingImage.setVisibility(View.INVISIBLE);
        listeningImage.clearAnimation();
        recognizingImage.clearAnimation();
        processingImage.clearAnimation();
        micWaveView.setVisibleState(View.INVISIBLE);
        backgroundView.setVisibleState(View.INVISIBLE);
        promptButton.setVisibleState(View.VISIBLE);
        hintMessage.setVisibleState(View.INVISIBLE);
        messageBubble.setVisibleState(View.VISIBLE);
        bubbleStyle.textSize = (int) (bubbleWidth * 0.8889f);
        bubbleStyle.textColor = accentColor;
        bubbleStyle.pressedColor = bubbleStyle.textColor;
        messageBubble.setTextStyle(bubbleStyle);
        messageBubble.setText(getErrorMessageId(errorCode));
        promptButton.setText(R.string.rewriting);
        stopButton.setVisibleState(View.INVISIBLE);
        dismissSceneDialog();
        invalidate();
    }

    /**
     * The order is: cancel the timer, notify the listener, stop the audio worker, drop queued UI
     * work, submit any partial text, tear down both recognizers and the offline session, then post
     * the reset.
     */
    public void finishVoiceInput() {
        logDebug("show Func , current state :" + voiceState);
        voiceState = 4;
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }
        if (uiHandler != null) {
            if (outClickListener != null) {
                outClickListener.onStateChanged(voiceState);
            }
            // Set before the wait so the recording runnable can see it and leave its loop. It runs
            // on the executor's worker, which is interrupted and waited for; prepareRecognition
            // builds a new executor.
            cancelled = true;
            try {
                executor.shutdownNow();
                executor.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
            } catch (Exception e) {
            }
            executor = null;
            uiHandler.removeCallbacksAndMessages(null);
            // Posted after the queue is cleared, so this submission is kept.
            if (!TextUtils.isEmpty(partialResult) && threadEnabled) {
                uiHandler.post(new SubmitResultRunnable(this));
            }
            if (coreRecognizer != null) {
                VoiceStatistics.getInstance().stopped = true;
                // Cancelling with a 200 ms sleep and removing the listener before destroy keep
                // late callbacks from reaching this view.
                coreRecognizer.cancelListeningWithSleep(200l);
                coreRecognizer.setRecognizingListener(null);
                coreRecognizer.destroy();
            }
            if (dictationManager != null) {
                VoiceStatistics.getInstance().stopped = true;
                dictationManager.release();
                dictationManager.unRegisterDictationProcessListener(dictationListener);
            }

            if (speechSession != null) {
                speechSession.stop();
                speechSession.release();
            }
            uiHandler.post(new ResetStateRunnable(this));
            // The returned instance is unused; only the static counters array is incremented.
            StatisticsData.getInstance(context);
            StatisticsData.counters[752]++;
        }
    }

    /**
     * The noise tip is turned off before the dialog is shown, so later sessions skip the noise-tip
     * branches in prepareRecognition, flushPendingChars and processVoiceResults. If imeService is
     * null, only the setting changes. The dialog object is created once and reused.
     */
    public void showNoiseDialog(VoiceResult voiceResult) {
        SettingManager.getInstance(context).setVoiceNoiseTipEnabled(false, false, true);
        if (imeService != null) {
            if (confirmDialog == null) {
                confirmDialog = new AppDialog(context);
            }
            imeService.attachDialog(confirmDialog, true);
            confirmDialog.setTip(R.string.voice_input_noise_dialog_tip);
            confirmDialog.setContent(R.string.voice_input_noise_dialog_content);
            confirmDialog.setTitle(R.string.voice_input_noise_dialog_title);
            confirmDialog.setPositiveText(R.string.voice_input_noise_dialog_positive_button);
            confirmDialog.setPositiveListener(new ConfirmClickListener(this, voiceResult));
            confirmDialog.setNegativeListener(new CancelClickListener(this, voiceResult));
            confirmDialog.show();
        }
    }

    public void showProcessing() {
        voiceState = 5;
        if (uiHandler != null) {
            if (outClickListener != null) {
                outClickListener.onStateChanged(voiceState);
            }
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler.post(new ProcessingRunnable(this));
            uiHandler.postDelayed(resetRunnable, 0);
        }
    }

    public void stopOfflineListening() {
        if (speechSession != null) {
            speechSession.stop();
        }
    }

    /**
     * Shows the state 6 UI, then uses the session owned by the running SogouIME instance in
     * non-continuous mode, starting it only if it is not already running.
     */
    public void startOfflineRecognition() {
        retryCount = 0;
        sentenceCount = 0;
        showMobileNetworkState();
        speechSession = SogouIME.sInstance.getSpeechSession();
        speechSession.setContinuous(false);
        if (!speechSession.isRunning()) {
            speechSession.start();
        }
    }

    /**
     * appType 0 goes offline whenever shouldUseOfflineEngine says so. appType 1 also requires
     * needRecognize; for example, sceneType 3 with needRecognize false goes online. Other appType
     * values start nothing.
     */
    public void startRecognition() {
        switch (appType) {
            case 0:
                lastCheckResult = shouldUseOfflineEngine();

                if (lastCheckResult) {
                    if (canRecord) {
                        if (settingMode != 0) {
                            Toast.makeText(context,
                                    R.string.string_random_offlinesettingtips,
                                    Toast.LENGTH_LONG).show();
                        }
                        startOfflineRecognition();
                    } else
                        showError(100001);
                } else {
                    startOnlineRecognition(channelType, frequencySet, needRecognize, maxTimeSeconds);
                }
                break;
            case 1:
                lastCheckResult = shouldUseOfflineEngine();
                if (lastCheckResult && needRecognize) {
                    lastCheckResult = true;
                } else {
                    lastCheckResult = false;
                }
                if (lastCheckResult) {
                    if (canRecord) {
                        if (settingMode != 0) {
                            Toast.makeText(context,
                                    R.string.string_random_offlinesettingtips,
                                    Toast.LENGTH_LONG).show();
                        }
                        startOfflineRecognition();
                    } else
                        showError(100001);
                } else {
                    startOnlineRecognition(channelType, frequencySet, needRecognize, maxTimeSeconds);
                }
                break;
            default:
                break;
        }
    }

    public boolean isSceneDialogShowing() {
        // False when the dialog was never created or has been released.
        return (sceneDialog != null && sceneDialog.isShowing());
    }

    public void stop() {
        if (lastCheckResult) {
            stopOfflineListening();
        } else {
            stopListening();
        }
    }

    /**
     * The order matters: threadEnabled, recognitionMode and engineMode must be final before
     * prepareRecognition reads them, and prepareRecognition must run before the recognizer starts.
     */
    public void startOnlineRecognition(int channels, int sampleRateParam, boolean needRecognizeFile, int timeLimit) {
        retryCount = 0;
        sentenceCount = 0;

        currentRecordingShorts = 0;
        maxRecordingShorts = -1;
        outputSampleRate = -1;
        lastSampleRate = -1;
        Arrays.fill(sampleBuffer, (short) 0);
        Arrays.fill(energyHistory, 0d);
        showDefault();

        // Both listeners are created once and then reused for later sessions.
        if (recognizerListener == null)
            recognizerListener = new RecognizerResultListener(this, null);
        if (dictationListener == null)
            dictationListener = new DictationResultListener(this, null);

        // For example, voiceScene 2 with keyboard streaming off gives false, so no audio runnable
        // is queued and finishVoiceInput does not submit partial text. Long mode overrides this to
        // true.
        threadEnabled = voiceScene != 2 || SettingManager.getInstance(context).isKeyboardStreamEnabled();

        // Mode 0 picks long mode only when long voice is enabled; modes 1 and 2 map to engine
        // modes 2 and 1; mode 3 is long mode with engine mode 3. The default case leaves
        // recognitionMode as the previous session set it.
        switch (SettingManager.getInstance(context).getVoiceInputMode()) {
            case 0:
                engineMode = 0;
                if (SettingManager.getInstance(context).isLongVoiceEnabled()) {
                    recognitionMode = RecognitionMode.LONG_MODE;
                    threadEnabled = true;
                } else {
                    recognitionMode = RecognitionMode.NORMAL_MODE;
                }
                break;
            case 1:
                recognitionMode = RecognitionMode.NORMAL_MODE;
                engineMode = 2;
                break;
            case 2:
                recognitionMode = RecognitionMode.NORMAL_MODE;
                engineMode = 1;
                break;
            case 3: {
                recognitionMode = RecognitionMode.LONG_MODE;
                engineMode = 3;
                threadEnabled = true;
                break;
            }
            case 4:
                recognitionMode = RecognitionMode.NORMAL_MODE;
                engineMode = 4;
                break;
            default:
                engineMode = 0;
        }

        // This overrides the mode switch: the session is forced to normal mode with engine 0 and a
        // PCM file.
        if (sceneType == 3) {
            recognitionMode = RecognitionMode.NORMAL_MODE;
            engineMode = 0;

            setNeedPcmFile(true);
        }

        prepareRecognition();

        if (recognitionMode == RecognitionMode.NORMAL_MODE) {
            // The frequencySet codes come from getFrequencySet: 1 selects 8000 Hz, and anything
            // else selects 16000 Hz.
            switch (sampleRateParam) {
                case 1:
                    sampleRate = 8000;
                    break;
                case 2:
                    sampleRate = 16000;
                    break;
                default:
                    sampleRate = 16000;
                    break;
            }

            switch (channels) {
                case 0:
                    channelCount = 1;
                    break;
                case 1:
                    channelCount = 2;
                    break;
                default:
                    channelCount = 1;
                    break;
            }
            // The raw channels code is passed on, not the channelCount just derived from it.
            startCoreRecognizer(channels, needRecognizeFile, timeLimit);
        } else {
            startDictationManager();
        }
    }

    private void startCoreRecognizer(int channels, boolean needRecognizeFile, int timeLimit) {
        boolean interceptWhenScreenOff = SettingManager.getInstance(context).isInterceptWhenScreenOff();
        coreRecognizer = new CoreControl(engineMode, 5, 0, 1, 0, 0, 0, channels, 2, "", context, true,
                PathConstants.SPEECH_DIR, threadEnabled, needRecognizeFile, timeLimit, "http://speech.example/index.cgi", "GBK",
                interceptWhenScreenOff);
        // The listener is attached before startListening is called.
        coreRecognizer.setRecognizingListener(recognizerListener);
        coreRecognizer.startListening();
    }

    private void startDictationManager() {
        // The switch in startOnlineRecognition only reaches long mode with engineMode 0 or 3; the
        // two branches differ only in the last constructor argument.
        if (engineMode == 0) {
            dictationManager = new DictationProcessManager(System.currentTimeMillis(), context.getApplicationContext(),
                    maxRecordMillis, defaultRecordState, rightWavPath, 0);
            dictationManager.registerDictationProcessListener(dictationListener);
            dictationManager.start();
        } else if (engineMode == 3) {
            dictationManager = new DictationProcessManager(System.currentTimeMillis(), context.getApplicationContext(),
                    maxRecordMillis, defaultRecordState, rightWavPath, 1);
            dictationManager.registerDictationProcessListener(dictationListener);
            dictationManager.start();
        }
    }


    //stop
    public void stopListening() {
        // Asks the active engine to stop, unlike cancel, which destroys it; a null engine is
        // skipped.
        if (recognitionMode == RecognitionMode.NORMAL_MODE) {
            if (coreRecognizer != null) {
                coreRecognizer.stopListening();
            }
        } else {
            if (dictationManager != null) {
                dictationManager.stop();
            }
        }
    }

    //cancel
    public void cancel() {
        // Releases both recognizers, drops queued work on both handlers and cancels the timer; the
        // executor is left running.
        logDebug("=====cancel()=======");
        this.releaseRecognizers();
        this.removePendingCallbacks();
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }
    }

    public void removePendingCallbacks() {
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
        if (asyncHandler != null) {
            asyncHandler.removeCallbacksAndMessages(null);
        }
    }

    public void releaseRecognizers() {
        // Each engine is released in its own try block so that a failure in one does not skip the
        // other, and each field is set to null afterwards.
        try {
            if (coreRecognizer != null) {
                coreRecognizer.cancelListening();
                coreRecognizer.setRecognizingListener(null);
                coreRecognizer.destroy();
                coreRecognizer = null;
            }
        } catch (Exception e) {
        }

        try {
            if (dictationManager != null) {
                dictationManager.release();
                dictationManager.unRegisterDictationProcessListener(dictationListener);
                dictationManager = null;
            }
        } catch (Exception e) {
        }
    }

    public void scheduleStateUpdate() {
        if (uiHandler != null) {
            uiHandler.post(new ScheduleUpdateRunnable(this));
        }
    }

    public boolean isVoiceInputShowing() {
        return imeService != null ? imeService.isVoiceInputShowing() : false;
    }

    /**
     * imeService is used without a null check, so setService must be called first. Only states 2
     * and 9 cancel the session, but a state update is posted in every state.
     */
    public void onCancelClick() {
        imeService.setVoiceInputState(0);
        if (voiceState == 2) {
            StatisticsData.getInstance(context);
            StatisticsData.counters[579]++;
            cancel();
            VoiceStatistics.getInstance().cancelType = 1;
            VoiceStatistics.getInstance().cancelTime = System.currentTimeMillis();
        } else if (voiceState == 9) {
            stopRequested = true;
            // The recording thread is interrupted before its stream is closed.
            if (recordThread != null && !recordThread.isInterrupted() && recordThread.isAlive()) {
                recordThread.interrupt();
            }
            StreamUtil.closeStream(pcmStream);
            pcmStream = null;
            cancel();
        }
        scheduleStateUpdate();
    }

    /**
     * Moves one queued character every 40 ms into resultText and posts the whole text so far each
     * time. For example, a queue of a and b posts "a" and then "ab". Any exception, including an
     * interrupt during the sleep, stops the loop and leaves the rest queued. This is skipped while
     * an appType 1 noise tip is pending.
     */
    private void flushPendingChars() {
        if (needRecognize && pendingChars != null &&
                !(appType == 1 && SettingManager.getInstance(context).isVoiceNoiseTipEnabled() && !SettingManager.getInstance(context).isVoiceNoiseTipShown())) {
            while (!pendingChars.isEmpty()) {
                try {
                    Thread.sleep(40);
                    Character character = pendingChars.remove(0);
                    resultText.append(character);

                    String content = resultText.toString();
                    if (uiHandler != null && !TextUtils.isEmpty(content)) {
                        uiHandler.post(new PendingCharsRunnable(this, content));
                    }
                } catch (Exception e) {
                    return;
                }
            }
        }
    }

    public void processVoiceResults(VoiceResult voiceResult) {
        logDebug("-------processVoiceResults--------");
        // A running long-mode session does not post a state update for each result, because it
        // keeps listening.
        if (recognitionMode != RecognitionMode.LONG_MODE || cancelled) {
            scheduleStateUpdate();
        }

        // A normal-mode result of type 1 goes through ResultCallbackRunnable while the noise tip
        // is still pending; every other result goes to VoiceResultRunnable.
        if ((recognitionMode != RecognitionMode.LONG_MODE && voiceResult.resultType == 1) &&
                (SettingManager.getInstance(context).isVoiceNoiseTipEnabled() && !SettingManager.getInstance(context).isVoiceNoiseTipShown())) {
            if (uiHandler != null) {
                uiHandler.post(new ResultCallbackRunnable(this, voiceResult));
            }
        } else {
            if (uiHandler != null) {
                uiHandler.post(new VoiceResultRunnable(this, voiceResult));
            }
        }
    }


    //分割 short 为 byte 两半byteV1 最低位
    private byte[] shortToBytes(short N) {
        byte[] ret = new byte[2];
        for (int i = 0; i < ret.length; i++) {
            // The shift keeps the sign, so the bytes come out low first: 0x1234 gives {0x34, 0x12}
            // and -2 gives {0xFE, 0xFF}.
            ret[i] = Integer.valueOf(N & 0xff).byteValue();
            N = (short) (N >> 8);
        }
        return ret;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean consumed = true;
        int action = event.getAction();
        float x = event.getX();
        float y = event.getY();
        switch (action) {
            // A down touch outside touchArea is consumed without reaching super. A down touch
            // inside falls through the up case, where the inside test sends no outside click, and
            // then reaches super.
            case MotionEvent.ACTION_DOWN:
                if (!isPointInRect(x, y, touchArea)) {
                    return consumed;
                }
            // An up touch outside the panel reports an outside click and still falls through to
            // super.
            case MotionEvent.ACTION_UP:
                if (!isPointInRect(x, y, touchArea)) {
                    if (outClickListener != null) {
                        outClickListener.onOutsideClick();
                    }
                }
            default:
                consumed = super.onTouchEvent(event);
                break;
        }
        return consumed;
    }

    private boolean isPointInRect(float x, float y, RectF rect) {
        // Left, right and top edges count as inside; the bottom edge does not.
        return x >= rect.left && x <= rect.right && y >= rect.top && y < rect.bottom;
    }

    /**
     * Synchronized so that writes and the close with flag true cannot overlap. A null stream makes
     * every call do nothing.
     */
    private synchronized void writePcmData(short[] shorts, boolean flag) {
        if (pcmStream != null) {
            if (flag) {
                StreamUtil.closeStream(pcmStream);
                pcmStream = null;
            } else {
                try {
                    logDebug("maxRecordingShorts :" + maxRecordingShorts);
                    logDebug("currentRecordingShorts :" + currentRecordingShorts);
                    // A chunk that would pass the cap is cut to the room left: with a cap of 1000,
                    // 900 written and 160 offered, only the first 100 are kept.
                    if (currentRecordingShorts + shorts.length > maxRecordingShorts) {
                        short[] tempShorts = new short[maxRecordingShorts - currentRecordingShorts];
                        for (int i = 0; i < tempShorts.length; i++) {
                            tempShorts[i] = shorts[i];
                        }
                        shorts = tempShorts;
                    } else {
                        currentRecordingShorts += shorts.length;
                    }

                    // Pairs are averaged only for 8000 Hz input with 16000 Hz output. An
                    // odd-length chunk fails the length check in downsampleStereo, so nothing from
                    // it is written.
                    if (sampleRate == 8000 && outputSampleRate == 16000) {
                        short[] tempShorts = new short[shorts.length / 2];
                        int result = downsampleStereo(shorts, tempShorts);
                        if (result == 0) {
                            for (short s : tempShorts) {
                                pcmStream.write(shortToBytes(s));
                            }
                        }
                    } else {
                        // This path flushes after every sample, while the averaged path does not
                        // flush at all.
                        for (short s : shorts) {
                            pcmStream.write(shortToBytes(s));
                            pcmStream.flush();
                        }
                    }
                } catch (Exception e) {
                    StreamUtil.closeStream(pcmStream);
                    pcmStream = null;
                }
            }
        }
    }

    /**
     * When resultText is empty, every character is queued for flushPendingChars. A result no
     * longer than the shown text replaces it only when flag is true. A longer result replaces the
     * shown text with its first j characters and queues the rest: with "ab" shown and "acde"
     * given, the shown text becomes "ac" and d and e are queued.
     */
    private void appendResult(String result, StringBuffer resultText, Vector<Character> pendingChars, boolean flag) {
        if (!TextUtils.isEmpty(result) && pendingChars != null) {
            if (TextUtils.isEmpty(resultText)) {
                char[] tempCh = result.toCharArray();
                for (char ch : tempCh) {
                    pendingChars.add(ch);
                }
            } else {
                int i = result.length();
                int j = resultText.length();
                if (i <= j) {
                    if (flag) {
                        resultText.delete(0, j);
                        resultText.append(result);
                    }
                } else {
                    resultText.delete(0, j);
                    resultText.append(result.substring(0, j));
                    while (j < i) {
                        char ch = result.charAt(j);
                        pendingChars.add(ch);
                        ++j;
                    }
                }
            }
        }
    }

    /**
     * Maps error codes to string resources, with several codes sharing one message and unknown
     * codes getting a default. 100001 comes from startRecognition and 10 from
     * onOfflineSpeechServiceDisconnect.
     */
    private int getErrorMessageId(int errorCode) {
        switch (errorCode) {
            case -40000:
            case -20000:
            case 1:
            case 4:
            case 11:
            case 13:
            case 14:
                return 2131428442;
            case 2:
                return 2131428441;
            case 3:
                return 2131428424;
            case 5:
                return 2131428444;
            case 6:
                return 2131428451;
            case 7:
                return 2131428443;
            case 8:
                return 2131428448;
            case 10:
                return 2131428447;
            case 15:
                return 2131428425;
            case 16:
                return 2131428451;
            case 100001:
                return 2131428446;
            case 100002:
                return 2131430504;
            default:
                return 2131428428;
        }

    }

    public void setService(SogouIME paramSogouIME) {
        // onCancelClick, showNoiseDialog and isVoiceInputShowing all use this service.
        imeService = paramSogouIME;
    }

    public int getVoiceInputState() {
        return voiceState;
    }

    public void setVoiceInputState(int paramInt) {
        voiceState = paramInt;
    }

    public void setVolume(float paramFloat) {
        volume = paramFloat;
    }

    public void setVoicInputApp(int paramInt) {
        // startRecognition and createPcmFile handle only 0 and 1.
        appType = paramInt;
    }

    public void setVoiceInputScene(int scene) {
        // Needs sceneDialog, which initViews creates and releaseSceneDialog sets to null.
        voiceScene = scene;

        sceneDialog.setScene(voiceScene);
    }

    public void setNeedPcmFile(boolean paramBoolean) {
        needPcmFile = paramBoolean;
    }

    public void setNeedRecognize(boolean paramBoolean) {
        needRecognize = paramBoolean;
    }

    public void setChannelType(int paramInt) {
        channelType = paramInt;
    }

    public void setFrequencySet(int paramInt) {
        frequencySet = paramInt;
    }

    public void setMaxTimeLength(int seconds) {
        // Passed to CoreControl as its time limit.
        maxTimeSeconds = seconds;
    }

    public void resetParams() {
        // Restores per-call parameters; note that maxTimeSeconds becomes 60 here, while its field
        // starts at 0.
        appType = 0;
        needPcmFile = false;
        needRecognize = true;
        channelType = 0;
        frequencySet = 2;
        maxTimeSeconds = 60;
    }

    public int getFrequencySet(int frequencyLevel) {
        // Gives the code that startOnlineRecognition expects: 8000 maps to 1, and every other rate
        // maps to 2.
        int result;
        if (frequencyLevel == 8000) {
            result = 1;
        } else {
            result = 2;
        }
        return result;
    }

    public void clearResults() {
        // partialResult is not cleared here; prepareRecognition clears it at the next start.
        if (resultLists != null)
            resultLists.clear();
        if (resultText != null) {
            resultText.setLength(0);
        }
        if (pendingChars != null) {
            pendingChars.clear();
        }
    }

    @Override
    public void recycle() {

        // cancelled is set before the executor is shut down, but unlike finishVoiceInput this does
        // not wait for the worker to end.
        releaseSceneDialog();
        messageBubble.recycle();
        waveIconView.recycle();
        micWaveView.recycle();
        backgroundView.recycle();
        promptButton.recycle();
        StreamUtil.closeStream(pcmStream);

        if (speechHelper != null) {
            speechHelper.release();
        }

        if (confirmDialog != null) {
            confirmDialog.dismiss();
            confirmDialog = null;
        }
        cancelled = true;
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
        clearResults();
    }

    public boolean shouldUseOfflineEngine() {
        // Every rule first requires the offline model. Scene 0 goes offline only with no
        // connection. Scene 1 stays online on WiFi, or on mobile data when the network mode is
        // personal. Scene 2 stays online only on WiFi. Scene 3 is always offline, 4 never is, and
        // other values give false.
        if (!offlineAvailable) {
            return false;
        }

        boolean isWiFiConnected = Environment.isWifiConnected(context);
        boolean isMobileConnected = Environment.isMobileConnected(context);
        boolean useOffline = false;
        if (sceneType == 0) {
            useOffline = !isWiFiConnected && !isMobileConnected;
        } else if (sceneType == 1) {
            int mode = SettingManager.getInstance(context).getNetworkMode();
            boolean personal = SettingManager.getInstance(context).isPersonalMode(mode);
            useOffline = !(((isWiFiConnected || isMobileConnected)) && (isWiFiConnected || (!isMobileConnected || (isMobileConnected && personal))));
        } else if (sceneType == 2) {
            useOffline = !((isWiFiConnected || isMobileConnected) && (isWiFiConnected || !isMobileConnected));
        } else if (sceneType == 3) {
            useOffline = true;
        } else if (sceneType == 4) {
            useOffline = false;
        }

        return useOffline;
    }

    public void onOfflineSpeechServiceDisconnect() {
        // Acts only in states 5 and 6, which showProcessing and startOfflineRecognition enter; in
        // other states the disconnect is ignored.
        if (voiceState == 5 || voiceState == 6) {
            logDebug("onOfflineSpeechServiceDisconnect()....");
            showError(10);
        }
    }

    // averaging down algorithm.
    public synchronized int downsampleStereo(short[] sData, short[] dData) {
        // Returns -1 unless the output is exactly half the input length. Each output value is the
        // integer average of one pair: {100, 200, -3, 4} gives {150, 0}, since 1 / 2 truncates to
        // 0. The sum is taken in int, so it cannot overflow.
        if ((sData == null) || (sData.length == 0) || (dData == null) || (dData.length * 2 != sData.length)) {
            return -1;
        }

        for (int i = 0; i < dData.length; i++) {
            dData[i] = (short) ((sData[i << 1] + sData[(i << 1) + 1]) / 2);
        }
        return 0;
    }

    public boolean dismissSceneDialog() {
        // Returns whether a dialog was actually dismissed.
        boolean isShowing = false;
        if (sceneDialog != null && sceneDialog.isShowing()) {
            sceneDialog.dismiss();
            isShowing = true;
        }
        return isShowing;
    }

    public void releaseSceneDialog() {
        if (sceneDialog != null) {
            sceneDialog.release();
            sceneDialog = null;
        }
    }

    // Debug logging is disabled.
    public void logDebug(String msg) {
    }

}
