/*
 * Shows one author's expression packs in a paged, pull-to-refresh list and lets the user download
 * them item by item. onCreate reads the author id and builds the views. Refresh and load-more
 * gestures post delayed handler messages, and RefreshTask or LoadMoreTask objects run on a
 * single-thread executor, while requestExpressions registers or restarts one background request
 * for the current index range. parseExpressionInfos replaces the list (on refresh) or appends a
 * page to it, and matchLocalDownloads sets each entry's status from running download requests and
 * files in the expression directory. Downloads are tracked by URL in downloadTasks, and single
 * rows are redrawn in place. onStop cancels the request and executor, and onDestroy releases all
 * held objects.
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

import unnamed.ActivityHandler;
import unnamed.BackClickListener;
import unnamed.BackgroundRequest;
import unnamed.DownloadListener;
import unnamed.DownloadTask;
import unnamed.ErrorRetryListener;
import unnamed.ExpressionAdapter;
import unnamed.ExpressionDownloadListener;
import unnamed.ExpressionInfo;
import unnamed.ExpressionRequest;
import unnamed.ForegroundWindowListener;
import unnamed.ItemClickListener;
import unnamed.LoadMoreTask;
import unnamed.PathConstants;
import unnamed.PullRefreshListener;
import unnamed.RefreshTask;
import unnamed.RequestFactory;
import unnamed.RequestParams;
import unnamed.SymbolDownloader;
import unnamed.ViewHolder;

/**
 * 作者详情页的更多表情页
 */
public class AuthorMoreExpressionActivity extends Activity implements ForegroundWindowListener,
        PullRefreshListener
{

    private static String                       logTag            = "AuthorMoreExpressionActivity";

    /**
     * Entry names of the expression directory, reloaded by loadLocalFileNames; matchLocalDownloads
     * reads each one as name_size and compares the part before the last underscore.
     */
    private ArrayList<String>                   localFileNames;

    private AuthorMoreListView                  listView;

    private ExpressionAdapter                   adapter;

    private Context                             appContext;

    /**
     * Download tasks keyed by download URL, so onDownloadReady can cancel the task for a URL;
     * starting the same URL again overwrites the earlier entry.
     */
    private HashMap<String, DownloadTask>       downloadTasks;

    private RelativeLayout                      loadingLayout;

    private SogouErrorPage                      errorPage;

    private LayoutInflater                      inflater          = null;

    private int                                 firstPageSize     = 30;                             // 首次请求的个数
    private int                                 pageSize          = 20;                             // 加载更多时请求的个数
    /**
     * Inclusive index range of the next page: startIndex is set from outside through
     * setStartIndex, and endIndex is computed from it in requestExpressions.
     */
    private int                                 startIndex        = 0;
    private int                                 endIndex          = 0;

    private boolean                             refreshing        = false;                          // 是否是下来刷新动作，true为刷新，false为加载更多
    private boolean                             endReached        = false;                          // 是否到底部
    /**
     * Single-thread executor shared by refresh and load-more tasks, so they run one at a time in
     * submission order; created lazily and discarded in onStop.
     */
    private ExecutorService                     executor;
    /**
     * One toast is kept and reused by showToast.
     */
    private Toast                               toast;

    /**
     * The code here posts to it by message code: 2 for request errors, 6 for a row redraw, 7 for
     * refresh, 8 for load more, 10 for status 35, 11 for download toasts.
     */
    private Handler                             handler           = new ActivityHandler(this);

    /**
     * Worker of the current page request; parseExpressionInfos reads its response, and onStop and
     * releaseResources cancel it.
     */
    private ExpressionRequest                   expressionRequest;

    /**
     * All loaded entries in list order; the dataIndex taken by the download and redraw methods
     * indexes this list. It stays null until the first page parses.
     */
    private List<ExpressionInfo>                expressionInfos;
    
    /**
     * Read from the "author_id" intent extra; stays null when the extra is missing and is passed
     * to the request as-is.
     */
    private String authorId;

    // 普通请求的request对象
    private BackgroundRequest                   request;

    // ======================下载监听回调接口=================================
    public DownloadListener                     downloadListener  = new ExpressionDownloadListener(this);

    // ======================无数据时的动作监听接口=================================
    private View.OnClickListener                retryClickListener = new ErrorRetryListener(this);


    /**
     * These static methods give code outside the class reach into private state; each one only
     * reads, assigns or forwards to the member it names.
     */
    public static int getEndIndex(AuthorMoreExpressionActivity authorMoreExpressionActivity) {
		return authorMoreExpressionActivity.endIndex;
	}
    
    
    /**
     * Assigns and returns the new start index; the next requestExpressions derives endIndex from
     * it.
     */
    public static int setStartIndex(AuthorMoreExpressionActivity authorMoreExpressionActivity , int startIndex) {
		return authorMoreExpressionActivity.startIndex = startIndex;
	}


	public static Context getAppContext(AuthorMoreExpressionActivity authorMoreExpressionActivity) {
		return authorMoreExpressionActivity.appContext;
	}

	public static Handler getHandler(AuthorMoreExpressionActivity authorMoreExpressionActivity) {
		return authorMoreExpressionActivity.handler;
	}

	public static LayoutInflater getInflater(AuthorMoreExpressionActivity authorMoreExpressionActivity) {
		return authorMoreExpressionActivity.inflater;
	}

    public static ExpressionAdapter getAdapter(AuthorMoreExpressionActivity authorMoreExpressionActivity) {
		return authorMoreExpressionActivity.adapter;
	}

	public static AuthorMoreListView getListView(AuthorMoreExpressionActivity authorMoreExpressionActivity) {
		return authorMoreExpressionActivity.listView;
	}

	/**
	 * Returns the live map rather than a copy, so callers share the instance that releaseResources
	 * later clears and drops.
	 */
	public static HashMap getDownloadTasks(AuthorMoreExpressionActivity authorMoreExpressionActivity) {
		return authorMoreExpressionActivity.downloadTasks;
	}

	public static List getExpressionInfos(AuthorMoreExpressionActivity authorMoreExpressionActivity) {
		return authorMoreExpressionActivity.expressionInfos;
	}

	public static void triggerShowLoading(AuthorMoreExpressionActivity authorMoreExpressionActivity) {
		authorMoreExpressionActivity.showLoading();
		
	}

	public static void triggerShowErrorPage(AuthorMoreExpressionActivity authorMoreExpressionActivity, int type) {
		authorMoreExpressionActivity.showErrorPage(type);
	}

	public static void triggerDownloadReady(AuthorMoreExpressionActivity authorMoreExpressionActivity, int dataIndex, String url) {
		authorMoreExpressionActivity.onDownloadReady(dataIndex, url);
		
	}

	public static void triggerLog(AuthorMoreExpressionActivity authorMoreExpressionActivity, String text) {
		authorMoreExpressionActivity.log(text);
		
	}

	public static boolean isEnd(AuthorMoreExpressionActivity authorMoreExpressionActivity) {
		return authorMoreExpressionActivity.endReached;
	}

	/**
	 * When set to true, the next parseExpressionInfos replaces the list instead of appending to
	 * it.
	 */
	public static boolean setRefresh(AuthorMoreExpressionActivity authorMoreExpressionActivity , boolean refreshing) {
		return authorMoreExpressionActivity.refreshing=refreshing;
	}

	public static void triggerShowListView(AuthorMoreExpressionActivity authorMoreExpressionActivity) {
		authorMoreExpressionActivity.showListView();
		
	}

	public static void triggerRefreshItem(AuthorMoreExpressionActivity authorMoreExpressionActivity, int dataIndex) {
		authorMoreExpressionActivity.refreshItemView(dataIndex);
		
	}

	public static void triggerStartDownload(AuthorMoreExpressionActivity authorMoreExpressionActivity, int dataIndex, String url) {
		authorMoreExpressionActivity.startDownload(dataIndex , url);
	}

	public static boolean triggerParseExpressionInfos(AuthorMoreExpressionActivity authorMoreExpressionActivity) {
		return authorMoreExpressionActivity.parseExpressionInfos();
	}

	public static void triggerRefreshTask(AuthorMoreExpressionActivity authorMoreExpressionActivity) {
		authorMoreExpressionActivity.runRefreshTask();
		
	}

	public static void triggerShowToast(AuthorMoreExpressionActivity authorMoreExpressionActivity, int status, String name) {
		authorMoreExpressionActivity.showToast(status , name);
	}

	public static void triggerLoadMore(AuthorMoreExpressionActivity authorMoreExpressionActivity) {
		authorMoreExpressionActivity.runLoadMoreTask();
	}

	public static void triggerRequest(AuthorMoreExpressionActivity authorMoreExpressionActivity) {
		authorMoreExpressionActivity.requestExpressions();
	}

	/**
	 * The inflater, download map and file-name list are created before initView, because initView
	 * may schedule the first load.
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.author_more_expression_activity);
        appContext = getApplicationContext();
        inflater = (LayoutInflater) appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        downloadTasks = new HashMap<String, DownloadTask>();
        localFileNames = new ArrayList<String>();
        if(getIntent()!=null)
        {
        	authorId = getIntent().getStringExtra("author_id");
        }
        initView();
    }

    /**
     * Binds the list, adapter, error page and loading layout, then either shows the loading
     * animation and schedules the first refresh, or shows the storage error; in that case no
     * request is made.
     */
    public void initView()
    {
        TextView tabTitleView = (TextView) findViewById(R.id.tab_title_id);
        tabTitleView.setText(getString(R.string.expression_activity));
        listView = (AuthorMoreListView) findViewById(R.id.author_more_expression_list_view);
        adapter = new ExpressionAdapter(this , appContext);
        listView.setAdapter(adapter);
        // This activity receives the list's refresh and load-more callbacks.
        listView.setXListViewListener(this);
        adapter.notifyDataSetChanged();
        // Item clicks go to an ItemClickListener that holds this activity.
        listView.setOnItemClickListener(new ItemClickListener(this));
        errorPage = (SogouErrorPage) findViewById(R.id.sogou_error_page);
        loadingLayout = (RelativeLayout) findViewById(R.id.loading_layout);
        // 设置返回按钮的监听事件
        View tabReturnView = findViewById(R.id.tab_return_id);
        tabReturnView.setOnClickListener(new BackClickListener(this));
        if (Environment.isCanUseSdCard())
        {
            showLoading();
            onRefresh();
        }
        else
        {
            showErrorView();
        }
       
    }

    /**
    * 根据作者ID分页请求表情
    **/
    private void requestExpressions()
    {
        // Without network, message 2 is posted with arg1 3, the value that showErrorPage turns
        // into the retry view, and no request is sent.
        log("sendMoreExpressionRequest !!!!!!!!!!!!");
        // 判断网络情况
        if (!Environment.isNetworkAvailable(appContext))
        {
            // 提示网络错误信息
            Message message = handler.obtainMessage();
            message.what = 2;
            message.arg1 = 3;
            handler.sendMessage(message);
            return;
        }
        // 如果是第一次加载，则pageSize大于平时的pagesize
        if (startIndex == 0)
        {
            // First page: endIndex = 30 - 1 = 29, so indices 0 to 29. A later page with startIndex
            // 30 gets endIndex = 30 + 20 - 1 = 49.
            endIndex = firstPageSize - 1;
        }
        else
        {
            endIndex = startIndex + pageSize - 1;
        }
        // 如果后台任务里没有表情包请求
        if (BackgroundService.getInstance(appContext).findRequest(132) == -1)
        {
            // No request of type 132 is queued: a new worker is built for this author and range,
            // wrapped in a request, bound to it, and only then handed to the background service.
            expressionRequest = new ExpressionRequest(appContext);
            expressionRequest.setAuthorId(authorId);
            expressionRequest.setRange(startIndex, endIndex);
            expressionRequest.setForegroundWindowListener(this);
            request = RequestFactory.createRequest(132, null, null, null,
                    expressionRequest, null, false);
            RequestParams requestParams = new RequestParams();
            request.setParams(requestParams);
            expressionRequest.bindRequest(request);
            BackgroundService.getInstance(appContext).addRequest(request);
        }
        else
        {
            // A type-132 request already exists: its worker is reused and restarted with the new
            // author and range instead of adding a second request. If getRequest returns null,
            // nothing is sent.
            request = BackgroundService.getInstance(appContext).getRequest(
                    132);
            if (request != null)
            {
                expressionRequest = (ExpressionRequest) request.getWorker();
                expressionRequest.setAuthorId(authorId);
                expressionRequest.setRange(startIndex, endIndex);
                request.setForegroundWindowListener(this);
                request.restart();
            }
        }
    }

    /**
     * Status is rebuilt from running downloads and files on disk so the rows reflect downloads
     * that started or finished while the activity was not visible.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        log("==== onResume =====");
        loadLocalFileNames();
        matchLocalDownloads();
        if (adapter != null)
        {
            adapter.notifyDataSetChanged();
        }
        // onStop cancelled the first page while it loaded: the load starts again.
        if (request != null && request.isCancelled()
                && loadingLayout.getVisibility() == View.VISIBLE)
        {
            onRefresh();
        }
    }

    /**
    * 停止下载：该项恢复为未下载
    **/
    private void onDownloadReady(int dataIndex, String downloadUrl)
    {
        // Null URLs and out-of-range indices are ignored. The entry returns to status 2 with
        // progress 0, and a redraw is posted before the task is cancelled; the task stays in
        // downloadTasks.
        if (downloadUrl != null)
        {
            log("download url =" + downloadUrl + " , dataIndex = " + dataIndex);
            if (dataIndex >= 0 && dataIndex < expressionInfos.size())
            {
                ExpressionInfo tmpExpressionInfo = expressionInfos.get(dataIndex);
                tmpExpressionInfo.status = 2;
                tmpExpressionInfo.progress = 0;
                Message message = handler.obtainMessage();
                message.what = 6;
                message.arg1 = dataIndex;
                handler.sendMessage(message);
                // 停止下载
                if (downloadTasks != null && downloadTasks.containsKey(downloadUrl))
                {
                    downloadTasks.get(downloadUrl).cancel();
                }
            }
        }
    }

    /**
    * 根据dataIndex 开始下载
    **/
    private void startDownload(int dataIndex, String currentUrl)
    {
        log("startDownload dataIndex = " + dataIndex + ", url = " + currentUrl);
        // Checks run in order: storage first (message 11, arg1 4), then network (arg1 1), then
        // index bounds; an out-of-range index does nothing at all.
        if (!Environment.isCanUseSdCard())
        {
            // 没有sd卡，不能下载
            if (handler != null)
            {
                Message msg = handler.obtainMessage();
                msg.what = 11;
                msg.arg1 = 4;
                handler.sendMessage(msg);
            }
        }
        else if (!Environment.isNetworkAvailable(appContext))
        {
            // 没有网络时不能下载
            if (handler != null)
            {
                Message msg = handler.obtainMessage();
                msg.what = 11;
                msg.arg1 = 1;
                handler.sendMessage(msg);
            }
        }
        else if (dataIndex >= 0 && expressionInfos.size() > dataIndex)
        {
            // Counts each download start in the statistics counters.
            StatisticsData.getInstance(getApplicationContext()).counters[1530]++;
            ExpressionInfo tmpExpressionInfo = expressionInfos.get(dataIndex);
            // The entry becomes status 3 with progress 0 and a redraw is posted before the task is
            // created, so the row already shows the stop button.
            tmpExpressionInfo.status = 3;
            tmpExpressionInfo.progress = 0;
            // 更新UI
            Message message = handler.obtainMessage();
            message.what = 6;
            message.arg1 = dataIndex;
            handler.sendMessage(message);
            // 生成任务，并启动下载
            String downloadUrl = expressionInfos.get(dataIndex).url;
            String expressionName = expressionInfos.get(dataIndex).fileName;
            boolean isUnzip = expressionInfos.get(dataIndex).needUnzip;
            // The task reports to this activity's downloadListener; url, fileName and needUnzip
            // all come from the same entry.
            DownloadTask task = SymbolDownloader.download(appContext, downloadUrl, expressionName, isUnzip,
                    downloadListener, 0);
            if (downloadTasks == null)
            {
                downloadTasks = new HashMap<String, DownloadTask>();
            }
            downloadTasks.put(downloadUrl, task);
        }
    }

    /**
    * 下载，解压安装时局部更新UI状态
    **/
    private void refreshItemView(int dataIndex)
    {
        // Redraws one row without notifying the adapter; a null list or an out-of-range index does
        // nothing.
        if (expressionInfos == null || dataIndex < 0 || dataIndex >= expressionInfos.size())
        {
            return;
        }
        int firstVisibleItemIndex = listView.getFirstVisiblePosition();
        int lastVisibleItemIndex = listView.getLastVisiblePosition();
        // List positions run one ahead of data indices, so position 0 holds no entry. Example:
        // dataIndex 4 becomes position 5; with first visible position 3, the row is child 2.
        dataIndex = dataIndex + 1;
        // Rows off screen are left unchanged.
        if (dataIndex < firstVisibleItemIndex || dataIndex > lastVisibleItemIndex)
            return;
        View view = listView.getChildAt(dataIndex - firstVisibleItemIndex);
        ViewHolder holder = (ViewHolder) view.getTag();
        if (holder != null)
        {
            // Status 3 means downloading, 2 not downloaded, 1 present locally; any other value
            // leaves the row as it is.
            switch (expressionInfos.get(dataIndex - 1).status)
            {
                case 3:
                { // 当前处于下载中的状态
                    holder.actionButton.setClickable(true);
                    holder.progressBar.setVisibility(View.VISIBLE);
                    holder.actionButton.setText(appContext.getString(R.string.stoping_download));
                    holder.actionButton.setTextColor(appContext.getResources().getColor(
                            R.color.expression_detail_download_btn_pause_text));
                    // Stores the data index in the button id.
                    holder.actionButton.setId(dataIndex - 1);
                    holder.actionButton.setBackgroundColor(appContext.getResources().getColor(
                            R.color.expression_detail_download_btn_pause_bg));
                    holder.progressBar.setProgress(expressionInfos.get(dataIndex - 1).progress);
                }
                    break;
                case 2:
                { // 没有下载到本地时
                    holder.actionButton.setClickable(true);
                    holder.progressBar.setVisibility(View.GONE);
                    holder.actionButton.setText(appContext.getString(R.string.download));
                    holder.actionButton.setTextColor(appContext.getResources().getColor(
                            R.color.expression_detail_download_btn_text));
                    holder.actionButton.setBackgroundDrawable(appContext.getResources().getDrawable(
                            R.drawable.symbol_download_btn_normal));
                }
                    break;
                case 1:
                { // 存在本地，
                    // A locally present pack gets a button that can't be clicked.
                    holder.actionButton.setClickable(false);
                    holder.progressBar.setVisibility(View.GONE);
                    holder.actionButton.setText(appContext.getString(R.string.installed_expression));
                    holder.actionButton.setTextColor(appContext.getResources().getColor(
                            R.color.expression_list_btn_downloaded_text));
                    holder.actionButton.setBackgroundDrawable(appContext.getResources().getDrawable(
                            R.drawable.expression_list_btn_selector));
                }
                    break;
            }
        }
    }

    /**
     * Debounces refresh: a pending message 7 is removed and a new one posted 500 ms later, so
     * several pulls within half a second give one refresh.
     */
    @Override
    public void onRefresh()
    {
        handler.removeMessages(7);
        handler.sendEmptyMessageDelayed(7, 500);
    }

    /**
     * Submits a RefreshTask, creating the executor if onStop discarded it. If the executor is shut
     * down but not yet replaced, the task is dropped.
     */
    private void runRefreshTask()
    {
        if (executor == null)
        {
            executor = Executors.newSingleThreadExecutor();
        }
        RefreshTask task = new RefreshTask(this);
        if (!executor.isShutdown())
        {
            executor.execute(task);
        }
    }

    /**
     * Debounces load more the same way with message 8 and a 500 ms delay.
     */
    @Override
    public void onLoadMore()
    {
        handler.removeMessages(8);
        handler.sendEmptyMessageDelayed(8, 500);
    }

    /**
     * Same as runRefreshTask but with a LoadMoreTask; both use one executor, so a refresh and a
     * load more never run at the same time.
     */
    private void runLoadMoreTask()
    {
        if (executor == null)
        {
            executor = Executors.newSingleThreadExecutor();
        }
        LoadMoreTask task = new LoadMoreTask(this);
        if (!executor.isShutdown())
        {
            executor.execute(task);
        }
    }

    /**
    * 检查表情包的安装状态
    **/
    private void matchLocalDownloads()
    {
        // Does nothing until both lists exist. Every entry first becomes 2 (not downloaded) and is
        // then checked against a running download, then against local files.
        if (expressionInfos != null && localFileNames != null)
        {
            int infoSize = expressionInfos.size();
            int fileNameSize = localFileNames.size();
            for (int i = 0; i < infoSize; i++)
            {
                // 默认是未下载到本地中
                expressionInfos.get(i).status = 2;
                String url = expressionInfos.get(i).url;
                // 先匹配后台服务进程中的下载线程
                if (BackgroundService.getInstance(appContext).findRequest(37, 7,
                        url) != -1)
                {
                    // A background request of type 37, 7 for this URL means a download is running:
                    // the entry becomes 3 with the task's progress, the task reports to this
                    // activity from now on and is stored under its URL, and the file check is
                    // skipped.
                    BackgroundRequest tmpBackgroundRequest = BackgroundService.getInstance(appContext).getRequest(
                            37, 7, url);
                    if (tmpBackgroundRequest != null && tmpBackgroundRequest.getWorker() != null)
                    {
                        DownloadTask task = (DownloadTask) tmpBackgroundRequest.getWorker();
                        if (task != null)
                        {
                            expressionInfos.get(i).status = 3;
                            expressionInfos.get(i).progress = task.getProgress();
                            task.setDownloadListener(downloadListener);
                            if (downloadTasks == null)
                            {
                                downloadTasks = new HashMap<String, DownloadTask>();
                            }
                            downloadTasks.put(url, task);
                            continue;
                        }
                    }
                }
                String fileName = expressionInfos.get(i).fileName;
                // 匹配是否存在本地中
                for (int j = 0; j < fileNameSize; j++)
                {
                    String tmpName = localFileNames.get(j);
                    // Local names have the form name_size: for "abc_1024" the name is "abc" and
                    // the size 1024. A name without an underscore never matches, and a size that
                    // can't be parsed, as in "abc_x", gives 0.
                    int index = tmpName.lastIndexOf("_"); // 包含下载完成后的文件大小信息
                    if (index >= 0)
                    {
                        String tmpFileName = tmpName.substring(0, index);
                        String fileSizeStr = tmpName.substring(index + 1);
                        if (tmpFileName.equals(fileName))
                        { // 表情名称匹配
                            expressionInfos.get(i).status = 1;
                            try
                            {
                                expressionInfos.get(i).fileSize = Long.parseLong(fileSizeStr);
                            }
                            catch (Exception e)
                            {
                                expressionInfos.get(i).fileSize = 0;
                            }
                            // The first matching file decides.
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads the worker's response: endReached is updated even when the response has no list.
     * Returns true only when a list was merged; with no worker it returns false.
     */
    private boolean parseExpressionInfos()
    {
        boolean parseSuccess = false;
        if (expressionRequest != null)
        {
            List<ExpressionInfo> tmpExpressionInfos = expressionRequest.getResponse()
                    .getExpressionInfos();
            endReached = expressionRequest.getResponse().isEnd();
            if (tmpExpressionInfos != null)
            {
                log("tmpExpressionInfos.size  =  " + tmpExpressionInfos.size() + " , isEnd = " + endReached
                        + " , isRefresh = " + refreshing);
                // On refresh the old list is dropped and the new page alone fills it; otherwise
                // the page is appended after the earlier ones.
                if (refreshing && expressionInfos != null)
                {
                    expressionInfos.clear();
                    expressionInfos = null;
                }
                if (expressionInfos == null)
                {
                    expressionInfos = new ArrayList<ExpressionInfo>();
                }
                expressionInfos.addAll(tmpExpressionInfos);
                // Cleared here, so later pages append until the next refresh sets it again.
                refreshing = false;
                log("======= parseExpressionInfoFromJson  success ========= mExpressionInfos.size = "
                        + expressionInfos.size());
                // 匹配已安装状态
                loadLocalFileNames();
                matchLocalDownloads();
                parseSuccess = true;
            }
        }
        return parseSuccess;
    }

    /**
     * Replaces localFileNames with the directory's entries. When the directory can't be listed,
     * file.list() returns null and the previous names are kept; exceptions are swallowed.
     */
    private void loadLocalFileNames()
    {
        try
        {
            String filePath = PathConstants.EXPRESSION_PATH;
            File file = new File(filePath);
            String[] fileList = file.list();
            if (fileList != null)
            {
                localFileNames.clear();
                int fileSize = fileList.length;
                for (int i = 0; i < fileSize; i++)
                {
                    String tmpFileName = fileList[i];
                    localFileNames.add(tmpFileName);
                }
            }
        }
        catch(Exception e)
        {
        }
    }

    /**
     * Only one of list, loading layout and error page stays visible; the adapter is notified so
     * new data is drawn.
     */
    private void showListView()
    {
        log("show list view !!!!!!!!!!!!!!");
        listView.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
        errorPage.setVisibility(View.GONE);
        adapter.notifyDataSetChanged();
    }

    /**
     * Shown when storage is unavailable; does nothing until initView has found all three views.
     */
    private void showErrorView()
    {
        if (listView != null && loadingLayout != null && errorPage != null)
        {
            listView.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);
            errorPage.setVisibility(View.VISIBLE);
            errorPage.showSdcardError();
        }
    }

    /**
     * The loading image must hold an AnimationDrawable, or the cast fails.
     */
    private void showLoading()
    {
        listView.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        errorPage.setVisibility(View.GONE);
        ImageView imgView = (ImageView) loadingLayout.findViewById(R.id.loading_gif_id);
        AnimationDrawable animDrawable = (AnimationDrawable) imgView.getDrawable();
        animDrawable.start();
    }

    /**
     * Type 3 shows retry, type 1 a network message, any other value the generic error.
     */
    private void showErrorPage(int type)
    {
        if (listView != null && loadingLayout != null && errorPage != null)
        {
            listView.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);
            errorPage.setVisibility(View.VISIBLE);
            switch (type)
            {
                case 3:
                    // Type 3 shows the retry state with the retry listener.
                    errorPage.showRetry(retryClickListener);
                    break;
                case 1:
                {
                    errorPage.showMessage(1, getResources().getString(R.string.current_network_error));
                }
                    break;
                default:
                {
                    errorPage.showError();
                }
                    break;
            }
        }
    }

    /**
     * An unknown status shows empty text; name is used only by status 5. Reusing one toast
     * replaces the message on screen instead of queueing another.
     */
    private void showToast(int status, String name)
    {
        String text = "";
        switch (status)
        {
            case 4:
                text = getString(R.string.symbol_can_not_download_without_sd_card);
                break;
            case 1:
                text = getString(R.string.symbol_downloading_wrong_network_unused);
                break;
            case 2:
                text = getString(R.string.symbol_downloading_finish);
                break;
            case 3:
                text = getString(R.string.symbol_installing_finish_text);
                break;
            case 5:
                text = getString(R.string.symbol_update_success_text, name);
                break;
            case 6:
                text = getString(R.string.symbol_auto_install_error_text);
                break;
        }
        if (toast != null)
        {
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setText(text);
            toast.show();
        }
        else
        {
            toast = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG);
            toast.show();
        }
    }

    /**
     * The body is empty, so every log call in this class has no effect.
     */
    private void log(String text)
    {
    }

    /**
     * The foreground and window callbacks take no action here.
     */
    @Override
    public void onForeground()
    {

    }

    @Override
    public void onBackground()
    {

    }

    @Override
    public void onWindowDismiss()
    {

    }

    @Override
    public void onWindowHide()
    {

    }

    @Override
    public void onWindowShow()
    {

    }

    /**
     * Without storage, the storage error is shown at once on the calling thread. Otherwise status
     * 35 posts message 10, and any other status posts message 2 with the status in arg1.
     */
    @Override
    public void onRequestStatus(int status)
    {
        if (!Environment.isCanUseSdCard())
        {
            showErrorView();
        }
        else
        {
            switch (status)
            {
                case 35:
                {
                    handler.sendEmptyMessage(10);
                }
                    break;
                default:
                {
                    Message msg = handler.obtainMessage();
                    msg.what = 2;
                    msg.arg1 = status;
                    handler.sendMessage(msg);
                }
                    break;
            }
        }
    }

    /* 释放item View */
    private void recycleItemView(View view)
    {
        // The tag is cleared after its holder is emptied, so the view no longer refers to it.
        if (view != null && view.getTag() != null)
        {
            ViewHolder holder = (ViewHolder) view.getTag();
            recycleViewHolder(holder);
            view.setTag(null);
        }
    }

    /* 释放holder */
    private void recycleViewHolder(ViewHolder holder)
    {
        if (holder != null)
        {
            // Drawables are detached before the view references are dropped.
            holder.iconView.setImageDrawable(null);
            holder.previewView.setImageDrawable(null);
            holder.coverView.setImageDrawable(null);
            holder.badgeView.setImageDrawable(null);
            holder.iconView = null;
            holder.previewView = null;
            holder.nameView = null;
            holder.sizeView = null;
            holder.coverView = null;
            holder.badgeView = null;
            holder.progressBar = null;
            holder.actionButton = null;
        }
    }

    /**
     * The page request is cancelled and running tasks are interrupted; the executor is nulled so
     * the next refresh or load more builds a new one.
     */
    @Override
    protected void onStop()
    {
        super.onStop();
        if (expressionRequest != null)
        {
            expressionRequest.cancel();
        }
        if ((executor != null) && !executor.isShutdown())
        {
            executor.shutdownNow();
        }
        executor = null;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // 释放资源
        releaseResources();
    }

    // 释放资源
    public void releaseResources()
    {
        // 删除异步消息
        if (handler != null)
        {
            // Pending messages such as a delayed refresh or load more are removed first, so none
            // run after the fields below are released.
            handler.removeCallbacksAndMessages(null);
        }
        // 释放下载任务
        if (downloadTasks != null)
        {
            // The tasks are dropped from the map without being cancelled.
            downloadTasks.clear();
            downloadTasks = null;
        }
        // 释放网络请求
        if (expressionRequest != null)
        {
            expressionRequest.cancel();
            expressionRequest = null;
        }
        if (listView != null)
        {
            // Each attached row is emptied and has its drawables unbound before the adapter is
            // detached.
            listView.setOnItemClickListener(null);
            int childCount = listView.getChildCount();
            for (int i = 0; i < childCount; i++)
            {
                View view = listView.getChildAt(i);
                recycleItemView(view);
                Environment.unbindDrawablesAndRecycle(view);
            }
            listView.setAdapter(null);
        }
        if (expressionInfos != null)
        {
            expressionInfos.clear();
            expressionInfos = null;
        }
        if (localFileNames != null)
        {
            localFileNames.clear();
            localFileNames = null;
        }
        if (adapter != null)
        {
            // The adapter's images and views are released before the reference is dropped.
            ExpressionAdapter.releaseImages(adapter);
            ExpressionAdapter.releaseViews(adapter);
            adapter = null;
        }
        if (toast != null)
        {
            toast.cancel();
            toast = null;
        }
        // Stops the executor here as well, for when onStop left a new one behind.
        if ((executor != null) && !executor.isShutdown())
        {
            executor.shutdownNow();
        }
        executor = null;
        appContext = null;
        inflater = null;     
        request = null;
        errorPage = null;
        loadingLayout = null;
    }
   
}
