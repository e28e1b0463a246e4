/*
 * Writes usage records to the database through DataBaseManager.insertLog, and each call does
 * nothing unless the library manager reports logging enabled. Start and end records for page, menu
 * and editor sessions are paired through the static logState. A start writes only when no session
 * is open and then marks its own state. The matching end writes only in that state and sets it
 * back. Tap and menu events are written without consulting that state, and the shape methods turn
 * the numeric record and type codes back into text labels.
 */
package jp.co.dalvozo.viewer.functions.log;

import android.content.Context;

import java.util.Locale;

import jp.co.dalvozo.common.components.internal.MrswClipComponents;
import jp.co.dalvozo.library.MrswLibraryManager;
import jp.co.dalvozo.library.database.DataBaseManager;

public class MrswLogSupporter {
	private static final String TAG = MrswLogSupporter.class.getSimpleName();
	public static final boolean TRACE_CLIP = true;
	
	/**
	 * Session state shared by every start and end call: -1 initially or after a reset, 0 when no
	 * session is open, 11 for page, 12 for menu, 13 for editor.
	 */
	private static int logState = -1;

    /**
     * Type codes stored with menu and tap events; shapeType maps each back to a label, and
     * postLogMenuEvent skips TYPE_CODE_MENU_SEARCH.
     */
    public static final int TYPE_CODE_UNKNOWN = 0;
    public static final int TYPE_CODE_MENU_SELECT_PAGE = 49;
    public static final int TYPE_CODE_MENU_SELECT_TOC = 50;
    public static final int TYPE_CODE_MENU_SEARCH = 65;
    public static final int TYPE_CODE_TAP_TEXT = 81;
    public static final int TYPE_CODE_TAP_SLIDESHOW = 82;
    public static final int TYPE_CODE_TAP_MOVIE = 83;
    public static final int TYPE_CODE_TAP_SOUND = 84;
    public static final int TYPE_CODE_TAP_HTML = 85;
    public static final int TYPE_CODE_TAP_LINK = 86;
    public static final int TYPE_CODE_TAP_MAG = 87;
    public static final int TYPE_CODE_TAP_JUMP = 88;
    public static final int TYPE_CODE_CLIP = 89;

    public static final int ACTION_CODE_UNKNOWN = 0;

    // イベントコードの設定対象項目
    public static final String INFO_MENU_SEARCH = "search";
    public static final String INFO_MENU_CONFIG = "config";
    public static final String INFO_MENU_HELP   = "help";
    public static final String INFO_MENU_INFO   = "info";

    private MrswLogSupporter() {
    }

    /**
     * Only moves -1 to 0, so an open session in state 11, 12 or 13 is left as is and blocks
     * further start records.
     */
    private static void initLogState(Context context) {
        if(MrswLibraryManager.getInstance().isEnabledLogging()) {
            if(logState == -1) {
                logState = 0;
            }
        }
    }

    /**
     * Only moves 0 back to -1; any open session state is kept.
     */
    private static void resetLogState(Context context) {
        if(MrswLibraryManager.getInstance().isEnabledLogging()) {
            if(logState == 0) {
                logState = -1;
            }
        }
    }

    /**
     * 閲覧画面 page_start ログ
     * @param context
     * @param dispIndex
     */
    public static void postLogPageStart(Context context, int dispIndex, boolean shouldSpread) {
        if(MrswLibraryManager.getInstance().isEnabledLogging()) {
            initLogState(context);

            // A second start before the matching end finds state 11 and writes nothing. Record
            // code 33 reads as "page" in shapeCommand and as "start" in shapePeriod.
            if(logState == 0) {
                logState = 11;
                String dispID = shapeInfoForPage(shouldSpread);
                // The page label is built by the issue loader from the display index and spread
                // flag, and the end record builds its label the same way.
                DataBaseManager.insertLog(context,
                        33,
                        0, MrswLibraryManager.getInstance().getIssueXmlLoader().getPageNumberString(dispIndex, shouldSpread, "-"), dispID);
            }
        }
    }


    /**
     * 閲覧画面 page_end ログ
     * @param context
     * @param dispIndex
     */
    public static void postLogPageEnd(Context context, int dispIndex, boolean shouldSpread) {
        // Delegates with nextStart false, so the state goes back to 0 rather than -1.
        postLogPageEnd(context, dispIndex, shouldSpread, false);
    }

    /**
     * 閲覧画面 page_end ログ
     * @param context
     * @param dispIndex
     */
    public static void postLogPageEnd(Context context, int dispIndex, boolean shouldSpread, boolean nextStart) {
        if(MrswLibraryManager.getInstance().isEnabledLogging()) {
            // Writes only while a page session is open; in any other state, including an open menu
            // or editor session, the call is ignored. Code 41 is the "end" partner of 33.
            if(logState == 11) {
                logState = 0;
                DataBaseManager.insertLog(context,
                        41,
                        0, MrswLibraryManager.getInstance().getIssueXmlLoader().getPageNumberString(dispIndex, shouldSpread, "-"), null);

                // With nextStart the state drops to -1, and the next start call raises it back to
                // 0 before checking it.
                if(nextStart) {
                    resetLogState(context);
                }
            }
        }
    }

    /**
     * ナビゲーション画面 menu_start ログ
     * @param context
     * @param info
     */
    public static void postLogMenuStart(Context context, String info) {
        if(MrswLibraryManager.getInstance().isEnabledLogging()) {
            initLogState(context);

            // Same pairing as the page records: state 12 marks an open menu session, and record
            // code 49 pairs with end code 57.
            if(logState == 0) {
                logState = 12;
                DataBaseManager.insertLog(context,
                        49,
                        0, null, info);
            }
        }
    }

    /**
     * ナビゲーション画面 menu_end ログ
     */
    public static void postLogMenuEnd(Context context, String info, boolean nextStart) {
        if(MrswLibraryManager.getInstance().isEnabledLogging()) {
            // Ignored unless a menu session is open; info is stored as given.
            if(logState == 12) {
                logState = 0;
                DataBaseManager.insertLog(context,
                        57,
                        0, null, info);

                if(nextStart) {
                    resetLogState(context);
                }
            }
        }
    }

    /**
     * editor_start ログ
     * @param context
     * @param info
     */
    public static void postLogEditorStart(Context context, String info) {
        if(MrswLibraryManager.getInstance().isEnabledLogging()) {
            initLogState(context);

            // State 13 marks an open editor session, and record code 81 pairs with end code 89.
            if(logState == 0) {
                logState = 13;
                DataBaseManager.insertLog(context,
                        81,
                        0, null, info);
            }
        }
    }

    /**
     * ナビゲーション画面 editor_end ログ
     */
    public static void postLogEditorEnd(Context context, String info, boolean nextStart) {
        if(MrswLibraryManager.getInstance().isEnabledLogging()) {
            // Ignored unless an editor session is open; nextStart behaves as in the other end
            // calls.
            if(logState == 13) {
                logState = 0;
                DataBaseManager.insertLog(context,
                        89,
                        0, null, info);

                if(nextStart) {
                    resetLogState(context);
                }
            }
        }
    }

    /********************************************************************************************/
    /******************************************** 各種イベントログ **********************************/
    /********************************************************************************************/


    public static void postLogMenuEvent(Context context, int type, String action) {
        // Event records use code 48, which shapeCommand reads as "menu", and they neither depend
        // on nor change logState.
        if(MrswLibraryManager.getInstance().isEnabledLogging()) {
            // Backslashes are doubled before commas are escaped; the other order would double the
            // backslash just added before each comma. Example: a,b\c becomes a\,b\\c. action is
            // dereferenced, so it must not be null.
            if(type != TYPE_CODE_MENU_SEARCH) {
                // 検索はここでは書き込まない
                DataBaseManager.insertLog(context,
                        48,
                        type, null, action
                                .replace("\\", "\\\\").replace(",", "\\,"));
            }
        }
    }

    /**
     * Writes a code-64 record, which shapeCommand reads as "tap", with the page label of the
     * display index; no session state is checked.
     */
    public static void postLogTapEvent(Context context, int type, int dispIndex, boolean shouldSpread, String info) {
        if(MrswLibraryManager.getInstance().isEnabledLogging()) {
            DataBaseManager.insertLog(context,
                    64,
                    type, MrswLibraryManager.getInstance().getIssueXmlLoader().getPageNumberString(dispIndex, shouldSpread, "-"), info);
        }
    }

    /**
     * Locale.US keeps a dot as the decimal separator whatever the device locale is. Example:
     * left-top (0.1, 0.25), width 0.5 and height 0.3 give 0.1000_0.2500_0.5000_0.3000.
     */
    public static void postLogTapEventForClip(Context context, MrswClipComponents clip, int dispIndex, boolean shouldSpread) {
        postLogTapEvent(context,
                TYPE_CODE_CLIP,
                dispIndex, shouldSpread, String.format(Locale.US, "%.4f_%.4f_%.4f_%.4f", clip.getLeftTop().x, clip.getLeftTop().y, clip.getWidth(), clip.getHeight()));
    }


    /********************************************************************************************/
    /**************************************** 表記ゆれ対応処理 **********************************************/
    /********************************************************************************************/

    public static String shapePeriod(int period) {
        // Classifies record codes as "start" (17, 33, 49, 81) or "end" (25, 41, 57, 89). Event
        // codes such as 48 and 64, and any unknown code, give null.
        String tag = null;
        switch (period) {
            case 17:
            case 33:
            case 49:
            case 81:
                tag = "start";
                break;
            case 25:
            case 41:
            case 57:
            case 89:
                tag = "end";
                break;
            default:
                break;
        }
        return tag;
    }

    /**
     * Maps both codes of each start/end pair, plus event codes 48 and 64, to one command name, for
     * example 41 to "page" and 48 to "menu". Unknown codes give null.
     */
    public static String shapeCommand(int cmd) {
        String command = null;
        switch (cmd) {
            case 33:
            case 41:
                command = "page";
                break;
            case 49:
            case 57:
            case 48:
                command = "menu";
                break;
            case 17:
            case 25:
                command = "viewer";
                break;
            case 81:
            case 89:
                command = "editor";
                break;
            case 64:
                command = "tap";
                break;
            default:
                break;
        }
        return command;
    }
    
    /**
     * Gives the orientation label that postLogPageStart stores as the record's info.
     */
    public static String shapeInfoForPage(boolean shouldSpread) {
        return shouldSpread ? "horizontal" : "vertical";
    }

    /**
     * Indices 0 to 3 map to the same labels as shapeInfoForMenuNavigation, and any other value
     * gives null.
     */
    public static String shapeInfoForEditor(int type) {
        String editorType = null;
        switch (type) {
            case 0:
                editorType = "thumbnail";
                break;
            case 1:
                editorType = "toc";
                break;
            case 2:
                editorType = "bookmark";
                break;
            case 3:
                editorType = "note";
                break;
            default:
                break;
        }
        return editorType;
    }


    /**
     * Same 0 to 3 mapping as shapeInfoForEditor; other indices give null.
     */
    public static String shapeInfoForMenuNavigation(int index) {
        String menuType = null;
        switch (index) {
            case 0:
                menuType = "thumbnail";
                break;
            case 1:
                menuType = "toc";
                break;
            case 2:
                menuType = "bookmark";
                break;
            case 3:
                menuType = "note";
                break;
            default:
                break;
        }
        return menuType;
    }

    /**
     * Only flag value 2 yields 1; every other value, including 0 and 1, yields 0.
     */
    public static int shapeIsTrial(int trialFlag) {
        return (trialFlag == 2) ? 1 : 0;
    }


    /**
     * Reverse of the TYPE_CODE constants: for example, 89 gives "clip" and 49 gives "select_page".
     * TYPE_CODE_UNKNOWN and unlisted codes give null.
     */
    public static String shapeType(int type) {
        String action = null;
        switch (type) {
            case TYPE_CODE_TAP_TEXT:
                action = "text";
                break;
            case TYPE_CODE_TAP_SLIDESHOW:
                action = "slideshow";
                break;
            case TYPE_CODE_TAP_MOVIE:
                action = "movie";
                break;
            case TYPE_CODE_TAP_SOUND:
                action = "sound";
                break;
            case TYPE_CODE_TAP_HTML:
                action = "html";
                break;
            case TYPE_CODE_TAP_LINK:
                action = "link";
                break;
            case TYPE_CODE_TAP_MAG:
                action = "mag";
                break;
            case TYPE_CODE_TAP_JUMP:
                action = "jump";
                break;
            case TYPE_CODE_CLIP:
                action = "clip";
                break;
            case TYPE_CODE_MENU_SEARCH:
                action = "search";
                break;
            case TYPE_CODE_MENU_SELECT_PAGE:
                action = "select_page";
                break;
            case TYPE_CODE_MENU_SELECT_TOC:
                action = "select_toc";
                break;
            default:
                break;
        }
        return action;
    }
}
