/*
 * Runs a chain of steps that fetches a content's files and then opens the viewer activity. Each
 * step posts a numeric message to a private Handler, which calls the next step on the handler's
 * thread. Network and cache work goes through a BaseLibraryComponents instance, and results come
 * back through callbacks that either post the next message or call notifyFailure. Along the way
 * the chain fills in shared state: encrypt type, chosen file names, language, and the MeCL tables
 * read from the issue XML. Subclasses must call initialize before the public cache and log helpers
 * do any work, then start the chain with startWithProgress, resumeFlow or restartFlow.
 */
package jp.co.dalvozo.library;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import jp.co.dalvozo.common.MrswCallbacks;
import jp.co.dalvozo.common.components.MrswAdvertisementComponents;
import jp.co.dalvozo.common.components.MrswTweetComponents;
import jp.co.dalvozo.common.tasks.SearchTask;
import jp.co.dalvozo.common.utils.MrswFileUtils;
import jp.co.dalvozo.common.utils.MrswHandlerUtils;
import jp.co.dalvozo.common.utils.MrswNetworkUtils;
import jp.co.dalvozo.library.database.DataBaseManager;
import jp.co.dalvozo.library.database.MrswLibraryDataBaseManager;
import jp.co.dalvozo.library.database.tables.ContentSettings;
import jp.co.dalvozo.library.file.MrswFileLoader;
import jp.co.dalvozo.library.file.mcfile.MCFileIssueData;
import jp.co.dalvozo.library.file.mcfile.MCFileMetaData;
import jp.co.dalvozo.library.file.mcfile.MCFileMultiLanguageMetaData;
import jp.co.dalvozo.mecl.MeCLTables;
import jp.co.dalvozo.viewer.functions.edit.InputDataXmlSupporter;

/**
 * Holds the flow state for one library instance, so a second concurrent flow on the same instance
 * would share its counters, tables and dialog.
 */
public abstract class BaseLibrary {
	
	private static final String TAG = BaseLibrary.class.getSimpleName();
	
	/**
	 * Maps message codes to flow steps. It holds the library only weakly, so a queued message does
	 * not keep a discarded library alive; a message that arrives after collection is dropped.
	 */
	private static class PrivateHandler extends Handler {
		
		private WeakReference<BaseLibrary> libraryRef;

		public PrivateHandler(BaseLibrary library) {
			libraryRef = new WeakReference<BaseLibrary>(library);
		}

		@Override
		public void handleMessage(Message msg) {
			BaseLibrary library = libraryRef.get();
			// After notifyCancelled sets the flag, every queued or late step message is ignored,
			// which stops the chain even when network callbacks are still arriving.
			if (library != null && !library.cancelled) {
				switch (msg.what) {
				case 11:
					library.handleIdle();
					break;
				case 10010: // Step 1-1
					library.fetchMimetype();
					break;
				case 10020: // Step 1-2
					library.requestIssuelist();
					break;
				case 10021: // Step 1-3
					String issuelistPath = (String) msg.obj;
					library.processIssueList(issuelistPath);
					break;
				case 10030: // Step 1-4
					library.requestMetadata();
					break;
				case 10031: // Step 1-5
					String metaPath = (String) msg.obj;
					library.loadMetadata(metaPath);
					break;
				case 10040: // Step 1-6
					library.downloadFilelist();
					break;
				case 10041: // Step 1-7
					String filelist = (String) msg.obj;
					library.startContentDownload(filelist);
					break;
				case 10050: // Step 1-8
					library.downloadIssueXml();
					break;
				case 10051: // Step 1-9
					String issuePath = (String) msg.obj;
					library.loadIssueXml(issuePath);
					break;
				case 10060: // Step 1-10
					library.requestStringsXml();
					break;
				case 10070: // Step 1-11
					library.requestSettingFiles();
					break;
				case 10:
					library.startViewer();
					break;
				default:
					break;
				}
			}
		}
	}
	
	/**
	 * Set only by a successful initialize; the public cache and log methods check it and return an
	 * error code while it is false.
	 */
	private boolean initialized = false;
	/**
	 * Reset to false by each of the three flow entry methods, so a cancelled flow can be started
	 * again.
	 */
	private boolean cancelled = false;
	
	protected BaseLibraryComponents components; // configuration for Application
	private Dialog progressDialog = null;
	/**
	 * Created in the field initializer, so the thread that constructs the library must have a
	 * Looper, and every step runs on that thread.
	 */
	private Handler handler = new PrivateHandler(this);
	
	/**
	 * Only read here, by cancelGetSearchResults; subclasses are expected to assign it.
	 */
	protected SearchTask searchTask;
	
	// --------------------------------------------------
	// 必要な設定ファイルと関連ファイルの読み込み
	// --------------------------------------------------
	private MeCLTables meclTables = null;
	
	private int settingFileCount = 6; // number of setting files requested in requestSettingFiles()
	/**
	 * Counts setting files that arrived; when it equals settingFileCount, the font download
	 * begins.
	 */
	private int loadedSettingCount = 0;
	/**
	 * Number of font file names read from the font table; compared with loadedFontCount to know
	 * when to open the viewer.
	 */
	private int fontFileCount = 0;
	private int loadedFontCount = 0;
	
	// --------------------------------------------------
	// Flow Control
	// --------------------------------------------------
	protected int startWithProgress(Activity activity) {
		// Starts the chain only indirectly: the dialog's show listener posts the first step, so no
		// work begins before the progress UI is visible.
		cancelled = false;
		showProgressDialog(activity);
		return 0;
	}
	
	/**
	 * Starts the chain at the first step right away, without creating a progress dialog.
	 */
	protected int resumeFlow() {
		cancelled = false;
		MrswHandlerUtils.sendMessage(handler, 10010);
		return 0;
	}
	
	protected int restartFlow() {
		cancelled = false;
		MrswHandlerUtils.sendMessage(handler, 10010);
		return 0;
	}
	
	// --------------------------------------------------
	// Private Methods
	// --------------------------------------------------
	private void applyAdvertisementComponents(MrswAdvertisementComponents value) {
		if (components != null) {
			components.setAdvertisementComponents(value);
		}
	}
	
	private void applyTweetComponents(MrswTweetComponents value) {
		if (components != null) {
			components.setTweetComponents(value);
		}
	}
	
	/**
	 * Stores the encrypt type on components before the next step, because every later file load
	 * passes components.getEncryptType() to decrypt. If components is null, no request is made and
	 * the chain stops here.
	 */
	private void fetchMimetype() {
		MrswCallbacks.MrswTaskGetMimetypeCallback callback = new MrswCallbacks.MrswTaskGetMimetypeCallback() {
			@Override public void onFinished(int result, int encryptType) {
				if (result == 0) {
					if (components != null) {
						components.setEncryptType(encryptType);
					}
					MrswHandlerUtils.sendMessage(handler, 10020);
				} else {
					notifyFailure(result);
				}
			}
		};
		
		if (components != null) {
			components.getMimetype(callback);
		}
	}
	
	/**
	 * Shared by every download step; with a null components nothing is requested and the callback
	 * is never invoked.
	 */
	private void requestFile(final String target, final MrswCallbacks.MrswTaskGetFinishCallback callback) {
		if (components != null) {
			components.getRequestFile(target, callback);
		}
	}
	
	private void requestIssuelist() {
		requestFile("issuelist", new MrswCallbacks.MrswTaskGetFinishCallback() {
			@Override
			public void onFinished(int result, String contentFilePath) {
				// Success is judged by whether the returned file exists, not by the result code;
				// the result is passed to notifyFailure only when the file is missing.
				if(MrswFileUtils.existFile(contentFilePath)) {
					MrswHandlerUtils.sendMessage(handler, 10021, contentFilePath);
				} else {
					notifyFailure(result);
				}
			};
		});
	}
	
	private void processIssueList(String issuelistPath) {
		boolean failed = false;
		ArrayList<String> contentFileNames = MrswFileLoader.loadIssuelist(issuelistPath, components.getEncryptType());
		// The list must hold at least two entries, because entry 0 is read as a hash and the
		// remaining entries are searched for issue file names.
		if (contentFileNames != null && contentFileNames.size() >= 2) {
			// For protocol 1 an offline device can continue only if the database already holds
			// this same issuelist hash for the content. On success the hash is recorded, so a
			// later offline run can pass the same check.
			if (components.getContentUrlProtocol() == 1) {
				String contentId = components.getContentId();
				String hash = contentFileNames.get(0);
				// offline: only a cached issuelist with the same hash can be used
				if (!MrswNetworkUtils.isConnected(components.getContext())
						&& !DataBaseManager.compareCacheFileHash(components.getContext(), contentId, "issuelist", hash)) {
					failed = true;
				}
				if (!failed) {
					DataBaseManager.insertCacheFiles(components.getContext(), contentId, "issuelist", hash);
				}
			}
		} else {
			failed = true;
		}
		
		if (failed) {
			notifyFailure(-20103);
		} else if (selectIssueXml(contentFileNames)) {
			MrswHandlerUtils.sendMessage(handler, 10030);
		} else {
			notifyFailure(-10003);
		}
	}
		
	/**
	 * Builds the issue file name and the uncensored flag from the trial setting and the listed
	 * names, preferring the uncensored file. For example, trial mode with only "issue_trial.xml"
	 * listed gives "issue_trial.xml" and uncensored false. When neither file is listed, the base
	 * name is still stored but false is returned.
	 */
	private boolean selectIssueXml(ArrayList<String> contentFileNames) {
		boolean contained = true;
		boolean isUncensored = true;
		StringBuilder sb = new StringBuilder();
		sb.append("issue");
		
		if (components.isTrial()) {
			sb.append("_");
			sb.append("trial");
			if (contentFileNames.contains("issue_trial_uncensored.xml")) {
				sb.append("_");
				sb.append("uncensored");
				isUncensored = true;
			} else if (contentFileNames.contains("issue_trial.xml")) {
				isUncensored = false;
			} else {
				isUncensored = false;
				contained = false;
			}
		} else {
			if (contentFileNames.contains("issue_uncensored.xml")) {
				sb.append("_");
				sb.append("uncensored");
				isUncensored = true;
			} else if (contentFileNames.contains("issue.xml")) {
				isUncensored = false;
			} else {
				isUncensored = false;
				contained = false;
			}
		}
		
		sb.append(".xml");
		
		components.setLoadingFileNameIssueXml(sb.toString());
		components.setUncensored(isUncensored);
		return contained;
	}
	
	/**
	 * Same pattern as requestIssuelist: a returned existing file path moves on to loadMetadata,
	 * otherwise the result code is reported.
	 */
	private void requestMetadata() {
		requestFile("metadata.xml", new MrswCallbacks.MrswTaskGetFinishCallback() {
			@Override
			public void onFinished(int result, String metadataFilePath) {
				if (MrswFileUtils.existFile(metadataFilePath)) {
					MrswHandlerUtils.sendMessage(handler, 10031, metadataFilePath);
				} else {
					notifyFailure(result);
				}
			}
		});
	}
	
	/**
	 * Derives the filelist and strings names from the working language code and the flags set
	 * earlier. Code "en" gives "filelist_en.txt" and "strings_en.xml". An empty code in trial
	 * uncensored mode gives "filelist_trial_uncensored.txt" and "strings.xml". It always returns
	 * true.
	 */
	private boolean prepareFileNames() {
		String code = components.getWorkingLanguageCode();
		StringBuilder filelist = new StringBuilder();
		StringBuilder strings = new StringBuilder();
		
		filelist.append("filelist");
		strings.append("strings");
		// The trial and uncensored suffixes apply only when there is no language code; with a
		// code, the filelist name ignores both flags.
		if (TextUtils.isEmpty(code)) {
			if (components.isTrial()) {
				filelist.append("_");
				filelist.append("trial");
				if (components.isUncensored()) {
					filelist.append("_");
					filelist.append("uncensored");
				}
			} else {
				if (components.isUncensored()) {
					filelist.append("_");
					filelist.append("uncensored");
				}
			}
			filelist.append(".txt");
			strings.append(".xml");
		} else {
			filelist.append("_");
			filelist.append(code);
			filelist.append(".txt");
			strings.append("_");
			strings.append(code);
			strings.append(".xml");
		}
		
		components.setLoadingFileNameFilelist(filelist.toString());
		components.setLoadingFileNameStringsXml(strings.toString());
		
		return true;
	}
	
	/**
	 * Chooses the multi-language or single-language parser by checking the metadata first, then
	 * passes title, cover, notice and user id to components. A null parse result ends the chain
	 * with -20103.
	 */
	private void loadMetadata(final String metadataFilePath) {
		if (MrswFileLoader.containLanguages(metadataFilePath, components.getEncryptType())) {
			MCFileMultiLanguageMetaData metadata = MrswFileLoader.loadMultiLanguageMetadataXml(metadataFilePath, components.getEncryptType());
			if (metadata == null) {
				notifyFailure(-20103);
				return;
			} else {
				// The decided code selects which localized title and description are used.
				String code = components.decideWorkingLanguageCode(metadata.getLanguages());
				components.setMetadata(metadata.getTitle(code).getName(), metadata.getCover().getSrc(), metadata.getDescription(code).getNotice(), 
						metadata.getUserId(), null);
			}
		} else {
			MCFileMetaData metadata = MrswFileLoader.loadMetadataXml(metadataFilePath, components.getEncryptType());
			if (metadata == null) {
				notifyFailure(-20103);
				return;
			} else {
				// The return value is not used in this branch, and the primary language from the
				// file is passed as the last metadata argument.
				components.decideWorkingLanguageCode(metadata.getLanguages());
				components.setMetadata(metadata.getTitle().getName(), metadata.getCover().getSrc(), metadata.getDescription().getNotice(), 
						metadata.getUserId(), metadata.getPrimaryLanguage());
			}
		}
		
		// prepareFileNames must run after the language decision above, since it reads the working
		// language code.
		if (prepareFileNames()) {
			MrswHandlerUtils.sendMessage(handler, 10040);
		}
	}
	
	private void downloadFilelist() {
		final MrswCallbacks.MrswTaskGetFinishCallback callback = new MrswCallbacks.MrswTaskGetFinishCallback() {
			@Override
			public void onFinished(int result, String filelistPath) {
				// -20221 is treated as failure even if a file path exists, unlike in
				// requestStringsXml, where it leads on to the viewer.
				if (result == -20221) {
					notifyFailure(result);
				} else if(MrswFileUtils.existFile(filelistPath)) {
					MrswHandlerUtils.sendMessage(handler, 10041, filelistPath);
				} else {
					notifyFailure(result);
				}
			}
		};
		requestFile(components.getLoadingFileNameFilelist(), callback);
	}
	
	private void startContentDownload(String filelist) {
		// The branch depends on the action type. Types 0 and 2 go on to the issue XML. Type 1
		// starts a progressive download and reports only to the download listener, so the handler
		// chain ends there. Any other type posts nothing.
		if (components.createRequestList() == 0) {
			if (components.getActionType() == 0) {
				MrswHandlerUtils.sendMessage(handler, 10050);
			} else if (components.getActionType() == 1) {
				// The max value from onNotifyMax is kept in the anonymous callback, so every
				// progress update reports against the latest max received.
				components.startProgressive(components.getLoadingFileNameFilelist(), components.getEncryptType(), new MrswCallbacks.MrswTaskProgressCallback() {
					private int maxProgress = 0;
					
					@Override
					public void onNotifyMax(int max) {
						this.maxProgress = max;
					}
					
					@Override
					public void onProgressUpdate(int value) {
						if (components.getDownloadListener() != null) {
							components.getDownloadListener().onProgressUpdate(maxProgress, value, null);
						}
					}
					
					@Override
					public void onFinished(int result) {
						if (components.getDownloadListener() != null) {
							components.getDownloadListener().onCallback(result);
						}
					}
				});
			} else if (components.getActionType() == 2) {
				MrswHandlerUtils.sendMessage(handler, 10050);
			}
		} else {
			notifyFailure(-20103);
		}
	}
	
	/**
	 * Downloads the issue file name chosen in selectIssueXml and passes its path to loadIssueXml.
	 */
	private void downloadIssueXml() {
		final MrswCallbacks.MrswTaskGetFinishCallback callback = new MrswCallbacks.MrswTaskGetFinishCallback() {
			@Override
			public void onFinished(int result, String issuePath) {
				if(MrswFileUtils.existFile(issuePath)) {
					MrswHandlerUtils.sendMessage(handler, 10051, issuePath);
				} else {
					notifyFailure(result);
				}
			}
		};
		requestFile(components.getLoadingFileNameIssueXml(), callback);
	}
	
	private void loadIssueXml(final String issuePath) {
		MCFileIssueData issue = MrswFileLoader.loadIssueXml(components.getWorkingLanguageCode(), issuePath, components.getEncryptType());
		if (issue == null) {
			notifyFailure(-20103);
		} else {
			// These tables must be stored before requestSettingFiles or requestFontFiles run,
			// since both read them without a null check.
			meclTables = issue.getAssets().getDefaults().getMeCLTables();
			MrswHandlerUtils.sendMessage(handler, 10060);
		}
	}
	
	private void requestStringsXml() {
		final MrswCallbacks.MrswTaskGetFinishCallback callback = new MrswCallbacks.MrswTaskGetFinishCallback() {
			@Override
			public void onFinished(int result, String stringPath) {
				if(MrswFileUtils.existFile(stringPath)) {
					// Type 0 continues to the setting files. Type 2 reports to the prepare-search
					// callback, which ends the handler chain for search preparation.
					if (components.getActionType() == 0) {
						MrswHandlerUtils.sendMessage(handler, 10070);
					} else if (components.getActionType() == 2) {
						components.getPrepareSearchCallback().onCallback(result);
					}
				} else {
					// With no strings file, results 0 and -20221 skip the setting and font
					// downloads and open the viewer directly; any other code fails.
					switch (result) {
					case -20221:
						/* FALL THROUGH */
					case 0:
						MrswHandlerUtils.sendMessage(handler, 10);
						break;
					default:
						notifyFailure(result);
						break;
					}
				}
			}
		};
		requestFile(components.getLoadingFileNameStringsXml(), callback);
	}
	
	private void requestSettingFiles() {
		// An empty viewer setting name means no MeCL settings are needed, so the viewer opens at
		// once.
		if (!TextUtils.isEmpty(meclTables.getViewerSetting())) {
			loadedSettingCount = 0;
			final MrswCallbacks.MrswTaskGetFinishCallback callback = new MrswCallbacks.MrswTaskGetFinishCallback() {
				@Override
				public void onFinished(int result, String filePath) {
					if(MrswFileUtils.existFile(filePath)) {
						loadedSettingCount++;
						// All six requests share this callback, so fonts are requested only after
						// the sixth existing file arrives, whatever order they arrive in. Each
						// missing file calls notifyFailure on its own.
						if (loadedSettingCount == settingFileCount) {
							requestFontFiles();
						}
					} else {
						notifyFailure(result);
					}
				}
			};
			// These six calls must match settingFileCount; adding or removing a request without
			// changing that field would stop the chain or trigger the font step too early.
			requestFile(meclTables.getViewerSetting(), callback);
			requestFile(meclTables.getFormSetting(), callback);
			requestFile(meclTables.getCompSetting(), callback);
			requestFile(meclTables.getParagStyle(), callback);
			requestFile(meclTables.getCharStyle(), callback);
			requestFile(meclTables.getFont(), callback);
		} else {
			MrswHandlerUtils.sendMessage(handler, 10);
		}
	}
	
	/**
	 * Reads the font table, which should already be cached by requestSettingFiles, and requests
	 * every font file it names, resolved against the table's own directory.
	 */
	private void requestFontFiles() {
		fontFileCount = 0;
		loadedFontCount = 0;
		String filenameFont = meclTables.getFont();
		String baseDir = new String("");
		// For a font table at "fonts/table.txt", baseDir becomes "fonts/"; a name with no
		// separator leaves baseDir empty.
		int index = filenameFont.lastIndexOf(File.separator);
		if (index != -1) {
			baseDir = filenameFont.substring(0, index + 1);
		}
		InputStream is = null;
		BufferedReader reader = null;
		try {
			is = MrswFileLoader.getDecryptInputStream(components.getCacheContentFilePath(filenameFont), components.getEncryptType());
			if (is != null) {
				// The table is decoded as UTF-16; Java's UTF-16 charset reads a byte-order mark if
				// one is present and defaults to big-endian.
				reader = new BufferedReader(new InputStreamReader(is, "UTF-16"));
				String line;
				String[] fields = null;
				ArrayList<String> fontFilenames = new ArrayList<String>();
				int lineNo = 0;
				// the first two lines are skipped; columns 1 to 4 hold font file names
				while ((line = reader.readLine()) != null) {
					if (lineNo >= 2) {
						fields = line.split("\t");
						for (int i = 0; i < fields.length; i++) {
							String filename = "";
							switch (i) {
								case 1: /* FALL THROUGH */
								case 2: /* FALL THROUGH */
								case 3: /* FALL THROUGH */
								case 4:
									if (!TextUtils.isEmpty(fields[i])) {
										filename = fields[i];
									}
									break;
								default:
									break;
							}
							if (!TextUtils.isEmpty(filename)) {
								fontFilenames.add(MrswFileUtils.appendPathStrings(baseDir, filename));
								fontFileCount++;
							}
						}
					}
					lineNo++;
				}
				
				MrswCallbacks.MrswTaskGetFinishCallback callback = new MrswCallbacks.MrswTaskGetFinishCallback() {
					@Override
					public void onFinished(int result, String filePath) {
						if(MrswFileUtils.existFile(filePath)) {
							loadedFontCount++;
							// fontFileCount counts every name that was added, including repeats,
							// so a name listed twice must be delivered twice before the viewer
							// opens.
							if (loadedFontCount == fontFileCount) {
								MrswHandlerUtils.sendMessage(handler, 10);
							}
						} else {
							notifyFailure(result);
						}
					}
				};
				
				if (fontFilenames.size() > 0) {
					for (String filename : fontFilenames) {
						requestFile(filename, callback);
					}
				} else {
					MrswHandlerUtils.sendMessage(handler, 10);
				}
			}
		} catch (IOException e) {
			notifyFailure(-20103);
		} finally {
			MrswFileUtils.closeSilently(is);
			MrswFileUtils.closeSilently(reader);
		}
	}
	
	/**
	 * Closes the dialog, reports 1 to the show-viewer listener, then starts MrswActivityMain for a
	 * result using the caller's request code.
	 */
	private void startViewer() {
		dismissProgressDialog();
		if (components.getShowViewerListener() != null) {
			components.getShowViewerListener().onCallback(1);
		}
		
		Intent intent = new Intent(components.getContext(), MrswActivityMain.class);
		intent.putExtra("CONTENT_ID", components.getContentId());
		intent.putExtra("DATASET_CONTENT", components.getContentComponents());
		// A clone goes into the intent, so the unset call below resets the library's own viewer
		// settings and not the copy handed to the activity.
		intent.putExtra("DATASET_VIEWER", components.getViewerComponents().clone());
		components.getActivity().startActivityForResult(intent, components.getRequestCode());
		components.getViewerComponents().unset();
	}
	
	/**
	 * Target of message 11; it does nothing and exists so that code can be sent as a no-op.
	 */
	private void handleIdle() {
		// --------------------------------------------------
		// Nothing To Do
		// --------------------------------------------------
	}
	
	private void showProgressDialog(Activity activity) {
		// Builds a full-screen dialog with no title and a transparent background. requestFeature
		// must come before setContentView, or Android throws.
		this.progressDialog = new Dialog(activity);
		progressDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		progressDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		progressDialog.setContentView(R.layout.mrsw_dialog_common_progress);

		progressDialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialog) {
				// The first step is delayed by the platform's short animation time, so the dialog
				// has appeared before work starts.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						MrswHandlerUtils.sendMessage(handler, 10010);
					}
				}, components.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime));
			}
		});

		progressDialog.setCancelable(true);
		// Cancelling the dialog, for example with the back key, goes through notifyCancelled,
		// which also blocks any later step messages.
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				notifyCancelled();
			}
		});

		progressDialog.show();
	}
	
	private void dismissProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	protected String getCacheRootDirectory() {
		return components.getCacheRootDirectoryPath();
	}
	
	/**
	 * Closes the dialog and sends the same code to every listener that is set. It does not set
	 * cancelled, so a message already queued can still run.
	 */
	protected void notifyFailure(int result) {
		dismissProgressDialog();
		
		if (components.getShowViewerListener() != null) {
			components.getShowViewerListener().onCallback(result);
		}
		if (components.getDownloadListener() != null) {
			components.getDownloadListener().onCallback(result);
		}
		if (components.getPrepareSearchCallback() != null) {
			components.getPrepareSearchCallback().onCallback(result);
		}
	}
	
	// --------------------------------------------------
	// Public Methods
	// --------------------------------------------------
	
	public static boolean isConnected(Context context) {
		return MrswNetworkUtils.isConnected(context);
	}
	
	public static String appendPathStrings(String path1, String path2) {
		return MrswFileUtils.appendPathStrings(path1, path2);
	}
	
	public static byte[] convertFileToByte(String path) {
		return MrswFileUtils.convertFileToByte(path);
	}
	
	public static int createTextFile(String path, String text, boolean append) {
		return MrswFileUtils.createTextFile(path, text, append);
	}
	
	/**
	 * Does nothing before initialize; otherwise it stops the progressive download and reports
	 * -10000 through notifyCancelled.
	 */
	public void cancelDownloadContentFiles() {
		if (isInitialized()) {
			components.cancelProgressive();
			notifyCancelled();
		}
	}
	
	/**
	 * Cancels the search task with interruption only if one exists and is not already cancelled,
	 * then reports -10000.
	 */
	public void cancelGetSearchResults() {
		if (isInitialized()) {
			if (searchTask != null) {
				if (!searchTask.isCancelled()) {
					searchTask.cancel(true);
				}
			}
			notifyCancelled();
		}
	}
	
	/**
	 * Sets cancelled before notifying, so a step message that arrives while the listeners run is
	 * already ignored.
	 */
	protected void notifyCancelled() {
		cancelled = true;
		dismissProgressDialog();
		if (components != null) {
			if (components.getShowViewerListener() != null) {
				components.getShowViewerListener().onCallback(-10000);
			}
			if (components.getDownloadListener() != null) {
				components.getDownloadListener().onCallback(-10000);
			}
		}
	}
	
	public int deleteAllContentCache() {
		return deleteAllContentCache(true);
	}
	
	/**
	 * True clears every database table and all saved input data; false clears only the cache
	 * table. In both cases the files under the cache root are deleted.
	 */
	public int deleteAllContentCache(boolean isDeleteDbData) {
		if (!isInitialized()) {
			return -20102;
		}
		
		if (isDeleteDbData) {
			// deleting data from all DB tables.
			MrswLibraryDataBaseManager.deleteTables(components.getContext());
			// deleting InputDataXml
			InputDataXmlSupporter.deleteInputDataXmlAll(components.getContext());
		} else {
			// deleting data from the cache table.
			MrswLibraryDataBaseManager.deleteCacheTable(components.getContext()); 
		}
		
		MrswFileUtils.deleteDirectoryFiles(new File(getCacheRootDirectory()));
		return 0;
	}
	
	public int deleteContentCache(String contentId) {
		return deleteContentCache(contentId, true);
	}
	
	/**
	 * Checks run in order: an uninitialized library returns -20102 before an empty id returns
	 * -20101. Database rows are removed before the content's cache folder.
	 */
	public int deleteContentCache(String contentId, boolean isDeleteDbData) {
		if (!isInitialized()) {
			return -20102;
		} else if (TextUtils.isEmpty(contentId)) {
			return -20101;
		}
	
		if (isDeleteDbData) {
			// deleting data from all DB tables.
			MrswLibraryDataBaseManager.deleteTables(components.getContext(), contentId); 
			// deleting InputDataXml
			InputDataXmlSupporter.deleteInputDataXml(components.getContext(), contentId);
		} else {
			// deleting data from the cache table.
			MrswLibraryDataBaseManager.deleteCacheTable(components.getContext(), contentId); 
		}
		
		// deleting Cache folder
		MrswFileUtils.deleteContentCache(getCacheRootDirectory(), contentId);
		return 0;
	}
	
	/**
	 * An empty content id is ignored; otherwise the content's log rows are deleted from the
	 * database.
	 */
	public void deleteLogData(String contentId) {
		if (!TextUtils.isEmpty(contentId)) {
			MrswLibraryDataBaseManager.deleteLog(components.getContext(), contentId); 
		}
	}
	
	/**
	 * <p>[EN]&nbsp;Deletes the given log file.<br/>
	 * [JA]&nbsp;指定されたログファイルを削除します。</p>
	 * 
	 * @param logFilePath
	 * @return integer 応答コード
	 */
	@Deprecated
	public int deleteLogFile(String logFilePath) {
		// A missing path, a directory or a failed delete each return -20220; 0 means the file was
		// deleted.
		if (!isInitialized()) {
			return -20102;
		} else if (TextUtils.isEmpty(logFilePath)) {
			return -20101;
		}
		
		File file = new File(logFilePath);
		if (!file.exists()) {
			// このパスにファイルが存在しない場合
			return -20220; 
		} else if (file.isDirectory()) {
			// このパスがディレクトリの場合
			return -20220; 
		} else if (file.isFile()) {
			if (file.delete()) {
				return 0;
			} else {
				return -20220;
			}
		}
		
		// Reached only when the path exists but is neither a file nor a directory.
		return 0;
	}
	
	protected void dispose() {
	}
	
	public void setAdvertisementComponents(int type, int width, int height, String url) {
		applyAdvertisementComponents(new MrswAdvertisementComponents(type, width, height, url));
	}

	/**
	 * This setting sets whether the audio controller is enabled or disabled.
	 *  
	 * <p>[EN]&nbsp;This setting sets whether the audio controller is enabled or disabled. <br/>
	 * [JA]&nbsp;音声コントローラを使用可能にするかの設定をします。</p>
	 * 
	 * @param value is boolean
	 */
	public void setEnabledAudioController(boolean value) {
		if (components != null) {
			components.setEnabledAudioController(value);
		}
	}
	
	public void setEnabledEditor(boolean value) {
		if (components != null) {
			components.setEnabledEditor(value);
		}
	}
		
	public void setEnabledLogging(boolean value) {
		if (components != null) {
			components.setEnabledLogging(value);
		}
	}
	
	/**
	 * <p>[EN]&nbsp;This setting sets whether speech is enabled or disabled.<br/>
	 * [JA]&nbsp;音声読み上げを使用可能にするかの設定をします。</p>
	 * 
	 * @param value<br/>
	 * [EN]&nbsp;value is boolean<br/>
	 * [JA]&nbsp;valueはboolean
	 */
	public void setEnabledSpeech(boolean value) {
		if (components != null) {
			components.setEnabledSpeech(value);
		}
	}
	
	/**
	 * Returns the cached-file percentage, or -1 when the library is not initialized or the id is
	 * empty.
	 */
	public int getContentCacheProgress(String contentId) {
		if (!isInitialized()) {
			return -1;
		} else if (TextUtils.isEmpty(contentId)) {
			return -1;
		}
		
		ContentSettings contentSettings = MrswLibraryDataBaseManager.getContentSettingsData(components.getContext(), contentId); 
		// A zero maximum returns 0 instead of dividing by zero.
		if (contentSettings.getFileCountMax() == 0) {
			return 0;
		} else {
			// Multiplying before dividing keeps precision in integer math: 3 of 8 files gives 300
			// / 8 = 37.
			return (contentSettings.getFileCountProgress() * 100) / contentSettings.getFileCountMax();
		}
	}
	
	/**
	 * The first element is the result code and the second the log bytes; an empty log gives -10000
	 * with null bytes. getBytes uses the platform default charset.
	 */
	public Pair<Integer, byte[]> getLogData(String contentId) {
		if (!isInitialized()) {
			return Pair.create(-20102, null);
		} else if (TextUtils.isEmpty(contentId)) {
			return Pair.create(-20101, null);
		}
		
		String logText = MrswLibraryDataBaseManager.getWriteLogText(components.getContext(), contentId);
		if (TextUtils.isEmpty(logText)) {
			return Pair.create(-10000, null);
		} else {
			return Pair.create(0, logText.getBytes());
		}
	}
	
	/**
	 * <p>[EN]&nbsp;Writes the log of the content to the given file and deletes it from the database.<br/>
	 * [JA]&nbsp;コンテンツのログを指定されたファイルに書き込み、データベースから削除します。</p>
	 * @param contentId コンテンツID
	 * @param logFilePath ログの保存先パス
	 * @return 応答コード
	 */
	@Deprecated
	public int getLogFile(String contentId, String logFilePath) {
		if (!isInitialized()) {
			return -20102;
		} else if (TextUtils.isEmpty(contentId) || TextUtils.isEmpty(logFilePath)) {
			return -20101;
		}
		
		try {
			String logText = MrswLibraryDataBaseManager.getWriteLogText(components.getContext(), contentId);
			if (TextUtils.isEmpty(logText)) {
				return -10000;
			} else {
				// The log is appended to the file rather than overwriting it.
				int ret = MrswFileUtils.createTextFile(logFilePath, logText, true);
				if (ret == 0) {
					File file = new File(logFilePath);
					// A ".nomedia" file in the same folder tells Android's media scanner to skip
					// it; it and the database log are handled only when the write returned 0.
					File nomedia = new File(file.getParent(), ".nomedia");
					nomedia.createNewFile();
					MrswLibraryDataBaseManager.deleteLog(components.getContext(), contentId);
				}
				return ret;
			}
		} catch (Exception e) {
			/* Nothing To Do. */
		}
		
		// Reached only when an exception is thrown inside the try block, so any such failure is
		// reported as -20101.
		return -20101;
	}
	
	public void setScreenBackgroundColor(int value) {
		if (components != null) {
			components.setScreenBackgroundColor(value);
		}
	}
	
	/**
	 * This setting sets the URL of the dictionary service.
	 * 
	 * <p>[EN]&nbsp;This setting sets the URL of the dictionary service.<br/> 
	 * [JA]&nbsp;辞書サービスのURLを設定します。</p>
	 * 
	 * @param value<br/>
	 * [EN]&nbsp;value is URL for dictionary service.<br/>
	 * [JA]&nbsp;valueは辞書サービスのURL
	 */
	public void setServiceUriDictionary(String value) {
		if (components != null) {
			components.setServiceUriDictionary(value);
		}
	}

	/**
	 * You can set the URL of the web search service.
	 * 
	 * <p>[EN]&nbsp;You can set the URL of the web search service.<br/>
	 * [JA]&nbsp;WEB検索サービスのURLを設定します。</p>
	 * @param value<br/>
	 * [EN]&nbsp;value is URL of the web search service.<br/>
	 * [JA]&nbsp;valueはWEB検索サービスのURL
	 */
	public void setServiceUriWebSearch(String value) {
		if (components != null) {
			components.setServiceUriWebSearch(value);
		}
	}
	
	public void setTweetComponents(String requestKey, String customOAuthScheme, String customOAuthCallbackHost) {
		applyTweetComponents(new MrswTweetComponents(requestKey, customOAuthScheme, customOAuthCallbackHost));
	}
	
	/**
	 * Set the watermarking configuration resource.
	 * 
	 * @param resId : configuration xml raw id.
	 */
	public void setWatermarkingResource(int resId) {
		if (components != null) {
			components.setWatermarkingResource(resId);
		}
	}
	
	/**
	 * Set the watermarking configuration file.
	 * 
	 * @param filePath : configuration file path.
	 */
	public void setWatermarkingResource(String filePath) {
		if (components != null) {
			components.setWatermarkingResource(filePath);
		}
	}
	
	public ArrayList<String> getTrialContentData() {
		return MrswLibraryDataBaseManager.getTrialContentData(components.getContext());
	}
	
	/**
	 * A null context or empty path returns -20101 and leaves the library uninitialized. Otherwise
	 * the components object is built and the cache root directory is created before the flag is
	 * set.
	 */
	protected int initialize(Context context, String cacheRootDirectoryPath) {
		if (context == null || TextUtils.isEmpty(cacheRootDirectoryPath)) {
			return -20101;
		}
		
		components = new BaseLibraryComponents(context, cacheRootDirectoryPath);
		
		/******************************************************************************
		 | ROOT DIRECTORY
		 ******************************************************************************/
		MrswFileUtils.makeDirectory(cacheRootDirectoryPath);
		
		initialized = true;
		
		return 0;
	}
	
	public boolean isInitialized() {
		return initialized;
	}
	
}
