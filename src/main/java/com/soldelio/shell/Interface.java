/*
 * Bridges a keyboard UI to a native input engine through one native handle that is created in the
 * constructor and passed to every native call. Language setup goes to native directly. Key,
 * candidate and cursor events run only inside a session, which onStartInput opens and
 * onFinishInput closes. The edit suggestions that native returns are applied to the editor's
 * InputConnection and mirrored in a ContextCache. Candidate lists reach onResult from native, are
 * parked in ResultKeeper under a time token, and are replayed on the main thread. Context changes
 * wait while any parked result remains. The expected order of use is: construct, applyLanguage,
 * onStartInput, input and selection events, then onFinishInput.
 */
package com.soldelio.shell;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.view.inputmethod.InputConnection;

import com.tencent.matrix.trace.core.MethodBeat;
import com.soldelio.shell.annotations.CalledByNative;
import com.soldelio.shell.annotations.ForMainThread;
import com.soldelio.shell.annotations.JNINamespace;
import com.soldelio.shell.debug.ShellLog;
import com.soldelio.shell.debug.ThrowableHelper;
import com.soldelio.shell.helper.CandidateHelper;
import com.soldelio.shell.helper.EditorChangeHelper;
import com.soldelio.shell.helper.OperationSuggestionHelper;
import com.soldelio.shell.parameter.CandidateFromShell;
import com.soldelio.shell.parameter.InputType;
import com.soldelio.shell.parameter.LanguageInfo;
import com.soldelio.shell.parameter.Scenario;
import com.soldelio.shell.parameter.SelectedCandidate;
import com.soldelio.shell.parameter.ShiftStatus;
import com.soldelio.shell.parameter.SuggestionFromShell;
import com.soldelio.shell.parameter.ThreadType;
import com.soldelio.shell.parameter.TypedKeyInfo;
import com.soldelio.shell.utilities.Triplet;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Each instance owns one native engine through mNativeInterface. At most one session is live at a
 * time, held in mCurrentSessionInfo. Methods that touch the editor or the cache read that field
 * again on every use rather than keeping a local copy, except where a local copy is taken on
 * purpose.
 */
@JNINamespace("soldelio::jni")
public class Interface {
    /**
     * Base log tag. Call sites append suffixes such as "-IMS-" plus a hex stamp, "-interface" or
     * "-Callback", so related log lines can be grouped.
     */
    private static final String TAG = Interface.class.getSimpleName();
    /**
     * Bound to the main looper whichever thread builds the instance. Candidate callbacks and
     * deferred context updates are posted here, so they run on the main thread in the order they
     * were posted.
     */
    private final Handler mMainThreadCallbackHandler;
    /**
     * Wall-clock time in ms of the last editor click seen during a session, or 0 for none.
     * onUpdateSelectionInternal treats an update that comes within 1000 ms of it as click-driven,
     * and resets it to 0 on every in-session update, so one click marks at most one update.
     */
    private long mUserChangedFocusStamp;
    /**
     * Click time recorded while no session is live. onStartInput moves it into
     * mUserChangedFocusStamp only if it is at most 200 ms old, and then clears it in every case.
     */
    private long mUserChangedFocusStampOutOfSession;
    /**
     * Handle returned by nativeCreateShellManager. The constructor throws when the handle is 0, so
     * every native call below receives a non-zero value.
     */
    private final long mNativeInterface;
    /**
     * Locale of the language last enabled through applyLanguage, or null before that. Every
     * ContextCache built by this class takes it, together with currentScriptCode.
     */
    private Locale currentFirstLocale;
    private String currentScriptCode;
    /**
     * Volatile because onResult reads it on whatever thread native calls it from, while the main
     * thread may set or clear it. null means no session.
     */
    private volatile SessionInfo mCurrentSessionInfo;
    /**
     * Set by applyEditorChange unless ignoreUpdate is true, so that the next collapsed-cursor
     * update which matches the cache is taken as the echo of our own edit and dropped. It is
     * cleared at session start and end, in realExecuteSetContext, and at the end of each
     * in-session selection update.
     */
    private boolean mIsExpectedUpdated;

    static {
        // Loads the native library once, before any native method can be bound. Any Exception is
        // printed and turned into UnsatisfiedLinkError; because that is an Error, it propagates
        // unwrapped and class initialization fails.
        try {
            if (!LibraryLoader.isLoaded()) {
                LibraryLoader.load();
            }
        } catch(Exception e) {
            e.printStackTrace();
            throw new UnsatisfiedLinkError("Load native library failed!");
        }
    }

    /**
     * True exactly when the class com.soldelio.core.BuildConfig can be loaded.
     */
    private static boolean isAARMode() {
        // Class.forName either returns a Class or throws, so ret is true whenever it is assigned.
        // Catching Throwable means that linkage errors raised while loading the class also yield
        // false.
        boolean ret;
        try {
            ret = Class.forName("com.soldelio.core.BuildConfig") != null;
        } catch (Throwable e) {
            return false;
        }
        return ret;
    }

    /**
     * Reflectively reads the DEBUG field of the same BuildConfig class and returns its value only
     * when the field is public, static and final. getDeclaredField throws instead of returning
     * null, so a missing class or field ends in the catch and gives false.
     */
    private static boolean isDebugEnabled() {
        boolean aarMode;
        try {
            Class clazz = Class.forName("com.soldelio.core.BuildConfig");
            if (clazz != null) {
                Field field = clazz.getDeclaredField("DEBUG");
                if (field != null) {
                    int fieldModifiers = field.getModifiers();
                    if (Modifier.isStatic(fieldModifiers) && Modifier.isFinal(fieldModifiers)
                            && Modifier.isPublic(fieldModifiers)) {
                        // For a static field the object argument of getBoolean is ignored, so
                        // passing the Class object works.
                        return field.getBoolean(clazz);
                    }
                    return false;
                }
                return false;
            }
            if (isAARMode()) {
                return false;
            }
            aarMode = true;
        } catch (Throwable e) {
            aarMode = false;
        }
        return aarMode;
    }

    /**
     * Static and needs no handle; it only forwards to native.
     */
    public static void clearExistsInstance() {
        nativeClearExistsInstance();
    }

    public Interface(Context context, boolean debugModeEnabled, boolean logVisible) {
        // Created before the native engine, so callbacks that native may post are never left
        // without a handler.
        mMainThreadCallbackHandler = new Handler(Looper.getMainLooper());
        String fontCacheDir = context.getFilesDir().getAbsolutePath();
        String filesDir = context.getCacheDir().getAbsolutePath();
        String cacheDir = fontCacheDir;
        mNativeInterface = nativeCreateShellManager(this, debugModeEnabled, fontCacheDir, filesDir, cacheDir);
        // A zero handle means native creation failed. Throwing here keeps the instance from
        // existing with a handle that no native call could use.
        if (0 == mNativeInterface) {
            throw new RuntimeException("NativeCoreEngine create failed!");
        }
        // Logging is enabled when the BuildConfig class cannot be loaded, or when the caller asks
        // for visible logs.
        ShellLog.initialize(!isAARMode() || logVisible, false);
    }

    /**
     * This method and the thin wrappers that follow up to applyLanguage need no session: they pass
     * the handle and their arguments to native and return its result unchanged.
     */
    public boolean registerWorkThread(ThreadType threadType) {
        return nativeRegisterWorkThread(mNativeInterface, threadType);
    }

    public void releaseWorkThreads() {
        nativeReleaseWorkThreads(mNativeInterface);
    }

    /**
     * parameters is an int whose meaning is defined on the native side. This class only stores and
     * reads it per language token.
     */
    public boolean setLanguageParameters(final String languageToken, final int parameters) {
        return nativeSetLanguageParameters(mNativeInterface, languageToken, parameters);
    }

    public int getLanguageParameters(final String languageToken) {
        return nativeGetLanguageParameters(mNativeInterface, languageToken);
    }

    /**
     * Page size is kept per language token. No range check is done on the Java side, so any int
     * reaches native.
     */
    public boolean setPageSize(final String languageToken, final int pageSize) {
        return nativeSetPageSize(mNativeInterface, languageToken, pageSize);
    }

    public int getPageSize(final String languageToken) {
        return nativeGetPageSize(mNativeInterface, languageToken);
    }

    public boolean isSupportAutoMultiLanguageInput() {
        return nativeSupportAutoMultiLanguageInput(mNativeInterface);
    }

    public boolean isAsyncModeReady() {
        return nativeIsAsyncModeReady(mNativeInterface);
    }

    public String[] getEnabledLanguages() {
        return nativeListEnabledLanguages(mNativeInterface);
    }

    /**
     * Returns false without touching native for null. Otherwise it enables the language, records
     * its locale and script for later caches, and makes it the first language. The result is that
     * of the last native step reached.
     */
    public boolean applyLanguage(LanguageInfo languageInfo) {
        if (null == languageInfo) {
            return false;
        }

        /*
        * FOR NON-AUTO MULTILINGUAL INPUT ENGINE
        * */
        if (!isSupportAutoMultiLanguageInput()) {
            String[] enabledLanguages = getEnabledLanguages();
            if (enabledLanguages.length > 0) {
                for (String language : enabledLanguages) {
                    // The comparison is by token string, so the language being applied is kept
                    // enabled if it already was.
                    if (!language.equals(languageInfo.getLanguageToken())) {
                        disableLanguage(language);
                    }
                }
            }
        }

        // On failure currentFirstLocale and currentScriptCode keep their old values, although the
        // other languages may already have been disabled above.
        if (!nativeEnableLanguage(mNativeInterface, languageInfo)) {
            return false;
        }

        // These are set before setFirstLanguage runs, so they take effect even if that call
        // returns false. A live session keeps its current cache until a later step rebuilds it.
        currentFirstLocale = languageInfo.getLocale();
        currentScriptCode = languageInfo.getLanguageScript();

        return setFirstLanguage(languageInfo.getLanguageToken());
    }

    public boolean disableLanguage(String languageToken) {
        return nativeDisableLanguage(mNativeInterface, languageToken);
    }

    /**
     * Unlike applyLanguage, this disables nothing, does not change the first language and does not
     * update the locale fields.
     */
    public boolean setEnableLanguage(LanguageInfo languageInfo) {
        return nativeEnableLanguage(mNativeInterface, languageInfo);
    }

    private boolean setFirstLanguage(final String languageToken) {
        return nativeSetFirstLanguage(mNativeInterface, languageToken);
    }

    /**
     * Most session-bound methods below check this and throw OutOfSessionException when it is
     * false.
     */
    public boolean isInSession() {
        return null != mCurrentSessionInfo;
    }

    /**
     * Outside a session the request is ignored silently rather than throwing.
     */
    public void setCorrectionStatus(final boolean on) {
        if (isInSession()) {
            nativeSetCorrectionStatus(mNativeInterface, on);
        }
    }

    /**
     * Opens a new session. Native returns a session id, the engine's capability flags are read
     * once and cached in SessionInfo, and an empty context cache is built for the current locale.
     */
    public void onStartInput(final Scenario scenario, final String packageName,
                             final IShellCallback callback, final IInputConnectionProvider provider) {
        // A live session is closed first, so its callback gets onFinishInput. This happens even
        // when the null checks below then throw.
        if (mCurrentSessionInfo != null && mCurrentSessionInfo.sessionID != -1) {
            onFinishInput();
        }
        if (null == callback) {
            throw new RuntimeException("IShellCallback is null!");
        }
        if (null == provider) {
            throw new RuntimeException("IInputConnectionProvider is null!");
        }
        ShellLog.e(TAG + "-onStartInput", new StringBuilder()
                .append("Scenario = ").append(scenario.name()).append('\n')
                .append("packageName = ").append(packageName).toString());
        long now = System.currentTimeMillis();
        // Carries a click made just before the session into it. For example, a click at t=1000 and
        // a start at t=1150 gives 150 ≤ 200, so the stamp is kept; a start at t=1300 drops it.
        if (mUserChangedFocusStampOutOfSession != 0L && now - mUserChangedFocusStampOutOfSession <= 200L) {
            mUserChangedFocusStamp = mUserChangedFocusStampOutOfSession;
        } else {
            mUserChangedFocusStamp = 0L;
        }
        mUserChangedFocusStampOutOfSession = 0L;
        // SessionInfo reads maxCacheSize from the provider in its constructor, so it must exist
        // before nativeOnStartInput, which receives that size.
        mCurrentSessionInfo = new SessionInfo(callback, provider);
        // scenario.ordinal() is what native receives, so reordering the Scenario constants changes
        // what native sees.
        mCurrentSessionInfo.sessionID = nativeOnStartInput(mNativeInterface, scenario.ordinal(), packageName, mCurrentSessionInfo.maxCacheSize);
        // Each capability query throws outside a session, which is why they run only after
        // mCurrentSessionInfo is assigned. Later paths read these cached fields instead of asking
        // native again, except onFinishInput, which asks native directly.
        mCurrentSessionInfo.isSupportToggleCase = isSupportToggleCase();
        mCurrentSessionInfo.isSupportInlineMode = isSupportInlineMode();
        mCurrentSessionInfo.isInTransliterationMode = isInTransliterationMode();
        mCurrentSessionInfo.isSupportMoreCandidates = isSupportMoreCandidates();
        mCurrentSessionInfo.isSupportSyllableCorrection = isSupportSyllableCorrection();
        mCurrentSessionInfo.isInEchoMode = isInEchoMode();

        // Each session starts with an empty cache, and contextID is taken from it so native and
        // Java refer to the same cache.
        mCurrentSessionInfo.inputContext = new ContextCache(currentFirstLocale, currentScriptCode, mCurrentSessionInfo.maxCacheSize);
        mCurrentSessionInfo.contextID = mCurrentSessionInfo.inputContext.getContextID();
        // Any expectation left over from a previous session must not suppress the first update of
        // this one.
        mIsExpectedUpdated = false;

        // The returned keeper is not kept. The call is made for what getInstance itself does,
        // pairing with the ResultKeeper.destroy in onFinishInput.
        ResultKeeper.getInstance();
        ShellLog.e(TAG + "-interface", "New session : 0x" + Integer.toHexString(mCurrentSessionInfo.sessionID));
    }

    /**
     * Does nothing without a live session, or while sessionID is still -1.
     */
    public void onFinishInput() {
        int sessionID;
        if (mCurrentSessionInfo != null && mCurrentSessionInfo.sessionID != -1) {
            sessionID = mCurrentSessionInfo.sessionID;
            // Queried before nativeOnFinishInput, and while mCurrentSessionInfo is still set,
            // because the query both asks native and requires a session.
            boolean isInline = isSupportInlineMode();
            nativeOnFinishInput(mNativeInterface);
            // In inline mode, composing text left in the editor is committed with
            // finishComposingText. The cache mirrors that commit by appending the composing text
            // to its before-cursor text: "Hel" plus composing "lo" becomes "Hello".
            if (null != mCurrentSessionInfo.inputContext && isInline && mCurrentSessionInfo.inputContext.hasComposingText()) {
                InputConnection inputConnection = mCurrentSessionInfo.icp.getCurrentInputConnection();
                if (null != inputConnection) {
                    inputConnection.finishComposingText();
                }
                String result = mCurrentSessionInfo.inputContext.getTextBeforeCursor() + mCurrentSessionInfo.inputContext.getComposingText();
                mCurrentSessionInfo.inputContext.setTextBeforeCursor(result);
            }
            // The callback runs before the session is cleared, so while it runs isInSession is
            // still true.
            if (null != mCurrentSessionInfo.callback) {
                mCurrentSessionInfo.callback.onFinishInput();
            }
            // Once cleared, Runnables posted for this session see that the session has changed and
            // do nothing.
            mCurrentSessionInfo = null;
            mIsExpectedUpdated = false;
            // Destroying the keeper drops parked results, so a callbackExecutor still queued finds
            // no result for its token and only logs.
            ResultKeeper.destroy();
            ShellLog.e(TAG + "-interface", "Destroy session : 0x" + Integer.toHexString(sessionID));
        }
    }

    /**
     * This query and the five that follow throw outside a session. onStartInput stores their
     * results in SessionInfo.
     */
    public boolean isInEchoMode() {
        if (!isInSession()) {
            throw new OutOfSessionException();
        }

        return nativeInEchoMode(mNativeInterface);
    }

    public boolean isSupportToggleCase() {
        if (!isInSession()) {
            throw new OutOfSessionException();
        }

        return nativeSupportToggleCase(mNativeInterface);
    }

    public boolean isSupportInlineMode() {
        if (!isInSession()) {
            throw new OutOfSessionException();
        }

        return nativeSupportInlineMode(mNativeInterface);
    }

    public boolean isInTransliterationMode() {
        if (!isInSession()) {
            throw new OutOfSessionException();
        }

        return nativeInTransliterationMode(mNativeInterface);
    }

    public boolean isSupportSyllableCorrection() {
        if (!isInSession()) {
            throw new OutOfSessionException();
        }

        return nativeSupportSyllableCorrection(mNativeInterface);
    }

    public boolean isSupportMoreCandidates() {
        if (!isInSession()) {
            throw new OutOfSessionException();
        }

        return nativeSupportMoreCandidates(mNativeInterface);
    }

    /**
     * Deprecated page navigation. It forwards to native inside a session, like the queries above.
     */
    @Deprecated
    public boolean hasNextPageResult() {
        if (!isInSession()) {
            throw new OutOfSessionException();
        }

        return nativeHasNextPageResult(mNativeInterface);
    }

    @Deprecated
    public boolean hasPrevPageResult() {
        if (!isInSession()) {
            throw new OutOfSessionException();
        }

        return nativeHasPrevPageResult(mNativeInterface);
    }

    /**
     * The native call returns nothing, and this method returns 0 in every case. getPrevPageResult
     * and getMoreResultByRange behave the same way.
     */
    @Deprecated
    public int getNextPageResult() {
        if (!isInSession()) {
            throw new OutOfSessionException();
        }

        nativeGetNextPageResult(mNativeInterface);
        return 0;
    }

    @Deprecated
    public int getPrevPageResult() {
        if (!isInSession()) {
            throw new OutOfSessionException();
        }

        nativeGetPrevPageResult(mNativeInterface);
        return 0;
    }

    /**
     * start and end go to native as given, with no check on order or range here.
     */
    public int getMoreResultByRange(int start, int end) {
        if (!isInSession()) {
            throw new OutOfSessionException();
        }

        nativeGetMoreResultByRange(mNativeInterface, start, end);
        return 0;
    }

    /**
     * Arrays.asList wraps the native array in a fixed-size list, so add and remove on the result
     * throw.
     */
    public List<String> listCorrectionResult(final String originalOne) {
        if (!isInSession()) {
            throw new OutOfSessionException();
        }

        return Arrays.asList(nativeListCorrectionResult(mNativeInterface, originalOne));
    }

    /**
     * After the session check this returns false without calling native.
     */
    @Deprecated
    public boolean correctComposingText(final int position, final String result) {
        if (!isInSession()) {
            throw new OutOfSessionException();
        }

        return false;
    }

    /**
     * After the session check this returns an empty immutable list without calling native.
     */
    @Deprecated
    public List<String> getComposingText() {
        if (!isInSession()) {
            throw new OutOfSessionException();
        }

        return Collections.emptyList();
    }

    /**
     * The suggestions native returns are applied to the editor. Through applyEditorChange this
     * marks the next selection update as expected. The return value is 0 in every case.
     */
    public int finalizeComposing() {
        if (!isInSession()) {
            throw new OutOfSessionException();
        }

        applyEditorChange(nativeFinalizeComposingText(mNativeInterface));
        return 0;
    }

    public int resetComposing() {
        if (!isInSession()) {
            throw new OutOfSessionException();
        }

        applyEditorChange(nativeResetComposing(mNativeInterface));
        return 0;
    }

    /**
     * The returned suggestions are applied against the old cache first. Only after that is the
     * cache replaced with an empty one and a new contextID, so whatever the apply step wrote into
     * the old cache is discarded.
     */
    public int resetContext() {
        if (!isInSession()) {
            throw new OutOfSessionException();
        }

        applyEditorChange(nativeResetContext(mNativeInterface));
        mCurrentSessionInfo.inputContext = new ContextCache(currentFirstLocale, currentScriptCode, mCurrentSessionInfo.maxCacheSize);
        mCurrentSessionInfo.contextID = mCurrentSessionInfo.inputContext.getContextID();
        return 0;
    }

    /**
     * Records the click time in the field that matches the session state. onStartInput and
     * onUpdateSelectionInternal later read the stamp.
     */
    public void onUserClickEditorView() {
        if (isInSession()) {
            mUserChangedFocusStamp = System.currentTimeMillis();
            ShellLog.e(TAG + "-IMS-" + ShellLog.getHexStamp(), "[IN]onUserClickEditorView at: " + Long.toString(mUserChangedFocusStamp));
        } else {
            mUserChangedFocusStampOutOfSession = System.currentTimeMillis();
            ShellLog.e(TAG + "-IMS-" + ShellLog.getHexStamp(), "[OUT]onUserClickEditorView at: " + Long.toString(mUserChangedFocusStampOutOfSession));
        }
    }

    /**
     * InputMethodService reports -1 for an absent composition range, and this method maps -1 to 0
     * for every argument. Each pair is then ordered so start ≤ end; for example (7,3) becomes
     * (3,7).
     */
    public void onUpdateSelection(int oldSelStart, int oldSelEnd,
                                  int newSelStart, int newSelEnd,
                                  int candidatesStart, int candidatesEnd) {

        oldSelStart = -1 == oldSelStart ? 0 : oldSelStart;
        oldSelEnd = -1 == oldSelEnd ? 0 : oldSelEnd;
        newSelStart = -1 == newSelStart ? 0 : newSelStart;
        newSelEnd = -1 == newSelEnd ? 0 : newSelEnd;
        candidatesStart = -1 == candidatesStart ? 0 : candidatesStart;
        candidatesEnd = -1 == candidatesEnd ? 0 : candidatesEnd;

        onUpdateSelectionInternal(Math.min(oldSelStart, oldSelEnd),
                Math.max(oldSelStart, oldSelEnd),
                Math.min(newSelStart, newSelEnd),
                Math.max(newSelStart, newSelEnd),
                Math.min(candidatesStart, candidatesEnd),
                Math.max(candidatesStart, candidatesEnd));
    }

    /**
     * Rebuilds the context cache after the editor reports a new selection. Updates are split into
     * click-driven ones and other ones, then into range selections and collapsed cursors. Stale
     * reports and echoes of our own edits are dropped.
     */
    private void onUpdateSelectionInternal(final int oldSelStart, final int oldSelEnd,
                                           final int newSelStart, final int newSelEnd,
                                           final int candidatesStart, final int candidatesEnd) {
        String hexStamp = ShellLog.getHexStamp();
        ShellLog.e(TAG + "-IMS-" + hexStamp, new StringBuilder("onUpdateSelection: ")
                .append(ShellLog.makeRangeStr(oldSelStart, oldSelEnd))
                .append(ShellLog.makeRangeStr(newSelStart, newSelEnd))
                .append(ShellLog.makeRangeStr(candidatesStart, candidatesEnd)).toString());
        // Without a session or an input connection, nothing is read and mIsExpectedUpdated is left
        // as it is.
        InputConnection inputConnection = mCurrentSessionInfo != null ? mCurrentSessionInfo.icp.getCurrentInputConnection() : null;
        if (isInSession() && null != inputConnection) {
            boolean byClicked;
            long now = System.currentTimeMillis();
            // For example, a click at t=5000 and an update at t=5800 gives 800 ≤ 1000, so the
            // update is treated as click-driven.
            if (mUserChangedFocusStamp != 0 && now - mUserChangedFocusStamp <= 1000) {
                byClicked = true;
            } else {
                byClicked = false;
            }
            // Reset on every in-session update, so a single click can mark only one update.
            mUserChangedFocusStamp = 0L;
            ShellLog.e(TAG + "-IMS-" + hexStamp, "onUpdateSelection: byClicked = " + Boolean.toString(byClicked));

            if (byClicked) {
                if (newSelStart != newSelEnd) {
                    ShellLog.e(TAG + "-IMS-" + hexStamp, new StringBuilder(">> Selection changed.").append(ShellLog.makeRangeStr(newSelStart, newSelEnd)).toString());
                    // Each side is read up to maxCacheSize chars. The flag 1 is
                    // InputConnection.GET_TEXT_WITH_STYLES.
                    CharSequence textBefore = inputConnection.getTextBeforeCursor(mCurrentSessionInfo.maxCacheSize, 1);
                    CharSequence selectText = inputConnection.getSelectedText(1);
                    CharSequence textAfter = inputConnection.getTextAfterCursor(mCurrentSessionInfo.maxCacheSize, 1);
                    // A null read from the connection becomes an empty string, as for a moved cursor.
                    if (null == textBefore) {
                        textBefore = "";
                    }
                    if (null == textAfter) {
                        textAfter = "";
                    }
                    // Fewer chars than the limit means the whole text before the cursor was read,
                    // so its length is a true cursor offset.
                    boolean haven_all_before_text = textBefore.length() < mCurrentSessionInfo.maxCacheSize;
                    if (null == selectText) {
                        // When the full prefix is known, its length is used instead of the
                        // reported start. For example, with a limit of 1000, a prefix of length 12
                        // and newSelStart 15, the cursor becomes 12; a full 1000-char prefix keeps
                        // newSelStart.
                        final int best_guess = ((haven_all_before_text && textBefore.length() != newSelStart) ? textBefore.length() : newSelStart);
                        ShellLog.e(TAG + "-IMS-" + hexStamp, new StringBuilder(">> Get selection text failed! ").append("Cancel selection! ").append("Answer as click event.").append(ShellLog.makeRangeStr(best_guess, best_guess)).toString());
                        boolean batchEdit = false;
                        try {
                            // Collapsing the selection and rebuilding the context happen inside
                            // one batch edit. endBatchEdit is called only if beginBatchEdit
                            // returned true.
                            batchEdit = inputConnection.beginBatchEdit();
                            // When the selected text cannot be read, the selection is collapsed to
                            // best_guess and the context is set as a cursor at that point.
                            inputConnection.setSelection(best_guess, best_guess);
                            setContextBySelection(textBefore.toString(),
                                    textAfter.toString(),
                                    oldSelStart, oldSelEnd,
                                    best_guess, best_guess,
                                    candidatesStart, candidatesEnd);
                        } catch (Exception e) {
                            // Any failure is rethrown as ShellException carrying the stack text,
                            // and the finally block still closes the batch.
                            throw new ShellException(new StringBuilder("Got exception from EditorChangeHelper$applyChangeInternal\n").append(ThrowableHelper.throwableToString(e)).toString());
                        } finally {
                            if (batchEdit) {
                                inputConnection.endBatchEdit();
                            }
                        }
                    } else {
                        // best_end is the selection's start offset and best_start is its end. For
                        // example, before "ab" with "cd" selected gives before-text "abcd" and the
                        // range 2..4. setContextBySelection orders the pair again in any case.
                        final int best_end = (haven_all_before_text && textBefore.length() != newSelStart) ? textBefore.length() : newSelStart;
                        int best_start = best_end + selectText.length();
                        boolean batchEdit = false;
                        try {
                            batchEdit = inputConnection.beginBatchEdit();
                            setContextBySelection(new StringBuilder().append(textBefore.toString()).append(selectText.toString()).toString(),
                                    textAfter.toString(),
                                    oldSelStart, oldSelEnd,
                                    best_end, best_start,
                                    candidatesStart, candidatesEnd);
                        } catch (Exception e) {
                            throw new ShellException(new StringBuilder("Got exception from EditorChangeHelper$applyChangeInternal\n").append(ThrowableHelper.throwableToString(e)).toString());
                        } finally {
                            if (batchEdit) {
                                inputConnection.endBatchEdit();
                            }
                        }
                    }
                } else {
                    // A click with a collapsed cursor. On this path no batch edit is opened, and
                    // the old cursor is taken from oldSelStart.
                    ShellLog.e(TAG + "-IMS-" + hexStamp, new StringBuilder(">> user clicked editor.").append(ShellLog.makeRangeStr(newSelStart, newSelEnd)).toString());
                    CharSequence textBefore = inputConnection.getTextBeforeCursor(mCurrentSessionInfo.maxCacheSize, 1);
                    CharSequence textAfter = inputConnection.getTextAfterCursor(mCurrentSessionInfo.maxCacheSize, 1);
                    // A null read from the connection becomes an empty string, as for a moved cursor.
                    if (null == textBefore) {
                        textBefore = "";
                    }
                    if (null == textAfter) {
                        textAfter = "";
                    }
                    boolean haven_all_before_text = textBefore.length() < mCurrentSessionInfo.maxCacheSize;
                    final int best_guess = ((haven_all_before_text && textBefore.length() != newSelStart) ? textBefore.length() : newSelStart);
                    setContextByClick(textBefore.toString(),
                            textAfter.toString(),
                            oldSelStart, best_guess,
                            candidatesStart, candidatesEnd);
                }
            } else {
                // A range selection not caused by a click.
                if (newSelStart != newSelEnd) {
                    int oldCacheSelStart = mCurrentSessionInfo.inputContext.getSelectionStart();
                    int oldCacheSelEnd = mCurrentSessionInfo.inputContext.getSelectionEnd();
                    // The editor reports a selection the cache already holds, so nothing is
                    // rebuilt.
                    if (newSelEnd == oldCacheSelEnd && newSelStart == oldCacheSelStart) {
                        ShellLog.e(TAG + "-IMS-" + hexStamp, ">> It is a belated update about selection. Drop it!");
                    } else {
                        ShellLog.e(TAG + "-IMS-" + hexStamp, new StringBuilder(">> Selection changed.").append(ShellLog.makeRangeStr(newSelStart, newSelEnd)).toString());
                        CharSequence textBefore = inputConnection.getTextBeforeCursor(mCurrentSessionInfo.maxCacheSize, 1);
                        CharSequence selectText = inputConnection.getSelectedText(1);
                        CharSequence textAfter = inputConnection.getTextAfterCursor(mCurrentSessionInfo.maxCacheSize, 1);
                        // A null read from the connection becomes an empty string, as for a moved cursor.
                        if (null == textBefore) {
                            textBefore = "";
                        }
                        if (null == textAfter) {
                            textAfter = "";
                        }
                        boolean haven_all_before_text = textBefore.length() < mCurrentSessionInfo.maxCacheSize;
                        if (null == selectText) {
                            final int best_guess = ((haven_all_before_text && textBefore.length() != newSelStart) ? textBefore.length() : newSelStart);
                            ShellLog.e(TAG + "-IMS-" + hexStamp, new StringBuilder(">> Get selection text failed! ").append("Cancel selection! ").append("Answer as click event.").append(ShellLog.makeRangeStr(best_guess, best_guess)).toString());
                            boolean batchEdit = false;
                            try {
                                batchEdit = inputConnection.beginBatchEdit();
                                inputConnection.setSelection(best_guess, best_guess);
                                setContextBySelection(textBefore.toString(),
                                        textAfter.toString(),
                                        oldSelStart, oldSelEnd,
                                        best_guess, best_guess,
                                        candidatesStart, candidatesEnd);
                            } catch (Exception e) {
                                throw new ShellException(new StringBuilder("Got exception from EditorChangeHelper$applyChangeInternal\n").append(ThrowableHelper.throwableToString(e)).toString());
                            } finally {
                                if (batchEdit) {
                                    inputConnection.endBatchEdit();
                                }
                            }
                        } else {
                            final int best_end = (haven_all_before_text && textBefore.length() != newSelStart) ? textBefore.length() : newSelStart;
                            int best_start = best_end + selectText.length();
                            boolean batchEdit = false;
                            try {
                                batchEdit = inputConnection.beginBatchEdit();
                                setContextBySelection(new StringBuilder().append(textBefore.toString()).append(selectText.toString()).toString(),
                                        textAfter.toString(),
                                        oldSelStart, oldSelEnd,
                                        best_end, best_start,
                                        candidatesStart, candidatesEnd);
                            } catch (Exception e) {
                                throw new ShellException(new StringBuilder("Got exception from EditorChangeHelper$applyChangeInternal\n").append(ThrowableHelper.throwableToString(e)).toString());
                            } finally {
                                if (batchEdit) {
                                    inputConnection.endBatchEdit();
                                }
                            }
                        }
                    }
                } else {
                    // A collapsed cursor not caused by a click.
                    ShellLog.e(TAG + "-IMS-" + hexStamp, new StringBuilder(">> Cursor moved to ").append(ShellLog.makeRangeStr(oldSelStart, newSelStart)).toString());

                    // An expectation is kept only if the editor's cursor matches the cache's
                    // selection. Otherwise it is cleared and the update is handled normally.
                    if (mIsExpectedUpdated) {
                        int oldCacheSelStart = mCurrentSessionInfo.inputContext.getSelectionStart();
                        int oldCacheSelEnd = mCurrentSessionInfo.inputContext.getSelectionEnd();
                        if (newSelEnd != oldCacheSelEnd || newSelStart != oldCacheSelStart) {
                            mIsExpectedUpdated = false;
                            ShellLog.e(TAG + "-IMS-" + hexStamp, ">> double check mIsExpectedUpdated failed!. Clean it!");
                        }
                    }

                    if (!mIsExpectedUpdated) {
                        CharSequence textBefore = inputConnection.getTextBeforeCursor(mCurrentSessionInfo.maxCacheSize, 1);
                        CharSequence textAfter = inputConnection.getTextAfterCursor(mCurrentSessionInfo.maxCacheSize, 1);
                        if (null == textBefore) {
                            ShellLog.e(TAG + "-IMS-" + hexStamp, ">> getTextBeforeCursor return null.");
                            textBefore = "";
                        }

                        if (null == textAfter) {
                            textAfter = "";
                            ShellLog.e(TAG + "-IMS-" + hexStamp, ">> getTextAfterCursor return null.");
                        }

                        boolean haven_all_before_text = textBefore.length() < mCurrentSessionInfo.maxCacheSize;
                        // Same offset choice as in the click path: the length of a fully read
                        // prefix wins over the reported offset.
                        final int best_guess = ((haven_all_before_text && textBefore.length() != newSelStart) ? textBefore.length() : newSelStart);
                        // Only collapsed positions reach this check. A true result means the
                        // report lies between the old state and the cache, and it is dropped.
                        boolean belated = isExpectedUpdateSelection(oldSelStart, oldSelEnd,
                                best_guess, best_guess);
                        if (!belated) {
                            ShellLog.e(TAG + "-IMS-" + hexStamp, ">> It is not a belated update. Handle it!");
                            // The branches below up to setContextByCursor only log the kind of
                            // move. Every update that is not belated goes on to
                            // setContextByCursor.
                            if (oldSelStart != oldSelEnd) {
                                if (best_guess == oldSelStart) {
                                    ShellLog.e(TAG + "-IMS-" + hexStamp, ">> Selection removed.");
                                } else {
                                    ShellLog.e(TAG + "-IMS-" + hexStamp, ">> Selection canceled.");
                                }
                            } else {
                                if (best_guess == oldSelStart) {
                                    ShellLog.e(TAG + "-IMS-" + hexStamp, ">> Cursor is not moved.");
                                } else if (best_guess > oldSelStart) {
                                    ShellLog.e(TAG + "-IMS-" + hexStamp, ">> Cursor moved forward!");
                                    // Equal text after the cursor in the cache and in the editor
                                    // means only the text before the cursor changed.
                                    if (mCurrentSessionInfo.inputContext.getTextAfterCursor().contentEquals(textAfter)) {
                                        ShellLog.e(TAG + "-IMS-" + hexStamp, ">> Maybe replace selection with more text or paste some text at cursor.");
                                    }
                                } else {
                                    ShellLog.e(TAG + "-IMS-" + hexStamp, ">> Cursor moved backward!");
                                    if (mCurrentSessionInfo.inputContext.getTextAfterCursor().contentEquals(textAfter)) {
                                        ShellLog.e(TAG + "-IMS-" + hexStamp, ">> Maybe replace selection with less text.");
                                    }
                                }
                            }
                            boolean batchEdit = false;
                            try {
                                batchEdit = inputConnection.beginBatchEdit();
                                setContextByCursor(textBefore.toString(),
                                        textAfter.toString(),
                                        oldSelStart,
                                        best_guess,
                                        candidatesStart, candidatesEnd);
                            } catch (Exception e) {
                                throw new ShellException(new StringBuilder("Got exception from EditorChangeHelper$applyChangeInternal\n").
                                        append(ThrowableHelper.throwableToString(e)).toString());
                            } finally {
                                if (batchEdit) {
                                    inputConnection.endBatchEdit();
                                }
                            }
                        } else {
                            ShellLog.e(TAG + "-IMS-" + hexStamp, ">> It is a belated update. Drop it!");
                        }
                    } else {
                        // An update that matches the edit this class just applied to the editor.
                        ShellLog.e(TAG + "-IMS-" + hexStamp, ">> It is an expected update. Drop it!");
                    }
                }
            }
            // Cleared after each in-session update, including a flag that a context rebuild run
            // synchronously above has just set.
            mIsExpectedUpdated = false;
        }
    }

    /**
     * Returns true when the new state can be a stale report on the way from the old state to the
     * cached state. The delta test accepts the new value when it lies between old and cache: old
     * 5, cache 10 and new 7 give 2*3 ≥ 0, so true; new 12 gives 7*(-2) < 0, so false.
     */
    private boolean isBelatedExpectedUpdate(final int oldSelStart, final int oldSelEnd,
                                            final int newSelStart, final int newSelEnd,
                                            final int oldCacheSelStart, final int oldCacheSelEnd) {
        boolean result = true;
        int delta1 = 0;
        int delta2 = 0;

        // Collapsed new cursor. Leaving a selection is always real. A cursor equal to the cache
        // start is belated. If the cache never moved from old, any other position is a real move.
        if (newSelStart == newSelEnd) {
            if (oldSelEnd != oldSelStart) {
                result = false;
            } else if (newSelStart != oldCacheSelStart) {
                if (oldSelStart != oldCacheSelStart) {
                    delta1 = newSelStart - oldSelStart;
                    delta2 = oldCacheSelStart - newSelStart;
                    if (delta1 * delta2 < 0) {
                        result = false;
                    }
                } else {
                    result = false;
                }
            }
        } else if (oldSelEnd == oldSelStart) {
            if (oldCacheSelStart != oldCacheSelEnd) {
                if (newSelStart != oldCacheSelStart || newSelEnd != oldCacheSelEnd) {
                    result = false;
                }
            } else {
                result = false;
            }
        } else if (oldSelStart != newSelStart) {
            if (newSelStart != oldCacheSelStart) {
                if (oldSelStart != oldCacheSelStart) {
                    delta1 = newSelStart - oldSelStart;
                    delta2 = oldCacheSelStart - newSelStart;
                    if (delta1 * delta2 < 0) {
                        result = false;
                    }
                } else {
                    result = false;
                }
            }
        } else if (oldSelEnd != newSelEnd && newSelEnd != oldCacheSelEnd) {
            if (oldSelEnd != oldCacheSelEnd) {
                delta1 = newSelEnd - oldSelEnd;
                delta2 = oldCacheSelEnd - newSelEnd;
                if (delta1 * delta2 < 0) {
                    result = false;
                }
            } else {
                result = false;
            }
        }

        return result;
    }

    /**
     * Returns true without a session, which makes callers drop the update. Inside a session it
     * compares against the cache's selection and expects inputContext to be set.
     */
    private boolean isExpectedUpdateSelection(final int oldSelStart, final int oldSelEnd,
                                              final int newSelStart, final int newSelEnd) {
        if (null == mCurrentSessionInfo) {
            return true;
        }
        int oldCacheSelStart = mCurrentSessionInfo.inputContext.getSelectionStart();
        int oldCacheSelEnd = mCurrentSessionInfo.inputContext.getSelectionEnd();
        return isBelatedExpectedUpdate(oldSelStart, oldSelEnd,
                newSelStart, newSelEnd,
                oldCacheSelStart, oldCacheSelEnd);
    }

    /**
     * Old and new cursors are passed as collapsed ranges. byClick is true only on this path.
     */
    private void setContextByClick(final String textBeforeCursor, final String textAfterCursor,
                                   final int oldCursor,
                                   final int newCursor,
                                   final int candidatesStart, final int candidatesEnd) {

        checkLastCallbackFinishThenSetContentOrEnqueueWait(textBeforeCursor, textAfterCursor,
                oldCursor, oldCursor,
                newCursor, newCursor,
                candidatesStart, candidatesEnd,
                true, false);
    }

    /**
     * Same as setContextByClick, except that byClick is false.
     */
    private void setContextByCursor(final String textBeforeCursor, final String textAfterCursor,
                                    final int oldCursor,
                                    final int newCursor,
                                    final int candidatesStart, final int candidatesEnd) {

        checkLastCallbackFinishThenSetContentOrEnqueueWait(textBeforeCursor, textAfterCursor,
                oldCursor, oldCursor,
                newCursor, newCursor,
                candidatesStart, candidatesEnd,
                false, false);
    }

    /**
     * Both ranges are ordered so start ≤ end before they reach native.
     */
    private void setContextBySelection(final String textBeforeCursor, final String textAfterCursor,
                                       final int oldSelStart, final int oldSelEnd,
                                       final int newSelStart, final int newSelEnd,
                                       final int candidatesStart, final int candidatesEnd) {

        checkLastCallbackFinishThenSetContentOrEnqueueWait(textBeforeCursor, textAfterCursor,
                Math.min(oldSelStart, oldSelEnd), Math.max(oldSelStart, oldSelEnd),
                Math.min(newSelStart, newSelEnd), Math.max(newSelStart, newSelEnd),
                candidatesStart, candidatesEnd,
                false, false);
    }

    /**
     * Rebuilds the context at once when no candidate result is parked. Otherwise it posts itself
     * to the main thread and checks again when the task runs, posting once more while results
     * remain. Already queued candidate callbacks therefore run first.
     */
    private void checkLastCallbackFinishThenSetContentOrEnqueueWait(
            final String textBeforeCursor,
            final String textAfterCursor,
            final int oldSelectionStart,
            final int oldSelectionEnd,
            final int newSelectionStart,
            final int newSelectionEnd,
            final int compositionStart,
            final int compositionEnd,
            final boolean byClick,
            final boolean byStartInput) {
        if (ResultKeeper.getInstance().empty()) {
            ShellLog.e(TAG, "do set context immediately." + ShellLog.makeRangeStr(oldSelectionStart, oldSelectionEnd) + ">"
                    + ShellLog.makeRangeStr(newSelectionStart, newSelectionEnd) + ">" + Boolean.toString(byClick) + ">" + Boolean.toString(byStartInput));
            realExecuteSetContext(textBeforeCursor, textAfterCursor, oldSelectionStart, oldSelectionEnd, newSelectionStart, newSelectionEnd, compositionStart, compositionEnd, byClick, byStartInput);
        } else {
            ShellLog.e(TAG, "Post task for set context."
                    + ShellLog.makeRangeStr(oldSelectionStart, oldSelectionEnd)
                    + ">"
                    + ShellLog.makeRangeStr(newSelectionStart, newSelectionEnd));
            // The session is captured at post time. A retry runs only if that same session is
            // still live, so a queued retry never applies old text to a newer session.
            final SessionInfo session = mCurrentSessionInfo;
            mMainThreadCallbackHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (isInSession() && session == mCurrentSessionInfo) {
                        checkLastCallbackFinishThenSetContentOrEnqueueWait(textBeforeCursor, textAfterCursor, oldSelectionStart, oldSelectionEnd, newSelectionStart, newSelectionEnd, compositionStart, compositionEnd, byClick, byStartInput);
                    }
                }
            });
        }
    }

    /**
     * Replaces the cache with one built from the editor text and the new selection, tells native
     * about it under the new contextID, and applies the suggestions native returns.
     */
    private void realExecuteSetContext(String textBeforeCursor, String textAfterCursor, int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd, int compositionStart, int compositionEnd, boolean byClick, boolean byStartInput) {
        if (!isInSession()) {
            throw new OutOfSessionException();
        } else {
            // Cleared before the rebuild. applyEditorChange may set it again, unless byStartInput
            // is true.
            mIsExpectedUpdated = false;

            try {
                // If building the cache throws, the ranges and trimmed text are logged under a
                // "-Crash" tag and the same exception is rethrown, leaving the previous cache in
                // place.
                mCurrentSessionInfo.inputContext = new ContextCache(currentFirstLocale, currentScriptCode, mCurrentSessionInfo.maxCacheSize,
                        textBeforeCursor, textAfterCursor, newSelStart, newSelEnd);
            } catch (Exception e) {
                ShellLog.e(TAG + "-Crash", new StringBuilder().append(">").append("0x").append(Integer.toHexString(mCurrentSessionInfo.sessionID))
                        .append(">").append(ShellLog.makeRangeStr(oldSelStart, oldSelEnd)).append(">").append(ShellLog.makeRangeStr(newSelStart, newSelEnd))
                        .append(">").append(ShellLog.makeRangeStr(compositionStart, compositionEnd)).append(">").append(ShellLog.trimHead(textBeforeCursor))
                        .append(">").append(ShellLog.trimTail(textAfterCursor)).toString());
                throw e;
            }

            // The new id is sent with nativeSetInputContext, so native and the Java cache refer to
            // the same context.
            mCurrentSessionInfo.contextID = mCurrentSessionInfo.inputContext.getContextID();
            StringBuilder temp = new StringBuilder().append("realExecuteSetContext>")
                    .append("0x").append(Integer.toHexString(mCurrentSessionInfo.sessionID))
                    .append(">").append("0x").append(Integer.toHexString(mCurrentSessionInfo.contextID))
                    .append(">").append(ShellLog.makeRangeStr(oldSelStart, oldSelEnd))
                    .append(">").append(ShellLog.makeRangeStr(newSelStart, newSelEnd))
                    .append(">").append(ShellLog.makeRangeStr(compositionStart, compositionEnd))
                    .append(">").append(ShellLog.trimHead(textBeforeCursor))
                    .append(">").append(ShellLog.trimTail(textAfterCursor));
            ShellLog.e(TAG + "-interface", temp.toString());
            SuggestionFromShell[] suggestionFromShell = nativeSetInputContext(mNativeInterface, mCurrentSessionInfo.contextID,
                    oldSelStart, oldSelEnd,
                    newSelStart, newSelEnd,
                    compositionStart, compositionEnd,
                    textBeforeCursor, textAfterCursor,
                    byClick);
            // byStartInput becomes ignoreUpdate, so a context set through setContext does not mark
            // the next selection update as expected.
            applyEditorChange(suggestionFromShell, byStartInput);
        }
    }

    /**
     * Rebuilds the context from the editor's own text instead of from caller-supplied text. It
     * does nothing outside a session and returns 0 in every case. Old ranges and the composition
     * range go to native as 0.
     */
    public int setContext(final int selectionStart, final int selectionEnd) {
        int startLeft = Math.min(selectionStart, selectionEnd);
        int endRight = Math.max(selectionStart, selectionEnd);
        InputConnection inputConnection = (mCurrentSessionInfo != null) ? mCurrentSessionInfo.icp.getCurrentInputConnection() : null;
        if (isInSession() && null != inputConnection) {
            CharSequence textBefore = inputConnection.getTextBeforeCursor(mCurrentSessionInfo.maxCacheSize, 1);
            CharSequence textAfter = inputConnection.getTextAfterCursor(mCurrentSessionInfo.maxCacheSize, 1);
            if (null == textBefore) {
                textBefore = "";
            }
            if (null == textAfter) {
                textAfter = "";
            }

            boolean haven_all_before_text = textBefore.length() < mCurrentSessionInfo.maxCacheSize;
            // Chosen from the ordered start. For example, a prefix of 20 chars below the limit
            // with startLeft 23 gives 20.
            final int best_guess = ((haven_all_before_text && textBefore.length() != startLeft) ? textBefore.length() : startLeft);
            if (startLeft != endRight) {
                CharSequence selectedText = inputConnection.getSelectedText(1);
                if (null == selectedText) {
                    checkLastCallbackFinishThenSetContentOrEnqueueWait(textBefore.toString(),
                            textAfter.toString(),
                            0, 0, best_guess, best_guess,
                            0, 0, false, true);
                } else {
                    // The selected text is appended to the before-text, and the range runs from
                    // best_guess over its length: 20 plus 3 selected chars gives 20..23.
                    int newSelectionEnd = best_guess + selectedText.length();
                    checkLastCallbackFinishThenSetContentOrEnqueueWait(new StringBuilder().append(textBefore.toString()).append(selectedText.toString()).toString(),
                            textAfter.toString(),
                            0, 0, best_guess, newSelectionEnd,
                            0, 0, false, true);
                }
            } else {
                checkLastCallbackFinishThenSetContentOrEnqueueWait(textBefore.toString(),
                        textAfter.toString(),
                        0, 0, best_guess, best_guess,
                        0, 0, false, true);
            }
        }
        return 0;
    }

    /**
     * The text arguments are ignored, and the editor is read again through the two-argument
     * overload.
     */
    @Deprecated
    public int setContext(final String textBeforeCursor, final String textAfterCursor, final int selectionStart, final int selectionEnd) {
        return setContext(selectionStart, selectionEnd);
    }

    /**
     * Creates an empty cache and a matching contextID if none exists, so in a session the result
     * is never null.
     */
    public ContextCache getCurrentContext() {
        if (!isInSession()) {
            throw new OutOfSessionException();
        } else {
            if (null == mCurrentSessionInfo.inputContext) {
                mCurrentSessionInfo.inputContext = new ContextCache(currentFirstLocale, currentScriptCode, mCurrentSessionInfo.maxCacheSize);
                mCurrentSessionInfo.contextID = mCurrentSessionInfo.inputContext.getContextID();
            }

            return mCurrentSessionInfo.inputContext;
        }
    }

    /**
     * skipSelectOperation is passed to native. The returned edits are applied and the next
     * selection update is marked as expected.
     */
    public int onCandidateSelected(final SelectedCandidate candidate, boolean skipSelectOperation) {
        if (!isInSession()) {
            throw new OutOfSessionException();
        } else {
            applyEditorChange(nativeCandidateSelected(mNativeInterface, candidate, skipSelectOperation), false);
            return 0;
        }
    }

    /**
     * Only native state changes here. Nothing is applied to the editor and no callback is made.
     */
    public int handleKeyShift(final String oldLabel, final String label,
                              final ShiftStatus oldState, final ShiftStatus newState) {
        if (!isInSession()) {
            throw new OutOfSessionException();
        } else {
            nativeHandleShiftStatusChanged(mNativeInterface, oldLabel, label, oldState, newState);
            return 0;
        }
    }

    /**
     * Enter, space, backspace and the input handlers below all follow one pattern: native turns
     * the event into suggestions, applyEditorChange applies them, and 0 is returned.
     */
    public int handleKeyEnter() {
        if (!isInSession()) {
            throw new OutOfSessionException();
        } else {
            applyEditorChange(nativeHandleKeyEnter(mNativeInterface));
            return 0;
        }
    }

    public int handleKeySpace() {
        if (!isInSession()) {
            throw new OutOfSessionException();
        } else {
            applyEditorChange(nativeHandleKeySpace(mNativeInterface));
            return 0;
        }
    }

    public int handleKeyBackspace(boolean repeat) {
        if (!isInSession()) {
            throw new OutOfSessionException();
        } else {
            applyEditorChange(nativeHandleKeyBackspace(mNativeInterface, repeat));
            return 0;
        }
    }

    /**
     * The key id, editing state, typed-key details and shift state go to native unchanged.
     */
    public int handlePrimaryInput(int keyID, int edittingState, TypedKeyInfo infos[], ShiftStatus shiftState) {
        if (!isInSession()) {
            throw new OutOfSessionException();
        } else {
            applyEditorChange(nativeHandlePrimaryInput(mNativeInterface, keyID, edittingState, infos, shiftState));
            return 0;
        }
    }

    public int handleSecondaryInput(final String text, final ShiftStatus currentShiftState) {
        if (!isInSession()) {
            throw new OutOfSessionException();
        } else {
            applyEditorChange(nativeHandleSecondaryInput(mNativeInterface, text, currentShiftState));
            return 0;
        }
    }

    public int handleKeyPreviewInput(final String text, final ShiftStatus currentShiftState) {
        if (!isInSession()) {
            throw new OutOfSessionException();
        } else {
            applyEditorChange(nativeHandleKeyPreviewInput(mNativeInterface, text, currentShiftState));
            return 0;
        }
    }

    /**
     * inputType.ordinal() is what native receives, so reordering the InputType constants changes
     * its meaning.
     */
    public int handleInput(final String text, final InputType inputType) {
        if (!isInSession()) {
            throw new OutOfSessionException();
        } else {
            applyEditorChange(nativeHandleInput(mNativeInterface, text, inputType.ordinal()));
            return 0;
        }
    }

    /**
     * Checks the session and returns 0 without calling native or editing. onMoveCursorForward does
     * the same.
     */
    public int onMoveCursorBackward() {
        if (!isInSession()) {
            throw new OutOfSessionException();
        } else {
            return 0;
        }
    }

    public int onMoveCursorForward() {
        if (!isInSession()) {
            throw new OutOfSessionException();
        } else {
            return 0;
        }
    }

    /**
     * Called from native with one page of candidates. The result is parked in ResultKeeper under a
     * time token and handed to the main thread, which looks the token up again.
     */
    @CalledByNative
    public void onResult(CandidateFromShell[] inputResult, boolean lastPageResult) {
        // Read once: the main thread may end the session meanwhile.
        SessionInfo session = mCurrentSessionInfo;
        // Throwing here returns the exception into the native caller rather than to the main
        // thread.
        if (null == session) {
            throw new OutOfSessionException();
        } else {
            if (null != session.callback) {
                final List engineResult = CandidateHelper.convertEngineResult(inputResult);
                // The wall-clock time in ms serves as the key under which callbackExecutor later
                // finds this result.
                final long token = System.currentTimeMillis();

                // The result is saved before the Runnable is posted, so the main thread can always
                // look the token up. While it is parked, context rebuilds are deferred.
                ResultKeeper.getInstance().save(token, new Pair<>(engineResult, lastPageResult));
                mMainThreadCallbackHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callbackExecutor(token);
                    }
                });
                ShellLog.e(TAG + "-Callback", ("Sync message sent : " + ShellLog.makeHexStr(token)));
            }
        }
    }

    /**
     * Runs on the main thread. It looks up the parked result by token and passes it to the
     * callback, unless echo mode is on or no input connection exists.
     */
    @ForMainThread
    private void callbackExecutor(long token) throws ShellException {
        Pair result = ResultKeeper.getInstance().read(token);
        if (result != null) {
            // If the session ended after the result was posted, the whole keeper is destroyed,
            // which drops every other parked result as well.
            if (mCurrentSessionInfo == null) {
                ShellLog.e(TAG + "-FATAL", "Out of session! drop callback for token " + ShellLog.makeHexStr(token));
                ResultKeeper.destroy();
                return;
            }
            long start = System.currentTimeMillis();
            ShellLog.e(TAG + "-Callback", ShellLog.makeHexStr(token));
            InputConnection currentInputConnection = mCurrentSessionInfo.icp.getCurrentInputConnection();
            if (null != currentInputConnection) {
                ShellLog.e(TAG + "-Callback-" + ShellLog.makeHexStr(token), "Start: Main thread callback.");
                // In echo mode candidates are not shown, but the result is still read and logged.
                if (!mCurrentSessionInfo.isInEchoMode) {
                    // The pair holds the converted list and the last-page flag, and is cast back
                    // from the raw Pair.
                    mCurrentSessionInfo.callback.onCandidateUpdate((List) result.first, (Boolean) result.second);
                }
                long end = System.currentTimeMillis();
                ShellLog.e(TAG + "-Callback-" + ShellLog.makeHexStr(token), new StringBuilder("Finish: Main thread callback.")
                        .append(" costs = ").append(Long.toString(end - start)).toString());
            } else {
                ShellLog.e(TAG + "-Callback-" + ShellLog.makeHexStr(token), "Get current input connection failed!");
            }
        } else {
            ShellLog.e(TAG + "-FATAL", "Not find result for token : [" + ShellLog.makeHexStr(token) + "]");
        }
    }

    /**
     * Builds one operation per native suggestion, in the same order, so edits are applied in the
     * sequence native chose.
     */
    private List<OperationSuggestionHelper.OperationSuggestionBase> convertSuggestions(final SuggestionFromShell[] suggestions) {
        List<OperationSuggestionHelper.OperationSuggestionBase> suggestionBases = new ArrayList<OperationSuggestionHelper.OperationSuggestionBase>(suggestions.length);
        for (SuggestionFromShell shell : suggestions) {
            suggestionBases.add(OperationSuggestionHelper.create(shell.getType(), shell.getPayload()));
        }
        return suggestionBases;
    }

    /**
     * The edit is treated as our own, so the next selection update may be dropped as expected.
     */
    private void applyEditorChange(final SuggestionFromShell[] suggestions) {
        applyEditorChange(suggestions, false);
    }

    /**
     * Applies native's suggestions to the editor and the cache, checks the cache against the
     * editor, then tells the callback. It expects a live session, since it reads
     * mCurrentSessionInfo without a check.
     */
    private void applyEditorChange(final SuggestionFromShell[] suggestions, final boolean ignoreUpdate) {
        InputConnection inputConnection = mCurrentSessionInfo.icp.getCurrentInputConnection();
        if (null != inputConnection) {
            List<OperationSuggestionHelper.OperationSuggestionBase> suggestionBases = convertSuggestions(suggestions);

            boolean batchEdit = false;
            Triplet<Boolean, String, String> triplet;
            boolean isInlineMode;
            try {
                // A batch edit is opened only when EditorChangeHelper reports that the suggestions
                // change the editor.
                if (EditorChangeHelper.editorChanged(mCurrentSessionInfo.isSupportInlineMode, suggestionBases)) {
                    batchEdit = inputConnection.beginBatchEdit();
                }
                isInlineMode = mCurrentSessionInfo.isSupportInlineMode;
                // triplet.first goes to onKeyboardUpdate, triplet.second to
                // onCompositionViewUpdate, and triplet.third is only logged.
                triplet = EditorChangeHelper.applyChange(0, inputConnection, isInlineMode, mCurrentSessionInfo.inputContext, suggestionBases);
                ShellLog.e(TAG, new StringBuilder("EditorChangeHelper.applyChange:>").append(Boolean.toString(triplet.first)).append(">").append(
                        ShellLog.replaceSpecialChar(triplet.second)).append(">").append(ShellLog.trimHead(triplet.third)).append("<<<").toString());
                if (!ignoreUpdate) {
                    mIsExpectedUpdated = true;
                }

                // With no selection and no composing text, the selection start should equal the
                // length of the before-cursor text. A larger start, such as 8 against a length of
                // 5, means the cache is out of step with the editor.
                boolean update_cache = false;
                if (!mCurrentSessionInfo.inputContext.hasSelectedText() && !mCurrentSessionInfo.inputContext.hasComposingText()) {
                    int cursor = mCurrentSessionInfo.inputContext.getTextBeforeCursor().length();
                    int selection_start = mCurrentSessionInfo.inputContext.getSelectionStart();
                    if (selection_start > cursor) {
                        update_cache = true;
                    }
                }

                if (update_cache) {
                    ShellLog.e(TAG, "Update cache!");
                    CharSequence before = inputConnection.getTextBeforeCursor(mCurrentSessionInfo.maxCacheSize, 1);
                    CharSequence after = inputConnection.getTextAfterCursor(mCurrentSessionInfo.maxCacheSize, 1);
                    // The Java cache takes the re-read editor text only when native accepts it for
                    // the same contextID, so both sides stay in step.
                    if (nativeUpdateCache(mNativeInterface, mCurrentSessionInfo.contextID, before.toString(), after.toString())) {
                        mCurrentSessionInfo.inputContext.updateCache(before.toString(), after.toString());
                    }
                }
                // The flag is true when no composing text remains after the change.
                mCurrentSessionInfo.callback.onPostEditorUpdate(mCurrentSessionInfo.inputContext, !mCurrentSessionInfo.inputContext.hasComposingText());
            } catch (Exception e) {
                // Any failure during the apply is rethrown as ShellException, and the finally
                // block still closes an open batch edit.
                throw new ShellException(new StringBuilder("Got exception from EditorChangeHelper$applyChangeInternal\n").append(ThrowableHelper.throwableToString(e)).toString());
            } finally {
                if (batchEdit) {
                    inputConnection.endBatchEdit();
                }
            }

            // Without inline mode, composing text is not put in the editor. The callback gets it
            // for its own view, but only when there was at least one suggestion.
            if (!mCurrentSessionInfo.isSupportInlineMode) {
                if (!suggestionBases.isEmpty()) {
                    mCurrentSessionInfo.callback.onCompositionViewUpdate(triplet.second);
                }
            }

            // Only engines that support toggle case get the keyboard update, which carries
            // triplet.first.
            if (mCurrentSessionInfo.isSupportToggleCase) {
                mCurrentSessionInfo.callback.onKeyboardUpdate(triplet.first);
            }
        } else {
            ShellLog.e(TAG, "Get current input connection failed!");
        }
    }

    /**
     * Receives this instance so that native can call onResult. The three paths are passed in the
     * order the constructor supplies them.
     */
    private native long nativeCreateShellManager(Interface inter, boolean debug, String diskCacheDir, String cacheDirectory, String extraFontStoragePath);

    private native int nativeGetLanguageParameters(long nShellContext, String lang);

    private native boolean nativeSetLanguageParameters(long nShellContext, String lang, int parameter);

    private native int nativeGetPageSize(long nShellContext, String lang);

    private native boolean nativeSetPageSize(long nShellContext, String lang, int pageSize);

    private native SuggestionFromShell[] nativeHandleKeyPreviewInput(long nShellContext, String text, ShiftStatus shiftStatus);

    private native SuggestionFromShell[] nativeFinalizeComposingText(long nShellContext);

    private static native void nativeClearExistsInstance();

    private native void nativeReleaseWorkThreads(long nShellContext);

    private native boolean nativeRegisterWorkThread(long nShellContext, ThreadType threadType);

    private native SuggestionFromShell[] nativeHandleInput(long nShellContext, String input, int inputType);

    private native SuggestionFromShell[] nativeHandlePrimaryInput(long nShellContext, int keyID, int state, TypedKeyInfo infos[], ShiftStatus shiftState);

    private native SuggestionFromShell[] nativeHandleSecondaryInput(long nShellContext, String text, ShiftStatus shiftStatus);

    private native void nativeHandleShiftStatusChanged(long nShellContext, String oldLabel, String newLabel, ShiftStatus oldShiftStatus, ShiftStatus currentShiftStatus);

    private native SuggestionFromShell[] nativeHandleKeyBackspace(long nShellContext, boolean repeat);

    private native SuggestionFromShell[] nativeHandleKeySpace(long nShellContext);

    private native SuggestionFromShell[] nativeHandleKeyEnter(long nShellContext);

    private native SuggestionFromShell[] nativeResetContext(long nShellContext);

    private native SuggestionFromShell[] nativeResetComposing(long nShellContext);

    private native void nativeOnFinishInput(long nShellContext);

    @Deprecated
    private native void nativeGetPrevPageResult(long nShellContext);

    @Deprecated
    private native void nativeGetNextPageResult(long nShellContext);

    @Deprecated
    private native boolean nativeHasPrevPageResult(long nShellContext);

    @Deprecated
    private native boolean nativeHasNextPageResult(long nShellContext);

    private native boolean nativeIsAsyncModeReady(long nShellContext);

    private native void nativeGetMoreResultByRange(long nShellContext, int start, int end);

    private native String[] nativeListCorrectionResult(long nShellContext, String original);

    /**
     * Returns the id stored as sessionID. cacheSize is the maxCacheSize of the new SessionInfo.
     */
    private native int nativeOnStartInput(long nShellContext, int scenarioId, String packageName, int cacheSize);

    /**
     * oAs/oAe, nAs/nAe and cAs/cAe receive the old selection, the new selection and the
     * composition range, in that order, as realExecuteSetContext passes them.
     */
    private native SuggestionFromShell[] nativeSetInputContext(long nShellContext, int contextID,
                                                               int oAs, int oAe,
                                                               int nAs, int nAe,
                                                               int cAs, int cAe,
                                                               String textBeforeCursor,
                                                               String textAfterCursor,
                                                               boolean byClick);

    /**
     * The result decides whether applyEditorChange copies the re-read text into the Java cache.
     */
    private native boolean nativeUpdateCache(long nShellContext, int contextID, String textBeforeCursor, String textAfterCursor);

    private native String[] nativeListEnabledLanguages(long nShellContext);

    private native boolean nativeEnableLanguage(long nShellContext, LanguageInfo languageInfo);

    private native boolean nativeDisableLanguage(long nShellContext, String languageToken);

    private native void nativeSetCorrectionStatus(long nShellContext, boolean enable);

    private native boolean nativeSetFirstLanguage(long nShellContext, String languageToken);

    private native SuggestionFromShell[] nativeCandidateSelected(long nShellContext, SelectedCandidate candidate, boolean ignoreSelectOperations);

    private native boolean nativeSupportAutoMultiLanguageInput(long nShellContext);

    private native boolean nativeInTransliterationMode(long nShellContext);

    private native boolean nativeSupportToggleCase(long nShellContext);

    private native boolean nativeSupportInlineMode(long nShellContext);

    private native boolean nativeInEchoMode(long nShellContext);

    private native boolean nativeSupportSyllableCorrection(long nShellContext);

    private native boolean nativeSupportMoreCandidates(long nShellContext);

    /**
     * State of one session: the callback and provider given to onStartInput, the ids that native
     * uses, capability flags read once at start, and the context cache.
     */
    static class SessionInfo {
        final IShellCallback callback;
        final IInputConnectionProvider icp;
        int sessionID;
        int contextID;
        /**
         * The limit taken from the provider. It caps each getTextBeforeCursor and
         * getTextAfterCursor read, and is the size given to every ContextCache.
         */
        final int maxCacheSize;
        boolean isSupportToggleCase;
        boolean isSupportInlineMode;
        boolean isInTransliterationMode;
        boolean isSupportSyllableCorrection;
        boolean isSupportMoreCandidates;
        boolean isInEchoMode;
        ContextCache inputContext;

        SessionInfo(IShellCallback callback, IInputConnectionProvider icp) {
            // -1 means that native has not yet returned an id. onStartInput and onFinishInput
            // treat such a session as not started.
            this.sessionID = -1;
            this.contextID = -1;
            this.isSupportToggleCase = false;
            this.isSupportInlineMode = false;
            this.isInTransliterationMode = false;
            this.isSupportSyllableCorrection = false;
            this.isSupportMoreCandidates = false;
            this.isInEchoMode = false;

            // Stays null until onStartInput assigns a cache right after nativeOnStartInput.
            // getCurrentContext recreates it if it is ever null.
            this.inputContext = null;
            this.callback = callback;
            this.icp = icp;
            this.maxCacheSize = icp.getMaxLimit();
        }
    }
}
