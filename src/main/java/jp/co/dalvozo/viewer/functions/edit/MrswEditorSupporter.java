/*
 * Keeps the editing state of a sheet viewer in one shared object: the per-sheet annotation sets
 * parsed from stored XML, an undo/redo history for one sheet at a time, per-page note minimize
 * flags, and the pen, note and highlight menu settings. Data is parsed lazily on the first load
 * under the key given to initialize, edited through putStack, undoStack and redoStack, and written
 * back by commitInputDataSet. Each stack call also records its result in the per-sheet map, so a
 * later commit writes what the user last saw. Mode numbers 1, 2 and 3 route to the pen, note and
 * highlight settings.
 */
package jp.co.dalvozo.viewer.functions.edit;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import jp.co.dalvozo.library.R;

public class MrswEditorSupporter {
	/**
	 * Storage key set by initialize and passed both to the first parse and to every save; being
	 * static, it is shared by the single instance.
	 */
	private static String dataKey;
	
	private static MrswEditorSupporter instance;

	private static final String TAG = MrswEditorSupporter.class.getSimpleName();
	
	private int modeType = 0;

	/**
	 * Per-sheet sets keyed by sheet id; null until the first loadInputDataSet parses the stored
	 * data.
	 */
	private HashMap<String, InputDataSet> inputDataSets = null;
	private Map<Integer, Boolean> minimizedNotes = new HashMap<Integer, Boolean>();
	/**
	 * Undo history for the sheet named by stackSheetId; the entry at stackIndex is the one on
	 * screen, and stackIndex -1 marks an empty history.
	 */
	private ArrayList<InputDataSet> stack = new ArrayList<InputDataSet>();
	private int stackIndex = -1;
	private String stackSheetId = null;
	private FloatingMenuStatePen penState = new FloatingMenuStatePen();
	private FloatingMenuStateNote noteState = new FloatingMenuStateNote();
	private FloatingMenuStateHighlight highlightState = new FloatingMenuStateHighlight();

	public static synchronized MrswEditorSupporter getSharedInstance() {
		if (instance == null) {
			instance = new MrswEditorSupporter();
		}
		return instance;
	}

	public static void initialize(String key) {
		dataKey = key;
	}

	/**
	 * Parses the whole store only on the first call and reuses the cached map afterwards. A sheet
	 * with no stored data gets a new empty set, which is not added to the map here. The caller
	 * receives getClone() of the set rather than the map entry.
	 */
	private synchronized InputDataSet loadInputDataSet(Context context, String sheetId){
		InputDataSet inputDataSet = null;
		
		if (inputDataSets == null) {
			inputDataSets = InputDataXmlSupporter.getSharedInstance().parseInputData(context, dataKey);
			inputDataSet = inputDataSets != null ? inputDataSets.get(sheetId) : null;
			if(inputDataSet == null){
				inputDataSet = new InputDataSet(sheetId);
			}
		} else {
			inputDataSet = inputDataSets.get(sheetId);
			if(inputDataSet == null){
				inputDataSet = new InputDataSet(sheetId);
			}
		}
		
		return inputDataSet.getClone();
	}

	/**
	 * Copies the map into a TreeMap so the sets reach the saver ordered by sheet id, then drops
	 * the undo history, since the saved state becomes the new baseline.
	 */
	public void commitInputDataSet(Context context){
		TreeMap<String, InputDataSet> sorted = new TreeMap<String, InputDataSet>(inputDataSets);
		InputDataXmlSupporter.saveInputDataXml(context, dataKey, sorted);
		clearStack();
	}

	/**
	 * The note mode (2) has no color here, so it and any unknown mode give 0.
	 */
	public int getColor(Context context, int modeType){
		int result = 0;
		switch(modeType){
		case 1:
			result = penState.getColor(context);
			break;
		case 3:
			result = highlightState.getColor(context);
			break;
		}

		return result;
	}

	public int getColorType(int modeType){
		int result = 0;
		switch(modeType){
		case 1:
			result = penState.getColorType();
			break;
		case 2:
			result = noteState.getColorType();
			break;
		case 3:
			result = highlightState.getColorType();
		break;
		}

		return result;
	}

	public InputDataSet getCurrentInputData(Context context, String sheetId){
		return getCurrentInputData(context, sheetId, false);
	}

	/**
	 * While the history belongs to this sheet and has an entry, the entry at stackIndex wins over
	 * stored data and is made the sheet's current set; isSkipStack forces a load from the cached
	 * map instead.
	 */
	public InputDataSet getCurrentInputData(Context context, String sheetId, boolean isSkipStack){
		InputDataSet inputDataSet = null;
		
		if(isSkipStack){
			inputDataSet = loadInputDataSet(context, sheetId);
		} else {
			if(TextUtils.isEmpty(stackSheetId)){
				inputDataSet = loadInputDataSet(context, sheetId);
			} else if(stackSheetId.equals(sheetId) && stackIndex >= 0){
				inputDataSet = stack.get(stackIndex);
				inputDataSets.put(sheetId, inputDataSet);
			} else {
				inputDataSet = loadInputDataSet(context, sheetId);
			}
		}
		
		return inputDataSet;
	}

	public int getModeType() {
		return modeType;
	}

	/**
	 * Defaults to 1 for modes without a stroke setting, such as notes.
	 */
	public int getStrokeType(int modeType){
		int result = 1;
		switch(modeType){
		case 1:
			result = penState.getStrokeType();
			break;
		case 3:
			result = highlightState.getStrokeType();
			break;
		}

		return result;
	}

	public float getStrokeWidth(Context context, int modeType){
		float result = 0;
		switch(modeType){
		case 1:
			result = penState.getStrokeWidth(context);
			break;
		case 3:
			result = highlightState.getStrokeWidth(context);
			break;
		}

		return result;
	}

	/**
	 * Redo is possible only below the top entry: after the first putStack the stack holds 2
	 * entries at index 1, so redo stays off until an undo moves the index to 0.
	 */
	public boolean isEnabledRedo(){
		return stack.size() > 0 & stackIndex < stack.size() - 1;
	}

	/**
	 * Index 0 holds the oldest snapshot, so undo needs an index above 0.
	 */
	public boolean isEnabledUndo(){
		return stack.size() > 0 & stackIndex > 0;
	}

	public boolean isEraseMode(int modeType){
		boolean result = false;
		switch(modeType){
		case 1:
			result = penState.isEraseMode();
			break;
		case 2:
			result = noteState.isEraseMode();
			break;
		case 3:
			result = highlightState.isEraseMode();
			break;
		}

		return result;
	}

	/**
	 * Pages never set report false.
	 */
	public boolean isMinimizedNote(int pageIndex){
		return minimizedNotes.containsKey(pageIndex) ? minimizedNotes.get(pageIndex) : false;
	}

	/**
	 * Stores the set under its own sheet id; null is ignored.
	 */
	public void putInputDataSet(InputDataSet inputDataSet) {
		if(inputDataSet != null){
			inputDataSets.put(inputDataSet.getSheetId(), inputDataSet);
		}
	}

	/**
	 * Called before an edit: returns the set the caller should modify and keeps the state before
	 * the edit as the entry below it. On an empty stack, or when the history belongs to another
	 * sheet, it restarts from the loaded set with a snapshot at index 0; otherwise it takes
	 * getClone() of the entry on screen. Example: the first call for sheet A leaves [snapshot,
	 * working set] with index 1.
	 */
	public InputDataSet putStack(Context context, String sheetId){
		InputDataSet inputDataSet = null;
		
		if(stack.size() == 0){
			inputDataSet = loadInputDataSet(context, sheetId);
			inputDataSet = inputDataSet != null ? inputDataSet : new InputDataSet(sheetId);
			stack.clear();
			stack.add(inputDataSet.getClone());
			stackIndex = 0;
		} else {
			if(stack.get(stackIndex).getSheetId().equals(sheetId)){
				inputDataSet = stack.get(stackIndex).getClone();
			} else {
				inputDataSet = loadInputDataSet(context, sheetId);
				inputDataSet = inputDataSet != null ? inputDataSet.getClone() : new InputDataSet(sheetId);
				stack.clear();
				stack.add(inputDataSet.getClone());
				stackIndex = 0;
			}
		}

		// drop the redo history beyond the current position
		if(stackIndex >= 0){
			// Each pass removes at stackIndex + 1, so size minus stackIndex minus 1 entries go:
			// with size 5 and index 2, two are removed and three remain.
			int size = stack.size();
			for(int i = stackIndex + 1;i < size;i++){
				stack.remove(stackIndex + 1);
			}
		}

		stack.add(inputDataSet);
		// Keeps at most 51 entries by dropping the oldest, which allows up to 50 undo steps.
		for(int size = stack.size();size > 51;size--){
			stack.remove(0);
		}
		stackSheetId = sheetId;
		stackIndex = stack.size() - 1;

		// The returned object is also stored as the sheet's current set, so changes made to it are
		// what a commit writes.
		inputDataSets.put(sheetId, inputDataSet);
		
		return inputDataSet;
	}

	/**
	 * In erase-all mode every item of the given mode goes; otherwise note and highlight items are
	 * tested against the x range from upperx to lowerx. Matches are collected first and removed
	 * after the loop, since removing while the for-each walks the list would break its iteration.
	 * The undo history is cleared afterwards.
	 */
	public void removeInputData(String sheetId, int modeType, boolean isEraseAll, int upperx, int lowerx){
		InputDataSet inputDataSet = inputDataSets.get(sheetId);
		if(inputDataSet != null){
			int type = 0;
			boolean zone = false;
			ArrayList<InputData> removingDataList = new ArrayList<InputData>();
			for(InputData inputData : inputDataSet.getInputDataList()){
				type = inputData.getModeType();
				if(type == modeType){
					if(isEraseAll){
						removingDataList.add(inputData);
					} else {
						switch(modeType){
						case 3:
							zone = ((InputDataHighlight)inputData).isWithinXRange(upperx, lowerx);
							break;
						case 2:
							zone = ((InputDataNote)inputData).isWithinXRange(upperx, lowerx);
							break;
						}

						if(zone){
							removingDataList.add(inputData);
						}
					}
				}
			}

			for(InputData inputData : removingDataList){
				inputDataSet.getInputDataList().remove(inputData);
			}
			inputDataSets.put(sheetId, inputDataSet);
			clearStack();
		}
	}

	/**
	 * Moves forward one entry, clamped to the top. On an empty stack the index goes from -1 to 0,
	 * is clamped to size - 1 = -1, and null is returned.
	 */
	public InputDataSet redoStack(String sheetId){
		InputDataSet inputDataSet = null;
		
		stackIndex++;
		if(stackIndex >= stack.size() - 1){
			stackIndex = stack.size() - 1;
		}
		if(stackIndex >= 0){
			inputDataSet = stack.get(stackIndex);
			inputDataSets.put(sheetId, inputDataSet);
		}
		
		return inputDataSet;
	}

	public void setColorType(int modeType, int colorType){
		switch(modeType){
		case 1:
			penState.setColorType(colorType);
			break;
		case 2:
			noteState.setColorType(colorType);
			break;
		case 3:
			highlightState.setColorType(colorType);
			break;
		}
	}

	public void setEraserMode(int modeType, boolean isErase){
		switch(modeType){
		case 1:
			penState.setEraserMode(isErase);
			break;
		case 2:
			noteState.setEraserMode(isErase);
			break;
		case 3:
			highlightState.setEraserMode(isErase);
			break;
		}
	}

	public void setMinimizedNote(int pageIndex, boolean isEnabled){
		minimizedNotes.put(pageIndex, isEnabled);
	}

	public void setModeType(int modeType) {
		this.modeType = modeType;
	}

	public void setStrokeType(int modeType, int strokeType){
		switch(modeType){
		case 1:
			penState.setStrokeType(strokeType);
			break;
		case 3:
			highlightState.setStrokeType(strokeType);
			break;
		}
	}

	/**
	 * Moves back one entry but not below 0, so undo at the oldest snapshot returns it again; the
	 * entry itself becomes the sheet's current set, and a following putStack works on getClone()
	 * of it.
	 */
	public InputDataSet undoStack(String sheetId){
		InputDataSet inputDataSet = null;
		
		if(stack.size() == 0){
			inputDataSet = null;
		} else {
			stackIndex--;
			stackIndex = stackIndex < 0 ? 0 : stackIndex;
			inputDataSet = stack.get(stackIndex);
			inputDataSets.put(sheetId, inputDataSet);
		}
		
		return inputDataSet;
	}

	/**
	 * Restores the empty state that putStack and getCurrentInputData test for.
	 */
	private void clearStack(){
		stack.clear();
		stackIndex = -1;
		stackSheetId = null;
	}

	/**
	 * Highlight menu settings: color types 1 to 6 pick translucent colors and stroke types 0 to 2
	 * pick light, regular or bold widths from integer resources; other values give 0.
	 */
	protected static final class FloatingMenuStateHighlight {
		private int strokeType = 1;
		private int colorType = 1;
		private boolean eraserMode = false;

		public int getColor(Context context){
			int result = 0;
			switch(colorType){
			case 4:
				result = ContextCompat.getColor(context, R.color.mrsw_alpha_orange);
				break;
			case 2:
				result = ContextCompat.getColor(context, R.color.mrsw_alpha_pink);
				break;
			case 1:
				result = ContextCompat.getColor(context, R.color.mrsw_alpha_yellow);
				break;
			case 3:
				result = ContextCompat.getColor(context, R.color.mrsw_alpha_green);
				break;
			case 5:
				result = ContextCompat.getColor(context, R.color.mrsw_alpha_aqua);
				break;
			case 6:
				result = ContextCompat.getColor(context, R.color.mrsw_alpha_purple);
				break;
			}

			return result;
		}

		public int getColorType() {
			return colorType;
		}

		public int getStrokeType(){
			return strokeType;
		}

		public float getStrokeWidth(Context context){
			float result = 0;
			switch(strokeType){
			case 0:
				result = context.getResources().getInteger(R.integer.mrsw_edit_highlight_stroke_light);
				break;
			case 1:
				result = context.getResources().getInteger(R.integer.mrsw_edit_highlight_stroke_regular);
				break;
			case 2:
				result = context.getResources().getInteger(R.integer.mrsw_edit_highlight_stroke_bold);
				break;
			}

			return result;
		}

		public boolean isEraseMode(){
			return eraserMode;
		}

		/**
		 * Picking a color leaves eraser mode, as it does for the pen; the note setting does not.
		 */
		public void setColorType(int colorType) {
			this.colorType = colorType;
			this.eraserMode = false;
		}

		public void setEraserMode(boolean isErase){
			this.eraserMode = isErase;
		}

		public void setStrokeType(int strokeType){
			this.strokeType = strokeType;
		}
	}

	/**
	 * Note menu settings hold only a color type and the eraser flag.
	 */
	protected static final class FloatingMenuStateNote {
		private int colorType = 1;
		private boolean eraserMode = false;

		public int getColorType() {
			return colorType;
		}

		public boolean isEraseMode(){
			return eraserMode;
		}

		public void setColorType(int colorType) {
			this.colorType = colorType;
		}

		public void setEraserMode(boolean isErase){
			this.eraserMode = isErase;
		}
	}

	/**
	 * Pen menu settings: color types 11 to 13 map to black, red and blue, starting at black, and
	 * stroke types work as for the highlight.
	 */
	protected static final class FloatingMenuStatePen {
		private int strokeType = 1;
		private int colorType = 11;
		private boolean eraserMode = false;

		public int getColor(Context context) {
			int result = 0;
			switch (colorType) {
			case 11:
				result = ContextCompat.getColor(context, R.color.mrsw_black);
				break;
			case 12:
				result = ContextCompat.getColor(context, R.color.mrsw_red);
				break;
			case 13:
				result = ContextCompat.getColor(context, R.color.mrsw_blue);
				break;
			}

			return result;
		}

		public int getColorType() {
			return colorType;
		}

		public int getStrokeType(){
			return strokeType;
		}

		public float getStrokeWidth(Context context){
			float result = 0;
			switch(strokeType){
			case 0:
				result = context.getResources().getInteger(R.integer.mrsw_edit_pen_stroke_light);
				break;
			case 1:
				result = context.getResources().getInteger(R.integer.mrsw_edit_pen_stroke_regular);
				break;
			case 2:
				result = context.getResources().getInteger(R.integer.mrsw_edit_pen_stroke_bold);
				break;
			}

			return result;
		}

		public boolean isEraseMode(){
			return eraserMode;
		}

		public void setColorType(int colorType) {
			this.colorType = colorType;
			eraserMode = false;
		}

		public void setEraserMode(boolean isErase){
			this.eraserMode = isErase;
		}

		public void setStrokeType(int strokeType){
			this.strokeType = strokeType;
		}
	}
}
