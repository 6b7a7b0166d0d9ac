/*
 * Shows one author's symbols as a paged, pull-to-refresh list, and lets each item be downloaded
 * into a local symbol directory. A pull, or the initial load, posts a delayed message to
 * `MessageHandler`. `requestMoreSymbols` then queues or restarts a background request for an index
 * range. `onWorkFinished` posts the outcome back through the same handler, and `parseSymbolInfos`
 * merges the result into `symbolInfos`. Each item carries a state: 1 means the file is on disk, 2
 * means not downloaded, 3 means downloading. `restoreDownloadStates` recomputes these states from
 * live downloads and local files, and `updateItemView` redraws one visible row. The public static
 * `...For` accessors let the separate listener and runnable classes reach this activity's private
 * state and methods.
 */
package com.sohu.inputmethod.sogou.author;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sohu.inputmethod.internet.BackgroundService;
import com.sohu.inputmethod.settings.internet.StatisticsData;
import com.sohu.inputmethod.sogou.Environment;
import com.sohu.inputmethod.sogou.R;
import com.sohu.inputmethod.ui.SogouErrorPage;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.SymbolDownloader;
import unnamed.SymbolInfo;
import unnamed.DownloadTask;
import unnamed.DownloadListener;
import unnamed.BackgroundRequest;
import unnamed.RequestFactory;
import unnamed.ForegroundWindowListener;
import unnamed.PathConstants;
import unnamed.PullRefreshListener;
import unnamed.MessageHandler;
import unnamed.ItemClickListener;
import unnamed.RetryClickListener;
import unnamed.DownloadStateListener;
import unnamed.SymbolLoadRunnable;
import unnamed.SymbolCleanRunnable;
import unnamed.ErrorRetryListener;
import unnamed.ActionClickListener;
import unnamed.SymbolAdapter;
import unnamed.SymbolViewHolder;
import unnamed.SymbolRequest;
import unnamed.RequestParams;

/**
 * Receives the background request's lifecycle callbacks as a `ForegroundWindowListener`, and the
 * list's pull and load-more gestures as a `PullRefreshListener` (registered with
 * `setXListViewListener(this)`).
 */
public class AuthorMoreSymbolActivity extends Activity implements ForegroundWindowListener,
		PullRefreshListener {

	private static String TAG = "AuthorMoreSymbolActivity";

	
	private Context appContext;
	private LayoutInflater inflater = null;
	private String authorId; //作者id

	/**
	 * Paging sizes: the first request asks for 30 items and each later one for 20. `endIndex` is
	 * inclusive, so a `startIndex` of 30 gives an `endIndex` of 30 + 20 - 1 = 49.
	 */
	private int firstPageSize = 30;
	private int pageSize = 20;
	private int startIndex = 0;
	private int endIndex = 0;

	/**
	 * When true, the next successful `parseSymbolInfos` discards the current items before
	 * appending; it is reset to false after that parse.
	 */
	private boolean isRefresh = false;
	private boolean isEnd = false;  // 数据是否已全部加载

	/**
	 * Every message code posted here (2, 6, 7, 8, 10, 11) is interpreted by `MessageHandler`;
	 * `releaseResources` removes all pending messages.
	 */
	private Handler handler = new MessageHandler(this);
	/**
	 * A single `Toast` is reused, so repeated toasts replace each other's text instead of queuing
	 * up.
	 */
	private Toast toast; 
	
	private SogouErrorPage errorPage;
	private AuthorMoreListView listView;
	// 下载地址到下载任务的映射
	private HashMap<String, DownloadTask> downloadTasks;

	private SymbolAdapter adapter;
	private RelativeLayout loadingLayout;
	/**
	 * Stays null until the first successful parse; a `dataIndex` everywhere in this class indexes
	 * this list.
	 */
	private List<SymbolInfo> symbolInfos;

	private SymbolRequest symbolRequest;
	private BackgroundRequest request;
	/**
	 * A single-thread executor, created lazily by `loadSymbols` or `cleanCache`. It is shut down
	 * and nulled in `onStop`, so the next use creates a fresh one.
	 */
	private ExecutorService executor;
	/**
	 * Plain file names found in `PathConstants.SYMBOL_PATH`, refreshed by `loadLocalFiles` and
	 * matched against item names in `restoreDownloadStates`.
	 */
	private ArrayList<String> localFiles;

	// 供外部的监听器和任务类访问本页面的状态
	public static int getEndIndex(AuthorMoreSymbolActivity activity) {
		return activity.endIndex;
	}

	/**
	 * Returns the value it was given, so callers can assign and use it in one expression.
	 */
	public static int setStartIndex(AuthorMoreSymbolActivity activity, int startIndex) {
		activity.startIndex = startIndex;
		return startIndex;
	}

	public static Context getAppContext(AuthorMoreSymbolActivity activity) {
		return activity.appContext;
	}

	public static Handler getHandler(AuthorMoreSymbolActivity activity) {
		return activity.handler;
	}

	public static SymbolAdapter getAdapter(AuthorMoreSymbolActivity activity) {
		return activity.adapter;
	}

	public static AuthorMoreListView getListView(AuthorMoreSymbolActivity activity) {
		return activity.listView;
	}

	public static HashMap<String, DownloadTask> getDownloadTasks(AuthorMoreSymbolActivity activity) {
		return activity.downloadTasks;
	}

	public static List<SymbolInfo> getSymbolInfos(AuthorMoreSymbolActivity activity) {
		return activity.symbolInfos;
	}

	public static void showLoadingFor(AuthorMoreSymbolActivity activity) {
		activity.showLoading();
	}

	public static void showErrorStateFor(AuthorMoreSymbolActivity activity, int whichPage) {
		activity.showErrorState(whichPage);
	}

	public static void resetDownloadStateFor(AuthorMoreSymbolActivity activity, int dataIndex, String url) {
		activity.resetDownloadState(dataIndex, url);
	}

	public static void logFor(AuthorMoreSymbolActivity activity, String message) {
		activity.log(message);
	}

	public static boolean isEnd(AuthorMoreSymbolActivity activity) {
		return activity.isEnd;
	}

	public static boolean setRefresh(AuthorMoreSymbolActivity activity, boolean isRefresh) {
		activity.isRefresh = isRefresh;
		return isRefresh;
	}

	public static void showListFor(AuthorMoreSymbolActivity activity) {
		activity.showListView();
	}

	public static void updateItemViewFor(AuthorMoreSymbolActivity activity, int dataIndex) {
		activity.updateItemView(dataIndex);
	}

	public static void startDownloadFor(AuthorMoreSymbolActivity activity, int dataIndex, String url) {
		activity.startDownload(dataIndex, url);
	}

	public static boolean parseSymbolInfosFor(AuthorMoreSymbolActivity activity) {
		return activity.parseSymbolInfos();
	}

	public static void loadSymbolsFor(AuthorMoreSymbolActivity activity) {
		activity.loadSymbols();
	}

	public static void showToastFor(AuthorMoreSymbolActivity activity, int type, String message) {
		activity.showToast(type, message);
	}

	public static void cleanCacheFor(AuthorMoreSymbolActivity activity) {
		activity.cleanCache();
	}

	public static void requestMoreFor(AuthorMoreSymbolActivity activity) {
		activity.requestMoreSymbols();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(2130903067);
		this.appContext = getApplicationContext();
		this.inflater = (LayoutInflater) appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		downloadTasks = new HashMap<String, DownloadTask>();
		localFiles = new ArrayList<String>();
		// `authorId` stays null when the activity is started without an intent extra; it is passed
		// as-is to the request.
		if (getIntent() != null) {
			authorId = getIntent().getStringExtra("author_id");
		}
		// Runs after `downloadTasks` and `localFiles` are created, because `initViews` may start
		// loading straight away.
		initViews();
	}

	public void initViews() {

		TextView doneBtn = (TextView) this.findViewById(R.id.expression_inboard_done);
		doneBtn.setText(this.getString(2131430236)); //设置标题

		//初始化listview
		this.listView = (AuthorMoreListView) this.findViewById(R.id.expression_inboard_expression_list);
		this.adapter = new SymbolAdapter(this, appContext);
		this.listView.setAdapter(adapter);
		// Routes the list's pull-down to `onRefresh` and its load-more to `onLoadMore`.
		this.listView.setXListViewListener(this); 
		adapter.notifyDataSetChanged();
        
		// 列表项点击监听
		this.listView.setOnItemClickListener(new ItemClickListener(this));
		this.errorPage = (SogouErrorPage)findViewById(R.id.expression_inboard_network_error_page);
		this.loadingLayout = (RelativeLayout) this.findViewById(R.id.expression_inboard_loading_layout);
		View retryLink = this.findViewById(R.id.expression_error_retry_link);
		retryLink.setOnClickListener(new RetryClickListener(this));
		// Without a usable SD card, no request is sent and only the SD card error page is shown.
		if (Environment.isCanUseSdCard()) {
			this.showLoading();
			onRefresh(); // 初始加载
		}else{
			showEmptyState();
		}
	}

	/**
	 * Builds or reuses the background request for the current `startIndex`; the result arrives
	 * later through `onWorkFinished`.
	 */
	private void requestMoreSymbols() {

		log("sendMoreExpressionRequest !!!!!!!!!!!!");
		// With no network, no request is made; message 2 is posted with `arg1` 3, the same `what`
		// code that `onWorkFinished` uses for non-35 results.
		if (!Environment.isNetworkAvailable(appContext)) {
			Message msg = handler.obtainMessage();
			msg.what = 2;
			msg.arg1 = 3;
			handler.sendMessage(msg);
		} else {
			// A `startIndex` of 0 means the first page: indices 0..29. Otherwise the range is
			// `startIndex`..`startIndex`+19.
			if (startIndex == 0) {
				endIndex = firstPageSize - 1;
			} else {
				endIndex = startIndex + pageSize - 1;
			}
			// `findRequest` returns -1 when no request of type 135 is held by the service, so a
			// new one is built. Otherwise the existing request's worker is re-pointed to the new
			// range and restarted, which avoids running two list requests at once.
			if (BackgroundService.getInstance(this.appContext).findRequest(135) == -1) {
				this.symbolRequest = new SymbolRequest(this.appContext);
				symbolRequest.setAuthorId(authorId);
				symbolRequest.setRange(startIndex, endIndex);
				symbolRequest.setForegroundWindowListener(this);
				this.request = RequestFactory.createRequest(135, null, null, null, symbolRequest, null,
						false);
				request.setParams(new RequestParams());
				symbolRequest.bindRequest(request);
				BackgroundService.getInstance(appContext).addRequest(request);
			} else {
				// If the service reports the request but `getRequest` returns null, nothing is
				// sent on this call.
				request = BackgroundService.getInstance(appContext).getRequest(135);
				if (request != null) {
					symbolRequest = (SymbolRequest) request.getWorker();
					symbolRequest.setAuthorId(authorId);
					symbolRequest.setRange(startIndex, endIndex);
					request.setForegroundWindowListener(this);
					request.restart();
				}
			}
		}
	}
	@Override
	protected void onResume() {
		log("==== onResume =====");
		super.onResume();
		// Rescans the directory before recomputing states, so files added or removed while the
		// page was hidden show the right button.
		loadLocalFiles();
		restoreDownloadStates();
		if(adapter != null){
			adapter.notifyDataSetChanged();
		}
		// onStop cancelled the first page while it loaded: the load starts again.
		if (request != null && request.isCancelled()
				&& loadingLayout.getVisibility() == View.VISIBLE) {
			onRefresh();
		}
	}
	
	private View.OnClickListener actionListener = new ActionClickListener(this);

	/**
	 * Puts an item back to "not downloaded" with progress 0, asks the handler (message 6) to
	 * redraw that row, and cancels the task stored under the URL. A null URL or an out-of-range
	 * index changes nothing; the cancelled task stays in `downloadTasks`.
	 */
	private void resetDownloadState(int dataIndex, String url) {
		if (url != null) {
			log("download url =" + url +" , dataIndex = " + dataIndex);
			if(dataIndex >= 0 && dataIndex < symbolInfos.size()){
				SymbolInfo info = symbolInfos.get(dataIndex);
				info.state = 2;
				info.progress = 0;
				Message msg = handler.obtainMessage();
				msg.what = 6;
				msg.arg1 = dataIndex;
				handler.sendMessage(msg);
				if (downloadTasks != null && downloadTasks.containsKey(url)) {
					DownloadTask task = downloadTasks.get(url);
					task.cancel();
				}
			}
		}
	}

	/**
	 * The SD card is checked before the network, so with neither available only the SD card
	 * message (11, `arg1` 4) is sent. The network case sends 11 with `arg1` 1.
	 */
	private void startDownload(int dataIndex, String url) {
		log("startDownload dataIndex = "+dataIndex + ", url = "+url);
		if (!Environment.isCanUseSdCard()) {
			if (handler != null) {
				Message msg = handler.obtainMessage();
				msg.what = 11;
				msg.arg1 = 4;
				handler.sendMessage(msg);
			}
		} else if (!Environment.isNetworkAvailable(this.appContext)) {
			if (handler != null) {
				Message msg = handler.obtainMessage();
				msg.what = 11;
				msg.arg1 = 1;
				handler.sendMessage(msg);
			}
		} else if (dataIndex >= 0 && symbolInfos.size() > dataIndex) {
			StatisticsData.getInstance(getApplicationContext());
			// Counts a download start in the shared statistics table; `getInstance` is called
			// first, before the static array is touched.
			StatisticsData.counters[1542]++;
			SymbolInfo info = symbolInfos.get(dataIndex);
			info.state = 3;
			info.progress = 0;
			Message msg = handler.obtainMessage();
			msg.what = 6;
			msg.arg1 = dataIndex;
			handler.sendMessage(msg);
			
			// The `url` argument is replaced by the item's own URL, so `downloadTasks` is always
			// keyed by the URL stored in `symbolInfos`.
			url = symbolInfos.get(dataIndex).url;
			String saveName = symbolInfos.get(dataIndex).name;
			DownloadTask downloadTask = SymbolDownloader.download(this.appContext, url, saveName,
					downloadListener, 0);
			// `downloadTasks` is null after `releaseResources`, so it is recreated here.
			if (downloadTasks == null) {
				downloadTasks = new HashMap<String, DownloadTask>();// 创建hashmap对象
			}
			downloadTasks.put(url, downloadTask);
		}
	}

	/**
	 * One listener is shared by every download; `restoreDownloadStates` re-attaches it to
	 * downloads that survived the page being recreated.
	 */
	public DownloadListener downloadListener = new DownloadStateListener(this);

	/**
	 * Redraws only the row for `dataIndex`, and only when it is on screen. Data rows sit one list
	 * position after their index: `dataIndex` 4 is position 5, and with a first visible position
	 * of 3 the row is child 2.
	 */
	private void updateItemView(int dataIndex) {
		if (symbolInfos != null && dataIndex >= 0 && dataIndex < symbolInfos.size()) {
			int start = listView.getFirstVisiblePosition();
			int end = listView.getLastVisiblePosition();
			int position = dataIndex + 1;
			if (position >= start && position <= end) {
				int index = position - start;
				View view = listView.getChildAt(index);
				SymbolViewHolder holder = (SymbolViewHolder) view.getTag();
				if (holder != null) {
					switch (symbolInfos.get(dataIndex).state) {
					case 1: // 本地已存在
						holder.action.setClickable(false);
						holder.progressBar.setVisibility(View.GONE);
						holder.action.setBackgroundDrawable(this.getResources().getDrawable
								(2130837606));
						holder.action.setText(this.getString(2131429225));
						holder.action.setTextColor(getResources().getColor(2131558429));
						break;
					case 2: // 未下载
						holder.action.setClickable(true);
						holder.progressBar.setVisibility(View.GONE);
						holder.action.setBackgroundDrawable(this.getResources().getDrawable(2130837722));
						holder.action.setText(this.getString(2131427507));
						holder.action.setTextColor(getResources().getColor(2131558498));
						break;
					case 3: // 下载中，显示进度
						holder.action.setClickable(true);
						holder.progressBar.setVisibility(View.VISIBLE);
						holder.progressBar.setProgress(symbolInfos.get(dataIndex).progress);
						holder.action.setBackgroundColor(this.getResources().getColor(2131558806));
						holder.action.setText(this.getResources().getString(2131427450));
						holder.action.setTextColor(this.getResources().getColor(2131558840));
						break;
					default:
						break;
					}
				}

			}
		}
	}

	@Override
	public void onRefresh() {
		// Removing any pending message 7 before posting a new one collapses repeated pulls within
		// 500 ms into a single refresh.
		handler.removeMessages(7);
		handler.sendEmptyMessageDelayed(7, 500);
	}

	/**
	 * Load and clean runnables share the same single-thread executor, so they run one at a time in
	 * submission order.
	 */
	private void loadSymbols(){
		if (this.executor == null)
			executor = Executors.newSingleThreadExecutor();
		SymbolLoadRunnable loadRun = new SymbolLoadRunnable(this);
		if (!executor.isShutdown())
			executor.execute(loadRun);
	}
	@Override
	public void onLoadMore() {
		// Same debounce as `onRefresh`, but for load-more, using message 8.
		handler.removeMessages(8);
		handler.sendEmptyMessageDelayed(8, 500);
	}

	private void cleanCache() {
		if (this.executor == null)
			executor = Executors.newSingleThreadExecutor();
		SymbolCleanRunnable cleanRun = new SymbolCleanRunnable(this);
		if (!executor.isShutdown())
			executor.execute(cleanRun);
	}
	/**
	 * Recomputes every item's state. Each item starts at 2. It becomes 3, with the live progress,
	 * if the service still holds a download request (116, 7) for its URL. Otherwise it becomes 1
	 * when a local file name, with everything from its last underscore removed, equals the item
	 * name; for example `smile_2` matches an item named `smile`.
	 */
	private void restoreDownloadStates() {
		if (symbolInfos == null || localFiles == null) {
			return;
		}
		int size = symbolInfos.size();
		int localSize = localFiles.size();
		for (int i = 0; i < size; i++) {
			symbolInfos.get(i).state = 2;
			String url = symbolInfos.get(i).url;
			BackgroundRequest tempRequest;
			DownloadTask downloadTask;
			// The assignments inside the condition run only when the earlier checks pass, thanks
			// to `&&` short-circuiting, so `downloadTask` is set only on the branch that uses it.
			if (BackgroundService.getInstance(this.appContext).findRequest(116, 7, url) != -1
					&& (tempRequest = BackgroundService.getInstance(this.appContext).getRequest(116,
							7, url)) != null
					&& (downloadTask = (DownloadTask) tempRequest.getWorker()) != null) {
				// 下载仍在进行，重新绑定下载监听
				symbolInfos.get(i).state = 3;
				symbolInfos.get(i).progress = downloadTask.getProgress();
				downloadTask.setDownloadListener(downloadListener);
				if (downloadTasks == null) {
					downloadTasks = new HashMap<String, DownloadTask>();
				}
				downloadTasks.put(url, downloadTask);
			} else {
				String name = symbolInfos.get(i).name;
				boolean exists = false;
				for (int j = 0; j < localSize; j++) {
					String fileName = localFiles.get(j);
					int startPosition = fileName.lastIndexOf("_");
					// A file name without an underscore never matches any item.
					if (startPosition >= 0) {
						String imgName = fileName.substring(0, startPosition);
						if (imgName.equals(name)) {
							exists = true;
							break;
						}
					}
				}
				if (exists) {
					symbolInfos.get(i).state = 1;
				}
			}
		} // for end ..
	}

	/**
	 * Returns true only when the request produced a non-null list. `isEnd` is updated even when
	 * the list is null. On a refresh the old items are dropped; otherwise the new page is appended
	 * after them.
	 */
	private boolean parseSymbolInfos() {
		boolean result = false;
		if (symbolRequest != null) {
			List<SymbolInfo> tmpSymbolInfos = symbolRequest.getResult().getSymbolInfos();
			isEnd = symbolRequest.getResult().isEnd();
			if (tmpSymbolInfos != null) {
				log("tmpSymbolInfos.size  =  "+tmpSymbolInfos.size()+" , isEnd = "+isEnd+" , isRefresh = "+isRefresh);
				if(isRefresh && symbolInfos != null) {
					symbolInfos.clear();
				    symbolInfos = null;
				}
				if (symbolInfos == null) {
					symbolInfos = new ArrayList<SymbolInfo>();
				}
				symbolInfos.addAll(tmpSymbolInfos);
				isRefresh = false;
				result = true;
				log("======= parseSymbolInfoFromJson  success ========= mSymbolInfos.size = " + symbolInfos.size());

				// Newly appended items need their state computed, so the local files are rescanned
				// and all states restored after every merge.
				loadLocalFiles();
				restoreDownloadStates();
			}
		}
		return result;
	}

	/**
	 * `File.list` returns null when the directory is missing or cannot be read; in that case the
	 * previous `localFiles` contents are kept.
	 */
	private void loadLocalFiles() {
		try {
			String filePath = PathConstants.SYMBOL_PATH;
			File f = new File(filePath);
			String[] localPicList = f.list();
			if (localPicList != null) {
				localFiles.clear();
				for (int i = 0; i < localPicList.length; i++) {
					String fileName = localPicList[i];
					localFiles.add(fileName);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The list, the loading layout and the error page are shown one at a time; each `show...`
	 * method makes one visible and hides the other two.
	 */
	private void showListView() {
		log("show list view !!!!!!!!!!!!!!");
		this.listView.setVisibility(View.VISIBLE);
		this.loadingLayout.setVisibility(View.GONE);
		this.errorPage.setVisibility(View.GONE);
		adapter.notifyDataSetChanged();

	}

	private void showEmptyState(){
		// Does nothing once any of the three views is null.
		if(listView !=null && loadingLayout != null && errorPage != null){
			this.listView.setVisibility(View.GONE);
			this.loadingLayout.setVisibility(View.GONE);
			this.errorPage.setVisibility(View.VISIBLE); 
			this.errorPage.showSdcardError();
		}
	}
	/**
	 * Assumes the loading image's drawable is an `AnimationDrawable`, and starts it each time
	 * loading is shown.
	 */
	private void showLoading() {
		this.listView.setVisibility(View.GONE);
		this.loadingLayout.setVisibility(View.VISIBLE);
		this.errorPage.setVisibility(View.GONE);
		ImageView loadingImageView = (ImageView) this.loadingLayout
				.findViewById(R.id.expression_inboard_loading_img);
		AnimationDrawable loadingAnimation = (AnimationDrawable) loadingImageView
				.getDrawable();
		loadingAnimation.start();
	}
	/**
	 * `whichPage` 1 shows a text message, 3 shows a retry control wired to `errorRetryListener`,
	 * and any other value shows the generic error.
	 */
	private void showErrorState(int whichPage) {
		if(listView !=null && loadingLayout != null && errorPage != null){
			this.listView.setVisibility(View.GONE);
			this.loadingLayout.setVisibility(View.GONE);
			this.errorPage.setVisibility(View.VISIBLE); 
			switch (whichPage) {
			case 1:
				this.errorPage.showMessage(1, getResources().getString(2131427543));
				break;
			case 3:
				this.errorPage.showRetry(errorRetryListener);
				break;
			default:
				this.errorPage.showError();
				break;
			}
		}
	}
	 /**
	  * Field initializers run at construction, before `onCreate`, so this listener exists by the
	  * time `showErrorState` can be called.
	  */
	 private View.OnClickListener errorRetryListener = new ErrorRetryListener(this);

	/**
	 * Maps `type` 1 to 6 to a string resource; `type` 5 formats `message` into its string. An
	 * unknown type still shows a toast, with empty text.
	 */
	private void showToast(int type, String message) {
		String text = "";
		switch (type) {
		case 1:
			text = getString(2131430238);
			break;
		case 2:
			text = getString(2131430240);
			break;
		case 3:
			text = getString(2131427568);
			break;
		case 4:
			text = getString(2131427566);
			break;
		case 5:
			text = getString(2131427570, message);
			break;
		case 6:
			text = getString(2131427572);
			break;
		default:
			break;
		}
		if(toast != null){
			toast.setDuration(Toast.LENGTH_LONG);
			toast.setText(text);
			toast.show();
		}else{
			toast =Toast.makeText(this.getApplicationContext(),text, Toast.LENGTH_LONG);
			toast.show(); 
		}
	}
	@Override
	public void onWindowPrepared() {

	}

	@Override
	public void onWindowShown() {

	}

	@Override
	public void onWindowClosed() {

	}

	@Override
	public void onWorkStarted() {

	}

	/**
	 * Without an SD card, the error page replaces any result. Result 35 becomes message 10; every
	 * other result is forwarded as message 2 with the code in `arg1`.
	 */
	@Override
	public void onWorkFinished(int result) {
		if (!Environment.isCanUseSdCard()) {
			showEmptyState();
			return;
		}
		switch (result) {
		case 35:
			handler.sendEmptyMessage(10);
			break;
		default:
			Message msg = handler.obtainMessage();
			msg.what = 2;
			msg.arg1 = result;
			handler.sendMessage(msg);
			break;
		}
	}

	@Override
	public void onWorkCanceled() {

	}


	/**
	 * Clears the holder's references and the view's tag, so the view cannot be rebound through its
	 * old holder afterwards.
	 */
	private void recycleView(View view) {
		if (view != null && view.getTag() != null) {
			SymbolViewHolder holder = (SymbolViewHolder) view.getTag();
			recycleViewHolder(holder);
			view.setTag(null);
		}
	}

	private void recycleViewHolder(SymbolViewHolder holder) {
		if (holder != null) {
			holder.resultImage.setImageDrawable(null);
			holder.action = null;
			holder.progressBar = null;
			holder.resultImage = null;
			holder.container = null;
			holder.url = null;
			holder.fileName = null;
		}
	}
	
	private void log(String message) {
	}

	@Override
	protected void onStop() {
		super.onStop();
		if(symbolRequest != null){
			symbolRequest.cancel();
		}
		if(executor != null && !executor.isShutdown()){
			executor.shutdownNow();
		}
		executor= null;
		
	}

	@Override
	protected void onDestroy() {
		// Releases the page's state before the superclass finishes destroying the activity.
		releaseResources();
		super.onDestroy();
	}
	/**
	 * Pending handler messages are removed first, so no queued message runs against the fields
	 * nulled below. Child rows are recycled before the adapter is detached.
	 */
	public void releaseResources() {
		if(handler != null){
			handler.removeCallbacksAndMessages(null);
		}
		if (listView != null) {
			listView.setOnItemClickListener(null);
			for (int i = 0; i < listView.getChildCount(); i++) {
				View view = listView.getChildAt(i);
				recycleView(view);
				Environment.unbindDrawablesAndRecycle(view);
			}
			listView.setAdapter(null);
		}
		if (downloadTasks != null) {
			downloadTasks.clear();
			downloadTasks = null;
		}
		if (symbolInfos != null) {
			symbolInfos.clear();
			symbolInfos = null;
		}
		if (localFiles != null) {
			localFiles.clear();
			localFiles = null;
		}
		if (adapter != null) {
			SymbolAdapter.releaseImages(adapter);
			SymbolAdapter.clearData(adapter);
		    adapter = null;
		}
		if(symbolRequest != null){
			symbolRequest.cancel();
			symbolRequest = null;
		}
		if(toast != null){
			toast.cancel();
			toast = null;
		}
		if(executor != null && !executor.isShutdown()){
			executor.shutdownNow();
		}
		executor= null;
		appContext = null;
		inflater = null;
		request = null;
		errorPage = null;
		loadingLayout = null;
	}

}
