/*
 * Holds all annotations of one sheet in a single ordered list whose order is the stacking order:
 * pens and highlights are kept below notes, and later entries lie on top. Entries are told apart
 * by getModeType (1 pen, 2 note, 3 highlight) and are cast to their concrete class on that basis.
 * The removal methods hand hit testing to the pen and highlight classes. writeXml emits the sheet
 * as Sheet, InputDataList and one InputData element per entry, after first splitting pens by their
 * erase flags.
 */
package jp.co.dalvozo.viewer.functions.edit;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jp.co.dalvozo.common.utils.MrswTextUtils;

import org.xmlpull.v1.XmlSerializer;

/**
 * 入力情報のセット
 */
public class InputDataSet {
    private static final String TAG = InputDataSet.class.getSimpleName();
    private String sheetId;
    private ArrayList<InputData> inputDataList;

    /**
     * コンストラクタ
     *
     * @param sheetId シートID
     */
    public InputDataSet(String sheetId) {
        this.sheetId = sheetId;
        this.inputDataList = new ArrayList<InputData>();
    }

    /**
     * コンストラクタ
     *
     * @param sheetId シートID
     * @param inputDataList 入力情報のリスト
     */
    public InputDataSet(String sheetId, ArrayList<InputData> inputDataList) {
        this.sheetId = sheetId;
        if(inputDataList != null) {
            // Copies the list itself but not its entries, so the set and the caller share the same
            // InputData objects.
            this.inputDataList = new ArrayList<InputData>(inputDataList);
        }
        else {
            this.inputDataList = new ArrayList<InputData>();
        }
    }

    /**
     * コンストラクタ
     */
    private InputDataSet(InputDataSet inputDataSet) {
        this.sheetId = inputDataSet.getSheetId();
        this.inputDataList = new ArrayList<InputData>();

        // Each entry is cloned through getClone, so editing the copy does not touch the original's
        // annotations.
        for (InputData inputData : inputDataSet.getInputDataList()) {
            this.inputDataList.add(inputData.getClone());
        }
    }

    /**
     * アノテーション情報をXMLヘルパーに追加する
     *
     * @param output XMLヘルパー
     * @return XMLヘルパー
     */
    protected XmlSerializer writeXml(XmlSerializer output) throws IOException {
        output.startTag(null, "Sheet");
        // The id attribute goes through getSheetId and therefore through
        // MrswTextUtils.getBlankIfEmpty.
        output.attribute(null, "id", getSheetId());
        output.startTag(null, "InputDataList");

        ArrayList<InputData> list = new ArrayList<InputData>();
        for (InputData inputData : inputDataList) {
            switch (inputData.getModeType()) {
                case 1:
                    {
                        // Only unerased runs of two or more points are written, each as its own
                        // pen element. A pen with nothing left writes no element at all.
                        ArrayList<InputDataPen> penList
                            = ((InputDataPen) inputData).splitByErase();
                        for (InputDataPen pen : penList) {
                            list.add(pen);
                        }
                        break;
                    }

                default:
                    {
                        // Notes and highlights are written as they are, in list order.
                        list.add(inputData);
                        break;
                    }
            }
        }

        for (InputData inputData : list) {
            output.startTag(null, "InputData");
            // The type attribute carries the mode number. The inputId is not written here.
            output.attribute(null,
                             "type",
                             String.valueOf(inputData.getModeType()));

            output = inputData.writeXml(output);

            output.endTag(null, "InputData");
        }

        output.endTag(null, "InputDataList");
        output.endTag(null, "Sheet");

        return output;
    }

    /**
     * 入力情報を追加する
     *
     * @param inputData 入力情報
     */
    public void addInputData(InputData inputData) {
        // Any mode type other than 1, 2 or 3 matches no case and is not added.
        switch (inputData.getModeType()) {
            case 1:
            case 3:
                {
                    boolean added = false;
                    // Scans from the top for the last entry that is not a note and inserts just
                    // after it, which keeps notes above strokes. Example: [pen A, note N1, note
                    // N2] plus highlight H becomes [A, H, N1, N2].
                    for (int i = (inputDataList.size() - 1); i >= 0; --i) {
                        InputData data = inputDataList.get(i);
                        if (data.getModeType() != 2) {
                            inputDataList.add(i + 1, inputData);
                            added = true;
                            break;
                        }
                    }

                    // ペン・ハイライトを全てのインプットデータの下に追加する
                    if (!added) {
                        inputDataList.add(0, inputData);
                    }
                    break;
                }

            case 2:
                {
                    // Notes are appended, so a new note sits above everything else.
                    inputDataList.add(inputData);
                    break;
                }
        }
    }

    /**
     * 指定したノートデータを前面に持ってくる
     *
     * @param inputId アノテーションID
     */
    public void bringNoteToFront(int inputId) {
        for (InputData inputData : inputDataList) {
            if (inputData.getInputId() == inputId) {
                // The break right after the move is needed, because changing the list while the
                // for-each carried on would throw ConcurrentModificationException. The id match
                // does not check the mode type.
                inputDataList.remove(inputData);
                inputDataList.add(inputData);
                break;
            }
        }
    }

    /**
     * 入力情報セットのクローンを生成する
     *
     * @return クローン
     */
    public InputDataSet getClone() {
        return new InputDataSet(this);
    }

    /**
     * 入力情報のリストを取得する
     *
     * @return 入力情報のリスト
     */
    public ArrayList<InputData> getInputDataList() {
        // Returns the live list, so callers change this set's contents and order directly.
        return inputDataList;
    }

    /**
     * ノートの数を取得する
     *
     * @return ノートの数
     */
    public int getNoteCount() {
        int count = 0;

        for (InputData inputData : inputDataList) {
            if (inputData.getModeType() == 2) {
                ++count;
            }
        }

        return count;
    }

    /**
     * ノートデータを取得する
     *
     * @param inputId アノテーションID
     * @return ノートデータ
     */
    public InputDataNote getNoteData(int inputId) {
        InputDataNote inputDataNote = null;

        for (InputData inputData : inputDataList) {
            if (inputData.getModeType() != 2) {
                continue;
            }

            inputDataNote = (InputDataNote) inputData;
            if (inputDataNote.getInputId() == inputId) {
                break;
            } else {
                // Resetting on a mismatch makes the method return null when no note has the id.
                inputDataNote = null;
            }
        }

        return inputDataNote;
    }

    /**
     * ノートデータのリストを取得する
     *
     * @return ノートデータのリスト
     */
    public ArrayList<InputDataNote> getNoteDataList() {
        ArrayList<InputDataNote> result = new ArrayList<InputDataNote>();

        for (InputData inputData : inputDataList) {
            if (inputData.getModeType() == 2) {
                result.add((InputDataNote) inputData);
            }
        }

        return result;
    }

    /**
     * シートIDを取得する
     *
     * @return シートID
     */
    public String getSheetId() {
        return MrswTextUtils.getBlankIfEmpty(sheetId);
    }

    /**
     * 指定した座標にあるハイライトを消去する
     *
     * @param x 座標X
     * @param y 座標Y
     * @return true=ハイライトを消去できた,false=できなかった
     */
    public boolean removeHighlightDataWithPoint(int x, int y) {
        List<InputData> removedList = new ArrayList<InputData>();

        // 最前面のハイライトを一つだけ消去する
        for (int i = (inputDataList.size() - 1); i >= 0; --i) {
            InputData data = inputDataList.get(i);
            if (data.getModeType() == 3) {
                if (((InputDataHighlight) data).hitTest(x, y)) {
                    removedList.add(data);
                    break;
                }
            }
        }

        boolean removed = removedList.size() > 0;

        for (InputData data : removedList) {
            inputDataList.remove(data);
        }

        return removed;
    }

    /**
     * ノートデータを消去する
     *
     * @param inputData ノートデータ
     */
    public void removeNoteData(InputData inputData) {
        // ArrayList.remove uses equals, which none of the shown InputData classes override, so
        // only this exact object is removed.
        inputDataList.remove(inputData);
    }

    /**
     * 指定した領域内のペンデータを消去する
     *
     * @param all すべてのペンデータを消去するかどうか
     * @param x 座標X
     * @param width 幅
     * @param height 高さ
     * @return true=ペンデータを消去できた,false=できなかった
     */
    public boolean removePenDataWithPage(boolean all, int x, int width, int height) {
        boolean removed = false;

        for (InputData inputData : inputDataList) {
            if (inputData.getModeType() == 1) {
                InputDataPen inputDataPen = (InputDataPen) inputData;
                if (all) {
                    // |= does not short-circuit, so every pen is processed even after one reports
                    // a removal. With all set, any pen in the list makes the result true.
                    removed |= inputDataPen.removeAllPoints();
                } else {
                    removed |= inputDataPen.removePage(x, width, height);
                }
            }
        }

        return removed;
    }

    /**
     * 指定した座標にあるペンデータを消去する
     *
     * @param x 座標X
     * @param y 座標Y
     * @param scale スケール
     * @return true=ペンデータを消去できた,false=できなかった
     */
    public boolean removePenDataWithPoint(int x, int y, float scale) {
        boolean removed = false;

        for (InputData inputData : inputDataList) {
            if (inputData.getModeType() == 1) {
                // Each pen flags its own segments near the tap, so one tap can erase parts of
                // several overlapping pens.
                removed |= ((InputDataPen) inputData).removePoint(x, y, scale);
            }
        }

        return removed;
    }
}
