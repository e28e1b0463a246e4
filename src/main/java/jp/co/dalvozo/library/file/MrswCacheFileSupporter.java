/*
 * Downloads and caches the files named in a decrypted, tab-separated request list (one name and
 * hash per line) under basePath, counts how many are ready and persists that count.
 * createRequestList fills requestItems and the priority-ordered pendingRequests queue. startTasks
 * then opens up to ten worker slots; each slot takes work in dispatchTask, runs it on the main
 * looper in runTask and fetches through a server or zip task chosen by the URL protocol. A file
 * counts as ready when it exists locally and its hash equals the one stored in the database. Slots
 * report completion through doneMask, and when all ten bits are set the cycle ends and finish
 * saves progress.
 */
package jp.co.dalvozo.library.file;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import jp.co.dalvozo.common.MrswCallbacks;
import jp.co.dalvozo.common.parameters.MrswDocumentRoot;
import jp.co.dalvozo.common.tasks.GetServerFileTask;
import jp.co.dalvozo.common.tasks.GetZipEntryTask;
import jp.co.dalvozo.common.tasks.MrswTaskSupporter;
import jp.co.dalvozo.common.utils.MrswFileUtils;
import jp.co.dalvozo.common.utils.MrswNetworkUtils;
import jp.co.dalvozo.library.database.DataBaseManager;
import jp.co.dalvozo.library.database.tables.ContentSettings;

public class MrswCacheFileSupporter {
    private static final String logTag = MrswCacheFileSupporter.class.getSimpleName();
    
    /**
     * cycleState goes QUIET to RUN in startTasks, RUN to FINISH when every slot runs out of work,
     * to QUIET when the last slot ends on an error, and to CANCEL via cancelProgressive;
     * addRequest starts a cycle only from QUIET or FINISH, and runTask drops work in CANCEL or
     * QUIET.
     */
    public static final int TASK_CYCLE_STATE_QUIET  = 0x00000000;
    public static final int TASK_CYCLE_STATE_RUN    = 0x00000001;
    public static final int TASK_CYCLE_STATE_CANCEL = 0x00000002;
    public static final int TASK_CYCLE_STATE_FINISH = 0x00000010;

    /**
     * addRequest keeps pendingRequests sorted ascending by these values, so a smaller number is
     * taken by a free slot sooner; entries queued by createRequestList keep the default
     * PRIORITY_FILELIST_REQUEST and file order.
     */
    public static final int PRIORITY_CORE_FILE              = 0;
    public static final int PRIORITY_CURRENTPAGE_THUMBNAIL  = 10000;
    public static final int PRIORITY_CURRENTPAGE_SRC        = 20000;
    public static final int PRIORITY_ACTIVE_OBJECT          = 30000;
    public static final int PRIORITY_PAGE_THUMBNAIL         = 40000;
    public static final int PRIORITY_CURRENTPAGE_OBJECT     = 50000;
    public static final int PRIORITY_PAGE_OBJECT            = 60000;
    public static final int PRIORITY_FILELIST_REQUEST       = 70000;

    private final MrswDocumentRoot documentRoot;
    private final Context context;
    private final String documentId;
    private final String basePath;

    /**
     * Once setCompletion is called, saveProgress stops raising the stored progress of this content
     * while max is unchanged. storageReady is static and so shared by every instance.
     */
    private Boolean completed = false;
    /**
     * Cleared by the first -20222 result of a queued fetch and set again by any successful one or
     * by refreshStorageFlag; while it is false a further -20222 is passed on as -20223.
     */
    private static Boolean storageReady = true;

    // One bit per task slot; all ten set (0x03FF) means every task is done
    private static final int[] taskFlagBits = {
            0x0001, 0x0002, 0x0004, 0x0008, 0x0010, 0x0020, 0x0040, 0x0080,
            0x0100, 0x0200};

    /**
     * One list entry or one caller request. listIndex is the list line the key came from, or -1
     * for keys not in the list. Progress is counted only through the requestItems entry at that
     * index, so copies made in dispatchTask and addRequest mark their original rather than
     * themselves.
     */
    private class RequestItem {
        private String key;
        private String hash;
        private int listIndex = -1;
        private int priority = PRIORITY_FILELIST_REQUEST;
        private boolean prepared = false;
        private MrswCallbacks.MrswRequestCallback callback;

        /**
         * Caller request for a key not in the list: fixed placeholder hash and listIndex -1, so a
         * successful fetch never changes progress.
         */
        public RequestItem(String key, int priority, MrswCallbacks.MrswRequestCallback callback) {
            this.key = key;
            this.hash = "0000000000";
            this.listIndex = -1;
            this.priority = priority;
            this.callback = callback;
        }

        /**
         * List entry: default priority and no callback, so only the progress callback hears about
         * it.
         */
        public RequestItem(String key, String hash, int listIndex) {
            this.key = key;
            this.hash = hash;
            this.listIndex = listIndex;
        }

        /**
         * Caller request for a listed key; it carries the list hash and index so its success still
         * advances progress.
         */
        public RequestItem(String key, String hash, int listIndex, int priority, MrswCallbacks.MrswRequestCallback callback) {
            this.key = key;
            this.hash = hash;
            this.listIndex = listIndex;
            this.priority = priority;
            this.callback = callback;
        }
    }

    /**
     * A worker slot. index 0 to 9 selects the slot's buffer and its bit in taskFlagBits, and is
     * also its position in runningTasks, which startTasks fills in index order.
     */
    private class TaskItem {
        private int index;
        private RequestItem request;

        public TaskItem(int index) {
            this.index = index;
        }
    }

    private String contentFormat;
    private int protocol = 0;
    private int mode = 0;

    /**
     * requestItems holds every list line in file order and never shrinks, and requestIndexMap maps
     * a key to its line index; pendingRequests is the work queue, emptied as slots take items. All
     * three stay null until createRequestList opens the list, and addRequest and removeRequest do
     * nothing while pendingRequests is null.
     */
    private ArrayList<RequestItem> requestItems = null;
    private HashMap<String, Integer> requestIndexMap = null;

    /**
     * max is the number of list lines; progress counts entries marked prepared, and every marking
     * site checks the flag first so a line is counted once.
     */
    private int max = 0;
    private int progress = 0;

    private ArrayList<RequestItem> pendingRequests = null;

    private int cycleState = TASK_CYCLE_STATE_QUIET;
    private ArrayList<TaskItem> runningTasks = null;
    /**
     * One 32 KiB read buffer per slot, allocated by runTask on the slot's first fetch and reused
     * for its later fetches; releaseBuffer drops it when the slot ends.
     */
    private byte[][] buffers = new byte[10][];

    /**
     * Bit i is set once slot i has no more work or was cancelled; 0x03FF means all ten slots are
     * done, and only then does the cycle end.
     */
    private int doneMask = 0;

    private MrswCallbacks.MrswTaskProgressCallback progressCallback = null;

    /**
     * runTask is posted here rather than called directly, so it runs on the main thread after
     * dispatchTask has returned and the pendingRequests lock is released.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    
    /**
     * protocol stays 0 when documentRoot is null; then every fetch path reports -20223 and
     * addRequest never starts tasks. mode stays 0 with this constructor.
     */
    public MrswCacheFileSupporter(Context context,
                    String documentId, String basePath, MrswDocumentRoot documentRoot) {
        this.context = context;
        this.documentId = documentId;
        this.basePath = basePath;
        this.documentRoot = documentRoot;

        if (!(documentRoot == null)) {
            protocol = MrswFileUtils.getUrlProtocol(documentRoot.getUrl());
        }
    }

    public MrswCacheFileSupporter(Context context,
        String documentId, String basePath, MrswDocumentRoot documentRoot, boolean isPreview) {
        this.context = context;
        this.documentId = documentId;
        this.basePath = basePath;
        this.documentRoot = documentRoot;

        if (!(documentRoot == null)) {
            protocol = MrswFileUtils.getUrlProtocol(documentRoot.getUrl());
        }

        // mode is saved with the content settings: 2 for preview, 1 otherwise.
        mode = (isPreview) ? 2 : 1;
    }

    private String resolvePath(String filename) {
        return MrswFileUtils.appendPathStrings(basePath, filename);
    }

    private void releaseBuffer(int index) {
        if (buffers[index] != null) {
            buffers[index] = null;
        }
    }

    /**
     * Writes the content-settings row with the issuelist file's modification time; synchronized
     * with the other database helpers on this instance.
     */
    private synchronized void saveContentSettings(int max, int progress, int contentFormatType) {
        DataBaseManager.insertContentSettings(context,
                documentId, "",
                0L, max, progress,
                getIssueListTimestamp(), mode, contentFormatType);
    }

    /**
     * The recorded hash is what isHashMatching later compares against, so a fetched file is
     * accepted on later checks; the issuelist file is never recorded.
     */
    private synchronized void saveCacheFile(String key, String hash) {
        if (!"issuelist".equals(key)) {
            DataBaseManager.insertCacheFiles(context, documentId, key, hash);
        }
    }

    /**
     * Gives the slot its next job or retires it. Pending requests are tried first in queue order,
     * then any list entry not yet prepared, and in both passes a key held by another slot is
     * skipped. When nothing is left the slot's bit is set, and the slot that completes 0x03FF ends
     * the cycle with FINISH and finish(0).
     */
    private void dispatchTask(final TaskItem task) {
        boolean dispatched = false;
        
        synchronized (pendingRequests) {
            for (RequestItem request : pendingRequests) {
                boolean isChopsticks = false;

                for (TaskItem item : runningTasks) {
                    if ((item.request != null) &&
                        (task.index != item.index) &&
                        (TextUtils.equals(request.key, item.request.key))) {;
                        isChopsticks = true;
                        break;
                    }
                }

                if (!isChopsticks) {
                    task.request = request;
                    // Removing during the for-each is only workable because the loop breaks right
                    // after.
                    pendingRequests.remove(task.request);

                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            runTask(task.index);
                        }
                    });

                    dispatched = true;

                    break;
                }
            }
        }

        // Second pass: list entries that are still not prepared, such as ones whose earlier fetch
        // failed, are fetched again.
        if (!dispatched) {
            for (RequestItem request : requestItems) {
                boolean isChopsticks = false;

                if (!request.prepared) {
                    for (TaskItem item : runningTasks) {
                        if ((task.index != item.index) &&
                            (TextUtils.equals(request.key, item.request.key))) {
                            isChopsticks = true;
                            break;
                        }
                    }

                    if (!isChopsticks) {
                        // The slot gets a copy; on success runTask marks the requestItems entry
                        // through listIndex.
                        task.request = new RequestItem(request.key, request.hash, request.listIndex);

                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                runTask(task.index);
                            }
                        });

                        dispatched = true;

                        break;
                    }
                }
            }
        }

        if (!dispatched) {
            releaseBuffer(task.index);
            doneMask |= taskFlagBits[task.index];
            
            if (doneMask == 0x03FF) {
                cycleState = TASK_CYCLE_STATE_FINISH;
                finish(0);

                // onFinished(0) reaches the progress callback only when every list entry is
                // prepared; otherwise the cycle ends with only the saved progress.
                if ((max == progress) && (progressCallback != null)) {
                    progressCallback.onFinished(0);
                }
            }
        }
    }

    /**
     * True only when the hash stored in the database for this document and key equals the given
     * one; callers check the local file separately.
     */
    private synchronized boolean isHashMatching(String key, String hash) {
        return hash.equals(DataBaseManager.getHash(context, documentId, key));
    }

    /**
     * Retires the slot and returns true when the cycle is cancelled or has already gone quiet, so
     * a posted runTask that arrives then does no work.
     */
    private boolean cancelTask(int index) {
        boolean result = false;
        if ((cycleState == TASK_CYCLE_STATE_CANCEL) || (cycleState == TASK_CYCLE_STATE_QUIET)) {
            releaseBuffer(index);
            doneMask |= taskFlagBits[index];
            result = true;
        }
        return result;
    }

    /**
     * Opens one slot per pending request, up to ten. With three pending requests, slots 0 to 2 are
     * dispatched and the bits of slots 3 to 9 are set up front, giving 0x03F8. With none pending,
     * doneMask becomes 0x03FF at once and cycleState is left unchanged.
     */
    private void startTasks() {
        doneMask = 0;

        // Holding the queue lock while dispatching keeps addRequest and removeRequest from
        // changing the queue until every slot has its first job.
        synchronized (pendingRequests) {
            int size = pendingRequests.size();

            if (size > 0) {
                cycleState = TASK_CYCLE_STATE_RUN;
            }

            runningTasks = new ArrayList<TaskItem>();

            for (int i = 0; i < buffers.length; i++) {
                if (i < size) {
                    synchronized (runningTasks) {
                        TaskItem item = new TaskItem(i);
                        runningTasks.add(item);
                        dispatchTask(item);
                    }
                } else {
                    doneMask |= taskFlagBits[i];
                }
            }
        }
    }

    /**
     * Runs on the main thread for slot index. A file already on disk with a matching hash is
     * reported at once and the slot moves on; otherwise it is fetched with the slot's buffer, and
     * the result handler either moves the slot on (success) or retires it (any error).
     */
    private void runTask(int index) {
        final TaskItem task = runningTasks.get(index);
        final RequestItem request = task.request;
        
        if (!cancelTask(index)) {
            if (!request.prepared && MrswFileUtils.existFile(resolvePath(request.key))
                    && isHashMatching(request.key, request.hash)) {
                if (request.callback != null) {
                    request.callback.onFinished(request.key, request.priority, 0);
                }
                
                // Progress is counted on the list entry, not on the slot's copy, and only once;
                // requests for unlisted keys (listIndex -1) never count.
                if ((request.listIndex != -1) && !requestItems.get(request.listIndex).prepared) {
                    requestItems.get(request.listIndex).prepared = true;
                    progress++;
                }

                if (progressCallback != null) {
                    progressCallback.onProgressUpdate(progress);
                }

                dispatchTask(task);
            } else {
                // On success the slot is dispatched first so its next job is queued, then the hash
                // is recorded and the entry counted. On any error the slot is retired instead; if
                // it was the last active slot the cycle drops to QUIET and finish gets the error
                // code. Either way the caller's callback and the progress callback hear the
                // result.
                MrswCallbacks.MrswTaskGetFinishCallback callback = new MrswCallbacks.MrswTaskGetFinishCallback() {
                    @Override
                    public void onFinished(int resultCode, String filePath) {
                        switch (resultCode) {
                        case 0:
                            dispatchTask(task);
                            MrswCacheFileSupporter.storageReady = true;
                            saveCacheFile(request.key, request.hash);

                            if ((request.listIndex != -1) &&
                                !requestItems.get(request.listIndex).prepared) {
                                requestItems.get(request.listIndex).prepared = true;
                                progress++;
                            }
                            break;

                        // Example: two -20222 results with no success between them give -20222 to
                        // the first caller and -20223 to the second.
                        case -20222:
                            // A second failure in a row is reported with a different code
                            if (MrswCacheFileSupporter.storageReady) {
                                MrswCacheFileSupporter.storageReady = false;
                            } else {
                                resultCode = -20223;
                            }
                        // -20222 falls through to here, so it also retires the slot.
                        default:
                            releaseBuffer(task.index);
                            doneMask |= taskFlagBits[task.index];

                            if (doneMask == 0x03FF) {
                                cycleState = TASK_CYCLE_STATE_QUIET;
                                finish(resultCode);
                            }
                            break;
                        }

                        if (request.callback != null) {
                            request.callback.onFinished(request.key, request.priority, resultCode);
                        }
                        
                        if (progressCallback != null) {
                            progressCallback.onProgressUpdate(progress);
                        }
                    }
                };

                if (buffers[index] == null) {
                    buffers[index] = new byte[1024 * 32];
                }
                
                // protocol 1 uses GetServerFileTask and 2 uses GetZipEntryTask on the document
                // URL; any other value fails the request at once with -20223, which retires the
                // slot.
                if (protocol == 1) {
                    MrswTaskSupporter.executeTask(
                        new GetServerFileTask(documentRoot, basePath, callback, buffers[index]), request.key);
                } else if (protocol == 2) {
                    MrswTaskSupporter.executeTask(
                        new GetZipEntryTask(documentRoot.getUrl(), basePath, callback, buffers[index]), request.key);
                } else {
                    callback.onFinished(-20223, resolvePath(request.key));
                }
            }
        }
    }

    /**
     * File.lastModified returns 0 when the file does not exist, so this is "0" until issuelist is
     * on disk.
     */
    private String getIssueListTimestamp() {
        return String.valueOf(new File(resolvePath("issuelist")).lastModified());
    }

    /**
     * Called on a normal end, on the last slot's error and on cancel, and saves progress in every
     * case.
     */
    private void finish(int resultCode) {
        saveProgress();

        if (protocol == 2) {
            // 開いたzipファイルを閉じる
            GetZipEntryTask.dispose();
        }
    }

    /**
     * Compares against the stored max and progress for this document and format. Example: 10
     * entries, stored max 10, stored progress 4, progress now 7: the row is rewritten with 7,
     * unless setCompletion was called, when it stays 4. If the stored max were 8, the row is
     * rewritten either way.
     */
    private synchronized void saveProgress() {
        int contentFormatType = ContentSettings.convertContentFormatType(contentFormat);
        int count = DataBaseManager.getMax(context, documentId, contentFormatType);

        if (max != count) {
            // max が一致しない場合は DB を更新する
            saveContentSettings(max, progress, contentFormatType);
        } else {
            // max が一致した場合で completed フラグが立っていない場合は progressが大きくなった場合に DB を更新する
            int progressCount = DataBaseManager.getProgress(context, documentId, contentFormatType);
            if (!completed && (progressCount < progress) ) {
                saveContentSettings(max, progress, contentFormatType);
            }
        }
    }

    /**
     * Answers at once when the listed file is already prepared or cached with a matching hash,
     * otherwise queues the request. Does nothing until createRequestList has opened the list.
     */
    public void addRequest(String key, int priority, MrswCallbacks.MrswRequestCallback callback) {
        if (pendingRequests == null) {
            return;
        }
        
        RequestItem item;
        boolean isPreparedRequestItem = false;

        if (requestIndexMap.containsKey(key)) {
            int index = requestIndexMap.get(key);
            RequestItem exist = requestItems.get(index);

            if (exist.prepared) {
                isPreparedRequestItem = true;
            }

            if (isPreparedRequestItem) {
                callback.onFinished(key, priority, 0);
                return;
            }

            if (MrswFileUtils.existFile(resolvePath(key)) && isHashMatching(exist.key, exist.hash)) {
                requestItems.get(index).prepared = true;
                progress++;
                callback.onFinished(key, priority, 0);

                if (progressCallback != null) {
                    progressCallback.onProgressUpdate(progress);
                }

                return;
            }
            item = new RequestItem(key, exist.hash, exist.listIndex, priority, callback);
        } else {
            item = new RequestItem(key, priority, callback);
        }

        synchronized (pendingRequests) {
            int count = pendingRequests.size();
            int insertIndex = 0;

            // Inserts after every item of equal or lower priority, so equal priorities stay in
            // arrival order. Example: queued 0, 20000, 70000 and a new 20000 go in at index 2.
            while ((insertIndex < count) &&
                    (priority >= pendingRequests.get(insertIndex).priority)) {
                insertIndex++;
            }

            pendingRequests.add(insertIndex, item);
        }

        // A cycle starts only when none is running; during RUN the item waits for a free slot.
        // With protocol 1 and no network the caller gets -20212, but the item stays queued for the
        // next cycle.
        if ((cycleState == TASK_CYCLE_STATE_QUIET) || (cycleState == TASK_CYCLE_STATE_FINISH)) {
            if (protocol == 1) {
                if (MrswNetworkUtils.isConnected(context)) {
                    startTasks();
                } else {
                    callback.onFinished(key, priority, -20212);
                }
            } else if (protocol == 2) {
                startTasks();
            }
        }
    }

    /**
     * Slots retire on their next runTask because cancelTask sees CANCEL; progress is saved now.
     */
    public void cancelProgressive() {
        cycleState = TASK_CYCLE_STATE_CANCEL;
        finish(-10000);
    }

    /**
     * Rebuilds all three request collections from the decrypted list, one line per entry. Returns
     * 0 on success, -20221 on FileNotFoundException and -20223 on other read errors or a line
     * without a tab. A null stream leaves the collections as they were and still returns 0.
     */
    public int createRequestList(String filename, int key) {
        InputStream inputStream = null;
        BufferedReader reader = null;

        try {
            inputStream = MrswFileLoader.getDecryptInputStream(resolvePath(filename), key);

            if (inputStream != null) {
                reader = new BufferedReader(new InputStreamReader(inputStream));
                String line;
                int lineNumber = 0;
                pendingRequests = new ArrayList<RequestItem>();
                requestItems = new ArrayList<RequestItem>();
                requestIndexMap = new HashMap<String, Integer>();
            
                while ((line = reader.readLine()) != null) {
                    if (lineNumber == 0) {
                        // Only the first line can carry a byte order mark.
                        line = MrswFileUtils.getStringRemoveBOM(line);
                    }
                    // Limit 2: everything after the first tab is the hash. Example: "a.jpg\tX"
                    // gives key a.jpg and hash X.
                    String[] tokens = line.split("\t", 2);

                    if (tokens.length != 2) {
                        // Returns before saveProgress; the collections hold only the lines read so
                        // far and max keeps its earlier value.
                        return -20223;
                    }

                    RequestItem item = new RequestItem(tokens[0], tokens[1], lineNumber);
                    pendingRequests.add(item);
                    requestItems.add(item);
                    requestIndexMap.put(tokens[0], lineNumber);
                    lineNumber++;
                }

                // max counts every line; a repeated key makes separate entries, but
                // requestIndexMap keeps the last line's index.
                max = pendingRequests.size();
                progress = 0;

                if (progressCallback != null) {
                    progressCallback.onNotifyMax(max);
                }
            }
        } catch (FileNotFoundException e) {
            return -20221;
        } catch (IOException e) {
            return -20223;
        } finally {
            MrswFileUtils.closeSilently(inputStream);
            MrswFileUtils.closeSilently(reader);
        }

        saveProgress();
        return 0;
    }

    /**
     * Fetches and reads the mimetype file. A load result of -1 becomes -20103. If no file appears
     * and the fetch reported 0 or -20221, the callback gets success with mimetype 0; other errors
     * pass through with -1.
     */
    public void getMimetype(final MrswCallbacks.MrswTaskGetMimetypeCallback callback) {
        String filePath = resolvePath("mimetype");
        MrswCallbacks.MrswTaskGetFinishCallback finishCallback = new MrswCallbacks.MrswTaskGetFinishCallback() {
            @Override
            public void onFinished(int resultCode, String filePath) {
                // Judged by the file on disk, so a file fetched earlier still counts even if this
                // fetch failed.
                if (MrswFileUtils.existFile(filePath)) {
                    int mimetype = MrswFileLoader.loadMimeType(filePath);

                    if (mimetype != -1) {
                        callback.onFinished(0, mimetype);
                    } else {
                        callback.onFinished(-20103, -1);
                    }
                } else {
                    switch (resultCode) {
                    case 0:
                    case -20221:
                        callback.onFinished(0, 0);
                        break;
                    default:
                        callback.onFinished(resultCode, -1);
                        break;
                    }
                }
            }
        };

        if (protocol == 1) {
            MrswTaskSupporter.executeTask(
                new GetServerFileTask(documentRoot, basePath, finishCallback), "mimetype");
        } else if (protocol == 2) {
            MrswTaskSupporter.executeTask(
                new GetZipEntryTask(documentRoot.getUrl(), basePath, finishCallback), "mimetype");
        } else {
            callback.onFinished(-20223, -1);
        }
    }

    /**
     * Listed files follow the same prepared and hash rules as the queue and are recorded and
     * counted on success. Unlisted files are fetched straight into the caller's callback with no
     * database record. No progress callback fires here.
     */
    public void getRequestFile(String filename, final MrswCallbacks.MrswTaskGetFinishCallback callback) {
        String filePath = resolvePath(filename);

        if ((requestItems != null) && requestIndexMap.containsKey(filename)) {
            int index = requestIndexMap.get(filename);
            final RequestItem request = requestItems.get(index);

            if (request.prepared) {
                callback.onFinished(0, filePath);
            } else if (MrswFileUtils.existFile(filePath) && 
                    isHashMatching(request.key, request.hash)) {
                request.prepared = true;
                progress++;
                callback.onFinished(0, filePath);
            } else {
                MrswCallbacks.MrswTaskGetFinishCallback finishCallback = new MrswCallbacks.MrswTaskGetFinishCallback() {
                    @Override
                    public void onFinished(int resultCode, String filePath) {
                        switch (resultCode) {
                        case 0:
                            saveCacheFile(request.key, request.hash);

                            if ((request.listIndex != -1) && !requestItems.get(request.listIndex).prepared) {
                                requestItems.get(request.listIndex).prepared = true;
                                progress++;
                            }
                            break;
                        default:
                            break;
                        }
                        callback.onFinished(resultCode, filePath);
                    }
                };

                if (protocol == 1) {
                    MrswTaskSupporter.executeTask(
                        new GetServerFileTask(documentRoot, basePath, finishCallback), filename);
                } else if (protocol == 2) {
                    MrswTaskSupporter.executeTask(
                        new GetZipEntryTask(documentRoot.getUrl(), basePath, finishCallback), filename);
                } else {
                    callback.onFinished(-20223, filePath);
                }
            }
        } else {
            // Key not listed, or the list is not loaded yet.
            if (protocol == 1) {
                MrswTaskSupporter.executeTask(
                    new GetServerFileTask(documentRoot, basePath, callback), filename);
            } else if (protocol == 2) {
                MrswTaskSupporter.executeTask(
                    new GetZipEntryTask(documentRoot.getUrl(), basePath, callback), filename);
            } else {
                callback.onFinished(-20223, filePath);
            }
        }
    }

    /**
     * Decodes filename as a bitmap, fetching the mimetype file first when it is not on disk; the
     * mimetype value read is passed as the second argument of MrswFileLoader.getDecryptBitmap.
     * Errors reach the callback with a null bitmap.
     */
    public void getThumbnail(final String filename, final MrswCallbacks.MrswTaskGetBitmapCallback callback) {
        final String mimetypePath = resolvePath("mimetype");

        if (MrswFileUtils.existFile(mimetypePath)) {
            final int mimetype = MrswFileLoader.loadMimeType(mimetypePath);

            getRequestFile(filename, new MrswCallbacks.MrswTaskGetFinishCallback() {
            @Override
            public void onFinished(int resultCode, String filePath) {
                // Success is judged by the file existing, not by resultCode.
                if (MrswFileUtils.existFile(filePath)) {
                    Bitmap bitmap = MrswFileLoader.getDecryptBitmap(filePath, mimetype);
                    callback.onFinished(0, bitmap);
                } else {
                    callback.onFinished(resultCode, null);
                }
            }
            });
        } else {
            getMimetype(new MrswCallbacks.MrswTaskGetMimetypeCallback() {
                @Override
                public void onFinished(int resultCode, int mimetype) {
                    // getMimetype also reports success with mimetype 0 when no mimetype file
                    // exists, so the bitmap is then decoded with 0.
                    if (resultCode == 0) {
                        MrswCallbacks.MrswTaskGetFinishCallback getCallback = new MrswCallbacks.MrswTaskGetFinishCallback() {
                        @Override
                        public void onFinished(int resultCode, String filePath) {
                            if (MrswFileUtils.existFile(filePath)) {
                                Bitmap bitmap = MrswFileLoader.getDecryptBitmap(filePath, mimetype);
                                callback.onFinished(0, bitmap);
                            } else {
                                callback.onFinished(resultCode, null);
                            }
                        }
                        };
                        getRequestFile(filename, getCallback);
                    } else {
                        callback.onFinished(resultCode, null);
                    }
                }
            });
        }
    }

    /**
     * True only for a listed key whose entry is prepared; requestIndexMap is dereferenced, so
     * createRequestList must have filled it.
     */
    public boolean isPreparedRequestItem(String key) {
        if (requestIndexMap.containsKey(key)) {
            int index = requestIndexMap.get(key);

            if (requestItems.get(index).prepared) {
                return true;
            }
        }
        return false;
    }

    /**
     * The next -20222 is reported as itself again; this affects every instance, since the flag is
     * static.
     */
    public void refreshStorageFlag() {
        storageReady = true;
    }

    /**
     * Drops queued requests registered with this callback; a request already taken by a slot is
     * still fetched and still calls back.
     */
    public void removeRequest(MrswCallbacks.MrswRequestCallback callback) {
        if (pendingRequests == null) {
            return;
        }
        
        synchronized (pendingRequests) {
            Iterator<RequestItem> iterator = pendingRequests.iterator();

            while (iterator.hasNext()) {
                RequestItem request = iterator.next();

                if (!(request.callback == null) && request.callback.equals(callback)) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Marks this content as complete and reports -10000 to the progress callback.
     */
    public void setCompletion() {
        // Only saveProgress reads this flag, and only when the stored max equals max.
        completed = true;

        if (progressCallback != null) {
            progressCallback.onFinished(-10000);
        }
    }

    /**
     * The callback is stored first so createRequestList can report onNotifyMax to it. Slots start
     * only when the list loaded with 0; on a list error nothing is reported from here.
     */
    public void startProgressive(String filename, int key,
                String contentFormat, MrswCallbacks.MrswTaskProgressCallback callback) {
        progressCallback = callback;
        this.contentFormat = contentFormat;
        
        int result = createRequestList(filename, key);

        if (result == 0) {
            startTasks();
        }
    }
    
}
